package app.obveto

import android.content.ContentValues

/**
 * A velvitra row as stored and as sent by the service. Each record holds its own active and
 * tombstone flags, so the base keeps no fields of its own (the JSON names stay unique).
 */
abstract class BaseRecord {
    abstract val isActive: Boolean?
    abstract val isTombstone: Boolean?
    abstract val guid: String?

    /**
     * The values for the DAO's unique where clause, in its placeholder order.
     */
    abstract fun getGuidArray(): Array<String?>
    abstract fun toContentValues(): ContentValues?

    /**
     * The id the DAO's isSpaceOwner takes for this record: the record's guid.
     */
    open fun getCheckSpaceOwnerGuid(): String? = guid
}
