package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the searchContactedUserList request. */
@Keep
class SearchContactedUserList : ProfileBaseBean()
