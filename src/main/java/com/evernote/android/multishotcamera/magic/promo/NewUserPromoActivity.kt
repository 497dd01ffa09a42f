/*
 * Runs the invitation promotion screen. The user can enter someone else's invite code, copy and
 * share their own, follow progress toward the required number of invitations, and claim a reward.
 * onCreate sets up the layout, obtains PromoViewModel, attaches observers and then starts the
 * invitee and invitation loads. Each observer saves its result into the m* fields and posts a
 * re-render through the inherited mHandler, so the init* methods always draw from those fields
 * rather than from the responses. Once the goal is met, advanced users claim a redemption code
 * that is saved per account in MagicPref. Free users instead see a discounted SKU from
 * ScannerSkuManager, which is bought through the BasePaymentActivity purchase flow with offerCode
 * "referral".
 */
package com.evernote.android.multishotcamera.magic.promo

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.evernote.Evernote
import com.evernote.android.multishotcamera.magic.BasePaymentActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.indicator.ScannerSkuManager
import com.obnevio.scanner.model.MemberSkuResponse
import com.obnevio.scanner.model.PaymentWay
import com.obnevio.scanner.model.SkuDetail
import com.obnevio.scanner.model.TERM
import app.ocr.util.ImageUtils
import scannable.access.ScannerActions
import scanner.user.ScannerUserManager
import com.obnevio.rxbus.RxBus
import java.text.DecimalFormat
import java.util.Locale

/**
 * The activity is its own click listener: initBtn registers this one instance on all six buttons,
 * and onClick tells them apart by view id.
 */
class NewUserPromoActivity : BasePaymentActivity(), View.OnClickListener {

    /**
     * Terms markers that the agreement builders look for in localized text. Each hardcoded span
     * length in those builders equals the character count of one of these constants.
     */
    companion object {
        /**
         * Six characters including both brackets, which is why its spans end at serviceTerm + 6.
         */
        private const val SERVICE_TERMS_ZH = "《商业条款》"
        /**
         * Seventeen characters, matching serviceTermEn + 17.
         */
        private const val SERVICE_TERMS_EN = "Terms of Business"
        /**
         * Eight characters including brackets, matching privacyTerm + 8.
         */
        private const val PRIVACY_TERMS_ZH = "《自动续订条款》"
        /**
         * Also eight characters, so the same + 8 length works in
         * initBusinessAgreementForHuaweiRecurring.
         */
        private const val PRIVACY_TERMS_ZH_HUAWEI = "《自动续费协议》"
        /**
         * Eighteen characters, matching privacyTermEn + 18.
         */
        private const val PRIVACY_TERMS_EN = "Auto-Renewal Terms"

        @JvmStatic
        fun launch(context: Context?) {
            if (context == null) return
            context.startActivity(
                Intent(
                    context,
                    NewUserPromoActivity::class.java
                )
            )
        }
    }

    /**
     * Starts as UN_INVITED, so the first render in onCreate shows the code entry box enabled
     * before any data arrives.
     */
    private var mInviteeStatus = InviteeStatus.UN_INVITED.code
    /**
     * Stays empty until the invitation observer fills it. It is both shown in tv_my_invite_code
     * and built into the share text.
     */
    private var mInvitationCode = ""
    /**
     * Holds the whole SKU response so getRedemptionCode can read its promotion info. It is set
     * from the ScannerSkuManager cache or from the fetch callback in initUiForAward.
     */
    private var mPullNewUserSkuResponse: MemberSkuResponse? = null
    /**
     * The first SKU of mPullNewUserSkuResponse. clickUpgrade and payRetry purchase this SKU, and
     * both do nothing while it is null.
     */
    private var mPullNewUserSku: SkuDetail? = null
    /**
     * The goal counts as reached when mInvitationCount >= mNeedInvitationCount. For example, 2 of
     * 3 shows the not-achieved layouts and 3 of 3 shows the reward.
     */
    private var mInvitationCount = 0
    /**
     * Defaults to 3. The invitation observer replaces it only when the response contains a prizes
     * list.
     */
    private var mNeedInvitationCount = 3
    /**
     * Filled only by a successful assignRedemptionCodeResp. It is what tv_activation_code shows
     * and what copy_activation_code copies.
     */
    private var mRedemptionCode = ""
    /**
     * The prize whose serviceLevel equals the current user's level. Its prizeContent is used as
     * the promotion id for both redemption-code and SKU requests.
     */
    private var mInvitationPrize: InvitationPrize? = null
    /**
     * Set only by the receive_benefit click. This way the automatic reassignment in the invitation
     * observer updates the UI without popping the tip dialog.
     */
    private var showReceiveBenefitTip = false
    /**
     * Kept so the dialog's own button and onDestroy can dismiss it.
     */
    private var mReceiveBenefitTipDialog: AlertDialog? = null

    private lateinit var viewModel: PromoViewModel
    /**
     * Always two decimals: 68.0 becomes "68.00" and 0.5 becomes "0.50".
     */
    private val decimalFormat = DecimalFormat("#0.00")

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(R.color.bg_indicator_2_3_white), true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister in onDestroy.
        RxBus.getInstance().register(this)

        setContentView(R.layout.activity_new_user_promo)

        // viewModel is lateinit, so this assignment must come before initObserver and the load
        // calls below.
        viewModel = ViewModelProvider(this).get(PromoViewModel::class.java)

        initBtn()
        // This first render uses the field defaults (UN_INVITED, 0 of 3 invitations), so the
        // not-achieved layouts appear until data arrives.
        initMainUi()
        // Observers are attached before the loads start, so each result goes through the
        // field-then-render path.
        initObserver()

        viewModel.loadInviteeInfo()
        viewModel.loadInvitation()

        track("show")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super<BasePaymentActivity>.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        // The dialog is dismissed here so it does not stay attached to a finishing activity.
        val dialog = mReceiveBenefitTipDialog
        if (dialog != null && dialog.isShowing) {
            dialog.dismiss()
            mReceiveBenefitTipDialog = null
        }
        super.onDestroy()
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun onReceiveScannerUserInfo(event: ScannerUser) {
        if (isFinishing || isDestroyed) return
        // mPaused is inherited. A skipped event is covered because onResume performs the same
        // guarded reload.
        if (mPaused) return
        // Reloads only when a successful payment has left the user advanced, so the invitation and
        // reward sections switch to the advanced-user variants.
        if (ScannerActions.isAdvancedUser() && paySuccess()) {
            viewModel.loadInviteeInfo()
            viewModel.loadInvitation()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-renders from the stored fields every time the screen returns, because a change in
        // advanced status flips branches in initUiForAwardDesc and initUiForAward.
        initMainUi()
        if (ScannerActions.isAdvancedUser() && paySuccess()) {
            viewModel.loadInviteeInfo()
            viewModel.loadInvitation()
        }
    }

    private fun updateEditTextState(showOrHide: Boolean) {
        val editText = findViewById<AppCompatEditText?>(R.id.et_invite_code)
        // Skips the work when the box is already in the requested state. This stops every
        // re-render of UN_INVITED from calling requestFocus again. If the view is missing, the
        // comparison is null and the post below does nothing.
        if (editText?.isEnabled == showOrHide) return
        // The change is posted to the view's queue and looks the view up again when it runs.
        editText?.post {
            if (showOrHide) {
                findViewById<AppCompatEditText?>(R.id.et_invite_code)?.let {
                    it.isEnabled = true
                    it.isFocusable = true
                    it.isFocusableInTouchMode = true
                    it.requestFocus()
                }
            } else {
                findViewById<AppCompatEditText?>(R.id.et_invite_code)?.let {
                    it.isEnabled = false
                    it.isFocusable = false
                    it.isFocusableInTouchMode = false
                    it.clearFocus()
                }
            }
        }
    }

    private fun initObserver() {
        viewModel.inviteeInfo.observe(this) {
            // A null response or missing invitee falls back to UN_INVITED, which shows the code
            // entry box again.
            mInviteeStatus = it?.invitee?.inviteeStatus ?: InviteeStatus.UN_INVITED.code
            mHandler.post {
                initUiForInviteStatus()
            }
        }

        viewModel.invitation.observe(this) {
            // A missing invitation gives an empty code and a count of 0, so the award sections
            // fall back to their not-achieved layouts.
            mInvitationCode = it?.invitation?.invitationCode ?: ""
            mInvitationCount = it?.invitation?.invitationCount ?: 0

            // When prizes is null, mInvitationPrize and mNeedInvitationCount keep their previous
            // values.
            val prizes = it?.invitation?.prizes
            if (prizes != null) {
                val currentUserLevel = ScannerUserManager.getInstance().getScannerUser()?.level
                // find returns the first prize whose serviceLevel equals the user's level. A null
                // user level matches only a prize whose serviceLevel is also null.
                mInvitationPrize = prizes.find { prize ->
                    prize.serviceLevel == currentUserLevel
                }
                // 没有匹配当前用户 level 的奖品时,默认要求 3 人
                mNeedInvitationCount = mInvitationPrize?.needInvitationCount ?: 3
            }

            mHandler.post {
                initMainUi()

                // 高级用户本地已有兑换码记录时,按照奖品配置重新获取兑换码
                if (ScannerActions.isAdvancedUser() && getActivationCodeRedeem().isNotEmpty()) {
                    // Falls back to a fixed promotion id when no prize matches.
                    // showReceiveBenefitTip stays false on this path, so the response refreshes
                    // the award UI without a dialog.
                    val promotionId = mInvitationPrize?.prizeContent
                        ?: "SCANNER_15_DAYS_AFTER_FINISH_INVITE"
                    viewModel.assignRedemptionCode(promotionId)
                }
            }
        }

        viewModel.invite.observe(this) {
            mHandler.post {
                // Any non-success reply, including a null one, shows the incorrect-code toast and
                // leaves the entry box usable.
                if (it?.code != ReplyCode.SUCCESS.code) {
                    ToastUtils.showLong(R.string.promo_invite_code_input_incorrect)
                    return@post
                }

                track("commit_success")
                ToastUtils.showLong(R.string.promo_invite_code_input_success)

                // 更新 ui 状态
                findViewById<TextView?>(R.id.commit_invite_code)?.text = getString(R.string.promo_commit_invite_code_text_2)
                // Puts the button into the same disabled state that initUiForInviteStatus uses for
                // INVITED.
                findViewById<TextView?>(R.id.commit_invite_code)?.isClickable = false
                findViewById<TextView?>(R.id.commit_invite_code)?.isEnabled = false
                updateEditTextState(false)
            }
        }

        viewModel.assignRedemptionCodeResp.observe(this) {
            // On failure nothing changes. showReceiveBenefitTip also stays as it was, so a later
            // successful response can still show the tip.
            if (it?.code != AssignCode.SUCCESS.code) return@observe

            mRedemptionCode = it?.data?.redemptionCode ?: ""
            // Saving the code under the account's key makes getActivationCodeRedeem non-empty.
            // That switches initUiForAward to the gained-reward layout and turns on automatic
            // reassignment on later visits.
            setActivationCodeRedeem(mRedemptionCode)

            mHandler.post {
                initUiForAward()

                if (showReceiveBenefitTip) {
                    // The flag is cleared before showing, so one click produces at most one
                    // dialog.
                    showReceiveBenefitTip = false
                    showReceiveBenefitTipDialog()
                }
            }
        }
    }

    /**
     * Uses non-null lookups, so each of these ids must exist in activity_new_user_promo.
     */
    private fun initBtn() {
        findViewById<ImageView>(R.id.iv_promo_back).setOnClickListener(this)
        findViewById<TextView>(R.id.commit_invite_code).setOnClickListener(this)
        findViewById<TextView>(R.id.copy_invite_code).setOnClickListener(this)
        findViewById<TextView>(R.id.purchase_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.receive_benefit).setOnClickListener(this)
        findViewById<TextView>(R.id.copy_activation_code).setOnClickListener(this)
    }

    /**
     * Draws every section from the current field values. initUiForAward may also start an
     * asynchronous SKU fetch that finishes the free-user layout later.
     */
    private fun initMainUi() {
        initUiForInviteStatus()
        initUiForMyInviteCode()
        initUiForAwardDesc()
        initUiForAward()
    }

    /**
     * Only the three known status codes change the section; any other code leaves it as it was.
     */
    private fun initUiForInviteStatus() {
        if (mInviteeStatus == InviteeStatus.UN_INVITED.code) {
            findViewById<RelativeLayout?>(R.id.rl_invite_code)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.commit_invite_code)?.text = getString(R.string.promo_commit_invite_code_text_1)
            // These non-null lookups assume commit_invite_code exists, unlike the null-safe
            // lookups just above.
            findViewById<TextView>(R.id.commit_invite_code).isClickable = true
            findViewById<TextView>(R.id.commit_invite_code).isEnabled = true
            updateEditTextState(true)
        } else if (mInviteeStatus == InviteeStatus.INVITED.code) {
            findViewById<RelativeLayout?>(R.id.rl_invite_code)?.visibility = View.VISIBLE
            findViewById<TextView?>(R.id.commit_invite_code)?.text = getString(R.string.promo_commit_invite_code_text_2)
            findViewById<TextView>(R.id.commit_invite_code).isClickable = false
            findViewById<TextView>(R.id.commit_invite_code).isEnabled = false
            updateEditTextState(false)
        } else if (mInviteeStatus == InviteeStatus.INVITABLE.code) {
            // INVITABLE disables the entry box and then hides the whole invite-code row.
            updateEditTextState(false)
            findViewById<RelativeLayout?>(R.id.rl_invite_code)?.visibility = View.GONE
        }
    }

    private fun initUiForMyInviteCode() {
        findViewById<TextView?>(R.id.tv_my_invite_code)?.text = mInvitationCode
    }

    /**
     * Examples with a goal of 3: a count of 0 shows the how-to text, a count of 1 shows
     * not_achieved_1 with the number 1, and a count of 3 shows the same count string plus the
     * benefit labels.
     */
    private fun initUiForAwardDesc() {
        // 根据邀请人数，展示不同状态
        if (mInvitationCount < mNeedInvitationCount) { // 未达标时显示温馨提示
            if (mInvitationCount <= 0) {
                findViewById<TextView>(R.id.tv_invite_num).text = getString(R.string.promo_how_to_get_prize)
            } else {
                findViewById<TextView>(R.id.tv_invite_num).text =
                    getString(R.string.promo_invite_not_achieved_1, mInvitationCount)
            }
            findViewById<TextView>(R.id.tv_benefit).text = getString(R.string.promo_invite_not_achieved_2)
            findViewById<LinearLayout>(R.id.ll_benefit).visibility = View.GONE
            findViewById<TextView>(R.id.tv_benefit).visibility = View.VISIBLE
        } else { // 展示达标的商业标签
            findViewById<TextView>(R.id.tv_invite_num).text =
                getString(R.string.promo_invite_not_achieved_1, mInvitationCount)
            findViewById<TextView>(R.id.tv_benefit).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_benefit).visibility = View.VISIBLE
            if (ScannerActions.isAdvancedUser()) {
                findViewById<TextView>(R.id.tv_enjoy).text = getString(R.string.promo_invite_already_achieved_2_advanced)
                findViewById<TextView>(R.id.tv_discount_num).text = getString(R.string.promo_invite_discount_num)
                findViewById<TextView>(R.id.tv_discount).text =
                    getString(R.string.promo_invite_already_achieved_3_advanced)
            } else { // FREE_USR
                findViewById<TextView>(R.id.tv_enjoy).text = getString(R.string.promo_invite_already_achieved_2_free)
                findViewById<TextView>(R.id.tv_discount_num).text = getString(R.string.promo_buy_discount_num)
                findViewById<TextView>(R.id.tv_discount).text =
                    getString(R.string.promo_invite_already_achieved_3_free)
            }
        }
    }

    /**
     * Shows exactly one of three containers: free_user_no_buy, free_user_with_buy or
     * advanced_user_gained_reward. Which one depends on progress, advanced status, any stored
     * redemption code, and whether a SKU is available.
     */
    private fun initUiForAward() {
        // 根据邀请人数，展示不同状态
        if (mInvitationCount < mNeedInvitationCount) { // 未达标时显示现在购买(无领取奖励)
            findViewById<View>(R.id.free_user_with_buy).visibility = View.GONE
            findViewById<View>(R.id.advanced_user_gained_reward).visibility = View.GONE
            findViewById<View>(R.id.free_user_no_buy).visibility = View.VISIBLE

            if (ScannerActions.isAdvancedUser()) {
                findViewById<TextView>(R.id.no_buy_discount).text = getString(R.string.promo_invite_discount_num)
                findViewById<TextView>(R.id.no_buy_discount_unit).text = getString(R.string.currency_symbol)
                findViewById<TextView>(R.id.no_buy_desc_first).text =
                    getString(R.string.promo_invite_not_achieved_no_buy_1, "$mNeedInvitationCount")
                findViewById<TextView>(R.id.no_buy_desc_second).text =
                    getString(R.string.promo_invite_not_achieved_no_buy_2_advanced)

                findViewById<View>(R.id.no_buy_desc_third).visibility = View.GONE

                // Before the goal is reached there is no claim button for either user type.
                findViewById<View>(R.id.receive_benefit).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.no_buy_discount).text = getString(R.string.promo_buy_discount_num)
                findViewById<TextView>(R.id.no_buy_discount_unit).text = getString(R.string.promo_no_buy_discount_unit)
                findViewById<TextView>(R.id.no_buy_desc_first).text =
                    getString(R.string.promo_invite_not_achieved_no_buy_1, "$mNeedInvitationCount")
                findViewById<TextView>(R.id.no_buy_desc_second).text =
                    getString(R.string.promo_invite_not_achieved_no_buy_2_free)

                findViewById<View>(R.id.no_buy_desc_third).visibility = View.VISIBLE
                findViewById<TextView>(R.id.no_buy_desc_third).text =
                    getString(R.string.promo_invite_not_achieved_no_buy_3)

                findViewById<View>(R.id.receive_benefit).visibility = View.GONE
            }

        } else { // 达标后按 VIP 状态显示购买按钮
            if (ScannerActions.isAdvancedUser()) {
                // The code saved in MagicPref decides the claimed state, not mRedemptionCode.
                // After a restart the claimed layout shows before reassignment refills
                // tv_activation_code.
                if (getActivationCodeRedeem().isNotEmpty()) {
                    // 已领取兑换码
                    findViewById<View>(R.id.free_user_no_buy).visibility = View.GONE
                    findViewById<View>(R.id.free_user_with_buy).visibility = View.GONE
                    findViewById<View>(R.id.advanced_user_gained_reward).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.promo_reward_discount).text = getString(R.string.promo_invite_discount_num)
                    findViewById<TextView>(R.id.promo_reward_unit).text = getString(R.string.currency_symbol)
                    findViewById<TextView>(R.id.promo_reward_desc_first).text = getString(R.string.promo_reward_desc_1)
                    findViewById<TextView>(R.id.promo_reward_desc_second).text = getString(R.string.promo_reward_desc_2)
                    findViewById<TextView>(R.id.tv_activation_code).text = mRedemptionCode
                } else {
                    // 未领取兑换码
                    findViewById<View>(R.id.free_user_with_buy).visibility = View.GONE
                    findViewById<View>(R.id.advanced_user_gained_reward).visibility = View.GONE
                    findViewById<View>(R.id.free_user_no_buy).visibility = View.VISIBLE

                    findViewById<TextView>(R.id.no_buy_discount).text = getString(R.string.promo_invite_discount_num)
                    findViewById<TextView>(R.id.no_buy_discount_unit).text = getString(R.string.currency_symbol)
                    findViewById<TextView>(R.id.no_buy_desc_first).text = getString(R.string.promo_reward_desc_1)
                    findViewById<TextView>(R.id.no_buy_desc_second).text = getString(R.string.promo_reward_desc_2)

                    findViewById<View>(R.id.no_buy_desc_third).visibility = View.GONE
                    // Shows the claim button, whose click requests a redemption code and then the
                    // tip dialog.
                    findViewById<View>(R.id.receive_benefit).visibility = View.VISIBLE
                }
                // Returns so the SKU logic below runs only for free users.
                return
            }

            // 免费用户 在拉取到的 sku 存在的情况下，使用该 sku 对应的购买按钮
            val pullNewUserSkuResponse = ScannerSkuManager.getInstance().getPullNewUserSku()
            mPullNewUserSkuResponse = pullNewUserSkuResponse
            mPullNewUserSku = pullNewUserSkuResponse?.skuDetails?.firstOrNull()

            if (mPullNewUserSku == null) {
                // 从后台重新拉取,使用 promotionId 请求
                val promotionId = mInvitationPrize?.prizeContent ?: "31cd353b2dbaf68a098164cd13ff673a"
                ScannerSkuManager.getInstance()
                    .fetchPullNewUserSku(promotionId, object : ScannerSkuManager.SkuCallback {
                        override fun onResult(memberSkuResponse: MemberSkuResponse?) {
                            mPullNewUserSkuResponse = memberSkuResponse
                            mPullNewUserSku = memberSkuResponse?.skuDetails?.firstOrNull()
                            // A null response or an empty SKU list leaves whatever layout is
                            // already visible.
                            if (mPullNewUserSku != null) {
                                // runOnUiThread keeps the view work on the main thread, whatever
                                // thread calls onResult.
                                runOnUiThread { initUiWithSku() }
                            }
                        }
                    })
            } else {
                initUiWithSku()
            }

        }
    }

    /**
     * Switches to the buy layout and fills in prices from mPullNewUserSku. It also writes both the
     * agreement and the renewal text, choosing the builders by channel.
     */
    private fun initUiWithSku() {
        findViewById<View>(R.id.free_user_no_buy).visibility = View.GONE
        findViewById<View>(R.id.advanced_user_gained_reward).visibility = View.GONE
        findViewById<View>(R.id.free_user_with_buy).visibility = View.VISIBLE
        findViewById<TextView>(R.id.new_promo_buy_discount).text = getString(R.string.promo_buy_discount_num)
        // The language is read from the application context's configuration.
        val context = Evernote.getAppContext()
        val config: Configuration = context.resources.configuration
        val locale = config.locale
        val isLanguageChinese = locale.language == Locale.CHINESE.language
        // setTextSize(float) works in scaled pixels, so the Chinese discount text is 60sp and all
        // other languages get 30sp.
        val textSize = if(isLanguageChinese) 60f else 30f
        findViewById<TextView?>(R.id.new_promo_buy_discount)?.setTextSize(textSize)
        findViewById<TextView>(R.id.new_promo_buy_unit).text = getString(R.string.promo_no_buy_discount_unit)
        findViewById<TextView>(R.id.new_promo_buy_desc).text = getString(R.string.promo_buy_desc_2)
        mPullNewUserSku?.let {
            // Shows realPrice.alipay formatted by getRealPrice, so 68.0 appears as "68.00".
            findViewById<TextView?>(R.id.sku_product_name)?.text = getRealPrice(it.realPrice.alipay)
            findViewById<TextView?>(R.id.sku_price_month)?.let { v ->
                v.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                v.text = getRealPrice(it.price)
            }
        }

        // One branch writes its texts through the two ForHuaweiRecurring builders, the other
        // through autoRenewalSpan and initBusinessAgreement.
        if(ScannerActions.isHuaweiChannel){
            initBusinessAgreementForHuaweiRecurring()
            autoRenewalSpanForHuaweiRecurring()
        }else {
            autoRenewalSpan()
            initBusinessAgreement()
        }
    }

    override fun getRedemptionCode(): String {
        // Returns "" when no SKU response has been loaded or it has no promotion info.
        return mPullNewUserSkuResponse?.promotionInfo?.redemptionCode ?: ""
    }

    private fun getRealPrice(price: Double): String {
        return decimalFormat.format(price)
    }

    private fun getBusinessTermsCS(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vendor.example/legal/commercial_terms.php"))
                startActivity(intent)
            }

            override fun updateDrawState(ds: TextPaint) {
                // super applies the standard link color and underline; the next line then replaces
                // the color and keeps the underline.
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@NewUserPromoActivity.applicationContext, R.color.ui_text_4_text_primary)
            }
        }
    }

    private fun getAutoRecurringTermsCS(): ClickableSpan {
        return object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Opens the auto-renewal terms through ScannerActions instead of a URL.
                ScannerActions.openAutoRenewalTerms(this@NewUserPromoActivity)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = ContextCompat.getColor(this@NewUserPromoActivity.applicationContext, R.color.ui_text_4_text_primary)
            }
        }
    }

    /**
     * Looks for both the Chinese and English markers in the same resource string, so whichever
     * language it is in, the markers it contains become tappable.
     */
    private fun initBusinessAgreement() {
        /*商业条款*/
        val businessAgreement = SpannableStringBuilder()
        val agreements = this.resources.getString(R.string.scanner_business_agreement)
        businessAgreement.append(agreements)
        val serviceTerm = businessAgreement.indexOf(SERVICE_TERMS_ZH)
        val serviceTermEn = businessAgreement.indexOf(SERVICE_TERMS_EN)
        val privacyTerm = businessAgreement.indexOf(PRIVACY_TERMS_ZH)
        val privacyTermEn = businessAgreement.indexOf(PRIVACY_TERMS_EN)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.ui_text_4_text_primary))
        // indexOf returns -1 when the marker is absent, and then no span is added. For example, a
        // marker found at index 10 is linked from 10 up to 16.
        if (serviceTerm >= 0) {
            businessAgreement.setSpan(
                getBusinessTermsCS(),
                serviceTerm,
                serviceTerm + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            businessAgreement.setSpan(
                foregroundColorSpan,
                serviceTerm,
                serviceTerm + 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (privacyTerm >= 0) {
            businessAgreement.setSpan(
                getAutoRecurringTermsCS(),
                privacyTerm,
                privacyTerm + 8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            businessAgreement.setSpan(
                foregroundColorSpan,
                privacyTerm,
                privacyTerm + 8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (serviceTermEn >= 0) {
            businessAgreement.setSpan(
                getBusinessTermsCS(),
                serviceTermEn,
                serviceTermEn + 17,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            businessAgreement.setSpan(
                foregroundColorSpan,
                serviceTermEn,
                serviceTermEn + 17,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (privacyTermEn >= 0) {
            businessAgreement.setSpan(
                getAutoRecurringTermsCS(),
                privacyTermEn,
                privacyTermEn + 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            businessAgreement.setSpan(
                foregroundColorSpan,
                privacyTermEn,
                privacyTermEn + 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView?>(R.id.business_agreement)?.let {
            it.textSize = 12f
            it.setTextColor(ContextCompat.getColor(this@NewUserPromoActivity.applicationContext, R.color.ui_text_2_text_secondary))
            // A transparent highlight stops a tapped link from flashing a colored box.
            it.highlightColor = ContextCompat.getColor(this@NewUserPromoActivity.applicationContext, R.color.transparent)
            it.text = businessAgreement
            // LinkMovementMethod is required for the ClickableSpan onClick handlers to receive
            // taps.
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Builds the auto-renewal link text for the recurring channel. It handles only the renewal
     * markers and writes into auto_renewal_desc.
     */
    private fun initBusinessAgreementForHuaweiRecurring() {
        val builder = SpannableStringBuilder()
        val agreements = this.resources.getString(R.string.recurring_terms_desc_huawei)
        builder.append(agreements)
        var privacyTerm = builder.indexOf(PRIVACY_TERMS_ZH_HUAWEI)
        var privacyTermEn = builder.indexOf(PRIVACY_TERMS_EN)
        val foregroundColorSpan = ForegroundColorSpan(ContextCompat.getColor(applicationContext, R.color.ui_text_4_text_primary))
        if (privacyTerm >= 0) {
            builder.setSpan(
                getAutoRecurringTermsCS(),
                privacyTerm,
                privacyTerm + 8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                foregroundColorSpan,
                privacyTerm,
                privacyTerm + 8,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        if (privacyTermEn >= 0) {
            builder.setSpan(
                getAutoRecurringTermsCS(),
                privacyTermEn,
                privacyTermEn + 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            builder.setSpan(
                foregroundColorSpan,
                privacyTermEn,
                privacyTermEn + 18,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        findViewById<TextView?>(R.id.auto_renewal_desc)?.let {
            it.text = builder
            it.gravity = Gravity.CENTER
            it.highlightColor = ContextCompat.getColor(this@NewUserPromoActivity.applicationContext, R.color.transparent)
            it.movementMethod = LinkMovementMethod.getInstance()
        }
    }

    /**
     * Fills business_agreement with renewal wording. Annual recurring SKUs get text that includes
     * the price formatted by ScannerActions.formatPrice; all other SKUs get generic text.
     */
    private fun autoRenewalSpanForHuaweiRecurring() {
        try {
            mPullNewUserSku?.let {
                val autoRenewDesc = if (it.term == TERM.ANNUALLY.term && it.recurring) {
                    getString(R.string.equity_automatic_renewal_desc_huawei_annually, ScannerActions.formatPrice(it.price))
                } else {
                    getString(R.string.equity_automatic_renewal_desc)
                }
                val spannablestringBuilder = SpannableStringBuilder(autoRenewDesc)
                findViewById<TextView?>(R.id.business_agreement)?.let {
                    it.textSize = 12f
                    it.setTextColor(ContextCompat.getColor(applicationContext, R.color.ui_primary_20))
                    it.text = spannablestringBuilder
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    private fun autoRenewalSpan() {
        // Without a SKU the renewal text is left untouched.
        val sku: SkuDetail = mPullNewUserSku ?: return
        val string = getString(R.string.new_promotion_renewal_multi_year_desc)
        // toInt truncates the price, so 68.9 is shown as "¥68" inside the formatted renewal
        // message.
        val message = String.format(string,
            "¥" + sku.price.toInt(), getString(R.string.ocr_business_card_member_month)
        )
        val spannablestringBuilder = SpannableStringBuilder(message)
        findViewById<TextView?>(R.id.auto_renewal_desc)?.let {
            it.gravity = Gravity.START
            it.setText(spannablestringBuilder)
        }
    }


    /**
     * Sets the inherited payment fields before purchase so the order carries the "referral" offer
     * code.
     */
    override fun clickUpgrade(paymentWay: PaymentWay) {
        mPaymentWay = paymentWay
        offerCode = "referral"
        mPullNewUserSku?.let { purchase(it) }
    }

    override fun payRetry() {
        // A retry always uses PaymentWay.ALI_PAY, whatever way was chosen first.
        mPaymentWay = PaymentWay.ALI_PAY
        offerCode = "referral"
        mPullNewUserSku?.let { purchase(it) }
    }

    private fun track(event: String) {
        // Every event from this screen is logged under the "pull_new_act" category with an empty
        // extra value.
        TrackingHelper.trackEvent("pull_new_act", event, "")
    }

    private fun getActivationCodeRedeem(): String {
        val uid = ServiceLocator.accountManager().currentAccount.getAccountInfo().userId
        // The key is scoped to the account's user id, for example "activation_code_redeem_42". An
        // empty default means no code has been claimed.
        return MagicPref.getString(applicationContext, "activation_code_redeem_$uid", "")
    }

    private fun setActivationCodeRedeem(code: String) {
        val uid = ServiceLocator.accountManager().currentAccount.getAccountInfo().userId
        MagicPref.setString(applicationContext, "activation_code_redeem_$uid", code)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_promo_back -> {
                finish()
            }

            R.id.commit_invite_code -> {
                track("click_commit")

                // Checked before the text is read, so with no network the typed code stays in the
                // box.
                if (AppHelper.isNetworkUnreachable(applicationContext)) {
                    ToastUtils.showLong(R.string.scanner_check_network)
                    return
                }

                val editText = findViewById<AppCompatEditText?>(R.id.et_invite_code)
                val inviteCode = editText?.text?.toString()
                // The box is cleared before validation, so even a rejected code has to be typed
                // again.
                editText?.text?.clear()
                editText?.clearFocus()

                if (inviteCode.isNullOrEmpty()) {
                    ToastUtils.showLong(R.string.promo_invite_code_input_incorrect)
                    return
                }

                // The result comes back through the invite observer, which shows the success or
                // failure toast.
                viewModel.invite(inviteCode)
            }

            R.id.copy_invite_code -> {
                track("click_copy_invite_code")

                if (AppHelper.isNetworkUnreachable(applicationContext)) {
                    ToastUtils.showLong(R.string.scanner_check_network)
                    return
                }

                // The user's code is built into a share message. The same text is copied to the
                // clipboard and passed to the share dialog.
                val label = getString(R.string.new_promotion_invite_content, mInvitationCode)

                ImageUtils.copyTextWithToast(this, label)

                showShareDialog(label)
            }

            R.id.purchase_btn -> {
                track("click_purchase")

                if (AppHelper.isNetworkUnreachable(applicationContext)) {
                    ToastUtils.showLong(R.string.scanner_check_network)
                    return
                }

                // A recurring SKU on this channel opens the renewal terms instead of starting a
                // purchase.
                if(ScannerActions.isHuaweiChannel && mPullNewUserSku?.recurring == true) {
                    ScannerActions.openAutoRenewalTerms(this)
                    return
                }
                clickUpgrade(PaymentWay.ALI_PAY)
            }

            R.id.receive_benefit -> {
                track("click_receive_benefit")

                if (AppHelper.isNetworkUnreachable(applicationContext)) {
                    ToastUtils.showLong(R.string.scanner_check_network)
                    return
                }

                // The flag is set before the request so the assignRedemptionCodeResp observer
                // shows the tip once the code arrives.
                showReceiveBenefitTip = true
                val promotionId = mInvitationPrize?.prizeContent ?: "SCANNER_15_DAYS_AFTER_FINISH_INVITE"
                viewModel.assignRedemptionCode(promotionId)
            }

            R.id.copy_activation_code -> {
                track("click_copy_activation_code")
                // Copies whatever mRedemptionCode holds, which can still be empty before
                // reassignment completes.
                ImageUtils.copyTextWithToast(this, mRedemptionCode)
            }
        }
    }

    private fun showShareDialog(shareContent: String) {
        val dialog = SharePromoDialogFragment.newInstance(shareContent)
        dialog.show(supportFragmentManager, "SharePromoDialogFragment")
    }

    private fun showReceiveBenefitTipDialog() {
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.promo_receive_benefit_tip_title)
            .setMessage(R.string.promo_receive_benefit_tip_content)
            .setPositiveButton(R.string.promo_receive_benefit_tip_button) { _, _ ->
                mReceiveBenefitTipDialog?.dismiss()
            }
            .create()
        mReceiveBenefitTipDialog = dialog
        dialog?.show()
    }
}
