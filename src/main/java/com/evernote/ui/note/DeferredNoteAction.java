/*
 * Carries the arguments for a note duplication. When run, it posts a DeferredNoteActionRunner to
 * the fragment's handler, so duplicateNote runs later on that handler's thread rather than in the
 * caller.
 */
package com.evernote.ui.note;

class DeferredNoteAction implements Runnable {

    final CeNoteFragment noteFragment;
    final String guid;
    final boolean flag;
    final String title;
    final String notebookGuid;
    final String tags;

    DeferredNoteAction(CeNoteFragment noteFragment, String guid, boolean flag, String title, String notebookGuid, String tags) {
        this.noteFragment = noteFragment;
        this.guid = guid;
        this.flag = flag;
        this.title = title;
        this.notebookGuid = notebookGuid;
        this.tags = tags;
    }

    @Override
    public void run() {
        noteFragment.mHandler.post(new DeferredNoteActionRunner(this));
    }

}
