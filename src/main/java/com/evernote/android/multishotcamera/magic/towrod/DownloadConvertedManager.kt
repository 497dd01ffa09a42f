/*
 * Downloads converted documents one at a time on a single background thread and resumes partial
 * files. Callers add ConvertedFile entries with enqueue or enqueueFirst, then call startDownload.
 * The worker polls the queue under the manager's monitor, loads the matching Convert row and runs
 * downloadFile, which sends a Retrofit request with a Range header. writeToFile streams the body
 * into a RandomAccessFile, saves the byte offset in SPUtil after each chunk, and reports back
 * through ProgressCallBack, while every stage posts a ConvertProgressBean on RxBus. When a Convert
 * is not fromLocal, a finished download chains into downloadPdfFile, and the progress bar is split
 * 0–50 / 50–100 across the two requests.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.util.Log
import com.evernote.Evernote
import com.evernote.R
import com.evernote.android.edam.HashUtil
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.convert.ProgressDialogState
import com.evernote.android.multishotcamera.convert.getConvertTypeById
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertRetrofit
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ProgressCallBack
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.FileUtils2
import com.evernote.util.MemoryUtils
import com.evernote.util.ServiceLocator
import app.logging.LogForest
import okhttp3.ResponseBody
import com.obnevio.rxbus.RxBus
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.ArrayDeque

/**
 * Process-wide singleton (see Holder). The queue and the thread reference are read and written
 * only inside methods synchronized on this instance.
 */
class DownloadConvertedManager {
    /**
     * The entry the worker is working on now. isDownloading reads it to report progress,
     * onProgress writes its downloadProgress, and updateProgressFail clears it to null.
     */
    internal var mCurrentDownloadConvertedFile: ConvertedFile? = null
    /**
     * Only the initial capacity handed to ArrayDeque. The deque grows beyond it, so offer does not
     * fail when more than 128 entries are queued.
     */
    private val MAX_QUEUE_SIZE: Int = 128
    private val mThreadName = "DownloadConverted"
    /**
     * Non-null while a worker owns the queue. The worker sets it to null once it finds the queue
     * empty, so the next startDownload creates a fresh thread.
     */
    private var mDownloadThread: DownloadThread? = null
    /**
     * FIFO of pending downloads. enqueue adds at the tail, enqueueFirst adds at the head, and the
     * worker polls from the head.
     */
    private val mDownloadQueue: ArrayDeque<ConvertedFile> = ArrayDeque<ConvertedFile>(MAX_QUEUE_SIZE)

    /**
     * Nested object holding the single instance, built the first time instance is read.
     */
    private object Holder {
        val instance = DownloadConvertedManager()
    }

    companion object {
        @JvmStatic
        val instance: DownloadConvertedManager = Holder.instance
    }

    /**
     * Worker loop. It processes queued files one after another, synchronously, and exits when the
     * queue is empty or the thread is interrupted.
     */
    private inner class DownloadThread : Thread() {
        override fun run() {
            val logForest = LogForest
            try {
                // The interrupt flag is checked only here, between files. A download already
                // running in downloadFile goes on to its end before the loop sees the flag.
                while (!currentThread().isInterrupted) {
                    // Polling and clearing mDownloadThread happen under the same lock that enqueue
                    // and startDownload use. An entry added before this poll is picked up by this
                    // loop. One added after it finds mDownloadThread null, so startDownload starts
                    // a new thread.
                    mCurrentDownloadConvertedFile = synchronized(this@DownloadConvertedManager) {
                        mDownloadQueue.poll().also {
                            // The identity check keeps this thread from clearing the reference to
                            // a newer worker that startDownload may already have registered.
                            if (it == null && mDownloadThread === this@DownloadThread) mDownloadThread = null
                        }
                    }
                    if (logForest.isLoggable(Log.INFO, null)) {
                        logForest.forceLog(Log.INFO, null, null, "DownloadConverted mCurrentDownloadConvertedFile ${mCurrentDownloadConvertedFile.toString()}")
                    }
                    // An empty queue ends the loop. mDownloadThread was already cleared above, so
                    // the finally block skips release.
                    val downloadedFile = mCurrentDownloadConvertedFile ?: break
                    // If no Convert row exists for the guid, the entry is dropped silently and no
                    // progress event is posted.
                    val convert = MagicDatabase.instance().convertDao()
                        .loadConvertsByGuidSync(downloadedFile.guid) ?: continue
                    // Blocks until the conversion download, and any chained downloadPdfFile call,
                    // has finished.
                    downloadFile(downloadedFile, convert!!)
                }

                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.forceLog(Log.INFO, null, null, "DownloadConverted finish completely")
                }
            } catch (e: InterruptedException) {
                if (logForest.isLoggable(Log.ERROR, null)) {
                    logForest.forceLog(Log.ERROR, null, null, "DownloadConverted interrupted $e")
                }
                try {
                    mDownloadThread?.interrupt()
                } catch (t: Throwable) {
                    if (logForest.isLoggable(Log.ERROR, null)) {
                        logForest.forceLog(Log.ERROR, null, null, "DownloadConverted interrupt $e")
                    }
                    t.printStackTrace()
                }
            } finally {
                // release runs on every exit except the normal one where the queue was found
                // empty. It clears anything still queued and drops the thread reference.
                synchronized(this@DownloadConvertedManager) {
                    if (mDownloadThread === this@DownloadThread) release()
                }
            }
        }
    }

    /**
     * Downloads one converted file into the path given by MagicFileHelper. It resumes from the
     * offset saved in SPUtil when the file already exists. Every failure path posts FAIL through
     * updateProgressFail. A null service or null response body ends the call without posting
     * anything.
     */
    private fun downloadFile(convertedFile: ConvertedFile, convert: Convert) {
        val logForest = LogForest
        if (logForest.isLoggable(Log.INFO, null)) {
            logForest.forceLog(Log.INFO, null, null, "start downloadFile convertedFile: $convertedFile")
        }
        val currentFileType = getConvertTypeById(convertedFile.convertedType)
        // add extension.
        var fileName = convertedFile.fileName
        val extension = currentFileType.extension
        // The extension is appended only when missing, compared case-insensitively. For example,
        // with extension ".docx", "report" becomes "report.docx", while "Report.DOCX" is kept
        // unchanged.
        if (!fileName.endsWith(extension, ignoreCase = true)) {
            fileName += extension
        }

        val progressBean = ConvertProgressBean().apply {
            guid = convertedFile.guid
            this.fileName = fileName
            fileType = currentFileType
        }

        // Tests the name as received, before the extension is added, so an empty server name fails
        // before any storage or network work starts.
        if (convertedFile.fileName.isEmpty()) {
            updateProgressFail(progressBean)
            return
        }
        try {
            val freeSize = MemoryUtils.getInternalAvailableSpace()
            // Compares the full file size, not just the bytes still to come, so a resumed download
            // needs as much free space as a fresh one.
            if (freeSize < convertedFile.fileSize) {
                progressBean.errorCode =
                    Evernote.getInstance().getString(R.string.notification_insufficient_storage_phone_title)
                updateProgressFail(progressBean)
                return
            }
            val saveFile = MagicFileHelper.createConvertedFile(convertedFile.guid, fileName)
            val realFilePath = saveFile.name
            var savedRange: Long = 0
            // The SPUtil key that holds the resume offset, made of the guid and the on-disk file
            // name. writeToFile saves to it after each chunk and deletes it on completion.
            val savedNumberKey = "${convertedFile.guid}_$realFilePath"
            // Only an existing file can be resumed. Otherwise the offset stays 0 and the whole
            // file is requested.
            if (saveFile.exists()) {
                savedRange = SPUtil.load(savedNumberKey)
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.forceLog(Log.INFO, null, null, "downloadFile: savedRange = $savedRange")
                }
            }
            // Open-ended HTTP range. A saved offset of 4096 gives "bytes=4096-", which asks for
            // everything from byte 4096 to the end.
            val rangeBytes = "bytes=$savedRange-"
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "downloadFile: rangeBytes = $rangeBytes")
            }
            var linkedNbGuid = ServiceLocator.accountManager().currentAccount.getAccountInfo().linkedDefaultNotebookGuid
            if (linkedNbGuid == null) {
                linkedNbGuid = ""
            }

            // execute() runs the call on the worker thread, which is why the whole queue is
            // handled sequentially.
            ConvertRetrofit.getConvertService()?.let { service ->
                val response = service.downloadFile(
                    linkedNbGuid, rangeBytes, convertedFile.guid,
                    fileName, currentFileType.id
                ).execute()
                if (!response.isSuccessful) {
                    updateProgressFail(progressBean)
                    return
                }
                // writeToFile calls back synchronously, so the callbacks below run on the worker
                // thread before downloadFile returns.
                response.body()?.let { responseBody ->
                    writeToFile(
                        responseBody, saveFile, savedRange, savedNumberKey,
                        object : ProgressCallBack() {
                            override fun onCompleted() {
                                if (logForest.isLoggable(
                                        Log.INFO,
                                        null
                                    )
                                ) logForest.forceLog(Log.INFO, null, null, "downloadFile: $fileName Completed")
                                // Strips the extension again, so the stored ConvertedFile name
                                // goes back to its bare form. A null result becomes an empty
                                // string.
                                val originalFileName =
                                    MagicFileHelper.getFilenameWithoutExtension(
                                        fileName,
                                        currentFileType
                                    )
                                convertedFile.fileName = originalFileName.orEmpty()
                                convertedFile.status = ConvertSate.SUCCESS.state
                                // The docx and xlsx states are marked here only for local
                                // conversions. In the other case, downloadPdfFile marks them
                                // through updateDownloadedInDb after its own download succeeds.
                                when {
                                    convert.fromLocal && currentFileType == ConvertFileType.WORD -> {
                                        convert.docxState = ConvertSate.DOWNLOADED.state
                                    }
                                    convert.fromLocal && currentFileType == ConvertFileType.EXCEL -> {
                                        convert.xlsxState = ConvertSate.DOWNLOADED.state
                                    }
                                }
                                updateLocalDb(convert)
                                // A local conversion is complete at this point. Otherwise SUCCESS
                                // is posted only after the second download, so the UI stays in
                                // DOWNLOAD state in between.
                                if (convert.fromLocal) {
                                    updateProgress(progressBean, ProgressDialogState.SUCCESS)
                                } else {
                                    // Runs inline, inside writeToFile's try block and before its
                                    // finally closes the first file. The next queued item waits
                                    // until this second download ends.
                                    downloadPdfFile(convert, currentFileType)
                                }
                            }

                            override fun onError(e: Throwable) {
                                if (logForest.isLoggable(Log.ERROR, null)) {
                                    logForest.forceLog(Log.ERROR, null, null, "downloadFile: $fileName Error $e")
                                }
                                updateProgressFail(progressBean)
                            }

                            override fun onProgress(progress: Int) {
                                if (convert.fromLocal) {
                                    if (logForest.isLoggable(
                                            Log.INFO,
                                            null
                                        )
                                    ) logForest.forceLog(Log.INFO, null, null, "downloadFile: $fileName, Progress $progress, realProgress $progress")
                                    mCurrentDownloadConvertedFile?.downloadProgress = progress
                                    updateProgress(
                                        progressBean,
                                        ProgressDialogState.DOWNLOAD,
                                        progress
                                    )
                                } else {
                                    // The first download fills only the lower half of the bar. A
                                    // raw progress of 60 is shown as 30, and downloadPdfFile maps
                                    // its own progress onto 50–100.
                                    val realProgress = progress / 2
                                    if (logForest.isLoggable(
                                            Log.INFO,
                                            null
                                        )
                                    ) logForest.forceLog(Log.INFO, null, null, "downloadFile: $fileName, Progress $progress, realProgress $realProgress")

                                    mCurrentDownloadConvertedFile?.downloadProgress = realProgress
                                    updateProgress(
                                        progressBean,
                                        ProgressDialogState.DOWNLOAD,
                                        realProgress
                                    )
                                }
                            }

                        })
                }
            }
        } catch (e: Exception) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "downloadFile caught Exception $e")
            }
            updateProgressFail(progressBean)
        }
    }

    /**
     * Downloads a second file, named from the Convert row and requested with type id 0, reusing
     * the resume and range logic of downloadFile. If a matching copy already exists on disk, it
     * posts DOWNLOAD 100 and SUCCESS without any network request.
     */
    internal fun downloadPdfFile(convert: Convert, convertFileType: ConvertFileType) {
        val logForest = LogForest
        // Unlike downloadFile, this always appends the extension of convert.fileType, so the name
        // is empty only if both parts are empty.
        val currentFileType = getConvertTypeById(convert.fileType)
        // add extension.
        val fileName = convert.fileName + currentFileType.extension

        val progressBean = ConvertProgressBean().apply {
            guid = convert.guid
            this.fileName = fileName
            // The bean carries the converted type passed in, not the row's own type, so
            // subscribers see these events under the same type as the first half of the download.
            fileType = convertFileType
        }

        if (fileName.isEmpty()) {
            updateProgressFail(progressBean)
            return
        }
        try {
            val saveFile = MagicFileHelper.createConvertedFile(convert.guid, fileName)
            val realFilePath = saveFile.name
            if (saveFile.exists()) {
                // blockingGet waits on the worker thread for the MD5 of the whole existing file.
                val fileHash = HashUtil.bytesToHex(FileUtils2.getFileMd5Async(saveFile).blockingGet())
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.forceLog(Log.INFO, null, null, "fileHash $fileHash, convert.fileHash ${convert.fileHash}")
                }
                // Treated as already downloaded if the hash matches, or if the size matches and
                // the stored resume offset reads 0 (no interrupted write was recorded for this
                // key).
                if ((convert.fileHash == fileHash) || (convert.fileSize == saveFile.length() && SPUtil.load("${convert.guid}_$realFilePath") == 0L)) {
                    updateDownloadedInDb(convert, convertFileType)
                    // Posts 100 before SUCCESS, so listeners tracking DOWNLOAD progress see the
                    // bar complete.
                    updateProgress(progressBean, ProgressDialogState.DOWNLOAD, 100)
                    updateProgress(progressBean, ProgressDialogState.SUCCESS)
                    return
                }
            }

            val freeSize = MemoryUtils.getInternalAvailableSpace()
            if (freeSize < convert.fileSize) {
                progressBean.errorCode =
                    Evernote.getInstance().getString(R.string.notification_insufficient_storage_phone_title)
                updateProgressFail(progressBean)
                return
            }
            var savedRange: Long = 0
            val savedNumberKey = "${convert.guid}_$realFilePath"
            if (saveFile.exists()) {
                savedRange = SPUtil.load(savedNumberKey)
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.forceLog(Log.INFO, null, null, "downloadPdf: savedRange = $savedRange")
                }
            }
            val rangeBytes = "bytes=$savedRange-"
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "downloadPdf: rangeBytes = $rangeBytes")
            }
            var linkedNbGuid = ServiceLocator.accountManager().currentAccount.getAccountInfo().linkedDefaultNotebookGuid
            if (linkedNbGuid == null) {
                linkedNbGuid = ""
            }
            // Same request as in downloadFile, except the type id is 0 and the guid and name come
            // from the Convert row.
            ConvertRetrofit.getConvertService()?.let { service ->
                val response = service.downloadFile(
                    linkedNbGuid, rangeBytes, convert.guid,
                    fileName, 0
                ).execute()
                if (!response.isSuccessful) {
                    updateProgressFail(progressBean)
                    return
                }
                response.body()?.let { responseBody ->
                    writeToFile(
                        responseBody, saveFile, savedRange, savedNumberKey,
                        object : ProgressCallBack() {
                            override fun onCompleted() {
                                if (logForest.isLoggable(
                                        Log.INFO,
                                        null
                                    )
                                ) logForest.forceLog(Log.INFO, null, null, "downloadPdf: $fileName Completed")
                                updateDownloadedInDb(convert, convertFileType)
                                updateProgress(progressBean, ProgressDialogState.SUCCESS)
                            }

                            override fun onError(e: Throwable) {
                                if (logForest.isLoggable(Log.ERROR, null)) {
                                    logForest.forceLog(Log.ERROR, null, null, "downloadPdf: $fileName Error $e")
                                }
                                updateProgressFail(progressBean)
                            }

                            override fun onProgress(progress: Int) {
                                // Maps 0–100 onto 50–100. A raw progress of 60 is shown as 80,
                                // continuing from where the halved first download stopped.
                                val realProgress = progress / 2 + 50
                                if (logForest.isLoggable(
                                        Log.INFO,
                                        null
                                    )
                                ) logForest.forceLog(Log.INFO, null, null, "downloadPdf: $fileName, Progress $progress, realProgress $realProgress")

                                mCurrentDownloadConvertedFile?.downloadProgress = realProgress
                                updateProgress(
                                    progressBean,
                                    ProgressDialogState.DOWNLOAD,
                                    realProgress
                                )
                            }
                        })
                }
            }
        } catch (e: Exception) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "downloadPdf caught Exception $e")
            }
            updateProgressFail(progressBean)
        }
    }

    /**
     * Marks docx or xlsx as DOWNLOADED for WORD or EXCEL and writes the row. For any other type
     * the row is written unchanged. Exceptions are not caught here.
     */
    internal fun updateDownloadedInDb(convert: Convert, convertFileType: ConvertFileType) {
        val magicDatabase = MagicDatabase.instance().convertDao()
        if (convertFileType == ConvertFileType.WORD) {
            convert.docxState = ConvertSate.DOWNLOADED.state
        } else if (convertFileType == ConvertFileType.EXCEL) {
            convert.xlsxState = ConvertSate.DOWNLOADED.state
        }
        magicDatabase.update(convert)
    }

    /**
     * Writes the row and only logs a failure, so a database error does not turn a finished
     * download into FAIL.
     */
    internal fun updateLocalDb(convert: Convert) {
        val logForest = LogForest
        try {
            MagicDatabase.instance().convertDao().update(convert)
        } catch (e: Throwable) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "updateLocalDb Error $e")
            }
        }
    }

    /**
     * Every event reuses and mutates the same bean instance, so a subscriber that keeps a
     * reference sees later state changes. progress defaults to 0 for non-DOWNLOAD states.
     */
    internal fun updateProgress(
        bean: ConvertProgressBean,
        state: ProgressDialogState,
        progress: Int = 0
    ) {
        bean.progressDialogState = state
        bean.progress = progress
        RxBus.getDefault().post(bean)
    }

    internal fun updateProgressFail(bean: ConvertProgressBean) {
        // Clearing the current file makes isDownloading report false for it right away.
        mCurrentDownloadConvertedFile = null
        updateProgress(bean, ProgressDialogState.FAIL, 0)
    }

    /**
     * Streams the response body into saveFile starting at savedRange and records the new offset
     * after every chunk, so an interrupted transfer can resume. Exactly one of onCompleted or
     * onError is called from the main try block. Progress callbacks fire only on jumps of at least
     * 5 points.
     */
    private fun writeToFile(
        responseBody: ResponseBody,
        saveFile: File,
        savedRange: Long,
        savedNumberKey: String,
        callBack: ProgressCallBack
    ) {
        val logForest = LogForest
        var oldProgress = 0
        if (logForest.isLoggable(Log.INFO, null)) {
            logForest.forceLog(Log.INFO, null, null, "writeToFile: fileName ${saveFile.name}")
        }
        var randomAccessFile: RandomAccessFile? = null
        var inputStream: InputStream? = null
        var bis: BufferedInputStream? = null
        try {
            // Bytes are read and written in 2 KiB chunks, and the offset is saved after each one.
            val bufferSize = 1024 * 2
            val buffer = ByteArray(bufferSize)
            var total = savedRange
            // With a Range request this is the length of the remaining part, not of the whole
            // file.
            val fileSize = responseBody.contentLength()
            var len: Int
            inputStream = responseBody.byteStream()
            bis = BufferedInputStream(inputStream, bufferSize)
            // Mode "rwd" writes each update of the file content synchronously to storage before
            // write returns.
            randomAccessFile = RandomAccessFile(saveFile, "rwd")
            // Only a fresh download presizes the file. On resume the existing length is kept, and
            // the percentage below divides by it.
            if (savedRange == 0L) {
                randomAccessFile.setLength(fileSize)
            }
            // Skips past the bytes already on disk so the range data lands at the right position.
            randomAccessFile.seek(total)
            while (true) {
                len = bis.read(buffer)
                if (len == -1) break
                randomAccessFile.write(buffer, 0, len)
                total += len
                // Saves the absolute offset so the next attempt can build its Range header from
                // it.
                SPUtil.save(savedNumberKey, total)
                // Percentage of the file length on disk. For example, 52,000 of 1,000,000 bytes
                // gives 5, which is reported because 5 - 0 > 4, and the next report comes at 10.
                // oldProgress starts at 0 even on resume, so a resumed download reports right
                // away.
                val progress = (total * 100 / randomAccessFile.length()).toInt()
                if (progress > 0 && progress - oldProgress > 4) {
                    callBack.onProgress(progress)
                    oldProgress = progress
                }
            }
            // Flushes to disk and then deletes the offset key, so a complete file is not later
            // treated as a partial one. onCompleted runs only after both steps.
            randomAccessFile.fd.sync()
            SPUtil.delete(savedNumberKey)
            callBack.onCompleted()
        } catch (e: Exception) {
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "writeToFile: exception = $e")
            }
            callBack.onError(e)
        } finally {
            // Close failures are routed to onError as well.
            try {
                randomAccessFile?.close()
                inputStream?.close()
                bis?.close()
            } catch (e: Exception) {
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.forceLog(Log.INFO, null, null, "writeToFile: finally exception = $e")
                }
                e.printStackTrace()
                callBack.onError(e)
            }
        }
    }

    /**
     * Removes the first queued entry with the same guid, whatever its converted type. The entry
     * currently downloading is not touched.
     */
    @Synchronized
    fun dequeue(convertedFile: ConvertedFile) {
        val logForest = LogForest
        try {
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "dequeue convertedFile: $convertedFile")
            }
            var isSuccess = false
            val downloadingFile = mDownloadQueue.firstOrNull { it.guid == convertedFile.guid }
            if (downloadingFile != null) {
                isSuccess = mDownloadQueue.remove(downloadingFile)
            }
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "dequeue success: $isSuccess")
            }
        } catch (e: Throwable) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "dequeue error: $e")
            }
        }
    }

    /**
     * Adds at the tail without checking for duplicates and does not start the worker. Call
     * startDownload afterwards.
     */
    @Synchronized
    fun enqueue(convertedFile: ConvertedFile) {
        val logForest = LogForest
        try {
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "enqueue convertedFile: $convertedFile")
            }
            val result = mDownloadQueue.offer(convertedFile)
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "enqueue result: $result")
            }
        } catch (e: Throwable) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "enqueue error: $e")
            }
        }
    }

    /**
     * Puts the entry at the head, so the worker takes it next, after the file already in progress.
     */
    @Synchronized
    fun enqueueFirst(convertedFile: ConvertedFile) {
        val logForest = LogForest
        try {
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "enqueueFirst convertedFile: $convertedFile")
            }
            val result = mDownloadQueue.offerFirst(convertedFile)
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "enqueueFirst result: $result")
            }
        } catch (e: Throwable) {
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.forceLog(Log.ERROR, null, null, "enqueueFirst error: $e")
            }
        }
    }

    /**
     * Returns (queued or current, progress). Entries match on both guid and converted type.
     * Progress is nonzero only for the current file, so an entry that is only queued gives (true,
     * 0).
     */
    @Synchronized
    fun isDownloading(convertedFile: ConvertedFile): Pair<Boolean, Int> {
        val findDownloadingFile = mDownloadQueue.firstOrNull {
            it.guid == convertedFile.guid && it.convertedType == convertedFile.convertedType
        }
        val isCurrentDownload =
            mCurrentDownloadConvertedFile?.guid == convertedFile.guid && mCurrentDownloadConvertedFile?.convertedType == convertedFile.convertedType
        return Pair(
            findDownloadingFile != null || isCurrentDownload,
            mCurrentDownloadConvertedFile?.downloadProgress?.takeIf { isCurrentDownload } ?: 0
        )
    }

    /**
     * Drops every queued entry and detaches the worker. The worker's finally block also calls this
     * when it exits by interruption while still registered.
     */
    @Synchronized
    fun release() {
        val logForest = LogForest
        mDownloadQueue.clear()
        // Interrupting sets the flag the worker loop checks. The reference is cleared at once, so
        // startDownload can start a replacement.
        if (mDownloadThread != null && mDownloadThread!!.isAlive) {
            mDownloadThread!!.interrupt()
            mDownloadThread = null
        }

        if (logForest.isLoggable(Log.INFO, null)) {
            logForest.forceLog(Log.INFO, null, null, "DownloadConverted release")
        }
        // Only asks the JVM for a collection. It does not wait for one.
        System.gc()
    }

    /**
     * True when queued entries exist, whether or not a worker is running.
     */
    @Synchronized
    fun shouldStart(): Boolean = mDownloadQueue.isNotEmpty()

    @Synchronized
    fun startDownload() {
        val logForest = LogForest
        // Starts a thread only when none is registered or the registered one has died, so at most
        // one worker started here is polling the queue.
        if (mDownloadThread == null || !mDownloadThread!!.isAlive) {
            mDownloadThread = DownloadThread().apply {
                name = mThreadName
            }
            mDownloadThread?.start()
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.forceLog(Log.INFO, null, null, "startDownload: DownloadConverted Thread")
            }
        }
    }

}
