/*
 * Routes FrameLayout touch handling through a GestureTouchHandler created by each constructor. The
 * public setters only pass settings to it, so swipe, edge and click behaviour can be changed at
 * any time after construction.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import gesture.GestureListener;

public class EFrameLayout extends FrameLayout {

    private GestureTouchHandler touchHandler;

    public EFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createTouchHandler(context);
    }

    public EFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createTouchHandler(context);
    }

    public EFrameLayout(Context context) {
        super(context);
        createTouchHandler(context);
    }

    private void createTouchHandler(final Context context) {
        touchHandler = new GestureTouchHandler(context, this);
    }

    /**
     * The handler alone chooses whether children keep the gesture. It takes it once a horizontal
     * drag is recognized, or always in click mode.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return touchHandler.shouldIntercept(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When interception is off, the layout behaves like a plain FrameLayout for its own
        // touches.
        if (touchHandler.interceptEnabled) {
            return touchHandler.handleTouchEvent(ev);
        } else {
            return super.onTouchEvent(ev);
        }
    }

    public void setEdgeOnlyTouchMode(boolean edgeOnly, boolean edgeFromRight) {
        touchHandler.setEdgeOnlyTouchMode(edgeOnly, edgeFromRight);
    }

    /**
     * Enables the handler's click mode, which intercepts every event from the children.
     */
    public void setHizackTouchEvents(boolean enable) {
        touchHandler.setClickEnabled(enable);
    }

    public void setInterceptTouchEvent(boolean enable) {
        touchHandler.setInterceptEnabled(enable);
    }

    public void setOnMoveListener(final GestureListener listener) {
        touchHandler.setListener(listener);
    }
}
