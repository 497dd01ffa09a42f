/*
 * Creates and upgrades workspaces_to_notebook, a link table that pairs workspace and notebook
 * GUIDs. Version 122 only creates it. Later versions swap in an empty copy through a temp table,
 * and versions below 122 throw before anything changes.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceToNotebookTableUpgrade {

    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces_to_notebook", 132)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces_to_notebook", version)
            return
        }

        val tempTable = "workspaces_to_notebook_new"
        createTable(db, tempTable, version)

        // Clears any rows kept in a temp table left from an earlier run.
        db.execSQL("DELETE FROM $tempTable;")

        // rows are not copied; the table is recreated empty
        db.execSQL("DROP TABLE workspaces_to_notebook")
        db.execSQL("ALTER TABLE $tempTable RENAME TO workspaces_to_notebook")
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Both GUIDs are NOT NULL and together form the primary key, so a duplicate pair is
            // rejected.
            version >= FIRST_CREATED_VERSION -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36) NOT NULL,
                        notebook_guid VARCHAR(36) NOT NULL,
                        PRIMARY KEY (workspace_guid, notebook_guid));
                        """).trimIndent())

            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
