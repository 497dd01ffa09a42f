/*
 * Uploads the files behind a scanned Image on a two-thread pool and collects one FileDetail per
 * file into a list the caller owns. The files can be the raw image, a generated PDF, a table-OCR
 * Excel sheet or a colored version. Each submit method queues a task that calls the matching
 * upload method, logs any exception that escapes, and counts the caller's CountDownLatch down in a
 * finally block, so a caller can size the latch to its number of submits and await it. Each upload
 * method does one of two things. If the Image is already marked uploaded, it describes the file
 * from the Image's stored fields. Otherwise it gathers the local file's hash and size, posts the
 * file as a multipart form and, on a reply with code 0, marks the Image uploaded in the database
 * and adds a detail built from the reply. release() shuts the pool down, after which submits
 * upload nothing and only count down.
 */
package com.obnevio.scannable.sync

import android.util.Log
import android.webkit.MimeTypeMap
import com.evernote.android.edam.HashUtil
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.UploadState
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.FileUtils2
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import app.net.http.UserAgentInterceptor
import json.toJson
import app.logging.LogForest
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

/**
 * Holds only the pool. The Image objects, the result list and the latch all come from the caller,
 * so one instance can serve several batches of submits until release() is called.
 */
internal class ImageSyncUploader {

    /**
     * Created on first use. With two fixed threads, at most two uploads run at once, and further
     * submits wait in the pool's queue.
     */
    private val executor by lazy {
        Executors.newFixedThreadPool(2)
    }

    /**
     * Queues the raw-image upload. The latch drops by one whether uploadRaw returned early, failed
     * or succeeded, and fileDetails gains at most one entry from this call.
     */
    fun submitRawUpload(
        image: Image,
        fileDetails: java.util.ArrayList<FileDetail>,
        countDownLatch: CountDownLatch
    ) {
        // Once release() has shut the pool down, execute would reject the task. This branch
        // therefore skips the upload and only counts down, so the caller's await does not block on
        // it.
        if (!executor.isShutdown) {
            executor.execute {
                try {
                    uploadRaw(image, fileDetails)
                } catch (e: Exception) {
                    // uploadRaw catches its own failures with runCatching, so this catch mostly
                    // sees exceptions from its opening log call. The error is logged and not
                    // rethrown.
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "uploadSync:uploadRaw error = $e")
                    }
                } finally {
                    countDownLatch.countDown()
                }
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * Same latch contract as submitRawUpload, with availableBytes passed through so uploadPdf can
     * skip a PDF larger than that limit.
     */
    fun submitPdfUpload(
        document: Document,
        image: Image,
        availableBytes: Long,
        fileDetails: java.util.ArrayList<FileDetail>,
        countDownLatch: CountDownLatch
    ) {
        if (!executor.isShutdown) {
            executor.execute {
                try {
                    uploadPdf(document, image, availableBytes, fileDetails)
                } catch (e: Exception) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "uploadSync:uploadPdf error = $e")
                    }
                } finally {
                    countDownLatch.countDown()
                }
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * Same latch contract for the table-OCR Excel file. A success marks the Image through the same
     * rawUploaded flag that the raw and PDF uploads use.
     */
    fun submitExcelUpload(
        image: Image,
        fileDetails: java.util.ArrayList<FileDetail>,
        countDownLatch: CountDownLatch
    ) {
        if (!executor.isShutdown) {
            executor.execute {
                try {
                    uploadExcel(image, fileDetails)
                } catch (e: Exception) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "uploadSync:uploadExcel error = $e")
                    }
                } finally {
                    countDownLatch.countDown()
                }
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * Same latch contract for the colored version. Its state is kept in the separate colored
     * fields and the coloredUploaded flag, so it does not depend on the raw-state flag of the same
     * Image.
     */
    fun submitColoredUpload(
        image: Image,
        fileDetails: java.util.ArrayList<FileDetail>,
        countDownLatch: CountDownLatch
    ) {
        if (!executor.isShutdown) {
            executor.execute {
                try {
                    uploadColored(image, fileDetails)
                } catch (e: Exception) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "uploadSync:uploadColored error = $e")
                    }
                } finally {
                    countDownLatch.countDown()
                }
            }
        } else {
            countDownLatch.countDown()
        }
    }

    /**
     * shutdownNow interrupts tasks in flight and removes queued ones from the pool. A failure of
     * the shutdown itself is logged rather than thrown, so this can be called during teardown
     * without a try block.
     */
    fun release() {
        runCatching {
            // The isShutdown check makes every release() after the first do nothing.
            if (!executor.isShutdown) {
                executor.shutdownNow()
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "uploadSync:SyncUploadFile release error = $it")
            }
        }
    }

    /**
     * The path is chosen by rawUploaded. An uploaded image contributes a detail built from its
     * stored raw fields, with no file access or network call. Otherwise the raw file is described
     * and posted, and the reply is handed to handleRawResponse. Any failure inside runCatching,
     * including a file read, hashing or parsing error, ends in an INFO log and no entry.
     */
    private fun uploadRaw(image: Image, fileDetails: java.util.ArrayList<FileDetail>) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "uploadSync:uploadRaw image.rawGuid = ${image.rawGuid}, image.rawUploaded = ${image.rawUploaded}"
            )
        }
        runCatching {
            if (image.rawUploaded == UploadState.UPLOADED.id) {
                val name = MagicFileHelper.getFilenameWithoutExtension(image.fileName)
                val fileDetail = FileDetail()
                // The raw file is identified by rawGuid, the value generated below and sent as the
                // upload's guid. The PDF and Excel paths use image.guid instead.
                fileDetail.guid = image.rawGuid
                fileDetail.name = name
                fileDetail.dir = false
                // deleted is true for any active value other than Active.ACTIVE's ordinal, so an
                // inactive image is still reported, flagged as deleted, rather than left out.
                fileDetail.deleted = image.active != Active.ACTIVE.ordinal
                fileDetail.parentGuid = image.documentGuid
                // dirType and subDirType both come from scanType through CertifyState, the same
                // mapping every detail in this class uses.
                fileDetail.dirType = CertifyState.toDirType(image.scanType)
                fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
                fileDetail.mimeType = image.mime
                fileDetail.content = ""
                fileDetail.hash = image.rawHash
                fileDetail.size = image.fileLength
                fileDetail.ext = image.rawExt
                fileDetail.createTime = image.createTime
                fileDetail.updateTime = image.updateTime
                // fileDetails is shared by all pool tasks and ArrayList is not thread-safe, so
                // each add locks the list itself. Any other code touching the list while uploads
                // run has to lock the same object.
                synchronized(fileDetails) { fileDetails.add(fileDetail) }
            } else {
                // A guid generated here stays on the Image object and is sent in serviceData. In
                // this class it is saved to the database only by the update in handleRawResponse.
                if (image.rawGuid.isEmpty()) {
                    image.rawGuid = UUID.randomUUID().toString()
                }
                // Hash and size are computed only when no hash is stored, so fileLength is not
                // refreshed for an image that already has a rawHash. The MD5 is obtained by
                // blocking on the async call, which holds this pool thread for the whole file
                // read.
                if (image.rawHash.isEmpty()) {
                    val imageFile = MagicFileHelper.getImageFile(image)
                    image.fileLength = imageFile.length()
                    // bytesToHex turns the MD5 digest into the hex text sent as "hash". The cast
                    // assumes the async result is a ByteArray; any other type throws, and
                    // runCatching logs the error.
                    image.rawHash = HashUtil.bytesToHex(FileUtils2.getFileMd5Async(imageFile).blockingGet() as ByteArray)
                }
                val name = MagicFileHelper.getFilenameWithoutExtension(image.fileName)
                // substringAfterLast returns the whole name when there is no dot. For example,
                // "page1.jpg" gives "jpg", but "page1" gives "page1", which is then looked up and
                // sent as the extension.
                val fileExt = image.fileName.substringAfterLast(".")
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
                // When MimeTypeMap has no type for the extension, the stored mime is kept rather
                // than cleared, so contentType is whatever the Image already held.
                image.mime = mimeType ?: image.mime
                image.rawExt = fileExt
                // serviceData is sent as a JSON form field beside the file. Its guid, hash, name,
                // ext, contentType and size mirror the values just set on the Image, and timeStamp
                // is taken at send time. The numeric type and source values are the same in all
                // four uploads.
                val serviceData = mapOf(
                    "type" to 8,
                    "guid" to image.rawGuid,
                    "hash" to image.rawHash,
                    "source" to 4,
                    "name" to name,
                    "ext" to fileExt,
                    "contentType" to image.mime,
                    "size" to image.fileLength,
                    "timeStamp" to System.currentTimeMillis()
                )
                // OkHttp reads the file part from disk when the call executes, rather than loading
                // it into memory here.
                val fileRequestBody =
                    RequestBody.create(MediaType.parse("multipart/form-data"), MagicFileHelper.getImageFile(image))
                val multipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", image.fileName, fileRequestBody)
                    .addFormDataPart("serviceData", serviceData.toJson())
                    .build()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadRaw serviceData ${serviceData.toJson()}")
                }
                // The linked default notebook guid of the active or default account is passed to
                // the API, or an empty string when the account has none.
                val linkedNbGuid = ServiceLocator.accountManager().activeOrDefault.accountInfo.linkedDefaultNotebookGuid ?: ""
                val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                // getApi() may return null, in which case no request is sent and response stays
                // null. execute() is synchronous, so the pool thread waits for the server.
                val response = SyncApiProvider.getApi()
                    ?.uploadSingleFile(
                        linkedNbGuid, userAgent, multipartBody
                    )?.execute()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadRaw response = $response")
                }
                // string() consumes the body, so it is read once into responseBody and reused for
                // both the emptiness check and parsing.
                val responseBody = response?.body()?.string()
                // Only a 2xx reply with a non-empty body is parsed. Any other reply, a null API or
                // a null response is logged and adds no entry, and rawUploaded is left unchanged,
                // so the image still counts as not uploaded.
                if (response != null && response.isSuccessful && !responseBody.isNullOrEmpty()) {
                    // A Gson parsing error throws and ends in the runCatching log below.
                    val uploadFileResponse = Gson().fromJson(responseBody, UploadFileResponse::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadRaw uploadFileResponse = $uploadFileResponse")
                    }
                    handleRawResponse(image, uploadFileResponse, fileDetails)
                } else {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadRaw not successful")
                    }
                }
            }
        }.onFailure {
            // Failures are logged at INFO, not ERROR, and swallowed. The submit wrapper's catch
            // never sees them, and the caller learns of a failure only from a missing entry in
            // fileDetails.
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "uploadSync:uploadRaw error = $it")
            }
        }
    }

    /**
     * Uploads a document's PDF, stored in the PDF directory under the Image's fileName. It follows
     * uploadRaw's shape with three differences: it is keyed by image.guid, it rehashes the file on
     * every attempt, and it first checks that the file fits within availableBytes. The document
     * argument is only logged.
     */
    private fun uploadPdf(
        document: Document,
        image: Image,
        availableBytes: Long,
        fileDetails: java.util.ArrayList<FileDetail>
    ) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "uploadSync:uploadPdf document.guid = ${document.guid}, document.title = ${document.title}"
            )
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4, null, null,
                "uploadSync:uploadPdf image.guid = ${image.guid}, image.rawUploaded = ${image.rawUploaded}"
            )
        }
        runCatching {
            // The PDF shares rawUploaded with the raw and Excel paths. Once that flag is set, this
            // branch reports a detail from the stored raw fields and the PDF on disk is not read.
            if (image.rawUploaded == UploadState.UPLOADED.id) {
                val name = MagicFileHelper.getFilenameWithoutExtension(image.fileName)
                val fileDetail = FileDetail()
                fileDetail.guid = image.guid
                fileDetail.name = name
                fileDetail.dir = false
                fileDetail.deleted = image.active != Active.ACTIVE.ordinal
                fileDetail.parentGuid = image.documentGuid
                fileDetail.dirType = CertifyState.toDirType(image.scanType)
                fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
                fileDetail.mimeType = image.mime
                fileDetail.content = ""
                fileDetail.hash = image.rawHash
                fileDetail.size = image.fileLength
                fileDetail.ext = image.rawExt
                fileDetail.createTime = image.createTime
                fileDetail.updateTime = image.updateTime
                synchronized(fileDetails) { fileDetails.add(fileDetail) }
            } else {
                // A missing PDF ends the call with no entry and no request.
                val pdfFile = File(MagicFileHelper.getPdfDir(), image.fileName)
                if (!pdfFile.exists()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf pdfFile not exists")
                    }
                    // This return inside the inline runCatching leaves uploadPdf itself, and the
                    // submit task's finally still counts the latch down.
                    return
                }
                // availableBytes caps the file size. For example, with availableBytes of
                // 4,000,000, a 5,000,000-byte PDF is skipped with no entry, while one of exactly
                // 4,000,000 bytes is sent.
                if (pdfFile.length() > availableBytes) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf available not enough")
                    }
                    return
                }
                // Length and MD5 are recomputed on every attempt, so a regenerated PDF always goes
                // out with its current size and hash.
                image.fileLength = pdfFile.length()
                image.rawHash = HashUtil.bytesToHex(FileUtils2.getFileMd5Async(pdfFile).blockingGet() as ByteArray)
                val name = pdfFile.name
                val pureName = MagicFileHelper.getFilenameWithoutExtension(name)
                val fileExt = name.substringAfterLast(".")
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
                // When no MIME type is known for the extension, application/pdf is used instead of
                // keeping the old value as uploadRaw does.
                image.mime = mimeType ?: "application/pdf"
                image.rawExt = fileExt
                val serviceData = mapOf(
                    "type" to 8,
                    "guid" to image.guid,
                    "hash" to image.rawHash,
                    "source" to 4,
                    "name" to pureName,
                    "ext" to fileExt,
                    "contentType" to image.mime,
                    "size" to image.fileLength,
                    "timeStamp" to System.currentTimeMillis()
                )
                val fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), pdfFile)
                val multipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", name, fileRequestBody)
                    .addFormDataPart("serviceData", serviceData.toJson())
                    .build()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf serviceData ${serviceData.toJson()}")
                }
                val linkedNbGuid = ServiceLocator.accountManager().activeOrDefault.accountInfo.linkedDefaultNotebookGuid ?: ""
                val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                val response = SyncApiProvider.getApi()
                    ?.uploadSingleFile(
                        linkedNbGuid, userAgent, multipartBody
                    )?.execute()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf response = $response")
                }
                val responseBody = response?.body()?.string()
                if (response != null && response.isSuccessful && !responseBody.isNullOrEmpty()) {
                    val uploadFileResponse = Gson().fromJson(responseBody, UploadFileResponse::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf uploadFileResponse = $uploadFileResponse")
                    }
                    // On code 0, handlePdfResponse sets rawUploaded, which sends later calls for
                    // this Image into the stored-field branch above.
                    handlePdfResponse(image, uploadFileResponse, fileDetails)
                } else {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf not successful")
                    }
                }
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "uploadSync:uploadPdf error = $it")
            }
        }
    }

    /**
     * Uploads the table-OCR Excel file, located by document guid and fileName through
     * getTableOcrExcelFile. A null or missing file ends the call with no entry, and a successful
     * reply marks rawUploaded through handleExcelResponse.
     */
    private fun uploadExcel(image: Image, fileDetails: java.util.ArrayList<FileDetail>) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4, null, null,
                "uploadSync:uploadExcel image.guid = ${image.guid}, image.rawUploaded = ${image.rawUploaded}"
            )
        }
        runCatching {
            if (image.rawUploaded == UploadState.UPLOADED.id) {
                val name = MagicFileHelper.getFilenameWithoutExtension(image.fileName)
                val fileDetail = FileDetail()
                // As in the PDF path, the stored detail uses image.guid together with rawHash,
                // rawExt and fileLength.
                fileDetail.guid = image.guid
                fileDetail.name = name
                fileDetail.dir = false
                fileDetail.deleted = image.active != Active.ACTIVE.ordinal
                fileDetail.parentGuid = image.documentGuid
                fileDetail.dirType = CertifyState.toDirType(image.scanType)
                fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
                fileDetail.mimeType = image.mime
                fileDetail.content = ""
                fileDetail.hash = image.rawHash
                fileDetail.size = image.fileLength
                fileDetail.ext = image.rawExt
                fileDetail.createTime = image.createTime
                fileDetail.updateTime = image.updateTime
                synchronized(fileDetails) { fileDetails.add(fileDetail) }
            } else {
                // getTableOcrExcelFile can return null, which is handled separately from a path
                // that does not exist. Both end with no entry but write different log lines.
                val excelFile = MagicFileHelper.getTableOcrExcelFile(image.documentGuid, image.fileName)
                if (excelFile == null) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel excelFile isNull")
                    }
                    return
                }
                if (!excelFile.exists()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel excelFile not exists")
                    }
                    return
                }
                image.fileLength = excelFile.length()
                // Hash and size are overwritten on every attempt, as in uploadPdf, but there is no
                // availableBytes limit here.
                image.rawHash = HashUtil.bytesToHex(FileUtils2.getFileMd5Async(excelFile).blockingGet() as ByteArray)
                val name = excelFile.name
                val pureName = MagicFileHelper.getFilenameWithoutExtension(name)
                val fileExt = name.substringAfterLast(".")
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
                // The fallback is the .xlsx spreadsheet type, used only when MimeTypeMap has no
                // entry for the extension.
                image.mime = mimeType
                    ?: "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                image.rawExt = fileExt
                val serviceData = mapOf(
                    "type" to 8,
                    "guid" to image.guid,
                    "hash" to image.rawHash,
                    "source" to 4,
                    "name" to pureName,
                    "ext" to fileExt,
                    "contentType" to image.mime,
                    "size" to image.fileLength,
                    "timeStamp" to System.currentTimeMillis()
                )
                val fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), excelFile)
                val multipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", name, fileRequestBody)
                    .addFormDataPart("serviceData", serviceData.toJson())
                    .build()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel serviceData ${serviceData.toJson()}")
                }
                val linkedNbGuid = ServiceLocator.accountManager().activeOrDefault.accountInfo.linkedDefaultNotebookGuid ?: ""
                val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                val response = SyncApiProvider.getApi()
                    ?.uploadSingleFile(
                        linkedNbGuid, userAgent, multipartBody
                    )?.execute()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel response = $response")
                }
                val responseBody = response?.body()?.string()
                if (response != null && response.isSuccessful && !responseBody.isNullOrEmpty()) {
                    val uploadFileResponse = Gson().fromJson(responseBody, UploadFileResponse::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel uploadFileResponse = $uploadFileResponse")
                    }
                    // handleExcelResponse records success in rawUploaded, the same flag checked at
                    // the top of this method.
                    handleExcelResponse(image, uploadFileResponse, fileDetails)
                } else {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel not successful")
                    }
                }
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "uploadSync:uploadExcel error = $it")
            }
        }
    }

    /**
     * The colored file uses its own fields: coloredGuid, coloredHash, coloredMime, coloredExt,
     * coloredFileLength and coloredUploaded. This method and its handler write only those fields.
     * Images with an empty coloredFileName or with no colored file on disk are skipped.
     */
    private fun uploadColored(image: Image, fileDetails: java.util.ArrayList<FileDetail>) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                4, null, null,
                "uploadSync:uploadColored image.coloredGuid = ${image.coloredGuid}, image.coloredUploaded = ${image.coloredUploaded}"
            )
        }
        runCatching {
            // An already uploaded colored file contributes a detail from its stored colored
            // fields, still with the Image's own create and update times.
            if (image.coloredUploaded == UploadState.UPLOADED.id) {
                val name = MagicFileHelper.getFilenameWithoutExtension(image.coloredFileName)
                val fileDetail = FileDetail()
                fileDetail.guid = image.coloredGuid
                fileDetail.name = name
                fileDetail.dir = false
                fileDetail.deleted = image.active != Active.ACTIVE.ordinal
                fileDetail.parentGuid = image.documentGuid
                fileDetail.dirType = CertifyState.toDirType(image.scanType)
                fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
                fileDetail.mimeType = image.coloredMime
                fileDetail.content = ""
                fileDetail.hash = image.coloredHash
                fileDetail.size = image.coloredFileLength
                fileDetail.ext = image.coloredExt
                fileDetail.createTime = image.createTime
                fileDetail.updateTime = image.updateTime
                synchronized(fileDetails) { fileDetails.add(fileDetail) }
            } else {
                // With an empty coloredFileName there is no file to locate, so the call ends with
                // no entry.
                if (image.coloredFileName.isEmpty()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(
                            4, null, null,
                            "uploadSync:uploadColored image.coloredGuid = ${image.coloredGuid}, image.coloredFileName = ${image.coloredFileName}"
                        )
                    }
                    return
                }
                val coloredFile = MagicFileHelper.getColoredFile(image)
                // A missing colored file is logged with its coloredGuid and adds no entry; the
                // latch is still counted down by the submit task.
                if (!coloredFile.exists()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(
                            4, null, null,
                            "uploadSync:uploadColored image.coloredGuid = ${image.coloredGuid}, coloredFile not exists"
                        )
                    }
                    return
                }
                // Unlike the guid and hash below, the size is refreshed on every attempt.
                image.coloredFileLength = coloredFile.length()
                if (image.coloredGuid.isEmpty()) {
                    image.coloredGuid = UUID.randomUUID().toString()
                }
                if (image.coloredHash.isEmpty()) {
                    image.coloredHash = HashUtil.bytesToHex(FileUtils2.getFileMd5Async(coloredFile).blockingGet() as ByteArray)
                }
                val name = MagicFileHelper.getFilenameWithoutExtension(image.coloredFileName)
                val fileExt = image.coloredFileName.substringAfterLast(".")
                val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt)
                // As in uploadRaw, an unknown extension keeps the previously stored coloredMime
                // instead of clearing it.
                image.coloredMime = mimeType ?: image.coloredMime
                image.coloredExt = fileExt
                val serviceData = mapOf(
                    "type" to 8,
                    "guid" to image.coloredGuid,
                    "hash" to image.coloredHash,
                    "source" to 4,
                    "name" to name,
                    "ext" to image.coloredExt,
                    "contentType" to image.coloredMime,
                    "size" to image.coloredFileLength,
                    "timeStamp" to System.currentTimeMillis()
                )
                val fileRequestBody = RequestBody.create(MediaType.parse("multipart/form-data"), coloredFile)
                val multipartBody = MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("file", image.coloredFileName, fileRequestBody)
                    .addFormDataPart("serviceData", serviceData.toJson())
                    .build()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadColored serviceData ${serviceData.toJson()}")
                }
                val linkedNbGuid = ServiceLocator.accountManager().activeOrDefault.accountInfo.linkedDefaultNotebookGuid ?: ""
                val userAgent = UserAgentInterceptor.getDefaultUserAgent()
                val response = SyncApiProvider.getApi()
                    ?.uploadSingleFile(
                        linkedNbGuid, userAgent, multipartBody
                    )?.execute()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "uploadSync:uploadColored response = $response")
                }
                val responseBody = response?.body()?.string()
                if (response != null && response.isSuccessful && !responseBody.isNullOrEmpty()) {
                    val uploadFileResponse = Gson().fromJson(responseBody, UploadFileResponse::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadColored uploadFileResponse = $uploadFileResponse")
                    }
                    // On code 0, handleColoredResponse sets coloredUploaded and saves the Image,
                    // including the colored fields filled in above.
                    handleColoredResponse(image, uploadFileResponse, fileDetails)
                } else {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "uploadSync:uploadColored not successful")
                    }
                }
            }
        }.onFailure {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "uploadSync:uploadColored error = $it")
            }
        }
    }

    /**
     * Applies a parsed raw-upload reply. Only code 0 counts as success. In that case rawUploaded
     * is set and the whole Image row, including the guid, hash, size, MIME type and extension
     * filled in by uploadRaw, is written through imageDao before the detail is added. Any other
     * code leaves the Image unsaved and adds nothing.
     */
    private fun handleRawResponse(
        image: Image,
        uploadFileResponse: UploadFileResponse,
        fileDetails: ArrayList<FileDetail>
    ) {
        if (uploadFileResponse.code == 0) {
            image.rawUploaded = UploadState.UPLOADED.id
            MagicDatabase.instance().imageDao().update(image)

            val fileDetail = FileDetail()
            // The detail takes the guid, name, content type, hash, size and extension returned by
            // the server, not the local values. A null guid becomes an empty string.
            fileDetail.guid = uploadFileResponse.guid ?: ""
            fileDetail.name = uploadFileResponse.name
            // metaData is set to null explicitly here, while the stored-field details built in the
            // upload methods leave it at FileDetail's default.
            fileDetail.metaData = null
            fileDetail.dir = false
            fileDetail.deleted = image.active != Active.ACTIVE.ordinal
            fileDetail.parentGuid = image.documentGuid
            fileDetail.dirType = CertifyState.toDirType(image.scanType)
            fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
            fileDetail.mimeType = uploadFileResponse.contentType
            fileDetail.content = ""
            fileDetail.hash = uploadFileResponse.hash
            fileDetail.size = uploadFileResponse.size
            fileDetail.ext = uploadFileResponse.ext
            fileDetail.createTime = image.createTime
            fileDetail.updateTime = image.updateTime
            synchronized(fileDetails) { fileDetails.add(fileDetail) }
        }
    }

    /**
     * Same steps as handleRawResponse for the PDF reply, also setting rawUploaded, so a later
     * uploadPdf call for this Image takes the stored-field branch.
     */
    private fun handlePdfResponse(
        image: Image,
        uploadFileResponse: UploadFileResponse,
        fileDetails: ArrayList<FileDetail>
    ) {
        if (uploadFileResponse.code == 0) {
            // The update saves the size, hash, MIME type and extension that uploadPdf recomputed
            // for this attempt.
            image.rawUploaded = UploadState.UPLOADED.id
            MagicDatabase.instance().imageDao().update(image)

            val fileDetail = FileDetail()
            fileDetail.guid = uploadFileResponse.guid ?: ""
            fileDetail.name = uploadFileResponse.name
            fileDetail.metaData = null
            fileDetail.dir = false
            fileDetail.deleted = image.active != Active.ACTIVE.ordinal
            fileDetail.parentGuid = image.documentGuid
            fileDetail.dirType = CertifyState.toDirType(image.scanType)
            fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
            fileDetail.mimeType = uploadFileResponse.contentType
            fileDetail.content = ""
            fileDetail.hash = uploadFileResponse.hash
            fileDetail.size = uploadFileResponse.size
            fileDetail.ext = uploadFileResponse.ext
            fileDetail.createTime = image.createTime
            fileDetail.updateTime = image.updateTime
            synchronized(fileDetails) { fileDetails.add(fileDetail) }
        }
    }

    /**
     * Same steps as handlePdfResponse for the Excel reply, again recording success through
     * rawUploaded.
     */
    private fun handleExcelResponse(
        image: Image,
        uploadFileResponse: UploadFileResponse,
        fileDetails: ArrayList<FileDetail>
    ) {
        if (uploadFileResponse.code == 0) {
            image.rawUploaded = UploadState.UPLOADED.id
            MagicDatabase.instance().imageDao().update(image)

            val fileDetail = FileDetail()
            fileDetail.guid = uploadFileResponse.guid ?: ""
            fileDetail.name = uploadFileResponse.name
            fileDetail.metaData = null
            fileDetail.dir = false
            fileDetail.deleted = image.active != Active.ACTIVE.ordinal
            fileDetail.parentGuid = image.documentGuid
            fileDetail.dirType = CertifyState.toDirType(image.scanType)
            fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
            fileDetail.mimeType = uploadFileResponse.contentType
            fileDetail.content = ""
            fileDetail.hash = uploadFileResponse.hash
            fileDetail.size = uploadFileResponse.size
            fileDetail.ext = uploadFileResponse.ext
            fileDetail.createTime = image.createTime
            fileDetail.updateTime = image.updateTime
            synchronized(fileDetails) { fileDetails.add(fileDetail) }
        }
    }

    /**
     * Same steps as the other handlers, but only coloredUploaded is set, so the Image's raw-state
     * flag is left as it was.
     */
    private fun handleColoredResponse(
        image: Image,
        uploadFileResponse: UploadFileResponse,
        fileDetails: ArrayList<FileDetail>
    ) {
        if (uploadFileResponse.code == 0) {
            // The update writes the whole Image, so the coloredGuid, coloredHash,
            // coloredFileLength, coloredMime and coloredExt set by uploadColored are saved along
            // with the flag.
            image.coloredUploaded = UploadState.UPLOADED.id
            MagicDatabase.instance().imageDao().update(image)

            val fileDetail = FileDetail()
            fileDetail.guid = uploadFileResponse.guid ?: ""
            fileDetail.name = uploadFileResponse.name
            fileDetail.metaData = null
            fileDetail.dir = false
            fileDetail.deleted = image.active != Active.ACTIVE.ordinal
            fileDetail.parentGuid = image.documentGuid
            fileDetail.dirType = CertifyState.toDirType(image.scanType)
            fileDetail.subDirType = CertifyState.toSubDirType(image.scanType)
            fileDetail.mimeType = uploadFileResponse.contentType
            fileDetail.content = ""
            fileDetail.hash = uploadFileResponse.hash
            fileDetail.size = uploadFileResponse.size
            fileDetail.ext = uploadFileResponse.ext
            fileDetail.createTime = image.createTime
            fileDetail.updateTime = image.updateTime
            synchronized(fileDetails) { fileDetails.add(fileDetail) }
        }
    }

    companion object
}
