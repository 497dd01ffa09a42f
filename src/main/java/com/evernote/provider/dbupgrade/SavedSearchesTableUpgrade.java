/*
 * Creates and migrates the saved_searches table. createTable picks a layout by version range: 116
 * and above adds three flag columns, 114 to 115 adds is_business only, and anything lower gets the
 * base layout. upgrade creates saved_searches_new, clears it, copies rows with an explicit column
 * list, drops saved_searches and renames the copy. migrateRows handles only 114 and 116 and throws
 * for any other version.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class SavedSearchesTableUpgrade {


    public static void createTable(SQLiteDatabase db) throws SQLException {
        // 132 falls in the range of 116 and above, so new installs get all three flag columns.
        createTable(db, "saved_searches", 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tmpTableName = "saved_searches_new";
        createTable(db, tmpTableName, version);
        // Clears any rows left in an existing saved_searches_new, since the create uses IF NOT
        // EXISTS.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        migrateRows(db, tmpTableName, version);
        db.execSQL("DROP TABLE saved_searches");
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO saved_searches");
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        if (version == 114) {
            // Naming the columns lets is_business take its default of 0 in the new table, so the
            // old table does not need that column.
            db.execSQL("INSERT INTO " + tmpTableName + "(guid, name, query, format, usn, dirty) " +
                    "SELECT guid, name, query, format, usn, dirty " +
                    "FROM saved_searches");
        } else if (version == 116) {
            // Copies is_business, so the old table must already have it, as the 114 layout does.
            // The two newer flags take their default of 0.
            db.execSQL("INSERT INTO " + tmpTableName + "(guid, name, query, format, usn, dirty, is_business) " +
                    "SELECT guid, name, query, format, usn, dirty, is_business " +
                    "FROM saved_searches");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) {
        // Ranges are tested from the highest down, so for example 120 matches this branch and
        // never reaches the >= 114 test.
        if (version >= 116) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (guid VARCHAR(36) PRIMARY KEY," +
                    "name VARCHAR(100) NOT NULL," +
                    "query TEXT NOT NULL," +
                    "format INTEGER NOT NULL," +
                    "usn INTEGER NOT NULL," +
                    "dirty INTEGER NOT NULL," +
                    "is_business INTEGER NOT NULL DEFAULT 0," +
                    "is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0," +
                    "is_include_account INTEGER NOT NULL DEFAULT 0" +
                    ");");
        } else if (version >= 114) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (guid VARCHAR(36) PRIMARY KEY," +
                    "name VARCHAR(100) NOT NULL," +
                    "query TEXT NOT NULL," +
                    "format INTEGER NOT NULL," +
                    "usn INTEGER NOT NULL," +
                    "dirty INTEGER NOT NULL," +
                    "is_business INTEGER NOT NULL DEFAULT 0" +
                    ");");
        } else {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (guid VARCHAR(36) PRIMARY KEY," +
                    "name VARCHAR(100) NOT NULL," +
                    "query TEXT NOT NULL," +
                    "format INTEGER NOT NULL," +
                    "usn INTEGER NOT NULL," +
                    "dirty INTEGER NOT NULL" +
                    ");");
        }
    }

}
