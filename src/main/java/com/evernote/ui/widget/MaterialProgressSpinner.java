/*
 * Draws a circular progress indicator: a full ring in the background color and, while spinning, an
 * arc in the accent color that grows and travels round the ring by redrawing itself every frame.
 * start() and stop() flip the spinning flag, and onDraw draws, advances the sweep counter and
 * posts the next invalidate. onSizeChanged fixes the oval bounds that both the drawing and the API
 * 21+ outline use. When the drawable is a TransitionDrawable, its transition plays once near the
 * end of a sweep and stop() resets it.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.evernote.android.multishotcamera.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.SystemUtils;

public class MaterialProgressSpinner extends ImageView {

    private static final int INSET_PX = AppHelper.dpToPx(5.0f);
    private static final int DEFAULT_STROKE_WIDTH = AppHelper.dpToPx(4.0f);
    protected RectF bounds = new RectF();
    private boolean spinning;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Animation progress from 0 upward, advanced once per drawn frame rather than per elapsed
     * time; onDraw halves it into drawing angles.
     */
    private int sweepAngle;

    /**
     * Flipped at the end of each repeated cycle; when set, the complement of the arc is drawn.
     */
    private boolean reverse;

    private boolean repeat;

    /**
     * Limits the drawable's transition to one start per call to start(); only start() clears it.
     */
    private boolean transitionStarted;

    private int arcColor;

    private int backgroundColor;

    private int strokeWidth;

    public MaterialProgressSpinner(Context context) {
        this(context, null);
    }

    public void start() {
        // stop() first resets any transition drawable, so a restart begins again from its first
        // layer.
        stop();
        spinning = true;
        transitionStarted = false;
        sweepAngle = 0;
        postInvalidate();
    }

    public void stop() {
        spinning = false;

        if (getDrawable() instanceof TransitionDrawable) {
            ((TransitionDrawable) getDrawable()).resetTransition();
        }

        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);

        canvas.drawOval(bounds, paint);

        if (spinning) {
            int halfArcSize = 20 / 2;
            // Angles are in degrees with -90 at the top. Example: a counter of 100 gives start -40
            // and an arc of (100 + 20) / 2 = 60, and a counter of 700 gives start 260 and a full
            // 360.
            int startAngle = (sweepAngle / 2) - 90;
            int sweepAngle = (this.sweepAngle +  halfArcSize * 2) / 2;

            if (repeat && reverse) {
                // Draws the rest of the ring instead; with a counter of 100, start -40 and arc 60
                // become start 20 and arc 300.
                startAngle += sweepAngle;
                sweepAngle = 360 - sweepAngle;
            }

            paint.setColor(arcColor);
            // One pixel wider so the arc covers the background ring beneath it.
            paint.setStrokeWidth(strokeWidth + 1);
            canvas.drawArc(bounds, startAngle, sweepAngle, false, paint);

            int nextSweepAngle = this.sweepAngle + nextSweepStep(this.sweepAngle);

            // Without repeat the counter stays at its last value, 718, and the same final arc is
            // redrawn every frame.
            if (nextSweepAngle < 720) {
                this.sweepAngle = nextSweepAngle;
            } else if (repeat) {
                this.sweepAngle = 0;
                reverse = !reverse;
            }


            if (getDrawable() instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable) getDrawable();

                // 697 falls in the final slow phase, so the drawable fades over 200 ms while the
                // arc closes.
                if (!transitionStarted && this.sweepAngle >= 697) {
                    transitionDrawable.startTransition(200);
                    transitionStarted = true;
                }
            }

            // Keeps the frame loop alive only while spinning; after stop() the next draw shows
            // just the ring.
            postInvalidate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A 5 dp inset on each side keeps the stroke inside the view; the outline provider reads
        // the same rectangle.
        bounds.left = INSET_PX;
        bounds.top = INSET_PX;
        bounds.right = w - INSET_PX;
        bounds.bottom = h - INSET_PX;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialProgressSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        Resources resources = context.getResources();

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressSpinner, defStyle, 0);

        arcColor = typedArray.getColor(1, resources.getColor(R.color.new_evernote_green));
        backgroundColor = typedArray.getColor(0, resources.getColor(R.color.white));
        strokeWidth = typedArray.getDimensionPixelSize(2, DEFAULT_STROKE_WIDTH);

        typedArray.recycle();

        if (SystemUtils.isApiLevel21Plus()) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    outline.setOval((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
                }
            });
        }
    }

    /**
     * Eases the animation: 6 degrees per frame below 540, 4 below 630, then 2, so from 0 the
     * counter passes 540 and 632 and ends at 718 before wrapping or stopping.
     */
    private int nextSweepStep(int sweepAngle) {
        if (sweepAngle < 540) {
            return 6;
        } else if (sweepAngle < 630) {
            return 4;
        }

        return 2;
    }
}
