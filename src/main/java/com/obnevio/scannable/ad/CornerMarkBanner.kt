/*
 * Shows one promotion in a rounded, tinted container with an image that opens the promotion and a
 * button that closes it for good. A call to refresh either hides the container or starts a fetch
 * for the widget location. The fetch runs on an IO thread and its result comes back on the main
 * thread. There it is compared with the per-account list of closed pids stored under the
 * "key_widget_" prefix, and the first promotion not yet closed is shown. Closing adds its pid to
 * that list, and dispose cancels the fetch and forgets the promotion.
 */
package com.obnevio.scannable.ad

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.R
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.client.Account2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.WebActivity
import com.evernote.util.DimensionUtil
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.scannable.PromotionCallback
import com.obnevio.scannable.PromotionManager
import api.auth.MarketingPromotionCardOrListReturn
import account3.LocationType
import app.logging.LogForest
import deeplink.DeepLinkHandler
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import promotion.PromotionUtils

internal class CornerMarkBanner(
    private val adPromotionContainer: RelativeLayout?,
    private val adPromotionImage: ImageView?,
    adPromotionBtnClose: ImageView?,
    private val fragment: Fragment?
) {

    /**
     * Holds the running fetch so that the next request or dispose can cancel it.
     */
    private var subscription: Disposable? = null

    /**
     * Set in onShow and read by the click and close handlers; while it is null, both handlers do
     * nothing.
     */
    private var currentPromotion: MarketingPromotionCardOrListReturn? = null
    /**
     * Once true, every later refresh hides the container without fetching, because nothing shown
     * here sets it back to false.
     */
    private var dismissedByUser = false

    /**
     * Null views are skipped, so a missing button or image simply gets no listener.
     */
    init {
        adPromotionBtnClose?.setOnClickListener {
            onCloseClick(it)
        }
        adPromotionImage?.setOnClickListener {
            onImageClick(it)
        }
    }

    private fun onCloseClick(view: View) {
        dismissedByUser = true
        recordClose()
    }

    private fun onImageClick(view: View) {
        openPromotion()
    }

    private fun recordClose() {
        // If no promotion has been shown, a close records nothing and does not hide the container.
        currentPromotion?.let {
            Tracker.trackEvent("corner_mark", "close", "${it.pid}")
            val accountId = PromotionManager.getAccountId(ServiceLocator.accountManager().activeOrDefault)
            var pidList = PromotionManager.getPidList(
                "key_widget_",
                accountId
            )
            // A null or empty saved list is replaced by a one-element list; otherwise the pid is
            // added through an ArrayList cast before saving.
            if (pidList.isNullOrEmpty()) {
                pidList = arrayListOf("${it.pid}")
            } else {
                (pidList as? ArrayList<String>)?.add("${it.pid}")
            }
            // The same prefix and account id are read back by handlePromotionList, which then
            // skips this pid.
            PromotionManager.savePidList("key_widget_", accountId, pidList)
            hide()
        }
    }

    /**
     * Emits one list per call: a null fetch result and any fetch error both become an empty list,
     * so both end in callback.onHide on the main thread.
     */
    private fun loadPromotions(
        account: Account2,
        callback: PromotionCallback
    ): Disposable =
        Observable.create<List<MarketingPromotionCardOrListReturn>> {
            val promotionList = PromotionUtils.fetchPromotionsByCard(
                account,
                LocationType.WIDGET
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
                        callback.onHide()
                    } else {
                        handlePromotionList(account, promotionList, callback)
                    }
                },
                {
                    it.printStackTrace()
                }
            )

    /**
     * Shows the first promotion whose pid has not been closed yet, otherwise hides.
     */
    private fun handlePromotionList(
        account: Account2,
        promotionList: List<MarketingPromotionCardOrListReturn>,
        callback: PromotionCallback
    ) {
        // Pids are turned into strings so they can be compared with the saved strings.
        val pidList = promotionList.map { "${it.pid}" }
        val accountId = PromotionManager.getAccountId(account)
        val idList = PromotionManager.getPidList(
            "key_widget_",
            accountId
        )
        // With no saved closures, the first promotion is shown. For example, for pids 5, 7 and 9
        // with "5" and "9" saved, the loop below shows pid 7; with all three saved, it hides.
        if (idList.isNullOrEmpty()) {
            callback.onShow(promotionList[0])
            return
        }
        // Walks the promotions in server order, so the earliest one not yet closed wins.
        for (intIndex in pidList.indices) {
            if (!idList.contains(pidList[intIndex])) {
                callback.onShow(promotionList[intIndex])
                return
            }
        }
        callback.onHide()
    }

    private fun requestPromotions() {
        val account = ServiceLocator.accountManager().activeOrDefault
        val callback = object : PromotionCallback {
            override fun onHide() {
                adPromotionContainer?.visibility = View.GONE
            }

            override fun onShow(promotion: MarketingPromotionCardOrListReturn) {
                Tracker.trackEvent("corner_mark", "show", "${promotion.pid}")
                currentPromotion = promotion
                // The promotion is remembered even when it is kept hidden, so the container stays
                // gone while the preview holds any image or the scan type is not COMMON.
                if (PreviewInfo.imagesCount > 0 ||
                    PreviewInfo.scanFileType != ScanFileType.COMMON) {
                    adPromotionContainer?.visibility = View.GONE
                } else {
                    adPromotionContainer?.visibility = View.VISIBLE
                    loadBannerImage(promotion.pageBannerUrl)
                    applyBackgroundColor(promotion.backGroundColor)
                }
            }
        }
        // Cancels the earlier fetch first, so an older result cannot call the callback after a
        // newer request.
        subscription?.dispose()
        subscription = loadPromotions(account, callback)
    }

    private fun hide() {
        adPromotionContainer?.visibility = View.GONE
    }

    private fun openPromotion() {
        currentPromotion?.let {
            Tracker.trackEvent("corner_mark", "click", "${it.pid}")

            // Without a context the click is still tracked, but nothing is opened.
            val context = fragment?.context ?: return
            val url = it.url

            if (url.isNullOrEmpty()) {
                ToastUtils.showLong(R.string.no_promotion_toast)
                return
            }

            runCatching {
                // Links the deep-link handler recognizes go through it; any other URL opens as a
                // promotion web page, and a null intent starts nothing.
                val intent = if (DeepLinkHandler.isCommLink(url)) {
                    DeepLinkHandler.getIntentForDeepLink(
                        ServiceLocator.accountManager().activeOrDefault,
                        context,
                        url
                    )
                } else {
                    WebActivity.createPromoIntent(context, Uri.parse(url), null)
                }
                intent?.also { context.startActivity(it) }
            }.onFailure {
                ToastUtils.showLong(R.string.Error_text)
                val logForest = LogForest
                if (logForest.isLoggable(Log.ERROR, null)) {
                    logForest.log(Log.ERROR, null, null, "goBuy throw exception: ${it.message}")
                }
            }
        }
    }

    private fun loadBannerImage(url: String?) {
        adPromotionImage?.let {
            // Bypasses Glide's memory cache, so each show loads the banner again.
            val options = RequestOptions().skipMemoryCache(true)
            Glide.with(it)
                .load(url)
                .apply(options)
                .into(it)
        }
    }

    private fun applyBackgroundColor(bgColor: String?) {
        runCatching {
            // An empty or null color falls back to the default, and a missing hash is added, so
            // "eefff6" becomes "#eefff6". An unparsable value throws, and runCatching then logs it
            // at INFO level and leaves the background as it was.
            var colorStr = if (bgColor.isNullOrEmpty()) {
                "#eefff6"
            } else {
                bgColor
            }
            if (!colorStr.contains("#")) {
                colorStr = "#$colorStr"
            }
            GradientDrawable().apply {
                setColor(Color.parseColor(colorStr))
                // A 12 dp radius is converted to pixels for the current display.
                cornerRadius = DimensionUtil.dpToPx(Evernote.getAppContext(), 12f).toFloat()
            }.also { drawable ->
                adPromotionContainer?.background = drawable
            }
        }.onFailure {
            val logForest = LogForest
            if (logForest.isLoggable(Log.INFO, null)) {
                logForest.log(Log.INFO, null, null, "magic - showAdImageBg error $it")
            }
        }
    }

    /**
     * 显示或隐藏推广位
     */
    fun refresh(isPortrait: Boolean, scanFileType: ScanFileType) {
        // Hides without a network call when the user has closed the banner, when the screen is not
        // portrait, or when the scan type is not COMMON; otherwise every call starts a new fetch.
        if (dismissedByUser || !isPortrait || scanFileType != ScanFileType.COMMON) {
            hide()
            return
        }

        requestPromotions()
    }

    /**
     * 释放资源
     */
    fun dispose() {
        // Clears the promotion so later taps do nothing; dismissedByUser is kept.
        subscription?.dispose()
        subscription = null
        currentPromotion = null
    }
}
