/*
 * Wallet security settings screen, linking to phone-number management, to the SMS verification
 * that leads to the trade-code screen, and to a two-step verification notice. WeChat binding comes
 * from the WechatBindingBaseActivity parent, which this class feeds through getBindButton,
 * isWechatBound and showNickname. onCreate binds the views and routes the row clicks to onClick,
 * onResume refreshes the phone text and status on each return, and onDestroy asks WalletManager to
 * fetch account info again.
 */
package com.obnevio.wallet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ToastUtils;
import com.obnevio.login.LoginHelper;

public class WalletSecuritySettingActivity extends WechatBindingBaseActivity implements View.OnClickListener {

    private TextView phoneText;
    private TextView passwordStatusText;
    private TextView paymentPasswordText;
    private TextView wechatStatusText;
    private TextView twoStepStatusText;

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Tracks the click after starting the screen; nothing is returned to the caller.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, WalletSecuritySettingActivity.class));
        Tracker.track("wallet", "security_set", "click");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_security_setting;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
            case R.id.phone_layout:
                startActivity(LoginHelper.getPhoneNumberManagementIntent(this, "wallet_security_setting_page"));
                Tracker.track("security_set", "phone_no", "click");
                break;
            // Without a bound mobile number the user is told to bind one and sent to phone
            // management, since the next step sends an SMS to that number; the same tracking event
            // fires in both branches.
            case R.id.login_mobile_phone_layout:
                if (TextUtils.isEmpty(getAccount().getAccountInfo().getUserMobile())) {
                    ToastUtils.makeToast(R.string.need_to_bind_phone, Toast.LENGTH_LONG).show();
                    startActivity(LoginHelper.getPhoneNumberManagementIntent(this, "wallet_security_setting_page"));
                } else {
                    WalletSecurityVerificationActivity.launch(this);
                }
                Tracker.track("security_set", "payment_psw", "click");
                break;
            case R.id.two_step_verification_layout:
                // Dialog 6751 is built by buildDialog below.
                betterShowDialog(6751);
                Tracker.track("security_set", "2_step_verify", "click");
                break;
            default:
                break;
        }
    }

    @Override
    protected void showNickname(String nickname) {
        wechatStatusText.setText(nickname);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneText = findViewById(R.id.mobile_phone_text);
        passwordStatusText = findViewById(R.id.mobile_phone_info_text);
        paymentPasswordText = findViewById(R.id.login_mobile_phone_text);
        wechatStatusText = findViewById(R.id.binding_wx_text);
        twoStepStatusText = findViewById(R.id.two_step_verification_text);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.phone_layout).setOnClickListener(this);
        findViewById(R.id.login_mobile_phone_layout).setOnClickListener(this);
        findViewById(R.id.two_step_verification_layout).setOnClickListener(this);
        if (WalletManager.getInstance().getAccountInfo() != null) {
            throw null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-fetches wallet account info each time this screen is destroyed.
        WalletManager.getInstance().fetchAccountInfo();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(getAccount().getAccountInfo().getUserMobile())) {
            phoneText.setText(R.string.wallet_mobile_phone_tip);
        } else {
            phoneText.setText(getAccount().getAccountInfo().getUserMobile());
        }
        passwordStatusText.setText(getString(TextUtils.isEmpty(getAccount().getAccountInfo().getUserMobile())
                ? R.string.wallet_mobile_phone_info_not : R.string.wallet_mobile_phone_info_is));
    }

    @Override
    public Dialog buildDialog(int id) {
        if (id == 6751) {
            return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.wallet_two_step_not_opened)
                    .setMessage(R.string.wallet_two_step_not_opened_tips)
                    .setPositiveButton(R.string.i_know, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
        }
        return super.buildDialog(id);
    }

    @Override
    protected View getBindButton() {
        return findViewById(R.id.binding_layout);
    }

    @Override
    protected boolean isWechatBound() {
        if (WalletManager.getInstance().getAccountInfo() != null) {
            throw null;
        }
        return false;
    }

    @Override
    public Context getContext() {
        return null;
    }

}
