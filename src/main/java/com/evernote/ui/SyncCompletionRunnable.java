/*
 * Finishes a notebook selection on the main thread after SyncStatusChecker has read the usn: when
 * an upload is needed it shows the progress bar and enqueues an upload with the fragment as
 * listener, whose onRequestClosed returns the result; otherwise the result is returned at once.
 */
package com.evernote.ui;

import android.view.View;

import com.evernote.ui.helper.UploadQueue;

class SyncCompletionRunnable implements Runnable {
    final SyncStatusChecker checker;
    final boolean needsUpload;

    SyncCompletionRunnable(SyncStatusChecker checker, boolean needsUpload) {
        this.checker = checker;
        this.needsUpload = needsUpload;
    }

    @Override
    public void run() {
        if (needsUpload) {
            checker.fragment.progressBar.setVisibility(View.VISIBLE);
            UploadQueue.getInstance().enqueue(checker.fragment.getAccount(), checker.guid,
                    checker.linked, checker.business, checker.title, checker.permissions,
                    checker.fragment.maxUploadWaitMs, checker.fragment);
        } else {
            checker.fragment.returnNotebookResult(checker.guid, checker.linked, checker.business,
                    checker.title, checker.permissions);
        }
    }
}
