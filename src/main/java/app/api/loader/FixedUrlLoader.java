/*
 * Runs a GET request against a URL fixed at construction through the androidx Loader framework,
 * and turns the resulting ApiResponse into a call on ApiResponseListener. LoaderManager first
 * calls onCreateLoader, which builds a RequestLoader with a JSON content type header. It then
 * calls onLoadFinished, which sends the body to onResponse or a message to onError. Every callback
 * carries the requestCode given to the constructor, so one listener can tell several instances
 * apart. Each finished load with non-null data leads to exactly one callback call.
 */
package app.api.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.manager.RequestLoader;
import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class FixedUrlLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private ApiResponseListener callback;
    /**
     * Replaced by a new RequestLoader on every onCreateLoader call.
     */
    private RequestLoader request;
    /**
     * Passed back unchanged as the first argument of every onResponse or onError call made by this
     * instance.
     */
    private int requestCode;
    private String url;



    public FixedUrlLoader(String url,int requestCode,Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
        this.requestCode = requestCode;
        this.url = url;
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int i, Bundle bundle) {
        // The loader id and bundle are ignored, so only the url field chosen at construction
        // shapes the request.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        ApiRequestInfo requestInfo = new ApiRequestInfo(url,
                "GET", headers, null, null);

        request = new RequestLoader(context, requestInfo);
        return request;
    }

    /**
     * A successful empty body is reported as an error here, and a failed 404 is handled
     * explicitly. Failed statuses other than 400, 0, 500 and 404 get "Server Error" too.
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // These lines dereference data, so a null result throws here. Concatenating the byte array
        // logs its object identity, not its text.
        Log.e("Content", ":::" + " " + data.getBytes());
        Log.e("Message", ":::" + " " + data.getMessage());
        Log.e("StatusCode", ":::" + " " + data.getStatusCode());

        if (data.getBytes() != null) {
            String resopnse = new String(data.getBytes());

            try {
                // The parsed object is not kept, and a JSONException is only printed. A body that
                // is not JSON still goes through the branches below.
                JSONObject json = new JSONObject(resopnse);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            Log.e(">>>>>>>>>", "VVVVVVVVVVVVVv" + data.isSuccess());
            if (data.isSuccess()) {
                if (data.getBytes() != null && data.getBytes().length > 0) {
                /*
                 * Success response, notifying the callback.
                 */
                    callback.onResponse(requestCode, data.getBytes());
                    return;
                } else if(data.getBytes().length==0) {
                   /*
                    * Empty content is reported as an error.
                    */
                    callback.onError(requestCode, "ContentLength is zero,Please try after some time");
                    return;

                }
            } else {
            /*
             * Check for other error response like 404, 500 etc
             */
                if (data.getStatusCode() == 400) {

                    callback.onError(requestCode, "User id not exist");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 0) {

                    callback.onError(requestCode, "Server Error..Please try again later!");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 500) {

                    callback.onError(requestCode, "Internal Server Error");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 404) {
                    callback.onError(requestCode, "Server Error");
                    return;
                } else {
                    callback.onError(requestCode, "Server Error");
                    return;
                }
            }
        }

        // Reached only when the body is null, because every branch inside the non-null case
        // returns.
        callback.onError(requestCode, "Server Error");
    }


    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }
}
