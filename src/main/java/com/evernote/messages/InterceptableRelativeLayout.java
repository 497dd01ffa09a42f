/*
 * A RelativeLayout that hands all touch handling to a pluggable TouchInterceptor and reports size
 * changes to a listener. While an interceptor is set, both the intercept path and the touch path
 * return its answer, and the base class touch handling is skipped. With no interceptor, the layout
 * intercepts nothing and handles touches as a plain RelativeLayout.
 */
package com.evernote.messages;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import logging2.TagLogger;

public class InterceptableRelativeLayout extends RelativeLayout {
	
    protected static final TagLogger LOGGER = TagLogger.forClass(InterceptableRelativeLayout.class);

	/**
	 * Null by default; setting it back to null restores normal touch handling.
	 */
	private TouchInterceptor touchInterceptor = null;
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

    /**
     * Set the touch interceptor
     *
     * @param touchInterceptor the listener
     */
	public void setTouchInterceptor(@Nullable TouchInterceptor touchInterceptor) {
		this.touchInterceptor = touchInterceptor;
	}

    /**
     * Set the size changed listener
     *
     * @param sizeChangedListener the listener
     */
    public void setSizeChangedListener(SizeChangedListener sizeChangedListener) {
        this.sizeChangedListener = sizeChangedListener;
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
    	if (touchInterceptor != null) {
    		// Returning true here takes the rest of the gesture away from child views, and Android
    		// then delivers it to onTouchEvent.
    		return touchInterceptor.onInterceptTouch(event);
    	}
    	return false;
    }

    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	if (touchInterceptor != null) {
    		// The same interceptor also sees events that reach the layout itself, so
    		// RelativeLayout's own onTouchEvent is never called while one is set.
    		return touchInterceptor.onInterceptTouch(event);
    	}
    	return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The base class runs first, so the listener sees the new size after the view has stored
        // it.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            sizeChangedListener.sizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * May be left unset; size changes are then only handled by the base class.
     */
    public interface SizeChangedListener {
        /**
         * Notify the listener of a change in size
         *
         * @param w    New width
         * @param h    New height
         * @param oldw Old width
         * @param oldh Old height
         */
        public void sizeChanged(int w, int h, int oldw, int oldh);
    }
}
