package com.evernote.ui.helper;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

/**
 * The looper of one shared background thread, started on first use. Handlers built on it run
 * their work off the main thread, one message at a time.
 */
public class BackgroundLooper {

    private static HandlerThread thread;

    public static synchronized Looper getLooper() {
        if (thread == null) {
            thread = new HandlerThread("BackgroundLooper", Process.THREAD_PRIORITY_BACKGROUND);
            thread.start();
        }
        return thread.getLooper();
    }
}
