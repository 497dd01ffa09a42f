/*
 * Resolves MIME types from the file extension through Android's MimeTypeMap, falling back to
 * application/octet-stream when the extension is unknown.
 */
package app.core

import android.webkit.MimeTypeMap
import java.io.File

object MimeTypeMapResolver : MimeResolver {
    override fun mimeTypeOf(file: File): String {
        val mimeTypeMap = MimeTypeMap.getSingleton()
        return mimeTypeMap.getMimeTypeFromExtension(file.extension) ?: "application/octet-stream"
    }
}
