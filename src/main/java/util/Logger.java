/*
 * Writes messages to the Android log under one fixed tag. log filters on the enabled flag and
 * picks the level from a numeric mode, while the public debug logs even when disabled.
 */
package util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    public static boolean enabled;

    static final String TAG = "CyleRo";


    public static void debug(final String message) {
        Log.d(TAG, message);
    }

    private static void verbose(final String message) {
        Log.v(TAG, message);
    }

    private static void warn(final String message) {
        Log.w(TAG, message);
    }

    private static void error(final String message) {
        Log.e(TAG, message);
    }

    private static void info(final String message) {
        Log.i(TAG, message);
    }

    /**
     * Messages are prefixed with the simple class name of object, for example
     * "MainActivity::started", so object must be non-null. Modes 0 to 3 map to verbose, info, warn
     * and error, and any other value maps to debug.
     */
    public static void log(final Object object, String message, int logMode) {

        if (enabled && !TextUtils.isEmpty(message)) {
            String message_log = object.getClass().getSimpleName() + "::" + message;
            switch (logMode) {
                case 0:
                    verbose(message_log);
                    return;
                case 1:
                    info(message_log);
                    return;
                case 2:
                    warn(message_log);
                    return;
                case 3:
                    error(message_log);
                    return;
                default:
                    debug(message_log);
            }
        }
    }
}
