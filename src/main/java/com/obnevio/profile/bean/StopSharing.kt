package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the stopSharing request. */
@Keep
class StopSharing : ProfileBaseBean()
