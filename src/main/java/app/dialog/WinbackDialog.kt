/*
 * Presents a full-screen winback offer chosen by promoCode. bindPromo maps the code to a subOffer
 * key and a Chinese or English discount image, may replace that image with a remote one, wires the
 * buttons and logs a show event. The subOffer field is written only in bindPromo and read by every
 * tracking call and by the upgrade callback, so bindPromo has to run before any click. Upgrade
 * reports promoCode and subOffer to the UpgradeListener without dismissing, cancel logs and then
 * dismisses, and the two terms links open external pages.
 */
package app.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.util.LocaleUtil
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import scannable.access.ScannerActions
import promo.DiscountIcon
import promo.PromoVariant
import promo.ScannerPromoHelper

class WinbackDialog(
        val activity: Activity,
        val promoCode: String,
        val clickListener: UpgradeListener
) : AlertDialog(activity, R.style.CustomDialogTheme) {

    /**
     * The suboffer key picked in bindPromo. If promoCode matches none of the branches, it keeps
     * its initial value, which is then passed as is to tracking and to the listener.
     */
    private var subOffer = ""

    /**
     * Callback for the upgrade button; it receives the constructor's promo code together with the
     * subOffer key resolved from it.
     */
    interface UpgradeListener {
        fun upgradeClick(promoCode: String, subOffer: String)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_winback)
        window?.run {
            setGravity(Gravity.CENTER)
            attributes = attributes.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
        }
        setCanceledOnTouchOutside(true)
        // 设置点击按钮外可以取消  
        setCancelable(true)
        bindPromo()
    }

    override fun dismiss() {
        super.dismiss()
    }

    private fun bindPromo() {
        // Each branch sets subOffer and a local discount image: LocaleUtil.isChinese picks the zh
        // variant, otherwise the en one. Two of the branches match codes read from
        // PromoVariant.TEST_B.
        when(promoCode) {
            "SCANNER_VIP_RECURRING_XYZNP_V4TPM_K8TFW_755170401202" -> {
                subOffer = "winback_suboffer_year_autorenew_intro_1"
                if (LocaleUtil.isChinese()) {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_53.zhIcon);
                } else {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_53.enIcon);
                }
            }
            PromoVariant.TEST_B.firstPromoCode -> {
                subOffer = "winback_suboffer_year_autorenew_sub_1"
                if (LocaleUtil.isChinese()) {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_68.zhIcon);
                } else {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_68.enIcon);
                }
            }
            PromoVariant.TEST_B.secondPromoCode -> {
                subOffer = "winback_suboffer_year_autorenew_sub_2"
                if (LocaleUtil.isChinese()) {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_57.zhIcon);
                } else {
                    findViewById<ImageView>(R.id.callback_bg)?.setImageResource(DiscountIcon.DISCOUNT_57.enIcon);
                }
            }
        }
        //获取折扣展示图
        val discountLabel: String? = ScannerPromoHelper.getWinbackDiscountLabel(subOffer)
        // A non-empty label is loaded over the local image, with that image's current drawable as
        // placeholder and error image, so a failed load keeps the locally chosen picture. Glide is
        // bound to the application rather than the activity, so the request does not follow the
        // activity's lifecycle.
        if (!discountLabel.isNullOrEmpty()) {
            Glide.with(activity.application).load(discountLabel)
                    .apply(RequestOptions().placeholder(findViewById<ImageView>(R.id.callback_bg)?.drawable).error(findViewById<ImageView>(R.id.callback_bg)?.drawable))
                    .into(findViewById<ImageView>(R.id.callback_bg)!!)
        }
        findViewById<ImageView>(R.id.callback_close)?.setOnClickListener(this::onCancelClick)
        findViewById<TextView>(R.id.callback_upgrade)?.setOnClickListener(this::onUpgradeClick)
        findViewById<TextView>(R.id.tv_commercial_terms)?.setOnClickListener(this::onCommercialTermsClick)
        findViewById<TextView>(R.id.tv_auto_renewal_terms)?.setOnClickListener(this::onAutoRenewalClick)
        TrackingHelper.trackEvent("winback", "show", subOffer)
    }

    private fun onCancelClick(view: View) {
        TrackingHelper.trackEvent("winback", "click_cancel", subOffer)
        dismiss()
    }

    /**
     * Does not dismiss the dialog.
     */
    private fun onUpgradeClick(view: View) {
        TrackingHelper.trackEvent("winback", "click_upgrade", subOffer)
        clickListener.upgradeClick(promoCode, subOffer)
    }

    private fun onCommercialTermsClick(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.data = Uri.parse("https://www.vendor.example/legal/commercial_terms.php")
        activity.startActivity(intent)
    }

    private fun onAutoRenewalClick(view: View) {
        ScannerActions.openAutoRenewalTerms(activity)
    }
}
