package com.obnevio.clipper

import com.obnevio.clipper.bean.ClipBean

/**
 * Receives the end of a clip on the handler given to [WebViewClipper.startClip].
 */
interface ClipCallback {

    fun onClipDone(clip: ClipBean, mode: WebViewClipper.ClipMode)

    fun onClipError(error: WebViewClipper.ClipError, message: String)
}
