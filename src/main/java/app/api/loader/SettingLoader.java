/*
 * Fetches settings for the stored organisation and user by POSTing their ids as JSON to the
 * configured "GET_SETTING" URL, and reports to an ApiResponseListener under id 112. onCreateLoader
 * builds the body from preferences and creates the RequestLoader. onLoadFinished decodes the
 * reply, stores its parsed form and "status", then picks one listener call based on isSuccess, the
 * body size and the status code.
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

public class SettingLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public SettingLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The Bundle is ignored, and all inputs come from the "orgidvalue" and "userid"
        // preferences.
        byte[] data = buildRequestBody();
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GET_SETTING");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.i("URL", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Returns {"orgId", "userId"} as UTF-8 JSON. org.json drops either key when its preference is
     * null, so with both missing the body is {}. Any exception returns null without a log entry.
     */
    public byte[] buildRequestBody() {
        String orgidVal = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");
        String idp = ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid");
        JSONObject jsonStore = new JSONObject();
        try {
            jsonStore.put("orgId", orgidVal);
            jsonStore.put("userId", idp);

            String JSON_STRING = jsonStore.toString();
            // The body is printed to standard output, which Android routes to logcat.
            System.out.println("--------------------- " + JSON_STRING + " ------------------");
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // A null body skips parsing and every status check.
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            try {
                // json and responseValue are overwritten on each delivery. A reply that is not
                // JSON leaves the earlier values in place, and a missing "status" updates json but
                // leaves responseValue unchanged.
                json = new JSONObject(responseString);
                responseValue = json.get("status");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // isSuccess is checked before any status code, so a successful response never reaches
            // the error branches. A successful but empty body, or a status other than 400, 0, 500
            // or 404, gets "Server Error".
            if (response.isSuccess()) {

                // Example: a successful reply of {"status":1}, 12 bytes long, reaches onResponse
                // with those same bytes.
                if (response.getBytes() != null && response.getBytes().length > 0) {

                    callback.onResponse(112, response.getBytes());
                } else {
                    callback.onError(112, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "User id not exist";
                callback.onError(112, message);
                return;

            } else if (response.getStatusCode() == 0) {
                // In this file, status 0 is the only code that gets the try-again-later text.
                String message = "Server Error..Please try again later!";
                callback.onError(112, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(112, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(112, message);
                return;


            } else {
                // Any unlisted non-success status, for example 503, ends here.
                callback.onError(112, "Server Error");
            }


        } else {
            String message = "Server Error";
            callback.onError(112, message);
            return;


        }

    }

}
