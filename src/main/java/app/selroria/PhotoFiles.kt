/*
 * Copies content URIs into local files, names photo files from timestamps, deletes files and
 * folders, and caches the app-private photo directory. Call getPhotoDirectory before
 * createPhotoFileName, because names are resolved against the cached directory. The copy methods
 * report the number of bytes written, or -1 when opening, reading or writing fails.
 */
package app.selroria

import android.content.Context
import android.net.Uri
import android.util.Log
import app.logging.LogForest
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object PhotoFiles {
    private var photoDirectory: File? = null
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd_HH.mm.ss.SSS", Locale.US)

    fun copyUriToFile(context: Context, uri: Uri, dstFile: File): Long {
        // Stays -1 if opening or copying throws, which callers can use as the failure signal.
        var copiedLength = (-1).toLong()
        try {
            val parcelFileDescriptor = context.contentResolver.openFileDescriptor(uri, "r")
            try {
                val fileDescriptor = parcelFileDescriptor?.fileDescriptor
                // When openFileDescriptor returns null, the descriptor is null and this
                // constructor throws NullPointerException, which is caught below.
                val inStream = FileInputStream(fileDescriptor)
                copiedLength = copyStream(inStream, dstFile)
            } finally {
                parcelFileDescriptor?.close()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return copiedLength
    }

    private fun copyStream(inStream: InputStream, dstFile: File): Long {
        var outStream: FileOutputStream? = null
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Copying to $dstFile, exists = ${dstFile.exists()}")
            }
            if (!dstFile.exists()) {
                dstFile.createNewFile()
            }
            // Append is false, so an existing file is overwritten from its start.
            outStream = FileOutputStream(dstFile, false)
            val buffer = ByteArray(8192)
            var totalLength = 0L
            while (true) {
                val len = inStream.read(buffer)
                // A negative count marks the end of the stream; a zero-byte read writes nothing
                // and loops again.
                if (len < 0) {
                    break
                } else if (len > 0) {
                    totalLength += len
                    outStream.write(buffer, 0, len)
                }
            }
            outStream.flush()
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "Copied totalLength = $totalLength")
            }
            return totalLength
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            if (outStream != null) {
                try {
                    try {
                        // Syncing before close forces the written bytes to storage, so the file is
                        // complete on disk when the method returns.
                        outStream.fd.sync()
                    } finally {
                        outStream.close()
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }

            // The input stream is always closed here, so callers must not reuse it after
            // copyStream.
            try {
                inStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return (-1).toLong()
    }

    @JvmStatic
    fun createPhotoFileName(timeStamp: Long): File {
        // The literal already starts with a dot, so format is always ".jpg".
        val format = if (".jpg".startsWith(".")) ".jpg" else "." + ".jpg"
        val timeOfDay = dateFormat.format(Date(timeStamp))

        // The name is IMG_, then the timestamp as yyyy-MM-dd_HH.mm.ss.SSS in US locale, then .jpg.
        val fileName = "IMG_$timeOfDay$format"
        return File(photoDirectory, fileName)
    }

    @JvmStatic
    fun deleteUri(uri: Uri) {
        try {
            // The URI path is used directly as a filesystem path. A missing path or file ends
            // quietly, and any exception, including a failed delete, is only printed.
            val path = uri.path ?: return
            val file = File(path)
            if (!file.exists()) return

            deleteRecursively(file)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    @JvmStatic
    @Throws(IOException::class)
    fun deleteRecursively(file: File) {
        if (!file.exists()) return
        if (file.isDirectory) {
            // If listing a directory returns null, the method returns and keeps the directory
            // itself.
            for (child in file.listFiles() ?: return) {
                deleteRecursively(child)
            }
        }

        if (!file.delete()) {
            throw IOException("could not delete file $file")
        }
    }

    @JvmStatic
    fun getPhotoDirectory(context: Context?): File {
        if (photoDirectory == null) {
            // A null context gives a null parent, so the cached directory becomes the relative
            // path id_photo.
            photoDirectory = File(context?.filesDir, "id_photo")
            photoDirectory!!.mkdirs()
        }
        return photoDirectory!!
    }

}
