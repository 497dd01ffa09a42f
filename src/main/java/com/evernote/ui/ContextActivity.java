/*
 * Hosts a ContextFragment built from the launching intent, and opts out of PIN locking and
 * account-change listening.
 */
package com.evernote.ui;

/**
 * Contextual activity wrapper
 */
public class ContextActivity extends EvernoteFragmentActivity {

    @Override
    public EvernoteFragment createFragment() {
        return ContextFragment.newInstance(getIntent());
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }
}
