/*
 * Runs the editing screen for a scanned certificate. It takes the certificate type and image list
 * from the launching intent, or from saved state after recreation, and sets up a content fragment
 * and a toolbar fragment. Clicks on crop, filter, watermark, watermark removal and export are
 * routed from the bottom bar. Crop and filter open other activities for a result, and
 * onActivityResult writes the returned images back into the list or hands filter results to the
 * content fragment. Watermark and export require an active account and a non-free scanner user
 * level, and otherwise show an upgrade dialog or the payment screen. Back press goes through a
 * confirmation that deletes the document's images and files on an IO thread and then returns to
 * the camera.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.fragment.CertificateResultEditFragment
import com.evernote.android.multishotcamera.magic.fragment.CertificateToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.MagicRenameFragment
import com.evernote.android.multishotcamera.magic.fragment.MagicWaterMarkFragment
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.obnevio.filterimage.FilterImageBean
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.annotate.ExportPdfActivity
import com.obnevio.scannable.idscan.IdScanCropActivity
import config.ConfigManager
import io.reactivex.disposables.CompositeDisposable
import app.logging.LogForest
import io.reactivex.android.schedulers.AndroidSchedulers
import scannable.access.ScannerActions
import promo.ScannerPromoHelper
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import scanner.user.ScannerUserManager
import app.dialog.WinbackDialog

/**
 * The class is its own click listener, so every view registered in onCreate shares the one onClick
 * dispatcher keyed by view id.
 */
class CertificateResultEditActivity : CertificateResultBaseActivity(), View.OnClickListener {
    /**
     * Holds the cleanup subscription from handleCleanData and is disposed in onDestroy, so an
     * unfinished cleanup cannot call returnToCamera after the activity is gone.
     */
    private val mDisposables = CompositeDisposable()
    private var mToolbarFragment: CertificateToolbarFragment? = null
    private var magicRenameFragment: MagicRenameFragment? = null
    private var winBackExpiredDialog: WinbackDialog? = null
    /**
     * Stays null until initContainerFragment runs, and every call on it here uses a safe call.
     */
    var certificateResultFragment: CertificateResultEditFragment? = null
    /**
     * Read from ConfigManager in onCreate; when true, an export upgrade skips the dialog and opens
     * payment directly.
     */
    private var mHideCertiScanPaywall: Boolean = false

    /**
     * Holds the confirmed watermark text. It is saved in instance state and passed to the share
     * screen on export, and stays empty until the watermark dialog confirms a value.
     */
    private var mWaterMarkStr = ""
    /**
     * Not saved in instance state; onCreate resets it to MERGE_PAGE through setPageMode on every
     * creation, including recreation.
     */
    private var mPageMode = CertPageMode.MERGE_PAGE

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing MagicCameraActivity in the task forward and
     * clears the activities above it; finish() still removes this screen when the camera is not in
     * the task.
     */
    private fun returnToCamera() {
        val intent = Intent(this, MagicCameraActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * On a fresh start the toolbar fragment is created and added. After recreation the
     * FragmentManager has already restored it, so it is only looked up by container id, which
     * avoids adding a second copy.
     */
    private fun initToolbarFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {

            mToolbarFragment = CertificateToolbarFragment.create()

            supportFragmentManager.beginTransaction()
                .add(R.id.fl_certificate_result_toolbar, mToolbarFragment!!)
                .commit()
        } else {
            mToolbarFragment = supportFragmentManager
                    .findFragmentById(R.id.fl_certificate_result_toolbar)
                    as CertificateToolbarFragment?
        }
    }

    /**
     * Uses the same create-or-find pattern as initToolbarFragment for the content fragment, which
     * is also added with a tag.
     */
    private fun initContainerFragment(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {

            certificateResultFragment = CertificateResultEditFragment.newInstance()

            supportFragmentManager.beginTransaction()
                    .add(R.id.fl_certificate_result_content,
                            certificateResultFragment!!,
                            "CertificateResultEditFragment")
                    .commit()
        } else {
            certificateResultFragment = supportFragmentManager
                    .findFragmentById(R.id.fl_certificate_result_content)
                    as CertificateResultEditFragment?
        }
    }

    /**
     * The list, the type (as its ordinal) and the watermark are written here and read back in
     * onCreate; the page mode is not kept.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(SAVE_INSTANCE_CERTIFICATE_LIST, mCertificateImageList)
        outState.putInt(SAVE_INSTANCE_CERTIFICATE_TYPE, certificateType.ordinal)
        outState.putString(SAVE_INSTANCE_WATER_MARK, mWaterMarkStr)
        super.onSaveInstanceState(outState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_certificate_result_edit)
        // The stored watermark is cleared only on a fresh start; on recreation mWaterMarkStr
        // is restored from the instance state.
        if (savedInstanceState != null) {
            mCertificateImageList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_CERTIFICATE_LIST)!!
            // The type is rebuilt from the ordinal written in onSaveInstanceState, so reordering
            // CertificateType constants would change which type a restored screen gets.
            certificateType = CertificateType.getCertificateType(savedInstanceState.getInt(SAVE_INSTANCE_CERTIFICATE_TYPE))
            mWaterMarkStr = savedInstanceState.getString(SAVE_INSTANCE_WATER_MARK) ?: ""
        } else {
            MagicPref.setString(application, "WATER_MARK_CONTENT", "")
            // The launching intent must carry a CertificateType, as startActivity always puts one; a
            // missing or other-typed extra throws here.
            certificateType = (intent.getSerializableExtra(EXTRA_CERTIFICATE_TYPE) as? CertificateType)!!
            // A missing image extra yields an empty list instead of a crash, and handleCleanData
            // then goes straight back to the camera.
            mCertificateImageList = intent.getParcelableArrayListExtra(EXTRA_CERTIFICATE_IMAGES) ?: arrayListOf()
        }
        PreviewInfo.certificateType = certificateType
        // This name is cleared on every creation, including recreation.
        MagicPref.setString(this, "CURRENT_CERTIFICATE_NAME", "")

        magicLogD("certificateType = $certificateType, certificateImageList = $mCertificateImageList")

        // The content fragment is set up before the toolbar; setPageMode at the end of onCreate
        // then pushes the mode to both.
        initContainerFragment(savedInstanceState)

        initToolbarFragment(savedInstanceState)

        // Each listener is attached only if the view exists in the layout, and all of them route
        // into onClick.
        findViewById<View>(ScannableR.id.amsc_certificate_result_crop)?.setOnClickListener(this)

        findViewById<View>(ScannableR.id.amsc_certificate_result_filter)?.setOnClickListener(this)

        findViewById<View>(ScannableR.id.amsc_certificate_result_water)?.setOnClickListener(this)

        findViewById<View>(ScannableR.id.amsc_certificate_result_remove_water)?.setOnClickListener(this)

        findViewById<View>(ScannableR.id.amsc_certificate_result_share)?.setOnClickListener(this)

        mHideCertiScanPaywall = ConfigManager.getInstance().getValue("hide_certi_scan_paywall", false)
        // Shows the win-back dialog only for a non-null, non-blank recurring promo code.
        checkExpires()

        // Re-enables the remove-watermark button, which onClick disables after use, so a recreated
        // screen offers it again.
        setRemoveWaterMenu()

        ScanTracker.trackCertiEditAction("show", ScanTracker.getCertificateTypeName())

        setPageMode(CertPageMode.MERGE_PAGE)
    }

    private fun checkExpires() {
        ScannerPromoHelper.getRecurringPromoCode()?.let {
            if (it.isNotBlank()) {
                showExpiresDialog(it)
            }
        }
    }

    /**
     * With the paywall-hiding flag set, an export request opens payment with the "certi_scan"
     * offer and no dialog; every other case shows the upgrade dialog.
     */
    private fun showUpgradeDialog(upgradeType: ScannerUpgradeDialog.UpgradeType) {
        if (mHideCertiScanPaywall && upgradeType == ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE) {
            ScannerActions.openPaymentWithOffer(this, "certi_scan")

        } else {
            ScannerUpgradeDialog(this, upgradeType, object : ScannerUpgradeDialog.UpgradeListener {
                override fun upgrade() {
                    // Only the export and watermark types have an offer name; any other type opens
                    // payment with an empty name.
                    val offerName = when (upgradeType) {
                        ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE -> "certi_scan"
                        ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK -> "certi_add_watermark"
                        else -> ""
                    }
                    ScannerActions.openPaymentWithOffer(this@CertificateResultEditActivity, offerName)
                }
            }).show()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {

            R.id.amsc_certificate_result_filter -> {

                ScanTracker.trackCertiEditAction("click_filter")

                // Each image becomes a filter bean keyed by its guid. The bean carries the path of
                // the image currently shown plus its rotation and filter settings, so the filter
                // screen starts from the present edits.
                val fileList = this.mCertificateImageList.map {
                    FilterImageBean(
                            it.guid,
                            MagicFileHelper.getImageToShow(it).path,
                            it.rotation,
                            it.filterType,
                            it.filterProgress
                    )
                }
                // Falls back to the first page when the content fragment is missing.
                val selectedPosition = certificateResultFragment?.getCurrentIndex() ?: 0

                val intent = FilterImageActivity.getFilterImageIntent(this,
                        ArrayList(fileList), "certi_filter_edit", selectedPosition, true)
                // The result comes back through the 869 branch of onActivityResult.
                startActivityForResult(intent, 869)
            }
            R.id.amsc_certificate_result_crop -> {

                ScanTracker.trackCertiEditAction("click_crop")

                val currentIndex = certificateResultFragment?.getCurrentIndex() ?: 0
                // The crop screen gets the whole list and the current page, and its result arrives
                // under request code 867.
                val intent = IdScanCropActivity.createIntent(this, this.mCertificateImageList, currentIndex)
                startActivityForResult(intent, 867)
            }
            R.id.amsc_certificate_result_water -> {

                ScanTracker.trackCertiEditAction("click_add_watermark")

                // Signed-out users are sent to login instead of the watermark flow.
                if (ServiceLocator.accountManager().hasActiveAccount()) {

                    // When this flag is false, free users stop at the upgrade dialog. When it is
                    // true, every signed-in user goes straight to the watermark dialog.
                    if (!ConfigManager.getInstance().getValue("certificatemode_paywall_sendback", false)) {
                        // A missing scanner user counts as FREE, so a signed-in account without a
                        // scanner profile gets the upgrade dialog.
                        if ((ScannerUserManager.getInstance().getScannerUser()?.level
                                        ?: ScannerUserLevel.FREE.level) == ScannerUserLevel.FREE.level) {
                            showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK)
                            return
                        }
                    }
                    MagicWaterMarkFragment.newInstance(false, true, object : MagicWaterMarkFragment.WaterMarkDialogListener {
                        override fun confirmWaterMark(waterMarkStr: String?) {
                            // Null from the dialog is stored as an empty string, while the
                            // fragment receives the raw value.
                            mWaterMarkStr = waterMarkStr ?: ""
                            certificateResultFragment?.setWaterMarkText(waterMarkStr)
                        }
                    }).show(supportFragmentManager, MagicWaterMarkFragment::class.java.name)

                } else {
                    AppHelper.launchLoginOrToast(this, "certi_add_watermark")
                }
            }
            R.id.amsc_certificate_result_remove_water -> {

                ScanTracker.trackCertiEditAction("click_remove_watermark")

                // The button stays disabled until setRemoveWaterMenu runs again, which only
                // happens in onCreate.
                findViewById<TextView>(ScannableR.id.amsc_certificate_result_remove_water)?.isEnabled = false
                certificateResultFragment?.changeSloganState(false)
            }
            R.id.amsc_certificate_result_share -> {

                ScanTracker.trackCertiEditAction("click_export")

                // Both a signed-out user and a free-level user get the export upgrade dialog; only
                // a signed-in, non-free user reaches the share screen.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    val scannerUser = ScannerUserManager.getInstance().getScannerUser()
                    val isFree = (scannerUser?.level ?: ScannerUserLevel.FREE.level) == ScannerUserLevel.FREE.level
                    if (!isFree) {
                        // The share screen receives the current pages, the page mode and the
                        // confirmed watermark. Request code 858 has no branch in onActivityResult,
                        // so its result goes to the base class.
                        val intent = MagicShareActivity.startMagicShareForCertificate(this,
                                mCertificateImageList, mPageMode, mWaterMarkStr)

                        startActivityForResult(intent, 858)
                        // Passing zero for both animation resources suppresses the transition
                        // animation.
                        overridePendingTransition(0, 0)
                    } else {
                        showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE)
                    }
                } else {
                    showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE)
                }
            }
        }
    }

    /**
     * Results are handled only for RESULT_OK, except request code 860, whose PDF export is tried
     * whatever the result code; unmatched codes go to the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        magicLogD("onActivityResult-activity requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                WATER_REQUEST_CODE -> {
                    val newWaterMark = intent?.getStringExtra("extra_watermark")
                    // This branch passes the text to the fragment only, and mWaterMarkStr keeps
                    // its previous value.
                    certificateResultFragment?.setWaterMarkText(newWaterMark)
                }
                867 -> {
                    val cropList = intent?.getParcelableArrayListExtra<Image>("EXTRA_IMAGE_LIST")
                    if (cropList != null) {
                        // Clearing and refilling keeps the same list object, so a reference
                        // obtained from getCertificateImageList sees the cropped images. A null
                        // result leaves the list untouched.
                        mCertificateImageList.clear()
                        mCertificateImageList.addAll(cropList)
                        certificateResultFragment?.refreshList()
                    }
                }
                869 -> {
                    val filterImageList = intent?.getParcelableArrayListExtra<FilterImageBean>("filter_result_image_list")
                    if (filterImageList != null) {
                        // A null extra leaves the current filters as they are.
                        certificateResultFragment?.setCurrentSelectedFilterList(filterImageList)
                    }
                }
                860 -> {
                    handleIntentToPdfExport(requestCode, intent)
                }
                else -> {
                    super.onActivityResult(requestCode, resultCode, intent)
                }
            }
        } else {
            if (requestCode == 860) {
                handleIntentToPdfExport(requestCode, intent)
            } else {
                super.onActivityResult(requestCode, resultCode, intent)
            }
        }
    }

    /**
     * The win-back dialog is dismissed before the window goes away. Disposing afterwards drops a
     * cleanup still in flight, so its callbacks never reach returnToCamera.
     */
    override fun onDestroy() {
        hideExpiresDialog()
        super.onDestroy()
        mDisposables.dispose()
    }

    /**
     * Only request 860 with a data URI opens ExportPdfActivity, which receives the URI both as
     * data and as its path string; a null intent or URI does nothing.
     */
    private fun handleIntentToPdfExport(requestCode: Int, intent: Intent?) {
        val uri = intent?.data
        if (requestCode == 860 && uri != null) {
            val i = Intent(this, ExportPdfActivity::class.java)
            i.putExtra("extra_pdf_file_path", uri.path)
            i.data = uri
            startActivity(i)
        }
    }

    /**
     * Back never finishes directly; it asks for confirmation because confirming deletes the
     * scanned document.
     */
    override fun onBackPressed() {
        exit()
    }

    /**
     * With no images there is nothing to delete, so the user goes straight back to the camera.
     */
    private fun handleCleanData() {
        magicLogD("handleCleanData")
        if (mCertificateImageList.isEmpty()) {
            returnToCamera()
            return
        }
        mDisposables.add(
                Observable.create<Unit> { e ->
                    runCatching {
                        // The first image's documentGuid is used for the whole list, and its
                        // database rows and files are deleted off the main thread.
                        val image = mCertificateImageList.first()
                        MagicDatabase.instance().imageDao().deleteImageInDoc(image.documentGuid)
                        MagicFileHelper.deleteFilesForDocument(image.documentGuid)
                    }.onFailure {
                        magicLogE("handleCleanData error $it")
                        MagicDatabase.instance().imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
                        MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                    }
                    // A single Unit emission signals that the work finished; the value carries no
                    // data.
                    e.onNext(Unit)
                    e.onComplete()
                }
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                {
                                    magicLogD("handle clean data success")
                                    returnToCamera()
                                },
                                { error ->
                                    magicLogD("handle clean data failed: $error")
                                    error.printStackTrace()
                                    returnToCamera()
                                }
                        )
        )

    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
                this, ContextCompat.getColor(this, R.color.amsc_color_deep_toolbar_background), true)
    }

    /**
     * The dialog is cancelable; cancelling or pressing the negative button keeps the user on this
     * screen with the data intact.
     */
    private fun showUndoConfirmDialog() {
        AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(R.string.amsc_cert_undo_title)
                .setMessage(R.string.amsc_cert_undo_message)
                .setPositiveButton(R.string.amsc_confirm) { d, _ ->
                    d.dismiss()
                    handleCleanData()
                }
                .setNegativeButton(com.evernote.android.multishotcamera.R.string.cancel) { d, _ ->
                    d.dismiss()
                }
                .create()
                .show()
    }

    fun exit() {
        showUndoConfirmDialog()
    }

    /**
     * The reference is cleared only when the dialog is showing, so a dialog that was created but
     * not shown stays referenced.
     */
    override fun hideExpiresDialog() {
        if (winBackExpiredDialog?.isShowing == true) {
            winBackExpiredDialog?.dismiss()
            winBackExpiredDialog = null
        }
    }

    /**
     * 展示过期弹框
     */
    private fun showExpiresDialog(promoCode: String) {
        // The dialog is kept in a field so that hideExpiresDialog can dismiss it. Its upgrade
        // button passes both the promo code and the offer code to prepareAndShowPaymentDialog.
        winBackExpiredDialog = WinbackDialog(this, promoCode, object : WinbackDialog.UpgradeListener {
            override fun upgradeClick(promoCode: String, offerCode: String) {
                prepareAndShowPaymentDialog(promoCode, offerCode)
            }
        })
        winBackExpiredDialog?.show()
    }

    /**
     * Stores the mode for export and forwards it to both fragments; a fragment that is still null
     * at that moment misses the call.
     */
    fun setPageMode(mode: CertPageMode) {
        mPageMode = mode
        mToolbarFragment?.setPageMode(mode)
        certificateResultFragment?.setPageMode(mode)
    }

    private fun setRemoveWaterMenu() {
        findViewById<TextView>(ScannableR.id.amsc_certificate_result_remove_water)?.isEnabled = true
    }

    /**
     * Returns the live list, not a copy, so changes made by a caller alter the pages this activity
     * exports.
     */
    fun getCertificateImageList(): ArrayList<Image> {
        return mCertificateImageList
    }

    // Logs at level 4 (debug) with the "magic - " prefix when that level is enabled
    private fun magicLogD(message: String) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - $message")
        }
    }

    // Logs at level 6 (error) with the "magic - " prefix when that level is enabled
    private fun magicLogE(message: String) {
        if (LogForest.isLoggable(6, null)) {
            LogForest.log(6, null, null, "magic - $message")
        }
    }

    companion object {

        /**
         * This request code is matched in onActivityResult for watermark results; being private,
         * nothing outside this class starts an activity with it.
         */
        private const val WATER_REQUEST_CODE = 100

        /**
         * onCreate reads the same two keys that startActivity writes.
         */
        private const val EXTRA_CERTIFICATE_TYPE = "extra_certificate_type"
        const val EXTRA_CERTIFICATE_IMAGES = "extra_certificate_images"

        const val SAVE_INSTANCE_CERTIFICATE_LIST = "SAVE_INSTANCE_CERTIFICATE_LIST"
        const val SAVE_INSTANCE_CERTIFICATE_TYPE = "SAVE_INSTANCE_CERTIFICATE_TYPE"
        private const val SAVE_INSTANCE_WATER_MARK = "SAVE_INSTANCE_WATER_MARK"


        /**
         * Sets the scan file type in PreviewInfo before launching. The type goes in as a
         * Serializable extra and the images as a Parcelable list, and the entry event is tracked
         * after the start call.
         */
        fun startActivity(context: Context, type: CertificateType, images: ArrayList<Image>) {
            PreviewInfo.scanFileType = ScanFileType.CERTIFICATE

            val intent = Intent(context, CertificateResultEditActivity::class.java)
            intent.putExtra(EXTRA_CERTIFICATE_TYPE, type)
            intent.putParcelableArrayListExtra(EXTRA_CERTIFICATE_IMAGES, images)
            context.startActivity(intent)

            ScanTracker.trackCertiActionWithType("enter_cert_ocr_results")

        }
    }

    /**
     * The activity keeps no copy of the new name; the confirmed name goes to the toolbar
     * fragment's handleRenameResult.
     */
    fun showRenameFragment(docName: String) {
        magicRenameFragment = MagicRenameFragment.newInstance(docName, object : MagicRenameFragment.MagicRenameListener {
            override fun confirmNewName(newName: String) {
                mToolbarFragment?.handleRenameResult(newName)
            }
        })
        magicRenameFragment?.show(supportFragmentManager, MagicRenameFragment::class.java.name)
    }
}
