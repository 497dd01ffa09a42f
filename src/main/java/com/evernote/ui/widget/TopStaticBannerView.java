/*
 * A width-capped banner that inflates its own layout and offers setters that fill in and reveal
 * its message and its normal, large, positive and negative buttons. The constructor inflates
 * first, then applies fallback padding, a green background, a 600 dp max width and the
 * pad-to-bound attribute. Setting it hidden collapses its height to zero at the next measure.
 * reset throws away the inflated children and inflates a fresh copy, so texts, listeners and
 * visibility changes made earlier are lost.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evernote.ui.helper.AppHelper;
import com.obnevio.scannable.R;

public class TopStaticBannerView extends MaxWidthRelativeLayout {

  private FrameLayout container;

  private boolean inflated;
  private boolean hidden;

  public TopStaticBannerView(Context context) {
    this(context, null);
  }

  public TopStaticBannerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TopStaticBannerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    inflateLayout();

    // The top fallback is 10 dp converted to pixels, and the side fallback comes from
    // list_padding_sides.
    int dipFive = AppHelper.dpToPx(10);
    int dipTen = getResources().getDimensionPixelSize(R.dimen.list_padding_sides);
    // Each side falls back only when its padding is 0. The bottom is always forced to 0, so any
    // bottom padding from XML is dropped.
    int left = getPaddingLeft() == 0 ? dipTen : getPaddingLeft();
    int top = getPaddingTop() == 0 ? dipFive : getPaddingTop();
    int right = getPaddingRight() == 0 ? dipTen : getPaddingRight();
    int bottom = 0;
    setPadding(left, top, right, bottom);

    // The green background applies only when neither XML nor a style has set one.
    if (getBackground() == null) {
      setBackgroundDrawable(new ColorDrawable(getContext().getResources().getColor(R.color.top_banner_green_color)));
    }

    // Integer.MAX_VALUE is read here as "no cap set", and in that case the width is capped at 600
    // dp.
    if (getMaxWidth() == Integer.MAX_VALUE) {
      final int maxWidth = AppHelper.dpToPx(600);
      setMaxWidth(maxWidth);
    }
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxWidthRelativeLayout, defStyle, 0);
    // Pad-to-bound comes from index 2 of the MaxWidthRelativeLayout styleable and defaults to
    // true.
    setUsePadToBound(a.getBoolean(2, true));
    a.recycle();

  }

  protected void inflateLayout() {
    // The inflated flag stops a second copy of the layout from being added; reset clears the flag
    // so re-inflation can happen.
    if (inflated)
      return;

    RelativeLayout.inflate(getContext(), R.layout.top_static_banner_layout, this);
    inflated = true;
    // The container exists only after inflation; clearContainer dereferences it without a null
    // check.
    container = findViewById(R.id.banner_container);
  }

  public void setHidden(boolean hidden) {
    this.hidden = hidden;
    // requestLayout is needed because hiding takes effect only in onMeasure.
    requestLayout();
  }

  public boolean isHidden() {
    return hidden;
  }

  public void clearContainer() {
    container.removeAllViews();
  }

  public void reset() {
    inflated = false;
    hidden = false;
    clearContainer();
    // clearContainer runs before removeAllViews because it still needs the old container.
    // Re-inflating afterwards replaces the container reference with the new one.
    removeAllViews();
    inflateLayout();
  }

  public void setMessage(int textResId) {
    setMessage(getContext().getString(textResId));
  }

  public void setMessage(CharSequence text) {
    setTextAndShow(R.id.message, text);
  }

  public void setNormalButton(int textResId, View.OnClickListener l) {
    setNormalButton(getContext().getString(textResId), l);
  }

  public void setNormalButton(CharSequence text, View.OnClickListener l) {
    setTextAndShow(R.id.normal_button, text);
    findViewById(R.id.normal_button).setOnClickListener(l);
    // Normal and large buttons reveal right_side, but positive and negative buttons do not;
    // showRightSide also reveals vertical_line.
    findViewById(R.id.right_side).setVisibility(View.VISIBLE);
    findViewById(R.id.normal_button).setPadding(AppHelper.dpToPx(10), 0, AppHelper.dpToPx(10), 0);
  }

  public void setLargeButton(int textResId, View.OnClickListener l) {
    setLargeButton(getContext().getString(textResId), l);
  }

  public void setLargeButton(CharSequence text, View.OnClickListener l) {
    setTextAndShow(R.id.large_button, text);
    findViewById(R.id.large_button).setOnClickListener(l);
    findViewById(R.id.right_side).setVisibility(View.VISIBLE);
  }

  public void setPositiveButton(int textResId, View.OnClickListener l) {
    setPositiveButton(getContext().getString(textResId), l);
  }

  public void setPositiveButton(CharSequence text, View.OnClickListener l) {
    setTextAndShow(R.id.positive_button, text);
    findViewById(R.id.positive_button).setOnClickListener(l);
  }

  public void setNegativeButton(int textResId, View.OnClickListener l) {
    setNegativeButton(getContext().getString(textResId), l);
  }

  public void setNegativeButton(CharSequence text, View.OnClickListener l) {
    setTextAndShow(R.id.negative_button, text);
    findViewById(R.id.negative_button).setOnClickListener(l);
  }

  /**
   * The id must belong to a TextView in the inflated layout, because the result is used without a
   * null check.
   */
  protected void setTextAndShow(int id, CharSequence text) {
    TextView v = findViewById(id);
    v.setText(text);
    v.setVisibility(View.VISIBLE);
  }

  protected void setTextColorById(int id, int color) {
    TextView v = findViewById(id);
    v.setTextColor(color);
  }

  public void setTextColor(int color) {
    setTextColorById(R.id.message, color);
    setTextColorById(R.id.large_button, color);
    setTextColorById(R.id.normal_button, color);
    setTextColorById(R.id.positive_button, color);
    setTextColorById(R.id.negative_button, color);
  }

  public void setIconVisible(boolean b) {
    // INVISIBLE keeps the icon's space in the layout, so the message does not shift.
    findViewById(R.id.icon).setVisibility(b ? View.VISIBLE : View.INVISIBLE);
  }

  public void showRightSide() {
    findViewById(R.id.vertical_line).setVisibility(View.VISIBLE);
    findViewById(R.id.right_side).setVisibility(View.VISIBLE);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    // Children are still measured by the super call; only the banner's own height is reported as
    // 0, while its width is kept.
    if (hidden)
      setMeasuredDimension(getMeasuredWidth(), 0);
  }
}
