package com.evernote.database.dao

import account3.NotebookRestrictions
import app.sync.model.NotebookModel
import app.sync.model.WorkspaceMembershipModel
import app.sync.model.WorkspaceModel
import oi.b_2
import oi.l_2
import oi.s_2
import oi.z_2
import workspace.WorkspaceRestrictions
import workspace.WorkspaceVisibility

interface WorkspaceDao2 {

    fun createWorkspace(name: String, description: String, type: WorkspaceVisibility): z_2<CreateWorkspaceResult>

    // Observables / Fetches
    fun getWorkspaceData(guid: String): z_2<WorkspaceDataObject>
    fun observeWorkspaceData(): s_2<WorkspaceDataObject>
    fun observeWorkspaces(): s_2<WorkspaceModel>
    fun observeWorkspaceModels(): s_2<WorkspaceModel>

    fun findRestrictions(workspaceGuid: String): l_2<WorkspaceRestrictions?>

    fun getWorkspaceLabel(workspaceGuid: String): l_2<String>

    fun getWorkspaceGuidForNotebook(notebookGuid: String): z_2<String>

    fun getWorkspaceUsn(workspaceGuid: String): l_2<Int?>

    // Persistence
    fun deleteWorkspaceData(guid: String)
    fun updateWorkspaceUsn(guid: String, usn: Int)
    fun removeWorkspace(guid: String)

    // member settings
    fun observeMembers(workspaceGuid: String, excludeBackingNotebook: Boolean): s_2<NotebookModel>
    fun saveWorkspaceMemberships(guid: String, workspaceMembershipModelList: List<WorkspaceMembershipModel>): b_2

    fun findWorkspace(guid: String): l_2<WorkspaceModel?>

    // marks the model dirty and stores it as a local workspace
    fun saveWorkspaceModel(workspaceModel: WorkspaceModel): b_2 {
        // This sets the flag on the caller's object before storing it, so the caller sees the
        // change.
        workspaceModel.isDirty = true
        // The positional true is ignoreUsnCheck, so no USN comparison applies to the stored model.
        return put(workspaceModel, true, isLocal = true)
    }

    fun getMemberCount2(guid: String): z_2<Int>
    fun getNotebookRestrictions(linkedNotebookGuid: String): z_2<NotebookRestrictions>
    fun getNotebookWorkspaceData(notebookGuid: String): z_2<WorkspaceDataObject>
    fun isWorkspaceSynced(workspaceGuid: String): z_2<Boolean>
    /**
     * Defaults apply on every call unless overridden: the USN check is skipped, workspaceGuid
     * comes from the model's guid at call time, and the write is outside a transaction and
     * non-local.
     */
    fun put(workspace: WorkspaceModel,
            ignoreUsnCheck: Boolean = true,
            workspaceGuid: String = workspace.guid,
            inTransaction: Boolean = false,
            isLocal: Boolean = false): b_2
}
