/*
 * Creates WorkspaceMembershipModel instances in two ways: by copying a WorkspaceMembership's guid,
 * privilege and common fields, or by building a self-owned membership for one user on a workspace.
 */
package app.sync.model

import app.sharing2.RecipientType
import workspace.WorkspaceMembership
import workspace.WorkspacePrivilege

object WorkspaceMembershipMapper {
    /**
     * Arguments are positional and follow the constructor order, so reordering the model's
     * properties would silently put values in the wrong fields.
     */
    fun fromMembership(membership: WorkspaceMembership): WorkspaceMembershipModel {
        return WorkspaceMembershipModel(
            membership.workspaceGuid,
            membership.common.recipientType,
            membership.common.recipientId,
            membership.common.sharerUserId,
            membership.common.entityOwnerId,
            membership.common.serviceCreated,
            membership.common.serviceUpdated,
            membership.privilege
        )
    }

    /**
     * The same user is both recipient and sharer. For example, userId 42 gives recipientId 42L and
     * sharerUserId 42. entityOwnerId and both timestamps stay null, so toContentValues leaves
     * those columns out.
     */
    fun createForUser(workspaceGuid: String, userId: Int): WorkspaceMembershipModel {
        return WorkspaceMembershipModel(
            guid = workspaceGuid,
            recipientType = RecipientType.USER,
            recipientId = userId.toLong(),
            sharerUserId = userId,
            privilege = WorkspacePrivilege.EDIT_AND_MANAGE
        )
    }
}
