package com.evernote.util;

import account3.Note;
import account3.Resource2;

/**
 * Receives the notes and resources of an export as ArrowOperation parses them. The prepare calls
 * come at the open tag, with the object still empty; the save calls come at the close tag, with
 * the object complete.
 */
public interface SyncEventListener {

    void prepareNote(Note note);

    void prepareResource(Note note, Resource2 resource);

    void saveResource(Note note, Resource2 resource);

    void saveNote(Note note);
}
