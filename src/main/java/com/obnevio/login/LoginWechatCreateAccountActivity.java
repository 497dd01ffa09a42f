/*
 * Shows the screen that follows a WeChat login, where the user either creates a new account or
 * connects an existing one for the session id passed in the launching intent. start opens it for
 * request code 1027, and the caller reads the outcome from the result code. 1025 comes with an
 * optional authenticationToken after creating an account, and 1026 comes with the sessionId for
 * connecting an existing one. Account creation goes through LoginHelper.createThirdPartyUser; on
 * failure the screen stays open with an error toast. The toolbar back arrow finishes without
 * setting a result, so the caller sees RESULT_CANCELED.
 */
package com.obnevio.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.ToastUtils;

import org.json.JSONObject;

public class LoginWechatCreateAccountActivity extends BetterFragmentActivity implements View.OnClickListener {

    private static final int RETURN_CODE_CONNECT_EXIST_ACCOUNT = 1026;

    /**
     * Read once in onCreate from the sessionId extra and passed on unchecked, so it is null when
     * the launcher left the extra out.
     */
    private String sessionId;

    private TextView createAccountButton;
    private RelativeLayout connectExistingButton;

    private void initListener() {
        createAccountButton.setOnClickListener(this);
        connectExistingButton.setOnClickListener(this);
    }

    private void initView() {
        createAccountButton = findViewById(R.id.create_account_button_directly);
        connectExistingButton = findViewById(R.id.connect_exist_account_button);
    }

    private void connectExistingAccount() {
        Tracker.trackEvent("account_signup", "wechat_signup", "connect_existing_account");
        Intent data = new Intent();
        data.putExtra("sessionId", sessionId);
        // The session id goes back to the caller, so it can continue linking with the existing
        // account.
        setResult(RETURN_CODE_CONNECT_EXIST_ACCOUNT, data);
        finish();
    }

    private void createAccount() {
        LoginHelper.createThirdPartyUser(this, sessionId, new LoginHelper.CreateUserCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                handleCreateAccountResponse(result);
            }

            @Override
            public void onFailure(Exception e) {
                LOGGER.error("verify wechat code get exception:" + e.getMessage());
                ToastUtils.showLong(R.string.wx_login_error);
            }
        });
    }

    private void handleCreateAccountResponse(JSONObject response) {
        Tracker.trackEvent("account_signup", "wechat_signup", "create_account_directly");
        Intent data = new Intent();
        // The token is copied only when the reply has a content object holding
        // authenticationToken; otherwise 1025 is still returned with an empty intent, so the
        // caller must handle a missing token.
        if (response.has("content") && response.optJSONObject("content").has("authenticationToken")) {
            data.putExtra("authenticationToken", response.optJSONObject("content").optString("authenticationToken"));
        }
        setResult(1025, data);
        finish();
    }

    private void readSessionId() {
        Intent intent = getIntent();
        sessionId = intent.getStringExtra("sessionId");
    }

    public static void start(Activity activity, String sessionId) {
        Intent intent = new Intent(activity, LoginWechatCreateAccountActivity.class);
        intent.putExtra("sessionId", sessionId);
        activity.startActivityForResult(intent, 1027);
    }

    @Override
    protected void initToolbar() {
        Toolbar toolbar = findViewById(R.id.wechat_create_account_toolbar);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.amsc_ic_back_white));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.create_account_button_directly:
                createAccount();
                break;
            case R.id.connect_exist_account_button:
                connectExistingAccount();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_wechat_create_account);
        setTitle(R.string.wechat_create_account_title);
        // readSessionId runs before the views and listeners exist, so sessionId is set before any
        // click can use it.
        readSessionId();
        initView();
        initListener();
        Tracker.trackEvent("account_signup", "show_wechat_signup_page", "turn_on_apollo");
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void setStatusBarColor() {
        ActionBarUtils.setStatusBarColor(this, getResources().getColor(R.color.white));
    }
}
