/*
 * Supplies the four pager pages. Positions 0 to 2 each get an IndicatorFragment with its index in
 * the CURRENT_PAGE argument, and position 3 gets IndicatorPageFour with no arguments.
 */
package com.obnevio.scannable

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.evernote.android.multishotcamera.adapter.EvernoteFragmentPagerAdapter

class MagicIndicatorPagerAdapter(val activity: MagicIndicatorActivity, fm: FragmentManager) : EvernoteFragmentPagerAdapter(fm) {
    override fun getItem(position: Int): Fragment = if (position == 3) {
        IndicatorPageFour()
    } else {
        IndicatorFragment().apply {
            arguments = Bundle().apply {
                putInt("CURRENT_PAGE", position)
            }
        }
    }

    override fun getCount() = 4
}
