/*
 * Shows a service location web page in a WebView, with a toolbar filter that switches between
 * three pages, and fills a ListView with service centres when a JSON array reply arrives. The
 * chosen page type is kept in selectedServiceType (0 authorised service, 1 direct contact, 2
 * wholesale). The filter popup reads that field to preselect a radio button and writes it on every
 * check change, and its Done button loads the page for the current value. loadServiceCenterPage
 * sets up the WebView and opens the type-0 page at start, matching the field's default.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.adapter.ServiceCenterAdapter;
import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.ServiceCenterVo;
import util.AppUtils;
import util.Logger;

import com.wabco.eicher.R;

import java.util.ArrayList;
import java.util.List;

public class FindLocationActivity extends LandingActivity2 implements ApiResponseListener {
    private Context context;
    private Toolbar toolBar, filterToolBar;
    private WebView webView;
    private LinearLayout serviceDetailsLayout;
    private PopupWindow filterPopup;
    private ListView serviceCenterList;
    /**
     * Holds 0, 1 or 2 as set by the filter's radio buttons; it starts at 0, so the first popup
     * preselects the authorised-service option.
     */
    private int selectedServiceType = 0;
    ProgressBar progressBar;
TextView redirectText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authorised_service_details_fragment);
        context = this;
        initViews();
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.servicecenter_view);
        serviceDetailsLayout = (LinearLayout) findViewById(R.id.authorised_service_details_fragment);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolBar = (Toolbar) findViewById(R.id.tool_bar_id);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            filterToolBar = (Toolbar) findViewById(R.id.filter_tool_bar);
        }
        // Tapping anywhere on the filter toolbar opens a new filter popup.
        filterToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup();
            }
        });
        setupToolbar("FIND LOCATION");

        serviceCenterList=(ListView)findViewById(R.id.service_center_list);
        progressBar=(ProgressBar)findViewById(R.id.service_center_progressbar);
        redirectText=(TextView) findViewById(R.id.redirect_txt);
        // The progress bar and redirect text must be looked up before this call, because the
        // WebViewClient it installs hides them.
        loadServiceCenterPage();


    }

    private void showFilterPopup() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.filter_layout, null);
        // A new PopupWindow is built on each open and kept in filterPopup, which the Done handler
        // dismisses.
        filterPopup = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RadioButton authoriseService = (RadioButton) layout.findViewById(R.id.authorised_service);
        RadioButton directContact = (RadioButton) layout.findViewById(R.id.direct_contact);
        RadioButton wholesale = (RadioButton) layout.findViewById(R.id.wholesale);
        RadioGroup serviceType = (RadioGroup) layout.findViewById(R.id.service_selection);
        Button doneButton = (Button) layout.findViewById(R.id.done_button);
        // Preselects the radio for the saved type; 0, and any value other than 1 or 2, checks the
        // authorised-service button.
        if(selectedServiceType!=0) {
            if (selectedServiceType == 1)
                directContact.setChecked(true);
            else if (selectedServiceType == 2)
                wholesale.setChecked(true);
            else
                authoriseService.setChecked(true);

        }else
            authoriseService.setChecked(true);
        // The field is updated on each check, not only on Done, so the next popup preselects the
        // last pick.
        serviceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.authorised_service:
                        selectedServiceType = 0;
                        break;
                    case R.id.direct_contact:
                        selectedServiceType = 1;
                        break;
                    case R.id.wholesale:
                        selectedServiceType = 2;
                        break;
                }
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (filterPopup.isShowing())
                    filterPopup.dismiss();

                // Loads the page for the chosen type; any value other than 1 or 2 loads the same
                // page as type 0.
                if(selectedServiceType !=0 ){
                    if (selectedServiceType == 1)
                        webView.loadUrl("https://service-locator.example/?page_id=243");
                    else if (selectedServiceType == 2)
                        webView.loadUrl("https://service-locator.example/?page_id=245");
                    else
                        webView.loadUrl("https://service-locator.example/?page_id=241");
                }
                else
                    webView.loadUrl("https://service-locator.example/?page_id=241");
            }
        });
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from LOLLIPOP on, so older devices show the popup without
            // elevation.
            filterPopup.setElevation(5.0f);
        }

        // Anchored to the top-right corner of serviceDetailsLayout with no offset.
        filterPopup.showAtLocation(serviceDetailsLayout, Gravity.TOP | Gravity.RIGHT, 0, 0);
    }

    @Override
    public void onResponse(int loaderId, byte[] response) {

        try {
            dismissProgressDialog();
            String responseString = new String(response);
            // The reply must be a top-level JSON array, and each element needs address, city,
            // state and customerType; a single missing field throws, so no list is set and the
            // error is only logged.
            org.json.JSONArray jsonArray = new org.json.JSONArray(responseString);
            List<ServiceCenterVo> list=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++){
                org.json.JSONObject jsonObject=jsonArray.getJSONObject(i);
                String address=jsonObject.getString("address");
                String city=jsonObject.getString("city");
                String state=jsonObject.getString("state");
                String customerType=jsonObject.getString("customerType");
                // ServiceCenterVo takes state before city, the reverse of the order they are read
                // above.
                list.add(new ServiceCenterVo(address, state, city,customerType));
            }

            ServiceCenterAdapter adapter = new ServiceCenterAdapter(FindLocationActivity.this, list);
            // The adapter is attached through runOnUiThread, so the ListView is only touched on
            // the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    serviceCenterList.setAdapter(adapter);
                }
            });
        } catch (Exception e) {
            Logger.log("EXCEPTION", e.toString(), 1);
        }
    }
    @Override
    public void onError(int loaderId, String error) {

    }

    @Override
    public void setErrorListener(ApiResponse error) {

    }
    /**
     * The parameter is used as the toolbar title, and the subtitle is the childorgname preference
     * when it is not null, else parentorgname; nothing is set before LOLLIPOP, and the back arrow
     * hides the keyboard and finishes the activity.
     */
    public void setupToolbar(String vehicleId) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolBar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
            toolBar.setTitle(vehicleId);
            if (ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname") != null) {
                toolBar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("childorgname"));
            } else
                toolBar.setSubtitle(ManagerRegistry.getInstance().getPreferencesManager(this).getString("parentorgname"));
            toolBar.setLogo(null);
            setSupportActionBar(toolBar);
            toolBar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.hideKeyboard((FindLocationActivity) context);
                    ((FindLocationActivity) context).finish();
                }
            });
        }
    }


    public void loadServiceCenterPage() {

        // JavaScript is on and form data is not saved; history and the cache, including disk
        // files, are cleared before the load so the page is fetched fresh.
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webView.clearHistory();
        webView.clearCache(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                // The redirect text is hidden as soon as the new page becomes visible;
                // onPageFinished hides it again along with the progress bar.
                redirectText.setVisibility(View.GONE);
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The progress bar is hidden only here, once a page has finished loading.
                Log.e("onPageFinished","onPageFinished");
                redirectText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

        });

        webView.loadUrl("https://service-locator.example/?page_id=241");

    }
}
