/*
 * Sends a set of scanned files to a server share endpoint and turns the reply into an
 * AuditResponseBean. upload does all its work inside one Single that runs on the IO scheduler. It
 * reads the account token and device id, derives a combined hash from the document title and each
 * file's MD5, and signs the request fields with an MD5 digest. It then posts a multipart form with
 * a JSON shareData part and one file part per path. A failed HTTP status or an empty body yields a
 * default bean rather than an error, so callers must check sharedResult instead of relying on
 * onError.
 */
package com.obnevio.scannable.note

import android.util.Log
import android.webkit.MimeTypeMap
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import com.evernote.android.edam.HashUtil
import com.evernote.android.media.processor.Md5Hasher
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FileUtils2
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.JsonObject
import app.logging.LogForest
import app.net.http.HttpClients
import app.net.http.UserAgentInterceptor
import io.reactivex.Single
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import java.io.File

class AuditImageHelper {

    /**
     * Nothing runs until subscription, and all the blocking work is placed on Schedulers.io().
     * Exceptions thrown inside the create block, such as I/O failures on a file or on the network
     * call, reach the subscriber through onError.
     */
    fun upload(paths: ArrayList<String>, fileType: FileType): Single<AuditResponseBean> {
        return Single.create<AuditResponseBean> { singleEmitter ->
            val logger = LogForest

            val authToken = ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken
                ?: ""
            val deviceId = AppHelper.getAndroidId()

            val title: String = PreviewInfo.getDocName(Evernote.getInstance())
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit title = $title")
            }
            // The combined hash input is the title followed by the hex MD5 of each file in path
            // order, so reordering the paths or renaming the document changes the final hash.
            val fileHashStrBuilder = StringBuilder().append(title)
            paths.forEach {
                val file = File(it)
                // Blocks on the asynchronous MD5, which is acceptable here because this block
                // already runs on an IO thread.
                val fileHash = FileUtils2.getFileMd5Async(file).blockingGet()
                val hashString = HashUtil.bytesToHex(fileHash)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "audit file hash = $hashString")
                }
                fileHashStrBuilder.append(hashString)
            }
            val fileHashStr = fileHashStrBuilder.toString()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit fileHashStr = $fileHashStr")
            }
            val hash = HashUtil.bytesToHex(Md5Hasher.hashText(fileHashStr))

            // Maps the file type to the numeric sharetype: IMAGE is 0, PDF is 1 and anything else
            // is 2.
            val type = when (fileType) {
                FileType.IMAGE -> {
                    0
                }
                FileType.PDF -> {
                    1
                }
                else -> {
                    //AUTO走的就是下面
                    2
                }
            }

            val secret = "YOUR_DIGEST_SECRET"

            // Fields are joined as key=value pairs in this fixed order, each ending with a
            // semicolon, e.g. deviceid=D;hash=H;sharetype=0;title=T;secret=S; and the hex MD5 of
            // that text becomes the digest, so any change to order, key names or separators
            // changes the digest.
            var digest: String? = "deviceid=" + deviceId + ";" +
                    "hash=" + hash + ";" +
                    "sharetype=" + type + ";" +
                    "title=" + title + ";" +
                    "secret=" + secret + ";" //这个最后的分号不要忘了
            digest = HashUtil.bytesToHex(Md5Hasher.hashText(digest!!))

            // The JSON carries the same values that go into the digest except the secret, which
            // enters only the digest.
            val jsonObject = JsonObject().apply {
                addProperty("deviceId", deviceId)
                addProperty("hash", hash)
                addProperty("shareType", type)
                addProperty("title", title)
                addProperty("digest", digest)
            }

            val shareDataJson = jsonObject.toString()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit shareDataJson = $shareDataJson")
            }

            // shareData is added first, then one part named file for each path, all sharing that
            // same field name.
            val requestBodyBuilder = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("shareData", shareDataJson)

            paths.forEach {
                val file = File(it)
                val extension = MimeTypeMap.getFileExtensionFromUrl(file.path)
                var mediaType =
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
                // Falls back to DEFAULT_MIME_TYPE when the adjusted type is null.
                mediaType = ENMIMEUtils.adjustForMimeType(extension, mediaType)
                    ?: DEFAULT_MIME_TYPE
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "audit mimeType = $mediaType")
                }
                requestBodyBuilder.addFormDataPart(
                    "file",
                    file.name,
                    RequestBody.create(MediaType.parse(mediaType), file)
                )
            }

            val requestBody = requestBodyBuilder.build()
            // The auth header uses the active-or-default account's token, or an empty string when
            // it has none, while the URL uses the default account's service URL plus PATH.
            val request: Request = Request.Builder()
                .header("auth", authToken)
                .header("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                .url(ServiceLocator.defaultAccount().accountInfo.serviceUrl + PATH)
                .post(requestBody)
                .build()

            val response = HttpClients.getClient().newCall(request).execute()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit response = $response")
            }

            // A non-2xx status is not treated as an error: the response is closed and an empty
            // bean with sharedResult 0 is emitted.
            if (!response.isSuccessful) {
                response.close()
                singleEmitter.onSuccess(AuditResponseBean())
                return@create
            }

            // string() reads the whole body and closes it, so this path needs no explicit close.
            val content = response.body()?.string()
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit content = $content")
            }
            // A null or whitespace-only body also gives the default bean.
            if (content.isNullOrBlank()) {
                singleEmitter.onSuccess(AuditResponseBean())
                return@create
            }
            val auditResponseBean =
                Gson().fromJson(content, AuditResponseBean::class.java)
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "audit auditResponseBean.sharedResult = ${auditResponseBean.sharedResult}")
            }
            singleEmitter.onSuccess(auditResponseBean)
        }
            .subscribeOn(Schedulers.io())
    }

    companion object {
        /**
         * Convenience entry that creates a fresh helper for each call; the helper holds no state.
         */
        fun auditFiles(paths: ArrayList<String>, fileType: FileType): Single<AuditResponseBean> =
            AuditImageHelper().upload(paths, fileType)

        const val DEFAULT_MIME_TYPE = "image/*"
        /**
         * Appended to the account's service URL to form the upload endpoint.
         */
        const val PATH = "/third/scanner-file/scanner/app/share"
    }
}
