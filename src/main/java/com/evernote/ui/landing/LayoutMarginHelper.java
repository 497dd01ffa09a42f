/*
 * Sets a top or bottom margin that depends on screen height on a view in a LinearLayout,
 * converting dp to pixels with the given resources. Screens taller than 640 dp get 40 dp. Shorter
 * ones get 20 dp on top or 16 dp below.
 */
package com.evernote.ui.landing;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.evernote.ui.helper.AppHelper;

public class LayoutMarginHelper {
    public static void applyTopMargin(View target, LinearLayout.LayoutParams layoutParams, Resources resource){
        int topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, resource.getDisplayMetrics());
        // Height in dp is pixels divided by density: 1920 px at density 3.0 gives 640, which is
        // not above 640, so the margin stays at 20 dp, or 60 px.
        float displayHeight = AppHelper.getDisplayHeight() / AppHelper.getDisplayDensity();
        if (displayHeight > 640) {
            topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resource.getDisplayMetrics());
        }
        // The other three sides are set to zero, replacing any margins already in layoutParams.
        layoutParams.setMargins(0, topMargin, 0, 0);
        target.setLayoutParams(layoutParams);
    }

    public static void applyBottomMargin(View target, LinearLayout.LayoutParams layoutParams, Resources resource){
        int buttomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, resource.getDisplayMetrics());
        float displayHeight = AppHelper.getDisplayHeight() / AppHelper.getDisplayDensity();
        // Same 640 dp threshold as the top margin; at density 2.0 a 1600 px screen is 800 dp and
        // gets 40 dp, or 80 px.
        if (displayHeight > 640) {
            buttomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, resource.getDisplayMetrics());
        }
        layoutParams.setMargins(0, 0, 0, buttomMargin);
        target.setLayoutParams(layoutParams);
    }

}
