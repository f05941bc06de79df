/*
 * Shows one detailed vehicle report fetched from a report API, with a right-side filter drawer for
 * the date range, custom dates and times, a speed limit, a vehicle list and fault-code or idle
 * tabs. onCreate binds the views, then readIntentExtras takes the report path, vehicle and range
 * from the launching intent and starts a load, either directly or after fetching a speed level
 * through loader 128. loadReportData picks one of four URL builders, or a fallback, by
 * dateRangeIndex and runs the URL through loader 124; onResponse parses the JSON into reportRows
 * and fieldNames, and renderReport shows them as a summary panel or as a list. The flags
 * isFirstPage and hasNextPage tie paging together: scrolling to the list's end clears isFirstPage
 * and reloads, the builders then bound the next request by the last row's date, and onResponse
 * appends instead of replacing. clearItems shows the progress dialog and refresh hides it.
 */
package com.cylero.android.app.viewer.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ReportDetailsAdapter;
import app.api.loader.UrlLoader;
import app.api.loader.VehicleSpeedLevelLoader;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.callback.ViewPositionListener;
import app.manager.ManagerRegistry;
import app.model.ReportItem;
import app.model.StringListHolder;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import util.AppUtils;
import util.FontUtils;
import util.Logger;
import util.ToastUtils;

import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.cylero.android.app.viewer.views.CustomFontBoldTextView;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

/**
 * The activity is also its own list-state callback, loader response listener, adapter position
 * listener and date and time picker listener, so loader results, adapter picks and picker choices
 * all come back into this class.
 */
public class ReportDetailsActivity extends LandingActivity2 implements View.OnClickListener, ViewPositionListener, ApiResponseListener,
		ListStateCallback, com.borax12.materialdaterangepicker.date.DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener
{
	/**
	 * Page size sent as the size parameter of every report URL built here.
	 */
	int								pageSize			= 30;
	Toolbar							toolbar;
	CustomFontTextView				selectedText;
	DrawerLayout					drawerLayout;
	View							filterLayout;
	private ListView				vehicleList;
	ReportDetailsAdapter			reportAdapter;
	LinearLayoutManager				layoutManager;
	CustomFontTextView				noReportsText, noVehiclesText, submitText, noVehicleText;
	private CustomFontBoldTextView	dateInfoText;
	private String					startDate, endDate;
	private LinearLayout			vehiclesLayout;
	Spinner							dateSpinner;
	/**
	 * Vehicle sent as vehicleId in every URL; the all-vehicles fault tab sets it to 0.
	 */
	int								selectedVehicleId	= 0;
	/**
	 * Vehicle id the screen was opened with, restored by the active, inactive and all fault tabs.
	 */
	int								defaultVehicleId;
	LinearLayout					customRangeLayout;
	RelativeLayout					submitLayout, reportHeaderLayout;
	int								visibleChildCount, totalItemCount, lastVisiblePosition;
	String							speedFilter;
	private NestedScrollView		vehicleSummaryLayout;
	private CustomFontTextView		driverNameLabel, truckIdLabel, vinNumberLabel, distanceTraveledLabel, fuelConsumedLabel, avgFuelConsumedLabel,
		idleEngineLabel, driveEngineLabel, totalEngineLabel, harshAccelerationLabel, harshBrakeLabel, overSpeedCountLabel, maxSpeedLabel,
		overSpeedDurationLabel, distanceTraveledValue, fuelConsumedValue, avgFuelConsumedValue, idleEngineValue, driveEngineValue,
		totalEngineValue, harshAccelerationValue, harshBrakeValue, overSpeedCountValue, maxSpeedValue, overSpeedDurationValue;
	private CustomFontBoldTextView	driverNameValue, truckIdValue, vinNumberValue;
	String							startLocation, endLocation;
	/**
	 * reportUrlPath is the report's API path, such as /IdleReport, and drives every branch that
	 * picks URL parameters and visible controls; reportId is the toolbar title and, when it reads
	 * Vehicle Summary, also switches renderReport to the summary panel.
	 */
	String							reportId, reportUrlPath, fromScreen;
	String							vehicleName;
	ImageView						closeImage;
	/**
	 * Speed limit text that loadReportData copies into speedFilter before it goes into URLs;
	 * replaced by the SPEED extra, by the speed-level response or by the speed input on submit.
	 */
	private String					speedValue			= "60";
	/**
	 * Range choice matching the spinner position: 0 today, 1 yesterday, 2 last 7 days, 3 custom
	 * range; any other value takes the fallback URL in loadReportData.
	 */
	int								dateRangeIndex		= 0;
	CustomFontTextView				calendarFontText, calendarRangeFontText, clockFontText;
	/**
	 * datePickerShown and timePickerShown switch the dialogs from default opening values to values
	 * parsed from the current texts; hasNextPage holds listNext from the last page;
	 * rangeExceedsWeek is the result of the latest checkRangeExceedsWeek call and blocks a
	 * custom-range submit.
	 */
	boolean							datePickerShown		= false, timePickerShown = false, hasNextPage = false, rangeExceedsWeek = false;
	DatePicker						startDatePicker, endDatePicker;
	AppCompatEditText				speedInput;
	LinearLayout					speedLayout;
	CustomFontTextView				startEndTimeText, startEndDateText, totalCountText;
	Typeface						fontTypeface;
	RelativeLayout					addressLayout;
	CustomFontTextView				addressText;
	/**
	 * Codes sent as status for the fault-code report; faultStatus starts equal to activeStatus and
	 * is changed by the fault tabs.
	 */
	int								allStatus			= 0, activeStatus = 1, inactiveStatus = 2, faultStatus = 1;
	CustomFontTextView				activeSwitchText, inActiveSwitchText, allSwitchText, allVehSwitchText;
	/**
	 * Minutes sent as threshold and shown in the title for idle and stoppage reports; replaced by
	 * the THRESHOLD extra.
	 */
	private int						threshold			= 30;
	LinearLayout					idleAcSwitchLayout, faultCodeSwitchLayout;
	CustomFontTextView				idleSwitchText, idleAcSwitchText;
	ImageView						cancelImage;
	private MenuItem				filterMenuItem;
	/**
	 * True for a fresh first page and false only while a next page, started from the scroll
	 * listener, is loading. The builders read it to choose between a full-range URL and a paging
	 * URL, and onResponse reads it to choose between replacing and appending rows.
	 */
	private boolean					isFirstPage			= true;
	/**
	 * Replaced as a whole by setItems with the vehicles parsed from a 103 response.
	 */
	ArrayList<VehicleInfo>			vehicleItems		= new ArrayList<>();
	/**
	 * vehicleIds and vehicleNames are filled in step from the same parsed vehicles, so one index
	 * gives a vehicle's id and its name.
	 */
	ArrayList<String>				vehicleIds			= new ArrayList<>();
	ArrayList<String>				vehicleNames		= new ArrayList<>();
	/**
	 * listSize from the last response, kept as text; "0" when the response lacks it or sends it
	 * empty or as zero, and reset to "0" before each filter change.
	 */
	String							listSize			= "0";
	/**
	 * Set in onCreate to the activity itself.
	 */
	ListStateCallback				callback;
	/**
	 * Date value of the last row held before a next-page request, written by the builder that
	 * makes the request; onResponse drops new rows that repeat it.
	 */
	String							lastRecordDateTime;
	ArrayList<ReportItem>			reportTypes			= new ArrayList<>();
	/**
	 * Emptied when a first page arrives.
	 */
	ArrayList<Object>				pendingItems		= new ArrayList<>();
	/**
	 * One holder per report row, each holding the row's values in fieldNames order; cleared for a
	 * first page and appended to for a next page.
	 */
	ArrayList<StringListHolder>		reportRows			= new ArrayList<>();
	private Context					context;

	private FirebaseAnalytics		analytics;

	RecyclerView					reportRecycler;
	CustomFontTextView				noDetailsReportText;
	/**
	 * Names from the response's comma-separated fieldList, used to read each row's values and,
	 * when paging, to find the date column.
	 */
	String[]						fieldNames;

	/**
	 * Looks up every view once, wires the click listeners, limits the inline date pickers and
	 * fills the custom range texts with a default; readIntentExtras writes to these views, so this
	 * must run first.
	 */
	@SuppressLint("WrongViewCast")
	private void bindViews() {
		selectedText = findViewById(R.id.selected_txt);
		toolbar = findViewById(R.id.tool_bar_id);
		drawerLayout = findViewById(R.id.drawer_layout);
		// Locked closed, so a swipe cannot open the filter drawer; only openDrawer in
		// onOptionsItemSelected opens it.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
		RelativeLayout rightDrawer = findViewById(R.id.right_drawer);
		filterLayout = findViewById(R.id.report_filter_layout);
		ListView reportList = filterLayout.findViewById(R.id.reports_recycler_view);
		vehicleList = filterLayout.findViewById(R.id.vehicle_recycler_view);
		dateInfoText = findViewById(R.id.date_info_text);
		vehicleSummaryLayout = findViewById(R.id.vehicle_summary_lyt);
		//vehicle summary
		driverNameLabel = vehicleSummaryLayout.findViewById(R.id.tv_driver_name);
		driverNameValue = vehicleSummaryLayout.findViewById(R.id.tv_driver_name_val);
		truckIdLabel = vehicleSummaryLayout.findViewById(R.id.tv_truck_id);
		truckIdValue = vehicleSummaryLayout.findViewById(R.id.tv_truck_id_val);
		vinNumberLabel = vehicleSummaryLayout.findViewById(R.id.tv_vin_number);
		vinNumberValue = vehicleSummaryLayout.findViewById(R.id.tv_vin_number_val);
		distanceTraveledLabel = vehicleSummaryLayout.findViewById(R.id.tv_distance_traveled);
		distanceTraveledValue = vehicleSummaryLayout.findViewById(R.id.tv_distance_traveled_val);
		fuelConsumedLabel = vehicleSummaryLayout.findViewById(R.id.tv_fuel_consumed);
		fuelConsumedValue = vehicleSummaryLayout.findViewById(R.id.tv_fuel_consumed_val);
		avgFuelConsumedLabel = vehicleSummaryLayout.findViewById(R.id.tv_avg_fuel_consumed);
		avgFuelConsumedValue = vehicleSummaryLayout.findViewById(R.id.tv_avg_fuel_consumed_val);
		idleEngineLabel = vehicleSummaryLayout.findViewById(R.id.tv_idle_engine);
		idleEngineValue = vehicleSummaryLayout.findViewById(R.id.tv_idle_engine_val);
		driveEngineLabel = vehicleSummaryLayout.findViewById(R.id.tv_drive_engine);
		driveEngineValue = vehicleSummaryLayout.findViewById(R.id.tv_drive_engine_val);
		totalEngineLabel = vehicleSummaryLayout.findViewById(R.id.tv_total_engine);
		totalEngineValue = vehicleSummaryLayout.findViewById(R.id.tv_total_engine_val);
		harshAccelerationLabel = vehicleSummaryLayout.findViewById(R.id.tv_harsh_acceleration);
		harshAccelerationValue = vehicleSummaryLayout.findViewById(R.id.tv_harsh_acceleration_val);
		harshBrakeLabel = vehicleSummaryLayout.findViewById(R.id.tv_harsh_break);
		harshBrakeValue = vehicleSummaryLayout.findViewById(R.id.tv_harsh_break_val);
		overSpeedCountLabel = vehicleSummaryLayout.findViewById(R.id.tv_over_speed_count);
		overSpeedCountValue = vehicleSummaryLayout.findViewById(R.id.tv_over_speed_count_val);
		maxSpeedLabel = vehicleSummaryLayout.findViewById(R.id.tv_max_speed);
		maxSpeedValue = vehicleSummaryLayout.findViewById(R.id.tv_max_speed_val);
		overSpeedDurationLabel = vehicleSummaryLayout.findViewById(R.id.tv_over_speed_duration);
		overSpeedDurationValue = vehicleSummaryLayout.findViewById(R.id.tv_over_speed_duration_val);
		cancelImage = filterLayout.findViewById(R.id.cancel_img);
		cancelImage.setOnClickListener(this);
		submitText = filterLayout.findViewById(R.id.submit_txt);
		submitText.setOnClickListener(this);
		noReportsText = filterLayout.findViewById(R.id.no_reports_txt);
		noVehiclesText = filterLayout.findViewById(R.id.no_vehicles_txt);
		// Both fields point at one view, so text set through noVehicleText appears in the view
		// that showNoVehicles and showNoVehicleFound make visible.
		noVehicleText = noVehiclesText;
		LinearLayout vehiclesListLayout = filterLayout.findViewById(R.id.vehicles_layout);
		LinearLayout reportsListLayout = filterLayout.findViewById(R.id.reports_layout);

		reportRecycler = findViewById(R.id.report_detail_recycler_view);
		// The manager is kept in a field because the scroll listener in renderReport reads child
		// counts and the first visible position from it.
		layoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
		reportRecycler.setLayoutManager(layoutManager);
		reportRecycler.setHasFixedSize(true);
		reportRecycler.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
		noDetailsReportText = findViewById(R.id.no_details_report_txt);

		vehiclesLayout = findViewById(R.id.vehicles_layout);
		dateSpinner = filterLayout.findViewById(R.id.date_spinner);
		submitLayout = filterLayout.findViewById(R.id.submit_layout);
		submitLayout.setOnClickListener(this);
		reportHeaderLayout = filterLayout.findViewById(R.id.report_header_layout);
		reportHeaderLayout.setOnClickListener(this);
		startDatePicker = findViewById(R.id.start_date_picker);
		endDatePicker = findViewById(R.id.end_date_picker);
		customRangeLayout = findViewById(R.id.custom_range_select_layout);
		customRangeLayout.setVisibility(View.GONE);

		// Both inline pickers span from a week back to now; at a moment on day 10, the earliest
		// pickable moment is the same time on day 3.
		startDatePicker.setMaxDate(new Date().getTime());
		endDatePicker.setMaxDate(new Date().getTime());

		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date today = new Date();
		Calendar weekBackCal = Calendar.getInstance();
		weekBackCal.setTime(today);
		weekBackCal.add(Calendar.DAY_OF_MONTH, -7);
		long weekBack = weekBackCal.getTime().getTime();
		startDatePicker.setMinDate(weekBack);
		endDatePicker.setMinDate(weekBack);
		speedLayout = filterLayout.findViewById(R.id.speed_layout);
		speedInput = filterLayout.findViewById(R.id.speed_txt);
		calendarFontText = findViewById(R.id.calendar_font_txt);
		calendarRangeFontText = findViewById(R.id.calendar_start_end__font_txt);
		clockFontText = findViewById(R.id.clock_font_txt);
		// The shared typeface is loaded once and applied to the calendar and clock icon texts.
		fontTypeface = FontUtils.getTypeface(this);
		FontUtils.applyTypeface(calendarFontText, fontTypeface);
		FontUtils.applyTypeface(clockFontText, fontTypeface);
		FontUtils.applyTypeface(calendarRangeFontText, fontTypeface);

		TimePicker startTimePicker = filterLayout.findViewById(R.id.start_time_picker);
		startEndDateText = filterLayout.findViewById(R.id.start_end_date);
		startEndTimeText = filterLayout.findViewById(R.id.start_end_time);
		// Tapping the date text opens the range dialog, whose result comes back through onDateSet.
		startEndDateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showStartDatePicker();
			}
		});
		// Tapping the time text opens the time range dialog, whose result comes back through
		// onTimeSet.
		startEndTimeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		// Gives the custom range texts a default of six days back through today and midnight to
		// now, so a custom range has values before anything is picked; readIntentExtras overwrites
		// them when the screen comes from the report list.
		setDefaultDateRange(6);
		idleAcSwitchLayout = findViewById(R.id.idle_ac_switch_layout);
		idleSwitchText = findViewById(R.id.idle_switch_txt);
		idleSwitchText.setOnClickListener(this);
		idleAcSwitchText = findViewById(R.id.idle_ac_switch_txt);
		idleAcSwitchText.setOnClickListener(this);
		totalCountText = findViewById(R.id.total_count_txt);
		faultCodeSwitchLayout = findViewById(R.id.fault_code_report_switch_layout);
		allSwitchText = findViewById(R.id.all_switch_txt);
		allSwitchText.setOnClickListener(this);
		activeSwitchText = findViewById(R.id.active_switch_txt);
		activeSwitchText.setOnClickListener(this);
		inActiveSwitchText = findViewById(R.id.in_active_switch_txt);
		inActiveSwitchText.setOnClickListener(this);
		allVehSwitchText = findViewById(R.id.all_veh_switch_txt);
		allVehSwitchText.setOnClickListener(this);

		addressLayout = findViewById(R.id.address_layout);

		addressText = findViewById(R.id.address_txt);

		closeImage = findViewById(R.id.close_img);
		// consumes clicks so they do not reach the views below
		addressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAddressLayout();
			}
		});
	}

	/**
	 * Called by the close icon; the address panel is shown again by LoadAddressTask.
	 */
	public void hideAddressLayout() {
		addressLayout.setVisibility(View.GONE);
	}

	/**
	 * Fills the range spinner from the report_detail_date_range array, shows the label of the
	 * current range and reacts to later picks; a pick only updates fields and visibility, and the
	 * load waits for submit.
	 */
	private void setupDateSpinner() {
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				android.R.id.text1,
				getResources().getStringArray(R.array.report_detail_date_range));
		dateSpinner.setSelection(dateRangeIndex, true);

		dateSpinner.setAdapter(spinnerArrayAdapter);
		// Labels exist only for the three preset ranges; for the custom range buildCustomRangeUrl
		// writes the label when it builds the URL.
		if (dateRangeIndex == 0) {
			dateInfoText.setText("Today");
		} else if (dateRangeIndex == 1) {
			dateInfoText.setText("Yesterday");
		} else if (dateRangeIndex == 2) {
			dateInfoText.setText("Last 7 days");
		}
		dateSpinner.setSelection(dateRangeIndex, true);
		// For the custom range the START_DATE extra goes into the date text and END_DATE into the
		// time text, matching where readIntentExtras puts them.
		if (dateRangeIndex == 3) {
			customRangeLayout.setVisibility(View.VISIBLE);
			startEndDateText.setText(getIntent().getExtras().getString("START_DATE"));
			startEndTimeText.setText(getIntent().getExtras().getString("END_DATE"));
		}
		// The listener also fires for the initial selection, so dateRangeIndex follows the spinner
		// from the first layout pass.
		dateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				dateRangeIndex = position;
				// Custom range: show the range fields and, when both texts are blank, refill them
				// with the default week before they are copied into startDate and endDate below.
				if (position == 3) {
					customRangeLayout.setVisibility(View.VISIBLE);
					if (startEndDateText.getText().toString().equalsIgnoreCase("") && startEndTimeText.getText().toString()
							.equalsIgnoreCase("")) {
						setDefaultDateRange(6);
					}
				} else if (position == 2) {
					// For last 7 days the range fields stay visible only for
					// /VehicleRunningReport; other reports hide them and return without touching
					// startDate or endDate.
					if (reportUrlPath.equalsIgnoreCase("/VehicleRunningReport")) {
						customRangeLayout.setVisibility(View.VISIBLE);
						if (startEndDateText.getText().toString().equalsIgnoreCase("") && startEndTimeText.getText().toString()
								.equalsIgnoreCase("")) {
							setDefaultDateRange(6);
						}
					} else {
						customRangeLayout.setVisibility(View.GONE);
						return;
					}
				} else {
					// Today and yesterday hide the range fields; their bounds come from the clock
					// when the URL is built.
					customRangeLayout.setVisibility(View.GONE);
					return;
				}
				// startDate and endDate hold the texts as shown, each in the form "start To end".
				startDate = startEndDateText.getText().toString();
				endDate = startEndTimeText.getText().toString();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Reads the launch extras only when FROM is REPORTSLIST, sets up the controls and title for
	 * that report and starts the first load; setupDateSpinner runs whatever the source.
	 */
	private void readIntentExtras() {
		fromScreen = getIntent().getExtras().getString("FROM");

		// getExtras is used without a null check, so this screen must be started with extras that
		// include FROM.
		if (fromScreen.equalsIgnoreCase("REPORTSLIST")) {
			threshold = getIntent().getExtras().getInt("THRESHOLD");
			startDate = getIntent().getExtras().getString("START_DATE");
			startEndDateText.setText(startDate);
			endDate = getIntent().getExtras().getString("END_DATE");
			startEndTimeText.setText(endDate);
			dateRangeIndex = getIntent().getExtras().getInt("SELECTED_DATE");
			reportId = getIntent().getExtras().getString("selected_report_id");
			reportUrlPath = getIntent().getExtras().getString("selected_report_id_url");
			selectedVehicleId = getIntent().getExtras().getInt("selected_vehicle_id");
			defaultVehicleId = selectedVehicleId;
			vehicleName = getIntent().getExtras().getString("selected_vehicle_name");

			//firebase
			Bundle bundle = new Bundle();
			// Records the opened report with Firebase Analytics as a screen view and a
			// select-content event named by reportId.
			bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, reportId);
			bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "11");
			bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");

			analytics.setCurrentScreen(this, reportId, "Reports");
			analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

			// Only the over-speed report keeps the speed input visible and takes its limit from
			// the SPEED extra.
			if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
				speedValue = getIntent().getExtras().getString("SPEED");
			} else {
				speedLayout.setVisibility(View.GONE);
			}
			if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
				idleAcSwitchLayout.setVisibility(View.GONE);
			} else {
				idleAcSwitchLayout.setVisibility(View.GONE);
			}
			// The fault tabs show for /FaultCodeReport and hide for any other report.
			if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
				faultCodeSwitchLayout.setVisibility(View.VISIBLE);
			} else {
				faultCodeSwitchLayout.setVisibility(View.GONE);
			}
			// A vehicle name of "0" is shown as the all string; the title adds the threshold in
			// minutes for idle and stoppage reports and the speed for the over-speed report.
			if (vehicleName != null) {
				if (vehicleName.equalsIgnoreCase("0")) {
					if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
						selectedText.setText(getResources().getString(R.string.all) + " - (Threshold - " + threshold + "min)");
					} else if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						selectedText.setText(getResources().getString(R.string.all) + " - (Speed - " + speedFilter + "km/h)");
					} else {
						selectedText.setText(getResources().getString(R.string.all));
					}
				} else {
					if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
						selectedText.setText(vehicleName + " - (Threshold - " + threshold + "min)");
					} else if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						selectedText.setText(vehicleName + " - (Speed - " + speedFilter + "km/h)");
					} else {
						selectedText.setText(vehicleName);
					}
				}
			}
			selectedText.setTextColor(getResources().getColor(R.color.black));
			// These two paths load nothing and show the work_progress message in place of the
			// list.
			if (reportUrlPath.equalsIgnoreCase("/movement") || reportUrlPath.equalsIgnoreCase("/TravelDetailReport")) {
				showWorkInProgress();
			} else {
				// With no connection nothing is loaded and showOfflineDialog is shown instead.
				if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()) {
					// Over-speed with a SPEED extra loads through scheduleReportLoad; without one
					// the vehicle's speed level is fetched first, and its response in onResponse
					// schedules the load.
					if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						if (getIntent().getExtras().getString("SPEED") != null) {
							speedValue = getIntent().getExtras().getString("SPEED");
							speedInput.setText(speedValue);
							scheduleReportLoad();
						} else {
							loadSpeedLevel();
						}
					} else {
						loadReportData();
					}
				} else {
					showOfflineDialog(this);
				}
			}
		}

		// Runs after the extras so the spinner starts at the stored dateRangeIndex.
		setupDateSpinner();
	}

	/**
	 * Asks for the selected vehicle's speed level through loader 128; the result returns to
	 * onResponse with request id 128.
	 */
	private void loadSpeedLevel() {
		Loader loader = LoaderManager.getInstance(this).getLoader(128);
		Bundle b = new Bundle();
		b.putString("selected_vehicle_id", String.valueOf(selectedVehicleId));

		// initLoader would reuse an existing loader with its old arguments, so later requests go
		// through restartLoader to send the new bundle.
		if (loader == null)
			LoaderManager.getInstance(this).initLoader(128, b, new VehicleSpeedLevelLoader(this, this));
		else
			LoaderManager.getInstance(this).restartLoader(128, b, new VehicleSpeedLevelLoader(this, this));
	}

	/**
	 * Builds the report URL for the current range, vehicle and filters and runs it through loader
	 * 124; the JSON result returns in onResponse. Called for a first page and, with isFirstPage
	 * false, for each next page.
	 */
	public void loadReportData() {
		try {
			// clearItems shows the progress dialog; refresh in the response path dismisses it.
			clearItems();
			String orgId = ManagerRegistry.getInstance().getPreferencesManager(this).getString("orgidvalue");
			Logger.debug(String.valueOf(reportUrlPath));
			DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date d = new Date();
			String currentDate;
			// A DATE extra replaces today's date as the day the today and fallback URLs cover; the
			// time part still comes from the clock, for example "14:05:09".
			if (getIntent().getExtras().getString("DATE") == null) {
				currentDate = dateFormat.format(d).split(" ")[0];
			} else {
				currentDate = getIntent().getExtras().getString("DATE");
			}
			String currentTime = dateFormat.format(d).split(" ")[1];

			// Every branch copies speedValue, so speedFilter is the speed sent in the URLs and
			// shown in the title.
			if (getIntent().getExtras().getString("SPEED") != null) {
				if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
					speedFilter = speedValue;
				} else {
					speedFilter = speedValue;
				}
			} else {
				speedFilter = speedValue;
			}
			if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
				selectedText.setText(vehicleName + " - (Threshold - " + threshold + "min)");
			} else if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
				selectedText.setText(vehicleName + " - (Speed - " + speedFilter + "Km/h)");
			} else {
				selectedText.setText(vehicleName);
			}

			String url;
			// Each builder gets null as its url argument and returns the URL it builds; the custom
			// range reads its bounds from the range texts at this moment.
			if (dateRangeIndex == 0) {
				url = buildTodayUrl(null, currentDate, currentTime, orgId);
			} else if (dateRangeIndex == 1) {
				url = buildYesterdayUrl(d, dateFormat, null, orgId);
			} else if (dateRangeIndex == 2) {
				url = buildLast7DaysUrl(d, null, dateFormat, orgId);
			} else if (dateRangeIndex == 3) {
				startDate = startEndDateText.getText().toString();
				endDate = startEndTimeText.getText().toString();
				url = buildCustomRangeUrl(null, orgId, startDate, endDate);
			} else {
				// Fallback for any other index: today from midnight to now with speed 0.
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&speed=0&size=" + pageSize + "&threshold=" + threshold;
			}
			Log.i("url", "---->" + url);

			Bundle bundle = new Bundle();
			bundle.putString("URL", url);

			// initLoader for the first request and restartLoader after that, so each page or
			// filter change fetches with its new URL.
			if (LoaderManager.getInstance(this).getLoader(124) == null)
				LoaderManager.getInstance(this).initLoader(124, bundle, new UrlLoader(this, this));
			else
				LoaderManager.getInstance(this).restartLoader(124, bundle, new UrlLoader(this, this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Draws reportRows after a response. For the Vehicle Summary report it fills the summary panel
	 * from the first row and stops; for other reports it shows the rows in the list, creating an
	 * adapter for a first page and notifying it for a next page, and adds the scroll listener that
	 * loads more.
	 */
	private void renderReport() {
		Log.i("reportDetail", "------->" + reportRows.size());
		try {
			// The summary reads only the first row; value i belongs to field fieldNames[i], so
			// both must come from the same response.
			if (reportRows.size() > 0 && reportId.trim().equalsIgnoreCase("Vehicle Summary")) {
				for (int i = 0; i < reportRows.get(0).getItems().size(); i++) {
					String fieldName = fieldNames[i].trim();
					// The panel is made visible and the list hidden only in this DriverName
					// branch; the other fields only fill their labels and values.
					if (fieldName.equalsIgnoreCase("DriverName")) {
						updateResultCount(false);
						vehicleSummaryLayout.setVisibility(View.VISIBLE);
						driverNameLabel.setVisibility(View.VISIBLE);
						driverNameValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						driverNameValue.setVisibility(View.VISIBLE);
						reportRecycler.setVisibility(View.GONE);
					} else if (fieldName.equalsIgnoreCase("VehicleNo")) {
						truckIdLabel.setVisibility(View.VISIBLE);
						truckIdValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						truckIdValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("VinNumber")) {
						vinNumberLabel.setVisibility(View.VISIBLE);
						vinNumberValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						vinNumberValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("DistanceTraveled")) {
						distanceTraveledLabel.setVisibility(View.VISIBLE);
						distanceTraveledValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						distanceTraveledValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("FuelConsumed")) {
						fuelConsumedLabel.setVisibility(View.VISIBLE);
						fuelConsumedValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						fuelConsumedValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("AvgFuelConsumedKmL")) {
						try {
							// The value is rounded up to two decimals and printed without trailing
							// zeros: "7.123" becomes 7.13 and prints "7.13", while "7.10" prints
							// "7.1". A value that fails to parse is printed as an error and the
							// old text stays.
							double rawValue = Double.valueOf((String) reportRows.get(0).getItems().get(i));
							BigDecimal bd = BigDecimal.valueOf(rawValue);
							bd = bd.setScale(2, BigDecimal.ROUND_CEILING);
							rawValue = bd.floatValue();
							final DecimalFormat df = new DecimalFormat("#.##");
							avgFuelConsumedLabel.setVisibility(View.VISIBLE);
							avgFuelConsumedValue.setText("" + df.format(rawValue));
						} catch (Exception e) {
							e.printStackTrace();
						}
						avgFuelConsumedValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("TotalEngineHrs")) {
						totalEngineLabel.setVisibility(View.VISIBLE);
						totalEngineValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						totalEngineValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("HarshAccelerationCount")) {
						harshAccelerationLabel.setVisibility(View.VISIBLE);
						harshAccelerationValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						harshAccelerationValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("HarshBrakeCount")) {
						harshBrakeLabel.setVisibility(View.VISIBLE);
						harshBrakeValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						harshBrakeValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("overSpeedCount")) {
						overSpeedCountLabel.setVisibility(View.VISIBLE);
						// Counts may arrive as "12.0" or "12"; a value with a point is truncated
						// through a double, so both print 12.
						String newDoubleValue = ((String) reportRows.get(0).getItems().get(i)).trim();
						int newIntValue;
						if (newDoubleValue.contains(".")) {
							newIntValue = (int) Double.parseDouble(newDoubleValue);
						} else {
							newIntValue = Integer.parseInt(newDoubleValue);
						}
						overSpeedCountValue.setText("" + newIntValue);
						overSpeedCountValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("maxspeed")) {
						maxSpeedLabel.setVisibility(View.VISIBLE);
						maxSpeedValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						maxSpeedValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("idleEngineHrs")) {
						idleEngineLabel.setVisibility(View.VISIBLE);
						idleEngineValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						idleEngineValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("moveEngineHrs")) {
						driveEngineLabel.setVisibility(View.VISIBLE);
						driveEngineValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						driveEngineValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("TotalEngineHrs")) {
						totalEngineLabel.setVisibility(View.VISIBLE);
						totalEngineValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						totalEngineValue.setVisibility(View.VISIBLE);
					} else if (fieldName.equalsIgnoreCase("Overspeeddurationtime")) {
						overSpeedDurationLabel.setVisibility(View.VISIBLE);
						overSpeedDurationValue.setText("" + (String) reportRows.get(0).getItems().get(i));
						overSpeedDurationValue.setVisibility(View.VISIBLE);
					}
				}
				// Returning here skips the list path, so the summary report never builds an
				// adapter or a scroll listener.
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When the summary loop throws, the method still ends here, because the summary report
		// never uses the list.
		if (reportId.trim().equalsIgnoreCase("Vehicle Summary")) {
			return;
		}
		if (reportRows.size() > 0) {
			updateResultCount(true);

			// First page: a new adapter over reportRows replaces the old one. Next page: rows were
			// appended to the same list, so notifying the existing adapter is enough, and the flag
			// goes back to true so a later scroll can load again.
			if (isFirstPage) {
				isFirstPage = true;
				reportAdapter = new ReportDetailsAdapter(this, this, 1001, reportUrlPath, reportRows, fieldNames);
				Log.i("reportDetail", "--111----->" + reportRows.size());
				reportRecycler.setAdapter(reportAdapter);
			} else {
				reportAdapter.notifyDataSetChanged();
				isFirstPage = true;
			}
			// The adapter reports item positions back through onItemMoved.
			reportAdapter.setListener(this);

			// loads the next page once the list is scrolled to its end
			reportRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					// Only downward scrolls are checked.
					if (dy > 0) {
						visibleChildCount = layoutManager.getChildCount();
						totalItemCount = layoutManager.getItemCount();
						lastVisiblePosition = layoutManager.findFirstVisibleItemPosition();

						if (isFirstPage) {
							// The end is reached when the shown rows cover the total: with 8 rows
							// shown, the first at position 22 and 30 rows in all, 8 + 22 = 30
							// starts the next page if the last response had listNext.
							if (visibleChildCount + lastVisiblePosition >= totalItemCount) {
								Logger.debug("last item ");
								if (hasNextPage) {
									// Clearing the flag before loadReportData makes the builder
									// produce a paging URL and makes onResponse append; it also
									// blocks further loads until a response sets the flag back.
									isFirstPage = false;
									loadReportData();
									return;
								}
							}
							// Without a next page the flag stays true, so each later scroll to the
							// end checks again.
							isFirstPage = true;
						}
					}
				}
			});
		} else {
			showNoReports();
		}
		// The submit button hides when both the no-reports and the no-vehicles messages are
		// showing.
		if (noReportsText.getVisibility() == View.VISIBLE && noVehiclesText.getVisibility() == View.VISIBLE) {
			submitText.setVisibility(View.GONE);
		} else {
			submitText.setVisibility(View.VISIBLE);
		}
		// Dismisses the progress dialog.
		refresh();
	}

	/**
	 * Shows the list when asked, hides the empty message and prepares a "Total count : N" text
	 * from reportRows; the count view itself stays hidden.
	 */
	public void updateResultCount(boolean isVisible) {
		if (isVisible) {
			reportRecycler.setVisibility(View.VISIBLE);
		}
		noDetailsReportText.setVisibility(View.GONE);
		noDetailsReportText.setText(getResources().getString(R.string.no_reports_found));
		String message = "";
		if (reportRows != null && reportRows.size() > 0) {
			if (!listSize.equalsIgnoreCase("0")) {
				message = message + "Total count" + " : " + reportRows.size();
			} else {
				message = message + "Total count" + " : " + reportRows.size();
			}
		}
		totalCountText.setText(message);
		totalCountText.setVisibility(View.GONE);
	}

	/**
	 * Stores the callback used by the vehicle response; onCreate passes the activity, so setItems
	 * and refresh called on it land in this class.
	 */
	private void setCallback(Context callback) {
		this.callback = (ListStateCallback) callback;
	}

	private void closeDrawer() {
		drawerLayout.closeDrawer(Gravity.RIGHT);
	}

	/**
	 * Sets rangeExceedsWeek from two yyyy-MM-dd strings: more than 6 whole days between them, in
	 * either order, counts as over a week. Day 1 to day 7 is 6 days and passes; day 1 to day 8 is
	 * 7 and fails. A parse failure leaves the flag as it was.
	 */
	public void checkRangeExceedsWeek(String startDateString, String endDateString) {
		Log.i("start date", "---->" + startDateString + "---" + endDateString);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

		try {
			Date currentDateStart = format.parse(startDateString);
			Date currentDateEnd = format.parse(endDateString);

			long later;
			long earlier;
			// Taking the larger minus the smaller makes the result independent of argument order.
			if (currentDateEnd.getTime() > currentDateStart.getTime()) {
				later = currentDateEnd.getTime();
				earlier = currentDateStart.getTime();
			} else {
				later = currentDateStart.getTime();
				earlier = currentDateEnd.getTime();
			}
			long difference = later - earlier;

			long ONE_DAY = 1000 * 60 * 60 * 24;
			// Converting milliseconds to days
			int diffInDays = (int) (difference / ONE_DAY);
			Log.i("diffInDays", "--->" + diffInDays);
			// Integer division drops partial days, so only whole days count toward the limit.
			if (diffInDays <= 6) {
				rangeExceedsWeek = false;
			} else {
				rangeExceedsWeek = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Part of the list-state callback; dismisses the progress dialog shown by clearItems.
	 */
	@Override
	public void refresh() {
		dismissProgressDialog();
	}

	/**
	 * Loader errors are only logged.
	 */
	@Override
	public void onError(int requestId, String errorMessage) {
		Logger.debug(errorMessage);
	}

	/**
	 * Routes loader results by request id: 124 is a report page, 128 a speed level and 103 a
	 * vehicle list.
	 */
	@Override
	public void onResponse(int requestId, byte[] response) {
		if (requestId == 124) {
			try {
				Log.e("LandingActivity", ":::" + new String(response));
				// The body is one JSON object; resultCode 1 carries rows, 0 means no rows, and any
				// other code or a missing code shows the empty message.
				org.json.JSONObject jsonObject = new org.json.JSONObject(new String(response));
				if (jsonObject.has("resultCode")) {
					if (jsonObject.getString("resultCode").equalsIgnoreCase("1")) {
						// A first page replaces earlier rows, so both lists are emptied before
						// parsing; a next page keeps them to append to.
						if (isFirstPage) {
							if (pendingItems != null && pendingItems.size() > 0)
								pendingItems.clear();
						}
						if (isFirstPage) {
							if (reportRows != null && reportRows.size() > 0)
								reportRows.clear();
						}
						// Without listName there is no array to read, and the method returns
						// without drawing.
						if (!jsonObject.has("listName")) {
							return;
						}

						// hasNextPage follows listNext and later decides whether scrolling to the
						// end loads another page; a missing listNext throws into the JSON catch
						// below.
						if (jsonObject.getBoolean("listNext")) {
							hasNextPage = jsonObject.getBoolean("listNext");
						} else {
							hasNextPage = false;
						}

						// listSize takes the sent value only when it is present, non-empty and not
						// "0"; otherwise it is "0".
						String listSizeValue;
						if (jsonObject.has("listSize") && jsonObject.getString("listSize") != null
								&& !(listSizeValue = jsonObject.getString("listSize").toString()).isEmpty()
								&& !listSizeValue.equalsIgnoreCase("0")) {
							listSize = jsonObject.getString("listSize").toString();
						} else {
							listSize = "0";
						}
						// listName names the key of the row array: a listName of "rows" means the
						// rows are read from the "rows" array.
						String reportName = jsonObject.getString("listName").toString();
						if (reportName == null)
							return;

						org.json.JSONArray jsonResultArray = jsonObject.getJSONArray(reportName);
						Log.i("JSOONNNNNN ARRAY", "-------->" + jsonResultArray.length());
						// fieldList fixes the column order of every row; names keep their spaces
						// here and are trimmed where used.
						fieldNames = jsonObject.getString("fieldList").toString().split(",");

						// An empty array shows the empty message on a first page; on a next page
						// the old rows stay and the flag goes back to true.
						if (jsonResultArray.length() <= 0) {
							if (isFirstPage) {
								refresh();
								showNoReports();
								return;
							}
							refresh();
							isFirstPage = true;
							return;
						}
						if (isFirstPage) {
							// First page: one row per array element, read field by field in
							// fieldNames order through getJsonValue, so a missing field gets the
							// no_value text.
							for (int i = 0; i < jsonResultArray.length(); i++) {
								ArrayList<String> itemsList = new ArrayList<>();
								for (int j = 0; j < fieldNames.length; j++) {
									// For the idle reports the idleTime test gives the same answer
									// for every field of a row, so a zero idle time in any listed
									// form leaves that row with no values.
									if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
										// rows without idle time are skipped
										String idleTime = getJsonValue(jsonResultArray.getJSONObject(i), "idleTime").toString();
										if (!idleTime.equalsIgnoreCase("0.00") && !idleTime.equalsIgnoreCase("0.0") && !idleTime.equalsIgnoreCase(
												"0") && !idleTime.equalsIgnoreCase("0:00") && !idleTime.equalsIgnoreCase(
												"0:0") && !idleTime.equalsIgnoreCase("0")) {
											String itemValue = getJsonValue(jsonResultArray.getJSONObject(i), fieldNames[j].trim()).toString();
											itemsList.add(itemValue);
										}
									} else {
										String itemValue = getJsonValue(jsonResultArray.getJSONObject(i), fieldNames[j].trim()).toString();
										itemsList.add(itemValue);
									}
								}
								// Only rows with values are added; an empty row on a first page
								// shows the empty message.
								if (itemsList.size() > 0) {
									StringListHolder stringListHolder = new StringListHolder(itemsList);
									reportRows.add(stringListHolder);
									refresh();
								} else {
									if (isFirstPage) {
										refresh();
										showNoReports();
									} else {
										refresh();
										isFirstPage = true;
									}
								}
							}
						} else {
							// next page: skip rows that repeat the last record of the previous page
							for (int i = 1; i < jsonResultArray.length(); i++) {
								// Starts at index 1: a next-page request is bounded by the last
								// row's date, so its first element is taken as that last row
								// again.
								ArrayList<String> itemsList = new ArrayList<>();
								boolean isRepeat = false;
								for (int j = 0; j < fieldNames.length; j++) {
									String newDateTime = getJsonValue(jsonResultArray.getJSONObject(i), fieldNames[j].trim()).toString();
									Log.i("newDateTime", "--->" + lastRecordDateTime + "-------" + newDateTime);
									// Any field equal to the last row's date marks the row as a
									// repeat, whichever column holds it.
									if (lastRecordDateTime.trim().equalsIgnoreCase(newDateTime.trim())) {
										Log.i("pos", "--->" + i + "---" + j);
										isRepeat = true;
									}
									String itemValue = getJsonValue(jsonResultArray.getJSONObject(i), fieldNames[j].trim()).toString();
									itemsList.add(itemValue);
								}
								StringListHolder stringListHolder = new StringListHolder(itemsList);
								if (!isRepeat) {
									reportRows.add(stringListHolder);
								}
							}
						}
						// Draws the updated rows; refresh below dismisses the dialog in case
						// renderReport returned early.
						renderReport();
					} else if (jsonObject.getString("resultCode").equalsIgnoreCase("0")) {
						// resultCode 0 means no rows: a first page shows the empty message, and a
						// next page keeps the old rows and re-enables paging.
						if (isFirstPage) {
							showNoReports();
						} else {
							isFirstPage = true;
						}
					} else {
						showNoReports();
					}
				} else {
					showNoReports();
				}
				// Reached by every branch above that does not return, so the dialog is dismissed
				// even when nothing was drawn.
				refresh();
			} catch (org.json.JSONException e) {
				// A malformed body, or a failure in any step above, shows the empty message and
				// dismisses the dialog.
				e.printStackTrace();
				showNoReports();
				refresh();
			} catch (Exception e) {
				e.printStackTrace();
				showNoReports();
				refresh();
			}
		} else if (requestId == 128) {
			try {
				// The speed-level body is the speed as plain text, which becomes speedValue and
				// the input's text; the report load follows whether or not reading it worked.
				if (response != null) {
					speedValue = (new String(response));
					speedInput.setText(speedValue);
				}
				scheduleReportLoad();
			} catch (Exception e) {
				e.printStackTrace();
				scheduleReportLoad();
			}
		} else if (requestId == 103) {
			try {
				// A vehicle-list body holds a result array; each entry is read into a VehicleInfo,
				// and an entry that fails shows the no-vehicle message and is skipped while the
				// loop goes on.
				org.json.JSONObject jsonObject = new org.json.JSONObject(new String(response));
				org.json.JSONArray jsonArray = jsonObject.getJSONArray("result");
				ArrayList<VehicleInfo> loadedVehicles = new ArrayList<>();

				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						VehicleInfo vehicleItem = new VehicleInfo();
						vehicleItem.setVehicleId(jsonArray.getJSONObject(i).getInt("vehicleid"));
						vehicleItem.setGeoZoneCount(jsonArray.getJSONObject(i).getInt("geozonecount"));
						vehicleItem.setLiveTrack(jsonArray.getJSONObject(i).getInt("live_track"));
						// gpslocation holds "latitude,longitude"; a value without a comma throws
						// and the vehicle is skipped.
						String[] gpsLocation = jsonArray.getJSONObject(i).getString("gpslocation").split(",");
						vehicleItem.setLatitude(gpsLocation[0]);
						vehicleItem.setLongitude(gpsLocation[1]);
						vehicleItem.setName(jsonArray.getJSONObject(i).getString("vehiclename"));
						vehicleItem.setAddress(jsonArray.getJSONObject(i).getString("address"));
						vehicleItem.setStatus(jsonArray.getJSONObject(i).getString("vehiclestatus"));
						vehicleItem.setSpeed(jsonArray.getJSONObject(i).getString("speed"));
						vehicleItem.setIme(jsonArray.getJSONObject(i).getString("imei"));
						vehicleItem.setAc(jsonArray.getJSONObject(i).getString("ac"));
						vehicleItem.setIgnition(jsonArray.getJSONObject(i).getString("ignition"));
						vehicleItem.setTrackDate(jsonArray.getJSONObject(i).getString("recentlytrackeddate"));
						loadedVehicles.add(vehicleItem);
					} catch (Exception e) {
						e.printStackTrace();
						showNoVehicleFound();
						callback.refresh();
					}
				}
				// The parsed vehicles replace vehicleItems through the callback, which is this
				// activity.
				callback.setItems(loadedVehicles);
				// The old ids and names are cleared when the names list has entries, then both are
				// rebuilt from the same vehicles so their indexes stay matched.
				if (vehicleIds != null && vehicleNames.size() > 0) {
					vehicleIds.clear();
					vehicleNames.clear();
				}
				for (int i = 0; i < loadedVehicles.size(); i++) {
					vehicleIds.add(String.valueOf(loadedVehicles.get(i).getVehicleId()));
					vehicleNames.add(loadedVehicles.get(i).getName());
				}
				// Refreshes the vehicle list in the drawer from the rebuilt names.
				showVehicleList();
			} catch (Exception e) {
				e.printStackTrace();
				showNoVehicleFound();
				callback.refresh();
			}
		}
	}

	/**
	 * Finds fieldName among the record's keys ignoring case and returns the raw value, so
	 * "VehicleNo" matches a key "vehicleno"; callers call toString on the result. A missing key,
	 * or a failed read, gives the no_value string resource.
	 */
	public Object getJsonValue(org.json.JSONObject record, String fieldName) {
		Iterator keys = record.keys();
		while (keys.hasNext()) {
			String currentKey = (String) keys.next();
			if (currentKey.equalsIgnoreCase(fieldName)) {
				try {
					return record.get(currentKey);
				} catch (org.json.JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return getResources().getString(R.string.no_value);
	}

	/**
	 * Handles the drawer header, submit and the fault and idle tabs; each tab resets the page
	 * state, sets the report title and filter, and reloads through submitFilter.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Tapping the header only hides the keyboard and closes the drawer.
			case R.id.report_header_layout:
				AppUtils.hideKeyboard(this);
				closeDrawer();
				return;
			case R.id.submit_layout:
				// Submit takes the speed from the input; the three preset ranges go straight to
				// submitFilter, while a custom range over a week is refused with the max_range
				// toast.
				listSize = "0";
				speedValue = speedInput.getText().toString();
				if (dateRangeIndex == 0 || dateRangeIndex == 1 || dateRangeIndex == 2) {
				} else {
					if (rangeExceedsWeek) {
						ToastUtils.showToast(this, this, getResources().getString(R.string.max_range));
						return;
					}
				}
				submitFilter();
				return;

			// The fault tabs restore the opening vehicle and set faultStatus: active 1, inactive
			// 2, all 0.
			case R.id.active_switch_txt:
				//fault code report
				listSize = "0";
				selectedVehicleId = defaultVehicleId;
				isFirstPage = true;
				highlightActiveTab();
				reportId = getResources().getString(R.string.fault_code_report);
				faultStatus = activeStatus;
				submitFilter();
				return;

			case R.id.in_active_switch_txt:
				listSize = "0";
				selectedVehicleId = defaultVehicleId;
				isFirstPage = true;
				highlightInActiveTab();
				reportId = getResources().getString(R.string.fault_code_report);
				faultStatus = inactiveStatus;
				submitFilter();
				return;

			case R.id.all_switch_txt:
				listSize = "0";
				selectedVehicleId = defaultVehicleId;
				isFirstPage = true;
				highlightAllTab();
				reportId = getResources().getString(R.string.fault_code_report);
				faultStatus = allStatus;
				submitFilter();
				return;
			case R.id.all_veh_switch_txt:
				isFirstPage = true;
				listSize = "0";
				// Vehicle 0 with status 0 asks for all vehicles and all statuses.
				selectedVehicleId = 0;
				highlightAllVehTab();
				reportId = getResources().getString(R.string.fault_code_report);
				faultStatus = allStatus;
				submitFilter();
				return;

			case R.id.idle_ac_switch_txt:
				listSize = "0";
				isFirstPage = true;
				highlightIdleAcTab();
				reportId = getResources().getString(R.string.idle_ac_summary_report);
				// The idle-AC tab sets the path to /IdleAcReport, which the builders send to the
				// /IdleReport endpoint with status=1; the idle tab uses /IdleReport with status=0.
				reportUrlPath = "/IdleAcReport";
				submitFilter();
				return;
			case R.id.idle_switch_txt:
				listSize = "0";
				isFirstPage = true;
				highlightIdleTab();
				reportId = getResources().getString(R.string.idle_summary_report);
				reportUrlPath = "/IdleReport";
				submitFilter();
				return;
		}
	}

	/**
	 * Applies the current filter: sets tab visibility and the title for the current report, closes
	 * the drawer and, when online, clears the list's adapter and loads again through
	 * loadReportData.
	 */
	public void submitFilter() {
		if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
			idleAcSwitchLayout.setVisibility(View.GONE);
		} else {
			idleAcSwitchLayout.setVisibility(View.GONE);
		}
		if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
			faultCodeSwitchLayout.setVisibility(View.VISIBLE);
		} else {
			faultCodeSwitchLayout.setVisibility(View.GONE);
		}

		AppUtils.hideKeyboard(this);
		closeDrawer();
		// speedFilter still holds the previous load's value here; loadReportData copies the new
		// speed and rewrites the title.
		if (reportUrlPath.equalsIgnoreCase("/IdleReport") || reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
			selectedText.setText(vehicleName + " - (Threshold - " + threshold + "min)");
		} else if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
			selectedText.setText(vehicleName + " - (Speed - " + speedFilter + "km/h)");
		} else {
			selectedText.setText(vehicleName);
		}
		selectedText.setTextColor(getResources().getColor(R.color.black));
		if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()) {
			Log.i("submit", "--->");
			// Removing the adapter takes the old rows off screen before the new request completes.
			reportRecycler.setAdapter(null);
			loadReportData();
		} else {
			showOfflineDialog(this);
		}
	}

	/**
	 * Fills the drawer's vehicle list from vehicleNames, checks the current vehicle's row and lets
	 * a tap pick another; with no names it shows the no-vehicles view.
	 */
	public void showVehicleList() {
		if (vehicleNames != null && vehicleNames.size() > 0) {
			showVehicleLayout();
			if (!reportUrlPath.equalsIgnoreCase("/IdleReport") && !reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
				if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
					selectedText.setText(vehicleName + " - (Speed - " + speedFilter + "km/h)");
				} else {
					selectedText.setText(vehicleName);
				}
			} else {
				selectedText.setText(vehicleName + " - (Threshold - " + threshold + "min)");
			}
			selectedText.setTextColor(getResources().getColor(R.color.black));
			vehicleList.setAdapter(
					new ArrayAdapter<String>(this, R.layout.custom_single_choice_listview_item, R.id.list_item_txt, vehicleNames));
			// Single-choice mode lets setItemChecked mark exactly one row.
			vehicleList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			// The checked row is the last name matching vehicleName ignoring case, or row 0 when
			// none matches.
			int position = 0;
			for (int i = 0; i < vehicleNames.size(); i++) {
				if (vehicleName.equalsIgnoreCase(vehicleNames.get(i))) {
					position = i;
				}
			}
			vehicleList.setItemChecked(position, true);
			vehicleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap only stores the choice; the load waits for submit.
					vehicleName = vehicleNames.get(position);
					selectedVehicleId = Integer.parseInt(vehicleIds.get(position));
					// Only rows currently laid out are recolored: the child at the tapped index
					// gets the accent color and the rest turn transparent.
					for (int i = 0; i < vehicleList.getChildCount(); i++) {
						View view1 = vehicleList.getChildAt(i);
						if (position == i) {
							view1.setBackgroundColor(getResources().getColor(R.color.colorAccent));
						} else {
							view1.setBackgroundColor(Color.TRANSPARENT);
						}
					}
				}
			});

		} else {
			showNoVehicles();
		}
		// Same submit visibility rule as in renderReport.
		if (noReportsText.getVisibility() == View.VISIBLE && noVehiclesText.getVisibility() == View.VISIBLE) {
			submitText.setVisibility(View.GONE);
		} else {
			submitText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides the vehicle list and shows the no_vehicle_found message; used when a vehicle response
	 * fails.
	 */
	public void showNoVehicleFound() {
		vehiclesLayout.setVisibility(View.GONE);
		vehicleList.setVisibility(View.GONE);
		noVehiclesText.setVisibility(View.VISIBLE);
		try {
			noVehicleText.setText(getResources().getString(R.string.no_vehicle_found));
		} catch (Exception ex) {
			noVehicleText.setText(getResources().getString(R.string.no_vehicle_found));
		}
	}

	/**
	 * Hides the vehicle list and shows the no-vehicles view with whatever text it holds.
	 */
	public void showNoVehicles() {
		vehiclesLayout.setVisibility(View.GONE);
		vehicleList.setVisibility(View.GONE);
		noVehiclesText.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the vehicle list and hides the no-vehicles view.
	 */
	public void showVehicleLayout() {
		vehiclesLayout.setVisibility(View.VISIBLE);
		vehicleList.setVisibility(View.VISIBLE);
		noVehiclesText.setVisibility(View.GONE);
	}

	/**
	 * Hides the list and the count and shows the no_reports_found message.
	 */
	public void showNoReports() {
		reportRecycler.setVisibility(View.GONE);
		noDetailsReportText.setVisibility(View.VISIBLE);
		noDetailsReportText.setText(getResources().getString(R.string.no_reports_found));
		totalCountText.setVisibility(View.GONE);
	}

	/**
	 * Like showNoReports but with the work_progress message, for report paths that load nothing.
	 */
	public void showWorkInProgress() {
		reportRecycler.setVisibility(View.GONE);
		noDetailsReportText.setVisibility(View.VISIBLE);
		noDetailsReportText.setText(getResources().getString(R.string.work_progress));
		totalCountText.setVisibility(View.GONE);
	}

	/**
	 * Order matters: context and analytics are set before readIntentExtras logs, views are bound
	 * before it writes to them, and the toolbar title uses the reportId it reads.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_details);
		context = this;
		// Makes callback this activity before any vehicle response can use it.
		setCallback(this);
		analytics = FirebaseAnalytics.getInstance(context);
		bindViews();
		readIntentExtras();
		setupToolbar(reportId);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates reports_menu; onPrepareOptionsMenu then hides its filter item.
		getMenuInflater().inflate(R.menu.reports_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The filter item opens the right drawer; other items go to the parent class.
		if (id == R.id.reports_filter) {
			drawerLayout.openDrawer(Gravity.RIGHT);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Stores the filter item and hides and disables it, so the menu offers no way to open the
	 * drawer on this screen.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		filterMenuItem = menu.findItem(R.id.reports_filter);
		filterMenuItem.setVisible(false);
		filterMenuItem.setEnabled(false);
		filterMenuItem.setIcon(R.drawable.ic_filter_black);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// reportId stays null until readIntentExtras, a tab or onItemMoved sets it, and the
		// toolbar is then left as it is.
		if (reportId != null)
			setupToolbar(reportId);
	}

	/**
	 * On Lollipop and later sets the back arrow, the title, and as subtitle the child organisation
	 * name from preferences, or the parent name when no child name is stored; earlier versions
	 * keep the default bar.
	 */
	public void setupToolbar(String title) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
			toolbar.setTitle(title);
			if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname") != null) {
				toolbar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname"));
			} else {
				toolbar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("parentorgname"));
			}
			toolbar.setLogo(null);
			// setSupportActionBar makes the options menu callbacks use this toolbar.
			setSupportActionBar(toolbar);
			// The back arrow hides the keyboard and finishes the screen.
			toolbar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtils.hideKeyboard(ReportDetailsActivity.this);
					finish();
				}
			});
		}
	}

	@Override
	public ArrayList<VehicleInfo> getItems() {
		// Returns the vehicle list last stored by setItems.
		return vehicleItems;
	}

	@Override
	public void setItems(ArrayList<VehicleInfo> items) {
		this.vehicleItems = items;
	}

	@Override
	public boolean isEmpty() {
		// Reports not empty whatever the items hold.
		return false;
	}

	@Override
	public void clearItems() {
		// Clearing here only shows the progress dialog; the rows themselves are cleared in
		// onResponse.
		showProgressDialog();
	}

	@Override
	public void onItemMoved(View view, int listCode, int position) {
		// Adapter callback: listCode 1000 picks a report from reportTypes and listCode 1002 picks
		// a vehicle from the parallel id and name lists; the choice takes effect at the next load.
		if (listCode == 1000) {
			reportId = reportTypes.get(position).getName();
			reportUrlPath = reportTypes.get(position).getUrlPath();
			Logger.debug(String.valueOf(reportUrlPath));
		} else if (listCode == 1002) {
			selectedVehicleId = Integer.parseInt(vehicleIds.get(position));
			vehicleName = vehicleNames.get(position);
		}
	}

	@Override
	public void setErrorListener(ApiResponse resultApi) {
	}

	@Override
	public void onBackPressed() {
		// The back press is handed on first, then the drawer is closed and the keyboard hidden.
		super.onBackPressed();
		closeDrawer();
		AppUtils.hideKeyboard(this);
	}

	/**
	 * Receives a picked date range with 0-based months. A forward range within a week becomes the
	 * date text and sets the time text, a full day for a past end date and midnight to now for an
	 * end date of today; a backward range or one over a week only shows a toast.
	 */
	@Override
	public void onDateSet(com.borax12.materialdaterangepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {
		Log.i("month", "--->" + monthOfYear + "---" + monthOfYearEnd);
		// Months become 1-based for display, and the texts keep unpadded numbers, for example
		// month 3 day 7 as "-3-7".
		monthOfYear = monthOfYear + 1;
		monthOfYearEnd = monthOfYearEnd + 1;
		Log.i("month incre", "--->" + monthOfYear + "---" + monthOfYearEnd);
		String dateRange = year + "-" + monthOfYear + "-" + dayOfMonth + " To " + yearEnd + "-" + monthOfYearEnd + "-" + dayOfMonthEnd;
		String dateFormat1;
		// Both calendars keep the current time of day and only their date fields change, so an end
		// date equal to the start date does not compare as earlier.
		Calendar beginCalendar = Calendar.getInstance();
		Calendar finishCalendar = Calendar.getInstance();
		beginCalendar.set(Calendar.YEAR, year);
		beginCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		beginCalendar.set(Calendar.MONTH, monthOfYear - 1);
		finishCalendar.set(Calendar.YEAR, yearEnd);
		finishCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonthEnd);
		finishCalendar.set(Calendar.MONTH, monthOfYearEnd - 1);
		if (finishCalendar.compareTo(beginCalendar) >= 0) {
			String start = year + "-" + monthOfYear + "-" + dayOfMonth;
			String end = yearEnd + "-" + monthOfYearEnd + "-" + dayOfMonthEnd;
			// checkRangeExceedsWeek reads the unpadded parts as numbers, so "-3-7" parses like
			// "-03-07".
			checkRangeExceedsWeek(start, end);
			if (!rangeExceedsWeek) {
				startEndDateText.setText(dateRange);
				Calendar calendar = Calendar.getInstance();
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				dateFormat1 = dateFormat.format(calendar.getTime());
				Log.i("Today", "--->" + dateFormat1);

				// The end date is padded to yyyy-MM-dd so it can be compared with today's date
				// text: month 3 day 7 becomes "03" and "07".
				String formattedDate = yearEnd + "-" + (monthOfYearEnd) + "-" + dayOfMonthEnd;
				String[] parts = formattedDate.split("-");
				if (parts[1].length() == 1) {
					parts[1] = "0" + parts[1];
				}
				if (parts[2].length() == 1) {
					parts[2] = "0" + parts[2];
				}
				formattedDate = parts[0] + "-" + parts[1] + "-" + parts[2];
				Log.i("formattedDate", "--->" + formattedDate);
				// Current time in 12-hour form, for example "02:05:09 PM", ends the range when the
				// end date is today.
				String currentTimeString = new SimpleDateFormat("hh:mm:ss a").format(calendar.getTime());
				// An end date equal to today ends at now; any other end date covers the full day.
				if (dateFormat1.equalsIgnoreCase(formattedDate) && dateFormat1.equalsIgnoreCase(formattedDate)) {
					startEndTimeText.setText("12:00:00 AM" + " To " + currentTimeString);
				} else if (!dateFormat1.equalsIgnoreCase(formattedDate)) {
					startEndTimeText.setText("12:00:00 AM To 11:59:59 PM");
				} else {
					startEndTimeText.setText("12:00:00 AM" + " To " + currentTimeString);
				}
				// startDate and endDate take the shown texts, which loadReportData reads again
				// when building a custom-range URL.
				startDate = startEndDateText.getText().toString();
				endDate = startEndTimeText.getText().toString();
			} else {
				ToastUtils.showToast(this, this, getResources().getString(R.string.max_range));
			}
		} else {
			ToastUtils.showToast(this, this, getResources().getString(R.string.to_date_above_from_date));
		}
	}

	/**
	 * Receives a picked start and end time as 24-hour values and stores them as "hh:mm:ss AM To
	 * hh:mm:ss PM" text; the dates are left alone.
	 */
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd) {
		// Zero-padding gives "H:mm" input such as "14:05" or "09:30".
		String hourString = hourOfDay < 10 ? "0" + hourOfDay : "" + hourOfDay;
		String minuteString = minute < 10 ? "0" + minute : "" + minute;
		String hourStringEnd = hourOfDayEnd < 10 ? "0" + hourOfDayEnd : "" + hourOfDayEnd;
		String minuteStringEnd = minuteEnd < 10 ? "0" + minuteEnd : "" + minuteEnd;
		String time = hourString + ":" + minuteString;
		String timeEnd = hourStringEnd + ":" + minuteStringEnd;
		String formattedTime;
		String formattedTimeEnd = null;
		try {
			Date parsedDate = new SimpleDateFormat("H:mm").parse(time);
			// Reformatting gives 12-hour text with seconds: "14:05" becomes "02:05:00 PM" and
			// "00:00" becomes "12:00:00 AM" in an English locale. A part that fails to parse stays
			// null and prints as "null".
			formattedTime = new SimpleDateFormat("hh:mm:ss aa").format(parsedDate);
		} catch (ParseException e) {
			e.printStackTrace();
			formattedTime = null;
		}
		try {
			Date parsedDateEnd = new SimpleDateFormat("H:mm").parse(timeEnd);
			formattedTimeEnd = new SimpleDateFormat("hh:mm:ss aa").format(parsedDateEnd);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		time = formattedTime + " To " + formattedTimeEnd;

		startEndTimeText.setText(time);
		// Only endDate follows the time text; startDate keeps the date text.
		endDate = startEndTimeText.getText().toString();
	}

	/**
	 * Opens the range dialog, the first time with six days back through today preselected and
	 * later with the range parsed from the date text; either way the pickable span runs from three
	 * months back through today.
	 */
	public void showStartDatePicker() {
		try {
			// datePickerShown is set only after the first dialog, so the first open never parses
			// the text.
			if (!datePickerShown) {
				Calendar now = Calendar.getInstance();
				Calendar earliestDate = Calendar.getInstance();
				earliestDate.add(Calendar.MONTH, -3);
				Calendar minDate = Calendar.getInstance();
				// Six days back through today is seven calendar days, which checkRangeExceedsWeek
				// accepts.
				minDate.add(Calendar.DAY_OF_MONTH, -6);
				com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(
						this,
						minDate.get(Calendar.YEAR),
						minDate.get(Calendar.MONTH),
						minDate.get(Calendar.DAY_OF_MONTH),
						now.get(Calendar.YEAR),
						now.get(Calendar.MONTH),
						now.get(Calendar.DAY_OF_MONTH)
				);
				dpd.setMaxDate(now);
				dpd.setMinDate(earliestDate);
				// The dialog cannot be dismissed by tapping outside it.
				dpd.setCancelable(false);
				dpd.show(getFragmentManager(), "Datepickerdialog");
				datePickerShown = true;
			} else {
				// The date text has the form "Y-M-D To Y-M-D", and months go back to 0-based for
				// the dialog; text in another form throws, the error is printed and no dialog
				// opens.
				String startDate = startEndDateText.getText().toString();
				String selectedDayStart = startDate.split(" To ")[0];
				String selectedDayEnd = startDate.split(" To ")[1];
				String[] start = selectedDayStart.split("-");
				String[] end = selectedDayEnd.split("-");
				Calendar now = Calendar.getInstance();
				Calendar earliestDate = Calendar.getInstance();
				earliestDate.add(Calendar.MONTH, -3);
				com.borax12.materialdaterangepicker.date.DatePickerDialog dpd = com.borax12.materialdaterangepicker.date.DatePickerDialog.newInstance(
						this, Integer.valueOf(start[0]),
						Integer.valueOf(start[1]) - 1,
						Integer.valueOf(start[2]),
						Integer.valueOf(end[0]),
						Integer.valueOf(end[1]) - 1,
						Integer.valueOf(end[2])
				);
				dpd.setMaxDate(now);
				dpd.setMinDate(earliestDate);
				dpd.setCancelable(false);
				dpd.show(getFragmentManager(), "Datepickerdialog");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the time range dialog, the first time from midnight to now and later with start and
	 * end parsed from the time text; a parse error is printed and no dialog opens.
	 */
	public void showTimePicker() {
		try {
			if (!timePickerShown) {
				Calendar now = Calendar.getInstance();
				// The false argument selects 12-hour mode.
				TimePickerDialog tpd = TimePickerDialog.newInstance(this, now.get(Calendar.HOUR_OF_DAY)
						, now.get(Calendar.MINUTE)
						, false
				);
				tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialogInterface) {
						Log.d("TimePicker", "Dialog was cancelled");
					}
				});
				tpd.setCancelable(false);
				// Presets the start at 00:00 and the end at the current hour and minute.
				tpd.setStartTime(0, 0);
				tpd.setEndTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
				tpd.show(getFragmentManager(), "Timepickerdialog");
				timePickerShown = true;
			} else {
				// The time text has the form "hh:mm:ss AM To hh:mm:ss PM"; the first eight
				// characters of each side give hour and minute in 12-hour form, for example
				// "02:05:00 PM" gives 2 and 5.
				String[] time = startEndTimeText.getText().toString().split(" To ");
				String[] startTime = time[0].substring(0, 8).split(":");
				String[] endTime = time[1].substring(0, 8).split(":");
				int startHour = Integer.valueOf(startTime[0]);
				int startMinute = Integer.valueOf(startTime[1]);
				int endHour = Integer.valueOf(endTime[0]);
				int endMinute = Integer.valueOf(endTime[1]);
				Calendar now = Calendar.getInstance();
				TimePickerDialog tpd = TimePickerDialog.newInstance(this, startHour
						, startMinute
						, false
						, endHour,
						endMinute
				);
				tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialogInterface) {
						Log.d("TimePicker", "Dialog was cancelled");
					}
				});
				// Only an AM start and a PM end are respelled as a.m. and p.m. before conversion.
				// A PM start or an AM end reaches formatTime unchanged.
				String startTimeSelected = time[0];
				String endTimeSelected = time[1];
				Log.d("start and end times after", startTimeSelected + "---------" + endTimeSelected);
				if (startTimeSelected.trim().contains("AM")) {
					startTimeSelected = startTimeSelected.trim().replace("AM", "a.m.");
				}
				if (endTimeSelected.trim().contains("PM")) {
					endTimeSelected = endTimeSelected.trim().replace("PM", "p.m.");
				}
				Log.d("start and end times", startTimeSelected + "---------" + endTimeSelected);
				// formatTime's results are split on ":" for the hour and minute passed to
				// setStartTime and setEndTime; trimming drops the extra space that
				// setDefaultDateRange leaves before " To ".
				startTimeSelected = formatTime(startTimeSelected.trim());
				endTimeSelected = formatTime(endTimeSelected.trim());
				tpd.setStartTime(Integer.valueOf(startTimeSelected.split(":")[0]), Integer.valueOf(startTimeSelected.split(":")[1]));

				tpd.setEndTime(Integer.valueOf(endTimeSelected.split(":")[0]), Integer.valueOf(endTimeSelected.split(":")[1]));
				tpd.setCancelable(false);
				tpd.show(getFragmentManager(), "Timepickerdialog");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up the start and end addresses off the main thread and shows them as HTML in the
	 * address panel, with the progress dialog shown meanwhile; it reads startLocation and
	 * endLocation, not its arguments.
	 */
	public class LoadAddressTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			clearItems();
		}

		@Override
		protected String doInBackground(String... args) {
			return buildAddressHtml(startLocation, endLocation);
		}

		@Override
		protected void onPostExecute(String address) {
			super.onPostExecute(address);
			addressLayout.setVisibility(View.VISIBLE);
			refresh();
			// Html.fromHtml turns the bold headings and line breaks from buildAddressHtml into
			// styled text.
			addressText.setText(Html.fromHtml(address));
		}
	}

	/**
	 * Stores both locations for LoadAddressTask and starts a new task on each call.
	 */
	public void loadAddresses(String startLocation, String endLocation) {
		this.startLocation = startLocation;
		this.endLocation = endLocation;
		new LoadAddressTask().execute("");
	}

	/**
	 * Turns two locations into HTML. When the start holds a comma, both are "latitude,longitude"
	 * pairs and the result has a START LOCATION and an END LOCATION block; otherwise the two
	 * arguments are used as one latitude and one longitude under a single Location heading. Both
	 * null, or both "null", give "No address found", and a failed lookup gives "No Address
	 * Found!".
	 */
	public String buildAddressHtml(String startLocationLatLong, String endLocatioinLatLong) {
		String result = "No address found";
		if ((startLocationLatLong != null || endLocatioinLatLong != null)
				&& (!startLocationLatLong.equalsIgnoreCase("null") || !endLocatioinLatLong.equalsIgnoreCase("null"))) {
			Log.i("start", "---" + startLocationLatLong + "---" + endLocatioinLatLong);
			try {
				if (startLocationLatLong.contains(",")) {
					String formattedAddressStart = "<b>START LOCATION</b><br /><br />" + AppUtils.getAddressFromLocation(context, Double.valueOf(startLocationLatLong.split(",")[0]), Double.valueOf(startLocationLatLong.split(",")[1]));
					String formattedAddressEnd = "<b>END LOCATION</b><br /><br />" + AppUtils.getAddressFromLocation(context, Double.valueOf(endLocatioinLatLong.split(",")[0]), Double.valueOf(endLocatioinLatLong.split(",")[1]));
					result = formattedAddressStart + "<br /><br />" + formattedAddressEnd;
				} else {
					result = "<b> Location </b><br />" + AppUtils.getAddressFromLocation(context, Double.valueOf(startLocationLatLong), Double.valueOf(endLocatioinLatLong));
				}
			} catch (Exception e) {
				e.printStackTrace();
				return "No Address Found!";
			}
		}
		return result;
	}

	/**
	 * date and time are the texts of the custom range fields, each in the form "start To end". The
	 * end date gets a zero-padded month only; the start date and both days go out as picked. Both
	 * times pass through formatTime, and dateInfoText is updated along the way.
	 */
	public String buildCustomRangeUrl(String url, String orgId, String date, String time) {
		// On a failure anywhere below, the exception is printed and the url argument is returned
		// unchanged.
		try {
			Calendar calendar = Calendar.getInstance();
			DateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
			String formattedDate = dateFormat1.format(calendar.getTime());
			Log.i("formatted date", "--->" + formattedDate);
			// The date text is split at " To " into a start and an end date.
			String[] beginDateArray = date.toString().split(" To ");
			String startDateStr = beginDateArray[0];

			String endDateStr = beginDateArray[1];
			Log.i("endDateStr date", "--->" + endDateStr);
			// Only the end date's month is padded, for example "Y-3-9" becomes "Y-03-9"; the start
			// date and both days keep their picked form.
			if (endDateStr.split("-")[1].length() == 1) {
				String[] parts = endDateStr.split("-");
				endDateStr = parts[0] + "-" + "0" + parts[1] + "-" + parts[2];
			}

			String[] beginTimeArray = time.toString().split(" To ");
			Log.d("start and end times", beginTimeArray[0] + "---------" + beginTimeArray[0]);
			// Only an AM start and a PM end are respelled as "a.m." and "p.m." before formatTime
			// converts them.
			if (beginTimeArray[0].trim().contains("AM")) {
				beginTimeArray[0] = beginTimeArray[0].trim().replace("AM", "a.m.");
			}
			if (beginTimeArray[1].trim().contains("PM")) {
				beginTimeArray[1] = beginTimeArray[1].trim().replace("PM", "p.m.");
			}
			Log.d("start and end times after", beginTimeArray[0] + "---------" + beginTimeArray[0]);
			String beginHourMinuteStr = formatTime(beginTimeArray[0].trim());
			String finishHourMinuteStr = formatTime(beginTimeArray[1].trim());

			// dateInfoText shows the range as sent: start date and time, then end date and time.
			dateInfoText.setText(startDateStr + " " + beginHourMinuteStr + " - " + endDateStr + " " + finishHourMinuteStr);
			// First page covers the whole picked range: /IdleAcReport goes to the /IdleReport path
			// with status=1, /IdleReport uses status=0 and the threshold, /FaultCodeReport sends
			// faultStatus with zero odometer and severity values, and other reports send the
			// speed.
			if (isFirstPage) {
				if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&status=0&size=" + pageSize + "&threshold=" + threshold;
				} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&status=1&size=" + pageSize;
				} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
				} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
				} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
				} else {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize;
				}
			} else {
				// Next page: the date column is the last field whose name is one of the listed
				// date names, or column 0 when none matches.
				int dateIndex = 0;
				for (int i = 0; i < fieldNames.length; i++) {
					if (fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("StartTime") || fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("Createddate") || fieldNames[i].trim().equalsIgnoreCase("tripStartDate") || fieldNames[i].trim().equalsIgnoreCase("ZoneInDate") || fieldNames[i].trim().equalsIgnoreCase("last_occurance")) {
						dateIndex = i;
					}
					Log.i("trim-----", "----" + fieldNames[i]);
				}
				// That column's value in the last held row bounds the next request, so reportRows
				// must hold at least one row here.
				lastRecordDateTime = (String) reportRows.get(reportRows.size() - 1).getItems().get(dateIndex);
				// Most reports keep the picked start and end at the last row's date;
				// /GeoFenceReport and /StoppageReport instead start at the last row's date and
				// keep the picked end.
				if (reportUrlPath.equalsIgnoreCase("/VehicleRunningReport")) {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
				} else {
					if (reportRows.size() > 0) {
						if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
						} else if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&status=0&size=" + pageSize + "&threshold=" + threshold;
						} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&status=1&size=" + pageSize;
						} else if (reportUrlPath.equalsIgnoreCase("/GeoFenceReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize;
						} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
						} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&threshold=" + threshold;
						} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
						} else {
							url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
						}
					} else {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + startDateStr + " " + beginHourMinuteStr + "&endDate=" + endDateStr + " " + finishHourMinuteStr + "&speed=" + speedFilter + "&size=" + pageSize;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i("CUSTOM RANGE REPORT URL", "--------------- " + url);
		return url;
	}

	/**
	 * Builds the URL for today, from currentDate 00:00:00 to currentDate at currentTime. On a next
	 * page the last row's date column bounds the request as in buildCustomRangeUrl, with
	 * lastRecordEnd where a row may hold a date without a time.
	 */
	public String buildTodayUrl(String url, String currentDate, String currentTime, String orgId) {
		if (isFirstPage) {
			if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
				// First-page parameters per report: the idle paths send status 0 or 1 to
				// /IdleReport with the threshold, fault codes send faultStatus, /CanDetailReport
				// adds zero odometer bounds, and the rest send the speed.
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&status=0&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&status=1&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
			} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
			} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
			} else {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
			}
		} else {
			int dateIndex = 0;
			for (int i = 0; i < fieldNames.length; i++) {
				if (fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("StartTime") || fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("Createddate") || fieldNames[i].trim().equalsIgnoreCase("tripStartDate") || fieldNames[i].trim().equalsIgnoreCase("ZoneInDate") || fieldNames[i].trim().equalsIgnoreCase("last_occurance")) {
					dateIndex = i;
				}
				Log.i("trim-----", "----" + fieldNames[i]);
			}
			// With currentTime "14:05:09", a stored value holding only a date D becomes "D
			// 14:05:09" in lastRecordEnd.
			lastRecordDateTime = (String) reportRows.get(reportRows.size() - 1).getItems().get(dateIndex);
			// A value that carries its own time ends the range as it is; a date alone ends at the
			// day's end time.
			String lastRecordEnd = lastRecordDateTime.trim().contains(" ") ? lastRecordDateTime : lastRecordDateTime + " " + currentTime;
			// /VehicleRunningReport and /OverSpeedReport end at the last row's value as stored;
			// /GeoFenceReport, /FaultCodeReport and /StoppageReport start at it and end now; the
			// rest end at lastRecordEnd.
			if (reportUrlPath.equalsIgnoreCase("/VehicleRunningReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
			} else {
				if (reportRows.size() > 0) {
					if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordEnd + "&status=0&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordEnd + "&status=1&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/GeoFenceReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + currentDate + " " + currentTime + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
					} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
					} else {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize;
					}
				} else {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + currentDate + " 00:00:00&endDate=" + currentDate + " " + currentTime + "&speed=" + speedFilter + "&size=" + pageSize;
				}
			}
		}
		Log.i("TODAY REPORT URL", "------------ " + url);
		return url;
	}

	/**
	 * Builds the URL for yesterday, the day before d from 00:00:00 to 23:59:59, with the same
	 * per-report parameters as buildTodayUrl.
	 */
	public String buildYesterdayUrl(Date d, DateFormat dateFormat, String url, String orgId) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(d);
		calendar.add(Calendar.DATE, -1);
		Date yesterday = calendar.getTime();
		// The given format yields "date time", so the part before the space is the date.
		String dateStr = dateFormat.format(yesterday).split(" ")[0];
		Log.i("datestr", "---->" + dateStr + "----" + "23:59:59");
		if (isFirstPage) {
			if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&status=0&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&status=1&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
			} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
			} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
			} else {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00" + "&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
			}
		} else {
			int dateIndex = 0;
			for (int i = 0; i < fieldNames.length; i++) {
				if (fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("StartTime") || fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("Createddate") || fieldNames[i].trim().equalsIgnoreCase("tripStartDate") || fieldNames[i].trim().equalsIgnoreCase("ZoneInDate") || fieldNames[i].trim().equalsIgnoreCase("last_occurance")) {
					dateIndex = i;
				}
				Log.i("trim-----", "----" + fieldNames[i]);
			}
			lastRecordDateTime = (String) reportRows.get(reportRows.size() - 1).getItems().get(dateIndex);
			// A value that carries its own time ends the range as it is; a date alone ends at the
			// day's end time.
			String lastRecordEnd = lastRecordDateTime.trim().contains(" ") ? lastRecordDateTime : lastRecordDateTime + " " + "23:59:59";
			// On a next page /VehicleRunningReport and /OverSpeedReport end at the stored value;
			// /GeoFenceReport and /StoppageReport start at it and end at 23:59:59; fault codes and
			// the rest end at lastRecordEnd.
			if (reportUrlPath.equalsIgnoreCase("/VehicleRunningReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
			} else {
				if (reportRows.size() > 0) {
					if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordEnd + "&status=0&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordEnd + "&status=1&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/GeoFenceReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordEnd + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
					} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
					} else {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize;
					}
				} else {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + dateStr + " 00:00:00&endDate=" + dateStr + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
				}
			}
		}
		Log.i("YESTERDAY REPORT URL", "--------------- " + url);
		return url;
	}

	/**
	 * Builds the URL for the last 7 days, from 00:00:00 seven days before d to 23:59:59 yesterday,
	 * so today is left out: with d on day 10 the range is day 3 00:00:00 to day 9 23:59:59.
	 */
	public String buildLast7DaysUrl(Date d, String url, DateFormat dateFormat, String orgId) {
		Calendar beforeOneWeekCal = Calendar.getInstance();
		beforeOneWeekCal.setTime(d);
		beforeOneWeekCal.add(Calendar.DATE, -7);
		Date beforeOneWeekDate = beforeOneWeekCal.getTime();
		String weekAgoDate = dateFormat.format(beforeOneWeekDate).split(" ")[0];
		Calendar cal = Calendar.getInstance();
		// Yesterday comes from a fresh calendar rather than d; both are read at the time of the
		// same call.
		cal.add(Calendar.DAY_OF_MONTH, -1);
		String yesterdayDate = dateFormat.format(cal.getTime()).split(" ")[0];
		if (isFirstPage) {
			if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&status=0&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&status=1&size=" + pageSize + "&threshold=" + threshold;
			} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
			} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
			} else if (reportUrlPath.equalsIgnoreCase("/StoppageReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
			} else {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00" + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
			}
		} else {
			int dateIndex = 0;
			for (int i = 0; i < fieldNames.length; i++) {
				if (fieldNames[i].trim().equalsIgnoreCase("DateTime") || fieldNames[i].trim().equalsIgnoreCase("StartTime") || fieldNames[i].trim().equalsIgnoreCase("Createddate") || fieldNames[i].trim().equalsIgnoreCase("tripStartDate") || fieldNames[i].trim().equalsIgnoreCase("ZoneInDate") || fieldNames[i].trim().equalsIgnoreCase("last_occurance")) {
					dateIndex = i;
				}
				Log.i("trim-----", "----" + fieldNames[i]);
			}
			// Next-page bounds follow the same split as in buildYesterdayUrl, with weekAgoDate as
			// the fixed start and yesterday's end of day as the fixed end.
			lastRecordDateTime = (String) reportRows.get(reportRows.size() - 1).getItems().get(dateIndex);
			// A value that carries its own time ends the range as it is; a date alone ends at the
			// day's end time.
			String lastRecordEnd = lastRecordDateTime.trim().contains(" ") ? lastRecordDateTime : lastRecordDateTime + " " + "23:59:59";
			if (reportUrlPath.equalsIgnoreCase("/VehicleRunningReport")) {
				url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
			} else {
				if (reportRows.size() > 0) {
					if (reportUrlPath.equalsIgnoreCase("/OverSpeedReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordDateTime + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordEnd + "&status=0&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/IdleAcReport")) {
						// The next-page idle-AC URL here sends status=1 and no threshold.
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + "/IdleReport" + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordEnd + "&status=1&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/GeoFenceReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
					} else if (reportUrlPath.equalsIgnoreCase("/FaultCodeReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordEnd + "&status=" + faultStatus + "&size=" + pageSize + "&startOdometer=0&endOdometer=0&severity=0";
					} else if (reportUrlPath.equalsIgnoreCase("/stoppageReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + lastRecordDateTime + "&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize + "&threshold=" + threshold;
					} else if (reportUrlPath.equalsIgnoreCase("/CanDetailReport")) {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize + "&startOdometer=0&endOdometer=0";
					} else {
						url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + lastRecordEnd + "&speed=" + speedFilter + "&size=" + pageSize;
					}
				} else {
					url = ManagerRegistry.getInstance().getConfigManager(getApplicationContext()).getProperty("DETAILS_REPORT_API") + reportUrlPath + "?orgId=" + orgId + "&vehicleId=" + selectedVehicleId + "&startDate=" + weekAgoDate + " 00:00:00&endDate=" + yesterdayDate + " " + "23:59:59" + "&speed=" + speedFilter + "&size=" + pageSize;
				}
			}
		}
		Log.i("LAST 7 DAY REPORT URL", "----------------- " + url);
		return url;
	}

	// loads the report through the main thread's message queue
	public void scheduleReportLoad() {
		// A Handler made with no looper binds to the calling thread's looper, so loadReportData
		// runs in a later message on that thread after the caller returns.
		Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					loadReportData();
				}
			}
		};

		// Message code 1 is the only one the handler acts on.
		h.sendEmptyMessage(1);
	}

	/**
	 * Marks the idle-AC tab with the orange rounded background and white text and resets the idle
	 * tab; both switch layouts are hidden.
	 */
	public void highlightIdleAcTab() {
		idleAcSwitchLayout.setVisibility(View.GONE);
		faultCodeSwitchLayout.setVisibility(View.GONE);
		idleAcSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		idleAcSwitchText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_app_orange_rounded_corner));
		idleSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		idleSwitchText.setBackgroundDrawable(getResources().getDrawable(R.drawable.adapter_vehicle_list_item_bg));
	}

	/**
	 * Marks the idle tab the same way and resets the idle-AC tab.
	 */
	public void highlightIdleTab() {
		idleAcSwitchLayout.setVisibility(View.GONE);
		faultCodeSwitchLayout.setVisibility(View.GONE);
		idleSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		idleSwitchText.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_app_orange_rounded_corner));
		idleAcSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		idleAcSwitchText.setBackgroundDrawable(getResources().getDrawable(R.drawable.adapter_vehicle_list_item_bg));
	}

	/**
	 * The four fault tabs form one group: the chosen tab gets white text on the accent color and
	 * the other three black on white. This one selects the active tab and shows the fault
	 * switches.
	 */
	public void highlightActiveTab() {
		faultCodeSwitchLayout.setVisibility(View.VISIBLE);
		idleAcSwitchLayout.setVisibility(View.GONE);
		allVehSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allVehSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		activeSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		activeSwitchText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		allSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		inActiveSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		inActiveSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Selects the inactive tab within the fault group.
	 */
	public void highlightInActiveTab() {
		faultCodeSwitchLayout.setVisibility(View.VISIBLE);
		idleAcSwitchLayout.setVisibility(View.GONE);
		allVehSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allVehSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		inActiveSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		inActiveSwitchText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		activeSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		activeSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		allSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Selects the all-statuses tab within the fault group.
	 */
	public void highlightAllTab() {
		faultCodeSwitchLayout.setVisibility(View.VISIBLE);
		idleAcSwitchLayout.setVisibility(View.GONE);
		allVehSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allVehSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		allSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		allSwitchText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		activeSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		activeSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		inActiveSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		inActiveSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Selects the all-vehicles tab within the fault group.
	 */
	public void highlightAllVehTab() {
		faultCodeSwitchLayout.setVisibility(View.VISIBLE);
		idleAcSwitchLayout.setVisibility(View.GONE);
		allVehSwitchText.setTextColor(getResources().getColor(android.R.color.white));
		allVehSwitchText.setBackgroundColor(getResources().getColor(R.color.colorAccent));
		inActiveSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		inActiveSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		activeSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		activeSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
		allSwitchText.setTextColor(getResources().getColor(android.R.color.black));
		allSwitchText.setBackgroundColor(getResources().getColor(R.color.white));
	}

	/**
	 * Fills the custom range texts with a default: limit days back through today for the dates,
	 * midnight to now for the times. With limit 6 on day 10 the date text runs from day 4 To day
	 * 10, seven calendar days.
	 */
	public void setDefaultDateRange(int limit) {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss aa");
		Date d = new Date();
		// The date is the part before the first space of the formatted text.
		String dateStr = dateFormat.format(d).split(" ")[0];

		Calendar cal = Calendar.getInstance();
		cal.setTime(d);
		cal.add(Calendar.DATE, -limit);
		Date startDay = cal.getTime();
		dateStr = dateFormat.format(startDay).split(" ")[0] + " To " + dateStr;
		startEndDateText.setText(dateStr);

		// 12-hour time with seconds, for example "02:05:09 PM", ends the default time range.
		String currentTimeString = new SimpleDateFormat("hh:mm:ss aa").format(new Date());

		// The text has two spaces before "To"; splitting on " To " leaves one trailing space on
		// the start part, which showTimePicker and buildCustomRangeUrl trim.
		startEndTimeText.setText("12:00:00 AM  To " + currentTimeString);
	}
}
