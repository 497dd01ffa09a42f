/*
 * Creates the note_upload_state table, keyed by note_guid with an edited_during_upload flag.
 * upgrade builds a temp table, empties it, drops the original and renames the temp into place. The
 * private createTable accepts only versions 132 and 121, which produce the same columns, and
 * throws for any other version before any table is changed.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

object UploadStateTableUpgrade {

    const val TABLE_NAME = "note_upload_state"

    /**
     * JvmOverloads also exposes createTable(db) to Java, which uses version 132.
     */
    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 132) = createTable(db, TABLE_NAME, version)

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        val tempTable = "${TABLE_NAME}_new"
        createTable(db, tempTable, version)

        // CREATE TABLE IF NOT EXISTS reuses a temp table left from an earlier run, so its rows are
        // cleared here.
        db.execSQL("DELETE FROM $tempTable;")

        // rows are not copied; the table is recreated empty
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE $tempTable RENAME TO $TABLE_NAME")
    }

    @Throws(SQLException::class)
    private fun createTable(database: SQLiteDatabase, tableName: String = TABLE_NAME, version: Int = 132) {
        when (version) {
            132 -> database.execSQL(("""
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """).trimIndent())

            121 -> database.execSQL(("""
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """).trimIndent())

            else -> throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
