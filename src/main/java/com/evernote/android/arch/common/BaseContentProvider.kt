package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

/**
 * A read-only content provider: nothing may be inserted, updated or deleted, and it needs no setup
 * of its own.
 */
abstract class BaseContentProvider : ContentProvider() {

    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("insert is not supported: $uri")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("update is not supported: $uri")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
        throw UnsupportedOperationException("delete is not supported: $uri")

    /**
     * Refuses the request for the uri.
     */
    protected fun denyAccess(uri: Uri): Nothing =
        throw SecurityException("Access denied: $uri")
}
