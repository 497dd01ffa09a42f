/*
 * Creates task_note, which links tasks to notes by GUID and keeps each note's share id, title and
 * a state that defaults to 1. Fresh installs and upgrades take the same path. Any version from 131
 * upward creates the table if it is missing, and lower versions throw.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import logging2.TagLogger;

public class TaskNoteTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 131;
    static final TagLogger LOGGER = TagLogger.forClass(TaskNoteTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "task_note", 132);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, "task_note", oldVersion);
    }

    public static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion >= FIRST_CREATED_VERSION) {
            LOGGER.info("Create task note table.");
            // The composite key allows one row per task and note pair.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "task_guid VARCHAR (36) NOT NULL,note_guid VARCHAR (36) NOT NULL,note_share_id VARCHAR (36),note_title VARCHAR (255) NOT NULL,note_state INTEGER NOT NULL DEFAULT (1),PRIMARY KEY (task_guid, note_guid)" + ");");
            return;
        }
        throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
    }
}
