/*
 * Drives table OCR for one Document: it submits a page image for recognition, polls the server for
 * the job status, queues the resulting Excel file for download, deletes the server job and adds
 * the table image to recent documents. Results reach the UI only through the LiveData fields, and
 * failures go to showErrorLayout. Network calls run on Dispatchers.IO inside viewModelScope, while
 * the one RxJava call is held in mDisposables until onCleared. getOcrTableStatus stores the last
 * status the server reported in mCurrentState, and retry reads that field to choose whether to
 * query again, download, submit the first image again or resume polling.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.android.media.processor.Md5Hasher
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.tableocr.http.DownloadTableOcrManager
import com.evernote.android.multishotcamera.magic.tableocr.http.OcrTableAsyncResponse
import com.evernote.android.multishotcamera.magic.tableocr.http.OcrTableStatus
import com.evernote.android.multishotcamera.magic.tableocr.http.ResponseStatus
import com.evernote.android.multishotcamera.magic.tableocr.http.TableOcrRetrofit
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.obnevio.scannable.TrackingHelper
import app.ocr.util.ImageUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import json.toJson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest
import app.contact.HexUtils

/**
 * mDocument may be null. Operations that need it then post a "data empty" error, downloadOcrExcel
 * returns without a signal, and ocrTableAsync falls back to PreviewInfo.documentGuid.
 */
class TableOcrViewModel(var mDocument: Document?) : ViewModel() {
    /**
     * Null until a successful status response arrives, and set only by the SUCCESS, FAILED and
     * IN_PROGRESS branches of getOcrTableStatus. An unrecognised status leaves the previous value
     * in place.
     */
    var mCurrentState: OcrTableStatus? = null
    /**
     * Pairs the server response with the guid used for the request. The response is null when no
     * table OCR service could be obtained.
     */
    var ocrTableAsyncResult = MutableLiveData<Pair<OcrTableAsyncResponse?, String>>()
    /**
     * Shared error channel. Local checks post Throwables with fixed messages such as "data empty",
     * and caught exceptions are posted as they are.
     */
    var showErrorLayout = MutableLiveData<Throwable>()
    /**
     * Set to true only when the Excel file for the document already exists on disk.
     */
    var showResultLayout = MutableLiveData<Boolean>()
    var addToRecentResult = MutableLiveData<Document?>()
    /**
     * Holds the subscription from addTableOcrToRecent so that onCleared can dispose it.
     */
    var mDisposables: CompositeDisposable = CompositeDisposable()

    /**
     * A null action is sent as an empty string, and every event shares the "table_detail"
     * category.
     */
    private fun trackEvent(action: String?, label: String = "") {
        TrackingHelper.trackEvent("table_detail", action ?: "", label)
    }

    companion object {
        /**
         * Delay between status polls in milliseconds: 2000 ms, which is 2 seconds.
         */
        const val QUERY_CONVERT_INTERVAL_TIME = 2000L
    }

    /**
     * Adds the table OCR image of the document to the recent documents.
     * @param documentGuid guid of the document
     * @param image the image to add
     */
    fun addTableOcrToRecent(documentGuid: String, image: Image) {
        // A new file name is created on each call and is passed along with the image.
        val ocrTableFileName = PreviewInfo.createTableOcrDocName(Evernote.getAppContext())
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "addTableOcrToRecent documentGuid = $documentGuid, tableOcrFileName = $ocrTableFileName")
        }
        val instance = MagicPresenter.getInstance(Evernote.getInstance())
        // The result is observed on the main thread because assigning LiveData.value off the main
        // thread throws.
        val addTableOcrTextToRecentDis: Disposable? =
            instance.addTableOcrToRecent(documentGuid, ocrTableFileName, image)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ document: Document? ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "addTableOcrToRecent success document = $document")
                    }
                    addToRecentResult.value = document
                }, { throwable: Throwable? ->
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "addTableOcrToRecent exception = $throwable")
                    }
                    showErrorLayout.value = throwable
                })

        // Adding the subscription here lets onCleared dispose it, so a result that arrives after
        // the screen is gone is dropped.
        mDisposables.add(addTableOcrTextToRecentDis!!)
    }

    /**
     * Runs fire-and-forget: the response is only logged, and exceptions are logged but not posted
     * to showErrorLayout, so the UI gets no signal either way.
     */
    fun deleteOcrTable(documentGuid: String) {
        viewModelScope.launch {
            try {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "deleteOcrTable documentGuid = $documentGuid")
                }
                val ocrTableAsyncResponse = withContext(Dispatchers.IO) {
                    val reqParam = mapOf("guid" to documentGuid)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "deleteOcrTable reqParam = " + reqParam.toJson())
                    }
                    // When no service is available, the IO block returns null and the delete
                    // request is skipped.
                    val tableOcrService = TableOcrRetrofit.getTableOcrService()
                        ?: return@withContext null
                    // The first argument is the active account's auth token, or an empty string
                    // when that token is null.
                    val noteStoreUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    tableOcrService.deleteOcrTable(noteStoreUrl, reqParam)
                }
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "deleteOcrTable ocrTableAsyncResponse = $ocrTableAsyncResponse")
                }
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "deleteOcrTable exception = $e")
                }
            }
        }
    }

    /**
     * documentGuid is only logged. The document that gets queued is mDocument.
     */
    fun downloadOcrExcel(documentGuid: String) {
        viewModelScope.launch {
            try {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "downloadOcrExcel start documentGuid = $documentGuid")
                }
                val document = mDocument ?: return@launch
                // Skipping documents that are already downloading keeps repeated taps or repeated
                // SUCCESS polls from queueing duplicates.
                if (DownloadTableOcrManager.instance.isDownloading(document)) return@launch
                DownloadTableOcrManager.instance.enqueue(document)
                DownloadTableOcrService.start()
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "downloadOcrExcel exception = $e")
                }
                showErrorLayout.value = e
            }
        }
    }

    /**
     * Reports the result locally when possible. An existing Excel file shows the result with no
     * request; otherwise the server status decides between download, error and another poll.
     */
    fun getOcrTableStatus() {
        viewModelScope.launch {
            try {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "getOcrTableStatus mDocumentGuid = ${mDocument?.guid}")
                }

                val document = mDocument
                if (document == null) {
                    showErrorLayout.value = Throwable("data empty")
                    return@launch
                }
                val excelFile =
                    MagicFileHelper.getTableOcrExcelFile(document.guid, document.title)

                if (excelFile == null) {
                    showErrorLayout.value = Throwable("data empty")
                    return@launch
                }
                // A file on disk means an earlier download finished, so no network request is made
                // and mCurrentState is not touched.
                if (excelFile.exists()) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getOcrTableStatus file exist showResultLayout")
                    }
                    showResultLayout.value = true
                    return@launch
                }
                val ocrTableStatusResponse = withContext(Dispatchers.IO) {
                    val reqParam = mapOf("guid" to document.guid)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getOcrTableStatus reqParam = " + reqParam.toJson())
                    }
                    val tableOcrService = TableOcrRetrofit.getTableOcrService()
                        ?: return@withContext null
                    val noteStoreUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    tableOcrService.getOcrTableStatus(noteStoreUrl, reqParam)
                }
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "getOcrTableStatus ocrTableStatusResponse = $ocrTableStatusResponse")
                }
                val baseResponse = ocrTableStatusResponse?.commonResponse
                // Three conditions must all hold: the response is non-null, commonResponse is
                // non-null and its status equals the SUCCESS code. The status string is then
                // compared with enum constant names, so it must match a name exactly.
                if (ocrTableStatusResponse != null && baseResponse != null && baseResponse.status == ResponseStatus.SUCCESS.code) {
                    when (ocrTableStatusResponse.ocrTableStatus) {
                        OcrTableStatus.OCR_TABLE_SUCCESS.name -> {
                            trackEvent("recognitio_success")
                            mCurrentState = OcrTableStatus.OCR_TABLE_SUCCESS
                            // Queues the download only. showResultLayout is set on a later call
                            // that finds the file on disk.
                            downloadOcrExcel(document.guid)
                        }

                        OcrTableStatus.OCR_TABLE_FAILED.name -> {
                            trackEvent("recognition_failed")
                            mCurrentState = OcrTableStatus.OCR_TABLE_FAILED
                            showErrorLayout.value = Throwable("table ocr fail")
                        }

                        OcrTableStatus.OCR_TABLE_IN_PROGRESS.name -> {
                            mCurrentState = OcrTableStatus.OCR_TABLE_IN_PROGRESS
                            // Each IN_PROGRESS reply schedules exactly one more query, so polls
                            // run one at a time. For example, three IN_PROGRESS replies followed
                            // by SUCCESS make four requests, spaced at least 2 seconds apart.
                            startIntervalTableOcrQuery()
                        }

                        else -> {
                            // mCurrentState keeps its earlier value here, so retry acts on the
                            // last recognised status.
                            showErrorLayout.value = Throwable("ocrTableStatus can not recognize")
                        }

                    }
                } else {
                    showErrorLayout.value = Throwable("request fail")
                }
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "getOcrTableStatus exception = $e")
                }
                showErrorLayout.value = e
            }
        }
    }

    /**
     * Sends the image to table OCR and posts the response together with the document guid.
     * @param imageFilePath The image path.
     */
    fun ocrTableAsync(imageFilePath: String) {
        viewModelScope.launch {
            // The guid is resolved outside the try block, so the posted pair always carries the
            // guid that was actually sent.
            val documentGuid = mDocument?.guid ?: PreviewInfo.documentGuid
            try {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "ocrTableAsync start imageFilePath:$imageFilePath \uff0cdocumentGuid:$documentGuid")
                }

                val ocrTableAsyncResponse = withContext(Dispatchers.IO) {
                    val base64Code = ImageUtils.readImageAsBase64(imageFilePath)
                    val deviceId = AppHelper.getAndroidId()
                    val deviceDes = AppHelper.getDeviceName()
                    val requestTime = System.currentTimeMillis()
                    val fileType = MagicFileHelper.getFileType(imageFilePath)
                    // The signed text is fileType, then ";guid=", ";image=",
                    // ";reqauth.devicedesc=", ";reqauth.deviceid=" and ";reqauth.requesttime="
                    // entries, each followed by its value, in that fixed order.
                    val sbContent = StringBuffer()
                    sbContent.append(fileType)
                    //guid
                    sbContent.append(";").append("guid=").append(documentGuid)
                    //image
                    sbContent.append(";").append("image=").append(base64Code)
                    //reqauth.devicedesc
                    sbContent.append(";").append("reqauth.devicedesc=").append(deviceDes)
                    //reqauth.deviceid
                    sbContent.append(";").append("reqauth.deviceid=").append(deviceId)
                    //reqauth.requesttime
                    sbContent.append(";").append("reqauth.requesttime=").append(requestTime)

                    // The MD5 of the signed text is hex-encoded. Any change to the field order,
                    // separators or values changes the digest.
                    val digest = HexUtils.toHex(Md5Hasher.hashText(sbContent.toString()))
                    // deviceId, deviceDes and requestTime are the same values that were signed, so
                    // the digest matches the fields sent beside it.
                    val reqAuth = mapOf(
                        "deviceId" to deviceId,
                        "deviceDesc" to deviceDes,
                        "requestTime" to requestTime,
                        "digest" to digest
                    )
                    // The image is the same base64 string that was hashed, so the whole image is
                    // part of the signature.
                    val reqParam = mapOf(
                        "guid" to documentGuid,
                        "" to fileType,
                        "reqAuth" to reqAuth,
                        "image" to base64Code
                    )
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "ocrTableAsync reqParam = " + reqParam.toJson())
                    }
                    val tableOcrService = TableOcrRetrofit.getTableOcrService()
                        ?: return@withContext null
                    val noteStoreUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().authToken ?: ""
                    tableOcrService.ocrTableAsync(noteStoreUrl, reqParam as Map<String, Any>)
                }
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "ocrTableAsync result:$ocrTableAsyncResponse, documentGuid = $documentGuid")
                }
                // The result is posted even when the response is null, and the observer gets the
                // guid alongside it.
                ocrTableAsyncResult.value = Pair(ocrTableAsyncResponse, documentGuid)
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "ocrTableAsync exception:$e")
                }
                showErrorLayout.value = e
            }
        }
    }

    /**
     * Launching in viewModelScope means a pending delay is cancelled when the view model is
     * cleared, which ends the polling chain.
     */
    private fun startIntervalTableOcrQuery() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "startIntervalTableOcrQuery")
        }
        viewModelScope.launch {
            // Waits QUERY_CONVERT_INTERVAL_TIME, then starts a new status query that may schedule
            // the next one.
            delay(QUERY_CONVERT_INTERVAL_TIME)
            getOcrTableStatus()
        }
    }

    override fun onCleared() {
        // Only the RxJava work needs manual disposal here. Coroutines in viewModelScope are
        // cancelled by the ViewModel itself.
        mDisposables.dispose()
        super.onCleared()
    }

    /**
     * Chooses an action from mCurrentState: null queries the status again, SUCCESS downloads,
     * FAILED submits the first image again and IN_PROGRESS resumes polling.
     */
    fun retry() {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "retry ocrTable mDocumentGuid = ${mDocument?.guid}")
            }
            val document = mDocument
            if (document == null) {
                showErrorLayout.value = Throwable("data empty")
                return
            }
            if (mCurrentState == null) {
                getOcrTableStatus()
            } else {
                if (mCurrentState == OcrTableStatus.OCR_TABLE_SUCCESS) {
                    downloadOcrExcel(document.guid)
                } else if (mCurrentState == OcrTableStatus.OCR_TABLE_FAILED) {
                    viewModelScope.launch {
                        // Loads the document's images off the main thread through MagicPresenter.
                        val images = withContext(Dispatchers.IO) {
                            val magicPresenter = MagicPresenter.getInstance(Evernote.getInstance())
                            val images = magicPresenter.getImagesFromDocument(document)
                            images
                        }
                        // A document with no images posts "data empty" and ends this coroutine.
                        val image: Image = images.firstOrNull() ?: let {
                            showErrorLayout.value = Throwable("data empty")
                            return@launch
                        }
                        // Submits the file returned by getImageToShow. The new job's response
                        // arrives through ocrTableAsyncResult, and mCurrentState stays FAILED
                        // until a later status query.
                        val imageFilePath = MagicFileHelper.getImageToShow(image)
                        ocrTableAsync(imageFilePath.path)
                    }
                } else if (mCurrentState == OcrTableStatus.OCR_TABLE_IN_PROGRESS) {
                    startIntervalTableOcrQuery()
                } else {
                    // Reached for any OcrTableStatus value other than the three handled above.
                    showErrorLayout.value = Throwable("mCurrentState can not recognize")
                }

            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "retry ocrTable exception = $e")
            }
            showErrorLayout.value = e
        }
    }
}
