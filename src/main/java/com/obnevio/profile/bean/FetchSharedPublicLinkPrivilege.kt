package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchSharedPublicLinkPrivilege request: the caller's role and the link's privilege. */
@Keep
class FetchSharedPublicLinkPrivilege : ProfileBaseBean() {
    var data: DataBean? = null

    @Keep
    class DataBean {
        var guid: String? = null
        var userRole: Int? = null
        var privilege: Int? = null
    }
}
