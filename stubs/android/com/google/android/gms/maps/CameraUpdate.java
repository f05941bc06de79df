// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.CameraUpdate (the real SDK can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/** A camera move made by CameraUpdateFactory: a target with an optional zoom, or bounds to fit. */
public final class CameraUpdate {
    final LatLng target;
    final float zoom; // NaN: keep the current zoom
    final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }
}
