/*
 * Checks which activity the splash screen opens for each stored session state. Each test starts
 * from freshApp and writes the preference keys the routing reads. It then builds
 * SplashScreenActivity, runs four seconds of looper time and reads the Intent that was started.
 */
package com.cylero.android.app.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.cylero.android.app.viewer.activities.CyleroOrgLanding;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.activities.LoginActivity;
import com.cylero.android.app.viewer.activities.SplashScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J01: the launcher routes by the stored session. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Before
    public void setUp() throws Exception {
        JobTestSupport.freshApp();
    }

    /**
     * A null Intent here would make the callers' getComponent call throw, so failing to route
     * fails the test.
     */
    private Intent launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        JobTestSupport.runTimers(4);
        return JobTestSupport.nextStarted(splash);
    }

    @Test
    public void noSessionOpensLogin() {
        // Empty preferences, as freshApp leaves them, route to login.
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sessionWithOneOrgOpensLanding() {
        JobTestSupport.prefs().putString("orgidvalue", "101");
        // The org count is stored as a string; 1 routes to landing and 2 routes to the org chooser
        // in the next test.
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        assertEquals(LandingActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void sessionWithSeveralOrgsOpensChooser() {
        JobTestSupport.prefs().putString("orgidvalue", "101");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "2");
        assertEquals(CyleroOrgLanding.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void consentStillOwedForcesLogin() {
        JobTestSupport.prefs().putString("orgidvalue", "101");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        // Same session as the one-org case, so the consent flag alone switches the route to login.
        JobTestSupport.prefs().putBoolean("consent_form_flag", true);
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void expiredSessionLogsOutToLogin() {
        JobTestSupport.prefs().putString("orgidvalue", "101");
        JobTestSupport.prefs().putString("ORG_LIST_COUNT", "1");
        JobTestSupport.prefs().putString("loginUserName", "north.ops@example.com");
        JobTestSupport.prefs().putString("userid", "11");
        JobTestSupport.prefs().putString("parentorgid", "101");
        JobTestSupport.prefs().putString("relogin", "2");
        JobTestSupport.prefs().putString("launch_time", "01:01:2020 10:00:00");
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Polls in real time instead of using the fixed four seconds in launch, so a route that is
        // started only after other work finishes is still caught.
        JobTestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), JobTestSupport.nextStarted(splash).getComponent().getClassName());
        // Logging out must also clear the stored org id, not only open login.
        assertNull(JobTestSupport.prefs().getString("orgidvalue"));
    }
}
