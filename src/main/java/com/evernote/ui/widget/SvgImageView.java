/*
 * An ImageView that renders an SVG raw resource through SvgImageUtil at the view's current size,
 * with optional rounded top or bottom corners and an option to size the height from the picture.
 * Attributes are read in the constructors. onSizeChanged and setRawResourceId trigger renderSvg.
 * onMeasure lets SvgSizeCalculator pick the size only when height adjustment is on, the width is
 * exact and the height is not. setAdjustHeight and setCorners store values only; they take effect
 * at the next measure or render.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Picture;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evernote.Evernote;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.SvgImageUtil;
import com.obnevio.scannable.R;

import logging2.TagLogger;

public class SvgImageView extends ImageView {
  protected final static TagLogger log = TagLogger.forClass(SvgImageView.class);

  protected int resourceId;
  protected boolean roundedTop;
  protected boolean roundedBottom;
  protected int cornerRadius;
  protected boolean adjustHeight;

  SvgImageUtil.SvgSizeCalculator renderOptions;

  public SvgImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public SvgImageView(Context context, AttributeSet attrs,
      int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    TypedArray a = context.obtainStyledAttributes(attrs,
        R.styleable.SvgImageView);
    resourceId = a.getResourceId(2, 0);
    roundedTop = a
        .getBoolean(4, false);
    roundedBottom = a.getBoolean(3, false);
    // Falls back to a 4 dp corner radius, converted to pixels.
    cornerRadius = a.getDimensionPixelSize(1, AppHelper.dpToPx(4));
    adjustHeight = a.getBoolean(0, false);

    renderOptions = new SvgImageUtil.SvgSizeCalculator();
    a.recycle();
  }

  public SvgImageView(Context context) {
    super(context);
    // The context-only constructor reads no attributes, so resourceId stays 0 and nothing is drawn
    // until setRawResourceId is called.
    renderOptions = new SvgImageUtil.SvgSizeCalculator();
  }

  protected void renderSvg(int w, int h) {
    if (isInEditMode())
      return;

    if (w <= 0 || h <= 0)
      return; // width and height are not measured yet

    // The previous bitmap is cleared first, so a resourceId of 0 leaves the view empty instead of
    // showing the last image.
    setImageBitmap(null);

    if (resourceId == 0)
      return;

    SvgImageUtil.setSvgImageWithOptions(this, resourceId, w, h,
        getContext(), adjustHeight, cornerRadius, roundedTop,
        roundedBottom);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    if (isInEditMode()) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    if (resourceId == 0) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
      return;
    }

    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);

    // Derive the size only when the width is fixed and the height is free; any other combination
    // falls back to the normal ImageView measuring.
    if (!adjustHeight || widthMode != MeasureSpec.EXACTLY || heightMode == MeasureSpec.EXACTLY) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    } else {
      Picture picture = SvgImageUtil.loadSvgPicture(resourceId, Evernote.getAppContext());
      // The picture is loaded with the application context and sized from the exact width; the
      // calculator's target width and height become the measured size.
      renderOptions.configure(widthSize, 1, adjustHeight, picture);
      setMeasuredDimension(renderOptions.getTargetWidth(), renderOptions.getTargetHeight());
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    if (w > 0 && h > 0)
      renderSvg(w, h);
  }


  public void setAdjustHeight(boolean adjustHeight) {
    this.adjustHeight = adjustHeight;
  }

  public void setCorners(int cornerRadius, boolean top, boolean bottom) {
    this.roundedTop = top;
    this.roundedBottom = bottom;
    this.cornerRadius = cornerRadius;
  }

  public void setRawResourceId(int rawId) {
    resourceId = rawId;
    // Before layout, getWidth and getHeight are 0, so renderSvg returns early and onSizeChanged
    // renders the image once the view has a size.
    renderSvg(getWidth(), getHeight());
  }
}
