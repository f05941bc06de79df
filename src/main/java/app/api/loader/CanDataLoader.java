/*
 * Fetches a vehicle's CAN data with a GET request and passes the outcome to a listener.
 * onCreateLoader builds the URL from the CAN_DATA_API config property, the stored organisation id
 * and the Bundle's vehicle_id. onLoadFinished logs the response fields and turns them into exactly
 * one onResponse or onError call, all tagged with request code 123. The body reaches the listener
 * as raw bytes and is not parsed here.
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
 * Implements Loader to fetch the CAN data of the vehicle.
 */
public class CanDataLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private RequestLoader request;

    private Context context;
    private ApiResponseListener callback;

    /**
     * Instantiates a new CanDataLoader.
     *
     */
    public CanDataLoader(Context context, ApiResponseListener callback) {
        // The context serves the config and preferences lookups in onCreateLoader.
        this.context = context;
        this.callback = callback;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        String strUrl = ManagerRegistry.getInstance().getConfigManager(context).getProperty("CAN_DATA_API");
        // Query values are appended as they are, without encoding; a base URL with org "7" and
        // vehicle "42" gives base?OrgId=7&vehicleId=42. A missing vehicle_id key shows up as
        // vehicleId=null, and a null args Bundle throws here.
        strUrl = strUrl + "?OrgId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue")
                + "&vehicleId=" + args.getString("vehicle_id");

        Log.e("CAN DATA ", "Request GET :::" + strUrl);
        // A GET carries no payload, so the body argument is null.
        request = new RequestLoader(context, new ApiRequestInfo(strUrl, "GET", headers, null, null));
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
        // Concatenating a byte array logs its type and hash code, not the response text.
        Log.i("Content", "::: " + data.getBytes());
        Log.i("Message", "::: " + data.getMessage());
        Log.i("StatusCode", "::: " + data.getStatusCode());

        // A null body reports "Server Error" whatever the status code, so the status-specific
        // messages only appear when bytes are present.
        if(data.getBytes()!=null){
            // receive the response only if response is success.
            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    callback.onResponse(123, data.getBytes());
                } else {
                    callback.onError(123, "Server Error");
                }
            } else if (data.getStatusCode() == 400) {
                callback.onError(123, "User id not exist");
            } else if (data.getStatusCode() == 0) {
                callback.onError(123, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(123, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(123, "Server Error");
            } else {
                callback.onError(123, "Server Error");
            }
        }
        else {
            callback.onError(123, "Server Error");
        }
    }
}
