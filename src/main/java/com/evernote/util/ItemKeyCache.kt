/*
 * Keeps an in-memory set of item keys, each mapped to true, built from the shortcuts cache query
 * of the account's tag provider. setShortcutsEnabled fills the map when nothing is loaded yet or
 * when passed true. refreshShortcuts empties it and clears the loaded flag, so the next such call
 * queries again. Every read and write of the map and the flag happens under one lock object.
 */
package com.evernote.util

import com.evernote.android.room.types.ItemType
import com.evernote.client.Account2
import com.evernote.publicinterface.ScannableUris

class ItemKeyCache(private var account: Account2) : ShortcutUtil() {
    private val lock = Any()
    /**
     * Keys have the form "<type value>_<key>", and every stored value is true.
     */
    private var entries: MutableMap<String, Boolean> = HashMap()
    private var loaded = false

    override fun refreshShortcuts() {
        synchronized(lock) {
            entries = HashMap()
            loaded = false
        }
    }

    /**
     * Returns the current map object itself. A later refresh or reload assigns a new HashMap, so a
     * caller holding this result keeps the old contents.
     */
    override fun getShortcutStates(): Map<String, Boolean> = synchronized(lock) { entries }

    override fun getShortcutIdSet(): MutableSet<String> = synchronized(lock) {
        entries.keys
    }

    override fun setShortcutsEnabled(value: Boolean) = synchronized(lock) {
        // Passing false reloads only before the first load or after a refresh. Passing true always
        // queries again.
        if (!loaded || value) {
            entries = HashMap()
            val cursor = account.tagProvider.query(
                ScannableUris.Shortcuts.cacheUri,
                null, null, null, null
            )
            cursor?.use {
                if (it.moveToFirst()) {
                    do {
                        // Columns are read by position: 0 is the type, 1 the key and 2 the
                        // notebook GUID. Rows whose type maps to no ItemType are skipped.
                        val type = ItemType.fromValue(it.getString(0))
                        var key = it.getString(1)
                        val notebookGuid = it.getString(2)
                        if (type != null) {
                            // Notebook entries are keyed by their notebook GUID when one is present
                            if (!notebookGuid.isNullOrBlank() && type == ItemType.NOTEBOOK) {
                                key = notebookGuid
                            }
                            // A type value T with key k gives "T_k". Duplicate rows collapse into
                            // one entry.
                            entries["${type.value}_$key"] = true
                        }
                    } while (it.moveToNext())
                }
            }
            // Set even when the query returned no cursor, so an empty result is not retried until
            // a refresh or a call with true.
            loaded = true
        }
    }
}
