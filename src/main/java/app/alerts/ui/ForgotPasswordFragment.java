/*
 * Collects an email address for a password reset and hands it to the host after a short progress
 * animation. The host must implement SavedStateListener: it receives onShow when the user goes
 * back to login, and onRestore with a Bundle holding user_email after submit. onResume also casts
 * the host to LoginActivity to clear its isLoginShown flag. The submit button's progress value
 * serves as its state: 0 is idle and any other value means a submission is under way.
 */
package app.alerts.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.listener.SavedStateListener;
import util.AppUtils;
import util.ToastUtils;

import com.dd.CircularProgressButton;
import com.cylero.android.app.viewer.activities.LoginActivity;
import com.google.android.material.textfield.TextInputLayout;
import com.wabco.eicher.R;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {

    private TextInputLayout emailInput, mobileInput;
    private SavedStateListener callback;
    private TextView loginLink;
    public CircularProgressButton submitButton;
    private EditText emailEdit;

    private void setupViews(View view) {
        emailEdit = view.findViewById(R.id.forgotedit);
        EditText mobileEdit = view.findViewById(R.id.mobileno);
        submitButton = view.findViewById(R.id.submitbutton);
        submitButton.setOnClickListener(this);
        AppUtils.setButtonFont(getActivity(),submitButton);
        emailInput = view.findViewById(R.id.forgottextinput);
        emailInput.setBackgroundColor(Color.TRANSPARENT);
        mobileInput = view.findViewById(R.id.forgetmobileinput);
        mobileInput.setBackgroundColor(Color.TRANSPARENT);
        AppUtils.setEditTextFont(getActivity(),emailEdit);
        LinearLayout loginLayout = view.findViewById(R.id.aloginlayout);
        loginLink = view.findViewById(R.id.alogin);
        loginLink.setOnClickListener(this);
    }

    /**
     * Clearing isLoginShown marks the login screen as not shown while this one is. The cast throws
     * ClassCastException under any host other than LoginActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((LoginActivity) getActivity()).isLoginShown = false;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that doesn't implement SavedStateListener leaves callback null; the exception is
        // printed rather than thrown.
        try {
            callback = (SavedStateListener) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.alogin:
                // getContext() is null once the fragment is detached, so the keyboard is only
                // hidden while it is attached.
                if(getContext() != null) {
                    AppUtils.hideKeyboard(getContext());
                }

                callback.onShow();
                break;
            case R.id.submitbutton:
                // Pressing submit while progress is nonzero resets the button to 0 instead of
                // sending again.
                if (submitButton.getProgress() == 0) {
                    // Only the email field is read, after trimming. An empty or all-space value
                    // shows the invalid-username toast and leaves the button idle.
                    if(!TextUtils.isEmpty(emailInput.getEditText().getText().toString().trim())) {
                        final Bundle b = new Bundle();
                        b.putString("user_email", emailInput.getEditText().getText().toString().trim());
                        submitButton.setIndeterminateProgressMode(true);
                        // A value of 50 with indeterminate mode on shows the spinning state. It
                        // stays there until a second press resets it.
                        submitButton.setProgress(50);
                        // onRestore runs 1500 ms later on the thread that created the Handler, the
                        // main thread here. The Bundle is final so the Runnable can capture it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onRestore(b);
                            }
                        }, 1500);
                    } else {
                        ToastUtils.showToast(getActivity(), getActivity(), getResources().getString(R.string.validusername));
                    }
                } else {
                    submitButton.setProgress(0);
                }

                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_forgot_password_screen, container, false);
        setupViews(view);
        return view;
    }
}
