/*
 * Holds what the app knows about one shared notebook: the linked notebook record, optional
 * notebook and shared-notebook objects, the owner's id and a guid. CONVERTER builds one from a
 * database cursor row, and toString joins whichever parts are set into one debug string with no
 * separators between them.
 */
package com.evernote.client;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import database.cursor.CursorMapper;
import account3.LinkedNotebook;
import account3.Notebook;
import account3.SharedNotebook;

public class NotebookShareInfo {
    public static final CursorMapper<NotebookShareInfo> CONVERTER = new CursorMapper<NotebookShareInfo>() {
        @Override
        @Nullable
        public NotebookShareInfo convert(@NonNull Cursor cursor) {
            // The linked notebook is built from the row first; then the guid is read from column
            // 10 and the owner id from column 19 of that same row.
            NotebookShareInfo nbInfo = new NotebookShareInfo(SyncService.linkedNotebookFromCursor(cursor));
            nbInfo.guid = cursor.getString(10);
            nbInfo.ownerUserId = cursor.getInt(19);
            return nbInfo;
        }
    };
    public String guid;
    public String label;
    public LinkedNotebook linkedNotebook;
    public Notebook notebook;
    public int ownerUserId;
    /**
     * The owner's user name, from the owner's public user info.
     */
    public String username;
    public SharedNotebook sharedNotebook;

    public NotebookShareInfo(LinkedNotebook linkedNotebook) {
        this.linkedNotebook = linkedNotebook;
    }

    @Override
    public String toString() {
        StringBuilder strBuilder = new StringBuilder("");
        if (this.sharedNotebook != null) {
            strBuilder.append("sharedNotebook.getUsername=");
            strBuilder.append(this.sharedNotebook.getUsername());
        }
        if (this.notebook != null) {
            strBuilder.append("sharedNotebook.getName=");
            strBuilder.append(this.notebook.getName());
        }
        if (this.linkedNotebook != null) {
            strBuilder.append("linkedNotebook.getShareName=");
            strBuilder.append(this.linkedNotebook.getShareName());
        }
        // An owner id of 0, the int default, is treated as unset and left out.
        if (this.ownerUserId != 0) {
            strBuilder.append("linkedNotebook.ownerUserId=");
            strBuilder.append(this.ownerUserId);
        }
        return strBuilder.toString();
    }
}
