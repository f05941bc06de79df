/*
 * Static helpers shared by the activity tests, all working through the main looper and the
 * preferences reached via ManagerRegistry. freshApp must run at the start of each test: it
 * replaces the registry singleton and binds the new one to the application before any preference
 * is read or written. Waiting is done only by idling the main looper, either until a condition
 * holds or across a span of looper time. A recursive walk over a view tree gathers visible text,
 * and the toast reader and the screen tests use it to see what is shown.
 */
package com.cylero.android.app.viewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cylero.android.app.viewer.activities.LandingActivity;
import com.wabco.eicher.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.model.KeyValue;
import app.manager.ManagerRegistry;
import app.manager.PreferencesManager;
import server.BackendStandIn;

/** Shared steps of the job tests: the backend stand-in, a fresh session, waiting on loaders and Volley. */
public final class JobTestSupport {

    /**
     * Private, so the class is used only through its static methods.
     */
    private JobTestSupport() {
    }

    /** Starts the backend stand-in once, resets its data and forgets the app's singletons and preferences. */
    public static void freshApp() throws Exception {
        BackendStandIn.start();
        // The reset runs on every call, so data changed by an earlier test is cleared.
        BackendStandIn.reset();
        Field instance = ManagerRegistry.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Nulls the static instance by reflection, so the next getInstance builds a new registry.
        instance.set(null, null);
        // Binds the new registry to the application before prefs uses it below.
        ManagerRegistry.getInstance().setContext(RuntimeEnvironment.getApplication());
        // The clear goes through the new registry's PreferencesManager, after the reset.
        prefs().clear();
    }

    /** The session LoginActivity leaves for a user of one organisation. */
    public static void signIn(String user, String userId, String role, String orgId, String orgName) {
        prefs().putString("loginUserName", user);
        prefs().putString("userid", userId);
        prefs().putString("userroleid", role);
        prefs().putString("parentorgid", orgId);
        // The same organisation id is stored as both the parent org and the selected org.
        prefs().putString("orgidvalue", orgId);
        prefs().putString("parentorgname", orgName);
        prefs().putString("orgtype", "1");
    }

    /** The text of the latest toast (ToastUtils shows it in a custom view), or null. */
    public static String toastText() {
        // Reads the toast's view through texts, so every visible text in that view is returned,
        // joined by separators.
        return ShadowToast.getLatestToast() == null ? null : texts(ShadowToast.getLatestToast().getView());
    }

    /** Opens LandingActivity, waits for the drawer built from MenuService and taps the entry with this label. */
    public static LandingActivity fromDrawer(String label) {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ListView menu = landing.findViewById(R.id.menu_list);
        // The adapter is present only once the menu is built, so the test waits for it.
        waitFor(() -> menu.getAdapter() != null);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are KeyValue pairs, matched on their value exactly and case-sensitively.
            if (label.equals(((KeyValue) menu.getAdapter().getItem(i)).getValue())) {
                // Builds the row view and passes position i as both the position and the id.
                menu.performItemClick(menu.getAdapter().getView(i, null, menu), i, i);
                // One second of looper time lets any delayed work from the click run before
                // returning.
                runTimers(1);
                return landing;
            }
        }
        // Reached only when no item's value matches the label.
        throw new AssertionError("no drawer entry " + label);
    }

    public static PreferencesManager prefs() {
        // Looks the manager up through the registry on each call, so after freshApp it reaches the
        // new instance.
        return ManagerRegistry.getInstance().getPreferencesManager(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper, letting background loaders and Volley finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // There is a 30 second wall-clock limit; each pass idles the looper, checks the condition,
        // then sleeps 25 ms so background threads can post their results.
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test at once instead of continuing the loop.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time");
    }

    public static void runTimers(int seconds) {
        // Advances the looper's clock by this many seconds and runs the tasks due in that span,
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The activity the given one started last, or null. */
    public static Intent nextStarted(Activity activity) {
        // peek leaves the Intent in place, so a second call returns the same one.
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** Every visible text under the view, joined by " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // An invisible or gone view is skipped along with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty text views are skipped, so they add no separator.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // The separator goes only between entries, so a single text has none.
            out.append(out.length() > 0 ? " | " : "").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are visited in order, which gives a depth-first reading from top to bottom.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
