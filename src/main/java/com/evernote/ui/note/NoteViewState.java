package com.evernote.ui.note;

/**
 * View state of the note viewer, kept by NoteViewFragment for the life of the fragment.
 */
public class NoteViewState {

    public NoteViewState() {
    }
}
