/*
 * Builds the main screen and routes the user between its fragments. onCreate finds the views and
 * shows a first screen chosen from the stored user role. It then posts a menu request whose reply
 * fills the side drawer, shows the dashboard or the map view again, and saves the menu as JSON in
 * preferences. Each show method sets currentScreen, retitles the toolbar through setToolbarTitle
 * and replaces the fragment in contentHolder; search reaches the map fragment through
 * currentScreen and activeFragment together. Fragments hand the vehicle list in through
 * ListStateCallback, and each read through getVehicleList moves stored favourites to the front.
 * Each resume re-registers the notification receiver and restarts the version-check loader, whose
 * reply in onResponse may open an update dialog.
 */
package com.cylero.android.app.viewer.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.adapter.MenuAdapter;
import app.adapter.NotificationPagerAdapter;
import app.alerts.ui.AlertsFragment;
import app.alerts.ui.SimpleDashboardFragment;
import app.alerts.ui.VehicleListFragment2;
import app.alerts.ui.ReportsFragment;
import app.alerts.ui.SettingsFragment;
import app.alerts.ui.VehicleListFragment;
import app.alerts.ui.MapViewFragment;
import com.tracker.android.app.core.listeners.BackPressListener;
import com.tracker.android.app.core.listeners.SearchResultListener;
import app.callback.ListStateCallback;
import app.api.loader.VersionCheckLoader;
import app.callback.ApiResponseListener;
import api.model.KeyValue;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import app.manager.ManagerRegistry;
import util.AppUtils;
import util.ToastUtils;

import c.h.a.AppReporter;

import com.wabco.eicher.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Main screen. It hosts the side menu and swaps fragments into content_holder_id. It owns the
 * search toolbar and the vehicle list that fragments share through ListStateCallback, and it
 * runs the app version check.
 */
public class LandingActivity extends LandingActivity2 implements View.OnClickListener, BackPressListener, ListStateCallback, SearchResultListener, ApiResponseListener {
    /**
     * Replaced by setVehicleList and setItems with the caller's own list object, and reordered in
     * place by getVehicleList, so the caller's list and this field stay the same object until the
     * next replacement.
     */
    private ArrayList<VehicleInfo> vehicleList = new ArrayList<>();
    /**
     * Stays null until a show method runs. Both search handlers call equals on it, so it must be
     * set before the user can search.
     */
    public String currentScreen = null;
    /**
     * Reused by loadNotifications, which clears and refills this same list on each reload instead
     * of creating a new one.
     */
    List<org.json.JSONObject> notificationList = new ArrayList<>();
    /**
     * LOCAL VARIABLES **
     */
    private DrawerLayout drawerLayout;
    /**
     * Search box inside searchToolbar. Its text feeds VehicleSearchAdapter's filter, and the Enter
     * key runs an exact-name lookup.
     */
    private AutoCompleteTextView searchEditText;
    /**
     * Built with this activity as its SearchResultListener, so its filter can set noSearchResult
     * here.
     */
    private VehicleSearchAdapter searchAdapter;
    // The one notification receiver registered; each resume replaces it and onDestroy releases it.
    private NotificationReceiver notification_broadcastReceiver;
    /**
     * Visible only after stored notifications have parsed into at least one row; showNotifications
     * hides it otherwise.
     */
    private ListView notificationListView;
    /**
     * Shown only when the stored ORG_LIST_COUNT is "2". Tapping it finishes this activity through
     * onClick.
     */
    private ImageView homeOrgImage;
    /**
     * The fragment the search handlers cast to MapViewFragment when currentScreen is
     * "vehicle_map_view".
     */
    private Fragment activeFragment;
    /**
     * Stays null until a stored notify_data string parses, and showNotifications does nothing
     * while it is null.
     */
    org.json.JSONArray notificationArray;
    /**
     * Recreated on each showNotifications call that finds rows, with the whole list passed in.
     */
    NotificationPagerAdapter notificationAdapter;
    /**
     * Footer label filled in initViews with the installed versionName after the R.string.ver text.
     */
    TextView versionTextView;
    /**
     * Assigned only on API 21 and above. setToolbarTitle uses it without a null check, so each
     * caller guards with the same version test.
     */
    public Toolbar toolbar;
    /**
     * Hidden again after a successful map search, a failed Enter search or a tap on the close
     * icon.
     */
    public Toolbar searchToolbar;
    /**
     * Container whose id every show method passes to FragmentTransaction.replace.
     */
    public FrameLayout contentHolder;
    /**
     * Shared by getVehicleList to parse the stored favourites on each call.
     */
    private Gson gson;
    /**
     * Drawer list. A null adapter means the menu reply has not been applied yet, and the toolbar's
     * navigation tap checks for this to call loadMenu again.
     */
    private ListView menuListView;
    /**
     * The activity itself, set in onCreate and passed to adapters, dialogs and ManagerRegistry.
     */
    private Context context;
    /**
     * VOLLEY **
     */
    private RequestQueue requestQueue;
    /**
     * Set through setNoSearchResult by the search filter. While it is true, Enter shows the
     * not-found toast without scanning the vehicle list.
     */
    private boolean noSearchResult;

    /**
     * Runs before onCreate, so gson is ready for any getVehicleList call.
     */
    public LandingActivity() {
        gson = new Gson();
        noSearchResult = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout must be inflated before initViews looks up any view by id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        // context must be set before initViews and loadMenu, which pass it to adapters and
        // ManagerRegistry.
        context = this;
        // The queue must exist before loadMenu adds the menu request to it.
        requestQueue = Volley.newRequestQueue(this);
        initSdk();
        // Besides binding views, this shows a first screen, which the menu reply may later
        // replace.
        initViews();
        // Sends the menu request. Its reply arrives later on the main thread and rebuilds the
        // drawer.
        loadMenu();
    }

    /**
     * Inflates the toolbar actions. Returning true makes the menu appear.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Handles toolbar actions; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Both search actions open the same search toolbar. The old text is cleared and the
            // keyboard raised, and true marks the item handled. If any step throws, the item is
            // passed to super.
            case R.id.action_map_search:
            case R.id.action_search:
                try {
                    searchToolbar.setVisibility(View.VISIBLE);
                    searchEditText.getText().clear();
                    searchEditText.setCursorVisible(true);
                    searchEditText.requestFocus();
                    AppUtils.showKeyboard(LandingActivity.this);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets up AppReporter before any view is built, with logging turned on and a start delay of
     * 1000 in that library's units.
     */
    private void initSdk() {
        AppReporter.init(this, "YOUR_APP_KEY");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    private void initViews() {
        // A single try covers all of view setup, so an exception in any step skips every step
        // after it, including the choice of first screen.
        try {
            // INIT Views
            notificationListView = (ListView) findViewById(R.id.notification_recycler_view_id);
            // Drawer list. Its adapter is set only by the menu reply in loadMenu.
            menuListView = (ListView) findViewById(R.id.menu_list);
            // Runs after notificationListView is found, because showNotifications writes to that
            // view.
            loadNotifications();
            homeOrgImage = (ImageView) findViewById(R.id.homeorg);
            homeOrgImage.setOnClickListener(this);
            // When ORG_LIST_COUNT is missing, the image keeps whatever visibility the layout gives
            // it.
            if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("ORG_LIST_COUNT") != null) {
                if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("ORG_LIST_COUNT").equalsIgnoreCase("2")) {
                    homeOrgImage.setVisibility(View.VISIBLE);
                } else {
                    homeOrgImage.setVisibility(View.GONE);
                }
            }

            contentHolder = (FrameLayout) findViewById(R.id.content_holder_id);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            /** Set actionbar only for `android api version 21` and above
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // On API levels below 21 both toolbars stay null, and search and setToolbarTitle
                // would fail.
                toolbar = (Toolbar) findViewById(R.id.tool_bar_id);
                searchToolbar = (Toolbar) findViewById(R.id.search_tool_bar_id);
            }
            searchEditText = (AutoCompleteTextView) findViewById(R.id.search_edittext_id);
            findViewById(R.id.search_close_id).setOnClickListener(this);
            // The adapter uses its own layout for rows and reports empty results back through this
            // activity.
            searchAdapter = new VehicleSearchAdapter(this, R.layout.adapter_search_auto_complete, this);
            searchEditText.setAdapter(searchAdapter);
            // Picking a suggestion moves the map to that vehicle. findVehiclePosition gives 0 for
            // an unknown id, so an unmatched pick focuses the first vehicle.
            searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    AppUtils.hideKeyboard(LandingActivity.this);
                    // getItem reads the adapter's filtered list, and the position is then looked
                    // up again in the favourite-ordered vehicle list.
                    int pos = findVehiclePosition(String.valueOf(searchAdapter.getItem(i).getVehicleId()));
                    // The cast below relies on every path that sets currentScreen to
                    // "vehicle_map_view" also setting activeFragment to a new MapViewFragment.
                    // showReports, showReportsWithArgs and openVehicleStateList change the screen
                    // without touching activeFragment.
                    if (currentScreen.equals("vehicle_map_view")) {
                        ((MapViewFragment) activeFragment).focusVehicle(pos);
                        searchToolbar.setVisibility(View.GONE);
                    }
                }
            });

            // Enter runs an exact match on the typed name, ignoring case and spaces, unlike the
            // substring match used for suggestions.
            searchEditText.setOnKeyListener(new TextView.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // Only the key-down of Enter is handled, so the matching key-up does not run
                    // the search a second time.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                        try {
                            AppUtils.hideKeyboard(LandingActivity.this);
                            if (!noSearchResult) {
                                // Lower-cases the query and strips plain spaces, so "MH 12 AB"
                                // becomes "mh12ab" and is compared with names treated the same
                                // way.
                                String enteredStr = searchEditText.getText().toString().toLowerCase().replaceAll(" ", "");
                                String vNum = "";
                                String vID = "";
                                // Breaking on a match leaves vID and vNum at that vehicle. When
                                // nothing matches they hold the last vehicle's values, and the
                                // equality test after the loop tells the two cases apart.
                                for (int i = 0; i < getVehicleList().size(); i++) {
                                    vID = String.valueOf(getVehicleList().get(i).getVehicleId());
                                    vNum = getVehicleList().get(i).getName().toLowerCase().replaceAll(" ", "");
                                    if (enteredStr.equalsIgnoreCase(vNum)) {
                                        break;
                                    }
                                }

                                // A match focuses the map only when the map view is the current
                                // screen; on any other screen the toolbar stays open.
                                if (enteredStr.equalsIgnoreCase(vNum)) {
                                    int position = findVehiclePosition(vID);
                                    if (currentScreen.equals("vehicle_map_view")) {
                                        ((MapViewFragment) activeFragment).focusVehicle(position);
                                        searchToolbar.setVisibility(View.GONE);
                                    }
                                } else {
                                    // No exact match: shows the toast, then clears and hides the
                                    // search bar.
                                    ToastUtils.showToast(LandingActivity.this, getApplicationContext(), getResources().getString(R.string.no_vehicle_found));
                                    searchEditText.getText().clear();
                                    searchToolbar.setVisibility(View.GONE);
                                }
                            } else {
                                // Showing vehicle not found
                                ToastUtils.showToast(LandingActivity.this, getApplicationContext(), getResources().getString(R.string.no_vehicle_found));
                                searchEditText.getText().clear();
                                searchToolbar.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Returns false even after handling Enter, so the event still reaches the
                        // view's default key handling.
                        return false; // pass on to other listeners.
                    }
                    return false;
                }
            });

            //For setting the version of the application to the footer area
            versionTextView = (TextView) findViewById(R.id.version_tv_id);
            // getPackageInfo can throw NameNotFoundException; the outer catch handles it and skips
            // the rest of setup.
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = info.versionName;
            versionTextView.setText(getResources().getString(R.string.ver) + " " + version);

            // Roles "12", "13" and "14" start on the map view, and every other role starts on the
            // dashboard. The menu reply in loadMenu then chooses again.
            if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12") || ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14")) {
                showMapView();// Default map view
            } else {
                showDashboard(); // Default dashboard
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Records the screen, retitles the toolbar and swaps in a new SimpleDashboardFragment with no
     * back-stack entry.
     */
    private void showDashboard() {
        try {
            currentScreen = "dashboard";
            /** Set actionbar only for `android api version 21` and above */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("DASHBOARD");
            }
            // Stored in activeFragment, so a later search cast sees a dashboard here, not a map,
            // and the currentScreen check stops it.
            activeFragment = new SimpleDashboardFragment();
            FragmentTransaction x2 = getSupportFragmentManager().beginTransaction();
            x2.replace(contentHolder.getId(), activeFragment);
            x2.commit();
            // Runs the commit at once, so the new fragment is attached before this method returns.
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the geozone vehicle list as the main content with no back-stack entry, so Back does
     * not return to the previous screen.
     */
    private void showGeozoneList() {
        try {
            currentScreen = "geozone_list";
            /** Set actionbar only for `android api version 21` and above
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("GEO ZONE VEHICLE LIST");
            }
            activeFragment = new VehicleListFragment();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens reports from the drawer with no arguments and no back-stack entry.
     */
    private void showReports() {
        try {
            currentScreen = "reports";
            /** Set actionbar only for `android api version 21` and above
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle(getResources().getString(R.string.reports_cap));
            }
            // Kept in a local variable, so activeFragment still holds the fragment shown before.
            ReportsFragment f = new ReportsFragment();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), f);
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the other show methods, but without executePendingTransactions, so the
     * replace happens after this call returns.
     */
    private void showSettings() {
        try {
            currentScreen = "settings";
            /** Set actionbar only for `android api version 21` and above
             */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("SETTINGS");
            }
            activeFragment = new SettingsFragment();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // handles a selection from the side menu
    private void handleMenuSelection(String v) {
        // Menu keys come from both click listeners in loadMenu. Most cases close the drawer, hide
        // the keyboard and need a network before switching screens. A key with no case does
        // nothing.
        switch (v) {
            case "mapview":
                closeMenuDrawer();
                AppUtils.hideKeyboard(LandingActivity.this);
                if (AppUtils.isNetworkConnected(LandingActivity.this.context)) {
                    showMapView();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            case "dashboard":
                closeMenuDrawer();
                AppUtils.hideKeyboard(LandingActivity.this);
                if (AppUtils.isNetworkConnected(LandingActivity.this.context)) {
                    showDashboard();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            case "geozone":
                closeMenuDrawer();
                AppUtils.hideKeyboard(LandingActivity.this);
                if (AppUtils.isNetworkConnected(LandingActivity.this.context)) {
                    showGeozoneList();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            case "settings":
                AppUtils.hideKeyboard(LandingActivity.this);
                closeMenuDrawer();
                if (AppUtils.isNetworkConnected(context)) {
                    showSettings();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            case "reports":
                closeMenuDrawer();
                AppUtils.hideKeyboard(LandingActivity.this);
                if (AppUtils.isNetworkConnected(context)) {
                    showReports();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            case "alerts":
                AppUtils.hideKeyboard(LandingActivity.this);
                closeMenuDrawer();
                if (AppUtils.isNetworkConnected(context)) {
                    showAlerts();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;

            // Notifications open a separate activity and, unlike the other entries, skip the
            // network check.
            case "notification":
                AppUtils.hideKeyboard(LandingActivity.this);
                closeMenuDrawer();
                Intent viewIntent = new Intent(context, NotificationListActivity.class);
                startActivity(viewIntent);
                break;

            case "listview":
                closeMenuDrawer();
                AppUtils.hideKeyboard(LandingActivity.this);
                if (AppUtils.isNetworkConnected(context)) {
                    openVehicleStateList();
                } else {
                    AppUtils.showNoInternetDialog(context);
                }
                break;
            // Logout asks for confirmation first, and network is checked only when Ok is pressed.
            case "logout":
                new android.app.AlertDialog.Builder(LandingActivity.this)
                        .setMessage(getResources().getString(R.string.alert_logout_msg))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (AppUtils.isNetworkConnected(context)) {
                                    logout();
                                } else {
                                    AppUtils.showNoInternetDialog(context);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
            default:
                break;
        }
    }
    /**
     * Closes the drawer on the left edge; onBackPressed checks the START edge before calling it.
     */
    private void closeMenuDrawer() {
        drawerLayout.closeDrawer(Gravity.LEFT);
    }

    /**
     * Posts the user's org id, role id and org type to the configured MenuService URL. When any of
     * the three preferences is missing, an empty JSON object is posted instead.
     */
    public void loadMenu() {
        try {
            List<KeyValue> menu_items = new ArrayList<KeyValue>();
            // ManagerRegistry receives the context before the config manager is asked for the
            // service URL.
            ManagerRegistry.getInstance().setContext(context);
            String serviceURL = ManagerRegistry.getInstance().getDefaultConfigManager().getProperty("MenuService");
            Request<org.json.JSONObject> mJsonReq;
            org.json.JSONObject params = new org.json.JSONObject();
            if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid") != null && ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid") != null && ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgtype") != null) {
                try {
                    params.put("orgid", ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid"));
                    params.put("userroleid", ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid"));
                    params.put("type", ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgtype"));
                } catch (Exception e) {
                    // A failure while building the params is only logged, and the request is still
                    // sent with whatever fields were added.
                    Log.e("MENU SERVICE", "FORMING PARAM OBJECT EXCEPTION ---- > " + e.toString());
                }
            }

            Log.e("MENU SERVICE PARAM", params.toString());
            // The success listener runs on the main thread, so it can change views and fragments
            // directly.
            mJsonReq = new JsonObjectRequest(Request.Method.POST, serviceURL, params,
                    new Response.Listener<org.json.JSONObject>() {
                        @Override
                        public void onResponse(org.json.JSONObject response) {
                            try {
                                Log.e("MENU SUCCESS RESPONSE", response.toString());

                                // Expects a "menus" array whose items have "id", "name" and
                                // optionally a "sub" array of items with the same keys; a missing
                                // key throws and is logged below.
                                org.json.JSONArray menuArray = response.getJSONArray("menus");
                                boolean hasDashboard = false;
                                for (int i = 0; i < menuArray.length(); i++) {
                                    org.json.JSONObject jsonObject = menuArray.getJSONObject(i);
                                    KeyValue m_model = null;
                                    // Only top-level ids "1", "8", "55" and "7" become entries.
                                    // "55" and "7" go to the front and mark a dashboard, so ids in
                                    // the order 1, 8, 7 give the entries 7, 1, 8.
                                    if (jsonObject.getString("id").equalsIgnoreCase("1") ||
                                            jsonObject.getString("id").equalsIgnoreCase("8") ||
                                            jsonObject.getString("id").equalsIgnoreCase("55") ||
                                            jsonObject.getString("id").equalsIgnoreCase("7")) {
                                        m_model = new KeyValue(jsonObject.getString("id"), jsonObject.getString("name"));
                                        if (jsonObject.getString("id").equalsIgnoreCase("55") ||
                                                jsonObject.getString("id").equalsIgnoreCase("7")) {
                                            menu_items.add(0, m_model);
                                            hasDashboard = true;
                                        } else {
                                            menu_items.add(m_model);
                                        }
                                    }
                                    // Sub-items are checked whether or not their parent was kept.
                                    // Only "1.4" and "22.6" are added, after the entries already
                                    // collected.
                                    if (jsonObject.has("sub")) {
                                        org.json.JSONArray jsonArray = jsonObject.getJSONArray("sub");
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            org.json.JSONObject subObject = jsonArray.getJSONObject(j);
                                            if (subObject.getString("id").equalsIgnoreCase("1.4") || subObject.getString("id").equalsIgnoreCase("22.6")) {
                                                if (subObject.getString("id").equalsIgnoreCase("22.6")) {
                                                    // the alerts entry takes the parent menu's name
                                                    m_model = new KeyValue(subObject.getString("id"), jsonObject.getString("name"));
                                                } else {
                                                    m_model = new KeyValue(subObject.getString("id"), subObject.getString("name"));
                                                }
                                                menu_items.add(m_model);
                                            }
                                        }
                                    }
                                }

                                // Dashboard when the menu offers one, else the map view
                                if (!hasDashboard) {
                                    // The menu decides the start screen, replacing the one
                                    // initViews chose. A dashboard entry ("55" or "7") gives the
                                    // dashboard; otherwise the map view is shown.
                                    showMapView();
                                } else {
                                    showDashboard();
                                }

                                // Fixed entries come after the server's items: Settings, then
                                // Logout, then Support for one package name only.
                                KeyValue m_model = new KeyValue("102", "Settings");
                                menu_items.add(m_model);

                                /** Add logout at the last always */
                                m_model = new KeyValue("100", "Logout");
                                menu_items.add(m_model);

                                /** Add Support for this package alone  **/
                                if (getApplicationContext().getPackageName().equalsIgnoreCase("com.acme.viewer")) {
                                    m_model = new KeyValue("101", "Support");
                                    menu_items.add(m_model);
                                }

                                Gson json = new Gson();
                                Type listType = new TypeToken<List<KeyValue>>() {
                                }.getType();
                                // The list goes to preferences as JSON and is read straight back
                                // to build the adapter. The resource-array branch below runs only
                                // if that read returns null.
                                String menu_list = json.toJson(menu_items, listType);
                                ManagerRegistry.getInstance().getPreferencesManager(context).putString("menu_list", menu_list);
                                List<String> menuList = Arrays.asList(getResources().getStringArray(R.array.menu_array));

                                MenuAdapter menuAdapter = null;
                                if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("menu_list") != null) {
                                    String menu_items_json = ManagerRegistry.getInstance().getPreferencesManager(context).getString("menu_list");
                                    json = new Gson();
                                    Type type = new TypeToken<List<KeyValue>>() {
                                    }.getType();
                                    // Builds the adapter from the saved list, so the drawer shows
                                    // what was saved in preferences.
                                    List<KeyValue> savedMenuItems = json.fromJson(menu_items_json, type);

                                    menuAdapter = new MenuAdapter(context, savedMenuItems, true);
                                    menuListView.setAdapter(menuAdapter);
                                    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        // Maps each entry key to a handleMenuSelection case. "101"
                                        // starts FindLocationActivity directly, without closing
                                        // the drawer or checking the network, and any key not
                                        // listed is ignored.
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            KeyValue menuItem = (KeyValue) parent.getItemAtPosition(position);
                                            switch (menuItem.getKey()) {
                                                case "1":
                                                    handleMenuSelection("mapview");
                                                    break;
                                                case "1.4":
                                                    handleMenuSelection("geozone");
                                                    break;
                                                case "8":
                                                    handleMenuSelection("reports");
                                                    break;
                                                case "22.6":
                                                    handleMenuSelection("alerts");
                                                    break;
                                                case "7":
                                                case "55":
                                                    handleMenuSelection("dashboard");
                                                    break;
                                                case "102":
                                                    handleMenuSelection("settings");
                                                    break;
                                                case "100":
                                                    handleMenuSelection("logout");
                                                    break;
                                                case "101":
                                                    startActivity(new Intent(context, FindLocationActivity.class));
                                            }
                                        }
                                    });
                                } else {
                                    // Fallback menu from the menu_array resource, whose item names
                                    // are matched case-insensitively below.
                                    menuAdapter = new MenuAdapter(context, menuList);
                                    menuListView.setAdapter(menuAdapter);
                                    menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            String menuItem = (String) parent.getItemAtPosition(position);
                                            if (menuItem.equalsIgnoreCase("map view")) {
                                                handleMenuSelection("mapview");
                                            } else if (menuItem.equalsIgnoreCase("list view")) {
                                                handleMenuSelection("listview");
                                            } else if (menuItem.equalsIgnoreCase("dashboard")) {
                                                handleMenuSelection("dashboard");
                                            } else if (menuItem.equalsIgnoreCase("alerts")) {
                                                handleMenuSelection("alerts");
                                            } else if (menuItem.equalsIgnoreCase("geozone")) {
                                                handleMenuSelection("geozone");
                                            } else if (menuItem.equalsIgnoreCase("reports")) {
                                                handleMenuSelection("reports");
                                            } else if (menuItem.equalsIgnoreCase("notification")) {
                                                handleMenuSelection("notification");
                                            } else if (menuItem.equalsIgnoreCase("logout")) {
                                                handleMenuSelection("logout");
                                            } else if (menuItem.equalsIgnoreCase("settings")) {
                                                handleMenuSelection("settings");
                                            }
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                // A parsing error here may leave the drawer without an adapter,
                                // and then a later toolbar navigation tap with network calls
                                // loadMenu again.
                                Log.e("MENU SUCCESS PARSING", e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Logs the error and closes any progress dialog; the drawer stays empty until
                    // loadMenu runs again.
                    dismissProgressDialog();
                    Log.e("MENU ERROR RESPONSE", error.toString());
                }
            });

            // Volley's DefaultRetryPolicy with a 15000 ms timeout, one retry and backoff
            // multiplier 1, so the retry waits 15000 + 15000 × 1 = 30000 ms.
            mJsonReq.setRetryPolicy(
                    new DefaultRetryPolicy(
                            15 * 1000,
                            1,
                            1f));

            requestQueue.add(mJsonReq);
        } catch (Exception e) {
            Log.e("EXAMPLE BASE ACTIVITY", e.toString());
        }
    }

    /**
     * Shows the progress dialog, which onResponse, onError or setErrorListener later closes.
     * Called on each onResume.
     */
    public void checkAppVersion() {
        LoaderManager loaderManager = LoaderManager.getInstance(this);
        showProgressDialog();
        // Loader id 127 must match the code checked in onResponse.
        Loader loader = loaderManager.getLoader(127);
        // If the Loader was null, initialize it. Else, restart it.
        if (loader == null) {
            // The first call creates loader 127, and later calls restart it, so each resume runs a
            // new version check and does not reuse an old result.
            loaderManager.initLoader(127, null, new VersionCheckLoader(LandingActivity.this, this));
        } else {
            loaderManager.restartLoader(127, null, new VersionCheckLoader(LandingActivity.this, this));
        }
    }

    /**
     * Rebuilds notificationList from the JSON array stored under notify_data and passes it to
     * showNotifications. With nothing stored, the current list is passed unchanged.
     */
    public void loadNotifications() {
        try {
            List<org.json.JSONObject> localNotification = notificationList;
            if (ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("notify_data") != null) {
                if (localNotification != null && localNotification.size() > 0) {
                    localNotification.clear();
                }
                String notify_data = ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("notify_data");

                // Text that is not a JSON array throws JSONException here, caught below.
                // notificationArray then keeps its previous value and the view is not refreshed.
                notificationArray = new org.json.JSONArray(notify_data);
                if (notificationArray != null) {
                    for (int i = 0; i < notificationArray.length(); i++)
                        localNotification.add(notificationArray.getJSONObject(i));
                } else return;

                showNotifications(localNotification);
            } else {
                showNotifications(localNotification);
            }
        } catch (org.json.JSONException w) {
            w.printStackTrace();
        }
    }

    /**
     * Each call parses the stored favourites again and rewrites vehicleList in place. Callers that
     * call it inside a loop, such as findVehiclePosition, repeat this work on each iteration.
     */
    @Override
    public ArrayList<VehicleInfo> getVehicleList() {
        if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("favourite_vehicles") != null) {
            Type listType = new TypeToken<List<VehicleInfo>>() {
            }.getType();
            List<VehicleInfo> favVehicles = gson.fromJson(ManagerRegistry.getInstance().getPreferencesManager(this).getString("favourite_vehicles"), listType);
            List<VehicleInfo> orderedList = new ArrayList<>();
            orderedList.addAll(vehicleList);
            // Each vehicle whose id matches a favourite is removed from its place, and the
            // favourite's own object is put at the front. Later matches therefore land ahead of
            // earlier ones: with vehicleList [A, B, C] and favourites B and C, the result is [C,
            // B, A]. Favourites that are absent from vehicleList are not added.
            // The favourites' order decides, so every call gives the same order.
            for (VehicleInfo fvo : favVehicles) {
                // The inner loop goes over vehicleList as it was before this call, while removal
                // and insertion change only orderedList.
                for (VehicleInfo vo : vehicleList) {
                    if (vo.getVehicleId() == fvo.getVehicleId()) {
                        orderedList.remove(orderedList.indexOf(vo));
                        orderedList.add(0, fvo);
                    }
                }
            }
            // Cleared and refilled instead of reassigned, so a list passed in through
            // setVehicleList also shows the new order.
            vehicleList.clear();
            vehicleList.addAll(orderedList);
            return vehicleList;
        }
        return vehicleList;
    }

    /**
     * Returns the index of the first vehicle whose id, as a string, equals vehicleID ignoring
     * case. With ids 5, 9, 12, "9" gives 1, and "40" gives 0, the same as the first vehicle.
     */
    public int findVehiclePosition(String vehicleID) {
        int position = 0;
        for (int i = 0; i < getVehicleList().size(); i++) {
            if (vehicleID.equalsIgnoreCase(String.valueOf(getVehicleList().get(i).getVehicleId()))) {
                position = i;
                break;
            }
        }
        return position;
    }

    @Override
    public void setNoSearchResult(boolean noResult) {
        noSearchResult = noResult;
    }

    /**
     * Handles loader replies. Only code 127, the version check, is parsed, but the progress dialog
     * is closed for every code.
     */
    @Override
    public void onResponse(int requestCode, byte[] response) {
        dismissProgressDialog();
        if (requestCode == 127) {
            try {
                // Decodes the bytes with the platform's default charset and expects an object with
                // a "version" string.
                String json = new String(response);
                Log.i("RESPONSE", json);
                org.json.JSONObject dt = new org.json.JSONObject(json);
                String app_version = dt.getString("version");
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    String version = info.versionName;
                    // The update dialog appears only when compareVersions puts the installed
                    // versionName below the server's version; equal or newer versions do nothing.
                    if (compareVersions(version, app_version) < 0) {
                        showUpdateDialog();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception ex) {
                Log.e("EXCEPTION", ex.toString());
            }

        }
    }

    /**
     * Sets the toolbar's icon, title and subtitle, makes it the support action bar again, and
     * rebinds its navigation tap on each call.
     */
    public void setToolbarTitle(String actionbarTitle) {
        // Compared case-insensitively, so the "LIST VIEW" title from openVehicleStateList gets the back
        // icon. Every other title gets the menu icon.
        if (actionbarTitle.equalsIgnoreCase("list view")) {
            // The "LIST VIEW" title from openVehicleStateList gets the back icon.
            toolbar.setNavigationIcon(R.mipmap.ic_back);
        } else {
            toolbar.setNavigationIcon(R.drawable.svg_menu_ic);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Title margins exist from API 24, so older devices keep their default margins.
            toolbar.setTitleMargin(0, 0, 0, 0);
        }
        toolbar.setTitle(actionbarTitle);

        // The subtitle shows childorgname when it is stored, except on the SETTINGS screen, where
        // it is cleared. Without a childorgname, parentorgname is shown.
        if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname") != null) {
            if (actionbarTitle.equalsIgnoreCase("SETTINGS")) {
                toolbar.setSubtitle(null);
            } else {
                toolbar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname"));
            }
        } else {
            toolbar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("parentorgname"));
        }
        toolbar.setLogo(null);
        // Re-registering the toolbar on each title change keeps it as the action bar that the
        // options menu inflates into.
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.hideKeyboard(LandingActivity.this);
                try {
                    if (v.getContext() != null) {
                        if (AppUtils.isNetworkConnected(v.getContext())) {
                            // load the menu if it has not been loaded yet
                            if (menuListView != null && menuListView.getAdapter() == null) {
                                // Reloads the menu when no adapter has been set on the drawer
                                // list, for example after a failed menu request, and only when a
                                // network is connected.
                                loadMenu();
                            }
                        }
                    }
                    // The drawer opens even when the menu is still loading. Under a locked mode,
                    // openDrawer still opens it from code.
                    drawerLayout.openDrawer(Gravity.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shows AlertsFragment as the main content with no back-stack entry.
     */
    public void showAlerts() {
        try {
            currentScreen = "alerts";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("ALERTS");
            }
            activeFragment = new AlertsFragment();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the vehicle list on top of the current screen. The drawer is locked closed, and the
     * back-stack entry lets Back return to the previous fragment; refreshNavigationState unlocks
     * the drawer.
     */
    public void openVehicleStateList() {
        try {
            currentScreen = "vehicle_list_view";
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("LIST VIEW");
            }

            // Not stored in activeFragment, so search casts still refer to the earlier fragment.
            VehicleListFragment2 vehicleListViewFragment = new VehicleListFragment2();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), vehicleListViewFragment);
            x.addToBackStack(null);
            x.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a new MapViewFragment with no arguments. The search handlers can then cast
     * activeFragment to MapViewFragment.
     */
    public void showMapView() {
        try {
            currentScreen = "vehicle_map_view";
            /** Set actionbar only for `android api version 21` and above */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("MAP VIEW");
            }
            activeFragment = new MapViewFragment();
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the map filtered by a vehicle state passed in the "vehicle_state" argument. The drawer
     * is locked and the entry goes on the back stack, so Back returns to the caller's screen.
     */
    public void showMapViewWithState(String vehicleState) {
        try {
            currentScreen = "vehicle_map_view";
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            /** Set actionbar only for `android api version 21` and above */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("MAP VIEW");
            }
            Bundle bundle = new Bundle();
            bundle.putString("vehicle_state", vehicleState);
            activeFragment = new MapViewFragment();
            activeFragment.setArguments(bundle);
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.addToBackStack("null");
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the map with "selectedPos" and the vehicle under "vehiclevo". The drawer stays
     * unlocked and no back-stack entry is added.
     */
    public void showMapViewForVehicle(int pos, VehicleInfo vehicle) {
        try {
            currentScreen = "vehicle_map_view";
            /*Set actionbar only for `android api version 21` and above*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle("MAP VIEW");
            }
            activeFragment = new MapViewFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("selectedPos", pos);
            bundle.putParcelable("vehiclevo", vehicle); //Parcelable
            activeFragment.setArguments(bundle);
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), activeFragment);
            x.commit();
            getSupportFragmentManager().executePendingTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens reports with the caller's bundle as arguments. The drawer is locked and the entry goes
     * on the back stack, like the other drill-down screens.
     */
    public void showReportsWithArgs(Bundle bundle) {
        try {
            currentScreen = "reports";
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.START);
            /*Set actionbar only for `android api version 21` and above*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setToolbarTitle(getResources().getString(R.string.reports_cap));
            }
            Fragment f = new ReportsFragment();
            f.setArguments(bundle);
            FragmentTransaction x = getSupportFragmentManager().beginTransaction();
            x.replace(contentHolder.getId(), f);
            x.addToBackStack(null);
            x.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until notificationArray has parsed. After that, the view is shown when the list
     * has at least one row and hidden when it is empty.
     */
    public void showNotifications(List<org.json.JSONObject> notifyDataList) {
        int valueCount = 2;
        if (notificationArray != null) {
            // Gathers at most valueCount (2) rows only to test for emptiness, and the adapter
            // below receives the full list.
            List<org.json.JSONObject> mainList = new ArrayList<org.json.JSONObject>();
            for (org.json.JSONObject row : notifyDataList) {
                mainList.add(row);
                if (mainList.size() == valueCount) break;
            }
            if (mainList.size() > 0) {
                notificationListView.setVisibility(View.VISIBLE);
                notificationAdapter = new NotificationPagerAdapter(context, notifyDataList);
                notificationListView.setAdapter(notificationAdapter);
            } else {
                notificationListView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Unlocks the drawer after openVehicleStateList, showMapViewWithState or showReportsWithArgs
     * locked it closed.
     */
    public void refreshNavigationState() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.START);
    }

    /**
     * As a BackPressListener, the activity itself never asks for a default back step.
     */
    @Override
    public boolean canGoBack() {
        return false;
    }

    /**
     * Any API error closes the progress dialog and shows nothing else.
     */
    @Override
    public void setErrorListener(ApiResponse status) {
        dismissProgressDialog();
    }

    /**
     * Back closes an open drawer first. A hosted fragment that says it can go back gets the
     * default step, and a user with two orgs finishes this activity. Anyone else sees the exit
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            closeMenuDrawer();
        } else {
            Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_holder_id);
            if (currentFragment instanceof BackPressListener && ((BackPressListener) currentFragment).canGoBack()) {
                super.onBackPressed();
            } else if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("orgidvalue") != null && ManagerRegistry.getInstance().getPreferencesManager(this).getString("ORG_LIST_COUNT") != null && ManagerRegistry.getInstance().getPreferencesManager(this).getString("ORG_LIST_COUNT").equalsIgnoreCase("2")) {
                LandingActivity.this.finish();
            } else {
                showExitDialog();
            }
        }
    }

    /**
     * The home-org image finishes this activity; the close icon clears and hides the search bar.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {

            case R.id.homeorg:
                AppUtils.hideKeyboard(LandingActivity.this);
                closeMenuDrawer();
                LandingActivity.this.finish();
                break;
            case R.id.search_close_id:
                AppUtils.hideKeyboard(LandingActivity.this);
                searchEditText.getText().clear();
                searchToolbar.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Pairs with onRequestFinished to show and hide the progress dialog around a request.
     */
    public void onRequestStarted() {
        showProgressDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        /** Broadcast receiver for updating notification in realtime */
        if (notification_broadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(notification_broadcastReceiver);
        }
        notification_broadcastReceiver = new NotificationReceiver();
        // Only broadcasts with this action reach the receiver.
        IntentFilter notification_filter = new IntentFilter("com.exampleviewer.REFRESH_NOTIFICATION");
        getApplicationContext().registerReceiver(notification_broadcastReceiver, notification_filter);
        // Runs the version check on each resume, including the first one right after onCreate.
        checkAppVersion();
    }

    @Override
    protected void onDestroy() {
        if (notification_broadcastReceiver != null) {
            getApplicationContext().unregisterReceiver(notification_broadcastReceiver);
        }
        super.onDestroy();
    }

    public void onRequestFinished() {
        dismissProgressDialog();
    }

    @Override
    public void onError(int erroCode, String errorMessage) {
        dismissProgressDialog();
    }

    @Override
    public void setVehicleList(ArrayList<VehicleInfo> vehicleDataList) {
        vehicleList = vehicleDataList;
    }

    @Override
    public boolean isEmpty() {
        return vehicleList.isEmpty();
    }

    @Override
    public ArrayList<VehicleInfo> getItems() {
        return vehicleList;
    }

    @Override
    public void setItems(ArrayList<VehicleInfo> items) {
        vehicleList = items;
    }

    // A hosted fragment starting a load shows the progress dialog; refresh dismisses it.
    @Override
    public void clearItems() {
        showProgressDialog();
    }

    @Override
    public void refresh() {
        dismissProgressDialog();
    }

    @Override
    public void showProgress() {
        showProgressDialog();
    }

    @Override
    public void hideProgress() {
        dismissProgressDialog();
    }

    // Told by a hosted fragment that finds no network.
    public void showOfflineState() {
        AppUtils.showNoInternetDialog(this);
    }

    /**
     * Both network callbacks lead to the same no-internet dialog.
     */
    public void onNetworkUnavailable() {
        showOfflineState();
    }

    /**
     * Reloads the stored notifications when a refresh broadcast carries new_notification_coming
     * set to true, and ignores it otherwise.
     */
    public class NotificationReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the boolean from the intent's extras bundle; a broadcast without that key
            // gives false.
            boolean new_notification_coming = intent.getExtras().getBoolean("new_notification_coming");
            if (new_notification_coming) {
                loadNotifications();
            }
        }
    }

    /**
     * Suggestion adapter that keeps its own vehicles list and overrides getItem and getCount, so
     * the ArrayAdapter base holds no items.
     */
    class VehicleSearchAdapter extends ArrayAdapter<VehicleInfo> implements Filterable {
        private final SearchResultListener listener;
        private LayoutInflater inflater;
        private ArrayList<VehicleInfo> vehicles;

        /**
         * The resource id is given to the base class, but getView inflates its layout directly.
         */
        public VehicleSearchAdapter(Context con, int textViewResourceId, SearchResultListener listener) {
            super(con, textViewResourceId);
            inflater = LayoutInflater.from(con);
            vehicles = new ArrayList<>();
            this.listener = listener;
        }

        @Override
        public VehicleInfo getItem(int position) {
            // Indexes the list set by the last publishResults, which changes with each filter run.
            return vehicles.get(position);
        }

        @Override
        public int getCount() {
            return vehicles.size();
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates a row only when no recycled view is passed in, and keeps the TextView in a
            // holder tag so reused rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.adapter_search_auto_complete, null);
                holder.locationText = (TextView) convertView.findViewById(R.id.locationtext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Fills the text only when the list has items, so a row asked for after the list
            // empties keeps its old text.
            if (vehicles.size() != 0) {
                holder.locationText.setText(vehicles.get(position).getName().toString());
            }
            return convertView;
        }

        @Override
        public Filter getFilter() {
            // A new Filter is made on each getFilter call, and matches are built from the
            // activity's vehicleList at the time it runs.
            Filter filter = new Filter() {
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // This runs on the filter's worker thread: it fills its own list from the
                    // activity's list, and publishResults hands it to the adapter on the UI thread.
                    ArrayList<VehicleInfo> vehicles = new ArrayList<>();
                    // With an empty query, results.values and count are left unset, so
                    // publishResults treats the run as having no results.
                    if (TextUtils.isEmpty(constraint)) {
                        vehicles.addAll(vehicleList);
                        Log.e("vehicleTempList", "vehicleTemplist" + vehicles.size());
                    } else {
                        vehicles.clear();
                        // Walks a copy taken at the start, so the loop sees a fixed snapshot even
                        // if vehicleList is replaced meanwhile.
                        for (VehicleInfo vehicle : new ArrayList<>(vehicleList)) {
                            // Matches when the space-free, lower-cased query is a substring of the
                            // name treated the same way, so "mh 12" matches "MH12AB". A query
                            // whose space-free form appears in "all", such as "a", "l" or "all",
                            // matches nothing.
                            if (vehicle.getName().replaceAll("\\s", "").toLowerCase().contains(constraint.toString().replaceAll("\\s", "").toLowerCase()) && !"all".contains(constraint.toString().replaceAll("\\s", ""))) {
                                vehicles.add(vehicle);
                            }
                        }
                        results.values = vehicles;
                        results.count = vehicles.size();
                    }
                    return results;
                }

                // Runs on the UI thread with the results from performFiltering, reports whether
                // anything matched, and redraws the suggestions.
                protected void publishResults(CharSequence constraint, FilterResults results) {

                    // A count above zero clears the no-result flag; zero sets it, so Enter then
                    // shows the not-found toast.
                    if (results != null && results.count > 0) {
                        try {
                            listener.setNoSearchResult(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Showing vehicle not found
                        listener.setNoSearchResult(true);
                    }
                    if (results != null && results.values != null) {
                        // The list is replaced only when the run produced values, so a run without
                        // them keeps the previous suggestions.
                        vehicles = (ArrayList<VehicleInfo>) results.values;
                    }
                    notifyDataSetChanged();
                }
            };
            return filter;
        }

        /**
         * Caches a row's text view so recycled rows skip the lookup.
         */
        class ViewHolder {
            private TextView locationText;
        }
    }
}
