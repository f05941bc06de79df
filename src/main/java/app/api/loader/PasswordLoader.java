/*
 * Sends one of three password calls, chosen by the Bundle's selected_request_id, and passes the
 * result to a listener under that same id. onCreateLoader stores the id in a field before calling
 * buildBody, because buildBody and later onLoadFinished read the field and not the Bundle. The id
 * picks both the endpoint and the body shape: the stored user id or the entered credentials.
 * onLoadFinished turns the response into exactly one onResponse or onError call.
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

import com.wabco.eicher.R;

import java.util.HashMap;

import util.Logger;

/**
 * Implements Loader to check, change or renew the password.
 */
public class PasswordLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private RequestLoader request;
    /**
     * Set by onCreateLoader and read by buildBody and onLoadFinished; it is also the request code
     * the listener receives. It stays 0 until onCreateLoader first runs.
     */
    int selectedRequestId;
    private Context context;
    private ApiResponseListener callback;

    /**
     * Instantiates a new PasswordLoader.
     *
     * @param context - context.
     */
    public PasswordLoader(Context context,ApiResponseListener callback) {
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
        // getInt returns 0 for a missing key, and 0 falls through to the CHECK_PASSWORD branch
        // below.
        selectedRequestId = args.getInt("selected_request_id");
        byte[] body = buildBody(args);

        String url = "";
        // Routing examples: 130 goes to CHANGE_PASSWORD, 142 goes to EXPIRY_PASSWORD, and 129 or
        // any other id goes to CHECK_PASSWORD.
        if (selectedRequestId == 130) {
            url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("CHANGE_PASSWORD");
        } else if (selectedRequestId == 142) {
            url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("EXPIRY_PASSWORD");
        } else {
            url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("CHECK_PASSWORD");
        }

        request = new RequestLoader(context, new ApiRequestInfo(url, "POST", headers, null, body));
        Log.e("URL", url);

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * For id 130 or 129, with password "p" and stored user "u1", the body is
     * {"userId":"u1","password":"p"}. For id 142, with userName "n" and userPassword "q", it is
     * {"userName":"n","userPassword":"q"}. Missing bundle values are dropped by put, and an
     * exception makes the method return null.
     */
    public byte[] buildBody(Bundle bundle) {


        org.json.JSONObject body = new org.json.JSONObject();
        try {
            String UserId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid");

            // requests 130 and 129 send the stored user id, all others the entered credentials
            if (selectedRequestId == 130 || selectedRequestId == 129) {
                body.put("userId",UserId);
                body.put("password", bundle.getString("password"));
            } else {
                body.put("userName", bundle.getString("userName"));
                body.put("userPassword", bundle.getString("userPassword"));
            }

            String stringData = body.toString();
            return stringData.getBytes("UTF-8");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {

        // A null body gets the localized some_error_occured text instead of "Server Error"; the
        // early return means no status branch runs.
        if (data.getBytes() == null) {
            Logger.debug("Error Response");
            callback.onError(selectedRequestId,context.getResources().getString(R.string.some_error_occured));
            return;
        }

        String responseString = new String(data.getBytes());
        Logger.debug("responseString" + responseString);

        if(data.isSuccess()){
            // An empty success body gets "Server Error", and so does a failing status
            // outside 400, 0, 500 and 404.
            if (data.getBytes() != null && data.getBytes().length > 0) {
                // The reply carries selectedRequestId, so a listener can tell change, expiry and
                // check replies apart.
                callback.onResponse(selectedRequestId, data.getBytes());
            } else {
                callback.onError(selectedRequestId, "Server Error");
            }
        } else {
            if(data.getStatusCode() == 400) {
                callback.onError(selectedRequestId, "User id not exist");
            } else if (data.getStatusCode() == 0) {
                callback.onError(selectedRequestId, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(selectedRequestId, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(selectedRequestId, "Server Error");
            } else {
                callback.onError(selectedRequestId, "Server Error");
            }
        }

    }
}
