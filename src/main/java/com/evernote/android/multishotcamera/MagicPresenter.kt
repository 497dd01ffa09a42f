/*
 * Turns camera shots, album pictures and PDF pages into Image rows and files of the current
 * preview document, whose guid PreviewInfo holds. It also saves a preview as a Document in
 * MagicDatabase, either merged into a document being restored or created fresh. Nearly every
 * public method wraps its work in an RxJava Observable that runs on the IO scheduler and reports
 * through a callback, mostly on the main thread, and keeps its subscription in mDisposables,
 * disposer or disposables. The page-camera transforms near the end block their thread until
 * PageCamScheduler finishes, then name the colored or enhanced output file. The flows share
 * PreviewInfo and the files under MagicFileHelper as state: getPreviewImageFromDb loads the
 * preview guid before later steps read it, and the save flows end with cleanPreviewInfo and a
 * scanner release.
 */
package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.obnevio.gallery.bean.AlbumFile
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.ObservableEmitter
import app.scanner.ScannerApi
import java.io.File
import java.util.UUID
import android.net.Uri
import com.evernote.android.multishotcamera.erase.EraseWriteUtil
import com.obnevio.scannable.TrackingHelper
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import java.io.ByteArrayOutputStream
import com.evernote.android.bitmap.BitmapHelper
import com.evernote.android.bitmap.ImageFormat2
import io.reactivex.android.schedulers.AndroidSchedulers
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import com.obnevio.rxbus.RxBus
import java.util.LinkedList
import app.bitmap.ImageUtils
import com.scanlibrary.ScanFileUtils
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.scanner.ScannerApi.ScannerRegistry
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.obnevio.filterimage.FilterType
import io.reactivex.disposables.Disposable
import android.annotation.SuppressLint
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.pagecam.Rotation2
import kotlin.text.substringAfterLast
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.pagecam.PageCamScheduler
import com.scanlibrary.ScanFileHelper
import io.reactivex.rxkotlin.addTo
import kotlin.jvm.internal.Ref
import com.evernote.android.arch.rx.scheduler.Schedulers as MainSchedulers
import com.evernote.android.arch.rx.scheduler.Schedulers as WorkSchedulers

/**
 * Process-wide singleton that keeps the Application passed on the first call; later calls ignore
 * their argument.
 *
 * Process-wide presenter holding the Application, so it can outlive any screen that asks for it.
 *
 * Magic 功能的处理类
 *
 * Turns PDFs into image and document rows off the calling thread. Every subscription is added to
 * disposer, so clearing or disposing it drops any pending callback.
 *
 * Holds a single instance for the process. The Application passed on the first getInstance call is
 * kept, and later arguments are ignored.
 *
 * 将图片扫描，上色等不同流程放入到通用方法中
 *
 * Magic 业务，负责处理数据库相关的逻辑
 */
class MagicPresenter private constructor(val application: Application) {

    /**
     * Holds the single instance and the two static save flows. Those flows take the presenter as a
     * parameter because companion functions have no instance of their own.
     */
    companion object {
        /**
         * Volatile so the unlocked null check in getInstance sees an instance only after its
         * construction inside the synchronized block has finished.
         */
        @Volatile
        private var mInstance: MagicPresenter? = null

        /**
         * 双重校验锁单例
         */
        @JvmStatic
        fun getInstance(application: Application): MagicPresenter {
            // The first check skips the lock once the instance exists. The second, inside the
            // lock, stops two threads that both saw null from building two presenters, so the
            // first one built is the one every caller gets.
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            // Non-null here: either the outer check found an instance or the locked block just
            // assigned one.
            return mInstance!!
        }

        /**
         * Runs inside Observable.create on the IO thread for addPreviewToRecentForCertificate and
         * stores the given images as one document. If getRestoreDocumentGuid names a document that
         * still loads, the images are merged into it; otherwise a new document is made under the
         * preview guid. Either way it clears preview info, releases the scanner and emits the
         * document, and an exception goes to the chain's onErrorReturn.
         */
        private fun addPreviewToRecentForCertificateSubscribe(
            presenter: MagicPresenter,
            certificateImageList: MutableList<com.evernote.android.multishotcamera.database.Image>,
            shareTo: MagicShareTo,
            documentName: String,
            emitter: ObservableEmitter<Document>
        ) {
            // Called only for its side effects and its result is dropped. It loads the preview
            // guid into PreviewInfo and deletes DEAD preview rows and files, so it has to run
            // before documentGuid is read on the next line.
            presenter.getPreviewImageFromDb(presenter.application)
            val currentDocumentGuid = PreviewInfo.documentGuid
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - addRecentForCert: currentDocumentGuid = $currentDocumentGuid")
            }
            // Collects the stored rows for the input guids. An input image with no stored row adds
            // nothing, and a guid matching several rows adds them all. These rows decide the
            // restore guid and are what each input image is compared with below.
            val currentPreviewImageFromDb =
                mutableListOf<com.evernote.android.multishotcamera.database.Image>()
            for (curImage in certificateImageList) {
                val atomicImageList =
                    MagicDatabase.instance().imageDao().loadImageByGuid(curImage.guid)
                if (atomicImageList.isNotEmpty()) {
                    currentPreviewImageFromDb.addAll(atomicImageList)
                }
            }
            var previewDocument: Document? = null
            // Gives the first stored row's documentGuid, falls back to the persisted restore guid,
            // and clears the persisted one in both cases. An empty result means there is nothing
            // to merge into.
            val restoreDocumentGuid = presenter.getRestoreDocumentGuid(currentPreviewImageFromDb)
            var hitRestoredDocument = false
            if (restoreDocumentGuid.isNotEmpty()) {
                previewDocument =
                    MagicDatabase.instance().documentDao().loadDocumentByGuidSync(restoreDocumentGuid)
                val restoreLogger = LogForest
                if (restoreLogger.isLoggable(Log.INFO, null)) {
                    restoreLogger.log(
                        4, null, null,
                        "magic - addRecentForCert: previewDocumentGuid = $restoreDocumentGuid, previewDocument = $previewDocument"
                    )
                }
                // A restore guid whose document no longer loads leaves hitRestoredDocument false,
                // so the new-document branch below runs instead.
                previewDocument?.let { restoreDocument ->
                    hitRestoredDocument = true

                    restoreDocument.userId = ScannerUserUtil.getUserId()
                    restoreDocument.title = documentName
                    restoreDocument.count = certificateImageList.size
                    restoreDocument.shareTo = shareTo.name
                    // This one timestamp also becomes the updateTime of every image row inserted
                    // or updated below, so the document and its pages share it.
                    restoreDocument.updateTime = System.currentTimeMillis()
                    restoreDocument.scanType = PreviewInfo.getScanType()
                    restoreDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    // DIRTY, ACTIVE and UN_SYNC flag the reused document as changed and not yet
                    // synced.
                    restoreDocument.dirty = ModifyState.DIRTY.ordinal
                    restoreDocument.active = Active.ACTIVE.ordinal
                    restoreDocument.syncState = CloudSyncState.UN_SYNC.id
                    MagicDatabase.instance().documentDao().update(restoreDocument)

                    // Each input image falls into one of four cases. If it is stored and marked
                    // DEAD in the input, the stored row is marked DEAD. If it is stored with a
                    // changed raw or colored file, a copy is inserted under a new guid and the
                    // stored row is marked DEAD. If it is stored and unchanged, only updateTime
                    // moves. If it is not stored, it is inserted into the restored document under
                    // its own guid.
                    for (image in certificateImageList) {
                        val restored =
                            currentPreviewImageFromDb.find { it.guid == image.guid }
                        if (restored != null) {
                            if (image.active == Active.DEAD.ordinal) {
                                restored.active = Active.DEAD.ordinal
                                restored.updateTime = restoreDocument.updateTime
                                MagicDatabase.instance().imageDao().update(restored)
                                continue
                            }
                            // Both flags start true, so an empty file name counts as unchanged and
                            // its file is not hashed.
                            var rawHashEquals = true
                            var coloredHashEquals = true

                            if (image.fileName.isNotEmpty()) {
                                val imageFile = MagicFileHelper.getImageFile(image)
                                // blockingGet holds this IO thread until the digest is ready. The
                                // hex string is then kept on the input image, so an inserted copy
                                // carries the hash of the file as it is now.
                                val digest = FileUtils.getFileMD5(imageFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.blockingGet())
                                image.rawHash = localImageMd5
                                if (image.rawHash != restored.rawHash) {
                                    rawHashEquals = false
                                }
                            }
                            if (image.coloredFileName.isNotEmpty()) {
                                val coloredFile = MagicFileHelper.getColoredFile(image)
                                val digest = FileUtils.getFileMD5(coloredFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.blockingGet())
                                image.coloredHash = localImageMd5
                                if (image.coloredHash != restored.coloredHash) {
                                    coloredHashEquals = false
                                }
                            }
                            // Example: raw hash equal but colored hash different makes
                            // coloredHashEquals false, so this branch runs. The edited image
                            // becomes a new row with a fresh guid in the restored document, and
                            // the row it came from stays in the table marked DEAD.
                            if (!rawHashEquals || !coloredHashEquals) {
                                // Called with the preview guid first and the restored guid second,
                                // before the row is pointed at the restored document. It runs once
                                // for every changed or new image.
                                MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                                // The new guid is written into the input object itself. That is
                                // what lets the sweep below find it in certificateImageList and
                                // leave the inserted row ACTIVE.
                                image.guid = UUID.randomUUID().toString()
                                image.documentGuid = restoreDocumentGuid
                                image.scanType = PreviewInfo.getScanType()
                                image.updateTime = restoreDocument.updateTime
                                MagicDatabase.instance().imageDao().insert(image)

                                restored.active = Active.DEAD.ordinal
                                restored.updateTime = restoreDocument.updateTime
                                MagicDatabase.instance().imageDao().update(restored)
                                continue
                            }
                            // For an unchanged image the stored row keeps its guid and hashes and
                            // only takes the document's updateTime.
                            restored.updateTime = restoreDocument.updateTime
                            MagicDatabase.instance().imageDao().update(restored)
                        } else {
                            MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                            image.documentGuid = restoreDocumentGuid
                            image.scanType = PreviewInfo.getScanType()
                            image.updateTime = restoreDocument.updateTime
                            MagicDatabase.instance().imageDao().insert(image)
                        }
                    }
                    // Sweeps every row now stored under the restored document and marks DEAD any
                    // row whose guid is not in the input list, such as a page removed from the
                    // preview. Rows inserted above match because their new guids were written back
                    // into the input images. Rows already set DEAD on the change path are simply
                    // set DEAD again.
                    val originalPreviewImages =
                        MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(restoreDocumentGuid)
                    for (image in originalPreviewImages) {
                        val inputImage =
                            certificateImageList.find { it.guid == image.guid }
                        if (inputImage == null) {
                            image.active = Active.DEAD.ordinal
                            image.updateTime = restoreDocument.updateTime
                            MagicDatabase.instance().imageDao().update(image)
                        }
                    }
                    // The preview document's own files are removed only after the restored
                    // document has taken copies of them.
                    MagicFileHelper.deleteFilesForDocument(currentDocumentGuid)
                }
            }
            // New-document path: the document takes the preview guid. The input images keep the
            // documentGuid they already have, get only scanType and updateTime, and are inserted
            // before the document row.
            if (!hitRestoredDocument) {
                previewDocument = Document()
                previewDocument.guid = PreviewInfo.documentGuid
                previewDocument.userId = ScannerUserUtil.getUserId()
                previewDocument.title = documentName
                previewDocument.count = certificateImageList.size
                previewDocument.shareTo = shareTo.name
                // updateTime is set equal to shareTime, so a fresh document starts with both at
                // the same instant.
                previewDocument.shareTime = System.currentTimeMillis()
                previewDocument.updateTime = previewDocument.shareTime
                previewDocument.scanType = PreviewInfo.getScanType()
                previewDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                previewDocument.fromLocal = true
                previewDocument.dirty = ModifyState.DIRTY.ordinal
                previewDocument.active = Active.ACTIVE.ordinal
                previewDocument.syncState = CloudSyncState.UN_SYNC.id

                for (multiImage in certificateImageList) {
                    multiImage.scanType = PreviewInfo.getScanType()
                    multiImage.updateTime = previewDocument.updateTime
                }
                MagicDatabase.instance().imageDao().insertList(certificateImageList)
                MagicDatabase.instance().documentDao().insert(previewDocument)
            }
            // Runs on both paths. Cached preview info is dropped and the scanner released before
            // the emit, so a callback already sees the preview cleared.
            presenter.cleanPreviewInfo()
            ScannerRegistry.getScanner().release()
            // previewDocument is non-null here: the restore branch set it when it ran, and
            // otherwise the new-document branch created it.
            emitter.onNext(previewDocument!!)
            emitter.onComplete()
        }

        /**
         * Error handler for onErrorReturn: prints the stack trace, and its return value replaces
         * the document in the stream.
         */
        private fun addPreviewToRecentForCertificateError(e: Throwable): Document? {
            e.printStackTrace()
            return null
        }

        /**
         * Counts the document as a new recent document whenever one arrives, including on the
         * restore path. It then passes the result, null or not, to the callback.
         */
        private fun addPreviewToRecentForCertificateSuccess(
            callback: AddDocumentCallback?,
            document: Document?
        ) {
            if (null != document) {    //新增的文档，计数+1
                PreviewInfo.recentDocumentCount.incrementAndGet()
            }
            callback?.onSuccess(document)
        }

        /**
         * Same flow as the certificate variant, except that scanType may come from targetScanType
         * instead of PreviewInfo.getScanType().
         */
        private fun addPreviewToRecentForCommonSubscribe(
            currentPreviewImages: List<Image>,
            presenter: MagicPresenter,
            targetScanType: ScanFileType?,
            documentName: String,
            shareTo: MagicShareTo,
            emitter: ObservableEmitter<Document>
        ) {
            // Same save as the certificate flow except for scanType. It reads the preview guid
            // without calling getPreviewImageFromDb first, so it uses whatever guid PreviewInfo
            // already holds.
            val currentDocumentGuid = PreviewInfo.documentGuid
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - addRecentForCommon: currentDocumentGuid = $currentDocumentGuid")
            }
            // Same lookup as in the certificate flow: the stored rows for each input guid, which
            // feed the restore guid and the per-image comparisons.
            val currentPreviewImageFromDb = mutableListOf<com.evernote.android.multishotcamera.database.Image>()
            for (curImage in currentPreviewImages) {
                val atomicImageList = MagicDatabase.instance().imageDao().loadImageByGuid(curImage.guid)
                if (atomicImageList.isNotEmpty()) {
                    currentPreviewImageFromDb.addAll(atomicImageList)
                }
            }
            var previewDocument: Document? = null
            val restoreDocumentGuid = presenter.getRestoreDocumentGuid(currentPreviewImageFromDb)
            var hitRestoredDocument = false
            if (restoreDocumentGuid.isNotEmpty()) {
                previewDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(restoreDocumentGuid)
                val restoreLogger = LogForest
                if (restoreLogger.isLoggable(Log.INFO, null)) {
                    restoreLogger.log(
                        4, null, null,
                        "magic - addRecentForCommon: previewDocumentGuid = $restoreDocumentGuid, previewDocument = $previewDocument"
                    )
                }
                // Inside run, bare names such as updateTime and count refer to the loaded
                // document. shareTo and scanType need this. because a parameter and the local val
                // have the same names.
                previewDocument?.run {
                    hitRestoredDocument = true
                    // A targetScanType from the caller is mapped through
                    // PreviewInfo.getScanTypeForTargetScanType; without one, the current preview
                    // scan type is used. The same value goes on the document and on every image
                    // inserted below.
                    val scanType =
                        if (targetScanType != null) PreviewInfo.getScanTypeForTargetScanType(targetScanType) else PreviewInfo.getScanType()
                    userId = ScannerUserUtil.getUserId()
                    title = documentName
                    count = currentPreviewImages.size
                    this.shareTo = shareTo.name
                    // The document's updateTime set here is the value every touched image row
                    // copies below.
                    updateTime = System.currentTimeMillis()
                    this.scanType = scanType
                    localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    dirty = ModifyState.DIRTY.ordinal
                    active = Active.ACTIVE.ordinal
                    syncState = CloudSyncState.UN_SYNC.id
                    MagicDatabase.instance().documentDao().update(this)

                    // Same four-way handling as the certificate flow, with scanType taken from the
                    // local value and updateTime read from the document.
                    for (image in currentPreviewImages) {
                        val restored = currentPreviewImageFromDb.find { it.guid == image.guid }
                        if (restored != null) {
                            if (image.active == Active.DEAD.ordinal) {
                                restored.active = Active.DEAD.ordinal
                                restored.updateTime = updateTime
                                MagicDatabase.instance().imageDao().update(restored)
                                continue
                            }
                            var rawHashEquals = true
                            var coloredHashEquals = true

                            if (image.fileName.isNotEmpty()) {
                                val imageFile = MagicFileHelper.getImageFile(image)
                                val digest = FileUtils.getFileMD5(imageFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.blockingGet())
                                image.rawHash = localImageMd5
                                if (image.rawHash != restored.rawHash) {
                                    rawHashEquals = false
                                }
                            }
                            if (image.coloredFileName.isNotEmpty()) {
                                val coloredFile = MagicFileHelper.getColoredFile(image)
                                val digest = FileUtils.getFileMD5(coloredFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.blockingGet())
                                image.coloredHash = localImageMd5
                                if (image.coloredHash != restored.coloredHash) {
                                    coloredHashEquals = false
                                }
                            }
                            // A changed raw or colored hash yields a new row with a fresh guid,
                            // and the old row is marked DEAD, as in the certificate flow.
                            if (!rawHashEquals || !coloredHashEquals) {
                                MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                                image.guid = UUID.randomUUID().toString()
                                image.documentGuid = restoreDocumentGuid
                                image.scanType = scanType
                                image.updateTime = updateTime
                                MagicDatabase.instance().imageDao().insert(image)

                                restored.active = Active.DEAD.ordinal
                                restored.updateTime = updateTime
                                MagicDatabase.instance().imageDao().update(restored)
                                continue
                            }
                            restored.updateTime = updateTime
                            MagicDatabase.instance().imageDao().update(restored)
                        } else {
                            MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                            image.documentGuid = restoreDocumentGuid
                            image.scanType = scanType
                            image.updateTime = updateTime
                            MagicDatabase.instance().imageDao().insert(image)
                        }
                    }
                    // Sweep: stored rows of the restored document whose guids are not in
                    // currentPreviewImages are marked DEAD. Newly inserted rows match through the
                    // guids written back into the input images.
                    val originalPreviewImages =
                        MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(restoreDocumentGuid)
                    for (image in originalPreviewImages) {
                        val inputImage = currentPreviewImages.find { it.guid == image.guid }
                        if (inputImage == null) {
                            image.active = Active.DEAD.ordinal
                            image.updateTime = updateTime
                            MagicDatabase.instance().imageDao().update(image)
                        }
                    }
                    MagicFileHelper.deleteFilesForDocument(currentDocumentGuid)
                }
            }
            // New document under the preview guid, with scanType chosen the same way as on the
            // restore path.
            if (!hitRestoredDocument) {
                val scanType =
                    if (targetScanType != null) PreviewInfo.getScanTypeForTargetScanType(targetScanType) else PreviewInfo.getScanType()
                previewDocument = Document()
                previewDocument.guid = PreviewInfo.documentGuid
                previewDocument.userId = ScannerUserUtil.getUserId()
                previewDocument.title = documentName
                previewDocument.count = currentPreviewImages.size
                previewDocument.shareTo = shareTo.name
                previewDocument.shareTime = System.currentTimeMillis()
                previewDocument.updateTime = previewDocument.shareTime
                previewDocument.scanType = scanType
                previewDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                previewDocument.fromLocal = true
                previewDocument.dirty = ModifyState.DIRTY.ordinal
                previewDocument.active = Active.ACTIVE.ordinal
                previewDocument.syncState = CloudSyncState.UN_SYNC.id

                for (multiImage in currentPreviewImages) {
                    multiImage.scanType = scanType
                    multiImage.updateTime = previewDocument.updateTime
                }
                // Images are inserted before the document, each with the document's updateTime.
                MagicDatabase.instance().imageDao().insertList(currentPreviewImages)
                MagicDatabase.instance().documentDao().insert(previewDocument)
            }
            // Clears cached preview info and releases the scanner on both paths, before emitting.
            presenter.cleanPreviewInfo()
            ScannerRegistry.getScanner().release()
            emitter.onNext(previewDocument!!)
            emitter.onComplete()
        }

        /**
         * Error handler for onErrorReturn: prints the stack trace, and the returned value replaces
         * the document in the stream.
         */
        private fun addPreviewToRecentForCommonError(e: Throwable): Document? {
            e.printStackTrace()
            return null
        }

        /**
         * Same as the certificate success handler: a non-null document raises recentDocumentCount
         * by one, then the callback runs.
         */
        private fun addPreviewToRecentForCommonSuccess(callback: AddDocumentCallback?, document: Document?) {
            if (null != document) {    //新增的文档，计数+1
                PreviewInfo.recentDocumentCount.incrementAndGet()
            }
            callback?.onSuccess(document)
        }
    }

    /**
     * Collects the subscriptions of the methods that add to it; disposing this composite cuts off
     * their pending callbacks.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * 拍摄擦写到最近
     *
     * @param previewImageList
     * @param documentName
     */
    private fun addEraseWriteToRecentEmitter(previewImageList: List<Image>, presenter: MagicPresenter, documentName: String, emitter: ObservableEmitter<Document>) {
        // Saves erase-write pages as a document in two stages. First each page's edited file is
        // copied over its raw file, so the raw file holds the final picture. Then the pages are
        // merged into a restored document or put in a new one, comparing raw hashes only, with
        // scanType set to PreviewInfo.eraseWriteType.
        for (image in previewImageList) {
            // An enhanced name wins over a colored one. Example: a page with both names and an
            // existing enhanced file gets the enhanced picture as its raw file, loses both edited
            // files and names, and shows RAW. If the enhanced file is missing, nothing changes,
            // and the else-if means the colored file is not checked either.
            val needProcessEnhanced = image.enhanceFileName.isNotEmpty()
            val needProcessColored = image.coloredFileName.isNotEmpty()
            if (needProcessEnhanced) {
                val enhancedFile = MagicFileHelper.getEnhanceFile(image)
                val realFile = MagicFileHelper.getImageFile(image)
                if (enhancedFile.exists()) {
                    MagicFileHelper.copyFile(enhancedFile, realFile)
                    // show goes back to RAW because the raw file now holds the edited picture.
                    image.show = UiShowType.RAW.name
                    image.enhanceFileName = ""
                    enhancedFile.delete()
                    val coloredFile = MagicFileHelper.getColoredFile(image)
                    if (coloredFile.exists()) {
                        image.coloredFileName = ""
                        coloredFile.delete()
                    }
                }
            } else if (needProcessColored) {
                val coloredFile = MagicFileHelper.getColoredFile(image)
                val realFile = MagicFileHelper.getImageFile(image)
                if (coloredFile.exists()) {
                    MagicFileHelper.copyFile(coloredFile, realFile)
                    image.show = UiShowType.RAW.name
                    image.coloredFileName = ""
                    coloredFile.delete()
                }
            }
        }
        // The preview guid is read after the files are flattened; files under it are copied to a
        // restored document further down.
        val currentDocumentGuid = PreviewInfo.documentGuid
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - addEraseWriteRecent currentDocumentGuid = $currentDocumentGuid")
        }
        // Collects the stored rows for the input guids, used to find the restored document and to
        // compare hashes.
        val currentImageList = ArrayList<Image>()
        for (image in previewImageList) {
            val currentImage = MagicDatabase.instance().imageDao().loadImageByGuid(image.guid)
            if (!currentImage.isEmpty()) {
                currentImageList.addAll(currentImage)
            }
        }
        // Same guid rule as the other save flows: the first stored row's documentGuid, or else the
        // persisted restore guid, which is cleared either way.
        val previewDocumentGuid = presenter.getRestoreDocumentGuid(currentImageList)
        var newDocument: Document? = null
        if (previewDocumentGuid.isNotEmpty()) {
            val previewDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(previewDocumentGuid)
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - addEraseWriteRecent: previewDocumentGuid = $previewDocumentGuid, previewDocument = $previewDocument")
            }
            // A restore guid with no document row leaves newDocument null, so the new-document
            // block below runs.
            if (previewDocument != null) {
                newDocument = previewDocument
                newDocument.userId = ScannerUserUtil.getUserId()
                newDocument.title = documentName
                newDocument.count = previewImageList.size
                // shareTo is NONE on both paths of this flow.
                newDocument.shareTo = MagicShareTo.NONE.name
                newDocument.updateTime = System.currentTimeMillis()
                newDocument.scanType = PreviewInfo.eraseWriteType
                newDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                newDocument.dirty = ModifyState.DIRTY.ordinal
                newDocument.active = Active.ACTIVE.ordinal
                newDocument.syncState = CloudSyncState.UN_SYNC.id
                MagicDatabase.instance().documentDao().update(newDocument)
                // Per image: if stored and DEAD in the input, the stored row is marked DEAD. If
                // stored with a changed raw hash, a new row with a fresh guid is inserted and the
                // old row goes DEAD. If stored and unchanged, only updateTime moves. If not
                // stored, the image is inserted as it is.
                for (image in previewImageList) {
                    val preview = currentImageList.firstOrNull { it.guid == image.guid }
                    if (preview != null) {
                        if (image.active == Active.DEAD.ordinal) {
                            preview.active = Active.DEAD.ordinal
                            preview.updateTime = newDocument.updateTime
                            MagicDatabase.instance().imageDao().update(preview)
                            continue
                        }

                        // Only the raw hash is compared, because the flattening above moved any
                        // edit into the raw file. An empty fileName counts as unchanged.
                        var rawHasChanged = false
                        if (image.fileName.isNotEmpty()) {
                            val realFile = MagicFileHelper.getImageFile(image)
                            image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(realFile).blockingGet())
                            rawHasChanged = image.rawHash != preview.rawHash
                        }
                        if (rawHasChanged) {
                            // 更新
                            MagicFileHelper.copyAllFiles(currentDocumentGuid, previewDocumentGuid)

                            // 擦写生成的新图片
                            image.guid = UUID.randomUUID().toString()
                            image.documentGuid = previewDocumentGuid
                            image.scanType = PreviewInfo.eraseWriteType
                            image.updateTime = newDocument.updateTime
                            MagicDatabase.instance().imageDao().insert(image)

                            // 原图设置为 dead
                            preview.active = Active.DEAD.ordinal
                            preview.updateTime = newDocument.updateTime
                            MagicDatabase.instance().imageDao().update(preview)
                        } else {
                            preview.updateTime = newDocument.updateTime
                            MagicDatabase.instance().imageDao().update(preview)
                        }
                    } else {
                        // 新增
                        MagicFileHelper.copyAllFiles(currentDocumentGuid, previewDocumentGuid)
                        image.documentGuid = previewDocumentGuid
                        image.scanType = PreviewInfo.eraseWriteType
                        image.updateTime = newDocument.updateTime
                        MagicDatabase.instance().imageDao().insert(image)
                    }
                }

                // 找出需要删除的图片
                val currentImageListForDel = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(previewDocumentGuid)
                // For each stored row of the restored document, the inner loop looks for the same
                // guid in the input list. Rows with no match, meaning removed pages, are marked
                // DEAD. Inserted rows match through the new guids written into the input images.
                for (image in currentImageListForDel) {
                    var newImage: Image? = null
                    for (preview in previewImageList) {
                        if (preview.guid == image.guid) {
                            newImage = preview
                            break
                        }
                    }
                    if (newImage == null) {
                        image.active = Active.DEAD.ordinal
                        image.updateTime = newDocument.updateTime
                        MagicDatabase.instance().imageDao().update(image)
                    }
                }

                // 清除旧的文档和图片文件
                MagicFileHelper.deleteFilesForDocument(currentDocumentGuid)
            }
        }
        // Reached when there is no restored document. The new document takes the preview guid, and
        // the images keep their documentGuid while taking the erase-write scan type and the
        // document's updateTime.
        if (newDocument == null) {
            newDocument = Document()
            // 替换为之前的 guid
            newDocument.guid = PreviewInfo.documentGuid
            newDocument.userId = ScannerUserUtil.getUserId()
            newDocument.title = documentName
            newDocument.count = previewImageList.size
            newDocument.shareTo = MagicShareTo.NONE.name
            newDocument.shareTime = System.currentTimeMillis()
            newDocument.updateTime = newDocument.shareTime
            newDocument.scanType = PreviewInfo.eraseWriteType
            newDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
            newDocument.fromLocal = true
            newDocument.dirty = ModifyState.DIRTY.ordinal
            newDocument.active = Active.ACTIVE.ordinal
            newDocument.syncState = CloudSyncState.UN_SYNC.id
            for (image in previewImageList) {
                image.scanType = PreviewInfo.eraseWriteType
                image.updateTime = newDocument.updateTime
            }
            MagicDatabase.instance().imageDao().insertList(previewImageList)
            MagicDatabase.instance().documentDao().insert(newDocument)
        }
        // Preview info and scanner are cleared before the emit, as in the other save flows.
        presenter.cleanPreviewInfo()
        ScannerRegistry.getScanner().release()
        emitter.onNext(newDocument!!)
        emitter.onComplete()
    }

    /**
     * Bumps recentDocumentCount for any non-null result, then hands the result to the callback.
     */
    private fun addEraseWriteToRecentSuccess(callback: AddDocumentCallback?, result: Document?) {
        result?.let {
            PreviewInfo.recentDocumentCount.incrementAndGet()
        }
        callback?.onSuccess(result)
    }

    /**
     * Error handler for onErrorReturn, called after the stack trace is printed.
     */
    private fun addEraseWriteToRecentError(throwable: Throwable): Document? {
        throwable.printStackTrace()
        return null
    }

    /**
     * 身份证扫描
     *
     * @param albumFileList
     * @param visibleRect   viewFinder可视区域
     * @param guideLineRect 引导线区域
     */
    private fun addImageForIdScanEmitter(presenter: MagicPresenter, albumFileList: List<AlbumFile>, visibleRect: Rect, guideLineRect: Rect, emitter: ObservableEmitter<List<Image>>) {
        // For each album file, rotates the file upright from its EXIF orientation and crops it to
        // the guide-line area, scaled from view-finder coordinates to bitmap pixels. The result is
        // written back over the album file's own path and an Image is built for it. position is
        // the active preview count, read once, so every image in the batch shares it, and the call
        // also loads the preview guid used below.
        val position = presenter.getPreviewImageFromDb(presenter.application).size
        val imageList = ArrayList<Image>(albumFileList.size)
        for (albumFile in albumFileList) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - addImageForIdScan: albumFile.uriString = ${albumFile.uriString}")
            }
            var exifInterface: ExifInterface
            var exifOrientation: Int
            var make: String
            var exifDegree: Float
            // Only this outer catch handles errors, since the inner catches rethrow. A failure for
            // one file therefore skips just that file.
            try {
                // The text after the last dot, with webp treated as png, picks the mime type. A
                // path with no dot yields the whole path, and an unknown extension yields an empty
                // mime.
                val postfix = albumFile.path.substringAfterLast(".").let {
                    if (it.equals("webp", true)) "png" else it
                }
                val fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix) ?: ""
                val uriTime = System.currentTimeMillis()
                val realFile = File(albumFile.path)
                try {
                    exifInterface = ExifInterface(realFile.path)
                    // 读取生成图片的旋转角度
                    exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                    exifDegree = exifToDegrees(exifOrientation)
                } catch (e: Exception) {
                    throw e
                }
                try {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addImageForIdScan: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    // The rotated bitmap is written back to the same file, so the decode for the
                    // crop below reads upright pixels. exifToDegrees gives 0 for normal and
                    // mirrored orientations, which skips this step.
                    if (exifDegree > 0) {
                        // 旋转图片
                        val rawBitmap = BitmapFactory.decodeFile(realFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val resultBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)
                        MagicFileHelper.saveNewFile(realFile, fileType, resultBitmap)
                        rawBitmap.recycle()
                        resultBitmap.recycle()
                    }

                    // 裁剪图片
                    val rawBitmap = BitmapFactory.decodeFile(albumFile.path)
                    val rawWidth = rawBitmap.width
                    val rawHeight = rawBitmap.height

                    val scaleX = rawWidth / visibleRect.width().toFloat()
                    val scaleY = rawHeight / visibleRect.height().toFloat()

                    val resultWidth = guideLineRect.width() * scaleX
                    val resultHeight = guideLineRect.height() * scaleY

                    val resultLeft = guideLineRect.left * scaleX
                    val resultTop = (guideLineRect.top - visibleRect.top) * scaleY
                    // The mapped rectangle must lie inside the bitmap; otherwise createBitmap
                    // throws and the outer catch skips the file.
                    val resultBitmap = Bitmap.createBitmap(rawBitmap, resultLeft.toInt(), resultTop.toInt(), resultWidth.toInt(), resultHeight.toInt())
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addImageForIdScan: rawBitmap=($rawWidth, $rawHeight), topLeft=($resultLeft, $resultTop), resultBitmap=($resultWidth, $resultHeight)")
                    }
                    // Overwrites the file at albumFile.path with the crop, so the row's fileName
                    // and length describe the album file itself rather than a copy.
                    MagicFileHelper.saveNewFile(realFile, fileType, resultBitmap)
                    rawBitmap.recycle()
                    resultBitmap.recycle()
                    val newImage = Image()
                    newImage.guid = UUID.randomUUID().toString()
                    newImage.documentGuid = PreviewInfo.documentGuid
                    newImage.fileName = realFile.name
                    newImage.fileLength = realFile.length()
                    newImage.mime = fileType
                    newImage.createTime = uriTime
                    newImage.updateTime = uriTime
                    newImage.position = position
                    // 已经经过旋转图片操作的，直接默认纠偏角度为不需要纠偏
                    newImage.rotation = Rotation.UP.angle
                    // 修图类型=未修图
                    newImage.show = UiShowType.RAW.name
                    newImage.active = Active.ACTIVE.ordinal
                    newImage.scanType = PreviewInfo.getScanType()
                    newImage.fromLocal = true
                    newImage.rawGuid = UUID.randomUUID().toString()
                    // Hash of the cropped file as it is now stored.
                    newImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(realFile).blockingGet())
                    newImage.rawExt = newImage.fileName.substringAfterLast(".")
                    newImage.rawUploaded = UploadState.LOCAL.id
                    newImage.rawState = CloudSyncState.UN_SYNC.id
                    imageList.add(newImage)
                } catch (e: Exception) {
                    throw e
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Emits even when every file failed, in which case the list is empty.
        emitter.onNext(imageList)
        emitter.onComplete()
    }

    /**
     * Logs, then hands the images to the callback on the main thread.
     */
    private fun addImageForIdScanSuccess(callback: AddImageCallback, result: List<Image>) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - addImageForIdScan add complete")
        }
        callback.onSuccess(result)
    }

    /**
     * On error, the callback gets an empty list through onErrorReturn.
     */
    private fun addImageForIdScanError(throwable: Throwable): List<Image> {
        throwable.printStackTrace()
        return ArrayList(0)
    }

    /**
     * Copies each picked album file through its URI into a new preview file, turns it upright from
     * EXIF, runs the colored transform on its bytes and builds an Image. The callback gets the
     * list on the IO thread, because the chain has subscribeOn and no observeOn.
     */
    fun addImageFromAlbum(
            albumFiles: MutableList<AlbumFile>,
            callback: AddImageCallback
    ) {
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            val previewImageSize = getPreviewImageFromDb(application).size
            val newImageList = ArrayList<Image>(albumFiles.size)
            // Starts after the active preview images and advances only after a file succeeds, so a
            // failed file leaves no gap in positions.
            var position = previewImageSize

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addFromAlbum: albumFile.uriString = ${albumFile.uriString}")
                }

                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    val createdTime = System.currentTimeMillis()
                    val currentUri = Uri.parse(albumFile.uriString)
                    // The copy is named from createdTime and the extension; later steps read and
                    // rewrite only the copy, never the album file.
                    val copyGalleryFile = MagicFileHelper.createPreviewFile(application, createdTime, extension)
                    MagicFileHelper.copyFile(application, currentUri, copyGalleryFile)

                    val image = Image()
                    image.guid = UUID.randomUUID().toString()
                    image.documentGuid = PreviewInfo.documentGuid
                    image.fileName = copyGalleryFile.name
                    image.fileLength = copyGalleryFile.length()
                    image.mime = mime
                    image.createTime = createdTime
                    image.updateTime = createdTime
                    image.position = position
                    image.rotation = Rotation.UP.angle
                    image.show = UiShowType.RAW.name
                    image.active = Active.ACTIVE.ordinal
                    image.scanType = PreviewInfo.getScanType()
                    image.fromLocal = true
                    image.rawGuid = UUID.randomUUID().toString()
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id

                    // EXIF is read from the copy before any rewrite, so the orientation is the one
                    // the album file carried.
                    val exif = ExifInterface(copyGalleryFile.path)
                    val make = exif.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                    val exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val exifDegree = exifToDegrees(exifOrientation)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addFromAlbum: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                        // The rotated bitmap is compressed at quality 100 in the image's format
                        // before it is recycled, and those bytes feed the colored transform, so it
                        // works on upright pixels. Closing a ByteArrayOutputStream has no effect,
                        // so toByteArray still works afterwards.
                        val baos = ByteArrayOutputStream()
                        val compressFormat = ImageFormat2.fromMimeType(image.mime).compressFormat
                        rotatedBitmap.compress(compressFormat, 100, baos)
                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        baos.close()
                        bitmap.recycle()
                        rotatedBitmap.recycle()

                        // A colored-transform failure is only logged. The image is still added,
                        // carrying whatever colored fields the transform left.
                        runCatching {
                            val croppedData = baos.toByteArray()
                            transformOnlyColoredDocumentData(croppedData, image, false)
                        }.onFailure { e ->
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - exifDegree transformColored error: $e")
                            }
                        }
                    } else {
                        // No rotation needed: the copy is decoded and recompressed only to get
                        // bytes for the colored transform, and the file stays as copied.
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val baos = ByteArrayOutputStream()
                        val compressFormat = ImageFormat2.fromMimeType(mime).compressFormat
                        bitmap.compress(compressFormat, 100, baos)
                        baos.close()
                        bitmap.recycle()
                        runCatching {
                            val croppedData = baos.toByteArray()
                            transformOnlyColoredDocumentData(croppedData, image, false)
                        }.onFailure { e ->
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - transformColored error: $e")
                            }
                        }
                    }

                    // Length and hash are taken again because a rotation may have rewritten the
                    // file.
                    image.fileLength = copyGalleryFile.length()
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).blockingGet())
                    image.rawHash = rawHash

                    newImageList.add(image)
                    position++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Tracked once per album file, failed ones included.
                TrackingHelper.trackEvent("scannable",
                        "success_import_photo",
                        "file_scan")
            }

            // The preview count becomes the earlier active images plus the ones added now.
            PreviewInfo.imagesCount = previewImageSize + newImageList.size
            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - insert complete")
                    }
                    callback.onSuccess(it)
                })

    }

    /**
     * 消除笔/写字功能, 添加图片
     *
     * @param albumFiles 图册里批量选取的文件列表
     */
    fun addImageFromAlbumEraseWrite(
            isCopy: Boolean, albumFiles: MutableList<AlbumFile>,
            callback: AddImageCallback) {
        // Builds a raw Image per album file for erase write. Each file is turned upright,
        // compressed by EraseWriteUtil, then measured and hashed, and the callback gets the list
        // on the IO thread.
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            var previewImageSize = getPreviewImageFromDb(application).size
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - addAlbumEraseWrite: previewImageSize = $previewImageSize")
            }
            val newImageList = ArrayList<Image>(albumFiles.size)
            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addAlbumEraseWrite: albumFile.uriString = ${albumFile.uriString}")
                }

                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    val createdTime = System.currentTimeMillis()
                    // With isCopy, the album file is copied into a new preview file. Without it,
                    // the file at the URI's path is used, so the rotation and compression below
                    // rewrite that file itself. A URI with no path gives null.
                    val copyGalleryFile = if (isCopy) {
                        val currentUri = Uri.parse(albumFile.uriString)
                        val galleryFile =
                                MagicFileHelper.createPreviewFile(application, createdTime, extension)
                        MagicFileHelper.copyFile(application, currentUri, galleryFile)
                        galleryFile
                    } else {
                        val albumPath = Uri.parse(albumFile.uriString)?.path ?: ""
                        if (albumPath.isNotEmpty()) {
                            File(albumPath)
                        } else {
                            null
                        }
                    }
                    // return@forEach leaves the lambda for this element, so the album file is
                    // skipped entirely, tracking event included.
                    if (copyGalleryFile == null) return@forEach

                    val image = Image()
                    image.guid = UUID.randomUUID().toString()
                    image.documentGuid = PreviewInfo.documentGuid
                    image.fileName = copyGalleryFile.name
                    image.fileLength = copyGalleryFile.length()
                    image.mime = mime
                    image.createTime = createdTime
                    image.updateTime = createdTime
                    image.position = previewImageSize
                    image.rotation = Rotation.UP.angle
                    image.show = UiShowType.RAW.name
                    image.active = Active.ACTIVE.ordinal
                    image.scanType = PreviewInfo.getScanType()
                    image.fromLocal = true
                    image.rawGuid = UUID.randomUUID().toString()
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id

                    val exif = ExifInterface(copyGalleryFile.path)
                    val make = exif.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                    val exifOrientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                    )
                    val exifDegree = exifToDegrees(exifOrientation)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addAlbumEraseWrite: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val rotatedBitmap = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                        )

                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        bitmap.recycle()
                        rotatedBitmap.recycle()
                    }
                    // Compression rewrites the file in place after any rotation, so length and
                    // hash are read after it.
                    EraseWriteUtil.compressImageForEraseWrite(copyGalleryFile.path)

                    image.fileLength = copyGalleryFile.length()
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).blockingGet())
                    image.rawHash = rawHash

                    newImageList.add(image)
                    // previewImageSize doubles as the running position and advances only on
                    // success.
                    previewImageSize++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                TrackingHelper.trackEvent(
                        "scannable", "success_import_photo", "file_scan"
                )
            }

            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - addAlbumEraseWrite: newImageList.size = ${newImageList.size}")
            }
            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addAlbumEraseWrite insert complete")
                    }
                    callback.onSuccess(it)
                })
    }

    /**
     * 用于证件扫描, 添加图片
     *
     * @param albumFiles 图册里批量选取的文件列表
     */
    fun addImageFromAlbumForIdScan(
            isCopy: Boolean, albumFiles: MutableList<AlbumFile>, isCommonDoc: Boolean,
            callback: AddImageCallback
    ) {
        // Same steps as the erase-write album import, but without compression or tracking, and
        // isCommonDoc picks PreviewInfo.commonType over the current scan type. The callback gets
        // the list on the IO thread.
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            var previewImageSize = getPreviewImageFromDb(application).size
            val newImageList = ArrayList<Image>(albumFiles.size)
            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addImageFromAlbumForIdScan: albumFile.uriString = ${albumFile.uriString}")
                }

                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    val createdTime = System.currentTimeMillis()
                    // isCopy chooses between a copy in a new preview file and the file at the
                    // URI's path, used in place. A URI with no path gives null, and that file is
                    // skipped.
                    val copyGalleryFile = if (isCopy) {
                        val currentUri = Uri.parse(albumFile.uriString)
                        val galleryFile =
                                MagicFileHelper.createPreviewFile(application, createdTime, extension)
                        MagicFileHelper.copyFile(application, currentUri, galleryFile)
                        galleryFile
                    } else {
                        val albumPath = Uri.parse(albumFile.uriString)?.path ?: ""
                        if (albumPath.isNotEmpty()) {
                            File(albumPath)
                        } else {
                            null
                        }
                    }
                    if (copyGalleryFile == null) return@forEach

                    val image = Image()
                    image.guid = UUID.randomUUID().toString()
                    image.documentGuid = PreviewInfo.documentGuid
                    image.fileName = copyGalleryFile.name
                    image.fileLength = copyGalleryFile.length()
                    image.mime = mime
                    image.createTime = createdTime
                    image.updateTime = createdTime
                    image.position = previewImageSize
                    image.rotation = Rotation.UP.angle
                    image.show = UiShowType.RAW.name
                    image.active = Active.ACTIVE.ordinal
                    image.scanType =
                            if (isCommonDoc) PreviewInfo.commonType else PreviewInfo.getScanType()
                    image.fromLocal = true
                    image.rawGuid = UUID.randomUUID().toString()
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id

                    val exif = ExifInterface(copyGalleryFile.path)
                    val make = exif.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                    val exifOrientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
                    )
                    val exifDegree = exifToDegrees(exifOrientation)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addImageFromAlbumForIdScan: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val rotatedBitmap = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                        )

                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        bitmap.recycle()
                        rotatedBitmap.recycle()
                    }

                    // Measured and hashed after the optional rotation.
                    image.fileLength = copyGalleryFile.length()
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).blockingGet())
                    image.rawHash = rawHash

                    newImageList.add(image)
                    previewImageSize++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    callback.onSuccess(it)
                })
    }

    /**
     * Treats the album list as pairs. An even index is an original: it is copied in, turned
     * upright and hashed like the other album flows. The odd index after it is a transformed
     * version whose pixels are saved into a new preview file with show TRANSFORMED. Errors are
     * printed per entry and the rest continue.
     */
    private fun addImageFromAlbumForIdScan(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create(ObservableOnSubscribe<List<Image>> { emitter ->
            var previewImageCount = getPreviewImageFromDb(application).size
            // Only the initial capacity; the list grows past it as needed.
            var imageList = ArrayList<Image>(albumFiles.size /2 )
            
            // These hold values across loop steps: the even branch sets fileName, mime and
            // fileExt, and the odd branch after it reuses them.
            var documentGuid :String = ""
            var rawExt :String = ""
            var fileName= ""
            var scanType = PreviewInfo.getScanType()
            var mime = ""
            var rawHash = ""
            var fileExt = ""
            for(i in albumFiles.indices){
                try{

                    var albumFile = albumFiles[i]
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addFromAlbum: albumFile.uriString = " + albumFile.uriString)
                    }

                    // Example: [page.jpg, page-warped.jpg] gives two rows. The second takes the
                    // first's fileName and mime, and its decoded pixels are saved under fileExt in
                    // a new preview file. Every row uses previewImageCount as its position, and
                    // that value never advances here.
                    if(i%2 == 0){
                        //原图
                        fileExt = albumFile.path.substringAfterLast(".") // 得到文件扩展
                        if (fileExt.equals("webp",true)) {
                            fileExt = "png"
                        }
                        mime  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt) ?: ""
                        var fileCreateTime = System.currentTimeMillis()
                        var albumFileUri = Uri.parse(albumFile.uriString)
                        var localMimeFile = MagicFileHelper.createPreviewFile(application, fileCreateTime, fileExt)
                        MagicFileHelper.copyFile(application, albumFileUri, localMimeFile)

                        var image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.documentGuid
                        fileName = localMimeFile.name
                        image.fileName = fileName
                        image.fileLength = localMimeFile.length()
                        image.mime = mime
                        image.createTime = fileCreateTime
                        image.updateTime = fileCreateTime
                        image.position = previewImageCount
                        image.rotation = Rotation.UP.angle
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.getScanType()
                        image.fromLocal = true
                        image.rawGuid = UUID.randomUUID().toString()
                        image.rawExt = image.fileName.substringAfterLast(".")
                        image.rawUploaded = UploadState.LOCAL.id
                        image.rawState = CloudSyncState.UN_SYNC.id
                        //获取文件的 Exif 信息
                        val exifInterface = ExifInterface(localMimeFile.path)
                        var make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""

                        // 矫正方向
                        var exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        var exifDegree = exifToDegrees(exifOrientation)
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - addFromAlbum: exifOrientation = " + exifOrientation
                                    + ", exifDegree = " + exifDegree + ", make = " + make)
                        }
                        if (exifDegree > 0) {
                            var srcBitmap = BitmapFactory.decodeFile(localMimeFile.path)
                            var matrix = Matrix()
                            matrix.postRotate(exifDegree)
                            var bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
                            MagicFileHelper.saveNewFile(localMimeFile, image.mime, bitmap)
                            srcBitmap.recycle()
                            bitmap.recycle()
                        }
                        image.fileLength = localMimeFile.length()
                        rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(localMimeFile).blockingGet())
                        image.rawHash = rawHash
                        imageList.add(image)

                    }else{
                        //变换后的文件
                        var image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = documentGuid
                        image.fileName = fileName
                        image.mime = mime
                        image.createTime = System.currentTimeMillis()
                        image.updateTime = System.currentTimeMillis()
                        image.position = previewImageCount
                        image.rotation = Rotation.UP.angle
                        image.show = UiShowType.TRANSFORMED.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = scanType
                        image.fromLocal = true
                        var rawGuid = UUID.randomUUID().toString()
                        image.rawGuid = rawGuid
                        image.rawExt = rawExt
                        image.rawUploaded = UploadState.LOCAL.id
                        image.rawState = CloudSyncState.UN_SYNC.id
                        val transformFile = MagicFileHelper.createPreviewFile(application, System.currentTimeMillis(), fileExt)
                        // The odd file is decoded from its album path and saved in the mime of the
                        // even entry before it; only its length is recorded on the row.
                        MagicFileHelper.saveNewFile(transformFile, mime, BitmapFactory.decodeFile(albumFile.path))
                        image.fileLength = transformFile.length()
                        imageList.add(image)
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                }
                TrackingHelper.trackEvent("scannable", "success_import_photo", "file_scan")
            }
            // Posted once after the loop, so a progress listener reaches 100.
            RxBus.getDefault().post(SaveProgress(100))

            emitter.onNext(imageList)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - addImageFromAlbumForIdScan add complete")
                    }
                    callback.onSuccess(it)
                }, {
                    it.printStackTrace()
                })

    }

    /**
     * Saves a captured JPEG as one raw preview Image. It writes the JPEG to a preview file,
     * optionally crops it to the guide-line size around the picture's center, turns it upright
     * from EXIF and hashes the file. Progress goes out through RxBus from 10 to 100, and any
     * failure yields an empty list.
     */
    fun addImageFromCaptureOnlyRaw(jpeg: ByteArray, viewFinderVisibleRect: Rect?, guidelineRect: Rect?, callback: AddImageCallback) {
        Observable.create(ObservableOnSubscribe<List<Image>> { emitter ->
            try {
                // SaveProgress steps 10, 20, 40, 60, 70, 90 and 100 are posted as each stage
                // finishes; 100 is posted on the failure path too.
                RxBus.getDefault().post(SaveProgress(10))
                val previewImageCount = getPreviewImageFromDb(application).size
                RxBus.getDefault().post(SaveProgress(20))
                val time = System.currentTimeMillis()
                val bitmapWrapper = BitmapHelper.fromBytes(jpeg).build()
                val logForest = LogForest
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.log(Log.INFO, null, null, "magic - addImageFromCaptureOnlyRaw imageWrapper w:${bitmapWrapper.width},h:${bitmapWrapper.height}")
                }
                val storeFile = MagicFileHelper.createPreviewFile(application, time, bitmapWrapper.format.extension)
                bitmapWrapper.writeTo(storeFile)
                RxBus.getDefault().post(SaveProgress(40))

                val image = Image().apply {
                    guid = UUID.randomUUID().toString()
                    documentGuid = PreviewInfo.documentGuid
                    fileName = storeFile.name
                    fileLength = storeFile.length()
                    mime = bitmapWrapper.format.mimeType
                    createTime = time
                    updateTime = time
                    position = previewImageCount
                    rotation = Rotation.UP.angle
                    show = UiShowType.RAW.name
                    active = Active.ACTIVE.ordinal
                    scanType = PreviewInfo.getScanType()
                    fromLocal = true
                    // raw
                    rawGuid = UUID.randomUUID().toString()
                    rawExt = fileName.substringAfterLast(".")
                    rawUploaded = UploadState.LOCAL.id
                    rawState = CloudSyncState.UN_SYNC.id
                }
                RxBus.getDefault().post(SaveProgress(60))
                // 横屏情况下，需要修复不正常的Image
                val exifInterface = ExifInterface(storeFile.path)
                val exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                val exifDegree = exifToDegrees(exifOrientation)
                RxBus.getDefault().post(SaveProgress(70))
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.log(Log.INFO, null, null, "magic - addFromCapture: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                }
                // process raw by cropping
                if (logForest.isLoggable(Log.INFO, null)) {
                    logForest.log(Log.INFO, null, null, "magic - addImageFromCaptureOnlyRaw viewFinderVisibleRect = $viewFinderVisibleRect, guidelineRect = $guidelineRect")
                }
                // Decided before the crop but applied after it, so the crop uses the picture as
                // encoded and the rotation turns the cropped result.
                val needRotate = exifDegree > 0f
                var rawImageBytes = jpeg
                // The crop runs only when both rectangles are given. Otherwise the file stays as
                // written and rawImageBytes stays the original JPEG.
                if (null != viewFinderVisibleRect && null != guidelineRect) {
                    kotlin.runCatching {
                        // 处理倾斜拍摄误差
                        val matrix = Matrix().apply {
                            if (exifDegree > 0f) {
                                // 图片正常显示的时候要旋转角度
                                postRotate(exifDegree)
                            }
                        }
                        val cameraRect = RectF(viewFinderVisibleRect)
                        val guidelineCropRect = RectF(guidelineRect)
                        matrix.mapRect(cameraRect)
                        matrix.mapRect(guidelineCropRect)
                        // BitmapFactory ignores EXIF orientation, so this bitmap has the pixel
                        // layout stored in the JPEG.
                        val rawBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                        // 处理中心矩形的长宽
                        val bmpWidth = rawBitmap.width
                        val bmpHeight = rawBitmap.height
                        if (logForest.isLoggable(Log.INFO, null)) {
                            logForest.log(Log.INFO, null, null, "magic - addImageFromCaptureOnlyRaw  bmpWidth = $bmpWidth, bmpHeight = $bmpHeight")
                        }
                        // The crop size is the guide-line size scaled by the smaller of the
                        // bitmap-to-camera ratios. Example: a 4000x3000 bitmap and a 1000x800
                        // camera rect give ratios 4 and 3.75, so 3.75 is used. An 800x500 guide
                        // line becomes 3000x1875, and the crop starts at 4000/2 - 3000/2 = 500,
                        // 3000/2 - 1875/2 = 563.
                        val centerPicturePoint = createCenterPicturePoint(bmpWidth, bmpHeight, cameraRect.width().toInt(), cameraRect.height().toInt(), guidelineCropRect.width().toInt(), guidelineCropRect.height().toInt())
                        val newRawBitmap = Bitmap.createBitmap(
                            rawBitmap,
                            (bmpWidth / 2 - centerPicturePoint.x / 2),
                            (bmpHeight / 2 - centerPicturePoint.y / 2),
                            centerPicturePoint.x,
                            centerPicturePoint.y
                        )
                        // The crop overwrites the stored file, and its JPEG bytes at quality 100
                        // become rawImageBytes for the rotation step.
                        MagicFileHelper.saveNewFile(storeFile, image.mime, newRawBitmap)
                        val baos = ByteArrayOutputStream()
                        newRawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        rawImageBytes = baos.toByteArray()
                        baos.close()
                        newRawBitmap.recycle()
                    }.onFailure {
                        val errorLogForest = LogForest
                        if (errorLogForest.isLoggable(Log.ERROR, null)) {
                            errorLogForest.log(Log.ERROR, null, null, "magic - addImageFromCaptureOnlyRaw cropFrame exception:$it")
                        }
                    }
                }
                // The rotation decodes rawImageBytes, cropped or original, and overwrites the
                // stored file with the upright result.
                if (needRotate) {
                    val rawBitmap = BitmapFactory.decodeByteArray(rawImageBytes, 0, rawImageBytes.size)
                    val matrix = Matrix().apply {
                        postRotate(exifDegree)
                    }
                    val mRawBitmap = Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)
                    MagicFileHelper.saveNewFile(storeFile, image.mime, mRawBitmap)
                    rawBitmap.recycle()
                    mRawBitmap.recycle()
                }
                // Length and hash describe the file after crop and rotation.
                image.fileLength = storeFile.length()
                image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(storeFile).blockingGet())
                RxBus.getDefault().post(SaveProgress(90))
                emitter.onNext(arrayListOf(image))
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure at any stage emits an empty list instead of throwing, so it reaches
                // onSuccess.
                emitter.onNext(arrayListOf<Image>())
            }
            RxBus.getDefault().post(SaveProgress(100))
            emitter.onComplete()
        })
                .onErrorReturn {
                    it.printStackTrace()
                    ArrayList<Image>(0)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val logForest = LogForest
                    if (logForest.isLoggable(Log.INFO, null)) {
                        logForest.log(Log.INFO, null, null, "magic - insert complete")
                    }
                    callback.onSuccess(it)
                }, {
                    callback.onError()
                })
    }

    /**
     * Holds the subscriptions of the PDF import methods and of addPdfToRecent with a callback.
     */
    private val disposer: CompositeDisposable = CompositeDisposable()

    /**
     * Renders every page of every picked PDF into a JPEG preview file and builds one Image per
     * page, shown as GEN. Positions continue after the active preview images and across PDFs. A
     * PDF that fails is printed and skipped, and the callback gets the list on the main thread.
     */
    fun addImageFromPdf(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create<List<Image>> {

            val start = getPreviewImageFromDb(application).size
            var index = start

            val list = mutableListOf<Image>()
            val fileList = LinkedList<Pair<Long, File>>()

            // Integer division of the screen density. Example: 420 dpi gives 4, so a 612x792 page
            // renders at 2448x3168, and 160 dpi gives 1. A density under 100 gives 0; createBitmap
            // then rejects the zero size and runCatching skips that PDF.
            val scale = application.resources.displayMetrics.densityDpi / 100

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addFromPdf: albumFile.uriString = ${albumFile.getUriString()}")
                }
                // 只处理当前 PDF 的页面
                fileList.clear()
                kotlin.runCatching {
                    val pfd = application.contentResolver.openFileDescriptor(
                        Uri.parse(albumFile.getUriString()),
                        "r"
                    )
                    // use closes the descriptor and the renderer even when rendering throws; a
                    // null descriptor skips the PDF without error.
                    pfd?.use { p ->
                        PdfRenderer(p).use { pdfRenderer ->
                            val pageCount = pdfRenderer.pageCount
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - addFromPdf: pageCount = $pageCount")
                            }
                            if (pageCount > 0) {
                                for (i in 0 until pageCount) {
                                    val page = pdfRenderer.openPage(i)
                                    val w = page.width * scale
                                    val h = page.height * scale
                                    val bitmap =
                                        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                                    // The white fill gives transparent PDF areas a white
                                    // background in the JPEG. setBitmap(null) detaches the canvas
                                    // before the page renders into the bitmap.
                                    val canvas = Canvas(bitmap)
                                    canvas.drawColor(Color.WHITE)
                                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                                    canvas.setBitmap(null)

                                    // Closed in finally because PdfRenderer keeps only one page
                                    // open at a time, and the next openPage would fail otherwise.
                                    try {
                                        page.render(
                                            bitmap,
                                            Rect(0, 0, w, h),
                                            null,
                                            PdfRenderer.Page.RENDER_MODE_FOR_PRINT
                                        )
                                    } finally {
                                        page.close()
                                    }

                                    // One timestamp names the file and becomes the image's
                                    // createTime.
                                    val now = System.currentTimeMillis()
                                    val target = MagicFileHelper.createPreviewFile(
                                        application,
                                        now,
                                        ImageFormat2.JPEG.getExtension()
                                    )
                                    // The bitmap is recycled right after encoding, so each page's
                                    // memory is freed before the next page renders.
                                    val jpgBytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                                    ScanFileUtils.copy(jpgBytes, target)
                                    bitmap.recycle()
                                    fileList.add(Pair(now, target))
                                }
                            }
                        }
                    }

                    // substringAfterLast strips any leading dot from the JPEG extension before the
                    // mime lookup.
                    fileList.forEach { (first, second) ->
                        val fullExt = ImageFormat2.JPEG.getExtension()
                        val ext = fullExt.substringAfterLast(".")
                        val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                ?: ""

                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - addFromPdf: extension = $ext, mime = $mime")
                        }

                        val image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.documentGuid
                        image.fileName = second.name
                        image.fileLength = second.length()
                        image.mime = mime
                        image.createTime = first
                        image.position = index
                        image.rotation = Rotation.UP.angle
                        // 生成图片后，默认展示生成图片
                        image.show = UiShowType.GEN.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.getScanType()
                        image.rawState = CloudSyncState.UN_SYNC.id
                        image.fromLocal = true

                        // The generated page is the image's own file (fileName, shown through
                        // getImageFile), so its sync columns are the raw ones.
                        image.rawGuid = UUID.randomUUID().toString()
                        // The MD5 of the written JPEG is stored as rawHash, and rawExt is taken
                        // from the generated file name.
                        val md5 = FileUtils.getFileMD5(second).blockingGet()
                        image.rawHash = FileUtils.bytesToHex(md5)
                        image.rawExt = image.fileName.substringAfterLast(".")
                        image.rawUploaded = UploadState.LOCAL.id

                        list.add(image)

                        index++
                    }

                }.onFailure {
                    it.printStackTrace()
                }
            }
            // Emitted after all PDFs, with the rows of those that worked.
            it.onNext(list)
            it.onComplete()
        }
            .onErrorReturn {
                it.printStackTrace()
                ArrayList<Image>(0)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addFromPdf complete")
                }
                callback.onSuccess(it)
            }, {
                it.printStackTrace()
                callback.onFailed(it.message)
            }).addTo(disposer)
    }

    /**
     * Same rendering as addImageFromPdf, with three differences: RENDER_MODE_FOR_DISPLAY, a catch
     * of Exception per PDF instead of runCatching, and rows shown RAW whose updateTime equals
     * createTime.
     */
    fun addImageFromPdfOnlyRaw(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create<List<Image>> {

            val start = getPreviewImageFromDb(application).size
            var index = start

            val list = mutableListOf<Image>()
            val fileList = LinkedList<Pair<Long, File>>()

            // Same integer density scale as addImageFromPdf. A density under 100 gives 0,
            // createBitmap throws, and the catch below skips that PDF.
            val scale = application.resources.displayMetrics.densityDpi / 100

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addFromPdfOnlyRaw: albumFile.uriString = ${albumFile.getUriString()}")
                }
                // 只处理当前 PDF 的页面
                fileList.clear()
                try {
                    val pfd = application.contentResolver.openFileDescriptor(
                        Uri.parse(albumFile.getUriString()),
                        "r"
                    )
                    pfd?.use { p ->
                        PdfRenderer(p).use { pdfRenderer ->
                            val pageCount = pdfRenderer.pageCount
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - addFromPdfOnlyRaw: pageCount = $pageCount")
                            }
                            if (pageCount > 0) {
                                for (i in 0 until pageCount) {
                                    val page = pdfRenderer.openPage(i)
                                    val w = page.width * scale
                                    val h = page.height * scale
                                    val bitmap =
                                        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                                    val canvas = Canvas(bitmap)
                                    canvas.drawColor(Color.WHITE)
                                    canvas.drawBitmap(bitmap, 0f, 0f, null)
                                    canvas.setBitmap(null)

                                    try {
                                        page.render(
                                            bitmap,
                                            Rect(0, 0, w, h),
                                            null,
                                            PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                        )
                                    } finally {
                                        // Closed in finally so the next openPage can open a page.
                                        page.close()
                                    }

                                    val now = System.currentTimeMillis()
                                    val target = MagicFileHelper.createPreviewFile(
                                        application,
                                        now,
                                        ImageFormat2.JPEG.getExtension()
                                    )
                                    val jpgBytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                                    ScanFileUtils.copy(jpgBytes, target)
                                    bitmap.recycle()
                                    fileList.add(Pair(now, target))
                                }
                            }
                        }
                    }

                    // Builds rows for this PDF's pages only, in page order, each with the page's
                    // timestamp as createTime and updateTime.
                    fileList.forEach { (first, second) ->
                        val fullExt = ImageFormat2.JPEG.getExtension()
                        val ext = fullExt.substringAfterLast(".")
                        val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                ?: ""

                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "magic - addFromPdfOnlyRaw: extension = $ext, mime = $mime")
                        }

                        val image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.documentGuid
                        image.fileName = second.name
                        image.fileLength = second.length()
                        image.mime = mime
                        image.createTime = first
                        image.updateTime = first
                        image.position = index
                        image.rotation = Rotation.UP.angle
                        // 纯原图格式
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.getScanType()
                        image.fromLocal = true

                        image.rawGuid = UUID.randomUUID().toString()
                        val md5 = FileUtils.getFileMD5(second).blockingGet()
                        image.rawHash = FileUtils.bytesToHex(md5)
                        image.rawExt = image.fileName.substringAfterLast(".")
                        image.rawUploaded = UploadState.LOCAL.id
                        image.rawState = CloudSyncState.UN_SYNC.id

                        list.add(image)

                        index++
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            it.onNext(list)
            it.onComplete()
        }
            .onErrorReturn {
                it.printStackTrace()
                ArrayList<Image>(0)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - addFromPdfOnlyRaw complete")
                }
                callback.onSuccess(it)
            }, {
                it.printStackTrace()
                callback.onFailed(it.message)
            }).addTo(disposer)
    }

    // ================================ 最近文档 ================================

    fun addPdfToRecent(pdfFileUri: Uri, document: Document?, callback: AddDocumentCallback?) {
        // Saves a PDF file as a recent document. emitPdfDocument emits a Document with no guid
        // when nothing was saved, and the subscriber turns that into onFailed; a saved document
        // goes to onSuccess on the main thread.
        Observable.create<Document> { emitter ->
            emitPdfDocument(pdfFileUri, document, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.guid.isNullOrEmpty()) {
                    callback?.onFailed()
                } else {
                    callback?.onSuccess(it)
                }
            }, {
                it.printStackTrace()
                callback?.onFailed(it.message)
            })
            .addTo(disposer)
    }

    /**
     * Has three outcomes. A document with a guid whose first stored image differs from the file in
     * length or MD5 gets the file moved into the PDF directory under a new image guid, a new image
     * row, its old image marked DEAD and an updated document row. A match, a missing file or a
     * document with no images emits an empty Document. Without a guid, a new document and image
     * are created when the file exists. The scanner is released before every emit.
     */
    private fun emitPdfDocument(pdfFileUri: Uri, document: Document?, emitter: ObservableEmitter<in Document>) {
        var data = document ?: Document()
        // The file path comes from the URI's path; a path that names no existing file leads to the
        // empty Document.
        val path = pdfFileUri.path.toString()
        if (!document?.guid.isNullOrEmpty()) {
            // 旧文档的更新：如果文件大小和MD5均一致，则认为是旧文档，不更新
            val images = MagicDatabase.instance().imageDao()
                .loadImagesByDocumentGuidSync(document!!.guid!!)
            val pdfFile = File(path)
            if (images.isNotEmpty() && pdfFile.exists()) {
                // The first stored row is used whatever its active state.
                val image = images.first()
                val fileLength = pdfFile.length()
                val md5 = FileUtils.getFileMD5(pdfFile).blockingGet()
                val fileMd5 = FileUtils.bytesToHex(md5)
                // Example: the same length with a different MD5 counts as changed and takes this
                // branch; equal length and MD5 mean the file is already saved.
                if (fileLength != image.fileLength || fileMd5 != image.rawHash) {

                    // document 表更新
                    document.userId = ScannerUserUtil.getUserId()
                    document.updateTime = System.currentTimeMillis()
                    document.scanType = PreviewInfo.pdfType
                    document.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    document.fromLocal = true
                    document.dirty = ModifyState.DIRTY.ordinal
                    document.active = Active.ACTIVE.ordinal
                    document.syncState = CloudSyncState.UN_SYNC.id

                    // image 表新增
                    val newImage = Image()
                    newImage.guid = UUID.randomUUID().toString()
                    newImage.documentGuid = document.guid
                    newImage.fileName = newImage.guid + ".pdf"
                    newImage.createTime = document.shareTime
                    newImage.updateTime = document.updateTime
                    newImage.show = ""
                    newImage.active = Active.ACTIVE.ordinal
                    newImage.scanType = document.scanType
                    newImage.fromLocal = true
                    newImage.rawUploaded = UploadState.LOCAL.id
                    newImage.rawState = CloudSyncState.UN_SYNC.id

                    val dstFile = File(MagicFileHelper.getPdfDir(), newImage.guid + ".pdf")
                    // renameTo moves the file and its result is not checked. pdfFile still names
                    // the old path, so the extension below comes from the original name.
                    pdfFile.renameTo(dstFile)
                    newImage.fileName = dstFile.name
                    val pdfFileName = pdfFile.name
                    val ext = pdfFileName.substringAfterLast(".")
                    val mime =
                        MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    // A missing mime mapping falls back to application/pdf.
                    newImage.mime = mime ?: "application/pdf"
                    newImage.rawExt = ext
                    newImage.fileLength = fileLength
                    newImage.rawHash = fileMd5

                    // The new row is inserted before the old one is marked DEAD and the document
                    // is updated.
                    MagicDatabase.instance().imageDao().insert(newImage)

                    // 更新旧 Image
                    image.active = Active.DEAD.ordinal
                    image.updateTime = document.updateTime
                    MagicDatabase.instance().imageDao().update(image)

                    MagicDatabase.instance().documentDao().update(document)

                } else {
                    // No change: an empty Document is emitted, which addPdfToRecent with a
                    // callback reports as onFailed.
                    data = Document()
                }
            } else {
                data = Document()
            }
        } else {

            // 新文档的更新
            data = Document().apply {
                guid = UUID.randomUUID().toString()
                userId = ScannerUserUtil.getUserId()
                // The title starts as the last path segment and is replaced below by the file name
                // without extension when the file exists.
                title = path.substringAfterLast("/")
                count = 1
                shareTo = MagicShareTo.NONE.name
                dirty = ModifyState.DIRTY.ordinal
                active = Active.ACTIVE.ordinal
                syncState = CloudSyncState.UN_SYNC.id
                scanType = PreviewInfo.pdfType
                shareTime = System.currentTimeMillis()

                updateTime = shareTime
                localSaveDays = ScannerUserUtil.getLocalSaveDays()
                fromLocal = true
            }

            val image = Image().apply {
                guid = UUID.randomUUID().toString()
                documentGuid = data.guid
                // The initial file name is built from the image guid, the same name the file gets
                // in the PDF directory.
                fileName = guid + ".pdf"
                createTime = data.shareTime
                updateTime = data.updateTime
                show = ""
                active = Active.ACTIVE.ordinal
                scanType = data.scanType
                fromLocal = true
                rawUploaded = UploadState.LOCAL.id
                rawState = CloudSyncState.UN_SYNC.id
            }

            val pdfFile = File(path)
            if (pdfFile.exists()) {
                val dstFile = File(MagicFileHelper.getPdfDir(), image.guid + ".pdf")
                pdfFile.renameTo(dstFile)
                image.fileName = dstFile.name
                // Length and hash are read from the moved file.
                image.fileLength = dstFile.length()
                val md5 = FileUtils.getFileMD5(dstFile).blockingGet()
                image.rawHash = FileUtils.bytesToHex(md5)

                val pdfFileName = pdfFile.name
                val pdfFileNameWithoutExt = MagicFileHelper.getFilenameWithoutExtension(pdfFileName) ?: pdfFileName
                val ext = pdfFileName.substringAfterLast(".")
                val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                data.title = pdfFileNameWithoutExt
                image.mime = mime ?: "application/pdf"
                image.rawExt = ext

                MagicDatabase.instance().imageDao().insert(image)
                MagicDatabase.instance().documentDao().insert(data)
            } else {
                // File missing: nothing is inserted and an empty Document is emitted.
                data = Document()
            }
        }
        ScannerRegistry.getScanner().release()
        emitter.onNext(data)
        emitter.onComplete()
    }

    /**
     * Every call appends its subscription here; finished ones are dropped on the next add.
     */
    private var disposables: ArrayList<Disposable> = object : ArrayList<Disposable>() {
        // Locks on the list itself, and only add is synchronized; other list operations take no
        // lock.
        override fun add(element: Disposable): Boolean = synchronized(this) {
            removeAll { it.isDisposed }
            super.add(element)
        }
    }

    /**
     * Loads the current user's documents in the order orderType selects and keeps only ACTIVE
     * ones. It sets recentDocumentCount to that number before calling back on the main thread; an
     * error gives an empty list, which sets the count to 0.
     */
    @AnyThread
    fun getDocumentList(orderType: OrderType, callback: LoadCallback? = null){
        disposables.add(
            Observable.create<List<Document>> {
                // Each OrderType maps to one DAO query. This when is an expression with no else,
                // so every new OrderType value needs its own branch.
                val documentList = when(orderType){
                    OrderType.CREATE_DESC -> MagicDatabase.instance().documentDao().loadAllDocumentsSync(ScannerUserUtil.getUserId())
                    OrderType.CREATE_ASC -> MagicDatabase.instance().documentDao().loadAllDocumentsAsc(ScannerUserUtil.getUserId())
                    OrderType.UPDATE_DESC -> MagicDatabase.instance().documentDao().loadAllDocumentsUpdateTimeDesc(ScannerUserUtil.getUserId())
                    OrderType.UPDATE_ASC -> MagicDatabase.instance().documentDao().loadAllDocumentsUpdateTimeAsc(ScannerUserUtil.getUserId())
                }
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - documentList = ${documentList}")
                }
                val list = ArrayList<Document>()
                for(doc in documentList){
                    if(doc.active == Active.ACTIVE.ordinal){
                        list.add(doc)
                    }
                }
                it.onNext(list)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); ArrayList<Document>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - loadData it.size = ${it.size}")
                    }
                    PreviewInfo.recentDocumentCount.set(it.size)
                    callback?.onResponse(it)
                })
    }

    /**
     * Sets recentDocumentCount from the current user's documents on the IO thread. The empty
     * subscribe only starts the work, and errors are printed.
     */
    @MainThread
    fun initDocuments(){
        disposables.add(
            Observable.fromCallable {
                val userId = ScannerUserUtil.getUserId()
                val documentList = MagicDatabase.instance().documentDao().loadAllDocumentsSync(userId)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - initDocuments size = ${documentList.size}, documentList = $documentList")
                }
                // Counts only ACTIVE documents, as getDocumentList does.
                PreviewInfo.recentDocumentCount.set(documentList.count { it.active == Active.ACTIVE.ordinal })
            }.onErrorReturn { it.printStackTrace(); Unit }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe() )
    }

    /**
     * Saves a table OCR result as a document. An error becomes an empty Document, and
     * callback.onSuccess runs on the main thread in either case.
     */
    @WorkerThread
    fun addTableOcrToRecent(documentGuid: String, tableOcrFileName: String, image: Image, callback: AddCallback){
        disposables.add(
            Observable.create<Document> {
                emitTableOcrDocument(documentGuid, tableOcrFileName, image, it)

            }.onErrorReturn { it.printStackTrace(); Document() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback.onSuccess()
                } )
    }

    /**
     * Inserts three rows: the given image under the table OCR scan type, an Excel row for the same
     * document, and the document itself. It then clears preview info and releases the scanner
     * before emitting.
     */
    private fun emitTableOcrDocument(documentGuid: String, tableOcrFileName: String, image: Image, emitter: ObservableEmitter<in Document>) {
            val addDocument = Document()
            addDocument.guid = documentGuid
            addDocument.userId = ScannerUserUtil.getUserId()
            addDocument.title = tableOcrFileName
            addDocument.count = 1
            addDocument.shareTo = MagicShareTo.NONE.name
            addDocument.shareTime = System.currentTimeMillis()
            addDocument.updateTime = addDocument.shareTime
            addDocument.scanType = PreviewInfo.tableOcrType
            addDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
            addDocument.fromLocal = true
            addDocument.dirty = ModifyState.DIRTY.ordinal
            addDocument.active = Active.ACTIVE.ordinal
            addDocument.syncState = CloudSyncState.UN_SYNC.id

            // The image keeps its own guid and documentGuid; only scanType and updateTime are set.
            image.scanType = PreviewInfo.tableOcrType
            image.updateTime = addDocument.updateTime
            MagicDatabase.instance().imageDao().insert(image)

            val excelImage = Image()
            excelImage.guid = UUID.randomUUID().toString()
            excelImage.documentGuid = addDocument.guid
            // Default name built from the title and the Excel extension, kept when the Excel file
            // is not found.
            excelImage.fileName = "${addDocument.title}${ConvertFileType.EXCEL.extension}"
            excelImage.createTime = addDocument.shareTime
            excelImage.updateTime = addDocument.updateTime
            excelImage.active = addDocument.active
            excelImage.scanType = addDocument.scanType

            excelImage.rawExt = "xlsx"
            excelImage.rawUploaded = UploadState.LOCAL.id
            excelImage.rawState = CloudSyncState.UN_SYNC.id
            // The Excel file is looked up from the given image's documentGuid and fileName. When
            // it exists, its real name, length, MD5, extension and mime replace the defaults.
            val excel = MagicFileHelper.getTableOcrExcelFile(image.documentGuid, image.fileName)
            if (excel != null && excel.exists()){
                excelImage.fileLength = excel.length()
                excelImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(excel).blockingGet())
                excelImage.fileName = excel.name
                val excelExt = excel.name.substringAfterLast(".")
                // mime falls back to the xlsx type when the platform has no mapping.
                excelImage.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(excelExt) ?: "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                excelImage.rawExt = excelExt
            }
            MagicDatabase.instance().imageDao().insert(excelImage)

            MagicDatabase.instance().documentDao().insert(addDocument)
            cleanPreviewInfo()
            ScannerRegistry.getScanner().release()
            emitter.onNext(addDocument)
            emitter.onComplete()
    }

    /**
     * Same flow as addTableOcrToRecent for a translation result. Errors become an empty Document
     * and the callback still gets onSuccess.
     */
    @WorkerThread
    fun addTranslateOcrToRecent(documentGuid: String, translateOcrFileName: String, image: Image, callback: AddCallback){
        disposables.add(
            Observable.create<Document> {
                emitTranslateOcrDocument(documentGuid, translateOcrFileName, image, it)

            }.onErrorReturn { it.printStackTrace(); Document() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback.onSuccess()
                } )
    }

    /**
     * Inserts the given image with the translate OCR scan type and a new document under
     * documentGuid, then clears preview info and releases the scanner.
     */
    private fun emitTranslateOcrDocument(documentGuid: String, translateOcrFileName: String, image: Image, emitter: ObservableEmitter<in Document>) {
            val addDocument = Document()
            addDocument.guid = documentGuid
            addDocument.userId = ScannerUserUtil.getUserId()
            addDocument.title = translateOcrFileName
            addDocument.count = 1
            addDocument.shareTo = MagicShareTo.NONE.name
            addDocument.shareTime = System.currentTimeMillis()
            addDocument.updateTime = addDocument.shareTime
            addDocument.scanType = PreviewInfo.translateOcrType
            addDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
            addDocument.fromLocal = true
            addDocument.dirty = ModifyState.DIRTY.ordinal
            addDocument.active = Active.ACTIVE.ordinal
            addDocument.syncState = CloudSyncState.UN_SYNC.id

            image.scanType = PreviewInfo.translateOcrType
            image.updateTime = addDocument.updateTime
            MagicDatabase.instance().imageDao().insert(image)
            MagicDatabase.instance().documentDao().insert(addDocument)
            cleanPreviewInfo()
            ScannerRegistry.getScanner().release()
            emitter.onNext(addDocument)
            emitter.onComplete()
    }

    /**
     * Appends the active images of the given documents to the preview. Each image's files are
     * copied into new preview files, and the in-memory Image is re-pointed at the preview
     * document, with positions continuing after the current preview. The images go to
     * PreviewInfo.addAll; this method writes no image rows.
     */
    @WorkerThread
    fun restoreToPreview(documentList: List<Document>, callback: AddCallback){
        disposables.add(
            Observable.create<Boolean> {
                // Also loads the preview guid that the copies are filed under.
                var index = getPreviewImageFromDb(application).size
                // A single restored document keeps its image guids; several get fresh ones
                val singleDocument = documentList.size <= 1
                for(document in documentList){
                    val restoreImageList = ArrayList<Image>()
                    val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                    for(image in imageList){
                        if(image.active == Active.ACTIVE.ordinal){
                            restoreImageList.add(image)
                        }
                    }
                    // Deletes this document's DEAD rows and files; the active images collected
                    // above stay.
                    cleanDeadImages(imageList)
                    restoreImageList.forEach { image ->
                        try{
                            val ext = image.fileName.substringAfterLast(".")
                            val currentTimeMillis = System.currentTimeMillis()
                            var rawFile = MagicFileHelper.getImageFile(image)
                            // The raw file is copied into a preview file named from the current
                            // time. buildForRawInfo then points the image at the copy with a new
                            // rawGuid, length, hash, extension and mime.
                            rawFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, ext).also {
                                MagicFileHelper.copyFile(rawFile, it)
                            }
                            image.show = UiShowType.RAW.name
                            buildForRawInfo(image, rawFile)

                            // A colored file that exists is copied and made the shown version. A
                            // name whose file is missing leaves the old name on the image.
                            if(!TextUtils.isEmpty(image.coloredFileName)){
                                var coloredFile = MagicFileHelper.getColoredFile(image)
                                if(coloredFile.exists()){
                                    coloredFile = MagicFileHelper.createColoredFile(PreviewInfo.documentGuid, currentTimeMillis, ext).also {
                                        MagicFileHelper.copyFile(coloredFile, it)
                                    }
                                    image.coloredFileName = coloredFile.name
                                    image.show = UiShowType.COLORED.name
                                    buildForColoredInfo(image, coloredFile)
                                }
                            }

                            // Runs after the colored step, so an image with both edited files ends
                            // with show ENHANCE.
                            if(!TextUtils.isEmpty(image.enhanceFileName)){
                                var enhanceFile = MagicFileHelper.getEnhanceFile(image)
                                if(enhanceFile.exists()){
                                    enhanceFile = MagicFileHelper.createEnhanceFile(PreviewInfo.documentGuid, currentTimeMillis, ext).also {
                                        MagicFileHelper.copyFile(enhanceFile, it)
                                    }
                                    image.enhanceFileName = enhanceFile.name
                                    image.show = UiShowType.ENHANCE.name
                                }
                            }

                            // A kept guid means the stored row is still found by guid when the
                            // preview is saved, so getRestoreDocumentGuid returns the original
                            // document and the save merges into it. Fresh guids find no stored
                            // row, and the save falls back to the persisted restore guid.
                            image.guid = if (singleDocument) image.guid else UUID.randomUUID().toString()
                            image.documentGuid = PreviewInfo.documentGuid

                            image.createTime = currentTimeMillis
                            image.updateTime = currentTimeMillis
                            image.position = index
                            image.active = Active.ACTIVE.ordinal
                            image.scanType = PreviewInfo.getScanType()
                            // The filter is reset to the original, with zero progress, on every
                            // restored image.
                            image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                            image.filterProgress = 0
                        }catch (ex: Exception){
                            ex.printStackTrace()
                        }
                        // Advances even when copying failed, so positions follow the document
                        // order.
                        index++
                    }
                    // The restored images, including any whose copy failed partway, are added to
                    // PreviewInfo.
                    PreviewInfo.addAll(restoreImageList)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - insert success")
                    }
                }

                it.onNext(true)
                it.onComplete()

            }.onErrorReturn { it.printStackTrace(); false }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - restore complete")
                    }
                    callback.onSuccess()
                } )
    }

    /**
     * Loads the active preview images on the IO thread. On the main thread it sets
     * PreviewInfo.imagesCount to their number, then calls back; errors give an empty list and a
     * count of 0.
     */
    @MainThread
    fun getPreviewImageList(callback: PreviewCallback){
        disposables.add(
            Observable.create<List<Image>> {
                val previewImageList = getPreviewImageFromDb(application)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - getPreviewImageList: previewImageList = $previewImageList")
                }
                it.onNext(previewImageList)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); ArrayList<Image>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - load imageList size = ${it.size}")
                    }
                    PreviewInfo.imagesCount = it.size
                    callback.onResponse(it)
                })
    }

    /**
     * A null context returns an empty list without touching PreviewInfo. Otherwise it loads the
     * preview guid, returns that document's ACTIVE images and deletes its DEAD rows and files.
     * Many flows call it first, both for the count and for the guid it loads.
     */
    @WorkerThread
    private fun getPreviewImageFromDb(context: Context?): MutableList<Image> {
        if (context == null) return ArrayList(0)
        PreviewInfo.loadPreviewGuid(context)
        val documentGuid = PreviewInfo.documentGuid

        val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(documentGuid)
        val list = ArrayList<Image>()
        for(it in imageList){
            if(it.active == Active.ACTIVE.ordinal){
                list.add(it)
            }
        }
        cleanDeadImages(imageList)
        return list
    }

    // Falls back to the stored restore guid, then clears the stored one
    private fun getRestoreDocumentGuid(previewImageList: List<Image>): String {
        // Example: stored rows from document D give D, and a persisted restore guid R is then
        // cleared without being used; no rows gives R. The scanner is notified whenever the
        // persisted guid is cleared.
        var documentGuid = if (previewImageList.isNotEmpty()) previewImageList.first().documentGuid else ""
        if (documentGuid.isEmpty()) {
            documentGuid = PreviewInfo.getRestoreDocumentGuid(application)
        }
        if (PreviewInfo.getRestoreDocumentGuid(application).isNotEmpty()) {
            PreviewInfo.setRestoreDocumentGuid(application, "")
            ScannerRegistry.getScanner().onRestoreCleared()
        }
        return documentGuid
    }

    /**
     * Scales the guide-line size (xInScreen, yInScreen) by the smaller of the two picture-to-view
     * ratios, so the crop keeps the guide line's aspect ratio; the worked numbers are at the call
     * in addImageFromCaptureOnlyRaw.
     */
    private fun createCenterPicturePoint(savePictureWidth: Int, savePictureHeight: Int, textureWidth: Int,
                                         textureHeight: Int, xInScreen: Int, yInScreen: Int): Point {
        val wRate = savePictureWidth.toFloat() / textureWidth
        val hRate = savePictureHeight.toFloat() / textureHeight
        val ratio = if (wRate <= hRate) wRate else hRate
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - createCenterPictureRect wRate:$wRate,hRate:$hRate, ratio:$ratio")
        }
        return Point((xInScreen * ratio).toInt(), (yInScreen * ratio).toInt())
    }

    /**
     * Deletes the DEAD rows among the given images from the table, then their files. A null, empty
     * or all-active list does nothing.
     */
    private fun cleanDeadImages(imageList: List<Image>?){
        if (imageList.isNullOrEmpty()) return

        val list = ArrayList<Image>()
        imageList.forEach {
            if (it.active == Active.DEAD.ordinal) {
                list.add(it)
            }
        }
        if (list.isEmpty()) return

        MagicDatabase.instance().imageDao().deleteList(list)
        list.forEach {
            MagicFileHelper.deleteFilesForImage(it)
        }
    }

    /**
     * Soft delete: each document and its images are marked DEAD and the document also DIRTY, while
     * the files stay on disk. On success, recentDocumentCount drops by the number of documents
     * passed in, on the main thread; an error calls onFailure.
     */
    fun deleteDocuments(documentList: List<Document>, clearPreviewInfo: Boolean = true, callback: DeleteCallback){
        val deleteCount = documentList.size
        disposables.add(
            Observable.create<Boolean> {
                documentList.forEach { document ->
                    document.active = Active.DEAD.ordinal
                    document.dirty = ModifyState.DIRTY.ordinal
                    MagicDatabase.instance().documentDao().update(document)

                    val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                    imageList.forEach { image ->
                        image.active = Active.DEAD.ordinal
                    }
                    MagicDatabase.instance().imageDao().update(imageList)
                }

                // clearPreviewInfo defaults to true; the scanner is released either way.
                if(clearPreviewInfo){
                    cleanPreviewInfo()
                }
                ScannerRegistry.getScanner().release()
                it.onNext(true)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); false }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - delete complete")
                    }
                    if(it){
                        PreviewInfo.recentDocumentCount.addAndGet(-deleteCount)
                        callback.onSuccess()
                    }else{
                        callback.onFailure()
                    }
                })
    }

    /**
     * Hard delete of the preview document: its image rows and files are removed and cached preview
     * info is cleared, with the callback on the main thread.
     */
    fun deleteAllPreviewImage(callback: DeleteCallback){
        disposables.add(
            Observable.create<Boolean> {

                MagicDatabase.instance().imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
                MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                cleanPreviewInfo()
                it.onNext(true)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); false }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if(it){
                        callback.onSuccess()
                    }else{
                        callback.onFailure()
                    }
                })
    }

    /**
     * 将文档图片另存到最近文档中
     */
    fun addEraseWriteToRecent(documentName: String, imageList: List<Image>, callback: AddDocumentCallback?) {
        // Runs addEraseWriteToRecentEmitter on the IO thread and delivers on the main thread.
        // onErrorReturn sits after observeOn, so the error handler also runs on the main thread.
        val disposable = Observable.create<Document> { emitter ->
            addEraseWriteToRecentEmitter(imageList, this, documentName, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> addEraseWriteToRecentError(e) }
            .subscribe { document -> addEraseWriteToRecentSuccess(callback, document) }
        mDisposables.add(disposable)
    }

    /**
     * 拍照添加图片
     */
    fun addImageFromCapture(jpeg: ByteArray, callback: AddImageCallback) {
        // Writes the captured JPEG into a preview file, fills the raw fields through
        // buildForRawInfo, then runs the enhanced transform, which sets show to ENHANCE when it
        // produces output. The callback gets the list on the IO thread.
        val disposable = Observable.create<List<Image>> { emitter ->
            val realImage = Image()
            realImage.guid = UUID.randomUUID().toString()
            // The active preview count becomes the position. The call also loads the preview guid
            // that documentGuid reads below.
            realImage.position = getPreviewImageFromDb(application).size
            val time = System.currentTimeMillis()
            val bitmapWrapper = BitmapHelper.fromBytes(jpeg).build()
            val storeFile = MagicFileHelper.createPreviewFile(application, time, bitmapWrapper.format.extension)
            bitmapWrapper.writeTo(storeFile)
            realImage.documentGuid = PreviewInfo.documentGuid
            realImage.createTime = time
            realImage.updateTime = time
            realImage.active = Active.ACTIVE.ordinal
            realImage.scanType = PreviewInfo.getScanType()
            realImage.fromLocal = true
            buildForRawInfo(realImage, storeFile)
            // The transform takes the captured bytes as input, not the written file.
            transformDocumentData(jpeg, realImage)
            emitter.onNext(listOf(realImage))
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.subscribe { list ->
            callback.onSuccess(list)
        }
        mDisposables.add(disposable)
    }

    /**
     * Keeps the album's picture as the page's raw file of the current document, which the crop and
     * the gallery read, and returns its bytes.
     */
    private fun keepRawPicture(albumFile: AlbumFile, image: Image): ByteArray {
        // Loads the preview guid first because the raw file is created under it.
        PreviewInfo.loadPreviewGuid(application)
        val extension = albumFile.path.substringAfterLast(".")
        // The file is named from the image guid and the album extension, and copyTo overwrites any
        // file already there.
        val raw = MagicFileHelper.createPreviewFile(application, PreviewInfo.documentGuid, "${image.guid}.$extension")
        File(albumFile.path).copyTo(raw, true)
        image.documentGuid = PreviewInfo.documentGuid
        image.fileName = raw.name
        image.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""
        // Length, hash, position and times are not set here; only guid, documentGuid, fileName and
        // mime are filled in.
        return raw.readBytes()
    }

    /**
     * 相册重新擦写图片
     */
    fun addImageFromAlbumEraseWrite(albumFiles: List<AlbumFile>, isNewGuid: Boolean, callback: AddImageCallback) {
        // For each album file, keeps the picture as the raw file and runs the enhanced transform
        // on its bytes; the callback gets the list on the main thread.
        val disposable = Observable.create<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(keepRawPicture(albumFile, realImage), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.subscribe { list ->
            callback.onSuccess(list)
        }
        mDisposables.add(disposable)
    }

    /**
     * 相册只添加原图
     */
    fun addImageFromAlbumOnlyRaw(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        // Keeps each album picture as a raw file with show RAW, running no transform.
        val disposable = Observable.create<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                keepRawPicture(albumFile, realImage)
                realImage.show = UiShowType.RAW.name
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.subscribe { list ->
            callback.onSuccess(list)
        }
        mDisposables.add(disposable)
    }

    /**
     * 从相册添加图片
     */
    fun addImageFromAlbumForIdScan(albumFiles: List<AlbumFile>, isNewGuid: Boolean, isColored: Boolean, callback: AddImageCallback) {
        // Same steps as the erase-write album method: for each album file the raw file is kept and
        // the enhanced transform runs on it.
        val disposable = Observable.create<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(keepRawPicture(albumFile, realImage), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.subscribe { list ->
            callback.onSuccess(list)
        }
        mDisposables.add(disposable)
    }

    /**
     * 证件扫描添加图片
     */
    fun addImageForIdScan(albumFiles: List<AlbumFile>, viewFinderVisibleRect: Rect, guidelineRect: Rect, callback: AddImageCallback) {
        // Runs addImageForIdScanEmitter on the IO thread. The list, or an empty list on error,
        // reaches the callback on the main thread.
        val disposable = Observable.create<List<Image>> { emitter ->
            addImageForIdScanEmitter(this, albumFiles, viewFinderVisibleRect, guidelineRect, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> addImageForIdScanError(e) }
            .subscribe { list -> addImageForIdScanSuccess(callback, list) }
        mDisposables.add(disposable)
    }

    /**
     * 将证件文档的图片恢复到预览中，旧的预览图片会被删除
     */
    fun restoreToPreviewForCertificate(documentList: List<Document>, callback: PreviewCallback) {
        // Replaces the preview with the active images of the given documents. Current preview rows
        // and files are deleted and preview info cleared; then each image's files are copied into
        // new preview files and the images are renumbered from 0. Guids are kept, and the list
        // goes to the callback without being stored.
        val disposable = Observable.create<List<Image>> { emitter ->
            val previewImageList = getPreviewImageFromDb(application)
            if (previewImageList.isNotEmpty()) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - delete previewImageList")
                }
                MagicDatabase.instance().imageDao().deleteList(previewImageList)
                for (image in previewImageList) {
                    MagicFileHelper.deleteFilesForImage(image)
                }
                // cleanPreviewInfo runs only when the preview had images.
                cleanPreviewInfo()
            }
            val list = ArrayList<Image>()
            for (document in documentList) {
                list.addAll(getImagesFromDocument(document))
            }
            // index restarts at 0 across all documents, since the old preview is gone.
            list.forEachIndexed { index, image ->
                val extensionName = image.fileName.substringAfterLast(".")
                val currentTimeMillis = System.currentTimeMillis()
                val imageFile = MagicFileHelper.getImageFile(image)
                val previewFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, extensionName)
                MagicFileHelper.copyFile(imageFile, previewFile)
                image.show = UiShowType.RAW.name
                buildForRawInfo(image, previewFile)
                if (!TextUtils.isEmpty(image.coloredFileName)) {
                    val coloredFile = MagicFileHelper.getColoredFile(image)
                    if (coloredFile.exists()) {
                        val dstColoredFile = MagicFileHelper.createColoredFile(PreviewInfo.documentGuid, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(coloredFile, dstColoredFile)
                        // colored becomes the shown version, and an existing enhanced file after
                        // it turns show into ENHANCE.
                        image.show = UiShowType.COLORED.name
                        buildForColoredInfo(image, dstColoredFile)
                    }
                }
                if (!TextUtils.isEmpty(image.enhanceFileName)) {
                    val enhanceFile = MagicFileHelper.getEnhanceFile(image)
                    if (enhanceFile.exists()) {
                        val dstEnhanceFile = MagicFileHelper.createEnhanceFile(PreviewInfo.documentGuid, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(enhanceFile, dstEnhanceFile)
                        image.enhanceFileName = dstEnhanceFile.name
                        image.show = UiShowType.ENHANCE.name
                    }
                }
                image.guid = image.guid
                image.documentGuid = PreviewInfo.documentGuid
                image.createTime = currentTimeMillis
                image.updateTime = currentTimeMillis
                image.position = index
                image.active = Active.ACTIVE.ordinal
                image.scanType = PreviewInfo.getScanType()
                image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                image.filterProgress = 0
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.subscribe { list ->
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - restore for certificate complete")
            }
            callback.onResponse(list)
        }
        mDisposables.add(disposable)
    }

    /**
     * 将擦写文档的原图追加到预览中
     */
    fun restoreToPreviewForEraseWrite(documentList: List<Document>, callback: AddCallback) {
        // Like restoreToPreview, but copies only the raw file of each active image, with show RAW
        // and PreviewInfo.commonType. Guids are kept only when a single document is restored.
        val disposable = Observable.create<Boolean> { emitter ->
            var position = getPreviewImageFromDb(application).size
            // 只恢复一个文档时沿用原图片的guid
            val keepGuid = documentList.size <= 1
            for (document in documentList) {
                val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                val activeImages = images.filter { it.active == Active.ACTIVE.ordinal }
                cleanDeadImages(images)
                for (image in activeImages) {
                    try {
                        val extensionName = image.fileName.substringAfterLast(".")
                        val currentTimeMillis = System.currentTimeMillis()
                        val imageFile = MagicFileHelper.getImageFile(image)
                        val previewFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(imageFile, previewFile)
                        image.show = UiShowType.RAW.name
                        buildForRawInfo(image, previewFile)
                        image.guid = if (keepGuid) image.guid else UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.documentGuid
                        image.createTime = currentTimeMillis
                        image.updateTime = currentTimeMillis
                        image.position = position
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.commonType
                        image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                        image.filterProgress = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    position++
                }
                PreviewInfo.addAll(activeImages)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - insert success")
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            false
        }.subscribe {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - restore for onlyRaw complete")
            }
            callback.onSuccess()
        }
        mDisposables.add(disposable)
    }

    /**
     * 将文档的原图追加到预览中
     */
    fun restoreToPreviewOnlyRaw(documentList: List<Document>, callback: AddCallback) {
        // Same as restoreToPreviewForEraseWrite, with PreviewInfo.puzzleImageType as the scan
        // type.
        val disposable = Observable.create<Boolean> { emitter ->
            var position = getPreviewImageFromDb(application).size
            // 只恢复一个文档时沿用原图片的guid
            val keepGuid = documentList.size <= 1
            for (document in documentList) {
                val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                val activeImages = images.filter { it.active == Active.ACTIVE.ordinal }
                cleanDeadImages(images)
                for (image in activeImages) {
                    try {
                        val extensionName = image.fileName.substringAfterLast(".")
                        val currentTimeMillis = System.currentTimeMillis()
                        val imageFile = MagicFileHelper.getImageFile(image)
                        val previewFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(imageFile, previewFile)
                        image.show = UiShowType.RAW.name
                        buildForRawInfo(image, previewFile)
                        image.guid = if (keepGuid) image.guid else UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.documentGuid
                        image.createTime = currentTimeMillis
                        image.updateTime = currentTimeMillis
                        image.position = position
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.puzzleImageType
                        image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                        image.filterProgress = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    position++
                }
                PreviewInfo.addAll(activeImages)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - insert success")
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            false
        }.subscribe {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - restore for onlyRaw complete")
            }
            callback.onSuccess()
        }
        mDisposables.add(disposable)
    }

    /**
     * 将jpeg矫正后写入文件
     */
    @SuppressLint("CheckResult")
    private fun transformTransformedData(jpeg: ByteArray, file: File): Boolean {
        // Runs the PHOTO_TRANSFORMED page-camera mode on the JPEG with its EXIF orientation and
        // blocks until it is done; an error is printed and leaves the output empty. It then posts
        // 70 percent progress, writes the file only when there is output, and returns true in
        // every case.
        var transformed = ByteArray(0)
        val specificMode = ImageType.PHOTO_TRANSFORMED
        val orientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(specificMode.pageCamMode, true) { pageCam ->
            transformed = pageCam.run { processImage(jpeg, Rotation2.fromValue(orientation)); encodeLatest(specificMode.outputFormat) }
        }.ignoreElement().onErrorComplete { throwable ->
            throwable.printStackTrace()
            false
        }.blockingAwait()
        RxBus.getDefault().post(SaveProgress(70))
        if (transformed.isNotEmpty()) {
            ScanFileHelper.writeFileFromBytesByStream(transformed, file)
        }
        return true
    }

    /**
     * 更新文档
     */
    @SuppressLint("CheckResult")
    fun updateDocument(document: Document, updateCallback: UpdateCallback) {
        // Writes the document row on the IO thread. onSuccess runs on the IO thread even when the
        // update failed, because onErrorReturn turns the error into false.
        val disposable = Observable.create<Boolean> { emitter ->
            MagicDatabase.instance().documentDao().update(document)
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            false
        }.subscribe { updateCallback.onSuccess() }
        mDisposables.add(disposable)
    }

    /**
     * 更新doc list信息
     */
    @SuppressLint("CheckResult")
    fun updateDocumentList(documentList: List<Document>, magicShareTo: MagicShareTo = MagicShareTo.NOTE, callback: UpdateCallback?) {
        // Sets shareTo, NOTE by default, and shareTime to now on each document, writing them one
        // by one. The callback runs on the IO thread after the loop, failure included.
        val disposable = Observable.create<Boolean> { emitter ->
            for (document in documentList) {
                document.shareTo = magicShareTo.name
                document.shareTime = System.currentTimeMillis()
                MagicDatabase.instance().documentDao().update(document)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            false
        }.subscribe {
            callback?.onSuccess()
        }
        mDisposables.add(disposable)
    }

    /**
     * 将当前用户本地文档的保存天数改为7天
     */
    fun updateLocalSaveDaysToSeven() {
        // One DAO update sets localSaveDays to 7 for the current user's documents; completion is
        // marked only by a log line.
        val disposable = Observable.create<Unit> { emitter ->
            MagicDatabase.instance().documentDao().updateLocalSaveDays(ScannerUserUtil.getUserId(), 7)
            emitter.onNext(Unit)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn { throwable ->
            throwable.printStackTrace()
            Unit
        }.subscribe {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - updateLocalSaveDays success")
            }
        }
        mDisposables.add(disposable)
    }

    /**
     * Both the image list and the error result travel as List<*>, and deliverCaptureEraseWrite
     * narrows them to images. Work and delivery both happen on the IO thread.
     */
    fun addImageFromCaptureEraseWrite(jpeg: ByteArray, callback: AddImageCallback) {
        val disposable = Observable.create<List<*>> { emitter ->
            emitCaptureEraseWrite(jpeg, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { e -> fallbackCaptureEraseWrite(e) }
            .subscribe { list -> deliverCaptureEraseWrite(callback, list) }
        mDisposables.add(disposable)
    }

    /**
     * Stores the shot as a raw preview image, upright and compressed for erase write, the way
     * addImageFromAlbumEraseWrite stores an album file.
     */
    private fun emitCaptureEraseWrite(jpeg: ByteArray, emitter: ObservableEmitter<List<*>>) {
        // The active preview count becomes the position, and this call also loads the preview guid
        // used below.
        val previewImageCount = getPreviewImageFromDb(application).size
        val time = System.currentTimeMillis()
        val bitmapWrapper = BitmapHelper.fromBytes(jpeg).build()
        val storeFile = MagicFileHelper.createPreviewFile(application, time, bitmapWrapper.format.extension)
        bitmapWrapper.writeTo(storeFile)

        val image = Image().apply {
            guid = UUID.randomUUID().toString()
            documentGuid = PreviewInfo.documentGuid
            fileName = storeFile.name
            fileLength = storeFile.length()
            mime = bitmapWrapper.format.mimeType
            createTime = time
            updateTime = time
            position = previewImageCount
            rotation = Rotation.UP.angle
            show = UiShowType.RAW.name
            active = Active.ACTIVE.ordinal
            scanType = PreviewInfo.getScanType()
            fromLocal = true
            rawGuid = UUID.randomUUID().toString()
            rawExt = fileName.substringAfterLast(".")
            rawUploaded = UploadState.LOCAL.id
            rawState = CloudSyncState.UN_SYNC.id
        }

        val exif = ExifInterface(storeFile.path)
        val exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
        val exifDegree = exifToDegrees(exifOrientation)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - addCaptureEraseWrite: exifOrientation = $exifOrientation, exifDegree = $exifDegree")
        }
        // Rotation rewrites the stored file before compression, so compression works on the
        // upright picture.
        if (exifDegree > 0) {
            val bitmap = BitmapFactory.decodeFile(storeFile.path)
            val matrix = Matrix()
            matrix.postRotate(exifDegree)
            val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
            MagicFileHelper.saveNewFile(storeFile, image.mime, rotatedBitmap)
            bitmap.recycle()
            rotatedBitmap.recycle()
        }
        // Compression rewrites the file in place, so length and hash are read after it.
        EraseWriteUtil.compressImageForEraseWrite(storeFile.path)

        image.fileLength = storeFile.length()
        image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(storeFile).blockingGet())
        emitter.onNext(listOf(image))
        emitter.onComplete()
    }

    /**
     * Errors become an empty list for deliverCaptureEraseWrite.
     */
    private fun fallbackCaptureEraseWrite(e: Throwable): List<*> {
        e.printStackTrace()
        return ArrayList<Image>()
    }

    /**
     * Runs on the IO thread; filterIsInstance keeps only Image entries, so the callback receives a
     * List<Image>.
     */
    private fun deliverCaptureEraseWrite(callback: AddImageCallback, list: List<*>) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - addCaptureEraseWrite add complete")
        }
        callback.onSuccess(list.filterIsInstance<Image>())
    }

    /**
     * Cold Observable: nothing is saved until it is subscribed, and the caller picks the observing
     * thread. It emits an empty Document when nothing was saved.
     */
    fun addPdfToRecent(pdfDocument: Document?, pdfFileUri: Uri): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitPdfDocument(pdfFileUri, pdfDocument, emitter)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * An empty list gets onSuccess(null) at once, on the calling thread. Otherwise the certificate
     * save runs on the IO thread over a mutable copy of the list; its Image objects are the
     * caller's own and have their fields changed.
     */
    fun addPreviewToRecentForCertificate(
        certificateImageList: List<Image>,
        documentName: String,
        shareTo: MagicShareTo,
        callback: AddDocumentCallback?
    ) {
        if (certificateImageList.isEmpty()) {
            callback?.onSuccess(null)
            return
        }
        val disposable = Observable.create<Document> { emitter ->
            addPreviewToRecentForCertificateSubscribe(this, certificateImageList.toMutableList(), shareTo, documentName, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> addPreviewToRecentForCertificateError(e) }
            .subscribe { document -> addPreviewToRecentForCertificateSuccess(callback, document) }
        mDisposables.add(disposable)
    }

    /**
     * Saves only when the preview has images and the name is non-empty. Otherwise, or with a null
     * or empty list, the callback gets onSuccess(null) at once.
     */
    fun addPreviewToRecentForCommon(
        documentName: String,
        list: List<Image>?,
        shareTo: MagicShareTo,
        callback: AddDocumentCallback?,
        type: ScanFileType?
    ) {
        if (PreviewInfo.imagesCount > 0 && documentName.isNotEmpty()) {
            if (list.isNullOrEmpty()) {
                callback?.onSuccess(null)
                return
            }
            val disposable = Observable.create<Document> { emitter ->
                addPreviewToRecentForCommonSubscribe(list, this, type, documentName, shareTo, emitter)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { e -> addPreviewToRecentForCommonError(e) }
                .subscribe { document -> addPreviewToRecentForCommonSuccess(callback, document) }
            mDisposables.add(disposable)
            return
        }
        callback?.onSuccess(null)
    }

    /**
     * Cold variant of addTranslateOcrToRecent: the rows are written on the IO thread when it is
     * subscribed.
     */
    fun addTranslateOcrToRecent(documentGuid: String, translateOcrFileName: String, image: Image): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitTranslateOcrDocument(documentGuid, translateOcrFileName, image, emitter)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Cold variant of addTableOcrToRecent: the rows are written on the IO thread when it is
     * subscribed.
     */
    fun addTableOcrToRecent(documentGuid: String, tableOcrFileName: String, image: Image): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitTableOcrDocument(documentGuid, tableOcrFileName, image, emitter)
        }.subscribeOn(Schedulers.io())
    }

    //update colored file info of the image
    fun buildForColoredInfo(image: Image, coloredFile: File?) {
        // With a file, records it as the colored version: name, fresh coloredGuid, length, MD5,
        // extension, mime and local sync state, with show COLORED. With null, the same is done for
        // the file the stored coloredFileName points at, if it exists; an empty name or a missing
        // file changes nothing.
        if (coloredFile != null) {
            image.show = UiShowType.COLORED.name
            image.coloredFileName = coloredFile.name
            image.coloredGuid = UUID.randomUUID().toString()
            image.coloredFileLength = coloredFile.length()
            val fileMd5 = FileUtils.getFileMD5(coloredFile).blockingGet()
            image.coloredHash = FileUtils.bytesToHex(fileMd5)
            image.coloredExt = image.coloredFileName.substringAfterLast(".")
            image.coloredMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.coloredExt) ?: ""
            image.coloredUploaded = UploadState.LOCAL.id
            image.coloredState = CloudSyncState.UN_SYNC.id
        } else {
            val filename = image.coloredFileName
            if (filename.isNotEmpty()) {
                val colorFile = MagicFileHelper.getColoredFile(image)
                if (colorFile.exists()) {
                    image.show = UiShowType.COLORED.name
                    image.coloredFileName = colorFile.name
                    image.coloredGuid = UUID.randomUUID().toString()
                    image.coloredFileLength = colorFile.length()
                    val fileMd5 = FileUtils.getFileMD5(colorFile).blockingGet()
                    image.coloredHash = FileUtils.bytesToHex(fileMd5)
                    image.coloredExt = image.coloredFileName.substringAfterLast(".")
                    image.coloredMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.coloredExt) ?: ""
                    image.coloredUploaded = UploadState.LOCAL.id
                    image.coloredState = CloudSyncState.UN_SYNC.id
                }
            }
        }
    }

    //update raw file info of the image
    fun buildForRawInfo(image: Image, rawFile: File?) {
        // Raw counterpart: with a file, its name, a fresh rawGuid, length, MD5, extension and mime
        // become the raw fields and show becomes RAW. With null, the current fileName is read the
        // same way if its file exists.
        if (rawFile != null) {
            image.show = UiShowType.RAW.name
            image.fileName = rawFile.name
            image.rawGuid = UUID.randomUUID().toString()
            image.fileLength = rawFile.length()
            val fileMd5 = FileUtils.getFileMD5(rawFile).blockingGet()
            image.rawHash = FileUtils.bytesToHex(fileMd5)
            image.rawExt = image.fileName.substringAfterLast(".")
            // mime comes from the extension, so an unknown extension leaves it empty.
            image.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.rawExt) ?: ""
            image.rawUploaded = UploadState.LOCAL.id
            image.rawState = CloudSyncState.UN_SYNC.id
        } else {
            val filename = image.fileName
            if (filename.isNotEmpty()) {
                val imageFile = MagicFileHelper.getImageFile(image)
                if (imageFile.exists()) {
                    image.show = UiShowType.RAW.name
                    image.fileName = imageFile.name
                    image.rawGuid = UUID.randomUUID().toString()
                    image.fileLength = imageFile.length()
                    val fileMd5 = FileUtils.getFileMD5(imageFile).blockingGet()
                    image.rawHash = FileUtils.bytesToHex(fileMd5)
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.rawExt) ?: ""
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id
                }
            }
        }
    }

    /**
     * 清空预览信息
     */
    fun cleanPreviewInfo() {
        // Drops preview info both from the in-memory PreviewInfo and from MagicPref storage.
        PreviewInfo.clearCachedPreviewInfo()
        MagicPref.clearCachedPreviewInfo(application)
    }

    /**
     * 将oldImage复制到一个新的图像中，并复制其文件
     *
     * @param oldImage source image to copy from
     * @return copied image
     */
    fun copyNewImage(oldImage: Image): Image {
        // Copies every field of oldImage, then gives the copy its own raw file: a new preview file
        // with a fresh rawGuid, MD5 and local sync state. Colored and enhanced files are copied
        // when they exist, and the guid stays the same as the old image's.
        val newImage = Image()
        newImage.guid = oldImage.guid
        newImage.documentGuid = oldImage.documentGuid
        newImage.fileName = oldImage.fileName
        newImage.fileLength = oldImage.fileLength
        newImage.mime = oldImage.mime
        newImage.createTime = oldImage.createTime
        newImage.updateTime = oldImage.updateTime
        newImage.position = oldImage.position
        newImage.rotation = oldImage.rotation
        newImage.cropPoints = oldImage.cropPoints
        newImage.coloredFileName = oldImage.coloredFileName
        newImage.enhanceFileName = oldImage.enhanceFileName
        newImage.show = oldImage.show
        newImage.active = oldImage.active
        newImage.scanType = oldImage.scanType

        newImage.filterType = oldImage.filterType
        newImage.filterProgress = oldImage.filterProgress

        newImage.fromLocal = oldImage.fromLocal
        newImage.rawGuid = oldImage.rawGuid
        newImage.rawHash = oldImage.rawHash
        newImage.rawExt = oldImage.rawExt
        newImage.rawUploaded = oldImage.rawUploaded
        newImage.rawState = oldImage.rawState
        newImage.coloredGuid = oldImage.coloredGuid
        newImage.coloredFileLength = oldImage.coloredFileLength
        newImage.coloredMime = oldImage.coloredMime
        newImage.coloredHash = oldImage.coloredHash
        newImage.coloredExt = oldImage.coloredExt
        newImage.coloredUploaded = oldImage.coloredUploaded
        newImage.coloredState = oldImage.coloredState

        val rawFile = MagicFileHelper.getImageFile(oldImage)
        val now = System.currentTimeMillis()
        // The raw extension also names the colored and enhanced copies.
        val ext = oldImage.fileName.substringAfterLast(".")
        val newRawFile = MagicFileHelper.createPreviewFile(application, now, ext)
        MagicFileHelper.copyFile(rawFile, newRawFile)
        newImage.fileName = newRawFile.name
        newImage.fileLength = newRawFile.length()
        newImage.show = UiShowType.RAW.name
        newImage.rawGuid = UUID.randomUUID().toString()
        newImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(newRawFile).blockingGet())
        newImage.rawExt = newImage.fileName.substringAfterLast(".")
        newImage.rawUploaded = UploadState.LOCAL.id
        newImage.rawState = CloudSyncState.UN_SYNC.id
        if (!TextUtils.isEmpty(oldImage.coloredFileName)) {
            val coloredRawFile = MagicFileHelper.getColoredFile(oldImage)
            if (coloredRawFile.exists()) {
                val newColoredRawFile =
                    MagicFileHelper.createColoredFile(
                        PreviewInfo.documentGuid,
                        now,
                        ext
                    )
                MagicFileHelper.copyFile(coloredRawFile, newColoredRawFile)
                newImage.coloredFileName = newColoredRawFile.name
                // The later steps settle show: colored, then enhanced if present.
                newImage.show = UiShowType.COLORED.name
                buildForColoredInfo(newImage, newColoredRawFile)
            }
        }
        if (!TextUtils.isEmpty(oldImage.enhanceFileName)) {
            val enhanceRawFile = MagicFileHelper.getEnhanceFile(oldImage)
            if (enhanceRawFile.exists()) {
                val newEnhanceRawFile =
                    MagicFileHelper.createEnhanceFile(
                        PreviewInfo.documentGuid,
                        now, ext
                    )
                MagicFileHelper.copyFile(enhanceRawFile, newEnhanceRawFile)
                newImage.enhanceFileName = newEnhanceRawFile.name
                newImage.show = UiShowType.ENHANCE.name
            }
        }

        return newImage
    }

    // delete Image from Document
    fun deleteImageInDocument(guid: String) {
        // Hard-deletes every image row of the document with this guid, and its files. Any failure,
        // database or file, is logged and printed rather than thrown.
        try {
            MagicDatabase.instance().imageDao().deleteImageInDoc(guid)
            MagicFileHelper.deleteFilesForDocument(guid)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - deleteImageInDocument failed: $e")
            }
            e.printStackTrace()
        }
    }

    /**
     * All active images of the given documents, in the order of the documents, read on the IO
     * scheduler; the callback gets the list (an ArrayList) on the main thread.
     */
    @MainThread
    fun getAllImagesInDocuments(documentList: List<Document>, callback: PreviewCallback) {
        // Errors give an empty list.
        disposables.add(
            Observable.create<List<Image>> {
                val list = ArrayList<Image>()
                for (document in documentList) {
                    list.addAll(getImagesFromDocument(document))
                }
                it.onNext(list)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); ArrayList<Image>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback.onResponse(it)
                })
    }

    /**
     * 根据[Document]返回其相关的所有Active=true的[Image]
     */
    fun getImagesFromDocument(document: Document): List<Image> {
        // Besides returning the active rows, it deletes the document's DEAD rows and their files.
        val images = MagicDatabase.instance()
            .imageDao().loadImagesByDocumentGuidSync(document.guid)
        val activeImageList = ArrayList<Image>()
        images.forEach {
            if (it.active == Active.ACTIVE.ordinal) {
                activeImageList.add(it)
            }
        }
        cleanDeadImages(images)
        return activeImageList
    }

    /**
     * 生成彩色文档图片，然后生成增强文档图片
     */
    @SuppressLint("CheckResult")
    fun transformColoredDocumentData(
        jpeg: ByteArray,
        image: Image
    ): Boolean {
        // jpeg is raw picture, need to be colored
        val documentDataRef = Ref.ObjectRef<ByteArray>()
        // Produces the colored version, then runs the enhanced transform. The ObjectRef goes to
        // the worker task so its output can be read here after blockingAwait, which holds this
        // thread until the task ends; an error is logged and treated as completion, leaving the
        // output empty.
        documentDataRef.element = ByteArray(0)
        val imageType = ImageType.COLOR_DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode,
            true,
            TransformColoredDocumentData(
                jpeg,
                exifOrientation,
                documentDataRef,
                imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - transformToColoredDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        // With output, an existing colored file is overwritten in place; otherwise the name comes
        // from ScanFileHelper.getColoredFileName for the bytes. buildForColoredInfo then records
        // the file under that name if it exists, and empty output clears the colored name.
        if (documentDataRef.element.isNotEmpty()) {
            // save docs into local files
            var isFileExisted = false
            if (!TextUtils.isEmpty(image.coloredFileName)) {
                val imageFile = MagicFileHelper.getColoredFile(image)
                if (imageFile.exists()) {
                    ScanFileHelper.writeFileFromBytesByStream(
                        documentDataRef.element, imageFile
                    )
                    isFileExisted = true
                }
            }
            if (!isFileExisted) {
                image.coloredFileName =
                    ScanFileHelper.getColoredFileName(
                        documentDataRef.element
                    )
            }

            buildForColoredInfo(image, null)
        } else {
            image.coloredFileName = ""
        }

        // Returns the result of the enhanced transform, which is true in every case.
        return transformDocumentData(jpeg, image, true)
    }

    /**
     * 生成增强文档图片
     */
    @SuppressLint("CheckResult")
    fun transformDocumentData(
        jpeg: ByteArray, image: Image, changeUiShowType: Boolean = true
    ): Boolean {
        // Runs the DOCUMENT page-camera mode to produce the enhanced version, writing over an
        // existing enhanced file or taking a new name for it. changeUiShowType decides whether
        // show switches to ENHANCE. Empty output clears the enhanced name, and the method returns
        // true whatever happens.
        val overRef = Ref.ObjectRef<ByteArray>()
        overRef.element = ByteArray(0)
        val imageType = ImageType.DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode,
            true,
            TransformDocumentData(
                jpeg, exifOrientation, overRef, imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - transformDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        if (overRef.element.isNotEmpty()) {
            // save docs into local files
            var isFileExisted = false
            if (!TextUtils.isEmpty(image.enhanceFileName)) {
                val imageFile = MagicFileHelper.getEnhanceFile(image)
                if (imageFile.exists()) {
                    ScanFileHelper.writeFileFromBytesByStream(
                        overRef.element, imageFile
                    )
                    isFileExisted = true
                }
            }
            if (!isFileExisted) {
                image.enhanceFileName =
                    ScanFileHelper.getEnhanceFileName(
                        overRef.element
                    )
            }
            if (changeUiShowType) {
                image.show = UiShowType.ENHANCE.name
            }
        } else {
            image.enhanceFileName = ""
        }
        return true
    }

    /**
     * 只生成彩色文档图片
     */
    @SuppressLint("CheckResult")
    fun transformOnlyColoredDocumentData(
        jpeg: ByteArray,
        image: Image,
        showProgress: Boolean = false
    ): Boolean {
        // jpeg is raw picture, need to be colored
        val documentDataRef = Ref.ObjectRef<ByteArray>()
        // Colored-only variant. The name always comes from ScanFileHelper.getColoredFileName, with
        // no overwrite of an existing file, and 70 percent progress is posted only when
        // showProgress is true; it returns true in every case.
        documentDataRef.element = ByteArray(0)
        val imageType = ImageType.COLOR_DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode, true,
            TransformOnlyColoredDocumentData(
                jpeg, exifOrientation,
                showProgress, documentDataRef, imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - transformToColoredDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        if (showProgress) {
            RxBus.getDefault().post(SaveProgress(70))
        }
        if (documentDataRef.element.isNotEmpty()) {
            // insert file
            image.coloredFileName =
                ScanFileHelper.getColoredFileName(
                    documentDataRef.element
                )

            buildForColoredInfo(image, null)
        } else {
            image.coloredFileName = ""
        }

        return true
    }

    /**
     * Maps only the three pure rotations, to 90, 180 and 270 degrees. Normal, undefined, mirrored
     * and transposed orientations give 0, so callers skip rotating for them.
     */
    private fun exifToDegrees(exifOrientation: Int): Float {
        return if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            180f
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            90f
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            270f
        } else {
            0f
        }
    }
}
