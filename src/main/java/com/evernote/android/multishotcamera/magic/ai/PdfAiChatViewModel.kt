/*
 * Runs AI summarising of a converted document and streamed follow-up questions about it, and
 * reports results through two LiveData values: chat items and failure or quota statuses.
 * startPdfAiParse either uploads the local file as multipart form data or asks the server to parse
 * it by guid, depending on whether the convert is already uploaded. Both routes end in
 * handleParseResponse, which posts a chat item holding the server clientId and summary.
 * sendQuestion needs that clientId to open a server-sent-events stream, whose text chunks build up
 * in one shared buffer and item. Starting a new parse or question disposes or cancels the previous
 * one, and callbacks from a replaced stream are ignored.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.app.Application
import android.util.Log
import android.webkit.MimeTypeMap
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.evernote.android.arch.rx.scheduler.Schedulers as AppSchedulers
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.magic.ai.bean.AiChatItem
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseRespStatus
import com.evernote.android.multishotcamera.magic.ai.bean.AiParseResponse
import com.evernote.android.multishotcamera.magic.ai.bean.ChatContentType
import com.evernote.android.multishotcamera.magic.ai.bean.SseResponse
import com.evernote.android.multishotcamera.magic.ai.http.PdfAiRetrofit
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.scannable.note.ENMIMEUtils
import app.logging.LogForest
import app.net.http.UserAgentInterceptor
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import java.net.URLEncoder
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSource
import okhttp3.internal.sse.RealEventSource

class PdfAiChatViewModel(application: Application) : AndroidViewModel(application) {

    private val TAG = "PdfAiChatViewModel"

    // ai对话列表
    val pdfAiChatList: MutableLiveData<AiChatItem> by lazy { MutableLiveData<AiChatItem>() }

    // ai解析额度
    val aiParseQuota: MutableLiveData<AiParseRespStatus> = MutableLiveData<AiParseRespStatus>()

    private val gson by lazy { Gson() }
    /**
     * Built once and reused by gson in onEvent to turn each event payload into an SseResponse.
     */
    private val typeToken: Type by lazy { object : TypeToken<SseResponse>() {}.type }

    /**
     * Holds the text of the answer currently streaming; it is cleared on each successful onOpen,
     * so answers to separate questions never mix.
     */
    private val sb by lazy { StringBuilder() }
    /**
     * Set true only after a successful onOpen and false again on close, failure or a
     * non-successful open; events that arrive while it is false are dropped.
     */
    private var receiveSse: Boolean = false
    /**
     * The stream currently in use; each listener callback compares its own source against this and
     * returns early when they differ, so a stream replaced by a newer question can no longer
     * change state. Marked volatile so a new source assigned by sendQuestion is seen by the OkHttp
     * threads that run the callbacks.
     */
    @Volatile
    private var sseSource: RealEventSource? = null
    /**
     * Only one parse request is tracked; both parse paths dispose the previous one before storing
     * the new subscription.
     */
    private var aiParseJob: Disposable? = null
    private var uploading = false
    private var parseStartTime = 0L
    /**
     * Created in onOpen and then changed in place as chunks arrive, so the same instance is posted
     * again after each change.
     */
    private var aiChatItem: AiChatItem? = null

    /**
     * Runs on a background scheduler, which is why every result is delivered with postValue rather
     * than setValue.
     */
    private fun handleParseResponse(response: AiParseResponse?) {
        if (response == null) {
            aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
            return
        }

        // A response without a status counts as UNKNOWN, falls to the else branch and is reported
        // through aiParseQuota.
        val code = response.status?.code ?: AiParseRespStatus.UNKNOWN.code
        if (AiParseRespStatus.SUCCESS.code == code) {
            // 携带的数据为空
            val data = response.data ?: run {
                aiParseQuota.postValue(AiParseRespStatus.SUMMARY_EMPTY)
                return
            }

            // A missing data block, an empty clientId and an empty summary are all reported as
            // SUMMARY_EMPTY, so no chat item is posted without both values.
            val clientId = data.clientId ?: ""
            if (clientId.isEmpty()) {
                aiParseQuota.postValue(AiParseRespStatus.SUMMARY_EMPTY)
                return
            }

            val summary = data.summary ?: ""
            if (summary.isEmpty()) {
                aiParseQuota.postValue(AiParseRespStatus.SUMMARY_EMPTY)
                return
            }

            // A summary equal to this fixed server text is still posted, but its item is marked
            // not successful.
            val isSuccess = summary != "文件包含敏感内容"
            val chatItem = AiChatItem(
                clientId,
                summary,
                ChatContentType.QUESTION,
                isSuccess,
                true
            )
            pdfAiChatList.postValue(chatItem)
        } else {
            aiParseQuota.postValue(AiParseRespStatus.parse(code))
        }
    }

    /**
     * 调用 AI 文档解析接口
     */
    private fun startAiParse(convert: Convert) {
        // Only this upload path sets uploading, around the request, and clears it on both success
        // and error.
        uploading = true
        parseStartTime = System.currentTimeMillis()

        // 解析文件
        val file = MagicFileHelper.getConvertFile(convert)
        // For a path such as "/files/report.pdf", getFileExtensionFromUrl yields "pdf", which
        // MimeTypeMap then maps to a MIME type.
        val url = file.path
        val fileExtension = MimeTypeMap.getFileExtensionFromUrl(url)
        val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        // If the adjusted type is null, the file is sent as "application/pdf".
        val mime = ENMIMEUtils.adjustForMimeType(fileExtension, mimeType) ?: "application/pdf"
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "startAiParse mimeType = $mime")
        }

        // 请求体
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The whole file is sent as the "file" form part under its own name with the MIME type
        // chosen above.
        builder.addFormDataPart("file", file.name, RequestBody.create(MediaType.parse(mime), file))
        builder.addFormDataPart("appType", "4")
        val requestBody = builder.build()

        // 请求头
        val auth = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""

        // 接口发送
        val pdfAiService = PdfAiRetrofit.getPdfAiService() ?: run {
            aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
            return
        }
        // Disposing first means a result from an earlier parse can no longer reach
        // handleParseResponse.
        aiParseJob?.dispose()
        aiParseJob = pdfAiService.aiParse(auth, requestBody)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.background())
            .subscribe(
                {
                    // 解析完成
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(
                            4,
                            null,
                            null,
                            "startAiParse spentTime = ${System.currentTimeMillis() - parseStartTime}, response = $it"
                        )
                    }
                    uploading = false
                    handleParseResponse(it)
                },
                {
                    // 解析失败
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "startAiParse error $it")
                    }
                    uploading = false
                    aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
                }
            )
    }

    /**
     * 调用 AI 扫描件文档解析接口
     */
    private fun startScannerAiParse(convert: Convert) {
        // 请求头
        val auth = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
        val userAgent = UserAgentInterceptor.getDefaultUserAgent()

        // 接口发送
        val pdfAiService = PdfAiRetrofit.getPdfAiService() ?: run {
            aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
            return
        }
        aiParseJob?.dispose()
        // This path sends no file; the server finds the document by convert.guid.
        aiParseJob = pdfAiService.aiParseForScanner(auth, userAgent, convert.guid, 4)
            .subscribeOn(AppSchedulers.background())
            .observeOn(AppSchedulers.background())
            .subscribe(
                {
                    // 解析完成
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "scannerAiParse response $it")
                    }
                    handleParseResponse(it)
                },
                {
                    // 解析失败
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "scannerAiParse error $it")
                    }
                    aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
                }
            )
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels any parse or answer stream still in flight once the view model is discarded.
        aiParseJob?.dispose()
        sseSource?.cancel()
    }

    /**
     * 问 ai 问题
     */
    fun sendQuestion(clientId: String, query: String) {
        // 请求头
        val auth = ServiceLocator.accountManager().currentAccount.accountInfo.authToken ?: ""
        // The same auth token and user agent are sent as headers on the stream request.
        val userAgent = UserAgentInterceptor.getDefaultUserAgent()

        // 接口发送
        val retrofit = PdfAiRetrofit
        val url = retrofit.getServiceUrl() + "/third/ai-gateway/chat-file-stream"
        val encodeQuery =
            "&description=" + URLEncoder.encode(query, "UTF-8")
        // Only the question text is URL-encoded, so "a b" becomes "&description=a+b"; clientId is
        // placed into the query as given.
        val fullUrl = "$url?clientId=$clientId&scenarioName=ask-file$encodeQuery&appType=4"
        val request = Request.Builder()
            .url(fullUrl)
            .header("auth", auth)
            .header("User-Agent", userAgent)
            .get()
            .build()
        // The old stream is cancelled before its replacement is stored, and its later callbacks
        // fail the identity check against sseSource.
        sseSource?.cancel()
        sseSource = RealEventSource(request,
            object : EventSourceListener() {
                override fun onClosed(eventSource: EventSource) {
                    Log.i(TAG, "onClosed: eventSource = $eventSource")
                    // A close from a replaced stream must not clear receiveSse for the stream that
                    // replaced it.
                    if (eventSource !== sseSource) {
                        return
                    }
                    receiveSse = false
                }

                override fun onEvent(eventSource: EventSource, id: String?, type: String?, data: String) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(
                            4,
                            null,
                            null,
                            "onEvent: eventSource = $eventSource, id = $id, type = $type, data = $data"
                        )
                    }

                    // Events are ignored until onOpen has accepted this stream, and also when a
                    // newer question has replaced it.
                    if (!receiveSse || eventSource !== sseSource) {
                        return
                    }

                    // Each event's data field is parsed as one JSON SseResponse; a status code
                    // other than SUCCESS is reported through aiParseQuota instead.
                    val sseResponse = gson.fromJson<SseResponse>(data, typeToken)
                    val code = sseResponse.status?.code ?: AiParseRespStatus.UNKNOWN.code
                    if (AiParseRespStatus.SUCCESS.code == code) {
                        // 解析返回后
                        sseResponse.data?.text?.let { text ->
                            if (text.isNotEmpty()) {
                                // Chunks build up in the buffer: "Hel" then "lo" post summaries
                                // "Hel" and then "Hello" on the same item.
                                sb.append(text)
                                aiChatItem?.summary = sb.toString()

                                val summaryNotEmpty = aiChatItem?.summary?.isNotEmpty() == true
                                if (summaryNotEmpty) {
                                    // The item counts as successful once any text has arrived;
                                    // empty chunks are skipped and cause no post.
                                    aiChatItem?.isSuccess = true
                                }
                                pdfAiChatList.postValue(aiChatItem)
                            }
                        }
                        // A "DONE" event can come with or without text; it stores the final buffer
                        // and sets isSuccessDone so observers know the answer is complete.
                        if ("DONE" == sseResponse.event) {
                            // 解析结束
                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null, "onEvent: sb = $sb")
                            }
                            aiChatItem?.summary = sb.toString()
                            aiChatItem?.isSuccessDone = true
                            pdfAiChatList.postValue(aiChatItem)
                        }
                    } else {
                        aiParseQuota.postValue(AiParseRespStatus.parse(code))
                    }
                }

                override fun onFailure(
                    eventSource: EventSource,
                    t: Throwable?,
                    response: Response?
                ) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(
                            6,
                            null,
                            null,
                            "onFailure: eventSource = $eventSource, response = $response, t = $t"
                        )
                    }
                    // Failures from a replaced stream are logged but change no state.
                    if (eventSource !== sseSource) {
                        return
                    }
                    receiveSse = false
                    aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
                }

                override fun onOpen(
                    eventSource: EventSource,
                    response: Response
                ) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(
                            4,
                            null,
                            null,
                            "onOpen: eventSource = $eventSource, response = $response"
                        )
                    }
                    if (eventSource !== sseSource) {
                        return
                    }
                    // On a successful response the buffer is reset and a fresh item is created
                    // with an empty summary, so answers from earlier streams are not carried over.
                    if (response.isSuccessful()) {
                        receiveSse = true
                        sb.clear()

                        aiChatItem = AiChatItem(clientId, "", ChatContentType.QUESTION)
                    } else {
                        // A non-successful response leaves receiveSse false, so any events that
                        // still arrive are dropped, and the failure is reported as UNKNOWN.
                        receiveSse = false
                        aiParseQuota.postValue(AiParseRespStatus.UNKNOWN)
                    }
                }
            }
        )
        // connect starts the request using a client built from PdfAiRetrofit's OkHttp builder; the
        // listener above then receives onOpen, onEvent and onClosed or onFailure in turn.
        sseSource?.connect(retrofit.getOkHttpClientBuilder().build())
    }

    /**
     * 后台触发 ai 摘要解析
     */
    fun startPdfAiParse(convert: Convert) {
        // A convert that is not yet uploaded must send its local file; an uploaded one is parsed
        // on the server by its guid.
        if (!convert.uploaded) {
            startAiParse(convert)
        } else {
            startScannerAiParse(convert)
        }
    }

}
