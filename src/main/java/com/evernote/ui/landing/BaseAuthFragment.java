/*
 * Base for landing fragments that can be shown either inline or through onCreateDialog as a
 * dialog. It tracks whether the fragment is resumed and whether it runs in dialog mode. In dialog
 * mode it registers itself as the activity's current fragment in onResume and clears that in
 * onDestroyView. A SoftKeyboardDetector is created with each view and released with it, reporting
 * to onSoftKeyboardStateChanged. The other hooks are empty defaults for subclasses, except the
 * abstract getDialogId. Dialog and password reset requests go to the host activity, which must be
 * both a BetterFragmentActivity and a LandingActionHandler.
 */
package com.evernote.ui.landing;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import api.auth.BootstrapInfo;
import logging2.TagLogger;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EnDialogFragment;
import com.evernote.ui.Refreshable;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.ServiceLocator;
import com.evernote.util.SoftKeyboardDetector;

public abstract class BaseAuthFragment<T extends BetterFragmentActivity & LandingActionHandler>
        extends EnDialogFragment<T>
        implements Refreshable, SoftKeyboardDetector.SoftKeyboardListener {
    protected static final TagLogger logger = TagLogger.forTag(BaseAuthFragment.class.getSimpleName());

    protected boolean resumed = false;
    protected SoftKeyboardDetector statusHelper;
    private boolean inDialogMode = false;
    protected final Object lock = new Object();
    protected boolean created = false;

    /**
     * Only subclasses whose isFullScreenDialog returns true get this layout: no title bar, a white
     * window background, and a window matching its parent in both directions. All others keep the
     * dialog from the base class unchanged.
     */
    private void configureDialogLayout(@NonNull final Dialog dialog) {
        if (isFullScreenDialog()) {
            // full-screen dialogs get an empty white root that fills the window
            RelativeLayout root = new RelativeLayout(activity);
            ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            root.setLayoutParams(rootParams);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    protected boolean isFullScreenDialog() {
        return false;
    }

    /**
     * Removes this listener before detaching, then nulls the field so acquireStatusHelper builds a
     * fresh detector for the next view.
     */
    private void releaseStatusHelper() {
        if (statusHelper != null) {
            statusHelper.removeListener(this);
            statusHelper.detach();
            statusHelper = null;
        }
    }

    /**
     * Does nothing if a detector already exists, so repeated onCreateView calls never register the
     * listener twice.
     */
    private void acquireStatusHelper() {
        if (statusHelper != null) {
            return;
        }
        statusHelper = new SoftKeyboardDetector(activity);
        statusHelper.addListener(this);
    }

    public boolean isInDialogMode() {
        return inDialogMode;
    }

    /**
     * With an active account, the reset runs for that account's username and email; without one,
     * the activity shows the reset fragment instead.
     */
    protected void resetPassword() {
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            AppAccountInfo accountInfo = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo();
            activity.resetPasswordAction(accountInfo.getUsername(), accountInfo.getEmail());
        } else {
            activity.showFragment("RESET_FRAGMENT_TAG");
        }
    }

    public void setInDialogMode(boolean inDialogMode) {
        this.inDialogMode = inDialogMode;
    }

    protected void launchResetPasswordWeb(String sHost) {
        String sUrlNew = null;
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            sUrlNew = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl();
        } else {
            sUrlNew = "https://" + BootstrapManager.getInstance().getSelectedProfile().getSettings().getServiceHost();
        }
        activity.launchResetPasswordWebActivity(sUrlNew, sHost, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resets created under the shared lock on each creation, so a recreated fragment starts as
        // not created.
        synchronized (lock) {
            this.created = false;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Setting inDialogMode here is what makes onResume register this fragment as the
        // activity's current one and onDestroyView clear it.
        inDialogMode = true;
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        configureDialogLayout(dialog);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        acquireStatusHelper();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Clears the current fragment only in dialog mode, matching the registration done in
        // onResume.
        if (isInDialogMode()) {
            activity.setCurrentFragment(null);
        }
        // Released before the base teardown, so no keyboard events reach a fragment without a
        // view.
        releaseStatusHelper();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInDialogMode()) {
            activity.setCurrentFragment(this);
        }
        resumed = true;
    }

    /**
     * Does nothing when the fragment is not attached to an activity; showDialog below follows the
     * same rule.
     */
    protected void removeDialog(final int dialogId) {
        if (activity != null) {
            activity.removeDialog(dialogId);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Any exception from showing is logged and reported as -1 instead of being thrown to the
        // caller.
        try {
            return super.show(transaction, tag);
        } catch(Exception e) {
            logger.error("show()::error=", e);
            return -1;
        }
    }

    protected void showDialog(final int dialogId) {
        if (activity != null) {
            activity.showDialog(dialogId);
        }
    }

    public abstract int getDialogId();

    @Override
    public void onRefresh() {
        // default implementation; override if necessary
    }

    protected Dialog onCreateDialog(int id) {
        return null;
    }

    public void onErrorMessage(final String errorMessage) {
    }

    public void onBootstrapInfoReceived(final BootstrapInfo bootstrapInfo) {
    }

    public void onAuthReset() {
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean isOpen) {
    }

    public String getDialogMessage(Context context, int dialogId) {
        return null;
    }

    public Dialog buildDialog(int dialogId) {
        return null;
    }

}
