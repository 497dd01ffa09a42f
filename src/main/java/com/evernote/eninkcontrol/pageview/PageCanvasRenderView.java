package com.evernote.eninkcontrol.pageview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import buffer.SharedBufferSupport;
import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.surface.zerolatency.LiveStrokesOverlayView;

import render.InkRenderer;

/**
 * Software renderer view: draws the pages of a PageViewController with a PageCanvasRenderer, and
 * holds the live-strokes overlay surface on top. Touches and layout go to the controller.
 */
public class PageCanvasRenderView extends FrameLayout implements InkRenderer {

    private PageViewController controller;
    private PageCanvasRenderer renderer;
    private LiveStrokesOverlayView overlay;

    /** 1 draws continuously, 0 only on request. */
    private int renderMode = 0;

    public PageCanvasRenderView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public PageCanvasRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    @Override
    public void setController(PageViewController controller) {
        this.controller = controller;
        renderer = new PageCanvasRenderer(controller, this);
        overlay = new LiveStrokesOverlayView(getContext(), renderer);
        addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        renderer.setOverlay(overlay);
    }

    @Override
    public void onRegionInvalidated(PURectF dirty) {
        if (renderer != null) {
            renderer.invalidateArea(dirty);
        }
    }

    @Override
    public void requestRender() {
        postInvalidate();
    }

    @Override
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        postInvalidate();
    }

    @Override
    public void onPause() {
        if (renderer != null) {
            renderer.stopRenderThread();
        }
    }

    @Override
    public void onResume() {
        postInvalidate();
    }

    /**
     * Switches the shared-buffer mode; returns the new state.
     */
    public boolean toggleSharedBufferMode() {
        return SharedBufferSupport.toggle();
    }

    /**
     * Switches live strokes between the overlay surface and onDraw; returns true when they go to
     * the surface.
     */
    public boolean toggleLiveStrokesRendering() {
        return renderer != null && renderer.toggleOverlay();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (renderer != null) {
            renderer.onSurfaceChanged(w, h);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (controller != null) {
            controller.relayout(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer != null) {
            renderer.drawPages(canvas);
        }
        if (renderMode == 1) {
            postInvalidate();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (renderer != null) {
            renderer.onHostDetached();
        }
        super.onDetachedFromWindow();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller != null && controller.proceedTouchEvent(this, event);
    }
}
