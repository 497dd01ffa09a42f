/*
 * Holds an account, a status text and a syncing flag; toString prints them under the
 * progress-indicator name.
 */
package com.evernote.ui

import com.evernote.client.Account2

data class ProgressIndicatorState(
        val account: Account2,
        val text: String,
        val isSyncing: Boolean
) {

    override fun toString(): String {
        return "EvernoteSimpleStatusBarProgressIndicator(account=$account, text=$text, syncing=$isSyncing)"
    }
}
