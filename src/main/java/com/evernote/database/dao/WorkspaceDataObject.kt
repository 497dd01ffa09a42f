/*
 * Bundles a workspace with its notebook, note and member counts and its workspace and notebook
 * restrictions. The companion's private EMPTY instance uses default objects and -1 for all three
 * counts, which sets it apart from a real zero.
 */
package com.evernote.database.dao

import account3.NotebookRestrictions
import workspace.Workspace
import workspace.WorkspaceRestrictions

data class WorkspaceDataObject(
        val workspace: Workspace,
        val notebookCount: Int,
        val noteCount: Int,
        val memberCount: Int,
        val restrictions: WorkspaceRestrictions,
        val notebookRestrictions: NotebookRestrictions
) {
    companion object {
        private val EMPTY = WorkspaceDataObject(
                Workspace(),
                -1, -1, -1,
                WorkspaceRestrictions(),
                NotebookRestrictions())
    }
}
