/*
 * Imports shared files as Convert records by copying each one into a local file, checking it,
 * hashing it and inserting the accepted records into the database on an io thread.
 * addConvertFromAttachment builds one Observable per batch that emits a single pair of accepted
 * and rejected records, which reaches the caller's AddConvertCallback on the main thread. The
 * single presenter instance keeps the current job in addConvertJob, so a new batch or dispose()
 * cancels delivery of the previous one.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import android.util.Pair

import androidx.documentfile.provider.DocumentFile

import com.evernote.Evernote
import com.evernote.android.edam.HashUtil
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.FileUtils2
import com.evernote.util.IntentUriUtil
import com.itextpdf.text.pdf.PdfReader
import com.obnevio.scannable.TrackingHelper

import app.logging.LogForest

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.ArrayList
import java.util.UUID

class ConvertPresenter {
    /**
     * Taken from Evernote.getInstance() and passed as the context to MagicFileHelper.copyFile.
     */
    private val application: Application

    /**
     * Subscription of the latest import; once it is disposed, that batch's callback is no longer
     * called.
     */
    private var addConvertJob: Disposable? = null

    /**
     * Private, so instances come only from the companion's instance getter.
     */
    private constructor() {
        application = Evernote.getInstance()
    }

    fun addConvertFromAttachment(
        uriAndMimes: ArrayList<IntentUriUtil.SharedItem>,
        callback: AddConvertCallback
    ) {
        if (addConvertJob != null) {
            addConvertJob!!.dispose()
        }
        addConvertJob = Observable.create { emitter: ObservableEmitter<Pair<ArrayList<Convert>, ArrayList<Convert>>> ->
            val convertList = ArrayList<Convert>(0)
            val errorConvertList = ArrayList<Convert>(0)
            // Read once per batch, on the io thread, and stamped on every record in it.
            val userId = ServiceLocator.accountManager().activeOrDefault.accountInfo.userId
            for (uriAndMimeType in uriAndMimes) {
                val convert = Convert()
                var copiedFile: File? = null
                try {
                    convert.guid = UUID.randomUUID().toString()
                    convert.userId = userId
                    val currentTimeMillis = System.currentTimeMillis()
                    val uri = uriAndMimeType.uri
                    val appContext = Evernote.getAppContext()
                    val documentFile = DocumentFile.fromSingleUri(appContext, uri)
                    // An item that cannot be resolved is skipped and appears in neither result
                    // list.
                    if (documentFile == null) {
                        //解析不了
                        continue
                    }
                    convert.fileName = documentFile.name ?: ""
                    // For PDF_AI the limit is 50 * 1024 * 1024 = 52,428,800 bytes; for any other
                    // scan type it is 104,857,600 bytes.
                    val maxSize =
                        (if (PreviewInfo.scanFileType === ScanFileType.PDF_AI) 50 else 100) *
                                1024 * 1024L
                    if (documentFile.isFile) {
                        if (documentFile.length() > maxSize) {
                            TrackingHelper.trackEvent(
                                "state_page",
                                "show_upfile_error", ((documentFile.length() / 1024 / 1024).toString() + "")
                            )
                            convert.fileName =
                                if (documentFile.name != null) (documentFile.name)!! else ""
                            errorConvertList.add(convert)
                            continue
                        }
                    }
                    val convertFile = MagicFileHelper.createConvertFile(
                        convert.guid, currentTimeMillis, documentFile.name
                    )
                    // Set before the copy so the catch block can delete a partly written file.
                    copiedFile = convertFile
                    MagicFileHelper.copyFile(application, uri, convertFile)


                    if (PreviewInfo.scanFileType === ScanFileType.PDF_AI) { // ai 校验图片张数
                        val filePath = convertFile.absolutePath
                        val reader = PdfReader(filePath, "".toByteArray())
                        // The reader is closed even when reading the page count throws; that
                        // exception then lands in the catch below.
                        val numberOfPages = try { reader.numberOfPages } finally { reader.close() }
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "numberOfPages = " + numberOfPages)
                        }
                        // Exactly 50 pages is accepted; 51 or more rejects the item and removes
                        // its local copy.
                        if (numberOfPages > 50) {
                            TrackingHelper.trackEvent(
                                "state_page",
                                "show_pdf_ai_page_error", numberOfPages.toString()
                            )
                            convert.fileName =
                                if (documentFile.name != null) (documentFile.name)!! else ""
                            // 报错
                            errorConvertList.add(convert)
                            convertFile.delete()
                            continue
                        }
                    }

                    var filename = MagicFileHelper.getFilenameWithoutExtension(
                        convertFile.name,
                        ConvertFileType.PDF
                    )
                    // When the helper returns null, the full copied name, extension included,
                    // becomes the record's name.
                    if (filename == null) {
                        filename = convertFile.name
                    }
                    convert.fileName = filename
                    convert.fileType = ConvertFileType.PDF.id
                    // Blocks the io thread until the MD5 digest is ready, then stores it as hex.
                    val fileMD5 = FileUtils2.getFileMd5Async(convertFile).blockingGet() as ByteArray
                    convert.fileHash = HashUtil.bytesToHex(fileMD5)
                    convert.fileSize = convertFile.length()
                    convert.createTime = currentTimeMillis
                    convert.updateTime = currentTimeMillis
                    // New records start as local, not uploaded, with NORMAL docx and xlsx states
                    // and marked active.
                    convert.fromLocal = true
                    convert.uploaded = false
                    convert.docxState = ConvertSate.NORMAL.state
                    convert.xlsxState = ConvertSate.NORMAL.state
                    convert.active = Active.ACTIVE.ordinal
                    convertList.add(convert)
                } catch (e: Exception) {
                    e.printStackTrace()
                    copiedFile?.delete()
                    errorConvertList.add(convert)
                }
            }
            if (convertList.size > 0) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "insert converts to db")
                }
                // Runs only when something was accepted; an exception here skips the emission and
                // goes to the error handler below.
                MagicDatabase.instance().convertDao().insertList(convertList)
            }
            // First element holds inserted records, second holds rejected ones, both in input
            // order.
            emitter.onNext(Pair.create(convertList, errorConvertList))
            emitter.onComplete()
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ convertPair: Pair<ArrayList<Convert>, ArrayList<Convert>> ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "import converts complete")
                }
                callback.onSuccess(convertPair)
            }, { throwable: Throwable ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "import converts error")
                }
                throwable.printStackTrace()
                // On error the callback still receives onSuccess, with two empty lists.
                callback.onSuccess(Pair.create(ArrayList(0), ArrayList(0)))
            })
    }

    /**
     * Cancels delivery of the pending batch; the presenter can still start a new one afterwards.
     */
    fun dispose() {
        if (addConvertJob != null) {
            addConvertJob!!.dispose()
        }
    }

    /**
     * Called on the main thread once per batch that is not disposed.
     */
    interface AddConvertCallback {
        fun onSuccess(result: Pair<ArrayList<Convert>, ArrayList<Convert>>)
    }

    companion object {
        /**
         * Volatile so a thread that skips the lock still sees a fully built instance.
         */
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var mInstance: ConvertPresenter? = null

        @JvmStatic
        val instance: ConvertPresenter
            get() {
                // Outer check avoids locking once the instance exists; the inner check stops two
                // threads that both passed it from each creating one.
                if (mInstance == null) {
                    synchronized(this) {
                        if (mInstance == null) {
                            mInstance = ConvertPresenter()
                        }
                    }
                }
                return mInstance!!
            }
    }
}
