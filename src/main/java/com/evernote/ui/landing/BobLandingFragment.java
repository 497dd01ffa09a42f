/*
 * Drives the first step of sign-in, where the user enters an email, mobile number or username and
 * the app decides whether to show login, registration or single sign-on. inflateView builds the
 * screen and wires its listeners, then applyBootstrapState and refreshLoginOptions fit the legal
 * text, WeChat button and email hint to the bootstrap data held by BootstrapManager. signIn2
 * validates the entry, gets bootstrap data (cached or fetched on an io thread) and asks the server
 * about the username. It then branches on the returned login status, back on the main thread.
 * Every path to a login (Continue, the keyboard action, the WeChat and other SSO buttons) first
 * passes canProceed, which requires the terms checkbox. The fragment also records split-test and
 * analytics events for autofill and keyboard use.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.autofill.AutofillValue;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.android.state.State;
import com.evernote.client.BootstrapHelper;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.gtm.tests.AutofillTest;
import com.evernote.client.gtm.tests.RegReassureCopyTest;
import com.evernote.client.gtm.tests.RegVisualCleanupTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.constants.ServiceUrls;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.SSOBobActivity;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.widget.AggressiveAutoCompleteTextView;
import com.evernote.ui.widget.AutofillHost;
import com.evernote.util.AccountVerificationHelper;
import com.evernote.util.ChinaNetworkUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.obnevio.scannable.wxapi.PresenterView;
import com.obnevio.scannable.wxapi.WechatApiHolder;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;
import com.obnevio.ssologin.YxSsoLoginUtil;

import api.auth.BootstrapInfo;
import api.auth.IdentityStatus;
import api.auth.IdentityType;
import api.auth.LoginIdentityInfo;
import api.auth.LoginInfo;
import config.ConfigManager;
import logging2.TagLogger;

import java.util.HashMap;
import java.util.Map;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The host activity must implement every interface in the bound, because the code casts activity
 * to LandingActionHandler, BootstrapInfoProvider, LandingNavigator and AutofillHost at will. Some
 * paths also cast it to LandingActivity or LandingActivityV7.
 */
public class BobLandingFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider & LandingNavigator & AutofillHost>
        extends BaseAuthFragment<T> implements PresenterView {

    protected static final TagLogger logger5 = TagLogger.forClass(BobLandingFragment.class);

    /**
     * Null until inflateView runs; applyBootstrapInfo checks it to tell whether the view exists
     * yet.
     */
    private ViewGroup rootView;

    private AggressiveAutoCompleteTextView emailInput;
    private View emailContainer;
    private TextView continueButton;

    private CheckBox agreeCheckBox;
    private TextView linkText;

    private View ssoView;
    private TextView legalText;

    private TextView reassureText;
    private TextView reassureSubText;

    private View wechatLoginButton;
    private View yxLoginButton;

    /**
     * Records the autofill split-test "type email" event and sets mTrackedEmailType so
     * afterTextChanged stops posting it. It runs only after typing has paused for a second,
     * because every edit cancels and re-posts it.
     */
    protected final Runnable emailTypeRunnable = new Runnable() {
        @Override public void run() {
            logger5.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, RUN runnable");
            Tracker.trackSplitTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_type_email");
            mTrackedEmailType = true;
        }
    };
    @State protected boolean mTrackedEmailEdit = false;
    @State protected boolean mTrackedEmailType = false;

    /**
     * Returns true, so canProceed depends only on the checkbox and inflateView always shows the
     * terms link text.
     */
    private boolean isAgreementRequired() {
        return true;
    }

    /**
     * Handles only the Continue button. It logs where the screen was launched from, which may be a
     * null extra, then hides the keyboard and blocks the sign-in with a toast until the terms are
     * accepted.
     */
    View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            if (v.getId() == R.id.continue_button) {
                if (activity != null && activity.getIntent() != null) {
                    Map<String, String> extraParams = new HashMap<>();
                    extraParams.put("from_page", activity.getIntent().getStringExtra("EXTRA_LAUNCH_FROM_SOURCE"));
                    Tracker.trackEventWithParams("scannable", "click_register_button", "regular_page", null, extraParams);

                }


                hideKeyboard();
                if (!canProceed()) {
                    ToastUtils.showLongText(getString(R.string.must_agree_to_the_terms));
                    return;
                }

                // The autofill "continue" event is logged after signIn2 starts, whatever the
                // outcome of the request.
                signIn2();

                if (AutofillTest.Companion.isAutofillEnabled()) {
                    Tracker.trackSplitTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_continue");
                }
            }


        }
    };

    /**
     * Returns false only when the checkbox exists and is unchecked. A layout without the checkbox
     * lets the user proceed.
     */
    private boolean canProceed() {
        if (!isAgreementRequired()) return true;
        if (agreeCheckBox != null && !agreeCheckBox.isChecked()) return false;
        return true;
    }

    /**
     * Formats the legal text with live links once a bootstrap profile is selected. With no
     * selected profile, the text keeps the blank placeholders set in inflateView.
     */
    private void applyBootstrapInfo(BootstrapInfo bootstrapInfo) {
        logger5.debug("handleBootstrapInfo");
        if (rootView == null) {
            // onCreateView might not have been called yet, check back later
            logger5.debug("handleBootstrapInfo - not initialized yet, so returning.");
            return;
        }

        final int termsStringResId = R.string.legal_text;

        if (BootstrapManager.getInstance().getSelectedProfile() != null) {
            BootstrapManager.getInstance().ensureBootstrapProfile();
            legalText.setMovementMethod(LinkMovementMethod.getInstance());
            String s = ServiceUrls.formatLegalTextDefault(activity.getString(termsStringResId), null);
            Spanned spanned = Html.fromHtml(s);
            legalText.setText(spanned);
            int linkColor = activity.getResources().getColor(R.color.light_green_a);
            legalText.setLinkTextColor(linkColor);
        }
    }

    /**
     * Best effort: it returns quietly when there is no host, no focused view or no input method
     * service, and swallows any exception, so callers never need to guard it.
     */
    private void hideKeyboard() {
        try {
            Activity activity = getHostActivity();
            if (activity == null) return;

            View view = activity.getCurrentFocus();
            if (view == null) return;

            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            if (imm == null) return;
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignore) {
            // ignored
        }

    }

    /**
     * Rebuilds the entire layout of this fragment.
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container) {
        // The visual-cleanup split test picks between two layouts. Both must contain every id
        // looked up below, because most lookups are used without a null check.
        final int layoutRes = RegVisualCleanupTest.showVisualChange() ? R.layout.blur_reg_main2 : R.layout.blur_reg_main1;
        rootView = (ViewGroup) inflater.inflate(layoutRes, container, false);

        linkText = rootView.findViewById(R.id.link_text);
        linkText.setMovementMethod(LinkMovementMethod.getInstance());

        agreeCheckBox = rootView.findViewById(R.id.agree_legal_terms_checkbox);
        if (!isAgreementRequired() && agreeCheckBox != null) {
            agreeCheckBox.setVisibility(View.GONE);
            linkText.setVisibility(View.GONE);
        }
        // The legal string goes through formatLegalText and then Html.fromHtml so its anchors
        // become clickable spans. The LinkMovementMethod set above is what makes them react to
        // taps.
        if (isAgreementRequired()) {
            String s = ServiceUrls.formatLegalText(activity.getString(R.string.legal_text), null, false);
            Spanned spanned = Html.fromHtml(s);

            linkText.setText(spanned);
            int linkColor = activity.getResources().getColor(RegVisualCleanupTest.showVisualChange() ? R.color.dark_green_100 : R.color.light_green_a);

            linkText.setLinkTextColor(linkColor);
            linkText.setVisibility(View.VISIBLE);
        }

        yxLoginButton = rootView.findViewById(R.id.btnYxLogin);

        // isYxSsoAvailable decides only visibility. The click listener is attached either way and
        // still checks canProceed before it starts the login.
        if (isYxSsoAvailable()) {
            yxLoginButton.setVisibility(View.VISIBLE);
        } else {
            yxLoginButton.setVisibility(View.GONE);
        }

        yxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canProceed()) {
                    hideKeyboard();
                    ToastUtils.showLongText(getString(R.string.must_agree_to_the_terms));
                } else {
                    startYxLogin();
                    Tracker.trackEvent("sso_login", "click_authorizationpage_evernote", "regular_page");
                }


            }
        });

        continueButton = rootView.findViewById(R.id.continue_button);

        // The SSO view gets the shared bottom margin here, though refreshGoogleSso and
        // updateWechatLoginButton later hide it.
        ssoView = rootView.findViewById(R.id.google_sign_in);
        LayoutMarginHelper.applyBottomMargin(ssoView,
                (LinearLayout.LayoutParams) ssoView.getLayoutParams(), getResources());
        wechatLoginButton = rootView.findViewById(R.id.btnWechatLogin);

        emailInput = rootView.findViewById(R.id.email);
        // On autofill, the pending "typed email" runnable is cancelled, so text filled by the
        // system is not counted as typing. The values are then handed to the host activity, which
        // tracks whether the email came from autofill.
        emailInput.setOnAutofillListener(new AutofillHost() {

            @Override
            public void onAutofill(SparseArray<AutofillValue> autofillValues) {
                emailInput.removeCallbacks(emailTypeRunnable);
                ((AutofillHost) activity).onAutofill(autofillValues);
            }

            @Override
            public boolean hasAutofilledEmail() {
                return false;
            }
        });
        // Autofill hints are set only on supported devices that are outside the autofill test
        // group.
        if (com.evernote.client.gtm.tests.AutofillTest.Companion.isSupportedDevice() && !com.evernote.client.gtm.tests.AutofillTest.Companion.isAutofillEnabled()) {
            ViewCompat.setAutofillHints(emailInput);
        }
        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (AutofillTest.Companion.isAutofillEnabled() && ViewCompat.isAttachedToWindow(emailInput)) {
                    if (((AutofillHost) activity).hasAutofilledEmail()) {
                        if (!mTrackedEmailEdit) {
                            Tracker.trackSplitTestEvent("split_test_action", "DRDNOTE_28241_Autofill", "B_Autofill_edit_email");
                            mTrackedEmailEdit = true;
                        }
                    } else if (!mTrackedEmailType) {
                        logger5.debug("afterTextChanged(): action = DRDNOTE_28241_Autofill, POST runnable");
                        emailInput.removeCallbacks(emailTypeRunnable);
                        emailInput.postDelayed(emailTypeRunnable, 1000);
                    }
                }

                // Continue stays disabled while the field is empty. The line below sets the
                // starting state, since the watcher runs only on later changes.
                continueButton.setEnabled(!TextUtils.isEmpty(s));
            }
        });
        continueButton.setEnabled(!TextUtils.isEmpty(emailInput.getText()));

        emailContainer = rootView.findViewById(R.id.email_text_container);

        legalText = rootView.findViewById(R.id.legal_text);

        // The four empty format arguments blank out the link placeholders in the legal string
        // until applyBootstrapInfo replaces the text with real links.
        legalText.setText(String.format(activity.getString(R.string.legal_text),
                "", "", "", ""));

        reassureText = rootView.findViewById(R.id.reassuring_text);
        reassureSubText = rootView.findViewById(R.id.reassuring_subtext);
        // A null id means the reassure-copy test is off and the main text stays hidden. When it is
        // on, both views get the same string, and onSoftKeyboardStateChanged switches between
        // them.
        final Integer reassureRes = RegReassureCopyTest.getStringId();
        if (reassureRes != null) {
            reassureText.setText(getString(reassureRes));
            reassureSubText.setText(getString(reassureRes));
            reassureText.setVisibility(View.VISIBLE);
        } else {
            reassureText.setVisibility(View.GONE);
        }

        continueButton.setOnClickListener(continueClickListener);

        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (emailContainer != null) {
                    emailContainer.setBackgroundColor(ContextCompat.getColor(activity, com.evernote.android.multishotcamera.R.color.white));
                }
            }
        });
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Accepts a hardware Enter key or the IME Done action when it comes as a key-down
                // event, or a Done action with no event at all. Returning true consumes it, so the
                // IME does not also run its default action.
                if ((event != null && event.getAction() == KeyEvent.ACTION_DOWN && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                        actionId == EditorInfo.IME_ACTION_DONE) || event == null
                        && actionId == EditorInfo.IME_ACTION_DONE)) {

                    if (!canProceed()) {
                        hideKeyboard();
                        ToastUtils.showLongText(
                                getString(R.string.must_agree_to_the_terms));
                    } else {
                        signIn2();
                    }
                    return true;
                }
                return false;
            }
        });

        Bundle args = getArguments();
        if (args != null) {
            // Pre-fills the username without firing the TextWatcher, so the prefill is not logged
            // as typing and does not reach the autofill tracking.
            emailInput.setTextWithoutTriggeringTextChangedListeners(args.getString("EXTRA_PREFILL_USERNAME"));
        }

        // Bootstrap state is applied after every view lookup above, because applyBootstrapInfo and
        // the refresh methods write to those views.
        applyBootstrapState();
        watchKeyboardVisibility(rootView);


        // The WeChat API is set up before the launch extras are read, since the WeChat extra
        // starts a WeChat login at once.
        WechatApiHolder.initApi();
        // Intent extras can start WeChat or Obnevio login as soon as the view is built.
        if (getProgressView().getIntent().getBooleanExtra("EXTRA_LAUNCH_WECHAT_LOGIN", false)) {
            startWechatLogin();
        }

        if (getProgressView().getIntent().getBooleanExtra("EXTRA_LAUNCH_YX_LOGIN", false)) {
            startYxLogin();
        }

        return rootView;
    }

    /**
     * Guesses whether the soft keyboard is open from how much of the root view the visible display
     * frame hides. The local flag is true while the "show_keyboard" event is armed.
     */
    private void watchKeyboardVisibility(final View parentLayout) {


        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            boolean isKeyboardShowing = true;

            @Override
            public void onGlobalLayout() {

                Rect r = new Rect();
                parentLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = parentLayout.getRootView().getHeight();
                // Example: with a 2000 px root view and a visible frame ending at 1400, the hidden
                // height is 600, above the 300 px threshold (15%), so the event fires once and the
                // flag disarms. It re-arms only after the hidden height drops below 300.
                double keypadHeight = screenHeight - r.bottom;


                if (keypadHeight > screenHeight * 0.15 && isKeyboardShowing) {
                    Tracker.trackEvent("account_login", "show_keyboard", "");
                    isKeyboardShowing = false;
                } else if (keypadHeight < screenHeight * 0.15) {
                    isKeyboardShowing = true;
                }
            }
        });
    }

    /**
     * Called after bootstrap info, auth resets and every applyBootstrapState, so the login options
     * follow the current BootstrapManager state.
     */
    private void refreshLoginOptions() {
        refreshGoogleSso();

        updateWechatLoginButton();
        updateEmailHint();
    }

    /**
     * China bootstrap data allows a mobile number or email, so the hint changes. Elsewhere only
     * email is suggested.
     */
    private void updateEmailHint() {
        if (emailInput == null) {
            return;
        }
        if (!BootstrapManager.getInstance().isChina()) {
            emailInput.setHint(R.string.email);
        } else {
            emailInput.setHint(R.string.mobile_or_email_login);
        }
    }

    /**
     * The guard checks activity, not the views, and then hides both the SSO view and the legal
     * text.
     */
    private void refreshGoogleSso() {
        if (activity == null) {
            // onCreateView might not have been called yet, check back later
            logger5.debug("refreshGoogleSSO - not initialized yet, so returning.");
            return;
        }

        ssoView.setVisibility(View.GONE);
        legalText.setVisibility(View.GONE);
    }

    /**
     * Shows the WeChat login button for China accounts or while no bootstrap info is available.
     */
    private void updateWechatLoginButton() {
        if (wechatLoginButton == null) {
            // onCreateView might not have been called yet, check back later
            return;
        }
        final boolean show;
        // A China account, or bootstrap data that has not arrived yet, shows the button. Any other
        // loaded bootstrap data hides it.
        if (ChinaNetworkUtils.isChinaAccount(getAccount())) {
            show = true;
        } else if (BootstrapManager.getInstance().getBootstrapInfoWrapper() == null) {
            show = true;
        } else {
            show = false;
        }

        // Looks up the same id as wechatLoginButton again, so the visibility and margin apply to
        // that button.
        View container = rootView.findViewById(R.id.btnWechatLogin);
        container.setVisibility(show ? View.VISIBLE : View.GONE);

        if (show) {
            LayoutMarginHelper.applyBottomMargin(container,
                    (LinearLayout.LayoutParams) container.getLayoutParams(), getResources());
        }


        ssoView.setVisibility(View.GONE);

        if (show) {
            Tracker.trackEvent("account_login", "show_wechat_login_btn", "");
        }

        // The listener is replaced on each refresh, so only one is ever attached.
        // isWechatLoginFromRegular is set before the terms check, even when the toast then stops
        // the login. With an active account it sets the loading flags and returns without showing
        // progress or starting the presenter.
        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getProgressView().isWechatLoginFromRegular = true;
                Tracker.trackEvent("scannable", "click_wechat", "regular_page");
                if (!canProceed()) {
                    hideKeyboard();
                    ToastUtils.showLongText(getString(R.string.must_agree_to_the_terms));
                    return;
                }
                LandingActivity.mWechatLoginLoading = true;
                LandingActivity.isWechatLoginFromOneClick = false;
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    return;
                }
                ((LandingActionHandler) activity).showGenericProgressDialog();
                new WechatLoginPresenter(null).startLogin(BobLandingFragment.this);
            }
        });
    }

    /**
     * Opens the login page set up for the identity the server found. The two phone "not found"
     * statuses use the first variant. Otherwise, the identity is treated as email unless its type
     * is phone, and as phone only when the type is phone. A missing identity therefore counts as
     * email, both for the page and for the "enter_yx_login_page" label.
     */
    private void showLoginForIdentity(LoginInfo loginResult, boolean needPassReset) {
        if (loginResult.getIdentityInfo() != null
                && loginResult.getIdentityInfo().getIdentity() != null
                && (loginResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE
                || loginResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE)) {
            ((LandingNavigator) activity).showLoginPage(true, true, false, false, needPassReset);
            Tracker.trackEvent("account_login", "show_username_phone_conflict", "");
        } else {
            LoginIdentityInfo identityInfo = loginResult.getIdentityInfo();

            // This check uses equals while the next uses ==. On enum constants both compare
            // identity, so the two flags are always opposite.
            boolean orIdentityEmail = identityInfo == null || identityInfo.getIdentity() == null || !identityInfo.getIdentity().getType().equals(IdentityType.PHONE_NUMBER);
            boolean orIdentityPhone = identityInfo != null && identityInfo.getIdentity() != null && identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER;

            ((LandingNavigator) activity).showLoginPage(false, orIdentityEmail, orIdentityPhone, false, needPassReset);

            if (identityInfo == null || identityInfo.getIdentity() == null || identityInfo.getIdentity().getType() == IdentityType.EMAIL) {
                Tracker.trackEvent("account_login", "enter_yx_login_page", "email");
            } else if (identityInfo.getIdentity().getType() == IdentityType.USERNAME) {
                Tracker.trackEvent("account_login", "enter_yx_login_page", "username");
            } else if (identityInfo.getIdentity().getType() == IdentityType.PHONE_NUMBER) {
                Tracker.trackEvent("account_login", "enter_yx_login_page", "phone");
            } else {
                Tracker.trackEvent("account_login", "enter_yx_login_page", "unkonwn");
            }

        }
    }

    /**
     * Needs the companion app installed and the "isYXSSOHidden" config set to false. Because the
     * default is TRUE, a missing config value keeps the option hidden.
     */
    private Boolean isYxSsoAvailable() {
        return (YxSsoLoginUtil.INSTANCE.isYxbjAppInstalled(Evernote.getAppContext()) && !ConfigManager.getInstance().getValue("isYXSSOHidden", Boolean.TRUE).booleanValue());
    }

    /**
     * Passes the login parameters and the current service host in the intent. The result comes
     * back to the host's onActivityResult with request code 1204.
     */
    public static void startSsoActivity(EvernoteSession.LoginParams loginParams, Activity activity) {
        Intent intent = new Intent(activity, SSOBobActivity.class);
        loginParams.addToIntent(intent);
        intent.putExtra("EXTRA_SERVICE_HOST", BootstrapManager.getInstance().getServiceHost());

        activity.startActivityForResult(intent, 1204);
    }

    /**
     * Checks the current bootstrapInfo or bootstrap error to determine the state of this fragment.
     */
    private void applyBootstrapState() {
        BootstrapSession.BootstrapResult bootstrapInfoWrapper = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        if (bootstrapInfoWrapper != null) {
            BootstrapInfo bootstrapInfo = bootstrapInfoWrapper.getBootstrapInfo();
            if (bootstrapInfo != null) {
                applyBootstrapInfo(bootstrapInfo);
            } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
                onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
            }
        } else if (!TextUtils.isEmpty(((BootstrapInfoProvider) activity).getBootstrapError())) {
            onErrorMessage(((BootstrapInfoProvider) activity).getBootstrapError());
        }

        refreshLoginOptions();
    }

    /**
     * Same sequence as the WeChat button's click, but it skips the terms check and logs the
     * "introduction_final_step" source, because it runs from a launch extra.
     */
    private void startWechatLogin() {
        Tracker.trackEvent("scannable", "click_wechat", "introduction_final_step");
        LandingActivity.mWechatLoginLoading = true;
        LandingActivity.isWechatLoginFromOneClick = false;
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            return;
        }
        ((LandingActionHandler) activity).showGenericProgressDialog();
        new WechatLoginPresenter(null).startLogin(this);
    }


    /**
     * Does nothing unless the host is a LandingActivityV7. The flag is set first so that activity
     * knows the login came from this screen.
     */
    private void startYxLogin() {
        if (activity instanceof LandingActivityV7) {
            getProgressView().isYxLoginFromRegular = true;
            ((LandingActivityV7) activity).startYxSsoLogin();
        }
    }

    /**
     * Returns an empty string, never null, when the field is missing or empty, so validation
     * always gets a string.
     */
    public String getEnteredUsername() {
        return emailInput != null && !TextUtils.isEmpty(emailInput.getText()) ?
                emailInput.getText().toString() : "";
    }

    /**
     * Bootstrap data can arrive before onCreateView. applyBootstrapInfo then returns early and
     * onResume applies it later through applyBootstrapState.
     */
    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
        logger5.debug("bootstrapInfoReceived");
        applyBootstrapInfo(bootstrapInfo);
        refreshLoginOptions();

    }

    @Override
    public void onAuthReset() {
        super.onAuthReset();
        refreshLoginOptions();
    }

    /**
     * Stops early when there is no network, since showErrorIfNoNetwork shows dialog 977 itself. On
     * a bad username it builds the 977 dialog message and refocuses the field. Otherwise it shows
     * progress, gets bootstrap data, runs checkEmailExists on an io thread and handles the result
     * on the main thread.
     */
    public void signIn2() {
        if (((LandingActionHandler) activity).showErrorIfNoNetwork(977)) {
            return;
        }

        boolean isValid = false;
        final String username = getEnteredUsername();
        final AppHelper.UsernameValidation result = AppHelper.validateUsername(username);
        switch (result) {
            case INVALID_USERNAME:
            case INVALID_EMAIL:
                activity.msDialogMessage = activity.getString(R.string.invalid_email);
                break;
            case VALID:
                isValid = true;
                break;
        }

        if (!isValid) {
            logger5.debug("signIn(): Invalid username/email, showing LOGIN_ERROR dialog");

            // The validation message is extended with the register hint. For example,
            // INVALID_EMAIL gives the invalid-email text, then ". ", then the
            // register_username_invalid text.
            activity.msDialogMessage += ". " + activity.getString(R.string.register_username_invalid);
            activity.mCurrentDialog = 977;
            activity.betterShowDialog(977);
            emailInput.requestFocus();
            return;
        }

        ((LandingActionHandler) activity).showGenericProgressDialog();

        final BootstrapSession.BootstrapResult bootstrapInfoWrapper = BootstrapManager.getInstance().getBootstrapInfoWrapper();
        final io.reactivex.Single<BootstrapSession.BootstrapResult> boostrapInfoObservable;
        // Cached bootstrap data avoids a network round trip. If the fetch returns a pair with no
        // result, it becomes a NullPointerException error, which reaches the error consumer below.
        if (bootstrapInfoWrapper != null) {
            // There's no need to get bootstrap info to constructing a session if we already have it, so we
            // give the emitter what we already have
            boostrapInfoObservable = io.reactivex.Single.just(bootstrapInfoWrapper);
        } else {
            boostrapInfoObservable = EvernoteService.getBootstrapInfo2(Evernote.getAppContext(), null, null).subscribeOn(Schedulers.io())
                    .flatMapSingle(new io.reactivex.functions.Function<kotlin.Pair<BootstrapSession.BootstrapResult, Intent>, io.reactivex.SingleSource<? extends BootstrapSession.BootstrapResult>>() {
                        @Override
                        public io.reactivex.SingleSource<? extends BootstrapSession.BootstrapResult> apply(kotlin.Pair<BootstrapSession.BootstrapResult, Intent> bootstrapResultIntentPair2) throws Exception {
                            BootstrapSession.BootstrapResult bootstrapResult = bootstrapResultIntentPair2.getFirst();
                            if (bootstrapResult != null) {
                                return io.reactivex.Single.just(bootstrapResult);
                            } else {
                                return io.reactivex.Single.error(new NullPointerException());
                            }
                        }
                    });
        }

        // checkEmailExists runs on the io scheduler and the subscriber on the main thread, because
        // the branches touch views and dialogs.
        boostrapInfoObservable
                    .flatMap(new io.reactivex.functions.Function<BootstrapSession.BootstrapResult, io.reactivex.SingleSource<LoginInfo>>() {
                        @Override
                        public io.reactivex.SingleSource<LoginInfo> apply(BootstrapSession.BootstrapResult bootstrapResult) throws Exception {
                            return bootstrapResult.checkEmailExists(username);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new io.reactivex.functions.Consumer<LoginInfo>() {
                        @Override
                        public void accept(LoginInfo loginResult) throws Exception {
                            logger5.debug("mOnClickListener(): R.id.continue_button: received response " + loginResult.getLoginStatus());
                            // Stays 0 unless a branch needs the generic 977 dialog. Branches that
                            // show their own page or dialog leave it at 0.
                            int errorStrId = 0;
                            switch (loginResult.getLoginStatus()) {
                                // SSO accounts skip the password page. The username is handed to
                                // the SSO activity started through startSsoActivity.
                                case SSO: {
                                    logger5.debug("mOnClickListener(): start BoB SSO");
                                    EvernoteSession.LoginParams loginParams = new EvernoteSession.LoginParams();
                                    loginParams.username = username;
                                    startSsoActivity(loginParams, activity);
                                    break;
                                }
                                case PASSWORD:
                                    logger5.debug("mOnClickListener(): show Login");
                                    showLoginForIdentity(loginResult, false);
                                    break;
                                case PASSWORD_RESET:
                                    logger5.warn("mOnClickListener(): PASSWORD_RESET not implemented");
                                    // A password reset still goes to the login page, with
                                    // needPassReset set so that page can act on it.
                                    showLoginForIdentity(loginResult, true);
                                    break;
                                case INVITE_PENDING:
                                    logger5.warn("mOnClickListener(): INVITE_PENDING not implemented");
                                    errorStrId = R.string.invite_pending_message;
                                    break;
                                case NOT_FOUND:

                                    // Phone not found goes to the mobile page. A phone used for
                                    // two-factor shows dialog 983, and an unknown username shows a
                                    // login error. Anything else is a new account.
                                    if (AccountVerificationHelper.isPhoneNotFound(loginResult)) {
                                        ((LandingNavigator) activity).showMobilePage();
                                    } else if (AccountVerificationHelper.isPhoneNotFoundTwoFactorInUse(loginResult)) {
                                        activity.betterShowDialog(983);
                                        Tracker.trackEvent("account_signup", "show_yx_dialog", "used_as_2fa");
                                    } else if (AccountVerificationHelper.isUsernameNotFound(loginResult)) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.username_not_found));
                                        Tracker.trackEventWithValue("account_signup", "show_yx_dialog", "username_not_found", 1);
                                    } else {
                                        logger5.debug("mOnClickListener(): show Registration");
                                        // The profile named "Evernote-China", or the last profile to
                                        // look in, goes straight to the registration page.
                                        if (BootstrapManager.getInstance().getSelectedProfile().getName().equals("Evernote-China")
                                                || !LoginFragment.hasMultipleProfiles()) {
                                            ((LandingNavigator) activity).showRegistrationPage(false);
                                            Tracker.trackEvent("account_signup", "enter_yx_signup_page", "email");
                                        } else {
                                            // Switches the bootstrap setting and re-runs the whole
                                            // Continue flow with a simulated click, so the lookup
                                            // is repeated against another profile until the China
                                            // profile or the only remaining profile is reached.
                                            // The return skips the progress hide and error dialog
                                            // below, since the new attempt handles them.
                                            BootstrapHelper.toggleSetting();
                                            ((LandingActionHandler) activity).hideGenericProgressDialog();
                                            continueButton.performClick();
                                            return;
                                        }


                                    }
                                    break;
                                case INVALID_FORMAT:
                                    logger5.warn("mOnClickListener(): returned bad error code:" + loginResult);

                                    // A virtual phone number gets its own error text. Any other
                                    // bad format falls back to the generic format message.
                                    if (loginResult.getIdentityInfo() != null
                                            && loginResult.getIdentityInfo().getIdentity() != null
                                            && loginResult.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.VIRTUAL_PHONE) {
                                        ((LandingActivity) activity).showLoginError(activity.getString(R.string.invalid_phone_number_message));
                                        Tracker.trackEventWithValue("account_login", "show_yx_dialog", "invalid_phone_number", 1);
                                    } else {
                                        errorStrId = R.string.invalid_login_format;
                                    }
                                    break;
                            }
                            ((LandingActionHandler) activity).hideGenericProgressDialog();
                            if (errorStrId != 0) {
                                activity.msDialogMessage = activity.getString(errorStrId);

                                activity.mCurrentDialog = 977;
                                activity.betterShowDialog(977);
                                emailInput.requestFocus();
                            }
                        }

                    }, new io.reactivex.functions.Consumer<Throwable>() {

                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // On any failure, including the missing bootstrap result, progress is
                            // hidden and dialog 977 is shown with the message already held by
                            // activity.msDialogMessage.
                            logger5.error("mOnClickListener(): R.id.continue_button: ERROR", throwable);
                            ((LandingActionHandler) activity).hideGenericProgressDialog();
                            activity.mCurrentDialog = 977;
                            activity.betterShowDialog(977);
                            emailInput.requestFocus();
                        }
                    });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateView(inflater, container);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the bootstrap state again on each resume, so data or errors that arrived while the
        // fragment was paused reach the screen.
        applyBootstrapState();
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isShown) {
        super.onSoftKeyboardStateChanged(isShown);

        // The reassure texts swap, with the main text while the keyboard is hidden and the subtext
        // while it is shown.
        reassureText.setVisibility(isShown ? View.GONE : View.VISIBLE);
        reassureSubText.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When this page becomes visible, the host must be a LandingActivityV7 to register it as
        // the current fragment and show its content.
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && (activity != null)) {
            LandingActivityV7 activity = (LandingActivityV7) BobLandingFragment.this.activity;
            activity.setCurrentFragment(this);
            activity.showContent();
        }
    }

    /**
     * Called back by WechatLoginPresenter, which was given this fragment; it hides the progress
     * dialog that the WeChat login paths opened.
     */
    @Override
    public void refreshView() {
        ((LandingActionHandler) activity).hideGenericProgressDialog();
    }

    @Override
    public void showMessage(String content) {
        // Also a presenter callback: the content is handed to WechatQrcodeActivity to open.
        WechatQrcodeActivity.start(activity, content, true);
    }

    /**
     * Casts the host to LandingActivity, so the launch-extra checks and WeChat flags assume that
     * host type.
     */
    @Override
    public LandingActivity getProgressView() {
        return ((LandingActivity) getHostActivity());
    }
}
