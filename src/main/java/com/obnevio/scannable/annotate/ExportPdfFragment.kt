/*
 * Shows a full-screen dialog of export targets for one PDF and routes each tap to a note save, a
 * share channel, or a copy to the phone. On creation it registers the PDF with the recent list
 * through MagicPresenter. Each emitted document starts resetPdfFilePath, which copies the file
 * into the merge directory in the background and repoints pdfFilePath; only after that job
 * finishes does the one-time saveToYxbj run. Share taps pass through onClick, exportAndShare, an
 * account check and an optional phone-binding check, then exportTo, which sets a pending flag that
 * onResume turns into a success dialog. Sticky RxBus messages close the loading dialog, and
 * onDestroyView deletes the merged copy.
 */
package com.obnevio.scannable.annotate

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.BindingMobileCallback
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.share.ExportSuccessDialog
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scannable.share.ShareChannelMapper
import com.obnevio.scannable.toolpage.ToolFeature
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.logging.LogForest
import com.obnevio.rxbus.RxBus
import scanner.api.ScannerApi
import scannable.access.ScannerActions
import java.io.File
import io.reactivex.android.schedulers.AndroidSchedulers

open class ExportPdfFragment : BaseFullScreenDialogFragment(), View.OnClickListener {
	/**
	 * Set in onCreateView from saved state or the EXTRA_PDF_FILE_PATH argument, or else an empty
	 * string, and later replaced by the merged copy's path. Being lateinit, reading it before
	 * onCreateView throws.
	 */
	private lateinit var pdfFilePath: String
	/**
	 * Given by create4 or restored from the bundle. When it is null, resetPdfFilePath and
	 * updateDocumentTarget return early.
	 */
	private var pdfDocument: Document? = null
	/**
	 * Holds the most recently shown loading dialog. hideProgressDialog clears it only after
	 * dismissing one that is showing.
	 */
	private var progressDialog: OcrLoadingDialog? = null
	/**
	 * Saved and restored with instance state, so the automatic note save happens at most once
	 * across recreation.
	 */
	private var savedToYxbj: Boolean = false
	/**
	 * Handle of the background copy started by resetPdfFilePath. The recent-list callback joins it
	 * so that saveToYxbj reads the updated path.
	 */
	private var resetPathJob: Job? = null
	/**
	 * This flag and the QQ flag below are set by exportTo before it hands off to the share
	 * channel. onResume reads them when the user returns.
	 */
	private var pendingWechatSuccess: Boolean = false
	private var pendingQqSuccess: Boolean = false
	/**
	 * Holds the addPdfToRecent subscription, which is disposed in onDestroy.
	 */
	private val disposables = CompositeDisposable()
	// 导出埋点 category，由调用方传入
	private var trackCategory: String = "pdf_export"

	// 文件大小校验，返回true表示通过（微信上限 10MB，QQ 图片上限 5MB）
	private fun checkFileSizeLimit(adjustedFileType: FileType, shareTo: MagicShareTo, newPathList: ArrayList<String>): Boolean {
		// A WECHAT share of a single path fails when the file exceeds 10485760 bytes (10 × 1024 ×
		// 1024). For example, an 11,000,000-byte file returns false.
		var showCallSystemShareTip = newPathList.size == 1 && shareTo == MagicShareTo.WECHAT && File(newPathList[0]).length() > 10485760L
		// The 5242880-byte QQ limit applies only to FileType.IMAGE. exportTo passes FileType.FILE,
		// so QQ shares from there never hit this branch.
		if (adjustedFileType == FileType.IMAGE && shareTo == MagicShareTo.QQ && File(newPathList[0]).length() > 5242880L) {
			showCallSystemShareTip = true
		}
		if (showCallSystemShareTip) {
			if (LogForest.isLoggable(Log.INFO, null)) {
				LogForest.log(Log.INFO, null, null, "checkFileSizeLimit file too large showCallSystemShareTip")
			}
			return false
		}
		return true
	}

	override fun onAttach(context: Context) {
		super.onAttach(context)
	}

	override fun onClick(v: View?) {
		if (v == null) {
			return
		}

		// When UiUtil.checkTwice returns true, the tap is dropped before any tracking or export.
		if (UiUtil.checkTwice()) {
			return
		}

		// Each button maps to one MagicShareTo and logs its own click event. Unknown ids are
		// treated as OTHERS and log the same event name.
		val shareTo: MagicShareTo = when (v.id) {
			R.id.amsc_export_via_wechat -> {
				TrackingHelper.trackEvent(trackCategory, "click_export_to_wechat", "")
				MagicShareTo.WECHAT
			}

			R.id.amsc_export_via_qq -> {
				TrackingHelper.trackEvent(trackCategory, "click_export_to_qq", "")
				MagicShareTo.QQ
			}

			R.id.amsc_export_via_evernote -> {
				TrackingHelper.trackEvent(trackCategory, "click_save_to_yxbj", "")
				MagicShareTo.NOTE
			}

			R.id.amsc_export_via_others -> {
				TrackingHelper.trackEvent(trackCategory, "click_export_to_others", "")
				MagicShareTo.OTHERS
			}

			else -> {
				TrackingHelper.trackEvent(trackCategory, "click_export_to_others", "")
				MagicShareTo.OTHERS
			}
		}
		exportAndShare(shareTo)
	}

	private fun registerPdfToRecent() {
		// Needs both an attached activity and a data URI on its intent. Without either, nothing is
		// registered, and the path reset and the automatic note save never run.
		val app = activity?.application ?: return
		val pdfSourceUri = activity?.intent?.data ?: return
		val document = pdfDocument
		// Observed on the main thread so that the callback can write pdfDocument and call into the
		// activity.
		val disposable = MagicPresenter.getInstance(app)
			.addPdfToRecent(document, pdfSourceUri)
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(
				{ mergeDocument: Document? ->
					pdfDocument = mergeDocument
					// Uses the document just emitted, so the copy is keyed to its guid and title.
					resetPdfFilePath()
					val pathJob = resetPathJob
					// The flag is kept in the saved state and keeps saveToYxbj from running again when
					// addPdfToRecent emits more than once.
					lifecycleScope.launch(Dispatchers.Main) {
						// If resetPdfFilePath returned early, pathJob is whatever an earlier
						// emission left, or null, in which case the join is skipped.
						pathJob?.join()
						if (!savedToYxbj) {
							saveToYxbj()
							savedToYxbj = true
						}
					}
					(activity as? ExportPdfActivity)?.apply {
						this.setDocument(this@ExportPdfFragment.pdfDocument)
						startLoadPdfFile()
					}
				},
				{ error: Throwable ->
					if (LogForest.isLoggable(Log.ERROR, null)) {
						LogForest.log(Log.ERROR, null, null, "magic - addPdfToRecent exception: $error")
					}
				})
		disposables.add(disposable)
	}

	/**
	 * Only the FEATURE_CONVERT_TO_PDF flow gets a title: the file name of pdfFilePath, so
	 * "/a/merge/Report.pdf" gives "Report.pdf". Any other feature, a host that is not
	 * ExportPdfActivity, or an exception yields an empty string.
	 */
	private fun getShareTitle(): String {
		try {
			val exportActivity = activity as? ExportPdfActivity ?: return ""
			if (exportActivity.getFeatureType() == ToolFeature.FEATURE_CONVERT_TO_PDF) {
				return File(pdfFilePath).name ?: PreviewInfo.getCommonDocName(exportActivity)
			}
		} catch (error: Throwable) {
			if (LogForest.isLoggable(Log.ERROR, null)) {
				LogForest.log(Log.ERROR, null, null, "magic - getShareTitle exception:$error")
			}
		}
		return ""
	}

	/**
	 * There are three paths. With no account, a login dialog is shown and the export stops. With
	 * phone binding enabled, the export waits for the async binding check. Otherwise it exports at
	 * once.
	 */
	private fun checkLoginAndShare(shareTo: MagicShareTo, pathList: ArrayList<String>) {
		if (!ServiceLocator.accountManager().hasActiveAccount()) {
			DialogUtils.showLoginDialogForExport(activity, "pdf_annotation", "login_for_file_audit")
		} else if (FeatureConfig.isPhoneShareBindingEnabled()) {
			ScannerActions.verifyMobileBinding(object : BindingMobileCallback {
				override fun onSuccess(isBindPhone: Boolean) {
					if (LogForest.isLoggable(Log.INFO, null)) {
						LogForest.log(Log.INFO, null, null, "magic - isBindPhone = $isBindPhone")
					}
					if (isBindPhone) {
						exportTo(shareTo, pathList)
					} else {
						DialogUtils.showBindMobileDialog(activity, "pdf_annotation")
					}
				}

				// A failed binding check only shows a toast; nothing is exported.
				override fun onError() {
					ToastUtils.makeToast(com.evernote.android.multishotcamera.R.string.amsc_one_click_login_network_unavailable, 1).show()
				}
			})
		} else {
			exportTo(shareTo, pathList)
		}
	}

	/**
	 * With no dialog, or one that is not showing, nothing happens and the field is left as it is.
	 */
	private fun hideProgressDialog() {
		val dialog = progressDialog
		if (dialog != null && dialog.isShowing) {
			dialog.dismiss()
			progressDialog = null
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		isCancelable = true
		setStyle(STYLE_NORMAL, R.style.AmscFullScreenDialogFragment)
		if (savedInstanceState != null) {
			// Restored before registerPdfToRecent runs, so a recreated fragment registers the same
			// document again. The savedToYxbj value restored alongside it blocks a second note
			// save.
			pdfDocument = savedInstanceState.getParcelable(SAVE_INSTANCE_PDF_DOCUMENT)
			savedToYxbj = savedInstanceState.getBoolean(SAVE_INSTANCE_SAVED_TO_YXBJ, false)
		}
		// This runs before onCreateView has read pdfFilePath from the arguments. It relies on
		// pdfDocument having been set by create4 or the saved state, and it does nothing when the
		// activity intent has no data URI.
		registerPdfToRecent()
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = inflater.inflate(R.layout.amsc_dialog_export_shoot_doc_dynamic, container, false)
		// Pairs with the unregister in onDestroy.
		RxBus.getDefault().register(this)
		// InitData
		pdfFilePath = savedInstanceState?.getString(SAVE_INSTANCE_FILE_PATH, "") ?: arguments?.getString(EXTRA_PDF_FILE_PATH, "") ?: ""
		if (savedInstanceState != null) {
			pdfDocument = savedInstanceState.getParcelable(SAVE_INSTANCE_PDF_DOCUMENT)
		}
		// 恢复 trackCategory
		trackCategory = savedInstanceState?.getString(EXTRA_CATEGORY, "") ?: arguments?.getString(EXTRA_CATEGORY, "") ?: ""
		// Uses the same precedence as the path; an empty result from either source falls back to
		// "pdf_export".
		if (trackCategory.isEmpty()) {
			trackCategory = "pdf_export"
		}
		return view
	}

	override fun onDestroy() {
		// Dismisses the loading dialog, stops bus delivery, and cancels the recent-list
		// subscription, all before the base teardown.
		hideProgressDialog()
		RxBus.getDefault().unregister(this)
		disposables.dispose()
		super.onDestroy()
	}

	override fun onDestroyView() {
		super.onDestroyView()
		deleteShareFile()
	}

	@RxBusSubscribe(sticky = true)
	@Keep
	open fun onReceivePostStickyEvent(msg: Message) {
		if (LogForest.isLoggable(Log.INFO, null)) {
			LogForest.log(Log.INFO, null, null, "magic - onReceivePostStickyEvent , $msg")
		}
		if (msg.obj === ShareChannel.WECHAT) {
			val newPathList = ArrayList<String>().apply {
				add(pdfFilePath)
			}
			if (newPathList.isEmpty()) {
				return
			}
			ScannerActions.shareFile(requireActivity(), newPathList[0])
		} else if (msg.obj == "com.obnevio.scannable.action.SAVE_NOTE_FINISH") {
			hideProgressDialog()
			updateDocumentTarget(MagicShareTo.NOTE)
		} else if (msg.obj == "com.obnevio.scannable.action.SAVE_NOTE_FAILED") {
			hideProgressDialog()
		}
		// 移除粘性事件
		RxBus.getDefault().removeStickyEvent(msg.javaClass)
	}

	override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// Only a GRANTED STORAGE result resumes saveToAlbum; the request code is not checked.
		val permissionResult = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
		if (permissionResult == PermissionManager.PermissionState.GRANTED) {
			saveToAlbum()
		}
	}

	override fun onResume() {
		super.onResume()
		// Each flag is cleared after its dialog is shown, so the dialog appears once. If no
		// activity is attached, the method returns and the flag stays set.
		if (pendingQqSuccess) {
			ExportSuccessDialog(activity ?: return, ShareChannel.QQ, true, scanFileType = getScanFileType(), needCleanPreviewInfo = true).show()
			pendingQqSuccess = false
		}
		if (pendingWechatSuccess) {
			ExportSuccessDialog(activity ?: return, ShareChannel.WECHAT, true, scanFileType = getScanFileType(), needCleanPreviewInfo = true)
					.show()
			pendingWechatSuccess = false
		}
	}

	override fun onSaveInstanceState(outState: Bundle) {
		// Writes the keys read in onCreate and onCreateView. pdfFilePath must already be
		// initialised, which it is once onCreateView has run.
		outState.putString(SAVE_INSTANCE_FILE_PATH, pdfFilePath)
		outState.putParcelable(SAVE_INSTANCE_PDF_DOCUMENT, pdfDocument)
		outState.putBoolean(SAVE_INSTANCE_SAVED_TO_YXBJ, savedToYxbj)
		// 保存 trackCategory
		outState.putString(EXTRA_CATEGORY, trackCategory)
		super.onSaveInstanceState(outState)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)
		requireView().findViewById<LinearLayout>(R.id.amsc_export_via_evernote).setOnClickListener(this)
		requireView().findViewById<LinearLayout>(R.id.amsc_export_via_wechat).setOnClickListener(this)
		requireView().findViewById<LinearLayout>(R.id.amsc_export_via_qq).setOnClickListener(this)
		// 设置导到手机的按钮样式
		val albumTv = requireView().findViewById<TextView?>(R.id.amsc_export_via_album_tv)
		albumTv?.setText(com.evernote.android.multishotcamera.R.string.amsc_export_to_phone)
		albumTv?.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(requireContext(), R.drawable.amsc_ic_export_to_phone), null, null)
		// The album button is not a MagicShareTo target, so it has its own listener, which repeats
		// the checkTwice guard before calling saveToAlbum.
		requireView().findViewById<LinearLayout?>(R.id.amsc_export_via_album)?.setOnClickListener {
			if (!UiUtil.checkTwice()) {
				TrackingHelper.trackEvent(trackCategory, "click_export_to_phone", "")
				saveToAlbum()
			}
		}
		requireView().findViewById<LinearLayout>(R.id.amsc_export_via_others).setOnClickListener(this)
		// The back arrow finishes the hosting activity, not just this dialog.
		requireView().findViewById<ImageView>(R.id.iv_share_channel_back).setOnClickListener {
			activity?.finish()
		}
	}

	private fun resetPdfFilePath() {
		// Takes the first image row marked Active.ACTIVE for the document's guid and copies its
		// file from the PDF directory to the merge directory as title + ".pdf". A title of "Scan
		// 1" gives "Scan 1.pdf". Without a guid, an active image, or a pdfDocument, the path stays
		// unchanged.
		val document = pdfDocument ?: return
		val docGuid = document.guid
		if (docGuid.isEmpty()) {
			return
		}
		resetPathJob = lifecycleScope.launch(Dispatchers.Default) {
			val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(docGuid)
			val activeImage = images.firstOrNull { it.active == Active.ACTIVE.ordinal }
			if (activeImage != null && pdfDocument != null) {
				val newFile = File(MagicFileHelper.getPdfDir(), activeImage.fileName)
				val mergeFile = File(MagicFileHelper.getMergeDir(), document.title + ".pdf")
				MagicFileHelper.copyFile(newFile, mergeFile)
				withContext(Dispatchers.Main) {
					// Written on Main so that click handlers on the UI thread read the new path.
					pdfFilePath = mergeFile.path
				}
			}
		}
	}

	private fun deleteShareFile() {
		// Runs in the background, and runCatching absorbs IO errors or an uninitialised path. Only
		// paths containing "merge" are deleted, which leaves a caller's own file in place.
		lifecycleScope.launch(Dispatchers.Default) {
			runCatching {
				val shareFile = File(pdfFilePath)
				if (shareFile.exists() && shareFile.path.contains("merge")) {
					shareFile.delete()
				}
			}
		}
	}

	/**
	 * Builds a one-element list from the current pdfFilePath. NOTE goes straight to exportTo,
	 * which does its own account check; other targets pass through checkLoginAndShare.
	 */
	private fun exportAndShare(shareTo: MagicShareTo) {
		val newPathList = ArrayList<String>().apply {
			add(pdfFilePath)
		}
		if (newPathList.isEmpty()) {
			ToastUtils.showLong(R.string.amsc_pick_image_first)
			return
		}
		if (shareTo == MagicShareTo.NOTE) {
			exportTo(shareTo, newPathList)
		} else {
			checkLoginAndShare(shareTo, newPathList)
		}
	}

	@SuppressLint("CheckResult")
	private fun saveToAlbum() {
		val permission = Permission.STORAGE
		val permissionManager = PermissionManager.get()
		if (!permissionManager.hasPermission(permission)) {
			permissionManager.requestPermissionAsyncInActivity(permission, activity)
			return
		}
		lifecycleScope.launch(Dispatchers.Main) {
			runCatching {
				showProgressDialog()
				val newPathList = ArrayList<String>().apply {
					add(pdfFilePath)
				}
				if (newPathList.isEmpty()) {
					ToastUtils.showLong(R.string.amsc_pick_image_first)
					return@launch
				}
				AddToPhoneTask(newPathList, ::notifyExportSaved, FileType.PDF).start(this@ExportPdfFragment)
			}.onFailure {
				if (LogForest.isLoggable(Log.ERROR, null)) {
					LogForest.log(Log.ERROR, null, null, "magic - saveToAlbum exception :$it")
				}
				hideProgressDialog()
			}
		}
	}

	private fun notifyExportSaved() {
		// The success dialog is posted to the UI thread. The merged copy stays for later shares
		// and is removed in onDestroyView.
		activity?.runOnUiThread {
			showExportSuccess()
		}
	}

	private fun saveToYxbj() {
		// Skipped when there is no account or the SAVE_TO_YXBJ preference is false (it defaults to
		// true). pdfFilePath is read at call time, which is why the caller waits on resetPathJob
		// first.
		if (!ServiceLocator.accountManager().hasActiveAccount()) {
			return
		}
		if (MagicPref.getBoolean(context, "SAVE_TO_YXBJ", true)) {
			val exportModel = ExportModel().apply {
				filePath = pdfFilePath
			}
			val title = getShareTitle()
			val list = arrayListOf(exportModel)
			ScannerApi.ScannerApiHolder.get().saveNote(
				list,
				title,
				EXTRA_PDF_EDIT_AUTO,
				false,
				true
			)
		}
	}

	private fun getScanFileType(): ScanFileType? {
		// The conversion flow reports COMMON, and every other feature uses the shared PreviewInfo
		// value. A host that is not ExportPdfActivity gives null.
		val exportActivity = activity as? ExportPdfActivity ?: return null
		return if (exportActivity.getFeatureType() == ToolFeature.FEATURE_CONVERT_TO_PDF) {
			ScanFileType.COMMON
		} else {
			PreviewInfo.scanFileType
		}
	}

	private fun showExportSuccess() {
		val currentActivity = activity
		// When the activity is missing or finishing, both the dismiss and the success dialog are
		// skipped.
		if (currentActivity != null && !currentActivity.isFinishing) {
			hideProgressDialog()
			ExportSuccessDialog(
				currentActivity,
				ShareChannel.ALBUM,
				isCerti = false,
				addToRecent = false,
				FileType.PDF,
				getScanFileType(),
				true
			).show()
		}
	}

	private fun showProgressDialog() {
		val currentActivity = activity ?: return
		if (currentActivity.isFinishing || currentActivity.isDestroyed) {
			return
		}
		// Each call creates a new dialog and replaces the field.
		progressDialog = OcrLoadingDialog(currentActivity)
		progressDialog!!.show()
	}

	private fun exportTo(shareTo: MagicShareTo, newPathList: ArrayList<String>) {
		// NOTE requires an account: without one it logs tracking events and launches login; with
		// one it shows the loading dialog and returns, leaving the SAVE_NOTE sticky messages to
		// close it. Other targets set their pending flag and record the target, then either share
		// or, when the size check fails, clear both flags and offer the limit dialog.
		when (shareTo) {
			MagicShareTo.NOTE -> {
				if (!ServiceLocator.accountManager().hasActiveAccount()) {
					ScanTracker.trackCertiAction("click_save_to_note")
					TrackingHelper.trackEvent("scannable", "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
					AppHelper.launchLoginOrToast(requireActivity(), "save_to_yxbj")
					return
				}
				showProgressDialog()
				// 保存到印象笔记
				val title = getShareTitle()
				ScannerActions.shareImages(newPathList, title, "pdf_edit")
				return
			}

			MagicShareTo.WECHAT -> {
				pendingWechatSuccess = true
			}

			MagicShareTo.QQ -> {
				pendingQqSuccess = true
			}

			else -> {
				// OTHERS and any remaining targets clear both flags, so a stale flag from an
				// earlier share shows no dialog.
				pendingWechatSuccess = false
				pendingQqSuccess = false
			}
		}
		// The target is recorded before the size check, so it is kept even when the share is
		// redirected.
		updateDocumentTarget(shareTo)
		val sizeOk = checkFileSizeLimit(FileType.FILE, shareTo, newPathList)
		if (!sizeOk) {
			pendingWechatSuccess = false
			pendingQqSuccess = false
			showExportLimitDialog(newPathList)
			return
		}
		
		val shareChannel = ShareChannelMapper.toShareChannel(shareTo)
		ScannerActions.shareFiles(activity, shareChannel, newPathList, FileType.PDF)
	}

	private fun updateDocumentTarget(shareTo: MagicShareTo) {
		// Needs an attached activity and a document, and passes MagicPresenter a one-element list
		// with the chosen target.
		val app = activity?.application ?: return
		val document = pdfDocument ?: return
		val documents = ArrayList<Document>().apply {
			add(document)
		}
		MagicPresenter.getInstance(app).updateDocumentList(documents, shareTo, null)
	}

	private fun showExportLimitDialog(newPathList: ArrayList<String>) {
		val currentActivity = activity ?: return
		if (currentActivity.isFinishing || currentActivity.isDestroyed) {
			return
		}
		// Confirming sends the same paths through the OTHERS channel. The dialog has no other
		// button that exports.
		AlertDialog.Builder(requireActivity())
			.setMessage(com.evernote.android.multishotcamera.R.string.amsc_convert_export_limit)
			.setCancelable(true)
			.setPositiveButton(com.evernote.android.multishotcamera.R.string.amsc_confirm) { _: DialogInterface?, _: Int ->
				val shareChannel = ShareChannelMapper.toShareChannel(MagicShareTo.OTHERS)
				ScannerActions.shareFiles(activity, shareChannel, newPathList, FileType.PDF)
			}
			.create()
			.show()
	}

	companion object Factory {
		private const val EXTRA_PDF_FILE_PATH = "extra_pdf_file_path"
		/**
		 * Not a bundle key: it is passed as an argument to saveNote.
		 */
		private const val EXTRA_PDF_EDIT_AUTO = "pdf_edit_auto"
		private const val EXTRA_CATEGORY = "extra_category"
		private const val SAVE_INSTANCE_PDF_DOCUMENT = "SAVE_INSTANCE_PDF_DOCUMENT"
		private const val SAVE_INSTANCE_FILE_PATH = "save_instance_file_path"
		private const val SAVE_INSTANCE_SAVED_TO_YXBJ = "save_instance_saved_to_yxbj"

		/**
		 * The document is set on the instance, not in arguments, so a recreated fragment gets it
		 * back only from saved state.
		 */
		fun create4(filePath: String, pdfDocument: Document?, trackCategory: String): ExportPdfFragment {
			return ExportPdfFragment().apply {
				this.pdfDocument = pdfDocument
				arguments = Bundle().apply {
					putString(EXTRA_PDF_FILE_PATH, filePath)
					// 传入埋点 category，由调用方指定
					putString(EXTRA_CATEGORY, trackCategory)
				}
			}
		}
	}
}
