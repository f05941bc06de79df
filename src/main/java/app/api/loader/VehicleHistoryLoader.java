/*
 * Requests a vehicle's history between two dates by POSTing a JSON body to the configured
 * "GET_VEHICLE_HISTORY_HOURLY_BASIS" URL, and reports to an ApiResponseListener under id 139.
 * onCreateLoader passes its Bundle to buildRequestBody, which combines the imei, the dates and the
 * type from the Bundle with the stored organisation and user ids. onLoadFinished logs the full
 * reply, reads its "message" field into responseValue and then makes one listener call.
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
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class VehicleHistoryLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public VehicleHistoryLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // args must carry the vehicle_history_* keys and "type". A null Bundle throws in
        // buildRequestBody before its try, so the exception leaves onCreateLoader.
        byte[] data = buildRequestBody(args);
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GET_VEHICLE_HISTORY_HOURLY_BASIS");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("URL", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    public byte[] buildRequestBody(Bundle args) {

        String endDate = args.getString("vehicle_history_end_date");
        // The start date key is spelled "vehicle_history_state_date", and callers must use that
        // exact key.
        String startDate = args.getString("vehicle_history_state_date");
        Log.e("End Date", ">>>>>>" + endDate);
        Log.e("Start Date", ">>>>>>" + startDate);
        String imei = args.getString("vehicle_history_imei");
        String type = args.getString("type");
        String orgidVal = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        JSONObject jsonStore = new JSONObject();
        try {
            // Keys are lower-case "enddate", "orgid" and "startdate" but camel-case "userId". A
            // null value for any of them drops that key.
            jsonStore.put("enddate", endDate);
            jsonStore.put("orgid", orgidVal);
            jsonStore.put("imei", imei);
            jsonStore.put("startdate", startDate);
            jsonStore.put("userId", ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid"));
            jsonStore.put("type", type);
            // Only the string "1" adds a numeric limit of 5000. For example, type "1" adds
            // "limit":5000, while type "2" or a missing type leaves it out. The null check keeps
            // equals from being called on null.
            if (type != null) {
                if (type.equals("1")) {
                    jsonStore.put("limit", 5000);
                }
            }

            String JSON_STRING = jsonStore.toString();
            System.out.println("---------------" + JSON_STRING + "----------------------");
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            // Failures are logged with the exception text and give a null body.
            Log.e("GET HISTORY CALLBACK", "FORMING JSON " + e.toString());
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            Log.i(">>>>>>>>>>>>", ">>>>>>>>>>>>>" + responseString);
            try {
                json = new JSONObject(responseString);
                // This loader reads "message" rather than "status". A missing key throws
                // JSONException, which is only printed, so json is updated but responseValue is
                // not.
                responseValue = json.get("message");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success wins over any status code. An empty successful body, or a status outside
            // 400, 0, 500 and 404, gets "Server Error".
            if (response.isSuccess()) {
                // Since the outer test excludes null, an empty successful reply is the only case
                // here that becomes onError.
                if (response.getBytes() != null && response.getBytes().length > 0) {

                    // The listener gets the raw bytes that were logged above.
                    callback.onResponse(139, response.getBytes());
                } else {
                    callback.onError(139, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "User id not exist";
                callback.onError(139, message);
                return;

            } else if (response.getStatusCode() == 0) {
                String message = "Server Error..Please try again later!";
                callback.onError(139, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(139, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(139, message);
                return;


            } else {
                callback.onError(139, "Server Error");
            }


        } else {
            // A null body reports "Server Error" without logging anything.
            String message = "Server Error";
            callback.onError(139, message);
            return;


        }

    }

}
