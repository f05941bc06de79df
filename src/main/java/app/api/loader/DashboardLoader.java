/*
 * Fetches dashboard data with a GET whose query names the organisation, a period and the user, and
 * passes the result to a listener. onCreateLoader reads the period from the Bundle's
 * dashboard_days and both ids from stored preferences. onLoadFinished checks whether the body
 * parses as JSON, then makes exactly one onResponse or onError call tagged with request code 122.
 */
package app.api.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import app.manager.RequestLoader;

import java.util.HashMap;

/**
 * Implements Loader to fetch the dashboard data.
 */
public class DashboardLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private RequestLoader request;
    private Context context;
    private ApiResponseListener callback;

    /**
     * Instantiates a new DashboardLoader.
     *
     */
    public DashboardLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        // add the header params.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // A GET carries no payload, so the body stays null.
        byte[] body = null;

        String strUrl = ManagerRegistry.getInstance().getConfigManager(context).getProperty("DASHBOARD");

        // Values go in without encoding; org "7", dashboard_days "30" and user "u1" give
        // base?OrgId=7&selectedPeriod=30&userId=u1. A missing dashboard_days key shows up as
        // selectedPeriod=null, and args must be non-null.
        strUrl = strUrl + "?OrgId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue")
                + "&selectedPeriod=" + args.getString("dashboard_days")
                + "&userId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid") ;

        Log.e("DashboardCall", ">>>>>>>>>>>>>" + strUrl);

        request = new RequestLoader(context, new ApiRequestInfo(strUrl, "GET", headers, null, body));
        Log.e("Live Tracking Status", strUrl);

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }


    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // Without bytes, every outcome is "Server Error"; for example, a 500 with a null body
        // never reaches "Internal Server Error".
        if(data.getBytes()!=null){
            String response = new String(data.getBytes());

            try {
                // The parsed object is thrown away; a parse error only prints a stack trace and
                // does not change which callback fires.
                new org.json.JSONObject(response);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            // receive the response only if response is success.
            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    callback.onResponse(122, data.getBytes());
                } else {
                    callback.onError(122, "Server Error");
                }
            } else if (data.getStatusCode() == 400) {
                callback.onError(122, "User id not exist");
            } else if (data.getStatusCode() == 0) {
                callback.onError(122, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(122, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(122, "Server Error");
            } else {
                callback.onError(122, "Server Error");
            }
        }

        else {
            callback.onError(122, "Server Error");
        }


    }
}
