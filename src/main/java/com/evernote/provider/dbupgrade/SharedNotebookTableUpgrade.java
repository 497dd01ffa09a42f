/*
 * Creates the shared_nb table, which pairs a notebook guid with a user row, and runs its upgrade
 * for each version. Version 86 only creates the first layout. Versions 90 and 103 rebuild the
 * table through shared_nb_new with a row copy in between, and 101 deletes the active account's
 * shared_nb rows and its user_info entry. The 90 and 103 rebuilds differ only in the copy: 90
 * turns user ids into user_info row ids through a join, while 103 copies the values unchanged.
 */
package com.evernote.provider.dbupgrade;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

public class SharedNotebookTableUpgrade {

    protected static final TagLogger LOGGER = TagLogger.forClass(SharedNotebookTableUpgrade.class);

    public static void createTable(SQLiteDatabase db) throws SQLException {
        // The 132 layout is identical to 103: notebook_guid and user_row_id, with an index on
        // notebook_guid.
        createTable(db, "shared_nb", 132);
    }

    public static void upgrade(SQLiteDatabase db, int version) throws SQLException {
        if (version == 86) {
            // Creates the live table directly, keyed on linked_notebook_guid and user_id; an
            // existing table is kept because of IF NOT EXISTS.
            createTable(db, "shared_nb", version);
        } else if (version == 90) {
            String tmpTableName = "shared_nb_new";
            createTable(db, tmpTableName, version);
            db.execSQL("DELETE FROM " + tmpTableName + ";");
            migrateRows(db, tmpTableName, version);
            db.execSQL("DROP TABLE shared_nb");
            db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO shared_nb");
        } else if (version == 101) {
            Account2 accountInfo = ServiceLocator.accountManager().getActiveOrDefault();
            LOGGER.debug("accountInfo not null, removing rows from SharedNotebookTable with current user's rowId");
            // Looks up the row id of the user for the active account, or for the default account
            // if none is active.
            long userRowId = accountInfo.getSyncFilterHelper().getUserRowId(db, accountInfo.getId());
            // -1 means no user row was found, and then nothing is deleted.
            if (userRowId != -1) {
                db.delete("shared_nb", "user_row_id = ?", new String[]{String.valueOf(userRowId)});
                // shared_nb is keyed by user_row_id while user_info is keyed by user_id, so the
                // two deletes use different identifiers for the same account.
                db.delete("user_info", "user_id = ?", new String[]{String.valueOf(accountInfo.getId())});
            }
        } else if (version == 103) { //same as version 90
            String tmpTableName = "shared_nb_new";
            createTable(db, tmpTableName, version);
            db.execSQL("DELETE FROM " + tmpTableName + ";");
            migrateRows(db, tmpTableName, version);
            db.execSQL("DROP TABLE shared_nb");
            db.execSQL("ALTER TABLE " + tmpTableName + " RENAME TO shared_nb");
        }
    }

    private static void migrateRows(SQLiteDatabase db, String tmpTableName, int version) {
        if (version == 90) {
            // The inner join replaces each user_id with the rowid of its user_info row; shared_nb
            // rows whose user_id has no user_info row are not copied. The two selected values fill
            // the new table's two columns by position.
            db.execSQL("INSERT INTO " + tmpTableName + " SELECT snb.linked_notebook_guid, ui.rowid FROM shared_nb snb " +
                    "INNER JOIN user_info ui ON snb.user_id=ui.user_id");
        } else if (version == 103) {
            // SELECT * fills the 103 layout by position, so linked_notebook_guid values end up in
            // notebook_guid and user_row_id is unchanged; the old table must still have the 90
            // layout.
            db.execSQL("INSERT INTO " + tmpTableName + " SELECT  * FROM shared_nb");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

    private static void createTable(SQLiteDatabase db, String tableName, int version) throws SQLException {
        if (version == 132) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "notebook_guid VARCHAR(36)," +
                    "user_row_id TEXT," +
                    "PRIMARY KEY (notebook_guid,user_row_id)" +
                    ");");
            // The index on notebook_guid is created on whatever name is passed in, so a rebuild
            // through shared_nb_new also gets the index.
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName + " (notebook_guid);");
        } else if (version == 86) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "linked_notebook_guid VARCHAR(36)," +
                "user_id TEXT," +
                "PRIMARY KEY (linked_notebook_guid,user_id)" +
                ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName +
                " (linked_notebook_guid);");
        } else if (version == 90) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "linked_notebook_guid VARCHAR(36)," +
                    "user_row_id TEXT," +
                    "PRIMARY KEY (linked_notebook_guid,user_row_id)" +
                    ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_linked_notebook_guid ON " + tableName +
                    " (linked_notebook_guid);");
        } else if (version == 103) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                    "notebook_guid VARCHAR(36)," +
                    "user_row_id TEXT," +
                    "PRIMARY KEY (notebook_guid,user_row_id)" +
                    ");");
            db.execSQL("CREATE INDEX IF NOT EXISTS shared_nb_notebook_guid ON " + tableName +
                    " (notebook_guid);");
        } else {
            throw new RuntimeException("Please write the upgrade routine for version:" + version);
        }
    }

}
