/*
 * Creates and rebuilds the search_definitions table. upgrade acts only for version 93: it creates
 * search_definitions_new, clears it, copies grammar, words, type, linked_notebook_guid and usn
 * from the old table, drops the old table and renames the copy. For any other version, upgrade
 * changes nothing.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.TagLogger;

public class SearchDefinitionsTableUpgrade {

    protected static final TagLogger LOGGER = TagLogger.forClass(SearchDefinitionsTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // The 132 layout is identical to 93.
        createTable(db, "search_definitions", 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        switch (version) {
            // Any value other than 93 falls through the switch without effect.
            case 93:
                String tmpTableName = "search_definitions_new";
                createTable(db, tmpTableName, version);
                db.execSQL("DELETE FROM " + tmpTableName + ";");
                migrateRows(db, tmpTableName, version);
                db.execSQL("DROP TABLE search_definitions");
                db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO search_definitions");
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        if (version == 93) {
            // _id and is_business are not listed, so each copied row gets a new autoincrement _id
            // and is_business is set to 0.
            db.execSQL("INSERT INTO " + tmpTableName + "(grammar, words, type, linked_notebook_guid, usn) " +
                "SELECT grammar, words, type, linked_notebook_guid, usn " +
                "FROM search_definitions");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        switch (version) {
            case 132:
                // There is no IF NOT EXISTS here, so the call fails with an SQLException if a
                // table with this name already exists; upgrade therefore needs
                // search_definitions_new to be absent.
                db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "grammar TEXT NOT NULL," +
                        "words TEXT," +
                        "type INTEGER NOT NULL DEFAULT 0," +
                        "linked_notebook_guid VARCHAR(36)," +
                        "usn INTEGER NOT NULL," +
                        "is_business INTEGER NOT NULL DEFAULT 0" +
                        ");");
                break;
            case 93:
                db.execSQL("CREATE TABLE " + tableName + " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "grammar TEXT NOT NULL," +
                        "words TEXT," +
                        "type INTEGER NOT NULL DEFAULT 0," +
                        "linked_notebook_guid VARCHAR(36)," +
                        "usn INTEGER NOT NULL," +
                        "is_business INTEGER NOT NULL DEFAULT 0" +
                        ");");
                break;
        }
    }
}
