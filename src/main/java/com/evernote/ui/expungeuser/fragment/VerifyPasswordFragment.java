/*
 * Second step of the expunge flow: it re-authenticates the account whose name arrives in the
 * fragment arguments together with an ExpungeUserParam. onCreateView loads and validates the
 * arguments, shows the name and creates a ReauthPresenter. Confirm, Enter, D-pad center and the
 * keyboard's Done all call presenter.verify, and the presenter reads getUsername and getPassword.
 * The outcome arrives as a broadcast, handled by a receiver that is registered in onResume and
 * unregistered in onPause. A matching account id opens the user-info step with the same parameter;
 * otherwise an error is mapped to a message and shown as dialog 5 or 6.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;

import api.auth.ExpungeUserParam;

import app.expunge.ReauthPresenter;

import contract.PasswordVerifyPresenter;
import contract.PasswordVerifyView;

public class VerifyPasswordFragment extends EvernoteFragment implements PasswordVerifyView {

    private TextView accountNameLabel;
    private EvernoteEditText passwordInput;
    private PasswordVerifyPresenter presenter;
    private TextView resetPasswordLink;
    private TextView confirmButton;
    private View underline;
    /**
     * Taken from the arguments and passed unchanged to the user-info step.
     */
    private ExpungeUserParam expungeParam;
    private String userName;
    /**
     * A single instance, so the registration in onResume and the unregistration in onPause always
     * refer to the same receiver.
     */
    private AuthResultReceiver authReceiver = new AuthResultReceiver();

    private void loadArguments() {
        if (getArguments() != null) {
            userName = getArguments().getString("user_name_extra");
            expungeParam = (ExpungeUserParam) getArguments().getSerializable("expunge_user_param_extra");
        }
        // An empty or missing name shows an error toast and finishes the activity.
        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showLong(R.string.scannable_request_error);
            finishActivity();
        }

        // The parameter must carry both an identity and an identity type; otherwise the same toast
        // is shown and the activity finishes.
        if (expungeParam == null || TextUtils.isEmpty(expungeParam.getIdentity())
                || TextUtils.isEmpty(expungeParam.getIdentityType())) {
            ToastUtils.showLong(R.string.scannable_request_error);
            finishActivity();
        }
    }

    private void setupListeners() {
        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (underline != null) {
                    int color = hasFocus ? R.color.color_cerulean : R.color.color_alto;
                    underline.setBackgroundColor(ContextCompat.getColor(mActivity, color));
                }
            }
        });

        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                    // Verification fires only on key-down, but both down and up are consumed, so
                    // Enter never reaches the field's default handling.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        presenter.verify();
                    }
                    return true;
                }
                return false;
            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent key) {
                int notifyId = action;
                if (notifyId == EditorInfo.IME_ACTION_DONE) {
                    presenter.verify();
                }
                // Returning false leaves the IME's own Done handling in place after verify is
                // called.
                return false;
            }
        });
    }

    private void initData() {
        // getUsername reads this label back, so the presenter sees the name from the arguments.
        accountNameLabel.setText(this.userName);
    }

    private void initView(View view) {
        accountNameLabel = view.findViewById(R.id.tv_user_name);
        passwordInput = view.findViewById(R.id.et_password);
        underline = view.findViewById(R.id.view_underline);
        confirmButton = view.findViewById(R.id.tv_confirm);
        resetPasswordLink = view.findViewById(R.id.tv_reset_password);

        accountNameLabel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        resetPasswordLink.setOnClickListener(this);
    }

    public void openVerifyUserInfo() {
        startActivity(VerifyUserInfoActivity.createIntent(getContext(), expungeParam));
    }

    @Override
    public Dialog buildDialog(final int dialogId, int strId) {
        // Ids 5 and 6 share one dialog. A strId of zero or less falls back to
        // scannable_account_auth_error.
        if (dialogId == 5
                || dialogId == 6) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.communication_error)
                    .setMessage(strId > 0 ? strId : R.string.scannable_account_auth_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        }
        return super.buildDialog(dialogId, strId);
    }

    @Override
    public String getUsername() {
        // Reads the displayed label, not the arguments, so it depends on initData having run.
        return accountNameLabel.getText().toString();
    }

    @Override
    public String getPassword() {
        if (passwordInput != null && !TextUtils.isEmpty(passwordInput.getText())) {
            return passwordInput.getText().toString();
        }
        return "";
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.verify_account_title);
    }

    @Override
    public void showMessage(@StringRes int resId, int dialogId) {
        betterShowDialog(dialogId, resId);
        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            presenter.verify();
        } else if (id == R.id.tv_reset_password) {
            // Opens the reset screen without finishing, so the user can return to this step.
            startActivity(new Intent(mActivity, ResetPasswordActivity.class));
        } else if (id == R.id.tv_user_name) {
            // Tapping the account name finishes this screen, going back to the account step.
            finishActivity();
        } else {
            super.onClick(view);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_password, container, false);
        presenter = new ReauthPresenter(getContext(), this);
        // Arguments must be loaded before initData, which displays userName.
        loadArguments();

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        initView(view);
        setupListeners();
        // Runs last because it needs the label from initView and the name from loadArguments.
        initData();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        mActivity.unregisterReceiver(authReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("com.obnevio.scannable.action.EXPUNGE_USER_AUTH");
        // With RECEIVER_NOT_EXPORTED, other apps cannot deliver this action to the receiver.
        ContextCompat.registerReceiver(mActivity, authReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (passwordInput != null) {
            passwordInput.requestFocus();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    private class AuthResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals(intent.getAction(), "com.obnevio.scannable.action.EXPUNGE_USER_AUTH")) {
                // -1 means the broadcast carried no user id, which is treated as an authentication
                // failure with an error string.
                int accountId = intent.getIntExtra("expunge_user_auth_user_id_extra", -1);

                // Success only when the reported id equals the current account's id.
                if (accountId == getAccount().getId()) {
                    openVerifyUserInfo();
                } else {
                    // auth fail
                    if (accountId != -1) {
                        // open dialog
                        showMessage(R.string.account_unmatch, 6);
                        return;
                    }

                    // The error text is matched against localized resource strings. "not
                    // activated" and "too many logins" keep their own messages, and "incorrect
                    // password" becomes expunge_account_auth_error. Null or unrecognized text
                    // falls back to expunge_verify_error, and the result is shown in dialog 5.
                    String error = intent.getStringExtra("error");
                    int errorId = R.string.expunge_verify_error;
                    if (error != null) {
                        if (getString(R.string.login_account_not_activate).equals(error)) {
                            errorId = R.string.login_account_not_activate;
                        } else if (getString(R.string.login_incorrect_password).equals(error)) {
                            errorId = R.string.expunge_account_auth_error;
                        } else if (getString(R.string.scannable_login_exceeding_max_allowed_login). equals(error)) {
                            errorId = R.string.scannable_login_exceeding_max_allowed_login;
                        }
                    }
                    // open dialog
                    showMessage(errorId, 5);
                }
            }
        }
    }
}
