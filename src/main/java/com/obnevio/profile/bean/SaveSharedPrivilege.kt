package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the saveSharedPrivilege request. */
@Keep
class SaveSharedPrivilege : ProfileBaseBean()
