package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the joinSharedNote request. */
@Keep
class JoinSharedNote : ProfileBaseBean()
