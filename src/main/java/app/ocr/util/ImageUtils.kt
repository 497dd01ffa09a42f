/*
 * Prepares images and text for the OCR screens. It copies text to the clipboard with a toast,
 * builds thumbnails of a set size, and turns an image file into a Base64 JPEG string under a size
 * limit. readImageAsBase64 shrinks the image on disk with compressFileInPlace before encoding, so
 * the source file is overwritten at lower resolution. Most failures come back as an empty string
 * or false rather than as an exception.
 */
package app.ocr.util

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.AppContext
import app.logging.LogForest
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.R
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

/**
 * 图片和位图操作的辅助方法
 */
object ImageUtils {

    /**
     * 将文本拷贝至剪切板
     *
     * @param context 用于获得剪切板服务的上下文
     * @param text    要拷贝的文本
     * @return true-拷贝成功
     */
    private fun copyToClipboard(context: Context, text: String): Boolean {
        try {
            // Any failure, including the service cast, is logged through LogForest and returned as
            // false, which copyTextWithToast turns into the failure toast.
            val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", text)
            clipboard.setPrimaryClip(clip)
            return true
        } catch (ex: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "copyTextToClipboard: $ex")
            }
            return false
        }

    }

    /**
     * Base64 编码图片
     *
     * @param file 图像文件
     * @return Base64 后的图像字节流
     */
    private fun encodeImageToBase64(file: File?): String {
        if (file == null) {
            return ""
        }
        try {
            // Re-encodes the image as JPEG at quality 75, whatever its source format. If
            // decodeFile returns null, compress throws; the exception is caught and an empty
            // string is returned.
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            val stream = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream)
            val data = stream.toByteArray()
            stream.flush()
            stream.close()
            // Base64.DEFAULT inserts line breaks, and these count toward the length that
            // readImageAsBase64 checks.
            return Base64.encodeToString(data, Base64.DEFAULT)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 提取图片的缩略图
     *
     * @param imagePath 图像文件路径
     * @param width     生成的缩略图的宽度
     * @param height    生成的缩略图的高度
     * @return 缩略图
     */
    private fun extractThumbnail(imagePath: String, width: Int, height: Int): Bitmap {
        val options = BitmapFactory.Options()
        // This first decode only reads the dimensions into outWidth and outHeight and allocates no
        // pixels.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, options)
        options.inJustDecodeBounds = false
        // The sample size is the smaller of the two integer ratios, so neither side drops below
        // the target. A 4000x3000 image for a 200x200 thumbnail gives ratios 20 and 15, so 15 is
        // used; the decoder may round it down to a power of two.
        val beWidth = options.outWidth / width
        val beHeight = options.outHeight / height
        var beSample = 1
        if (beWidth >= beHeight)
            beSample = beHeight
        else
            beSample = beWidth

        // A ratio of zero or less falls back to 1, meaning full size. This happens when the image
        // is smaller than the target or its bounds could not be read.
        options.inSampleSize = if (beSample > 0) beSample else 1
        val bitmap = BitmapFactory.decodeFile(imagePath, options)
        // Center-crops to exactly width by height. OPTIONS_RECYCLE_INPUT lets it recycle the
        // intermediate bitmap.
        return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT)
    }

    /**
     * 压缩原文件
     * @param originFile 原文件
     * @param inSampleSize 压缩比例因子
     */
    fun compressFileInPlace(originFile: File, inSampleSize: Int) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        var bitmap = BitmapFactory.decodeFile(originFile.absolutePath, options)
        options.inJustDecodeBounds = false
        // An inSampleSize of 2 halves each side, so a 4000x3000 image is rewritten as 2000x1500.
        // The JPEG is built in memory at quality 100 before the original file is opened for
        // writing, and write errors are printed, not thrown.
        options.inSampleSize = inSampleSize
        bitmap = BitmapFactory.decodeFile(originFile.absolutePath, options)
        val stream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream)
        try {
            FileOutputStream(originFile).use {
                it.write(stream.toByteArray())
                it.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 将文本拷贝到粘贴板中并给出提示
     *
     * @param text 要拷贝的文本
     */
    fun copyTextWithToast(activity: Activity, text: String) {
        if (copyToClipboard(activity, text)) {
            ToastUtils.showLong(R.string.ocr_toast_copy_success)
        } else {
            ToastUtils.showLong(R.string.ocr_toast_copy_fail)
        }
    }

    /**
     * 从文件读取图片并作Base64编码
     *
     * @param imagePath 图像文件路径
     * @return Base64编码后的图像
     */
    fun readImageAsBase64(imagePath: String): String {
        if (imagePath.isEmpty()) {
            return ""
        }
        val file = File(imagePath)
        if (!file.exists() || !file.isFile) {
            return ""
        }
        // Halves the file until it is at most 4 * 1024 * 1024 bytes. If a pass leaves the size
        // unchanged, further passes cannot help, so it returns an empty string instead of looping.
        while (file.length() > 4 * 1024 * 1024) {
            val sizeBefore = file.length()
            compressFileInPlace(file, 2)
            if (file.length() == sizeBefore) {
                return ""
            }
        }
        try {
            // The Base64 text has its own limit. While it is 4 * 1024 * 1024 characters or longer,
            // the file is halved again and re-encoded. Base64 output is about four thirds of the
            // JPEG bytes plus line breaks, so a file under the byte limit can still be over this
            // one.
            var imgBase64 = encodeImageToBase64(file)
            if (!TextUtils.isEmpty(imgBase64)) {
                while (imgBase64.length >= 4 * 1024 * 1024) {
                    compressFileInPlace(file, 2)
                    imgBase64 = encodeImageToBase64(file)
                }
            }
            return imgBase64
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取指定图片的缩略图
     *
     * @param imgPath 图像文件路径
     * @return 缩略图的位图
     */
    fun getThumbnail(imgPath: String): Bitmap {
        // The target size comes from the ocr_thumbnail_width and ocr_thumbnail_height dimension
        // resources, in pixels.
        return extractThumbnail(imgPath, AppContext.getContext().resources.getDimensionPixelSize(R.dimen.ocr_thumbnail_width),
                AppContext.getContext().resources.getDimensionPixelSize(R.dimen.ocr_thumbnail_height))
    }

}
