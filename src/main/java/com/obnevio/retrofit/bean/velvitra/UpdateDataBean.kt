package com.obnevio.retrofit.bean.velvitra

import com.google.gson.annotations.SerializedName
import com.obnevio.library.ocr.bean.CommonResponseBean
import com.obnevio.velvitra.bean.SpaceProto

import java.io.Serializable

/**
 * Reply of every note move, delete and restore: the changed parts of one space. A missing part is
 * null and is left alone when the update is saved; tombstones list what was removed.
 */
class UpdateDataBean : CommonResponseBean(), Serializable {
    @SerializedName("space")
    var space: SpaceProto? = null

    @SerializedName("notebooks")
    var notebooks: ArrayList<NoteBookListBean.NotebookProto>? = null

    @SerializedName("notes")
    var notes: ArrayList<NotesMetadataListBean.NoteMetadataProto>? = null

    @SerializedName("members")
    var members: ArrayList<MemberListBean.MemberProto>? = null

    @SerializedName("tombstones")
    var tombstones: ArrayList<TombstoneProto>? = null
}
