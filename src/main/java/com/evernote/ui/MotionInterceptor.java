package com.evernote.ui;

import android.view.MotionEvent;

/**
 * Allows a motion event to be intercepted.
 */
public interface MotionInterceptor {

    /**
     * Called when a motion event occurs.
     *
     * @param ev The motion event.
     * @return True if the event was consumed, false otherwise
     */
    boolean interceptTouch(MotionEvent ev);
}
