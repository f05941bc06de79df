/*
 * Fetches the driver master list for the stored organisation with a GET request and passes the
 * result to a listener. onCreateLoader needs nothing from the Bundle, because the only query value
 * comes from preferences. onLoadFinished logs the response and makes exactly one onResponse or
 * onError call.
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
 * Implements Loader to fetch the driver master data.
 */
public class DriverMasterLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private RequestLoader request;
    private Context context;
    private ApiResponseListener callback;

    /**
     * Instantiates a new DriverMasterLoader.
     *
     */
    public DriverMasterLoader(Context context, ApiResponseListener callback) {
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

        String strUrl = ManagerRegistry.getInstance().getConfigManager(context).getProperty("DRIVER_MASTER");
        // Org "7" gives base?OrgId=7, and the value is appended without encoding.
        strUrl = strUrl + "?OrgId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");

        Log.e("CAN DATA ", "Request GET :::" + strUrl);
        // args is not read anywhere here, so a null Bundle does no harm.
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

        // Concatenating the byte array logs its type and hash code, not its text.
        Log.e("Content", "::: " + data.getBytes());
        Log.e("Message", "::: " + data.getMessage());
        Log.e("StatusCode", "::: " + data.getStatusCode());

        // A null body reports "Server Error" regardless of the status code.
        if(data.getBytes()!=null){
            // receive the response only if response is success.
            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    // Data is delivered under request code 127, while every error path in this
                    // method uses 123, so a listener sees two different codes from this loader.
                    callback.onResponse(127, data.getBytes());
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
