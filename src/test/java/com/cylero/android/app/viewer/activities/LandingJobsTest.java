/*
 * Exercises the screens after login: the organisation chooser (CyleroOrgLanding),
 * LandingActivity's drawer and content fragments, dashboard figures, vehicle search on the map,
 * push messages, and the stored notification list with its detail screen. Each test sets up a
 * session through signIn and preferences, builds the activity under Robolectric, and uses waitFor
 * to poll for loads that finish on other threads. Expected figures are fetched from the same HTTP
 * service through get and post rather than written into the tests, so the assertions compare the
 * screen with whatever the service returns. The last tests count registered receivers and Volley
 * dispatcher threads across reloads and lifecycle steps.
 */
package com.cylero.android.app.viewer.activities;

import static com.cylero.android.app.viewer.JobTestSupport.nextStarted;
import static com.cylero.android.app.viewer.JobTestSupport.prefs;
import static com.cylero.android.app.viewer.JobTestSupport.signIn;
import static com.cylero.android.app.viewer.JobTestSupport.toastText;
import static com.cylero.android.app.viewer.JobTestSupport.texts;
import static com.cylero.android.app.viewer.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.JobTestSupport;
import com.cylero.android.app.viewer.firebase.MyFirebaseMessagingService;
import com.github.mikephil.charting.charts.PieChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.firebase.messaging.RemoteMessage;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.model.KeyValue;
import app.alerts.ui.AlertsFragment;
import app.alerts.ui.MapViewFragment;
import app.alerts.ui.ReportsFragment;
import app.alerts.ui.SimpleDashboardFragment;
import app.alerts.ui.VehicleListFragment;

/** J08 (choose organisation) and J09–J13: landing and drawer, dashboard, search, push, notification list. */
@RunWith(RobolectricTestRunner.class)
public class LandingJobsTest {

    /**
     * Root of the local HTTP service that the tests also query themselves; paths are appended
     * without a leading slash.
     */
    private static final String BASE = "http://127.0.0.1:8089/";

    @Before
    public void setUp() throws Exception {
        // Every test starts from a reset app; each one signs in as it needs, or not at all.
        JobTestSupport.freshApp();
    }

    // ---- sessions as LoginActivity leaves them -----------------------------------------------------

    private static void northOps() {
        // The session most tests use. ORG_LIST_COUNT "1" marks the landing as reached without the
        // chooser, which decides what back does.
        signIn("north.ops@example.com", "11", "3", "101", "Deccan Freight North");
        prefs().putString("ORG_LIST_COUNT", "1");
    }

    private static JSONObject get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // Reads the whole body as UTF-8 JSON; an error status makes getInputStream throw, which
        // fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static JSONObject post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        // setDoOutput must come before getOutputStream for a body to be sent; callers pass "" when
        // all parameters are in the query.
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    private static Fragment content(LandingActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
    }

    /** Opens LandingActivity and waits for the drawer built from MenuService. */
    private static LandingActivity landing() {
        // The drawer's adapter is only set once the menu load completes, so landing() returns when
        // the drawer can be read.
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView menu = a.findViewById(R.id.menu_list);
        waitFor(() -> menu.getAdapter() != null);
        return a;
    }

    private static List<String> drawerEntries(LandingActivity a) {
        ListView menu = a.findViewById(R.id.menu_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each drawer item is a KeyValue whose value is the label shown.
            out.add(((KeyValue) menu.getAdapter().getItem(i)).getValue());
        }
        return out;
    }

    private static void tapDrawer(LandingActivity a, String label) {
        ListView menu = a.findViewById(R.id.menu_list);
        // A missing label gives -1, which the next line turns into a named failure instead of an
        // index error.
        int i = drawerEntries(a).indexOf(label);
        assertTrue(label + " in drawer", i >= 0);
        // performItemClick needs a row view, so the adapter builds a fresh one for position i; i
        // is also passed as the id.
        menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
        // Lets the fragment switch finish before callers inspect content().
        JobTestSupport.runTimers(1);
    }

    private static GoogleMap mapOf(MapViewFragment f) {
        final GoogleMap[] map = new GoogleMap[1];
        // Looks in the fragment's child manager, because the map fragment is nested inside
        // MapViewFragment rather than in the activity.
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                ((SupportMapFragment) child).getMapAsync(m -> map[0] = m);
            }
        }
        waitFor(() -> map[0] != null);
        return map[0];
    }

    // ---- J08: choose organisation ----------------------------------------------------------------

    @Test
    public void chooserListsOrganisationsWithCountsAndOpensTheTappedOne() throws Exception {
        // A session whose preferences set orgtype "2"; its chooser shows a flat RecyclerView of
        // organisations.
        signIn("fleet.manager@example.com", "12", "2", "100", "Deccan Freight Group");
        prefs().putString("orgtype", "2");
        CyleroOrgLanding chooser = Robolectric.buildActivity(CyleroOrgLanding.class).setup().get();
        RecyclerView list = chooser.findViewById(R.id.org_list_land_rv);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // measure(0, 0) passes UNSPECIFIED in both axes; a 1000×3000 layout then attaches all
        // three rows so getChildAt can reach them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);

        // The same list request the chooser makes, used for expected names and counts; rows follow
        // the order of the result array.
        JSONArray orgs = post("api/orgList", "{\"orgid\":\"100\"}").getJSONArray("result");
        for (int i = 0; i < orgs.length(); i++) {
            JSONObject o = orgs.getJSONObject(i);
            View row = list.getChildAt(i);
            assertEquals(o.getString("orgname"), texts(row.findViewById(R.id.org_land_adap_org_name_tv)));
            // Counts are shown with fixed text around the service's values, for example "Total
            // Vehicles : 12" and "( 4 )".
            assertEquals("Total Vehicles : " + o.getString("totalvehicles"), texts(row.findViewById(R.id.org_land_adap_total_cars_tv)));
            assertEquals("( " + o.getString("moving") + " )", texts(row.findViewById(R.id.org_land_adap_moving_tv)));
            assertEquals("( " + o.getString("idle") + " )", texts(row.findViewById(R.id.org_land_adap_idle_tv)));
            assertEquals("( " + o.getString("stop") + " )", texts(row.findViewById(R.id.org_land_adap_stop_tv)));
            assertEquals("( " + o.getString("notconnected") + " )", texts(row.findViewById(R.id.org_land_adap_not_connected_tv)));
        }
        // The chooser writes ORG_LIST_COUNT, which the back test below shows LandingActivity
        // reading.
        assertEquals("2", prefs().getString("ORG_LIST_COUNT"));

        // the second row opens the second organisation
        list.getChildAt(1).findViewById(R.id.org_land_lin_layout).performClick();
        Intent next = nextStarted(chooser);
        assertEquals(LandingActivity.class.getName(), next.getComponent().getClassName());
        // The tapped row's organisation id and name are written to preferences when
        // LandingActivity is started.
        assertEquals(orgs.getJSONObject(1).getString("orgid"), prefs().getString("orgidvalue"));
        assertEquals(orgs.getJSONObject(1).getString("orgname"), prefs().getString("childorgname"));
    }

    @Test
    public void groupRoleGetsGroupedListAndChildOpensLanding() {
        // No orgtype is set for this session, and the chooser shows an ExpandableListView holding
        // one group of three organisations.
        signIn("group.viewer@example.com", "15", "12", "100", "Deccan Freight Group");
        CyleroOrgLanding chooser = Robolectric.buildActivity(CyleroOrgLanding.class).setup().get();
        ExpandableListView groups = chooser.findViewById(R.id.org_exp_list);
        waitFor(() -> groups.getExpandableListAdapter() != null);
        assertEquals(View.VISIBLE, groups.getVisibility());
        assertEquals(1, groups.getExpandableListAdapter().getGroupCount());
        assertEquals(3, groups.getExpandableListAdapter().getChildrenCount(0));
        // getChildView builds the third child directly, so no group expansion or layout pass is
        // needed.
        View child = groups.getExpandableListAdapter().getChildView(0, 2, true, null, groups);
        assertTrue(texts(child), texts(child).contains("Deccan Cold Chain"));
        child.findViewById(R.id.org_land_lin_layout).performClick();
        assertEquals(LandingActivity.class.getName(), nextStarted(chooser).getComponent().getClassName());
        assertEquals("103", prefs().getString("orgidvalue"));
    }

    @Test
    public void versionCheckAsksForUpdateOnlyWhenAppIsOlder() {
        signIn("fleet.manager@example.com", "12", "2", "100", "Deccan Freight Group");
        CyleroOrgLanding current = Robolectric.buildActivity(CyleroOrgLanding.class).setup().get();
        // Waits until the chooser's loaders, the version check among them, have finished; with the
        // installed version no dialog appears.
        waitFor(() -> !LoaderManager.getInstance(current).hasRunningLoaders());
        JobTestSupport.runTimers(1);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Lowering the installed versionName makes the app older than the version the check
        // compares against, so a fresh chooser shows the dialog with the update button.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9.5";
        Robolectric.buildActivity(CyleroOrgLanding.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.update),
                ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void chooserLogoutClearsSessionAndOpensLogin() {
        signIn("fleet.manager@example.com", "12", "2", "100", "Deccan Freight Group");
        CyleroOrgLanding chooser = Robolectric.buildActivity(CyleroOrgLanding.class).setup().get();
        waitFor(() -> !LoaderManager.getInstance(chooser).hasRunningLoaders());
        chooser.findViewById(R.id.logout).performClick();
        // peekNextStartedActivity leaves the intent in place, so the poll can run repeatedly until
        // LoginActivity is started.
        waitFor(() -> shadowOf(chooser).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(chooser).peekNextStartedActivity().getComponent().getClassName()));
        // Logout removes the stored user id and finishes the chooser.
        assertNull(prefs().getString("userid"));
        assertTrue(chooser.isFinishing());
    }

    // ---- J09: landing and drawer -----------------------------------------------------------------

    @Test
    public void drawerFromMenuServiceOpensEachScreen() {
        northOps();
        LandingActivity a = landing();
        // The drawer lists the service's menu in its order; with Dashboard first, the dashboard
        // fragment opens by default.
        assertEquals(List.of("Dashboard", "Map View", "Geozone", "Reports", "Alerts", "Settings", "Logout", "Support"), drawerEntries(a));
        assertTrue(content(a) instanceof SimpleDashboardFragment);
        // the map's search shows on the map alone
        assertFalse(a.toolbar.getMenu().findItem(R.id.action_map_search).isVisible());

        tapDrawer(a, "Map View");
        assertTrue(content(a) instanceof MapViewFragment);
        // The search item becomes visible only while the map is the content.
        assertTrue(a.toolbar.getMenu().findItem(R.id.action_map_search).isVisible());
        tapDrawer(a, "Geozone");
        assertTrue(content(a) instanceof VehicleListFragment);
        tapDrawer(a, "Reports");
        assertTrue(content(a) instanceof ReportsFragment);
        tapDrawer(a, "Alerts");
        assertTrue(content(a) instanceof AlertsFragment);
        tapDrawer(a, "Dashboard");
        assertTrue(content(a) instanceof SimpleDashboardFragment);
        // Returning to the dashboard also resets the toolbar to the label in upper case.
        assertEquals("DASHBOARD", a.toolbar.getTitle().toString());

        tapDrawer(a, "Logout");
        // Logout first asks for confirmation; confirming starts LoginActivity and clears the
        // chosen organisation id.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null
                && LoginActivity.class.getName().equals(shadowOf(a).peekNextStartedActivity().getComponent().getClassName()));
        assertNull(prefs().getString("orgidvalue"));
    }

    @Test
    public void drawerFollowsTheRolesMenu() {
        signIn("south.consent@example.com", "13", "4", "102", "Deccan Freight South");
        LandingActivity a = landing();
        // role 4 has no dashboard: the map view opens instead
        assertEquals(List.of("Map View", "Geozone", "Reports", "Settings", "Logout", "Support"), drawerEntries(a));
        // The first entry opens when the role's menu has no Dashboard.
        assertTrue(content(a) instanceof MapViewFragment);
    }

    @Test
    public void backClosesDrawerThenReturnsToChooserOrAsksToExit() {
        northOps();
        LandingActivity a = landing();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START, false);
        // The first back with the drawer open closes it instead of leaving. The slide only
        // completes after computeScroll and further ticks, so the state is read after them.
        a.onBackPressed();
        JobTestSupport.runTimers(1);
        drawer.computeScroll(); // ends the closing slide
        JobTestSupport.runTimers(1);
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertFalse(a.isFinishing());
        // With the drawer closed and ORG_LIST_COUNT "1", back asks to exit through a dialog and
        // does not finish.
        a.onBackPressed();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(a.isFinishing());

        // With ORG_LIST_COUNT "2" the landing counts as reached from the chooser, and back
        // finishes it to return there.
        prefs().putString("ORG_LIST_COUNT", "2");
        LandingActivity fromChooser = landing();
        fromChooser.onBackPressed();
        assertTrue(fromChooser.isFinishing());
    }

    // ---- J10: dashboard --------------------------------------------------------------------------

    @Test
    public void dashboardShowsStandInFiguresPerPeriodAndRingOpensFilteredMap() throws Exception {
        northOps();
        LandingActivity a = landing();
        PieChart total = a.findViewById(R.id.total_vehicle_pie);
        PieChart moving = a.findViewById(R.id.moving_vehicle_pie);
        PieChart stop = a.findViewById(R.id.stop_vehicle_pie);
        // The dashboard's default period is 7 days; this query returns the figures the screen
        // should show.
        JSONObject week = get("api/dashboard?OrgId=101&selectedPeriod=7&userId=11");
        JSONObject now = week.getJSONArray("VehicleCurrentStatus").getJSONObject(0);
        // The centre text and the distance are both awaited, because the dashboard fills in after
        // its own request.
        waitFor(() -> total.getCenterText().toString().equals(week.optString("totalVehicleCount"))
                && texts(a.findViewById(R.id.total_distance_data)).equals(week.optString("totalDistanceTraveled")));
        assertEquals(now.getString("CurrentMovingVehicles"), moving.getCenterText().toString());
        assertEquals(now.getString("CurrentStopVehicles"), stop.getCenterText().toString());
        assertEquals(week.getString("totalFuelConsumption"), texts(a.findViewById(R.id.fuel_consumed_data)));
        JSONObject hours = week.getJSONArray("totalRunningIdleHours").getJSONObject(0);
        // Moving and idle time arrive as "h.mm" strings, are added in minutes and shown back as
        // hours.minutes; for example, 2.45 and 1.30 give 165 + 90 = 255 minutes, shown as "4.15".
        int minutes = hm(hours.getString("Moving")) + hm(hours.getString("Idle"));
        assertEquals(String.format("%d.%02d", minutes / 60, minutes % 60), texts(a.findViewById(R.id.operating_hours_data)));
        // each status ring: count against the rest of the fleet
        assertEquals(now.getInt("CurrentStopVehicles"), stop.getData().getDataSet().getEntryForIndex(0).getValue(), 0f);
        assertEquals(week.getInt("totalVehicleCount") - now.getInt("CurrentStopVehicles"),
                stop.getData().getDataSet().getEntryForIndex(1).getValue(), 0f);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar from = Calendar.getInstance(), to = Calendar.getInstance();
        from.add(Calendar.DATE, -7);
        to.add(Calendar.DATE, -1);
        // The speed-alert count covers whole days from seven days ago through yesterday; the space
        // before each time is written as %20, and recordsTotal is the figure expected on screen.
        JSONObject speed = post("api/alertCount?orgId=101&startDate=" + day.format(from.getTime()) + "%2000:00:00&endDate="
                + day.format(to.getTime()) + "%2023:59:59&alertType=speed&start=0&length=5", "");
        waitFor(() -> texts(a.findViewById(R.id.speed_alert_data)).equals(String.valueOf(speed.optInt("recordsTotal"))));

        // yesterday
        android.widget.Spinner period = a.findViewById(R.id.period_spinner);
        // Spinner position 0 is yesterday; the reload test below maps 1 to the last 7 days and 2
        // to the last 30.
        period.setSelection(0);
        JSONObject yesterday = get("api/dashboard?OrgId=101&selectedPeriod=1&userId=11");
        waitFor(() -> texts(a.findViewById(R.id.total_distance_data)).equals(yesterday.optString("totalDistanceTraveled"))
                && texts(a.findViewById(R.id.days_info)).equals(a.getString(R.string.yesterday)));
        assertEquals(yesterday.getString("totalFuelConsumption"), texts(a.findViewById(R.id.fuel_consumed_data)));

        // a ring with vehicles opens the map filtered by its status; an empty one says so
        String[][] rings = {{"CurrentMovingVehicles", "Moving"}, {"CurrentIdleVehicles", "Idle"},
                {"CurrentStopVehicles", "Stop"}, {"CurrentOfflineVehicles", "4"}};
        int[] ids = {R.id.moving_vehicle_pie, R.id.idle_vehicle_pie, R.id.stop_vehicle_pie, R.id.not_connected_vehicle_pie};
        int empty = -1, full = -1;
        // Finds the first ring whose current count is zero and the first one above zero, so the
        // test holds whatever counts the service returns.
        for (int i = 0; i < 4; i++) {
            if (now.getInt(rings[i][0]) == 0 && empty < 0) empty = i;
            if (now.getInt(rings[i][0]) > 0 && full < 0) full = i;
        }
        // Runs only if some ring is empty; tapping it toasts and leaves the dashboard in place.
        if (empty >= 0) {
            a.findViewById(ids[empty]).performClick();
            assertEquals("No Vehicle Found", toastText());
            assertTrue(content(a) instanceof SimpleDashboardFragment);
        }
        // Needs at least one ring with vehicles, because full stays -1 otherwise.
        a.findViewById(ids[full]).performClick();
        JobTestSupport.runTimers(1);
        assertTrue(content(a) instanceof MapViewFragment);
        // The map fragment receives the ring's status string as its vehicle_state argument.
        assertEquals(rings[full][1], content(a).getArguments().getString("vehicle_state"));
        // back returns to the dashboard
        a.onBackPressed();
        JobTestSupport.runTimers(1);
        assertTrue(content(a) instanceof SimpleDashboardFragment);
        assertEquals("DASHBOARD", a.toolbar.getTitle().toString());
    }

    /** "h.mm" as minutes. */
    private static int hm(String s) {
        // Splits on a literal dot, so "3.05" gives 3 × 60 + 5 = 185; a value without a dot fails
        // on p[1].
        String[] p = s.split("\\.");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    // ---- J11: vehicle search ---------------------------------------------------------------------

    @Test
    public void searchFocusesTypedVehicleAndSaysWhenUnknown() {
        northOps();
        LandingActivity a = landing();
        tapDrawer(a, "Map View");
        MapViewFragment map = (MapViewFragment) content(a);
        // Search works on the landing's vehicle list, which has to hold its three vehicles first.
        waitFor(() -> a.getVehicleList().size() == 3);
        GoogleMap googleMap = mapOf(map);

        shadowOf(a).clickMenuItem(R.id.action_search);
        assertEquals(View.VISIBLE, a.searchToolbar.getVisibility());
        AutoCompleteTextView box = a.findViewById(R.id.search_edittext_id);
        // a picked suggestion is focused
        box.setText("ua 1234");
        // Suggestions match part of the name regardless of case, so "ua 1234" leaves exactly one.
        waitFor(() -> box.getAdapter().getCount() == 1);
        box.showDropDown();
        JobTestSupport.runTimers(1);
        box.setListSelection(0);
        box.performCompletion();
        JobTestSupport.runTimers(1);
        // Picking a suggestion hides the search bar and leaves only that vehicle's marker; marker
        // tags begin with the name and "~".
        assertEquals(View.GONE, a.searchToolbar.getVisibility());
        assertEquals(1, googleMap.getMarkers().size());
        assertTrue(((String) googleMap.getMarkers().get(0).getTag()).startsWith("TS09 UA 1234~"));

        // a typed full name, with Enter, is focused
        shadowOf(a).clickMenuItem(R.id.action_search);
        box.setText("ub 2345");
        waitFor(() -> box.getAdapter().getCount() > 0
                && "TS09 UB 2345".equals(((api.model.VehicleInfo) box.getAdapter().getItem(0)).getName()));
        assertEquals(1, box.getAdapter().getCount());
        // editing keys (here Delete) don't run the search; Enter does
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals(View.VISIBLE, a.searchToolbar.getVisibility());
        assertNull(ShadowToast.getLatestToast());
        // Typed without spaces, "TS09UB2345" still resolves on Enter to "TS09 UB 2345", and the
        // camera is centred on its marker.
        box.setText("TS09UB2345");
        JobTestSupport.runTimers(1);
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        JobTestSupport.runTimers(1);
        assertEquals(View.GONE, a.searchToolbar.getVisibility());
        assertEquals(1, googleMap.getMarkers().size());
        assertTrue(((String) googleMap.getMarkers().get(0).getTag()).startsWith("TS09 UB 2345~"));
        assertEquals(googleMap.getMarkers().get(0).getPosition().latitude, googleMap.getCameraPosition().target.latitude, 1e-9);

        shadowOf(a).clickMenuItem(R.id.action_search);
        box.setText("KA01");
        JobTestSupport.runTimers(1);
        // With no match, Enter shows the no_vehicle_found toast and still hides the bar.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(a.getString(R.string.no_vehicle_found), toastText());
        assertEquals(View.GONE, a.searchToolbar.getVisibility());

        // the close image hides the bar and clears what was typed
        shadowOf(a).clickMenuItem(R.id.action_search);
        box.setText("ts0");
        // The close image hides the bar and empties the box.
        a.findViewById(R.id.search_close_id).performClick();
        assertEquals(View.GONE, a.searchToolbar.getVisibility());
        assertEquals("", box.getText().toString());
    }

    // ---- J12: push notification ------------------------------------------------------------------

    private static void push(String title, String body) {
        Bundle b = new Bundle();
        // Builds the bundle a RemoteMessage is made from. A null title leaves the title key out,
        // and the service is created by Robolectric and called directly.
        b.putString("from", "fleet-alerts");
        if (title != null) b.putString(RemoteMessage.KEY_TITLE, title);
        b.putString(RemoteMessage.KEY_BODY, body);
        b.putString("vehicleId", "5001");
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(b));
    }

    @Test
    public void pushBuildsNotificationStoresItRefreshesDrawerAndOpensDetail() throws Exception {
        northOps();
        LandingActivity a = landing();
        ListView drawerNotes = a.findViewById(R.id.notification_recycler_view_id);
        // The drawer's notification list stays hidden while nothing is stored.
        assertEquals(View.GONE, drawerNotes.getVisibility());

        push("Over speed", "<b>TS09 UA 1234</b> crossed 60 km/h");
        JobTestSupport.runTimers(1);

        NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(0);
        assertEquals("Over speed", shadowOf(n).getContentTitle().toString());
        // The body carries HTML; both the system notification and the stored message hold it with
        // the tags stripped.
        assertEquals("TS09 UA 1234 crossed 60 km/h", shadowOf(n).getContentText().toString());
        // Messages are kept in preferences under notify_data as a JSON array, newest at index 0.
        JSONObject stored = new JSONArray(prefs().getString("notify_data")).getJSONObject(0);
        assertEquals("TS09 UA 1234 crossed 60 km/h", stored.getString("message"));

        waitFor(() -> drawerNotes.getVisibility() == View.VISIBLE);
        assertEquals(2, drawerNotes.getAdapter().getCount()); // the message and "see all"
        assertTrue(texts(drawerNotes.getAdapter().getView(0, null, drawerNotes)).contains("crossed 60 km/h"));

        // a second message refreshes the drawer's rows, newest first
        push("Geofence", "TS09 UB 2345 entered Secunderabad Hub");
        waitFor(() -> drawerNotes.getAdapter().getCount() == 3);
        // The list gets an AT_MOST height and a layout pass so that ListView attaches row views
        // for getChildAt.
        drawerNotes.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        drawerNotes.layout(0, 0, 600, 2000);
        assertEquals("TS09 UB 2345 entered Secunderabad Hub", texts(drawerNotes.getChildAt(0)));
        assertEquals("TS09 UA 1234 crossed 60 km/h", texts(drawerNotes.getChildAt(1)));

        // tapping the (replaced) system notification opens the newest message
        Intent tap = shadowOf(shadowOf(nm).getNotification(0).contentIntent).getSavedIntent();
        assertEquals(NotificationDetail.class.getName(), tap.getComponent().getClassName());
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class, tap).setup().get();
        assertEquals("Geofence", texts(detail.findViewById(R.id.notify_title)));
        assertEquals("TS09 UB 2345 entered Secunderabad Hub", texts(detail.findViewById(R.id.notify_message)));
    }

    @Test
    public void pushKeepsNewestSixAndNamesUntitledAfterTheApp() throws Exception {
        // Eight pushes with no session, the eighth untitled. Only six are kept, newest first: m8
        // at index 0 and m3 at index 5, so m1 and m2 were dropped.
        for (int i = 1; i <= 8; i++) {
            push(i == 8 ? null : "t" + i, "m" + i);
        }
        JSONArray stored = new JSONArray(prefs().getString("notify_data"));
        assertEquals(6, stored.length());
        assertEquals("m8", stored.getJSONObject(0).getString("message"));
        assertEquals("m3", stored.getJSONObject(5).getString("message"));
        // An untitled message takes the app name as its title.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_name), stored.getJSONObject(0).getString("title"));
    }

    // ---- J13: notification list and detail -------------------------------------------------------

    @Test
    public void seeAllListsStoredNotificationsAndRowOpensDetail() {
        northOps();
        push("Geofence", "TS09 UA 1234 left Central Depot");
        push("Ignition", "TS09 UB 2345 ignition ON");
        LandingActivity a = landing();
        ListView drawerNotes = a.findViewById(R.id.notification_recycler_view_id);
        assertEquals(View.VISIBLE, drawerNotes.getVisibility());
        // Two stored messages put the "see all" row at position 2.
        View seeAll = drawerNotes.getAdapter().getView(2, null, drawerNotes);
        seeAll.findViewById(R.id.whole_layout).performClick();
        Intent toList = nextStarted(a);
        assertEquals(NotificationListActivity.class.getName(), toList.getComponent().getClassName());

        NotificationListActivity list = Robolectric.buildActivity(NotificationListActivity.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.notification_list_recycle);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals(2, rows.getAdapter().getItemCount());
        // The list screen also shows the newest message first.
        assertEquals("TS09 UB 2345 ignition ON", texts(rows.getChildAt(0)));
        // Row 1 is the older message, whose title and text the detail screen must show.
        rows.getChildAt(1).findViewById(R.id.parentlayout).performClick();
        Intent toDetail = shadowOf(list).getNextStartedActivity();
        NotificationDetail detail = Robolectric.buildActivity(NotificationDetail.class, toDetail).setup().get();
        assertEquals("Geofence", texts(detail.findViewById(R.id.notify_title)));
        assertEquals("TS09 UA 1234 left Central Depot", texts(detail.findViewById(R.id.notify_message)));
        // The back image on the detail screen finishes it.
        detail.findViewById(R.id.notify_back).performClick();
        assertTrue(detail.isFinishing());
    }

    /** A message row of the drawer that the list recycles for another position shows that position's message. */
    @Test
    public void recycledNotificationRowShowsItsOwnMessage() {
        northOps();
        push("Geofence", "TS09 UA 1234 left Central Depot");
        push("Ignition", "TS09 UB 2345 ignition ON");
        LandingActivity a = landing();
        ListView drawerNotes = a.findViewById(R.id.notification_recycler_view_id);
        View row = drawerNotes.getAdapter().getView(0, null, drawerNotes);
        assertEquals("TS09 UB 2345 ignition ON", texts(row));
        // Passing position 0's view as convertView for position 1 checks that a reused row is
        // rebound and does not keep the old text.
        assertEquals("TS09 UA 1234 left Central Depot", texts(drawerNotes.getAdapter().getView(1, row, drawerNotes)));
    }

    /** Reloading the dashboard (each period) asks for the speed-alert count without starting new request threads. */
    @Test
    public void dashboardReloadsStartNoNewRequestThreads() {
        northOps();
        LandingActivity a = landing();
        Fragment f = content(a);
        android.widget.TextView days = a.findViewById(R.id.days_info);
        android.widget.Spinner period = a.findViewById(R.id.period_spinner);
        // Waits until the first load has filled the speed-alert figure and no loader is running,
        // so the thread count is taken at rest.
        waitFor(() -> texts(a.findViewById(R.id.speed_alert_data)).length() > 0
                && !androidx.loader.app.LoaderManager.getInstance(f).hasRunningLoaders());
        long before = requestThreads();
        String[] shown = {a.getString(R.string.yesterday), "Last 30 Days", "Last 7 Days"};
        // Spinner positions are paired with the days text each one shows; every change waits until
        // its reload has ended.
        int[] rows = {0, 2, 1};
        for (int i = 0; i < rows.length; i++) {
            // Copied into an effectively final local so the lambda can read it.
            String text = shown[i];
            period.setSelection(rows[i]);
            waitFor(() -> texts(days).equals(text) && !androidx.loader.app.LoaderManager.getInstance(f).hasRunningLoaders());
        }
        // The number of live Volley dispatcher threads must be unchanged after three reloads.
        assertEquals(before, requestThreads());
    }

    private static long requestThreads() {
        // Counts NetworkDispatcher threads still alive anywhere in the process.
        return Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t instanceof com.android.volley.NetworkDispatcher && t.isAlive()).count();
    }

    // ---- J11 with favourites; the landing's receivers over its life ----------------------------------

    @Test
    public void searchWithTwoFavouritesFocusesTheTypedVehicle() {
        northOps();
        LandingActivity a = landing();
        tapDrawer(a, "Map View");
        waitFor(() -> a.getVehicleList().size() == 3);
        GoogleMap googleMap = mapOf((MapViewFragment) content(a));
        // two favourites stored, the vehicles' own records
        prefs().putString("favourite_vehicles", new com.google.gson.Gson().toJson(a.getVehicleList().subList(1, 3)));
        AutoCompleteTextView box = a.findViewById(R.id.search_edittext_id);
        for (String name : new String[]{"TS09 UA 1234", "TS09 UB 2345"}) {
            shadowOf(a).clickMenuItem(R.id.action_search);
            box.setText(name);
            // With favourites present, each name must still yield one suggestion, and Enter
            // focuses that vehicle alone.
            waitFor(() -> box.getAdapter().getCount() == 1);
            box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            JobTestSupport.runTimers(1);
            assertEquals(View.GONE, a.searchToolbar.getVisibility());
            assertEquals(1, googleMap.getMarkers().size());
            assertTrue(((String) googleMap.getMarkers().get(0).getTag()).startsWith(name + "~"));
        }
    }

    @Test
    public void landingHoldsOneNotificationReceiverAndReleasesItsReceiversWhenDestroyed() {
        northOps();
        org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The receiver count is taken before the landing exists, so the final comparison covers
        // everything the landing registered.
        int before = app.getRegisteredReceivers().size();
        org.robolectric.android.controller.ActivityController<LandingActivity> c = Robolectric.buildActivity(LandingActivity.class).setup();
        ListView menu = c.get().findViewById(R.id.menu_list);
        waitFor(() -> menu.getAdapter() != null);
        // Two pause and resume cycles must leave a single NotificationReceiver registered, not one
        // per resume.
        c.pause().resume().pause().resume();
        assertEquals(1, app.getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() instanceof LandingActivity.NotificationReceiver).count());
        // After destroy the count returns to its starting figure, so every receiver the landing
        // registered has been released.
        c.pause().stop().destroy();
        assertEquals(before, app.getRegisteredReceivers().size());
    }
}
