package com.evernote.ui.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.evernote.ui.helper.AppHelper;
import logging2.TagLogger;

/**
 * Draws a white circle and a rotating green arc onto the host view's canvas. The host must call
 * draw from its own drawing and updateBounds when its size changes.
 */
public class ProgressRing {

  private static final TagLogger LOG = TagLogger.forTag(ProgressRing.class.getSimpleName());
  private final View view;
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private final RectF bounds = new RectF();
  private int sweepAngle;
  private boolean running;

  public ProgressRing(View view) {

    this.view = view;

    // The view may not be laid out yet, leaving the bounds zero-sized until updateBounds runs.
    updateBounds(view.getWidth(), view.getHeight());

    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(AppHelper.dpToPx(2f));
  }

  public void draw(Canvas canvas) {

    if (!running) {
      return;
    }

    // draw background circle

    paint.setColor(0xFFFFFFFF);
    canvas.drawOval(bounds, paint);

    // draw rotating "ring" arc

    int halfSweep = sweepAngle / 2;
    // Example: sweepAngle 100 starts the arc at 50 - 90 = -40 degrees (top is -90) and sweeps 60.
    int halfSweepTail = (sweepAngle + 20) / 2;

    paint.setColor(0xFF2DBE60);
    canvas.drawArc(
        bounds,
        halfSweep - 90,
        halfSweepTail,
        false,
        paint
    );

    int increment = sweepIncrement(sweepAngle);
    int newSweep = sweepAngle + increment;
    // Steps of 6 below 540, 4 below 630, then 2, wrapping to 0 at 720.
    sweepAngle = newSweep < 720 ? newSweep : 0;

    // Requesting another frame keeps the animation going; after stop, draw returns early and the
    // loop ends.
    view.postInvalidate();
  }

  /** Updates the bounds of the ring to the given view size. */
  public void updateBounds(int w, int h) {

    int padding = 0;

    // Non-uniform padding falls back to a 1dp inset on every side.
    if (!AppHelper.isPaddingUniform(view)) {

      LOG.warn("onSizeChanged - padding is not uniform for mView; using default padding");

      padding = AppHelper.dpToPx(1f);
    } else {
      padding = view.getPaddingTop();
    }

    bounds.left = padding;
    bounds.top = padding;
    bounds.right = w - padding;
    bounds.bottom = h - padding;
  }

  // Public methods

  public void start() {

    running = true;
    sweepAngle = 0;
    view.postInvalidate();
  }

  public void stop() {

    running = false;
    view.postInvalidate();
  }

  // Private methods

  private int sweepIncrement(int sweepAngle) {

    if (sweepAngle < 540) {
      // for first 1.5 circles, rotate by 6 degrees
      return 6;
    } else if (sweepAngle < 630) {
      // for next quarter of circle, reduce to 4 degrees
      return 4;
    }
    // for last quarter of circle, reduce to 2 degrees
    return 2;
  }
}
