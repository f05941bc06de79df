/*
 * Shows a vehicle's geo zones on a Google map: point zones as a marker plus a circle, polygon
 * zones as an orange marker plus a filled polygon. onCreate reads the colours and sets up the
 * reporter, then initViews adds the map fragment, reads the vehicle from the intent and, once the
 * map is ready, asks for zones when the network monitor reports a connection. onResponse takes the
 * JSON reply's "result" array and either resets the map to a fixed point or hands the array to
 * GeoZoneLoadTask. That task parses zones off the UI thread, drawing polygons through
 * runOnUiThread and queuing circle markers in geoZones for onPostExecute. The floating button
 * opens a dialog whose callbacks start the create or assign screens, a marker's info window opens
 * the unassign screen, and a returned result carrying should_refresh_activity true reloads the
 * zones.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.alerts.ui.GeoZoneDialogFragment;
import app.listener.ItemCallback;
import app.api.loader.GeoZoneVehicleLoader;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import util.AppUtils;
import util.ToastUtils;

import c.h.a.AppReporter;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.wabco.eicher.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ViewGeoZoneActivity extends LandingActivity2 implements View.OnClickListener, ApiResponseListener, ItemCallback {
    /**
     * Null until onMapReady runs; most of the drawing code uses it without a null check, so it
     * relies on the map being ready first.
     */
    GoogleMap map;
    /**
     * Filled with circle-zone markers by GeoZoneLoadTask.doInBackground on a worker thread and
     * read by onPostExecute on the UI thread; onPreExecute swaps in a new list so each load starts
     * empty.
     */
    ArrayList<MarkerOptions> geoZones = new ArrayList<>();
    private SupportMapFragment mapFragment;
    private Toolbar toolbar;
    private FloatingActionButton addGeoZoneButton;
    private ImageView closeAddDialogButton;
    private TextView addNewGeoZoneText;
    private TextView assignGeoZoneText;
    private VehicleInfo vehicle;
    /**
     * The three request codes only tell onActivityResult which screen returned; each one leads to
     * the same reload.
     */
    private int unassignRequestCode = 1999;
    private int createRequestCode = 1888;
    private int assignRequestCode = 1777;
    /**
     * Read once in onCreate and used as the stroke and fill of both circles and polygons.
     */
    int circleColor, transparentCircleColor;
    private String geoZoneCount;
    /**
     * Each drawGeoZone call overwrites this, so only the latest circle stays referenced; earlier
     * circles stay on the map until map.clear.
     */
    private Circle geoZoneCircle;

    private void initViews() {
        // The toolbar is looked up only on Lollipop and later, and setupToolbar checks the same
        // version, so on older devices no toolbar setup happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar = findViewById(R.id.toolbar);
        }
        addGeoZoneButton = findViewById(R.id.add_geo_zone_floating_btn);

        closeAddDialogButton = findViewById(R.id.closeadddialog);
        addNewGeoZoneText = findViewById(R.id.addneewgeozone);
        assignGeoZoneText = findViewById(R.id.assigngeozone);
        // Lite mode is off, so the map is fully interactive; the fragment is created in code and
        // placed into the R.id.mapfrag container, and the map itself arrives later through
        // getMapAsync.
        GoogleMapOptions options = new GoogleMapOptions();
        options.liteMode(false);
        mapFragment = SupportMapFragment.newInstance(options);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mapfrag, mapFragment);
        transaction.commit();

        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    map = googleMap;

                    map.getUiSettings().setZoomControlsEnabled(false);
                    map.getUiSettings().setCompassEnabled(false);

                    // A fixed default point for the initial camera; onResponse reuses the same
                    // coordinates when the reply lists no zones.
                    LatLng latLng = new LatLng(20.5937, 78.9629);
                    MarkerOptions myLocation = new MarkerOptions();
                    myLocation.position(latLng);
                    // The empty title matters: the info-window click listener and getInfoContents
                    // both ignore markers whose title is null or empty, so this marker opens
                    // nothing.
                    myLocation.title("");
                    map.addMarker(myLocation);
                    map.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                    // Loading starts only inside onMapReady, so the reply handling always finds a
                    // map; when offline, the progress dialog is dismissed instead.
                    if (ManagerRegistry.getInstance().getNetworkMonitor(ViewGeoZoneActivity.this).isConnected()) {
                        loadGeoZones();
                    } else {
                        dismissProgressDialog();
                    }
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker geoZoneMarker) {
                            // Only zone markers carry a title, in the form name~date~radius or
                            // name~date~points, and it is passed on whole; the snippet holds the
                            // zone id.
                            String title = geoZoneMarker.getTitle();
                            if (!(title == null || title.isEmpty())) {
                                Intent intent = new Intent(ViewGeoZoneActivity.this, UnassignGeoZoneActivity.class);
                                intent.putExtra("geozone_title", title);
                                intent.putExtra("geozone_id", geoZoneMarker.getSnippet());
                                intent.putExtra("vehicle_vo_obj", vehicle);
                                double lat = geoZoneMarker.getPosition().latitude;
                                double lon = geoZoneMarker.getPosition().longitude;
                                // The position goes as one "lat,lon" string, for example 12.5 and
                                // 77.25 become "12.5,77.25".
                                intent.putExtra("geozone_lat_lng", String.valueOf(lat) + "," + String.valueOf(lon));
                                startActivityForResult(intent, unassignRequestCode);

                            }
                        }
                    });
                    // The adapter is installed before the click is handled; returning false keeps
                    // the map's default behaviour of centring on the marker and opening its info
                    // window.
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker clickedMarker) {
                            showGeoZoneInfoWindows();
                            return false;
                        }
                    });
                }
            });
        }

        addGeoZoneButton.setOnClickListener(this);
        closeAddDialogButton.setOnClickListener(this);
        addNewGeoZoneText.setOnClickListener(this);
        assignGeoZoneText.setOnClickListener(this);

        // The vehicle must arrive under "vehicle_vo_obj", since setupToolbar, the loader bundle
        // and the dialog callbacks all dereference it.
        if (getIntent().getExtras() != null) {
            vehicle = (VehicleInfo) getIntent().getExtras().get("vehicle_vo_obj");
        }
        setupToolbar(vehicle.getName(), vehicle.getGeoZoneCount());
    }

    /**
     * Runs once from onCreate, before any view setup, with logging enabled and a start delay of
     * 1000.
     */
    private void initSdk() {
        AppReporter.init(this, "APP_ID_PLACEHOLDER");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    /**
     * getInfoWindow returns null, so the map keeps its default frame and uses getInfoContents for
     * the inside.
     */
    public void showGeoZoneInfoWindows() {
        map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker geoZoneMarker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker geoZoneMarker) {
                View contents = getLayoutInflater().inflate(R.layout.geozone_infowindow, null);
                // get Reference of infoWindow textView
                TextView geoZoneTitle = (TextView) contents.findViewById(R.id.geozonename);
                TextView geoZoneContent = (TextView) contents.findViewById(R.id.geozonedate);
                geoZoneContent.setVisibility(View.VISIBLE);
                geoZoneContent.setText("Unassign GeoZone");

                String title = geoZoneMarker.getTitle();
                if (!(title == null || title.equals(""))) {
                    // The title is split on "~", so "Depot~D~500" shows "Depot"; with fewer than
                    // two parts the name view keeps its layout default.
                    String geoZoneNameAndDate[] = title.split("~");
                    if (geoZoneNameAndDate.length >= 2) {
                        geoZoneTitle.setText(geoZoneNameAndDate[0]);
                    }
                } else {
                    // Markers without a title, such as the placeholder markers, hide the "Unassign
                    // GeoZone" line.
                    geoZoneContent.setVisibility(View.GONE);
                }
                return contents;
            }
        });
    }




    /**
     * Called back from the dialog; only the vehicle id is passed on, and the result comes back
     * under assignRequestCode.
     */
    @Override
    public void onAssignGeoZone() {
        Intent intent2 = new Intent(this, AssignGeoZoneListActivity.class);
        intent2.putExtra("vehicle_id", vehicle.getVehicleId());
        startActivityForResult(intent2, assignRequestCode);
    }

    @Override
    public void onResponse(int responseCode, byte[] response) {
        // The bytes are decoded with the platform default charset.
        String res = new String(response);
        try {
            org.json.JSONObject jsonRootObject = new org.json.JSONObject(res);
            Log.e("<<<<<<<<<<", ">>>>>>>>>" + jsonRootObject);
            // The dialog is dismissed only once the body parses as a JSON object; a body that does
            // not parse goes straight to the catch.
            dismissProgressDialog();

            org.json.JSONArray jsonArray = jsonRootObject.getJSONArray("result");

            // A non-empty array goes to the background task; an empty one clears the map and shows
            // a placeholder instead.
            if (jsonArray.length() != 0) {
                GeoZoneLoadTask mapTask = new GeoZoneLoadTask(jsonArray);
                mapTask.execute();
            } else {
                if (map != null) {
                    map.clear();
                }
                MarkerOptions myLocation = new MarkerOptions();

                myLocation.position(new LatLng(Double.parseDouble("20.5937"), Double.parseDouble("78.9629")));
                // This marker is made invisible with alpha 0 and its info window is anchored at
                // its bottom centre; the camera zooms to level 5 on the default point.
                Marker addedMarker = map.addMarker(myLocation);
                addedMarker.setAlpha(0);
                addedMarker.setInfoWindowAnchor(0.5f, 1.0f);


                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble("20.5937"), Double.parseDouble("78.9629")), 5));
                showGeoZoneInfoWindows();


            }
        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAddGeoZone() {
        // onAddGeoZone opens the create screen, and its result comes back under createRequestCode.
        Intent intent1 = new Intent(this, CreateGeoZoneActivity.class);
        intent1.putExtra("vehicle_id", vehicle.getVehicleId());
        startActivityForResult(intent1, createRequestCode);
    }

    @Override
    public void onError(int responseCode, String response) {
    }

    @Override
    public void setErrorListener(ApiResponse error) {

    }

    /**
     * A returned Intent must carry should_refresh_activity as a Boolean; a null Intent, for
     * example after a plain back press, causes no reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null)
            if ((Boolean) data.getExtras().get("should_refresh_activity")) {
                if (requestCode == unassignRequestCode) {
                    if (ManagerRegistry.getInstance().getNetworkMonitor(ViewGeoZoneActivity.this).isConnected()) {
                        loadGeoZones();
                    } else {
                        dismissProgressDialog();
                    }
                }
                if (requestCode == createRequestCode) {
                    if (ManagerRegistry.getInstance().getNetworkMonitor(ViewGeoZoneActivity.this).isConnected()) {
                        loadGeoZones();
                    } else {
                        dismissProgressDialog();
                    }
                }
                if (requestCode == assignRequestCode) {
                    if (ManagerRegistry.getInstance().getNetworkMonitor(ViewGeoZoneActivity.this).isConnected()) {
                        loadGeoZones();
                    } else {
                        dismissProgressDialog();
                    }
                }
            }
    }

    @Override
    public void onClick(View v) {
        // Only the floating button has a case here; clicks on the other three registered views do
        // nothing in this method.
        switch (v.getId()) {
            case R.id.add_geo_zone_floating_btn:
                GeoZoneDialogFragment geoZoneDialogFragment = new GeoZoneDialogFragment();
                Bundle bundle = new Bundle();
                // The activity is passed to the dialog as its listener, and because the dialog
                // cannot be cancelled, it must be closed through its own controls.
                bundle.putSerializable("add_geo_zone_dialog_listener", this);
                geoZoneDialogFragment.setArguments(bundle);
                geoZoneDialogFragment.setCancelable(false);
                geoZoneDialogFragment.show(getSupportFragmentManager(), "ADD_GEOZONE");
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_geozone);

        // getColor(int) resolves the colours without a theme.
        circleColor = getResources().getColor(R.color.mapcircleblue);
        transparentCircleColor = getResources().getColor(R.color.mapcircle_transparent);

        initSdk();


        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // draws a circle with the given radius around the point and zooms the camera to fit it
    public void drawGeoZone(double latitude, double longitude, int radius) {
        // The radius is in metres and the stroke width in pixels; the camera is then centred on
        // the zone at the zoom from calculateZoom.
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(latitude, longitude));
        circleOptions.radius(radius);
        circleOptions.strokeColor(circleColor);
        circleOptions.strokeWidth(5);
        circleOptions.fillColor(transparentCircleColor);
        geoZoneCircle = map.addCircle(circleOptions);
        int zoomLevel = calculateZoom(geoZoneCircle);
        this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), zoomLevel));
    }

    /**
     * Loader id 107 is created on the first call and restarted on later ones, so a reload after
     * another screen fetches again instead of reusing the previous result.
     */
    public void loadGeoZones() {
        showProgressDialog();
        Loader loader = LoaderManager.getInstance(this).getLoader(107);
        Bundle bundle = new Bundle();
        bundle.putParcelable("vehicle_vo_obj", vehicle);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(107, bundle, new GeoZoneVehicleLoader(this,
                    this));
        } else {
            LoaderManager.getInstance(this).restartLoader(107, bundle, new GeoZoneVehicleLoader(this,
                    this));
        }
    }

    public int calculateZoom(Circle circle) {
        if (circle != null) {
            double radiusOfGeofence = circle.getRadius();
            // Gives zoom 16 at 400 m and one level less per doubling of the radius: 1600 m gives
            // 16 - 2 = 14, 100 m gives 18, and 1000 m gives 14.68, which the cast truncates to 14.
            // A null circle gives 0.
            int zoomLevel = (int) (16 - Math.log(radiusOfGeofence / 400) / Math.log(2));
            return zoomLevel;
        } else {
            return 0;
        }


    }

    /**
     * Called from initViews with the vehicle's stored count and from onPostExecute with the number
     * of zones in the reply; any exception is caught and printed.
     */
    public void setupToolbar(String vehicleNo, int geoZoneAssigned) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar = findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    toolbar.setTitleMargin(0, 0, 0, 0);
                }
                toolbar.setTitle(vehicleNo);
                // The counts map to subtitles as 1 gives "1 " plus zone_is_selected, 3 gives "3 "
                // plus zones_are_selected, and 0 gives no_zone; a negative count also takes the
                // plural branch.
                if (geoZoneAssigned != 0 && geoZoneAssigned == 1)
                    toolbar.setSubtitle(String.valueOf(geoZoneAssigned) + " " + toolbar.getContext().getResources().getString(R.string.zone_is_selected));
                else if (geoZoneAssigned != 0)
                    toolbar.setSubtitle(String.valueOf(geoZoneAssigned) + " " + toolbar.getContext().getResources().getString(R.string.zones_are_selected));
                else
                    toolbar.setSubtitle(toolbar.getContext().getResources().getString(R.string.no_zone));
                toolbar.setLogo(null);

                // Each call sets the action bar again and replaces the navigation listener, so
                // repeated calls do not stack listeners.
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (toolbar.getContext() != null) {
                            // The back arrow closes the screen only while a network is connected;
                            // otherwise it shows the emptyresponse toast and the activity stays
                            // open.
                            if (AppUtils.isNetworkConnected(toolbar.getContext())) {
                                ViewGeoZoneActivity.this.finish();
                            } else {
                                ToastUtils.showToast(ViewGeoZoneActivity.this, toolbar.getContext(), getResources().getString(R.string.emptyresponse));
                            }
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * An inner class, so it reads and writes the activity's map, geoZones and colours directly.
     * onPreExecute clears the map on the UI thread, doInBackground parses every zone, and
     * onPostExecute draws the queued circle zones and fits the camera.
     */
    public class GeoZoneLoadTask extends AsyncTask<Void, Void, String> {


        org.json.JSONArray response = new org.json.JSONArray();


        public GeoZoneLoadTask(org.json.JSONArray jsonArray) {
            this.response = jsonArray;
        }

        @Override
        protected String doInBackground(Void... voids) {
            for (int i = 0; i < response.length(); i++) {
                try {
                    org.json.JSONObject eachGeoZoneObject = response.getJSONObject(i);
                    // A LatLng without "(" is a single "lat,lon" point with a radius; one with "("
                    // is a list of "(lat,lon)" polygon points.
                    String latLng = eachGeoZoneObject.getString("LatLng");
                    geoZoneCount = String.valueOf(eachGeoZoneObject.getInt("Count"));
                    if (!latLng.contains("(")) {
                        String latitude = new String();
                        String longitude = new String();
                        // Take "12.9,77.6", which gives "12.9" and "77.6"; with fewer than two
                        // parts the strings stay empty, parseDouble throws, and the generic catch
                        // skips this zone.
                        String[] splitStrVals = latLng.split(",");
                        if (splitStrVals.length >= 2) {
                            latitude = splitStrVals[0];
                            longitude = splitStrVals[1];
                        }
                        //split LatLng to get Latitude & Longitude
                        //create Simple date Format & to set corresponding timezone
                        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // CreatedDateTime is read as UTC and written back in the device's zone
                        // with the same pattern, so 10:00:00 UTC shows as 12:00:00 on a device at
                        // UTC+2.
                        dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String resultDate = eachGeoZoneObject.getString("CreatedDateTime");
                        String formattedDate=null;
                        Date date = null;
                        try {
                            date= dateFormatLocal.parse(resultDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dateFormatLocal.setTimeZone(TimeZone.getDefault());
                        formattedDate = dateFormatLocal.format(date);

                        // The title packs name~localDate~radius: onPostExecute reads the third
                        // part as the radius and getInfoContents shows the first.
                        geoZones.add(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)))
                                .title(eachGeoZoneObject.getString("Name") + "~" + formattedDate+"~"+eachGeoZoneObject.getString("Radius"))
                                .snippet(String.valueOf(eachGeoZoneObject.getInt("GeoZoneId"))));
                    } else {
                        //Latitude and Longitude of each polygon point
                        String[] latLongValues = latLng.split("\\),");
                        // There is room for 20 points; a 21st throws out of bounds, and the
                        // generic catch skips the whole zone.
                        String[] latLong = new String[20];
                        for (int h = 0; h < latLongValues.length; h++) {

                            // Middle pieces keep only "(" and the last piece keeps ")"; a piece
                            // with neither leaves its slot null, and the point loop skips it.
                            if (latLongValues[h].contains("(") && latLongValues[h].contains(")")) {
                                latLong[h] = latLongValues[h].replaceAll("\\(", "");
                                if (latLong[h].contains(")")) {
                                    latLong[h] = latLong[h].replaceAll("\\)", "");
                                }
                            } else if (latLongValues[h].contains(")")) {
                                latLong[h] = latLongValues[h].replaceAll("\\)", "");
                            } else if (latLongValues[h].contains("(")) {
                                latLong[h] = latLongValues[h].replaceAll("\\(", "");
                            }
                        }

                        //create Simple date Format & to set corresponding timezone
                        SimpleDateFormat dateFormatLocal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        dateFormatLocal.setTimeZone(TimeZone.getTimeZone("UTC"));
                        String resultDate = eachGeoZoneObject.getString("CreatedDateTime");
                        String formattedDate=null;
                        Date date = null;
                        try {
                            date= dateFormatLocal.parse(resultDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dateFormatLocal.setTimeZone(TimeZone.getDefault());
                        formattedDate = dateFormatLocal.format(date);


                        Log.e("lat long", latLongValues.toString());
                        final List<LatLng> points = new ArrayList<>();
                        // All 20 slots are scanned and the nulls skipped, so the points keep their
                        // input order.
                        for (int g = 0; g < 20; g++) {
                            if (latLong[g] != null) {
                                String[] splitStr = latLong[g].split(",");
                                double latVal = Double.valueOf(splitStr[0]);
                                double longVal = Double.valueOf(splitStr[1]);
                                points.add(new LatLng(latVal, longVal));
                            }
                        }

                        //PolyLine Data
                        StringBuilder str = new StringBuilder();
                        for (int q = 0; q < points.size(); q++) {
                            if (points.size() - 1 != q) {
                                str.append(String.valueOf(points.get(q).latitude) + "," + String.valueOf(points.get(q).longitude) + "#");
                            } else {
                                str.append(String.valueOf(points.get(q).latitude) + "," + String.valueOf(points.get(q).longitude));
                            }
                        }

                        //Marker Data
                        //I take first point to create a new maker marker
                        final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
                        MarkerOptions markerOptions = new MarkerOptions();
                        // An empty point list throws here and the generic catch skips the zone, so
                        // the size check below only ever sees non-empty lists.
                        markerOptions.position(new LatLng(points.get(0).latitude, points.get(0).longitude));
                        markerOptions.title(eachGeoZoneObject.getString("Name") + "~" + formattedDate+"~" + str);
                        // The id is taken here as a raw string, while circle zones use getInt;
                        // either way the snippet holds the zone id as text.
                        markerOptions.snippet(eachGeoZoneObject.getString("GeoZoneId"));
                        markers.add(markerOptions);

                        if (points.size() > 0) {

                            // Map calls must run on the UI thread, so polygons are drawn here
                            // straight away and never enter geoZones. onPreExecute has already
                            // cleared the map, so the polygons stay, and each one moves the camera
                            // to zoom 10 on its first point.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    GoogleMap map = ViewGeoZoneActivity.this.map;
                                    MarkerOptions markerOptions = markers.get(0);
                                    markerOptions.icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.orangemarker));
                                    map.addMarker(markerOptions);
                                    PolygonOptions polygonOptions = new PolygonOptions();
                                    polygonOptions.addAll(points);
                                    polygonOptions.fillColor(transparentCircleColor);
                                    polygonOptions.strokeWidth(5);
                                    polygonOptions.strokeColor(circleColor);
                                    map.addPolygon(polygonOptions);
                                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(points.get(0).latitude, points.get(0).longitude), 10.0f));

                                }
                            });
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            try {
                // The count covers every zone of the reply. Polygons are never added to geoZones, so
                // they are not part of the bounds fit below.
                setupToolbar(vehicle.getName(), response.length());
                // Each queued circle zone gets an orange marker and its circle. The radius text
                // loses its decimals before parsing, so "250.75" becomes 250, and each drawGeoZone
                // call moves the camera again.
                for (int j = 0; j < geoZones.size(); j++) {
                    GoogleMap map = ViewGeoZoneActivity.this.map;
                    MarkerOptions markerOptions = geoZones.get(j);
                    markerOptions.icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.orangemarker));
                    Marker addedMarker = map.addMarker(markerOptions);
                    String radius = geoZones.get(j).getTitle().split("~")[2];
                    if(radius.contains(".")){
                        radius=radius.split("\\.")[0];
                    }
                    drawGeoZone(addedMarker.getPosition().latitude, addedMarker.getPosition().longitude, Integer.parseInt(radius));
                }

                // With no circle zones the camera stays where the polygons or the default left it,
                // and with one zone the zoom from drawGeoZone stands. With more, the camera fits
                // the bounds of all circle markers.
                if (geoZones.size() == 0) {
                } else if (geoZones.size() > 1) {

                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (MarkerOptions m : geoZones) {
                        builder.include(m.getPosition());
                    }

                    LatLngBounds bounds = builder.build();
                    // The size-taking form of newLatLngBounds is used, with padding at a tenth of
                    // the fragment's width, so a width of 1080 gives 108.
                    int width = mapFragment.getView().getWidth();
                    int height = mapFragment.getView().getHeight();
                    double padding1 = width;
                    padding1 *= .1;
                    int padding = (int) padding1;
                    try {
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        map.moveCamera(cu);
                        showGeoZoneInfoWindows();
                    } catch (Exception e) {
                        Log.e("Exception Geozone", e.toString());
                    }
                }
            } catch (Exception ex) {
                Log.e("Exception Geozone", ex.toString());
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes every marker, circle and polygon, including the placeholder marker, before
            // doInBackground adds new ones.
            if (map != null) {
                map.clear();
            }
            geoZones = new ArrayList<>();
        }
    }

}
