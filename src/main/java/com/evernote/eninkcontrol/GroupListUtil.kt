package com.evernote.eninkcontrol

import com.evernote.messaging.notesoverview.AdapterGroup

/**
 * Position arithmetic for a list made of groups, each a header row followed by its item rows.
 */
object GroupListUtil {

    /**
     * The title of the group that holds the row at position (a header or one of its items); null
     * for a position before the first row or after the last.
     */
    @JvmStatic
    fun titleAt(groups: List<AdapterGroup>, position: Int): String? {
        if (position < 0) {
            return null
        }
        var start = 0
        for (group in groups) {
            if (position < start + group.rowCount) {
                return group.title
            }
            start += group.rowCount
        }
        return null
    }
}
