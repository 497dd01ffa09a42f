package com.evernote.ui;

/**
 * Switch for pushing a linked note with a pending upload straight to its notebook when the
 * editor closes, instead of waiting for the next sync.
 */
public final class LinkedSyncFlags {
    public static boolean enabled = true;

    private LinkedSyncFlags() {
    }
}
