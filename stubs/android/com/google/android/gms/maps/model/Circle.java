// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Circle (the real SDK can't be had here).
package com.google.android.gms.maps.model;

public final class Circle {
    private final Runnable remover;
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle only. */
    public Circle(CircleOptions options, Runnable remover) {
        this.remover = remover;
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    /** @return the radius in metres */
    public double getRadius() {
        return options.getRadius();
    }

    public void remove() {
        remover.run();
    }
}
