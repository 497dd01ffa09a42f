package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchContactedUserByIdList request. */
@Keep
class FetchContactedUserByIdList : ProfileBaseBean()
