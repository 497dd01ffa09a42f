/*
 * Draws the standard drawer arrow and, when enabled, a filled circle near the top-right corner as
 * a badge.
 */
package com.evernote.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

  private Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private boolean showBadge;

  protected BadgeDrawerArrowDrawable() {
    super(null);
  }

  /**
   * Redraws only when the flag actually changes.
   */
  public void setShowBadge(boolean show) {
    if (showBadge != show) {
      showBadge = show;
      invalidateSelf();
    }
  }

  @Override
  public void draw(Canvas canvas) {
    super.draw(canvas);

    if (!showBadge) {
      return;
    }

    // For example, 100×100 bounds put the circle's centre at (90, 20) with radius 20, so it
    // reaches past the right edge.
    final Rect bounds = getBounds();
    canvas.drawCircle(
      0.9f * bounds.width(),
      0.2f * bounds.height(),
      (0.2f * bounds.width()),
      badgePaint);
  }
}
