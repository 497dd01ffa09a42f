/*
 * Shows the result of a certificate scan and lets the user crop, annotate, watermark and export
 * it, or discard it and go back to the camera. The screen is entered either with a certificate
 * type and fresh images, or with a saved Document whose images are loaded through MagicPresenter
 * before the result and toolbar fragments are attached. Crop, annotate and watermark each launch
 * another screen for a result. onActivityResult then routes the returned data by request code into
 * the image list, the watermark text or mFakeImageForAnnotate. Once mFakeImageForAnnotate is set,
 * crop, annotate and export work on that single image instead of merging the list. File copying,
 * deletion and bitmap merging run on the io scheduler with results delivered on the main thread,
 * and every such subscription is held in mDisposables until onDestroy.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.LinearLayout
import android.widget.Toast
import androidx.annotation.WorkerThread
import com.evernote.Evernote
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.AnnotateSourceType
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewCallback
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.Rotation
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.loge
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.REQ_ANNOTATE
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.util.ToastUtils
import com.scanlibrary.ScanActivity
import com.obnevio.scannable.R
import com.obnevio.selroria.EventTracker
import com.obnevio.scannable.annotate.ExportPdfActivity
import com.obnevio.scannable.annotate.MagicAnnotateActivity
import com.obnevio.scannable.connector.IAppCameraConnector
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.UUID
import app.logging.LogForest

class CertificateResultActivity : CertificateResultBaseActivity(), View.OnClickListener {

    companion object {

        /**
         * Holds the CertificateType, which onCreate reads back with getSerializableExtra, so the
         * enum travels as a Serializable.
         */
        private const val EXTRA_CERTIFICATE_TYPE = "extra_certificate_type"
        const val EXTRA_CERTIFICATE_IMAGES = "extra_certificate_images"
        /**
         * Only the presence of this extra matters: it alone selects the restore path in onCreate.
         */
        private const val EXTRA_RESTORE_DOCUMENT = "extra_restore_document"
        /**
         * Used as a saved-state key rather than an intent extra; it carries mFakeImageForAnnotate
         * across recreation.
         */
        private const val EXTRA_ANNOTATE_IMAGE = "extra_annotate_image"

        /**
         * Stores the ordinal of certificateType, which onCreate maps back through
         * CertificateType.getCertificateType, so the saved value depends on the enum's order.
         */
        const val SAVE_INSTANCE_CERTIFICATE_TYPE = "SAVE_INSTANCE_CERTIFICATE_TYPE"
        const val SAVE_INSTANCE_CERTIFICATE_LIST = "SAVE_INSTANCE_CERTIFICATE_LIST"

        /**
         * Request codes 852, REQ_ANNOTATE (859) and 860 are matched in onActivityResult and must not
         * collide with these two.
         */
        private const val WATER_REQUEST_CODE = 100

        /**
         * Result code for cropping the whole list in CertificateResultCropActivity; cropping a
         * single annotated image in ScanActivity uses 852 instead.
         */
        private const val CROP_REQUEST_CODE = 101

        /**
         * Marks the scan as a certificate scan in PreviewInfo before launching. The tracking label
         * comes from PreviewInfo.certificateType, not from the argument: ordinals 0 to 9 map to a
         * label, for example ordinal 4 gives "bankcard", and any other ordinal throws
         * NoWhenBranchMatchedException after the activity has already been started. A null
         * certificateType is accepted here but fails at the non-null assertion in onCreate.
         */
        fun startActivity(context: Context, certificateType: CertificateType?, images: ArrayList<Image>) {
            PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
            val intent = Intent(context, CertificateResultActivity::class.java)
                    .apply {
                        putExtra(EXTRA_CERTIFICATE_TYPE, certificateType)
                        putParcelableArrayListExtra(EXTRA_CERTIFICATE_IMAGES, images)
                    }
            context.startActivity(intent)
            // tracking label of the current certificate type
            val label = when (PreviewInfo.certificateType.ordinal) {
                0 -> "ID"
                1 -> "hukou"
                2 -> "passport"
                3 -> "diploma"
                4 -> "bankcard"
                5 -> "business"
                6 -> "deed"
                7 -> "driver"
                8 -> "vehicle"
                9 -> "general"
                else -> throw NoWhenBranchMatchedException()
            }
            EventTracker.track("certi", "enter_cert_ocr_results", label)
        }

        /**
         * Reopens a saved Document. onCreate detects EXTRA_RESTORE_DOCUMENT, so no type or image
         * list is passed, and neither PreviewInfo.scanFileType nor tracking is touched.
         */
        fun startActivity(context: Context, document: Document) {
            val intent = Intent(context, CertificateResultActivity::class.java)
                    .apply {
                        putExtra(EXTRA_RESTORE_DOCUMENT, document)
                    }
            context.startActivity(intent)
        }
    }

    //Fragment
    var certificateResultFragment: CertificateResultFragment? = null
    /**
     * Set only when the share action shows the export fragment; hideExportFragment asserts that it
     * is non-null.
     */
    private var magicExportFragment: MagicExportFragment? = null
    private var mToolbarFragment: GalleryToolbarFragment? = null

    /**
     * Initialised only on the restore path of onCreate. Reading it after a fresh-scan start throws
     * UninitializedPropertyAccessException, and the same holds for document, documentTitle and
     * setNewDocumentTitle.
     */
    private lateinit var restoreDocument: Document
    /**
     * Decides whether discarding deletes image files; restored documents keep theirs.
     */
    private var isFromRestore = false

    /**
     * Single image produced by annotation, or by cropping an annotated image. While it is
     * non-null, crop, annotate and export use it instead of the merged list, and it is saved
     * across recreation.
     */
    private var mFakeImageForAnnotate: Image? = null

    /**
     * Collects every io pipeline started here so that onDestroy can dispose them together.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * Returns the list reference itself, so a caller that mutates it changes this activity's
     * state.
     */
    fun getCertificateImageList(): ArrayList<Image> = mCertificateImageList
    /**
     * Does nothing while the result fragment is not attached, for example before the images of a
     * restored document have loaded.
     */
    fun changeSloganState(isChecked: Boolean) {
        certificateResultFragment?.changeSloganState(isChecked)
    }

    /**
     * With an annotated image already present, the callback runs synchronously with that image's
     * display path. Otherwise the result fragment merges its pages on the io thread and the path
     * arrives on the main thread. If the fragment is missing or returns no path, the error is only
     * logged and the callback is never invoked.
     */
    fun getFilePathForAnnotate(callback: ((filePath: String) -> Unit)) {
        mFakeImageForAnnotate?.let {
            callback.invoke(MagicFileHelper.getImageToShow(it).path)
        } ?: let {
            mDisposables.add(Observable.create(ObservableOnSubscribe<String> {
                val path = certificateResultFragment?.getMergeBitmap(false)
                        ?: run {
                            // The labelled return after onError keeps the lambda from reaching
                            // onNext without a path.
                            it.onError(Throwable("path can not be null"))
                            return@ObservableOnSubscribe
                        }
                it.onNext(path)
                it.onComplete()
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<String> {
                        override fun accept(t: String) {
                            callback.invoke(t)
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            loge(t)
                        }
                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * Discarding always goes through a confirmation dialog, and onBackPressed routes here as well.
     */
    fun exit() {
        showUndoConfirmDialog()
    }

    /**
     * Valid only after the share action has created magicExportFragment; otherwise the non-null
     * assertion throws.
     */
    fun hideExportFragment() {
        supportFragmentManager.beginTransaction()
                .remove(magicExportFragment!!)
                .commit()
    }

    /**
     * Changes the title on the Document restored from the intent, so it may only be called on the
     * restore path.
     */
    fun setNewDocumentTitle(newTitle: String) {
        restoreDocument.title = newTitle
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - setNewDocumentTitle restoreDocument = $restoreDocument")
        }
    }

    val document: Document get() = restoreDocument
    val documentTitle: String get() = restoreDocument.title
    val isRestore: Boolean get() = isFromRestore

    /**
     * CLEAR_TOP reuses an existing MagicCameraActivity in the task by finishing the activities
     * above it. finish() also closes this screen when there is no camera instance below it to
     * clear to.
     */
    private fun returnToCamera() {
        val intent = Intent(this, MagicCameraActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Restored documents go back to the camera untouched, because their images belong to the saved
     * document. For a fresh scan, each image's files are deleted on the io thread. The camera is
     * reopened on the main thread whether deletion succeeded or failed, so a failed delete never
     * keeps the user on this screen.
     */
    private fun handleCleanData() {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - handleCleanData isRestore $isFromRestore")
        }
        if (isFromRestore) {
            returnToCamera()
        } else {
            mDisposables.add(Observable.create(ObservableOnSubscribe<Unit> {
                getCertificateImageList().forEach { image ->
                    MagicFileHelper.deleteFilesForImage(image)
                }
                it.onNext(Unit)
                it.onComplete()
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<Unit> {
                        override fun accept(t: Unit) {
                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null, "magic - handle clean data success")
                            }
                            returnToCamera()
                        }
                    }, object : Consumer<Throwable> {
                        override fun accept(t: Throwable) {
                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null, "magic - handle clean data failed: $t")
                            }
                            t.printStackTrace()
                            returnToCamera()
                        }
                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * Turns the annotated file into a new Image record with a random guid, the document guid from
     * PreviewInfo, a mime type from the extension, rotation UP, RAW display and active state. The
     * file is copied to a new preview file and the source is deleted. For "/x/page.png" the
     * extension is "png" and the mime type "image/png". An unknown extension leaves mime as the
     * empty string, and a path with no dot yields the whole path as the extension.
     */
    private fun setAnnotateResult(filePath: String) {
        val subscription = Observable.create(ObservableOnSubscribe<Image> {
            val image = Image()

            val fileGuid = UUID.randomUUID().toString()
            image.guid = fileGuid
            image.documentGuid = PreviewInfo.documentGuid

            val file = File(filePath)
            val fileName = file.path
            val extension = fileName.substringAfterLast(".")
            val mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            image.mime = mime ?: ""
            val generateName = MagicFileHelper.createPreviewFile(this, System.currentTimeMillis(), "$extension")
            MagicFileHelper.copyFile(file, generateName)
            file.delete()
            image.fileName = generateName.name
            image.fileLength = generateName.length()
            image.rotation = Rotation.UP.angle
            image.show = UiShowType.RAW.name
            image.active = Active.ACTIVE.ordinal

            // Deletes the files of the previous annotated image so that only the latest annotation
            // stays on disk. This happens on the io thread before the field is replaced on the
            // main thread.
            mFakeImageForAnnotate?.let {
                MagicFileHelper.deleteFilesForImage(it)
            }
            it.onNext(image)
            it.onComplete()
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Image> {
                    override fun accept(t: Image) {
                        // Assigned on the main thread, where every other read of
                        // mFakeImageForAnnotate also happens.
                        mFakeImageForAnnotate = t

                        certificateResultFragment?.showAnnotateResult(MagicFileHelper.getImageToShow(t).path)
                    }
                }, object : Consumer<Throwable> {
                    override fun accept(t: Throwable) {
                        loge(t)
                    }
                }, Functions.EMPTY_ACTION, Functions.emptyConsumer())

        mDisposables.add(subscription)
    }

    /**
     * Opens ExportPdfActivity only for request 860 with a data URI, passing the URI both as data
     * and as its path. onActivityResult also calls this for results that are not OK, so any 860
     * result carrying data opens the export screen.
     */
    private fun handleIntentToPdfExport(requestCode: Int, intent: Intent?) {
        val uriPath = intent?.data
        if (requestCode == 860 && uriPath != null) {
            val i = Intent(this, ExportPdfActivity::class.java)
            i.putExtra("extra_pdf_file_path", uriPath.path)
            i.data = uriPath
            startActivity(i)
        }
    }

    /**
     * On first creation the result fragment is added to containerParent. After recreation the
     * FragmentManager has already restored it, so it is only looked up by container id, which
     * avoids attaching a second copy.
     */
    private fun initContainerFragment(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager

        if (savedInstanceState == null) {
            val resultFrame = CertificateResultFragment.newInstance(false)
            supportFragmentManager.beginTransaction()
                    .add(R.id.containerParent, resultFrame, "CertificateResultFragment")
                    .commit()
            certificateResultFragment = resultFrame
        } else {
            certificateResultFragment = fm.findFragmentById(R.id.containerParent) as CertificateResultFragment?
        }
    }

    /**
     * Follows the same add-or-look-up rule as the result fragment, using the toolbar container.
     */
    private fun initToolbarFragment(savedInstanceState: Bundle?) {
        val fm = supportFragmentManager

        if (savedInstanceState == null) {
            // The toolbar takes the scan type (certificate) from PreviewInfo.
            mToolbarFragment = GalleryToolbarFragment.create()
            fm.beginTransaction()
                    .add(R.id.amsc_toolbar_controls, mToolbarFragment!!)
                    .commit()
        } else {
            mToolbarFragment = fm.findFragmentById(R.id.amsc_toolbar_controls) as GalleryToolbarFragment?
        }
    }

    /**
     * Confirm runs handleCleanData; cancel or tapping outside only closes the dialog and keeps the
     * result.
     */
    private fun showUndoConfirmDialog() {
        AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(com.evernote.android.multishotcamera.R.string.amsc_undo_title)
                .setMessage(com.evernote.android.multishotcamera.R.string.amsc_undo_message)
                .setPositiveButton(com.evernote.android.multishotcamera.R.string.amsc_confirm) { dialog, which ->
                    dialog.dismiss()
                    handleCleanData()
                }
                .setNegativeButton(R.string.amsc_cancel) { dialog, which ->
                    dialog.dismiss()
                }
                .create()
                .show()
    }

    /**
     * On accept, the upgrade type is mapped to a source label and the app connector is launched
     * with it. For example, ADD_WATERMARK gives "certi_add_watermark", and types not listed give
     * the empty string.
     */
    private fun showUpgradeDialog(upgradeType: ScannerUpgradeDialog.UpgradeType) {
        ScannerUpgradeDialog(this, upgradeType, object : ScannerUpgradeDialog.UpgradeListener {
            override fun upgrade() {
                val with = when (upgradeType) {
                    ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE -> "certi_scan"
                    ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK -> "certi_add_watermark"
                    ScannerUpgradeDialog.UpgradeType.PICTURE_ANNOTATION -> "certi_pdf_annotation"
                    else -> ""
                }

                // The connector is created lazily from the application object. That object must
                // implement IAppCameraConnector.Factory, or the cast throws ClassCastException;
                // onClick repeats the same pattern.
                if (IAppCameraConnector.Holder.connector == null) {
                    val app = Evernote.getInstance()
                    IAppCameraConnector.Holder.connector = (app as IAppCameraConnector.Factory).createConnector()
                }
                val connector = IAppCameraConnector.Holder.connector!!

                connector.launch(this@CertificateResultActivity, with)
            }
        })
                .show()
    }

    /**
     * Only RESULT_OK results are dispatched by request code; any other result reaches only the PDF
     * export check.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onActivityResult-activity requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        }
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                WATER_REQUEST_CODE -> {
                    // A missing watermark text is passed to the fragment as null.
                    val watermarkText = intent?.getStringExtra("extra_watermark")
                    certificateResultFragment?.setWaterMarkText(watermarkText)
                }
                CROP_REQUEST_CODE -> {
                    // The crop screen returns the whole edited list, which replaces the current
                    // one; a missing extra throws at the non-null assertion.
                    mCertificateImageList = intent?.getParcelableArrayListExtra<Image>("EXTRA_RESULT_IMAGE")!!
                    if (LogForest.isLoggable(3, null)) {
                        LogForest.log(3, null, null, "magic - ###### CertificateResultActivity onActivityResult")
                    }
                    certificateResultFragment?.refreshList(getCertificateImageList())
                }
                REQ_ANNOTATE -> {
                    val filePath = intent?.getStringExtra("extra_annotate_file_path")
                    filePath?.let {
                        setAnnotateResult(it)
                    }
                    // The same result is also forwarded to the toolbar fragment after the
                    // annotated file has been handled.
                    mToolbarFragment?.onActivityResult(requestCode, resultCode, intent)
                }
                // Result of cropping the annotated image in ScanActivity. The returned Image
                // replaces mFakeImageForAnnotate and is shown, while a missing image leaves the
                // old one in place.
                852 -> {
                    val scanImage = intent?.getParcelableExtra<Image>("EXTRA_IMAGE")
                    if (scanImage != null) {
                        mFakeImageForAnnotate = scanImage

                        certificateResultFragment?.showAnnotateResult(MagicFileHelper.getImageToShow(scanImage).path)
                    }
                }
                860 -> {
                    handleIntentToPdfExport(requestCode, intent)
                }
                else -> super.onActivityResult(requestCode, resultCode, intent)
            }
        } else {
            handleIntentToPdfExport(requestCode, intent)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_certificate_result_crop -> {

                EventTracker.track("certi", "click_crop", "")

                // With an annotated image, crop acts on that single image in ScanActivity and
                // returns as 852. Otherwise the whole list goes to CertificateResultCropActivity
                // and returns as CROP_REQUEST_CODE.
                mFakeImageForAnnotate?.let {
                    val intent = Intent(this, ScanActivity::class.java)
                    intent.putExtra("EXTRA_FROM_CERTIFICATE", true)
                    intent.putExtra("EXTRA_IMAGE", mFakeImageForAnnotate)
                    startActivityForResult(intent, 852)
                } ?: run {
                    CertificateResultCropActivity.startActivityForResult(this, certificateType, getCertificateImageList(), CROP_REQUEST_CODE)
                }
            }
            R.id.amsc_certificate_result_annotate -> {
                // The outer call's path is discarded and the annotate screen receives the path
                // from the inner call. Nothing opens if the result fragment is gone.
                getFilePathForAnnotate { _ ->
                    certificateResultFragment?.let { frag ->
                        getFilePathForAnnotate { filePath ->
                            if (IAppCameraConnector.Holder.connector == null) {
                                val app = Evernote.getInstance()
                                IAppCameraConnector.Holder.connector = (app as IAppCameraConnector.Factory).createConnector()
                            }
                            // the connector has to be available before the annotate screen opens
                            IAppCameraConnector.Holder.connector!!
                            // The A4 container size is truncated to whole pixels, so 595.8 becomes
                            // 595, and is passed to the annotate screen as the preview size.
                            val width = frag.containerA4Width.toInt()
                            val height = frag.containerA4Height.toInt()
                            val intent = Intent(this@CertificateResultActivity, MagicAnnotateActivity::class.java)
                            intent.putExtra("EXTRA_FILE_PATH", filePath)
                            intent.putExtra("EXTRA_ANNOTATE_SOURCE_TYPE", AnnotateSourceType.FILE_PATH)
                            intent.putExtra("EXTRA_PREVIEW_WIDTH", width)
                            intent.putExtra("EXTRA_PREVIEW_HEIGHT", height)
                            startActivityForResult(intent, REQ_ANNOTATE)
                            // Passing 0 for both animations switches to the annotate screen
                            // without a transition.
                            overridePendingTransition(0, 0)
                        }
                    }
                }
            }
            R.id.amsc_certificate_result_water -> {
                EventTracker.track("certi", "click_add_watermark", "")

                if (IAppCameraConnector.Holder.connector == null) {
                    val app = Evernote.getInstance()
                    IAppCameraConnector.Holder.connector = (app as IAppCameraConnector.Factory).createConnector()
                }
                val connector = IAppCameraConnector.Holder.connector!!
                // The watermark screen needs a logged-in user whose level is not 1. Because ?:
                // binds tighter than ==, a null user counts as level 1, so both cases fall through
                // to the upgrade dialog.
                if (connector.isLoggedIn()) {
                    if (connector.user()?.level ?: 1 == 1) {
                        showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK)
                        return
                    }
                    val intent = Intent(this, MagicWaterMarkActivity::class.java)
                    startActivityForResult(intent, WATER_REQUEST_CODE)
                } else {
                    showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.ADD_WATERMARK)
                }
            }
            R.id.amsc_certificate_result_share -> {
                // Tracks the export click along with PreviewInfo.imagesCount as a string.
                EventTracker.trackWithExtra("certi", "click_export", "file_scan_ocr_result", hashMapOf("num" to (PreviewInfo.imagesCount.toString())))

                if (IAppCameraConnector.Holder.connector == null) {
                    val app = Evernote.getInstance()
                    IAppCameraConnector.Holder.connector = (app as IAppCameraConnector.Factory).createConnector()
                }
                val connector = IAppCameraConnector.Holder.connector!!
                // Uses the same gate as the watermark action: no login, no user or level 1 shows
                // the upgrade dialog and stops here.
                if (connector.isLoggedIn()) {
                    if (connector.user()?.level ?: 1 == 1) {
                        showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE)
                        return
                    }
                } else {
                    showUpgradeDialog(ScannerUpgradeDialog.UpgradeType.EXPORT_CERTIFICATE)
                    return
                }

                // A null or empty export path becomes an error, so the failure toast appears both
                // in that case and for any thrown exception. subscribeOn applies wherever it sits
                // in the chain, so getExportBitmap runs on io and the result arrives on the main
                // thread.
                mDisposables.add(Observable.create(ObservableOnSubscribe<String> {
                    val mergeFilePath = getExportBitmap()
                    if (mergeFilePath.isNullOrEmpty()) {
                        it.onError(Throwable("path can not be null"))
                    } else {
                        it.onNext(mergeFilePath)
                        it.onComplete()
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                        object : Consumer<String> {
                            override fun accept(t: String) {
                                if (t.isNullOrEmpty().not()) {
                                    // replace rather than add, so repeated exports leave one
                                    // MagicExportFragment in containerExport.
                                    magicExportFragment = MagicExportFragment.newInstance(t)
                                    supportFragmentManager.beginTransaction()
                                            .replace(R.id.containerExport, magicExportFragment!!, "MagicExportFragment")
                                            .commit()
                                } else {
                                    ToastUtils.makeToast(com.evernote.android.multishotcamera.R.string.amsc_merge_file_failed, Toast.LENGTH_LONG).show()
                                }
                            }
                        },
                        object : Consumer<Throwable> {
                            override fun accept(t: Throwable) {
                                ToastUtils.makeToast(com.evernote.android.multishotcamera.R.string.amsc_merge_file_failed, Toast.LENGTH_LONG).show()
                            }
                        }, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                ))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.amsc_activity_certificate_result)

        // Restore path: the type, the stored name and the images come from the saved Document, and
        // the images are reloaded rather than read from saved state. The fragments are attached
        // only when MagicPresenter responds with an ArrayList; any other List type leaves the
        // screen without them.
        if (intent.hasExtra(EXTRA_RESTORE_DOCUMENT)) {
            isFromRestore = true
            this.restoreDocument = intent.getParcelableExtra<Document>(EXTRA_RESTORE_DOCUMENT)!!
            certificateType = CertificateType.getCertificateType(restoreDocument.scanType)
            MagicPref.setString(this, "CURRENT_CERTIFICATE_NAME", restoreDocument.title)
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - isRestore = $isFromRestore, restoreDocument = $restoreDocument, certificateType = $certificateType")
            }
            MagicPresenter.getInstance(application).getAllImagesInDocuments(arrayListOf(restoreDocument), object : PreviewCallback {
                override fun onResponse(imageList: List<Image>) {
                    if (imageList is ArrayList) {
                        mCertificateImageList = imageList
                        initContainerFragment(savedInstanceState)
                        initToolbarFragment(savedInstanceState)
                    }
                }
            })
        } else {
            // Fresh scan: saved state takes priority over the intent, so edits such as crops
            // survive recreation. The intent's type is asserted non-null, and a missing image list
            // becomes empty.
            isFromRestore = false
            savedInstanceState?.let {
                val list = it.getParcelableArrayList<Image>(SAVE_INSTANCE_CERTIFICATE_LIST)
                mCertificateImageList = list!!
                certificateType = CertificateType.getCertificateType(it.getInt(SAVE_INSTANCE_CERTIFICATE_TYPE))
            } ?: run {
                val certificateType = intent.getSerializableExtra(EXTRA_CERTIFICATE_TYPE) as? CertificateType
                this.certificateType = certificateType!!
                mCertificateImageList = intent.getParcelableArrayListExtra<Image>(EXTRA_CERTIFICATE_IMAGES) ?: arrayListOf()
            }

            // A fresh scan stores an empty name, where the restore path stores the document title.
            MagicPref.setString(this, "CURRENT_CERTIFICATE_NAME", "")

            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - isRestore = $isFromRestore, certificateType = $certificateType, certificateImageList = ${getCertificateImageList()}")
            }
            initContainerFragment(savedInstanceState)
            initToolbarFragment(savedInstanceState)
        }

        // Restores the annotated image after recreation. On the restore path the fragment may not
        // be attached yet; then only the field is set and nothing is shown.
        savedInstanceState?.getParcelable<Image>(EXTRA_ANNOTATE_IMAGE)?.let {
            mFakeImageForAnnotate = it
            certificateResultFragment?.showAnnotateResult(MagicFileHelper.getImageToShow(it).path)
        }

        // Each button is looked up by id and skipped if it is absent from the layout.
        findViewById<LinearLayout>(R.id.amsc_certificate_result_crop)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_certificate_result_annotate)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_certificate_result_water)?.setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_certificate_result_share)?.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing cancels pending io work, so no callback touches the destroyed activity. The
        // share pipeline is in this container too.
        mDisposables.dispose()
    }

    /**
     * Back never finishes directly; it asks for confirmation through exit().
     */
    override fun onBackPressed() {
        exit()
    }

    /**
     * The fresh-scan branch of onCreate reads the list and type back. The restore branch ignores
     * both and reloads from the document, but it does restore the annotated image.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(SAVE_INSTANCE_CERTIFICATE_LIST, getCertificateImageList())
        outState.putInt(SAVE_INSTANCE_CERTIFICATE_TYPE, certificateType.ordinal)
        outState.putParcelable(EXTRA_ANNOTATE_IMAGE, mFakeImageForAnnotate)

        super.onSaveInstanceState(outState)
    }

    /**
     * Returns the path of the image to export, or null when the result fragment is missing. An
     * annotated image is decoded and copied into a mutable ARGB_8888 bitmap so the watermark and
     * slogan can be drawn on it, and the copy is recycled once createWaterAndSloganBitmap returns.
     * Without one, the fragment merges its pages. It must run off the main thread, as the share
     * pipeline ensures.
     */
    @WorkerThread
    fun getExportBitmap(): String? {
        return certificateResultFragment?.let { fragment ->
            val fakeImage = mFakeImageForAnnotate
            if (fakeImage != null) {
                val path = MagicFileHelper.getImageFile(fakeImage).path
                val src = fragment.decodeBitmap(path)
                val dst = src.copy(Bitmap.Config.ARGB_8888, true)
                val result = fragment.createWaterAndSloganBitmap(dst)
                dst.recycle()
                result
            } else {
                fragment.getMergeBitmap(true)
            }
        }
    }
}
