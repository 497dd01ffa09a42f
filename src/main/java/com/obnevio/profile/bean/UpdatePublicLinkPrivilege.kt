package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the updatePublicLinkPrivilege request. */
@Keep
class UpdatePublicLinkPrivilege : ProfileBaseBean()
