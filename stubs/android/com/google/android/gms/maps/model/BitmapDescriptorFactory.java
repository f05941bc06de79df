// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptorFactory (the real SDK can't be had here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * These methods work at any time here, while the Maps SDK's factory throws until the maps library
 * is initialised.
 */
public final class BitmapDescriptorFactory {
    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(0, image);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }
}
