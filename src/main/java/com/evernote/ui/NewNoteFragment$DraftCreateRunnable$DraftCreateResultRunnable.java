/*
 * Applies the result of DraftCreateRunnable on the fragment's handler. The progress dialog is
 * hidden first in every case. If the composer was not ready, nothing more happens. A detached
 * fragment exits drafts. An attached one either starts the new note from the intent or shows the
 * message and leaves the note.
 */
package com.evernote.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.util.ToastUtils;

@SuppressWarnings("Convert2Lambda")
class NewNoteFragment$DraftCreateRunnable$DraftCreateResultRunnable implements Runnable {

    final NewNoteFragment$DraftCreateRunnable createRunnable;
    final boolean notReady;
    final String message;

    NewNoteFragment$DraftCreateRunnable$DraftCreateResultRunnable(NewNoteFragment$DraftCreateRunnable createRunnable, boolean notReady, String message) {
        this.createRunnable = createRunnable;
        this.notReady = notReady;
        this.message = message;
    }

    @Override
    public void run() {
        createRunnable.fragment.hideProgressDialog();
        if (notReady) {
            return;
        }
        if (!createRunnable.fragment.isAttachedToActivity()) {
            createRunnable.fragment.exitDrafts2(true);
            return;
        }
        // Editing starts only with a draft and an empty message. A null draft or any error message
        // ends with the toast and exitNote.
        if (createRunnable.fragment.draft != null && TextUtils.isEmpty(message)) {
            createRunnable.fragment.startNewNote2(createRunnable.intent);
            createRunnable.fragment.initNoteHeaderView();
        } else {
            new ToastUtils.ToastBuilder(message, Toast.LENGTH_LONG)
            .untracked().show();
            createRunnable.fragment.exitNote();
        }
    }

}
