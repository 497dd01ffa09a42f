package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates message_thread_participants: one row per identity taking part in a thread
 * (participant_id is the identity's identity_id, as IdentitiesProvider joins them). Schema
 * versions 97 and 132 use the same layout.
 */
public class MessageThreadParticipantsTableUpgrade {
    private static final String TABLE_NAME = "message_thread_participants";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 97 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "message_thread_id INTEGER NOT NULL," + "participant_id INTEGER NOT NULL," + "PRIMARY KEY (message_thread_id,participant_id));");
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
