/*
 * Runs two requests through LoaderManager: onCreate asks for the zone list, each row tap asks for
 * an assignment, and onResponse tells the replies apart by request code. zones and zoneIds are
 * cleared and refilled together from the same reply, so a row position indexes both. The adapter
 * holds the zones list object itself, which is why it is refilled in place and then announced with
 * notifyDataSetChanged. shouldRefresh turns true only on a successful assignment, and finish()
 * reads it.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GeoLocationAdapter;
import app.api.loader.AssignGeoZoneLoader;
import app.api.loader.GeoZoneLoader;
import app.callback.ApiResponseListener;
import app.listener.ItemClickListener;
import api.model.AccountInfo;
import api.model.ApiResponse;
import util.ToastUtils;

import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Lists the organisation's geozones (loader 116) and assigns the tapped one to the vehicle in the
 * int extra "vehicle_id" (loader 110). Rows keep the zone name as address and "lat,lng" (a
 * polygon's points without brackets, so its first point shows) as user name, as GeoLocationAdapter
 * shows them; zoneIds holds the ids at the same positions. The result always carries
 * "should_refresh_activity".
 */
public class AssignGeoZoneListActivity extends LandingActivity2 implements ApiResponseListener, ItemClickListener {

    private ArrayList<AccountInfo> zones = new ArrayList<AccountInfo>();
    private ArrayList<String> zoneIds = new ArrayList<String>();
    private GeoLocationAdapter adapter;
    private boolean shouldRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assign_geozone_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
        toolbar.setTitle("ASSIGN GEOZONE");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GeoLocationAdapter(this, this, zones);
        recyclerView.setAdapter(adapter);

        showProgressDialog();
        // restartLoader drops any loader already running under 116 and starts a new one, so the
        // list is always requested again.
        LoaderManager.getInstance(this).restartLoader(116, vehicleBundle(), new GeoZoneLoader(this, this));
    }

    private Bundle vehicleBundle() {
        Bundle bundle = new Bundle();
        // A missing extra becomes "0", and that value is still sent as the vehicle id.
        bundle.putString("vehicle_id", String.valueOf(getIntent().getIntExtra("vehicle_id", 0)));
        return bundle;
    }

    @Override
    public void onItemClick(View view, int position) {
        // A negative position would make zoneIds.get throw, so such a tap is dropped before the
        // progress dialog opens.
        if (position < 0) return;
        showProgressDialog();
        Bundle bundle = vehicleBundle();
        // The same index as the tapped row, because zoneIds was filled in step with zones.
        bundle.putString("geozone_id", zoneIds.get(position));
        LoaderManager.getInstance(this).restartLoader(110, bundle, new AssignGeoZoneLoader(this, this));
    }

    @Override
    public void onResponse(int requestCode, byte[] data) {
        dismissProgressDialog();
        try {
            JSONObject response = new JSONObject(new String(data));
            // Every other code, here 110, is read as an assignment reply.
            if (requestCode == 116) {
                JSONArray result = response.getJSONArray("result");
                zones.clear();
                zoneIds.clear();
                for (int i = 0; i < result.length(); i++) {
                    AccountInfo zone = new AccountInfo();
                    zone.setAddress(result.getJSONObject(i).getString("Name"));
                    // Stripping the brackets turns "(12.5,77.25),(12.6,77.3)" into
                    // "12.5,77.25,12.6,77.3", so the row starts with the first point.
                    zone.setUserName(result.getJSONObject(i).getString("LatLng").replaceAll("[()]", ""));
                    zones.add(zone);
                    zoneIds.add(result.getJSONObject(i).getString("GeoZoneId"));
                }
                adapter.notifyDataSetChanged();
            } else if (response.getString("status").equalsIgnoreCase("success")) {
                shouldRefresh = true;
                finish();
            } else {
                ToastUtils.showToast(this, this, "GeoZone not assigned");
            }
        } catch (Exception e) {
            e.printStackTrace();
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
        // Both toolbar back and a successful assignment pass through here and return RESULT_OK, so
        // callers tell them apart only by the boolean extra.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("should_refresh_activity", shouldRefresh);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }
}
