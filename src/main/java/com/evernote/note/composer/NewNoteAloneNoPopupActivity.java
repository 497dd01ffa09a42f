package com.evernote.note.composer;

/**
 * The stand-alone note editor, opened for one note without the popup form.
 */
public class NewNoteAloneNoPopupActivity extends NewNoteAloneActivity {
}
