package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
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
import logging.Logger
import reactive.ValueEmitter
import app.scanner.ScannerApi
import java.io.File
import java.util.UUID

/**
 * Process-wide singleton that keeps the Application passed on the first call; later calls ignore
 * their argument.
 */
class MagicPresenter private constructor(val application: Application) {

    companion object {
        @Volatile
        private var mInstance: MagicPresenter? = null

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
    }

    private val mDisposables = CompositeDisposable()

    /**
     * 拍摄擦写到最近
     *
     * @param previewImageList
     * @param documentName
     */
    private fun addEraseWriteToRecentEmitter(previewImageList: List<Image>, presenter: MagicPresenter, documentName: String, emitter: ValueEmitter) {
        // An enhanced result takes priority: it overwrites the raw file and any colored file is
        // discarded. Colored is only considered when no enhanced name is set. If the named file is
        // missing, the image is left unchanged.
        for (image in previewImageList) {
            val needProcessEnhanced = image.enhanceFileName.isNotEmpty()
            val needProcessColored = image.coloredFileName.isNotEmpty()
            if (needProcessEnhanced) {
                val enhancedFile = MagicFileHelper.getEnhanceFile(image)
                val realFile = MagicFileHelper.getImageFile(image)
                if (enhancedFile.exists()) {
                    MagicFileHelper.copyFile(enhancedFile, realFile)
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
        val currentDocumentGuid = PreviewInfo.documentGuid
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "magic - addEraseWriteRecent currentDocumentGuid = $currentDocumentGuid")
        }
        val currentImageList = ArrayList<Image>()
        for (image in previewImageList) {
            val currentImage = MagicDatabase.instance().imageDao().loadImageByGuid(image.guid)
            if (!currentImage.isEmpty()) {
                currentImageList.addAll(currentImage)
            }
        }
        // A non-empty guid means a stored document is being restored, so it is updated in place
        // instead of a new one being created.
        val previewDocumentGuid = presenter.getRestoreDocumentGuid(currentImageList)
        var newDocument: Document? = null
        if (previewDocumentGuid.isNotEmpty()) {
            val previewDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(previewDocumentGuid)
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "magic - addEraseWriteRecent: previewDocumentGuid = $previewDocumentGuid, previewDocument = $previewDocument")
            }
            if (previewDocument != null) {
                newDocument = previewDocument
                newDocument.userId = ScannerUserUtil.getUserId()
                newDocument.title = documentName
                newDocument.count = previewImageList.size
                newDocument.shareTo = MagicShareTo.NONE.name
                newDocument.updateTime = System.currentTimeMillis()
                newDocument.scanType = PreviewInfo.eraseWriteType
                newDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                newDocument.dirty = ModifyState.DIRTY.ordinal
                newDocument.active = Active.ACTIVE.ordinal
                newDocument.syncState = CloudSyncState.UN_SYNC.id
                MagicDatabase.instance().documentDao().update(newDocument)
                for (image in previewImageList) {
                    val preview = currentImageList.firstOrNull { it.guid == image.guid }
                    if (preview != null) {
                        if (image.active == Active.DEAD.ordinal) {
                            preview.active = Active.DEAD.ordinal
                            preview.updateTime = newDocument.updateTime
                            MagicDatabase.instance().imageDao().update(preview)
                            continue
                        }

                        // Stays false when the image has no fileName, so the stored row only gets
                        // a new updateTime.
                        var rawHasChanged = false
                        if (image.fileName.isNotEmpty()) {
                            val realFile = MagicFileHelper.getImageFile(image)
                            image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(realFile).bytes)
                            rawHasChanged = image.rawHash != preview.rawHash
                        }
                        // Changed raw bytes are saved as a new image row with a fresh guid, and
                        // the old row is marked DEAD rather than overwritten.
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
                // Stored rows whose guid is absent from previewImageList are marked DEAD. Rows
                // replaced above are already DEAD, because their images now carry the new guid.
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
        // Reached when there is no restore guid or no stored document for it. A new document
        // reuses PreviewInfo.documentGuid, and its images are inserted before the document row.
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
        // Preview state is cleared and the scanner released before emitting, so subscribers never
        // see stale PreviewInfo.
        presenter.cleanPreviewInfo()
        ScannerApi.ScannerRegistry.getScanner().release()
        emitter.onNext(newDocument!!)
        emitter.onComplete()
    }

    /**
     * The recent count grows only for a non-null document; the callback still receives null after
     * a failure.
     */
    private fun addEraseWriteToRecentSuccess(callback: AddDocumentCallback?, result: Document?) {
        result?.let {
            PreviewInfo.recentDocumentCount.incrementAndGet()
        }
        callback?.onSuccess(result)
    }

    /**
     * Errors become a null document for addEraseWriteToRecentSuccess.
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
    private fun addImageForIdScanEmitter(presenter: MagicPresenter, albumFileList: List<AlbumFile>, visibleRect: Rect, guideLineRect: Rect, emitter: ValueEmitter) {
        // Every image in this batch gets the same position: the count of preview images already
        // stored.
        val position = presenter.getPreviewImageFromDb(presenter.application).size
        val imageList = ArrayList<Image>(albumFileList.size)
        for (albumFile in albumFileList) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "magic - addImageForIdScan: albumFile.uriString = ${albumFile.uriString}")
            }
            var exifInterface: ExifInterface
            var exifOrientation: Int
            var make: String
            var exifDegree: Float
            try {
                // A webp extension is looked up as png for the MIME type. fileType is empty when
                // the extension is unknown.
                val postfix = albumFile.path.substringAfterLast(".").let {
                    if (it.equals("webp", true)) "png" else it
                }
                val fileType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(postfix) ?: ""
                val uriTime = System.currentTimeMillis()
                val realFile = File(albumFile.path)
                // Rethrown failures reach the outer catch, which skips only this album file. The
                // emitter then gets the files that succeeded.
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
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - addImageForIdScan: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    // The rotated bitmap overwrites the album file, so the decode below reads
                    // upright pixels. A degree of 0 skips this step.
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

                    // Maps view coordinates to bitmap pixels. With a 1080x1440 visibleRect and a
                    // 3000x4000 bitmap, both scales are about 2.78. An 800x500 guide at left 140,
                    // top 300, with visibleRect.top 100, crops 2222x1388 from (388, 555).
                    val scaleX = rawWidth / visibleRect.width().toFloat()
                    val scaleY = rawHeight / visibleRect.height().toFloat()

                    val resultWidth = guideLineRect.width() * scaleX
                    val resultHeight = guideLineRect.height() * scaleY

                    // The horizontal offset uses guideLineRect.left as-is, while the vertical
                    // offset is measured from visibleRect.top.
                    val resultLeft = guideLineRect.left * scaleX
                    val resultTop = (guideLineRect.top - visibleRect.top) * scaleY
                    // createBitmap throws if the crop extends past the bitmap; the outer catch
                    // then drops this file.
                    val resultBitmap = Bitmap.createBitmap(rawBitmap, resultLeft.toInt(), resultTop.toInt(), resultWidth.toInt(), resultHeight.toInt())
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - addImageForIdScan: rawBitmap=($rawWidth, $rawHeight), topLeft=($resultLeft, $resultTop), resultBitmap=($resultWidth, $resultHeight)")
                    }
                    // The cropped image replaces the album file itself, so fileLength and rawHash
                    // below describe the cropped bytes.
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
                    newImage.scanType = PreviewInfo.scanType
                    newImage.fromLocal = true
                    newImage.rawGuid = UUID.randomUUID().toString()
                    newImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(realFile).bytes)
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
        emitter.onNext(imageList)
        emitter.onComplete()
    }

    private fun addImageForIdScanSuccess(callback: AddImageCallback, result: List<Image>) {
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "magic - addImageForIdScan add complete")
        }
        callback.onSuccess(result)
    }

    /**
     * Errors become an empty list, so the callback is not told about the failure.
     */
    private fun addImageForIdScanError(throwable: Throwable): List<Image> {
        throwable.printStackTrace()
        return ArrayList(0)
    }
}
