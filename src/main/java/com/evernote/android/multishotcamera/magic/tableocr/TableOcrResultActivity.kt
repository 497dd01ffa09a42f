/*
 * Shows the table OCR result for one document passed in the intent, with a radio group that
 * switches between an image preview fragment and a spreadsheet preview fragment in the same
 * container. The view model is built from that document and supplies the copy that rename and
 * share read. onCreate must run initFragment before any show call and initView before checkIndex,
 * so that a checked tab reaches the group listener. Export needs an advanced user; otherwise an
 * upgrade dialog sets isPaying, and onResume and the bus subscriber both retry the share dialog
 * until the account is upgraded. Renaming moves both result files on disk, then updates image and
 * document rows off the main thread.
 */
package com.evernote.android.multishotcamera.magic.tableocr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import app.logging.LogForest
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.ModifyState
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.MagicRenameFragment
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.magic.tableocr.http.DownloadTableOcrManager
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.ScannerFilesActivity
import com.obnevio.scannable.TrackingHelper
import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList

class TableOcrResultActivity : EvernoteFragmentActivity(), GalleryToolbarFragment.ToolbarInterface,
    MagicShareListener {

    private var mDocument: Document? = null
    /**
     * Tab used when the intent carries no EXTRA_INDEX; compared against IMAGE_INDEX and
     * EXCEL_INDEX in checkIndex.
     */
    private var defaultIndex = IMAGE_INDEX
    /**
     * Set only by the upgrade dialog's upgrade callback and cleared only in
     * showChannelViewAfterPayed once the user is advanced, so it outlives any number of resumes
     * while payment is pending.
     */
    private var isPaying: Boolean = false
    private val trackCategory: String
        get() = "table_detail"

    var mToolbarFragment: GalleryToolbarFragment? = null
    var viewModel: TableOcrViewModel? = null
    private var magicRenameFragment: MagicRenameFragment? = null
    private var previewImageFragment: TableOcrImagePreviewFragment? = null
    private var previewExcelFragment: TableOcrExcelPreviewFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)

        var index = defaultIndex
        intent?.apply {
            mDocument = getParcelableExtra(EXTRA_DOCUMENT)
            index = getIntExtra(EXTRA_INDEX, defaultIndex)
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "TableOcrResultActivity documentGuid = ${mDocument?.guid}, index = $index")
        }
        // Without a document the rest of onCreate is skipped: there is no view model, no
        // fragments, no listeners and no download start. The bus registration above still happens
        // and is undone in onDestroy.
        val document = mDocument ?: return
        // The factory hands the document to the view model; rename and share read the document
        // through viewModel, not through mDocument.
        viewModel = ViewModelProvider(this, TableOcrViewModelFactory(document))[TableOcrViewModel::class.java]
        MagicPref.setString(this, "CURRENT_TABLE_OCR_NAME", document.title)

        // Fragments are created or looked up first so the show calls below find them; checkIndex
        // comes after initView because checking a radio button fires the group listener only once
        // it is set.
        initFragment(savedInstanceState)
        initView()
        showPreviewImageFragment()
        checkIndex(index)
        initDownload()
        trackEvent("show_detail")
    }

    /**
     * Any index other than the two constants leaves the image tab that showPreviewImageFragment
     * already checked. EXCEL_INDEX checks the spreadsheet button, whose listener then tracks
     * click_excel and swaps the fragments.
     */
    private fun checkIndex(index: Int) {
        when (index) {
            IMAGE_INDEX -> {
                findViewById<RadioButton>(R.id.amsc_table_image).isChecked = true
            }
            EXCEL_INDEX -> {
                findViewById<RadioButton>(R.id.amsc_table_excel).isChecked = true
            }
        }
    }

    /**
     * The background download service starts only when the manager reports it should, so reopening
     * the screen does not start it again on its own.
     */
    private fun initDownload() {
        if (DownloadTableOcrManager.instance.shouldStart()) {
            DownloadTableOcrService.start()
        }
    }

    /**
     * On a fresh start all three fragments are added at once, both previews into lab_container.
     * executePendingTransactions makes them added before the next show/hide transaction checks
     * isAdded.
     */
    private fun initFragment(savedInstanceState: Bundle?) {
        val fragmentManager = supportFragmentManager
        if (savedInstanceState == null) {
            mToolbarFragment = GalleryToolbarFragment.create(ScanFileType.TABLE_OCR)
            previewImageFragment = TableOcrImagePreviewFragment()
            previewExcelFragment = TableOcrExcelPreviewFragment()
            fragmentManager.beginTransaction()
                .add(R.id.toolbar, mToolbarFragment!!)
                .add(R.id.lab_container, previewImageFragment!!, TableOcrImagePreviewFragment::class.java.simpleName)
                .add(R.id.lab_container, previewExcelFragment!!, TableOcrExcelPreviewFragment::class.java.simpleName)
                .commit()
            fragmentManager.executePendingTransactions()
        } else {
            // After recreation the FragmentManager has restored the fragments, so they are found
            // by id or tag; a failed lookup or cast yields null, and the show methods then build a
            // new preview.
            mToolbarFragment = fragmentManager.findFragmentById(R.id.toolbar) as? GalleryToolbarFragment
            previewImageFragment = fragmentManager.findFragmentByTag(TableOcrImagePreviewFragment::class.java.simpleName) as? TableOcrImagePreviewFragment
            previewExcelFragment = fragmentManager.findFragmentByTag(TableOcrExcelPreviewFragment::class.java.simpleName) as? TableOcrExcelPreviewFragment
        }
    }

    private fun initView() {
        // The fullscreen layout flag below lets content draw under the status bar, so the controls
        // are pushed down by the status bar height to stay visible.
        val lpControls = findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams as ViewGroup.MarginLayoutParams
        lpControls.topMargin = ViewUtil.getStatusBarHeight(resources)
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).layoutParams = lpControls
        findViewById<FrameLayout>(R.id.amsc_toolbar_controls).systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // Setting isChecked from code also lands here, so showExcelResultFragment and
        // showPreviewImageFragment can run nested inside their own call when the tab actually
        // changes.
        findViewById<RadioGroup>(R.id.table_indicator)?.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.amsc_table_image -> {
                    trackEvent("click_picture")
                    showPreviewImageFragment()
                }
                R.id.amsc_table_excel -> {
                    trackEvent("click_excel")
                    showExcelResultFragment()
                }
                else -> {
                }
            }
        }
        findViewById<TextView>(R.id.tv_export)?.setOnClickListener {
            trackEvent("click_export")
            // Non-advanced users get the upgrade dialog instead, which may end in the share dialog
            // after payment.
            if (!ScannerActions.isAdvancedUser()) {
                showUpgradeDialog()
            } else {
                showChannelView()
            }
        }
    }

    private fun showChannelView() {
        try {
            val fragment = supportFragmentManager.findFragmentByTag(ShareChannelDialogFragment::class.java.simpleName)
            // The tag lookup keeps a second share dialog from stacking when onResume and the bus
            // event both fire.
            if (fragment != null && fragment.isAdded) return
            val shareFragment = ShareChannelDialogFragment.newInstance(FileType.FILE, this)
            // showNow commits at once and throws if the state is already saved; any throwable is
            // logged and dropped so the screen stays open.
            shareFragment.showNow(supportFragmentManager, ShareChannelDialogFragment::class.java.simpleName)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "showChannelView error: $e")
            }
        }
    }

    private fun showChannelViewAfterPayed() {
        // The flag is cleared once the user is advanced. Until then both onResume and the bus
        // event try again.
        if (!isPaying) return
        if (ScannerActions.isAdvancedUser()) {
            isPaying = false
            showChannelView()
        }
    }

    /**
     * Both previews stay attached and are only shown or hidden, so switching tabs keeps each
     * fragment's state. The add is skipped when the instance is added or a fragment with the tag
     * exists, which avoids adding it twice. commitAllowingStateLoss lets a switch run after
     * onSaveInstanceState without throwing.
     */
    private fun showExcelResultFragment() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "showExcelResultFragment")
        }
        findViewById<RadioButton>(R.id.amsc_table_excel)?.isChecked = true
        if (previewExcelFragment == null) {
            previewExcelFragment = TableOcrExcelPreviewFragment()
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        previewExcelFragment?.run {
            if (!this.isAdded && fragmentManager.findFragmentByTag(TableOcrExcelPreviewFragment::class.java.simpleName) == null) {
                fragmentTransaction.add(R.id.lab_container, this, TableOcrExcelPreviewFragment::class.java.simpleName)
            }
        }
        previewExcelFragment?.let(fragmentTransaction::show)
        previewImageFragment?.let(fragmentTransaction::hide)
        fragmentTransaction.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
    }

    /**
     * Mirror of showExcelResultFragment with the roles of the two previews swapped.
     */
    private fun showPreviewImageFragment() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "showPreviewImageFragment")
        }
        findViewById<RadioButton>(R.id.amsc_table_image)?.isChecked = true
        if (previewImageFragment == null) {
            previewImageFragment = TableOcrImagePreviewFragment()
        }
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        previewImageFragment?.run {
            if (!this.isAdded && fragmentManager.findFragmentByTag(TableOcrImagePreviewFragment::class.java.simpleName) == null) {
                fragmentTransaction.add(R.id.lab_container, this, TableOcrImagePreviewFragment::class.java.simpleName)
            }
        }
        previewImageFragment?.let(fragmentTransaction::show)
        previewExcelFragment?.let(fragmentTransaction::hide)
        fragmentTransaction.commitAllowingStateLoss()
        fragmentManager.executePendingTransactions()
    }

    private fun showUpgradeDialog() {
        ScannerUpgradeDialog(this, ScannerUpgradeDialog.UpgradeType.PICTURE_TO_EXCEL_EXPORT,
            object : ScannerUpgradeDialog.UpgradeListener {
                override fun upgrade() {
                    // Set before the payment screen opens, so the onResume on return and the
                    // user-info bus event can open the share dialog.
                    isPaying = true
                    ScannerActions.openPaymentWithOffer(this@TableOcrResultActivity, "picture_to_excel_export")
                }
            }
        ).show()
    }

    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.amsc_activity_table_ocr_result
    }

    override fun needAddToRecent(): Boolean {
        return false
    }

    /**
     * The rename dialog passes the confirmed name straight to updateTableOcrFileName; nothing here
     * checks the name for emptiness.
     */
    override fun showRenameFragment(docName: String) {
        trackEvent("click_title")
        magicRenameFragment = MagicRenameFragment.newInstance(docName, object : MagicRenameFragment.MagicRenameListener {
            override fun confirmNewName(newName: String) {
                updateTableOcrFileName(newName)
            }
        })
        magicRenameFragment?.show(supportFragmentManager, MagicRenameFragment::class.java.name)
    }

    private fun updateTableOcrFileName(newDocName: String) {
        // File moves and database writes run on the IO dispatcher. Any throwable, from a null path
        // to a failed rename, skips the toolbar update and is only logged.
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                withContext(Dispatchers.IO) {
                    // The variable named htmlFile holds the getTableOcrExcelFile path and
                    // excelFile holds the getTableOcrHtmlFile path; the error messages follow the
                    // variable names.
                    val renameDocument = viewModel?.mDocument ?: throw IllegalArgumentException("rename document can not null")
                    val htmlFile = MagicFileHelper.getTableOcrExcelFile(renameDocument.guid, renameDocument.title)
                            ?: throw IllegalArgumentException("updateTableOcrFileName excelFile can not null")
                    val targetHtml = MagicFileHelper.getTableOcrExcelFile(renameDocument.guid, newDocName)
                            ?: throw IllegalArgumentException("updateTableOcrFileName targetExcelFile can not null")
                    val htmlRenamed = htmlFile.exists()
                    if (htmlRenamed) {
                        // A failed rename stops the title change. A missing source file is skipped, not
                        // treated as an error.
                        if (!htmlFile.renameTo(targetHtml)) throw IllegalStateException("updateTableOcrFileName excel rename failed")
                    }
                    val excelFile = MagicFileHelper.getTableOcrHtmlFile(renameDocument.guid, renameDocument.title)
                            ?: throw IllegalArgumentException("updateTableOcrFileName HtmlFile can not null")
                    val targetExcelFile = MagicFileHelper.getTableOcrHtmlFile(renameDocument.guid, newDocName)
                            ?: throw IllegalArgumentException("updateTableOcrFileName targetHtmlFile can not null")
                    // If the second file fails to move after the first one moved, the first is
                    // moved back before throwing, so no database row is changed.
                    if (excelFile.exists() && !excelFile.renameTo(targetExcelFile)) {
                        if (htmlRenamed) targetHtml.renameTo(htmlFile)
                        throw IllegalStateException("updateTableOcrFileName html rename failed")
                    }
                    // Only after both files are in place is the in-memory document given the new
                    // title and a fresh timestamp, then marked dirty and unsynced.
                    renameDocument.apply {
                        title = newDocName
                        updateTime = System.currentTimeMillis()
                        dirty = ModifyState.DIRTY.ordinal
                        syncState = CloudSyncState.UN_SYNC.id
                    }
                    val images = MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(renameDocument.guid)
                    // Only images whose rawExt is "xlsx" get a new file name. Renaming to "Q1"
                    // sets fileName to "Q1" plus the EXCEL extension, copies the document's
                    // updateTime and marks the raw file unsynced.
                    for (image in images) {
                        if (image.rawExt == "xlsx") {
                            image.run {
                                fileName = renameDocument.title + ConvertFileType.EXCEL.extension
                                updateTime = renameDocument.updateTime
                                rawState = CloudSyncState.UN_SYNC.id
                            }
                            MagicDatabase.instance().imageDao().update(image)
                        }
                    }
                    // The document row is written last, after every matching image row.
                    MagicDatabase.instance().documentDao().update(renameDocument)
                }
                // Runs on the main dispatcher once withContext returns, so the toolbar title
                // changes only after all IO work succeeded.
                mToolbarFragment?.handleRenameResult(newDocName)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "updateTableOcrFileName success")
                }
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "updateTableOcrFileName exception = $e")
                }
            }
        }
    }

    override fun getToolbarTrackCategory(): String {
        return trackCategory
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, ContextCompat.getColor(this, com.evernote.android.multishotcamera.R.color.filter_image_color_F7F8F9), true)
    }

    override fun getShareTitle(): String {
        // Reads the intent document, not the view model copy, and falls back to an empty string
        // when there is none.
        return mDocument?.title ?: ""
    }

    /**
     * Returns at most one path, the spreadsheet result file. The list is empty when there is no
     * document, no path, or no file on disk yet.
     */
    override fun getShareFilePathList(): ArrayList<String> {
        val pathList = arrayListOf<String>()
        val document = viewModel?.mDocument ?: return pathList
        val file = MagicFileHelper.getTableOcrExcelFile(document.guid, document.title) ?: return pathList
        if (!file.exists()) return pathList
        pathList.add(file.path)
        return pathList
    }

    override fun getShareTrackCategory(): String {
        return trackCategory
    }

    /**
     * A null label is sent as an empty string under the table_detail category.
     */
    private fun trackEvent(label: String?, value: String = "") {
        TrackingHelper.trackEvent(trackCategory, label ?: "", value)
    }


    /**
     * Turns the export button on or off; when no such view exists the call does nothing.
     */
    fun setExportEnable(isEnabled: Boolean) {
        findViewById<TextView>(R.id.tv_export)?.isEnabled = isEnabled
    }

    override fun onBackPressed() {
        trackEvent("click_back")
        // Opens the file list with request code 851, then lets super.onBackPressed finish this
        // screen.
        startActivityForResult(ScannerFilesActivity.createIntent(this, false), 851)
        super.onBackPressed()
    }

    companion object {

        private const val EXTRA_DOCUMENT = "extra_document"
        private const val EXTRA_INDEX = "extra_index"

        const val IMAGE_INDEX = 0
        const val EXCEL_INDEX = 1

        /**
         * defaultIndex picks the tab that is checked first; the document travels as a parcelable
         * extra and is read back in onCreate.
         */
        fun startActivity(context: Context, document: Document, defaultIndex: Int = IMAGE_INDEX) {
            val intent = Intent(context, TableOcrResultActivity::class.java)
            intent.apply {
                putExtra(EXTRA_DOCUMENT, document)
                putExtra(EXTRA_INDEX, defaultIndex)
            }
            context.startActivity(intent)
        }
    }

    override fun onDestroy() {
        // Pairs with the register call in onCreate, and runs even when onCreate returned early.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
    }

    // Opens the share channels once the user info arrives after a payment
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveScannerUserInfo(user: ScannerUser?) {
        // While the screen is paused or closing nothing happens; the retry in onResume covers that
        // case.
        if (isFinishing || isDestroyed || mPaused) return
        showChannelViewAfterPayed()
    }

    override fun onResume() {
        super.onResume()
        // Covers the return from the payment screen; if the account is not advanced yet, isPaying
        // stays set for the next resume or bus event.
        showChannelViewAfterPayed()
    }
}
