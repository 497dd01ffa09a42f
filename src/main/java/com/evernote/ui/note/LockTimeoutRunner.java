/*
 * Runs on the fragment's handler after a lock-timeout save finishes. It reloads the rich text from
 * the note, using an attachment map of the draft's resources (or null when there is no draft
 * manager), then exits edit mode and releases the lock.
 */
package com.evernote.ui.note;

import java.io.IOException;

class LockTimeoutRunner implements Runnable {

    final LockTimeoutCallback callback;

    LockTimeoutRunner(LockTimeoutCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            CeNoteFragment.LOG.debug("lock:handleSyvoTroTimeout(): setRichTextFromNote");
            callback.noteFragment.setRichTextFromNote2(callback.noteFragment.buildAttachmentMap2(callback.noteFragment.draftManager != null ? callback.noteFragment.draftManager.listResources() : null));
        } catch (IOException e) {
            CeNoteFragment.LOG.error("lock:failed to exit edit mode", e);
        }
        callback.noteFragment.exitEditMode2();
        callback.releaseLock();
    }

}
