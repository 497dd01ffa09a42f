/*
 * Runs the table OCR download as queued background work: start() enqueues an empty Intent for this
 * service, and onHandleWork logs it and asks the shared DownloadTableOcrManager instance to begin
 * downloading.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.content.Intent
import android.util.Log
import com.evernote.android.multishotcamera.magic.tableocr.http.DownloadTableOcrManager
import com.evernote.android.service.EvernoteJobIntentService
import app.logging.LogForest

class DownloadTableOcrService : EvernoteJobIntentService() {
    override fun onHandleWork(intent: Intent) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "onHandleWork: intent $intent")
            }
            DownloadTableOcrManager.instance.startDownload()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun start() {
            EvernoteJobIntentService.enqueue(DownloadTableOcrService::class.java, Intent())
        }
    }
}
