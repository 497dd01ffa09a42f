/*
 * Verifies the user by SMS before the trade-code screen: the first tap on the next button requests
 * a code, and after that the same button submits the six-digit entry. launch skips this screen and
 * opens WalletTradeCodeActivity directly when a cached code from the same account is less than a
 * day old. sendVerifyCode switches the layout to code entry through showCodeInput and starts the
 * 60-second resend timer; onTextChanged enables the button only at six characters;
 * submitVerifyCode posts the code and, on success, stores the trade code in the static fields
 * before finishing. The button's mode is read from its text, so showCodeInput must run before
 * confirming works.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.evernote.client.BootstrapHelper;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;

import walletrequest.VerifyCodeRequest;

import walletreply.SmsSendResponse;
import walletreply.TradeCodeResponse;

import app.net.http.UserAgentInterceptor;

import http.HttpClient;
import callback.ResponseCallback;

/**
 * Also listens to TradeCodeInputView text changes, which decide whether the confirm button is
 * enabled.
 */
public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener,
        TradeCodeInputView.TextChangeListener {
    private TextView titleText;
    private TradeCodeInputView codeInput;
    private TextView errorText;
    private TextView phoneText;
    private TextView nextButton;
    private TextView resendButton;
    private CountDownTimer countDownTimer;
    /**
     * Static, so the cached trade code outlives this screen but is lost when the process ends.
     * It belongs to the account that verified.
     */
    private static String lastVerifyCode;
    /**
     * Time of the cached verification in epoch milliseconds, checked by launch against the one-day
     * window.
     */
    private static long lastVerifyTime;
    /**
     * Id of the account that produced lastVerifyCode; launch compares it with the current account.
     */
    private static int lastVerifyUserId;

    public static void launch(Context context) {
        // Within 24*60*60*1000 = 86,400,000 ms of the last successful verification by the same
        // account, the SMS step is skipped and the cached code is reused.
        if (!TextUtils.isEmpty(lastVerifyCode)
                && lastVerifyUserId == ServiceLocator.accountManager().getCurrentAccount().getId()
                && (System.currentTimeMillis() - lastVerifyTime) < 24 * 60 * 60 * 1000) {
            WalletTradeCodeActivity.start(context, lastVerifyCode);
        } else {
            context.startActivity(new Intent(context, WalletSecurityVerificationActivity.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_wallet_security_verification;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Sets the button to the confirm text, which onClick checks to pick its mode, gives it the
     * grey background until onTextChanged sees six characters, and starts the resend countdown.
     */
    private void showCodeInput() {
        titleText.setText(getString(R.string.wallet_verification_tip, getAccount().getAccountInfo().getUserMobile()));
        codeInput.setVisibility(View.VISIBLE);
        resendButton.setVisibility(View.VISIBLE);
        countDownTimer.start();
        phoneText.setVisibility(View.GONE);
        nextButton.setText(R.string.wallet_confirm);
        nextButton.setBackground(getDrawable(R.drawable.oval_disable_gray));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_verify_code:
                // The button's mode comes from its current text: after showCodeInput it holds the
                // confirm string and submits, before that it requests a code.
                if (nextButton.getText().equals(getString(R.string.wallet_confirm))) {
                    submitVerifyCode();
                } else {
                    sendVerifyCode();
                }
                break;
            case R.id.resend_btn:
                // Resend hides any earlier error and restarts the countdown; a successful send
                // also calls showCodeInput, which starts it again.
                sendVerifyCode();
                errorText.setVisibility(View.GONE);
                countDownTimer.start();
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the timer so its ticks stop updating this screen's views after it is destroyed.
        countDownTimer.cancel();
    }

    private void initViews() {
        titleText = findViewById(R.id.wallet_tv_title);
        errorText = findViewById(R.id.error_text);
        phoneText = findViewById(R.id.phone_text);
        codeInput = findViewById(R.id.code_input);
        codeInput.setTextChangeListener(this);
        // Returning false from onCreateActionMode stops the selection menu from appearing, and
        // with long click and text selection turned off no copy or paste menu is offered on the
        // code.
        codeInput.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        codeInput.setLongClickable(false);
        codeInput.setTextIsSelectable(false);
        nextButton = findViewById(R.id.tv_send_verify_code);
        // The button starts blue for requesting a code; resend stays disabled until the first
        // countdown finishes.
        nextButton.setBackground(getDrawable(R.drawable.oval_dark_blue));
        resendButton = findViewById(R.id.resend_btn);
        resendButton.setEnabled(false);
        resendButton.setOnClickListener(this);
        phoneText.setText(getAccount().getAccountInfo().getUserMobile());
        nextButton.setText(R.string.wallet_get_verify_code);
        nextButton.setOnClickListener(this);
        // 60,000 ms counted down in 1,000 ms ticks; each tick shows the whole seconds left, so
        // 42,700 ms shows 42, and onFinish darkens the text and enables resend.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                resendButton.setText(String.valueOf((int) (millisUntilFinished / 1000)) + "s 后可重新获取");
            }

            @Override
            public void onFinish() {
                resendButton.setTextColor(Color.parseColor("#333333"));
                resendButton.setText(R.string.wallet_resend);
                resendButton.setEnabled(true);
            }
        };
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    private void sendVerifyCode() {
        // If reading the active account throws, the request goes out with an empty auth token.
        String token = "";
        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        HttpClient.builder()
                .get()
                .header("auth-token", token)
                .header("User-Agent",
                        UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/accounts/v1/sms/send")
                .enqueue(new ResponseCallback() {
                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        ToastUtils.makeToast(R.string.send_verify_code_fail, 1).show();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        SmsSendResponse response = new Gson().fromJson(content, SmsSendResponse.class);
                        if (response == null) {
                            ToastUtils.makeToast(R.string.send_verify_code_fail, 1).show();
                        } else {
                            // Blocked or too-frequent replies only add a toast; the screen still
                            // switches to code entry and the countdown starts.
                            if (response.isBlocked()) {
                                ToastUtils.makeToast(R.string.wx_verify_blocked, 1).show();
                            } else if (response.isFrequent()) {
                                ToastUtils.makeToast(R.string.wx_verfy_fast, 1).show();
                            }
                            showCodeInput();
                            // The server's message is shown in a dialog unless BootstrapHelper
                            // reports bootstrap as missing.
                            if (!BootstrapHelper.isBootstrapMissing()) {
                                new ENAlertDialogBuilder(WalletSecurityVerificationActivity.this)
                                        .setTitle(R.string.send_verify_code)
                                        .setMessage(response.message)
                                        .setPositiveButton(R.string.i_know,
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                    }
                                                }).create().show();
                            }
                        }
                    }
                });
        Tracker.track("security_set", "phone_no", "send_verify_code");
    }

    private void submitVerifyCode() {
        String token = "";
        try {
            token = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        VerifyCodeRequest verifyCodeRequest = new VerifyCodeRequest();
        // Nothing is sent when the input has no text object; an empty string is still posted.
        if (codeInput.getText() != null) {
            verifyCodeRequest.code = codeInput.getText().toString();
            HttpClient.builder()
                    .post()
                    .header("auth-token", token)
                    .header("User-Agent",
                            UserAgentInterceptor.getDefaultUserAgent())
                    .json(true)
                    .body(new Gson().toJson(verifyCodeRequest, VerifyCodeRequest.class))
                    .url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/accounts/v1/sms/verify")
                    .enqueue(new ResponseCallback() {
                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onSuccess(int statusCode, String content) {
                            TradeCodeResponse tradeCodeResponse = new Gson().fromJson(content,
                                    TradeCodeResponse.class);
                            // An empty reply or trade code counts as a wrong code: the error shows
                            // and the screen stays. On success, the code and time are cached and
                            // this screen finishes, so Back skips it.
                            if (tradeCodeResponse == null || TextUtils.isEmpty(tradeCodeResponse.tradeCode)) {
                                errorText.setVisibility(View.VISIBLE);
                            } else {
                                errorText.setVisibility(View.GONE);
                                lastVerifyCode = tradeCodeResponse.tradeCode;
                                lastVerifyTime = System.currentTimeMillis();
                                lastVerifyUserId = ServiceLocator.accountManager().getActiveOrDefault().getId();
                                WalletTradeCodeActivity.start(WalletSecurityVerificationActivity.this, tradeCodeResponse.tradeCode);
                                finish();
                            }
                        }
                    });
            Tracker.track("security_set", "phone_no", "confirm_verify_code");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Exactly six characters turn the button blue and enable it; any other length greys it out
        // and disables it.
        if (s.length() == 6) {
            nextButton.setBackground(getDrawable(R.drawable.oval_dark_blue));
            nextButton.setEnabled(true);
        } else {
            nextButton.setBackground(getDrawable(R.drawable.oval_disable_gray));
            nextButton.setEnabled(false);
        }
    }
}
