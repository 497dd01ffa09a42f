/*
 * Creates the workspaces table and carries its rows across schema versions 122 to 125. At 122
 * upgrade creates the table outright. For later versions it builds workspaces_new in the target
 * schema, empties it, lets migrateRows copy the old rows, then drops workspaces and renames the
 * temp table in its place. createTable chooses the newest schema tier the version reaches, and
 * migrateRows has one INSERT ... SELECT per version. Versions without a migrateRows case still
 * swap tables, so their rows are lost.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import workspace.WorkspaceVisibility

object WorkspacesTableUpgrade {
    /**
     * The table first exists at this version. upgrade creates it directly here, and createTable
     * throws for any lower version.
     */
    private const val FIRST_CREATED_VERSION = 122

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // New installs get the version 132 schema, which falls in the version >= 125 tier.
        createTable(db, "workspaces", 132)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        // At 122 there is no earlier table, so the table is created in place and the copy and swap
        // are skipped.
        if (version == FIRST_CREATED_VERSION) {
            createTable(db, "workspaces", version)
            return
        }

        val tempTable = "workspaces_new"
        // The temp table is built in the target schema so that the INSERT ... SELECT can fill the
        // new columns.
        createTable(db, tempTable, version)

        // With IF NOT EXISTS, a leftover workspaces_new keeps its rows. Clearing them prevents
        // guid primary key clashes with the copied rows.
        db.execSQL("DELETE FROM $tempTable;")

        // Copy data here if needed
        migrateRows(db, tempTable, version)

        // The drop runs after migrateRows so that the old table still exists to SELECT from.
        db.execSQL("DROP TABLE workspaces")
        db.execSQL("ALTER TABLE $tempTable RENAME TO workspaces")
    }

    /**
     * Each case reads the columns of the schema one version below its target, so each step works
     * only on a table exactly one version behind. For example, case 124 reads
     * workspace_restrictions, which exists from 123 on. A version with no case, such as 126,
     * inserts nothing.
     */
    private fun migrateRows(database: SQLiteDatabase, tempTableName: String, version: Int) {
        when (version) {
            // Copies from the 122 schema. my_workspace is not carried over, and the three columns
            // added at 123 start at 0.
            123 -> {
                database.execSQL(("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        0 AS workspace_restrictions,
                        0 AS workspace_update_count,
                        0 AS needs_catch_up
                        FROM workspaces;
                        """).trimIndent())
            }
            // Copies from the 123 schema. Existing values are kept, and notebook_restrictions
            // starts at 0.
            124 -> {
                database.execSQL(("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        0 AS notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up
                        FROM workspaces;
                        """).trimIndent())
            }

            // Copies from the 124 schema. Rows get is_dirty 0 and no description, and
            // workspace_type is set to the ordinal of WorkspaceVisibility.DISCOVERABLE rather than
            // the column default of 1.
            125 -> {
                database.execSQL(("""
                        INSERT INTO $tempTableName (
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        is_dirty,
                        description_text,
                        workspace_type)
                        SELECT
                        guid,
                        contact_id,
                        name,
                        backing_notebook_guid,
                        service_created,
                        service_updated,
                        user_id,
                        usn,
                        sharing_update_counter,
                        workspace_restrictions,
                        notebook_restrictions,
                        workspace_update_count,
                        needs_catch_up,
                        0 AS is_dirty,
                        NULL AS description_text,
                        ${WorkspaceVisibility.DISCOVERABLE.ordinal} AS workspace_type
                        FROM workspaces;
                        """).trimIndent())
            }
        }
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String, version: Int) {
        // Branches are checked newest first, so a version gets the highest tier it reaches: 130
        // takes the first branch and 124 the second. Reordering them would give newer versions an
        // older schema.
        when {
            // workspace_type has no declared type, only DEFAULT 1, so SQLite stores whatever value
            // is inserted, and rows inserted without a value get 1.
            version >= 125 -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0,
                        is_dirty INTEGER DEFAULT 0,
                        description_text TEXT DEFAULT NULL,
                        workspace_type DEFAULT 1
                        );
                        """).trimIndent())

            // Adds notebook_restrictions to the 123 layout.
            version >= 124 -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        notebook_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """).trimIndent())


            // Drops my_workspace from the 122 layout and adds workspace_restrictions,
            // workspace_update_count and needs_catch_up, each defaulting to 0.
            version >= 123 -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER,
                        workspace_restrictions INTEGER DEFAULT 0,
                        workspace_update_count INTEGER DEFAULT 0,
                        needs_catch_up INTEGER DEFAULT 0);
                        """).trimIndent())

            // The original 122 layout. guid is the key, and backing_notebook_guid and usn must
            // always be set.
            version >= FIRST_CREATED_VERSION -> database.execSQL(("""
                        CREATE TABLE IF NOT EXISTS $tableName (
                        guid VARCHAR(36) PRIMARY KEY,
                        contact_id INTEGER,
                        name TEXT,
                        my_workspace INTEGER DEFAULT 0,
                        backing_notebook_guid VARCHAR(36) NOT NULL,
                        service_created INTEGER,
                        service_updated INTEGER,
                        user_id INTEGER,
                        usn INTEGER NOT NULL,
                        sharing_update_counter INTEGER);
                        """).trimIndent())

            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
