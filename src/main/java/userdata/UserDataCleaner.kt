package userdata

import com.evernote.util.LocalIdGenerator

/**
 * Runs last when the preferences are reset on logout: ids kept in memory from an account's
 * database are dropped, so they are read again from the data that is left.
 */
object UserDataCleaner {
    fun clear() {
        LocalIdGenerator.reset()
    }
}
