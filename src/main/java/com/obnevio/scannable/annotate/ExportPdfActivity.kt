/*
 * A read-only PDF preview shown before export, with an export fragment on top. onCreate reads the
 * file path, document, category and tool feature from the intent. It shows the fragment when a
 * path is given, sets up the viewer and starts the native PDF library, and closes the screen if
 * that library fails to load. startLoadPdfFile finds the document's active image, points pdfUri at
 * it and runs a loader. onLoadFinished puts the result in the viewer, sets the title and then
 * drops the loader.
 */
package com.obnevio.scannable.annotate

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.R as CameraR
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.markup.loaders.TempFileLoader
import com.evernote.skitchkit.signs.VectorSignPackLoader
import com.evernote.skitchkit.views.DaltetroPDFDocumentView
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.SystemUtils
import com.radaee.pdf.Global
import app.annotations.StampProvider
import app.data.DocumentState
import com.obnevio.scannable.toolpage.ToolFeature
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/**
 * This class is a small PDF viewer before exporting PDF.
 */
class ExportPdfActivity : BetterFragmentActivity(), LoaderManager.LoaderCallbacks<DocumentState?> {

    private var exportFragment: ExportPdfFragment? = null
    /**
     * PDF viewer
     */
    private var pdfView: DaltetroPDFDocumentView? = null

    private var titleView: TextView? = null

    private var pdfLoadResult: DocumentState? = null

    private var document: Document? = null

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Starts as the intent data. onCreateLoader reads it when the loader is built, so it must be
     * set before initLoader.
     */
    private var pdfUri: Uri? = null

    private var featureType: ToolFeature? = null

    /**
     * Stays empty until the first non-null load result arrives.
     */
    private var documentTitle: String = ""
    /**
     * Used when the intent carries no category, and passed on to the export fragment.
     */
    private var category: String = "pdf_export"

    /**
     * Called when the activity is first created.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_export_pdf)
        findViewById<ImageView>(R.id.close_btn).setOnClickListener(View.OnClickListener({ onCloseClicked(it) }))
        titleView = findViewById<TextView>(CameraR.id.amsc_doc_name_tv)
        pdfUri = intent?.data
        // The document and category are read before showExportFragment because the fragment is
        // created with both.
        document = intent.getParcelableExtra<Document>(EXTRA_PDF_DOCUMENT)
        category = intent.getStringExtra(EXTRA_CATEGORY) ?: "pdf_export"
        if (intent.hasExtra(EXTRA_TOOL_FEATURE_TYPE)) {
            featureType = intent.getSerializableExtra(EXTRA_TOOL_FEATURE_TYPE) as ToolFeature?
        }
        showExportFragment()
        pdfView = findViewById<DaltetroPDFDocumentView?>(R.id.pdf_view)
        pdfView?.setReadOnly(true)
        pdfView?.setStampPackLoader(StampProvider(getResources()))
        pdfView?.setSignPackLoader(VectorSignPackLoader(getResources()))
        // If the native library cannot be linked, the error is reported and exit() closes with
        // RESULT_OK, the same result as a user close.
        try {
            Global.Init(this)
        } catch (e: UnsatisfiedLinkError) {
            SystemUtils.reportException(e)
            exit()
        }
    }

    private fun showExportFragment() {
        val pdfFilePath = intent.getStringExtra(EXTRA_PDF_FILE_PATH)
        // A missing or blank path shows no fragment, and exportFragment stays null.
        if (pdfFilePath != null && !pdfFilePath.isBlank()) {
            exportFragment = ExportPdfFragment.create4(pdfFilePath, document,category)
            exportFragment?.show(supportFragmentManager, ExportPdfFragment::class.java.simpleName)
        }
    }


    /**
     * On close button clicked.
     *
     * @param view View
     */
    private fun onCloseClicked(view: View) {
        exit()
    }

    fun exit() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    public override fun onCreateLoader(id: Int, args: Bundle?): Loader<DocumentState?> {
        return TempFileLoader(this, pdfUri)
    }

    public override fun onLoadFinished(loader: Loader<DocumentState?>, data: DocumentState?) {
        this.pdfLoadResult = data
        if (data != null) {
            pdfView?.setPDFProducer(data.overlay)
            pdfView?.setMultipageDocument(data.document)
            // With a non-empty guid, the document's title wins, falling back to the loaded name.
            // For example, guid "abc" with a null title shows data.name. With no guid, data.name
            // is always used.
            val title = this.document?.guid?:""
            if (title.isNotEmpty()){
                titleView?.setText(this.document?.title ?: data.name)
                documentTitle = document?.title?:data.name
            }else{
                titleView?.setText(data.name)
                documentTitle = data.name
            }
        }
        // Dropping the loader, even after a null result, lets the next initLoader with id 0 build
        // a new loader from the current pdfUri instead of reusing the old one.
        LoaderManager.getInstance(this).destroyLoader(loader.getId())
    }

    public override fun onLoaderReset(loader: Loader<DocumentState?>) {
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The view reference is cleared so it is not held after the activity is destroyed.
        pdfView = null
    }

    companion object {
        private const val EXTRA_PDF_FILE_PATH = "extra_pdf_file_path"
        private const val EXTRA_PDF_DOCUMENT = "extra_pdf_document"
        private const val EXTRA_CATEGORY = "extra_category"
        private const val EXTRA_TOOL_FEATURE_TYPE = "extra_tool_feature_type"
    }

    public override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, ContextCompat.getColor(this, R.color.annotate_status_bar_color), true)
    }

    fun getImageList(): ArrayList<Image>? {
        // Returns null when the intent has no list under this key.
        return intent?.getParcelableArrayListExtra("EXTRA_IMAGE_LIST")
    }

    fun getFeatureType(): ToolFeature? {
        return featureType
    }

    fun setDocument(document: Document?) {
        this.document = document
    }

    fun getDocument(): Document? {
        return document
    }

    fun isFromToolPageExport(): Boolean {
        // False when no feature type was passed.
        return featureType == ToolFeature.FEATURE_CONVERT_TO_PDF
    }

    /**
     * 选择导入的pdf文件
     */
    fun startLoadPdfFile() {
        val pdfDocGuid = document?.guid ?: ""
        // With no document or an empty guid, nothing is loaded.
        if (pdfDocGuid.isNotEmpty()) {
            // The database query runs on IO and the result is handled on Main. lifecycleScope
            // cancels the work if the activity is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                val images = withContext(Dispatchers.IO) {
                    MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(pdfDocGuid)
                }
                // Takes the first image whose active value equals the ACTIVE ordinal. If no image
                // matches, no load is started.
                images.find { it.active == Active.ACTIVE.ordinal }?.let { pdfImage ->
                    pdfUri = Uri.fromFile(File(MagicFileHelper.getPdfDir(), pdfImage.fileName))
                    // forceLoad starts the load explicitly instead of waiting for the loader to
                    // begin on its own.
                    LoaderManager.getInstance(this@ExportPdfActivity)
                        .initLoader<DocumentState?>(0, null, this@ExportPdfActivity)
                        .forceLoad()

                }
            }

        }

    }


}
