/*
 * Stores and reads workspaces for one account in its local SQLite database: the workspaces table,
 * the workspaces_to_notebook join table that ties notebooks to a workspace, and
 * workspaces_membership. Reads go through ProviderQueries and come back as Rx streams, with each
 * row turned into a model by one of the private cursor mappers at the bottom; writes use
 * ContentWriter or the writable database directly. Creating a workspace first creates its backing
 * notebook, then saves the workspace pointing at it, then saves a membership for the account.
 * put() gates incoming data on the stored usn, and for local edits also on restrictions and input
 * validation; when the incoming guid differs from the stored one, it re-points join and membership
 * rows and records the swap in guid_updates. Summary queries count the joined notebooks per
 * workspace and subtract one for the backing notebook.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import app.db.ContentWriter
import app.logging.LogForest
import app.notebook2.NotebookManager
import app.sync.model.NotebookCursorMapper
import app.sync.model.NotebookModel
import app.sync.model.WorkspaceMapper
import app.sync.model.WorkspaceMembershipMapper
import app.sync.model.WorkspaceMembershipModel
import app.sync.model.WorkspaceModel
import account3.NotebookRestrictions
import android.util.Log
import io.reactivex.schedulers.Schedulers
import com.evernote.ExternalEditorException
import com.evernote.client.Account2
import com.evernote.client.NotebookFlags
import com.evernote.client.NotebookPrivilegeCodec
import com.evernote.provider.ProviderQueries
import com.evernote.util.ServiceLocator
import com.jakewharton.rxrelay2.PublishRelay
import database.cursor.CursorMapper
import dbquery.rawQuery2
import com.evernote.android.arch.rx.scheduler.Schedulers as EvernoteSchedulers
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import validation.InputValidator
import workspace.Workspace
import workspace.WorkspaceRestrictions
import workspace.WorkspaceVisibility

/**
 * Every query and write is scoped to the given account, whether through
 * ProviderQueries.execute(account, ...), ContentWriter.forAccount(account) or
 * account.databaseHelper.
 */
internal class WorkspaceDao(val account: Account2) : WorkspaceDao2 {

    /**
     * writeWorkspace pushes every workspace it handles here, whether or not a row was written. A
     * PublishRelay never terminates and only reaches observers subscribed at that moment, so
     * values accepted while nobody listens are dropped.
     */
    private val changeRelay: PublishRelay<WorkspaceModel> = PublishRelay.create<WorkspaceModel>()

    override fun createWorkspace(
        name: String,
        description: String,
        type: WorkspaceVisibility
    ): Single<CreateWorkspaceResult> {
        // The whole create sequence runs on the io scheduler inside one callable, so its blocking
        // calls do not block the subscriber's thread. An exception from any step becomes the
        // Single's error and is logged by doOnError before it reaches the caller.
        return Single.fromCallable { createWorkspaceAndNotebook(name, description, type) }
            .doOnError { error -> logCreateWorkspaceError(error) }
            .subscribeOn(Schedulers.io())
    }

    override fun put(
        workspace: WorkspaceModel,
        ignoreUsnCheck: Boolean,
        workspaceGuid: String,
        inTransaction: Boolean,
        isLocal: Boolean
    ): Completable {
        // Work is deferred until subscription, so nothing is written unless the returned
        // Completable is subscribed. Exceptions thrown by writeWorkspace, such as
        // ExternalEditorException or WorkspaceException, surface as the Completable's error.
        return Completable
            .fromAction { writeWorkspace(workspaceGuid, workspace, isLocal, ignoreUsnCheck) }
            .subscribeOn(EvernoteSchedulers.db(inTransaction))
    }

    override fun removeWorkspace(workspaceGuid: String) {
        // Deletes the workspace row, its notebook links and its memberships as three separate
        // quiet writes. Notebooks themselves are left in place; only the join rows that tie them
        // to this workspace go.
        ContentWriter.forAccount(account)
            .table("workspaces")
            .where("guid=?", workspaceGuid).deleteQuietly()

        ContentWriter.forAccount(account)
            .table("workspaces_to_notebook")
            .where("workspace_guid=?", workspaceGuid).deleteQuietly()

        deleteMemberships(workspaceGuid)
    }

    override fun observeWorkspaces(): Observable<WorkspaceModel> {
        // Emits one model for each workspace row flagged is_dirty = 1.
        return ProviderQueries.tableQuery("workspaces")
            .whereEquals("is_dirty", "1")
            .execute(account, ::workspaceModelOf)
    }

    override fun observeWorkspaceModels(): Observable<WorkspaceModel> {
        // Emits one model for each workspace flagged needs_catch_up = 1. deleteWorkspaceData
        // clears that flag, which drops the workspace from later results of this query.
        return ProviderQueries.tableQuery("workspaces")
            .whereEquals("needs_catch_up", "1")
            .execute(account, ::workspaceModelFromRecord)
    }

    override fun observeWorkspaceData(): Observable<WorkspaceDataObject> {
        // The inner joins keep only workspaces that have at least one notebook link and whose
        // backing notebook has a remote_notebooks row. count(*) per group is the number of joined
        // rows. For example, a workspace linking its backing notebook plus three others gives 4,
        // and workspaceDataWithBackingCount turns that into 3. Rows are sorted by name regardless
        // of case.
        return ProviderQueries.tableQuery(
            "workspaces w JOIN workspaces_to_notebook wtn ON w.guid = wtn.workspace_guid" +
                    " JOIN remote_notebooks rnb ON rnb.notebook_guid=w.backing_notebook_guid"
        )
            .setProjection(
                "count(*)",
                "w.guid",
                "w.contact_id",
                "w.name",
                "w.backing_notebook_guid",
                "w.service_created",
                "w.service_updated",
                "w.user_id",
                "w.usn",
                "w.sharing_update_counter",
                "w.workspace_restrictions",
                "w.notebook_restrictions",
                "rnb.guid AS backing_notebook_remote_guid"
            )
            .setGroupBy("w.guid")
            .setSortOrder("name COLLATE NOCASE")
            .execute(account, ::workspaceDataWithBackingCount).flatMap { attachMemberCount(it) }
    }

    override fun observeMembers(
        workspaceGuid: String,
        excludeBackingNotebook: Boolean
    ): Observable<NotebookModel> {
        // With the backing notebook included, this is a single join query ordered by most recently
        // updated notebook first.
        return if (!excludeBackingNotebook) {
            ProviderQueries.tableQuery(
                "remote_notebooks rnb join workspaces_to_notebook wtn on " +
                    "rnb.notebook_guid=wtn.notebook_guid"
            )
                .setProjection("rnb.*")
                .setSelection("wtn.workspace_guid=?")
                .setSelectionArgs(workspaceGuid)
                .setSortOrder("rnb.service_updated DESC") // Query to get data from JOIN
                .execute(account, ::notebookFromCursor)
        } else {
            // Looks up the workspace's backing notebook guid and filters that notebook out of the
            // full member list. When no workspace row matches, the Maybe is empty and the result
            // is an empty Observable rather than an error.
            getWorkspaceLabel(workspaceGuid).flatMapObservable { backingNotebookGuid ->
                getNotebooksExcludingBacking(
                    workspaceGuid,
                    backingNotebookGuid
                )
            }
        }
    }

    override fun getNotebookWorkspaceData(notebookGuid: String): Single<WorkspaceDataObject> {
        // The subquery selects every workspace that links the notebook, and the grouping then
        // counts all notebooks linked to each such workspace, not only the given one. firstOrError
        // takes the first group. It errors when the notebook is linked to no workspace, and with
        // no sort order set, the order in which SQLite returns several matching workspaces decides
        // which one comes first.
        return ProviderQueries
            .tableQuery(
                "workspaces JOIN workspaces_to_notebook" +
                        " ON guid = workspace_guid"
            )
            .setProjection(
                "count(*)",
                "guid",
                "contact_id",
                "name",
                "backing_notebook_guid",
                "service_created",
                "service_updated",
                "user_id",
                "usn",
                "sharing_update_counter",
                "workspace_restrictions",
                "notebook_restrictions"
            )
            .setGroupBy("guid")
            .setSelection(
                "guid" + " IN (SELECT " + "workspace_guid" + " FROM " + "workspaces_to_notebook"
                        + " WHERE " + "notebook_guid" + " = ?)"
            )
            .setSelectionArgs(notebookGuid)
            .execute(account, ::workspaceDataFromNotebookCursor)
            .firstOrError()
    }

    override fun findWorkspace(guid: String): Maybe<WorkspaceModel> {
        // Completes empty when no row has this guid. writeWorkspace relies on that, since
        // blockingGet on an empty Maybe yields null.
        return ProviderQueries
            .tableQuery("workspaces")
            .whereEquals("guid", guid)
            .execute(account, ::workspaceModelFromCursor)
            .firstElement()
    }

    override fun getWorkspaceData(guid: String): Single<WorkspaceDataObject> {
        // Same grouped count as the other summary queries, but it also projects description_text
        // and workspace_type, which readWorkspaceFromCursor reads only when those columns are
        // present. It errors when the workspace has no row or no notebook links, because the inner
        // join then returns no groups.
        return ProviderQueries
            .tableQuery(
                "workspaces" + " JOIN " + "workspaces_to_notebook" +
                        " ON " + "guid" + " = " + "workspace_guid"
            )
            .setProjection(
                "count(*)",
                "guid",
                "contact_id",
                "name",
                "backing_notebook_guid",
                "service_created",
                "service_updated",
                "user_id",
                "usn",
                "sharing_update_counter",
                "workspace_restrictions",
                "notebook_restrictions",
                "description_text",
                "workspace_type"
            )
            .setGroupBy("guid")
            .setSelection("guid" + " = ?")
            .setSelectionArgs(guid)
            .execute(account, ::workspaceDataFromCursor)
            .firstOrError()
    }

    /**
     * Returns the workspace's backing_notebook_guid, or completes empty when the workspace is
     * unknown.
     */
    override fun getWorkspaceLabel(workspaceGuid: String): Maybe<String> {
        return ProviderQueries
            .tableQuery("workspaces")
            .setProjection("backing_notebook_guid")
            .setSelection("guid" + "=?")
            .setSelectionArgs(workspaceGuid)
            .execute(account, CursorMapper.STRING_MAPPER)
            .firstElement()
    }

    /**
     * Reverse lookup from a backing notebook to its workspace. It errors when the notebook backs
     * no workspace, even if it is otherwise linked to one.
     */
    override fun getWorkspaceGuidForNotebook(notebookGuid: String): Single<String> {
        return ProviderQueries
            .tableQuery("workspaces")
            .setProjection("guid")
            .whereEquals("backing_notebook_guid", notebookGuid)
            .execute(account, CursorMapper.STRING_MAPPER)
            .firstOrError()
    }

    /**
     * The linked notebook whose uri is the given url; empty when none is joined.
     */
    override fun findNotebookGuid(url: String): Maybe<String> {
        // With several matching rows, firstElement keeps only the first.
        return ProviderQueries
            .tableQuery("linked_notebooks")
            .setProjection("guid")
            .whereEquals("uri", url)
            .execute(account, CursorMapper.STRING_MAPPER)
            .firstElement()
    }

    /**
     * Reads workspace_update_count, the counter written by updateWorkspaceUsn, not the usn column.
     */
    override fun getWorkspaceUsn(workspaceGuid: String): Maybe<Int> {
        return ProviderQueries
            .tableQuery("workspaces")
            .setProjection("workspace_update_count")
            .setSelection("guid" + "=?")
            .setSelectionArgs(workspaceGuid)
            .execute(account, CursorMapper.INTEGER_MAPPER)
            .firstElement()
    }

    override fun getMemberCount2(guid: String): Single<Int> {
        // Runs only when subscribed, and on the subscriber's thread because no scheduler is set.
        // It reads the workspace's usn column; -1 stands for a missing row.
        return Single.fromCallable {
            ProviderQueries.tableQuery("workspaces")
                .setProjection("usn")
                .whereEquals("guid", guid)
                .buildFor(account)
                .first(CursorMapper.INTEGER_MAPPER)
                .orElse(-1)
        }
    }

    fun getMemberCount3(workspaceGuid: String): Single<Int> {
        // The guid is inlined into the SQL with each single quote doubled, so it stays one string
        // literal. For example, a'b becomes 'a''b'. trimIndent drops the blank first and last
        // lines and the shared leading spaces. Only memberships whose recipient has a user_profile
        // row are counted.
        return account.rawQuery2(
            (
                "\n" +
                    "                        SELECT count(*)\n" +
                    "                        FROM workspaces_membership w join user_profile u on w.recipient_id=u.user_id\n" +
                    "                        WHERE w.workspace_guid='" + workspaceGuid.replace("'", "''") + "'\n" +
                    "                        "
            ).trimIndent()
        )
    }

    override fun isWorkspaceSynced(workspaceGuid: String): Single<Boolean> {
        // True when getMemberCount2 finds a usn other than -1. A missing row, or a stored usn of
        // -1, gives false.
        return getMemberCount2(workspaceGuid).map { usn -> usn != -1 }
    }

    /**
     * Stores the counter that getWorkspaceUsn reads back. Updating an unknown guid changes no rows
     * and raises no error.
     */
    override fun updateWorkspaceUsn(workspaceGuid: String, updateCount: Int) {
        ContentWriter.forAccount(account)
            .table("workspaces")
            .putInt("workspace_update_count", updateCount)
            .where("guid=?", workspaceGuid)
            .updateQuietly()
    }

    override fun findRestrictions(workspaceGuid: String): Maybe<WorkspaceRestrictions> {
        // The stored column is a bitmask that NotebookPrivilegeCodec decodes. The result is empty
        // when the workspace is unknown.
        return ProviderQueries
            .tableQuery("workspaces")
            .setProjection("workspace_restrictions")
            .setSelection("guid" + "=?")
            .setSelectionArgs(workspaceGuid)
            .execute(account, ::workspaceRestrictionsFromCursor)
            .firstElement()
    }

    override fun deleteWorkspaceData(workspaceGuid: String) {
        // Does not delete anything. It clears needs_catch_up so that observeWorkspaceModels stops
        // emitting this workspace.
        ContentWriter.forAccount(account)
            .table("workspaces")
            .putInt("needs_catch_up", 0)
            .where("guid=?", workspaceGuid)
            .updateQuietly()
    }

    override fun getNotebookRestrictions(linkedNotebookGuid: String): Single<NotebookRestrictions> {
        // The linked guid is resolved on the db scheduler, and the restrictions query runs on the
        // resolved guid. The Single errors when that notebook is linked to no workspace.
        return Single
            .fromCallable { resolveOriginalNotebookGuid(linkedNotebookGuid) }
            .subscribeOn(EvernoteSchedulers.db(false))
            .flatMap(::getPermissionsForWorkspace)
    }

    private fun notebookFromCursor(cursor: Cursor) = NotebookCursorMapper.fromCursor(cursor, true)

    /**
     * Expects the restrictions bitmask as the first projected column, which is the only column
     * getNotebookRestrictions2 selects.
     */
    private fun notebookRestrictionsFromCursor(cursor: Cursor): NotebookRestrictions =
        NotebookFlags.toRestrictions(cursor.getInt(0))

    private fun resolveOriginalNotebookGuid(linkedNotebookGuid: String): String =
        account.getNotebookProvider().getLinkedNotebookGuid(linkedNotebookGuid)

    private fun getPermissionsForWorkspace(it: String): Single<NotebookRestrictions> {
        return getNotebookRestrictions2(it)
    }

    @Throws(ExternalEditorException::class)
    private fun writeWorkspace(
        workspaceGuid: String,
        workspace: WorkspaceModel,
        isLocal: Boolean,
        ignoreUsnCheck: Boolean
    ) {
        // An empty Maybe yields null here, which selects the insert branch below.
        val existingWorkspace = findWorkspace(workspaceGuid).blockingGet()
        val localUsn = existingWorkspace?.usn ?: -1
        val database = account.databaseHelper.writableDatabase
        // A new workspace is inserted without any usn, permission or validation check. replace()
        // overwrites any row that conflicts on a unique key.
        if (existingWorkspace == null) {
            database.replace("workspaces", null, workspace.toContentValues())
            // New workspaces arriving from sync are flagged when neither userId nor contactId is
            // the account's id. For example, userId 5, contactId null and account id 7 sets the
            // flag, while userId 7 leaves it unset.
            if (!isLocal &&
                (workspace.userId == null || workspace.userId != account.id) &&
                (workspace.contactId == null || workspace.contactId != account.id)) {
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "put(): new workspaces in the database!")
                }
                ServiceLocator.prefs().hasNewWorkspaces.setValue(true)
            }
        } else if (workspace.usn > localUsn || ignoreUsnCheck) {
            // Only local edits face the restriction and validation checks; synced data is written
            // as received.
            if (isLocal) {
                if (userLacksPermissionForUpdate2(existingWorkspace, workspace)) {
                    if (LogForest.isLoggable(Log.WARN, null)) {
                        LogForest.log(Log.WARN, null, null, "put(): Insufficient permissions to do update")
                    }
                    throw ExternalEditorException()
                }

                val status = validate2(workspace)
                if (status !== WorkspaceError.NO_ERROR) {
                    if (LogForest.isLoggable(Log.WARN, null)) {
                        LogForest.log(Log.WARN, null, null, "put(): Invalid parameters")
                    }
                    throw WorkspaceException(status)
                }
            }

            database.update(
                "workspaces", workspace.toContentValues(),
                "guid=?", arrayOf(workspaceGuid)
            )

            // When sync gives the workspace a new guid, the update above has already rewritten the
            // row. The helper then moves the dependent rows from the old guid to the new one.
            if (!TextUtils.equals(workspaceGuid, workspace.guid)) {
                swapWorkspaceGuid2(database, workspace, workspaceGuid)
            }
        }

        // Reached after an insert, after an update, and after a skipped stale update alike. It is
        // not reached when a check above throws.
        changeRelay.accept(workspace)
    }

    private fun swapWorkspaceGuid2(
        database: SQLiteDatabase,
        workspace: WorkspaceModel,
        workspaceGuid: String
    ) {
        // One ContentValues is reused for all three writes, so it is cleared before each new set.
        // Without clearing, the guid_updates insert would also carry a workspace_guid column.
        val values = ContentValues()
        values.put("workspace_guid", workspace.guid)
        database.update(
            "workspaces_to_notebook", values, "workspace_guid=?",
            arrayOf(workspaceGuid)
        )

        values.clear()
        values.put("workspace_guid", workspace.guid)
        database.update(
            "workspaces_membership", values, "workspace_guid=?",
            arrayOf(workspaceGuid)
        )

        values.clear()
        // Records the old-to-new guid mapping with usn 0.
        values.put("new_guid", workspace.guid)
        values.put("old_guid", workspaceGuid)
        values.put("usn", 0)
        database.insert("guid_updates", null, values)
    }

    private fun getNotebooksExcludingBacking(
        workspaceGuid: String,
        backingNotebookGuid: String
    ) = observeMembers(workspaceGuid, false)
        .filter { notebook -> isNotBackingNotebook(backingNotebookGuid, notebook) }

    private fun attachMemberCount(workspaceDataObject: WorkspaceDataObject): Observable<WorkspaceDataObject> {
        val workspaceGuid = workspaceDataObject.workspace.guid
        // Pairs the object with its membership count and replaces only memberCount in a copy. An
        // error from the count query fails this item's Observable.
        return Single.just(workspaceDataObject)
            .zipWith(getMemberCount3(workspaceGuid)) { workspaceObject, memberCount ->
                workspaceObject.copy(memberCount = memberCount)
            }.toObservable()
    }

    private fun isNotBackingNotebook(
        backingNotebookGuid: String,
        notebook: NotebookModel
    ) = notebook.guid != backingNotebookGuid

    /**
     * The deletes and re-inserts sit in one transaction on the writable database. If any insert
     * throws, setTransactionSuccessful is skipped and endTransaction rolls back that database's
     * changes. An empty list leaves the workspace with no memberships.
     */
    private fun replaceMemberships(workspaceGuid: String, models: List<WorkspaceMembershipModel>) {
        val database = account.databaseHelper.writableDatabase
        try {
            database.beginTransaction()

            // wipe the stored memberships and re-add all of them in one transaction
            deleteMemberships(workspaceGuid)
            for (model in models) {
                database.replace("workspaces_membership", null, model.toContentValues())
            }

            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
    }

    override fun saveWorkspaceMemberships(
        guid: String,
        workspaceMembershipModelList: List<WorkspaceMembershipModel>
    ): Completable {
        return Completable
            .fromAction { replaceMemberships(guid, workspaceMembershipModelList) }
            .subscribeOn(EvernoteSchedulers.db(false))
    }

    /**
     * Reads notebook_restrictions from whichever workspace links the notebook, taking the first
     * row. It errors when the notebook is linked to no workspace.
     */
    fun getNotebookRestrictions2(notebookGuid: String): Single<NotebookRestrictions> {
        return ProviderQueries
            .tableQuery(
                "workspaces JOIN workspaces_to_notebook" +
                        " ON guid = workspace_guid",
            )
            .setProjection("notebook_restrictions")
            .setSelection("notebook_guid = ?")
            .setSelectionArgs(notebookGuid)
            .execute(account, ::notebookRestrictionsFromCursor)
            .firstOrError()
    }

    fun userLacksPermissionForUpdate2(
        existingWorkspace: WorkspaceModel,
        updatedWorkspace: WorkspaceModel
    ): Boolean {

        val restrictions = existingWorkspace.workspaceRestrictions
        // Since && binds tighter than ||, this is true only when restrictions exist and at least
        // one restricted field actually changes. For example, with no-update-name set, renaming
        // "A" to "B" returns true, while an unchanged name with a new description returns false
        // unless description updates are also restricted. TextUtils.equals treats two nulls as
        // equal.
        return (restrictions != null) &&
                (restrictions.isNoUpdateDescription() &&
                        !TextUtils.equals(existingWorkspace.descriptionText, updatedWorkspace.descriptionText) ||
                restrictions.isNoUpdateName() &&
                        !TextUtils.equals(existingWorkspace.name, updatedWorkspace.name) ||
                restrictions.isNoUpdateType() &&
                        existingWorkspace.workspaceType != updatedWorkspace.workspaceType)
    }

    /**
     * A null name or description is accepted. The name is checked first, so when both are invalid
     * the name error is returned.
     */
    fun validate2(workspace: WorkspaceModel): WorkspaceError {
        val name = workspace.name
        val nameValid = name == null || InputValidator.isValidTitle(name)
        return if (nameValid) {
            val descriptionText = workspace.descriptionText
            val descriptionValid =
                descriptionText == null || InputValidator.isValidDescription(descriptionText)
            if (descriptionValid) {
                WorkspaceError.NO_ERROR
            } else {
                WorkspaceError.BAD_DATA_FORMAT_DESC
            }
        } else {
            WorkspaceError.BAD_DATA_FORMAT_NAME
        }
    }

    private fun deleteMemberships(workspaceGuid: String) {
        // Delete-only helper shared by removeWorkspace and replaceMemberships.
        ContentWriter.forAccount(account).table("workspaces_membership")
            .where("workspace_guid=?", workspaceGuid).deleteQuietly()
    }

    private fun createWorkspaceAndNotebook(
        name: String,
        description: String,
        type: WorkspaceVisibility
    ): CreateWorkspaceResult {
        // Order matters: the notebook is created with the new workspace's guid, and the workspace
        // is saved only after its backingNotebookGuid is set from the notebook model looked up by
        // the returned guid.
        val newWorkspace = WorkspaceMapper.create(name, description, type)

        val remoteNotebookGuid = NotebookManager(account)
            .createBusinessNotebook2(name, null, false, newWorkspace.guid, true)
            .blockingGet()

        val backingNotebook = account.getNotebookProvider().getNotebookModel(remoteNotebookGuid, true)
        newWorkspace.backingNotebookGuid = backingNotebook.guid

        saveWorkspaceModel(newWorkspace).blockingAwait()
        // The creating account is saved as the workspace's only member; each blocking call
        // finishes before the next step starts.
        saveWorkspaceMemberships(
            newWorkspace.guid, listOf(
                WorkspaceMembershipMapper.createForUser(
                    newWorkspace.guid,
                    account.id
                )
            )
        ).blockingAwait()

        return CreateWorkspaceResult(newWorkspace, backingNotebook)
    }

    private fun logCreateWorkspaceError(error: Throwable) {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, error, "Failed to create workspace")
        }
    }

    /**
     * Runs once per cursor row. It blocks on the membership count query and on two
     * notebook-provider lookups, so every row costs several further queries.
     */
    private fun workspaceDataFromCursor(cursor: Cursor): WorkspaceDataObject {
        val workspace = readWorkspaceFromCursor(cursor)

        val restrictions = NotebookPrivilegeCodec.fromBitmask(
            cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
        )

        val notebookRestrictions = NotebookFlags.toRestrictions(
            cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
        )

        val memberCount = getMemberCount3(workspace.guid).blockingGet()
        // subtract the backing notebook from the count
        val noteCount = cursor.getInt(0) - 1

        val backingNotebookLabel =
            account.getNotebookProvider().getRemoteGuid(workspace.backingNotebookGuid)
        val backingNotebookNoteCount =
            account.getNotebookProvider().countNotes(backingNotebookLabel, true, true)

        return WorkspaceDataObject(
            workspace,
            noteCount,
            backingNotebookNoteCount,
            memberCount,
            restrictions,
            notebookRestrictions
        )
    }

    /**
     * Its cursor does not project description_text or workspace_type, so those fields stay unset
     * on the workspace returned here.
     */
    private fun workspaceDataFromNotebookCursor(cursor: Cursor): WorkspaceDataObject {
        val workspace = readWorkspaceFromCursor(cursor)

        val restrictions = NotebookPrivilegeCodec.fromBitmask(
            cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
        )

        val notebookRestrictions = NotebookFlags.toRestrictions(
            cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
        )

        val memberCount = getMemberCount3(workspace.guid).blockingGet()
        // subtract the backing notebook from the count
        val noteCount = cursor.getInt(0) - 1

        val backingNotebookLabel =
            account.getNotebookProvider().getRemoteGuid(workspace.backingNotebookGuid)
        val backingNotebookNoteCount =
            account.getNotebookProvider().countNotes(backingNotebookLabel, true, true)

        return WorkspaceDataObject(
            workspace,
            noteCount,
            backingNotebookNoteCount,
            memberCount,
            restrictions,
            notebookRestrictions
        )
    }

    private fun workspaceDataWithBackingCount(cursor: Cursor): WorkspaceDataObject {
        val workspace = readWorkspaceFromCursor(cursor)
        val backingNotebookRemoteGuid =
            cursor.getString(cursor.getColumnIndex("backing_notebook_remote_guid"))

        // get backing notebook note count
        val noteCount = try {
            account.getNotebookProvider()
                .countNotes(
                    backingNotebookRemoteGuid,
                    true,
                    true
                )
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, throwable, "error while getting note count")
            }
            0
        }

        // same value as #getWorkspaceData
        val memberNotesCount = cursor.getInt(0) - 1

        val restrictions = NotebookPrivilegeCodec.fromBitmask(
            cursor.getInt(cursor.getColumnIndex("workspace_restrictions"))
        )

        val notebookRestrictions = NotebookFlags.toRestrictions(
            cursor.getInt(cursor.getColumnIndex("notebook_restrictions"))
        )

        // The second argument counts member notebooks other than the backing one; the third is the
        // backing notebook's note count.
        return WorkspaceDataObject(
            workspace,
            memberNotesCount,
            noteCount,
            0, // member count is attached later
            restrictions,
            notebookRestrictions
        )
    }

    private fun readWorkspaceFromCursor(cursor: Cursor): Workspace {
        val workspace = Workspace()

        // Mandatory columns are read without an index check, so every query routed here must
        // project them.
        workspace.guid = cursor.getString(cursor.getColumnIndex("guid"))
        workspace.setContactId(cursor.getInt(cursor.getColumnIndex("contact_id")))
        workspace.name = cursor.getString(cursor.getColumnIndex("name"))
        workspace.backingNotebookGuid =
            cursor.getString(cursor.getColumnIndex("backing_notebook_guid"))
        workspace.setServiceCreated(cursor.getLong(cursor.getColumnIndex("service_created")))
        workspace.setServiceUpdated(cursor.getLong(cursor.getColumnIndex("service_updated")))
        workspace.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")))
        workspace.updateSequenceNum = cursor.getInt(cursor.getColumnIndex("usn"))
        workspace.setSharingUpdateCounter(
            cursor.getInt(
                cursor.getColumnIndex("sharing_update_counter")
            )
        )

        // getColumnIndex returns -1 for a column the query did not project. These two optional
        // fields are set only when their columns are present.
        val descriptionIndex = cursor.getColumnIndex("description_text")
        if (descriptionIndex >= 0) {
            workspace.setDescriptionText(cursor.getString(descriptionIndex))
        }

        val typeIndex = cursor.getColumnIndex("workspace_type")
        if (typeIndex >= 0) {
            workspace.workspaceType = WorkspaceVisibility.findByValue(
                cursor.getInt(typeIndex)
            )
        }
        return workspace
    }

    private fun workspaceRestrictionsFromCursor(cursor: Cursor): WorkspaceRestrictions =
        NotebookPrivilegeCodec.fromBitmask(cursor.getInt(0))

    /**
     * Each of these three mappers delegates to WorkspaceMapper.fromCursor and is passed to execute
     * by function reference.
     */
    private fun workspaceModelOf(cursor: Cursor): WorkspaceModel {
        return WorkspaceMapper.fromCursor(cursor)
    }

    private fun workspaceModelFromCursor(cursor: Cursor): WorkspaceModel {
        return WorkspaceMapper.fromCursor(cursor)
    }

    private fun workspaceModelFromRecord(cursor: Cursor): WorkspaceModel {
        return WorkspaceMapper.fromCursor(cursor)
    }
}
