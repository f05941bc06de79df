// Plain stand-in for the crash-report SDK the app calls as c.h.a.AppReporter (the reporting service can't be had here; nothing is sent).
package c.h.a;

import android.content.Context;

/** Static calls that are accepted and do nothing. */
public final class AppReporter {
    private AppReporter() {
    }

    public static void init(Context context, String appKey) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setStartDelay(long delayMillis) {
    }

    /** Called from an activity's onResume. */
    public static void startSession(Context context) {
    }

    /** Called from an activity's onDestroy. */
    public static void closeSession(Context context) {
    }
}
