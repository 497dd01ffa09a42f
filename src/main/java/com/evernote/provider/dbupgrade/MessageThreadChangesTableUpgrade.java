package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates message_thread_changes, the changes made to a thread (renames, participants added or
 * removed) as the service reports them. Schema versions 105 and 132 use the same layout; it
 * mirrors outbound_message_thread_changes, with the changing identity in identity_id.
 */
public class MessageThreadChangesTableUpgrade {
    private static final String TABLE_NAME = "message_thread_changes";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 105 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 105) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY, " + "change_type INTEGER, " + "message_thread_id INTEGER, " + "changed_by INTEGER, " + "changed_at INTEGER, " + "string_value TEXT, " + "event_id INTEGER, " + "identity_id INTEGER" + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * The layout is the same in every version, so all rows are copied as they are.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        db.execSQL("INSERT INTO " + tableName + " SELECT * FROM " + TABLE_NAME);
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
