package com.evernote.provider

import android.content.Context
import android.content.UriMatcher
import android.content.pm.ProviderInfo
import android.content.res.AssetFileDescriptor
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteQueryBuilder
import android.net.Uri
import android.os.ParcelFileDescriptor
import account2.Account2
import account2.AccountManager2
import app.db.IntegrationListener
import app.component.ComponentFinder
import com.evernote.EvernoteComponent
import com.evernote.android.arch.common.BaseContentProvider
import dagger.Lazy
import java.io.File
import java.io.FileNotFoundException

/**
 * This is a read-only content provider for third party app to query notes/resources
 */
class ThirdPartyIntegrationProvider : BaseContentProvider() {

    companion object {
        private const val MATCH_RESOURCE_FILE = 1
        /**
         * Only identifier-like names such as "title" pass. Entries like "count(*)" or "a,b" are
         * left out of the projection maps, so the builder rejects them as invalid columns.
         */
        private val COLUMN_NAME = Regex("[A-Za-z_][A-Za-z0-9_]*")
    }

    private val uriMatcher = UriMatcher(UriMatcher.NO_MATCH)
    lateinit var fileHelper: Lazy<NoteFileCache>
    lateinit var database: SQLiteDatabase

    override fun attachInfo(context: Context, info: ProviderInfo) {
        super.attachInfo(context, info)
        // Each star matches exactly one path segment, so notes/abc/resources/def matches, but a
        // path with extra or missing segments does not.
        uriMatcher.addURI(info.authority, "notes/*/resources/*", MATCH_RESOURCE_FILE)
    }

    @Throws(FileNotFoundException::class)
    override fun openAssetFile(uri: Uri, mode: String): AssetFileDescriptor {
        // Covers the whole file from offset 0 with unknown length, so every check and denial comes
        // from openFile.
        return AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH)
    }

    @Throws(FileNotFoundException::class)
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        // Any mode other than "r", such as "rw" or "w", is denied before the permission check
        // runs.
        if (mode != "r") {
            denyAccess(uri)
        }
        EvernoteProvider.checkCallerPermission(context, uri, mode)
        when (uriMatcher.match(uri)) {
            MATCH_RESOURCE_FILE -> {
                // denyAccess is used where a value is needed, so it never returns normally.
                // Without a primary account the request is refused.
                val component = buildComponent().getPrimaryAccount() ?: denyAccess(uri)
                injectDependencies(component)
                // The cache gets the authority-rewritten URI. A null path means the request is
                // denied, and a found file is always opened read-only.
                return fileHelper.get().openFile(updatedUri(uri), mode)?.let { file ->
                    ParcelFileDescriptor.open(File(file), ParcelFileDescriptor.MODE_READ_ONLY)
                } ?: denyAccess(uri)
            }
            else -> denyAccess(uri)
        }
    }

    override fun query(uri: Uri,
                       projection: Array<String>?,
                       selection: String?,
                       selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor? {
        EvernoteProvider.checkCallerPermission(context, uri, "r")
        // The comparison is exact, so a query parameter, a trailing slash or another authority
        // misses every branch and the method returns null.
        when (uri.toString()) {
            "content://com.evernote.evernoteprovider/preference/is_loggedin", "content://com.evernote.evernoteprovider/preference/username" -> {
                return EvernoteProvider.queryLocalUri(updatedUri(uri))
            }

            "content://com.evernote.evernoteprovider/noteattrdata" -> {

                val component = buildComponent().getPrimaryAccount() ?: return null
                injectDependencies(component)

                // Each valid column maps to its qualified name. For example, ["note_guid"] becomes
                // "note_guid" to "note_attribs_map_data.note_guid". A null projection gives an
                // empty map.
                val myMap: Map<String, String> = projection?.filter { it.matches(COLUMN_NAME) }?.associate { it to "note_attribs_map_data.$it" } ?: emptyMap()

                val builder = SQLiteQueryBuilder()
                builder.setStrict(true)
                builder.tables = "note_attribs_map_data"
                builder.projectionMap = myMap

                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }

            "content://com.evernote.evernoteprovider/allaccountnotes", "content://com.evernote.evernoteprovider/allaccountnotes/contentclass/lg.qmemo" -> {

                val component = buildComponent().getPrimaryAccount() ?: return null
                injectDependencies(component)

                val myMap: Map<String, String> = projection?.filter { it.matches(COLUMN_NAME) }?.associate {
                    // This column is always returned as SQL null. For example, ["guid",
                    // "linked_notebook_guid"] maps to "notes.guid" and "null as
                    // linked_notebook_guid".
                    if (it == "linked_notebook_guid") {
                        it to "null as $it"
                    } else {
                        it to "notes.$it"
                    }
                } ?: emptyMap()

                val builder = SQLiteQueryBuilder()
                builder.setStrict(true)
                builder.tables = "notes"
                builder.projectionMap = myMap
                // notes content class is "lg.qmemo"
                builder.appendWhere("notes.content_class='lg.qmemo' AND notes.is_active=1 AND notes.note_restrictions=0")

                // The builder joins the fixed appendWhere filter to the caller's selection with
                // AND. Callers can therefore only narrow the set of active, unrestricted lg.qmemo
                // notes.
                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
            "content://com.evernote.evernoteprovider/resources" -> {
                val component = buildComponent().getPrimaryAccount() ?: return null
                injectDependencies(component)

                val myMap: Map<String, String> = projection?.filter { it.matches(COLUMN_NAME) }?.associate { it to "resources.$it" } ?: emptyMap()

                val builder = SQLiteQueryBuilder()
                builder.setStrict(true)
                builder.tables = "resources"
                builder.projectionMap = myMap

                return builder.query(database, projection, selection, selectionArgs, null, null, sortOrder)
            }
        }

        return null
    }

    private fun buildComponent(): AccountManager2 {
        return ComponentFinder.findComponent(context!!, EvernoteComponent::class.java).getAccountManager()
    }

    private fun injectDependencies(account: Account2) {
        // The cast throws if the account has no component or its component is not an
        // IntegrationListener.
        val accountComponent = buildComponent().getComponents()[account] as IntegrationListener
        accountComponent.registerProvider(this)
    }

    private fun updatedUri(uri: Uri): Uri {
        // This is a plain text replacement that applies anywhere in the URI string, including path
        // segments.
        return Uri.parse(uri.toString().replace("com.evernote.evernoteprovider", "com.obnevio.scannable.yinxiangprovider"))
    }
}
