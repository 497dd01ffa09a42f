/*
 * Compares the open note with its server copy off the UI thread. Notes with local or unsaved
 * changes are skipped; otherwise the server note is downloaded and its update sequence number
 * compared with the local one. Equal numbers call onNoteRemoteUpdated directly on this thread,
 * while a difference posts SmartNoteRefreshRunnable with whether the content hashes match.
 * Failures are logged and, when postFailure is set, reported through SmartNoteFailRunnable.
 */
package com.evernote.ui.note;

import java.util.Arrays;

import app.syvotro.NoteSyncHelper;

import account3.Note;

class SmartNoteUpdater implements Runnable {
    final SingleNoteFragment fragment;
    /**
     * Set from refreshNoteAsync's showRefreshProgress. It decides whether failures are posted and,
     * in SmartNoteRefreshRunnable, whether onNoteRemoteUpdated is skipped.
     */
    final boolean postFailure;

    SmartNoteUpdater(SingleNoteFragment fragment, boolean postFailure) {
        this.fragment = fragment;
        this.postFailure = postFailure;
    }

    @Override
    public void run() {
        try {
            if (fragment.getNoteGuid2() == null) {
                return;
            }

            //do local checks to see if we can skip
            if (!fragment.getAccount().getSearchHelper().hasLocalChanges(fragment.getNoteGuid2(), fragment.linked)
                    && !fragment.isNoteExistsUnsavedChanges(3)) {
                //check remote states
                Note remoteNote = NoteSyncHelper.getInstance().downloadNote(fragment.getAccount(), fragment.getNoteGuid2());
                int localUsn = fragment.getAccount().getSearchHelper().getUsn(fragment.getNoteGuid2(), fragment.linked);
                if (remoteNote.getUpdateSequenceNum() == localUsn) {
                    // Called on this worker thread, unlike the refresh and failure paths, which
                    // are posted to mHandler.
                    fragment.onNoteRemoteUpdated();
                } else {
                    final boolean sameContent = Arrays.equals(remoteNote.getContentHash(), fragment.getContentHash());
                    SingleNoteFragment.LOG.debug("smartNoteUpdate: refresh, server usn =" + remoteNote.getUpdateSequenceNum() + " currentUsn = "
                            + localUsn + " bSameContent=" + sameContent);
                    fragment.mHandler.post(new SmartNoteRefreshRunnable(this, sameContent));
                }
            }
        } catch (final Throwable t) {
            SingleNoteFragment.LOG.error("smartNoteUpdate: fail", t);
            if (postFailure) {
                fragment.mHandler.post(new SmartNoteFailRunnable(this));
            }
        }
    }
}
