package invoicead

import com.evernote.Evernote
import com.evernote.PreferenceStore
import com.evernote.android.multishotcamera.MagicConstants
import config.ConfigManager

/**
 * The invoice ad on the upgrade screen: its link comes from the remote config (empty when none is
 * configured), and the user can close it for good.
 */
object InvoiceAdManager {
    private const val PREFS_FILE = "invoice_ad"
    private const val KEY_ENABLED = "invoice_ad_enabled"

    @JvmStatic
    fun getUrl(): String = ConfigManager.getInstance().getValue(MagicConstants.SCANNER_INVOICE_URL, "") ?: ""

    @JvmStatic
    fun isEnabled(): Boolean =
        PreferenceStore.getPreferencesFile(Evernote.getAppContext(), PREFS_FILE).getBoolean(KEY_ENABLED, true)

    @JvmStatic
    fun setEnabled(enabled: Boolean) {
        PreferenceStore.getPreferencesFile(Evernote.getAppContext(), PREFS_FILE).edit().putBoolean(KEY_ENABLED, enabled).apply()
    }
}
