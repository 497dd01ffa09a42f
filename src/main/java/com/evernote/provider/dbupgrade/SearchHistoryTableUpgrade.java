/*
 * Creates and rebuilds the search_history table, in which each (query, is_business) pair is
 * unique; inserting a pair that already exists replaces the earlier row. upgrade acts only for
 * version 93: it copies query and updated into a fresh search_history_new, drops the old table and
 * renames the copy. Other versions leave the table untouched.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.TagLogger;

public class SearchHistoryTableUpgrade {

    protected static final TagLogger LOGGER = TagLogger.forClass(SearchHistoryTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // The 132 layout is identical to 93.
        createTable(db, "search_history", 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        switch (version) {
            case 93:
                String tmpTableName = "search_history_new";
                createTable(db, tmpTableName, version);
                // Clears any rows left in an existing search_history_new, since the create uses IF
                // NOT EXISTS.
                db.execSQL("DELETE FROM " + tmpTableName + ";");
                migrateRows(db, tmpTableName, version);
                db.execSQL("DROP TABLE search_history");
                db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO search_history");
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        if (version == 93) {
            // Only query and updated are copied, so every row gets is_business 0 and a new _id.
            // Two old rows with the same query both map to (query, 0), and the second one inserted
            // replaces the first.
            db.execSQL("INSERT INTO " + tmpTableName + "(query, updated) " +
                    "SELECT query, updated " +
                    "FROM search_history");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            case 132:
                // ON CONFLICT REPLACE turns a duplicate insert into a replacement, so saving a
                // query again updates its row instead of raising an error.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "query TEXT NOT NULL," +
                        "is_business INTEGER DEFAULT 0," +
                        "updated INTEGER," +
                        "UNIQUE (query,is_business) ON CONFLICT REPLACE" +
                        ");");
                break;
            case 93:
                db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "query TEXT NOT NULL," +
                        "is_business INTEGER DEFAULT 0," +
                        "updated INTEGER," +
                        "UNIQUE (query,is_business) ON CONFLICT REPLACE" +
                        ");");
                break;
        }
    }

}
