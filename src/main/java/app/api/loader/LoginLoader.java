/*
 * Sends login credentials as a JSON POST to the configured "Login" URL and passes the outcome to
 * an ApiResponseListener under id 101. onCreateLoader builds the body from the user_email and
 * user_password Bundle entries plus the stored "gcm_key". onLoadFinished requires the reply to
 * parse as JSON before it routes by success and status code. Unlike the other loaders in this
 * package, a null body reports a localized string resource, and an unparseable body stops after a
 * single error.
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
import util.Logger;

import com.wabco.eicher.R;

import java.util.HashMap;

public class LoginLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public LoginLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        byte[] data = buildRequestBody(args);
        String urlS = ManagerRegistry.getInstance().getConfigManager(context).getProperty("Login");
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "POST", headers, null, data));
        Log.e("URL", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * Builds {"username", "passwd", "regid", "type"} as UTF-8 JSON. Missing Bundle entries come
     * back null, and org.json then leaves those keys out. A null Bundle throws
     * NullPointerException inside the try, and the catch prints it and returns a null body.
     */
    public byte[] buildRequestBody(Bundle args) {
        String gcmKey = ManagerRegistry.getInstance().getPreferencesManager(context).getString("gcm_key");
        JSONObject jsonStore = new JSONObject();
        try {

            jsonStore.put("username", args.getString("user_email"));
            jsonStore.put("passwd", args.getString("user_password"));
            // A missing registration key is replaced by the literal "SAMPLE", so "regid" is sent
            // either way.
            jsonStore.put("regid", gcmKey == null ? "SAMPLE" : gcmKey);
            // The type is sent as the string "1", not as a number.
            jsonStore.put("type", "1");
            String JSON_STRING = jsonStore.toString();
            // The request body holds the password, so it is not logged
            return JSON_STRING.getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        // Without bytes no parsing is tried. The message comes from the app's resources, so
        // context must still be usable here.
        if (response.getBytes() == null) {
            Logger.debug("Error Response");
            callback.onError(101, context.getResources().getString(R.string.some_error_occured));
            return;
        }
        String responseString = new String(response.getBytes());
        Logger.debug("responseString" + responseString);

        // json is reset so the catch below can tell a failed parse (still null) from a missing
        // "message" key (json already set).
        json = null;
        try {
            // An empty body also throws here, so it stops at the early return and never reaches
            // the success branch.
            json = new JSONObject(responseString);
            Logger.debug("json" + json);
            responseValue = json.get("message");
        } catch (JSONException e) {
            e.printStackTrace();
            // A body that is not JSON ends here. A JSON reply without "message" still goes on to
            // the status checks below, so it can get onError followed by onResponse.
            callback.onError(101, "Server Error..Please try again later!");
            if (json == null) {
                return;
            }
        }


        // Success is tested first. A status outside 400, 0, 500 and 404 gets "Server Error".
        if (response.isSuccess()) {

            // Because unparseable bodies return early, the bytes here are non-null and non-empty,
            // so a successful reply always reaches onResponse.
            if (response.getBytes() != null && response.getBytes().length > 0) {

                callback.onResponse(101, response.getBytes());
            }

        } else if (response.getStatusCode() == 400) {
            // Example: isSuccess false with status 400 reports "User id not exist", while 401
            // falls through to the final else.
            String message = "User id not exist";
            callback.onError(101, message);
            return;

        } else if (response.getStatusCode() == 0) {
            String message = "Server Error..Please try again later!";
            callback.onError(101, message);
            return;

        } else if (response.getStatusCode() == 500) {
            String message = "Internal Server Error";
            callback.onError(101, message);
            return;

        } else if (response.getStatusCode() == 404) {
            String message = "Server Error";
            callback.onError(101, message);
            return;

        } else {
            callback.onError(101, "Server Error");
        }


    }

}
