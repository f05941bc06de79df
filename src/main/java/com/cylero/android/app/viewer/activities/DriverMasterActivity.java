/*
 * Shows a list of drivers in a RecyclerView fed by loader 127. initViews attaches an empty
 * DriverAdapter, then starts the loader when the network is up or shows the no-internet dialog
 * otherwise. onResponse puts the reply's "result" array straight into the adapter's items field
 * and refreshes the list. The toolbar's back arrow closes the screen.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DriverAdapter;
import app.callback.ApiResponseListener;
import app.api.loader.DriverMasterLoader;
import api.model.ApiResponse;
import util.AppUtils;
import c.h.a.AppReporter;

import com.wabco.eicher.R;

import java.nio.charset.StandardCharsets;

public class DriverMasterActivity extends LandingActivity2 implements ApiResponseListener {


    private Toolbar toolbar;
    private Context context;
private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires requestWindowFeature to be called before setContentView and throws
        // otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.driver_master);
        context = this;
        initSdk();
        initViews();

    }


    private void loadDrivers() {
        try {
            showProgressDialog();
            // initLoader would reuse an existing loader and its last result, so restartLoader is
            // used when loader 127 already exists.
            if (LoaderManager.getInstance(this).getLoader(127) == null) {
                LoaderManager.getInstance(this).initLoader(127, null, new DriverMasterLoader(this, this));
            } else {
                LoaderManager.getInstance(this).restartLoader(127, null, new DriverMasterLoader(this, this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdk() {
        AppReporter.init(this, "YOUR_APP_ID");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        DriverAdapter mAdapter = new DriverAdapter(context);

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);

        // Without a connection no request is made and the list stays empty.
        if (AppUtils.isNetworkConnected(context)) {
            loadDrivers();
        } else {
            AppUtils.showNoInternetDialog(context);
        }

        setupToolbar(getString(R.string.app_name));
    }
    @Override
    public void onResponse(int loaderId, byte[] response) {
        dismissProgressDialog();
        try {
            // The reply is parsed only from KITKAT on, where StandardCharsets is available; below
            // that only the dialog is dismissed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The adapter's items field is replaced whole by the JSON "result" array, then
                // notifyDataSetChanged redraws every row; a missing key or bad JSON is logged and
                // the old items stay.
                String responseJson = new String(response, StandardCharsets.UTF_8);
                ((DriverAdapter) recyclerView.getAdapter()).items = new org.json.JSONObject(responseJson).getJSONArray("result");
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }
    @Override
    public void onError(int loaderId, String error) {
        // Errors only close the progress dialog; the list is left as it was.
        dismissProgressDialog();
    }

    @Override
    public void setErrorListener(ApiResponse error) {
        dismissProgressDialog();

    }
    /**
     * Runs only from LOLLIPOP on: the title is upper-cased, the subtitle is fixed as "SETTINGS",
     * and the navigation icon finishes the activity.
     */
    public void setupToolbar(String title) {

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);

                // Title margins are zeroed only from Android N on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    toolbar.setTitleMargin(0, 0, 0, 0);
                }

                toolbar.setTitle(title.toUpperCase());
                toolbar.setSubtitle("SETTINGS");
                toolbar.setLogo(null);
                setSupportActionBar(toolbar);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
