/*
 * Creates the recipient_cache table and rebuilds it on upgrade with the create-copy, empty, drop,
 * rename sequence. migrateRows does nothing, so an upgrade discards every cached row. The only
 * layout is version 1, which the one-argument createTable also uses.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class RecipientCacheTableUpgrade {

    private static final String TABLE_NAME    = "recipient_cache";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // Unlike the other tables, the current layout here is version 1.
        createTable(db, TABLE_NAME, 1);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tmpTableName = TABLE_NAME + "_new";
        createTable(db, tmpTableName, version);
        // Empties a "_new" table that may be left over, since the create uses IF NOT EXISTS.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        migrateRows(db, tmpTableName, version);
        // Every cached row is lost here, because nothing was copied into the replacement.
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
        if (version == 1) {
            // The key is the integer id; every other column is free TEXT with no constraints.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "id INTEGER PRIMARY KEY, " +
                    "source TEXT, " +
                    "external_id TEXT, " +
                    "formatted_name TEXT, " +
                    "extra TEXT, " +
                    "photo_url TEXT" +
                    ");");
        } else if (version == 1) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "id INTEGER PRIMARY KEY, " +
                    "source TEXT, " +
                    "external_id TEXT, " +
                    "formatted_name TEXT, " +
                    "extra TEXT, " +
                    "photo_url TEXT" +
                    ");");
        }
    }

}
