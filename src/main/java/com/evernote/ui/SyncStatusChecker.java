/*
 * Runs on the thread started by selectNotebook, treats a usn of zero or less as needing upload,
 * clears every pending callback on the fragment's shared mainHandler, and posts a
 * SyncCompletionRunnable carrying the selection.
 */
package com.evernote.ui;

class SyncStatusChecker implements Runnable {
    final NotebookPickerFragment fragment;
    final String guid;
    final boolean linked;
    final boolean business;
    final String title;
    final int permissions;

    SyncStatusChecker(NotebookPickerFragment fragment, String guid, boolean linked, boolean business, String title, int permissions) {
        this.fragment = fragment;
        this.guid = guid;
        this.linked = linked;
        this.business = business;
        this.title = title;
        this.permissions = permissions;
    }

    @Override
    public void run() {
        final boolean needsUpload = fragment.getAccount().getNotebookProvider()
                .getNotebookUsn(guid, linked) <= 0;
        fragment.mainHandler.removeCallbacksAndMessages(null);
        fragment.mainHandler.post(new SyncCompletionRunnable(this, needsUpload));
    }
}
