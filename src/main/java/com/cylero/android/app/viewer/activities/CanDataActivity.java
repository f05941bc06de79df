/*
 * Fetches the vehicle's records as one JSON array. The array is kept in items for
 * CanDataListFragment to read through getItem, and single records are pushed to CanDataFragment as
 * JSON text through setJson. Both fragments are added in onCreate before the first load. The list
 * fragment is told to reload only after items has been replaced. Every refresh goes through
 * loadCanData, which restarts loader 123 with the vehicle id.
 */
package com.cylero.android.app.viewer.activities;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;

import app.alerts.ui.CanDataFragment;
import app.alerts.ui.CanDataListFragment;
import app.api.loader.CanDataLoader;
import app.callback.ApiResponseListener;
import app.listener.ExpandableItem;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import util.ToastUtils;

import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * CAN data of the vehicle passed under "vehicle_vo_obj": the shown record (CanDataFragment) above
 * the list of record dates (CanDataListFragment). Records come from CanDataLoader (id 123) and
 * the newest is shown first.
 */
public class CanDataActivity extends LandingActivity2 implements ExpandableItem, ApiResponseListener {

    private VehicleInfo vehicle;
    /**
     * Null until the first reply arrives; getItem returns it as it is, so readers must allow for
     * null.
     */
    private JSONArray items;
    private CanDataFragment canDataFragment;
    private CanDataListFragment canDataListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_can_data);
        // getExtras() must be non-null and must hold a VehicleInfo under this key; otherwise this
        // line or getVehicleId in loadCanData throws.
        vehicle = (VehicleInfo) getIntent().getExtras().get("vehicle_vo_obj");
        canDataFragment = new CanDataFragment();
        canDataListFragment = new CanDataListFragment();
        getSupportFragmentManager().beginTransaction()
                .add(R.id.can_data_frame_lyt_id, canDataFragment)
                .add(R.id.can_data_list_frame_lyt_id, canDataListFragment)
                .commit();
        loadCanData();
    }

    private void loadCanData() {
        showProgressDialog();
        Bundle args = new Bundle();
        args.putString("vehicle_id", String.valueOf(vehicle.getVehicleId()));
        LoaderManager.getInstance(this).restartLoader(123, args, new CanDataLoader(this, this));
    }

    /**
     * Shows a record in CanDataFragment.
     */
    @Override
    public void setJson(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        // The record is passed as a string under "can_data_content_in_json", so the fragment has
        // to parse it again.
        bundle.putString("can_data_content_in_json", jsonObject.toString());
        canDataFragment.loadFromBundle(bundle);
    }

    @Override
    public JSONArray getItem() {
        return items;
    }

    /**
     * CanDataFragment's pull-to-refresh passes 222: the records are loaded again.
     */
    @Override
    public void setSelectedIndex(int index) {
        // index is not read, so any value triggers a full reload.
        loadCanData();
    }

    @Override
    public void onResponse(int requestCode, byte[] data) {
        dismissProgressDialog();
        try {
            // The reply must be a bare JSON array. An object or unreadable text throws here, and
            // items keeps the previous array.
            items = new JSONArray(new String(data));
            canDataListFragment.loadList();
            // With an empty array the list still reloads, but CanDataFragment keeps whatever
            // record it showed before.
            if (items.length() > 0) {
                setJson(items.getJSONObject(0));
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
}
