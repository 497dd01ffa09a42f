/*
 * Creates and migrates usn_state, a table that holds a row of sync counters starting at zero. A
 * fresh install creates the version-132 schema and inserts its zeroed row in one transaction.
 * upgrade creates usn_state_new with the schema of the old version, empties it, copies rows from
 * usn_state through migrateRows, drops the old table and renames the new one. Old versions 86, 97
 * and 122 are handled, and any other version makes createTable throw before anything is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SyncStateTableUpgrade {
    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Table creation and the initial row commit or roll back together.
        db.beginTransaction();
        try {
            createTable(db, "usn_state", 132);
            initTable(db, "usn_state", 132);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void initTable(SQLiteDatabase db, String tableName, int createTableVersion) {
        // Only versions 132 and 86 get a row; any other version inserts nothing.
        Integer zero = 0;
        if (createTableVersion == 132) {
            ContentValues values = new ContentValues();
            values.put("usn", zero);
            values.put("business_usn", zero);
            values.put("msg_max_event_id", zero);
            db.insert(tableName, null, values);
        } else if (createTableVersion == 86) {
            ContentValues values = new ContentValues();
            values.put("usn", zero);
            values.put("business_usn", zero);
            db.insert(tableName, null, values);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int createTableVersion) {
        if (createTableVersion == 86) {
            // Each SELECT lists the old columns in order and appends zero literals so its column
            // count matches the table created for the same version. Examples: for 86 that is two
            // values, for 97 three, and for 122 five (three copied, two zeros).
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, 0 AS business_usn FROM usn_state");
        } else if (createTableVersion == 97) {
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, business_usn, 0 AS msg_max_event_id FROM usn_state");
        } else if (createTableVersion == 122) {
            db.execSQL("INSERT INTO " + tableName + " SELECT usn, business_usn, msg_max_event_id, 0 AS initial_update_count, 0 AS is_backfilling_business FROM usn_state");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String newTableName = "usn_state_new";
        createTable(db, newTableName, oldVersion);
        // Clears rows kept in usn_state_new if it already existed, because CREATE TABLE IF NOT
        // EXISTS would not have recreated it.
        db.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(db, newTableName, oldVersion);
        db.execSQL("DROP TABLE usn_state");
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + "usn_state");
    }

    private static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (usn INTEGER DEFAULT 0," + "business_usn INTEGER DEFAULT 0,msg_max_event_id INTEGER DEFAULT 0," + "initial_update_count INTEGER DEFAULT 0,is_backfilling_business INTEGER DEFAULT 0" + ");");
        } else if (createTableVersion == 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + "(usn INTEGER NOT NULL,business_usn INTEGER NOT NULL" + ");");
        } else if (createTableVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + "(usn INTEGER NOT NULL,business_usn INTEGER NOT NULL,msg_max_event_id INTEGER NOT NULL" + ");");
        } else if (createTableVersion == 122) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (usn INTEGER DEFAULT 0," + "business_usn INTEGER DEFAULT 0,msg_max_event_id INTEGER DEFAULT 0," + "initial_update_count INTEGER DEFAULT 0,is_backfilling_business INTEGER DEFAULT 0" + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }
}
