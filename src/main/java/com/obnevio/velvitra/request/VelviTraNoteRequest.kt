/*
 * Sends note changes for a space to the server and applies the server's returned update data
 * locally. Each public method first checks network reachability and reports an ApiException with
 * code 1002 when the network is unreachable. Otherwise it takes a session from SpaceApiRequest's
 * session observable and builds a Gson JSON body that includes getSpaceUpdateCount2(spaceId). It
 * then calls one ApiService endpoint. A response with status 0 goes to
 * SpaceApiRequest.syncUpdateData, a nonzero status goes to the callback's onError, and stream
 * errors are converted with ApiErrorHandler.toApiException. The shortcut method also deletes local
 * shortcut rows and broadcasts the change.
 */
package com.obnevio.velvitra.request

import android.content.Intent
import android.text.TextUtils
import app.velvitra.VelviTraNoteRepository
import app.network.ApiClient
import app.scan.sendScannableBroadcast
import com.evernote.Evernote
import com.evernote.android.room.types.ItemType
import com.evernote.publicinterface.ScannableUris
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.obnevio.retrofit.bean.velvitra.UpdateDataBean
import com.obnevio.retrofit.error.ApiErrorHandler
import errorhandling.ErrorCallback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
/**
 * Keeps no state of its own: every method builds a new Rx chain and subscribes to it at once, so
 * callers learn the outcome only through the ErrorCallback, never through a return value.
 */
class VelviTraNoteRequest : SpaceSyncRequest() {


    /**
     * Posts the note id and the space's current update count to restoreNote, then syncs the
     * returned update data. Failures inside syncUpdateData reach the caller as onRetry, not
     * onError.
     */
    fun refreshNoteUpdate(spaceId: String, noteId: String, errorCallback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            errorCallback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }

        // Holds the emitted response because doOnComplete receives no item; the status check
        // therefore runs only once the stream has completed.
        var bean: UpdateDataBean? = null
        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { response ->
            val params = JsonObject().apply {
                addProperty("noteId", noteId)
                addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            }
            ApiClient.getInstance().getApiService().restoreNote(response, params)
        }.doOnNext {
            bean = it
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            if (bean!!.commonResponse.status != 0) {
                errorCallback?.onError(ApiErrorHandler.ApiException(bean!!.commonResponse.msg, bean!!.commonResponse.status))
            } else {
                SpaceApiRequest.getInstance().syncUpdateData(bean!!, object : ErrorCallback {
                    override fun onRetry() {
                        errorCallback?.onRetry()
                    }

                    override fun onError(e: ApiErrorHandler.ApiException) {
                        errorCallback?.onRetry()
                    }
                })
            }
        }.doOnError { errorCallback?.onError(ApiErrorHandler.toApiException(it)) }.subscribe({

        }, {

        })
    }

    /**
     * Sends every id in one JSON array to deleteNote and, on success, removes the matching note
     * shortcuts locally. For example, ids ["a","b"] produce {"noteId":["a","b"],"updateCount":n}.
     */
    fun syncNoteShortcuts(spaceId: String, noteIds: Array<String>, callback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }

        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { response ->
            val params = JsonObject().apply {
                val noteIdsArray = JsonArray()
                for (item in noteIds) {
                    noteIdsArray.add(item)
                }
                add("noteId", noteIdsArray)
                addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            }
            ApiClient.getInstance().getApiService().deleteNote(response, params)
        }.flatMap {
            // On status 11022 the local check decides whether the request counts as a success
            if (it.commonResponse.status == 11022) {
                val searchNoteIds = noteIds.asList()
                val localNoteObservable = VelviTraNoteRepository().checkLocalNotes(searchNoteIds)
                // zipWith pairs the single reply with the result of the local check. When the
                // check emits true, the status is rewritten to 0 so the later steps treat the call
                // as a success. When it emits false, 11022 is kept and ends up in onError.
                return@flatMap localNoteObservable.zipWith(Observable.just(it)) { isLocalNote, reply ->
                    if (isLocalNote) {
                        reply.commonResponse.status = 0
                    }
                    reply
                }
            } else {
                // Any other status, including 0, passes through unchanged.
                return@flatMap Observable.just(it)
            }
        }.doOnNext { bean ->
            if (bean != null && bean.commonResponse != null && bean.commonResponse.status == 0) {
                val account = ServiceLocator.accountManager().activeOrDefault
                var shouldSend = false
                for (item in noteIds) {
                    // Deletes rows whose shortcut_type is the note item type and whose identifier
                    // is this id; ret is the number of rows removed.
                    val ret = account.getAccountFacade().delete(ScannableUris.Shortcuts.shortcutsUri, "shortcut_type=? AND identifier=?", arrayOf(ItemType.NOTE.value, item))
                    if (ret > 0) {
                        // The timestamp and the changed flag are set only when a row was actually
                        // removed, so ids without a shortcut leave the shortcut state untouched.
                        account.getAccountInfo().setShortcutsLastLocalUpdatedTime(System.currentTimeMillis())
                        account.shortcuts().setShortcutsChanged(true)
                        shouldSend = true
                    }
                }
                // The broadcast is sent at most once per call, even when several shortcuts were
                // deleted.
                if (shouldSend) {
                    Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED").run {
                        Evernote.getAppContext().sendScannableBroadcast(this)
                    }
                }
            }
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnNext {
            // Runs on the main thread after the local cleanup, so the shortcut rows are already
            // gone before syncUpdateData starts.
            if (it.commonResponse != null && it.commonResponse.status == 0) {
                SpaceApiRequest.getInstance().syncUpdateData(it, object : ErrorCallback {
                    override fun onRetry() {
                        callback?.onRetry()
                    }

                    override fun onError(e: ApiErrorHandler.ApiException) {
                        callback?.onRetry()
                    }
                })
            } else {
                callback?.onError(ApiErrorHandler.ApiException(it.commonResponse.msg, it.commonResponse.status))
            }
        }.doOnError { callback?.onError(ApiErrorHandler.toApiException(it)) }.subscribe({

        }, {

        })
    }

    /**
     * Calls moveInNote for a single note with spaceId, noteGuid and the update count. notebookGuid
     * is included only when a non-empty notebook is given; for example, notebook = null gives a
     * body with just spaceId, noteGuid and updateCount.
     */
    fun updateNoteNotebook(spaceId: String, noteId: String, notebook: String?, errorCallback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            errorCallback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }
        // Turns a null notebook into "" so the body-building step can test a plain non-null
        // string.
        var notebookName = ""
        if (!notebook.isNullOrEmpty()) {
            notebookName = notebook
        }
        var bean: UpdateDataBean? = null
        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { response ->
            val params = JsonObject().apply {
                addProperty("spaceId", spaceId)
                addProperty("noteGuid", noteId)
                if (!TextUtils.isEmpty(notebookName)) {
                    addProperty("notebookGuid", notebookName)
                }
                addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            }
            ApiClient.getInstance().getApiService().moveInNote(response, params)
        }.doOnNext {
            bean = it
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            if (bean!!.commonResponse.status != 0) {
                errorCallback?.onError(ApiErrorHandler.ApiException(bean!!.commonResponse.msg, bean!!.commonResponse.status))
            } else {
                SpaceApiRequest.getInstance().syncUpdateData(bean!!, object : ErrorCallback {
                    override fun onRetry() {
                        errorCallback?.onRetry()
                    }

                    override fun onError(e: ApiErrorHandler.ApiException) {
                        errorCallback?.onRetry()
                    }
                })
            }
        }.doOnError { errorCallback?.onError(ApiErrorHandler.toApiException(it)) }.subscribe({

        }, {

        })
    }


    /**
     * Batch variant: sends all note ids as one JSON array together with notebookId to
     * moveNoteAtSpace, and reports the result the same way as the single-note methods.
     */
    fun moveNotesToNotebook(spaceId: String, noteIds: Array<String>, notebookId: String, callback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }

        var bean: UpdateDataBean? = null
        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { response ->
            val params = JsonObject().apply {
                val noteIdsArray = JsonArray()
                for (item in noteIds) {
                    noteIdsArray.add(item)
                }
                add("noteId", noteIdsArray)
                addProperty("notebookId", notebookId)
                addProperty("updateCount", getSpaceUpdateCount2(spaceId))
            }

            ApiClient.getInstance().getApiService().moveNoteAtSpace(response, params)
        }.doOnNext {
            bean = it
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            if (bean!!.commonResponse.status != 0) {
                callback?.onError(ApiErrorHandler.ApiException(bean!!.commonResponse.msg, bean!!.commonResponse.status))
            } else {
                SpaceApiRequest.getInstance().syncUpdateData(bean!!, object : ErrorCallback {
                    override fun onRetry() {
                        callback?.onRetry()
                    }

                    override fun onError(e: ApiErrorHandler.ApiException) {
                        callback?.onRetry()
                    }
                })
            }
        }.doOnError { callback?.onError(ApiErrorHandler.toApiException(it)) }.subscribe({

        }, {

        })

    }

    /**
     * Builds the body with jsonBody from the key names targetNotebookGuidKey, noteGuidKey and
     * getUpdateCountKey(), then calls moveOutNote. Note that the notebookId and noteId parameters
     * come in the opposite order to updateNoteNotebook.
     */
    fun addNoteToNotebook(spaceId: String, notebookId: String, noteId: String, errorCallback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            errorCallback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }
        var bean: UpdateDataBean? = null
        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { response ->
            val params = jsonBody(
                Pair(targetNotebookGuidKey, notebookId),
                Pair(noteGuidKey, noteId),
                Pair(getUpdateCountKey(), getSpaceUpdateCount2(spaceId))
            )
            ApiClient.getInstance().getApiService().moveOutNote(response, params)
        }.doOnNext {
            bean = it
        }.subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).doOnComplete {
            // The branches are written in reverse order, but the mapping is the same as in the
            // other methods: status 0 syncs and anything else goes to onError.
            if (bean!!.commonResponse.status == 0) {
                SpaceApiRequest.getInstance().syncUpdateData(bean!!, object : ErrorCallback {
                    override fun onRetry() {
                        errorCallback?.onRetry()
                    }

                    override fun onError(e: ApiErrorHandler.ApiException) {
                        errorCallback?.onRetry()
                    }
                })
            } else {
                errorCallback?.onError(ApiErrorHandler.ApiException(bean!!.commonResponse.msg, bean!!.commonResponse.status))
            }
        }.doOnError { errorCallback?.onError(ApiErrorHandler.toApiException(it)) }.subscribe({

        }, {

        })
    }

    companion object {
        private var instance: VelviTraNoteRequest? = null
        /**
         * Creates the shared instance on the first call and returns that same object on every
         * later call.
         */
        fun getInstance(): VelviTraNoteRequest {
            if (instance == null) {
                synchronized(VelviTraNoteRequest::class.java) {
                    instance = VelviTraNoteRequest()
                }
            }
            return instance!!
        }
    }

}
