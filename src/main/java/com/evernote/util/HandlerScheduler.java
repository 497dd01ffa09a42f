/*
 * Runs Event tasks on a given Looper's thread after a delay, optionally cancelling pending runs
 * first. A task with a priority goes out as a Message whose what is that priority and whose obj is
 * the task; handleMessage runs it and logs any exception. A task without a priority is posted as a
 * plain Runnable.
 */
package com.evernote.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import logging2.TagLogger;

public class HandlerScheduler implements EventListener {
    private static final TagLogger log = TagLogger.forClass(SvgImageUtil.class);

    private final Handler handler;

    public HandlerScheduler(Looper looper) {
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                try {
                    ((Runnable)msg.obj).run();
                } catch (Exception ex) {
                    log.error("Failed handleMessage", ex);
                }
            }
        };
    }

    private void cancelTask(Event task) {
        if (task.isPrioritySet()) {
            // Removing by priority drops every pending message with that what, including other
            // tasks that share the priority.
            handler.removeMessages(task.getPriority());
        } else {
            handler.removeCallbacks(task);
        }
    }

    private void scheduleTask(Event task, long delayMs) {
        if (task.isPrioritySet()) {
            Message msg = handler.obtainMessage(task.getPriority(), task);
            handler.sendMessageDelayed(msg, delayMs);
        } else {
            handler.postDelayed(task, delayMs);
        }
    }

    @Override
    public void onEvent(Event task, long delay, boolean restart) {
        if (restart) {
            cancelTask(task);
        }
        scheduleTask(task, delay);
    }
}
