package com.evernote.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.evernote.ui.actionbar.SmoothProgressBar;
import com.evernote.util.ActionBarUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base activity with managed dialogs and the toolbar hooks of a screen. Subclasses build a dialog
 * for an id in buildDialog, and show or remove it by id; dialogs are managed by the activity, so
 * they come back after a configuration change.
 */
public class BetterActivity extends ENActivity implements ActionBarInterface, ActivityHost {

    /**
     * Handler on the main thread for work posted by the screen.
     */
    protected Handler mParentHandler = new Handler();

    /**
     * Ids of the dialogs shown through betterShowDialog and not yet removed.
     */
    protected final Set<Integer> mShownDialogs = new HashSet<>();

    private SmoothProgressBar mProgressBar;

    /**
     * The dialog last prepared for each id, so a shown dialog can be found by its id.
     */
    private final Map<Integer, Dialog> mDialogsById = new HashMap<>();

    /**
     * Builds the dialog for the given id; null when the id is unknown here.
     */
    protected Dialog buildDialog(int id) {
        return null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = buildDialog(id);
        if (dialog == null) {
            return super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Shows the dialog with the given id; called from another thread, it is shown on the main thread. Nothing is
     * shown once the activity is finishing. A dialog already built for that id is dropped first, so it is built
     * anew with what it shows now.
     */
    public void betterShowDialog(int id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> betterShowDialog(id));
            return;
        }
        if (isFinishing() || isExited()) {
            return;
        }
        betterRemoveDialog(id);
        try {
            showDialog(id);
            mShownDialogs.add(id);
        } catch (Exception e) {
            LOGGER.error("betterShowDialog(): failed to show dialog " + id, e);
        }
    }

    /**
     * Dismisses the dialog with the given id and forgets it, so the next show builds it anew.
     */
    public void betterRemoveDialog(int id) {
        mShownDialogs.remove(id);
        try {
            removeDialog(id);
        } catch (Exception e) {
            // the dialog was never shown
        }
    }

    public boolean betterHasDialogsShowing() {
        return !mShownDialogs.isEmpty();
    }

    public void betterRemoveAllDialogs() {
        for (Integer id : new HashSet<>(mShownDialogs)) {
            betterRemoveDialog(id);
        }
    }

    public boolean isDialogShowing(int id) {
        return mShownDialogs.contains(id);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        mDialogsById.put(id, dialog);
        super.onPrepareDialog(id, dialog, args);
    }

    /**
     * The dialog shown for the given id; null when none is showing.
     */
    public Dialog getDialogById(int id) {
        return isDialogShowing(id) ? mDialogsById.get(id) : null;
    }

    /**
     * An indeterminate progress dialog with the given message.
     */
    public Dialog buildProgressDialog(String message, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * The content view of the screen, e.g. to show a snackbar on.
     */
    public View getRootView() {
        return findViewById(android.R.id.content);
    }

    @Override
    public Toolbar getToolbar() {
        return null;
    }

    @Override
    public boolean shouldToolbarCastShadow() {
        return true;
    }

    public String getTitleText() {
        return null;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        refreshTitle();
        View customView = getCustomView();
        if (customView != null && getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(customView);
        }
    }

    /**
     * Puts the screen's own title (getTitleText) in its title bar; without one the bar keeps the
     * manifest's label, the app's name.
     */
    protected void refreshTitle() {
        String title = getTitleText();
        if (title != null) {
            setTitle(title);
        }
    }

    /**
     * A view shown in the toolbar in place of the title; none here.
     */
    public View getTitleCustomView() {
        return null;
    }

    /**
     * A view shown in the toolbar; none here.
     */
    public View getCustomView() {
        return null;
    }

    /**
     * The menu resource for the toolbar; 0 for none.
     */
    public int getOptionMenuResId() {
        return 0;
    }

    public void onActionBarHomeIconClicked() {
        finish();
    }

    /**
     * Updates the toolbar of the screen.
     */
    public void refreshActionBar() {
        if (isExited()) {
            return;
        }
        refreshTitle();
        refreshActionBarInternal(false);
    }

    protected void refreshActionBarInternal(boolean clean) {
        if (getToolbar() != null) {
            ActionBarUtils.refreshToolbarShadow2(this, this);
        }
    }

    /**
     * The indeterminate progress bar of the screen's layout; null when there is none.
     */
    public SmoothProgressBar getProgressBar() {
        if (mProgressBar == null) {
            mProgressBar = ActionBarUtils.getIndeterminateProgressBar(this);
        }
        return mProgressBar;
    }

    public void setSmoothProgressBarVisibility(boolean visible) {
        SmoothProgressBar progressBar = getProgressBar();
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The name of the screen for tracking.
     */
    public String getGAName() {
        return getClass().getSimpleName();
    }

    @Override
    public android.app.Activity self() {
        return this;
    }
}
