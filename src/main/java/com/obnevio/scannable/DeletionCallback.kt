package com.obnevio.scannable

import android.view.View
import com.evernote.android.multishotcamera.database.Document

/**
 * Clicks on a row of the recent (deleted) files list. Source 0 is the row's select icon and
 * source 1 the whole row; both toggle the document in the adapter's selection.
 */
class DeletionCallback(
    private val source: Int,
    private val adapter: RecentAdapter,
    private val itemHolder: RecentItemHolder,
    private val document: Document
) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.toggleSelection(itemHolder, document)
    }
}
