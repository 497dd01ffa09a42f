/*
 * Runs on the UI thread after the background check finds a different server USN. A matching
 * content hash refreshes the note and, unless failures are being reported, signals the remote
 * update; otherwise it shows the lock banner text.
 */
package com.evernote.ui.note;

class SmartNoteRefreshRunnable implements Runnable {
    final SmartNoteUpdater updater;
    final boolean sameContent;

    SmartNoteRefreshRunnable(SmartNoteUpdater updater, boolean sameContent) {
        this.updater = updater;
        this.sameContent = sameContent;
    }

    @Override
    public void run() {
        if (sameContent) {
            updater.fragment.onNoteRefreshed();
            if(!updater.postFailure) {
                updater.fragment.onNoteRemoteUpdated();
            }
        } else {
            updater.fragment.showLockBannerText();
        }
    }
}
