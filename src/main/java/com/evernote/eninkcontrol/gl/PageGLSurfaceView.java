/*
 * Hosts the page renderer in a GLSurfaceView and forwards layout and touch input to a
 * PageViewController. setController must run once, before the first layout or touch event, because
 * onLayout and onTouchEvent call the controller without a null check. setController installs
 * GpuPageRenderer for a scrollable controller and PageRenderer otherwise, then switches to
 * on-demand rendering. As an InkRenderer, every region invalidation becomes a full-frame render
 * request. The rotation setters only log and never pass the value to the base class, so rotation
 * set through them does not reach the view.
 */
package com.evernote.eninkcontrol.gl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;

import com.evernote.eninkcontrol.model.PURectF;
import com.evernote.eninkcontrol.pageview.PageViewController;

import render.InkRenderer;
import logging2.TagLogger;

public class PageGLSurfaceView extends GLSurfaceView implements InkRenderer {

    private PageViewController controller;
    private Renderer           renderer;


    public PageGLSurfaceView(Context context) {
        super(context);

        initGl(context);
    }

    public PageGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initGl(context);
    }

    /**
     * Asks for an OpenGL ES 2.0 context with 8 bits per RGBA channel and no depth or stencil
     * buffer. GLSurfaceView only accepts these EGL settings before setRenderer, which is why this
     * runs from the constructors.
     */
    private void initGl(Context context) {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);

        getHolder().setFormat(PixelFormat.RGBA_8888);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);

    }

    @Override
    public void onRegionInvalidated(PURectF dirty) {
        // The dirty rectangle is not used here; on the next frame PageRenderer gets the region to
        // redraw from the page's own dirty rectangle.
        requestRender();
    }

    @Override
    protected void onAnimationStart() {
        TagLogger.verbose("============= onAnimationStart(): ");

        super.onAnimationStart();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        TagLogger.verbose("============= onConfigurationChanged(): before");
        super.onConfigurationChanged(newConfig);
        TagLogger.verbose("============= onConfigurationChanged(): after");

        clearAnimation();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        TagLogger.verbose(String.format("============= onLayout(): entrance {%d,%d,%d,%d}", left, top, right, bottom));
        super.onLayout(changed, left, top, right, bottom);

        // Layout is forwarded on every pass, so the controller has to be set by this point.
        controller.relayout(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return controller.proceedTouchEvent(this, event);
    }

    @Override
    public void setController(PageViewController controller) {
        this.controller = controller;
        if (controller.isScrollable()) {
            renderer = new GpuPageRenderer(getContext(), controller, this);
        }
        else {
            renderer = new PageRenderer(getContext(), controller, this);
        }

        // GLSurfaceView accepts setRenderer only once, so a second setController call fails here.
        // setRenderMode has to come after it because the render thread exists only once a renderer
        // is set.
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        clearAnimation();
    }

    @Override
    public void setRotation(float rotation) {
        TagLogger.verbose("============= setRotation(): ");
    }

    @Override
    public void setRotationX(float rotationX) {
        TagLogger.verbose("============= setRotationX(): ");
    }

    @Override
    public void setRotationY(float rotationY) {
        TagLogger.verbose("============= setRotationY(): ");
    }

    @Override
    public void startAnimation(Animation animation) {
        TagLogger.verbose("============= setAnimation(): ");
        super.startAnimation(animation);
    }
}
