// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Polygon (the real SDK can't be had here).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {
    private final Runnable remover;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolygon only. */
    public Polygon(PolygonOptions options, Runnable remover) {
        this.remover = remover;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void remove() {
        remover.run();
    }
}
