/*
 * Small UI helpers: dp and sp to pixel conversion with round-to-nearest, a double-tap guard, debug
 * logging of heap and device memory, a preview scale factor clamped to 0.75–0.9, screen size
 * lookups, rendering a view into a bitmap and measuring text bounds. The only shared state is the
 * timestamp that checkTwice reads and writes. The two memory methods return nothing and only log
 * at debug level.
 */
package com.evernote.android.multishotcamera.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Log
import android.view.View
import app.logging.LogForest

object UiUtil {

    /**
     * Time in milliseconds of the latest checkTwice call; it starts at 0, so the first call
     * returns false.
     */
    var mLastOperationTime: Long = 0

    /**
     * Adding 0.5 before truncating rounds positive input to the nearest pixel, e.g. 10dp at
     * density 2.75 gives 27.5 + 0.5 = 28; a null context yields 0.
     */
    @JvmStatic
    fun dip2px(context: Context?, dpValue: Float): Int {
        return if (context == null) {
            0
        } else {
            val scale = context.resources.displayMetrics.density
            (dpValue * scale + 0.5f).toInt()
        }
    }

    /**
     * Returns true when called less than 300 ms after the previous call; the timestamp is
     * refreshed on both branches, so calls that keep coming under 300 ms apart keep returning
     * true.
     */
    fun checkTwice(): Boolean {
        return if (System.currentTimeMillis() - mLastOperationTime < 300) {
            mLastOperationTime = System.currentTimeMillis()
            true
        } else {
            mLastOperationTime = System.currentTimeMillis()
            false
        }
    }

    /**
     * Each value is cut to whole megabytes before combining; canUse (max minus total plus free) is
     * the room the heap can still grow plus the unused part of the allocated heap, and hasUsed is
     * total minus free.
     */
    fun getMaxMemoryInfo() {
        val mb: Long = 1024 * 1024
        //获取运行时信息
        val runtimeInfo = Runtime.getRuntime()
        //可调用的最大内存 byte
        val maxMemory = runtimeInfo.maxMemory()
        //已分配内存 byte
        val totalMemory = runtimeInfo.totalMemory()
        //剩余内存 byte
        val freeMemory = runtimeInfo.freeMemory()
        val log = LogForest
        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "MaxMemory max " + maxMemory / mb + "  ,total : " + totalMemory / mb
                    + " ,free: " + freeMemory / mb + " , canUse: " + (maxMemory / mb - totalMemory / mb + freeMemory / mb)
                    + ", hasUsed: " + (totalMemory / mb - freeMemory / mb))
        }
    }

    fun getRAMTotalMemorySize(context: Context) {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        val memTotalSize = memoryInfo.totalMem
        val memAvailSize = memoryInfo.availMem
        val log = LogForest
        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "#####memTotalSize = " + memTotalSize / (1024 * 1024) + " ，，，，，memAvailSize = " + memAvailSize / (1024 * 1024))
        }
    }

    /**
     * Each axis ratio is target size over frame size; when rotationAngle % 180 is non-zero (90,
     * 270 or -90), width and height swap before dividing.
     */
    fun getScale(frameWidth: Int,
                 frameHeight: Int,
                 rotationAngle: Int,
                 width: Int,
                 height: Int): Float {
        val log = LogForest
        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "frameWidth=" + frameWidth + ", frameHeight=" + frameHeight + ", width=" + width + ", height=" + height + ", rotationAngle=" + rotationAngle)
        }

        val angle = rotationAngle % 180
        val scaleX = if (angle == 0) width.toFloat() / frameWidth else height.toFloat() / frameWidth
        val scaleY = if (angle == 0) height.toFloat() / frameHeight else width.toFloat() / frameHeight
        // If both ratios are below 1 the larger wins, otherwise the smaller; e.g. frame 1000x2000
        // with width 800 and height 1000 at angle 0 gives scaleX 0.8 and scaleY 0.5, so 0.8.
        var scale = if (if (scaleX < 1 && scaleY < 1) scaleX > scaleY else scaleX < scaleY) scaleX else scaleY

        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "scaleX = " + scaleX + ", scaleY = " + scaleY + ", scale = " + scale)
        }
        // The result is then clamped into 0.75..0.9, so 0.8 passes unchanged while 0.5 would
        // become 0.75.
        if (scale > 0.9f) {
            scale = 0.9f
        }
        if (scale < 0.75f) {
            scale = 0.75f
        }
        return scale
    }

    /**
     * Same rule with the screen's pixel size as the frame; e.g. screen 1080x1920 with width 1080
     * and height 1440 gives 1.0 and 0.75, not both below 1, so 0.75. A null context returns 0
     * without clamping.
     */
    fun getScale(context: Context?,
                 rotationAngle: Int,
                 width: Int,
                 height: Int): Float {
        if (context == null) return 0F
        val metric = context.resources.displayMetrics
        // 屏幕宽度（像素）
        val screenWidth: Int = metric.widthPixels
        // 屏幕高度（像素）
        val screenHeight: Int = metric.heightPixels
        val log = LogForest
        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "width=" + width + ", height=" + height + ", screenWidth=" + screenWidth + ", screenHeight=" + screenHeight + ", rotationAngle=" + rotationAngle)
        }

        val angle = rotationAngle % 180
        val scaleX = if (angle == 0) width.toFloat() / screenWidth else height.toFloat() / screenWidth
        val scaleY = if (angle == 0) height.toFloat() / screenHeight else width.toFloat() / screenHeight
        var scale = if (if (scaleX < 1 && scaleY < 1) scaleX > scaleY else scaleX < scaleY) scaleX else scaleY

        if (log.isLoggable(Log.DEBUG, null)) {
            log.log(Log.DEBUG, null, null, "scaleX = " + scaleX + ", scaleY = " + scaleY + ", scale = " + scale)
        }
        if (scale > 0.9f) {
            scale = 0.9f
        }
        if (scale < 0.75f) {
            scale = 0.75f
        }
        return scale
    }

    fun getScreenWidth(mActivity: Activity): Int {
        val display = mActivity.windowManager.defaultDisplay
        return display.width
    }

    fun getScreenHeight(mActivity: Activity): Int {
        val display = mActivity.windowManager.defaultDisplay
        return display.height
    }

    /**
     * Paints white, then the view, into a bitmap of the view's current size; before layout that
     * size is 0, createBitmap throws, and the catch leaves null to return.
     */
    fun loadBitmapFromView(v: View): Bitmap? {
        var b: Bitmap? = null
        try {
            b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            if (b != null) {
                val c = Canvas(b)
                c.drawColor(Color.WHITE)
                v.draw(c)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        return b
    }

    /**
     * Uses the tight glyph bounds of the whole string rather than font line metrics; an empty
     * string gives 0.
     */
    fun measureTextHeight(str: String, paint: Paint): Int {
        val bounds = Rect()
        paint.getTextBounds(str, 0, str.length, bounds)
        return bounds.height()
    }

    fun measureTextWidth(str: String, paint: Paint): Int {
        val bounds = Rect()
        paint.getTextBounds(str, 0, str.length, bounds)
        return bounds.width()
    }

    fun sp2px(context: Context, spValue: Float): Int {
        val fontScale = context.resources.displayMetrics.scaledDensity
        return (spValue * fontScale + 0.5f).toInt()
    }
}
