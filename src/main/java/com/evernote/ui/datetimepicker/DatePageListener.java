/*
 * Forwards date page events: a date change refreshes the time page's views, and a tap on the time
 * switches the pager to the time page's position, all through the given DateTimePagerListener.
 */
package com.evernote.ui.datetimepicker;

import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;

class DatePageListener implements DatePageFragment.DateSelectionListener
{
    final DateTimePagerListener pagerListener;

    DatePageListener(DateTimePagerListener pagerListener)
    {
        this.pagerListener = pagerListener;
    }

    @Override
    public void onDateChanged()
    {
        pagerListener.dialog.timePage.updateViews(true, false);
    }

    @Override
    public void onTimeClicked()
    {
        // switch to the time page
        pagerListener.pager.setCurrentItem(pagerListener.adapter.getPosition(1));
    }
}
