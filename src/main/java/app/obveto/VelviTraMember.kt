/*
 * Holds one membership of a user in a space, with the same ContentValues and Cursor round trip as
 * the other records. The pair of userId and spaceId keys the record, and the guid that BaseRecord
 * requires is simply userId. The short constructor builds a membership tombstone, and the full
 * one, which fromCursor uses, sets isTombstone to false.
 */
package app.obveto

import android.content.ContentValues
import android.database.Cursor
import ext.toBoolean
import ext.toInt
import com.google.gson.annotations.SerializedName

data class VelviTraMember(
    @SerializedName("userId") val userId: String?,
    @SerializedName("spaceId") val spaceId: String?,
    @SerializedName("avatarUrl") val avatarUrl: String?,
    @SerializedName("userName") val userName: String?,
    @SerializedName("role") val role: Int?,
    @SerializedName("joinTime") private val joinTime : Long?,
    @SerializedName("isActive") override val isActive: Boolean?,
    @SerializedName("isTombstone") override val isTombstone: Boolean?,
) : BaseRecord() {
    /**
     * With two arguments, isTombstone defaults to true and avatarUrl, userName, role, joinTime and
     * isActive are all null, so toContentValues writes only user_id and space_id.
     */
    constructor(userId: String?, spaceId: String?, isTombstone: Boolean? = true) : this(userId, spaceId, null, null, null, null,
        null, isTombstone)

    constructor(userId: String?, spaceId: String?, avatarUrl: String?, userName: String?, role: Int?, joinTime: Long?,
        isActive: Boolean?) : this(userId, spaceId, avatarUrl, userName, role, joinTime, isActive, false)

    override val guid: String?
        get() = userId

    /**
     * The key has two parts, in the order userId then spaceId, and code that matches records on it
     * must use that order.
     */
    override fun getGuidArray(): Array<String?> = arrayOf(userId, spaceId)

    /**
     * Skips null fields and never writes isTombstone; role is stored as the Int it holds, and
     * isActive goes through ext toInt.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        if(userId != null) contentValues.put("user_id", userId)
        if(spaceId != null) contentValues.put("space_id", spaceId)
        if(avatarUrl != null) contentValues.put("avatar_url" , avatarUrl)
        if(userName != null) contentValues.put("user_name", userName)
        if(role != null) contentValues.put("role", role)
        if(joinTime != null) contentValues.put("join_time", joinTime)
        if(isActive != null) contentValues.put("is_active", isActive.toInt())
        return contentValues
    }

    fun getJoinTime(): Long? {
        return joinTime
    }

    companion object {
        /**
         * Resolves to the seven-argument constructor, so rows read back have isTombstone false;
         * the cursor must already be on the wanted row.
         */
        fun fromCursor(cursor: Cursor?): VelviTraMember? {
            cursor ?: return null
            return VelviTraMember(
                cursor.getString(cursor.getColumnIndex("user_id")),
                cursor.getString(cursor.getColumnIndex("space_id")),
                cursor.getString(cursor.getColumnIndex("avatar_url")),
                cursor.getString(cursor.getColumnIndex("user_name")),
                cursor.getInt(cursor.getColumnIndex("role")),
                cursor.getLong(cursor.getColumnIndex("join_time")),
                cursor.getInt(cursor.getColumnIndex("is_active")).toBoolean(),
            )
        }
    }
}
