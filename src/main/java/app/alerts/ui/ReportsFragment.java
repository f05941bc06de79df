/*
 * Drives a reports screen: a list of report types fetched under loader ID 131, plus a right-side
 * filter drawer with a searchable vehicle list, a date-range spinner, custom date and time range
 * pickers, a threshold spinner and a speed field. Data flows onCreateView → loadReportList →
 * onResponse(131) → populateReportList → selectReport, then loadVehicleList → onResponse(103) →
 * populateVehicles → loadSpeedLevel → onResponse(128). The chosen report, vehicle, date range and
 * threshold live in shared fields, and openReportDetails packs them into an Intent for
 * ReportDetailsActivity. The ignoreResponse and resultPending flags, set in openReportDetails and
 * onPause, make onResponse drop one response and then clear both.
 */
package app.alerts.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.adapter.SearchableListAdapter;
import app.api.loader.ReportsListLoader;
import app.api.loader.VehicleListLoader;
import app.api.loader.VehicleSpeedLevelLoader;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.callback.ViewPositionListener;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import app.manager.ManagerRegistry;
import app.model.ReportItem;
import util.AppUtils;
import util.Logger;
import util.ToastUtils;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.activities.LandingActivity2;
import com.cylero.android.app.viewer.activities.ReportDetailsActivity;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportsFragment extends Fragment implements ViewPositionListener, ApiResponseListener,
        com.borax12.materialdaterangepicker.date.DatePickerDialog.OnDateSetListener, com.borax12.materialdaterangepicker.time.TimePickerDialog.OnTimeSetListener,
        View.OnClickListener, AdapterView.OnItemSelectedListener, ListStateCallback, SearchableListAdapter.EmptyStateListener {

    /**
     * Report entries parsed from the 131 response, minus the skipped URLs; populateReportList
     * filters it again into reportChoices.
     */
    ArrayList<ReportItem> reports = new ArrayList<>();
    /**
     * The reports without the idle AC summary entry, rebuilt by populateReportList and read by the
     * fallback in openReportDetails and by onItemMoved.
     */
    ArrayList<ReportItem> reportChoices = new ArrayList<>();
    ArrayList<ReportItem> vehicleItems = new ArrayList<>();
    /**
     * vehicleIds and vehicleNames are parallel: index i of one matches index i of the other. While
     * FaultCodeReport is selected, both start with the "0"/"All" pair that selectReport inserts
     * and later removes.
     */
    ArrayList<String> vehicleIds = new ArrayList<>();
    ArrayList<String> vehicleNames = new ArrayList<>();

    /**
     * Parallel name and URL lists, rebuilt by populateReportList; selectReport reads both at the
     * same position.
     */
    ArrayList<String> reportNames = new ArrayList<>();
    ArrayList<String> reportUrls = new ArrayList<>();
    /**
     * Checked vehicle index, counted without the "All" row. -1 means no preselected vehicle:
     * populateVehicles then checks row 0, and the filter callback skips re-checking. It can become
     * -1 only through the "selected_pos" argument.
     */
    int selectedPosition = 0;
    /**
     * Null until the first vehicle response reaches populateVehicles; while it is null,
     * selectReport leaves the vehicle lists alone.
     */
    SearchableListAdapter vehicleAdapter;

    private NestedScrollView scrollView;
    private LinearLayout customRangeLayout;
    private RelativeLayout submitLayout;
    private Spinner dateSpinner;
    private TextView startEndDateText;
    private TextView startEndTimeText;
    private Context context;
    /**
     * Today's date as yyyy-MM-dd, from setTodayDate; sent as the DATE extra for every range except
     * the custom one.
     */
    String selectedDate;
    /**
     * Label of the last chosen date-range item; selectReport restores the spinner by looking this
     * label up in the rebuilt adapter.
     */
    String selectedDateRange;
    ArrayAdapter<String> dateRangeAdapter;
    private CustomFontTextView selectedText;
    private CustomFontTextView dateInfoText;

    /**
     * Tracks whether the "All"/"0" pair currently heads the vehicle lists.
     */
    boolean allVehiclesAdded = false;
    private DrawerLayout drawerLayout;
    private ListView reportList;
    String selectedReportId;
    String selectedReportUrl;
    String selectedVehicleId;
    private ListView vehicleList;
    private EditText searchVehicleField;
    private ImageView closeButton;
    private RelativeLayout filterHeaderLayout;
    /**
     * End date of the last picked range, or the current time until a range is picked; onTimeSet
     * tests whether it is today so that times can be bounded by the clock.
     */
    private Date pickerDate = new Date();
    /**
     * After the first dialog of each kind, later opens seed the picker from the text currently
     * shown instead of from the defaults.
     */
    private boolean datePickerShown = false;
    private boolean timePickerShown = false;
    private RelativeLayout filterContainer;
    private View filterLayout;
    /**
     * Date-range spinner position. updateHeaderText labels 0 to 2 as Today, Yesterday and Last 7
     * Days; 3 is the custom range, which sends START_DATE and END_DATE instead of DATE.
     */
    private int selectedDateRangeIndex = 0;
    List<Integer> thresholdValues = new ArrayList<>();
    private Spinner thresholdSpinner;
    private LinearLayout speedLayout;
    private TextView speedText;
    private RelativeLayout thresholdLayout;
    /**
     * Counter of non-custom date-range selections, read by the date-range listener.
     */
    int spinnerChangeCount = 0;
    CustomFontTextView noReportsText;
    CustomFontTextView noVehiclesText;
    private RelativeLayout headerLayout;
    ImageView closeImage;

    /**
     * The attached activity, cast in onAttach; it must implement ListStateCallback, or onAttach
     * throws ClassCastException.
     */
    private ListStateCallback host;
    private FirebaseAnalytics analytics;
    private TextView warningText;
    /**
     * Last custom date and time texts; setDefaultDateRange(false) puts them back when the custom
     * range is chosen again.
     */
    String customDateRange = null;
    String customTimeRange = null;
    /**
     * Set only when the screen was opened from the vehicle list inside a LandingActivity host,
     * which is what lets onBackPressed cast host to LandingActivity.
     */
    private boolean openedFromVehicleList = false;
    private MenuItem filterMenuItem;
    /**
     * True when onDateSet got the same start and end day; onTimeSet then requires the start time
     * to come before the end time.
     */
    private boolean singleDaySelected = false;
    /**
     * Lets the search-field auto-scroll run once per drawer close; the drawer close callback sets
     * it back to true.
     */
    private boolean autoScrollPending = true;
    /**
     * ignoreResponse is set just before ReportDetailsActivity starts, and resultPending is set on
     * pause. Either one makes onResponse drop the next response and clear both flags.
     */
    private boolean ignoreResponse = false;
    String selectedVehicleName;
    private boolean resultPending = false;

    /**
     * Makes only the first StoppageReport selection default the threshold to index 3, which is 30
     * minutes; later selections keep whatever the user chose.
     */
    private boolean firstStoppageLoad = true;
    RelativeLayout continueLayout;


    /**
     * Starts or restarts the speed loader under ID 128 with the selected vehicle ID. Its result
     * comes back through onResponse, which writes it into speedText.
     */
    private void loadSpeedLevel() {

        Loader load = LoaderManager.getInstance(this).getLoader(128);

        Bundle bundle = new Bundle();
        // String.valueOf turns a null ID into the text "null", so the bundle always holds a
        // non-null string.
        bundle.putString("selected_vehicle_id", String.valueOf(selectedVehicleId));

        // initLoader reuses an existing loader and its old arguments, so once a loader exists,
        // restartLoader is needed to pass the new vehicle ID.
        if (load == null) {
            LoaderManager.getInstance(this).initLoader(128, bundle, new VehicleSpeedLevelLoader(getActivity(), this));
        } else {
            LoaderManager.getInstance(this).restartLoader(128, bundle, new VehicleSpeedLevelLoader(getActivity(), this));
        }

    }

    /**
     * Clears the host's items, then starts or restarts the report-list loader (ID 131, no
     * arguments); its answer arrives in onResponse.
     */
    private void loadReportList() {
        host.clearItems();
        try {
            Loader fetch = LoaderManager.getInstance(this).getLoader(131);
            if (fetch == null) {
                LoaderManager.getInstance(this).initLoader(131, null, new ReportsListLoader(getActivity(), this));
            } else {
                LoaderManager.getInstance(this).restartLoader(131, null, new ReportsListLoader(getActivity(), this));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the soft keyboard through AppUtils; a detached fragment has no context, so the call
     * is skipped then.
     */
    private void hideKeyboard() {
        try {
            if (getContext() != null) {
                AppUtils.hideKeyboard(getContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard using the window token of the fragment's root view. If the activity
     * or the view is gone, the resulting exception is caught and printed.
     */
    private void hideInputMethod() {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the current screen name in Firebase Analytics and logs a select_content event with an
     * item name, an item ID and a content type.
     */
    private void logScreenView() {

        analytics = FirebaseAnalytics.getInstance(context);

        Bundle params = new Bundle();
        params.putString("item_name", "REPORTS_SCREEN");

        params.putString("item_id", "3");
        params.putString("content_type", "Screens");

        analytics.setCurrentScreen(getActivity(), "Reports Screen", "Reports");
        analytics.logEvent("select_content", params);

    }

    /**
     * Binds every view and installs its listeners. It must run before the loaders and spinners are
     * set up, because they write into these views. It also resets thresholdValues to the four
     * threshold choices.
     */
    private void initViews(View layout) {
        //reports
        reportList = (ListView) layout.findViewById(com.wabco.eicher.R.id.report_list_recycler_view_id);
        new LinearLayoutManager(getActivity());
        noReportsText = (CustomFontTextView) layout.findViewById(com.wabco.eicher.R.id.no_reports_txt);

        //filter
        drawerLayout = (DrawerLayout) layout.findViewById(com.wabco.eicher.R.id.report_list_drawer);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            // On close, re-arms the one-shot search scroll and hides the keyboard. If the custom
            // range is showing, it then scrolls up by a full view height after 300 ms; for a 1000
            // px view it asks to move 1000 px up.
            @Override
            public void onDrawerClosed(View drawerView) {

                try {
                    autoScrollPending = true;
                    hideInputMethod();

                    // The nested posts wait for pending layout of the range layout and of the
                    // scroll view before the height is read.
                    customRangeLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (customRangeLayout.getVisibility() == View.VISIBLE) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (autoScrollPending) {
                                            new Handler().postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    scrollView.scrollBy(0, -scrollView.getHeight());
                                                }
                                            }, 300);
                                        }

                                    }
                                });
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        vehicleList = (ListView) layout.findViewById(com.wabco.eicher.R.id.vehicle_report_recycler_view);
        selectedText = (CustomFontTextView) layout.findViewById(com.wabco.eicher.R.id.selected_txt);
        dateInfoText = (CustomFontTextView) layout.findViewById(com.wabco.eicher.R.id.date_info_text);
        scrollView = (NestedScrollView) layout.findViewById(com.wabco.eicher.R.id.parent_scroll);
        searchVehicleField = (EditText) layout.findViewById(com.wabco.eicher.R.id.searchvehicle);
        closeButton = (ImageView) layout.findViewById(com.wabco.eicher.R.id.close);
        // Clearing the text fires onTextChanged, which refilters the vehicle adapter with an empty
        // query.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (context != null) {
                        AppUtils.hideKeyboard(context);
                        searchVehicleField.clearFocus();
                        noVehiclesText.setVisibility(View.GONE);
                        searchVehicleField.getText().clear();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        searchVehicleField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        // Posting waits for layout, then after 300 ms smoothScrollTo is called with 40% of the
                        // scroll view's height, e.g. 400 for a height of 1000. autoScrollPending
                        // limits this to once until the drawer callback sets it again.
                        customRangeLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                if (customRangeLayout.getVisibility() == View.VISIBLE) {
                                    scrollView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (autoScrollPending) {

                                                new Handler().postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        scrollView.smoothScrollTo(0, (int) (scrollView.getHeight() * 0.40));
                                                        autoScrollPending = false;
                                                    }
                                                }, 300);

                                            }

                                        }
                                    });
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning false leaves the touch to the EditText, so it still takes focus and
                // shows the keyboard.
                return false;
            }
        });
        searchVehicleField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence ch, int start, int before, int count) {
                // Filters the vehicle adapter, then re-checks the selected vehicle among the first
                // count filtered items. The last case-insensitive name match wins, and row 0 is
                // checked when nothing matches. For example, filtering to [A, B] with B selected
                // checks row 1.
                vehicleAdapter.getFilter().filter(ch.toString(), new Filter.FilterListener() {
                    public void onFilterComplete(int count) {
                        if (selectedPosition != -1) {

                            int select = 0;

                            for(int i = 0; i < count ; i++){
                                if (selectedVehicleName.equalsIgnoreCase(vehicleAdapter.items.get(i))) {
                                    select = i;
                                }
                            }

                            ReportsFragment.this.vehicleList.setItemChecked(select, true);
                        }
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        new LinearLayoutManager(getActivity());

        noVehiclesText = (CustomFontTextView) layout.findViewById(com.wabco.eicher.R.id.report_no_vehicles_txt);


        continueLayout = (RelativeLayout) layout.findViewById(com.wabco.eicher.R.id.continue_layout);
        // The continue button hands the current selections to openReportDetails.
        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openReportDetails();
            }
        });

        headerLayout = (RelativeLayout) layout.findViewById(com.wabco.eicher.R.id.report_header_layout);
        // Tapping the header closes the drawer, and hides the keyboard, only when the drawer is
        // open.
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    hideKeyboard();
                }
            }
        });


        closeImage = (ImageView) layout.findViewById(R.id.close_img);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                hideKeyboard();

            }
        });
        filterContainer = (RelativeLayout) layout.findViewById(com.wabco.eicher.R.id.filter_layout);
        // The filter drawer is painted white with black text; setBackgroundTintList exists only
        // from API 21, hence the version check.
        filterContainer.setBackgroundColor(getResources().getColor(R.color.white));
        filterLayout = layout.findViewById(com.wabco.eicher.R.id.report_filter_layout);
        filterLayout.setBackgroundColor(getResources().getColor(R.color.white));

        warningText = (TextView) filterLayout.findViewById(com.wabco.eicher.R.id.warning_text);
        warningText.setTextColor(getResources().getColor(R.color.black));

        speedLayout = (LinearLayout) filterLayout.findViewById(com.wabco.eicher.R.id.speed_layout);
        speedText = (TextView) filterLayout.findViewById(com.wabco.eicher.R.id.speed_txt);
        speedText.setTextColor(getResources().getColor(R.color.black));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            speedText.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.black)));
        }

        filterHeaderLayout = (RelativeLayout) filterLayout.findViewById(com.wabco.eicher.R.id.report_header_layout);
        filterHeaderLayout.setOnClickListener(this);
        filterHeaderLayout.setClickable(true);
        customRangeLayout = (LinearLayout) filterLayout.findViewById(com.wabco.eicher.R.id.custom_range_select_layout);
        submitLayout = (RelativeLayout) filterLayout.findViewById(com.wabco.eicher.R.id.submit_layout);
        dateSpinner = (Spinner) filterLayout.findViewById(com.wabco.eicher.R.id.date_spinner);
        startEndDateText = (TextView) filterLayout.findViewById(com.wabco.eicher.R.id.start_end_date);
        startEndTimeText = (TextView) filterLayout.findViewById(com.wabco.eicher.R.id.start_end_time);
        DatePicker startDatePicker = (DatePicker) filterLayout.findViewById(com.wabco.eicher.R.id.start_date_picker);
        DatePicker endDatePicker = (DatePicker) filterLayout.findViewById(com.wabco.eicher.R.id.end_date_picker);
        TimePicker startTimePicker = (TimePicker) filterLayout.findViewById(com.wabco.eicher.R.id.start_time_picker);

        // The speed and custom-range sections start hidden. selectReport shows the speed section
        // for the over-speed report, and the date-range listener shows the custom range for
        // position 3.
        speedLayout.setVisibility(View.GONE);
        speedText.setVisibility(View.GONE);

        customRangeLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        startEndDateText.setOnClickListener(this);
        startEndTimeText.setOnClickListener(this);
        // pickerDate starts at the current time, so onTimeSet treats a time chosen before any date
        // as a range ending today.
        Calendar cal = Calendar.getInstance();
        long currentDate = cal.getTimeInMillis();
        pickerDate.setTime(currentDate);

        thresholdLayout = (RelativeLayout) layout.findViewById(com.wabco.eicher.R.id.threshold_layout);
        TextView thresholdText = (TextView) layout.findViewById(com.wabco.eicher.R.id.threshold_text);
        thresholdSpinner = (Spinner) layout.findViewById(com.wabco.eicher.R.id.threshold_spinner);
        thresholdSpinner.setOnItemSelectedListener(this);
        // Index order matters: setupThresholdSpinner picks index 1 (10), the stoppage report picks
        // index 3 (30), and updateHeaderText maps values back to these indices. initViews sets
        // the values afresh each time it runs.
        thresholdValues.clear();
        thresholdValues.add(5);
        thresholdValues.add(10);
        thresholdValues.add(15);
        thresholdValues.add(30);


    }


    /**
     * Launches ReportDetailsActivity. With both a report and a vehicle chosen, it sends the full
     * filter. Otherwise it falls back to the first report and the first vehicle, shows a toast and
     * sends only the report and vehicle extras. Any exception, such as get(0) on an empty list or
     * a non-numeric vehicle ID in Integer.valueOf, is caught and printed, and no activity starts.
     */
    private void openReportDetails() {
        try {
            if (selectedReportId != null && selectedVehicleId != null) {

                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    hideKeyboard();

                }
                // Refreshes the header first. For the threshold reports this also re-selects the
                // threshold index that is read just below.
                updateHeaderText();
                Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
                intent.putExtra("FROM", "REPORTSLIST");
                // The threshold spinner holds Integer values from thresholdValues, 10 by default.
                intent.putExtra("THRESHOLD", (Integer) thresholdSpinner.getSelectedItem());
                intent.putExtra("selected_report_id", selectedReportId);
                if (selectedReportUrl.contains("#")) {
                    selectedReportUrl = selectedReportUrl.replace("#", "");
                }
                intent.putExtra("selected_report_id_url", selectedReportUrl);
                intent.putExtra("selected_vehicle_id", Integer.valueOf(selectedVehicleId));
                intent.putExtra("selected_vehicle_name", selectedVehicleName);
                intent.putExtra("SELECTED_DATE", selectedDateRangeIndex);
                // For the custom range, START_DATE carries the date-range text and END_DATE
                // carries the time-range text, both as shown, in the forms "yyyy-M-d To yyyy-M-d"
                // and "hh:mm:ss aa To hh:mm:ss aa".
                if(selectedDateRangeIndex == 3){
                    intent.putExtra("START_DATE", startEndDateText.getText().toString().trim());
                    intent.putExtra("END_DATE", startEndTimeText.getText().toString().trim());
                }else{
                    intent.putExtra("DATE", selectedDate);
                }

                // Matches the URL after "#" removal, ignoring case; only this report gets the
                // SPEED extra.
                if (selectedReportUrl.equalsIgnoreCase("/OverSpeedReport")) {
                    intent.putExtra("SPEED", speedText.getText().toString().trim());
                }
                // The flag makes onResponse drop the next response and then reset. Loader 103 is
                // destroyed through LoaderManager before the activity starts.
                ignoreResponse = true;
                LoaderManager.getInstance(this).destroyLoader(103);

                startActivity(intent);


            } else {
                // Fallback to index 0 of reportChoices and of the vehicle lists. When vehicleIds
                // is still empty, as before the first vehicle response, vehicleIds.get(0) throws
                // and the catch ends the call without a toast or an activity.
                selectedReportId = reportChoices.get(0).getName();
                selectedReportUrl = reportChoices.get(0).getUrl();
                selectedVehicleId = vehicleIds.get(0);
                selectedVehicleName = vehicleNames.get(0);
                ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), selectedReportId + "and" + selectedVehicleName + " " + getResources().getString(R.string.selected_default));

                Intent intent = new Intent(getActivity(), ReportDetailsActivity.class);
                intent.putExtra("FROM", "REPORTSLIST");
                intent.putExtra("selected_report_id", selectedReportId);
                intent.putExtra("selected_report_id_url", selectedReportUrl);
                intent.putExtra("selected_vehicle_id", Integer.valueOf(selectedVehicleId));
                intent.putExtra("selected_vehicle_name", selectedVehicleName);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the report list, dropping "Idle AC Summary Report" by name, ignoring case.
     * reportChoices, reportNames and reportUrls are rebuilt from reports on each call and stay
     * index-aligned, which selectReport relies on. With no reports only the empty text shows.
     */
    private void populateReportList() {

        reportChoices.clear();
        reportNames.clear();
        reportUrls.clear();
        if (reports != null && reports.size() > 0) {
            showReportList();
            for (int i = 0; i < reports.size(); i++) {
                if(!reports.get(i).getName().equalsIgnoreCase("Idle AC Summary Report")) {
                    reportChoices.add(new ReportItem(reports.get(i).getName(), reports.get(i).getUrl()));
                }
            }
            for (int i = 0; i < reportChoices.size(); i++) {

                reportNames.add(reportChoices.get(i).getName());
                reportUrls.add(reportChoices.get(i).getUrl());
            }
            ArrayAdapter<String> customAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, android.R.id.text1, reportNames);

            reportList.setAdapter(customAdapter);


            reportList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // Checking row 0 and calling selectReport(0) makes every rebuild of the list select
            // the first report, which runs openReportDetails.
            reportList.setItemChecked(0, true);
            selectReport(0);


            // Positions 0 to getChildCount()-1, the rows currently on screen, are treated as
            // adapter positions. In single-choice mode, setItemChecked(position, true) by itself
            // already unchecks the other rows.
            reportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    for (int i = 0; i < reportList.getChildCount(); i++) {
                        if (position == i) {
                            reportList.setItemChecked(i, true);
                        } else {
                            reportList.setItemChecked(i, false);
                        }
                    }
                    // Loader 103 is destroyed through LoaderManager before selectReport runs,
                    // because selectReport can start the details activity.
                    LoaderManager.getInstance(ReportsFragment.this).destroyLoader(103);
                    selectReport(position);
                }
            });


        } else {
            showNoReports();
        }
    }

    /**
     * Rebuilds the date-range adapter from the string array resource and installs its listener.
     * selectReport calls this on every report change and then restores the old label's position.
     */
    private void setupDateRangeSpinner() {
        dateRangeAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, android.R.id.text1, getResources().getStringArray(com.wabco.eicher.R.array.report_detail_date_range));

        // Both branches come down to setSelection(selectedDateRangeIndex), and the call runs
        // before setAdapter.
        if (selectedDateRangeIndex != 0) {
            dateSpinner.setSelection(selectedDateRangeIndex);
        } else {
            dateSpinner.setSelection(0);
        }

        dateSpinner.setAdapter(dateRangeAdapter);

        dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedDateRangeIndex = position;
                selectedDateRange = dateSpinner.getSelectedItem().toString();

                // Position 3 is the custom range: it restores or builds the range texts, saves
                // them as the current custom texts, refreshes the header and shows the pickers.
                if (selectedDateRangeIndex == 3) {
                    Bundle params = new Bundle();
                    params.putString("custom_range", "clicked");

                    // analytics is only set by logScreenView, which onCreateView calls after this listener
                    // is installed.
                    analytics.logEvent("report_custom_range", params);
                    setDefaultDateRange(false);
                    customDateRange = startEndDateText.getText().toString();
                    customTimeRange=startEndTimeText.getText().toString();
                    updateHeaderText();
                    customRangeLayout.setVisibility(View.VISIBLE);
                } else {
                    customRangeLayout.setVisibility(View.GONE);
                    // Any non-custom range resets selectedDate to today; which range was chosen
                    // travels separately as the SELECTED_DATE index.
                    setTodayDate();
                    // The first non-custom selection is only counted. From the second one on, if a
                    // report is selected, the header refreshes and an open drawer closes.
                    ++spinnerChangeCount;
                    if(spinnerChangeCount > 1){
                        if (selectedReportUrl!=null) {
                            updateHeaderText();
                            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                                drawerLayout.closeDrawer(Gravity.RIGHT);
                                hideKeyboard();
                            }
                        }
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Keeps the given start and sets the end to the current time. For example, "09:00:00 AM" at
     * 3:30:12 PM gives "09:00:00 AM To 03:30:12 PM" in an English locale.
     */
    private void setStartTimeText(String startTime) {
        DateFormat df = new SimpleDateFormat("hh:mm:ss aa");
        Date dateobj = new Date();
        String endTime = df.format(dateobj);
        startEndTimeText.setText(startTime + " To " + endTime);
    }


    /**
     * Writes the vehicle and filter label into selectedText and the date label into dateInfoText.
     * Spinner positions 0 to 2 map to fixed labels; position 3 is built from the two range texts.
     */
    private void updateHeaderText(){
        String dateText = "";

        int pos =  dateSpinner.getSelectedItemPosition();
        if(pos == 0){
            dateText = "Today";
        }else if (pos == 1){
            dateText = "Yesterday";
        }else if (pos == 2){
            dateText = "Last 7 Days";
        }else if (pos == 3){
            // Splitting on "To" keeps the spaces around it, so "A To B" gives "A " and " B". The
            // time text must contain "To", or end[1] throws, and the custom case needs a
            // LandingActivity2 host for formatTime.
            String start[] =startEndDateText.getText().toString().split("To");
            String end[] = startEndTimeText.getText().toString().split("To");

            // In each half, AM becomes a.m. and PM becomes p.m. before formatTime; a half is
            // trimmed only when it contains one of them.
            if (end[0].trim().contains("AM")) {
                end[0] = end[0].trim().replace("AM","a.m.");
            }

            if (end[1].trim().contains("PM")) {
                end[1] = end[1].trim().replace("PM","p.m.");
            }

            if (end[1].trim().contains("AM")) {
                end[1] = end[1].trim().replace("AM","a.m.");
            }

            if (end[0].trim().contains("PM")) {
                end[0] = end[0].trim().replace("PM","p.m.");
            }

            String startTime = ((LandingActivity2)getActivity()).formatTime(end[0].trim());

            String endTime = ((LandingActivity2) getActivity()).formatTime(end[1].trim());

            // The result is start date, start time, a dash, end date and end time, with the spaces
            // left over from the split kept.
            dateText = start[0]+" "+startTime+" - "+start[1]+" "+endTime;
        }

        // Over-speed report: an empty speed field falls back to 60 km/h. The 60 is also written
        // back into the field, so the SPEED extra read later in openReportDetails carries it.
        if(selectedReportUrl.equalsIgnoreCase("/Overspeedreport")){
            if(speedText.getText().toString().isEmpty()){
                selectedText.setText(selectedVehicleName + " - (Speed - 60 km/h)");
                speedText.setText("60");
            }else{
                selectedText.setText(selectedVehicleName + " - (Speed - " + speedText.getText().toString() + " km/h)");
            }
        } else if(selectedReportUrl.equalsIgnoreCase("/idlesummary") ||
                selectedReportUrl.equalsIgnoreCase("/stoppagereport") ||
                selectedReportUrl.equalsIgnoreCase("/idlereport")){
            // Threshold reports show the minutes and re-select the matching index: 5, 10 and 15
            // map to 0, 1 and 2, and any other value maps to 3.
            selectedText.setText(selectedVehicleName + " - (Threshold - " + thresholdSpinner.getSelectedItem() + " min)");


            if (thresholdSpinner.getSelectedItem().equals(5)) {
                thresholdSpinner.setSelection(0);
            } else if (thresholdSpinner.getSelectedItem().equals(10)) {
                thresholdSpinner.setSelection(1);
            } else if (thresholdSpinner.getSelectedItem().equals(15)) {
                thresholdSpinner.setSelection(2);
            } else {
                thresholdSpinner.setSelection(3);
            }

        } else {
            selectedText.setText(selectedVehicleName);
        }
        dateInfoText.setText(dateText);
    }

    /**
     * When reset is false and both saved texts exist, they are restored. Otherwise the range runs
     * from six days ago through today, seven days counted inclusively (for example the 4th to the
     * 10th), and the time runs from midnight to now.
     */
    private void setDefaultDateRange(boolean reset){
        if(customDateRange != null && customTimeRange != null && !reset){
            startEndDateText.setText(customDateRange);
            startEndTimeText.setText(customTimeRange);
        }else{
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa");
            Date dateobj = new Date();

            // The formatted string is split on spaces and only the leading yyyy-MM-dd part is
            // kept.
            String endDate = dateFormat.format(dateobj).split(" ")[0];

            Calendar cal = Calendar.getInstance();
            cal.setTime(dateobj);
            cal.add(Calendar.DATE, -6);
            String startDate = dateFormat.format(cal.getTime()).split(" ")[0];

            startEndDateText.setText(startDate + " To " + endDate);

            DateFormat df = new SimpleDateFormat("hh:mm:ss aa");
            Date dateobj1 = new Date();
            String endTime = df.format(dateobj1);
            // The two spaces before "To" stay in the text; showTimePicker's split(" To ") then
            // leaves one trailing space on the start half.
            startEndTimeText.setText("12:00:00 AM  To " + endTime);
        }

    }

    /**
     * Midnight to the current time; used to reset the time text after an invalid pick.
     */
    private void setDefaultTimeRange() {
        DateFormat df = new SimpleDateFormat("hh:mm:ss aa");
        Date dateobj = new Date();
        String endTime = df.format(dateobj);
        startEndTimeText.setText("12:00:00 AM  To " + endTime);
    }

    /**
     * Sets the report fields from the given position and shows the speed or threshold section that
     * the report uses. It then rebuilds the date spinner, adjusts the "All" vehicle row and
     * refreshes the header. Finally it calls openReportDetails, so each selection launches the
     * details screen once the needed fields are set.
     */
    private void selectReport(int position) {
        selectedReportId = reportNames.get(position);
        selectedReportUrl = reportUrls.get(position);
        // Every "#" is removed; the URL checks below compare the cleaned value, ignoring case.
        if (selectedReportUrl.contains("#")) {
            selectedReportUrl = selectedReportUrl.replace("#", "");
        }
        if(!selectedReportUrl.equalsIgnoreCase("/FaultCodeReport")){

            if (selectedReportUrl.equalsIgnoreCase("/OverSpeedReport")) {
                thresholdLayout.setVisibility(View.GONE);
                speedLayout.setVisibility(View.VISIBLE);
                speedText.setVisibility(View.VISIBLE);
                // Only the over-speed report fetches the vehicle's speed level into speedText.
                loadSpeedLevel();
                setupDateRangeSpinner();
                dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));

            }else if (selectedReportUrl.equalsIgnoreCase("/VehicleRunningReport")) {
                thresholdLayout.setVisibility(View.GONE);
                speedLayout.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                setupDateRangeSpinner();
                dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));
            } else if (selectedReportUrl.equalsIgnoreCase("/StoppageReport")) {
                thresholdLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                setupDateRangeSpinner();
                dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));

                if(firstStoppageLoad) {
                    thresholdSpinner.setSelection(3);
                    firstStoppageLoad = false;
                }

            } else if (selectedReportUrl.equalsIgnoreCase("/IdleReport")) {
                thresholdLayout.setVisibility(View.VISIBLE);
                speedLayout.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                setupDateRangeSpinner();
                dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));
            }else{
                speedLayout.setVisibility(View.GONE);
                speedText.setVisibility(View.GONE);
                thresholdLayout.setVisibility(View.GONE);
                setupDateRangeSpinner();
                dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));
            }
        }else {
            speedLayout.setVisibility(View.GONE);
            speedText.setVisibility(View.GONE);
            thresholdLayout.setVisibility(View.GONE);
            setupDateRangeSpinner();
            dateSpinner.setSelection(dateRangeAdapter.getPosition(selectedDateRange));
        }


        if (vehicleAdapter != null) {

            // Only FaultCodeReport offers the "All" row: ID "0" at index 0 of both lists, checked
            // and selected. wasAdd keeps a second FaultCodeReport selection from inserting the row
            // twice.
            if (selectedReportUrl.equalsIgnoreCase("/FaultCodeReport")) {
                boolean wasAdd = allVehiclesAdded;
                allVehiclesAdded = true;
                if (!wasAdd) {


                    vehicleIds.add(0, "0");
                    vehicleNames.add(0, "All");
                    vehicleList.setItemChecked(0, true);
                    selectedVehicleName = "All";
                    selectedVehicleId = "0";

                    vehicleAdapter.notifyDataSetChanged();

                }
            } else if (selectedReportUrl.equalsIgnoreCase("/OverSpeedReport")) {
                allVehiclesAdded = false;
                // Leaving FaultCodeReport removes the "All" row if it is still first.
                // selectedPosition does not count that row (a tap under FaultCodeReport stores
                // the index without it), so it stays on the same vehicle.
                if (vehicleIds.get(0).equalsIgnoreCase("0")) {
                    vehicleIds.remove(0);
                    vehicleNames.remove(0);
                    vehicleAdapter.notifyDataSetChanged();
                    if (selectedPosition != -1) {
                        // Clamp: with five vehicles left after removal and selectedPosition 5,
                        // index 4 is used, while selectedPosition 2 stays at index 2. A
                        // selectedPosition of -1 clears the ID and shows the no_value text as the
                        // name. The checked row follows the same clamp.
                        if (selectedPosition >= vehicleIds.size()) {
                            selectedVehicleId = vehicleIds.get(selectedPosition - 1);
                            selectedVehicleName = vehicleNames.get(selectedPosition - 1);
                        } else {
                            selectedVehicleId = vehicleIds.get(selectedPosition);
                            selectedVehicleName = vehicleNames.get(selectedPosition);
                        }
                    } else {
                        selectedVehicleId = null;
                        selectedVehicleName = getResources().getString(R.string.no_value);
                    }

                    if (selectedPosition < vehicleIds.size()) {
                        vehicleList.setItemChecked(selectedPosition, true);
                    }else {
                        vehicleList.setItemChecked(selectedPosition-1, true);
                    }

                }
            }else if (selectedReportUrl.equalsIgnoreCase("/VehicleRunningReport")) {
                // VehicleRunningReport, and the branches below it, repeat the over-speed branch's
                // removal of the "All" row and its clamping; FaultCodeReport is the only report
                // that keeps the row.
                allVehiclesAdded = false;
                if (vehicleIds.get(0).equalsIgnoreCase("0")) {
                    vehicleIds.remove(0);
                    vehicleNames.remove(0);
                    vehicleAdapter.notifyDataSetChanged();
                    if (selectedPosition != -1) {
                        if (selectedPosition >= vehicleIds.size()) {
                            selectedVehicleId = vehicleIds.get(selectedPosition - 1);
                            selectedVehicleName = vehicleNames.get(selectedPosition - 1);
                        } else {
                            selectedVehicleId = vehicleIds.get(selectedPosition);
                            selectedVehicleName = vehicleNames.get(selectedPosition);
                        }
                    } else {
                        selectedVehicleId = null;
                        selectedVehicleName = getResources().getString(R.string.no_value);
                    }

                    if (selectedPosition < vehicleIds.size()) {
                        vehicleList.setItemChecked(selectedPosition, true);
                    }else {
                        vehicleList.setItemChecked(selectedPosition-1, true);
                    }

                }
            } else if (selectedReportUrl.equalsIgnoreCase("/StoppageReport")) {
                allVehiclesAdded = false;
                if (vehicleIds.get(0).equalsIgnoreCase("0")) {
                    vehicleIds.remove(0);
                    vehicleNames.remove(0);
                    vehicleAdapter.notifyDataSetChanged();
                    if (selectedPosition != -1) {
                        if (selectedPosition >= vehicleIds.size()) {
                            selectedVehicleId = vehicleIds.get(selectedPosition - 1);
                            selectedVehicleName = vehicleNames.get(selectedPosition - 1);
                        } else {
                            selectedVehicleId = vehicleIds.get(selectedPosition);
                            selectedVehicleName = vehicleNames.get(selectedPosition);
                        }
                    } else {
                        selectedVehicleId = null;
                        selectedVehicleName = getResources().getString(R.string.no_value);
                    }

                    if (selectedPosition < vehicleIds.size()) {
                        vehicleList.setItemChecked(selectedPosition, true);
                    }else {
                        vehicleList.setItemChecked(selectedPosition-1, true);
                    }

                }
            }  else if (selectedReportUrl.equalsIgnoreCase("/IdleReport")) {
                allVehiclesAdded = false;
                if (vehicleIds.get(0).equalsIgnoreCase("0")) {
                    vehicleIds.remove(0);
                    vehicleNames.remove(0);
                    vehicleAdapter.notifyDataSetChanged();
                    if (selectedPosition != -1) {
                        if (selectedPosition >= vehicleIds.size()) {
                            selectedVehicleId = vehicleIds.get(selectedPosition - 1);
                            selectedVehicleName = vehicleNames.get(selectedPosition - 1);
                        } else {
                            selectedVehicleId = vehicleIds.get(selectedPosition);
                            selectedVehicleName = vehicleNames.get(selectedPosition);
                        }
                    } else {
                        selectedVehicleId = null;
                        selectedVehicleName = getResources().getString(R.string.no_value);
                    }

                    if (selectedPosition < vehicleIds.size()) {
                        vehicleList.setItemChecked(selectedPosition, true);
                    }else {
                        vehicleList.setItemChecked(selectedPosition-1, true);
                    }

                }

            } else {
                // Any other URL drops the "All" row in the same way.
                allVehiclesAdded = false;
                if (vehicleIds.get(0).equalsIgnoreCase("0")) {
                    vehicleIds.remove(0);
                    vehicleNames.remove(0);
                    vehicleAdapter.notifyDataSetChanged();
                    if (selectedPosition != -1) {
                        if (selectedPosition >= vehicleIds.size()) {
                            selectedVehicleId = vehicleIds.get(selectedPosition - 1);
                            selectedVehicleName = vehicleNames.get(selectedPosition - 1);
                        } else {
                            selectedVehicleId = vehicleIds.get(selectedPosition);
                            selectedVehicleName = vehicleNames.get(selectedPosition);
                        }
                    } else {
                        selectedVehicleId = null;
                        selectedVehicleName = getResources().getString(R.string.no_value);
                    }

                    if (selectedPosition < vehicleIds.size()) {
                        vehicleList.setItemChecked(selectedPosition, true);
                    }else {
                        vehicleList.setItemChecked(selectedPosition-1, true);
                    }

                }
            }
        }
        // openReportDetails runs last, after the header reflects the new report.
        updateHeaderText();
        openReportDetails();

    }


    /**
     * Resolves which vehicle is selected, binds the vehicle lists to a SearchableListAdapter and
     * installs the tap handler. It runs after each vehicle response and ends by asking the host to
     * refresh.
     */
    private void populateVehicles() {

        // Arguments, when present, must hold "FROM", or getString returns null and
        // equalsIgnoreCase throws. When opened from the vehicle list with an ID, the position, ID
        // and name come from the arguments; other arguments leave the fields unchanged.
        if (getArguments() != null) {
            if (getArguments().getString("FROM").equalsIgnoreCase("VEHICLELIST")) {
                if (getArguments().containsKey("selected_vehicle_id")) {
                    selectedPosition = getArguments().getInt("selected_pos");
                    Logger.debug(String.valueOf(selectedPosition));
                    selectedVehicleId = String.valueOf(getArguments().getInt("selected_vehicle_id"));
                    selectedVehicleName = getArguments().getString("selected_vehicle_name");
                }
            }
        } else {
            // Without arguments the first vehicle is chosen. An empty list throws here, and the
            // catch in onResponse then shows the no-vehicles text.
            selectedPosition = 0;
            selectedVehicleId = vehicleIds.get(0);
            selectedVehicleName = vehicleNames.get(0);
        }

        updateHeaderText();
        if (vehicleNames != null && vehicleNames.size() > 0) {
            showVehicles();
            for (int i = 0; i < vehicleNames.size(); i++) {
                vehicleItems.add(new ReportItem(vehicleIds.get(i), vehicleNames.get(i)));
            }

            vehicleAdapter = new SearchableListAdapter(getActivity(), vehicleIds, vehicleNames, this);
            vehicleList.setAdapter(vehicleAdapter);


            vehicleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            if (selectedPosition == -1) {
                vehicleList.setItemChecked(0, true);
                selectedVehicleId = vehicleIds.get(0);
                selectedVehicleName = vehicleNames.get(0);
            } else {

                // The name, not the passed position, decides the checked row: the last
                // case-insensitive match wins, and a name that is not found keeps the old
                // position.
                for(int i = 0 ; i < vehicleNames.size(); i++){
                    if(vehicleNames.get(i).equalsIgnoreCase(selectedVehicleName)) {
                        selectedPosition = i;
                    }
                }

                vehicleList.setItemChecked(selectedPosition, true);
            }


            // Closes the drawer, checks the tapped row and reads its name from the adapter, which
            // may hold a filtered list. It then finds that name in the full vehicleNames list to
            // get the matching ID.
            vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        hideKeyboard();

                    }

                    String iniName = null;
                    for (int i = 0; i < vehicleList.getCount(); i++) {
                        if (position == i) {
                            vehicleList.setItemChecked(i, true);
                            iniName = (String) vehicleList.getAdapter().getItem(i);

                        } else {
                            vehicleList.setItemChecked(i, false);
                        }
                    }

                    int activePosition = 0;
                    for (int i = 0; i < vehicleNames.size(); i++) {
                        if (iniName != null && iniName.equalsIgnoreCase(vehicleNames.get(i))) {
                            activePosition = i;
                        }
                    }

                    selectedVehicleId = vehicleIds.get(activePosition);
                    selectedVehicleName = vehicleNames.get(activePosition);
                    // The stored position leaves out the "All" row. For example, with ["All", A,
                    // B], tapping B gives activePosition 2 and selectedPosition 1, while tapping
                    // All or A gives 0.
                    selectedPosition = vehicleIds.get(0).equals("0") && activePosition > 0 ? activePosition - 1 : activePosition;

                    updateHeaderText();


                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                        hideKeyboard();

                    }

                }
            });

        } else {
            showNoVehicles();

        }
        // Runs in both branches, after either the list or the empty text is shown.
        host.refresh();
    }

    /**
     * Index 1 selects 10 minutes as the starting threshold.
     */
    private void setupThresholdSpinner() {
        ArrayAdapter<Integer> dataAdapter = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_spinner_dropdown_item, thresholdValues);
        thresholdSpinner.setAdapter(dataAdapter);
        thresholdSpinner.setSelection(1);
    }

    /**
     * Today as yyyy-MM-dd, with month and day zero-padded, unlike the custom date-range text.
     */
    private void setTodayDate() {
        final Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        selectedDate = dateFormat.format(cal.getTime());
    }

    /**
     * A response that arrives after a pause, even one that arrives after resuming, is dropped
     * once, and then both flags reset.
     */
    @Override
    public void onPause() {
        super.onPause();
        resultPending = true;
    }

    /**
     * Hides the search, refresh and day-range actions and shows the filter action. Each findItem
     * must find its ID, or the following call throws.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchMenu = menu.findItem(R.id.action_search);
        searchMenu.setVisible(false);
        searchMenu.setEnabled(false);

        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(false);
        refreshItem.setEnabled(false);



        MenuItem sevenDaysItem = menu.findItem(R.id.seven_days);
        sevenDaysItem.setVisible(false);
        sevenDaysItem.setEnabled(false);

        MenuItem thirtyDaysItem = menu.findItem(R.id.thirty_days);
        thirtyDaysItem.setVisible(false);
        thirtyDaysItem.setEnabled(false);

        MenuItem oneDays = menu.findItem(R.id.one_days);
        oneDays.setVisible(false);
        oneDays.setEnabled(false);


        filterMenuItem = menu.findItem(R.id.reports_filter);
        filterMenuItem.setVisible(true);
        filterMenuItem.setEnabled(true);
        filterMenuItem.setIcon(com.wabco.eicher.R.drawable.ic_filter_black);
        super.onPrepareOptionsMenu(menu);

    }

    /**
     * A single callback serves all three loaders, told apart by loaderId. When either gate flag is
     * set, the payload is discarded and both flags are cleared, so exactly one response is
     * skipped.
     */
    @Override
    public void onResponse(int loaderId, byte[] data) {


        if (!ignoreResponse && !resultPending) {


            // Vehicle list: "result" is an array of vehicle objects. An entry that fails to parse
            // is skipped after showing the no-vehicles text, and the loop goes on with the rest.
            if (loaderId == 103) {
                try {

                    org.json.JSONArray jsonArray = new org.json.JSONObject(new String(data)).getJSONArray("result");
                    ArrayList<VehicleInfo> result = new ArrayList<VehicleInfo>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        try {
                            VehicleInfo vehicleInfo = new VehicleInfo();
                            vehicleInfo.setVehicleId(jsonArray.getJSONObject(i).getInt("vehicleid"));
                            vehicleInfo.setGeoZoneCount(jsonArray.getJSONObject(i).getInt("geozonecount"));
                            vehicleInfo.setLiveTrack(jsonArray.getJSONObject(i).getInt("live_track"));
                            // gpslocation is split on commas into latitude and longitude; a value
                            // with no comma fails on gps[1], and that entry is skipped.
                            String gps[] = jsonArray.getJSONObject(i).getString("gpslocation").split(",");
                            vehicleInfo.setLatitude(gps[0]);
                            vehicleInfo.setLongitude(gps[1]);
                            vehicleInfo.setName(jsonArray.getJSONObject(i).getString("vehiclename"));
                            vehicleInfo.setAddress(jsonArray.getJSONObject(i).getString("address"));
                            vehicleInfo.setStatus(jsonArray.getJSONObject(i).getString("vehiclestatus"));
                            vehicleInfo.setSpeed(jsonArray.getJSONObject(i).getString("speed"));
                            vehicleInfo.setIme(jsonArray.getJSONObject(i).getString("imei"));
                            vehicleInfo.setAc(jsonArray.getJSONObject(i).getString("ac"));
                            vehicleInfo.setIgnition(jsonArray.getJSONObject(i).getString("ignition"));
                            vehicleInfo.setTrackDate(jsonArray.getJSONObject(i).getString("recentlytrackeddate"));
                            result.add(vehicleInfo);
                        } catch (Exception e) {
                            e.printStackTrace();

                            showNoVehicles();

                            host.refresh();
                        }

                    }
                    // The parsed list goes to the host, then vehicleIds and vehicleNames are
                    // rebuilt in response order.
                    host.setItems(result);

                    if (vehicleIds != null && vehicleNames.size() > 0) {
                        vehicleIds.clear();
                        vehicleNames.clear();
                    }
                    for (int i = 0; i < result.size(); i++) {
                        vehicleIds.add(String.valueOf(result.get(i).getVehicleId()));
                        vehicleNames.add(result.get(i).getName());
                    }
                    populateVehicles();

                } catch (Exception e) {
                    e.printStackTrace();
                    showNoVehicles();

                    host.refresh();
                }

                // The speed load follows every vehicle response, including one whose JSON failed
                // to parse.
                loadSpeedLevel();
            } else if (loaderId == 131) {
                try {
                    org.json.JSONObject jsonObject = new org.json.JSONObject(new String(data));
                    if (jsonObject.has("report_list") && jsonObject.getJSONArray("report_list").length() > 0) {
                        org.json.JSONArray jsonArray = jsonObject.getJSONArray("report_list");
                        reports.clear();

                        // build the list from the JSONArray, skipping the travel detail and movement reports
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (!(jsonArray.getJSONObject(i).getString("reportURL").equalsIgnoreCase("/TravelDetailReportView") || jsonArray.getJSONObject(i).getString("reportURL").equalsIgnoreCase("/movement")
                                    || jsonArray.getJSONObject(i).getString("reportURL").equalsIgnoreCase("/TravelDetailReport"))) {

                                // This tests entry 0, not entry i: the speed section is shown when
                                // the first entry is the over-speed report.
                                if (jsonArray.getJSONObject(0).getString("reportURL").equalsIgnoreCase("/OverSpeedReport")) {
                                    speedLayout.setVisibility(View.VISIBLE);
                                    speedText.setVisibility(View.VISIBLE);
                                }
                                ReportItem item = new ReportItem(jsonArray.getJSONObject(i).getString("reportName"), jsonArray.getJSONObject(i).getString("reportURL"));
                                reports.add(item);
                            }
                        }

                        // The report list is built, and its first report selected, before the
                        // vehicle list is requested; when offline, only the dialog shows.
                        populateReportList();

                        boolean isConnected = ManagerRegistry.getInstance().getNetworkMonitor(getActivity()).isConnected();
                        if (isConnected) {
                            loadVehicleList();
                        } else {
                            showOfflineDialog(getActivity());
                        }
                    } else {
                        host.refresh();

                        showNoReports();
                    }

                } catch (org.json.JSONException ex) {
                    ex.printStackTrace();
                }
            } else if (loaderId == 128) {
                // Speed level: the raw bytes become the speed text, decoded with the platform's
                // default charset.
                try {
                    if (data != null) {
                        String speed = new String(data);
                        speedText.setText(speed);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            ignoreResponse = false;
            resultPending = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Starts or restarts loader 103 with no arguments; its answer returns through onResponse.
     */
    public void loadVehicleList() {
        try {

            Loader load = LoaderManager.getInstance(this).getLoader(103);
            if (load == null) {
                LoaderManager.getInstance(this).initLoader(103, null, new VehicleListLoader(getActivity(), this));
            } else {
                LoaderManager.getInstance(this).restartLoader(103, null, new VehicleListLoader(getActivity(), this));
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adapter callback: true shows the no-vehicles text, false shows the list.
     */
    @Override
    public void onEmptyStateChanged(boolean empty) {
        if (empty) {
            showNoVehicles();
        } else {
            showVehicles();
        }

    }


    /**
     * The hidden empty text is given no_reports_found here; showNoVehicles replaces it with
     * no_vehicle_found before showing it.
     */
    public void showVehicles() {
        vehicleList.setVisibility(View.VISIBLE);
        noVehiclesText.setVisibility(View.GONE);
        try {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_reports_found));
        } catch (Exception e) {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_reports_found));
        }
    }

    /**
     * Shows the report list and hides the empty text; a failed resource lookup falls back to a
     * literal English string.
     */
    public void showReportList() {
        reportList.setVisibility(View.VISIBLE);
        noReportsText.setVisibility(View.GONE);
        try {
            noReportsText.setText(getActivity().getResources().getString(R.string.no_reports_found));
        } catch (Exception e) {
            noReportsText.setText("No reports found");
        }
    }

    /**
     * Both button handlers are empty, so either button only closes the dialog.
     */
    public void showOfflineDialog(Context ctx) {
        new AlertDialog.Builder(ctx).setMessage(getResources().getString(R.string.alert_offline_msg))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }

    public void showNoReports() {
        reportList.setVisibility(View.GONE);
        noReportsText.setVisibility(View.VISIBLE);
        try {
            noReportsText.setText(getActivity().getResources().getString(R.string.no_reports_found));
        } catch (Exception e) {
            noReportsText.setText(getActivity().getResources().getString(R.string.no_reports_found));
        }
    }

    /**
     * INVISIBLE, unlike GONE, keeps the list's space in the layout.
     */
    public void showNoVehicles() {
        vehicleList.setVisibility(View.INVISIBLE);
        noVehiclesText.setVisibility(View.VISIBLE);

        try {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_vehicle_found));
        } catch (Exception e) {
            noVehiclesText.setText(getActivity().getResources().getString(R.string.no_vehicle_found));
        }
    }

    /**
     * Receives a start and end time from the range picker and writes "hh:mm:ss aa To hh:mm:ss aa"
     * into startEndTimeText. An invalid range shows a toast, resets the field and returns without
     * updating customTimeRange.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDayStart, int minuteStart, int hourOfDayEnd, int minuteEnd) {


        // Each field is padded to two digits; for example, hour 9 and minute 5 give "09:05".
        String hourStringStart = (hourOfDayStart < 10) ? "0" + hourOfDayStart : "" + hourOfDayStart;
        String minuteStringStart = (minuteStart < 10) ? "0" + minuteStart : "" + minuteStart;
        String hourStringEnd = (hourOfDayEnd < 10) ? "0" + hourOfDayEnd : "" + hourOfDayEnd;
        String minuteStringEnd = (minuteEnd < 10) ? "0" + minuteEnd : "" + minuteEnd;
        String timeStart = hourStringStart + ":" + minuteStringStart;
        String timeEnd = hourStringEnd + ":" + minuteStringEnd;
        Date date1;
        Date date4;

        String formattedStart = null;
        String formattedEnd = null;
        try {

            Date currentDate = Calendar.getInstance().getTime();
            // the range ends today: it may not reach past the current time
            if (DateUtils.isToday(pickerDate.getTime())){

                // Only hours are compared first. An end hour past the current hour keeps the
                // start, sets the end to now and rejects the pick. A start hour after the end hour
                // resets the text to midnight–now. When the end hour equals the current hour, the
                // minutes are compared as well.
                int selectedEndHour = Integer.parseInt(hourStringEnd);
                int selectedStartHour = Integer.parseInt(hourStringStart);

                date4 = new SimpleDateFormat("H:mm").parse(timeStart);
                formattedStart = new SimpleDateFormat("hh:mm:ss aa").format(date4);

                if(selectedEndHour > Calendar.getInstance().getTime().getHours()){
                    setStartTimeText(formattedStart);
                    if(getActivity() != null && context != null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                }else if(selectedStartHour > selectedEndHour){
                    setDefaultTimeRange();
                    if(getActivity() != null && context != null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                }else if(selectedEndHour == Calendar.getInstance().getTime().getHours()){
                    int selectedEndMinutes = Integer.parseInt(minuteStringEnd);

                     if(selectedEndMinutes > Calendar.getInstance().getTime().getMinutes()){
                         setStartTimeText(formattedStart);
                         if(getActivity() != null && context != null) {
                             ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                         }
                         return;
                     }
                }

            }
            // For a single-day range, a start hour after the end hour keeps the start and ends at
            // 11:59:59 PM. Equal hours with the start minute at or after the end minute reset the
            // text. Each of these cases shows a toast and returns before customTimeRange is saved.
            if(singleDaySelected){
                if(hourOfDayStart > hourOfDayEnd){
                    date4 = new SimpleDateFormat("H:mm").parse(timeStart);
                    formattedStart = new SimpleDateFormat("hh:mm:ss aa").format(date4);
                    String timeRange = formattedStart + " To " +"11:59:59 PM";
                    startEndTimeText.setText(timeRange);
                    if(getActivity() != null && context != null) {
                        ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                    }
                    return;
                }else if(hourOfDayStart == hourOfDayEnd){
                    if(minuteStart == minuteEnd){
                        setDefaultTimeRange();
                        if(getActivity() != null && context != null) {
                            ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                        }
                        return;
                    }else if(minuteStart > minuteEnd){
                        setDefaultTimeRange();
                        if(getActivity() != null && context != null) {
                            ToastUtils.showToast(getActivity(), context, "Time range is invalid");
                        }
                        return;
                    }
                }
            }

            // Valid path: both times go from "H:mm" to "hh:mm:ss aa" (14:05 becomes "02:05:00
            // PM"), and the joined text becomes the saved custom time.
            date4 = new SimpleDateFormat("H:mm").parse(timeStart);
            formattedStart = new SimpleDateFormat("hh:mm:ss aa").format(date4);


        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        try {
            date1 = new SimpleDateFormat("H:mm").parse(timeEnd);
            formattedEnd = new SimpleDateFormat("hh:mm:ss aa").format(date1);

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        String timeRange = formattedStart+ " To " +formattedEnd;
        startEndTimeText.setText(timeRange);
        customTimeRange = timeRange;

    }

    /**
     * Runs before onCreateView, so host is set by the time loadReportList calls host.clearItems.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (ListStateCallback) context;
    }

    /**
     * Handles a picked date range. It records the end date in pickerDate, notes whether start and
     * end are the same day and writes the date text. The time text then ends at the current time
     * when the range ends today, and at 11:59:59 PM otherwise. A start after the end only shows a
     * toast.
     */
    @Override
    public void onDateSet(com.borax12.materialdaterangepicker.date.DatePickerDialog view, int yearStart, int monthStart, int dayStart, int yearEnd, int monthEnd, int dayEnd) {

        Calendar cal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        cal.set(Calendar.YEAR, yearStart);
        cal.set(Calendar.MONTH, monthStart);
        cal.set(Calendar.DATE, dayStart);

        cal1.set(Calendar.YEAR, yearEnd);
        cal1.set(Calendar.MONTH, monthEnd);
        cal1.set(Calendar.DATE, dayEnd);

        // pickerDate is set before the order check, so it changes even when the range is rejected.
        pickerDate.setTime(cal1.getTimeInMillis());


        // Compared through Date.toString, which shows date and time to the second; both calendars
        // come from the current time, so matching strings mean the same day.
        if(cal.getTime().toString().equals(cal1.getTime().toString())){
            singleDaySelected = true;
        }else{
            singleDaySelected = false;
        }

        if (cal1.getTime().compareTo(cal.getTime()) >= 0) {

            Log.i("month", "--->" + monthStart + "---" + monthEnd);
            // Calendar months are zero-based, so one is added for the text (picker month 2 is
            // written as 3). Month and day are not zero-padded in the shown range.
            monthStart = monthStart + 1;
            monthEnd = monthEnd + 1;
            Log.i("month incre", "--->" + monthStart + "---" + monthEnd);


            String dateRange = yearStart + "-" + monthStart + "-" + dayStart + " To " + yearEnd + "-" + monthEnd + "-" + dayEnd;

            startEndDateText.setText(dateRange);

            customDateRange = dateRange;

            final Calendar c = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String formatted = dateFormat.format(c.getTime());
            Log.i("Today", "--->" + formatted);

            String forC = yearEnd + "-" + monthEnd + "-" + dayEnd;
            // forC is padded to yyyy-MM-dd so it can be compared with today's formatted date:
            // month 3 becomes 03 here, and the day is padded below.
            if (forC.split("-")[1].length() == 1) {

                String[] dateParts = forC.split("-");
                String day = dateParts[2];
                String month = dateParts[1];
                String year = dateParts[0];

                if (month.length() == 1) {
                    month = "0" + month;
                }

                forC = year + "-" + month + "-" + day;

            }

            // pad the day too, so the end date matches the yyyy-MM-dd form of today's date
            String[] endParts = forC.split("-");
            if (endParts[2].length() == 1) {
                forC = endParts[0] + "-" + endParts[1] + "-0" + endParts[2];
            }

            Log.i("formattedDate", "--->" + forC);

            DateFormat df1 = new SimpleDateFormat("hh:mm:ss a");
            String endTime = df1.format(c.getTime());
            // All three tests compare the same strings, so there are only two outcomes. An end day
            // of today gives "12:00:00 AM To" the current time; any other day gives the whole day,
            // up to 11:59:59 PM.
            if (formatted.equalsIgnoreCase(forC)) {

                if (formatted.equalsIgnoreCase(forC)) {
                    String timeRange = "12:00:00 AM" + " To " + endTime;
                    startEndTimeText.setText(timeRange);
                } else if (formatted.equalsIgnoreCase(forC)) {
                    String timeRange = "12:00:00 AM" + " To " + endTime;
                    startEndTimeText.setText(timeRange);
                }

            } else if (formatted.equalsIgnoreCase(forC)) {
                String timeRange = "12:00:00 AM" + " To " + endTime;
                startEndTimeText.setText(timeRange);
            } else {
                String timeRange = "12:00:00 AM" + " To " + "11:59:59 PM";
                startEndTimeText.setText(timeRange);

            }
        }else{
            ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "Please select appropriate date");
        }


    }

    /**
     * Returns true only when opened from the vehicle list, after restoring the back icon and the
     * title on API 21 and above. The cast is valid because that flag is set only for a
     * LandingActivity host.
     */
    public boolean onBackPressed() {

        if (openedFromVehicleList) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                ((LandingActivity) host).setToolbarTitle("LIST VIEW");
            }
            return true;
        }
        return false;
    }

    @Override
    public void setErrorListener(ApiResponse error) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setHasOptionsMenu makes the framework call the fragment's menu methods below.
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the reports menu with the activity's inflater rather than the one passed in.
        MenuInflater mi = getActivity().getMenuInflater();
        mi.inflate(com.wabco.eicher.R.menu.reports_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Handles the filter header, which closes the drawer and the keyboard, and the two range
     * fields, which open the date and time pickers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.wabco.eicher.R.id.report_header_layout: {
                drawerLayout.closeDrawer(Gravity.RIGHT);
                hideKeyboard();

            }
            break;

            case com.wabco.eicher.R.id.start_end_date: {
                showDatePicker();

            }
            break;
            case com.wabco.eicher.R.id.start_end_time: {
                showTimePicker();
            }
            break;
            case com.wabco.eicher.R.id.submit_layout: {
                if (!AppUtils.isNetworkConnected(context)) {
                    AppUtils.showNoInternetDialog(context);
                }
                drawerLayout.closeDrawer(Gravity.RIGHT);
                hideKeyboard();
            }
            break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selectedItem = parent.getItemAtPosition(position).toString();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public ArrayList<VehicleInfo> getItems() {
        return null;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    /**
     * Builds the screen in order: back navigation when opened from the vehicle list, then the
     * views, then the report load or the offline dialog, then both spinners and the analytics
     * calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View layout = inflater.inflate(com.wabco.eicher.R.layout.fragment_reports_listview, container, false);
        context = getActivity();
        // Arguments must carry "FROM" when present. Back navigation that pops the back stack is
        // set up only for a LandingActivity host on API 21 and above.
        if (getArguments() != null) {
            if (getArguments().getString("FROM").equalsIgnoreCase("VEHICLELIST")) {
                if (host instanceof LandingActivity) {
                    openedFromVehicleList = true;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                        ((LandingActivity) host).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                    }
                }
            }
        }

        // initViews runs first because the loaders, spinners and analytics below all use the views
        // it binds.
        initViews(layout);

        boolean isConnected = ManagerRegistry.getInstance().getNetworkMonitor(getActivity()).isConnected();
        if (isConnected) {
            loadReportList();
        } else {
            showOfflineDialog(getActivity());
        }

        setupDateRangeSpinner();
        setupThresholdSpinner();


        logScreenView();

        return layout;
    }


    /**
     * The first open starts the range at six days ago and ends it today. Later opens parse the
     * current "y-M-d To y-M-d" text back into picker fields, subtracting one from each month, so
     * month 3 becomes index 2. Both limit the choice to between three months ago and today.
     */
    public void showDatePicker() {
        try {

            if (!datePickerShown) {
                final Calendar mCalendar = Calendar.getInstance();

                final Calendar startCal = Calendar.getInstance();
                startCal.add(Calendar.MONTH, -3);

                Calendar week = Calendar.getInstance();
                week.add(Calendar.DATE, -6);

                com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(this, week.get(Calendar.YEAR), week.get(Calendar.MONTH), week.get(Calendar.DAY_OF_MONTH),
                        mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                dpd.setMaxDate(mCalendar);
                dpd.setMinDate(startCal);
                dpd.setCancelable(false);
                dpd.setAutoHighlight(true);

                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
                datePickerShown = true;
            } else {
                final Calendar mCalendar = Calendar.getInstance();

                // A text that lacks " To " or has a non-numeric part throws here; the catch prints
                // it and no dialog shows.
                String dateRange = startEndDateText.getText().toString();
                String dateStartStr = dateRange.split(" To ")[0];
                String dateEndStr = dateRange.split(" To ")[1];


                int day1 = 0;
                int year = 0;
                int month = 0;
                int day = 0;
                int year1 = 0;
                int month1 = 0;
                String[] parts = dateStartStr.split("-");
                year = Integer.valueOf(parts[0]);
                month = Integer.valueOf(parts[1]) - 1;
                day = Integer.valueOf(parts[2]);

                String[] parts1 = dateEndStr.split("-");
                year1 = Integer.valueOf(parts1[0]);
                month1 = Integer.valueOf(parts1[1]) - 1;
                day1 = Integer.valueOf(parts1[2]);

                Calendar startCal = Calendar.getInstance();
                startCal.add(Calendar.MONTH, -3);

                com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(this, year, month, day,
                        year1, month1, day1);
                dpd.setMaxDate(mCalendar);
                dpd.setMinDate(startCal);
                dpd.setCancelable(false);

                dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void clearItems() {

    }


    /**
     * The first open limits the range to 00:00 through the current time. Later opens seed the
     * start, the end and the limits from the current time text.
     */
    public void showTimePicker() {
        try {

            if (!timePickerShown) {
                final Calendar mCalendar = Calendar.getInstance();

                com.borax12.materialdaterangepicker.time.TimePickerDialog dpd = com.borax12.materialdaterangepicker.time.TimePickerDialog.newInstance(this, mCalendar.get(Calendar.HOUR_OF_DAY),
                        mCalendar.get(Calendar.MINUTE), false);
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });

                dpd.setCancelable(false);
                dpd.setStartTime(0, 0);
                dpd.setEndTime(mCalendar.get(Calendar.HOUR_OF_DAY), mCalendar.get(Calendar.MINUTE));
                dpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
                timePickerShown = true;
            } else {
                String dateRange = startEndTimeText.getText().toString();
                String timeStartStr = dateRange.split(" To ")[0];
                String timeEndStr = dateRange.split(" To ")[1];

                // substring(0, 8) keeps "hh:mm:ss", so "02:05:00 PM" gives hour 2 and minute 5, in
                // twelve-hour form, for newInstance.
                String parts[] = timeStartStr.substring(0, 8).split(":");
                String parts1[] = timeEndStr.substring(0, 8).split(":");

                Calendar.getInstance();

                com.borax12.materialdaterangepicker.time.TimePickerDialog dpd = com.borax12.materialdaterangepicker.time.TimePickerDialog.newInstance(this,
                        Integer.valueOf(parts[0]), Integer.valueOf(parts[1]),false,Integer.valueOf(parts1[0]), Integer.valueOf(parts1[1]));
                dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });

                Log.d("start and end times after", timeStartStr+"---------"+timeEndStr);

                // Only AM in the start half and PM in the end half become a.m. and p.m. before
                // formatTime, whose result is split on ":" for the hour and minute limits. The
                // cast requires a LandingActivity2 host.
                if (timeStartStr.trim().contains("AM")) {
                    timeStartStr = timeStartStr.trim().replace("AM","a.m.");
                }



                if (timeEndStr.trim().contains("PM")) {
                    timeEndStr = timeEndStr.trim().replace("PM","p.m.");
                }

                Log.d("start and end times", timeStartStr+"---------"+timeEndStr);

                String startTime = ((LandingActivity2)getActivity()).formatTime(timeStartStr.trim());


                String endTime = ((LandingActivity2) getActivity()).formatTime(timeEndStr.trim());

                dpd.setStartTime(Integer.valueOf(startTime.split(":")[0]), Integer.valueOf(startTime.split(":")[1]));

                dpd.setEndTime(Integer.valueOf(endTime.split(":")[0]), Integer.valueOf(endTime.split(":")[1]));

                dpd.setCancelable(false);
                dpd.show(getActivity().getFragmentManager(), "Timepickerdialog");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 1000 updates the report using a one-based position, so 1 is reportChoices index 0.
     * Any other action updates the vehicle using a zero-based index into vehicleIds and
     * vehicleNames.
     */
    @Override
    public void onItemMoved(View v, int action, int position) {
        if (action == 1000) {
            selectedReportId = reportChoices.get(position - 1).getName();
            selectedReportUrl = reportChoices.get(position - 1).getUrl();
        } else {
            selectedVehicleId = vehicleIds.get(position);
            selectedVehicleName = vehicleNames.get(position);
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onError(int loaderId, String message) {

    }

    @Override
    public void setItems(ArrayList<VehicleInfo> vehicleInfos) {
    }

    /**
     * The filter action toggles the right drawer and returns true to consume the click; other
     * items return false so that other handlers can take them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        switch (item.getItemId()) {
            case R.id.reports_filter: {
                if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                    hideKeyboard();
                }
                return true;
            }
            default:
                return false;
        }
    }
}
