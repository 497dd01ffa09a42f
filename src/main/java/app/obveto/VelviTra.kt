/*
 * Holds one velvitra record as a data class of nullable fields that Gson fills by the
 * SerializedName keys and that moves to and from the local database through ContentValues and
 * Cursor. Two secondary constructors set the tombstone flag: the guid-only one builds a deletion
 * marker, and the full one fixes isTombstone to false. toContentValues writes only non-null
 * fields, so a database update made with it touches only those columns, and fromCursor rebuilds a
 * record from the cursor's current row through the full constructor.
 */
package app.obveto

import android.content.ContentValues
import android.database.Cursor
import ext.toBoolean
import ext.toInt
import com.google.gson.annotations.SerializedName

/**
 * One velvitra row. The Column names are camelCase, but toContentValues and fromCursor use
 * snake_case database keys, except shardId.
 */
data class VelviTra(
    @SerializedName("guid") override val guid: String?,
    @SerializedName("name") private val name: String?,
    @SerializedName("joinPermission") private val joinPermission: Int?,
    @SerializedName("ownerUserId") val ownerUserId: String?,
    @SerializedName("ownerUserName") val ownerUserName: String?,
    @SerializedName("updateUserId") val updateUserId: String?,
    @SerializedName("updateUserName") val updateUserName: String?,
    @SerializedName("createTime") val createTime: Long?,
    @SerializedName("updateTime") val updateTime: Long?,
    @SerializedName("isSharing") val isSharing: Boolean?,
    @SerializedName("noteCount") val noteCount: Int?,
    @SerializedName("isActive") override val isActive: Boolean?,
    @SerializedName("isTombstone") override val isTombstone: Boolean?,
    @SerializedName("shardId") val shardId: String?
) : BaseRecord(){
    /**
     * With one argument, isTombstone defaults to true and every other field is null, so
     * VelviTra("g1").toContentValues() holds only guid=g1.
     */
    constructor(guid: String?, isTombstone: Boolean? = true) : this(guid, null, null, null, null, null, null, null, null, null,
        null, null, isTombstone,  null)

    /**
     * Takes every field but isTombstone and fixes that to false; fromCursor goes through here, so
     * records read from the database are never tombstones.
     */
    constructor(guid: String?, name: String?, joinPermission: Int?, ownerUserId: String?, ownerUserName: String?,
        updateUserId: String?, updateUserName: String?, createTime: Long?, updateTime: Long?, isSharing: Boolean?,
        noteCount: Int?, isActive: Boolean?, shardId: String?
    ) : this(guid, name, joinPermission, ownerUserId, ownerUserName, updateUserId, updateUserName, createTime, updateTime,
        isSharing, noteCount, isActive, false, shardId)

    /**
     * A velvitra is keyed by its guid alone, so the array always has exactly one element, which
     * may be null.
     */
    override fun getGuidArray(): Array<String?> = arrayOf(guid)
    /**
     * isTombstone has no key here, and the Boolean fields pass through ext toInt because
     * fromCursor reads those columns back with getInt.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        if(guid != null) contentValues.put("guid", guid)
        if(name != null) contentValues.put("name", name)
        if(joinPermission != null) contentValues.put("join_permission", joinPermission.toInt())
        if(ownerUserId != null) contentValues.put("owner_user_id", ownerUserId)
        if(ownerUserName != null) contentValues.put("owner_user_name", ownerUserName)
        if(updateUserId != null) contentValues.put("update_user_id", updateUserId)
        if(updateUserName != null) contentValues.put("update_user_name", updateUserName)
        if(createTime != null) contentValues.put("create_time", createTime)
        if(updateTime != null) contentValues.put("update_time", updateTime)
        if(isSharing != null) contentValues.put("is_sharing", isSharing.toInt())
        if(noteCount != null) contentValues.put("note_count", noteCount)
        if(isActive != null) contentValues.put("is_active", isActive.toInt())
        if(shardId != null) contentValues.put("shardId", shardId)
        return contentValues
    }

    /**
     * Returns the same value as getGuidValue and the guid property.
     */
    fun getGuidString(): String? {
        return guid
    }

    fun getName(): String? {
        return name
    }

    fun getGuidValue(): String? {
        return guid
    }

    /**
     * Stays null when joinPermission is null, because of the safe call.
     */
    fun getJoinPermission(): Int? {
        return joinPermission?.toInt()
    }


    companion object {
        /**
         * Reads the row the cursor already points at and does not move it, so the caller must
         * position it first; a null cursor gives null.
         */
        fun fromCursor(cursor: Cursor?): VelviTra? {
            cursor ?: return null
            return VelviTra(
                cursor.getString(cursor.getColumnIndex("guid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getInt(cursor.getColumnIndex("join_permission")),
                cursor.getString(cursor.getColumnIndex("owner_user_id")),
                cursor.getString(cursor.getColumnIndex("owner_user_name")),
                cursor.getString(cursor.getColumnIndex("update_user_id")),
                cursor.getString(cursor.getColumnIndex("update_user_name")),
                cursor.getLong(cursor.getColumnIndex("create_time")),
                cursor.getLong(cursor.getColumnIndex("update_time")),
                cursor.getInt(cursor.getColumnIndex("is_sharing")).toBoolean(),
                cursor.getInt(cursor.getColumnIndex("note_count")),
                cursor.getInt(cursor.getColumnIndex("is_active")).toBoolean(),
                cursor.getString(cursor.getColumnIndex("shardId"))
            )
        }
    }
}
