/*
 * Turns an app resource uri or a file uri into a share uri from SharingContentProvider and fills a
 * share intent with it. resolveUri matches the uri against three path shapes and builds the
 * expected file under filesDir as user-<id>/<folder>/<first three note guid chars>/<note
 * guid>/<hash>.dat. When the incoming uri carries its own user id, that id must equal the
 * caller's. If the built file is missing, a copy in a draft folder beside it is used, and when
 * neither exists the call throws.
 */
package app.sharing

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.UriMatcher
import android.net.Uri
import com.evernote.android.permission.sharing.SharingContentProvider
import app.core.MimeResolver
import app.core.UuidSource
import java.io.File

class SharingUriResolver(
    private val context: Context,
    private val idGenerator: UuidSource,
    private val mimeTypeFinder: MimeResolver,
    private val appAdapter: ResourceResolver
) {

    /**
     * Code 1 covers note and linked note uris without a user id, code 2 the same with a user id,
     * and code 3 resource guid uris that need a database lookup.
     */
    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH).apply {
        addURI(
            AUTHORITY,
            "notes/*/resources/*",
            1
        )
        addURI(
            AUTHORITY,
            "user/*/notes/*/resources/*",
            2
        )
        addURI(
            AUTHORITY,
            "linkednotes/*/resources/*",
            1
        )
        addURI(
            AUTHORITY,
            "user/*/linkednotes/*/resources/*",
            2
        )
        addURI(
            AUTHORITY,
            "user/*/resources/*",
            3
        )
    }

    /**
     * Delegates to SharingContentProvider.createUri with this resolver's id generator; read access
     * is the default.
     */
    fun getShareUri(file: File, mode: AccessMode = AccessMode.READ): Uri {
        return SharingContentProvider.createUri(idGenerator, file, mode)
    }

    fun resolveUri(userId: Int, uri: Uri, mode: AccessMode): Uri {
        val matchId = uriMatcher.match(uri)

        val result = when (matchId) {
            1 -> {
                val folder =
                    folderForSegment(
                        uri.pathSegments[0]
                    )
                val noteGuid = uri.pathSegments[1]
                val hash = uri.pathSegments[3]
                // For userId 7 and notes/abcdef/resources/1f2e this gives
                // filesDir/user-7/notes/abc/abcdef/1f2e.dat; a note guid shorter than three
                // characters makes substring throw.
                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }

            2 -> {
                // In user/7/linkednotes/abcdef/resources/1f2e the segments are user, 7,
                // linkednotes, abcdef, resources, 1f2e, so index 1 is the user id and index 5 is
                // the hash.
                val currentUserId = uri.pathSegments[1]

                checkUserId(userId, currentUserId)

                val folder =
                    folderForSegment(
                        uri.pathSegments[2]
                    )
                val noteGuid = uri.pathSegments[3]
                val hash = uri.pathSegments[5]

                File(context.filesDir, "user-$userId/$folder/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat")
            }

            3 -> {
                val currentUserId = uri.pathSegments[1]

                checkUserId(userId, currentUserId)

                // In user/7/resources/rguid the resource guid is segment 3.
                val resourceGuid = uri.pathSegments[3]

                val resource =
                    appAdapter.findResource(userId, resourceGuid)
                        ?: throw IllegalArgumentException()

                val noteGuid = resource.noteGuid
                val hash = resource.hash

                File(
                    context.filesDir,
                    "user-$userId/${
                        folderName(
                            resource.linked
                        )
                    }/${noteGuid.substring(0, 3)}/$noteGuid/$hash.dat"
                )
            }

            else -> {
                val sharePath = uri.path
                // Any uri that none of the patterns match is accepted only as a file uri with a
                // path, which is then shared as-is.
                if (uri.scheme != ContentResolver.SCHEME_FILE || sharePath == null) {
                    throw IllegalArgumentException("Unknown uri type for $uri")
                }

                File(sharePath)
            }
        }

        if (result.exists()) {
            return getShareUri(result, mode)
        }

        // fall back to the draft copy next to the expected file
        val folder = result.parent
        // For .../abcdef/1f2e.dat the fallback is .../abcdef/draft/1f2e.dat.
        val file = File(folder, "draft/${result.name}")
        if (!file.exists()) {
            throw IllegalArgumentException("The file doesn't exist, $result")
        }
        return getShareUri(file, mode)
    }

    fun prepareIntent(
        targetIntent: Intent,
        userId: Int,
        uri: Uri,
        mode: AccessMode,
        contentType: String?
    ) {
        // Any exception from resolveUri propagates before the intent is modified.
        applyShareIntent(
            targetIntent,
            resolveUri(
                userId,
                uri,
                mode
            ),
            mode,
            contentType
        )
    }

    /**
     * Only notes and linkednotes are accepted; any other segment throws NotImplementedError, which
     * is an Error rather than an IllegalArgumentException.
     */
    private fun folderForSegment(pathSegment: String): String {
        val result = when (pathSegment) {
            "notes" -> false
            "linkednotes" -> true
            else -> throw NotImplementedError("Missing path segment $pathSegment")
        }

        return folderName(result)
    }

    /**
     * Linked notes are stored one level deeper, under linked/notes.
     */
    private fun folderName(linked: Boolean): String {
        return if (linked) {
            "linked/notes"
        } else {
            "notes"
        }
    }

    private fun applyShareIntent(
        intent: Intent,
        uri: Uri,
        mode: AccessMode,
        contentType: String?
    ) {
        // The uri goes both into the intent data and into EXTRA_STREAM, and the mode's grant flags
        // let the receiver open it.
        intent.setDataAndType(uri, contentType)
        intent.addFlags(mode.intentFlags)
        intent.putExtra(Intent.EXTRA_STREAM, uri)
    }

    private fun checkUserId(userId: Int, currentUserId: String) {
        // A non-numeric id in the uri makes toInt throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        if (userId != currentUserId.toInt()) {
            throw IllegalArgumentException("The given user ID $userId doesn't match the user ID $currentUserId in the given uri")
        }
    }

    /**
     * Each level pairs a list of file open-mode strings with the uri permission flags that
     * applyShareIntent adds to the intent.
     */
    enum class AccessMode(
        internal val modes: List<String>,
        internal val intentFlags: Int
    ) {
        READ(
            listOf("r"),
            Intent.FLAG_GRANT_READ_URI_PERMISSION
        ),
        /**
         * Write access also grants read, both in its mode list and in its flags.
         */
        WRITE(
            listOf("r", "w", "wt", "wa", "rw", "rwt"),
            Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
        )
    }

    companion object {
        /**
         * Authority that every pattern in uriMatcher is registered under.
         */
        private const val AUTHORITY = "com.obnevio.scannable.yinxiangprovider"
    }
}
