package scanner.api

import account2.Account2
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.ScannerUser
import app.AppContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Interface providing required data access for ScannerLibrary
 */
interface ScannerApi {
    /**
     * Get current auth token
     */
    fun getToken(): String


    /**
     * Check if user is logged in
     */
    fun isLoggedIn(): Boolean

    /**
     * Get current account ID
     */
    fun getUserId(): String?

    /**
     * Get current account name for documents
     */
    fun getAccountName(): String

    /**
     * Get ScannerUser with account info
     */
    fun getScannerUser(): ScannerUser?

    /**
     * Save documents as a note
     */
    fun saveNote(result: ArrayList<out ExportModel>, accountName: String, noteGuid: String, forceCreate: Boolean, isBatch: Boolean = false, model:ExportModel? = null,showDialog: Boolean = true)

    /**
     * Record analytics event
     */
    fun recordEvent(category: String, action: String, label: String)

    /**
     * Set current mode
     */
    fun setMode(mode: Int)

    /**
     * Convert current session data to JSON
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject

    /**
     * Resolve localized name resource
     */
    fun resolveName(name: String): String

    /**
     * Send a request
     */
    fun sendRequest(mUrl: String, extraString: String, method: String?, headers: Map<String, String?>?)

    /**
     * Get account information
     */
    fun getAccount(): Account2?

    /**
     * Clear session data
     */
    fun clearSession()

    fun setLastSyncTime(time: Long)

    /**
     * Holder for singleton instance
     */
    class ScannerApiHolder {
        companion object Holder {
            private var instance: ScannerApi? = null

            /**
             * Created on the first call and cached, so later calls return the same instance
             * without asking the provider again.
             */
            fun get(): ScannerApi {
                if (instance == null) {
                    // The Application must implement ScannerApiProvider, or this cast throws
                    // ClassCastException.
                    val provider = AppContext.getApplication() as ScannerApiProvider
                    instance = provider.getApi()
                }
                // Cannot be null here because getApi returns a non-null ScannerApi.
                return instance!!
            }
        }
    }

    /**
     * Interface for provider implementations
     */
    interface ScannerApiProvider {
        /**
         * Called by ScannerApiHolder.get only while no instance is cached.
         */
        fun getApi(): ScannerApi
    }
}
