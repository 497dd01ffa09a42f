/*
 * Declares lookups from resource guid to note and hash, and from stored file to file name.
 */
package app.sharing

import java.io.File

interface ResourceResolver {

    /**
     * Identifies a stored resource by note guid, hex hash and whether it belongs to a linked note.
     */
    data class SharingResource(
        val noteGuid: String,
        val linked: Boolean,
        val hash: String
    )

    fun findResource(userId: Int, resourceGuid: String): SharingResource?

    fun getFileName(file: File): String?
}
