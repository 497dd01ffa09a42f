/*
 * A login screen variant that inflates fragment_login_v7 through the inherited login fragment and
 * adds its own views: a focus sink, a hint, a footer, a service login message and a signup hint.
 * As the soft keyboard appears and disappears, the hint and footer are toggled in opposite
 * directions. The setters write into fields inherited from the superclass. setPrefillUsername
 * passes its value through fragment arguments until the username field exists. Login messages are
 * refreshed both when the view is created and when bootstrap info arrives.
 */
package com.evernote.ui.landing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import api.auth.BootstrapInfo;
import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.ui.widget.EvernoteEditText;
import logging2.TagLogger;

public class LoginFragmentV7<T extends LandingActivityV7> extends LoginFragment<T> {
    protected static final TagLogger LOG = TagLogger.forClass(LoginFragmentV7.class);

    /**
     * Receives focus when back is pressed inside the password field, which takes focus off that
     * field.
     */
    public View focusTarget;

    private TextView hintView;
    private TextView footerView;

    private final boolean isNotProduction = !Evernote.isRestrictedBuild();

    /**
     * Stores the value only in the inherited emailFirstLogin flag; no view is updated here.
     */
    public void setRememberLogin(boolean rememberLogin) {
        emailFirstLogin = rememberLogin;
    }

    /**
     * Before onCreateView has set usernameField, the name goes into a new arguments bundle under
     * EXTRA_PREFILL_USERNAME, which replaces any existing arguments. After that, it is written to
     * both prefillUsername and the visible field.
     */
    public void setPrefillUsername(String username) {
        if (usernameField == null) {
            final Bundle args = new Bundle();
            args.putString("EXTRA_PREFILL_USERNAME", username);
            setArguments(args);
        } else {
            this.prefillUsername = username;
            usernameField.setText(username);
        }
    }

    /**
     * Requests focus on passwordField; it does nothing before the view has been created.
     */
    public void focusUsername() {
        if (passwordField != null) {
            passwordField.requestFocus();
        }
    }

    public void setShowSocialLogin(boolean showSocialLogin) {
        this.backToHost = showSocialLogin;
    }

    /**
     * Stores the flag in simplifiedLayout, then calls updateSignupHint so the hint reflects it at
     * once.
     */
    public void setShowPasswordReset(boolean showPasswordReset) {
        this.simplifiedLayout = showPasswordReset;
        updateSignupHint();
    }

    /**
     * mobileSignupButton is dereferenced without a check, so this must be called after the view
     * exists.
     */
    public void setFooterVisible(boolean visible) {
        mobileSignupButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo info) {
        super.onBootstrapInfoReceived(info);
        updateLoginMessages();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login_v7;
    }

    /**
     * Error messages are ignored by this screen.
     */
    @Override
    public void onErrorMessage(String errorMsg) {
    }

    /**
     * Asks the activity for bootstrap info before the inherited sign-in runs.
     */
    @Override
    protected void signIn() {
        activity.getBootstrapInfo();
        super.signIn();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LOG.debug("onCreateView() - called");
        // The superclass inflates the layout returned by getLayoutId, and the cast assumes that
        // layout's root is a ViewGroup.
        ViewGroup root = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        focusTarget = root.findViewById(R.id.focus_target);
        hintView = root.findViewById(R.id.hint);

        footerView = root.findViewById(R.id.footer);

        serviceLoginMessage = root.findViewById(R.id.yxlogin_tv);
        signupHint = root.findViewById(R.id.stay_signup_hint);
        // The cast requires serviceLoginMessage to sit inside a LinearLayout; the margin is
        // applied before the messages are filled in.
        LayoutMarginHelper.applyTopMargin(serviceLoginMessage, (LinearLayout.LayoutParams) serviceLoginMessage.getLayoutParams(), getResources());
        updateLoginMessages();

        // move focus away from the password field when back is pressed in it
        final EvernoteEditText.BackPressListener backPressListener = new EvernoteEditText.BackPressListener() {
            @Override public void onBackPressed() {
                focusTarget.requestFocus();
            }
        };
        passwordField.setBackListeningInterface(backPressListener);

        updateSignInButton();

        // Cleared after the first view creation, so later recreations are not treated as a first
        // run.
        firstRun = false;

        return root;
    }

    /**
     * The hint shows only while the keyboard is hidden, and the footer only while it is shown. The
     * null checks cover calls that arrive before onCreateView.
     */
    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        super.onSoftKeyboardStateChanged(visible);

        // hide/show hint
        if (this.hintView != null) {
            this.hintView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        // show/hide footer
        if (this.footerView != null) {
            this.footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
