package com.obnevio.scannable

import com.evernote.client.Account2
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.ScannerUser
import org.json.JSONException
import org.json.JSONObject
import scanner.ScannerService
import scanner.api.ScannerApi

/**
 * Implements ScannerService over the app's ScannerApi (the same environment the text-recognition
 * screens use), so both faces of the scanner library read the same account and save the same way.
 */
class ScannerServiceBridge : ScannerService {

    private val api: ScannerApi
        get() = ScannerApi.ScannerApiHolder.get()

    override val host: String
        get() = ServiceLocator.accountManager().activeOrDefault.accountInfo.serviceUrl

    override fun getAccount(): Account2? {
        val accountManager = ServiceLocator.accountManager()
        return if (accountManager.hasActiveAccount()) accountManager.activeOrDefault else null
    }

    override fun isLoggedIn(): Boolean = api.isLoggedIn()

    override fun getAuthToken(): String = ServiceLocator.accountManager().activeOrDefault.authToken

    override fun getUserName(): String = api.getAccountName()

    override fun getScannerUser(): ScannerUser? = api.getScannerUser()

    override fun saveNote(
        modelList: ArrayList<out ExportModel>,
        fileName: String,
        fileType: String,
        isSingle: Boolean,
        isDebugMode: Boolean,
        sceneModel: ExportModel?,
        isPng: Boolean,
    ) {
        api.saveNote(modelList, fileName, fileType, isSingle, isDebugMode, sceneModel, isPng)
    }

    override fun trackEvent(category: String, action: String, label: String?, value: Map<String, String>?) {
        api.sendRequest(category, action, label, value)
    }

    override fun resolveUrl(string: String): String = api.resolveName(string)

    override fun setAccountInfo(appId: String, accountName: String, accountId: String) {
        // The app keeps its accounts in its own account manager; the library's copy is not needed.
    }

    override fun setSyncState(state: Int) {
        api.setMode(state)
    }

    override fun setLastSyncTime(time: Long) {
        api.setLastSyncTime(time)
    }

    @Throws(JSONException::class)
    override fun getJsonPayload(): JSONObject = api.toJson()

    override fun clear() {
        api.clearSession()
    }
}
