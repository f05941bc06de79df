/*
 * Posts a vehicle id and a geo zone id as JSON to the endpoint configured under UNASSIGN and
 * reports the outcome to an ApiResponseListener. onCreateLoader builds the body from string extras
 * in the args bundle, resolves the URL through the registry's server config and wraps both in a
 * RequestLoader for LoaderManager to run. onLoadFinished then turns the response into onResponse
 * with the raw bytes or onError with a message, every call tagged with id 111.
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
import util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class UnassignZoneLoader implements LoaderCallbacks<ApiResponse> {

    /**
     * The RequestLoader from the latest onCreateLoader call; each call replaces it.
     */
    private RequestLoader loader;
    private Context context;
    private ApiResponseListener callback;
    JSONObject json;
    private Object status;

    public UnassignZoneLoader(Context context, ApiResponseListener callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        // buildRequestBody reads args without a check, so args must not be null.
        byte[] requestBody = buildRequestBody(args);
        // ServerConfig.getProperty prefixes BASE_URL to the UNASSIGN value.
        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("UNASSIGN");
        ApiRequestInfo requestInfo = new ApiRequestInfo(url, "POST", headers, null, requestBody);
        loader = new RequestLoader(context, requestInfo);

        Log.i("URL",url);
        return loader;
    }

    /*
    Builds the JSON body from the vehicle id and the geo zone id in the bundle.
     */

    public byte[] buildRequestBody(Bundle args) {
        byte[] requestBody = null;
        // Both ids are read as strings and sent as JSON strings, e.g. "42" and "7" give
        // {"vehicleId":"42","geoId":"7"}; a missing extra is null and org.json's put leaves that
        // key out.
        String vehicleid = args.getString("vehicle_id");
        String geozoneid = args.getString("geozone_id");

        JSONObject request = new JSONObject();
        Logger.debug("vehicleid" + vehicleid);
        Logger.debug("GeoZone id" + geozoneid);
        try {
            request.put("vehicleId", vehicleid);
            request.put("geoId", geozoneid);
            // Any exception leaves requestBody null, and null is returned.
            requestBody = request.toString().getBytes("UTF-8");
        } catch (Exception e) {
        }

        return requestBody;
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {

        // A null body gets an error whatever the status code.
        if(response.getBytes()!=null){
            String jsonResult = new String(response.getBytes());
            try {
                json = new JSONObject(jsonResult);
                status = json.get("status");
                // Reached only when the body parses and has a status key; otherwise the exception
                // is printed and the dispatch below still runs on isSuccess and the status code.
                Log.i("Unassign Zone Response",jsonResult);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A success with an empty body, or a failing code other than 400, 0, 500 and 404,
            // gets "Server Error".
            if(response.isSuccess()){
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    callback.onResponse(111, response.getBytes());
                } else {
                    callback.onError(111, "Server Error");
                }
            }else if (response.getStatusCode() == 400) {
                // A 400 is reported as a missing user id, code 0 as a try-later error and 500 as
                // an internal error.
                callback.onError(111, "User id not exist");
            } else if (response.getStatusCode() == 0) {
                callback.onError(111,
                        "Server Error..Please try again later!");
            } else if (response.getStatusCode() == 500) {
                callback.onError(111, "Internal Server Error");

            }else if (response.getStatusCode() == 404) {
                callback.onError(111, "Server Error");
            } else {
                callback.onError(111, "Server Error");
            }
        } else {
            callback.onError(111, "Server Error");
        }
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }
}
