/*
 * Creates or rebuilds the outbound_message_attachments table, whose layout is the same for
 * versions 97 and 132. An upgrade creates outbound_message_attachments_new, clears it, calls
 * migrateRows, whose body is empty, then drops the old table and renames the new one, so the
 * rebuilt table holds no rows. Any other version makes createTable throw before anything is
 * dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "outbound_message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        int version = 132;
        String tableName = TABLE_NAME;
        createTable(db, tableName, version);
    }

    /**
     * Creates the table under its final name at a given version, with no copy or rename step.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY," + "guid VARCHAR(36)," + "outbound_message_id INTEGER NOT NULL," + "ordering INTEGER NOT NULL," + "shard_id TEXT," + "type INTEGER NOT NULL," + "title TEXT," + "snippet TEXT," + "privilege INTEGER," + "user_id INTEGER);");
        } else if (oldVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY," + "guid VARCHAR(36)," + "outbound_message_id INTEGER NOT NULL," + "ordering INTEGER NOT NULL," + "shard_id TEXT," + "type INTEGER NOT NULL," + "title TEXT," + "snippet TEXT," + "privilege INTEGER," + "user_id INTEGER);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Has no statements, so upgrade carries no rows across.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = TABLE_NAME;
        String oldTableName = tableName + "_new";
        createTable(db, oldTableName, oldVersion);
        // Clears rows from a leftover _new table, since CREATE TABLE IF NOT EXISTS keeps an
        // existing one.
        db.execSQL("DELETE FROM " + oldTableName + ";");
        migrateRows(db, oldTableName, oldVersion);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + tableName);
    }
}
