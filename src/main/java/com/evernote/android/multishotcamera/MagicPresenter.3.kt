package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.exifinterface.media.ExifInterface
import imaging.BitmapHelper
import imaging.ImageFormat2
import app.logging.LogForest
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.erase.EraseWriteUtil
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.scannable.TrackingHelper2
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.util.UUID
import xf.a

class MagicPresenter(val application: Application) {

    private fun addImageFromAlbumForIdScan(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        // There is no subscribeOn here, so this body runs on whichever thread subscribes. Only the
        // result is moved to the main thread.
        Observable.create(ObservableOnSubscribe<List<Image>> { emitter ->
            var previewImageCount = getPreviewImageFromDb(application).size
            // Half the size is only the starting capacity. Both entries of each pair are added, so
            // the list can grow to albumFiles.size.
            var imageList = ArrayList<Image>(albumFiles.size /2 )
            
            var documentGuid :String = ""
            var rawExt :String = ""
            var fileName= ""
            var scanType = PreviewInfo.scanType
            var mime = ""
            var rawHash = ""
            var fileExt = ""
            for(i in albumFiles.indices){
                try{

                    var albumFile = albumFiles[i]
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addFromAlbum: albumFile.uriString = " + albumFile.uriString)
                    }

                    // The input alternates by index. Even entries are originals and odd entries
                    // are the transformed copy of the entry just before them. For example, 6 files
                    // form 3 pairs: 0/1, 2/3 and 4/5.
                    if(i%2 == 0){
                        //原图
                        fileExt = albumFile.path.substringAfterLast(".") // 得到文件扩展
                        // A webp source is stored and typed as png. The extension then feeds both
                        // the MIME lookup and the new file's name, so rawExt becomes "png" as
                        // well.
                        if (fileExt.equals("webp",true)) {
                            fileExt = "png"
                        }
                        // An unknown extension gives a null MIME, which is stored as an empty
                        // string. A path with no dot yields the whole path as its "extension", for
                        // example "photo" gives "photo".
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
                        // Every image in this batch gets the same position, the count of images
                        // already stored.
                        image.position = previewImageCount
                        image.rotation = Rotation.UP.angle
                        image.show = UiShowType.RAW.name
                        image.active = Active.ACTIVE.ordinal
                        image.scanType = PreviewInfo.scanType
                        image.fromLocal = true
                        image.rawGuid = UUID.randomUUID().toString()
                        // This reads the extension of the copied file, which already reflects the
                        // webp-to-png mapping.
                        image.rawExt = image.fileName.substringAfterLast(".")
                        image.rawUploaded = UploadState.LOCAL.id
                        image.rawState = CloudSyncState.UN_SYNC.id
                        //获取文件的 Exif 信息
                        val exifInterface = ExifInterface(localMimeFile.path)
                        var make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""

                        // 矫正方向
                        var exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                        var exifDegree = exifToDegrees(exifOrientation)
                        if (LogForest.isLoggable(4, null)) {
                            LogForest.log(4, null, null, "magic - addFromAlbum: exifOrientation = " + exifOrientation
                                    + ", exifDegree = " + exifDegree + ", make = " + make)
                        }
                        // A degree of 0 leaves the copied file untouched. Any positive angle
                        // rewrites the file in place with upright pixels.
                        if (exifDegree > 0) {
                            var srcBitmap = BitmapFactory.decodeFile(localMimeFile.path)
                            var matrix = Matrix()
                            matrix.postRotate(exifDegree)
                            var bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
                            MagicFileHelper.saveNewFile(localMimeFile, image.mime, bitmap)
                            srcBitmap.recycle()
                            bitmap.recycle()
                        }
                        // Length is read again after the possible rewrite. The hash below is
                        // computed on the final bytes, so both describe the file as stored.
                        image.fileLength = localMimeFile.length()
                        rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(localMimeFile).digest)
                        image.rawHash = rawHash
                        imageList.add(image)

                    }else{
                        //变换后的文件
                        var image = Image()
                        image.guid = UUID.randomUUID().toString()
                        image.documentGuid = documentGuid
                        // fileName, mime and fileExt are carried over from the preceding even
                        // entry. If that entry threw before setting them, they keep the values
                        // from the pair before it.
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
                        // The transformed entry is decoded from its own path and re-encoded with
                        // the original's MIME type into a fresh preview file.
                        MagicFileHelper.saveNewFile(transformFile, mime, BitmapFactory.decodeFile(albumFile.path))
                        image.fileLength = transformFile.length()
                        imageList.add(image)
                    }

                }catch (e: Exception){
                    e.printStackTrace()
                }
                // This runs for every file, including the transformed half of each pair and files
                // that failed.
                TrackingHelper2.trackEvent("scannable", "success_import_photo", "file_scan")
            }
            // SaveProgress(100) is issued only after the whole loop, with no intermediate steps
            // for this path.
            a.b().c(SaveProgress(100))

            emitter.onNext(imageList)
            emitter.onComplete()
        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addImageFromAlbumForIdScan add complete")
                    }
                    callback.onSuccess(it)
                }, {
                    // A failure here is only printed. The callback gets neither onSuccess nor
                    // onError.
                    it.printStackTrace()
                })

    }

    private fun addImageFromAlbumOnlyRaw(albumFiles: List<AlbumFile>,
            callback: AddImageCallback) {
        val disposable = Observable.create<List<Image>> {
            emitter ->
            var previewImages = getPreviewImageFromDb(application)
            var previewImageCount = previewImages.size

            var imageList = ArrayList<Image>(albumFiles.size)
            for (i in albumFiles.indices) {
                var albumFile = albumFiles[i]

                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromAlbum: albumFile.uriString = " + albumFile.uriString)
                }
                try{
                    //原图
                    var fileExt = albumFile.path.substringAfterLast(".") // 得到文件扩展
                    if (fileExt.equals("webp",true)) {
                        fileExt = "png"
                    }
                    // A null lookup for an unrecognised extension is stored as an empty MIME
                    // string.
                    var mime  = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
                    if (mime == null) {
                        mime = ""
                    }
                    var fileCreateTime = System.currentTimeMillis()
                    var albumFileUri = Uri.parse(albumFile.uriString)
                    var localMimeFile = MagicFileHelper.createPreviewFile(application, fileCreateTime, fileExt)
                    MagicFileHelper.copyFile(application, albumFileUri, localMimeFile)

                    var image = Image()
                    image.guid = UUID.randomUUID().toString()
                    image.documentGuid = PreviewInfo.documentGuid
                    image.fileName = localMimeFile.name
                    image.fileLength = localMimeFile.length()
                    image.mime = mime
                    image.createTime = fileCreateTime
                    image.updateTime = fileCreateTime
                    image.position = previewImageCount
                    image.rotation = Rotation.UP.angle
                    image.show = UiShowType.RAW.name
                    image.active = Active.ACTIVE.ordinal
                    image.scanType = PreviewInfo.scanType
                    image.fromLocal = true
                    image.rawGuid = UUID.randomUUID().toString()
                    // rawExt comes from the local copy's name, not the source path, so a webp
                    // source records "png".
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id
                    //获取文件的 Exif 信息
                    val exifInterface = ExifInterface(localMimeFile.path)
                    var make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""

                    // 矫正方向
                    var exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                    var exifDegree = exifToDegrees(exifOrientation)
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addFromAlbum: exifOrientation = " + exifOrientation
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
                    var rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(localMimeFile).digest)
                    image.rawHash = rawHash

                    imageList.add(image)

                    // The position advances only after an image is fully built. A file that fails
                    // is skipped without leaving a gap. For example, 2 stored images plus 3 good
                    // files give positions 2, 3 and 4.
                    previewImageCount++
                }catch (e: Exception){
                    e.printStackTrace()
                }
                // This sits outside the try, so the import event is tracked once per file even
                // when that file failed.
                TrackingHelper2.trackEvent("scannable", "success_import_photo", "file_scan")
            }


            emitter.onNext(imageList)
            emitter.onComplete()

        }.onErrorReturn {
            it.printStackTrace()
            var imageList = ArrayList<Image>(0)
            imageList
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    var imageList = it
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - insert complete")
                    }
                    callback.onSuccess(imageList)
                }, {
                    it.printStackTrace()
                    callback.onError(it)
                })
    }

    private fun addImageFromCapture(jpeg: ByteArray, callback: AddImageCallback) {
        val subscribe = Observable.create<List<Image>> {
            emitter ->
            try{
                a.b().c(SaveProgress(10))
                var previewImages = getPreviewImageFromDb(application)
                var previewImageCount = previewImages.size
                a.b().c(SaveProgress(20))
                var fileCreateTime = System.currentTimeMillis()
                // The image type is detected from the bytes, so the extension and MIME below
                // follow the real format instead of assuming jpeg.
                var imageWrapper = BitmapHelper.from(jpeg).build()
                var localMimeFile = MagicFileHelper.createPreviewFile(application, fileCreateTime, imageWrapper.imageType.getExtension())
                imageWrapper.writeTo(localMimeFile)
                a.b().c(SaveProgress(30))
                // 保存基本的 field 数据
                var image = Image()
                image.guid = UUID.randomUUID().toString()
                image.documentGuid = PreviewInfo.documentGuid
                image.fileName = localMimeFile.name
                image.fileLength = localMimeFile.length()
                image.mime = imageWrapper.imageType.getMimeType()
                image.createTime = fileCreateTime
                image.updateTime = fileCreateTime
                image.position = previewImageCount
                image.rotation = Rotation.UP.angle
                image.show = UiShowType.RAW.name
                image.active = Active.ACTIVE.ordinal
                image.scanType = PreviewInfo.scanType
                a.b().c(SaveProgress(40))

                image.fromLocal = true
                image.rawGuid = UUID.randomUUID().toString()
                image.rawExt = image.fileName.substringAfterLast(".")
                image.rawUploaded = UploadState.LOCAL.id
                image.rawState = CloudSyncState.UN_SYNC.id

                // 修正旋转
                val exifInterface = ExifInterface(localMimeFile.path)
                val exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                var make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                var exifDegree = exifToDegrees(exifOrientation)
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addFromCapture: exifOrientation = " + exifOrientation
                            + ", exifDegree = " + exifDegree + ", make = " + make)
                }
                a.b().c(SaveProgress(50))
                if (exifDegree > 0) {
                    // This decodes the original capture bytes, not the file just written. Only the
                    // pixels are taken from this decode; the result is saved back over
                    // localMimeFile.
                    var srcBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                    var matrix = Matrix()
                    // Only certificate capture outside the passport, diploma, business, deed and
                    // general types gets an extra 270 degrees on top of the EXIF angle. For
                    // example, an EXIF angle of 90 becomes 360, which matches the unrotated image.
                    // Every other capture uses the EXIF angle alone.
                    if (PreviewInfo.scanFileType != ScanFileType.CERTIFICATING
                            || PreviewInfo.certificateType == CertificateType.PASSPORT
                            || PreviewInfo.certificateType == CertificateType.DIPLOMA
                            || PreviewInfo.certificateType == CertificateType.BUSINESS
                            || PreviewInfo.certificateType == CertificateType.DEED
                            || PreviewInfo.certificateType == CertificateType.GENERAL
                    ) {
                        matrix.postRotate(exifDegree)
                    } else {
                        // The angle may go past 360. postRotate accepts any value, so 180 + 270 =
                        // 450 turns the image the same as 90.
                        matrix.postRotate(exifDegree+270f)
                    }

                    var bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
                    var bos = ByteArrayOutputStream()
                    bitmap.compress(ImageFormat2.fromMimeType(image.mime).getCompressFormat(), 100, bos)
                    MagicFileHelper.saveNewFile(localMimeFile, image.mime, bitmap)
                    // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns
                    // the full buffer after close and after both bitmaps are recycled.
                    bos.close()
                    srcBitmap.recycle()
                    bitmap.recycle()
                    // The bytes passed on are the rotated bitmap recompressed at quality 100, not
                    // the original jpeg. That way the transform step sees the same orientation as
                    // the file on disk.
                    if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATING) {
                        var bos_bytes = bos.toByteArray()
                        transformTransformedData(bos_bytes, localMimeFile)
                    } else {
                        var bos_bytes = bos.toByteArray()
                        transformOnlyColoredDocumentData(bos_bytes, image, true)
                    }
                } else {
                    if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATING) {
                        if (PreviewInfo.certificateType == CertificateType.PASSPORT
                                || PreviewInfo.certificateType == CertificateType.DIPLOMA
                                || PreviewInfo.certificateType == CertificateType.BUSINESS
                                || PreviewInfo.certificateType == CertificateType.DEED
                                || PreviewInfo.certificateType == CertificateType.GENERAL) {
                            transformTransformedData(jpeg, localMimeFile)
                        } else {
                            // With no EXIF angle, these certificate types still get a fixed 270
                            // degree turn, the same offset the rotated branch adds.
                            var srcBitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
                            var matrix = Matrix()
                            matrix.postRotate(270f)
                            var bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
                            var bos = ByteArrayOutputStream()
                            bitmap.compress(ImageFormat2.fromMimeType(imageWrapper.imageType.getMimeType()).getCompressFormat(), 100, bos)
                            MagicFileHelper.saveNewFile(localMimeFile, imageWrapper.imageType.getMimeType(), bitmap)
                            bos.close()
                            srcBitmap.recycle()
                            bitmap.recycle()
                            var bos_bytes = bos.toByteArray()
                            transformTransformedData(bos_bytes, localMimeFile)
                        }
                    } else {
                        transformOnlyColoredDocumentData(jpeg, image, true)
                    }
                }

                // Length and hash are read last because both rotation branches may overwrite
                // localMimeFile.
                image.fileLength = localMimeFile.length()
                image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(localMimeFile).digest)
                a.b().c(SaveProgress(80))

                // 拍摄多张图片
                if (PreviewInfo.isCommonCapture) {
                    // The count includes the image just added, so 3 stored images give 4.
                    PreviewInfo.imagesCount = previewImageCount + 1
                }
                a.b().c(SaveProgress(90))

                var imageList = ArrayList<Image>(1)
                imageList.add(image)
                emitter.onNext(imageList)
            }catch (e: Exception){
                // A failed capture still emits, as an empty list. The completion below then runs,
                // so SaveProgress(100) is issued in every case.
                e.printStackTrace()
                emitter.onNext(ArrayList<Image>(0))
            }
            a.b().c(SaveProgress(100))
            emitter.onComplete()
        }.onErrorReturn {
            it.printStackTrace()
            ArrayList<Image>(0)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    var imageList = it
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - insert complete")
                    }
                    callback.onSuccess(imageList)
                }, {
                    it.printStackTrace()
                    callback.onError(it)
                })
    }


    private fun addImageFromCaptureEraseWrite(jpeg: ByteArray,  callback: AddImageCallback){
        val subscribe = Observable.create<List<Image>> {
            emitter ->
            var previewImages: List<Image>
            var previewImageCount: Int
            try{
                a.b().c(SaveProgress(10))
                previewImages = getPreviewImageFromDb(application)
                previewImageCount = previewImages.size
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addCaptureEraseWrite: previewImageCount = " + previewImageCount)
                }
                a.b().c(SaveProgress(20))
                var fileCreateTime = System.currentTimeMillis()
                var imageWrapper = BitmapHelper.from(jpeg).build()
                var localMimeFile = MagicFileHelper.createPreviewFile(application, fileCreateTime, imageWrapper.imageType.getExtension())
                imageWrapper.writeTo(localMimeFile)


                a.b().c(SaveProgress(40))

                var image = Image()
                image.guid = UUID.randomUUID().toString()
                image.documentGuid = PreviewInfo.documentGuid
                image.fileName = localMimeFile.name
                image.fileLength = localMimeFile.length()
                image.mime = imageWrapper.imageType.getMimeType()
                image.createTime = fileCreateTime
                image.updateTime = fileCreateTime
                image.position = previewImageCount
                image.rotation = Rotation.UP.angle
                image.show = UiShowType.RAW.name
                image.active = Active.ACTIVE.ordinal
                image.scanType = PreviewInfo.scanType
                image.fromLocal = true
                image.rawGuid = UUID.randomUUID().toString()
                image.rawExt = image.fileName.substringAfterLast(".")
                image.rawUploaded = UploadState.LOCAL.id
                image.rawState = CloudSyncState.UN_SYNC.id
                a.b().c(SaveProgress(60))
                val exifInterface = ExifInterface(localMimeFile.path)
                var make = exifInterface.getAttribute(ExifInterface.TAG_MAKE) ?: ""
                val exifOrientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                var exifDegree = exifToDegrees(exifOrientation)
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addCaptureEraseWrite: exifOrientation = " + exifOrientation + ", exifDegree = " + exifDegree + ", make = " + make)
                }
                // Rotation happens before the erase-write compression, so the compressed output is
                // already upright.
                if (exifDegree > 0) {
                    var srcBitmap = BitmapFactory.decodeFile(localMimeFile.path)
                    var matrix = Matrix()
                    matrix.postRotate(exifDegree)
                    var bitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.width, srcBitmap.height, matrix, true)
                    MagicFileHelper.saveNewFile(localMimeFile, image.mime, bitmap)
                    srcBitmap.recycle()
                    bitmap.recycle()
                }

                a.b().c(SaveProgress(80))

                // Length and hash are taken after this call, so they match whatever it leaves at
                // this path.
                EraseWriteUtil.compressImageForEraseWrite(localMimeFile.path)

                image.fileLength = localMimeFile.length()
                image.rawHash = FileUtils.bytesToHex(FileUtils.getFileMD5(localMimeFile).digest)
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - addCaptureEraseWrite: image = $image")
                }
                a.b().c(SaveProgress(90))

                var imageList = ArrayList<Image>(1)
                imageList.add(image)
                emitter.onNext(imageList)


            }catch (e: Exception){
                e.printStackTrace()
                emitter.onNext(ArrayList<Image>(0))
            }
            a.b().c(SaveProgress(100))
            emitter.onComplete()
        }.onErrorReturn {
            it.printStackTrace()
            ArrayList<Image>(0)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe ({
                    var imageList = it
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - addCaptureEraseWrite insert complete")
                    }
                    callback.onSuccess(imageList)
                }, {
                    it.printStackTrace()
                    callback.onError(it)
                })


    }

}
