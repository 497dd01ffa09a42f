/*
 * Wipes the current scan session in the background, then destroys the AUTO page-cam engine on its
 * worker. start packs two flags into intent extras and queues the job. onHandleWork waits one
 * second, reads the flags and calls clean, which can also be called directly. clean deletes the
 * document's image rows and, unless told to keep them, its files. Last it clears the cached
 * preview info in preferences and in memory.
 */
package com.evernote.android.multishotcamera.magic.image

import android.content.Context
import android.content.Intent
import android.os.SystemClock

import android.util.Log
import androidx.core.app.JobIntentService


import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.pagecam.PageCamScheduler
import com.evernote.android.pagecam.ScanMode

import app.logging.LogForest

class CleanupService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        SystemClock.sleep(1000)

        val keepCurrentMode = intent.getBooleanExtra(KEEP_CURRENT_MODE, false)
        val keepPdfFile = intent.getBooleanExtra(KEEP_PDF_FILE, false)
        clean(applicationContext, keepCurrentMode, keepPdfFile)
        // Errors are mapped to Unit, so the bare subscribe has no error to pass to RxJava's global
        // handler.
        PageCamScheduler.runOnWorker(ScanMode.AUTO, true) {
            it.destroy()
        }.onErrorReturnItem(Unit).subscribe()
    }

    companion object {
        private const val KEEP_CURRENT_MODE = "KEEP_CURRENT_MODE"
        private const val KEEP_PDF_FILE = "KEEP_PDF_FILE"

        @JvmStatic
        fun start(context: Context?, keepCurrentMode: Boolean, keepPdfFile: Boolean) {
            val intent = Intent(context, CleanupService::class.java).apply {
                putExtra(KEEP_CURRENT_MODE, keepCurrentMode)
                putExtra(KEEP_PDF_FILE, keepPdfFile)
            }
            // Every request uses the same job ID, as JobIntentService needs a fixed ID per service
            // class, so all cleanups go through one work queue.
            JobIntentService.enqueueWork(context!!, CleanupService::class.java, 2147100000, intent)
        }

        fun clean(applicationContext: Context, keepCurrentMode: Boolean = false, keepPdfFile: Boolean = false) {
            try {
                // A database failure is only logged, so the file and preference cleanup still
                // runs.
                MagicDatabase.instance().imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
            } catch (e: Exception) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "CleanupService clean() e : ${e.message}")
                }
            }
            // Both deletions read the document GUID, so they run before the cached preview info is
            // cleared.
            // After a successful exit the caller takes the pages' files, so they stay.
            if (!keepCurrentMode) MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
            MagicPref.clearCachedPreviewInfo(applicationContext)
            PreviewInfo.clearCachedPreviewInfo()
        }
    }
}
