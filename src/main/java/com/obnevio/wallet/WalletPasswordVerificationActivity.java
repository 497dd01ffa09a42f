/*
 * Asks the user for a six-digit wallet password and checks it with the server for one order,
 * returning RESULT_OK to the caller on success. launchForResult carries the order number in, and
 * onCreate starts the wallet key fetch. The text listener enables the confirm button only at six
 * characters, and verifyPassword hashes, encrypts and posts the input.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;

import walletrequest.VerifyPasswordRequest;

import walletreply.VerifyPasswordReply;

import app.user.Md5Utils;

import callback.ResponseCallback;
import http.HttpClient;
import httprequest.ApiCall;
import app.net.http.UserAgentInterceptor;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity
        implements View.OnClickListener, TradeCodeInputView.TextChangeListener {

    /**
     * Its text is read when confirm is tapped and passed to verifyPassword.
     */
    private TradeCodeInputView codeInputView;
    private TextView forgotPasswordView;
    private TextView confirmButton;
    /**
     * Order number from the launching Intent, sent with each verification request.
     */
    private String orderNumber;

    /**
     * The caller receives RESULT_OK under requestCode only when the server reports the password as
     * verified.
     */
    public static void launchForResult(Activity fa, int requestCode, String orderNumber) {
        Intent intent = new Intent(fa, WalletPasswordVerificationActivity.class);
        intent.putExtra("ORDER_NUMBER", orderNumber);
        fa.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rc_activity_wallet_password_verification;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        codeInputView = findViewById(R.id.code_view);
        codeInputView.setPwdVisible(false);
        forgotPasswordView = findViewById(R.id.forget_password);
        forgotPasswordView.setOnClickListener(this);
        codeInputView.setTextChangeListener(this);
        confirmButton = findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(this);
        confirmButton.setEnabled(false);
        Intent intent = getIntent();
        orderNumber = intent.getStringExtra("ORDER_NUMBER");
        // Fetched here so the key can be in place before the user confirms and encryptPassword
        // runs.
        WalletManager.getInstance().fetchRsaKey();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The forgot-password link opens security verification; the confirm button submits the
        // current input.
        if (id == R.id.forget_password) {
            WalletSecurityVerificationActivity.launch(this);
        } else if (id == R.id.confirm_button) {
            verifyPassword(codeInputView.getText().toString());
        }
    }

    /**
     * Builds the request from the stored order number and the encrypted MD5 of the input, then
     * posts it as JSON with the account token to the password-verify endpoint.
     */
    private void verifyPassword(String pass) {
        String authToken = "";
        try {
            authToken = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception e) {
            LOGGER.info("Got Exception in doPost while building request", e);
        }
        VerifyPasswordRequest request = new VerifyPasswordRequest();
        request.orderNumber = orderNumber;
        // The password is hashed, then encrypted with the wallet key
        request.password = WalletManager.getInstance().encryptPassword(Md5Utils.md5(pass));
        Gson gson = new Gson();
        ((ApiCall) HttpClient.getInstance().post()
                .addHeader("auth", authToken)
                .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .jsonContent(true)
                .content(gson.toJson(request, VerifyPasswordRequest.class))
                .url(getAccount().getAccountInfo().getServiceUrl() + "/third/wallet/accounts/v1/password/verify"))
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int i, String response) {
                        VerifyPasswordReply reply = new Gson().fromJson(response, VerifyPasswordReply.class);
                        // On a rejected password the activity stays open and shows the
                        // forgot-password link instead.
                        if (reply.verified) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        } else {
                            forgotPasswordView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(int i, String s) {

                    }
                });
    }

    /**
     * Confirm is enabled only when the input is exactly six characters; any other length,
     * including 0 after clearing, switches to the disabled background and state.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int len = s.length();
        if (len == 6) {
            confirmButton.setBackground(getDrawable(R.drawable.wallet_payment_confirm_button_bg));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackground(getDrawable(R.drawable.wallet_payment_confirm_button_bg_disable));
            confirmButton.setEnabled(false);
        }

    }
}
