package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.eninkcontrol.model.PUPointF;
import com.evernote.eninkcontrol.model.PURectF;

/**
 * Transparent view laid over the page renderer. It draws the selection path of its
 * PageViewController and gets the controller's layout and content notifications. Touches pass
 * through to the renderer below.
 */
public class PageView extends View {

    private PageViewController controller;

    public PageView(Context context) {
        super(context);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(PageViewController controller) {
        this.controller = controller;
    }

    /**
     * The page layout changed; the view is laid out again on the UI thread.
     */
    public void updateLayout() {
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * The controller's mode or tool changed.
     */
    public void updateControls() {
        postInvalidate();
    }

    /**
     * This view has no tappable items of its own, so a tap is never taken here.
     */
    public boolean handleTap(int x, int y, boolean allowAnnounce) {
        return false;
    }

    /**
     * Page content changed in rect (page units) after a gesture of the given type ended at point.
     */
    public void onPageContentChanged(int changeType, PURectF rect, PUPointF point) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (controller != null) {
            controller.drawSelectionPath(canvas, controller.config.smoothing ? controller.viewMatrix : null);
        }
    }
}
