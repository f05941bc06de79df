/*
 * Shows fleet vehicles on a Google Map, with status filter tiles, a horizontal vehicle strip and a
 * per-vehicle info dialog. onCreateView builds the views and a lite-mode map in a child fragment.
 * When the map is ready it checks the network off the UI thread and starts two loaders: 134 fills
 * the vehicles detail pairs and 103 the vehicle list. onResponse turns the 103 JSON into
 * VehicleInfo rows, draws their markers, puts an "All" placeholder at index 0 and hands the list
 * to the host through listener. Filters, strip selection, refresh and the dialog then read that
 * list back from the host. googleMap stays null until the map is ready, and refreshMenuItem until
 * the options menu is prepared.
 */
package app.alerts.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.VehicleListAdapter;
import app.callback.ApiResponseListener;
import app.callback.ListStateCallback;
import app.listener.ItemChangeListener;
import app.api.loader.VehicleListLoader;
import app.api.loader.VehicleListLoader2;
import app.manager.LocationTracker;
import app.manager.ManagerRegistry;
import app.model.TextPair;
import util.AppUtils;
import util.ToastUtils;
import api.model.ApiResponse;
import api.model.KeyValue;
import api.model.VehicleInfo;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tracker.android.app.core.listeners.BackPressListener;

import com.cylero.android.app.viewer.activities.CanDataActivity;
import com.cylero.android.app.viewer.activities.LandingActivity;
import com.cylero.android.app.viewer.activities.VehicleRouteHistory;
import com.cylero.android.app.viewer.views.RelativeLayoutRipple;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The host activity is expected to implement ListStateCallback. onAttach casts it into listener,
 * and that list becomes the one source for filtering, selection and dialog lookups. The fragment's
 * own ListStateCallback methods further down hold no data. Where the cast fails, listener stays
 * unset, and most paths that call it land in their local catch blocks.
 */
public class MapViewFragment
        extends Fragment
        implements ApiResponseListener, View.OnClickListener, ItemChangeListener
        , GoogleMap.OnMarkerClickListener, ListStateCallback, BackPressListener {
    /**
     * Static, so every instance shares it. Most writes store a localized string, while refresh compares
     * it to "All" ignoring case, so refresh takes the all-vehicles path only where R.string.all
     * reads "All".
     */
    public static String currentFilter = "All";
    /**
     * Both are assigned in onPrepareOptionsMenu, so they stay null until the options menu has been
     * prepared at least once.
     */
    MenuItem listMenuItem, refreshMenuItem;
    /**
     * Set true when a strip item is chosen in onItemChanged, and false by the All tile and the
     * all_Vehicles action.
     */
    boolean vehicleSelected = false;
    /**
     * Set when the user picks Settings in the GPS dialog.
     */
    boolean gpsSettingsOpened;
    /**
     * Both are static, so every instance of the fragment shares them. initAnalytics assigns them,
     * and the map-type switch logs through firebaseAnalytics, so that click relies on onCreateView
     * having run first.
     */
    private static GoogleAnalytics tracker;
    private static FirebaseAnalytics firebaseAnalytics;
    private SupportMapFragment mapFragment;
    private ImageView mapViewSwitch;
    /**
     * The host activity, captured in onCreateView before initViews runs. Network checks,
     * preferences, map style loading and geocoding all use it.
     */
    private Context context;
    private FrameLayout mapContainer;
    private RelativeLayout rightDrawer;
    private DrawerLayout drawerLayout;
    private FloatingActionButton floatingButton;
    private RelativeLayoutRipple allFilterLayout, movingFilterLayout,
            idleFilterLayout, stopFilterLayout,
            offlineFilterLayout;
    private TextView allVehiclesView, allLabel, allCountView,
            movingCountView, idleCountView,
            stopCountView, offlineCountView;
    private VehicleListAdapter adapter;
    private RecyclerView routeGallery;
    /**
     * Start at 0.0, and only fetchCurrentLocation updates them. The directions handler treats a
     * pair that is zero on both axes as an unknown origin.
     */
    private double sourceLatitude;
    private double sourceLongitude;
    /**
     * Base of the directions request. The directions click appends "&origin=" when a source is
     * known, and always appends "&destination=". mapsUrlPrefix is used only for the chooser
     * fallback when the maps app cannot resolve the intent.
     */
    private String directionsUrl = "https://www.google.com/maps/dir/?api=1";
    private String mapsUrlPrefix = "http://maps.google.com/maps?saddr=";
    /**
     * Null until onMapReady assigns it. showVehiclesByStatus returns early when it is null. Other
     * users depend on their surrounding catch blocks when it is still missing.
     */
    private GoogleMap googleMap;
    /**
     * TextPair rows parsed from the 134 response. Each 134 parse clears the list first.
     * showInfoDialog matches these rows by vehicle name to decide whether the vehicle-data link
     * shows.
     */
    private List<TextPair> vehicles = new ArrayList<>();
    private String logTag = "MAP VIEW FRAGMENT";
    private TextView addressView;
    /**
     * The geocoding thread in showInfoDialog writes this field, and a runnable posted to the UI
     * thread then reads it.
     */
    private String address = null;
    /**
     * Set in onAttach from the host activity. It supplies the vehicle list, the progress calls
     * and, when the host is a LandingActivity, toolbar and navigation control.
     */
    private ListStateCallback listener;
    /**
     * Request code passed to startActivityForResult when the location settings screen is opened
     * from the GPS dialog.
     */
    int gpsRequestCode = 100;
    /**
     * Lets the GPS dialog re-show itself after the first Cancel only. Nothing here resets it, so
     * every later Cancel ends with the no-permission toast.
     */
    boolean gpsDeniedOnce = false;

    /**
     * Created at field initialisation, so it is bound to the looper of the thread that constructs
     * the fragment. refreshRunnable is posted and removed through it.
     */
    private Handler handler = new Handler();
    /**
     * 60 * 1000 = 60000 ms between automatic reloads.
     */
    private long refreshInterval = (60 * 1000);
    /**
     * Starts true, which hides the list menu item. onCreateView may clear it from the stored menu
     * entries before the menu is invalidated.
     */
    boolean listMenuHidden = true;


    /**
     * initialize Analytics
     **/

    private void initAnalytics() {
        // Needs context, so onCreateView calls it only after assigning that field. The Firebase
        // part records the current screen and logs a select_content event with a fixed item
        // bundle.
        tracker = GoogleAnalytics.getInstance(context);
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String eventTitle = "Map View Screen";
        Bundle bundle = new Bundle();
        bundle.putString("item_name", "MAP_SCREEN");
        bundle.putString("item_id", "2");
        bundle.putString("content_type", "Screens");
        firebaseAnalytics.setCurrentScreen(getActivity(), eventTitle, "MapView");
        firebaseAnalytics.logEvent("select_content", bundle);
        // A new Google Analytics tracker is created on every call. It turns on automatic activity
        // tracking and exception reporting, then sends a single screen-view hit.
        Tracker appTracker = tracker.newTracker("MAP SCREEN");
        appTracker.enableAutoActivityTracking(true);
        appTracker.enableExceptionReporting(true);
        appTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Reposts itself after every load. Once posted it repeats every refreshInterval, 60 * 1000 =
     * 60000 ms, until onPause or onDestroy removes it.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's looper thread. The next run is scheduled only after this load
            // has been requested, so runs are at least refreshInterval apart.
            loadVehicles();
            handler.postDelayed(this, refreshInterval);
        }
    };

    /**
     * Called by every filter tile click so the right-hand drawer closes once a filter has been
     * chosen.
     */
    private void closeDrawer() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    /**
     * Positions map to the tiles in the order of the views array: 0 All, 1 Moving, 2 Idle, 3 Stop,
     * 4 Offline. The chosen tile's icon gets its coloured background and every other icon's
     * background is cleared. A position outside 0 to 4 clears all five icons and leaves allLabel
     * unchanged. Each tile's first child must be an ImageView, or the cast throws.
     */
    private void highlightFilter(int position) {
        ImageView[] views = new ImageView[]{(ImageView) allFilterLayout.getChildAt(0),
                (ImageView) movingFilterLayout.getChildAt(0), (ImageView) idleFilterLayout.getChildAt(0),
                (ImageView) stopFilterLayout.getChildAt(0),
                (ImageView) offlineFilterLayout.getChildAt(0)};

        for (int i = 0; i < 5; i++) {
            if (position == i) {
                // Position 0 gives the All label the accent background and white text and sets the
                // All icon to GONE. Nothing in this method makes that icon visible again.
                if (i == 0) {
                    allLabel.setBackgroundResource(R.drawable.round_bg_lyt_with_accent_clr);
                    allLabel.setTextColor(getResources().getColor(R.color.white));
                    views[i].setBackgroundResource(R.drawable.round_bg_lyt_with_accent_clr);
                    views[i].setVisibility(View.GONE);
                } else if (i == 1) {
                    allLabel.setBackgroundResource(0);
                    allLabel.setTextColor(getResources().getColor(R.color.black));
                    views[i].setBackgroundResource(R.drawable.full_green_circle);
                } else if (i == 2) {
                    allLabel.setBackgroundResource(0);
                    allLabel.setTextColor(getResources().getColor(R.color.black));
                    views[i].setBackgroundResource(R.drawable.full_light_blue_circle);
                } else if (i == 3) {
                    allLabel.setBackgroundResource(0);
                    allLabel.setTextColor(getResources().getColor(R.color.black));
                    views[i].setBackgroundResource(R.drawable.full_red_circle);
                } else {
                    allLabel.setBackgroundResource(0);
                    allLabel.setTextColor(getResources().getColor(R.color.black));
                    views[i].setBackgroundResource(R.drawable.full_grey_circle);
                }
            } else {
                // Clearing with resource 0 removes the background of each tile that is not
                // selected.
                views[i].setBackgroundResource(0);
            }
        }
    }

    /**
     * length is a list size, not a point count. onResponse passes a size that includes the All
     * placeholder. For example, two real vehicles plus the placeholder gives 3, so the bounds are
     * fitted. One vehicle plus the placeholder gives 2, so the camera centres at zoom 10 instead.
     */
    private void zoomToBounds(LatLngBounds.Builder boundsBuilder, int length) {
        CameraUpdate cameraUpdate;
        // With no point included, build() in this branch throws IllegalStateException. That
        // exception is not caught here and reaches the caller's catch.
        if (length > 2) {
            LatLngBounds bounds = boundsBuilder.build();
            int width = mapContainer.getWidth();
            int height = mapContainer.getHeight();
            // The padding is 10% of the container width. For example, a width of 1080 px gives
            // (int) 108.0 = 108 px of padding on each side.
            int padding = (int) (width * 0.10);
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
        } else {
            // On success this branch calls googleMap.moveCamera itself and returns. Only an
            // IllegalStateException falls through to the shared call below, with the fixed
            // fallback coordinate.
            try {
                // A builder holding a single point builds bounds whose centre is that point, so
                // one vehicle ends up centred at zoom 10.
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(boundsBuilder.build().getCenter(), 10);
                googleMap.moveCamera(cameraUpdate);
                return;
            } catch (IllegalStateException e) {
                Log.e("SETTING ZOOM", e.toString());
                cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.valueOf("28.38"), Double.valueOf("77.12")), 10);
            }
        }
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Only a running tracker updates the source fields; every other branch leaves them unchanged.
     * Without both permissions, both names go to ActivityCompat.requestPermissions with 9000.
     */
    private void fetchCurrentLocation() {
        LocationTracker locationManager = LocationTracker.getInstance(getActivity());
        if (locationManager.isTracking()) {
            sourceLatitude = locationManager.getLatitude();
            sourceLongitude = locationManager.getLongitude();
            Log.e("<<<<<<<<<<<<", "sSourceLatitude" + sourceLatitude);
            Log.e(">>>>>>>>>>>>", "sSourceLongitude" + sourceLongitude);
        } else {
            if ((ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                    (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                if (locationManager.isTracking()) {
                    sourceLatitude = locationManager.getLatitude();
                    sourceLongitude = locationManager.getLongitude();
                } else {

                    // Reached with both permissions granted while the tracker is not running. The
                    // user is asked to open the location settings, and the source fields stay as
                    // they were.
                    showGpsDialog();

                }
            } else {
                // The permission result is not awaited. The directions handler reads the source
                // fields right after this call returns, so they keep their earlier values, 0.0 at
                // first.
                ActivityCompat.requestPermissions(getActivity(),
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                        9000);
            }

        }
    }

    /**
     * Returns false after showInfoWindow(), the same call addVehicleMarker makes when infoWindow is
     * true.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {

        marker.showInfoWindow();

        // Returning false also lets the map apply its default marker handling, which moves the
        // camera to the tapped marker.
        return false;
    }

    /**
     * Maps a "vehicle_state" argument to a marker icon, and as side effects highlights the
     * matching tile and stores its localized label in currentFilter. Matching ignores case. Only
     * the code "4" selects the offline tile. Any other unlisted text, "Offline" included,
     * highlights All and returns 0.
     */
    private int markerForStatus(String status) {
        if (status.equalsIgnoreCase("Moving")) {
            highlightFilter(1);
            currentFilter = getResources().getString(R.string.moving);
            return R.mipmap.map_marker_moving;
        } else if (status.equalsIgnoreCase("Idle")) {
            highlightFilter(2);
            currentFilter = getResources().getString(R.string.idle_small_txt);
            return R.mipmap.map_marker_idle;
        } else if (status.equalsIgnoreCase("4")) {
            highlightFilter(4);
            currentFilter = getResources().getString(R.string.off);
            return R.mipmap.map_marker_offline;
        } else if (status.equalsIgnoreCase("Stop")) {
            highlightFilter(3);
            currentFilter = getResources().getString(R.string.stop);
            return R.mipmap.map_marker_stop;
        } else {
            highlightFilter(0);
            currentFilter = getResources().getString(R.string.all);
            return 0;
        }

    }


    /**
     * Returns null when either coordinate is missing or isOfflineWithoutLocation holds.
     * Unparseable coordinates and a null status throw to the caller. Icon matching here is exact
     * and untrimmed, so an unlisted status leaves the options without an icon set.
     */
    private MarkerOptions createVehicleMarker(VehicleInfo vehicleInfo) {
        MarkerOptions markerOptions = null;
        if (vehicleInfo.getLatitude() != null && vehicleInfo.getLongitude() != null) {
            LatLng latLng = new LatLng(Double.parseDouble(vehicleInfo.getLatitude()),
                    Double.parseDouble(vehicleInfo.getLongitude()));
            MarkerOptions options = new MarkerOptions();
            options.position(latLng);
            // vehicles offline without a location get no marker
            if (!isOfflineWithoutLocation(vehicleInfo)) {
                BitmapDescriptor iconDescriptor;
                if (vehicleInfo.getStatus().equals("Moving")) {
                    iconDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_marker_moving);
                    options.icon(iconDescriptor);
                } else if (vehicleInfo.getStatus().equals("Idle")) {
                    iconDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_marker_idle);
                    options.icon(iconDescriptor);
                } else if (vehicleInfo.getStatus().equals("Stop")) {
                    iconDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_marker_stop);
                    options.icon(iconDescriptor);
                } else if (vehicleInfo.getStatus().equals("Ready to move")) {
                    iconDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_marker_moving);
                    options.icon(iconDescriptor);
                } else if (vehicleInfo.getStatus().equals("4")
                        || vehicleInfo.getStatus().equals("Offline")) {
                    iconDescriptor = BitmapDescriptorFactory
                            .fromResource(R.mipmap.map_marker_offline);
                    options.icon(iconDescriptor);
                }
                // The options keep their position even when no icon branch matched, so the map
                // then draws its default marker for that status.
                markerOptions = options;
            }
        }
        return markerOptions;
    }

    private void showVehicleList(ArrayList<VehicleInfo> vehiclesList) {
        int moving = 0;
        int offline = 0;
        int stop = 0;
        int idle = 0;
        int ready = 0;


        // Tile counts are computed only when the adapter is created, which each 103 load does.
        // The status filters just swap the items, so the counts stay those of the last load.
        if (adapter == null) {

            for (int i = 0; i < vehiclesList.size(); i++) {

                // Statuses are compared exactly. A row reading "moving" in lower case adds to no
                // counter, so it is missing from the All total as well. A row with a null status
                // throws out of this method to the caller.
                if (vehiclesList.get(i).getStatus().equals("Moving")) {

                    moving++;

                } else if (vehiclesList.get(i).getStatus().equals("4") || vehiclesList.get(i).getStatus().equals("Offline")) {

                    offline++;

                } else if (vehiclesList.get(i).getStatus().equals("Stop")) {
                    stop++;

                } else if (vehiclesList.get(i).getStatus().equals("Idle")) {

                    idle++;


                } else if (vehiclesList.get(i).getStatus().equals("Ready to move")) {

                    ready++;


                } else if (vehiclesList.get(i).getStatus().equals("4")) {
                    ready++;


                } else if (vehiclesList.get(i).getStatus().equals("All")) {

                }


            }


            // "Ready to move" adds only to the All total, not to the Moving tile. For example, 3
            // Moving and 2 Ready to move show Moving (3) and add 5 to All. The "All" placeholder
            // matches no counter.
            allCountView.setText("(" + String.valueOf(moving + offline + stop + idle + ready) + ")");

            movingCountView.setText(getResources().getString(R.string.moving) + "\n(" + String.valueOf(moving) + ")");

            idleCountView.setText(getResources().getString(R.string.idle_sml_txt) + "\n(" + String.valueOf(idle) + ")");

            stopCountView.setText(getResources().getString(R.string.stop) + "\n(" + String.valueOf(stop) + ")");

            offlineCountView.setText(getResources().getString(R.string.offline) + "\n(" + String.valueOf(offline) + ")");
            // In a list built by onResponse, index 0 holds the All placeholder. That is why
            // selecting position 0 elsewhere stands for the All view.
            adapter = new VehicleListAdapter(getActivity(), MapViewFragment.this, vehiclesList);
            routeGallery.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            // The existing adapter is kept. Its selection is set to -2, which is no list index,
            // before the items are swapped.
            adapter.setSelectedPosition(-2);
            adapter.replaceItems(vehiclesList);
        }
    }

    /**
     * Looks up the views, wires their clicks to this fragment, and creates the map in lite mode
     * inside a child fragment placed in mapContainer. Vehicle loads start only from the map-ready
     * callback, so googleMap is set before any response can reach the marker code.
     */
    private void initViews(View v) {
        mapContainer = v.findViewById(R.id.content_frame_id);
        LinearLayout bottomBarLyt = v.findViewById(R.id.bottom_bar_lyt_id);
        LinearLayout filterBarLyt = v.findViewById(R.id.filter_bar_lyt_id);
        drawerLayout = v.findViewById(R.id.drawer_layout);
        rightDrawer = v.findViewById(R.id.right_drawer);
        floatingButton = v.findViewById(R.id.floating_btn);
        allFilterLayout = v.findViewById(R.id.filter_all_lyt_id);
        movingFilterLayout = v.findViewById(R.id.filter_moving_lyt_id);
        idleFilterLayout = v.findViewById(R.id.filter_idle_lyt_id);
        stopFilterLayout = v.findViewById(R.id.filter_stop_lyt_id);
        offlineFilterLayout = v.findViewById(R.id.filter_offline_lyt_id);
        allCountView = v.findViewById(R.id.filter_all_tv_id);
        allLabel = v.findViewById(R.id.all_tv_id);
        movingCountView = v.findViewById(R.id.filter_moving_tv_id);
        idleCountView = v.findViewById(R.id.filter_idle_tv_id);
        stopCountView = v.findViewById(R.id.filter_stop_tv_id);
        offlineCountView = v.findViewById(R.id.filter_offline_tv_id);
        mapViewSwitch = v.findViewById(R.id.map_view_switch);
        RelativeLayout switchParentLyt = v.findViewById(R.id.parent_map_switch);
        routeGallery = v.findViewById(R.id.routelistgallery);
        // The vehicle strip scrolls horizontally and is not reversed.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        routeGallery.setLayoutManager(layoutManager);

        floatingButton.setOnClickListener(this);
        allVehiclesView = v.findViewById(R.id.all_Vehicles);
        allVehiclesView.setOnClickListener(this);
        allFilterLayout.setOnClickListener(this);
        movingFilterLayout.setOnClickListener(this);
        idleFilterLayout.setOnClickListener(this);
        stopFilterLayout.setOnClickListener(this);
        offlineFilterLayout.setOnClickListener(this);
        mapViewSwitch.setOnClickListener(this);
        // Any failure while creating the map is only logged. googleMap then stays null, and later
        // map work returns early or falls into its catch.
        try {
            GoogleMapOptions googleMapOptions = new GoogleMapOptions();
            googleMapOptions.liteMode(true);
            mapFragment = SupportMapFragment.newInstance(googleMapOptions);
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(mapContainer.getId(), mapFragment);
            transaction.commit();
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override


                public void onMapReady(GoogleMap map) {
                    try {
                        // The fixed marker added here carries no tag and an empty title. The first
                        // successful 103 response calls googleMap.clear() and removes it.
                        googleMap = map;
                        googleMap.getUiSettings().setZoomControlsEnabled(false);
                        googleMap.getUiSettings().setCompassEnabled(false);
                        // Fixed starting coordinate used only for the placeholder marker and the
                        // initial camera position.
                        LatLng center = new LatLng(20.5937, 78.9629);
                        MarkerOptions marker = new MarkerOptions();
                        marker.position(center);
                        marker.title("");
                        googleMap.addMarker(marker);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(center));
                        googleMap.setOnMarkerClickListener(MapViewFragment.this);

                        // The 134 and 103 loads start in that order, but nothing waits for 134
                        // before 103 is handled. vehicles stays empty until a 134 response has
                        // been parsed.
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                // The network check runs off the UI thread; the loads and the
                                // offline message are then posted back to it, and are skipped when
                                // getActivity() returns null.
                                if (AppUtils.isNetworkConnected(context)) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadVehicleDetails();
                                                loadVehicles();
                                            }
                                        });

                                    }
                                } else {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppUtils.showNoInternetDialog(context);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        // Applied after the loads are queued. A style that fails to parse is only
                        // logged. A missing resource throws and is caught by the generic catch
                        // below.
                        boolean success = googleMap.setMapStyle(
                                MapStyleOptions.loadRawResourceStyle(context, R.raw.map_style));

                        if (!success) {
                            Log.e("MapsActivityRaw", "Style parsing failed.");
                        }
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when the trimmed status is "4" or "Offline" and both coordinates parse to exactly
     * 0. For example, status " 4 " with "0.0" and "0" gives true, while status "4" with "0" and
     * "0.0001" gives false. A null vehicle, a null coordinate or a parse failure gives false. A
     * parse failure is swallowed by the catch.
     */
    private boolean isOfflineWithoutLocation(VehicleInfo vehicleInfo) {
        boolean result = false;
        try {
            if (vehicleInfo != null) {
                // The status is trimmed here. createVehicleMarker and showVehiclesByStatus compare
                // it untrimmed.
                boolean isOffline = vehicleInfo.getStatus() != null
                        && (vehicleInfo.getStatus().trim().equals("4") || vehicleInfo.getStatus().trim().equals("Offline"));

                if (vehicleInfo.getLatitude() != null && vehicleInfo.getLongitude() != null) {
                    // Double.parseDouble accepts "0", "0.0" and "-0", and all of them compare
                    // equal to 0.
                    boolean isBlankLocation = Double.parseDouble(vehicleInfo.getLatitude()) == 0
                            && Double.parseDouble(vehicleInfo.getLongitude()) == 0;
                    if (isOffline && isBlankLocation) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Draws one vehicle marker and tags it with a "~"-joined record that the info window and
     * showInfoDialog read by index. The fields are 0 name, 1 imei, 2 status, 3 track date, 4
     * ignition, 5 ac, 6 address and 7 position. The field order is therefore a contract between
     * these methods. A "~" inside any value shifts every later index. A null value is joined as
     * the text "null".
     */
    private void addVehicleMarker(int position, VehicleInfo vehicle, boolean infoWindow) {
        // The info-window click listener and adapter belong to the whole map, not to this marker.
        // Every call replaces them with equivalent ones, and the last one set serves all markers.
        googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                String markerSnippet = (String) marker.getTag();
                showInfoDialog(markerSnippet, marker.getPosition());
            }
        });
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here keeps the map's default window frame and asks
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            @SuppressLint("InflateParams")
            public View getInfoContents(Marker marker) {
                String markerSnippet = (String) marker.getTag();
                TextView lastConnectedValueTv;
                TextView lastConnectedTv;
                TextView vehicleNoTv;
                View mContentsWindow;

                // An untagged marker, such as the fixed one added when the map became ready, shows
                // a toast. Returning null then leaves the map's default contents.
                if (markerSnippet != null) {

                    mContentsWindow = LayoutInflater.from(getActivity()).inflate(
                            R.layout.marker_map_info_adapter_window, null);
                    lastConnectedValueTv = mContentsWindow.findViewById(R.id.lastconnectedvalue);
                    lastConnectedTv = mContentsWindow.findViewById(R.id.lastconnected);
                    vehicleNoTv = mContentsWindow.findViewById(R.id.vehicle_no);
                    AppUtils.applyFont(getActivity(), lastConnectedTv);
                    AppUtils.applyFont(getActivity(), lastConnectedValueTv);
                    AppUtils.applyFont(getActivity(), vehicleNoTv);
                    // Only the formatted track date at index 3 is shown. The vehicle number at
                    // index 0 is set on a view that is hidden.
                    String[] split = markerSnippet.split("~");
                    lastConnectedTv.setVisibility(View.VISIBLE);
                    lastConnectedValueTv.setVisibility(View.VISIBLE);
                    lastConnectedValueTv.setText(AppUtils.formatDate(split[3], AppUtils.getDateFormat()));
                    vehicleNoTv.setVisibility(View.GONE);
                    vehicleNoTv.setText(split[0]);
                    return mContentsWindow;
                } else {
                    ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No data available");
                    return null;
                }
            }
        });
        MarkerOptions marker = createVehicleMarker(vehicle);
        // position is the caller's index into the host's list, stored last in the tag.
        String vehicleInfo = vehicle.getName() + "~" + vehicle.getImei() + "~" + vehicle.getStatus()
                + "~" + vehicle.getTrackDate() + "~" + vehicle.getIgnition() + "~" + vehicle.getAc()
                + "~" + vehicle.getAddress() + "~" + position;
        Marker mMarker = googleMap.addMarker(marker);
        mMarker.setTag(vehicleInfo);
        // With tagged markers the custom contents view replaces the default contents, so this
        // title is not what the info window displays.
        mMarker.setTitle("Last Connected :" + AppUtils.formatDate(vehicle.getTrackDate(), AppUtils.getDateFormat()));
        // The map shows only one info window at a time, so a later call moves it to the newest
        // marker.
        if (infoWindow) {
            mMarker.showInfoWindow();
        }
    }

    /**
     * A null vehicleStatus shows every vehicle in the listener's list. Otherwise the status must
     * match exactly, with "Ready to move" treated as "Moving". The Moving filter therefore selects
     * both, and "Offline" is treated as "4".
     */
    private void showVehiclesByStatus(String vehicleStatus, int markerIconId) {
        try {
            if (googleMap == null) {
                return;
            }

            // Everything is cleared first, so each call redraws from the host's list alone.
            googleMap.clear();
            LatLngBounds.Builder builder;
            builder = new LatLngBounds.Builder();
            ArrayList<VehicleInfo> vehicleList = new ArrayList<>();
            // The host's list includes the All placeholder at index 0. Its status "All" never
            // equals a filter value. In the null branch the placeholder is still added to
            // vehicleList, and having no coordinates it gets no marker. Its entry still counts
            // toward the size passed to zoomToBounds.
            for (int i = 0; i < listener.getVehicleList().size(); i++) {
                String currentStatus;
                try {
                    Log.i("vehiclestate", "---" + vehicleStatus);
                    currentStatus = listener.getVehicleList().get(i).getStatus();
                    // A null status throws here, and the row is skipped by continue before it can
                    // join vehicleList.
                    if (currentStatus.equalsIgnoreCase("Ready to move")) {
                        currentStatus = "Moving";
                    } else if (currentStatus.equals("Offline")) {
                        currentStatus = "4";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
                MarkerOptions marker = null;
                try {
                    // In this branch the row is added before its coordinates are parsed. A row
                    // with a missing or unreadable coordinate is therefore listed and counted, but
                    // throws into the per-row catch without a marker.
                    if (vehicleStatus != null) {
                        if (currentStatus.equals(vehicleStatus)) {
                            vehicleList.add(listener.getVehicleList().get(i));
                            LatLng latLng = new LatLng(Double.parseDouble(listener.getVehicleList().get(i).getLatitude()),
                                    Double.parseDouble(listener.getVehicleList().get(i).getLongitude()));

                            if (!isOfflineWithoutLocation(listener.getVehicleList().get(i))) {
                                marker = new MarkerOptions();
                                marker.position(latLng);
                                // These options only supply the position for builder. The marker
                                // drawn on the map is built separately by addVehicleMarker.
                                marker.icon(BitmapDescriptorFactory
                                        .fromResource(markerIconId));
                                builder.include(marker.getPosition());

                                if (listener.getVehicleList().size() > 1) {
                                    addVehicleMarker(i, listener.getVehicleList().get(i), false);
                                } else {
                                    addVehicleMarker(i, listener.getVehicleList().get(i), false);
                                }
                            }
                        }


                    } else {
                        Log.e(">>>>>>>>>>>", "" + listener.getVehicleList().get(i).getName());
                        Log.e(">>>>>>", "--" + listener.getVehicleList().get(i).getLatitude() +
                                "---" + listener.getVehicleList().get(i).getLongitude());
                        vehicleList.add(listener.getVehicleList().get(i));

                        // Rows without both coordinates stay listed but get no marker and add
                        // nothing to the bounds.
                        if (listener.getVehicleList().get(i).getLatitude() != null && listener.getVehicleList().get(i).getLongitude() != null) {
                            LatLng latLng = new LatLng(Double.parseDouble(listener.getVehicleList().get(i).getLatitude()),
                                    Double.parseDouble(listener.getVehicleList().get(i).getLongitude()));
                            MarkerOptions options = new MarkerOptions();
                            options.position(latLng);

                            // When isOfflineWithoutLocation holds, marker is still null at the
                            // include below. That throws into the per-row catch, as in onResponse,
                            // so such a row is listed but not drawn.
                            if (!isOfflineWithoutLocation(listener.getVehicleList().get(i))) {
                                BitmapDescriptor iconDescriptor;
                                if (listener.getVehicleList().get(i).getStatus().equals("Moving")) {
                                    iconDescriptor = BitmapDescriptorFactory
                                            .fromResource(R.mipmap.map_marker_moving);
                                    options.icon(iconDescriptor);
                                } else if (listener.getVehicleList().get(i).getStatus().equals("Idle")) {
                                    iconDescriptor = BitmapDescriptorFactory
                                            .fromResource(R.mipmap.map_marker_idle);
                                    options.icon(iconDescriptor);
                                } else if (listener.getVehicleList().get(i).getStatus().equals("Stop")) {
                                    iconDescriptor = BitmapDescriptorFactory
                                            .fromResource(R.mipmap.map_marker_stop);
                                    options.icon(iconDescriptor);
                                } else if (listener.getVehicleList().get(i).getStatus().equals("Ready to move")) {
                                    iconDescriptor = BitmapDescriptorFactory
                                            .fromResource(R.mipmap.map_marker_moving);
                                    options.icon(iconDescriptor);
                                } else if (listener.getVehicleList().get(i).getStatus().equals("4")
                                        || listener.getVehicleList().get(i).getStatus().equals("Offline")) {
                                    iconDescriptor = BitmapDescriptorFactory
                                            .fromResource(R.mipmap.map_marker_offline);
                                    options.icon(iconDescriptor);
                                }
                                marker = options;
                            }

                            builder.include(marker.getPosition());

                            // Only a list of exactly one vehicle passes true, as in onResponse; the
                            // filtered branch above always passes false.
                            if (listener.getVehicleList().size() > 1) {
                                addVehicleMarker(i, listener.getVehicleList().get(i), false);
                            } else {
                                addVehicleMarker(i, listener.getVehicleList().get(i), true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // vehicleList holds the rows that were listed, not the rows that were drawn. An
            // all-vehicles call with only the placeholder row therefore still counts 1 and skips
            // this block.
            if (vehicleList.size() == 0) {
                googleMap.clear();
                ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), "No Vehicles Found");
                // The all-vehicles view itself has nothing to fall back to, e.g. before the first load.
                if (vehicleStatus != null) {
                    showVehiclesByStatus(null, 0);
                }
                return;

            }
            // For example, a Moving filter matching 2 rows passes 2, so the camera centres at zoom
            // 10. The all-vehicles view with 2 vehicles and the placeholder passes 3, so the
            // bounds are fitted.
            zoomToBounds(builder, vehicleList.size());
            showVehicleList(vehicleList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Every filter case stores currentFilter, closes the drawer, moves the tile highlight and
        // redraws through showVehiclesByStatus. Each case has its own catch, so a missing map or
        // adapter only logs.
        switch (v.getId()) {
            // Same as the all_Vehicles case below, except that the "all vehicles" view is left
            // visible.
            case R.id.filter_all_lyt_id:
                try {
                    currentFilter = getResources().getString(R.string.all);
                    vehicleSelected = false;
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();
                    highlightFilter(0);
                    showVehiclesByStatus(null, 0);
                    // This must come after showVehiclesByStatus. That call rebuilds the strip
                    // through showVehicleList, which sets the selection to -2, so index 0, the All
                    // placeholder, is selected only when set afterwards.
                    adapter.setSelectedPosition(0);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Shown only while a vehicle_state filter is active. Choosing it returns to the full
            // list and hides itself again.
            case R.id.all_Vehicles:
                try {
                    currentFilter = getResources().getString(R.string.all);
                    vehicleSelected = false;
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();
                    highlightFilter(0);
                    showVehiclesByStatus(null, 0);
                    adapter.setSelectedPosition(0);
                    adapter.notifyDataSetChanged();
                    allVehiclesView.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The filter value "Moving" also picks up "Ready to move" rows, because
            // showVehiclesByStatus folds that status into "Moving" before comparing.
            case R.id.filter_moving_lyt_id:
                try {
                    currentFilter = getResources().getString(R.string.moving);
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();

                    highlightFilter(1);

                    showVehiclesByStatus("Moving", R.mipmap.map_marker_moving);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.filter_idle_lyt_id:
                try {
                    currentFilter = getResources().getString(R.string.idle_small_txt);
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();
                    highlightFilter(2);
                    showVehiclesByStatus("Idle", R.mipmap.map_marker_idle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.filter_stop_lyt_id:
                try {
                    currentFilter = getResources().getString(R.string.stop);
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();
                    highlightFilter(3);
                    showVehiclesByStatus("Stop", R.mipmap.map_marker_stop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.filter_offline_lyt_id:
                try {
                    currentFilter = getResources().getString(R.string.off);
                    AppUtils.hideKeyboard(getActivity());
                    closeDrawer();
                    googleMap.clear();
                    highlightFilter(4);
                    // The offline filter passes "4", because showVehiclesByStatus turns an
                    // "Offline" row status into "4" before comparing.
                    showVehiclesByStatus("4", R.mipmap.map_marker_offline);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // The drawer is locked closed against swipes. This button opens it programmatically.
            case R.id.floating_btn:
                drawerLayout.openDrawer(rightDrawer);
                break;
            case R.id.map_view_switch:
                Bundle bundle = new Bundle();
                // map types: 1 = normal, 4 = hybrid
                if (googleMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    mapViewSwitch.setImageDrawable(
                            getActivity().getResources().getDrawable(R.mipmap.map_normal));
                    bundle.putString("map_type", "map_normal");
                } else {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    mapViewSwitch.setImageDrawable(
                            getActivity().getResources().getDrawable(R.mipmap.satellite));
                    bundle.putString("map_type", "map_satellite");
                }
                // The logged value names the map type that the switch icon now offers, not the
                // type just applied.
                firebaseAnalytics.logEvent("map_switch", bundle);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_map_view, container, false);
        // Must be set before initViews and initAnalytics, because the map-ready callback, the
        // network check and analytics all read context.
        context = getActivity();
        initViews(v);
        initAnalytics();
        // LOCK_MODE_LOCKED_CLOSED stops the user from swiping the right drawer open, while
        // openDrawer from code still works.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);

        // The offline state is checked only when the view is created. Later connectivity changes
        // are not watched here.
        if (listener != null && listener instanceof LandingActivity) {
            if (!AppUtils.isNetworkConnected(context)) {
                ((LandingActivity) listener).showOfflineState();
            }
        }
        // The list menu item is shown only if a stored menu entry has key "55" or "7", compared
        // ignoring case. listMenuHidden is settled before invalidateOptionsMenu, so the menu reads the
        // final value.
        if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("menu_list") != null) {
            Gson gson = new Gson();
            String menu_data = ManagerRegistry.getInstance().getPreferencesManager(context).getString("menu_list");
            List<KeyValue> menuList = (List<KeyValue>) gson.fromJson(menu_data, new TypeToken<List<KeyValue>>() {
            }.getType());
            // Any matching entry clears the flag. Nothing sets it back to true, so once cleared it
            // stays cleared for this fragment instance.
            for (KeyValue keyValue : menuList) {
                if (keyValue.getKey().equalsIgnoreCase("55") || keyValue.getKey().equalsIgnoreCase("7")) {
                    listMenuHidden = false;
                }
            }
        }
        // Makes the host rebuild the menu, which runs onPrepareOptionsMenu and assigns
        // refreshMenuItem.
        getActivity().invalidateOptionsMenu();
        return v;
    }

    @Override
    public void onError(int taskcode, String message) {
        // A 103 error clears the refresh action view too, as the 103 success path does; the menu
        // item is set once the options menu is prepared.
        if (taskcode == 103 && refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Called for every task code, so a failed 134 request also hides the host's progress.
        listener.hideProgress();
    }

    /**
     * These progress hooks and setVehicleList do nothing. Progress and the vehicle list go through
     * the host's listener instead.
     */
    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }


    @Override
    public void setVehicleList(ArrayList<VehicleInfo> vehicleDetailsVOList) {
    }

    /**
     * 103 rebuilds the markers, the tiles and the strip from a JSON object whose "result" array
     * holds one row per vehicle. 134 refills vehicles from a JSON array whose first object holds a
     * "Vehicles" array. Any other task code is only logged.
     */
    @Override
    public void onResponse(int taskcode, byte[] bytes) {
        Log.e("LandingActivity", ":::" + new String(bytes));
        if (taskcode == 103) {
            try {
                // refreshMenuItem is set only in onPrepareOptionsMenu. A response arriving before then
                // throws here, and the outer catch discards the whole response.
                refreshMenuItem.setActionView(null);
                listener.hideProgress();
                MarkerOptions options;
                googleMap.clear();
                // A body that is not a JSON object, or that has no "result" array, throws here to
                // the outer catch, and the map stays cleared.
                org.json.JSONObject responseObject = new org.json.JSONObject(new String(bytes));
                org.json.JSONArray resultArray = responseObject.getJSONArray("result");
                VehicleInfo vo;
                ArrayList<VehicleInfo> vehiclesList = new ArrayList<>();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                // Each row is read with getInt and getString, so a missing field throws a
                // JSONException. The inner catch then drops that row before it is added to the
                // list.
                for (int i = 0; i < resultArray.length(); i++) {
                    try {
                        vo = new VehicleInfo();
                        vo.setVehicleId((resultArray.getJSONObject(i).getInt("vehicleid")));
                        vo.setGeoZoneCount((resultArray.getJSONObject(i).getInt("geozonecount")));
                        vo.setLiveTrack((resultArray.getJSONObject(i).getInt("live_track")));
                        // gpslocation is split on a comma. For example, "10.5,20.25" gives a
                        // latitude of "10.5" and a longitude of "20.25". A value without a comma
                        // throws at latLng[1], and the row is dropped.
                        String location = resultArray.getJSONObject(i).getString("gpslocation");
                        String[] latLng = location.split(",");
                        vo.setLatitude(latLng[0]);
                        vo.setLongitude(latLng[1]);
                        vo.setName(resultArray.getJSONObject(i).getString("vehiclename"));
                        vo.setAddress(resultArray.getJSONObject(i).getString("address"));
                        vo.setStatus(resultArray.getJSONObject(i).getString("vehiclestatus"));
                        vo.setSpeed(resultArray.getJSONObject(i).getString("speed"));
                        vo.setIme(resultArray.getJSONObject(i).getString("imei"));
                        vo.setAc(resultArray.getJSONObject(i).getString("ac"));
                        vo.setIgnition(resultArray.getJSONObject(i).getString("ignition"));
                        vo.setTrackDate(resultArray.getJSONObject(i).getString("recentlytrackeddate"));
                        // Unparseable coordinates throw inside createVehicleMarker, so such a row
                        // is dropped before it is added.
                        options = createVehicleMarker(vo);
                        vehiclesList.add(vo);
                        // createVehicleMarker returns null for an offline row at 0,0.
                        // options.getPosition() then throws after vehiclesList.add, so such a row
                        // is listed and counted but gets no marker.
                        builder.include(options.getPosition());
                        // This uses the raw row count, so only a response of exactly one row opens
                        // that marker's info window.
                        if (resultArray.length() > 1) {
                            addVehicleMarker(i, vo, false);
                        } else {
                            addVehicleMarker(i, vo, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // All is highlighted whatever filter was active before. Any arguments processed
                // below then re-apply a filter or a selection.
                highlightFilter(0);
                VehicleInfo defaultVO = new VehicleInfo();
                defaultVO.setName("All");
                defaultVO.setStatus("All");
                // The placeholder goes in at index 0 so the strip's first item stands for All.
                // Code that treats position 0 as All depends on that.
                vehiclesList.add(0, defaultVO);
                listener.setVehicleList(vehiclesList);
                // The size includes the placeholder. For example, 2 parsed vehicles give 3, so the
                // bounds are fitted.
                zoomToBounds(builder, vehiclesList.size());
                // Clearing the adapter makes showVehicleList build a new one and recount the tiles
                // from this response.
                adapter = null;
                showVehicleList(vehiclesList);

                // Arguments persist across responses, so every 103 response, a manual refresh
                // included, applies them again.
                if (getArguments() != null) {
                    if (getArguments().containsKey("selectedPos")) {
                        if (getArguments().getParcelable("vehiclevo") != null) {
                            if (listener != null && listener instanceof LandingActivity) {
                                ((LandingActivity) listener).refreshNavigationState();
                            }
                            int pos = getArguments().getInt("selectedPos");
                            // A null list makes onItemChanged resolve the selection against the
                            // host's list that was just stored.
                            onItemChanged(pos, (VehicleInfo) getArguments().getParcelable("vehiclevo"), null);
                        }
                    } else if (getArguments().containsKey("vehicle_state")) {
                        // A status other than "All", compared ignoring case, is passed through
                        // markerForStatus first, which highlights its tile and sets currentFilter
                        // before filtering.
                        String status = getArguments().getString("vehicle_state");
                        if (!status.equalsIgnoreCase("All")) {
                            showVehiclesByStatus(status, markerForStatus(status));
                            allVehiclesView.setVisibility(View.VISIBLE);
                        } else {
                            currentFilter = getResources().getString(R.string.all);
                            showVehiclesByStatus(null, 0);
                            allVehiclesView.setVisibility(View.GONE);
                            adapter.setSelectedPosition(0);
                            adapter.notifyDataSetChanged();
                        }
                    }

                } else {
                    adapter.setSelectedPosition(0);
                    adapter.notifyDataSetChanged();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskcode == 134) {
            // Only a failed parse calls hideProgress on this path. loadVehicleDetails does not
            // show progress when it starts.
            try {
                // Rows from the previous response are dropped first. A parse that fails partway
                // leaves only the rows read before the failure.
                vehicles.clear();
                org.json.JSONArray resultArray = new org.json.JSONArray(new String(bytes));
                org.json.JSONArray vehicleDetailsArray = resultArray.getJSONObject(0).getJSONArray("Vehicles");
                for (int i = 0; i < vehicleDetailsArray.length(); i++) {
                    // optString returns "" for a missing key, so rows are kept even when fields
                    // are absent.
                    String endOdometer = vehicleDetailsArray.getJSONObject(i).optString("endOdometer");
                    TextPair vehicleDetailsVO = new TextPair(vehicleDetailsArray.getJSONObject(i).optString("liveTrackingEn")
                            , vehicleDetailsArray.getJSONObject(i).optString("vehicleId"), vehicleDetailsArray.getJSONObject(i).optString("fuelFlag")
                            , vehicleDetailsArray.getJSONObject(i).optString("vehicleName"), vehicleDetailsArray.getJSONObject(i).optString("imei")
                            , vehicleDetailsArray.getJSONObject(i).optString("ac"), vehicleDetailsArray.getJSONObject(i).optString("ignition")
                            , vehicleDetailsArray.getJSONObject(i).optString("vehicleType"), vehicleDetailsArray.getJSONObject(i).optString("VehicleStatus")
                            , vehicleDetailsArray.getJSONObject(i).optString("canDataEn"));
                    vehicleDetailsVO.setEndOdometer(endOdometer);
                    vehicles.add(vehicleDetailsVO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                listener.hideProgress();
            }
        }
    }

    /**
     * The strip is rebuilt from the host's cached list without fetching again. With vehicle_state
     * arguments, the host's toolbar gets a back arrow and the stored filter is applied again.
     * Without arguments, the toolbar returns to the menu icon and the map title.
     */
    @Override
    public void onResume() {
        // On the first resume the host's list may still be empty, and then the strip is left
        // untouched.
        if (listener != null) {
            ArrayList<VehicleInfo> vehicleList = listener.getVehicleList();
            if (vehicleList.size() > 0) {
                adapter = new VehicleListAdapter(getActivity(), MapViewFragment.this, vehicleList);
                routeGallery.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setSelectedPosition(0);
            }
        }
        if (getArguments() != null) {
            if (getArguments().containsKey("vehicle_state")) {
                // canGoBack reads this flag later. Nothing in this fragment sets it back to false.
                vehicleStateMode = true;
                if (listener != null && listener instanceof LandingActivity) {
                    ((LandingActivity) listener).setToolbarTitle("MAP VIEW");
                    int currentapiVersion = Build.VERSION.SDK_INT;
                    if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                        ((LandingActivity) listener).toolbar.setNavigationIcon(getResources().getDrawable(R.mipmap.ic_back));
                        ((LandingActivity) listener).toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    if (getActivity() != null) {
                                        ((LandingActivity) listener).setToolbarTitle("DASHBOARD");

                                        if (getFragmentManager() != null) {
                                            if (mapFragment.getView().getVisibility() == View.VISIBLE) {
                                                mapFragment.getView().setVisibility(View.GONE);
                                            }
                                            try {
                                                if (googleMap != null) {
                                                    googleMap.stopAnimation();
                                                    // Blocks the UI thread for 200 ms between
                                                    // stopAnimation() and popBackStackImmediate().
                                                    Thread.sleep(200);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            getFragmentManager().popBackStackImmediate();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                    // On the first resume googleMap is still null, so showVehiclesByStatus returns
                    // at once. The filter is then applied from the same argument when the 103
                    // response arrives.
                    String status = getArguments().getString("vehicle_state");
                    if (status.equalsIgnoreCase("All")) {
                        currentFilter = getResources().getString(R.string.all);
                        showVehiclesByStatus(null, 0);
                        allVehiclesView.setVisibility(View.GONE);
                        // Replaces the adapter that showVehiclesByStatus just built with one over
                        // the host's full list, placeholder included, and selects index 0.
                        if (listener != null) {
                            ArrayList<VehicleInfo> vehicleList = listener.getVehicleList();
                            if (vehicleList.size() > 0) {
                                adapter = new VehicleListAdapter(getActivity(), MapViewFragment.this, vehicleList);
                                routeGallery.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                                adapter.setSelectedPosition(0);
                            }
                        }
                    } else {
                        // markerForStatus runs first as the argument, so the tile highlight and
                        // currentFilter are set before the markers are filtered.
                        showVehiclesByStatus(status, markerForStatus(status));
                        allVehiclesView.setVisibility(View.VISIBLE);

                    }

                }
            }
        } else {
            // The nested listener check repeats the outer one, so refreshNavigationState runs
            // whenever the host is a LandingActivity.
            if (listener != null && listener instanceof LandingActivity) {
                int currentapiVersion = Build.VERSION.SDK_INT;
                if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                    ((LandingActivity) listener).toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.svg_menu_ic));
                }
                ((LandingActivity) listener).setToolbarTitle("MAP VIEW");
                if (listener != null && listener instanceof LandingActivity) {
                    ((LandingActivity) listener).refreshNavigationState();
                }
            }
        }

        super.onResume();
    }


    public void loadVehicles() {
        try {
            // The host shows progress here. onResponse for 103 hides it, or onError does for any
            // task code.
            listener.showProgress();
            // Id 103 must equal the taskcode checked in onResponse. The check for an existing
            // loader chooses between initLoader and restartLoader for that id.
            Loader<byte[]> loader = LoaderManager.getInstance(this).getLoader(103);
            if (loader == null) {
                LoaderManager.getInstance(this).initLoader(103, null,
                        new VehicleListLoader(getActivity(), this));
            } else {
                LoaderManager.getInstance(this).restartLoader(103, null,
                        new VehicleListLoader(getActivity(), this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same init-or-restart pattern as loadVehicles, under id 134, whose response fills vehicles.
     * No progress is shown for it.
     */
    public void loadVehicleDetails() {
        try {
            Loader<byte[]> loader = LoaderManager.getInstance(this).getLoader(134);
            if (loader == null) {
                LoaderManager.getInstance(this).initLoader(134, null,
                        new VehicleListLoader2(getActivity(), this));
            } else {
                LoaderManager.getInstance(this).restartLoader(134, null,
                        new VehicleListLoader2(getActivity(), this));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * markerSnippet is the tag record built by addVehicleMarker, read here by index: 0 name, 2
     * status, 3 track date, 4 ignition, 5 ac. latLng is the tapped marker's position. It feeds the
     * geocoded address and the directions destination.
     */
    public void showInfoDialog(String markerSnippet, final LatLng latLng) {

        final String[] split = markerSnippet.split("~");
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_map_info_adapter);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // addressView is a field that every new dialog reassigns. The geocoding result is set on
        // whichever view the field holds when the UI runnable runs.
        addressView = dialog.findViewById(R.id.Address);
        TextView vehiclestatus = dialog.findViewById(R.id.vehiclestatus);
        TextView vehicledate = dialog.findViewById(R.id.vehicledate);
        TextView vehicletime = dialog.findViewById(R.id.vehicletime);

        TextView trackroute = dialog.findViewById(R.id.trackroute);
        TextView vehicledata = dialog.findViewById(R.id.vehicle_data);
        TextView acstatus = dialog.findViewById(R.id.acstatus);
        acstatus.setVisibility(View.GONE);
        TextView ignitionstatus = dialog.findViewById(R.id.ignitionstatus);
        TextView lastconnectedvalue = dialog.findViewById(R.id.lastconnectedvalue);
        TextView directions_vehicle = dialog.findViewById(R.id.directions_vehicle);
        View vehicledataview = dialog.findViewById(R.id.vehicledata_view);


        // Geocoding runs on its own thread. The result is posted to the UI thread only while the
        // fragment still has an activity.
        new Thread(new Runnable() {
            @Override
            public void run() {
                address = AppUtils.getAddressFromLocation(context, latLng.latitude, latLng.longitude);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (address.length() != 0) {
                                addressView.setText(address);
                            } else {
                                addressView.setText("Address Not Found");
                            }
                        }
                    });
                }

            }
        }).start();


        ImageView close = dialog.findViewById(R.id.closeimage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        trackroute.setVisibility(View.VISIBLE);


        // The link shows only when a detail row with the same name, compared ignoring case, has
        // canDataEn "1". The break stops later rows from hiding it again. With vehicles still
        // empty, the loop never runs and the layout's own visibility is kept.
        for (TextPair pairModel : vehicles) {
            if (pairModel.getVehicleName().equalsIgnoreCase(split[0])) {
                if (pairModel.getCanDataEn().equalsIgnoreCase("1")) {
                    vehicledata.setVisibility(View.VISIBLE);
                    vehicledataview.setVisibility(View.VISIBLE);
                    break;
                } else {
                    vehicledata.setVisibility(View.GONE);
                    vehicledataview.setVisibility(View.GONE);
                }
            } else {
                vehicledata.setVisibility(View.GONE);
                vehicledataview.setVisibility(View.GONE);
            }
        }
        directions_vehicle.setVisibility(View.VISIBLE);
        directions_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                // Synchronous. The fields read next hold either fresh tracker values or whatever
                // they held before.
                fetchCurrentLocation();
                Log.i("locatition", "--current--" + sourceLatitude + "---" + sourceLongitude);
                Log.i("locatition", "----" + latLng.latitude + "---" + latLng.longitude);

                // Zero on both axes is taken as an unknown origin. For example, a source of 0.0,
                // 0.0 sends a destination-only request and shows the can't-get-location toast,
                // while 0.0, 5.0 is sent as an origin.
                if ((sourceLatitude == 0 || sourceLatitude == 0.0 || sourceLatitude == 0.0) &&
                        (sourceLongitude == 0 || sourceLongitude == 0.0 || sourceLongitude == 0.0)) {
                    intent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(directionsUrl + "&destination=" + latLng.latitude + "," + latLng.longitude));
                    ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.cant_get_current_location));
                } else {
                    if (sourceLatitude == 0 && sourceLongitude == 0) {
                        intent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(directionsUrl + "&destination=" + latLng.latitude + "," + latLng.longitude));
                        ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.cant_get_current_location));
                    } else {
                        intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(directionsUrl + "&origin="
                                        + sourceLatitude + "," + sourceLongitude
                                        + "&destination="
                                        + latLng.latitude + "," + latLng.longitude));
                    }
                }
                // The intent is tied to the Google Maps app package. resolveActivity returns null
                // when that app cannot handle it.
                intent.setPackage("com.google.android.apps.maps");
                if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    // The fallback builds a generic maps URL from mapsUrlPrefix and the marker's
                    // coordinates, and lets the user pick any app that can view it.
                    Intent mapIntent = new Intent();
                    mapIntent.setAction(Intent.ACTION_VIEW);
                    mapIntent.setData(Uri.parse(mapsUrlPrefix + latLng.latitude + ","
                            + latLng.longitude + "&dir_action=navigate"));
                    Intent shareIntent = Intent.createChooser(mapIntent, "Choose an Application");
                    startActivity(shareIntent);
                }
            }
        });
        trackroute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    if (getActivity() != null) {
                        if (context != null) {
                            if (AppUtils.isNetworkConnected(context)) {
                                // The dialog is dismissed only when the network check passes.
                                // Otherwise the toast shows and the dialog stays open.
                                dialog.dismiss();
                                VehicleInfo vo = null;

                                // Vehicles are found by name, compared ignoring case, so with
                                // duplicate names the first row in the host's list wins.
                                for (VehicleInfo obj : listener.getVehicleList()) {
                                    if (split[0].equalsIgnoreCase(obj.getName())) {
                                        vo = obj;
                                        break;
                                    }
                                }
                                Intent fleetHistoryIntent = new Intent(getActivity(),
                                        VehicleRouteHistory.class);

                                Bundle bundle = new Bundle();
                                // The route history screen is opened even when no row matched,
                                // just without the vehicle extra.
                                if (vo != null) {
                                    bundle.putParcelable("vehicle_vo_obj", vo);
                                }

                                fleetHistoryIntent.putExtras(bundle);
                                startActivity(fleetHistoryIntent);
                            } else {
                                ToastUtils.showToast(getActivity(), context
                                        , getResources().getString(R.string.emptyresponse));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        });
        vehicledata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (getActivity() != null) {
                        if (context != null) {
                            if (AppUtils.isNetworkConnected(context)) {
                                dialog.dismiss();
                                VehicleInfo vo = null;
                                for (VehicleInfo obj : listener.getVehicleList()) {
                                    if (split[0].equalsIgnoreCase(obj.getName())) {
                                        vo = obj;
                                        break;
                                    }
                                }
                                // Unlike route history, the data screen opens only when a matching
                                // row was found.
                                if (vo != null) {
                                    Intent canDataIntent = new Intent(getActivity(), CanDataActivity.class);
                                    canDataIntent.putExtra("vehicle_vo_obj", vo);
                                    startActivity(canDataIntent);
                                }
                            } else {
                                ToastUtils.showToast(getActivity(), context
                                        , getResources().getString(R.string.emptyresponse));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // A track date without a space (or a missing one, "null") shows whole as the date, with no
        // time.
        String[] dateTime = split[3].split(" ");
        String status = "";
        // "Offline" and "4" both show as OFFLINE. Any other status shows upper-cased, so "Ready to
        // move" reads READY TO MOVE.
        if (split[2].equals("Offline") || split[2].equals("4")) {
            status = "OFFLINE";
        } else {
            status = split[2].toUpperCase();
        }
        vehiclestatus.setText(status);
        int color;
        // "Ready to move" shares Moving's green. Offline and any unlisted status fall through to
        // grey.
        if (split[2].equals("Moving")) {
            color = getResources().getColor(R.color.green);
        } else if (split[2].equals("Stop")) {
            color = getResources().getColor(R.color.red);
        } else if (split[2].equals("Idle")) {
            color = getResources().getColor(R.color.blue);
        } else if (split[2].equals("Ready to move")) {
            color = getResources().getColor(R.color.green);
        } else {
            color = getResources().getColor(R.color.grey);
        }

        vehiclestatus.setTextColor(color);
        lastconnectedvalue.setText(AppUtils.formatDate(split[3], AppUtils.getDateFormat()));
        vehicledate.setText(dateTime[0]);
        vehicletime.setText(dateTime.length > 1 ? dateTime[1] : "");
        ignitionstatus.setText(split[4]);
        acstatus.setText(split[5]);
        // With cancel disabled, back and outside taps leave the dialog open. Only the close image
        // and the two network-gated links dismiss it.
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * position indexes the host's list, placeholder at 0, and an adapter must already exist. The
     * strip is reset to the full list and scrolled first, so it moves even when no marker can be
     * drawn. A vehicle offline at 0,0 gets only a toast. Any other vehicle becomes the only
     * marker, with its info window open, and the camera animates to it at zoom 11.
     */
    public void focusVehicle(int position) {
        adapter.replaceItems(listener.getVehicleList());
        adapter.setSelectedPosition(position);
        routeGallery.scrollToPosition(position);
        VehicleInfo vo = listener.getVehicleList().get(position);
        if (isOfflineWithoutLocation(vo)) {
            ToastUtils.showToast(getActivity(), getActivity(),
                    getActivity().getResources().getString(R.string.no_vehicle_found));
            return;
        }
        googleMap.clear();
        addVehicleMarker(position, vo, true);
        CameraUpdate vCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(vo.getLatitude())
                , Double.parseDouble(vo.getLongitude())), 11);
        googleMap.animateCamera(vCameraUpdate);

    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. Cancel re-shows the dialog once
     * per fragment instance, through gpsDeniedOnce, before giving up with a toast.
     */
    public void showGpsDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle("GPS is settings");
        alertDialog.setCancelable(false);
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings ?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only records the choice. The settings screen returns under gpsRequestCode 100.
                gpsSettingsOpened = true;
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, gpsRequestCode);
            }
        });

        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                if (!gpsDeniedOnce) {
                    gpsDeniedOnce = true;
                    ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.enable_gps_permission));
                    showGpsDialog();
                } else {
                    ToastUtils.showToast(getActivity(), getActivity().getApplicationContext(), getResources().getString(R.string.no_permission));
                }

            }
        });
        alertDialog.show();
    }

    /**
     * selectedPos indexes arrayList when v is null. A null arrayList falls back to the host's
     * list, placeholder included. pos becomes the index in arrayList of the last row whose vehicle
     * id equals v's, and drives the strip selection. vehiclePos is the same vehicle's index in the
     * host's list, and goes into the marker tag. For example, a row at 1 in a filtered list that
     * sits at 4 in the host's list selects 1 and tags 4.
     */
    @Override
    public void onItemChanged(int selectedPos, VehicleInfo v, ArrayList<VehicleInfo> arrayList) {

        try {
            // v is resolved before the arrayList fallback, so a null v needs a non-null arrayList.
            // Otherwise the outer catch ends the call.
            if (v == null) {
                v = arrayList.get(selectedPos);
            }
            if (arrayList == null) {
                arrayList = listener.getVehicleList();
            }
            int pos = 0;
            for (VehicleInfo obj : arrayList) {
                if (v.getVehicleId() == Integer.valueOf(obj.getVehicleId())) {
                    pos = arrayList.indexOf(obj);
                }
            }
            // The strip scrolls and selects before the location check, so a vehicle offline at 0,0
            // is still highlighted even though only a toast follows.
            routeGallery.scrollToPosition(pos);
            vehicleSelected = true;
            Log.i("selectedpos", "-->" + selectedPos);
            adapter.setSelectedPosition(pos);
            adapter.notifyDataSetChanged();
            if (isOfflineWithoutLocation(v)) {
                ToastUtils.showToast(getActivity(), getActivity(),
                        getActivity().getResources().getString(R.string.no_vehicle_found));
                return;
            }
            googleMap.clear();
            // Outside index 0 the chosen vehicle becomes the only marker, with its info window
            // open, and the camera animates to it at zoom 11.
            if (pos != 0) {
                int vehiclePos = 0;
                for (int i = 0; i < listener.getVehicleList().size(); i++) {
                    if (String.valueOf(v.getVehicleId())
                            .equalsIgnoreCase(String.valueOf(listener.getVehicleList().get(i).getVehicleId()))) {
                        vehiclePos = i;
                    }
                }
                addVehicleMarker(vehiclePos, v, true);
                CameraUpdate vCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(v.getLatitude())
                        , Double.parseDouble(v.getLongitude())), 11);
                googleMap.animateCamera(vCameraUpdate);
            } else {

                // Index 0 is the All placeholder in lists built by onResponse. Selecting it
                // redraws every vehicle and selects the placeholder again.
                if (v.getStatus() != null && v.getStatus().equalsIgnoreCase("All")) {
                    showVehiclesByStatus(null, 0);
                    adapter.setSelectedPosition(0);
                    adapter.notifyDataSetChanged();
                    return;
                }

                // A non-placeholder vehicle that ends up at index 0 is drawn alone, as in the
                // branch above.
                int vehiclePos = 0;
                for (int i = 0; i < listener.getVehicleList().size(); i++) {
                    if (String.valueOf(v.getVehicleId()) != null) {
                        if (String.valueOf(v.getVehicleId())
                                .equals(String.valueOf(listener.getVehicleList().get(i).getVehicleId()))) {
                            vehiclePos = i;
                        }
                    }
                }
                addVehicleMarker(vehiclePos, v, true);
                CameraUpdate vCameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(v.getLatitude())
                        , Double.parseDouble(v.getLongitude())), 11);
                googleMap.animateCamera(vCameraUpdate);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ArrayList<VehicleInfo> getVehicleList() {
        return null;
    }

    public boolean isEmpty() { return true; }
    public ArrayList<VehicleInfo> getItems() { return null; }
    public void setItems(ArrayList<VehicleInfo> items) { }
    public void clearItems() { }
    public void refresh() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement ListStateCallback throws ClassCastException, which is
            // caught, and listener keeps its earlier value.
            listener = (ListStateCallback) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The list action only does something when the host is a LandingActivity. It is still
            // reported as handled either way.
            case R.id.action_list:
                if (listener instanceof LandingActivity) {
                    ((LandingActivity) listener).openVehicleStateList();
                }
                return true;
            case R.id.action_map_refresh:
                try {

                    // With All active, refresh first redraws from the listener's cached list through
                    // the all_Vehicles handler. Either way it fetches again, and the 103 response then
                    // resets the highlight to All.
                    if (currentFilter.equalsIgnoreCase("All")) {
                        allVehiclesView.callOnClick();
                    }
                    // The refresh item shows the progress layout until onResponse or onError
                    // clears it for task code 103.
                    refreshMenuItem.setActionView(R.layout.mapview_refresh);
                    loadVehicles();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.map_menu, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        // map_menu must define every id looked up here. findItem returns null for a missing id,
        // and the next call on it would throw.
        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchItem.setVisible(false);
        searchItem.setEnabled(false);

        MenuItem refreshItem = menu.findItem(R.id.action_refresh);
        refreshItem.setVisible(false);
        refreshItem.setEnabled(false);

        MenuItem mapRefreshItem = menu.findItem(R.id.action_map_refresh);
        // This is the only place refreshMenuItem is assigned; onResponse and map refresh depend on it.
        refreshMenuItem = mapRefreshItem;
        mapRefreshItem.setVisible(true);
        mapRefreshItem.setEnabled(true);

        MenuItem sevenDaysItem = menu.findItem(R.id.seven_days);
        sevenDaysItem.setVisible(false);
        sevenDaysItem.setEnabled(false);

        MenuItem thirtyDaysItem = menu.findItem(R.id.thirty_days);
        thirtyDaysItem.setVisible(false);
        thirtyDaysItem.setEnabled(false);

        MenuItem oneDayItem = menu.findItem(R.id.one_days);
        oneDayItem.setVisible(false);
        oneDayItem.setEnabled(false);

        MenuItem mapSearchItem = menu.findItem(R.id.action_map_search);
        mapSearchItem.setVisible(true);
        mapSearchItem.setEnabled(true);

        listMenuItem = menu.findItem(R.id.action_list);
        // Role ids "12", "13" and "14", compared ignoring case, always hide the list item. Any
        // other role shows it only when listMenuHidden was cleared in onCreateView.
        if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12")
                || ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13")
                || ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14") ||
                listMenuHidden) {
            listMenuItem.setVisible(false);
            listMenuItem.setEnabled(false);
        } else {
            listMenuItem.setVisible(true);
            listMenuItem.setEnabled(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Set true in onResume when the arguments carry vehicle_state, and read by canGoBack.
     */
    boolean vehicleStateMode = false;

    @Override
    public boolean canGoBack() {
        // True, when arguments carried vehicle_state, lets the host go back to the screen the map
        // was opened over; otherwise the host asks to exit. The casts assume the host is a
        // LandingActivity.
        if (vehicleStateMode) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                ((LandingActivity) listener).toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.svg_menu_ic));
            }
            if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP) {
                ((LandingActivity) listener).setToolbarTitle("DASHBOARD");
            }
            if (listener != null && listener instanceof LandingActivity) {
                ((LandingActivity) listener).refreshNavigationState();
            }
            return true;
        }
        return false;
    }

    @Override
    public void setErrorListener(ApiResponse apiResponse) {
        // Only logs. Nothing is shown to the user from this callback.
        Log.e("LandingActivity", ":::" + apiResponse.getBytes().toString());
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Removing an unqueued runnable has no effect, so doing it in both onPause and onDestroy
            // is harmless.
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            Log.e(logTag + " PAUSE ", e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            handler.removeCallbacks(refreshRunnable);
        } catch (Exception e) {
            Log.e(logTag + " DESTROY ", e.toString());
        }
    }
}
