package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.erase.EraseWriteUtil
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.scannable.TrackingHelper2
import imaging.ImageFormat
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.UUID

/**
 * Process-wide presenter holding the Application, so it can outlive any screen that asks for it.
 */
class MagicPresenter private constructor(
        val application: Application) {

    companion object {
        /**
         * Volatile makes a fully constructed instance visible to threads that read it without
         * taking the lock.
         */
        @Volatile
        private var mInstance: MagicPresenter? = null
        /**
         * Returns a singleton instance of the presenter.
         *
         * @param application The application context
         * @return The presenter
         */
        fun getInstance(application: Application): MagicPresenter {
            if (mInstance == null) {
                synchronized(this) {
                    // Checked again under the lock so two threads racing past the first check
                    // still build only one presenter.
                    if (mInstance == null) {
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            return mInstance!!
        }
    }

    fun addImageFromAlbum(
            albumFiles: MutableList<AlbumFile>,
            callback: AddImageCallback
    ) {
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            val previewImageSize = getPreviewImageFromDb(application).size
            val newImageList = ArrayList<Image>(albumFiles.size)
            // New images are appended after those already in the preview, so with 3 existing
            // images the first import gets position 3.
            var position = previewImageSize

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromAlbum: albumFile.uriString = ${albumFile.uriString}")
                }

                // Each file is handled on its own, so one unreadable file drops only that image
                // and the batch continues.
                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    // Falls back to an empty string when the platform knows no MIME type for the
                    // extension.
                    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    // One timestamp serves both the preview file name and the create and update
                    // times.
                    val createdTime = System.currentTimeMillis()
                    val currentUri = Uri.parse(albumFile.uriString)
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
                    // Stored as UP because any EXIF rotation is baked into the pixels below.
                    image.rotation = Rotation.UP.angle
                    image.show = UiShowType.RAW.name
                    image.active = Active.ACTIVE.ordinal
                    image.scanType = PreviewInfo.scanType
                    image.fromLocal = true
                    image.rawGuid = UUID.randomUUID().toString()
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id

                    val exif = ExifInterface(copyGalleryFile.path)
                    val make = exif.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                    // Files without an orientation tag are treated as normal, which gives no
                    // rotation.
                    val exifOrientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    val exifDegree = exifToDegrees(exifOrientation)
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addFromAlbum: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    // Only rotated images are decoded and rewritten; upright ones keep their
                    // copied bytes on disk.
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        // Filtering smooths the resampled pixels, and width and height swap for 90
                        // and 270 degrees.
                        val rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)

                        val baos = ByteArrayOutputStream()
                        val compressFormat = ImageFormat.fromMimeType(image.mime).compressFormat
                        // Quality 100 keeps this in-memory encoding as close to the rotated bitmap
                        // as the format allows.
                        rotatedBitmap.compress(compressFormat, 100, baos)
                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        // Closing a ByteArrayOutputStream has no effect, so toByteArray still
                        // returns the full buffer below.
                        baos.close()
                        // Both bitmaps are recycled only after every use of their pixels.
                        bitmap.recycle()
                        rotatedBitmap.recycle()

                        // A failure in this colour transform is logged and the image is still
                        // imported.
                        runCatching {
                            val croppedData = baos.toByteArray()
                            transformOnlyColoredDocumentData(croppedData, image, false)
                        }.onFailure { e ->
                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null, "magic - exifDegree transformColored error: $e")
                            }
                        }
                    } else {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val baos = ByteArrayOutputStream()
                        val compressFormat = ImageFormat.fromMimeType(mime).compressFormat
                        bitmap.compress(compressFormat, 100, baos)
                        baos.close()
                        bitmap.recycle()
                        runCatching {
                            val croppedData = baos.toByteArray()
                            transformOnlyColoredDocumentData(croppedData, image, false)
                        }.onFailure { e ->
                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null, "magic - transformColored error: $e")
                            }
                        }
                    }

                    // Taken again because saveNewFile may have changed the file's size.
                    image.fileLength = copyGalleryFile.length()
                    // Hashed after the rewrite so rawHash matches the stored bytes.
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).second)
                    image.rawHash = rawHash

                    newImageList.add(image)
                    // Advanced only after success, so a failed file leaves no gap in positions.
                    position++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Outside the try, so this event is sent for every file, including ones whose
                // import threw.
                TrackingHelper2.trackEvent("scannable",
                        "success_import_photo",
                        "file_scan")
            }

            // Count of existing plus newly added images, for example 3 + 2 = 5.
            PreviewInfo.imagesCount = previewImageSize + newImageList.size
            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    // Turns a stream error into an empty list, so the callback is still called
                    // with a list.
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    if (LogForest.isLoggable(4, null)) {
                        // No observeOn is set, so this and the callback run on the io scheduler
                        // thread.
                        LogForest.log(4, null, null, "magic - insert complete")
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
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            var previewImageSize = getPreviewImageFromDb(application).size
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - addAlbumEraseWrite: previewImageSize = $previewImageSize")
            }
            val newImageList = ArrayList<Image>(albumFiles.size)
            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addAlbumEraseWrite: albumFile.uriString = ${albumFile.uriString}")
                }

                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    val createdTime = System.currentTimeMillis()
                    // When isCopy is false the album file itself is used, so the rotation and
                    // compression below rewrite that file in place.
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
                    // When isCopy is false and the URI has no path, the rest of this file is
                    // skipped, including its tracking event.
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
                    image.scanType = PreviewInfo.scanType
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
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addAlbumEraseWrite: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val rotatedBitmap = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                        )

                        // Overwrites the file with upright pixels, which is why rotation is
                        // recorded as UP rather than the EXIF angle.
                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        bitmap.recycle()
                        rotatedBitmap.recycle()
                    }
                    // Runs after rotation so the compressed file keeps the upright orientation.
                    EraseWriteUtil.compressImageForEraseWrite(copyGalleryFile.path)

                    // Recomputed because rotation or compression may have rewritten the file since
                    // fileLength was first set.
                    image.fileLength = copyGalleryFile.length()
                    // Hashed after the last rewrite so rawHash matches the bytes kept on disk.
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).second)
                    image.rawHash = rawHash

                    newImageList.add(image)
                    // Advanced only after a file succeeds, so skipped or failed files leave no gap
                    // in positions.
                    previewImageSize++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                TrackingHelper2.trackEvent(
                        "scannable", "success_import_photo", "file_scan"
                )
            }

            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - addAlbumEraseWrite: newImageList.size = ${newImageList.size}")
            }
            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addAlbumEraseWrite insert complete")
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
        // This variant does no compression and no colour transform, sends no tracking event and
        // leaves PreviewInfo.imagesCount unchanged.
        Observable.create(ObservableOnSubscribe<MutableList<Image>> {
            var previewImageSize = getPreviewImageFromDb(application).size
            val newImageList = ArrayList<Image>(albumFiles.size)
            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addImageFromAlbumForIdScan: albumFile.uriString = ${albumFile.uriString}")
                }

                try {
                    val extension = albumFile.path.substringAfterLast(".").let {
                        // webp 文件按 png 处理
                        if (it.equals("webp", true)) "png" else it
                    }
                    val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: ""

                    val createdTime = System.currentTimeMillis()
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
                    // Common documents use the common scan type; everything else uses the current
                    // preview scan type.
                    image.scanType =
                            if (isCommonDoc) PreviewInfo.commonType else PreviewInfo.scanType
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
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addImageFromAlbumForIdScan: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                    }
                    if (exifDegree > 0) {
                        val bitmap = BitmapFactory.decodeFile(copyGalleryFile.path)
                        val matrix = Matrix()
                        matrix.postRotate(exifDegree)
                        val rotatedBitmap = Bitmap.createBitmap(
                                bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true
                        )

                        // Overwrites the file with upright pixels so rotation can be recorded as
                        // UP.
                        MagicFileHelper.saveNewFile(copyGalleryFile, image.mime, rotatedBitmap)
                        bitmap.recycle()
                        rotatedBitmap.recycle()
                    }

                    // Recomputed after a possible rewrite so the length and hash match the final
                    // file.
                    image.fileLength = copyGalleryFile.length()
                    val rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(copyGalleryFile).second)
                    image.rawHash = rawHash

                    newImageList.add(image)
                    // Advanced only after success, keeping positions contiguous when a file fails.
                    previewImageSize++
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            it.onNext(newImageList)
            it.onComplete()
        }).subscribeOn(Schedulers.io())
                .onErrorReturn {
                    // Any stream error still reaches the callback, as an empty list.
                    it.printStackTrace()
                    mutableListOf()
                }
                .subscribeBy(onNext = {
                    callback.onSuccess(it)
                })
    }

}
