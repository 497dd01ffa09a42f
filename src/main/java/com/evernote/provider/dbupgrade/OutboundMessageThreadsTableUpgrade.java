/*
 * Creates or rebuilds outbound_message_threads, whose layout has only id at 97, adds fail_type at
 * 98 and group_thread at 105, and is unchanged at 132. upgrade builds outbound_message_threads_new
 * in the layout for the given version, clears it, copies rows from the old table, drops that table
 * and renames the copy. Only versions 98 and 105 have a row copy; other versions throw in
 * createTable or migrateRows before the old table is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessageThreadsTableUpgrade {
    private static final String TABLE_NAME = "outbound_message_threads";

    /**
     * The copy is built and filled first, so a version with no migration case throws while the
     * original table still exists.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = TABLE_NAME;
        String oldTableName = tableName + "_new";
        createTable(db, oldTableName, oldVersion);
        db.execSQL("DELETE FROM " + oldTableName + ";");
        migrateRows(db, oldTableName, oldVersion);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + oldTableName + " RENAME TO " + tableName);
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        int version = 132;
        String tableName = TABLE_NAME;
        createTable(db, tableName, version);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Picks the layout by exact version; 105 and 132 share one, and any unlisted version throws.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "group_thread INTEGER DEFAULT 0, " + "fail_type INTEGER DEFAULT 0);");
        } else if (oldVersion == 105) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "group_thread INTEGER DEFAULT 0, " + "fail_type INTEGER DEFAULT 0);");
        } else if (oldVersion == 98) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT, " + "fail_type INTEGER DEFAULT 0);");
        } else if (oldVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "id INTEGER PRIMARY KEY AUTOINCREMENT);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Only 105 and 98 have a case; 97 and 132 pass createTable but throw here.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        // group_thread is derived from outbound_thread_contacts: a thread with 3 or more contact
        // rows gets 1, one with 2 or fewer gets 0.
        if (oldVersion == 105) {
            // The new table declares group_thread before fail_type, so the target columns are named
            db.execSQL("INSERT INTO " + tableName + " (id, fail_type, group_thread) SELECT id, fail_type, " + " (CASE WHEN (SELECT COUNT(*) FROM outbound_thread_contacts WHERE outbound_thread_contacts.outbound_thread_id=outbound_message_threads.id) > 2 " + " THEN 1 ELSE 0 END) AS group_thread FROM outbound_message_threads;");
        } else if (oldVersion == 98) {
            // Positional insert of id followed by fail_type 0 into the two-column layout for 98.
            db.execSQL("INSERT INTO " + tableName + " SELECT id, 0 AS fail_type FROM outbound_message_threads;");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }
}
