/*
 * Declares the operations on an account's USN state: the business-backfilling flag, the initial
 * update count, and resetting or initializing the stored state.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import java.io.IOException

interface UsnStateStore {

    fun isBackfillingPending(): Boolean

    fun isBackfillingBusiness(): Boolean

    fun setBackfillingBusiness(isBackfilling: Boolean)

    @Throws(IOException::class)
    fun resetUsnState()

    fun initializeUsnState(database: SQLiteDatabase)

    fun setInitialUpdateCount(count: Int)

    fun getInitialUpdateCount(): Int
}
