/*
 * Declares an Android Service subclass with a bind entry point and an empty companion object.
 */
package com.obnevio.library.ocr.service

import android.app.Service
import android.content.Intent
import android.os.IBinder

class OcrService : Service() {
    override fun onBind(intent: Intent?): IBinder {
        TODO("Not yet implemented")
    }

    companion object
}
