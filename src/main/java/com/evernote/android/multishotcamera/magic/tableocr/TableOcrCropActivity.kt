/*
 * Extends the magic crop screen for table OCR: after a crop it shows a progress dialog and asks
 * TableOcrViewModel to recognise the image being shown. Observers registered in onCreate react to
 * the OCR result, the add-to-recent result and errors, opening TableOcrResultActivity on success
 * or showing a toast on failure. Undo asks for confirmation, then clears preview state and the
 * document's images and files on the io scheduler before returning to the camera. The tracking
 * hooks send their events under the table_cut category.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.evernote.android.multishotcamera.magic.tableocr.http.ResponseStatus
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ToastUtils
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.idscan.BottomConfirmListenerDialog
import io.reactivex.disposables.CompositeDisposable
import java.net.UnknownHostException
import app.logging.LogForest
import io.reactivex.Observable
import com.evernote.android.arch.rx.scheduler.Schedulers as MainSchedulers
import com.evernote.android.arch.rx.scheduler.Schedulers as BackgroundSchedulers

class TableOcrCropActivity : MagicCropActivity() {

    companion object {
        fun startActivity(context: Context, image: Image) {
            Intent(context, TableOcrCropActivity::class.java).apply {
                putExtra("EXTRA_IMAGE", image)
                context.startActivity(this)
            }
        }
    }

    /**
     * Null until onCreate assigns it, so any call made before then is skipped by the safe-call
     * operator.
     */
    private var viewModel: TableOcrViewModel? = null

    override fun afterCropComplete() {
        showProgressDialog(getString(R.string.amsc_loading))
        // The progress dialog stays up until an observer below dismisses it or the screen finishes
        // after a successful add to recent.
        viewModel?.ocrTableAsync(MagicFileHelper.getImageToShow(mImage).path)
    }

    override fun getTipsText(): String = getString(R.string.amsc_table_ocr_tips)

    override fun getTopTitle(): String = getString(R.string.amsc_table_ocr_type)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this, TableOcrViewModelFactory()).get(TableOcrViewModel::class.java)
        initObserve()
    }

    private fun initObserve() {
        // The pair holds the OCR response first and the value handed to addTableOcrToRecent
        // second; only a status equal to ResponseStatus.SUCCESS.code goes on, so a null response
        // or status counts as failure.
        viewModel?.ocrTableAsyncResult?.observe(this, { it ->
            val ocrResult = it.first
            if (ocrResult?.commonResponse?.status == ResponseStatus.SUCCESS.code) {
                viewModel?.addTableOcrToRecent(it.second, mImage)
            } else {
                dismissDialog()
                // Shows the server message if present, and falls back to the generic failure text
                // when the response or message is null.
                ToastUtils.showLongText(ocrResult?.commonResponse?.msg ?: getString(R.string.amsc_table_ocr_excel_fail))
            }
        })

        viewModel?.addToRecentResult?.observe(this, {
            if (it != null) {
                // The dialog is not dismissed here; finish() ends this screen once the result
                // screen is opened, and a null value does nothing.
                TableOcrResultActivity.startActivity(this, it, 1)
                finish()
            }
        })

        viewModel?.showErrorLayout?.observe(this, {
            dismissDialog()
            // An UnknownHostException, the usual error when the host cannot be resolved offline,
            // gets the network-unavailable text; every other error gets the generic failure text.
            if (it is UnknownHostException) {
                ToastUtils.showLongText(getString(R.string.amsc_one_click_login_network_unavailable))
            } else {
                ToastUtils.showLongText(getString(R.string.amsc_table_ocr_excel_fail))
            }

        })
    }

    override fun onDestroy() {
        // Disposing cancels a cleanup still in flight, so its callbacks do not call returnToCamera
        // on a destroyed activity.
        mDisposables.dispose()
        super.onDestroy()
    }

    private fun returnToCamera() {
        val intent = Intent(this, MagicCameraActivity::class.java)
        // CLEAR_TOP brings an existing camera activity forward and removes the activities above it
        // in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    override fun confirmAndExit() {
        deleteAndExit()
    }

    override fun showUndoConfirmDialog() {
        BottomConfirmListenerDialog(this, object : BottomConfirmListenerDialog.ConfirmClickListener {
            override fun clickConfirm() {
                handleCleanData()
            }
        }).show()
    }

    private var mDisposables = CompositeDisposable()
    private fun handleCleanData() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - ".plus("TableOcrCropActivity handleCleanData"))
        }
        // Database and file deletion run on the io scheduler, while the result is observed on the
        // main thread, where navigation happens.
        mDisposables.add(
            Observable.create<Unit> { emitter ->
                PreviewInfo.clearAll()
                // With no image, only the preview info is cleared and the camera is still
                // reopened.
                mImage?.let {
                    MagicDatabase.instance().imageDao().deleteImageInDoc(it.documentGuid)
                    MagicFileHelper.deleteFilesForDocument(it.documentGuid)
                }
                emitter.onNext(Unit)
                emitter.onComplete()
            }
                .subscribeOn(BackgroundSchedulers.io())
                .observeOn(MainSchedulers.mainThread())
                .subscribe({
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - ".plus("handle clean data success"))
                    }
                    returnToCamera()
                }, {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - ".plus("handle clean data failed: $it"))
                    }
                    returnToCamera()
                }))
    }

    override fun trackShow() {
        trackEvent("show_table_cut")
    }

    override fun trackAuto() {
        trackEvent("click_auto")
    }

    override fun trackRotate() {
        trackEvent("click_revolve")
    }

    override fun trackAllScope() {
        trackEvent("click_all_scope")
    }

    override fun trackEvent(action: String?) {
        // A null action is sent as an empty string, with an empty third argument.
        TrackingHelper.trackEvent("table_cut", action ?: "", "")
    }

}
