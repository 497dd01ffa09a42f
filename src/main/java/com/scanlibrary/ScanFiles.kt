package com.scanlibrary

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.util.MagicFileHelper
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Writes the colored version of a page of the document in preview and returns its file name,
 * which goes into Image.coloredFileName (the file sits in the colored folder, under the document's
 * guid). The folders are set up by MagicImageManager when the scanner starts.
 */
fun getColoredFileName(bytes: ByteArray): String =
    ScanFileHelper.writeNewFile(MagicFileHelper.initColoredSavePath(null), bytes)

/**
 * The same for the enhanced version, in the enhance folder (Image.enhanceFileName).
 */
fun getEnhanceFileName(bytes: ByteArray): String =
    ScanFileHelper.writeNewFile(MagicFileHelper.initEnhanceSavePath(null), bytes)

/**
 * Writing the image files of the scanner.
 */
object ScanFileHelper {

    @JvmStatic
    fun getColoredFileName(bytes: ByteArray): String = com.scanlibrary.getColoredFileName(bytes)

    @JvmStatic
    fun getEnhanceFileName(bytes: ByteArray): String = com.scanlibrary.getEnhanceFileName(bytes)

    /**
     * Replaces the content of [file] with [bytes], creating it and its folder if needed.
     * @return false when the file could not be written.
     */
    @JvmStatic
    fun writeFileFromBytesByStream(bytes: ByteArray, file: File): Boolean {
        return try {
            file.parentFile?.mkdirs()
            BufferedOutputStream(FileOutputStream(file, false)).use { it.write(bytes) }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Writes [bytes] to a new JPEG file under [dir]/<guid of the document in preview>/ and
     * returns the file's name.
     */
    internal fun writeNewFile(dir: File, bytes: ByteArray): String {
        var now = System.currentTimeMillis()
        var file: File
        do {
            file = File(File(dir, PreviewInfo.documentGuid), MagicFileHelper.createImageFileName(now++, ".jpg"))
        } while (file.exists())
        if (!writeFileFromBytesByStream(bytes, file)) {
            throw IOException("Could not write $file")
        }
        return file.name
    }
}

/**
 * The names of the colored and enhanced files, for Kotlin callers that name the class.
 */
object ScanFileNameUtils {

    @JvmStatic
    fun getColoredFileName(bytes: ByteArray): String = com.scanlibrary.getColoredFileName(bytes)

    @JvmStatic
    fun getEnhanceFileName(bytes: ByteArray): String = com.scanlibrary.getEnhanceFileName(bytes)
}

object ScanFileUtils {

    /**
     * Writes [bytes] to [target], replacing what it held.
     */
    @JvmStatic
    fun copy(bytes: ByteArray, target: File): Boolean = ScanFileHelper.writeFileFromBytesByStream(bytes, target)
}
