/*
 * Shows a recognized table as an HTML page in a WebView, switching among loading, error and result
 * panels in one layout. On view creation it takes the activity-scoped TableOcrViewModel, registers
 * on RxBus, sets up the WebView, attaches LiveData observers, then asks for the status, in that
 * order so observers exist before any reply. A result arrives either through the view model's
 * showResultLayout LiveData or through an RxBus download event for the same document guid, and
 * both paths call showResultLayout, which calls openReadPreview. That method reuses an existing
 * HTML file or first converts the Excel file to HTML on the IO dispatcher, then loadPreviewFile
 * points the WebView at it and enables rename and export in the host activity.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.annotation.SuppressLint
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.logging.LogForest
import com.evernote.android.multishotcamera.magic.tableocr.http.ResponseStatus
import com.evernote.android.multishotcamera.magic.tableocr.http.TableOcrDownloadStatusBean
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.rxbus.RxBus
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 表格OCR的结果展示
 */
class TableOcrExcelPreviewFragment : BaseFragment() {

    companion object {
        const val TAG = "TableOcrExcelPreviewFragment"
    }

    /**
     * Set from the activity's ViewModelProvider in onViewCreated, so it is shared with the host
     * activity; while null every viewModel?. call does nothing.
     */
    private var viewModel: TableOcrViewModel? = null

    /**
     * The loading panel stays up until an observer or an RxBus event replaces it.
     */
    private fun initData() {
        showLoadingLayout()
        viewModel?.getOcrTableStatus()
    }

    private fun initObserve() {
        // A submit response whose status equals ResponseStatus.SUCCESS.code leads to a new status
        // query; any other status, including a null first element or missing commonResponse, shows
        // the error panel.
        viewModel?.ocrTableAsyncResult?.observe(viewLifecycleOwner) { result ->
            if (result.first?.commonResponse?.status == ResponseStatus.SUCCESS.code) {
                viewModel?.getOcrTableStatus()
            } else {
                showErrorLayout()
            }
        }

        // Any non-null emitted value shows the error panel; the value itself is not inspected.
        viewModel?.showErrorLayout?.observe(viewLifecycleOwner) { hasError ->
            if (hasError != null) {
                showErrorLayout()
            }
        }

        // Only true acts; false leaves the current panel unchanged.
        viewModel?.showResultLayout?.observe(viewLifecycleOwner) { prepared ->
            if (prepared) {
                showResultLayout()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        (activity as? TableOcrResultActivity)?.apply {
            mToolbarFragment?.setRenameVisible(false)
            setExportEnable(false)
        }

        // Retry goes back to the loading panel and leaves the next panel to the observers.
        view?.findViewById<TextView>(R.id.tv_table_ocr_retry)?.setOnClickListener {
            showLoadingLayout()
            viewModel?.retry()
        }

        val webSettings = view?.findViewById<WebView>(R.id.web_view)?.settings
        webSettings?.javaScriptEnabled = true
        webSettings?.domStorageEnabled = true
        webSettings?.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSettings?.cacheMode = WebSettings.LOAD_DEFAULT
        // evaluateJavascript exists from API 19 (KITKAT); older versions run the same script
        // through a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view?.findViewById<WebView>(R.id.web_view)?.evaluateJavascript("enable();", null)
        } else {
            view?.findViewById<WebView>(R.id.web_view)?.loadUrl("javascript:enable();")
        }
        webSettings?.lightTouchEnabled = true
        webSettings?.setSupportZoom(true)
        webSettings?.allowFileAccess = true
        webSettings?.allowContentAccess = true
        view?.findViewById<WebView>(R.id.web_view)?.isHapticFeedbackEnabled = false
        webSettings?.loadWithOverviewMode = true
        webSettings?.useWideViewPort = true
        webSettings?.builtInZoomControls = true
        webSettings?.displayZoomControls = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_table_ocr_excel_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(requireActivity(), TableOcrViewModelFactory())[TableOcrViewModel::class.java]
        // Matched by unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        RxBus.getInstance().register(this)
        initView()
        initObserve()
        initData()
    }

    override fun onDestroyView() {
        RxBus.getInstance().unregister(this)
        super.onDestroyView()
    }

    /**
     * 表格OCR相关状态监听
     */
    @RxBusSubscribe
    @Keep
    fun onReceiveTableOcrDownloadChange(tableOcrDownloadStatusBean: TableOcrDownloadStatusBean) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "onReceiveTableOcrDownloadChange: tableOcrDownloadStatusBean$tableOcrDownloadStatusBean")
        }
        // Events for other documents are ignored; on success the result panel is shown, which
        // loads the preview, and deleteOcrTable is called with the same guid.
        if (tableOcrDownloadStatusBean.guid == viewModel?.mDocument?.guid) {
            if (tableOcrDownloadStatusBean.success) {
                showResultLayout()
                viewModel?.deleteOcrTable(tableOcrDownloadStatusBean.guid)
            } else {
                showErrorLayout()
            }
        }
    }

    /**
     * A null or missing file returns silently, leaving the panels unchanged and rename and export
     * disabled.
     */
    fun loadPreviewFile(file: File?) {
        if (file == null) {
            return
        }
        if (!file.exists()) {
            return
        }
        view?.findViewById<WebView>(R.id.web_view)!!.loadUrl("file://${file.path}")
        (activity as?TableOcrResultActivity)?.apply {
            mToolbarFragment?.setRenameVisible(true)
            setExportEnable(true)
        }
    }

    private fun openReadPreview() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "openReadPreview mDocument = ${viewModel?.mDocument}")
        }
        // A missing document or a null HTML path from MagicFileHelper both end on the error panel.
        val document = viewModel?.mDocument ?: run {
            showErrorLayout()
            return
        }
        val previewFile = MagicFileHelper.getTableOcrHtmlFile(document.guid, document.title) ?: run {
            showErrorLayout()
            return
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "previewFile path:${previewFile.path}")
        }
        // On a first open no HTML exists, so a coroutine on Main converts on IO and resumes on
        // Main to load the page; later opens find the file and load it directly.
        if (!previewFile.exists()) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "openReadPreview previewFile not exists convertExcelToHtml")
            }
            lifecycleScope.launch(Dispatchers.Main) {
                kotlin.runCatching {
                    // With no Excel file path the coroutine ends quietly, leaving the result panel
                    // shown with nothing loaded.
                    val excelFile = MagicFileHelper.getTableOcrExcelFile(document.guid, document.title) ?: return@launch
                    withContext(Dispatchers.IO) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.forceLog(Log.INFO, null, null, "convertExcelToHtml start")
                        }
                        ExcelToHtmlImpl().readExcelToHtml(excelFile.path, previewFile.path, true)
                    }
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.forceLog(Log.INFO, null, null, "convertExcelToHtml finish:${previewFile.exists()},loadPreviewFile")
                    }
                    loadPreviewFile(previewFile)
                }.onFailure { ex ->
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.forceLog(Log.ERROR, null, null, "create preview html file and load exception = $ex")
                    }
                    // Removing the possibly partial HTML makes the next openReadPreview convert
                    // again instead of loading a broken file.
                    previewFile.delete()
                    showErrorLayout()
                }
            }
        } else {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.forceLog(Log.INFO, null, null, "openReadPreview previewFile = ${previewFile.path} exists loadPreviewFile")
            }
            loadPreviewFile(previewFile)
        }
    }

    /**
     * Each of the three show methods makes exactly one of the error, excel and loading panels
     * visible.
     */
    private fun showErrorLayout() {
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_error_layout)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_excel_layout)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_loading_layout)?.visibility = View.GONE
    }

    private fun showLoadingLayout() {
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_error_layout)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_excel_layout)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_loading_layout)?.visibility = View.VISIBLE
    }

    private fun showResultLayout() {
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_error_layout)?.visibility = View.GONE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_excel_layout)?.visibility = View.VISIBLE
        view?.findViewById<ConstraintLayout>(R.id.table_ocr_loading_layout)?.visibility = View.GONE
        // Every call reruns openReadPreview, so repeated success signals reload the page.
        openReadPreview()
    }
}
