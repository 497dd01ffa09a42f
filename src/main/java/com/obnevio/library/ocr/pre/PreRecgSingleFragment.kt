/*
 * Shows one scanned image with the user's OCR account tier and remaining-count text, and starts
 * recognition when the bottom bar is tapped. onCreate takes the image from the arguments and
 * registers an OcrServiceReceiver. That receiver's service-level callback re-reads the account
 * through the shared OcrServiceProvider connector and refreshes the labels, and onResume refreshes
 * the count text too. The companion's startRecognition uses the remaining count and the tier to
 * choose between opening recognition directly, showing a no-quota alert, or offering a purchase
 * dialog whose completion runs recognizeImage. recognizeImage recognizes the image here behind a
 * loading dialog and then opens the save-result flow.
 */
package com.obnevio.library.ocr.pre

import android.app.AlertDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import account2.ServiceLevel
import com.jakewharton.rxbinding3.view.clicks
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.library.ocr.connector.IAppOcrConnector
import com.obnevio.library.ocr.connector.IAppOcrConnector.OcrServiceProvider
import com.obnevio.library.ocr.core.Ocr
import com.obnevio.library.ocr.core.OcrCallBack
import com.obnevio.library.ocr.core.OcrRecognizer
import com.obnevio.library.ocr.core.OcrRequestCode
import com.obnevio.library.ocr.purchase.BuyOcrTimesDialog
import com.obnevio.library.ocr.receiver.OcrReceiverListener
import com.obnevio.library.ocr.receiver.OcrServiceReceiver
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.library.ocr.view.FixedXCropYImageView
import com.obnevio.scannable.R
import io.reactivex.functions.Consumer
import app.AppContext
import java.util.concurrent.TimeUnit

/**
 * 单张图片识别引导页
 */
class PreRecgSingleFragment : BaseFragment(), OcrReceiverListener {

    /**
     * Set only in onCreate, and only when arguments are present; updateAccountType and both
     * companion methods read it, so the fragment must be created with arguments.
     */
    private lateinit var ocrImage: OcrImage

    /**
     * Registered in onCreate and unregistered in onDestroy, so service-level callbacks can arrive
     * for the fragment's whole created lifetime, including while it has no view.
     */
    private var receiver: OcrServiceReceiver? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Back navigation closes the whole host activity rather than popping this fragment.
        requireView().findViewById<Toolbar>(R.id.ocr_single_toolbar).setNavigationOnClickListener {
            requireActivity().finish()
        }

        updateAccountType()
        updateAccountDesc()

        // 1 秒内只响应第一次点击
        requireView().findViewById<LinearLayout>(R.id.ocr_single_bottom_bar).clicks()
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(
                        Consumer<Unit> {
                            // Only the direct-recognition branch of startRecognition uses this
                            // request code; the purchase path opens its result with
                            // REQUEST_CODE_SAVE_RECG instead.
                            startRecognition(this@PreRecgSingleFragment, OcrRequestCode.REQUEST_CODE_DETAIL_RECG)
                        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            val imgUris =
                it.getParcelableArrayList<OcrImage>("extra_image_paths")
            // Only the first parcelled image is shown and recognized, and a missing list falls
            // back to an empty OcrImage.
            ocrImage = imgUris?.get(0)
                ?: OcrImage()
        }

        receiver = OcrServiceReceiver()
        receiver?.register(activity!!, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.ocr_fragment_pre_recg_single, container, false)
    }

    override fun onDestroy() {
        // 解除接收器注册
        activity?.let {
            receiver?.unregister(it)
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onResume() {
        super.onResume()

        // Re-reads the remaining count each time the fragment returns to the foreground, for
        // example after coming back from another screen.
        updateAccountDesc()
    }

    private fun updateAccountType() {
        // The connector is created lazily from the Application, which must implement
        // IAppOcrConnector.Factory or the cast throws ClassCastException; once set, later reads
        // here and in the companion get the same instance.
        if (OcrServiceProvider.getOcrConnector() == null) {
            OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
        }

        val ocrConnector = OcrServiceProvider.getOcrConnector()!!

        val scannerUser = ocrConnector.requestScannerUser()

        // A null user, or any level other than FREE and ADVANCED, shows the basic label, so only
        // an ADVANCED user sees the premium label.
        val typeStrId = when (scannerUser?.level) {
            ScannerUserLevel.FREE.level -> R.string.ocr_account_scanner_basic
            ScannerUserLevel.ADVANCED.level -> R.string.ocr_account_scanner_premium
            else -> R.string.ocr_account_scanner_basic
        }

        requireView().findViewById<TextView>(R.id.ocr_single_account_type).text =
            getString(typeStrId)

        // Glide loads the file asynchronously and ties the request to the lifecycle of the image
        // view's host.
        Glide.with(requireView().findViewById<FixedXCropYImageView>(R.id.ocr_single_image))
            .load(ocrImage.filePath)
            .into(requireView().findViewById<FixedXCropYImageView?>(R.id.ocr_single_image))
        // Skips the description when detached; the lookups above already used requireView, which
        // throws if no view exists.
        activity ?: return
        // 更新 描述
        updateAccountDesc()
    }

    override fun onServiceLevelChanged(newServiceLevel: ServiceLevel, oldServiceLevel: ServiceLevel?) {
        // updateAccountType calls requireView, which throws when there is no view, so level
        // changes that arrive before onCreateView or after onDestroyView are dropped here instead.
        view ?: return
        updateAccountType()
    }

    private fun updateAccountDesc() {
        val activity = activity ?: return
        if (OcrServiceProvider.getOcrConnector() == null) {
            OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
        }
        val ocrConnector = OcrServiceProvider.getOcrConnector()!!
        val scannerUser = ocrConnector.requestScannerUser()
        // A missing user is treated as the FREE level with zero recognitions left.
        val level = scannerUser?.level ?: ScannerUserLevel.FREE.level
        val left = scannerUser?.ocrLeft ?: 0

        // Only a level value of exactly 1 picks the free description; every other value uses the
        // premium one.
        @StringRes
        val ocrAccountDescStringId =
            if (level == 1) R.string.ocr_account_desc_free else R.string.ocr_account_desc_premium
        // The chosen string must hold one placeholder for the count; for example, level 1 with
        // ocrLeft 5 gives the free text with 5 substituted.
        val description =
            String.format(activity.resources.getString(ocrAccountDescStringId), left)
        requireView().findViewById<TextView>(R.id.ocr_single_account_desc).text = description
    }

    companion object {

        /**
         * Branches on the current user: ocrLeft 0 at level ADVANCED only shows an alert, and
         * ocrLeft 0 at any other level offers BuyOcrTimesDialog. Any other count, or a null user,
         * goes straight to Ocr.rec, so ocrLeft 3 at FREE level recognizes at once.
         */
        private fun startRecognition(fragment: PreRecgSingleFragment, requestCode: Int) {
            if (OcrServiceProvider.getOcrConnector() == null) {
                OcrServiceProvider.setOcrConnector((AppContext.getApplication() as IAppOcrConnector.Factory).ocrConnector)
            }

            val ocrConnector = OcrServiceProvider.getOcrConnector()!!

            val scannerUser = ocrConnector.requestScannerUser()
            if (scannerUser != null && scannerUser.ocrLeft == 0) {
                // 可用次数为 0
                if (scannerUser.level == ScannerUserLevel.ADVANCED.level) {
                    //高级账号，弹 dialog 提示次数为 0
                    val msg = fragment.requireActivity().getString(R.string.ocr_no_left_advanced_level)
                    val alertDialog = AlertDialog.Builder(fragment.activity)
                        .setCancelable(true)
                        .setTitle(R.string.ocr_tip)
                        .setMessage(msg)
                        .setPositiveButton(R.string.ocr_confirm_btn) { _, _ -> }
                        .create()
                    // The alert's single button only closes it; no recognition is started on this
                    // branch.
                    alertDialog.show()
                } else {
                    //其他用户次数不足，弹购买弹窗
                    BuyOcrTimesDialog(
                        fragment.requireActivity(),
                        BuyOcrTimesDialog.OcrProductId.OCR
                    ) {
                        // Runs only when the purchase dialog invokes its completion callback, and
                        // then recognition goes through OcrRecognizer in this screen rather than
                        // through Ocr.rec with the caller's request code.
                        recognizeImage(fragment)
                    }.show()
                }
            } else {
                // 开始识别
                val images = ArrayList<OcrImage>()
                images.add(fragment.ocrImage)
                Ocr.rec(fragment.activity!!, requestCode, images, true)
            }
        }

        private fun recognizeImage(fragment: PreRecgSingleFragment) {
            val ocrImage = fragment.ocrImage
            // The host activity is captured now so the callbacks can post to its UI thread and
            // check isDestroyed even after the fragment has detached; attachment is re-checked
            // through fragment.activity.
            val hostActivity = fragment.activity!!
            val ocrLoadingDialog = OcrLoadingDialog(hostActivity)
            // The loading dialog stays up until onSuccess or onFail dismisses it.
            ocrLoadingDialog.show()
            val images = ArrayList<OcrImage>()
            images.add(ocrImage)
            OcrRecognizer.recognize(
                0,
                images,
                object : OcrCallBack {
                    // Both callbacks route their work through runOnUiThread, which runs it at once
                    // when already on the main thread and posts it otherwise.
                    override fun onSuccess(image: OcrImage?) {
                        // UI work is posted to the main thread. If the fragment is detached, only
                        // the dismiss runs.
                        hostActivity.runOnUiThread {
                            if (!hostActivity.isDestroyed) ocrLoadingDialog.dismiss()
                            // A null result image gets no feedback beyond the dialog being
                            // dismissed.
                            if (image != null && fragment.activity != null) {
                                //跳转识别单图详情页
                                val arrayList = ArrayList<OcrImage>()
                                arrayList.add(image)
                                // Opens the result flow with the recognized image returned by the
                                // callback, not the original one, under REQUEST_CODE_SAVE_RECG.
                                Ocr.rec(fragment.activity!!, OcrRequestCode.REQUEST_CODE_SAVE_RECG, arrayList, true)
                            }
                        }
                    }

                    override fun onFail(errorImages: ArrayList<OcrImage>?) {
                        hostActivity.runOnUiThread {
                            if (!hostActivity.isDestroyed) ocrLoadingDialog.dismiss()
                            // As in onSuccess, the dismiss above still runs after detachment; only
                            // the error dialog is skipped.
                            if (fragment.activity == null) return@runOnUiThread
                            // 识别失败弹 dialog
                            AlertDialog.Builder(fragment.activity)
                                .setCancelable(true)
                                .setTitle(R.string.ocr_error)
                                .setMessage(R.string.ocr_recg_fail)
                                .setPositiveButton(R.string.ocr_confirm_btn) { _, _ -> }
                                .create()
                                .show()
                        }
                    }
                }
            )
        }
    }
}
