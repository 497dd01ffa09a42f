/*
 * Tracks which page fragments the FragmentPagerAdapter currently has and reports their creation to
 * an optional listener. instantiateItem maps each fragment by position. When the map covers
 * getCount() pages, it calls allItemsInstantiated. The next finishUpdate then calls
 * allItemsCreated once and records that state.
 */
package com.evernote.android.multishotcamera.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class EvernoteFragmentPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {


    /**
     * Maps each position to its attached fragment and is changed only under the adapter's lock.
     * Its size is compared with getCount() to tell when every page exists.
     */
    private val mFragmentMap = HashMap<Int, Fragment>()
    private var mItemState = State.NOT_INSTANTIATED
    var mItemLifeCycleCallback: ItemLifeCycleCallback? = null

    override fun destroyItem(container: ViewGroup, i: Int, obj: Any) {
        super.destroyItem(container, i, obj)
        synchronized(this) { mFragmentMap.remove(i) }
    }

    override fun finishUpdate(container: ViewGroup) {
        // Exceptions from the superclass commit are printed and swallowed, so the state check
        // below still runs.
        try {
            super.finishUpdate(container)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (mItemState == State.ALL_INSTANTIATED) {
            if (mItemLifeCycleCallback != null) {
                mItemLifeCycleCallback!!.allItemsCreated()
            }
            mItemState = State.ALL_CREATED
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val `object` = super.instantiateItem(container, position)
        val mapSize: Int
        synchronized(this) {
            mFragmentMap[position] = `object` as Fragment
            mapSize = mFragmentMap.size
        }
        if (mItemLifeCycleCallback != null) {
            mItemLifeCycleCallback!!.itemInstantiated(position, `object` as Fragment)
        }
        // Example: with getCount() at 3, the third distinct position added brings the size to 3
        // and fires the callback. Re-adding a position already in the map does not grow it.
        if (mapSize == getCount()) {
            if (mItemLifeCycleCallback != null) {
                mItemLifeCycleCallback!!.allItemsInstantiated()
            }
            mItemState = State.ALL_INSTANTIATED
        }
        return `object`
    }

    private enum class State {
        NOT_INSTANTIATED, ALL_INSTANTIATED, ALL_CREATED
    }

    interface ItemLifeCycleCallback {

        fun allItemsInstantiated()

        fun itemInstantiated(position: Int, fragment: Fragment)

        fun allItemsCreated()
    }
}
