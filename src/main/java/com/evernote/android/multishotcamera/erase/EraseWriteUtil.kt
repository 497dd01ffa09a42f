/*
 * Prepares image files for an erase-write request. compressImageForEraseWrite rewrites the file in
 * place as JPEG: first it lowers quality until the file is under ERASE_IMG_MAX_SIZE bytes, then it
 * downsamples when either side reaches MAX_PIXELS. encodeImg2Base64 reads a file without changing
 * it and returns its JPEG bytes as Base64, lowering quality until the string fits the same limit.
 * Failures are caught and printed; the encoding path then returns an empty string.
 */
package com.evernote.android.multishotcamera.erase

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import app.logging.LogForest
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

object EraseWriteUtil {


    /**
     * 图片按质量80重新压缩，像素超过最大值时同时降采样
     */
    private fun compressImageQuality(path: String) {
        try {
            // The bounds-only decode reads the width and height without allocating pixels.
            val newOpts = BitmapFactory.Options()
            newOpts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, newOpts)
            val imageWidth = newOpts.outWidth
            val imageHeight = newOpts.outHeight

            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - " + "eraseWrite imageWidth = $imageWidth, imageHeight = $imageHeight")
            }
            // The sample size doubles because BitmapFactory uses powers of two. For example, a
            // 10000x3000 image gives 10000/2 = 5000 > 4096, then 10000/4 = 2500, so sampleSize is
            // 4 and the decoded image is about 2500x750.
            var sampleSize = 1
            if (imageWidth > EraseConstants.MAX_PIXELS || imageHeight > EraseConstants.MAX_PIXELS) {
                while (imageWidth / sampleSize > EraseConstants.MAX_PIXELS || imageHeight / sampleSize > EraseConstants.MAX_PIXELS) {
                    sampleSize *= 2
                }
            }

            newOpts.inJustDecodeBounds = false
            newOpts.inSampleSize = sampleSize
            // If the file cannot be decoded, bitmap is null and compress throws. The catch below
            // then leaves the file untouched.
            val bitmap = BitmapFactory.decodeFile(path, newOpts)

            val baos = ByteArrayOutputStream()
            // The output is always JPEG, whatever the input format was.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos)
            baos.close()
            bitmap.recycle()

            val file = File(path)
            // Opening the stream truncates the source file, which is why encoding into memory
            // happens first.
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 图片压缩到像素低于目标值
     */
    private fun compressImageSize(path: String) {
        try {
            val newOpts = BitmapFactory.Options()
            newOpts.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, newOpts)
            val imageWidth = newOpts.outWidth
            val imageHeight = newOpts.outHeight

            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - " + "eraseWrite imageWidth = $imageWidth, imageHeight = $imageHeight")
            }
            var sampleSize = 1
            // This check uses >= where compressImageQuality uses >. A 4096x3000 image therefore
            // passes it, keeps sampleSize 1, and is still re-encoded at quality 90.
            if (imageWidth >= EraseConstants.MAX_PIXELS || imageHeight >= EraseConstants.MAX_PIXELS) {
                while (imageWidth / sampleSize > EraseConstants.MAX_PIXELS || imageHeight / sampleSize > EraseConstants.MAX_PIXELS) {
                    sampleSize *= 2
                }
            } else {
                // Images below MAX_PIXELS on both sides are left unchanged.
                return
            }

            newOpts.inJustDecodeBounds = false
            newOpts.inSampleSize = sampleSize
            val bitmap = BitmapFactory.decodeFile(path, newOpts)
            val baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos)
            baos.close()
            bitmap.recycle()

            val file = File(path)
            val fos = FileOutputStream(file)
            fos.write(baos.toByteArray())
            fos.flush()
            fos.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The file is decoded at full resolution with no sampling. A null file gives an empty result.
     */
    private fun getBase64String(file: File?, quality: Int): String {
        if (file == null) {
            return ""
        }
        var baos: ByteArrayOutputStream? = null
        return try {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath)
            baos = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)
            baos.flush()
            baos.close()
            bitmap.recycle()
            // Base64.DEFAULT inserts line breaks, and these count toward the length checked by the
            // caller.
            return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            ""
        }
    }

    fun compressImageForEraseWrite(imagePath: String){
        val file = File(imagePath)
        // Missing paths and directories are ignored without any error.
        if (file.exists() && file.isFile) {
            // Each pass re-encodes the previous output, so quality loss accumulates until the file
            // fits or a pass no longer shrinks it.
            while(file.length() > EraseConstants.ERASE_IMG_MAX_SIZE){
                val sizeBefore = file.length()
                compressImageQuality(imagePath)
                if (file.length() >= sizeBefore) {
                    break
                }
            }
            // This runs even when the size loop did nothing, so small files with large dimensions
            // are still downsampled.
            compressImageSize(imagePath)
        }
    }

    /**
     * Calls are serialized on the EraseWriteUtil object, so only one image is encoded at a time.
     */
    @Synchronized
    fun encodeImg2Base64(imagePath: String): String {
        if (imagePath.isEmpty()) {
            return ""
        }
        val file = File(imagePath)
        if (!file.exists() || !file.isFile) {
            return ""
        }
        return try {
            val quality = 75
            var base64String = getBase64String(file, quality)
            if (TextUtils.isEmpty(base64String)) {
                return ""
            }
            var validQuality = quality
            // The limit is compared against the Base64 character count, which is about 4/3 of the
            // JPEG byte count. Quality steps through 75, 65, 55 and so on, and each step
            // re-encodes the original file.
            while (base64String.length >= EraseConstants.ERASE_IMG_MAX_SIZE) {
                validQuality -= 10
                base64String = getBase64String(file, validQuality)
            }
            base64String
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }

}
