package identity.photo.config

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment
import com.obnevio.selroria.bean.IdPhotoSpec
import app.AppContext

/**
 * Settings, resources, tracking and account data that the photo screens read from the host
 * application.
 */
interface PhotoConfig {

    fun init(context: Context)

    fun getPadding(context: Context): Int

    fun getMarginSize(context: Context): Int

    fun getTextSize(context: Context): Int

    fun getCornerRadius(context: Context): Int

    fun getDefaultSpecIndex(): Int?

    fun getSpecs(): List<IdPhotoSpec>?

    fun getWidth(context: Context): Int

    fun getHeight(context: Context): Int

    fun getSupportedFormats(): List<String>?

    fun createShareFragment(shareUrl: String?, needAutoSave: Boolean): Fragment

    fun trackEvent(category: String, action: String, label: String?)

    fun trackEventWithParams(category: String, action: String, label: String?, params: Map<String, String>)

    fun share(activity: Activity?, trackLabel: String)

    fun openPicker(activity: Activity?)

    fun isLoggedIn(): Boolean

    fun getDeviceId(): String

    fun getUserId(): String

    fun getToken(): String

    fun getAppKey(): String

    fun getChannel(): String

    fun getVersion(): Int

    fun getAppVersion(): String

    fun isDebug(): Boolean

    fun openUrl(activity: Activity?, url: String?)

    fun preload(context: Context)

    fun getFrameColor(context: Context): Int

    fun getLaserDrawable(context: Context): Drawable

    fun getPrimaryColor(context: Context): Int

    fun getSecondaryColor(context: Context): Int

    fun getTitleColor(context: Context): Int

    fun getSubtitleColor(context: Context): Int

    fun getBackgroundDrawable(context: Context): Drawable

    fun getRequestCode(): Int

    fun getCloseDrawable(context: Context): Drawable

    fun getMaxCount(): Int

    fun getTipDrawable(context: Context): Drawable

    fun getTipColor(context: Context): Int

    fun getLineColor(context: Context): Int

    fun getButtonColor(context: Context): Int

    fun getMode(): Int

    fun getBackgroundValue(context: Context): Int

    fun getTextColor(context: Context): Int

    fun getDefaultTextColor(context: Context): Int

    fun startLaser(context: Context)

    fun getHintColor(context: Context): Int

    fun getDividerDrawable(context: Context): Drawable

    // Lazily takes the config from the application, which provides it.
    class PhotoConfigHolder {

        companion object {

            /**
             * Set on the first obtain() and reused after that.
             */
            private var config: PhotoConfig? = null

            private fun loadConfig(): PhotoConfig {
                // The application must implement PhotoConfigProvider, or this cast throws
                // ClassCastException.
                if (config == null) {
                    config = (AppContext.getApplication() as PhotoConfigProvider).provide()
                }
                // Never null here, because provide() returns a non-null PhotoConfig.
                return config!!
            }

            @JvmStatic
            fun obtain(): PhotoConfig {
                return loadConfig()
            }
        }

    }

    /**
     * The application implements this to hand its PhotoConfig to PhotoConfigHolder.
     */
    interface PhotoConfigProvider {

        fun provide(): PhotoConfig

    }
}
