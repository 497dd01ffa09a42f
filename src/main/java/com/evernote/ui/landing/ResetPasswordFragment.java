/*
 * Runs a three-step password reset inside one dialog: identify the account, verify by a code sent
 * to a phone, then set a new password. All three step panels live in one inflated layout. showStep
 * toggles which panel is visible and records currentTag, and submit() reads that tag to pick the
 * presenter call. PasswordResetPresenter reports back through ResetCallbacks, which advances the
 * step, drives the resend countdown or raises errors. Errors go through the host activity's dialog
 * fields and buildDialog, and the host delivers the final outcome to handleResetPasswordResult.
 * createView must run before any step method, because it binds every view field and creates the
 * presenter.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.SystemUtils;
import app.component.ComponentFinder;
import app.config.AppConfig;
import api.auth.BootstrapProfile;
import auth2.OtpHelpListener;
import auth2.PasswordResetPresenter;
import auth2.PasswordResetView;
import logging2.TagLogger;

/**
 * The host must be a fragment activity that also plays the landing action, bootstrap info and
 * navigator roles, because the code casts activity to each of these interfaces.
 */
public class ResetPasswordFragment<T extends BetterFragmentActivity
        & LandingActionHandler
        & BootstrapInfoProvider
        & LandingNavigator>
        extends AuthDialogFragment<T>
        implements ResetPasswordResultHandler {
    protected static final TagLogger logger9 = TagLogger.forTag(ResetPasswordFragment.class.getSimpleName());

    /**
     * Step tags: currentTag holds one of them, and submit, showStep and the full-screen toolbar
     * handler all switch on it.
     */
    static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";

    /**
     * Shared singleton: dismissSuccess clears its upgrade flag, and onResume checks whether the
     * user is logged in.
     */
    protected BootstrapManager accountManager = BootstrapManager.getInstance();

    /**
     * Set from the presenter in showPhoneVerification, then passed to requestCode, verifyCaptcha,
     * resetPassword and the code-help dialog.
     */
    protected String username;

    /**
     * Holds the message string given to showVerifyStep. When it is non-empty, the reset-with-email
     * button is shown and its click sends it to presenter.sendCaptcha.
     */
    private String resetToken;

    /**
     * Captured when the verify step is submitted and reused by the final resetPassword call, so it
     * must survive the step change.
     */
    private String phoneNumber;

    private String maskedPhone;

    /**
     * Set by the presenter in showPhoneVerification and forwarded unchanged to requestCode,
     * verifyCaptcha and resetPassword.
     */
    private boolean smsReset;

    /**
     * Set by showTwoFactor. It decides whether the recovery code field is shown and whether
     * validatePasswords requires a value in it.
     */
    private boolean confirmRequired;

    private PluralFormatter plurals;

    protected PasswordResetPresenter presenter;

    protected ViewGroup rootView;
    protected View resetView;
    protected View verifyView;
    protected View finalView;

    protected EditText emailInput;
    protected View emailNextButton;
    protected View phoneNextButton;

    protected EvernoteEditText phoneInput;
    protected EvernoteEditText passwordInput;
    protected EvernoteEditText confirmPasswordInput;
    protected EvernoteEditText recoveryCodeInput;
    protected TextView sendCodeButton;

    /**
     * Starts as RESET_FRAGMENT_TAG in createView. It is package-visible so the full-screen
     * subclass can read it for back navigation.
     */
    String currentTag;

    private boolean loginOnDismiss;

    /**
     * Given to presenter.requestCode. A non-empty masked phone rewrites the instruction text
     * through the presenter's formatter, while an empty or null value leaves the previous text in
     * place.
     */
    private StringResultListener phoneCallback = new StringResultListener() {
        @Override
        public void onValue(String phone) {
            maskedPhone = phone;
            if (!TextUtils.isEmpty(maskedPhone)) {
                TextView login = verifyView.findViewById(R.id.send_instruction);
                login.setText(presenter.formatPhoneMessage(maskedPhone));
            }
        }
    };

    /**
     * Consumes both the down and up events of Enter so the field never sees the key. Only
     * ACTION_DOWN submits, so one key press submits once.
     */
    private View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_ENTER == keyCode) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submit();
                }
                return true;
            }
            return false;
        }
    };

    class OtpDialogListener implements OtpHelpListener {
    }

    /**
     * The presenter's view of this fragment. Every instance writes to the enclosing fragment's
     * fields, which is why the code-help dialog can get its own instance and still drive this
     * fragment.
     */
    class ResetCallbacks implements PasswordResetView {

        @Override
        public void showCredentials(String username, String password) {
            resetPassword(username, password);
        }

        @Override
        public void updateCountdown(int countdown) {
            sendCodeButton.setEnabled(false);
            // Shows one less than the value passed in, put in place of the "N" placeholder; for
            // example, 30 displays as 29. The button stays disabled until showResendButton enables
            // it.
            sendCodeButton.setText(plurals.format(R.string.send_phone_code_waiting, "N", Integer.toString(countdown - 1)));
        }

        @Override
        public void showResendButton() {
            // The presenter's timer can fire after the fragment has left its activity, and
            // getResources needs an attached fragment, so the update is skipped then.
            if (!isAdded() || isRemoving()) {
                return;
            }

            sendCodeButton.setEnabled(true);
            sendCodeButton.setText(getResources().getString(R.string.send_phone_code_resend));
        }

        @Override
        public void resetState() {
            // Sends the code again as a resend, but only once createView has created the
            // presenter.
            if (presenter != null) {
                sendVerificationCode(true);
            }
        }

        @Override
        public boolean isResendEnabled() {
            return !isRemoving() && getHostActivity() != null && isAdded();
        }

        @Override
        public LandingActivity getLandingActivity() {
            return (LandingActivity) activity;
        }

        @Override
        public void showErrorMessage(String error) {
            showError(error);
        }

        @Override
        public void showPhoneVerification(String username, boolean smsReset, String message) {
            // Both fields must be stored before showVerifyStep, because showStep immediately calls
            // sendVerificationCode, which reads username and smsReset.
            ResetPasswordFragment.this.smsReset = smsReset;
            ResetPasswordFragment.this.username = username;
            showVerifyStep(username, message);
        }

        @Override
        public void showMessageRes(int messageId) {
            showErrorRes(messageId);
        }

        @Override
        public void showTwoFactor(boolean twoFactorRequired) {
            // Must be set before showFinalStep, because showStep reads it to show or hide the
            // recovery code field.
            confirmRequired = twoFactorRequired;
            showFinalStep();
        }
    }

    /**
     * When set, dismissing the dialog does not navigate back to the login page.
     */
    public boolean getLoginOnDismiss() {
        return loginOnDismiss;
    }

    public void setLoginOnDismiss(boolean b) {
        this.loginOnDismiss = b;
    }

    @Override
    public int getDialogId() {
        return 1650;
    }

    /**
     * validate form inputs and submit
     */
    private void submit() {

        // if the network is not working, tell the user and don't finish
        if (AppHelper.isNetworkUnreachable(this.activity)) {
            // Returns before the progress dialog is shown, so nothing needs hiding on this path.
            this.activity.msDialogMessage = this.activity.getString(R.string.no_network);
            showDialog(2);
            return;
        }
        // validate all inputs
        Editable userNameE = emailInput.getText();
        String userNameS = (userNameE == null || userNameE.toString() == null) ? "" : userNameE.toString().trim();

        ((LandingActionHandler) this.activity).showGenericProgressDialog();

        switch (currentTag) {
        case RESET_FRAGMENT_TAG: {
            if (TextUtils.isEmpty(userNameS)) {
                // the next button stays disabled until there is content, but the enter key can still get here
                ((LandingActionHandler) activity).hideGenericProgressDialog();
                return;
            }
            // The result comes back through the ResetCallbacks handed to the presenter, for
            // example showPhoneVerification to move to the verify step.
            presenter.checkIdentity(userNameS);
            Tracker.trackEvent("account_login", "reset_password_email", "");
        }
        break;
        case MOBILE_RESET_VERIFY_TAG: {
            Tracker.trackEvent("account_login", "reset_password_phone", "");
            // Saved to a field, not a local, because the final step sends it again.
            phoneNumber = phoneInput.getText().toString();
            if (TextUtils.isEmpty(phoneNumber)) {
                ((LandingActionHandler) activity).hideGenericProgressDialog();
                activity.msDialogMessage = activity.getString(R.string.phone_number_empty_message);
                activity.betterShowDialog(1652);
                return;
            }
            presenter.verifyCaptcha(username, phoneNumber, smsReset);
        }
        break;
        case MOBILE_RESET_FINAL_TAG: {
            String password = passwordInput.getText().toString();
            String confirm = confirmPasswordInput.getText().toString();
            boolean revokeField = ((CheckBox) finalView.findViewById(R.id.revoke_device_checkbox)).isChecked();
            // Read only when two-factor is required. Otherwise "" is passed on, which
            // validatePasswords accepts because it checks the code only when confirmRequired is
            // set.
            String recoveryCode = confirmRequired ? recoveryCodeInput.getText().toString() : "";
            String error = validatePasswords(password, confirm, recoveryCode);
            if (!TextUtils.isEmpty(error)) {
                showError(error);
                ((LandingActionHandler) activity).hideGenericProgressDialog();
                return;
            }
            // Combines data gathered across all steps: the username from the presenter, the phone
            // from the verify step and the inputs here.
            presenter.resetPassword(username, password, recoveryCode, revokeField, phoneNumber, smsReset);
        }
        break;
        }
    }

    /**
     * Shows the success snackbar and clears the upgrade flag before any checks, so both happen
     * even when dismissal is skipped. It does not dismiss when the fragment is detached or the
     * activity is finishing. It uses dismissAllowingStateLoss because the result can arrive after
     * state has been saved, and any exception is only logged.
     */
    private synchronized void dismissSuccess() {
        try {
            SnackbarHelper.showSnackbarResOn(activity.getRootView(), R.string.snackbar_secure_password_updated, 0);
            accountManager.setUpgrade(false);
            if (isDetached()) {
                return;
            }

            if (activity.isFinishing()) {
                return;
            }

            dismissAllowingStateLoss();
        } catch (Exception ex) {
            logger9.error("Could not dismiss dialog", ex);
        }
    }

    /**
     * Checks in a fixed order and returns the first failing message, or null when all pass. For
     * "abc" and "abd" with an empty recovery code, the mismatch message is returned, not the
     * recovery code message.
     */
    private String validatePasswords(String password, String confirm, String recoveryCode) {
        if (TextUtils.isEmpty(password)) {
            return activity.getString(R.string.empty_password_error);
        }
        if (!password.equals(confirm)) {
            return activity.getString(R.string.confirm_password_error);
        }
        if (confirmRequired && TextUtils.isEmpty(recoveryCode)) {
            return activity.getString(R.string.empty_recovery_code);
        }
        return null;
    }

    /**
     * Each watcher checks its own text and the other field, so the submit button is enabled only
     * while both fields are non-empty, whichever field is typed in last.
     */
    protected void setupPasswordWatchers() {
        final TextView submitButton = finalView.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(clickListener);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(!(TextUtils.isEmpty(s)
                        || TextUtils.isEmpty(confirmPasswordInput.getText())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                submitButton.setEnabled(!(TextUtils.isEmpty(s)
                        || TextUtils.isEmpty(passwordInput.getText())));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    /**
     * Also binds phoneNextButton, because it is looked up from rootView. setupPhoneView's watcher
     * uses that field, so this method must run first.
     */
    protected void setupEmailView(Bundle savedInstanceState) {
        emailInput = resetView.findViewById(R.id.username_input);
        emailInput.setOnKeyListener(enterKeyListener);
        emailNextButton = rootView.findViewById(R.id.email_next_button);
        emailNextButton.setOnClickListener(clickListener);
        phoneNextButton = rootView.findViewById(R.id.phone_num_next_button);
        phoneNextButton.setOnClickListener(clickListener);

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Only gates the button; the Enter key path bypasses it and is guarded by the
                // empty check in submit.
                emailNextButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });

        View contactSupport = rootView.findViewById(R.id.contact_support);
        // The layout may not contain this view, so the listener is attached only when it is found.
        if (contactSupport != null) {
            contactSupport.setOnClickListener(clickListener);
        }

        // prefill username textview.
        if (activity instanceof LandingActivity && savedInstanceState != null && !savedInstanceState.isEmpty()) {
            if (savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
                emailInput.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
            }
        } else {
            try {
                // fill in textview/edittext with username we tried in login.
                String attemptedUsername = PrefKeys.attemptedUsername.getValue();
                if (!TextUtils.isEmpty(attemptedUsername)) {
                    emailInput.setText(attemptedUsername);
                } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getUsedEmailList())) {
                    // fill in textview/edittext with the last email address tried
                    String[] usedLoginEmails = TextUtils.split(((BootstrapInfoProvider) activity).getUsedEmailList(), ",");
                    if (usedLoginEmails != null && usedLoginEmails.length > 0 && !TextUtils.isEmpty(usedLoginEmails[0])) {
                        emailInput.setText(usedLoginEmails[0]);
                    }
                }
                // Focus errors are logged and swallowed so that setup continues.
                AppHelper.focusKeyboardDefault(emailInput);
            } catch (Exception ex) {
                logger9.error("Utils.setKeyboardFocus() ", ex);
            }
        }
    }

    protected void setupPhoneView() {
        sendCodeButton = verifyView.findViewById(R.id.send_code_button);
        sendCodeButton.setOnClickListener(clickListener);

        phoneInput.setText("");

        // Enables the phone next button only while the phone field has text. This relies on
        // phoneNextButton already being bound by setupEmailView.
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                phoneNextButton.setEnabled(!TextUtils.isEmpty(s));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });
    }

    protected void showStep(String step) {
        switch (step) {
        case MOBILE_RESET_VERIFY_TAG: {

            // Clears inputs and re-attaches listeners on every entry. setOnClickListener replaces
            // the previous listener, so repeated entries do not stack handlers.
            clearInputs();
            verifyView.findViewById(R.id.not_get_otp).setOnClickListener(clickListener);
            verifyView.findViewById(R.id.reset_password_with_email_button).setOnClickListener(clickListener);
            verifyView.findViewById(R.id.send_instruction).setVisibility(View.VISIBLE);

            resetView.setVisibility(View.GONE);
            verifyView.setVisibility(View.VISIBLE);
            finalView.setVisibility(View.GONE);
            currentTag = step;

            // Entering the verify step always sends a first code request (not a resend).
            sendVerificationCode(false);
        }
        break;
        case MOBILE_RESET_FINAL_TAG: {
            clearInputs();
            resetView.setVisibility(View.GONE);
            verifyView.setVisibility(View.GONE);
            finalView.setVisibility(View.VISIBLE);

            View recoveryCode = finalView.findViewById(R.id.recovery_code_input);
            recoveryCode.setVisibility(confirmRequired ? View.VISIBLE : View.GONE);
            currentTag = step;
            Tracker.trackEvent("account_login", "show_revoke_devices_option", "");
            Tracker.trackEvent("account_login", "show_reset_with_email_btn", "");
            CheckBox logout = rootView.findViewById(R.id.revoke_device_checkbox);
            // Replaced on each entry to the final step, so each toggle sends one tracking event.
            logout.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Tracker.trackEvent("account_login",
                            "click_revoke_devices_option", isChecked ? "check" : "uncheck");
                }
            });
        }
        break;
        // This step does not clear inputs, so the typed email survives going back.
        case RESET_FRAGMENT_TAG:
            resetView.setVisibility(View.VISIBLE);
            verifyView.setVisibility(View.GONE);
            finalView.setVisibility(View.GONE);
            currentTag = step;
            break;
        }
    }

    private void sendVerificationCode(boolean isResend) {
        // A false return means the request could not be started, and it is reported with a
        // non-cancelable-style error dialog. On success, the masked phone later arrives in
        // phoneCallback.
        if (!presenter.requestCode(username, isResend, false, phoneCallback, smsReset)) {
            String message = getString(R.string.platform_service_error_msg);
            activity.buildErrorDialog(
                    getString(R.string.platform_service_error_title),
                    message,
                    getString(R.string.okButtonLabel),
                    false
            ).show();
        }
    }

    private void showVerifyStep(String username, String resetToken) {
        // showStep runs first and already requests the code. Only then is the token stored and the
        // email button shown or hidden.
        showStep(MOBILE_RESET_VERIFY_TAG);
        this.resetToken = resetToken;
        View captcha = verifyView.findViewById(R.id.reset_password_with_email_button);
        captcha.setVisibility(TextUtils.isEmpty(resetToken) ? View.GONE : View.VISIBLE);
    }

    private void showFinalStep() {
        showStep(MOBILE_RESET_FINAL_TAG);
    }

    protected void resetPassword(String username, String password) {
        ((LandingActionHandler) activity).resetPasswordAction(username, password);
    }

    /**
     * One listener for every button in all three panels; it dispatches by view id.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.contact_support: {
                contactSupport2();
            }
            break;

            case R.id.email_next_button:
            case R.id.phone_num_next_button:
                submit();
                break;

            case R.id.send_code_button:
                sendVerificationCode(false);
                Tracker.trackEvent("account_login", "click_get_verification_code", "");
                break;
            case R.id.not_get_otp: {
                NotGetOTPFragment notGetOTPFragment = NotGetOTPFragment.newInstance(username);
                notGetOTPFragment.setListener(new OtpDialogListener());
                // The help dialog gets its own ResetCallbacks, so actions taken there, such as
                // resending, act on this fragment.
                notGetOTPFragment.setParentFragment(new ResetCallbacks());

                if (activity != null && activity instanceof LandingActivityV7) {
                    notGetOTPFragment.setFromWeChat((((LandingActivityV7) activity).isDoingWechatLogin()));
                }

                activity.showDialogFragment(notGetOTPFragment);
                Tracker.trackEvent("account_login", "click_verification_code_help", "");
            }
            break;
            case R.id.reset_password_with_email_button:
                // The token is sent only when present, but the dialog always closes. The login
                // page opens afterwards unless a WeChat login is in progress.
                if (!TextUtils.isEmpty(resetToken)) {
                    presenter.sendCaptcha(resetToken);
                }
                dismiss();
                if (!((LandingActivityV7) activity).isDoingWechatLogin()) {
                    ((LandingNavigator) activity).showLoginPage(false, true, false, false, false);
                }
                Tracker.trackEvent("account_login", "click_reset_with_email_btn", "");
                break;
            case R.id.submit_button:
                submit();
                break;
            }
        }
    };

    /**
     * Stores the message and dialog id on the activity. While paused it only sets
     * mShouldShowDialog instead of showing the dialog.
     */
    protected void showError(String message) {
        activity.msDialogMessage = message;
        activity.mCurrentDialog = 1652;
        if (resumed) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }

    protected final void showErrorRes(@StringRes int resId) {
        showError(activity.getString(resId));
    }

    /**
     * Builds the dialog for an id: 1651 progress, 1652 error, 1653 a profile-dependent error, 1654
     * reset success. Any other id returns null.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;

        switch (id) {
        case 1651:
            dialog = activity.buildProgressDialog(activity.getString(R.string.loading), false);
            break;
        case 1652:
            // Falls back to the title text as the message when no message was stored.
            if (activity.msDialogMessage == null) {
                activity.msDialogMessage = activity.getString(R.string.eligibility_none_status_title);
            }

            dialog = activity.buildErrorDialog(
                    activity.getString(R.string.eligibility_none_status_title),
                    activity.msDialogMessage, activity.getString(R.string.ok), false);
            break;
        case 1653:
            // With a selected profile, fixed texts are shown and the stored message is ignored.
            // Without one, it behaves like 1652.
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();
            if (profile != null) {
                // the results of these two calls are not used
                activity.getString(R.string.login_email_cn);
                "Evernote-China".equals(BootstrapManager.getInstance().getSelectedProfile().getName());
                dialog = activity.buildErrorNeutralActionDialog(activity.getString(
                        R.string.eligibility_none_status_title),
                        activity.getString(R.string.bootstrap_to_china),
                        activity.getString(R.string.go_to_login),
                        activity.getString(R.string.cancel_label),
                        null);
            } else {
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.eligibility_none_status_title);
                }

                dialog = activity.buildErrorDialog(
                        activity.getString(R.string.eligibility_none_status_title),
                        activity.msDialogMessage,
                        activity.getString(R.string.ok), false);
            }
            break;
        case 1654:
            dialog = new ENAlertDialogBuilder(activity)
                    .setTitle(R.string.forgot_password_title)
                    .setMessage(R.string.forgot_password_reset_successful_text)
                    .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Dismisses first, then returns to the login page unless
                            // loginOnDismiss is set.
                            dismiss();
                            if (!loginOnDismiss) {
                                ((LandingNavigator) activity).showLoginPage(false, false, false, false, false);
                            }
                        }
                    })
                    .create();
            break;
        }
        return dialog;
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {
        Bundle bundle = intent.getExtras();
        // A missing status reads as 0. Status 1 is handled as success and 3 as a plain error. Any
        // other status shows 1653 when several profiles exist and loginOnDismiss is off, and a
        // plain error otherwise. For example, status 2 with one profile shows the "error" extra
        // through showError. The method always returns true.
        int resetStatus = bundle.getInt("status", 0);
        if (resetStatus == 1) {
            dismissSuccess();
        } else if (resetStatus == 3) {
            showError(bundle.getString("error"));
        } else if (LoginFragment.hasMultipleProfiles() && !loginOnDismiss) {
            activity.mCurrentDialog = 1653;
            activity.msDialogMessage = bundle.getString("error");
            // Same show-or-defer rule as showError, but with dialog 1653.
            if (resumed) {
                activity.betterShowDialog(1653);
            } else {
                activity.mShouldShowDialog = true;
            }
        } else {
            showError(bundle.getString("error"));
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LandingActionHandler) activity).setCurrentFragment(null);
        logger9.info("onDestroy()");
    }

    @Override
    public void onPause() {
        try {
            AppHelper.cancelPendingFocus(emailInput);
        } catch (Exception ex) {
            logger9.error("onPause() ", ex);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the phone, password, confirm and recovery fields on every resume. The email field
        // is kept.
        clearInputs();
        Tracker.trackPage("/forgetPassword");
        ((LandingActionHandler) activity).setCurrentFragment(this);

        // Removes a leftover progress dialog when no account is logged in.
        if (!accountManager.isLoggedIn()) {
            activity.betterRemoveDialog(1651);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // save it to bundle for reset fragment.
        outState.putString("EXTRA_PREFILL_USERNAME", emailInput.getText().toString());
        super.onSaveInstanceState(outState);
    }

    protected void clearInputs() {
        phoneInput.setText("");
        passwordInput.setText("");
        confirmPasswordInput.setText("");
        recoveryCodeInput.setText("");
    }

    protected void contactSupport2() {
        logger9.debug("contactSupport()");

        try {
            // Send an analytics event.
            Tracker.trackEventValue("internal_android_show", activity.getGAName(), "/contactSupport", 0L);

            String username = "";
            // Prefers the first used login email. The typed email is used only when no such list
            // is available.
            if (activity instanceof BootstrapInfoProvider) {
                if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getUsedEmailList())) {
                    String[] usedLoginEmails = TextUtils.split(((BootstrapInfoProvider) activity).getUsedEmailList(), ",");
                    if (usedLoginEmails != null && usedLoginEmails.length > 0) {
                        username = usedLoginEmails[0];
                    }
                } else {
                    username = emailInput.getText().toString().trim();
                }
            } else {
                username = emailInput.getText().toString().trim();
            }

            // Show support web page.
            BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();
            // Without a profile or service host, the method returns quietly and nothing opens.
            if (profile == null) {
                return;
            }
            String host = profile.getSettings().getServiceHost();
            if (host == null) {
                return;
            }
            Uri supportUri = Uri.parse("https://" + host + "/contact/support/").buildUpon()
                    .appendQueryParameter("application", "EvernoteAndroid")
                    .appendQueryParameter("application_version", AppConfig.getInstance(Evernote.getAppContext()).getReleaseProperty(AppConfig.ReleaseProperty.REVISION))
                    .appendQueryParameter("requestor_username", username)
                    .build();

            Intent intent = WebActivity.createPlainIntent(activity, supportUri);
            intent.putExtra("EXTRA_FIT_WEB_PAGE_TO_VIEW", true);
            startActivity(intent);

            // Remove this fragment now that the support page is open.
            activity.getSupportFragmentManager().beginTransaction().remove(this).commit();
        } catch (Exception ex) {
            logger9.debug("contactSupport()::error=", ex);

            // The exception is already logged, so a failure while reporting it is ignored.
            try {
                SystemUtils.reportException(ex);
            } catch (Exception ex2) {
                // Ignored.
            }
        }
    }

    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only when no root is set. A subclass can preset rootView, and the step panels
        // are then looked up inside it.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.reset_password_fragment_v7, container, false);
        }
        PluralFormatterProvider provider = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class);
        plurals = provider.getFormatter();

        resetView = rootView.findViewById(R.id.reset_view_layout);
        verifyView = rootView.findViewById(R.id.verify_view_layout);
        finalView = rootView.findViewById(R.id.final_view_layout);

        // Every view creation starts again at the identity step.
        currentTag = RESET_FRAGMENT_TAG;

        phoneInput = verifyView.findViewById(R.id.phone_input);
        passwordInput = finalView.findViewById(R.id.password_input);
        confirmPasswordInput = finalView.findViewById(R.id.confirm_input);
        recoveryCodeInput = finalView.findViewById(R.id.recovery_code_input);

        // A new presenter is created on each view creation, bound to fresh callbacks.
        presenter = new PasswordResetPresenter(new ResetCallbacks());

        // Order matters: setupEmailView binds phoneNextButton, which setupPhoneView's watcher
        // uses.
        setupEmailView(savedInstanceState);
        setupPhoneView();
        setupPasswordWatchers();

        clearInputs();
        if (getDialog() != null) {
            getDialog().setTitle(R.string.forgotPasswordLabel);
        }
        return rootView;
    }

}
