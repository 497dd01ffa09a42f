/*
 * Creates and upgrades user_info, which stores a user id, name and email per row with an index on
 * user_id. Fresh installs use the version-132 schema, where user_id is not a primary key. For old
 * version 86 the table is created only if it is missing. For old version 90 it is rebuilt through
 * user_info_new and its rows are copied across. Any other old version leaves the table alone.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserInfoTableUpgrade {
    public static void createTable(SQLiteDatabase db) throws SQLException {
        String tableName = "user_info";
        createTable(db, tableName, 132);
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int createTableVersion) {
        if (createTableVersion == 90) {
            // Columns are copied by position, so the SELECT order must match the new table's
            // user_id, name and email.
            db.execSQL("INSERT INTO " + tableName + " SELECT user_id, name, email FROM user_info");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        if (oldVersion == 86) {
            createTable(db, "user_info", oldVersion);
        } else if (oldVersion == 90) {
            String newTableName = "user_info_new";
            createTable(db, newTableName, oldVersion);
            // Empties a user_info_new table left from an earlier attempt, because CREATE TABLE IF
            // NOT EXISTS would have kept its rows.
            db.execSQL("DELETE FROM " + newTableName + ";");
            migrateRows(db, newTableName, oldVersion);
            db.execSQL("DROP TABLE user_info");
            db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + "user_info");
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (user_id INTEGER," + "name TEXT,email TEXT" + ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " " + "(user_id);");
        } else if (createTableVersion == 86) {
            // Only the version-86 schema makes user_id the primary key.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + "(user_id INTEGER PRIMARY KEY,name TEXT,email TEXT" + ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " " + "(user_id);");
        } else if (createTableVersion == 90) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (user_id INTEGER," + "name TEXT,email TEXT" + ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS user_info_user_id ON " + tableName + " " + "(user_id);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }
}
