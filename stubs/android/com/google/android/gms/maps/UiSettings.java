// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.UiSettings (the real SDK can't be had here).
package com.google.android.gms.maps;

/** Keeps the flags only; nothing is drawn. */
public final class UiSettings {
    private boolean allGestures = true, compass = true, mapToolbar = true, zoomControls;

    UiSettings() {
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
