/*
 * Shows a paged list of vehicle alerts filtered by vehicle, alert type and date range, with the
 * filters in a right-hand drawer. When the view is created, it requests the vehicle list. That
 * response fills the searchable vehicle list and then requests the alert types; once the type
 * spinner reports a selection, the list is cleared and the first page is fetched. Shared fields
 * such as vehicleId, alertType, dateRangeIndex, alerts, totalRecords and loadingMore are read by
 * fetchAlerts, which builds its URL from them and from getDateRangeParams, appends each page to
 * alerts and redraws through updateAlertsView. Later pages come from the alert list's scroll
 * listener. The date and time picker callbacks write the custom range into two text views as
 * "start To end", and getDateRangeParams and the pickers later split that text again.
 */
package app.alerts.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import app.adapter.AlertAdapter;
import app.adapter.SearchableListAdapter;
import app.adapter.VehicleSpinnerAdapter;
import app.callback.ListStateCallback;
import app.manager.ManagerRegistry;
import api.model.AlertItem;
import api.model.VehicleInfo;
import util.AppUtils;
import util.ToastUtils;
import net.selviro.RequestQueueSingleton;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.cylero.android.app.viewer.activities.LandingActivity2;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the filter panel views, as the receiver of both range-picker
 * results, and as the empty-state listener of the vehicle adapter. The host activity is also used
 * as a ListStateCallback; clearItems and refresh are called on it around every network request.
 */
public class AlertsFragment extends Fragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener, SearchableListAdapter.EmptyStateListener {

    private RelativeLayout reportHeaderLayout;
    private ImageView closeImage;
    private View filterLayout;
    private RelativeLayout submitLayout;
    private TextView startEndDateText, startEndTimeText, dateRangeText, vehicleNameText, noVehiclesText;
    private EditText searchVehicleInput;
    private LinearLayout speedLayout, customRangeLayout;
    private NestedScrollView scrollContainer;
    private Spinner dateRangeSpinner;
    private MenuItem filterMenuItem, sevenDaysMenuItem, oneDayMenuItem, thirtyDaysMenuItem;
    /**
     * Position in the date-range spinner, as getDateRangeParams reads it: 0 today, 1 yesterday, 2
     * last 7 days, 3 custom range from the text views, 4 last 30 days. Any other value sends no
     * date bounds.
     */
    private int dateRangeIndex;
    private Context context;
    /**
     * Host activity cast in onAttach; it stays null if the host does not implement
     * ListStateCallback.
     */
    private ListStateCallback callback;
    private String logTag = "ALERTS FRAGMENT";
    /**
     * Holds every page loaded so far for the current filters. Any fetch from start 0 must be
     * preceded by clear(), because responses only append, and its size is the start index for the
     * next page.
     */
    private List<AlertItem> alerts = new ArrayList<AlertItem>();
    private AlertAdapter alertAdapter;
    private ListView alertList;
    /**
     * Short type code sent as the alertType query value; the type spinner listener maps display
     * labels onto these codes.
     */
    private String alertType = "speed";
    /**
     * The recordsTotal value from the latest alerts response. The scroll listener requests more
     * pages only while the list holds fewer items than this, and every fresh fetch resets it to 0.
     */
    private int totalRecords;
    /**
     * Vehicle whose alerts are fetched. It can be replaced by the fragment arguments, by the
     * vehicle-list response, by a vehicle row click or by the vehicle spinner.
     */
    private String vehicleId = "10980";
    /**
     * Set to true just before a scroll-triggered page request, and set back to false in each
     * response and error path of fetchAlerts. This keeps onScroll from queuing another page while
     * one is pending.
     */
    private boolean loadingMore = false;
    private TextView noAlertsText;
    private Spinner alertTypeSpinner, vehicleSpinner;
    private RelativeLayout rightDrawer;
    private DrawerLayout drawerLayout;
    private View lineView;
    private RelativeLayout listContainer;

    private FirebaseAnalytics analytics;

    /**
     * Day the range is compared against: it is set to now when the view is created or Today is
     * re-selected, and to the end day of a picked custom range. Both getDateRangeParams and
     * onTimeSet compare it with today by day, month and year.
     */
    private Date selectedDate = new Date();
    /**
     * Once true, the date picker opens on the dates currently shown in the text view instead of
     * the default last-seven-days span.
     */
    private boolean datePickerShown = false;
    /**
     * Same role as datePickerShown, but for the time picker and the time text view.
     */
    private boolean timePickerShown = false;

    private ListView vehicleListView;
    SearchableListAdapter vehicleAdapter;
    /**
     * Parallel to vehicleNames: index i in both lists refers to the same vehicle, so both must be
     * appended in the same order.
     */
    ArrayList<String> vehicleIds = new ArrayList<String>();
    ArrayList<String> vehicleNames = new ArrayList<String>();
    /**
     * Index of the chosen vehicle in vehicleIds and vehicleNames, not a row of the filtered list.
     * A value of -1 is treated as "check the first row".
     */
    int selectedVehiclePosition = 0;
    String selectedVehicleId;
    String selectedVehicleName;
    /**
     * Counts non-custom selections from the date-range spinner, so that the first one, which comes
     * from setup, does not trigger a reload.
     */
    private int spinnerSelectionCount = 0;

    private ImageView cancelImage;

    /**
     * startLocation and endLocation are handed from showAddressDialog to AddressTask through these
     * fields, because the task reads them on its background thread.
     */
    private String startLocation;
    private String endLocation;

    /**
     * True when the picked start and end dates are the same day; onTimeSet then also requires the
     * start time to be before the end time.
     */
    private boolean sameDayRange=false;

    /**
     * One-shot flag: a touch on the search field scrolls the filter panel down only while this is
     * true. It is cleared after the scroll and set again when the drawer closes.
     */
    private boolean scrollPending = true;
    /**
     * Fetches the alert type names with a GET to the AlertService base URL followed by the org id.
     * It fills the type spinner from the response, and callback.refresh runs on success and on
     * error alike.
     */
    private void loadAlertTypes()
    {
        try
        {
            // Paired with callback.refresh in the response handlers below. If building the request
            // throws, refresh is never called.
            callback.clearItems();

            RequestQueue queue = RequestQueueSingleton.getInstance(context).getRequestQueue();
            JSONObject params = new JSONObject();

            String url = ManagerRegistry.getInstance().getDefaultConfigManager().getProperty("AlertService") + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    List<String> alertTypes = new ArrayList<String>();

                    try
                    {

                    JSONArray array = response.getJSONArray("AlertList");

                        for (int i = 0; i < array.length(); i++) {
                            // These two types are dropped from the spinner, compared
                            // case-insensitively; every other entry is kept in server order.
                            if (array.getString(i).equalsIgnoreCase("Idle Ac Alert") || array.getString(i).equalsIgnoreCase("Vehicle Offline Alert")) {
                            continue;
                            }
                            alertTypes.add(array.getString(i));
                        }

                    }
                    catch (Exception ex)
                    {
                        Log.e(logTag, ex.toString());
                    }
                    // This also runs after a parse exception, so the spinner gets whatever types
                    // were read before the failure, possibly none.
                    setAlertTypes(alertTypes);
                    callback.refresh();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    callback.refresh();
                    Log.e(logTag, error.toString());

                }
            });

            queue.add(request);
        }
        catch (Exception ex)
        {
            Log.e(logTag, "FORMING ALERTS REQUEST");
        }

    }

    /**
     * Requests one page of up to 10 alerts starting at startIndex, newest first (descending by
     * column 1). The filters go in the URL query: vehicleId, the date range from
     * getDateRangeParams and alertType. For example, with 20 alerts already loaded, the scroll
     * listener calls this with start=20 for the third page. Rows are appended to alerts, so a
     * caller starting over must clear the list first.
     */
    private void fetchAlerts(final int startIndex, final String alertType) {


        try
        {
            callback.clearItems();

            RequestQueue queue = RequestQueueSingleton.getInstance(context).getRequestQueue();

            // getDateRangeParams also updates the vehicle name and range labels as a side effect.
            // If it returns an empty string, the URL carries "&&" and no date bounds.
            String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GetAlerts") + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue") + "&vehicleId=" + vehicleId + "&" + getDateRangeParams() +
                    "&alertType=" + alertType + "&start=" + startIndex + "&length=10&order[0][dir]=desc&order[0][column]=1";

            // Only spaces are encoded. They can come from an unmapped alert-type label that is
            // passed through verbatim, or from the custom-range dates; other characters are left
            // as they are.
            url = url.replaceAll(" ", "%20");

            Log.e("ALERTS FRAGMENT", "Request Url: " + url);

            Request<String>  request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {

                    // An empty body clears the paging guard but skips refresh and the view update,
                    // so the list keeps its previous state.
                    if(response == null || response.equalsIgnoreCase(""))
                    {
                        loadingMore = false;
                        return;
                    }

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // If recordsTotal is absent, the total from the previous response stays in
                        // force for paging.
                        if(jsonObject.has("recordsTotal"))
                         totalRecords = jsonObject.getInt("recordsTotal");

                        if(jsonObject.has("data"))
                        {
                            JSONArray array = jsonObject.getJSONArray("data");

                            for (int i = 0; i < array.length(); i++) {
                                // Each data row is itself a JSON array read by position. Columns
                                // 0, 10, 6 and 1 feed the AlertItem constructor, and column 10 is
                                // read as an int and passed as a string.
                                JSONArray data = array.getJSONArray(i);

                                // A row that is too short or has the wrong type throws here. Rows
                                // already appended from this page stay in alerts, and the catch
                                // below refreshes without redrawing the list.
                                AlertItem item = new AlertItem(data.getString(0), String.valueOf(data.getInt(10)), data.getString(6), data.getString(1));
                                alerts.add(item);
                            }
                        }


                            // Paging is unblocked after a parsed response, and after a failed one below.
                            loadingMore = false;

                            // Refresh comes before the redraw. updateAlertsView then either shows
                            // the no-alerts text or hands the whole accumulated list to the
                            // adapter.
                            callback.refresh();
                            updateAlertsView();

                    }
                    catch(Exception ex)
                {
                    // A malformed response still unblocks paging, so scrolling can retry the same
                    // start index.
                    loadingMore = false;
                    callback.refresh();
                    Log.e(logTag, ex.toString());
                }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    loadingMore = false;
                    callback.refresh();
                    Log.e("ALERTS FRAGMENT", error.toString());
                }
            })
            {
                // Volley sends these as the form body of the POST. They use the parentorgid
                // preference and constant start and end dates, while the user's chosen range
                // reaches the server only through the URL built above.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("orgId", ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid"));
                    parameters.put("vehicleId", vehicleId);
                    parameters.put("startDate", "2017-08-11 00:00:00");
                    parameters.put("endDate", "2017-08-11 23:59:59");
                    parameters.put("alertType", alertType);

                    return parameters;
                }
            };

            // Requests time out after 20 seconds with one retry and a backoff multiplier of 1, so
            // the timeout is not lengthened on the retry.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
            // With caching off, every page request goes to the network rather than reusing an
            // earlier response for the same URL.
            request.setShouldCache(false);
            queue.add(request);
        }
        catch (Exception ex)
        {
            Log.e(logTag, ex.toString());
        }


    }
    /**
     * Posts the org id and user id as a JSON body and turns the result array into VehicleInfo
     * objects. It then fills the parallel id and name lists, picks the initial vehicle, builds the
     * searchable list and only then starts loadAlertTypes, so vehicles are always ready before
     * alert fetching begins.
     */
    private void loadVehicles() {

        try
        {
            RequestQueue queue = RequestQueueSingleton.getInstance(context).getRequestQueue();
            JSONObject params = new JSONObject();
            params.put("orgid", ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue"));
            params.put("userId", ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid"));

            JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, ManagerRegistry.getInstance().getDefaultConfigManager().getProperty("GetVehicleList"), params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    Log.e(logTag, response.toString());
                    try {

                        JSONArray jsonArray = response.getJSONArray("result");
                        ArrayList<VehicleInfo> vehicleList = new ArrayList<VehicleInfo>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Parsing is guarded per vehicle: an entry with a missing key or a bad
                            // location is skipped, and the others are still listed.
                            try {
                                VehicleInfo vehicle = new VehicleInfo();
                                vehicle.setVehicleId(jsonArray.getJSONObject(i).getInt("vehicleid"));
                                vehicle.setGeoZoneCount(jsonArray.getJSONObject(i).getInt("geozonecount"));
                                vehicle.setLiveTrack(jsonArray.getJSONObject(i).getInt("live_track"));

                                String gpslocation = jsonArray.getJSONObject(i).getString("gpslocation");
                                // The gpslocation value is expected as "lat,lon". A value without
                                // a comma makes location[1] throw, which drops just that vehicle.
                                String location[] = gpslocation.split(",");

                                vehicle.setLatitude(location[0]);
                                vehicle.setLongitude(location[1]);
                                vehicle.setName(jsonArray.getJSONObject(i).getString("vehiclename"));
                                vehicle.setAddress(jsonArray.getJSONObject(i).getString("address"));
                                vehicle.setStatus(jsonArray.getJSONObject(i).getString("vehiclestatus"));
                                vehicle.setSpeed(jsonArray.getJSONObject(i).getString("speed"));
                                vehicle.setIme(jsonArray.getJSONObject(i).getString("imei"));
                                vehicle.setAc(jsonArray.getJSONObject(i).getString("ac"));
                                vehicle.setIgnition(jsonArray.getJSONObject(i).getString("ignition"));

                                vehicle.setTrackDate(jsonArray.getJSONObject(i).getString("recentlytrackeddate"));

                                vehicleList.add(vehicle);

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // These lists are appended to, not replaced, and each id is stored as a
                        // decimal string so it can be compared with the vehicleId string.
                        for (int j = 0; j < vehicleList.size(); j++) {
                            vehicleIds.add(String.valueOf(vehicleList.get(j).getVehicleId()));
                            vehicleNames.add(vehicleList.get(j).getName());
                        }
                        // a vehicle passed in the arguments is the one chosen
                        if (getArguments() != null && vehicleIds.contains(vehicleId)) {
                            selectedVehiclePosition = vehicleIds.indexOf(vehicleId);
                        }

                        // Must run before vehicleId is read from the lists below, because it may
                        // replace a -1 position with the first row; it also attaches the click
                        // listener for later choices.
                        setVehicleList(vehicleList);

                        loadAlertTypes();
                        // This runs after loadAlertTypes is queued but before its response arrives, so
                        // the first alert fetch triggered by that response already uses the chosen
                        // vehicle. With an empty vehicle list, get throws and the outer catch ends the
                        // handler.
                        vehicleId = vehicleIds.get(selectedVehiclePosition);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure, the vehicle lists stay empty and no alert types are requested,
                    // so no alert fetch follows from this path.
                    callback.refresh();
                    Log.e(logTag, error.toString());
                }
            });

            queue.add(request);
        }
        catch (Exception ex)
        {
            Log.e(logTag, ex.toString());
        }

    }

    /**
     * Builds the "startDate=...&endDate=..." query fragment for the current dateRangeIndex, with
     * %20 standing for the space between date and time. It also writes the range and vehicle
     * labels. For index 2, the start is today minus 7 days at 00:00:00 and the end is yesterday at
     * 23:59:59: seven whole days, not including today. Index 4 works the same way with 30 days.
     */
    private String getDateRangeParams()
    {
        String params = "";
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat tmFormat = new SimpleDateFormat("HH:mm:ss");
        Date today = new Date(System.currentTimeMillis());
        vehicleNameText.setText(selectedVehicleName);
        if (dateRangeIndex == 0) {
            // Today's branch applies only when selectedDate falls on the current local day.
            // Otherwise params stays empty and neither the label nor any bounds are set.
            if (selectedDate.getDate() == today.getDate() && selectedDate.getMonth() == today.getMonth() && selectedDate.getYear() == today.getYear()) {
                // The end time is the current clock time, so "Today" covers midnight up to the
                // moment of the request.
                params = "startDate=" + dtFormat.format(selectedDate) + "%2000:00:00&endDate=" + dtFormat.format(selectedDate) + "%20" + tmFormat.format(today);
                dateRangeText.setText("Today");
            }

        } else
        if (dateRangeIndex == 1) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            params = "startDate=" + dtFormat.format(cal.getTime()) + "%2000:00:00&endDate=" + dtFormat.format(cal.getTime()) + "%2023:59:59";
            dateRangeText.setText("Yesterday");
        } else
        if(dateRangeIndex == 2)
        {
            Calendar calWeekAgo = Calendar.getInstance();
            calWeekAgo.add(Calendar.DATE, -7);

            Calendar calYesterday = Calendar.getInstance();
            calYesterday.add(Calendar.DATE, -1);
            params = "startDate=" + dtFormat.format(calWeekAgo.getTime()) + "%2000:00:00&endDate=" + dtFormat.format(calYesterday.getTime()) + "%2023:59:59";
            dateRangeText.setText("Last 7 days");
        }
        else if(dateRangeIndex == 3) //custom date
        {
            try
            {
                // Reads the custom range back from the text that onDateSet and onTimeSet wrote.
                // With a single " To " in each text, index 0 is the start and index 1 is the end.
                String startEndDates[] = startEndDateText.getText().toString().split(" To ");

                String startEndTimes[] = startEndTimeText.getText().toString().split(" To ");

                // Requires the host to be a LandingActivity2, which converts the displayed time
                // text. A failed cast or a missing half lands in the catch, and params stays
                // empty.
                String sTime = ((LandingActivity2)getActivity()).formatTime(startEndTimes[0]);
                String eTime = ((LandingActivity2)getActivity()).formatTime(startEndTimes[1]);

                params = "startDate=" + startEndDates[0] + "%20" + sTime + "&endDate=" + startEndDates[1] + "%20" + eTime;
                // The label repeats the dates exactly as written by onDateSet, so they are not
                // zero-padded.
                dateRangeText.setText(startEndDates[0] + " " + sTime + " - " + startEndDates[1] + " " + eTime);
            }
            catch(Exception ex)
            {
                Log.e(logTag, ex.toString());
            }

        }
        else if(dateRangeIndex == 4)
        {
            Calendar calMonthAgo = Calendar.getInstance();
            calMonthAgo.add(Calendar.DATE, -30);

            Calendar calYesterday = Calendar.getInstance();
            calYesterday.add(Calendar.DATE, -1);
            params = "startDate=" + dtFormat.format(calMonthAgo.getTime()) + "%2000:00:00&endDate=" + dtFormat.format(calYesterday.getTime()) + "%2023:59:59";
            dateRangeText.setText("Last 30 days");
        }

        return params;
    }
    /**
     * Uses the fragment root's window token. Any failure, such as being called with no view, is
     * swallowed.
     */
    private void hideKeyboard() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(),0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Besides logging the screen view, this is the only place the analytics field is assigned; the
     * date-range listener later uses it for the custom-range event.
     */
    private void logScreenView() {
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME,"ALERTS_SCREEN");
        // Fixed values are sent with every screen-view event; the item id is sent as a string.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"7");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        analytics.setCurrentScreen(getActivity(),"Alerts Screen","Alerts");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * A fresh adapter replaces the old one each time. This lets the spinner report a selection,
     * and the type listener turns that into a first-page fetch.
     */
    private void setAlertTypes(List<String> alertTypes) {

        VehicleSpinnerAdapter adapter = new VehicleSpinnerAdapter(context, alertTypes, 1);
        alertTypeSpinner.setAdapter(adapter);
    }

    /**
     * The labels come from a string-array resource whose order must match the index meanings in
     * getDateRangeParams, because the listener stores the raw position.
     */
    private void setupDateRangeSpinner() {

        final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, getResources().getStringArray(R.array.alert_date_range));

        dateRangeSpinner.setSelection(0);
        dateRangeSpinner.setAdapter(spinnerArrayAdapter);

  dateRangeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position is stored for every choice, including custom, but custom reloads nothing
        // here: the user sets dates and times first.
        dateRangeIndex = position;
        if (dateRangeIndex == 3) {
            // Choosing custom presets today minus 6 days through today with full-day times, and
            // logs an analytics event.
            setLastSevenDays();
            customRangeLayout.setVisibility(View.VISIBLE);
            Bundle bundle=new Bundle();
            bundle.putString("custom_range","clicked");
            analytics.logEvent("alert_custom_range",bundle);
        } else {
            customRangeLayout.setVisibility(View.GONE);
            spinnerSelectionCount++;
            // the first selection comes from the initial setup and does not reload
            if (spinnerSelectionCount > 1) {


                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }

                // Clearing both alerts and totalRecords makes the new query start from page one,
                // and keeps the scroll listener from paging against the old total.
                alerts.clear();
                totalRecords = 0;
                Calendar calendar = Calendar.getInstance();

                if (dateRangeIndex == 0) {
                    if (selectedDate != null) {
                        // Resets the comparison day to now, so getDateRangeParams recognises index
                        // 0 as today even after a custom range moved selectedDate.
                        selectedDate.setTime(calendar.getTimeInMillis());
                    }
                }
                fetchAlerts(0, alertType);
            }

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
});
    }

    /**
     * Sets the time text to midnight through the current time. The literal already ends in a
     * space, so the separator reads "AM  To". After splitting on " To ", the start keeps a
     * trailing space, which showTimePicker cuts off with substring(0, 8).
     */
    private void setTimeRangeToNow() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");
        String currTime = timeFormat.format(new Date());
        startEndTimeText.setText("12:00:00 AM " + " To " + currTime);
    }

    /**
     * Keeps the given start time and moves the end to the current time; onTimeSet uses this when
     * the picked end time is in the future.
     */
    private void setStartTimeRange(String startTime)
    {
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss aa");
        String currTime = timeFormat.format(new Date());
        startEndTimeText.setText(startTime + " To " + currTime);
    }
    /**
     * Today minus 6 days through today is seven calendar days including today. The "Last 7 days"
     * preset, by contrast, ends yesterday. The time text is written in lowercase am and pm here.
     */
    private void setLastSevenDays() {

        Calendar lastSevenDays = Calendar.getInstance();
        SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd");
        String strCurrDate = dtFormat.format(lastSevenDays.getTime());
        lastSevenDays.add(Calendar.DATE, -6);
        String strLastSevenDays = dtFormat.format(lastSevenDays.getTime());
        startEndDateText.setText(strLastSevenDays + " To " + strCurrDate);

        startEndTimeText.setText("12:00:00 am To 11:59:59 pm");
    }

    /**
     * Builds the searchable adapter over the parallel id and name lists, registers this fragment
     * for empty-state changes, checks the current vehicle and sets the row-click listener. The
     * vehicleList argument itself is not read.
     */
    private void setVehicleList(List<VehicleInfo> vehicleList)
    {

        callback.refresh();
        vehicleAdapter = new SearchableListAdapter(getActivity(), vehicleIds, vehicleNames, this);
        vehicleListView.setAdapter(vehicleAdapter);
        vehicleListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // Caches id and name for the stored position; the filter listener later compares rows
        // against selectedVehicleName.
        if (vehicleNames != null && vehicleNames.size() > 0) {
            selectedVehicleId = vehicleIds.get(selectedVehiclePosition);
            selectedVehicleName = vehicleNames.get(selectedVehiclePosition);
        }

        // Position -1 falls back to the first row as both the checked row and the cached id and
        // name.
        if (selectedVehiclePosition == -1) {
            vehicleListView.setItemChecked(0, true);
            selectedVehicleId = vehicleIds.get(0);
            selectedVehicleName = vehicleNames.get(0);
        } else {
            vehicleListView.setItemChecked(selectedVehiclePosition, true);
        }

        // Handles a vehicle choice: the drawer closes, only the clicked row stays checked, the row
        // is mapped back to a full-list index by name and page one is fetched for that vehicle.
        vehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }

                int selectedItemPosition = 0;

                String selectedItem = null;
                // Every row of the adapter is checked or unchecked; the clicked one is at position.
                for (int i = 0; i < vehicleListView.getCount(); i++) {
                    if (position == i) {
                        vehicleListView.setItemChecked(i, true);
                        selectedItem = (String) vehicleListView.getAdapter().getItem(i);
                    } else {
                        vehicleListView.setItemChecked(i, false);
                    }
                }

                // Filtered rows do not line up with full-list indexes, so the clicked name is
                // matched against vehicleNames ignoring case. For example, if filtering leaves
                // only the vehicle at full index 3 in row 0, this loop yields 3. With duplicate
                // names the last match wins, and with no match the index stays 0.
                for (int i = 0; i < vehicleNames.size(); i++) {
                    if (selectedItem != null && selectedItem.equalsIgnoreCase(vehicleNames.get(i))) {
                        selectedItemPosition = i;
                    }
                }

                selectedVehicleId = vehicleIds.get(selectedItemPosition);
                selectedVehicleName = vehicleNames.get(selectedItemPosition);
                selectedVehiclePosition = selectedItemPosition;

                // vehicleId is the field fetchAlerts reads, so it must be set before the fetch
                // below.
                vehicleId = selectedVehicleId;

                alerts.clear();
                totalRecords = 0;
                fetchAlerts(0, alertType);
            }
        });
    }

    /**
     * Switches between the no-alerts text and the alert list. The adapter is created once and
     * afterwards receives the same accumulated alerts list through setAlerts.
     */
    private void updateAlertsView()
    {
        if(alerts.size() == 0)
        {
            callback.refresh();
            noAlertsText.setVisibility(View.VISIBLE);
            alertList.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
        else {
            // The adapter is created on the first non-empty result and reused for every later page
            // and filter change.
            if (alertAdapter == null) {
                alertAdapter = new AlertAdapter(context, alerts, this);
                alertList.setAdapter(alertAdapter);
                callback.refresh();
            } else {
                callback.refresh();
                alertAdapter.setAlerts(alerts);
            }

            alertList.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.GONE);
            noAlertsText.setVisibility(View.GONE);
        }
    }

    public AlertsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Of the items in the reports menu, only the filter item is shown; search, refresh and the
     * three day-range shortcuts are hidden. Each findItem must find its id in the inflated menu,
     * or the next call throws.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        filterMenuItem = menu.findItem(R.id.reports_filter);
        filterMenuItem.setVisible(true);
        filterMenuItem.setEnabled(true);
        filterMenuItem.setIcon(R.drawable.ic_filter_black);

        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        searchMenuItem.setVisible(false);
        searchMenuItem.setEnabled(false);

        MenuItem refreshMenuItem = menu.findItem(R.id.action_refresh);
        refreshMenuItem.setVisible(false);
        refreshMenuItem.setEnabled(false);

        sevenDaysMenuItem = menu.findItem(R.id.seven_days);
        sevenDaysMenuItem.setVisible(false);
        sevenDaysMenuItem.setEnabled(false);

        thirtyDaysMenuItem = menu.findItem(R.id.thirty_days);
        thirtyDaysMenuItem.setVisible(false);
        thirtyDaysMenuItem.setEnabled(false);

        oneDayMenuItem = menu.findItem(R.id.one_days);
        oneDayMenuItem.setVisible(false);
        oneDayMenuItem.setEnabled(false);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The vehicle adapter calls this after search filtering. An empty result shows the no-vehicles
     * text, and any other result restores the list.
     */
    @Override
    public void onEmptyStateChanged(boolean isEmpty)
    {
        if (isEmpty) {
            showNoVehicles();
        } else {

            listContainer.setVisibility(View.VISIBLE);
            vehicleListView.setVisibility(View.VISIBLE);
            noVehiclesText.setVisibility(View.GONE);
        }
    }

    /**
     * Receives the picked start and end as 24-hour hours and minutes. It zero-pads them into
     * "HH:mm" strings and rejects impossible ranges. Otherwise it writes both times as "hh:mm:ss
     * aa" into the time text, joined by " To ".
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute , int endHourOfDay, int endMinute)
    {
        // Padding gives two digits, e.g. hour 9 becomes "09", so the "H:mm" parse and the later
        // integer parses see consistent strings.
        String startHour = (hourOfDay < 10) ? "0" + hourOfDay : "" + hourOfDay;
        String startMinutes = (minute < 10) ? "0" + minute : "" + minute;
        String endHour= (endHourOfDay < 10) ? "0" + endHourOfDay : "" + endHourOfDay;
        String endMinutes= (endMinute < 10) ? "0" + endMinute : "" + endMinute;


        SimpleDateFormat sdf;
        String startTime = startHour + ":" + startMinutes;
        String endTime = endHour + ":" + endMinutes;

        String fullOutputTime1=null, fullOutputTime2=null;
        try
        {
            // when the selected end date is today, the range may not go past the current time
            Calendar cal = Calendar.getInstance();
            // The end date is compared with today by day, month and year. Only hours are compared until the
            // end hour equals the current hour. A rejected range resets the text and shows a toast
            // instead of keeping the picked times.
            if (cal.getTime().getDate() == selectedDate.getDate() && cal.getTime().getMonth() == selectedDate.getMonth() && cal.getTime().getYear() == selectedDate.getYear()) {
                // Worked case: at 14:30 today, an end of 15:00 is rejected because 15 > 14. An end
                // of 14:45 is rejected because the hours match and 45 > 30. A start of 09:00 with
                // an end of 14:20 passes and is shown as "09:00:00 AM To 02:20:00 PM".
                int currMin, currHour, selectedHour, selectedEndHour,selectedEndMinute;
                selectedEndHour = Integer.parseInt(endHour);
                selectedHour=Integer.parseInt(startHour);
                selectedEndMinute=Integer.parseInt(endMinutes);
                currMin = Calendar.getInstance().getTime().getMinutes();
                currHour=Calendar.getInstance().getTime().getHours();

                sdf = new SimpleDateFormat("H:mm");

                Date dateObj2 = sdf.parse(startTime);
                fullOutputTime1= new SimpleDateFormat("hh:mm:ss aa").format(dateObj2);
                if (selectedEndHour > currHour) {
                    setStartTimeRange(fullOutputTime1);
                    if(getActivity()!=null && context!=null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                }
                else if (selectedHour > selectedEndHour) {
                    setTimeRangeToNow();
                    if (getActivity() != null && context != null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                }
                else if(selectedEndHour==currHour)
                {
                    if(selectedEndMinute>currMin) {
                        setStartTimeRange(fullOutputTime1);
                        if(getActivity()!=null && context!=null) {
                            ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                        }
                        return;
                    }
                    else
                    {
                        currMin = Calendar.getInstance().getTime().getMinutes();
                    }
                }
            }

            // This check runs after the today check, for any single-day range. Equal hours are
            // rejected when the start minute equals or exceeds the end minute, e.g. 10:30 to 10:30
            // or 10:45 to 10:30.
            if (sameDayRange) {
                if (hourOfDay > endHourOfDay) {
                    sdf = new SimpleDateFormat("H:mm");

                    Date dateObj2 = sdf.parse(startTime);
                    fullOutputTime1 = new SimpleDateFormat("hh:mm:ss aa").format(dateObj2);
                    // For a start hour after the end hour, the picked start is kept and the end is
                    // pushed to 11:59:59 PM before the toast.
                    setTimeRangeText(fullOutputTime1 + " To 11:59:59 PM");
                    if (getActivity() != null && context != null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                } else if (hourOfDay == endHourOfDay) {
                    if (minute == (Integer.parseInt(endMinutes))) {
                        setTimeRangeToNow();
                        if (getActivity() != null && context != null) {
                            ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                        }
                        return;
                    } else if (minute > Integer.parseInt(endMinutes)) {
                        setTimeRangeToNow();
                        if (getActivity() != null && context != null) {
                            ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                        }
                        return;
                    }
                }


            }
              // This point is reached only when no check above returned; both times are converted
              // from 24-hour "H:mm" to 12-hour text with seconds.
              sdf = new SimpleDateFormat("H:mm");

                Date dateObj1 = sdf.parse(startTime);
                fullOutputTime1= new SimpleDateFormat("hh:mm:ss aa").format(dateObj1);
                Date dateObj2 = sdf.parse(endTime);
                fullOutputTime2= new SimpleDateFormat("hh:mm:ss aa").format(dateObj2);


        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }
        startEndTimeText.setText(fullOutputTime1 + " To " + fullOutputTime2);

    }


    private void setTimeRangeText(String timeValue)
    {
        startEndTimeText.setText(timeValue);
    }
    /**
     * The host context must implement ListStateCallback. If it does not, the cast exception is
     * caught here and callback stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            callback = (ListStateCallback) context;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Receives the picked range with zero-based months. It records the end day in selectedDate and
     * the same-day flag, then writes the range as year-month-day text without zero padding. If the
     * end day is today, the time text becomes midnight through now; otherwise it covers the full
     * day. A range whose end is before its start only shows a toast.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        Log.i("month", "--->" + monthOfYear + "---" + monthOfYearEnd);
        // The months become one-based for the text below; the Calendar setters subtract 1 again to
        // get back to Calendar's zero-based months.
        ++monthOfYear;
        ++monthOfYearEnd;
        Log.i("month incre", "--->" + monthOfYear + "---" + monthOfYearEnd);

        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.YEAR, year);
        startCal.set(Calendar.MONTH, monthOfYear - 1);
        startCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.YEAR, yearEnd);
        endCal.set(Calendar.MONTH, monthOfYearEnd - 1);
        endCal.set(Calendar.DAY_OF_MONTH, dayOfMonthEnd);
        // selectedDate takes the end day, so onTimeSet's future-time checks apply when the range
        // ends today, not when it starts today.
        selectedDate.setTime(endCal.getTimeInMillis());

        Date startDate=startCal.getTime();
        Date endDate=endCal.getTime();
        String startEndDate=startDate.toString();
        String endDate1=endDate.toString();

        // The flag compares the string forms of both dates. Both calendars keep the current time
        // of day from getInstance, so the outcome depends on the day fields set above.
        sameDayRange=endDate1.equals(startEndDate);


        // Equal dates pass, so a single-day range is accepted.
        if(endCal.getTime().compareTo(startCal.getTime())>=0) {
            // The month and day are not padded, e.g. month 3 and day 5 are written as 3 and 5.
            // getDateRangeParams and showDatePicker read this text back as written.
            String startEndDates = year + "-" + monthOfYear + "-" + dayOfMonth + " To " + yearEnd + "-" + monthOfYearEnd + "-" + dayOfMonthEnd;
            startEndDateText.setText(startEndDates);

            Calendar cal = Calendar.getInstance();
            String currDate = new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());


            Log.i("Today", "--->" + currDate);
            // pad month and day with 0 so the end date can be compared with today
            String currDate1 = yearEnd + "-" + (monthOfYearEnd) + "-" + dayOfMonthEnd;

            // Example: an end date with month 3 and day 5 becomes 03 and 05, so the string can be
            // compared with the yyyy-MM-dd text for today.
            String[] separator = currDate1.split("-");
            if (separator[1].length() == 1) {
                separator[1] = "0" + separator[1];
            }
            if (separator[2].length() == 1) {
                separator[2] = "0" + separator[2];
            }
            currDate1 = separator[0] + "-" + separator[1] + "-" + separator[2];
            Log.i("formattedDate", "--->" + currDate1);


            String crntTimeformat = new SimpleDateFormat("hh:mm:ss a").format(cal.getTime());

            // A range ending today cannot include future hours, so the end time is set to the
            // current time; past days get the full 12:00:00 AM to 11:59:59 PM span.
            if ((currDate.equalsIgnoreCase(currDate1)) && (currDate.equalsIgnoreCase(currDate1))) {
                String timeValue = "12:00:00 AM To " + crntTimeformat;
                startEndTimeText.setText(timeValue);

            } else if (currDate.equalsIgnoreCase(currDate1)) {

                String timeValue = "12:00:00 AM To " + crntTimeformat;
                startEndTimeText.setText(timeValue);
            } else {
                startEndTimeText.setText("12:00:00 AM To 11:59:59 PM");
            }

        }
        else
        {
            // A reversed range leaves both the date and time text unchanged, so the previous range
            // remains in effect.
            ToastUtils.showToast(getActivity(),getActivity().getApplicationContext(), "Please select appropriate date");
        }

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, the framework never calls onCreateOptionsMenu and
        // onPrepareOptionsMenu for this fragment, and the filter item would not appear.
        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.reports_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The container is made INVISIBLE, not GONE, so it keeps its space in the layout while the
     * no-vehicles text is shown.
     */
    public void showNoVehicles() {
        listContainer.setVisibility(View.INVISIBLE);
        vehicleListView.setVisibility(View.GONE);
        noVehiclesText.setVisibility(View.VISIBLE);
        try {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_vehicle_found));
        } catch (Exception e) {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_vehicle_found));
        }
    }

    /**
     * Handles the filter panel views registered in onCreateView. The header closes the drawer, the
     * date and time texts open their pickers, and submit starts a fresh page-one fetch when online
     * or shows the no-internet dialog otherwise. The drawer closes after submit either way.
     */
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.report_header_layout:
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.start_end_date:
                showDatePicker();
                break;
            case R.id.start_end_time:
                showTimePicker();
                break;
            case R.id.submit_layout:
                if(AppUtils.isNetworkConnected(context)) {
                    // A fresh query needs the list and total cleared, the same as the other filter
                    // changes.
                    alerts.clear();
                    totalRecords = 0;
                    fetchAlerts(0, alertType);
                }
                else
                    AppUtils.showNoInternetDialog(context);
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.alerts_fragment_layout, container, false);

        // context must be set before loadVehicles, whose request setup reads it immediately.
        context = getActivity();

        // The request starts before the views are looked up. Volley delivers responses on the main
        // thread after this method has returned, so setVehicleList finds the views already
        // assigned.
        loadVehicles();

        dateRangeText = (TextView) rootView.findViewById(R.id.days_info_alerts);
        vehicleListView = (ListView) rootView.findViewById(R.id.vehicle_report_recycler_view);
        searchVehicleInput = (EditText) rootView.findViewById(R.id.searchvehicle);
        alertList = (ListView) rootView.findViewById(R.id.alert_list);

        filterLayout = rootView.findViewById(R.id.report_filter_layout);
        filterLayout.setBackground(getResources().getDrawable(R.color.white));
        speedLayout = (LinearLayout) filterLayout.findViewById(R.id.speed_layout);
        vehicleNameText = (TextView) rootView.findViewById(R.id.vehicle_name_text);

        reportHeaderLayout = (RelativeLayout) filterLayout.findViewById(R.id.report_header_layout);
        reportHeaderLayout.setClickable(true);
        cancelImage = (ImageView) reportHeaderLayout.findViewById(R.id.cancel_img);
        cancelImage.setOnClickListener(this);
        customRangeLayout = (LinearLayout) filterLayout.findViewById(R.id.custom_range_select_layout);
        submitLayout = (RelativeLayout) filterLayout.findViewById(R.id.submit_layout);
        submitLayout.setVisibility(View.GONE);
        dateRangeSpinner = (Spinner) filterLayout.findViewById(R.id.date_spinner);
        startEndDateText = (TextView) filterLayout.findViewById(R.id.start_end_date);
        startEndTimeText = (TextView) filterLayout.findViewById(R.id.start_end_time);
        final DatePicker datePickerFrom = (DatePicker) filterLayout.findViewById(R.id.start_date_picker);
        final DatePicker datePickerTo = (DatePicker) filterLayout.findViewById(R.id.end_date_picker);
        final TimePicker timePicker = (TimePicker) filterLayout.findViewById(R.id.start_time_picker);

        noVehiclesText = (TextView) rootView.findViewById(R.id.alert_no_vehicles_txt);
        closeImage = (ImageView) rootView.findViewById(R.id.close);
        // Clears the vehicle search: this hides the keyboard, drops focus, hides the no-vehicles
        // text and empties the query, and the text watcher then re-filters the list with the empty
        // query.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (context != null) {
                        AppUtils.hideKeyboard(context);
                        searchVehicleInput.clearFocus();
                        noVehiclesText.setVisibility(View.GONE);
                        searchVehicleInput.getText().clear();
                    }

                }
                catch(Exception ex)
                {

                    ex.printStackTrace();
                }

            }
        });


        scrollContainer = (NestedScrollView) rootView.findViewById(R.id.parent_scroll);

        // On a touch of the search field while the custom range section is visible, the panel
        // scrolls down 40% of its height after 300 ms, so the field stays clear of the keyboard.
        // scrollPending limits this to once per drawer opening.
        searchVehicleInput.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                try
                {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    customRangeLayout.post(new Runnable() {

                        @Override
                        public void run() {
                            if(customRangeLayout.getVisibility()==View.VISIBLE) {
                                scrollContainer.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (scrollPending) {
                                            // delayed for smooth scrolling

                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollContainer.smoothScrollTo(0, (int) (scrollContainer.getHeight() * 0.4));
                                                    scrollPending = false;
                                                }
                                            }, 300);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }

                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // opens the keyboard.
                return false;
            }
        });

        speedLayout.setVisibility(View.GONE);
        customRangeLayout.setVisibility(View.GONE);

        reportHeaderLayout.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        startEndDateText.setOnClickListener(this);
        startEndTimeText.setOnClickListener(this);

        Calendar calendar=Calendar.getInstance();
        // Starts the comparison day at today, so the Today range sends bounds on the first fetch.
        selectedDate.setTime(calendar.getTimeInMillis());
        noAlertsText = (TextView) rootView.findViewById(R.id.no_alerts_text);
        alertTypeSpinner = (Spinner) rootView.findViewById(R.id.alert_type_spinner);
        vehicleSpinner = (Spinner) rootView.findViewById(R.id.vehicle_spinner);
        rightDrawer = (RelativeLayout) rootView.findViewById(R.id.right_drawer);
        rightDrawer.setVisibility(View.VISIBLE);
        rightDrawer.setBackgroundColor(getResources().getColor(R.color.white));
        lineView = rootView.findViewById(R.id.line_view);

        listContainer = (RelativeLayout) rootView.findViewById(R.id.parent_list_view);
        drawerLayout = (DrawerLayout) rootView.findViewById(R.id.alert_drawer);
        // Only onDrawerClosed does anything. It re-arms the one-shot search scroll, hides the
        // keyboard and, if the custom section is showing, scrolls the panel back up by its full
        // height after 300 ms.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
              try
              {
                  scrollPending= true;
                  hideKeyboard();
                  customRangeLayout.post(new Runnable() {

                      @Override
                      public void run() {
                          if(customRangeLayout.getVisibility()==View.VISIBLE) {
                              scrollContainer.post(new Runnable() {

                                  @Override
                                  public void run() {
                                      if (scrollPending) {
                                          // delayed for smooth scrolling

                                          new Handler().postDelayed(new Runnable() {
                                              @Override
                                              public void run() {
                                                  scrollContainer.scrollBy(0,-scrollContainer.getHeight());
                                              }
                                          }, 300);
                                      }
                                  }
                              });
                          }
                      }
                  });
              }
              catch (Exception ex)
              {
                  ex.printStackTrace();
              }
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });
        // Maps the selected label, ignoring case, to the type code the server expects. Labels
        // without a mapping are sent verbatim, and fetchAlerts encodes only their spaces. Every
        // selection, including the first one reported after setAlertTypes, clears the list and
        // fetches page one when online.
        alertTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(parent.getSelectedItem().toString().equalsIgnoreCase("over speed"))
                    alertType = "speed";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("Geo Zone"))
                    alertType = "geo";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("Ignition"))
                    alertType = "ign";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("idle"))
                    alertType = "idle";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("idleac"))
                    alertType = "idleac";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("Main power removal"))
                    alertType = "mpr";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("fuel"))
                    alertType = "fuel";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("coolant temperature"))
                    alertType = "coolanttemperature";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("oil pressure"))
                    alertType = "oilpressure";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("engine speed"))
                    alertType = "engspeed";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("Harsh usage"))
                    alertType = "harsh";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("service"))
                    alertType = "service";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("stoppage"))
                    alertType = "stoppage";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("route"))
                    alertType = "route";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("no can"))
                    alertType = "nocan";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("tamper"))
                    alertType = "tamper";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("offline"))
                    alertType = "offline";
                else if(parent.getSelectedItem().toString().equalsIgnoreCase("online"))
                    alertType = "online";
                else
                    alertType = parent.getSelectedItem().toString();

                // The list is cleared even when offline, but totalRecords is reset only on the
                // online path.
                alerts.clear();
                if(AppUtils.isNetworkConnected(context)) {
                    totalRecords = 0;
                    fetchAlerts(0, alertType);
                }
                else
                    AppUtils.showNoInternetDialog(context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                alertType = "speed";
            }
        });

        // The scroll listener drives paging. For example, with recordsTotal 25 and 10 rows loaded,
        // showing the last row fetches from start 10, then from 20, and stops once 25 rows are
        // loaded.
        alertList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // load the next page once the last loaded item is visible
                if(!loadingMore && (totalItemCount < totalRecords) && (firstVisibleItem + visibleItemCount >= totalItemCount))
                {
                    if(AppUtils.isNetworkConnected(context)) {
                        loadingMore = true;
                        // alerts.size() is the next start index because every page is appended in
                        // order.
                        fetchAlerts(alerts.size(), alertType);
                    }
                    else
                        AppUtils.showNoInternetDialog(context);

                }

            }
        });

        // Only vehicleId changes here; no fetch follows until some other filter change or submit.
        vehicleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                VehicleInfo vehicleInfo = (VehicleInfo) parent.getSelectedItem();
                vehicleId = String.valueOf(vehicleInfo.getVehicleId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Runs before the arguments are applied below, so the index setSelection calls there go to
        // a spinner that already has its adapter and listener.
        setupDateRangeSpinner();
        // Arguments mean the fragment was opened from another screen. If the host is a
        // LandingActivity, the toolbar shows a back arrow that pops the back stack and restores
        // the dashboard title and menu icon. The range code and vehicle id are also taken from the
        // arguments.
        if(getArguments() != null) {
            if (callback != null) {
                if (callback instanceof LandingActivity) {
                    ((LandingActivity) callback).setToolbarTitle("ALERTS");
                    ((LandingActivity) callback).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                    ((LandingActivity) callback).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (getActivity().getSupportFragmentManager() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                ((LandingActivity) callback).setToolbarTitle("DASHBOARD");
                                ((LandingActivity) callback).toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.svg_menu_ic));
                            }
                        }
                    });

                }
            }

            // The range codes "0", "1", "7" and "30" map to spinner positions 0, 1, 2 and 4. Any
            // other code keeps the current index.
            String tmpDateRangeIndex = getArguments().getString("selected_time_alerts");
            // The list handler keeps this vehicle chosen when the list holds it, else the first.
            vehicleId = getArguments().getString("selected_vehicle_id");
            alertTypeSpinner.setSelection(0);

            if (tmpDateRangeIndex.equalsIgnoreCase("0")) {
                dateRangeIndex = 0;
                dateRangeSpinner.setSelection(0);
            } else if (tmpDateRangeIndex.equalsIgnoreCase("1")) {
                dateRangeIndex = 1;
                dateRangeSpinner.setSelection(1);
            } else if (tmpDateRangeIndex.equalsIgnoreCase("7")) {
                dateRangeIndex = 2;
                dateRangeSpinner.setSelection(2);
            } else if (tmpDateRangeIndex.equalsIgnoreCase("30")) {
                dateRangeIndex = 4;
                dateRangeSpinner.setSelection(4);
            }

        }

        searchVehicleInput = (EditText)rootView.findViewById(R.id.searchvehicle);
        // Each keystroke filters the vehicle adapter. When filtering finishes, the row matching
        // the selected vehicle's name is checked again, or row 0 if no filtered row matches.
        searchVehicleInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                vehicleAdapter.getFilter().filter(s.toString(), new Filter.FilterListener() {

                    @Override
                    public void onFilterComplete(int count) {

                        if (selectedVehiclePosition != -1) {
                            int selectedPos = 0;
                            for (int i = 0; i < count; i++) {
                                // Reads the adapter's filtered items; count bounds the loop to the
                                // rows the filter produced, and the last name match wins.
                                if (selectedVehicleName.equalsIgnoreCase(vehicleAdapter.items.get(i))) {
                                    selectedPos = i;
                                }
                            }

                            vehicleListView.setItemChecked(selectedPos, true);
                        }
                    }
                });
            }
        });
        logScreenView();
        return rootView;
    }
    /**
     * Opens the range date picker, limited to the last three months through today, and
     * non-cancelable. The first time it defaults to today minus 6 days through today; later it
     * reopens on the dates parsed from the date text.
     */
    public void showDatePicker() {
        try {


            if (!datePickerShown) {
                Calendar now = Calendar.getInstance();
                Calendar min = Calendar.getInstance();
                min.add(Calendar.MONTH, -3);
                Calendar lastSevenDays = Calendar.getInstance();
                lastSevenDays.add(Calendar.DATE, -6);

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AlertsFragment.this,
                        lastSevenDays.get(Calendar.YEAR),
                        lastSevenDays.get(Calendar.MONTH),
                        lastSevenDays.get(Calendar.DATE),
                        now.get(Calendar.YEAR),
                        now.get(Calendar.MONTH),
                        now.get(Calendar.DATE)
                );

                dpd.setMaxDate(now);
                dpd.setMinDate(min);
                dpd.setCancelable(false);
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                datePickerShown = true;
            } else {
                String dates[] = startEndDateText.getText().toString().split(" To ");

                // Parses the unpadded year-month-day text from onDateSet; Integer.valueOf accepts
                // "3" as readily as "03".
                String start[] = dates[0].split("-");
                String end[] = dates[1].split("-");
                Calendar now = Calendar.getInstance();
                Calendar min = Calendar.getInstance();
                min.add(Calendar.MONTH, -3); // 3 months earlier

                DatePickerDialog dpd = DatePickerDialog.newInstance(
                        AlertsFragment.this,
                        Integer.valueOf(start[0]),
                        Integer.valueOf(start[1]) - 1,
                        Integer.valueOf(start[2]),
                        Integer.valueOf(end[0]),
                        Integer.valueOf(end[1]) - 1,
                        Integer.valueOf(end[2])

                );
                dpd.setMaxDate(now);
                dpd.setMinDate(min);
                dpd.setCancelable(false);
                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Opens the range time picker, non-cancelable. The first time it starts at the current time
     * and bounds the selectable span to midnight through now. Later it reopens on the times parsed
     * from the time text. Any parse failure is caught and no dialog is shown.
     */
    public void showTimePicker() {
        try {
            if (!timePickerShown) {
                Calendar calendar = Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false);

                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker","Dialog was cancelled");
                    }
                });
                tpd.setCancelable(false);
                tpd.setStartTime(0, 0);
                tpd.setEndTime (calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

                tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                timePickerShown = true;
            } else {
                String time[] = startEndTimeText.getText().toString().split(" To ");

                // Takes the first 8 characters, "hh:mm:ss", of each half. This removes the
                // meridiem and any stray space, e.g. "02:20:00 PM" gives ["02", "20", "00"].
                String startTime[] = time[0].substring(0, 8).split(":");
                String endTime[] = time[1].substring(0, 8).split(":");

                Calendar.getInstance();
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        this,
                        Integer.valueOf(startTime[0]),
                        Integer.valueOf(startTime[1]),
                        false,
                        Integer.valueOf(endTime[0]),
                        Integer.valueOf(endTime[1])

                );

                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });


                Log.d("start and end times after", time[0] + "---------" + time[1]);
                // Before the activity's formatTime converts them, "AM" in the start and "PM" in
                // the end are rewritten as "a.m." and "p.m."; the other combinations pass through
                // unchanged.
                if (time[0].trim().contains("AM"))
                    time[0] = time[0].trim().replace("AM", "a.m.");
                if (time[1].trim().contains("PM"))
                    time[1] = time[1].trim().replace("PM", "p.m.");

                Log.d("start and end times", time[0] + "---------" + time[1]);
                time[0] = ((LandingActivity2) getActivity()).formatTime(time[0].trim());
                time[1] = ((LandingActivity2) getActivity()).formatTime(time[1].trim());

                // The converted strings are split on ":" and their first two parts become the
                // start and end hour and minute limits.
                tpd.setStartTime(Integer.valueOf(time[0].split(":")[0]), Integer.valueOf(time[0].split(":")[1]));
                tpd.setEndTime(Integer.valueOf(time[1].split(":")[0]), Integer.valueOf(time[1].split(":")[1]));

                tpd.setCancelable(false);
                tpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Stores both locations in fields for AddressTask and starts it. The empty string argument is
     * ignored, since doInBackground reads the fields.
     */
    public void showAddressDialog(String startLocation, String endLocation)
    {

        this.startLocation = startLocation;
        this.endLocation = endLocation;
        AddressTask task = new AddressTask();
        task.execute("");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // The filter menu item toggles the right drawer open or closed.
        if (id == R.id.reports_filter) {
            if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.openDrawer(Gravity.RIGHT);
            }
            else
                drawerLayout.closeDrawer(Gravity.RIGHT);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Resolves the address text on a background thread with buildAddressHtml. It then shows it as
     * HTML in a titleless dialog that closes only through its close image, since touches outside
     * are ignored.
     */
    public class AddressTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            // Geocoding runs here, off the main thread. The result is always a string, because
            // buildAddressHtml returns a fallback message on failure.
            return buildAddressHtml(startLocation,endLocation);
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.address_layout_dialog);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(false);
            TextView startLocationText = (TextView) dialog.findViewById(R.id.address_txt);
            ImageView closeImg = (ImageView) dialog.findViewById(R.id.close_img);
            // The result carries b and br tags, so it is rendered with Html.fromHtml rather than
            // shown as plain text.
            startLocationText.setText(Html.fromHtml(result));

            closeImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });


            dialog.show();

        }

    }

    /**
     * Formats one or two locations as HTML. If startLocation contains a comma, both arguments are
     * treated as "lat,lon" pairs and shown as a start and an end address. Otherwise startLocation
     * is a latitude and endLocation a longitude for a single point. Any parse or lookup exception
     * returns "No Address Found!".
     */
    public String buildAddressHtml(String startLocation, String endLocation)
    {
        StringBuilder address = new StringBuilder("No address found");
        if ((startLocation != null || endLocation != null) &&
                (!startLocation.equalsIgnoreCase("null") || !endLocation.equalsIgnoreCase("null"))) {
            Log.i("start", "---" + startLocation + "---" + endLocation);
            try {
                address = new StringBuilder();
                // For a start value "a,b", the parts are parsed with Double.valueOf and passed to
                // AppUtils.getAddressFromLocation in that order; the end value is handled the same
                // way.
                if (startLocation.contains(",")) {

                    address.append("<b>START LOCATION</b><br /><br />");
                    address.append(AppUtils.getAddressFromLocation(context,
                            Double.valueOf(startLocation.split(",")[0]), Double.valueOf(startLocation.split(",")[1])));
                    address.append("<br /><br />");

                    address.append("<b>END LOCATION</b><br /><br />");
                    address.append(AppUtils.getAddressFromLocation(context,
                            Double.valueOf(endLocation.split(",")[0]), Double.valueOf(endLocation.split(",")[1])));
                } else {
                    address.append("<b> Location </b><br />");
                    address.append(AppUtils.getAddressFromLocation(context,
                            Double.valueOf(startLocation), Double.valueOf(endLocation)));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                return "No Address Found!";

            }
        }
        return address.toString();
    }

}
