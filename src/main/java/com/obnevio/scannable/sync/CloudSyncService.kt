/*
 * Runs one cloud sync pass as a WorkManager worker. It pulls changed folders and files from the
 * server and merges them into the local document and image tables, then uploads and pushes
 * documents marked dirty. It then removes local rows and files that are dead and clean, and pulls
 * once more. Pulled folder details pass their metadata and type fields to their child files before
 * the files are merged. Each pushed document is sent as its folder detail followed by one detail
 * per uploaded file. Every step catches and logs its own exceptions, so doWork returns success
 * whatever the steps did, and the companion's two flags stop startSync from enqueueing a second
 * run while one is pending or running.
 */
package com.obnevio.scannable.sync

import android.util.Log

import android.content.Context
import androidx.collection.ArrayMap
import androidx.collection.arrayMapOf
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import json.toJson
import app.logging.LogForest
import app.net.http.UserAgentInterceptor
import com.evernote.Evernote
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.ModifyState
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.Rotation
import com.evernote.android.multishotcamera.ServerSyncStatus
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.UploadState
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import scanner.user.ScannerUserManager
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Background sync worker that performs push/pull for documents and images.
 */
class CloudSyncService(appContext: Context, workerParams: WorkerParameters) : Worker(appContext, workerParams) {
    /**
     * Created on first use and used by deleteDocumentFiles to remove the image rows and files of a
     * non-PDF document.
     */
    private val presenter by lazy {
        MagicPresenter.getInstance(Evernote.getInstance())
    }

    /**
     * Read from preferences on every access, with 0 when nothing has been stored yet; only
     * saveLastSyncTime writes this key, after a pull has been merged.
     */
    private val lastSyncTime: Long
        get() = MagicPref.getLong(Evernote.getAppContext(), "CLOUD_LAST_SYNC_TIME", 0L)

    /**
     * The syncTime of the last page fetched by the current pull. It is stored after merging.
     */
    private var pulledSyncTime = 0L

    /**
     * The order matters. The first pull brings local rows up to date before dirty documents are
     * pushed. Push results can turn documents CLEAN, and deleteLocalFiles only fully removes dead
     * rows that are clean, so those rows go in the same run. The second pull picks up what the
     * server holds after the push. clearSyncingFlag runs last so startSync cannot enqueue another
     * run while this one is still working.
     */
    override fun doWork(): Result {
        workerRunning.set(true)
        LogForest.log(Log.INFO, "cloudSync...", null, "start doWork")
        pullAndMerge()
        organizeDirtyDocuments()
        deleteLocalFiles()
        pullAndMerge()
        clearSyncingFlag()
        notifySyncDone()
        return Result.success()
    }

    /**
     * Only CLEAN documents are purged, so dead rows whose deletion has not yet been pushed stay
     * until a push marks them clean.
     */
    private fun deleteLocalFiles() {
        runCatching {
            //真正删除本地图片及文件
            val documents = MagicDatabase.instance().documentDao().loadAllDocumentsSync(ScannerUserUtil.getUserId())
            // Loads every document of the current user, dead ones included, because dead rows are
            // exactly what this pass looks for.
            documents.forEach {
                // A clean dead document loses its row and all its files. A clean live document
                // keeps its row but loses only its dead images, both rows and files.
                if (it.dirty == ModifyState.CLEAN.ordinal) {
                    if (it.active == Active.DEAD.ordinal) {
                        deleteDocumentFiles(it)
                    } else {
                        // Dead images are deleted one by one, row first and then files, so a
                        // failure mid-way leaves the remaining images untouched and ends the whole
                        // pass through runCatching.
                        val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(it.guid)
                        images.forEach { image ->
                            if (image.active == Active.DEAD.ordinal) {
                                MagicDatabase.instance().imageDao().delete(image)
                                MagicFileHelper.deleteFilesForImage(image)
                            }
                        }
                    }
                } else {
                    // 处理那种一直删除失败的 仅限于本地新建能够处理
                    if (it.fromLocal && it.active == Active.DEAD.ordinal &&
                        (it.syncState == CloudSyncState.UN_SYNC.id || it.syncState == CloudSyncState.SYNC_FAILED.id)
                    ) {
                        deleteDocumentFiles(it)
                    }
                }
            }
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "deleteLocal error $it")
        }

    }

    /**
     * Removes a document row and its stored files. PDF and non-PDF documents keep their files
     * differently, so the two branches clean up differently.
     */
    private fun deleteDocumentFiles(document: Document) {
        runCatching {
            // The image rows are loaded before the document row is deleted. For PDF documents only
            // images whose raw extension is pdf are removed here, each row together with its PDF
            // file.
            if (PreviewInfo.isPdfType(document.scanType)) {
                val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
                MagicDatabase.instance().documentDao().deleteDocumentByGuid(document.guid)
                images.forEach {
                    if (it.rawExt == "pdf") {
                        MagicDatabase.instance().imageDao().delete(it)
                        MagicFileHelper.deletePdfFile(it)
                    }
                }
            } else {
                // Non-PDF images are removed through the presenter by document guid. Table OCR
                // documents also have a separate table file, which is deleted from the document
                // itself.
                MagicDatabase.instance().documentDao().deleteDocumentByGuid(document.guid)
                presenter.deleteImageInDocument(document.guid)
                if (PreviewInfo.isTableOcrType(document.scanType)) MagicFileHelper.deleteTableOcrFile(document)
            }
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "deleteFiles error $it")
        }
    }

    /**
     * Merges every page of one pull in a single batch. Folders are grouped apart from files,
     * folder metadata is collected into a map keyed by folder guid, and files are merged before
     * folders. Nothing is stored as the new sync time unless a page returned a positive one.
     */
    private fun pullAndMerge() {
        runCatching {
            // This is read once, before paging. parsePullResponse records the returned time of
            // every page, paging continues from it, and it is stored only after merging.
            val lastSyncTime = this.lastSyncTime
            // Reset on each call, so the second pull in doWork saves only a time that its own
            // pages returned.
            pulledSyncTime = 0L
            LogForest.log(Log.INFO, "cloudSync...", null, "pullAndMerge lastSyncTime = $lastSyncTime")
            val fileDetails: ArrayList<FileDetail> = arrayListOf()
            pullFromServer(lastSyncTime, fileDetails)
            if (fileDetails.isNotEmpty()) {
                // Splits on the dir flag: key true holds folders (documents) and key false holds
                // files (images, PDFs, spreadsheets). Either key can be missing, hence the
                // null-safe lookups below.
                val folderListGroup = fileDetails.groupBy {
                    return@groupBy it.dir
                }
                val folderList = folderListGroup[true]
                val fileList = folderListGroup[false]
                val map = arrayMapOf<String, MetaData>()
                folderList?.forEach {
                    val folderGuid = it.guid
                    // The map gives mergeForPdf and mergeForImage the folder's metadata, its image
                    // list and file guid, so a file can find its place in the document. A folder
                    // without metadata is not added, and its files then only go through the
                    // deletion branches.
                    if (it.metaData != null) map[folderGuid] = it.metaData!!
                    fileList?.let { files ->
                        val myList = arrayListOf<FileDetail>()
                        files.forEach { file ->
                            if (file.parentGuid == folderGuid) {
                                myList.add(file)
                            }
                        }
                        // Child files take the folder's dirType and subDirType, because
                        // mergeFileDetail works out a file's scan type from its own fields. For
                        // example, a file under a table OCR folder is then merged through
                        // mergeForImage with the table OCR type.
                        myList.forEach { file ->
                            file.dirType = it.dirType
                            file.subDirType = it.subDirType
                        }
                    }
                    // For table OCR folders, the first xlsx file under the folder is renamed to
                    // the folder name, so mergeForImage builds the spreadsheet file name from the
                    // document title.
                    val scanType = CertifyState.toCertificateType(it.dirType, it.subDirType)
                    if (PreviewInfo.isTableOcrType(scanType)) {
                        fileList?.let { files ->
                            files.firstOrNull { file -> file.parentGuid == folderGuid && file.ext == "xlsx" }?.let { file -> file.name = it.name }
                        }
                    }
                }
                // Files are merged before their folders, so when mergeForPdf and mergeForImage
                // read the local document's dirty state, they see it as it was before this pull.
                fileList?.forEach {
                    mergeFileDetail(it, map)
                }
                folderList?.forEach {
                    mergeForDocument(it)
                }
                map.clear()
            }
            fileDetails.clear()
            // Storing only after all merges means an exception while merging skips the save, and
            // the next run pulls the same pages again from the previous time.
            if (pulledSyncTime > 0) saveLastSyncTime(pulledSyncTime)
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "pullAndMerge error $it")
        }
    }

    /**
     * Reconciles one pulled folder with the local document table: a deletion marks the row dead,
     * an unknown guid inserts a clean row, and a known guid is overwritten when the server copy is
     * newer.
     */
    private fun mergeForDocument(it: FileDetail) {
        runCatching {
            val guid = it.guid
            val parentGuid = it.parentGuid ?: ""
            val scanType = CertifyState.toCertificateType(it.dirType, it.subDirType)
            // The page count comes from the metadata image list, or is 1 when there is no list. A
            // PDF with a fileGuid counts as 1 page. For example, a PDF folder with a fileGuid and
            // 4 metadata images gives 1, a PDF without a fileGuid and with 4 images gives 4, and a
            // common folder with no metadata gives 1.
            val imageCount = it.metaData?.images?.size ?: 1
            val count = if (PreviewInfo.isPdfType(scanType)) {
                if (it.metaData?.fileGuid.isNullOrEmpty()) imageCount else 1
            } else {
                imageCount
            }
            // A server deletion only kills a CLEAN local document. A DIRTY one keeps its local
            // edits, which the next push sends.
            if (it.deleted) {
                val localDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(guid)
                if (localDocument != null && localDocument.dirty == ModifyState.CLEAN.ordinal) {
                    localDocument.active = Active.DEAD.ordinal
                    MagicDatabase.instance().documentDao().update(localDocument)
                }
            } else {
                val localDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(guid)

                // A new row starts CLEAN, ACTIVE and SYNC_SUCCESS with fromLocal false, so
                // deleteLocalFiles and organizeDirtyDocuments treat it as a server copy.
                if (localDocument == null) {
                    val document = Document()
                    document.guid = guid
                    document.parentGuid = parentGuid
                    document.userId = ScannerUserUtil.getUserId()
                    document.title = it.name ?: ""
                    document.count = count
                    document.shareTo = ""
                    document.shareTime = it.createTime
                    document.scanType = scanType
                    document.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    document.updateTime = it.updateTime
                    document.fromLocal = false
                    document.dirty = ModifyState.CLEAN.ordinal
                    document.active = Active.ACTIVE.ordinal
                    document.syncState = CloudSyncState.SYNC_SUCCESS.id
                    MagicDatabase.instance().documentDao().insert(document)
                } else {
                    // Strictly newer only: equal times keep the local row. The overwrite does not
                    // check the dirty flag, so a dirty local document older than the server copy
                    // is replaced and marked CLEAN.
                    if (localDocument.updateTime < it.updateTime) {
                        localDocument.guid = guid
                        localDocument.parentGuid = parentGuid
                        localDocument.userId = ScannerUserUtil.getUserId()
                        val title = it.name ?: ""
                        // Rename happens before the title is assigned below, because
                        // renameTableOcrFile receives the document with its old title still set.
                        // The xlsx image rows then get the new title as file name and the server
                        // time.
                        if (PreviewInfo.isTableOcrType(scanType)) {
                            if (localDocument.title != title) {
                                MagicFileHelper.renameTableOcrFile(localDocument, title)
                            }
                            val localImages =
                                MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(localDocument.guid)
                            localImages.forEach { image ->
                                if (image.rawExt == "xlsx") {
                                    image.fileName = "$title${ConvertFileType.EXCEL.extension}"
                                    image.updateTime = it.updateTime
                                    MagicDatabase.instance().imageDao().update(image)
                                }
                            }
                        }
                        localDocument.title = title
                        localDocument.count = count
                        localDocument.shareTo = ""
                        localDocument.shareTime = it.createTime
                        localDocument.scanType = scanType
                        localDocument.localSaveDays = ScannerUserUtil.getLocalSaveDays()
                        localDocument.updateTime = it.updateTime
                        localDocument.fromLocal = false
                        localDocument.dirty = ModifyState.CLEAN.ordinal
                        localDocument.active = Active.ACTIVE.ordinal
                        localDocument.syncState = CloudSyncState.SYNC_SUCCESS.id
                        MagicDatabase.instance().documentDao().update(localDocument)
                    }
                }
            }
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "mergeForDocument error $it")
        }
    }

    /**
     * Picks the merge path from the scan type that pullAndMerge copied onto the file from its
     * folder. A file whose folder was not in this pull keeps whatever dirType and subDirType the
     * server sent with it.
     */
    private fun mergeFileDetail(fileDetail: FileDetail, map: ArrayMap<String, MetaData>) {
        val scanType = CertifyState.toCertificateType(fileDetail.dirType, fileDetail.subDirType)
        if (PreviewInfo.isPdfType(scanType)) {
            mergeForPdf(fileDetail, scanType, map)
        } else {
            mergeForImage(fileDetail, scanType, map)
        }
    }

    /**
     * Merges one pulled PDF file. Deletions are applied by image guid, and a live file is merged
     * only when it is the fileGuid named in its folder's metadata from this pull.
     */
    private fun mergeForPdf(fileDetail: FileDetail, scanType: Int, map: ArrayMap<String, MetaData>) {
        runCatching {
            val fileDetailGuid = fileDetail.guid
            val fileDetailParentGuid = fileDetail.parentGuid ?: ""
            LogForest.log(Log.INFO, "cloudSync...", null, "mergeForPdf fileDetail.guid = $fileDetailGuid, fileDetail.parentGuid = $fileDetailParentGuid")
            // A file with no parent folder cannot be tied to a local document, so it is skipped.
            if (fileDetailParentGuid.isNullOrEmpty()) {
                LogForest.log(Log.INFO, "cloudSync...", null, "mergeForPdf fileDetail.parentGuid isNullOrEmpty")
                return
            }
            val localDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(fileDetailParentGuid)
            val docClean = localDocument != null && localDocument.dirty == ModifyState.CLEAN.ordinal
            val docDirty = localDocument != null && localDocument.dirty == ModifyState.DIRTY.ordinal
            // When the local document is missing, neither flag is set and a deletion changes
            // nothing.
            if (fileDetail.deleted) {
                if (docClean) {
                    if (fileDetail.guid.isNullOrEmpty()) return
                    else {
                        val images = MagicDatabase.instance().imageDao().loadImageByGuid(fileDetailGuid)
                        images.forEach {
                            it.active = Active.DEAD.ordinal
                            MagicDatabase.instance().imageDao().update(it)
                        }
                    }
                }
                // For a dirty document, only local copies older than the server deletion are
                // killed, so a newer local edit survives and is pushed later.
                if (docDirty) {
                    val images = MagicDatabase.instance().imageDao().loadImageByGuid(fileDetailGuid)
                    images.forEach {
                        if (it.updateTime < fileDetail.updateTime) {
                            it.active = Active.DEAD.ordinal
                            MagicDatabase.instance().imageDao().update(it)
                        }
                    }
                }
            } else {
                // Without metadata for the parent in this pull, fileGuid is empty and the file is
                // not inserted or updated.
                val metaData = map[fileDetailParentGuid]
                val fileGuid = metaData?.fileGuid ?: ""
                if (fileGuid.isNotEmpty() && fileDetailGuid == fileGuid) {
                    val localImages = MagicDatabase.instance().imageDao().loadImageByGuid(fileGuid)
                    LogForest.log(Log.INFO, "cloudSync...", null, "mergeForPdf fileDetail.guid = $fileDetailGuid, imageList.size = ${localImages.size}")
                    if (localImages.isEmpty()) {
                        var active = Active.ACTIVE.ordinal
                        // For a dirty document, the server file is inserted as DEAD when the first
                        // active local-made image is newer than it, so the local PDF stays the one
                        // shown. For example, local time 200 and server time 150 give DEAD, and
                        // local time 100 gives ACTIVE.
                        if (docDirty) {
                            val lastImage = MagicDatabase.instance()
                                .imageDao()
                                .loadImagesByDocumentGuidSync(fileDetailParentGuid)
                                .firstOrNull { image -> image.active == Active.ACTIVE.ordinal && image.fromLocal }
                            if (lastImage != null && lastImage.updateTime > fileDetail.updateTime) {
                                active = Active.DEAD.ordinal
                            }
                        }
                        val image = Image()
                        image.guid = fileGuid
                        image.documentGuid = fileDetailParentGuid
                        image.fileName = "$fileGuid.${fileDetail.ext}"
                        image.fileLength = fileDetail.size ?: 0
                        image.mime = fileDetail.mimeType ?: "application/pdf"
                        image.createTime = fileDetail.createTime
                        image.updateTime = fileDetail.updateTime
                        image.active = active
                        image.scanType = scanType
                        image.fromLocal = false
                        image.rawHash = fileDetail.hash ?: ""
                        image.rawExt = fileDetail.ext ?: ""
                        image.rawUploaded = UploadState.UPLOADED.id
                        image.rawState = CloudSyncState.SYNC_SUCCESS.id
                        MagicDatabase.instance().imageDao().insert(image)
                    } else {
                        // Only the first matching row is updated, and only when the server copy is
                        // strictly newer. It is also set ACTIVE again even if it was dead locally.
                        val image = localImages[0]
                        if (image.updateTime < fileDetail.updateTime) {
                            image.documentGuid = fileDetailParentGuid
                            image.fileName = "$fileGuid.${fileDetail.ext}"
                            image.fileLength = fileDetail.size ?: 0
                            image.mime = fileDetail.mimeType ?: "application/pdf"
                            image.createTime = fileDetail.createTime
                            image.updateTime = fileDetail.updateTime
                            image.active = Active.ACTIVE.ordinal
                            image.scanType = CertifyState.toCertificateType(fileDetail.dirType, fileDetail.subDirType)
                            image.rawHash = fileDetail.hash ?: ""
                            image.rawExt = fileDetail.ext ?: ""
                            image.rawUploaded = UploadState.UPLOADED.id
                            image.rawState = CloudSyncState.SYNC_SUCCESS.id
                            MagicDatabase.instance().imageDao().update(image)
                        }
                    }
                }
            }
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "mergeForPdf error $it")
        }
    }

    /**
     * Merges one pulled non-PDF file. A live file can be a page's raw image, its colored image or
     * a table spreadsheet, matched against the parent folder's metadata from this pull, and all
     * three rows are keyed by guid.
     */
    private fun mergeForImage(fileDetail: FileDetail, scanType: Int, map: ArrayMap<String, MetaData>) {
        runCatching {
            val fileDetailGuid = fileDetail.guid
            val fileDetailParentGuid = fileDetail.parentGuid ?: ""
            LogForest.log(Log.INFO, "cloudSync...", null, "mergeForImage fileDetail.guid = $fileDetailGuid, fileDetail.parentGuid = $fileDetailParentGuid")
            if (fileDetailParentGuid.isNullOrEmpty()) {
                LogForest.log(Log.INFO, "cloudSync...", null, "mergeForImage fileDetail.parentGuid isNullOrEmpty")
                return
            }
            // A server deletion is matched against local rows by raw guid first. Colored guids are
            // tried only when no raw row matched, and for table OCR documents the plain guid is
            // also checked.
            if (fileDetail.deleted) {
                val localDocument = MagicDatabase.instance().documentDao().loadDocumentByGuidSync(fileDetailParentGuid)
                val docClean = localDocument != null && localDocument.dirty == ModifyState.CLEAN.ordinal
                val docDirty = localDocument != null && localDocument.dirty == ModifyState.DIRTY.ordinal
                if (docClean) {
                    var rawIs = false
                    // rawIs turns true when any raw row is found, and that skips the colored
                    // lookup below.
                    val rawImages = MagicDatabase.instance().imageDao().loadImageByRawGuid(fileDetailGuid)
                    rawImages.forEach {
                        it.active = Active.DEAD.ordinal
                        MagicDatabase.instance().imageDao().update(it)
                        if (!rawIs) rawIs = true
                    }
                    // A deleted file that was no page's raw image may be a colored image; killing
                    // those rows keeps the page's raw image.
                    if (!rawIs) {
                        val coloredImages = MagicDatabase.instance().imageDao().loadImageByColoredGuid(fileDetailGuid)
                        coloredImages.forEach {
                            it.active = Active.DEAD.ordinal
                            MagicDatabase.instance().imageDao().update(it)
                        }
                    }
                    // Table OCR spreadsheet rows are stored under the file's own guid, so they are
                    // found with loadImageByGuid rather than through raw or colored guids.
                    if (PreviewInfo.isTableOcrType(scanType)) {
                        if (fileDetailGuid.isNotEmpty()) {
                            val tableOcrImages = MagicDatabase.instance().imageDao().loadImageByGuid(fileDetailGuid)
                            tableOcrImages.forEach {
                                it.active = Active.DEAD.ordinal
                                MagicDatabase.instance().imageDao().update(it)
                            }
                        }
                    }
                }
                // Same matching as for clean documents, but only rows older than the server
                // deletion are killed. rawIs still turns true when a raw row exists but is newer,
                // so colored rows are then not checked.
                if (docDirty) {
                    var rawIs = false
                    val localRawImages = MagicDatabase.instance().imageDao().loadImageByRawGuid(fileDetailGuid)
                    localRawImages.forEach {
                        if (it.updateTime < fileDetail.updateTime) {
                            it.active = Active.DEAD.ordinal
                            MagicDatabase.instance().imageDao().update(it)
                        }
                        if (!rawIs) rawIs = true
                    }
                    if (!rawIs) {
                        val localColoredImages = MagicDatabase.instance().imageDao().loadImageByColoredGuid(fileDetailGuid)
                        localColoredImages.forEach {
                            if (it.updateTime < fileDetail.updateTime) {
                                it.active = Active.DEAD.ordinal
                                MagicDatabase.instance().imageDao().update(it)
                            }
                        }
                    }
                    if (PreviewInfo.isTableOcrType(scanType)) {
                        if (fileDetailGuid.isNotEmpty()) {
                            val localTableOcrImages = MagicDatabase.instance().imageDao().loadImageByGuid(fileDetailGuid)
                            localTableOcrImages.forEach {
                                if (it.updateTime < fileDetail.updateTime) {
                                    it.active = Active.DEAD.ordinal
                                    MagicDatabase.instance().imageDao().update(it)
                                }
                            }
                        }
                    }
                }
            } else {
                // Position comes from the index in the metadata image list, so page order follows
                // the server list. A file matching neither guid of an entry is ignored by this
                // loop.
                val metaData = map[fileDetailParentGuid]
                val imageList = metaData?.images
                imageList?.indices?.forEach { index ->
                    val image = imageList[index]
                    // Metadata entry guid keys the local row, and originImageGuid and imageGuid
                    // name its raw and colored files. A row created by either branch is the same
                    // row the other branch later looks up by that guid.
                    if (fileDetailGuid == image.originImageGuid) {
                        //处理原始数据
                        val localImages = MagicDatabase.instance().imageDao().loadImageByGuid(image.guid)
                        LogForest.log(Log.INFO, "cloudSync...", null, "mergeForRaw imageMetaData = $image, imageList.size = ${localImages.size}")
                        // A name such as "IMG_0001" with ext "jpg" gives "IMG_0001.jpg", which is
                        // kept. Any other name is replaced by a name generated from the current
                        // time, with "jpg" when ext is null.
                        val fileName = "${fileDetail.name}.${fileDetail.ext}"
                        val rawFileName = if (fileName.startsWith("IMG_")) fileName else MagicFileHelper.createImageFileName(System.currentTimeMillis(), fileDetail.ext ?: "jpg")
                        if (localImages.isEmpty()) {
                            val img = Image()
                            img.guid = image.guid
                            img.documentGuid = fileDetailParentGuid
                            img.fileName = rawFileName
                            img.fileLength = fileDetail.size ?: 0
                            img.mime = fileDetail.mimeType ?: ""
                            img.createTime = fileDetail.createTime
                            img.updateTime = fileDetail.updateTime
                            img.position = index
                            img.rotation = Rotation.UP.angle
                            img.show = UiShowType.RAW.name
                            img.active = Active.ACTIVE.ordinal
                            img.scanType = scanType
                            img.fromLocal = false
                            img.rawGuid = image.originImageGuid
                            img.rawHash = fileDetail.hash ?: ""
                            img.rawExt = fileDetail.ext ?: ""
                            img.rawUploaded = UploadState.UPLOADED.id
                            img.rawState = CloudSyncState.SYNC_SUCCESS.id
                            MagicDatabase.instance().imageDao().insert(img)
                        } else {
                            val img = localImages[0]
                            // Raw and colored updates also apply when times are equal, unlike the
                            // PDF and spreadsheet paths, which need a strictly newer server time.
                            if (img.updateTime <= fileDetail.updateTime) {
                                img.documentGuid = fileDetailParentGuid
                                img.fileName = rawFileName
                                img.fileLength = fileDetail.size ?: 0
                                img.mime = fileDetail.mimeType ?: ""
                                img.createTime = fileDetail.createTime
                                img.updateTime = fileDetail.updateTime
                                img.position = index
                                img.rotation = Rotation.UP.angle
                                img.show = UiShowType.RAW.name
                                img.active = Active.ACTIVE.ordinal
                                // A raw update resets show to RAW, then sets it back to COLORED
                                // when the row already has a colored file, so a page keeps showing
                                // its colored version.
                                if (img.coloredFileName.isNotEmpty()) {
                                    img.show = UiShowType.COLORED.name
                                }
                                img.scanType = CertifyState.toCertificateType(fileDetail.dirType, fileDetail.subDirType)
                                img.rawGuid = image.originImageGuid
                                img.rawHash = fileDetail.hash ?: ""
                                img.rawExt = fileDetail.ext ?: ""
                                img.rawUploaded = UploadState.UPLOADED.id
                                img.rawState = CloudSyncState.SYNC_SUCCESS.id
                                MagicDatabase.instance().imageDao().update(img)
                            }
                        }
                    } else if (fileDetailGuid == image.imageGuid) {
                        //处理校正数据
                        val localImages = MagicDatabase.instance().imageDao().loadImageByGuid(image.guid)
                        LogForest.log(Log.INFO, "cloudSync...", null, "mergeForColored imageMetaData = $image, imageList.size = ${localImages.size}")
                        val fileName = "${fileDetail.name}.${fileDetail.ext}"
                        val coloredFileName = if (fileName.startsWith("IMG_")) fileName else MagicFileHelper.createImageFileName(System.currentTimeMillis(), fileDetail.ext
                                ?: "jpg")
                        // Only the colored fields, guid, document and show are set on a new row.
                        // Position, times and raw fields stay as Image() creates them until the
                        // raw file's detail fills them in.
                        if (localImages.isEmpty()) {
                            val img = Image()
                            img.guid = image.guid
                            img.documentGuid = fileDetailParentGuid
                            img.coloredFileName = coloredFileName
                            img.coloredGuid = fileDetailGuid
                            img.coloredFileLength = fileDetail.size ?: 0
                            img.coloredMime = fileDetail.mimeType ?: ""
                            img.coloredHash = fileDetail.hash ?: ""
                            img.coloredExt = fileDetail.ext ?: ""
                            img.coloredUploaded = UploadState.UPLOADED.id
                            img.coloredState = CloudSyncState.SYNC_SUCCESS.id
                            img.show = UiShowType.COLORED.name
                            MagicDatabase.instance().imageDao().insert(img)
                        } else {
                            val img = localImages[0]
                            if (img.updateTime <= fileDetail.updateTime) {
                                img.documentGuid = fileDetailParentGuid
                                img.coloredFileName = coloredFileName
                                img.coloredGuid = fileDetailGuid
                                img.coloredFileLength = fileDetail.size ?: 0
                                img.coloredMime = fileDetail.mimeType ?: ""
                                img.coloredHash = fileDetail.hash ?: ""
                                img.coloredExt = fileDetail.ext ?: ""
                                img.coloredUploaded = UploadState.UPLOADED.id
                                img.coloredState = CloudSyncState.SYNC_SUCCESS.id
                                img.show = UiShowType.COLORED.name
                                MagicDatabase.instance().imageDao().update(img)
                            }
                        }
                    }
                }
                // Spreadsheet check, separate from the page loop: the file is the table's xlsx
                // when its guid equals the folder metadata's fileGuid. Its file name is the file
                // name plus the Excel extension, so the name pullAndMerge set from the folder
                // becomes the file name.
                val fileGuid = metaData?.fileGuid ?: ""
                if (fileGuid.isNotEmpty() && fileDetailGuid == fileGuid) {
                    val localImages = MagicDatabase.instance().imageDao().loadImageByGuid(fileGuid)
                    LogForest.log(Log.INFO, "cloudSync...", null, "mergeForExcel fileGuid = $fileGuid, fileDetailGuid = $fileDetailGuid, imageList.size = ${localImages.size}")
                    if (localImages.isEmpty()) {
                        val img = Image()
                        img.guid = fileGuid
                        img.documentGuid = fileDetailParentGuid
                        img.fileName = "${fileDetail.name}${ConvertFileType.EXCEL.extension}"
                        img.fileLength = fileDetail.size ?: 0
                        img.mime = fileDetail.mimeType ?: ""
                        img.createTime = fileDetail.createTime
                        img.updateTime = fileDetail.updateTime
                        img.active = Active.ACTIVE.ordinal
                        img.scanType = scanType
                        img.rawHash = fileDetail.hash ?: ""
                        img.rawExt = fileDetail.ext ?: ""
                        img.rawUploaded = UploadState.UPLOADED.id
                        img.rawState = CloudSyncState.SYNC_SUCCESS.id
                        MagicDatabase.instance().imageDao().insert(img)
                    } else {
                        val img = localImages[0]
                        //Excel没有Metadata 用以判断更新和更新时间
                        if (img.updateTime < fileDetail.updateTime) {
                            img.documentGuid = fileDetailParentGuid
                            img.fileName = "${fileDetail.name}${ConvertFileType.EXCEL.extension}"
                            img.fileLength = fileDetail.size ?: 0
                            img.mime = fileDetail.mimeType ?: ""
                            img.createTime = fileDetail.createTime
                            img.updateTime = fileDetail.updateTime
                            img.active = Active.ACTIVE.ordinal
                            img.scanType = CertifyState.toCertificateType(fileDetail.dirType, fileDetail.subDirType)
                            img.rawHash = fileDetail.hash ?: ""
                            img.rawExt = fileDetail.ext ?: ""
                            img.rawUploaded = UploadState.UPLOADED.id
                            img.rawState = CloudSyncState.SYNC_SUCCESS.id
                            MagicDatabase.instance().imageDao().update(img)
                        }
                    }
                }
            }
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "mergeForImage error $it")
        }
    }

    /**
     * Pushes every dirty document of the active account. Documents that need no sync are skipped
     * or killed, and each remaining one is marked SYNCING, announced on the event bus, given a
     * folder detail and sent to a type-specific builder.
     */
    private fun organizeDirtyDocuments() {
        runCatching {
            val userId = ServiceLocator.accountManager().activeOrDefault.accountInfo.userId
            val dirtyDocumentList = MagicDatabase.instance().documentDao().loadAllDirty(userId, ModifyState.DIRTY.ordinal).toMutableList()
            if (dirtyDocumentList.isEmpty()) {
                LogForest.log(Log.INFO, "cloudSync...", null, "organize dirtyDocumentList isEmpty")
                return
            }
            // Sorting by the active ordinal fixes the order in which dirty documents are pushed,
            // grouping documents of the same active state.
            dirtyDocumentList.sortBy { it.active }
            LogForest.log(Log.INFO, "cloudSync...", null, "organize dirtyDocumentList = $dirtyDocumentList")

            // One uploader serves all documents in this pass and is released only after the loop.
            val fileUploader = ImageSyncUploader()

            dirtyDocumentList.forEach { document ->
                var needSync = true//false 有些文件不需要同步 主要为本地新建
                // A local document deleted before it ever synced has nothing on the server, so it
                // is not pushed. deleteLocalFiles later removes it on the same condition.
                if (document.fromLocal && document.active == Active.DEAD.ordinal && (document.syncState == CloudSyncState.UN_SYNC.id || document.syncState == CloudSyncState.SYNC_FAILED.id)) {
                    needSync = false
                }
                //删除被掉的空文档
                if (document.count <= 0 && PreviewInfo.isEraseWriteType(document.scanType) && document.fromLocal && document.syncState == CloudSyncState.UN_SYNC.id) {
                    // Empty erase-write documents created locally and never synced are killed
                    // here, and deleteLocalFiles later removes them, because they now match the
                    // local-dead-unsynced rule.
                    document.active = Active.DEAD.ordinal
                    MagicDatabase.instance().documentDao().update(document)
                    needSync = false
                }
                LogForest.log(Log.INFO, "cloudSync...", null, "organize document.guid = ${document.guid}, needSync = $needSync")
                if (!needSync) return@forEach

                // The SYNCING state is only set on the object posted to listeners, not written to
                // the table here; the row is written later when the push result or a failure is
                // recorded.
                document.syncState = CloudSyncState.SYNCING.id
                RxBus.getDefault().post(document)

                val fileDetailList = arrayListOf<FileDetail>()
                // The folder detail is the first element of the list, which is why the builders
                // attach metadata with fileDetailList.first() and expect count + 1 entries.
                addFolderDetail(document, fileDetailList)

                when {
                    PreviewInfo.isTableOcrType(document.scanType) -> {
                        buildOcrTableFiles(document, fileDetailList, fileUploader)
                    }
                    PreviewInfo.isPdfType(document.scanType) -> {
                        buildPdfFiles(document, fileDetailList, fileUploader)
                    }
                    else -> {
                        buildCommonFiles(document, fileDetailList, fileUploader)
                    }
                }
            }
            // Not reached when an exception leaves the loop; runCatching then only logs it.
            fileUploader.release()
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "organize error $it")
        }
    }

    /**
     * Uploads every image of a table OCR document, spreadsheet and dead pages included, then
     * attaches metadata listing the live non-spreadsheet pages plus the spreadsheet guid to the
     * folder detail, and pushes.
     */
    private fun buildOcrTableFiles(document: Document, fileDetailList: ArrayList<FileDetail>, fileUploader: ImageSyncUploader) {
        LogForest.log(Log.INFO, "cloudSync...", null, "buildForOcrTable document.guid = ${document.guid}")
        runCatching {
            val documentImageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
            if (documentImageList.isNotEmpty()) {
                // Count is the number of uploads submitted. The check below needs one detail per
                // upload on top of the folder detail, for example 3 uploads need at least 4
                // entries, and otherwise the document is marked SYNC_FAILED without a push.
                val count = uploadDocumentImages(document, documentImageList, fileDetailList, fileUploader)

                val metaData = MetaData()
                val imageMetaDataList = arrayListOf<ImageMetaData>()
                // Only live pages are listed, so a page missing from the pushed list is how its
                // removal reaches the server.
                documentImageList.forEach {
                    if (it.rawExt != "xlsx" && it.active != Active.DEAD.ordinal) {
                        val imageMetaData = ImageMetaData()
                        imageMetaData.guid = it.guid
                        imageMetaData.originImageGuid = it.rawGuid
                        imageMetaData.imageGuid = it.coloredGuid
                        imageMetaData.attributes = null
                        imageMetaDataList.add(imageMetaData)
                    }
                }
                // The first row with raw extension xlsx is the spreadsheet. When there is none,
                // fileGuid is null.
                val excelImage = documentImageList.firstOrNull { it.rawExt == "xlsx" }
                metaData.images = imageMetaDataList
                metaData.fileGuid = excelImage?.guid
                metaData.attributes = null
                fileDetailList.first().metaData = metaData

                if (fileDetailList.size >= count + 1) {
                    pushFileDetails(document, fileDetailList, false)
                } else {
                    document.syncState = CloudSyncState.SYNC_FAILED.id
                    MagicDatabase.instance().documentDao().update(document)
                }
            } else {
                // With no images, the list holds only the folder detail, so just the folder (or
                // its deletion) is pushed.
                if (fileDetailList.size >= 1) {
                    pushFileDetails(document, fileDetailList, false)
                } else {
                    document.syncState = CloudSyncState.SYNC_FAILED.id
                    MagicDatabase.instance().documentDao().update(document)
                }
            }
            RxBus.getDefault().post(document)
            fileDetailList.clear()
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "buildForOcrTable error $it")
        }
    }

    /**
     * Pushes a PDF document. A live document pushes its dead images separately and then its live
     * ones with the folder. A dead document pushes all remaining images with the folder. Images
     * are first filtered by filterNoNeedSync.
     */
    private fun buildPdfFiles(document: Document, fileDetailList: ArrayList<FileDetail>, fileUploader: ImageSyncUploader) {
        LogForest.log(Log.INFO, "cloudSync...", null, "buildForPdf documentGuid = ${document.guid}")
        runCatching {
            val documentImageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
            // A title containing the package name is treated as a file path. The file is moved
            // into the PDF directory as "<first image guid>.pdf", and the title is cut to the base
            // name. For example, ".../com.obnevio.scannable/files/Report.pdf" becomes the title
            // "Report".
            if (document.title.contains("com.obnevio.scannable") && documentImageList.isNotEmpty()) {
                // The rename result is not checked. The title and first image file name are
                // updated and saved regardless of whether the file moved.
                val oldFile = File(document.title)
                val newFile = File(MagicFileHelper.getPdfDir(), "${documentImageList.first().guid}.pdf")
                oldFile.renameTo(newFile)
                var documentTitle = document.title.substringAfterLast("/")
                val fileName = MagicFileHelper.getFilenameWithoutExtension(documentTitle)
                if (fileName != null) {
                    documentTitle = fileName
                }
                document.title = documentTitle
                fileDetailList.first().name = documentTitle
                documentImageList.first().fileName = newFile.name
                MagicDatabase.instance().imageDao().update(documentImageList)
                MagicDatabase.instance().documentDao().update(document)
            }
            // Images are grouped by active ordinal. Rows with any other value are in neither list
            // and are not pushed by the live-document branch.
            if (documentImageList.isNotEmpty()) {
                val imageMapByActive = documentImageList.groupBy {
                    it.active
                }

                val deadList = imageMapByActive[Active.DEAD.ordinal]
                val activeList = imageMapByActive[Active.ACTIVE.ordinal]
                LogForest.log(Log.INFO, "cloudSync...", null, "buildForPdf documentGuid = ${document.guid}, deadList = $deadList, activeList = $activeList")

                // Dead images go in a separate push without the folder detail. handlePushResponse
                // then only checks the first result for failure and does not mark the document
                // clean.
                if (document.active == Active.ACTIVE.ordinal) {

                    if (!deadList.isNullOrEmpty()) {
                        val newDeadImageList = arrayListOf<Image>()
                        newDeadImageList.addAll(deadList)
                        filterNoNeedSync(document, newDeadImageList)
                        if (newDeadImageList.isNotEmpty()) {
                            pushColoredImages(document, newDeadImageList, fileUploader)
                        }
                    }
                    // isPdf true makes buildImageFiles take the first live image's guid as the
                    // folder's fileGuid.
                    if (!activeList.isNullOrEmpty()) {
                        val newActiveImageList = arrayListOf<Image>()
                        newActiveImageList.addAll(activeList)
                        buildImageFiles(document, fileDetailList, newActiveImageList, fileUploader, true)
                    }
                } else {
                    // For a deleted document, all images that still need sync are pushed with the
                    // folder detail, whose deleted flag is set by addFolderDetail.
                    val newDocumentImageList = arrayListOf<Image>()
                    newDocumentImageList.addAll(documentImageList)
                    filterNoNeedSync(document, newDocumentImageList)
                    if (newDocumentImageList.isNotEmpty()) {
                        buildImageFiles(document, fileDetailList, newDocumentImageList, fileUploader, true)
                    }
                }
            } else {
                if (fileDetailList.size >= 1) {
                    pushFileDetails(document, fileDetailList, false)
                } else {
                    document.syncState = CloudSyncState.SYNC_FAILED.id
                    MagicDatabase.instance().documentDao().update(document)
                }
            }

            RxBus.getDefault().post(document)
            fileDetailList.clear()
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "buildForPdf error $it")
        }
    }

    /**
     * Pushes a common image document the same way as buildPdfFiles, but with a metadata image list
     * instead of a file guid and without the title-path handling.
     */
    private fun buildCommonFiles(document: Document, fileDetailList: ArrayList<FileDetail>, fileUploader: ImageSyncUploader) {
        LogForest.log(Log.INFO, "cloudSync...", null, "buildForCommon documentGuid = ${document.guid}")
        runCatching {
            val documentImageList = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(document.guid)
            if (documentImageList.isNotEmpty()) {
                val imageMapByActive = documentImageList.groupBy {
                    it.active
                }

                val deadList = imageMapByActive[Active.DEAD.ordinal]
                val activeList = imageMapByActive[Active.ACTIVE.ordinal]
                LogForest.log(Log.INFO, "cloudSync...", null, "buildForCommon documentGuid = ${document.guid}, deadList = $deadList, activeList = $activeList")

                // Dead images are pushed first in their own request, then the live ones with the
                // folder detail.
                if (document.active == Active.ACTIVE.ordinal) {

                    if (!deadList.isNullOrEmpty()) {
                        val newDeadImageList = arrayListOf<Image>()
                        newDeadImageList.addAll(deadList)
                        filterNoNeedSync(document, newDeadImageList)
                        pushColoredImages(document, newDeadImageList, fileUploader)
                    }
                    // Every live page, original and colored, is uploaded and listed in the folder
                    // metadata.
                    if (!activeList.isNullOrEmpty()) {
                        val newActiveImageList = arrayListOf<Image>()
                        newActiveImageList.addAll(activeList)
                        buildImageFiles(document, fileDetailList, newActiveImageList, fileUploader, false)
                    } else {
                        // With no live images, the folder is still pushed, with an empty metadata
                        // image list.
                        buildImageFiles(document, fileDetailList, arrayListOf(), fileUploader, false)
                    }
                } else {
                    val newDocumentImageList = arrayListOf<Image>()
                    newDocumentImageList.addAll(documentImageList)
                    filterNoNeedSync(document, newDocumentImageList)
                    buildImageFiles(document, fileDetailList, newDocumentImageList, fileUploader, false)
                }
            } else {
                if (fileDetailList.size >= 1) {
                    pushFileDetails(document, fileDetailList, false)
                } else {
                    document.syncState = CloudSyncState.SYNC_FAILED.id
                    MagicDatabase.instance().documentDao().update(document)
                }
            }

            RxBus.getDefault().post(document)
            fileDetailList.clear()
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "buildForCommon error $it")
        }
    }

    /**
     * Removes locally created, deleted images whose raw file was never uploaded; they need no sync.
     * @param document Document
     * @param activeList List<Image>
     */
    private fun filterNoNeedSync(document: Document, activeList: ArrayList<Image>) {
        // Edits the caller's list in place, so callers pass a fresh copy and the grouped lists
        // stay unchanged.
        val noNeedSyncList = arrayListOf<Image>()
        activeList.forEach { image ->
            if (image.fromLocal && image.active == Active.DEAD.ordinal && image.rawUploaded != UploadState.UPLOADED.id && (image.rawState == CloudSyncState.UN_SYNC.id || image.rawState == CloudSyncState.SYNC_FAILED.id)) {
                noNeedSyncList.add(image)
            }
        }
        LogForest.log(Log.INFO, "cloudSync...", null, "filterNoNeedSync documentGuid = ${document.guid}, noNeedSyncList = $noNeedSyncList")
        if (noNeedSyncList.isNotEmpty()) {
            activeList.removeAll(noNeedSyncList)
        }
    }

    /**
     * Uploads the images, attaches metadata to the folder detail and pushes when every upload
     * added a detail. For PDFs the metadata names the first image as the file; otherwise it lists
     * each live image with its raw and colored guids.
     */
    private fun buildImageFiles(document: Document, fileDetailList: ArrayList<FileDetail>, newImageList: ArrayList<Image>, fileUploader: ImageSyncUploader, isPdf: Boolean) {
        val count = uploadDocumentImages(document, newImageList, fileDetailList, fileUploader)
        // With isPdf true, newImageList must not be empty, because first() throws on an empty
        // list. Both PDF callers only pass non-empty lists.
        if (isPdf) {
            val metaData = MetaData()
            metaData.fileGuid = newImageList.first().guid
            fileDetailList.first().metaData = metaData
        } else {
            val metaData = MetaData()
            val imageMetaDataList = arrayListOf<ImageMetaData>()
            newImageList.forEach {
                if (it.active != Active.DEAD.ordinal) {
                    val imageMetaData = ImageMetaData()
                    imageMetaData.guid = it.guid
                    imageMetaData.originImageGuid = it.rawGuid
                    imageMetaData.imageGuid = it.coloredGuid
                    imageMetaData.attributes = null
                    imageMetaDataList.add(imageMetaData)
                }
            }
            metaData.images = imageMetaDataList
            metaData.attributes = null
            fileDetailList.first().metaData = metaData
        }
        // The extra entry is the folder detail. For example, two images with both raw and colored
        // files give count 4, and at least 5 entries are needed to push.
        if (fileDetailList.size >= count + 1) {
            pushFileDetails(document, fileDetailList, false)
        } else {
            document.syncState = CloudSyncState.SYNC_FAILED.id
            MagicDatabase.instance().documentDao().update(document)
        }
    }

    /**
     * Uploads and pushes a batch of images without a folder detail, so the check needs only count
     * entries. The push is flagged coloredSync, which changes how handlePushResponse reads the
     * result.
     */
    private fun pushColoredImages(document: Document, newDeadImageList: ArrayList<Image>, fileUploader: ImageSyncUploader) {
        val deadImageFileDetailList = arrayListOf<FileDetail>()
        val count = uploadDocumentImages(document, newDeadImageList, deadImageFileDetailList, fileUploader)
        // When the list is empty, count is 0 and the check still passes, so an empty detail list
        // is pushed.
        if (deadImageFileDetailList.size >= count) {
            pushFileDetails(document, deadImageFileDetailList, true)
        } else {
            document.syncState = CloudSyncState.SYNC_FAILED.id
            MagicDatabase.instance().documentDao().update(document)
        }
        deadImageFileDetailList.clear()
    }

    /**
     * Submits one upload per raw or colored file name and blocks until the latch reaches zero. The
     * uploader appends the resulting file details to fileDetailList. The returned count lets
     * callers check that every upload added its detail.
     */
    private fun uploadDocumentImages(document: Document, documentImageList: List<Image>, fileDetailList: ArrayList<FileDetail>, fileUploader: ImageSyncUploader): Int {
        val availableStorage = getAvailableStorage()
        LogForest.log(Log.INFO, "cloudSync...", null, "uploadImageOrFile documentGuid = ${document.guid}, availableStorage = $availableStorage")
        var count = 0
        // Each image adds one for a main file and one for a colored file. For example, an image
        // with both plus an image with only a main file gives 3.
        documentImageList.forEach {
            if (it.fileName.isNotEmpty()) count++
            if (it.coloredFileName.isNotEmpty()) count++
        }
        // The latch size must match the number of submits below, since await returns only after
        // that many countdowns.
        val countDownLatch = CountDownLatch(count)
        documentImageList.forEach {
            //主图
            if (it.fileName.isNotEmpty()) {
                if (it.rawExt == "xlsx") {
                    fileUploader.submitExcelUpload(it, fileDetailList, countDownLatch)
                } else if (it.rawExt == "pdf") {
                    fileUploader.submitPdfUpload(document, it, availableStorage, fileDetailList, countDownLatch)
                } else {
                    fileUploader.submitRawUpload(it, fileDetailList, countDownLatch)
                }
            }

            //校正图
            if (it.coloredFileName.isNotEmpty()) {
                fileUploader.submitColoredUpload(it, fileDetailList, countDownLatch)
            }
        }

        //等待所有文件上传完成
        runCatching {
            // An interrupt ends the wait early. It is only logged, and the count is returned as if
            // all uploads had finished, which leaves the size checks in the callers to decide.
            countDownLatch.await()
        }.onFailure {
            LogForest.log(Log.ERROR, "cloudSync...", null, "uploadImageOrFile await error $it")
        }

        return count
    }

    /**
     * Storage left for the account is its storage limit minus the used capacity the server
     * reports. -1 is returned when the request fails, is unsuccessful or has an empty body.
     */
    private fun getAvailableStorage(): Long {
        var availableStorage = -1L
        runCatching {
            val userId = ServiceLocator.accountManager().activeOrDefault.accountInfo.userId
            val params = mapOf("userId" to userId.toString(), "appType" to "4")
            LogForest.log(Log.INFO, "cloudSync...", null, "checkCapacity params = $params")
            val response = SyncApiProvider.getApi()?.getUsedCapacity(
                    ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: "",
                    UserAgentInterceptor.getDefaultUserAgent(),
                    params
            )?.execute()
            LogForest.log(Log.INFO, "cloudSync...", null, "checkCapacity response = $response")
            val json = response?.body()?.string()
            // The body is read once into json before the success check, because a response body
            // can only be consumed once.
            if (response?.isSuccessful == true && !json.isNullOrEmpty()) {
                val usedCapacityResponse = Gson().fromJson(json, UsedCapacityResponse::class.java)
                LogForest.log(Log.INFO, "cloudSync...", null, "checkCapacity usedCapacityResponse = $usedCapacityResponse")
                val capacityUsed = usedCapacityResponse.data?.CapacityUsed ?: 0L
                LogForest.log(Log.INFO, "cloudSync...", null, "checkCapacity capacityUsed = $capacityUsed")
                val defaultCapacity = if (ScannerActions.isAdvancedUser()) {
                    10_737_418_240L
                } else {
                    62_914_560L
                }
                // The scanner user's own limit wins. The built-in default depends on whether the
                // user is an advanced user.
                val fileStorageCapacity = ScannerUserManager.getInstance().getScannerUser()?.fileStorageCapacity ?: defaultCapacity
                // For example, a limit of 1000 with 300 used gives 700. Used capacity above the
                // limit gives a negative value.
                availableStorage = fileStorageCapacity - capacityUsed
                LogForest.log(Log.INFO, "cloudSync...", null, "checkCapacity availableStorage = $availableStorage")
            }
        }.onFailure {
            LogForest.log(Log.ERROR, "cloudSync...", null, "checkCapacity error = $it")
        }
        return availableStorage
    }

    /**
     * Fetches one page of changes since the given time and hands it to parsePullResponse, which
     * calls back here for further pages. Exceptions stop the paging, but the pages already added
     * to the list are kept.
     */
    private fun pullFromServer(lastSyncTime: Long, fileDetailList: ArrayList<FileDetail>) {
        runCatching {
            // The sync time is sent as a decimal string in the query map together with the app
            // type.
            val params = mapOf("appType" to "4", "syncTime" to lastSyncTime.toString())
            LogForest.log(Log.INFO, "cloudSync...", null, "pull params = $params")
            val response = SyncApiProvider.getApi()?.pullFolder(
                    ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: "",
                    UserAgentInterceptor.getDefaultUserAgent(),
                    params
            )?.execute()
            LogForest.log(Log.INFO, "cloudSync...", null, "pull response = $response")
            parsePullResponse(response, fileDetailList)
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "pull error $it")
        }
    }

    /**
     * Appends one page's file details and records its sync time. For example, a pull from 100 that
     * returns page time 150 with hasNext, then 200 without, leaves pulledSyncTime at 200 and both
     * pages in the list.
     */
    private fun parsePullResponse(response: Response<ResponseBody>?, fileDetailList: ArrayList<FileDetail>) {
        val json = response?.body()?.string()
        if (response?.isSuccessful == true && !json.isNullOrEmpty()) {
            val pullResponse = Gson().fromJson(json, PullResponse::class.java)
            val syncTime = pullResponse.data?.syncTime ?: 0L
            // A missing or zero page time does not overwrite a time recorded from an earlier page.
            if (syncTime > 0) pulledSyncTime = syncTime

            val details = pullResponse.data?.fileDetails
            if (!details.isNullOrEmpty()) fileDetailList.addAll(details)
            val hasNext = pullResponse.data?.hasNext
            LogForest.log(Log.INFO, "cloudSync...", null, "pull hasNext = $hasNext")
            // Paging recurses with the syncTime of the previous page. That time is recorded before
            // the next request, so a failure mid-way keeps the pages already fetched. pullAndMerge
            // stores it after merging, and the next run resumes from the last stored time.
            if (hasNext == true) pullFromServer(syncTime, fileDetailList)
        }
    }

    /**
     * Sends the detail list as a JSON push request for one document and records the result on that
     * document. An exception here is only logged, and the document keeps the state it had.
     */
    private fun pushFileDetails(document: Document, fileDetailList: ArrayList<FileDetail>, coloredSync: Boolean) {
        runCatching {
            val token = ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: ""
            val userAgent = UserAgentInterceptor.getDefaultUserAgent()
            LogForest.log(Log.INFO, "cloudSync...", null, "push fileDetailList = $fileDetailList")
            val pushRequest = PushRequest()
            pushRequest.appType = "4"
            pushRequest.fileDetails = fileDetailList
            // The request body is the JSON of PushRequest, sent as UTF-8 JSON.
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), pushRequest.toJson())
            val response = SyncApiProvider.getApi()?.pushFolder(
                    token,
                    userAgent,
                    body
            )?.execute()
            LogForest.log(Log.INFO, "cloudSync...", null, "push response = $response")
            handlePushResponse(document, response, coloredSync)
        }.onFailure {
            LogForest.log(Log.INFO, "cloudSync...", null, "pushFileDetails error $it")
        }
    }

    /**
     * Turns the push reply into the document's sync state. Only a reply whose result for this
     * document is SYNC_SUCCESS marks the document CLEAN and SYNC_SUCCESS.
     */
    private fun handlePushResponse(document: Document, response: Response<ResponseBody>?, coloredSync: Boolean) {
        val json = response?.body()?.string()
        if (response?.isSuccessful == true && !json.isNullOrEmpty()) {
            val pushResponse = Gson().fromJson(json, PushResponse::class.java)
            LogForest.log(Log.INFO, "cloudSync...", null, "push pushResponse = $pushResponse")
            // For a batch push of images, only the first result is checked, and only a failure is
            // recorded. Success does not change the document.
            if (coloredSync) {
                val syncResults = pushResponse.data?.syncResults
                if (!syncResults.isNullOrEmpty() && syncResults[0].syncStatus == ServerSyncStatus.SYNC_FAILED.id) {
                    document.syncState = CloudSyncState.SYNC_FAILED.id
                    MagicDatabase.instance().documentDao().update(document)
                }
            } else {
                // A successful reply with no results leaves the stored document unchanged, so it
                // stays DIRTY and is pushed again on the next sync.
                val syncResults = pushResponse.data?.syncResults
                if (!syncResults.isNullOrEmpty()) {
                    val myResult = syncResults.firstOrNull { it.guid == document.guid }
                    // When the reply has results but none for this document's guid, the document
                    // is marked SYNC_FAILED.
                    if (myResult == null) {
                        document.syncState = CloudSyncState.SYNC_FAILED.id
                        MagicDatabase.instance().documentDao().update(document)
                        return
                    }
                    if (myResult.syncStatus == ServerSyncStatus.SYNC_SUCCESS.id) {
                        document.dirty = ModifyState.CLEAN.ordinal
                        document.syncState = CloudSyncState.SYNC_SUCCESS.id
                        MagicDatabase.instance().documentDao().update(document)
                    } else {
                        document.syncState = CloudSyncState.SYNC_FAILED.id
                        MagicDatabase.instance().documentDao().update(document)
                    }
                }
            }
        } else {
            // An unsuccessful HTTP status, a null response or an empty body is recorded as a
            // failure for this document.
            document.syncState = CloudSyncState.SYNC_FAILED.id
            MagicDatabase.instance().documentDao().update(document)
        }
    }

    /**
     * Next pull starts from this value, through the lastSyncTime getter.
     */
    private fun saveLastSyncTime(lastSyncTime: Long) {
        MagicPref.setLong(Evernote.getAppContext(), "CLOUD_LAST_SYNC_TIME", lastSyncTime)
    }

    /**
     * Builds the folder detail for a document and adds it to the list. Every builder relies on it
     * being the first element of the list.
     */
    private fun addFolderDetail(document: Document, fileDetailList: ArrayList<FileDetail>) {
        //补丁 没有更新时间处理
        if (document.updateTime <= 0L) {
            // A document with no update time takes its share time and is saved, so the pushed
            // update time is not zero or negative.
            document.updateTime = document.shareTime
            MagicDatabase.instance().documentDao().update(document)
        }

        val folderDetail = FileDetail()
        folderDetail.guid = document.guid
        folderDetail.name = document.title
        folderDetail.metaData = null
        folderDetail.dir = true
        // Any state other than ACTIVE is pushed as a deletion of the folder.
        folderDetail.deleted = document.active != Active.ACTIVE.ordinal
        folderDetail.parentGuid = document.parentGuid
        // The pair is mapped back to a scan type by CertifyState.toCertificateType when pulled.
        folderDetail.dirType = CertifyState.toDirType(document.scanType)
        folderDetail.subDirType = CertifyState.toSubDirType(document.scanType)
        folderDetail.createTime = document.shareTime
        folderDetail.updateTime = document.updateTime
        fileDetailList.add(folderDetail)
    }

    /**
     * Listeners on the event bus receive this string event once doWork has finished both pulls and
     * the cleanup.
     */
    private fun notifySyncDone() {
        RxBus.getDefault().post("rx_event_cloud_sync_done")
    }

    /**
     * Flags shared by all instances, because startSync and stopSync run outside any worker.
     */
    companion object {
        /**
         * Set when a run is enqueued and cleared when doWork ends, or by stopSync when no worker
         * is running. It is what stops duplicate enqueues.
         */
        private val syncing = AtomicBoolean(false)
        /**
         * True only while doWork runs. stopSync reads it to decide whether it may clear syncing
         * itself.
         */
        private val workerRunning = AtomicBoolean(false)

        /**
         * Returns true when a run was enqueued. Returns false when there is no network, no active
         * account, or a run already pending or running.
         */
        fun startSync(): Boolean {
            // compareAndSet is checked last, so syncing is claimed only after network and account
            // checks pass, and only one caller wins it.
            if (!AppHelper.isNetworkUnreachable(Evernote.getInstance()) && ServiceLocator.accountManager().hasActiveAccount() && syncing.compareAndSet(false, true)) {
                val request = OneTimeWorkRequest.Builder(CloudSyncService::class.java).build()
                WorkManager.getInstance(Evernote.getAppContext()).enqueue(request)
                return true
            }
            LogForest.log(Log.INFO, "cloudSync...", null, "startSync isSyncing = $syncing")
            return false
        }

        /**
         * Clears workerRunning before syncing, so when syncing turns false, no worker is marked as
         * running.
         */
        private fun clearSyncingFlag() {
            workerRunning.set(false)
            syncing.set(false)
        }

        /**
         * Cancels the sync work that startSync enqueued, if it has not finished. The flag is
         * cleared here when no worker is running, otherwise at the end of the running doWork.
         */
        fun stopSync() {
            // Cancels by the worker's class name, which WorkManager adds as a tag to requests
            // built for that worker class.
            WorkManager.getInstance(Evernote.getAppContext()).cancelAllWorkByTag(CloudSyncService::class.java.name)
            if (!workerRunning.get()) syncing.set(false)
        }
    }
}
