/*
 * Drives a sign-in screen: it inflates a layout chosen by the subclass, binds its views, and shows
 * the bootstrap state held by the BootstrapManager singleton, either as an enabled sign-in button
 * or as an error with a retry button. signIn checks the input locally and, if it passes, hands it
 * to the host activity's loginAction; the login result intent comes back through
 * handleLoginResult. Both paths report errors as dialog ids stored in the host's mCurrentDialog,
 * with the text in msDialogMessage, and buildDialog creates the dialogs for several of these ids.
 * onCreateView must run before anything else, because inflateLoginView binds the views that every
 * later method uses. The bootstrap broadcast receiver is registered in onResume and unregistered
 * in onPause.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.view.ViewCompat;

import app.account.AutoBackupSettings;
import api.auth.BootstrapInfo;
import api.auth.BootstrapSettings;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.BootstrapSession;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.ClientVersionChecker;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AutofillHost;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;

import logging2.TagLogger;

import java.util.Arrays;

/**
 * Base implementation for signing in.
 *
 * @param <T> the hosting activity type, combining all interfaces the fragment relies on
 */
public abstract class LoginFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider
        & LandingNavigator & AutofillHost>
        extends BaseAuthFragment<T>
        implements LoginResultHandler {
    protected static final TagLogger logger = TagLogger.forTag(LoginFragment.class.getSimpleName());

    /**
     * Static, so its value is shared by every instance in the process and outlives a recreated
     * fragment; this class only ever sets it to true, from the signup link of a
     * LoginFragmentFromWechat.
     */
    public static boolean signupFromWechat = false;
    /**
     * value used to see if user has typed in info
     */
    protected boolean userTyped;
    /**
     * if true, the signup link goes back instead of opening registration
     */
    protected boolean backToHost;
    /**
     * if true, the login messages are hidden and the signup hint is shown
     */
    protected boolean simplifiedLayout;
    /**
     * When true and hasMultipleProfiles holds, an incorrect-password result in handleLoginResult
     * leads to dialog 979 instead of 978.
     */
    protected boolean emailFirstLogin;
    protected ViewGroup rootView;
    private TextView brandTitle;
    /**
     * UI elements
     */
    protected TextView usernameField;
    /**
     * Filled from saved state first and from fragment arguments second; populateSuggestedUsername
     * gives it priority over the stored attempted username and the used-email list.
     */
    protected String prefillUsername = null;
    protected EvernoteEditText passwordField;
    protected TextView signupHint;
    protected TextView signupLink;
    private TextView retryButton;
    protected TextView signInButton;
    protected TextView serviceEntranceLink;
    protected TextView serviceLoginMessage;
    /**
     * Holds the stored attempted username read by the last suggestion. While it is non-null,
     * populateSuggestedUsername can run even when the used-email list is empty.
     */
    private String lastSuggestedUsername;
    private View loadingView;
    private TextView bootstrapErrorView;
    /**
     * whether the entered username and password lengths allow a login attempt
     */
    private boolean loginEnabled;
    /**
     * onResume checks isReady on this singleton before deciding whether to remove dialog 976.
     */
    private BootstrapManager accountHelper = BootstrapManager.getInstance();
    protected View mobileSignupButton;
    private TextView switchServiceButton;
    /**
     * Set by updateLoginMessages only while the fragment is visible; signIn reads it only to send
     * a tracking event.
     */
    private boolean showingSignupRedirect;
    /**
     * value used to see if the en login tos message is visible
     */
    private boolean showingEnLoginTos;
    protected boolean firstRun = true;

    /**
     * Calls refreshBootstrap when the bootstrap profile selection changes. It is registered in
     * onResume and unregistered in onPause, so it reacts only while the fragment is resumed.
     */
    BroadcastReceiver bootstrapReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshBootstrap();
        }
    };

    /**
     * One listener shared by several views, dispatching on the clicked view's id. bindListeners
     * attaches it to three views, and onErrorMessage attaches it to the retry button.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            logger.debug("onClick");
            switch (view.getId()) {
                case R.id.btn_login:
                    signIn();
                    break;
                case R.id.switch_login_service:
                    switchService();
                    Tracker.trackEvent("account_login", "click_switch_service", "");
                    break;
                case R.id.btn_retry:
                    // retry the bootstrap request
                    signInButton.setText(R.string.loading);
                    // The loading label stays until updateSignInButton or onErrorMessage changes
                    // the button again.
                    activity.getBootstrapInfo();
                    break;
                case R.id.forgot_password_link:
                    requestPasswordReset();
                    break;
                case R.id.btn_mobile_signup:
                    activity.showMobilePage();
                    Tracker.trackEvent("account_signup", "click_create_with_tel_btn", "");
                    break;
            }
        }
    };

    /**
     * Formats two string templates with brand names that depend on the selected profile. Example:
     * if the selected profile's name matches the fixed China profile name, the title gets the
     * China brand and the entrance link offers the global one; otherwise isChinaOrDefault picks
     * between the two other title names. Returns without changes when no profile is selected.
     */
    private void updateBrandTexts() {
        String strBrand = activity.getString(R.string.signin_brand_text);
        String serviceTips = activity.getString(R.string.login_service_tips);
        if (BootstrapManager.getInstance().getSelectedProfile() == null) {
            return;
        }
        boolean chinaProfile = "Evernote-China".equals(BootstrapManager.getInstance().getSelectedProfile().getName());
        brandTitle.setText(String.format(strBrand, chinaProfile ? "Notely China" : BootstrapManager.getInstance().isChinaOrDefault() ? "Notely Global" : "Notely"));
        serviceEntranceLink.setText(String.format(serviceTips, chinaProfile ? "Notely Global" : "Notely China"));
        BootstrapSession.BootstrapResult bootstrapResponse = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        // Once bootstrap info exists, the username hint switches to the email-or-mobile
        // placeholder.
        if (bootstrapResponse != null && bootstrapResponse.getBootstrapInfo() != null) {
            usernameField.setHint(R.string.email_or_mobile_num_placeholder_set_password);
        }
    }

    /**
     * Returns true after opening dialog 3976, which buildDialog creates as the unsupported-version
     * dialog, and marking it as pending; signIn stops when this returns true.
     */
    private boolean checkUnsupportedVersion() {
        if (!ClientVersionChecker.wasLastVersionSupported()) {
            logger.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false");
            activity.betterShowDialog(3976);
            activity.mShouldShowDialog = true;
            return true;
        }
        return false;
    }

    private void handleBootstrapInfo(BootstrapInfo bootstrapInfo) {
        logger.debug("handleBootstrapInfo");
        // serviceEntranceLink is null until bindViews has run, so this guards calls made before
        // the view exists.
        if (serviceEntranceLink == null) {
            return;
        }

        // The entrance link shows only with two or more profiles. Example: 2 profiles gives
        // VISIBLE, while 1 profile or a null list gives GONE.
        if (bootstrapInfo.getProfiles() != null && bootstrapInfo.getProfiles().size() > 1) {
            setEntranceVisibility(View.VISIBLE);
        } else {
            setEntranceVisibility(View.GONE);
        }

        updateBrandTexts();
        updateSignInButton();
    }


    /**
     * The order matters. bindViews must come first because every later step uses the bound fields,
     * and bindListeners needs those fields too. The sign-in button starts disabled with a loading
     * label, and the bootstrap check at the end may then enable it or show the error state.
     */
    private View inflateLoginView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        rootView.setBackgroundColor(activity.getResources().getColor(R.color.white));

        bindViews(rootView);
        AutofillTest.Companion companion = AutofillTest.Companion;
        // setAutofillHints is called with no hint strings, and only when AutofillTest reports a
        // supported device whose autofill is not enabled.
        if (companion.isSupportedDevice() && !companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(passwordField);
        }
        if (!ScreenUtil.isTablet()) {
            brandTitle.setVisibility(View.GONE);
        }
        // Saved state wins over the arguments, so the lowercased, trimmed username written in
        // onSaveInstanceState replaces an argument value after recreation.
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = savedInstanceState.getString("EXTRA_PREFILL_USERNAME");
        } else if (getArguments() != null && getArguments().containsKey("EXTRA_PREFILL_USERNAME")) {
            prefillUsername = getArguments().getString("EXTRA_PREFILL_USERNAME");
        }
        bindListeners();
        setupSignupLink();

        // Clears the host's dialog state so that a dialog left pending from an earlier screen is
        // not shown again here.
        activity.mShouldShowDialog = false;
        activity.msDialogMessage = null;
        activity.mCurrentDialog = null;

        signInButton.setEnabled(false);
        signInButton.setText(R.string.loading);
        // A tap on the username field goes back through the host's onBackPressed instead of being
        // handled here.
        usernameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        // TextUtils.split returns an empty array for an empty string. Example: "a@x,b@y" gives two
        // entries, and an empty list gives none.
        String[] emails = TextUtils.split(((BootstrapInfoProvider) activity).getDeviceEmailList(), ",");
        String userEmail = AutoBackupSettings.getInstance().getAccountsHelper().getLastUserEmail();
        if (!TextUtils.isEmpty(userEmail) && !Arrays.asList(emails).contains(userEmail)) {
            // prepend the current account email to the device email list
            String newEmails[] = Arrays.copyOf(emails, emails.length + 1);
            System.arraycopy(newEmails, 0, newEmails, 1, newEmails.length - 1);
            newEmails[0] = userEmail;
        }

        // Same three-way choice as refreshBootstrap, but it calls handleBootstrapInfo directly. If
        // there is neither info nor an error message, the button stays disabled with the loading
        // label.
        BootstrapSession.BootstrapResult bootstrapResponse = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResponse != null) {
            BootstrapInfo bootstrapInfo = bootstrapResponse.getBootstrapInfo();
            if (bootstrapInfo != null) {
                handleBootstrapInfo(bootstrapInfo);
            } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
                onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
            onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
        }
        // never true: both checks test null
        if (!TextUtils.isEmpty(null) && !TextUtils.isEmpty(null)) {
            throw null;
        }
        return rootView;
    }


    /**
     * @return whether the bootstrap info has more than one profile while the first profile is selected
     */
    static boolean hasMultipleProfiles() {
        // Example: with two profiles, selected index 0 gives true and selected index 1 gives
        // false; a null result, null info or null profile list gives false.
        final BootstrapSession.BootstrapResult bootstrapResponse = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResponse != null && bootstrapResponse.getBootstrapInfo() != null
                && bootstrapResponse.getBootstrapInfo().getProfiles() != null
                && bootstrapResponse.getBootstrapInfo().getProfiles().size() > 1
                && BootstrapManager.getInstance().getSelectedIndex() == 0) {
            return true;
        }
        return false;
    }

    private void refreshBootstrap() {
        // Guards calls that arrive while the activity field is null, for example from the receiver
        // or onRefresh.
        if (activity == null) {
            logger.warn("refreshBootstrap - mActivity is null; aborting");
            return;
        }
        BootstrapSession.BootstrapResult bootstrapResponse = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapResponse != null) {
            BootstrapInfo bootstrapInfo = bootstrapResponse.getBootstrapInfo();
            if (bootstrapInfo != null) {
                // Goes through the overridable onBootstrapInfoReceived, so a subclass override
                // also applies on refreshes.
                onBootstrapInfoReceived(bootstrapInfo);
            } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
                onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
            onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
        }
    }

    private void bindListeners() {
        serviceEntranceLink.setOnClickListener(buttonClickListener);
        signInButton.setOnClickListener(buttonClickListener);
        // switchServiceButton holds the view with id forgot_password_link (see bindViews), so the
        // shared listener sends its clicks to requestPasswordReset.
        switchServiceButton.setOnClickListener(buttonClickListener);
        passwordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and D-pad center are consumed on both key down and key up, but signIn runs
                // only on ACTION_DOWN, so one key press makes one attempt.
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        signIn();
                    }
                    return true;
                }
                return false;
            }
        });
        // The watcher sits on the password field only, so editing only the username does not
        // recompute loginEnabled.
        passwordField.addTextChangedListener(new LoginInputWatcher());
        passwordField.setOnEditorActionListener(new EditorActionListener());
    }

    private void setEntranceVisibility(int visibility) {
        serviceEntranceLink.setVisibility(visibility);
    }

    @Override
    public void onRefresh() {
        // Re-reads the bootstrap state, then re-binds the signup link, which also hides the
        // loading view.
        refreshBootstrap();
        setupSignupLink();
    }

    @Override
    public void onErrorMessage(String message) {
        // Puts the screen into the error state that updateSignInButton later reverses: sign-in
        // disabled, message shown, forgot-password view hidden, retry shown. The retry button gets
        // its click listener only here.
        logger.debug("bootstrapErrorReceived");
        signInButton.setEnabled(false);
        signInButton.setText(R.string.unable_to_retrieve_service_info);
        bootstrapErrorView.setText(message);
        bootstrapErrorView.setVisibility(View.VISIBLE);
        switchServiceButton.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        retryButton.setOnClickListener(buttonClickListener);
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        logger.debug("bootstrapInfoReceived");
        handleBootstrapInfo(bootstrapInfo);
    }

    @Override
    public void onAuthReset() {
        // After the base reset, the signup link and its click handler are set up again.
        super.onAuthReset();
        setupSignupLink();
    }


    @Override
    public String getDialogMessage(Context activity, int dialogId) {
        // Every dialog id gets the same waiting message; dialogId is not used.
        return activity.getString(R.string.please_wait_);
    }

    @Override
    public void setInDialogMode(boolean inDialogMode) {
        // Dialog mode is not supported: the base state is updated first, then the
        // IllegalStateException goes to rethrowOrReport.
        super.setInDialogMode(inDialogMode);
        RuntimeException e = new IllegalStateException("Dialog not supported for LoginFragment");
        SystemUtils.rethrowOrReport(e);
    }

    @Override
    public Dialog buildDialog(int whichDialog) {
        // Turns dialog ids stored in mCurrentDialog into dialogs. Any id without a case here, such
        // as 977, returns null.
        switch (whichDialog) {
            // The positive button opens the web password reset with the untrimmed username when a
            // profile is selected, and otherwise only dismisses. Cancel also dismisses.
            case 980: {
                AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                dialog.setTitle(activity.getString(R.string.signin_incorrect));
                dialog.setMessage(activity.getString(R.string.account_already_belongs_to_different_user));
                final AlertDialog alertDialog = dialog.create();
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                        activity.getString(R.string.continue_to_reset_password),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (BootstrapManager.getInstance().getSelectedProfile() != null) {
                                    String username = usernameField.getText().toString();
                                    launchResetPasswordWeb(username);
                                } else {
                                    alertDialog.dismiss();
                                }
                            }
                        });
                alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        alertDialog.dismiss();
                    }
                });
                return alertDialog;
            }
            case 979: {
                // With a selected profile, the dialog's second action calls switchService, which
                // toggles the bootstrap setting and refreshes the brand texts.
                if (BootstrapManager.getInstance().getSelectedProfile() != null) {
                    // results are not used
                    activity.getString(R.string.login_china_profile_error);
                    "Evernote-China".equals(BootstrapManager.getInstance().getSelectedProfile().getName());
                    return activity.buildErrorNeutralActionDialog(
                            activity.getString(R.string.signin_incorrect),
                            activity.getString(R.string.signin_incorrect_domestic_msg),
                            activity.getString(R.string.login_incorrect_dismiss_button),
                            activity.getString(R.string.signin_incorrect_switch_service_button),
                            new Runnable() {
                                @Override
                                public void run() {
                                    switchService();
                                }
                            }
                    );
                } else {
                    // With no profile selected, the stored message is reused. Example: if
                    // msDialogMessage is "X", the dialog shows "X" followed by a space and the
                    // forgot-password prompt.
                    if (activity.msDialogMessage == null) {
                        activity.msDialogMessage = activity.getString(R.string.usename_or_password_is_incorrect);
                    } else {
                        activity.msDialogMessage += " " + activity.getString(R.string.forget_password_prompt);
                    }
                    return activity.buildErrorDialog(activity.getString(R.string.signin_incorrect),
                            activity.msDialogMessage,
                            activity.getString(R.string.ok),
                            false
                    );
                }
            }

            case 978:
                // The message is fixed, not taken from msDialogMessage. The reset action first
                // stores the trimmed username as the attempted username, then calls resetPassword.
                return activity.buildErrorNeutralActionDialog(
                        activity.getString(R.string.signin_incorrect),
                        activity.getString(R.string.login_incorrect) + " " + activity.getString(R.string.forget_password_prompt),
                        activity.getString(R.string.ok),
                        activity.getString(R.string.reset_password),
                        new Runnable() {
                            @Override
                            public void run() {
                                PrefKeys.attemptedUsername.setValue(usernameField.getText().toString().trim());
                                resetPassword();
                            }
                        }
                );

            case 3976:
                // Dialogs 3976 and 3977 come from LandingActivityV7's static factories.
                return LandingActivityV7.createUnsupportedVersionDialog(activity);

            case 3977:
                return LandingActivityV7.createUpdateAppDialog(activity);
            default:
                return null;
        }
    }

    @NonNull
    public String getPassword() {
        // Returns the text untrimmed and with its case kept, unlike getUsername; returns an empty
        // string when the field is not bound.
        AppCompatEditText passwordEditText = passwordField;
        String password;
        if (passwordEditText != null) {
            password = passwordEditText.getText().toString();
        } else {
            logger.warn("getPassword - mEditTextPassword is null; returning blank string");
            password = "";
        }
        return password;
    }

    @Override
    public boolean handleLoginResult(Intent data) {
        // A missing status extra reads as 0. The error message is compared with several localized
        // strings below to choose a dialog.
        int result = data.getIntExtra("status", 0);
        final String mesg = data.getStringExtra("error");
        final String extra = data.getStringExtra("extra");
        logger.info("handleLoginStatus()::result=" + result + " mesg=" + mesg);

        // Read under the shared lock; when created is set, the method returns false before
        // touching any dialog state.
        synchronized (lock) {
            if (created) {
                return false;
            }
        }
        if (activity == null) {
            logger.warn("handleLoginResult(): mActivity is null");
            return false;
        }
        activity.mCurrentDialog = null;

        // Statuses 1, 4 and 5 return false before msDialogMessage or any dialog id is set.
        if (result == 1 || result == 4 || result == 5) {
            return false;
        }

        // The raw message is stored first; the branches below may add a prompt to it or replace
        // it.
        activity.msDialogMessage = mesg;
        if (mesg != null) {
            if (mesg.equals(activity.getString(R.string.invalid_username))) {

                // Dialog 979 is used only for a fragment that is not a LoginFragmentFromWechat,
                // with several profiles and the first one selected. When not resumed, it stays
                // pending and the code falls through to the end.
                if (hasMultipleProfiles() && !(this instanceof LoginFragmentFromWechat)) {
                    activity.mCurrentDialog = 979;
                    if (resumed) {
                        activity.betterShowDialog(979);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                } else if (this instanceof LoginFragmentFromWechat) {
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "username_not_found");
                    activity.betterShowDialog(990);
                    return true;
                } else {
                    // Example: an invalid-username message becomes that message, a comma, then the
                    // forgot-password prompt. With no dialog id set, it ends in dialog 977.
                    activity.msDialogMessage += "," + activity.getString(R.string.forget_password_prompt);
                }
            } else if (mesg.equals(activity.getString(R.string.login_incorrect))) {
                // Focus moves to the password field so the user can retype it.
                passwordField.requestFocus();
                // When the 979 path is taken while not resumed, nothing is marked here; the final
                // block keeps 979 and marks it as pending.
                if (hasMultipleProfiles() && emailFirstLogin) {
                    activity.mCurrentDialog = 979;
                    if (resumed) {
                        activity.betterShowDialog(979);
                        return true;
                    }
                } else {
                    activity.msDialogMessage += " " + activity.getString(R.string.forget_password_prompt);
                    activity.mCurrentDialog = 978;
                    if (resumed) {
                        activity.betterShowDialog(978);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                }
            } else if (mesg.equals(activity.getString(R.string.user_account_deactivated))) {
                // Each branch from here down follows the same pattern: store the id, show it now
                // and return true if resumed, otherwise mark it pending and let the final block
                // keep the id.
                activity.mCurrentDialog = 3977;
                if (resumed) {
                    activity.betterShowDialog(3977);
                    return true;
                } else {
                    activity.mShouldShowDialog = true;
                }
            } else if (mesg.equals(activity.getString(R.string.version_not_supported))) {
                activity.mCurrentDialog = 3976;
                if (resumed) {
                    activity.betterShowDialog(3976);
                    return true;
                } else {
                    activity.mShouldShowDialog = true;
                }
            } else if (mesg.equals(activity.getString(R.string.username_requires_password))) {
                activity.mCurrentDialog = 980;
                if (resumed) {
                    activity.betterShowDialog(980);
                    return true;
                } else {
                    activity.mShouldShowDialog = true;
                }
            } else {
                // Uses the message as a format template. Example: a template "Use %s" with extra
                // "x@y" gives "Use x@y". An empty extra falls back to a generic message. Both
                // cases return true, so they never reach the generic dialog.
                if (mesg.equals(activity.getString(R.string.change_email_address_on_signup))) {
                    if (TextUtils.isEmpty(extra)) {
                        activity.msDialogMessage = activity.getString(R.string.cannot_find_account_message);
                        logger.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog");
                    } else {
                        activity.msDialogMessage = String.format(mesg, extra);
                    }
                    activity.mCurrentDialog = 1061;
                    if (resumed) {
                        activity.betterShowDialog(1061);
                        return true;
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                    return true;
                }
                if (mesg.equals(activity.
                        getString(R.string.prompt_to_associate_to_third_party_account))) {
                    // Association starts only when the host is a LandingActivityV7; otherwise the
                    // code goes on to the later checks and ends in the generic dialog.
                    if (activity instanceof LandingActivityV7) {
                        final LandingActivityV7 landingActivityV7 = (LandingActivityV7) activity;
                        landingActivityV7.startOpenIdAssociation(extra);
                        return true;
                    }
                }
                if (mesg.equals(activity.getString(R.string.user_pass_third_party_auth_failed))) {
                    // Returns false without storing a dialog id.
                    return false;
                }
                if (activity.getString(R.string.account_deactived_hint).equals(mesg)) {
                    // Only records a tracking event; the message then ends in the generic dialog
                    // 977.
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_deactived");
                }
            }
        }
        // Any message not handled above, including a null one, ends in the generic dialog 977, and
        // a dialog id already set above is kept. It is shown now if the fragment is resumed, or
        // marked pending otherwise.
        logger.debug("handleLoginResult(): showing LOGIN_ERROR dialog");
        if (activity.mCurrentDialog == null) {
            activity.mCurrentDialog = 977;
        }
        if (resumed) {
            activity.betterShowDialog(977);
        } else {
            activity.mShouldShowDialog = true;
        }
        return true;
    }

    /**
     * The layout must contain every id bindViews looks up, including the loading view container,
     * whose layout params bindViews reads right away.
     */
    protected abstract int getLayoutId();

    protected void bindViews(ViewGroup rootView) {
        // signupHint and serviceLoginMessage are not assigned here; updateSignupHint returns early
        // while signupHint is null.
        serviceEntranceLink = rootView.findViewById(R.id.switch_login_service);
        brandTitle = rootView.findViewById(R.id.login_title);
        signInButton = rootView.findViewById(R.id.btn_login);
        switchServiceButton = rootView.findViewById(R.id.forgot_password_link);
        retryButton = rootView.findViewById(R.id.btn_retry);
        bootstrapErrorView = rootView.findViewById(R.id.bootstrap_error);
        usernameField = rootView.findViewById(R.id.username_dropdown);
        passwordField = rootView.findViewById(R.id.password);
        signupLink = rootView.findViewById(R.id.create_account_button);

        loadingView = rootView.findViewById(R.id.loading_view_container);
        mobileSignupButton = rootView.findViewById(R.id.btn_mobile_signup);

        // The cast requires the loading view's parent to be a LinearLayout; the bottom margin is
        // applied to that view.
        LinearLayout.LayoutParams loadingViewframLayout= (LinearLayout.LayoutParams)loadingView.getLayoutParams();
        LayoutMarginHelper.applyBottomMargin(loadingView,loadingViewframLayout,getResources());
    }

    protected void requestPasswordReset() {

        Tracker.trackEvent("account", "login_action", "request_password_reset");

        // In dialog mode with an active account, an account without an auth token goes to the web
        // reset using the untrimmed username; otherwise the trimmed username is stored and
        // resetPassword runs. Outside dialog mode, the username is stored and the reset fragment
        // is shown.
        if (isInDialogMode() &&
                ServiceLocator.accountManager().hasActiveAccount()) {

            if (LandingAuthHelper.isAccountMissingAuthToken()) {
                launchResetPasswordWeb(usernameField.getText().toString());
            } else {
                PrefKeys.attemptedUsername.setValue(usernameField.getText().toString().trim());
                resetPassword();
            }
        } else {
            PrefKeys.attemptedUsername.setValue(usernameField.getText().toString().trim());
            activity.showFragment("RESET_FRAGMENT_TAG");
        }
    }

    protected void setLoginEnabled(boolean loginEnabled) {
        this.loginEnabled = loginEnabled;
    }

    @NonNull
    public String getUsername() {
        TextView usernameField = this.usernameField;
        String username;
        if (usernameField != null) {
            CharSequence sequence = usernameField.getText();
            username = sequence != null ? sequence.toString().toLowerCase().trim() : "";
        } else {
            logger.warn("getUsername - mEditTextUserName is null; returning blank string");
            username = "";
        }
        return username;
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent result) {
        // Only request code 23123 with RESULT_OK counts. Clearing the password calls
        // LoginInputWatcher, which disables the button and sets loginEnabled to false.
        if ((requestCode == 23123) && (resultCode == Activity.RESULT_OK)) {
            ToastUtils.show(R.string.password_is_reset, Toast.LENGTH_LONG);
            passwordField.setText("");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reports that dialog mode is not supported, and still returns a plain dialog in case
        // rethrowOrReport does not throw.
        super.onCreateDialog(savedInstanceState);
        RuntimeException e = new IllegalStateException("Dialog mode is not maintained for LoginFragment");
        SystemUtils.rethrowOrReport(e);

        return new ENAlertDialogBuilder(activity)
                .setMessage(R.string.forgotpassword_ui_forgot_your_password_prompt)
                .create();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The base view returned by super is not used; this fragment's view comes from
        // inflateLoginView.
        return inflateLoginView(inflater, container, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The trimmed username is stored so the next
        // populateSuggestedUsername call can fill it back in.
        activity.unregisterReceiver(bootstrapReceiver);
        PrefKeys.attemptedUsername.setValue(usernameField.getText().toString().trim());
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
        // Dialog 976, stored by signIn before a login, is removed when the bootstrap manager is
        // not ready.
        if (!accountHelper.isReady()) {
            activity.betterRemoveDialog(976);
        }
        // Refreshes before registering the receiver, so a change that happened while paused is
        // still picked up.
        refreshBootstrap();
        activity.registerReceiver(bootstrapReceiver,
                new IntentFilter("com.obnevio.scannable.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED"));
        populateSuggestedUsername();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the normalized username, which inflateLoginView prefers over the argument value
        // when the view is recreated.
        outState.putString("EXTRA_PREFILL_USERNAME", getUsername());
        super.onSaveInstanceState(outState);
    }

    protected void updateSignInButton() {
        // The button is enabled only when the password is not empty; the length range is checked
        // separately through loginEnabled. The calls below undo what onErrorMessage set.
        signInButton.setEnabled(!TextUtils.isEmpty(passwordField.getText()));
        signInButton.setText(R.string.sign_in_with_label);

        switchServiceButton.setVisibility(View.VISIBLE);
        bootstrapErrorView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        populateSuggestedUsername();
    }

    protected void updateLoginMessages() {

        // The signup hint is updated even in the simplified layout, which then returns before any
        // profile message is shown.
        updateSignupHint();

        if (simplifiedLayout) {
            return;
        }
        if (BootstrapManager.getInstance().getSelectedProfile() == null) {
            return;
        }
        BootstrapSettings settings = BootstrapManager.getInstance().getSelectedProfile().getSettings();
        String chinaEntranceMessage = BootstrapHelper.localize(settings.getYXLoginENEntranceMsg());
        String chinaLoginMessage = BootstrapHelper.localize(settings.getYXLoginViewMsg());
        String enLoginMessage = BootstrapHelper.localize(settings.getENLoginViewMsg());
        // For China, a non-empty entrance message turns the entrance link into plain text, because
        // its click listener is removed; an empty message hides the link.
        if (BootstrapManager.getInstance().isChina()) {
            if (!TextUtils.isEmpty(chinaEntranceMessage)) {
                setEntranceVisibility(View.VISIBLE);
                serviceEntranceLink.setText(chinaEntranceMessage);
                serviceEntranceLink.setOnClickListener(null);
            } else {
                setEntranceVisibility(View.GONE);
            }
        } else if (BootstrapManager.getInstance().isEnLoginOnly()) {

            final boolean isChina = BootstrapManager.getInstance().isChina();
            final String redirectLabel = isChina ? chinaLoginMessage : enLoginMessage;
            if (!TextUtils.isEmpty(redirectLabel)) {
                // The label is set but kept INVISIBLE, so it still takes up layout space. The
                // tracking flags change only while the fragment is visible.
                serviceLoginMessage.setText(redirectLabel);
                serviceLoginMessage.setVisibility(View.INVISIBLE);

                if (isChina) {
                    if (isVisible()) {
                        Tracker.trackEventWithValue("account_login", "show_yx_login_message", "en_signup_redirect", 1L);
                        showingSignupRedirect = true;
                        showingEnLoginTos = false;
                    }
                } else {
                    if (isVisible()) {
                        Tracker.trackEventWithValue("login_en", "show_yx_login_message", "show_en_login_tos_message", 1L);
                        showingEnLoginTos = true;
                        showingSignupRedirect = false;
                    }
                }
            } else {
                serviceLoginMessage.setVisibility(View.GONE);
            }
        } else {
            serviceLoginMessage.setVisibility(View.GONE);
        }
        // Reached by every path that did not return early, so the message is always white here.
        serviceLoginMessage.setTextColor(getResources().getColor(R.color.white));
    }


    public void populateSuggestedUsername() {

        if (activity == null) {
            logger.warn("populateSuggestedUsername - mActivity is null; aborting");
            return;
        }

        // Uses non-short-circuit &, so every operand is evaluated, including
        // hasValidBootstrapInfo. The suggestion runs only if the user has not typed a password and
        // at least one source of a username exists.
        if (!activity.isFinishing() & !userTyped & ((BootstrapInfoProvider) activity).hasValidBootstrapInfo()
                & (prefillUsername != null || !TextUtils.isEmpty(((BootstrapInfoProvider) activity).getUsedEmailList())
                || lastSuggestedUsername != null)) {

            Tracker.trackEventWithValue("internal_android_show", "PopulateSignInEmail", null, 0L);

            // fill in the prefilled, stored or first used email
            String storeUserName = PrefKeys.attemptedUsername.getValue();
            // The order is: prefill, then stored attempted username, then the first used email.
            // Example: with no prefill, no stored value and a used list "a@x,b@y", the field gets
            // "a@x".
            lastSuggestedUsername = storeUserName;
            if (prefillUsername != null) {
                usernameField.setText(prefillUsername);
            } else if (storeUserName != null) {
                usernameField.setText(storeUserName);
            } else {
                usernameField.setText(TextUtils.split(((BootstrapInfoProvider) activity).getUsedEmailList(), ",")[0]);
            }

            // Posted so the focus change runs after the current layout pass; focus moves to the
            // password field only when a username is present.
            passwordField.post(new Runnable() {
                @Override
                public void run() {
                    if (usernameField != null && !TextUtils.isEmpty(usernameField.getText())) {
                        passwordField.requestFocus();
                    }
                }
            });
        }
    }

    public void setupSignupLink() {
        // Hides the loading view and shows the signup link, so each call also ends the loading
        // state.
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (signupLink != null) {
            signupLink.setVisibility(View.VISIBLE);
            signupLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // backToHost goes back; a LoginFragmentFromWechat sets the static flag and
                    // opens the mobile signup page; any other case casts the host to
                    // LandingActivityV7, so on that path the host must be of that type.
                    if (backToHost) {
                        getHostActivity().onBackPressed();

                    } else if (LoginFragment.this instanceof LoginFragmentFromWechat) {
                        signupFromWechat = true;
                        activity.showWechatCreateWithMobilePage();
                        Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page");
                    } else {
                        ((LandingActivityV7) activity).navigateToRegistration(false, null);
                    }
                }
            });
        }
    }

    protected void updateSignupHint() {

        if (signupHint == null) {
            return;
        }

        // The simplified layout hides serviceLoginMessage, so that field must be bound when
        // simplifiedLayout is true.
        if (simplifiedLayout) {
            serviceLoginMessage.setVisibility(View.GONE);
            signupHint.setVisibility(View.VISIBLE);
            signupHint.setTextColor(getResources().getColor(R.color.black_65_alpha));
            signupHint.setText(activity.getString(R.string.account_no_longer_accessible));
        } else {
            signupHint.setVisibility(View.GONE);
        }
    }

    /**
     * Checks run in this order, and each stops the attempt: network, supported version, username
     * form, password rules, then the loginEnabled length gate. Only when all pass are the
     * parameters handed to the host.
     */
    protected void signIn() {
        logger.debug("signIn()");

        if (showingSignupRedirect) {
            Tracker.trackEventWithValue("account_login", "click_btn_yx_login", "en_signup_redirect", 1L);
        }

        if (((LandingActionHandler) activity).showErrorIfNoNetwork(977)) {
            logger.debug("signIn(): No network, showing LOGIN_ERROR dialog");
            return;
        }

        if (checkUnsupportedVersion()) {
            return;
        }

        final String username = getUsername();

        boolean isUsernameValid = false;

        // Example: an invalid email stores the invalid-email text, and the block below adds a
        // space and the forgot-password prompt before showing 977. Any other result keeps the
        // message already stored and appends the prompt.
        switch (AppHelper.validateUsername(username)) {

            case INVALID_USERNAME:
                activity.msDialogMessage = activity.getString(R.string.invalid_username);
                break;
            case INVALID_EMAIL:
                activity.msDialogMessage = activity.getString(R.string.invalid_email_login);
                break;
            case VALID:
                isUsernameValid = true;
                break;
            default:
                break;
        }

        if (!isUsernameValid) {
            logger.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog");
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.forget_password_prompt);
            activity.mCurrentDialog = 977;

            activity.betterShowDialog(977);
            usernameField.requestFocus();

            return;
        }
        final String password = getPassword();
        // The same password is passed as both arguments; any result other than VALID shows 977
        // with the incorrect-login text and the prompt.
        if (AppHelper.validatePassword(password, password) != AppHelper.PasswordValidation.VALID) {
            logger.debug("signIn(): Invalid password, showing LOGIN_ERROR dialog");
            activity.msDialogMessage = activity.getString(R.string.login_incorrect);
            activity.msDialogMessage = activity.msDialogMessage + " " + activity.getString(R.string.forget_password_prompt);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            passwordField.requestFocus();
            return;
        }

        // Returns without any dialog when LoginInputWatcher's length check failed (password 6 to
        // 64 characters, username 1 to 255).
        if (!loginEnabled) return;
        // Dialog 976 is stored before the login call; onResume removes it when the bootstrap
        // manager is not ready.
        activity.mCurrentDialog = 976;
        final EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams().setUsername(username).setPassword(password);
        ((LandingActionHandler) activity).loginAction(loginParams);
    }

    protected void switchService() {
        // Toggles the bootstrap setting and refreshes only the brand texts; the sign-in button and
        // the entrance link keep their state.
        BootstrapHelper.toggleSetting();
        updateBrandTexts();
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    /**
     * Done on the keyboard starts signIn. Returning false lets the default editor handling
     * continue.
     */
    private class EditorActionListener implements TextView.OnEditorActionListener {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                signIn();
            }
            return false;
        }
    }

    public class LoginInputWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable editable) {
            // The button depends only on the password being non-empty, while loginEnabled also
            // needs both lengths in range, so the button can be enabled while signIn stops at the
            // gate. Any change also sets userTyped, which stops later username suggestions.
            signInButton.setEnabled(!TextUtils.isEmpty(editable));
            userTyped = true;
            final int passwordCount = editable.length();
            // Example: an 8-character password with a 12-character username enables login; 5 or 65
            // password characters, or an empty username, disable it.
            if (passwordCount < 6 || passwordCount > 64) {
                setLoginEnabled(false);
            } else {
                final int mEditUsernameTextChangedCount = usernameField.getText().toString().length();
                if (mEditUsernameTextChangedCount < 1 || mEditUsernameTextChangedCount > 255) {
                    setLoginEnabled(false);
                } else {
                    setLoginEnabled(true);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }


}
