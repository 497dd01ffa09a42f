/*
 * Gson-mapped, Serializable record of a space: each property is bound to a JSON key through
 * @SerializedName, so Gson matches by key rather than by property name. Nullable fields stay null
 * when their key is absent, while guid and the update counters keep non-null defaults.
 */
package com.obnevio.velvitra.bean

import com.obnevio.retrofit.bean.velvitra.CreateUserBean
import com.obnevio.retrofit.bean.velvitra.UpdateUserBean
import java.io.Serializable
import com.google.gson.annotations.SerializedName

class SpaceProto : Serializable {
    /**
     * Bound to the JSON key uuid, not guid, and starts as an empty string rather than null.
     */
    @SerializedName("uuid")
    var guid = ""

    @SerializedName("shardId")
    var shardId: String? = null

    /**
     * 空间名称
     */
    @SerializedName("name")
    var name: String? = null

    @SerializedName("joinPermission")
    var joinPermission: Int? = null

    /**
     * 空间所有者ID
     */
    @SerializedName("ownerId")
    var ownerId: String? = null

    /**
     * 是否开启分享
     */
    @SerializedName("isSharing")
    var isSharing: Boolean? = null

    /**
     * 空间创建者
     */
    @SerializedName("createUser")
    var createUser: CreateUserBean? = null

    /**
     * 空间修改者
     */
    @SerializedName("updateUser")
    var updateUser: UpdateUserBean? = null

    /**
     * 空间创建时间
     */
    @SerializedName("createTs")
    var createTs: Long? = null
    /**
     * This and the other update counters are plain Ints defaulting to 0, so an absent key reads as
     * zero rather than null.
     */
    @SerializedName("membersUpdateCount")
    var membersUpdateCount = 0

    /**笔记数量*/
    @SerializedName("noteCount")
    var noteCount: Int? = null

    /**
     * 空间更新时间
     */
    @SerializedName("updateTs")
    var updateTs: Long? = null

    /**
     * 空间修改者ID
     */
    @SerializedName("updateUserId")
    var updateUserId: Int? = null

    @SerializedName("isTombstone")
    var isTombstone: Boolean? = null

    /**
     * 是否激活
     */
    @SerializedName("isActive")
    var isActive: Boolean? = null

    @SerializedName("notebooksUpdateCount")
    var notebooksUpdateCount = 0

    @SerializedName("notesUpdateCount")
    var notesUpdateCount = 0

    @SerializedName("spaceUpdateCount")
    var spaceUpdateCount = 0

    @SerializedName("tombstoneUpdateCount")
    var tombstoneUpdateCount = 0
}
