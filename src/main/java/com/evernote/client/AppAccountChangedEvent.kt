/*
 * Event that carries the current account and a flag saying whether the UI should refresh.
 */
package com.evernote.client

data class AppAccountChangedEvent(val currentAccount: Account2, val shouldRefreshUI: Boolean)
