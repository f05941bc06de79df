/*
 * Sends a GET to the endpoint configured under VERSION_CHECKING_API and reports the outcome to an
 * ApiResponseListener under id 127. onCreateLoader reads neither its id nor the args bundle, so
 * every call builds the same request.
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

import java.util.HashMap;

public class VersionCheckLoader implements LoaderCallbacks<ApiResponse> {

	private RequestLoader loader;
	private Context context;
	private ApiResponseListener callback;

	public VersionCheckLoader(Context context, ApiResponseListener callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		// The fixed appOrgType parameter is joined with &, so the configured value must already
		// hold a query string; a missing key yields BASE_URL followed by the text null.
		String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("VERSION_CHECKING_API")
				+ "&appOrgType=Acme";
		// A GET with no body; only the URL carries request data.
		ApiRequestInfo requestInfo = new ApiRequestInfo(url, "GET", headers, null, null);
		loader = new RequestLoader(context, requestInfo);
		Log.e("URL", url);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {

		// Status codes are not checked. Any non-empty body, even from a failing response, goes to
		// onResponse. An empty body gets "Server Error".
		if (response.getBytes() == null) {
			callback.onError(127, "Server Error");
		} else {

			if (response.getBytes() != null && response.getBytes().length > 0) {
				callback.onResponse(127, response.getBytes());
			} else {
				callback.onError(127, "Server Error");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {

	}

}
