package com.evernote.android.multishotcamera

import android.app.Application
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.webkit.MimeTypeMap
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import app.scanner.ScannerRegistry
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.obnevio.filterimage.FilterType
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.Logger
import java.util.UUID

class MagicPresenter private constructor(val application: Application){
    companion object {
        @Volatile
        private var mInstance: MagicPresenter? = null
        fun getInstance(application: Application): MagicPresenter{
            if (mInstance == null) {
                synchronized(this){
                    if(mInstance == null){
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            return mInstance!!
        }
    }

    /**
     * Every call appends its subscription here.
     */
    private var disposables = ArrayList<Disposable>()
    @AnyThread
    fun getDocumentList(orderType: OrderType, callback: LoadCallback? = null){
        disposables.add(
            Observable.create<List<Document>> {
                val documentList = when(orderType){
                    OrderType.CREATE_DESC -> MagicDatabase.instance().documentDao().loadAllDocumentsSync(ScannerUserUtil.getUserId())
                    OrderType.CREATE_ASC -> MagicDatabase.instance().documentDao().loadAllDocumentsAsc(ScannerUserUtil.getUserId())
                    OrderType.UPDATE_DESC -> MagicDatabase.instance().documentDao().loadAllDocumentsUpdateTimeDesc(ScannerUserUtil.getUserId())
                    OrderType.UPDATE_ASC -> MagicDatabase.instance().documentDao().loadAllDocumentsUpdateTimeAsc(ScannerUserUtil.getUserId())
                }
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "magic - documentList = ${documentList}")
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
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - loadData it.size = ${it.size}")
                    }
                    // The count holds only ACTIVE documents. After a load error it is set to 0,
                    // because the error is replaced by an empty list.
                    PreviewInfo.recentDocumentCount.set(it.size)
                    callback?.onResponse(it)
                })
    }

    @MainThread
    fun initDocuments(){
        disposables.add(
            Observable.fromCallable {
                val userId = ScannerUserUtil.getUserId()
                val documentList = MagicDatabase.instance().documentDao().loadAllDocumentsSync(userId)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "magic - initDocuments size = ${documentList.size}, documentList = $documentList")
                }
                // Counts every returned row, inactive documents included. getDocumentList counts
                // only ACTIVE documents.
                PreviewInfo.recentDocumentCount.set(documentList.size)
            }.onErrorReturn { it.printStackTrace(); Unit }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe() )
    }

    @WorkerThread
    fun addTableOcrToRecent(documentGuid: String, tableOcrFileName: String, image: Image, callback: AddCallback){
        disposables.add(
            Observable.create<Document> {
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

                // The source image is stored first, stamped with the document's scan type and
                // update time.
                image.scanType = PreviewInfo.tableOcrType
                image.updateTime = addDocument.updateTime
                MagicDatabase.instance().imageDao().insert(image)

                val excelImage = Image()
                excelImage.guid = UUID.randomUUID().toString()
                excelImage.documentGuid = addDocument.guid
                excelImage.fileName = "${addDocument.title}${ConvertFileType.EXCEL.extension}"
                excelImage.createTime = addDocument.shareTime
                excelImage.updateTime = addDocument.updateTime
                excelImage.active = addDocument.active
                excelImage.scanType = addDocument.scanType

                excelImage.rawExt = "xlsx"
                excelImage.rawUploaded = UploadState.LOCAL.id
                excelImage.rawState = CloudSyncState.UN_SYNC.id
                // The Excel file is looked up by the source image's document guid and file name.
                // If it is absent, the row keeps the title-based name and the "xlsx" ext, with no
                // length, hash or mime.
                val excel = MagicFileHelper.getTableOcrExcelFile(image.documentGuid, image.fileName)
                if (excel != null && excel.exists()){
                    excelImage.fileLength = excel.length()
                    excelImage.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(excel).second)
                    excelImage.fileName = excel.name
                    val excelExt = excel.name.substringAfterLast(".")
                    // The fixed spreadsheet mime is used when MimeTypeMap has no entry for the
                    // extension.
                    excelImage.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(excelExt) ?: "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                    excelImage.rawExt = excelExt
                }
                MagicDatabase.instance().imageDao().insert(excelImage)

                MagicDatabase.instance().documentDao().insert(addDocument)
                // Preview state is reset and the scanner released only after both rows are
                // inserted. An exception before this point skips both.
                cleanPreviewInfo()
                ScannerRegistry.getScanner().release()
                it.onNext(addDocument)
                it.onComplete()

            }.onErrorReturn { it.printStackTrace(); Document() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback.onSuccess(it)
                } )
    }

    @WorkerThread
    fun addTranslateOcrToRecent(documentGuid: String, translateOcrFileName: String, image: Image, callback: AddCallback){
        disposables.add(
            Observable.create<Document> {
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
                it.onNext(addDocument)
                it.onComplete()

            }.onErrorReturn { it.printStackTrace(); Document() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    callback.onSuccess(it)
                } )
    }

    @WorkerThread
    fun restoreToPreview(documentList: List<Document>, callback: AddCallback){
        disposables.add(
            Observable.create<Boolean> {
                // Starting at the current preview size appends restored images after those already
                // in the preview. With 3 preview images and a document of 2 active images, the new
                // positions are 3 and 4.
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
                    // Rows marked DEAD in the source document are removed, along with their files,
                    // before the active images are copied out.
                    cleanDeadImages(imageList)
                    restoreImageList.forEach { image ->
                        try{
                            val ext = image.fileName.substringAfterLast(".")
                            val currentTimeMillis = System.currentTimeMillis()
                            var rawFile = MagicFileHelper.getImageFile(image)
                            // rawFile is rebound to the preview copy, so buildForRawInfo describes
                            // the copy, not the source file.
                            rawFile = MagicFileHelper.createPreviewFile(application, currentTimeMillis, ext).also {
                                MagicFileHelper.copyFile(rawFile, it)
                            }
                            image.show = UiShowType.RAW.name
                            buildForRawInfo(image, rawFile)

                            if(!TextUtils.isEmpty(image.coloredFileName)){
                                var coloredFile = MagicFileHelper.getColoredFile(image)
                                if(coloredFile.exists()){
                                    coloredFile = MagicFileHelper.createColoredFile(PreviewInfo.documentGuid, currentTimeMillis, ext).also {
                                        MagicFileHelper.copyFile(coloredFile, it)
                                    }
                                    image.coloredFileName = coloredFile.name
                                    // Display precedence is ENHANCE over COLORED over RAW, because
                                    // each existing derived file overwrites show in turn. When a
                                    // colored or enhance file name is set but the file is missing,
                                    // that name is left unchanged and still points at the source
                                    // document's file.
                                    image.show = UiShowType.COLORED.name
                                    buildForColoredInfo(image, coloredFile)
                                }
                            }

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

                            // Fresh guids are needed so copies from several documents don't
                            // collide as rows.
                            image.guid = if (singleDocument) image.guid else UUID.randomUUID().toString()
                            // Restored images move into the current preview document, whatever
                            // document they came from.
                            image.documentGuid = PreviewInfo.documentGuid

                            image.createTime = currentTimeMillis
                            image.updateTime = currentTimeMillis
                            image.position = index
                            image.active = Active.ACTIVE.ordinal
                            image.scanType = PreviewInfo.scanType
                            // The filter is reset, so restored images show unfiltered.
                            image.filterType = FilterType.FILTER_ORIGIN.filterTypeCode
                            image.filterProgress = 0
                        }catch (ex: Exception){
                            ex.printStackTrace()
                        }
                        // The index advances even when the try block throws, so every image still
                        // takes one position. A failed image is still added to PreviewInfo, with
                        // whatever fields were set before the failure.
                        index++
                    }
                    PreviewInfo.addAll(restoreImageList)
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - insert success")
                    }
                }

                it.onNext(true)
                it.onComplete()

            }.onErrorReturn { it.printStackTrace(); false }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - restore complete")
                    }
                    callback.onSuccess()
                } )
    }

    @MainThread
    fun getPreviewImageList(callback: PreviewCallback){
        disposables.add(
            Observable.create<List<Image>> {
                val previewImageList = getPreviewImageFromDb(application)
                if (Logger.isLoggable(4, null)) {
                    Logger.log(4, null, null, "magic - getPreviewImageList: previewImageList = $previewImageList")
                }
                it.onNext(previewImageList)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); ArrayList<Image>() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - load imageList size = ${it.size}")
                    }
                    PreviewInfo.imagesCount = it.size
                    callback.onResponse(it)
                })
    }

    @WorkerThread
    private fun getPreviewImageFromDb(context: Context?): MutableList<Image> {
        // A null context yields an empty list and touches neither the database nor PreviewInfo.
        if (context == null) return ArrayList(0)
        // documentGuid must be loaded before it is read on the next line.
        PreviewInfo.loadPreviewGuid(context)
        val documentGuid = PreviewInfo.documentGuid

        val imageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(documentGuid)
        val list = ArrayList<Image>()
        for(it in imageList){
            if(it.active == Active.ACTIVE.ordinal){
                list.add(it)
            }
        }
        // Cleanup uses the unfiltered list, since the DEAD rows are exactly those left out above.
        cleanDeadImages(imageList)
        return list
    }

    // Falls back to the stored restore guid, then clears the stored one
    private fun getRestoreDocumentGuid(previewImageList: List<Image>): String {
        // An empty preview list, or a first image with an empty documentGuid, falls back to the
        // stored restore guid.
        var documentGuid = if (previewImageList.isNotEmpty()) previewImageList.first().documentGuid else ""
        if (documentGuid.isEmpty()) {
            documentGuid = PreviewInfo.getRestoreDocumentGuid(application)
        }
        // The stored restore guid is cleared whenever one exists, even when the first preview
        // image supplied the result.
        if (PreviewInfo.getRestoreDocumentGuid(application).isNotEmpty()) {
            PreviewInfo.setRestoreDocumentGuid(application, "")
            ScannerRegistry.getScanner().onRestoreCleared()
        }
        return documentGuid
    }

    private fun createCenterPicturePoint(savePictureWidth: Int, savePictureHeight: Int, textureWidth: Int,
                                         textureHeight: Int, xInScreen: Int, yInScreen: Int): Point {
        // Picks the smaller of the two scale factors to map a screen point into saved-picture
        // coordinates. For a 4000x3000 picture on a 1080x720 texture, wRate is about 3.70 and
        // hRate about 4.17, so the ratio is 3.70 and (540, 360) maps to (2000, 1333). A zero
        // texture dimension gives an infinite rate, which loses the comparison to the other rate.
        val wRate = savePictureWidth.toFloat() / textureWidth
        val hRate = savePictureHeight.toFloat() / textureHeight
        val ratio = if (wRate <= hRate) wRate else hRate
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "magic - createCenterPictureRect wRate:$wRate,hRate:$hRate, ratio:$ratio")
        }
        return Point((xInScreen * ratio).toInt(), (yInScreen * ratio).toInt())
    }

    private fun cleanDeadImages(imageList: List<Image>?){
        // Null or empty input does nothing.
        if (imageList.isNullOrEmpty()) return

        val list = ArrayList<Image>()
        imageList.forEach {
            if (it.active == Active.DEAD.ordinal) {
                list.add(it)
            }
        }
        if (list.isEmpty()) return

        // Rows are deleted before their files, so a file-deletion error leaves files with no row.
        MagicDatabase.instance().imageDao().deleteList(list)
        list.forEach {
            MagicFileHelper.deleteFilesForImage(it)
        }
    }

    fun deleteDocuments(documentList: List<Document>, clearPreviewInfo: Boolean = true, callback: DeleteCallback){
        val deleteCount = documentList.size
        disposables.add(
            Observable.create<Boolean> {
                // Soft delete. Documents become DEAD and DIRTY, and their images become DEAD only.
                // Image rows and files stay until cleanDeadImages runs for that document. If a
                // later document fails, earlier ones are already updated, yet the callback gets
                // onFailure.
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

                if(clearPreviewInfo){
                    // Callers deleting documents not in the preview can pass false to keep preview
                    // state.
                    cleanPreviewInfo()
                }
                ScannerRegistry.getScanner().release()
                it.onNext(true)
                it.onComplete()
            }.onErrorReturn { it.printStackTrace(); false }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    if (Logger.isLoggable(4, null)) {
                        Logger.log(4, null, null, "magic - delete complete")
                    }
                    if(it){
                        // Subtracts the full list size, including documents that were already
                        // inactive. On failure the count is left unchanged.
                        PreviewInfo.recentDocumentCount.addAndGet(-deleteCount)
                        callback.onSuccess()
                    }else{
                        callback.onFailure()
                    }
                })
    }

    fun deleteAllPreviewImage(callback: DeleteCallback){
        disposables.add(
            Observable.create<Boolean> {

                // Unlike deleteDocuments, this removes preview image rows and their files at once,
                // with no DEAD marking.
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

}
