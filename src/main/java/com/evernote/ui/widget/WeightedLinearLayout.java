/*
 * LinearLayout that, when its parent gives it an AT_MOST size, keeps its measured width and height
 * between fractions of the screen size, using separate fractions for portrait and landscape read
 * from XML. onMeasure first measures normally. If a dimension falls outside the chosen bounds, it
 * measures once more with EXACTLY specs. An optional interceptor can take over both touch
 * interception and touch handling.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obnevio.scannable.R;

public class WeightedLinearLayout extends LinearLayout {
  private float landscapeMinWidth;
  private float landscapeMinHeight;
  private float landscapeMaxWidth;
  private float landscapeMaxHeight;
  private float portraitMinWidth;
  private float portraitMinHeight;
  private float portraitMaxWidth;
  private float portraitMaxHeight;

  public WeightedLinearLayout(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Each value is a fraction of the screen dimension; the default 0 disables that bound.
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeightedLinearLayout);
    landscapeMinWidth = a.getFloat(3, 0.0f);
    portraitMinWidth = a.getFloat(7, 0.0f);
    landscapeMaxWidth = a.getFloat(2, 0.0f);
    portraitMaxWidth = a.getFloat(6, 0.0f);

    landscapeMinHeight = a.getFloat(1, 0.0f);
    portraitMinHeight = a.getFloat(5, 0.0f);
    landscapeMaxHeight = a.getFloat(0, 0.0f);
    portraitMaxHeight = a.getFloat(4, 0.0f);

    a.recycle();
  }

  /**
   * Without attributes every fraction stays 0, so onMeasure never changes the size.
   */
  public WeightedLinearLayout(Context context) {
    super(context);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
    int screenWidth = metrics.widthPixels;
    int screenHeight = metrics.heightPixels;
    // Orientation comes from the display size; a square screen counts as landscape.
    boolean portrait = screenWidth < screenHeight;
    int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
    int specHeightMode = MeasureSpec.getMode(heightMeasureSpec);
    boolean remeasure = false;

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    int measuredWidth = getMeasuredWidth();
    int measuredHeight = getMeasuredHeight();

    // Each axis starts at its first-pass size, fixed as EXACTLY, so adjusting one axis keeps the
    // other unchanged.
    int newWidthSpec = MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.EXACTLY);
    int newHeightSpec = MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY);

    float minWidthWeight = portrait ? portraitMinWidth : landscapeMinWidth;
    float maxWidthWeight = portrait ? portraitMaxWidth : landscapeMaxWidth;

    // Only AT_MOST is bounded; EXACTLY and UNSPECIFIED keep the normal result. Example: portrait
    // min 0.5 on a 1080px-wide screen with a measured width of 400 gives minWidth 540, so the view
    // is measured again at 540.
    if (specWidthMode == MeasureSpec.AT_MOST) {
      int minWidth = (int) (minWidthWeight * (float) screenWidth);
      int maxWidth = (int) (maxWidthWeight * (float) screenWidth);

      // The min check runs first, so a width below the minimum is raised even when the maximum is
      // smaller.
      if (minWidthWeight > 0.0f && measuredWidth < minWidth) {
        newWidthSpec = MeasureSpec.makeMeasureSpec(minWidth, MeasureSpec.EXACTLY);
        remeasure = true;
      } else if (maxWidthWeight > 0.0f && measuredWidth > maxWidth) {
        newWidthSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY);
        remeasure = true;
      }
    }

    float minHeightWeight = portrait ? portraitMinHeight : landscapeMinHeight;
    float maxHeightWeight = portrait ? portraitMaxHeight : landscapeMaxHeight;
    // Same bounding for height, with fractions of the screen height.
    if (specHeightMode == MeasureSpec.AT_MOST) {
      int minHeight = (int) (minHeightWeight * (float) screenHeight);
      int maxHeight = (int) (maxHeightWeight * (float) screenHeight);

      if (minHeightWeight > 0.0f && measuredHeight < minHeight) {
        newHeightSpec = MeasureSpec.makeMeasureSpec(minHeight, MeasureSpec.EXACTLY);
        remeasure = true;
      } else if (maxHeightWeight > 0.0f && measuredHeight > maxHeight) {
        newHeightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.EXACTLY);
        remeasure = true;
      }
    }

    // The second pass runs only when a bound applied, so the children are laid out at the adjusted
    // size.
    if (remeasure) {
      super.onMeasure(newWidthSpec, newHeightSpec);
    }
  }

  private WeightedLinearLayout.TouchInterceptor touchInterceptor = null;

  public void setTouchInterceptor(WeightedLinearLayout.TouchInterceptor interceptor) {
    touchInterceptor = interceptor;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Without an interceptor, events always pass through to the children.
    return touchInterceptor != null ? touchInterceptor.intercept(event) : false;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // When an interceptor is set, its result replaces the default LinearLayout touch handling.
    return touchInterceptor != null ? touchInterceptor.intercept(event) : super.onTouchEvent(event);
  }

  interface TouchInterceptor {
    boolean intercept(MotionEvent event);
  }
}
