package app.update

import android.net.Uri

/**
 * The result of an auto-update check.
 */
data class AutoUpdateInfo(
    val isUpdateFound: Boolean,
    val downloadUri: Uri?
)
