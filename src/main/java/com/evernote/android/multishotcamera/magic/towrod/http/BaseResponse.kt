package com.evernote.android.multishotcamera.magic.towrod.http

import androidx.annotation.Keep

/**
 * The base of the convert service's response bodies that Gson fills field by field.
 */
@Keep
open class BaseResponse
