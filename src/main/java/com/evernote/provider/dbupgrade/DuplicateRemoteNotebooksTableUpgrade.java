package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates duplicate_remote_notebooks: the extra linked notebook records that point at a notebook
 * already in remote_notebooks (DuplicateNotebookManager keeps them). The nine columns are the ones
 * DuplicateNotebookManager copies from remote_notebooks; versions 110, 122 and 132 use the same
 * layout.
 */
public class DuplicateRemoteNotebooksTableUpgrade {
    private static final String TABLE_NAME = "duplicate_remote_notebooks";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 110, 122 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 122 || oldVersion == 110) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "usn INTEGER NOT NULL DEFAULT 0," + "share_name VARCHAR(100)," + "share_key VARCHAR(100)," + "stack VARCHAR(100)," + "notebook_guid VARCHAR(36)," + "permissions INTEGER NOT NULL DEFAULT 0," + "remote_source INTEGER NOT NULL DEFAULT 0," + "notebook_usn INTEGER NOT NULL DEFAULT 0);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * The columns are named, so every row is copied whatever their order in the old table.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        String columns = "guid, usn, share_name, share_key, stack, notebook_guid, permissions, remote_source, notebook_usn";
        db.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + TABLE_NAME);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = TABLE_NAME;
        String newTableName = tableName + "_new";
        createTable(db, newTableName, oldVersion);
        db.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(db, newTableName, oldVersion);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + tableName);
    }
}
