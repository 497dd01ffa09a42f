/*
 * Second stage of DeferredNoteAction: on the handler, it passes the captured fields unchanged to
 * the fragment's duplicateNote.
 */
package com.evernote.ui.note;

class DeferredNoteActionRunner implements Runnable {

    final DeferredNoteAction action;

    DeferredNoteActionRunner(DeferredNoteAction action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.noteFragment.duplicateNote(action.guid, action.flag, action.title, action.notebookGuid, action.tags);
    }

}
