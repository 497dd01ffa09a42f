package com.obnevio.selroria.share

import android.util.Log

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import identity.photo.config.PhotoConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest
import network2.RetrofitClient

class PhotoShareViewModel : ViewModel() {
  val deleteResult = MutableLiveData<Boolean>()
  fun deleteSavedPhoto(photoId: String) {
    viewModelScope.launch {
      try {
        val response = withContext(Dispatchers.IO) {
          val paramsList = mutableMapOf(
              "sourceApp" to PhotoConfig.PhotoConfigHolder.obtain().getRequestCode().toString(),
              "id" to photoId
          )
          LogForest.log(Log.INFO, null, null, "deleteSavedPhoto params:$paramsList")
          // no API available: the request is skipped and the response stays null
          val api = RetrofitClient.getApi() ?: return@withContext null
          val token = PhotoConfig.PhotoConfigHolder.obtain().getToken()
          api.removeIdPhoto(token, paramsList)
        }
        LogForest.log(Log.INFO, null, null, "deleteSavedPhoto response:$response")

        // A null response, from a missing API or a null body, counts as failure, like any status
        // other than 0.
        val sucess = response?.commonResponse?.status == 0
        // deleteResult is set to true on success. Failures and caught exceptions set it
        // to false, so observers get a signal for them.
        deleteResult.value = sucess
      } catch (t: Throwable) {
        LogForest.log(Log.ERROR, null, null, "deleteSavedPhoto exception $t")
        deleteResult.value = false
      }

    }
  }
}
