package com.evernote.ui.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The gallery's pager. Each page view carries its GalleryState, which holds its position, as its
 * tag, so the view of a page can be found.
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The view of the page at position, or null when that page is not built.
     */
    public View getViewAt(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag instanceof GalleryState && ((GalleryState) tag).position == position) {
                return child;
            }
        }
        return null;
    }
}
