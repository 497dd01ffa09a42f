/*
 * Maps a file to a MIME type string that is never null.
 */
package app.core

import java.io.File

interface MimeResolver {
    fun mimeTypeOf(file: File): String
}
