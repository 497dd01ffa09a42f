/*
 * Shows ExpungeNoteDialogFragment in empty-trash mode with the given count, and takes the guid
 * list, linked flag and host fragment from the posting ExpungeCountThread.
 */
package com.evernote.ui;

class ExpungeDialogRunnable implements Runnable {
    final int count;
    final ExpungeCountThread countThread;

    ExpungeDialogRunnable(ExpungeCountThread t, int count) {
        this.countThread = t;
        this.count = count;
    }

    public void run() {
        NoteListDialogHelper.ExpungeNoteDialogFragment.newInstance(count, true, countThread.list, countThread.isLinked)
                .show(countThread.fragment.getChildFragmentManager(), "ExpungeNoteDialogFragment");
    }
}
