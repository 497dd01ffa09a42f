package com.evernote.ui.note;

/**
 * Lets the editor's composer ask its note screen whether it is busy with something that the
 * editor should not interrupt.
 */
public interface CeNoteRichTextListener {

    boolean isBusy();
}
