/*
 * Downloads up to four files for one Image (colored image, raw image, PDF and the table-analysis
 * Excel) on a two-thread pool, and can resume a partly written file on a later run. Callers submit
 * one enqueue call per file with a CountDownLatch, and a task that runs counts the latch down
 * after its download method returns, so the caller can await all of its submissions. Each download
 * method takes the same path. It skips the fetch when the local copy's MD5 matches the stored
 * hash, and gives up when there is no network or too little space. Otherwise it builds a Range
 * header from a saved byte offset, fetches the body synchronously and hands it to writeFile.
 * writeFile streams the body into the file and records the offset after each chunk through SPUtil,
 * and its completion callback sets the Image's state to DOWNLOADED; shutdown stops the pool.
 */
package com.obnevio.scannable.sync

import android.util.Log
import com.evernote.Evernote
import com.evernote.android.edam.HashUtil
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.towrod.SPUtil
import com.evernote.android.multishotcamera.magic.towrod.http.ProgressCallBack
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FileUtils2
import com.evernote.util.MemoryUtils
import com.evernote.util.ServiceLocator
import app.logging.LogForest
import okhttp3.ResponseBody
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStream
import java.io.RandomAccessFile
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 负责执行单张图片的四类文件（raw/pdf/excel/colored）的实际下载工作
 */
internal class ImageSyncDownloader {
    /**
     * Every log line in this class, from all four download paths and writeFile, starts with TAG,
     * so they can be filtered together.
     */
    companion object {
        private const val TAG = "downloadSync:"
    }

    /**
     * The pool is created lazily on first access, and that includes a call to shutdown, which
     * would create the pool only to stop it. Two threads mean at most two files download at once;
     * any further tasks wait in the pool's queue.
     */
    private val executor by lazy {
        // 图片下载多线程
        Executors.newFixedThreadPool(2)
    }

    /**
     * 下载彩色文件
     */
    private fun downloadColoredFile(cacheImage: Image) {
        // Runs on a pool thread and blocks it throughout: the MD5 check, the HTTP call and the
        // file write are all synchronous. The only result is a change to cacheImage.coloredState;
        // every early return leaves that state unchanged. No exception escapes, because the catch
        // below logs it, so the enqueueing task always reaches its countDown.
        try {
            val coloredFileName = cacheImage.coloredFileName
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "coloredFile fileName = $coloredFileName")
            }
            if (coloredFileName.isEmpty()) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "coloredFile coloredFileName isEmpty")
                }
                return
            }
            val preColoredFile = MagicFileHelper.getColoredFile(cacheImage)
            // The local copy is hashed with MD5 and compared as hex with coloredHash. When they
            // match, the file already holds the expected content, so it is marked DOWNLOADED
            // without any network call. blockingGet waits for the hash on this thread.
            if (preColoredFile.exists() && HashUtil.bytesToHex(FileUtils2.getFileMd5Async(preColoredFile).blockingGet()) == cacheImage.coloredHash) {
                cacheImage.coloredState = CloudSyncState.DOWNLOADED.id
                return
            }
            // The network and space checks come after the hash check, so a file already present is
            // still marked DOWNLOADED while the device is offline.
            if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "coloredFile networkUnreachable")
                }
                return
            }
            // The space check uses fileLength, the same Image field that the raw, PDF and Excel
            // paths use.
            if (MemoryUtils.getInternalAvailableSpace() < cacheImage.fileLength) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "coloredFile memoryStatus not available")
                }
                return
            }
            val dstFile = MagicFileHelper.createColoredFile(cacheImage.documentGuid, coloredFileName)
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "coloredFile dstFilePath = ${dstFile.path}")
            }
            // The resume offset is read only when the target file already exists. A new file
            // starts at 0, so a stale offset left under the same key cannot make the write seek
            // past an empty file.
            var savedRange = 0L
            // The key joins the colored guid and the target file name. The same key is read here,
            // updated after each chunk in writeFile and deleted when the write completes.
            val bytesKey = "${cacheImage.coloredGuid}_${dstFile.name}"
            if (dstFile.exists()) {
                savedRange = SPUtil.load(bytesKey)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "coloredFile savedRange = $savedRange")
                }
            }
            // This is an HTTP Range value with an open end. For example, an offset of 4096 gives
            // "bytes=4096-", which asks for everything from byte 4096 on; an offset of 0 asks for
            // the whole file.
            val rangeBytes = "bytes=$savedRange-"
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "coloredFile rangeBytes = $rangeBytes")
            }
            // A null token is replaced with an empty string, so the request is still sent.
            val authToken = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
            val api = SyncApiProvider.getApi()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "coloredFile downloadFile image.coloredGuid = ${cacheImage.coloredGuid}")
            }
            // With no api instance, call and response both stay null and the check below returns.
            // execute() runs the request on this pool thread.
            val call = api?.downloadFile(authToken, rangeBytes, cacheImage.coloredGuid)
            val response = call?.execute()
            val body = response?.body()
            // A non-2xx status, a missing body or a missing api all end the attempt the same way,
            // with nothing written and the state unchanged.
            if (response == null || !response.isSuccessful || body == null) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "coloredFile response not successful")
                }
                return
            }
            // The callback runs on this same thread, inside writeFile. onCompleted is the only
            // place the state is set on a fresh download; onError and onProgress only log.
            writeFile(body, dstFile, savedRange, bytesKey, object : ProgressCallBack() {
                override fun onCompleted() {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $coloredFileName, success notify")
                    }
                    cacheImage.coloredState = CloudSyncState.DOWNLOADED.id
                }

                override fun onError(e: Throwable) {
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, TAG + "download = $coloredFileName, error = $e")
                    }
                }

                override fun onProgress(i: Int) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $coloredFileName, progress = $i")
                    }
                }
            })
        } catch (e: Exception) {
            // Any exception thrown before or during the request ends here and is only logged.
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "download coloredFile caught $e")
            }
        }
    }

    /**
     * 下载表格分析过的excel文件
     */
    private fun downloadExcelFile(cacheImage: Image) {
        // Fetches the file under cacheImage.guid and stores it in the table OCR Excel location.
        // Success is recorded in rawHash and rawState rather than in separate Excel fields, so the
        // raw-image path reads and writes the same state.
        try {
            var fileName = cacheImage.fileName
            val suffix = ConvertFileType.EXCEL.extension
            if (!fileName.endsWith(suffix)) {
                fileName += suffix
            }
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "excelFile fileName = $fileName")
            }
            if (fileName.isEmpty()) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "excelFile fileName isEmpty")
                }
                return
            }
            // A null location from the helper ends the attempt quietly, with nothing logged. The
            // path is built from cacheImage.fileName, not from the name with the suffix added
            // above.
            val dstFile = MagicFileHelper.getTableOcrExcelFile(cacheImage.documentGuid, cacheImage.fileName) ?: return
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "excelFile dstFilePath = ${dstFile.path}")
            }
            // Unlike the colored and raw paths, the hash check runs on the target file itself, so
            // a matching file found there counts as already downloaded.
            if (dstFile.exists() && HashUtil.bytesToHex(FileUtils2.getFileMd5Async(dstFile).blockingGet()) == cacheImage.rawHash) {
                cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                return
            }
            if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "excelFile networkUnreachable")
                }
                return
            }
            if (MemoryUtils.getInternalAvailableSpace() < cacheImage.fileLength) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "excelFile memoryStatus not available")
                }
                return
            }
            var savedRange = 0L
            // Keys use cacheImage.guid, as the PDF path does. The two keys stay apart only through
            // their different file names: for guid g1, "g1_a.xlsx" and "g1_a.pdf".
            val bytesKey = "${cacheImage.guid}_${dstFile.name}"
            if (dstFile.exists()) {
                savedRange = SPUtil.load(bytesKey)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "excelFile savedRange = $savedRange")
                }
            }
            val rangeBytes = "bytes=$savedRange-"
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "excelFile rangeBytes = $rangeBytes")
            }
            val authToken = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
            val api = SyncApiProvider.getApi()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "excelFile downloadFile image.guid = ${cacheImage.guid}")
            }
            val call = api?.downloadFile(authToken, rangeBytes, cacheImage.guid)
            val response = call?.execute()
            val body = response?.body()
            if (response == null || !response.isSuccessful || body == null) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "excelFile response not successful")
                }
                return
            }
            writeFile(body, dstFile, savedRange, bytesKey, object : ProgressCallBack() {
                override fun onCompleted() {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, success notify")
                    }
                    cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                }

                override fun onError(e: Throwable) {
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, TAG + "download = $fileName, error = $e")
                    }
                }

                override fun onProgress(i: Int) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, progress = $i")
                    }
                }
            })
        } catch (e: Exception) {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "download excelFile caught $e")
            }
        }
    }

    /**
     * 下载pdf文件
     */
    private fun downloadPdfFile(cacheImage: Image) {
        // Same flow as the Excel path, but the file goes into the PDF directory under the name
        // with ".pdf" added. It also writes to rawState when it succeeds.
        try {
            var fileName = cacheImage.fileName
            if (!fileName.endsWith(".pdf")) {
                fileName += ".pdf"
            }
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "pdfFile fileName = $fileName")
            }
            if (fileName.isEmpty()) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "pdfFile fileName isEmpty")
                }
                return
            }
            // The target lives directly in the PDF directory and is named only by the file name,
            // with no document guid in the path.
            val dstFile = File(MagicFileHelper.getPdfDir(), fileName)
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "pdfFile dstFilePath = ${dstFile.path}")
            }
            // The hash check is against the target file, so a file already saved under this name
            // with a matching MD5 skips the download.
            if (dstFile.exists() && HashUtil.bytesToHex(FileUtils2.getFileMd5Async(dstFile).blockingGet()) == cacheImage.rawHash) {
                cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                return
            }
            if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "pdfFile networkUnreachable")
                }
                return
            }
            if (MemoryUtils.getInternalAvailableSpace() < cacheImage.fileLength) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "pdfFile memoryStatus not available")
                }
                return
            }
            var savedRange = 0L
            val bytesKey = "${cacheImage.guid}_${dstFile.name}"
            if (dstFile.exists()) {
                savedRange = SPUtil.load(bytesKey)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "pdfFile savedRange = $savedRange")
                }
            }
            val rangeBytes = "bytes=$savedRange-"
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "pdfFile rangeBytes = $rangeBytes")
            }
            val authToken = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
            val api = SyncApiProvider.getApi()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "pdfFile downloadFile image.guid = ${cacheImage.guid}")
            }
            val call = api?.downloadFile(authToken, rangeBytes, cacheImage.guid)
            val response = call?.execute()
            val body = response?.body()
            if (response == null || !response.isSuccessful || body == null) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "pdfFile response not successful")
                }
                return
            }
            writeFile(body, dstFile, savedRange, bytesKey, object : ProgressCallBack() {
                override fun onCompleted() {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, success notify")
                    }
                    cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                }

                override fun onError(e: Throwable) {
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, TAG + "download = $fileName, error = $e")
                    }
                }

                override fun onProgress(i: Int) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, progress = $i")
                    }
                }
            })
        } catch (e: Exception) {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "download pdfFile caught $e")
            }
        }
    }

    /**
     * 下载原图文件
     */
    private fun downloadRawFile(cacheImage: Image) {
        // Downloads the original image under rawGuid. Unlike the PDF and Excel paths, the file
        // name is used exactly as stored, with no suffix added.
        try {
            val fileName = cacheImage.fileName
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "rawFile fileName = $fileName")
            }
            if (fileName.isEmpty()) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "rawFile fileName isEmpty")
                }
                return
            }
            // The hash check uses the file that the helper finds for this Image, while the
            // download target is created separately below from the document guid and file name.
            val preImageFile = MagicFileHelper.getImageFile(cacheImage)
            if (preImageFile.exists() && HashUtil.bytesToHex(FileUtils2.getFileMd5Async(preImageFile).blockingGet()) == cacheImage.rawHash) {
                cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                return
            }
            if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "rawFile networkUnreachable")
                }
                return
            }
            if (MemoryUtils.getInternalAvailableSpace() < cacheImage.fileLength) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "rawFile memoryStatus not available")
                }
                return
            }
            // The target is made only after all the checks pass, so an early return creates no
            // file.
            val dstFile = MagicFileHelper.createPreviewFile(Evernote.getAppContext(), cacheImage.documentGuid, fileName)
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "rawFile dstFilePath = ${dstFile.path}")
            }
            var savedRange = 0L
            // The resume key uses rawGuid, the same guid sent in the request below.
            val bytesKey = "${cacheImage.rawGuid}_${dstFile.name}"
            if (dstFile.exists()) {
                savedRange = SPUtil.load(bytesKey)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "rawFile savedRange = $savedRange")
                }
            }
            val rangeBytes = "bytes=$savedRange-"
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "rawFile rangeBytes = $rangeBytes")
            }
            val authToken = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
            val api = SyncApiProvider.getApi()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, TAG + "rawFile downloadFile image.rawGuid = ${cacheImage.rawGuid}")
            }
            val call = api?.downloadFile(authToken, rangeBytes, cacheImage.rawGuid)
            val response = call?.execute()
            val body = response?.body()
            if (response == null || !response.isSuccessful || body == null) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, TAG + "rawFile response not successful")
                }
                return
            }
            writeFile(body, dstFile, savedRange, bytesKey, object : ProgressCallBack() {
                override fun onCompleted() {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, success notify")
                    }
                    cacheImage.rawState = CloudSyncState.DOWNLOADED.id
                }

                override fun onError(e: Throwable) {
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, TAG + "download = $fileName, error = $e")
                    }
                }

                override fun onProgress(i: Int) {
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, TAG + "download = $fileName, progress = $i")
                    }
                }
            })
        } catch (e: Exception) {
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "download rawFile caught $e")
            }
        }
    }

    /**
     * 传输文件
     *
     * @param body       内容体
     * @param file       传输到的文件
     */
    private fun writeFile(
        body: ResponseBody, file: File, savedRange: Long,
        bytesKey: String, back: ProgressCallBack
    ) {
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, TAG + "writeFile fileName ${file.name}")
        }
        var randomAccessFile: RandomAccessFile? = null
        var inputStream: InputStream? = null
        var bis: BufferedInputStream? = null
        try {
            // Data is copied in 2048-byte chunks, the same size as the BufferedInputStream buffer.
            val data = ByteArray(2048)
            // When the offset is nonzero, this is the length of the remaining range, not of the
            // whole file, so it is used only on a fresh start.
            val contentLength = body.contentLength()
            inputStream = body.byteStream()
            bis = BufferedInputStream(inputStream, 2048)
            // In "rwd" mode, each write to the file's content goes to the storage device before
            // the call returns. The offset saved after a chunk therefore never runs ahead of bytes
            // still held in memory.
            randomAccessFile = RandomAccessFile(file, "rwd")
            var total = savedRange
            // On a fresh start the file is sized to the full length up front. This also makes
            // length() below the divisor for the progress percent. On a resume, the length set by
            // the first attempt stays in place.
            if (total == 0L) {
                randomAccessFile.setLength(contentLength)
            }
            // Writing starts at the saved offset, so a resumed range response lands right after
            // the bytes already on disk.
            randomAccessFile.seek(total)
            var progress = 0
            var count = bis.read(data)
            while (count != -1) {
                randomAccessFile.write(data, 0, count)
                total += count.toLong()
                // The offset is saved after every chunk. If the process dies mid-download, the
                // next attempt reads this value and asks for bytes from this point on.
                SPUtil.save(bytesKey, total)
                // Progress is measured against the whole file, not against this response. For
                // example, with a 100000-byte file and three chunks written from 0, total is 6144,
                // which gives 6 percent.
                val percent = (total * 100 / randomAccessFile.length()).toInt()
                // Progress is reported only when the percent has moved more than 4 points since
                // the last report. Starting at 0, a value of 6 is reported; the next report needs
                // 11 or more.
                if (percent > 0 && percent - progress > 4) {
                    progress = percent
                    back.onProgress(percent)
                }
                count = bis.read(data)
            }
            // The bytes and file state are flushed to disk before the resume key is deleted. A
            // crash between those two steps leaves an offset that still matches the disk.
            randomAccessFile.fd.sync()
            // With the key gone, the next download of this file starts again from offset 0.
            SPUtil.delete(bytesKey)
            back.onCompleted()
        } catch (ex: Exception) {
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "writeFile exception = $ex")
            }
            // A failure partway leaves the file and its saved offset as they are, so a later call
            // resumes from the last saved chunk.
            back.onError(ex)
        } finally {
            // The streams are closed after both success and failure. A failure while closing is
            // logged and passed to onError, even after onCompleted has already run.
            try {
                randomAccessFile?.close()
                inputStream?.close()
                bis?.close()
            } catch (ex: Exception) {
                if (logger.isLoggable(Log.ERROR, null)) {
                    logger.log(Log.ERROR, null, null, TAG + "writeFile finally exception = $ex")
                }
                ex.printStackTrace()
                back.onError(ex)
            }
        }
    }

    /**
     * 提交彩色图片下载请求到线程池
     */
    fun enqueueColoredDownload(image: Image, countDownLatch: CountDownLatch) {
        // Every call leads to at most one countDown on the latch: after the task runs, or at once
        // if the pool is already shut down. A caller can size its latch by the number of enqueue
        // calls it makes.
        if (!executor.isShutdown) {
            executor.execute {
                // The check is made again inside the task, because shutdown() runs the tasks still
                // waiting in the queue on its own thread. Those tasks skip the download and only
                // release the latch.
                if (!executor.isShutdown) downloadColoredFile(image)
                countDownLatch.countDown()
            }
        } else {
            // Once the pool is shut down, nothing is downloaded, and the latch is still counted
            // down so a waiting caller is not blocked.
            countDownLatch.countDown()
        }
    }

    /**
     * 提交表格excel下载请求到线程池
     */
    fun enqueueExcelDownload(image: Image, countDownLatch: CountDownLatch) {
        if (!executor.isShutdown) {
            executor.execute {
                if (!executor.isShutdown) downloadExcelFile(image)
                countDownLatch.countDown()
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * 提交pdf下载请求到线程池
     */
    fun enqueuePdfDownload(image: Image, countDownLatch: CountDownLatch) {
        if (!executor.isShutdown) {
            executor.execute {
                if (!executor.isShutdown) downloadPdfFile(image)
                countDownLatch.countDown()
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * 提交原图下载请求到线程池
     */
    fun enqueueRawDownload(image: Image, countDownLatch: CountDownLatch) {
        if (!executor.isShutdown) {
            executor.execute {
                if (!executor.isShutdown) downloadRawFile(image)
                countDownLatch.countDown()
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * 关闭线程池
     */
    fun shutdown() {
        // Once it has run, this instance cannot download again, because the pool is never
        // recreated. runCatching only logs a failure, including one thrown while the drained tasks
        // run, and never throws it to the caller.
        runCatching {
            if (!executor.isShutdown) {
                // shutdownNow interrupts running downloads. The queued tasks it returns are run
                // here, where they skip the download and only count down their latches.
                executor.shutdownNow().forEach { it.run() }
            }
        }.onFailure { e ->
            val logger = LogForest
            if (logger.isLoggable(Log.ERROR, null)) {
                logger.log(Log.ERROR, null, null, TAG + "SyncDownloadFile release error = $e")
            }
        }
    }
}
