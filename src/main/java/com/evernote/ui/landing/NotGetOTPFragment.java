/*
 * A help dialog for users who received no one-time code. It offers a retry that calls the parent's
 * resetState, a switch to email signup by navigating back, or simply closing. It is created
 * through newInstance, with the number stored in its arguments. The parent fragment and listener
 * are held only in memory through their setters. fromWeChat is kept in saved state and, when set,
 * hides the WeChat text and the email signup button.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;

import auth2.LandingView;
import auth2.OtpHelpListener;
import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.EvernoteDialogFragment;

public class NotGetOTPFragment<T extends LandingView> extends EvernoteDialogFragment {

    private String mobileNumber;

    private OtpHelpListener listener;

    private boolean fromWeChat;

    private T parentFragment;

    /**
     * The number is stored under MOBILE_KEY and read back in onCreateDialog.
     */
    public static NotGetOTPFragment newInstance(String mobileNumber) {
        NotGetOTPFragment f = new NotGetOTPFragment<>();
        Bundle args = new Bundle();
        args.putString("MOBILE_KEY", mobileNumber);
        f.setArguments(args);
        return f;
    }

    public AlertDialog.Builder buildDialog(Activity activity) {
        // Inflated with a null parent because the view is handed to an AlertDialog.
        final View root = LayoutInflater.from(activity).inflate(R.layout.fragment_not_get_otp_dialog, null);
        root.findViewById(R.id.verify_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // An exception from the retry is only printed, and the dialog closes either
                    // way.
                    parentFragment.resetState();
                    Tracker.trackEvent("account_signup", "click_sms_help_btn", "voice_code");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismiss();
            }
        });
        root.findViewById(R.id.email_sign_up_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Goes back once when the parent is a MobileCreateFragment, and twice otherwise.
                NotGetOTPFragment.this.activity.onBackPressed();
                if (!(parentFragment instanceof MobileCreateFragment)) {
                    NotGetOTPFragment.this.activity.onBackPressed();
                }
                Tracker.trackEvent("account_signup", "click_sms_help_btn", "signup_with_email");
            }
        });
        root.findViewById(R.id.confirm_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // fromWeChat is read here, so it must be set or restored before onCreateDialog builds the
        // dialog.
        if (fromWeChat) {
            root.findViewById(R.id.wechat_login_tv).setVisibility(View.GONE);
            root.findViewById(R.id.email_sign_up_btn).setVisibility(View.GONE);
        }

        return new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Evernote_Dialog))
                .setView(root)
                .setCancelable(true);
    }

    public void setListener(OtpHelpListener listener) {
        this.listener = listener;
    }

    public void setParentFragment(T fragment) {
        this.parentFragment = fragment;
    }

    public void setFromWeChat(boolean fromWeChat) {
        this.fromWeChat = fromWeChat;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // setCancelable(true) runs first, so isCancelable passes true on to the builder.
        // fromWeChat is restored from saved state before buildDialog reads it.
        setCancelable(true);
        mobileNumber = getArguments().getString("MOBILE_KEY");
        if (savedInstanceState != null && savedInstanceState.containsKey("EXTRA_IS_FROM_WECHAT")) {
            this.fromWeChat = savedInstanceState.getBoolean("EXTRA_IS_FROM_WECHAT");
        }
        return buildDialog(activity)
                .setCancelable(isCancelable())
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the flag that onCreateDialog restores after recreation.
        outState.putBoolean("EXTRA_IS_FROM_WECHAT", this.fromWeChat);
        super.onSaveInstanceState(outState);
    }
}
