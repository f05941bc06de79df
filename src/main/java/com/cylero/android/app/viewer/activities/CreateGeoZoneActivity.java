/*
 * Saves a circle zone with two requests chained through onResponse. A tap on save runs
 * checkGeoZone, a successful 108 reply calls saveGeoZone, and the 109 reply decides whether the
 * screen finishes. The map arrives through an async callback, so map stays null until then and
 * checkGeoZone refuses to start. The progress dialog opened by checkGeoZone stays up across both
 * requests and is dismissed on every other outcome.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import app.api.loader.CheckGeoZoneLoader;
import app.api.loader.SaveGeoZoneLoader;
import app.callback.ApiResponseListener;
import api.model.ApiResponse;
import util.ToastUtils;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.wabco.eicher.R;

import org.json.JSONObject;

/**
 * Creates a circle geozone for the vehicle in the int extra "vehicle_id": name and radius (m) are
 * typed, the centre is the middle of the map. The name is checked first (loader 108), then the
 * zone is saved (loader 109). The result always carries "should_refresh_activity".
 */
public class CreateGeoZoneActivity extends LandingActivity2 implements ApiResponseListener {

    private GoogleMap map;
    private EditText nameInput, radiusInput;
    private boolean shouldRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_geozone);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
        toolbar.setTitle("CREATE GEOZONE");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        nameInput = findViewById(R.id.geozone_name);
        radiusInput = findViewById(R.id.geozone_radius);
        Button saveButton = findViewById(R.id.savebutton);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkGeoZone();
            }
        });

        SupportMapFragment mapFragment = SupportMapFragment.newInstance(new GoogleMapOptions());
        getSupportFragmentManager().beginTransaction().add(R.id.mapview, mapFragment).commit();
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Starts at zoom 5; the user then pans so that the wanted centre lies under the
                // middle of the map.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(20.5937, 78.9629), 5));
            }
        });
    }

    private void checkGeoZone() {
        // Only emptiness is checked, so a radius such as "abc" or "-5" is sent exactly as typed.
        if (map == null || nameInput.getText().toString().trim().isEmpty() || radiusInput.getText().toString().trim().isEmpty()) {
            ToastUtils.showToast(this, this, "Enter the name and the radius");
            return;
        }
        showProgressDialog();
        Bundle bundle = new Bundle();
        bundle.putString("geozone_title", nameInput.getText().toString().trim());
        // Only the name goes to the check; radius and centre are read later, in saveGeoZone.
        LoaderManager.getInstance(this).restartLoader(108, bundle, new CheckGeoZoneLoader(this, this));
    }

    private void saveGeoZone() {
        // This is the camera target when the 108 reply arrives, not when save was tapped, so
        // panning during the check moves the zone.
        LatLng centre = map.getCameraPosition().target;
        Bundle bundle = new Bundle();
        bundle.putString("geozone_title", nameInput.getText().toString().trim());
        bundle.putString("geozone_circle_meter", radiusInput.getText().toString().trim());
        // Doubles are joined with Double.toString: 12.5 and 77.25 become "12.5,77.25".
        bundle.putString("geozone_lat_lng", centre.latitude + "," + centre.longitude);
        // A missing extra is sent as "0".
        bundle.putString("vehicle_id", String.valueOf(getIntent().getIntExtra("vehicle_id", 0)));
        LoaderManager.getInstance(this).restartLoader(109, bundle, new SaveGeoZoneLoader(this, this));
    }

    @Override
    public void onResponse(int requestCode, byte[] data) {
        // Stays empty unless the body parses and has a "status". An empty status makes a 108 reply
        // read as a taken name and a 109 reply as a server error.
        String status = "";
        try {
            status = new JSONObject(new String(data)).getString("status");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (requestCode == 108 && status.equalsIgnoreCase("success")) {
            // The dialog is left open on purpose; saveGeoZone starts the next request without
            // showing it again.
            saveGeoZone();
        } else if (requestCode == 108) {
            dismissProgressDialog();
            ToastUtils.showToast(this, this, "GeoZone name already exists");
        } else if (requestCode == 109 && status.equalsIgnoreCase("success")) {
            dismissProgressDialog();
            shouldRefresh = true;
            finish();
        } else {
            dismissProgressDialog();
            ToastUtils.showToast(this, this, "Server Error Please try again later...!");
        }
    }

    @Override
    public void onError(int requestCode, String message) {
        dismissProgressDialog();
        ToastUtils.showToast(this, this, message);
    }

    @Override
    public void setErrorListener(ApiResponse response) {
        dismissProgressDialog();
    }

    @Override
    public void finish() {
        // Toolbar back, a successful save and any other finish all return RESULT_OK; only the
        // extra says whether a zone was saved.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("should_refresh_activity", shouldRefresh);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }
}
