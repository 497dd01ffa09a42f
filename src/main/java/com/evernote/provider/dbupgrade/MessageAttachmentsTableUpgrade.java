package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * Recreates message_attachments, the notes and notebooks attached to received messages. Schema
 * versions 97 and 132 use the same layout. It is outbound_message_attachments' layout keyed by
 * the received message and thread, plus the note store and web prefix URLs of the attachment's
 * shard (SharedNoteAttachmentWriter and SingleNoteShareClient read and write them). Writing the
 * same attachment of the same message again replaces the row.
 */
public class MessageAttachmentsTableUpgrade {
    private static final String TABLE_NAME = "message_attachments";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void createTable(SQLiteDatabase db, int version) throws SQLException {
        createTable(db, TABLE_NAME, version);
    }

    /**
     * oldVersion must be 97 or 132; any other value throws before any SQL runs.
     */
    private static void createTable(SQLiteDatabase db, String tableName, int oldVersion) throws SQLException {
        if (oldVersion == 132 || oldVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" + "guid VARCHAR(36)," + "message_id INTEGER NOT NULL," + "message_thread_id INTEGER NOT NULL," + "ordering INTEGER NOT NULL," + "shard_id TEXT," + "type INTEGER NOT NULL," + "title TEXT," + "snippet TEXT," + "privilege INTEGER," + "user_id INTEGER," + "note_store_url TEXT," + "web_prefix_url TEXT," + "PRIMARY KEY (message_id,message_thread_id,guid));");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
        }
    }

    /**
     * The layout is the same in every version, so all rows are copied as they are.
     */
    private static void migrateRows(SQLiteDatabase db, String tableName, int oldVersion) {
        db.execSQL("INSERT INTO " + tableName + " SELECT * FROM " + TABLE_NAME);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String tableName = TABLE_NAME;
        String newTableName = tableName + "_new";
        createTable(db, newTableName, oldVersion);
        db.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(db, newTableName, oldVersion);
        db.execSQL("DROP TABLE " + tableName);
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + tableName);
    }
}
