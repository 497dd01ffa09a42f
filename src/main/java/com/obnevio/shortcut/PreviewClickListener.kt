package com.obnevio.shortcut

/**
 * What the shortcut list screen offers its presenter and its adapter: the loaded shortcuts or the
 * empty view, entering edit mode from an item, and selecting an item in edit mode.
 */
interface PreviewClickListener {

    fun showShortcuts(data: ArrayList<ShortcutItem>)

    fun showEmptyView()

    /**
     * Returns true when edit mode was entered.
     */
    fun startEditMode(): Boolean

    fun setItemSelected(position: Int, select: Boolean)
}
