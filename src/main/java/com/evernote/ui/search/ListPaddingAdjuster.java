/*
 * Centers a list on tablet screens by giving it equal left and right padding derived from the
 * window's decor-view width. A static block loads the tablet flag and two dimensions once. The
 * three window callbacks all feed that width into applyPadding, which does nothing unless the
 * activity is a SearchActivity with a window and the width has changed.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.ui.SearchActivity;
import com.evernote.util.ScreenUtil;

import logging2.TagLogger;

public class ListPaddingAdjuster
{
    protected static final TagLogger LOG = TagLogger.forTag(ListPaddingAdjuster.class.getSimpleName());

    static int minPadding;
    static int sidePadding;
    /**
     * Stays false on non-tablets or when the tablet check throws, which makes applyPadding a
     * no-op.
     */
    static boolean enabled;

    static {
        try {
            Context ctx = Evernote.getAppContext();
            enabled = ScreenUtil.isTablet2();
            if (enabled) {
                minPadding = (int) ctx.getResources().getDimension(R.dimen.act_par_result_max_unpadded_width);
                sidePadding = (int) ctx.getResources().getDimension(R.dimen.simple_card_side_margin);
            }
        } catch (Exception e) {
            LOG.error("dimension check failed", e);
        }
    }

    private Activity activity;
    private int lastWidth;
    private View listView;

    public ListPaddingAdjuster(Activity activity, View v)
    {
        this.activity = activity;
        this.listView = v;
    }

    protected void applyPadding(int width)
    {
        if(!(activity instanceof SearchActivity))
            return;

        if(activity.getWindow() == null)
            return;

        if(listView == null || !enabled)
            return;

        // lastWidth starts at 0, so a first call with width 0 is skipped too.
        if(width == lastWidth) {
            return; // no change
        }
        lastWidth = width;
        int topPadding = listView.getPaddingTop();
        int bottomPadding = listView.getPaddingBottom();
        int newPadding;
        // Example: minPadding 600 and width 1000 give (1000 - 600) / 2 = 200 on each side, leaving
        // a 600-wide content column; widths up to 600 get sidePadding instead.
        if(lastWidth <= minPadding) {
            newPadding = sidePadding;
        } else {
            newPadding = (lastWidth - minPadding)/2;
        }
        listView.setPadding(newPadding, topPadding, newPadding, bottomPadding);

        if (listView instanceof ListView) {
            ((ListView) listView).invalidateViews();
        }
    }

    public void onWindowReady()
    {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onWindowResized()
    {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }

    public void onConfigurationChanged() {
        applyPadding(activity.getWindow().getDecorView().getWidth());
    }


}
