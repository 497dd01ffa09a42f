/*
 * Parcelable payload that carries a nullable redemption code string.
 */
package com.evernote.android.multishotcamera.magic.promo

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class Data (var redemptionCode: String?) : Parcelable
