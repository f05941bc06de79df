/*
 * Activity that, on creation, builds a Volley request queue and listens for battery broadcasts,
 * warning by snackbar when charge is low and no charger is attached, at most once per interval. It
 * also offers helpers that other code calls on it: a logout request that shows a progress dialog
 * and returns to LoginActivity, network-speed and offline checks, exit and update dialogs, a
 * 12-to-24-hour time converter and a dotted version comparator. The activity and requestQueue
 * fields are set only in onCreate, so logout and checkNetwork depend on onCreate having run. The
 * progress dialog is found by the tag "DIALOG", which showProgressDialog and dismissProgressDialog
 * share.
 */
package com.cylero.android.app.viewer.activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dialogs.ProgressDialogFragment;
import app.manager.ManagerRegistry;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import com.google.android.material.snackbar.Snackbar;
import com.wabco.eicher.R;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LandingActivity2 extends AppCompatActivity {
    /**
     * Set to this activity in onCreate; logout uses it as the context for preference reads, and
     * checkNetwork passes it to the offline dialog.
     */
    private Context activity;
    private RequestQueue requestQueue;

    /**
     * Finishes only this activity instance when a broadcast with the finish-all action arrives;
     * the action string must match the one createFinishFilter adds, so the filter and this check
     * agree.
     */
    public class FinishAllReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.entrygate.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION")) {
                LandingActivity2.this.finish();
            }
        }
    }

    public LandingActivity2() {
        // The receiver instance is created but never registered
        new FinishAllReceiver();
    }

    /**
     * Receives ACTION_BATTERY_CHANGED, which is a sticky broadcast, so registering in onCreate
     * delivers the current state at once and then again on each change. A warning is shown only
     * when the level is 30 or below and no AC or USB charger is attached, throttled by
     * lastNotifyTime and notifyIntervalMinutes.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            Log.i("onReceive  ++++++ ", "------>" + batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0));
            // EXTRA_LEVEL is used as a percentage as it is; a missing extra yields 0, which passes
            // the low-level check below.
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            String message = "You have a low battery " + level + "%. Please connect the charger.";
            try {

                if (level <= 30) {
                    if (!isPluggedIn(getApplicationContext())) {

                        long currentTime = System.currentTimeMillis();

                        // Convert the interval in minutes to milliseconds
                        long intervalMillis = notifyIntervalMinutes * 60 * 1000;

                        // The first low reading warns at once, later ones only after the interval.
                        // Example with 10 minutes (600000 ms): warned at t, a broadcast at t+4 min
                        // is skipped, and one at t+10 min warns and resets lastNotifyTime to that
                        // moment.
                        if (lastNotifyTime == 0) {
                            showSnackbar(message);
                            lastNotifyTime = currentTime;
                        } else if (currentTime - lastNotifyTime >= intervalMillis) {
                            lastNotifyTime = currentTime;
                            showSnackbar(message);
                        }


                        Log.i("cable is not connected", "--->");

                    } else {
                        Log.i("cable is *********** connected", "--->");
                    }

                }
            } catch (Exception e) {
                // Any failure here, such as isPluggedIn getting no sticky intent, is only logged.
                e.printStackTrace();
            }

        }
    };

    /**
     * Calling registerReceiver with a null receiver registers nothing and just returns the last
     * sticky ACTION_BATTERY_CHANGED intent. Only AC and USB count as plugged in; any other
     * EXTRA_PLUGGED value, including the -1 default, gives false.
     */
    public static boolean isPluggedIn(Context context) {
        Intent batteryStatus = context.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        return chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
    }

    /**
     * Builds a filter for the same finish-all action that FinishAllReceiver checks.
     */
    private static IntentFilter createFinishFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.entrygate.FINISH_ALL_ACTIVITIES_ACTIVITY_ACTION");
        return intentFilter;
    }

    static {
        createFinishFilter();
    }

    /**
     * Shows the message at the bottom of the window, tinted with colorAccent, 2.5 seconds after
     * the call. The Handler binds to the calling thread's looper, so the caller must be on a
     * thread that has one, such as the main thread. Exceptions thrown inside run() happen later
     * and are not caught by the try here.
     */
    private void showSnackbar(final String s) {
        try {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Snackbar snackbar = Snackbar.make(getWindow().getDecorView().getRootView(), s, Snackbar.LENGTH_LONG);
                    // Replaces LENGTH_LONG with a fixed 4000 ms display time.
                    snackbar.setDuration(4000);
                    View snackBarView = snackbar.getView();
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackBarView.getLayoutParams();
                    params.gravity = Gravity.BOTTOM;
                    snackBarView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
                    snackBarView.setLayoutParams(params);
                    snackBarView.animate();
                    snackbar.show();

                }

            }, 2500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a 12-hour time such as "02:05:09 PM" to 24-hour "14:05:09". When the first parse
     * fails it rewrites "a.m." or "p.m." to "AM" or "PM" and tries once more, so "02:05:09 p.m."
     * also becomes "14:05:09"; if that retry fails it returns null.
     */
    public String formatTime(String time) {
        try {
            return new SimpleDateFormat("HH:mm:ss").format(
                    new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).parse(time));
        } catch (ParseException e) {
            try {
                if (time.contains("a.m.")) {
                    // replaceAll takes a regex, so each dot here matches any single character, not
                    // only a period.
                    time = time.replaceAll("a.m.", "AM");
                } else if (time.contains("p.m.")) {
                    time = time.replaceAll("p.m.", "PM");
                }
                e.printStackTrace();
                return new SimpleDateFormat("HH:mm:ss").format(
                        new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).parse(time));
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
        } catch (Exception e) {
            // Failures other than ParseException take the same rewrite-and-retry path.
            e.printStackTrace();
            try {
                if (time.contains("a.m.")) {
                    time = time.replaceAll("a.m.", "AM");
                } else if (time.contains("p.m.")) {
                    time = time.replaceAll("p.m.", "PM");
                }
                e.printStackTrace();
                return new SimpleDateFormat("HH:mm:ss").format(
                        new SimpleDateFormat("hh:mm:ss a", Locale.ENGLISH).parse(time));
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /*
     * Logout Request
     * */
    public void logout() {
        // Shows the progress dialog and posts the stored user fields to the "Logout" URL. The
        // first callback clears preferences and opens LoginActivity only when getString("message") equals
        // "success", ignoring case. The second callback does both unconditionally.
        try {
            // The dialog is shown before the request is built, so each path below dismisses it:
            // both callbacks and the outer catch.
            showProgressDialog();
            String logout = ManagerRegistry.getInstance().getDefaultConfigManager().getProperty("Logout");
            JSONObject params = new JSONObject();
            // If any preference read throws, the remaining fields are skipped and the request is
            // still sent with the fields already added.
            try {
                params.put("username",
                        ManagerRegistry.getInstance().getPreferencesManager(activity).getString("loginUserName"));
                params.put("regid",
                        ManagerRegistry.getInstance().getPreferencesManager(activity).getString("gcm_key"));
                params.put("orgid",
                        ManagerRegistry.getInstance().getPreferencesManager(activity).getString("parentorgid"));
                params.put("userId",
                        ManagerRegistry.getInstance().getPreferencesManager(activity).getString("userid"));
            } catch (Exception e) {
                Log.e("LANDING ACTIVITY", e.toString());
            }
            Log.e("LOGOUT PARAMS ", params.toString());
            JsonObjectRequest request =
                    new JsonObjectRequest(Request.Method.POST,
                            logout, params,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.e("LOGOUT RESPONSE", response.toString());
                                    dismissProgressDialog();
                                    try {
                                        // A missing "message" key makes getString throw; the catch
                                        // below logs it and the user stays on this screen.
                                        if (response.getString("message").equalsIgnoreCase("success")) {
                                            ManagerRegistry.getInstance().getPreferencesManager(LandingActivity2.this).clear();
                                            Intent intent = new Intent(LandingActivity2.this, LoginActivity.class);
                                            // With NEW_TASK, CLEAR_TASK clears the existing task,
                                            // so LoginActivity becomes the only activity in it and
                                            // back cannot return here.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            startActivity(intent);
                                            finish();
                                            overridePendingTransition(R.anim.slideup, R.anim.slidedown);
                                        }

                                    } catch (Exception e) {
                                        Log.e("LANDING ACTIVITY", e.toString());
                                    }
                                }
                            }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgressDialog();
                            ManagerRegistry.getInstance().getPreferencesManager(LandingActivity2.this).clear();
                            Intent intent = new Intent(LandingActivity2.this, LoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                            overridePendingTransition(R.anim.slideup, R.anim.slidedown);
                            Log.e("LOGOUT ERROR RESPONSE", error.toString());
                        }
                    }
                    );
            // Volley DefaultRetryPolicy: 15-second timeout, one retry, backoff multiplier 1.
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            15000,
                            1,
                            1
                    )
            );
            // Volley delivers both callbacks on the main thread, which lets them start activities
            // and reach the fragment manager.
            requestQueue.add(request);
        } catch (Exception e) {
            dismissProgressDialog();
            Log.e("LANDING ACTIVITY", e.toString());
        }
    }

    // dismiss progress dialog in activity
    public void dismissProgressDialog() {
        // Posting defers the lookup until work already queued on this thread has run. It finds the
        // dialog by the "DIALOG" tag used in showProgressDialog and does nothing if none is found,
        // so a second call or a call with no dialog has no effect.
        new Handler().post(
                new Runnable() {
                    @Override
                    public void run() {
                        androidx.fragment.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag("DIALOG");
                        if (fragment != null) {

                            // Any fragment stored under this tag must be a ProgressDialogFragment,
                            // or this cast throws.
                            ProgressDialogFragment progressDialogFragment = (ProgressDialogFragment) fragment;
                            try {
                                progressDialogFragment.dismiss();
                                progressDialogFragment.onDestroy();
                            } catch (Exception e) {
                                Log.e("PROGRESS", e.toString());
                            }
                        }
                    }
                });
    }

    /*
     * Check network
     * */

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    /**
     * Reports only on mobile connections: GPRS or 1xRTT, EDGE or CDMA, and EVDO_0 each get their
     * own snackbar, while other mobile subtypes and non-mobile networks such as Wi-Fi show
     * nothing. With no active network it shows the offline dialog with the activity field as
     * context, so onCreate must have run.
     */
    public void checkNetwork() {
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS ||
                        networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    String s = "Your Network is slow, Please wait for sometime";
                    showSnackbar(s);
                } else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE ||
                        networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA) {
                    String s = "Your Network is so slow, Please wait";
                    showSnackbar(s);
                } else if (networkInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EVDO_0) {
                    String s = "Your Network is normal, Please wait";
                    showSnackbar(s);
                }
            }

        } else {
            showOfflineDialog(activity);
        }
    }


    // Dialog shown when there is no network connection
    public void showOfflineDialog(Context activity) {
        // Both buttons only close the dialog; it reports the state and offers no retry.
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setMessage(getResources().getString(R.string.alert_offline_msg))
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        }).show();
    }


    /*
     * Exit dialog
     * */

    public void showExitDialog() {
        // Not cancelable, so back or an outside tap cannot close it. Yes calls finishAffinity,
        // which finishes this activity and the ones below it in the task with the same affinity;
        // No has an empty handler, so the dialog just closes.
        AlertDialog.Builder alertExit = new AlertDialog.Builder(LandingActivity2.this);
        alertExit.setMessage(getResources().getString(R.string.exit_app));
        alertExit.setCancelable(false);
        alertExit.setPositiveButton
                (getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                finishAffinity();

                            }
                        });
        alertExit.setNegativeButton
                (getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
        AlertDialog dialog = alertExit.create();
        dialog.show();
    }

    /*
     * App version compare
     * */

    public int compareVersions(String a, String b) {
        // Compares dotted versions part by part and returns -1, 0 or 1; the loop skips the equal
        // leading parts.
        String[] as = a.split("\\.");
        String[] bs = b.split("\\.");
        int i = 0;
        while (i < as.length && i < bs.length &&
                as[i].equals(bs[i])) {
            i++;
        }

        // The first differing part is compared as an integer, so "1.2.10" against "1.2.9" gives 1,
        // where a string compare would give -1. A non-numeric differing part throws
        // NumberFormatException.
        if (i < as.length && i < bs.length) {
            int diff =
                    Integer.valueOf(as[i]).compareTo(
                            Integer.valueOf(bs[i])
                    );
            return Integer.signum(diff);
        } else {
            // Reached when one version is a prefix of the other, and the longer one counts as
            // newer: "1.2" against "1.2.0" gives -1.
            return Integer.signum(as.length - bs.length);
        }
    }


    /**
     * Time in ms of the last low-battery snackbar; 0 means this instance has not shown one yet.
     */
    long lastNotifyTime = 0;
    /**
     * Minimum gap between low-battery warnings; the receiver turns 10 into 600000 ms.
     */
    long notifyIntervalMinutes = 10;


    /*
     * Version update dialog
     * */
    public void showUpdateDialog() {
        // Not cancelable and has only an Update button, so tapping it is the only way to close the
        // dialog.
        AlertDialog.Builder alertUpdate = new AlertDialog.Builder(LandingActivity2.this);
        alertUpdate.setMessage("A new version of the application is available. Please update to the new version.");
        alertUpdate.setCancelable(false);
        alertUpdate.setPositiveButton
                (getResources().getString(R.string.update),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.connect_playstore), Toast.LENGTH_LONG).show();
                                String packageName = getPackageName();
                                try {
                                    // Tries the Play Store app's market: scheme first; if no app
                                    // handles it, the ActivityNotFoundException branch opens the
                                    // same listing over https in a browser.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                            ("market://details?id=" + packageName)));
                                } catch (ActivityNotFoundException anf) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse
                                            ("https://play.google.com/store/apps/details?id=" + packageName)));
                                }
                            }
                        });
        AlertDialog dialog = alertUpdate.create();
        dialog.show();
    }

    public void showProgressDialog() {
        // The tag must stay "DIALOG" because dismissProgressDialog finds the fragment by it.
        ProgressDialogFragment.newInstance().show(getSupportFragmentManager(), "DIALOG");
    }

    /*
     * Activity override functions
     * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = LandingActivity2.this;
        // logout adds its request to this queue, so logout needs onCreate to have run first.
        requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(this);

        Log.i("Register battery receiver", "------>");
        // Registered on the application context, so onDestroy unregisters on that same context.
        // The sticky broadcast calls onReceive right away with the current level.
        getApplicationContext().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onDestroy() {
        // The battery receiver registered in onCreate goes with the activity.
        getApplicationContext().unregisterReceiver(batteryReceiver);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
