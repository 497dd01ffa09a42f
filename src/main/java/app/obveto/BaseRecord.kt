package app.obveto

import android.content.ContentValues
import serialization.Column

/**
 * Defaults make a record active and not a tombstone unless values are passed.
 */
abstract class BaseRecord(
        @field:Column("isActive") open val active: Boolean? = true,
        @field:Column("isTombstone") open val tombstone: Boolean? = false) {
    abstract fun getGuid(): String?
    abstract val guidArray: Array<String?>
    abstract fun toContentValues(): ContentValues?
}
