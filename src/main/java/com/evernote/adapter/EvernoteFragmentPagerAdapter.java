/*
 * Wraps a fragment pager adapter to keep the currently instantiated page fragments keyed by
 * position. It also tells a listener about each instantiated page and about two stages: every
 * position being held, and then the finishUpdate that follows. instantiateItem records fragments
 * and sets ALL_INSTANTIATED when the map size equals getCount(). destroyItem drops entries, and
 * finishUpdate turns ALL_INSTANTIATED into ALL_CREATED. The map is read and written under the
 * adapter's own monitor, while listener callbacks run outside that lock.
 */
package com.evernote.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.evernote.util.SystemUtils;

import java.util.HashMap;

import logging2.TagLogger;

/**
 * Dumb layer on the normal fragment pager adapter, that simply notifies a listener when all fragments have been instantiated and created.
 */
public abstract class EvernoteFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final TagLogger log = TagLogger.forTag(EvernoteFragmentPagerAdapter.class.getSimpleName());

    private PagerListener listener;


    /**
     * The order value lets setListener test a stage with >=, so ALL_CREATED also counts as past
     * ALL_INSTANTIATED.
     */
    private enum InstantiationState {
        NOT_INSTANTIATED(0),
        ALL_INSTANTIATED(1),
        ALL_CREATED(2);

        final int order;

        InstantiationState(int order) {
            this.order = order;
        }
    }

    public interface PagerListener {
        void itemInstantiated(int position, Fragment fragment);

        void allItemsInstantiated();

        void allItemsCreated();
    }

    /**
     * Holds only positions between instantiateItem and destroyItem, so its size is the number of
     * distinct live pages.
     */
    private HashMap<Integer, Fragment> fragments = new HashMap<>();

    private InstantiationState state = InstantiationState.NOT_INSTANTIATED;

    public EvernoteFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }


    /**
     * Returns null for a position never instantiated or already destroyed.
     */
    public Fragment getFragment(int position) {
        synchronized (this) {
            return fragments.get(position);
        }
    }

    public void setListener(PagerListener listener) {
        this.listener = listener;
        if (listener != null) {
            // A listener set late has each stage that is already past replayed.
            if (state.order >= InstantiationState.ALL_INSTANTIATED.order) {
                listener.allItemsInstantiated();
            }
            if (state == InstantiationState.ALL_CREATED) {
                this.listener.allItemsCreated();
            }
        }
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        synchronized (this) {
            fragments.remove(position);
        }

    }

    @Override
    public void finishUpdate(ViewGroup container) {
        try {
            super.finishUpdate(container);
        } catch (Exception e) {
            // failures in the superclass are logged and reported instead of rethrown
            log.warn("finishUpdate - exception thrown on call to super: ", e);
            SystemUtils.reportException(e);
        }

        // The state moves on here, so later updates skip this until instantiateItem sets
        // ALL_INSTANTIATED again. It also runs when the superclass call threw, since that
        // exception is caught above.
        if (state == InstantiationState.ALL_INSTANTIATED) {
            if (listener != null) {
                listener.allItemsCreated();
            }
            state = InstantiationState.ALL_CREATED;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object object = super.instantiateItem(container, position);
        int fragmentCount;
        synchronized (this) {
            fragments.put(position, (Fragment) object);
            fragmentCount = fragments.size();
        }
        if (listener != null) {
            listener.itemInstantiated(position, (Fragment) object);
        }
        // A repeated position replaces its entry without raising the size. With getCount() 3, the
        // third distinct position brings the size to 3 and fires allItemsInstantiated. The state
        // is assigned even from ALL_CREATED, so after a destroy and re-instantiation both stages
        // fire again.
        if (fragmentCount == getCount()) {
            if (listener != null) {
                listener.allItemsInstantiated();
            }
            state = InstantiationState.ALL_INSTANTIATED;
        }
        return object;
    }
}
