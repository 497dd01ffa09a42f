/*
 * Records the page fragments of a state-saving pager adapter in a SparseArray keyed by position.
 * It notifies a listener of each instantiated page, of the moment every position is held, and of
 * the finishUpdate after that. instantiateItem adds entries and sets ALL_INSTANTIATED when the
 * array size equals getCount(). Both destroyItem overloads remove entries, and finishUpdate
 * advances to ALL_CREATED. The array is accessed under the adapter's monitor, while callbacks run
 * outside it.
 */
package com.evernote.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evernote.util.SystemUtils;

import logging2.TagLogger;

/**
 *
 * Dumb layer on the normal fragment pager adapter, that simply notifies a listener when all fragments have been instantiated and created.
 */
public abstract class EvernoteFragmentStatePagerAdapter extends FragmentStatePagerAdapter {
    private static final TagLogger log = TagLogger.forTag(EvernoteFragmentStatePagerAdapter.class.getSimpleName());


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
     * SparseArray.get returns null for absent keys, and getFragment passes that null on for
     * destroyed or never-built pages.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();

    private PagerListener listener;

    private InstantiationState state = InstantiationState.NOT_INSTANTIATED;

    public EvernoteFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }


    public Fragment getFragment(int position) {
        synchronized (this) {
            return fragments.get(position);
        }
    }

    /**
     * Both the View and ViewGroup overloads remove the entry, so a removal is recorded whichever
     * form the pager calls.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        super.destroyItem(container, position, object);
        synchronized (this) {
            fragments.remove(position);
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
        // Only the first finishUpdate after all positions are held fires allItemsCreated. It runs
        // even when the superclass call threw, because that exception is caught above.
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
        // Distinct positions are counted, because putting a position again replaces its entry.
        // With getCount() 4, the fourth distinct position fires allItemsInstantiated. A destroy
        // followed by re-instantiation can fire it again.
        if (fragmentCount == getCount()) {
            if (listener != null) {
                listener.allItemsInstantiated();
            }
            state = InstantiationState.ALL_INSTANTIATED;
        }
        return object;
    }
}
