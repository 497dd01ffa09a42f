package com.evernote.android.multishotcamera

import android.app.Application
import app.scanner.ScannerApi
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import java.util.UUID
import app.logging.LogForest
import reactive.ValueEmitter

/**
 * Holds a single instance for the process. The Application passed on the first getInstance call is
 * kept, and later arguments are ignored.
 */
class MagicPresenter private constructor(val application: Application) {

    companion object {
        @Volatile
        private var mInstance: MagicPresenter? = null

        /**
         * Double-checked locking. The volatile field lets the unsynchronized first check see a
         * fully built instance, and the second check inside the lock stops two threads from both
         * constructing one.
         */
        fun getInstance(application: Application): MagicPresenter {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            return mInstance!!
        }

        private fun addPreviewToRecentForCertificateSubscribe(
            presenter: MagicPresenter,
            certificateImageList: MutableList<com.evernote.android.multishotcamera.database.Image>,
            shareTo: MagicShareTo,
            documentName: String,
            emitter: ValueEmitter<Document>
        ) {
            presenter.getPreviewImageFromDb(presenter.application)
            val currentDocumentGuid = PreviewInfo.documentGuid
            val logger = LogForest.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "magic - addRecentForCert: currentDocumentGuid = $currentDocumentGuid")
            }
            val currentPreviewImageFromDb =
                mutableListOf<com.evernote.android.multishotcamera.database.Image>()
            // Looks up each input image by guid. Images that have no row yet add nothing here, so
            // the loop below treats them as new and inserts them with their current guid.
            for (curImage in certificateImageList) {
                val atomicImageList =
                    MagicDatabase.instance().imageDao().loadImageByGuid(curImage.guid)
                if (atomicImageList.isNotEmpty()) {
                    currentPreviewImageFromDb.addAll(atomicImageList)
                }
            }
            var previewDocument: Document? = null
            // An empty guid means the preview is not tied to an existing document, so a new
            // document is created further down.
            val restoreDocumentGuid = presenter.getRestoreDocumentGuid(currentPreviewImageFromDb)
            var hitRestoredDocument = false
            if (restoreDocumentGuid.isNotEmpty()) {
                previewDocument =
                    MagicDatabase.instance().documentDao().loadDocumentByGuidSync(restoreDocumentGuid)
                val restoreLogger = LogForest.instance
                if (restoreLogger.isLoggable(4, null)) {
                    restoreLogger.log(
                        4, null, null,
                        "magic - addRecentForCert: previewDocumentGuid = $restoreDocumentGuid, previewDocument = $previewDocument"
                    )
                }
                // If the guid is set but no document row exists, hitRestoredDocument stays false
                // and the new-document branch runs instead.
                previewDocument?.let { restoreDocument ->
                    hitRestoredDocument = true

                    restoreDocument.userId = ScannerUserUtil.userId
                    restoreDocument.title = documentName
                    restoreDocument.count = certificateImageList.size
                    restoreDocument.shareTo = shareTo.name
                    restoreDocument.updateTime = System.currentTimeMillis()
                    restoreDocument.scanType = PreviewInfo.scanType
                    restoreDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    restoreDocument.dirty = ModifyState.DIRTY.ordinal
                    restoreDocument.active = Active.ACTIVE.ordinal
                    restoreDocument.syncState = CloudSyncState.UN_SYNC.id
                    MagicDatabase.instance().documentDao().update(restoreDocument)

                    // Reconciles each input image against its stored row. A DEAD flag is copied
                    // across, unchanged files only refresh updateTime, and changed files get a new
                    // row.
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
                            var rawHashEquals = true
                            var coloredHashEquals = true

                            // An empty file name skips hashing, so that side counts as unchanged.
                            if (image.fileName.isNotEmpty()) {
                                val imageFile = MagicFileHelper.getImageFile(image)
                                val digest = FileUtils.getFileMD5(imageFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.fileCheckMD5)
                                image.rawHash = localImageMd5
                                if (image.rawHash != restored.rawHash) {
                                    rawHashEquals = false
                                }
                            }
                            if (image.coloredFileName.isNotEmpty()) {
                                val coloredFile = MagicFileHelper.getColoredFile(image)
                                val digest = FileUtils.getFileMD5(coloredFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.fileCheckMD5)
                                image.coloredHash = localImageMd5
                                if (image.coloredHash != restored.coloredHash) {
                                    coloredHashEquals = false
                                }
                            }
                            // The stored row is never overwritten with new content. A copy with a
                            // fresh guid is inserted, and the old row is marked DEAD so it remains
                            // as a soft-deleted record.
                            if (!rawHashEquals || !coloredHashEquals) {
                                MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                                // This mutates the element of certificateImageList in place. The
                                // orphan sweep below matches on the new guid, so the new row is
                                // not marked DEAD.
                                image.guid = UUID.randomUUID().toString()
                                image.documentGuid = restoreDocumentGuid
                                image.scanType = PreviewInfo.scanType
                                image.updateTime = restoreDocument.updateTime
                                MagicDatabase.instance().imageDao().insert(image)

                                restored.active = Active.DEAD.ordinal
                                restored.updateTime = restoreDocument.updateTime
                                MagicDatabase.instance().imageDao().update(restored)
                                continue
                            }
                            restored.updateTime = restoreDocument.updateTime
                            MagicDatabase.instance().imageDao().update(restored)
                        } else {
                            // The input image has no stored row. It is inserted into the restored
                            // document under its existing guid.
                            MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                            image.documentGuid = restoreDocumentGuid
                            image.scanType = PreviewInfo.scanType
                            image.updateTime = restoreDocument.updateTime
                            MagicDatabase.instance().imageDao().insert(image)
                        }
                    }
                    // Loaded after the inserts and updates above, so it includes the rows just
                    // written. Any row whose guid is not in the input list is soft-deleted.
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
                    // Runs only after files have been copied into the restored document's
                    // directory, so the preview copies are no longer needed.
                    MagicFileHelper.deleteFilesForDocument(currentDocumentGuid)
                }
            }
            // Either there is no restore guid or its document row was missing. A fresh document is
            // built under the preview's own guid.
            if (!hitRestoredDocument) {
                previewDocument = Document()
                previewDocument.guid = PreviewInfo.documentGuid
                previewDocument.userId = ScannerUserUtil.userId
                previewDocument.title = documentName
                previewDocument.count = certificateImageList.size
                previewDocument.shareTo = shareTo.name
                // shareTime and fromLocal are set only for new documents. The restore path leaves
                // them as they were stored.
                previewDocument.shareTime = System.currentTimeMillis()
                previewDocument.updateTime = previewDocument.shareTime
                previewDocument.scanType = PreviewInfo.scanType
                previewDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                previewDocument.fromLocal = true
                previewDocument.dirty = ModifyState.DIRTY.ordinal
                previewDocument.active = Active.ACTIVE.ordinal
                previewDocument.syncState = CloudSyncState.UN_SYNC.id

                // Every input image gets the same scanType and updateTime as the document. Their
                // documentGuid is not changed here.
                for (multiImage in certificateImageList) {
                    multiImage.scanType = PreviewInfo.scanType
                    multiImage.updateTime = previewDocument.updateTime
                }
                // Images are inserted before their document row.
                MagicDatabase.instance().imageDao().insertList(certificateImageList)
                MagicDatabase.instance().documentDao().insert(previewDocument)
            }
            // Preview state is cleared and the scanner released before emitting, so subscribers
            // never see stale preview data.
            presenter.cleanPreviewInfo()
            ScannerApi.ScannerRegistry.getScanner().release()
            // Both branches assign previewDocument, so the assertion holds whenever the code gets
            // this far.
            emitter.onNext(previewDocument!!)
            emitter.onComplete()
        }

        /**
         * Maps any failure to a null document, which the success handler accepts.
         */
        private fun addPreviewToRecentForCertificateError(e: Throwable): Document? {
            e.printStackTrace()
            return null
        }

        private fun addPreviewToRecentForCertificateSuccess(
            callback: AddDocumentCallback?,
            document: Document?
        ) {
            // A null document, as returned by the error handler, skips the counter but is still
            // passed to the callback.
            if (null != document) {    //新增的文档，计数+1
                PreviewInfo.recentDocumentCount.incrementAndGet()
            }
            callback?.onSuccess(document)
        }

        /**
         * Same flow as the certificate variant, except that scanType may come from targetScanType
         * instead of PreviewInfo.scanType.
         */
        private fun addPreviewToRecentForCommonSubscribe(
            currentPreviewImages: List<Image>,
            presenter: MagicPresenter,
            targetScanType: ScanFileType?,
            documentName: String,
            shareTo: MagicShareTo,
            emitter: ValueEmitter<Document>
        ) {
            val currentDocumentGuid = PreviewInfo.documentGuid
            val logger = LogForest.instance
            if (logger.isLoggable(4, null)) {
                logger.log(4, null, null, "magic - addRecentForCommon: currentDocumentGuid = $currentDocumentGuid")
            }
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
                val restoreLogger = LogForest.instance
                if (restoreLogger.isLoggable(4, null)) {
                    restoreLogger.log(
                        4, null, null,
                        "magic - addRecentForCommon: previewDocumentGuid = $restoreDocumentGuid, previewDocument = $previewDocument"
                    )
                }
                // Inside run, `this` is the restored document. shareTo and scanType need `this.`
                // because a parameter and a local shadow them; a bare name would refer to the
                // parameter or local.
                previewDocument?.run {
                    hitRestoredDocument = true
                    // Resolved once, then applied to the document and to every image inserted
                    // below, so they stay consistent.
                    val scanType =
                        if (targetScanType != null) PreviewInfo.getScanTypeForTargetScanType(targetScanType) else PreviewInfo.scanType
                    userId = ScannerUserUtil.userId
                    title = documentName
                    count = currentPreviewImages.size
                    this.shareTo = shareTo.name
                    updateTime = System.currentTimeMillis()
                    this.scanType = scanType
                    localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    dirty = ModifyState.DIRTY.ordinal
                    active = Active.ACTIVE.ordinal
                    syncState = CloudSyncState.UN_SYNC.id
                    MagicDatabase.instance().documentDao().update(this)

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

                            // Recomputes the file MD5 and stores it on the input image, so an
                            // inserted copy carries the hash of its current file.
                            if (image.fileName.isNotEmpty()) {
                                val imageFile = MagicFileHelper.getImageFile(image)
                                val digest = FileUtils.getFileMD5(imageFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.fileCheckMD5)
                                image.rawHash = localImageMd5
                                if (image.rawHash != restored.rawHash) {
                                    rawHashEquals = false
                                }
                            }
                            if (image.coloredFileName.isNotEmpty()) {
                                val coloredFile = MagicFileHelper.getColoredFile(image)
                                val digest = FileUtils.getFileMD5(coloredFile)
                                val localImageMd5 = FileUtils.bytesToHex(digest.fileCheckMD5)
                                image.coloredHash = localImageMd5
                                if (image.coloredHash != restored.coloredHash) {
                                    coloredHashEquals = false
                                }
                            }
                            // The content changed, so a new row with a fresh guid is inserted and
                            // the stored row is marked DEAD rather than overwritten.
                            if (!rawHashEquals || !coloredHashEquals) {
                                MagicFileHelper.copyAllFiles(currentDocumentGuid, restoreDocumentGuid)
                                // Changing the guid on the list element keeps the sweep below from
                                // marking the new row DEAD.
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
                    // Anything under the restored document that no longer appears in
                    // currentPreviewImages is marked DEAD, not deleted.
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
            // A fresh document under the preview guid, used when nothing could be restored.
            if (!hitRestoredDocument) {
                val scanType =
                    if (targetScanType != null) PreviewInfo.getScanTypeForTargetScanType(targetScanType) else PreviewInfo.scanType
                previewDocument = Document()
                previewDocument.guid = PreviewInfo.documentGuid
                previewDocument.userId = ScannerUserUtil.userId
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
                MagicDatabase.instance().imageDao().insertList(currentPreviewImages)
                MagicDatabase.instance().documentDao().insert(previewDocument)
            }
            presenter.cleanPreviewInfo()
            ScannerApi.ScannerRegistry.getScanner().release()
            emitter.onNext(previewDocument!!)
            emitter.onComplete()
        }

        private fun addPreviewToRecentForCommonError(e: Throwable): Document? {
            e.printStackTrace()
            return null
        }

        /**
         * A null document skips the counter but still reaches the callback.
         */
        private fun addPreviewToRecentForCommonSuccess(callback: AddDocumentCallback?, document: Document?) {
            if (null != document) {    //新增的文档，计数+1
                PreviewInfo.recentDocumentCount.incrementAndGet()
            }
            callback?.onSuccess(document)
        }
    }

}
