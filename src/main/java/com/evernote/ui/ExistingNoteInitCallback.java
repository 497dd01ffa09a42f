/*
 * Runs after the rich-text composer fires its action. It passes the parser and attachment map that
 * NewNoteInitTask gathered to the fragment's startEditing2, then may show dialog 3409. Any
 * exception is logged and reported instead of being propagated.
 */
package com.evernote.ui;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.util.SystemUtils;

class ExistingNoteInitCallback implements RichTextComposer.ActionCallback {
    final NewNoteInitTask initTask;

    ExistingNoteInitCallback(NewNoteInitTask initTask) {
        this.initTask = initTask;
    }

    @Override
    public void onAction() {
        try {
            initTask.outer.startEditing2(initTask.parser, initTask.attachmentMap);
            NewNoteFragment newNoteFragment = initTask.outer;
            // The dialog shows only for an editable, existing note whose getElapsedTime() reaches
            // the account's max note size and whose cursorPosition lacks hasBit4.
            if (newNoteFragment.isEditable && newNoteFragment.getElapsedTime() >= initTask.outer.getAccount().getAccountInfo().getMaxNoteSize() && !flags.PermissionFlags.hasBit4(initTask.outer.cursorPosition) && !initTask.outer.isNewNote) {
                initTask.outer.betterShowDialog(3409);
            }
        } catch (Exception e) {
            NewNoteFragment.LOG.error("initExistingNote()", e);
            SystemUtils.reportException(e);
        }
    }
}
