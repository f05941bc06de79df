/*
 * Fetches the profile of the user whose id is stored under "userid" by POSTing {"userId": id} to
 * the configured "GET_PROFILE" URL, and reports to an ApiResponseListener under id 114.
 * onCreateLoader ignores its Bundle. onLoadFinished makes one listener call per delivered response
 * and chooses between passing the raw bytes and a fixed error text.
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

public class ProfileLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public ProfileLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        // The body comes only from preferences, so restarting this loader sends the same request
        // until "userid" changes.
        byte[] data = buildRequestBody();
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("GET_PROFILE");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("URL", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Exceptions, including the checked UnsupportedEncodingException from getBytes, are swallowed
     * without logging and give a null body.
     */
    public byte[] buildRequestBody() {
        String id = ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid");
        JSONObject jsonStore = new JSONObject();
        try {
            // A null user id makes org.json drop the key, which leaves the body as {}.
            jsonStore.put("userId", id);

            String JSON_STRING = jsonStore.toString();
            System.out.println("Profile details ---------------------- " + JSON_STRING);
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // A non-null body is needed before any status is looked at.
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            try {
                // The parsed object is kept in the package-visible json field. Parse errors only
                // print a stack trace.
                json = new JSONObject(responseString);
                responseValue = json.get("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is checked before status codes. An empty successful body, or an unlisted
            // status, gets "Server Error".
            if (response.isSuccess()) {
                // Example: isSuccess true with zero bytes gives onError(114, "Server Error")
                // rather than an empty onResponse.
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    callback.onResponse(114, response.getBytes());
                } else {
                    callback.onError(114, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                // Example: isSuccess false with status 400 reports "User id not exist", while 401
                // falls through to the final else.
                String message = "User id not exist";
                callback.onError(114, message);
                return;

            } else if (response.getStatusCode() == 0) {
                String message = "Server Error..Please try again later!";
                callback.onError(114, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(114, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(114, message);
                return;


            } else {
                callback.onError(114, "Server Error");
            }


        } else {
            // With no bytes the status code is never examined.
            String message = "Server Error";
            callback.onError(114, message);
            return;


        }

    }

}
