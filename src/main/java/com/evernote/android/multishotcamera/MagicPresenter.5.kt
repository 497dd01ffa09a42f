package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.webkit.MimeTypeMap
import app.bitmap.ImageUtils
import app.image.ImageFormat
import app.logging.LogForest
import app.scanner.ScannerApi
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerUserUtil
import com.scanlibrary.ScanFileUtils
import com.obnevio.gallery.bean.AlbumFile
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.io.File
import java.util.LinkedList
import java.util.UUID

/**
 * Turns PDFs into image and document rows off the calling thread. Every subscription is added to
 * disposer, so clearing or disposing it drops any pending callback.
 */
class MagicPresenter(
    val application: Application,
    private val disposer: CompositeDisposable = CompositeDisposable()
) {

    interface AddImageCallback {
        fun onSuccess(list: List<Image>)
        fun onFailed(errorMsg: String?)
    }

    fun addImageFromPdf(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create<List<Image>> {

            // New images are numbered after the preview images already stored. With 3 stored
            // images, the first new page gets position 3.
            val start = getPreviewImageFromDb(application).size
            var index = start

            val list = mutableListOf<Image>()
            val fileList = LinkedList<Pair<Long, File>>()

            // Integer division: 420 dpi gives 4 and 160 dpi gives 1, so a 612x792 page at 420 dpi
            // renders to a 2448x3168 bitmap.
            val scale = application.resources.displayMetrics.densityDpi / 100

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromPdf: albumFile.uriString = ${albumFile.getUriString()}")
                }
                // Each PDF is wrapped on its own, so one unreadable or corrupt file is logged and
                // skipped while the pages from the other files are still emitted.
                kotlin.runCatching {
                    val pfd = application.contentResolver.openFileDescriptor(
                        Uri.parse(albumFile.getUriString()),
                        "r"
                    )
                    // openFileDescriptor can return null, and then this file adds no pages. use
                    // closes the descriptor even if rendering throws.
                    pfd?.use { p ->
                        val pdfRenderer = PdfRenderer(p)
                        val pageCount = pdfRenderer.pageCount
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "magic - addFromPdf: pageCount = $pageCount")
                        }
                        if (pageCount > 0) {
                            for (i in 0 until pageCount) {
                                val page = pdfRenderer.openPage(i)
                                val w = page.width * scale
                                val h = page.height * scale
                                val bitmap =
                                    Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                                val canvas = Canvas(bitmap)
                                // A PDF page can leave areas transparent, and JPEG has no alpha,
                                // so the bitmap is filled with white before rendering.
                                canvas.drawColor(Color.WHITE)
                                canvas.drawBitmap(bitmap, 0f, 0f, null)
                                canvas.setBitmap(null)

                                page.render(
                                    bitmap,
                                    Rect(0, 0, w, h),
                                    null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_PRINT
                                )
                                // PdfRenderer allows only one open page at a time, so each page is
                                // closed before the next openPage call.
                                page.close()

                                // The same millisecond value names the preview file and becomes
                                // the image's createTime.
                                val now = System.currentTimeMillis()
                                val target = MagicFileHelper.createPreviewFile(
                                    application,
                                    now,
                                    ImageFormat.JPEG.getExtension()
                                )
                                val jpgBytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                                ScanFileUtils.copy(jpgBytes, target)
                                bitmap.recycle()
                                fileList.add(Pair(now, target))
                            }
                        }
                        pdfRenderer.close()
                    }

                    fileList.forEach { (first, second) ->
                        val fullExt = ImageFormat.JPEG.getExtension()
                        val ext = fullExt.substringAfterLast(".")
                        val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                ?: ""

                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "magic - addFromPdf: extension = $ext, mime = $mime")
                        }

                        val image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.getDocumentGuid()
                        image.fileName = second.name
                        image.fileLength = second.length()
                        image.mime = mime
                        image.createTime = first
                        // index only advances for images actually added, so positions stay
                        // consecutive.
                        image.position = index
                        image.rotation = Rotation.UP.getAngle()
                        // 生成图片后，默认展示生成图片
                        image.show = UiShowType.GEN.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.getScanType()
                        image.genState = CloudSyncState.UN_SYNC.id
                        image.fromLocal = true

                        image.genGuid = UUID.randomUUID().toString()
                        // The MD5 of the written JPEG is stored as genHash, and genExt is taken
                        // from the generated file name.
                        val (md5) = FileUtils.getFileMD5(second)
                        image.genHash = FileUtils.bytesToHex(md5)
                        image.genExt = image.fileName.substringAfterLast(".")
                        image.genUploaded = UploadState.LOCAL.id

                        list.add(image)

                        index++
                    }

                }.onFailure {
                    it.printStackTrace()
                }
            }
            it.onNext(list)
            it.onComplete()
        }
            .onErrorReturn {
                it.printStackTrace()
                ArrayList<Image>(0)
            }
            .applySchedulers(Privilege.MODE)
            .subscribe({
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromPdf complete")
                }
                callback.onSuccess(it)
            }, {
                it.printStackTrace()
                callback.onFailed(it.message)
            }).addTo(disposer)
    }

    /**
     * Same flow as addImageFromPdf, except that pages render in display mode, images are stored as
     * RAW with raw* fields, and updateTime is also set.
     */
    fun addImageFromPdfOnlyRaw(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create<List<Image>> {

            val start = getPreviewImageFromDb(application).size
            var index = start

            val list = mutableListOf<Image>()
            val fileList = LinkedList<Pair<Long, File>>()

            val scale = application.resources.displayMetrics.densityDpi / 100

            albumFiles.forEach { albumFile ->
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromPdfOnlyRaw: albumFile.uriString = ${albumFile.getUriString()}")
                }
                // 只处理当前 PDF 的页面
                fileList.clear()
                try {
                    val pfd = application.contentResolver.openFileDescriptor(
                        Uri.parse(albumFile.getUriString()),
                        "r"
                    )
                    pfd?.use { p ->
                        val pdfRenderer = PdfRenderer(p)
                        val pageCount = pdfRenderer.pageCount
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "magic - addFromPdfOnlyRaw: pageCount = $pageCount")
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

                                page.render(
                                    bitmap,
                                    Rect(0, 0, w, h),
                                    null,
                                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY
                                )
                                page.close()

                                val now = System.currentTimeMillis()
                                val target = MagicFileHelper.createPreviewFile(
                                    application,
                                    now,
                                    ImageFormat.JPEG.getExtension()
                                )
                                val jpgBytes = ImageUtils.bitmap2Bytes(bitmap, Bitmap.CompressFormat.JPEG, 100)
                                ScanFileUtils.copy(jpgBytes, target)
                                bitmap.recycle()
                                fileList.add(Pair(now, target))
                            }
                        }
                        pdfRenderer.close()
                    }

                    fileList.forEach { (first, second) ->
                        val fullExt = ImageFormat.JPEG.getExtension()
                        val ext = fullExt.substringAfterLast(".")
                        val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                                ?: ""

                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "magic - addFromPdfOnlyRaw: extension = $ext, mime = $mime")
                        }

                        val image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = PreviewInfo.getDocumentGuid()
                        image.fileName = second.name
                        image.fileLength = second.length()
                        image.mime = mime
                        image.createTime = first
                        image.updateTime = first
                        image.position = index
                        image.rotation = Rotation.UP.getAngle()
                        // 纯原图格式
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.getScanType()
                        image.fromLocal = true

                        image.rawGuid = UUID.randomUUID().toString()
                        val (md5) = FileUtils.getFileMD5(second)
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
            .applySchedulers(Privilege.MODE)
            .subscribe({
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromPdfOnlyRaw complete")
                }
                callback.onSuccess(it)
            }, {
                it.printStackTrace()
                callback.onFailed(it.message)
            }).addTo(disposer)
    }

    // ================================ 最近文档 ================================

    fun addPdfToRecent(pdfFileUri: Uri, document: Document?, callback: AddDocumentCallback?) {
        // Emits the stored Document on success. Any path that saves nothing emits a fresh
        // Document(), and the subscriber reports that as onFailed because its guid is null or
        // empty.
        Observable.create<Document> { emitter ->
            var data = document ?: Document()
            val path = pdfFileUri.path.toString()
            // A document with a guid counts as existing. Only the first of its images is compared
            // against the file.
            if (!document?.guid.isNullOrEmpty()) {
                // 旧文档的更新：如果文件大小和MD5均一致，则认为是旧文档，不更新
                val images = MagicDatabase.instance().imageDao()
                    .loadImagesByDocumentGuidSync(document!!.guid!!)
                val pdfFile = File(path)
                if (images.isNotEmpty() && pdfFile.exists()) {
                    val image = images.first()
                    val fileLength = pdfFile.length()
                    val (md5) = FileUtils.getFileMD5(pdfFile)
                    val fileMd5 = FileUtils.bytesToHex(md5)
                    // Unchanged length and MD5 mean nothing is written.
                    if (fileLength != image.fileLength || fileMd5 != image.rawHash) {

                        // document 表更新
                        document.userId = ScannerUserUtil.getUserId()
                        document.updateTime = System.currentTimeMillis()
                        document.scanType = PreviewInfo.getPdfType()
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
                        // The new image keeps the document's original shareTime as its createTime.
                        newImage.createTime = document.shareTime
                        newImage.updateTime = document.updateTime
                        newImage.show = ""
                        newImage.active = Active.ACTIVE.ordinal
                        newImage.scanType = document.scanType
                        newImage.fromLocal = true
                        newImage.rawUploaded = UploadState.LOCAL.id
                        newImage.rawState = CloudSyncState.UN_SYNC.id

                        val dstFile = File(MagicFileHelper.getPdfDir(), newImage.guid + ".pdf")
                        // The file moves into the PDF directory under the new image guid. pdfFile
                        // still holds the old path, so the extension below comes from the original
                        // name.
                        pdfFile.renameTo(dstFile)
                        newImage.fileName = dstFile.name
                        val pdfFileName = pdfFile.name
                        val ext = pdfFileName.substringAfterLast(".")
                        val mime =
                            MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                        newImage.mime = mime ?: "application/pdf"
                        newImage.rawExt = ext
                        // Length and hash were read from the file before it was moved.
                        newImage.fileLength = fileLength
                        newImage.rawHash = fileMd5

                        MagicDatabase.instance().imageDao().insert(newImage)

                        // 更新旧 Image
                        image.active = Active.DEAD.ordinal
                        image.updateTime = document.updateTime
                        MagicDatabase.instance().imageDao().update(image)

                        MagicDatabase.instance().documentDao().update(document)

                    } else {
                        // Nothing changed, so nothing is saved and the caller gets onFailed.
                        data = Document()
                    }
                } else {
                    // With no stored images or no file at the path, there is nothing to compare,
                    // so this also ends in onFailed.
                    data = Document()
                }
            } else {

                // 新文档的更新
                data = Document().apply {
                    guid = UUID.randomUUID().toString()
                    userId = ScannerUserUtil.getUserId()
                    // Temporary title: for "/x/report.pdf" it is "report.pdf". If the file exists,
                    // it is replaced below by "report".
                    title = path.substringAfterLast("/")
                    // A PDF document always holds a single image row.
                    count = 1
                    shareTo = MagicShareTo.NONE.name
                    dirty = ModifyState.DIRTY.ordinal
                    active = Active.ACTIVE.ordinal
                    syncState = CloudSyncState.UN_SYNC.id
                    scanType = PreviewInfo.getPdfType()
                    shareTime = System.currentTimeMillis()

                    updateTime = shareTime
                    localSaveDays = ScannerUserUtil.getLocalSaveDays()
                    fromLocal = true
                }

                val image = Image().apply {
                    guid = UUID.randomUUID().toString()
                    documentGuid = data.guid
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

                // The file is moved into the PDF directory before length and MD5 are read, so both
                // describe the stored copy.
                val pdfFile = File(path)
                if (pdfFile.exists()) {
                    val dstFile = File(MagicFileHelper.getPdfDir(), image.guid + ".pdf")
                    pdfFile.renameTo(dstFile)
                    image.fileName = dstFile.name
                    image.fileLength = dstFile.length()
                    val (md5) = FileUtils.getFileMD5(dstFile)
                    image.rawHash = FileUtils.bytesToHex(md5)

                    val pdfFileName = pdfFile.name
                    // Falls back to the full name when the helper returns null.
                    val pdfFileNameWithoutExt = MagicFileHelper.getFilenameWithoutExtension(pdfFileName) ?: pdfFileName
                    val ext = pdfFileName.substringAfterLast(".")
                    val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
                    data.title = pdfFileNameWithoutExt
                    // If the extension is unknown, PDF is assumed.
                    image.mime = mime ?: "application/pdf"
                    image.rawExt = ext

                    // Rows are written only when the file existed. Otherwise nothing is stored and
                    // the caller gets onFailed.
                    MagicDatabase.instance().imageDao().insert(image)
                    MagicDatabase.instance().documentDao().insert(data)
                } else {
                    data = Document()
                }
            }
            // Runs before emitting on every path that did not throw.
            ScannerApi.getScanner().release()
            emitter.onNext(data)
            emitter.onComplete()
        }
            .applySchedulers(Privilege.MODE)
            .subscribe({
                // An empty guid marks the placeholder Document emitted when nothing was saved.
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
}
