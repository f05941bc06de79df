// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.BitmapDescriptor (the real SDK can't be had here).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** A marker image: either a resource id or a bitmap. The two getters are stand-in extras for tests. */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in extra: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in extra: the bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
