package com.evernote.android.multishotcamera.view

import androidx.viewpager.widget.ViewPager

/**
 * A PageIndicator shows a visual indicator of the number of pages and the current page.
 */
interface PageIndicator : ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    fun setViewPager(view: ViewPager)

    /**
     * Bind the indicator to a ViewPager, starting at the given position.
     */
    fun setViewPager(view: ViewPager, initialPosition: Int)

    /**
     * Set the current page.
     */
    fun setCurrentItem(item: Int)

    /**
     * Set a page change listener.
     */
    fun setOnPageChangeListener(listener: ViewPager.OnPageChangeListener)

    /**
     * Notify the indicator that the data set has changed.
     */
    fun notifyDataSetChanged()
}
