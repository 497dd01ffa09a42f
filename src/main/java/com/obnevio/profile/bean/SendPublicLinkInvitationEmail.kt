package com.obnevio.profile.bean

import androidx.annotation.Keep

/** Reply of the sendPublicLinkInvitationEmail request. */
@Keep
class SendPublicLinkInvitationEmail : ProfileBaseBean()
