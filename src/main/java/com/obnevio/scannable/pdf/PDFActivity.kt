package com.obnevio.scannable.pdf

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.magic.MagicESignatureCropActivity
import com.evernote.android.multishotcamera.magic.adapter.ESignatureImageBean
import com.evernote.android.multishotcamera.magic.pdf.Draft
import com.evernote.android.multishotcamera.magic.pdf.MenuFragment
import com.evernote.android.multishotcamera.magic.pdf.NaviFragment
import com.evernote.android.multishotcamera.magic.pdf.NaviType
import com.evernote.android.multishotcamera.magic.pdf.PdfRenderFragment
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.android.multishotcamera.magic.pdf.SignMenuFragment
import com.evernote.android.multishotcamera.magic.pdf.WatermarkDialogFragment
import com.evernote.markup.loaders.TempFileLoader
import com.evernote.markup.tasks.CreateRichPDFTask
import com.evernote.skitchkit.signs.DaltetroDomSign
import com.evernote.skitchkit.signs.DaltetroDomSignImpl
import com.evernote.skitchkit.views.DaltetroPDFDocumentView
import com.evernote.skitchkit.views.active.ActiveSign
import com.evernote.ui.markup.MarkupPDFActivity
import com.obnevio.scannable.PdfSettingsDialogFragment
import com.obnevio.gallery.bean.AlbumFile
import com.obnevio.scannable.toolpage.ToolFeature
import com.scanlibrary.ScanResultReader
import app.data.DocumentState
import daltetro.style.ToolType
import com.evernote.skitchkit.models.DaltetroPageDirection
import com.evernote.skitchkit.models.DaltetroPageSize
import java.io.File

/**
 * The PDF page of the scanner: the rendered PDF on top, the navigation bar below it. The bar opens
 * the markup and signature menus, the watermark and settings dialogs, and the export, which writes
 * the placed signatures into the PDF and hands it back as the result. A markup tool opens the full
 * markup screen on the same file; the PDF is reloaded when that screen saves it. The signature
 * menu lists the user's signatures kept by the Draft; a picture from the album or a scan is cut
 * and kept there, and a listed one is placed on the page.
 */
open class PDFActivity : AppCompatActivity(), LoaderManager.LoaderCallbacks<DocumentState>, Draft.Callback {

    companion object {
        const val EXTRA_IMAGE_PATHS = "extra_image_paths"
        const val EXTRA_TOOL_TYPE = "extra_tool_type"
        const val EXTRA_DOCUMENT_GUID = "extra_document_guid"
        const val EXTRA_FROM_RESTORE = "extra_from_restore"
        const val EXTRA_TRACK_CATEGORY = "extra_track_category"
        const val EXTRA_TOOL_FEATURE_TYPE = "extra_tool_feature_type"

        private const val LOADER_PDF = 1
        private const val REQUEST_MARKUP = 861
        private const val REQUEST_ALBUM = 101
        private const val REQUEST_SCAN = 2

        /**
         * The intent for the PDF at uri made from the images at paths. fromRestore is set when
         * an already saved PDF is opened again; document is the document it belongs to, if any.
         */
        @JvmStatic
        fun buildAnnotateIntent(context: Context, uri: Uri, paths: ArrayList<String>?, toolType: ToolType,
                                document: Document?, fromRestore: Boolean, trackCategory: String?): Intent {
            val intent = Intent(context, PDFActivity::class.java)
            intent.setDataAndType(uri, "application/pdf")
            intent.putStringArrayListExtra(EXTRA_IMAGE_PATHS, paths)
            intent.putExtra(EXTRA_TOOL_TYPE, toolType)
            intent.putExtra(EXTRA_DOCUMENT_GUID, document?.guid)
            intent.putExtra(EXTRA_FROM_RESTORE, fromRestore)
            intent.putExtra(EXTRA_TRACK_CATEGORY, trackCategory)
            return intent
        }

        @JvmStatic
        fun buildAndStartIntent(activity: Activity, uri: Uri, paths: ArrayList<String>?, toolType: ToolType,
                                document: Document?, fromRestore: Boolean, trackCategory: String?) {
            activity.startActivity(buildAnnotateIntent(activity, uri, paths, toolType, document, fromRestore, trackCategory))
        }

        /**
         * As buildAndStartIntent, for a PDF made by one of the tool-page features.
         */
        @JvmStatic
        fun buildFeatureIntent(activity: Activity, uri: Uri, paths: ArrayList<String>?, toolType: ToolType,
                               document: Document?, fromRestore: Boolean, trackCategory: String?,
                               toolFeature: ToolFeature?): Intent {
            val intent = buildAnnotateIntent(activity, uri, paths, toolType, document, fromRestore, trackCategory)
            intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, toolFeature)
            activity.startActivity(intent)
            return intent
        }

        @JvmStatic
        fun launch(context: Context, uri: Uri, paths: ArrayList<String>?, toolType: ToolType, document: Document?,
                   fromRestore: Boolean) {
            val intent = buildAnnotateIntent(context, uri, paths, toolType, document, fromRestore, null)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private var renderFragment: PdfRenderFragment? = null
    private var naviFragment: NaviFragment? = null
    private var draft: Draft? = null
    private var pdfResources: DocumentState? = null
    private var saving = false

    private val signMenu: SignMenuFragment?
        get() = supportFragmentManager.findFragmentByTag(SignMenuFragment.TAG) as SignMenuFragment?

    /**
     * The menus' requests: the signature menu's list, its picks and the page's signature.
     */
    private val menuCallback = object : MenuFragment.Callback {
        /**
         * The signatures placed on the page go into the document, each as a sign of the page under
         * it, where and as it shows, its size and turn; the document is then written over the file as the
         * markup screen's save writes it. With nothing on any page the file is handed back as it is.
         */
        override fun saveSign() {
            val pages = findViewById<DaltetroPDFDocumentView>(R.id.pdf_document_view)
            for (placed in renderFragment?.eSignatureContainer?.takeSignatures().orEmpty()) {
                val bitmap = placed.mBitmap ?: continue
                if (!pages.exportPageImage(bitmap, null)) continue
                val sign = (pages.activeDrawingView.currentDrawing as ActiveSign).sign
                sign.bitmapToDisplayMatrix.set(placed.mMatrix)
                sign.bitmapToDisplayMatrix.postTranslate(placed.left.toFloat(), placed.top.toFloat())
                sign.resetPoints()
                sign.bitmapToDisplayMatrix.mapPoints(sign.points)
                pages.exitSignMode()
            }
            val loaded = pdfResources
            if (loaded == null || pages.annotatedPages.isEmpty()) {
                setResult(RESULT_OK, Intent().setData(intent.data))
                finish()
            } else if (!saving) {
                saving = true
                CreateRichPDFTask(application, intent.data, File(intent.data!!.path!!), loaded.document, false,
                        loaded.name).execute()
            }
        }

        override fun changeESignatureColor(color: String) {
            renderFragment?.eSignatureContainer?.changeESignatureColor(color)
        }

        override fun changeESignatureThickness(domSign: DaltetroDomSign, thickness: Int) {
            renderFragment?.eSignatureContainer?.changeESignatureThickness(thickness)
            draft?.changeESignatureThickness(domSign, thickness)
        }

        override fun loadMenu(flag: String) {
            if (draft == null) {
                draft = Draft(this@PDFActivity, this@PDFActivity)
            }
            draft?.loadESignatureImage()
        }

        override fun changeSignMenuState(domSign: DaltetroDomSign?, inputDone: Boolean) {
            signMenu?.changeBottomGroupView(domSign, !inputDone)
        }

        override fun addSignToPdf(bean: ESignatureImageBean) {
            renderFragment?.addESignatureBitmap(bean)
        }

        override fun deleteDraftSign(signData: ESignatureImageBean, position: Int) {
            draft?.deleteSign(signData, position)
            loadSignDone()
        }
    }

    /**
     * CreateRichPDFTask reports the end of the export's write with this broadcast, as to the markup
     * screen: written, the PDF is handed back as the result; else the user is told, as there.
     */
    private val pdfDoneReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, done: Intent) {
            if (!saving || done.getParcelableExtra<Uri>("uri") != intent.data) {
                return
            }
            saving = false
            if (done.getBooleanExtra("success", false)) {
                setResult(RESULT_OK, Intent().setData(intent.data))
                finish()
            } else {
                Toast.makeText(this@PDFActivity, R.string.markup_pdf_save_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_pdf)
        ContextCompat.registerReceiver(this, pdfDoneReceiver, IntentFilter("com.evernote.markup.pdfDone"),
                ContextCompat.RECEIVER_NOT_EXPORTED)
        val fm = supportFragmentManager
        renderFragment = fm.findFragmentByTag(PdfRenderFragment.TAG) as PdfRenderFragment?
        naviFragment = fm.findFragmentByTag(NaviFragment.TAG) as NaviFragment?
        if (renderFragment == null || naviFragment == null) {
            renderFragment = PdfRenderFragment()
            naviFragment = NaviFragment.newInstance(intent.getBooleanExtra(EXTRA_FROM_RESTORE, false))
            fm.beginTransaction()
                .replace(R.id.pdf_render_container, renderFragment!!, PdfRenderFragment.TAG)
                .replace(R.id.pdf_navi_container, naviFragment!!, NaviFragment.TAG)
                .commit()
        }
        // The bar's callback is its own object: its onResume is the bar's, not this activity's Activity.onResume.
        naviFragment?.mCallback = object : NaviFragment.Callback {
            override fun onHiddenChanged(isHide: Boolean) {}
            override fun onNavigate(naviType: NaviType) = this@PDFActivity.onNavigate(naviType)
            override fun onResume() {}
        }
        (fm.findFragmentById(R.id.pdf_menu_container) as MenuFragment?)?.mCallback = menuCallback
        // A signature touched on the page shows the colour and thickness controls; let go, the list.
        renderFragment?.onESignatureSelected = { view ->
            val sign = view?.let {
                DaltetroDomSignImpl().apply {
                    originBitmap = it.mBitmap
                    similarity = 0.5f + 0.4f * it.sampleSimilarityPercent / 100
                    sampleColor = it.mCurSampleColor
                }
            }
            menuCallback.changeSignMenuState(sign, sign == null)
        }
        LoaderManager.getInstance(this).initLoader(LOADER_PDF, null, this)
    }

    override fun onDestroy() {
        unregisterReceiver(pdfDoneReceiver)
        draft?.onDestroy()
        super.onDestroy()
    }

    override fun initLoading() {}

    override fun loadSignDone() {
        draft?.let { signMenu?.setSignBitmap(it.signBitmap) }
    }

    override fun addSignDone(signData: ESignatureImageBean) = loadSignDone()

    override fun genPdfDone() {}

    override fun changeSignThicknessDone() {}

    /**
     * Opens the markup screen on this PDF with the given tool selected.
     */
    fun startMarkupTool(toolType: ToolType) {
        val markup = Intent(this, MarkupPDFActivity::class.java)
        markup.action = MarkupPDFActivity.ACTION_ANNOTATE
        markup.setDataAndType(intent.data, "application/pdf")
        markup.putExtra(MarkupPDFActivity.EXTRA_TOOL_TYPE, toolType)
        markup.putExtra(MarkupPDFActivity.EXTRA_NOTE_GUID, intent.getStringExtra(EXTRA_DOCUMENT_GUID))
        startActivityForResult(markup, REQUEST_MARKUP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_MARKUP -> LoaderManager.getInstance(this).restartLoader(LOADER_PDF, null, this)
            // The album's picture and the scan are cut first; the cut is kept, made transparent.
            REQUEST_ALBUM -> data?.getParcelableArrayListExtra<AlbumFile>("EXTRA_CHECKED_IMAGES")?.firstOrNull()?.let {
                MagicESignatureCropActivity.start4Result(this, BitmapFactory.decodeFile(it.path))
            }
            REQUEST_SCAN -> MagicESignatureCropActivity.start4Result(this, data?.let { ScanResultReader.getResultBitmap(it) })
            MagicESignatureCropActivity.REQUEST_CODE -> draft?.saveSign(data?.let { ScanResultReader.getResultBitmap(it) })
        }
    }

    /**
     * Shows the menu page named by flag (MenuFragment.instance) above the navigation bar; back
     * returns to the bar.
     */
    private fun loadMenu(flag: String) {
        val menu = MenuFragment.instance(flag)
        menu.mCallback = menuCallback
        supportFragmentManager.beginTransaction()
            .replace(R.id.pdf_menu_container, menu, flag)
            .hide(naviFragment!!)
            .addToBackStack(flag)
            .commit()
    }

    fun onNavigate(naviType: NaviType) {
        when (naviType) {
            NaviType.NAVI_MARKUP -> loadMenu("MarkupMenuFragment")
            NaviType.NAVI_SIGN -> loadMenu("SignMenuFragment")
            NaviType.NAVI_WATERMARK ->
                WatermarkDialogFragment().show(supportFragmentManager, WatermarkDialogFragment.TAG)
            NaviType.NAVI_SETTING ->
                PdfSettingsDialogFragment.newInstance(object : PdfSettingsDialogFragment.PdfSettingListener {
                    override fun onSettingsChanged(data: Intent) {
                        // The dialog keeps the alignment itself; size and direction are kept here.
                        (data.getSerializableExtra("extra_pdf_page_size") as DaltetroPageSize?)?.let {
                            PdfSettings.savePageSize(it)
                        }
                        (data.getSerializableExtra("extra_pdf_page_direction") as DaltetroPageDirection?)?.let {
                            PdfSettings.savePageDirection(it)
                        }
                    }
                }).show(supportFragmentManager, "PdfSettingsDialogFragment")
            NaviType.NAVI_EXPORT -> menuCallback.saveSign()
        }
    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<DocumentState> {
        return TempFileLoader(this, intent.data)
    }

    override fun onLoadFinished(loader: Loader<DocumentState>, data: DocumentState?) {
        if (data == null) {
            finish()
            return
        }
        pdfResources = data
        renderFragment?.setPDFResources(data)
    }

    override fun onLoaderReset(loader: Loader<DocumentState>) {
    }
}
