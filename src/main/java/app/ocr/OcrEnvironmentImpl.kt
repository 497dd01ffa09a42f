/*
 * Implements ScannerApi by forwarding each call to shared app services: the ServiceLocator account
 * manager for login state and account details, Tracker for analytics events, ScannerUserManager
 * for the scanner user and its counters, ShareHelper for hashing, and OcrNoteSaver for writing
 * notes. It keeps no state of its own. All account details except isLoggedIn are read from
 * activeOrDefault at call time. clearSession opens phone number management on the visible
 * activity, and if none is visible it retries on the main thread after short delays.
 */
package app.ocr

import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.login.LoginHelper
import com.obnevio.scannable.wxapi.WechatLoginPresenter
import io.reactivex.Observable
import org.json.JSONException
import org.json.JSONObject
import scanner.api.ScannerApi
import scanner.user.ScannerUserManager
import io.reactivex.android.schedulers.AndroidSchedulers
import share.manager.ShareHelper
import java.util.concurrent.TimeUnit

class OcrEnvironmentImpl : ScannerApi {
    override fun isLoggedIn(): Boolean {
        return ServiceLocator.accountManager().hasActiveAccount()
    }

    override fun getAccount(): Account2 {
        val account: Account2 = ServiceLocator.accountManager().activeOrDefault
        return account
    }

    override fun getToken(): String {
        return ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl
    }

    override fun getUserId(): String {
        return ServiceLocator.accountManager().activeOrDefault.authToken
    }

    override fun recordEvent(category: String, action: String, label: String) {
        Tracker.trackEvent(category, action, label)
    }

    override fun sendRequest(
        category: String,
        action: String,
        label: String?,
        extra: Map<String, String?>?
    ) {
        // A null label is replaced with a single space before tracking, and null is passed as the
        // fourth argument.
        Tracker.trackEventWithExtras(category, action, label ?: " ", null, extra)
    }

    override fun getScannerUser(): ScannerUser? {
        return ScannerUserManager.getInstance().getScannerUser()
    }

    override fun setMode(mode: Int) {
        // Passes the given value unchanged to updateOcrLeft on the shared ScannerUserManager
        // instance.
        ScannerUserManager.getInstance().updateOcrLeft(mode)
    }

    override fun setLastSyncTime(lastSyncTime: Long) {
        // Passes the given value unchanged to updateQuotaLeft on the shared ScannerUserManager
        // instance.
        ScannerUserManager.getInstance().updateQuotaLeft(lastSyncTime)
    }

    override fun getAccountName(): String {
        val account: Account2 = ServiceLocator.accountManager().activeOrDefault
        val notebookGuid = account.accountInfo.defaultNotebookGuid
        // The result of the remote-existence check becomes the second argument of getNotebookName.
        // A null name is returned as an empty string.
        val linkedNB = account.notebookProvider.existsRemoteNotebook(notebookGuid)
        return account.notebookProvider.getNotebookName(notebookGuid, linkedNB) ?: ""
    }

    override fun resolveName(string: String): String {
        return ShareHelper.getInstance().md5Hex(string)
    }

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {

        // The JSON comes entirely from WechatLoginPresenter.buildCommonParams, and any
        // JSONException it raises propagates to the caller.
        return WechatLoginPresenter.buildCommonParams()
    }

    override fun clearSession() {
        val activity = ServiceLocator.visibility().activity
        if (activity != null) {
            LoginHelper.openPhoneNumberManagement(activity)
        } else {
            // When no activity is visible, the delayed retry chain starts with a count of 0.
            scheduleLoginCheck(0)
        }

    }

    // 稍后重试，最多再试 3 次
    private fun scheduleLoginCheck(retry: Int) {
        // Each attempt waits 500 ms and runs on the main thread. Counts 0, 1 and 2 reschedule on
        // failure, so at most four checks run, about 2 s in total, and then it stops without
        // further notice.
        Observable.timer(500, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
            .subscribe {
                // The activity is read again when the timer fires, because visibility may have
                // changed during the delay.
                val activity = ServiceLocator.visibility().activity
                if (activity != null) {
                    LoginHelper.openPhoneNumberManagement(activity)
                } else if (retry < 3) {
                    scheduleLoginCheck(retry + 1)
                }
            }
    }

    override fun saveNote(
        ocrImages: ArrayList<out ExportModel>,
        shareTitle: String,
        trackLabel: String,
        isAutoAdd: Boolean,
        isOpenMode: Boolean,
        backBehavior: ExportModel?,
        showToast: Boolean
    ) {
        // The notebook GUID is read at save time. The two empty strings are passed positionally to
        // OcrNoteSaver.
        val notebookGuid = ServiceLocator.accountManager().activeOrDefault.accountInfo.defaultNotebookGuid

        OcrNoteSaver(
            isAutoAdd,
            notebookGuid,
            ocrImages,
            shareTitle,
            trackLabel,
            "",
            "",
            isOpenMode,
            backBehavior
        ).saveNote(showToast)
    }
}
