/*
 * Runs the sign-in and sign-up flow: fragments collect input, requests go out as intents through
 * EvernoteService.enqueueIntent, and results return as broadcasts that ActionReceiver hands to the
 * handle*Result methods. Most handlers first offer a result to the current fragment, which a
 * back-stack listener keeps up to date, and use their own logic only when it declines. Shared
 * state lives in BootstrapManager's flags, in PrefKeys holding the last attempted credentials, and
 * in mCurrentDialog with mShouldShowDialog, which onResume uses to re-show a dialog and any
 * fragment deferred while paused. Success ends in exitActivityOnSuccessfulLogin, which launches
 * the next screen, sets the result and finishes.
 */
package com.evernote.ui.landing;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Window;
import android.view.WindowManager;
import android.view.autofill.AutofillValue;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.help.TutorialManager;
import com.evernote.messages.EvernoteEmployeeDialogActivity;
import com.evernote.messages.FirstLaunchTutorial;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.AutofillHost;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.DebugConfig;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.RegistrationUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SnackbarHelper;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.obnevio.scannable.MagicHomeActivity;
import com.obnevio.scannable.cmicsso.QuickLoginActivity;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.ProgressHost;

import api.auth.BootstrapInfo;
import app.account.AuthResponseHolder;
import app.component.ComponentFinder;
import app.db.SdCardManager;
import app.notes.nav.CeNavigation;
import app.push.PushHelper;
import com.evernote.R;
import logger.ReleaseType;
import logging2.TagLogger;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Base activity hosting the fragments of the landing (sign up / sign in) flow.
 */
public abstract class LandingActivity extends BetterFragmentActivity implements LoginResultHandler,
        RegistrationResultHandler, ResetPasswordResultHandler, CaptchaResultHandler, LandingActionHandler,
        BootstrapInfoProvider, LandingNavigator, AutofillHost, ProgressHost
{
    /**
     * Created for LandingActivity, so subclasses that use it log under the same tag.
     */
    protected static final TagLogger LOGGER = TagLogger.forClass(LandingActivity.class);

    public static final String REG_PREF = "REG_PREF";
    public static final String WECHAT_REG_PREF = "WECHAT_REG_PREF";

    /**
     * Filled in init from AppHelper.getAccountEmails and returned by getDeviceEmailList. It is not
     * part of the saved state, so it is read again on every creation.
     */
    protected String mDeviceAccountEmails = null;

    /**
     * Set from the bootstrap result's user name in handleBootstrapResult and returned by
     * getUsedEmailList. The state saver keeps it across recreation.
     */
    @com.evernote.android.state.State
    protected String mUsedAccountEmails = null;

    /**
     * Set when a registration fails because the e-mail is already in use, and saved so it survives
     * recreation.
     */
    @com.evernote.android.state.State
    protected boolean mHadPreviousRegistrationFailure = false;

    /**
     * Switched to true each time dialog 1060 is built. The first build therefore uses the retry
     * wording and every later build uses the "failed again" wording, also after recreation.
     */
    @com.evernote.android.state.State
    protected boolean mHadSSOFailure = false;

    /**
     * OpenID payload that register attaches to its request and then clears. loginOpenId also
     * clears it, so a later register no longer sends it.
     */
    @com.evernote.android.state.State
    protected String mGoogleIdResult = null;

    public static final String EXTRA_FORCE_NO_REDIRECT_TO_MAIN = "EXTRA_FORCE_NO_REDIRECT_TO_MAIN";
    public static final String EXTRA_FORCE_NO_HOME = "EXTRA_FORCE_NO_HOME";

    /**
     * Read into the from_page data of the login and sign-up success tracking events; when the
     * extra is absent the value is null.
     */
    public static final String EXTRA_LAUNCH_FROM_SOURCE = "EXTRA_LAUNCH_FROM_SOURCE";
    /**
     * Read in onCreate into isFromGuideWeChat and again in exitActivity, where it makes the result
     * an empty OK intent with no account attached.
     */
    public static final String EXTRA_LAUNCH_WECHAT_LOGIN = "EXTRA_LAUNCH_WECHAT_LOGIN";
    public static final String EXTRA_LAUNCH_YX_LOGIN = "EXTRA_LAUNCH_YX_LOGIN";

    /**
     * onActivityResult returns at once for this code, so the current fragment never receives that
     * result.
     */
    private static final int RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK = 2;
    public static final String SSO_FRAGMENT_TAG = "SSO_FRAGMENT_TAG";

    public static final String SSO_FRAGMENT_TAG_GOOGLE = "SSO_FRAGMENT_TAG_GOOGLE";
    public static final String LOGIN_FRAGMENT_TAG = "LOGIN_FRAGMENT_TAG";
    public static final String CAPTCHA_FRAGMENT_TAG = "CAPTCHA_FRAGMENT_TAG";
    public static final String RESET_FRAGMENT_TAG = "RESET_FRAGMENT_TAG";
    public static final String PASSWORD_HELP_FRAGMENT_TAG = "PASSWORD_HELP_FRAGMENT_TAG";

    public static final String MOBILE_RESET_VERIFY_TAG = "MOBILE_RESET_VERIFY_TAG";
    public static final String MOBILE_RESET_PWD_TAG = "MOBILE_RESET_PWD_TAG";
    public static final String MOBILE_RESET_FINAL_TAG = "MOBILE_RESET_FINAL_TAG";
    public static final String TWO_FACTOR_FRAGMENT_TAG = "TWO_FACTOR_FRAGMENT_TAG";

    /**
     * Put as the "data" extra of an "inline-data" result intent when exitActivity is asked to stay
     * alive.
     */
    static final String STAY_ALIVE = "STAY_ALIVE";

    ReleaseType mReleaseType;

    /**
     * Top fragment of the flow, set by the back-stack listener from init and by
     * setCurrentFragment. The result handlers offer each result to it first.
     */
    protected BaseAuthFragment mCurrentFragment;
    FragmentManager mFragmentManager;

    protected KeyboardUtils.InputMethodBridge mInputManager;

    PluralFormatter mPlurr;

    /**
     * Bound to a HandlerThread started in onCreate; onDestroy quits its looper, which ends that
     * thread.
     */
    protected Handler mWorkerHandler;

    /**
     * Set by onAutofill, reported by hasAutofilledEmail and kept across recreation by the state
     * saver.
     */
    @com.evernote.android.state.State
    protected volatile boolean mAutofilledEmail;

    /**
     * Have we already tried smart lock credentials during the current lifecycle of this activity?
     */
    @com.evernote.android.state.State
    protected volatile boolean mTriedSmartLock;

    /**
     * Currently logging in from Smart Lock credentials?
     */
    protected volatile boolean mLoggingInFromSmartLockCredentials;

    /**
     * Left false whenever onResume returns early or starts an automatic login retry, and set true
     * only at the end of a complete onResume.
     */
    private volatile boolean mCanUseSmartLock;

    /**
     * Indicate whether or not we should ignore the current error code from
     * the login attempt and not display to the user
     */
    private volatile boolean mDontShowErrorsForLogin;

    /**
     * Guards exitActivityOnSuccessfulLogin: once it is set, later calls return right after
     * cancelling the revoked-token job.
     */
    private boolean mExiting;

    /**
     * True from onPause until onResume. While it is true, showFragment stores the tag in
     * mFragmentToShow instead of committing a transaction.
     */
    public volatile boolean mIsPaused;

    /**
     * E-mail of the last failed registration attempt
     */
    protected String mEmailTryingToRegister;

    /**
     * A result for this request code makes onActivityResult enqueue a new bootstrap request.
     */
    protected final int REQUEST_CODE_QA = 23999;
    /**
     * Taken from the shared AuthResponseHolder in onCreate. finish sends mResultBundle on it, or a
     * cancel error when no bundle was set, and then clears it so the caller is answered once.
     */
    private AuthResponseHolder mAccountAuthenticatorResponse = null;
    /**
     * Set through setAccountAuthenticatorResult; exitActivity stores a bundle with booleanResult
     * false here before finishing.
     */
    private Bundle mResultBundle = null;
    /**
     * Read from the "reauth" extra in onCreate. It skips the LOG_IN_PREP request in init, adds the
     * logout action in registerReceiver and makes success end in exitActivitySoft.
     */
    protected boolean mReauth = false;

    //Whether we hide the keyboard when transitioning between fragments.
    protected boolean mHideKeyboardOnTransition = true;

    //The bootstrap info is empty, use this to show the error dialog
    public String mBootstrapError = null;
    /**
     * True from the moment a bootstrap request is enqueued until handleBootstrapResult runs. While
     * it is set during messaging onboarding, onResume keeps the progress dialog up.
     */
    protected boolean mBootstrapLoading = false;
    
    /**
     * Last tag requested while paused; onResume hands it back to showFragment, where a null tag
     * does nothing.
     */
    private String mFragmentToShow = null;

    /**
     * handleInviteThreadReceived adds it to the preserved intent under MSG_INVITE_INFO_EXTRA when
     * both exist.
     */
    @com.evernote.android.state.State
    protected MessageInviteInfo mInviteInfo = null;

    /**
     * Read from EXTRA_LAUNCH_WECHAT_LOGIN in onCreate. Outside QuickLoginActivity it selects the
     * introduction_final_step label in the Wechat tracking methods.
     */
    private boolean isFromGuideWeChat = false;

    private boolean isFromGuideYx = false;

    protected final BroadcastReceiver mInviteThreadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("InviteThreadReceiver onReceive() called");
        }
    };

    /**
     * Created once by registerReceiver, then unregistered and nulled by cleanup. The null check in
     * registerReceiver keeps it from being registered twice.
     */
    private BroadcastReceiver mLandingReceiver;

    /**
     * Shared BootstrapManager instance whose flags (ready, synced, refresh, loggedIn, updating)
     * the login, registration and resume code read and write.
     */
    protected final BootstrapManager mLogin = BootstrapManager.getInstance();

    public boolean isYxLoginFromRegular = false;

    public boolean isWechatLoginFromRegular = false;

    public boolean isYxLogin = false;

    /**
     * Static, so every instance shares it. When onResume reaches its login check, this flag keeps
     * the progress dialog up once and is then reset.
     */
    public static boolean mWechatLoginLoading = false;

    public static boolean isWechatLoginFromOneClick = false;
    /**
     * Key that onCreate reads from the saved Bundle to restore mTriedSmartLock.
     */
    private static final String STATE_TRIED_SMART_LOCK = "RF_TRIED_SMART_LOCK";

    /**
     * Dialog id built by the china-network case of buildDialog.
     */
    private static final int DLG_CHINA_NETWORK_DIALOG = 2346;

    /**
     * Called by ActionReceiver with the WECHAT_CODE extra of ACTION_AFTER_GET_WECHAT_CODE; does
     * nothing here unless overridden.
     */
    protected void onWechatCodeReturned(String wechatCode) {}

    /**
     * Called by onCreate after init, so the fragment manager, device e-mails and receiver already
     * exist; savedInstanceState is null on a fresh start.
     */
    protected abstract void initUI(Bundle savedInstanceState);

    /**
     * Run when ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED is received; empty here.
     */
    protected void onActionBootstrapProfileSelectionChanged() {}

    /**
     * @param action The {@link Intent} action.
     * @return Whether the specified {@link Intent} action can be used as a
     *         "preserved action" for the post-login redirect.
     */
    private boolean canUsePreservedAction(String action)
    {
        // Rejects empty actions and each login, view or edit action listed. For example, a
        // preserved intent with ACTION_SEND passes, while ACTION_VIEW fails and has to pass
        // canUsePreservedIntent instead.
        return !TextUtils.isEmpty(action)
                && !action.equals("com.obnevio.scannable.action.LOGIN")
                && !action.equals("com.obnevio.scannable.action.VIEW_NOTE")
                && !action.equals("com.evernote.intent.action.VIEW")
                && !action.equals(Intent.ACTION_VIEW)
                && !action.equals(Intent.ACTION_EDIT)
                && !action.equals("com.obnevio.scannable.action.LOGIN");
    }

    /**
     * @param intent The intent being used as a "preserved intent" for the post-login redirect.
     * @return Whether the specified preserved intent can be used: it has no action but an explicit component.
     */
    private boolean canUsePreservedIntent(Intent intent)
    {
        // An explicit intent without an action passes. exitActivityOnSuccessfulLogin accepts a
        // preserved intent when either this check or canUsePreservedAction passes.
        return TextUtils.isEmpty(intent.getAction()) && intent.getComponent() != null;
    }

    /**
     * Tracking Wechat registration by e-mail or phone
     */
    private void doGaForWechatRegistration(String userName) {
        // Counts as an e-mail sign-up only when validateEmail accepts the name; any other name is
        // tracked as a phone sign-up. On failure, validateEmail also writes its error text into
        // msDialogMessage.
        if (validateEmail(userName)) {
            Tracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_email");
        } else {
            Tracker.trackEvent("account_signup", "success_wechat_signup", "signup_with_phone");
        }
    }

    /**
     * Signs the current account out without showing progress.
     */
    private void doSignoutSilently(boolean forceBackToFirstPage) {
        // Enqueues LOG_OUT for the current account with EXTRA_BACK_TO_FIRST_PAGE. Unlike
        // logoutAction, it shows no dialog 981 and does not set needs-setup.
        Intent intent = new Intent();
        intent.setAction("com.obnevio.scannable.action.LOG_OUT");
        intent.putExtra("EXTRA_BACK_TO_FIRST_PAGE", forceBackToFirstPage);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        EvernoteService.enqueueIntent(intent);
    }

    private void handleChinaDataRestriction() {
        // The dialog's OK button accepts the network and retries getBootstrapInfo; its exit button
        // finishes the activity.
        if (ChinaNetworkUtils.shouldBlockDataUsage(this)) {
            betterShowDialog(DLG_CHINA_NETWORK_DIALOG);
        }
    }

    /**
     * Result codes of binding an account with Wechat
     */
    public static final int BIND_INVALID_SESSION = 404;
    public static final int BIND_INVALID_TOKEN = 413;
    /**
     * The only bind code checked in handleLoginAfterWechatBinding; it shows dialog 1063 instead of
     * completing the login.
     */
    public static final int BIND_BINDED_TO_ANOTHER_ACCOUNT = 423;
    public static final int BIND_USER_BINDED_WITH_GIVEN_WECHAT = 425;



    /**
     * Handling after login has succeeded.
     */
    protected abstract void handleLoginSuccess(final Account2 account, final boolean shouldLogEmailAccessibility);

    /**
     * Completes a successful login for the account named in the result intent. In a Wechat flow
     * the account is bound first, unless pendingResultCode is 1026 and signupFromWechat is set; in
     * that case binding is skipped and the flag is cleared.
     */
    private void handleLoginAfterWechatBinding(final Intent intent) {
        final Account2 account = ServiceLocator.accountManager().getAccountOrActive(intent);
        if (isDoingWechatLogin()) {
            if (LandingActivityV7.pendingResultCode == 1026
                    && LoginFragment.signupFromWechat) {
                LoginFragment.signupFromWechat = false;
                handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                return;
            }
            // Binding reports back through the callback. It hides the progress dialog, then every
            // code except 423 sets the account and completes the login, while 423 shows dialog
            // 1063, which signs out.
            bindAccountWithWechat(new JsonResultCallback() {
                @Override
                public void onResult(JSONObject json) {
                	hideGenericProgressDialog();
                	
                    // optInt yields 0 when the response has no code, which takes the last branch
                    // and completes the login.
                    final int result = json.optInt("code");
                    if (result == 200) {
                        setAccount(account, false);
                        handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                    } else if(result == BIND_BINDED_TO_ANOTHER_ACCOUNT) {
                        betterShowDialog(1063);
                    } else {
                        setAccount(account, false);
                        handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
                    }
                }
            });
        } else {
            handleLoginSuccess(account, mLoggingInFromSmartLockCredentials);
        }
    }

    /**
     * Does nothing here, so the callback never runs and handleLoginSuccess is not reached unless
     * this is overridden.
     */
    protected void bindAccountWithWechat(JsonResultCallback callback) {}

    /**
     * Tracks the back stack, starts the login preparation and registers the receiver.
     */
    private void init(Bundle savedInstanceState)
    {
        // The listener is registered first so every back-stack change updates mCurrentFragment.
        // Reading the top entry's name as a fragment tag works because showFragment uses one tag
        // for both addToBackStack and the fragment.
        mFragmentManager = getSupportFragmentManager();
        mFragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener()
        {
            @Override
            public void onBackStackChanged()
            {
                int count = mFragmentManager.getBackStackEntryCount();

                // When the stack becomes empty, the current fragment is left unchanged.
                if (count > 0)
                {
                    String tag = mFragmentManager
                            .getBackStackEntryAt(count - 1).getName();
                    // Assumes every back-stack fragment is a BaseAuthFragment; if
                    // findFragmentByTag finds nothing, null becomes the current fragment.
                    BaseAuthFragment top = (BaseAuthFragment) mFragmentManager
                            .findFragmentByTag(tag);
                    setCurrentFragment(top);
                }
            }
        });

        mDeviceAccountEmails = AppHelper.getAccountEmails();

        // On a fresh start only: a non-reauth launch enqueues LOG_IN_PREP and the bootstrap
        // manager is reset. A recreated activity skips both steps.
        if (savedInstanceState == null)
        {
            if (!mReauth)
            {
                Intent intent = new Intent("com.obnevio.scannable.action.LOG_IN_PREP");
                EvernoteService.enqueueIntent(intent);
            }
            BootstrapManager.getInstance().reset();
        }

        // Runs on every creation; registerReceiver returns early if a receiver already exists.
        registerReceiver();
    }

    /*
     * SmartLock: marks the attempt as made when it is allowed, otherwise logs why it was skipped
     */
    private void loadCredentialsFromSmartLock()
    {
        if (!mTriedSmartLock && mCanUseSmartLock && !mIsPaused && !BootstrapManager.getInstance().isShowSettings())
        {
            mTriedSmartLock = true;
            return;
        }
        if (mTriedSmartLock)
        {   
            LOGGER.debug("Already tried in the current lifecycle of this Activity.");
        }
        if (!mCanUseSmartLock)
        {
            LOGGER.debug("Not a flow where we can use Smart Lock");
        }
    }

    /**
     * Picks the tracking label from where the flow started. Inside QuickLoginActivity it is
     * regular_page or authorization_page by isWechatLoginFromRegular; elsewhere it is
     * introduction_final_step when launched with EXTRA_LAUNCH_WECHAT_LOGIN, otherwise
     * regular_page.
     */
    public void addGaTrackerWithWeChatRegister() {
        if (getContext() instanceof QuickLoginActivity) {
            LOGGER.debug("##### handleLoginAfterWechatBinding AUTHORIZATION_PAGE");
            if (isWechatLoginFromRegular) {
                Tracker.trackEvent("scannable", "wechat_register_success", "regular_page");
            } else {
                Tracker.trackEvent("scannable", "wechat_register_success", "authorization_page");
            }
        } else {
            if (isFromGuideWeChat) {
                LOGGER.debug("##### handleLoginAfterWechatBinding INTRODUCTION_FINAL_STEP");
                Tracker.trackEvent("scannable", "wechat_register_success", "introduction_final_step");
            } else {
                LOGGER.debug("##### handleLoginAfterWechatBinding REGULAR_PAGE");
                Tracker.trackEvent("scannable", "wechat_register_success", "regular_page");
            }
        }
    }

    /**
     * Same label choice as addGaTrackerWithWeChatRegister, sent as wechat_login_success and based
     * on isWechatLoginFromRegular and isFromGuideWeChat.
     */
    public void addGaTrackerWithWechatLogin() {
        if (getContext() instanceof QuickLoginActivity) {
            LOGGER.debug("###### handleFinishLoginSuccess AUTHORIZATION_PAGE");
            if (isWechatLoginFromRegular) {
                Tracker.trackEvent("scannable", "wechat_login_success", "regular_page");
            } else {
                Tracker.trackEvent("scannable", "wechat_login_success", "authorization_page");
            }
        } else {
            if (isFromGuideWeChat) {
                LOGGER.debug("###### handleFinishLoginSuccess INTRODUCTION_FINAL_STEP");
                Tracker.trackEvent("scannable", "wechat_login_success", "introduction_final_step");
            } else {
                LOGGER.debug("###### handleFinishLoginSuccess REGULAR_PAGE");
                Tracker.trackEvent("scannable", "wechat_login_success", "regular_page");
            }
        }
    }

    /**
     * Returns unless the last loginAction call carried a yx token; otherwise it labels by
     * isYxLoginFromRegular and isFromGuideYx the same way.
     */
    public void addGaTrackerWithYxLogin() {
        if (!isYxLogin) {
            return;
        }

        if (getContext() instanceof QuickLoginActivity) {
            LOGGER.debug("###### handleFinishLoginSuccess AUTHORIZATION_PAGE");
            if (isYxLoginFromRegular) {
                Tracker.trackEvent("scannable", "evernote_login_success", "regular_page");
            } else {
                Tracker.trackEvent("scannable", "evernote_login_success", "authorization_page");
            }
        } else {
            if (isFromGuideYx) {
                LOGGER.debug("###### handleFinishLoginSuccess INTRODUCTION_FINAL_STEP");
                Tracker.trackEvent("scannable", "evernote_login_success", "introduction_final_step");
            } else {
                LOGGER.debug("###### handleFinishLoginSuccess REGULAR_PAGE");
                Tracker.trackEvent("scannable", "evernote_login_success", "regular_page");
            }
        }
    }

    /**
     * Sends the success events, binds push to the account and then exits. The from_page value is
     * null when the intent lacks EXTRA_LAUNCH_FROM_SOURCE.
     */
    protected void handleFinishLoginSuccess() {

        addGaTrackerWithWechatLogin();
        addGaTrackerWithYxLogin();

        PushHelper.bindAccount(this);
        if (null != getIntent()) {
            Map<String, String> map = new HashMap<>();
            map.put("from_page", getIntent().getStringExtra(EXTRA_LAUNCH_FROM_SOURCE));
            Tracker.trackEventWithData("scannable", "normal_login_success", "regular_page", null, map);
        }

        exitActivityOnSuccessfulLogin();
    }

    /**
     * Starts the invited-user tutorial and attaches mInviteInfo to the preserved intent. It then
     * exits and sets a fade-out transition right after the finish triggered inside
     * exitActivityOnSuccessfulLogin.
     */
    protected void handleInviteThreadReceived() {
        TutorialManager.INSTANCE.startTutorial(getAccount(), TutorialManager.TutorialId.MessagingInvitedNewUser);

        // The class loader is set before reading the parcelable extra so the preserved Intent and
        // its app parcelables can be unmarshalled.
        getIntent().setExtrasClassLoader(getClassLoader());
        Intent preserved = getIntent().getParcelableExtra("EXTRA_PRESERVED_INTENT");
        if (preserved != null && mInviteInfo != null)
        {
            preserved.setExtrasClassLoader(getClassLoader());
            preserved.putExtra("MSG_INVITE_INFO_EXTRA", mInviteInfo);
        }


        exitActivityOnSuccessfulLogin();

        overridePendingTransition(0, R.anim.common_account_fp_menu_fade_out2);
    }


    /** Handler for login result. */
    @Override
    public boolean handleLoginResult(Intent intent)
    {
        // Clearing ready lets the next onResume run its retry-or-hide branch, which needs both
        // synced and ready to be false.
        mLogin.setReady(false);

        // A missing status reads as 0. That matches none of 1, 4 or 5, so the result falls through
        // to the error-text checks.
        int status = intent.getIntExtra("status", 0);
        String error = intent.getStringExtra("error");

        LOGGER.info("handleLoginResult() started");

        // The Google token pref is cleared on every login result, success or failure.
        PrefKeys.regPrefGoogleToken.clear();

        if (mLoggingInFromSmartLockCredentials)
        {
            if (status == 1) {
                Tracker.trackEvent("internal_android_login", "smart_lock", "success");
            }
        }

        if (AutofillTest.Companion.isAutofillEnabled())
        {
            Tracker.trackTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_login_success");
        }
        
        BaseAuthFragment fragment = getCurrentFragment();

        // The current fragment may handle the result, unless the login came from Smart Lock.
        if (fragment instanceof LoginResultHandler &&
                (!mLoggingInFromSmartLockCredentials)
                && ((LoginResultHandler) fragment).handleLoginResult(intent))
        {
            hideGenericProgressDialog();
            return true;
        }

        // Status 4 merges the result extras into this activity's intent and opens the two-factor
        // fragment, passing the token payload when present.
        if (status == 4)
        {
            hideGenericProgressDialog();

            Intent current = getIntent();
            current.putExtras(intent.getExtras());
            setIntent(current);

            Bundle args = new Bundle();
            if (intent.hasExtra("token_payload"))
            {
                String token = intent.getStringExtra("token_payload");
                args.putString("token_payload", token);
            }

            // On reauth with an invalidated active account, "reauth" is true only when the
            // result's userid matches that account; a missing userid reads as 0.
            if (mReauth)
            {
                Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
                if (account.isInvalidated())
                {
                    int userId = intent.getIntExtra("userid", 0);
                    if (account.getId() == userId)
                    {
                        args.putBoolean("reauth", true);
                    }
                    else
                    {
                        args.putBoolean("reauth", false);
                    }
                }
            }

            showFragment(TWO_FACTOR_FRAGMENT_TAG, args);
        }
        else if (status == 5)
        {
            hideGenericProgressDialog();

            // Status 5 marks the bootstrap manager active, which makes onResume return early. It
            // then merges the extras and shows the SSO prompt.
            BootstrapManager.getInstance().setActive(true);

            Intent current = getIntent();
            current.putExtras(intent.getExtras());
            setIntent(current);

            showFragment(SSO_FRAGMENT_TAG);
        }
        else if (status == 1)
        {
            // Status 1 is success; Wechat binding may run before handleLoginSuccess.
            handleLoginAfterWechatBinding(intent);
        }
        else if (getString(R.string.openid_link_existing_account_description).equals(error))
        {
            // Errors are matched by exact localized text. The link-existing-account text starts
            // OpenID association for the e-mail carried in the "extra" extra.
            startOpenIdAssociation(intent.getStringExtra("extra"));
            hideGenericProgressDialog();
        }
        else if (getString(R.string.sso_authentication_required_message).equals(error))
        {
            // The SSO-required text rebuilds login params from the result intent and hands them to
            // the SSO activity.
            EvernoteSession.LoginParams params = new EvernoteSession.LoginParams(intent);
            BobLandingFragment.startSsoActivity(params, this);
            hideGenericProgressDialog();
        }
        else
        {
            //The login attempt was a failure.
            hideGenericProgressDialog();
            String msg = intent.getStringExtra("error");

            if (!mDontShowErrorsForLogin)
            {
                showLoginError(msg);
            }
            else
            {
                // Reset so that the next login error is shown
                mDontShowErrorsForLogin = false;
            }

            // Invalid user, wrong password or unsupported version clear the auto-retry and
            // set-password prefs, so onResume will not retry. Any other error turns auto-retry on.
            if (msg != null && (getString(R.string.invalid_username_error).equals(msg) ||
                    getString(R.string.incorrect_password_error).equals(msg) ||
                    getString(R.string.unsupported_app_version_title).equals(msg))) {
                PrefKeys.regPrefSetPasswordUrl.clear();
                PrefKeys.loginPrefAutoRetry.clear();
            } else {
                PrefKeys.loginPrefAutoRetry.setValue(true);
            }
        }

        // The activity returns false for everything it handles itself; only a fragment that
        // handled the result produces true.
        return false;
    }

    /**
     * Reached from LOGOUT_DONE.V2, which is registered only on reauth, and from onResume with an
     * empty intent. It removes dialog 981 and cancels notifications 4 and 14, then unregisters the
     * receiver and restarts the camera activity with CLEAR_TOP before finishing.
     */
    public boolean handleLogoutResult(Intent intent) {
        BootstrapManager.getInstance().setNeedsSetup(false);
        betterRemoveDialog(981);
        mCurrentDialog = null;
        mShouldShowDialog = false;
        SystemServices.notificationManager(getApplicationContext()).cancel(4);
        SystemServices.notificationManager(getApplicationContext()).cancel(14);

        cleanup();
        startActivity(new Intent(this, CeNavigation.CameraActivityResolver.resolveActivityClass())
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();

        return false;
    }

    /** Handler for registration result. */
    @Override
    public boolean handleRegistrationResult(Intent data)
    {        
        int status = data.getIntExtra("status", 0);

        // Runs before the fragment check, so a successful Wechat registration is tracked even when
        // the fragment handles the result.
        if (status == 1 && isDoingWechatLogin()) {
            addGaTrackerWithWeChatRegister();
        }

        LOGGER.info("handleRegistrationResult() started");

        BaseAuthFragment fragment = getCurrentFragment();
        // Unlike login results, registration results always go to the fragment first, whatever the
        // login source.
        if (fragment instanceof RegistrationResultHandler && ((RegistrationResultHandler) fragment).handleRegistrationResult(data))
        {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1)
        {
            if (AutofillTest.Companion.isAutofillEnabled())
            {
                Tracker.trackTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_success");
            }

            LOGGER.info("handleRegistrationResult() success");
            Tracker.trackEventWithValue("internal_android_register", "success", "registration", 0L);
            if (null != getIntent()) {
                Map<String, String> map = new HashMap<>();
                map.put("from_page", getIntent().getStringExtra(EXTRA_LAUNCH_FROM_SOURCE));
                Tracker.trackEventWithData("scannable", "normal_signup_success", "regular_page", null, map);
            }

            String passwordUrl = data.getStringExtra("passwordUrl");

            LOGGER.info("setting new user to true");
            // The new-user prefs are reset before the login below is enqueued.
            Evernote.setInitializing(true);
            PrefKeys.showFirstReminderExperimentAtXNotes.setValue(1);
            PrefKeys.userFirstLanding.clear();

            PrefKeys.StringPref regemail = PrefKeys.regPrefAttemptedEmail;
            PrefKeys.StringPref regpass = PrefKeys.regPrefAttemptedPass;
            PrefKeys.StringPref regtoken = PrefKeys.regPrefGoogleToken;

            // The e-mail, password and token stored before the registration request are read back
            // so the user is signed in right away.
            String email = regemail.getValue();
            String password = regpass.getValue();
            String openIdPayload = regtoken.getValue();

            PrefKeys.regPrefOneClick.clear();
            // The token pref is cleared only after its value was read into openIdPayload, so the
            // OpenID branch still has it.
            regtoken.clear();
            // Stored now and moved onto the account info by exitActivityOnSuccessfulLogin once the
            // login succeeds.
            PrefKeys.regPrefSetPasswordUrl.setValue(passwordUrl);

            PrefKeys.userInactiveNotificationSent.clear();
            try
            {
                getPackageName();
                PrefKeys.registrationAppVersion.setValue("2.82");
            }
            catch (Exception e)
            {//Do nothing.
            }

            // A stored OpenID payload means a Google sign-up, so it logs in with that token marked
            // as a new user; otherwise it logs in with the stored e-mail and password.
            if (openIdPayload != null)
            {
                loginOpenId(openIdPayload, true);
            }
            else
            {
                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams();

                params.setUsername(email);
                params.setPassword(password);

                loginAction(params);

                // Runs whatever loginAction did. validateEmail may overwrite msDialogMessage here
                // as a side effect.
                doGaForWechatRegistration(email);
            }   
        }
        else
        {
            hideGenericProgressDialog();

            // On failure, an e-mail conflict sets mHadPreviousRegistrationFailure. Otherwise an
            // OpenID-associate failure starts association for the e-mail from this attempt, or
            // from an earlier one when this result lacks "email".
            boolean isEmailInUse = RegistrationUtil.isEmailConflict(data);
            boolean isOpenIdAvailable = RegistrationUtil.isOpenIdAssociate(data);

            if (data.hasExtra("email"))
            {
                mEmailTryingToRegister = data.getStringExtra("email");
            }

            // The error dialog is requested before the flags below are updated.
            showRegisterError(data.getStringExtra("error"));

            if (isEmailInUse)
            {
                mHadPreviousRegistrationFailure = true;
            }
            else if (isOpenIdAvailable)
            {
                if (mEmailTryingToRegister != null)
                {
                    startOpenIdAssociation(mEmailTryingToRegister);
                }
            }
        }
        return false;
    }

    /** Handler for requestRegistrationUrls result. */
    @Override
    public boolean handleRegistrationUrlsResult(Intent data)
    {
        int status = data.getIntExtra("status", 0);

        LOGGER.info("handleRegistrationUrlsResult() started");

        // The current fragment gets the first chance to handle the result.
        BaseAuthFragment fragment = getCurrentFragment();

        // Same fragment-first dispatch as the other result handlers.
        if (fragment instanceof RegistrationResultHandler && ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(data))
        {
            hideGenericProgressDialog();
            return true;
        }

        if (status == 1)
        {
            LOGGER.info("handleRegistrationUrlsResult() status: success");
            String isOpenServiceUp = data.getStringExtra("client_version");
            // A client_version of "1" registers through register() with the returned URL. Any
            // other value, including a missing one, opens the registration web page on the
            // selected profile's service host.
            if ("1".equals(isOpenServiceUp))
            {
                String registerUrl = data.getStringExtra("register_url");
                register(registerUrl);
            }
            else
            {
                hideGenericProgressDialog();

                startActivity(WebActivity.createIntent(
                        this,
                        Uri.parse(ServiceUrls
                                .registrationUrl("https://"
                                        + BootstrapManager.getInstance().getSelectedProfile().getSettings()
                                                .getServiceHost()))));
            }
        }
        else
        {
            hideGenericProgressDialog();

            LOGGER.debug("handleRegistrationUrlsResult() launching REGISTRATION_ERROR dialog");
            // Stored before showing 1052 because buildDialog reads msDialogMessage when it creates
            // that dialog.
            msDialogMessage = data.getStringExtra("error");
            mCurrentDialog = 1052;
            betterShowDialog(1052);

            Tracker.trackEventWithValue("internal_android_register", "failure", "registrationUrls", 0L);
        }
        return false;
    }

    @Override
    public boolean handleResetPasswordResult(Intent data)
    {
        // Removes dialog 1651 shown by resetPasswordAction and clears the pending-dialog state so
        // onResume does not show it again.
        betterRemoveDialog(1651);
        mCurrentDialog = null;
        mShouldShowDialog = false;

        // Undoes the setLoggedIn(true) made by resetPasswordAction.
        mLogin.setLoggedIn(false);

        boolean handled = false;

        Fragment fragment = getCurrentFragment();

        if (fragment instanceof ResetPasswordResultHandler)
        {
            handled = ((ResetPasswordResultHandler) fragment).handleResetPasswordResult(data);
        }

        if (handled)
        {
            return true;
        }

        // Fallback when no fragment handled the result: status 1 shows the e-mail-sent snackbar,
        // any other status shows the "error" extra, and no extras means nothing is shown.
        Bundle extras = data.getExtras();
        if (extras != null)
        {
            int status = extras.getInt("status", 0);
            if (status == 1)
            {
                SnackbarHelper.showSnackbarResOn(getRootView(), R.string.reset_password_email_sent, 0);
            }
            else
            {
                SnackbarHelper.showSnackbarOn(getRootView(), extras.getString("error"), 0);
            }
        }
        return false ;
    }

    @Override
    public boolean handleCaptchaResult(Intent data)
    {
        // There is no activity fallback for captcha results; only the current fragment can handle
        // them.
        BaseAuthFragment fragment = getCurrentFragment();
        if (fragment instanceof CaptchaResultHandler
                && ((CaptchaResultHandler) fragment).handleCaptchaResult(data))
        {
            return true;
        }
        return false;
    }

    /**
     * Used on reauth. It returns RESULT_CANCELED with no account extra, and finish still answers
     * any authenticator caller.
     */
    protected void exitActivitySoft()
    {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * A launch from the Wechat or yx guide gets an empty OK result. Otherwise the result carries
     * the account and, when asked, the STAY_ALIVE marker.
     */
    public void exitActivity(boolean setStayAlive)
    {
        LOGGER.info("exitActivity()::stayAlive=" + setStayAlive);

        if (getIntent().getBooleanExtra(EXTRA_LAUNCH_WECHAT_LOGIN, false)) {
            setResult(RESULT_OK, new Intent());
        } else if (getIntent().getBooleanExtra(EXTRA_LAUNCH_YX_LOGIN, false)) {
            setResult(RESULT_OK, new Intent());
        } else {
            Intent result = new Intent();
            if (setStayAlive)
            {
                result.setAction("inline-data").putExtra("data", STAY_ALIVE);
            }
            
            ServiceLocator.accountManager().putAccountIntentExtra(result, getAccount());
            setResult(RESULT_OK, result);
        }

        // exitActivity always stores booleanResult false as the authenticator bundle, which finish
        // then sends.
        Bundle bundle = new Bundle();

        bundle.putBoolean("booleanResult", false);
        setAccountAuthenticatorResult(bundle);

        finish();
    }

    @Override
    public void exitActivityOnSuccessfulLogin()
    {
        RevokedAuthTokenJob.cancelJob(ServiceLocator.accountManager().getActiveOrDefault());

        if (mExiting)
        {
            return;
        }
        mExiting = true;

        // The keyboard is hidden before the activity leaves so it does not stay over the next
        // screen.
        if (isSoftKeyboardVisible()) {
            KeyboardUtils.hideKeyboard(this);
            LOGGER.debug("exitActivityOnSuccessfulLogin(): hide keyboard");
        }

        hideGenericProgressDialog();

        LOGGER.debug("exitActivityOnSuccessfulLogin");

        if (mReauth)
        {
            SystemServices.notificationManager(getApplicationContext()).cancel(NotificationUtil.getNotificationId(ServiceLocator.accountManager().getActiveOrDefault(), 4));
            SystemServices.notificationManager(getApplicationContext()).cancel(NotificationUtil.getNotificationId(ServiceLocator.accountManager().getActiveOrDefault(), 14));
        }

        LOGGER.info("exitActivityOnSuccessfulLogin() status Success");

        // Marks the bootstrap manager as updating and clears its other flags before leaving.
        mLogin.setUpdating(true);
        mLogin.clearFlags();

        // The class loader is set on this activity's intent before EXTRA_PRESERVED_INTENT is read;
        // afterwards preserved refers to that inner intent, or null.
        Intent preserved = getIntent();
        preserved.setExtrasClassLoader(this.getClass().getClassLoader());
        preserved = preserved.getParcelableExtra("EXTRA_PRESERVED_INTENT");

        // Example: an explicit intent without an action passes through canUsePreservedIntent. One
        // with ACTION_VIEW and no component fails both checks and is replaced by the home intent
        // below.
        boolean shouldLaunchPreserved = (preserved != null && (canUsePreservedAction(preserved.getAction())
                        || canUsePreservedIntent(preserved)));

        // Skipped when EXTRA_FORCE_NO_HOME is true. The chosen intent is started only when
        // EXTRA_LAUNCH_PRESERVED_INTENT is also true.
        if (!getIntent().getBooleanExtra(EXTRA_FORCE_NO_HOME, false))
        {
            LOGGER.debug("exitActivityOnSuccessfulLogin - isTaskRoot branch");

            if(!shouldLaunchPreserved) {
                // Without a usable preserved intent, go to the home screen
                preserved = new Intent(this, MagicHomeActivity.class);
            } else {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; using preserved intent.");
            }

            // When other activities sit below this one, NEW_TASK with CLEAR_TASK makes the started
            // activity the root of a fresh task. setFlags replaces any flags the preserved intent
            // had.
            if (!isTaskRoot())
            {
                LOGGER.debug("exitActivityOnSuccessfulLogin - we are not the task root, setting flag FLAG_ACTIVITY_CLEAR_TASK");
                preserved.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            }

            if(getIntent().getBooleanExtra("EXTRA_LAUNCH_PRESERVED_INTENT", false)) {
                startActivity(preserved);
            }
        }

        BaseAuthFragment fragment = getCurrentFragment();
        // The first-launch tutorial starts only from these sign-in or sign-up fragments and only
        // when TutorialManager asks for it. It receives the preserved intent only if that intent
        // passed the checks above.
        if ((fragment instanceof RegistrationFragment
                || fragment instanceof LoginFragment
                || fragment instanceof StateFragment
                || fragment instanceof BobLandingFragment)
                && TutorialManager.INSTANCE.shouldShowFirstLaunch())
        {
            LOGGER.debug("exitActivityOnSuccessfulLogin - starting tutorial branch");

            if (shouldLaunchPreserved)
            {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is okay; passing to the TutorialManager");
            }
            else {
                LOGGER.debug("exitActivityOnSuccessfulLogin - preserved intent is not okay; starting the regular tutorial without it");
            }
            FirstLaunchTutorial.startFirstLaunchTutorial2(getAccount(), shouldLaunchPreserved ? preserved : null);
        }

        EvernoteEmployeeDialogActivity.launchIfInternal(this);

        // Reauth ends with RESULT_CANCELED; otherwise exitActivity(false) sets RESULT_OK without
        // STAY_ALIVE.
        if (mReauth) {
            exitActivitySoft();
        } else {
            exitActivity(false);
        }

        // remove the stored login/registration attempt and keep the "set password" url on the account
        PrefKeys.StringPref setPasswordUrlPref = PrefKeys.regPrefSetPasswordUrl;
        String setPasswordUrl = setPasswordUrlPref.getValue();
        PrefKeys.loginPrefAttemptedUser.clear();
        PrefKeys.loginPrefAttemptedPass.clear();
        PrefKeys.loginPrefAutoRetry.clear();
        PrefKeys.regPrefAttemptedEmail.clear();
        PrefKeys.regPrefAttemptedUserId.clear();
        PrefKeys.regPrefAttemptedPass.clear();
        PrefKeys.regPrefOneClick.clear();
        setPasswordUrlPref.clear();
        // The URL was read before the clear above, so a value saved by handleRegistrationResult
        // still reaches the account info, stamped with the current time.
        if (setPasswordUrl != null) {
            AccountManager2 accountManager = ServiceLocator.accountManager();
            // A null account manager or account info drops the URL silently.
            AppAccountInfo userInfo = accountManager == null ? null : accountManager.getActiveOrDefault().getAccountInfo();
            if (userInfo != null) {
                userInfo.setOneClickSetPasswordUrl(setPasswordUrl);
                userInfo.setOneClickAccountCreationDate(new Date().getTime());
            }
        }
    }

    @Override
    public void finish() {
        // Answers the account-authenticator caller once: with the result bundle if exitActivity
        // set one, else with ERROR_CODE_CANCELED. The response is then cleared, so a second finish
        // sends nothing.
        if (mAccountAuthenticatorResponse.hasResponse()) {
           if (mResultBundle != null) {
                mAccountAuthenticatorResponse.sendResult(mResultBundle);
            } else {
                mAccountAuthenticatorResponse.sendError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse.clearResponse();
        }
        
        super.finish();
    }

    public void cleanup()
    {
        // Once the field is null, further calls do nothing. If unregistering throws, the exception
        // is ignored and the field stays set.
        if (mLandingReceiver != null)
        {
            try
            {
                unregisterReceiver(mLandingReceiver);
                mLandingReceiver = null;
            }
            catch (Exception e)
            {
                //Do nothing.
            }

        }
    }

    public void dismissForcedUpgradeDialog()
    {
        // Only automation builds may dismiss dialog 3976; the removal is posted to mParentHandler
        // and runs there.
        if (!ServiceLocator.features().isAutomationBuild())
        {
            LOGGER.debug("dismissForcedUpgradeDialog - called on non-automation build; aborting");
            return;
        }
        LOGGER.debug("dismissForcedUpgradeDialog - called");
        mParentHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                betterRemoveDialog(3976);
            }
        });
    }

    @Override
    public String getGAName()
    {
        return "LandingActivity";
    }

    @Override
    public String getBootstrapError()
    {
        return mBootstrapError;
    }

    public BaseAuthFragment getCurrentFragment()
    {
        return mCurrentFragment;
    }

    /**
     * @return the account e-mails found on this device
     */
    @Override
    public String getDeviceEmailList()
    {
        return mDeviceAccountEmails;
    }

    protected String getDisclaimerText(String argument)
    {
        return ServiceUrls.formatLegalTextDefault(getString(R.string.landing_disclaimer_legal_links), argument);
    }

    /**
     * Builds the dialog for the given ID, or lets the current fragment build it.
     * @param id The ID of the Dialog that the method is being asked to construct.
     * @return the dialog, or null
     */
    @Override
    public Dialog buildDialog(int id) {
        // Reached from onCreateDialog when the current fragment built nothing. Ids outside the
        // switch go back to the fragment if DialogIdHelper ties the id to it.
        LOGGER.debug("buildDialog id=" + id);

        Dialog dialog = null;

        switch (id) {
            case 826:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_SD_ERROR dialog");
                dialog = SdCardManager.createUnmountDialog(this);
                break;
            case 829:
                LOGGER.debug("Showing FRAGMENT_ACTIVITY_CHECKING_SD dialog");
                dialog = SdCardManager.createProgressDialog(this);
                break;
            case 1055:
                dialog = buildProgressDialog(getString(R.string.signing_in_progress), false);
                break;
            case 976:
                dialog = buildProgressDialog(getString(R.string.landing_progress_please_wait), false);
                break;
            case 981:
                dialog = buildProgressDialog(getString(R.string.signing_out_progress), false);
                break;
            case 977:
                // A null message becomes the generic text, and the two OpenID texts are replaced
                // by it and reported. The account-issue texts get true as the last
                // buildErrorDialog argument, but only when accounts already exist.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.auth_generic_error_message);
                } else if (msDialogMessage.equals(getString(R.string.openid_user_not_registered))
                        || msDialogMessage.equals(getString(R.string.openid_link_existing_account_description))) {

                    msDialogMessage = getString(R.string.auth_generic_error_message);
                    SystemUtils.reportException(new Exception("Incomplete dialog message received in LOGIN_ERROR: " + msDialogMessage));
                } else if (ServiceLocator.accountManager().hasAccounts() &&
                        (msDialogMessage.equals(getString(R.string.add_personal_account_issue)) ||
                                msDialogMessage.equals(getString(R.string.add_business_account_issue)))) {
                    return buildErrorDialog(getString(R.string.login_error_dialog_title),
                            msDialogMessage, getString(R.string.common_ok_button), true);
                } else if (msDialogMessage.equals(getString(R.string.phone_number_invalid_error))) {
                    // Phone-number errors use the error as the title, with a body chosen by
                    // whether a Wechat flow is on screen.
                    return buildErrorDialog(getString(R.string.phone_number_invalid_error),
                            getString(isDoingWechatLogin() ? R.string.messaging_login_verify_identity_message : R.string.identity_check_failed_message),
                            getString(R.string.common_ok_button), false);
                }
                dialog = buildErrorDialog(getString(R.string.login_error_dialog_title), msDialogMessage, getString(R.string.common_ok_button), false);
                
                break;
            case 1052:
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.auth_generic_error_message);
                } else if (msDialogMessage.equals(getString(R.string.openid_user_not_registered))
                        || msDialogMessage.equals(getString(R.string.openid_link_existing_account_description))) {

                    msDialogMessage = getString(R.string.auth_generic_error_message);
                    SystemUtils.reportException(new Exception("Incomplete dialog message received in REGISTRATION_ERROR: " + msDialogMessage));
                }
                dialog = buildErrorDialog(getString(R.string.registration_error_dialog_title), msDialogMessage, getString(R.string.common_ok_button), false);
                break;

            case DLG_CHINA_NETWORK_DIALOG:
                dialog = new AlertDialog.Builder(this).setMessage(R.string.china_network_dialog)
                        .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChinaNetworkUtils.acceptChinaNetwork(LandingActivity.this);
                                getBootstrapInfo();
                            }
                        }).setNegativeButton(R.string.dialog_button_exit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
                break;

            case 1060:
                // Example: the first build, with mHadSSOFailure false, uses the failed title and
                // the retry button, then sets the flag; the next build uses the "again" title and
                // button.
                String failedSsoMsg = getString(mHadSSOFailure ?
                        R.string.sso_sign_in_failed_again_message : R.string.sso_sign_in_failed_message);
                dialog = (mHadSSOFailure ?
                        buildErrorDialog(getString(R.string.sso_sign_in_failed_again_title), 
                                failedSsoMsg, getString(R.string.sso_sign_in_failed_again_button), false) :
                        buildErrorDialog(getString(R.string.sso_failed_dialog_title), 
                                failedSsoMsg, getString(R.string.sso_sign_in_retry_button), false));
                mHadSSOFailure = true;
                break;

            // Building 1063 dismisses a two-factor fragment and signs out silently at once. Each
            // button signs out again, and the back button also asks to return to the first page.
            case 1063:
                Tracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used");
                if (mCurrentFragment != null && mCurrentFragment instanceof TwoFactorFragment) {
                    mCurrentFragment.dismiss();
                }
                doSignoutSilently(false);

                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.login_error_dialog_title)
                        .setMessage(R.string.messaging_account_used_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.messaging_account_used_ok_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(false);
                            }
                        })
                        .setNegativeButton(R.string.messaging_account_used_back_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doSignoutSilently(true);
                            }
                        }).create();
                break;
            case 1062:
                dialog = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.signed_out_dialog_title)
                        .setMessage(R.string.signed_out_dialog_message)
                        .setPositiveButton(getString(R.string.common_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setCancelable(true).create();
                break;
            default:
                // Let the current fragment build dialogs that belong to it
                BaseAuthFragment currentFragment = getCurrentFragment();
                // An id the fragment claims but cannot build falls through with a null dialog. An
                // unclaimed id is tracked as a load failure and also yields null.
                if (currentFragment != null && DialogIdHelper.isSameDialog(id, currentFragment)) {
                    dialog = currentFragment.buildDialog(id);
                    if (dialog != null) {
                        break;
                    }
                } else {
                    Tracker.trackEventWithValue("internal_android_login", "failureLoadingDialog", id + "", 0L);
                }
        }
        return dialog;
    }

    /** Trigger bootstrap info lookup. Updates UI as needed. */
    @Override
    public void getBootstrapInfo()
    {
        // Enqueues a request only when no bootstrap profiles exist yet. The result comes back
        // through ActionReceiver to handleBootstrapResult, which clears mBootstrapLoading.
        if(!BootstrapHelper.hasProfiles()) {
            Intent intent = new Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO");
            EvernoteService.enqueueIntent(intent);
            mBootstrapLoading = true;
            refreshToolbar();
        }
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow()
    {
        return false;
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }
   
    protected boolean isMessagingOnboarding() { return false; }

    @Override
    public void requestRegistrationUrls()
    {
        // The result arrives as GET_REGISTRATION_URLS_RESULT and goes to
        // handleRegistrationUrlsResult.
        Intent intent = new Intent("com.obnevio.scannable.action.GET_REGISTRATION_URLS");
        EvernoteService.enqueueIntent(intent);
    }

    @Override
    public void resetPasswordAction(String username, String email)
    {
        // Sets a logged-in flag that handleResetPasswordResult reverses. Dialog 1651 is shown and
        // flagged so onResume shows it again if it was missed.
        mLogin.setLoggedIn(true);
        mLogin.setUpgrade(false);
        Tracker.trackEventWithValue("internal_android_show", getGAName(), "/reset_password", 0L);

        Intent intent = new Intent("com.obnevio.scannable.action.RESET_PASSWORD");
        intent.putExtra("username", username);
        intent.putExtra("email", email);
        ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.accountManager().getActiveOrDefault());
        EvernoteService.enqueueIntent(intent);

        mCurrentDialog = 1651;
        mShouldShowDialog = true;

        betterShowDialog(mCurrentDialog);
    }

    @Override
    public void logoutAction()
    {
        // Shows 981 and sets needs-setup before LOG_OUT is enqueued. A later onResume that finds
        // needs-setup and no active account treats the logout as finished.
        mCurrentDialog = 981;
        mShouldShowDialog = true;
        betterShowDialog(mCurrentDialog);
        BootstrapManager.getInstance().setNeedsSetup(true);

        Intent intent = new Intent();
        intent.setAction("com.obnevio.scannable.action.LOG_OUT");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.accountManager().getActiveOrDefault());
        EvernoteService.enqueueIntent(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Attached before super.onCreate so it is in place before any restored fragments are
        // created there.
        ComponentFinder.INSTANCE.getFromContext(this, LandingCallback.class).attach(this);
        super.onCreate(savedInstanceState);
        // Held true for this activity's lifetime and reset in onDestroy.
        LandingAuthHelper.setAuthRedirecting(true);

        Intent intent = getIntent();
        if (intent != null)
        {
            mReauth = intent.getBooleanExtra("reauth", false);
            isFromGuideWeChat = intent.getBooleanExtra(EXTRA_LAUNCH_WECHAT_LOGIN, false);
            isFromGuideYx = intent.getBooleanExtra(EXTRA_LAUNCH_YX_LOGIN, false);
        }
        mAccountAuthenticatorResponse = AuthResponseHolder.getInstance();

        if (intent != null)
        {
            // The authenticator response from the launch intent goes into the shared holder, and a
            // waiting caller is told the request continues.
            mAccountAuthenticatorResponse.setResponse(intent
                    .getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));
        }

        if (mAccountAuthenticatorResponse.hasResponse())
        {
            mAccountAuthenticatorResponse.sendRequestContinued();
        }

        // Each creation starts its own worker thread, which onDestroy stops.
        HandlerThread worker = new HandlerThread("landing-activity");
        worker.start();
        mWorkerHandler = new Handler(worker.getLooper());

        Window window = getWindow();
        if (window != null)
        {
            // We don't need the keyboard right away
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            window.setFormat(PixelFormat.RGBA_8888);
        }

        if (savedInstanceState != null)
        {
            mTriedSmartLock = savedInstanceState.getBoolean(STATE_TRIED_SMART_LOCK);
        }
        
        if (!mTriedSmartLock && !PrefKeys.TestPrefKeys.disableSmartLock.getValue())
        {
            LOGGER.debug("Didn't try smart lock yet ... but doesn't have play services ... skipping");
        }

        // init must come before initUI because it sets mFragmentManager, which showFragment needs.
        init(savedInstanceState);

        initUI(savedInstanceState);

        // On a fresh reauth launch with an active account, a signed-out dialog is shown at most
        // once, guarded by notifiedUserForciblySignedOut. A clientOutdated status picks 3977 and
        // is cleared.
        if (mReauth && savedInstanceState == null && ServiceLocator.accountManager() != null && ServiceLocator.accountManager().hasActiveAccount()) {
            PrefKeys.BooleanPref notified = PrefKeys.notifiedUserForciblySignedOut;
            if (!notified.getValue()) {
                // tell the user once that the active account has been signed out
                notified.setValue(true);
                if ("clientOutdated".equalsIgnoreCase(getAccount().getAccountInfo().getClientStatus())) {
                    getAccount().getAccountInfo().setClientStatus("");
                    betterShowDialog(3977);
                } else {
                    betterShowDialog(1062);
                }
            }
        }
        getBootstrapInfo();
        AppHelper.showAppUpdateReminderIfNeeded(this);


    }

    @Override
    protected Dialog onCreateDialog(int id){
        // The fragment gets the first chance to build the dialog; buildDialog may ask it again in
        // its default case.
        BaseAuthFragment fragment = getCurrentFragment();
        Dialog result = null;
        if(fragment != null) {
            result = fragment.onCreateDialog(id);
        }
        return result != null ? result : buildDialog(id);
    }


    @Override
    protected void onDestroy()
    {
        LOGGER.debug("onDestroy()");
        cleanup();
        LandingAuthHelper.setAuthRedirecting(false);

        if (mWorkerHandler != null)
        {
            mWorkerHandler.getLooper().quit();
        }

        // Any pending-login mark in SyncService is cleared when this activity is destroyed.
        if (SyncService.isPendingLogin())
        {
            SyncService.setPendingLogin(false);
        }

        super.onDestroy();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        LOGGER.warn
                ("onNewIntent - called; an intent tried to start another LandingActivity while we were already showing one");
    }

    @Override
    public void onAutofill(SparseArray<AutofillValue> array) {
        LOGGER.debug("onAutofill(): " + array.size());
        // Any autofill event sets the flag, whichever fields it filled.
        mAutofilledEmail = true;
    }

    @Override
    public void onPause()
    {
        mIsPaused = true;
        
        super.onPause();
    }

    @Override
    public void onResume()
    {
        LOGGER.debug("onResume()");
        super.onResume();

        // Order matters: the two early returns below leave mCanUseSmartLock false and skip
        // re-showing dialogs and deferred fragments.
        mIsPaused = false;

        // Handles a logout that completed while this activity was away: the logout result is run
        // with an empty intent, which finishes and restarts the camera activity.
        if (BootstrapManager.getInstance().isNeedsSetup() && !ServiceLocator.accountManager().hasActiveAccount()) {
            handleLogoutResult(new Intent());
            mCanUseSmartLock = false;
            return;
        }
        
        if (BootstrapManager.getInstance().isActive()) {
            mCanUseSmartLock = false;
            return;
        }

        // Shows again a dialog that was requested but flagged for later, such as the progress
        // dialog.
        if (mShouldShowDialog && mCurrentDialog != null) {
            mShouldShowDialog = false;
            betterShowDialog(mCurrentDialog);
        }
        
        // With neither synced nor ready set, a refresh with auto-retry on repeats the last login
        // from the saved prefs. Otherwise the progress dialog is hidden, unless a bootstrap load
        // during messaging onboarding or a Wechat load is under way.
        if (!mLogin.isSynced() && !mLogin.isReady())
        {
            if (mLogin.isRefresh() && PrefKeys.loginPrefAutoRetry.getValue())
            {
                LOGGER.info("onResume() login continuing");

                EvernoteSession.LoginParams params = new EvernoteSession.LoginParams().setUsername(
                        PrefKeys.loginPrefAttemptedUser.getValue())
                        .setPassword(PrefKeys.loginPrefAttemptedPass.getValue());

                mCanUseSmartLock = false; //Don't trigger Smart Lock select strategy, already using this strategy
                loginAction(params);
            }
            else if (!(mBootstrapLoading && isMessagingOnboarding()) && !mWechatLoginLoading)
            {
                hideGenericProgressDialog();
            }
            // The Wechat loading flag lasts for one pass only.
            mWechatLoginLoading = false;
        }

        // A null status means no SD card dialog; the checking text shows 829 and any other text
        // shows 826.
        String status = SdCardManager.getStatusText(this);
        if (status != null)
        {
            if (status.equals(getString(R.string.sdcard_status_checking_text)))
            {
                LOGGER.debug("showing Dialog=829");
                betterShowDialog(829);
            }
            else
            {
                LOGGER.debug("showing Dialog=826");
                betterShowDialog(826);
            }
        }

        // Display the fragment that was skipped while paused.
        showFragment(mFragmentToShow);

        handleChinaDataRestriction();

        // Only a complete onResume allows Smart Lock.
        mCanUseSmartLock = true;
    }

    @Override protected void onStop()
    {
        LOGGER.debug("onStop()");
        super.onStop();
        // Both SD card dialogs are removed on every stop; onResume shows one again if the status
        // text still calls for it.
        betterRemoveDialog(829);
        betterRemoveDialog(826);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 1 with RESULT_OK, notifications 4 and 14 of the active account are
        // cancelled.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    LOGGER.debug("onActivityResult()::came back from webview with successful password change");

                    Tracker.trackEventWithValue("internal_android_show", getGAName(), "/BckWVEnterPassword", 0L);
                    SystemServices.notificationManager(getApplicationContext()).cancel(NotificationUtil.getNotificationId(ServiceLocator.accountManager().getActiveOrDefault(), 4));
                    SystemServices.notificationManager(getApplicationContext()).cancel(NotificationUtil.getNotificationId(ServiceLocator.accountManager().getActiveOrDefault(), 14));
                }
                break;
            case RC_RESOLVE_ACCOUNT_FROM_SMARTLOCK:
                return;
            case REQUEST_CODE_QA:
                EvernoteService.enqueueIntent(new Intent("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO"));
                mBootstrapLoading = true;
                refreshToolbar();
                break;
            default:
                break;
        }
        // Every result except the early return above, including request 1 and the QA code, is then
        // forwarded to the current fragment.
        Fragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        fragment.onActivityResult(requestCode, resultCode, data);
    }  

    public void registerReceiver()
    {
        // A second call while registered does nothing; cleanup nulls the field so the next call
        // registers anew.
        if (mLandingReceiver != null)
        {
            return;
        }
        else
        {
            mLandingReceiver = new ActionReceiver();
        }

        IntentFilter filter = new IntentFilter();
        // The logout result is listened for only on reauth, so that is the only case where a
        // broadcast reaches handleLogoutResult.
        if (mReauth)
        {
            filter.addAction("com.obnevio.scannable.action.LOGOUT_DONE.V2");
        }
        filter.addAction("com.obnevio.scannable.action.REGISTER_RESULT");
        filter.addAction("com.obnevio.scannable.action.GET_REGISTRATION_URLS_RESULT");
        filter.addAction("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO_RESULT");
        filter.addAction("com.obnevio.scannable.action.LOGIN_RESULT");
        filter.addAction("com.obnevio.scannable.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED");
        filter.addAction("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
        filter.addAction("com.obnevio.scannable.action.GET_CAPTCHA_RESULT");
        filter.addAction("com.obnevio.scannable.action.INSTALL_REFERRER");
        filter.addAction("com.obnevio.scannable.action.ACTION_AFTER_GET_WECHAT_CODE");
        // Priority matters only for ordered broadcasts, where receivers with higher priority run
        // first.
        filter.setPriority(3);

        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(this, mLandingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The same receiver also gets SD card mount events, which ActionReceiver maps to dialogs
        // 829 and 826.
        SdCardManager.registerMountReceiver(this, mLandingReceiver);
    }

    protected void register(String registerUrl)
    {
        // Reads the registration fields stored in prefs before this call;
        // exitActivityOnSuccessfulLogin clears the same prefs after a successful sign-in.
        String email = PrefKeys.regPrefAttemptedEmail.getValue();
        String userName = PrefKeys.regPrefAttemptedUserId.getValue();
        String password = PrefKeys.regPrefAttemptedPass.getValue();
        String mobileNumber = PrefKeys.regPrefAttemptedMobile.getValue();
        String verifyCode = PrefKeys.regPrefAttemptedOtp.getValue();
        final boolean doAutoRegister = PrefKeys.regPrefOneClick.getValue();

        // Sets synced and clears refresh, so onResume neither retries a login nor hides the
        // progress dialog during registration.
        mLogin.setSynced(true);

        mLogin.setRefresh(false);
        Intent intent = new Intent("com.obnevio.scannable.action.REGISTER");
        intent.putExtra("auto_register", doAutoRegister);
        intent.putExtra("register_url", registerUrl);
        intent.putExtra("email", email);
        intent.putExtra("username", userName);
        intent.putExtra("password", password);
        intent.putExtra("mobile_number", mobileNumber);
        intent.putExtra("verify_code", verifyCode);
        // A pending OpenID payload turns this into an OpenID registration and is cleared, so it is
        // sent once.
        if (mGoogleIdResult != null)
        {
            intent.putExtra("EXTRA_OPENID_PAYLOAD", mGoogleIdResult);
            intent.putExtra("EXTRA_OPENID_TERMS", true);
            intent.putExtra("EXTRA_OPENID_REGISTER", true);
            intent.putExtra("reauth", mReauth);
            mGoogleIdResult = null;
        }

        EvernoteService.enqueueIntent(intent);
        showGenericProgressDialog();
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams params)
    {
        if (TextUtils.isEmpty(params.tokenPayload)
                && TextUtils.isEmpty(params.yxAuthToken)
                && TextUtils.isEmpty(params.wechatAuthToken)
                && (TextUtils.isEmpty(params.username)
                || (TextUtils.isEmpty(params.password) && TextUtils.isEmpty(params.bobAuthToken))))
        {
            LOGGER.error("loginAction() called without proper params");
            return;
        }

        // Set on every call, so a later login without a yx token turns yx tracking off.
        isYxLogin = !TextUtils.isEmpty(params.yxAuthToken);

        // Saved so onResume can repeat this login while auto-retry is on; success clears these
        // prefs, and credential errors turn auto-retry off.
        PrefKeys.loginPrefAttemptedUser.setValue(params.username);
        PrefKeys.loginPrefAttemptedPass.setValue(params.password);
        PrefKeys.loginPrefAutoRetry.setValue(true);

        Account2 account = null;
        // An existing account whose username or e-mail equals the given username is
        // re-authenticated by id instead of logging in anew; the first match wins.
        for (Account2 acct : ServiceLocator.accountManager().getAllAccounts())
        {
            if (TextUtils.equals(acct.getAccountInfo().getUsername(), params.username)
                    || TextUtils.equals(acct.getAccountInfo().getEmail(), params.username))
            {
                account = acct;
                break;
            }
        }

        Intent intent;
        if (account != null)
        {
            intent = new Intent("com.obnevio.scannable.action.REAUTHENTICATE");
            intent.putExtra("clear_prefs", false);
            intent.putExtra("userid", account.getId());
        }
        else
        {
            intent = new Intent("com.obnevio.scannable.action.LOG_IN");
            PrefKeys.googleLoginUnderGoint.clear();
        }

        params.addToIntent(intent);
        intent.putExtra("port", 0);
        
        EvernoteService.enqueueIntent(intent);

        showGenericProgressDialog();
        // Ready is set after enqueueing, and handleLoginResult clears it again.
        mLogin.setReady(true);
    }
    
    public void loginOpenId(String tokenPayload)
    {
        loginOpenId(tokenPayload, false);
    }

    /**
     * Clears mGoogleIdResult so a later register does not send it, then shows progress and sets
     * ready like loginAction.
     */
    public void loginOpenId(String tokenPayload, boolean newUser)
    {
        Intent intent = new Intent("com.obnevio.scannable.action.LOG_IN_OPENID");

        intent.putExtra("token_payload", tokenPayload);
        mGoogleIdResult = null;
        intent.putExtra("port", 0);
        intent.putExtra("newuser", newUser);

        EvernoteService.enqueueIntent(intent);

        showGenericProgressDialog();
        mLogin.setReady(true);
    }

    @Override
    public void setCurrentFragment(BaseAuthFragment currentFragment)
    {
        // Each change also refreshes the toolbar.
        mCurrentFragment = currentFragment;
        refreshToolbar();
    }

    public void showLoginError(final String dialogMessage)
    {
        // Stored before the dialog is shown because buildDialog's 977 case reads msDialogMessage.
        msDialogMessage = dialogMessage;
        LOGGER.debug("showLoginError(): showing LOGIN_ERROR dialog");
        showDialogIfPossible(977);
    }



    public void showProgress()
    {
        showGenericProgressDialog();
    }

    @Override
    public void hideProgress()
    {
        hideGenericProgressDialog();
    }

    @Override
    public boolean hasAutofilledEmail()
    {
        return mAutofilledEmail;
    }
    
    public void showRegisterError(final String dialogMessage)
    {
        msDialogMessage = dialogMessage;
        LOGGER.debug("showRegisterError() launching REGISTRATION_ERROR dialog");
        showDialogIfPossible(1052);
    }

    /**
     * Show the dialog now, or flag it to be shown later while the Activity is finishing
     */
    private void showDialogIfPossible(int dialogId)
    {
        mCurrentDialog = dialogId;
        if (!isFinishing()) 
        {
            betterShowDialog(dialogId);
        }
        else
        {
            mShouldShowDialog = true;
        }
    } 

    @Override
    public void showGenericProgressDialog()
    {
        // Only a 1055 dialog that is current and showing counts, so a second call does not stack
        // dialogs. mShouldShowDialog is set so onResume shows it again if it was missed.
        boolean isProgressDlgShowing = mCurrentDialog != null &&
                mCurrentDialog == 1055 &&
                isDialogShowing(1055);

        // We don't want to spam the user with a ton of progress dialogs
        if (!isProgressDlgShowing) {
            mCurrentDialog = 1055;
            mShouldShowDialog = true;
            betterShowDialog(mCurrentDialog);
        }
    }
    
    @Override 
    public void hideGenericProgressDialog() 
    {
        // Clears the pending-dialog state even when another dialog was current, so onResume
        // re-shows nothing afterwards.
        betterRemoveDialog(1055);
        mCurrentDialog = null;
        mShouldShowDialog = false;
    }

    /**
     * Show the {@link SSOLoginFragment} for the given e-mail
     */
    public void startOpenIdAssociation(String email)
    {
        // The e-mail reaches the SSO fragment as its KEY_EMAIL argument.
        Bundle extras = new Bundle();
        extras.putString("KEY_EMAIL", email);
        showFragment(SSO_FRAGMENT_TAG_GOOGLE, extras);
    }

    public boolean validateEmail(String email)
    {
        String errorText = getString(R.string.registration_generic_error);
        boolean isValid = false;
        if (TextUtils.isEmpty(email))
        {
            errorText = getString(R.string.landing_email_required_error);
        }
        else if (email.length() < 6)
        {
            errorText = mPlurr.format(R.string.email_too_short_error,
                    "N", Integer.toString(6));
        }
        else if (email.length() > 255)
        {
            errorText = mPlurr.format(R.string.email_too_long_error,
                    "N", Integer.toString(255));
        }
        else if (!Pattern.compile("^[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+(\\.[A-Za-z0-9!#$%&'*+/=?^_`{|}~-]+)*@[A-Za-z0-9-]*[A-Za-z0-9](\\.[A-Za-z0-9-]*[A-Za-z0-9])*\\.([A-Za-z]{2,})$")
                .matcher(email).matches())
        {
            errorText = getString(R.string.invalid_email_address_error);
        }
        else
        {
            isValid = true;
        }

        if (!isValid)
        {
            updateErrorDialogForEmailValidationFailure(errorText);
        }

        return isValid;
    }

    private void updateErrorDialogForEmailValidationFailure(String errorText)
    {
        msDialogMessage = errorText;
        BaseAuthFragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof RegistrationFragment)
        {
            ((RegistrationFragment)currentFragment).errorMessage = errorText;
        }
    }

    @Override
    public boolean showFragment(@Nullable String tag) {
        return showFragment(tag, null);
    }

    /**
     * Shows the fragment for the given tag, or remembers it while paused.
     */
    public boolean showFragment(@Nullable String tag, @Nullable Bundle args) {
        // A null tag is a no-op reported as success, which lets onResume pass mFragmentToShow
        // without a check.
        if (tag == null) {
            return true;
        }

        // While paused only the latest tag is kept, and its args are dropped.
        if (mIsPaused) {
            mFragmentToShow = tag;
            return true;
        } else {
            mFragmentToShow = null;
        }

        BaseAuthFragment newFragment = null;

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        switch (tag) {
            case CAPTCHA_FRAGMENT_TAG:
                newFragment = new CaptchaFragment();
                break;
            case RESET_FRAGMENT_TAG:
                newFragment = new ResetPasswordFragmentFullScreen();
                ((ResetPasswordFragmentFullScreen) newFragment).setLoginOnDismiss(isDoingWechatLogin());
                break;
            case PASSWORD_HELP_FRAGMENT_TAG:
                newFragment = new PasswordHelpFragment();
                break;
            case SSO_FRAGMENT_TAG_GOOGLE:
                newFragment = new SSOLoginFragment();
                break;
            // The SSO prompt is added to the content container rather than shown on its own. It
            // first dismisses any dialog-mode fragment and the Google SSO fragment, and commits
            // allowing state loss.
            case SSO_FRAGMENT_TAG:
                newFragment = new AskSSOFragment();
                newFragment.setInDialogMode(true);
                if (mCurrentFragment != null && mCurrentFragment.isInDialogMode()) {
                    LOGGER.debug("showFragment(): SSO_FRAGMENT_TAG:" + mCurrentFragment);
                    mCurrentFragment.dismiss();
                    mCurrentFragment = null;
                }
                Fragment existingFragment = mFragmentManager.findFragmentByTag(SSO_FRAGMENT_TAG_GOOGLE);
                if (existingFragment instanceof SSOLoginFragment) {
                    ((SSOLoginFragment) existingFragment).dismiss();
                }
                findViewById(R.id.content_root_container).bringToFront();
                fragmentTransaction.add(R.id.content_root_container, newFragment, tag);
                fragmentTransaction.addToBackStack(tag);
                fragmentTransaction.commitAllowingStateLoss();

                mInputManager.hideSoftInput(getWindow().getDecorView().getWindowToken(), 0);
                return true;
            case MOBILE_RESET_VERIFY_TAG:
                newFragment = new MobileResetVerifyFragment();
                break;
            case TWO_FACTOR_FRAGMENT_TAG:
                newFragment = new TwoFactorFragment();
                ((TwoFactorFragment) newFragment).setReauthInProgress(isDoingWechatLogin());
                break;
            // Unknown tags create nothing; the transaction is left uncommitted and false is
            // returned.
            default:
        }
        if (newFragment != null) {

            if (args != null) {
                newFragment.setArguments(args);
            }

            fragmentTransaction.addToBackStack(tag);

            // Reset-password and Google SSO fragments stay full screen and the others are marked
            // as dialog mode. show receives the transaction and the same tag used for the back
            // stack, which the listener in init looks up.
            if (!(newFragment instanceof ResetPasswordFragmentFullScreen)
                    && !(newFragment instanceof SSOLoginFragment)) {
                newFragment.setInDialogMode(true);
            }
            newFragment.show(fragmentTransaction, tag);
            return true;
        }
        return false;
    }
    
    protected boolean isDoingWechatLogin()
    {
        BaseAuthFragment currentFragment = getCurrentFragment();
        // True while a Wechat screen is on top, or a reset-password or two-factor screen opened
        // during one. showFragment passes this value into those two screens so the flow stays
        // recognised.
        boolean isDoingWechatLogin = currentFragment instanceof WechatCreateWithMobileFragment ||
               currentFragment instanceof LoginFragmentFromWechat ||
               currentFragment instanceof RegistrationFragmentFromWechat ||
               (currentFragment instanceof ResetPasswordFragmentFullScreen &&
                 ((ResetPasswordFragmentFullScreen) currentFragment).getLoginOnDismiss()) ||
                (currentFragment instanceof TwoFactorFragment &&
                        ((TwoFactorFragment) currentFragment).isReauthInProgress());
        return isDoingWechatLogin;
    }
    
    @Override
    public boolean launchResetPasswordWebActivity(String serviceHost, String username, int request) 
    {
        boolean success = false;
        try {
            // The username is URL-encoded and the target is a fixed, already-encoded
            // ChangePassword path. Any exception is logged and false is returned.
            Intent i = WebActivity.createIntent(this,
                    Uri.parse(serviceHost + "/Login.action?username=" + URLEncoder.encode(username, "UTF-8")
                            + "&targetUrl=%2FChangePassword.action%3Fv1%3Dtrue"));
            startActivityForResult(i, request);
            success = true;
        } catch (Exception ex) {
            LOGGER.error("launchResetPasswordWebActivity()", ex);
        }
        return success;
    }

    @Override
    public String getUsedEmailList()
    {
        return mUsedAccountEmails;
    }

    public void handleBootstrapResult(Intent data) {
        // mBootstrapLoading is cleared even when the activity has already exited.
        mBootstrapLoading = false;
        LOGGER.debug("handleBootstrapResult()");
        if (mbIsExited) {
            return;
        }

        BaseAuthFragment fragment = getCurrentFragment();

        // Success needs status 1, a wrapper and at least one profile. Then the error is cleared,
        // the used e-mails are taken, the fragment is told unless it is being removed, and debug
        // flags are fetched on a new thread.
        if (null != data && 1 == data.getIntExtra("status", 0)) {
             LOGGER.debug("handleBootstrapResult() was successful");

            BootstrapSession.BootstrapResult bootstrapInfo =
                    BootstrapManager.getInstance().getBootstrapInfoWrapper();

            if (bootstrapInfo != null) {
                LOGGER.debug("handleBootstrapResult() reading data from wrapper");
                BootstrapInfo info = bootstrapInfo.getBootstrapInfo();
                if (info != null && info.getProfiles() != null && info.getProfiles().size() > 0) {
                    mBootstrapError = null;
                    mUsedAccountEmails = bootstrapInfo.getUserName();
                    if (fragment != null && !fragment.isRemoving()) {
                        LOGGER.debug("bootstrapInfoReceived call on fragment:" + fragment);
                        fragment.onBootstrapInfoReceived(info);
                        refreshToolbar();
                    }
                    new Thread() {
                        @Override
                        public void run() {
                            new DebugConfig().fetchFlags(getAccount(),
                                    LandingActivity.this, false);
                        }
                    }.start();
                    return;
                }
            }
        }

        // Any other outcome, including a null intent, sets an error chosen by network reachability
        // and passes it to the current fragment.
        if (AppHelper.isNetworkUnreachable(getApplicationContext())) {
            mBootstrapError = getString(R.string.bootstrap_error_no_network);
        } else {
            mBootstrapError = getString(R.string.bootstrap_error_server);
        }

        if (fragment != null) {
            fragment.onErrorMessage(mBootstrapError);
        }
        refreshToolbar();
    }

    @Override
    public boolean showErrorIfNoNetwork(int code)
    {
        // When the network is unreachable, shows the dialog with the given id and the
        // network-unavailable text, then returns true so the caller can stop.
        if (AppHelper.isNetworkUnreachable(this))
        {
            LOGGER.debug("startAutoRegistration(): network unreachable, launching REGISTRATION_ERROR dialog");
            msDialogMessage = getString(R.string.error_network_unavailable);
            mCurrentDialog = code;
            betterShowDialog(code);
            return true;
        }
        return false;
    }

    public boolean hasBootstrapInfoAndEmails()
    {
        boolean result = false;
        // True only when bootstrap profiles exist and the wrapper also reports ready.
        if(hasValidBootstrapInfo()){
            BootstrapSession.BootstrapResult bootstrapInfo = BootstrapManager.getInstance().getBootstrapInfoWrapper();
            if (bootstrapInfo != null) {
                result = bootstrapInfo.isReady();
            }
        }
        return result;
    }

    @Override
    public boolean hasValidBootstrapInfo() {
        boolean result = false;
        BootstrapSession.BootstrapResult bootstrapInfo = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapInfo != null) {
            if (bootstrapInfo.getBootstrapInfo() != null
                    && bootstrapInfo.getBootstrapInfo().getProfiles() != null
                    && bootstrapInfo.getBootstrapInfo().getProfiles().size() > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Final, so subclasses cannot change how finish gets its authenticator result.
     */
    public final void setAccountAuthenticatorResult(Bundle result){
        mResultBundle = result;
    }

    /**
     * Dispatches the broadcasts of the landing flow to their handlers.
     */
    private class ActionReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Dispatch is by exact action string, and the handlers' return values are ignored
            // here.
            String action = intent.getAction();
            LOGGER.debug("onReceive action " + action);

            if ("com.obnevio.scannable.action.GET_REGISTRATION_URLS_RESULT".equals(action))
            {
                handleRegistrationUrlsResult(intent);
            }
            else if ("com.obnevio.scannable.action.REGISTER_RESULT".equals(action))
            {
                handleRegistrationResult(intent);
            }
            else if ("com.obnevio.scannable.action.LOGIN_RESULT".equals(action))
            {
                handleLoginResult(intent);
            }
            else if ("com.obnevio.scannable.action.LOGOUT_DONE.V2".equals(action))
            {
                handleLogoutResult(intent);
            }
            else if ("com.obnevio.scannable.action.ACTION_GET_BOOTSTRAP_INFO_RESULT".equals(action))
            {
                handleBootstrapResult(intent);
            }
            else if ("com.obnevio.scannable.action.RESET_PASSWORD_RESULT".equals(action))
            {
                handleResetPasswordResult(intent);
            }
            else if ("com.obnevio.scannable.action.GET_CAPTCHA_RESULT".equals(action))
            {
                handleCaptchaResult(intent);
            }
            else if (Intent.ACTION_UMS_CONNECTED.equals(action))
            {
                // A USB mass-storage connection shows the checking dialog 829.
                betterShowDialog(829);
            }
            else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(action))
            {
                // A card that is still mounted removes both SD dialogs, while a relevant unmount
                // swaps 829 for 826.
                betterRemoveDialog(829);
                betterRemoveDialog(826);
                
            }
            else if (SdCardManager.isRelevantUnmountIntent(intent))
            {
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
            else if ("com.obnevio.scannable.action.INSTALL_REFERRER".equals(action))
            {
                LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast received");
                
            }
            else if ("com.obnevio.scannable.action.ACTION_BOOTSTRAP_PROFILE_SELECTION_CHANGED".equals(action))
            {

                onActionBootstrapProfileSelectionChanged();
            }
            else if ("com.obnevio.scannable.action.ACTION_AFTER_GET_WECHAT_CODE".equals(action))
            {
                // A missing WECHAT_CODE extra reaches the hook as null.
                String wechatCode = intent.getStringExtra("WECHAT_CODE");
                onWechatCodeReturned(wechatCode);
            }
        }
    }
}
