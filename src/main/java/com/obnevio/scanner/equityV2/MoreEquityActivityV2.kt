/*
 * Shows a screen comparing free and paid feature limits, as a vertical list built from three
 * adapters: a header, the feature rows and a footer. When the screen is created it posts one
 * request for the member feature list, and on success populateItems combines rows sent by the
 * server with rows defined here and passes the result to the row adapter. On every resume it posts
 * a second request for gifts, keeps only the gifts whose SKU resolves to a known type, and gives
 * those to the header. Both requests read the current account's auth token and send an empty
 * string if reading it throws. Upgrade taps in the header and in the footer go to the same
 * handler.
 */
package com.obnevio.scanner.equityV2

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.support.MoshiProvider
import app.logging.LogForest
import app.net.http.UserAgentInterceptor
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import com.evernote.android.multishotcamera.magic.util.SelroRiaUtil
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.google.gson.Gson
import com.obnevio.scannable.R
import com.obnevio.scanner.CardCouponPackageActivity
import com.obnevio.scanner.gift.GiftManager
import com.obnevio.scanner.model.AssignGift
import com.obnevio.scanner.model.EntityBean
import com.obnevio.scanner.model.EquityResponse
import com.obnevio.scanner.model.Free
import com.obnevio.scanner.model.GetOrdersWithAssignTaskResponse
import com.obnevio.scanner.model.GiftType
import com.obnevio.scanner.model.NoFree
import com.obnevio.scanner.model.Values
import com.obnevio.scanner.request.OrdersWithAssignTaskRequestParams
import com.obnevio.scanner.request.RequestParams
import com.obnevio.wallet.WalletOrderHistoryActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import http.HttpClient
import httprequest.ApiCall
import callback.ResponseCallback
import scannable.access.ScannerActions

class MoreEquityActivityV2 : EvernoteFragmentActivity() {

    /**
     * Holds the feature rows shown between the header and the footer.
     */
    private val adapter by lazy { MoreEquityAdapter(this) }

    private val headerAdapter by lazy {
        MoreEquityHeaderAdapter()
    }

    private val footerAdapter by lazy {
        MoreEquityFooterAdapter()
    }

    /**
     * populateItems rebuilds this list in full, and the same instance is passed to
     * adapter.setEntities after each successful feature response.
     */
    private val items by lazy {
        arrayListOf<EntityBean>()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_equity_v2)
        findViewById<RecyclerView>(R.id.rv_more_equity).apply {
            layoutManager = LinearLayoutManager(this@MoreEquityActivityV2).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
        }
        // The three adapters are attached before the first request goes out, so a response never
        // arrives before the list has an adapter.
        initAdapters()
        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.goto_purchase_history).setOnClickListener {
            WalletOrderHistoryActivity.launch(this)
        }
        // This request runs only in onCreate, so the feature list is fetched once for each
        // activity instance. The gift list is fetched again on every resume.
        requestMemberFunctions()
        Tracker.trackEvent("upgrade_privilege", "show_upgrade", "")
    }

    override fun onResume() {
        super.onResume()
        // Each resume requests gifts again and rebinds the first row of the header and of the
        // footer so they show current state when the user returns.
        requestGiftList()
        headerAdapter.notifyItemChanged(0)
        footerAdapter.notifyItemChanged(0)
    }

    /**
     * Clears items and adds rows in a fixed order. Rows from the server are chosen by matching
     * their name against a localized string; only the first match is used, and a name with no
     * match is skipped without notice. The other rows are built here, with FREE and NO_FREE
     * holding either a number as text or "false"/"true". Twelve rows are always added, up to two
     * depend on feature flags and up to seven come from the server. With an empty server list and
     * both flags off, the screen shows 12 rows.
     */
    private fun populateItems(list: ArrayList<EntityBean>) {
        items.clear()
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_cloud_storage),
                Values(
                    FREE = Free(value = "60"),
                    NO_FREE = NoFree(value = "10240")
                )
            )
        )
        // A server row matches only if its name equals the string for the current locale.
        list.find { it.name == getString(R.string.scanner_equity_remove_water_mark) }?.let {
            items.add(it)
        }
        list.find { it.name == getString(R.string.scanner_equity_card_scan_mode) }?.let {
            items.add(it)
        }
        list.find { it.name == getString(R.string.scanner_equity_ocr) }?.let {
            items.add(it)
        }
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_erase_write),
                Values(
                    FREE = Free(value = "3"),
                    NO_FREE = NoFree(value = "500")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_picture_translation),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.amsc_puzzle_type),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(com.evernote.android.multishotcamera.R.string.amsc_image_filter_type),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_picture_to_excel_export),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        // The ID photo row is added only when SelroRiaUtil.showSelroRia() is true.
        if (SelroRiaUtil.showSelroRia()) {
            items.add(
                EntityBean(
                    name = getString(R.string.amsc_id_photo_type),
                    Values(
                        FREE = Free(value = "false"),
                        NO_FREE = NoFree(value = "true")
                    )
                )
            )
        }
        // The PDF AI analysis row is added only when PdfAiApolloUtil.showPdfAi() is true.
        if (PdfAiApolloUtil.showPdfAi()) {
            items.add(
                EntityBean(
                    name = getString(R.string.scanner_equity_pdf_ai_analysis),
                    Values(
                        FREE = Free(value = "false"),
                        NO_FREE = NoFree(value = "true")
                    )
                )
            )
        }
        // Rows from the server and rows defined here are mixed, so the position of each line in
        // this method sets its row position on screen.
        list.find { it.name == getString(R.string.scanner_equity_save_recent_days) }?.let {
            items.add(it)
        }
        list.find { it.name == getString(R.string.scanner_equity_safe_water_mark) }?.let {
            items.add(it)
        }
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_esignature),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_picture_annotate_title),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_pdf_annotate_title),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_pdf_to_word),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_pdf_to_excel),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        items.add(
            EntityBean(
                name = getString(R.string.scanner_equity_passcode_lock),
                Values(
                    FREE = Free(value = "false"),
                    NO_FREE = NoFree(value = "true")
                )
            )
        )
        list.find { it.name == getString(R.string.scanner_equity_monthly_flow) }?.let {
            items.add(it)
        }
        list.find { it.name == getString(R.string.scanner_equity_note_with_resource_size) }?.let {
            items.add(it)
        }
    }

    /**
     * Parses and filters on Dispatchers.IO inside lifecycleScope, so the work is cancelled when
     * the activity is destroyed. Only the assignGifts of the first entry in data.gift are used.
     */
    private fun handleGiftResponse(response: String) = lifecycleScope.launch(Dispatchers.IO) {
        runCatching {
            val giftListData =
                MoshiProvider.moshi.adapter(GetOrdersWithAssignTaskResponse::class.java)
                    .fromJson(response)?.data?.gift
            val giftList = giftListData?.firstOrNull()?.assignGifts
            if (giftList.isNullOrEmpty()) {
                if (LogForest.isLoggable(3, null)) {
                    LogForest.log(3, null, null, "giftList is null or empty")
                }
                // Ends the whole coroutine. The header is left unchanged and keeps any gifts it
                // already shows.
                return@launch
            }
            // Loads SKU info on the IO dispatcher, away from the main thread.
            val skuInfoList = GiftManager.loadSkuInfos()
            val validGiftList = arrayListOf<AssignGift>()
            // Pairs each gift with the first SKU info that has the same giftSku and attaches it to
            // the gift. Example: of three gifts, one with no matching SKU and one of type UNKNOWN,
            // only the third reaches the header.
            giftList.forEach { gift ->
                val skuInfo = skuInfoList.find { info -> gift.giftSku == info.giftSku }
                if (skuInfo != null && skuInfo.type != GiftType.UNKNOWN) {
                    gift.giftSkuInfo = skuInfo
                    validGiftList.add(gift)
                }
            }
            // When no gift is valid, setGifts is not called, so gifts shown earlier stay in place.
            if (validGiftList.isNotEmpty()) {
                // The adapter is updated on the main thread.
                withContext(Dispatchers.Main) {
                    headerAdapter.setGifts(validGiftList)
                }
            }
        }.onFailure {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "handle request gift response error: $it")
            }
        }
    }

    /**
     * Shows dialog 828 while the request runs. The failure callback and the success callback both
     * remove it.
     */
    private fun requestMemberFunctions() {
        betterShowDialog(828)
        // If reading the token throws, the request is still sent with an empty auth header.
        val token = try {
            ServiceLocator.accountManager().currentAccount.accountInfo.authToken
        } catch (e: Exception) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "Got Exception in doPost while building request e = ${e.message}")
            }
            ""
        }
        (HttpClient.getInstance()
            .post().url("${account.accountInfo.serviceUrl}/third/scanner/scanner/app/memberFunctionList")
            .addHeader("auth", token)
            .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
            .jsonContent(true).body(Gson().toJson(RequestParams(1), RequestParams::class.java)) as ApiCall)
            .enqueue(object : ResponseCallback {
                override fun onFailure(code: Int, error: String) {
                    betterRemoveDialog(828)
                }

                override fun onSuccess(code: Int, response: String) {
                    runCatching {
                        // The dialog is removed before parsing, so it is closed even if parsing
                        // then fails.
                        betterRemoveDialog(828)
                        val equityResponse =
                            Gson().fromJson(response, EquityResponse::class.java)
                        val list = equityResponse.entity
                        // The server rows are merged by name in populateItems, so their order in
                        // the response does not affect the screen.
                        populateItems(list)
                        adapter.setEntities(items)
                    }.onFailure {
                        if (LogForest.isLoggable(6, null)) {
                            LogForest.log(6, null, null, "handle equity error: $it")
                        }
                    }
                }
            })
    }

    private fun requestGiftList() {
        // Stops before any network call when GiftManager.isAssociateMemberShown() returns false.
        if (!GiftManager.isAssociateMemberShown()) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "request gift stop by abtest")
            }
            return
        }
        val token = try {
            ServiceLocator.accountManager().currentAccount.accountInfo.authToken
        } catch (e: Exception) {
            if (LogForest.isLoggable(3, null)) {
                LogForest.log(3, null, null, "Got Exception in doPost while building request e = ${e.message}")
            }
            ""
        }
        // The request parameters are a fixed identifier string and the value 1.
        val params = OrdersWithAssignTaskRequestParams(
            "uniteMember-20230324",
            1
        )
        (HttpClient.getInstance().post()
            .url("${account.accountInfo.serviceUrl}/third/scanner/scanner/getOrdersWithAssignTask")
            .addHeader("auth", token)
            .addHeader("User-Agent", UserAgentInterceptor.getDefaultUserAgent())
            .jsonContent(true)
            .body(Gson().toJson(params, OrdersWithAssignTaskRequestParams::class.java)) as ApiCall)
            .enqueue(object : ResponseCallback {
                // A failed gift request is only logged. The header keeps whatever gifts it already
                // had.
                override fun onFailure(code: Int, error: String) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "request gift error: $error")
                    }
                }

                override fun onSuccess(code: Int, response: String) {
                    // handleGiftResponse moves to Dispatchers.IO itself, so parsing does not
                    // depend on the thread this callback runs on.
                    handleGiftResponse(response)
                }
            })
    }

    override fun setStatusBarColor() {
        // Sets the status bar to R.color.statusbar_color through ActionBarUtils.
        ActionBarUtils.setStatusBarColorAndIcons(
            this,
            resources.getColor(R.color.statusbar_color),
            true
        )
    }

    /**
     * Returning true lets this screen come under the app's PIN lock.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * The order of addAdapter calls sets the row order: header rows first, then feature rows, then
     * footer rows. The listeners are set before the adapters are attached.
     */
    private fun initAdapters() {
        val concatAdapter = ConcatAdapter()
        headerAdapter.setListener(object : MoreEquityHeaderAdapter.Listener {
            override fun onCouponClick() {
                // The coupon tap in the header opens the card coupon package screen.
                CardCouponPackageActivity.start(this@MoreEquityActivityV2)
            }

            override fun onUpgradeClick() {
                this@MoreEquityActivityV2.onUpgradeClick()
            }

        })
        concatAdapter.addAdapter(headerAdapter)
        concatAdapter.addAdapter(adapter)
        footerAdapter.setUpgradeListener(object : MoreEquityFooterAdapter.OnUpgradeClickListener {
            override fun onUpgradeClick() {
                this@MoreEquityActivityV2.onUpgradeClick()
            }
        })
        concatAdapter.addAdapter(footerAdapter)
        findViewById<RecyclerView>(R.id.rv_more_equity).adapter = concatAdapter
    }

    /**
     * Used by both the header and the footer. It tracks the click first, then opens payment with
     * "page_me_paying" as the offer source.
     */
    private fun onUpgradeClick() {
        Tracker.trackEvent("upgrade_privilege", "click_upgrade", "")
        ScannerActions.openPaymentWithOffer(this, "page_me_paying")
    }

    companion object Launcher {
        /**
         * Starts this screen with an Intent that carries no extras.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, MoreEquityActivityV2::class.java))
        }
    }
}
