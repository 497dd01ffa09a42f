/*
 * Stores notebooks that belong to spaces, using guid as the unique key and space_id to group them
 * by space. Deleting a notebook also removes its notes through the note repository. The
 * active-notebook query and the ownership check each open a cursor, swallow any exception and
 * still emit a result. Ownership means that the owner of the notebook's space equals the current
 * account's user id, which insert in BaseDao uses to decide whether a trashed notebook is kept.
 */
package app.velvitra

import android.database.Cursor
import android.text.TextUtils
import app.obveto.VelviTraNotebook
import com.evernote.publicinterface.ScannableUris
import ext.toInt
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

class SpaceNotebookDao : BaseDao<VelviTraNotebook>(ScannableUris.VelvitraNotebooks.uri) {

    override val spaceIdKey: String
        get() = "space_id"

    override fun delete(model: VelviTraNotebook?): Observable<Boolean> {
        // concatWith runs the cascade only after the row delete completes, so subscribers receive
        // two Booleans: the row delete, then the note deletion.
        return super.delete(model).concatWith(cascadeDeletion(model))
    }

    override fun deleteRelated(model: VelviTraNotebook): Observable<Boolean> {
        return VelviTraNoteRepository().deleteNotesInNotebook(model.guidText)
    }

    fun getActiveSpaceNotebooks(spaceId: String?): Observable<List<VelviTraNotebook>> {
        return createActiveSpaceNotebookObservable(true, spaceId)
    }

    /**
     * With spaceId "s9", the selection becomes "is_active=? AND space_id=?" with the active flag
     * and "s9" as arguments; a null spaceId filters on the flag alone. Rows come newest
     * update_time first, and rows that fromCursor returns as null are skipped.
     */
    private fun createActiveSpaceNotebookObservable(isActive: Boolean, spaceId: String?): Observable<List<VelviTraNotebook>> {
        return Observable.create { emitter: ObservableEmitter<List<VelviTraNotebook>> ->
            val velviTraNotebooks: MutableList<VelviTraNotebook> = ArrayList()
            var cursor: Cursor? = null
            try {
                var selection = "is_active=?"
                var selectionArgs = arrayOf(isActive.toInt().toString())
                if (spaceId != null) {
                    selection += " AND space_id=?"
                    selectionArgs = arrayOf(selectionArgs[0], spaceId)
                }
                cursor = account.tagProvider.query(contentUri, null, selection, selectionArgs, "update_time DESC")
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val velviTraNotebook = VelviTraNotebook.fromCursor(cursor)
                        if (velviTraNotebook != null) {
                            velviTraNotebooks.add(velviTraNotebook)
                        }
                    }
                }
            } catch (exception: Exception) {
                // Ignore exception
            } finally {
                cursor?.close()
            }

            // After an exception this still emits the rows read so far, which may be an empty
            // list, instead of an error.
            emitter.onNext(velviTraNotebooks)
            emitter.onComplete()
        }
    }

    override fun isSpaceOwner(guid: String?): Observable<Boolean> {
        guid ?: return Observable.just(false)
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            var spaceOwnerId: String? = null
            var cursor: Cursor? = null
            try {
                // Joins each notebook to its space through space_id = co_space.guid and reads that
                // space's owner for the given notebook guid.
                cursor = account.databaseHelper.readableDatabase
                    .rawQuery("SELECT co_space.owner_user_id FROM co_space_notebook JOIN co_space ON " +
                                "co_space_notebook.space_id=co_space.guid WHERE co_space_notebook.guid=?;",
                        arrayOf(guid))
                // Only the first matching row is read.
                if (cursor != null && cursor.moveToNext()) {
                    spaceOwnerId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                }
            } catch (exception: Exception) {
                // Ignore exception
            } finally {
                cursor?.close()
            }

            // If no row was found, the owner stays null, TextUtils.equals returns false and the
            // user is treated as not the owner.
            emitter.onNext(TextUtils.equals(spaceOwnerId, account.getAccountInfo().userId.toString()))
            emitter.onComplete()
        }
    }

    /**
     * delete and the active-state update in BaseDao both use this clause to select a single
     * notebook by guid.
     */
    override val uniqueWhereClause: String
        get() = "guid=?"
}
