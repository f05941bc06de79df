/*
 * Posts a forgotten-password request keyed by an e-mail, user name or mobile number, and passes
 * the result to a listener. onCreateLoader turns the Bundle's user_email value into JSON through
 * buildBody and sends it to the ForgotPassword config URL. onLoadFinished turns the response into
 * exactly one onResponse or onError call with request code 104.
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
 * Implements Loader to request a forgotten password.
 */
public class ForgotPasswordLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private RequestLoader request;
    private Context context;
    private ApiResponseListener callback;

    /**
     * Instantiates a new ForgotPasswordLoader.
     *
     */
    public ForgotPasswordLoader(Context context, ApiResponseListener callback) {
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

        // args must be non-null; if user_email is missing, buildBody calls matches on null, the
        // catch handles the exception, and the body becomes null.
        byte[] body = buildBody(args);

        String url =  ManagerRegistry.getInstance().getConfigManager(context).getProperty("ForgotPassword");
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

    public byte[] buildBody(Bundle bundle) {

        String id = bundle.getString("user_email");
        if (context.getPackageName().equalsIgnoreCase("com.example.monitor.client")) {
            bundle.getString("user_mobile");
        }
        org.json.JSONObject body = new org.json.JSONObject();

        try {
            // a numeric entry is sent as mobile number
            if (id.matches("-?\\d+(\\.\\d+)?")) {
                body.put("username", "");
                body.put("mobno", id);
            } else

            body.put("username", id);
            // The else covers only the single put above it; serialising and returning run for both
            // branches.
            String postdata = body.toString();
            Log.e("signuppostdata", postdata);
            // Any exception, including one from a missing user_email, lands in the catch, and the
            // method returns null.
            return postdata.getBytes("UTF-8");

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

        // A null body reports "Server Error" for any status code.
        if(data.getBytes()!=null){

            // receive the response only if response is success.
            if (data.isSuccess()) {
                // An empty success body gets "Server Error", and so does a failing status
                // outside 400, 0, 500 and 404.
                if (data.getBytes() != null && data.getBytes().length > 0) {
                    callback.onResponse(104, data.getBytes());
                } else {
                    callback.onError(104, "Server Error");
                }
            } else if (data.getStatusCode() == 400) {
                callback.onError(104, "User id not exist");
            } else if (data.getStatusCode() == 0) {
                callback.onError(104, "Server Error..Please try again later!");
            } else if (data.getStatusCode() == 500) {
                callback.onError(104, "Internal Server Error");
            } else if (data.getStatusCode() == 404) {
                callback.onError(104, "Server Error");
            } else {
                callback.onError(104, "Server Error");
            }
        }
        else {
            callback.onError(104, "Server Error");
        }

    }
}
