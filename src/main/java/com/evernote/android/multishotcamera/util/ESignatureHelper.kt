/*
 * Utility object for signature images: it stores a signature's color string in the image's EXIF
 * UserComment tag and reads it back with a black fallback. It turns a photographed signature into
 * a transparent bitmap by comparing each pixel with the palette's dominant color.
 * transparentBitmap and transparentBitmapIO both go through transparentFromPalette, which hands a
 * per-pixel rule to changeESignatureColor; the IO variant runs palette generation and the pixel
 * pass through ioOperate on the io scheduler. It also holds tracking helpers, the selectable
 * COLORS list and screen-dimension helpers, and keeps no state between calls.
 */
package com.evernote.android.multishotcamera.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.RectF
import android.util.Log
import android.util.TypedValue
import androidx.exifinterface.media.ExifInterface
import androidx.palette.graphics.Palette
import com.evernote.android.multishotcamera.R
import com.obnevio.scannable.TrackingHelper
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest

object ESignatureHelper {

    /**
     * The standard EXIF tag used here to hold the signature's hex color string alongside the image
     * file.
     */
    private const val EXIF_USER_TAG = "UserComment"
    const val DEFAULT_COLOR = "#000000"
    const val ADD_ESIGNATURE_OFFER_CODE = "add_signature"
    const val SAVE_ESIGNATURE_OFFER_CODE = "save_signature"

    const val SAVE_SIGNATURE_FROM_BOX = "save_signature_frombox"

    const val ADD_SIGNATURE_FROM_BOX = "add_signature_frombox"

    /**给文件写入颜色 */
    @JvmStatic
    fun saveColorToExif(path: String, color: String) {
        // Opening or saving the EXIF data can fail on a missing or unsupported file; the error is
        // only logged and the caller gets no signal.
        runCatching {
            val exif = ExifInterface(path)
            exif.setAttribute(EXIF_USER_TAG, color)
            exif.saveAttributes()
        }.onFailure {
            // 5 为 warn 级别
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, it, "【ESignature】 saveColorToExif onFailure")
            }
        }
    }

    /**获取文件里的颜色，未解析出来用默认色 */
    @JvmStatic
    fun getColorInExif(path: String): String {
        // The result is null both when reading fails and when the tag is absent, and both cases
        // fall back to black.
        val colorFromExif = runCatching {
            val exif = ExifInterface(path)
            exif.getAttribute(EXIF_USER_TAG)
        }.onFailure {
            if (LogForest.isLoggable(Log.WARN, null)) {
                LogForest.log(Log.WARN, null, it, "【ESignature】 getColorInExif onFailure")
            }
        }.getOrNull()

        return colorFromExif ?: DEFAULT_COLOR
    }

    fun trackEdit(label: String) {
        track("edit_signature", label)
    }

    fun trackAdd(label: String) {
        track("add_signature", label)
    }

    /**
     * Every signature event uses the fixed category "signature", with the action and label chosen
     * by the caller.
     */
    fun track(action: String, label: String) {
        TrackingHelper.trackEvent("signature", action, label)
    }

//region 处理业务相关
    @JvmStatic
    val COLORS = arrayListOf(
        "#000000",
        "#1373BE",
        "#FC1A10",
        "#FFFFFF",
        "#6E3701",
        "#FD852D",
        "#FEF52D",
        "#94EC2E",
        "#29C542",
        "#3EDDC2",
        "#025DD5",
        "#7D1ACA",
        "#C11DB4",
        "#FD4DAC"
    )

    /**
     * CENTER scaling keeps the aspect ratio and fits the whole image inside the target size, so
     * one side may come out smaller than requested; on any failure the original bitmap is returned
     * unchanged.
     */
    fun Bitmap.scaledBitmap(toWidth: Int, toHeight: Int): Bitmap {
        return runCatching {
            val matrix = Matrix().apply {
                setRectToRect(
                    RectF(0f, 0f, this@scaledBitmap.width.toFloat(), this@scaledBitmap.height.toFloat()),
                    RectF(0f, 0f, toWidth.toFloat(), toHeight.toFloat()),
                    Matrix.ScaleToFit.CENTER
                )
            }

            Bitmap.createBitmap(
                this@scaledBitmap,
                0,
                0,
                this@scaledBitmap.width,
                this@scaledBitmap.height,
                matrix,
                true
            )
        }.getOrDefault(this)
    }

    /**转透明图 */
    @JvmStatic
    fun transparentBitmap(
        bitmap: Bitmap,
        sampleColor: String = DEFAULT_COLOR,
        similarity: Float = 0.8f,
        onResult: (Bitmap?) -> Unit
    ) {
        // Palette generation with a listener runs asynchronously, so onResult arrives later;
        // runCatching only covers failures while starting it.
        runCatching {
            Palette.from(bitmap).generate { palette ->
                onResult.invoke(transparentFromPalette(bitmap, palette, sampleColor, similarity))
            }
        }.onFailure {
            onResult.invoke(null)
        }
    }

    private fun transparentFromPalette(
        bitmap: Bitmap,
        palette: Palette?,
        sampleColor: String,
        similarity: Float
    ): Bitmap? {
        // When there is no palette or no dominant swatch, 0 is used as the background color, and
        // its RGB parts are all zero, so near-black pixels become transparent.
        val mainColor = palette?.getDominantColor(0) ?: 0
        val sampleColor2 = Color.parseColor(sampleColor)
        return changeESignatureColor(bitmap) {
            val mAppColor = getColorSimilarityByRGB(it, mainColor)
            // With a white background and similarity 0.8, a pixel of (250,250,250) scores (255 -
            // 5)/255 ≈ 0.98 and becomes transparent, while a black pixel scores 0 and is painted
            // the sample color.
            if (mAppColor >= similarity) {
                // 透明的白色
                0x00FFFFFF
            } else {
                sampleColor2
            }
        }
    }

    @JvmStatic
    fun transparentBitmapIO(
        bitmap: Bitmap?,
        sampleColor: String = DEFAULT_COLOR,
        similarity: Float = 0.8f,
        onResult: (Bitmap?) -> Unit
    ): Disposable? {
        // A null bitmap reports null to the callback at once, on the calling thread, and returns
        // no Disposable.
        bitmap ?: return onResult(null).let { null }
        // The palette and pixel conversion run on the io thread, and onResult runs on the main
        // thread.
        return ioOperate {
            // Wrapping in runCatching turns a failure into a Result value, so the subscriber
            // receives null instead of an error.
            runCatching {
                transparentFromPalette(bitmap, Palette.from(bitmap).generate(), sampleColor, similarity)
            }
        }.subscribe { onResult(it.getOrNull()) }
    }

    /**
     * Reads every pixel into an array, maps each through the block and writes them into a new
     * ARGB_8888 bitmap of the same size, leaving the source bitmap untouched; a null input returns
     * null.
     */
    fun changeESignatureColor(bitmap: Bitmap?, colorConvertBlock: (Int) -> Int): Bitmap? {
        bitmap ?: return null

        val width = bitmap.width
        val height = bitmap.height
        val colors = IntArray(width * height)

        // 获取原始像素数组
        bitmap.getPixels(colors, 0, width, 0, 0, width, height)

        // 修改像素颜色
        for (i in colors.indices) {
            colors[i] = colorConvertBlock.invoke(colors[i])
        }

        // 创建新的位图对象
        val modifiedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        modifiedBitmap.setPixels(colors, 0, width, 0, 0, width, height)

        return modifiedBitmap
    }

    /** 按 RGB 各分量的加权差值比较两种颜色的接近度*/
    private fun getColorSimilarityByRGB(rgb1: Int, rgb2: Int): Double {
        val r1 = Color.red(rgb1)
        val g1 = Color.green(rgb1)
        val b1 = Color.blue(rgb1)
        val r2 = Color.red(rgb2)
        val g2 = Color.green(rgb2)
        val b2 = Color.blue(rgb2)

        // The weights add up to 1.0, so the score runs from 0 for opposite colors to 1 for equal
        // RGB; alpha is not compared.
        val distance = (
            255 - Math.abs(r1 - r2) * 0.297 -
                Math.abs(g1 - g2) * 0.593 -
                Math.abs(b1 - b2) * 0.11
            ) / 255

        return distance
    }
//endregion

    @JvmStatic
    fun <T> ioOperate(operateBlock: () -> T): Observable<T> {
        // Emits the block's single result and completes, running the work on the io scheduler and
        // delivering it on the Android main thread; errors are logged.
        return Observable.create<T> { emitter ->
            emitter.onNext(operateBlock.invoke()!!)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn {
                if (LogForest.isLoggable(Log.WARN, null)) {
                    LogForest.log(Log.WARN, null, it, "ioOperate onErrorReturn")
                }
                null
            }
    }

    /**
     * Converts density-independent pixels using the display density, for example 16 dp at density
     * 2.0 gives 32.0.
     */
    fun dp2px(context: Context, value: Int): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            context.resources.displayMetrics
        )
    }

    fun Context.getSystemActionBarHeightInPixels(): Float {
        val typedValue = TypedValue()
        // Reads actionBarSize from the current theme and converts it to whole pixels; the
        // library's default action bar height is used when the attribute cannot be resolved.
        return if (theme.resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            TypedValue.complexToDimensionPixelSize(
                typedValue.data,
                resources.displayMetrics
            ).toFloat()
        } else {
            // 如果无法获取系统主题属性，使用默认值
            resources.getDimension(R.dimen.abc_action_bar_default_height_material)
        }
    }

    fun Context.getStatusBarHeight(): Int {
        var result = 0
        // getIdentifier returns 0 when the system resource is not found, which leaves the height
        // at 0.
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun Context.getNavigationBarHeight(): Int {
        var navigationBarHeight = 0
        val rid: Int =
            resources.getIdentifier(
                "config_showNavigationBar",
                "bool",
                "android"
            )
        // config_showNavigationBar must exist and be true.
        if (rid != 0 && resources.getBoolean(rid)) {
            val resourceId: Int =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            // The height is read only when the system flag says a navigation bar is shown;
            // otherwise 0 is returned.
            navigationBarHeight = resources.getDimensionPixelSize(resourceId)
        }
        return navigationBarHeight
    }
}
