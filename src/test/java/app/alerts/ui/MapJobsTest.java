/*
 * Drives LandingActivity under Robolectric. Each test stores a session, opens a screen from the
 * drawer, the toolbar or a landing method, and waits with JobTestSupport.waitFor until loaders
 * have answered. It then asserts on map markers, filter counts, list rows, dialogs and started
 * intents. Markers are identified by their tag, whose text before the first "~" is the vehicle
 * name. The shadow geocoder turns every position into "lat,lng", so a dialog's address can be
 * checked against its marker. The organisation id in prefs chooses the data: "100" gives six
 * vehicles, "101" two, and "999" none.
 */
package app.alerts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.JobTestSupport;
import com.cylero.android.app.viewer.activities.CanDataActivity;
import com.cylero.android.app.viewer.activities.FindLocationActivity;
import com.cylero.android.app.viewer.activities.FuelDetailsActivity;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.activities.VehicleRouteHistory;
import com.cylero.android.app.viewer.activities.ViewGeoZoneActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.wabco.eicher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import api.model.KeyValue;
import api.model.VehicleInfo;

/** J14–J17: live map, vehicle list, geozone vehicle list, find location, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapJobsTest.LatLngGeocoder.class)
public class MapJobsTest {

    /** The device geocoder: answers "lat,lng" as the address line. */
    @Implements(Geocoder.class)
    public static class LatLngGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, lat + "," + lng);
            return Collections.singletonList(a);
        }
    }

    private LandingActivity landing;

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    /** A stored session (as login leaves it), then LandingActivity with its drawer menu loaded from MenuService. */
    private void landing(String userId, String org, String role) {
        // signIn takes the role before the organisation, the reverse of this helper's parameter
        // order.
        JobTestSupport.signIn("user@example.com", userId, role, org, "Deccan Freight");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView menu = landing.findViewById(R.id.menu_list);
        // The drawer menu is filled asynchronously, and drawer() would find no adapter without
        // this wait.
        JobTestSupport.waitFor(() -> menu.getAdapter() != null);
    }

    private void drawer(String key) {
        ListView menu = landing.findViewById(R.id.menu_list);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Entries are matched on their KeyValue key, not on their label: "1" opens the map and
            // "1.4" the geozone vehicle list.
            if (key.equals(((KeyValue) menu.getAdapter().getItem(i)).getKey())) {
                // With a null view, performItemClick still runs the list's item click listener,
                // just as a tap would.
                menu.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + key);
    }

    private Fragment content() {
        // The fragment changes with every navigation, so tests call this again after each one
        // instead of keeping the result.
        return landing.getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The map the fragment's SupportMapFragment hands out. */
    private static GoogleMap map(MapViewFragment f) {
        // A one-slot array lets the lambda store the map; getMapAsync may answer later, hence the
        // wait below.
        GoogleMap[] out = new GoogleMap[1];
        for (Fragment child : f.getChildFragmentManager().getFragments()) {
            if (child instanceof SupportMapFragment) {
                ((SupportMapFragment) child).getMapAsync(m -> out[0] = m);
            }
        }
        JobTestSupport.waitFor(() -> out[0] != null);
        return out[0];
    }

    private static List<String> names(GoogleMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMarkers()) {
            // Tags are "~"-separated text: field 0 is the vehicle name, and field 3, as liveMap
            // reads it, is "date time".
            out.add(((String) m.getTag()).split("~")[0]);
        }
        return out;
    }

    private static Marker marker(GoogleMap map, String name) {
        for (Marker m : map.getMarkers()) {
            // Matching on the name plus "~" stops "TS09 UA 1" from matching "TS09 UA 1234".
            if (((String) m.getTag()).startsWith(name + "~")) {
                return m;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    private MapViewFragment openMap(GoogleMap[] map) {
        landing("21", "100", "2");
        drawer("1");
        MapViewFragment f = (MapViewFragment) content();
        map[0] = map(f);
        // Organisation "100" has six vehicles, and every test built on openMap starts from all of
        // them on the map.
        JobTestSupport.waitFor(() -> map[0].getMarkers().size() == 6);
        return f;
    }

    private Dialog openDialog(GoogleMap map, String name) {
        // Waits until the content fragment has no running loaders, so the marker set is final
        // before one is clicked.
        JobTestSupport.waitFor(() -> !LoaderManager.getInstance(content()).hasRunningLoaders());
        Marker m = marker(map, name);
        // The marker click opens its info window, and the info window click opens the vehicle
        // dialog that ShadowDialog then returns.
        map.performMarkerClick(m);
        map.performInfoWindowClick(m);
        Dialog d = ShadowDialog.getLatestDialog();
        // The address is filled after the dialog appears, so an empty Address view means it is not
        // ready yet.
        JobTestSupport.waitFor(() -> text(d.getWindow().getDecorView(), R.id.Address).length() > 0);
        return d;
    }

    /** J14: drawer → live map: a marker per vehicle, status counts, a status filter, marker → dialog → screens. */
    @Test
    public void liveMap() {
        GoogleMap[] holder = new GoogleMap[1];
        MapViewFragment f = openMap(holder);
        GoogleMap map = holder[0];
        View v = f.getView();
        // Markers follow the order of the loaded vehicles.
        assertEquals(List.of("TS09 UA 1234", "TS09 UB 2345", "TS07 UC 3456", "TS07 UD 4567", "TS08 UE 5678", "TS08 UF 6789"), names(map));
        // All counts every vehicle: 2 moving + 1 idle + 2 stop + 1 offline = 6.
        assertEquals("(6)", text(v, R.id.filter_all_tv_id));
        assertEquals("Moving\n(2)", text(v, R.id.filter_moving_tv_id));
        assertEquals("Idle\n(1)", text(v, R.id.filter_idle_tv_id));
        assertEquals("Stop\n(2)", text(v, R.id.filter_stop_tv_id));
        assertEquals("Offline\n(1)", text(v, R.id.filter_offline_tv_id));

        // The stop filter leaves exactly the two vehicles its count promised.
        v.findViewById(R.id.filter_stop_lyt_id).performClick();
        assertEquals(List.of("TS07 UC 3456", "TS08 UF 6789"), names(map));

        Marker stop = marker(map, "TS07 UC 3456");
        map.performMarkerClick(stop);
        // The info window must carry a two-digit day and month, a four-digit year and a 12-hour
        // time with AM or PM.
        assertTrue(JobTestSupport.texts(map.getInfoWindowView()), JobTestSupport.texts(map.getInfoWindowView()).matches(".*\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d [AaPp][Mm].*"));
        Dialog d = openDialog(map, "TS07 UC 3456");
        View dv = d.getWindow().getDecorView();
        String[] snippet = ((String) stop.getTag()).split("~");
        assertEquals("STOP", text(dv, R.id.vehiclestatus));
        assertEquals(snippet[3].split(" ")[0], text(dv, R.id.vehicledate));
        assertEquals(snippet[3].split(" ")[1], text(dv, R.id.vehicletime));
        assertEquals("OFF", text(dv, R.id.ignitionstatus));
        // The dialog shows the geocoder line followed by a newline.
        assertEquals(stop.getPosition().latitude + "," + stop.getPosition().longitude + "\n", text(dv, R.id.Address));

        dv.findViewById(R.id.trackroute).performClick();
        // getNextStartedActivity removes the intent it returns, so every later check sees only
        // newer starts.
        Intent route = shadowOf(landing).getNextStartedActivity();
        assertEquals(VehicleRouteHistory.class.getName(), route.getComponent().getClassName());
        assertEquals(5003, ((VehicleInfo) route.getParcelableExtra("vehicle_vo_obj")).getVehicleId());

        v.findViewById(R.id.filter_all_lyt_id).performClick();
        assertEquals(6, map.getMarkers().size());
        // Going back to All brings all six markers back. The first vehicle's dialog shows the
        // vehicle-data button, which is hidden for the offline one in mapOpenedOnStatus.
        View canDialog = openDialog(map, "TS09 UA 1234").getWindow().getDecorView();
        assertEquals(View.VISIBLE, canDialog.findViewById(R.id.vehicle_data).getVisibility());
        canDialog.findViewById(R.id.vehicle_data).performClick();
        Intent can = shadowOf(landing).getNextStartedActivity();
        assertEquals(CanDataActivity.class.getName(), can.getComponent().getClassName());
        assertEquals(5001, ((VehicleInfo) can.getParcelableExtra("vehicle_vo_obj")).getVehicleId());

        View directions = openDialog(map, "TS08 UE 5678").getWindow().getDecorView();
        Marker moving = marker(map, "TS08 UE 5678");
        // Registers an activity that handles https VIEW intents, so the directions button finds a
        // handler in that package and targets it.
        ComponentName maps = new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        shadowOf(landing.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter view = new IntentFilter(Intent.ACTION_VIEW);
        view.addCategory(Intent.CATEGORY_DEFAULT);
        view.addDataScheme("https");
        shadowOf(landing.getPackageManager()).addIntentFilterForActivity(maps, view);
        directions.findViewById(R.id.directions_vehicle).performClick();
        Intent nav = shadowOf(landing).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", nav.getPackage());
        // The pattern accepts the URL with or without an origin pair, but the destination must be
        // exactly the marker's position.
        assertTrue(nav.getDataString(), nav.getDataString().matches("https://www\\.google\\.com/maps/dir/\\?api=1(&origin=[\\d.]+,[\\d.]+)?&destination="
                + moving.getPosition().latitude + "," + moving.getPosition().longitude));

        // The switch changes the map type to hybrid.
        v.findViewById(R.id.map_view_switch).performClick();
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, map.getMapType());
    }

    private RecyclerView list(int rows) {
        RecyclerView list = content().getView().findViewById(R.id.vehicle_list_recycler_view_id);
        // Waits until the adapter holds exactly this many rows, so list(0) waits for an empty
        // result.
        JobTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
        return laidOut(list);
    }

    /** Lays the list out large enough that every row is a child. */
    private static RecyclerView laidOut(RecyclerView list) {
        // RecyclerView only creates children for rows that fit. An exact 4000 by 4000 size makes
        // getChildAt reach every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 4000);
        return list;
    }

    /** The vehicle strip's row showing the name. */
    private static View stripRow(View map, String name) {
        RecyclerView strip = laidOut(map.findViewById(R.id.routelistgallery));
        for (int i = 0; i < strip.getChildCount(); i++) {
            // The row's whole text must equal the name; the "All" entry is found the same way.
            if (JobTestSupport.texts(strip.getChildAt(i)).equals(name)) {
                return strip.getChildAt(i);
            }
        }
        throw new AssertionError("no strip row " + name + " in " + JobTestSupport.texts(strip));
    }

    /** J15: the map's list action → vehicle list: rows with the vehicle's data, search, row → map, report, fuel. */
    @Test
    public void vehicleList() {
        GoogleMap[] holder = new GoogleMap[1];
        openMap(holder);
        // Role 2 gets the list action; listActionHiddenForGroupRoles checks that role 12 does not.
        assertTrue(landing.toolbar.getMenu().findItem(R.id.action_list).isVisible());
        shadowOf(landing).clickMenuItem(R.id.action_list);
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment2);
        RecyclerView list = list(6);
        String row = JobTestSupport.texts(list.getChildAt(0));
        // A row reads as name, a number, the "lat,lng" address, date, time, distance in km, a
        // percentage and further fields.
        assertTrue(row, row.matches("TS09 UA 1234 \\| \\d+ \\| 17\\.\\d+,78\\.\\d+\\n \\| Date: \\d{4}-\\d\\d-\\d\\d \\| Time: \\d\\d:\\d\\d:\\d\\d \\| [\\d.]+ km \\| \\d+% \\| .*"));

        ((EditText) content().getView().findViewById(R.id.searchvehicle)).setText("ts07 u");
        // "ts07 u" matches both TS07 vehicles, so the search ignores case.
        list = list(2);
        assertTrue(JobTestSupport.texts(list.getChildAt(1)).startsWith("TS07 UD 4567"));

        // Each row's fuel view opens FuelDetailsActivity for that row's vehicle, here id 5004.
        list.getChildAt(1).findViewById(R.id.fuel_level).performClick();
        Intent fuel = shadowOf(landing).getNextStartedActivity();
        assertEquals(FuelDetailsActivity.class.getName(), fuel.getComponent().getClassName());
        assertEquals(5004, ((VehicleInfo) fuel.getParcelableExtra("vehicle_vo_obj")).getVehicleId());

        // The report text opens ReportsFragment with the vehicle's id and name as arguments.
        list.getChildAt(1).findViewById(R.id.report_details_text_view_id).performClick();
        JobTestSupport.waitFor(() -> content() instanceof ReportsFragment);
        assertEquals(5004, content().getArguments().getInt("selected_vehicle_id"));
        assertEquals("TS07 UD 4567", content().getArguments().getString("selected_vehicle_name"));

        // Popping back rebuilds the list with all six rows, so the earlier search is not kept.
        landing.getSupportFragmentManager().popBackStackImmediate();
        list = list(6);
        // Row 2 is TS07 UC 3456. The tap reopens the map with only that vehicle and its info
        // window open.
        list.getChildAt(2).performClick();
        JobTestSupport.waitFor(() -> content() instanceof MapViewFragment);
        GoogleMap map = map((MapViewFragment) content());
        JobTestSupport.waitFor(() -> map.getInfoWindowMarker() != null);
        assertEquals(List.of("TS07 UC 3456"), names(map));
    }

    /** J16: drawer → geozone vehicle list: zone counts, search, row → the vehicle's geozones. */
    @Test
    public void geozoneVehicleList() {
        landing("21", "100", "2");
        drawer("1.4");
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment);
        RecyclerView list = list(6);
        // The zone wording follows the count: "3 zones are selected", "1 zone is selected", and
        // "Yet to set zone" when none is set.
        assertEquals("TS09 UA 1234 | 3 zones are selected", JobTestSupport.texts(list.getChildAt(0)));
        assertEquals("TS09 UB 2345 | 1 zone is selected", JobTestSupport.texts(list.getChildAt(1)));
        assertEquals("TS07 UD 4567 | Yet to set zone", JobTestSupport.texts(list.getChildAt(3)));

        ((EditText) content().getView().findViewById(R.id.searchvehicle)).setText("ue");
        // "ue" matches only TS08 UE 5678, whose row opens ViewGeoZoneActivity for id 5005.
        list = list(1);
        list.getChildAt(0).performClick();
        Intent zones = shadowOf(landing).getNextStartedActivity();
        assertEquals(ViewGeoZoneActivity.class.getName(), zones.getComponent().getClassName());
        assertEquals(5005, ((VehicleInfo) zones.getParcelableExtra("vehicle_vo_obj")).getVehicleId());
        // The close button clears the search, and the list comes back with all six rows.
        content().getView().findViewById(R.id.close).performClick();
        list(6);
    }

    /** J17: the drawer's Support entry → find location loads the service-locator page; a filter choice reloads it; back closes it. */
    @Test
    public void findLocation() {
        JobTestSupport.signIn("user@example.com", "21", "2", "100", "Deccan Freight");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        // Uses the same stored session as landing(), but the activity is built from the intent the
        // drawer's Support entry starts.
        Intent support = JobTestSupport.nextStarted(JobTestSupport.fromDrawer("Support"));
        assertEquals(FindLocationActivity.class.getName(), support.getComponent().getClassName());
        FindLocationActivity find = Robolectric.buildActivity(FindLocationActivity.class, support).setup().get();
        WebView web = find.findViewById(R.id.servicecenter_view);
        // The page id is 241 before any filter is chosen; choosing wholesale below switches it to
        // 245.
        assertEquals("https://service-locator.example/?page_id=241", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, find.findViewById(R.id.service_center_progressbar).getVisibility());
        // The progress bar stays visible until the page-load callbacks run.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        Toolbar bar = find.findViewById(R.id.tool_bar_id);
        assertEquals("FIND LOCATION", bar.getTitle().toString());
        // The subtitle is the organisation name stored by signIn.
        assertEquals("Deccan Freight", bar.getSubtitle().toString());

        find.findViewById(R.id.filter_tool_bar).performClick();
        PopupWindow popup = shadowOf(find.getApplication()).getLatestPopupWindow();
        ((RadioButton) popup.getContentView().findViewById(R.id.wholesale)).setChecked(true);
        popup.getContentView().findViewById(R.id.done_button).performClick();
        assertEquals("https://service-locator.example/?page_id=245", shadowOf(web).getLastLoadedUrl());
        // The reload after a filter choice hides the progress bar again once it finishes.
        JobTestSupport.waitFor(() -> find.findViewById(R.id.service_center_progressbar).getVisibility() == View.GONE);
        assertTrue(!popup.isShowing());

        find.findViewById(R.id.filter_tool_bar).performClick();
        popup = shadowOf(find.getApplication()).getLatestPopupWindow();
        // Reopening the popup shows the choice made before, so the filter state outlives the
        // popup.
        assertTrue(((RadioButton) popup.getContentView().findViewById(R.id.wholesale)).isChecked());

        // The toolbar's navigation icon is an ImageButton child; clicking every such child presses
        // it and finishes the activity.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        assertTrue(find.isFinishing());
    }

    /** Map rules: an empty status filter falls back to all with a toast; refresh under a filter reloads all; the strip and the search focus one vehicle. */
    @Test
    public void mapFiltersStripAndSearch() {
        // Organisation "101" with role 3 has two vehicles and none of them is stopped.
        landing("11", "101", "3");
        drawer("1");
        MapViewFragment f = (MapViewFragment) content();
        GoogleMap map = map(f);
        JobTestSupport.waitFor(() -> map.getMarkers().size() == 2);
        View v = f.getView();
        // A filter that matches nothing shows a toast and keeps all markers instead of emptying
        // the map.
        v.findViewById(R.id.filter_stop_lyt_id).performClick();
        assertEquals("No Vehicles Found", JobTestSupport.texts(ShadowToast.getLatestToast().getView()));
        assertEquals(List.of("TS09 UA 1234", "TS09 UB 2345"), names(map));

        // The idle filter narrows both the map and the vehicle strip to the one idle vehicle.
        v.findViewById(R.id.filter_idle_lyt_id).performClick();
        assertEquals(List.of("TS09 UB 2345"), names(map));
        assertEquals("TS09 UB 2345", JobTestSupport.texts(laidOut(v.findViewById(R.id.routelistgallery))));
        // A refresh under a filter reloads every vehicle, so the count goes back to "(2)".
        shadowOf(landing).clickMenuItem(R.id.action_map_refresh);
        JobTestSupport.waitFor(() -> map.getMarkers().size() == 2);
        assertEquals("(2)", text(v, R.id.filter_all_tv_id));

        // A strip row keeps just its vehicle on the map, opens its info window and zooms to 11.
        stripRow(v, "TS09 UB 2345").performClick();
        assertEquals(List.of("TS09 UB 2345"), names(map));
        assertEquals("TS09 UB 2345", ((String) map.getInfoWindowMarker().getTag()).split("~")[0]);
        assertEquals(11f, map.getCameraPosition().zoom, 0.01);
        stripRow(v, "All").performClick();
        assertEquals(2, map.getMarkers().size());

        AutoCompleteTextView search = landing.findViewById(R.id.search_edittext_id);
        // "ts09ua1234" has no spaces and lowercase letters, yet still finds "TS09 UA 1234" when
        // Enter is pressed.
        search.setText("ts09ua1234");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(List.of("TS09 UA 1234"), names(map));
    }

    /** A dashboard tile opens the map on one status: the offline vehicle only, its dialog says OFFLINE without vehicle data; "all vehicles" brings the rest back. */
    @Test
    public void mapOpenedOnStatus() {
        landing("21", "100", "2");
        // The status "4" opens the map with only the offline vehicle, as the checks below show.
        landing.showMapViewWithState("4");
        MapViewFragment f = (MapViewFragment) content();
        GoogleMap map = map(f);
        // Also waits for the tag, because the marker can exist before its vehicle data is
        // attached.
        JobTestSupport.waitFor(() -> map.getMarkers().size() == 1 && map.getMarkers().get(0).getTag() != null);
        assertEquals(List.of("TS07 UD 4567"), names(map));
        View dialog = openDialog(map, "TS07 UD 4567").getWindow().getDecorView();
        assertEquals("OFFLINE", text(dialog, R.id.vehiclestatus));
        assertEquals(View.GONE, dialog.findViewById(R.id.vehicle_data).getVisibility());
        // The all-vehicles button is visible on a map opened on one status, and a tap restores all
        // six markers.
        View all = f.getView().findViewById(R.id.all_Vehicles);
        assertEquals(View.VISIBLE, all.getVisibility());
        all.performClick();
        assertEquals(6, map.getMarkers().size());
    }

    /** List rules: search ignores case and spaces, no match shows the empty text; an organisation without vehicles shows it with retry; toolbar back returns to the map. */
    @Test
    public void vehicleListSearchEmptyAndBack() {
        GoogleMap[] holder = new GoogleMap[1];
        openMap(holder);
        shadowOf(landing).clickMenuItem(R.id.action_list);
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment2);
        list(6);
        EditText search = content().getView().findViewById(R.id.searchvehicle);
        // Surrounding spaces, mixed case and a missing space between parts still match TS08 UF
        // 6789.
        search.setText(" ts08UF 67 ");
        assertEquals("TS08 UF 6789", JobTestSupport.texts(list(1).getChildAt(0)).split(" \\| ")[0]);
        // A search with no match leaves zero rows and shows the empty text.
        search.setText("xyz");
        list(0);
        assertEquals(View.VISIBLE, content().getView().findViewById(R.id.noVehicleText).getVisibility());

        // With organisation "999" the list loads no vehicles, so the empty text and retry appear.
        JobTestSupport.prefs().putString("orgidvalue", "999");
        landing.getSupportFragmentManager().popBackStackImmediate();
        landing.openVehicleStateList();
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment2 && content().getView() != null
                && content().getView().findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, content().getView().findViewById(R.id.noVehicleText).getVisibility());

        // Reset before going back, so the map reloads the six vehicles.
        JobTestSupport.prefs().putString("orgidvalue", "100");
        // The toolbar's ImageButton child is its navigation icon; pressing it returns to the map
        // titled "MAP VIEW".
        for (int i = 0; i < landing.toolbar.getChildCount(); i++) {
            if (landing.toolbar.getChildAt(i) instanceof ImageButton) {
                landing.toolbar.getChildAt(i).performClick();
            }
        }
        JobTestSupport.waitFor(() -> content() instanceof MapViewFragment);
        assertEquals("MAP VIEW", landing.toolbar.getTitle().toString());
        GoogleMap map = map((MapViewFragment) content());
        JobTestSupport.waitFor(() -> map.getMarkers().size() == 6);
    }

    /** The list action shows for roles with a dashboard and is hidden for roles 12-14. */
    @Test
    public void listActionHiddenForGroupRoles() {
        // Role 12 still sees the map with six markers, but the list action is hidden.
        landing("51", "100", "12");
        drawer("1");
        GoogleMap map = map((MapViewFragment) content());
        JobTestSupport.waitFor(() -> map.getMarkers().size() == 6);
        // The action is hidden for role 12 even though the map loaded normally.
        assertTrue(!landing.toolbar.getMenu().findItem(R.id.action_list).isVisible());
    }

    /** A vehicle-list row bound again to a vehicle without fuel level or track date keeps neither from the vehicle it showed before. */
    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void reusedVehicleRowDropsTheEarlierFuelAndDate() {
        GoogleMap[] holder = new GoogleMap[1];
        openMap(holder);
        shadowOf(landing).clickMenuItem(R.id.action_list);
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment2);
        RecyclerView list = list(6);
        // getItems is the list the adapter reads, so these changes apply to row 1 when it is next
        // bound.
        landing.getItems().get(1).setFuelLevel(null);
        landing.getItems().get(1).setTrackDate(null);
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound twice to mimic recycling: first vehicle 0, which has a date and a
        // fuel percentage, then vehicle 1, which has neither.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        // (?s) lets "." match the newline inside the row text.
        assertTrue(JobTestSupport.texts(row.itemView), JobTestSupport.texts(row.itemView).matches("(?s).* \\| Date: .* \\| \\d+% \\| .*"));
        adapter.bindViewHolder(row, 1);
        String shown = JobTestSupport.texts(row.itemView);
        assertTrue(shown, shown.startsWith(landing.getItems().get(1).getName()) && !shown.contains("Date: ") && !shown.contains("Time: ") && shown.contains(" | Fuel | "));
    }

    /** J14: refresh under All asks again: the map, strip and counts follow the organisation's vehicles now. */
    @Test
    public void mapRefreshUnderAllLoadsAgain() {
        GoogleMap[] holder = new GoogleMap[1];
        MapViewFragment f = openMap(holder);
        View v = f.getView();
        v.findViewById(R.id.filter_all_lyt_id).performClick();
        // After switching to organisation "101", a refresh under All must replace the six vehicles
        // with that organisation's two.
        JobTestSupport.prefs().putString("orgidvalue", "101");
        shadowOf(landing).clickMenuItem(R.id.action_map_refresh);
        JobTestSupport.waitFor(() -> holder[0].getMarkers().size() == 2);
        assertEquals(List.of("TS09 UA 1234", "TS09 UB 2345"), names(holder[0]));
        assertEquals("(2)", text(v, R.id.filter_all_tv_id));
        assertEquals("Idle\n(1)", text(v, R.id.filter_idle_tv_id));
        // Counts are recomputed from the new vehicles: no stopped vehicle gives "Stop\n(0)".
        assertEquals("Stop\n(0)", text(v, R.id.filter_stop_tv_id));
    }

    /** J14: offline the map loads nothing; All then says no vehicles were found. */
    @Test
    public void mapAllFilterWithoutVehicles() {
        landing("21", "100", "2");
        drawer("1");
        MapViewFragment f = (MapViewFragment) content();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) landing.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the map loads no vehicles, so All reports none and the map stays
        // empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        GoogleMap map = map(f);
        f.getView().findViewById(R.id.filter_all_lyt_id).performClick();
        assertEquals("No Vehicles Found", JobTestSupport.toastText());
        assertTrue(map.getMarkers().isEmpty());
    }

    /** J15: retry under the empty text loads the list again. */
    @Test
    public void vehicleListRetryLoadsAgain() {
        GoogleMap[] holder = new GoogleMap[1];
        openMap(holder);
        // The list opens on organisation "999" and shows retry. The id is then set back to "100"
        // so that retry finds six vehicles.
        JobTestSupport.prefs().putString("orgidvalue", "999");
        shadowOf(landing).clickMenuItem(R.id.action_list);
        JobTestSupport.waitFor(() -> content() instanceof VehicleListFragment2 && content().getView() != null
                && content().getView().findViewById(R.id.tv_retry).getVisibility() == View.VISIBLE);
        JobTestSupport.prefs().putString("orgidvalue", "100");
        // Once the rows arrive, both the retry view and the empty text are hidden again.
        content().getView().findViewById(R.id.tv_retry).performClick();
        assertTrue(JobTestSupport.texts(list(6).getChildAt(0)).startsWith("TS09 UA 1234"));
        assertEquals(View.GONE, content().getView().findViewById(R.id.tv_retry).getVisibility());
        assertEquals(View.GONE, content().getView().findViewById(R.id.noVehicleText).getVisibility());
    }

    /** J16: text typed before the vehicles arrive filters them once they do. */
    @Test
    public void geozoneListSearchTypedBeforeLoad() {
        landing("21", "100", "2");
        drawer("1.4");
        ((EditText) content().getView().findViewById(R.id.searchvehicle)).setText("ue");
        // The search typed before loading filters the rows as soon as they arrive, leaving only
        // TS08 UE 5678.
        assertTrue(JobTestSupport.texts(list(1).getChildAt(0)).startsWith("TS08 UE 5678"));
    }
}
