/*
 * Runs OCR over a list of images one at a time. recognize sends one image as Base64 to the OCR
 * service on an IO thread. The result or error is handled on the main thread: the handler sets the
 * image's status and text, reports it through the indexed callback, and then calls recognize for
 * the next index. The chain therefore runs strictly in order and ends after the last index or when
 * a not-signed-in error stops it. Every request subscription goes into one shared
 * CompositeDisposable, which dispose clears.
 */
package app.launcher

import android.text.TextUtils
import android.util.Log
import app.logging.LogForest
import app.ocr.util.ImageUtils
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.library.ocr.R
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.RecognitionResult
import com.obnevio.library.ocr.bean.result.OcrResultBean
import callback.IndexedCallback
import io.reactivex.disposables.CompositeDisposable
import ocr.OcrHttpServiceProxy
import analytics.AnalyticsTracker
import scanner.api.ScannerApi
import status.OcrStatus
import java.net.ConnectException
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object OcrRecognizer {
    /**
     * Clearing this cancels in-flight requests, so their handlers never run and the chain stops;
     * the container remains usable for later calls.
     */
    private val disposables = CompositeDisposable()

    /**
     * 标记Ocr失败
     */
    private fun markOcrFailed(originalOcrImage: OcrImage): OcrImage {
        // Mutates the image in place and returns the same instance, so the result can be passed
        // straight into a callback.
        return originalOcrImage.apply {
            text = ""
            status = OcrStatus.IDENTIFY_FAILED.value
        }
    }

    private fun handleOcrResult(currentIndex: Int, ocrList: ArrayList<OcrImage>,
                                originalOcrImage: OcrImage, it: RecognitionResult?, callback: IndexedCallback<OcrImage>) {
        // Reported as the callback code: the server status, or -1 when the response or its status
        // is missing or the result cannot be parsed.
        var stateChange = -1
        var parseFailed = false
        try {
            // A null result, a missing response or any non-zero status goes to the failed branch.
            // On success, it.ocrLeft is passed to setMode before the text is parsed.
            if (it?.commonResponse?.status == 0) {
                val mode = it.ocrLeft
                ScannerApi.ScannerApiHolder.get().setMode(mode)

                val ocrResult = it.ocrResult
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "ocr ocrResult: $ocrResult")
                }
                // Three empty cases all end as NULL_CONTENT: an empty result string, a missing
                // wordsResult list and an empty list.
                if (ocrResult.isEmpty()) {
                    originalOcrImage.status = OcrStatus.IDENTIFY_NULL_CONTENT.value
                } else {
                    val ocrResultBean = Gson().fromJson<OcrResultBean>(ocrResult, OcrResultBean::class.java)
                    if (ocrResultBean.wordsResult == null) {
                        originalOcrImage.status = OcrStatus.IDENTIFY_NULL_CONTENT.value
                    } else {
                        val wordsResult = ocrResultBean.wordsResult
                        if (wordsResult == null || wordsResult.isEmpty()) {
                            originalOcrImage.status = OcrStatus.IDENTIFY_NULL_CONTENT.value
                        } else {
                            val ocr = StringBuilder()
                            // Words are joined with no separator, so entries "ab" and "cd" give
                            // the text "abcd".
                            for (bean in wordsResult) {
                                ocr.append(bean.words)
                            }
                            originalOcrImage.status = OcrStatus.IDENTIFY_SUCCESS.value
                            originalOcrImage.text = ocr.toString()
                        }
                    }
                }
            } else {
                originalOcrImage.status = OcrStatus.IDENTIFY_FAILED.value
            }
        } catch (e: Exception) {
            // A parse exception marks the image failed; the finally block still reports and
            // advances.
            e.printStackTrace()
            markOcrFailed(originalOcrImage)
            parseFailed = true
        } finally {
            // Example: status 0 followed by a JSON parse error gives -1, while status 3 with no
            // exception gives 3 and the image is marked failed.
            stateChange = if (parseFailed) -1 else it?.commonResponse?.status ?: -1
            callback.onCallback(stateChange, originalOcrImage, currentIndex)
            // Advancing happens here, before tracking, so the next request starts even when
            // parsing failed.
            recognizeNext(currentIndex, ocrList, callback)
            // NULL_CONTENT is tracked as a success; any other status is tracked as neither.
            when {
                originalOcrImage.status == OcrStatus.IDENTIFY_SUCCESS.value ||
                        originalOcrImage.status == OcrStatus.IDENTIFY_NULL_CONTENT.value -> {
                    AnalyticsTracker.trackEvent("ocr", "success_ocr", " ")
                }
                originalOcrImage.status == OcrStatus.IDENTIFY_FAILED.value -> {
                    AnalyticsTracker.trackEvent("ocr", "failed_ocr", " ")
                }
            }
        }
    }


    private fun recognizeNext(currentIndex: Int, ocrList: ArrayList<OcrImage>, callback: IndexedCallback<OcrImage>) {
        val next = currentIndex + 1
        // next > 0 rules out a negative starting index. With three images, index 2 gives next 3
        // and the chain ends.
        if (next > 0 && next < ocrList.size) recognize(next, ocrList, callback)
    }

    fun dispose() {
        disposables.clear()
    }

    /**
     * currentIndex must lie within ocrImages, or the indexing below throws. The thumbnail is built
     * at most once per image, on its first visit.
     */
    fun recognize(currentIndex: Int, ocrImages: ArrayList<OcrImage>, callback: IndexedCallback<OcrImage>) {
        if (ocrImages.isEmpty()) {
            ToastUtils.showLong(R.string.ocr_toast_please_select_one_item)
            return
        }

        val originalOcrImage = ocrImages[currentIndex]
        if (originalOcrImage.thumbnail == null) {
            originalOcrImage.thumbnail = ImageUtils.getThumbnail(originalOcrImage.filePath)
        }

        val image = ImageUtils.readImageAsBase64(originalOcrImage.filePath)
        // An unreadable image fails locally without a request: it is reported with code -1 and the
        // chain moves on synchronously.
        if (TextUtils.isEmpty(image)) {
            ToastUtils.showLong(R.string.ocr_toast_image_invalid)
            callback.onCallback(-1, markOcrFailed(originalOcrImage), currentIndex)
            recognizeNext(currentIndex, ocrImages, callback)
            return
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "ocr recognition currentIndex: $currentIndex")
        }
        // observeOn puts both handlers, and so every callback and the next recognize call, on the
        // main thread.
        val disposable = OcrHttpServiceProxy.getInstance().ocr2(image)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ recognitionResult ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "ocr recognitionResult code:" + recognitionResult?.commonResponse?.status + ",msg:" + recognitionResult?.commonResponse?.msg + "---result:" + recognitionResult)
                    }
                    handleOcrResult(currentIndex, ocrImages, originalOcrImage, recognitionResult, callback)
                }, { throwable ->
                    throwable.printStackTrace()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "ocr error: $throwable")
                    }
                    // A not-signed-in error shows a toast and stops the chain: this image gets no
                    // callback, and later images are never sent.
                    if (throwable is ConnectException && throwable.message == "not sign in") {
                        ToastUtils.showLong(R.string.ocr_please_log_in)
                    } else {
                        callback.onCallback(-1, markOcrFailed(originalOcrImage), currentIndex)
                        recognizeNext(currentIndex, ocrImages, callback)
                        AnalyticsTracker.trackEvent("ocr", "failed_ocr", " ")
                    }
                })
        disposables.add(disposable)
        // Counted once per request actually sent; images rejected above never reach this line.
        AnalyticsTracker.trackEvent("ocr", "send_a_photo", " ")
    }
}
