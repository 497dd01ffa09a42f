package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

public class StretchLinearLayout extends LinearLayout {
  /**
   * A value of zero or less means no cap. Both are read in pixels, width from index 1 and height
   * from index 0.
   */
  int maxWidth = -1;
  int maxHeight = -1;

  public StretchLinearLayout(Context context) {
    this(context, null);
  }

  public StretchLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    if (attrs != null) {
      TypedArray a = context.obtainStyledAttributes(attrs,
          R.styleable.StretchView);
      maxWidth = (int) a.getDimension(1, -1);
      maxHeight = (int) a.getDimension(0, -1);
      a.recycle();
    }
  }

  public StretchLinearLayout(Context context, AttributeSet attrs, int defStyle) {
    this(context, attrs);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int w = MeasureSpec.getSize(widthMeasureSpec);
    int h = MeasureSpec.getSize(heightMeasureSpec);
    int ws = MeasureSpec.getMode(widthMeasureSpec);
    int hs = MeasureSpec.getMode(heightMeasureSpec);

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // These hold the result of the measure just made with the incoming specs, so the cap is
    // checked against the size being computed.
    final int measuredWidth = getMeasuredWidth();
    final int measuredHeight = getMeasuredHeight();

    int maxW = measuredWidth;
    // Example: maxWidth 200, measured width 350, AT_MOST 300 gives w = 200, passed on as EXACTLY
    // 200.
    if (maxWidth > 0 && measuredWidth > maxWidth)
      maxW = maxWidth;

    switch (ws) {
      case MeasureSpec.EXACTLY:
        break;
      case MeasureSpec.AT_MOST:
        w = Math.min(maxW, w);
        break;
      case MeasureSpec.UNSPECIFIED:
        w = maxW;
    }

    int maxH = measuredHeight;
    if (maxHeight > 0 && measuredHeight > maxHeight)
      maxH = maxHeight;

    switch (hs) {
      case MeasureSpec.EXACTLY:
        break;
      case MeasureSpec.AT_MOST:
        h = Math.min(maxH, h);
        break;
      case MeasureSpec.UNSPECIFIED:
        h = maxH;
    }

    int sw = widthMeasureSpec;
    int sh = heightMeasureSpec;

    // The incoming spec is replaced, as EXACTLY, only when the chosen size differs from the
    // measured one.
    if (w != measuredWidth)
      sw = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
    if (h != measuredHeight)
      sh = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);

    super.onMeasure(sw, sh);
  }
}
