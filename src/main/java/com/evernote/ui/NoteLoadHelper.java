package com.evernote.ui;

/**
 * Helper for loading a note into a note view. No member is used yet.
 */
public class NoteLoadHelper {
}
