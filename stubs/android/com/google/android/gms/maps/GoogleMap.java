// Plain stand-in for the Google Maps SDK's com.google.android.gms.maps.GoogleMap (the map renderer can't be had here).
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A map that draws nothing and keeps what is added: markers, circles, polygons, polylines, the
 * camera, the map type, the UI settings and the listeners. Camera moves apply at once (zoom
 * clamped to 2..21). Test-facing extras: getMarkers, getCircles, getPolygons, getPolylines,
 * getInfoWindowMarker, getInfoWindowView, performMarkerClick, performInfoWindowClick.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private int mapType = MAP_TYPE_NORMAL;
    private MapStyleOptions style;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;
    private Marker infoWindowMarker;
    private View infoWindowView;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker[] made = new Marker[1];
        made[0] = new Marker(options, new Runnable() {
            @Override
            public void run() {
                markers.remove(made[0]);
                if (infoWindowMarker == made[0]) hideInfoWindow();
            }
        }, new Runnable() {
            @Override
            public void run() {
                showInfoWindow(made[0]);
            }
        });
        markers.add(made[0]);
        return made[0];
    }

    public Circle addCircle(CircleOptions options) {
        final Circle[] made = new Circle[1];
        made[0] = new Circle(options, remover(circles, made));
        circles.add(made[0]);
        return made[0];
    }

    public Polygon addPolygon(PolygonOptions options) {
        final Polygon[] made = new Polygon[1];
        made[0] = new Polygon(options, remover(polygons, made));
        polygons.add(made[0]);
        return made[0];
    }

    public Polyline addPolyline(PolylineOptions options) {
        final Polyline[] made = new Polyline[1];
        made[0] = new Polyline(options, remover(polylines, made));
        polylines.add(made[0]);
        return made[0];
    }

    private static <T> Runnable remover(final List<T> list, final T[] made) {
        return new Runnable() {
            @Override
            public void run() {
                list.remove(made[0]);
            }
        };
    }

    /** Removes every marker, circle, polygon and polyline and closes the info window. */
    public void clear() {
        markers.clear();
        circles.clear();
        polygons.clear();
        polylines.clear();
        hideInfoWindow();
    }

    public void moveCamera(CameraUpdate update) {
        LatLng target = update.target;
        float zoom = update.zoom;
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            target = b.getCenter();
            double span = Math.max(b.northeast.latitude - b.southwest.latitude,
                    b.northeast.longitude - b.southwest.longitude);
            // The real map fits bounds to the view's pixel size, padding and Mercator projection,
            // but this stub gets the zoom only from the span in degrees. For example, a 45-degree
            // span gives log2(360/45) = 3, and a single point (span 0) gives 21 before the clamp.
            zoom = span <= 0 ? 21f : (float) (Math.log(360.0 / span) / Math.log(2));
        }
        if (Float.isNaN(zoom)) zoom = camera.zoom;
        camera = new CameraPosition(target, Math.max(2f, Math.min(21f, zoom)));
    }

    /** Moves the camera at once, as moveCamera does. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void stopAnimation() {
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Keeps the style; always reports success. */
    public boolean setMapStyle(MapStyleOptions style) {
        this.style = style;
        return true;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    /**
     * The map click and long-click listeners are kept, but this stub never calls them, while the
     * real map calls them on taps.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    private void showInfoWindow(Marker marker) {
        if (!markers.contains(marker)) return;
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            // When both adapter methods give null, the view stays null here, where the real map
            // shows its default title-and-snippet window.
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        infoWindowMarker = marker;
        infoWindowView = view;
    }

    private void hideInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    /** Stand-in extra for tests: the markers on the map, in the order added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    /** Stand-in extra for tests. */
    public List<Circle> getCircles() {
        return Collections.unmodifiableList(new ArrayList<>(circles));
    }

    /** Stand-in extra for tests. */
    public List<Polygon> getPolygons() {
        return Collections.unmodifiableList(new ArrayList<>(polygons));
    }

    /** Stand-in extra for tests. */
    public List<Polyline> getPolylines() {
        return Collections.unmodifiableList(new ArrayList<>(polylines));
    }

    /** Stand-in extra for tests: the marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return infoWindowMarker;
    }

    /** Stand-in extra for tests: the view the InfoWindowAdapter gave for the open info window (null if none). */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /**
     * Stand-in extra for tests: a tap on a marker. The OnMarkerClickListener runs; unless it
     * returns true, the marker's info window opens (the map's default).
     */
    public void performMarkerClick(Marker marker) {
        boolean consumed = onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
        // Only the info window opens. The real map's default on a marker tap also moves the camera
        // to the marker.
        if (!consumed) marker.showInfoWindow();
    }

    /** Stand-in extra for tests: a tap on a marker's info window (reaches the OnInfoWindowClickListener). */
    public void performInfoWindowClick(Marker marker) {
        if (onInfoWindowClickListener != null) onInfoWindowClickListener.onInfoWindowClick(marker);
    }
}
