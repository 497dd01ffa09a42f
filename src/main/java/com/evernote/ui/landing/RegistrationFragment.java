/*
 * Runs the registration screen: it collects an email and password, checks them locally as the user
 * types, submits through the host activity, and turns registration and login results into dialogs
 * or per-field error markers. Bootstrap data from the shared BootstrapManager singleton drives the
 * disclaimer links, the submit button label and the sign-up message, and the view-dependent
 * updates return early until mRootView has been built. The fragment and the host activity share
 * dialog state through activity.mCurrentDialog, msDialogMessage and mShouldShowDialog. A dialog
 * that comes up while the fragment is not resumed is recorded there and not shown at once.
 * validatePassword writes the errorMessage field, and the delayed verification runnables read it
 * to fill the error views.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.client.ClientVersionChecker;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.ui.widget.EvernoteScrollView;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.RegistrationUtil;
import com.obnevio.privacy.PrivacyPolicy;

import api.auth.BootstrapInfo;
import api.auth.BootstrapProfile;
import app.component.ComponentFinder;
import logging2.TagLogger;

import java.util.List;

/**
 * A page for registration.
 */
public class RegistrationFragment<T extends LandingActivityV7> extends AuthDialogFragment<T>
        implements RegistrationResultHandler, LoginResultHandler {

    /**
     * Shared by every instance. Several debug lines log the entered email.
     */
    protected static final TagLogger LOG = TagLogger.forClass(RegistrationFragment.class);

    protected TextView mDisclaimerView;
    protected TextView mSubmitButton;
    protected TextView mSkipButton;
    protected TextView mAlreadyHaveAccountView;
    private ImageView mEmailCheckIcon;
    private ImageView mEmailErrorIcon;
    private ImageView mPasswordCheckIcon;
    private ImageView mPasswordErrorIcon;
    protected TextView mEmailErrorView;
    protected TextView mPasswordErrorView;
    protected TextView mEmailEditText;
    protected EvernoteEditText mPasswordEditText;

    /**
     * Holds the last failure text from validatePassword. The delayed email and password runnables
     * copy it into their error views.
     */
    public String errorMessage;
    protected TextView mPromoView;

    /**
     * True unless the build is restricted. It gates the extra debug logging in onCreateView and
     * refreshEmailSuggestions.
     */
    protected final boolean mIsDebugBuild = !Evernote.isRestrictedBuild();

    /**
     * Static, so all instances share them. setupView fills them from string resources on every
     * view setup, and handleRegistrationResult matches them against the server error text. They
     * stay null until the first setupView call.
     */
    private static String captchaErrorText;
    private static String alreadyExistsText;
    private static String invalidEmailText;

    /**
     * When true, submit2 stops with the account-exists error once local email validation passes.
     * Giving the email field focus also reveals its error view.
     */
    protected boolean mEmailExists = false;

    /**
     * A Handler created with no arguments is bound to the Looper of the thread that builds the
     * fragment. It runs the debounced verification runnables.
     */
    protected Handler mHandler = new Handler();

    protected EvernoteScrollView mScrollView;
    protected ViewGroup mRootView;
    protected View mContentView;
    /**
     * Cleared at the end of onCreateView.
     */
    protected boolean mFirstLoad = true;

    protected ViewGroup mPasswordContainer;
    protected ViewGroup mEmailContainer;
    protected ViewGroup mConfirmContainer;

    protected TextView mYxSignupMessageView;
    private TextView mFooterView;
    private TextView mFooterAltView;

    /**
     * A cached reference to the singleton. Most methods here call BootstrapManager.getInstance()
     * directly.
     */
    private BootstrapManager mBootstrapManager = BootstrapManager.getInstance();

    /**
     * Resolved in onCreate. validatePassword dereferences it for the too-long and too-short
     * messages, so that method must not run before onCreate.
     */
    private PluralFormatter plurals;

    // save the state on whether the user has attempted to enter any part of the registration form
    @State
    protected boolean mbUserEdited = false;
    /**
     * Restored by the state library after recreation. onCreateView reads it from the arguments
     * only on a fresh creation.
     */
    @State
    protected boolean mShowFullRegisterPage = false;

    /**
     * This flag and the next one make onErrorMessage show each of its two dialogs at most once per
     * fragment instance.
     */
    protected boolean mShowUnsupportedVersionDialog = true;
    protected boolean mShowUpgradeDialog = true;

    /**
     * The register button starts submit2. The skip button switches the submit label to the loading
     * text and asks the activity for bootstrap info.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.register_button:
                    submit2();
                    break;
                case R.id.skip_button:
                    mSubmitButton.setText(R.string.registration_button_loading);
                    activity.getBootstrapInfo();
                    break;
            }
        }
    };

    // Run email verification things here when the delay is up.
    protected Runnable verifyEmailRunnable = new Runnable() {
        @Override
        public void run() {
            // Drops any other queued post of this runnable so a stale duplicate does not run after
            // this check.
            mHandler.removeCallbacks(verifyEmailRunnable);
            String email = getEmail();

            // A null activity takes the failure branch. The error is then shown only if
            // errorMessage already holds text from an earlier password check.
            if (activity != null && activity.validateEmail(email)) {
                LOG.debug("validateEmail()::" + email + "::" + "passed");
                setFieldConfirmation(true, true);
                mEmailErrorView.setVisibility(View.GONE);
            } else {
                LOG.debug("validateEmail()::" + email + "::" + "failed");

                // With no message, neither the icon nor the error text changes; only a warning is
                // logged.
                if (!TextUtils.isEmpty(errorMessage)) {
                    setFieldConfirmation(true, false);
                    mEmailErrorView.setText(errorMessage);
                    // The text is revealed only while the field has focus. Otherwise the focus
                    // listener reveals it later.
                    if (mEmailEditText.hasFocus()) {
                        mEmailErrorView.setVisibility(View.VISIBLE);
                    }
                } else {
                    LOG.warn("mVerifyEmailRunnable - trying to show error dialog with no error text; aborting");
                }
            }
        }
    };

    // Run password verification things here when the delay is up.
    protected Runnable verifyPasswordRunnable = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(verifyPasswordRunnable);
            String password = getPassword();
            // On failure, validatePassword has just refreshed errorMessage, so the text set below
            // matches this password.
            if (validatePassword(password)) {
                setFieldConfirmation(false, true);
                mPasswordErrorView.setVisibility(View.GONE);
            } else {
                setFieldConfirmation(false, false);
                mPasswordErrorView.setText(errorMessage);
                if (mPasswordEditText.hasFocus()) {
                    mPasswordErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    /**
     * Attached only to the password field. Each edit clears the password markers and restarts a
     * 1200 ms countdown, so only a pause in typing triggers validation. For example, typing "abc"
     * quickly cancels the posts for "a" and "ab", and one check runs 1200 ms after "c". An emptied
     * field is not checked at all.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Once set, refreshEmailSuggestions no longer overwrites the email field. The flag is
            // saved across recreation by @State.
            mbUserEdited = true;
            hideFieldConfirmation(false);

            mHandler.removeCallbacks(verifyPasswordRunnable);
            if (editable.length() > 0) {
                mHandler.postDelayed(verifyPasswordRunnable, 1200); // delay and verify password
            }
        }
    };

    // Shows/hides the email and password error views as the fields gain and lose focus.
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View view, boolean hasFocus) {
            // In the code shown, this listener is attached only to the password field. Any other
            // view is handled by the email branch.
            final boolean isPassword = view.getId() == R.id.registration_password_field;

            if (hasFocus) {
                boolean needToScroll = true;
                if (isPassword) {
                    String enteredPass = ((EditText) view).getText().toString();
                    // The error is re-shown only if error text already exists and the password
                    // still fails. validatePassword also rewrites errorMessage and the activity's
                    // dialog message as a side effect.
                    if (mPasswordErrorView != null && !TextUtils.isEmpty(mPasswordErrorView.getText())
                            && !validatePassword(enteredPass)) {
                        mPasswordErrorView.setVisibility(View.VISIBLE);
                    }
                } else { // email
                    LOG.debug("onFocusChange()::email is in focus");
                    String enteredEmail = ((EditText) view).getText().toString();
                    if (mEmailErrorView != null) {
                        if (mEmailExists ||
                                (!TextUtils.isEmpty(mEmailErrorView.getText()) &&
                                        activity != null && !activity.validateEmail(enteredEmail))) {
                            mEmailErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Focusing the email field never scrolls; only the password path scrolls.
                    needToScroll = false;
                }

                if (needToScroll) {
                    // Scroll the field into view after a short delay.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Runs 200 ms after focus is gained and scrolls so the field's top
                            // sits 20 px below the scroll view's top. For a field at top 300, the
                            // scroll target is 280.
                            mScrollView.scrollTo(0, view.getTop() - 20);
                        }
                    }, 200);
                }
            } else { // no focus

                // hide password popup dialog
                if (isPassword && mPasswordErrorView != null) {
                    // Losing focus hides only the error text. The check and error icons keep their
                    // current state.
                    mPasswordErrorView.setVisibility(View.GONE);
                } else {
                   // hide email popup dialog
                    if (mEmailErrorView != null) {
                        mEmailErrorView.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Switches the activity to the captcha fragment, then stores the credentials as "email" and
     * "password" extras on the activity's intent. They stay there for any code that later reads
     * that intent.
     */
    private void showCaptchaFragment(final String email, final String password) {
        activity.showFragment("CAPTCHA_FRAGMENT_TAG");
        Intent i = activity.getIntent();
        i.putExtra("email", email);
        i.putExtra("password", password);
        activity.setIntent(i);
    }

    /**
     * A null message leaves activity.msDialogMessage unchanged. submit2 relies on this:
     * validatePassword has already stored its own text there before the "passwordValidation" call.
     * Every call counts a failure tagged with the given reason and then shows dialog 1052.
     */
    private void showRegistrationError(String message, String reason) {
        Tracker.count("internal_android_register", "failure", reason, 0);
        if (message != null) {
            activity.msDialogMessage = message;
        }

        activity.mCurrentDialog = 1052;
        LOG.debug("showRegistrationErrorDialog(): launching REGISTRATION_ERROR dialog");

        activity.betterShowDialog(1052);
    }

    /**
     * Records the id as the current dialog before showing it, matching the order used elsewhere.
     */
    private void showDialogById(int dialogId) {
        activity.mCurrentDialog = dialogId;
        activity.betterShowDialog(dialogId);
    }

    /**
     * When bootstrap info is present, the form is populated. When the result or its info is
     * missing, an error is reported only if the activity has a non-empty bootstrap error;
     * otherwise nothing happens and the screen keeps waiting. onRefresh makes the same decision
     * but routes the info through onBootstrapInfoReceived.
     */
    private void handleBootstrapState() {
        final BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (result != null) {
            final BootstrapInfo bootstrapInfo = result.getBootstrapInfo();
            if (bootstrapInfo != null) {
                handleBootstrapInfo();
            } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
                onErrorMessage(activity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
            onErrorMessage(activity.getBootstrapError());
        }
    }

    /**
     * Returns true when the last version check failed, after showing dialog 3976 and flagging it
     * for re-display. Callers then abandon the action they were running.
     */
    private boolean checkUnsupportedVersion() {
        boolean showToast = false;
        showToast = !ClientVersionChecker.wasLastVersionSupported();
        if (showToast) {
            LOG.debug("checkAndShowUnsupportedVersionDialog - lastSupportedResult() returned false");
            activity.betterShowDialog(3976);
            activity.mShouldShowDialog = true;
        }

        return showToast;
    }

    private void handleBootstrapInfo() {
        LOG.debug("handleBootstrapInfo");
        // mRootView is assigned in setupView. Before that, every bound view is still null.
        if (mRootView == null) { // all the UI stuff is not ready yet.
            LOG.debug("handleBootstrapInfo - not initialized yet, so returning.");
            return;
        }

        // With no selected profile, nothing changes. The submit button stays disabled with its
        // loading label from setupView.
        if (BootstrapManager.getInstance().getSelectedProfile() == null) {
            return;
        }
        BootstrapManager.getInstance().ensureBootstrapProfile();
        mDisclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills the terms text with the default legal links and parses it as HTML.
        // LinkMovementMethod makes those links tappable.
        String disclaimerText = ServiceUrls.formatLegalTextDefault(activity.getString(R.string.agree_TOS_PN), null);
        mDisclaimerView.setText(Html.fromHtml(disclaimerText));
        Resources resources = activity.getResources();
        // the result is not used; both variants use the same link color
        RegVisualCleanupTest.showVisualChange();
        mDisclaimerView.setLinkTextColor(resources.getColor(R.color.evernote_green_dark));
        // Enables the submit button once bootstrap info is present.
        updateTitle();
    }

    /**
     * Returns false only for status 1 (success). Every error path handles the failure here and
     * returns true. For an OpenID association result, the email comes from the intent; otherwise
     * it comes from the field. The "status" value defaults to 0 when absent, so a missing status
     * is treated as an error.
     */
    @Override
    public boolean handleRegistrationResult(Intent intent) {
        // Marks the bootstrap manager unsynced before the result is inspected.
        mBootstrapManager.setSynced(false);
        Bundle bundle = intent.getExtras();
        String email = RegistrationUtil.isOpenIdAssociate(intent) ? intent.getStringExtra("email") : getEmail();
        String password = getPassword();

        int result = bundle.getInt("status", 0);
        LOG.debug("handleRegisterResult() for::email=" + email + "::result=" + result + "::status=" + bundle.getString("error"));

        if (result == 1) {
            Tracker.count("account_signup", "success_yx_signup", "en_signup_redirect", 1);
            return false;
        }

        String errMessage = bundle.getString("error");

        if (!TextUtils.isEmpty(errMessage)) {
            Tracker.count("internal_android_register", "failure", "registration/" + errMessage, 0);
        }

        // The branch order matters. The captcha text is matched as a substring and checked first,
        // followed by the exact not-authorized message, an email conflict, OpenID association, an
        // exact account-exists message, and finally the substring checks.
        if (errMessage.contains(captchaErrorText)) {
            showCaptchaFragment(email, password);
        } else if (errMessage.equals(activity.getString(R.string.email_not_authorized))) {
            // Appends the hint about alternative sign-up methods to the server message.
            String message = errMessage + " " + activity.getString(R.string.use_alternative_signup_methods);

            activity.showRegisterError(message);
        } else if (RegistrationUtil.isEmailConflict(intent) && activity != null) {
            activity.betterShowDialog(1056);
        } else if (RegistrationUtil.isOpenIdAssociate(intent)) {
            activity.startOpenIdAssociation(email);
        } else {
            if (errMessage.equals(activity.getString(R.string.account_exists))) {
                // The field is marked only if it still holds the submitted email. An address
                // edited after submission does not get a stale error.
                if (email.equals(getEmail())) {
                    setFieldConfirmation(true, false);
                    mEmailErrorView.setText(errMessage);
                }

                // Dialog 1053 is built by buildDialog with a login action. When the fragment is
                // not resumed, mCurrentDialog is already set and mShouldShowDialog defers the
                // display.
                activity.msDialogMessage = activity.getString(R.string.use_fb_to_connect);
                activity.mCurrentDialog = 1053;
                if (resumed) {
                    activity.betterShowDialog(1053);
                } else {
                    activity.mShouldShowDialog = true;
                }
            } else {
                // Both substring checks can match one message. If both do, the account-exists text
                // replaces the invalid-email text because it is set last.
                if (errMessage.contains(invalidEmailText)) {
                    if (email.equals(getEmail())) {
                        setFieldConfirmation(true, false);
                        mEmailErrorView.setText(R.string.error_invalid_email);
                    }
                }

                if (errMessage.contains(alreadyExistsText)) {
                    if (email.equals(getEmail())) {
                        setFieldConfirmation(true, false);
                        mEmailErrorView.setText(R.string.account_exists);
                    }
                }

                // The general error dialog is shown even after a field marker has been set above.
                activity.showRegisterError(errMessage);
            }
        }

        return true;
    }

    /**
     * Caches the error strings, inflates and binds the layout, and builds the sign-in link text.
     * It disables the submit button with a loading label until updateTitle enables it. It finishes
     * by applying whatever bootstrap state already exists.
     */
    private ViewGroup setupView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reloaded on each setup, so the matching in handleRegistrationResult uses the current
        // locale's strings.
        captchaErrorText = activity.getString(R.string.captcha_error);

        alreadyExistsText = activity.getString(R.string.account_exists);
        invalidEmailText = activity.getString(R.string.error_invalid_email);

        mRootView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);

        bindViews(mRootView);

        String downloadMessageWords = activity.getString(R.string.registration_sign_in_link);
        String downloadMessage = activity.getString(R.string.or) + " " + downloadMessageWords;
        // Colors the text from where the link words start to the end. If the strings were "or" and
        // "Sign in", the text "or Sign in" gets the color on characters 3 to 10.
        SpannableString downloadMessageSpannable =  new SpannableString(downloadMessage);
        downloadMessageSpannable.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.greenish_blue)),
                                 downloadMessage.indexOf(downloadMessageWords), downloadMessage.length(),
                                 Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        if (mAlreadyHaveAccountView != null) {
            mAlreadyHaveAccountView.setText(downloadMessageSpannable);
        }
        mRootView.setBackgroundColor(activity.getResources().getColor(R.color.white));

        mSubmitButton.setOnClickListener(mOnClickListener);
        // Fills the four format arguments with empty strings as a placeholder. handleBootstrapInfo
        // and updateDisclaimer later replace it with linked text.
        mDisclaimerView.setText(String.format(activity.getString(R.string.agree_TOS_PN), "", "", "", ""));

        // Tapping the email field triggers the activity's back navigation instead of editing in
        // place.
        mEmailEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });

        // submit via keyboard action
        mPasswordEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
                // Only the key-up event submits, so one Enter press sends once. Returning true
                // consumes the key.
                if (KeyEvent.KEYCODE_ENTER == keyCode &&
                        KeyEvent.ACTION_UP == keyEvent.getAction()) {
                    submit2();
                    return true;
                }
                return false;
            }
        });

        mPasswordEditText.setOnFocusChangeListener(focusChangeListener);
        mPasswordEditText.setTransformationMethod(new PasswordTransformationMethod());
        mPasswordEditText.addTextChangedListener(textWatcher);

        // Prefills the email that submit2 stored on the last attempt.
        String lastLoginEmail = PrefKeys.regPrefAttemptedEmail.getValue();
        if (!TextUtils.isEmpty(lastLoginEmail)) {
            mEmailEditText.setText(lastLoginEmail);
        }

        // Stays disabled until setSubmitLabel runs from updateTitle.
        mSubmitButton.setEnabled(false);

        mSubmitButton.setText(R.string.registration_button_loading);
        refreshForSplitTestGroup();
        // mRootView is already assigned at this point, so handleBootstrapInfo can populate the
        // view right away if bootstrap data has already arrived.
        handleBootstrapState();
        return mRootView;
    }

    /**
     * Returns without changes if the view, the bootstrap result, its info or a non-empty profile
     * list is missing. Otherwise it uses the activity's disclaimer text instead of the default
     * legal text used by handleBootstrapInfo.
     */
    private void updateDisclaimer() {
        if (mDisclaimerView == null) {
            return;
        }

        final BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapInfoWrapper();

        if (result == null) {
            return;
        }

        final BootstrapInfo bootstrapInfo = result.getBootstrapInfo();

        if (bootstrapInfo == null) {
            return;
        }

        if (bootstrapInfo.getProfiles() == null || bootstrapInfo.getProfiles().size() <= 0) {
            return;
        }

        mDisclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
        String disclaimerText = activity.getDisclaimerText(null);
        mDisclaimerView.setText(Html.fromHtml(disclaimerText));
        Resources resources = activity.getResources();
        // the result is not used; both variants use the same link color
        RegVisualCleanupTest.showVisualChange();
        mDisclaimerView.setLinkTextColor(resources.getColor(R.color.evernote_green_dark));
    }

    /**
     * Called from setupView, onCreateView, onRefresh and onAuthReset, so each call reapplies these
     * visibilities. The sign-in link always opens the login page. The confirm container and submit
     * button are shown and the password and email containers hidden whenever the submit button and
     * both containers exist. The disclaimer is visible only when the privacy policy still needs
     * its dialog.
     */
    public void refreshForSplitTestGroup() {
        if (mAlreadyHaveAccountView != null) {
            mAlreadyHaveAccountView.setVisibility(View.VISIBLE);
            mAlreadyHaveAccountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.showLoginPage(false, true, false, false, false);
                }
            });
        } else {
            LOG.debug("refreshForSplitTestGroup - mAlreadyHaveAccountView is null");
        }

        if (mSubmitButton != null && mPasswordContainer != null && mConfirmContainer != null) {
            mSubmitButton.setVisibility(View.VISIBLE);
            mConfirmContainer.setVisibility(View.VISIBLE);
            mPasswordContainer.setVisibility(View.GONE);
            mEmailContainer.setVisibility(View.GONE);
            if (PrivacyPolicy.INSTANCE.needsDialog()) {
                mDisclaimerView.setVisibility(View.VISIBLE);
            } else {
                mDisclaimerView.setVisibility(View.GONE);
            }
         }
    }

    /**
     * Acts only when a profile is selected and the view exists. The message is applied only for a
     * China, login-only profile with non-empty localized text. It is set INVISIBLE, which keeps
     * its layout space; every other case makes it GONE. Tracking fires only when the fragment is
     * visible and the user-visible hint has been set.
     */
    protected void updateYxSignupMessage() {
        if (BootstrapManager.getInstance().getSelectedProfile() != null) {
            if (mYxSignupMessageView != null) {
                final String message = BootstrapHelper.localize(
                        BootstrapManager.getInstance().getSelectedProfile().getSettings().getYXRegisterViewMsg());
                if ( BootstrapManager.getInstance().isEnLoginOnly() && !TextUtils.isEmpty(message) && BootstrapManager.getInstance().isChina()) {
                    mYxSignupMessageView.setVisibility(View.INVISIBLE);
                    mYxSignupMessageView.setText(message);
                    if (isVisible() && userVisibleHintSet) {
                        Tracker.track("account_signup", "show_yx_signup_message", "en_signup_redirect");
                    }
                } else {
                    mYxSignupMessageView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Before the view exists, the name goes into a new arguments bundle under
     * "EXTRA_PREFILL_USERNAME". That bundle replaces any arguments set earlier.
     */
    public void setPrefillUsername(String userId) {
        if (mEmailEditText != null) {
            mEmailEditText.setText(userId);
        } else {
            Bundle args = new Bundle();
            args.putString("EXTRA_PREFILL_USERNAME", userId);
            setArguments(args);
        }
    }

    /**
     * For the chosen field, shows exactly one of the check and error icons. Any exception, such as
     * one raised before the views are bound, is logged and not thrown.
     */
    protected void setFieldConfirmation(boolean isEmail, boolean success) {
        try {
            if (isEmail) {
                if (success) {
                    mEmailCheckIcon.setVisibility(View.VISIBLE);
                    mEmailErrorIcon.setVisibility(View.GONE);
                } else {
                    mEmailCheckIcon.setVisibility(View.GONE);
                    mEmailErrorIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (success) {
                    mPasswordCheckIcon.setVisibility(View.VISIBLE);
                    mPasswordErrorIcon.setVisibility(View.GONE);
                } else {
                    mPasswordCheckIcon.setVisibility(View.GONE);
                    mPasswordErrorIcon.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LOG.error("setFieldConfirmation - exception thrown: ", e);
        }
    }

    /**
     * Also clears the error text. The focus listener reveals an error view only when its text is
     * non-empty, so a cleared field stays quiet until the next check.
     */
    protected void hideFieldConfirmation(boolean isEmail) {
        try {
            if (isEmail) {
                mEmailErrorIcon.setVisibility(View.GONE);
                mEmailCheckIcon.setVisibility(View.GONE);
                mEmailErrorView.setVisibility(View.GONE);
                mEmailErrorView.setText("");
            } else {
                mPasswordErrorIcon.setVisibility(View.GONE);
                mPasswordCheckIcon.setVisibility(View.GONE);
                mPasswordErrorView.setVisibility(View.GONE);
                mPasswordErrorView.setText("");
            }
        } catch (Exception e) {
            LOG.error("hideFieldConfirmation - exception thrown: ", e);
        }
    }

    public void focusPasswordField() {
        if (mPasswordEditText != null) {
            mPasswordEditText.requestFocus();
        }
    }

    /**
     * Enables the button and sets the fixed submit label from resources.
     */
    protected void setSubmitLabel(String brand) {
        mSubmitButton.setEnabled(true);
        String commercial = activity.getString(R.string.submit_button_label);
        mSubmitButton.setText(commercial);
    }

    /**
     * With a selected profile and loaded bootstrap info, this selects profile index 0, enables
     * submit, and hides the promo and skip views. With a profile but no info yet, the button keeps
     * its loading state. With no profile, it picks the brand from the device locale and enables
     * submit anyway.
     */
    protected void updateTitle() {
        BootstrapProfile profile = BootstrapManager.getInstance().getSelectedProfile();

        String brand;

        if (profile != null) {
            if (BootstrapManager.getInstance().getSelectedProfile() != null) {
                brand = BootstrapManager.getInstance().getSelectedProfile().getName();
                // A profile name exactly equal to the China literal selects the Chinese brand
                // string; any other name selects the default brand.
                brand = "Evernote-China".equals(brand) ? "印象笔记" : "Evernote";

                BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapInfoWrapper();
                if (result != null) {
                    BootstrapInfo bootstrapInfo = result.getBootstrapInfo();
                    if (bootstrapInfo != null) {
                        BootstrapManager.getInstance().selectBootstrapProfile(0);
                        setSubmitLabel(brand);
                        mPromoView.setVisibility(View.GONE);
                        mSkipButton.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            // brand name based on the device locale
            brand = ChinaNetworkUtils.isChineseLocale(activity.getResources().getConfiguration().locale) ? "印象笔记" : "Evernote";

            setSubmitLabel(brand);
            mPromoView.setVisibility(View.GONE);
            mSkipButton.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the form and, if it passes, requests the registration URLs.
     */
    protected void submit2() {
        // Each submit requests bootstrap info and ensures a profile before the version check. An
        // unsupported version ends the submit after its dialog.
        activity.getBootstrapInfo();
        BootstrapManager.getInstance().ensureBootstrapProfile();
        if (checkUnsupportedVersion()) {
            return;
        }

        // Cancels pending delayed checks so they cannot change field markers after submission.
        mHandler.removeCallbacks(verifyEmailRunnable);
        mHandler.removeCallbacks(verifyPasswordRunnable);

        String email = getEmail();
        String password = getPassword();

        Tracker.count("internal_android_register", "submit", "attempt", 0);
        Tracker.track("account_signup", "click_btn_yx_signup", "en_signup_redirect");

        LOG.debug("submit()::email=" + email);

        if (activity != null) {
            boolean validateEmailPassed = activity.validateEmail(email);

            if (!validateEmailPassed) {
                // An email that fails local validation is passed to the remote hook. A false
                // result reports an email validation error, and a true result shows dialog 1053.
                // In this class the hook is empty, so the submit simply stops here.
                validateEmailRemotely(email, new BooleanResultListener() {
                    @Override
                    public void onResult(boolean result) {
                        if (!result) {
                            showRegistrationError(null, "emailValidation");
                        } else {
                            showDialogById(1053);
                        }
                    }
                });

                return;
            } else if (mEmailExists) {
                // Checked only after local email validation has passed.
                showRegistrationError(activity.getString(R.string.account_exists), "emailExists");
                return;
            }
        }

        // Do the password validation.
        if (!validatePassword(password)) {
            // validatePassword has already put its message in msDialogMessage, which the null
            // argument keeps.
            showRegistrationError(null, "passwordValidation");
            return;
        }

        // Runs after all form checks, so invalid input is reported even when offline.
        if (AppHelper.isNetworkUnreachable(this.activity)) {
            showRegistrationError(activity.getString(R.string.publish_error_Connection_Failed), "networkUnreachable");
            return;
        }

        // The attempted email and password are written, the mobile value is cleared and one-click
        // is set false, all before the registration URLs are requested.
        activity.showGenericProgressDialog();

        PrefKeys.regPrefAttemptedEmail.setValue(getEmail());
        PrefKeys.regPrefAttemptedMobile.clear();
        PrefKeys.regPrefAttemptedPass.setValue(getPassword());
        PrefKeys.regPrefOneClick.setValue(Boolean.FALSE);

        activity.requestRegistrationUrls();
    }

    /**
     * Applies the same bootstrap decision as handleBootstrapState. Received info goes through
     * onBootstrapInfoReceived, which also refreshes the email suggestion, the disclaimer and the
     * sign-up message. It then reapplies the visibility setup.
     */
    @Override
    public void onRefresh() {
        if (activity == null) {
            LOG.warn("notifyVisible(): null mActivity");
            return;
        }

        BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (result != null) {
            BootstrapInfo bootstrapInfo = result.getBootstrapInfo();
            if (bootstrapInfo != null) {
                onBootstrapInfoReceived(bootstrapInfo);
            } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
                onErrorMessage(activity.getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(activity.getBootstrapError())) {
            onErrorMessage(activity.getBootstrapError());
        }

        refreshForSplitTestGroup();
    }

    protected int getLayoutId() {
        // The same test flag also decides in bindViews whether the email hint is replaced.
        return RegVisualCleanupTest.showVisualChange() ? R.layout.reg_password_layout : R.layout.reg_email_layout;
    }

    /**
     * The first lookups use parentView and the later ones use mRootView. setupView passes
     * mRootView, so both search the same tree. The sign-up message view is dereferenced for its
     * layout params, so each layout must contain it.
     */
    protected void bindViews(ViewGroup parentView) {
        mDisclaimerView = parentView.findViewById(R.id.disclaimer);
        mSubmitButton = parentView.findViewById(R.id.register_button);
        mSkipButton = parentView.findViewById(R.id.skip_button);
        mPromoView = parentView.findViewById(R.id.promo);
        mEmailCheckIcon = parentView.findViewById(R.id.email_checkbox);
        mEmailErrorIcon = parentView.findViewById(R.id.email_error_icon);
        mPasswordCheckIcon = parentView.findViewById(R.id.password_checkbox);
        mPasswordErrorIcon = parentView.findViewById(R.id.password_error_icon);
        mEmailErrorView = parentView.findViewById(R.id.warning_view);
        mPasswordErrorView = parentView.findViewById(R.id.error_view);
        mEmailEditText = parentView.findViewById(R.id.email_edittext);
        if (RegVisualCleanupTest.showVisualChange()) {
            mEmailEditText.setHint(R.string.enter_email_caps);
        }
        mAlreadyHaveAccountView = parentView.findViewById(R.id.already_have_account_view);
        mPasswordEditText = parentView.findViewById(R.id.password_edittext);

        mPasswordContainer = mRootView.findViewById(R.id.password_container);
        mEmailContainer = mRootView.findViewById(R.id.email_container);
        mConfirmContainer = mRootView.findViewById(R.id.confirm_container);

        mScrollView = mRootView.findViewById(R.id.scrollview);
        mContentView = mRootView.findViewById(R.id.register_content);

        mEmailErrorView = mRootView.findViewById(R.id.warning_view);
        mPasswordErrorView = mRootView.findViewById(R.id.error_view);


        mYxSignupMessageView = mRootView.findViewById(R.id.auth_panel_yx_signup_message);
        mFooterView = mRootView.findViewById(R.id.landing_v7_reg_footer);
        mFooterAltView = mRootView.findViewById(R.id.landing_v7_reg_footer_alt);

        LayoutMarginHelper.applyBottomMargin(
                mYxSignupMessageView,
                (LinearLayout.LayoutParams) mYxSignupMessageView.getLayoutParams(),
                getResources());


    }

    public String getEmail() {
        return mEmailEditText == null ? "" : mEmailEditText.getText().toString().trim();
    }

    public String getPassword() {
        // Trimmed, unlike getRawPassword. validatePassword passes both forms to the password
        // check.
        return mPasswordEditText.getText().toString().trim();
    }

    protected String getRawPassword() {
        return mPasswordEditText.getText().toString();
    }

    @Override
    public void onAuthReset() {
        super.onAuthReset();
        refreshForSplitTestGroup();
    }

    /**
     * Returns the same network error text for every dialog id.
     */
    @Override
    public String getDialogMessage(Context context, int dialogId) {
        return context.getString(R.string.dialog_error_network_message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before validatePassword can build its length messages.
        plurals = ComponentFinder.INSTANCE.getFromContext(activity, PluralFormatterProvider.class).getFormatter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Sets up the views before the arguments are read.
        mRootView = setupView(inflater, container, savedInstanceState);

        Bundle args = getArguments();
        // Only a fresh creation reads the argument. After recreation, the @State-restored value is
        // kept.
        if (savedInstanceState == null && args != null) {
            mShowFullRegisterPage = args.getBoolean("SHOW_FULL_REGISTER_PAGE", false);
        }

        if (mIsDebugBuild) {
            LOG.debug("onCreateView - mShowFullRegisterPage:" + mShowFullRegisterPage);
        }

        BootstrapManager.getInstance().ensureBootstrapProfile();
        updateTitle();
        mSubmitButton.setOnClickListener(mOnClickListener);
        mDisclaimerView.setText(String.format(activity.getString(R.string.agree_TOS_PN), "", "", "", ""));

        // A back press inside the password field moves focus to the content container.
        EvernoteEditText.BackPressListener backPressListener = new EvernoteEditText.BackPressListener() {
            @Override
            public void onBackPressed() {
                mContentView.requestFocus();
            }
        };

        // Restores the email that onSaveInstanceState stored under this key.
        if (((savedInstanceState != null) && savedInstanceState.containsKey("EXTRA_PREFILL_USERNAME"))) {
            mEmailEditText.setText(savedInstanceState.getString("EXTRA_PREFILL_USERNAME"));
        }
        mPasswordEditText.setBackListeningInterface(backPressListener);
        refreshForSplitTestGroup();
        mFirstLoad = false;
        return mRootView;
    }

    @Override
    public void onResume() {
        LOG.debug("onResume");
        super.onResume();

        // On every resume, the bootstrap-driven parts are reapplied in case data arrived while the
        // fragment was paused.
        BootstrapManager.getInstance().ensureBootstrapProfile();
        handleBootstrapState();
        refreshEmailSuggestions();
        updateDisclaimer();
        updateYxSignupMessage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the key that onCreateView reads back on recreation.
        outState.putString("EXTRA_PREFILL_USERNAME", getEmail());
        super.onSaveInstanceState(outState);
    }

    /**
     * Returns null for every id except 1053 and 1054. For 1053, the title and message depend on
     * whether this instance is a RegistrationFragmentFromWechat. Its neutral action and the 1054
     * dialog's action both open the login page.
     */
    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1053:
                boolean isWechatUser = this instanceof RegistrationFragmentFromWechat;
                dialog = activity.buildErrorNeutralActionDialog(
                        activity.getString(isWechatUser ? R.string.auth_use_wechat_to_connect : R.string.email_recheck_title),
                        activity.getString(isWechatUser ? R.string.use_wechat_to_connect : R.string.use_fb_to_connect),
                        activity.getString(R.string.cancel),
                        activity.getString(R.string.login_toolbar_button),
                        new Runnable() {
                            @Override
                            public void run() {
                                showLoginPage2();
                            }
                        }
                );

                break;

            case 1054:
                dialog = activity.buildErrorDialog(
                        activity.getString(R.string.email_recheck_title),
                        activity.getString(R.string.dialog_error_message),
                        activity.getString(R.string.cancel),
                        new Runnable() {
                            @Override
                            public void run() {
                                showLoginPage2();
                            }
                        },
                        false
                );
                break;
        }

        return dialog;
    }

    protected void showLoginPage2() {
        activity.showLoginPage(false, true, false, false, false);
    }

    @Override
    public boolean handleRegistrationUrlsResult(Intent intent) {
        // Always reports the URL result as not handled here.
        return false;
    }

    /**
     * Statuses 1, 4 and 5 return false at once. For other statuses, the two-factor message starts
     * OpenID association with the "extra" value, and the SSO message returns false. Any other
     * message logs, runs the version check, then shows dialog 1054 or defers it if not resumed.
     * The local errorMessage shadows the field, which this method never changes.
     */
    @Override
    public boolean handleLoginResult(Intent intent) {
        int result = intent.getIntExtra("status", 0);
        String errorMessage = intent.getStringExtra("error");
        LOG.info("handleLoginStatus()::result=" + result + " mesg=" + errorMessage);

        if (activity == null) {
            LOG.warn("handleLoginResult(): mActivity is null");
            return false;
        }

        // Clears any recorded dialog before the status is examined.
        activity.mCurrentDialog = null;

        switch (result) {
            case 1:
            case 4:
            case 5:
                return false;

            default:
                if (errorMessage.equals(activity.getString(R.string.two_factor_authentication_enabled))) {
                    activity.startOpenIdAssociation(intent.getStringExtra("extra"));
                    return true;
                } else if (errorMessage.equals(activity.getString(R.string.sso_authentication_required_message))) {
                    return false;
                } else {
                    LOG.error(errorMessage);

                    if (checkUnsupportedVersion()) {
                        return true;
                    }

                    activity.msDialogMessage = activity.getString(R.string.dialog_error_message);
                    activity.mCurrentDialog = 1054;

                    if (resumed) {
                        activity.betterShowDialog(1054);
                    } else {
                        activity.mShouldShowDialog = true;
                    }

                    return true;
                }
        }
    }

    /**
     * The argument text is not displayed. With an unsupported last version, the first call shows
     * 3976, a second call shows 1059, and later calls show nothing. With a supported version, only
     * the first call shows 1059.
     */
    @Override
    public void onErrorMessage(String errorMessage) {
        if ((mShowUnsupportedVersionDialog) && !ClientVersionChecker.wasLastVersionSupported()) {
            activity.betterShowDialog(3976);
            mShowUnsupportedVersionDialog = false;
        } else if (mShowUpgradeDialog) {
            activity.betterShowDialog(1059);
            mShowUpgradeDialog = false;
        }
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        LOG.debug("bootstrapInfoReceived");
        // Populates the form, then refreshes the suggestion, disclaimer and message in that order.
        handleBootstrapInfo();
        refreshEmailSuggestions();
        updateDisclaimer();
        updateYxSignupMessage();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);

        // While the keyboard is up, the alternate footer replaces the main one.
        if (mFooterView != null) {
            mFooterView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (mFooterAltView != null) {
            mFooterAltView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fills the first unused email only when the activity is not finishing, bootstrap info with
     * emails exists, the list is non-empty, and the user has not edited the form. The plain &
     * evaluates all three operands, so the list size is always read.
     */
    public void refreshEmailSuggestions() {
        if (mEmailEditText == null) {
            LOG.error("refreshEmailEditTextAdapterAndText - mEditEmail is null; aborting");
            return;
        }

        List<String> unusedEmails = AppHelper.getUnusedEmailsList();
        //noinspection PointlessBitwiseExpression
        boolean populateAlFields = !activity.isFinishing() &
                activity.hasBootstrapInfoAndEmails() &
                unusedEmails.size() > 0;

        if (mIsDebugBuild) {
            LOG.debug("refreshEmailEditTextAdapterAndText - suggest = " + populateAlFields + "; mbUserEdited = " + mbUserEdited);
        }

        if (populateAlFields && !mbUserEdited) {
            final String unusedEmail = unusedEmails.get(0); // pick first one.
            mEmailEditText.setText(unusedEmail);
            Tracker.count("internal_android_show", "PopulateCreateEmail", null, 0);
        }
    }

    /**
     * Hook for subclasses to validate the email and report the outcome to the listener; does nothing here.
     */
    protected void validateEmailRemotely(String email, BooleanResultListener listener) {
    }

    /**
     * Requires both fields to be bound. Any non-null direction simulates a tap on the password
     * field after 200 ms, and null skips it.
     */
    public void fragmentWillBeShown(@Nullable Boolean directionUp) {
        if (mEmailEditText == null || mPasswordEditText == null) {
            LOG.warn("fragmentWillBeShown - views are not loaded; aborting");
            return;
        }

        refreshEmailSuggestions();

        if (directionUp != null) {
            AppHelper.simulateTapDelayed(mPasswordEditText, 200);
        }
    }

    @Override
    public int getDialogId() {
        // The fixed dialog id this fragment reports.
        return 1050;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only latches true; a later false never resets userVisibleHintSet.
        if (isVisibleToUser) {
            userVisibleHintSet = isVisibleToUser;
        }
    }

    /**
     * Starts from the generic check-password text and replaces it according to the result of
     * AppHelper.validatePassword. On failure, the text goes to both errorMessage and
     * activity.msDialogMessage, so later dialogs and error views show it. Any result without its
     * own case counts as invalid with the generic text.
     */
    protected boolean validatePassword(String password) {
        boolean valid = true;
        String message = activity.getString(R.string.check_password);

        switch (AppHelper.validatePassword(password, getRawPassword())) {
            case EMPTY:
                message = activity.getString(R.string.password_blank);
                valid = false;
                break;
            case TOO_LONG:
                // The limit is passed as the string argument N. A too-long password yields the
                // password_long plural for 64, and the too-short case uses 6.
                message = plurals.format(R.string.password_long, "N", Integer.toString(64));
                valid = false;
                break;
            case TOO_SHORT:
                message = plurals.format(R.string.password_short, "N", Integer.toString(6));
                valid = false;
                break;
            case INVALID:
                // Joins the generic text and the spaces note with a single space.
                message = activity.getString(R.string.check_password) + " " + activity.getString(R.string.spaces_not_allowed);
                valid = false;
                break;
            case VALID:
                break;
            default:
                valid = false;
                break;

        }

        if (!valid) {
            this.errorMessage = message;
            activity.msDialogMessage = message;
        }

        return valid;
    }

    /**
     * Set only by setUserVisibleHint and read by updateYxSignupMessage to decide whether to track
     * the message display.
     */
    private boolean userVisibleHintSet;
}
