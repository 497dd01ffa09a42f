/*
 * Declares data access for workspaces: creation, reactive reads of workspace data, restrictions,
 * labels and USNs, deletion, and membership storage. Results come back as RxJava Single, Maybe,
 * Observable or Completable. The one method with a body, saveWorkspaceModel, marks a model dirty
 * and routes it through put as a local write that skips the USN check.
 */
package com.evernote.database.dao

import account3.NotebookRestrictions
import app.sync.model.NotebookModel
import app.sync.model.WorkspaceMembershipModel
import app.sync.model.WorkspaceModel
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import workspace.WorkspaceRestrictions
import workspace.WorkspaceVisibility

interface WorkspaceDao2 {

    fun createWorkspace(name: String, description: String, type: WorkspaceVisibility): Single<CreateWorkspaceResult>

    // Observables / Fetches
    fun getWorkspaceData(guid: String): Single<WorkspaceDataObject>
    fun observeWorkspaceData(): Observable<WorkspaceDataObject>
    fun observeWorkspaces(): Observable<WorkspaceModel>
    fun observeWorkspaceModels(): Observable<WorkspaceModel>

    fun findRestrictions(workspaceGuid: String): Maybe<WorkspaceRestrictions>

    fun getWorkspaceLabel(workspaceGuid: String): Maybe<String>

    fun getWorkspaceGuidForNotebook(notebookGuid: String): Single<String>

    fun getWorkspaceUsn(workspaceGuid: String): Maybe<Int>

    // Persistence
    fun deleteWorkspaceData(guid: String)
    fun updateWorkspaceUsn(guid: String, usn: Int)
    fun removeWorkspace(guid: String)

    // member settings
    fun observeMembers(workspaceGuid: String, excludeBackingNotebook: Boolean): Observable<NotebookModel>
    fun saveWorkspaceMemberships(guid: String, workspaceMembershipModelList: List<WorkspaceMembershipModel>): Completable

    fun findWorkspace(guid: String): Maybe<WorkspaceModel>

    // guid of the linked notebook joined through the given notebook url
    fun findNotebookGuid(url: String): Maybe<String>

    // marks the model dirty and stores it as a local workspace
    fun saveWorkspaceModel(workspaceModel: WorkspaceModel): Completable {
        // The caller's model is mutated at call time, before the returned Completable is
        // subscribed, so the flag stays set even if that Completable never runs.
        workspaceModel.isDirty = true
        // The remaining defaults apply: workspaceGuid becomes the model's own guid and the write
        // runs outside a transaction.
        return put(workspaceModel, true, isLocal = true)
    }

    fun getMemberCount2(guid: String): Single<Int>
    fun getNotebookRestrictions(linkedNotebookGuid: String): Single<NotebookRestrictions>
    fun getNotebookWorkspaceData(notebookGuid: String): Single<WorkspaceDataObject>
    fun isWorkspaceSynced(workspaceGuid: String): Single<Boolean>
    /**
     * Defaults are evaluated per call: workspaceGuid falls back to the given model's guid, and
     * unless callers pass otherwise the USN check is skipped, no transaction is assumed and the
     * write is not local.
     */
    fun put(workspace: WorkspaceModel,
            ignoreUsnCheck: Boolean = true,
            workspaceGuid: String = workspace.guid,
            inTransaction: Boolean = false,
            isLocal: Boolean = false): Completable
}
