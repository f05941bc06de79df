/*
 * Drives a signed-in LandingActivity under Robolectric into its settings screen, the
 * alert-settings list, the profile screen and the alerts list, clicking real views and asserting
 * on texts, started intents, dialogs, toasts and stored preferences. Every test begins from
 * setUp's signed-in state. The helpers settings, alertSettings and alerts open a screen and then
 * block in waitFor until its asynchronous loads have filled the views, so later assertions see
 * settled data. Several alert tests compare the list's row count with recordsTotal read directly
 * from the alerts endpoint, so both sides must use the same vehicle, type and date window.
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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.cylero.android.app.viewer.JobTestSupport;
import com.wabco.eicher.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import api.model.AlertItem;
import app.adapter.AlertAdapter;
import app.alerts.ui.AlertsFragment;
import app.alerts.ui.SettingsFragment;

/** J29–J32: settings, alert settings, profile and the alert list. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    @Before
    public void setUp() throws Exception {
        // freshApp runs before signIn so that the signed-in preferences are written into the new
        // app state; the organisation count is stored last.
        JobTestSupport.freshApp();
        // The user id "11" is what the logout test expects to find still stored after a cancelled
        // logout, the organisation id "101" is the orgId serverTotal queries, and the last
        // argument is the name the settings screen shows.
        signIn("north.ops@example.com", "11", "3", "101", "Deccan Freight North");
        prefs().putString("ORG_LIST_COUNT", "1");
    }

    /**
     * Measures and lays out the view at exactly 480 pixels wide and the given height, so a
     * ListView creates child rows for performItemClick; a height of 1 leaves room for at most one
     * row, which vehicleTappedBelowTheLaidOutRowsIsChosen relies on.
     */
    private static void layout(View v, int height) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, height);
    }

    /**
     * Takes the next started intent off Robolectric's queue and gives its target class, or null if
     * none; since each call consumes one intent, calling it after every click keeps each click
     * paired with its own intent.
     */
    private static String started(android.app.Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    // ---- J29 -------------------------------------------------------------------------------------

    /** The drawer's Settings entry of a logged-in LandingActivity, once the profile has loaded. */
    private static LandingActivity settings() {
        LandingActivity s = JobTestSupport.fromDrawer("Settings");
        assertTrue(s.getSupportFragmentManager().findFragmentById(R.id.content_holder_id) instanceof SettingsFragment);
        // A stored PROFILE_IMG is taken as the sign that the profile request has answered, so
        // tests that read profile data see it.
        waitFor(() -> prefs().getString("PROFILE_IMG") != null);
        return s;
    }

    @Test
    public void settingsShowsOrganisationAndRowsOpenTheirScreens() {
        LandingActivity s = settings();
        assertEquals("Deccan Freight North", ((TextView) s.findViewById(R.id.changetext)).getText().toString());
        assertEquals("https://static-images.example/UserProfileImgs/ravi.png", prefs().getString("PROFILE_IMG"));

        // Each row click is followed at once by started(s), which checks and consumes that row's
        // intent, so the next assertion sees only the next row's.
        s.findViewById(R.id.profile_layout_ripple).performClick();
        assertEquals(ProfileActivity.class.getName(), started(s));
        s.findViewById(R.id.notification_layout_ripple).performClick();
        assertEquals(SettingGeoZoneActivity.class.getName(), started(s));
        s.findViewById(R.id.change_password_layout_ripple).performClick();
        assertEquals(ChangePasswordActivity.class.getName(), started(s));
        s.findViewById(R.id.driver_master_layout).performClick();
        assertEquals(DriverMasterActivity.class.getName(), started(s));

        // Logout asks for confirmation: the negative button must start nothing and leave userid
        // stored, and only the positive button opens LoginActivity and clears userid and
        // PROFILE_IMG.
        s.findViewById(R.id.logout_layout_ripple).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        JobTestSupport.runTimers(1);
        assertNull(started(s));
        assertEquals("11", prefs().getString("userid"));
        s.findViewById(R.id.logout_layout_ripple).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.runTimers(1);
        assertEquals(LoginActivity.class.getName(), started(s));
        assertNull(prefs().getString("userid"));
        assertNull(prefs().getString("PROFILE_IMG"));
    }

    // ---- J30 -------------------------------------------------------------------------------------

    private static SettingGeoZoneActivity alertSettings() {
        // Robolectric does not launch a started activity, so the intent queued by the notification
        // row is taken and built into SettingGeoZoneActivity by hand; the helper returns only once
        // the list has an adapter, that is, after the settings fetch has answered.
        LandingActivity s = settings();
        s.findViewById(R.id.notification_layout_ripple).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        SettingGeoZoneActivity a = Robolectric.buildActivity(SettingGeoZoneActivity.class, intent).setup().get();
        ExpandableListView list = a.findViewById(R.id.alertexpandablelist);
        waitFor(() -> list.getExpandableListAdapter() != null);
        return a;
    }

    /** The ticked channels of a group, e.g. "Email Push Notification". */
    private static String ticks(ExpandableListView list, String group) {
        // Builds a fresh child view for every channel of the named group through the adapter, so
        // the result does not depend on which rows are on screen or expanded. A channel counts as
        // ticked when its alertgreentick is VISIBLE, and names are joined with single spaces in
        // child order: Email and Push Notification ticked give "Email Push Notification", and none
        // gives "".
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            if (ad.getGroup(g).equals(group)) {
                List<String> on = new ArrayList<>();
                for (int c = 0; c < ad.getChildrenCount(g); c++) {
                    View child = ad.getChildView(g, c, false, null, list);
                    if (child.findViewById(R.id.alertgreentick).getVisibility() == View.VISIBLE) {
                        on.add(((TextView) child.findViewById(R.id.childitemtext)).getText().toString());
                    }
                }
                return String.join(" ", on);
            }
        }
        // An unknown group fails the test instead of giving "", so a misspelt group name cannot
        // pass as a group with no ticks.
        throw new AssertionError("no group " + group);
    }

    /**
     * Clicks childparent on a freshly built child view of the group. From the ticks asserted in
     * the test, channel 0 is Email, 1 SMS and 2 Push Notification, and each click toggles that
     * channel. Unlike ticks, an unknown group is skipped without failing.
     */
    private static void tap(ExpandableListView list, String group, int channel) {
        ExpandableListAdapter ad = list.getExpandableListAdapter();
        for (int g = 0; g < ad.getGroupCount(); g++) {
            if (ad.getGroup(g).equals(group)) {
                ad.getChildView(g, channel, false, null, list).findViewById(R.id.childparent).performClick();
            }
        }
    }

    @Test
    public void alertSettingsShowStoredTicksAndSavedChangeIsReadBack() {
        SettingGeoZoneActivity a = alertSettings();
        ExpandableListView list = a.findViewById(R.id.alertexpandablelist);
        // The expected ticks below are those the settings fetch returns for user 11.
        assertEquals(12, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Email Push Notification", ticks(list, "Speed Alert"));
        assertEquals("Email SMS Push Notification", ticks(list, "GeoZone Alert"));
        assertEquals("Push Notification", ticks(list, "Idle Alert"));
        assertEquals("Email", ticks(list, "Ignition Alert"));
        assertEquals("", ticks(list, "Fuel Alert"));

        // Speed Alert gains SMS, so "Email Push Notification" becomes "Email SMS Push
        // Notification"; GeoZone Alert loses Email; Fuel Alert gains Push Notification; Ignition
        // Alert is left alone as a control.
        tap(list, "Speed Alert", 1);
        tap(list, "GeoZone Alert", 0);
        tap(list, "Fuel Alert", 2);
        assertEquals("Email SMS Push Notification", ticks(list, "Speed Alert"));
        // Only the OK button of the confirmation dialog finishes the activity, so waiting for
        // isFinishing shows that the save path ended the screen.
        shadowOf(a).clickMenuItem(R.id.save_settings_id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Alert setting saved successfully...!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(a::isFinishing);

        // A second, newly built activity fetches the settings again, so these ticks must come from
        // what the save stored and not from the first activity's adapter.
        ExpandableListView again = alertSettings().findViewById(R.id.alertexpandablelist);
        assertEquals("Email SMS Push Notification", ticks(again, "Speed Alert"));
        assertEquals("SMS Push Notification", ticks(again, "GeoZone Alert"));
        assertEquals("Push Notification", ticks(again, "Fuel Alert"));
        assertEquals("Email", ticks(again, "Ignition Alert"));
    }

    @Test
    public void refusedSaveShowsServerErrorAndStays() {
        SettingGeoZoneActivity a = alertSettings();
        // userid is changed after the screen has loaded, so the save goes out for user 999 and is
        // refused; after OK on the error dialog the activity must still be open, unlike after a
        // successful save.
        prefs().putString("userid", "999");
        shadowOf(a).clickMenuItem(R.id.save_settings_id);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Server Error Please try again later...!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.runTimers(1);
        assertFalse(a.isFinishing());
    }

    // ---- J31 -------------------------------------------------------------------------------------

    @Test
    public void profileShowsTheUser() {
        LandingActivity s = settings();
        s.findViewById(R.id.profile_layout_ripple).performClick();
        // The name text stays empty until the profile request answers, so waiting for it to fill
        // gates all the field checks that follow; the e-mail expected is the one passed to signIn.
        ProfileActivity p = Robolectric.buildActivity(ProfileActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
        TextView name = p.findViewById(R.id.profile_name);
        waitFor(() -> name.getText().length() > 0);
        assertEquals("Ravi Kumar", name.getText().toString());
        assertEquals("north.ops@example.com", ((TextView) p.findViewById(R.id.profile_email)).getText().toString());
        assertEquals("9000000011", ((TextView) p.findViewById(R.id.profile_phone)).getText().toString());
        assertEquals("12 Station Road", ((TextView) p.findViewById(R.id.profile_address)).getText().toString());
        assertEquals("Hyderabad", ((TextView) p.findViewById(R.id.profile_city)).getText().toString());
        assertEquals("India", ((TextView) p.findViewById(R.id.profile_country)).getText().toString());
        assertEquals("500003", ((TextView) p.findViewById(R.id.profile_zip)).getText().toString());
    }

    // ---- J32 -------------------------------------------------------------------------------------

    /**
     * The drawer's Alerts entry of a logged-in LandingActivity, once its opening loads have landed: the
     * vehicles, the alert types and the answer for today that the type spinner's first selection asks for.
     */
    private static AlertsFragment alerts() {
        Fragment f = JobTestSupport.fromDrawer("Alerts").getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
        assertTrue(f instanceof AlertsFragment);
        View v = f.getView();
        Spinner types = v.findViewById(R.id.alert_type_spinner);
        ListView vehicles = v.findViewById(R.id.vehicle_report_recycler_view);
        // All four conditions are needed: the two adapters show that the type and vehicle lists
        // have loaded, "Today" shows that the default date choice has been applied, and answered
        // shows that the first alert query has returned.
        waitFor(() -> types.getAdapter() != null && vehicles.getAdapter() != null
                && "Today".equals(((TextView) v.findViewById(R.id.days_info_alerts)).getText().toString())
                && answered(v));
        return (AlertsFragment) f;
    }

    /** Whether the alert list shows an answer: rows, or the no-alerts text. */
    private static boolean answered(View v) {
        // A list whose adapter is set but empty counts as answered only when no_alerts_text is
        // visible.
        ListView list = v.findViewById(R.id.alert_list);
        return v.findViewById(R.id.no_alerts_text).getVisibility() == View.VISIBLE
                || (list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    /** recordsTotal the stand-in gives for a vehicle of organisation 101. */
    private static int serverTotal(int vehicle, String type, String start, String end) throws Exception {
        // Asks for the first page of 10 for organisation 101, one vehicle, a type code such as
        // "speed" or "ign", and start and end times of the form "yyyy-MM-dd HH:mm:ss", then reads
        // recordsTotal from the JSON reply. Only spaces are escaped, as %20, which is the one
        // character these date-time values need escaped.
        String q = "orgId=101&vehicleId=" + vehicle + "&startDate=" + start + "&endDate=" + end + "&alertType=" + type + "&start=0&length=10";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8089/api/alerts?" + q.replace(" ", "%20")).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("recordsTotal");
        }
    }

    private static String day(int offset) {
        // The local date moved by offset days in yyyy-MM-dd: day(-1) is yesterday and day(0)
        // today. Strings of this form sort like the dates they hold, so tests compare them with
        // compareTo.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static List<String> types(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads every item the adapter holds, not only the laid-out rows, and casts each one to
        // AlertItem.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((AlertItem) list.getAdapter().getItem(i)).getAlertType());
        }
        return out;
    }

    @Test
    public void alertsListChosenTypeAndRangeAndPageOnScroll() throws Exception {
        AlertsFragment f = alerts();
        View v = f.getView();
        Spinner typeSpinner = v.findViewById(R.id.alert_type_spinner);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < typeSpinner.getAdapter().getCount(); i++) {
            names.add(typeSpinner.getAdapter().getItem(i).toString());
        }
        // The order fixes the indexes used below; index 2 is Ignition.
        assertEquals(List.of("Over Speed", "Geo Zone", "Ignition", "Idle", "Harsh usage", "Fuel"), names);
        TextView range = v.findViewById(R.id.days_info_alerts);
        // With no vehicle chosen, the first vehicle is shown; the serverTotal calls in this test
        // use id 5001 for it.
        assertEquals("TS09 UA 1234", ((TextView) v.findViewById(R.id.vehicle_name_text)).getText().toString());

        // last 7 days, over speed: first page, then the next on scrolling to the end
        ListView list = v.findViewById(R.id.alert_list);
        Spinner dates = v.findViewById(R.id.date_spinner);
        // Date index 2 is "Last 7 days", whose window is day(-7) 00:00:00 to day(-1) 23:59:59, so
        // today is left out.
        dates.setSelection(2, false);
        int week = serverTotal(5001, "speed", day(-7) + " 00:00:00", day(-1) + " 23:59:59");
        // More than ten records are needed, or the paging step below would have no second page to
        // fetch.
        assertTrue("stand-in has more than a page", week > 10);
        waitFor(() -> "Last 7 days".equals(range.getText().toString()) && list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(10, list.getAdapter().getCount());
        // Selecting row 9, the last row of the first page, brings the list to its end and asks for
        // the second page. With fewer than twenty records the second page is partial, hence
        // min(20, week): 14 records give 14 rows.
        list.setSelection(9);
        JobTestSupport.runTimers(1);
        waitFor(() -> list.getAdapter().getCount() > 10);
        assertEquals(Math.min(20, week), list.getAdapter().getCount());
        for (String t : types(list)) {
            assertEquals("Over Speed", t);
        }
        String first = ((AlertItem) list.getAdapter().getItem(0)).getDate();
        String last = ((AlertItem) list.getAdapter().getItem(list.getAdapter().getCount() - 1)).getDate();
        // Rows run newest first. The newest must be before today and the oldest on or after
        // day(-7); comparing strings works because each date starts with yyyy-MM-dd.
        assertTrue(first.compareTo(last) >= 0 && first.compareTo(day(0)) < 0 && last.compareTo(day(-7)) >= 0);

        // the address dialog of a row
        list.getAdapter().getView(0, null, list).findViewById(R.id.location).performClick();
        // The address dialog for row 0 is waited for, its text must contain "Location", and
        // close_img dismisses it before the type changes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.address_txt) != null);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.address_txt)).getText().toString().contains("Location"));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_img).performClick();

        // another type, from the top of the list
        list.setSelection(0);
        // The list is returned to its top before the type changes, so the count checked is the new
        // type's first page alone, min(10, ign).
        JobTestSupport.runTimers(1);
        // Type index 2 is Ignition, queried as "ign"; item types are checked with startsWith, so
        // an item type that has more text after "Ignition" still passes.
        typeSpinner.setSelection(2, false);
        int ign = serverTotal(5001, "ign", day(-7) + " 00:00:00", day(-1) + " 23:59:59");
        waitFor(() -> list.getAdapter().getCount() > 0 && types(list).get(0).startsWith("Ignition"));
        assertEquals(Math.min(10, ign), list.getAdapter().getCount());
        for (String t : types(list)) {
            assertTrue(t, t.startsWith("Ignition"));
        }
    }

    @Test
    public void customRangeListsAlertsOfThePickedDays() throws Exception {
        AlertsFragment f = alerts();
        View v = f.getView();
        TextView range = v.findViewById(R.id.days_info_alerts);
        Spinner dates = v.findViewById(R.id.date_spinner);
        // Date index 3 is the custom range, which makes custom_range_select_layout visible.
        dates.setSelection(3, false);
        JobTestSupport.runTimers(1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.custom_range_select_layout).getVisibility());

        // start_end_date opens the date-range dialog, whose two pickers are found by their "start"
        // and "end" tags in the dialog content; OK passes both dates to the fragment.
        v.findViewById(R.id.start_end_date).performClick();
        JobTestSupport.runTimers(1);
        Dialog picker = ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DATE, -3);
        Calendar to = Calendar.getInstance();
        to.add(Calendar.DATE, -2);
        ((DatePicker) picker.findViewById(android.R.id.content).findViewWithTag("start")).updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DATE));
        ((DatePicker) picker.findViewById(android.R.id.content).findViewWithTag("end")).updateDate(to.get(Calendar.YEAR), to.get(Calendar.MONTH), to.get(Calendar.DATE));
        ((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JobTestSupport.runTimers(1);
        // Calendar months are 0-based, hence the +1, and neither month nor day is zero-padded: 5
        // March 2024 shows as "2024-3-5".
        String shown = from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DATE)
                + " To " + to.get(Calendar.YEAR) + "-" + (to.get(Calendar.MONTH) + 1) + "-" + to.get(Calendar.DATE);
        assertEquals(shown, ((TextView) v.findViewById(R.id.start_end_date)).getText().toString());
        // With no time chosen, the range covers whole days, shown in 12-hour form.
        assertEquals("12:00:00 AM To 11:59:59 PM", ((TextView) v.findViewById(R.id.start_end_time)).getText().toString());

        // the range applies when a vehicle is chosen in the filter
        ListView vehicles = v.findViewById(R.id.vehicle_report_recycler_view);
        // At least two vehicles are needed, and the list is laid out 800 pixels high so that row 1
        // has a real child view for performItemClick.
        assertTrue(vehicles.getAdapter().getCount() > 1);
        layout(vehicles, 800);
        vehicles.performItemClick(vehicles.getChildAt(1), 1, 1);
        String[] ends = shown.split(" To ");
        // Choosing a vehicle applies the picked range; the range text then reads start date
        // 00:00:00, a dash, then end date 23:59:59.
        waitFor(() -> range.getText().toString().equals(ends[0] + " 00:00:00 - " + ends[1] + " 23:59:59"));
        assertEquals("TS09 UB 2345", ((TextView) v.findViewById(R.id.vehicle_name_text)).getText().toString());
        // 5002 is the id used for the second vehicle, and day(-3) to day(-2) are the days picked
        // above.
        int total = serverTotal(5002, "speed", day(-3) + " 00:00:00", day(-2) + " 23:59:59");
        ListView list = v.findViewById(R.id.alert_list);
        assertTrue(total > 0);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals(Math.min(10, total), list.getAdapter().getCount());
        String newest = ((AlertItem) list.getAdapter().getItem(0)).getDate();
        // The newest row must fall within the picked days: before yesterday and on or after
        // day(-3).
        assertTrue(newest.compareTo(day(-1)) < 0 && newest.compareTo(day(-3)) >= 0);
    }

    @Test
    public void pickedRangesAreChecked() {
        AlertsFragment f = alerts();
        View v = f.getView();
        ((Spinner) v.findViewById(R.id.date_spinner)).setSelection(3, false);
        JobTestSupport.runTimers(1);
        TextView dateText = v.findViewById(R.id.start_end_date);
        TextView timeText = v.findViewById(R.id.start_end_time);
        // onDateSet and onTimeSet are then called directly with a null view, as the dialogs would
        // call them. Months are 0-based, so 2024, 2, 5 means 5 March 2024.
        String before = dateText.getText().toString();

        // an end day before the start day is refused and the texts stay
        f.onDateSet(null, 2024, 2, 10, 2024, 2, 5);
        // 10 March to 5 March ends before it starts, so a toast explains and the date text keeps
        // its earlier value.
        assertEquals("Please select appropriate date", toastText());
        assertEquals(before, dateText.getText().toString());

        // one past day: the whole day; a start after the end on that day is refused
        f.onDateSet(null, 2024, 2, 5, 2024, 2, 5);
        // A single past day gives its whole span, midnight to 11:59:59 PM.
        assertEquals("2024-3-5 To 2024-3-5", dateText.getText().toString());
        assertEquals("12:00:00 AM To 11:59:59 PM", timeText.getText().toString());
        // Hours are passed in 24-hour form: 14:00 to 09:30 ends before it starts on the same day
        // and is refused.
        f.onTimeSet(null, 14, 0, 9, 30);
        assertEquals("Time range is invalid", toastText());
        assertEquals("02:00:00 PM To 11:59:59 PM", timeText.getText().toString());
        // 09:05 to 14:30 is accepted and shown in 12-hour form, with the seconds set to 00.
        f.onTimeSet(null, 9, 5, 14, 30);
        assertEquals("09:05:00 AM To 02:30:00 PM", timeText.getText().toString());
    }

    /** Tapping the location icon of an alert whose position came as null (the text "null") opens no address. */
    @Test
    public void alertWithoutPositionOpensNoAddress() {
        AlertsFragment f = alerts();
        ListView list = f.getView().findViewById(R.id.alert_list);
        Dialog before = ShadowDialog.getLatestDialog();
        // A hand-built adapter holds one item whose position is the text "null", with the fragment
        // passed as its third argument; success means the latest dialog is still the same object
        // it was before the click.
        AlertAdapter adapter = new AlertAdapter(f.getContext(), new ArrayList<>(List.of(new AlertItem("2024-03-05 10:00:00", "1", "Over Speed", "null"))), f);
        adapter.getView(0, null, list).findViewById(R.id.location).performClick();
        JobTestSupport.runTimers(1);
        assertTrue("no address dialog", ShadowDialog.getLatestDialog() == before);
    }

    /** Save tapped while the settings fetch has built no list (the backend knows no such user): no request, so no spinner left. */
    @Test
    public void saveWithoutLoadedSettingsLeavesNoSpinner() {
        LandingActivity s = settings();
        s.findViewById(R.id.notification_layout_ripple).performClick();
        Intent intent = shadowOf(s).getNextStartedActivity();
        // userid is changed after the intent is queued but before the activity is built, so the
        // settings fetch itself goes out for user 999 and no list is built; the toast waited for
        // is what the screen shows for that answer.
        prefs().putString("userid", "999");
        SettingGeoZoneActivity a = Robolectric.buildActivity(SettingGeoZoneActivity.class, intent).setup().get();
        waitFor(() -> "Vehicle is in offline. Please try again.".equals(toastText()));
        shadowOf(a).clickMenuItem(R.id.save_settings_id);
        JobTestSupport.runTimers(1);
        // No fragment tagged "DIALOG" means the save sent no request and left no spinner showing.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("DIALOG"));
    }

    /** A vehicle row below the ones laid out is the one chosen. */
    @Test
    public void vehicleTappedBelowTheLaidOutRowsIsChosen() {
        AlertsFragment f = alerts();
        View v = f.getView();
        ListView vehicles = v.findViewById(R.id.vehicle_report_recycler_view);
        // With a height of 1 at most one row is laid out, so the click passes a row built by the
        // adapter; the checks show that position 1, not a child index, picks the vehicle and its
        // checked state.
        layout(vehicles, 1);
        assertTrue(vehicles.getChildCount() < 2);
        vehicles.performItemClick(vehicles.getAdapter().getView(1, null, vehicles), 1, 1);
        assertEquals("TS09 UB 2345", ((TextView) v.findViewById(R.id.vehicle_name_text)).getText().toString());
        assertTrue(vehicles.isItemChecked(1));
    }

    /** A next page the backend fails to give is asked for again when the list is scrolled to its end again. */
    @Test
    public void failedNextPageIsAskedForAgainOnScroll() throws Exception {
        AlertsFragment f = alerts();
        View v = f.getView();
        ListView list = v.findViewById(R.id.alert_list);
        ((Spinner) v.findViewById(R.id.date_spinner)).setSelection(2, false);
        waitFor(() -> "Last 7 days".equals(((TextView) v.findViewById(R.id.days_info_alerts)).getText().toString())
                && list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // the alerts path answers 404 while the next page is asked for
        java.lang.reflect.Field field = app.manager.ServerConfig.class.getDeclaredField("properties");
        // The private properties field of ServerConfig holds the endpoint paths; reading it by
        // reflection from the config manager the fragment's activity uses lets the test change
        // GetAlerts while the app is running.
        field.setAccessible(true);
        java.util.Properties config = (java.util.Properties) field.get(app.manager.ManagerRegistry.getInstance().getConfigManager(f.getActivity()));
        String alertsPath = config.getProperty("GetAlerts");
        // While this path is in place the next-page request fails. The real path is restored only
        // after one settle, so the failure has already arrived, and a second settle lets any
        // pending work finish before the test checks that the list still has 10 rows.
        config.setProperty("GetAlerts", "api/no-such-path?orgId=");
        list.setSelection(9);
        JobTestSupport.runTimers(1);
        settle();
        config.setProperty("GetAlerts", alertsPath);
        settle();
        assertEquals(10, list.getAdapter().getCount());
        // Scrolling to the top and then back to row 9 reaches the end again, which must request
        // the page again and bring the count to 20.
        list.setSelection(0);
        JobTestSupport.runTimers(1);
        list.setSelection(9);
        JobTestSupport.runTimers(1);
        waitFor(() -> list.getAdapter().getCount() == 20);
    }

    /** Lets replies under way arrive (two seconds of the main looper). */
    private static void settle() {
        // waitFor serves only as a loop that keeps the looper running until two seconds of wall
        // time have passed; the condition checks nothing in the app.
        long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Opened with a vehicle and the thirty-day range as arguments: that vehicle's alerts of the last 30 days. */
    @Test
    public void argumentsChooseTheVehicleAndTheThirtyDays() throws Exception {
        // LandingActivity is built directly rather than opened from the drawer, and the fragment
        // gets its arguments before the commit, so its first query already uses vehicle 5002 and
        // the "30" range.
        LandingActivity a = Robolectric.buildActivity(LandingActivity.class).setup().get();
        AlertsFragment f = new AlertsFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("selected_time_alerts", "30");
        args.putString("selected_vehicle_id", "5002");
        f.setArguments(args);
        a.getSupportFragmentManager().beginTransaction().replace(R.id.content_holder_id, f).addToBackStack(null).commit();
        waitFor(() -> f.getView() != null);
        View v = f.getView();
        TextView range = v.findViewById(R.id.days_info_alerts);
        TextView name = v.findViewById(R.id.vehicle_name_text);
        ListView list = v.findViewById(R.id.alert_list);
        // The "30" window is day(-30) 00:00:00 to day(-1) 23:59:59, and the list must hold exactly
        // the first page, min(10, total).
        int total = serverTotal(5002, "speed", day(-30) + " 00:00:00", day(-1) + " 23:59:59");
        assertTrue(total > 0);
        waitFor(() -> "Last 30 days".equals(range.getText().toString()) && name.getText().length() > 0
                && list.getAdapter() != null && list.getAdapter().getCount() == Math.min(10, total));
        assertEquals("Last 30 Days", ((Spinner) v.findViewById(R.id.date_spinner)).getSelectedItem().toString());
        // A preset range leaves the custom range layout GONE.
        assertEquals(View.GONE, v.findViewById(R.id.custom_range_select_layout).getVisibility());
        assertEquals("TS09 UB 2345", name.getText().toString());
    }
}
