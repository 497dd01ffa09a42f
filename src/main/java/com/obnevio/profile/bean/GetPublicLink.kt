package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the getPublicLink request. */
@Keep
class GetPublicLink : ProfileBaseBean()
