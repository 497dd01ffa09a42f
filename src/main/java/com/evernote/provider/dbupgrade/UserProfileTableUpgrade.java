/*
 * Creates and rebuilds user_profile, one row per user_id holding name, email, username, join time
 * and photo details. The public createTable overloads create the live table with the version-132
 * schema or with the schema of a given version. Versions 97 and 132 have identical columns, and
 * any other version throws. upgrade builds user_profile_new for the old version, clears it, calls
 * migrateRows, drops user_profile and renames the new table into its place.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class UserProfileTableUpgrade {
    private static final String TABLE_NAME = "user_profile";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String newTableName = "user_profile_new";
        createTable(db, newTableName, oldVersion);
        // Clears rows kept by CREATE TABLE IF NOT EXISTS when user_profile_new already exists.
        db.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(db, newTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, TABLE_NAME, oldVersion);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (user_id INTEGER PRIMARY KEY, name TEXT, email TEXT, username TEXT," + " time_joined INTEGER, photo_last_updated INTEGER, photo_url TEXT, same_business TEXT" + ");");
        } else if (createTableVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (user_id INTEGER PRIMARY KEY, name TEXT, email TEXT, username TEXT," + " time_joined INTEGER, photo_last_updated INTEGER, photo_url TEXT, same_business TEXT" + ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int createTableVersion) {
    }
}
