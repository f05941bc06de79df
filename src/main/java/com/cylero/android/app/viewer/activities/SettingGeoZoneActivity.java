/*
 * Shows and saves per-alert notification channel settings for twelve alert types in an expandable
 * list. On creation it starts loader 112 to fetch the saved settings, fills alertChannels with
 * defaults where every channel is "0", and sets up the toolbar. onResponse then lays the server
 * values over those defaults and builds the adapter. The save menu item copies the adapter's
 * childMap into AppUtils.cache and starts loader 113, whose reply opens a success or error dialog.
 * Every reply and error path dismisses the progress dialog.
 */
package com.cylero.android.app.viewer.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import c.h.a.AppReporter;

import app.adapter.SettingsExpandableAdapter;
import app.callback.ApiResponseListener;
import app.api.loader.SaveGeoZoneSettingLoader;
import app.api.loader.SettingLoader;
import api.model.ApiResponse;
import api.model.ServiceRecord;
import util.AppUtils;
import util.ToastUtils;

import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Both loaders are built with this activity for both constructor arguments, and their replies
 * arrive at onResponse, where they are told apart only by request id 112 or 113.
 */
public class SettingGeoZoneActivity extends LandingActivity2 implements ApiResponseListener {

    /**
     * Holds the rows parsed from the last load reply; each 112 reply replaces it with a new list,
     * so it never mixes rows from two loads.
     */
    ArrayList<ServiceRecord> alertItems;
    /**
     * Group names in display order; updateAdapter finds a server alert type's group by index into
     * this list, so reordering it changes which group each server type lands in.
     */
    private List<String> alertNames;
    ExpandableListView expandableList;
    /**
     * Stays null until updateAdapter first runs; the save menu item checks it and only logs when
     * nothing has been loaded.
     */
    SettingsExpandableAdapter adapter;
    /**
     * Maps each group name to channel strings of the form "Channel/value". As a LinkedHashMap it
     * keeps the order of alertNames, and a later put on an existing key replaces the list without
     * moving the group.
     */
    private HashMap<String, List<String>> alertChannels;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_geozone);
        initAnalytics();
        initViews();
    }


    private void initAnalytics() {
        AppReporter.init(this, "YOUR_APP_KEY");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);

    }

    private void initViews() {
        expandableList = (ExpandableListView) findViewById(R.id.alertexpandablelist);
        loadAlertSettings();


        // Builds the full default map that updateAdapter later overlays by key; updateAdapter
        // indexes into alertNames, so these collections must exist before it runs.
        initAlertData();
        setupToolbar("SETTINGS - NOTIFICATION");
    }

    @Override
    public void onResponse(int requestId, byte[] responseData) {
        // Request 112 is the settings load. The status check ignores case. Any status other than
        // success shows a toast without building an adapter, so adapter stays null and the save
        // item only logs.
        if (requestId == 112) {
            dismissProgressDialog();
            String strResponse = new String(responseData);
            alertItems = new ArrayList<ServiceRecord>();
            try {
                org.json.JSONObject reply = new org.json.JSONObject(strResponse);
                if (reply.getString("status").equalsIgnoreCase("success")) {
                    org.json.JSONArray alertList = reply.getJSONArray("result");
                    // Each result object must carry alertType, email, pushNotification and sms;
                    // getString throws on a missing key, which jumps to the catch with only the
                    // rows parsed so far.
                    for (int i = 0; i < alertList.length(); i++) {
                        ServiceRecord alertSettingDataObject = new ServiceRecord();
                        org.json.JSONObject jsonObject = alertList.getJSONObject(i);

                        // Field pairing: name holds alertType, code the email value, label the
                        // push value and category the SMS value; updateAdapter reads them back in
                        // the same pairing.
                        alertSettingDataObject.setName(jsonObject.getString("alertType"));
                        alertSettingDataObject.setCode(jsonObject.getString("email"));
                        alertSettingDataObject.setLabel(jsonObject.getString("pushNotification"));
                        alertSettingDataObject.setCategory(jsonObject.getString("sms"));

                        alertItems.add(alertSettingDataObject);
                    }
                    updateAdapter();
                } else {
                    ToastUtils.showToast(this, this, "Vehicle is in offline. Please try again.");
                }
            } catch (org.json.JSONException e) {
                // A malformed reply still builds the adapter, from the rows parsed before the
                // failure plus the defaults, so the list is shown even after a parse error.
                updateAdapter();
                e.printStackTrace();
            }
        } else if (requestId == 113) {
            dismissProgressDialog();
            String strResponse = new String(responseData);
            System.out.println(strResponse);
            try {
                org.json.JSONObject reply = new org.json.JSONObject(strResponse);
                if (reply.getString("status").equals("success")) {

                    showSuccessDialog("Alert setting saved successfully...!");
                } else {
                    showErrorDialog("Server Error Please try again later...!");
                }

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * A failed request only removes the progress dialog; no message is shown and adapter keeps
     * whatever value it had.
     */
    @Override
    public void setErrorListener(ApiResponse response) {
        dismissProgressDialog();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.save_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {


            case R.id.save_settings_id:
                if (adapter != null) {
                    showProgressDialog();
                    // The adapter's childMap is assigned to AppUtils.cache before loader 113
                    // starts, so the save runs with the map as it stands in the list at that
                    // moment.
                    AppUtils.cache = adapter.childMap;
                    saveAlertSettings();
                } else
                    Log.e("Expand List", "---------------- No adapter values");
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    public void loadAlertSettings() {
        // The first call starts loader 112 and later calls restart it, so a repeat load sends a
        // new request instead of handing back the previous result.
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(112);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(112, null, new SettingLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(112, null, new SettingLoader(this, this));
        }

    }

    /**
     * Rebuilds both collections from scratch: twelve names, each with three channels (Email, SMS
     * and Push Notification) all set to "0".
     */
    public void initAlertData() {
        alertNames = new ArrayList<String>();
        alertChannels = new LinkedHashMap<String, List<String>>();
        alertNames.add("Speed Alert");
        alertNames.add("Idle Alert");
        alertNames.add("Idle AC Alert");
        alertNames.add("GeoZone Alert");
        alertNames.add("Ignition Alert");
        alertNames.add("Main Power Removal Alert");
        alertNames.add("Coolant Temperature Alert");
        alertNames.add("Oil Pressure Alert");
        alertNames.add("Engine Speed Alert");
        alertNames.add("Fuel Alert");
        alertNames.add("Vehicle Offline Alert");
        alertNames.add("Harsh Alert");


        List<String> SpeedChannels = new ArrayList<String>();
        SpeedChannels.add("Email/0");
        SpeedChannels.add("SMS/0");
        SpeedChannels.add("Push Notification/0");

        List<String> IdleChannels = new ArrayList<String>();
        IdleChannels.add("Email/0");
        IdleChannels.add("SMS/0");
        IdleChannels.add("Push Notification/0");

        List<String> IdleACChannels = new ArrayList<String>();
        IdleACChannels.add("Email/0");
        IdleACChannels.add("SMS/0");
        IdleACChannels.add("Push Notification/0");

        List<String> GeoZoneChannels = new ArrayList<String>();
        GeoZoneChannels.add("Email/0");
        GeoZoneChannels.add("SMS/0");
        GeoZoneChannels.add("Push Notification/0");

        List<String> IgnitionChannels = new ArrayList<String>();
        IgnitionChannels.add("Email/0");
        IgnitionChannels.add("SMS/0");
        IgnitionChannels.add("Push Notification/0");

        List<String> MainPowerRemovelChannels = new ArrayList<String>();
        MainPowerRemovelChannels.add("Email/0");
        MainPowerRemovelChannels.add("SMS/0");
        MainPowerRemovelChannels.add("Push Notification/0");

        List<String> CoolantTemperatureChannels = new ArrayList<String>();
        CoolantTemperatureChannels.add("Email/0");
        CoolantTemperatureChannels.add("SMS/0");
        CoolantTemperatureChannels.add("Push Notification/0");

        List<String> OilPressureChannels = new ArrayList<String>();
        OilPressureChannels.add("Email/0");
        OilPressureChannels.add("SMS/0");
        OilPressureChannels.add("Push Notification/0");

        List<String> EngineSpeedChannels = new ArrayList<String>();
        EngineSpeedChannels.add("Email/0");
        EngineSpeedChannels.add("SMS/0");
        EngineSpeedChannels.add("Push Notification/0");

        List<String> FuelChannels = new ArrayList<String>();
        FuelChannels.add("Email/0");
        FuelChannels.add("SMS/0");
        FuelChannels.add("Push Notification/0");

        List<String> VehicleOfflineAlertChannels = new ArrayList<String>();
        VehicleOfflineAlertChannels.add("Email/0");
        VehicleOfflineAlertChannels.add("SMS/0");
        VehicleOfflineAlertChannels.add("Push Notification/0");

        List<String> HarshAlertChannels = new ArrayList<String>();
        HarshAlertChannels.add("Email/0");
        HarshAlertChannels.add("SMS/0");
        HarshAlertChannels.add("Push Notification/0");


        // Keys are taken from alertNames by index, so each map key exactly matches its group name
        // string.
        alertChannels.put(alertNames.get(0), SpeedChannels);
        alertChannels.put(alertNames.get(1), IdleChannels);
        alertChannels.put(alertNames.get(2), IdleACChannels);
        alertChannels.put(alertNames.get(3), GeoZoneChannels);
        alertChannels.put(alertNames.get(4), IgnitionChannels);
        alertChannels.put(alertNames.get(5), MainPowerRemovelChannels);
        alertChannels.put(alertNames.get(6), CoolantTemperatureChannels);
        alertChannels.put(alertNames.get(7), OilPressureChannels);
        alertChannels.put(alertNames.get(8), EngineSpeedChannels);
        alertChannels.put(alertNames.get(9), FuelChannels);
        alertChannels.put(alertNames.get(10), VehicleOfflineAlertChannels);
        alertChannels.put(alertNames.get(11), HarshAlertChannels);

    }


    public void setupToolbar(String strTitle) {

        try {

            // The toolbar is only set up on Lollipop and later; on earlier versions the screen has
            // no action bar. Any exception while finding or setting up the toolbar is printed, and
            // the screen carries on without it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    toolbar.setTitleMargin(0, 0, 0, 0);
                }
                toolbar.setTitle("ALERT SETTING");
                toolbar.setLogo(null);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The back arrow closes the screen without saving.
                        finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Merges alertItems into alertChannels and rebinds the list. For example, a row with alertType
     * "Idle", email "1", sms "0" and pushNotification "1" becomes Email/1, SMS/0 and Push
     * Notification/1 under "Idle Alert". Rows with an unknown alertType are skipped, so their
     * groups keep the "0" defaults, and a later row of the same type overwrites an earlier one.
     */
    public void updateAdapter() {
        SettingsExpandableAdapter expAdapter;
        if (alertItems.size() != 0) {
            for (int i = 0; i < alertItems.size(); i++) {

                List<String> SpeedChannels = new ArrayList<String>();
                SpeedChannels.add("Email/" + alertItems.get(i).getCode());
                SpeedChannels.add("SMS/" + alertItems.get(i).getCategory());
                SpeedChannels.add("Push Notification/" + alertItems.get(i).getLabel());

                // map the server's alert type onto its entry in alertNames
                if (alertItems.get(i).getName().equals("Geofence")) {
                    alertChannels.put(alertNames.get(3), SpeedChannels);
                } else if (alertItems.get(i).getName().equals("Idle")) {
                    alertChannels.put(alertNames.get(1), SpeedChannels);
                } else if (alertItems.get(i).getName().equals("IdleAC")) {
                    alertChannels.put(alertNames.get(2), SpeedChannels);
                } else if (alertItems.get(i).getName().equals("Speed")) {
                    alertChannels.put(alertNames.get(0), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("Ignition")) {
                    alertChannels.put(alertNames.get(4), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("MainPowerRemoval")) {
                    alertChannels.put(alertNames.get(5), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("CoolantTemperatureAlert")) {
                    alertChannels.put(alertNames.get(6), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("EngSpeedAlert")) {
                    alertChannels.put(alertNames.get(8), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("OilPressureAlert")) {
                    alertChannels.put(alertNames.get(7), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("HarshAlert")) {
                    alertChannels.put(alertNames.get(11), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("Fuel Alert")) {
                    // This server type is matched with a space in its name, unlike the other
                    // types.
                    alertChannels.put(alertNames.get(9), SpeedChannels);

                } else if (alertItems.get(i).getName().equals("VehicleOfflineAlert")) {
                    alertChannels.put(alertNames.get(10), SpeedChannels);

                }

            }

            // Both branches build the same adapter; with no rows it shows only the defaults.
            expAdapter = new SettingsExpandableAdapter(this, alertNames, alertChannels);
        } else {
            expAdapter = new SettingsExpandableAdapter(this, alertNames, alertChannels);
        }
        adapter = expAdapter;
        expandableList.setAdapter(expAdapter);
    }


    public void saveAlertSettings() {
        // Uses the same start-or-restart pattern as loading, under id 113, so each tap of save
        // sends a new request.
        Loader<Object> loader = LoaderManager.getInstance(this).getLoader(113);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(113, null, new SaveGeoZoneSettingLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(113, null, new SaveGeoZoneSettingLoader(this, this));
        }

    }

    public void showErrorDialog(String message) {
        // The OK handler is empty, so the dialog just closes and the user stays on the screen and
        // can save again.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    @Override
    public void onError(int requestId, String error) {
        dismissProgressDialog();
    }

    public void showSuccessDialog(String message) {
        // Closing this dialog finishes the activity.
        AlertDialog alertDialog = new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }).show();
    }

}
