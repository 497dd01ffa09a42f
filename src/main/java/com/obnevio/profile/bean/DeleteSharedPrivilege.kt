package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the deleteSharedPrivilege request. */
@Keep
class DeleteSharedPrivilege : ProfileBaseBean()
