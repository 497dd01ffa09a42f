/*
 * Supplies a single notebook-list page to a pager, configured by a page mode and a secondary mode.
 * The constructor interprets the item id according to the mode, and getItem() packs both modes,
 * plus the notebook GUID in mode 3, into numbered argument keys of a new NotebookListPageFragment.
 */
package com.evernote.ui.notebook;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.evernote.R;

import com.evernote.adapter.EvernoteFragmentStatePagerAdapter;

import logging2.TagLogger;

public class NotebookPagerAdapter extends EvernoteFragmentStatePagerAdapter {
    protected static final TagLogger log2 = TagLogger.forTag(NotebookPagerAdapter.class.getSimpleName());
    private String notebookName;
    private String title;
    private String notebookGuid;
    private int pageMode;
    private int secondaryMode;

    public NotebookPagerAdapter(FragmentManager fragmentManager, NotebookFragment notebookFragment, int pageMode, String itemId, int secondaryMode) {
        super(fragmentManager);
        this.secondaryMode = secondaryMode;
        this.pageMode = pageMode;
        // Mode 3 treats the id as a notebook GUID and leaves title null, so getPageTitle() returns
        // null in that mode; any other mode treats the id as a name and loads the fixed pager
        // title.
        if (pageMode == 3) {
            notebookGuid = itemId;
        } else {
            notebookName = itemId;
            title = notebookFragment.mActivity.getString(R.string.notebook_pager_title);
        }
    }

    public NotebookListPageFragment getPageFragment(int i) {
        // The cast holds for fragments produced by getItem(), which always builds a
        // NotebookListPageFragment.
        return (NotebookListPageFragment) this.getFragment(i);
    }

    @Override
    public Fragment getItem(int i) {
        NotebookListPageFragment notebookListPageFragment = new NotebookListPageFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("1", pageMode);
        bundle.putInt("2", secondaryMode);
        // Modes 1 and 2 carry only the two mode values; mode 3 also carries the GUID under "3".
        if (pageMode != 1 && pageMode != 2) {
            if (pageMode == 3) {
                bundle.putString("3", notebookGuid);
            } else {
                // An unsupported mode is only detected here, when the pager first asks for the
                // page, not in the constructor.
                throw new RuntimeException("getItem - invalid mPageMode value");
            }
        }
        notebookListPageFragment.setArguments(bundle);
        return notebookListPageFragment;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        return title;
    }

    @Override
    public int getCount() {
        // Only one page exists, so the position argument of getItem() and getPageTitle() is
        // ignored.
        return 1;
    }
}
