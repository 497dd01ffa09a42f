package com.evernote.util

import android.content.Context
import android.content.Intent
import android.util.Log
import app.scan.sendScannableBroadcast
import com.evernote.client.Account2
import com.evernote.client.SyncService
import app.logging.LogForest

/**
 * The internal constructor keeps subclasses inside this module. Callers get instances through
 * getShortcutUtil.
 */
abstract class ShortcutUtil internal constructor() {

    /**
     * Refresh the shortcuts.
     */
    abstract fun refreshShortcuts()

    /**
     * Returns a mapping of shortcut IDs to pin states (true if pinned, false otherwise).
     */
    abstract fun getShortcutStates(): Map<String, Boolean>

    /**
     * Returns a set of all shortcut IDs.
     */
    abstract fun getShortcutIdSet(): Set<String>

    /**
     * Set whether dynamic shortcuts should be enabled or disabled.
     */
    abstract fun setShortcutsEnabled(enabled: Boolean)

    /**
     * General callback interface for shortcut updates.
     */
    interface ShortcutUpdateListener {
        fun onShortcutsUpdated()
    }

    /**
     * No-op ShortcutUtil implementation.
     */
    internal class NoOpShortcutUtil : ShortcutUtil() {
        override fun refreshShortcuts() {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, null, "Called on no-op shortcut util")
            }
        }

        override fun getShortcutStates(): Map<String, Boolean> {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, null, "Called on no-op shortcut util")
            }
            // A fresh empty collection per call, so callers cannot share or mutate state through
            // it.
            return HashMap()
        }

        override fun getShortcutIdSet(): Set<String> {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, null, "Called on no-op shortcut util")
            }
            return HashSet()
        }

        override fun setShortcutsEnabled(enabled: Boolean) {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, null, "Called on no-op shortcut util")
            }
        }
    }

    companion object {

        /**
         * One shared instance serves every account that falls into the no-op branch, since it
         * keeps no state.
         */
        private val noOpInstance = NoOpShortcutUtil()

        /**
         * Get the ShortcutUtil for the given account: the dynamic shortcut implementation if
         * [Account2.isInvalidated] is true, and the shared no-op implementation otherwise.
         */
        @JvmStatic
        fun getShortcutUtil(account: Account2): ShortcutUtil {
            // A new ItemKeyCache is built on every call. Nothing is kept per account here.
            return if (account.isInvalidated) {
                ItemKeyCache(account)
            } else {
                noOpInstance
            }
        }

        /**
         * Broadcast to all listeners that dynamic shortcuts have been updated, then request a sync.
         */
        @JvmStatic
        fun notifyShortcutsUpdated(context: Context, syncContext: String) {
            // Both the broadcast and the sync request use the application context, whatever
            // context the caller passes. The broadcast goes out before the sync is requested.
            context.applicationContext.sendScannableBroadcast(Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED"))
            // Request a sync
            SyncService.requestSync(context.applicationContext, null, syncContext)
        }

    }
}
