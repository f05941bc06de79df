/*
 * Fetches the geozone list for the organisation whose id is stored under "orgidvalue" and reports
 * the outcome to an ApiResponseListener. LoaderManager calls onCreateLoader, which builds a JSON
 * POST body and a RequestLoader aimed at the configured "GET_GEO_ZONE_LIST" URL. When that loader
 * delivers, onLoadFinished turns the ApiResponse into exactly one listener call tagged 116. The
 * loader and the parsed reply are kept in fields and are overwritten on each load.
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

public class GeoZoneLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    /**
     * Context is kept for the config and preference lookups in both callbacks, and callback
     * receives every result.
     */
    public GeoZoneLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The body is built before the URL is looked up. If building failed, the body is null and
        // is still handed to the request.
        byte[] data = buildRequestBody(args);
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GET_GEO_ZONE_LIST");
        // The new loader replaces any earlier one in the field, and LoaderManager manages it from
        // here on.
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("URL--- GetGeozoneList", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Produces UTF-8 JSON of the form {"orgId": value} from the stored "orgidvalue" preference.
     * args must be non-null, because getString is called on it before the try. Any exception
     * inside the try, including UnsupportedEncodingException from getBytes, yields null instead of
     * throwing.
     */
    public byte[] buildRequestBody(Bundle args) {
        String vehId = args.getString("vehicle_id");
        JSONObject jsonStore = new JSONObject();
        try {
            // With org.json, a null preference value removes the key, so the body becomes {}.
            jsonStore.put("orgId", ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue"));

            String JSON_STRING = jsonStore.toString();
            System.out.println("--------------" + JSON_STRING + "------------------");
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // A null body ends in onError "Server Error" at the bottom, whatever the status.
        if (response.getBytes() != null) {
            // The bytes are decoded with the platform default charset.
            String responseString = new String(response.getBytes());
            try {
                // The parsed reply and its "status" are only stored. A parse failure is printed,
                // and the routing below still runs on the raw response.
                json = new JSONObject(responseString);
                responseValue = json.get("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is checked first. An empty successful body, or a status outside 400, 0, 500
            // and 404, gets "Server Error".
            if (response.isSuccess()) {
                // The null test repeats the outer one, so length alone decides here: a successful
                // reply with zero bytes becomes onError.
                if (response.getBytes() != null && response.getBytes().length > 0) {

                    // The listener gets the raw bytes, not the parsed json, and must parse them
                    // itself.
                    callback.onResponse(116, response.getBytes());
                } else {
                    callback.onError(116, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "Server Error..Please try again later!";
                callback.onError(116, message);
                return;

            } else if (response.getStatusCode() == 0) {
                String message = "Server Error..Please try again later!";
                callback.onError(116, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(116, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(116, message);
                return;


            } else {
                callback.onError(116, "Server Error");
            }


        } else {
            String message = "Server Error";
            callback.onError(116, message);
            return;


        }

    }

}
