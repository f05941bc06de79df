/*
 * Shows a vehicle's recorded route on a Google Map for a chosen day or custom range, and a trip
 * summary on request. On creation the activity binds its views and builds a seven-day strip with
 * today last, then selects today, which sends route request 139. onResponse turns that reply into
 * route points. Unless a custom filter or feed interval is active, it keeps only moving points and
 * the edges of stop and idle stretches, then hands them to RouteMarkersTask, which draws numbered
 * pins and a line. A reply that arrives before the map is ready waits in routeBeforeMap until
 * onMapReady. The filter drawer's date and time pickers keep the range within set limits and pick
 * the feed intervals; submit reuses request 139, and the info button sends request 121 for the
 * summary dialog.
 */
package com.cylero.android.app.viewer.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;

import app.adapter.VehicleSpinnerAdapter;
import app.api.loader.PlaybackHistoryLoader;
import app.api.loader.VehicleHistoryLoader;
import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import app.model.RoutePoint;
import api.model.VehicleInfo;
import util.AppUtils;
import util.ToastUtils;
import c.h.a.AppReporter;

import com.cylero.android.app.viewer.views.RelativeLayoutRipple;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own listener for loader replies, clicks and both picker dialogs, so
 * onResponse, onClick, onDateSet and onTimeSet tell their sources apart by request id, view id or
 * the pickerTarget field.
 */
public class VehicleRouteHistory extends LandingActivity2 implements ApiResponseListener, View.OnClickListener,
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * End date of the filter as yyyy-MM-dd text; string comparisons with filterStartDate and
     * todayDate decide which time checks apply.
     */
    private String filterEndDate;
    private Context context;
    /**
     * Today's date as yyyy-MM-dd, assigned only in selectDay; onDateSet compares the start date
     * with it to choose the feed intervals.
     */
    private String todayDate;
    private LinearLayout daysLayout;
    /**
     * Start and end hour and minute from the time picker; these int fields are 0 until a pick or
     * reset, and most rejected start picks put the start pair back to 0.
     */
    private int startHour;
    private TextView headerDateText;
    private int startMinute;
    /**
     * endHour and endMinute become 23:59 when a whole past day ends the range and take the picked
     * values in onTimeSet; the start-time check skips its end comparison while endHour is 0.
     */
    private int endHour;
    /**
     * Copy that drawPlayback makes for PlaybackRouteTask to read on its worker thread.
     */
    ArrayList<org.json.JSONObject> playbackPoints;
    private int endMinute;
    /**
     * Fresh list made by drawRoute for each RouteMarkersTask, so clearing filteredRoutePoints on
     * the next reply does not change the list a running task reads.
     */
    ArrayList<RoutePoint> routePoints;
    private FirebaseAnalytics mFirebaseAnalytics;
    private VehicleInfo vehicle;
    private TextView startTimeText;
    private VehicleSpinnerAdapter densityAdapter;
    private TextView endTimeText;
    /**
     * Start date of the filter as a Calendar; onDateSet measures the picked end date's distance
     * from it to flag a long range.
     */
    Calendar selectedCalendar;
    private TextView distanceText;
    private TextView durationText;
    private TextView maxSpeedText;
    private TextView fuelText;
    private RelativeLayout descriptionLayout;
    private FloatingActionButton infoFab;
    private DrawerLayout drawerLayout;
    private RelativeLayout rightDrawer;
    private TextView startDateText;
    private TextView filterStartTimeText;
    private TextView filterEndDateText;
    private TextView filterEndTimeText;
    private ImageView cancelImage;
    private RelativeLayoutRipple submitLayout;
    private RelativeLayout dailyCalendarLayout;
    private RelativeLayout customRangeLayout;
    private TextView customRangeText;
    private ImageView closeImage;
    /**
     * Year, zero-based month and day that seed the date pickers; set from today, from the chosen
     * strip day, or from the last date picked.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    /**
     * showDatePicker reuses this calendar for the start date when counting the days between the
     * start and today.
     */
    private Calendar nowCalendar;
    private View reportFilterView;
    private RelativeLayout reportHeaderLayout;
    private MenuItem filterMenuItem;
    /**
     * Current range as "date time" strings; the info button sends them for the trip summary, and
     * the playback menu item passes them to PlayBackActivity.
     */
    private String rangeStart;
    private String rangeEnd;
    private ImageView mapSwitchImage;
    private Spinner densitySpinner;
    /**
     * The seven strip entries, oldest first; the close button reselects entry 6, which is today.
     */
    private ArrayList<HashMap<String, String>> dayList;
    private SimpleDateFormat dateFormat;
    /**
     * Calendar captured at the last reset; its hour and minute fill the end time whenever the
     * range ends today.
     */
    private Calendar todayCalendar;
    SupportMapFragment mapFragment;
    private Date currentDate;
    GoogleMap googleMap;
    private String filterStartDate;
    /**
     * Items parsed from a 126 reply; emptied at the start of each such reply.
     */
    ArrayList<org.json.JSONObject> playbackJsons = new ArrayList<>();
    /**
     * Shared by RouteMarkersTask and PlaybackRouteTask: each task empties these in onPreExecute,
     * fills them in doInBackground and reads them back on the main thread.
     */
    ArrayList<LatLng> polylinePoints = new ArrayList<>();
    ArrayList<MarkerOptions> markerOptions = new ArrayList<>();
    /**
     * Which field the open picker edits: START_DATE, END_DATE, START_TIME or END_TIME; onDateSet
     * and onTimeSet branch on it, and it is null until a picker opens.
     */
    private String pickerTarget = null;
    /**
     * Route points kept from the last route reply; emptied before each parse.
     */
    ArrayList<RoutePoint> filteredRoutePoints = new ArrayList<>();
    /**
     * Status of the open stop or idle stretch while a route reply is thinned; null when no stretch
     * is open.
     */
    private String lastGpsStatus = null;
    /**
     * A route reply that arrived before onMapReady set googleMap; onMapReady draws it.
     */
    private byte[] routeBeforeMap;
    /**
     * Set true by every accepted date or time pick. While true, the next route reply keeps every
     * point and submit swaps the day strip for the custom range header; a route reply and the
     * close button clear it.
     */
    private boolean filterChanged = false;
    /**
     * Labels behind the feed spinner; onItemSelected maps them back to feedTime, and onDateSet
     * rebuilds the list for the chosen range.
     */
    List<String> densityOptions = new ArrayList<>();
    /**
     * Feed interval in minutes as text, sent as the "type" argument with each route request.
     */
    private String feedTime = "10";
    /**
     * True once one of the three known labels is selected; like filterChanged it makes the route
     * parse keep every point.
     */
    public boolean feedEnabled = false;
    /**
     * True while a strip day other than today is selected; the end-date picker then opens on the
     * start date instead of today.
     */
    private boolean pastDaySelected = false;
    /**
     * Set when a picked range spans six days; the spinner then offers only the 60-minute feed.
     */
    private boolean multiDayRange = false;

    /**
     * Asks for the trip summary between startDate and endDate for the current vehicle.
     */
    private void loadTrackHistory(String startDate, String endDate) {
        try {
            // The 121 branch of onResponse or onError dismisses this dialog.
            showProgressDialog();
            Bundle args = new Bundle();
            args.putParcelable("vehicle_vo_obj", vehicle);
            args.putString("vehicle_history_state_date", startDate);
            args.putString("vehicle_history_end_date", endDate);
            // Request id 121 is answered in the 121 branch of onResponse, which builds the trip
            // summary dialog.
            if (LoaderManager.getInstance(this).getLoader(121) == null) {
                LoaderManager.getInstance(this).initLoader(121, args, new PlaybackHistoryLoader(this, this));
            } else {
                // initLoader on an id that already has a loader hands back that loader's earlier
                // result, so a restart is needed for the new dates to be fetched.
                LoaderManager.getInstance(this).restartLoader(121, args, new PlaybackHistoryLoader(this, this));
            }
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Fills the horizontal strip with one cell per entry, each a seventh of the screen wide, and
     * selects the last entry. It needs at least seven entries because it reads index 6; initMap
     * supplies exactly seven.
     */
    private void populateDayStrip(ArrayList<HashMap<String, String>> days) {
        try {
            dayList = days;
            // The integer division happens before the float conversion: a 1080-pixel-wide display
            // gives 154-pixel cells.
            float cellWidth = getWindowManager().getDefaultDisplay().getWidth() / 7;
            for (int dayCount = 0; dayCount < days.size(); dayCount++) {
                View cellView = getLayoutInflater()
                        .inflate(R.layout.adapter_list_item_days_vehicle_history, daysLayout, false);
                cellView.setLayoutParams(new LinearLayout.LayoutParams((int) cellWidth,
                        LinearLayout.LayoutParams.MATCH_PARENT, 1.0F));
                ((TextView) cellView.findViewById(R.id.day_tv_id))
                        .setText(days.get(dayCount).get("vehicle_history_day"));
                ((TextView) cellView.findViewById(R.id.date_tv_id))
                        .setText(days.get(dayCount).get("vehicle_history_date"));
                // The anonymous listener can only capture a final copy of the loop index.
                final int position = dayCount;
                cellView.findViewById(R.id.days_lyt_id).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View anotherView) {
                        selectDay(position, days.get(position));
                    }
                });
                daysLayout.addView(cellView);
            }
            // Entry 6 is today, since initMap lists days from six back down to zero, so the screen
            // opens on today's route.
            selectDay(6, days.get(6));
        } catch (Exception anException) {
            anException.printStackTrace();
        }
    }

    /**
     * Logs a select-content event naming this screen and marks it as the current screen in
     * Firebase Analytics; mFirebaseAnalytics must be set here before the spinner and filter
     * listeners log through it.
     */
    private void setupAnalytics() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "VEHICLE_TRACK_HISTORY");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "8");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        mFirebaseAnalytics.setCurrentScreen(this, "Vehicle Tracking Screen", "VehicleHistory");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Starts the AppReporter client with logging on and a start delay of 1000; onResume opens a
     * session on it.
     */
    private void initMonitoring() {
        AppReporter.init(this, "YOUR_APP_KEY");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    /**
     * Looks up the views, wires their listeners, fills the feed spinner and then calls
     * setupToolbar and initMap. setDefaultFilterDates must run before initMap, because initMap's
     * first selectDay reads todayCalendar and writes into the filter text views.
     */
    private void bindViews() {
        dailyCalendarLayout = (RelativeLayout) findViewById(R.id.daily_calendar_rel_id);
        customRangeLayout = (RelativeLayout) findViewById(R.id.custom_range_rel_lyt_id);
        customRangeText = (TextView) findViewById(R.id.custom_range_tv_id);
        closeImage = (ImageView) findViewById(R.id.close_img_view_id);
        submitLayout = (RelativeLayoutRipple) findViewById(R.id.filter_submit_layout);
        filterEndDateText = (TextView) findViewById(R.id.filter_end_date_tv_id);
        filterEndTimeText = (TextView) findViewById(R.id.filter_end_time_tv_id);
        filterStartTimeText = (TextView) findViewById(R.id.filter_start_time_tv_id);
        startDateText = (TextView) findViewById(R.id.filter_start_date_tv_id);
        densitySpinner = (Spinner) findViewById(R.id.selected_density);
        densityOptions.add("1 min");
        densityOptions.add("10 mins");
        densityOptions.add("60 mins");
        // The spinner starts with all three intervals; onDateSet replaces this adapter when the
        // range changes.
        densityAdapter = new VehicleSpinnerAdapter(context, densityOptions, 1);
        densitySpinner.setAdapter(densityAdapter);
        densitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String option = densityOptions.get(position);
                // Only the three known labels enable a feed; any other label sets feedTime back to
                // 10, disables the feed and skips the analytics event.
                if (option.equalsIgnoreCase("10 mins")) {
                    feedTime = "10";
                    feedEnabled = true;
                } else if (option.equalsIgnoreCase("1 min")) {
                    feedTime = "1";
                    feedEnabled = true;
                } else if (option.equalsIgnoreCase("60 mins")) {
                    feedTime = "60";
                    feedEnabled = true;
                } else {
                    feedTime = "10";
                    feedEnabled = false;
                    return;
                }
                Bundle bundle = new Bundle();
                bundle.putString("feed_time", feedTime);
                mFirebaseAnalytics.logEvent("vehicle_time_feed", bundle);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                feedTime = "10";
                feedEnabled = false;
            }
        });
        // Index 1 is "10 mins", matching the default feedTime of 10.
        densitySpinner.setSelection(1);
        setDefaultFilterDates();
        filterStartTimeText.setOnClickListener(this);
        startDateText.setOnClickListener(this);
        filterEndDateText.setOnClickListener(this);
        filterEndTimeText.setOnClickListener(this);
        submitLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        reportFilterView = findViewById(R.id.report_filter_layout);
        reportHeaderLayout = (RelativeLayout) reportFilterView.findViewById(R.id.report_header_layout);
        reportHeaderLayout.setOnClickListener(this);
        cancelImage = (ImageView) findViewById(R.id.cancel_img);
        cancelImage.setOnClickListener(this);
        rightDrawer = (RelativeLayout) findViewById(R.id.right_drawer);
        startTimeText = (TextView) findViewById(R.id.start_time_tv_id);
        endTimeText = (TextView) findViewById(R.id.end_time_tv_id);
        distanceText = (TextView) findViewById(R.id.distance_covered_tv_id);
        durationText = (TextView) findViewById(R.id.total_duration_tv_id);
        maxSpeedText = (TextView) findViewById(R.id.max_speed_tv_id);
        fuelText = (TextView) findViewById(R.id.fuel_util_tv_id);
        descriptionLayout = (RelativeLayout) findViewById(R.id.description_lyt_id);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_lyt_id);
        infoFab = (FloatingActionButton) findViewById(R.id.description_floating_btn);
        infoFab.setVisibility(View.VISIBLE);
        infoFab.setOnClickListener(this);
        daysLayout = (LinearLayout) findViewById(R.id.days_horizontal_layout_id);
        headerDateText = (TextView) findViewById(R.id.year_tv_id);
        mapSwitchImage = (ImageView) findViewById(R.id.map_view_switch);
        mapSwitchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (googleMap != null) {
                    // The map switches between the normal and the hybrid map. The icon shows the type
                    // that a tap switches to.
                    if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        mapSwitchImage.setImageDrawable(getResources().getDrawable(R.mipmap.map_normal));
                    } else {
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        mapSwitchImage.setImageDrawable(getResources().getDrawable(R.mipmap.satellite));
                    }
                }
            }
        });
        // The vehicle comes from the launching intent under "vehicle_vo_obj"; it titles the
        // toolbar and is passed to the summary loader and to PlayBackActivity.
        vehicle = getIntent().getExtras().getParcelable("vehicle_vo_obj");
        setupToolbar(vehicle.getName());
        // initMap must come last: it selects today, which reads the views bound above and sends
        // the first route request.
        initMap();
    }

    /**
     * Opens a date picker for START_DATE or END_DATE with bounds that keep the start within the
     * past two months and the end within six days of the start and not after today; any other
     * target opens nothing.
     */
    private void showDatePicker(String target) {
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            pickerTarget = target;
            (target.equals("START_DATE") ? startDateText.getText() : filterEndDateText.getText()).toString().split("-");
            DatePickerDialog dialog;
            if (pickerTarget.equals("START_DATE")) {
                // The start date may be any day from two months back up to today.
                dialog = new DatePickerDialog(this, this, selectedYear, selectedMonth, selectedDay);
                Calendar minDate = Calendar.getInstance();
                minDate.add(Calendar.MONTH, -2);
                dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                Calendar maxDate = Calendar.getInstance();
                dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
            } else {
                if (!pickerTarget.equals("END_DATE")) {
                    return;
                }
                // calendar now holds today at the current time of day.
                calendar.set(year, month, day);
                long todayMillis = calendar.getTimeInMillis();
                nowCalendar.set(selectedYear, selectedMonth, selectedDay);
                // Whole days from the start date to today, truncated: a start three days back
                // gives 3, so the picker below opens on the start day plus 3, which is today.
                int daysDiff = (int) ((todayMillis - nowCalendar.getTimeInMillis()) / 86400000L);
                if (daysDiff < 7) {
                    // With a past strip day chosen, the picker opens on the start date itself
                    // rather than on today.
                    if (pastDaySelected) {
                        dialog = new DatePickerDialog(this, this, selectedYear, selectedMonth, selectedDay);
                    } else {
                        dialog = new DatePickerDialog(this, this, selectedYear, selectedMonth, selectedDay + daysDiff);
                    }
                    // A start fewer than seven days back lets the end date run from the start date
                    // up to today.
                    Calendar minDate = Calendar.getInstance();
                    minDate.set(Calendar.YEAR, Integer.parseInt(startDateText.getText().toString().split("-")[0]));
                    minDate.set(Calendar.MONTH, Integer.parseInt(startDateText.getText().toString().split("-")[1]) - 1);
                    minDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDateText.getText().toString().split("-")[2]));
                    Calendar maxDate = Calendar.getInstance();
                    dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                } else {
                    // A start seven or more days back opens the picker six days after the start
                    // and caps the end there: a start on the 1st allows the 1st to the 7th.
                    dialog = new DatePickerDialog(this, this, selectedYear, selectedMonth, selectedDay + 6);
                    Calendar minDate = Calendar.getInstance();
                    minDate.set(Calendar.YEAR, Integer.parseInt(startDateText.getText().toString().split("-")[0]));
                    minDate.set(Calendar.MONTH, Integer.parseInt(startDateText.getText().toString().split("-")[1]) - 1);
                    minDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(startDateText.getText().toString().split("-")[2]));
                    Calendar maxDate = Calendar.getInstance();
                    maxDate.setTime(minDate.getTime());
                    maxDate.add(Calendar.DAY_OF_MONTH, 6);
                    dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
                    dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
                }
            }
            dialog.show();
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Opens a 24-hour time picker set to the current time; onTimeSet reads pickerTarget to know
     * whether the start or the end time was picked.
     */
    private void showTimePicker(String target) {
        pickerTarget = target;
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        new TimePickerDialog(this, this, hour, minute, true).show();
    }

    /**
     * Reseeds the picker fields with today and captures a fresh todayCalendar, whose hour and
     * minute callers then write as the end time.
     */
    private void resetToToday() {
        nowCalendar = Calendar.getInstance();
        int year = nowCalendar.get(Calendar.YEAR);
        int month = nowCalendar.get(Calendar.MONTH);
        selectedDay = nowCalendar.get(Calendar.DAY_OF_MONTH);
        int day = selectedDay;
        selectedMonth = month;
        selectedYear = year;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.DAY_OF_YEAR, year);
        todayCalendar.set(Calendar.MONTH, month);
        todayCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    /**
     * Highlights the chosen strip cell, points the range and the filter fields at that whole day,
     * and requests its route under id 139. position counts from the oldest cell, so position 6 is
     * today; the entry itself carries the days-ago value.
     */
    private void selectDay(int position, HashMap<String, String> day) {
        for (int dayCount = 0; dayCount < daysLayout.getChildCount(); dayCount++) {
            daysLayout.getChildAt(dayCount).findViewById(R.id.selected_tv_id)
                    .setBackgroundColor(getResources()
                    .getColor(dayCount == position ? R.color.colorAccent : android.R.color.white));
        }
        // daysAgo runs from 0 for today to 6 for the oldest cell and feeds each AppUtils date
        // helper.
        int daysAgo = Integer.parseInt(day.get("vehicle_history_day_difference"));
        headerDateText.setText(AppUtils.getMonthName(daysAgo) + " " + AppUtils.getYear(daysAgo));
        rangeStart = AppUtils.getStartDateTime(daysAgo);
        rangeEnd = AppUtils.getEndDateTime(daysAgo);
        Bundle bundle = new Bundle();
        bundle.putString("vehicle_history_state_date", AppUtils.getStartDateTime(daysAgo));
        bundle.putString("vehicle_history_end_date", AppUtils.getEndDateTime(daysAgo));
        // The request carries the vehicle's getImei value, the day's bounds and the feed interval
        // current at this moment.
        bundle.putString("vehicle_history_imei",
                String.valueOf(((VehicleInfo) getIntent().getExtras().getParcelable("vehicle_vo_obj")).getImei()));
        bundle.putString("type", feedTime);
        headerDateText.setText(AppUtils.getMonthName(daysAgo) + " " + AppUtils.getYear(daysAgo));
        // Only the text before the first space is kept and read as year-month-day; the month is
        // made zero-based for Calendar, so a month field of 03 gives index 2.
        String startDate = AppUtils.getStartDateTime(daysAgo).split(" ")[0];
        String today = AppUtils.getStartDateTime(0).split(" ")[0];
        String endDate = AppUtils.getEndDateTime(daysAgo).split(" ")[0];
        selectedDay = Integer.parseInt(startDate.split("-")[2]);
        selectedMonth = Integer.parseInt(startDate.split("-")[1]) - 1;
        selectedYear = Integer.parseInt(startDate.split("-")[0]);
        filterEndDateText.setText(endDate);
        startDateText.setText(startDate);
        filterStartDate = startDate;
        selectedCalendar = Calendar.getInstance();
        selectedCalendar.set(selectedYear, selectedMonth, selectedDay);
        filterEndDate = endDate;
        todayDate = today;
        // A past day ends at 23:59:59; today ends at the captured current time, written without
        // zero padding, such as 9:5:00.
        if (!endDate.equals(today)) {
            endHour = 23;
            endMinute = 59;
            filterEndTimeText.setText("23:59:59");
        } else {
            int hours = todayCalendar.getTime().getHours();
            int minutes = todayCalendar.getTime().getMinutes();
            filterEndTimeText.setText(hours + ":" + minutes + ":00");
        }
        // Without a network the no-internet dialog appears instead of the request; the highlight,
        // header and filter fields still show the chosen day.
        if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()) {
            loadVehicleHistory(bundle);
        } else {
            AppUtils.showNoInternetDialog(this);
        }
        // Position 6 is today; any other cell marks a past day for the end-date picker.
        if (position == 6) {
            pastDaySelected = false;
        } else {
            pastDaySelected = true;
        }
    }

    /**
     * Sets both filter dates to today, the start time to 00:00:00 and the end time to the current
     * time, and reseeds the picker fields with today.
     */
    public void setDefaultFilterDates() {
        nowCalendar = Calendar.getInstance();
        int year = nowCalendar.get(Calendar.YEAR);
        int month = nowCalendar.get(Calendar.MONTH);
        int day = nowCalendar.get(Calendar.DAY_OF_MONTH);
        selectedDay = day;
        selectedMonth = month;
        selectedYear = year;
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        todayCalendar = Calendar.getInstance();
        todayCalendar.set(Calendar.DAY_OF_YEAR, year);
        todayCalendar.set(Calendar.MONTH, month);
        todayCalendar.set(Calendar.DAY_OF_MONTH, day);
        currentDate = null;
        try {
            // The month and day go in unpadded here; parsing and then formatting the result pads
            // them to yyyy-MM-dd for the text fields.
            currentDate = dateFormat.parse(String.valueOf(year + "-" + (month + 1) + "-" + day));
            filterEndDateText.setText(dateFormat.format(currentDate));
            startDateText.setText(dateFormat.format(currentDate));
            filterStartTimeText.setText("00:00:00");
            int hours = todayCalendar.getTime().getHours();
            int minutes = todayCalendar.getTime().getMinutes();
            filterEndTimeText.setText(hours + ":" + minutes + ":00");
        } catch (ParseException anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Sends a route request built from bundle; the progress dialog stays up until the reply's
     * handling or onError dismisses it.
     */
    public void loadVehicleHistory(Bundle bundle) {
        showProgressDialog();
        // Request id 139 is not tested by name in onResponse, so its response lands in the
        // final route branch.
        if (LoaderManager.getInstance(this).getLoader(139) == null) {
            LoaderManager.getInstance(this).initLoader(139, bundle, new VehicleHistoryLoader(this, this));
        } else {
            // restartLoader makes the loader run again with this bundle; initLoader alone would
            // reuse the result of the earlier request.
            LoaderManager.getInstance(this).restartLoader(139, bundle, new VehicleHistoryLoader(this, this));
        }
    }

    /**
     * Dispatches loader replies by request id: 126 fills the summary fields and draws the playback
     * line, 121 opens the trip summary dialog, and any other id is parsed as a route. The route
     * path needs the map, so it parks the bytes while googleMap is still null.
     */
    @Override
    public void onResponse(int requestId, byte[] response) {
        if (requestId == 126) {
            dismissProgressDialog();
            // Old playback items are dropped so each reply draws only its own points.
            if (playbackJsons.size() > 0) {
                playbackJsons.clear();
            }
            try {
                org.json.JSONObject json = new org.json.JSONObject(new String(response));
                Log.e("responseJSONObject", ">>>>>>>>>>" + json);
                startTimeText.setText(json.getString("tripStartDate"));
                endTimeText.setText(json.getString("tripEndDate"));
                distanceText.setText(json.getString("distTraveled") + " kms");
                durationText.setText(json.getString("tripDuration"));
                maxSpeedText.setText(json.getString("maxSpeed") + " km/h");
                fuelText.setText(json.getString("fuelConsumption") + " L");
                // The points sit one level down: the first entry of the outer playBackList holds
                // an inner playBackList array. An item that fails to read is skipped and the rest
                // are still added.
                for (int index = 0; index < json.getJSONArray("playBackList").getJSONObject(0).getJSONArray("playBackList").length(); index++) {
                    try {
                        playbackJsons.add(json.getJSONArray("playBackList").getJSONObject(0).getJSONArray("playBackList").getJSONObject(index));
                    } catch (Exception anEx) {
                        anEx.printStackTrace();
                    }
                }
                // An empty list leaves the map as it is.
                if (playbackJsons.size() != 0) {
                    drawPlayback(playbackJsons);
                }
            } catch (Exception anEx) {
                anEx.printStackTrace();
            }
            return;
        }
        if (requestId == 121) {
            try {
                String body = new String(response);
                // Both tests require a non-empty body; an empty reply shows a toast instead of the
                // dialog.
                if (!body.equalsIgnoreCase("") && body.length() > 0) {
                    org.json.JSONObject json = new org.json.JSONObject(new String(response));
                    String tripStart = json.getString("tripStartDate");
                    String tripEnd = json.getString("tripEndDate");
                    String maxSpeed = json.getString("maxSpeed");
                    String fuelConsumption = json.getString("fuelConsumption");
                    String distance = json.getString("distTraveled");
                    String startLocation = json.getString("startLocation");
                    String endLocation = json.getString("endLocation");
                    String fuelEfficiency = json.getString("fuelEff");
                    // A fuel efficiency equal to the locale's infinity symbol, which is how an
                    // infinite double is formatted, is shown as 0.
                    String fuelEfficiencyText = fuelEfficiency
                            .equalsIgnoreCase(DecimalFormatSymbols.getInstance().getInfinity()) ? "0" : fuelEfficiency;
                    String duration = json.getString("tripDuration");
                    // Locations arrive as "latitude,longitude" text; index 0 is read as latitude
                    // and index 1 as longitude for the address lookups below.
                    String[] startLatLng = startLocation.split(",");
                    String[] endLatLng = endLocation.split(",");
                    final Dialog dialog = new Dialog(this);
                    View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.popup_track, null);
                    TextView startTimeView = (TextView) view.findViewById(R.id.start_time_tv_id);
                    TextView endTimeView = (TextView) view.findViewById(R.id.end_time_tv_id);
                    TextView distanceView = (TextView) view.findViewById(R.id.distance_covered_tv_id);
                    TextView durationView = (TextView) view.findViewById(R.id.total_duration_tv_id);
                    TextView maxSpeedView = (TextView) view.findViewById(R.id.max_speed_tv_id);
                    TextView fuelView = (TextView) view.findViewById(R.id.fuel_util_tv_id);
                    TextView avgFuelView = (TextView) view.findViewById(R.id.avg_fuel_util_tv_id);
                    TextView startLocationView = (TextView) view.findViewById(R.id.start_location);
                    TextView endLocationView = (TextView) view.findViewById(R.id.end_location);
                    ((ImageView) view.findViewById(R.id.close_dialog)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View closeView) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                    startTimeView.setText(tripStart);
                    endTimeView.setText(tripEnd);
                    maxSpeedView.setText(maxSpeed + " km/h");
                    fuelView.setText(fuelConsumption + " L");
                    avgFuelView.setText(fuelEfficiencyText + " km/L");
                    durationView.setText(duration);
                    distanceView.setText(distance + " km");
                    // Each address is looked up off the main thread and filled in when it arrives.
                    new AddressTask(Double.parseDouble(startLatLng[0]), Double.parseDouble(startLatLng[1])) {
                        @Override
                        protected void onPostExecute(String address) {
                            startLocationView.setText(address);
                        }
                    }.execute();
                    new AddressTask(Double.parseDouble(endLatLng[0]), Double.parseDouble(endLatLng[1])) {
                        @Override
                        protected void onPostExecute(String address) {
                            endLocationView.setText(address);
                        }
                    }.execute();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(view);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams attributes = window.getAttributes();
                    // The margins and the match-parent layout below make the dialog fill the
                    // window.
                    attributes.horizontalMargin = 10.0F;
                    attributes.verticalMargin = 10.0F;
                    window.setAttributes(attributes);
                    dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                            WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.show();
                } else {
                    ToastUtils.showToast(this, this, "No Trip Data available");
                }
            } catch (Exception anEx) {
                // Any failure, such as a missing key or an unparsable coordinate, is logged and no
                // dialog appears; the progress dialog is dismissed after the try in both cases.
                Log.e("VEHICLE ROUTE HISTORY", "CREATING INFO DIALOG " + anEx.toString());
            }
            dismissProgressDialog();
            return;
        }
        // Only the latest early reply is kept; a second one replaces the first.
        if (googleMap == null) {
            routeBeforeMap = response;
            return;
        }
        // Points from the previous reply are dropped before this parse.
        if (filteredRoutePoints.size() > 0) {
            filteredRoutePoints.clear();
        }
        String body = new String(response);
        Log.i("Map track history", "---->" + body);
        try {
            // The raw reply is saved under "history" before parsing, so it is stored even when
            // parsing fails.
            ManagerRegistry.getInstance().getPreferencesManager(this).putString("history", body);
            org.json.JSONObject json = new org.json.JSONObject(body);
            String message = json.getString("message");
            // Only the exact messages "Location Found" and "No Location Found" are acted on; any
            // other message does nothing.
            if (message.equals("Location Found")) {
                googleMap.getUiSettings().setAllGesturesEnabled(true);
                org.json.JSONArray markers = json.getJSONObject("markers").getJSONArray("marker");
                if (markers.length() > 0) {
                    int stopStarted = 0;
                    for (int index = 0; index < markers.length(); index++) {
                        org.json.JSONObject item = markers.getJSONObject(index);
                        RoutePoint point = new RoutePoint();
                        point.setIndex(String.valueOf(item.getInt("index")));
                        point.setGpsStatus(item.getString("gpsstatus"));
                        // Each marker's address field is "lat,lng|address|date time", split on the
                        // pipe; a field with fewer parts throws and ends the parse in the catch
                        // below.
                        String[] addressParts = item.getString("address").split("\\|");
                        String latLng = addressParts[0];
                        String address = addressParts[1];
                        String dateTime = addressParts[2];
                        point.setAddress(address);
                        String[] coordinates = latLng.split(",");
                        point.setLatitude(coordinates[0]);
                        point.setLongitude(coordinates[1]);
                        String[] dateTimeParts = dateTime.split(" ");
                        point.setDate(dateTimeParts[0]);
                        point.setTime(dateTimeParts[1]);
                        point.setAc(item.getString("ac"));
                        point.setIgnition(item.getString("ignition"));
                        // Without a custom filter or feed, keep moving points and the bounds of stop/idle stretches
                        if (!filterChanged && !feedEnabled) {
                            // Trace for Moving, Stop, Stop, Moving: the first Moving passes every
                            // test and is kept at the end; the first Stop opens a stretch and is
                            // kept; the second Stop matches the open status and is not last, so it
                            // is dropped; the last Moving differs, closes the stretch and is kept.
                            // Points 0, 1 and 3 remain.
                            if (stopStarted == 0 && (item.getString("gpsstatus").equalsIgnoreCase("Stop")
                                    || item.getString("gpsstatus").equalsIgnoreCase("Idle"))) {
                                filteredRoutePoints.add(point);
                                lastGpsStatus = item.getString("gpsstatus");
                                stopStarted = 1;
                                continue;
                            }
                            // A change of status closes an open stretch; the last point also
                            // closes it, but only when the reply has more than two markers.
                            if (lastGpsStatus != null && (!item.getString("gpsstatus").equalsIgnoreCase(lastGpsStatus)
                                    || markers.length() > 2 && index == markers.length() - 1)) {
                                lastGpsStatus = null;
                                filteredRoutePoints.add(point);
                                stopStarted = 0;
                                continue;
                            }
                            // A point not caught above is kept only if its status is moving,
                            // ignoring case.
                            if (!item.getString("gpsstatus").equalsIgnoreCase("moving")) {
                                continue;
                            }
                        }
                        filteredRoutePoints.add(point);
                    }
                    // The custom-filter flag lasts for one route reply.
                    filterChanged = false;
                    if (filteredRoutePoints.size() != 0) {
                        drawRoute(filteredRoutePoints);
                        return;
                    }
                }
                // Nothing to draw, so no RouteMarkersTask hides the progress dialog.
                dismissProgressDialog();
                return;
            }
            // With no location, the map is cleared and frozen on a fixed position at zoom 5, with
            // an invisible marker whose info window raises the offline toast.
            if (message.equals("No Location Found")) {
                if (googleMap != null) {
                    googleMap.clear();
                }
                googleMap.getUiSettings().setAllGesturesEnabled(false);
                googleMap.setOnMapClickListener(null);
                googleMap.setOnMapLongClickListener(null);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(Double.parseDouble("17.3700"), Double.parseDouble("78.4800")));
                Marker marker = googleMap.addMarker(options);
                marker.setAlpha(0.0F);
                marker.setInfoWindowAnchor(0.5F, 1.0F);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble("17.3700"),
                        Double.parseDouble("78.4800")), 5.0F));
                // getInfoContents runs when the info window is rendered, so showInfoWindow below
                // is what shows the toast; with both methods returning null the library falls back
                // to its default window.
                googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                    @Override
                    public View getInfoWindow(Marker marker) {
                        return null;
                    }

                    @Override
                    public View getInfoContents(Marker marker) {
                        Log.i("Vehicle is offline", "--->");
                        infoFab.setVisibility(View.VISIBLE);
                        ToastUtils.showToast(VehicleRouteHistory.this, VehicleRouteHistory.this,
                                getResources().getString(R.string.vehicle_is_offline));
                        return null;
                    }
                });
                marker.showInfoWindow();
                dismissProgressDialog();
            }
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Installs the toolbar titled with the vehicle name on API 21 and above; below that no toolbar
     * is set up.
     */
    public void setupToolbar(String title) {
        try {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion >= 21) {
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
                if (sdkVersion >= 24) {
                    toolbar.setTitleMargin(0, 0, 0, 0);
                }
                toolbar.setTitle(title);
                toolbar.setLogo(null);
                setSupportActionBar(toolbar);
                // The back arrow hides the info button and closes the activity.
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoFab.setVisibility(View.GONE);
                        finish();
                    }
                });
            }
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Copies the parsed playback items into playbackPoints and starts PlaybackRouteTask; an empty
     * list draws nothing.
     */
    public void drawPlayback(ArrayList<org.json.JSONObject> list) {
        if (list.size() != 0) {
            playbackPoints = new ArrayList<>();
            playbackPoints.addAll(list);
            new PlaybackRouteTask().execute();
        }
    }

    /**
     * Adds a map fragment, builds the seven-day strip and selects today, then asks for the map
     * asynchronously. The strip's first route request can be answered before onMapReady, which is
     * why onResponse may park the reply in routeBeforeMap.
     */
    public void initMap() {
        GoogleMapOptions options = new GoogleMapOptions();
        options.zOrderOnTop(true);
        mapFragment = SupportMapFragment.newInstance(options);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mapview, mapFragment);
        transaction.commit();
        ArrayList<HashMap<String, String>> days = new ArrayList<>();
        // Days run from six back down to zero, so the strip reads oldest to newest with today at
        // index 6.
        for (int daysAgo = 6; daysAgo >= 0; daysAgo--) {
            HashMap<String, String> day = new HashMap<>();
            day.put("vehicle_history_date", AppUtils.getDayOfMonth(daysAgo));
            day.put("vehicle_history_day", AppUtils.getDayName(daysAgo));
            day.put("vehicle_history_day_difference", String.valueOf(daysAgo));
            days.add(day);
        }
        populateDayStrip(days);
        if (mapFragment != null) {
            try {
                mapFragment.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap map) {
                        // The map is stored first so that the replayed reply below finds googleMap
                        // set.
                        googleMap = map;
                        map.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        // The map starts on a fixed default position with an untitled marker until
                        // a route is drawn.
                        LatLng defaultLocation = new LatLng(20.5937, 78.9629);
                        MarkerOptions markerOption = new MarkerOptions();
                        markerOption.position(defaultLocation);
                        markerOption.title("");
                        googleMap.addMarker(markerOption);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(defaultLocation));
                        mapSwitchImage.setVisibility(View.VISIBLE);
                        // setMapStyle returns false when the style JSON cannot be parsed; the map
                        // then keeps its default look.
                        if (!googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style))) {
                            Log.e("MapsActivityRaw", "Style parsing failed.");
                        }
                        // A route reply that arrived before the map is replayed once under id 139;
                        // the field is cleared first so it cannot be drawn twice.
                        if (routeBeforeMap != null) {
                            byte[] route = routeBeforeMap;
                            routeBeforeMap = null;
                            onResponse(139, route);
                        }
                    }
                });
            } catch (Exception anEx) {
                anEx.printStackTrace();
            }
        }
    }

    /**
     * Shows a dialog with one route marker's details, read from the "~"-separated title that
     * RouteMarkersTask writes: index 1 date, 2 time, 3 status, 4 ignition and 5 AC. The address is
     * looked up again from the marker position.
     */
    public void showMarkerDetails(Marker marker) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.history_map_window, null);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView addressText = (TextView) view.findViewById(R.id.Address);
        TextView statusText = (TextView) view.findViewById(R.id.vehiclestatus);
        TextView dateText = (TextView) view.findViewById(R.id.vehicledate);
        TextView timeText = (TextView) view.findViewById(R.id.vehicletime);
        ((TextView) view.findViewById(R.id.trackroute)).setVisibility(View.GONE);
        TextView acLabel = (TextView) view.findViewById(R.id.Actext);
        TextView acStatusText = (TextView) view.findViewById(R.id.acstatus);
        TextView ignitionLabel = (TextView) view.findViewById(R.id.ignitiontext);
        TextView ignitionStatusText = (TextView) view.findViewById(R.id.ignitionstatus);
        ImageView closeView = (ImageView) view.findViewById(R.id.closeimage);
        View trackRouteView = view.findViewById(R.id.trackrouteview);
        LinearLayout lastConnectedLayout = (LinearLayout) view.findViewById(R.id.lastconnectedlayout);
        trackRouteView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        lastConnectedLayout.setVisibility(View.GONE);
        // A title with fewer than six fields throws when the fields below are read.
        String[] details = marker.getTitle().split("~");
        try {
            // The address is filled in when the lookup, off the main thread, returns.
            new MarkerAddressTask(marker.getPosition().latitude, marker.getPosition().longitude) {
                @Override
                protected void onPostExecute(String address) {
                    // An empty lookup result shows "Address Not Found".
                    if (address.length() != 0) {
                        addressText.setText(address);
                    } else {
                        addressText.setText("Address Not Found");
                    }
                }
            }.execute();
        } catch (Exception anEx) {
            // This catch only covers creating and starting the task, not the lookup itself.
            addressText.setText("Address Not Found");
        }
        dateText.setText(details[1]);
        timeText.setText(details[2]);
        statusText.setText(details[3]);
        ignitionStatusText.setText(details[4]);
        acStatusText.setText(details[5]);
        int statusColor;
        // Status colour: Moving green, Stop red, Idle blue, Ready to move yellow, and grey for
        // anything else, matched case-sensitively.
        if (details[3].equals("Moving")) {
            statusColor = R.color.green;
        } else if (details[3].equals("Stop")) {
            statusColor = R.color.red;
        } else if (details[3].equals("Idle")) {
            statusColor = R.color.blue;
        } else if (details[3].equals("Ready to move")) {
            statusColor = R.color.yellow;
        } else {
            statusColor = R.color.grey;
        }
        statusText.setTextColor(getResources().getColor(statusColor));
        // Taps outside do not close the dialog; the close icon does.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Nothing is done with the error result reported through this callback.
     */
    @Override
    public void setErrorListener(ApiResponse result) {}

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Handles every click this activity registered for itself: drawer close, custom range close,
     * info button, the four filter fields and submit.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_img:
            case R.id.report_header_layout:
                drawerLayout.closeDrawer(rightDrawer);
                return;
            // Closing the custom range returns to the day strip and reselects today.
            case R.id.close_img_view_id:
                customRangeLayout.setVisibility(View.GONE);
                dailyCalendarLayout.setVisibility(View.VISIBLE);
                infoFab.setVisibility(View.VISIBLE);
                infoFab.setVisibility(View.VISIBLE);
                // selectDay runs before setDefaultFilterDates, which then rewrites the date
                // fields, sets the start time back to 00:00:00 and refreshes the end time with a
                // newly captured current time.
                selectDay(6, dayList.get(6));
                setDefaultFilterDates();
                filterChanged = false;
                return;
            // The info button requests the trip summary for the current range.
            case R.id.description_floating_btn: {
                descriptionLayout.getVisibility();
                infoFab.setImageResource(R.drawable.info);
                String startDate = rangeStart;
                String endDate = rangeEnd;
                Calendar endCalendar = Calendar.getInstance();
                Calendar nowCal = Calendar.getInstance();
                Date now = new Date(System.currentTimeMillis());
                nowCal.setTime(now);
                // rangeEnd must parse as yyyy-MM-dd HH:mm:ss; a parse failure is logged and the
                // range is sent unchanged.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    endCalendar.setTime(format.parse(endDate));
                    // A range ending today ends at the current time
                    if (nowCal.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH)) {
                        rangeEnd = format.format(now);
                        endDate = format.format(now);
                    }
                } catch (Exception anEx) {
                    Log.e("Vehicle Route History", anEx.toString());
                }
                loadTrackHistory(startDate, endDate);
                return;
            }
            case R.id.filter_end_date_tv_id:
                showDatePicker("END_DATE");
                return;
            case R.id.filter_end_time_tv_id:
                showTimePicker("END_TIME");
                return;
            case R.id.filter_start_date_tv_id:
                showDatePicker("START_DATE");
                return;
            case R.id.filter_start_time_tv_id:
                showTimePicker("START_TIME");
                return;
            // Submit sends the drawer's date and time fields as "date time" pairs, together with
            // the current feed interval, as a new route request.
            case R.id.filter_submit_layout: {
                customRangeText.setText(startDateText.getText().toString() + " " + filterStartTimeText.getText().toString()
                        + " - " + filterEndDateText.getText().toString() + " " + filterEndTimeText.getText().toString());
                infoFab.setVisibility(View.VISIBLE);
                drawerLayout.closeDrawer(rightDrawer);
                // rangeStart and rangeEnd change even without a network, so the summary and
                // playback then use the submitted range.
                rangeStart = startDateText.getText().toString() + " " + filterStartTimeText.getText().toString();
                rangeEnd = filterEndDateText.getText().toString() + " " + filterEndTimeText.getText().toString();
                Bundle bundle = new Bundle();
                bundle.putString("vehicle_history_state_date",
                        startDateText.getText().toString() + " " + filterStartTimeText.getText().toString());
                bundle.putString("vehicle_history_end_date",
                        filterEndDateText.getText().toString() + " " + filterEndTimeText.getText().toString());
                bundle.putString("vehicle_history_imei",
                        String.valueOf(((VehicleInfo) getIntent().getExtras().getParcelable("vehicle_vo_obj")).getImei()));
                bundle.putString("type", feedTime);
                infoFab.setVisibility(View.VISIBLE);
                // filterChanged only decides whether the strip gives way to the custom range
                // header; the request is sent either way.
                if (AppUtils.isNetworkConnected(context)) {
                    if (filterChanged) {
                        dailyCalendarLayout.setVisibility(View.GONE);
                        customRangeLayout.setVisibility(View.VISIBLE);
                    }
                    loadVehicleHistory(bundle);
                    return;
                }
                AppUtils.showNoInternetDialog(this);
                return;
            }
            default:
                return;
        }
    }

    /**
     * context is assigned before bindViews because the spinner adapter and the map style loader
     * read it; analytics are set up before bindViews so the spinner and filter listeners can log.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_history);
        context = this;
        Volley.newRequestQueue(this);
        initMonitoring();
        setupAnalytics();
        bindViews();
    }

    /**
     * Inflates the playback and filter menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vehicle_history, menu);
        return true;
    }

    /**
     * Stores the picked date and marks the filter as changed. Then, by pickerTarget, it adjusts
     * the other end of the range and the times, and it rebuilds the feed spinner's options for the
     * new range.
     */
    @Override
    public void onDateSet(DatePicker picker, int year, int month, int dayOfMonth) {
        try {
            selectedDay = dayOfMonth;
            selectedMonth = month;
            selectedYear = year;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar now = Calendar.getInstance();
            Calendar pickedCalendar = Calendar.getInstance();
            pickedCalendar.set(year, month, dayOfMonth);
            Calendar pickedEndCalendar = Calendar.getInstance();
            pickedEndCalendar.set(year, month, dayOfMonth);
            filterChanged = true;
            pastDaySelected = false;
            // The unpadded text is parsed back so that formatting pads it to yyyy-MM-dd.
            Date date = format.parse(String.valueOf(year + "-" + (month + 1) + "-" + dayOfMonth));
            if (pickerTarget.equals("START_DATE")) {
                selectedCalendar = Calendar.getInstance();
                selectedCalendar.set(year, month, dayOfMonth);
                filterStartDate = String.valueOf(format.format(date));
                startDateText.setText(String.valueOf(format.format(date)));
                // Walk forward to today, at most six days
                int daysBetween = 0;
                // pickedCalendar carries the current time of day, so a date three days back steps
                // three times and stops on today; a date ten days back stops after six steps, four
                // days ago, and flags a multi-day range.
                while (pickedCalendar.getTime().before(now.getTime())) {
                    pickedCalendar.add(Calendar.DAY_OF_MONTH, 1);
                    daysBetween++;
                    Log.e("daysBetween", "daysBetween>>>>>>>>>>>" + pickedCalendar.getTime());
                    if (daysBetween == 6) {
                        multiDayRange = true;
                        break;
                    }
                    multiDayRange = false;
                }
                if (daysBetween == 0) {
                    multiDayRange = false;
                }
                // When the walk reached today's day of the month, the end date is today and the
                // end time is the current time.
                if (Calendar.getInstance().getTime().getDate() == pickedCalendar.getTime().getDate()) {
                    resetToToday();
                    int hours = todayCalendar.getTime().getHours();
                    int minutes = todayCalendar.getTime().getMinutes();
                    filterEndDateText.setText(String.valueOf(format.format(pickedCalendar.getTime())));
                    filterEndTimeText.setText(hours + ":" + minutes + ":00");
                }
                // The end date becomes the day the walk stopped on: today for a short range, start
                // plus six for a long one.
                filterEndDate = String.valueOf(format.format(pickedCalendar.getTime()));
                // For a one-day range, an end time not after the start time sets the start back to
                // midnight and the end to the current time.
                if (filterEndDate.equals(filterStartDate)) {
                    int endH = endHour;
                    int startH = startHour;
                    if (endH < startH) {
                        startHour = 0;
                        startMinute = 0;
                        filterStartTimeText.setText("0:0:00");
                        resetToToday();
                        int hours = todayCalendar.getTime().getHours();
                        int minutes = todayCalendar.getTime().getMinutes();
                        filterEndTimeText.setText(hours + ":" + minutes + ":00");
                    } else if (endH == startH) {
                        int endM = endMinute;
                        int startM = startMinute;
                        if (endM < startM || endM == startM) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            resetToToday();
                            int hours = todayCalendar.getTime().getHours();
                            int minutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(hours + ":" + minutes + ":00");
                        }
                    }
                }
            } else {
                filterEndDate = String.valueOf(format.format(date));
                if (selectedCalendar != null) {
                    // Days from the start to the picked end, truncated; six or more, such as the
                    // 1st to the 7th, flag a multi-day range.
                    if ((int) ((pickedEndCalendar.getTimeInMillis() - selectedCalendar.getTimeInMillis()) / 8.64E07F) > 5) {
                        multiDayRange = true;
                    } else {
                        multiDayRange = false;
                    }
                }
                filterEndDateText.setText(String.valueOf(format.format(date)));
                // When the end equals the start, an end hour before the start hour, or the same
                // hour, sets the start back to midnight and rewrites the end time in the branches
                // below.
                if (filterEndDate.equals(filterStartDate)) {
                    resetToToday();
                    int endH = endHour;
                    int startH = startHour;
                    if (endH < startH) {
                        startHour = 0;
                        startMinute = 0;
                        filterStartTimeText.setText("0:0:00");
                        if (filterStartDate.equals(currentDate) && filterEndDate.equals(currentDate)) {
                            resetToToday();
                            int hours = todayCalendar.getTime().getHours();
                            int minutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(hours + ":" + minutes + ":00");
                        } else {
                            endHour = 23;
                            endMinute = 59;
                            filterEndTimeText.setText("23:59:59");
                        }
                    } else if (endH == startH) {
                        int startM = startMinute;
                        int endM = endMinute;
                        if (endM < startM || endM == startM || startM < startM + 10) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            if (filterStartDate.equals(currentDate) && filterEndDate.equals(currentDate)) {
                                resetToToday();
                                int hours = todayCalendar.getTime().getHours();
                                int minutes = todayCalendar.getTime().getMinutes();
                                filterEndTimeText.setText(hours + ":" + minutes + ":00");
                            } else {
                                endHour = 23;
                                endMinute = 59;
                                filterEndTimeText.setText("23:59:59");
                            }
                        }
                    }
                } else if (Calendar.getInstance().getTime().getDate() == pickedCalendar.getTime().getDate()) {
                    // A different end day that falls on today's day of the month ends at the
                    // current time.
                    resetToToday();
                    int hours = todayCalendar.getTime().getHours();
                    int minutes = todayCalendar.getTime().getMinutes();
                    filterEndTimeText.setText(hours + ":" + minutes + ":00");
                }
            }
            // Longer ranges only offer coarser feed intervals
            if (multiDayRange) {
                // For a multi-day range the end field shows pickedCalendar's date: start plus six
                // after a start pick, or the picked end after an end pick.
                filterEndDateText.setText(String.valueOf(format.format(pickedCalendar.getTime())));
                feedTime = "60";
                densityOptions.clear();
            } else if (!filterStartDate.equals(todayDate)) {
                // Options by range: a multi-day range offers only 60 mins; a single past day
                // offers 1, 10 and 60; a past start with a later end under six days offers 10 and
                // 60; a range starting today offers all three. feedTime follows as 60, 1, 10 or 1.
                feedTime = "10";
                densityOptions.clear();
                if (filterStartDate.equals(filterEndDate)) {
                    feedTime = "1";
                    densityOptions.add("1 min");
                }
                densityOptions.add("10 mins");
            } else {
                feedTime = "1";
                densityOptions.clear();
                densityOptions.add("1 min");
                densityOptions.add("10 mins");
            }
            densityOptions.add("60 mins");
            // A new adapter is set so the spinner shows the rebuilt list.
            densityAdapter = new VehicleSpinnerAdapter(context, densityOptions, 1);
            densitySpinner.setAdapter(densityAdapter);
        } catch (ParseException anEx) {
            anEx.printStackTrace();
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * The playback item opens PlayBackActivity with the vehicle and the current range; the filter
     * item toggles the right drawer and logs an event only when opening it; other items go to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.playback_id) {
            startActivity(new Intent(this, PlayBackActivity.class).putExtra("vehicle_vo_obj", vehicle)
                    .putExtra("vehicle_history_state_date", rangeStart).putExtra("vehicle_history_end_date", rangeEnd));
            return true;
        }
        if (item.getItemId() != R.id.filter_id) {
            return super.onOptionsItemSelected(item);
        }
        Log.i("filter", "---->");
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT);
        } else {
            drawerLayout.openDrawer(Gravity.RIGHT);
            Bundle bundle = new Bundle();
            bundle.putString("filter_view", "clicked");
            mFirebaseAnalytics.logEvent("vehicle_history_filter", bundle);
        }
        return true;
    }

    /**
     * The filter item is made visible and enabled with its icon each time the menu is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        filterMenuItem = menu.findItem(R.id.filter_id);
        filterMenuItem.setVisible(true);
        filterMenuItem.setEnabled(true);
        filterMenuItem.setIcon(R.drawable.ic_filter_black);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Each resume opens an AppReporter session on the client set up in initMonitoring.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AppReporter.startSession(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Checks the picked time against the other end of the range and the current time. A rejection
     * shows "Time range is invalid" and returns before the field is written, often setting the
     * start back to midnight. An accepted pick marks the filter changed and is written unpadded,
     * such as 9:5:00.
     */
    @Override
    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
        try {
            if (pickerTarget.equals("START_TIME")) {
                // The pick is stored before the checks, so they compare it, and most rejections
                // then overwrite it with 0.
                startHour = hourOfDay;
                startMinute = minute;
                Date now = Calendar.getInstance().getTime();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
                // A start on today must not be later than now.
                if (filterStartDate.equals(today)) {
                    int hours = Calendar.getInstance().getTime().getHours();
                    int minutes = Calendar.getInstance().getTime().getMinutes();
                    if (hourOfDay > hours) {
                        startHour = 0;
                        startMinute = 0;
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        return;
                    }
                    if (hourOfDay == hours) {
                        if (minute > minutes) {
                            startHour = 0;
                            startMinute = 0;
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                        // Within the current hour the start must be at least ten minutes before
                        // now: at 14:25, 14:10 passes and 14:20 fails because 20 exceeds 15; at
                        // 14:08 every minute of the hour fails.
                        if (minutes <= 10) {
                            filterStartTimeText.setText("0:0:00");
                            startHour = 0;
                            startMinute = 0;
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                        if (minute > minutes - 10) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                    } else {
                        int endH = endHour;
                        if (endH > 0 && startHour > endH) {
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                    }
                } else if (filterStartDate.equals(filterEndDate)) {
                    // On a single day that is not today, the start hour may not exceed the end
                    // hour.
                    int startH = startHour;
                    int endH = endHour;
                    if (startH > endH) {
                        startHour = 0;
                        startMinute = 0;
                        filterStartTimeText.setText("0:0:00");
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        return;
                    }
                    if (endH == startH) {
                        int startM = startMinute;
                        int minimumEnd = startM + 10;
                        // In the same hour the start minute must be below the end minute.
                        if (startM >= endMinute) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                        if (startM > minimumEnd) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                    }
                }
            } else {
                // The end pick is also stored before its checks.
                endHour = hourOfDay;
                endMinute = minute;
                Date now = Calendar.getInstance().getTime();
                String today = new SimpleDateFormat("yyyy-MM-dd").format(now);
                // On one day the end must be at least ten minutes after the start: with a 9:30
                // start, 9:35 is rejected and 9:40 accepted; an earlier hour is rejected and the
                // start is left as it is.
                if (filterEndDate.equals(filterStartDate)) {
                    int startH = startHour;
                    if (hourOfDay < startH) {
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        return;
                    }
                    if (hourOfDay == startH) {
                        int startM = startMinute;
                        if (minute < startM) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            resetToToday();
                            int hours = todayCalendar.getTime().getHours();
                            int minutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(hours + ":" + minutes + ":00");
                            return;
                        }
                        if (minute < startM + 10) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            resetToToday();
                            int hours = todayCalendar.getTime().getHours();
                            int minutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(hours + ":" + minutes + ":00");
                            return;
                        }
                    }
                } else if (filterEndDate.equals(today)) {
                    // An end on today, with a different start day, may not be later than now.
                    int hours = Calendar.getInstance().getTime().getHours();
                    int minutes = Calendar.getInstance().getTime().getMinutes();
                    if (hourOfDay > hours) {
                        startHour = 0;
                        startMinute = 0;
                        filterStartTimeText.setText("0:0:00");
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        resetToToday();
                        int todayHours = todayCalendar.getTime().getHours();
                        int todayMinutes = todayCalendar.getTime().getMinutes();
                        filterEndTimeText.setText(todayHours + ":" + todayMinutes + ":00");
                        return;
                    }
                    if (hourOfDay == hours) {
                        if (minute > minutes) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            resetToToday();
                            int todayHours = todayCalendar.getTime().getHours();
                            int todayMinutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(todayHours + ":" + todayMinutes + ":00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                        if (minute < startMinute + 10) {
                            startHour = 0;
                            startMinute = 0;
                            filterStartTimeText.setText("0:0:00");
                            resetToToday();
                            int todayHours = todayCalendar.getTime().getHours();
                            int todayMinutes = todayCalendar.getTime().getMinutes();
                            filterEndTimeText.setText(todayHours + ":" + todayMinutes + ":00");
                            ToastUtils.showToast(this, this, "Time range is invalid");
                            return;
                        }
                    }
                }
            }
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);
            // Reaching here means the pick passed every check above.
            filterChanged = true;
            if (pickerTarget.equals("START_TIME")) {
                filterStartTimeText.setText(hourOfDay + ":" + minute + ":00");
            } else {
                resetToToday();
                int hours = todayCalendar.getTime().getHours();
                int minutes = todayCalendar.getTime().getMinutes();
                // For a range that is only today, an end later than now is replaced by the current
                // time with a toast.
                if (filterEndDate.equals(filterStartDate) && filterEndDate.equals(todayDate)) {
                    if (hourOfDay > hours) {
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        filterEndTimeText.setText(hours + ":" + minutes + ":00");
                        return;
                    }
                    if (hourOfDay == hours && minute > minutes) {
                        ToastUtils.showToast(this, this, "Time range is invalid");
                        filterEndTimeText.setText(hours + ":" + minutes + ":00");
                        return;
                    }
                    filterEndTimeText.setText(hourOfDay + ":" + minute + ":00");
                } else {
                    filterEndTimeText.setText(hourOfDay + ":" + minute + ":00");
                }
            }
        } catch (Exception anEx) {
            anEx.printStackTrace();
        }
    }

    /**
     * Copies the kept points into routePoints and starts RouteMarkersTask, or shows "No Route
     * found" for an empty list.
     */
    public void drawRoute(ArrayList<RoutePoint> list) {
        if (list.size() != 0) {
            routePoints = new ArrayList<>();
            routePoints.addAll(list);
            new RouteMarkersTask().execute();
        } else {
            ToastUtils.showToast(this, this, "No Route found");
        }
    }

    /**
     * Failures of ids 126, 139 and 121 dismiss the progress dialog and show a toast; other ids are
     * ignored.
     */
    @Override
    public void onError(int requestId, String message) {
        if (requestId == 126 || requestId == 139 || requestId == 121) {
            dismissProgressDialog();
            ToastUtils.showToast(this, this, "No Data Found,Please try again later!");
            if (customRangeLayout.getVisibility() == View.GONE) {
                customRangeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Installs an info window adapter whose two methods return null, so the library draws its
     * default window; the playback drawing uses it for its last pin.
     */
    public void resetInfoWindowAdapter() {
        if (googleMap != null) {
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    return null;
                }
            });
        }
    }

    /**
     * Wires the route markers: a tap shows the marker's info window, a tap on the window opens
     * showMarkerDetails, and the window body shows the address for the marker position.
     */
    public void setupMarkerListeners() {
        if (googleMap != null) {
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    marker.showInfoWindow();
                    // Returning false lets the map also run its default tap behaviour.
                    return false;
                }
            });
            googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    showMarkerDetails(marker);
                }
            });
            googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(Marker marker) {
                    return null;
                }

                @Override
                @SuppressLint("InflateParams")
                public View getInfoContents(Marker marker) {
                    View view = LayoutInflater.from(context).inflate(R.layout.info_address_layout, null);
                    // The info view is 400 pixels wide.
                    view.setLayoutParams(new LinearLayout.LayoutParams(400, LinearLayout.LayoutParams.WRAP_CONTENT));
                    TextView addressText = (TextView) view.findViewById(R.id.address_text);
                    try {
                        String address = new AddressTask(marker.getPosition().latitude, marker.getPosition().longitude)
                                .execute().get();
                        if (address.length() != 0) {
                            addressText.setText(address);
                        } else {
                            addressText.setText("Address Not Found");
                        }
                    } catch (Exception anEx) {
                        addressText.setText("Address Not Found");
                    }
                    return view;
                }
            });
        }
    }

    /**
     * Draws the route points as numbered pins and a line. onPreExecute clears the map and the
     * shared lists, doInBackground builds marker options off the main thread, and onPostExecute
     * adds the pins, fits the camera, dismisses the progress dialog and schedules the line.
     */
    public class RouteMarkersTask extends AsyncTask<Void, Void, String> {
        public RouteMarkersTask() {
            new ArrayList<>();
        }

        @Override
        protected String doInBackground(Void... params) {
            // routePoints is read here on the worker thread; drawRoute gives each task its own
            // copy.
            for (int index = 0; index < routePoints.size(); index++) {
                polylinePoints.add(new LatLng(Double.parseDouble(routePoints.get(index).getLatitude()),
                        Double.parseDouble(routePoints.get(index).getLongitude())));
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(Double.parseDouble(routePoints.get(index).getLatitude()),
                        Double.parseDouble(routePoints.get(index).getLongitude())));
                // The title packs six "~"-separated fields, address, date, time, status, ignition
                // and AC, that onPostExecute and showMarkerDetails split apart again.
                options.title(routePoints.get(index).getAddress() + "~" + routePoints.get(index).getDate() + "~"
                        + routePoints.get(index).getTime() + "~" + routePoints.get(index).getGpsStatus() + "~"
                        + routePoints.get(index).getIgnition() + "~" + routePoints.get(index).getAc());
                // The snippet holds the point's position in the list.
                options.snippet(String.valueOf(index));
                markerOptions.add(options);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            for (int index = 0; index < markerOptions.size(); index++) {
                // Field 3 of the title is the GPS status, matched case-sensitively to choose the
                // pin colour.
                String status = markerOptions.get(index).getTitle().split("~")[3];
                Bitmap bitmap = null;
                if (status.equals("Moving")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loligreen);
                } else if (status.equals("Idle")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loliblue);
                } else if (status.equals("Stop")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lolired);
                } else if (status.equals("Ready to move")) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lolliyellow);
                }
                // Any other status gets the Stop pin.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lolired);
                }
                // decodeResource returns an immutable bitmap and a Canvas needs a mutable one to
                // draw on, hence the copy.
                Bitmap markerBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                Paint letterPaint = new Paint();
                letterPaint.setTextSize(25.0F);
                // -1 is opaque white as an ARGB int, so the pin text is white.
                letterPaint.setColor(-1);
                letterPaint.setTypeface(Typeface.create("fonts/NotoSans-Regular.ttf", Typeface.BOLD));
                letterPaint.setTextAlign(Paint.Align.CENTER);
                Paint numberPaint = new Paint();
                numberPaint.setTextSize(20.0F);
                numberPaint.setColor(-1);
                numberPaint.setTypeface(Typeface.create("fonts/NotoSans-Regular.ttf", Typeface.BOLD));
                numberPaint.setTextAlign(Paint.Align.CENTER);
                int centerX = markerBitmap.getWidth() / 2;
                int centerY = markerBitmap.getHeight() / 2;
                Canvas canvas = new Canvas(markerBitmap);
                // "F" marks the first point, "L" the last, others show their number
                if (index < 10) {
                    if (index == 0) {
                        canvas.drawText("F", centerX, centerY, letterPaint);
                    } else if (index != markerOptions.size() - 1) {
                        canvas.drawText(String.valueOf(index + 1), centerX, centerY, numberPaint);
                    } else {
                        canvas.drawText("L", centerX, centerY, letterPaint);
                    }
                } else if (index != markerOptions.size() - 1) {
                    canvas.drawText(String.valueOf(index + 1), centerX, centerY, numberPaint);
                } else {
                    canvas.drawText("L", centerX, centerY, letterPaint);
                }
                // The last pin sets up the listeners, animates the camera to a point 90 / 2^zoom
                // degrees north of itself, about 0.088 at zoom 10, and opens its info window.
                if (index == markerOptions.size() - 1) {
                    setupMarkerListeners();
                    int zoom = (int) googleMap.getCameraPosition().zoom;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(markerOptions.get(index)
                            .getPosition().latitude + 90.0 / Math.pow(2.0, zoom),
                            markerOptions.get(index).getPosition().longitude), zoom);
                    googleMap.animateCamera(update);
                    MarkerOptions options = markerOptions.get(index);
                    options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                    options.anchor(0.5F, 1.0F);
                    googleMap.addMarker(options).showInfoWindow();
                } else {
                    MarkerOptions options = markerOptions.get(index);
                    options.icon(BitmapDescriptorFactory.fromBitmap(markerBitmap));
                    options.anchor(0.5F, 1.0F);
                    googleMap.addMarker(options);
                }
            }
            // The builder needs at least one point, and drawRoute only starts this task for a
            // non-empty list. Several markers are fitted with 50 pixels of padding; a single one
            // is centred at zoom 15.
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (MarkerOptions options : markerOptions) {
                boundsBuilder.include(options.getPosition());
            }
            LatLngBounds bounds = boundsBuilder.build();
            CameraUpdate cameraUpdate = markerOptions.size() > 1
                    ? CameraUpdateFactory.newLatLngBounds(bounds, 50)
                    : CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15.0F);
            googleMap.moveCamera(cameraUpdate);
            dismissProgressDialog();
            try {
                // The line is added two seconds later on the main thread, from polylinePoints as
                // they stand then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PolylineOptions polyline = null;
                        for (int index = 0; index < polylinePoints.size(); index++) {
                            polyline = new PolylineOptions();
                        }
                        polyline.addAll(polylinePoints);
                        polyline.width(2.0F);
                        polyline.color(getResources().getColor(R.color.blue));
                        googleMap.addPolyline(polyline);
                    }
                }, 2000L);
            } catch (Exception anEx) {
                dismissProgressDialog();
            }
        }

        /**
         * Runs on the main thread before the worker starts, so the shared lists and the map are
         * empty when doInBackground begins filling them.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (polylinePoints.size() != 0) {
                polylinePoints.clear();
            }
            if (markerOptions.size() != 0) {
                markerOptions.clear();
            }
            if (googleMap != null) {
                googleMap.clear();
            }
        }
    }

    /**
     * Looks up the address for one coordinate pair off the main thread; showMarkerDetails
     * subclasses it to put the result into its dialog.
     */
    public class MarkerAddressTask extends AsyncTask<String, String, String> {
        String address = new String();
        double latitude;
        double longitude;

        public MarkerAddressTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected String doInBackground(String... params) {
            // AppUtils.getAddress runs on the task's worker thread. onPostExecute hands showMarkerDetails
            // its result.
            return address = AppUtils.getAddressFromLocation(context, latitude, longitude);
        }
    }

    /**
     * Same lookup as MarkerAddressTask, used for the two locations of the trip summary dialog and
     * for the route info window.
     */
    public class AddressTask extends AsyncTask<String, String, String> {
        String address = new String();
        double latitude;
        double longitude;

        public AddressTask(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        protected String doInBackground(String... params) {
            // AppUtils.getAddress runs on the task's worker thread. The trip summary takes its result
            // in onPostExecute; the info window waits for it with get().
            return address = AppUtils.getAddressFromLocation(context, latitude, longitude);
        }
    }

    /**
     * Draws playback items as a line with pins at the first and last point. It shares
     * polylinePoints and markerOptions with RouteMarkersTask and clears them, and the map, before
     * filling them.
     */
    public class PlaybackRouteTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            // An item that throws org.json.JSONException is skipped, and the rest of the list still feeds the
            // line.
            for (int index = 0; index < playbackPoints.size(); index++) {
                try {
                    String[] latLng = playbackPoints.get(index).getString("latlng").split(",");
                    polylinePoints.add(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                    String[] startDate = playbackPoints.get(index).getString("startDate").split("\\s+");
                    MarkerOptions options = new MarkerOptions();
                    options.position(new LatLng(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                    // The title packs eight fields: date, time, vehicleStatus, hrlfc, fuelLevel,
                    // speed, engTemp and the point's position, which onPostExecute reads back as
                    // field 7.
                    options.title(startDate[0] + "~" + startDate[1] + "~" + playbackPoints.get(index).getString("vehicleStatus") + "~"
                            + playbackPoints.get(index).getString("hrlfc") + "~"
                            + playbackPoints.get(index).getString("fuelLevel") + "~"
                            + playbackPoints.get(index).getString("speed") + "~"
                            + playbackPoints.get(index).getString("engTemp") + "~" + index);
                    options.snippet(String.valueOf(index));
                    // Only the first and last points get markers
                    if (index == 0 || index == playbackPoints.size() - 1) {
                        markerOptions.add(options);
                    }
                } catch (org.json.JSONException anEx) {
                    anEx.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Fits the camera to the end markers, adds the line, then adds the pins, green for the
         * first and red for the others, and opens the last pin's default info window.
         */
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            for (MarkerOptions options : markerOptions) {
                boundsBuilder.include(options.getPosition());
            }
            LatLngBounds bounds = boundsBuilder.build();
            CameraUpdate cameraUpdate = markerOptions.size() > 1
                    ? CameraUpdateFactory.newLatLngBounds(bounds, 50)
                    : CameraUpdateFactory.newLatLngZoom(bounds.getCenter(), 15.0F);
            googleMap.moveCamera(cameraUpdate);
            PolylineOptions polyline = null;
            for (int pointIndex = 0; pointIndex < polylinePoints.size(); pointIndex++) {
                polyline = new PolylineOptions();
            }
            polyline.addAll(polylinePoints);
            polyline.width(2.0F);
            polyline.color(getResources().getColor(R.color.wabco_blue));
            try {
                // A failure adding the line is ignored so the pins below are still added.
                googleMap.addPolyline(polyline);
            } catch (Exception anEx) {}
            for (int index = 0; index < markerOptions.size(); index++) {
                String[] details = markerOptions.get(index).getTitle().split("~");
                String status = details[3];
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        index == 0 ? R.drawable.loligreen : R.drawable.lolired)
                        .copy(Bitmap.Config.ARGB_8888, true);
                Paint paint = new Paint();
                paint.setTextSize(20.0F);
                paint.setColor(-1);
                paint.setTypeface(Typeface.create("fonts/NotoSans-Regular.ttf", Typeface.BOLD));
                paint.setTextAlign(Paint.Align.CENTER);
                int centerX = bitmap.getWidth() / 2;
                int centerY = bitmap.getHeight() / 2;
                Canvas canvas = new Canvas(bitmap);
                StringBuilder builder;
                String pointNumber;
                if (index < 10) {
                    builder = new StringBuilder();
                    pointNumber = details[7];
                } else {
                    builder = new StringBuilder();
                    pointNumber = details[7];
                }
                canvas.drawText(String.valueOf(builder.append(pointNumber).append(1).toString()), centerX, centerY, paint);
                if (index == markerOptions.size() - 1) {
                    // The last pin uses the library's default info window, and the camera is
                    // centred north of it like the route's last pin.
                    resetInfoWindowAdapter();
                    int zoom = (int) googleMap.getCameraPosition().zoom;
                    CameraUpdate update = CameraUpdateFactory.newLatLngZoom(new LatLng(markerOptions.get(index)
                            .getPosition().latitude + 90.0 / Math.pow(2.0, zoom),
                            markerOptions.get(index).getPosition().longitude), zoom);
                    googleMap.animateCamera(update);
                    MarkerOptions options = markerOptions.get(index);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    options.anchor(0.5F, 1.0F);
                    googleMap.addMarker(options).showInfoWindow();
                } else {
                    MarkerOptions options = markerOptions.get(index);
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                    options.anchor(0.5F, 1.0F);
                    googleMap.addMarker(options);
                }
            }
        }

        /**
         * Runs on the main thread before the worker starts, clearing the shared lists and the map
         * so only this playback is drawn.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (polylinePoints.size() != 0) {
                polylinePoints.clear();
            }
            if (markerOptions.size() != 0) {
                markerOptions.clear();
            }
            if (googleMap != null) {
                googleMap.clear();
            }
        }
    }
}
