/*
 * Holds one workspace's fields and converts them either to ContentValues for a database row or to
 * a Workspace object. When writing ContentValues, null fields are left out entirely instead of
 * stored as nulls, while guid, usn and is_dirty are always written.
 */
package app.sync.model

import android.content.ContentValues

import com.evernote.client.NotebookFlags
import com.evernote.client.NotebookPrivilegeCodec

import account3.NotebookRestrictions

import workspace.Workspace
import workspace.WorkspaceRestrictions
import workspace.WorkspaceVisibility

/**
 * Model for workspaces.
 */
data class WorkspaceModel(
        val guid : String,
        val contactId : Int? = null,
        var name : String? = null,
        var backingNotebookGuid : String? = null,
        val serviceCreated : Long? = null,
        val serviceUpdated : Long? = null,
        val userId : Int? = null,
        val usn : Int,
        val sharingUpdateCounter : Int? = null,
        val workspaceRestrictions : WorkspaceRestrictions? = null,
        val notebookRestrictions : NotebookRestrictions? = null,
        var workspaceUpdateCount : Int? = null,
        var needsCatchUp : Boolean? = null,
        var isDirty : Boolean,
        var descriptionText : String? = null,
        var workspaceType : WorkspaceVisibility? = null
) {
    /**
     * Each key is added only when its value is non-null, so an update built from this model leaves
     * those columns untouched. The restrictions are encoded to integers that
     * WorkspaceMapper.fromCursor decodes.
     */
    fun toContentValues() = ContentValues().apply {
        put("guid", guid)
        if (contactId != null) this.put("contact_id", contactId)
        if (name != null) this.put("name", name)
        if (backingNotebookGuid != null) this.put("backing_notebook_guid", backingNotebookGuid)
        if (serviceCreated != null) this.put("service_created", serviceCreated)
        if (serviceUpdated != null) this.put("service_updated", serviceUpdated)
        if (userId != null) this.put("user_id", userId)
        this.put("usn", usn)
        if (sharingUpdateCounter != null) this.put("sharing_update_counter", sharingUpdateCounter)
        if (workspaceRestrictions != null) {
            this.put("workspace_restrictions", NotebookPrivilegeCodec.toBitmask(workspaceRestrictions))
        }
        if (notebookRestrictions != null) {
            this.put("notebook_restrictions", NotebookFlags.toFlags(notebookRestrictions))
        }
        if (workspaceUpdateCount != null) this.put("workspace_update_count", workspaceUpdateCount)
        // needs_catch_up is written here but never read back by the mapper.
        if (needsCatchUp != null) this.put("needs_catch_up", needsCatchUp)
        if (descriptionText != null) this.put("description_text", descriptionText)
        // The !! is needed because a var property cannot be smart-cast. This stores the enum's
        // integer value, which fromCursor turns back with findByValue.
        if (workspaceType != null) this.put("workspace_type", workspaceType!!.value)
        this.put("is_dirty", isDirty)
    }

    /**
     * Copies only guid, name, description and type. usn, restrictions, timestamps and the other
     * fields are not carried over to the Workspace.
     */
    fun toWorkspace() : Workspace {
        val ws = Workspace()
        ws.setGuid(guid)
        if (name != null) ws.setName(name)
        if (descriptionText != null) ws.setDescriptionText(descriptionText)
        if (workspaceType != null)ws.workspaceType = workspaceType
        return ws
    }

}
