/*
 * Downloads a space's limits and writes a space sync payload into local storage, then applies its
 * tombstones one at a time. The class is a lazily created singleton and inherits SpaceSyncRequest,
 * so it stores update counters through that class. syncUpdateData saves the space's counters, runs
 * the space, notebook, note and member inserts in parallel on the io scheduler, and on completion
 * passes the tombstone list to syncTombstones. syncTombstones steps through that list by index on
 * the main thread, finishing by dismissing the loading dialog and calling onRetry. Insert errors
 * are handed to onError after ApiErrorHandler.toApiException converts them.
 */
package com.obnevio.velvitra.request

import android.annotation.SuppressLint
import com.evernote.Evernote
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.MemberListBean
import com.obnevio.retrofit.bean.velvitra.NoteBookListBean
import com.obnevio.retrofit.bean.velvitra.NotesMetadataListBean
import com.obnevio.retrofit.bean.velvitra.SpaceBean
import com.obnevio.retrofit.bean.velvitra.SpaceLimitBean
import com.obnevio.retrofit.bean.velvitra.TombstoneProto
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrorHandler
import app.velvitra.VelviTraHelper
import app.velvitra.VelviTraMemberHelper
import app.velvitra.VelviTraNoteRepository
import app.velvitra.SpaceNotebookDao
import app.obveto.VelviTra
import app.obveto.VelviTraMember
import app.obveto.VelviTraNote
import app.obveto.VelviTraNotebook
import errorhandling.ErrorCallback
import app.garnerel.LoadingDialogHelper
import app.network.ApiClient
import io.reactivex.Observable
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers

class SpaceApiRequest : SpaceSyncRequest() {

    companion object : AnkoLogger {
        @Volatile
        private var instance: SpaceApiRequest? = null
        fun getInstance(): SpaceApiRequest {
            if (instance == null) {
                synchronized(SpaceApiRequest::class.java) {
                    if (instance == null) {
                        instance = SpaceApiRequest()
                    }
                }
            }
            return instance!!
        }
    }


    /**
     * Emits the active account's auth token once, or "" when it is null. The onErrorReturnItem
     * argument is read eagerly while the chain is built, not when an error happens.
     */
    private fun getSessionObservable(): Observable<String> {
        return Observable.create<String> {
            info { "获取session onNext" }
            val session = ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken ?: ""
            it.onNext(session)
            it.onComplete()
        }.onErrorReturnItem(ServiceLocator.accountManager().activeOrDefault.getAccountInfo().authToken ?: "")
    }

    /**
     * Both subscription and downstream delivery run on the io scheduler.
     */
    fun getSessionObservableIo(): Observable<String> {
        return getSessionObservable()
            .observeOn(Schedulers.io())
            .subscribeOn(Schedulers.io())
    }

    /**
     * 获取空间限制信息
     */
    fun getSpaceLimit(spaceId: String): Observable<SpaceLimitBean> {
        // When offline, no request is made and an empty SpaceLimitBean is returned.
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())
        )
            return Observable.just(SpaceLimitBean())

        // The token is the first argument and the body is {"spaceId": spaceId}; any error in the
        // chain also yields an empty SpaceLimitBean.
        return getSessionObservable().flatMap {
            val body = JsonObject()
            body.addProperty("spaceId", spaceId)
            ApiClient.getInstance().getApiService().getSpaceLimits(it, body)
        }
            .onErrorReturnItem(SpaceLimitBean())
    }

    /**
     * 逐条写入tombstone，全部处理完后回调
     */
    @SuppressLint("CheckResult")
    private fun syncTombstones(
        tombstones: ArrayList<TombstoneProto>?,
        callback: ErrorCallback?,
        position: Int? = 0
    ) {
        // A null or empty list counts as finished, so the caller still gets onRetry. The first
        // call uses the default position of 0.
        if (tombstones.isNullOrEmpty() || position == null) {
            LoadingDialogHelper.dismiss()
            callback?.onRetry()
            return
        }

        // Only the id matching the tombstone type receives the guid, and the others stay "". For
        // example, type 3 sets noteId, and the member is built with an empty userId and spaceId. A
        // type outside 1 to 4 leaves all four ids empty.
        var noteBookId = ""
        var spaceId = ""
        var noteId = ""
        var userId = ""
        with(tombstones[position]) {
            when (this.type) {
                1 -> spaceId = this.guid!!
                2 -> noteBookId = this.guid!!
                3 -> noteId = this.guid!!
                4 -> userId = this.guid!!
            }
        }
        val spaceObservable = VelviTraHelper().insert(VelviTra(spaceId))
        val notebookObservable =
            SpaceNotebookDao().insert(VelviTraNotebook(noteBookId))
        val noteObservable =
            VelviTraNoteRepository().insert(VelviTraNote(noteId))
        val memberObservable =
            VelviTraMemberHelper().insert(VelviTraMember(userId, spaceId))
        // merge completes only after all four inserts complete, and only then does doOnComplete
        // move on to the next index.
        Observable.merge(
            spaceObservable,
            notebookObservable,
            noteObservable,
            memberObservable
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // With three tombstones, positions 0, 1 and 2 run in turn. At position 2 the check
                // 2 >= 2 ends the chain, while earlier positions recurse with position + 1.
                if (position >= tombstones.size - 1) {
                    LoadingDialogHelper.dismiss()
                    callback?.onRetry()
                } else {
                    syncTombstones(tombstones, callback, position + 1)
                }
            }.subscribe({

            }, {
                // An error at any position stops the walk, so the remaining tombstones are not
                // applied.
                LoadingDialogHelper.dismiss()
                callback?.onError(ApiErrorHandler.toApiException(it))
            })
    }

    /**
     * A null payload is handled like an empty tombstone list: the dialog is dismissed and onRetry
     * is called.
     */
    fun syncUpdateData(bean: UpdateDataBean?, callback: ErrorCallback?) {
        if (bean == null) {
            LoadingDialogHelper.dismiss()
            callback?.onRetry()
            return
        }
        // Counters are saved asynchronously before the inserts start, whether or not the inserts
        // succeed.
        saveSpaceUpdateCounts(bean.space)

        // A missing section supplies Observable.just(true) instead of an insert, so four sources are always
        // combined.
        val spaceObservable =
            bean.space?.let {
                VelviTraHelper().insert(
                    SpaceBean.toVelviTra(
                        it
                    )
                )
            }
                ?: Observable.just(true)
        val notebookObservable =
            bean.notebooks?.let {
                SpaceNotebookDao().insertAll(
                    NoteBookListBean.toVelviTraNoteBookList(
                        it
                    )
                )
            }
                ?: Observable.just(true)
        val noteObservable =
            bean.notes?.let {
                VelviTraNoteRepository().insertAll(
                    NotesMetadataListBean.toVelviTraNote(
                        it
                    )
                )
            }
                ?: Observable.just(true)
        val memberObservable =
            bean.members?.let {
                VelviTraMemberHelper().insertAll(
                    MemberListBean.toCoSpacceMember(
                        it
                    )
                )
            }
                ?: Observable.just(true)
        // Tombstones are applied only after all four sources complete, starting at position 0. An
        // insert error skips the tombstones and reaches onError.
        Observable.merge(
            spaceObservable,
            notebookObservable,
            noteObservable,
            memberObservable
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { syncTombstones(bean.tombstones, callback) }
            .doOnError { callback?.onError(ApiErrorHandler.toApiException(it)) }
            .subscribe({

            }, {

            })
    }



}
