/*
 * Saves alert delivery settings by POSTing a JSON body to the configured SAVE_GEO_ZONE_SETTING URL
 * through the androidx Loader framework. onCreateLoader ignores its bundle and calls
 * buildSettingsBody, which reads the shared static map AppUtils.cache, so that map must be filled
 * before the loader is started. Each recognised alert name in the map adds up to three fields, for
 * email, SMS and push. Fixed vehicle status flags and the user and org ids from preferences are
 * added last. onLoadFinished reports to the ApiResponseListener with request code 113.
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
import util.AppUtils;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;

public class SaveGeoZoneSettingLoader implements LoaderManager.LoaderCallbacks<ApiResponse> {

    private Context context;
    private ApiResponseListener callback;
    /**
     * Replaced by a new RequestLoader on every onCreateLoader call.
     */
    private RequestLoader request;


    public SaveGeoZoneSettingLoader(Context context, ApiResponseListener callback) {
        this.context = context;
        this.callback = callback;
    }


    @Override
    public Loader<ApiResponse> onCreateLoader(int i, Bundle bundle) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type",
                "application/json");
        // The cache is read once, when the loader is created. Changes made to it afterwards do not
        // reach this request.
        byte[] bytes = buildSettingsBody();

        String url = ManagerRegistry.getInstance().getConfigManager(context).getProperty("SAVE_GEO_ZONE_SETTING");

        ApiRequestInfo requestInfo = new ApiRequestInfo(url, "POST", headers, null, bytes);

        request = new RequestLoader(context, requestInfo);
        Log.e("URL", url);
        return request;
    }

    /**
     * A null body, a successful empty body and a failed status other than 400, 0 or 500 end in
     * "Server Error".
     */
    @Override
    public void onLoadFinished(Loader<ApiResponse> loader, ApiResponse data) {


        if (data.getBytes() != null) {

            String resopnse = new String(data.getBytes());
            try {
                // The parsed object is dropped and a failure is only printed, so the callback
                // chosen below does not depend on the body being JSON.
                JSONObject json = new JSONObject(resopnse);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (data.isSuccess()) {
                if (data.getBytes() != null && data.getBytes().length > 0) {
                /*
                 * Success response, notifying the callback.
                 */
                    callback.onResponse(113, data.getBytes());
                    return;
                } else {

                    callback.onError(113, "Server Error");
                    return;
                }
            } else {

                if (data.getStatusCode() == 400) {

                    callback.onError(113, "User id not exist");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 0) {

                    callback.onError(113, "Server Error..Please try again later!");
                    return; // notify error callback and return

                } else if (data.getStatusCode() == 500) {

                    callback.onError(113, "Internal Server Error");
                    return; // notify error callback and return

                } else if (data.getStatusCode() != 404) {
                    callback.onError(113, "Server Error");
                    return;
                }


            }
        }

        // Only a null body or a failed status of 404 reaches this line; every other path has
        // already returned.
        callback.onError(113, "Server Error");
    }

    @Override
    public void onLoaderReset(Loader<ApiResponse> loader) {

    }


    /**
     * Builds the settings body from AppUtils.cache and the stored preferences. Alert names are
     * matched with exact equals, so any difference in case or spacing, or any name outside the
     * twelve handled here, adds nothing to the body. Returns UTF-8 bytes, or null if encoding
     * throws.
     */
    public byte[] buildSettingsBody() {
        JSONObject json = new JSONObject();

        // Iteration order does not matter, because each alert name writes its own separate set of
        // JSON keys.
        for (String key : AppUtils.cache.keySet()) {

            if (key.equals("GeoZone Alert")) {

                // The list is fetched with the key being iterated. A null value stored under a
                // matched name would make the loop below throw.
                List<String> list = AppUtils.cache.get(key);

                // Each entry is a channel label and a value joined by a slash. split("/")[1] takes
                // the second piece, so "Email/1" puts the string "1" under geoAlertEmail.
                for (String s : list) {
                    try {
                        // The tests run in this order, so an entry that contains both Email and
                        // SMS counts as Email only. An entry with none of the three labels is
                        // skipped.
                        if (s.contains("Email")) {
                            // An entry with no slash, or with only a trailing one (split drops
                            // trailing empty strings), makes index 1 throw
                            // ArrayIndexOutOfBoundsException. The JSONException catch does not
                            // stop it, so it escapes buildSettingsBody and onCreateLoader.
                            json.put("geoAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("geoAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("geoAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


            } else if (key.equals("Speed Alert")) {


                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        // This log runs before any label test. In Speed Alert, every entry, even
                        // one that matches no channel, therefore needs a value after the slash.
                        Log.i("Speed alert", "--->" + s.split("/")[1]);
                        if (s.contains("Email")) {
                            // A later entry for the same channel overwrites an earlier one,
                            // because put replaces an existing key.
                            json.put("speedAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("speedAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("speedAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (key.equals("Idle AC Alert")) {

                // Idle AC Alert and Idle Alert are separate exact names and fill separate sets of
                // keys.
                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("idleAcAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("idleAcAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("idleAcAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (key.equals("Idle Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("idleAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("idleAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("idleAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("Ignition Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("ignitionAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("ignitionAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("ignitionAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (key.equals("Main Power Removal Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("mainPowerRemovalAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("mainPowerRemovalAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("mainPowerRemovalAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (key.equals("Coolant Temperature Alert")) {

                // Values from the cache stay strings taken from the entry text, unlike the integer
                // vehicle status fields added after the loop.
                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("coolantTemperatureAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("coolantTemperatureAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("coolantTemperatureAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("Oil Pressure Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("oilPressureAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("oilPressureAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("oilPressureAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            } else if (key.equals("Engine Speed Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("engineSpeedAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("engineSpeedAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("engineSpeedAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("Fuel Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("fuelAlertAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("fuelAlertAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("fuelAlertAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("Vehicle Offline Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("vehicleOfflineAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("vehicleOfflineAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("vehicleOfflineAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("Harsh Alert")) {

                List<String> list = AppUtils.cache.get(key);

                for (String s : list) {
                    try {
                        if (s.contains("Email")) {
                            json.put("harshAlertEmail", s.split("/")[1]);
                        } else if (s.contains("SMS")) {
                            json.put("harshAlertSms", s.split("/")[1]);
                        } else if (s.contains("Push Notification")) {
                            json.put("harshAlertPush", s.split("/")[1]);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        // Both ids come from stored preferences. A missing one is null, and its key is then left
        // out of the body, because put removes null values.
        String userId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("userid");
        String orgId = ManagerRegistry.getInstance().getPreferencesManager(context).getString("orgidvalue");

        try {
            // The vehicle status channels are fixed at email 1, SMS 0 and push 0, whatever the
            // cache holds.
            json.put("vehicleStatusEmail", 1);
            json.put("vehicleStatusSMS", 0);
            json.put("vehicleStatusPush", 0);
            json.put("userId", userId);
            json.put("orgId", orgId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String userRequest = json.toString();

        System.out.println("Save GeoZone ----------------------- " + userRequest);

        try {
            // Java requires every platform to support UTF-8, so this catch does not run on a
            // conforming runtime.
            return userRequest.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }


}
