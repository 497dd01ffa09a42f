package com.obnevio.retrofit.bean.velvitra

import app.obveto.VelviTraNotebook
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The notebooks of a space update and their conversion to local notebook rows.
 */
class NoteBookListBean {

    /**
     * One notebook of a space, with the keys of the local row.
     */
    class NotebookProto : Serializable {
        @SerializedName("guid")
        var guid: String? = null

        @SerializedName("name")
        var name: String? = null

        @SerializedName("spaceId")
        var spaceId: String? = null

        @SerializedName("createUserId")
        var createUserId: String? = null

        @SerializedName("updateUserId")
        var updateUserId: String? = null

        @SerializedName("createTime")
        var createTime: Long? = null

        @SerializedName(value = "updateTIme", alternate = ["updateTime"])
        var updateTime: Long? = null

        @SerializedName("hasOuter")
        var hasOuter: Boolean? = null

        @SerializedName("isActive")
        var isActive: Boolean? = null

        @SerializedName("isTombstone")
        var isTombstone: Boolean? = null
    }

    companion object {
        // A tombstoned notebook keeps its flag, so saving it deletes the local row.
        fun toVelviTraNoteBookList(list: List<NotebookProto>): List<VelviTraNotebook> {
            return list.map {
                VelviTraNotebook(
                    it.guid, it.name, it.spaceId, it.createUserId, it.updateUserId, it.createTime,
                    it.updateTime, it.hasOuter, it.isActive, it.isTombstone ?: false
                )
            }
        }
    }
}
