/*
 * Runs on the main thread and inserts the pending thread's text through its composer's
 * insertTextNow once that thread's wait is over.
 */
package com.evernote.note.composer.richtext;

class PendingTextRunnable implements Runnable {
    final PendingTextThread thread;

    PendingTextRunnable(PendingTextThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        this.thread.composer.insertTextNow(this.thread.text);
    }
}
