/*
 * Variant of the sign-up form used when arriving from a WeChat login. Before signing up, submit2
 * checks the WeChat login status asynchronously. A 404 code shows dialog 1064, whose OK button
 * proceeds anyway. Any other code goes straight to signupWithEmail, which sets
 * WechatLoginPresenter.counter and runs the parent submit. The remote email check reports an email
 * as taken only when its login status is PASSWORD. Dialogs, links and visibility changes hand
 * navigation back to LandingActivityV7.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import api.auth.AuthErrorCode;
import api.auth.LoginInfo;
import auth2.IdentityLookup;
import auth2.LoginStatusCallback;

import org.json.JSONObject;

public class RegistrationFragmentFromWechat extends RegistrationFragment {

    @Override
    public void updateYxSignupMessage() {
        super.updateYxSignupMessage();
        // The parent may set the message up first; this variant then always hides it when the view
        // exists.
        if (mYxSignupMessageView != null) {
            mYxSignupMessageView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void submit2() {
        // The callback runs once the status check finishes. Only code 404 interrupts sign-up; a
        // missing code reads as 0 through optInt and proceeds.
        WechatLoginPresenter loginPresenter = new WechatLoginPresenter(null);
        loginPresenter.checkLoginStatusAsync(new JsonResultCallback(){
            @Override
            public void onResult(JSONObject json) {
                final int code = json.optInt("code");
                if (code == 404) {
                    activity.betterShowDialog(1064);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                } else {
                    signupWithEmail();
                }
            }
        });
    }

    /**
     * Logs the event and sets the shared counter to 2 before the normal registration runs. Both
     * the direct path and the 1064 dialog's OK button come through here.
     */
    protected void signupWithEmail(){
        Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_email");
        WechatLoginPresenter.counter = 2;
        super.submit2();
    }

    public void focusInput() {
        if(mEmailEditText!=null){
            mEmailEditText.requestFocus();
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        // 1053 offers to switch to sign-in for an existing account. 1064 lets the user continue
        // with email sign-up after the WeChat check returned 404. Unknown ids give null.
        switch (id){
            case 1053: {
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account");
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.account_found)
                        .setMessage(R.string.you_can_sign_in_to_your_account_or_enter_a_different_email_address)
                        .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                ((LandingActivityV7) activity).showLoginPage(false,false,true,true,false);
                            }
                        }).setNegativeButton(R.string.cancel, null).create();
            }
            case 1064: {
                return new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.someone_else_logged_in)
                        .setMessage(R.string.someone_else_logged_in_tip)
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                signupWithEmail();
                            }
                        }).setCancelable(true).create();
            }
            default:
                return null;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.welcome_signup_wechat;
    }

    @Override
    public void bindViews(ViewGroup v) {
        super.bindViews(v);
        // The hint is replaced after the parent binds the field. The to_sign_in view opens the
        // login page with a flag set different from the 1053 dialog's.
        mEmailEditText.setHint(R.string.wxsignup_email_tip);
        final View loginView = v.findViewById(R.id.to_sign_in);
        loginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((LandingActivityV7) activity).showLoginPage(false,false,false,true,false);
            }
        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Removes the click listener on the email field and empties any password the parent may
        // have filled in.
        mEmailEditText.setOnClickListener(null);
        mPasswordEditText.setText("");
        return v;
    }

    @Override
    protected void validateEmailRemotely(String email, final BooleanResultListener listener) {
        IdentityLookup identityLookup = new IdentityLookup();
        identityLookup.lookupIdentity(email, new LoginStatusCallback() {
            @Override
            public void onResult(final LoginInfo loginInfo) {
                // True only for PASSWORD status. Every other status counts as not matching, and
                // the listener gets exactly one answer per lookup.
                if (loginInfo.getLoginStatus().equals(AuthErrorCode.PASSWORD)) {
                    listener.onResult(true);
                }else{
                    listener.onResult(false);
                }
            }
        });
    }

    @Override
    public String getEmail(){
        return mEmailEditText.getText().toString();
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When this page becomes visible, it registers as the activity's current fragment so that
        // focusCurrentInput can reach focusInput. Skipped when the activity is not yet set.
        if (isVisibleToUser && activity !=null) {
            ((LandingActivityV7) activity).setCurrentFragment(this);
            ((LandingActivityV7) activity).focusCurrentInput();
        }
    }

    @Override
    protected void showLoginPage2() {
        ((LandingActivity) activity).showLoginPage(false,true,false,true,false);
    }
}
