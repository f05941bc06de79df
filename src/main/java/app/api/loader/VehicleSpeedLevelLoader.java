/*
 * Sends a GET for one vehicle to the endpoint configured under VEHICLE_SPEED_LEVEL and reports the
 * outcome to an ApiResponseListener. onCreateLoader builds the query from the args bundle and
 * stored ids and wraps it in a RequestLoader; onLoadFinished passes the raw bytes to onResponse or
 * a message to onError, each call tagged with id 128.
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

public class VehicleSpeedLevelLoader implements LoaderCallbacks<ApiResponse> {

	private RequestLoader loader;
	private Context context;
	private ApiResponseListener callback;

	public VehicleSpeedLevelLoader(Context context, ApiResponseListener callback) {
		super();
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Loader<ApiResponse> onCreateLoader(int id, Bundle args) {

		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Content-Type", "application/json");

		// The vehicle id follows the configured value directly, so that value must end where the
		// id belongs: a value ending in ?id= with id 42, parentorgid 9 and userroleid 3 gives
		// ...?id=42&OrgId=9&roleId=3. args must not be null, and the org id here comes from
		// parentorgid, not orgidvalue.
		String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("VEHICLE_SPEED_LEVEL")
				+ args.getString("selected_vehicle_id") + "&OrgId=" + 
						ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgid") + 
					"&roleId=" + ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid");
		ApiRequestInfo requestInfo = new ApiRequestInfo(url, "GET", headers, null, null);
		loader = new RequestLoader(context, requestInfo);
		Log.e("VEHICLE_LIST" ,url);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse response) {

		// A null body is an error whatever the status. A success with an empty body, or an
		// unlisted failing code, gets "Server Error".
		if (response.getBytes() == null) {
			callback.onError(128, "Server Error");
		} else {
			if (response.isSuccess()) {
				if (response.getBytes() != null && response.getBytes().length > 0) {
					callback.onResponse(128, response.getBytes());
				} else {
					callback.onError(128, "Server Error");
				}
			} else if (response.getStatusCode() == 400) {
				// A 400 reads as a missing user id, code 0 as a try-later error and 500 as an
				// internal error.
				callback.onError(128, "User id not exist");
			} else if (response.getStatusCode() == 0) {
				callback.onError(128, "Server Error..Please try again later!");
			} else if (response.getStatusCode() == 500) {
				callback.onError(128, "Internal Server Error");
			}else if (response.getStatusCode() == 404) {
				callback.onError(128, "Server Error");
			} else {
				callback.onError(128, "Server Error");
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<ApiResponse> loader) {

	}

}
