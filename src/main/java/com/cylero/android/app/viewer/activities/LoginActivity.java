/*
 * Runs the sign-in screen. It swaps a login fragment and a forgot-password fragment in one frame,
 * takes their submitted bundles through the SavedStateListener callbacks, and sends them to
 * loaders keyed 101 and 104. Replies come back to onResponse under the same numbers. A successful
 * login stores user, organisation and consent values in preferences and, for accepted roles,
 * routes 1.5 seconds later to password change, consent, or the organisation request (loader 117),
 * whose reply parseOrgList turns into records that decide which landing screen opens. isLoginShown
 * records which fragment is in the frame so Back can choose its action.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatDelegate;

import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.alerts.ui.ForgotPasswordFragment;
import app.alerts.ui.LoginFragment;
import app.api.loader.ForgotPasswordLoader;
import app.api.loader.LoginLoader;
import app.api.loader.OrgListLoader;
import app.callback.ApiResponseListener;
import app.listener.SavedStateListener;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.TripRecord;
import c.h.a.AppReporter;
import util.AppUtils;
import util.ToastUtils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LoginActivity extends LandingActivity2 implements View.OnClickListener, ApiResponseListener, SavedStateListener {
    /**
     * Replaced by a new instance on every showLoginFragment call; onResponse, onError and
     * parseOrgList reset the progress state of its loginButton.
     */
    LoginFragment loginFragment;
    /**
     * Created anew on each showForgotPasswordFragment call; the forgot-password branch of
     * onResponse resets its submitButton.
     */
    ForgotPasswordFragment forgotPasswordFragment;
    /**
     * True while the login fragment is the one in the frame; onBackPressed reads it to choose
     * between closing the task and going back to login.
     */
    public boolean isLoginShown = true;
    private Context context;
    private FrameLayout contentFrame;
    /**
     * Set only by onShow so that just the next showLoginFragment call slides in; that call clears
     * it again, so the first login shown from initViews appears without animation.
     */
    private boolean animateNextLogin = false;

    /**
     * Taken from the login bundle in startLoginRequest and written to preferences again when the
     * login reply succeeds.
     */
    private String userEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Kept for the callbacks below that take a Context, such as the network check in onSave
        // and the delayed toast after login.
        context = this;
        saveFcmToken();
        initAnalytics();
        // initViews finds the frame before showing the login fragment, so it must run after
        // setContentView.
        initViews();
    }


    /**
     * Clears isLoginShown and replaces the frame content with a fresh forgot-password fragment;
     * the transaction is added to the back stack and uses the same slide animations for entering
     * and for popping.
     */
    private void showForgotPasswordFragment() {
        isLoginShown = false;
        forgotPasswordFragment = new ForgotPasswordFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_position,
                R.anim.slide_down_from_top, R.anim.slide_up_from_position);
        transaction.replace(contentFrame.getId(), forgotPasswordFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Replaces the frame with a new LoginFragment without adding to the back stack, so Back on
     * this screen is handled by onBackPressed.
     */
    private void showLoginFragment() {
        isLoginShown = true;
        loginFragment = new LoginFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animateNextLogin) {
            transaction.setCustomAnimations(R.anim.slide_down_from_top, R.anim.slide_up_from_position,
                    R.anim.slide_down_from_top, R.anim.slide_up_from_position);
            animateNextLogin = false;
        }
        transaction.replace(contentFrame.getId(), loginFragment);
        transaction.commit();
    }
    @Override
    public void onSave(Bundle data) {
        // The login request starts only when a network connection is reported; otherwise the
        // no-internet dialog is shown and nothing is sent.
        if (AppUtils.isNetworkConnected(context)) {
            startLoginRequest(data);
        } else {
            AppUtils.showNoInternetDialog(context);
        }
    }

    @Override
    public void onRestore(Bundle data) {
        // The bundle goes straight to the forgot-password loader; unlike onSave, no network check
        // is made here.
        startForgotPasswordRequest(data);
    }

    @Override
    public void setErrorListener(ApiResponse apiResponse) {
        // Only logs the API message and hides the progress dialog; the fragment buttons are not
        // reset on this path.
        Log.e("onCancelled", ">>>>>" + apiResponse.getMessage());
        dismissProgressDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A reporting session is opened on each resume and closed only when the activity is
        // destroyed.
        AppReporter.closeSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppReporter.startSession(this);
    }

    @Override
    public void onBackPressed() {
        try {
            // On the login fragment Back closes this activity and every activity below it in the
            // task; on the forgot-password fragment it shows login instead of popping the back
            // stack. Any exception also ends in finishAffinity.
            if (isLoginShown) {
                finishAffinity();
            } else {
                showLoginFragment();
            }
        } catch (Exception e) {
            finishAffinity();
        }
    }

    @Override
    public void onClick(View v) {
    }

    public void startForgotPasswordRequest(Bundle data) {
        // Loader id 104 is the number the forgot-password branch of onResponse matches. initLoader
        // is used only the first time; later calls use restartLoader so the new bundle starts a
        // fresh request rather than the existing loader being reused with its old arguments.
        Loader loader = LoaderManager.getInstance(this).getLoader(104);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(104, data, new ForgotPasswordLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(104, data, new ForgotPasswordLoader(this, this));
        }
    }

    public void startLoginRequest(Bundle data) {
        // The email is saved under loginUserName before the request is sent, so it is stored even
        // when the login fails.
        userEmail = data.getString("user_email");
        ManagerRegistry.getInstance().getPreferencesManager(this).putString("loginUserName", userEmail);
        // Loader id 101 matches the login branch of onResponse; the same init-or-restart choice as
        // the forgot-password request applies.
        Loader loader = LoaderManager.getInstance(this).getLoader(101);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(101, data, new LoginLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(101, data, new LoginLoader(this, this));
        }
    }


    @Override
    public void onResponse(int responseCode, byte[] response) {
        // Dispatches on the loader id: 101 is login, 104 is forgot password, 117 is the
        // organisation list. Response bytes are decoded with the platform default charset.
        if (responseCode == 101) {
            dismissProgressDialog();
            String resultString = new String(response);
            Log.e("list", resultString);
            String message = null;
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(resultString);
                // With a message key, "success" continues to store the session and any other text
                // is shown as a toast.
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    if (message.equals("success")) {
                        ToastUtils.showToast(this, this, getResources().getString(R.string.logged_in_sucessfully));
                        // These four keys are read with getString and getInt, which throw
                        // JSONException when a key is absent, sending control to the catch block
                        // below.
                        String userRoleId = jsonObject.getString("userroleid");
                        String orgId = String.valueOf(jsonObject.getInt("orgid"));
                        String orgName = jsonObject.getString("orgname");
                        String userId = jsonObject.getString("userid");
                        // Defaults for keys the reply may omit: relogin 24, map type 1, no org
                        // type (null is stored), an empty vehicle list and no consent required.
                        String org_type =null;
                        String relogin_timing="24";
                        String map_type= "1";
                        String vehicleList= "";
                        boolean consentFormFlag=false;
                        if (jsonObject.has("relogin")) {
                            relogin_timing=String.valueOf(jsonObject.getInt("relogin"));
                        }
                        if (jsonObject.has("mapType")) {
                            map_type=String.valueOf(jsonObject.getInt("mapType"));
                        }
                        if (jsonObject.has("orgType")) {
                            org_type=String.valueOf(jsonObject.getInt("orgType"));
                        }
                        if (jsonObject.has("consentFormFlag")) {
                            consentFormFlag = jsonObject.getBoolean("consentFormFlag");
                        }
                        // The VIN list is kept only when consent is required. Elements are joined
                        // with " , " and the last has no separator, so ["A","B","C"] becomes "A ,
                        // B , C".
                        if (jsonObject.has("vinList") && consentFormFlag) {
                            JSONArray vehicleListArray=jsonObject.getJSONArray("vinList");
                            StringBuffer listItem = new StringBuffer();
                            for (int i = 0; i < vehicleListArray.length(); i++) {
                                if (i != vehicleListArray.length() - 1) {
                                    listItem.append(vehicleListArray.get(i) + " , ");
                                } else {
                                    listItem.append(vehicleListArray.get(i));
                                }
                            }
                            vehicleList = String.valueOf(listItem);
                        }
                        // Built now but used only inside the delayed runnable; it opens
                        // ChangePasswordActivity only when Password_Expired_Flag has been added.
                        final Intent expiryIntent = new Intent(this, ChangePasswordActivity.class);
                        if (jsonObject.has("expiryFlag")) {
                            boolean isExpiringFlag = jsonObject.getBoolean("expiryFlag");
                            // An expiring password opens the expiry mode; no days left means expired (no skip).
                            if (isExpiringFlag) expiryIntent.putExtra("Password_Expired_Flag", jsonObject.optInt("daysToExpire") <= 0);
                        }
                        // Days and text are added whenever they are present, whether or not
                        // expiryFlag is set, but on their own they do not cause the
                        // change-password screen to open.
                        if (jsonObject.has("daysToExpire")) {
                            String daysToExpire = String.valueOf(jsonObject.getInt("daysToExpire"));
                            expiryIntent.putExtra("Password_Expiry_Days", daysToExpire);
                        }
                        if (jsonObject.has("expiryMessage")) {
                            String expiryMessage = jsonObject.getString("expiryMessage");
                            expiryIntent.putExtra("Password_Expiry_Text", expiryMessage);
                        }
                        // These values are written for every successful reply, before the role
                        // check below.
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("loginUserName", userEmail);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("userid", userId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgidvalue", orgId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("parentorgid", orgId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("userroleid", userRoleId);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("parentorgname", orgName);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgtype", org_type);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("maptype", map_type);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("relogin", relogin_timing);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("consent_vehicle_list", vehicleList);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("consent_form_flag",consentFormFlag);

                        // Only role ids 2, 3, 4, 9, 10, 11, 12, 13 and 14 continue; for these
                        // digit strings equalsIgnoreCase acts as plain equality. Any other role is
                        // logged out and gets the admin-failure toast.
                        if (userRoleId.equalsIgnoreCase("9") || userRoleId.equalsIgnoreCase("10") || userRoleId.equalsIgnoreCase("11") || userRoleId.equalsIgnoreCase("2") || userRoleId.equalsIgnoreCase("3") || userRoleId.equalsIgnoreCase("4") ||userRoleId.equalsIgnoreCase("12")||userRoleId.equalsIgnoreCase("13")||userRoleId.equalsIgnoreCase("14")){
                            // Posts the next step to run after 1500 ms; any exception inside it is
                            // only logged.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {

                                        Log.e("-------------","------------------------------- " + ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("parentorgname"));
                                        loginFragment.loginButton.setIndeterminateProgressMode(false);
                                        loginFragment.loginButton.setProgress(0);
                                        ToastUtils.showToast(LoginActivity.this, context, getResources().getString(R.string.logged_in_sucessfully));
                                        // Pattern dd:MM:yyyy HH:mm:ss in the default locale and
                                        // time zone, with HH on the 24-hour clock.
                                        String f_time = new SimpleDateFormat("dd:MM:yyyy HH:mm:ss")
                                                .format(Calendar.getInstance().getTime());
                                        ManagerRegistry.getInstance().getPreferencesManager(LoginActivity.this).putString("launch_time", f_time);
                                        // Reads back the consent flag stored a few lines above.
                                        boolean isConsentFormFlag = ManagerRegistry.getInstance().getPreferencesManager(LoginActivity.this).getBoolean("consent_form_flag");
                                        // Only one route runs, in this order: the password-expiry
                                        // screen (this activity finishes), then the consent
                                        // screen, then the organisation request.
                                        if (expiryIntent.hasExtra("Password_Expired_Flag")) {
                                            startActivity(expiryIntent);
                                            finish();
                                        } else if (isConsentFormFlag){
                                            openConsentActivity();
                                        }else {
                                            loadOrganizations();
                                        }
                                    }catch (Exception e){

                                        Log.e("LOGIN ACTIVITY",e.toString());

                                    }


                                }
                            },1500);

                        }else{
                            loginFragment.loginButton.setIndeterminateProgressMode(false);
                            loginFragment.loginButton.setProgress(0);
                            logout();
                            ToastUtils.showToast(LoginActivity.this, this, getResources().getString(R.string.login_failed_admin));
                        }

                    } else {

                        // A message other than "success" is shown to the user unchanged.
                        loginFragment.loginButton.setIndeterminateProgressMode(false);
                        loginFragment.loginButton.setProgress(0);

                        ToastUtils.showToast(this, this, message);
                    }

                } else {

                    // Without a message key, only a reply that has expiryFlag true together with
                    // expiryMessage and daysToExpire gives feedback, and that feedback is the
                    // expiry text as a toast. Any other such reply ends with the dialog dismissed
                    // and no toast.
                    if (jsonObject.has("expiryFlag") && jsonObject.has("expiryMessage")) {

                        if (jsonObject.has("daysToExpire") && jsonObject.getBoolean("expiryFlag")) {
                            loginFragment.loginButton.setIndeterminateProgressMode(false);
                            loginFragment.loginButton.setProgress(0);
                            ToastUtils.showToast(this, context, jsonObject.getString("expiryMessage"));

                            return;
                        }


                    }
                }

            } catch (JSONException e) {

                // A JSONException lands here, whether from parsing or from a required key missing
                // in a success reply. The text is parsed again: a non-success message is shown, a
                // "success" message leaves the screen as it is, and text that cannot be parsed
                // gives the server-error toast.
                try {
                    jsonObject = new JSONObject(resultString);
                    if (jsonObject.has("message")) {
                        message = jsonObject.getString("message");
                        if (message.equals("success")) {
                        } else {
                            loginFragment.loginButton.setIndeterminateProgressMode(false);
                            loginFragment.loginButton.setProgress(0);
                            ToastUtils.showToast(LoginActivity.this, LoginActivity.this, message);
                        }
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                    loginFragment.loginButton.setIndeterminateProgressMode(false);
                    loginFragment.loginButton.setProgress(0);
                    ToastUtils.showToast(LoginActivity.this, LoginActivity.this, getResources().getString(R.string.servererror));
                }

                e.printStackTrace();
            }

        } else if (responseCode == 104) {
            dismissProgressDialog();
            String str = new String(response);
            System.out.println("Forgot response-----------------------------------" + str);
            try {

                JSONObject jsonObject = new JSONObject(str);
                String message;
                String output = null;
                // The toast text depends on message: "success" gives the check-email string and
                // schedules the return to login, "failed" or a missing message key gives the
                // generic error, and any other text is shown as it is.
                if (jsonObject.has("message")) {
                    message = jsonObject.getString("message");
                    if (message != null) {
                        if (message.equals("success")) {
                            forgotPasswordFragment.submitButton.setIndeterminateProgressMode(false);
                            forgotPasswordFragment.submitButton.setProgress(0);
                            output = getResources().getString(R.string.checkemailtogetpass);
                            // After 1500 ms a second Handler receives message 1 and shows the
                            // login fragment, while the toast at the end of this block appears at
                            // once.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            if (msg.what == 1) {
                                                showLoginFragment();
                                            }
                                        }
                                    }.sendEmptyMessage(1);
                                }
                            }, 1500);

                        } else if (message.equals("failed")) {
                            forgotPasswordFragment.submitButton.setIndeterminateProgressMode(false);
                            forgotPasswordFragment.submitButton.setProgress(0);
                            output = getResources().getString(R.string.some_error_occured);
                        } else {
                            forgotPasswordFragment.submitButton.setIndeterminateProgressMode(false);
                            forgotPasswordFragment.submitButton.setProgress(0);
                            output = message;
                        }
                    } else {
                        forgotPasswordFragment.submitButton.setIndeterminateProgressMode(false);
                        forgotPasswordFragment.submitButton.setProgress(0);
                        output = getResources().getString(R.string.some_error_occured);
                    }
                } else {
                    forgotPasswordFragment.submitButton.setIndeterminateProgressMode(false);
                    forgotPasswordFragment.submitButton.setProgress(0);

                    output = getResources().getString(R.string.some_error_occured);
                }

                // A single toast serves every branch above, each of which sets output.
                ToastUtils.showToast(this, this, output);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (responseCode == 117) {
            // Hides the dialog that loadOrganizations opened before the list is parsed.
            dismissProgressDialog();

            String result = new String(response);
            System.out.println("Org listr" + result);
            parseOrgList(result);

        }

    }

    private void initAnalytics() {
        // Sets up the reporting library before onResume opens its session, with logging on and a
        // 1000 ms start delay.
        AppReporter.init(this, "YOUR_APP_KEY");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    private void initViews() {
        contentFrame = findViewById(R.id.frame_content_id);
        // Vector drawables from resources are enabled before the first fragment is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        showLoginFragment();
    }

    @Override
    public void onShow() {
        // Returning to login from the forgot-password fragment uses the slide animation once.
        animateNextLogin = true;
        showLoginFragment();
    }

    @Override
    public void onHide() {
        showForgotPasswordFragment();
    }

    @Override
    public void onError(int errorCode, String message) {
        // Each button is reset only if its fragment was ever created; once created, a fragment
        // stays referenced, so both buttons may be reset together.
        if (loginFragment != null)
            loginFragment.loginButton.setProgress(0);
        if (forgotPasswordFragment != null)
            forgotPasswordFragment.submitButton.setProgress(0);
        ToastUtils.showToast(LoginActivity.this, this, message);
    }

    public void saveFcmToken() {
        try {
            // Stores the string form of whatever getToken returns under gcm_key. Any exception is
            // printed, and onCreate continues.
            String registrationId = String.valueOf(FirebaseMessaging.getInstance().getToken());
            ManagerRegistry.getInstance().getPreferencesManager(this).putString("gcm_key", registrationId);

            Log.e("register_ID-----------", registrationId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadOrganizations() {

        // The dialog stays up until the 117 reply arrives in onResponse.
        showProgressDialog();

        // Loader id 117 takes no arguments; its reply is passed to parseOrgList.
        Loader loader = LoaderManager.getInstance(this).getLoader(117);
        if (loader == null) {
            LoaderManager.getInstance(this).initLoader(117, null, new OrgListLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(117, null, new OrgListLoader(this, this));
        }
    }

    /**
     * For roles 12, 13 and 14 only entries whose orgtype is "1" go into childOrgList. The
     * remaining entries get parentOrgName and zero counts in parentOrgList. For other roles
     * every entry goes into tripRecords. More than one counted record opens CyleroOrgLanding.
     * Exactly one stores its orgid and opens LandingActivity.
     */
    private void parseOrgList(String response) {
        try {

            JSONObject jsonObject;
            String statusCode = null;
            List<TripRecord> tripRecords = new ArrayList<>();

            jsonObject = new JSONObject(response);
            // getString throws when status is missing, which ends in the JSONException catch with
            // no toast.
            statusCode = jsonObject.getString("status");
            if (statusCode.equalsIgnoreCase("success")) {
                JSONArray jArray = jsonObject.getJSONArray("result");


                List<TripRecord> childOrgList = new ArrayList<>();
                List<TripRecord> parentOrgList = new ArrayList<>();


                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jData = jArray.getJSONObject(i);

                    // The role is read from preferences, where the login branch stored it, once
                    // for each entry.
                    if (ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12") ||ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14")) {

                        // Entries that have no orgtype key go to the parent branch.
                        if (jData.has("orgtype") && jData.getString("orgtype").equalsIgnoreCase("1")) {

                            TripRecord tripRecord = new TripRecord(jData.getString("orgid"),
                                    jData.getString("orgname"), jData.getString("moving"),
                                    jData.getString("idle"),
                                    jData.getString("notconnected"),
                                    jData.getString("stop"),
                                    jData.getString("totalvehicles"));

                            // A child entry also needs parentOrgid; if that key is missing, the
                            // whole parse stops in the catch block.
                            tripRecord.setParentOrgId(jData.getString("parentOrgid"));
                            childOrgList.add(tripRecord);
                        } else {
                            TripRecord tripRecord = new TripRecord(jData.getString("orgid"),
                                    jData.getString("parentOrgName"), "0",
                                    "0",
                                    "0",
                                    "0",
                                    "0");

                            parentOrgList.add(tripRecord);
                        }
                    } else {
                        TripRecord tripRecord = new TripRecord(jData.getString("orgid"),
                                jData.getString("orgname"), jData.getString("moving"),
                                jData.getString("idle"),
                                jData.getString("notconnected"),
                                jData.getString("stop"),
                                jData.getString("totalvehicles"));

                        tripRecords.add(tripRecord);
                    }


                }

                // No organisation to open (an empty result, or for roles 12-14 none of orgtype
                // "1"): the same logout and error toast as a failed reply.
                if (tripRecords.isEmpty() && childOrgList.isEmpty()) {
                    logout();
                    ToastUtils.showToast(this, this, getResources().getString(R.string.some_error_occured));
                    return;
                }
                // Roles other than 12, 13 and 14 decide by the size of tripRecords; those three
                // roles decide by the size of childOrgList. ORG_LIST_COUNT is stored as "2" for
                // several organisations and "1" for one.
                if (!ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("12") && !ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("13") && !ManagerRegistry.getInstance().getPreferencesManager(context).getString("userroleid").equalsIgnoreCase("14")) {

                    if (tripRecords.size() > 1) {

                        // Several organisations: multiple_org and no_back are set, the selection
                        // screen opens, and this activity finishes.
                        ManagerRegistry.getInstance().getPreferencesManager(context).putString("ORG_LIST_COUNT", "2");
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);
                        startActivity(new Intent(this, CyleroOrgLanding.class));
                        finish();

                    } else {
                        // A single organisation replaces the orgidvalue saved at login with this
                        // record's id. finish is not called on this path, so this activity stays
                        // in the stack.
                        ManagerRegistry.getInstance().getPreferencesManager(context).putString("orgidvalue", tripRecords.get(0).getId());

                        ManagerRegistry.getInstance().getPreferencesManager(context).putString("ORG_LIST_COUNT", "1");
                        Intent intent = new Intent(this, LandingActivity.class);
                        Bundle data = new Bundle();
                        // The landing screen gets trasport_menu "false" and the parent
                        // organisation name saved at login.
                        data.putString("trasport_menu", "false");
                        data.putString("transport_name",ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgname"));
                        intent.putExtras(data);
                        startActivity(intent);
                    }
                } else if (childOrgList.size() > 1) {
                    ManagerRegistry.getInstance().getPreferencesManager(context).putString("ORG_LIST_COUNT", "2");

                    ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                    ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);

                    startActivity(new Intent(this, CyleroOrgLanding.class));
                    finish();

                } else {


                    // This relies on childOrgList holding at least one orgtype "1" entry.
                    ManagerRegistry.getInstance().getPreferencesManager(context).putString("orgidvalue", childOrgList.get(0).getId());


                    ManagerRegistry.getInstance().getPreferencesManager(context).putString("ORG_LIST_COUNT", "1");
                    Intent intent = new Intent(this, LandingActivity.class);
                    Bundle data = new Bundle();
                    data.putString("trasport_menu", "false");
                    data.putString("transport_name",ManagerRegistry.getInstance().getPreferencesManager(context).getString("parentorgname"));
                    intent.putExtras(data);
                    startActivity(intent);

                }

            } else {
                // A status other than success resets the button, logs out and shows the generic
                // error.
                loginFragment.loginButton.setIndeterminateProgressMode(false);
                loginFragment.loginButton.setProgress(0);
                logout();
                ToastUtils.showToast(this, this, getResources().getString(R.string.some_error_occured));
            }
        } catch (JSONException e) {
            // Only JSONException is caught here. Other exceptions leave this method.
            e.printStackTrace();
        }
    }

    public void openConsentActivity() {
        // Opens the consent screen and closes this one, with the slide animation applied to the
        // switch.
        Intent intent = new Intent(LoginActivity.this, ConsentActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.slide_down_from_top, R.anim.slide_up_from_position);

    }
}
