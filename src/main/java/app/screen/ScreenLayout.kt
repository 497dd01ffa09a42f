/*
 * Screen helpers: the shortest side comes from the display metrics in pixels, and tablet layout
 * means a large screen as judged by ScreenUtil, held in landscape.
 */
package app.screen

import android.content.Context
import app.scan.isLandscape
import com.evernote.util.ScreenUtil

object ScreenLayout {
    /**
     * 返回屏幕尺寸中更小的边
     */
    fun getShortestSide(context: Context): Int {
        val metrics = context.resources.displayMetrics
        val width = metrics.widthPixels
        val height = metrics.heightPixels
        // For a 1080 by 2400 pixel display this returns 1080.
        return if (width >= height) height else width
    }

    /**
     * 是否为大屏且横屏
     */
    fun isTabletLayout(context: Context): Boolean {
        return isLargeScreen(context) && context.isLandscape
    }

    /**
     * 是否大屏布局
     */
    fun isLargeScreen(context: Context): Boolean {
        return ScreenUtil.isTablet2() || ScreenUtil.isLargeScreenLayout()
    }
}
