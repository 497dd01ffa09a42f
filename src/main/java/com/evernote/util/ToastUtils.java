/*
 * Shows and cancels toasts from any thread by posting messages to a Handler on the main looper.
 * ToastBuilder holds the text, duration, gravity and offsets; show() posts the builder itself, and
 * the handler builds the Toast on the main thread. The handler records tracked toasts in a queue
 * of at most 10 weak references, which cancelAll later walks. In this class that queue is only
 * touched inside handleMessage, so all access runs on the main thread. A broadcast receiver path
 * lets other components ask for a toast by intent.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import app.AppContext;
import logging2.TagLogger;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class ToastUtils extends BroadcastReceiver {
    protected static final TagLogger LOGGER = TagLogger.forClass(ToastUtils.class);
    /**
     * Weak references let a shown toast be garbage-collected; cancelAll skips the ones already
     * cleared.
     */
    protected static final LinkedList<WeakReference<Toast>> toastQueue = new LinkedList<>();
    /**
     * Bound to the main looper at class load, so posting from a background thread still shows on
     * the UI thread.
     */
    protected static final Handler handler = new ToastHandler();

    public static class ToastBuilder {
        /**
         * 0 means no gravity call, and Gravity.NO_GRAVITY is 0, so the system's default placement
         * is kept.
         */
        int gravity;
        CharSequence text;
        /**
         * Only tracked toasts are added to the queue and so can be cancelled by cancelAll; the
         * short constructors default to true.
         */
        boolean track;
        int duration;
        int xOffset;
        int yOffset;

        public ToastBuilder(int duration, int gravity, boolean track, CharSequence text, int xOffset, int yOffset) {
            this.duration = duration;
            this.gravity = gravity;
            this.track = track;
            this.text = text;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public ToastBuilder(@StringRes int textResId) {
            // Defaults the duration to Toast.LENGTH_LONG.
            this(textResId, Toast.LENGTH_LONG);
        }

        public ToastBuilder(CharSequence text, int duration) {
            gravity = 0;
            track = true;
            xOffset = 0;
            yOffset = 0;
            this.text = text;
            this.duration = duration;
        }

        public ToastBuilder(@StringRes int textResId, int duration) {
            gravity = 0;
            track = true;
            xOffset = 0;
            yOffset = 0;
            // The string is resolved now, on the caller's thread, through the application context,
            // not when the toast is shown.
            text = AppContext.getContext()
                    .getResources()
                    .getString(textResId);
            this.duration = duration;
        }

        public ToastBuilder untracked() {
            track = false;
            return this;
        }

        public Toast build() {
            Toast toast = Toast.makeText(AppContext.getContext(), text, duration);
            // Offsets are ignored unless a gravity was set, because they only go through
            // setGravity.
            if (gravity != 0) {
                toast.setGravity(gravity, xOffset, yOffset);
            }
            return toast;
        }

        public ToastBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public ToastBuilder setOffset(int x, int y) {
            this.xOffset = x;
            this.yOffset = y;
            return this;
        }

        public void show() {
            // Null text, or text containing "com." or "exception", is dropped with no toast and no
            // message posted.
            if (text != null &&
                    !text.toString().contains("com.") &&
                    !text.toString().contains("exception")) {
                // The builder itself rides in the message, so changing it after show() but before
                // the handler runs changes the toast.
                Message.obtain(handler, ToastUtils.ToastHandler.SHOW_TOAST_MSG, this)
                        .sendToTarget();
            }
        }
    }
    /**
     * Posted like show(), so cancellation runs after any toast requests already queued from the
     * same thread.
     */
    public static void cancelAll() {
        Message.obtain(handler, ToastUtils.ToastHandler.CANCEL_ALL_TOAST_MSG)
                .sendToTarget();
    }

    public static Toast makeToast(@StringRes int msg, int length) {
        return new ToastBuilder(msg, length).build();
    }

    public static Toast makeToast(CharSequence msg, int length) {
        return new ToastBuilder(msg, length).build();
    }

    public static void showLong(@StringRes int msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void show(@StringRes int msg, int length) {
        // Passing NO_GRAVITY leaves gravity at 0, so no setGravity call is made.
        showWithGravity(msg, length, Gravity.NO_GRAVITY);
    }

    public static void showWithGravity(@StringRes int msg, int length, int gravity) {
        new ToastBuilder(msg, length)
            .setGravity(gravity)
            .show();
    }

    public static void showLongText(CharSequence text) {
        showText(text, Toast.LENGTH_LONG);
    }

    /**
     * From any thread, show a toast with the given message and specified length.
     * @param text The message to display in the toast.
     * @param length The length of the toast.
     */
    public static void showText(CharSequence text, int length) {
        new ToastBuilder(text, length).show();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The action must match exactly and the message must be non-empty; other intents are
        // ignored with no error.
        if (intent != null && "com.evernote.util.TOAST".equals(intent.getAction()) &&
                !TextUtils.isEmpty(intent.getStringExtra("EXTRA_MSG"))) {
            // A missing duration extra falls back to Toast.LENGTH_LONG.
            int duration = intent.getIntExtra("EXTRA_DURATION", Toast.LENGTH_LONG);
            ToastUtils.showText(intent.getStringExtra("EXTRA_MSG"), duration);
        }
    }

    private static class ToastHandler extends Handler {
        public static final int SHOW_TOAST_MSG = 1;
        public static final int CANCEL_ALL_TOAST_MSG = 2;

        public ToastHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message message) {
            try {
                switch (message.what) {
                    case SHOW_TOAST_MSG:
                        ToastBuilder builder = (ToastBuilder) message.obj;
                        Toast toast = builder.build();
                        toast.show();
                        if (builder.track) {
                            // Dropping the oldest before adding keeps the queue at 10; an 11th
                            // tracked toast pushes out the first, which cancelAll can then no
                            // longer reach.
                            if (toastQueue.size() == 10) {
                                toastQueue.removeFirst();
                            }
                            toastQueue.add(new WeakReference<>(toast));
                        }
                        break;

                    case ToastHandler.CANCEL_ALL_TOAST_MSG:
                        // An empty queue returns before the loop and the clear.
                        if (toastQueue.isEmpty()) {
                            return;
                        }

                        try {
                            // The inner catch keeps a failing cancel from skipping the clear
                            // below, though toasts after the failing one stay uncancelled.
                            for (WeakReference<Toast> ref : toastQueue) {
                                Toast t = ref.get();
                                if (t != null) {
                                    t.cancel();
                                }
                            }
                        } catch (Exception e) {
                            LOGGER.error("handleMessage - exception thrown: ", e);
                        }
                        // Cleared even after an error, so stale references never build up.
                        toastQueue.clear();
                        break;
                }
            } catch (Exception e) {
                // Any other failure, such as a cast error or a Toast build error, is logged and
                // swallowed, so the main thread does not crash.
                LOGGER.error("handleMessage - exception thrown: ", e);
            }
        }
    }
}
