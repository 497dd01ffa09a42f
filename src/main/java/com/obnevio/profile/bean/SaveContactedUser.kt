package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the saveContactedUser request. */
@Keep
class SaveContactedUser : ProfileBaseBean()
