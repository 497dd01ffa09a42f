/*
 * Runs a multi-step certificate capture. RxBus delivers each new photo to onUserTakeNewPhoto,
 * which appends it to currentCertificateImages and moves currentScanStep from FIRST to SECOND for
 * ID, HOUSEHOLD, BANKCARD, DRIVERS and VEHICLE, and on to THIRD for VEHICLE only. After the type's
 * last step, the step resets to FIRST and the images go to CertificateResultActivity. refreshUI
 * turns the current type and step into the title, mask, bold tip and preview, so each state change
 * is followed by it. Back, undo and remake step back one level and drop the last image, crop
 * results replace it, and all three fields survive through the saved instance state.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.NewImageBean
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanStep
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.CertificateResultActivity
import com.evernote.android.multishotcamera.magic.CropOrRemakeActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.RotateTextView
import com.evernote.util.ToastUtils
import com.obnevio.rxbus.RxBusSubscribe
import common.logging.util.helper.LogHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.logging.LogForest

/**
 * 证件拍摄fragment, 扫描证件模式
 */
class ScanCertificateFragment : BaseMagicFragment() {

    /**
     * Ordered FIRST < SECOND < THIRD. refreshUI compares it with > and it is saved by ordinal, so
     * reordering ScanStep changes both the preview rule and the restored state.
     */
    var currentScanStep = ScanStep.FIRST //当前拍摄步骤
    /**
     * Null until onHiddenChanged reads it from the arguments or it is restored. While it is null,
     * refreshUI does nothing and onUserTakeNewPhoto ignores photos.
     */
    private var currentCertificateType: CertificateType? = null
    /**
     * One entry per completed step, in capture order, so last() is the most recent side. It is
     * cleared at step FIRST for multi-step types and by exit(), not when the result screen is
     * launched.
     */
    private var currentCertificateImages = mutableListOf<Image>()

    /**
     * Registers with RxBus here and unregisters in onDestroy, so photo events reach
     * onUserTakeNewPhoto for the whole fragment lifetime, including while hidden (that method
     * filters on isHidden itself). The watermark preference is reset each time the fragment is
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //注册rxbus
        com.obnevio.rxbus.RxBus.getDefault().register(this)
        //清空水印内容
        MagicPref.setString(requireContext(), "WATER_MARK_CONTENT", "")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null) {
            // Inverse of the ordinal written in onSaveInstanceState. That method always writes
            // this key, so a bundle it produced always has it.
            currentScanStep = ScanStep.values()[savedInstanceState.getInt(SAVE_INSTANCE_SCAN_STEP)]
            // The type key is written only when a type was set, so it may be missing, and the type
            // then stays null.
            if (savedInstanceState.containsKey(SAVE_INSTANCE_CERTIFICATE_TYPE)) {
                currentCertificateType = CertificateType.getCertificateType(savedInstanceState.getInt(SAVE_INSTANCE_CERTIFICATE_TYPE))
            }
            // onSaveInstanceState always stores this list, even when it is empty, so a missing
            // list is treated as an error rather than as an empty capture.
            savedInstanceState.getParcelableArrayList<Image>(SAVE_INSTANCE_CERTIFICATE)?.let {
                currentCertificateImages = ArrayList()
                currentCertificateImages.addAll(it)
            } ?: throw NullPointerException()
            // Redraws the title, mask and preview for the restored step. With no restored type
            // this is a no-op until onHiddenChanged supplies one.
            refreshUI()
        }
        // Looked up as nullable, so a layout without the undo view simply gets no listener. Undo
        // at FIRST leaves at once; later steps ask first, because confirming discards every
        // captured image.
        requireView().findViewById<ImageView?>(com.obnevio.scannable.R.id.scan_certificate_undo)?.setOnClickListener {
            exitWithConfirmDialog()
        }
        // Opens the latest image for crop or remake, and the answer comes back in onActivityResult
        // under request code 1000. last() needs a non-empty list; it relies on refreshUI showing
        // the preview only after step FIRST, once it has loaded last() itself.
        requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview).setOnClickListener {
            CropOrRemakeActivity.startActivityForResult(requireActivity(), currentCertificateImages.last())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(com.obnevio.scannable.R.layout.amsc_fragment_scan_certificate, container, false)
    }

    /**
     * Each time the fragment is shown, the type is re-read from the arguments as a Serializable,
     * replacing any restored type. A missing value, or one that is not a CertificateType, sets it
     * to null and leaves the UI as it is.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            currentCertificateType = arguments?.getSerializable(EXTRA_CERTIFICATE_TYPE) as? CertificateType
            if (currentCertificateType != null) {
                refreshUI()
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved as ordinals, matching the indexing in onViewCreated.
        outState.putInt(SAVE_INSTANCE_SCAN_STEP, currentScanStep.ordinal)
        currentCertificateType?.let {
            outState.putInt(SAVE_INSTANCE_CERTIFICATE_TYPE, it.ordinal)
        }
        // putParcelableArrayList needs an ArrayList, so the MutableList is copied into one.
        val list = arrayListOf<Image>()
        list.addAll(currentCertificateImages)
        outState.putParcelableArrayList(SAVE_INSTANCE_CERTIFICATE, list)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        //销毁rxbus
        com.obnevio.rxbus.RxBus.getDefault().unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * When hidden, returns false so the back press passes on to the next handler. Otherwise it
     * steps back one level, or leaves the mode at FIRST, and consumes the press.
     */
    override fun onBackPressed(): Boolean {
        if (isHidden) {
            return false
        }
        exitScanCertificateMode()
        return true
    }

    /**
     * Only request 1000 with result 1001 or 1002 is handled here; every other combination goes to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            //如果是CropOrRemakeActivity返回的结果
            1000 -> {
                when (resultCode) {
                    //如果是保存了裁剪图片
                    1001 -> {
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogHelper.logWithPrefix("magic - ", "####### scanCertificateFragment onActivityResult RESULT_CODE_IMAGE", Log.DEBUG, null, null)
                        }
                        // A crop result without the image extra is treated as an error.
                        val image =
                            data?.getParcelableExtra<Image?>("EXTRA_RESULT_CODE_CROP_OR_REMAKE")
                                ?: throw NullPointerException()
                        // The cropped image replaces the latest one instead of being added, so the
                        // list size still matches the step. This relies on the list being
                        // non-empty.
                        currentCertificateImages[currentCertificateImages.size - 1] = image
                        val requestBuilder = Glide.with(requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview))
                            .load(MagicFileHelper.getImageFile(image))
                        // The memory cache is skipped so that an earlier in-memory bitmap for this
                        // image is not reused for the preview.
                        requestBuilder.apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                        requestBuilder.into(requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview))
                        // The image's rotation is applied to the view rather than to the bitmap,
                        // the same way refreshUI does it.
                        requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview).rotation = image.rotation.toFloat()
                    }
                    //如果是重拍
                    1002 -> {
                        if (LogForest.isLoggable(Log.DEBUG, null)) {
                            LogHelper.logWithPrefix("magic - ", "####### scanCertificateFragment onActivityResult RESULT_CODE_REMAKE", Log.DEBUG, null, null)
                        }
                        // A remake reuses the back logic: the step drops one level and the last
                        // image is removed, so that side is shot again. Example: at SECOND with
                        // [front], remake leaves FIRST with an empty list. Nothing happens while a
                        // save is in progress.
                        exitScanCertificateMode()
                    }
                    else -> super.onActivityResult(requestCode, resultCode, data)
                }
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Does nothing while the type is null.
     */
    private fun refreshUI() {
        val currentType = currentCertificateType
        if (currentType != null) {
            setTopTitle(currentType)
            requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_mask)?.setImageResource(getMaskImage(currentType))
            requireView().findViewById<TextView>(com.obnevio.scannable.R.id.scan_certificate_tip)?.text = getBottomTip(currentType)
            // The enums are compared by ordinal, so SECOND and THIRD show a preview of the side
            // just captured, and FIRST hides it.
            if (currentScanStep > ScanStep.FIRST) {
                //显示预览图,并且更新
                val requestBuilder = Glide.with(requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview))
                    .load(MagicFileHelper.getImageFile(currentCertificateImages.last()))
                requestBuilder.apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                requestBuilder.into(requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview))
                requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview).rotation = currentCertificateImages.last().rotation.toFloat()
                requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview).visibility = View.VISIBLE
            } else {
                //隐藏预览图
                requireView().findViewById<ImageView>(com.obnevio.scannable.R.id.scan_certificate_preview).visibility = View.GONE
            }
        }
    }

    /**
     * Only ID, HOUSEHOLD, BANKCARD, DRIVERS and VEHICLE have step-two titles, and only VEHICLE has
     * a step-three title, matching the transitions in onUserTakeNewPhoto. Other type and step
     * pairs fall back to the general step-one title.
     */
    private fun getTopTitle(type: CertificateType): Int {
        return when (currentScanStep) {
            ScanStep.FIRST -> {
                when (type) {
                    CertificateType.ID -> R.string.amsc_step_one_title_id
                    CertificateType.HOUSEHOLD -> R.string.amsc_step_one_title_household
                    CertificateType.PASSPORT -> R.string.amsc_step_one_title_passport
                    CertificateType.DIPLOMA -> R.string.amsc_step_one_title_diploma
                    CertificateType.BANKCARD -> R.string.amsc_step_one_title_bankcard
                    CertificateType.BUSINESS -> R.string.amsc_step_one_title_business
                    CertificateType.DEED -> R.string.amsc_step_one_title_deed
                    CertificateType.DRIVERS -> R.string.amsc_step_one_title_drivers
                    CertificateType.VEHICLE -> R.string.amsc_step_one_title_vehicle
                    CertificateType.GENERAL -> R.string.amsc_step_one_title_general
                }
            }
            ScanStep.SECOND -> {
                when (type) {
                    CertificateType.ID -> R.string.amsc_step_two_title_id
                    CertificateType.HOUSEHOLD -> R.string.amsc_step_two_title_household
                    CertificateType.BANKCARD -> R.string.amsc_step_two_title_bankcard
                    CertificateType.DRIVERS -> R.string.amsc_step_two_title_drivers
                    CertificateType.VEHICLE -> R.string.amsc_step_two_title_vehicle
                    else -> R.string.amsc_step_one_title_general
                }
            }
            ScanStep.THIRD -> {
                when (type) {
                    CertificateType.VEHICLE -> R.string.amsc_step_three_title_vehicle
                    else -> R.string.amsc_step_one_title_general
                }
            }
        }
    }

    /**
     * Uses the same step-and-type table as getTopTitle, with the same fallback to the general
     * step-one mask, so the title and the mask outline change together.
     */
    private fun getMaskImage(type: CertificateType): Int {
        return when (currentScanStep) {
            ScanStep.FIRST -> {
                when (type) {
                    CertificateType.ID -> R.drawable.amsc_step_one_mask_id
                    CertificateType.HOUSEHOLD -> R.drawable.amsc_step_one_mask_household
                    CertificateType.PASSPORT -> R.drawable.amsc_step_one_mask_passport
                    CertificateType.DIPLOMA -> R.drawable.amsc_step_one_mask_diploma
                    CertificateType.BANKCARD -> R.drawable.amsc_step_one_mask_bankcard
                    CertificateType.BUSINESS -> R.drawable.amsc_step_one_mask_business
                    CertificateType.DEED -> R.drawable.amsc_step_one_mask_deed
                    CertificateType.DRIVERS -> R.drawable.amsc_step_one_mask_drivers
                    CertificateType.VEHICLE -> R.drawable.amsc_step_one_mask_vehicle
                    CertificateType.GENERAL -> R.drawable.amsc_step_one_mask_general
                }
            }
            ScanStep.SECOND -> {
                when (type) {
                    CertificateType.ID -> R.drawable.amsc_step_two_mask_id
                    CertificateType.HOUSEHOLD -> R.drawable.amsc_step_two_mask_household
                    CertificateType.BANKCARD -> R.drawable.amsc_step_two_mask_bankcard
                    CertificateType.DRIVERS -> R.drawable.amsc_step_two_mask_drivers
                    CertificateType.VEHICLE -> R.drawable.amsc_step_two_mask_vehicle
                    else -> R.drawable.amsc_step_one_mask_general
                }
            }
            ScanStep.THIRD -> {
                when (type) {
                    CertificateType.VEHICLE -> R.drawable.amsc_step_three_mask_vehicle
                    else -> R.drawable.amsc_step_one_mask_general
                }
            }
        }
    }

    /**
     * Pairs a type-specific tip resource with the label string for the current step;
     * getBoldSpannableString finds that label inside the tip and makes it bold.
     */
    private fun getBottomTip(type: CertificateType): SpannableString {
        return when (currentScanStep) {
            ScanStep.FIRST -> {
                val totalTips = resources.getString(R.string.amsc_scan_tip_step_one)
                val currentTips = when (type) {
                    CertificateType.ID -> R.string.amsc_step_one_tip_id
                    CertificateType.HOUSEHOLD -> R.string.amsc_step_one_tip_household
                    CertificateType.PASSPORT -> R.string.amsc_step_one_tip_passport
                    CertificateType.DIPLOMA -> R.string.amsc_step_one_tip_diploma
                    CertificateType.BANKCARD -> R.string.amsc_step_one_tip_bankcard
                    CertificateType.BUSINESS -> R.string.amsc_step_one_tip_business
                    CertificateType.DEED -> R.string.amsc_step_one_tip_deed
                    CertificateType.DRIVERS -> R.string.amsc_step_one_tip_drivers
                    CertificateType.VEHICLE -> R.string.amsc_step_one_tip_vehicle
                    CertificateType.GENERAL -> R.string.amsc_step_one_tip_general
                }
                // At step one, only the multi-step types have the step label bolded; single-step
                // types pass an empty target.
                return when (type) {
                    CertificateType.ID,
                    CertificateType.HOUSEHOLD,
                    CertificateType.BANKCARD,
                    CertificateType.DRIVERS,
                    CertificateType.VEHICLE -> getBoldSpannableString(origin = currentTips, boldTarget = totalTips)
                    else -> getBoldSpannableString(origin = currentTips, boldTarget = "")
                }
            }
            ScanStep.SECOND -> {
                val totalTips = resources.getString(R.string.amsc_scan_tip_step_two)
                val currentTips = when (type) {
                    CertificateType.ID -> R.string.amsc_step_two_tip_id
                    CertificateType.HOUSEHOLD -> R.string.amsc_step_two_tip_household
                    CertificateType.BANKCARD -> R.string.amsc_step_two_tip_bankcard
                    CertificateType.DRIVERS -> R.string.amsc_step_two_tip_drivers
                    CertificateType.VEHICLE -> R.string.amsc_step_two_tip_vehicle
                    else -> R.string.amsc_step_one_tip_general
                }
                // At SECOND and THIRD every type gets the label bolded, including the general
                // fallback tip, so that fallback text must contain the step label too.
                return getBoldSpannableString(origin = currentTips, boldTarget = totalTips)
            }
            ScanStep.THIRD -> {
                val totalTips = resources.getString(R.string.amsc_scan_tip_step_three)
                val currentTips = when (type) {
                    CertificateType.VEHICLE -> R.string.amsc_step_three_tip_vehicle
                    else -> R.string.amsc_step_one_tip_general
                }
                return getBoldSpannableString(origin = currentTips, boldTarget = totalTips)
            }
        }
    }

    /**
     * Bolds the first occurrence of boldTarget in the text of origin. Example: with the target at
     * index 5 and 4 characters long, the span covers 5 to 9. The target must occur in the text,
     * because indexOf otherwise returns -1 and setSpan rejects the negative start.
     */
    private fun getBoldSpannableString(@StringRes origin: Int, boldTarget: String): SpannableString {
        val totalTips = getString(origin)
        val totalTipsSpan = SpannableString(totalTips)
        val boldStart = totalTips.indexOf(boldTarget)
        val boldEnd = boldStart + boldTarget.length
        totalTipsSpan.setSpan(StyleSpan(Typeface.BOLD), boldStart, boldEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        return totalTipsSpan
    }

    /**
     * PASSPORT and GENERAL show the title in the top text view. Every other type hides that view
     * and shows the title in the RotateTextView on the right. Both views are looked up as
     * nullable, so a missing view is skipped.
     */
    private fun setTopTitle(type: CertificateType) {
        when (type) {
            CertificateType.PASSPORT,
            CertificateType.GENERAL -> {
                requireView().findViewById<RotateTextView?>(com.obnevio.scannable.R.id.scan_certificate_title_right)?.visibility = View.GONE
                requireView().findViewById<TextView?>(com.obnevio.scannable.R.id.scan_certificate_title_top)?.visibility = View.VISIBLE
                requireView().findViewById<TextView?>(com.obnevio.scannable.R.id.scan_certificate_title_top)?.setText(getTopTitle(type))
            }
            else -> {
                requireView().findViewById<TextView?>(com.obnevio.scannable.R.id.scan_certificate_title_top)?.visibility = View.GONE
                requireView().findViewById<RotateTextView?>(com.obnevio.scannable.R.id.scan_certificate_title_right)?.visibility = View.VISIBLE
                requireView().findViewById<RotateTextView?>(com.obnevio.scannable.R.id.scan_certificate_title_right)?.setText(getTopTitle(type))
            }
        }
    }

    @RxBusSubscribe @Keep
    fun onUserTakeNewPhoto(result: NewImageBean?) {
        // Photos are ignored while the fragment is hidden, while there is no type, or when the
        // bean or its image list is null, so the state only changes while this mode is on screen.
        if (isHidden) {
            return
        }
        if (currentCertificateType == null) {
            return
        }
        if (result == null) {
            return
        }
        val images = result.images ?: return
        // Any exception in the step handling is caught here and logged, such as a failed activity
        // start.
        kotlin.runCatching {
            when (currentScanStep) {
                ScanStep.FIRST -> {
                    currentCertificateType?.let { type ->
                        val needSecondPhoto = when (type) {
                            CertificateType.ID,
                            CertificateType.HOUSEHOLD,
                            CertificateType.BANKCARD,
                            CertificateType.DRIVERS,
                            CertificateType.VEHICLE -> true
                            else -> false
                        }
                        if (needSecondPhoto) {
                            // A new first side starts a fresh set, dropping any images left from
                            // an earlier set that reached the result screen.
                            currentCertificateImages.clear()
                            currentCertificateImages.addAll(images)
                            currentScanStep = ScanStep.SECOND
                            refreshUI()
                            // runCatching is inline, so this returns from onUserTakeNewPhoto
                            // itself and skips the single-step branch below.
                            return
                        }
                    }
                    // Single-step types send only this event's images, not the accumulated list.
                    // An empty list shows a toast and keeps the step at FIRST.
                    if (images.size <= 0) {
                        ToastUtils.makeToast(getString(R.string.amsc_certificate_image_list_empty), Toast.LENGTH_LONG).show()
                    } else {
                        currentScanStep = ScanStep.FIRST
                        //通知页面去展示
                        CertificateResultActivity.startActivity(mActivity, currentCertificateType, ArrayList(images))
                    }
                }
                ScanStep.SECOND -> {
                    // Example for ID: [front] becomes [front, back] and goes to the result screen.
                    // For VEHICLE, [a, b] moves to THIRD, and the third photo makes [a, b, c].
                    currentCertificateImages.addAll(images)
                    if (currentCertificateType?.let { it == CertificateType.VEHICLE } == true) {
                        currentScanStep = ScanStep.THIRD
                        refreshUI()
                    } else {
                        // The result screen gets a copy, so later changes to
                        // currentCertificateImages do not affect the list handed over.
                        val imagesList = ArrayList<Image>()
                        imagesList.addAll(currentCertificateImages)
                        // With an empty list the toast is shown and the step stays at SECOND.
                        if (imagesList.size <= 0) {
                            ToastUtils.makeToast(getString(R.string.amsc_certificate_image_list_empty), Toast.LENGTH_LONG).show()
                        } else {
                            // The step is reset and the UI refreshed before launching the result
                            // screen.
                            currentScanStep = ScanStep.FIRST
                            refreshUI()
                            //通知页面去展示
                            CertificateResultActivity.startActivity(mActivity, currentCertificateType, imagesList)
                        }
                    }
                }
                ScanStep.THIRD -> {
                    currentCertificateImages.addAll(images)
                    //通知页面去展示
                    val imagesList = ArrayList<Image>()
                    imagesList.addAll(currentCertificateImages)
                    // As at SECOND, an empty list only shows a toast and keeps the step at THIRD.
                    if (imagesList.size <= 0) {
                        ToastUtils.makeToast(getString(R.string.amsc_certificate_image_list_empty), Toast.LENGTH_LONG).show()
                    } else {
                        // The step returns to FIRST before launching, but the list is kept until
                        // the next first-side photo of a multi-step type clears it.
                        currentScanStep = ScanStep.FIRST
                        refreshUI()
                        //通知页面去展示
                        CertificateResultActivity.startActivity(mActivity, currentCertificateType, imagesList)
                    }
                }
            }
        }.onFailure {
            // Failures are only logged. The step and the list keep whatever changes were made
            // before the exception.
            LogHelper.logWithPrefix("magic - ", "###### onUserTakeNewPhoto failed: $it", Log.ERROR, null, null)
        }
    }

    private fun exitWithConfirmDialog() {
        if (currentScanStep == ScanStep.FIRST) {
            mActivity?.exitScanCertificateMode()
        } else {
            showUndoConfirmDialog()
        }
    }

    /**
     * Cancelling or dismissing keeps the current step and images; only the positive button calls
     * exit().
     */
    private fun showUndoConfirmDialog() {
        AlertDialog.Builder(mActivity)
            .setCancelable(true)
            .setTitle(R.string.amsc_undo_title)
            .setMessage(R.string.amsc_undo_message)
            .setPositiveButton(R.string.amsc_confirm) { dialog, _ ->
                dialog.dismiss()
                exit()
            }
            .setNegativeButton(com.obnevio.scannable.R.string.amsc_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create()
            .show()
    }

    /**
     * Full reset: the step goes back to FIRST and all images are dropped before mActivity leaves
     * the mode, so coming back later starts a fresh capture. Back at later steps, by contrast,
     * drops only one image.
     */
    private fun exit() {
        currentScanStep = ScanStep.FIRST
        currentCertificateImages.clear()
        mActivity?.exitScanCertificateMode()
        mActivity.changePreviewAndAdVisibility()
    }

    /**退出单证模式*/
    private fun exitScanCertificateMode() {
        // While captureHintFragment reports isSaving, back and remake do nothing, so the step and
        // the image list do not change during a save.
        if (mActivity.captureHintFragment != null && mActivity.captureHintFragment!!.isSaving) {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogHelper.logWithPrefix("magic - ", "###### exitScanCertificateMode isSaving == true", Log.DEBUG, null, null)
            }
            return
        }
        when (currentScanStep) {
            ScanStep.FIRST -> {
                exit()
            }
            ScanStep.SECOND -> {
                currentScanStep = ScanStep.FIRST
                // The size check means stepping back with an empty list only changes the step.
                if (currentCertificateImages.size > 0) {
                    currentCertificateImages.removeAt(currentCertificateImages.size - 1)
                }
                refreshUI()
            }
            ScanStep.THIRD -> {
                // At THIRD the list holds the first two sides, so [a, b] becomes [a] at SECOND and
                // the second side is shot again.
                currentScanStep = ScanStep.SECOND
                if (currentCertificateImages.size > 0) {
                    currentCertificateImages.removeAt(currentCertificateImages.size - 1)
                }
                refreshUI()
            }
        }
    }

    companion object {

        const val TAG = "ScanCertificateFragment"

        /**这里存储的是CertificateType*/
        const val EXTRA_CERTIFICATE_TYPE = "extra_certificate_type"

        /**
         * Instance-state keys written in onSaveInstanceState and read in onViewCreated.
         */
        const val SAVE_INSTANCE_SCAN_STEP = "SAVE_INSTANCE_SCAN_STEP"
        const val SAVE_INSTANCE_CERTIFICATE_TYPE = "SAVE_INSTANCE_CERTIFICATE_TYPE"
        const val SAVE_INSTANCE_CERTIFICATE = "SAVE_INSTANCE_CERTIFICATE"
    }
}
