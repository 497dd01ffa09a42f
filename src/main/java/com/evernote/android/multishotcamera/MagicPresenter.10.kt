package com.evernote.android.multishotcamera

import android.annotation.SuppressLint
import android.app.Application
import android.media.ExifInterface
import android.text.TextUtils
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.image.ImageType
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.pagecam.PageCamScheduler
import com.scanlibrary.ScanFileHelper
import events.EventDispatcher
import io.reactivex.disposables.CompositeDisposable
import java.util.UUID
import kotlin.jvm.internal.Ref
import app.logging.LogForest
import mainthread.MainSchedulers
import rx.DeferredCall
import rx.Observable2
import schedulers.WorkSchedulers

/**
 * Magic 业务，负责处理数据库相关的逻辑
 */
class MagicPresenter private constructor(ctx: Application) {

    val application = ctx

    /**
     * Each asynchronous call adds its subscription here.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * 将oldImage复制到一个新的图像中，并复制其文件
     *
     * @param oldImage source image to copy from
     * @return copied image
     */
    fun copyNewImage(oldImage: Image): Image {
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

        // The raw file is copied into a new preview file, so the copy gets its own file name,
        // length, rawGuid and MD5 hash. If the old name has no ".", substringAfterLast returns the
        // whole name as ext.
        val rawFile = MagicFileHelper.getImageFile(oldImage)
        val now = System.currentTimeMillis()
        val ext = oldImage.fileName.substringAfterLast(".")
        val newRawFile = MagicFileHelper.createPreviewFile(application, now, ext)
        MagicFileHelper.copyFile(rawFile, newRawFile)
        newImage.fileName = newRawFile.name
        newImage.fileLength = newRawFile.length()
        newImage.show = UiShowType.RAW.name
        newImage.rawGuid = UUID.randomUUID().toString()
        newImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(newRawFile).c())
        newImage.rawExt = newImage.fileName.substringAfterLast(".")
        newImage.rawUploaded = UploadState.LOCAL.id
        newImage.rawState = CloudSyncState.UN_SYNC.id
        if (!TextUtils.isEmpty(oldImage.coloredFileName)) {
            val coloredRawFile = MagicFileHelper.getColoredFile(oldImage)
            if (coloredRawFile.exists()) {
                // Copies are placed under PreviewInfo.documentGuid, not under the old image's
                // documentGuid.
                val newColoredRawFile =
                    MagicFileHelper.createColoredFile(
                        PreviewInfo.documentGuid,
                        now,
                        ext
                    )
                MagicFileHelper.copyFile(coloredRawFile, newColoredRawFile)
                newImage.coloredFileName = newColoredRawFile.name
                // show ends as the most processed copy made: ENHANCE if an enhanced file was
                // copied, otherwise COLORED, otherwise RAW. The later assignments override the
                // earlier ones.
                newImage.show = UiShowType.COLORED.name
                buildForColoredInfo(newImage, null)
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

    /**
     * 批量清除预览页的图片
     * 并修改数据库中isActive字段
     * 文件不删除，主要用于重新进入预览并支持恢复之前删除的图片
     *
     * 如果不存在uid，则给当前文档生成一个uid并存入数据库
     */
    fun deleteAllPreviewImage(callback: DeleteCallback) {
        val disposable = Observable2.create<Boolean> { emitter ->
            // clear all preview images
            PreviewInfo.getPreviewImageList().forEach {
                it.active = Active.INACTIVE.ordinal
            }

            /**
             * 将document也置为InActive
             */
            val document = PreviewInfo.document

            // A document that was never saved gets a guid and timestamps first, so the insert
            // below has a key to store it under.
            if (TextUtils.isEmpty(document.guid)) {
                document.guid = UUID.randomUUID().toString()
                document.documentGuid = UUID.randomUUID().toString()
                val now = System.currentTimeMillis()
                document.createTime = now
                document.updateTime = now
            }

            // The name is "8" followed by the current millis; for example 1000 gives "81000".
            document.documentName = "8" + System.currentTimeMillis()
            document.createTime = System.currentTimeMillis()
            document.active = Active.INACTIVE.ordinal

            // Images are only marked inactive and written back, and no files are deleted, so the
            // preview can restore them later.
            MagicDatabase.instance().documentDao().insertDocument(document)
            MagicDatabase.instance().imageDao().insertImages(PreviewInfo.getPreviewImageList())
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - deleteAllPreviewImage failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                callback.onDeleted(it)
            }

        mDisposables.c(disposable)
    }

    /**
     * delete documents list
     *
     * @param deleteFile 是否同时删除其所有文件
     */
    fun deleteDocuments(
        documentList: List<Document>,
        deleteFile: Boolean,
        callback: DeleteCallback
    ) {
        val number = documentList.size

        val disposable = Observable2.create<Boolean> { emitter ->
            val timeStamp = System.currentTimeMillis()
            documentList.forEachIndexed { i, document ->
                document.documentName = "8${timeStamp + i}"
                document.active = Active.INACTIVE.ordinal
                // Files are deleted before the database update. If the update then throws, the
                // files are gone while the rows keep their old state, and the callback gets false.
                if (deleteFile) {
                    MagicFileHelper.deleteFilesForDocument(document.guid)
                }
            }
            MagicDatabase.instance().documentDao().updateDocumentList(documentList)
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - deleteDocuments failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - deleteDocuments count: $number")
                }
                callback.onDeleted(it)
            }

        mDisposables.c(disposable)
    }

    // delete Image from Document
    fun deleteImageInDocument(guid: String) {
        try {
            // The row is removed before the files. If the delete throws, the files are kept, and
            // the error is only logged.
            MagicDatabase.instance().imageDao().deleteImageInDoc(guid)
            MagicFileHelper.deleteFilesForDocument(guid)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - deleteImageInDocument failed: $e")
            }
            e.printStackTrace()
        }
    }

    /**
     * 从本地数据库获取所有的[Document]
     * [orderType] 可选择数据逆序输出
     * [callback] 异步工作完成返回[Document]数据
     */
    fun getDocumentList(orderType: OrderType, callback: LoadCallback?) {
        val disposable = Observable2.create<List<Document>> { emitter ->
            val documentList =
                if (orderType == OrderType.NORMAL)
                    // NORMAL uses the ascending query; any other OrderType uses the descending
                    // one.
                    MagicDatabase.instance().documentDao().loadDocumentsSync()
                else MagicDatabase.instance().documentDao().loadDocumentsInDescSync()
            // A null result from the DAO becomes an empty list. A failure also gives an empty
            // list, so the callback cannot tell "no documents" from an error.
            emitter.onNext(documentList ?: listOf())
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - getDocumentList failed: $it")
                }
                it.printStackTrace()
                listOf()
            }
            .subscribe {
                // With a null callback the query still runs, and its result is dropped.
                callback?.onDocumentChanged(it)
            }

        mDisposables.c(disposable)
    }

    /**
     * 根据[Document]返回其相关的所有Active=true的[Image]
     */
    fun getImagesFromDocument(document: Document): List<Image> {
        // This does synchronous database access on the caller's thread, so it must run off the
        // main thread. The restore methods call it inside their background observables.
        val images = MagicDatabase.instance()
            .imageDao().loadImagesByDocumentGuidSync(document.guid)
        val activeImageList = ArrayList<Image>()
        images.forEach {
            if (it.active == Active.ACTIVE.ordinal) {
                activeImageList.add(it)
            }
        }
        // cleanDeadImages receives the full list, including inactive images; the returned list
        // holds only active ones, in DAO order.
        cleanDeadImages(images)
        return activeImageList
    }

    /**
     * 获取预览页的所有图片
     */
    fun getPreviewImageList(callback: PreviewCallback) {
        val disposable = Observable2.create<List<Image>> { emitter ->
            emitter.onNext(PreviewInfo.getPreviewImageList())
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - getPreviewImageList failed: $it")
                }
                it.printStackTrace()
                listOf()
            }
            .subscribe {
                callback.onImageChanged(it)
            }

        mDisposables.c(disposable)
    }

    fun initDocuments() {
        val disposable = DeferredCall.fromCallable<Unit> {
            /**
             * 1/ clean preview image files dir
             * 2/ delete overdue docs & imgs
             * 注意：删除数据库资源需要在新开的线程中进行
             */
            // delete files
            FileUtils.deletePreviewFileDir()

            // set expiredDate for  document not belong current timestamp
            val overdueTimeStamp = System.currentTimeMillis() - Constant.EXPIRED_DATE
            // Images older than now minus Constant.EXPIRED_DATE are overdue. Their files are
            // deleted, but their rows are kept and only marked inactive.
            val images = MagicDatabase.instance().imageDao().loadImagesOverdueSync(overdueTimeStamp)
            if (images != null && images.isNotEmpty()) {
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - initDocuments clean overdue size:${images.size}")
                }
                for (image in images) {
                    if (image.coloredFileName != "" && image.enhanceFileName != "") {
                        MagicFileHelper.deleteFile(image.coloredFileName, image.documentGuid)
                        MagicFileHelper.deleteFile(image.enhanceFileName, image.documentGuid)
                    }
                    MagicFileHelper.deleteFile(image.fileName, image.documentGuid)

                    // just update image
                    image.active = Active.INACTIVE.ordinal
                }
                MagicDatabase.instance().imageDao().insertImages(images)
            }
        }.subscribeOn(WorkSchedulers.background()).subscribe()

        mDisposables.c(disposable)
    }

    /**
     * 将删除的scan item从数据库中重新找回
     */
    fun restoreToPreview(
        documentList: List<Document>,
        callback: AddCallback
    ) {
        val disposable = Observable2.create<Boolean> { emitter ->
            documentList.forEach { document ->
                PreviewInfo.add(getImagesFromDocument(document), needMergerGuid = true)
                PreviewInfo.setDocument(document)
            }
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - restoreToPreview failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                callback.onFinished(it)
            }
        mDisposables.c(disposable)
    }

    /**
     * 将删除的scan item从数据库中重新找回
     * 选取最新的图片来作为预览页面的图片
     */
    fun restoreToPreviewForCertificate(
        documentList: List<Document>,
        callback: PreviewCallback
    ) {
        val disposable = Observable2.create<List<Image>> { emitter ->
            documentList.forEach {
                // last() throws NoSuchElementException when a document has no active images.
                // onErrorReturn then emits an empty list, although images added for earlier
                // documents stay in PreviewInfo.
                val tmpImage = getImagesFromDocument(it).last() // last means get the newest image
                PreviewInfo.add(listOf(tmpImage))
            }

            emitter.onNext(PreviewInfo.getPreviewImageList())
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - restoreToPreview failed: $it")
                }
                it.printStackTrace()
                listOf()
            }
            .subscribe {
                callback.onImageChanged(it)
            }
        mDisposables.c(disposable)
    }

    /**
     * 将删除的scan item从数据库中重新找回
     * 选取最新的图片来作为预览页面的图片
     */
    fun restoreToPreviewForEraseWrite(
        documentList: List<Document>,
        callback: AddCallback
    ) {
        val disposable = Observable2.create<Boolean> { emitter ->
            documentList.forEach {
                // Throws on a document with no active images. The callback then gets false, and
                // earlier documents stay added.
                val tmpImage = getImagesFromDocument(it).last() // last means get the newest image
                PreviewInfo.add(listOf(tmpImage))
            }
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - restoreToPreview failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                callback.onFinished(it)
            }
        mDisposables.c(disposable)
    }

    /**
     * 将删除的scan item从数据库中重新找回
     * 选取最新的图片来作为预览页面的图片
     */
    fun restoreToPreviewOnlyRaw(
        documentList: List<Document>,
        callback: AddCallback
    ) {
        val disposable = Observable2.create<Boolean> { emitter ->
            documentList.forEach {
                // Throws on a document with no active images. The callback then gets false, and
                // earlier documents stay added.
                val tmpImage = getImagesFromDocument(it).last() // last means get the newest image
                PreviewInfo.add(listOf(tmpImage))
            }
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - restoreToPreview failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                callback.onFinished(it)
            }
        mDisposables.c(disposable)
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
        documentDataRef.element = ByteArray(0)
        val imageType = ImageType.COLOR_DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        // blockingAwait below blocks the calling thread until the worker finishes, so this method
        // must not be called on the main thread. The task writes its output into documentDataRef;
        // after the wait, an empty array means the task failed or produced nothing.
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode,
            true,
            TransformColoredDocumentDataTask(
                jpeg,
                exifOrientation,
                documentDataRef,
                imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - transformToColoredDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        if (documentDataRef.element.isNotEmpty()) {
            // save docs into local files
            var isFileExisted = false
            // When a colored file already exists on disk, it is overwritten in place and keeps its
            // name. Otherwise a new name is taken from getColoredFileName for the new bytes.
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
            // An empty output clears the colored name, so later code sees this image as having no
            // colored version.
            image.coloredFileName = ""
        }

        // This passes the same raw jpeg, not the colored output, so the enhanced image is built
        // from the original capture. The result is whatever transformDocumentData returns, which
        // in the shown code is always true, so it does not report whether the colored step
        // succeeded.
        return transformDocumentData(jpeg, image, true)
    }

    /**
     * 生成增强文档图片
     */
    @SuppressLint("CheckResult")
    fun transformDocumentData(
        jpeg: ByteArray, image: Image, changeUiShowType: Boolean = true
    ): Boolean {
        val overRef = Ref.ObjectRef<ByteArray>()
        overRef.element = ByteArray(0)
        val imageType = ImageType.DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode,
            true,
            TransformDocumentDataTask(
                jpeg, exifOrientation, overRef, imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - transformDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        if (overRef.element.isNotEmpty()) {
            // save docs into local files
            var isFileExisted = false
            // Same rule as the colored step: an existing enhanced file is overwritten in place,
            // and otherwise a new name is taken.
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
            // Only a successful transform changes show; on failure the name is cleared and show
            // stays as it was.
            if (changeUiShowType) {
                image.show = UiShowType.ENHANCE.name
            }
        } else {
            image.enhanceFileName = ""
        }
        // This is always true; success or failure shows only in enhanceFileName being empty or
        // not.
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
        documentDataRef.element = ByteArray(0)
        val imageType = ImageType.COLOR_DOCUMENT
        val exifOrientation = ExifData.getOrientation(jpeg)
        PageCamScheduler.runOnWorker(
            imageType.pageCamMode, true,
            TransformOnlyColoredDocumentDataTask(
                jpeg, exifOrientation,
                showProgress, documentDataRef, imageType
            )
        )
            .ignoreElement()
            .onErrorComplete { // just drop it, no need to do other work
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - transformToColoredDocumentData error: $it")
                }
                it.printStackTrace()
                true
            }
            .blockingAwait() // wait for the task

        // Progress is posted once the worker ends, whether it succeeded or failed.
        if (showProgress) {
            EventDispatcher.instance().post(SaveProgress(70))
        }
        // Unlike transformColoredDocumentData, this always takes a new name and never reuses an
        // existing colored file.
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
     * update document also image's order at same time
     */
    fun updateDocument(document: Document, updateCallback: UpdateCallback) {
        val disposable = Observable2.create<Boolean> { emitter ->
            val now = System.currentTimeMillis()
            // The document row is written before saveImageStatus. If the insert throws, image
            // status is not saved and the callback gets false.
            document.updateTime = now
            MagicDatabase.instance().documentDao()
                .insertDocument(document)
            PreviewInfo.saveImageStatus()
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - updateDocument failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                updateCallback.onUpdated(it)
            }

        mDisposables.c(disposable)
    }

    /**
     * update for some documents, like share, sync
     */
    fun updateDocumentList(
        documentList: List<Document>,
        magicShareTo: MagicShareTo,
        callback: UpdateCallback?
    ) {
        val disposable = Observable2.create<Boolean> { emitter ->
            documentList.forEach {
                // saveState is set on the caller's objects before the write, so after a failed
                // write they still hold the new value.
                it.saveState = magicShareTo.getValue()
            }
            MagicDatabase.instance().documentDao()
                .updateDocumentListTx(documentList)
            emitter.onNext(true)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn {
                if (LogForest.isLoggable(6, null)) {
                    LogForest.log(6, null, null, "magic - updateDocumentList failed: $it")
                }
                it.printStackTrace()
                false
            }
            .subscribe {
                callback?.onUpdated(it)
            }

        mDisposables.c(disposable)
    }

    /**
     * Sets the local save period to seven days
     */
    fun updateLocalSaveDaysToSeven() {
        val disposable = Observable2.create<Unit> { emitter ->
            val localizedContext =
                LocalizationUtils.getLocalizedContext(
                    MagicApplication.getInstance()
                )
            // The stored value is the localized string, so what gets saved depends on the locale
            // at the time of the call.
            val str = localizedContext.getString(R.string.preview_local_7)
            CurrentInfo.setSaveDays(str)
            CurrentInfo.writeValues(CurrentInfo.SAVE_DAYS)
            emitter.onNext(Unit)
        }
            .subscribeOn(WorkSchedulers.background())
            .observeOn(MainSchedulers.main())
            .onErrorReturn { Unit }
            .subscribe {
                EvernoteEventManager.clickMagicNotebookChangeExpiration(
                    "periodDropdown", MagicService.NOTEBOOK_MAGIC_PERIOD_SEVEN
                )
            }

        mDisposables.c(disposable)
    }

    /**
     * Only the three rotate constants map to degrees; every other orientation value, including
     * unknown, gives 0.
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

    companion object {
        @Volatile
        private var mInstance: MagicPresenter? = null

        /**
         * 双重校验锁单例
         */
        @JvmStatic
        fun getInstance(application: Application): MagicPresenter {
            if (mInstance == null) {
                synchronized(this) {
                    if (mInstance == null) {
                        // The Application from the first call is kept for good; later calls ignore
                        // their argument.
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            return mInstance!!
        }
    }
}
