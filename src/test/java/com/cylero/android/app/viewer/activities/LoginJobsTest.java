/*
 * Drives the login-related screens under Robolectric and checks each outcome by what the app
 * leaves behind: a custom toast, the next started activity, a shown view, or values in the app's
 * preferences. Each test builds a screen, types into its fields and clicks, then waits while the
 * paused main looper advances, so delayed runnables and loader or Volley replies can land. Replies
 * come from a backend on the local machine, so expected user and organisation ids are the ones it
 * returns for each test account. `setUp` resets the app before every test, and tests that skip the
 * login seed the session themselves through `JobTestSupport.signIn` or the preferences.
 */
package com.cylero.android.app.viewer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.cylero.android.app.viewer.JobTestSupport;
import com.wabco.eicher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** J02–J07: log in, forgot password, consent, password expiry, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from `freshApp()`, and the tests below rely on no `userid` being
        // stored until a login succeeds.
        JobTestSupport.freshApp();
    }

    /** Lets the screens' own delays (spinner 1.5 s, section switches) pass while loaders and Volley answer. */
    private static void await(BooleanSupplier condition) {
        // `JobTestSupport.waitFor` repeats this poll until it returns true, so the condition is
        // rechecked after every step of simulated time.
        JobTestSupport.waitFor(() -> {
            // Each poll moves the main looper clock by 100 ms, so posted delayed work fires in
            // order; a 1.5 s spinner ends after about fifteen polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static boolean toasted(int text) {
        // Resolves the resource to its text first, then looks for a custom toast whose `R.id.text`
        // view holds exactly that text.
        return ShadowToast.showedCustomToast(RuntimeEnvironment.getApplication().getString(text), R.id.text);
    }

    private static boolean toasted(String text) {
        return ShadowToast.showedCustomToast(text, R.id.text);
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Waits until some start is pending, then consumes it with `getNextStartedActivity`, so a
        // second call on the same activity needs a new start.
        await(() -> JobTestSupport.nextStarted(from) != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Compares class names, because the intent's component is the only record of which screen
        // was asked for.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // `setup()` runs create, start, resume and visible, so the screen's views exist before the
        // test reads or clicks them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    private static boolean shown(Activity screen, int id) {
        // The null check comes first because a section not currently inflated returns null, for
        // example the login form while the forgot-password form is shown.
        return screen.findViewById(id) != null && screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static LoginActivity logIn(String user, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login form appears only after the screen's own delay, so typing before this wait
        // would hit null views.
        await(() -> login.findViewById(R.id.loginbutton) != null);
        type(login, R.id.emailedit, user);
        type(login, R.id.passwordedit, password);
        login.findViewById(R.id.loginbutton).performClick();
        return login;
    }

    private static String pref(String key) {
        return JobTestSupport.prefs().getString(key);
    }

    @Test
    public void j02_logInWithOneOrganisationOpensLanding() {
        // This account has a single organisation, so login goes straight to `LandingActivity`.
        LoginActivity login = logIn("north.ops@example.com", "North@123");
        started(login, LandingActivity.class);
        assertTrue(toasted(R.string.logged_in_sucessfully));
        // The backend's ids for this account are 11 for the user and 101 for the organisation,
        // with an organisation count of "1".
        assertEquals("11", pref("userid"));
        assertEquals("101", pref("orgidvalue"));
        assertEquals("1", pref("ORG_LIST_COUNT"));
    }

    @Test
    public void j02_severalOrganisationsOpenTheChooser() {
        LoginActivity login = logIn("fleet.manager@example.com", "Fleet@123");
        // Two organisations send the user to the chooser instead of the landing screen, and the
        // login screen finishes.
        started(login, CyleroOrgLanding.class);
        assertEquals("2", pref("ORG_LIST_COUNT"));
        assertTrue(login.isFinishing());
    }

    @Test
    public void j02_emptyFieldsAreToastedAndNothingIsSent() {
        LoginActivity login = logIn("", "North@123");
        // An empty email is refused locally with a toast before any request is made.
        assertTrue(toasted(R.string.validusername));
        type(login, R.id.emailedit, "north.ops@example.com");
        // A password of one space counts as missing, so a blank check rather than an empty check
        // decides the `paasword_req` toast.
        type(login, R.id.passwordedit, " ");
        login.findViewById(R.id.loginbutton).performClick();
        assertTrue(toasted(R.string.paasword_req));
        // Runs pending timers so that any delayed start would have happened before the test checks
        // that nothing started and no user was stored.
        JobTestSupport.runTimers(3);
        assertNull(JobTestSupport.nextStarted(login));
        assertNull(pref("userid"));
    }

    @Test
    public void j02_wrongPasswordShowsTheServersMessage() {
        LoginActivity login = logIn("north.ops@example.com", "North@999");
        // The toast carries the server's own error text, not a string resource.
        await(() -> toasted("Invalid password"));
        assertNull(JobTestSupport.nextStarted(login));
        assertNull(pref("userid"));
    }

    @Test
    public void j02_roleNotAllowedIsLoggedOut() {
        LoginActivity login = logIn("portal.admin@example.com", "Admin@123");
        // A role that may not use the app ends in a fresh `LoginActivity`, started with
        // `FLAG_ACTIVITY_CLEAR_TASK`, and no stored user.
        Intent again = started(login, LoginActivity.class);
        assertTrue(toasted(R.string.login_failed_admin));
        assertTrue((again.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(pref("userid"));
    }

    @Test
    public void j03_forgotPasswordByEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.forgotpassword) != null);
        // Forgot password swaps sections inside the same activity, so each field is awaited before
        // use.
        login.findViewById(R.id.forgotpassword).performClick();
        await(() -> login.findViewById(R.id.forgotedit) != null);
        type(login, R.id.forgotedit, "north.ops@example.com");
        login.findViewById(R.id.submitbutton).performClick();
        await(() -> toasted(R.string.checkemailtogetpass));
        // After success the login section returns, shown by the login button coming back.
        await(() -> login.findViewById(R.id.loginbutton) != null);
    }

    @Test
    public void j03_forgotPasswordByMobileEmptyAndUnknown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        await(() -> login.findViewById(R.id.forgotpassword) != null);
        login.findViewById(R.id.forgotpassword).performClick();
        await(() -> login.findViewById(R.id.forgotedit) != null);
        // An empty submit reuses the login screen's `validusername` toast.
        login.findViewById(R.id.submitbutton).performClick();
        assertTrue(toasted(R.string.validusername));
        type(login, R.id.forgotedit, "nobody@example.com");
        login.findViewById(R.id.submitbutton).performClick();
        // An unknown address gets only the generic error toast.
        await(() -> toasted(R.string.some_error_occured));
        // A mobile number is accepted in the same field as an email.
        type(login, R.id.forgotedit, "9000000013");
        login.findViewById(R.id.submitbutton).performClick();
        await(() -> toasted(R.string.checkemailtogetpass));
    }

    @Test
    public void j04_consentThenLanding() {
        LoginActivity login = logIn("south.consent@example.com", "South@123");
        ConsentActivity consent = open(ConsentActivity.class, started(login, ConsentActivity.class));
        // The terms page is loaded from the backend's `api/consentTerms` path.
        assertEquals("http://127.0.0.1:8089/api/consentTerms",
                shadowOf((WebView) consent.findViewById(R.id.wvTermsAndConditionsLabel)).getLastLoadedUrl());
        TextView button = consent.findViewById(R.id.btnSubmit);
        assertEquals(consent.getString(R.string.next), button.getText().toString());
        // The first click on "next" reveals the vehicle list, which holds this account's two
        // vehicles.
        button.performClick();
        assertTrue(shown(consent, R.id.lvVehicleName));
        assertEquals(2, ((ListView) consent.findViewById(R.id.lvVehicleName)).getAdapter().getCount());
        // Without the agree box ticked, the second click only toasts.
        button.performClick();
        assertTrue(toasted(R.string.consent_agree_check));
        ((CheckBox) consent.findViewById(R.id.cbAgree)).setChecked(true);
        button.performClick();
        started(consent, LandingActivity.class);
        // Accepting clears `consent_form_flag` and stores organisation 102 for this account.
        assertFalse(JobTestSupport.prefs().getBoolean("consent_form_flag"));
        assertEquals("102", pref("orgidvalue"));
        // the consent is stored: the next login is no longer flagged
        started(logIn("south.consent@example.com", "South@123"), LandingActivity.class);
    }

    @Test
    public void j05_expiredPasswordIsResetThenBackToLogin() {
        LoginActivity login = logIn("cold.expired@example.com", "Cold@123");
        ChangePasswordActivity expiry = open(ChangePasswordActivity.class, started(login, ChangePasswordActivity.class));
        // An expired password shows the expiry note and no skip link, so the user cannot bypass
        // the reset.
        await(() -> shown(expiry, R.id.llPwdExpiryNoteLayout));
        assertEquals("Your password has expired. Please set a new password.",
                ((TextView) expiry.findViewById(R.id.tvPwdExpiryNoteLabel)).getText().toString());
        assertFalse(shown(expiry, R.id.tvSkip));
        expiry.findViewById(R.id.btnResetPwd).performClick();
        await(() -> shown(expiry, R.id.llChangePwdLayout));
        type(expiry, R.id.etNewPwd, "Frost@2024");
        type(expiry, R.id.etConfirmPwd, "Frost@2024");
        // Matching new and confirm values that meet the rules enable submit.
        assertTrue(expiry.findViewById(R.id.btnSubmitPwd).isEnabled());
        expiry.findViewById(R.id.btnSubmitPwd).performClick();
        await(() -> shown(expiry, R.id.llPwdSuccessNoteLayout));
        expiry.findViewById(R.id.btnBacktoLogin).performClick();
        started(expiry, LoginActivity.class);
        // The new password works on the next login, which shows the backend stored it.
        started(logIn("cold.expired@example.com", "Frost@2024"), LandingActivity.class);
    }

    @Test
    public void j05_expiringPasswordCanBeSkippedToLanding() {
        LoginActivity login = logIn("east.expiring@example.com", "East@1234");
        ChangePasswordActivity expiry = open(ChangePasswordActivity.class, started(login, ChangePasswordActivity.class));
        // The wait also covers the screen's own organisation-list load writing `ORG_LIST_COUNT`,
        // which the skip path needs in order to land on organisation 101.
        await(() -> shown(expiry, R.id.llPwdExpiryNoteLayout) && "1".equals(pref("ORG_LIST_COUNT")));
        assertEquals("Your password expires in 4 day(s).",
                ((TextView) expiry.findViewById(R.id.tvPwdExpiryNoteLabel)).getText().toString());
        expiry.findViewById(R.id.tvSkip).performClick();
        started(expiry, LandingActivity.class);
        assertEquals("101", pref("orgidvalue"));
    }

    @Test
    public void j06_changePasswordFromSettings() {
        // Seeds a signed-in session directly, so no login screen is involved.
        JobTestSupport.signIn("north.ops@example.com", "11", "3", "101", "Deccan Freight North");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        LandingActivity settings = JobTestSupport.fromDrawer("Settings");
        settings.findViewById(R.id.change_password_layout_ripple).performClick();
        ChangePasswordActivity change = open(ChangePasswordActivity.class, started(settings, ChangePasswordActivity.class));
        await(() -> shown(change, R.id.llCheckPwdLayout));
        type(change, R.id.etCurrentPwd, "North@123");
        change.findViewById(R.id.btnCheckPwd).performClick();
        await(() -> shown(change, R.id.llChangePwdLayout));
        // The `current_password_valid` toast comes together with the switch to the new-password
        // section.
        assertTrue(toasted(R.string.current_password_valid));
        type(change, R.id.etNewPwd, "Polar@2024");
        // A rule the new password meets turns its label black; "Polar@2024" contains a digit, so
        // `tvPwdNumber` is black.
        assertEquals(change.getColor(R.color.black), ((TextView) change.findViewById(R.id.tvPwdNumber)).getCurrentTextColor());
        type(change, R.id.etConfirmPwd, "Polar@2024");
        assertTrue(change.findViewById(R.id.btnChangePwd).isEnabled());
        change.findViewById(R.id.btnChangePwd).performClick();
        await(() -> toasted(R.string.password_changed_sucessfully));
        await(change::isFinishing);
        started(logIn("north.ops@example.com", "Polar@2024"), LandingActivity.class);
    }

    @Test
    public void j06_wrongOrShortCurrentPasswordAndRuleList() {
        // Only a stored `userid` is needed to open the change screen directly.
        JobTestSupport.prefs().putString("userid", "11");
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        await(() -> shown(change, R.id.llCheckPwdLayout));
        type(change, R.id.etCurrentPwd, "North");
        change.findViewById(R.id.btnCheckPwd).performClick();
        // "North" has five characters, so the length rule refuses it at once with no request,
        // which is why no wait precedes this assert.
        assertTrue(toasted(R.string.password_length));
        type(change, R.id.etCurrentPwd, "North@999");
        change.findViewById(R.id.btnCheckPwd).performClick();
        // A long-enough but wrong password is refused by the server, and the new-password section
        // stays hidden.
        await(() -> toasted(R.string.current_password_not_valid));
        assertFalse(shown(change, R.id.llChangePwdLayout));
        type(change, R.id.etCurrentPwd, "North@123");
        change.findViewById(R.id.btnCheckPwd).performClick();
        await(() -> shown(change, R.id.llChangePwdLayout));
        type(change, R.id.etNewPwd, "polar2024");
        // "polar2024" has no capital letter, so that rule's label stays light grey.
        assertEquals(change.getColor(R.color.light_grey), ((TextView) change.findViewById(R.id.tvPwdCaptialLetter)).getCurrentTextColor());
        // The confirm field stays disabled while the new password fails a rule.
        assertFalse(change.findViewById(R.id.tilConfirmPwd).isEnabled());
        type(change, R.id.etNewPwd, "Polar@2024");
        type(change, R.id.etConfirmPwd, "Polar@2025");
        // A confirm value that differs keeps the change button disabled.
        assertFalse(change.findViewById(R.id.btnChangePwd).isEnabled());
    }

    @Test
    public void j07_logOutFromTheDrawer() {
        LoginActivity login = logIn("north.ops@example.com", "North@123");
        LandingActivity landing = open(LandingActivity.class, started(login, LandingActivity.class));
        ListView menu = landing.findViewById(R.id.menu_list);
        await(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0);
        // Logout is the second-to-last drawer item; with ten items its index would be 8.
        int logout = menu.getAdapter().getCount() - 2;
        assertEquals("Logout", ((api.model.KeyValue) menu.getAdapter().getItem(logout)).getValue());
        // The same index is passed as position and id.
        menu.performItemClick(null, logout, logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(landing.getString(R.string.alert_logout_msg), shadowOf(confirm).getMessage().toString());
        // Only the positive button of the confirmation dialog performs the logout.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = started(landing, LoginActivity.class);
        // The logout reply is logged under the tag "LOGOUT RESPONSE", and its first entry must
        // report success.
        assertTrue(ShadowLog.getLogsForTag("LOGOUT RESPONSE").get(0).msg.contains("success"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Logout removes both the user and the organisation from the preferences.
        assertNull(pref("userid"));
        assertNull(pref("orgidvalue"));
    }

    @Test
    public void j02_j04_j05_orgListWithNoOrganisationToOpenLogsOutWithTheErrorToast() {
        // Two replies that leave no organisation to open: an empty result, and a result holding
        // only one organisation of type "2".
        String none = "{\"status\":\"success\",\"result\":[]}";
        String parentOnly = "{\"status\":\"success\",\"result\":[{\"orgid\":\"100\",\"orgtype\":\"2\",\"parentOrgName\":\"\"}]}";
        Intent expiring = new Intent().putExtra("Password_Expiry_Days", "4");
        // Two role and reply pairs across three screens give six cases, each with a fresh session.
        for (String[] roleAndReply : new String[][]{{"3", none}, {"12", parentOnly}}) {
            for (Class<? extends Activity> screen : java.util.Arrays.asList(LoginActivity.class, ConsentActivity.class, ChangePasswordActivity.class)) {
                JobTestSupport.signIn("north.ops@example.com", "11", roleAndReply[0], "101", "Deccan Freight North");
                // Resets toasts so an earlier case's error toast cannot satisfy this case's check.
                ShadowToast.reset();
                // The expiry extra puts `ChangePasswordActivity` in its expiring mode, where the
                // organisation list is loaded.
                Activity open = open(screen, screen == ChangePasswordActivity.class ? expiring : new Intent());
                // the expiry screen's own org-list load (skip is offered) lands first
                await(() -> !androidx.loader.app.LoaderManager.getInstance((androidx.fragment.app.FragmentActivity) open).hasRunningLoaders());
                // Drains every start the screen made on opening, so the `started` check below sees
                // only the start caused by the injected reply.
                while (shadowOf(open).getNextStartedActivity() != null) {
                }
                ((app.callback.ApiResponseListener) open).onResponse(117, roleAndReply[1].getBytes());
                started(open, LoginActivity.class);
                // The screen's simple name is the assert message, so a failure names the case.
                assertTrue(screen.getSimpleName(), toasted(R.string.some_error_occured));
            }
        }
    }
}
