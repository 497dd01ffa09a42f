/*
 * Result of a convert call: the file's guid, name, size, status and conversion time, plus
 * BaseResponse.
 */
package com.evernote.android.multishotcamera.magic.towrod.http

import androidx.annotation.Keep

@Keep
data class ConvertResponse(
    val guid: String = "",
    val fileName: String = "",
    val fileSize: Long = 0L,
    val status: Int = 0,
    val convertedTime: Long = 0L) : BaseResponse()
