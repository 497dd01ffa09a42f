package com.evernote.android.multishotcamera.magic.task

import android.content.ContentValues
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.fragment.app.Fragment
import com.evernote.android.multishotcamera.view.FileType
import io.reactivex.schedulers.Schedulers
import logging2.TagLogger
import java.io.File
import java.util.Locale

/**
 * Saves exported files to the phone on a background thread, then runs the callback there.
 * Images (IMAGE, LONG_IMAGE) go to the shared Pictures album through the MediaStore; any other type
 * (PDF, files, text) is copied into [getFileStorageDir]. A failed file is logged and skipped, so
 * the callback still runs once every file has been tried.
 */
class AddToPhoneTask(
    private val paths: List<String>,
    private val callback: () -> Unit,
    private val fileType: FileType
) {

    /**
     * One file; a null or empty path saves nothing and only runs the callback.
     */
    constructor(path: String?, callback: () -> Unit, fileType: FileType) :
            this(if (path.isNullOrEmpty()) emptyList() else listOf(path), callback, fileType)

    fun start(fragment: Fragment) {
        val context = fragment.requireContext().applicationContext
        Schedulers.io().scheduleDirect { execute(context) }
    }

    private fun execute(context: Context) {
        for (path in paths) {
            try {
                val file = File(path)
                if (fileType == FileType.IMAGE || fileType == FileType.LONG_IMAGE) {
                    insertImage(context, file)
                } else {
                    val dir = getFileStorageDir()
                    if (!dir.exists()) {
                        dir.mkdirs()
                    }
                    file.copyTo(File(dir, file.name), true)
                }
            } catch (e: Exception) {
                TagLogger.error("Failed to save $path to the phone", e)
            }
        }
        callback()
    }

    /**
     * Adds the image to the shared Pictures album with its bytes as they are. On Q and later the
     * row stays pending (hidden from other apps) until the bytes are written.
     */
    private fun insertImage(context: Context, file: File) {
        val resolver = context.contentResolver
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
        values.put(MediaStore.MediaColumns.MIME_TYPE, if (file.name.lowercase(Locale.US).endsWith(".png")) "image/png" else "image/jpeg")
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.IS_PENDING, 1)
        }
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return
        resolver.openOutputStream(uri)?.use { out -> file.inputStream().use { it.copyTo(out) } }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
        }
    }

    companion object {
        const val DEFAULT_FOLDER_NAME = "ScanFiles"

        /**
         * The "ScanFiles" folder inside the shared Documents directory, where non-image exports go.
         */
        @JvmStatic
        fun getFileStorageDir(): File {
            return File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS),
                DEFAULT_FOLDER_NAME
            )
        }
    }
}
