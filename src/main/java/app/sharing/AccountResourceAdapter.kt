package app.sharing

import android.net.Uri
import bj.a
import com.evernote.client.AppAccount
import com.evernote.client.AppAccountManager
import dbquery.EatErrorFunction
import oi.s_2
import java.io.File

class AccountResourceAdapter(
    private val appAccountManager: AppAccountManager
) : ResourceResolver {

    override fun findResource(userId: Int, resourceGuid: String): ResourceResolver.SharingResource? {

        val account = appAccountManager.getAccountById(userId) ?: return null

        val guid = account.tagProvider.resolveGuid(resourceGuid).c()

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

    override fun getFileName(file: File): String? {
        try {
            val uri = Uri.fromFile(file)
            val pathSegments = uri.pathSegments

            // the user id is stored in a "user-<id>" path segment
            val userId = pathSegments.firstOrNull { it.contains("user-") }
                ?.substringAfter("user-")
                ?.toInt() ?: return null

            val account = appAccountManager.getAccountById(userId) ?: return null

            val isLinked = pathSegments.contains("linked")

            val noteGuid = pathSegments[pathSegments.size - 2]
            var hash = pathSegments.last()
            if (hash.endsWith(".dat")) {
                hash = hash.substringBeforeLast(".dat")
            }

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

            return s_2.x<String> { emitter ->
                try {
                    account.database.writableDatabase.rawQuery(sql, arrayOf(noteGuid, hash)).use { cursor ->
                        if (cursor == null || cursor.count == 0) {
                            return@use
                        }

                        while (cursor.moveToNext()) {
                            if (emitter.isDisposed) {
                                break
                            }
                            emitter.onNext(cursor.getString(0) ?: continue)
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
                .Z0(a.c())
                .A0(EatErrorFunction(true))
                .V()
                .c()
        } catch (ex: Exception) {
            // an unreadable path or a failed lookup leaves the file name unknown
        }
        return null
    }

    private fun queryResource(
        account: AppAccount,
        sql: String,
        guid: String?,
        linked: Boolean
    ): ResourceResolver.SharingResource? {
        return s_2.x<Pair<String, String>> { emitter ->
            try {
                account.database.writableDatabase.rawQuery(sql, arrayOf(guid)).use { cursor ->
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
            .Z0(a.c())
            .A0(EatErrorFunction(true))
            .V()
            .p { (noteGuid, resourceHash) ->
                ResourceResolver.SharingResource(
                    noteGuid = noteGuid,
                    linked = linked,
                    hash = resourceHash
                )
            }
            .c()
    }

}
