package com.obnevio.scannable

import com.evernote.android.multishotcamera.database.Document

/**
 * Actions of the recent-files list that its screen carries out.
 */
interface RecentOperationListener {

    /**
     * The recover button of a document that needs an upgrade to be kept.
     */
    fun onRecoverClick()

    /**
     * The sync icon of a document whose sync failed.
     */
    fun onSyncClick(document: Document)

    /**
     * A tap on a document row.
     */
    fun onOpenClick(document: Document)
}
