/*
 * Draws a help overlay that marks each spotlight target with a rectangle. onDraw first draws every
 * target's drawable, then fills the canvas with the base class's paint. It then strokes an outline
 * around each target while blinkOn and drawOutline are both set. Each outline is moved inward so
 * it stays inside the canvas. After the first drawing pass a FirstDrawListener is told once.
 * RectTarget gives each target a rectangular ShapeDrawable.
 */
package com.evernote.help;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.IdRes;

import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import logging2.TagLogger;

public class RectSpotlightView extends SpotlightView {

    protected final static TagLogger log = TagLogger.forClass(RectSpotlightView.class);
    private final int spotlightStyle = 3;
    private final int spotlightKind = 1;

    private Paint paint;
    private int strokeColor;
    private int strokeWidth;
    private int inset;
    private Rect highlightRect;
    /**
     * Starts true and is cleared by the first onDraw, so the listener is called at most once for
     * each view instance.
     */
    private boolean firstDraw = true;
    private FirstDrawListener firstDrawListener;

    /** Told once, when the overlay is first drawn. */
    public interface FirstDrawListener {
        void onFirstDraw();
    }

    public void setFirstDrawListener(FirstDrawListener listener) {
        firstDrawListener = listener;
    }

    public RectSpotlightView(Context context) {
        super(context);
        initPaint(context);
    }

    public RectSpotlightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public RectSpotlightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint(context);
    }

    /**
     * Sizes scale with display density. At density 2.0 the inset is 2px and the stroke is 6px. At
     * density 0.3 both values truncate to 0, and the stroke is raised to 1 so the outline still
     * shows.
     */
    private void initPaint(Context context) {
        float density = AppHelper.getDisplayDensity();
        inset = (int) (1 * density);
        strokeWidth = (int) (density * 3);
        if (strokeWidth == 0) {
            strokeWidth = 1;
        }
        strokeColor = 0xff2dbe60;

        paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        highlightRect = new Rect();
    }

    @Override
    protected void drawShadow(Drawable drawable, Canvas canvas) {
        // The gradient radius is half the bounds' diagonal, so it reaches the corners. For 300x400
        // bounds the diagonal is 500 and the radius is 250. With zero-size bounds the radius is 0
        // and nothing is drawn.
        Rect bounds = drawable.getBounds();
        GradientDrawable gd = (GradientDrawable)
                getContext().getResources().getDrawable(R.drawable.stroke);
        int w = bounds.width();
        int h = bounds.height();
        int radius = (int) ((float) (Math.sqrt(w * w + h * h)) / 2f);
        if (gd != null) {
            gd.setBounds(bounds);
            if (radius > 0) {
                gd.setGradientRadius(radius);
                gd.draw(canvas);
            }
        }
    }

    /**
     * Suppose bounds are (10,20,110,80) and the inset is 2. Then dx=20 and dy=10, which grows the
     * rect to (0,15,120,85). The left edge is 2 short of the inset, so adjustX=2 and the rect
     * becomes (2,15,118,85). When both sides overshoot, the larger overshoot is used for both,
     * which keeps the outline centred on the target.
     */
    protected void drawHighlight(Drawable drawable, Canvas canvas) {
        Rect bounds = drawable.getBounds();

        // grow the bounds by a fraction of their size, then pull them back symmetrically
        // so the highlight stays inside the canvas
        int dx = bounds.width()/5;
        int dy = bounds.height()/6;


        int adjustedLeft = bounds.left - dx/2;
        int adjustedTop = bounds.top - dy/2;
        int adjustedRight = bounds.right + dx/2;
        int adjustedBottom = bounds.bottom + dy/2;

        int adjustX = 0, adjustY = 0;
        if (adjustedLeft < inset) {
            adjustX = inset - adjustedLeft;
        }
        if (adjustedTop < inset) {
            adjustY = inset - adjustedTop;
        }

        int rightLimit = canvas.getWidth() - inset;
        if (adjustedRight > rightLimit) {
            int adjX = adjustedRight - rightLimit;
            adjustX = Math.max(adjX, adjustX);
        }

        int bottomLimit = canvas.getHeight() - inset;
        if (adjustedBottom > bottomLimit) {
            int adjY = adjustedBottom - bottomLimit;
            adjustY = Math.max(adjY, adjustY);
        }


        adjustedLeft += adjustX;
        adjustedTop += adjustY;
        adjustedRight -= adjustX;
        adjustedBottom -= adjustY;

        highlightRect.set(adjustedLeft, adjustedTop, adjustedRight, adjustedBottom);
        canvas.drawRect(highlightRect, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // draw all of the backgrounds first
        for(SpotlightTarget target : targets) {
            // Targets without a drawable are skipped in both passes.
            Drawable drawable = target.drawable;
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }

        canvas.drawPaint(super.paint);    // wipes out all other drawables except where we want
                                         // purely transparent backgrounds over the spotlights

        // now draw the highlight around each spotlight
        for(SpotlightTarget target : targets) {
            Drawable drawable = target.drawable;
            if (drawable != null && blinkOn && drawOutline) {
                drawHighlight(drawable, canvas);
            }
        }

        // The listener is not called while the layout editor renders the view (isInEditMode).
        if (firstDraw) {
            log.debug("first draw");
            firstDraw = false;
            if (!isInEditMode() && firstDrawListener != null) {
                firstDrawListener.onFirstDraw();
            }
        }
    }

    /**
     * Each target gets a new unbounded rectangle shape. The two-argument constructor passes no
     * overlay view.
     */
    public static class RectTarget extends SpotlightTarget {


        public RectTarget(Activity activity, @IdRes int spotlightViewId) {
            super(activity, null, new ShapeDrawable(new RectShape()), null, spotlightViewId);

        }

        public RectTarget(Activity activity, View helpOverlay, @IdRes int spotlightViewId) {
            super(activity, helpOverlay, new ShapeDrawable(new RectShape()), null, spotlightViewId);
        }

        @Override
        protected void reset() {
            // collapse the bounds to an empty rect
            update(0, 0, 0, 0, false);
        }
    }

}
