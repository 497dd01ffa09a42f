/*
 * Checks on a background coroutine whether the active user's cloud storage has room, and publishes
 * the answer through capacityExceeded. checkCapacity fetches the used bytes from the sync API and
 * takes the quota from the user's own fileStorageCapacity or a tier default. With a document, it
 * compares the free space against the summed file lengths of that document's images; without one,
 * it checks for any free space at all. Every failure path posts false, so observers see true only
 * when a successful response shows the limit is reached.
 */
package com.obnevio.scannable

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.scannable.sync.SyncApiProvider
import com.obnevio.scannable.sync.UsedCapacityResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.LogForest
import scannable.access.ScannerActions
import app.net.http.UserAgentInterceptor
import scanner.user.ScannerUserManager

class ScannerFilesViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * True means the quota is exceeded. False also covers an unsuccessful or failed check.
     */
    val capacityExceeded = MutableLiveData<Boolean>()

    fun checkCapacity(document: Document?) {
        // The IO dispatcher is used because both execute() and the Sync DAO call block. postValue
        // is required because this code runs off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val map = mapOf(
                    "userId" to ServiceLocator.accountManager().activeOrDefault.accountInfo.userId.toString(),
                    "appType" to "4"
                )
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "checkCapacity params = $map")
                }
                // If getApi returns null, the response is null and the else branch posts false. A
                // missing auth token is sent as an empty string.
                val apiCall = SyncApiProvider.getApi()?.getUsedCapacity(
                    ServiceLocator.accountManager().activeOrDefault.accountInfo.authToken ?: "",
                    UserAgentInterceptor.getDefaultUserAgent(),
                    map
                )
                val response = apiCall?.execute()
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "checkCapacity response = $response")
                }
                // The body is read into a string once and reused, since an OkHttp response body
                // can be consumed only once.
                val responseBody = response?.body()?.string()
                if (response?.isSuccessful == true && !responseBody.isNullOrEmpty()) {
                    val res =
                        Gson().fromJson(responseBody, UsedCapacityResponse::class.java)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "checkCapacity usedCapacityResponse = $res")
                    }
                    // A missing data object or field counts as zero bytes used.
                    val capacityUsed = res.data?.CapacityUsed ?: 0
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "checkCapacity capacityUsed = $capacityUsed")
                    }

                    // fallback quota when the user has no storage capacity of their own
                    val defaultStorageCapacity =
                        if (ScannerActions.isAdvancedUser()) 10 * 1024 * 1024 * 1024L else 60 * 1024 * 1024L
                    val capacity =
                        ScannerUserManager.getInstance().getScannerUser()?.fileStorageCapacity?.toLong()
                            ?: defaultStorageCapacity
                    // This value is negative when usage is already over the quota.
                    val available = capacity - capacityUsed
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "checkCapacity available = $available")
                    }

                    if (document != null) {
                        var documentSize = 0L
                        // Original and colored files count only when their file name is non-empty.
                        // For example, an image with a 2,000,000-byte original and a 500,000-byte
                        // colored copy adds 2,500,000.
                        MagicDatabase.instance().imageDao()
                            .loadImagesByDocumentGuidSync(document.guid).forEach { image ->
                                if (image.fileName.isNotEmpty()) {
                                    documentSize += image.fileLength
                                }
                                if (image.coloredFileName.isNotEmpty()) {
                                    documentSize += image.coloredFileLength
                                }
                            }
                        // The comparison is strict, so a document exactly equal to the free space
                        // still fits. For example, 3,000,000 available against 2,500,000 posts
                        // false.
                        if (available < documentSize) {
                            capacityExceeded.postValue(true)
                        } else {
                            capacityExceeded.postValue(false)
                        }
                    } else {
                        // With no document, the check fails only when no space is left, including
                        // when usage is over the quota.
                        if (available <= 0L) {
                            capacityExceeded.postValue(true)
                        } else {
                            capacityExceeded.postValue(false)
                        }
                    }
                } else {
                    capacityExceeded.postValue(false)
                }
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "checkCapacity error = $e")
                }
                capacityExceeded.postValue(false)
            }
        }
    }

}
