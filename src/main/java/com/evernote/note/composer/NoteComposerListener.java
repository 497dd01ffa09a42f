package com.evernote.note.composer;

/**
 * A listener for events in the NoteComposer.
 */
public interface NoteComposerListener {
    /**
     * Receives an AuthManager.AuthInfo with each composer event.
     */
    void onComposerEvent(AuthManager.AuthInfo data);
}
