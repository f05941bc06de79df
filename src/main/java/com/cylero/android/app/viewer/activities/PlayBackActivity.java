/*
 * Shows the playback screen for one vehicle. onCreate loads the layout, sets up the reporting
 * library, reads the VehicleInfo stored under vehicle_vo_obj to title the toolbar with its name
 * followed by " -  PLAYBACK", and adds VehiclePlaybackFragment to the content frame with the
 * activity's extras as its arguments. Server replies are decoded to text and handled by
 * handleResponse; setErrorListener only dismisses the progress dialog, and onError and refresh do
 * nothing.
 */
package com.cylero.android.app.viewer.activities;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.alerts.ui.VehiclePlaybackFragment;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import c.h.a.AppReporter;

import com.wabco.eicher.R;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Hosts VehiclePlaybackFragment for one vehicle. The ListStateCallback methods do nothing and
 * report no items, with isEmpty always false.
 */
public class PlayBackActivity extends LandingActivity2 implements
        ApiResponseListener, ListStateCallback {

    private Toolbar toolbar;

    @Override
    public void setItems(ArrayList<VehicleInfo> items) {

    }

    @Override
    public ArrayList<VehicleInfo> getItems() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void clearItems() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_playback);
        initAnalytics();
        setupPlaybackScreen();
    }

    private void initAnalytics() {
        // Sets up the reporting library with logging on and a 1000 ms start delay.
        AppReporter.init(this, "YOUR_APP_KEY");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    private void setupPlaybackScreen() {

        // Requires extras holding a VehicleInfo under vehicle_vo_obj; without extras, or without
        // that key, onCreate throws here.
        VehicleInfo vehicleInfo = (VehicleInfo) getIntent().getExtras().get("vehicle_vo_obj");
        setupToolbar(vehicleInfo.getName() + " -  PLAYBACK");
        showPlaybackFragment();
    }

    private void showPlaybackFragment() {
        Fragment fragment = new VehiclePlaybackFragment();
        // The fragment receives the activity's extras, so vehicle_vo_obj and any other extras
        // reach it.
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.content_frame_lyt_id, fragment);
        transaction.commit();
    }

    /**
     * Method to execute the logic to be performed after Response received from Server
     *
     * @param response response text
     */
    private void handleResponse(String response) {
        try {
            // The dialog is dismissed first, then the text is logged and parsed; a failure at any
            // step is only printed.
            dismissProgressDialog();
            Log.e("Response", "Service Response ::: " + response);

            JSONObject jsonObject = new JSONObject(response);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(int responseCode, byte[] responseBytes) {
        // Every response code is handled the same way; the bytes are decoded with the platform
        // default charset.
        try {
            String result = new String(responseBytes);
            handleResponse(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int requestCode, String message) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void setErrorListener(ApiResponse apiResponse) {
        dismissProgressDialog();
    }

    public void setupToolbar(String title) {
        try {
            // The toolbar is configured only on API 21 or newer; on older versions this method
            // does nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
                toolbar.setTitle(title);
                toolbar.setLogo(null);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Navigation pops the fragment back stack when it has entries and
                        // otherwise finishes the activity.
                        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                            getSupportFragmentManager().popBackStack();
                        } else {
                            finish();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
