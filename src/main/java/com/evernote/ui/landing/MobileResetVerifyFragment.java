/*
 * A full-screen password reset dialog fragment with a toolbar and a send button that reacts to
 * reset results delivered as an Intent. handleResetPasswordResult dispatches on the status extra:
 * success dismisses with a snackbar, and the other statuses send the error extra to a dialog.
 * Dialogs go through the host activity's id-based mechanism: the fragment stores message and id on
 * the activity, then either shows the dialog at once or sets mShouldShowDialog when not resumed.
 * The fragment registers itself as the activity's current fragment in onResume and clears that in
 * onDestroy.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.evernote.android.multishotcamera.R;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtils;
import com.evernote.util.SnackbarHelper;
import logging2.TagLogger;

/**
 * Full screen dialog.
 */
public class MobileResetVerifyFragment<T extends BetterFragmentActivity & LandingActionHandler & BootstrapInfoProvider & LandingNavigator>
        extends BaseAuthFragment<T>
        implements ResetPasswordResultHandler, View.OnClickListener {

    protected static final TagLogger LOG = TagLogger.forTag(MobileResetVerifyFragment.class.getSimpleName());
    protected ViewGroup rootView;
    private Toolbar toolbar;
    private View sendButton;

    /**
     * The snackbar appears on the activity root before the detached/finishing check, so success is
     * shown even when dismissal is skipped. Any exception is logged, not rethrown.
     */
    private synchronized void dismissWithSuccess() {
        try {
            SnackbarHelper.showSnackbarResOn(activity.getRootView(), R.string.success, 0);
            if (isDetached() || activity.isFinishing()) {
                return;
            }
            dismissAllowingStateLoss();
        } catch (Exception e) {
            MobileResetVerifyFragment.LOG.error("Could not dismiss dialog", e);
        }
    }

    @Override
    public Dialog buildDialog(int id) {
        Dialog dialog = null;
        T activity = this.activity;
        switch (id) {
            case 1651:
                dialog = activity.buildProgressDialog(activity.getString(R.string.resetting), false);
                break;
            case 1652:
                if (activity.msDialogMessage == null) {
                    activity.msDialogMessage = activity.getString(R.string.reset_error_general);
                }
                dialog = activity.buildErrorDialog(activity.getString(R.string.reset_error_general), activity.msDialogMessage,
                        activity.getString(R.string.ok), false);
                break;
        }
        return dialog;
    }

    protected View buildView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is inflated only once and reused on later calls.
        if (rootView == null) {
            rootView = (ViewGroup) inflater.inflate(R.layout.fragment_reset_verify_mobile, container, false);
        }

        // setup action bar
        toolbar = rootView.findViewById(R.id.toolbar);

        // The toolbar navigation click dismisses the dialog, allowing state loss.
        ActionBarUtils.setToolbarTitleRes(activity, toolbar, R.string.reset_password, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });
        sendButton = rootView.findViewById(R.id.get_verification_code);
        sendButton.setOnClickListener(this);
        // Assumes the fragment is shown as a dialog, so getDialog is non-null here.
        Dialog dialog = getDialog();
        dialog.setTitle(R.string.change_mobile_title);
        return rootView;
    }

    @Override
    public boolean handleResetPasswordResult(Intent intent) {

        // A missing status reads as 0 and takes the default branch. Status 1 dismisses with
        // success and status 3 shows error dialog 1652. Any other value, such as 2, uses dialog
        // 1653 when multiple profiles exist, shown now or deferred if not resumed; otherwise it
        // behaves like 3. The method always returns true.
        final Bundle extras = intent.getExtras();
        int status = extras.getInt("status", 0);
        switch (status) {
            case 1: {
                dismissWithSuccess();
            }
            break;
            case 3: {
                showErrorDialog(extras.getString("error"));
            }
            break;
            default: {
                if (LoginFragment.hasMultipleProfiles()) {
                    activity.mCurrentDialog = 1653;
                    activity.msDialogMessage = extras.getString("error");
                    if (resumed) {
                        activity.betterShowDialog(1653);
                    } else {
                        activity.mShouldShowDialog = true;
                    }
                } else {
                    showErrorDialog(extras.getString("error"));
                }
            }
            break;
        }
        return true;
    }

    @Override
    protected boolean isFullScreenDialog() {
        return true;
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return buildView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((LandingActionHandler) activity).setCurrentFragment(null);
        LOG.info("onDestroy()");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackPageView("/forgetPassword");
        ((LandingActionHandler) activity).setCurrentFragment(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    /**
     * The message and id are stored first, so a deferred show can use them once the activity
     * resumes.
     */
    protected void showErrorDialog(String errorMsg) {
        activity.msDialogMessage = errorMsg;
        activity.mCurrentDialog = 1652;
        if (resumed) {
            activity.betterShowDialog(1652);
        } else {
            activity.mShouldShowDialog = true;
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }
}
