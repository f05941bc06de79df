// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.model.Marker (the real SDK can't be had here).
package com.google.android.gms.maps.model;

/**
 * A marker kept by the stand-in GoogleMap. showInfoWindow asks the map's InfoWindowAdapter for
 * getInfoWindow, then getInfoContents, and the map keeps that view (GoogleMap.getInfoWindowView()).
 */
public final class Marker {
    private final Runnable remover;
    private final Runnable infoWindowShower;
    private LatLng position;
    private String title;
    private final String snippet;
    private final BitmapDescriptor icon;
    private Object tag;
    private float alpha = 1f;
    private float infoWindowAnchorU = 0.5f, infoWindowAnchorV = 0f;

    /** Made by GoogleMap.addMarker only. */
    public Marker(MarkerOptions options, Runnable remover, Runnable infoWindowShower) {
        // The anchor set on the MarkerOptions is not kept, so it changes nothing here, while the
        // Maps SDK places the marker's image at that anchor.
        this.remover = remover;
        this.infoWindowShower = infoWindowShower;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setInfoWindowAnchor(float u, float v) {
        this.infoWindowAnchorU = u;
        this.infoWindowAnchorV = v;
    }

    /** Stand-in extra for tests: the icon from the MarkerOptions (null = default marker). */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        infoWindowShower.run();
    }

    public void remove() {
        remover.run();
    }
}
