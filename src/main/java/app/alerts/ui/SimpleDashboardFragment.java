/*
 * Shows a fleet dashboard: vehicle status rings, distance, fuel, operating hours and a speed-alert
 * count for a period picked from a spinner in a right-side drawer. A spinner pick sets
 * selectedPeriod and calls loadDashboard, which runs loader 122 with that day count; its result
 * reaches onResponse, which parses the JSON into the count and hour fields, redraws the five rings
 * and text cards, and then calls loadAlertCount. loadAlertCount sends a Volley POST whose date
 * range comes from buildDateRange and writes the total into the speed-alert card. The count and
 * hour fields are shared by onResponse, the ring setup methods and their tap handlers, so counts
 * must be set before any ring is drawn. onCreateView must run before any load, since it sets
 * context and every view field.
 */
package app.alerts.ui;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.api.loader.DashboardLoader;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import api.model.ApiResponse;
import app.manager.ManagerRegistry;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.cylero.android.app.viewer.activities.LandingActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import util.AppUtils;
import util.ToastUtils;

import net.selviro.RequestQueueSingleton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Implements ApiResponseListener so it can pass itself to the dashboard loader and receive results
 * in onResponse and onError. Implements View.OnClickListener for the drawer's header and submit
 * layouts.
 */
public class SimpleDashboardFragment extends Fragment implements ApiResponseListener,View.OnClickListener{
    /**
     * Set in initAnalytics and used there to create the screen tracker that sends the screen view.
     */
    private GoogleAnalytics tracker;
    /**
     * Kept after initAnalytics because the total ring's tap handler also logs an event through it.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private PieChart totalVehiclePie, movingVehiclePie, stopVehiclePie, idleVehiclePie, notConnectedVehiclePie;
    /**
     * The host activity, cast in onAttach. It stays null if the host does not implement
     * ListStateCallback. It is called on every response, error and offline path, and tap handlers
     * check it for LandingActivity before opening the map.
     */
    private ListStateCallback listener;
    /**
     * Each period value is a day count that serves two purposes: it selects the buildDateRange
     * branch, and as a string it is the "dashboard_days" argument given to the loader.
     */
    int periodToday = 0;
    int periodYesterday = 1;
    int periodSevenDays = 7;
    int             periodThirtyDays    = 30;
    /**
     * Starts at seven days, so onCreateView selects spinner position 1 on first show.
     */
    int             selectedPeriod      = periodSevenDays;
    /**
     * Reset to the current time in onCreateView. buildDateRange reads it only for the today
     * period, to check that it falls on the current calendar day.
     */
    private Date           selectedDate        = new Date();
    private DrawerLayout   drawerLayout;
    private Context        context;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Hours per status from the last response. A key missing from a later response leaves the
     * previous value in place, and setupTotalChart draws whatever these hold.
     */
    private Float movingHours = 0F;
    private Float stopHours = 0F;
    private Float idleHours = 0F;
    private Float offlineHours = 0F;
    private TextView distanceText,speedAlertText,operatingHoursText,fuelConsumedText, daysInfoText;
    /**
     * Vehicle counts from the last response. Each ring setup reads the total and its own count,
     * and each ring's tap handler reads its count again when tapped.
     */
    private int totalVehicleCount;
    private int movingCount;
    private int stopCount;
    private int idleCount;
    private int offlineCount;
    private Spinner         periodSpinner;
    private RelativeLayout  submitLayout,reportHeaderLayout;
    /**
     * Looked up again on each onPrepareOptionsMenu call and stored; they are hidden there.
     */
    private MenuItem        sevenDaysItem;
    private MenuItem        thirtyDaysItem;
    private MenuItem        oneDayItem;
    private MenuItem        filterItem;

    /**
     * Initialize Google Analytics and Firebase Analytics.
     */
    private void initAnalytics() {
        // Needs context, so onCreateView sets context before calling this method. Each call logs a
        // SELECT_CONTENT event and sets the Firebase current screen. It also builds a new Google
        // Analytics tracker with auto activity tracking and exception reporting, then sends one
        // screen view hit, so every view creation reports the screen again.
        tracker = GoogleAnalytics.getInstance(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle firebaseBundle = new Bundle();
        firebaseBundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, "DASHBOARD_SCREEN");
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "DASHBOARD_SCREEN");
        firebaseBundle.putString(FirebaseAnalytics.Param.ITEM_ID, "5");
        firebaseBundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        //Set screen name.
        firebaseAnalytics.setCurrentScreen(getActivity(), "Dashboard Screen", "Dashboard");
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, firebaseBundle);
        Tracker mAppTracker = tracker.newTracker("DASHBOARD SCREEN");
        mAppTracker.enableAutoActivityTracking(true);
        mAppTracker.enableExceptionReporting(true);
        /*send it google analytics*/
        mAppTracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());

    }

    /**
     * Stores the host as the callback. A host that is not a ListStateCallback makes the cast
     * throw; the error is only logged, and listener stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (ListStateCallback) context;
        } catch (Exception e) {
            Log.e("SIMPLE DASHBOARD FRAGMENT", "ATTACHING CONTEXT "+e.toString());

        }
    }


    /**
     * Declaring an options menu is what makes onCreateOptionsMenu, onPrepareOptionsMenu and
     * onOptionsItemSelected run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, as Fragment requires; the container attaches the returned
        // root.
        View root = inflater.inflate(R.layout.simple_dashboard, container, false);
        // Must be set before initAnalytics and before the adapter and network checks below, all of
        // which use it.
        context = getActivity();
        initAnalytics();
        Calendar calendar = Calendar.getInstance();
        // Stamps the current time so the today check in buildDateRange compares against the moment
        // the view was built.
        selectedDate.setTime(calendar.getTimeInMillis());
        CardView distanceLayout = (CardView) root.findViewById(R.id.distance_layout);
        CardView fuelConsumedLayout = (CardView) root.findViewById(R.id.fuel_consumed_layout);
        CardView engineHrsLayout = (CardView) root.findViewById(R.id.engine_hrs_layout);
        CardView speedAlertLayout = (CardView) root.findViewById(R.id.speed_alerts_layout);



        totalVehiclePie = (PieChart) root.findViewById(R.id.total_vehicle_pie);
        TextView speedAlertCount = (TextView) root.findViewById(R.id.speed_alert_vehicle_name);
        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.refresh_dashboard);
        // A pull-to-refresh reloads the current period. The spinner is turned off later by
        // onResponse, or by loadDashboard when offline.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDashboard(String.valueOf(selectedPeriod));
            }
        });
        movingVehiclePie = (PieChart) root.findViewById(R.id.moving_vehicle_pie);
        stopVehiclePie = (PieChart) root.findViewById(R.id.stop_vehicle_pie);
        idleVehiclePie = (PieChart) root.findViewById(R.id.idle_vehicle_pie);
        notConnectedVehiclePie = (PieChart) root.findViewById(R.id.not_connected_vehicle_pie);
        distanceText = (TextView) root.findViewById(R.id.total_distance_data);
        fuelConsumedText = (TextView) root.findViewById(R.id.fuel_consumed_data);
        operatingHoursText = (TextView) root.findViewById(R.id.operating_hours_data);
        speedAlertText = (TextView) root.findViewById(R.id.speed_alert_data);
        daysInfoText = (TextView) root.findViewById(R.id.days_info);

        drawerLayout = (DrawerLayout) root.findViewById(R.id.dashboard_drawer);
        submitLayout = (RelativeLayout) root.findViewById(R.id.submit_layout);
        // Hidden from the start; it is registered with this click listener, but onClick has no
        // case for it.
        submitLayout.setVisibility(View.GONE);
        submitLayout.setOnClickListener(this);
        reportHeaderLayout = (RelativeLayout) root.findViewById(R.id.report_header_layout);
        reportHeaderLayout.setOnClickListener(this);
        periodSpinner = (Spinner) root.findViewById(R.id.period_spinner);
        // The spinner's entries come from the period string array, and their order must match the
        // position switch below.
        List<String> periodList = Arrays.asList(getResources().getStringArray(R.array.period));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, periodList);
        periodSpinner.setAdapter(adapter);
        // Spinner choices set the period, close the drawer, update the caption, clear the host's
        // list and start a new load. A position outside 0 to 2 leaves selectedPeriod unchanged, so
        // the reload uses the previous period.
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions: 0 yesterday, 1 last 7 days, 2 last 30 days
                switch (position) {
                    case 0: {
                        selectedPeriod = periodYesterday;
                    }
                    break;
                    case 1: {
                        selectedPeriod = periodSevenDays;
                    }
                    break;
                    case 2: {
                        selectedPeriod = periodThirtyDays;
                    }
                }
                // The filter lives in the right drawer, so closing it after a pick shows the
                // refreshed dashboard.
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }

                // The caption follows selectedPeriod rather than the position, so an unknown value
                // falls back to "Last 7 Days".
                if (selectedPeriod == periodToday) {
                    daysInfoText.setText("Today");
                } else if (selectedPeriod == periodYesterday) {
                    daysInfoText.setText(getResources().getString(R.string.yesterday));
                } else if (selectedPeriod == periodSevenDays) {
                    daysInfoText.setText("Last 7 Days");
                } else if (selectedPeriod == periodThirtyDays) {
                    daysInfoText.setText("Last 30 Days");
                } else {
                    daysInfoText.setText("Last 7 Days");
                }
                // The host's items are cleared before the load so old results don't stay on screen
                // while the new ones arrive.
                listener.clearItems();
                loadDashboard(String.valueOf(selectedPeriod));
            }

            // Resets to seven days and reloads, but daysInfoText keeps its earlier text.
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPeriod = periodSevenDays;
                loadDashboard(String.valueOf(selectedPeriod));
            }
        });
        // Maps the stored period back to a spinner position; today and yesterday both map to
        // position 0, since the spinner has no today entry. With the default of 7 days this
        // selects position 1. The spinner reports that selection through the listener above, which
        // runs the first load.
        if (selectedPeriod == periodToday) {
            periodSpinner.setSelection(0);
        } else if (selectedPeriod == periodYesterday) {
            periodSpinner.setSelection(0);
        } else if (selectedPeriod == periodSevenDays) {
            periodSpinner.setSelection(1);
        } else if (selectedPeriod == periodThirtyDays) {
            periodSpinner.setSelection(2);
        } else {
            periodSpinner.setSelection(1);
        }
        // When there is no network at creation time, a LandingActivity host is told to show its
        // offline state; the dashboard itself still tries to load and shows the no-internet
        // dialog.
        if (listener != null && listener instanceof LandingActivity) {
            if (!AppUtils.isNetworkConnected(context)) {
                ((LandingActivity) listener).showOfflineState();
            }
        }
        return root;
    }

    /**
     * Fetches the alert count of the given type for the current period and writes it into
     * speedAlertText. position is the paging start, the page length is fixed at 5, and the shown
     * number comes from recordsTotal. Every call goes through the app's one request queue.
     */
    private void loadAlertCount(int position, String type) {
        // Any exception while building or queuing the request is only logged, and the alert card
        // keeps its previous text.
        try {
            Request<String> request = null;
            // Load alert count
            RequestQueue queue = RequestQueueSingleton.getInstance(context).getRequestQueue();
            Log.e("ALERTS FRAGMENT", ManagerRegistry.getInstance().getConfigManager(context).getProperty("GetAlertCountOrg")
                    + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue") + "&"
                    + buildDateRange() + "&alertType=" + type + "&start=" + position + "&length=5&dir=asc");
            // The URL is built from the config property plus the org id stored in preferences,
            // then "&", the date range, the type and paging. For type "speed", start 0 and seven
            // days it ends with
            // "alertType=speed&start=0&length=5&order[0][dir]=desc&order[0][column]=1". All
            // parameters travel in the query string; the POST has no body.
            String dataURL = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GetAlertCountOrg")
                    + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue")
                    + "&" + buildDateRange() + "&alertType=" + type + "&start="
                    + position + "&length=5&order[0][dir]=desc&order[0][column]=1";
            // The listener runs on the main thread, so it can write to speedAlertText directly.
            // The host is refreshed before parsing, so refresh runs even when the body is empty.
            request = new StringRequest(Request.Method.POST, dataURL, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("Alerts Vollery Response", "Alerts --- > " + response.toString());
                    listener.refresh();
                    // An empty or null body changes nothing on screen. A JSON body without
                    // recordsTotal shows "0", and unparseable JSON is logged and leaves the old
                    // value.
                    if (response != null && (!response.equalsIgnoreCase(""))) {
                        try {
                            org.json.JSONObject dataObject = new org.json.JSONObject(response);
                            if (dataObject.has("recordsTotal")) {
                                String alertCount = String.valueOf(dataObject.getInt("recordsTotal"));
                                speedAlertText.setText(alertCount);
                                listener.refresh();
                            } else {
                                speedAlertText.setText("0");
                            }
                            listener.refresh();
                        } catch (Exception e) {
                            listener.refresh();
                            Log.e("SIMPLE DASHBOARD FRAGMENT", e.toString());
                        }
                    }
                }
            }, new Response.ErrorListener() {
                // A network or server error only refreshes the host and logs; the alert card keeps
                // its previous value.
                @Override
                public void onErrorResponse(VolleyError error) {
                    listener.refresh();
                    Log.e("ALERTS FRAGMENT", error.toString());
                }
            });

            // Timeout starts at 20000 ms with one retry. Volley grows the timeout by timeout times
            // the multiplier before retrying, so with 1.0 the retry may wait up to 40000 ms.
            request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
            // Cache is off, so every period change or refresh asks the server again rather than
            // reusing a stored count.
            request.setShouldCache(false);
            // Add the request to the RequestQueue.
            queue.add(request);
        } catch (Exception e) {
            Log.e("SIMPLE DASHBOARD FRAGMENT", e.toString());
        }
    }


    /**
     * Starts or reloads loader 122 with the day count. The loader gets this fragment as its
     * ApiResponseListener, and results for that id are handled in the case 122 branch of
     * onResponse. Without a network it shows the dialog, refreshes the host and stops the
     * pull-to-refresh spinner instead.
     */
    private void loadDashboard(String days) {
        try {
            if (AppUtils.isNetworkConnected(context)) {
                Bundle bundle = new Bundle();
                bundle.putString("dashboard_days", days);
                // The first load uses initLoader. After that restartLoader is needed, because
                // initLoader on an existing id keeps the old loader and ignores the new bundle, so
                // a period change would not take effect.
                if (LoaderManager.getInstance(this).getLoader(122) ==
                        null) {
                    LoaderManager.getInstance(this).initLoader(122,
                            bundle, new DashboardLoader(getActivity(), this));
                } else {
                    LoaderManager.getInstance(this).restartLoader(122,
                            bundle, new DashboardLoader(getActivity(), this));
                }

            } else {
                AppUtils.showNoInternetDialog(context);
                listener.refresh();
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
            }
        } catch (Exception e) {
            Log.e("SIMPLE DASHBOARD FRAGMENT", "FORMING DASHBOARD URL " + e.toString());
        }
    }

    /**
     * Handles only id 122. The raw bytes are read as text, in Android's default UTF-8, and parsed
     * as JSON. The fields are filled in the order they are read, so an exception part way through
     * leaves the later cards with their old values. Both the normal path and the catch path stop
     * the refresh spinner and then request the speed-alert count.
     */
    @Override
    public void onResponse(int id, byte[] inputArray) {
        switch (id) {
            case 122: {
                try {
                    listener.refresh();
                    org.json.JSONObject rootObject = new org.json.JSONObject(new String(inputArray));
                    Log.e("ONSUCCESSRESPONSE ","DASHBOARD API :::" + new String(inputArray));
                    // Reading with get and toString before parseInt accepts the count whether the
                    // server sends a JSON number or a numeric string.
                    totalVehicleCount = Integer.parseInt(rootObject.get("totalVehicleCount").toString());
                    // Only the first object of VehicleCurrentStatus is read. All four counts must
                    // be stored before the ring setups below, because those methods read these
                    // fields rather than taking arguments.
                    movingCount = Integer.parseInt(rootObject.getJSONArray("VehicleCurrentStatus").getJSONObject(0).get("CurrentMovingVehicles").toString());
                    stopCount = Integer.parseInt(rootObject.getJSONArray("VehicleCurrentStatus").getJSONObject(0).get("CurrentStopVehicles").toString());
                    idleCount = Integer.parseInt(rootObject.getJSONArray("VehicleCurrentStatus").getJSONObject(0).get("CurrentIdleVehicles").toString());
                    offlineCount = Integer.parseInt(rootObject.getJSONArray("VehicleCurrentStatus").getJSONObject(0).get("CurrentOfflineVehicles").toString());
                    setupMovingChart();
                    setupStopChart();
                    setupIdleChart();
                    setupOfflineChart();
                    // Fuel is shown as the server sends it, and as "0" when the key is absent.
                    if (rootObject.has("totalFuelConsumption")) {
                        fuelConsumedText.setText(rootObject.get("totalFuelConsumption").toString());
                    } else {
                        fuelConsumedText.setText("0");
                    }
                    if (rootObject.has("totalRunningIdleHours")) {
                        // Only the first object of the array is read. A key missing from it leaves
                        // that hour field at its previous value.
                        org.json.JSONObject totalRunningIdleObject = rootObject.getJSONArray("totalRunningIdleHours").getJSONObject(0);
                        if (totalRunningIdleObject.has("Moving")) {
                            movingHours = Float.valueOf(totalRunningIdleObject.getString("Moving"));
                        }
                        if (totalRunningIdleObject.has("Stop")) {
                            stopHours = Float.valueOf(totalRunningIdleObject.getString("Stop"));
                        }
                        if (totalRunningIdleObject.has("Idle")) {
                            idleHours = Float.valueOf(totalRunningIdleObject.getString("Idle"));
                        }
                        // Offline hours are read for every package name except one. For that
                        // package the field keeps its previous value, 0 until set, so the total
                        // ring gets no offline share unless all four are zero.
                        if (!context.getPackageName().equalsIgnoreCase("com.eicher.viewer")) {
                            if (totalRunningIdleObject.has("Offline")) {
                                offlineHours = (float) totalRunningIdleObject.getInt("Offline");
                            }
                        }
                        // Drawn only after all four hour fields have been updated from this
                        // response; a response without totalRunningIdleHours leaves the total ring
                        // as it was.
                        setupTotalChart();
                        // Hours come as "h.mm": add the minutes and carry full hours
                        String movingHr = totalRunningIdleObject.getString("Moving");
                        String idleHr = totalRunningIdleObject.getString("Idle");
                        // Appending ".0" to a whole-hour value such as "7" makes the split below
                        // always return two parts; "7.0" becomes 7 h 00 min.
                        if (!movingHr.contains(".")) {
                            movingHr = movingHr + ".0";
                        }
                        if (!idleHr.contains(".")) {
                            idleHr = idleHr + ".0";
                        }
                        // The dot is escaped because split takes a regular expression, in which a
                        // bare "." matches any character.
                        String[] splitMovingHr = movingHr.split("\\.");
                        String[] splitIdleHr = idleHr.split("\\.");

                        // A one-digit fraction is read as tens of minutes: "3" becomes "30".
                        if (splitIdleHr[1].length() < 2) {
                            splitIdleHr[1] = (splitIdleHr[1]).concat("0");
                        }
                        if (splitMovingHr[1].length() < 2) {
                            splitMovingHr[1] = (splitMovingHr[1]).concat("0");
                        }
                        // Worked example of the sum: Moving "5.45" and Idle "3.3" become 5 h 45
                        // min and 3 h 30 min. The minutes add to 45 + 30 = 75, so carryHours = 1 and
                        // addMin = 15. The hours give 5 + 3 + 1 = 9, and the text becomes "9.15".
                        int addMin = (Integer.valueOf(splitMovingHr[1]) + Integer.valueOf(splitIdleHr[1]));
                        // Minutes are carried into hours only when their sum reaches 60; for
                        // example 20 + 15 = 35 stays as 35 minutes with no carry.
                        int carryHours = 0;
                        if (addMin >= 60) {
                            carryHours = addMin / 60;
                            addMin = addMin % 60;
                        }

                        int movingWholeHours = Integer.valueOf(splitMovingHr[0]);
                        int idleWholeHours = Integer.valueOf(splitIdleHr[0]);
                        int totalHours = movingWholeHours + idleWholeHours + carryHours;
                        // Minutes under ten are padded to two digits, so 4 h plus 1 h 05 min shows
                        // "5.05" rather than "5.5".
                        String totalHr = totalHours + "." + (addMin < 10 ? ("0" + addMin) : String.valueOf(addMin));
                        operatingHoursText.setText(totalHr);
                    }
                    if (rootObject.has("totalDistanceTraveled")) {
                        // Distance is shown as sent. A response without it leaves the previous
                        // distance on screen.
                        distanceText.setText(rootObject.get("totalDistanceTraveled").toString());
                    }

                    // The spinner is stopped only after every card is filled, so a pull-to-refresh
                    // stays visible for the whole parse.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    // The speed-alert count is fetched only after the dashboard response has been
                    // handled, so its date range uses the same selectedPeriod.
                    loadAlertCount(0, "speed");
                } catch (Exception e) {

                    // On any parse failure the spinner still stops and the host is refreshed. The
                    // alert count is still requested, so the speed card updates even when the main
                    // JSON could not be read.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    listener.refresh();
                    loadAlertCount(0, "speed");
                    Log.e("SIMPLE DASHBOARD", e.toString());
                }
            }
            break;
        }
    }

    /**
     * Builds the startDate and endDate query part for the current selectedPeriod; "%20" is the
     * URL-encoded space between date and time. Past periods end at yesterday 23:59:59, so today is
     * never included. Seven days runs from today minus 7 at 00:00:00 to today minus 1 at 23:59:59,
     * which is seven whole days. Thirty days is built the same way.
     */
    private String buildDateRange() {
        Date today = new Date(System.currentTimeMillis());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm:ss");
        String startDate = "";
        String endDate = "";

        if (selectedPeriod == periodToday) {
            // Day, month and year are compared in local time. A match returns today from midnight
            // up to the current clock time. Without a match the method falls through and returns
            // an empty string.
            if (selectedDate.getDate() == today.getDate() && selectedDate.getMonth() ==
                    today.getMonth() && selectedDate.getYear() == today.getYear()) {
                startDate = sdf.format(selectedDate);
                endDate = sdf.format(selectedDate);

                startDate = "startDate=" + startDate + "%2000:00:00";
                endDate = "&endDate=" + endDate + "%20" + simpleTimeFormat.format(today);

                return startDate + endDate;
            }
        } else if (selectedPeriod == periodYesterday) {
            // Yesterday is a single whole day: midnight to 23:59:59 of the day before today.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -1);
            startDate = sdf.format(cal.getTime());
            startDate = "startDate=" + startDate + "%2000:00:00";
            endDate = "&endDate=" + sdf.format(cal.getTime()) + "%2023:59:59";
            return startDate + endDate;
        } else if (selectedPeriod == periodSevenDays) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -7);
            startDate = sdf.format(cal.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            endDate = sdf.format(calendar.getTime());
            startDate = "startDate=" + startDate + "%2000:00:00";
            endDate = "&endDate=" + endDate + "%2023:59:59";
            return startDate + endDate;
        } else if (selectedPeriod == periodThirtyDays) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, -30);
            startDate = sdf.format(cal.getTime());
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            endDate = sdf.format(calendar.getTime());
            startDate = "startDate=" + startDate + "%2000:00:00";
            endDate = "&endDate=" + endDate + "%2023:59:59";
            return startDate + endDate;
        }
        // Reached only when no branch returned, which gives an empty range string.
        return startDate + endDate;
    }

    /**
     * A loader failure only refreshes the host; the cards keep their last values and the
     * speed-alert count is not requested. The refresh spinner is not stopped here.
     */
    @Override
    public void onError(int id, String errorMessage) {
        listener.refresh();
    }

    /**
     * Draws the total ring from the four hour fields, sized by hours rather than vehicle counts,
     * with the total vehicle count as centre text. A single tap opens the map view for all
     * vehicles when the device is online.
     */
    private void setupTotalChart() {
        // Colors are applied by index, so this order (moving, idle, stop, offline) must match the
        // entry order below.
        ArrayList<Integer> colorIdList = new ArrayList<>();

        colorIdList.add(getResources().getColor(R.color.moving_bg_clr));
        colorIdList.add(getResources().getColor(R.color.idle_bg_clr));
        colorIdList.add(getResources().getColor(R.color.stop_bg_clr));
        colorIdList.add(getResources().getColor(R.color.dash_not_connected_bg));

        // When all four hours are zero the ring has no share to draw. Offline is drawn as 100 so a
        // full offline-colored ring shows; the field keeps its 0 for later responses.
        float drawnOfflineHours = offlineHours;
        if (movingHours == 0 && stopHours == 0 && idleHours == 0 && offlineHours == 0)
            drawnOfflineHours = 100f;

        PieEntry movingEntry = new PieEntry(movingHours);
        PieEntry stopEntry =
                new PieEntry(stopHours);
        PieEntry idleEntry = new PieEntry(idleHours);
        PieEntry offlineEntry =
                new PieEntry(drawnOfflineHours);

        List<PieEntry> entryList = new ArrayList<>();

        // Entries are added moving, idle, stop, offline. Stop is created before idle but added
        // after it, so each slice lines up with its color above.
        entryList.add(movingEntry);
        entryList.add(idleEntry);
        entryList.add(stopEntry);
        entryList.add(offlineEntry);


        Log.e("ENTRY LIST --- >", entryList.toString());

        PieDataSet totalDataSet = new PieDataSet(entryList, "");
        totalDataSet.setColors(colorIdList);
        List<String> labels = new ArrayList<>();
        labels.add("0");
        labels.add("1");
        labels.add("2");
        labels.add("3");

        // The centre shows the vehicle count, while the slices show hour shares.
        totalVehiclePie.setCenterText(String.valueOf(totalVehicleCount));
        totalVehiclePie.setCenterTextColor(getResources().getColor(android.R.color.black));
        // The radius and hole color set here are replaced by the calls below; the later values
        // (white, 90) are the ones drawn.
        totalVehiclePie.setHoleRadius(0);
        totalVehiclePie.setHoleColor(getResources().getColor(android.R.color.transparent));
        ChartData<IPieDataSet> totalPieData = new PieData(totalDataSet);
        // Numbers on the slices are hidden; only colored shares and the centre count are shown.
        totalPieData.setDrawValues(false);

        totalVehiclePie.setDrawHoleEnabled(true);
        totalVehiclePie.setHoleColor(getResources().getColor(android.R.color.white));
        // A 90 percent hole leaves a thin ring; the four status rings use 80 for a thicker band.
        totalVehiclePie.setHoleRadius(90f);
        totalVehiclePie.setTransparentCircleRadius(90f);
        totalVehiclePie.getDescription().setEnabled(false);
        totalVehiclePie.getLegend().setEnabled(false);
        totalVehiclePie.setData(totalPieData);
        // Rotation and tap highlighting are off, so a tap only reaches the gesture listener's
        // single-tap handler.
        totalVehiclePie.setDrawSlicesUnderHole(false);
        totalVehiclePie.setRotationEnabled(false);
        totalVehiclePie.setHighlightPerTapEnabled(false);
        totalVehiclePie.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture last) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {
                try {
                    if (context != null) {
                        // The map is opened only when online and the host is a LandingActivity;
                        // offline taps get the no-internet dialog. Any exception in the tap is
                        // printed, not rethrown.
                        if (AppUtils.isNetworkConnected(context)) {
                            if (listener != null) {
                                if (listener instanceof LandingActivity) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("circle_click", "tapped");
                                    // Logs a "map_view_open" event with circle_click set to
                                    // "tapped" before the host switches to the map.
                                    firebaseAnalytics.logEvent("map_view_open", bundle);
                                    ((LandingActivity) listener).showMapViewWithState("All");
                                }
                            }
                        } else {
                            AppUtils.showNoInternetDialog(context);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

        totalVehiclePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Invalidating redraws the chart now that new data and settings are set.
        totalVehiclePie.invalidate();
    }

    /**
     * Draws the idle count as one slice against the rest of the fleet, using the same pattern as
     * the moving, stop and offline rings. When both the total and the idle count are 0, both
     * slices are 0.
     */
    private void setupIdleChart() {
        ArrayList<Integer> colorIdList = new ArrayList<>();

        // The first color is for the idle slice and the second for the rest of the ring, matching
        // the entry order below.
        colorIdList.add(getResources().getColor(R.color.idle_bg_clr));
        colorIdList.add(getResources().getColor(R.color.chart_round_color));

        // A full ring when every vehicle is idle
        int remainingIdle = totalVehicleCount - idleCount;

        // Otherwise the second slice is the total minus idle. 3 idle of 10 draws
        // as 3 against 7, 30% of the ring.
        if (totalVehicleCount == idleCount)
            remainingIdle = 0;

        PieEntry idleEntry = new PieEntry(Float.valueOf(idleCount));
        PieEntry remainingEntry = new PieEntry(Float.valueOf(remainingIdle));

        List<PieEntry> entryList = new ArrayList<>();

        entryList.add(idleEntry);
        entryList.add(remainingEntry);

        PieDataSet idleDataSet = new PieDataSet(entryList, "");
        idleDataSet.setColors(colorIdList);
        List<String> labels = new ArrayList<>();
        labels.add("0");
        labels.add("1");

        // The centre text uses the idle color, so the number reads as belonging to this ring.
        idleVehiclePie.setCenterText(String.valueOf(idleCount));
        idleVehiclePie.setCenterTextColor(getResources().getColor(R.color.idle_bg_clr));
        idleVehiclePie.setHoleRadius(0);
        idleVehiclePie.setHoleColor(getResources().getColor(android.R.color.transparent));
        ChartData<IPieDataSet> idlePieData = new PieData(idleDataSet);
        idlePieData.setDrawValues(false);

        idleVehiclePie.setDrawHoleEnabled(true);
        idleVehiclePie.setHoleColor(getResources().getColor(android.R.color.white));
        // An 80 percent hole, with the same value for the transparent circle, gives the status
        // rings a wider band than the total ring.
        idleVehiclePie.setHoleRadius(80f);
        idleVehiclePie.setTransparentCircleRadius(80f);
        idleVehiclePie.getDescription().setEnabled(false);
        idleVehiclePie.getLegend().setEnabled(false);
        idleVehiclePie.setData(idlePieData);
        idleVehiclePie.setDrawSlicesUnderHole(false);
        idleVehiclePie.setRotationEnabled(false);
        idleVehiclePie.setHighlightPerTapEnabled(false);
        idleVehiclePie.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture last) {

            }

            // A tap opens the map filtered to idle vehicles only when the host is a
            // LandingActivity. A count of 0 shows a "No Vehicle Found" toast instead. The count is
            // read at tap time, so it reflects the latest response.
            @Override
            public void onChartSingleTapped(MotionEvent me) {
                if (listener != null) {
                    if (listener instanceof LandingActivity) {
                        if (idleCount != 0) {
                            ((LandingActivity) listener).showMapViewWithState("Idle");
                        } else {
                            ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No Vehicle Found");
                        }
                    }
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

        idleVehiclePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        idleVehiclePie.invalidate();
    }

    /**
     * Draws the moving count against the rest of the fleet. Centre text and first slice use the
     * moving color. It is redrawn on every dashboard response before the stop, idle and offline
     * rings.
     */
    private void setupMovingChart() {
        ArrayList<Integer> colorIdList = new ArrayList<>();

        colorIdList.add(getResources().getColor(R.color.moving_bg_clr));
        colorIdList.add(getResources().getColor(R.color.chart_round_color));

        // A full ring when every vehicle is moving
        int remainingMoving = totalVehicleCount - movingCount;

        // As in the idle ring, a partial count is drawn against the rest of the total: 4 moving of 10
        // fills 4/10 of the ring.
        if (totalVehicleCount == movingCount)
            remainingMoving = 0;

        // Counts become floats because chart entries take float values; slice sizes are
        // proportional, so only the ratio of the two matters.
        PieEntry movingEntry = new PieEntry(Float.valueOf(movingCount));
        PieEntry remainingEntry = new PieEntry(Float.valueOf(remainingMoving));

        List<PieEntry> entryList = new ArrayList<>();

        entryList.add(movingEntry);
        entryList.add(remainingEntry);

        PieDataSet movingDataSet = new PieDataSet(entryList, "");
        movingDataSet.setColors(colorIdList);
        List<String> labels = new ArrayList<>();
        labels.add("0");
        labels.add("1");

        movingVehiclePie.setCenterText(String.valueOf(movingCount));
        movingVehiclePie.setCenterTextColor(getResources().getColor(R.color.moving_bg_clr));
        movingVehiclePie.setHoleRadius(0);
        movingVehiclePie.setHoleColor(getResources().getColor(android.R.color.transparent));
        ChartData<IPieDataSet> movingPieData = new PieData(movingDataSet);
        movingPieData.setDrawValues(false);
        movingVehiclePie.setDrawHoleEnabled(true);
        movingVehiclePie.setHoleColor(getResources().getColor(android.R.color.white));
        movingVehiclePie.setHoleRadius(80f);
        movingVehiclePie.setTransparentCircleRadius(80f);
        movingVehiclePie.getDescription().setEnabled(false);
        movingVehiclePie.getLegend().setEnabled(false);
        movingVehiclePie.setData(movingPieData);
        movingVehiclePie.setDrawSlicesUnderHole(false);
        movingVehiclePie.setRotationEnabled(false);
        movingVehiclePie.setHighlightPerTapEnabled(false);
        movingVehiclePie.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture last) {

            }

            // Tapping opens the map with the "Moving" state when there is at least one moving
            // vehicle; otherwise a toast is shown. Unlike the total ring, there is no network
            // check here.
            @Override
            public void onChartSingleTapped(MotionEvent me) {
                if (listener != null) {
                    if (listener instanceof LandingActivity) {
                        if (movingCount != 0) {
                            ((LandingActivity) listener).showMapViewWithState("Moving");
                        } else {
                            ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No Vehicle Found");
                        }
                    }
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

        movingVehiclePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        movingVehiclePie.invalidate();
    }

    /**
     * Draws the offline count against the rest of the fleet, in the not-connected color. It reads
     * offlineCount, not offlineHours, so it works the same whatever the package name.
     */
    private void setupOfflineChart() {
        ArrayList<Integer> colorIdList = new ArrayList<>();

        colorIdList.add(getResources().getColor(R.color.dash_not_connected_bg));
        colorIdList.add(getResources().getColor(R.color.chart_round_color));

        // A full ring when every vehicle is offline
        int remainingOffline = totalVehicleCount - offlineCount;

        // A partial offline count is drawn against the rest of the total, the same way as the other
        // rings.
        if (totalVehicleCount == offlineCount)
            remainingOffline = 0;

        // The offline slice comes first so it takes the not-connected color; the remainder takes
        // the round color.
        PieEntry offlineEntry = new PieEntry(Float.valueOf(offlineCount));
        PieEntry remainingEntry = new PieEntry(Float.valueOf(remainingOffline));

        List<PieEntry> entryList = new ArrayList<>();

        entryList.add(offlineEntry);
        entryList.add(remainingEntry);

        PieDataSet offlineDataSet = new PieDataSet(entryList, "");
        offlineDataSet.setColors(colorIdList);
        List<String> labels = new ArrayList<>();
        labels.add("0");
        labels.add("1");

        notConnectedVehiclePie.setCenterText(String.valueOf(offlineCount));
        notConnectedVehiclePie.setCenterTextColor(getResources().getColor(R.color.dash_not_connected_bg));
        notConnectedVehiclePie.setHoleRadius(0);
        notConnectedVehiclePie.setHoleColor(getResources().getColor(android.R.color.transparent));
        ChartData<IPieDataSet> offlinePieData = new PieData(offlineDataSet);
        offlinePieData.setDrawValues(false);
        notConnectedVehiclePie.setDrawHoleEnabled(true);
        notConnectedVehiclePie.setHoleColor(getResources().getColor(android.R.color.white));
        notConnectedVehiclePie.setHoleRadius(80f);
        notConnectedVehiclePie.setTransparentCircleRadius(80f);
        notConnectedVehiclePie.getDescription().setEnabled(false);
        notConnectedVehiclePie.getLegend().setEnabled(false);
        notConnectedVehiclePie.setData(offlinePieData);
        notConnectedVehiclePie.setDrawSlicesUnderHole(false);
        notConnectedVehiclePie.setRotationEnabled(false);
        notConnectedVehiclePie.setHighlightPerTapEnabled(false);
        notConnectedVehiclePie.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture last) {

            }

            // Taps pass the state "4" to the map view, where the other rings pass a word. A zero
            // offline count shows the toast instead.
            @Override
            public void onChartSingleTapped(MotionEvent me) {
                if (listener != null) {
                    if (listener instanceof LandingActivity) {
                        if (offlineCount != 0) {
                            ((LandingActivity) listener).showMapViewWithState("4");
                        } else {
                            ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No Vehicle Found");
                        }
                    }
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

        notConnectedVehiclePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        notConnectedVehiclePie.invalidate();
    }

    /**
     * Draws the stopped count against the rest of the fleet, in the stop color, and opens the map
     * filtered to stopped vehicles on tap.
     */
    private void setupStopChart() {
        ArrayList<Integer> colorIdList = new ArrayList<>();

        colorIdList.add(getResources().getColor(R.color.stop_bg_clr));
        colorIdList.add(getResources().getColor(R.color.chart_round_color));

        // A full ring when every vehicle is stopped
        int remainingStop = totalVehicleCount - stopCount;

        // A partial stop count is drawn against the rest of the total, the same way as the other rings.
        if (totalVehicleCount == stopCount)
            remainingStop = 0;

        // A stop count of 2 out of 8 gives entries 2 and 6, so the stop slice fills a quarter of
        // the ring.
        PieEntry stopEntry = new PieEntry(Float.valueOf(stopCount));
        PieEntry remainingEntry = new PieEntry(Float.valueOf(remainingStop));

        List<PieEntry> entryList = new ArrayList<>();

        entryList.add(stopEntry);
        entryList.add(remainingEntry);

        PieDataSet stopDataSet = new PieDataSet(entryList, "");
        stopDataSet.setColors(colorIdList);
        List<String> labels = new ArrayList<>();
        labels.add("0");
        labels.add("1");

        stopVehiclePie.setCenterText(String.valueOf(stopCount));
        stopVehiclePie.setCenterTextColor(getResources().getColor(R.color.stop_bg_clr));
        stopVehiclePie.setHoleRadius(0);
        stopVehiclePie.setHoleColor(getResources().getColor(android.R.color.transparent));
        ChartData<IPieDataSet> stopPieData = new PieData(stopDataSet);
        stopPieData.setDrawValues(false);
        stopVehiclePie.setDrawHoleEnabled(true);
        stopVehiclePie.setHoleColor(getResources().getColor(android.R.color.white));
        stopVehiclePie.setHoleRadius(80f);
        stopVehiclePie.setTransparentCircleRadius(80f);
        stopVehiclePie.getDescription().setEnabled(false);
        stopVehiclePie.getLegend().setEnabled(false);
        stopVehiclePie.setData(stopPieData);
        stopVehiclePie.setDrawSlicesUnderHole(false);
        stopVehiclePie.setRotationEnabled(false);
        stopVehiclePie.setHighlightPerTapEnabled(false);
        stopVehiclePie.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture last) {

            }

            // Taps open the map with the "Stop" state only for a LandingActivity host and a
            // non-zero count; a zero count shows the toast.
            @Override
            public void onChartSingleTapped(MotionEvent me) {
                if (listener != null) {
                    if (listener instanceof LandingActivity) {
                        if (stopCount != 0) {
                            ((LandingActivity) listener).showMapViewWithState("Stop");
                        } else {
                            ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No Vehicle Found");
                        }
                    }
                }
            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }
        });

        stopVehiclePie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        stopVehiclePie.invalidate();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the dashboard menu through the activity's inflater rather than the one passed
        // in.
        MenuInflater searchMenu = getActivity().getMenuInflater();
        searchMenu.inflate(R.menu.dashboard_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem  = menu.findItem(R.id.action_search);
        MenuItem refreshItem = menu.findItem(R.id.action_refresh);

        // Search, refresh and all three period items are hidden and disabled, so only the filter
        // item shows; the period is chosen from the drawer spinner instead.
        searchItem.setVisible(false);
        searchItem.setEnabled(false);
        refreshItem.setVisible(false);
        refreshItem.setEnabled(false);

        sevenDaysItem = menu.findItem(R.id.seven_days);
        sevenDaysItem.setVisible(false);
        sevenDaysItem.setEnabled(false);

        thirtyDaysItem = menu.findItem(R.id.thirty_days);
        thirtyDaysItem.setVisible(false);
        thirtyDaysItem.setEnabled(false);
        oneDayItem = menu.findItem(R.id.one_days);
        oneDayItem.setVisible(false);
        oneDayItem.setEnabled(false);

        // The filter item is the visible way to open the period drawer; onOptionsItemSelected
        // toggles the drawer when it is tapped.
        filterItem = menu.findItem(R.id.dashboard_filter);
        filterItem.setVisible(true);
        filterItem.setEnabled(true);

        // Vector icons are used from Lollipop up and bitmap icons on older versions. The seven-day
        // icon is the selected one in both sets, whatever selectedPeriod currently holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sevenDaysItem.setIcon(R.drawable.svg_7_enable);
            oneDayItem.setIcon(R.drawable.svg_1_disable);
            thirtyDaysItem.setIcon(R.drawable.svg_30_disable);
        } else {
            sevenDaysItem.setIcon(R.mipmap.seven_selected);
            oneDayItem.setIcon(R.mipmap.one);
            thirtyDaysItem.setIcon(R.mipmap.thirty);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The filter item toggles the right drawer: it opens when closed and closes when open.
            case R.id.dashboard_filter: {
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
            }
            // Returning true marks the filter tap as handled, so it is not passed on; other items
            // go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Only the report header is handled, and only to close an open drawer. Other views
        // registered with this listener fall through the switch and do nothing.
        switch (v.getId()) {
            case R.id.report_header_layout:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                }
                break;
        }
    }

    @Override
    public void setErrorListener(ApiResponse errorListener) {

    }
}
