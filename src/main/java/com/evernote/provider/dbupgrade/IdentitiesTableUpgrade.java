package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates identities: the people one can message, each with the contact it was reached by
 * (contact_id, contact_type, name, photo) and, when known, the user behind it. Version 108 added
 * photo_last_updated (with the blocked flag and its time); 132 has the same layout as 108.
 */
public class IdentitiesTableUpgrade {
    private static final String TABLE_NAME = "identities";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 97, 108 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 108) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "identity_id INTEGER PRIMARY KEY," + "contact_id TEXT," + "contact_type INTEGER," + "name TEXT," + "photo_url TEXT," + "photo_last_updated INTEGER DEFAULT 0," + "user_id INTEGER," + "deactivated INTEGER DEFAULT 0," + "same_business INTEGER DEFAULT 0," + "user_connected INTEGER DEFAULT 0," + "event_id INTEGER DEFAULT 0," + "blocked INTEGER DEFAULT 0," + "blocked_timestamp INTEGER DEFAULT 0);");
        } else if (oldVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "identity_id INTEGER PRIMARY KEY," + "contact_id TEXT," + "contact_type INTEGER," + "name TEXT," + "photo_url TEXT," + "user_id INTEGER," + "deactivated INTEGER DEFAULT 0," + "same_business INTEGER DEFAULT 0," + "user_connected INTEGER DEFAULT 0," + "event_id INTEGER DEFAULT 0);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Copies every row by column name. Going to 108, photo_last_updated and the blocked columns
     * start at 0.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        if (oldVersion == 108) {
            String columns = "identity_id, contact_id, contact_type, name, photo_url, user_id, deactivated, same_business, user_connected, event_id";
            db.execSQL("INSERT INTO " + tableName + " (" + columns + ") SELECT " + columns + " FROM " + TABLE_NAME);
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Version 108: adds photo_last_updated to an identities table in the 97 layout; existing rows
     * start at 0.
     */
    public static void addLastPhotoUpdatedColumn(SQLiteDatabase db) throws SQLException {
        db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN photo_last_updated INTEGER DEFAULT 0");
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
