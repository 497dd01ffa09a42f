/*
 * A login screen for users arriving from WeChat, which checks the WeChat login session before
 * running the normal sign-in of LoginFragmentV7. signIn asks WechatLoginPresenter for the session
 * status. A 404 code shows the landing exit dialog; any other code sends loginToConnect into the
 * inherited sign-in. The fragment uses its own layout, with a button that switches to the
 * create-with-mobile page, and handles dialog ids 988 and 990 itself.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.evernote.R;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.obnevio.login.LoginHelper;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import org.json.JSONObject;

public class LoginFragmentFromWechat extends LoginFragmentV7 {
    @Override
    public int getLayoutId() {
        return R.layout.landing_login_fragment_wechat_binding;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // When this page becomes visible, it registers itself as the activity's current fragment
        // and moves focus to its input; the activity is cast to LandingActivityV7.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && this.activity != null) {
            ((LandingActivityV7) this.activity).setCurrentFragment(this);
            ((LandingActivityV7) this.activity).focusCurrentInput();
        }
    }

    @Override
    public void signIn() {
        Tracker.trackEvent("account_login", "wechat_login", "create_account_directly");
        // The presenter is built with null, and the callback reads only the code field of the
        // response.
        new WechatLoginPresenter(null).checkLoginStatusAsync(new JsonResultCallback() {
            @Override
            public void onResult(JSONObject jSONObject) {
                // A code of 404 shows the exit dialog and stops sign-in there.
                if (jSONObject.optInt("code") == 404) {
                    LoginHelper.showLandingExitDialog(LoginFragmentFromWechat.this.activity);
                    Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                    return;
                }
                LoginFragmentFromWechat.this.loginToConnect();
            }
        });
    }

    /**
     * Sets WechatLoginPresenter.counter to 3 before delegating to the base sign-in. The retry
     * dialog also calls this method.
     */
    protected void loginToConnect() {
        Tracker.trackEvent("account_login", "wechat_login", "login_to_connect");
        WechatLoginPresenter.counter = 3;
        super.signIn();
    }

    @Override
    public void bindViews(ViewGroup viewGroup) {
        super.bindViews(viewGroup);
        setupWechatViews();
    }

    @Override
    public Dialog buildDialog(final int i) {
        // Dialog 988 offers a retry that reruns loginToConnect. Dialog 990 is an error notice that
        // removes itself on OK. Any other id falls through to the base class.
        if (i == 988) {
            return new ENAlertDialogBuilder(this.activity).setTitle(R.string.messaging_sign_up_retry_title).setMessage(R.string.messaging_sign_up_retry_message).setPositiveButton(getString(R.string.common_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LoginFragmentFromWechat.this.loginToConnect();
                }
            }).setCancelable(true).create();
        } else if (i != 990) {
            return super.buildDialog(i);
        } else {
            return new ENAlertDialogBuilder(this.activity).setTitle(R.string.messaging_login_error_title).setMessage(R.string.messaging_login_error_message).setPositiveButton(getString(R.string.common_ok_button), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LoginFragmentFromWechat.this.activity.betterRemoveDialog(i);
                }
            }).setCancelable(true).create();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Keeps this fragment instance across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View onCreateView = super.onCreateView(layoutInflater, viewGroup, bundle);
        // Clears the username field's click listener after the base view has been built.
        this.usernameField.setOnClickListener(null);
        return onCreateView;
    }

    @Override
    public void requestPasswordReset() {
        Tracker.trackEvent("account_login", "wechat_login", "forgot_password");
        super.requestPasswordReset();
    }

    /**
     * Besides wiring the switch button, this method focuses the username field, hides the service
     * login message and clears the password, checking both of those fields for null first.
     */
    public void setupWechatViews() {
        this.rootView.findViewById(R.id.wechat_login_action_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((LandingActivityV7) LoginFragmentFromWechat.this.activity).showWechatCreateWithMobilePage();
                Tracker.trackEvent("account_login", "wechat_login", "switch_to_signup_page");
            }
        });
        this.usernameField.requestFocus();
        TextView textView = this.serviceLoginMessage;
        if (textView != null) {
            textView.setVisibility(View.GONE);
        }
        EditText editText = this.passwordField;
        if (editText != null) {
            editText.setText("");
        }
    }

    /**
     * Empty override, so message updates do nothing on this screen.
     */
    @Override
    public void updateLoginMessages() {
    }
}
