/*
 * Serves files to other apps through content URIs backed by a process-wide registry. createUri
 * stores a file and its AccessMode in a static map under a random path, built with the authority
 * that attachInfo captured. getType, openFile and query then look up the incoming URI in that map.
 * A URI that was never registered gets a generic MIME type, or the result of denyAccess.
 * attachInfo must run before createUri, because authority is lateinit.
 */
package com.evernote.android.permission.sharing

import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.evernote.android.arch.common.BaseContentProvider
import app.component.ComponentFinder
import app.core.MimeResolver
import app.core.UuidSource
import dagger.Lazy
import app.sharing.SharingUriResolver.AccessMode
import app.sharing.ProviderRegistrar
import app.sharing.ResourceResolver
import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ConcurrentHashMap

open class SharingContentProvider : BaseContentProvider() {

    lateinit var mimeTypeFinder: Lazy<MimeResolver>
    lateinit var fileSharingAppAdapter: Lazy<ResourceResolver>

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        authority = info.authority
    }

    override fun getType(uri: Uri): String {
        // An unregistered URI gets the generic binary type without calling the MIME resolver.
        val (file, _) = uriFiles[uri]
            ?: return "application/octet-stream"
        return mimeTypeFinder.get().mimeTypeOf(file)
    }

    override fun onCreate(): Boolean {
        // onCreate hands this instance to a ProviderRegistrar looked up from the application
        // context.
        ComponentFinder
            .findComponent(context!!, ProviderRegistrar::class.java)
            .register(this)
        return true
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val pair = uriFiles[uri]
            ?: return denyAccess(uri)
        val (file, accessMode) = pair
        // The requested mode string has to equal one of the registered mode's entries exactly, or
        // access is refused before the file is touched.
        if (mode !in accessMode.modes) return denyAccess(uri)
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?,
        selectionArgs: Array<out String>?, sortOrder: String?
    ): Cursor {
        val pair = uriFiles[uri]
            ?: return denyAccess(uri)
        val (file, _) = pair
        // The "_data" column is always part of the returned columns.
        val columns = if (projection != null) {
            // A projection of ["_size"] becomes ["_size", "_data"], while one already containing
            // "_data" is used as-is.
            if ("_data" !in projection) arrayOf(*projection, "_data") else projection
        } else {
            defaultProjection
        }
        // Values line up with columns by index, and "_data" and any unknown column get null. The
        // display name prefers the resolver's name and falls back to the file's own name.
        val values = columns.map { column ->
            when (column) {
                "_display_name" ->
                    fileSharingAppAdapter.get()
                        .getFileName(file) ?: file.name
                "_size" -> file.length()
                else -> null
            }
        }.toTypedArray()
        // The cursor always has exactly one row, describing the single registered file.
        val cursor = MatrixCursor(columns, 1)
        cursor.addRow(values)
        return cursor
    }

    companion object {

        /**
         * Static, so it is shared by every instance and subclass, and the last attachInfo call
         * decides it. Reading it before any attachInfo throws
         * UninitializedPropertyAccessException.
         */
        lateinit var authority: String

        private val defaultProjection = arrayOf("_display_name", "_size", "_data")

        // Files shared through this provider, keyed by their content URI.
        private val uriFiles = ConcurrentHashMap<Uri, Pair<File, AccessMode>>()

        fun createUri(
            idGenerator: UuidSource, file: File,
            mode: AccessMode
        ): Uri {
            // Produces "<uuid>/<name>", and "/" is exempt from encoding so it stays a path
            // separator. Other characters in the name are escaped, so "my file.pdf" becomes
            // "my%20file.pdf".
            val fileName = Uri.encode(
                "${idGenerator.nextUuid()}/${file.name}",
                "/"
            )
            val uri = Uri.Builder()
                .scheme("content")
                .authority(authority)
                .encodedPath(fileName)
                .build()
            // Later lookups rely on Uri equality, so callers must pass on exactly this URI
            // object's string form.
            uriFiles[uri] = file to mode
            return uri
        }
    }
}
