package com.evernote.ui.pinlock;

/**
 * Injects the fingerprint fragment of the pin lock screen.
 */
public interface FingerprintFragmentComponent {
    void inject(PinLockActivity.FingerprintFragment fragment);
}
