/*
 * Inserts or replaces a message_attachments row for a shared note on a background thread.
 * Completion is reported to the caller on the UI thread whether the write succeeds or fails.
 */
package com.obnevio.profile.db

import android.text.TextUtils
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import app.net.endpoints.EndpointUrls
import com.evernote.util.ServiceLocator
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

object SharedNoteAttachmentWriter : AnkoLogger {

    /**
     * 添加受邀共享笔记
     */
    fun addAttachmentRecord(guid: String, shardId: String, userId: Int, callbackI: FinishCallback) {
        // A null or empty shard writes nothing, and the callback runs at once on the caller's
        // thread.
        if (TextUtils.isEmpty(shardId)) {
            callbackI.finish()
            return
        }
        doAsync {
            var db: SQLiteDatabase? = null
            try {
                db = ServiceLocator.accountManager().getActiveOrDefault().databaseHelper.writableDatabase
                db.beginTransaction()
                val cv = ContentValues()
                cv.put("guid", guid)
                cv.put("message_id", 0)
                cv.put("message_thread_id", 0)
                cv.put("ordering", 0)
                cv.put("shard_id", shardId)
                cv.put("type", 1)
                cv.put("user_id", userId)
                cv.put("note_store_url", EndpointUrls.getNoteStoreUrl(shardId))
                cv.put("web_prefix_url", EndpointUrls.getShardUrl(shardId))
                cv.put("snippet", "")
                // replace overwrites an existing row whose unique key conflicts instead of failing
                // on a duplicate.
                db.replace("message_attachments", null, cv)
                db.setTransactionSuccessful()
                uiThread {
                    callbackI.finish()
                }
            } catch (e: Exception) {
                // The callback still fires on failure, so callers always move on.
                uiThread {
                    callbackI.finish()
                }
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
                // back; db stays null if opening the database threw.
                db?.endTransaction()
            }
        }
    }

    interface FinishCallback {
        fun finish()
    }

}
