/*
 * The RelativeLayout version of the interceptable layout. A set MotionInterceptor answers both the
 * intercept step and the touch step, and each size change is forwarded to an optional listener
 * after the base class has handled it.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import logging2.TagLogger;

public class InterceptableRelativeLayout extends RelativeLayout {

    @SuppressWarnings("unused")
    protected static final TagLogger logger = TagLogger.forClass(InterceptableRelativeLayout.class);
    private MotionInterceptor touchInterceptor = null;
    private SizeChangedListener sizeChangedListener;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (touchInterceptor != null) {
            return touchInterceptor.interceptTouch(ev);
        } else {
            return false;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass runs first. The listener then receives the new and old sizes unchanged,
        // and the old values are 0 on the first layout after the view is attached.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.onSizeChanged3(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // While an interceptor is set, RelativeLayout's own touch handling, such as clicks, never
        // runs.
        if (touchInterceptor != null) {
            return touchInterceptor.interceptTouch(motionEvent);
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Only one listener is held. Passing a new one replaces the old one, and passing null stops
     * the callbacks.
     */
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }

    public void setTouchInterceptor(@Nullable MotionInterceptor touchInterceptor) {
        this.touchInterceptor = touchInterceptor;
    }

    public interface SizeChangedListener {
        void onSizeChanged3(int w, int h, int oldw, int oldh);
    }
}
