// Plain stand-in for Google Analytics' com.google.android.gms.analytics.Tracker (the analytics service can't be had here; nothing is sent).
package com.google.android.gms.analytics;

import java.util.Map;

/** Accepts the calls and sends nothing. */
public final class Tracker {
    Tracker() {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    /**
     * Installs no uncaught-exception handler, unlike the real Tracker.
     */
    public void enableExceptionReporting(boolean enabled) {
    }

    public void send(Map<String, String> params) {
    }
}
