/*
 * Requests a sync with default options, labelled by a caller-supplied context string.
 */
package sync

import com.evernote.client.SyncService

open class SyncStarter {
    fun startSync(syncStartContext: String) {
        SyncService.requestSync(SyncService.SyncOptions(), syncStartContext)
    }
}
