/*
 * Singleton that loads the current scanner user from the server, keeps it in memory and stores its
 * raw JSON in a preference. fetchScannerUser sends an authenticated GET and passes the response to
 * handleScannerUserInfo. That method stores and parses the JSON, applies settings that depend on
 * the user's level, and posts the user on RxBus. For users who are not advanced, or when the
 * response is empty, it can schedule retries that call fetchScannerUser again after a delay.
 * Readers get the in-memory user or fall back to the stored JSON, and the quota updaters change
 * that user and write it back.
 */
package scanner.user

import android.text.TextUtils
import com.obnevio.rxbus.RxBus
import callback.ResponseCallback
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.client.tracker.Tracker
import com.evernote.skitchkit.models.DaltetroPageNumberAlignment
import com.evernote.ui.helper.AppHelper
import com.evernote.ui.pinlock.PinLockActivity
import com.evernote.ui.pinlock.PinLockHelper
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import http.HttpClient
import io.reactivex.disposables.Disposable
import java.util.Timer
import java.util.TimerTask
import app.logging.LogForest
import app.net.http.UserAgentInterceptor
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

// Logs the message at the given priority (4 = info, 6 = error) when that priority is enabled
private inline fun flog(priority: Int = 4, message: () -> String) {
    if (LogForest.isLoggable(priority, null)) {
        LogForest.log(priority, null, null, message())
    }
}

class ScannerUserManager private constructor() {

    companion object {

        /**
         * Created eagerly when the companion is initialised, so every caller shares this one
         * instance.
         */
        private val instance: ScannerUserManager = ScannerUserManager()

        @JvmStatic
        fun getInstance(): ScannerUserManager {
            return instance
        }

        /**
         * Zero means no fetch has been made yet, and refreshIfExpired does nothing until then.
         */
        private var lastFetchTime: Long = 0

    }

    /**
     * Counts retries scheduled in a row; it goes back to zero for an advanced user or when the
     * limit in scheduleRetry is passed.
     */
    private var retryCount = 0

    private var scannerUser: ScannerUser? = null

    private var refreshSubscription: Disposable? = null

    /**
     * Failures never reach the error handler as errors: they come through as an empty response,
     * which handleScannerUserInfo treats like an empty reply.
     */
    fun fetchScannerUser(isRetry: Boolean = false) {
        // 记录本次请求时间
        lastFetchTime = System.currentTimeMillis()
        refreshSubscription = Observable.create<String> { emitter ->
            var serverUrl = getServerUrl()
            // When the network is unreachable, getServerUrl returns an empty string and only this
            // path is left.
            serverUrl += "/third/scanner/scanner/app/userInfo/get"
            HttpClient.getInstance()
                    .get()
                    .url(serverUrl)
                    .addHeader("auth", getAuthToken())
                    .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
                    .enqueue(object : ResponseCallback {
                        override fun onFailure(httpCode: Int, error: String?) {
                            flog { "magic - scannerUserInfo statusCode = $httpCode, error = $error" }
                            // Emitting "" on failure sends failures down the same path as an empty
                            // body, so a retry fetch still schedules another attempt.
                            emitter.onNext("")
                            emitter.onComplete()
                        }

                        override fun onSuccess(httpCode: Int, response: String?) {
                            flog { "magic - scannerUserInfo statusCode = $httpCode, response = $response" }
                            // A null body becomes "" so the downstream String stream never gets
                            // null.
                            emitter.onNext(response ?: "")
                            emitter.onComplete()
                        }

                    })
        }.subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe({ response ->
                    handleScannerUserInfo(response, isRetry)
                }, { error ->
                    flog(6) { "magic - scannerUserInfo error: $error" }
                })
    }

    /**
     * Clears both copies, so getScannerUser returns null until a later fetch stores a new
     * response.
     */
    fun clearScannerUser() {
        scannerUser = null
        PrefKeys.scannerUserInfo.clear()
    }

    private fun handleScannerUserInfo(response: String, isRetry: Boolean) {
        try {
            // A non-empty raw response is stored before parsing; an empty one leaves the
            // stored value as it was.
            if (!TextUtils.isEmpty(response)) {
                // This locks on the instance, the same monitor the @Synchronized quota updaters
                // use, so a stored value and its parsed user are never split by an update.
                synchronized(this) {
                    PrefKeys.scannerUserInfo.setValue(response)
                    scannerUser = Gson().fromJson<ScannerUser>(response, ScannerUser::class.java)
                }
                // Advanced users get the watermark switched off and the retry counter reset. Any
                // other level turns the watermark on, disables the pin lock, sets page alignment
                // to NO and, only during a retry fetch, schedules another retry.
                scannerUser?.let { u ->
                    if (u.level == ScannerUserLevel.ADVANCED.level) {
                        MagicPref.setBoolean(Evernote.getAppContext(), "WATER_MARK_SWITCH", false)
                        retryCount = 0
                    } else {
                        MagicPref.setBoolean(Evernote.getAppContext(), "WATER_MARK_SWITCH", true)
                        disablePinLock()
                        resetPageAlignment()
                        if (isRetry) {
                            scheduleRetry()
                        }
                    }
                }
                Tracker.refreshUserProperties()
                RxBus.getDefault().post(scannerUser)
            } else if (isRetry) {
                scheduleRetry()
            }
            flog { "magic - handleScannerUserInfo scannerUser = $scannerUser" }
        } catch (error: Exception) {
            flog(6) { "magic - handleScannerUserInfo error: $error" }
        }
    }

    private fun resetPageAlignment() {
        PdfSettings.savePageAlignment(DaltetroPageNumberAlignment.NO)
    }

    /**
     * The count goes up inside the timer task, before the next fetch. Starting from 0, retries run
     * while the count is 0 through 15 when this is called, so 16 follow-ups at most. At 16 the
     * count goes back to 0 and the chain stops.
     */
    private fun scheduleRetry() {
        refreshSubscription?.dispose()
        refreshSubscription = null
        if (retryCount > 15) {
            retryCount = 0
            return
        }
        // Each retry makes a new Timer that fires once after 3000 ms on that timer's own thread.
        Timer().schedule(object : TimerTask() {
            override fun run() {
                ++retryCount
                fetchScannerUser(true)
            }
        }, 3000)
    }

    /**
     * Reads from the cache lazily. If nothing is stored, the field stays null and the preference
     * is read again on the next call.
     */
    fun getScannerUser(): ScannerUser? {
        if (scannerUser == null) {
            scannerUser = getCachedScannerUser()
        }
        return scannerUser
    }

    /**
     * An empty preference or JSON that cannot be parsed gives null; parse errors are only printed.
     */
    private fun getCachedScannerUser(): ScannerUser? {
        var user: ScannerUser? = null
        try {
            val info = PrefKeys.scannerUserInfo.getValue()
            flog { "magic - cached scanner user info = $info" }
            if (!TextUtils.isEmpty(info)) {
                user = Gson().fromJson<ScannerUser>(info, ScannerUser::class.java)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        flog { "magic - cached scannerUser = $user" }
        return user
    }

    /**
     * Returns "" when the network is unreachable or when looking up the account throws.
     */
    fun getServerUrl(): String {
        var serverUrl = ""
        if (!AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            try {
                serverUrl = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return serverUrl
    }

    /**
     * Also returns "" when the account manager has no accounts, so the request then goes out with
     * an empty auth header.
     */
    fun getAuthToken(): String {
        var authToken = ""
        if (!AppHelper.isNetworkUnreachable(Evernote.getAppContext()) && ServiceLocator.accountManager().hasAccounts()) {
            try {
                authToken = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getAuthToken()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return authToken
    }

    /**
     * Changes the user object held in memory, then writes it back to the preference as JSON.
     * Nothing happens when there is no user, and every error is swallowed.
     */
    @Synchronized
    fun updateQuotaLeft(quotaLeft: Long) {
        try {
            var user = getScannerUser()
            if (user != null) {
                user.quotaLeft = quotaLeft
                val updatedInfo = Gson().toJson(user)
                flog { "magic - update scanner user info = $updatedInfo" }
                PrefKeys.scannerUserInfo.setValue(updatedInfo)
            }
            flog { "magic - updated scannerUser = $user" }
        } catch (error: Throwable) {
            // ignore
        }
    }

    /**
     * Works like updateQuotaLeft, but for the OCR count.
     */
    @Synchronized
    fun updateOcrLeft(ocrLeft: Int) {
        try {
            var user = getScannerUser()
            if (user != null) {
                user.ocrLeft = ocrLeft
                val updateInfo = Gson().toJson(user)
                flog { "magic - update scanner user info = $updateInfo" }
                PrefKeys.scannerUserInfo.setValue(updateInfo)
            }
            flog { "magic - updated scannerUser = $user" }
        } catch (error: Throwable) {
            // ignore
        }
    }

    fun refreshIfExpired() {
        if (lastFetchTime > 0) {
            val now = System.currentTimeMillis()
            val duration = now - lastFetchTime
            // 15 minutes is 900000 ms; a last fetch made 16 minutes ago gives 960000, which is
            // more than the limit, so a fetch runs (not as a retry).
            if (duration > 15 * 60 * 1000) {
                fetchScannerUser()
            }
        }
    }

    /**
     * If the pin lock screen is the top activity it is unlocked directly. Otherwise the lock pad
     * is cleared and the pin lock is disabled, but only when it is enabled.
     */
    private fun disablePinLock() {
        try {
            val topActivity = ServiceLocator.visibility().activity
            flog { "magic - disablePinLock topActivity = $topActivity" }
            if (topActivity != null && topActivity is PinLockActivity) {
                topActivity.unlockPinLockSuccessful(false)
            } else if (PinLockHelper.isEnabled("ScannerUserManager_fetchScannerUserInfo", true)) {
                PinLockHelper.setLockPinPad(Evernote.getAppContext(), false)
                PinLockHelper.disable(Evernote.getAppContext())
            }
        } catch (e: Throwable) {
            flog { "magic - disablePinLock error = $e" }
            e.printStackTrace()
        }
    }

}
