/*
 * Fetches marketing promotions for an account and location, decides whether the first one should
 * be shown, and reports the outcome to a PromotionCallback. The fetch runs on the RxJava io
 * scheduler and the callback runs on the Android main thread. Per-user visibility flags and pid
 * lists live in PreferenceStore under keys built from a location prefix, pid and account id. So
 * setPromotionShown and fetchPromotion must use the same prefix and getAccountId value to refer to
 * the same flag.
 */
package com.obnevio.scannable

import android.util.Log
import api.auth.MarketingPromotionCardOrListReturn
import com.evernote.PreferenceStore
import com.evernote.client.Account2
import com.evernote.ui.helper.AppHelper
import io.reactivex.disposables.Disposable
import account3.LocationType
import promotion.PromotionUtils
import app.logging.LogForest
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable

object PromotionManager {

    /**
     * Returns the subscription, which the caller should dispose to stop delivery to a callback
     * whose screen is gone. Errors are only printed, and the callback gets neither onShow nor
     * onHide in that case.
     */
    fun fetchPromotion(
        account: Account2,
        type: LocationType,
        callback: PromotionCallback?
    ): Disposable {
        if (LogForest.isLoggable(Log.ERROR, null)) {
            LogForest.log(Log.ERROR, null, null, "fetchAd")
        }
        return Observable.create<List<MarketingPromotionCardOrListReturn>> { emitter ->
                val list = PromotionUtils.fetchPromotionsByCard(account, type)
                // A null result is turned into an empty list, so the subscriber takes the hide
                // path.
                if (list == null) {
                    emitter.onNext(emptyList())
                } else {
                    emitter.onNext(list)
                }
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (list.isNotEmpty()) {
                    val promotion = list[0]
                    // Only the first promotion is checked. BANNER uses the key_me_ prefix and
                    // every other location uses key_home_.
                    if (type == LocationType.BANNER) {
                        if (isPromotionShown("key_me_", getAccountId(account), promotion.pid)) {
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(Log.ERROR, null, null, "fetchAd: show")
                            }
                            callback?.onShow(promotion)
                        }else{
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(Log.ERROR, null, null, "fetchAd: hide")
                            }
                            callback?.onHide()
                        }
                    } else {
                        if (isPromotionShown("key_home_", getAccountId(account), promotion.pid)) {
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(Log.ERROR, null, null, "fetchAd: show")
                            }
                            callback?.onShow(promotion)
                        }else{
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(Log.ERROR, null, null, "fetchAd: hide")
                            }
                            callback?.onHide()
                        }
                    }
                } else {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "fetchAd: hide")
                    }
                    callback?.onHide()
                }
                // Runs after onShow or onHide in every successful case, including an empty list.
                callback?.onShowList(list)
            }, { throwable ->
                throwable.printStackTrace()
            })
    }

    private fun buildPromotionKey(key: String, userId: String) = "$key$userId"

    /**
     * Example: prefix key_home_, user 42 and pid 7 give key_home_7_42.
     */
    private fun buildStatusKey(key: String, userId: String, pid: Int) = "$key$pid" + "_$userId"

    fun getPidList(key: String,userId: String): List<String>? {
        return PreferenceStore.getStringList(buildPromotionKey(key,userId))
    }

    /**
     * Defaults to true, so a promotion counts as showable until setPromotionShown stores false for
     * that key.
     */
    private fun isPromotionShown(key: String,userId: String, pid: Int): Boolean {
        return PreferenceStore.getBoolean2(buildStatusKey(key,userId, pid), true)
    }

    fun setPromotionShown(key: String,userId: String, pid: Int,shown: Boolean) {
        PreferenceStore.writeBoolean(buildStatusKey(key,userId, pid), shown)
    }

    fun savePidList(key: String,userId: String, pidList: List<String>) {
        PreferenceStore.writeStringList(buildPromotionKey(key,userId), pidList)
    }
    /**
     * A sync-ready account is keyed by its user id, otherwise by the device's Android ID, so flags
     * saved before and after sync use different keys.
     */
    fun getAccountId(account: Account2): String {
        return if (account.isSyncReady) {
            account.getAccountInfo().getUserId().toString()
        } else {
            AppHelper.getAndroidId()
        }
    }
}
