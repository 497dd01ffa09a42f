package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * When changing tables, we create a new table with a _new name.  Then we select, insert and drop to copy the existing
 * table.
 */
public class MessagesTableUpgrade {

    /**
     * The live table name; upgrade renames the "_new" copy to this name.
     */
    private static final String TABLE_NAME = "messages";

    // this is the current version that the table will be set to
    public static void createTable(SQLiteDatabase wdb) throws SQLException {
        createTable(wdb, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase wdb, int version) throws SQLException {
        createTable(wdb, TABLE_NAME, version);
    }

    /**
     * The 132 and 105 schemas are identical. Versions without a branch throw before any SQL runs.
     * The composite key allows the same message_id in different threads.
     */
    private static void createTable(SQLiteDatabase wdb, String tableName, int version) throws SQLException {
        if (version == 132) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_id INTEGER NOT NULL," +
                    "message_thread_id INTEGER NOT NULL," +
                    "sender_id INTEGER NOT NULL," +
                    "sent_at INTEGER NOT NULL," +
                    "message_body TEXT," +
                    "received_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "reshare_message INTEGER DEFAULT 0," +
                    "event_id INTEGER DEFAULT 0," +
                    "PRIMARY KEY (message_id,message_thread_id));");          // primary key is the combination of both id's
        } else if (version == 105) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_id INTEGER NOT NULL," +
                    "message_thread_id INTEGER NOT NULL," +
                    "sender_id INTEGER NOT NULL," +
                    "sent_at INTEGER NOT NULL," +
                    "message_body TEXT," +
                    "received_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "reshare_message INTEGER DEFAULT 0," +
                    "event_id INTEGER DEFAULT 0," +
                    "PRIMARY KEY (message_id,message_thread_id));");          // primary key is the combination of both id's
        } else if (version == 99) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_id INTEGER NOT NULL," +
                    "message_thread_id INTEGER NOT NULL," +
                    "sender_id INTEGER NOT NULL," +
                    "sent_at INTEGER NOT NULL," +
                    "message_body TEXT," +
                    "received_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP," +
                    "PRIMARY KEY (message_id,message_thread_id));");          // primary key is the combination of both id's
        } else if (version == 97) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_id INTEGER NOT NULL," +
                    "message_thread_id INTEGER NOT NULL," +
                    "sender_id INTEGER NOT NULL," +
                    "sent_at INTEGER NOT NULL," +
                    "message_body TEXT," +
                    "received_at TIMESTAMP DEFAULT CURRENT_TIMESTAMP, " +
                    "PRIMARY KEY (message_id,message_thread_id));");          // primary key is the combination of both id's
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Fills tableName from the live messages table. The SELECT values are positional and must
     * follow the column order of the matching createTable branch.
     */
    private static void migrateRows(SQLiteDatabase wdb, String tableName, int version) {
        if (version == 105) {
            // reshare_message and event_id start at 0. The source already has the same composite
            // key, so copied rows can't collide.
            wdb.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "message_id, " +
                    "message_thread_id , " +
                    "sender_id, " +
                    "sent_at, " +
                    "message_body, " +
                    "received_at,  " +
                    "0 AS reshare_message,  " +
                    "0 AS event_id " +
                    "FROM messages");
        } else if (version == 99) {
            // Six values for the six columns of the version 99 schema. received_at gets an
            // explicit NULL, which overrides the CURRENT_TIMESTAMP default, so copied rows lose
            // their received time.
            wdb.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "message_id, " +
                    "message_thread_id , " +
                    "sender_id, " +
                    "sent_at, " +
                    "message_body," +
                    "null " +
                    " FROM messages");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Swaps messages for a copy in the oldVersion schema: create, empty, copy, drop, rename.
     * createTable and migrateRows both need a branch for that version.
     */
    public static void upgrade(SQLiteDatabase wdb, int oldVersion) throws SQLException {

        // create a temp table
        final String tempTable = TABLE_NAME + "_new";
        // An existing "_new" table from an aborted run is reused and then emptied by the DELETE
        // below.
        createTable(wdb, tempTable, oldVersion);

        // make sure the table is empty
        wdb.execSQL("DELETE FROM " + tempTable + ";");

        // migrate the data to the new format
        migrateRows(wdb, tempTable, oldVersion);

        // drop the table
        wdb.execSQL("DROP TABLE " + TABLE_NAME);

        // rename temp to be the source table
        wdb.execSQL("ALTER TABLE " + tempTable + " RENAME TO " + TABLE_NAME);
    }
}
