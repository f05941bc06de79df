// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.MapStyleOptions (the real SDK can't be had here).
package com.google.android.gms.maps.model;

import android.content.Context;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** A map style: the JSON text of a raw resource. */
public final class MapStyleOptions {
    @SuppressWarnings("unused")
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    /** @throws Resources.NotFoundException when the resource is missing or can't be read */
    public static MapStyleOptions loadRawResourceStyle(Context context, int resourceId) {
        try (InputStream in = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new MapStyleOptions(out.toString("UTF-8"));
        } catch (IOException e) {
            throw new Resources.NotFoundException("failed to read style resource " + resourceId);
        }
    }
}
