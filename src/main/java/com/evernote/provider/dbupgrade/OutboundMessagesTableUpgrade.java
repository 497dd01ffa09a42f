/*
 * Creates the outbound_messages SQLite table and rebuilds it when the schema version changes. The
 * one-argument createTable builds the version-132 layout. upgrade makes a "_new" copy in the
 * target version's layout, empties it, fills it from the current table through migrateRows, drops
 * the original and renames the copy into its place. The order matters: migrateRows reads the old
 * table, so the copy has to finish before the DROP runs. A version that has no branch in
 * createTable or migrateRows throws a RuntimeException.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class OutboundMessagesTableUpgrade {

    /**
     * Name of the live table; during upgrade the temporary copy is this name plus "_new".
     */
    private static final String TABLE_NAME = "outbound_messages";

    /**
     * Builds the current layout using the version-132 branch; because of IF NOT EXISTS, a table
     * that already exists is left as it is.
     */
    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    /**
     * version is the layout being upgraded to, and the old table must still hold the columns that
     * migrateRows selects for it. Example: upgrade(db, 105) creates outbound_messages_new with
     * event_id, copies every row with event_id set to 0, then swaps the copy in.
     */
    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        String tmpTableName = TABLE_NAME + "_new";
        createTable(db, tmpTableName, version);
        // The copy is created with IF NOT EXISTS, so a _new table left from an earlier run would
        // be reused; emptying it keeps rows from being copied twice or clashing on id.
        db.execSQL("DELETE FROM " + tmpTableName + ";");
        migrateRows(db, tmpTableName, version);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        // Runs after the DROP, so the copy takes over the freed table name.
        db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO " + TABLE_NAME);
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        // INSERT INTO without a column list matches columns by position, so each SELECT lists the
        // old columns in the new layout's order and adds the new column as a 0 literal. For 98,
        // fail_type comes last.
        if (version == 98) {
            db.execSQL(
                    "INSERT INTO " + tmpTableName + " " +
                    "SELECT id, destination_message_thread_id, outbound_message_thread_id, sent_at, " +
                           "message_body, send_attempt_count, last_send_attempt, 0 AS fail_type " +
                        "FROM " + TABLE_NAME + ";");
        } else if (version == 105) {
            // In the 105 layout the new event_id sits before fail_type, so its 0 placeholder goes
            // between last_send_attempt and fail_type.
            db.execSQL(
                    "INSERT INTO " + tmpTableName + " " +
                    "SELECT id, destination_message_thread_id, outbound_message_thread_id, sent_at, " +
                           "message_body, send_attempt_count, last_send_attempt, 0 AS event_id, fail_type " +
                        "FROM " + TABLE_NAME + ";");
        } else if (version == 107) {
            // Keeps the existing event_id and fail_type values and appends reshare_message as 0,
            // which matches the last column of the 107 layout.
            db.execSQL(
                    "INSERT INTO " + tmpTableName + " " +
                            "SELECT id, destination_message_thread_id, outbound_message_thread_id, sent_at, " +
                            "message_body, send_attempt_count, last_send_attempt, event_id, fail_type, 0 AS reshare_message " +
                            "FROM " + TABLE_NAME + ";");
        } else {
            // Also reached for 97 and 132, which createTable accepts but this method has no copy
            // for.
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    /**
     * Creates the live table in the layout of the given version rather than in the current one.
     */
    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * Each branch is one layout, and 132 is identical to 107. With IF NOT EXISTS the call does
     * nothing when a table of that name already exists, whatever its columns.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        // 97 is the base layout, without fail_type, event_id or reshare_message.
        if (version == 97) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                                "id INTEGER PRIMARY KEY," +
                                "destination_message_thread_id INTEGER," +
                                "outbound_message_thread_id INTEGER," +
                                "sent_at INTEGER NOT NULL," +
                                "message_body TEXT," +
                                "send_attempt_count INTEGER NOT NULL," +
                                "last_send_attempt INTEGER NOT NULL" +
                            ");");
        } else if (version == 98) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                                "id INTEGER PRIMARY KEY," +
                                "destination_message_thread_id INTEGER," +
                                "outbound_message_thread_id INTEGER," +
                                "sent_at INTEGER NOT NULL," +
                                "message_body TEXT," +
                                "send_attempt_count INTEGER NOT NULL," +
                                "last_send_attempt INTEGER NOT NULL," +
                                "fail_type INTEGER DEFAULT 0" +
                            ");");
        } else if (version == 105) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                                "id INTEGER PRIMARY KEY," +
                                "destination_message_thread_id INTEGER," +
                                "outbound_message_thread_id INTEGER," +
                                "sent_at INTEGER NOT NULL," +
                                "message_body TEXT," +
                                "send_attempt_count INTEGER NOT NULL," +
                                "last_send_attempt INTEGER NOT NULL," +
                                "event_id INTEGER," +
                                "fail_type INTEGER DEFAULT 0" +
                            ");");
        } else if (version == 107) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "destination_message_thread_id INTEGER," +
                            "outbound_message_thread_id INTEGER," +
                            "sent_at INTEGER NOT NULL," +
                            "message_body TEXT," +
                            "send_attempt_count INTEGER NOT NULL," +
                            "last_send_attempt INTEGER NOT NULL," +
                            "event_id INTEGER," +
                            "fail_type INTEGER DEFAULT 0," +
                            "reshare_message INTEGER DEFAULT 0" +
                            ");");
        } else if (version == 132) {
            db.execSQL(
                    "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                            "id INTEGER PRIMARY KEY," +
                            "destination_message_thread_id INTEGER," +
                            "outbound_message_thread_id INTEGER," +
                            "sent_at INTEGER NOT NULL," +
                            "message_body TEXT," +
                            "send_attempt_count INTEGER NOT NULL," +
                            "last_send_attempt INTEGER NOT NULL," +
                            "event_id INTEGER," +
                            "fail_type INTEGER DEFAULT 0," +
                            "reshare_message INTEGER DEFAULT 0" +
                            ");");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }
}
