/*
 * Loads the vehicle list for the geo-zone screen, shows it in a RecyclerView and filters it as the
 * user types. loadVehicles clears the host's items and starts or restarts loader 103, passing this
 * fragment as the ApiResponseListener. onResponse parses the JSON body into VehicleInfo objects,
 * stores them in the host through ListStateCallback, builds a fresh adapter over the host's list
 * and calls refresh; onError only calls refresh. The adapter reports emptiness back through
 * onEmptyChanged, which swaps the list for a no-vehicles message. Each onResume clears the search
 * text and reloads.
 */
package app.alerts.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.GeoZoneVehicleAdapter;
import app.api.loader.VehicleListLoader;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.listener.Selectable;
import util.AppUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class VehicleListFragment extends Fragment implements ApiResponseListener, View.OnClickListener, Selectable, GeoZoneVehicleAdapter.EmptyStateListener {
    /**
     * The host activity, cast in onAttach; it holds the vehicle list the adapter shows.
     */
    private ListStateCallback presenter;
    /**
     * Set to the activity in onCreateView before trackScreen, which needs it.
     */
    private Context context;
    private RecyclerView vehicleRecyclerView;
    private ImageView closeImage;
    private GeoZoneVehicleAdapter adapter;
    private EditText searchEdit;
    private TextView noVehicleTv;
    private FirebaseAnalytics analytics;

    private void initViews(View view) {

        vehicleRecyclerView = view.findViewById(R.id.vehicle_list_recycler_view_id);
        searchEdit = view.findViewById(R.id.searchvehicle);
        closeImage = view.findViewById(R.id.close);
        noVehicleTv = view.findViewById(R.id.noVehicleText);
        // Clearing the text fires onTextChanged with an empty string, which resets the adapter's
        // filter. The try keeps a failing keyboard call from escaping the click.
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try
                {
                    if (context != null)
                    {
                        AppUtils.hideKeyboard(context);
                        searchEdit.clearFocus();
                        noVehicleTv.setVisibility(View.GONE);
                        searchEdit.getText().clear();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter is only assigned in onResponse, which applies the text typed before it.
                if (adapter == null)
                {
                    return;
                }
                if (s != null && s.length() > 0)
                {
                    adapter.filter(s.toString());
                }
                else if (s.length() == 0)
                {
                    adapter.filter("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        vehicleRecyclerView.setLayoutManager(linearLayoutManager);
        vehicleRecyclerView.setHasFixedSize(true);
        vehicleRecyclerView.setNestedScrollingEnabled(false);
        vehicleRecyclerView.setItemAnimator(new DefaultItemAnimator());

    }

    /**
     * Runs only because onCreate calls setHasOptionsMenu(true). It hides and disables five host
     * menu items on this screen. findItem returns null for an id the menu lacks, so each of these
     * ids must be present.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        searchItem.setEnabled(false);
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setVisible(false);
        item.setEnabled(false);
        MenuItem item7 = menu.findItem(R.id.seven_days);
        item7.setVisible(false);
        item7.setEnabled(false);
        MenuItem item30 = menu.findItem(R.id.thirty_days);
        item30.setVisible(false);
        item30.setEnabled(false);
        MenuItem item1 = menu.findItem(R.id.one_days);
        item1.setVisible(false);
        item1.setEnabled(false);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Loader id 103 is also the request code onResponse checks. The first call creates the loader;
     * later calls restart it with a fresh VehicleListLoader, so each onResume fetches again
     * instead of reusing the earlier result.
     */
    public void loadVehicles() {
        try
        {
            // Empties the host's list before the fetch; onResponse or onError follows to call
            // refresh.
            presenter.clearItems();
            Loader vehicleListLoader = LoaderManager.getInstance(this).getLoader(103);
            if (vehicleListLoader == null)
            {
                LoaderManager.getInstance(this).initLoader(103, null, new VehicleListLoader(getActivity(), this));
            }
            else
            {
                LoaderManager.getInstance(this).restartLoader(103,null,new VehicleListLoader(getActivity(), this));
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onError(int requestCode, String reason) {

        // loadVehicles showed the host's progress through clearItems; a failed load ends it too.
        presenter.refresh();
    }

    @Override
    public void onResponse(int requestCode, byte[] response) {
        Log.e("LandingActivity", ":::" + new String(response));
        // Responses with any other request code are ignored.
        if (requestCode == 103) {
            try {

                JSONObject jsonObject = new JSONObject(new String(response));
                JSONArray result = jsonObject.getJSONArray("result");
                VehicleInfo vehicleInfo;
                ArrayList<VehicleInfo> vehicleInfoArrayList = new ArrayList<>();
                // A vehicle whose fields fail to read is skipped with its exception printed, and
                // the rest still load.
                for (int i = 0; i < result.length(); i++) {
                    try {
                        vehicleInfo = new VehicleInfo();

                        vehicleInfo.setVehicleId(result.getJSONObject(i).getInt("vehicleid"));
                        vehicleInfo.setGeoZoneCount(result.getJSONObject(i).getInt("geozonecount"));
                        vehicleInfo.setLiveTrack(result.getJSONObject(i).getInt("live_track"));
                        String location = result.getJSONObject(i).getString("gpslocation");
                        // gpslocation is read as latitude,longitude, so "12.5,77.6" gives latitude
                        // "12.5" and longitude "77.6". A value with no comma throws at index 1 and
                        // that vehicle is skipped.
                        String[] locationArr = location.split(",");
                        vehicleInfo.setLatitude(locationArr[0]);
                        vehicleInfo.setLongitude(locationArr[1]);
                        vehicleInfo.setName(result.getJSONObject(i).getString("vehiclename"));
                        vehicleInfo.setAddress(result.getJSONObject(i).getString("address"));
                        vehicleInfo.setStatus(result.getJSONObject(i).getString("vehiclestatus"));
                        vehicleInfo.setSpeed(result.getJSONObject(i).getString("speed"));
                        vehicleInfo.setIme(result.getJSONObject(i).getString("imei"));
                        vehicleInfo.setAc(result.getJSONObject(i).getString("ac"));
                        vehicleInfo.setIgnition(result.getJSONObject(i).getString("ignition"));
                        vehicleInfo.setTrackDate(result.getJSONObject(i).getString("recentlytrackeddate"));

                        vehicleInfoArrayList.add(vehicleInfo);
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
                presenter.setItems(vehicleInfoArrayList);
                // The adapter takes the list back from the host through getItems() instead of
                // using the local list.
                adapter = new GeoZoneVehicleAdapter(getActivity(),this, presenter.getItems(), this);
                vehicleRecyclerView.setAdapter(adapter);
                if (searchEdit.length() > 0)
                {
                    adapter.filter(searchEdit.getText().toString());
                }
                presenter.refresh();
            } catch (Exception e) {
                // A body that isn't valid JSON or lacks result skips setItems and refresh; only
                // the stack trace is printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the current screen and logs a SELECT_CONTENT event. context must already be set,
     * which onCreateView does just before calling this.
     */
    public void trackScreen() {
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GEOZONE_SCREEN");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "4");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        analytics.setCurrentScreen(getActivity(), "GeoZone Screen", "Alerts");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Clearing the search text first means the list reloaded by loadVehicles is not filtered by
     * text from a previous visit. searchEdit is set by onCreateView, which runs before onResume.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (searchEdit != null) {
            searchEdit.getText().clear();
        }
        loadVehicles();
    }

    /**
     * The adapter calls this. bringToFront keeps the message above the list in the layout's
     * drawing order.
     */
    @Override
    public void onEmptyChanged(boolean empty) {
        if (empty) {
            vehicleRecyclerView.setVisibility(View.GONE);
            noVehicleTv.setVisibility(View.VISIBLE);
            noVehicleTv.bringToFront();
        } else {
            vehicleRecyclerView.setVisibility(View.VISIBLE);
            noVehicleTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that isn't a ListStateCallback leaves presenter null and the exception is
        // printed.
        try {
            presenter = (ListStateCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setErrorListener(ApiResponse error) {
        Log.e("LandingActivity", ":::" + error.getBytes().toString());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Required for onPrepareOptionsMenu to be called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geozone_vehiclelist, container, false);
        context = getActivity();
        initViews(view);
        trackScreen();
        return view;
    }
}
