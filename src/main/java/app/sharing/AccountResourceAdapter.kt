/*
 * Maps a user's resource to its note and content hash, and a stored resource file back to its
 * original file name, by querying that user's account database. findResource looks the guid up in
 * the regular resources table and, only if that finds nothing, in the linked resources table.
 * getFileName reads the user id, note guid and hash from the file's path segments. Both run a
 * query on the io scheduler inside an Observable, keep only the first row and block the calling
 * thread until it arrives, so neither should be called on the main thread.
 */
package app.sharing

import android.net.Uri
import io.reactivex.schedulers.Schedulers
import com.evernote.client.Account2
import com.evernote.client.AccountManager2
import dbquery.EatErrorFunction
import io.reactivex.Observable
import java.io.File

class AccountResourceAdapter(
    private val appAccountManager: AccountManager2
) : ResourceResolver {

    override fun findResource(userId: Int, resourceGuid: String): ResourceResolver.SharingResource? {

        // An unknown user id gives null before any query runs.
        val account = appAccountManager.getAccountById(userId) ?: return null

        // The incoming guid is first passed through the account's tagProvider.findNewGuid, and the
        // caller blocks until that returns; the queries use its result, not the raw argument.
        val guid = account.tagProvider.findNewGuid(resourceGuid).blockingGet()

        // The linked query runs only when the regular one yields no row, and the linked flag
        // passed in is what marks the returned resource as linked or not.
        return queryResource(
            account,
            """
                    SELECT note_guid, lower(hex(hash))
                    FROM resources
                    WHERE guid = ?
                """.trimIndent(),
            guid,
            false
        ) ?: queryResource(
            account,
            """
                    SELECT note_guid, lower(hex(hash))
                    FROM linked_resources
                    WHERE guid = ?
                """.trimIndent(),
            guid,
            true
        )
    }

    /**
     * Returns null both when nothing matches and when any step throws, because the whole body sits
     * inside a catch-all.
     */
    override fun getFileName(file: File): String? {
        try {
            val uri = Uri.fromFile(file)
            // For a file such as filesDir/user-7/linked/notes/abc/abcdef/1f2e.dat, the segments
            // end with user-7, linked, notes, abc, abcdef and 1f2e.dat.
            val pathSegments = uri.pathSegments

            // the user id is stored in a "user-<id>" path segment
            val userId = pathSegments.firstOrNull { it.contains("user-") }
                ?.substringAfter("user-")
                ?.toInt() ?: return null

            val account = appAccountManager.getAccountById(userId) ?: return null

            // Any segment named exactly linked switches the lookup to the linked table.
            val isLinked = pathSegments.contains("linked")

            // The note guid is taken from the parent folder's name; a path with fewer than two
            // segments throws here and yields null.
            val noteGuid = pathSegments[pathSegments.size - 2]
            var hash = pathSegments.last()
            if (hash.endsWith(".dat")) {
                // In the example above, 1f2e.dat becomes 1f2e.
                hash = hash.substringBeforeLast(".dat")
            }

            // The hash column is compared as lowercase hex and the argument is lowercased too, so
            // an uppercase hash in the path still matches.
            val sql = if (isLinked) """
                    SELECT filename
                    FROM linked_resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent() else """
                    SELECT filename
                    FROM resources
                    WHERE note_guid = ?
                        AND lower(hex(hash)) = lower(?)
                        AND filename IS NOT NULL
                        AND filename != ""
                """.trimIndent()

            return Observable.create<String> { emitter ->
                try {
                    account.databaseHelper.writableDatabase.rawQuery(sql, arrayOf(noteGuid, hash)).use { cursor ->
                        if (cursor == null || cursor.count == 0) {
                            return@use
                        }

                        while (cursor.moveToNext()) {
                            // firstElement disposes the stream after the first item, so this stops
                            // the cursor walk early.
                            if (emitter.isDisposed) {
                                break
                            }
                            // A null file name is skipped and the loop moves to the next row.
                            emitter.onNext(cursor.getString(0) ?: continue)
                        }
                    }
                } catch (t: Throwable) {
                    emitter.tryOnError(t)
                } finally {
                    // After tryOnError the emitter already counts as disposed, so onComplete is
                    // not sent as well.
                    if (!emitter.isDisposed) {
                        emitter.onComplete()
                    }
                }
            }
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext(EatErrorFunction<String, String>(true))
                .firstElement()
                .blockingGet()
        } catch (ex: Exception) {
            // an unreadable path or a failed lookup leaves the file name unknown
        }
        return null
    }

    /**
     * Runs sql with guid as its only argument and expects note_guid and the hex hash as the first
     * two columns; the linked flag is only copied into the result.
     */
    private fun queryResource(
        account: Account2,
        sql: String,
        guid: String?,
        linked: Boolean
    ): ResourceResolver.SharingResource? {
        // Mirrors the cursor handling in getFileName: rows are emitted until the emitter is
        // disposed, and errors go through tryOnError.
        return Observable.create<Pair<String, String>> { emitter ->
            try {
                account.databaseHelper.writableDatabase.rawQuery(sql, arrayOf(guid)).use { cursor ->
                    if (cursor == null || cursor.count == 0) {
                        return@use
                    }

                    while (cursor.moveToNext()) {
                        if (emitter.isDisposed) {
                            break
                        }
                        val pair = Pair(cursor.getString(0), cursor.getString(1))
                        emitter.onNext(pair)
                    }
                }
            } catch (t: Throwable) {
                emitter.tryOnError(t)
            } finally {
                if (!emitter.isDisposed) {
                    emitter.onComplete()
                }
            }
        }
            .subscribeOn(Schedulers.io())
            .onErrorResumeNext(EatErrorFunction<Pair<String, String>, Pair<String, String>>(true))
            .firstElement()
            .map { (noteGuid, resourceHash) ->
                ResourceResolver.SharingResource(
                    noteGuid = noteGuid,
                    linked = linked,
                    hash = resourceHash
                )
            }
            .blockingGet()
    }

}
