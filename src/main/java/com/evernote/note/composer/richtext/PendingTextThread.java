/*
 * Delays one text insertion while the composer is still restoring focus. It waits on the
 * composer's focusLock for at most 500 ms, then posts a PendingTextRunnable to the composer's
 * main-thread handler, which performs the insertion.
 */
package com.evernote.note.composer.richtext;

class PendingTextThread extends Thread {
    final RichTextComposer composer;

    final String text;

    PendingTextThread(RichTextComposer composer, String text) {
        this.composer = composer;
        this.text = text;
    }

    @Override
    public void run() {
        try {
            synchronized (this.composer.focusLock) {
                // The flag is checked under the lock, so a notifyAll sent once focusPending is
                // cleared cannot slip in between the check and the wait.
                if (this.composer.focusPending) {
                    this.composer.focusLock.wait(500L);
                }
            }
        } catch (InterruptedException interruptedException) {
        }
        // Reached after a timeout, a notify or an interruption alike, so the text is always posted
        // for insertion on the main thread.
        this.composer.handler.post(new PendingTextRunnable(this));
    }
}
