/*
 * Posts a JSON body that links a geo zone to a vehicle and passes the outcome to a listener. The
 * LoaderManager calls onCreateLoader with a Bundle, and buildBody turns it into JSON together with
 * the stored organisation id. The URL comes from the ASSIGN_GEO_ZONE config property. When the
 * RequestLoader finishes, onLoadFinished turns the ApiResponse into exactly one onResponse or
 * onError call, and every path uses request code 110.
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
 * Implements Loader to assign geo zones to a vehicle.
 */
public class AssignGeoZoneLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    /**
     * Holds the loader most recently built by onCreateLoader; each call to onCreateLoader replaces
     * it.
     */
    private RequestLoader request;

    private Context context;
    /**
     * Holds the last response body that parsed in onLoadFinished; a failed parse leaves the
     * earlier value in place.
     */
    org.json.JSONObject jsonBody = null;
    /**
     * Holds the value of the status key from that parsed body; it plays no part in choosing which
     * callback fires.
     */
    private Object status;
    private ApiResponseListener callback;

    /**
     * Instantiates a new AssignGeoZoneLoader.
     *
     */
    public AssignGeoZoneLoader(Context context, ApiResponseListener callback) {
        // The context is used for the config and preferences lookups in onCreateLoader and
        // buildBody.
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

        // args must be non-null, because buildBody reads both ids from it.
        byte[] body = buildBody(args);
        Log.i("Request", ">>>>>>>>>>" + new String(body));

        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("ASSIGN_GEO_ZONE");

        request = new RequestLoader(context, new ApiRequestInfo(url, "POST", headers, null, body));
        Log.i("URL",url );

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }
    /**
     * Returns UTF-8 JSON; for example, orgId "7", vehicle_id "42" and geozone_id "3" give
     * {"orgId":"7","vehicleId":"42","geoZoneList":"3"}. A missing bundle key makes getString
     * return null, and JSONObject.put with a null value drops that key instead of sending null.
     * Any exception is swallowed and the method returns null.
     */
    public byte[] buildBody(Bundle bundle) {

        String orgId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        String geozone_id = bundle.getString("geozone_id");
        String vehicle_id = bundle.getString("vehicle_id");

        org.json.JSONObject body = new org.json.JSONObject();
        try {

            body.put("orgId", orgId);
            body.put("vehicleId", vehicle_id);
            // The single geozone_id string is stored under geoZoneList as it is, not wrapped in an
            // array.
            body.put("geoZoneList", geozone_id);

            return body.toString().getBytes("UTF-8");

        } catch (Exception e) {

        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // With no body, every status ends as "Server Error"; for example, a 500 with null bytes
        // never reaches the "Internal Server Error" branch.
        if(data.getBytes()!=null){
            String response = new String(data.getBytes());
            try {
                // A parse failure only prints a stack trace; the status branch below still runs on
                // the raw bytes.
                jsonBody = new org.json.JSONObject(response);
                status = jsonBody.get("status");
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            // receive the response only if response is success.
            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    callback.onResponse(110, data.getBytes());
                } else {
                    callback.onError(110, "Server Error");
                }
            } else if (data.getStatusCode() == 400) {
                callback.onError(110, "User id not exist");
            } else if (data.getStatusCode() == 0) {
                callback.onError(110, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(110, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(110, "Server Error");
            } else {
                callback.onError(110, "Server Error");
            }
        }
        else {
            callback.onError(110, "Server Error");
        }


    }
}
