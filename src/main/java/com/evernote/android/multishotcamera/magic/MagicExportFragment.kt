/*
 * Runs the export panel of a certificate result screen: the user picks JPG or PDF output, sets a
 * watermark switch, and sends the export image to the album, a note or a share channel. The host
 * activity must be a CertificateResultActivity, which supplies the export image path through
 * getExportBitmap and is asked to hide the panel or change its slogan. A target click fetches that
 * path off the main thread, then runs login, mobile-binding and audit checks for every target but
 * NOTE, converts to PDF if chosen, and hands the files to the camera connector. Share results are
 * remembered in flags and turned into success dialogs in onResume, while note saves close their
 * progress dialog when sticky RxBus messages arrive.
 */
package com.evernote.android.multishotcamera.magic

import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.Keep
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.task.AddToAlbumTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.util.ToastUtils
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.selroria.EventTracker
import com.obnevio.scannable.R
import com.obnevio.scannable.connector.IAppCameraConnector
import com.obnevio.scannable.note.AuditImageHelper
import com.obnevio.scannable.note.AutoSaveNoteManager
import pdfexport.PdfCallback
import pdfexport.PdfExporter
import com.obnevio.scannable.share.ExportSuccessDialog
import com.obnevio.scannable.share.ShareChannel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import app.logging.LogForest
import java.net.SocketException
import java.net.UnknownHostException

/**
 * Serves as the click listener for the five export-target rows bound in initView; the file-type
 * rows, album row, cancel button and watermark switch use their own lambdas.
 */
open class MagicExportFragment : BaseFragment(), View.OnClickListener {

    /**
     * Set by showProgressDialog and cleared by hideProgressDialog once dismissed; the audit, PDF,
     * auto-save and note-save paths all share this one field.
     */
    private var mProgressDialog: OcrLoadingDialog? = null
    /**
     * Set just before a WECHAT share is handed to the connector; the next onResume shows the
     * WECHAT success dialog and resets it, so the dialog appears once per share.
     */
    private var mShowShareToWeChatSuccessDialog = false
    /**
     * Same pattern as the WECHAT flag, for the QQ channel.
     */
    private var mShowShareToQQSuccessDialog = false
    /**
     * Same pattern as the WECHAT flag, for the EMAIL channel.
     */
    private var mShowShareToEmailSuccessDialog = false
    /**
     * Written by initData, saveToAlbum and getMergeBitmap and read by the sticky-event handler and
     * the auto save; reading it before the first write throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var imagePath: String
    /**
     * Chosen output format: IMAGE until initView loads the saved type, then changed by the JPG and
     * PDF rows; AUTO is exported as IMAGE.
     */
    private var mFileType: FileType = FileType.IMAGE

    /**
     * Holds the subscriptions made by saveToAlbum, getMergeBitmap and checkAudit.
     */
    private val mDisposables = CompositeDisposable()

    companion object {

        // Argument key that newInstance writes and initData reads.
        const val EXTRA_FILE_PATH = "extra_file_path"
        const val TAG = "MagicExportFragment"

        // Puts filePath into the arguments bundle, which the platform keeps when the fragment is
        // recreated, so initData can still read it afterwards.
        fun newInstance(filePath: String): MagicExportFragment {
            val fragment = MagicExportFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_FILE_PATH, filePath)
            fragment.arguments = bundle
            return fragment
        }
    }

    /** Returns the shared camera connector, creating it from the application on first use. */
    private fun cameraConnector(): IAppCameraConnector {
        if (IAppCameraConnector.Holder.connector == null) {
            // The application object is cast to IAppCameraConnector.Factory, so the app class must
            // implement it or this throws ClassCastException; later calls reuse the stored
            // connector.
            IAppCameraConnector.Holder.connector =
                (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        return IAppCameraConnector.Holder.connector!!
    }

    /**
     * Dismisses and drops the dialog only while it is showing; called after the audit, after PDF
     * export, on note-save events and in onDestroy.
     */
    private fun hideProgressDialog() {
        if (mProgressDialog != null && (mProgressDialog as OcrLoadingDialog).isShowing) {
            (mProgressDialog as OcrLoadingDialog).dismiss()
            mProgressDialog = null
        }
    }

    /**
     * Reads EXTRA_FILE_PATH on an io thread, then on the main thread stores it as imagePath and
     * tries the automatic note save. A missing or empty argument takes the error branch, which
     * only logs, so imagePath stays unset and no auto save runs.
     */
    private fun initData() {
        CompositeDisposable().add(
            Observable.create<String> { e ->
                val args: Bundle? = arguments
                // The "" default turns a missing key into an empty string, and the safe call turns
                // absent arguments into null; isNullOrEmpty below rejects both.
                val path = args?.getString(EXTRA_FILE_PATH, "")

                if (path.isNullOrEmpty()) {
                    e.onError(Throwable("path can not be null"))
                } else {
                    e.onNext(path)
                    e.onComplete()
                }
            }.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(
                {
                    // Must be assigned before handleAutoSaveToYXBJ, which builds its one-item path
                    // list from imagePath.
                    imagePath = it
                    handleAutoSaveToYXBJ()
                }, { throwable ->
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(
                            Log.ERROR, null, null,
                            "magic - " + "MagicExportFragment throwable: ${throwable.message}"
                        )
                    }
                }
            )
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.amsc_fragment_export, container, false)

        // Registration lets onReceivePostStickyEvent receive sticky messages; onDestroy
        // unregisters.
        RxBus.getDefault().register(this)

        // Starts the asynchronous path read; its result comes back later on the main thread, after
        // this view is returned.
        initData()
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // onActivityCreated runs after onViewCreated, so the tip visibility set here replaces the
        // one initView chose from the saved file type.
        initWxQQEmailSwitch()
    }

    /**
     * Shows or hides the WECHAT, QQ and EMAIL rows and the channel tip together, based on the
     * connector's isChannelHidden.
     */
    private fun initWxQQEmailSwitch() {
        val connector = cameraConnector()
        if (connector.isChannelHidden()) {
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_wechat)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_qq)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_email)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.amsc_export_tip_channel)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_wechat)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_qq)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout>(R.id.amsc_export_via_email)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.amsc_export_tip_channel)?.visibility = View.VISIBLE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    /**
     * Restores the saved file type into the two selection marks and the tip, then binds the
     * file-type rows, the five target rows, the cancel and album buttons and the watermark switch.
     * With JPG selected the tip is shown; with PDF it is hidden.
     */
    private fun initView() {
        mFileType = PreviewInfo.loadFileType(requireContext())
        when (mFileType) {
            // AUTO is drawn the same as IMAGE, and getMergeBitmap also exports it as IMAGE.
            FileType.AUTO -> updateSelectedFileType()
            FileType.IMAGE -> {
                requireView().findViewById<TextView>(R.id.amsc_export_tip_channel).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.amsc_export_select_jpg).isSelected =
                    true
                requireView().findViewById<ImageView>(R.id.amsc_export_select_pdf).isSelected =
                    false
            }
            FileType.PDF -> {
                requireView().findViewById<TextView>(R.id.amsc_export_tip_channel).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.amsc_export_select_pdf).isSelected =
                    true
                requireView().findViewById<ImageView>(R.id.amsc_export_select_jpg).isSelected =
                    false
            }
            else -> {}
        }
        // A file-type row changes the marks, the tip and mFileType only; this handler does not
        // persist the choice through PreviewInfo.
        requireView().findViewById<LinearLayout>(R.id.amsc_export_pdf_ll)
            .setOnClickListener {
                EventTracker.track("certi", "click_pdf_file_format", "")
                requireView().findViewById<TextView>(R.id.amsc_export_tip_channel).visibility =
                    View.GONE
                requireView().findViewById<ImageView>(R.id.amsc_export_select_pdf).isSelected =
                    true
                requireView().findViewById<ImageView>(R.id.amsc_export_select_jpg).isSelected =
                    false
                mFileType = FileType.PDF
            }
        requireView().findViewById<LinearLayout>(R.id.amsc_export_jpg_ll)
            .setOnClickListener {
                EventTracker.track("certi", "click_jpg_file_format", "")
                requireView().findViewById<TextView>(R.id.amsc_export_tip_channel).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.amsc_export_select_jpg).isSelected =
                    true
                requireView().findViewById<ImageView>(R.id.amsc_export_select_pdf).isSelected =
                    false
                mFileType = FileType.IMAGE
            }

        // These five rows share onClick, which maps the view id to a MagicShareTo target.
        val exportEvernote = requireView().findViewById<LinearLayout>(R.id.amsc_export_via_evernote)
        exportEvernote.setOnClickListener(this)
        val exportWechat = requireView().findViewById<LinearLayout>(R.id.amsc_export_via_wechat)
        exportWechat.setOnClickListener(this)
        val exportQQWechat = requireView().findViewById<LinearLayout>(R.id.amsc_export_via_qq)
        exportQQWechat.setOnClickListener(this)
        val exportEmail = requireView().findViewById<LinearLayout>(R.id.amsc_export_via_email)
        exportEmail.setOnClickListener(this)
        val exportOthers = requireView().findViewById<LinearLayout>(R.id.amsc_export_via_others)
        exportOthers.setOnClickListener(this)

        requireView().findViewById<ImageView>(R.id.amsc_export_cancel)
            .setOnClickListener {
                // The cast throws ClassCastException if the fragment is hosted by any other
                // activity.
                val certificateResultActivity = activity as CertificateResultActivity
                certificateResultActivity.hideExportFragment()
            }

        requireView().findViewById<LinearLayout>(R.id.amsc_export_via_album)
            .setOnClickListener {
                // The click is ignored whenever UiUtil.checkTwice returns true.
                if (!UiUtil.checkTwice()) {
                    EventTracker.track("certi", "click_export_to_album", "")
                    saveToAlbum()
                }
            }

        // Logged-in users see the saved WATER_MARK_SWITCH value (default on); logged-out users
        // always start with the switch on.
        val addWaterMark = cameraConnector().isLoggedIn()
        if (addWaterMark) {
            val isWaterMarkSwitchOn = MagicPref.getBoolean(requireContext(), "WATER_MARK_SWITCH", true)
            requireView().findViewById<Switch>(R.id.item_switch_button).isChecked =
                isWaterMarkSwitchOn
        } else {
            requireView().findViewById<Switch>(R.id.item_switch_button).isChecked = true
        }

        requireView().findViewById<Switch>(R.id.item_switch_button)
            .setOnCheckedChangeListener { _, isChecked ->
                val noWaterMark = cameraConnector().user()?.removeWaterMark ?: false
                // Turning the switch off without that right is refused: it is set back on and the
                // upgrade dialog opens.
                if (!isChecked && noWaterMark != true) {
                    // Setting it back to true fires this listener again with isChecked true, which
                    // takes the else branch, saves true and tracks "open".
                    requireView().findViewById<Switch>(R.id.item_switch_button).isChecked = true
                    showUpgradeDialog()
                } else {
                    // Saved and passed to the activity so the stored flag and the shown slogan
                    // match the switch.
                    MagicPref.setBooleanUseCommit(
                        requireContext(),
                        "WATER_MARK_SWITCH",
                        isChecked
                    )
                    val certificateResultActivity = activity as CertificateResultActivity
                    certificateResultActivity.changeSloganState(isChecked)
                    val statePara = if (isChecked) "open" else "close"
                    EventTracker.track("certi", "click_watermark", statePara)
                }
            }
    }

    /**
     * Each set flag shows one success dialog for its channel and is then cleared, so returning
     * from a share shows the dialog once.
     */
    override fun onResume() {
        super.onResume()
        if (mShowShareToQQSuccessDialog) {
            activity?.let { ExportSuccessDialog(it, ShareChannel.QQ).show() } ?: return
            mShowShareToQQSuccessDialog = false
        }
        if (mShowShareToWeChatSuccessDialog) {
            activity?.let { ExportSuccessDialog(it, ShareChannel.WECHAT).show() } ?: return
            mShowShareToWeChatSuccessDialog = false
        }
        if (mShowShareToEmailSuccessDialog) {
            activity?.let { ExportSuccessDialog(it, ShareChannel.EMAIL).show() } ?: return
            mShowShareToEmailSuccessDialog = false
        }
    }

    /**
     * Closes any open loading dialog and stops RxBus delivery to this fragment.
     */
    override fun onDestroy() {
        super.onDestroy()

        hideProgressDialog()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Maps the clicked row to a MagicShareTo target and tracks it; the only other row bound to
     * this listener is amsc_export_via_others, which becomes OTHERS.
     */
    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        val exportTo = when (v.id) {
            R.id.amsc_export_via_wechat -> {
                EventTracker.track("certi", "click_export_to_wechat", "")
                MagicShareTo.WECHAT
            }
            R.id.amsc_export_via_qq -> {
                EventTracker.track("certi", "click_export_to_qq", "")
                MagicShareTo.QQ
            }
            R.id.amsc_export_via_email -> {
                EventTracker.track("certi", "click_export_to_mail", "")
                MagicShareTo.EMAIL
            }
            R.id.amsc_export_via_evernote -> {
                EventTracker.track("certi", "click_save_to_note", "")
                MagicShareTo.NOTE
            }
            else -> {
                EventTracker.track("certi", "click_export_to_others", "")
                MagicShareTo.OTHERS
            }
        }

        // All targets, NOTE included, go through getMergeBitmap to fetch the current export path
        // first.
        getMergeBitmap(exportTo)
    }

    /**
     * Creates and shows a new dialog only while the host activity is neither finishing nor
     * destroyed; otherwise mProgressDialog keeps its previous value.
     */
    private fun showProgressDialog() {
        val activity = this.activity
        if (null != activity) {
            if (!activity.isFinishing && !activity.isDestroyed) {
                mProgressDialog = OcrLoadingDialog(activity)
                mProgressDialog?.show()
            }
        }
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    open fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "onReceivePostStickyEvent , $msg")
        }
        if (PreviewInfo.scanFileType == ScanFileType.COMMON) {
            return
        }
        when (msg.obj) {
            ShareChannel.WECHAT -> {
                // The list always holds exactly one path, imagePath, and only paths[0] is shared.
                val paths = arrayListOf<String>().apply { add(imagePath) }
                if (paths.isEmpty()) {
                    return
                }

                cameraConnector().shareImageToWechat(requireActivity(), paths[0])
            }
            "com.obnevio.scannable.action.SAVE_NOTE_FINISH" -> hideProgressDialog()
            "com.obnevio.scannable.action.SAVE_NOTE_FAILED" -> hideProgressDialog()
        }
        // Removing the sticky event after handling it keeps it from being delivered again.
        RxBus.getDefault().removeStickyEvent(msg.javaClass)
    }

    /**
     * Without storage permission it requests it and returns; onRequestPermissionsResult calls this
     * again on GRANTED. With permission it fetches the export path off the main thread and hands
     * it to AddToAlbumTask, whose completion Runnable posts the ALBUM success dialog to the UI
     * thread.
     */
    private fun saveToAlbum() {
        val permissionManager = PermissionManager.get()
        val isGranted = permissionManager.hasPermission(Permission.STORAGE)

        if (!isGranted) {
            // The request is made through the activity, and this call ends the method; saving
            // waits for the permission result.
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE, requireActivity())
            return
        }

        if (isGranted) {
            mDisposables.add(
                Observable.create<String> { e ->
                    val certificateResultActivity = activity as CertificateResultActivity
                    val bitmap = certificateResultActivity.getExportBitmap()

                    if (null == bitmap) {
                        e.onError(Throwable("path can not be null"))
                    } else {
                        e.onNext(bitmap)
                        e.onComplete()
                    }
                }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                    // The fetched path replaces imagePath, so a later sticky WECHAT share uses
                    // this exported file.
                    imagePath = it
                    AddToAlbumTask(imagePath,
                        Runnable {
                            requireActivity().runOnUiThread {
                                ExportSuccessDialog(
                                    requireActivity(),
                                    ShareChannel.ALBUM
                                ).show()
                            }
                        }).start(this)
                }, {
                    // A null path from getExportBitmap ends here as a long failure toast.
                    ToastUtils.makeToast(
                        com.evernote.android.multishotcamera.R.string.amsc_merge_file_failed,
                        Toast.LENGTH_LONG
                    ).show()
                })
            )
        }
    }

    /**
     * Fetches the export path from the activity on an io thread, then picks the route on the main
     * thread. NOTE goes straight to shareOrSaveToYxbj without login, mobile or audit checks; every
     * other target goes through checkLoginAndMobile first. A null path shows the merge-failed
     * toast.
     */
    private fun getMergeBitmap(exportTo: MagicShareTo) {
        mDisposables.add(
            Observable.create<String> { e ->
                val certificateResultActivity = activity as CertificateResultActivity
                val bitmap = certificateResultActivity.getExportBitmap()

                if (null == bitmap) {
                    e.onError(Throwable("path can not be null"))
                } else {
                    e.onNext(bitmap)
                    e.onComplete()
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                imagePath = it
                val path = arrayListOf<String>().apply { add(imagePath) }
                if (path.isEmpty()) {
                    ToastUtils.show(R.string.ocr_toast_please_select_one_item, Toast.LENGTH_SHORT)
                    return@subscribe
                }

                // Example: a saved AUTO type is sent on as IMAGE, so no PDF conversion happens and
                // the one image path is shared as is.
                var fileType = mFileType
                if (mFileType == FileType.AUTO) {
                    fileType = FileType.IMAGE
                }
                if (exportTo == MagicShareTo.NOTE) {
                    shareOrSaveToYxbj(exportTo, fileType, path)
                } else {
                    checkLoginAndMobile(exportTo, fileType, path)
                }
            }, {
                ToastUtils.makeToast(
                    com.evernote.android.multishotcamera.R.string.amsc_merge_file_failed,
                    Toast.LENGTH_LONG
                ).show()
            })
        )
    }

    /**
     * Logged-out users get the export login dialog and the flow stops. Logged-in users start an
     * asynchronous mobile-binding check; its callback continues to checkAudit when bound, shows
     * the bind dialog when not, and shows a network toast on error.
     */
    private fun checkLoginAndMobile(
        exportTo: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>
    ) {
        val isLoggedIn = cameraConnector().isLoggedIn()
        if (!isLoggedIn) {
            DialogUtils.showLoginDialogForExport(
                activity,
                "certi",
                "login_for_certificate_audit"
            )
        } else {
            val connector = cameraConnector()
            val callback = object : BindingMobileCallback {
                override fun onSuccess(isBindedMobile: Boolean) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - " + "audit isBindedMobile = $isBindedMobile")
                    }
                    if (isBindedMobile) {
                        checkAudit(exportTo, fileType, paths)
                    } else {
                        DialogUtils.showBindMobileDialog(activity, "certi")
                    }
                }

                override fun onError() {
                    ToastUtils.makeToast(
                        com.evernote.android.multishotcamera.R.string.amsc_one_click_login_network_unavailable,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }

            connector.checkBindMobile(callback)
        }
    }

    /**
     * Uploads the images with AuditImageHelper under a progress dialog and handles the result on
     * the main thread; the dialog is closed on both success and error. Socket and unknown-host
     * errors show the network toast, and every other error shows the audit-failed dialog.
     */
    private fun checkAudit(exportTo: MagicShareTo, fileType: FileType, paths: ArrayList<String>) {
        showProgressDialog()
        // Makes sure the connector is set up before the audit upload starts.
        cameraConnector()
        val disposable = AuditImageHelper().upload(paths, fileType)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "audit passed = $it")
            }
            hideProgressDialog()
            // A sharedResult other than 1 means the audit rejected the images, so nothing is shared or saved.
            if (it.sharedResult == 1) {
                shareOrSaveToYxbj(exportTo, fileType, paths)
            } else {
                DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
            }
                }, {
            hideProgressDialog()
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - " + "audit error ${it.message}")
            }
            it.printStackTrace()

            if (it is SocketException || it is UnknownHostException) {
                ToastUtils.makeToast(
                    com.evernote.android.multishotcamera.R.string.amsc_one_click_login_network_unavailable,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                DialogUtils.showAuditFailedDialog(activity, "login_for_bind_mobile")
            }
                })
        mDisposables.add(disposable)
    }

    /**
     * For PDF, the image paths are merged by PdfExporter under a progress dialog; on success the
     * same list is cleared and refilled with the single PDF path, e.g. ["/x.jpg"] becomes
     * ["/x.pdf"], before saving or sharing. A PDF failure shows a toast and stops. Other types
     * pass the list through unchanged.
     */
    private fun shareOrSaveToYxbj(
        exportTo: MagicShareTo,
        fileType: FileType,
        paths: ArrayList<String>
    ) {
        if (fileType == FileType.PDF) {
            showProgressDialog()
            PdfExporter.exportPdf(requireActivity(),
                paths,
                object : PdfCallback {
                    override fun onSuccess(path: String) {
                        hideProgressDialog()
                        // The list is changed in place, so the caller's list object now holds only
                        // the PDF path.
                        paths.clear()
                        paths.add(path)
                        handleRealSaveToYxbjOrShare(exportTo, paths, fileType)
                    }

                    override fun onFail(throwable: Throwable) {
                        hideProgressDialog()
                        ToastUtils.show(R.string.amsc_toast_generate_pdf_fail, Toast.LENGTH_SHORT)
                    }
                })
        } else {
            handleRealSaveToYxbjOrShare(exportTo, paths, fileType)
        }
    }

    /**
     * NOTE saves through the connector, or sends logged-out users to signIn with tracking. Every
     * other target sets its success flag and shares through the connector on the matching
     * ShareChannel.
     */
    private fun handleRealSaveToYxbjOrShare(
        exportTo: MagicShareTo,
        paths: ArrayList<String>,
        fileType: FileType
    ) {
        when (exportTo) {
            MagicShareTo.NOTE -> {
                if (!cameraConnector().isLoggedIn()) {
                    EventTracker.track("certi", "click_save_to_note", "")
                    EventTracker.track(
                        "scannable",
                        "click_signin_save_to_YXBJ",
                        "yx-scannable-savesuccessful"
                    )
                    cameraConnector().signIn(requireActivity(), "save_to_yxbj")
                    return
                }
                // Closed by hideProgressDialog when a SAVE_NOTE_FINISH or SAVE_NOTE_FAILED sticky
                // message reaches onReceivePostStickyEvent.
                showProgressDialog()
                val connector = cameraConnector()
                connector.saveNote(paths)
            }
            else -> {
                when (exportTo) {
                    MagicShareTo.WECHAT -> mShowShareToWeChatSuccessDialog = true
                    MagicShareTo.QQ -> mShowShareToQQSuccessDialog = true
                    MagicShareTo.EMAIL -> mShowShareToEmailSuccessDialog = true
                    else -> {
                        // OTHERS clears all three flags, so onResume shows no success dialog after
                        // a generic share.
                        mShowShareToWeChatSuccessDialog = false
                        mShowShareToQQSuccessDialog = false
                        mShowShareToEmailSuccessDialog = false
                    }
                }
                val connector = cameraConnector()
                // WECHAT, QQ and EMAIL keep their channel; any other target is shared as
                // ShareChannel.OTHERS.
                val shareChannel = when(exportTo) {
                    MagicShareTo.WECHAT -> ShareChannel.WECHAT
                    MagicShareTo.QQ -> ShareChannel.QQ
                    MagicShareTo.EMAIL -> ShareChannel.EMAIL
                    else -> ShareChannel.OTHERS
                }
                connector.shareFiles(activity, shareChannel, paths, fileType)
            }
        }
    }

    /**
     * Runs once initData has the argument path: only for logged-in users, and only while
     * SAVE_TO_YXBJ (default true) is set, the image is saved as a note through AutoSaveNoteManager
     * under a progress dialog.
     */
    private fun handleAutoSaveToYXBJ() {
        val connector = cameraConnector()
        if (!connector.isLoggedIn()) {
            return
        }

        val isTriggerSaveToYXBJ =
            MagicPref.getBoolean(context, "SAVE_TO_YXBJ", true)
        if (isTriggerSaveToYXBJ) {
            val path = arrayListOf<String>().apply { add(imagePath) }

            // Uses the saved file type from PreviewInfo, not mFileType, so the JPG and PDF rows do
            // not change what the auto save uses.
            val fileType = PreviewInfo.loadFileType(context)
            showProgressDialog()
            AutoSaveNoteManager.saveNoteAutomatically(requireActivity(), path, fileType, "scan_export")
        }
    }

    /**
     * Opens only while attached to an activity; its upgrade action passes that same activity and
     * the "remove_watermark" source to the connector.
     */
    private fun showUpgradeDialog() {
        val self = activity
        if (self != null) {
            ScannerUpgradeDialog(
                self,
                ScannerUpgradeDialog.UpgradeType.SWITCH_EXPORT,
                object : ScannerUpgradeDialog.UpgradeListener {
                    override fun upgrade() {
                        val connector = cameraConnector()
                        connector.upgrade(self, "remove_watermark")
                    }
                }
            ).show()
        }
    }

    /**
     * Acts only for AUTO: marks JPG, clears PDF and shows the tip, matching the IMAGE layout.
     */
    private fun updateSelectedFileType() {
        if (mFileType == FileType.AUTO) {
            requireView().findViewById<ImageView>(R.id.amsc_export_select_jpg).isSelected = true
            requireView().findViewById<ImageView>(R.id.amsc_export_select_pdf).isSelected = false
            requireView().findViewById<TextView>(R.id.amsc_export_tip_channel).visibility = View.VISIBLE
        }
    }

    /**
     * Resolves only the STORAGE result; GRANTED retries saveToAlbum, and any other state leaves
     * the export unfinished with no message.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val result = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
        when (result) {
            PermissionManager.PermissionState.GRANTED -> saveToAlbum()
            else -> {}
        }
    }
}
