/*
 * Fetches homepage-popup promotions on an IO thread and, on the main thread, shows the first one
 * whose pid is not saved as closed for the account under the "key_homepage_popup_" prefix. The
 * promotion appears in a PromotionDialog, and only when the visible activity is a live
 * MagicCameraActivity. A loading flag keeps showIfNeeded from starting overlapping fetches, and a
 * showing dialog blocks new ones. Every path that shows nothing calls DialogChain.handleNextDialog
 * so the chain moves on, and closing or tapping the dialog does the same after saving its pid.
 * Tapping also opens the promotion URL as a new task.
 */
package com.obnevio.scannable.ad

import android.content.Intent
import android.net.Uri
import android.util.Log
import api.auth.MarketingPromotionCardOrListReturn
import app.dialog.PromotionDialog
import app.logging.LogForest
import com.evernote.Evernote
import com.evernote.R
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.scannable.PromotionManager
import com.obnevio.scannable.TrackingHelper
import account3.LocationType
import deeplink.DeepLinkHandler
import dialog.DialogChain
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import promotion.PromotionUtils

/**
 * Shown through [HomepagePopupManager.showHomepagePopup].
 */
internal class HomepagePopupController {

    /**
     * Replaced by each loadPromotions call.
     */
    private var subscription: Disposable? = null

    /**
     * Set true in showIfNeeded before a fetch and set false on every result and error path, so at
     * most one fetch runs at a time.
     */
    private var loading: Boolean = false

    private var currentPromotion: MarketingPromotionCardOrListReturn? = null

    /**
     * The last dialog shown, checked by showIfNeeded to avoid stacking popups.
     */
    private var dialog: PromotionDialog? = null

    private fun recordClose() {
        // Tracked with a blank label before the promotion check, so it counts even when no
        // promotion is set.
        Tracker.trackEvent("corner_mark", "close", " ")
        currentPromotion?.let {
            val accountId = PromotionManager.getAccountId(ServiceLocator.accountManager().activeOrDefault)
            var pidList = PromotionManager.getPidList(
                "key_homepage_popup_",
                accountId
            )
            // A null or empty saved list becomes a one-element list; otherwise the pid is added
            // through an ArrayList cast before saving.
            if (pidList.isNullOrEmpty()) {
                pidList = arrayListOf("${it.pid}")
            } else {
                (pidList as? ArrayList<String>)?.add("${it.pid}")
            }
            PromotionManager.savePidList("key_homepage_popup_", accountId, pidList)
            // After the pid is saved, the dialog chain is told to move to its next dialog.
            dismissLoading()
        }
    }

    private fun loadPromotions() {
        val account = ServiceLocator.accountManager().activeOrDefault
        // A null fetch result and any fetch error both become an empty list, which resets loading
        // and passes the chain on.
        subscription = Observable.create<List<MarketingPromotionCardOrListReturn>> {
            val promotionList = PromotionUtils.fetchPromotionsByCard(
                account,
                LocationType.HOMEPAGE_POPUP
            )
            if (promotionList == null) {
                it.onNext(listOf())
            } else {
                it.onNext(promotionList)
            }
        }
            .onErrorReturn {
                listOf()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { promotionList ->
                    if (promotionList.isNullOrEmpty()) {
                        loading = false
                        dismissLoading()
                    } else {
                        handlePromotionList(account, promotionList)
                    }
                },
                {
                    // Resets the guard and passes the chain on, so a failure does not block later
                    // calls or later dialogs.
                    loading = false
                    dismissLoading()
                    it.printStackTrace()
                }
            )
    }

    private fun handlePromotionList(
        account: Account2,
        promotionList: List<MarketingPromotionCardOrListReturn>
    ) {
        val pidList = promotionList.map { "${it.pid}" }
        val logForest = LogForest
        if (logForest.isLoggable(Log.INFO, null)) {
            logForest.log(Log.INFO, null, null, "handlePromotionList promotionListSize:${promotionList.size}")
        }
        val accountId = PromotionManager.getAccountId(account)
        val idList = PromotionManager.getPidList(
            "key_homepage_popup_",
            accountId
        )
        if (logForest.isLoggable(Log.INFO, null)) {
            logForest.log(Log.INFO, null, null, "handlePromotionList savedPidListSize:${idList?.size}")
        }
        when {
            // With nothing saved, the first promotion is shown. For example, for pids 3 and 4 with
            // "3" saved, the loop shows pid 4; with both saved, the chain moves on.
            idList.isNullOrEmpty() -> {
                showPopup(promotionList[0])
                loading = false
            }
            else -> {
                for (intIndex in pidList.indices) {
                    if (!idList.contains(pidList[intIndex])) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(
                                Log.INFO,
                                null,
                                null,
                                "handlePromotionList savedPidList not contains pid:${pidList[intIndex]}"
                            )
                        }
                        showPopup(promotionList[intIndex])
                        loading = false
                        return
                    }
                }
                // Every promotion has been closed before, so nothing is shown and the next dialog
                // gets its turn.
                dismissLoading()
                loading = false
            }
        }
    }

    private fun openPromotionUrl() {
        Tracker.trackEvent("corner_mark", "click", " ")

        // An application context is used, which is why the flag below is needed to start an
        // activity.
        val context = Evernote.getAppContext()
        val url = currentPromotion?.url

        // The URL is also null when no promotion has been set.
        if (url.isNullOrEmpty()) {
            ToastUtils.showLong(R.string.no_promotion_toast)
            return
        }

        runCatching {
            val intent = if (DeepLinkHandler.isCommLink(url)) {
                DeepLinkHandler.getIntentForDeepLink(
                    ServiceLocator.accountManager().activeOrDefault,
                    context,
                    url
                )
            } else {
                WebActivity.createPromoIntent(context, Uri.parse(url), null)
            }
            intent?.also {
                // Replaces all intent flags with NEW_TASK, which starting an activity from a
                // non-activity context requires.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(it)
            }
        }.onFailure {
            ToastUtils.showLong(R.string.Error_text)
            val logForest = LogForest
            if (logForest.isLoggable(Log.ERROR, null)) {
                logForest.log(Log.ERROR, null, null, "goBuy throw exception: ${it.message}")
            }
        }
    }

    /**
     * Does not close a dialog itself; it only advances DialogChain.
     */
    private fun dismissLoading() {
        DialogChain.handleNextDialog()
    }

    private fun showPopup(promotionInfo: MarketingPromotionCardOrListReturn) {
        // Stored before the checks below, so a later tap or close refers to this promotion even if
        // no dialog appears.
        this.currentPromotion = promotionInfo
        // If there is no visible activity, or it is finishing, destroyed or not the camera screen,
        // the chain moves on instead of showing.
        val context = ServiceLocator.visibility().activity ?: run {
            dismissLoading()
            return
        }
        if (context.isFinishing || context.isDestroyed) {
            dismissLoading()
            return
        }
        if (context !is MagicCameraActivity) {
            dismissLoading()
            return
        }

        // The first callback saves the pid and then opens the URL; the second only saves the pid.
        // Both keep this promotion from showing again.
        dialog = PromotionDialog(
            context,
            promotionInfo.pageBannerUrl,
            "${promotionInfo.pid}",
            {
                recordClose()
                openPromotionUrl()
            },
            {
                recordClose()
            },
        ).apply {
            show()
        }
        // Tracked only after show has been called.
        TrackingHelper.trackEvent(
            "homepage_popup",
            "show",
            "${promotionInfo.pid}",
        )
    }

    fun showIfNeeded() {
        // While a popup is up, the call returns with no fetch and no chain advance.
        if (dialog?.isShowing == true) {
            return
        }

        // A call made while a fetch is running is ignored.
        if (!loading) {
            loading = true
            loadPromotions()
        }
    }
}
