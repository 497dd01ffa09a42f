/*
 * Clips its children to a rounded rectangle whose insets and corner radius grow with an animatable
 * progress value. When a BitmapTransitionView child was found on attach, the clip is fitted to the
 * centered area that child's bitmap fills and uses that child's bitmap scale; otherwise it covers
 * the whole container. setCircleProgress stores the value and invalidates, and dispatchDraw
 * rebuilds the path on every draw.
 */
package com.evernote.android.collect.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Keep;

import com.evernote.android.multishotcamera.magic.view.BitmapTransitionView;

import logging2.TagLogger;

public class ClipContainer extends FrameLayout {
    private Path clipPath;
    private RectF clipRect;
    private float circleProgress;
    private BitmapTransitionView transitionView;

    public ClipContainer(final Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public ClipContainer(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public ClipContainer(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle, 0);
    }

    protected void init(final Context context, final AttributeSet attrs, final int defStyle, final int defStyleRes) {
        clipPath = new Path();
        clipRect = new RectF();
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // addRoundRect appends to the path, so without this reset each frame would stack another
        // rectangle onto the previous ones.
        clipPath.reset();

        float scale = 1f;
        int dstWidth = getWidth();
        int dstHeight = getHeight();
        int left = 0;
        int top = 0;

        if (null != transitionView) {
            Bitmap bitmap = transitionView.getSecondBitmap();
            // The second bitmap is preferred, and the first is used only when no second one is
            // set.
            if (null == bitmap) {
                bitmap = transitionView.getFirstBitmap();
            }

            if (null != bitmap) {
                float baseWidth = transitionView.getWidth();
                float baseHeight = transitionView.getHeight();
                float srcWidth = bitmap.getWidth();
                float srcHeight = bitmap.getHeight();
                float dw = baseWidth / srcWidth;
                float dh = baseHeight / srcHeight;
                // Fit-center sizing: the smaller ratio keeps the whole bitmap inside; e.g. a
                // 1000x500 bitmap in a 500x500 view and container gives dw 0.5, dh 1, scale 0.5, a
                // 500x250 area, left 0 and top 125.
                scale = Math.min(dw, dh);
                dstWidth = (int) (srcWidth * scale);
                dstHeight = (int) (srcHeight * scale);
                left = (getWidth() - dstWidth) / 2;
                top = (getHeight() - dstHeight) / 2;
                // The scale is now replaced by the view's own bitmap scale, which affects only the
                // clip insets below, not the fitted size already computed.
                scale = transitionView.getBitmapScale();
            }
        }

        // Half of the shorter side of the drawn area.
        float minRadius = Math.min(dstWidth, dstHeight) / 2f;
        // Corner radius of the clip, growing with the progress.
        float maxRadius = minRadius * circleProgress;
        // Insets of the clip rectangle, also scaled by the progress.
        float x_clip = ((0.5f * dstWidth) - (minRadius * scale)) * circleProgress;
        // With a 500x250 area, scale 1 and progress 1: minRadius 125, x_clip 125 and y_clip 0,
        // giving a 250x250 rectangle with radius 125, a circle; at progress 0 the clip is the full
        // area with square corners.
        float y_clip = ((0.5f * dstHeight) - (minRadius * scale)) * circleProgress;
        clipRect.set(left + x_clip, top + y_clip, dstWidth - x_clip + left, dstHeight - y_clip + top);
        clipPath.addRoundRect(clipRect, maxRadius, maxRadius, Path.Direction.CW);

        canvas.clipPath(clipPath);
        try {
            // Exceptions thrown while drawing children are logged and swallowed, so that frame is
            // skipped rather than propagated.
            super.dispatchDraw(canvas);
        } catch (Exception e) {
            TagLogger.error(e);
        }
    }

    @Keep
    public float getCircleProgress() {
        return circleProgress;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Walks from the last child back and keeps the topmost BitmapTransitionView; the lookup
        // runs only on attach, so a child added later is not picked up.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof BitmapTransitionView) {
                transitionView = (BitmapTransitionView) child;
                break;
            }
        }
    }

    @Keep
    public void setCircleProgress(final float circleProgress) {
        // An unchanged value returns early, avoiding a redraw when the progress has not moved.
        if (this.circleProgress == circleProgress) {
            return;
        }
        this.circleProgress = circleProgress;
        invalidate();
    }
}
