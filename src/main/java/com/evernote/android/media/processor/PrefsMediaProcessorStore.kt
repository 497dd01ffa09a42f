/*
 * Holds processor items, pipeline Uris and an image id counter in memory and mirrors every change
 * into one private SharedPreferences file. Each public method asserts it is on the worker thread,
 * edits the in-memory list, then rewrites that whole list under its key with apply, which writes
 * asynchronously. Items sit in memory oldest first but are persisted newest first, and Uris are
 * persisted as one pipe-joined string.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.net.Uri
import android.util.Log
import app.logging.LogForest

/**
 * Stores items in shared preferences.
 */
internal class PrefsMediaProcessorStore(
    context: Context,
    private val worker: MediaProcessorWorker2
): MediaProcessorStore {
    /**
     * prefs must be declared first, because the fields below read it during construction.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences("media_processor_storage",
        Context.MODE_PRIVATE)

    private val urisInPipeline: MutableList<Uri> = loadUris(prefs, KEY_URIS_IN_PIPELINE).filterNotNull().toMutableList()
    /**
     * Reversing the stored newest-first array puts the oldest item at index 0.
     */
    private val items: MutableList<MediaProcessorItem> = loadItems(prefs, KEY_MEDIA_PROCESSOR_ITEMS).filterNotNull().toMutableList().apply { reverse() }


    /**
     * Holds the last id handed out; when nothing is stored it is 0, so the first nextImageId
     * returns 1.
     */
    private var imageIdCounter = prefs.getInt(KEY_IMAGE_ID_COUNTER, 0)

    private fun loadItems(prefs: SharedPreferences, key: String): List<MediaProcessorItem?> {
        val json: String? = prefs.getString(key, null)
        if (json == null) {
            return ArrayList()
        }
        if (json.isEmpty()) {
            return ArrayList()
        }
        return MediaProcessorItem.fromJson(json).toList()
    }


    /**
     * Splits on '|' and drops empty segments, so a||b gives two Uris and an empty value gives
     * none.
     */
    private fun loadUris(prefs: SharedPreferences, key: String): List<Uri> {
        val uriStr: String? = prefs.getString(key, null)
        if (uriStr == null) {
            return ArrayList()
        }
        if (uriStr.isEmpty()) {
            return ArrayList()
        }
        val split = uriStr.split("|")
        var fileName: String
        val assets: MutableList<String> = ArrayList()
        for (asset: Any in split) {
            fileName = asset as String
            if (fileName.isNotEmpty()) {
                assets.add(fileName)
            }
        }
        val uris: MutableList<Uri> = ArrayList()
        var uriString: String
        for (asset: String in assets) {
            uriString = asset
            uris.add(Uri.parse(uriString))
        }
        return uris.toMutableList()
    }

    private fun putItems(
        editor: Editor, key: String,
        items: List<MediaProcessorItem>
    ): Editor {
        return editor.putString(key, MediaProcessorItem.toJson(items.toTypedArray()))
    }

    private fun putUris(
        editor: Editor, key: String,
        uris: List<Uri>
    ): Editor {
        // Joins with '|' and trims the trailing separator: [a, b] becomes a|b, and an empty list
        // becomes the empty string.
        val builder = StringBuilder()
        for (uri in uris) {
            builder.append(uri)
            builder.append('|')
        }
        return editor.putString(key,
                if (builder.isNotEmpty()) builder.substring(0, builder.length - 1) else "")
    }

    override fun remove(item: MediaProcessorItem) {
        worker.checkOnWorkerThread()
        items.remove(item)
        val editor: Editor = prefs.edit()
        putItems(editor, KEY_MEDIA_PROCESSOR_ITEMS, items.reversed()).apply()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Removed item $item")
        }
    }

    override fun add(item: MediaProcessorItem) {
        worker.checkOnWorkerThread()
        items.add(item)
        // Caps the list at 100 by dropping from the front, so adding to a full list evicts the
        // oldest item.
        while (items.size > 100) {
            items.removeAt(0)
        }
        val editor: Editor = prefs.edit()
        putItems(editor, KEY_MEDIA_PROCESSOR_ITEMS, items.reversed()).apply()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Added item $item")
        }
    }

    override fun getUrisInPipeline(): List<Uri> {
        worker.checkOnWorkerThread()
        return ArrayList(urisInPipeline)
    }

    override fun clear() {
        worker.checkOnWorkerThread()
        urisInPipeline.clear()
        items.clear()
        // Clears every key in this file, the counter included, so the next id restarts at 1.
        synchronized(this) {
            imageIdCounter = 0
            val editor = prefs.edit()
            editor.clear().apply()
        }

        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Cleared storage")
        }
    }

    override fun clearUrisInPipeline() {
        worker.checkOnWorkerThread()
        urisInPipeline.clear()
        val editor = prefs.edit()
        putUris(editor, KEY_URIS_IN_PIPELINE, urisInPipeline).apply()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Cleared uris in pipeline")
        }
    }

    override fun addUrisToPipeline(uris: List<Uri>) {
        worker.checkOnWorkerThread()
        urisInPipeline.addAll(uris)
        // Uses the same cap of 100: adding 3 Uris to 99 drops the two oldest.
        while (urisInPipeline.size > 100) {
            urisInPipeline.removeAt(0)
        }
        val editor = prefs.edit()
        putUris(editor, KEY_URIS_IN_PIPELINE, urisInPipeline).apply()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Added uri to pipeline ${uris.size}")
        }
    }

    override fun removeUriFromPipeline(uri: Uri) {
        worker.checkOnWorkerThread()
        urisInPipeline.remove(uri)
        val editor = prefs.edit()
        putUris(editor, KEY_URIS_IN_PIPELINE, urisInPipeline).apply()
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "Removed uri from pipeline $uri")
        }
    }

    override fun nextImageId(): Int {
        worker.checkOnWorkerThread()
        var result: Int
        // The increment and its persisted value happen together under the lock, and apply only
        // queues the disk write.
        synchronized(this) {
            result = ++imageIdCounter
            prefs.edit().putInt(KEY_IMAGE_ID_COUNTER, imageIdCounter).apply()
        }
        return result
    }

    override fun getItems(): List<MediaProcessorItem> {
        worker.checkOnWorkerThread()
        return ArrayList(this.items)
    }

    override fun updateItem(item: MediaProcessorItem) {
        worker.checkOnWorkerThread()
        // Matches by id, not equality, and replaces the item in place; an unknown id changes
        // nothing and writes nothing.
        val index = this.items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            this.items[index] = item
            val editor = prefs.edit()
            putItems(editor, KEY_MEDIA_PROCESSOR_ITEMS, this.items.reversed()).apply()
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "Updated item $item")
            }
        }
    }

    companion object {
        private const val KEY_URIS_IN_PIPELINE = "URIS_IN_PIPELINE"
        private const val KEY_MEDIA_PROCESSOR_ITEMS = "MEDIA_PROCESSOR_ITEMS"
        private const val KEY_IMAGE_ID_COUNTER = "IMAGE_ID_COUNTER"
        }
}
