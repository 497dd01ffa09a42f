/*
 * Builds a NotebookModel from the current row of an Android Cursor, using one of two column
 * layouts chosen by isRemote. For a remote row, the notebook's own guid comes from "notebook_guid"
 * and the row's "guid" becomes remoteGuid. Name, usn and published come from share-style columns,
 * and offline is derived from sync_mode. Local-only fields (publishedUri, publishedDescription,
 * deleted, size) stay null for remote rows. Remote-only fields (remoteGuid, syncMode, permissions)
 * stay null for local rows.
 */
package app.sync.model

import android.database.Cursor
import model.codes.SharePrivilege

object NotebookCursorMapper {
    /**
     * The cursor must already be positioned on a row and must expose every column the chosen
     * layout reads. getColumnIndex returns -1 for a column that is not present.
     */
    fun fromCursor(cursor: Cursor, isRemote: Boolean): NotebookModel {
        // Columns such as dirty, stack, note_count, nb_order, downloaded and the name/stack group
        // columns are read under the same name in both layouts. For example, a remote row with
        // guid "r1" and notebook_guid "n1" yields guid "n1" and remoteGuid "r1".
        return NotebookModel(
            guid = if (isRemote) cursor.getString(cursor.getColumnIndex("notebook_guid")) else cursor.getString(cursor.getColumnIndex("guid")),
            isRemote = isRemote,
            remoteGuid = if (isRemote) cursor.getString(cursor.getColumnIndex("guid")) else null,
            name = cursor.getString(cursor.getColumnIndex(if (isRemote) "share_name" else "name")),
            usn = cursor.getInt(cursor.getColumnIndex(if (isRemote) "notebook_usn" else "usn")),
            dirty = cursor.getInt(cursor.getColumnIndex("dirty")) == 1,
            stack = cursor.getString(cursor.getColumnIndex("stack")),
            // A remote notebook counts as offline when its sync mode is ALL
            offline = if (isRemote) cursor.getInt(cursor.getColumnIndex("sync_mode")) == SharePrivilege.ALL.value else cursor.getInt(cursor.getColumnIndex("offline")) == 1,
            published = cursor.getInt(cursor.getColumnIndex(if (isRemote) "published_to_business" else "published")) == 1,
            publishedUri = if (isRemote) null else cursor.getString(cursor.getColumnIndex("published_uri")),
            publishedDescription = if (isRemote) null else cursor.getString(cursor.getColumnIndex("published_description")),
            noteCount = cursor.getInt(cursor.getColumnIndex("note_count")),
            nbOrder = cursor.getLong(cursor.getColumnIndex("nb_order")),
            deleted = if (isRemote) null else cursor.getInt(cursor.getColumnIndex("deleted")) == 1,
            size = if (isRemote) null else cursor.getInt(cursor.getColumnIndex("size")),
            downloaded = cursor.getInt(cursor.getColumnIndex("downloaded")) == 1,
            syncMode = if (isRemote) cursor.getInt(cursor.getColumnIndex("sync_mode")) else null,
            permissions = if (isRemote) cursor.getInt(cursor.getColumnIndex("permissions")) else null,
            nameStringGroup = cursor.getString(cursor.getColumnIndex("name_string_group")),
            nameNumVal = cursor.getInt(cursor.getColumnIndex("name_num_val")),
            stackStringGroup = cursor.getString(cursor.getColumnIndex("stack_string_group")),
            stackNumVal = cursor.getInt(cursor.getColumnIndex("stack_num_val")),
        )
    }
}
