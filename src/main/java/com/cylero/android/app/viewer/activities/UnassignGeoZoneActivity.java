/*
 * Shows one geozone on a map and lets the user unassign it from a vehicle. onCreate reads the
 * zone's title, shape, id and centre from intent extras, starts a reverse address lookup and adds
 * a map fragment. onStart then asks that fragment for the map and draws either a circle or a
 * polygon once the map is ready. The Unassign menu item asks for confirmation, checks connectivity
 * and runs loader 111 with the vehicle and zone ids. onResponse sets shouldRefresh when the status
 * is "success", and finish and onDestroy pass that flag back to the caller with result code 1999.
 */
package com.cylero.android.app.viewer.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.api.loader.UnassignZoneLoader;
import app.manager.ManagerRegistry;
import util.AppUtils;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import c.h.a.AppReporter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.wabco.eicher.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class UnassignGeoZoneActivity extends LandingActivity2 implements View.OnClickListener, ApiResponseListener {

    /**
     * onCreate fills this and circleStrokeColor from resources, and the polygon branch of
     * drawGeoZone uses them; drawCircle reads the same colours again on its own.
     */
    int circleFillColor;
    private Context context;
    private Toolbar toolbar;
    private SupportMapFragment mapFragment;
    private GoogleMap map;
    private TextView addressView;
    //carried from parent view
    private String geozoneId;
    private String latLng;
    private String latitude;
    private String longitude;
    private String title;
    private String address;
    /**
     * Set to true only on a "success" response, and sent back as "should_refresh_activity" so the
     * caller can tell whether anything changed.
     */
    private boolean shouldRefresh = false;

    /**
     * loadContent sets at most one of these. drawGeoZone draws a circle when radius is set,
     * otherwise a polygon, and draws nothing when both stay null, as happens for a title without
     * '~'.
     */
    private String radius, polygonPoints;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unassign_geozone);
        context = this;

        circleStrokeColor = getResources().getColor(R.color.mapcircleblue);
        circleFillColor = getResources().getColor(R.color.mapcircle_transparent);
        configureSdk();

        // This must run in onCreate so that mapFragment exists by the time onStart calls
        // getMapAsync; while it is null, onStart skips the map entirely.
        loadContent();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.unassign_id) {
            new AlertDialog.Builder(this).setMessage("Are you sure want to Unassign GeoZone?")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Connectivity is checked when Ok is pressed, not when the menu item
                            // is tapped.
                            if (ManagerRegistry.getInstance().getNetworkMonitor(UnassignGeoZoneActivity.this).isConnected()) {
                                requestUnassign();
                            } else {
                                showOfflineDialog(UnassignGeoZoneActivity.this);
                            }
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancel only dismisses the progress dialog and sends no request.
                    dismissProgressDialog();
                }
            }).show();
            // Returning true marks the item as handled, so the superclass does not see it.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void configureSdk() {
        String APP_TOKEN = "YOUR_APP_TOKEN";
        AppReporter.init(UnassignGeoZoneActivity.this, APP_TOKEN);
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.geozone_unassign, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the same result as finish(), code 1999 with the current refresh flag.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("should_refresh_activity", shouldRefresh);
        setResult(1999, returnIntent);
    }

    private void loadContent() {
        addressView = (TextView) findViewById(R.id.address);

        try {
            // The title may pack "title~date~shape". A shape containing '#' is a polygon of
            // "lat,lng" points joined by '#', otherwise it is a radius, for example
            // "Depot~2024-01-05 10:00:00~500". A parse failure is only logged, and the fields
            // keep whatever was set before it.
            String incomingTitle = getIntent().getExtras().get("geozone_title").toString();
            if (incomingTitle.contains("~")) {
                String[] arr = getIntent().getExtras().get("geozone_title").toString().split("~");
                title = arr[0];
                // arr[2] needs at least three '~' parts. "Depot~x" sets title to "Depot" and then
                // throws here, so it is caught with radius and polygonPoints still null.
                String radiusPoints = arr[2];
                if (radiusPoints.contains("#")) {
                    radius = null;
                    polygonPoints = arr[2];
                } else {
                    polygonPoints = null;
                    radius = arr[2];
                }
            } else {
                title = getIntent().getExtras().get("geozone_title").toString();
            }
        } catch (Exception e) {
            Log.e("UNASSIGN GEO ZONE ACTIVITY", e.toString());
        }
        // Runs after the parsing so that setupToolbar can show the radius subtitle.
        setupToolbar(title.toUpperCase());

        geozoneId = getIntent().getExtras().getString("geozone_id");
        latLng = getIntent().getExtras().getString("geozone_lat_lng");
        // The extra must read "lat,lng". For example, "28.61,77.20" gives latitude "28.61" and
        // longitude "77.20"; both are kept as strings and parsed when the address is looked up and
        // when the zone is drawn.
        String[] latLangParts = latLng.split(",");
        latitude = latLangParts[0];
        longitude = latLangParts[1];

        if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()) {
            AddressLookupTask addressLookupTask = new AddressLookupTask();
            addressLookupTask.execute();
        } else {
            addressView.setText("Network Failure, Turn on your wifi/Mobile Data");
        }

        GoogleMapOptions options = new GoogleMapOptions();
        // Requests a fully interactive map rather than a static lite-mode snapshot.
        options.liteMode(false);

        // The fragment goes into the mapview container, but the GoogleMap itself only arrives
        // later through getMapAsync in onStart.
        mapFragment = SupportMapFragment.newInstance(options);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.mapview, mapFragment);
        transaction.commit();

    }

    public void requestUnassign() {
        // The progress dialog is dismissed by onResponse, onError or setErrorListener, whichever
        // the loader calls.
        showProgressDialog();
        // Loader id 111 is initialised the first time and restarted on later taps, so each
        // confirmation sends the current bundle instead of reusing an earlier loader.
        Loader unassignZoneLoader = LoaderManager.getInstance(UnassignGeoZoneActivity.this).getLoader(111);
        Bundle bundle = new Bundle();
        if (getIntent().getExtras() != null) {
            // The "vehicle_vo_obj" extra is cast to VehicleInfo, and only its id is sent.
            VehicleInfo selectedVehicle = (VehicleInfo) getIntent().getExtras().get("vehicle_vo_obj");
            bundle.putString("vehicle_id", String.valueOf(selectedVehicle.getVehicleId()));
            bundle.putString("geozone_id", getIntent().getExtras().getString("geozone_id"));
        }
        if (unassignZoneLoader == null) {
            // The activity is passed both as context and as the ApiResponseListener, so the
            // loader's results come back through onResponse, onError or setErrorListener.
            LoaderManager.getInstance(this).initLoader(111, bundle, new UnassignZoneLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(111, bundle, new UnassignZoneLoader(this, this));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    /**
     * Reverse-geocodes the zone centre off the main thread and shows the resulting address in
     * addressView.
     */
    public class AddressLookupTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... f_url) {
            // Parses the latitude and longitude strings that loadContent set before starting the
            // task, and also stores the result in the address field.
            address = AppUtils.getAddressFromLocation(context, Double.valueOf(latitude), Double.valueOf(longitude));
            return address;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // A null result leaves the address view as it was.
            if (file_url != null) {
                addressView.setText(address);
            }
            super.onPostExecute(file_url);
        }
    }

    /**
     * Pressing Ok finishes the activity, and finish() then returns the refresh flag.
     */
    public void showMessage(String message) {
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UnassignGeoZoneActivity.this.finish();
            }
        }).show();
    }

    @Override
    public void finish() {
        // The caller reads "should_refresh_activity" from this intent to decide whether to reload.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("should_refresh_activity", shouldRefresh);
        setResult(1999, returnIntent);
        super.finish();
    }

    @Override
    public void setErrorListener(ApiResponse response) {
        dismissProgressDialog();
    }

    @Override
    public void onResponse(int statusCode, byte[] responseBody) {
        // The body is decoded with the platform's default charset.
        String responseString = new String(responseBody);
        dismissProgressDialog();
        Log.e("onSuccessResponse", "" + new String(responseBody));
        // An empty body is ignored. A missing "status" key throws JSONException, which is only
        // printed, and any other status shows nothing; in each case the progress dialog is already
        // gone.
        if (responseString.length() != 0) {
            try {
                JSONObject response = new JSONObject(responseString);
                if (response.getString("status").equals("success")) {
                    shouldRefresh = true;
                    showMessage("GeoZone unassigned successfully");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int statusCode, String responseString) {
        dismissProgressDialog();
    }

    public void setupToolbar(String title) {
        try {
            int currentapiVersion = Build.VERSION.SDK_INT;
            // The toolbar is only set up on Lollipop and later, so older versions get no title,
            // subtitle or back arrow.
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
                if (currentapiVersion >= Build.VERSION_CODES.N) {
                    toolbar.setTitleMargin(0, 0, 0, 0);
                }
                toolbar.setTitle(title);
                if (radius != null) // subtitle only when a radius is known
                    toolbar.setSubtitle(radius + " m");
                toolbar.setLogo(null);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UnassignGeoZoneActivity.this.finish();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Outline colour shared with circleFillColor; it is set in onCreate before any drawing can
     * happen.
     */
    int circleStrokeColor;

    /**
     * Called from onMapReady. In the radius case, a marker and a circle are drawn at the centre,
     * and Integer.parseInt needs a whole number such as "500". In the polygon case,
     * "12.9,77.5#12.8,77.6#12.7,77.5" gives three vertices, a marker at the first vertex with the
     * title and zone id, and a camera at that vertex with zoom 10.
     */
    public void drawGeoZone() {
        if (map != null && radius != null) {
            LatLng latLang = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            MarkerOptions marker = new MarkerOptions();
            marker.position(latLang);
            marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.orangemarker));
            map.addMarker(marker);

            drawCircle(Double.parseDouble(latitude), Double.parseDouble(longitude), Integer.parseInt(radius));
        } else if (map != null && polygonPoints != null) {
            List<MarkerOptions> markers = new ArrayList<>();
            List<LatLng> arr = new ArrayList<>();
            // Each '#' segment must be "lat,lng"; a segment without a comma throws at temp[1].
            String[] polyArr = polygonPoints.split("#");
            for (int i = 0; i < polyArr.length; i++) {
                String[] temp = polyArr[i].split(",");
                LatLng latLng = new LatLng(Double.valueOf(temp[0]), Double.valueOf(temp[1]));
                arr.add(latLng);
            }
            MarkerOptions mapItem = new MarkerOptions();
            mapItem.position(new LatLng(arr.get(0).latitude, arr.get(0).longitude));
            mapItem.title(title);
            mapItem.snippet(geozoneId);
            markers.add(mapItem);
            // The orange icon is set on the single marker just before it is added.
            map.addMarker(markers.get(0).icon(BitmapDescriptorFactory.fromResource(R.drawable.orangemarker)));

            PolygonOptions geofencePolygon = new PolygonOptions();
            geofencePolygon.addAll(arr);
            geofencePolygon.fillColor(circleFillColor);
            geofencePolygon.strokeWidth(5f);
            geofencePolygon.strokeColor(circleStrokeColor);
            map.addPolygon(geofencePolygon);
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(arr.get(0).latitude, arr.get(0).longitude), 10));
        }

    }

    /**
     * CircleOptions takes the radius in metres. The zoom level is computed from the circle
     * actually added, and the camera is then centred on it.
     */
    public void drawCircle(double lat, double lng, int distance) {
        int color = getResources().getColor(R.color.mapcircleblue);
        int fillColor = getResources().getColor(R.color.mapcircle_transparent);
        GoogleMap googleMap = map;
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(new LatLng(lat, lng));
        circleOptions.radius(distance);
        circleOptions.strokeColor(color);
        circleOptions.strokeWidth(5.0f);
        circleOptions.fillColor(fillColor);
        // For a distance of 500, 500 / 400 = 1.25 and log2(1.25) ≈ 0.32, so 16 − 0.32 = 15.68,
        // which truncates to zoom 15.
        int zoomLevel = calculateZoom(googleMap.addCircle(circleOptions));
        LatLng targetMarker = new LatLng(lat, lng);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(targetMarker, zoomLevel));

    }

    /**
     * Divides getRadius() by 400 and subtracts its base-2 log from 16. For example, 1600 gives 16 − 2 =
     * 14, and 3000 gives 13.09, which truncates to 13. Larger values zoom out, and a null circle
     * gives 0.
     */
    public int calculateZoom(Circle circle) {
        int zoom = 0;
        if (circle != null) {
            double circumference = circle.getRadius();
            // A radius below 400 zooms in past 16; for example, 200 gives 16 − (−1) = 17.
            double radius = circumference / 400;
            zoom = (int) (16 - Math.log(radius) / Math.log(2));
        }
        return zoom;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mapFragment is null until loadContent has run, and the callback below is delivered on
        // the main thread.
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback()
            {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The map is stored before drawGeoZone runs, because drawGeoZone and
                    // drawCircle read the field and do nothing while it is null.
                    map = googleMap;
                    map.getUiSettings().setCompassEnabled(false);
                    drawGeoZone();
                }
            });
        }
    }

}
