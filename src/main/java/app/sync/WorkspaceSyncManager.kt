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
import com.evernote.client.DEFAULT_PRIVILEGES
import com.evernote.client.Session
import com.evernote.client.SyncEventSender
import com.evernote.client.SyncService
import com.evernote.database.dao.WorkspaceDao2
import com.evernote.provider.NotebookUtil
import com.evernote.util.NotificationUtil
import result.AccountLimitsException

/**
 * Uploads local workspaces through the business session. It creates them when their USN is not
 * positive and updates them otherwise.
 */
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
     * Takes all collaborators from the account. The business session may be null, and then nothing
     * is uploaded.
     */
    constructor(
        account: Account2,
        syncEventSender: SyncEventSender,
        errorSender: NotificationUtil,
    ) : this(
        account,
        account.databaseHelper.writableDatabase,
        account.workspaceDao(),
        account.notebooks(),
        account.getSessionClient().getBusinessSession(),
        syncEventSender,
        errorSender,
    )

    private fun createBusinessWorkspace(localWorkspace: WorkspaceModel): WorkspaceModel? {
        // Without a business session the workspace is skipped and returns null, with no failure
        // notification.
        if (businessSession == null) {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.forceLog(Log.WARN, null, null, "User is not a part of a business. Not creating this workspace!")
            }
            return null
        }

        // The server call comes before the transaction, so if it throws, local rows are left
        // unchanged.
        val newWorkspace = businessSession.createWorkspace(localWorkspace.toWorkspace())
        val createdWorkspace = WorkspaceMapper.wrapWorkspace(newWorkspace)

        var notebookGuidChanged = false
        // Saving the created workspace and moving the notebook GUID commit together or not at all.
        db.beginTransaction()
        try {
            workspaceDao.saveWorkspace(createdWorkspace, false, localWorkspace.getGuid(), true).h()
            notebookGuidChanged = notebookUtil.moveNotebookGuid(
                localWorkspace.getBackingNotebookGuid(),
                createdWorkspace.getBackingNotebookGuid()
            )

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }

        if (notebookGuidChanged) {
            syncEventSender.post(MessagesModule.ShortcutsUpdated(account))
        }

        // These events are posted only after the commit. A null backing GUID throws here, after
        // local rows have already changed.
        syncEventSender.post(
            MessagesModule.NotebookUploaded(
                account,
                requireNotNull(createdWorkspace.getBackingNotebookGuid()),
                requireNotNull(localWorkspace.getBackingNotebookGuid())
            )
        )
        syncEventSender.post(
            MessagesModule.WorkspaceUploaded(
                account,
                localWorkspace.getGuid(),
                createdWorkspace.getGuid()
            )
        )

        return createdWorkspace
    }

    private fun syncWorkspace(workspace: WorkspaceModel): WorkspaceModel? {
        var result: WorkspaceModel? = null

        try {
            // A USN of zero or less takes the create path.
            result = if (workspace.getUsn() <= 0) {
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
                workspace.getGuid(),
                workspace.getName()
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

        // Without stored restrictions, DEFAULT_PRIVILEGES applies.
        val privileges = workspace.getWorkspaceRestrictions() ?: DEFAULT_PRIVILEGES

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

        val updated = businessSession.updateWorkspace(newWorkspace)
        val updatedWorkspace = WorkspaceMapper.wrapWorkspace(updated)
        // The server copy replaces the local row, so restricted fields return to the server's
        // values.
        workspaceDao.saveWorkspace(updatedWorkspace, false).h()


        // A restricted field that differs from the local value means a local edit was not applied.
        // The user is then told PERMISSION_DENIED, but the server copy is still kept and returned.
        if (privileges.isNoUpdateName() && updatedWorkspace.getName() != workspace.getName()
            || privileges.isNoUpdateDescription() &&
            updatedWorkspace.getDescriptionText() != workspace.getDescriptionText()
            || privileges.isNoUpdateType() &&
            updatedWorkspace.getWorkspaceType() != workspace.getWorkspaceType()
        ) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.forceLog(Log.ERROR, null, null, "Not allowed to publish workspace changes")
            }
            errorNotificationSender.notifyWorkspaceUploadFailure2(
                account,
                AccountLimitsException(result.ErrorCode.PERMISSION_DENIED),
                workspace.getGuid(),
                workspace.getName()
            )
        }

        return updatedWorkspace
    }

    fun syncWorkspaceByGuid(guid: String): WorkspaceModel? {
        // An unknown GUID returns null without syncing.
        return workspaceDao.findWorkspace(guid).blockingGet()?.let { syncWorkspace(it) }
    }

    fun startListening() {
        // Every workspace emitted is synced; errors are handled inside syncWorkspace.
        workspaceDao.observeWorkspaces()
            .subscribe { workspace -> syncWorkspace(workspace) }
    }

    companion object {
        /**
         * One lock object per account, created on first request and never removed.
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
            // Shares the account lock with restartSync, so a wipe and a restart for the same
            // account never interleave.
            synchronized(getSyncLock(account)) {
                account.getNoteDao().wipe(db)
            }
        }

        @JvmStatic
        fun restartSync(account: Account2, session: Session, context: Context, reason: Int) {
            // The sync request, flag reset and note clearing all run under the account lock.
            synchronized(getSyncLock(account)) {
                SyncService.requestSync(context, SyncService.SyncOptions(account, false, SyncService.SyncReason.BY_APP_IMP, false), "restartSync $reason")
                account.getAccountInfo().setSyncFlag(false)
                account.getAccountInfo().save()
                account.getNoteDao().clear()
            }
        }
    }
}
