// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMapOptions (the real SDK can't be had here).
package com.google.android.gms.maps;

/** Options are kept but change nothing in the stand-in map. */
public final class GoogleMapOptions {
    private boolean liteMode, zOrderOnTop;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions zOrderOnTop(boolean zOrderOnTop) {
        this.zOrderOnTop = zOrderOnTop;
        return this;
    }
}
