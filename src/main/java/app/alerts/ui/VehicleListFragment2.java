/*
 * Shows the vehicle list screen with a search box, an empty-state text and a retry button, sitting
 * over a host activity that owns the vehicle data. onCreateView inflates the layout and calls
 * setupViews, which wires the widgets and, when online, calls loadVehicles to start loader 103
 * with this fragment as its listener. onResponse parses the JSON reply into VehicleInfo objects,
 * hands them to the host through setItems, then starts one AddressLookupTask per vehicle. The task
 * flagged as last builds the adapter and attaches it, so rows appear only after that lookup ends.
 * refreshEmptyState, run on resume and after retry, redraws the offline state and switches the
 * host toolbar to list view, which also arms canGoBack.
 */
package app.alerts.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VehicleListAdapter2;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.api.loader.VehicleListLoader;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import util.AppUtils;
import util.ToastUtils;

import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tracker.android.app.core.listeners.BackPressListener;
import com.wabco.eicher.R;

import java.util.ArrayList;

/**
 * Receives loader results as an ApiResponseListener and reports filter results through
 * EmptyStateListener; its own ListStateCallback methods are empty, and the real list state is read
 * from and written to the attached host instead.
 */
public class VehicleListFragment2 extends Fragment implements ApiResponseListener, View.OnClickListener,
        ListStateCallback, VehicleListAdapter2.EmptyStateListener, BackPressListener {

    private RecyclerView recyclerView;
    /**
     * Passed to each AddressLookupTask; set true when the response loop reaches the final index,
     * and nothing in this class sets it back to false.
     */
    boolean lastItemReached = false;
    private ImageView closeButton;
    private EditText searchEditText;
    private CustomFontTextView noVehicleText;
    private Button retryButton;
    /**
     * Built only in AddressLookupTask.onPostExecute for the last vehicle, so it stays null until a
     * load's final address lookup finishes; the search watcher and setupViews check for that.
     */
    private VehicleListAdapter2 vehicleAdapter;
    /**
     * The attached activity, cast in onAttach; if the cast throws, this stays null.
     */
    private ListStateCallback host;
    /**
     * Taken from getActivity in onCreateView before setupViews runs, because setupViews needs it
     * for the network check.
     */
    private Context context;
    private FirebaseAnalytics analytics;


    /**
     * Set only in refreshEmptyState when the host is a LandingActivity.
     */
    private boolean mapViewActive = false;
    /**
     * Set when the list was found offline with no adapter; it lets a later refreshEmptyState
     * rebuild the view once the connection is back.
     */
    private boolean emptyStateShown = false;

    /**
     * Sends a setCurrentScreen call and a SELECT_CONTENT event carrying item name, item id and a
     * content type of Screens; it reads context, so it must run after onCreateView has set it.
     */
    private void logScreenView() {
        analytics = FirebaseAnalytics.getInstance(this.context);
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.ITEM_NAME, "LIST_SCREEN");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "6");
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        analytics.setCurrentScreen(getActivity(), "Vehicle List", "VehicleList");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Called from onCreateView and again from the runnable posted by refreshEmptyState, so it can
     * run more than once on the same root view; the toolbar back arrow is set only on API 21 and
     * above.
     */
    private void setupViews(View view) {
        if (host instanceof LandingActivity)
            if (Build.VERSION.SDK_INT >= 21) {
                ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                ((LandingActivity) host).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.svg_menu_ic));
                        ((LandingActivity) host).setToolbarTitle("MAP VIEW");
                        if (getActivity() != null && getActivity().getSupportFragmentManager() != null)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }
        // These ids must exist in fragment_list_view, because the views are used below without
        // null checks.
        recyclerView = view.findViewById(R.id.vehicle_list_recycler_view_id);
        searchEditText = view.findViewById(R.id.searchvehicle);
        noVehicleText = view.findViewById(R.id.noVehicleText);
        retryButton = view.findViewById(R.id.tv_retry);
        retryButton.setOnClickListener(this);
        closeButton = view.findViewById(R.id.close);
        closeButton.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change passes the whole current text, not just the typed characters; before
                // the adapter exists, typing filters nothing.
                if (vehicleAdapter != null && s != null)
                    vehicleAdapter.filterVehicles(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setNestedScrollingEnabled(false);
        // On a rebuild after reconnecting, the adapter from an earlier load is attached again
        // before the new load starts.
        if (vehicleAdapter != null)
            recyclerView.setAdapter(vehicleAdapter);
        // Offline, only the dialog is shown and no loader starts, so the list stays empty until
        // retry or a later refreshEmptyState.
        if (AppUtils.isNetworkConnected(context))
            loadVehicles();
        else {
            AppUtils.showNoInternetDialog(context);
        }
    }

    /**
     * Takes three steps, each guarded by context: show the empty text and retry when offline with
     * no adapter, rebuild the views when back online with host items but still no adapter, then
     * put the host toolbar into list view mode; any exception is printed and swallowed.
     */
    private void refreshEmptyState() {
        try {
            if (context != null) {
                if (!AppUtils.isNetworkConnected(context))
                    if (recyclerView != null && recyclerView.getAdapter() == null) {
                        noVehicleText.setVisibility(View.VISIBLE);
                        retryButton.setVisibility(View.VISIBLE);
                        emptyStateShown = true;
                    }
                // Connection came back after the empty state was shown: rebuild the list
                if (emptyStateShown && AppUtils.isNetworkConnected(context)) {
                    if (recyclerView != null && recyclerView.getAdapter() == null) {
                        if (host.getItems() != null && host.getItems().size() > 0) {
                            if (getView() != null && noVehicleText != null) {
                                // Posting on the text view defers the rebuild to the main loop,
                                // and the visibility check at run time skips it if a response has
                                // already hidden the empty text.
                                noVehicleText.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (noVehicleText.getVisibility() == View.VISIBLE)
                                            setupViews(getView());
                                    }
                                });

                            }
                        }
                    }
                }
                // Runs on every call, replacing the toolbar's navigation listener each time.
                if (host != null && host instanceof LandingActivity) {
                    // While this is true, canGoBack lets the host pop back to the map instead of
                    // asking to exit.
                    mapViewActive = true;
                    if (Build.VERSION.SDK_INT >= 21) {
                        ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                        ((LandingActivity) host).setToolbarTitle("LIST VIEW");
                        ((LandingActivity) host).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.svg_menu_ic));
                                ((LandingActivity) host).currentScreen = "vehicle_map_view";
                                ((LandingActivity) host).setToolbarTitle("MAP VIEW");
                                // Unlike the handler in setupViews, this one also records the
                                // host's currentScreen before popping.
                                if (getActivity().getSupportFragmentManager() != null)
                                    getActivity().getSupportFragmentManager().popBackStack();

                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides and disables five host menu items; findItem results are used without null checks, so
     * the host menu must contain all five ids.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        MenuItem searchItem = menu.findItem((R.id.action_search));
        searchItem.setVisible(false);
        searchItem.setEnabled(false);
        MenuItem refreshItem = menu.findItem((R.id.action_refresh));
        refreshItem.setVisible(false);
        refreshItem.setEnabled(false);
        MenuItem sevendays = menu.findItem((R.id.seven_days));
        sevendays.setVisible(false);
        sevendays.setEnabled(false);
        MenuItem thirtydays = menu.findItem((R.id.thirty_days));
        thirtydays.setVisible(false);
        thirtydays.setEnabled(false);
        MenuItem onedays = menu.findItem((R.id.one_days));
        onedays.setVisible(false);
        onedays.setEnabled(false);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResponse(int requestID, byte[] response) {
        // Hides the soft keyboard first, which needs an attached activity and a non-null view;
        // only request 103 is parsed after that.
        Log.e("LandingActivity", ":::" + new String(response));
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        if (requestID == 103) {
            try {
                // Expects an object whose "result" key holds an array; a missing key throws and is
                // caught below, so nothing on screen changes.
                org.json.JSONObject jsonObject = new org.json.JSONObject(new String(response));
                org.json.JSONArray result = jsonObject.getJSONArray("result");
                if (result.length() > 0) {
                    ArrayList<VehicleInfo> listInfos = new ArrayList<>();
                    for (int i = 0; i < result.length(); i++) {
                        // Each entry is parsed in its own try, so an entry with a missing key or a
                        // bad value is dropped while the others are still added.
                        try {
                            VehicleInfo vehicleInfo = new VehicleInfo();
                            vehicleInfo.setVehicleId(result.getJSONObject(i).getInt("vehicleid"));
                            vehicleInfo.setGeoZoneCount(result.getJSONObject(i).getInt("geozonecount"));
                            vehicleInfo.setLiveTrack(result.getJSONObject(i).getInt("live_track"));
                            // For example, "18.52,73.85" gives the latitude "18.52" and the
                            // longitude "73.85"; a value with no comma throws at location[1], and
                            // that vehicle is skipped.
                            String[] location = result.getJSONObject(i).getString("gpslocation").split(",");
                            vehicleInfo.setLatitude(location[0]);
                            vehicleInfo.setLongitude(location[1]);
                            vehicleInfo.setName(result.getJSONObject(i).getString("vehiclename"));
                            vehicleInfo.setAddress(result.getJSONObject(i).getString("address"));
                            vehicleInfo.setStatus(result.getJSONObject(i).getString("vehiclestatus"));
                            vehicleInfo.setSpeed(result.getJSONObject(i).getString("speed"));
                            vehicleInfo.setIme(result.getJSONObject(i).getString("imei"));
                            vehicleInfo.setAc(result.getJSONObject(i).getString("ac"));
                            vehicleInfo.setIgnition(result.getJSONObject(i).getString("ignition"));
                            vehicleInfo.setTrackDate(result.getJSONObject(i).getString("recentlytrackeddate"));
                            // fuelLevel is optional, is read as an int and is stored as text, so
                            // 42 becomes "42".
                            if (result.getJSONObject(i).has("fuelLevel"))
                                vehicleInfo.setFuelLevel(String.valueOf(result.getJSONObject(i).getInt("fuelLevel")));
                            if (result.getJSONObject(i).has("odometerReading"))
                                vehicleInfo.setOdometerReading(result.getJSONObject(i).getString("odometerReading"));
                            listInfos.add(vehicleInfo);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The parsed list is stored on the host, and the loop below reads it back from
                    // there.
                    host.setItems(listInfos);
                    for (int i = 0; i < host.getItems().size(); i++) {
                        // With three vehicles, indexes 0 and 1 start tasks with the flag false and
                        // index 2 starts one with it true, so only the third task builds the
                        // adapter.
                        if (i == host.getItems().size() - 1)
                            lastItemReached = true;
                        new AddressLookupTask(lastItemReached, host.getItems().get(i)).execute(host.getItems().get(i).getLatitude(), host.getItems().get(i).getLongitude());

                    }
                    // The list area is made visible before any address resolves; the rows arrive
                    // later, when the last task attaches the adapter.
                    noVehicleText.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    // An empty array ends the host's progress and shows the empty text with retry
                    // instead of the list.
                    host.refresh();
                    recyclerView.setVisibility(View.GONE);
                    noVehicleText.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setErrorListener(ApiResponse error) {
        // Only logs the error; no state or view changes.
        Log.e("LandingActivity", ":::" + error.getBytes().toString());

    }

    public VehicleListFragment2() {
    }

    @Override
    public void onError(int requestID, String error) {
        // loadVehicles showed the host's progress through clearItems; a failed load ends it too.
        host.refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        refreshEmptyState();
        if (searchEditText != null) {
            // Clearing the text fires the watcher with an empty string, which resets any filter
            // once the adapter exists.
            searchEditText.getText().clear();
            searchEditText.clearFocus();
        }
        super.onResume();
    }

    /**
     * Resolves one vehicle's address away from the main thread and writes it into that VehicleInfo
     * in onPostExecute, which runs on the main thread.
     */
    private class AddressLookupTask extends AsyncTask<String, String, String> {

        private VehicleInfo vehicle;
        private boolean lastItem;

        AddressLookupTask(boolean last, VehicleInfo vehicle) {
            this.vehicle = vehicle;
            this.lastItem = last;
        }

        @Override
        protected String doInBackground(String... latLng) {
            // latLng[0] is the latitude and latLng[1] the longitude, both parsed as doubles on
            // the background thread.
            return AppUtils.getAddressFromLocation(context, Double.valueOf(latLng[0]), Double.valueOf(latLng[1]));
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Only the task created with the last flag ends the host's progress and builds a new
            // adapter over the host's current items.
            if (lastItem) {
                host.refresh();
                recyclerView.setVisibility(View.VISIBLE);
                vehicleAdapter = new VehicleListAdapter2(getActivity(), host.getItems(), VehicleListFragment2.this);
                if(getActivity()!=null)
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setAdapter(vehicleAdapter);
                    }
                });
            }
            // An empty lookup result is stored as "Address Not Found" rather than left blank.
            if (!result.equalsIgnoreCase("")) {
                vehicle.setAddressFromGoogleLatLng(result);
            } else
                vehicle.setAddressFromGoogleLatLng("Address Not Found");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard once the view exists, so the search box does not open with the soft
        // keyboard showing.
        inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * These ListStateCallback methods are empty or fixed: getItems gives null and isEmpty gives
     * true, and all list state lives in the host.
     */
    @Override
    public ArrayList<VehicleInfo> getItems() {
        return null;
    }

    @Override
    public void setItems(ArrayList<VehicleInfo> itemsArrayList) { }

    @Override
    public void clearItems() { }

    @Override
    public void refresh() { }

    @Override
    public boolean isEmpty() { return true; }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement ListStateCallback throws here; the exception is
            // printed and host stays null.
            host = (ListStateCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Restores the map view toolbar; returns true to let the host go back to the map
    @Override
    public boolean canGoBack() {
        // Returning true lets the host pop this list off its back stack. The toolbar is reset to
        // the map view title.
        if (mapViewActive) {
            if (Build.VERSION.SDK_INT >= 21) {
                ((LandingActivity) host).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                ((LandingActivity) host).setToolbarTitle("MAP VIEW");
            }
            return true;
        }
        // Stays false until refreshEmptyState has run with a LandingActivity host.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_list_view, container, false);
        // Set before setupViews and logScreenView, since both read context.
        context = getActivity();
        setupViews(rootView);
        logScreenView();
        // Offline, the host is also told, on top of the dialog that setupViews has already shown.
        if (host != null && host instanceof LandingActivity) {
            if (!AppUtils.isNetworkConnected(context)) {
                ((LandingActivity) host).onNetworkUnavailable();
            }
        }
        return rootView;
    }

    public void loadVehicles() {
        try {
            // Runs before the loader starts, so the host's old list is cleared even if starting
            // the loader then throws.
            host.clearItems();

            // Start the vehicle list loader, or restart it if it already exists
            Loader<byte[]> loader = LoaderManager.getInstance(this).getLoader(103);
            // The loader id matches the requestID that onResponse accepts; restartLoader drops any
            // earlier result and fetches again, whereas initLoader on an existing id would keep
            // it.
            if (loader == null)
                LoaderManager.getInstance(this).initLoader(103, null, new VehicleListLoader(getActivity(), this));
            else
                LoaderManager.getInstance(this).restartLoader(103, null, new VehicleListLoader(getActivity(), this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The retry and close cases are dispatched by view id; any other view does nothing.
        switch (v.getId()) {
            case R.id.tv_retry:
                if (getActivity() != null && context != null) {
                    if (!AppUtils.isNetworkConnected(context)) {
                        // Offline retry shows the emptyresponse string as a toast and loads
                        // nothing.
                        ToastUtils.showToast(getActivity(), context, getResources().getString(R.string.emptyresponse));
                    } else {
                        // Online, retry loads the list again; its response shows the rows or the
                        // empty text with retry.
                        loadVehicles();
                    }
                    // Runs in both branches to redraw the offline state and the list view toolbar.
                    refreshEmptyState();
                }
            case R.id.close:
                try {
                    if (context != null) {
                        // Hides the keyboard, drops focus and hides the empty text; clearing the
                        // field also resets the filter through the watcher.
                        AppUtils.hideKeyboard(context);
                        searchEditText.clearFocus();
                        noVehicleText.setVisibility(View.GONE);
                        // As in VehicleListFragment, clearing re-runs the filter with an empty string.
                        searchEditText.getText().clear();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void
    onEmptyStateChanged(boolean isEmpty) {
        // The adapter reports whether the current filter matched nothing; only the text is toggled
        // here, and the retry button is left as it is.
        noVehicleText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }
}
