/*
 * Sends sync events both to in-process subscribers and as Android broadcasts. Each dispatched
 * event is logged first. A progress event may then update the account's sync status, and a
 * ChunkDone event refreshes note counts. The event then goes to an Rx relay and, if it builds an
 * intent, out as an ordered or a plain broadcast. post is dispatch without ordering.
 */
package com.evernote.client

import android.util.Log
import com.evernote.Evernote
import com.jakewharton.rxrelay2.PublishRelay
import com.jakewharton.rxrelay2.Relay
import app.logging.LogForest
import io.reactivex.Observable
import app.scan.sendScannableBroadcast
import app.scan.sendScannableOrderedBroadcast

class SyncEventBus : SyncEventSender {

    /**
     * Serialized so that accept may be called from several threads at once. A PublishRelay keeps
     * no past events, so a subscriber sees only events sent after it subscribes.
     */
    private val eventRelay: Relay<MessagesModule> = PublishRelay.create<MessagesModule>().toSerialized()

    override val events: Observable<MessagesModule>
        get() = eventRelay

    override fun dispatch(event: MessagesModule, ordered: Boolean) {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "sendSyncEvent $event")
        }

        // The sync status is only updated from the sync thread or by a final event
        val isSyncing = SyncService.isSyncThread() || event.isFinalEvent
        // Only progress events touch the sync status. A non-final progress event from a thread
        // other than the sync thread is only logged, and the stored status stays as it is.
        if (isSyncing && event is MessagesModule.ProgressProvider) {
            val progress = event.progress
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "sendSyncEvent, change sync status $progress")
            }
            with(event.account.getAccountInfo()) {
                setSyncStatus(progress)
            }
        } else if (event is MessagesModule.ProgressProvider) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null,
                        "sendSyncEvent, don't change sync status, other thread ${Thread.currentThread().name}")
            }
        }

        if (event is MessagesModule.ChunkDone) {
            Evernote.updateCounts(event.account, true)
        }

        eventRelay.accept(event)

        event.buildIntent()?.let { intent ->
            if (ordered) {
                Evernote.getAppContext().sendScannableOrderedBroadcast(intent)
            } else {
                Evernote.getAppContext().sendScannableBroadcast(intent)
            }
        }
    }

    override fun post(event: MessagesModule) {
        dispatch(event, ordered = false)
    }
}
