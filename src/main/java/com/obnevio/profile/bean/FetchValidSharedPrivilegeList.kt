package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchValidSharedPrivilegeList request: the memberships of a shared note. */
@Keep
class FetchValidSharedPrivilegeList : ProfileBaseBean() {
    var data: DataBean? = null

    @Keep
    class DataBean {
        var memberships: List<MembershipsBean> = ArrayList()

        @Keep
        class MembershipsBean {
            var sharerUserId: String? = null
        }
    }
}
