/*
 * The storage contract for processor items, the Uris waiting in the pipeline, and a counter that
 * issues image ids.
 */
package com.evernote.android.media.processor

import android.net.Uri

internal interface MediaProcessorStore{
    fun addUrisToPipeline(uris: List<Uri>)
    fun getItems(): List<MediaProcessorItem>
    fun getUrisInPipeline(): List<Uri>
    fun add(item: MediaProcessorItem)
    fun clear()
    fun clearUrisInPipeline()
    fun nextImageId(): Int
    fun remove(item: MediaProcessorItem)
    fun removeUriFromPipeline(uri: Uri)
    fun updateItem(item: MediaProcessorItem)
}
