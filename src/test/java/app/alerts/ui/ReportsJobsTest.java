/*
 * Drives the reports screen the way a user would, through LandingActivity's drawer, the filter and
 * the details screen. Each test checks what it sees against the answer BackendStandIn gives when
 * asked directly over HTTP. The fields landing and reports are set by openReportsFromDrawer, so
 * every test calls it before anything that looks up views. Helpers that start the details screen
 * pop the recorded intent, then rebuild ReportDetailsActivity from it and wait for its loaders to
 * finish. setUp signs in a default session. A test that needs another organisation signs in again
 * before opening the screen.
 */
package app.alerts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.JobTestSupport;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.activities.ReportDetailsActivity;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.model.KeyValue;
import app.adapter.ReportDetailsAdapter;
import app.model.StringListHolder;
import server.BackendStandIn;

/** J23 (reports list and filter) and J24 (report details), from LandingActivity's drawer, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

    /**
     * Set by openReportsFromDrawer; started() reads the intents this activity recorded through its
     * Robolectric shadow.
     */
    private LandingActivity landing;
    /**
     * The fragment shown under content_holder_id once the Reports row is tapped; view() looks
     * every filter control up inside its view.
     */
    private ReportsFragment reports;

    /**
     * Runs before every test: a fresh app state, then the default session that most tests keep.
     */
    @Before
    public void setUp() throws Exception {
        // Comes first so the session below is written into empty prefs.
        JobTestSupport.freshApp();
        // Tests that need another user or organisation call session again before
        // openReportsFromDrawer, and their values replace these ones.
        session("11", "3", "101", "Deccan Freight North");
    }

    /**
     * Signs in with login "user" plus the given id, so session("11", ...) signs in as "user11".
     */
    private static void session(String userId, String role, String org, String orgName) {
        JobTestSupport.signIn("user" + userId, userId, role, org, orgName);
        // Puts ORG_LIST_COUNT in prefs as the text "1", not a number.
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
    }

    // ---- steps a user takes -------------------------------------------------------------------

    /** Landing, then the drawer's Reports entry; returns once the reports, vehicles and speed have loaded. */
    private void openReportsFromDrawer() {
        // setup() takes the activity through create, start and resume, so the drawer menu begins
        // loading at once.
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView menu = landing.findViewById(R.id.menu_list);
        // Waits for more than one row, so the menu is past any placeholder state before its rows
        // are searched.
        JobTestSupport.waitFor(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 1);
        // Stays -1 if no row has key "8", and then the tap below fails. If several rows match, the
        // last one is used.
        int reportsRow = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // The row keyed "8" counts as Reports, and only because the assertion below finds a
            // ReportsFragment after tapping it.
            if ("8".equals(((KeyValue) menu.getAdapter().getItem(i)).getKey())) {
                reportsRow = i;
            }
        }
        tap(menu, reportsRow);
        // The tap replaces the content of content_holder_id, and this reads whatever fragment is
        // there now.
        reports = (ReportsFragment) landing.getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
        assertNotNull("the Reports entry shows the reports screen", reports);
        // A non-null vehicleAdapter and no running loaders together mean the reports, vehicles and
        // speed have all arrived. Without this wait the lists could still be empty when a test
        // taps them.
        JobTestSupport.waitFor(() -> reports.vehicleAdapter != null && !LoaderManager.getInstance(reports).hasRunningLoaders());
    }

    /**
     * Taps a row by asking the adapter for a fresh row view and passing it to performItemClick.
     * This works for rows that are off screen or not yet laid out.
     */
    private static void tap(ListView list, int position) {
        // The row's id comes from the adapter, so listeners that read the id see the same value a
        // real tap would give them.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    /**
     * Only valid after openReportsFromDrawer; before that reports is null.
     */
    private View view(int id) {
        return reports.getView().findViewById(id);
    }

    /**
     * The name must be in reportNames. Otherwise indexOf gives -1 and tap is handed an invalid
     * position.
     */
    private void tapReport(String name) {
        ListView list = (ListView) view(R.id.report_list_recycler_view_id);
        // Report rows are found through reportNames, so this relies on the list showing them in
        // the same order.
        tap(list, reports.reportNames.indexOf(name));
    }

    /**
     * Looks at every item the adapter holds, not only the visible children, so a vehicle below the
     * fold can still be tapped.
     */
    private void tapVehicle(String name) {
        ListView list = (ListView) view(R.id.vehicle_report_recycler_view);
        // Each adapter item is compared with equals against the name, which assumes the items are
        // the vehicle name strings.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                tap(list, i);
                return;
            }
        }
        // Fails loudly when the vehicle list does not hold the name, for example while a search is
        // filtering it.
        throw new AssertionError("no vehicle row " + name);
    }

    /** Picks a range in the filter and waits until the screen has taken it (its header shows it). */
    private void pickDateRange(int position) {
        // Position 3 is the custom range; pickCustomRange picks it here before opening the
        // pickers.
        Spinner spinner = (Spinner) view(R.id.date_spinner);
        spinner.setSelection(position);
        TextView header = (TextView) view(R.id.date_info_text);
        // For the custom range the header shows "from - to", so the wait looks for " - ". For
        // every other position it waits until the header text equals that spinner item's label.
        // For position 2, for instance, it waits until the header matches the label of item 2.
        JobTestSupport.waitFor(() -> position == 3 ? header.getText().toString().contains(" - ")
                : header.getText().toString().equals(spinner.getItemAtPosition(position).toString()));
    }

    /** The range picker the screen showed (a framework DialogFragment under this tag). */
    @SuppressWarnings("deprecation")
    private AlertDialog shownPicker(String tag) {
        // The picker is shown through the framework fragment manager. Running its pending
        // transactions makes the tag findable right after the click.
        landing.getFragmentManager().executePendingTransactions();
        // This cast needs android.app.DialogFragment; the support library's DialogFragment would
        // not be found under this manager.
        android.app.DialogFragment picker = (android.app.DialogFragment) landing.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", picker);
        return (AlertDialog) picker.getDialog();
    }

    /** The custom range in the filter, then these days and times through the date-range and time-range pickers. */
    private void pickCustomRange(Calendar from, Calendar to, int startHour, int startMinute, int endHour, int endMinute) {
        // The date and time buttons only make sense once the custom range is chosen and its header
        // has shown " - ".
        pickDateRange(3);
        // Clicking start_end_date shows the date-range picker under the tag "Datepickerdialog".
        view(R.id.start_end_date).performClick();
        // The dialog's content holds two DatePickers tagged "start" and "end", which the two lines
        // below set.
        AlertDialog dates = shownPicker("Datepickerdialog");
        ((DatePicker) dates.findViewById(android.R.id.content).findViewWithTag("start")).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        ((DatePicker) dates.findViewById(android.R.id.content).findViewWithTag("end")).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
        // Confirms the dates before the time picker opens; both dialogs must close in this order.
        ok(dates);
        // Clicking start_end_time shows the time-range picker under the tag "Timepickerdialog".
        view(R.id.start_end_time).performClick();
        // Its content holds two TimePickers, also tagged "start" and "end", set through the
        // deprecated hour and minute setters.
        AlertDialog times = shownPicker("Timepickerdialog");
        ((TimePicker) times.findViewById(android.R.id.content).findViewWithTag("start")).setCurrentHour(startHour);
        ((TimePicker) times.findViewById(android.R.id.content).findViewWithTag("start")).setCurrentMinute(startMinute);
        ((TimePicker) times.findViewById(android.R.id.content).findViewWithTag("end")).setCurrentHour(endHour);
        ((TimePicker) times.findViewById(android.R.id.content).findViewWithTag("end")).setCurrentMinute(endMinute);
        // After this the start_end_time text shows the chosen times. For 6:30 and 18:00 it reads
        // "06:30:00 AM To 06:00:00 PM".
        ok(times);
    }

    /**
     * Presses the positive button, which is what hands the picker values to the screen.
     */
    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits until the dialog is dismissed, so the next click does not land while it is still
        // showing.
        JobTestSupport.waitFor(() -> !dialog.isShowing());
    }

    /**
     * getNextStartedActivity removes the intent it returns. Each call therefore sees the next
     * start, and a start that is not consumed would be returned by a later call.
     */
    private Intent started() {
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertNotNull("details started", next);
        assertEquals(ReportDetailsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Builds a details screen from the intent through its full lifecycle, then waits until it has
     * shown a result.
     */
    private static ReportDetailsActivity details(Intent intent) {
        ReportDetailsActivity d = Robolectric.buildActivity(ReportDetailsActivity.class, intent).setup().get();
        waitForResult(d);
        return d;
    }

    /**
     * Done means no loader is running and the screen shows one of three outcomes: the empty
     * message, the summary panel, or a list with an adapter.
     */
    private static void waitForResult(ReportDetailsActivity d) {
        // Waiting for loaders alone is not enough, since the views are switched after the loader
        // delivers.
        JobTestSupport.waitFor(() -> !LoaderManager.getInstance(d).hasRunningLoaders()
                && (d.findViewById(R.id.no_details_report_txt).getVisibility() == View.VISIBLE
                || d.findViewById(R.id.vehicle_summary_lyt).getVisibility() == View.VISIBLE
                || ((RecyclerView) d.findViewById(R.id.report_detail_recycler_view)).getAdapter() != null));
    }

    /** The texts of every row of the details list, bound as the list binds them. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> rows(ReportDetailsActivity d) {
        // The row texts are read by binding, because a RecyclerView only lays out the rows that
        // are on screen.
        RecyclerView list = d.findViewById(R.id.report_detail_recycler_view);
        List<String> out = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        // A missing adapter or a hidden list both give an empty list, as on the empty-result and
        // summary screens.
        if (adapter == null || list.getVisibility() != View.VISIBLE) {
            return out;
        }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Makes a new holder for every position, so rows scrolled away or never attached are
            // read as well.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            out.add(JobTestSupport.texts(holder.itemView));
        }
        return out;
    }

    // ---- what the stand-in computes -----------------------------------------------------------

    private static String day(int plusDays) {
        // Uses the device's current time and default time zone, so the dates follow the clock the
        // app also reads.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        // Locale.US keeps ASCII digits and the yyyy-MM-dd form that the query strings below
        // expect.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    /** The stand-in's whole answer (size 1000) for a report path and query, asked directly. */
    private static JSONArray standInRows(String path, String query) throws Exception {
        // Rebuilds the query with every value URL-encoded while keeping the keys as written.
        StringBuilder q = new StringBuilder();
        // Pairs are split on '&' only, so a value must not contain '&'.
        for (String kv : query.split("&")) {
            // A pair with no '=' gives e = -1. No key is then appended, and the whole pair is
            // encoded as a value.
            int e = kv.indexOf('=');
            // The key and its '=' are copied as they are, and the value after them is encoded.
            // "00:00:00" becomes "00%3A00%3A00", and a space becomes "+".
            q.append(q.length() > 0 ? "&" : "").append(kv, 0, e + 1).append(URLEncoder.encode(kv.substring(e + 1), "UTF-8"));
        }
        // Asks the backend at its own host and port under /api/report, with size=1000 so the whole
        // answer comes back as one page.
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + BackendStandIn.HOST + ":" + BackendStandIn.PORT
                + "/api/report" + path + "?" + q + "&size=1000").openConnection();
        try (InputStream in = c.getInputStream()) {
            // The whole body is read and decoded as UTF-8 before parsing.
            JSONObject o = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            // The answer names its own list through "listName", and the rows are read from that
            // key. optJSONArray gives null if the key is missing.
            return o.optJSONArray(o.getString("listName"));
        }
    }

    /**
     * Seven whole days ending yesterday: from midnight seven days back to the last second of the
     * day before today.
     */
    private static String last7Days() {
        return "startDate=" + day(-7) + " 00:00:00&endDate=" + day(-1) + " 23:59:59";
    }

    /** Each shown row holds the stand-in row's value under key, in the stand-in's order. */
    private static void assertRows(List<String> shown, JSONArray expected, String key, int count) throws Exception {
        // The message is the shown rows, so a wrong count prints what was on screen.
        assertEquals(shown.toString(), count, shown.size());
        for (int i = 0; i < count; i++) {
            // A contains check, because a shown row is all of its texts joined together. expected
            // needs at least count items, or getJSONObject throws.
            assertTrue(shown.get(i) + " / " + expected.getJSONObject(i), shown.get(i).contains(expected.getJSONObject(i).getString(key)));
        }
    }

    // ---- J23 ----------------------------------------------------------------------------------

    /** J23: the stand-in's reports are listed; the filter's vehicle, custom range (pickers), threshold and speed go to the details. */
    @Test
    public void reportListAndFilterOpenDetailsWithTheChoices() throws Exception {
        // The default session, whose report list is the nine names asserted below in this order.
        openReportsFromDrawer();
        assertEquals(List.of("Over Speed Report", "Vehicle Running Report", "Vehicle Summary", "Stoppage Report", "Idle Report",
                "Fault Code Report", "CAN Detail Report", "GeoFence Report", "Travel Report"), reports.reportNames);
        assertTrue(JobTestSupport.texts(view(R.id.report_list_recycler_view_id)).contains("Over Speed Report"));

        // The reports_filter menu item shows the filter panel with its vehicle list, spinners and
        // speed field.
        shadowOf(landing).clickMenuItem(R.id.reports_filter);
        tapVehicle("TS09 UB 2345");
        tapReport("Stoppage Report");
        // Tapping a report row starts the details screen at once, with the filter's current values
        // as extras.
        Intent stoppage = started();
        assertEquals("/StoppageReport", stoppage.getStringExtra("selected_report_id_url"));
        assertEquals(5002, stoppage.getIntExtra("selected_vehicle_id", -1));
        assertEquals("TS09 UB 2345", stoppage.getStringExtra("selected_vehicle_name"));
        assertEquals(30, stoppage.getIntExtra("THRESHOLD", -1));
        assertEquals(0, stoppage.getIntExtra("SELECTED_DATE", -1));
        // The default range sends SELECTED_DATE 0 and today's date as DATE.
        assertEquals(day(0), stoppage.getStringExtra("DATE"));

        // custom range through the date-range and time-range pickers, threshold 15
        ((Spinner) view(R.id.threshold_spinner)).setSelection(2);
        // Both calendars start at now and keep its time of day. Only their dates go to the picker.
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -5);
        to.add(Calendar.DATE, -2);
        // The range runs from five days ago to two days ago, 06:30 to 18:00.
        pickCustomRange(from, to, 6, 30, 18, 0);
        // Continue starts the details screen for the report chosen last, which is still the
        // stoppage report.
        view(R.id.continue_layout).performClick();
        Intent custom = started();
        assertEquals(15, custom.getIntExtra("THRESHOLD", -1));
        assertEquals(3, custom.getIntExtra("SELECTED_DATE", -1));
        assertEquals(5002, custom.getIntExtra("selected_vehicle_id", -1));
        // Calendar months count from 0, hence the +1. The expected string also has no zero
        // padding: month index 2 is written as "3".
        assertEquals(from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DATE) + " To "
                + to.get(Calendar.YEAR) + "-" + (to.get(Calendar.MONTH) + 1) + "-" + to.get(Calendar.DATE), custom.getStringExtra("START_DATE"));
        // The two times go out in END_DATE in 12-hour form; 18:00 becomes 06:00:00 PM.
        assertEquals("06:30:00 AM To 06:00:00 PM", custom.getStringExtra("END_DATE"));

        // the over-speed report takes the speed typed in the filter
        tapReport("Over Speed Report");
        // Consumes the intent the tap itself started, so the next started() returns the one that
        // Continue starts.
        started();
        ((TextView) view(R.id.speed_txt)).setText("70");
        view(R.id.continue_layout).performClick();
        // The speed typed in speed_txt goes out as the text "70", not as a number.
        Intent speed = started();
        assertEquals("/OverSpeedReport", speed.getStringExtra("selected_report_id_url"));
        assertEquals("70", speed.getStringExtra("SPEED"));
        assertEquals(5002, speed.getIntExtra("selected_vehicle_id", -1));
    }

    // ---- J24 ----------------------------------------------------------------------------------

    /** J24: the details list the stand-in's rows for the vehicle and range; scrolling to the end appends the next page; a row's address opens. */
    @Test
    public void detailsShowTheStandInRowsAndTheNextPageOnScroll() throws Exception {
        openReportsFromDrawer();
        // Position 2 is checked against the last7Days query, so it stands for the seven days
        // ending yesterday.
        pickDateRange(2);
        tapReport("Over Speed Report");
        Intent intent = started();
        assertEquals(5001, intent.getIntExtra("selected_vehicle_id", -1));
        ReportDetailsActivity d = details(intent);
        // The same query the screen should send for the first vehicle, with the speed sent by
        // default.
        JSONArray expected = standInRows("/OverSpeedReport", "orgId=101&vehicleId=5001&" + last7Days() + "&speed=60");
        // More than 60 rows ensures the first page and the page loaded on scroll are both full.
        assertTrue(expected.length() > 60);
        assertRows(rows(d), expected, "datetime", 30);
        assertTrue(rows(d).get(0).contains("Vehicle No : TS09 UA 1234"));

        RecyclerView list = d.findViewById(R.id.report_detail_recycler_view);
        // A scroll far past the end reaches the last row, which is what makes the screen ask for
        // the next page.
        list.scrollBy(0, 100000);
        // Waits until rows have been added and the loader has finished, so the rows are read after
        // the merge.
        JobTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 30 && !LoaderManager.getInstance(d).hasRunningLoaders());
        // the next page starts at the last row shown, which is not repeated
        assertRows(rows(d), expected, "datetime", 59);

        // a row's address icon opens the address panel (the geocoder here knows no addresses); close hides it
        list.scrollToPosition(0);
        // scrollToPosition only takes effect after a layout pass, so the wait makes sure row 0 is
        // attached before it is clicked.
        JobTestSupport.waitFor(() -> list.getChildCount() > 0);
        list.getChildAt(0).findViewById(R.id.address_info_img).performClick();
        JobTestSupport.waitFor(() -> d.findViewById(R.id.address_layout).getVisibility() == View.VISIBLE);
        // The address panel text starts with "Location" even though the geocoder resolves no
        // address here.
        assertTrue(((TextView) d.findViewById(R.id.address_txt)).getText().toString().startsWith("Location"));
        d.findViewById(R.id.close_img).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.address_layout).getVisibility());
    }

    /** Stoppage over the custom range and idle over the last 7 days list only the periods of at least the chosen threshold. */
    @Test
    public void stoppageAndIdleRowsFollowRangeAndThreshold() throws Exception {
        openReportsFromDrawer();
        // The custom range with no picker used, so the screen's own default range is sent.
        pickDateRange(3);
        tapReport("Stoppage Report");
        Intent stoppage = started();
        // the stoppage report's first choice sets its own threshold, 30 minutes
        assertEquals(30, stoppage.getIntExtra("THRESHOLD", -1));
        // the default custom range: six days back to now
        String end = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new SimpleDateFormat("hh:mm:ss aa", Locale.US)
                .parse(stoppage.getStringExtra("END_DATE").split("To")[1].trim()));
        // The end time is read back from END_DATE after "To" and turned from 12-hour to 24-hour
        // form ("06:00:00 PM" becomes "18:00:00"), so the direct query ends at the same second as
        // the screen's.
        JSONArray expected = standInRows("/StoppageReport", "orgId=101&vehicleId=5001&startDate=" + day(-6) + " 00:00:00&endDate="
                + day(0) + " " + end + "&speed=60&threshold=30");
        // An empty answer would let the row checks pass with nothing to compare.
        assertTrue(expected.length() > 0);
        List<String> shown = rows(details(stoppage));
        // Math.min lets a short answer pass as well: with 12 rows only 12 are compared, with 80
        // rows only the first page of 30.
        assertRows(shown, expected, "starttime", Math.min(30, expected.length()));
        // The first row shows the stoppage time in the form the backend sends it.
        assertTrue(shown.get(0).contains("Stoppage Time (hh:mm) : " + expected.getJSONObject(0).getString("StoppageTime")));

        ((Spinner) view(R.id.threshold_spinner)).setSelection(0);
        // With threshold position 0, the idle report is expected to send threshold 5 over the last
        // seven days.
        pickDateRange(2);
        tapReport("Idle Report");
        Intent idle = started();
        assertEquals(5, idle.getIntExtra("THRESHOLD", -1));
        // The idle query sends status=0 and no speed, unlike the stoppage query above.
        expected = standInRows("/IdleReport", "orgId=101&vehicleId=5001&" + last7Days() + "&status=0&threshold=5");
        assertTrue(expected.length() > 0);
        assertRows(rows(details(idle)), expected, "startlocation", Math.min(30, expected.length()));
    }

    /** Fault codes open for all vehicles; the tabs reload active (1), inactive (2), all (0) and all vehicles. */
    @Test
    public void faultCodeTabsReloadByStatus() throws Exception {
        // Signs in as another user and organisation, replacing the session from setUp, before the
        // screen opens.
        session("14", "9", "103", "Deccan Cold Chain");
        openReportsFromDrawer();
        pickDateRange(2);
        tapReport("Fault Code Report");
        Intent intent = started();
        // The fault-code report sends vehicle id 0 named "All" instead of a single vehicle.
        assertEquals(0, intent.getIntExtra("selected_vehicle_id", -1));
        assertEquals("All", intent.getStringExtra("selected_vehicle_name"));
        ReportDetailsActivity d = details(intent);
        assertEquals(View.VISIBLE, d.findViewById(R.id.fault_code_report_switch_layout).getVisibility());
        // Each tab adds its own status to this base query, so only the status changes between the
        // requests compared below.
        String query = "orgId=103&vehicleId=0&" + last7Days() + "&status=";
        assertRows(rows(d), standInRows("/FaultCodeReport", query + 1), "spn", 1);
        // Each entry holds the tab's view id, the status whose answer it should match, and the
        // number of rows expected.
        int[][] tabs = {{R.id.in_active_switch_txt, 2, 1}, {R.id.all_switch_txt, 0, 2}, {R.id.all_veh_switch_txt, 0, 2}};
        // Each click reloads the list, and waitForResult holds the check until the new rows are
        // there.
        for (int[] tab : tabs) {
            d.findViewById(tab[0]).performClick();
            waitForResult(d);
            assertRows(rows(d), standInRows("/FaultCodeReport", query + tab[1]), "spn", tab[2]);
        }
        // After the last tab the first row shows the VIN its answer holds.
        assertTrue(rows(d).get(0).contains("VIN No : MAT448012K1A10005"));
    }

    /** The Vehicle Summary entry shows the stand-in's totals for the vehicle and day in the summary panel, not a list. */
    @Test
    public void vehicleSummaryShowsThePanel() throws Exception {
        openReportsFromDrawer();
        // Position 1 is checked against yesterday's whole day, from 00:00:00 to 23:59:59.
        pickDateRange(1);
        tapReport("Vehicle Summary");
        ReportDetailsActivity d = details(started());
        // The summary answer is a list whose first item holds all the totals.
        JSONObject totals = standInRows("/VehicleSummary", "orgId=101&vehicleId=5001&startDate=" + day(-1) + " 00:00:00&endDate="
                + day(-1) + " 23:59:59&speed=60").getJSONObject(0);
        assertEquals(View.VISIBLE, d.findViewById(R.id.vehicle_summary_lyt).getVisibility());
        assertEquals(View.GONE, d.findViewById(R.id.report_detail_recycler_view).getVisibility());
        // Paired by index with keys below, so both arrays must keep the same order.
        int[] ids = {R.id.tv_driver_name_val, R.id.tv_truck_id_val, R.id.tv_vin_number_val, R.id.tv_distance_traveled_val,
                R.id.tv_over_speed_count_val, R.id.tv_max_speed_val, R.id.tv_idle_engine_val, R.id.tv_total_engine_val};
        // The assertion message is the key, so a failure names the field that differs.
        String[] keys = {"DriverName", "VehicleNo", "VinNumber", "DistanceTraveled", "overSpeedCount", "maxspeed", "idleEngineHrs", "TotalEngineHrs"};
        for (int i = 0; i < ids.length; i++) {
            // Each field must show the backend's text exactly, not a reformatted number.
            assertEquals(keys[i], totals.getString(keys[i]), ((TextView) d.findViewById(ids[i])).getText().toString());
        }
    }

    /** The vehicle tapped in the filter is the one sent: a row below the visible ones, and one picked while the fault-code list shows its "All" row. */
    @Test
    public void tappedVehicleIsTheOneSent() {
        // This session's vehicle list is long enough to have rows below the visible ones.
        session("12", "2", "100", "Deccan Freight Group");
        openReportsFromDrawer();
        // tapVehicle looks through the whole adapter, so this vehicle is found though it is not on
        // screen.
        tapVehicle("TS08 UF 6789");
        tapReport("Vehicle Running Report");
        assertEquals(5006, started().getIntExtra("selected_vehicle_id", -1));

        // Opening the fault-code report switches the sent vehicle to "All" with id 0.
        tapReport("Fault Code Report");
        assertEquals(0, started().getIntExtra("selected_vehicle_id", -1));
        // Tapping a vehicle afterwards must replace that "All" choice and not keep id 0.
        tapVehicle("TS09 UA 1234");
        tapReport("Vehicle Running Report");
        Intent running = started();
        assertEquals(5001, running.getIntExtra("selected_vehicle_id", -1));
        assertEquals("TS09 UA 1234", running.getStringExtra("selected_vehicle_name"));
    }

    /** A speed no point exceeds gives the empty message, not a list. */
    @Test
    public void speedAboveEveryPointShowsNoReports() {
        // No report is tapped in this test, so Continue sends the report the filter already holds.
        openReportsFromDrawer();
        // Last seven days with speed 200 sent, a speed that no point in the backend's answer is
        // above.
        pickDateRange(2);
        ((TextView) view(R.id.speed_txt)).setText("200");
        // Continue starts the details screen with the speed typed here.
        view(R.id.continue_layout).performClick();
        ReportDetailsActivity d = details(started());
        assertEquals(View.VISIBLE, d.findViewById(R.id.no_details_report_txt).getVisibility());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_reports_found),
                ((TextView) d.findViewById(R.id.no_details_report_txt)).getText().toString());
        assertTrue(rows(d).isEmpty());
    }

    /** A custom range ending on today's day of the month, but a month ago, may end at any time of that day. */
    @Test
    public void customRangeEndingOnTodaysDayOfAnEarlierMonthKeepsItsEndTime() {
        openReportsFromDrawer();
        // Today's day of the month, one month back. Calendar keeps the time of day.
        Calendar end = Calendar.getInstance();
        // The same day number a month earlier is the case under test; the end time must not be
        // clamped to now.
        end.add(Calendar.MONTH, -1);
        pickCustomRange(end, end, 0, 0, 23, 59);
        // 00:00 is shown as 12:00:00 AM in 12-hour form, and 23:59 as 11:59:00 PM.
        assertEquals("12:00:00 AM To 11:59:00 PM", ((TextView) view(R.id.start_end_time)).getText().toString());
    }

    /** The address icon of one row of a report, bound alone by a new adapter: keys name the columns, values are split at ';'. */
    private static int addressIcon(ReportDetailsActivity d, String path, String keys, String values) {
        // A single row whose values come from splitting on ';'. The text "null" stays as a string.
        ArrayList<StringListHolder> rows = new ArrayList<>();
        rows.add(new StringListHolder(new ArrayList<>(List.of(values.split(";")))));
        // The keys, split on ',', give the column names in the same order as the values.
        ReportDetailsAdapter adapter = new ReportDetailsAdapter(d, d, 1001, path, rows, keys.split(","));
        // View type 0 is the only type requested; the list supplies the parent view.
        ReportDetailsAdapter.ReportViewHolder holder = adapter.createViewHolder(d.findViewById(R.id.report_detail_recycler_view), 0);
        adapter.bindViewHolder(holder, 0);
        // Only the icon's visibility is returned, so a caller compares it with GONE or VISIBLE.
        return holder.itemView.findViewById(R.id.address_info_img).getVisibility();
    }

    /** A location the server sent as null (read as the text "null") binds with the address icon hidden, an idle row's other location with it shown. */
    @Test
    public void rowsWithoutALocationHideTheAddressIcon() {
        // The range left at its default here, since these rows are built by hand rather than
        // loaded.
        openReportsFromDrawer();
        tapReport("Idle Report");
        ReportDetailsActivity d = details(started());
        String idle = "createdDate,vehicleno,idletime,startlocation,endlocation";
        // Both idle locations are the text "null", so there is nothing to look up and the icon is
        // hidden.
        assertEquals(View.GONE, addressIcon(d, "/IdleReport", idle, "2024-03-05 10:00:00;TS09 UA 1234;00:20;null;null"));
        // Only the end location is present, and one present location is enough to show the icon.
        assertEquals(View.VISIBLE, addressIcon(d, "/IdleReport", idle, "2024-03-05 10:00:00;TS09 UA 1234;00:20;null;17.38500,78.48670"));
        assertEquals(View.GONE, addressIcon(d, "/OverSpeedReport", "vehicleno,datetime,speed,gpslocation,orgname",
                "TS09 UA 1234;2024-03-05 10:00:00;72;null;Deccan Freight North"));
        assertEquals(View.GONE, addressIcon(d, "/StoppageReport", "VehicleNo,starttime,endtime,StoppageTime,location,gpsintervel",
                "TS09 UA 1234;2024-03-05 10:00:00;2024-03-05 10:40:00;00:40;null;1"));
    }

    /** A tapped details row reaches the listener set on the list; an idle row's address icon looks both locations up in one lookup. */
    @Test
    public void rowTapReachesTheListenerAndIdleAddressIsLookedUpOnce() {
        openReportsFromDrawer();
        ((Spinner) view(R.id.threshold_spinner)).setSelection(0);
        pickDateRange(2);
        tapReport("Idle Report");
        ReportDetailsActivity d = details(started());
        RecyclerView list = d.findViewById(R.id.report_detail_recycler_view);
        JobTestSupport.waitFor(() -> list.getChildCount() > 0);
        // Filled by the listener set below with each position it receives.
        List<Integer> tapped = new ArrayList<>();
        ((ReportDetailsAdapter) list.getAdapter()).setListener((row, group, position) -> tapped.add(position));
        // Clicking the first attached row should reach the replaced listener with position 0.
        list.getChildAt(0).performClick();
        assertEquals(List.of(0), tapped);

        // Each AsyncTask the screen submits is collected here instead of running, so the lookups
        // can be counted.
        List<Runnable> lookups = new ArrayList<>();
        // The override captures every AsyncTask started after this line; none run until a test
        // runs them.
        ShadowPausedAsyncTask.overrideExecutor(lookups::add);
        list.getChildAt(0).findViewById(R.id.address_info_img).performClick();
        // One task for both locations: the start and end addresses are looked up together, not
        // once each.
        assertEquals(1, lookups.size());
        // Running the captured task by hand lets the panel update.
        lookups.get(0).run();
        JobTestSupport.waitFor(() -> d.findViewById(R.id.address_layout).getVisibility() == View.VISIBLE);
        String address = ((TextView) d.findViewById(R.id.address_txt)).getText().toString();
        // The panel shows both parts, the START LOCATION text first and the END LOCATION text
        // after it.
        assertTrue(address, address.startsWith("START LOCATION") && address.contains("END LOCATION"));
    }

    /** A vehicle search matching nothing leaves the filter's list without rows and says so; clearing it lists every vehicle again. */
    @Test
    public void vehicleSearchMatchingNothingEmptiesTheList() {
        openReportsFromDrawer();
        ListView list = (ListView) view(R.id.vehicle_report_recycler_view);
        // The full count is taken before searching, to compare with after the search is cleared.
        int all = list.getCount();
        assertTrue(all > 0);
        EditText search = (EditText) view(R.id.searchvehicle);
        // A text that matches no vehicle name shows the no-vehicles message.
        search.setText("zzz");
        JobTestSupport.waitFor(() -> view(R.id.report_no_vehicles_txt).getVisibility() == View.VISIBLE);
        // The adapter itself must hold no rows, not just the list being hidden.
        assertEquals("rows the list holds", 0, list.getCount());
        // Clearing the search must bring back every vehicle, which the count check confirms.
        search.setText("");
        JobTestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
        assertEquals(all, list.getCount());
    }

    /** Over the last 7 days the CAN detail report's next page ends at the last row's own date and time. */
    @Test
    public void nextPageEndsAtTheLastRowsDateAndTime() throws Exception {
        openReportsFromDrawer();
        pickDateRange(2);
        tapReport("CAN Detail Report");
        ReportDetailsActivity d = details(started());
        JSONArray expected = standInRows("/CanDetailReport", "orgId=101&vehicleId=5001&" + last7Days());
        assertTrue(expected.length() > 30);
        assertRows(rows(d), expected, "DateTime", 30);
        // Clears the log so that only requests sent after this point are searched below.
        org.robolectric.shadows.ShadowLog.clear();
        RecyclerView list = d.findViewById(R.id.report_detail_recycler_view);
        list.scrollBy(0, 100000);
        JobTestSupport.waitFor(() -> list.getAdapter().getItemCount() > 30 && !LoaderManager.getInstance(d).hasRunningLoaders());
        // The screen logs each request URL under this tag. The last entry is the request for the
        // next page.
        List<org.robolectric.shadows.ShadowLog.LogItem> sent = org.robolectric.shadows.ShadowLog.getLogsForTag("LAST 7 DAY REPORT URL");
        // Taking the last entry skips any earlier request logged under the same tag.
        String url = sent.get(sent.size() - 1).msg;
        // Row 29 is the 30th and last row of the first page. Its DateTime must be the next
        // request's endDate, and the '&' after it makes the match exact.
        assertTrue(url, url.contains("&endDate=" + expected.getJSONObject(29).getString("DateTime") + "&"));
    }

    /** The screen's view made again (detached, attached) lists each report and threshold once. */
    @Test
    public void recreatedViewListsEachReportOnce() {
        openReportsFromDrawer();
        // A copy, because reportNames may be refilled in place when the view is made again.
        List<String> names = new ArrayList<>(reports.reportNames);
        // Detach destroys the fragment's view and keeps the fragment; commitNow runs it at once.
        landing.getSupportFragmentManager().beginTransaction().detach(reports).commitNow();
        landing.getSupportFragmentManager().beginTransaction().attach(reports).commitNow();
        // Attaching makes the view again and reloads, so the check waits for the loaders to
        // finish.
        JobTestSupport.waitFor(() -> !LoaderManager.getInstance(reports).hasRunningLoaders());
        assertEquals(names, reports.reportNames);
        assertEquals(names.size(), ((ListView) view(R.id.report_list_recycler_view_id)).getAdapter().getCount());
        // The threshold spinner must hold four entries, none of them added twice.
        assertEquals(4, ((Spinner) view(R.id.threshold_spinner)).getAdapter().getCount());
    }
}
