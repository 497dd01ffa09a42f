/*
 * Handles cancelling the offline-notebook choice dialog by linking the shared notebook with META
 * privilege, the same result as when offline notebooks are not allowed, and then dismissing the
 * dialog. It reaches the fragment and share info through the AddToNotebookClickListener that
 * created it.
 */
package com.evernote.ui.notebook;

import android.content.DialogInterface;

import model.codes.SharePrivilege;

class OfflineChoiceCancelListener implements DialogInterface.OnCancelListener {
    final AddToNotebookClickListener addToNotebookClickListener;

    OfflineChoiceCancelListener(AddToNotebookClickListener addToNotebookClickListener) {
        this.addToNotebookClickListener = addToNotebookClickListener;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        addToNotebookClickListener.notebookFragment.linkSharedNotebook(addToNotebookClickListener.shareInfo, SharePrivilege.META);
        dialogInterface.dismiss();
    }
}
