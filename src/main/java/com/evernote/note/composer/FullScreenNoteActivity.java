package com.evernote.note.composer;

/**
 * The note editor shown full screen. NewNoteActivity checks for this class when it relaunches a
 * note into its "alone" variant, so the full-screen form is kept.
 */
public class FullScreenNoteActivity extends NewNoteActivity {
}
