package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the quitSharing request. */
@Keep
class QuitSharing : ProfileBaseBean()
