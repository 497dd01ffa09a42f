/*
 * Builds WorkspaceModel values from four sources: a database cursor row, a bare Workspace, a
 * GetWorkspaceResponse, or a brand-new local workspace. Each path fills the model's positional
 * constructor in the same order. Every path leaves workspaceUpdateCount and needsCatchUp null.
 * They differ mainly in restrictions and the dirty flag: the cursor path decodes both from stored
 * columns, the two Workspace paths mark the model clean, and create marks it dirty.
 */
package app.sync.model

import android.database.Cursor

import com.evernote.Evernote
import com.evernote.client.NotebookPrivilegeCodec
import com.evernote.client.NotebookFlags

import account3.NotebookRestrictions

import workspace.GetWorkspaceResponse
import workspace.Workspace
import workspace.WorkspaceRestrictions
import workspace.WorkspaceVisibility

/**
 * Mapper class for Workspace objects.
 */
object WorkspaceMapper {
    /**
     * Reads the row the cursor currently points at. The column names match the keys written by
     * WorkspaceModel.toContentValues, but workspace_update_count and needs_catch_up are not read
     * back, so they come out null.
     */
    fun fromCursor(cursor: Cursor) : WorkspaceModel {
        val guid = cursor.getString(cursor.getColumnIndex("guid"))
        val contactId = cursor.getInt(cursor.getColumnIndex("contact_id"))
        val name = cursor.getString(cursor.getColumnIndex("name"))
        val backingNB = cursor.getString(cursor.getColumnIndex("backing_notebook_guid"))
        val serviceCreated = cursor.getLong(cursor.getColumnIndex("service_created"))
        val serviceUpdated = cursor.getLong(cursor.getColumnIndex("service_updated"))
        val userId = cursor.getInt(cursor.getColumnIndex("user_id"))
        val usn = cursor.getInt(cursor.getColumnIndex("usn"))
        val sharingUpdateCounter = cursor.getInt(cursor.getColumnIndex("sharing_update_counter"))
        // Restrictions are stored as integers and decoded here, the inverse of the encoding in
        // toContentValues.
        val wsRestrictions = NotebookPrivilegeCodec.fromBitmask(cursor.getInt(cursor.getColumnIndex("workspace_restrictions")))
        val nbRestrictions = NotebookFlags.toRestrictions(cursor.getInt(cursor.getColumnIndex("notebook_restrictions")))
        // Only a stored 1 counts as dirty; 0 or any other value gives false.
        val isDirty = cursor.getInt(cursor.getColumnIndex("is_dirty")) == 1
        val descriptionText = cursor.getString(cursor.getColumnIndex("description_text"))
        val workspaceType = WorkspaceVisibility.findByValue(cursor.getInt(cursor.getColumnIndex("workspace_type")))

        // The two nulls are workspaceUpdateCount and needsCatchUp; positional order must track the
        // constructor exactly.
        return WorkspaceModel(guid, contactId, name, backingNB, serviceCreated,
                serviceUpdated, userId, usn, sharingUpdateCounter, wsRestrictions, nbRestrictions,
                null, null, isDirty, descriptionText, workspaceType)
    }

    /**
     * Copies only the fields a Workspace carries, so both restriction objects stay null and the
     * model starts clean (isDirty false).
     */
    fun fromWorkspace(workspace: Workspace) : WorkspaceModel {
        val guid = workspace.guid
        val contactId = workspace.contactId
        val name = workspace.name
        val backingNotebookGuid = workspace.backingNotebookGuid
        val serviceCreated = workspace.serviceCreated
        val serviceUpdated = workspace.serviceUpdated
        val userId = workspace.userId
        val usn = workspace.updateSequenceNum
        val sharingUpdateCounter = workspace.sharingUpdateCounter
        val descriptionText = workspace.descriptionText
        val workspaceType = workspace.workspaceType

        return WorkspaceModel(guid, contactId, name, backingNotebookGuid, serviceCreated,
                serviceUpdated, userId, usn, sharingUpdateCounter, null,
                null, null, null, false, descriptionText, workspaceType)
    }

    /**
     * Same field copy as fromWorkspace, but the restrictions come from the response wrapper rather
     * than the workspace itself.
     */
    fun fromResponse(workspaceResponse: GetWorkspaceResponse) : WorkspaceModel {
        val workspace = workspaceResponse.workspace
        val guid = workspace.guid
        val contactId = workspace.contactId
        val name = workspace.name
        val backingNotebookGuid = workspace.backingNotebookGuid
        val serviceCreated = workspace.serviceCreated
        val serviceUpdated = workspace.serviceUpdated
        val userId = workspace.userId
        val usn = workspace.updateSequenceNum
        val sharingUpdateCounter = workspace.sharingUpdateCounter
        val workspaceRestrictions = workspaceResponse.workspaceRestrictions
        val notebookRestrictions = workspaceResponse.notebookRestrictions
        val descriptionText = workspace.descriptionText
        val workspaceType = workspace.workspaceType

        return WorkspaceModel(guid, contactId, name, backingNotebookGuid, serviceCreated,
                serviceUpdated, userId, usn, sharingUpdateCounter, workspaceRestrictions,
                notebookRestrictions, null, null, false, descriptionText, workspaceType)
    }

    /**
     * Makes a local workspace that the server has not seen yet: a fresh UUID, usn 0, empty
     * restriction objects and isDirty true. Server-assigned fields such as contactId, userId and
     * the timestamps stay null.
     */
    fun create(name : String, description : String, type : WorkspaceVisibility) : WorkspaceModel {
        val guid = Evernote.generateUuid()
        val wsRestrictions = WorkspaceRestrictions()
        val nbRestrictions = NotebookRestrictions()

        // Because toContentValues skips nulls, a row saved from this model gets guid, name, usn,
        // both restriction columns, description, type and is_dirty, with no contact_id or
        // timestamps.
        return WorkspaceModel(guid, null, name, null, null, null,
                null, 0, null, wsRestrictions, nbRestrictions, null, null,
                true, description, type)
    }

    /**
     * Extension form of fromWorkspace; it is a member of this object, so it is only in scope where
     * WorkspaceMapper's members are.
     */
    fun Workspace.wrapWorkspace() : WorkspaceModel {
        return fromWorkspace(this)
    }


}
