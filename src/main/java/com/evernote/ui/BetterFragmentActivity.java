package com.evernote.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.DialogFragment;

import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.ScreenUtil;
import com.evernote.util.SoftKeyboardDetector;

/**
 * Base of the fragment screens: managed dialogs that may carry an int argument, a dialog to show
 * once the screen is back (mCurrentDialog / mShouldShowDialog), the pin lock unless
 * isPinLockable returns false, the toolbar and action mode of the screen.
 */
public abstract class BetterFragmentActivity extends BetterActivity
        implements SoftKeyboardDetector.SoftKeyboardListener {

    private static final String DIALOG_ARG = "BETTER_DIALOG_ARG";

    /**
     * The message of the error dialog being shown.
     */
    public static String msDialogMessage = null;

    /**
     * The dialog the screen shows; shown again on resume when mShouldShowDialog is set.
     */
    public Integer mCurrentDialog = null;

    public boolean mShouldShowDialog = false;

    /**
     * True when the screen was started by another app.
     */
    protected boolean mInvokedFromThirdParty = false;

    protected ActionMode mActionMode = null;

    protected boolean mIsTablet = false;

    protected boolean mIsKeyboardVisible = false;

    protected boolean mActivityIsStarted = false;

    private SoftKeyboardDetector mSoftKeyboardDetector;

    private PinLockHandler mPinLockHandler = new PinLockHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = ScreenUtil.isTablet2();
        setStatusBarColor();
        mInvokedFromThirdParty = getCallingActivity() != null
                && !getPackageName().equals(getCallingActivity().getPackageName());
        if (isPinLockable()) {
            mPinLockHandler.onCreate(this);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The detector watches the first child of the content view, so it needs the layout set.
        ViewGroup content = findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            mSoftKeyboardDetector = new SoftKeyboardDetector(this);
            mSoftKeyboardDetector.addListener(this);
        }
    }

    @Override
    protected void onStart() {
        if (isPinLockable()) {
            mPinLockHandler.onStart(this);
        } else {
            PinLockHelper.wipeGracePeriodIfExists();
        }
        mActivityIsStarted = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        if (isPinLockable()) {
            mPinLockHandler.onStop(this);
        }
        super.onStop();
        mActivityIsStarted = false;
        PinLockHelper.refreshTimeAppLastActive(this);
    }

    @Override
    protected void onPause() {
        PinLockHandler.hideKeyboardOnPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSoftKeyboardDetector != null) {
            mSoftKeyboardDetector.removeListener(this);
            mSoftKeyboardDetector.detach();
            mSoftKeyboardDetector = null;
        }
        super.onDestroy();
        if (isPinLockable()) {
            mPinLockHandler.onDestroy(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPinLockHandler == null || !mPinLockHandler.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean isPinLockable() {
        return true;
    }

    public boolean isActivityStarted() {
        return mActivityIsStarted;
    }

    @Override
    public void onSoftKeyboardStateChanged(boolean visible) {
        mIsKeyboardVisible = visible;
    }

    public boolean isSoftKeyboardVisible() {
        return mIsKeyboardVisible;
    }

    /**
     * The height of the system bars above the content (status bar, cutout); 0 before the window
     * is attached.
     */
    public int getTopInset() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(getWindow().getDecorView());
        return insets != null ? insets.getSystemWindowInsetTop() : 0;
    }

    /**
     * Shows the dialog fragment; also after the state is saved, when it is added with state loss.
     */
    public void showDialogFragment(DialogFragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .add(fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Colours the status bar of the screen; ENActivity has made it white.
     */
    public void setStatusBarColor() {
    }

    /**
     * Sets up the toolbar of the screen's layout.
     */
    protected void initToolbar() {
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
     * An error dialog with one button that closes it; finishes the screen when asked to.
     */
    public Dialog buildErrorDialog(String title, String message, String buttonText, final boolean finishOnClose) {
        return buildErrorDialog(title, message, buttonText, null, finishOnClose);
    }

    /**
     * An error dialog with one button that closes it and runs the given action (if any); finishes
     * the screen when asked to.
     */
    public Dialog buildErrorDialog(String title, String message, String buttonText, final Runnable action,
                                   final boolean finishOnClose) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        msDialogMessage = null;
                        mCurrentDialog = null;
                        dialog.dismiss();
                        if (action != null) {
                            action.run();
                        }
                        if (finishOnClose) {
                            finish();
                        }
                    }
                })
                .create();
    }

    /**
     * An error dialog with a button that closes it and a second one that runs the given action.
     */
    public Dialog buildErrorNeutralActionDialog(String title, String message, String closeText, String actionText,
                                                final Runnable action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(closeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        msDialogMessage = null;
                        mCurrentDialog = null;
                        dialog.dismiss();
                    }
                });
        if (actionText != null) {
            builder.setPositiveButton(actionText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    msDialogMessage = null;
                    mCurrentDialog = null;
                    dialog.dismiss();
                    if (action != null) {
                        action.run();
                    }
                }
            });
        }
        return builder.create();
    }

    /**
     * The fragment that has the focus, to which actions of the screen go; none here.
     */
    public EvernoteFragment getFocusedEvernoteFragment() {
        return null;
    }

    /**
     * Updates the toolbar; clean asks to drop what was there before.
     */
    public void refreshActionBar(boolean clean) {
        if (isExited()) {
            return;
        }
        refreshTitle();
        refreshActionBarInternal(clean);
    }

    /**
     * Rebuilds the toolbar of the focused fragment from its menu, and sets it as the action bar.
     */
    public void refreshToolbar() {
        refreshToolbar(false);
    }

    public void refreshToolbar(boolean preserveClickListener) {
        EvernoteFragment fragment = getFocusedEvernoteFragment();
        if (fragment != null) {
            fragment.refreshInternalToolbar(true, preserveClickListener);
        }
        refreshActionBar(false);
    }

    public void setActionMode(ActionMode actionMode) {
        mActionMode = actionMode;
    }

    public void dismissActionMode() {
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
    }

    public boolean isActionModeStarted() {
        return mActionMode != null;
    }

    public void setActionModeTitle(CharSequence title) {
        if (mActionMode != null) {
            mActionMode.setTitle(title);
        }
    }

    public Activity self() {
        return this;
    }
}
