package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the savePublicLinkPrivilege request. */
@Keep
class SavePublicLinkPrivilege : ProfileBaseBean()
