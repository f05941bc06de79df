/*
 * Sends a GET to the endpoint configured under VEHICLE_LIST, with the organisation and role ids
 * from preferences in the query, and reports the outcome to an ApiResponseListener. onCreateLoader
 * assembles the URL and wraps it in a RequestLoader; it reads neither its id nor the args bundle.
 * onLoadFinished maps the response to onResponse with the raw bytes or to onError with a message,
 * each call tagged with id 134.
 */
package app.api.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import app.manager.RequestLoader;
import api.model.ApiRequestInfo;
import api.model.ApiResponse;

import java.util.HashMap;

public class VehicleListLoader2 implements LoaderCallbacks<ApiResponse> {

    private RequestLoader loader;
    private Context context;
    private ApiResponseListener callback;

    public VehicleListLoader2(Context context, ApiResponseListener callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // With orgidvalue "12" and userroleid "3" this is BASE_URL, then the VEHICLE_LIST value,
        // then "?orgid=12&roleid=3&orgtype=6"; a key never stored is concatenated as the text
        // null.
        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("VEHICLE_LIST") + "?orgid=" +
                ManagerRegistry.getInstance().
                        getPreferencesManager(context).getString("orgidvalue") + "&roleid=" +  ManagerRegistry.getInstance().getPreferencesManager(context).
                getString("userroleid") + "&orgtype=6";
        // A GET with no body, so nothing beyond the URL and header carries request data.
        ApiRequestInfo requestInfo = new ApiRequestInfo(url, "GET", headers, null,
                null);
        loader = new RequestLoader(context, requestInfo);
         Log.e("VEHICLE_LIST ---- >>>>>>>>>", url);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // Checked first, so a null body gives an error whatever the status code and the branches
        // below always see a body.
        if (response.getBytes() == null) {
            callback.onError(134, "Server Error");
        } else {
            // A success with an empty body, or a failing code other than 400, 0, 500 and 404,
            // gets "Server Error".
            if (response.isSuccess()) {
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    callback.onResponse(134, response.getBytes());
                } else {
                    callback.onError(134, "Server Error");
                }
            } else if (response.getStatusCode() == 400) {
                // A 400 is reported as a missing user id, and code 0 as a try-later server error.
                callback.onError(134, "User id not exist");
            } else if (response.getStatusCode() == 0) {
                callback.onError(134,
                        "Server Error..Please try again later!");
            } else if (response.getStatusCode() == 500) {
                callback.onError(134, "Internal Server Error");
            }else if (response.getStatusCode() == 404) {
                callback.onError(134, "Server Error");
            } else {
                callback.onError(134, "Server Error");
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }
}
