/*
 * Hosts a pager of fragments built by a subclass's adapter and remembers the selected page in
 * mPosition, which the generated state saver keeps across recreation. onCreateView builds the
 * pager, applies any listener set before the view existed, and returns to mPosition. Selecting a
 * page updates mPosition and refreshes that page. Refresh and auth-reset calls are forwarded to
 * the page currently selected.
 */
package com.evernote.ui;

import android.os.Bundle;
import android.support.v4.view.RangedViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.evernote.adapter.EvernoteFragmentPagerAdapter;
import com.evernote.android.state.State;
import com.evernote.ui.landing.BaseAuthFragment;

/**
 * Fragment that shows its pages in a {@link RangedViewPager} and keeps the current page as saved state.
 */
public abstract class StateFragment extends BaseAuthFragment {

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        Fragment fragment = getPageFragment(getPosition());
        if (fragment instanceof Refreshable) {
            ((Refreshable) fragment).onRefresh();
        }
    }

    @Override
    public void onAuthReset() {
        super.onAuthReset();
        Fragment fragment = getPageFragment(getPosition());
        if (fragment instanceof BaseAuthFragment) {
            ((BaseAuthFragment) fragment).onAuthReset();
        }
    }


    @State
    private int mPosition;

    private RangedViewPager viewPager;

    private EvernoteFragmentPagerAdapter pagerAdapter;

    /**
     * Kept so that a listener set before onCreateView is applied to the adapter created there.
     */
    private EvernoteFragmentPagerAdapter.PagerListener pagerListener;

    @Nullable
    public Fragment getPageFragment(int position) {
        return pagerAdapter == null ? null : pagerAdapter.getFragment(position);
    }

    public void setPageChangeListener(EvernoteFragmentPagerAdapter.PagerListener l) {
        if (pagerAdapter != null) {
            pagerAdapter.setListener(l);
        }
        pagerListener = l;
    }

    public abstract EvernoteFragmentPagerAdapter createPagerAdapter();

    /**
     * Called on state restore as well as by clients. Before the view exists it only stores the
     * value, which onCreateView then applies. The jump is not animated.
     */
    public void setPosition2(int position) {
        BaseAuthFragment.logger.debug("setPosition(): " + position);
        mPosition = position;
        if (null != viewPager) {
            viewPager.setCurrentItem(position, false);
        }
    }

    public int getPosition() {
        return mPosition;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewPager = (RangedViewPager)inflater.inflate(R.layout.viewpager, container, false);

        pagerAdapter = createPagerAdapter();
        // Reapplies the stored listener, null included, now that the adapter exists.
        setPageChangeListener(pagerListener);
        // Every page is kept, so the adapter's listener hears that all were instantiated and created.
        viewPager.setOffscreenPageLimit(pagerAdapter.getCount());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mPosition current, so saved state and the forwarding methods use the
                // visible page.
                mPosition = position;
                Fragment fragment = getPageFragment(position);
                if (fragment instanceof Refreshable) {
                    ((Refreshable) fragment).onRefresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the super call so the pager opens on the restored or preset position, for
        // example page index 2 after rotating while on the third page.
        viewPager.setCurrentItem(mPosition);
        return viewPager;
    }
}
