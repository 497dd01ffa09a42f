/*
 * Runs a two-step network flow on RxJava IO threads. upload sends the photo as a multipart form,
 * and its response key plus the spec's size, file-size, ppi and background values form a JSON
 * request to generateIdPhoto. A verify response carrying data becomes an IdPhotoInfo on
 * photoInfoLiveData; network errors and server status codes become VerifyError values on
 * errorLiveData, using postValue because callbacks run off the main thread. The verify
 * subscription and the cleared flag share one lock, so a verify that runs after onCleared
 * subscribes to nothing.
 */
package com.obnevio.selroria

import android.app.Application
import android.net.Uri
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.obnevio.selroria.bean.IdFileInfo
import com.obnevio.selroria.bean.IdPhotoInfo
import com.obnevio.selroria.bean.IdPhotoSpec
import com.obnevio.selroria.bean.UploadResponse
import com.obnevio.selroria.bean.VerifyError
import com.obnevio.selroria.bean.VerifyRequest
import com.obnevio.selroria.bean.VerifyResponse
import com.obnevio.selroria.web.SourceType
import identity.photo.config.PhotoConfig
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import network2.RetrofitClient
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

class VerifyViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null when the verify call yields no response object; otherwise the assembled photo info.
     */
    val photoInfoLiveData = MutableLiveData<IdPhotoInfo?>()
    /**
     * Pairs an error kind with an optional server message, which is null for transport failures.
     */
    val errorLiveData = MutableLiveData<Pair<VerifyError, String?>>()

    /**
     * Each disposable holds only the latest request; starting a new one disposes the previous
     * subscription.
     */
    private var uploadDisposable: Disposable? = null
    private var verifyDisposable: Disposable? = null
    /**
     * Set under the lock in onCleared, so verify refuses to subscribe afterwards.
     */
    private var cleared = false

    private fun onUploadResponse(photoSpec: IdPhotoSpec?, uploadResponse: UploadResponse?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "upload response = $uploadResponse")
        }
        verify(uploadResponse, photoSpec)
    }

    private fun onUploadError(error: Throwable) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "upload error = $error")
        }
        errorLiveData.postValue(Pair(VerifyError.UPLOAD_FAIL, null))
    }

    /**
     * Returns without posting anything when the upload response or spec is null, and also when
     * RetrofitClient returns no API.
     */
    private fun verify(uploadResponse: UploadResponse?, photoSpec: IdPhotoSpec?) {
        if (uploadResponse == null) {
            return
        }
        val photoSpec = photoSpec ?: return

        val verifyRequest = VerifyRequest()
        // The uploaded file is referenced by the key from the upload response; the image is not
        // sent again.
        verifyRequest.file = uploadResponse.key
        verifyRequest.specId = photoSpec.specId
        verifyRequest.widthPx = photoSpec.widthPx
        verifyRequest.heightPx = photoSpec.heightPx
        verifyRequest.fileSizeMax = photoSpec.fileSizeMax
        verifyRequest.fileSizeMin = photoSpec.fileSizeMin
        verifyRequest.ppi = photoSpec.ppi
        verifyRequest.backgroundColor = photoSpec.backgroundColor

        val mediaType = MediaType.parse("application/json; charset=utf-8")
        val requestBody = RequestBody.create(mediaType, Gson().toJson(verifyRequest))
        val token = PhotoConfig.PhotoConfigHolder.obtain().getToken()
        val apiService = RetrofitClient.getApi() ?: return
        // The lock pairs with onCleared: disposing the old verify, checking cleared and storing
        // the new disposable happen as one step, so a callback racing onCleared leaves no verify
        // subscription running.
        synchronized(this) {
            verifyDisposable?.dispose()
            if (cleared) {
                return
            }
            verifyDisposable = apiService.generateIdPhoto(token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    onVerifyResponse(uploadResponse, photoSpec, it)
                }, {
                    onVerifyError(it)
                })
        }
    }

    private fun onVerifyResponse(
        uploadResponse: UploadResponse,
        photoSpec: IdPhotoSpec?,
        verifyResponse: VerifyResponse?
    ) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "generate response = $verifyResponse")
        }
        // photoSpec is the value verify already checked for null before subscribing, so the
        // assertion holds on this path.
        buildPhotoInfo(verifyResponse, uploadResponse, photoSpec!!)
    }

    private fun buildPhotoInfo(
        verifyResponse: VerifyResponse?,
        uploadResponse: UploadResponse,
        photoSpec: IdPhotoSpec
    ) {
        // A null response posts null, so the activity closes its dialog without opening the edit
        // page.
        if (verifyResponse == null) {
            photoInfoLiveData.postValue(null)
            return
        }

        val data = verifyResponse.data
        // No data means the server rejected the request. The status is tracked, with an empty
        // label when missing, and then mapped to one of three VerifyError codes; any other status
        // posts nothing.
        if (data == null) {
            val status = verifyResponse.commonResponse?.status
            EventTracker.track(
                "id_photo_error",
                "show_error",
                status?.toString()
            )
            if (status == VerifyError.EXCEPTION.code) {
                // 系统错误
                errorLiveData.postValue(Pair(VerifyError.EXCEPTION, verifyResponse.commonResponse?.msg))
            } else if (status == VerifyError.INVALID_PARAM.code) {
                errorLiveData.postValue(Pair(VerifyError.INVALID_PARAM, verifyResponse.commonResponse?.msg))
            } else if (status == VerifyError.ID_PHOTO_CHECK_ERROR.code) {
                errorLiveData.postValue(Pair(VerifyError.ID_PHOTO_CHECK_ERROR, verifyResponse.commonResponse?.msg))
            }
            return
        }

        // Combines the upload key, the spec's metadata and the two photo lists returned by the
        // server into the file info for the edit page.
        val idFileInfo = IdFileInfo()
        idFileInfo.file = uploadResponse.key
        idFileInfo.specId = photoSpec.specId
        idFileInfo.specName = photoSpec.specName
        idFileInfo.specNameEn = photoSpec.specNameEn
        idFileInfo.widthPx = photoSpec.widthPx
        idFileInfo.heightPx = photoSpec.heightPx
        idFileInfo.fileSizeMax = photoSpec.fileSizeMax
        idFileInfo.fileSizeMin = photoSpec.fileSizeMin
        idFileInfo.ppi = photoSpec.ppi
        idFileInfo.idPhotosWithWaterMark = data.idPhotosWithWaterMark
        idFileInfo.idPhotosWithoutWaterMark = data.idPhotosWithoutWaterMark

        val photoInfo = IdPhotoInfo()
        photoInfo.file = idFileInfo
        photoInfo.level = PhotoConfig.PhotoConfigHolder.obtain().getDefaultSpecIndex()
        photoInfo.deviceId = PhotoConfig.PhotoConfigHolder.obtain().getDeviceId()
        photoInfo.version = 1
        photoInfoLiveData.postValue(photoInfo)
    }

    /**
     * Any error signalled by the generateIdPhoto stream is reported as VERIFY_FAIL without a
     * message.
     */
    private fun onVerifyError(error: Throwable) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "generate error = $error")
        }
        errorLiveData.postValue(Pair(VerifyError.VERIFY_FAIL, null))
    }

    /**
     * The Uri's path is opened directly as a File; a null Uri or path returns without posting
     * anything.
     */
    fun upload(uri: Uri?, photoSpec: IdPhotoSpec?) {
        if (uri == null) {
            return
        }
        try {
            val photoFile = File(uri.path ?: return)
            // The serviceData form part carries this JSON metadata, and the image goes in the part
            // named file.
            val jsonObject = JsonObject()
            jsonObject.addProperty("type", 7)
            jsonObject.addProperty("name", photoFile.name)
            jsonObject.addProperty("sourceApp", SourceType.SCANNER.sourceId)
            val uploadText = jsonObject.toString()
            val pathBody = RequestBody.create(MediaType.parse("image/*"), photoFile)
            val requestFile = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("serviceData", uploadText)
                .addFormDataPart("file", photoFile.name, pathBody)
                .build()
            val token = PhotoConfig.PhotoConfigHolder.obtain().getToken()
            // Without an API instance nothing is sent and no error is posted.
            val apiService = RetrofitClient.getApi() ?: return
            // Disposing the previous upload means only the latest call's response reaches verify.
            uploadDisposable?.dispose()
            uploadDisposable = apiService.uploadSingle(token, requestFile)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({
                    onUploadResponse(photoSpec, it)
                }, {
                    onUploadError(it)
                })
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "startVerify error: $e")
            }
            errorLiveData.postValue(Pair(VerifyError.UPLOAD_FAIL, null))
        }
    }

    /**
     * The upload is disposed outside the lock; setting cleared inside it makes any verify that
     * runs later return before subscribing.
     */
    override fun onCleared() {
        super.onCleared()
        uploadDisposable?.dispose()
        synchronized(this) {
            cleared = true
            verifyDisposable?.dispose()
        }
    }
}
