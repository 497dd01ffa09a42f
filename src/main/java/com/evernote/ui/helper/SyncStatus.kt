/*
 * An immutable sync snapshot for one account. @JvmOverloads lets Java callers leave out trailing
 * arguments that have defaults.
 */
package com.evernote.ui.helper

import com.evernote.client.Account2

data class SyncStatus @JvmOverloads constructor(
    val account: Account2,
    val progress: Int = -1,
    val status: Int = 0,
    val lowMemory: Boolean = false,
    val statusMsg: String? = null,
    val notebookName: String? = null
) {

    companion object {

        @JvmStatic
        fun isOk(status: Int): Boolean {
            // Only status 0 counts as ok; any other code, including a negative one, returns false.
            return status == 0
        }
    }
}
