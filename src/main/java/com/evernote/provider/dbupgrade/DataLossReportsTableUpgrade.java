package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates data_loss_reports: one row per note whose upload the service rejected, with the error
 * code and parameter (DataLossReporter) and whether the user asked not to be prompted again
 * (SendDataLossLogActivity). Versions 115 and 132 use the same layout.
 */
public class DataLossReportsTableUpgrade {
    private static final String TABLE_NAME = "data_loss_reports";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 115 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 115) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36) PRIMARY KEY," + "error_code INTEGER," + "param TEXT," + "do_not_prompt_user INTEGER NOT NULL DEFAULT 0);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * Version 115 added the table, so upgrading to it creates the table.
     */
    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, TABLE_NAME, oldVersion);
    }
}
