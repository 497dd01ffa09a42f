package com.obnevio.retrofit.bean.velvitra

import app.obveto.VelviTraNote
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The note metadata of a space update and its conversion to local space-note rows.
 */
class NotesMetadataListBean {

    /**
     * Where one note sits in a space, with the keys of the local row.
     */
    class NoteMetadataProto : Serializable {
        @SerializedName("guid")
        var guid: String? = null

        @SerializedName("spaceNotebookGuid")
        var spaceNotebookGuid: String? = null

        @SerializedName("spaceId")
        var spaceId: String? = null

        @SerializedName("hasOuterUser")
        var hasOuterUser: Boolean? = null

        @SerializedName("outerUserCount")
        var outerUserCount: Int? = null

        @SerializedName("isActive")
        var isActive: Boolean? = null

        @SerializedName("isTombstone")
        var isTombstone: Boolean? = null
    }

    companion object {
        // A tombstoned note keeps its flag, so saving it deletes the local row.
        fun toVelviTraNote(list: List<NoteMetadataProto>): List<VelviTraNote> {
            return list.map {
                VelviTraNote(
                    it.guid, it.spaceNotebookGuid, it.spaceId, it.hasOuterUser, it.outerUserCount,
                    it.isActive, it.isTombstone ?: false
                )
            }
        }
    }
}
