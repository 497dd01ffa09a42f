/*
 * Creates the outbound_reshare_recipients table and rebuilds it on upgrade using the same sequence
 * as the other outbound tables: create a "_new" copy, empty it, call migrateRows, drop the
 * original, rename the copy. migrateRows does nothing, so after an upgrade the table has the new
 * layout but no rows. Only versions 107 and 132 have a layout, and the two are identical; any
 * other version throws before anything is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundReshareRecipientsTableUpgrade {

    private static final String TABLE_NAME = "outbound_reshare_recipients";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Version 132 gives the current layout, which has the same columns as 107.
        createTable(db, TABLE_NAME, 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tmpTableName = TABLE_NAME + "_new";
        createTable(db, tmpTableName, version);
        // Clears a "_new" table that may have been left behind, since the create uses IF NOT
        // EXISTS.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        migrateRows(db, tmpTableName, version);
        // The old table goes with all its rows, because migrateRows copies nothing into the
        // replacement.
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        // No rows to migrate
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // Rows are tied to a thread by thread_id, which is the one column besides id that must not
        // be NULL.
        if (version == 107) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                                "id INTEGER PRIMARY KEY," +
                                "thread_id INTEGER NOT NULL," +
                                "contact_id TEXT," +
                                "name TEXT," +
                                "contact_type INTEGER," +
                                "photo_url TEXT," +
                                "identity_id INTEGER" +
                            ");");
        } else if (version == 132) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "thread_id INTEGER NOT NULL," +
                            "contact_id TEXT," +
                            "name TEXT," +
                            "contact_type INTEGER," +
                            "photo_url TEXT," +
                            "identity_id INTEGER" +
                            ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
