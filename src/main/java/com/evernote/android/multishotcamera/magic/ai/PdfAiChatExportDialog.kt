/*
 * Shows a full-screen dialog that exports an AI chat as a PDF (built with iText) or a Word .docx
 * (built with Apache POI) and hands the file to a share sheet. The content is either the whole
 * list of conversation strings or a single text. A click on either export row records the format
 * and the radio choice. For advanced users it then writes the file on the IO dispatcher and opens
 * ShareChannelDialogFragment; other users get an upgrade dialog, and the isPaying flag lets
 * onResume or a ScannerUser bus event retry the export after payment. The share fragment reads the
 * path and name through the MagicShareListener callbacks, and the file is deleted when sharing
 * ends or before the next export.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.annotation.Keep
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import com.evernote.android.multishotcamera.magic.BaseFullScreenDialogFragment
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.util.ToastUtils
import com.itextpdf.kernel.font.PdfFontFactory
import com.itextpdf.kernel.geom.PageSize
import com.itextpdf.kernel.pdf.PdfDocument
import com.itextpdf.kernel.pdf.PdfWriter
import com.itextpdf.layout.Document
import com.itextpdf.layout.element.Paragraph
import com.itextpdf.layout.properties.TextAlignment
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.poi.xwpf.usermodel.ParagraphAlignment
import org.apache.poi.xwpf.usermodel.XWPFDocument
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.ArrayList
import java.util.Date

class PdfAiChatExportDialog : BaseFullScreenDialogFragment(), View.OnClickListener,
    MagicShareListener {

    /**
     * Set only when the user taps upgrade in the upgrade dialog, and cleared by
     * showChannelViewAfterPayed, so the export is retried at most once per upgrade tap.
     */
    private var isPaying: Boolean = false
    private var mProgressDialog: OcrLoadingDialog? = null

    /**
     * Set by show() before the dialog is shown. It is exported, one block per string, when the
     * conversation radio button is checked.
     */
    var conversations = listOf<String>()

    /**
     * Single text exported when the conversation option is not checked; showChannelView wraps it
     * in a one-item list.
     */
    var text = ""

    /**
     * exportWord picks .docx over PDF and exportConversation picks conversations over text; both
     * are set on each export click and read by showChannelView.
     */
    var exportWord = false
    var exportConversation = false

    /**
     * Path of the last file written, or empty. The share fragment gets it through
     * getShareFilePathList, and deleteExportFile removes the file it names.
     */
    private var exportPath = ""
    /**
     * Name of the last file written, set by createPdf or createWord only on success and returned
     * as the share title.
     */
    private var exportFilename = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isCancelable = true
        setStyle(
            STYLE_NORMAL,
            com.obnevio.scannable.R.style.FullScreenDialogTheme
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here pairs with unregister in onDestroyView, so bus events arrive only
        // while the view exists.
        RxBus.getDefault().register(this)
        return inflater.inflate(R.layout.magic_pdf_ai_chat_export, container, false)
    }

    override fun onDestroyView() {
        RxBus.getDefault().unregister(this)
        // Dismisses a loading dialog that is still showing, so it does not outlive the view.
        hideProgressDialog()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(savedInstanceState)
        trackEvent("show")
    }

    private fun initView(savedInstanceState: Bundle?) {
        // After recreation, the fields that show() set directly are gone, so they are restored
        // from the keys written in onSaveInstanceState. Defaults cover missing keys, and a missing
        // list becomes an empty one.
        if (savedInstanceState != null) {
            conversations = savedInstanceState.getStringArrayList(SAVE_INSTANCE_CONVERSATIONS)?: listOf()
            text = savedInstanceState.getString(SAVE_INSTANCE_TEXT, "")
            exportWord = savedInstanceState.getBoolean(SAVE_INSTANCE_EXPORT_WORD, false)
            exportConversation = savedInstanceState.getBoolean(SAVE_INSTANCE_EXPORT_CONVERSATION, false)
            exportPath = savedInstanceState.getString(SAVE_INSTANCE_EXPORT_PATH, "")
            exportFilename = savedInstanceState.getString(SAVE_INSTANCE_EXPORT_FILENAME, "")
        }

        requireView().apply {
            findViewById<ImageView>(R.id.iv_close).setOnClickListener(this@PdfAiChatExportDialog)
            findViewById<LinearLayout>(R.id.ll_export_word).setOnClickListener(this@PdfAiChatExportDialog)
            findViewById<LinearLayout>(R.id.ll_export_pdf).setOnClickListener(this@PdfAiChatExportDialog)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                // A failure to dismiss is logged at level 6 instead of being thrown.
                runCatching {
                    dismissAllowingStateLoss()
                }.exceptionOrNull()?.let {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "dismissAllowingStateLoss error $it")
                    }
                }
            }
            R.id.ll_export_word -> {
                exportWord = true
                // Whole-chat export is chosen only when the radio button is found and checked; a
                // missing view counts as false.
                exportConversation = view?.findViewById<RadioButton>(R.id.rb_conversation)?.isChecked == true
                trackEventWithLabel(exportWord, exportConversation)

                // Users who are not advanced see the upgrade dialog instead, and no file is
                // written until they are advanced.
                val isAdvancedUser = ScannerActions.isAdvancedUser()
                if (isAdvancedUser) {
                    showChannelView()
                } else {
                    showUpgradeDialog()
                }

            }
            R.id.ll_export_pdf -> {
                exportWord = false
                exportConversation = view?.findViewById<RadioButton>(R.id.rb_conversation)?.isChecked == true
                trackEventWithLabel(exportWord, exportConversation)

                val isAdvancedUser = ScannerActions.isAdvancedUser()
                if (isAdvancedUser) {
                    showChannelView()
                } else {
                    showUpgradeDialog()
                }
            }
        }
    }

    private fun showChannelView() {
        //导出对应文档并显示分享卡片
        viewLifecycleOwner.lifecycleScope.launch {
            showProgressDialog()

            val exportFilePath = withContext(Dispatchers.IO) {
                // The previous export is removed first, because exportPath still points at it.
                deleteExportFile()

                // For example, with exportConversation true and three conversations the document
                // gets three blocks; otherwise it gets one block holding text.
                val list = if (exportConversation) {
                    conversations
                } else {
                    listOf(text)
                }

                // Both creators return null on any exception, which leads to the error toast
                // below.
                val path = if (exportWord) {
                    createWord(list)
                } else {
                    createPdf(list)
                }
                path
            }

            hideProgressDialog()
            if (exportFilePath != null) {
                exportPath = exportFilePath
                runCatching {
                    val fragment =
                        childFragmentManager.findFragmentByTag("ShareChannelDialogFragment")

                    // The tag lookup keeps a second share sheet from being added while one is
                    // already attached.
                    if (fragment == null || !fragment.isAdded) {
                        val channelFragment = ShareChannelDialogFragment.newInstance(
                            FileType.FILE,
                            this@PdfAiChatExportDialog
                        )
                        trackEvent("show_channel")
                        // showNow commits synchronously; any exception it throws is caught and
                        // logged.
                        channelFragment.showNow(
                            childFragmentManager,
                            "ShareChannelDialogFragment"
                        )
                    }
                }.exceptionOrNull()?.let {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "showChannelView error: $it")
                    }
                }
            } else {
                // Clearing the path makes getShareFilePathList return an empty list.
                exportPath = ""
                ToastUtils.showLong(com.obnevio.scannable.R.string.share_error)
            }
        }
    }


    private fun showProgressDialog() {
        // No loading dialog is shown when the fragment is detached or its activity is finishing or
        // destroyed.
        val activity = activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        mProgressDialog = OcrLoadingDialog(activity).also { it.show() }
    }

    private fun hideProgressDialog() {
        mProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mProgressDialog = null
            }
        }
    }

    private fun showUpgradeDialog() {
        val act = this.activity ?: return
        // Tapping upgrade sets isPaying before payment opens, so coming back to this screen can
        // resume the export.
        val upgradeDialog = ScannerUpgradeDialog(act, ScannerUpgradeDialog.UpgradeType.PDF_AI_ANALYSIS, object : ScannerUpgradeDialog.UpgradeListener {
            override fun upgrade() {
                isPaying = true
                ScannerActions.openPaymentWithOffer(act, "pdf_ai_analysis")
            }
        })
        upgradeDialog.show()
    }

    private fun trackEvent(iid: String) {
        TrackingHelper.trackEvent("ai_export", iid, "")
    }

    /**
     * For example, a Word export of the whole chat sends click_word_export with label whole_chat,
     * and a PDF of the text sends click_pdf_export with words.
     */
    private fun trackEventWithLabel(exportWord: Boolean, exportWholeChat: Boolean) {
        val iid = if (exportWord) "click_word_export" else "click_pdf_export"
        val label = if (exportWholeChat) "whole_chat" else "words"
        TrackingHelper.trackEvent("ai_export", iid, label)
    }

    override fun onResume() {
        super.onResume()
        // Returning from the payment screen resumes the fragment. This is one of the two paths
        // that retry the export.
        showChannelViewAfterPayed()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveScannerUserInfo(event: ScannerUser?) {
        // Ignored unless the fragment is attached, not being removed and resumed, so the share
        // sheet opens only on an active screen.
        if (!isAdded || isRemoving) {
            return
        }
        if (!isResumed) {
            return
        }
        showChannelViewAfterPayed()
    }

    private fun showChannelViewAfterPayed() {
        if (!isPaying) {
            return
        }
        // Cleared before the status check, so a user who is still not advanced after paying is not
        // retried on later resumes.
        isPaying = false

        if (!ScannerActions.isAdvancedUser()) {
            return
        }

        showChannelView()
    }


    override fun getShareErrorTipsResId(): Int {
        return com.obnevio.scannable.R.string.share_error
    }

    override fun getShareTrackCategory(): String {
        return "ai_export"
    }

    override fun needAddToRecent(): Boolean {
        return false
    }

    /**
     * Returns an empty list when no file was written, else a one-item list with the current export
     * path.
     */
    override fun getShareFilePathList(): java.util.ArrayList<String> {
        if (exportPath.isEmpty()) {
            return ArrayList()
        }
        return arrayListOf(exportPath)
    }

    override fun onShareDismiss() {
        super.onShareDismiss()
        // Removes the exported file once sharing is finished.
        deleteExportFile()
    }

    override fun getShareTitle(): String {
        return exportFilename
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Copied into an ArrayList because Bundle.putStringArrayList accepts only
        // ArrayList<String>.
        val list = ArrayList<String>().apply{
            addAll(conversations)
        }
        outState.putStringArrayList(SAVE_INSTANCE_CONVERSATIONS, list)
        outState.putString(SAVE_INSTANCE_TEXT, text)
        outState.putBoolean(SAVE_INSTANCE_EXPORT_WORD, exportWord)
        outState.putBoolean(SAVE_INSTANCE_EXPORT_CONVERSATION, exportConversation)
        outState.putString(SAVE_INSTANCE_EXPORT_PATH, exportPath)
        outState.putString(SAVE_INSTANCE_EXPORT_FILENAME, exportFilename)
    }

    /**
     * Writes every string into one left-aligned paragraph of an A4 PDF in the PDF directory, then
     * returns the file path. It returns null when any step throws.
     */
    fun createPdf(list: List<String>): String? {
        var outputStream: OutputStream? = null
        try {
            val pdfFile = File(MagicFileHelper.getPdfDir(), getFileName() + ".pdf")
            outputStream = FileOutputStream(pdfFile)
            val pdfWriter = PdfWriter(outputStream)
            val pdfDocument = PdfDocument(pdfWriter)
            val document = Document(pdfDocument, PageSize.A4)

            val paragraph = Paragraph()
            paragraph.textAlignment = TextAlignment.LEFT

            // A failure here, like any in this block, ends in the catch and a null result.
            val font = PdfFontFactory.createFont("STSong-Light", "UniGB-UCS2-H")

            paragraph.setFontSize(EXPORT_FONT_SIZE.toFloat())

            paragraph.font = font

            // For example, ["a","b"] gives a, two newlines, b, so entries are separated by one
            // blank line.
            list.forEachIndexed { index, text ->
                if (index != 0) {
                    paragraph.add("\n\n")
                }
                paragraph.add(text)
            }
            document.add(paragraph)
            // Closing the document finishes the PDF and, through the PdfDocument and writer,
            // closes the output stream.
            document.close()
            // Set only after a successful close, so a failed export leaves the previous name in
            // place.
            exportFilename = pdfFile.name
            return pdfFile.path
        } catch (e: Exception) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "createPdf error: $e")
            }
        }
        outputStream?.close()
        return null
    }

    /**
     * Builds a .docx with one paragraph holding one run per entry, each at EXPORT_FONT_SIZE. It
     * writes the file to the Word directory and returns the path, or null on an exception.
     */
    fun createWord(list: List<String>): String? {
        var outputStream: OutputStream? = null
        try {
            val doc = XWPFDocument()
            val paragraph = doc.createParagraph()
            paragraph.alignment = ParagraphAlignment.LEFT

            list.forEachIndexed { index, text ->
                val run = paragraph.createRun()
                run.fontSize = EXPORT_FONT_SIZE
                // Two line breaks before every entry but the first leave a blank line between
                // entries, matching the PDF spacing.
                if (index != 0) {
                    run.addBreak()
                    run.addBreak()
                }
                run.setText(text)
            }

            val wordFile = File(MagicFileHelper.getWordDir(), getFileName() + ".docx")
            outputStream = FileOutputStream(wordFile)
            doc.write(outputStream)
            outputStream.close()
            exportFilename = wordFile.name
            return wordFile.path
        } catch (t: Exception) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "createWord error: $t")
            }
        }
        outputStream?.close()
        return null
    }

    private fun getFileName(): String {
        // A fixed prefix plus the current time in the OCR extract name format; the caller adds the
        // extension.
        val time = MagicFileHelper.getOcrExtractNameFormat().format(Date(System.currentTimeMillis()))
        return "扫描宝智能分析文档_$time"
    }

    /**
     * Removes the last exported file if it exists; the result of delete is ignored and exportPath
     * is left unchanged.
     */
    fun deleteExportFile() {
        if (exportPath.isNotEmpty()) {
            val file = File(exportPath)
            if (file.exists()) {
                file.delete()
            }
        }
    }


    companion object {
        /**
         * Content is set directly on the new instance rather than through arguments;
         * onSaveInstanceState is what carries it across recreation.
         */
        fun show(fragmentManager: FragmentManager, conversations: List<String>, text: String) {
            val dialog = PdfAiChatExportDialog()
            dialog.conversations = conversations
            dialog.text = text
            dialog.show(fragmentManager, TAG)
        }
        /**
         * Point size shared by the PDF and Word output.
         */
        private const val EXPORT_FONT_SIZE = 11
        private const val TAG = "PdfAiChatExportDialog"
        private const val SAVE_INSTANCE_CONVERSATIONS = "save_instance_conversations"
        private const val SAVE_INSTANCE_TEXT = "save_instance_text"
        private const val SAVE_INSTANCE_EXPORT_WORD = "save_instance_export_word"
        private const val SAVE_INSTANCE_EXPORT_CONVERSATION =
            "save_instance_export_conversation"
        private const val SAVE_INSTANCE_EXPORT_PATH = "save_instance_export_path"
        private const val SAVE_INSTANCE_EXPORT_FILENAME = "save_instance_export_filename"
    }
}
