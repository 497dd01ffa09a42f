package com.evernote.publicinterface.clip;

/**
 * Where a queued web clip stands: PENDING waits for the clipper, SAVED has its content written
 * into the note's folder.
 */
public enum ClipStatus {
    PENDING,
    SAVED
}
