package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.pdf.PdfRenderer
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import bitmaputils.BitmapEncoder
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.scanlibrary.ImageFileWriter
import com.obnevio.gallery.bean.AlbumFile
import eventbus.EventBus
import imaging.BitmapHelper
import imaging.ImageFormat
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.LinkedList
import java.util.UUID

/**
 * Magic 功能的处理类
 */
class MagicPresenter private constructor(val application: Application) {

    companion object {
        @Volatile
        private var mInstance: MagicPresenter? = null

        /**
         * Double-checked locking with a volatile field makes only one instance. The Application
         * from the first call is kept, and later arguments are ignored.
         */
        fun getInstance(application: Application): MagicPresenter {
            if (null == mInstance) {
                synchronized(this) {
                    if (null == mInstance) {
                        mInstance = MagicPresenter(application)
                    }
                }
            }
            return mInstance!!
        }
    }

    fun addImageFromCaptureOnlyRaw(jpeg: ByteArray, viewFinderVisibleRect: Rect?, guidelineRect: Rect?, callback: AddImageCallback) {
        Observable.create(ObservableOnSubscribe<List<Image>> { emitter ->
            try {
                EventBus.getDefault().post(SaveProgress(10))
                // The new image goes after the existing preview images, so its position equals
                // their count.
                val previewImageCount = getPreviewImageFromDb(application).size
                EventBus.getDefault().post(SaveProgress(20))
                val time = System.currentTimeMillis()
                val bitmapWrapper = BitmapHelper.wraps(jpeg).decodeBounds()
                val logForest = LogForest.instance
                if (logForest.isLoggable(4, null)) {
                    logForest.log(4, null, null, "magic - addImageFromCaptureOnlyRaw imageWrapper w:${bitmapWrapper.width},h:${bitmapWrapper.height}")
                }
                val storeFile = MagicFileHelper.createPreviewFile(application, time, bitmapWrapper.format.extension)
                bitmapWrapper.save(storeFile)
                EventBus.getDefault().post(SaveProgress(40))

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
                    scanType = PreviewInfo.scanType
                    fromLocal = true
                    // raw
                    rawGuid = UUID.randomUUID().toString()
                    // This is the text after the last dot of the stored file name, e.g. "jpg" for
                    // "x.jpg".
                    rawExt = fileName.substringAfterLast(".")
                    rawUploaded = UploadState.LOCAL.id
                    rawState = CloudSyncState.UN_SYNC.id
                }
                EventBus.getDefault().post(SaveProgress(60))
                // 横屏情况下，需要修复不正常的Image
                val exifInterface = ExifInterface(storeFile.path)
                val exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                val make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                val exifDegree = exifToDegrees(exifOrientation)
                EventBus.getDefault().post(SaveProgress(70))
                if (logForest.isLoggable(4, null)) {
                    logForest.log(4, null, null, "magic - addFromCapture: exifOrientation = $exifOrientation, exifDegree = $exifDegree, make = $make")
                }
                // process raw by cropping
                if (logForest.isLoggable(4, null)) {
                    logForest.log(4, null, null, "magic - addImageFromCaptureOnlyRaw viewFinderVisibleRect = $viewFinderVisibleRect, guidelineRect = $guidelineRect")
                }
                val needRotate = exifDegree > 0f
                var rawImageBytes = jpeg
                if (null != viewFinderVisibleRect && null != guidelineRect) {
                    kotlin.runCatching {
                        // 处理倾斜拍摄误差
                        val matrix = Matrix().apply {
                            if (exifDegree > 0f) {
                                // 图片正常显示的时候要旋转角度
                                postRotate(exifDegree)
                            }
                        }
                        // Both rects are rotated by the same EXIF angle before their sizes are
                        // measured, because decodeByteArray returns pixels in the stored,
                        // unrotated orientation.
                        val cameraRect = RectF(viewFinderVisibleRect)
                        val guidelineCropRect = RectF(guidelineRect)
                        matrix.mapRect(cameraRect)
                        matrix.mapRect(guidelineCropRect)
                        val rawBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                        // 处理中心矩形的长宽
                        val bmpWidth = rawBitmap.width
                        val bmpHeight = rawBitmap.height
                        if (logForest.isLoggable(4, null)) {
                            logForest.log(4, null, null, "magic - addImageFromCaptureOnlyRaw  bmpWidth = $bmpWidth, bmpHeight = $bmpHeight")
                        }
                        val centerPicturePoint = createCenterPicturePoint(bmpWidth, bmpHeight, cameraRect.width().toInt(), cameraRect.height().toInt(), guidelineCropRect.width().toInt(), guidelineCropRect.height().toInt())
                        // The crop is centred on the decoded bitmap. For a 4000 px wide bitmap and
                        // a crop width of 3000, the left edge is 4000/2 - 3000/2 = 500. Any
                        // failure here is caught by runCatching, which leaves storeFile and
                        // rawImageBytes as the uncropped capture.
                        val newRawBitmap = Bitmap.createBitmap(
                            rawBitmap,
                            (bmpWidth / 2 - centerPicturePoint.x / 2),
                            (bmpHeight / 2 - centerPicturePoint.y / 2),
                            centerPicturePoint.x,
                            centerPicturePoint.y
                        )
                        MagicFileHelper.saveNewFile(storeFile, image.mime, newRawBitmap)
                        val baos = ByteArrayOutputStream()
                        newRawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        rawImageBytes = baos.toByteArray()
                        baos.close()
                        newRawBitmap.recycle()
                    }.onFailure {
                        val errorLogForest = LogForest.instance
                        if (errorLogForest.isLoggable(6, null)) {
                            errorLogForest.log(6, null, null, "magic - addImageFromCaptureOnlyRaw cropFrame exception:$it")
                        }
                    }
                }
                // This reads rawImageBytes, which holds the cropped JPEG if cropping succeeded and
                // the original capture otherwise. The pixels are rotated and written over
                // storeFile, which is why Image.rotation stays Rotation.UP.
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
                // storeFile may have been rewritten by the crop or rotate step, so its length and
                // hash are taken again here. The length set at creation may be stale.
                image.fileLength = storeFile.length()
                image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(storeFile).value)
                EventBus.getDefault().post(SaveProgress(90))
                emitter.onNext(arrayListOf(image))
            } catch (e: Exception) {
                e.printStackTrace()
                emitter.onNext(arrayListOf<Image>())
            }
            EventBus.getDefault().post(SaveProgress(100))
            emitter.onComplete()
        })
                .onErrorReturn {
                    it.printStackTrace()
                    ArrayList<Image>(0)
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    val logForest = LogForest.instance
                    if (logForest.isLoggable(4, null)) {
                        logForest.log(4, null, null, "magic - insert complete")
                    }
                    callback.onSuccess(it)
                }, {
                    callback.onError()
                })
    }

    fun addImageFromPdf(pdfFileList: List<AlbumFile>, callback: AddImageCallback) {
        Observable.create(ObservableOnSubscribe<List<Image>> { emitter ->
            var imageBegin = getPreviewImageFromDb(application).size
            val imageList = arrayListOf<Image>()
            val tempList = LinkedList<Pair<Long, File>>()

            val densityDpi = application.resources.displayMetrics.densityDpi
            // Integer division truncates the scale. 440 dpi gives 4 and 160 dpi gives 1, so pages
            // render at whole multiples of their point size. Below 100 dpi the scale is 0,
            // createBitmap rejects the zero size, and the catch below skips that whole PDF.
            val scale = densityDpi / 100

            pdfFileList.forEach { pdfFile ->
                val logForest = LogForest.instance
                if (logForest.isLoggable(4, null)) {
                    logForest.log(4, null, null, "magic - addFromPdf: albumFile.uriString = ${pdfFile.edge}")
                }
                // 只处理当前 PDF 的页面
                tempList.clear()
                // If one PDF fails, none of its pages are added, and the remaining PDFs are still
                // processed.
                try {
                    // When openFileDescriptor returns null, the block is skipped, tempList stays
                    // empty and this file adds nothing.
                    application.contentResolver.openFileDescriptor(Uri.parse(pdfFile.edge), "r")?.use { parcelFileDescriptor ->
                        val renderer = PdfRenderer(parcelFileDescriptor)
                        // 文档页数
                        val pageCount = renderer.pageCount
                        if (logForest.isLoggable(4, null)) {
                            logForest.log(4, null, null, "magic - addFromPdf: pageCount = $pageCount")
                        }
                        for (pageIndex in 0 until pageCount) {
                            val page = renderer.openPage(pageIndex)

                            val pdfWidth = page.width.times(scale)
                            val pdfHeight = page.height.times(scale)
                            val bitmap = Bitmap.createBitmap(pdfWidth, pdfHeight, Bitmap.Config.ARGB_8888)
                            val canvas = Canvas(bitmap)
                            // The page is filled white first so areas the PDF leaves transparent
                            // come out white in the JPEG, which has no alpha.
                            canvas.drawColor(Color.WHITE)
                            canvas.drawBitmap(bitmap, 0f, 0f, null)
                            canvas.setBitmap(null)

                            page.render(bitmap, Rect(0, 0, pdfWidth, pdfHeight), null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY)
                            page.close()

                            val time = System.currentTimeMillis()
                            val storeFile = MagicFileHelper.createPreviewFile(application, time, ImageFormat.JPEG.extension)
                            ImageFileWriter.write(
                                BitmapEncoder.encode(bitmap, Bitmap.CompressFormat.JPEG, 100),
                                storeFile
                            )
                            bitmap.recycle()

                            tempList.add(time to storeFile)
                        }
                        renderer.close()
                    }
                    tempList.forEach {
                        // Taking the text after the last dot works whether or not the extension
                        // constant includes the dot. If no MIME type is known, an empty string is
                        // stored.
                        val ext = ImageFormat.JPEG.extension.substringAfterLast(".")
                        val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: ""
                        val itemLogForest = LogForest.instance
                        if (itemLogForest.isLoggable(4, null)) {
                            itemLogForest.log(4, null, null, "magic - addFromPdf: extension = $ext, mime = $mime")
                        }
                        val image = Image().apply {
                            guid = UUID.randomUUID().toString()
                            documentGuid = PreviewInfo.documentGuid
                            fileName = it.second.name
                            fileLength = it.second.length()
                            this.mime = mime
                            createTime = it.first
                            updateTime = it.first
                            position = imageBegin
                            rotation = Rotation.UP.angle
                            show = UiShowType.RAW.name
                            active = Active.ACTIVE.ordinal
                            scanType = PreviewInfo.scanType
                            fromLocal = true
                            rawGuid = UUID.randomUUID().toString()
                            rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(it.second).value)
                            rawExt = fileName.substringAfterLast(".")
                            rawUploaded = UploadState.LOCAL.id
                            rawState = CloudSyncState.UN_SYNC.id
                        }
                        // The page is re-encoded to JPEG bytes as input to the colour transform.
                        // If the transform fails it is only logged, and the image is still added.
                        val bitmap = BitmapFactory.decodeFile(it.second.path)
                        val baos = ByteArrayOutputStream()
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos)
                        baos.close()
                        bitmap.recycle()
                        kotlin.runCatching {
                            // close() on a ByteArrayOutputStream has no effect, so the bytes are
                            // still readable here.
                            transformOnlyColoredDocumentData(baos.toByteArray(), image, false)
                        }.onFailure { throwable ->
                            val errorLogForest = LogForest.instance
                            if (errorLogForest.isLoggable(4, null)) {
                                errorLogForest.log(4, null, null, "magic - addFromPdf transformColored error: $throwable")
                            }
                        }
                        imageList.add(image)
                        imageBegin++
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Exactly one list is emitted, and it may be empty. Unlike the capture path there is
            // no onErrorReturn, so an exception outside the per-PDF try, such as from
            // getPreviewImageFromDb, reaches callback.onError.
            emitter.onNext(imageList)
            emitter.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback.onSuccess(it)
                }, {
                    callback.onError()
                })
    }

    interface AddImageCallback {
        fun onSuccess(addImageList: List<Image>)
        fun onError()
    }

    /**
     * Posted on EventBus with values from 10 up to 100 while a capture is saved.
     */
    data class SaveProgress(val progress: Int)
    data class PreviewData(val ocrResult: List<OcrResult>)
    data class PreviewMask(val show: Boolean)
    // 拍照，相册生成数据
    data class StartPreview(val start: Long)
    data class EndPreview(val end: Long)
    // article生成的文件,第一个参数是文档路径，第二个是解析json的字符串
    data class ArticleResult(val pair: Triple<String, Document?, Error?>)
    // 需要更换ocr文字
    object ChangeOcrTag
}
