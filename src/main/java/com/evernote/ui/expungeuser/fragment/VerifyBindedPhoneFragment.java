/*
 * Verifies a bound phone number with a one-time code, using a OneTimePasswordPresenter created in
 * onCreateView. The resend button calls presenter.sendCode only while resendEnabled is true.
 * onCodeRequested clears the stored parameter, focuses the code field and starts a 60-second
 * countdown that disables resend and shows the remaining seconds. The verify button calls
 * presenter.verifyCode, and onCodeVerified stores the returned parameter and finishes the
 * activity. getResultCode and getResultData expose that parameter together with the phone number.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;

import api.auth.ExpungeUserParam;
import api.auth.IdentityType;
import api.auth.OneTimePasswordParam;

import app.component.ComponentFinder;
import app.expunge.OneTimePasswordPresenter;

import contract.BindedPhonePresenter;
import contract.BindedPhoneView;

public class VerifyBindedPhoneFragment extends EvernoteFragment implements BindedPhoneView {

    private EvernoteEditText phoneInput;
    private EvernoteEditText codeInput;
    private TextView resendButton;
    private TextView verifyButton;
    /**
     * Gates resend taps. It is set false on each countdown tick and set back to true when the
     * countdown finishes or the view is destroyed.
     */
    private boolean resendEnabled = true;
    private BindedPhonePresenter presenter;
    /**
     * Null until onCodeVerified stores the presenter's result; getResultCode treats null as
     * cancelled.
     */
    private OneTimePasswordParam otpParam;
    private PluralFormatter stringFormatter;
    /**
     * Runs 60 seconds with one-second ticks. It writes to resendButton and uses stringFormatter,
     * so it must only be started after onCreateView has set both.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000L, 1000L) {
        @Override
        public void onFinish() {
            resendEnabled = true;
            resendButton.setText(R.string.verify_getCode);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 45,300 ms remaining shows 45.
            int second = (int) (millisUntilFinished / 1000L);
            String secondStr = String.valueOf(second);
            // Resend is disabled from the first tick on, and stays disabled until onFinish.
            resendEnabled = false;
            // The "N" placeholder in the waiting-time string is filled with the seconds, for
            // example "45".
            resendButton.setText(stringFormatter.format(R.string.uploadWaitingTime, "N", secondStr));
        }
    };

    private void initView(View view) {
        phoneInput = view.findViewById(R.id.et_phone_input);
        codeInput = view.findViewById(R.id.et_code_input);
        resendButton = view.findViewById(R.id.tv_resend);
        verifyButton = view.findViewById(R.id.tv_verify);

        resendButton.setOnClickListener(this);
        verifyButton.setOnClickListener(this);
    }

    @Override
    public String getCode() {
        if (codeInput != null && !TextUtils.isEmpty(codeInput.getText())) {
            // The code is trimmed; an empty or absent field yields an empty string rather than
            // null.
            return codeInput.getText().toString().trim();
        }
        return "";
    }

    @Override
    public String getPhoneNumber() {
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText())) {
            // Trimmed the same way as the code, so surrounding spaces never reach the presenter.
            return phoneInput.getText().toString().trim();
        }
        return "";
    }

    @Override
    protected String getFragmentName() {
        return null;
    }

    @Override
    public void onCodeRequested() {
        // Every newly sent code clears the previous param. getResultCode then reports cancelled
        // until onCodeVerified stores a fresh one.
        otpParam = null;
        if (codeInput != null) {
            codeInput.requestFocus();
        }
        if (resendTimer != null) {
            // Each code request restarts the 60-second lockout on resend.
            resendTimer.start();
        }
    }

    @Override
    public Dialog buildDialog(final int dialogId, int strId) {
        if (dialogId == 9) {
            return new ENAlertDialogBuilder(mActivity)
                    .setTitle(R.string.communication_error)
                    .setMessage(strId > 0 ? strId : R.string.expunge_verify_error)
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
    public int getResultCode() {
        // RESULT_OK needs a stored parameter whose code and session id are both non-empty;
        // anything else reports cancelled.
        if (otpParam == null || TextUtils.isEmpty(otpParam.getCode()) || TextUtils.isEmpty(otpParam.getSessionId())) {
            return Activity.RESULT_CANCELED;
        } else {
            return Activity.RESULT_OK;
        }
    }

    @Override
    public Intent getResultData() {
        Intent intent = new Intent();
        ExpungeUserParam expungeUserParam = new ExpungeUserParam();
        // Identity and type are filled only when a phone number was typed. Otherwise the extra
        // carries only otpParam, which may be null.
        if (phoneInput != null && !TextUtils.isEmpty(phoneInput.getText().toString())) {
            expungeUserParam.setIdentity(phoneInput.getText().toString().trim());
            expungeUserParam.setIdentityType(IdentityType.PHONE_NUMBER.name());
        }
        expungeUserParam.setOtpParam(otpParam);
        // The whole ExpungeUserParam travels under this one extra key.
        intent.putExtra("one_time_password_param_extra", expungeUserParam);
        return intent;
    }

    @Override
    public String getTitleText() {
        return this.getString(R.string.verify_mobile_title);
    }

    @Override
    public void showMessage(@StringRes int resId, int dialogId) {
        betterShowDialog(dialogId, resId);
    }

    @Override
    public void onCodeVerified(OneTimePasswordParam param) {
        otpParam = param;
        // The parameter is stored before finishing, so the result methods see it when they are
        // called.
        finishActivity();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_resend) {
            // Taps during the countdown are ignored instead of sending another code.
            if (resendEnabled) {
                presenter.sendCode();
            }
        } else if (id == R.id.tv_verify) {
            presenter.verifyCode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify_binded_phone, container, false);
        presenter = new OneTimePasswordPresenter(getContext(), this);
        // The formatter must be set here, before any countdown tick needs it.
        stringFormatter = ComponentFinder.INSTANCE.getFromFragment(this, PluralFormatterProvider.class).getFormatter();
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        setToolbar(toolbar);

        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (phoneInput != null) {
            phoneInput.requestFocus();
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops ticks from writing to a destroyed button. Resetting the flag lets a
        // recreated view send a code right away.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        resendEnabled = true;
        super.onDestroyView();
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
