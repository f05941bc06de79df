/*
 * Posts one vehicle's id and the stored organisation id as JSON to the endpoint configured under
 * VIEW_GEO_ZONE_VEHICLE, acting as the LoaderManager callbacks for that request. onCreateLoader
 * builds the body from the args bundle and preferences, resolves the URL through the registry's
 * server config and wraps both in a RequestLoader. When the load ends, onLoadFinished turns the
 * response into onResponse with the raw bytes or onError with a message, each call tagged with id
 * 107.
 */
package app.api.loader;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.loader.app.LoaderManager.LoaderCallbacks;
import androidx.loader.content.Loader;

import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import app.manager.RequestLoader;
import api.model.ApiRequestInfo;
import api.model.ApiResponse;
import api.model.VehicleInfo;
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class GeoZoneVehicleLoader implements LoaderCallbacks<ApiResponse> {

    /**
     * The RequestLoader from the latest onCreateLoader call; each call replaces it.
     */
    private RequestLoader loader;
    private Context context;
    private ApiResponseListener callback;
    JSONObject json;
    private Object status;

    public GeoZoneVehicleLoader(Context context, ApiResponseListener callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // args is passed straight in, so a null bundle or one without the vehicle parcel throws
        // inside buildRequestBody.
        byte[] requestBody = buildRequestBody(args);
        // ServerConfig.getProperty joins BASE_URL and the VIEW_GEO_ZONE_VEHICLE value into this
        // URL.
        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("VIEW_GEO_ZONE_VEHICLE");
        ApiRequestInfo requestInfo = new ApiRequestInfo(url, "POST", headers, null, requestBody);
        loader = new RequestLoader(context, requestInfo);

        Log.e("URL",url);
        return loader;
    }

    /*
    Bundle will contain the selected vehicle object
     */

    public byte[] buildRequestBody(Bundle args) {
        byte[] requestBody = null;
        // Null if never stored; org.json's put then removes the key, so the body goes out without
        // orgId.
        String orgid = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        VehicleInfo vehicle = args.getParcelable("vehicle_vo_obj");
        int vehicleid = vehicle.getVehicleId();

        JSONObject request = new JSONObject();
        Logger.debug("vehicle id" + vehicleid);
        try {
            request.put("orgId", orgid);
            request.put("vehicleId", vehicleid);
            // With orgId "5" and vehicle 42 this yields {"orgId":"5","vehicleId":42} as UTF-8
            // bytes; any exception leaves requestBody null, and null is returned.
            requestBody = request.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }

        return requestBody;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        if (response.getBytes() != null) {

            String jsonResult = new String(response.getBytes());

            try {
                // A body that is not a JSON object or has no status key is only printed; the
                // dispatch below runs anyway, since it reads only isSuccess and the status code.
                json = new JSONObject(jsonResult);
                status = json.get("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A success with an empty body, or a failing code other than 400, 0, 500 and 404,
            // gets "Server Error".
            if (response.isSuccess()) {
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    callback.onResponse(107, response.getBytes());
                } else {
                    callback.onError(107, "Server Error");
                }
            } else if (response.getStatusCode() == 400) {
                // A 400 is reported as a missing user id, code 0 as a try-later error and 500 as
                // an internal error.
                callback.onError(107, "User id not exist");
            } else if (response.getStatusCode() == 0) {
                callback.onError(107,
                        "Server Error..Please try again later!");
            } else if (response.getStatusCode() == 500) {
                callback.onError(107, "Internal Server Error");

            } else if (response.getStatusCode() == 404) {
                callback.onError(107, "Server Error");
            } else {
                callback.onError(107, "Server Error");
            }
        } else {
            callback.onError(107, "Server Error");
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }
}
