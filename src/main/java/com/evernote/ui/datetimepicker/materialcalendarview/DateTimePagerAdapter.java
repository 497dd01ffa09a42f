/*
 * Feeds a two-page pager: position 0 holds the date page and position 1 the time page. Both
 * fragments are created once with the adapter and handed out again on every getItem call. Page
 * type and position are the same number, so getPosition and getPageType return their argument
 * unchanged. Titles are read from string resources through the application context.
 */
package com.evernote.ui.datetimepicker.materialcalendarview;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.R;
import com.evernote.adapter.EvernoteFragmentPagerAdapter;

public class DateTimePagerAdapter extends EvernoteFragmentPagerAdapter
{

    /**
     * The array order must match page types 0 and 1, because getItem and getPageTitle both index
     * by position.
     */
    private Fragment[] fragments = {new DatePageFragment(), new TimePageFragment()};

    public DateTimePagerAdapter(FragmentManager fragmentManager)
    {
        super(fragmentManager);
        Evernote.getAppContext().getResources();
    }

    @Override
    public Fragment getItem(int position)
    {
        // Any position outside 0 to 1 returns null instead of throwing.
        return position >= 0 && position < 2 ? fragments[position] : null;
    }

    public int getPosition(int pageType)
    {
        return pageType;
    }

    public int getPageType(int position)
    {
        return position;
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        int pageType = getPageType(position);

        switch (pageType)
        {
            case 0:
                return Evernote.getAppContext().getResources().getString(R.string.date);
            case 1:
                return Evernote.getAppContext().getResources().getString(R.string.time);
            default:
                // Reached for any position other than 0 or 1, because getPageType passes the
                // position through unchanged.
                throw new RuntimeException("invalid type");
        }

    }

    @Override
    public int getCount()
    {
        return 2;
    }
}
