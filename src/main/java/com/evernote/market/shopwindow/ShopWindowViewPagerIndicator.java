/*
 * Row of dot images that mirrors a ViewPager's pages, one child ImageView per page, with the
 * current page drawn using the focus drawable. setViewPager registers this view as the pager's
 * page-change listener, sizes the row to the adapter's count and highlights the current item. Each
 * page selection then forwards to an optional outer listener and moves the highlight.
 */
package com.evernote.market.shopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.R;

public class ShopWindowViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    /**
     * Index of the highlighted dot, or -1 when no dot is highlighted.
     */
    private int selectedIndex = -1;
    private int pageIndicatorRes = R.drawable.ic_page_empty;
    private int pageFocusIndicatorRes = R.drawable.ic_page_full;
    private ViewPager pager;
    /**
     * Outer listener that receives onPageSelected, because the pager itself holds only this view
     * as its listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    private final Context context;
    private final int dotSize;

    public ShopWindowViewPagerIndicator(Context context) {
        this(context, null);
    }

    public ShopWindowViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dotSize = (int) context.getResources().getDimension(R.dimen.shopwindow_viewpager_indicator_dot_size);
    }

    /**
     * Adds or removes dots until the child count equals the adapter count, e.g. 5 pages with 3
     * dots adds 2, and 5 pages with 7 dots removes the first 2. With no pages it clears everything
     * and returns false, so the caller skips selection.
     */
    private boolean populateIndicators() {
        PagerAdapter adapter = pager.getAdapter();
        int totalPages;
        if (adapter != null) {
            totalPages = adapter.getCount();
        } else {
            totalPages = 0;
        }
        if (totalPages == 0) {
            this.selectedIndex = -1;
            removeAllViews();
            return false;
        }
        int dIndicator = totalPages - getChildCount();
        int countOfIndicators = Math.abs(dIndicator);
        LayoutParams lp = null;
        for (int i = 0; i < countOfIndicators; i++) {
            if (dIndicator > 0) {
                ImageView iv = new ImageView(context);
                iv.setImageResource(pageIndicatorRes);
                if (lp == null) {
                    // One LayoutParams instance is shared by every dot added in this pass: fixed
                    // width, full height.
                    lp = new LayoutParams(dotSize, LayoutParams.MATCH_PARENT);
                }
                addView(iv, lp);
            } else {
                removeViewAt(0);
            }
        }
        return true;
    }

    private void updateSelection() {
        int position = pager.getCurrentItem();
        // Resets the old dot only if it still exists after a resize.
        if (selectedIndex != -1 && selectedIndex < getChildCount()) {
            ((ImageView) getChildAt(selectedIndex)).setImageResource(pageIndicatorRes);
        }

        if (position >= 0) {
            ((ImageView) getChildAt(position)).setImageResource(pageFocusIndicatorRes);
        }

        selectedIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
        // The outer listener hears of the selection before the dots are redrawn.
        updateSelection();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setPageFocusIndicatorRes(int pageFocusIndicatorRes) {
        this.pageFocusIndicatorRes = pageFocusIndicatorRes;
    }

    public void setPageIndicatorRes(int pageIndicatorRes) {
        this.pageIndicatorRes = pageIndicatorRes;
    }

    public void setViewPager(ViewPager pager) {
        // Rebinding the same pager returns early, so the dots are not rebuilt.
        if (this.pager == pager) {
            return;
        }
        if (this.pager != null) {
            // Detaches this view from the old pager before switching.
            this.pager.setOnPageChangeListener(null);
        }

        PagerAdapter adapter = pager.getAdapter();

        // Throws when the new pager has no adapter, before any field changes.
        if (adapter == null) {
            throw new IllegalStateException("no adapter set");
        }
        this.pager = pager;
        pager.setOnPageChangeListener(this);
        if (populateIndicators()) {
            updateSelection();
        }
    }
}
