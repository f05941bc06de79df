// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.CameraPosition (the real SDK can't be had here).
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;

    /**
     * A null target is accepted and there is no tilt or bearing here, while the Maps SDK's
     * constructor also takes tilt and bearing and rejects a null target.
     */
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }
}
