/*
 * Reads and writes an account's usn_state table: business USN, initial update count and a
 * business-backfilling flag. Reads project one column and map the first row. Writes go through
 * UsnStateUpdater, which updates every row. initializeUsnState uses a supplied database handle;
 * the other writes use the account's writable database.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import com.evernote.client.Account2
import com.evernote.provider.ProviderQueries
import database.cursor.CursorMapper
import java.io.IOException

class AccountUsnStateStore(private val account: Account2): UsnStateStore {

    override fun getInitialUpdateCount(): Int {
        return ProviderQueries.tableQuery("usn_state")
                .setProjection("initial_update_count")
                .buildFor(account)
                .first(CursorMapper.INTEGER_MAPPER)
                .get()
    }

    override fun isBackfillingBusiness(): Boolean {
        return ProviderQueries.tableQuery("usn_state")
                .setProjection("is_backfilling_business")
                .buildFor(account)
                .first(CursorMapper.BOOLEAN_MAPPER)
                .get()
    }

    override fun setBackfillingBusiness(isBackfilling: Boolean) {
        UsnStateUpdater.updateUsnStateForAccount(account) {
            it.put("is_backfilling_business", isBackfilling)
        }
    }

    @Throws(IOException::class)
    override fun resetUsnState() {
        // Deletes every row and inserts one row of column defaults, so later updates, which have
        // no where clause, touch exactly that row.
        account.databaseHelper.writableDatabase.delete("usn_state", null, null)
        account.databaseHelper.writableDatabase.execSQL("INSERT INTO usn_state DEFAULT VALUES")
    }

    /**
     * Runs three separate updates on the given database, zeroing business_usn and
     * initial_update_count and setting the flag to true, which makes isBackfillingPending true
     * until the count changes.
     */
    override fun initializeUsnState(database: SQLiteDatabase) {
        UsnStateUpdater.updateUsnState(database) {
            it.put("business_usn", 0)
        }

        UsnStateUpdater.updateUsnState(database) {
            it.put("initial_update_count", 0)
        }

        UsnStateUpdater.updateUsnState(database) {
            it.put("is_backfilling_business", true)
        }
    }

    override fun setInitialUpdateCount(count: Int) {
        UsnStateUpdater.updateUsnStateForAccount(account) {
            it.put("initial_update_count", count)
        }
    }

    /**
     * Runs two queries. For example, flag true with count 0 gives true, while flag true with count
     * 3 gives false.
     */
    override fun isBackfillingPending(): Boolean =
            isBackfillingBusiness() && getInitialUpdateCount() == 0
}
