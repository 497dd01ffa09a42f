/*
 * Declares one call that turns a Uri into a path string, or null.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface UriPathResolver{
    fun resolvePath(uri: Uri): String?
}
