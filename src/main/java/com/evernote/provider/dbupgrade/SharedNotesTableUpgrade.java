/*
 * Builds the shared_notes table, with one row per note GUID and recipient identity and an index on
 * recipient identity. Fresh installs use the version-132 schema. upgrade builds shared_notes_new
 * with the schema for the old version and clears it. It then calls migrateRows, drops the live
 * table and renames the new table into its place. The private createTable throws for any version
 * other than 97 or 132, and that happens before anything is dropped.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public final class SharedNotesTableUpgrade {
    private static final String TABLE_NAME = "shared_notes";

    public static void createTable(SQLiteDatabase db) throws SQLException {
        createTable(db, TABLE_NAME, 132);
    }

    public static void upgrade(SQLiteDatabase db, int oldVersion) throws SQLException {
        String newTableName = "shared_notes_new";
        createTable(db, newTableName, oldVersion);
        // Empties a shared_notes_new table left over from an earlier run, because CREATE TABLE IF
        // NOT EXISTS keeps any rows it already holds.
        db.execSQL("DELETE FROM " + newTableName + ";");
        migrateRows(db, newTableName, oldVersion);
        db.execSQL("DROP TABLE " + TABLE_NAME);
        db.execSQL("ALTER TABLE " + newTableName + " RENAME TO " + TABLE_NAME);
    }

    public static void createTable(SQLiteDatabase db, int oldVersion) throws SQLException {
        createTable(db, TABLE_NAME, oldVersion);
    }

    private static void createTable(SQLiteDatabase db, String tableName, int createTableVersion) throws SQLException {
        if (createTableVersion == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (note_guid  VARCHAR(36) NOT NULL," + "user_id INTEGER NOT NULL,recipient_identity INTEGER NOT NULL,privilege INTEGER NOT NULL," + "PRIMARY KEY (note_guid,recipient_identity));");
            // Index names are global within a SQLite database, so the index is dropped first.
            // Without the drop, CREATE INDEX IF NOT EXISTS would leave it on the old table, and a
            // table built by upgrade would get no index. After the rename, the index stays
            // attached to the renamed table.
            db.execSQL("DROP INDEX IF EXISTS " + "shared_notes_recipient_identity");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_notes_recipient_identity ON " + tableName + " (recipient_identity);");
        } else if (createTableVersion == 97) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (note_guid  VARCHAR(36) NOT NULL," + "user_id INTEGER NOT NULL,recipient_identity INTEGER NOT NULL,privilege INTEGER NOT NULL," + "PRIMARY KEY (note_guid,recipient_identity));");
            db.execSQL("DROP INDEX IF EXISTS " + "shared_notes_recipient_identity");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_notes_recipient_identity ON " + tableName + " (recipient_identity);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + createTableVersion);
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tableName, int createTableVersion) {
    }
}
