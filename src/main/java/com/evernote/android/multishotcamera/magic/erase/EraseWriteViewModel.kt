/*
 * Sends images to a remote handwriting-removal service and records the outcome on each
 * EraseWriteImage. For one image, or for each image in a list whose status is not yet SUCCESS, a
 * coroutine Base64-encodes the shown image and signs the request with an MD5 digest over the
 * image, device fields, time and a secret. It then calls the erase service with the current
 * account's auth token. A returned Base64 image is written to a new JPEG file and becomes the
 * image's shown version, and the status code is mapped to an EraseStatus. Every finished attempt,
 * success or failure, is posted to eraseHandwritingResult.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.bitmap.ImageFormat2
import app.logging.LogForest
import app.network.ApiClient
import com.evernote.android.media.processor.Md5Hasher
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.erase.EraseWriteUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import app.contact.HexUtils
import scannable.access.ScannerActions
import java.io.FileOutputStream
import java.util.concurrent.Executors

class EraseWriteViewModel : ViewModel() {

    /**
     * Two-thread pool used only by the batch path, so at most two batch requests run at once; it
     * is created on first access and closed in onCleared.
     */
    private val coroutineDispatcher: ExecutorCoroutineDispatcher by lazy {
        Executors.newFixedThreadPool(2).asCoroutineDispatcher()
    }

    /**
     * Written with postValue from background threads; LiveData delivers only the latest pending
     * value, so several quick posts can reach observers as just the newest image.
     */
    var eraseHandwritingResult: MutableLiveData<EraseWriteImage?> = MutableLiveData()

    /**
     * Handles one image on the IO dispatcher; a null image returns at once and posts nothing.
     * index appears only in logs and in the response's result field.
     */
    fun eraseHandwritingSingle(eraseWriteImage: EraseWriteImage?, index: Int) {
        if (eraseWriteImage == null) return
        viewModelScope.launch(Dispatchers.IO) {
            val log = LogForest
            try {
                if (log.isLoggable(Log.INFO, null)) log.log(Log.INFO, null, null, "eraseHandwritingSingle index = $index")
                val imagePath = MagicFileHelper.getImageToShow(eraseWriteImage.image).path
                val imgBase64 = EraseWriteUtil.encodeImg2Base64(imagePath = imagePath)
                val androidId = AppHelper.getAndroidId()
                val deviceDesc = AppHelper.getDeviceName()
                val requestTime = System.currentTimeMillis()
                // Field order and separators fix the MD5 input, so changing either changes the
                // digest; the time, device id and device name must be the same values placed in
                // the request map below.
                val source = "image=$imgBase64;" +
                        "reqauth.devicedesc=$deviceDesc;" +
                        "reqauth.deviceid=$androidId;" +
                        "reqauth.requesttime=$requestTime;" +
                        "secret=YOUR_SECRET_HERE;"
                val digest = HexUtils.toHex(Md5Hasher.hashText(source))
                val requestParam = mapOf(
                    "reqAuth" to mapOf(
                        "deviceId" to androidId,
                        "deviceDesc" to deviceDesc,
                        "requestTime" to requestTime,
                        "digest" to digest,
                    ),
                    "image" to imgBase64,
                )
                // A null service makes result null, which skips the file write and reaches the
                // else branch as FAIL; a missing auth token is sent as an empty string.
                val result = ApiClient.getInstance().getEraseWriteService()
                    ?.removeHandwriting(
                        ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: "",
                        requestParam
                    )

                // File writing depends only on a non-null payload, while the status is judged
                // separately below, so a payload that arrives with a non-success code still
                // replaces the shown image but ends as FAIL.
                if (result?.data?.result != null) {
                    val content: ByteArray = Base64.decode(result.data!!.result, Base64.NO_WRAP)

                    val imageId = PreviewInfo.documentGuid
                    // The new file is tied to the current document guid and the current time.
                    val coloredFile = MagicFileHelper.createColoredFile(
                        imageId,
                        System.currentTimeMillis(),
                        ImageFormat2.JPEG.extension
                    )

                    FileOutputStream(coloredFile).use { stream ->
                        stream.write(content)
                        stream.flush()
                    }
                    // Point the image at the written file and switch its display mode to COLORED.
                    eraseWriteImage.image.coloredFileName = coloredFile.name
                    eraseWriteImage.image.show = UiShowType.COLORED.name
                }
                // Runs after the payload has been decoded and saved; replacing it with the index
                // makes the log line below print the index instead of the whole Base64 image.
                result?.data?.result = index.toString()
                if (log.isLoggable(Log.INFO, null)) log.log(Log.INFO, null, null, "eraseHandwritingSingle result $result")
                // Example: a SUCCESS code gives SUCCESS, REACHED_LIMIT gives a tier-specific limit
                // status, and any other code, or a null result or status, gives FAIL.
                when (result?.status?.code) {
                    EraseWriteError.SUCCESS.code -> eraseWriteImage.status = EraseStatus.SUCCESS
                    EraseWriteError.SERVER_FAIL.code -> {
                        // Server error.
                        eraseWriteImage.status = EraseStatus.FAIL
                    }

                    EraseWriteError.REACHED_LIMIT.code -> {
                        // The processing limit has been reached.
                        eraseWriteImage.status =
                            if (ScannerActions.isAdvancedUser())
                                // The limit status depends on the user tier reported by
                                // ScannerActions.isAdvancedUser.
                                EraseStatus.ADVANCED_REACHED_LIMIT else EraseStatus.FREE_REACHED_LIMIT
                    }

                    else -> eraseWriteImage.status = EraseStatus.FAIL
                }
                eraseHandwritingResult.postValue(eraseWriteImage)
            } catch (t: Throwable) {
                // Any throwable from encoding, the network call, decoding or the file write marks
                // the image FAIL and still posts it, so each call that gets this far posts once.
                if (log.isLoggable(Log.ERROR, null)) log.log(Log.ERROR, null, null, "eraseHandwritingSingle error $t")
                eraseWriteImage.status = EraseStatus.FAIL
                eraseHandwritingResult.postValue(eraseWriteImage)
            }
        }
    }

    /**
     * Starts one coroutine per image not yet SUCCESS; for example, a list of five with two SUCCESS
     * starts three requests. It returns at once, and results arrive through eraseHandwritingResult
     * in completion order, not list order.
     */
    fun eraseHandwritingBatch(eraseImageList: List<EraseWriteImage>) {
        for (i in eraseImageList.indices) {
            if (eraseImageList[i].status != EraseStatus.SUCCESS) {
                viewModelScope.launch(coroutineDispatcher) {
                    val log = LogForest
                    if (log.isLoggable(Log.INFO, null)) log.log(Log.INFO, null, null, "eraseHandwritingBatch repeat index = $i")
                    // Each loop iteration has its own i, so each coroutine reads its own element.
                    val EraseWriteImg = eraseImageList[i]
                    try {
                        val imagePath = MagicFileHelper.getImageToShow(EraseWriteImg.image).path
                        val imgBase64 = EraseWriteUtil.encodeImg2Base64(imagePath = imagePath)
                        val androidId = AppHelper.getAndroidId()
                        val deviceDesc = AppHelper.getDeviceName()
                        val requestTime = System.currentTimeMillis()
                        val source = "image=$imgBase64;" +
                                "reqauth.devicedesc=$deviceDesc;" +
                                "reqauth.deviceid=$androidId;" +
                                "reqauth.requesttime=$requestTime;" +
                                "secret=YOUR_SECRET_HERE;"
                        val digest = HexUtils.toHex(Md5Hasher.hashText(source))
                        val requestParam = mapOf(
                            "reqAuth" to mapOf(
                                "deviceId" to androidId,
                                "deviceDesc" to deviceDesc,
                                "requestTime" to requestTime,
                                "digest" to digest,
                            ),
                            "image" to imgBase64,
                        )
                        val result = ApiClient.getInstance().getEraseWriteService()
                            ?.removeHandwriting(
                                ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: "",
                                requestParam
                            )

                        // Same request, file and status handling as eraseHandwritingSingle; a
                        // change to one path needs the same change in the other.
                        if (result?.data?.result != null) {
                            val content: ByteArray = Base64.decode(result.data!!.result, Base64.NO_WRAP)

                            val imageId = PreviewInfo.documentGuid
                            val coloredFile = MagicFileHelper.createColoredFile(
                                imageId,
                                System.currentTimeMillis(),
                                ImageFormat2.JPEG.extension
                            )

                            FileOutputStream(coloredFile).use { stream ->
                                stream.write(content)
                                stream.flush()
                            }
                            EraseWriteImg.image.coloredFileName = coloredFile.name
                            EraseWriteImg.image.show = UiShowType.COLORED.name
                        }
                        // The loop index i is what ends up in the logged result.
                        result?.data?.result = i.toString()
                        if (log.isLoggable(Log.INFO, null)) log.log(Log.INFO, null, null, "eraseHandwritingBatch result $result")
                        when (result?.status?.code) {
                            EraseWriteError.SUCCESS.code -> EraseWriteImg.status = EraseStatus.SUCCESS
                            EraseWriteError.SERVER_FAIL.code -> {
                                // Server error.
                                EraseWriteImg.status = EraseStatus.FAIL
                            }

                            EraseWriteError.REACHED_LIMIT.code -> {
                                // The processing limit has been reached.
                                EraseWriteImg.status =
                                    if (ScannerActions.isAdvancedUser())
                                        EraseStatus.ADVANCED_REACHED_LIMIT else EraseStatus.FREE_REACHED_LIMIT
                            }

                            else -> EraseWriteImg.status = EraseStatus.FAIL
                        }
                        eraseHandwritingResult.postValue(EraseWriteImg)
                    } catch (t: Throwable) {
                        if (log.isLoggable(Log.ERROR, null)) log.log(Log.ERROR, null, null, "eraseHandwritingBatch error $t")
                        EraseWriteImg.status = EraseStatus.FAIL
                        eraseHandwritingResult.postValue(EraseWriteImg)
                    }
                }
            }
        }
    }

    /**
     * viewModelScope coroutines are cancelled by the framework when the ViewModel is cleared; this
     * override also releases the batch thread pool.
     */
    override fun onCleared() {
        super.onCleared()
        runCatching {
            // Reading the lazy dispatcher here creates the pool if no batch ever ran, then closes
            // it; runCatching keeps any exception from close out of onCleared.
            coroutineDispatcher.close()
        }
    }
}
