/*
 * Runs table-recognition spreadsheet downloads one at a time on a single background thread.
 * Callers fill a deque of documents with enqueue or enqueueFirst and then call startDownload. The
 * thread polls the head under the manager's lock and records it as the current document. It then
 * downloads the document with an HTTP Range request into a temp file, resuming from a byte offset
 * kept in SPUtil under a per-file key. On completion the temp file is copied to the final
 * spreadsheet location and deleted, and success or failure is posted as a
 * TableOcrDownloadStatusBean on the RxBus default instance. isDownloading reads the same queue and
 * current-document state, and the thread unregisters itself when the queue runs dry so the next
 * startDownload spawns a fresh one.
 */
package com.evernote.android.multishotcamera.magic.tableocr.http

import android.util.Log

import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.magic.towrod.SPUtil
import com.evernote.android.multishotcamera.magic.towrod.http.ProgressCallBack
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator
import com.obnevio.rxbus.RxBus
import app.logging.LogForest
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.ArrayDeque
import okhttp3.ResponseBody

class DownloadTableOcrManager {

    private var mDownloadThread: DownloadThread? = null

    private val mThreadName = "DownloadTableOcr"

    /**
     * MAX_QUEUE_SIZE is only the initial capacity: ArrayDeque grows as needed, so offer keeps
     * accepting past 128, and entries with the same guid are not filtered.
     */
    private val mDownloadQueue = ArrayDeque<Document>(MAX_QUEUE_SIZE)
    /**
     * Set by the download thread (poll under the lock, clearing in updateProgressFail outside it)
     * and read by isDownloading on caller threads.
     */
    @Volatile
    private var mCurrentDownloadDocumentFile: Document? = null
    private var stop = false



    /**
     * Runs on the download thread and blocks until writeToFile has finished. Outcomes are reported
     * through updateProgress or updateProgressFail posts, and every Exception is caught so the run
     * loop can move on to the next document.
     */
    private fun downloadFile(document: Document) {
        val log = LogForest
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "start downloadFile document: $document")
        }

        val fileName = document.title
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "downloadFile fileName: $fileName")
        }

        // An empty title gives no file name, so the download fails before any file or network
        // work.
        if (document.title.isEmpty()) {
            updateProgressFail(TableOcrDownloadStatusBean(false, document.guid))
            return
        }

        try {
            val createFilePath = MagicFileHelper.createTableOcrTempExcelFile(document.guid, fileName) ?: run {
                updateProgressFail(TableOcrDownloadStatusBean(false, document.guid))
                return
            }
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "downloadFile createFilePath:${createFilePath.path}")
            }

            // A leftover temp file means an earlier attempt stopped partway, and its saved offset
            // becomes the resume point. Without the file, any saved offset is ignored and the
            // download restarts at 0.
            var fromByte = 0L
            // Example: guid g1 and temp file t.xlsx give key g1_t.xlsx. writeToFile updates it
            // after each chunk and deletes it on completion.
            val key = "${document.guid}_${createFilePath.name}"
            if (createFilePath.exists()) {
                fromByte = SPUtil.load(key)
                if (log.isLoggable(Log.INFO, null)) {
                    log.log(Log.INFO, null, null, "downloadFile: savedRange = $fromByte")
                }
            }

            // 区间下载
            val rangeBytes = "bytes=$fromByte-"

            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "downloadFile: rangeBytes = $rangeBytes")
            }

            // A missing auth token is sent as an empty string rather than aborting the download.
            val auth = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""

            // An open-ended HTTP Range such as bytes=4096- asks for everything from that offset to
            // the end. execute() blocks this thread, and a null service or null response is posted
            // as a failure.
            val downloadOcrExcel = TableOcrRetrofit.getTableOcrService()?.downloadOcrExcel(auth, rangeBytes, document.guid)?.execute() ?: run {
                updateProgressFail(
                    TableOcrDownloadStatusBean(
                        false, document.guid
                    )
                )
                return
            }

            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "downloadFile response isSuccessful:${downloadOcrExcel.isSuccessful}")
            }

            // A non-successful response fails without touching SPUtil, so the saved offset stays
            // for the next attempt.
            if (downloadOcrExcel.isSuccessful) {
                val body = downloadOcrExcel.body() ?: return
                // writeToFile invokes these callbacks on this thread before returning, so the next
                // document does not start until this one has been copied or has failed.
                writeToFile(
                    body, createFilePath, fromByte, key,
                    object : ProgressCallBack() {
                        override fun onCompleted() {
                            val callbackLog = LogForest
                            if (callbackLog.isLoggable(Log.INFO, null)) {
                                callbackLog.log(Log.INFO, null, null, "downloadFile = $fileName Completed")
                            }

                            // Runs after writeToFile has synced the temp file. If the final
                            // location cannot be obtained, the temp file is kept and a failure is
                            // posted.
                            val tableOcrExcelFile = MagicFileHelper.getTableOcrExcelFile(document.guid, fileName) ?: run {
                                updateProgressFail(TableOcrDownloadStatusBean(false, document.guid))
                                return
                            }

                            // 复制到目标文件
                            MagicFileHelper.copyFile(createFilePath, tableOcrExcelFile)

                            // 下载完成后 删除 temp 文件
                            MagicFileHelper.delete(createFilePath)
                            if (callbackLog.isLoggable(Log.INFO, null)) {
                                callbackLog.log(Log.INFO, null, null, "downloadFile = $fileName success notify")
                            }

                            // Success leaves mCurrentDownloadDocumentFile set; the run loop
                            // overwrites it on its next poll.
                            updateProgress(
                                TableOcrDownloadStatusBean(
                                    true, document.guid
                                )
                            )
                        }

                        override fun onError(e: Throwable) {
                            val callbackLog = LogForest
                            if (callbackLog.isLoggable(Log.ERROR, null)) {
                                callbackLog.log(Log.ERROR, null, null, "downloadFile = $fileName Error =  $e")
                            }

                            updateProgressFail(
                                TableOcrDownloadStatusBean(
                                    false, document.guid
                                )
                            )
                        }

                        // Progress is only logged here; nothing is posted to the bus for each
                        // step.
                        override fun onProgress(progress: Int) {
                            val callbackLog = LogForest
                            if (callbackLog.isLoggable(Log.INFO, null)) {
                                callbackLog.log(Log.INFO, null, null, "downloadFile = $fileName, Progress = $progress")
                            }
                        }
                    })

            } else {
                updateProgressFail(
                    TableOcrDownloadStatusBean(
                        false, document.guid
                    )
                )
            }

        } catch (e: Exception) {
            val errorLog = LogForest
            if (errorLog.isLoggable(Log.ERROR, null)) {
                errorLog.log(Log.ERROR, null, null, "downloadFile caught Exception  = $e")
            }
            // Any exception from file creation, SPUtil or the network call ends here as a failure
            // post, and the run loop continues.
            updateProgressFail(
                TableOcrDownloadStatusBean(
                    false, document.guid
                )
            )
        }
    }

    /**
     * Success and failure go out as the same bean type; its first constructor argument carries
     * which one it is.
     */
    internal fun updateProgress(tableOcrDownloadStatusBean: TableOcrDownloadStatusBean) {
        RxBus.getDefault().post(tableOcrDownloadStatusBean)
    }

    /**
     * Clearing the current document makes isDownloading false for that guid unless it is still
     * queued, so callers can enqueue it again.
     */
    internal fun updateProgressFail(tableOcrDownloadStatusBean: TableOcrDownloadStatusBean) {
        // 下载状态失败时，把标志位置空
        mCurrentDownloadDocumentFile = null

        updateProgress(tableOcrDownloadStatusBean)
    }

    /**
     * Streams body into createFilePath starting at fromByte and saves the running offset under key
     * after every chunk, so a broken transfer can resume. It then syncs, drops the key and calls
     * onCompleted; any exception goes to onError instead.
     */
    private fun writeToFile(body: ResponseBody, createFilePath: File, fromByte: Long, key: String, callBack: ProgressCallBack) {
        val log = LogForest
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "writeToFile = fileName ${createFilePath.name}")
        }

        val buffer = ByteArray(2048)
        var len: Int
        var inputStream: InputStream? = null
        var bufferedInputStream: BufferedInputStream? = null
        var raf: RandomAccessFile? = null
        var progress: Int
        var lastProgress = 0
        // bytes written so far, including those saved by an earlier partial download
        var currentByte = fromByte
        // Set before each callback so that a failure while closing streams in finally does not
        // report a second outcome.
        var notified = false
        try {
            len = 0
            // On a resumed request this is the remaining length, not the file size, which is why
            // it sizes the file only when starting at 0.
            val totalLen = body.contentLength()
            inputStream = body.byteStream()
            bufferedInputStream = BufferedInputStream(inputStream, 2048)
            raf = RandomAccessFile(createFilePath, "rwd")
            // A fresh download preallocates the full size, so raf.length() equals the total from
            // the first chunk on and stays so on later resumes.
            if (fromByte == 0L) {
                raf.setLength(totalLen)
            }
            raf.seek(fromByte)
            while (len != -1) {
                len = bufferedInputStream.read(buffer)
                if (len == -1 || stop) {
                    break
                }
                raf.write(buffer, 0, len)
                currentByte += len
                SPUtil.save(key, currentByte)
                // Percentage of the preallocated size, computed in Long so that 100 times a large
                // offset cannot overflow. Example: total 10000, resumed at 4096, one 2048-byte
                // chunk gives currentByte 6144 and progress 61.
                progress = (100 * currentByte / raf.length()).toInt()
                // Reports only jumps of at least 5 points: after 61, the next callback needs 66 or
                // more.
                if (progress > 0 && progress - lastProgress > 4) {
                    callBack.onProgress(progress)
                    lastProgress = progress
                }
            }
            // Syncs before the offset key is deleted, so the key disappears only once the data has
            // reached the device.
            raf.fd.sync()
            SPUtil.delete(key)
            notified = true
            callBack.onCompleted()
        } catch (e: Exception) {
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "writeToFile exception = $e")
            }
            notified = true
            callBack.onError(e)
        } finally {
            // Closing errors reach onError only when no outcome has been reported yet.
            try {
                raf?.close()
                inputStream?.close()
                bufferedInputStream?.close()
            } catch (e: Exception) {
                if (log.isLoggable(Log.INFO, null)) {
                    log.log(Log.INFO, null, null, "writeToFile finally exception = $e")
                }

                e.printStackTrace()
                if (!notified) callBack.onError(e)
            }
        }
    }

    /**
     * Removes one queued entry with the document's guid; later entries with that guid stay queued,
     * and a download already running for it continues. A guid that is not queued just logs false.
     */
    @Synchronized
    fun dequeue(document: Document) {
        runCatching {
            val log = LogForest
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "dequeue document: $document")
            }

            val remove = mDownloadQueue.find {
                it.guid == document.guid
            }?.let {
                mDownloadQueue.remove(it)
            } ?: false

            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "dequeue success: $remove")
            }
        }.onFailure {
            val log = LogForest
            if (log.isLoggable(Log.ERROR, null)) {
                log.log(Log.ERROR, null, null, "dequeue error: $it")
            }
        }
    }

    /**
     * Appends to the tail without starting the thread, so callers follow with startDownload.
     * Errors are logged, not thrown.
     */
    @Synchronized
    fun enqueue(document: Document) {
        runCatching {
            val log = LogForest
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "enqueue document: $document")
            }

            val offer = mDownloadQueue.offer(document)

            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "enqueue result: $offer")
            }
        }.onFailure {
            val log = LogForest
            if (log.isLoggable(Log.ERROR, null)) {
                log.log(Log.ERROR, null, null, "enqueue error: $it")
            }
        }
    }

    /**
     * Puts the document at the head so the next poll takes it, but the current download still
     * finishes first.
     */
    @Synchronized
    fun enqueueFirst(document: Document) {
        runCatching {
            val log = LogForest
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "enqueueFirst document: $document")
            }

            val result = mDownloadQueue.offerFirst(document)

            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "enqueueFirst result: $result")
            }
        }.onFailure {
            val log = LogForest
            if (log.isLoggable(Log.ERROR, null)) {
                log.log(Log.ERROR, null, null, "enqueueFirst error: $it")
            }
        }
    }

    /**
     * True while the guid is queued or is the document the thread currently holds.
     */
    @Synchronized
    fun isDownloading(document: Document): Boolean {
        return mDownloadQueue.find { it.guid == document.guid } != null ||
            mCurrentDownloadDocumentFile?.guid == document.guid
    }

    /**
     * The running download is not cut short, because the thread checks its interrupt flag only
     * between documents. The download thread also calls this if it exits while still the registered
     * thread (for example after an unexpected error), so anything queued at that moment is dropped.
     */
    @Synchronized
    fun release() {
        mDownloadQueue.clear()

        mDownloadThread?.run {
            if (isAlive) {
                interrupt()
                mDownloadThread = null
            }
        }

        val log = LogForest
        if (log.isLoggable(Log.INFO, null)) {
            log.log(Log.INFO, null, null, "DownloadTableOcr release")
        }
        System.gc()
    }

    /**
     * Reports only whether work is queued, not whether a thread is already running.
     */
    @Synchronized
    fun shouldStart(): Boolean {
        return mDownloadQueue.isNotEmpty()
    }

    /**
     * Spawns a thread only when none is registered and alive. Repeated calls while one runs do
     * nothing, and newly queued entries are picked up by the running loop.
     */
    @Synchronized
    fun startDownload() {
        if (mDownloadThread?.isAlive != true) {
            mDownloadThread = DownloadThread().apply {
                name = mThreadName
            }
            mDownloadThread?.start()
            val log = LogForest
            if (log.isLoggable(Log.INFO, null)) {
                log.log(Log.INFO, null, null, "startDownload: DownloadTableOcr Thread")
            }
        }
    }

    private inner class DownloadThread : Thread() {

        override fun run() {
            try {
                while (!Thread.currentThread().isInterrupted) {
                    // 从头开始取数据，这个操作是一次性的，取完要移除掉
                    synchronized(this@DownloadTableOcrManager) {
                        // Polling and unregistering share the lock with enqueue and startDownload.
                        // A document enqueued right after an empty poll therefore finds
                        // mDownloadThread null, and startDownload spawns a new thread instead of
                        // relying on this exiting one.
                        mCurrentDownloadDocumentFile = mDownloadQueue.poll()
                        if (mCurrentDownloadDocumentFile == null && mDownloadThread === this@DownloadThread) {
                            mDownloadThread = null
                        }
                    }
                    val log = LogForest
                    if (log.isLoggable(Log.INFO, null)) {
                        log.log(Log.INFO, null, null, "DownloadTableOcr mCurrentDownloadDocumentFile ${mCurrentDownloadDocumentFile}")
                    }

                    // A null poll breaks the loop, after the lock above has already unregistered
                    // this thread.
                    mCurrentDownloadDocumentFile?.run { downloadFile(this) } ?: break
                }
                val log = LogForest
                if (log.isLoggable(Log.INFO, null)) {
                    log.log(Log.INFO, null, null, "DownloadTableOcr finish completely")
                }
            } catch (ex: InterruptedException) {
                val log = LogForest
                if (log.isLoggable(Log.ERROR, null)) {
                    log.log(Log.ERROR, null, null, "DownloadTableOcr interrupted " + ex)
                }
                // Sets the interrupt flag on whichever thread is currently registered, which may
                // be this one or a newer one.
                runCatching {
                    mDownloadThread?.interrupt()
                }.onFailure {
                    if (log.isLoggable(Log.ERROR, null)) {
                        log.log(Log.ERROR, null, null, "DownloadTableOcr interrupt " + ex)
                    }
                    it.printStackTrace()
                }
            } finally {
                synchronized(this@DownloadTableOcrManager) {
                    // The identity check stops a thread that was unregistered by release, and
                    // possibly replaced by a new startDownload, from clearing the queue the newer
                    // thread is serving. release re-enters this lock, which is allowed because JVM
                    // monitors are reentrant.
                    if (mDownloadThread === this@DownloadThread) {
                        release()
                    }
                }
            }
        }
    }

    companion object {
        const val MAX_QUEUE_SIZE = 128

        /**
         * One shared manager, created when Holder is first initialized, which the JVM does once
         * and thread-safely.
         */
        @JvmStatic
        val instance: DownloadTableOcrManager = Holder.instance
    }

    private object Holder {
        val instance = DownloadTableOcrManager()
    }
}
