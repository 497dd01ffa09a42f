package app.update

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager
import com.evernote.common.library.R

/**
 * Status bar & navigation bar style.
 */
object StatusBarStyler {

    /**
     * Set Status bar color.
     */
    fun applyStatusBarColor(activity: Activity?, color: Int) {
        // A null activity is ignored and no window is touched.
        if (activity == null) {
            return
        }
        val window = activity.window
        // Without this flag the window does not draw the system bar backgrounds, so the bar colors
        // set below would not show.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.navigationBarColor = Color.BLACK
        // Set status bar color, and use dark status bar icons when the color is white or the background color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.statusBarColor = color
            if (color == Color.WHITE ||
                color == activity.resources.getColor(R.color.redesign_color_bg)
            ) {
                // Assignment replaces any systemUiVisibility flags already set.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            // Light status bar icons need M, so older versions ignore color and use gray.
            window.statusBarColor = activity.resources.getColor(R.color.redesign_color_gray)
        }
    }
}
