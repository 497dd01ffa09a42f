/*
 * Lists what the scanner module takes from the host app: account and login state, auth token, user
 * name, note export, event tracking, URL resolution, account info and sync bookkeeping. The nested
 * holder resolves one implementation from the application component on the first getService call
 * and returns that cached instance afterwards.
 */
package scanner

import com.evernote.client.Account2
import app.AppContext
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.ScannerUser

import org.json.JSONException
import org.json.JSONObject

interface ScannerService {

    interface ScannerServiceFactory {
        fun getService(): ScannerService
    }

    class ScannerServiceHolder {

        companion object ScannerServiceAccessor {
            private var service: ScannerService? = null

            fun getService(): ScannerService = resolveService()

            // Lazily obtains the service from the application component
            private fun resolveService(): ScannerService {
                if (service == null) {
                    // The cast throws ClassCastException when the component lacks
                    // ScannerServiceFactory, and the field then stays null for the next attempt.
                    service = (AppContext.getComponent() as ScannerServiceFactory).getService()
                }
                return service!!
            }
        }
    }

    val host: String

    fun getAccount(): Account2?

    fun isLoggedIn(): Boolean

    fun getAuthToken(): String

    fun getUserName(): String

    fun getScannerUser(): ScannerUser?

    fun saveNote(
        modelList: ArrayList<out ExportModel>,
        fileName: String,
        fileType: String,
        isSingle: Boolean,
        isDebugMode: Boolean = false,
        sceneModel: ExportModel? = null,
        isPng: Boolean = true,
    )

    /**
     * Label and the value map are both nullable, so implementations must accept calls that carry
     * only a category and an action.
     */
    fun trackEvent(category: String, action: String, label: String?, value: Map<String, String>?)

    fun resolveUrl(string: String): String

    fun setAccountInfo(appId: String, accountName: String, accountId: String)

    fun setSyncState(state: Int)

    fun setLastSyncTime(time: Long)

    @Throws(JSONException::class)
    fun getJsonPayload(): JSONObject

    fun clear()
}
