/*
 * Supplies fixed page geometry for the base layout: a 128-unit square container whose inner rect
 * comes from dimension resources, fixed document extents and one tool rect. It is always
 * top-aligned, with no height cap and no rotation.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

import com.evernote.eninkcontrol.R;

import java.util.Map;

public class InkPageLayout extends PageLayout {

  public InkPageLayout(Context context) {
    super(context);
  }

  @Override
  public void computePageBounds(boolean isPortrait, Point viewSize,
      Rect paddings, Rect extents, Map<String, Rect> pageToolRects) {
    
    // Top mode with a negative height ratio makes updateLayout fit the page to the inner width
    // without ever shrinking it to cap its height.
    this.layoutMode = PageLayout.LAYOUT_TOP;
    this.maxHeightRatio = -1.0f;
    this.rotatable = false;
    
    Resources res = this.context.getResources();
    final int pageDim = 128;
    
    // Adding 0.5 before the int cast rounds the pixel dimension to the nearest integer, so 12.6
    // becomes 13.
    int paddingLeft = (int) (res.getDimension(R.dimen.inkpage_left_margin) + 0.5f);
    int paddingTop = (int) (res.getDimension(R.dimen.inkpage_top_margin) + 0.5f);
    int paddingRight = (int) (res.getDimension(R.dimen.inkpage_right_margin) + 0.5f);
    int paddingBottom = (int) (res.getDimension(R.dimen.inkpage_bottom_margin) + 0.5f);
    
    if (viewSize != null)
      viewSize.set(pageDim,pageDim);
    
    if (paddings != null)
      paddings.set(paddingLeft,paddingTop,pageDim-paddingRight,pageDim-paddingBottom);
    
    if (extents != null)
      extents.set(60, 60, 70, 70);
    
    if (pageToolRects != null) {
      pageToolRects.clear();
      pageToolRects.put("PageLayout:PageToolsRect", new Rect(20, 40, 61, 60));
    }
    
    this.backgroundResId = R.drawable.naked_page_template;
  }

}
