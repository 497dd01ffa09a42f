/*
 * Hosts the full-screen reset-password fragment in a reduced landing activity and waits for result
 * broadcasts. While resumed, it listens for both login and reset-password result actions but acts
 * only on the reset result. That result goes to handleResetPasswordResult, and then the screen
 * either closes with a success toast or shows the error text from the extras. Most landing-screen
 * navigation and login hooks are overridden to do nothing or to return false or null.
 */
package com.evernote.ui.expungeuser.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import com.evernote.R;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteSession;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.landing.BaseAuthFragment;
import com.evernote.ui.landing.LandingActivity;
import com.evernote.ui.landing.ResetPasswordFragmentFullScreen;
import com.evernote.util.ToastUtils;

public class ResetPasswordActivity extends LandingActivity {
    @Override
    public Dialog buildDialog(int dialogId) {
        // Dialog id 1652 gets a notice with only an OK button, which removes the dialog through
        // betterRemoveDialog; every other id falls back to the landing activity's dialogs.
        if (dialogId == 1652) {
            return new ENAlertDialogBuilder(this)
                    .setTitle(R.string.reset_password_link_sent_notice)
                    .setMessage(R.string.reset_password_link_sent_notice)
                    .setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            betterRemoveDialog(dialogId);
                        }
                    }).create();
        }
        return super.buildDialog(dialogId);
    }

    @Override
    public void resetPasswordAction(String userName, String password) {
        super.resetPasswordAction(userName, password);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        // commitAllowingStateLoss lets the fragment be added even after state has been saved,
        // though such a transaction is not restored later.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.reset_password_fragment_container, new ResetPasswordFragmentFullScreen())
                .commitAllowingStateLoss();
    }

    @Override
    public void loginAction(EvernoteSession.LoginParams params) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. Unregistering a receiver that is not registered
        // throws IllegalArgumentException, so the two calls must stay balanced.
        unregisterReceiver(resetPasswordReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The filter also accepts the login result action, but onReceive ignores it.
        IntentFilter intentFilter = new IntentFilter("com.obnevio.scannable.action.LOGIN_RESULT");
        intentFilter.addAction("com.obnevio.scannable.action.RESET_PASSWORD_RESULT");
        registerReceiver(resetPasswordReceiver, intentFilter);
    }

    private final BroadcastReceiver resetPasswordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.obnevio.scannable.action.RESET_PASSWORD_RESULT".equals(intent.getAction())) {
                handleResetPasswordResult(intent);
                Bundle extra = intent.getExtras();
                // With no extras, only handleResetPasswordResult runs.
                if (null != extra) {
                    // A missing status reads as 0, so only an explicit 1 counts as success. Any
                    // other value shows the "error" extra, which may be absent.
                    int state = extra.getInt("status", 0);
                    if (1 == state) {
                        ToastUtils.showLong(R.string.reset_password_email_sent);
                        finish();
                    }else {
                        String error = extra.getString("error");
                        ToastUtils.showLongText(error);

                    }
                }
            }

        }
    };

    /**
     * Left empty, because onCreate sets the layout and the fragment itself.
     */
    @Override
    protected void initUI(Bundle savedInstanceState) {

    }

    @Override
    public boolean showFragment(String tag) {
        return false;
    }

    @Override
    public boolean showFragment(String tag, Bundle args) {
        return false;
    }

    @Override
    public void exitActivityOnSuccessfulLogin() {

    }

    @Override
    public void exitActivity(boolean resultPassThrough) {

    }

    @Override
    public void logoutAction() {

    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void showGenericProgressDialog() {

    }

    @Override
    public void hideGenericProgressDialog() {

    }

    @Override
    public void setCurrentFragment(BaseAuthFragment authFragment) {

    }

    /**
     * The hooks below keep this screen out of the login, registration and fragment-switching flows
     * of the landing activity.
     */
    @Override
    public BaseAuthFragment getCurrentFragment() {
        return null;
    }

    @Override
    public void showLoginPage(boolean initUI, boolean hasOneAccount, boolean hasWeChatLogin, boolean hasMobileLogin, boolean hasEvernoteLogin) {

    }

    @Override
    protected void handleLoginSuccess(Account2 account2, boolean isFirstLogin) {

    }

    @Override
    public String getRegistrationTag() {
        return null;
    }

    @Override
    public String getLoginTag() {
        return null;
    }

    @Override
    public boolean launchResetPasswordWebActivity(String userName, String verifyCode, int step) {
        return false;
    }

    @Override
    public void showMobilePage() {

    }

    @Override
    public void showWechatCreateWithMobilePage() {

    }

    @Override
    public void showRegistrationPage(boolean initialUI) {

    }

    @Override
    public boolean showErrorIfNoNetwork(int reason) {
        return false;
    }

    @Override
    public void showRegisterError(String reason) {

    }
}
