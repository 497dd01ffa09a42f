/*
 * Models one notebook row as it moves between the service's JSON (through Gson field names), the
 * local SQLite table (through ContentValues and Cursor) and the DAO's BaseRecord contract.
 * fromCursor builds a live record from the current cursor row. toContentValues goes the other way
 * and writes only the properties that are set. The two-argument constructor builds a guid-only
 * deletion marker. The tombstone flag travels in JSON and counts in equality, but it is never
 * written to or read from the table, so records read back from the database always carry false.
 */
package app.obveto

import android.content.ContentValues
import android.database.Cursor
import ext.toBoolean
import ext.toInt
import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, so a partial JSON object or a tombstone can be held. Gson fills the
 * backing fields by the names in the annotations.
 */
class VelviTraNotebook(
        @field:SerializedName("guid")
        val guidRaw: String?,
        @field:SerializedName("name")
        val name: String?,
        @field:SerializedName("spaceId")
        val spaceId: String?,
        @field:SerializedName("createUserId")
        val createUserId: String?,
        @field:SerializedName("updateUserId")
        val updateUserId: String?,
        @field:SerializedName("createTime")
        val createTime: Long?,
        @field:SerializedName("updateTIme")
        val updateTime: Long?,
        @field:SerializedName("hasOuter")
        val hasOuter: Boolean?,
        @field:SerializedName("isActive")
        val active: Boolean?,
        @field:SerializedName("isTombstone")
        val tombstone: Boolean?
) : BaseRecord() {

    /**
     * Builds a live record with tombstone false. fromCursor uses it, which is why database rows
     * come back as non-tombstones.
     */
    constructor(guid: String?,
                name: String?,
                spaceId: String?,
                createUserId: String?,
                updateUserId: String?,
                createTime: Long?,
                updateTime: Long?,
                hasOuter: Boolean?,
                isActive: Boolean?) :
            this(guid, name, spaceId, createUserId, updateUserId, createTime, updateTime, hasOuter, isActive, false)

    /**
     * Builds a deletion marker that keeps only the guid and leaves every other property null, so
     * toContentValues on it yields just the guid. Passing false gives a guid-only record that is
     * not a tombstone.
     */
    constructor(guid: String?,
                isTombstone: Boolean? = true) :
            this(guid, null, null, null, null, null, null, null, null, isTombstone)

    override val guid: String?
        get() = guidRaw

    override val isActive: Boolean?
        get() = active

    override val isTombstone: Boolean?
        get() = tombstone

    /**
     * A one-element array, matching a where clause with a single guid placeholder.
     */
    override fun getGuidArray(): Array<String?> = arrayOf(guidRaw)

    /**
     * Null properties are skipped, so their columns are absent from the values rather than set to
     * null, and tombstone has no column at all. For example, VelviTraNotebook("a") produces only
     * guid "a". The result is never null despite the nullable return type.
     */
    override fun toContentValues(): ContentValues? {
        val v = ContentValues()
        guidRaw?.let { v.put("guid", it) }
        name?.let { v.put("name", it) }
        spaceId?.let { v.put("space_id", it) }
        createUserId?.let { v.put("create_user_id", it) }
        updateUserId?.let { v.put("update_user_id", it) }
        createTime?.let { v.put("create_time", it) }
        updateTime?.let { v.put("update_time", it) }
        // Booleans are stored as integers through the ext toInt helper, and fromCursor reverses
        // this with toBoolean.
        hasOuter?.let { v.put("has_outer", it.toInt()) }
        active?.let { v.put("is_active", it.toInt()) }
        return v
    }

    val guidText: String?
        get() = guidRaw

    /**
     * Compares all ten properties, including tombstone, so a live record and a tombstone with the
     * same guid are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VelviTraNotebook) return false
        if (guidRaw != other.guidRaw) return false
        if (name != other.name) return false
        if (spaceId != other.spaceId) return false
        if (createUserId != other.createUserId) return false
        if (updateUserId != other.updateUserId) return false
        if (createTime != other.createTime) return false
        if (updateTime != other.updateTime) return false
        if (hasOuter != other.hasOuter) return false
        if (active != other.active) return false
        if (tombstone != other.tombstone) return false
        return true
    }

    /**
     * Combines the same ten properties as equals with the 31 multiplier, with null counting as 0,
     * so equal records hash alike.
     */
    override fun hashCode(): Int {
        var result = guidRaw?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (spaceId?.hashCode() ?: 0)
        result = 31 * result + (createUserId?.hashCode() ?: 0)
        result = 31 * result + (updateUserId?.hashCode() ?: 0)
        result = 31 * result + (createTime?.hashCode() ?: 0)
        result = 31 * result + (updateTime?.hashCode() ?: 0)
        result = 31 * result + (hasOuter?.hashCode() ?: 0)
        result = 31 * result + (active?.hashCode() ?: 0)
        result = 31 * result + (tombstone?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "VelviTraNotebook(guid=" + guidRaw + ", name=" + name + ", spaceId=" + spaceId +
                ", createUserId=" + createUserId + ", updateUserId=" + updateUserId +
                ", createTime=" + createTime + ", updateTIme=" + updateTime + ", hasOuter=" + hasOuter +
                ", isActive=" + active + ", isTombstone=" + tombstone + ")"
    }

    companion object {

        /**
         * Reads the row the cursor is currently on, so the caller must position it first. A null
         * cursor gives null.
         */
        fun fromCursor(cursor: Cursor?): VelviTraNotebook? {
            return cursor?.run {
                VelviTraNotebook(
                        guid = getString(getColumnIndex("guid")),
                        name = getString(getColumnIndex("name")),
                        spaceId = getString(getColumnIndex("space_id")),
                        createUserId = getString(getColumnIndex("create_user_id")),
                        updateUserId = getString(getColumnIndex("update_user_id")),
                        createTime = getLong(getColumnIndex("create_time")),
                        updateTime = getLong(getColumnIndex("update_time")),
                        hasOuter = getInt(getColumnIndex("has_outer")).toBoolean(),
                        isActive = getInt(getColumnIndex("is_active")).toBoolean()
                )
            }
        }
    }
}
