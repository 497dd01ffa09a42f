package app.obveto

import android.content.ContentValues
import com.google.gson.annotations.SerializedName

/**
 * Defaults make a record active and not a tombstone unless values are passed.
 */
abstract class BaseRecord(
        @field:SerializedName("isActive") open val active: Boolean? = true,
        @field:SerializedName("isTombstone") open val tombstone: Boolean? = false) {
    abstract fun getGuid(): String?
    abstract val guidArray: Array<String?>
    abstract fun toContentValues(): ContentValues?
}
