/*
 * Runs the password screens: either checking the current password and then setting a new one, or,
 * when the activity is opened with intent extras, showing an expiry note and resetting the
 * password for the stored login user name. Four sections (check, change, expiry note, success
 * note) share one layout, and showSection swaps them after a 500 ms delay. Text watchers and focus
 * listeners on the new and confirm fields tick the rule labels and enable the submit buttons.
 * Clicks reach submit methods that start PasswordLoader under request ids 129, 130 and 142, and
 * the replies return to onResponse keyed by the same ids. An organisation list fetched under id
 * 117 is written to preferences, which the skip path later reads to pick the next activity.
 */
package com.cylero.android.app.viewer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.api.loader.OrgListLoader;
import app.api.loader.PasswordLoader;
import app.callback.ApiResponseListener;
import app.manager.ManagerRegistry;
import api.model.ApiResponse;
import api.model.TripRecord;
import util.ToastUtils;
import util.AppUtils;
import c.h.a.AppReporter;

import com.dd.CircularProgressButton;
import com.cylero.android.app.viewer.views.CustomFontTextView;
import com.google.android.material.textfield.TextInputLayout;
import com.wabco.eicher.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Listens for clicks on the skip text and the five progress buttons, and receives loader replies
 * through ApiResponseListener, so every request started here ends in onResponse, onError or
 * setErrorListener.
 */
public class ChangePasswordActivity extends LandingActivity2 implements View.OnClickListener, ApiResponseListener {
    private Toolbar toolbar;
    private TextView passwordExpiryNoteLabel;
    private CircularProgressButton checkPasswordButton, changePasswordButton, resetPasswordButton,
            backToLoginButton, submitPasswordButton;
    private CustomFontTextView changePasswordLabel, skipText, emptyRuleText, letterRuleText,
            capitalLetterRuleText, numberRuleText, specialCharRuleText, whitespaceRuleText,
            notValidRuleText, matchRuleText, validationStatusText;
    private LinearLayout passwordExpiryNoteLayout, checkPasswordLayout, changePasswordLayout, passwordSuccessNoteLayout,
            passwordValidationLayout;
    private TextInputLayout userNameLayout, currentPasswordLayout, newPasswordLayout, confirmPasswordLayout;
    private AppCompatEditText userIdField, confirmPasswordField;
    /**
     * hasIntentExtras picks the reset flow over the change flow. passwordExpiredFlag hides skip,
     * blocks the org-list fetch and sends back-press to login. resetPending is true only while the
     * last click was the reset button. confirmFieldCleared is set by edits to the confirm field
     * and read by the new-password watcher.
     */
    private boolean hasIntentExtras = false, passwordExpiredFlag = false, resetPending = false, confirmFieldCleared = false;
    /**
     * Holds the expiry note text from the intent. getStringExtra can give null here, which
     * refreshUserInfo treats like an empty string and replaces with the default note.
     */
    private String passwordExpiryText = "";

    /**
     * Chooses the watcher's mode by comparing the field's hint with the new_password and
     * confirm_password strings, so a hint that matches neither leaves only the visibility handling
     * and the match-rule update active.
     */
    private void attachValidationWatcher(TextInputLayout textInputLayout) {
        validationStatusText.setVisibility(View.GONE);

        final boolean newPasswordMode = textInputLayout.getHint().toString().equals(getResources().getString(R.string.new_password));
        final boolean confirmPasswordMode = textInputLayout.getHint().toString().equals(getResources().getString(R.string.confirm_password));

        textInputLayout.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Runs on every edit, including the programmatic clear of the confirm field, so
                // the rule list reappears and any earlier status message is hidden.
                if (passwordValidationLayout.getVisibility() == View.GONE) {
                    passwordValidationLayout.setVisibility(View.VISIBLE);
                }
                if (validationStatusText.getVisibility() == View.VISIBLE) {
                    validationStatusText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // True only when all AppUtils checks pass and the text has no space. For example,
                // "Pass word1!" fails here because of the space, whatever the other checks return.
                final boolean value = (AppUtils.hasValidLength("" + s) && AppUtils.isNotEmpty("" + s) && AppUtils.hasUpperCase("" + s) && AppUtils.hasLowerCase("" + s) && AppUtils.hasSpecialChar("" + s) && AppUtils.hasDigit("" + s) && AppUtils.isNotEmpty("" + s) && !(("" + s).contains(" ")));
                String newPassword = newPasswordLayout.getEditText().getText().toString();

                // Can be true only inside the confirm field's watcher. Any edit of the
                // new-password field therefore greys the match rule until the confirmation is
                // typed again.
                final boolean matchEnabled = AppUtils.isNotEmpty(newPassword) && confirmPasswordMode && newPassword.equals("" + s);
                setRuleState(matchEnabled, matchRuleText);

                if (newPasswordMode) {
                    setRuleState(AppUtils.hasValidLength("" + s), notValidRuleText);
                    setRuleState(AppUtils.isNotEmpty("" + s), emptyRuleText);
                    setRuleState(AppUtils.hasUpperCase("" + s), capitalLetterRuleText);
                    setRuleState(AppUtils.hasLowerCase("" + s), letterRuleText);
                    setRuleState(AppUtils.hasSpecialChar("" + s), specialCharRuleText);
                    setRuleState(AppUtils.hasDigit("" + s), numberRuleText);
                    setRuleState(AppUtils.isNotEmpty("" + s) && !("" + s).contains(" "), whitespaceRuleText);
                    // The confirm field is usable only while the new password passes every check.
                    // Breaking a rule disables it again but leaves its current text in place.
                    confirmPasswordLayout.setEnabled(value);
                    // a real edit of the new password drops an already typed confirmation
                    if (confirmFieldCleared && !(start == 0 && before == count)) {
                        // setText fires the confirm watcher at once, and that watcher sets
                        // confirmFieldCleared back to true. The reset on the next line must come
                        // after this call, or the flag would stay set. The empty text also makes
                        // matchEnabled false, which disables the submit button.
                        confirmPasswordField.setText("");
                        confirmFieldCleared = false;
                    }
                }
                if (confirmPasswordMode) {
                    // Set on every change to the confirm text, including the clear done by the
                    // new-password watcher.
                    confirmFieldCleared = true;
                    // Picks the button of the current flow: submit in the reset flow, change
                    // otherwise. With "Abcdef1!" in both fields the button is enabled if the
                    // checks pass. A confirmation that differs by one character disables it.
                    boolean enableButton = value && matchEnabled;
                    if (hasIntentExtras) {
                        submitPasswordButton.setEnabled(enableButton);
                    } else {
                        changePasswordButton.setEnabled(enableButton);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Without a connection only the no-internet dialog appears and the button is left as it is.
     * Otherwise both fields go through validatePassword and then an exact equality check. Any
     * failure returns the button to idle, and those checks show their own messages.
     */
    private void submitChangePassword() {
        if (ManagerRegistry.getInstance().getNetworkMonitor(getApplicationContext()).isConnected()) {
            String password = newPasswordLayout.getEditText().getText().toString();
            String confirmPasswword = confirmPasswordLayout.getEditText().getText().toString();
            if (validatePassword(password) && validatePassword(confirmPasswword) && !showMismatchError(password, confirmPasswword)) {
                changePasswordButton.setIndeterminateProgressMode(true);
                changePasswordButton.setProgress(50);

                // The field is read again when the runnable runs, 500 ms later, and trimmed, so
                // the value sent is whatever the confirm field holds at that moment. Disabling the
                // button and fields keeps them inert until the 130 branch of onResponse enables
                // them again. A click during the delay only resets the progress; the posted
                // request still runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("password", confirmPasswordLayout.getEditText().getText().toString().trim());
                        args.putInt("selected_request_id", 130);
                        startChangePasswordLoader(args);
                        changePasswordButton.setEnabled(false);
                        newPasswordLayout.setEnabled(false);
                        confirmPasswordLayout.setEnabled(false);
                    }
                }, 500);
            } else {
                changePasswordButton.setIndeterminateProgressMode(false);
                changePasswordButton.setProgress(0);
            }
        } else {
            AppUtils.showNoInternetDialog(this);
        }
    }

    /**
     * Passed rules are shown in black with a check icon, failed ones in light grey with a clear
     * icon. The padding is in pixels.
     */
    private void setRuleState(boolean state, CustomFontTextView ruleView) {
        ruleView.setTextColor(getResources().getColor(state ? R.color.black : R.color.light_grey));
        setDrawableStart(ruleView, state ? R.drawable.svg_check_ic : R.drawable.svg_clear_light_grey_ic, ChangePasswordActivity.this);
        ruleView.setCompoundDrawablePadding(5);
    }

    /**
     * Applies only validateCurrentPassword's empty and length checks, not the AppUtils rules used
     * for new passwords, then follows the same progress, delay and disable pattern as the other
     * submit methods.
     */
    private void submitCurrentPassword() {
        if (ManagerRegistry.getInstance().getNetworkMonitor(getApplicationContext()).isConnected()) {
            if (validateCurrentPassword()) {
                checkPasswordButton.setIndeterminateProgressMode(true);
                checkPasswordButton.setProgress(50);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        // Uses the same "password" key as the change request; the loader id 129 is
                        // what tells the two apart in onResponse.
                        args.putString("password", currentPasswordLayout.getEditText().getText().toString().trim());
                        args.putInt("selected_request_id", 129);
                        startCurrentPasswordLoader(args);
                        checkPasswordButton.setEnabled(false);
                        currentPasswordLayout.setEnabled(false);
                    }
                }, 500);
            } else {
                checkPasswordButton.setIndeterminateProgressMode(false);
                checkPasswordButton.setProgress(0);
            }
        } else {
            AppUtils.showNoInternetDialog(this);
        }
    }

    /**
     * Any extras at all switch the activity to the reset flow, even if the named keys are absent.
     * The expired flag then defaults to false.
     */
    private void readIntentExtras() {
        Intent i = getIntent();
        if (i != null && getIntent().getExtras() != null) {
            passwordExpiredFlag = getIntent().getBooleanExtra("Password_Expired_Flag", false);
            passwordExpiryText = getIntent().getStringExtra("Password_Expiry_Text");
            getIntent().getStringExtra("Password_Expiry_Days");
            hasIntentExtras = true;
        }
        // Needs setupToolbar to have run first, because it uses the toolbar field. The toolbar
        // appears only in the change flow.
        toolbar.setVisibility(hasIntentExtras ? View.GONE : View.VISIBLE);
    }

    /**
     * Works like submitChangePassword, but the request carries the login user name from
     * preferences, the same value refreshUserInfo shows, alongside the trimmed confirmation.
     */
    private void submitResetPassword() {
        if (ManagerRegistry.getInstance().getNetworkMonitor(getApplicationContext()).isConnected()) {
            String password = newPasswordLayout.getEditText().getText().toString();
            String confirmPasswword = confirmPasswordLayout.getEditText().getText().toString();
            if (validatePassword(password) && validatePassword(confirmPasswword) && !showMismatchError(password, confirmPasswword)) {
                submitPasswordButton.setIndeterminateProgressMode(true);
                submitPasswordButton.setProgress(50);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Bundle args = new Bundle();
                        args.putString("userName", ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getString("loginUserName"));
                        args.putString("userPassword", confirmPasswordLayout.getEditText().getText().toString().trim());
                        args.putInt("selected_request_id", 142);
                        startResetPasswordLoader(args);
                        submitPasswordButton.setEnabled(false);
                        newPasswordLayout.setEnabled(false);
                        confirmPasswordLayout.setEnabled(false);
                    }
                }, 500);
            } else {
                submitPasswordButton.setIndeterminateProgressMode(false);
                submitPasswordButton.setProgress(0);
            }
        } else {
            AppUtils.showNoInternetDialog(this);
        }
    }

    /**
     * Parses the org-list reply and stores either one organisation id with ORG_LIST_COUNT "1", or
     * ORG_LIST_COUNT "2" with the multiple_org and no_back flags. navigateAfterSkip reads these
     * later.
     */
    private void handleOrgList(String response) {

        try {
            List<TripRecord> orgList = new ArrayList<TripRecord>();
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            // The key here is lowercase "status", unlike the "Status" key read from password
            // replies. Any value other than "success", in any case, logs out and shows the generic
            // error.
            if (!status.equalsIgnoreCase("success")) {
                logout();
                ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.some_error_occured));
            } else {
                JSONArray jsonArray = jsonObject.getJSONArray("result");
                int size = jsonArray.length();
                List<TripRecord> parentOrgList = new ArrayList<>();
                List<TripRecord> childOrgList = new ArrayList<>();
                for (int i = 0; i < size; i++) {
                    JSONObject innerObject = jsonArray.getJSONObject(i);
                    // For roles 12, 13 and 14, entries are split by orgtype. All other roles put
                    // every entry into orgList. The role is read again from preferences for each
                    // entry.
                    if (ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("12") || ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("14")) {
                        if (innerObject.has("orgtype") && innerObject.getString("orgtype").equalsIgnoreCase("1")) {
                            // organisations of type 1 keep their counts and their parent id
                            TripRecord organizationResponse = new TripRecord(innerObject.getString("orgid"),
                                    innerObject.getString("orgname"),
                                    innerObject.getString("moving"),
                                    innerObject.getString("idle"),
                                    innerObject.getString("notconnected"),
                                    innerObject.getString("stop"),
                                    innerObject.getString("totalvehicles")

                            );
                            organizationResponse.setParentOrgId(innerObject.getString("parentOrgid"));
                            childOrgList.add(organizationResponse);
                        } else {
                            // any other entry is kept as a parent organisation without counts
                            TripRecord organizationResponse = new TripRecord(innerObject.getString("orgid"),
                                    innerObject.getString("parentOrgName"),
                                    "0", "0", "0", "0", "0"
                            );
                            parentOrgList.add(organizationResponse);
                        }
                    } else {
                        TripRecord organizationResponse = new TripRecord(innerObject.getString("orgid"),
                                innerObject.getString("orgname"),
                                innerObject.getString("moving"),
                                innerObject.getString("idle"),
                                innerObject.getString("notconnected"),
                                innerObject.getString("stop"),
                                innerObject.getString("totalvehicles")
                        );
                        orgList.add(organizationResponse);
                    }
                }

                // No organisation to open (an empty result, or for roles 12-14 none of orgtype
                // "1"): the same logout and error toast as a failed reply.
                if (orgList.isEmpty() && childOrgList.isEmpty()) {
                    logout();
                    ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.some_error_occured));
                    return;
                }
                // Only one of the two lists is counted for each role. The check just above
                // guarantees that list has an element, so get(0) cannot fail: for roles 12 to 14
                // orgList stays empty, so childOrgList must be non-empty. Example: three orgtype
                // "1" entries give count "2"; exactly one stores its orgid with count "1".
                if (ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("12") || ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("13") || ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).getString("userroleid").equalsIgnoreCase("14")) {
                    if (childOrgList.size() > 1) {
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("ORG_LIST_COUNT", "2");
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);
                        return;
                    } else {
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("orgidvalue", childOrgList.get(0).getId());
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("ORG_LIST_COUNT", "1");
                        return;
                    }
                } else {
                    if (orgList.size() > 1) {
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("ORG_LIST_COUNT", "2");
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("multiple_org", true);
                        ManagerRegistry.getInstance().getPreferencesManager(this).putBoolean("no_back", true);
                        return;
                    } else {
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("orgidvalue", orgList.get(0).getId());
                        ManagerRegistry.getInstance().getPreferencesManager(this.getApplicationContext()).putString("ORG_LIST_COUNT", "1");
                        return;
                    }
                }

            }
        } catch (JSONException e) {
            // A malformed reply only prints the stack trace, with no logout and no preference
            // change, so the skip path keeps whatever values were stored before.
            e.printStackTrace();
        }
    }

    /**
     * Configures AppReporter first in onCreate, with logging on and a start delay of 1000.
     */
    private void initSdk() {
        AppReporter.init(this, "YOUR_APP_ID");
        AppReporter.setLogEnabled(true);
        AppReporter.setStartDelay(1000);
    }

    /**
     * Must run after readIntentExtras, since the section shown, the org-list fetch and
     * refreshUserInfo all depend on the flags it sets.
     */
    private void bindViews() {
        this.passwordExpiryNoteLayout = (LinearLayout) findViewById(R.id.llPwdExpiryNoteLayout);
        this.passwordExpiryNoteLabel = (TextView) findViewById(R.id.tvPwdExpiryNoteLabel);
        this.skipText = (CustomFontTextView) findViewById(R.id.tvSkip);
        this.resetPasswordButton = (CircularProgressButton) findViewById(R.id.btnResetPwd);
        this.passwordSuccessNoteLayout = (LinearLayout) findViewById(R.id.llPwdSuccessNoteLayout);
        this.backToLoginButton = (CircularProgressButton) findViewById(R.id.btnBacktoLogin);
        this.checkPasswordLayout = (LinearLayout) findViewById(R.id.llCheckPwdLayout);
        this.currentPasswordLayout = (TextInputLayout) findViewById(R.id.tilCurrentPwd);
        this.checkPasswordButton = (CircularProgressButton) findViewById(R.id.btnCheckPwd);
        this.changePasswordLayout = (LinearLayout) findViewById(R.id.llChangePwdLayout);
        this.changePasswordLabel = (CustomFontTextView) findViewById(R.id.tvChangePwdLabel);
        this.userNameLayout = (TextInputLayout) findViewById(R.id.tilUserName);
        this.userIdField = (AppCompatEditText) findViewById(R.id.etUserIdLabel);
        this.newPasswordLayout = (TextInputLayout) findViewById(R.id.tilNewPwd);
        this.confirmPasswordLayout = (TextInputLayout) findViewById(R.id.tilConfirmPwd);
        this.confirmPasswordField = (AppCompatEditText) findViewById(R.id.etConfirmPwd);
        this.passwordValidationLayout = (LinearLayout) findViewById(R.id.llPwdValidationLayout);
        this.emptyRuleText = (CustomFontTextView) findViewById(R.id.tvPwdEmpty);
        this.letterRuleText = (CustomFontTextView) findViewById(R.id.tvPwdLetter);
        this.capitalLetterRuleText = (CustomFontTextView) findViewById(R.id.tvPwdCaptialLetter);
        this.numberRuleText = (CustomFontTextView) findViewById(R.id.tvPwdNumber);
        this.specialCharRuleText = (CustomFontTextView) findViewById(R.id.tvPwdSpecailChar);
        this.notValidRuleText = (CustomFontTextView) findViewById(R.id.tvPwdNotValid);
        this.whitespaceRuleText = (CustomFontTextView) findViewById(R.id.tvPwdWhitespace);
        this.matchRuleText = (CustomFontTextView) findViewById(R.id.tvPwdMatch);
        this.validationStatusText = (CustomFontTextView) findViewById(R.id.tvPwdValidationStatus);
        this.submitPasswordButton = (CircularProgressButton) findViewById(R.id.btnSubmitPwd);
        this.changePasswordButton = (CircularProgressButton) findViewById(R.id.btnChangePwd);

        // The user name field only displays the stored login name and cannot be edited.
        userIdField.setEnabled(false);

        skipText.setOnClickListener(this);
        checkPasswordButton.setOnClickListener(this);
        resetPasswordButton.setOnClickListener(this);
        backToLoginButton.setOnClickListener(this);
        changePasswordButton.setOnClickListener(this);
        submitPasswordButton.setOnClickListener(this);

        AppUtils.setButtonFont(this, resetPasswordButton);
        AppUtils.setButtonFont(this, backToLoginButton);
        AppUtils.setButtonFont(this, checkPasswordButton);
        AppUtils.setButtonFont(this, changePasswordButton);
        AppUtils.setButtonFont(this, submitPasswordButton);

        currentPasswordLayout.setBackgroundColor(Color.TRANSPARENT);
        newPasswordLayout.setBackgroundColor(Color.TRANSPARENT);
        confirmPasswordLayout.setBackgroundColor(Color.TRANSPARENT);

        if (hasIntentExtras) {
            // The reset flow opens on the expiry note, and the reset button then leads to the
            // change section. The org list is fetched only when the password has not expired,
            // which is also the only case where skip is visible.
            showSection(false, false, true, false);
            if (!passwordExpiredFlag) {
                loadOrgList();
            }
        } else {
            showSection(true, false, false, false);
        }
        refreshUserInfo();
    }

    /**
     * The four flags select the sections to show. Because of the 500 ms delay, views changed by
     * the caller in the meantime can be overwritten here.
     */
    private void showSection(boolean checkFlag, boolean changeFlag, boolean expiryNoteFlag, boolean successNoteFlag) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Everything is hidden first, so only the flagged sections are visible afterwards.
                // Passing all false leaves the screen blank.
                passwordExpiryNoteLayout.setVisibility(View.GONE);
                changePasswordLayout.setVisibility(View.GONE);
                checkPasswordLayout.setVisibility(View.GONE);
                passwordSuccessNoteLayout.setVisibility(View.GONE);
                if (checkFlag) {
                    checkPasswordLayout.setVisibility(View.VISIBLE);
                }
                if (changeFlag) {
                    changePasswordLayout.setVisibility(View.VISIBLE);

                    // The confirm field and both submit buttons start disabled. Only the
                    // validation watchers enable them, once the new password passes every check
                    // and the fields match.
                    confirmPasswordLayout.setEnabled(false);
                    changePasswordButton.setEnabled(false);
                    submitPasswordButton.setEnabled(false);

                    changePasswordLabel.setVisibility(hasIntentExtras ? View.VISIBLE : View.GONE);
                    submitPasswordButton.setVisibility(hasIntentExtras ? View.VISIBLE : View.GONE);
                    changePasswordButton.setVisibility(hasIntentExtras ? View.GONE : View.VISIBLE);

                    passwordValidationLayout.setVisibility(newPasswordLayout.getEditText().isFocused() ? View.VISIBLE : View.GONE);
                    passwordValidationLayout.setVisibility(confirmPasswordLayout.getEditText().isFocused() ? View.VISIBLE : View.GONE);

                    // Listeners and watchers are added each time the change section is shown, so
                    // showing it again adds another set to the same fields.
                    attachFocusListener(confirmPasswordLayout);
                    attachFocusListener(newPasswordLayout);

                    validationStatusText.setVisibility(View.GONE);
                    attachValidationWatcher(newPasswordLayout);
                    attachValidationWatcher(confirmPasswordLayout);

                    if (hasIntentExtras) {
                        submitPasswordButton.setIndeterminateProgressMode(false);
                        submitPasswordButton.setProgress(0);
                    }
                }
                if (expiryNoteFlag) {
                    passwordExpiryNoteLayout.setVisibility(View.VISIBLE);
                }
                if (successNoteFlag) {
                    passwordSuccessNoteLayout.setVisibility(View.VISIBLE);
                    // Returns the back-to-login button to idle so its first click is taken as a
                    // submit by the progress check in onClick.
                    backToLoginButton.setIndeterminateProgressMode(false);
                    backToLoginButton.setProgress(0);
                }
            }
        }, 500);
    }

    /**
     * Shows the user name row only when a login name is stored, and hides skip when the password
     * has expired.
     */
    private void refreshUserInfo() {
        String userName = ManagerRegistry.getInstance().getPreferencesManager(this).getString("loginUserName");
        if (!TextUtils.isEmpty(userName)) {
            userNameLayout.setVisibility(View.VISIBLE);
            userIdField.setVisibility(View.VISIBLE);
            userIdField.setText(userName);
        } else {
            userNameLayout.setVisibility(View.GONE);
            userIdField.setVisibility(View.GONE);
        }
        skipText.setVisibility(passwordExpiredFlag ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(passwordExpiryText)) {
            passwordExpiryNoteLabel.setText(passwordExpiryText);
        } else {
            passwordExpiryNoteLabel.setText(getResources().getString(R.string.password_expired_note));
        }
    }

    /**
     * Refreshes the rule labels whenever either field gains or loses focus. The rule list is
     * visible only while a field has focus.
     */
    private void attachFocusListener(final TextInputLayout field) {
        field.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                passwordValidationLayout.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
                validationStatusText.setVisibility(View.GONE);
                // On the confirm field every rule except match is shown as met, so only the match
                // state is live there.
                if (field.getHint().toString().equals(getResources().getString(R.string.confirm_password))) {
                    setRuleState(true, notValidRuleText);
                    setRuleState(true, emptyRuleText);
                    setRuleState(true, capitalLetterRuleText);
                    setRuleState(true, letterRuleText);
                    setRuleState(true, specialCharRuleText);
                    setRuleState(true, numberRuleText);
                    setRuleState(true, whitespaceRuleText);
                } else {
                    // For the new-password field the rules are evaluated on the field's own text,
                    // the same way the watcher does.
                    String newPassword = ((AppCompatEditText) view).getText().toString();
                    setRuleState(AppUtils.hasValidLength(newPassword), notValidRuleText);
                    setRuleState(AppUtils.isNotEmpty(newPassword), emptyRuleText);
                    setRuleState(AppUtils.hasUpperCase(newPassword), capitalLetterRuleText);
                    setRuleState(AppUtils.hasLowerCase(newPassword), letterRuleText);
                    setRuleState(AppUtils.hasSpecialChar(newPassword), specialCharRuleText);
                    setRuleState(AppUtils.hasDigit(newPassword), numberRuleText);
                    setRuleState(AppUtils.isNotEmpty(newPassword) && !(("" + newPassword).contains(" ")), whitespaceRuleText);
                }

                String passwordInOne = newPasswordLayout.getEditText().getText().toString();
                String passwordTwo = confirmPasswordLayout.getEditText().getText().toString();

                // Match needs both fields non-empty and exactly equal; case and spaces count.
                // "Abc" against "abc" leaves it grey.
                final boolean value = (AppUtils.isNotEmpty(passwordInOne) && AppUtils.isNotEmpty(passwordTwo) && passwordInOne.equals(passwordTwo));
                setRuleState(value, matchRuleText);
            }
        });
    }

    /**
     * Waits 500 ms, then opens LandingActivity when ORG_LIST_COUNT is "1", or the organisation
     * landing activity with multiple_org and no_back set when it is "2". Both branches need a
     * non-null orgidvalue. If neither matches, the screen stays as it is.
     */
    private void navigateAfterSkip() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("orgidvalue") != null && ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("ORG_LIST_COUNT") != null && ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("ORG_LIST_COUNT").equals("1")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("trasport_menu", "false");
                    Intent i = new Intent(ChangePasswordActivity.this, LandingActivity.class);
                    i.putExtras(bundle);
                    startActivity(i);
                    finish();
                } else if (ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("orgidvalue") != null && ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("ORG_LIST_COUNT") != null && ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).getString("ORG_LIST_COUNT").equals("2")) {
                    ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).putBoolean("multiple_org", true);
                    ManagerRegistry.getInstance().getPreferencesManager(ChangePasswordActivity.this).putBoolean("no_back", true);
                    Intent i = new Intent(ChangePasswordActivity.this, CyleroOrgLanding.class);
                    startActivity(i);
                    finish();
                }
            }
        }, 500);
    }

    /**
     * Returns false when AppUtils.getPasswordError gives a non-empty message, showing it inline
     * and as a toast. In the reset flow the submit button spins while the check runs.
     */
    private boolean validatePassword(String password) {

        if (hasIntentExtras) {

            submitPasswordButton.setIndeterminateProgressMode(true);
            submitPasswordButton.setProgress(50);
        }

        final String errorMessage = AppUtils.getPasswordError(ChangePasswordActivity.this, password);
        if (!TextUtils.isEmpty(errorMessage)) {
            validationStatusText.setVisibility(View.VISIBLE);
            validationStatusText.setText(errorMessage);
            ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, errorMessage);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A second toast with the same message follows after 10 ms, and only then is
                    // the reset-flow button returned to idle on failure.
                    ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, errorMessage);
                    if (hasIntentExtras) {

                        submitPasswordButton.setIndeterminateProgressMode(false);
                        submitPasswordButton.setProgress(0);
                    }
                }
            }, 10);

            return false;
        }
        // On success the submit button returns to idle in both flows, and the submit method sets
        // its progress again right afterwards.
        submitPasswordButton.setIndeterminateProgressMode(false);
        submitPasswordButton.setProgress(0);
        return true;
    }

    /**
     * Each password branch first enables its button and fields again, so they become usable after
     * any reply. A "Status" other than Success or Failed goes to showChangeError, which closes the
     * activity.
     */
    @Override
    public void onResponse(int requestId, byte[] byteData) {
        if (requestId == 129) {
            checkPasswordButton.setEnabled(true);
            currentPasswordLayout.setEnabled(true);
            if (byteData != null) {
                try {
                    JSONObject result = new JSONObject(new String(byteData));
                    String status = result.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.current_password_valid));
                        checkPasswordButton.setIndeterminateProgressMode(false);
                        checkPasswordButton.setProgress(0);
                        // The check section gives way to the change section after about 2000 ms:
                        // 1500 ms here plus the 500 ms inside showSection.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSection(false, true, false, false);
                            }
                        }, 1500);

                    } else if (status.equalsIgnoreCase("Failed")) {
                        checkPasswordButton.setIndeterminateProgressMode(false);
                        checkPasswordButton.setProgress(0);
                        ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.current_password_not_valid));
                    } else {

                        showChangeError();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestId == 130) {
            changePasswordButton.setEnabled(true);
            newPasswordLayout.setEnabled(true);
            confirmPasswordLayout.setEnabled(true);
            if (byteData != null) {
                try {
                    JSONObject result = new JSONObject(new String(byteData));
                    String status = result.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        changePasswordButton.setIndeterminateProgressMode(false);
                        changePasswordButton.setProgress(0);
                        ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.password_changed_sucessfully));
                        // Closes the activity 1500 ms after the success toast, leaving enough time
                        // for the toast to be seen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 1500);
                    } else if (status.equalsIgnoreCase("Failed")) {
                        changePasswordButton.setIndeterminateProgressMode(false);
                        changePasswordButton.setProgress(0);
                        ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.error_while_changing_password));
                    } else {

                        showChangeError();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestId == 142) {
            submitPasswordButton.setEnabled(true);
            newPasswordLayout.setEnabled(true);
            confirmPasswordLayout.setEnabled(true);
            if (byteData != null) {
                try {
                    // The status message is hidden before the reply is read, so only a Failed
                    // reply with a "message" key shows a new one.
                    JSONObject result = new JSONObject(new String(byteData));
                    validationStatusText.setVisibility(View.GONE);
                    String status = result.getString("Status");
                    if (status.equalsIgnoreCase("Success")) {
                        submitPasswordButton.setIndeterminateProgressMode(false);
                        submitPasswordButton.setProgress(0);
                        if (result.has("message")) {
                            ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, result.getString("message"));
                        }
                        // The success note appears about 1000 ms after the reply: 500 ms here plus
                        // 500 ms in showSection.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showSection(false, false, false, true);
                            }
                        }, 500);

                    } else if (status.equalsIgnoreCase("Failed")) {
                        submitPasswordButton.setIndeterminateProgressMode(false);
                        submitPasswordButton.setProgress(0);

                        if (result.has("message")) {
                            validationStatusText.setVisibility(View.VISIBLE);
                            validationStatusText.setText(result.getString("message"));
                            ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, result.getString("message"));
                        }
                    } else {

                        showChangeError();
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // Only id 117 is handled here; any other id is ignored. The progress dialog from
            // loadOrgList is dismissed before parsing.
            if (requestId == 117) {
                dismissProgressDialog();
                String result = new String(byteData);
                System.out.println("Org listr" + result);
                handleOrgList(result);
            }
            return;
        }


        // Reached only when byteData is null or JSONException is thrown while parsing a 129, 130 or 142
        // response. showChangeError then closes the activity.
        showChangeError();
    }

    public void startChangePasswordLoader(Bundle args) {
        // initLoader reuses an existing loader and ignores the new arguments. A retry therefore
        // needs restartLoader to send the password just typed. The id 130 must match the
        // "selected_request_id" put in the bundle and the branch in onResponse.
        if (LoaderManager.getInstance(this).getLoader(130) == null) {
            LoaderManager.getInstance(this).initLoader(130, args, new PasswordLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(130, args, new PasswordLoader(this, this));
        }
    }

    /**
     * Same pattern as the change loader: restartLoader is used once a loader with id 129 exists,
     * so a retry sends the newly typed password.
     */
    public void startCurrentPasswordLoader(Bundle args) {
        if (LoaderManager.getInstance(this).getLoader(129) == null) {
            LoaderManager.getInstance(this).initLoader(129, args, new PasswordLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(129, args, new PasswordLoader(this, this));
        }
    }

    /**
     * Same initLoader and restartLoader pattern, under id 142, for the reset request.
     */
    public void startResetPasswordLoader(Bundle args) {
        if (LoaderManager.getInstance(this).getLoader(142) == null) {
            LoaderManager.getInstance(this).initLoader(142, args, new PasswordLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(142, args, new PasswordLoader(this, this));
        }
    }

    /**
     * Shows the progress dialog that the 117 branch of onResponse dismisses. The loader takes no
     * arguments.
     */
    public void loadOrgList() {
        showProgressDialog();
        if (LoaderManager.getInstance(this).getLoader(117) == null) {
            LoaderManager.getInstance(this).initLoader(117, null, new OrgListLoader(this, this));
        } else {
            LoaderManager.getInstance(this).restartLoader(117, null, new OrgListLoader(this, this));
        }
    }


    /**
     * Any failure while setting up the toolbar is only printed, and the navigation arrow closes
     * the activity.
     */
    public void setupToolbar() {
        try {
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setNavigationIcon(R.drawable.svg_left_arrow_ic);
            toolbar.setTitle(getResources().getString(R.string.change_password).toUpperCase());
            toolbar.setLogo(null);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the two strings differ; the comparison is exact and untrimmed. It then
     * shows the mismatch text both as a toast and inline.
     */
    public boolean showMismatchError(String password, String confirmPasswword) {
        boolean showError = false;
        if (!password.equals(confirmPasswword)) {
            showError = true;
            ToastUtils.showToast(this, this, getResources().getString(R.string.password_mismatch));
            validationStatusText.setVisibility(View.VISIBLE);
            validationStatusText.setText(getResources().getString(R.string.password_mismatch));
        }
        return showError;
    }

    /**
     * Both navigation helpers start the target activity, then finish this one and apply the same
     * slide animation.
     */
    public void goToConsent() {
        startActivity(new Intent(this, ConsentActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_down_from_top, R.anim.slide_up_from_position);
    }

    public void goToLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_down_from_top, R.anim.slide_up_from_position);
    }

    /**
     * Only the change and reset buttons return to idle here. The check and submit buttons keep
     * their current progress.
     */
    @Override
    public void setErrorListener(ApiResponse response) {
        changePasswordButton.setProgress(0);
        resetPasswordButton.setProgress(0);
    }

    /**
     * Below Lollipop, vector drawables are loaded through VectorDrawableCompat. On newer versions
     * the themed getDrawable overload is used. The icon is placed at the start of the text.
     */
    public void setDrawableStart(TextView textView, int drawableId, Context context) {
        Drawable drawable;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = VectorDrawableCompat.create(context.getResources(), drawableId, context.getTheme());
        } else {
            drawable = context.getResources().getDrawable(drawableId, context.getTheme());
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
    }

    /**
     * An expired password, or a last click on reset, sends the user to login instead of the
     * previous screen.
     */
    @Override
    public void onBackPressed() {
        if (passwordExpiredFlag || resetPending) {
            goToLogin();
        } else {
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Cleared on every click, so resetPending stays true only while the reset button was the
        // last thing clicked.
        resetPending = false;
        switch (v.getId()) {
            case R.id.tvSkip: {
                // When the consent flag is set, skip opens the consent screen, and the org-list
                // preferences are not used.
                if (ManagerRegistry.getInstance().getPreferencesManager(getApplicationContext()).getBoolean("consent_form_flag")) {
                    goToConsent();
                } else {
                    navigateAfterSkip();
                }
                break;
            }
            case R.id.btnResetPwd: {
                resetPending = true;
                // The progress value acts as a toggle: 0 means idle, so the click submits. Any
                // other value means busy, so the click only resets the button.
                if (resetPasswordButton.getProgress() == 0) {
                    resetPasswordButton.setIndeterminateProgressMode(true);
                    resetPasswordButton.setProgress(50);
                    if (!passwordExpiredFlag) {
                        // Clears the stored organisation id unless the password has expired, which
                        // stops navigateAfterSkip from moving on until a new id is stored.
                        ManagerRegistry.getInstance().getPreferencesManager(this).putString("orgidvalue", null);
                    }
                    showSection(false, true, false, false);
                } else {
                    resetPasswordButton.setProgress(0);
                }
                break;
            }
            case R.id.btnBacktoLogin: {
                if (backToLoginButton.getProgress() == 0) {
                    backToLoginButton.setIndeterminateProgressMode(true);
                    backToLoginButton.setProgress(50);
                    goToLogin();
                } else {
                    backToLoginButton.setProgress(0);
                }
                break;
            }
            case R.id.btnCheckPwd: {

                // Hides the soft keyboard before validating, so toasts and the status text are not
                // covered.
                AppUtils.hideKeyboardFromWindow(getApplicationContext(), getWindow().getDecorView().getRootView().getWindowToken());

                if (checkPasswordButton.getProgress() == 0) {
                    submitCurrentPassword();
                } else {
                    checkPasswordButton.setProgress(0);
                }
                break;
            }
            case R.id.btnSubmitPwd: {

                AppUtils.hideKeyboardFromWindow(getApplicationContext(), getWindow().getDecorView().getRootView().getWindowToken());
                // The rule list is hidden so that messages from validation and the reply are
                // visible.
                passwordValidationLayout.setVisibility(View.GONE);
                if (submitPasswordButton.getProgress() == 0) {

                    submitResetPassword();
                } else {
                    submitPasswordButton.setProgress(0);
                }
                break;
            }
            case R.id.btnChangePwd: {

                AppUtils.hideKeyboardFromWindow(getApplicationContext(), getWindow().getDecorView().getRootView().getWindowToken());
                passwordValidationLayout.setVisibility(View.GONE);
                if (changePasswordButton.getProgress() == 0) {
                    submitChangePassword();
                } else {
                    changePasswordButton.setProgress(0);
                }
                break;
            }
        }
    }

    /**
     * The order matters: setupToolbar creates the toolbar that readIntentExtras shows or hides,
     * and readIntentExtras sets the flags that bindViews relies on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        initSdk();
        setupToolbar();
        readIntentExtras();
        bindViews();
    }

    /**
     * Resets the change button, shows the generic change error, and closes the activity in every
     * flow.
     */
    public void showChangeError() {
        changePasswordButton.setProgress(0);
        ToastUtils.showToast(this, this, getResources().getString(R.string.error_while_changing_password));
        this.finish();
    }

    /**
     * Trims the text, then rejects it if empty or 7 characters or fewer. "abc1234" is rejected for
     * length, while "abcd1234" passes.
     */
    public boolean validateCurrentPassword() {

        if (TextUtils.isEmpty(currentPasswordLayout.getEditText().getText().toString().trim())) {
            ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.current_password_empty));
            return false;
        } else if (currentPasswordLayout.getEditText().getText().toString().trim().length() <= 7) {
            ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, getResources().getString(R.string.password_length));
            return false;
        }
        else {

            return true;
        }

    }

    /**
     * Resets only the change button's progress and shows the error text from the loader as a
     * toast.
     */
    @Override
    public void onError(int errorId, String errorResponse) {
        changePasswordButton.setProgress(0);
        ToastUtils.showToast(ChangePasswordActivity.this, ChangePasswordActivity.this, errorResponse);
    }

}
