package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the fetchContactedUserList request. */
@Keep
class FetchContactedUserList : ProfileBaseBean()
