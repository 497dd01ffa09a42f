/*
 * Runs a two-step photo translation: OCR of an image, then streamed translation of the recognized
 * text. `startOcr` sends the image as Base64 through an RxJava call. It posts the parsed result to
 * `recognitionResult`, or an error code to `ocrErrorResult`. `startTranslate` opens a
 * server-sent-events stream. It adds the text chunks to a shared builder and republishes one
 * mutable `TranslateResult`. Status failures go to `aiParseQuota`. Only the most recently started
 * event source counts, because each callback first checks identity against `translateEventSource`.
 * `onCleared` disposes pending OCR work and cancels the stream.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.util.Base64
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import analytics.AnalyticsTracker
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseRespStatus
import com.evernote.android.multishotcamera.magic.ai.bean.SseResponse
import com.evernote.android.multishotcamera.magic.translateocr.http.TranslateHttpUtil
import com.evernote.android.multishotcamera.magic.translateocr.http.TranslateResult
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.ocr.bean.RecognitionResult
import com.obnevio.library.ocr.bean.result.OcrResultBean
import com.obnevio.scannable.TrackingHelper
import app.ocr.util.ImageUtils
import io.reactivex.disposables.CompositeDisposable
import java.net.ConnectException
import java.nio.ByteBuffer
import java.util.UUID
import app.logging.LogForest
import io.reactivex.android.schedulers.AndroidSchedulers
import app.net.http.UserAgentInterceptor
import ocr.OcrHttpServiceProxy
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import com.evernote.android.arch.rx.scheduler.Schedulers as RxSchedulers
import scene.SceneType
import okhttp3.internal.sse.RealEventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSource

class TranslateOcrViewModel : ViewModel() {

    /**
     * Set true only when `onOpen` gets a successful response and reset on close or failure;
     * `onEvent` ignores every payload while it is false.
     */
    private var receiveSse = false

    /**
     * Volatile because the stream callbacks read it on OkHttp threads to reject events from
     * cancelled or replaced sources.
     */
    @Volatile
    private var translateEventSource: EventSource? = null

    val aiParseQuota = MutableLiveData<AiParseRespStatus>()

    val recognitionResult = MutableLiveData<OcrResultBean?>()
    val mCompositeDisposable = CompositeDisposable()

    /**
     * Collects the translated chunks of the current stream; `onOpen` clears it, so each new stream
     * starts from empty text.
     */
    private val sb by lazy {
        StringBuilder()
    }

    /**
     * Holds a single `TranslateResult` that is changed in place and re-posted, so observers always
     * receive the same instance.
     */
    var translateResult = MutableLiveData<TranslateResult>().apply {
        value = TranslateResult()
    }
    /**
     * -1 when the result or its common response is null, or when the call throws; otherwise the
     * server's nonzero status.
     */
    var ocrErrorResult = MutableLiveData<Int>()
    private val gson by lazy {
        Gson()
    }

    /**
     * Type used by `onEvent` to parse each event payload with Gson.
     */
    private val typeToken by lazy {
        object : TypeToken<SseResponse?>() {}.type
    }

    /**
     * Standard Base64 without padding or line breaks, then '/' becomes '_' and '+' becomes '-', so
     * the text contains only URL-safe characters; 16 input bytes give 22 characters.
     */
    private fun encodeToUrlSafeString(data: ByteArray): String {
        // 编码
        val encodedString = Base64.encodeToString(data, Base64.NO_PADDING or Base64.NO_WRAP)
        // 替换字符
        val replacedString = encodedString.replace("\\/".toRegex(), "_")
        // 将 '+' 替换为 '-'
        return replacedString.replace("\\+".toRegex(), "-")
    }

    /**
     * Writes the UUID's high 64 bits and then its low 64 bits into 16 bytes, in the ByteBuffer's
     * default big-endian order.
     */
    private fun generateUuidBytes(uuid: UUID): ByteArray {
        val longBuffer = ByteBuffer.allocate(16)
        longBuffer.putLong(uuid.mostSignificantBits)
        longBuffer.putLong(uuid.leastSignificantBits)
        return longBuffer.array()
    }

    private fun trackEvent(action: String) {
        TrackingHelper.trackEvent("translate_detail", action, "")
    }

    fun clearOcrRequest() {
        mCompositeDisposable.clear()
    }

    /**
     * Builds a random 22-character URL-safe id, which `startTranslate` sends as `request_id`.
     */
    fun generate(): String {
        val uuid = UUID.randomUUID()
        return encodeToUrlSafeString(generateUuidBytes(uuid))
            .replace("\\/".toRegex(), "_")
            .replace("\\+".toRegex(), "-")
            .replace("==", "")
    }

    /**
     * Cancels and nulls the stream so that any late callback fails its identity check and posts
     * nothing.
     */
    override fun onCleared() {
        clearOcrRequest()
        translateEventSource?.cancel()
        translateEventSource = null
        super.onCleared()
    }

    /**
     * 启动OCR
     */
    fun startOcr(image: Image, language: String) {
        val imageToShow = MagicFileHelper.getImageToShow(image)
        val imagePath = imageToShow.path
        val base64 = ImageUtils.readImageAsBase64(imagePath)
        // The subscription is kept in the composite so `clearOcrRequest` can dispose it; the
        // request runs on the io scheduler and results arrive on the main thread.
        mCompositeDisposable.add(
            OcrHttpServiceProxy.getInstance().ocr2(base64, SceneType.SCENE_TYPE_TRANSLATE, language)
                .subscribeOn(RxSchedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result: RecognitionResult? ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(
                            Log.INFO,
                            null,
                            null,
                            "translateOcr recognitionResult code:${result?.commonResponse?.status},msg:${result?.commonResponse?.msg}---result:$result"
                        )
                    }
                    // Status 0 means success; `ocrResult` is a JSON string that is parsed into
                    // `OcrResultBean`.
                    if (result != null && result.commonResponse.status == 0) {
                        val ocrResult = result.ocrResult
                        val fromJson: OcrResultBean = Gson().fromJson(ocrResult, OcrResultBean::class.java)
                        recognitionResult.postValue(fromJson)
                    } else {
                        ocrErrorResult.postValue(if (result == null || result.commonResponse == null) -1 else result.commonResponse.status)
                    }
                }) { throwable: Throwable ->
                    throwable.printStackTrace()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "startOcr error: $throwable")
                    }
                    // A "not sign in" connect error also shows a login toast; any other error is
                    // recorded as `failed_ocr` instead, and both cases post -1.
                    if (throwable is ConnectException && throwable.message == "not sign in") {
                        ocrErrorResult.postValue(-1)
                        ToastUtils.showLong(R.string.ocr_please_log_in)
                    } else {
                        //ocr失败
                        ocrErrorResult.postValue(-1)
                        AnalyticsTracker.trackEvent(getOcrTrackCategory(), "failed_ocr", " ")
                    }
                }
        )
        // Recorded as soon as the request is subscribed, before any result arrives.
        val ocrTrackCategory = getOcrTrackCategory()
        AnalyticsTracker.trackEvent(ocrTrackCategory, "send_a_photo", " ")
    }

    fun startTranslate(originText: String, language: String) {
        // Dropping the old source first makes its remaining callbacks return early, so two streams
        // never write into `sb` together.
        translateEventSource?.cancel()
        translateEventSource = null
        // Changed in place without posting; observers see these flags with the next post from the
        // stream.
        translateResult.value?.originContent = originText
        translateResult.value?.isFinish = false
        val accountInfo = ServiceLocator.accountManager().activeOrDefault.accountInfo
        // A missing token is sent as an empty `auth` header.
        val auth = accountInfo.authToken ?: ""
        val userAgent = UserAgentInterceptor.getDefaultUserAgent()

        val path = TranslateHttpUtil.getServiceUrl()
        val requestId = generate()

        // The body `{"input","language"}` is serialized and Base64-encoded URL-safe, so it can go
        // into the `description` query parameter without escaping.
        val params = JSONObject().apply {
            put("input", originText)
            put("language", language)
        }.run {
            this.toString().toByteArray().run {
                encodeToUrlSafeString(this)
            }
        }

        val builder = StringBuilder()
        builder.append("${path}/third/ai-gateway/text-completion-stream")
        // 拼接useScene请求参数
        builder.append("?useScene=${UseScene.PHOTO_TRANSLATE.code}")
        // 拼接request_id请求参数
        builder.append("&request_id=${requestId}")
        builder.append("&scenario_name=translation")
        builder.append("&description=${params}")
        builder.append("&app_type=4")
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "startTranslate language:$language params:$builder")
        }

        // Plain GET request; authentication travels only in the `auth` header.
        val request = Request.Builder().url(builder.toString()).header("auth", auth)
            .header("User-Agent", userAgent).get().build()
        // The callbacks run on OkHttp threads, which is why every update uses `postValue`.
        val eventSource = RealEventSource(request, object : EventSourceListener() {
            override fun onClosed(eventSource: EventSource) {
                // Ignores callbacks from a source that was cancelled or replaced by a later
                // `startTranslate`.
                if (eventSource !== translateEventSource) return
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "onClosed: eventSource = $eventSource")
                }
                receiveSse = false
                //修改traslateResult
                translateResult.postValue(translateResult.value?.apply {
                    isFinish = true
                })
            }

            override fun onEvent(
                eventSource: EventSource,
                id: String?,
                type: String?,
                data: String,
            ) {
                if (eventSource !== translateEventSource) return
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(
                        Log.INFO,
                        null,
                        null,
                        "onEvent: eventSource = $eventSource, id = $id, type = $type, data = $data"
                    )
                }
                if (receiveSse) {
                    // Each data line is an `SseResponse`; a missing status is treated as
                    // `UNKNOWN`.
                    val sseResponse = gson.fromJson<SseResponse>(data, typeToken)
                    val statusCode =
                        sseResponse.status?.code ?: AiParseRespStatus.UNKNOWN.code
                    if (statusCode == AiParseRespStatus.SUCCESS.code) {
                        val text = sseResponse.data?.text
                        if (!text.isNullOrEmpty()) {
                            // Posts the full text so far, not the chunk: chunks "Hel" and "lo"
                            // post "Hel" and then "Hello".
                            sb.append(text)
                            translateResult.postValue(translateResult.value?.apply {
                                resultContent = sb.toString()
                            })
                        }
                        // DONE marks the result finished; `onClosed` may set the flag again
                        // afterwards, which has no further effect.
                        if ("DONE" == sseResponse.event) {
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "onEvent: sb = $sb")
                            }
                            translateResult.postValue(translateResult.value?.apply {
                                isFinish = true
                            })
                        }
                    } else {
                        // Non-success codes are mapped to a status and reported through
                        // `aiParseQuota`; the text received so far stays as it is.
                        val status = AiParseRespStatus.parse(statusCode)
                        aiParseQuota.postValue(status)
                    }
                }
            }

            override fun onFailure(eventSource: EventSource, t: Throwable?, response: Response?) {
                if (eventSource !== translateEventSource) return
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(
                        Log.ERROR,
                        null,
                        null,
                        "onFailure: eventSource = $eventSource, response = $response, t = $t"
                    )
                }
                receiveSse = false
                // Every stream failure is reported as `UNKNOWN`.
                aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
            }

            override fun onOpen(eventSource: EventSource, response: Response) {
                if (eventSource !== translateEventSource) return
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "onOpen: eventSource = $eventSource, response = $response")
                }
                // On success, posts the emptied builder so the previous translation disappears
                // before new chunks arrive.
                if (response.isSuccessful) {
                    receiveSse = true
                    sb.clear()
                    trackEvent("show_trans")
                    translateResult.postValue(translateResult.value?.apply {
                        resultContent = sb.toString()
                    })
                } else {
                    receiveSse = false
                    aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
                }
            }

        })
        // Assigned before `connect` so the first callbacks already pass the identity check.
        translateEventSource = eventSource
        eventSource.connect(TranslateHttpUtil.getOkHttpClientBuilder().build())
    }

    /**
     * Category shared by both OCR analytics events.
     */
    private fun getOcrTrackCategory(): String {
        return "translate_cut"
    }
}
