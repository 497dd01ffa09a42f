package com.evernote.ui;

import android.app.Dialog;

import java.util.HashSet;
import java.util.Set;

/**
 * Base activity with managed dialogs: subclasses build a dialog for an id in buildDialog, and show
 * or remove it by id. Dialogs are managed by the activity, so they come back after a
 * configuration change.
 */
public class BetterActivity extends ENActivity {

    /**
     * Ids of the dialogs shown through betterShowDialog and not yet removed.
     */
    protected final Set<Integer> mShownDialogs = new HashSet<>();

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
     * Shows the dialog with the given id. Nothing is shown once the activity is finishing.
     */
    public void betterShowDialog(int id) {
        if (isFinishing() || isExited()) {
            return;
        }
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
}
