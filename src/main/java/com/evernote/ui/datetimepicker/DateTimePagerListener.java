/*
 * Connects the pager's pages to the picker dialog. As the adapter instantiates each fragment, this
 * listener stores it in the dialog's datePage or timePage field and gives it the dialog's lastDate
 * plus a page listener. Those page listeners later reach back through this object's dialog,
 * adapter and pager to refresh the other page or switch pages.
 */
package com.evernote.ui.datetimepicker;

import androidx.fragment.app.Fragment;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.ui.CustomViewPager;
import com.evernote.ui.datetimepicker.materialcalendarview.DatePageFragment;
import com.evernote.ui.datetimepicker.materialcalendarview.DateTimePagerAdapter;
import com.evernote.ui.datetimepicker.materialcalendarview.TimePageFragment;

class DateTimePagerListener implements EvernoteFragmentPagerAdapter.PagerListener
{
    final ENPickerDialogFragment dialog;
    final DateTimePagerAdapter adapter;
    final CustomViewPager pager;

    DateTimePagerListener(ENPickerDialogFragment dialog,
                          DateTimePagerAdapter adapter,
                          CustomViewPager pager)
    {
        this.dialog = dialog;
        this.adapter = adapter;
        this.pager = pager;
    }

    @Override
    public void itemInstantiated(final int position, Fragment fragment)
    {

        // Type 0 is the date page and type 1 the time page; any other type is left untouched.
        final int pageType = adapter.getPageType(position);
        switch (pageType)
        {
            // date page
            case 0:
                dialog.datePage = (DatePageFragment) fragment;

                dialog.datePage.setCalendar(dialog.lastDate, new DatePageListener(this));

                break;

            // time page
            case 1:
                dialog.timePage = (TimePageFragment) fragment;
                dialog.timePage.setCalendar(dialog.lastDate, new TimePageListener(this));
                break;
        }
    }

    @Override
    public void allItemsCreated()
    {
    }

    @Override
    public void allItemsInstantiated()
    {
    }
}
