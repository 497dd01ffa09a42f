/*
 * Sends space-membership requests to the backend: joining a space, answering a join request and
 * verifying a signed request. Each method first checks connectivity or login, then chains a
 * session or token observable into an ApiService call. It keeps the emitted response in a local
 * variable in doOnNext and reads it in doOnComplete on the main thread to choose the callback
 * path. Transport errors reach the callback through doOnError, and the subscriber's empty error
 * handler keeps them from being rethrown.
 */
package com.obnevio.velvitra.request

import account2.ServiceLevel
import com.evernote.Evernote
import com.evernote.R
import com.evernote.ui.NewTierCarouselActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.JsonObject
import com.obnevio.library.ocr.bean.CommonResponseBean
import com.obnevio.retrofit.bean.velvitra.JoinPermissionResponseBean
import com.obnevio.retrofit.error.ApiErrorHandler
import errorhandling.ErrorCallback
import errorhandling.ErrorListener
import share.roles.ErrorToaster
import com.obnevio.velvitra.request.SpaceApiRequest
import app.network.ApiClient
import io.reactivex.android.schedulers.AndroidSchedulers

class VelviTraRequest : SpaceSyncRequest() {

    companion object {
        private var instance: VelviTraRequest? = null

        /**
         * Creates the shared instance on the first call and returns the same one afterwards.
         */
        fun getInstance(): VelviTraRequest {
            if (instance == null) {
                synchronized(VelviTraRequest::class.java) {
                    instance = VelviTraRequest()
                }
            }
            return instance!!
        }
    }


    /**
     * 申请加入空间
     * @param spaceId 空间id
     * @param callback 申请加入
     */
    fun joinSpace(spaceId: String, callback: ErrorListener?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            // Being offline is reported as an ApiException with code 1002 and an empty message,
            // and no request is made.
            callback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }
        var joinPermissionResponseBean: JoinPermissionResponseBean? = null

        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { session ->
            ApiClient.getInstance().getApiService().getJoinPermission(session, JsonObject().apply {
                addProperty("spaceId", spaceId)
            })
        }.doOnNext {
            // The response is stored here because doOnComplete receives no item; its status is
            // inspected only once the stream completes.
            joinPermissionResponseBean = it
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Status 0 hands the joinPermission value to report. Any other status becomes an
                // ApiException carrying the server's msg and status.
                if (joinPermissionResponseBean!!.commonResponse.status == 0) {
                    callback?.report(joinPermissionResponseBean!!.joinPermission)
                } else {
                    callback?.onError(ApiErrorHandler.ApiException(joinPermissionResponseBean!!.commonResponse.msg, joinPermissionResponseBean!!.commonResponse.status))
                }
            }.doOnError {
                callback?.onError(ApiErrorHandler.toApiException(it))
            }.subscribe(
                {

                },
                { err -> })
    }

    /**
     * [spaceId]空间id
     * [requestUserId]申请人uid
     * [agree] true 同意  false拒绝申请
     * @param callback 回调
     */
    fun replyToJoinRequest(spaceId: String, requestUserId: String, agree: Boolean, callback: ErrorCallback?) {
        if (AppHelper.isNetworkUnreachable(Evernote.getAppContext())) {
            callback?.onError(ApiErrorHandler.ApiException("", 1002))
            return
        }
        var response: CommonResponseBean.CommonResponseChildBean? = null
        SpaceApiRequest.getInstance().getSessionObservableIo().flatMap { session ->
            ApiClient.getInstance().getApiService().processJoinRequest(session, JsonObject().apply {
                addProperty("spaceId", spaceId)
                // The acting user is the user id of the active (or default) account, sent
                // alongside the applicant's id.
                addProperty("userId", ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getUserId())
                addProperty("requestUserId", requestUserId)
                addProperty("agree", agree)
            })
        }.doOnNext {
            response = it
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                if (response!!.status == 0) {
                    // Success is signalled through onRetry, the only non-error callback method
                    // used here.
                    callback?.onRetry()
                } else {
                    val status = response!!.status
                    when (status) {
                        // These two codes show no toast and open nothing; like every non-zero
                        // status, they still reach onError below.
                        11020,
                        11021 -> {
                        }

                        // All five codes open the PRO tier carousel from the currently visible
                        // activity. Before that, 11037 and 11038 show upgrade_the_message and the
                        // other three show space_rtc_vip. For example, status 11035 shows
                        // space_rtc_vip, starts NewTierCarouselActivity and then calls onError
                        // with status 11035.
                        11000,
                        11035,
                        11036,
                        11037,
                        11038 -> {
                            if (status == 11037 || status == 11038) {
                                ToastUtils.showLong(R.string.upgrade_the_message)
                            }
                            if (status == 11000 || status == 11035 || status == 11036) {
                                ToastUtils.showLong(R.string.space_rtc_vip)
                            }
                            ServiceLocator.visibility().activity.startActivity(
                                NewTierCarouselActivity.newIntent(
                                    ServiceLocator.accountManager().getActiveOrDefault(),
                                    ServiceLocator.visibility().activity, true,
                                    ServiceLevel.PRO, ""
                                )
                            )
                        }

                        else -> {
                            // The generic unknown-error toast is shown only when ErrorToaster does
                            // not handle the status.
                            if (!ErrorToaster.showErrorToast(status)) {
                                ToastUtils.showLong(R.string.spaces_unknown_error)
                            }
                        }
                    }
                    callback?.onError(ApiErrorHandler.ApiException(response!!.msg, response!!.status))
                }
            }.doOnError {
                callback?.onError(ApiErrorHandler.toApiException(it))
            }.subscribe(
                {

                },
                { err -> })
    }

    /**
     * 带签名的请求
     */
    fun requestWithSignature(spaceId: String, timestamp: String, key: String, callback: ErrorCallback?) {
        // When failIfNotLoggedIn returns true, the method stops without sending anything.
        if (failIfNotLoggedIn(callback)) {
            return
        }
        var response: CommonResponseBean.CommonResponseChildBean? = null
        // The key itself is never sent. The body carries spaceId and timestamp plus the md5 of
        // spaceId+timestamp+key; for example, spaceId "s1", timestamp "100" and key "k" hash the
        // string "s1100k".
        getAuthTokenObservable().flatMap { session ->
            ApiClient.getInstance().getApiService().verifySignature(session, jsonBody(
                spaceIdKey to spaceId,
                timestampKey to timestamp,
                keyName to md5(spaceId + timestamp + key)
            ))
        }.doOnNext {
            response = it
        }.subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // As in replyToJoinRequest, status 0 calls onRetry and any other status calls
                // onError with msg and status, but no toasts are shown.
                if (response!!.status == 0) {
                    callback?.onRetry()
                } else {
                    callback?.onError(ApiErrorHandler.ApiException(response!!.msg, response!!.status))
                }
            }.doOnError {
                callback?.onError(ApiErrorHandler.toApiException(it))
            }.subscribe(
                {
                },
                { err -> }
            )
    }
}
