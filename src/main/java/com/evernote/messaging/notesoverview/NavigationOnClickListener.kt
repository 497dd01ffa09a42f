package com.evernote.messaging.notesoverview

import android.view.View

/**
 * Sets what the toolbar's navigation button does as the search opens (mode 0: it closes the
 * search) and closes (mode 1: it is the home button again).
 */
class NavigationOnClickListener(private val mode: Int, private val fragment: SharedWithMeFragment) : View.OnClickListener {

    override fun onClick(view: View) {
        val toolbar = fragment.toolbar ?: return
        if (mode == 0) {
            toolbar.setNavigationOnClickListener { fragment.closeSearchIfOpen() }
        } else {
            toolbar.setNavigationOnClickListener { fragment.onHomeIconClicked() }
        }
    }
}
