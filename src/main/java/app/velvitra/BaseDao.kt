/*
 * Gives content-provider tables one shared set of record operations, each returned as an
 * Observable. Delete, update and insert each emit a single Boolean for success and then complete,
 * and they turn any exception into false. Subclasses supply the where-clause that selects one
 * record, the column that holds the space id, the space-ownership check and, if needed, the
 * deletion of related rows. insert sends tombstones to delete, and it deletes trashed records
 * again after inserting them when the user does not own their space.
 */
package app.velvitra

import android.content.ContentValues
import android.net.Uri
import app.obveto.BaseRecord
import com.evernote.client.Account2
import com.evernote.util.ServiceLocator
import ext.toInt
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

abstract class BaseDao<M : BaseRecord>(
    val contentUri: Uri,
    protected val account: Account2 = ServiceLocator.accountManager().activeOrDefault
) {

    abstract val spaceIdKey: String

    private val activeColumnName = "is_active"

    abstract fun isSpaceOwner(guid: String?): Observable<Boolean>
    abstract val uniqueWhereClause: String

    /**
     * A null model emits false without touching the provider; otherwise success means that at
     * least one row matched uniqueWhereClause with the model's guid array.
     */
    open fun delete(model: M?): Observable<Boolean> {
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                model?.let {
                    val numDeleted = account.accountFacade.delete(contentUri, uniqueWhereClause, it.getGuidArray())
                    emitter.onNext(numDeleted > 0)
                } ?: run {
                    emitter.onNext(false)
                }
            } catch (exception: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    /**
     * A null id short-circuits to false, so no query runs.
     */
    fun deleteBySpaceId(spaceId: String?): Observable<Boolean> {
        spaceId ?: return Observable.just(false)
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                val numDeleted = account.accountFacade.delete(contentUri, "$spaceIdKey=?", arrayOf(spaceId))
                emitter.onNext(numDeleted > 0)
            } catch (exception: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    /**
     * Only the is_active column changes; the row stays in the table, which is how moving to trash
     * works.
     */
    private fun updateActiveState(primaryKey: String?, isActive: Boolean): Observable<Boolean> {
        primaryKey ?: return Observable.just(false)
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                val values = ContentValues()
                values.put(activeColumnName, isActive.toInt())
                val numUpdated = account.syncClock.update(contentUri, values, uniqueWhereClause, arrayOf(primaryKey))
                emitter.onNext(numUpdated > 0)
            } catch (exception: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    fun moveToTrash(primaryKey: String?): Observable<Boolean> {
        return updateActiveState(primaryKey, false)
    }

    /**
     * A null list emits a single true. Otherwise each key emits its own Boolean, in any order
     * because of flatMap, and an empty list emits nothing.
     */
    fun moveAllToTrash(primaryKeys: List<String>?): Observable<Boolean> {
        return Observable.fromIterable(primaryKeys ?: return Observable.just(true))
            .flatMap { primaryKey: String? ->
                this.moveToTrash(
                    primaryKey
                )
            }
    }

    /**
     * The default has no related rows, so it reports true; subclasses override this to cascade.
     */
    open fun deleteRelated(model: M): Observable<Boolean> {
        return Observable.just(true)
    }

    fun cascadeDeletion(model: M?): Observable<Boolean> {
        return if (model != null) deleteRelated(model) else Observable.just(false)
    }

    private fun innerInsert(model: M?): Observable<Boolean> {
        model ?: return Observable.just(false)
        return Observable.create { emitter: ObservableEmitter<Boolean> ->
            try {
                // Success means the insert returned a non-null result.
                emitter.onNext(account.syncClock.insert(contentUri, model.toContentValues()) != null)
            } catch (exception: Exception) {
                emitter.onNext(false)
            }
            emitter.onComplete()
        }
    }

    /**
     * Null flags count as false through the == true and == false checks. A tombstone is deleted,
     * an inactive record is inserted and then deleted again unless isSpaceOwner reports ownership,
     * and anything else just reports the insert result.
     */
    fun insert(model: M?): Observable<Boolean> {
        model ?: return Observable.just(false)
        return if (model.isTombstone == true) delete(model)
        else innerInsert(model).flatMap { insertResult: Boolean ->
            if (model.isActive == false) { // if it is in the trash
                isSpaceOwner(model.getCheckSpaceOwnerGuid()).flatMap { isOwner: Boolean ->
                    if (!isOwner) delete(model) // delete if not owner
                    else Observable.just(insertResult)
                }
            } else {
                Observable.just(insertResult)
            }
        }
    }

    fun insertAll(modelList: List<M?>?): Observable<Boolean> {
        // A null list emits false. Null entries are dropped, an empty remaining list emits true,
        // and an error in the stream becomes false; otherwise there is one Boolean per model.
        return Observable.fromIterable(modelList?.filterNotNull() ?: return Observable.just(false))
            .flatMap { validModel: M -> this.insert(validModel) }
            .defaultIfEmpty(true)
            .onErrorReturn { false }
    }
}
