/*
 * Fetches a vehicle's playback history for a time range with a GET request run by the androidx
 * Loader framework, and hands the result to an ApiResponseListener. onCreateLoader reads the
 * vehicle and both ends of the range from the bundle. It builds a query URL on the configured
 * API_PLAYBACK_HISTORY base and wraps it in a RequestLoader. onLoadFinished then maps the
 * ApiResponse to onResponse or onError, always with request code 121, whatever id the loader was
 * started with.
 */
package app.api.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import app.manager.RequestLoader;
import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class PlaybackHistoryLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private ApiResponseListener callback;
    private RequestLoader request;


    public PlaybackHistoryLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int i, Bundle bundle) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The bundle must be non-null and must carry a VehicleInfo under vehicle_vo_obj, plus both
        // date strings. A missing date comes back null and makes replace throw below.
        VehicleInfo vinfo = bundle.getParcelable("vehicle_vo_obj");
        String startDate = bundle.getString("vehicle_history_state_date");
        String endDate = bundle.getString("vehicle_history_end_date");

        // Only spaces are escaped, so "a b" becomes "a%20b". Other characters in the dates, and
        // the orgId and vehicle id below, go into the query as they are.
        startDate = startDate.replace(" ", "%20");
        endDate = endDate.replace(" ", "%20");


        // The org id is read from stored preferences under orgidvalue, and both odometer bounds
        // are fixed at zero.
        String url = ManagerRegistry.getInstance().
                getConfigManager(context).getProperty("API_PLAYBACK_HISTORY") +
                "?orgId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue")
                + "&truckid=" + vinfo.getVehicleId()
                + "&startdate=" + startDate
                + "&enddate=" + endDate
                + "&startOdometer=0&endOdometer=0";
        Log.e("Playback Service",""+url);

        ApiRequestInfo requestInfo = new ApiRequestInfo(url,
                "GET", headers, null, null);

        request = new RequestLoader(context, requestInfo);
        Log.e("Live Tracking Status", url);
        return request;
    }

    /**
     * A success with a non-null body goes to onResponse, even when the body is empty. Failed
     * statuses 400, 0 and 500 get their own messages. A null body or a failed 404 ends in the
     * generic "Server Error", and so does any other failed status.
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // data must be non-null, since these lines dereference it before any check.
        Log.e("Content", ":::" + " " + data.getBytes());
        Log.e("Message", ":::" + " " + data.getMessage());
        Log.e("StatusCode", ":::" + " " + data.getStatusCode());

        if (data.getBytes() != null) {
            String resopnse = new String(data.getBytes());

            try {
                // The response text is logged only when it parses as a JSON object. A parse
                // failure is printed and does not change which callback runs.
                JSONObject json = new JSONObject(resopnse);
                Log.i("Play Back Response", resopnse);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            if (data.isSuccess()) {
                if (data.getBytes() != null && data.getBytes().length > 0) {
                /*
                 * Success response, notifying the callback.
                 */
                    callback.onResponse(121, data.getBytes());
                    return;
                } else {
                /*
                 * Empty content is passed on to the callback as it is.
                 */
                    callback.onResponse(121, data.getBytes());
                    return;
                }
            } else {
            /*
             * Check for other error response like 404, 500 etc
             */
                if (data.getStatusCode() == 400) {

                    callback.onError(121, "User id not exist");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 0) {

                    callback.onError(121, "Server Error..Please try again later!");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 500) {

                    callback.onError(121, "Internal Server Error");
                    return; // notify error callback and return

                } else if (data.getStatusCode() != 404) {
                    callback.onError(121, "Server Error");
                    return;
                }
            }
        }

        callback.onError(121, "Server Error");
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

}
