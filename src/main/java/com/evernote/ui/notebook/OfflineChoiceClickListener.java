/*
 * Handles the OK button of the offline-notebook choice dialog: the checkbox decides the privilege
 * used to link the shared notebook through the creating AddToNotebookClickListener's fragment, and
 * the dialog is dismissed afterwards.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.evernote.client.tracker.Tracker;

import model.codes.SharePrivilege;

class OfflineChoiceClickListener implements View.OnClickListener {
    final CheckBox checkBox;
    final Dialog dialog;
    final AddToNotebookClickListener addToNotebookClickListener;

    OfflineChoiceClickListener(AddToNotebookClickListener addToNotebookClickListener, CheckBox checkBox, Dialog dialog) {
        this.addToNotebookClickListener = addToNotebookClickListener;
        this.checkBox = checkBox;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        SharePrivilege priv;

        // A ticked box links with ALL and logs set_offline; an unticked box links with META and
        // logs ignore_offline, matching the cancel and non-offline paths.
        if (checkBox.isChecked()) {
            Tracker.trackEvent("shared_notebook", "recipient", "set_offline", 0L);
            priv = SharePrivilege.ALL;
        } else {
            priv = SharePrivilege.META;
            Tracker.trackEvent("shared_notebook", "recipient", "ignore_offline", 0L);
        }

        addToNotebookClickListener.notebookFragment.linkSharedNotebook(addToNotebookClickListener.shareInfo, priv);
        // Dismissed only after the link call returns, through the dialog reference given at
        // construction.
        dialog.dismiss();
    }
}
