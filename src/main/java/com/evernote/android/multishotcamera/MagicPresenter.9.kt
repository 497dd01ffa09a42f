package com.evernote.android.multishotcamera

import android.app.Application
import android.graphics.Rect
import android.net.Uri
import android.webkit.MimeTypeMap
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.FileUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.gallery.bean.AlbumFile
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID

class MagicPresenter(
    private val application: Application,
    private val mDisposables: CompositeDisposable
) {

    fun addImageFromCaptureEraseWrite(jpeg: ByteArray, callback: AddImageCallback) {
        // Unlike the PDF paths, both capture paths observe on the io scheduler, so the callback
        // runs on a background thread, not the main thread. onErrorReturn turns any failure into
        // the fallback list, so the subscriber always gets a value.
        val disposable = Observable.create<List<*>> { emitter ->
            emitCaptureEraseWrite(jpeg, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { e -> fallbackCaptureEraseWrite(e) }
            .subscribe { list -> deliverCaptureEraseWrite(callback, list) }
        mDisposables.c(disposable)
    }

    fun addImageFromCaptureOnlyRaw(jpeg: ByteArray, rect: Rect?, rect1: Rect?, callback: AddImageCallback) {
        // Delivers on the io scheduler like the other capture path. Either rect may be null and is
        // passed through unchanged.
        val disposable = Observable.create<List<*>> { emitter ->
            emitCaptureOnlyRaw(jpeg, rect, rect1, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn { e -> fallbackCaptureOnlyRaw(e) }
            .subscribe { list -> deliverCaptureOnlyRaw(callback, list) }
        mDisposables.c(disposable)
    }

    fun addImageFromPdf(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        val observable = Observable.create<List<*>> { emitter ->
            emitPdfImages(albumFiles, emitter)
        }

        // The PDF paths deliver on the main thread. Errors are replaced by the fallback list
        // instead of reaching the subscriber.
        val disposable = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> fallbackPdfImages(e) }
            .subscribe { list -> deliverPdfImages(callback, list) }
        mDisposables.c(disposable)
    }

    fun addImageFromPdfOnlyRaw(albumFiles: List<AlbumFile>, callback: AddImageCallback) {
        val disposable = Observable.create<List<*>> { emitter ->
            emitPdfImagesOnlyRaw(albumFiles, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> fallbackPdfImagesOnlyRaw(e) }
            .subscribe { list -> deliverPdfImagesOnlyRaw(callback, list) }
        mDisposables.c(disposable)
    }

    /**
     * This returns a cold Observable. Nothing runs until it is subscribed, and the caller chooses
     * the observing thread.
     */
    fun addPdfToRecent(pdfDocument: Document?, pdfFileUri: Uri): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitPdfDocument(pdfFileUri, pdfDocument, emitter)
        }.subscribeOn(Schedulers.io())
    }

    fun addPreviewToRecentForCertificate(
        certificateImageList: List<Image>,
        documentName: String,
        shareTo: MagicShareTo,
        callback: AddDocumentCallback?
    ) {
        // An empty list reports success with a null document right away on the caller's thread,
        // and no background work starts.
        if (certificateImageList.isEmpty()) {
            callback?.onSuccess(null)
            return
        }
        val disposable = Observable.create<Document> { emitter ->
            emitCertificateDocument(certificateImageList, documentName, shareTo, emitter)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn { e -> fallbackCertificateDocument(e) }
            .subscribe { document -> deliverCertificateDocument(callback, document) }
        mDisposables.c(disposable)
    }

    fun addPreviewToRecentForCommon(
        documentName: String,
        list: List<Image>?,
        shareTo: MagicShareTo,
        callback: AddDocumentCallback?,
        type: ScanFileType?
    ) {
        // A document is only built when there are cached preview images and a non-empty name.
        // Every other case, including a null or empty list, reports success with null.
        if (PreviewInfo.getImagesCount() > 0 && documentName.isNotEmpty()) {
            if (list.isNullOrEmpty()) {
                callback?.onSuccess(null)
                return
            }
            val disposable = Observable.create<Document> { emitter ->
                emitCommonDocument(list, type, documentName, shareTo, emitter)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { e -> fallbackCommonDocument(e) }
                .subscribe { document -> deliverCommonDocument(callback, document) }
            mDisposables.c(disposable)
            return
        }
        callback?.onSuccess(null)
    }

    /**
     * This is cold like addPdfToRecent: the work runs on io only once it is subscribed.
     */
    fun addTranslateOcrToRecent(documentGuid: String, translateOcrFileName: String, image: Image): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitTranslateOcrDocument(documentGuid, translateOcrFileName, image, emitter)
        }.subscribeOn(Schedulers.io())
    }

    fun addTableOcrToRecent(documentGuid: String, tableOcrFileName: String, image: Image): Observable<Document?> {
        return Observable.create<Document?> { emitter ->
            emitTableOcrDocument(documentGuid, tableOcrFileName, image, emitter)
        }.subscribeOn(Schedulers.io())
    }

    //update colored file info of the image
    fun buildForColoredInfo(image: Image, coloredFile: File?) {
        // Every call assigns a fresh random GUID, so calling twice on the same image changes
        // coloredGuid. show is also overwritten, so the last build call decides it.
        if (coloredFile != null) {
            image.show = UiShowType.COLORED.name
            image.coloredFileName = coloredFile.name
            image.coloredGuid = UUID.randomUUID().toString()
            image.coloredFileLength = coloredFile.length()
            // blockingGet blocks until the MD5 is computed, so this method must not run on the
            // main thread.
            val fileMd5 = FileUtils.getFileMD5(coloredFile).blockingGet()
            image.coloredHash = FileUtils.bytesToHex(fileMd5)
            // This takes the text after the last dot, e.g. "page.1.jpg" gives "jpg". A name
            // without a dot gives the whole name. An unknown extension gives an empty mime type.
            image.coloredExt = image.coloredFileName.substringAfterLast(".")
            image.coloredMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.coloredExt) ?: ""
            image.coloredUploaded = UploadState.LOCAL.id
            image.coloredState = CloudSyncState.UN_SYNC.id
        } else {
            // With no file given, the image is refreshed from its stored colored file. It is left
            // untouched if there is no stored name or that file no longer exists.
            val filename = image.coloredFileName
            if (filename.isNotEmpty()) {
                val colorFile = MagicFileHelper.getColoredFile(image)
                if (colorFile.exists()) {
                    image.show = UiShowType.COLORED.name
                    image.coloredFileName = colorFile.name
                    image.coloredGuid = UUID.randomUUID().toString()
                    image.coloredFileLength = colorFile.length()
                    val fileMd5 = FileUtils.getFileMD5(colorFile).blockingGet()
                    image.coloredHash = FileUtils.bytesToHex(fileMd5)
                    image.coloredExt = image.coloredFileName.substringAfterLast(".")
                    image.coloredMime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.coloredExt) ?: ""
                    image.coloredUploaded = UploadState.LOCAL.id
                    image.coloredState = CloudSyncState.UN_SYNC.id
                }
            }
        }
    }

    //update raw file info of the image
    fun buildForRawInfo(image: Image, rawFile: File?) {
        // This mirrors buildForColoredInfo for the raw fields, and it also sets a new GUID and
        // blocks on the MD5 here.
        if (rawFile != null) {
            image.show = UiShowType.RAW.name
            image.fileName = rawFile.name
            image.rawGuid = UUID.randomUUID().toString()
            image.fileLength = rawFile.length()
            val fileMd5 = FileUtils.getFileMD5(rawFile).blockingGet()
            image.rawHash = FileUtils.bytesToHex(fileMd5)
            image.rawExt = image.fileName.substringAfterLast(".")
            image.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.rawExt) ?: ""
            image.rawUploaded = UploadState.LOCAL.id
            image.rawState = CloudSyncState.UN_SYNC.id
        } else {
            // The image is only updated if the stored raw file name is non-empty and the file
            // still exists.
            val filename = image.fileName
            if (filename.isNotEmpty()) {
                val imageFile = MagicFileHelper.getImageFile(image)
                if (imageFile.exists()) {
                    image.show = UiShowType.RAW.name
                    image.fileName = imageFile.name
                    image.rawGuid = UUID.randomUUID().toString()
                    image.fileLength = imageFile.length()
                    val fileMd5 = FileUtils.getFileMD5(imageFile).blockingGet()
                    image.rawHash = FileUtils.bytesToHex(fileMd5)
                    image.rawExt = image.fileName.substringAfterLast(".")
                    image.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(image.rawExt) ?: ""
                    image.rawUploaded = UploadState.LOCAL.id
                    image.rawState = CloudSyncState.UN_SYNC.id
                }
            }
        }
    }

    /**
     * 清空预览信息
     */
    fun cleanPreviewInfo() {
        // This clears both the in-memory cache and the stored preferences copy, so cached preview
        // info does not come back from either one.
        PreviewInfo.clearCachedPreviewInfo()
        MagicPref.clearCachedPreviewInfo(application)
    }

}
