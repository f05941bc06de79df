/*
 * Saves a circular geo zone by POSTing a JSON body to the configured SAVE_GEO_ZONE URL through the
 * androidx Loader framework. onCreateLoader calls buildRequestBody, which reads the zone fields
 * from the loader's bundle and the org id from preferences, then wraps the URL and body in a
 * RequestLoader. onLoadFinished parses the reply, keeps it and its status value in fields, and
 * reports to the ApiResponseListener with request code 109. The body always carries flag "save"
 * and an empty geoId.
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
import util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class SaveGeoZoneLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private ApiResponseListener callback;
    private RequestLoader request;
    /**
     * The json field is replaced whenever a reply parses. status keeps its earlier value if the
     * reply fails to parse or has no status key, because the exception is thrown before the
     * assignment.
     */
    JSONObject json;
    private Object status;

    public SaveGeoZoneLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int i, Bundle bundle) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        // The bundle must be non-null, since buildRequestBody calls getString on it before the URL
        // is looked up.
        byte[] bytes = buildRequestBody(bundle);

        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("SAVE_GEO_ZONE");

        // Concatenating the array logs only its identity; the text of the body is logged a few
        // lines below.
        Log.i("requestbody", ">>>>>>>>>>>>"+bytes);
        ApiRequestInfo requestInfo = new ApiRequestInfo(url, "POST", headers, null, bytes);

        request = new RequestLoader(context, requestInfo);
        Log.i("URL", url);
        Log.i("RquestBody ::: ", new String(bytes));
        return request;
    }

    /**
     * A null body, a successful empty body and a failed status other than 400, 0 or 500 end in
     * "Server Error".
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        if (data.getBytes() != null) {

            String response = new String(data.getBytes());
            Log.e("REsponse", ""+response);
            try {
                // Parsing and the status lookup affect only the two fields. Their failures are
                // printed, and the choice of callback below does not depend on them.
                json = new JSONObject(response);
                status = json.get("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (data.isSuccess()) {
                if (data.getBytes() != null && data.getBytes().length > 0) {
                /*
                 * Success response, notifying the callback.
                 */
                    callback.onResponse(109, data.getBytes());
                    return;

                } else {
                /*
                 * Empty content is reported as an error.
                 */
                    callback.onError(109, "Server Error");
                    return;
                }
            } else {
            /*
             * Check for other error response like 404, 500 etc
             */
                if (data.getStatusCode() == 400) {

                    callback.onError(109, "User id not exist");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 0) {

                    callback.onError(109, "Server Error..Please try again later!");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 500) {

                    callback.onError(109, "Internal Server Error");
                    return; // notify error callback and return

                } else if (data.getStatusCode() != 404) {
                    callback.onError(109, "Server Error");
                    return;
                }
            }
        }

        callback.onError(109, "Server Error");
    }


    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }





    public byte[] buildRequestBody(Bundle data) {

        // A key missing from the bundle yields null, and org.json's put removes a key whose value
        // is null. Such fields are left out of the body rather than sent as JSON null.
        String orgId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        String radius = data.getString("geozone_circle_meter");
        String latLng = data.getString("geozone_lat_lng");
        String vehicleId = data.getString("vehicle_id");
        String geoName = data.getString("geozone_title");

        Logger.debug("vehicleid" + vehicleId);

        // This local object is separate from the json field that onLoadFinished sets.
        JSONObject json = new JSONObject();
        try {

            json.put("orgId", orgId);
            json.put("name", geoName);
            // Radius and lat-lng are sent as the strings read from the bundle; no number parsing
            // is done.
            json.put("radious", radius);
            json.put("latLng", latLng);
            json.put("vehicleId", vehicleId);
            json.put("flag", "save");
            json.put("geoId", "");
        } catch (Exception e) {
            return null;
        }

        String s = json.toString();
        System.out.println("----------------------" + s + "------------------------");
        try {
            return s.getBytes("UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

}
