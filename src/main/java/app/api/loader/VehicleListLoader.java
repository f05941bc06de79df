/*
 * Requests the vehicle list for the stored organisation and user by POSTing their ids to the
 * configured "GetVehicleList" URL, and reports the result to an ApiResponseListener under id 103.
 * The Bundle given to onCreateLoader is not read, because buildRequestBody draws on preferences
 * only. onLoadFinished checks for a body, logs its length, parses it into the json field and then
 * makes exactly one onResponse or onError call.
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

public class VehicleListLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public VehicleListLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        byte[] data = buildRequestBody();
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GetVehicleList");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("API_GETVEHICLELIST", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    public byte[] buildRequestBody() {
        // Both ids are fetched through ManagerRegistry on every call, so each new load sends the
        // values stored at that moment.
        String orgidVal = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        JSONObject jsonStore = new JSONObject();
        try {
            // The key is lower-case "orgid" alongside camel-case "userId". A null preference
            // removes its key from the body.
            jsonStore.put("orgid", orgidVal);
            jsonStore.put("userId", ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid"));


            String JSON_STRING = jsonStore.toString();
            Log.e("Veh List ", "-------" + JSON_STRING);
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            // Any exception yields a null body with no log entry.
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // Without a body, routing goes straight to the final else.
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            Log.e("Response", "REsponse" + responseString.length());
            try {
                // A parse failure is printed, and the reply is still routed on isSuccess and the
                // status code.
                json = new JSONObject(responseString);
                responseValue = json.get("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isSuccess is tested before the status codes. An empty successful body, or any status
            // other than 400, 0, 500 or 404, gets "Server Error".
            if (response.isSuccess()) {
                // Length alone decides here, since the outer check already ruled out null.
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    callback.onResponse(103, response.getBytes());
                } else {
                    callback.onError(103, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "User id not exist";
                callback.onError(103, message);
                return;

            } else if (response.getStatusCode() == 0) {
                String message = "Server Error..Please try again later!";
                callback.onError(103, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(103, message);
                return;

            } else if (response.getStatusCode() == 404) {
                // Example: isSuccess false with status 404 gives onError(103, "Server Error"), the
                // same text as an unlisted status such as 503.
                String message = "Server Error";
                callback.onError(103, message);
                return;

            } else {
                callback.onError(103, "Server Error");
            }

        } else {
            // This is the same error text used for an unlisted status.
            String message = "Server Error";
            callback.onError(103, message);
            return;

        }

    }

}
