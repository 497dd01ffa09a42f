package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchValidSharedUserCount request. */
@Keep
class FetchValidSharedUserCount : ProfileBaseBean()
