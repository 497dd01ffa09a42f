/*
 * Small view helpers: dp-to-pixel conversion, rounded GradientDrawable builders, a URI
 * read-permission check, and window setup for the status and navigation bar colors.
 */
package app.selroria

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.evernote.android.permission.PermissionManager
import com.evernote.android.permission.UriPermissionChecker
import com.evernote.android.permission.Permission

object ViewStyleUtils {

    @JvmStatic
    fun dpToPx(context: Context?, dpValue: Float): Int {
        // A null context yields 0, so drawables built from it get no rounding or stroke.
        if (context == null) {
            return 0
        }
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 rounds to the nearest pixel: 6dp at density 2.625 gives 15.75 + 0.5 = 16.25,
        // which becomes 16.
        return (dpValue * scale + 0.5f).toInt()
    }

    fun createRoundRect(radius: Float, color: Int, strokeWidth: Int = 0, strokeColor: Int = 0): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadius = radius
        drawable.setColor(color)
        // A stroke is added only for a positive width; the default strokeColor of 0 is fully
        // transparent.
        if (strokeWidth > 0) {
            drawable.setStroke(strokeWidth, strokeColor)
        }
        return drawable
    }

    fun createRoundRectWithRadii(radiusArray: FloatArray, color: Int): Drawable {
        val drawable = GradientDrawable()
        drawable.cornerRadii = radiusArray
        drawable.setColor(color)
        return drawable
    }

    fun canOpenWithStoragePermission(application: Application, intent: Intent): Boolean {
        // True only when the storage permission is not held and the intent grants read access to
        // its URI.
        return !PermissionManager.get().hasPermission(Permission.STORAGE) &&
                UriPermissionChecker.hasIntentUriPermission(
                        application, intent,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }

    fun applyStatusBarStyle(activity: Activity?, color: Int) {
        if (activity == null) {
            return
        }
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // A bar color takes effect only when system bar backgrounds are drawn and translucent
        // status is cleared, so both flags are set first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        //navigationBarColor设置为黑色
        window.navigationBarColor = Color.BLACK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = color
            if (Color.WHITE == color || Color.parseColor("#fcfcfc") == color || Color.parseColor("#F3F3F3") == color) {
                // The light status bar flag gives dark icons on white or either listed color; this
                // assignment replaces any other visibility flags on the decor view.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            window.statusBarColor = Color.TRANSPARENT
        }
    }

}
