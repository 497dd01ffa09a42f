package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates linked_tags_table: tags_table's columns plus the linked notebook the tag came from.
 * One tag guid can come from several linked notebooks, so the key is the pair; the name is not
 * unique. Versions 86 and 132 use the same layout.
 */
public class LinkedTagsTableUpgrade {
    private static final String TABLE_NAME = "linked_tags_table";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 86 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) NOT NULL," + "parent_guid VARCHAR(36)," + "name VARCHAR(100) NOT NULL," + "usn INTEGER NOT NULL," + "dirty INTEGER NOT NULL," + "linked_notebook_guid VARCHAR(36) NOT NULL," + "PRIMARY KEY (guid,linked_notebook_guid));");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * The columns are named, so every row is copied whatever their order in the old table.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        String columns = "guid, parent_guid, name, usn, dirty, linked_notebook_guid";
        db.execSQL("INSERT OR IGNORE INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + TABLE_NAME);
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
