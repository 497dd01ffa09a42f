/*
 * A job intent service whose only work is to start the converted-file download in
 * DownloadConvertedManager. Each enqueued item triggers startDownload once, and exceptions are
 * printed rather than rethrown.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.content.Intent
import android.util.Log

import app.logging.LogForest

import com.evernote.android.service.EvernoteJobIntentService

class DownloadConvertService : EvernoteJobIntentService() {

    companion object {
        fun start() {
            // The intent carries no extras, since onHandleWork never reads it beyond logging it.
            EvernoteJobIntentService.enqueue(DownloadConvertService::class.java, Intent())
        }
    }

    override fun onHandleWork(intent: Intent) {
        try {
            val log = LogForest
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "onHandleWork: intent $intent")
            }
            DownloadConvertedManager.instance.startDownload()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
