package com.evernote.ui.pinlock;

/**
 * Injects the pin lock screen.
 */
public interface PinLockComponent {
    void inject(PinLockActivity activity);
}
