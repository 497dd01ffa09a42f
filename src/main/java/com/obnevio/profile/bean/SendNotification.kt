package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the sendNotification request. */
@Keep
class SendNotification : ProfileBaseBean()
