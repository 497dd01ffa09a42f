package com.evernote.task.ui.fragment.tasklistfragments;

import android.content.DialogInterface;

/**
 * The delete dialog's cancel button: closes the dialog and keeps the list.
 */
class DeleteDialogCancelListener implements DialogInterface.OnClickListener {

    private final BaseTaskListFragment<?> fragment;

    DeleteDialogCancelListener(BaseTaskListFragment<?> fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
