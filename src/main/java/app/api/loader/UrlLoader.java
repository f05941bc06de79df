/*
 * Runs a GET request for a URL handed in through the loader's bundle under the key URL, using the
 * androidx Loader framework. It reports the result to an ApiResponseListener with request code
 * 124. onCreateLoader wraps the URL, with a JSON content type header, in a RequestLoader.
 * onLoadFinished sends a non-empty successful body to onResponse and everything else to onError.
 * The body is not parsed here, so any non-empty content on a success counts as a response.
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

import java.util.HashMap;

public class UrlLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private ApiResponseListener callback;
    private RequestLoader request;


    public UrlLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int i, Bundle bundle) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The bundle must be non-null. The URL is read from it twice, once for the request and
        // once for the log below.
        ApiRequestInfo requestInfo = new ApiRequestInfo(bundle.getString("URL"),
                "GET", headers, null, null);

        request = new RequestLoader(context, requestInfo);
        Log.e("Live Tracking Status", bundle.getString("URL"));
        return request;
    }

    /**
     * A null body, a successful but empty body and a failed status other than 400, 0 or 500 end in
     * "Server Error".
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // data must be non-null, since these lines dereference it first. Concatenating the byte
        // array logs its identity, not its text.
        Log.e("Content", ":::" + " " + data.getBytes());
        Log.e("Message", ":::" + " " + data.getMessage());
        Log.e("StatusCode", ":::" + " " + data.getStatusCode());

        if (data.getBytes() != null) {

            if (data.isSuccess()) {
                if (data.getBytes() != null && data.getBytes().length > 0) {
                /*
                 * Success response, notifying the callback.
                 */
                    Log.e("Content", ":::" + " " + (new String(data.getBytes())));
                    callback.onResponse(124, data.getBytes());
                    return;
                } else {
                /*
                 * Empty content is reported as an error.
                 */
                    callback.onError(124, "Server Error");
                    return;
                }
            } else {
            /*
             * Check for other error response like 404, 500 etc
             */
                if (data.getStatusCode() == 400) {

                    callback.onError(124, "User id not exist");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 0) {

                    callback.onError(124, "Server Error..Please try again later!");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 500) {

                    callback.onError(124, "Internal Server Error");
                    return; // notify error callback and return

                } else if (data.getStatusCode() != 404) {
                    callback.onError(124, "Server Error");
                    return;
                }
            }
        }

        // Only a null body or a failed status of 404 reaches this line.
        callback.onError(124, "Server Error");
    }


    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

}
