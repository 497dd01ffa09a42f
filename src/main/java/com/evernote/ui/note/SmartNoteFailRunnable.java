/*
 * Posted to the UI thread when the background note check fails, to show the lock banner text.
 */
package com.evernote.ui.note;

class SmartNoteFailRunnable implements Runnable {
    final SmartNoteUpdater updater;

    SmartNoteFailRunnable(SmartNoteUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void run() {
        updater.fragment.showLockBannerText();
    }
}
