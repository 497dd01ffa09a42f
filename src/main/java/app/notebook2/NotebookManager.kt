/*
 * Creates business and personal notebooks and renames, restacks or moves existing ones for one
 * account, each as a Single that does its blocking database work on the io scheduler. Each public
 * operation first checks the name and optional stack against the same pattern, then writes
 * ContentValues through the account's syncClock and, after a write that succeeds, requests a sync
 * through startSync2. Business creation also resolves the requested workspace through
 * getUpdatedWorkspace, tightens the new notebook's permission flags from that workspace's
 * restrictions and links the notebook to it. When each Single finishes, sendNotebookUpdatedIntent
 * broadcasts the guid and name.
 */
package app.notebook2

import android.content.ContentValues
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import app.logging.LogForest
import app.scan.sendScannableBroadcast
import account3.ContainerMovePermission
import account3.ContainerRestrictions
import account3.NotebookRestrictions
import app.sync.model.WorkspaceModel
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.client.DuplicateNotebookManager
import com.evernote.client.EvernoteService
import com.evernote.client.NotebookFlags
import com.evernote.client.SyncService
import com.evernote.provider.ProviderQueries
import com.evernote.publicinterface.ScannableUris
import com.evernote.ui.helper.CursorRow
import com.evernote.util.ServiceLocator
import java.util.regex.Pattern
import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * Every operation reads and writes through the DAOs, providers and syncClock of this one account.
 */
class NotebookManager(private val account: Account2) {
    /**
     * 创建笔记本
     */
    fun createBusinessNotebook2(
        name: String,
        stack: String?,
        offline: Boolean,
        workspaceGuid: String?,
        isBackingNotebook: Boolean
    ): Single<String> =
        Single.create { emitter: SingleEmitter<String> ->
            val log = LogForest
            if (log.isLoggable(Log.DEBUG, null)) {
                log.log(Log.DEBUG, null, null, "createBusinessNotebook()::name=$name::stack=$stack")
            }
            // The pattern accepts 1 to 100 characters: the first and last may not be control or
            // separator characters, and the up to 98 in between may not be control, line or
            // paragraph separators. So "My Notes" passes, " Notes" fails on the leading space, and
            // a 101-character name fails. The stack is only checked when it is non-null.
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches() ||
                stack != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(stack).matches()
            ) {
                // tryOnError does not push the error to the global RxJava handler when the
                // subscriber has already disposed.
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            } else {
                val values =
                    EvernoteService.buildBusinessNotebookValues(name, stack, account, offline)
                // A single timestamp feeds all three columns, so the order, created and updated
                // values are equal for a new notebook.
                val nowInMillis = System.currentTimeMillis()
                values.put("nb_order", nowInMillis)
                values.put("service_created", nowInMillis)
                values.put("service_updated", nowInMillis)

                if (isBackingNotebook) {
                    // a backing notebook starts clean with usn 1
                    values.put("dirty", false)
                    values.put("usn", 1)
                }

                // A null workspace gives null here, which skips both the restriction check and the
                // workspace association below.
                val newWorkSpaceNewGuid: String? = getUpdatedWorkspace(workspaceGuid)

                // check if creating notebooks is allowed in the workspace
                if (newWorkSpaceNewGuid != null) {
                    val ws = account.notebookDao.findWorkspace(newWorkSpaceNewGuid)
                    // blockingGet waits for the lookup; this is acceptable because the body runs
                    // on the io scheduler set by subscribeOn.
                    val lws = (ws.blockingGet() as WorkspaceModel?)?.workspaceRestrictions

                    if (lws != null) {
                        // This check happens before any write, so a refused creation leaves the
                        // database untouched.
                        if (lws.isNoCreateNotebooks) {
                            emitter.tryOnError(IllegalStateException("No permissions to create notebook in this workspace"))
                            return@create
                        }
                        // derive the notebook restrictions from the workspace restrictions
                        val permission = values.getAsInteger("permissions")
                        // The permission integer from the value builder is turned into a
                        // restrictions object, tightened below, and written back as flags, so
                        // workspace limits can only add restrictions.
                        val mNotebookModel: NotebookRestrictions =
                            NotebookFlags.toRestrictions(
                                permission
                            )

                        // If the workspace forbids moving notebooks, the new notebook's move
                        // permission is set to INSUFFICIENT_CONTAINER_PRIVILEGE.
                        if (lws.isNoCanMoveNotebook) {
                            mNotebookModel.setCanMoveToContainerRestrictions(
                                ContainerRestrictions().apply {
                                    this.canMoveToContainer =
                                        ContainerMovePermission.INSUFFICIENT_CONTAINER_PRIVILEGE
                                }
                            )
                        }

                        // If the workspace forbids managing shares, all three share-related
                        // restrictions are set together.
                        if (lws.isNoManageShares) {
                            mNotebookModel.setNoShareNotes(true)
                            mNotebookModel.setNoShareNotesWithBusiness(true)
                            mNotebookModel.setNoCreateSharedNotebooks(true)
                        }

                        // put the updated restrictions back to values
                        values.put(
                            "permissions",
                            NotebookFlags.toFlags(mNotebookModel)
                        )
                    }
                }

                // This is the last disposal check; once the insert starts, the remaining steps run
                // even if the subscriber goes away.
                if (emitter.isDisposed) {
                    return@create
                }

                val uri = account.syncClock.insert(
                    ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                    values
                )

                // A null Uri from the insert is the only failure signal checked here; it ends the
                // Single with an error and skips the association, counts and sync.
                if (uri == null) {
                    emitter.tryOnError(IllegalStateException("Couldn't create business notebook"))
                    return@create
                }

                // The association uses the notebook_guid that the value builder put into values,
                // and blockingAwait makes it finish before success is emitted.
                if (newWorkSpaceNewGuid != null) {
                    account.notebookProvider
                        .updateWorkspaceAssociation(
                            values.getAsString("notebook_guid"),
                            newWorkSpaceNewGuid,
                            true
                        )
                        .blockingAwait()
                }

                val guid = values.getAsString("notebook_guid")
                // Success is emitted before the count update, the offline flag and the sync
                // request, so subscribers are notified before those side effects complete.
                emitter.onSuccess(guid)
                Evernote.updateCountsInThread(account, true, false, false, false, false, false)
                if (offline) {
                    // The second argument is true here and false in createNotebook; otherwise the
                    // two calls are the same.
                    account.notebookProvider.setOffline(guid, true, true)
                }
                startSync2()
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnError {
                // This logs every failure path, including a rejected name, a workspace refusal and
                // a failed insert.
                val log = LogForest
                if (log.isLoggable(Log.WARN, null)) {
                    log.log(Log.WARN, null, it, "Couldn't create business notebook $name")
                }
            }
            .doOnEvent { guid, _ ->
                sendNotebookUpdatedIntent(
                    guid = guid,
                    name = name,
                    isNewNotebook = true
                )
            }

    /**
     * 创建个人笔记本
     */
    fun createNotebook(
        name: String,
        stack: String?,
        offline: Boolean
    ): Single<String> =
        Single.create { emitter: SingleEmitter<String> ->
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(name).matches() ||
                stack != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(stack).matches()
            ) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            } else {
                val nowInMillis = System.currentTimeMillis()
                val values = EvernoteService.buildNotebookValues(name, stack, offline)
                values.put("nb_order", nowInMillis)
                values.put("service_created", nowInMillis)
                values.put("service_updated", nowInMillis)

                // The disposal check comes before the insert, so a disposed subscriber causes no
                // write.
                if (emitter.isDisposed) {
                    return@create
                }

                val uri = account.syncClock.insert(
                    ScannableUris.Notebooks.notebooksUri,
                    values
                )

                if (uri == null) {
                    emitter.tryOnError(IllegalStateException("Couldn't create notebook"))
                    return@create
                }

                // Personal notebooks are keyed by the "guid" column, whereas business notebooks
                // emit "notebook_guid".
                val guid = values.getAsString("guid")
                emitter.onSuccess(guid)
                Evernote.updateCountsInThread(account, true, false, false, false, false, false)
                if (offline) {
                    account.notebookProvider.setOffline(guid, false, true)
                }
                startSync2()
            }
        }
            .subscribeOn(Schedulers.io())
            .doOnError {
                val log = LogForest
                if (log.isLoggable(Log.WARN, null)) {
                    log.log(Log.WARN, null, it, "Couldn't create notebook $name")
                }
            }
            .doOnEvent { guid, _ ->
                sendNotebookUpdatedIntent(
                    guid = guid,
                    name = name,
                    isNewNotebook = true,
                )
            }

    /**
     * 更新笔记本
     */
    fun updateNotebook(
        guid: String,
        newName: String,
        newStack: String?,
        isLinked: Boolean,
        newWorkspace: String?
    ): Single<Boolean> =
        Single.create { emitter: SingleEmitter<Boolean> ->
            if (!Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(newName).matches() ||
                newStack != null && !Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$").matcher(newStack).matches()
            ) {
                emitter.tryOnError(IllegalArgumentException("Name didn't pass regex"))
            } else {
                // Both branches start from these two columns; a null newStack is stored as null
                // and so clears the stack.
                val values = ContentValues()
                values.put("stack", newStack)
                values.put("dirty", true)
                var success = false
                if (isLinked) {
                    // Read the current share name and stack first
                    val initialInfo = ProviderQueries.uriQuery(
                        ScannableUris.LinkedNotebooks.getLinkedNotebookUri(guid)
                    )
                        .setProjection("share_name", "stack")
                        .buildFor(account)
                        .first(CursorRow.MAPPER)
                        .orNull()

                    // If no linked row is found, no field-level dirty flags are set, but the
                    // update below still runs. TextUtils.equals treats two nulls as equal, so for
                    // example keeping the name "Work" and changing the stack from "A" to "B" marks
                    // only stack_dirty.
                    if (null != initialInfo) {
                        val initialName: String? = initialInfo.getString(0)
                        val initialStack: String? = initialInfo.getString(1)
                        // update dirty flags
                        if (!TextUtils.equals(initialName, newName)) {
                            values.put("share_name_dirty", true)
                        }
                        if (!TextUtils.equals(initialStack, newStack)) {
                            values.put("stack_dirty", true)
                        }
                    }

                    values.put("share_name", newName)

                    // get original nb guid
                    val originalNotebookGuid = account.notebookProvider.getLinkedNotebookGuid(guid)
                    // The workspace is looked up for the underlying notebook guid, not for the
                    // linked-notebook guid passed in.
                    val oldWorkspace: String? =
                        account.notebookProvider.getWorkspaceGuids(originalNotebookGuid).blockingGet()
                    // check if we are modifying a backing notebook
                    if (oldWorkspace != null) {
                        val backingNotebook =
                            account.notebookDao
                                .findWorkspace(oldWorkspace).blockingGet() as WorkspaceModel?

                        if (backingNotebook != null) {
                            // A notebook that serves as its workspace's backing notebook cannot be
                            // edited through this path.
                            if (TextUtils.equals(
                                    backingNotebook.backingNotebookGuid,
                                    originalNotebookGuid
                                )
                            ) {
                                // The current notebook belongs to a workspace as its backing notebook, so exiting
                                // editing.
                                val log = LogForest
                                if (log.isLoggable(Log.ERROR, null)) {
                                    log.log(Log.ERROR, null, null, "Cannot edit backing notebook! exiting")
                                }
                                // Emitting false makes doOnSuccess skip the sync. Nothing has
                                // been written at this point.
                                emitter.onSuccess(false)
                                return@create
                            }
                        }
                    }

                    // Duplicate share info is updated before the main update and whatever that
                    // update returns.
                    DuplicateNotebookManager.updateDuplicateShareInfo(
                        account,
                        guid,
                        newName,
                        newStack
                    )
                    // success becomes true only when at least one row matches the guid.
                    if (account.syncClock
                            .update(
                                ScannableUris.LinkedNotebooks.linkedNotebooksUri,
                                values,
                                "guid=?",
                                arrayOf(guid)
                            ) > 0
                    ) {
                        success = true
                    }

                    // A null newWorkspace resolves to null, so a notebook that had a workspace is
                    // disassociated. For example, old "w1" and new null differ, so the association
                    // is set to null.
                    val newWorkSpaceNewGuid: String? = getUpdatedWorkspace(newWorkspace)
                    // Only update the workspace association when the workspace is changed
                    if (!TextUtils.equals(oldWorkspace, newWorkSpaceNewGuid)) {
                        account.notebookProvider
                            .updateWorkspaceAssociation(
                                originalNotebookGuid,
                                newWorkSpaceNewGuid,
                                true
                            )
                            .blockingAwait()
                    }
                    // Success is emitted only after the workspace association has finished,
                    // because of blockingAwait.
                    emitter.onSuccess(success)
                } else {
                    // Personal notebooks store the name in "name" and get no share_name_dirty or
                    // stack_dirty flags, only the general dirty flag.
                    values.put("name", newName)
                    if (account.syncClock
                            .update(
                                ScannableUris.Notebooks.notebooksUri,
                                values,
                                "guid=?",
                                arrayOf(guid)
                            ) > 0
                    ) {
                        success = true
                    }
                    emitter.onSuccess(success)
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .onErrorReturn {
                // onErrorReturn turns every error, including a rejected name, into false, so
                // subscribers of updateNotebook never receive an error.
                val log = LogForest
                if (log.isLoggable(Log.ERROR, null)) {
                    log.log(Log.ERROR, null, it, "Cannot update notebook with guid: $guid")
                }
                false
            }
            .doOnSuccess { success ->
                if (success) {
                    // A sync is requested only after a write that changed at least one row.
                    startSync2()
                }
            }
            .doOnEvent { _, _ ->
                sendNotebookUpdatedIntent(
                    guid = guid,
                    name = newName,
                    isNewNotebook = false,
                )
            }

    /**
     * Looks up the guid stored for the given workspace
     */
    private fun getUpdatedWorkspace(newWorkspace: String?): String? =
        newWorkspace?.let {
            account.tagProvider.findNewGuid(it).blockingGet()
        }

    /**
     * The broadcast carries the account extra, guid, name and whether the notebook is new. It is
     * sent even when the operation failed.
     */
    private fun sendNotebookUpdatedIntent(
        guid: String?,
        name: String?,
        isNewNotebook: Boolean,
    ) {
        // The intent is sent from the application context, so no Activity or other short-lived
        // context is required.
        val context = Evernote.getAppContext()
        val intent = Intent("com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED").apply {
            ServiceLocator.accountManager().putAccountIntentExtra(this, account)
            putExtra("guid", guid)
            putExtra("EXTRA_IS_NEW_NOTEBOOK", isNewNotebook)
            putExtra("name", name)
        }
        context.sendScannableBroadcast(intent)
    }

    /**
     * Requests a sync with fixed options and reason, labelled with this class's name so the
     * request can be traced to its caller.
     */
    private fun startSync2() {
        SyncService.requestSync(
            Evernote.getAppContext(),
            SyncService.SyncOptions(false, SyncService.SyncReason.BY_APP_IMP),
        "Notes service(1),${NotebookManager::class.java.name}"
        )
    }
}
