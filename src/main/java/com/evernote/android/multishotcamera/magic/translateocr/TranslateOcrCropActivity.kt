/*
 * Turns the inherited crop screen into the image-translation crop step: once cropping finishes,
 * the cropped image goes to OCR and the recognized text opens on TranslateOcrResultActivity.
 * cropComplete lets only advanced users through and shows an upgrade dialog to everyone else.
 * afterCropComplete shows a cancellable loading dialog and asks TranslateOcrViewModel to recognize
 * the image. The activity then observes two LiveData streams from that ViewModel: a recognition
 * result that opens the result screen, and an error code that is passed to OcrLimitDialogs. Two
 * intent extras, read in onCreate, decide whether the result is added to recent files and whether
 * confirmAndExit deletes the document's data before returning to the camera.
 */
package com.evernote.android.multishotcamera.magic.translateocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.evernote.android.multishotcamera.magic.towrod.dialog.ExtractingDialog
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.obnevio.library.ocr.bean.result.OcrResultBean
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

import app.launcher.OcrLimitDialogs
import app.logging.LogForest
import scannable.access.ScannerActions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 「图片翻译 - 裁切」复用 MagicCropActivity，改造点：
 * 1. 裁切完成后拿图片去 OCR
 * 2. 识别结果用 TranslateOcrResultActivity 展示
 */
class TranslateOcrCropActivity : MagicCropActivity() {

    /**
     * Replaced on each showLoadingDialog call; dismissed by both observers, by cancel, and in
     * onDestroy.
     */
    private var loadingDialog: TranslateLoadingDialog? = null

    /**
     * Assigned in onCreate; until then every ?. call on it silently does nothing.
     */
    private var viewModel: TranslateOcrViewModel? = null
    /**
     * Both flags default to true and are overwritten from the launching intent in onCreate.
     */
    private var needAddToRecent: Boolean = true
    private var exitClearImage: Boolean = true

    companion object {
        /**
         * These keys must match the ones read back with getBooleanExtra in onCreate.
         */
        private const val EXTRA_NEED_ADD_TO_RECENT = "extra_need_add_to_recent"
        private const val EXTRA_EXIT_CLEAR_IMAGE = "extra_exit_clear_image"
        const val REQUEST_CODE_UPGRADE = 0

        /**
         *
         * @param needAddToRecent 传给 OCR 结果页，是否需要将数据加入到最近使用文件夹
         *
         * @param exitClearImage 在TranslateOcrCropActivity确认关闭按钮时，是否需要将临时文件和图片delete掉
         */
        fun startActivity(context: Context, image: Image, needAddToRecent: Boolean = true, exitClearImage: Boolean = true) {
            val intent = Intent(context, TranslateOcrCropActivity::class.java).apply {
                putExtra("EXTRA_IMAGE", image)
                putExtra(EXTRA_NEED_ADD_TO_RECENT, needAddToRecent)
                putExtra(EXTRA_EXIT_CLEAR_IMAGE, exitClearImage)
            }
            context.startActivity(intent)
        }
    }

    private fun hideLoadingDialog() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    private fun initObserve() {
        // A null result or an empty wordsResult still opens the result screen, with an empty
        // string. Words are joined with no separator: "Hello" and "World" become "HelloWorld".
        viewModel?.recognitionResult?.observe(this, Observer<OcrResultBean?> {
            hideLoadingDialog()
            val text = buildString {
                if (it?.wordsResult != null && it.wordsResult?.isNotEmpty() == true) {
                    it.wordsResult?.let {
                        for (bean in it) {
                            append(bean.words)
                        }
                    }
                }
            }
            TranslateOcrResultActivity.startActivity(this, text, mImage, needAddToRecent)
            // Finishing here takes the crop screen off the back stack once the result screen
            // opens.
            finish()
        })

        viewModel?.ocrErrorResult?.observe(this, Observer<Int> {
            hideLoadingDialog()
            // A null error code is passed on as -1.
            OcrLimitDialogs.handleOcrError(this, it ?: -1)
        })
    }

    override fun afterCropComplete() {
        showLoadingDialog()
        // If the selected source language has no code, the zhAndEn code is used; the !! throws if
        // that code is also null.
        viewModel?.startOcr(
            mImage,
            TranslateLanguageUtil.getSelectSourceLanguage(this).code ?: TranslateLanguageUtil.zhAndEn.code!!
        )
    }

    override fun confirmAndExit()  {
        val forest = LogForest
        if (forest.isLoggable(4, null)) {
            forest.log(4, null, null, "magic - TranslateOcrCropActivity handleCleanData")
        }
        // Deletion runs on the IO dispatcher, and the success and failure branches both end in
        // returnToCamera. Leaving the screen therefore never depends on the cleanup succeeding.
        // With exitClearImage false, nothing is deleted but the camera is still reopened.
        lifecycleScope.launch {
            runCatching {
                withContext(Dispatchers.IO) {
                    if (exitClearImage) {
                        PreviewInfo.clearAll()
                        mImage?.let {
                            // Deletes the document's image rows first, then its files, both keyed
                            // by documentGuid. Nothing is deleted for the document when mImage is
                            // null, though PreviewInfo is still cleared.
                            MagicDatabase.instance().imageDao().deleteImageInDoc(it.documentGuid)
                            MagicFileHelper.deleteFilesForDocument(it.documentGuid)
                        }
                    }
                }
                val successForest = LogForest
                if (successForest.isLoggable(4, null)) {
                    successForest.log(4, null, null, "magic - handle clean data success")
                }
                returnToCamera()
            }.onFailure {
                val errorForest = LogForest
                if (errorForest.isLoggable(6, null)) {
                    errorForest.log(6, null, null, "handle clean data failed: $it")
                }
                returnToCamera()
            }
        }
    }

    override fun cropComplete() {
        // For users who are not advanced, the inherited crop completion is skipped entirely and
        // only the upgrade dialog appears.
        if (!ScannerActions.isAdvancedUser()) {
            showUpgradeDialog()
        } else {
            super.cropComplete()
        }
    }

    private fun returnToCamera() {
        // With CLEAR_TOP, if a MagicCameraActivity is already in the task, the activities above it
        // are removed.
        val intent = Intent(this, MagicCameraActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        startActivity(intent)
        finish()
    }

    private fun showLoadingDialog() {
        // Cancel records a tracking event, dismisses the dialog and clears the pending OCR request
        // in the ViewModel.
        loadingDialog = TranslateLoadingDialog(this, object : ExtractingDialog.OnCancelListener {
            override fun cancelExtracting() {
                trackLoadingCancel()
                loadingDialog?.dismiss()
                viewModel?.clearOcrRequest()
            }
        })
        loadingDialog?.show()
    }

    private fun showUpgradeDialog() {
        ScannerUpgradeDialog(this, ScannerUpgradeDialog.UpgradeType.PICTURE_TRANSLATION, object : ScannerUpgradeDialog.UpgradeListener {
            override fun upgrade() {
                // Opens payment for a result, using REQUEST_CODE_UPGRADE (0) and the
                // "picture_translation" source tag.
                ScannerActions.openPaymentForResult(
                    this@TranslateOcrCropActivity,
                    REQUEST_CODE_UPGRADE,
                    "picture_translation"
                )
            }
        }).show()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_translate_ocr_crop
    }

    override fun initToolbarView() {
        // Close clicks go to this activity's own click handler; the language menu is given no
        // background and tracks under "translate_cut".
        findViewById<ImageView>(R.id.crop_action_close)?.setOnClickListener(this)
        findViewById<TranslateLanguageView>(R.id.translate_crop_top_menu)?.setMenuBg(null)
        findViewById<TranslateLanguageView>(R.id.translate_crop_top_menu)?.setTrackCategory("translate_cut")
    }

    override fun trackEvent(action: String) {
        TrackingHelper.trackEvent("translate_cut", action, "")
    }

    private fun trackLoadingCancel() {
        TrackingHelper.trackEvent("translate_loading", "click_cancel", "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity-scoped ViewModel must exist before initObserve runs, or no observers are
        // attached.
        viewModel = ViewModelProvider(this).get(TranslateOcrViewModel::class.java)
        // A missing extra or a null intent falls back to true, the same default as startActivity.
        needAddToRecent = intent?.getBooleanExtra(EXTRA_NEED_ADD_TO_RECENT, true) ?: true
        exitClearImage = intent?.getBooleanExtra(EXTRA_EXIT_CLEAR_IMAGE, true) ?: true
        val forest = LogForest
        if (forest.isLoggable(4, null)) {
            forest.log(4, null, null, "magic - TranslateOcrCropActivity needAddToRecent:$needAddToRecent ,exitClearImage:$exitClearImage")
        }
        initObserve()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val forest = LogForest
        if (forest.isLoggable(4, null)) {
            forest.log(4, null, null, "magic - onActivityResult requestCode = $requestCode, resultCode = $resultCode, data = $data")
        }
        // Only logs the request and result codes; all handling is left to the base class.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Dismisses a loading dialog that is still showing before the activity is destroyed.
        hideLoadingDialog()
        super.onDestroy()
    }
}
