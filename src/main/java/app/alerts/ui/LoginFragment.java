/*
 * Shows the login form, records a screen-view analytics event when the view is built, and sends
 * the fields to the host when the login button is clicked. A valid login hides the keyboard,
 * checks the network and, after a 1.5 second spinner, hands the trimmed email and password to the
 * host through SavedStateListener.onSave. The forgot-password link instead calls listener.onHide.
 * The host is cast to SavedStateListener in onAttach and to LoginActivity in onResume. Between
 * clicks the only state is the login button's progress value: 0 means idle, any other value means
 * a login is pending.
 */
package app.alerts.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.listener.SavedStateListener;
import app.manager.ManagerRegistry;
import util.AppUtils;
import util.ToastUtils;
import com.dd.CircularProgressButton;
import com.cylero.android.app.viewer.activities.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.wabco.eicher.R;

public class LoginFragment extends androidx.fragment.app.Fragment implements View.OnClickListener {

    private TextInputLayout passwordLayout;
    private Context context;
    private RelativeLayout rootLayout;
    private SavedStateListener listener;
    public CircularProgressButton loginButton;
    private TextView forgotPasswordView;
    /**
     * Set in logScreenEvent during onCreateView; onClick logs to it and relies on that having run
     * first.
     */
    private FirebaseAnalytics analytics;
    private TextInputLayout emailLayout;
    private EditText emailEdit;

    @Override
    public View onCreateView(LayoutInflater inflater,
                                  ViewGroup container,
                                  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login_screen, container, false);
        // context is the host activity; logScreenEvent needs it for the analytics instance, so it
        // must be set before that call.
        context = getActivity();

        initViews(view);
        logScreenEvent();

        return view;
    }

    private void logScreenEvent() {
        analytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "LOGIN_SCREEN");
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "1");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Screens");
        // The screen name and class are set on the activity before the select-content event goes
        // out with the bundle above.
        analytics.setCurrentScreen(getActivity(), "Login Screen", "Alerts");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    private void initViews(View view) {

        emailEdit = (EditText) view.findViewById(R.id.emailedit);
        // This replaces the email field's input type from the layout with this single flag, which
        // turns off suggestions.
        emailEdit.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailLayout = (TextInputLayout) view.findViewById(R.id.emailtextinput);
        passwordLayout = (TextInputLayout) view.findViewById(R.id.PasswordEditInput);
        EditText password = (EditText) view.findViewById(R.id.passwordedit);
        forgotPasswordView = (TextView) view.findViewById(R.id.forgotpassword);
        rootLayout = (RelativeLayout) view.findViewById(R.id.whole_layout);
        loginButton = (CircularProgressButton) view.findViewById(R.id.loginbutton);

        AppUtils.setButtonFont(getActivity(), loginButton);
        AppUtils.setEditTextFont(getActivity(), emailEdit);

        emailLayout.setBackgroundColor(Color.TRANSPARENT);
        passwordLayout.setBackgroundColor(Color.TRANSPARENT);
        // Focus goes to the root layout so that neither field is focused when the screen opens.
        rootLayout.requestFocus();

        // Both clicks go to onClick, which switches on the view id.
        forgotPasswordView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {

            case R.id.forgotpassword:
                // The keyboard is hidden only when getContext() is non-null; listener.onHide() runs either
                // way.
                if (getContext() != null)
                    AppUtils.hideKeyboard(getContext());

                listener.onHide();
                break;
            case R.id.loginbutton:
                try {
                    // Unlike validateInputs, this check does not trim: email "  " with password
                    // "x" still logs login_click, and then validation rejects it. Any exception
                    // here, such as a null EditText, is printed and the click goes on.
                    if (!emailLayout.getEditText().getText().toString().isEmpty() && !passwordLayout.getEditText().getText().toString().isEmpty()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_name", emailLayout.getEditText().getText().toString().trim());
                        analytics.logEvent("login_click", bundle);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Progress 0 means idle, so this click starts a login; any other value means the
                // spinner is running, and the click resets it instead.
                if (loginButton.getProgress() == 0) {
                    if (validateInputs()) {
                        AppUtils.hideKeyboardFromWindow(getActivity(), getActivity().getWindow().getDecorView().getRootView().getWindowToken());

                        if (ManagerRegistry.getInstance().getNetworkMonitor(getActivity()).isConnected()) {
                            loginButton.setIndeterminateProgressMode(true);
                            // A non-zero progress in indeterminate mode shows the spinner and
                            // sends the next click to the reset branch.
                            loginButton.setProgress(50);
                            final Handler handler = new Handler();
                            // The fields are read again after 1500 ms, so edits made during the
                            // delay are what onSave receives; user_email and user_mobile both
                            // carry the email field's text. Resetting the button does not remove
                            // this posted runnable.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("user_email", emailLayout.getEditText().getText().toString().trim());
                                    bundle.putString("user_mobile", emailLayout.getEditText().getText().toString().trim());
                                    bundle.putString("user_password", passwordLayout.getEditText().getText().toString().trim());
                                    listener.onSave(bundle);

                                }
                            }, 1500);
                        } else {
                            // When offline the button stays at progress 0, so the user can click
                            // again.
                            AppUtils.showNoInternetDialog(getActivity());
                        }
                    }
                } else {
                    loginButton.setProgress(0);

                }
                break;
        }
    }

    /**
     * Returns false at the first field that is empty after trimming, checking email before
     * password and showing one toast for that field; whitespace-only input counts as empty.
     */
    public boolean validateInputs() {

        if (TextUtils.isEmpty(emailLayout.getEditText().getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getActivity(), getResources().getString(com.wabco.eicher.R.string.validusername));
            return false;
        } else if (TextUtils.isEmpty(passwordLayout.getEditText().getText().toString().trim())) {
            ToastUtils.showToast(getActivity(), getActivity(), getResources().getString(com.wabco.eicher.R.string.paasword_req));
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {

        // The host activity is then cast to LoginActivity, and its isLoginShown flag is set on
        // every resume.
        super.onResume();
        ((LoginActivity) getActivity()).isLoginShown = true;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Verify that the host activity implements the callback interface
        try {
            // If the cast throws, the exception is printed and listener keeps its previous value,
            // which is null on a first attach; onClick calls listener without a check.
            listener = (SavedStateListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
