/*
 * Runs the export screen for scanned pages, where the user picks pages from a horizontal thumbnail
 * list, chooses JPG or PDF, toggles the watermark and slogan, and saves the pages to a note or the
 * album or shares them through a channel. Page data comes from MagicPresenter into
 * handleRefreshList, which selects every page and starts the automatic note save. A channel export
 * runs checkLoginAndMobile, then startShare, which calls getFilePathList on an io thread to write
 * composed copies of the pages, then checkAudit (or, for NOTE, shareOrSaveToYxbj directly), then
 * an optional PDF merge, and finally handleRealSaveToYxbjOrShare hands the paths to the connector.
 * The activity and its adapter share mSelectedItems, and IAppCameraConnector.Holder.connector is
 * created lazily from the application object before each use. RxJava subscriptions are collected
 * in mDisposables and disposed, together with the RxBus registration, in onDestroy.
 */
package com.evernote.android.multishotcamera.magic

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewCallback
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.task.AddToAlbumTask
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.ImageMerge
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R as ScannableR
import com.obnevio.scannable.ScannableTracker
import com.obnevio.scannable.connector.IAppCameraConnector
import com.obnevio.scannable.note.AuditImageHelper
import com.obnevio.scannable.note.AuditResponseBean
import com.obnevio.scannable.note.AutoSaveNoteManager
import pdfexport.PdfCallback
import pdfexport.PdfExporter
import com.obnevio.scannable.share.ExportSuccessDialog
import com.obnevio.scannable.share.ShareChannel
import com.obnevio.scanner.ScannerPaymentActivity

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import com.evernote.Evernote
import app.logging.LogForest

import java.net.UnknownHostException
import java.util.concurrent.Callable

/**
 * Activity that listens for clicks on the five channel buttons (note, WECHAT, QQ, email, others)
 * through onClick and receives sticky RxBus Message events in onReceivePostStickyEvent; the album
 * button and the format rows use their own lambdas.
 */
class MagicExportActivity : BetterFragmentActivity(), View.OnClickListener {

    /**
     * Created in onCreate before loadDataFromDb and initView, so the list callback and the
     * select-all toggle normally find it set; most uses still null-check it.
     */
    private var mAdapter: ImageAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    /**
     * Non-null only when the launching intent carries a non-empty "extra_watermark" string; while
     * it is set, getFilePathList always writes composed copies, even with the slogan switch off.
     */
    private var mWaterMarkDrawable: WaterMarkDrawable? = null

    /**
     * Holds the IMAGE default only until initView loads the stored choice; AUTO stays unresolved
     * until startShare picks IMAGE or PDF from the page count.
     */
    private var mFileType = FileType.IMAGE

    /**
     * Set in handleRealSaveToYxbjOrShare just before the connector shares to that channel;
     * onResume shows the matching success dialog and clears the flag, so each share produces at
     * most one dialog on the next resume.
     */
    private var mShowShareToWeChatSuccessDialog = false
    private var mShowShareToQQSuccessDialog = false
    private var mShowShareToEmailSuccessDialog = false

    /**
     * Shared with ImageAdapter, which reads it for the check marks and changes it on item clicks;
     * exports keep its order, so a page that is deselected and selected again is appended and
     * moves to the end of the exported set.
     */
    private val mSelectedItems = ArrayList<Image>()

    /**
     * Only the latest dialog is kept here; hideProgressDialog dismisses it and nulls the field
     * only while it is showing.
     */
    private var mProgressDialog: OcrLoadingDialog? = null

    /**
     * Holds every RxJava subscription started here; disposing it in onDestroy stops result
     * callbacks that touch dialogs and views after the activity is gone.
     */
    private val mDisposables = CompositeDisposable()


    /**
     * Sends the prepared files for an audit before a non-note share; only a pass goes on to
     * shareOrSaveToYxbj, while a rejection or any non-network error shows the audit-failed dialog
     * and drops the share. Both callbacks hide the progress dialog shown at the start.
     */
    private fun checkAudit(shareTo: MagicShareTo, fileType: FileType, pathList: ArrayList<String>) {
        showProgressDialog()
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        // 确保连接器已初始化
        IAppCameraConnector.Holder.connector!!
        // observeOn moves both callbacks to the main thread, which they need because they open
        // dialogs and toasts.
        val disposable = AuditImageHelper().upload(pathList, fileType).observeOn(AndroidSchedulers.mainThread()).subscribe(
                Consumer<AuditResponseBean> { auditResponseBean ->
                    // A sharedResult of 1 means the audit passed.
                    val isPass = auditResponseBean.sharedResult == 1
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - audit passed = $isPass")
                    }
                    hideProgressDialog()
                    if (isPass) {
                        shareOrSaveToYxbj(shareTo, fileType, pathList)
                    } else {
                        DialogUtils.showAuditFailedDialog(this@MagicExportActivity, "login_for_bind_mobile")
                    }
                },
                Consumer<Throwable> { throwable ->
                    hideProgressDialog()
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "magic - audit error ${throwable.message}")
                    }
                    throwable.printStackTrace()
                    // An UnknownHostException gets the network-unavailable toast instead of the
                    // audit-failed dialog, so being offline is not reported as a rejected file.
                    if (throwable is UnknownHostException) {
                        ToastUtils.makeToast(R.string.amsc_one_click_login_network_unavailable, Toast.LENGTH_LONG).show()
                    } else {
                        DialogUtils.showAuditFailedDialog(this@MagicExportActivity, "login_for_bind_mobile")
                    }
                })
        mDisposables.add(disposable)
    }

    /**
     * Gate for every channel except NOTE: a signed-out user gets the login dialog and nothing is
     * exported; a signed-in user goes to startShare either at once or, when needsMobileBinding is
     * true, only after checkBindMobile confirms a bound phone.
     */
    private fun checkLoginAndMobile(shareTo: MagicShareTo) {
        // 没有登录的话，弹出登录提示框
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        if (!IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
            DialogUtils.showLoginDialogForExport(this, "file", "login_for_file_audit")
            return
        }
        // 已登录，然后检查有没有手机，如果没有则弹出提示框
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        if (IAppCameraConnector.Holder.connector!!.needsMobileBinding()) {
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            // The check is asynchronous, so startShare copies mSelectedItems only when onSuccess
            // arrives and sees any selection changes made while waiting.
            IAppCameraConnector.Holder.connector!!.checkBindMobile(object : BindingMobileCallback {
                override fun onSuccess(isBindedMobile: Boolean) {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - audit isBindedMobile = $isBindedMobile")
                    }
                    if (isBindedMobile) {
                        startShare(shareTo)
                    } else {
                        DialogUtils.showBindMobileDialog(this@MagicExportActivity, "file")
                    }
                }

                override fun onError() {
                    ToastUtils.makeToast(R.string.amsc_one_click_login_network_unavailable, Toast.LENGTH_LONG).show()
                }
            })
        } else {
            startShare(shareTo)
        }
    }

    /**
     * 1.创建水印和标语合成后的图片
     */
    private fun createWaterAndSloganBitmap(bitmap: Bitmap): String? {
        // 1.水印处理
        val drawable = mWaterMarkDrawable
        // Each merge replaces sourceBitmap only when it returns non-null, so a failed step falls
        // back to the previous stage; for example, if the watermark merge succeeds and the slogan
        // merge returns null, the saved file has only the watermark.
        var sourceBitmap = bitmap
        if (drawable != null) {
            // The watermark drawable is rendered at the page's own width and height, so the
            // overlay spans the whole page.
            val waterBitmap = ImageMerge.drawableToBitmap(drawable, sourceBitmap.width, sourceBitmap.height)
            val tempBitmap = ImageMerge.mergeWaveMarkBitmap(waterBitmap, sourceBitmap)
            if (tempBitmap != null) {
                sourceBitmap = tempBitmap
            }
        }
        // 2.标语处理
        if (MagicPref.getBoolean(this, "WATER_MARK_SWITCH", true)) {
            // Blocking fetch; this method runs only through getFilePathList, which every caller
            // subscribes on Schedulers.io(), so it stays off the main thread.
            val sloganBitmap = SloganHelper.getSloganSync(resources)
            if (sloganBitmap != null) {
                val tempBitmap = ImageMerge.mergeSloganBitmap(this, sloganBitmap, sourceBitmap)
                if (tempBitmap != null) {
                    sourceBitmap = tempBitmap
                }
            }
        }
        // 将文件保存到本地
        val tmp = ImageMerge.saveImage(sourceBitmap)
        // The returned path points at a newly written file, not the stored page, so the originals
        // are never modified by composition.
        return tmp.path
    }

    /**
     * 2.创建水印和标语处理后的图片路径
     */
    private fun createWaterAndSloganFilePath(pathList: ArrayList<String>, image: Image) {
        // Any Exception for one page is printed and that page is skipped, so the returned list can
        // be shorter than the selection; errors that are not Exceptions still escape to the
        // caller.
        try {
            val path = MagicFileHelper.getImageToShow(image).path
            val option = BitmapFactory.Options()
            // The first decode reads only the dimensions into option; with inSampleSize 1 the
            // second decode loads the page at full resolution.
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(path, option)
            option.inSampleSize = 1
            option.inJustDecodeBounds = false
            // Asks the decoder for a mutable bitmap, which is then passed to the merge helpers.
            option.inMutable = true
            val tmpDst = BitmapFactory.decodeFile(path, option)
            val tempFilePath = createWaterAndSloganBitmap(tmpDst)
            // By this point the composed copy has been written to disk, so the decoded page is
            // recycled to free its pixels before the next page is decoded.
            tmpDst.recycle()
            if (tempFilePath != null) {
                pathList.add(tempFilePath)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared by the back arrow, the cancel button and onBackPressed; passing 0 to
     * overridePendingTransition turns off the closing animation.
     */
    private fun exit() {
        setResult(RESULT_OK)
        finish()
        overridePendingTransition(0, 0)
    }


    /**
     * 获取图片路径（处理水印和标语）
     */
    private fun getFilePathList(items: List<Image>): ArrayList<String> {
        // 获取水印是否开启
        val isOpenWatermark = MagicPref.getBoolean(this, "WATER_MARK_SWITCH", true)
        // Original files are used only when there is no watermark drawable and the slogan switch
        // is off; in every other case each page is recomposed. For example, with no drawable and
        // the switch on, each page gets only the slogan.
        val pathList = ArrayList<String>()
        if (mWaterMarkDrawable == null && !isOpenWatermark) {
            // 1.没有水印的处理逻辑
            for (image in items) {
                pathList.add(MagicFileHelper.getImageToShow(image).absolutePath)
            }
        } else {
            // 2.有水印或标语时，将图片合成重新保存到本地
            for (image in items) {
                createWaterAndSloganFilePath(pathList, image)
            }
        }
        return pathList
    }

    /**
     * Runs after each list refresh and quietly saves the current selection as a note when the user
     * is signed in and the "SAVE_TO_YXBJ" preference (default true) is on; an empty selection
     * skips it.
     */
    private fun handleAutoSaveToYXBJ() {
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        if (!IAppCameraConnector.Holder.connector!!.isLoggedIn()) return
        if (MagicPref.getBoolean(this, "SAVE_TO_YXBJ", true)) {
            if (mSelectedItems.isEmpty()) return
            showProgressDialog()
            // Copying the selection keeps the background composition unaffected by clicks made
            // while it runs.
            val items = ArrayList(mSelectedItems)
            val disposable = Single.fromCallable(Callable { this.getFilePathList(items) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer<ArrayList<String>> { pathList ->
                                val fileType = PreviewInfo.loadFileType(this@MagicExportActivity)
                                // This success path leaves the progress dialog open;
                                // onReceivePostStickyEvent hides it when an
                                // ACTION_SAVE_NOTE_FINISH or ACTION_SAVE_NOTE_FAILED message
                                // arrives. The file type comes from PreviewInfo, not from the
                                // user's mFileType choice.
                                AutoSaveNoteManager.saveNoteAutomatically(this, pathList, fileType, "scan_export")
                            },
                            Consumer<Throwable> { throwable ->
                                hideProgressDialog()
                                throwable.printStackTrace()
                            })
            mDisposables.add(disposable)
        }
    }

    /**
     * Final hand-off to the connector. NOTE requires a signed-in user: otherwise it starts sign-in
     * and returns, dropping the prepared paths, so the user must export again. Every other target
     * sets its success-dialog flag and shares the files.
     */
    private fun handleRealSaveToYxbjOrShare(shareTo: MagicShareTo, pathList: ArrayList<String>, fileType: FileType) {
        when (shareTo) {
            MagicShareTo.NOTE -> {
                // 检查登录
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                if (!IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
                    ScannableTracker.trackEvent("scannable",
                            "click_signin_save_to_YXBJ",
                            "yx-scannable-savesuccessful")
                    if (IAppCameraConnector.Holder.connector == null) {
                        IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                    }
                    IAppCameraConnector.Holder.connector!!.signIn(this, "save_to_yxbj")
                    return
                }
                // 保存笔记
                showProgressDialog()

                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                IAppCameraConnector.Holder.connector!!.saveNote(pathList)
            }
            else -> {
                // Only the flag for the chosen channel is set and the others keep their values;
                // any other target clears all three, so no success dialog follows a share to
                // OTHERS.
                when (shareTo) {
                    MagicShareTo.WECHAT -> mShowShareToWeChatSuccessDialog = true
                    MagicShareTo.QQ -> mShowShareToQQSuccessDialog = true
                    MagicShareTo.EMAIL -> mShowShareToEmailSuccessDialog = true
                    else -> {
                        mShowShareToWeChatSuccessDialog = false
                        mShowShareToQQSuccessDialog = false
                        mShowShareToEmailSuccessDialog = false
                    }
                }
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                val connector = IAppCameraConnector.Holder.connector!!
                // 批量分享
                val channel =  when (shareTo) {
                    MagicShareTo.WECHAT -> ShareChannel.WECHAT
                    MagicShareTo.QQ -> ShareChannel.QQ
                    MagicShareTo.EMAIL -> ShareChannel.EMAIL
                    else -> ShareChannel.OTHERS
                }
                connector.shareFiles(this,channel,pathList,fileType)
            }
        }
    }

    /**
     * Can run after the activity has started closing, so the guard stops the list from touching
     * views then. A refresh resets the selection to every loaded page.
     */
    private fun handleRefreshList(imageList: List<Image>) {
        if (isFinishing || isDestroyed) return
        mSelectedItems.clear()
        mSelectedItems.addAll(imageList)
        // Only with an adapter present are the thumbnails, labels and format refreshed and the
        // automatic note save started.
        if (mAdapter != null) {
            mAdapter!!.imageList.clear()
            mAdapter!!.imageList.addAll(imageList)
            mAdapter!!.notifyDataSetChanged()
            updateSelectedState()
            updateSelectedFileType()
            handleAutoSaveToYXBJ()
        }
    }

    /**
     * Can be called more than once, because a dialog that is not showing is left alone.
     */
    private fun hideProgressDialog() {
        if (mProgressDialog?.isShowing == true) {
            mProgressDialog?.dismiss()
            mProgressDialog = null
        }
    }

    /**
     * Wires the screen and applies the stored format; it runs after loadDataFromDb is started, so
     * the format highlight may be set before the page list arrives and is set again by
     * handleRefreshList.
     */
    private fun initView() {
        findViewById<ImageView>(ScannableR.id.amsc_export_back)?.setOnClickListener { exit() }
        findViewById<ImageView>(ScannableR.id.amsc_export_cancel)?.setOnClickListener { exit() }

        findViewById<TextView>(ScannableR.id.amsc_export_select)?.setOnClickListener {
            mAdapter?.let {
                // When every page is selected the button clears the selection; otherwise it
                // selects all pages in list order, which becomes the export order.
                if (mSelectedItems.size == it.itemCount) {
                    mSelectedItems.clear()
                    it.notifyDataSetChanged()
                    updateSelectedState()
                } else {
                    mSelectedItems.clear()
                    mSelectedItems.addAll(it.imageList)
                    it.notifyDataSetChanged()
                    updateSelectedState()
                }
            }
        }

        // For AUTO, updateSelectedFileType highlights the format from the list size; if no pages
        // have loaded yet the size is 0, so PDF is highlighted until the refresh calls it again.
        mFileType = PreviewInfo.loadFileType(this)
        when (mFileType) {
            FileType.AUTO -> updateSelectedFileType()
            FileType.IMAGE -> {
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                // The channel tip shows only for the image format, and only when the connector
                // does not hide channels.
                if (IAppCameraConnector.Holder.connector!!.isChannelHidden()) {
                    findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.GONE
                } else {
                    findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.VISIBLE
                }
                findViewById<ImageView>(ScannableR.id.amsc_export_select_jpg).isSelected = true
                findViewById<ImageView>(ScannableR.id.amsc_export_select_pdf).isSelected = false
            }
            FileType.PDF -> {
                findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.GONE
                findViewById<ImageView>(ScannableR.id.amsc_export_select_pdf).isSelected = true
                findViewById<ImageView>(ScannableR.id.amsc_export_select_jpg).isSelected = false
            }
            else -> {}
        }
        // Choosing a format by hand replaces AUTO for the rest of the screen's life, so startShare
        // no longer picks the format from the page count.
        findViewById<LinearLayout>(ScannableR.id.amsc_export_pdf_ll).setOnClickListener {
            findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.GONE
            findViewById<ImageView>(ScannableR.id.amsc_export_select_pdf).isSelected = true
            findViewById<ImageView>(ScannableR.id.amsc_export_select_jpg).isSelected = false
            mFileType = FileType.PDF
            ScannableTracker.trackEvent("scannable",
                    "click_pdf_file_format",
                    "file_scan_ocr_result")
        }
        findViewById<LinearLayout>(ScannableR.id.amsc_export_jpg_ll).setOnClickListener {
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            if (IAppCameraConnector.Holder.connector!!.isChannelHidden()) {
                findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.GONE
            } else {
                findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.VISIBLE
            }
            findViewById<ImageView>(ScannableR.id.amsc_export_select_jpg).isSelected = true
            findViewById<ImageView>(ScannableR.id.amsc_export_select_pdf).isSelected = false
            mFileType = FileType.IMAGE
            ScannableTracker.trackEvent("scannable",
                    "click_jpg_file_format",
                    "file_scan_ocr_result")
        }
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_evernote).setOnClickListener(this@MagicExportActivity)
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_wechat).setOnClickListener(this@MagicExportActivity)
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_qq).setOnClickListener(this@MagicExportActivity)
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_email).setOnClickListener(this@MagicExportActivity)
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_others).setOnClickListener(this@MagicExportActivity)
        findViewById<LinearLayout>(ScannableR.id.amsc_export_via_album).setOnClickListener {
            // A click is ignored when UiUtil.checkTwice returns true.
            if (!UiUtil.checkTwice()) {
                ScannableTracker.trackEvent("scannable",
                        "click_export_to_album",
                        "file_scan")
                saveToAlbum()
            }
        }
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        // A signed-out user always sees the switch on, whatever the stored preference says.
        if (IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
            findViewById<Switch>(ScannableR.id.item_switch_button).isChecked = MagicPref.getBoolean(this, "WATER_MARK_SWITCH", true)
        } else {
            findViewById<Switch>(ScannableR.id.item_switch_button).isChecked = true
        }
        findViewById<Switch>(ScannableR.id.item_switch_button).setOnCheckedChangeListener { _, isChecked ->
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            // Signed-out users cannot change the switch: it is set back on and the upgrade dialog
            // opens.
            if (!IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
                findViewById<Switch>(ScannableR.id.item_switch_button).isChecked = true
                showUpgradeDialog()
                return@setOnCheckedChangeListener
            }
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            // A missing user object counts as not allowed to remove the watermark.
            val removeWaterMark = IAppCameraConnector.Holder.connector!!.user()
                    ?.removeWaterMark ?: false
            // Switching on is always allowed for a signed-in user, but switching off needs
            // removeWaterMark; for example, a signed-in user without it who turns the switch off
            // sees it turn back on and gets the upgrade dialog.
            if (!isChecked && !removeWaterMark) {
                findViewById<Switch>(ScannableR.id.item_switch_button).isChecked = true
                showUpgradeDialog()
                return@setOnCheckedChangeListener
            }
            // The same "WATER_MARK_SWITCH" key is read at export time by getFilePathList and
            // createWaterAndSloganBitmap, so the new value applies to the next export.
            MagicPref.setBooleanUseCommit(this@MagicExportActivity, "WATER_MARK_SWITCH", isChecked)
            // Updates the slogan overlay on the thumbnails so the preview matches what will be
            // exported.
            mAdapter?.changeSloganState(isChecked)
            val action = if (isChecked) "open" else "close"
            ScannableTracker.trackEvent("certi",
                    "click_watermark", action)
        }
        initWxQQEmailSwitch()
    }

    /**
     * Shows or hides the WECHAT, QQ and email buttons and the channel tip together, according to
     * the connector's isChannelHidden.
     */
    private fun initWxQQEmailSwitch() {
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
        }
        if (IAppCameraConnector.Holder.connector!!.isChannelHidden()) {
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_wechat)?.visibility = View.GONE
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_qq)?.visibility = View.GONE
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_email)?.visibility = View.GONE
            findViewById<TextView>(ScannableR.id.amsc_export_tip_channel)?.visibility = View.GONE
        } else {
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_wechat)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_qq)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ScannableR.id.amsc_export_via_email)?.visibility = View.VISIBLE
            findViewById<TextView>(ScannableR.id.amsc_export_tip_channel)?.visibility = View.VISIBLE
        }
    }

    /**
     * The response goes to handleRefreshList, which checks on its own whether the activity is
     * still alive.
     */
    private fun loadDataFromDb() {
        MagicPresenter.getInstance(application)
                .getPreviewImageList(object : PreviewCallback {
                    override fun onResponse(imageList: List<Image>) {
                        handleRefreshList(imageList)
                    }
                })
    }

    @SuppressLint("CheckResult")
    private fun saveToAlbum() {
        // Saves the selected pages to the album in image form, whatever format is chosen; an empty
        // selection only shows a toast.
        if (mSelectedItems.isEmpty()) {
            ToastUtils.show(R.string.amsc_nothing_selected, Toast.LENGTH_SHORT)
            return
        }
        var accept = PermissionManager.get().hasPermission(Permission.STORAGE)
        // Without storage permission the request is started and this call ends;
        // onRequestPermissionsResult calls saveToAlbum again, which checks the permission once
        // more.
        if (!accept) {
            PermissionManager.get().requestPermissionAsyncInActivity(Permission.STORAGE,this)
            return
        }
        if (accept) {
            val items = ArrayList(mSelectedItems)
            // Pages are composed on an io thread, just as for a channel export, so the album
            // copies carry the same watermark and slogan.
            val disposable = Single.fromCallable(Callable { this.getFilePathList(items) })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            Consumer<ArrayList<String>> { pathList ->
                                val addToAlbumTask = AddToAlbumTask(pathList, Runnable {
                                    // runOnUiThread moves the success dialog to the main thread,
                                    // whichever thread AddToAlbumTask runs the Runnable on; the
                                    // isFinishing check skips the dialog once the screen is
                                    // closing.
                                    runOnUiThread {
                                        if (!isFinishing) {
                                            ExportSuccessDialog(this, ShareChannel.ALBUM).show()
                                        }
                                    }
                                })
                                addToAlbumTask.start(this)
                            },
                            Consumer<Throwable> { throwable ->
                                throwable.printStackTrace()
                            })
            mDisposables.add(disposable)
        }
    }

    /**
     * For PDF, the pages are first merged into one file and pathList is changed in place to hold
     * only that file; for example, three page paths become one PDF path. A failed merge shows a
     * toast and nothing is shared or saved.
     */
    private fun shareOrSaveToYxbj(shareTo: MagicShareTo, fileType: FileType, pathList: ArrayList<String>) {
        if (fileType == FileType.PDF) {
            showProgressDialog()
            PdfExporter.exportPdf(this, pathList, object : PdfCallback {
                override fun onSuccess(pdfFilePath: String) {
                    hideProgressDialog()
                    pathList.clear()
                    pathList.add(pdfFilePath)
                    handleRealSaveToYxbjOrShare(shareTo, pathList, fileType)
                }

                override fun onFail(error: Throwable) {
                    hideProgressDialog()
                    ToastUtils.show(ScannableR.string.amsc_toast_generate_pdf_fail, Toast.LENGTH_SHORT)
                }
            })
        } else {
            handleRealSaveToYxbjOrShare(shareTo, pathList, fileType)
        }
    }

    /**
     * No dialog is created once the activity is finishing or destroyed; each call creates a new
     * dialog and stores it in mProgressDialog.
     */
    private fun showProgressDialog() {
        if (isFinishing || isDestroyed) return
        mProgressDialog = OcrLoadingDialog(this)
        mProgressDialog?.show()
    }

    /**
     * The upgrade button opens the payment screen with the "remove_watermark" offer; its result
     * comes back to onActivityResult under REQUEST_CODE_UPGRADE.
     */
    private fun showUpgradeDialog() {
        ScannerUpgradeDialog(this,
                ScannerUpgradeDialog.UpgradeType.SWITCH_EXPORT,
                object : ScannerUpgradeDialog.UpgradeListener {
                    override fun upgrade() {
                        if (IAppCameraConnector.Holder.connector == null) {
                            IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                        }
                        // 确保连接器已初始化
                        IAppCameraConnector.Holder.connector!!
                        val intent = Intent()
                        intent.setClass(this@MagicExportActivity, ScannerPaymentActivity::class.java)
                        intent.putExtra("EXTRA_OFFER_CODE", "remove_watermark")
                        startActivityForResult(intent, REQUEST_CODE_UPGRADE)
                    }
                }).show()
    }

    /**
     * Shared export path for every channel: copies the selection, composes the files on an io
     * thread, resolves the format, trims the list for some channels, then sends NOTE straight on
     * and audits every other channel.
     */
    private fun startShare(shareTo: MagicShareTo) {
        showProgressDialog()
        val items = ArrayList(mSelectedItems)
        val disposable = Single.fromCallable(Callable { this.getFilePathList(items) })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer<ArrayList<String>> { pathList ->
                            hideProgressDialog()
                            // An empty list means nothing was selected or every page failed to
                            // decode, so nothing is exported.
                            if (pathList.isEmpty()) {
                                ToastUtils.show(ScannableR.string.ocr_toast_please_select_one_item, Toast.LENGTH_SHORT)
                                return@Consumer
                            }

                            var fileType = mFileType
                            if (mFileType == FileType.AUTO) {
                                // AUTO counts every loaded page, not the selection: with three
                                // pages loaded and only one selected, pathSize is 3 and the export
                                // becomes a PDF of that single page.
                                val pathSize = mAdapter?.imageList?.size ?: 0
                                fileType = if (pathSize <= 1)
                                    FileType.IMAGE
                                else
                                    FileType.PDF
                            }

                            val newPathList = arrayListOf<String>()
                            // For QQ and WECHAT, an image export of several pages sends only the
                            // first; for example, four selected pages in JPG send one file, while
                            // a PDF export keeps all four for merging.
                            if ((shareTo == MagicShareTo.QQ || shareTo == MagicShareTo.WECHAT)
                                    && fileType == FileType.IMAGE && pathList.size > 1) {
                                // QQ、微信分享图片时只取第一张
                                newPathList.add(pathList[0])
                            } else {
                                newPathList.addAll(pathList)
                            }

                            if (LogForest.isLoggable(4, null)) {
                                LogForest.log(4, null, null,
                                        "magic - shareTo = $shareTo, paths = $pathList, newPathList = $newPathList")
                            }

                            // NOTE skips the audit; handleRealSaveToYxbjOrShare checks sign-in for
                            // it later.
                            if (shareTo == MagicShareTo.NOTE) {
                                shareOrSaveToYxbj(shareTo, fileType, newPathList)
                            } else {
                                checkAudit(shareTo, fileType, newPathList)
                            }
                        },
                        Consumer<Throwable> { throwable ->
                            hideProgressDialog()
                            throwable.printStackTrace()
                        })
        mDisposables.add(disposable)
    }

    /**
     * Acts only in AUTO mode and highlights the format startShare will pick: JPG for exactly one
     * loaded page, PDF otherwise.
     */
    private fun updateSelectedFileType() {
        if (mFileType == FileType.AUTO) {
            mAdapter?.let {
                val isImage = it.imageList.size == 1
                findViewById<ImageView>(ScannableR.id.amsc_export_select_jpg).isSelected = isImage
                findViewById<ImageView>(ScannableR.id.amsc_export_select_pdf).isSelected = !isImage
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                if (IAppCameraConnector.Holder.connector!!.isChannelHidden()) {
                    findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = View.GONE
                } else {
                    findViewById<TextView>(ScannableR.id.amsc_export_tip_channel).visibility = if (isImage) View.VISIBLE else View.GONE
                }
            }
        }
    }

    /**
     * Updates the selected-count text and the select-all label; with an empty list, 0 equals the
     * item count, so the label reads deselect-all.
     */
    private fun updateSelectedState() {
        findViewById<TextView>(ScannableR.id.amsc_export_selected_numbers).text =
                getString(R.string.amsc_export_selected_num, mSelectedItems.size)
        mAdapter?.let {
            if (mSelectedItems.size == it.itemCount) {
                findViewById<TextView>(ScannableR.id.amsc_export_select).setText(R.string.amsc_export_deselect_all)
            } else {
                findViewById<TextView>(ScannableR.id.amsc_export_select).setText(R.string.amsc_export_select_all)
            }
        }
    }

    /**
     * Returning from the payment screen: if the signed-in user may now remove the watermark, the
     * switch is turned off. Setting isChecked fires the switch's listener, which saves the
     * preference and updates the thumbnails.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null,
                    "magic - onActivityResult requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        }
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE_UPGRADE) {
            if (IAppCameraConnector.Holder.connector == null) {
                IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
            }
            if (IAppCameraConnector.Holder.connector!!.isLoggedIn()) {
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                val removeWaterMark = IAppCameraConnector.Holder.connector!!.user()
                        ?.removeWaterMark ?: false
                if (removeWaterMark) {
                    findViewById<Switch>(ScannableR.id.item_switch_button)?.isChecked = false
                }
            }
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * Handles the five channel buttons; nothing happens without at least one selected page. NOTE
     * goes straight to startShare, and the others pass the login and phone gate first.
     */
    override fun onClick(v: View?) {
        if (v == null) return
        if (mSelectedItems.size <= 0) {
            ToastUtils.show(ScannableR.string.ocr_toast_please_select_one_item, Toast.LENGTH_SHORT)
            return
        }
        when (v.id) {
            ScannableR.id.amsc_export_via_email -> {
                ScannableTracker.trackEvent("scannable",
                        "click_export_to_mail", "file_scan")
                checkLoginAndMobile(MagicShareTo.EMAIL)
            }
            ScannableR.id.amsc_export_via_evernote -> {
                ScannableTracker.trackEvent("scannable",
                        "click_save_to_yxbj_button", "file_scan_ocr_result")
                startShare(MagicShareTo.NOTE)
            }
            ScannableR.id.amsc_export_via_others -> {
                ScannableTracker.trackEvent("scannable",
                        "click_export_to_others", "file_scan")
                checkLoginAndMobile(MagicShareTo.OTHERS)
            }
            ScannableR.id.amsc_export_via_qq -> {
                ScannableTracker.trackEvent("scannable",
                        "click_export_to_qq", "file_scan")
                checkLoginAndMobile(MagicShareTo.QQ)
            }
            ScannableR.id.amsc_export_via_wechat -> {
                ScannableTracker.trackEvent("scannable",
                        "click_export_to_wechat", "file_scan")
                checkLoginAndMobile(MagicShareTo.WECHAT)
            }
        }
    }

    /**
     * The adapter and layout manager are set before loadDataFromDb so handleRefreshList finds
     * them; RxBus registration comes after the views are wired, because the event handler reads
     * the selection and hides the dialog.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ScannableR.layout.amsc_activity_export)
        ScannableTracker.trackEventWithParams("scannable",
                "click_export_button",
                "file_scan_ocr_result",
                hashMapOf("num" to PreviewInfo.imagesCount.toString()))

        // A missing extra is treated as empty, which leaves mWaterMarkDrawable null and the
        // thumbnails without a watermark.
        val markText = intent?.getStringExtra("extra_watermark") ?: ""
        if (markText.isNotEmpty()) {
            mWaterMarkDrawable = WaterMarkDrawable(this, markText)
        }
        mAdapter = ImageAdapter(this)
        findViewById<RecyclerView>(ScannableR.id.amsc_export_list)?.adapter = mAdapter

        // Horizontal list, not reversed.
        mLayoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        findViewById<RecyclerView>(ScannableR.id.amsc_export_list)?.layoutManager = mLayoutManager
        loadDataFromDb()
        initView()
        RxBus.getDefault().register(this)
    }


    /**
     * Hides the dialog before the window goes away, stops event delivery, drops any pending sticky
     * Message, and disposes the running subscriptions.
     */
    override fun onDestroy() {
        hideProgressDialog()
        RxBus.getDefault().unregister(this)
        RxBus.getDefault().removeStickyEvent(Message::class.java)
        mDisposables.dispose()
        super.onDestroy()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onReceivePostStickyEvent , $msg")
        }
        // Only scans of type COMMON are handled here; other types return before the sticky event
        // is removed.
        if (PreviewInfo.scanFileType !== ScanFileType.COMMON) {
            return
        }
        // msg.obj is matched against ShareChannel.WECHAT and the two action strings in the
        // companion object.
        when (msg.obj) {
            ShareChannel.WECHAT -> {
                // This WECHAT path shares the first selected page's stored file directly, without
                // watermark or slogan composition.
                val pathList = ArrayList<String>()
                for (image in mSelectedItems) {
                    pathList.add(MagicFileHelper.getImageToShow(image).absolutePath)
                }
                if (pathList.isEmpty()) return
                if (IAppCameraConnector.Holder.connector == null) {
                    IAppCameraConnector.Holder.connector = (Evernote.getInstance() as IAppCameraConnector.Factory).createConnector()
                }
                IAppCameraConnector.Holder.connector!!.shareImageToWechat(this, pathList[0])
            }
            ACTION_SAVE_NOTE_FINISH, ACTION_SAVE_NOTE_FAILED -> hideProgressDialog()
        }
        // The handled event is removed so it is not delivered again as a sticky event.
        RxBus.getDefault().removeStickyEvent(msg::class.java)
    }

    /**
     * Only a storage result is resolved; when the result's ordinal is 0, saveToAlbum runs again.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val result = PermissionManager.get().resolveResult(Permission.STORAGE, permissions, grantResults)
        if (result != null && result.ordinal == 0) {
            saveToAlbum()
        }
    }

    /**
     * Shows at most one dialog per channel flag and clears each flag, so rotating or resuming
     * again does not repeat it.
     */
    override fun onResume() {
        super.onResume()
        if (mShowShareToQQSuccessDialog) {
            ExportSuccessDialog(this, ShareChannel.QQ).show()
            mShowShareToQQSuccessDialog = false
        }
        if (mShowShareToWeChatSuccessDialog) {
            ExportSuccessDialog(this, ShareChannel.WECHAT).show()
            mShowShareToWeChatSuccessDialog = false
        }
        if (mShowShareToEmailSuccessDialog) {
            ExportSuccessDialog(this, ShareChannel.EMAIL).show()
            mShowShareToEmailSuccessDialog = false
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Holds the four views of a thumbnail row; both item layouts must define these ids, because
     * each one is stored in a non-null property.
     */
    private inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal val imageView: ImageView = itemView.findViewById(R.id.amsc_export_item_image)
        internal val selectImg: ImageView = itemView.findViewById(R.id.amsc_export_item_select)

        internal val ivWaterMark: ImageView = itemView.findViewById(R.id.ivWaterMark)
        internal val sloganImg: ImageView = itemView.findViewById(R.id.slogan)
    }

    /**
     * Adapter over the loaded pages that reads and writes the activity's mSelectedItems directly,
     * so thumbnail check marks and export selection never diverge.
     */
    private inner class ImageAdapter internal constructor(context: Context) : RecyclerView.Adapter<ImageViewHolder>() {
        var imageList = ArrayList<Image>(0)
        /**
         * Starts from the stored switch value and is changed later only through changeSloganState.
         */
        private var showSlogan = MagicPref.getBoolean(context, "WATER_MARK_SWITCH", true)
        /**
         * When the list holds exactly this many pages, rows use the centered layout.
         */
        private val SINGLE_COUNT = 1


        fun changeSloganState(open: Boolean) {
            showSlogan = open
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
            // viewType is ignored; the layout depends on the list size when the holder is created,
            // so one page gets the centered row and two or more get the regular row.
            val layoutId = if (imageList.size == SINGLE_COUNT)
                R.layout.amsc_list_item_export_center
            else
                R.layout.amsc_list_item_export
            val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
            return ImageViewHolder(view)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

        override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
            val image = imageList[position]
            // Turning off the memory cache and disk cache makes every bind read the page file
            // again, so a file rewritten at the same path shows its new content.
            Glide.with(holder.imageView)
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(GlideUtil.options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(holder.imageView)

            // 选中模式
            holder.selectImg.isSelected = mSelectedItems.contains(image)
            // 处理水印
            holder.ivWaterMark.background = mWaterMarkDrawable
            // 处理标语
            if (showSlogan) {
                // The slogan arrives through a callback, while the view is shown at once.
                SloganHelper.getSlogan(resources, object : SloganHelper.CallBack {
                    override fun onResourceReady(resource: Bitmap?) {
                        holder.sloganImg.setImageBitmap(resource)
                    }
                })
                holder.sloganImg.visibility = View.VISIBLE
            } else {
                holder.sloganImg.visibility = View.GONE
            }

            // item click
            holder.itemView.setOnClickListener {
                if (mSelectedItems.contains(image)) {
                    mSelectedItems.remove(image)
                    holder.selectImg.isSelected = false
                } else if (!mSelectedItems.contains(image)) {
                    mSelectedItems.add(image)
                    holder.selectImg.isSelected = true
                }
                updateSelectedState()
            }
        }
    }

    companion object {

        /**
         * Compared with msg.obj in onReceivePostStickyEvent; either value hides the note-save
         * progress dialog.
         */
        const val ACTION_SAVE_NOTE_FAILED = "com.obnevio.scannable.action.SAVE_NOTE_FAILED"

        const val ACTION_SAVE_NOTE_FINISH = "com.obnevio.scannable.action.SAVE_NOTE_FINISH"

        /**
         * Request code passed to startActivityForResult for the payment screen and matched in
         * onActivityResult.
         */
        const val REQUEST_CODE_UPGRADE = 0
    }
}
