/*
 * Creates and migrates the outbound_thread_contacts table. upgrade builds
 * outbound_thread_contacts_new in the target layout, clears it, copies the old rows in, drops the
 * old table and renames the copy; the copy has to happen before the drop. createTable knows
 * versions 97, 98 and 132, but migrateRows has a copy only for 98. Upgrading to any other version
 * therefore ends in a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundThreadContactsTableUpgrade {

    private static final String TABLE_NAME = "outbound_thread_contacts";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Version 132 gives the current layout, which has the same columns as 98.
        createTable(db, TABLE_NAME, 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tmpTableName = TABLE_NAME + "_new";
        createTable(db, tmpTableName, version);
        // Empties a "_new" table that may already exist, so the INSERT cannot clash on id with
        // stale rows.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        migrateRows(db, tmpTableName, version);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        // The SELECT returns the six columns of the 97 layout plus fail_type as 0. These fill the
        // seven columns of the 98 layout by position, so the old table must still have the 97
        // layout.
        if (version == 98) {
            db.execSQL(
                    "INSERT INTO " + tmpTableName + " " +
                    "SELECT id, outbound_thread_id, contact_id, name, contact_type, photo_url, 0 AS fail_type " +
                    "FROM " + TABLE_NAME + ";");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // 97 is the base layout; 98 adds fail_type with default 0, and 132 repeats 98 column for
        // column.
        if (version == 97) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "outbound_thread_id INTEGER NOT NULL," +
                            "contact_id TEXT," +
                            "name TEXT," +
                            "contact_type INTEGER," +
                            "photo_url TEXT" +
                            ");");
        } else if (version == 98) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "outbound_thread_id INTEGER NOT NULL," +
                            "contact_id TEXT," +
                            "name TEXT," +
                            "contact_type INTEGER," +
                            "photo_url TEXT," +
                            "fail_type INTEGER DEFAULT 0" +
                            ");");
        } else if (version == 132) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "outbound_thread_id INTEGER NOT NULL," +
                            "contact_id TEXT," +
                            "name TEXT," +
                            "contact_type INTEGER," +
                            "photo_url TEXT," +
                            "fail_type INTEGER DEFAULT 0" +
                            ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
