package com.obnevio.velvitra.bean

import com.obnevio.retrofit.bean.velvitra.CreateUserBean
import com.obnevio.retrofit.bean.velvitra.UpdateUserBean
import java.io.Serializable
import qa.b

/**
 * Java serialization of this class requires CreateUserBean and UpdateUserBean to be serializable
 * as well.
 */
class SpaceProto : Serializable {
    /**
     * The key is "uuid" while the property is guid; keep the key unchanged when renaming the
     * property.
     */
    @b("uuid")
    var guid = ""

    @b("shardId")
    var shardId: String? = null

    /**
     * 空间名称
     */
    @b("name")
    var name: String? = null

    @b("joinPermission")
    var joinPermission: Int? = null

    /**
     * 是否开启分享
     */
    @b("isSharing")
    var isSharing: Boolean? = null

    /**
     * 空间创建者
     */
    @b("createUser")
    var createUser: CreateUserBean? = null

    /**
     * 空间修改者
     */
    @b("updateUser")
    var updateUser: UpdateUserBean? = null

    /**
     * 空间创建时间
     */
    @b("createTs")
    var createTs: Long? = null
    /**
     * The update counters default to 0 rather than null, unlike most fields here, so 0 also stands
     * for unset.
     */
    @b("membersUpdateCount")
    var membersUpdateCount = 0

    /**笔记数量*/
    @b("noteCount")
    var noteCount: Int? = null

    /**
     * 空间更新时间
     */
    @b("updateTs")
    var updateTs: Long? = null

    /**
     * 空间修改者ID
     */
    @b("updateUserId")
    var updateUserId: Int? = null

    @b("isTombstone")
    var isTombstone: Boolean? = null

    /**
     * 是否激活
     */
    @b("isActive")
    var isActive: Boolean? = null

    @b("notebooksUpdateCount")
    var notebooksUpdateCount = 0

    @b("notesUpdateCount")
    var notesUpdateCount = 0

    @b("spaceUpdateCount")
    var spaceUpdateCount = 0

    @b("tombstoneUpdateCount")
    var tombstoneUpdateCount = 0
}
