/*
 * Mobile-number sign-up screen for an account created through an external chat login, built on the
 * parent's mobile create flow. initViews wires the phone field and buttons to this fragment's
 * onClick. onClick either requests an SMS code through a login presenter, opens the code-help
 * dialog, or, for a valid number, checks the presenter's login session before signing up.
 * buildDialog supplies the existing-account, two-factor and session-retry dialogs. Their buttons
 * lead back to the login page, submitPhoneNumber or signUpWithPhone.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.AccountVerificationHelper;
import com.obnevio.scannable.wxapi.JsonResultCallback;
import com.obnevio.scannable.wxapi.WechatLoginPresenter;

import api.auth.BootstrapInfo;
import com.evernote.R;

import org.json.JSONObject;

public class WechatCreateWithMobileFragment extends MobileCreateFragment<LandingActivityV7> {
    /**
     * Created in initViews, which must run before any click reaches onClick.
     */
    private WechatLoginPresenter wechatHelper;
    private View existingAccountButton;

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Parent setup runs before the inherited phone and code-help views are touched below.
        super.initViews(view, savedInstanceState);
        wechatHelper = new WechatLoginPresenter(this);
        phoneNumberView.requestFocus();
        phoneNumberView.setFocusableInTouchMode(true);
        // With the click listener cleared, a tap on the field only focuses it for typing.
        phoneNumberView.setOnClickListener(null);
        existingAccountButton = view.findViewById(R.id.wechat_signup_existing_account);
        // Sends the user to the login page with only the fourth boolean flag set, then records the
        // choice.
        existingAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ( (LandingActivityV7) WechatCreateWithMobileFragment.this.activity).showLoginPage(false, false, false, true, false);
                Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account");
            }
        });
        // Both buttons share this fragment's onClick, which tells them apart by view id.
        view.findViewById(R.id.wechat_signup_submit).setOnClickListener(this);
        view.findViewById(R.id.wechat_signup_get_sms_code).setOnClickListener(this);
        codeHelpView.setVisibility(View.VISIBLE);
    }

    public void submitPhoneNumber() {
        // Reads the current phone text and lets the parent send the verification code to it.
        super.sendVerificationCode(phoneNumberView.getText().toString());
    }

    protected void signUpWithPhone(String phoneNumber) {
        // The presenter's static counter is reset to 1 before the parent submits the sign-up.
        WechatLoginPresenter.counter = 1;
        super.submitSignUp(phoneNumber);
        Tracker.trackEvent("account_signup", "wechat_signup", "signup_with_phone");
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog;
        switch (id) {
            // Ids 984 and 985 share one dialog. Confirming opens the login page with the third and
            // fourth flags set, and cancel just dismisses it.
            case 984:
            case 985:
                Tracker.trackEvent("account_signup", "show_wechat_signup_dialog", "existing_account");
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_already_exist)
                        .setMessage(R.string.binding_login_to_bind_wechat)
                        .setPositiveButton(R.string.action_confirm_label, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                ( (LandingActivityV7) WechatCreateWithMobileFragment.this.activity).showLoginPage(false, false, true, true, false);
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_label, null)
                        .create();
                return dialog;
            case 986:
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.binding_account_two_factor_title)
                        .setMessage(R.string.binding_account_two_factor_desc)
                        .setPositiveButton(R.string.resend_verification_code_button, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // Resending reruns submitPhoneNumber, so the new code goes to
                                // whatever number is in the field now.
                                WechatCreateWithMobileFragment.this.submitPhoneNumber();
                            }
                        })
                        .setNegativeButton(R.string.dialog_cancel_label, null)
                        .create();
                return dialog;
            case 988:
                dialog = new ENAlertDialogBuilder(activity)
                        .setTitle(R.string.messaging_sign_up_retry_title)
                        .setMessage(R.string.messaging_sign_up_retry_message)
                        .setPositiveButton(getString(R.string.common_ok_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // The number is read when OK is tapped, so edits made after the
                                // failure are used.
                                String phoneNumber = phoneNumberView.getText().toString();
                                signUpWithPhone(phoneNumber);
                            }
                        })
                        .setCancelable(true)
                        .create();
                return dialog;
            default:
                // All other ids are built by the parent.
                return super.buildDialog(id);
        }
    }

    @Override
    public void onBootstrapInfoReceived(BootstrapInfo bootstrapInfo) {
// Do nothing
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Read once per click; the async callback below uses this snapshot, not later edits.
        final String phoneNumber = this.phoneNumberView.getText().toString();
        if (id == R.id.wechat_signup_get_sms_code) {
            wechatHelper.loginWithPhone(phoneNumber, view.getContext());
            Tracker.trackEvent("account_signup", "wechat_signup", "get_sms_code");
        } else if (id == R.id.wechat_otp_help) {
            // The help dialog receives the number, a help callback, this fragment as parent, and a
            // flag that is set to true here.
            NotGetOTPFragment dialog = NotGetOTPFragment.newInstance(phoneNumber);
            dialog.setListener(new OtpHelpCallback());
            dialog.setParentFragment(this);
            dialog.setFromWeChat(true);
            activity.showDialogFragment(dialog);
            Tracker.trackEvent("account_signup", "wechat_signup", "get_verification_code_help");
        } else if (id == R.id.wechat_signup_submit) {
            // Only a number that AccountVerificationHelper accepts goes on to the session check;
            // any other shows an inline error and sends nothing.
            if (AccountVerificationHelper.isValidMobileNumber(phoneNumber)) {
                wechatHelper.checkLoginStatusAsync(new JsonResultCallback() {
                    @Override
                    public void onResult(JSONObject object) {
                        // optInt returns 0 when the key is missing, so only an explicit 404 shows
                        // retry dialog 988; any other code, such as 200 or 0, goes on to sign-up.
                        int code = object.optInt("code");
                        if (code == 404) {
                            WechatCreateWithMobileFragment.this.activity.betterShowDialog(988);
                            Tracker.trackEvent("account_login", "show_wechat_login_dialog", "session_expired");
                        } else {
                            WechatCreateWithMobileFragment.this.signUpWithPhone(phoneNumber);
                        }
                    }
                });
            } else {
                LandingActivityV7 landingActivityV7 = (LandingActivityV7) this.activity;
                BetterFragmentActivity fragmentActivity = this.activity;
                landingActivityV7.showLoginError(fragmentActivity.getString(R.string.phone_number_invalid_error));
            }
        } else {
            // Views not handled here fall through to the parent's click handling.
            super.onClick(view);
        }
    }

    @Override
    public int getDialogId() {
        return 975;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view; initViews wires it before it is returned.
        View rootView = inflater.inflate(R.layout.landing_wechat_create_with_mobile_fragment, container, false);
        initViews(rootView, savedInstanceState);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The activity can still be null before attachment, so only a visible, attached fragment
        // registers itself as current and moves focus to its input.
        if (isVisibleToUser && this.activity != null) {
            ((LandingActivityV7)this.activity).setCurrentFragment(this);
            ((LandingActivityV7)this.activity).focusCurrentInput();
        }
    }
}
