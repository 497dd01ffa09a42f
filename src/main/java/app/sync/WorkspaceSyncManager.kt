/*
 * Uploads local workspace changes to the business service and stores the server's version locally.
 * syncWorkspace chooses between create and update by usn and turns any exception into a user
 * notification. It runs for a single guid looked up on demand, or for each workspace the DAO emits
 * after startListening. A create stores the result and moves the backing notebook guid in one
 * database transaction, then posts events. The companion hands out one lock object per account,
 * which the database wipe and sync restart helpers hold.
 */
package app.sync

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import app.logging.LogForest
import app.sync.model.WorkspaceMapper
import app.sync.model.WorkspaceModel
import com.evernote.client.Account2
import com.evernote.client.MessagesModule
import com.evernote.client.BusinessSession
import com.evernote.client.NotebookPrivilegeCodec.DEFAULT_PRIVILEGES
import com.evernote.client.EvernoteSession
import com.evernote.client.SyncEventSender
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDao2
import com.evernote.provider.NotebookUtil
import com.evernote.util.NotificationUtil
import result.AccountLimitsException

class WorkspaceSyncManager(
    private val account: Account2,
    private val db: SQLiteDatabase,
    private val workspaceDao: WorkspaceDao2,
    private val notebookUtil: NotebookUtil,
    private val businessSession: BusinessSession?,
    private val syncEventSender: SyncEventSender,
    private val errorNotificationSender: NotificationUtil,
) {

    /**
     * Takes the database, DAO, notebook helper and business session from the account; the business
     * session is read once, here.
     */
    constructor(
        account: Account2,
        syncEventSender: SyncEventSender,
        errorSender: NotificationUtil,
    ) : this(
        account,
        account.databaseHelper.writableDatabase,
        account.notebookDao,
        account.notebookProvider,
        account.getSessionClient().getBusinessSession(),
        syncEventSender,
        errorSender,
    )

    private fun createBusinessWorkspace(localWorkspace: WorkspaceModel): WorkspaceModel? {
        // With no business session nothing is uploaded, and null goes back to syncWorkspace as the
        // result.
        if (businessSession == null) {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.forceLog(Log.WARN, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        // The server call runs before the transaction, so if it throws, no local data has changed.
        val newWorkspace = businessSession.createWorkspace(localWorkspace.toWorkspace())
        val createdWorkspace = WorkspaceMapper.fromWorkspace(newWorkspace)

        var notebookGuidChanged = false
        // The stored workspace and the notebook guid move commit together: both are written or
        // neither is.
        db.beginTransaction()
        try {
            workspaceDao.put(createdWorkspace, false, localWorkspace.guid, true).blockingAwait()
            notebookGuidChanged = notebookUtil.moveNotebookGuid(
                localWorkspace.backingNotebookGuid,
                createdWorkspace.backingNotebookGuid
            )

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        if (notebookGuidChanged) {
            syncEventSender.post(MessagesModule.ShortcutsUpdated(account))
        }

        // requireNotNull throws if either backing notebook guid is null; this happens after the
        // commit, and syncWorkspace reports it as an upload failure.
        syncEventSender.post(
            MessagesModule.NotebookUploaded(
                account,
                requireNotNull(createdWorkspace.backingNotebookGuid),
                requireNotNull(localWorkspace.backingNotebookGuid)
            )
        )
        syncEventSender.post(
            MessagesModule.WorkspaceUploaded(
                account,
                localWorkspace.guid,
                createdWorkspace.guid
            )
        )

        return createdWorkspace
    }

    private fun syncWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        var result: WorkspaceModel? = null

        try {
            // A usn of 0 or below goes to createBusinessWorkspace and, for example, usn 5 goes to
            // updateBusinessWorkspace.
            result = if (workspace.usn <= 0) {
                createBusinessWorkspace(workspace)
            } else {
                updateBusinessWorkspace(workspace)
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.forceLog(
                    Log.ERROR,
                    null,
                    e,
                    "Failed to upload workspace!!!! Notifying user and continuing sync...")
            }
            errorNotificationSender.notifyWorkspaceUploadFailure2(
                account,
                e,
                workspace.guid,
                workspace.name
            )
        }

        return result
    }

    private fun updateBusinessWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        if (businessSession == null) {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.forceLog(Log.WARN, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        val privileges = workspace.workspaceRestrictions ?: DEFAULT_PRIVILEGES

        val newWorkspace = workspace.toWorkspace()
        // Leave out the fields that the restrictions do not allow to update
        if (privileges.isNoUpdateName()) {
            newWorkspace.setName(null)
        }
        if (privileges.isNoUpdateDescription()) {
            newWorkspace.setDescriptionText(null)
        }
        if (privileges.isNoUpdateType()) {
            newWorkspace.setWorkspaceType(null)
        }

        // The server's answer, not the local copy, is what gets stored.
        val updated = businessSession.updateWorkspace(newWorkspace)
        val updatedWorkspace = WorkspaceMapper.fromWorkspace(updated)
        workspaceDao.put(updatedWorkspace, false).blockingAwait()


        // A restricted field that the server returned with a different value from the local copy
        // means a local edit was not accepted. For example, if the name is restricted, local "A"
        // against server "B" notifies the user with PERMISSION_DENIED, while the server version
        // stays saved.
        if (privileges.isNoUpdateName() && updatedWorkspace.name != workspace.name
            || privileges.isNoUpdateDescription() &&
            updatedWorkspace.descriptionText != workspace.descriptionText
            || privileges.isNoUpdateType() &&
            updatedWorkspace.workspaceType != workspace.workspaceType
        ) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.forceLog(Log.ERROR, null, null, "Not allowed to publish workspace changes")
            }
            errorNotificationSender.notifyWorkspaceUploadFailure2(
                account,
                AccountLimitsException(result.ErrorCode.PERMISSION_DENIED),
                workspace.guid,
                workspace.name
            )
        }

        return updatedWorkspace
    }

    fun syncWorkspaceByGuid(guid: String): WorkspaceModel? {
        // blockingGet waits on the calling thread; null means no workspace has that guid, or the
        // sync failed or was skipped.
        return workspaceDao.findWorkspace(guid).blockingGet()?.let { syncWorkspace(it) }
    }

    fun startListening() {
        // Each emitted workspace is synced on the thread the DAO emits on; the subscription is not
        // stored here.
        workspaceDao.observeWorkspaces()
            .subscribe { workspace -> syncWorkspace(workspace) }
    }

    companion object {
        /**
         * One lock per account, made on first request and then reused; the map is guarded by its
         * own monitor.
         */
        private val sessionLocks = mutableMapOf<Account2, Any>()

        @JvmStatic
        fun getSyncLock(account: Account2): Any {
            synchronized(sessionLocks) {
                var lock = sessionLocks[account];
                if (lock == null) {
                    lock = Any()
                    sessionLocks[account] = lock
                }
                return lock
            }
        }

        @JvmStatic
        fun wipeDatabase(account: Account2, db: SQLiteDatabase) {
            // Holding the account lock keeps the usn reset from overlapping other code that holds
            // the same lock.
            synchronized(getSyncLock(account)) {
                account.getNoteDao().initializeUsnState(db)
            }
        }

        @JvmStatic
        fun restartSync(account: Account2, session: EvernoteSession, context: Context, reason: Int) {
            synchronized(getSyncLock(account)) {
                // Requests a new sync, then clears the in-progress flag and resets the usn state
                // while still holding the account lock.
                SyncService.requestSync(context, SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "restartSync $reason")
                account.getAccountInfo().setSyncInProgress(false)
                account.getAccountInfo().commit()
                account.getNoteDao().resetUsnState()
            }
        }
    }
}
