/*
 * Enumerates item kinds, each carrying a camel-cased string value that fromValue maps back to its
 * constant.
 */
package com.evernote.android.room.types

import java.util.Locale

enum class ItemType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    // Camel-cased form of the name, e.g. SAVED_SEARCH -> SavedSearch
    val value = name.split("_").joinToString(separator = "") {
        it.lowercase(Locale.ROOT).replaceFirstChar { char ->
            if (char.isLowerCase()) char.titlecase(Locale.ROOT) else char.toString()
        }
    }

    companion object {
        private val typesByValue = ItemType.values().associateBy { it.value }

        /**
         * Exact, case-sensitive lookup that returns null for null or unknown strings, e.g.
         * "BusinessTrash" gives BUSINESS_TRASH but "business_trash" gives null.
         */
        fun fromValue(value: String?) = typesByValue[value]
    }
}
