/*
 * Applies a caller-filled ContentValues as an update to the usn_state table, on either a supplied
 * database or an account's writable database.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import java.io.IOException

object UsnStateUpdater {
    fun updateUsnState(database: SQLiteDatabase, block: (ContentValues) -> Unit) {
        apply(database, block)
    }

    @Throws(IOException::class)
    fun updateUsnStateForAccount(account: Account2, block: (ContentValues) -> Unit) {
        apply(account.databaseHelper.writableDatabase, block)
    }

    private fun apply(database: SQLiteDatabase, block: (ContentValues) -> Unit) {
        val cv = ContentValues()
        block(cv)
        // Where clause and arguments are null, so every row gets the values; an empty table
        // changes nothing.
        database.update("usn_state", cv, null, null)
    }
}
