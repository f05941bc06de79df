/*
 * Drives the geozone screens end to end under Robolectric. Each test opens the drawer's Geozone
 * list, taps a vehicle row, builds the ViewGeoZoneActivity from the intent that tap started, and
 * then checks the zones drawn on its GoogleMap. The unassign, create and assign screens are built
 * from intents the zones screen started and are worked through their own UI. Their result is then
 * handed back with returnTo, so the zones screen reloads and the next load can be checked. Zones
 * are recognised by marker titles of the form name~created~radius-or-points, and waitFor polls
 * until asynchronous loads have landed.
 */
package com.cylero.android.app.viewer.activities;

import static com.cylero.android.app.viewer.JobTestSupport.prefs;
import static com.cylero.android.app.viewer.JobTestSupport.signIn;
import static com.cylero.android.app.viewer.JobTestSupport.toastText;
import static com.cylero.android.app.viewer.JobTestSupport.texts;
import static com.cylero.android.app.viewer.JobTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.cylero.android.app.viewer.JobTestSupport;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.SupportMapFragment;
import com.wabco.eicher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.alerts.ui.VehicleListFragment;

/** J25–J28: a vehicle's geozones on the map, unassign, create and assign, from the drawer's geozone list. */
@RunWith(RobolectricTestRunner.class)
public class GeoZoneJobsTest {

    @Before
    public void setUp() throws Exception {
        // Resets the app before each test so that no session, preference or stored notification
        // carries over; signIn must come after it.
        JobTestSupport.freshApp();
        signIn("north.ops@example.com", "11", "3", "101", "Deccan Freight North");
        // With ORG_LIST_COUNT at "1", the landing counts as reached without the organisation
        // chooser, which changes what back does there (see LandingJobsTest).
        prefs().putString("ORG_LIST_COUNT", "1");
    }

    // ---- the way in: drawer → geozone list → row ------------------------------------------------

    private static void layout(View v) {
        // The RecyclerView is given one exact 480×1600 pass because nothing lays it out here on
        // its own; without this pass it attaches no row views, getChildCount stays 0 and row()
        // finds nothing.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 1600);
    }

    /** The geozone list that the drawer's Geozone entry opened in this LandingActivity, with its rows laid out. */
    private static RecyclerView geozoneList(LandingActivity a) {
        // The Geozone entry puts a VehicleListFragment in the content holder, and the vehicle rows
        // live in its RecyclerView.
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
        assertTrue(f instanceof VehicleListFragment);
        RecyclerView list = f.getView().findViewById(R.id.vehicle_list_recycler_view_id);
        // The adapter is set and filled asynchronously, so the wait for at least one item keeps
        // layout from running on an empty list.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layout(list);
        return list;
    }

    private static View row(RecyclerView list, String text) {
        // Searches only the attached children, so a row laid out below the 1600px pass would not
        // be found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        // The failure message lists every visible text, to show what the list held instead.
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /** Taps the vehicle's row in the geozone list and opens the ViewGeoZoneActivity it starts. */
    private static ViewGeoZoneActivity openZones(String vehicleName) {
        LandingActivity landing = JobTestSupport.fromDrawer("Geozone");
        row(geozoneList(landing), vehicleName).findViewById(R.id.parentlayout).performClick();
        // getNextStartedActivity removes the intent it returns, so later calls see only intents
        // started after this tap.
        Intent intent = shadowOf(landing).getNextStartedActivity();
        assertEquals(ViewGeoZoneActivity.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is not launched by itself; the activity is built from it so that it
        // receives the same extras the tap supplied.
        ViewGeoZoneActivity view = Robolectric.buildActivity(ViewGeoZoneActivity.class, intent).setup().get();
        // view.map is set once the map is ready, and the zones are drawn after their own load, so
        // both conditions are polled together.
        waitFor(() -> view.map != null && !zoneNames(view.map).isEmpty());
        return view;
    }

    /** Names of the zone markers (titles "name~created~radius or points"). */
    private static List<String> zoneNames(GoogleMap map) {
        List<String> names = new ArrayList<>();
        // Only titles containing ~ count as zones; any other marker is skipped. For example,
        // "Central Depot~…~800" yields "Central Depot".
        for (Marker m : map.getMarkers()) {
            if (m.getTitle() != null && m.getTitle().contains("~")) {
                names.add(m.getTitle().split("~")[0]);
            }
        }
        // Natural sort order makes the result comparable with List.of whatever order the zones
        // were drawn in.
        names.sort(null);
        return names;
    }

    private static Marker marker(GoogleMap map, String name) {
        for (Marker m : map.getMarkers()) {
            // Matching name + "~" as a prefix keeps one zone name from matching a longer name that
            // begins with it.
            if (m.getTitle() != null && m.getTitle().startsWith(name + "~")) {
                return m;
            }
        }
        throw new AssertionError("no marker " + name);
    }

    private static GoogleMap mapOf(Activity a) {
        // A one-slot array lets the callback store the map, because a lambda can only capture
        // effectively final locals.
        final GoogleMap[] map = new GoogleMap[1];
        for (Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof SupportMapFragment) {
                ((SupportMapFragment) f).getMapAsync(m -> map[0] = m);
            }
        }
        // getMapAsync delivers the map later, so this polls; an activity with no
        // SupportMapFragment never fills the slot.
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The add-zone button, then one of the dialog's two choices; returns the intent it starts. */
    private static Intent addZoneDialog(ViewGeoZoneActivity view, int choice) {
        // The add button shows a DialogFragment tagged ADD_GEOZONE that is added asynchronously,
        // hence the wait before looking it up.
        view.findViewById(R.id.add_geo_zone_floating_btn).performClick();
        waitFor(() -> view.getSupportFragmentManager().findFragmentByTag("ADD_GEOZONE") != null);
        DialogFragment dialog = (DialogFragment) view.getSupportFragmentManager().findFragmentByTag("ADD_GEOZONE");
        // choice is the id of one option in the dialog. As the tests assert, linearLayout_add_zone
        // starts CreateGeoZoneActivity and linearLayout_assign_zone starts
        // AssignGeoZoneListActivity.
        dialog.getView().findViewById(choice).performClick();
        return shadowOf(view).getNextStartedActivity();
    }

    /** Hands a finished screen's result back to the zones screen, as the system does. */
    private static void returnTo(ViewGeoZoneActivity view, Intent started, Activity finished) {
        // The result code and intent are only settled once the screen has called finish, so they
        // are read after that.
        waitFor(finished::isFinishing);
        // receiveResult calls the zones screen's onActivityResult with the original intent and the
        // child's result, which is what triggers the reload checked afterwards.
        shadowOf(view).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    // ---- J25 -------------------------------------------------------------------------------------

    @Test
    public void vehicleZonesAreDrawnAndInfoWindowOpensUnassign() {
        // The first vehicle has three zones: two circles and one four-point polygon.
        ViewGeoZoneActivity view = openZones("TS09 UA 1234");
        GoogleMap map = view.map;
        // The markers may arrive in more than one pass, so the count is awaited before the exact
        // comparison.
        waitFor(() -> zoneNames(map).size() == 3);
        assertEquals(List.of("Central Depot", "Hitech Yard", "Secunderabad Hub"), zoneNames(map));
        assertEquals(2, map.getCircles().size());
        assertEquals(1, map.getPolygons().size());
        assertEquals(4, map.getPolygons().get(0).getPoints().size());
        List<Double> radii = new ArrayList<>();
        for (Circle c : map.getCircles()) {
            radii.add(c.getRadius());
        }
        radii.sort(null);
        assertEquals(List.of(600.0, 800.0), radii);
        androidx.appcompat.widget.Toolbar bar = view.findViewById(R.id.toolbar);
        assertEquals("TS09 UA 1234", bar.getTitle().toString());
        // The subtitle joins the zone count with the plural string resource.
        assertEquals("3 " + view.getString(R.string.zones_are_selected), bar.getSubtitle().toString());

        Marker depot = marker(map, "Central Depot");
        // The marker click is what builds the info window that getInfoWindowView returns.
        map.performMarkerClick(depot);
        assertEquals("Central Depot", ((TextView) map.getInfoWindowView().findViewById(R.id.geozonename)).getText().toString());
        // Clicking the info window starts the unassign screen and passes the zone's id and centre
        // as extras.
        map.performInfoWindowClick(depot);
        Intent unassign = shadowOf(view).getNextStartedActivity();
        assertEquals(UnassignGeoZoneActivity.class.getName(), unassign.getComponent().getClassName());
        assertEquals("1", unassign.getStringExtra("geozone_id"));
        // The centre travels as a single "lat,lng" string.
        assertEquals("17.385,78.4867", unassign.getStringExtra("geozone_lat_lng"));
    }

    // ---- J26 -------------------------------------------------------------------------------------

    @Test
    public void unassignRemovesZoneFromNextLoad() {
        ViewGeoZoneActivity view = openZones("TS09 UA 1234");
        waitFor(() -> zoneNames(view.map).size() == 3);
        Marker depot = marker(view.map, "Central Depot");
        view.map.performMarkerClick(depot);
        view.map.performInfoWindowClick(depot);
        Intent started = shadowOf(view).getNextStartedActivity();

        // The unassign screen draws only the chosen zone, so its map holds exactly one circle, the
        // 800 m Central Depot.
        UnassignGeoZoneActivity unassign = Robolectric.buildActivity(UnassignGeoZoneActivity.class, started).setup().get();
        GoogleMap zoneMap = mapOf(unassign);
        waitFor(() -> zoneMap.getCircles().size() == 1);
        assertEquals(800.0, zoneMap.getCircles().get(0).getRadius(), 0.001);
        // The toolbar shows the zone name in upper case.
        assertEquals("CENTRAL DEPOT", ((androidx.appcompat.widget.Toolbar) unassign.findViewById(R.id.toolbar)).getTitle().toString());

        shadowOf(unassign).clickMenuItem(R.id.unassign_id);
        // The first dialog is the confirmation. Its positive button sends the unassign request,
        // and a second dialog carrying the server's message follows later, hence the wait.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "GeoZone unassigned successfully".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The success dialog's OK button finishes the unassign screen, which returnTo waits for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        returnTo(view, started, unassign);

        // On the result the zones screen reloads, and the unassigned zone is absent from the new
        // load.
        waitFor(() -> zoneNames(view.map).equals(List.of("Hitech Yard", "Secunderabad Hub")));
        assertEquals(1, view.map.getCircles().size());
    }

    @Test
    public void cancellingUnassignKeepsZone() {
        // The second vehicle has a single zone.
        ViewGeoZoneActivity view = openZones("TS09 UB 2345");
        Marker hub = marker(view.map, "Secunderabad Hub");
        // The info window is clicked here without a marker click first, and the unassign intent is
        // still started.
        view.map.performInfoWindowClick(hub);
        Intent started = shadowOf(view).getNextStartedActivity();
        UnassignGeoZoneActivity unassign = Robolectric.buildActivity(UnassignGeoZoneActivity.class, started).setup().get();
        shadowOf(unassign).clickMenuItem(R.id.unassign_id);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog; the screen must stay open even after a
        // timer tick.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobTestSupport.runTimers(1);
        assertFalse(unassign.isFinishing());
        // The test finishes the screen itself, as leaving it would, so that the result it set can
        // be read.
        unassign.finish();
        // A default of true means the assertion also fails if the extra is missing; false tells
        // the zones screen not to reload.
        assertFalse(shadowOf(unassign).getResultIntent().getBooleanExtra("should_refresh_activity", true));
        returnTo(view, started, unassign);
        JobTestSupport.runTimers(1);
        // The single zone is still there after the result comes back.
        waitFor(() -> zoneNames(view.map).equals(List.of("Secunderabad Hub")));
    }

    // ---- J27 -------------------------------------------------------------------------------------

    private static CreateGeoZoneActivity create(Intent started, String name, String radius) {
        CreateGeoZoneActivity create = Robolectric.buildActivity(CreateGeoZoneActivity.class, started).setup().get();
        // Moving the camera sets the new zone's centre: the created marker is later asserted at
        // exactly 17.40, 78.45.
        mapOf(create).moveCamera(CameraUpdateFactory.newLatLng(new LatLng(17.40, 78.45)));
        ((EditText) create.findViewById(R.id.geozone_name)).setText(name);
        ((EditText) create.findViewById(R.id.geozone_radius)).setText(radius);
        // Save checks the name and radius itself before doing anything else; see the refused cases
        // below.
        create.findViewById(R.id.savebutton).performClick();
        return create;
    }

    @Test
    public void createdZoneAppearsInVehicleZones() {
        ViewGeoZoneActivity view = openZones("TS09 UB 2345");
        assertEquals(List.of("Secunderabad Hub"), zoneNames(view.map));
        Intent started = addZoneDialog(view, R.id.linearLayout_add_zone);
        assertEquals(CreateGeoZoneActivity.class.getName(), started.getComponent().getClassName());
        // The vehicle id reaches the create screen as an int extra; the -1 default makes a missing
        // extra fail.
        assertEquals(5002, started.getIntExtra("vehicle_id", -1));
        // The dialog removes itself after a choice is made.
        waitFor(() -> view.getSupportFragmentManager().findFragmentByTag("ADD_GEOZONE") == null);

        CreateGeoZoneActivity create = create(started, "New Yard", "300");
        // A successful save finishes the screen on its own, so it is awaited rather than forced.
        waitFor(create::isFinishing);
        returnTo(view, started, create);

        // The new zone joins the reload in sorted position, ahead of the existing zone.
        waitFor(() -> zoneNames(view.map).equals(List.of("New Yard", "Secunderabad Hub")));
        Marker yard = marker(view.map, "New Yard");
        assertEquals(17.40, yard.getPosition().latitude, 1e-6);
        assertEquals(78.45, yard.getPosition().longitude, 1e-6);
        boolean drawn = false;
        for (Circle c : view.map.getCircles()) {
            // Circles carry no name, so the new zone is recognised only by its 300 m radius.
            drawn |= c.getRadius() == 300.0;
        }
        assertTrue(drawn);
    }

    @Test
    public void takenOrMissingNameIsRefused() {
        ViewGeoZoneActivity view = openZones("TS09 UB 2345");
        Intent started = addZoneDialog(view, R.id.linearLayout_add_zone);

        // A name made only of spaces counts as missing, so the name is trimmed before the check.
        // The toast appears at once, with no wait, and the screen stays open. Both attempts reuse
        // the same started intent.
        CreateGeoZoneActivity blank = create(started, "  ", "300");
        assertEquals("Enter the name and the radius", toastText());
        assertFalse(blank.isFinishing());

        // The duplicate check ignores case, so "central depot" collides with the existing "Central
        // Depot". That answer arrives later, hence the wait.
        CreateGeoZoneActivity taken = create(started, "central depot", "300");
        waitFor(() -> "GeoZone name already exists".equals(toastText()));
        assertFalse(taken.isFinishing());
        taken.finish();
        // Leaving after a refusal returns should_refresh_activity false, so the zones screen does
        // not reload.
        assertFalse(shadowOf(taken).getResultIntent().getBooleanExtra("should_refresh_activity", true));
    }

    // ---- J28 -------------------------------------------------------------------------------------

    @Test
    public void assignedZoneAppearsInVehicleZones() {
        ViewGeoZoneActivity view = openZones("TS09 UB 2345");
        Intent started = addZoneDialog(view, R.id.linearLayout_assign_zone);
        assertEquals(AssignGeoZoneListActivity.class.getName(), started.getComponent().getClassName());

        AssignGeoZoneListActivity assign = Robolectric.buildActivity(AssignGeoZoneListActivity.class, started).setup().get();
        RecyclerView list = assign.findViewById(R.id.recycler_view);
        // The assign list fills asynchronously with three zones.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        View depot = row(list, "Central Depot");
        // Latitude is shown with five decimals, so 17.385 renders as "Latitude: 17.38500".
        assertTrue(texts(depot).contains("Latitude: 17.38500"));
        assertTrue(texts(row(list, "Hitech Yard")).contains("Latitude: 17.44800"));
        // Tapping a row assigns that zone and finishes the list with no confirmation dialog.
        depot.findViewById(R.id.geozonelistlayout).performClick();
        waitFor(assign::isFinishing);
        returnTo(view, started, assign);

        // After the result, the reloaded zones hold the assigned zone next to the vehicle's
        // existing one.
        waitFor(() -> zoneNames(view.map).equals(List.of("Central Depot", "Secunderabad Hub")));
    }

    // ---- the list's rules -----------------------------------------------------------------------

    @Test
    public void listRowsShowZoneCountsAndOfflineTapOpensNothing() {
        LandingActivity landing = JobTestSupport.fromDrawer("Geozone");
        RecyclerView list = geozoneList(landing);
        // The row text picks the plural resource for 3 and the singular one for 1.
        assertTrue(texts(row(list, "TS09 UA 1234")).contains("3 " + landing.getString(R.string.zones_are_selected)));
        assertTrue(texts(row(list, "TS09 UB 2345")).contains("1 " + landing.getString(R.string.zone_is_selected)));

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) landing.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network, the row's tap starts nothing and shows the emptyresponse toast
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(list, "TS09 UA 1234").findViewById(R.id.parentlayout).performClick();
        assertNull(shadowOf(landing).getNextStartedActivity());
        assertEquals(landing.getString(R.string.emptyresponse), toastText());
    }
}
