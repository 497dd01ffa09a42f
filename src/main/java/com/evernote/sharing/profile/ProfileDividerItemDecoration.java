/*
 * Draws a divider drawable between neighbouring RecyclerView children in one orientation.
 * getItemOffsets reserves the divider's intrinsic height below, or width to the right of, each
 * item, and onDraw paints the drawable into that gap for all children but the last. In vertical
 * mode, left and right insets shorten the divider, with the full row first filled in white.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.multishotcamera.R;

public class ProfileDividerItemDecoration extends RecyclerView.ItemDecoration {

  private final Drawable divider;
  private final int orientation;
  private final int leftInset;
  private final int rightInset;
  /**
   * Fills the row behind an inset divider; only drawVertical uses it.
   */
  private final Paint dividerPaint;

  public ProfileDividerItemDecoration(Context context, int orientation,
      int dividerDrawable, int leftInset, int rightInset) {
    divider = context.getResources().getDrawable(dividerDrawable);

    this.leftInset = leftInset;
    this.rightInset = rightInset;

    dividerPaint = new Paint();
    dividerPaint.setColor(context.getResources().getColor(R.color.white));
    dividerPaint.setStyle(Paint.Style.FILL);
    dividerPaint.setAntiAlias(true);

    // Only RecyclerView.HORIZONTAL or VERTICAL is accepted; anything else throws
    // IllegalArgumentException.
    if (orientation != RecyclerView.HORIZONTAL && orientation != RecyclerView.VERTICAL) {
      throw new IllegalArgumentException("invalid orientation");
    }
    this.orientation = orientation;
  }

  @Override
  public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
    // Space is reserved after every item, including the last, even though no divider is drawn
    // there.
    if (orientation == RecyclerView.VERTICAL) {
      outRect.set(0, 0, 0, divider.getIntrinsicHeight());
    } else {
      outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
    }
  }

  @Override
  public void onDraw(Canvas c, RecyclerView parent) {
    if (orientation == RecyclerView.VERTICAL) {
      drawVertical(c, parent);
    } else {
      drawHorizontal(c, parent);
    }
  }

  private void drawHorizontal(Canvas c, RecyclerView parent) {
    // Each horizontal divider is a vertical strip spanning the parent's height inside its top and
    // bottom padding.
    int top = parent.getPaddingTop();
    int bottom = parent.getHeight() - parent.getPaddingBottom();

    final int childCount = parent.getChildCount();
    // Stopping at childCount - 1 skips the last attached child: with 4 children, dividers follow
    // children 0, 1 and 2.
    for (int i = 0; i < childCount - 1; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params =
          (RecyclerView.LayoutParams) child.getLayoutParams();
      final int left = child.getRight() + params.rightMargin;
      final int right = left + divider.getIntrinsicWidth();
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  private void drawVertical(Canvas c, RecyclerView parent) {
    final int left = parent.getPaddingLeft();
    final int right = parent.getWidth() - parent.getPaddingRight();

    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount - 1; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params =
          (RecyclerView.LayoutParams) child.getLayoutParams();
      final int top = child.getBottom() + params.bottomMargin;
      final int bottom = top + divider.getIntrinsicHeight();
      // With insets, fill the full row first so the gaps beside the divider are painted
      if (leftInset > 0 || rightInset > 0) {
        c.drawRect(left, top, right, bottom, dividerPaint);
        // Example: a 400-pixel-wide row with no padding, leftInset 72 and rightInset 0 gets a
        // white rect from 0 to 400 and the divider from 72 to 400.
        divider.setBounds(left + leftInset, top, right - rightInset, bottom);
      } else {
        divider.setBounds(left, top, right, bottom);
      }
      divider.draw(c);
    }
  }
}
