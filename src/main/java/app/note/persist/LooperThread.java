/*
 * Background thread that prepares a Looper, creates a Handler for the given callback on it, and
 * then loops. After start(), callers must call waitUntilReady before touching handler, because
 * handler stays null until run() creates it.
 */
package app.note.persist;

import android.os.Handler;
import android.os.Looper;

import logging2.TagLogger;

/**
 * Thread running a Looper with a Handler for the given callback.
 */
class LooperThread extends Thread {

    protected static final TagLogger LOG = TagLogger.forTag(LooperThread.class.getSimpleName());

    private boolean ready = false;
    public Handler handler = null;
    private Handler.Callback callback;

    public LooperThread(Handler.Callback cb) {
        callback = cb;
    }

    public synchronized boolean waitUntilReady() {
        // Interruptions are ignored and the wait resumes, so this only returns once markReady has
        // run.
        while (!ready) {
            try {
                wait();
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        return ready;
    }

    public synchronized void markReady() {
        this.ready = true;
        notify();
    }

    public void run() {
        LOG.debug("run()::started");
        Looper.prepare();
        handler = new Handler(callback);
        markReady();
        Looper.loop();
        LOG.debug("run()::loop called");
    }
}
