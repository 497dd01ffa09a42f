/*
 * Runs Runnables on the main thread, on a background thread, or after a delay. runAfterDelay
 * checks its arguments, then a new thread sleeps and passes the runnable to runOnMainThread or
 * runOnBackgroundThread. Those two run it in place when already on the right thread, and otherwise
 * post it to the main Handler or start a new Thread. Their boolean result is true only when the
 * work was handed to another thread.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.ui.helper.AppHelper;
import logging2.TagLogger;

public class ThreadUtils {

    protected static final TagLogger LOG = TagLogger.forClass(ThreadUtils.class);

    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the main
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runAfterDelay(long delayMs, final boolean runOnMainThread, @Nullable final Runnable runnable) {
        if (delayMs < 0) {
            LOG.warn("runAfterDelay - delayMs is negative; setting to 0");
            delayMs = 0L;
        }
        if (null == runnable) {
            LOG.warn("runAfterDelay - runnable is null; aborting");
            return;
        }
        runAfterDelayImpl(delayMs, runOnMainThread, runnable);
    }

    private static void runAfterDelayImpl(final long delayMs, final boolean runOnMainThread, @NonNull final Runnable runnable) {
        LOG.debug("runAfterDelayImpl - delayMs = " + delayMs + "; runOnMainThread = " + runOnMainThread);
        // Each call starts its own thread. If the sleep is interrupted, that is logged and the
        // runnable runs early.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (Exception e) {
                    LOG.warn("runAfterDelayImpl - exception thrown while sleeping: ", e);
                }
                LOG.debug("runAfterDelayImpl - delay done; calling run() on runnable");
                if (runOnMainThread) {
                    runOnMainThread(runnable);
                } else {
                    // Called from the delay thread, which is not the main thread, so the runnable
                    // runs right here on that thread.
                    runOnBackgroundThread(runnable);
                }
            }
        }).start();
    }

    public static boolean runOnBackgroundThread(@Nullable final Runnable runnable) {
        if (null == runnable) {
            LOG.warn("runOnBackgroundThread - runnable is null; aborting and returning false");
            return false;
        } else {
            if (AppHelper.isOnMainThread()) {
                new Thread(runnable).start();
                return true;
            } else {
                runnable.run();
                // Returns false even though the runnable has run, because it ran inline and was
                // not handed off.
                return false;
            }
        }
    }

    public static boolean runOnMainThread(@Nullable final Runnable runnable) {
        if (null == runnable) {
            LOG.warn("runOnMainThread - runnable is null; aborting and returning false");
            return false;
        } else {
            if (AppHelper.isOnMainThread()) {
                runnable.run();
                // The same rule applies here: running in place on the main thread gives false, and
                // posting to the Handler gives true.
                return false;
            } else {
                mainHandler.post(runnable);
                return true;
            }
        }
    }

}
