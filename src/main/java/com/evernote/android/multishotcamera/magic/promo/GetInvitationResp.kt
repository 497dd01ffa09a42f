/*
 * Parcelable response that holds a result code, a message and an Invitation; each of them may be
 * null.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GetInvitationResp (var code: Int?, var message: String?, var invitation: Invitation?) : Parcelable
