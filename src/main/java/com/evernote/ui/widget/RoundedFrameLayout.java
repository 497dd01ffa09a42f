/*
 * Clips itself and all its children to a rounded rectangle whose corner radius comes from a styled
 * attribute or from setCornerRadius. The clip path is rebuilt in onSizeChanged and applied around
 * the whole draw pass.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obnevio.scannable.R;

public class RoundedFrameLayout extends FrameLayout {

  float cornerRadius;
  Path clipPath;
  RectF rect;

  public RoundedFrameLayout(Context context) {
    this(context, null);
  }

  public RoundedFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedFrameLayout);
    // Read from index 0 of the RoundedFrameLayout styleable, in pixels; the default of 0 gives
    // square corners.
    cornerRadius = ta.getDimensionPixelSize(0, 0);
    // Makes sure this ViewGroup's draw override runs, so the clip is applied instead of the
    // framework going straight to the children.
    setWillNotDraw(false);
    ta.recycle();
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.save();
    // clipPath is created in onSizeChanged, so this relies on a size change having happened before
    // the first draw.
    canvas.clipPath(clipPath);
    super.draw(canvas);
    canvas.restore();
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);

    if (rect == null) {
      rect = new RectF(0, 0, w, h);
    } else if (rect.width() != w || rect.height() != h) {
      rect.set(0, 0, w, h);
    }

    if (clipPath == null) {
      clipPath = new Path();
    } else {
      clipPath.reset();
    }

    // For a 200 by 100 view with radius 16, the path is a 200 by 100 rectangle with 16-pixel
    // rounded corners.
    clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    clipPath.close();
  }

  public void setCornerRadius(int radius) {
    // The path is rebuilt only in onSizeChanged, so the new radius reaches the clip at the next
    // size change.
    cornerRadius = radius;
    invalidate();
  }
}
