/*
 * A phone-number signup screen: the user requests an SMS code, types the code and a password, and
 * submits registration through a RegistrationPresenter. The presenter calls back into this
 * fragment for countdown, resend, progress and messages. initViews runs from onCreateView, creates
 * the presenter and wires every view; the password field and the code help link start hidden.
 * Three text watchers enable submit only when phone, code and password are all non-empty. The
 * phone number survives recreation through saved state, and tapping the phone field navigates back
 * instead of editing it.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import api.auth.BootstrapInfo;
import app.component.ComponentFinder;
import auth2.OtpHelpListener;
import auth2.ProgressLandingView;
import auth2.RegistrationPresenter;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AccountVerificationHelper;
import com.obnevio.privacy.PrivacyPolicy;

public class MobileCreateFragment<T extends LandingActivityV7> extends RegistrationFragment<T> implements View.OnClickListener, ProgressLandingView {

    protected TextView phoneNumberView;

    protected TextView codeHelpView;

    /**
     * Resolved in onCreateView, and again lazily in updateCountdown if it is still null.
     */
    private PluralFormatter stringFormatter;

    private EvernoteEditText codeInput;

    private EvernoteEditText passwordInput;

    private TextView sendCodeButton;

    private RegistrationPresenter presenter;

    /**
     * Kept apart from the view so onSaveInstanceState can store it.
     */
    private String prefillUsername;

    /**
     * When the network is unreachable, it shows dialog 2 with the no-connectivity message and
     * returns true; every caller aborts on true.
     */
    private boolean checkNetworkAndShowDialog() {
        if (AppHelper.isNetworkUnreachable(activity)) {
            activity.msDialogMessage = activity.getString(R.string.no_connectivity_error);
            showDialog(2);
            return true;
        }
        return false;
    }

    @Override
    public LandingActivity getLandingActivity() {
        return (LandingActivity) activity;
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /**
     * Called by the presenter on each tick. It keeps the send button disabled and fills
     * placeholder N with secondsRemaining - 1, so a value of 60 displays 59.
     */
    @Override
    public void updateCountdown(int secondsRemaining) {
        LOG.debug("####### doingCountdown ...." + secondsRemaining);
        sendCodeButton.setEnabled(false);
        if (stringFormatter == null) {
            stringFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        }
        sendCodeButton.setText(stringFormatter.format(R.string.bz_member_verify_second, "N", Integer.toString(secondsRemaining - 1)));
    }

    /**
     * The null checks make this callable before the views are created.
     */
    public void clearInputs() {
        if (codeInput != null) {
            codeInput.setText("");
        }
        if (passwordInput != null) {
            passwordInput.setText("");
        }
    }

    @Override
    public void showGenericProgressDialog() {
        ((LandingActivityV7) activity).showGenericProgressDialog();
    }

    /**
     * The network check comes first. After the request, the password field and help link are
     * revealed and focus moves to the code input. The call differs from resetState's only in its
     * second argument.
     */
    protected void sendVerificationCode(String phoneNumber) {
        if (checkNetworkAndShowDialog()) {
            return;
        }

        presenter.requestCode(phoneNumber, false, true, null, false);
        passwordInput.setVisibility(View.VISIBLE);
        codeHelpView.setVisibility(View.VISIBLE);
        codeInput.requestFocus();
        Tracker.trackEvent("account_signup", "click_get_verification_code", "");
    }

    /**
     * Returns trimmed text and assumes initViews has already run.
     */
    @Override
    public String getPassword() {
        EvernoteEditText editText = passwordInput;
        return editText.getText().toString().trim();
    }

    @Override
    public boolean isResendEnabled() {
        // Resend is allowed only while the fragment is added, not being removed, and has a landing
        // activity.
        return !this.isRemoving() && getLandingActivity() != null && isAdded();
    }

    @Override
    public void showResendButton() {
        // The same guard stops a late presenter callback from touching views or resources after
        // the fragment is removed.
        if (isAdded() && !isRemoving()) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getResources().getString(R.string.resend_verification_code));
        }
    }

    @Override
    public void showMessage(String message) {
        // A null message keeps whatever msDialogMessage already holds; dialog 1052 is then shown
        // through the activity's id-based dialog mechanism.
        if (message != null) {
            activity.msDialogMessage = message;
        }
        activity.mCurrentDialog = 1052;
        activity.betterShowDialog(1052);
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
    }

    /**
     * Returns an empty string before the view exists, so callers never get null.
     */
    @NonNull
    protected String getPhoneNumber() {
        return phoneNumberView != null ? phoneNumberView.getText().toString() : "";
    }

    protected void initViews(View view, Bundle savedInstanceState) {
        // The presenter is created first because sendVerificationCode, submitSignUp and resetState
        // all depend on it.
        presenter = new RegistrationPresenter<>(this);
        phoneNumberView = view.findViewById(R.id.phone_number);
        phoneNumberView.setFocusableInTouchMode(false);
        codeInput = view.findViewById(R.id.verification_code);
        sendCodeButton = view.findViewById(R.id.get_verification_code);
        passwordInput = view.findViewById(R.id.password);
        passwordInput.setVisibility(View.GONE);

        phoneNumberView.setOnClickListener(this);
        sendCodeButton.setOnClickListener(this);
        TextView submitButton = view.findViewById(R.id.signup_btn);
        submitButton.setOnClickListener(this);
        codeHelpView = view.findViewById(R.id.help_otp);
        codeHelpView.setOnClickListener(this);
        codeHelpView.setVisibility(View.GONE);

        final TextView legalTextView = view.findViewById(R.id.legal);
        legalTextView.setMovementMethod(LinkMovementMethod.getInstance());
        legalTextView.setText(Html.fromHtml(ServiceUrls.formatLegalTextDefault(activity.getString(R.string.signup_legal_mobile), null)));
        legalTextView.setLinkTextColor(activity.getResources().getColor(R.color.white));
        // Each watcher checks its own Editable together with the other two fields. All three are
        // needed because an edit to any field can complete or break the condition.
        phoneNumberView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(codeInput.getText());
                submitButton.setEnabled(enabled);
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean enabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(phoneNumberView.getText()) && !TextUtils.isEmpty(codeInput.getText());
                submitButton.setEnabled(enabled);
            }
        });
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing a code reveals the password field even if no code was requested in this
                // instance, since initViews always starts it hidden.
                if (s.length() > 0) {
                    passwordInput.setVisibility(View.VISIBLE);
                }
                boolean enabled = !TextUtils.isEmpty(s) && !TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(phoneNumberView.getText());
                submitButton.setEnabled(enabled);
            }
        });
        // The legal text is shown only when PrivacyPolicy reports that a dialog is needed.
        if (PrivacyPolicy.INSTANCE.needsDialog()) {
            legalTextView.setVisibility(View.VISIBLE);
        } else {
            legalTextView.setVisibility(View.GONE);
        }
        // Runs last so that phoneNumberView already exists when the saved number is applied.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            setPrefillUsername(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
        }
    }

    public void focusCodeInput() {
        if (codeInput != null) {
            codeInput.requestFocus();
        }
    }

    /**
     * Before initViews only the field is stored; initViews applies a value only when it comes from
     * savedInstanceState.
     */
    public void setPrefillUsername(String username) {
        this.prefillUsername = username;
        if (phoneNumberView != null) {
            phoneNumberView.setText(username);
        }
    }

    /**
     * Reads the code and password untrimmed, directly from the inputs.
     */
    public void submitSignUp(String phoneNumber) {
        if (checkNetworkAndShowDialog()) {
            return;
        }
        String verifyCode = this.codeInput.getText().toString();
        String password = passwordInput.getText().toString();
        presenter.register(phoneNumber, verifyCode, password);
    }

    @Override
    public void resetState() {
        // Validates the number first: an invalid number shows a login error and stops. When
        // requestCode returns false, an error dialog using the dose_not_support_for_voice text is
        // shown. NotGetOTPFragment's verify button calls this method.
        if (presenter != null) {
            final String number = getPhoneNumber();
            if (!AccountVerificationHelper.isValidMobileNumber(number)) {
                activity.showLoginError(activity.getString(R.string.error_messaging_number));
                return;
            }
            if (!presenter.requestCode(number, true, true, null, false)) {
                String msg = getString(R.string.dose_not_support_for_voice);
                activity.buildErrorDialog(getString(R.string.bz_phone_verification_dialog_title),
                        msg, getString(R.string.bz_warning_dialog_btn),
                        false).show();
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The phone number is read once and shared by all branches.
        String phoneNumber = getPhoneNumber();
        switch (id) {
            case R.id.get_verification_code: {
                sendVerificationCode(phoneNumber);
            }
            break;
            case R.id.signup_btn: {
                if (AccountVerificationHelper.isValidMobileNumber(phoneNumber)) {
                    submitSignUp(phoneNumber);
                } else {
                    activity.showLoginError(activity.getString(R.string.error_messaging_number));
                }
            }
            break;
            // Tapping the non-editable phone number goes back to the previous screen.
            case R.id.phone_number:
                getLandingActivity().onBackPressed();
                break;
            case R.id.help_otp:
                // Passes the current number, a listener and this fragment as parent, so the help
                // dialog's verify button can call resetState.
                NotGetOTPFragment fragment = NotGetOTPFragment.newInstance(phoneNumber);
                fragment.setListener(new OtpHelpCallback());
                fragment.setParentFragment(this);
                activity.showDialogFragment(fragment);
                Tracker.trackEvent("account_signup", "click_verification_code_help", "");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The formatter is resolved before initViews. The superclass's returned view is ignored,
        // and this layout is inflated instead.
        stringFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        View rootView = inflater.inflate(R.layout.fragment_register_mobile_con_v7, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void onResume() {
        LOG.debug("onResume");
        Tracker.trackEvent("account_signup", "enter_yx_signup_page", "phone");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves prefillUsername, which initViews reads back on recreation.
        outState.putString("EXTRA_PREFILL_USERNAME", this.prefillUsername);
    }

    class OtpHelpCallback implements OtpHelpListener {
    }

}
