/*
 * Gathers static helpers for the scanner screens: checking the paid user level, launching payment,
 * annotate, e-signature, gallery and web pages, snapshotting a view to a bitmap, formatting prices
 * and handing shares to ShareLauncher. Each method that takes a nullable activity returns early
 * when it is null, so callers need no check. The landing and marketing pages both start from
 * marketingUrl2, which prefers the selected bootstrap profile's setting for a signed-in user and
 * otherwise falls back to a config value. The annotate, e-signature and gallery launchers tag
 * their intents with the chosen ToolFeature under one shared extra key.
 */
package scannable.access

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.evernote.Evernote
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.MagicESignatureActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.constants.ServiceUrls
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.BootstrapManager
import com.evernote.util.ServiceLocator
import com.evernote.util.TextHelper
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scannable.annotate.MagicAnnotateActivity
import com.obnevio.scannable.share.MobileBindingChecker
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareLauncher
import com.obnevio.scannable.toolpage.ToolFeature
import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2
import api.auth.BootstrapProfile
import app.config.AppConfig
import config.ConfigManager
import scanner.user.ScannerUserManager
import java.text.DecimalFormat
import java.util.ArrayList

object ScannerActions {

    // ----------------- Scannable User / Payment -----------------

    @JvmStatic
    fun isAdvancedUser(): Boolean {
        // Without an active account the cached scanner user is ignored; a null user also yields
        // false.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            return false
        }
        val user: ScannerUser? = ScannerUserManager.getInstance().getScannerUser()
        return user != null && user.level == ScannerUserLevel.ADVANCED.level
    }

    /**
     * Opens the same payment screen as openPaymentWithOffer, but the result returns to the
     * caller's onActivityResult under requestCode.
     */
    fun openPaymentForResult(activity: Activity?, requestCode: Int, offerCode: String?) {
        if (activity == null) return
        val intent = Intent()
        intent.setClass(activity, ScannerNewPaymentActivityV2::class.java)
        intent.putExtra("EXTRA_OFFER_CODE", offerCode)
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun openPaymentWithOffer(activity: Activity?, offerCode: String?) {
        if (activity == null) return
        val intent = Intent()
        intent.setClass(activity, ScannerNewPaymentActivityV2::class.java)
        intent.putExtra("EXTRA_OFFER_CODE", offerCode)
        activity.startActivity(intent)
    }

    // ----------------- View / Bitmap -----------------

    fun captureViewBitmap(view: View): Bitmap {
        // Dropping the old cache first makes buildDrawingCache produce a fresh snapshot, not a
        // stale one.
        view.destroyDrawingCache()
        view.buildDrawingCache()
        var drawingCache = view.drawingCache
        // When no cache is produced, the view is drawn onto a new ARGB_8888 bitmap sized from its
        // measured dimensions; both must be nonzero, or createBitmap throws.
        if (drawingCache == null) {
            drawingCache = Bitmap.createBitmap(
                view.measuredWidth,
                view.measuredHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(drawingCache)
            view.draw(canvas)
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null)
        }
        return drawingCache
    }

    // ----------------- Marketing / URL -----------------

    val marketingUrl2: String?
        get() {
            val marketingUrl: String?
            if (ServiceLocator.accountManager().hasActiveAccount() && BootstrapManager.getInstance().selectedProfile != null) {
                val profile: BootstrapProfile? = BootstrapManager.getInstance().selectedProfile
                marketingUrl = profile!!.settings.marketingUrl
            } else {
                // A signed-out user, or one with no selected profile, gets the configured value or
                // its built-in default.
                marketingUrl = ConfigManager.getInstance().getValue(
                    "landing_disclaimer_url",
                    "https://www.vendor.example"
                )
            }
            return marketingUrl
        }

    /**
     * "#0.00" always keeps two decimals and at least one integer digit, using the default locale's
     * separator: 5.0 gives 5.00, and 0.125 gives 0.12 under DecimalFormat's default HALF_EVEN
     * rounding.
     */
    fun formatPrice(realPrice: Double): String {
        return priceFormat.format(realPrice)
    }

    fun verifyMobileBinding(bindingMobileCallback: BindingMobileCallback) {
        // The binding check runs only when the account has no mobile number; otherwise the
        // callback succeeds at once with true.
        if (TextHelper.isEmpty(
                ServiceLocator.accountManager().currentAccount.getAccountInfo().userMobile
            )
        ) {
            MobileBindingChecker().checkBindingMobile(bindingMobileCallback)
        } else {
            bindingMobileCallback.onSuccess(true)
        }
    }

    val isHuaweiChannel: Boolean
        get() {
            val referralCode: String? = AppConfig.getInstance(Evernote.getAppContext()).referralCode
            // True only on an exact, case-sensitive match with one fixed referral code; a null or
            // empty code gives false.
            return !TextUtils.isEmpty(referralCode) && referralCode == "huawei-cn-scannable"
        }

    fun openAnnotate(activity: Activity?, image: Image?, toolFeatureType: ToolFeature) {
        if (activity == null) return
        if (image == null) return
        val intent = MagicAnnotateActivity.createImageIntent(activity, image)
        intent.putExtra("extra_tool_feature_type", toolFeatureType)
        // Started for a result under a fixed request code, so the caller's onActivityResult must
        // match that same value.
        activity.startActivityForResult(intent, 0x0000035b)
        // Passing 0 and 0 suppresses the transition animation.
        activity.overridePendingTransition(0, 0)
    }

    // ----------------- Open Urls / Legal -----------------

    fun openAutoRenewalTerms(activity: Activity?) {
        if (activity == null) return
        activity.startActivity(
            WebActivity.createPlainIntent(
                activity,
                Uri.parse("https://www.vendor.example/legal/tos/scannable-autorenewal/")
            )
        )
    }

    fun openCommercialTerms(activity: Activity?) {
        if (activity == null) return
        activity.startActivity(
            WebActivity.createPlainIntent(
                activity,
                Uri.parse("https://www.vendor.example/legal/commercial_terms.php")
            )
        )
    }

    fun openESignature(activity: Activity?, image: Image?, toolFeatureType: ToolFeature) {
        if (activity == null) return
        if (image == null) return
        val intent = MagicESignatureActivity.createIntent(activity, image)
        // The extra is added only if createIntent returns an intent.
        intent?.putExtra("extra_tool_feature_type", toolFeatureType)
        activity.startActivityForResult(intent, 0x0000035d)
    }

    fun openGallery(activity: Activity?, toolFeatureType: ToolFeature) {
        if (activity == null) return
        // Unlike annotate and e-signature, the gallery is started without expecting a result.
        val intent = MagicGalleryActivity.create(activity, 0)
        intent.putExtra("extra_tool_feature_type", toolFeatureType)
        activity.startActivity(intent)
        activity.overridePendingTransition(0, 0)
    }

    fun openLandingPage(activity: Activity?) {
        if (activity == null) return
        activity.startActivity(
            WebActivity.createPlainIntent(
                activity,
                Uri.parse(ServiceUrls.scannableLegalPrivacyUrl(marketingUrl2))
            )
        )
    }

    fun openMarketingPage(activity: Activity?) {
        if (activity == null) return
        activity.startActivity(
            WebActivity.createPlainIntent(
                activity,
                Uri.parse(ServiceUrls.scannableTermsUrl(marketingUrl2))
            )
        )
    }

    // ----------------- Share -----------------

    fun shareFile(activity: Activity?, path: String) {
        if (activity == null) return
        ShareLauncher.shareFileByPath(activity, path)
    }

    fun shareFiles(
        activity: Activity?,
        shareChannel: ShareChannel,
        paths: ArrayList<String>,
        type: FileType?,
        s: String? = ""
    ) {
        if (activity == null) return
        // Passes a fixed 0L along with the caller's values; s defaults to an empty string.
        ShareLauncher.shareToChannel(activity, shareChannel, paths, type, 0L, s)
    }

    /**
     * 分享 OCR 文件
     *
     * @param paths   文件路径列表
     * @param shareTitle  分享文件标题
     * @param trackLabel   分享来源
     * @param ocrImage 分享 OCR 图片参数
     * @param b        是否为目录下单文件
     */
    fun shareImages(paths: ArrayList<String>, shareTitle: String="",trackLabel:String,ocrImage: OcrImage?=null,b :Boolean=true) {
        // Needs no activity, unlike the other share helpers.
        ShareLauncher.shareOcrExport(paths, shareTitle, trackLabel, ocrImage, b)
    }

    // ----------------- Internal -----------------

    private val priceFormat = DecimalFormat("#0.00")
}
