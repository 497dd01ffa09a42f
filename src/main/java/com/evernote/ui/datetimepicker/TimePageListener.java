/*
 * Forwards time page events: going back switches the pager to the date page's position, and a date
 * request refreshes the date page's views, all through the given DateTimePagerListener.
 */
package com.evernote.ui.datetimepicker;

import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

class TimePageListener implements TimePageFragment.TimeSelectionListener
{
    final DateTimePagerListener pagerListener;

    TimePageListener(DateTimePagerListener pagerListener)
    {
        this.pagerListener = pagerListener;
    }

    @Override
    public void onPreviousPage()
    {
        // switch back to the date page
        pagerListener.pager.setCurrentItem(pagerListener.adapter.getPosition(0));
    }

    @Override
    public void onDateRequested()
    {
        pagerListener.dialog.datePage.updateViews(false, true);
    }
}
