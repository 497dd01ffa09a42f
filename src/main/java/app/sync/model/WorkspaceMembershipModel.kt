/*
 * Holds one workspace membership and turns it into ContentValues for writing to the database.
 */
package app.sync.model

import android.content.ContentValues
import app.sharing2.RecipientType
import workspace.WorkspacePrivilege

data class WorkspaceMembershipModel(
    val guid: String,
    var recipientType: RecipientType? = null,
    var recipientId: Long? = null,
    var sharerUserId: Int? = null,
    var entityOwnerId: Int? = null,
    var serviceCreated: Long? = null,
    var serviceUpdated: Long? = null,
    var privilege: WorkspacePrivilege? = null
) {
    /**
     * Only workspace_guid is always put. Each other column is added only when its property is
     * non-null, so a null leaves the column out of the values rather than storing a null.
     */
    fun toContentValues(): ContentValues {
        val cv = ContentValues()
        cv.put("workspace_guid", guid)
        // Enum-typed fields such as recipientType and privilege are stored by their value
        // property, not as the enum itself.
        recipientType?.let { cv.put("recipient_type", it.value) }
        recipientId?.let { cv.put("recipient_id", it) }
        sharerUserId?.let { cv.put("sharer_user_id", it) }
        entityOwnerId?.let { cv.put("entity_owner_id", it) }
        serviceCreated?.let { cv.put("service_created", it) }
        serviceUpdated?.let { cv.put("service_updated", it) }
        privilege?.let { cv.put("privilege", it.value) }
        return cv
    }
}
