/*
 * Screen where the user types a six-digit trade code and submits it. start passes a sign through
 * the intent, and onCreate reads it, wires the input and buttons, and asks WalletManager to fetch
 * the RSA key. The confirm button is enabled only while the input holds exactly six characters.
 * Confirming hashes the code with MD5, passes the hash through WalletManager.encryptPassword, and
 * posts it with the sign to the update or create endpoint, chosen by hasPassword; only a
 * successful reply closes the screen.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ServiceLocator;
import com.google.gson.Gson;

import app.user.Md5Utils;

import http.HttpClient;

import callback.ResponseCallback;

import app.net.http.UserAgentInterceptor;

import tradecode.PasswordSetRequest;

import walletreply.PasswordSetReply;

/**
 * 设置交易码界面
 */

public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements TradeCodeInputView.TextChangeListener, View.OnClickListener {
    private TradeCodeInputView codeInput;
    private TextView confirmButton;
    /**
     * Read once from the intent and sent unchanged in the request; null when the screen was
     * started without the extra.
     */
    private String sign;

    /**
     * 启动交易码设置界面
     * @param context context
     * @param sign 随交易码一同提交的签名
     */
    public static void start(Context context, String sign) {
        Intent intent = new Intent(context, WalletTradeCodeActivity.class);
        intent.putExtra("sign", sign);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.yx_wallet_trade_code;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sign = getIntent().getStringExtra("sign");
        codeInput = findViewById(R.id.input);
        codeInput.setTextChangeListener(this);
        confirmButton = findViewById(R.id.confirm);
        confirmButton.setOnClickListener(this);
        findViewById(R.id.close).setOnClickListener(this);
        // Starts the key fetch early; the result lands in WalletManager and is not awaited here.
        WalletManager.getInstance().fetchRsaKey();
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Exactly six characters enables the button, e.g. five digits keep it gray and disabled
        // and a sixth turns it active; the offset arguments are not used.
        if (charSequence.length() == 6) {
            confirmButton.setBackground(getDrawable(R.drawable.yx_shape_button_background));
            confirmButton.setEnabled(true);
        } else {
            confirmButton.setBackground(getDrawable(R.drawable.yx_shape_button_gray_background));
            confirmButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.confirm:
                submitPassword();
                break;
        }
    }

    /**
     * 提交设置的交易码
     */
    private void submitPassword() {
        String token = "";
        try {
            token = ServiceLocator.accountManager().getCurrentAccount().getAccountInfo().getAuthToken();
        } catch (Exception exception) {
            // The failure is logged and the request is still sent with an empty token.
            LOGGER.info("Got Exception in doPost while building request", exception);
        }

        PasswordSetRequest request = new PasswordSetRequest();
        // The typed code is MD5-hashed first and the hash goes through encryptPassword; whatever
        // that returns is the password field sent.
        request.password = WalletManager.getInstance().encryptPassword(Md5Utils.md5(codeInput.getText().toString()));
        request.sign = sign;

        HttpClient.getInstance().post().addHeader("auth-token", token).addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(getAccount().getAccountInfo().getServiceUrl() + (WalletManager.getInstance().hasPassword() ? "/third/wallet/accounts/v1/password/update" : "/third/wallet/accounts/v1/password/create"))
                .jsonContent(true)
                .content(new Gson().toJson(request, PasswordSetRequest.class))
                .execute(new ResponseCallback() {
                    @Override
                    public void onSuccess(int code, String content) {
                        PasswordSetReply reply = new Gson().fromJson(content, PasswordSetReply.class);
                        // Only a reply with hasSuccess closes the screen; any other reply leaves
                        // the user on it.
                        if (reply.hasSuccess) {
                            finish();
                        }

                    }

                    @Override
                    public void onFailure(int code, String reason) {

                    }
                });
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
