/*
 * Shows a consent screen that loads terms text from a configured URL into a WebView inside a
 * ScrollView and, once the user agrees, posts the consent and routes on to an organisation screen.
 * The screen has two modes, told apart only by the submit button's label. With a stored vehicle
 * list, the button reads "next" and first shows the terms, then swaps to the agree check box,
 * vehicle list and "submit". Without one, the check box and "submit" are shown at once. Submitting
 * runs loader 141, and a reply whose message is "success" clears the consent flag and runs loader
 * 117, whose organisation list decides which activity opens next.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.loader.app.LoaderManager;

import app.callback.ApiResponseListener;
import app.api.loader.OrgListLoader;
import app.api.loader.PostConsentLoader;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.TripRecord;
import util.AppUtils;
import util.ToastUtils;
import c.h.a.AppReporter;

import com.dd.CircularProgressButton;
import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConsentActivity extends LandingActivity2 implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ApiResponseListener {
    private ImageButton backArrowButton;
    private WebView termsWebView;
    private ListView vehicleListView;
    private CheckBox agreeCheckBox;
    private CircularProgressButton submitButton;
    private View shadowView;
    private LinearLayout scrollDownArrowLayout;
    private ImageView scrollArrowImage;
    private ScrollView termsScrollView;
    private TextView vehicleLabel;

    private WebSettings webSettings;
    private String consentTextUrl;
    /**
     * Set true when the ScrollView can no longer scroll down and false when it can no longer
     * scroll up; the arrow button uses it to pick which end to jump to.
     */
    private boolean scrolledToBottom = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consent);
        initSdk();
        // Order matters: setupActionBar assigns backArrowButton before initViews calls
        // setConsentViewVisible, and setupVehicleList needs the views found by initViews and
        // overrides the visibility that call set.
        setupActionBar();
        initViews();
        setupVehicleList();
    }

    private void setupActionBar() {
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.activity_consent_custom_actionbar);
        // The back arrow is in the custom action bar layout, not the activity layout, so it is
        // looked up from the custom view; its clicks reach onClick with id ibtnBackArrow.
        backArrowButton = (ImageButton) getSupportActionBar().getCustomView().findViewById(R.id.ibtnBackArrow);
        backArrowButton.setOnClickListener(this);
    }

    private void setupVehicleList() {
        // The preference holds comma-separated vehicle names; a null or empty value selects the
        // direct-submit mode in the else branch.
        String vehicleList = ManagerRegistry.getInstance().getPreferencesManager(this).getString("consent_vehicle_list");
        if (!TextUtils.isEmpty(vehicleList)) {
            // Next mode: initViews already hid the button through setConsentViewVisible(true), so
            // it is made visible again here, while the check box is only INVISIBLE and stays out
            // of reach until "next" is tapped.
            submitButton.setText(getResources().getString(R.string.next));
            agreeCheckBox.setVisibility(View.INVISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            // split drops trailing empty parts, so "A,B," gives the two rows "A" and "B"; spaces
            // around names are kept as they are.
            List<String> vehicles = Arrays.asList(vehicleList.split(","));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, vehicles.toArray(new String[vehicles.size()]));
            vehicleListView.setAdapter(adapter);
            // The list is display-only: it is disabled and has no item click handler.
            vehicleListView.setEnabled(false);
            vehicleListView.setOnItemClickListener(null);
        } else {
            // Direct mode: terms, check box and submit button are all visible together, and the
            // vehicle label and list take no layout space.
            agreeCheckBox.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            vehicleLabel.setVisibility(View.GONE);
            vehicleListView.setVisibility(View.GONE);
            submitButton.setText(getResources().getString(R.string.submit));
        }

    }

    private void initSdk() {
        AppReporter.init(this, "YOUR_APP_ID");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    private void initViews() {
        termsWebView = (WebView) findViewById(R.id.wvTermsAndConditionsLabel);
        vehicleListView = (ListView) findViewById(R.id.lvVehicleName);
        vehicleLabel = (TextView) findViewById(R.id.tvVehicleLabel);
        termsScrollView = (ScrollView) findViewById(R.id.svWebviewContainer);
        agreeCheckBox = (CheckBox) findViewById(R.id.cbAgree);
        submitButton = (CircularProgressButton) findViewById(R.id.btnSubmit);
        shadowView = findViewById(R.id.viewshadow);
        scrollDownArrowLayout = (LinearLayout) findViewById(R.id.llScrollDownArrow);
        scrollArrowImage = (ImageView) findViewById(R.id.ivScroll);

        AppUtils.setButtonFont(this, submitButton);
        submitButton.setOnClickListener(this);
        agreeCheckBox.setOnCheckedChangeListener(this);
        scrollDownArrowLayout.setOnClickListener(this);

        // Starts unchecked each time the screen is created, so a submit always needs an explicit
        // tick.
        agreeCheckBox.setChecked(false);
        float marginLeft = 10;

        // Extra left padding of 10dp between the check box and its label
        Resources r = getResources();
        // Converts 10dp to pixels and rounds by adding 0.5 before the int cast: at density 2.625
        // this is 26.25 + 0.5 = 26.75, so 26 pixels are added to the existing left padding.
        float px = marginLeft * r.getDisplayMetrics().density;
        agreeCheckBox.setPadding(agreeCheckBox.getPaddingLeft() + (int) (px + 0.5f), agreeCheckBox.getPaddingTop(),
                agreeCheckBox.getPaddingRight(), agreeCheckBox.getPaddingBottom());

        // Starts in the terms view; setupVehicleList later adjusts the button and check box for
        // the chosen mode.
        setConsentViewVisible(true);
        attachScrollListener();
        termsWebView.setScrollContainer(false);

        termsWebView.setLongClickable(false);
        // Returning true consumes the long press, so the WebView's own long-press handling does
        // not run.
        termsWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // Drag gestures are consumed so that only the surrounding ScrollView scrolls
        termsWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any other event, such as a tap, returns false and still reaches the WebView.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                } else
                    return false;
            }
        });
        webSettings = termsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // The terms URL comes from the config property GET_CONSENT_TEXT_API and is loaded as is,
        // with JavaScript enabled just above.
        consentTextUrl = ManagerRegistry.getInstance().getConfigManager(this).getProperty("GET_CONSENT_TEXT_API");
        termsWebView.setWebViewClient(new UrlLoadingWebViewClient());
        termsWebView.loadUrl(consentTextUrl);
    }

    private void attachScrollListener() {
        termsScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            public void onScrollChanged() {
                // canScrollVertically(1) being false means the bottom is reached, so the arrow is
                // switched to point up.
                if (!termsScrollView.canScrollVertically(1)) {
                    scrolledToBottom = true;
                    scrollArrowImage.setBackground(getResources().getDrawable(R.drawable.ic_baseline_keyboard_arrow_up_24));
                }
                // At the top the flag is cleared and the arrow points down; when the content fits
                // without scrolling, both checks hold and this one runs last, so the flag ends
                // false.
                if (!termsScrollView.canScrollVertically(-1)) {
                    scrolledToBottom = false;
                    scrollArrowImage.setBackground(getResources().getDrawable(R.drawable.ic_baseline_keyboard_arrow_down_24));
                }
            }
        });
    }

    @Override
    public void onResponse(int loaderId, byte[] response) {
        // Loader 141 is the consent post started by postConsent; the progress dialog is dismissed
        // before parsing, so it closes whatever the reply holds.
        if (loaderId == 141) {
            dismissProgressDialog();
            // new String(byte[]) decodes with the platform default charset.
            String strResponse = new String(response);
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(strResponse);
                System.out.println("Post Consent Process response-----------------------------------"+jsonObject);
                if (jsonObject.has("message")) {
                    String strMessage = jsonObject.getString("message");
                    // Only a "message" equal to "success", ignoring case, moves on; any other
                    // reply, a missing key or a parse error leaves the screen as it is.
                    if (strMessage != null && strMessage.equalsIgnoreCase("success")) {
                        // The consent_form_flag is stored as false before the organisation request
                        // starts, so it is already cleared when loader 117 answers.
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("consent_form_flag", false);
                        loadOrganizations();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (loaderId == 117) {
            dismissProgressDialog();
            String strResponse = new String(response);
            System.out.println("Org listr"+strResponse);
            parseOrganizations(strResponse);
        }
    }

    private void postConsent() {
        showProgressDialog();
        // initLoader would hand back an existing loader together with its earlier result, so when
        // loader 141 already exists restartLoader is used to run a fresh request.
        if (LoaderManager.getInstance(this).getLoader(141) == null) {
            LoaderManager.getInstance(this).initLoader(141, null, new PostConsentLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(141, null, new PostConsentLoader(this, this));
        }
    }

    private void loadOrganizations() {
        showProgressDialog();
        // Same init-or-restart choice as postConsent, here for loader 117.
        if (LoaderManager.getInstance(this).getLoader(117) == null) {
            LoaderManager.getInstance(this).initLoader(117, null, new OrgListLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(117, null, new OrgListLoader(this, this));
        }
    }

    /**
     * For role ids 12, 13 and 14, only entries with orgtype "1" count. Other entries go to
     * parentOrgList with zero counts, which is not used further here. For every other role, all
     * entries count. More than one counted entry opens CyleroOrgLanding and finishes this
     * screen. Otherwise the first entry's id is stored as "orgidvalue" and LandingActivity opens.
     * No counted entry at all is handled as a failed reply.
     */
    private void parseOrganizations(String response) {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject(response);
            List<TripRecord> orgList = new ArrayList<TripRecord>();

            // getString throws when "status" is missing; that JSONException, like one from any
            // missing field below, is only printed and nothing opens.
            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                org.json.JSONArray jsonArray = jsonObject.getJSONArray("result");
                List<TripRecord> parentOrgList = new ArrayList<TripRecord>();
                List<TripRecord> childOrgList = new ArrayList<TripRecord>();

                for (int k = 0; k < jsonArray.length(); k++) {
                    org.json.JSONObject obj = jsonArray.getJSONObject(k);
                    TripRecord vo = null;
                    // The role is read from preferences again for every entry; roles "12", "13"
                    // and "14" fill only childOrgList, so orgList stays empty for them, and every
                    // other role fills only orgList.
                    if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("12") || ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("14")) {
                        if (obj.has("orgtype") && obj.getString("orgtype").equalsIgnoreCase("1")) {
                            vo = new TripRecord(obj.getString("orgid"), obj.getString("orgname"), obj.getString("moving"), obj.getString("idle"), obj.getString("notconnected"), obj.getString("stop"), obj.getString("totalvehicles"));
                            vo.setParentOrgId(obj.getString("parentOrgid"));
                            childOrgList.add(vo);
                        } else {
                            parentOrgList.add(new TripRecord(obj.getString("orgid"), obj.getString("parentOrgName"), "0", "0", "0", "0", "0"));
                        }
                    } else {
                        vo = new TripRecord(obj.getString("orgid"), obj.getString("orgname"), obj.getString("moving"), obj.getString("idle"), obj.getString("notconnected"), obj.getString("stop"), obj.getString("totalvehicles"));
                        orgList.add(vo);
                    }

                }

                // No organisation to open (an empty result, or for roles 12-14 none of orgtype
                // "1"): the same reset, logout and error toast as a failed reply.
                if (childOrgList.isEmpty() && orgList.isEmpty()) {
                    submitButton.setIndeterminateProgressMode(false);
                    submitButton.setProgress(0);
                    logout();
                    ToastUtils.showToast(this, this, getResources().getString(R.string.some_error_occured));
                    return;
                }
                if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("12") || ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(this).getString("userroleid").equalsIgnoreCase("14")) {
                    // Example: role "13" with two entries of orgtype "1" and one of orgtype "2"
                    // gives childOrgList size 2, so ORG_LIST_COUNT "2", multiple_org and no_back
                    // are stored and this screen finishes.
                    if (childOrgList.size() > 1) { // Navigate from here
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("ORG_LIST_COUNT", "2");
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);
                        Intent intent = new Intent(this, CyleroOrgLanding.class);
                        startActivity(intent);
                        finish();
                    } else {
                        // childOrgList holds exactly one entry here, since the empty case returned
                        // above; unlike the multi-organisation branch, this branch does not call
                        // finish().
                        String strOrgId = childOrgList.get(0).getId();
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgidvalue", strOrgId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("ORG_LIST_COUNT", "1");
                        Intent intent = new Intent(this, LandingActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("trasport_menu", "false");
                        // The transport_name extra is copied from the parentorgname preference,
                        // not from the chosen organisation.
                        bundle.putString("transport_name", ManagerRegistry.getInstance().getPreferencesManager(this).getString("parentorgname"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else {
                    // Same branching as above for all other roles, using orgList.
                    if (orgList.size() > 1) { // Navigate from here
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("ORG_LIST_COUNT", "2");
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);
                        Intent intent = new Intent(this, CyleroOrgLanding.class);
                        startActivity(intent);
                        finish();
                    } else {
                        String strOrgId = orgList.get(0).getId();
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgidvalue", strOrgId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("ORG_LIST_COUNT", "1");
                        Intent intent = new Intent(this, LandingActivity.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("trasport_menu", "false");
                        bundle.putString("transport_name", ManagerRegistry.getInstance().getPreferencesManager(this).getString("parentorgname"));
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

            } else {
                // Any status other than "success" resets the button to idle, logs out and shows
                // the generic error toast.
                submitButton.setIndeterminateProgressMode(false);
                submitButton.setProgress(0);
                logout();
                ToastUtils.showToast(this, this, getResources().getString(R.string.some_error_occured));
            }

        } catch (org.json.JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onError(int loaderId, String error) {

    }

    @Override
    public void setErrorListener(ApiResponse error) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The check state is read from agreeCheckBox when submit is tapped, so this callback only
        // reads the id and changes nothing.
        buttonView.getId();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // The mode is read from the button label: the localized "submit" text means post
                // consent, and the "next" text means leave the terms view.
                if (submitButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.submit))) {
                    // Progress 0 is the idle state; any other value means a submit is already
                    // showing progress, and a tap then sets the button back to idle.
                    if (submitButton.getProgress() == 0) {
                        if (agreeCheckBox.isChecked()) {
                            AppUtils.hideKeyboardFromWindow(this,
                                    this.getWindow().getDecorView().getRootView().getWindowToken());
                            if (ManagerRegistry.getInstance().getNetworkMonitor(this).isConnected()) {
                                // Indeterminate mode at progress 50 shows the spinning state;
                                // postConsent then runs 500 ms later through a Handler on this
                                // thread's looper, and connectivity is not checked again at that
                                // point.
                                submitButton.setIndeterminateProgressMode(true);
                                submitButton.setProgress(50);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        postConsent();
                                    }
                                }, 500);
                            } else {
                                AppUtils.showNoInternetDialog(this);
                            }
                        } else {
                            ToastUtils.showToast(this, this, getResources().getString(R.string.consent_agree_check));
                        }
                    } else {
                        submitButton.setProgress(0);
                    }
                } else if (submitButton.getText().toString().equalsIgnoreCase(getResources().getString(R.string.next))) {
                    // Switching the label to submit first puts the button into posting mode for
                    // its next tap; setConsentViewVisible(false) then shows the check box, vehicle
                    // list, button and back arrow.
                    submitButton.setText(getResources().getString(R.string.submit));
                    setConsentViewVisible(false);
                }
                break;
            case R.id.ibtnBackArrow:
                // Returns to the terms view; the calls after it undo part of
                // setConsentViewVisible(true), keeping the button shown as "next" and the check
                // box INVISIBLE rather than GONE.
                setConsentViewVisible(true);
                submitButton.setText(getResources().getString(R.string.next));
                agreeCheckBox.setVisibility(View.INVISIBLE);
                submitButton.setVisibility(View.VISIBLE);
                break;

            case R.id.llScrollDownArrow:
                // Jumps to the top when the bottom was reached and to the bottom otherwise,
                // matching the arrow drawable set by the scroll listener.
                termsScrollView.fullScroll((scrolledToBottom) ? View.FOCUS_UP : View.FOCUS_DOWN);
                break;
        }
    }

    /**
     * true shows the terms scroll view, shadow and scroll arrow and hides the back arrow, check
     * box, vehicle label, vehicle list and submit button, while false flips each of these;
     * backArrowButton is null-checked because it is assigned in setupActionBar, not in initViews.
     */
    private void setConsentViewVisible(boolean visible) {
        termsScrollView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        shadowView.setVisibility((visible) ? View.VISIBLE : View.GONE);
        scrollDownArrowLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
        if (backArrowButton != null)
            backArrowButton.setVisibility((visible) ? View.GONE : View.VISIBLE);
        agreeCheckBox.setVisibility((visible) ? View.GONE : View.VISIBLE);
        vehicleLabel.setVisibility((visible) ? View.GONE : View.VISIBLE);
        vehicleListView.setVisibility((visible) ? View.GONE : View.VISIBLE);
        submitButton.setVisibility((visible) ? View.GONE : View.VISIBLE);
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets this WebView load every link itself
     * instead of passing it to another app.
     */
    private class UrlLoadingWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }
    }

}
