/*
 * Shows the OCR results for a list of images and offers copy, re-recognition, translation and
 * export of their text. onAttach stores the host activity, onCreate fills ocrImages and
 * isMainOcrEnter from the arguments, and onActivityCreated wires the toolbar, list and buttons.
 * ocrImages is the shared state: re-recognition replaces it, while retries and returned edits
 * change single entries; each change is pushed to the adapter. Export runs in a fixed order: the
 * file type dialog calls selectExportFileType, which stores the type and opens the channel dialog.
 * The channel dialog then calls back into getShareFilePathList or saveToYXBJ, and both write the
 * file with createExportFile.
 */
package com.obnevio.ocr.recognize

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.common.collect.Lists
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.magic.ExportFileType
import com.evernote.android.multishotcamera.magic.extract.OcrExtractHandler
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.magic.share.ShareFileTypeDialogFragment
import com.evernote.android.multishotcamera.magic.translateocr.TranslateLanguageUtil
import com.evernote.android.multishotcamera.magic.translateocr.TranslateOcrResultActivity
import com.evernote.android.multishotcamera.magic.util.OcrTrackUtil
import com.evernote.android.multishotcamera.magic.util.ShareTextUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import app.launcher.OcrRecognizer
import scannable.access.ScannerActions
import status.OcrStatus
import app.ocr.util.DialogHelper
import app.ocr.util.ImageUtils
import java.io.File

/**
 * The share dialogs are shown on childFragmentManager, and this fragment is their listener, so
 * their callbacks read its current ocrImages and exportFileType.
 */
class OcrRecgListFragment : BaseFragment(),
    OcrRecgListAdapter.RetryListener,
    OnBackPressListener,
    View.OnClickListener, MagicShareListener, ShareFileTypeDialogFragment.ShareTypeListener {

    /**
     * Row order in the adapter follows this list; reidentifyOcr swaps in a new list instance
     * rather than editing this one.
     */
    private var ocrImages: ArrayList<OcrImage> = ArrayList()
    /**
     * Set in onAttach; any use before attach throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity

    private var adapter: OcrRecgListAdapter? = null

    private var isMainOcrEnter: Boolean = false // 是不是从点击mainOcr进入的

    /**
     * Built once by getExtractHandler and reused for both full re-recognition and single retries.
     */
    private var extractHandler: OcrExtractHandler? = null

    /**
     * Overwritten by selectExportFileType before the channel dialog opens, so createExportFile
     * writes the format the user picked.
     */
    private var exportFileType = ExportFileType.EXPORT_TYPE_TXT

    /**
     * Each non-empty text is followed by a newline, e.g. texts "a", "", "b" give "a\nb\n"; an
     * empty list or all-empty texts give "".
     */
    private fun getRecognizedText(): String {
        val stringBuilder = StringBuilder()
        for (ocr in ocrImages) {
            if (ocr.text.isNotEmpty()) {
                stringBuilder.append(ocr.text).append("\n")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * 按需创建 extractHandler
     */
    private fun getExtractHandler(): OcrExtractHandler? {
        // The handler captures mActivity and isMainOcrEnter at first use, so later changes to
        // either do not reach it.
        if (extractHandler == null) {
            extractHandler = OcrExtractHandler(mActivity, isMainOcrEnter)
        }
        return extractHandler
    }

    /**
     * 根据入口的不同使用不同的埋点前缀
     */
    private fun getTrackCategory(): String {
        return OcrTrackUtil.getOcrResultCategory(isMainOcrEnter)
    }

    /**
     * 分享导出所用的文件
     */
    private fun createExportFile(): File? {
        // requireContext throws if the fragment is detached, so this must only run while attached.
        val exportFileName = PreviewInfo.getDocName(requireContext())
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - ocr exportFileName = $exportFileName")
        }

        val file = MagicFileHelper.createExtractExportFile(exportFileName, exportFileType.extension)

        // TXT gets one joined string while Word and PDF get one entry per image; the when
        // expression must cover every ExportFileType value.
        return when (exportFileType) {
            ExportFileType.EXPORT_TYPE_TXT -> {
                ShareTextUtil.createTxtFile(file, getRecognizedText())
            }
            ExportFileType.EXPORT_TYPE_WORD -> {
                ShareTextUtil.createWordFile(file, getTextLines())
            }
            ExportFileType.EXPORT_TYPE_PDF -> {
                ShareTextUtil.createPdfFile(file, getTextLines())
            }
        }
    }

    /**
     * Needs the view from onCreateView, so it only runs from onActivityCreated; the adapter is
     * given the same list instance as ocrImages.
     */
    private fun initRecyclerView() {
        val layoutManager = LinearLayoutManager(mActivity)
        adapter = OcrRecgListAdapter(mActivity, this, isMainOcrEnter)
        adapter!!.setData(ocrImages)
        view!!.findViewById<RecyclerView>(R.id.ocr_identify_list).layoutManager = layoutManager
        view!!.findViewById<RecyclerView>(R.id.ocr_identify_list).adapter = adapter
    }

    /**
     * Same filter as getRecognizedText, but each image's text stays a separate element for the
     * Word and PDF writers.
     */
    private fun getTextLines(): List<String> {
        val recognizedLines = ArrayList<String>()
        for (image in ocrImages) {
            if (image.text.isNotEmpty()) {
                recognizedLines.add(image.text)
            }
        }
        return recognizedLines
    }

    private fun bindClickListeners() {
        //已选中的图片
        val finished = ArrayList<OcrImage>()
        val finishedImages = ocrImages
        for (ocr in finishedImages) {
            if (ocr.isSelected) {
                finished.add(ocr)
            }
        }
        // All four buttons share onClick, which dispatches on the view id.
        view?.findViewById<AppCompatTextView>(R.id.amsc_copy_text)?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.amsc_extract_again)?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.amsc_translate_text)?.setOnClickListener(this)
        view?.findViewById<AppCompatTextView>(R.id.ams_extract_export)?.setOnClickListener(this)
        //更新导出按钮状态
        refreshExtractButtons()
    }

    private fun initToolbar() {
        val toolbar = view?.findViewById<View>(R.id.ocr_toolbar) as Toolbar
        view!!.findViewById<TextView>(R.id.ocr_title_tv).text =
            mActivity.getString(com.evernote.android.multishotcamera.R.string.ocr_detail_title)

        toolbar.setNavigationIcon(com.evernote.android.multishotcamera.R.drawable.amsc_close_icon_arrow)
        // The close arrow behaves like onBackPressed: it asks for confirmation instead of closing
        // at once.
        toolbar.setNavigationOnClickListener {
            TrackingHelper.trackEvent(getTrackCategory(), "click_return", "")
            DialogHelper.showOperationConfirm(mActivity)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setAdapterData(dataList: List<OcrImage>) {
        // Silently skips updates that arrive before initRecyclerView has created the adapter;
        // otherwise every row is rebound.
        val ocrListAdapter = adapter ?: return
        ocrListAdapter.setData(dataList)
        ocrListAdapter.notifyDataSetChanged()
    }

    /**
     * 对全部图片重新发起识别
     */
    private fun reidentifyOcr() {
        // The callback replaces ocrImages with the results, so copy, translate and export use the
        // new text afterwards; the buttons are refreshed because failure counts may have changed.
        getExtractHandler()?.apply {
            checkAndStartExtract(ocrImages, isMainOcrEnter, true) { ocrResults ->
                ocrImages = ocrResults
                setAdapterData(ocrImages)
                refreshExtractButtons()
            }
        }
    }

    private fun showShareFileTypeDialog() {
        ShareFileTypeDialogFragment.newInstance()
            .show(childFragmentManager, "ShareFileTypeDialogFragment")
    }

    /**
     * 把已经识别的文字拼成一个字符串进行翻译
     */
    private fun translateRecognizedText() {
        // Returns quietly when detached. Empty text stops with a toast; users who are not advanced
        // get the upgrade dialog instead of the translation screen.
        val context = context ?: return
        val recognizedString = getRecognizedText()
        if (recognizedString.isEmpty()) {
            ToastUtils.showLongText("识别结果为空")
            return
        }

        if (!ScannerActions.isAdvancedUser()) {
            showUpgradeDialog()
        } else {
            // 源语言重置为中英
            TranslateLanguageUtil.setSelectSourceLanguage(context, TranslateLanguageUtil.zhAndEn)
            TranslateOcrResultActivity.startActivity(context, recognizedString, null, false, false)
        }
    }

    /**
     * Export is disabled when every image failed. With 3 images, 3 failures disable it and 2
     * failures enable it; an empty list gives 0 >= 0 and also disables it.
     */
    private fun refreshExtractButtons() {
        var failCount = 0
        for (item in ocrImages) {
            if (item.status == OcrStatus.IDENTIFY_FAILED.value) {
                failCount++
            }
        }
        val totalSize = ocrImages.size
        if (failCount >= totalSize) {
            view?.findViewById<AppCompatTextView>(R.id.ams_extract_export)?.isEnabled = false
            view?.findViewById<AppCompatTextView>(R.id.ams_extract_export)?.isClickable = false
        } else {
            view?.findViewById<AppCompatTextView>(R.id.ams_extract_export)?.isEnabled = true
            view?.findViewById<AppCompatTextView>(R.id.ams_extract_export)?.isClickable = true
        }
    }

    /**
     * Clearing first keeps a repeated onCreate from duplicating entries. With no arguments it
     * returns early, leaving the list empty and isMainOcrEnter false.
     */
    private fun initData() {
        ocrImages.clear()
        val bundle = arguments ?: return
        var list = bundle.getParcelableArrayList<OcrImage>("EXTRA_OCR_IMGS")
        if (list != null) {
            ocrImages.addAll(list)
        }

        // Thumbnails are made synchronously here for images that arrive without one.
        for (image in ocrImages) {
            if (image.thumbnail == null) {
                val thumbnail = ImageUtils.getThumbnail(image.filePath)
                image.thumbnail = thumbnail
            }
        }
        isMainOcrEnter = arguments?.getBoolean("is_main_ocr_enter", false) ?: false
    }
    /**
     * Buttons are bound last because bindClickListeners reads ocrImages to set the export button
     * state.
     */
    private fun initView() {
        initToolbar()
        initRecyclerView()
        bindClickListeners()
    }
    private fun showChannelView(){
        // Passing this makes the channel dialog call back into getShareFilePathList, saveToYXBJ
        // and the other MagicShareListener methods.
        val fileType = ShareChannelDialogFragment.newInstance(FileType.FILE,this)
        fileType .show(childFragmentManager, "ShareChannelDialogFragment")
    }

    private fun showUpgradeDialog() {
        // A dialog cannot be shown on a finishing or destroyed activity, so the upgrade prompt is
        // skipped then.
        if (!mActivity.isFinishing && !mActivity.isDestroyed) {
            val upgradeListener = PictureTranslationUpgradeListener(mActivity)
            ScannerUpgradeDialog(
                    mActivity,
                    ScannerUpgradeDialog.UpgradeType.PICTURE_TRANSLATION,
                    upgradeListener
            ).show()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }
    @SuppressLint("NotifyDataSetChanged")
    override fun retryOcr(ocr: OcrImage) {
        getExtractHandler()?.apply {
            checkAndStartExtract(arrayListOf(ocr), isMainOcrEnter, false) { ocrResultsList ->
                try {
                    val ocrResult = ocrResultsList.firstOrNull() ?: return@checkAndStartExtract
                    val index = ocrImages.indexOf(ocr)
                    ocrImages[index] = ocrResult
                    setAdapterData(ocrImages)
                    refreshExtractButtons()

                } catch (e: Throwable) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "retryOcr exception = $e")
                    }
                }
            }
        }
    }

    /**
     * Its only action is to open the payment flow with request code 0 for the picture translation
     * feature.
     */
    private class PictureTranslationUpgradeListener(private val activity: Activity) : ScannerUpgradeDialog.UpgradeListener {
        override fun upgrade() {
            ScannerActions.openPaymentForResult(activity, 0, "picture_translation")
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 2 is handled, and it needs an OcrImage extra.
        if (resultCode == 2) {
            if (data == null) { return }
            val updateOcr = data.getParcelableExtra<OcrImage>("EXTRA_OCR_ONE_IMG") ?: return
            var isNeedRefresh = false
            // 更新一下
            val tempOcrList = Lists.newArrayList<OcrImage>()
            tempOcrList.addAll(ocrImages)
            for (index in 0 until (ocrImages.size)) {
                val ocrItem = ocrImages[index]
                // The first image with the same file path but different text is updated in place,
                // which also changes ocrImages because the item is the same object.
                if (TextUtils.equals(ocrItem.filePath, updateOcr.filePath) && !TextUtils.equals(ocrItem.text, updateOcr.text)) {
                    ocrItem.text = updateOcr.text
                    isNeedRefresh = true
                    tempOcrList[index] = ocrItem
                    break
                }
            }
            if (!isNeedRefresh) { return }
            // The adapter is handed the copy list, so it no longer shares the instance held in
            // ocrImages; the export button state is not refreshed here.
            setAdapterData(tempOcrList)
        }
    }

    override fun getShareTrackCategory(): String {
        return getTrackCategory()
    }


    /**
     * A new export file is written on every call; when writing returns null the list is empty.
     */
    override fun getShareFilePathList(): ArrayList<String> {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - ocr ExportFile getShareFilePathList")
        }
        val exportFile = createExportFile()
        return if (exportFile != null) {
            arrayListOf(exportFile.path)
        } else {
            arrayListOf()
        }
    }

    override fun selectExportFileType(shareType: ExportFileType) {
        val channelTrackEvent = when (shareType) {
            ExportFileType.EXPORT_TYPE_TXT -> {
                "click_to_txt"
            }
            ExportFileType.EXPORT_TYPE_WORD -> {
                "click_to_word"
            }
            ExportFileType.EXPORT_TYPE_PDF -> {
                "click_to_pdf"
            }
        }
        // The tracking event is sent before the type is stored and the channel dialog opens.
        TrackingHelper.trackEvent(getTrackCategory(), channelTrackEvent, "")
        exportFileType = shareType
        showChannelView()
    }

    /**
     * Sends every image path, failed ones included, together with an OcrImage carrying the export
     * file path and the joined text. The path is "" when no file was created, and the method
     * always returns true.
     */
    override fun saveToYXBJ(): Boolean {
        val images = ArrayList<String>()
        for (ocrImage in ocrImages) {
            images.add(ocrImage.filePath)
        }
        val file = createExportFile()
        val docName = PreviewInfo.getDocName(requireContext())

        val category =  getTrackCategory()
        val ocrResult = OcrImage()
        val  filePath :String = if (file!=null){
            file.path?:""
        }else{
            ""
        }
        ocrResult.filePath =filePath
        ocrResult.text = getRecognizedText()

        ScannerActions.shareImages(images, docName, category, ocrResult)
        return  true
    }

    override fun needAddToRecent(): Boolean {
        return true
    }
    /**
     * Always consumes the back press; the confirmation dialog is shown only while the fragment is
     * added.
     */
    override fun onBackPressed(): Boolean {
        if (isAdded) {
            DialogHelper.showOperationConfirm(mActivity)
        }
        return true
    }

    // 初始化界面
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_ocr_recg_list, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // initData must run before tracking, because the category depends on isMainOcrEnter from
        // the arguments.
        initData()
        TrackingHelper.trackEvent(getTrackCategory(), "show", "")
    }

    override fun onDestroy() {
        // Releases the recognizer before the fragment itself is torn down.
        OcrRecognizer.dispose()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an OcrRecgListActivity, or this cast throws ClassCastException.
        mActivity = context as OcrRecgListActivity
    }

    // 点击监听
    override fun onClick(v: View?) {
        // A null view or any other id falls through with no action.
        when (v?.id) {
            R.id.amsc_copy_text -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_copy", "")
                ImageUtils.copyTextWithToast(mActivity, getRecognizedText())
            }
            R.id.amsc_extract_again -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_reidentify", "")
                reidentifyOcr()
            }
            R.id.amsc_translate_text -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_translate", "")
                translateRecognizedText()
            }
            R.id.ams_extract_export -> {
                TrackingHelper.trackEvent(getTrackCategory(), "click_export", "")
                showShareFileTypeDialog()
            }
        }
    }
}
