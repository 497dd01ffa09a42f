/*
 * A LinearLayout whose touch handling can be handed to a MotionInterceptor. While one is set, both
 * the intercept step and the touch step return its answer; with none set, the layout behaves like
 * a plain LinearLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import logging2.TagLogger;

public class InterceptableLinearLayout extends LinearLayout {

    @SuppressWarnings("unused")
    protected static final TagLogger logger = TagLogger.forClass(InterceptableRelativeLayout.class);
    private MotionInterceptor touchInterceptor = null;

    public InterceptableLinearLayout(Context context) {
        super(context);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true here takes the gesture away from the child views, so an interceptor that
        // says yes keeps the rest of that gesture from the children.
        if (touchInterceptor != null) {
            return touchInterceptor.interceptTouch(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // With an interceptor set, the LinearLayout's own touch handling, including click
        // handling, is skipped.
        if (touchInterceptor != null) {
            return touchInterceptor.interceptTouch(motionEvent);
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    public void setTouchInterceptor(@Nullable MotionInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }
}
