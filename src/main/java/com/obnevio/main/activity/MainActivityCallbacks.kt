package com.obnevio.main.activity

import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

/**
 * What the main tab bar asks of its activity: the fragment of each tab, and switching to one.
 */
interface MainActivityCallbacks {

    /**
     * Shows the given fragment in the main container; null is ignored.
     */
    fun switchFragment(fragment: EvernoteFragment?)

    fun getHomeFragment(): HomeFragment

    fun getSearchFragment(): SearchFragment

    fun getEverHubFragment(): EverHubFragment

    fun getShortcutListFragment(): ShortcutListFragment

    fun getMineFragment(): MineFragment
}
