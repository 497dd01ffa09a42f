/*
 * Drives the sign-in landing screen through an outer two-page pager: page 0 is the Bob landing
 * fragment, and page 1 is a state fragment whose own six-page pager hosts the registration, login,
 * mobile and WeChat forms. Navigation methods such as showLoginPage, showRegistrationPage and
 * showMobilePage first queue a listener on the outer adapter and then move the pager. That
 * listener selects the inner page and hands a second listener to the state fragment, which
 * prepares the form's fields once its pages exist. Lifecycle methods rebuild the header, toolbar
 * and content visibility from the keyboard state and split-test flags, and run a self-rescheduling
 * bootstrap poll between onResume and onPause. Activity results, WeChat codes and Yx SSO codes end
 * in token logins, and the static pendingResultCode and sessionId carry a third-party sign-up flow
 * across these calls.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.RangedViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.autofill.AutofillManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.R;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.client.Account2;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegImagesTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.constants.ServiceUrls;
import com.evernote.engine.oem.JalriDexController;
import com.evernote.help.ThrottledQueueRunner;
import com.evernote.ui.InterceptableRelativeLayout;
import com.evernote.ui.SplitTestPreferenceActivity;
import com.evernote.ui.StateFragment;
import com.evernote.ui.TestPreferenceActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.viewmodel.YxAuthLoginViewModel;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ActivityTracker;
import com.evernote.util.KeyboardUtils;
import com.evernote.util.Log2;
import com.evernote.util.ScreenUtil;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SoftKeyboardDetector;
import com.evernote.util.SystemServices;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.login.LoginHelper;
import com.obnevio.privacy.PrivacyAgreementListener;
import com.obnevio.privacy.PrivacyPolicy;
import com.obnevio.scannable.cmicsso.QuickLoginActivity;
import com.obnevio.scannable.wxapi.JsCallback;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;
import com.obnevio.ssologin.YxSsoLoginUtil;

import api.auth.BootstrapInfo;
import app.push.PendingPushState;
import app.push.PushTags;
import config.ConfigManager;
import logging2.TagLogger;
import solvavan.ClickThrottle;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Landing screen that hosts the Bob landing page and the login and registration pages
 * in a {@link RangedViewPager}.
 */
public class LandingActivityV7 extends LandingActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so it is shared by every instance; 1026 marks a pending third-party session flow
     * that changes where back navigation and showWechatCreateWithMobilePage lead, and -1 is the
     * value written whenever the user is sent back to page 0.
     */
    public static int pendingResultCode = -1;

    /**
     * Taken from the extras of a 1026 activity result and sent to
     * LoginHelper.createThirdPartyUser; being static, it outlives the activity instance that
     * received it.
     */
    private static String sessionId;
    protected static final TagLogger logger = TagLogger.forClass(LandingActivityV7.class);

    /**
     * The outer adapter with two pages, created in initUI; most navigation methods expect it and
     * viewPager to be bound already.
     */
    protected LandingPagerAdapter pagerAdapter;
    protected RangedViewPager viewPager;

    protected View logoView;
    protected AppCompatImageView logoImage;

    @Nullable
    private AppCompatImageView secondaryImage;

    protected LinearLayout headerLayout;
    protected TextView titleText;
    protected ImageView backButton;
    protected Toolbar toolbar;

    /**
     * Created in onCreate with this activity as listener, which is how onSoftKeyboardStateChanged
     * gets called.
     */
    protected SoftKeyboardDetector statusBarHelper;

    /**
     * Holds what PrivacyPolicy.showDialog returned and is cleared by the agree and refuse
     * callbacks, so showPrivacyPolicy does not open a second dialog while one is up.
     */
    private boolean isPrivacyDialogShowing = false;

    /**
     * Read by refreshSvgLayouts and refreshUi; onCreate sets it before its manual
     * onConfigurationChanged call reaches them.
     */
    private boolean isTablet;
    private final boolean isInternationalBuild = !Evernote.isRestrictedBuild();
    private View privacyPolicyMask;
    private InterceptableRelativeLayout layoutRoot;
    private ViewGroup contentContainer;
    /**
     * Main-looper handler that focusCurrentInput uses to run focus changes after the message that
     * is currently executing.
     */
    private Handler mainHandler;

    // test stuff
    private View testButtonsContainer;
    private TextView testPreferenceButton;
    private TextView splitTestButton;
    private TextView chinaLabel;

    /**
     * Bundle key under which onSaveInstanceState stores the outer page index and initUI reads it
     * back.
     */
    private final String pageIndexKey = "current_page_index";

    @com.evernote.android.state.State
    protected boolean mIsTestUnset = false;

    /**
     * Installed by updateToolbar on the toolbar's back arrow, so the arrow follows the same path
     * as the back key.
     */
    private View.OnClickListener homeIconClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onActionBarHomeIconClicked();
        }
    };
    /**
     * Bootstrap poll; its deliver step reschedules itself in finally, so it keeps running until
     * onPause clears it or onDestroy shuts it down and nulls the field.
     */
    protected ThrottledQueueRunner<Void> pollingTask;

    /**
     * Kept so that onDestroy unregisters the same callback instance that onCreate registered.
     */
    private AutofillManager.AutofillCallback autofillCallback;

    /**
     * Create a simple dialog which prompts the user to update the app.
     *
     * @param context A context.
     * @return Dialog (not shown!).
     */
    public static Dialog createUpdateAppDialog(final Context context) {
        // The positive button starts the app update through AppInstaller with the captured
        // context; the negative button only logs.
        return new ENAlertDialogBuilder(context).setTitle(R.string.dialog_new_version_title)
                .setMessage(R.string.dialog_new_version_message).setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.debug("buildUpdateAppVersionDialog - positive button clicked");
                        AppInstaller.updateCurrentApp(context);
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.debug("buildUpdateAppVersionDialog - negative button clicked");
                    }
                }).create();
    }

    /**
     * Create a simple dialog which tells the user that this app version is no longer supported.
     *
     * @param context A context.
     * @return Dialog (not shown!).
     */
    public static Dialog createUnsupportedVersionDialog(final Context context) {
        // Built the same way as the update dialog, but it has no message body and uses the
        // unsupported-version button labels.
        return new ENAlertDialogBuilder(context).setTitle(R.string.unsupported_app_version_title)
                .setPositiveButton(R.string.unsupported_version_update_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.debug("buildUnsupportedVersionDialog - positive button clicked");
                        AppInstaller.updateCurrentApp(context);
                    }
                }).setNegativeButton(R.string.unsupported_version_later_button, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        logger.debug("buildUnsupportedVersionDialog - negative button clicked");
                    }
                }).create();
    }

    /**
     * Overridable factory that the inner pager calls for page 1; on reauth the fragment receives
     * the prefill username argument.
     */
    @NonNull
    protected LoginFragmentV7 createLoginFragment() {
        LoginFragmentV7 loginFragment = new LoginFragmentV7();
        prefillUsername(loginFragment);
        return loginFragment;
    }

    @NonNull
    private BobLandingFragment createBobLandingFragment() {
        // Called by the outer adapter for page 0, with the same reauth prefill as the login page.
        BobLandingFragment bobLandingFragment = new BobLandingFragment();
        prefillUsername(bobLandingFragment);
        return bobLandingFragment;
    }

    /**
     * Acts only when mReauth is set. The bundle carries EXTRA_PREFILL_USERNAME when the launching
     * intent has it; otherwise an empty bundle still becomes the fragment's arguments. Any
     * exception is logged instead of propagating.
     */
    private void prefillUsername(Fragment fragment) {
        try {
            if (mReauth) {
                Bundle bundle = new Bundle();
                if (getIntent().hasExtra("EXTRA_PREFILL_USERNAME")) {
                    bundle.putString("EXTRA_PREFILL_USERNAME", getIntent().getStringExtra("EXTRA_PREFILL_USERNAME"));
                }
                fragment.setArguments(bundle);
            }
        } catch (Exception e) {
            logger.error("getItem(): tried to prefill email but account info is null", e);
        }
    }

    @NonNull
    protected MobileCreateFragment createMobileFragment() {
        // The factories below supply inner pages 2 to 5; page 3 returns the WeChat subclass behind
        // the MobileCreateFragment type.
        return new MobileCreateFragment();
    }

    @NonNull
    protected RegistrationFragmentFromWechat createRegistrationFragmentFromWechat() {
        return new RegistrationFragmentFromWechat();
    }

    @NonNull
    protected LoginFragmentFromWechat createLoginFragmentFromWechat() {
        return new LoginFragmentFromWechat();
    }

    @NonNull
    protected MobileCreateFragment createWechatMobileFragment() {
        return new WechatCreateWithMobileFragment();
    }

    @Override
    public BaseAuthFragment getCurrentFragment() {
        if (mCurrentFragment == null) {
            mCurrentFragment = getCurrentAuthFragment();
        }
        if (mCurrentFragment instanceof StateFragment) {
            StateFragment fragment = ((StateFragment) mCurrentFragment);
            return (BaseAuthFragment) fragment.getPageFragment(fragment.getPosition());
        } else {
            // Any other current fragment falls back to the base class lookup.
            return super.getCurrentFragment();
        }
    }

    @Nullable
    protected BaseAuthFragment getCurrentAuthFragment() {
        try {
            return (BaseAuthFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
        } catch (Exception e) {
            return null;
        }
    }

    public LoginFragmentV7 getLoginFragment() {
        // Each getter below reads the state fragment's inner page at one fixed position and casts
        // it to the type that BobLandingStateFragment's adapter creates there.
        StateFragment stateFragment = getStateFragment();
        return ((LoginFragmentV7) stateFragment.getPageFragment(LandingPagerAdapter.LOGIN_POSITION));
    }

    public WechatCreateWithMobileFragment getWechatCreateWithMobileFragment() {
        StateFragment stateFragment = getStateFragment();
        return ((WechatCreateWithMobileFragment) stateFragment.getPageFragment(LandingPagerAdapter.WECHAT_MOBILE_POSITION));
    }

    public MobileCreateFragment getMobileCreateFragment() {
        StateFragment stateFragment = getStateFragment();
        return ((MobileCreateFragment) stateFragment.getPageFragment(LandingPagerAdapter.MOBILE_POSITION));
    }

    public RegistrationFragmentFromWechat getRegistrationFragmentFromWechat() {
        StateFragment stateFragment = getStateFragment();
        return ((RegistrationFragmentFromWechat) stateFragment.getPageFragment(LandingPagerAdapter.REGISTRATION_FROM_WECHAT_POSITION));
    }

    public LoginFragmentFromWechat getLoginFragmentFromWechat() {
        StateFragment stateFragment = getStateFragment();
        return ((LoginFragmentFromWechat) stateFragment.getPageFragment(LandingPagerAdapter.LOGIN_FROM_WECHAT_POSITION));
    }

    public RegistrationFragment getRegistrationFragment() {
        StateFragment stateFragment = getStateFragment();
        return ((RegistrationFragment) stateFragment.getPageFragment(LandingPagerAdapter.REGISTRATION_POSITION));
    }

    public BobLandingFragment getBobLandingFragment() {
        // Outer page 0 is where LandingPagerAdapter.getItem creates the Bob landing fragment.
        return ((BobLandingFragment) pagerAdapter.getItem(0));
    }

    public StateFragment getStateFragment() {
        // Outer page 1 holds the state fragment whose inner pager hosts the auth forms.
        return ((StateFragment) pagerAdapter.getItem(1));
    }

    private LinearLayout getCurrentPageLayout() {
        // Checks the outer page's root view first and then the inner current fragment's root;
        // returns null when neither is a LinearLayout, and updateGravity then changes nothing.
        View view = pagerAdapter.getItem(viewPager.getCurrentItem()).getView();
        if (view instanceof LinearLayout) {
            return (LinearLayout) view;
        }
        if (getCurrentFragment() != null) {
            View fragmentView = getCurrentFragment().getView();
            if (fragmentView instanceof LinearLayout) {
                return (LinearLayout) fragmentView;
            }
        }
        return null;
    }

    private void updateGravity() {
        // With the keyboard hidden the page content is pinned to the bottom; with the keyboard
        // shown it uses NO_GRAVITY, so the LinearLayout stacks from the top.
        LinearLayout layout = getCurrentPageLayout();
        if (layout != null) {
            if (mIsKeyboardVisible) {
                layout.setGravity(Gravity.NO_GRAVITY);
            } else {
                layout.setGravity(Gravity.BOTTOM);
            }
        }
    }

    final void applyPrefillEmail(RegistrationFragment fragment, boolean flag, Boolean value, boolean extraFlag, int extraValue) {
        // Forwards value to the registration fragment's fragmentWillBeShown;
        // RegistrationRefreshFragmentCallback calls this once the inner pages exist.
        fragment.fragmentWillBeShown(value);
    }

    protected void refreshHeader() {
        if (viewPager == null) {
            logger.warn("refreshHeader - mViewPager is null; aborting");
            return;
        }

        // Outside the visual-change test group, the title stays 0 and the back flag stays false,
        // so updateToolbar shows no title text and no arrow.
        boolean onPageWithTitle = false;
        int title = 0;
        if (RegVisualCleanupTest.showVisualChange()) {
            // the login and register pages get a toolbar title
            BaseAuthFragment f = getCurrentFragment();
            // Registration is checked before login; for example, a current inner page 0 gives the
            // join title with a back arrow.
            if (f instanceof RegistrationFragment) {
                onPageWithTitle = true;
                title = R.string.join_evernote;
            } else if (f instanceof LoginFragment) {
                title = R.string.sign_in;
                onPageWithTitle = true;
            }

        }
        updateToolbar(title, onPageWithTitle);
    }

    @Override
    public String getLoginTag() {
        // Tag of the outer page at the login index, which is page 1, the state fragment.
        return pagerAdapter.getItem(pagerAdapter.getLoginIndex()).getTag();
    }

    @Override
    public String getRegistrationTag() {
        return pagerAdapter.getItem(pagerAdapter.getRegistrationIndex()).getTag();
    }

    @Override
    public boolean showFragment(String tag, @Nullable Bundle args) {
        boolean isSuccess = super.showFragment(tag, args);
        // When the base class cannot show the fragment, the pager still moves to the outer page
        // registered for that tag, and false is returned; indexOfTag needs a tag of one of the two
        // outer pages.
        if (!isSuccess) {
            int index = pagerAdapter.indexOfTag(tag);
            viewPager.setCurrentItem(index, true);
            return false;
        }
        return true;
    }

    @Override
    public Dialog buildDialog(int dialogId) {
        // Maps dialog ids to dialogs. Some ids set msDialogMessage and recurse into another id,
        // and 1056 shows a different dialog and returns null.
        logger.debug("LandingActivityV7 overriding buildDialog() id:" + dialogId);
        switch (dialogId) {
            case 3977:
                return createUpdateAppDialog(this);
            case 3976:
                return createUnsupportedVersionDialog(this);
            // Error dialog for a missing account; its action button opens the mobile registration
            // page and tracks the sign-up choice.
            case 983:
                return buildErrorNeutralActionDialog(
                        getString(R.string.cannot_sign_in),
                        getString(R.string.no_acct_exists_message),
                        getString(R.string.dialog_login_option),
                        getString(R.string.sign_up),
                        new Runnable() {
                            @Override
                            public void run() {
                                showMobilePage();
                                Tracker.trackEvent("account_signup", "click_yx_dialog", "2fa_continue_signup");
                            }
                        });
            case 982:
                // Sets the shared message and then reuses the dialog built for id 977.
                msDialogMessage = getString(R.string.couldnt_sign_in_message);
                logger.debug("buildDialog(): no network, building LOGIN_ERROR dialog");
                return buildDialog(977);
            case 987:
                // The positive button opens the WeChat registration page through
                // showRegistrationPage(true); both buttons are tracked.
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.obnevio)
                        .setMessage(R.string.wechat_sign_register_hint)
                        .setPositiveButton(R.string.login, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                LandingActivityV7.this.showRegistrationPage(true);
                                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "signup_with_email");
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "cancel_username_phone_conflict");
                            }
                        })
                        .create();
            case 989:
                return buildErrorNeutralActionDialog(getString(R.string.phone_number_conflict_title),
                        getString(R.string.phone_number_conflict_message),
                        getString(R.string.common_ok_button),
                        null,
                        null);
            case 1056:
                // Copies the registration email into the login page's prefill and triggers dialog
                // 1053; returning null means no dialog is built for 1056 itself.
                getLoginFragment().setPrefillUsername(getRegistrationFragment().getEmail());
                betterShowDialog(1053);
                return null;
            case 1059:
                // Same pattern as 982, but delegating to id 1052.
                msDialogMessage = getString(R.string.couldnt_sign_in_message);
                return buildDialog(1052);
            case 1061:
                // Falls back to a generic message, with an error log, when no earlier step set
                // one.
                if (msDialogMessage == null) {
                    msDialogMessage = getString(R.string.unable_sign_up_in_dialog_message);
                    logger.error("buildDialog(): fallback to generic message for \"cannot find account\" dialog");
                }

                final View landingDialogLayout = SystemServices.getLayoutInflater(this).inflate(R.layout.landing_dialog_disclaimer, null);
                ((TextView) landingDialogLayout.findViewById(R.id.landing_dialog_message)).setText(msDialogMessage);
                TextView landingLegalText = landingDialogLayout.findViewById(R.id.landing_dialog_legal);
                // The disclaimer HTML gets a link movement method so that its links respond to
                // taps.
                landingLegalText.setText(Html.fromHtml(getDisclaimerText(null)));
                landingLegalText.setMovementMethod(LinkMovementMethod.getInstance());

                return new ENAlertDialogBuilder(this).setTitle(R.string.cannot_sign_up)
                        .setView(landingDialogLayout)
                        .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .setCancelable(true)
                        .create();
            default:
                return super.buildDialog(dialogId);
        }
    }

    @Override
    protected void initUI(Bundle savedInstanceState) {
        // Binds the views, wires the test buttons on test builds, attaches the outer adapter and
        // then picks the start page. A fresh launch carrying FROM_ENGINE_HELPER_EXTRA goes through
        // processIntent, a restore reads the saved index (default REGISTRATION_POSITION, 0), and
        // otherwise the pager stays where it is.
        mInputManager = new KeyboardUtils.InputMethodBridge(SystemServices.getInputManager(getApplicationContext()));

        bindViews();

        if (ServiceLocator.features().isTestBuild()) {
            testButtonsContainer.setVisibility(View.VISIBLE);

            testPreferenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(LandingActivityV7.this, TestPreferenceActivity.class);
                    startActivityForResult(i, 23999);
                }
            });

            splitTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(LandingActivityV7.this, SplitTestPreferenceActivity.class);
                    startActivity(i);
                }
            });

            chinaLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BootstrapHelper.toggleSetting();
                    updateChinaLabel();
                }
            });
        }

        // Create the adapter that will return a fragment for each section of the activity.
        viewPager.setOffscreenPageLimit(6);
        pagerAdapter = new LandingPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Clearing the listeners first keeps a repeated initUI from registering this activity
        // twice as a page listener.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(this);

        Intent intent = getIntent();
        if (savedInstanceState == null && intent != null && intent.hasExtra("FROM_ENGINE_HELPER_EXTRA")) { //show correct page on boarding from intent
            processIntent(intent);
        } else if (savedInstanceState != null) {
            // display the page that was saved
            int position = savedInstanceState.getInt(pageIndexKey, LandingPagerAdapter.REGISTRATION_POSITION);
            viewPager.setCurrentItem(position);
        }

        // Limits the swipeable range to REGISTRATION_POSITION alone, page 0; onPageSelected turns
        // the range on only while that page is current.
        if (viewPager instanceof RangedViewPager) {
            ((RangedViewPager) viewPager).setContiguousRangeEnabled(true);
            ((RangedViewPager) viewPager).setSwipeableContiguousRange(
                    LandingPagerAdapter.REGISTRATION_POSITION,
                    LandingPagerAdapter.REGISTRATION_POSITION);
        }
    }

    protected void trackEvent(String event) {
        // Sends the event with the launch-source extra as from_page; when the extra is absent, the
        // map holds a null value.
        if (getIntent() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("from_page", getIntent().getStringExtra("EXTRA_LAUNCH_FROM_SOURCE"));
            Tracker.trackEventWithParams("scannable", event, "authorization_page", null, map);
        }
    }

    @Override
    public void handleBootstrapResult(Intent intent) {
        // After the base handling, returns if the activity has exited. A status extra of 1
        // rebuilds the views, and when the bootstrap result lists at least one profile and the
        // current fragment is not being removed, notifyDataSetChanged rebuilds the adapter's tag
        // map. The test label is refreshed in every case that gets past the exit check.
        super.handleBootstrapResult(intent);
        if (mbIsExited) {
            return;
        }

        if (intent != null && intent.getIntExtra("status", 0) == 1) {
            setupViews();

            BootstrapSession.BootstrapResult result = BootstrapManager.getInstance().getBootstrapInfoWrapper();
            if (result != null) {
                BootstrapInfo info = result.getBootstrapInfo();
                if (info != null && info.getProfiles() != null && info.getProfiles().size() > 0) {
                    Fragment fragment = getCurrentFragment();
                    if (fragment != null && !fragment.isRemoving()) {
                        if (pagerAdapter != null) {
                            pagerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        }
        updateChinaLabel();
    }

    @Override
    public boolean handleLoginResult(final Intent intent) {
        // Refreshes the test label before the base class handles the result.
        updateChinaLabel();
        return super.handleLoginResult(intent);
    }

    @Override
    protected void handleLoginSuccess(Account2 account, boolean isProper) {
        // Successful logins finish through handleFinishLoginSuccess.
        handleFinishLoginSuccess();
    }

    @Override
    protected void onActionBootstrapProfileSelectionChanged() {
        // After a bootstrap profile switch, the current auth page is reset and then every outer
        // page is reset, so the current page can receive onAuthReset twice.
        super.onActionBootstrapProfileSelectionChanged();
        updateChinaLabel();
        // bootstrap profile just changed so reset fragments
        if (getCurrentAuthFragment() != null) {
            getCurrentAuthFragment().onAuthReset();
        }

        if (pagerAdapter != null) {
            for (int i = 0; i < pagerAdapter.getCount(); i++) {
                final BaseAuthFragment fragment = (BaseAuthFragment) pagerAdapter.getItem(i);
                if (fragment != null) {
                    fragment.onAuthReset();
                }
            }
        }
    }

    //-----
    // UTILITY
    //-----

    @Override
    public void onBackPressed() {
        // The back key and the toolbar arrow share onActionBarHomeIconClicked, which falls through
        // to the default back handling only on page 0.
        onActionBarHomeIconClicked();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reruns view setup and the keyboard layout; afterwards, large-screen layouts show the
        // header images.
        super.onConfigurationChanged(newConfig);
        setupViews();
        refreshLayoutForKeyboard();

        if (ScreenUtil.isLargeScreenLayout()) {
            setHeaderImagesHidden(false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The autofill callback is registered before super.onCreate and the polling task is
        // created after it. isTablet is set before the manual onConfigurationChanged call, because
        // that call reaches refreshSvgLayouts and refreshUi, which read isTablet.
        if (!(this instanceof QuickLoginActivity)) {
            Tracker.trackEvent("scannable", "show_normal_page", getIntent().getStringExtra("EXTRA_LAUNCH_FROM_SOURCE"));
        }

        // The login state preference is cleared on every create, including recreation.
        PrefKeys.LOGIN_STATE.clear();
        // Split-test exposure events are sent only on a fresh start, not when the activity is
        // recreated from saved state.
        if (savedInstanceState == null) {
            Tracker.trackGtmEvent("internal_android_register", "LandingCardVisible", "control");
            if (AutofillTest.Companion.isSupportedDevice()) {
                Tracker.trackGtmEvent("split_test", "DRDNOTE_28241_Autofill", AutofillTest.Companion.isAutofillEnabled() ? "B_Autofill" : "A_Control");
            }
        }

        if (AutofillTest.Companion.isAutofillEnabled()) {
            // AutofillManager exists only from API 26, so the callback is built and registered
            // only there.
            if (SystemUtils.isApiLevel26Plus()) {
                autofillCallback = new AutofillManager.AutofillCallback() {
                    @SuppressLint("SwitchIntDef")
                    @TargetApi(26)
                    @Override
                    public void onAutofillEvent(@NonNull View view, int event) {
                        super.onAutofillEvent(view, event);
                        switch (event) {
                            case EVENT_INPUT_SHOWN:
                                // Only events on the email field are tracked, and only while the
                                // autofill test is still enabled.
                                if (AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.email_address) {
                                    Tracker.trackGtmEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_recommend_email");
                                }
                                break;
                            case EVENT_INPUT_UNAVAILABLE:
                                if (AutofillTest.Companion.isAutofillEnabled() && view.getId() == R.id.email_address) {
                                    Tracker.trackGtmEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_unavailable");
                                }
                                break;
                        }
                    }
                };
                SystemServices.getAutofillManager(this).registerCallback(autofillCallback);
            }
        }

        super.onCreate(savedInstanceState);

        Tracker.trackEvent("account", "login_action",
                BootstrapManager.getInstance().isShowSettings() ? "view_launch_screen_after_logout" : "view_launch_screen_at_startup");

        // Each delivery fetches bootstrap info when the network is reachable; an exception is
        // logged with a toast, and finally schedules the next run for as long as the field is
        // non-null.
        pollingTask = new ThrottledQueueRunner<Void>(3000L, true) {
            @Override
            public void deliver(Void nothing) {
                try {
                    if (!AppHelper.isNetworkUnreachable(LandingActivityV7.this)) {
                        getBootstrapInfo();
                    }
                } catch (Exception e) {
                    Log2.logAndToast(ThrottledQueueRunner.LOG, "Polling network check failed");
                } finally {
                    if (pollingTask != null) {
                        pollingTask.scheduleRun();
                    }
                }
            }
        };

        boolean hasCachedOEMResponse = JalriDexController.getInstance().hasCachedResponse();
        logger.debug("onCreate - hasCachedOEMResponse = " + hasCachedOEMResponse);
        // A cached OEM response is shown right away, tagged with this activity's name.
        if (hasCachedOEMResponse) {
            JalriDexController.getInstance().showMostRecentResponse(this, "LandingActivityV7");
        }

        mainHandler = new Handler(Looper.getMainLooper());
        isTablet = ScreenUtil.isTablet2();

        // Runs the configuration path once with the current configuration to build the initial
        // layout.
        onConfigurationChanged(getResources().getConfiguration());

        statusBarHelper = new SoftKeyboardDetector(this);
        statusBarHelper.addListener(this);

        // The keyboard stays up across page changes; onPageSelected checks this flag.
        mHideKeyboardOnTransition = false;

        PushTags.setNoLoginTag();
        // Pending push state is registered only when the active or default account is not
        // invalidated.
        if (!ServiceLocator.accountManager().getActiveOrDefault().isInvalidated()) {
            PendingPushState.register(this);
        }

        YxSsoLoginUtil.INSTANCE.registerReceiver(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Shutting down and nulling pollingTask stops the rescheduling in deliver's finally block.
        if (pollingTask != null) {
            pollingTask.shutdown();
            pollingTask = null;
        }

        if (autofillCallback != null && SystemUtils.isApiLevel26Plus()) {
            SystemServices.getAutofillManager(this).unregisterCallback(autofillCallback);
        }

        YxSsoLoginUtil.INSTANCE.unregisterReceiver(getContext());
    }

    @Override
    public void onActionBarHomeIconClicked() {
        // On any page but 0: the WeChat login and WeChat registration pages go back to the WeChat
        // mobile page unless the 1026 flow is pending; every other case clears pendingResultCode,
        // shows the content and animates to page 0. On page 0, or with no pager, the default back
        // handling runs.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            BaseAuthFragment fragment = getCurrentFragment();
            boolean showWechatMobilePage = (fragment instanceof RegistrationFragmentFromWechat
                    || fragment instanceof LoginFragmentFromWechat)
                    && pendingResultCode != 1026;
            if (showWechatMobilePage) {
                getStateFragment().setPosition2(LandingPagerAdapter.WECHAT_MOBILE_POSITION);
            } else {
                pendingResultCode = -1;
                showContent();
                viewPager.setCurrentItem(0, true);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        logger.debug("onNewIntent - called");
        super.onNewIntent(intent);

        // A new intent picks the start page again through processIntent, which also reruns
        // setupViews.
        processIntent(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Updates the current fragment, tracks the page, moves focus to the password field when
        // the keyboard is open, adjusts gravity, refreshes the page and refreshes the header; only
        // page 0 enables the contiguous swipe range.
        if (mHideKeyboardOnTransition) {
            mInputManager.hideSoftInput(viewPager.getWindowToken(), 0);
        }

        BaseAuthFragment fragment = getCurrentAuthFragment();
        setCurrentFragment(fragment);

        String trackingString = null;

        if (fragment instanceof RegistrationFragment) {
            Tracker.trackPageView("/registration");
            // With the keyboard already open, focus goes straight to the password field, and a
            // failure to focus is logged instead of thrown.
            if (mIsKeyboardVisible) {
                ((RegistrationFragment) fragment).mPasswordEditText.requestFocus();
                try {
                    AppHelper.focusKeyboardDefault(((RegistrationFragment) fragment).mPasswordEditText);
                } catch (Exception e) {
                    logger.error("setKeyboardFocus failed in onPageSelected", e);
                }
            }

            trackingString = "internal_android_register";
        } else if (fragment instanceof LoginFragment) {
            Tracker.trackPageView("/login");
            if (mIsKeyboardVisible) {
                ((LoginFragment) fragment).passwordField.requestFocus();
                try {
                    AppHelper.focusKeyboardDefault(((LoginFragment) fragment).passwordField);
                } catch (Exception e) {
                    logger.error("setKeyboardFocus failed in onPageSelected", e);
                }
            }
            trackingString = "internal_android_login";
        }

        updateGravity();

        // The GTM visibility event is sent only for the registration and login pages, the only
        // cases that set trackingString.
        if (fragment != null) {
            fragment.onRefresh();
            if (trackingString != null)
                Tracker.trackGtmEvent(trackingString, "LandingCardVisible", "control");
        }

        viewPager.setContiguousRangeEnabled(position == LandingPagerAdapter.REGISTRATION_POSITION);
        refreshHeader();
    }

    @Override
    public void onPause() {
        super.onPause();

        //Disable polling task once activity is paused
        if (pollingTask != null) {
            // Clearing the queue stops bootstrap fetches while paused; onResume schedules the poll
            // again.
            pollingTask.clear();
        }
        logger.debug("Cancelling mScheduler callbacks in onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-evaluates the privacy mask, rebuilds the views and UI, refreshes the test label and
        // then restarts the poll.
        if (privacyPolicyMask != null) {
            privacyPolicyMask.setVisibility(
                    PrivacyPolicy.INSTANCE.needsDialog()
                            ? View.VISIBLE : View.GONE);
        }

        setupViews();
        refreshUi();
        updateChinaLabel();

        // Schedule the bootstrap task
        if (pollingTask != null) {
            pollingTask.scheduleRun();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        logger.debug("onSaveInstanceState() - starting");
        // Stored under pageIndexKey so that initUI can restore the same outer page.
        outState.putInt(pageIndexKey, viewPager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean keyboardVisible) {
        super.onSoftKeyboardStateChanged(keyboardVisible);
        // Every keyboard change re-evaluates content visibility, the header and gravity.
        refreshLayoutForKeyboard();
    }

    //-----
    // PAGER + NAVIGATION + INTENTS
    //-----

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes are checked before request codes: 1026 stores the session id and opens the
        // WeChat login page, and 1025 logs in with the returned token. Request 3 finishes the
        // login, and request 3001 logs in on 4001 or opens the WeChat mobile page on 4002. With
        // data present, 1201 and 1202 stop, 1203 stops, 1204 logs in with parameters built from
        // data, and other requests reach the base class; without data, every request reaches it.
        if (resultCode == 1026) {
            pendingResultCode = 1026;
            if (data.hasExtra("sessionId")) {
                sessionId = data.getStringExtra("sessionId");
            }
            // fromWechat=true selects the WeChat login page.
            showLoginPage(false, false, false, true, false);
            return;
        }
        if (resultCode == 1025) {
            addGaTrackerWithWeChatRegister();
            if (data.hasExtra("authenticationToken")) {
                loginWithAuthToken(data.getStringExtra("authenticationToken"));
            }
            return;
        }
        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                logger.debug("onActivityResult(): SAVE: OK");
                ToastUtils.makeToast(R.string.wechat_save_chart_err, Toast.LENGTH_SHORT).show();
            } else {
                logger.debug("onActivityResult(): SAVE: Canceled by user");
            }
            handleFinishLoginSuccess();
            return;
        }
        if (requestCode == 3001) {
            // 4001 carries the token under AUTHTOKEN; 4002 opens the WeChat mobile page instead.
            if (resultCode == 4001) {
                String authToken = data.getStringExtra("AUTHTOKEN");
                loginWithAuthToken(authToken);
            } else if (resultCode == 4002) {
                showWechatCreateWithMobilePage();
            }
        } else if (requestCode == 1204) {
            // The login state is cleared for request 1204 even when no data came back.
            PrefKeys.LOGIN_STATE.clear();
        }

        if (data != null) {
            if (requestCode != 3) {
                switch (requestCode) {
                    case 1201:
                    case 1202:
                        break;
                    case 1203:
                        return;
                    case 1204:
                        // Example: request 1204 with data clears the login state above, then logs
                        // in with parameters read from that data.
                        EvernoteSession.LoginParams ssoParams = new EvernoteSession.LoginParams(data);
                        loginAction(ssoParams);
                        break;
                    default:
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                }
                return;
            }
            logger.error("onActivityResult(): RC_SAVE_CREDENTIALS should not reach this point.");
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    protected void navigateToRegistration(boolean fromAutofill, Boolean fromFacebook) {
        // Moves to the registration page and queues a RegistrationRefreshCallback; once the outer
        // items exist, it selects inner page 0 and hands fromFacebook on to the registration
        // fragment.
        selectCreateAccountPage(false);
        refreshHeader();
        pagerAdapter.setListener(new RegistrationRefreshCallback(this, fromAutofill, fromFacebook));
    }

    @Override
    public void showLoginPage(boolean showFooter, boolean rememberLogin, boolean showSocialLogin, boolean fromWechat, boolean showPasswordReset) {
        // Outside WeChat and with the keyboard hidden, the content is shown; otherwise
        // focusCurrentInput hides it. The LoginPageCallback is queued before the pager moves, so
        // once the outer items exist it selects the login or WeChat login inner page and fills it
        // in.
        if (!fromWechat && !mIsKeyboardVisible) {
            showContent();
        } else {
            focusCurrentInput();
        }

        // Contiguous swiping is turned off for every page but the landing page.
        viewPager.setContiguousRangeEnabled(false);

        pagerAdapter.setListener(new LoginPageCallback(this, fromWechat, showFooter, rememberLogin, showSocialLogin, showPasswordReset));
        if (viewPager != null && pagerAdapter != null) {
            // Login index 1, or WeChat login index 4.
            int pageIndex = fromWechat ? pagerAdapter.getLoginFromWechatIndex() : pagerAdapter.getLoginIndex();
            viewPager.setCurrentItem(pageIndex, true);
            Tracker.trackEventWithValue("internal_android_click", "ActionSignIn", null, 0L);
        }
        refreshHeader();
    }

    @Override
    public void showRegistrationPage(boolean fromWechat) {
        // The WeChat variant hides the content through focusCurrentInput, and the normal one shows
        // it. The queued RegistrationPageCallback selects the inner registration page once the
        // outer items exist.
        if (fromWechat) {
            focusCurrentInput();
        } else {
            showContent();
        }

        viewPager.setContiguousRangeEnabled(false);

        pagerAdapter.setListener(new RegistrationPageCallback(this, fromWechat));

        selectCreateAccountPage(fromWechat);
    }

    @Override
    public void showMobilePage() {
        viewPager.setContiguousRangeEnabled(false);
        // Two-stage setup: the adapter listener selects inner MOBILE_POSITION (2) and installs a
        // page listener that copies the landing page's username into the mobile form, focuses the
        // code field and clears the inputs. Each listener removes itself after running once.
        pagerAdapter.setListener(new EvernoteFragmentPagerAdapter.PagerListener() {
            @Override
            public void allItemsCreated() {
                StateFragment fragment = getStateFragment();
                fragment.setPosition2(LandingPagerAdapter.MOBILE_POSITION);
                getStateFragment().setPageChangeListener(new EvernoteFragmentPagerAdapter.PagerListener() {
                    @Override
                    public void allItemsCreated() {
                        final MobileCreateFragment fragment = getMobileCreateFragment();
                        BobLandingFragment bobLandingFragment = getBobLandingFragment();

                        fragment.setPrefillUsername(bobLandingFragment.getEnteredUsername());
                        fragment.focusCodeInput();
                        fragment.clearInputs();
                        getStateFragment().setPageChangeListener(null);
                    }

                    @Override
                    public void allItemsInstantiated() {

                    }

                    @Override
                    public void itemInstantiated(int position, Fragment fragment) {

                    }
                });
                pagerAdapter.setListener(null);
            }

            @Override
            public void allItemsInstantiated() {

            }

            @Override
            public void itemInstantiated(int position, Fragment fragment) {

            }
        });
        if (viewPager != null && pagerAdapter != null) {
            int pageIndex = pagerAdapter.getMobileIndex();
            viewPager.setCurrentItem(pageIndex, true);
        }
        refreshHeader();
    }

    @Override
    public void showWechatCreateWithMobilePage() {
        // With a 1026 result pending, this creates the third-party user from the stored session id
        // instead of showing a page. A successful response that holds a token logs in, any other
        // successful response shows the landing home dialog, and a failure shows a toast.
        // Otherwise, the WeChat mobile page is selected with the same two-stage listener pattern
        // as showMobilePage.
        if (pendingResultCode == 1026) {
            LoginHelper.createThirdPartyUser(this, sessionId, new LoginHelper.CreateUserCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    if (response.has("code")) {
                        int code = response.optInt("code");
                        // Example: code 202 with content holding authenticationToken t logs in
                        // with t; code 400 falls through to the landing home dialog.
                        if ((code == 200 || code == 202) && response.has("content")) {
                            JSONObject json2 = response.optJSONObject("content");
                            if (json2.has("authenticationToken")) {
                                String authToken = json2.optString("authenticationToken");
                                loginWithAuthToken(authToken);
                                return;
                            }
                        }
                    }
                    LoginHelper.showLandingHomeDialog(LandingActivityV7.this);
                }

                @Override
                public void onFailure(Exception e) {
                    ToastUtils.showLong(R.string.wx_login_error);
                }
            });
            return;
        }

        Tracker.trackEvent("account_signup", "show_wechat_signup_page", "phone");

        hideGenericProgressDialog();

        focusCurrentInput();

        viewPager.setContiguousRangeEnabled(false);
        pagerAdapter.setListener(new EvernoteFragmentPagerAdapter.PagerListener() {
            @Override
            public void allItemsCreated() {
                StateFragment fragment = getStateFragment();
                fragment.setPosition2(LandingPagerAdapter.WECHAT_MOBILE_POSITION);
                getStateFragment().setPageChangeListener(new EvernoteFragmentPagerAdapter.PagerListener() {
                    @Override
                    public void allItemsCreated() {
                        final WechatCreateWithMobileFragment fragment = getWechatCreateWithMobileFragment();
                        fragment.clearInputs();
                        getStateFragment().setPageChangeListener(null);
                    }

                    @Override
                    public void allItemsInstantiated() {

                    }

                    @Override
                    public void itemInstantiated(int position, Fragment fragment) {

                    }
                });
                pagerAdapter.setListener(null);

            }

            @Override
            public void allItemsInstantiated() {

            }

            @Override
            public void itemInstantiated(int position, Fragment fragment) {

            }
        });

        if (viewPager != null && pagerAdapter != null) {
            int pageIndex = pagerAdapter.getWechatMobileIndex();
            viewPager.setCurrentItem(pageIndex, true);
        }

        refreshHeader();
    }

    @Override
    public void setStatusBarColor() {
        int colorId = getResources().getColor(R.color.white);
        ActionBarUtils.setStatusBarColor(this, colorId);
    }

    protected void loginWithAuthToken(final String authToken) {
        // The progress dialog is dismissed first, and the token is placed in the login parameters
        // as a WeChat auth token.
        hideGenericProgressDialog();

        // login now
        EvernoteSession.LoginParams params = new EvernoteSession.LoginParams().setWechatAuthToken(authToken);
        loginAction(params);
    }

    @Override
    protected void bindAccountWithWechat(final JsonResultCallback callback) {
        // Binds using the current account's auth token; the callback receives the presenter's JSON
        // result.
        String authToken = getAccount().getAccountInfo().getAuthToken();
        final WechatLoginPresenter presenter = new WechatLoginPresenter(null);
        presenter.bindWechatWithCallback(authToken, callback);
    }

    @Override
    protected String getDisclaimerText(final String message) {
        // Returns the landing disclaimer formatted by ServiceUrls, whatever the message argument
        // is.
        return ServiceUrls.formatLegalTextDefault(getString(R.string.landing_disclaimer), null);
    }

    /**
     * Show the main Bob page of the landing activity.
     */
    public void resetToHome() {
        // Jumps to page 0 without animation and tracks the event; exceptions are printed, not
        // thrown.
        try {
            if (viewPager != null && pagerAdapter != null) {
                viewPager.setCurrentItem(0);
                trackEvent("show_normal_page");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the header layout and hides the toolbar.
     */
    private void showHeaderLayout() {
        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }

        if (toolbar != null) {
            toolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Show the main content layout and the header layout.
     */
    public void showContent() {
        // The opposite of focusCurrentInput; requestLayout makes the visibility change take effect
        // in the next layout pass.
        contentContainer.setVisibility(View.VISIBLE);
        contentContainer.requestLayout();

        if (headerLayout != null) {
            headerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hide the main content layout and re-focus the password field of the current page.
     */
    public void focusCurrentInput() {
        contentContainer.setVisibility(View.GONE);
        contentContainer.requestLayout();

        if (headerLayout != null) {
            headerLayout.setVisibility(View.GONE);
        }

        // Deferred to the main looper so the caller's page change runs first, and skipped if the
        // activity is finishing. When a password field already has focus, focus moves to another
        // view and back so the field gains it anew.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) {
                    return;
                }

                LoginFragmentV7 loginFragment = getLoginFragment();
                RegistrationFragment registrationFragment = getRegistrationFragment();
                BaseAuthFragment currentFragment = getCurrentFragment();

                if (AppHelper.equalsNonNull(currentFragment, loginFragment)) {                   //requesting focus on the login fragment
                    View focus = getCurrentFocus();
                    if (focus == loginFragment.passwordField) {
                        loginFragment.focusTarget.requestFocus();
                        loginFragment.passwordField.requestFocus();
                    }
                } else if (AppHelper.equalsNonNull(currentFragment, registrationFragment)) {
                    View focus = getCurrentFocus();
                    if (focus == registrationFragment.mPasswordEditText) {
                        registrationFragment.mContentView.requestFocus();
                        registrationFragment.mPasswordEditText.requestFocus();
                    }
                }
            }
        });
    }

    //-----
    // View Updates
    //-----

    /**
     * When the keyboard becomes visible/hidden, we need to update the layout accordingly
     */
    private void refreshLayoutForKeyboard() {
        if (mIsKeyboardVisible || isDoingWechatLogin()) {
            /*
             * Hide the content while the keyboard is visible
             * or a wechat login is in progress.
             */
            focusCurrentInput();
        } else {
            showContent();
        }
        // The header and gravity are refreshed after the visibility change in both branches.
        refreshHeader();
        updateGravity();
    }

    /**
     * We call this method when refreshing SVG's in order to get the same logo images at different scale factors depending on the screen size
     */
    private void refreshSvgLayouts() {
        // Display size in dp; the larger side decides whether the screen is small. Example: 360 x
        // 640 dp has a maximum of 640, not below 590, so a phone gets 0.7 and a 100 px icon
        // becomes 70 px; 320 x 480 dp gets 0.5.
        int width = AppHelper.pxToDp((int) AppHelper.getDisplayWidth());
        int height = AppHelper.pxToDp((int) AppHelper.getDisplayHeight());

        boolean isSmallScreen = Math.max(width, height) < 590;

        int iconWidth = getResources().getDimensionPixelOffset(R.dimen.svg_icon_original_width);
        int iconHeight = getResources().getDimensionPixelOffset(R.dimen.svg_icon_original_height);

        logger.debug("refreshOriginalSVGLayouts(): " + width + "," + height + " < 590");
        final float scaleFactor;
        if (isSmallScreen) {
            scaleFactor = 0.5f;
            logger.debug("refreshOriginalSVGLayouts(): isSmallScreen");
        } else if (isTablet) {
            scaleFactor = 1.1f;
            logger.debug("refreshOriginalSVGLayouts(): isTablet");
        } else {
            scaleFactor = 0.7f;
            logger.debug("refreshOriginalSVGLayouts(): isNormal");
        }

        // The logo size is set only outside the visual-change group, by changing its layout params
        // in place.
        if (!RegVisualCleanupTest.showVisualChange()) {
            ViewGroup.LayoutParams logoLayoutParams = this.logoView.getLayoutParams();
            logoLayoutParams.width = Math.round(iconWidth * scaleFactor);
            logoLayoutParams.height = Math.round(iconHeight * scaleFactor);
        }

        this.logoImage.setImageResource(R.drawable.svg_icon_wechat_128);
        // Tablets use the large header text and a centered header; phones pick the text size by
        // visual-change group and the header gravity by image test group.
        if (isTablet) {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_text_large_size));

            headerLayout.setGravity(Gravity.CENTER);

        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
                    .getDimension(RegVisualCleanupTest.showVisualChange() ? R.dimen.header_text_original_size : R.dimen.header_text_base_size));

            headerLayout.setGravity(RegImagesTest.isControlGroup() ? Gravity.CENTER : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        }
    }

    private void setHeaderImagesHidden(boolean hidden) {

        // Toggles the logo and the secondary image together; either one may be null and is then
        // skipped.
        if (hidden) {
            if (logoView != null) {
                logoView.setVisibility(View.GONE);
            }
            if (secondaryImage != null) {
                secondaryImage.setVisibility(View.GONE);
            }
        } else {
            if (logoView != null) {
                logoView.setVisibility(View.VISIBLE);
            }
            if (secondaryImage != null) {
                secondaryImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Refreshes the login and registration fragments in the view pager.
     */
    private void refreshViewPagerFragments() {
        // Both fragments come from the inner pager; any exception, such as a page of another type,
        // is logged.
        try {
            LoginFragment loginFragment = getLoginFragment();
            if (loginFragment != null) {
                loginFragment.setupSignupLink();
            }

            RegistrationFragment regFragment = getRegistrationFragment();
            if (regFragment != null) {
                regFragment.refreshForSplitTestGroup();
            }
        } catch (Exception ex) {
            logger.error("refreshViewPagerFragments - exception thrown refreshing fragments: ", ex);
        }
    }

    public void refreshUi() {
        // On tablets outside restricted builds, the test buttons use 20 px text.
        if (isTablet && !Evernote.isRestrictedBuild()) {
            testPreferenceButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
            splitTestButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20);
        }

        if (logoImage != null) {
            // Sums the current heights of the header views, which are 0 before the first layout,
            // and outside the visual-change group hides the images when they exceed a third of the
            // activity height. Example: a height of 1200 with 450 px of header gives 450 > 396, so
            // the images are hidden.
            int height = AppHelper.getActivityHeight(this);
            int headerElementsHeight = 0;

            View[] views = new View[]{logoImage, titleText, logoView, secondaryImage};

            for (View view : views) {
                if (view != null) {
                    headerElementsHeight += view.getHeight();
                }
            }

            if (!RegVisualCleanupTest.showVisualChange()) {
                logger.debug("refreshUI - height = " + height + "; headerElementsHeight = " + headerElementsHeight);

                setHeaderImagesHidden(headerElementsHeight > height * .33f);
            } else {
                if (!RegImagesTest.isControlGroup()) {
                    if (secondaryImage != null) {
                        secondaryImage.setVisibility(View.VISIBLE);
                        secondaryImage.setImageResource(RegImagesTest.getImageDrawableId());
                    }

                    final int headerHeightFinal = headerElementsHeight;
                    headerLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs after layout, so headerLayout has its measured height; the
                            // images hide when the header is shorter than the heights summed
                            // earlier.
                            setHeaderImagesHidden(headerLayout.getHeight() < headerHeightFinal);
                        }
                    });
                }
            }

            // This call runs last, so orientation decides visibility at this point, hiding the
            // images in landscape; the posted check above may still change it later.
            setHeaderImagesHidden(ActivityTracker.isLandscape(this));
        }
    }

    public void setupViews() {
        // Builds the header and toolbar and applies background colours and test-button styling,
        // then finishes with header, fragment and UI refreshes.
        int backgroundColor = getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.white : R.color.new_feature_bg);

        boolean showVisualChange = RegVisualCleanupTest.showVisualChange();

        ViewStub viewStub = findViewById(R.id.header_layout_stub);
        // A ViewStub is removed from the hierarchy once inflated, so the header is inflated and
        // its views are bound only on the first call.
        if (viewStub != null) {
            viewStub.inflate();

            headerLayout = findViewById(R.id.header_layout);
            secondaryImage = findViewById(R.id.img_icon);
            titleText = findViewById(R.id.txt_title);
            titleText.setText(R.string.wechat_sign_in_hint);
            logoImage = findViewById(R.id.auth_logo_image);
        }

        // logoImage must already be bound here; the first call gets it from the header stub above.
        LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams) logoImage.getLayoutParams();
        LayoutMarginHelper.applyTopMargin(logoImage, logoLayoutParams, getResources());

        refreshSvgLayouts();

        if (showVisualChange) {
            ViewStub toolbarStub = findViewById(R.id.toolbar_stub);
            if (toolbarStub != null) {
                // The toolbar stub is inflated only in the visual-change group, and only once, for
                // the same reason as the header stub.
                toolbarStub.inflate();

                this.toolbar = findViewById(R.id.toolbar);
                ActionBarUtils.setToolbarTitle(this, this.toolbar, "", null);

                if (!RegVisualCleanupTest.showVisualChange()) {
                    TextView toolbarTitleTextView = toolbar.findViewById(androidx.media.R.id.title);
                    toolbarTitleTextView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    toolbarTitleTextView.setGravity(Gravity.CENTER);
                }
            }
        }

        showHeaderLayout();
        // Clears any hidden state that updateToolbar applied, unless a WeChat login is in
        // progress.
        setContentHidden(false);

        layoutRoot.setBackgroundColor(backgroundColor);
        contentContainer.setBackgroundColor(backgroundColor);

        /*
         * Style the test buttons
         */
        if (testButtonsContainer != null && testButtonsContainer.getVisibility() == View.VISIBLE) {
            TextView[] views = new TextView[]{testPreferenceButton, chinaLabel, splitTestButton};
            for (TextView view : views) {
                view.setBackgroundResource(R.drawable.dialog_background);
                view.setTextColor(getResources().getColor(R.color.white));
            }
        }

        refreshHeader();
        refreshViewPagerFragments();
        refreshUi();
    }

    private void updateToolbar(@StringRes int titleId, boolean showBackButton) {
        // Does nothing unless the toolbar exists and is visible. The back arrow is mutated before
        // tinting so the tint stays on this copy, and it is wired to homeIconClickListener. The
        // toolbar then shows only while the soft keyboard is visible, and the content is hidden at
        // the same time.
        if (this.toolbar == null || this.toolbar.getVisibility() != View.VISIBLE) {
            return;
        }

        ActionBarUtils.setToolbarTitleResource(this.toolbar, titleId);

        if (showBackButton) {
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp).mutate();
            if (RegVisualCleanupTest.showVisualChange()) {
                DrawableCompat.setTint(drawable, getResources().getColor(R.color.black));
            }
            this.toolbar.setNavigationIcon(drawable);
            this.toolbar.setNavigationOnClickListener(homeIconClickListener);
        } else {
            this.toolbar.setNavigationIcon(null);
            this.toolbar.setNavigationOnClickListener(null);
        }

        boolean visible = isSoftKeyboardVisible();
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
        setContentHidden(visible);

        if (RegVisualCleanupTest.showVisualChange()) {
            ViewCompat.setElevation(toolbar, 0.f);
        }
    }

    /**
     * @param isHidden true if the content should be hidden, false if it should be visible
     */
    private void setContentHidden(final boolean isHidden) {

        /*
         * Only change the content if not doing wechat login-related stuff.
         */
        if (!isDoingWechatLogin()) {
            // Visibility is left untouched during a WeChat login.
            this.contentContainer.setVisibility(isHidden ? View.GONE : View.VISIBLE);
        }
    }

    public void resetToHomePage() {
        // The same reset as the back path: clears pendingResultCode, shows the content and
        // animates to page 0.
        pendingResultCode = -1;
        showContent();
        viewPager.setCurrentItem(0, true);
    }

    /**
     * 1. Change the pager to the given page
     * 2. Track the change
     *
     * @param fromWechat whether registering from wechat
     */
    private void selectCreateAccountPage(boolean fromWechat) {
        if (viewPager != null && pagerAdapter != null) {
            // Example: fromWechat false gives getRegistrationIndex, 1, the state page; true gives
            // REGISTRATION_FROM_WECHAT_POSITION, 5.
            int pageIndex = fromWechat
                    ? pagerAdapter.getRegistrationFromWechatIndex()
                    : pagerAdapter.getRegistrationIndex();
            viewPager.setCurrentItem(pageIndex, true);
            Tracker.trackEventWithValue("internal_android_click", "ActionCreateAccount", null, 0L);
        }
    }

    private void processIntent(@Nullable final Intent callerIntent) {
        // A null intent is logged and ignored. The login extra selects LOGIN_POSITION (1), and
        // every other case uses REGISTRATION_POSITION (0); the register extra and mReauth change
        // only the log line.
        if (callerIntent == null) {
            logger.warn("processIntent - intent is null; aborting");
            return;
        }

        boolean showLogin = callerIntent.getBooleanExtra("EXTRA_LAND_ON_LOGIN", false);

        int desiredPosition;
        if (showLogin) {
            logger.debug("processIntent - EXTRA_LAND_ON_LOGIN is true");
            desiredPosition = LandingPagerAdapter.LOGIN_POSITION;
        } else {
            boolean showRegistration = callerIntent.getBooleanExtra("EXTRA_LAND_ON_REGISTER", false);

            if (showRegistration) {
                logger.debug("processIntent - EXTRA_LAND_ON_REGISTER is true");
            } else if (mReauth) {
                logger.debug("processIntent - mReauth is true");
            } else {
                logger.debug("processIntent - defaulting to REGISTRATION_POSITION");
            }

            desiredPosition = LandingPagerAdapter.REGISTRATION_POSITION;
        }

        viewPager.setCurrentItem(desiredPosition);
        // setupViews follows because refreshHeader's title depends on the newly selected page.
        setupViews();
    }

    protected void hidePrivacyMask() {
        backButton.setVisibility(View.VISIBLE);
        privacyPolicyMask.setVisibility(View.GONE);
    }

    protected void refreshPrivacyMask() {
        // The mask follows whether the policy still needs a dialog; showPrivacyPolicy then opens
        // the dialog unless one is already showing.
        privacyPolicyMask.setVisibility(PrivacyPolicy.INSTANCE.needsDialog() ? View.VISIBLE : View.GONE);
        showPrivacyPolicy();
    }

    private void showPrivacyPolicy() {
        if (isPrivacyDialogShowing) {
            return;
        }
        // Agreeing removes the mask; refusing keeps it visible, and a tap on the mask calls this
        // method again.
        isPrivacyDialogShowing = PrivacyPolicy.INSTANCE.showDialog(getContext(), new PrivacyAgreementListener() {
            @Override
            public void agree() {
                isPrivacyDialogShowing = false;
                privacyPolicyMask.setVisibility(View.GONE);
            }

            @Override
            public void refuse() {
                isPrivacyDialogShowing = false;
                privacyPolicyMask.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Outer adapter with two pages: 0 is the Bob landing fragment and 1 is the state fragment.
     * tagIndexMap maps each page's fragment tag to its index and is rebuilt on
     * notifyDataSetChanged, while the position constants address the inner state pager.
     */
    class LandingPagerAdapter extends EvernoteFragmentPagerAdapter {
        /**
         * Sized to getCount, so positions outside 0..1 throw ArrayIndexOutOfBoundsException.
         */
        protected final Fragment[] fragments3 = new Fragment[2];
        protected final HashMap<String, Integer> tagIndexMap = new HashMap<String, Integer>();

        public LandingPagerAdapter(
                FragmentManager fragmentManager) {
            super(fragmentManager);
            initTagIndexMap();
        }

        private void initTagIndexMap() {
            // Calls getItem for each position, so building the map creates any fragments that do
            // not exist yet.
            final int total = getCount();
            for (int i = 0; i < total; i++) {
                tagIndexMap.put(getItem(i).getTag(), i);
            }
        }

        public int indexOfTag(String tag) {
            // An unknown tag has no entry, and unboxing the null throws NullPointerException.
            return tagIndexMap.get(tag).intValue();
        }

        @Override
        public synchronized Fragment getItem(int position) {
            // Returns the fragment the base adapter already knows when there is one; otherwise it
            // creates one, the Bob landing fragment at 0 and the state fragment elsewhere. The
            // method is synchronized, so calls cannot interleave.
            fragments3[position] = getFragment(position);
            if (fragments3[position] != null) {
                return fragments3[position];
            }

            BaseAuthFragment fragment;
            if (position == REGISTRATION_POSITION) {
                fragment = createBobLandingFragment();
            } else {
                fragment = new BobLandingStateFragment();
            }
            fragments3[position] = fragment;
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the page fragment's dialog message, which needs both pages to
            // cast to BaseAuthFragment.
            BaseAuthFragment fragment = (BaseAuthFragment) getItem(position);
            return fragment.getDialogMessage(getApplicationContext(), position);
        }

        @Override
        public void notifyDataSetChanged() {
            // The tag map is rebuilt before the base class notifies, so tags follow any replaced
            // fragments.
            tagIndexMap.clear();
            initTagIndexMap();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Positions in BobLandingStateFragment's six-page pager; processIntent and initUI also use
         * REGISTRATION_POSITION and LOGIN_POSITION as outer indices.
         */
        static final int REGISTRATION_POSITION = 0;
        static final int LOGIN_POSITION = 1;
        static final int MOBILE_POSITION = 2;
        static final int WECHAT_MOBILE_POSITION = 3;
        static final int LOGIN_FROM_WECHAT_POSITION = 4;
        static final int REGISTRATION_FROM_WECHAT_POSITION = 5;

        public int getRegistrationIndex() {
            // registration is hosted by the state fragment page
            return 1;
        }

        public int getLoginIndex() {
            return LOGIN_POSITION;
        }

        public int getWechatMobileIndex() {
            return WECHAT_MOBILE_POSITION;
        }

        public int getMobileIndex() {
            return MOBILE_POSITION;
        }

        public int getRegistrationFromWechatIndex() {
            return REGISTRATION_FROM_WECHAT_POSITION;
        }

        public int getLoginFromWechatIndex() {
            return LOGIN_FROM_WECHAT_POSITION;
        }
    }

    /**
     * State fragment whose inner pager has six pages, matching LandingPagerAdapter's position
     * constants. Login and registration results go to the current inner page when it implements
     * the handler; otherwise false is returned.
     */
    public static class BobLandingStateFragment extends StateFragment implements LoginResultHandler, RegistrationResultHandler {

        @Override
        public EvernoteFragmentPagerAdapter createPagerAdapter() {
            return new EvernoteFragmentPagerAdapter(activity.getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            // Page 0 shows the full registration form through the
                            // SHOW_FULL_REGISTER_PAGE argument.
                            RegistrationFragment registrationFragment = new RegistrationFragment();
                            Bundle args = new Bundle();
                            args.putBoolean("SHOW_FULL_REGISTER_PAGE", true);
                            registrationFragment.setArguments(args);

                            return registrationFragment;
                        case 1:
                            return ((LandingActivityV7) activity).createLoginFragment();
                        case 2:
                            return ((LandingActivityV7) activity).createMobileFragment();
                        case 3:
                            return ((LandingActivityV7) activity).createWechatMobileFragment();
                        case 4:
                            return ((LandingActivityV7) activity).createLoginFragmentFromWechat();
                        case 5:
                            return ((LandingActivityV7) activity).createRegistrationFragmentFromWechat();
                    }
                    // Positions beyond 5 yield null.
                    return null;
                }

                @Override
                public int getCount() {
                    return 6;
                }
            };
        }

        @Override
        public boolean handleLoginResult(Intent intent) {
            Fragment fragment = getPageFragment(getPosition());
            if (fragment instanceof LoginResultHandler) {
                return ((LoginResultHandler) fragment).handleLoginResult(intent);
            }
            return false;
        }

        @Override
        public boolean handleRegistrationResult(Intent intent) {
            Fragment fragment = getPageFragment(getPosition());
            if (fragment instanceof RegistrationResultHandler) {
                return ((RegistrationResultHandler) fragment).handleRegistrationResult(intent);
            }
            return false;
        }

        @Override
        public boolean handleRegistrationUrlsResult(Intent intent) {
            Fragment fragment = getPageFragment(getPosition());
            if (fragment instanceof RegistrationResultHandler) {
                return ((RegistrationResultHandler) fragment).handleRegistrationUrlsResult(intent);
            }
            return false;
        }
    }


    /*
     * Test-related methods
     */

    protected void updateChinaLabel() {
        // The label shows only while BootstrapHelper's setting is on; its text depends on whether
        // the selected bootstrap profile has the name checked here.
        if (BootstrapHelper.isSettingEnabled()) {
            chinaLabel.setVisibility(View.VISIBLE);
            if ("Evernote-China".equals(BootstrapManager.getInstance().getSelectedProfile().getName())) {
                chinaLabel.setText(R.string.china_is_china);
            } else {
                chinaLabel.setText(R.string.obnevio_launch);
            }
        } else {
            chinaLabel.setVisibility(View.GONE);
        }
    }

    /*
     * View Bindings and Listeners
     */

    @Override
    public void onPageScrollStateChanged(int i) {
    }

    private void bindViews() {

        final int layoutResId;
        if (RegVisualCleanupTest.showVisualChange()) {
            layoutResId = R.layout.layout_landing_v7_original;
            setTheme(R.style.Theme_Evernote_Landing_Bob_Original);
        } else {
            layoutResId = R.layout.layout_landing_v7;
        }

        layoutRoot = (InterceptableRelativeLayout) getLayoutInflater()
                .inflate(layoutResId, null, false);
        setContentView(layoutRoot);

        backButton = findViewById(R.id.btn_go_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Double taps within the throttle window are ignored.
                if (ClickThrottle.INSTANCE.isDoubleClick()) {
                    return;
                }
                onBackPressed();
            }
        });
        testButtonsContainer = findViewById(R.id.testButtonsContainer);
        testPreferenceButton = findViewById(R.id.testPreferenceButton);
        splitTestButton = findViewById(R.id.SplitTestButton);
        chinaLabel = findViewById(R.id.tv_China_labe);
        contentContainer = findViewById(R.id.content_container);
        viewPager = findViewById(R.id.auth_viewpager);
        privacyPolicyMask = findViewById(R.id.privacy_policy_mask);
        privacyPolicyMask.setVisibility(
                PrivacyPolicy.INSTANCE.needsDialog()
                        ? View.VISIBLE
                        : View.GONE);
        privacyPolicyMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacyPolicy();
            }
        });

        boolean needShowWeChatLogin  = getIntent().getBooleanExtra(
                "EXTRA_LAUNCH_WECHAT_LOGIN",
                false
        );
        boolean isQuickLoginPage = (this instanceof QuickLoginActivity);
        // The privacy dialog is requested up to twice: each request is skipped on the quick login
        // page, the first for a WeChat launch and the second for a Yx launch. When both run, the
        // guard in showPrivacyPolicy stops a second dialog if the first one opened.
        if (!isQuickLoginPage && !needShowWeChatLogin) {
            showPrivacyPolicy();
        }
        
        boolean needShowYXLogin  = getIntent().getBooleanExtra(
                "EXTRA_LAUNCH_YX_LOGIN",
                false
        );
        if (!isQuickLoginPage && !needShowYXLogin) {
            showPrivacyPolicy();
        }
    }

    public void startYxSsoLogin() {
        // Skips when an account is already active, and shows an upgrade dialog and stops if the Yx
        // app is unsupported. Otherwise it installs a one-shot callback that clears itself, then
        // requests an auth code through the visible activity. A returned code leads to a token
        // fetch and then a Yx-token login.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            return;
        }

        YxSsoLoginUtil ssoLoginUtil = YxSsoLoginUtil.INSTANCE;
        if (!(ssoLoginUtil.isYxbjAppSupport(Evernote.getAppContext()))) {
            try {
                ssoLoginUtil.showUpgradeDialog(
                        new ContextThemeWrapper(ServiceLocator.visibility().getActivity(), R.style.android_style),
                        R.string.private_iron_pushed,
                        R.string.cancel,
                        R.string.confirm
                );
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        ssoLoginUtil.setCallBack((authCode, errCode) -> {
            YxSsoLoginUtil.INSTANCE.setCallBack(null);
            // A non-zero error code or an empty code shows an error toast and finishes the
            // activity when it was launched with EXTRA_LAUNCH_YX_LOGIN.
            if (errCode != 0 || authCode.isEmpty()) {
                ToastUtils.showLongText(getString(R.string.yx_login_errcode));
                if (getIntent().getBooleanExtra("EXTRA_LAUNCH_YX_LOGIN", false)) {
                    finish();
                }
                return;
            }

            showGenericProgressDialog();
            final YxAuthLoginViewModel viewModel = new YxAuthLoginViewModel(Evernote.getInstance());
            // The progress dialog covers the token fetch and is hidden in both outcomes.
            viewModel.fetchYxToken(authCode, (token, success) -> {
                hideGenericProgressDialog();
                if (success) {
                    EvernoteSession.LoginParams params = 
                            new EvernoteSession.LoginParams().setYxAuthToken(token);
                    loginAction(params);
                } else {
                    ToastUtils.showLongText(
                            getString(R.string.yx_login_errcode)
                    );
                }
                return null;
            });
        });

        Activity activity = ServiceLocator.visibility().getActivity();
        if (activity == null) {
            return;
        }

        ssoLoginUtil.getYxCode(
                activity,
                EvernoteSession.getConsumerKey(),
                getString(R.string.app_name),
                getString(R.string.yx_sso_auth_scope),
                R.drawable.ic_auth_logo
        );
    }

    @Override
    protected void onWechatCodeReturned(final String code) {
        try {
            final WechatLoginPresenter presenter = new WechatLoginPresenter(null);
            if (TextUtils.isEmpty(code)) {
                hideGenericProgressDialog();
                betterShowDialog(989);
            } else {
                showGenericProgressDialog();
                presenter.verifyWechatCode(new JsCallback() {
                    @Override
                    public void handleJson(JSONObject response) {
                        JSONObject content = response.optJSONObject("content");
                        String authToken = content.optString("authToken");
                        loginWithAuthToken(authToken);
                    }

                    @Override
                    public void finishPage() {
                        if (ConfigManager.getInstance().getValue("skipBindPhoneNumberEnabled", Boolean.FALSE).booleanValue()) {
                            presenter.openCreateAccount(LandingActivityV7.this);
                        } else {
                            showWechatCreateWithMobilePage();
                        }
                        hideGenericProgressDialog();
                    }

                    @Override
                    public void onError(String info) {
                        hideGenericProgressDialog();
                        showLoginError(info);
                        Tracker.trackEvent("account_signup", "show_wechat_login_dialog", "authentication_failed");
                    }

                    @Override
                    public Context getContext() {
                        return LandingActivityV7.this;
                    }
                }, code);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
