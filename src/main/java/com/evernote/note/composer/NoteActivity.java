package com.evernote.note.composer;

/**
 * The note editor activity that the note navigation opens when the new editor is on.
 */
public class NoteActivity extends NewNoteActivity {
}
