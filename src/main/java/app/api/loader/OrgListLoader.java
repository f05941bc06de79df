/*
 * Requests the organisation list for the stored "parentorgid" as a JSON POST to the configured
 * "ORG_LIST_API" URL and reports to an ApiResponseListener under id 117. onCreateLoader builds the
 * body and the RequestLoader, and onLoadFinished turns the reply into exactly one onResponse or
 * onError call. Unlike in the other loaders in this package, context, loader and callback are
 * package-private here, so other classes in app.api.loader can read them.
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

public class OrgListLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    Context context;
    RequestLoader loader;
    ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public OrgListLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // buildRequestBody takes no arguments, so args is never consulted and the body depends
        // only on stored preferences.
        byte[] data = buildRequestBody();
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("ORG_LIST_API");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("API_GETVEHICLELIST", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Returns {"orgid": parentorgid} as UTF-8. The key is lower-case "orgid" here, while
     * GeoZoneLoader sends "orgId". A null preference drops the key, and any exception is printed
     * and gives null.
     */
    public byte[] buildRequestBody() {
        String orgidVal = ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid");
        JSONObject jsonStore = new JSONObject();
        try {
            jsonStore.put("orgid", orgidVal);
            String JSON_STRING = jsonStore.toString();
            Log.e("Org List ", "-------" + JSON_STRING);
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // The whole status routing is gated on a non-null body, so a null body gives "Server
        // Error" even when the request reports success.
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            try {
                // Parsing only feeds the json and responseValue fields and the console print. A
                // JSONException is printed, and the reply is still routed.
                json = new JSONObject(responseString);
                responseValue = json.get("status");
                System.out.println("Org List ----- reponse" + responseValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is checked before any status code. An empty successful body, or a status
            // other than 400, 0, 500 or 404, gets "Server Error".
            if (response.isSuccess()) {

                // Only length matters here, because the outer test already ruled out null, so an
                // empty successful reply becomes onError.
                if (response.getBytes() != null && response.getBytes().length > 0) {

                    // The raw bytes go to the listener, which parses them on its own.
                    callback.onResponse(117, response.getBytes());
                } else {
                    callback.onError(117, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "User id not exist";
                callback.onError(117, message);
                return;

            } else if (response.getStatusCode() == 0) {
                // Example: status 0 with a non-null body and isSuccess false lands here with the
                // retry message.
                String message = "Server Error..Please try again later!";
                callback.onError(117, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(117, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(117, message);
                return;

            } else {
                callback.onError(117, "Server Error");
            }


        } else {
            // No bytes at all gives the same text as a 404.
            String message = "Server Error";
            callback.onError(117, message);
            return;


        }

    }
}
