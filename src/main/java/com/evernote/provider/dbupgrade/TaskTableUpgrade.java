/*
 * Creates the task table, which holds task lists (data_type 1) and tasks (data_type 0), and then
 * adds a title trigger and a default list. Any version from 127 upward takes this path, for a
 * fresh install or an upgrade; lower versions throw.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.Evernote;
import com.evernote.R;

import logging2.TagLogger;

public class TaskTableUpgrade {
    private static final int FIRST_CREATED_VERSION = 127;
    private static final String TASK_LIST_NAME_TRIGGER_NAME = "task_list_name_trigger";
    static final TagLogger LOGGER = TagLogger.forClass(TaskTableUpgrade.class);

    private static void addTrigger(SQLiteDatabase db) {
        LOGGER.info("Add trigger for task.");
        // When a row with data_type 1 has its title updated, every data_type 0 row whose
        // task_list_id equals that row's guid gets the new title in task_list_title. There is no
        // IF NOT EXISTS clause, so the trigger must not exist yet.
        db.execSQL("CREATE TRIGGER task_list_name_trigger AFTER UPDATE OF title ON task FOR EACH ROW WHEN new.data_type==1 BEGIN UPDATE task SET task_list_title=new.title WHERE data_type=0 AND task_list_id=new.guid; END;");
    }

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, "task", 132);
    }

    private static void insertDefaultTaskList(SQLiteDatabase db) {
        LOGGER.info("Create default task list.");
        // Adds a list with guid "default" and a title taken from a string resource. Both
        // timestamps are set to the current time in milliseconds, and data_type, dirty and
        // special_list_type are all 1.
        db.execSQL("INSERT INTO task (guid, title, create_time," + "updated_time, data_type, dirty, special_list_type) " + "VALUES(\"default\", \"" + Evernote.getAppContext().getString(R.string.default_task_list) + "\", " + System.currentTimeMillis() + ", " + System.currentTimeMillis() + ", " + "1, 1, 1);");
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, "task", oldVersion);
    }

    public static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion >= FIRST_CREATED_VERSION) {
            LOGGER.info("Create task table.");
            // The time defaults multiply strftime seconds by 1000, giving epoch milliseconds
            // rounded down to the whole second. Due, reminder, finished and sync times default to
            // -1.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (guid VARCHAR (36) NOT NULL PRIMARY KEY,task_list_id VARCHAR (36),"
                    + "task_list_title  VARCHAR (100),parent_id VARCHAR (36) DEFAULT (''),title VARCHAR (100) NOT NULL,description VARCHAR (200),"
                    + "due_time INTEGER DEFAULT (-1),reminder_time INTEGER DEFAULT (-1),"
                    + "create_time INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),updated_time INTEGER NOT NULL DEFAULT (strftime('%s', 'now')*1000),"
                    + "task_state INTEGER DEFAULT (1),finished_time INTEGER DEFAULT (-1),"
                    + "data_type INTEGER NOT NULL,"
                    + "sort_index INTEGER,sort_type INTEGER,"
                    + "sync_time INTEGER DEFAULT (-1) NOT NULL,sync_state INTEGER DEFAULT (-1) NOT NULL,dirty INTEGER DEFAULT (1) NOT NULL,active INTEGER DEFAULT (0) NOT NULL,"
                    + "special_list_type INTEGER DEFAULT (1) NOT NULL,important_level INTEGER DEFAULT (0) NOT NULL" + ");");
            // The trigger and the default list both target the table named task, whatever
            // tableName holds.
            addTrigger(db);
            insertDefaultTaskList(db);
            return;
        }
        throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
    }
}
