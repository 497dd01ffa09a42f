/*
 * Fetches the saved ID photo list from the backend and exposes it through savedPhotos. The request
 * runs on the IO dispatcher and its response is logged. The list is published only when the status
 * is zero, so on any failure observers keep the previous value.
 */
package com.obnevio.selroria.save

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obnevio.selroria.bean.SavedIdPhoto
import identity.photo.config.PhotoConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest
import network2.RetrofitClient

class PhotoSavedViewModel : ViewModel() {

    /**
     * Becomes null when a successful response carries no photo data.
     */
    val savedPhotos = MutableLiveData<MutableList<SavedIdPhoto?>>()

    /**
     * 获取保存后的照片列表
     */
    fun loadSavedPhotoList() {
        viewModelScope.launch {
            try {
                // withContext resumes on the main dispatcher of viewModelScope, so
                // savedPhotos.value is assigned on the main thread.
                val response = withContext(Dispatchers.IO) {
                    val params = mapOf("sourceApp" to PhotoConfig.PhotoConfigHolder.obtain().getRequestCode().toString())
                    RetrofitClient.getApi()?.getSavedIdPhotos(
                        PhotoConfig.PhotoConfigHolder.obtain().getToken(),
                            params
                    )
                }
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "getSavedPhotoList response:$response")
                }
                // A null response, for example when getApi returns null, fails this check and
                // leaves savedPhotos untouched.
                if (response?.commonResponse?.status == 0) {
                    savedPhotos.value = response.data?.idPhoto?.toMutableList()
                }
            } catch (throwable:Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "getSavedPhotoList exception $throwable")
                }
            }
        }
    }
}
