package com.evernote.android.multishotcamera.magic.towrod

import android.util.Log
import android.util.Pair
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import json.toJson
import app.logging.LogForest
import app.net.http.UserAgentInterceptor

import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertInfo
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.convert.ProgressDialogState
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertRetrofit
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ResponseStatus
import com.evernote.android.multishotcamera.magic.towrod.http.UploadFileBody
import com.evernote.android.multishotcamera.magic.towrod.http.UploadProgressListener
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import java.util.concurrent.TimeUnit

/** Logs [message] at info level if the app logger accepts it. */
private fun logInfo(message: String) {
    val log = LogForest
    if (log.isLoggable(Log.INFO, null)) {
        log.log(Log.INFO, null, null, message)
    }
}

/** Logs [message] at error level if the app logger accepts it. */
private fun logError(message: String) {
    val log = LogForest
    if (log.isLoggable(Log.ERROR, null)) {
        log.log(Log.ERROR, null, null, message)
    }
}

/**
 * Holds the local PDF list of the convert screen and runs a conversion: the PDF is uploaded if the
 * service does not have it yet, converted, and the status is polled until the result can be
 * downloaded. Work runs on background threads, so every update goes out through postValue.
 */
class PdfListViewModel : ViewModel() {

    /** The PDFs of the current user, newest first as the database returns them. */
    val localConvertList = MutableLiveData<List<Convert>>()

    /** A converted file that is downloaded and can be shown. */
    val openConvert = MutableLiveData<ConvertedFile>()

    /** True when a conversion finished while it ran in the background: show the converted list. */
    val openConvertedTab = MutableLiveData<Boolean>()

    /** Stage and progress (0 to 100) of the running upload, conversion and download. */
    val convertProgress = MutableLiveData<ConvertProgressBean>()

    /** A limit the service refused the conversion for, with the conversion it refused. */
    val exceedQuota = MutableLiveData<Pair<ResponseStatus, ConvertInfo>>()

    private val converted = MutableLiveData<ConvertedFile>()

    private val disposables = CompositeDisposable()
    private var convertJob: Disposable? = null

    /** Set once the user sends the running conversion to the background. */
    @Volatile
    private var convertingInBackground = false

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
        convertJob?.dispose()
    }

    /**
     * Posts a file whose conversion result already exists on the service, so the screen can offer
     * to show it instead of converting again.
     */
    fun isConverted(): LiveData<ConvertedFile> = converted

    fun loadAllConverts() {
        disposables.add(
            Observable.fromCallable {
                val userId = ServiceLocator.accountManager().activeOrDefault.accountInfo.userId
                MagicDatabase.instance().convertDao().loadAllConverts(userId)
            }
                .subscribeOn(Schedulers.io())
                .subscribe({ list -> localConvertList.postValue(list) }) { e ->
                    logError("loadAllConverts error: $e")
                }
        )
    }

    /**
     * The list is the local database, read in full; a refresh reads it again.
     */
    fun refresh() {
        logInfo("refresh")
        loadAllConverts()
    }

    /**
     * The whole list is loaded at once, so there is no further page to load.
     */
    fun loadNextPage() {
        logInfo("loadNextPage: the list is complete")
    }

    /**
     * Converts [item] to [type]. A result the service already made is offered through
     * [isConverted]; otherwise the PDF is uploaded first when needed.
     */
    fun startConvert(item: Convert, type: ConvertFileType) {
        val state = if (type == ConvertFileType.EXCEL) item.xlsxState else item.docxState
        if (state == ConvertSate.SUCCESS.state) {
            converted.postValue(convertedFileOf(item, type))
            return
        }
        convertingInBackground = false
        postProgress(item, type, ProgressDialogState.UPLOAD, 0)
        if (item.uploaded) {
            startRealConvert(item, type)
        } else {
            uploadAndConvert(item, type)
        }
    }

    /**
     * Asks the service to convert the uploaded [convert] and follows the conversion until it is
     * done.
     */
    fun startRealConvert(convert: Convert, type: ConvertFileType) {
        val api = ConvertRetrofit.getConvertService() ?: return
        convertJob?.dispose()
        val body = jsonBody(mapOf("guid" to convert.guid, "convertedType" to type.id))
        convertJob = api.convertFromPdf(authToken(), body)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ response ->
                logInfo("convertFromPdf: response = $response")
                val status = statusOf(response.status)
                if (status != ResponseStatus.SUCCESS) {
                    onRefused(status, convert, type)
                    return@subscribe
                }
                updateState(convert, type, ConvertSate.CONVERTING)
                pollConvertStatus(convert, type)
            }) { e ->
                logError("convertFromPdf error: $e")
                onFailed(convert, type, null)
            }
    }

    /**
     * The user leaves the conversion running; when it finishes, the converted list is shown.
     */
    fun convertOnBackground() {
        convertingInBackground = true
    }

    /**
     * Stops following the conversion and asks the service to drop it.
     */
    fun revertConvert(item: Convert, type: ConvertFileType) {
        convertJob?.dispose()
        convertJob = null
        updateState(item, type, ConvertSate.NORMAL)
        val api = ConvertRetrofit.getConvertService() ?: return
        val body = jsonBody(mapOf("guid" to item.guid, "convertedType" to type.id))
        disposables.add(
            api.revertConvert(authToken(), UserAgentInterceptor.getDefaultUserAgent(), body)
                .subscribeOn(Schedulers.io())
                .subscribe({ response -> logInfo("revertConvert: response = $response") }) { e ->
                    logError("revertConvert error: $e")
                }
        )
    }

    private fun uploadAndConvert(item: Convert, type: ConvertFileType) {
        val api = ConvertRetrofit.getConvertService() ?: return
        val file = MagicFileHelper.getConvertFile(item)
        if (!file.exists()) {
            logError("uploadAndConvert: no file for ${item.guid}")
            onFailed(item, type, null)
            return
        }
        val fileBody = RequestBody.create(MediaType.parse("application/pdf"), file)
        val progressBody = UploadFileBody(fileBody, object : UploadProgressListener {
            override fun onProgress(currentBytesCount: Long, totalBytesCount: Long, done: Boolean) {
                if (totalBytesCount > 0) {
                    postProgress(item, type, ProgressDialogState.UPLOAD, (currentBytesCount * 100 / totalBytesCount).toInt())
                }
            }
        })
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("guid", item.guid)
            .addFormDataPart("fileName", item.fileName)
            .addFormDataPart("file", file.name, progressBody)
            .build()
        convertJob?.dispose()
        convertJob = api.uploadFullData(authToken(), body)
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe({ response ->
                logInfo("uploadFullData: response = $response")
                val status = statusOf(response.code)
                if (status != ResponseStatus.SUCCESS) {
                    onRefused(status, item, type)
                    return@subscribe
                }
                item.uploaded = true
                MagicDatabase.instance().convertDao().update(item)
                startRealConvert(item, type)
            }) { e ->
                logError("uploadFullData error: $e")
                onFailed(item, type, null)
            }
    }

    /**
     * Asks for the conversion status every two seconds until the service reports it done or
     * failed.
     */
    private fun pollConvertStatus(convert: Convert, type: ConvertFileType) {
        val api = ConvertRetrofit.getConvertService() ?: return
        val body = jsonBody(mapOf("guid" to convert.guid, "convertedType" to type.id))
        convertJob = Observable.interval(0, 2, TimeUnit.SECONDS, Schedulers.io())
            .concatMap { api.getConvertStatus(authToken(), UserAgentInterceptor.getDefaultUserAgent(), body) }
            .takeUntil { it.status != ConvertSate.CONVERTING.state }
            .subscribe({ response ->
                if (!convertingInBackground) {
                    postProgress(convert, type, ProgressDialogState.CONVERT, response.percentage.toInt().coerceIn(0, 100))
                }
                when (response.status) {
                    ConvertSate.CONVERTING.state -> Unit
                    ConvertSate.SUCCESS.state -> onConverted(convert, type, response.fileName, response.fileSize)
                    else -> onFailed(convert, type, response.commonResponse?.msg)
                }
            }) { e ->
                logError("getConvertStatus error: $e")
                onFailed(convert, type, null)
            }
    }

    private fun onConverted(convert: Convert, type: ConvertFileType, fileName: String?, fileSize: Long) {
        updateState(convert, type, ConvertSate.SUCCESS, fileName)
        val file = convertedFileOf(convert, type).apply {
            if (!fileName.isNullOrEmpty()) this.fileName = fileName
            this.fileSize = fileSize
        }
        // The download runs in the download service; the converted list shows its progress.
        DownloadConvertedManager.instance.enqueueFirst(file)
        DownloadConvertService.start()
        if (convertingInBackground) {
            openConvertedTab.postValue(true)
        } else {
            postProgress(convert, type, ProgressDialogState.SUCCESS, 100)
            openConvert.postValue(file)
        }
    }

    private fun onRefused(status: ResponseStatus, convert: Convert, type: ConvertFileType) {
        when (status) {
            ResponseStatus.EXCEED_PDF_FILE_SIZE_MAX,
            ResponseStatus.EXCEED_UPLOAD_QUOTA,
            ResponseStatus.EXCEED_FREE_TRIAL_LIMIT,
            ResponseStatus.EXCEED_ADVANCED_LIMIT,
            ResponseStatus.EXCEED_ADVANCED_UPLOAD_QUOTA ->
                exceedQuota.postValue(Pair(status, ConvertInfo(convert, type)))
            else -> onFailed(convert, type, status.code.toString())
        }
    }

    private fun onFailed(convert: Convert, type: ConvertFileType, errorCode: String?) {
        updateState(convert, type, ConvertSate.FAIL)
        postProgress(convert, type, ProgressDialogState.FAIL, 0, errorCode ?: "")
    }

    private fun postProgress(
        convert: Convert,
        type: ConvertFileType,
        state: ProgressDialogState,
        progress: Int,
        errorCode: String = ""
    ) {
        convertProgress.postValue(ConvertProgressBean().apply {
            guid = convert.guid
            fileName = convert.fileName
            fileType = ConvertFileType.PDF
            convertedFileType = type
            progressDialogState = state
            this.progress = progress
            this.errorCode = errorCode
        })
    }

    private fun updateState(convert: Convert, type: ConvertFileType, state: ConvertSate, fileName: String? = null) {
        try {
            if (type == ConvertFileType.EXCEL) {
                convert.xlsxState = state.state
                if (!fileName.isNullOrEmpty()) convert.xlsxFileName = fileName
                if (state == ConvertSate.CONVERTING) convert.xlsxConvertTime = System.currentTimeMillis()
            } else {
                convert.docxState = state.state
                if (!fileName.isNullOrEmpty()) convert.docxFileName = fileName
                if (state == ConvertSate.CONVERTING) convert.docxConvertTime = System.currentTimeMillis()
            }
            MagicDatabase.instance().convertDao().update(convert)
        } catch (e: Throwable) {
            logError("updateState error: $e")
        }
        loadAllConverts()
    }

    private fun convertedFileOf(convert: Convert, type: ConvertFileType): ConvertedFile {
        return ConvertedFile().apply {
            guid = convert.guid
            convertedType = type.id
            fileName = if (type == ConvertFileType.EXCEL) convert.xlsxFileName else convert.docxFileName
        }
    }

    private fun statusOf(code: Int): ResponseStatus =
        ResponseStatus.values().firstOrNull { it.code == code } ?: ResponseStatus.EXCEPTION

    private fun authToken(): String =
        ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: ""

    private fun jsonBody(params: Map<String, Any>): RequestBody =
        RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toJson())
}
