/*
 * Declares what a host application supplies to the identity photo module: sizes, colours and
 * drawables with module defaults, plus abstract hooks for specs, formats, sharing, tracking, login
 * and device data, URLs, preloading and the laser. Callers reach the single instance through
 * PhotoConfigHolder.obtain. On first use, it casts the Application to PhotoConfigProvider, asks it
 * to provide the config, and caches the result for all later calls. A host must implement every
 * member without a body and may override the rest.
 */
package identity.photo.config

import android.app.Activity
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.IdPhotoSpec
import app.AppContext

interface PhotoConfig {

    // The styling members below have defaults (this module's identity resources) so that a host
    // overrides only what it restyles. Several are read under other meanings than their names:
    // getTextSize, getCornerRadius, getFrameColor, getTitleColor, getHintColor and
    // getBackgroundValue as colours, getMode as a colour resource id, getMaxCount as a drawable
    // resource id.

    fun init(context: Context)

    /**
     * This is 16 dp in pixels, truncated by toInt: at density 2.0 it gives 32, and at 2.625 it
     * gives 42.
     */
    fun getPadding(context: Context): Int = (16 * context.resources.displayMetrics.density).toInt()

    /**
     * This is 12 dp truncated toward zero: at density 2.625, 31.5 becomes 31.
     */
    fun getMarginSize(context: Context): Int = (12 * context.resources.displayMetrics.density).toInt()

    fun getTextSize(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_31A6C7)

    fun getCornerRadius(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_F3F3F3)

    /**
     * The nullable return types here and in getSpecs and getSupportedFormats let a host report no
     * value, so callers must handle null.
     */
    fun getDefaultSpecIndex(): Int?

    fun getSpecs(): List<IdPhotoSpec>?

    fun getWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    /**
     * Width and height default to the whole display in pixels from the context's display metrics,
     * not to any view's size.
     */
    fun getHeight(context: Context): Int = context.resources.displayMetrics.heightPixels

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

    fun getFrameColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_31A6C7)

    /**
     * The !! turns a missing drawable into a NullPointerException here instead of a null return;
     * getCloseDrawable and getTipDrawable behave the same way.
     */
    fun getLaserDrawable(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.identity_img_laser)!!

    fun getPrimaryColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_31A6C7)

    fun getSecondaryColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_26A7C7)

    fun getTitleColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_333333)

    fun getSubtitleColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_A3A3A3)

    /**
     * A new ColorDrawable is built on every call, so callers never share one drawable's state;
     * getDividerDrawable does the same.
     */
    fun getBackgroundDrawable(context: Context): Drawable = ColorDrawable(ContextCompat.getColor(context, R.color.identity_white))

    fun getRequestCode(): Int

    fun getCloseDrawable(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.identity_back)!!

    fun getMaxCount(): Int = R.drawable.identity_img_laser

    fun getTipDrawable(context: Context): Drawable = ContextCompat.getDrawable(context, R.drawable.identity_dot_tip)!!

    fun getTipColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_FF6161)

    fun getLineColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_F3F3F3)

    fun getButtonColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_31A6C7)

    fun getMode(): Int = R.color.identity_color_31A6C7

    fun getBackgroundValue(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_31A6C7)

    fun getTextColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_333333)

    fun getDefaultTextColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_3F3F3F)

    fun startLaser(context: Context)

    fun getHintColor(context: Context): Int = ContextCompat.getColor(context, R.color.identity_color_A3A3A3)

    fun getDividerDrawable(context: Context): Drawable = ColorDrawable(ContextCompat.getColor(context, R.color.identity_color_F3F3F3))

    // Lazily takes the config from the application, which provides it.
    class PhotoConfigHolder {

        companion object {

            /**
             * Cache for the provided config; it stays null until the first obtain.
             */
            private var config: PhotoConfig? = null

            private fun loadConfig(): PhotoConfig {
                if (config == null) {
                    // Throws ClassCastException if the Application does not implement
                    // PhotoConfigProvider, and then nothing is cached.
                    config = (AppContext.getApplication() as PhotoConfigProvider).provide()
                }
                // Once set, config is returned as is, and provide() is not called again.
                return config!!
            }

            /**
             * JvmStatic lets Java callers write PhotoConfigHolder.obtain() without going through
             * Companion.
             */
            @JvmStatic
            fun obtain(): PhotoConfig {
                return loadConfig()
            }
        }

    }

    /**
     * Found only by casting the Application in loadConfig, so the application class itself must
     * implement this interface.
     */
    interface PhotoConfigProvider {

        fun provide(): PhotoConfig

    }
}
