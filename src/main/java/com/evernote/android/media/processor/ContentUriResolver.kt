/*
 * Turns a content, document or file Uri into a filesystem path string. resolvePath hands the Uri
 * to resolveDocumentPath, which picks a branch by document authority or scheme and usually reads
 * the MediaStore _data column through queryDataColumn. Only downloads documents with no _data
 * value fall back to copyUriToFile. That method takes the display name, opens a read descriptor
 * and streams the bytes through copyStreamToFile into a Material folder under the app files
 * directory, which is marked with .nomedia. Any exception on this path ends as a null result.
 */
package com.evernote.android.media.processor

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Log
import app.logging.LogForest
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class ContentUriResolver(private val context: Context): UriPathResolver {

    /**
     * Truncates dstFile and returns the number of bytes written: 0 for a null input, and -1 if an
     * IOException occurs while creating, reading or writing. Both streams are closed in every
     * case, so callers must not reuse input afterwards.
     */
    private fun copyStreamToFile(input: InputStream?, dstFile: File): Long {
        if (input == null) {
            return 0
        }
        var out: FileOutputStream? = null
        try {
            if (!dstFile.exists()) {
                dstFile.createNewFile()
            }
            out = FileOutputStream(dstFile, false)
            var progressInB: Long = 0
            val buf = ByteArray(8192)
            var len: Int
            while ((input.read(buf).also { len = it }) >= 0) {
                if (len > 0) {
                    progressInB += len.toLong()
                    out.write(buf, 0, len)
                }
            }
            out.flush()
            return progressInB
        } catch (e: IOException) {
            e.printStackTrace()
            return -1
        } finally {
            try {
                if (out != null) {
                    // Syncing before close forces the written bytes to storage, and errors here
                    // are ignored so that the input still gets closed.
                    out.fd.sync()
                    out.close()
                }
            } catch (e: IOException) {
            }
            try {
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Creates a .nomedia marker, which the Android media scanner treats as a sign to skip the
     * directory; null input and any error are ignored.
     */
    private fun createNoMediaFile(file: File?) {
        if (file == null) {
            return
        }
        try {
            val noMediaFile = File(file.path, ".nomedia")
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Copy uri to the app's Material folder
     *
     * @param uri     The Uri.
     * @return path the path of the copied file.
     */
    private fun copyUriToFile(uri: Uri): String? {
        var name = ""
        context.contentResolver.query(uri, null, null, null, null, null)?.use {
            if (it.moveToFirst()) {
                val col = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                name = it.getString(col)
            }
        }

        // A display name that is missing or empty stops the method before the descriptor is
        // opened.
        if (TextUtils.isEmpty(name)) return null

        val descriptor = context.contentResolver.openFileDescriptor(uri, "r")
        val descriptorFd = descriptor?.fileDescriptor
        val material = File(getAppFilesDirPath(context) + "/Material/")
        if (!material.isDirectory) {
            material.mkdirs()
        }
        // File(name).name keeps only the last path component, so a/b/c.pdf becomes c.pdf; a file
        // of the same name already in Material is overwritten.
        val cacheFile = File(material, File(name).name)
        // A name that resolves outside Material, such as .., fails this canonical-path check,
        // which closes the descriptor and yields null.
        if (!cacheFile.canonicalPath.startsWith(material.canonicalPath + File.separator)) {
            descriptor?.close()
            return null
        }
        val copied = copyStreamToFile(FileInputStream(descriptorFd), cacheFile)
        descriptor?.close()
        // Only a failed copy is rejected; an empty source still yields the path of a zero-byte
        // file.
        if (copied < 0) return null
        return cacheFile.path
    }

    /**
     * Returns the _data value of the first row, or null when there is no cursor or no rows.
     * getColumnIndexOrThrow throws if the column is absent, and resolvePath turns that into null.
     */
    private fun queryDataColumn(context: Context, uri: Uri, selection: String?, selectionArgs: Array<String>?): String? {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, selectionArgs, null)?.use {
            if (it.moveToFirst()) {
                return it.getString(it.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA))
            }
        }
        return null
    }

    /**
     * Falls back to Android/data/<package>/files under external storage when getExternalFilesDir
     * returns null; the directory and its .nomedia marker are ensured on every call.
     */
    private fun getAppFilesDirPath(context: Context): String {
        var appFileDir = context.getExternalFilesDir(null)
        if (appFileDir == null) {
            val androidDataPath = Environment.getExternalStorageDirectory().absolutePath + "/Android/data/" + context.packageName + "/files"
            appFileDir = File(androidDataPath)
        }
        if (!appFileDir.exists()) {
            appFileDir.mkdirs()
        }
        createNoMediaFile(appFileDir)
        return appFileDir.path
    }

    /**
     * Get a file path from a Uri. This will get the the path for Storage Access
     * Framework Documents, as well as the _data field for the MediaStore and
     * other file-based ContentProviders.
     *
     * @param uri The Uri to query.
     */
    private fun resolveDocumentPath(uri: Uri): String? {
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // A docId of primary:DCIM/a.jpg resolves to the storage root plus /DCIM/a.jpg; ids
                // for other volumes fall through to the final null.
                val split = docId.split(":").dropLastWhile { it.isEmpty() }.toTypedArray()
                if (split.size >= 2) {
                    val type = split[0]
                    if ("primary".equals(type, ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                val id = DocumentsContract.getDocumentId(uri)
                // An id of raw:/storage/x.pdf already holds a path, so /storage/x.pdf is returned
                // as is.
                if (id.startsWith("raw:")) {
                    return id.replaceFirst("raw:".toRegex(), "")
                }
                // Below Android O the id must parse as a Long; a non-numeric id throws
                // NumberFormatException, which ends as null.
                val contentUri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id.toLong())
                } else {
                    uri
                }
                val resolved = queryDataColumn(context, contentUri, null, null)
                if (!TextUtils.isEmpty(resolved)) {
                    return resolved
                }
                // No _data column, so copy the content into a local file.
                return copyUriToFile(contentUri)
            } else if (isMediaDocument(uri)) {
                val docId = DocumentsContract.getDocumentId(uri)
                // An id of image:42 queries the images table for _id 42. Types other than image,
                // video or audio return null, and an id with no part after the colon makes
                // split[1] throw.
                val split = docId.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                val type = split[0]
                val contentUri: Uri = when (type) {
                    "image" -> {
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    }
                    "video" -> {
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    }
                    "audio" -> {
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                    else -> return null
                }
                val selection = "_id=?"
                val selectionArgs = arrayOf(split[1])
                return queryDataColumn(context, contentUri, selection, selectionArgs)
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {// MediaStore (and general)

            // For the photos authority, the last path segment is returned. For the other named
            // provider, the path after its first ten characters is placed under the storage root
            // and returned only if that file exists.
            return if (isGooglePhotosUri(uri)) {
                uri.lastPathSegment
            } else if(isTencentFileProviderUri(uri)) {
                val path = uri.path
                val file = File(
                        Environment.getExternalStorageDirectory(),
                        if (path == null) null else path.substring(10, path.length))
                if (file.exists()) file.toString() else null
            } else {
                queryDataColumn(context, uri, null, null)
            }
        } else if ("file".equals(uri.scheme, ignoreCase = true)) {// File
            return uri.path
        }
        return null
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is DownloadsProvider.
     */
    private fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    /**
     * @param uri The Uri to check.
     * @return Whether the Uri authority is ExternalStorageProvider.
     */
    private fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    private fun isGooglePhotosUri(uri: Uri): Boolean {
        return "com.google.android.apps.photos.content" == uri.authority
    }

    private fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    private fun isTencentFileProviderUri(uri: Uri): Boolean {
        return "com.tencent.mtt.fileprovider" == uri.authority
    }

    /**
     * Never throws: any failure is logged at warning level and reported as null, the same as an
     * unresolvable Uri.
     */
    override fun resolvePath(uri: Uri): String? {
        var result: String? = null
        try {
            result = resolveDocumentPath(uri)
        } catch (ex: Exception) {
            LogForest.log(Log.WARN, null, ex, null)
        }
        return result
    }
}
