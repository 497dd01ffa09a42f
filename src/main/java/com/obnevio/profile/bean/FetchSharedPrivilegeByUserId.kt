package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchSharedPrivilegeByUserId request. */
@Keep
class FetchSharedPrivilegeByUserId : ProfileBaseBean()
