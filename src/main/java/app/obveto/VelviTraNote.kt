/*
 * Holds one note's sharing record, which links a note guid to a space notebook and a space. It
 * uses the same round trip of nullable fields through ContentValues and Cursor as the other
 * records. The guid alone keys it. The short constructor makes a tombstone with every other field
 * null, and the full one, which fromCursor uses, fixes isTombstone to false.
 */
package app.obveto

import android.content.ContentValues
import android.database.Cursor
import ext.toBoolean
import ext.toInt
import com.google.gson.annotations.SerializedName

data class VelviTraNote(
    @SerializedName("guid") override val guid: String?,
    @SerializedName("spaceNotebookGuid") val spaceNotebookGuid: String?,
    @SerializedName("spaceId") val spaceId: String?,
    @SerializedName("hasOuterUser") val hasOuterUser: Boolean?,
    @SerializedName("outerUserCount") val outerUserCount: Int?,
    @SerializedName("isActive") override val isActive: Boolean?,
    @SerializedName("isTombstone") override val isTombstone: Boolean?,
) : BaseRecord(){

    /**
     * VelviTraNote("n1") gives isTombstone true, and its ContentValues hold only guid=n1.
     */
    constructor(guid: String?, isTombstone: Boolean? = true) : this(guid, null, null, null, null, null, isTombstone)
    constructor(guid: String?, spaceNotebookGuid: String?, spaceId: String?, hasOuterUser: Boolean?, outerUserCount: Int?,
        isActive: Boolean?) : this(guid, spaceNotebookGuid, spaceId, hasOuterUser, outerUserCount, isActive, false)

    override fun getGuidArray(): Array<String?> = arrayOf(guid)

    /**
     * Like the other records, it skips null fields and leaves isTombstone out of the
     * ContentValues; the two Boolean fields go through ext toInt.
     */
    override fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        if(guid != null) contentValues.put("guid", guid)
        if(spaceNotebookGuid != null) contentValues.put("space_notebook_guid", spaceNotebookGuid)
        if(spaceId != null) contentValues.put("space_id", spaceId)
        if(hasOuterUser != null) contentValues.put("has_outer_user", hasOuterUser.toInt())
        if(outerUserCount != null) contentValues.put("outer_user_count", outerUserCount)
        if(isActive != null) contentValues.put("is_active", isActive.toInt())
        return contentValues
    }

    fun getGuidText(): String? {
        return guid
    }

    companion object {
        /**
         * Builds the record from the cursor's current row through the six-argument constructor
         * without moving the cursor, and returns null for a null cursor.
         */
        fun fromCursor(cursor: Cursor?): VelviTraNote? {
            cursor ?: return null
            return VelviTraNote(
                cursor.getString(cursor.getColumnIndex("guid")),
                cursor.getString(cursor.getColumnIndex("space_notebook_guid")),
                cursor.getString(cursor.getColumnIndex("space_id")),
                cursor.getInt(cursor.getColumnIndex("has_outer_user")).toBoolean(),
                cursor.getInt(cursor.getColumnIndex("total_user_count")),
                cursor.getInt(cursor.getColumnIndex("is_active")).toBoolean()
            )
        }
    }
}
