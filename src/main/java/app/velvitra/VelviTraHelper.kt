/*
 * Reads and deletes space rows through the account's tag provider and exposes each query as an
 * RxJava Observable that emits one value and then completes. Queries run only when subscribed,
 * swallow any exception and emit a fallback instead: "" for the shard id, false for ownership and
 * an empty or partial list for spaces. Null space ids skip the provider entirely. Deleting a space
 * runs the base delete and then cascadeDeletion, while deleteRelated clears notebooks, notes and
 * members for the same guid in sequence.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.obveto.VelviTra
import com.evernote.publicinterface.ScannableUris
import ext.toInt
import org.jetbrains.anko.AnkoLogger
import io.reactivex.Emitter
import io.reactivex.Observable

class VelviTraHelper : BaseDao<VelviTra>(ScannableUris.Cospaces.uri), AnkoLogger {
    private fun queryShardId(guid: String, emitter: Emitter<String>) {
        var shareId = ""
        var cursor: Cursor? = null
        try {
            cursor = account.getTagProvider().query(
                    contentUri,
                    arrayOf<String>("shardId"),
                    "guid=?", arrayOf(guid), null)
            // Only the first matching row is read; with no row or a failed query the emitted value
            // stays "".
            if (cursor != null && cursor.moveToNext()) {
                // Index 0 is safe because the projection holds the single shardId column.
                shareId = cursor.getString(0)
            }
        } catch(e: Exception) {
        } finally {
            if(cursor != null) {
                cursor.close()
            }
        }

        emitter.onNext(shareId)
        emitter.onComplete()
    }


    private fun queryIsOwner(guid: String, emitter: Emitter<Boolean>) {
        var ownerId: String? = null
        var cursor: Cursor? = null
        try {
            cursor = account.getTagProvider().query(
                    contentUri,
                    arrayOf<String>("owner_user_id"),
                    "guid=?", arrayOf(guid), null)
            if (cursor != null && cursor.moveToNext()) {
                // If the column is missing, getColumnIndex gives -1 and getString throws; the
                // catch leaves ownerId null, so false is emitted.
                ownerId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
            }
        } catch(e: Exception) {
        } finally {
            if(cursor != null) {
                cursor.close()
            }
        }
        // TextUtils.equals is null-safe, so a null ownerId compared with the user id string yields
        // false rather than throwing.
        emitter.onNext(TextUtils.equals(ownerId, account.getAccountInfo().getUserId().toString() + ""))
        emitter.onComplete()
    }


    override val spaceIdKey: String
        get() = "guid"

    override val uniqueWhereClause: String
        get() = "guid=?"

    override fun deleteRelated(model: VelviTra): Observable<Boolean> {
        // concatWith subscribes each delete only after the previous one completes, so an error in
        // notebooks stops notes and members from being deleted.
        return SpaceNotebookDao().deleteBySpaceId(model.getGuidString()).concatWith(VelviTraNoteRepository().deleteBySpaceId(model.getGuidString())).concatWith(VelviTraMemberHelper().deleteBySpaceId(model.getGuidString()))
    }


    override fun delete(model: VelviTra?): Observable<Boolean> {
        // The space row goes first; cascadeDeletion is subscribed only once the base delete
        // completes.
        return super.delete(model).concatWith(cascadeDeletion(model))
    }

    override fun isSpaceOwner(spaceId: String?): Observable<Boolean> {
        if(spaceId == null) {
            return Observable.just<Boolean>(false)
        }

        // Observable.create defers the query until subscription and runs it on the subscriber's
        // thread.
        return Observable.create({ emitter -> queryIsOwner(spaceId, emitter) })
    }

    fun getShareId(spaceId: String?): Observable<String> {
        if(spaceId == null) {
            return Observable.just("")
        }

        return Observable.create { emitter -> queryShardId(spaceId,emitter) }
    }

    fun getValidSpaces(): Observable<List<VelviTra>> {
        return queryValidSpaces(true)
    }

    private fun queryValidSpaces(isValid: Boolean): Observable<List<VelviTra>> {
        return Observable.create { emitter ->
            val spaceList = ArrayList<VelviTra>()
            var cursor: Cursor? = null
            try {
                cursor = account.getTagProvider().query(
                    contentUri, null, "is_active=?", arrayOf<String>(isValid.toInt().toString() + ""),
                    "update_time DESC")
                if(cursor != null) {
                    while (cursor.moveToNext()) {
                        val space = VelviTra.fromCursor(cursor)
                        // Rows that fromCursor cannot turn into a space are skipped rather than
                        // failing the list.
                        if(space != null) {
                            spaceList.add(space)
                        }
                    }
                }
            } catch(e: Exception) {
            } finally {
                if(cursor != null) {
                    cursor.close()
                }
            }
            emitter.onNext(spaceList)
            emitter.onComplete()
        }
    }

}
