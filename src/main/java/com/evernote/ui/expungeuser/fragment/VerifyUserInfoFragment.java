/*
 * Shows the signed-in account's details on an account-deletion screen and drives the deletion
 * flow. The details are creation date, phone, email, nickname, user name and plan. Tapping the
 * verify-number view deletes at once when the account has no mobile number or expungeParam already
 * carries an OTP session id. Otherwise it launches phone verification, whose result replaces
 * expungeParam before deletion starts. Deletion asks paying users to confirm in a warning dialog
 * and calls presenter.expungeUser() directly for everyone else. The presenter answers through the
 * ThirdPartyView callbacks, and dismissing the unknown-result dialog starts a logout whose
 * completion broadcast finishes the host activity.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.expungeuser.WarningEnDialog;
import com.evernote.ui.expungeuser.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.ServiceLocator;
import com.evernote.util.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import account2.ServiceLevel;

import api.auth.ExpungeUserParam;

import app.expunge.ExpungeUserPresenter;

import thirdparty.ThirdPartyPresenter;
import thirdparty.ThirdPartyView;

public class VerifyUserInfoFragment extends EvernoteFragment implements ThirdPartyView {

    /**
     * Dialog ids passed to betterShowDialog and betterRemoveDialog and matched in buildDialog; any
     * id not handled there falls through to the superclass builder.
     */
    private static final int DIALOG_CREATE_UNKNOWN = 7;
    private static final int DIALOG_CREATE_SUCCESS = 8;
    private static final int DIALOG_DLETE_WARNING = 10;
    private static final int DIALOG_PROGESS = 11;

    /**
     * Matched in onActivityResult to recognise the result of the phone-verification activity.
     */
    private static final int REQUEST_CODE_VERIFY_PHONE = 1005;

    private ThirdPartyPresenter presenter;
    private TextView createdDateView;
    private TextView phoneView;
    private TextView emailView;
    private TextView nickNameView;
    private TextView userNameView;
    private TextView planView;
    private TextView phoneActionView;

    /**
     * Starts as the argument passed to this fragment and may be replaced by the verification
     * result; the presenter reads it through getExpungeParam.
     */
    private ExpungeUserParam expungeParam;
    /**
     * The action must equal the string compared in onReceive, or the receiver would be registered
     * but never act.
     */
    private IntentFilter logoutFilter = new IntentFilter(
            "com.obnevio.scannable.action.LOGOUT_DONE.V2");
    /**
     * Registered in onResume and unregistered in onPause, so a logout completion is handled only
     * while this fragment is resumed.
     */
    private BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && TextUtils.equals("com.obnevio.scannable.action.LOGOUT_DONE.V2", intent.getAction())) {
                // Drops the progress dialog that logOut showed before closing the host activity.
                betterRemoveDialog(DIALOG_PROGESS);
                if (mActivity != null) {
                    ((EvernoteFragmentActivity) mActivity).finish();
                }
            }
        }
    };

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.delete_account);
    }

    @Override
    public void setNickName(String nickName) {
        // Null or empty values show the not_available text instead; setUserName applies the same
        // rule.
        if (!TextUtils.isEmpty(nickName)) {
            nickNameView.setText(nickName);
        } else {
            nickNameView.setText(R.string.not_available);
        }
    }

    @Override
    public void setUserName(String userName) {
        if (!TextUtils.isEmpty(userName)) {
            userNameView.setText(userName);
        } else {
            userNameView.setText(R.string.not_available);
        }
    }

    /**
     * Presenter entry point for dialogs: the message id reaches buildDialog, where a value of zero
     * or less is replaced by a default text.
     */
    @Override
    public void showDialogWithMessage(@StringRes int messageId, int dialogId) {
        betterShowDialog(dialogId, messageId);
    }

    private void startDeletion() {
        // Paying users must confirm in the warning dialog, whose delete button then calls
        // expungeUser; other users are expunged straight away with no confirmation.
        if (getAccount().getAccountInfo().isPayingUser()) {
            Tracker.trackEvent("delete_account", "delete_account_ensure_show", " ");
            showDeleteWarning();
        } else {
            presenter.expungeUser();
        }
    }

    /**
     * 显示警告 Dialog
     */
    private void showDeleteWarning() {
        // Both texts use the same dialog id, so buildDialog builds the same WarningEnDialog and
        // only the message differs for subscription holders.
        if (getAccount().getAccountInfo().hasActiveSubscription()) {
            showDialogWithMessage(R.string.delete_warning_lzo, DIALOG_DLETE_WARNING);
        } else {
            showDialogWithMessage(R.string.delete_warning,DIALOG_DLETE_WARNING);
        }

    }

    private String getPlanName() {
        // PLUS, PREMIUM and PRO map to their own labels; any other level, including null, falls
        // through to the basic label.
        ServiceLevel serviceLevel =  getAccount().getAccountInfo().getServiceLevel();
        if (serviceLevel == ServiceLevel.PLUS) {
            return getString(R.string.plus_tier);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return getString(R.string.premium);
        } else if (serviceLevel == ServiceLevel.PRO) {
            return getString(R.string.pro_tier);
        }

        return getString(R.string.basic);
    }

    private void logOut() {
        // Logout runs as a queued service intent that carries the account; its completion comes
        // back as the broadcast handled by logoutReceiver.
        Intent intent = new Intent();
        intent.setAction("com.obnevio.scannable.action.LOG_OUT");
        ServiceLocator.accountManager().putAccountIntentExtra(intent, getAccount());
        EvernoteService.enqueueIntent(intent);
        // The progress dialog stays up until logoutReceiver removes it.
        betterShowDialog(DIALOG_PROGESS);
    }

    private void startVerification() {
        // A non-empty OTP session id means verification already succeeded, so a later tap skips
        // the verification screen.
        boolean hasSessionId = expungeParam != null && expungeParam.getOtpParam() != null
                && !TextUtils.isEmpty(expungeParam.getOtpParam().getSessionId());
        // With no bound mobile number there is nothing to verify, so deletion starts directly.
        if (TextUtils.isEmpty(getAccount().getAccountInfo().getUserMobile()) || hasSessionId) {
            startDeletion();
        } else {
            Intent intent = VerifyBindedPhoneActivity.createIntent(getContext());
            startActivityForResult(intent, REQUEST_CODE_VERIFY_PHONE);
        }
    }

    private void readArguments() {
        if (getArguments() != null) {
            expungeParam = (ExpungeUserParam) getArguments().getSerializable("expunge_user_param_extra");
        }

        // Without both an identity and an identity type the request cannot be built, so a network
        // error toast is shown and the activity is finished.
        if (expungeParam == null || TextUtils.isEmpty(expungeParam.getIdentity())
                || TextUtils.isEmpty(expungeParam.getIdentityType())) {
            ToastUtils.showLong(R.string.net_work_error);
            finishActivity();
        }
    }

    private void populateViews() {
        // Nickname and user name arrive later through setNickName and setUserName; every other
        // field is read synchronously from the account info.
        presenter.requestUserInfo(getAccount().getAccountInfo().getUserId());

        // The created_on string takes two format arguments: the creation date formatted with the
        // locale's date-time pattern, then the username.
        String created = getString(R.string.created_on,
                new SimpleDateFormat(getString(R.string.common_date_time_format), Locale.getDefault())
                        .format(getAccount().getAccountInfo().getAccountCreatedDate()),
                getAccount().getAccountInfo().getUsername());

        createdDateView.setText(created);

        String notAvailable = getString(R.string.not_available);
        String phone = getAccount().getAccountInfo().getUserMobile();
        phoneView.setText(TextUtils.isEmpty(phone) ? notAvailable : phone);

        String email = getAccount().getAccountInfo().getEmail();
        emailView.setText(TextUtils.isEmpty(email) ? notAvailable : email);

        // The plan row appears only when the user is both paying and has an active subscription;
        // otherwise it is removed from the layout.
        if (getAccount().getAccountInfo().isPayingUser() && getAccount().getAccountInfo().hasActiveSubscription()) {
            planView.setText(getString(R.string.plan_tier, getPlanName()));
            planView.setVisibility(View.VISIBLE);
        } else {
            planView.setVisibility(View.GONE);
        }

    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    private void initView(View view) {
        createdDateView = view.findViewById(R.id.creation_date);
        phoneView = view.findViewById(R.id.descr_phone);
        emailView = view.findViewById(R.id.descr_email);
        nickNameView = view.findViewById(R.id.descr_nick_name);
        userNameView = view.findViewById(R.id.user_name);
        planView = view.findViewById(R.id.descr_plan);
        phoneActionView = view.findViewById(R.id.change_verify_number);
        // Clicks go to this fragment's onClick, which starts verification.
        phoneActionView.setOnClickListener(this);
    }

    @Override
    public ExpungeUserParam getExpungeParam() {
        return expungeParam;
    }

    @Override
    public Dialog buildDialog(final int dialogId, int messageId) {
        // Both result dialogs share one builder, with only the title differing; only dismissing
        // the unknown-result dialog starts a logout.
        if (dialogId == DIALOG_CREATE_SUCCESS || dialogId == DIALOG_CREATE_UNKNOWN) {
            return new ENAlertDialogBuilder(mActivity).setTitle(
                    (dialogId == DIALOG_CREATE_UNKNOWN) ? R.string.computer_update : R.string.note_created)
                    .setMessage(messageId <= 0 ? R.string.create_note_info : messageId)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (dialogId == DIALOG_CREATE_UNKNOWN) {
                                // Sets the shared expunge flag before the logout is queued.
                                PreviewInfo.INSTANCE.isExpunge().set(true);
                                logOut();
                            }
                        }
                    })
                    .setPositiveButton(R.string.got_it, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            betterRemoveDialog(dialogId);
                        }
                    })
                    .create();
        } else if (dialogId == DIALOG_DLETE_WARNING) {
            return new WarningEnDialog(mActivity)
                .setTitle(R.string.sure_to_delete)
                .setMessage(messageId <= 0 ? R.string.create_note_info : messageId)
                .setNegativeButton(R.string.delete_account_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tracker.trackEvent("delete_account", "delete_account_ensure_click", " ");
                        betterRemoveDialog(dialogId);
                        // Guards against a presenter that was never created.
                        if (presenter != null) {
                            presenter.expungeUser();
                        }
                    }
                })
                .setPositiveButton(R.string.keep_account, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        betterRemoveDialog(dialogId);
                    }
                })
                .create();
        } else if (dialogId == DIALOG_PROGESS) {
            // Progress dialog shown by logOut while the logout runs.
            return buildProgressDialog(getString(R.string.logging_out), false);
        }
        return super.buildDialog(dialogId, messageId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_VERIFY_PHONE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The result replaces the whole parameter object, including the identity that was
                // read from the arguments.
                expungeParam = (ExpungeUserParam) data.getSerializableExtra(
                        "one_time_password_param_extra");
                // Without a session id the create-success dialog is shown instead of deleting; a
                // RESULT_OK with null data does nothing.
                if (!(expungeParam != null && expungeParam.getOtpParam() != null
                        && !TextUtils.isEmpty(expungeParam.getOtpParam().getSessionId()))) {
                    showDialogWithMessage(R.string.create_note_info, DIALOG_CREATE_SUCCESS);
                } else {
                    startDeletion();
                }
            }
        } else {
            // Other request codes and cancelled verification go to the superclass, leaving
            // expungeParam unchanged.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.change_verify_number) {
            Tracker.trackEvent("delete_account", "delete_account_info_click", " ");
            startVerification();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_user_info, container, false);
        readArguments();
        presenter = new ExpungeUserPresenter(getContext(), this);
        setToolbar(view.findViewById(R.id.toolbar));
        initView(view);
        populateViews();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).unregisterReceiver(logoutReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackEvent("delete_account", "delete_account_info_show", " ");
        if (mActivity != null) {
            ((EvernoteFragmentActivity) mActivity).registerReceiver(logoutReceiver, logoutFilter);
        }
    }
}
