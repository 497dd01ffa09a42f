/*
 * Rebuilds the message_threads table in a given schema shape: createTable issues the CREATE TABLE
 * and index statements for one of the known version numbers, and upgrade copies the existing rows
 * into that shape. upgrade runs in a fixed order: it creates message_threads_new, empties it,
 * fills it from message_threads through migrateRows, drops the old table, then renames the new one
 * into its place. The version number passed in selects both the schema and the copy statement, so
 * the two private methods must agree on which versions they accept.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * When changing tables, we create a new table with a _new name.  Then we select, insert and drop to copy the existing
 * table.
 */
public class MessageThreadsTableUpgrade {

    /**
     * Name of the live table; upgrade derives the temporary table name from it by appending _new.
     */
    private static final String TABLE_NAME = "message_threads";

    // this is the current version that the table will be set to
    public static void createTable(SQLiteDatabase wdb) throws SQLException {
        // IF NOT EXISTS leaves an existing table and its rows untouched, so this only creates a
        // missing table.
        createTable(wdb, TABLE_NAME, 132);
    }

    /**
     * Any value other than 132, 105 or 97 throws RuntimeException.
     */
    public static void createTable(SQLiteDatabase wdb, int version) throws SQLException {
        createTable(wdb, TABLE_NAME, version);
    }

    /**
     * Versions 132 and 105 build identical columns, while 97 lacks name, group_thread and
     * event_id. The table name is concatenated into the SQL, so it must be a plain identifier.
     */
    private static void createTable(SQLiteDatabase wdb, String tableName, int version) throws SQLException {
        if (version == 132) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_thread_id INTEGER PRIMARY KEY," +
                    "snippet TEXT," +
                    "max_message_id INTEGER," +
                    "last_read_message_id INTEGER," +
                    "max_deleted_message_id INTEGER," +
                    "local_last_read_message_id INTEGER," +
                    "local_max_deleted_message_id INTEGER," +
                    "name VARCHAR(100)," +
                    "group_thread INTEGER DEFAULT 0," +
                    "event_id INTEGER DEFAULT 0," +
                    "original_outbound_thread_id INTEGER);");
            // The index name is fixed rather than derived from tableName, so while
            // message_threads_new is being built the old table's index of that name still exists.
            // Dropping it first lets the CREATE below attach the index to the new table; otherwise
            // IF NOT EXISTS would skip it and the index would vanish with the old table.
            wdb.execSQL("DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");
            wdb.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "message_threads_original_outbound_thread_id" + " " +
                    "ON " + tableName + " " +
                    "(original_outbound_thread_id);");
        } else if (version == 105) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_thread_id INTEGER PRIMARY KEY," +
                    "snippet TEXT," +
                    "max_message_id INTEGER," +
                    "last_read_message_id INTEGER," +
                    "max_deleted_message_id INTEGER," +
                    "local_last_read_message_id INTEGER," +
                    "local_max_deleted_message_id INTEGER," +
                    "name VARCHAR(100)," +
                    "group_thread INTEGER DEFAULT 0," +
                    "event_id INTEGER DEFAULT 0," +
                    "original_outbound_thread_id INTEGER);");
            wdb.execSQL("DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");
            wdb.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "message_threads_original_outbound_thread_id" + " " +
                    "ON " + tableName + " " +
                    "(original_outbound_thread_id);");
        } else if (version == 97) {
            wdb.execSQL("CREATE TABLE IF NOT EXISTS " +
                    tableName + " " +
                    "(message_thread_id INTEGER PRIMARY KEY," +
                    "snippet TEXT," +
                    "max_message_id INTEGER," +
                    "last_read_message_id INTEGER," +
                    "max_deleted_message_id INTEGER," +
                    "local_last_read_message_id INTEGER," +
                    "local_max_deleted_message_id INTEGER," +
                    "original_outbound_thread_id INTEGER);");
            wdb.execSQL("DROP INDEX IF EXISTS " + "message_threads_original_outbound_thread_id");
            wdb.execSQL("CREATE INDEX IF NOT EXISTS " +
                    "message_threads_original_outbound_thread_id" + " " +
                    "ON " + tableName + " " +
                    "(original_outbound_thread_id);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Fills tableName from the current message_threads rows; the SELECT list must match the column
     * order of the 105 shape created by createTable.
     */
    private static void migrateRows(SQLiteDatabase wdb, String tableName, int version) {
        // For 105, name starts as NULL and event_id as 0. group_thread is 1 only when the thread
        // has more than two rows in message_thread_participants, so 3 participants give 1 and 2
        // participants give 0.
        if (version == 105) {
            wdb.execSQL("INSERT INTO " + tableName + " " +
                    "SELECT " +
                    "message_thread_id, " +
                    "snippet, " +
                    "max_message_id, " +
                    "last_read_message_id, " +
                    "max_deleted_message_id, " +
                    "local_last_read_message_id, " +
                    "local_max_deleted_message_id,  " +
                    "NULL AS name,  " +
                    "(CASE WHEN (SELECT COUNT(*) FROM message_thread_participants WHERE message_thread_participants.message_thread_id=message_threads.message_thread_id) > 2  THEN 1 ELSE 0 END) AS group_thread,  " +
                    "0 AS event_id, " +
                    "original_outbound_thread_id " +
                    "FROM message_threads");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * A run completes only for a version that both createTable and migrateRows accept; any other
     * value throws from one of them before the old table is dropped.
     */
    public static void upgrade(SQLiteDatabase wdb, int oldVersion) throws SQLException {

        // create a temp table
        final String tempTable = TABLE_NAME + "_new";
        // CREATE TABLE IF NOT EXISTS reuses any message_threads_new left from an earlier run,
        // which is why the following DELETE empties it before rows are copied.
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
