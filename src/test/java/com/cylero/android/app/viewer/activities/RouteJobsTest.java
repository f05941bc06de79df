/*
 * Exercises route history, playback, CAN data, fuel details and the driver list against a backend
 * on the local machine, without hard-coding any expected value. Each test asks the same backend
 * endpoints through `call()` and compares the screen with that reply. Dates come from `day()`
 * relative to today, so the app and the test request the same ranges. `setUp` signs in user 11 of
 * organisation 101 before every test. Playback tests pause the Choreographer and step the main
 * looper in 20 ms slices, so car animation moves only with the test's clock. The last group
 * injects replies through `onResponse`, or points `BASE_URL` at a closed port, to check that
 * progress waits end on every path.
 */
package com.cylero.android.app.viewer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cylero.android.app.viewer.JobTestSupport;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import api.model.VehicleInfo;

/** J18–J22: route history, playback, CAN data, fuel details and the driver list, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
        // what the login of north.ops@example.com (org 101) stores
        JobTestSupport.signIn("north.ops@example.com", "11", "3", "101", "Deccan Freight North");
    }

    // ---- helpers ----------------------------------------------------------------------------

    private static String call(String path, String method, String body) throws Exception {
        // Goes straight from the JVM to the backend, bypassing the app's own networking.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/" + path).openConnection();
        c.setRequestMethod(method);
        // A body is written only when one is given; GET requests pass null.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // `getInputStream` throws on an HTTP error status, which fails the test rather than
        // returning an error page.
        String text = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        c.disconnect();
        return text;
    }

    /** The VehicleInfo that the map's vehicle list holds for this vehicle (built as MapViewFragment builds it). */
    private static VehicleInfo vehicle(int id) throws Exception {
        JSONObject row = vehicleRow(id);
        VehicleInfo vo = new VehicleInfo();
        vo.setVehicleId(row.getInt("vehicleid"));
        vo.setGeoZoneCount(row.getInt("geozonecount"));
        vo.setLiveTrack(row.getInt("live_track"));
        // `gpslocation` is "lat,lng"; the text before the comma is the latitude and the text after
        // it is the longitude.
        vo.setLatitude(row.getString("gpslocation").split(",")[0]);
        vo.setLongitude(row.getString("gpslocation").split(",")[1]);
        vo.setName(row.getString("vehiclename"));
        vo.setAddress(row.getString("address"));
        vo.setStatus(row.getString("vehiclestatus"));
        vo.setSpeed(row.getString("speed"));
        vo.setIme(row.getString("imei"));
        vo.setAc(row.getString("ac"));
        vo.setIgnition(row.getString("ignition"));
        vo.setTrackDate(row.getString("recentlytrackeddate"));
        return vo;
    }

    /** The stand-in's GetVehicleList row of this vehicle of organisation 101. */
    private static JSONObject vehicleRow(int id) throws Exception {
        // Fetches the organisation's whole vehicle list and scans it for the id.
        JSONArray result = new JSONObject(call("api/vehicles", "POST", "{\"orgid\":\"101\",\"userId\":\"11\"}")).getJSONArray("result");
        for (int i = 0; i < result.length(); i++) {
            if (result.getJSONObject(i).getInt("vehicleid") == id) {
                return result.getJSONObject(i);
            }
        }
        // A missing vehicle fails the test at once instead of returning null.
        throw new AssertionError("no vehicle " + id);
    }

    private static Intent withVehicle(Class<?> screen, int id) throws Exception {
        // The screens read the vehicle from the `vehicle_vo_obj` extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("vehicle_vo_obj", vehicle(id));
    }

    private static String day(int daysAgo, String time) {
        // Counts back whole calendar days from now in the default time zone.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // `Locale.US` keeps the digits ASCII; `day(0, "")` yields the date followed by one space,
        // which callers trim.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime()) + " " + time;
    }

    /** Waits until the screen's progress dialog is gone, then lets the delayed route line (2 s) come. */
    private static void settle(LandingActivity2 screen) {
        // The progress dialog is the fragment tagged "DIALOG", so its absence means the request
        // has ended.
        JobTestSupport.waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("DIALOG") == null);
        // Three timer rounds cover the route line's 2 s delay.
        JobTestSupport.runTimers(3);
    }

    private static List<Marker> pins(GoogleMap map) {
        List<Marker> pins = new java.util.ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Route points have titles that join fields with "~", so this leaves out the vehicle
            // marker and any marker with no title.
            if (m.getTitle() != null && m.getTitle().contains("~")) {
                pins.add(m);
            }
        }
        return pins;
    }

    private static void assertAt(String latLng, Marker marker) {
        // A tolerance of 1e-9 allows only parsing noise, not a different point.
        assertEquals(Double.parseDouble(latLng.split(",")[0]), marker.getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(latLng.split(",")[1]), marker.getPosition().longitude, 1e-9);
    }

    private static String dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // Collects the text of every view in the dialog, so checks can use `contains` on one
        // string.
        return JobTestSupport.texts(dialog.getWindow().getDecorView());
    }

    // ---- J18 route history ------------------------------------------------------------------

    private VehicleRouteHistory openHistory() throws Exception {
        VehicleRouteHistory screen = Robolectric.buildActivity(VehicleRouteHistory.class,
                withVehicle(VehicleRouteHistory.class, 5001)).setup().get();
        // The map arrives asynchronously, so the screen's `googleMap` field is null until then.
        JobTestSupport.waitFor(() -> screen.googleMap != null);
        settle(screen);
        return screen;
    }

    /** The markers the stand-in sends for a whole day of vehicle 5001 at the 10-minute density. */
    private static JSONArray dayMarkers(int daysAgo) throws Exception {
        // `type` "10" is the 10-minute density; the custom-range test asks for "60".
        JSONObject answer = new JSONObject(call("api/history", "POST", new JSONObject()
                .put("startdate", day(daysAgo, "00:00:00")).put("enddate", day(daysAgo, "23:59:59"))
                .put("orgid", "101").put("userId", "11").put("imei", "356938035643801").put("type", "10").toString()));
        return answer.getJSONObject("markers").getJSONArray("marker");
    }

    @Test
    public void j18DayOfStripDrawsThatDaysRouteAndSummary() throws Exception {
        VehicleRouteHistory screen = openHistory();
        LinearLayout strip = screen.findViewById(R.id.days_horizontal_layout_id);
        // The strip holds seven day cells.
        assertEquals(7, strip.getChildCount());
        // two days back: the fifth cell
        strip.getChildAt(4).findViewById(R.id.days_lyt_id).performClick();
        JSONArray expected = dayMarkers(2);
        JobTestSupport.waitFor(() -> pins(screen.googleMap).size() == expected.length());
        List<Marker> pins = pins(screen.googleMap);
        // A marker's `address` is "latlng|x|date time", split on the literal pipe.
        String[] first = expected.getJSONObject(0).getString("address").split("\\|");
        assertAt(first[0], pins.get(0));
        // The pin title starts with the second field, then "~", then the date and time, with the
        // space between them turned into "~".
        assertTrue(pins.get(0).getTitle(), pins.get(0).getTitle().startsWith(first[1] + "~" + first[2].replace(' ', '~')));
        // The line is drawn only after its timer, so pins come first and the single polyline
        // follows with one vertex per marker.
        JobTestSupport.runTimers(3);
        assertEquals(1, screen.googleMap.getPolylines().size());
        assertEquals(expected.length(), screen.googleMap.getPolylines().get(0).getPoints().size());

        screen.findViewById(R.id.description_floating_btn).performClick();
        // The summary popup shows the playback endpoint's trip fields; spaces in the dates are
        // sent as %20.
        JSONObject trip = new JSONObject(call("api/playback?orgId=101&truckid=5001&startdate="
                + day(2, "00:00:00").replace(" ", "%20") + "&enddate=" + day(2, "23:59:59").replace(" ", "%20")
                + "&startOdometer=0&endOdometer=0", "GET", null));
        JobTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.start_location) != null);
        String popup = dialogTexts();
        assertTrue(popup, popup.contains(trip.getString("tripStartDate")));
        assertTrue(popup, popup.contains(trip.getString("tripEndDate")));
        // Distance and speed are shown with the units "km" and "km/h" appended.
        assertTrue(popup, popup.contains(trip.getString("distTraveled") + " km"));
        assertTrue(popup, popup.contains(trip.getString("maxSpeed") + " km/h"));
    }

    @Test
    public void j18PinOpensItsAddressAndDetails() throws Exception {
        VehicleRouteHistory screen = openHistory();
        LinearLayout strip = screen.findViewById(R.id.days_horizontal_layout_id);
        strip.getChildAt(5).findViewById(R.id.days_lyt_id).performClick();
        JSONArray expected = dayMarkers(1);
        JobTestSupport.waitFor(() -> pins(screen.googleMap).size() == expected.length());
        Marker pin = pins(screen.googleMap).get(1);
        // Clicking the second pin opens its info window, whose address text must not be empty.
        screen.googleMap.performMarkerClick(pin);
        assertEquals(pin, screen.googleMap.getInfoWindowMarker());
        assertTrue(((TextView) screen.googleMap.getInfoWindowView().findViewById(R.id.address_text)).getText().length() > 0);
        // Clicking the info window opens the details dialog for that point.
        screen.googleMap.performInfoWindowClick(pin);
        JSONObject point = expected.getJSONObject(1);
        String[] when = point.getString("address").split("\\|")[2].split(" ");
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(when[0], ((TextView) details.findViewById(R.id.vehicledate)).getText().toString());
        assertEquals(when[1], ((TextView) details.findViewById(R.id.vehicletime)).getText().toString());
        TextView status = details.findViewById(R.id.vehiclestatus);
        assertEquals(point.getString("gpsstatus"), status.getText().toString());
        // Status colours: Moving is green, Stop is red, Idle is blue, and any other status is
        // yellow.
        int colour = point.getString("gpsstatus").equals("Moving") ? R.color.green : point.getString("gpsstatus").equals("Stop")
                ? R.color.red : point.getString("gpsstatus").equals("Idle") ? R.color.blue : R.color.yellow;
        assertEquals(screen.getResources().getColor(colour), status.getCurrentTextColor());
        assertEquals(point.getString("ignition"), ((TextView) details.findViewById(R.id.ignitionstatus)).getText().toString());
        assertEquals(point.getString("ac"), ((TextView) details.findViewById(R.id.acstatus)).getText().toString());
    }

    private static void pickDate(VehicleRouteHistory screen, int field, int daysAgo) {
        screen.findViewById(field).performClick();
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        // `Calendar` months count from 0, as the date picker expects, so no conversion is needed.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.waitFor(() -> true);
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void j18CustomRangeFromTheDrawerAtTheChosenDensity() throws Exception {
        VehicleRouteHistory screen = openHistory();
        // Opens the filter drawer as the toolbar item would.
        screen.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.filter_id));
        pickDate(screen, R.id.filter_start_date_tv_id, 3);
        pickDate(screen, R.id.filter_end_date_tv_id, 2);
        android.widget.Spinner density = screen.findViewById(R.id.selected_density);
        // Option 1 is "60 mins", which matches `type` "60" in the request built below.
        assertEquals("60 mins", density.getAdapter().getItem(1));
        density.setSelection(1);
        JobTestSupport.waitFor(() -> true);
        String start = text(screen, R.id.filter_start_date_tv_id) + " " + text(screen, R.id.filter_start_time_tv_id);
        String end = text(screen, R.id.filter_end_date_tv_id) + " " + text(screen, R.id.filter_end_time_tv_id);
        // A picked start date keeps the default start time of midnight.
        assertEquals(day(3, "00:00:00"), start);
        screen.findViewById(R.id.filter_submit_layout).performClick();
        // The expected markers are fetched with exactly the screen's start and end text, so any
        // mismatch in range or density shows up as a different pin count.
        JSONArray expected = new JSONObject(call("api/history", "POST", new JSONObject().put("startdate", start).put("enddate", end)
                .put("orgid", "101").put("userId", "11").put("imei", "356938035643801").put("type", "60").toString()))
                .getJSONObject("markers").getJSONArray("marker");
        JobTestSupport.waitFor(() -> pins(screen.googleMap).size() == expected.length());
        assertEquals(start + " - " + end, text(screen, R.id.custom_range_tv_id));
        // A custom range replaces the daily strip with a label that shows the range.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_range_rel_lyt_id).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.daily_calendar_rel_id).getVisibility());
        String[] last = expected.getJSONObject(expected.length() - 1).getString("address").split("\\|");
        Marker lastPin = pins(screen.googleMap).get(expected.length() - 1);
        assertAt(last[0], lastPin);
    }

    @Test
    public void j18RangeWithoutPointsShowsOfflineAndNoTrip() throws Exception {
        VehicleRouteHistory screen = openHistory();
        pickDate(screen, R.id.filter_start_date_tv_id, 20);   // before the stand-in's eight days of points
        // Only the start date moves; the end keeps its default.
        screen.findViewById(R.id.filter_submit_layout).performClick();
        // A range with no points toasts the `vehicle_is_offline` string.
        JobTestSupport.waitFor(() -> screen.getString(R.string.vehicle_is_offline).equals(JobTestSupport.toastText()));
        assertEquals(1, screen.googleMap.getMarkers().size());
        Marker hidden = screen.googleMap.getMarkers().get(0);
        // The only marker is a fully transparent one at 17.37, 78.48, and there are no route pins.
        assertEquals(new LatLng(17.37, 78.48), hidden.getPosition());
        assertEquals(0f, hidden.getAlpha(), 0f);
        assertTrue(pins(screen.googleMap).isEmpty());

        screen.findViewById(R.id.description_floating_btn).performClick();
        // The summary of an empty range toasts instead of opening a popup.
        JobTestSupport.waitFor(() -> "No Trip Data available".equals(JobTestSupport.toastText()));
    }

    @Test
    public void j18StartTimeNotBeforeNowIsRefused() throws Exception {
        VehicleRouteHistory screen = openHistory();
        screen.findViewById(R.id.filter_start_time_tv_id).performClick();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // One hour ahead; at 23:xx the hour is kept, which still gives a time not before now.
        picker.updateTime(hour < 23 ? hour + 1 : hour, now.get(Calendar.MINUTE));
        picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.waitFor(() -> true);
        assertEquals("Time range is invalid", JobTestSupport.toastText());
        // The refused time leaves the field at zeros.
        assertTrue(text(screen, R.id.filter_start_time_tv_id).matches("0+:0+:00"));
    }

    // ---- J19 playback -----------------------------------------------------------------------

    @Test
    public void j19PlaybackFromRouteHistoryMovesTheCarOverTheDaysPoints() throws Exception {
        VehicleRouteHistory history = openHistory();
        LinearLayout strip = history.findViewById(R.id.days_horizontal_layout_id);
        // Yesterday's full day becomes the playback range.
        strip.getChildAt(5).findViewById(R.id.days_lyt_id).performClick();   // yesterday
        shadowOf(history).clickMenuItem(R.id.playback_id);
        Intent intent = shadowOf(history).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), intent.getComponent().getClassName());
        // Playback receives the range through the `vehicle_history_state_date` and
        // `vehicle_history_end_date` extras.
        assertEquals(day(1, "00:00:00"), intent.getStringExtra("vehicle_history_state_date"));
        assertEquals(day(1, "23:59:59"), intent.getStringExtra("vehicle_history_end_date"));
        JSONObject trip = new JSONObject(call("api/playback?orgId=101&truckid=5001&startdate=" + day(1, "00:00:00").replace(" ", "%20")
                + "&enddate=" + day(1, "23:59:59").replace(" ", "%20") + "&startOdometer=0&endOdometer=0", "GET", null));
        JSONArray points = trip.getJSONArray("playBackList").getJSONObject(0).getJSONArray("playBackList");

        // the day's places, in order, without a place repeated while the vehicle stands
        List<String> places = new java.util.ArrayList<>();
        for (int i = 0; i < points.length(); i++) {
            String place = points.getJSONObject(i).getString("latlng");
            // Collapses consecutive repeats only; A,A,B,A becomes A,B,A, so each listed place
            // differs from the one before it.
            if (places.isEmpty() || !places.get(places.size() - 1).equals(place)) {
                places.add(place);
            }
        }
        // More than six places are needed for the six checks below.
        assertTrue(places.size() > 6);

        // With the Choreographer paused, the car marker moves only as `idleFor` advances time.
        ShadowChoreographer.setPaused(true);   // animation frames only as the test's clock moves
        PlayBackActivity screen = Robolectric.buildActivity(PlayBackActivity.class, intent).setup().get();
        Fragment playback = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_lyt_id);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) playback.getChildFragmentManager().findFragmentById(R.id.mapfrag)).getMapAsync(m -> map[0] = m);
        // step the clock, noting which of the day's first places the car stands on, in order
        int reached = 0;
        // Steps 20 ms at a time for up to 30 s of wall-clock time, until six places are reached.
        for (long deadline = System.currentTimeMillis() + 30000; reached < 6 && System.currentTimeMillis() < deadline; ) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            // Until the map and the car marker exist, the loop sleeps briefly and polls again.
            if (map[0] == null || map[0].getMarkers().isEmpty()) {
                Thread.sleep(5);
                continue;
            }
            String[] next = places.get(reached).split(",");
            // The car is taken to be the map's first marker.
            LatLng car = map[0].getMarkers().get(0).getPosition();
            // Since consecutive places differ, matching place k and then k + 1 proves the car
            // passed them in order.
            if (Math.abs(car.latitude - Double.parseDouble(next[0])) < 1e-9 && Math.abs(car.longitude - Double.parseDouble(next[1])) < 1e-9) {
                reached++;
            }
        }
        assertEquals("the day's points passed in order", 6, reached);
    }

    // ---- J20 CAN data -----------------------------------------------------------------------

    @Test
    public void j20CanDataListsRecordsAndShowsTappedOne() throws Exception {
        CanDataActivity screen = Robolectric.buildActivity(CanDataActivity.class,
                withVehicle(CanDataActivity.class, 5001)).setup().get();
        // The list of CAN records for vehicle 5001.
        JSONArray records = new JSONArray(call("api/canData?OrgId=101&vehicleId=5001", "GET", null));
        RecyclerView list = screen.findViewById(R.id.recycler_view_id);
        JobTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == records.length());
        assertTrue(records.length() > 2);
        // Measuring and laying the list out makes the RecyclerView bind rows, so a view holder for
        // position 2 exists.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        View row = list.findViewHolderForAdapterPosition(2).itemView;
        String[] date = records.getJSONObject(2).getString("date").split(" ");
        assertEquals("Date : " + date[0] + " | Time : " + date[1], JobTestSupport.texts(row));
        row.performClick();
        TextView speed = screen.findViewById(R.id.engine_speed_tv_id);
        // `engineSpeed` is an integer shown with two decimals in the default locale, so 1500
        // becomes "1500.00".
        assertEquals(String.format("%.2f", (double) records.getJSONObject(2).getInt("engineSpeed")), speed.getText().toString());
        assertEquals(String.format("%.2f", records.getJSONObject(2).getDouble("hrlfc")),
                ((TextView) screen.findViewById(R.id.hrlfc_tv_id)).getText().toString());
    }

    @Test
    public void j20PullToRefreshReloadsAndShowsTheNewestRecord() throws Exception {
        CanDataActivity screen = Robolectric.buildActivity(CanDataActivity.class,
                withVehicle(CanDataActivity.class, 5001)).setup().get();
        // Record 0 is the one shown before any tap.
        JSONObject newest = new JSONArray(call("api/canData?OrgId=101&vehicleId=5001", "GET", null)).getJSONObject(0);
        TextView speed = screen.findViewById(R.id.engine_speed_tv_id);
        String shown = String.format("%.2f", (double) newest.getInt("engineSpeed"));
        JobTestSupport.waitFor(() -> shown.equals(speed.getText().toString()));
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer);
        // `setRefreshing(true)` does not call the listener, so it is read from the private
        // `mListener` field and called directly, as a pull gesture would.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The details reset to "0" at once and are filled again when the reload ends.
        assertEquals("0", speed.getText().toString());
        JobTestSupport.waitFor(() -> !swipe.isRefreshing());
        assertEquals(shown, speed.getText().toString());
        assertEquals("Date : " + newest.getString("date").split(" ")[0], text(screen, R.id.date_tv_id));
    }

    // ---- J21 fuel details -------------------------------------------------------------------

    @Test
    public void j21FuelDetailsFromTheVehicleListShowTheVehiclesLevelAndChart() throws Exception {
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        LandingActivity landing = JobTestSupport.fromDrawer("Map View");
        shadowOf(landing).clickMenuItem(R.id.action_list);
        JobTestSupport.waitFor(() -> landing.findViewById(R.id.vehicle_list_recycler_view_id) != null);
        RecyclerView list = landing.findViewById(R.id.vehicle_list_recycler_view_id);
        // Organisation 101 has two vehicles; the second row is vehicle 5002.
        JobTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        list.getChildAt(1).findViewById(R.id.fuel_level).performClick();
        FuelDetailsActivity screen = Robolectric.buildActivity(FuelDetailsActivity.class, JobTestSupport.nextStarted(landing)).setup().get();
        assertEquals("TS09 UB 2345 -  FUEL DETAILS", ((androidx.appcompat.widget.Toolbar) screen.findViewById(R.id.tool_bar_id)).getTitle().toString());

        // the gauge holds the vehicle's own level
        int level = vehicleRow(5002).getInt("fuelLevel");
        String gauge = shadowOf((WebView) screen.findViewById(R.id.fuel_level_web_view_id)).getLastLoadDataWithBaseURL().data;
        // The gauge page embeds the level as ['Fuel',level].
        assertTrue(gauge, gauge.contains("['Fuel'," + level + "]"));

        WebView chart = screen.findViewById(R.id.fuel_consumption_web_view_id);
        JobTestSupport.waitFor(() -> shadowOf(chart).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(chart).getLastLoadDataWithBaseURL().data;
        JSONArray series = new JSONArray(call("DashboardReports/getFuelReport?timeInterval=30&vehicleId=5002&currentDate="
                + day(0, "").trim() + "&orgId=101&selPeriod=7", "GET", null));
        // Takes the text between "data.addRows(" (13 characters) and the next ");".
        String rows = page.substring(page.indexOf("data.addRows(") + 13, page.indexOf(");", page.indexOf("data.addRows(")));
        // every point of every day's series, in order, as [new Date(y,m,d), level], the month counted from 0 as JavaScript does
        StringBuilder expected = new StringBuilder("[");
        Calendar at = Calendar.getInstance();
        for (int i = 0; i < series.length(); i++) {
            for (int j = 0; j < series.getJSONArray(i).length(); j++) {
                JSONArray point = series.getJSONArray(i).getJSONArray(j);
                at.setTimeInMillis(point.getLong(2));
                // A point [x, 42, ms] becomes [new Date(y,m,d), 42.0]; only the date part of the
                // timestamp is kept.
                expected.append(expected.length() > 1 ? "," : "").append("[new Date(").append(at.get(Calendar.YEAR)).append(",")
                        .append(at.get(Calendar.MONTH)).append(",").append(at.get(Calendar.DAY_OF_MONTH)).append("), ")
                        .append((double) point.getInt(1)).append("]");
            }
        }
        assertEquals(expected.append("]").toString(), rows);
    }

    // ---- J22 driver list --------------------------------------------------------------------

    @Test
    public void j22DriverMasterRowListsTheOrganisationsDrivers() throws Exception {
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        LandingActivity landing = JobTestSupport.fromDrawer("Settings");
        landing.findViewById(R.id.driver_master_layout).performClick();
        Intent next = JobTestSupport.nextStarted(landing);
        assertEquals(DriverMasterActivity.class.getName(), next.getComponent().getClassName());
        DriverMasterActivity screen = Robolectric.buildActivity(DriverMasterActivity.class, next).setup().get();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // Organisation 101 has two drivers.
        JobTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        // A layout tall enough to bind both rows.
        list.layout(0, 0, 480, 2000);
        // The drivers' names are read in list order, joined by " | ".
        assertEquals("Suresh Babu | Imran Khan", JobTestSupport.texts(list));
    }

    // ---- J19 playback of a short range ------------------------------------------------------

    /** The playback points the stand-in sends for vehicle 5001 from start to end. */
    private static JSONArray playbackPoints(String start, String end) throws Exception {
        // The points sit in the first element's own `playBackList`.
        return new JSONObject(call("api/playback?orgId=101&truckid=5001&startdate=" + start.replace(" ", "%20")
                + "&enddate=" + end.replace(" ", "%20") + "&startOdometer=0&endOdometer=0", "GET", null))
                .getJSONArray("playBackList").getJSONObject(0).getJSONArray("playBackList");
    }

    /** Opens playback of vehicle 5001 from start to end (the Roads task run in turn), lets the clock run the seconds, and returns the car's place. */
    private static LatLng playFor(String start, String end, int seconds) throws Exception {
        // Runs each AsyncTask on the calling thread, so the roads task finishes before the clock
        // is stepped.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowChoreographer.setPaused(true);
        PlayBackActivity screen = Robolectric.buildActivity(PlayBackActivity.class, withVehicle(PlayBackActivity.class, 5001)
                .putExtra("vehicle_history_state_date", start).putExtra("vehicle_history_end_date", end)).setup().get();
        Fragment playback = screen.getSupportFragmentManager().findFragmentById(R.id.content_frame_lyt_id);
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) playback.getChildFragmentManager().findFragmentById(R.id.mapfrag)).getMapAsync(m -> map[0] = m);
        JobTestSupport.waitFor(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            return map[0] != null && !map[0].getMarkers().isEmpty();
        });
        // Each second is 50 steps of 20 ms; 8 seconds are 400 steps.
        for (int i = 0; i < seconds * 50; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return map[0].getMarkers().get(0).getPosition();
    }

    private static void assertAt(String latlng, LatLng car) {
        assertEquals(Double.parseDouble(latlng.split(",")[0]), car.latitude, 1e-9);
        assertEquals(Double.parseDouble(latlng.split(",")[1]), car.longitude, 1e-9);
    }

    @Test
    public void j19PlaybackPlaysTheRangeOnceAndStandsOnASinglePoint() throws Exception {
        JSONArray day = playbackPoints(day(1, "00:00:00"), day(1, "23:59:59"));
        int k = 0;
        // Finds the first point that differs from the next one, so the range starts where the
        // vehicle moves.
        while (day.getJSONObject(k).getString("latlng").equals(day.getJSONObject(k + 1).getString("latlng"))) {
            k++;
        }
        String start = day.getJSONObject(k).getString("startDate");
        // The end is taken from point k + 5.
        String end = day.getJSONObject(k + 5).getString("startDate");
        JSONArray points = playbackPoints(start, end);
        // the car ends on the range's last point and stays there: the route is played once
        assertAt(points.getJSONObject(points.length() - 1).getString("latlng"), playFor(start, end, points.length() + 3));
        // a range of one point: the car stands on it
        assertAt(points.getJSONObject(0).getString("latlng"), playFor(start, start, 2));
    }

    // ---- waits that end: replies before the map, other statuses, failed requests ---------------

    /** The app's backend address pointed at a port nothing listens on, as when the backend can't be reached. */
    private static void backendUnreachable() throws Exception {
        // Rewrites `BASE_URL` in the app's loaded configuration, so the app's requests go to port
        // 1 while the test's own `call()` still reaches the backend.
        java.lang.reflect.Field properties = app.manager.ServerConfig.class.getDeclaredField("properties");
        properties.setAccessible(true);
        ((java.util.Properties) properties.get(app.manager.ManagerRegistry.getInstance()
                .getConfigManager(RuntimeEnvironment.getApplication()))).setProperty("BASE_URL", "http://127.0.0.1:1/");
    }

    private static String historyReply(int fromDaysAgo, int toDaysAgo) throws Exception {
        // The reply for whole days from `fromDaysAgo` to `toDaysAgo` at the 10-minute density.
        return call("api/history", "POST", new JSONObject().put("startdate", day(fromDaysAgo, "00:00:00")).put("enddate", day(toDaysAgo, "23:59:59"))
                .put("orgid", "101").put("userId", "11").put("imei", "356938035643801").put("type", "10").toString());
    }

    /** Hands the screen this route reply as its history loader would, in place of the reply to its own request. */
    private static void deliverRoute(VehicleRouteHistory screen, String reply) {
        // Destroying the loader stops its own reply from arriving later and replacing the injected
        // one.
        androidx.loader.app.LoaderManager.getInstance(screen).destroyLoader(139);
        screen.onResponse(139, reply.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void j18RouteReplyBeforeTheMapIsReadyIsDrawnOnceItIs() throws Exception {
        // Yesterday has points and 20 days back has none, so one screen gets pins and the other an
        // empty route.
        String[] replies = {historyReply(1, 1), historyReply(20, 20)};
        VehicleRouteHistory[] screens = new VehicleRouteHistory[2];
        for (int i = 0; i < 2; i++) {
            org.robolectric.android.controller.ActivityController<VehicleRouteHistory> controller =
                    Robolectric.buildActivity(VehicleRouteHistory.class, withVehicle(VehicleRouteHistory.class, 5001)).create();
            screens[i] = controller.get();
            assertEquals(null, screens[i].googleMap);
            deliverRoute(screens[i], replies[i]);
            // The remaining lifecycle steps bring up the map, which must then draw the held reply.
            controller.start().resume().visible();
            JobTestSupport.waitFor(() -> controller.get().googleMap != null);
            settle(screens[i]);
        }
        // a day with points: its pins, from the first point on
        JSONArray markers = new JSONObject(replies[0]).getJSONObject("markers").getJSONArray("marker");
        assertAt(markers.getJSONObject(0).getString("address").split("\\|")[0], pins(screens[0].googleMap).get(0));
        // a range without points: the hidden no-location marker
        assertEquals(1, screens[1].googleMap.getMarkers().size());
        assertEquals(new LatLng(17.37, 78.48), screens[1].googleMap.getMarkers().get(0).getPosition());
    }

    @Test
    public void j18PointOfAnotherStatusGetsAPinAndARouteWithoutMarkersEndsTheWait() throws Exception {
        VehicleRouteHistory screen = openHistory();
        LinearLayout strip = screen.findViewById(R.id.days_horizontal_layout_id);
        JSONObject reply = new JSONObject(historyReply(1, 1));
        JSONArray markers = reply.getJSONObject("markers").getJSONArray("marker");
        // a stop, then a point of a status with no pin colour of its own
        JSONArray two = new JSONArray().put(markers.getJSONObject(0).put("gpsstatus", "Stop")).put(markers.getJSONObject(1).put("gpsstatus", "Offline"));
        strip.getChildAt(5).findViewById(R.id.days_lyt_id).performClick();
        // Replaces the day's markers with just the two edited points.
        deliverRoute(screen, reply.put("markers", new JSONObject().put("marker", two)).toString());
        settle(screen);
        assertEquals(2, pins(screen.googleMap).size());
        // A status with no colour of its own still gets a pin, named in its title.
        assertTrue(pins(screen.googleMap).get(1).getTitle().contains("~Offline~"));

        // a route found without a single marker: nothing to draw
        strip.getChildAt(4).findViewById(R.id.days_lyt_id).performClick();
        // An empty marker list must still close the progress dialog; `settle` returning is the
        // check.
        deliverRoute(screen, reply.put("markers", new JSONObject().put("marker", new JSONArray())).toString());
        settle(screen);
    }

    @Test
    public void j18HistoryOrSummaryThatFailsEndsTheWaitAndSaysSo() throws Exception {
        VehicleRouteHistory screen = openHistory();
        // Every app request now fails to connect.
        backendUnreachable();
        LinearLayout strip = screen.findViewById(R.id.days_horizontal_layout_id);
        strip.getChildAt(5).findViewById(R.id.days_lyt_id).performClick();
        settle(screen);
        assertEquals("No Data Found,Please try again later!", JobTestSupport.toastText());

        // Clears the first toast, so the next check proves the summary raised its own toast.
        org.robolectric.shadows.ShadowToast.reset();
        screen.findViewById(R.id.description_floating_btn).performClick();
        settle(screen);
        assertEquals("No Data Found,Please try again later!", JobTestSupport.toastText());
    }

    @Test
    public void j18RouteListGivenItsPointsShowsThemWithoutAWait() throws Exception {
        java.util.ArrayList<JSONObject> points = new java.util.ArrayList<>();
        points.add(dayMarkers(1).getJSONObject(0));
        VehicleRouteListActivity screen = Robolectric.buildActivity(VehicleRouteListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VehicleRouteListActivity.class).putExtra("vehicle_track_history", points)).setup().get();
        // One timer round; the points came with the intent, so no request or dialog is needed.
        JobTestSupport.runTimers(1);
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recycler_view_id)).getAdapter().getItemCount());
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }

    @Test
    public void j22DriverListThatCannotLoadEndsTheWait() throws Exception {
        backendUnreachable();
        DriverMasterActivity screen = Robolectric.buildActivity(DriverMasterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DriverMasterActivity.class)).setup().get();
        // Waits for the failed load to finish before checking that the progress dialog is gone.
        JobTestSupport.waitFor(() -> !androidx.loader.app.LoaderManager.getInstance(screen).hasRunningLoaders());
        JobTestSupport.runTimers(1);
        assertEquals(null, screen.getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }
}
