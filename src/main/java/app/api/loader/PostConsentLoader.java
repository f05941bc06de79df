/*
 * Posts the stored user id to the POST_CONSENT_PROCESS_API endpoint and passes the server's answer
 * to a listener. onCreateLoader ignores its Bundle and builds the JSON body in buildBody from
 * preferences alone. onLoadFinished logs the reply's message key when the body parses, then makes
 * exactly one onResponse or onError call, each tagged with request code 141.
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
 * Keeps the context for config and preferences lookups and the listener that receives each
 * outcome.
 */
public class PostConsentLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    RequestLoader request;
    Context context;
    ApiResponseListener callback;

    /**
     * Holds the last body that parsed in onLoadFinished; a failed parse keeps the earlier value.
     */
    org.json.JSONObject jsonBody = null;
    /**
     * Holds the message key of that body, which is used only for logging.
     */
    private Object message;

    /**
     * Instantiates a new PostConsentLoader.
     *
     */
    public PostConsentLoader(Context context,ApiResponseListener callback) {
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

        byte[] body = buildBody();

        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("POST_CONSENT_PROCESS_API");

        request = new RequestLoader(context, new ApiRequestInfo(url, "POST", headers, null, body));
        Log.i("API_CONSENT_PROCESS",url );

        return request;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }

    /**
     * For stored user "u1", the bytes are {"userId":"u1"} in UTF-8. If the preference lookup
     * yields null, put drops the key and {} is sent; an exception makes the method return null.
     */
    public byte[] buildBody() {

        String userId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid");

        org.json.JSONObject body = new org.json.JSONObject();

        try {

            body.put("userId", userId);

            String strEnv = body.toString();
            Log.e("Post Consent Callback", "------- request" + strEnv);

            return strEnv.getBytes("UTF-8");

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

        // A null body reports "Server Error" whatever the status code.
        if(data.getBytes()!=null){

            String strResponse = new String((data.getBytes()));

            try {
                // A reply that is not JSON, or one without a message key, only prints a stack
                // trace; the status branch below still runs.
                jsonBody = new org.json.JSONObject(strResponse);
                message = jsonBody.get("message");
                Log.e("Post Consent Callback ", "----- reponse" + message);

            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }

            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    callback.onResponse(141, data.getBytes());
                } else {
                    callback.onError(141, "Server Error");
                }
            } else if (data.getStatusCode() == 400) {
                callback.onError(141, "User id not exist");
            }
             else if (data.getStatusCode() == 0) {
                callback.onError(141, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(141, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(141, "Server Error");
            } else {
                callback.onError(141, "Server Error");
            }
        }
        else {
            callback.onError(141, "Server Error");
        }

    }
}
