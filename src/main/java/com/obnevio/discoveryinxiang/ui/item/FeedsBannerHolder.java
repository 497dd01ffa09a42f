/*
 * Holds a feed banner image and sizes it once, when the holder is created. On a phone without a
 * fixed ratio, the item is narrowed to 87.4% of the display width and the image gets a 2.1
 * width-to-height ratio. On a tablet, or when useFixedRatio is true, only the image ratio changes,
 * to 3.376.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.R;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.ScreenUtil;

public class FeedsBannerHolder extends RecyclerView.ViewHolder {

    public ImageView bannerImage;
    private boolean useFixedRatio;

    public FeedsBannerHolder(@NonNull View itemView, boolean useFixedRatio) {
        super(itemView);
        this.useFixedRatio = useFixedRatio;
        bannerImage = itemView.findViewById(R.id.banner_image);
        adjustLayout();
    }

    private void adjustLayout() {
        if (!ScreenUtil.isTablet2() && !useFixedRatio) {
            ViewGroup.LayoutParams lp = itemView.getLayoutParams();
            // The int cast truncates the float product. A 1080 px display gives 1080 × 0.874 =
            // 943.92, so the item becomes 943 px wide.
            lp.width = (int) (AppHelper.getDisplayWidth() * 0.874F);
            itemView.setLayoutParams(lp);
            // The cast requires the banner image's parent to be a ConstraintLayout, because
            // dimensionRatio exists only on its layout params.
            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) bannerImage.getLayoutParams();
            lp2.dimensionRatio = "2.1";
            bannerImage.setLayoutParams(lp2);
        } else {
            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) bannerImage.getLayoutParams();
            lp2.dimensionRatio = "3.376";
            bannerImage.setLayoutParams(lp2);
        }

    }
}
