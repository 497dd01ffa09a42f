/*
 * Creates and upgrades workspaces_membership, which holds one row per recipient of a workspace,
 * keyed by workspace_guid, recipient_type and recipient_id. At version 123 upgrade only creates
 * the table. At later versions it swaps in an empty copy through a temp table. Below 123,
 * createTable throws before anything changes.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object WorkspaceMembershipTableUpgrade {

    private const val FIRST_CREATED_VERSION = 123

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        createTable(db, "workspaces_membership", 132)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // The table first exists at version 123, so there is nothing to replace and no temp table
        // is needed.
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces_membership", version)
            return
        }

        val tempTable = "workspaces_membership_new"
        createTable(db, tempTable, version)

        // IF NOT EXISTS keeps a temp table left from an earlier run, so its rows are removed here.
        db.execSQL("DELETE FROM $tempTable;")

        // rows are not copied; the table is recreated empty
        db.execSQL("DROP TABLE workspaces_membership")
        db.execSQL("ALTER TABLE $tempTable RENAME TO workspaces_membership")
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        when {
            // Every version from 123 up, for example both 123 and 130, gets this same schema.
            version >= FIRST_CREATED_VERSION -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        workspace_guid VARCHAR(36),
                        recipient_type INTEGER,
                        recipient_id INTEGER,
                        sharer_user_id INTEGER,
                        entity_owner_id INTEGER,
                        service_created INTEGER,
                        service_updated INTEGER,
                        privilege INTEGER,
                        restrictions_for_manage INTEGER,
                        PRIMARY KEY (workspace_guid, recipient_type, recipient_id));
                        """).trimIndent())

            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
