package com.evernote.messages;

import android.view.MotionEvent;

/**
 * An interface that similar to View.onTouch but only intercept touch event instead of consuming the touch event.
 */
public interface TouchInterceptor {

    /**
     * Indicates whether the touch event should be intercepted or not.
     *
     * See {@link android.view.View.OnTouchListener#onTouch(android.view.View, MotionEvent)}
     *
     * @param touchEvent The MotionEvent object containing full information
     *        about the event.
     *
     * @return True if the event should be intercepted
     */
    boolean onInterceptTouch(MotionEvent touchEvent);

}
