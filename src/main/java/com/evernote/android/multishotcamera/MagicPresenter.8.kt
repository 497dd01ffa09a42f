package com.evernote.android.multishotcamera

import android.annotation.SuppressLint
import android.graphics.Rect
import android.text.TextUtils
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.evernote.android.pagecam.PageCamManager
import com.scanlibrary.h_2
import com.obnevio.filterimage.FilterType
import com.obnevio.gallery.bean.AlbumFile
import io.reactivex.disposables.b_2
import app.logging.LogForest
import oi.s_2
import java.io.File
import java.util.UUID
import kotlin.text.substringAfterLast

/**
 * 将图片扫描，上色等不同流程放入到通用方法中
 */
class MagicPresenter {

    /**
     * Every method below adds the subscription it creates to this holder.
     */
    private val mDisposables = b_2()

    /**
     * 将文档图片另存到最近文档中
     */
    fun addEraseWriteToRecent(documentName: String, imageList: List<Image>, callback: AddDocumentCallback?) {
        val disposable = s_2.x<Document> { emitter ->
            val document = Document()
            // The guid is generated before anything is inserted so each image row below can point
            // at the new document.
            document.guid = UUID.randomUUID().toString()
            document.name = documentName
            // The document row goes in before its images. Nothing shown here removes the document
            // row if an image insert throws partway.
            MagicDatabase.instance().documentDao().insert(document)
            for (image in imageList) {
                image.documentGuid = document.guid
                MagicDatabase.instance().imageDao().insert(image)
            }
            emitter.onNext(document)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            // On failure this returns a blank Document with no guid or name set, not the partly
            // saved one.
            Document()
        }.U0 { document ->
            callback?.onSuccess(document)
        }
        mDisposables.c(disposable)
    }

    /**
     * 拍照添加图片
     */
    fun addImageFromCapture(jpeg: ByteArray, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val realImage = Image()
            realImage.guid = UUID.randomUUID().toString()
            // The guid is set before transformDocumentData runs, so it is already present while
            // that method fills in the image.
            transformDocumentData(jpeg, realImage)
            emitter.onNext(listOf(realImage))
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(bj.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 从相册添加图片
     */
    fun addImageFromAlbum(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                // The whole file is read into memory. An unreadable path throws here, and the
                // images already built in this loop are never emitted.
                transformDocumentData(File(albumFile.path).readBytes(), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 相册重新擦写图片
     */
    fun addImageFromAlbumEraseWrite(albumFiles: List<AlbumFile>, isNewGuid: Boolean, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                // Each image here always receives a fresh guid.
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(File(albumFile.path).readBytes(), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 相册只添加原图
     */
    fun addImageFromAlbumOnlyRaw(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(File(albumFile.path).readBytes(), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 从相册添加图片
     */
    fun addImageFromAlbumForIdScan(albumFiles: List<AlbumFile>, isNewGuid: Boolean, isColored: Boolean, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(File(albumFile.path).readBytes(), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 证件扫描添加图片
     */
    fun addImageForIdScan(albumFiles: List<AlbumFile>, viewFinderVisibleRect: Rect, guidelineRect: Rect, callback: AddImageCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val list = ArrayList<Image>()
            for (albumFile in albumFiles) {
                val realImage = Image()
                realImage.guid = UUID.randomUUID().toString()
                transformDocumentData(File(albumFile.path).readBytes(), realImage)
                list.add(realImage)
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 将证件文档的图片恢复到预览中，旧的预览图片会被删除
     */
    fun restoreToPreviewForCertificate(documentList: List<Document>, callback: PreviewCallback) {
        val disposable = s_2.x<List<Image>> { emitter ->
            val previewImageList = getPreviewImageFromDb(application)
            // Old preview rows, their files and the preview info are cleared only when there is
            // something to clear. This happens before any new copies are made.
            if (previewImageList.isNotEmpty()) {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - delete previewImageList")
                }
                // The rows are deleted first, then each image's files.
                MagicDatabase.instance().imageDao().deleteList(previewImageList)
                for (image in previewImageList) {
                    MagicFileHelper.deleteFilesForImage(image)
                }
                cleanPreviewInfo()
            }
            val list = ArrayList<Image>()
            for (document in documentList) {
                list.addAll(getImagesFromDocument(document))
            }
            // Each image gets its own timestamp. Its preview, colored and enhance copies all share
            // that timestamp in their file names.
            list.forEachIndexed { index, image ->
                val extensionName = image.fileName.substringAfterLast(".")
                val currentTimeMillis = System.currentTimeMillis()
                val imageFile = MagicFileHelper.getImageFile(image)
                // Unlike the erase-write restore, there is no per-image catch here. One failed
                // copy abandons the whole list.
                val previewFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, extensionName)
                MagicFileHelper.copyFile(imageFile, previewFile)
                // show starts as RAW and is raised to COLORED, then ENHANCE, only when those files
                // exist. ENHANCE wins because it is checked last.
                image.show = UiShowType.RAW.name
                buildForRawInfo(image, previewFile)
                if (!TextUtils.isEmpty(image.coloredFileName)) {
                    val coloredFile = MagicFileHelper.getColoredFile(image)
                    // A colored name whose file is missing leaves show at RAW and copies nothing.
                    if (coloredFile.exists()) {
                        val dstColoredFile = MagicFileHelper.createColoredFile(PreviewInfo.documentGuid, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(coloredFile, dstColoredFile)
                        image.show = UiShowType.COLORED.name
                        buildForColoredInfo(image, dstColoredFile)
                    }
                }
                if (!TextUtils.isEmpty(image.enhanceFileName)) {
                    val enhanceFile = MagicFileHelper.getEnhanceFile(image)
                    if (enhanceFile.exists()) {
                        val dstEnhanceFile = MagicFileHelper.createEnhanceFile(PreviewInfo.documentGuid, currentTimeMillis, extensionName)
                        MagicFileHelper.copyFile(enhanceFile, dstEnhanceFile)
                        // The image now points at the copy inside the preview document, not at the
                        // source file.
                        image.enhanceFileName = dstEnhanceFile.name
                        image.show = UiShowType.ENHANCE.name
                    }
                }
                image.guid = image.guid
                image.documentGuid = PreviewInfo.documentGuid
                image.createTime = currentTimeMillis
                image.updateTime = currentTimeMillis
                // Positions run over the combined list in documentList order. For example, two
                // documents with 2 and 3 images give positions 0 to 4.
                image.position = index
                image.active = Active.ACTIVE.ordinal
                image.scanType = PreviewInfo.scanType
                // Every restored image starts with the original filter and progress 0.
                image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                image.filterProgress = 0
            }
            emitter.onNext(list)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            ArrayList<Image>()
        }.U0 { list ->
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - restore for certificate complete")
            }
            callback.onResponse(list)
        }
        mDisposables.c(disposable)
    }

    /**
     * 将擦写文档的原图追加到预览中
     */
    fun restoreToPreviewForEraseWrite(documentList: List<Document>, callback: AddCallback) {
        val disposable = s_2.x<Boolean> { emitter ->
            var position = getPreviewImageFromDb(application).size
            // 只恢复一个文档时沿用原图片的guid
            val keepGuid = documentList.size <= 1
            for (document in documentList) {
                val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                // The active images are picked out of the loaded list before cleanDeadImages
                // receives the full list.
                val activeImages = images.filter { it.active == Active.ACTIVE.ordinal }
                cleanDeadImages(images)
                for (image in activeImages) {
                    // A failure on one image is printed and the loop goes on. position still
                    // advances, and the image stays in activeImages, so it is still passed to
                    // PreviewInfo.addAll.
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
                        // This scanType is the only difference from restoreToPreviewOnlyRaw, which
                        // uses puzzleImageType.
                        image.scanType = PreviewInfo.commonType
                        image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                        image.filterProgress = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    position++
                }
                PreviewInfo.addAll(activeImages)
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - insert success")
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            false
        }.U0 {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - restore for onlyRaw complete")
            }
            callback.onSuccess()
        }
        mDisposables.c(disposable)
    }

    /**
     * 将文档的原图追加到预览中
     */
    fun restoreToPreviewOnlyRaw(documentList: List<Document>, callback: AddCallback) {
        val disposable = s_2.x<Boolean> { emitter ->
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
                        // This scanType is the only difference from restoreToPreviewForEraseWrite,
                        // which uses commonType.
                        image.scanType = PreviewInfo.puzzleImageType
                        image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                        image.filterProgress = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    position++
                }
                PreviewInfo.addAll(activeImages)
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - insert success")
                }
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            false
        }.U0 {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - restore for onlyRaw complete")
            }
            callback.onSuccess()
        }
        mDisposables.c(disposable)
    }

    /**
     * 将jpeg矫正后写入文件
     */
    @SuppressLint("CheckResult")
    private fun transformTransformedData(jpeg: ByteArray, file: File): Boolean {
        // This stays empty unless the pageCam callback assigns a result.
        var transformed = ByteArray(0)
        val specificMode = ImageType.PHOTO_TRANSFORMED
        // The orientation is read from the EXIF of the incoming jpeg and passed to the transform.
        val orientation = ExifData.getOrientation(jpeg)
        PageCamManager.process(specificMode.pageCamMode, true) { pageCam ->
            transformed = pageCam.transform(jpeg, orientation, specificMode)
        }.N().u { throwable ->
            throwable.printStackTrace()
            // This handler prints the error and returns false.
            false
        }.c()
        // SaveProgress(70) is sent after the transform attempt, whether or not it produced data.
        xf.a.b().c(SaveProgress(70))
        // The file is written only when the transform produced bytes.
        if (transformed.isNotEmpty()) {
            h_2.c(transformed, file)
        }
        // The method returns true in every case, including when nothing was written.
        return true
    }

    /**
     * 更新文档
     */
    @SuppressLint("CheckResult")
    fun updateDocument(document: Document, updateCallback: UpdateCallback) {
        val disposable = s_2.x<Boolean> { emitter ->
            MagicDatabase.instance().documentDao().update(document)
            emitter.onNext(true)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(bj.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            false
        }.U0 { updateCallback.onSuccess() }
        mDisposables.c(disposable)
    }

    /**
     * 更新doc list信息
     */
    @SuppressLint("CheckResult")
    fun updateDocumentList(documentList: List<Document>, magicShareTo: MagicShareTo = MagicShareTo.NOTE, callback: UpdateCallback?) {
        val disposable = s_2.x<Boolean> { emitter ->
            for (document in documentList) {
                // Every document in the list gets the same shareTo target, which defaults to NOTE.
                document.shareTo = magicShareTo.name
                // The time is read on each pass, so documents in one call can get slightly
                // different shareTime values.
                document.shareTime = System.currentTimeMillis()
                MagicDatabase.instance().documentDao().update(document)
            }
            emitter.onNext(true)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(bj.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            false
        }.U0 {
            callback?.onSuccess()
        }
        mDisposables.c(disposable)
    }

    /**
     * 将当前用户本地文档的保存天数改为7天
     */
    fun updateLocalSaveDaysToSeven() {
        val disposable = s_2.x<dj.x_2> { emitter ->
            MagicDatabase.instance().documentDao().updateLocalSaveDays(ScannerUserUtil.getUserId(), 7)
            emitter.onNext(dj.x_2.a)
            emitter.onComplete()
        }.Z0(bj.a.c()).w0(ri.a.c()).B0 { throwable ->
            throwable.printStackTrace()
            dj.x_2.a
        }.U0 {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - updateLocalSaveDays success")
            }
        }
        mDisposables.c(disposable)
    }
}
