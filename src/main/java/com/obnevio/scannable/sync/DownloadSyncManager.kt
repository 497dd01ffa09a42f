/*
 * Runs a single background thread that drains a queue of Documents and downloads each one's files
 * through an ImageSyncDownloader, publishing the document on RxBus when it starts downloading and
 * again when it ends. Callers enqueue documents and then call startDownload; the queue, worker and
 * currentDocument are shared between callers and the worker, and the manager's monitor guards the
 * queue and worker. Each document waits on a CountDownLatch sized to the files it hands to the
 * downloader. It is then marked DOWNLOADED and saved only if every file reports DOWNLOADED. When
 * the queue runs empty the worker clears itself, so a later startDownload starts a fresh thread.
 */
package com.obnevio.scannable.sync

import android.util.Log
import com.obnevio.rxbus.RxBus
import app.logging.LogForest
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import java.util.ArrayDeque
import java.util.concurrent.CountDownLatch

// Info-level log line, message prefixed with the tag without a separator
private fun nlog(message: String) {
    val forest = LogForest
    if (forest.isLoggable(Log.INFO, null)) {
        forest.log(Log.INFO, null, null, "DownloadSyncMgr$message")
    }
}

// Error-level log line, message prefixed with the tag without a separator
private fun nloge(message: String) {
    val forest = LogForest
    if (forest.isLoggable(Log.ERROR, null)) {
        forest.log(Log.ERROR, null, null, "DownloadSyncMgr$message")
    }
}

/**
 *  下载
 */
class DownloadSyncManager {
    private object SingletonHolder {
        val sharedManager = DownloadSyncManager()
    }
    companion object {
        val instance = SingletonHolder.sharedManager
    }
    private val queue = ArrayDeque<Document>(1024)
    private val threadName = "syncDownloadMgr:"
    private var worker: DownloadThread? = null
    private var currentDocument: Document? = null

    @Synchronized
    fun enqueue(document: Document) {
        try {
            // Linear scan by guid, so a document already waiting is not queued twice; a document
            // currently being downloaded has left the queue and can be enqueued again.
            val item = queue.find {
                return@find it.guid == document.guid
            }
            if (null != item) {
                // already exists
                return
            }
            nlog("enqueue document: $document")
            val result = queue.offer(document)
            nlog("enqueue result: $result")
        } catch (ex: Throwable) {
            nloge("enqueue error: $ex")
        }
    }

    @Synchronized
    fun release() {
        // Drops all waiting documents and interrupts a live worker without joining it, so the
        // interrupted thread ends on its own schedule.
        queue.clear()
        if (null != worker && worker!!.isAlive) {
            worker?.interrupt()
            worker = null
        }
        currentDocument = null
        nlog("release")
        System.gc()
    }

    @Synchronized
    fun startDownload() {
        // Starts a thread only when none is alive, so repeated calls while a worker runs do
        // nothing; enqueue alone never starts one.
        if (null == worker || !worker!!.isAlive) {
            worker = DownloadThread()
            worker!!.name = threadName
            worker?.start()
            nlog("startDownload")
        }
    }

    private inner class DownloadThread : Thread() {
        override fun run() {
            nlog("currentThread.name = " + Thread.currentThread().name)
            val downloader = ImageSyncDownloader()
            try {
                while (!Thread.currentThread().isInterrupted) {
                    // Polling and clearing worker happen under the same lock as enqueue and
                    // startDownload. If a document arrives right after an empty poll,
                    // startDownload sees worker null and starts a new thread instead of relying on
                    // one that is about to exit.
                    currentDocument = synchronized(this@DownloadSyncManager) {
                        queue.poll().also { if (it == null && worker === this) worker = null }
                    }
                    nlog("downloadingDoc ${currentDocument}")
                    // A null poll ends the loop; since worker was already cleared, the finally
                    // block skips release.
                    val doc = currentDocument ?: break
                    val isPdf = com.evernote.android.multishotcamera.PreviewInfo.isPdfType(doc.scanType)
                    val isExcel = com.evernote.android.multishotcamera.PreviewInfo.isTableOcrType(doc.scanType)
                    when {
                        isPdf -> downloadForPdf(doc, downloader)
                        isExcel -> downloadForExcel(doc, downloader)
                        else -> downloadForCommon(doc, downloader)
                    }
                }
                nlog("finish completely")
            } catch (e: InterruptedException) {
                nloge("interrupted $e")
                try {
                    // Re-interrupts whatever thread worker currently refers to, which may be this
                    // one or null.
                    worker?.interrupt()
                } catch (ie: Throwable) {
                    nloge("interrupt $e")
                }
            } finally {
                // Resetting state here, while this thread is still the current worker, lets
                // startDownload create a new worker later. Any document still queued then is dropped.
                synchronized(this@DownloadSyncManager) {
                    if (worker === this) release()
                }
                downloader.shutdown()
            }
        }
    }

    private fun downloadForCommon(doc: Document, downloader: ImageSyncDownloader) {
        // any failure skips this document
        runCatching {
            // The return inside runCatching leaves downloadForCommon itself because runCatching is
            // inline; an empty list leaves the document state and the bus untouched.
            val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(doc.guid)
            if (imageList.isEmpty()) {
                nlog("downloadForCommon document.guid = ${doc.guid},imageList isEmpty")
                return
            }
            // Counts one expected file per non-empty name: three images, each with a raw file and
            // one also colored, give rawCount 4.
            var rawCount = 0
            for (image in imageList) {
                if (image.fileName.isNotEmpty()) {
                    rawCount++
                }
                if (image.coloredFileName.isNotEmpty()) {
                    rawCount++
                }
            }
            // The first post announces SYNC_DOWNLOADING; the finally block posts the same object
            // again with whatever state it ends with.
            doc.syncState = CloudSyncState.SYNC_DOWNLOADING.id
            RxBus.getDefault().post(doc)
            // downloadImages enqueues exactly rawCount tasks with this latch, one per counted
            // name. If every name is empty, rawCount is 0, await returns at once and finishCount 0
            // equals 0, so the document is still marked DOWNLOADED.
            val latch = CountDownLatch(rawCount)
            downloadImages(imageList, latch, downloader)
            try {
                latch.await()
                var finishCount = 0
                for (image in imageList) {
                    if (image.fileName.isNotEmpty()) {
                        if (image.rawState == CloudSyncState.DOWNLOADED.id) {
                            finishCount++
                        }
                    }
                    if (image.coloredFileName.isNotEmpty()) {
                        if (image.coloredState == CloudSyncState.DOWNLOADED.id) {
                            finishCount++
                        }
                    }
                }
                // On any shortfall the document is neither updated in the database nor reset, so
                // the second post still carries SYNC_DOWNLOADING.
                if (finishCount == rawCount) {
                    doc.syncState = CloudSyncState.DOWNLOADED.id
                    MagicDatabase.instance().documentDao().update(doc)
                }
            } catch (e: Exception) {
                nloge("downloadForCommon await error $e")
            } finally {
                RxBus.getDefault().post(doc)
            }
        }
    }

    private fun downloadImages(imageList: List<Image>, latch: CountDownLatch, downloader: ImageSyncDownloader) {
        for (image in imageList) {
            if (image.fileName.isNotEmpty()) {
                // A raw file with the xlsx extension goes to the Excel download path. The colored
                // file, when named, is queued separately, so one image can add two tasks.
                if (image.rawExt == "xlsx") {
                    downloader.enqueueExcelDownload(image = image, countDownLatch = latch)
                } else {
                    downloader.enqueueRawDownload(image = image, countDownLatch = latch)
                }
            }
            if (image.coloredFileName.isNotEmpty()) {
                downloader.enqueueColoredDownload(image = image, countDownLatch = latch)
            }
        }
    }

    /**
     * Same count, latch and completion check as downloadForCommon; only the log text differs.
     */
    private fun downloadForExcel(doc: Document, downloader: ImageSyncDownloader) {
        // any failure skips this document
        runCatching {
            val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(doc.guid)
            if (imageList.isEmpty()) {
                nlog("downloadForExcel document.guid = ${doc.guid}, imageList isEmpty")
                return
            }
            var rawCount = 0
            for (image in imageList) {
                if (image.fileName.isNotEmpty()) {
                    rawCount++
                }
                if (image.coloredFileName.isNotEmpty()) {
                    rawCount++
                }
            }
            doc.syncState = CloudSyncState.SYNC_DOWNLOADING.id
            RxBus.getDefault().post(doc)
            val latch = CountDownLatch(rawCount)
            downloadImages(imageList, latch, downloader)
            try {
                latch.await()
                var finishCount = 0
                for (image in imageList) {
                    if (image.fileName.isNotEmpty()) {
                        if (image.rawState == CloudSyncState.DOWNLOADED.id) {
                            finishCount++
                        }
                    }
                    if (image.coloredFileName.isNotEmpty()) {
                        if (image.coloredState == CloudSyncState.DOWNLOADED.id) {
                            finishCount++
                        }
                    }
                }
                if (finishCount == rawCount) {
                    doc.syncState = CloudSyncState.DOWNLOADED.id
                    MagicDatabase.instance().documentDao().update(doc)
                }
            } catch (e: Exception) {
                nloge("downloadForExcel await error $e")
            } finally {
                RxBus.getDefault().post(doc)
            }
        }
    }

    private fun downloadForPdf(doc: Document, downloader: ImageSyncDownloader) {
        // This call is not wrapped in runCatching, so a failure loading images propagates out of
        // run and reaches the worker's finally block.
        var imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(doc.guid)
        if (imageList.isEmpty()) {
            nlog("downloadForPdf document.guid = ${doc.guid}, imageList isEmpty")
            return
        }
        doc.syncState = CloudSyncState.SYNC_DOWNLOADING.id
        RxBus.getDefault().post(doc)
        // Only the first image is downloaded and checked, with a latch of 1; its rawState alone
        // decides whether the document becomes DOWNLOADED.
        var image = imageList.first()
        val latch = CountDownLatch(1)
        downloader.enqueuePdfDownload(image = image, countDownLatch = latch)
        try {
            latch.await()
            if (image.rawState == CloudSyncState.DOWNLOADED.id) {
                doc.syncState = CloudSyncState.DOWNLOADED.id
                MagicDatabase.instance().documentDao().update(doc)
            }
        } catch (e: Exception) {
            nloge("downloadForPdf await error $e")
        } finally {
            RxBus.getDefault().post(doc)
        }
    }
}
