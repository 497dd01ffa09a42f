package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.evernote.ui.pinlock.LockableActivity;

/**
 * Base of the fragment screens: managed dialogs that may carry an int argument, the toolbar
 * refresh hook, and the names used for tracking.
 */
public abstract class BetterFragmentActivity extends LockableActivity {

    private static final String DIALOG_ARG = "BETTER_DIALOG_ARG";

    /**
     * True when the screen was started by another app.
     */
    protected boolean mInvokedFromThirdParty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mbIsExited = false;
        mInvokedFromThirdParty = getCallingActivity() != null
                && !getPackageName().equals(getCallingActivity().getPackageName());
    }

    @Override
    public Dialog buildDialog(int id) {
        return null;
    }

    /**
     * Builds the dialog for the given id with the argument passed to betterShowDialog(int, int).
     */
    public Dialog buildDialog(int id, int arg) {
        return buildDialog(id);
    }

    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        if (args != null && args.containsKey(DIALOG_ARG)) {
            Dialog dialog = buildDialog(id, args.getInt(DIALOG_ARG));
            if (dialog != null) {
                return dialog;
            }
        }
        return super.onCreateDialog(id, args);
    }

    /**
     * Shows the dialog with the given id, built by buildDialog(id, arg). A dialog already built for
     * that id is dropped first, so the new argument is used.
     */
    public void betterShowDialog(int id, int arg) {
        if (isFinishing() || isExited()) {
            return;
        }
        betterRemoveDialog(id);
        Bundle args = new Bundle();
        args.putInt(DIALOG_ARG, arg);
        try {
            showDialog(id, args);
            mShownDialogs.add(id);
        } catch (Exception e) {
            LOGGER.error("betterShowDialog(): failed to show dialog " + id, e);
        }
    }

    /**
     * The fragment that has the focus, to which actions of the screen go; none here.
     */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return null;
    }

    /**
     * A view subclasses put into the toolbar; none here.
     */
    public View getCustomView() {
        return null;
    }

    /**
     * Updates the toolbar; clean asks to drop what was there before.
     */
    public void refreshActionBar(boolean clean) {
        if (isExited()) {
            return;
        }
        refreshActionBarInternal(clean);
    }

    protected void refreshActionBarInternal(boolean clean) {
    }

    public void onActionBarHomeIconClicked() {
        finish();
    }

    /**
     * The name of the screen for tracking.
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    public Activity self() {
        return this;
    }
}
