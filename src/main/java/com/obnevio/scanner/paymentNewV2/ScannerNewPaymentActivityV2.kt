/*
 * Runs a membership purchase screen. ScannerViewModel loads the SKUs into SkuAdapterV2, and each
 * selection updates the purchase button, the terms text, the tip and the gift panel. The purchase
 * button opens a payment dialog, which calls clickUpgrade. purchase then creates an order,
 * placeThirdPartyOrder picks a pay type and hands off to WalletPayManager, and the PayCallback
 * methods onPayed, onCancel, onFailed and reTry close out the flow. These callbacks share
 * orderStatus, retryCount and mHandler, and the loading dialog is shown and removed under id 6827
 * throughout. discountType, set by the back-press retention dialogs, adds a suffix to tracking
 * labels and to the offer code sent with each order.
 */
package com.obnevio.scanner.paymentNewV2

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.convert.ConvertConstant
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.towrod.dialog.PaymentEquityDialogV2
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.indicator.ScannerOfferCallback
import com.obnevio.scannable.indicator.ScannerSkuManager
import com.obnevio.scannable.indicator.UpgradeClickListener
import com.obnevio.scannable.invoice.MagicInvoiceActivity
import com.obnevio.scannable.invoice.MagicMeViewModel
import com.obnevio.scannable.wxapi.PayResultHandler
import com.obnevio.scanner.Banner
import com.obnevio.scanner.BannerBean
import com.obnevio.scanner.CommentBean
import com.obnevio.scanner.Content
import com.obnevio.scanner.NewBannerAdapter
import com.obnevio.scanner.ScannerViewModel
import com.obnevio.scanner.UpgradeFailedActivity
import com.obnevio.scanner.UpgradeSuccessActivity
import com.obnevio.scanner.event.PayRetryEvent
import com.obnevio.scanner.gift.GiftManager
import com.obnevio.scanner.gift.GiftSkuAdapter
import com.obnevio.scanner.gift.GiftSkuIconAdapter
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.PromotionInfo
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.SkuInfoBean
import com.obnevio.scanner.model.TERM
import com.obnevio.wallet.PayType
import com.obnevio.wallet.WalletManager
import com.obnevio.wallet.WalletPayManager
import com.obnevio.wallet.request.orders.OrderResult
import com.obnevio.wallet.request.orders.OrderWithPayInfo
import com.obnevio.wallet.request.reply.model.Order
import com.obnevio.wallet.request.reply.model.OrderType
import com.obnevio.wallet.request.reply.model.PayInfo
import com.obnevio.widget.AutoLoopRecyclerView
import com.obnevio.widget.IndicatorView
import com.obnevio.widget.ScaleScrollView
import com.obnevio.widget.SpacesItemDecoration
import config.ConfigManager
import deeplink.DeepLinkHandler
import com.obnevio.rxbus.RxBus
import app.feedback.ToastMessages
import freetrial.FreeTrialGate
import invoicead.InvoiceAdManager
import app.logging.LogForest
import payment.FeatureCatalog
import payment.PromotionPaymentDialog
import payment.SingleSkuPaymentDialog
import payment.SubscriptionChecker
import payment.TermsDialog
import payment.UpgradeFeature
import pricing.PriceTier
import retain.DiscountRetainDialog
import retain.PaymentRetainDialog
import retain.RetainDiscountChecker
import retain.RetainDiscountType
import scanner.user.ScannerUserManager
import scannable.access.ScannerActions
import java.math.BigDecimal
import org.json.JSONException
import org.json.JSONObject
import com.evernote.android.multishotcamera.R as MultiShotR

/**
 * The activity is its own click listener, pay callback, upgrade listener, equity dialog listener
 * and offer callback, so every dialog and manager in this flow reports back into the same instance
 * and its shared fields.
 */
class ScannerNewPaymentActivityV2 : EvernoteFragmentActivity(),
        View.OnClickListener, WalletPayManager.PayCallback, UpgradeClickListener, PaymentEquityDialogV2.OnCancelListener, ScannerOfferCallback {
    companion object {
    }

    private lateinit var viewModel: ScannerViewModel
    private lateinit var magicMeViewModel: MagicMeViewModel

    /**
     * Read from the intent and left empty when absent. It picks the banner set, drives free-trial
     * and retention checks, and is sent with orders and tracking events.
     */
    private var offerCode: String = ""
    /**
     * Set only by the adapter's selection listener and null until the first selection; purchase,
     * the payment dialogs and retryEvent all do nothing while it is null.
     */
    private var selectedSku: SkuDetail? = null
    private val skuAdapter = SkuAdapterV2(this)
    private val giftSkuIconAdapter = GiftSkuIconAdapter()
    private val giftSkuAdapter = GiftSkuAdapter()

    /**
     * Counts delayed order queries issued by reTry, compared with WalletPayManager.maxRetry, and
     * reset to 0 by setOrderStatus and by the delayed task in onActivityResult.
     */
    private var retryCount: Int = 0

    /**
     * Caller-supplied tracking parameters: attached to every trackClick event, merged into success
     * events, and handed to both payment dialogs.
     */
    private var trackMap: HashMap<String, String>? = null

    /**
     * Holds whichever payment dialog is current, a PromotionPaymentDialog or a
     * SingleSkuPaymentDialog; placeThirdPartyOrder reads a WeChat choice only from the former.
     */
    private var paymentDialog: AlertDialog? = null
    private var tipDialog: TermsDialog? = null
    private var equityDialog: PaymentEquityDialogV2? = null

    /**
     * Outcome code: purchase and reTry set 0, onCancel sets 1, onFailed 2 and onPayed 3;
     * queryOrderRecurringWechatPay only queries while it is 0.
     */
    private var orderStatus = 0

    /**
     * Set by clickUpgrade before each purchase; it labels pay_type in success tracking and decides
     * whether onResume queries a recurring WeChat order.
     */
    private var paymentWay: PaymentWay = PaymentWay.UNKNOWN

    /**
     * For a monthly recurring SKU whose nextSku code resolves through findSkuByProductCode, the
     * description names that follow-on SKU's price cut to whole units by toInt, so 198.9 becomes
     * "¥198"; any other SKU, or an unresolved code, keeps the generic auto-renewal text.
     */
    private fun updateAutoRenewalDesc(detail: SkuDetail) {
        var desc = getString(R.string.equity_automatic_renewal_desc)
        if (SubscriptionChecker.isMonthlyRecurring(detail)) {
            findSkuByProductCode(detail.nextSku)?.let {
                val priceText = "¥${it.price.toInt()}"
                val suffix = getString(R.string.payment_auto_renewal_suffix)
                desc = String.format(getString(R.string.equity_automatic_renewal_multi_year_desc), priceText, suffix)
            }
        }
        val descSpan = SpannableStringBuilder(desc)
        findViewById<TextView>(R.id.automatic_renewal_desc)?.text = descSpan
    }

    /**
     * Which retention dialog has been shown, null until one is; getRetainSuffix turns it into
     * "_retainv1" or "_retainv2".
     */
    private var discountType: RetainDiscountType? = null
    /**
     * Set once a retention offer has been made, so the next back press exits instead of offering
     * again.
     */
    private var backPressHandled = false

    override fun onBackPressed() {
        if (backPressHandled) {
            super.onBackPressed()
            return
        }

        // A null type means no retention offer applies to this offer code, and the screen closes
        // at once.
        val retainType = RetainDiscountChecker.checkDiscount(offerCode)

        if (retainType == null) {
            super.onBackPressed()
            return
        }

        // Set before any dialog opens; a type not matched below still uses up the single offer and
        // shows nothing.
        backPressHandled = true

        when (retainType) {
            RetainDiscountType.DEFAULT -> {
                showDefaultUpgradeDialog()
            }
            RetainDiscountType.DISCOUNT -> {
                handleDiscountBack()
            }
            else -> {}
        }
    }

    /**
     * Computed once in onCreate from the user's level; it gates trackPayingEvent and picks between
     * paying and payment events in the auto-renew tracking.
     */
    private var advancedUser = false
    /**
     * Shows the discount dialog only when the SKU response has promotion info, its first product
     * code is non-empty, and that code matches an entry in the adapter's current skuList. Each
     * miss falls back to the default retention dialog, which still sets discountType to DEFAULT.
     */
    private fun handleDiscountBack() {
        val info = viewModel.memberSkuResponses.value?.promotionInfo
        if (info == null) {
            showDefaultUpgradeDialog()
            return
        }

        val productCode = info.productCodes.firstOrNull()
        if (productCode.isNullOrEmpty()) {
            showDefaultUpgradeDialog()
            return
        }

        val detail = skuAdapter.skuList.firstOrNull {
            it.productCode == productCode
        }
        if (detail == null) {
            showDefaultUpgradeDialog()
            return
        }

        showDiscountDialog(detail, info)
    }

    /**
     * Searches the originalSkuList of whatever adapter rv_sku holds, not skuList. It returns null
     * for a null or empty code, a non-SkuAdapterV2 adapter or no match, and runCatching also turns
     * any exception into null.
     */
    private fun findSkuByProductCode(nextSkuProductCode: String?): SkuDetail? {
        return runCatching {
            if (nextSkuProductCode.isNullOrEmpty()) null
            else {
                findViewById<RecyclerView>(R.id.rv_sku)?.adapter?.run {
                    if (this is SkuAdapterV2) {
                        originalSkuList.find {
                            it.productCode == nextSkuProductCode
                        }
                    } else null
                }
            }
        }.getOrNull()
    }

    /**
     * No SKU, or a SKU covered by an applied coupon's promotion, gets the generic upgrade label.
     * An annual recurring SKU uses the server's button title, and in Chinese it falls back to a
     * monthly-equivalent price text. Every other SKU uses the server title for the language, or
     * the generic label when that is null.
     */
    private fun getPurchaseButtonTitle(skuDetail: SkuDetail?, skuInfoBean: SkuInfoBean?): String {
        if (skuDetail == null) return getString(R.string.scanner_payment_upgrade)
        // Only the language code is compared, so any "zh" region counts as Chinese and every other
        // language takes the English strings.
        val isZh = Evernote.getAppContext().resources.configuration.locale.language == "zh"
        val promotionInfo = viewModel.memberSkuResponses.value?.promotionInfo
        // Same coupon rule as showAutoRenewDialog and purchase: a promotion counts only when the
        // adapter reports a coupon applied and the promotion lists this product code.
        if (skuAdapter.couponApplied
            && promotionInfo?.let { it.productCodes.contains(skuDetail.productCode) } ?: false) {
            return getString(R.string.scanner_payment_upgrade)
        }


        return if (skuDetail.term == TERM.ANNUALLY.term && skuDetail.recurring) {
            if (skuInfoBean == null) {
                if (isZh) {
                    // The monthly amount passes through BigDecimal to a Double, and
                    // formatRealPrice formats it before it fills the placeholder of the Chinese
                    // annual string.
                    val realPrice = BigDecimal(skuDetail.priceAsMonthlyAmount).toDouble()
                    getString(R.string.scanner_payment_annually_recurring_zh, skuAdapter.formatRealPrice(realPrice))
                } else {
                    getString(R.string.scanner_payment_annually_recurring)
                }
            } else {
                //年付会员直接加上均每月价格
                if (isZh) {
                    // In Chinese a blank server title also falls back to the computed price text;
                    // in English only a null title falls back, so a blank English title is shown
                    // as is.
                    skuInfoBean.buyButtonTitle?.zn.takeUnless {
                        it.isNullOrBlank()
                    } ?: run {
                        val realPrice = BigDecimal(skuDetail.priceAsMonthlyAmount).toDouble()
                        getString(R.string.scanner_payment_annually_recurring_zh, skuAdapter.formatRealPrice(realPrice))
                    }
                } else {
                    skuInfoBean.buyButtonTitle?.en ?: getString(R.string.scanner_payment_annually_recurring)
                }
            }
        } else (if (isZh) skuInfoBean?.buyButtonTitle?.zn else skuInfoBean?.buyButtonTitle?.en) ?: getString(R.string.scanner_payment_upgrade)
    }

    /**
     * Offer code plus retention suffix; offer "certi_scan" after the discount dialog gives
     * "certi_scan_retainv2", and before any dialog it is just "certi_scan".
     */
    private fun getTrackSuffix(): String {
        return offerCode + getRetainSuffix()
    }

    private fun getRetainSuffix(): String {
        return when (discountType) {
            RetainDiscountType.DEFAULT -> {
                "_retainv1"
            }
            RetainDiscountType.DISCOUNT -> {
                "_retainv2"
            }
            else -> {
                ""
            }
        }
    }

    private fun hideCommentContainer() {
        findViewById<FrameLayout>(R.id.comment_container)?.visibility = View.GONE
    }

    override fun setStatusBarColor() {
        ActionBarUtils.makeStatusBarTransparent(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_scanner_new_payment_page_layout
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * offerCode must be read before initBanners, which picks banners by it. Both view models must
     * exist before initInvoiceAd and initSkuList observe them. The closing show events run before
     * any retention dialog, so their suffix is the bare offer code.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.hasExtra("EXTRA_OFFER_CODE")) {
            offerCode = intent.getStringExtra("EXTRA_OFFER_CODE") ?: ""
        }
        if (intent.hasExtra("EXTRA_TRACK_MAP")) {
            // The as? cast gives null when the extra is not a HashMap, leaving trackMap unset
            // rather than throwing.
            trackMap = intent.getSerializableExtra("EXTRA_TRACK_MAP") as? HashMap<String, String>
        }
        // Needed for retryEvent to receive PayRetryEvent; onDestroy unregisters.
        RxBus.getDefault().register(this)
        // Tells the shared result handler that results belong to this wallet payment flow before
        // any order is placed.
        PayResultHandler.getInstance().setWalletPayment()
        val user = ScannerUserManager.getInstance().getScannerUser()
        // A null user counts as not advanced.
        advancedUser = user != null && user.level == ScannerUserLevel.ADVANCED.level
        findViewById<ImageView>(R.id.back_button).setOnClickListener(this)
        findViewById<TextView>(R.id.more_account_desc).setOnClickListener(this)
        findViewById<TextView>(R.id.more_equity).setOnClickListener(this)
        findViewById<TextView>(R.id.purchase_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_gift_sku_equity_details).setOnClickListener(this)
        initBusinessTerms()
        initBanners()
        viewModel = ViewModelProvider(this).get(ScannerViewModel::class.java)
        magicMeViewModel = ViewModelProvider(this).get(MagicMeViewModel::class.java)
        initEquityGrid()
        initComments()
        initEquityDesc()
        initSkuList()
        initInvoiceAd()
        initGiftSku()
        trackClick("show_privilege", getTrackSuffix())
        trackPayingEvent("show_privilege", getTrackSuffix())
    }

    /**
     * Pending delayed order queries are dropped first so none run after the activity is gone; then
     * the loading dialog and both payment and equity dialogs are closed.
     */
    override fun onDestroy() {
        mHandler.removeCallbacksAndMessages(null)
        RxBus.getDefault().unregister(this)
        betterRemoveDialog(6827)
        hidePaymentDialog()
        dismissEquityDialog()
        super.onDestroy()
    }


    /**
     * The reference is cleared only when the dialog was still showing; an already dismissed dialog
     * stays referenced until showEquityDetailDialog replaces it.
     */
    private fun dismissEquityDialog() {
        equityDialog?.run {
            if (isShowing) {
                dismiss()
                equityDialog = null
            }
        }
    }

    /**
     * Builds banners from the "scanner_member_upgrade_banners" config, a JSON map whose entry is
     * picked by offerCode: "remove_watermark", "certi_scan" or else "normal". A blank config, a
     * missing or empty entry, or a parse exception leaves one default banner, delayLoop 0 and
     * index 0.
     */
    private fun initBanners() {
        val bannerListStr: String? = ConfigManager.getInstance().getValue("scanner_member_upgrade_banners", "")
        var bannerList: List<BannerBean> = ArrayList()
        var delayLoop: Long = 0
        var initialIndex = 0
        if (bannerListStr.isNullOrBlank()) {
            (bannerList as MutableList<BannerBean>).add(BannerBean("https://cdn.vendor.example/market/scannable/20220914/banner1.png", "#ffffff"))
        } else {
            try {
                val type = object : TypeToken<Map<String, Banner>>() {}.type
                val bannerMap: Map<String?, Banner?> = Gson().fromJson(bannerListStr, type)
                val banner: Banner? = when (offerCode) {
                    "remove_watermark" -> bannerMap["remove_watermark"]
                    "certi_scan" -> bannerMap["certi_scan"]
                    else -> bannerMap["normal"]
                }
                if (banner != null && banner.banner.isNotEmpty()) {
                    (bannerList as MutableList<BannerBean>).addAll(banner.banner)
                    // When the invoice ad has a URL, its banner is inserted at index 2 for the two
                    // special offers and at index 1 for the normal set.
                    if (InvoiceAdManager.getUrl().isNotEmpty()) {
                        val bean = BannerBean("https://cdn.vendor.example/market/scannable/20220914/banner9.png", "#ffffff")
                        when (offerCode) {
                            "remove_watermark" -> {
                                (bannerList as MutableList<BannerBean>).add(2, bean)
                            }
                            "certi_scan" -> {
                                (bannerList as MutableList<BannerBean>).add(2, bean)
                            }
                            else -> {
                                (bannerList as MutableList<BannerBean>).add(1, bean)
                            }
                        }
                    }
                    // Seconds become milliseconds, so 3 gives a 3000 ms pause before looping. The
                    // index is clamped against the configured banners, which excludes the inserted
                    // invoice banner: -2 becomes 0, and 8 with five banners becomes 4.
                    delayLoop = (banner.initial_pause_seconds * 1000).toLong()
                    initialIndex = banner.initial_index
                    if (banner.initial_index < 0) {
                        initialIndex = 0
                    }
                    if (banner.initial_index >= banner.banner.size) {
                        initialIndex = banner.banner.size - 1
                    }
                } else {
                    (bannerList as MutableList<BannerBean>).add(BannerBean(
                            "https://cdn.vendor.example/market/scannable/20220914/banner1.png", "#ffffff"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
                (bannerList as MutableList<BannerBean>).add(BannerBean(
                        "https://cdn.vendor.example/market/scannable/20220914/banner1.png", "#ffffff"))
            }
        }

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).layoutManager = linearLayoutManager
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).delayLoop = delayLoop
        // The snap helper makes each swipe settle on one banner; the same instance is handed to
        // the AutoLoopRecyclerView for its own use.
        val helper = PagerSnapHelper()
        helper.attachToRecyclerView(findViewById<AutoLoopRecyclerView>(R.id.rv_banner))
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).pagerSnapHelper = helper
        val adapter = NewBannerAdapter(this)
        adapter.setDatas(bannerList)
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).adapter = adapter
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).scrollToPosition(initialIndex)
        findViewById<IndicatorView>(R.id.indicator).setCount(adapter.getItemDataCount())
        findViewById<IndicatorView>(R.id.indicator).setCurrentIndex(initialIndex)
        findViewById<AutoLoopRecyclerView>(R.id.rv_banner).itemSelectedListener = object : AutoLoopRecyclerView.OnItemSelectedListener {
            override fun onItemSelected(newPosition: Int) {
                // The indicator uses the position modulo the data count, so with four banners
                // position 9 lights dot 1.
                findViewById<IndicatorView>(R.id.indicator).setCurrentIndex(newPosition % adapter.getItemDataCount())
            }
        }
        // Expanding re-enables banner scrolling and shows the dots; collapsing stops scrolling and
        // makes the dots INVISIBLE, so they keep their layout space.
        findViewById<ScaleScrollView>(R.id.scaleScrollView)?.setTargetView(findViewById<AutoLoopRecyclerView>(R.id.rv_banner))
        findViewById<ScaleScrollView>(R.id.scaleScrollView)?.setScrollStatusListener(object : ScaleScrollView.ScrollStatusListener {
            override fun onExpand() {
                findViewById<AutoLoopRecyclerView>(R.id.rv_banner)?.canScroll = true
                findViewById<IndicatorView>(R.id.indicator)?.visibility = View.VISIBLE
            }

            override fun onCollapse() {
                findViewById<AutoLoopRecyclerView>(R.id.rv_banner)?.canScroll = false
                findViewById<IndicatorView>(R.id.indicator)?.visibility = View.INVISIBLE
            }
        })
    }

    /**
     * Makes the commercial-terms marker in the agreement string a link to the terms page,
     * searching for a Chinese and an English form. Spans of 6 and 18 characters match the marker
     * lengths, brackets included. Only a match after position 0 is linked. LinkMovementMethod is
     * what lets the ClickableSpan receive taps.
     */
    private fun initBusinessTerms() {
        val spannable = SpannableStringBuilder()
        spannable.append(resources.getString(R.string.subscribe_checkbox_all2))
        val zhIndex: Int = spannable.indexOf("《商业条款》")
        val enIndex: Int = spannable.indexOf("《Commercial Terms》")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.item_text_color))
        if (zhIndex > 0) {
            spannable.setSpan(
                    getBusinessTermsCS(),
                    zhIndex,
                    zhIndex + 6,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(colorSpan, zhIndex, zhIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (enIndex > 0) {
            spannable.setSpan(
                    getBusinessTermsCS(),
                    enIndex,
                    enIndex + 18,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannable.setSpan(colorSpan, enIndex, enIndex + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.bussness_agreement)?.textSize = 12f
        findViewById<TextView>(R.id.bussness_agreement)?.setTextColor(
                ContextCompat.getColor(
                        applicationContext,
                        R.color.default_color
                )
        )
        findViewById<TextView>(R.id.bussness_agreement)?.setText(spannable)
        findViewById<TextView>(R.id.bussness_agreement)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Comments come as a JSON array from "scanner_comment_info"; an empty config or an empty list
     * hides the section. When the invoice ad has a URL, a comment built from string resources is
     * inserted at index 0, so it is the first page and counts toward the indicator.
     */
    private fun initComments() {
        try {
            val bannerListStr: String? = ConfigManager.getInstance().getValue("scanner_comment_info", "")
            if (bannerListStr.isNullOrEmpty()) {
                hideCommentContainer()
                return
            }
            val type = object : TypeToken<ArrayList<CommentBean>>() {}.type
            val list: MutableList<CommentBean>? = Gson().fromJson(bannerListStr, type)
            if (list.isNullOrEmpty()) {
                hideCommentContainer()
                return
            }
            if (InvoiceAdManager.getUrl().isNotEmpty()) {
                val contentList: ArrayList<Content> = ArrayList()
                val contentBean = Content()
                contentBean.en = (resources.getString(MultiShotR.string.amsc_comment_invoice_function))
                contentBean.zh = (resources.getString(MultiShotR.string.amsc_comment_invoice_function))
                contentList.add(contentBean)
                val commentBean = CommentBean()
                commentBean.photoUrl = "https://cdn.vendor.example/market/" +
                        "scannable/scannerUserCommentPhoto/scanner_user_comment_6_company_finance.png"
                commentBean.name = (resources.getString(MultiShotR.string.amsc_comment_invoice_name))
                commentBean.job = (resources.getString(MultiShotR.string.amsc_comment_invoice_job))
                val content = Content()
                content.en = (resources.getString(MultiShotR.string.amsc_comment_invoice_content))
                content.zh = (resources.getString(MultiShotR.string.amsc_comment_invoice_content))
                commentBean.commentContent = content
                commentBean.function = contentList
                list.add(0, commentBean)
            }
            // The container is shown again here because earlier branches, or a later exception,
            // may hide it.
            findViewById<FrameLayout>(R.id.comment_container)?.visibility = View.VISIBLE
            val linearLayoutManager = LinearLayoutManager(this,
                    LinearLayoutManager.HORIZONTAL, false)
            findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner)?.layoutManager = linearLayoutManager
            val helper = PagerSnapHelper()
            helper.attachToRecyclerView(findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner))
            findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner).pagerSnapHelper = helper
            val adapter = CommentAdapterV2(this, list)
            findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner)?.adapter = adapter
            findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner).scrollToPosition(0)
            findViewById<AutoLoopRecyclerView>(R.id.comment_rv_banner)?.itemSelectedListener = object : AutoLoopRecyclerView.OnItemSelectedListener {
                override fun onItemSelected(newPosition: Int) {
                    findViewById<IndicatorView>(R.id.comment_indicator)?.setCurrentIndex(newPosition)
                }
            }
            findViewById<IndicatorView>(R.id.comment_indicator)?.setCount(adapter.getCommentCount())
            findViewById<IndicatorView>(R.id.comment_indicator)?.setCurrentIndex(0)
        } catch (e: Exception) {
            // Any exception, JSON parse errors included, hides the section, and the error is
            // logged at level 4 only when that level is loggable.
            hideCommentContainer()
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "initComment error $e")
            }
        }
    }

    private fun initEquityDesc() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL

        findViewById<RecyclerView>(R.id.rv_equity_desc).layoutManager = layoutManager
        val adapter = EquityDescAdapterV2(this)
        findViewById<RecyclerView>(R.id.rv_equity_desc).adapter = adapter
    }

    /**
     * Four columns; tapping a feature opens its detail dialog through showEquityDetailDialog.
     */
    private fun initEquityGrid() {
        val adapter = EquityGridAdapterV2(this)
        adapter.setListener(object: EquityGridAdapterV2.OnEquityClickListener{
            override fun onEquityClick(equity: UpgradeFeature) {
                showEquityDetailDialog(equity)
            }
        })
        findViewById<RecyclerView>(R.id.item_equity).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.item_equity).adapter = adapter
    }

    /**
     * The adapters are fields so refreshGiftSkuView can refill them whenever the selection or the
     * gift configs change.
     */
    private fun initGiftSku() {
        findViewById<RecyclerView>(R.id.rv_gift_sku_icon).adapter = giftSkuIconAdapter
        findViewById<RecyclerView>(R.id.rv_gift_sku).adapter = giftSkuAdapter
    }

    /**
     * The ad shows only when it has a URL and is enabled. The icon tap calls
     * magicMeViewModel.loadOrders, and the observer registered here routes the resulting state to
     * handleInvoiceState.
     */
    private fun initInvoiceAd() {
        if (InvoiceAdManager.getUrl().isNotEmpty() && InvoiceAdManager.isEnabled()) {
            findViewById<LinearLayout>(R.id.ad_invoice_container).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.ad_invoice_close).setOnClickListener(this)
            findViewById<ImageView>(R.id.ad_invoice_icon).setOnClickListener(this)
            magicMeViewModel.getState().observe(this, Observer { handleInvoiceState(it) })
        } else {
            findViewById<LinearLayout>(R.id.ad_invoice_container).visibility = View.GONE
        }
    }

    /**
     * Horizontal SKU row. With the item animator removed, selection changes rebind the items
     * without change animations.
     */
    private fun initSkuList() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rv_sku).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rv_sku).addItemDecoration(SpacesItemDecoration())
        findViewById<RecyclerView>(R.id.rv_sku).adapter = skuAdapter
        findViewById<RecyclerView>(R.id.rv_sku).itemAnimator = null
        // Runs on every selection. The gift panel collapses only when a different SKU is picked;
        // picking the same one again keeps its expanded state.
        skuAdapter.listener = object: SkuAdapterV2.OnSkuSelectedListener {
            override fun onSkuSelected(skuDetail: SkuDetail, skuInfoBean: SkuInfoBean?) {
                if (selectedSku != skuDetail) {
                    giftExpanded=false
                }
                selectedSku = skuDetail
                trackPurchaseClick(skuDetail)
                showPurchaseTip(skuInfoBean)
                refreshGiftSkuView()
                // With no scanner user, the button shows a validation prompt in smaller text and
                // stays disabled, so no payment dialog can open.
                if (ScannerUserManager.getInstance().getScannerUser() != null) {
                    findViewById<TextView>(R.id.purchase_btn).isEnabled = true
                    findViewById<TextView>(R.id.purchase_btn).text = getPurchaseButtonTitle(skuDetail, skuInfoBean)
                    findViewById<TextView>(R.id.purchase_btn).textSize = 22f
                } else {
                    findViewById<TextView>(R.id.purchase_btn).text = getString(R.string.validate_and_upgrade)
                    findViewById<TextView>(R.id.purchase_btn).textSize = 14f
                    findViewById<TextView>(R.id.purchase_btn).isEnabled = false
                }

                // onClick checks the checkbox's visibility before opening a payment dialog.
                // Showing it for recurring SKUs makes consent required; hiding it for one-off SKUs
                // skips that check.
                if (skuDetail.recurring) {
                    updateAutoRenewalDesc(skuDetail)
                    findViewById<CheckBox>(R.id.cb_business_agreement)?.visibility = View.VISIBLE
                    initBusinessAgreement()
                } else {
                    resetAutomaticRenewalDesc()
                    findViewById<CheckBox>(R.id.cb_business_agreement)?.visibility = View.GONE
                    initBusinessTerms()
                }
            }
        }

        // Both flags are read once and reused for every SKU response; the raise-price flag also
        // decides which price tier is requested.
        val isFreeTrial = FreeTrialGate.isAlipayFreeTrial(offerCode)
        val showRaisePrice = FeatureConfig.isPaymentRaisePriceShown()
        viewModel.memberSkuResponses.observe(this, Observer {
            skuAdapter.setDataList(it, isFreeTrial, showRaisePrice)
        })

        // Gift configs may arrive before or after the first selection, so the gift panel is
        // refreshed on both events.
        viewModel.assignTaskSkuConfigs.observe(this, Observer {
            refreshGiftSkuView()
        })

        if (showRaisePrice) {
            viewModel.requestMemberSkus(PriceTier.RAISE_PRICE)
        } else {
            viewModel.requestMemberSkus(PriceTier.NORMAL_PRICE)
        }
        viewModel.fetchAssignTaskConfig()
    }

    /**
     * SUCCESS opens the ad URL, as a deep-link intent when DeepLinkHandler recognises it and as a
     * web promo page otherwise; a null intent opens nothing. EMPTY opens the invoice screen,
     * FAILURE shows a server-unreachable toast, and any other state is ignored.
     */
    private fun handleInvoiceState(state: MagicMeViewModel.LoadState) {
        when (state) {
            MagicMeViewModel.LoadState.SUCCESS -> {
                val url = InvoiceAdManager.getUrl()
                if (url.isNotEmpty()) {
                    val intent: Intent? = if (DeepLinkHandler.isCommLink(url)) {
                        DeepLinkHandler.getIntentForDeepLink(ServiceLocator.accountManager().getActiveOrDefault(), this, url)
                    } else {
                        WebActivity.createPromoIntent(this, Uri.parse(url), null)
                    }

                    if (intent != null) {
                        startActivity(intent)
                    }
                }
            }
            MagicMeViewModel.LoadState.EMPTY -> startActivity(Intent(this, MagicInvoiceActivity::class.java))
            MagicMeViewModel.LoadState.FAILURE -> ToastUtils.showLong(R.string.errorMsg_cannot_reach_server)
            else -> {
            }
        }
    }

    /**
     * Builds a new span on each call because a span object can be attached at only one range.
     * updateDrawState keeps the base link styling but replaces its color.
     */
    private fun getBusinessTermsCS(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal/commercial_terms.php"))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.item_text_color)
            }
        }
    }

    /**
     * Same styling as the commercial-terms link; a tap is tracked before the auto-renewal terms
     * open.
     */
    private fun getAutoRecurringTermsCS(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                trackClick("click_auto_renew_clause", "auto_renew_clause")
                ScannerActions.openAutoRenewalTerms(this@ScannerNewPaymentActivityV2)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(applicationContext, R.color.item_text_color)
            }
        }
    }

    /**
     * Clears the field only when the dialog was still showing.
     */
    private fun hidePaymentDialog() {
        paymentDialog?.run {
            if (isShowing) {
                dismiss()
                paymentDialog = null
            }
        }
    }

    /**
     * Does nothing while a payment dialog is showing or no SKU is selected. The follow-on SKU
     * comes from nextSku. Promotion info is passed only under the coupon rule and is null
     * otherwise.
     */
    private fun showAutoRenewDialog() {
        if (paymentDialog?.isShowing == true) {
            return
        }
        selectedSku?.apply {
            val promotionSku = findSkuByProductCode(nextSku)
            var promotionInfo = viewModel.memberSkuResponses.value?.promotionInfo
            if (!skuAdapter.couponApplied
                || promotionInfo == null
                || !promotionInfo.productCodes.contains(this.productCode)) {
                promotionInfo = null
            }
            paymentDialog = PromotionPaymentDialog(this@ScannerNewPaymentActivityV2, this, promotionSku, promotionInfo, this@ScannerNewPaymentActivityV2, offerCode, trackMap, true)
            paymentDialog?.show()
        }
    }

    /**
     * Same guards as showAutoRenewDialog, but the single-SKU dialog gets neither a follow-on SKU
     * nor promotion info.
     */
    private fun showNewStyleDialog() {
        if (paymentDialog?.isShowing == true) {
            return
        }
        selectedSku?.apply {
            paymentDialog = SingleSkuPaymentDialog(this@ScannerNewPaymentActivityV2, this, this@ScannerNewPaymentActivityV2, offerCode, trackMap, true)
            paymentDialog?.show()
        }

    }


    /**
     * Recurring variant of initBusinessTerms, linking the commercial terms and the auto-renewal
     * terms in both languages. Spans of 6 and 8 cover the bracketed Chinese markers; 17 and 18 are
     * the exact lengths of the English phrases, which are matched without brackets. It overwrites
     * whatever initBusinessTerms put in the same view.
     */
    private fun initBusinessAgreement() {
        val spannable = SpannableStringBuilder()
        spannable.append(resources.getString(R.string.purchase_protocol2))
        val zhIndex: Int = spannable.indexOf("《商业条款》")
        val zhAIndex: Int = spannable.indexOf("《自动续订条款》")
        val enIndex: Int = spannable.indexOf("Terms of Business")
        val enAIndex: Int = spannable.indexOf("Auto-Renewal Terms")
        val colorSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.item_text_color))
        if (zhIndex > 0) {
            spannable.setSpan(getBusinessTermsCS(), zhIndex, zhIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(colorSpan, zhIndex, zhIndex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (zhAIndex > 0) {
            spannable.setSpan(getAutoRecurringTermsCS(), zhAIndex, zhAIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(colorSpan, zhAIndex, zhAIndex + 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (enIndex > 0) {
            spannable.setSpan(getBusinessTermsCS(), enIndex, enIndex + 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(colorSpan, enIndex, enIndex + 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        if (enAIndex > 0) {
            spannable.setSpan(getAutoRecurringTermsCS(), enAIndex, enAIndex + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannable.setSpan(colorSpan, enAIndex, enAIndex + 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        findViewById<TextView>(R.id.bussness_agreement)?.textSize = 12f
        findViewById<TextView>(R.id.bussness_agreement)?.setTextColor(ContextCompat.getColor(applicationContext, R.color.default_color))
        findViewById<TextView>(R.id.bussness_agreement)?.setText(spannable)
        findViewById<TextView>(R.id.bussness_agreement)?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * False when nothing is selected.
     */
    private fun isRecurringCheck(): Boolean {
        return selectedSku?.recurring ?: false
    }

    /**
     * Replaces the field each time without dismissing a previous instance; onDestroy dismisses
     * only the latest.
     */
    private fun showEquityDetailDialog(equity: UpgradeFeature) {
        equityDialog = PaymentEquityDialogV2(this, equity, this)
        equityDialog?.show()
    }

    /**
     * discountType is set before the dialog shows, so any order placed after staying carries the
     * "_retainv1" suffix; choosing to leave finishes the activity.
     */
    private fun showDefaultUpgradeDialog() {
        discountType = RetainDiscountType.DEFAULT
        PaymentRetainDialog(this, offerCode, object : PaymentRetainDialog.Listener {
            override fun onLeave() {
                finish()
            }
        }).show()
    }

    /**
     * The dialog gets the coupon price and the SKU's Alipay real price and list price. Accepting
     * scrolls to the top, moves the SKU to the front and selects it, which runs the selection
     * listener; closing finishes the activity.
     */
    private fun showDiscountDialog(detail: SkuDetail, info: PromotionInfo) {
        discountType = RetainDiscountType.DISCOUNT
        DiscountRetainDialog(this,
                offerCode,
                info.couponPrice,
                detail.realPrice.alipay,
                detail.price,
                object : DiscountRetainDialog.Listener {
                    override fun onClose() {
                        finish()
                    }

                    override fun onGetIt() {
                        findViewById<RecyclerView>(R.id.rv_sku).scrollToPosition(0)
                        skuAdapter.moveSkuToTop(detail)
                        skuAdapter.selectSku(detail)
                    }
                }).show()
    }

    /**
     * Ignored while a terms dialog is already showing, so repeated taps open only one.
     */
    private fun showTermsNotCheckedDialog() {
        if (tipDialog?.isShowing == true) {
            return
        }
        tipDialog = TermsDialog(this, this)
        tipDialog?.show()
    }

    /**
     * Restores the default description that updateAutoRenewalDesc replaced for a recurring SKU.
     */
    private fun resetAutomaticRenewalDesc() {
        findViewById<TextView>(R.id.automatic_renewal_desc)?.let {
            val defaultDesc = getString(R.string.scanner_insurance_negotiation_desc)
            it.text = defaultDesc
        }
    }

    /**
     * Uses the same branch order as the success tracking in onPayed: free-trial eligibility, then
     * monthly auto-renew or single, then annual recurring, then any other SKU as a single
     * purchase.
     */
    private fun trackPurchaseClick(detail: SkuDetail) {
        if (FreeTrialGate.isFreeTrialEligible(offerCode, detail.freeTrail, detail.freeTrailDays)) {
            trackClick("click_premium_year_auto_renew_with_free_trial", getTrackSuffix())
        } else if (detail.term == TERM.MONTHLY.term) {
            if (detail.recurring) {
                trackClickAutoRenew(detail.productCode)
            } else {
                trackClickSingle(detail.productCode)
            }
        } else if (detail.recurring) {
            trackClick("click_premium_year_auto_renew", getTrackSuffix())
        } else {
            trackClickSingleSku(detail.productCode)
        }
    }

    /**
     * Sends only for advanced users; for everyone else the call does nothing.
     */
    private fun trackPayingEvent(s: String, s1: String) {
        if (advancedUser) {
            Tracker.trackEvent("payment_paying", s, s1)
        }
    }

    /**
     * Shows the loading dialog, drops pending retries, and resets status to 0 before requesting an
     * order. A free-trial eligible SKU gets the trial order type and the Alipay signing pay type,
     * otherwise both stay 0. The redemption code is sent only under the coupon rule, otherwise
     * empty, and the log records only whether one is present.
     */
    private fun purchase(b: SkuDetail) {
        betterShowDialog(6827)
        mHandler.removeCallbacksAndMessages(null)
        setOrderStatus(0)
        val c = FreeTrialGate.isFreeTrialEligible(offerCode, b.freeTrail, b.freeTrailDays)
        var orderType = 0
        var payType = 0
        if (c) {
            orderType = OrderType.TRIAL_PERIOD.type();
            payType = PayType.FREE_WITH_ALIPAY_SIGN.payType()
        }
        var promotionInfo = viewModel.memberSkuResponses.value?.promotionInfo
        val redemptionCode: String = if (!skuAdapter.couponApplied || promotionInfo == null
                || !promotionInfo.productCodes.contains(b.productCode)) {
            ""
        } else {
            viewModel.memberSkuResponses.value?.promotionInfo?.redemptionCode ?: ""
        }
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerNewPaymentActivity use redemptionCode: " + redemptionCode.isNotEmpty())
        }
        // The callback is set before the order request, so later payment results land in onPayed,
        // onCancel, onFailed and reTry.
        WalletPayManager.getInstance().setPayCallback(this)
        // The offer code sent is the converted real offer code plus the retention suffix, so
        // orders placed after a retention dialog are told apart.
        WalletPayManager.getInstance().requestOrderFull(b.productCode,
            redemptionCode, ConvertConstant.getRealOfferCode(offerCode) + getRetainSuffix(), c, orderType, payType,
                object : WalletPayManager.OrderCreateCallback {
                    // The loading dialog always goes, but the toast appears only when the network
                    // is unreachable; other failures are silent.
                    override fun onOrderCreatedFailed() {
                        betterRemoveDialog(6827)
                        if (AppHelper.isNetworkUnreachable(this@ScannerNewPaymentActivityV2)) {
                            ToastUtils.showLong(R.string.errorMsg_cannot_reach_server)
                        }
                    }

                    override fun onOrderCreatedSuccess(orderResult: OrderResult) {
                        placeThirdPartyOrder(b, orderResult.order.orderNumber, c)
                    }
                })
    }

    /**
     * A recurring SKU becomes WeChat contract signing or Alipay recurring; a one-off SKU becomes
     * WeChat or Alipay app pay. The WeChat choice is read only from a PromotionPaymentDialog, so
     * under a SingleSkuPaymentDialog or none the Alipay type is used. A free-trial order then
     * replaces the result with the Alipay signing type.
     */
    fun placeThirdPartyOrder(skuDetail: SkuDetail, orderNumber: String, isFreeTrial: Boolean) {
        var type : Int= if (skuDetail.recurring) {
            val realPayType = if ((paymentDialog as? PromotionPaymentDialog)?.isWechatSelected() == true) PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN
                else PayType.ALIPAY_APP_RECURRING
            realPayType.payType()
        } else {
            val realPayType = if ((paymentDialog as? PromotionPaymentDialog)?.isWechatSelected() == true) PayType.WXPAY_APP_SCANNER
                else PayType.ALIPAY_APP_SCANNER
            realPayType.payType()
        }
        type = if (isFreeTrial) PayType.FREE_WITH_ALIPAY_SIGN.payType() else type
        WalletPayManager.getInstance().placeThirdPartyOrder(orderNumber, type, offerCode, object: WalletPayManager.PayInfoCallback {
            override fun onPayInfoFailed() {
                betterRemoveDialog(6827)
                if (AppHelper.isNetworkUnreachable(this@ScannerNewPaymentActivityV2)) {
                    ToastUtils.showLong(R.string.errorMsg_cannot_reach_server)
                }
            }

            // For WeChat contract signing the loading dialog stays up; onPayed, onCancel, onFailed
            // or reTry's retry limit remove it later.
            override fun onPayInfoSuccess(orderWithPayInfo: OrderWithPayInfo) {
                if (orderWithPayInfo.order.payType != PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN) {
                    betterRemoveDialog(6827)
                }

                // Dispatches on the pay type the server returned. WeChat app pay parses the
                // payload into PayInfo with Gson; the rest parse it as a JSONObject. A JSON error
                // is only printed, so no payment starts, and unknown types do nothing.
                when (orderWithPayInfo.order.payType) {
                    PayType.WXPAY_APP_SCANNER, PayType.WXPAY_APP_RECURRING -> {
                        val paySignInfo = Gson().fromJson(orderWithPayInfo.payInfo, PayInfo::class.java)
                        WalletPayManager.getInstance().payByWechat(this@ScannerNewPaymentActivityV2, paySignInfo)
                    }
                    PayType.WXPAY_PAY_WITH_WXAPY_APP_SIGN -> {
                        try {
                            WalletPayManager.getInstance().openWechatContract(this@ScannerNewPaymentActivityV2, JSONObject(orderWithPayInfo.payInfo))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    PayType.ALIPAY_APP_SCANNER -> {
                        try {
                            WalletPayManager.getInstance().payByAlipay(this@ScannerNewPaymentActivityV2, JSONObject(orderWithPayInfo.payInfo))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    PayType.ALIPAY_APP_RECURRING, PayType.FREE_WITH_ALIPAY_SIGN -> {
                        try {
                            WalletPayManager.getInstance().payByAlipayQr(this@ScannerNewPaymentActivityV2, JSONObject(orderWithPayInfo.payInfo))
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                    else -> {
                    }
                }
            }
        })
    }

    /**
     * Splits the product code on "_"; with at most four parts, part 2 names the term, so
     * "A_B_month_C" yields "purchase_success_premium_month_single". Longer codes use the fixed
     * month label.
     */
    private fun trackPremiumSuccessMonth(s: String, map: Map<String, String>) {
        val split: List<String> = s.split("_")
        if (split.size <= 4) {
            Tracker.trackEventWithParams("payment", "purchase_success_premium_" + split[2] + "_single", getTrackSuffix(), null, map)
        } else {
            Tracker.trackEventWithParams("payment", "purchase_success_premium_month_single", getTrackSuffix(), null, map)
        }
    }

    /**
     * Runs from onResume. It queries the current order only after a WeChat choice for a recurring
     * SKU while no result is recorded, since the pay callbacks set orderStatus away from 0.
     */
    private fun queryOrderRecurringWechatPay() {
        if (paymentWay == PaymentWay.WX_PAY && isRecurringCheck() && orderStatus == 0) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "ScannerNewPaymentActivity queryOrderRecurringWechatPay")
            }
            WalletPayManager.getInstance().queryCurrentOrder()
        }
    }

    /**
     * A code with at most four parts yields "purchase_success_premium_<part2>_<part3>_auto_renew",
     * so "A_B_1_month" gives "..._1_month_auto_renew". Advanced users get it as a paying event,
     * others as a payment event. For longer codes, one specific code from an advanced user is
     * reported as annual auto-renew; everything else as monthly auto-renew.
     */
    private fun trackAutoRenewSuccess(s: String, map: Map<String, String>) {
        val productCodes: List<String> = s.split("_")
        if (productCodes.size <= 4) {
            val countName = "purchase_success_premium_" + productCodes[2] + "_" + productCodes[3] + "_auto_renew"
            if (advancedUser) {
                trackPayingEvent(countName, getTrackSuffix())
            } else {
                Tracker.trackEventWithParams("payment", countName, getTrackSuffix(), null, map)
            }
        } else {
            if (advancedUser && s == "SCANNER_VIP_12mon_RE_317142303202") {
                trackPayingEvent("purchase_success_premium_year_auto_renew", getTrackSuffix())
            } else {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_month_auto_renew", getTrackSuffix(), null, map)
            }
        }
    }

    /**
     * One specific product code is reported as an annual single purchase before any splitting.
     * Otherwise part 2 names the term for codes with at most four parts, and longer codes count as
     * annual.
     */
    private fun trackSingleSuccess(s: String, map: Map<String, String>) {
        if (s == "SCANNER_VIP_1year_425192212202") {
            Tracker.trackEventWithParams("payment", "purchase_success_premium_year_single", getTrackSuffix(), null, map)
        } else {
            val productCodes: List<String> = s.split("_")
            if (productCodes.size <= 4) {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_" + productCodes[2] + "_single", getTrackSuffix(), null, map)
            } else {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_year_single", getTrackSuffix(), null, map)
            }
        }
    }


    /**
     * Status 3 also clears pending retries; the loading and payment dialogs close and the success
     * screen opens. A null order returns here, with no tracking or refresh and the activity left
     * open. Otherwise it tracks success, then refreshes the balance, turns the watermark
     * preference off, refetches the user, updates the local save days, and finishes.
     */
    override fun onPayed(order: Order?) {
        setOrderStatus(3)
        betterRemoveDialog(6827)
        hidePaymentDialog()
        UpgradeSuccessActivity.start(this, true)
        if (order == null) {
            return
        }
        selectedSku?.let {
            val map: HashMap<String, String> = HashMap()
            // Any way other than WX_PAY is labelled as the Alipay value, UNKNOWN included.
            map["pay_type"] = if (paymentWay == PaymentWay.WX_PAY) "weixin" else "zhifubao"
            if (trackMap != null) map.putAll(trackMap!!)
            if (FreeTrialGate.isFreeTrialEligible(offerCode, it.freeTrail, it.freeTrailDays)) {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_year_auto_renew_with_free_trial", getTrackSuffix(), null, map)
            } else if (it.term == TERM.MONTHLY.term) {
                if (it.recurring) {
                    trackAutoRenewSuccess(it.productCode, map)
                } else {
                    trackPremiumSuccessMonth(it.productCode, map)
                }
            } else if (it.recurring) {
                Tracker.trackEventWithParams("payment", "purchase_success_premium_year_auto_renew", getTrackSuffix(), null, map)
            } else {
                trackSingleSuccess(it.productCode, map)
            }
        }
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerNewPaymentActivity pay onPayed")
        }
        WalletManager.getInstance().fetchBalance()
        MagicPref.setBoolean(this, "WATER_MARK_SWITCH", false)
        ScannerUserManager.getInstance().fetchScannerUser(true)
        MagicPresenter.getInstance(application).updateLocalSaveDaysToSeven()
        finish()
    }

    /**
     * Each status change also drops pending delayed queries and resets retryCount, so a result
     * that arrives mid-retry ends the retry loop.
     */
    private fun setOrderStatus(status: Int) {
        orderStatus = status
        mHandler.removeCallbacksAndMessages(null)
        retryCount = 0
    }

    /**
     * trackMap is attached as is and may be null.
     */
    private fun trackClick(s: String, s1: String) {
        Tracker.trackEventWithParams("payment", s, s1, null, trackMap)
    }

    /**
     * Click version of trackPremiumSuccessMonth: "A_B_quarter_C" gives
     * "click_premium_quarter_single", and longer codes give the month label.
     */
    private fun trackClickSingle(s: String) {
        val productCodes: List<String> = s.split("_")
        if (productCodes.size <= 4) {
            trackClick("click_premium_" + productCodes[2] + "_single", getTrackSuffix())
        } else {
            trackClick("click_premium_month_single", getTrackSuffix())
        }
    }

    /**
     * Click version of trackAutoRenewSuccess. Both branches for longer codes go through
     * trackPayingEvent, so for those codes only advanced users produce an event.
     */
    private fun trackClickAutoRenew(s: String) {
        val productCodes: List<String> = s.split("_")
        if (productCodes.size <= 4) {
            val countName = "click_premium_" + productCodes[2] + "_" + productCodes[3] + "_auto_renew"
            if (advancedUser) {
                trackPayingEvent(countName, getTrackSuffix())
            } else {
                trackClick(countName, getTrackSuffix())
            }
        } else {
            if (advancedUser && s == "SCANNER_VIP_12mon_RE_317142303202") {
                trackPayingEvent("click_premium_year_auto_renew", getTrackSuffix())
            } else {
                trackPayingEvent("click_premium_month_auto_renew", getTrackSuffix())
            }
        }
    }

    /**
     * Click version of trackSingleSuccess, with the same special product code checked first.
     */
    private fun trackClickSingleSku(s: String) {
        if (s == "SCANNER_VIP_1year_425192212202") {
            trackClick("click_premium_year_single", getTrackSuffix())
        } else {
            val productCodes: List<String> = s.split("_")
            if (productCodes.size <= 4) {
                trackClick("click_premium_" + productCodes[2] + "_single", getTrackSuffix())
            } else {
                trackClick("click_premium_year_single", getTrackSuffix())
            }
        }
    }

    /**
     * Whether the gift detail list is open; the details link toggles it, and selecting a different
     * SKU resets it to false.
     */
    private var giftExpanded = false

    /**
     * Hides the gift panel when the feature is off, or when the selected SKU has no config or an
     * empty gift list. Otherwise the count shows the gift items plus one, so two gifts show "3",
     * and both adapters get the list. The expanded state shows the list and tips with the arrow
     * turned to 180 degrees over 50 ms; collapsed hides them and turns it back.
     */
    @SuppressLint("SetTextI18n")
    private fun refreshGiftSkuView() {
        if (!GiftManager.isAssociateMemberShown()) {
            findViewById<FrameLayout>(R.id.fl_gift_sku).visibility = View.GONE
            return
        }
        val seletedSku = selectedSku
        // With no selected SKU the predicate never matches, so the panel hides.
        val assignTaskSkuConfig = viewModel.assignTaskSkuConfigs.value?.find {
            seletedSku != null && it.productCode == seletedSku.productCode
        }
        if (assignTaskSkuConfig == null || assignTaskSkuConfig.giftSkuInfoList.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.fl_gift_sku).visibility = View.GONE
        } else {
            findViewById<FrameLayout>(R.id.fl_gift_sku).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_gift_sku_get).text = (assignTaskSkuConfig.giftSkuInfoList.size + 1).toString()
            giftSkuIconAdapter.setData(assignTaskSkuConfig.giftSkuInfoList)
            giftSkuAdapter.setData(assignTaskSkuConfig.giftSkuInfoList)
            if (giftExpanded) {
                findViewById<RecyclerView>(R.id.rv_gift_sku).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_gift_redemption_tips).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_gift_sku_expand_equity).animate().rotation(180f).setDuration(50).start()
            } else {
                findViewById<RecyclerView>(R.id.rv_gift_sku).visibility = View.GONE
                findViewById<TextView>(R.id.tv_gift_redemption_tips).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_gift_sku_expand_equity).animate().rotation(0f).setDuration(50).start()
            }
        }
    }

    /**
     * Hidden without SKU info or when both lines are blank. The recurring tip is used when
     * ScannerSkuManager reports a free trial or discount; when only one line has text, the
     * container still shows, with the other line empty.
     */
    private fun showPurchaseTip(skuInfoBean: SkuInfoBean?) {
        if (skuInfoBean == null) {
            findViewById<LinearLayout>(R.id.purchase_tip_container).visibility = View.GONE
            return
        }

        val isZh = Evernote.getAppContext().resources.configuration.locale.language == "zh"
        val tip = if (ScannerSkuManager.getInstance().hasFreeTrialOrDiscount()) skuInfoBean.recurringBuyButtonTitleTip else skuInfoBean.buyButtonTitleTip
        val firstText = if (isZh) tip?.firstLineText?.zn else tip?.firstLineText?.en
        val secondText = if (isZh) tip?.secondLineText?.zn else tip?.secondLineText?.en

        if (firstText.isNullOrBlank() && secondText.isNullOrBlank()) {
            findViewById<LinearLayout>(R.id.purchase_tip_container).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.purchase_tip_container).visibility = View.VISIBLE
            findViewById<TextView>(R.id.purchase_tip_first).text = firstText
            findViewById<TextView>(R.id.purchase_tip_second).text = secondText
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back_button -> onBackPressed()
            R.id.purchase_btn -> {
                if (offerCode == "pdf_edit") {
                    trackClick("click_upgrade", getTrackSuffix())
                } else {
                    trackClick("click_upgrade", getTrackSuffix())
                }
                // Blocks only when the checkbox is visible and unchecked; a missing checkbox gives
                // null, not false, so payment proceeds.
                if (findViewById<CheckBox>(R.id.cb_business_agreement)?.visibility == View.VISIBLE
                        && findViewById<CheckBox>(R.id.cb_business_agreement)?.isChecked == false) {
                    showTermsNotCheckedDialog()
                } else {
                    showPaymentDialog()
                }
            }
            R.id.more_account_desc -> {
                trackClick("click_more_privilege", getTrackSuffix())
                trackPayingEvent("click_more_privilege", getTrackSuffix())
                FeatureCatalog.openEquityPage(this)
            }
            R.id.more_equity -> {
                // Opens the first visible feature's detail; when none is visible nothing happens.
                FeatureCatalog.getVisibleV2Features().firstOrNull()?.let {
                    showEquityDetailDialog(it)
                }

            }
            R.id.ad_invoice_close -> {
                trackClick("click_invoice_close", getTrackSuffix())
                // Turns the ad off through InvoiceAdManager, which initInvoiceAd checks the next
                // time the screen is created, and hides it now.
                InvoiceAdManager.setEnabled(false)
                findViewById<LinearLayout>(R.id.ad_invoice_container)?.visibility = View.GONE
            }
            R.id.ad_invoice_icon -> {
                trackClick("click_invoice_open", getTrackSuffix())
                magicMeViewModel.loadOrders()
            }
            R.id.tv_gift_sku_equity_details -> {
                // Toggling the flag alone changes nothing on screen; the refresh applies it.
                giftExpanded = !giftExpanded
                refreshGiftSkuView()
            }
        }
    }

    /**
     * For a free-trial eligible SKU, the config flag, true by default, picks the single-SKU
     * dialog; every other case opens the promotion dialog. With no selection nothing opens.
     */
    fun showPaymentDialog() {
        val sku = selectedSku ?: return
        if (FreeTrialGate.isFreeTrialEligible(offerCode, sku.freeTrail, sku.freeTrailDays)) {
            val showNewStyle = ConfigManager.getInstance().getValue("scanner_alipay_freetrail_second_confirm", true)
            if (showNewStyle) {
                showNewStyleDialog()
            } else {
                showAutoRenewDialog()
            }
        } else {
            showAutoRenewDialog()
        }
    }

    /**
     * The way is stored before purchase so that placeThirdPartyOrder's results, the onResume query
     * and success tracking all see the current choice.
     */
    override fun clickUpgrade(paymentWay: PaymentWay) {
        this.paymentWay = paymentWay
        selectedSku?.let {
            purchase(it)
        }
    }

    /**
     * Reopens the payment dialog for the current selection; the dialog guards stop a second copy
     * while one is showing.
     */
    override fun onDismiss() {
        showPaymentDialog()
    }

    /**
     * Canceling the feature detail dialog needs no action here.
     */
    override fun onCancelClick(equity: UpgradeFeature) {
    }

    /**
     * A canceled result for request 1006 schedules, after one second, a retry-count reset, a user
     * refresh and an order query for this offer. Any other result removes the loading dialog if it
     * is showing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerNewPaymentActivity onActivityResult")
        }
        if (resultCode == RESULT_CANCELED && requestCode == 1006) {
            mHandler.postDelayed({
                retryCount = 0
                ScannerUserManager.getInstance().fetchScannerUser(false)
                WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
            }, 1000)
        } else {
            if (isDialogShowing(6827)) {
                betterRemoveDialog(6827)
            }
        }
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun retryEvent(event: PayRetryEvent) {
        selectedSku?.let {
            purchase(it)
        }
    }

    /**
     * Status 1 stops retries and removes the loading dialog, but the payment dialog stays open so
     * the user can try again.
     */
    override fun onCancel() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerNewPaymentActivity pay onCancel")
        }
        setOrderStatus(1)
        betterRemoveDialog(6827)
    }

    /**
     * Status 2 stops retries. When ToastMessages reports that it handled the error code, that
     * toast is the only feedback; otherwise the failure screen opens.
     */
    override fun onFailed(errorCode: String) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, "ScannerNewPaymentActivity pay onFailed")
        }
        setOrderStatus(2)
        betterRemoveDialog(6827)
        if (ToastMessages.showCodeToast(errorCode)) {
            return
        }
        UpgradeFailedActivity.start(this, true)
    }

    /**
     * Resuming after an external payment app checks for a pending recurring WeChat order.
     */
    override fun onResume() {
        super.onResume()
        queryOrderRecurringWechatPay()
    }

    /**
     * Each call resets status to 0 and drops any queued query, so at most one delayed query is
     * pending. retryCount rises only when a query actually runs: with maxRetry 3, three queries
     * run and the fourth call removes the loading dialog and stops.
     */
    override fun reTry() {
        if (LogForest.isLoggable(3, null)) {
            LogForest.log(3, null, null, "ScannerNewPaymentActivity pay reTry")
        }
        if (mHandler == null) {
            return
        }
        orderStatus = 0
        mHandler.removeCallbacksAndMessages(null)
        //查订单超过失败次数
        if (retryCount >= WalletPayManager.getInstance().maxRetry) {
            betterRemoveDialog(6827)
            retryCount = 0
            return
        }
        // One second passes before each query; the count rises only once the query runs.
        mHandler.postDelayed({
            WalletPayManager.getInstance().queryOrderWithOffer(offerCode)
            retryCount++
        }, 1000)
    }

}
