package com.obnevio.retrofit.bean.velvitra

import app.obveto.VelviTraMember
import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * The members of a space update and their conversion to local member rows.
 */
class MemberListBean {

    /**
     * One member of a space, with the keys of the local row.
     */
    class MemberProto : Serializable {
        @SerializedName("userId")
        var userId: String? = null

        @SerializedName("spaceId")
        var spaceId: String? = null

        @SerializedName("avatarUrl")
        var avatarUrl: String? = null

        @SerializedName("userName")
        var userName: String? = null

        @SerializedName("role")
        var role: Int? = null

        @SerializedName("joinTime")
        var joinTime: Long? = null

        @SerializedName("isActive")
        var isActive: Boolean? = null

        @SerializedName("isTombstone")
        var isTombstone: Boolean? = null
    }

    companion object {
        // A tombstoned member keeps its flag, so saving it deletes the local row.
        fun toCoSpacceMember(list: List<MemberProto>): List<VelviTraMember> {
            return list.map {
                VelviTraMember(
                    it.userId, it.spaceId, it.avatarUrl, it.userName, it.role, it.joinTime,
                    it.isActive, it.isTombstone ?: false
                )
            }
        }
    }
}
