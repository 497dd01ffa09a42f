/*
 * Nullable result code plus a Data payload, parcelable so it can be put in a Bundle or Intent.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class AssignRedemptionCodeResp (var code: Int?, var data: Data?) : Parcelable
