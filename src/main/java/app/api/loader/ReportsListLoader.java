/*
 * Loads the reports list with a GET request whose query carries the stored "parentorgid" and
 * "userroleid", and reports to an ApiResponseListener under id 131. No body is sent, so there is
 * no buildRequestBody step. onCreateLoader assembles the full URL, and onLoadFinished routes the
 * reply the same way as GeoZoneLoader.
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

public class ReportsListLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private RequestLoader loader;
    private ApiResponseListener callback;
    private Object responseValue;
    JSONObject json;

    public ReportsListLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");


        // The query is plain string concatenation with no URL encoding, so a null preference
        // appears as the text "null". Example: base U, org 7 and role 2 give U?OrgId=7&roleId=2.
        String urlS = (ManagerRegistry.getInstance().getConfigManager(context).getProperty("REPORTS_LIST_API")) + "?OrgId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid") + "&roleId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid");
        // The body is null for GET, and the Content-Type header is still sent.
        loader = new RequestLoader(context, new ApiRequestInfo(urlS, "GET", headers, null, null));
        Log.e("REPORTS_LIST_API", urlS);
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {
        if (response.getBytes() != null) {
            String responseString = new String(response.getBytes());
            // Only the body length is logged, not its content.
            Log.e("Response", "REsponse" + responseString.length());
            try {
                // A parse failure is printed and ignored. The routing below uses only isSuccess,
                // the status code and the raw bytes.
                json = new JSONObject(responseString);
                responseValue = json.get("status");

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Success is checked first. An empty successful body, or a status other than 400, 0,
            // 500 or 404, gets "Server Error".
            if (response.isSuccess()) {
                // An empty successful reply yields onError, since the outer check already excludes
                // null.
                if (response.getBytes() != null && response.getBytes().length > 0) {
                    // The listener receives the unparsed bytes.
                    callback.onResponse(131, response.getBytes());
                } else {
                    callback.onError(131, "Server Error");
                }

            } else if (response.getStatusCode() == 400) {
                String message = "User id not exist";
                callback.onError(131, message);
                return;

            } else if (response.getStatusCode() == 0) {
                String message = "Server Error..Please try again later!";
                callback.onError(131, message);
                return;

            } else if (response.getStatusCode() == 500) {
                String message = "Internal Server Error";
                callback.onError(131, message);
                return;

            } else if (response.getStatusCode() == 404) {
                String message = "Server Error";
                callback.onError(131, message);
                return;


            } else {
                callback.onError(131, "Server Error");
            }


        } else {
            // A missing body ends here regardless of isSuccess.
            String message = "Server Error";
            callback.onError(131, message);
            return;


        }

    }

}
