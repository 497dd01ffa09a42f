package com.evernote.ui;

/**
 * Switch for the edit lock of shared notes: the editor takes, keeps and releases the note's lock
 * as it resumes, pauses and closes.
 */
public final class NoteLocking {
    public static final boolean ENABLED = true;

    private NoteLocking() {
    }
}
