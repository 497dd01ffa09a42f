/*
 * Shows the locally stored scans from MagicPresenter in a RecyclerView and, on a second tab, a
 * NoteListFragment of cloud notes, with a bottom bar to delete, restore or save the current
 * selection. onCreate registers with RxBus, starts the first document load and wires the
 * RadioGroup tabs. Loads, tab switches, note-selection events and onResume all end in
 * updateBottomBar, which reads the checked tab together with either the adapter's
 * selectedDocuments or the fragment's selectedNotes. Delete and restore fill an empty
 * selectedDocuments with every loaded document, and their dialogs or callbacks clear it again.
 * Saving to the cloud shows a loading dialog that stays up until a sticky SAVE_NOTE_FINISH or
 * SAVE_NOTE_FAILED Message arrives.
 */
package com.obnevio.scannable

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.AppContext
import app.logging.LogForest
import com.evernote.android.multishotcamera.AddCallback
import com.evernote.android.multishotcamera.DeleteCallback
import com.evernote.android.multishotcamera.LoadCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.UpdateCallback
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.util.MagicFileHelper
import scannable.access.ScannerActions
import scanner.dialog.OrderTypePreference
import com.evernote.android.multishotcamera.magic.CertificateResultActivity
import com.evernote.markup.tool.MarkupTool
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.NoteListFragment
import com.evernote.ui.helper.NoteSelectChangeEvent
import com.evernote.ui.markup.MarkupPDFActivity
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBus
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.connector.IAppCameraConnector
import com.obnevio.scanner.ScannerPaymentActivity
import io.reactivex.disposables.CompositeDisposable
import java.io.File

/**
 * 名称： ScannerRecentActivity
 * 描述： 最近使用
 */

class ScannerRecentActivity : EvernoteFragmentActivity(), View.OnClickListener {

    private var backButton: TextView? = null
    private var restoreButton: TextView? = null
    private var sevenDayTip: View? = null
    private var upgradeButton: TextView? = null
    private var fileList: RecyclerView? = null
    private var emptyView: TextView? = null
    /**
     * Holds documents and selectedDocuments; several methods dereference it with !!, so it has to
     * be assigned in onCreate before any load callback or click handler runs.
     */
    private var adapter: RecentAdapter? = null
    private var deleteButton: TextView? = null
    private var saveToYxbjButton: TextView? = null
    /**
     * Non-null only while a dialog from showProgressDialog is tracked; hideProgressDialog resets
     * it to null after dismissing.
     */
    private var loadingDialog: OcrLoadingDialog? = null

    /**
     * Assigned a new fragment each time the server tab is checked, and removed from the container
     * when the local tab is checked; updateBottomBar and the delete handler read it with !!
     * whenever the server tab is checked.
     */
    private var noteListFragment: NoteListFragment? = null

    private val disposables = CompositeDisposable()

    override fun getGAName(): String {
        return "ScannerRecentActivity"
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    /**
     * Declared sticky, and onDestroy removes the sticky Message so a later instance is not handed
     * an old save result.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceivePostStickyEvent(msg: Message) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceivePostStickyEvent: $msg")
        }
        // The action is matched on msg.obj; a Message whose obj is any other value is ignored.
        when (msg.obj) {
            "com.obnevio.scannable.action.SAVE_NOTE_FINISH" -> {
                hideProgressDialog()
                // On SAVE_NOTE_FINISH the selected documents are marked as shared to NOTE, and the
                // selection is cleared and the bar redrawn only inside onSuccess, so a failed
                // update leaves the selection in place.
                MagicPresenter.getInstance(application).updateDocumentList(adapter!!.selectedDocuments, MagicShareTo.NOTE, object : UpdateCallback {
                    override fun onSuccess() {
                        adapter!!.selectedDocuments.clear()
                        updateBottomBar()
                        adapter?.notifyDataSetChanged()
                    }
                })
            }
            "com.obnevio.scannable.action.SAVE_NOTE_FAILED" -> {
                hideProgressDialog()
            }
        }
    }

    /**
     * Fires as notes are selected in NoteListFragment, so the bar is recomputed from
     * selectedNotes.
     */
    @RxBusSubscribe
    @Keep
    fun onReceiveNoteSelectChangeEvent(msg: NoteSelectChangeEvent) {
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "#####onReceiveNoteSelectChangeEvent")
        }
        updateBottomBar()
    }

    private fun showProgressDialog() {
        // Once the activity is finishing or destroyed no dialog is created and loadingDialog keeps
        // its old value.
        if (isFinishing || isDestroyed) return
        loadingDialog = OcrLoadingDialog(this)
        loadingDialog!!.show()
    }

    private fun hideProgressDialog() {
        // Acts only on a dialog that is showing; run is applied to the result of dismiss, so the
        // reset to null happens after the dismiss.
        if (loadingDialog?.isShowing == true) {
            loadingDialog?.dismiss().run {
                loadingDialog = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration comes before the load so that the sticky Message and ScannerUser
        // subscribers can be delivered to this instance; onDestroy unregisters.
        RxBus.getInstance().register(this)
        setContentView(R.layout.amsc_scanner_recent_activity)

        // Runs before the views are looked up, so sevenDayTip is still null and only the tracking
        // call has an effect; onResume calls it again once the views exist.
        updateUpsellVisibility()

        backButton = findViewById(R.id.amsc_recent_back)
        restoreButton = findViewById(R.id.amsc_recent_restore)
        sevenDayTip = findViewById(R.id.amsc_recent_seven_day_tip)
        upgradeButton = findViewById(R.id.amsc_recent_upgrade)
        fileList = findViewById(R.id.amsc_recent_file_list)
        emptyView = findViewById(R.id.amsc_recent_list_empty)
        deleteButton = findViewById(R.id.amsc_recent_delete)
        saveToYxbjButton = findViewById(R.id.amsc_recent_save_to_yxbj)
        adapter = RecentAdapter(this)
        fileList?.adapter = adapter
        fileList?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The result arrives through LoadCallback, which then sets the empty state and the bottom
        // bar.
        loadDocumentList(true)

        findViewById<RadioGroup>(R.id.save_indicator)
                .setOnCheckedChangeListener { group, checkedId ->
                    when (checkedId) {
                        // Local tab: removes the cloud fragment if one was added, then shows the
                        // list or the empty view from the adapter's current documents without
                        // reloading from the database.
                        R.id.amsc_recent_local -> {
                            restoreButton?.visibility = View.VISIBLE
                            findViewById<RadioButton>(R.id.amsc_recent_local)
                                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_recent_select)
                            findViewById<RadioButton>(R.id.amsc_recent_server)
                                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_recent_un_select)
                            noteListFragment?.let {
                                val fragmentManager = supportFragmentManager
                                val fragmentTransaction = fragmentManager.beginTransaction()
                                fragmentTransaction.remove(it)
                                fragmentTransaction.commitAllowingStateLoss()
                            }
                            if (adapter?.documents?.isEmpty() == true) {
                                updateEmptyState(true)
                            } else {
                                updateEmptyState(false)
                            }
                        }
                        // Server tab: hides the local list and empty view, adds a new
                        // NoteListFragment and clears the local selection, so returning to the
                        // local tab starts with nothing selected.
                        R.id.amsc_recent_server -> {
                            ScannableTracker.trackEvent("ui_element", "click_saved_tab", "recent_page")
                            restoreButton?.visibility = View.GONE
                            findViewById<RadioButton>(R.id.amsc_recent_local)
                                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_recent_un_select)
                            findViewById<RadioButton>(R.id.amsc_recent_server)
                                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.shape_recent_select)

                            fileList?.visibility = View.GONE
                            emptyView?.visibility = View.GONE

                            noteListFragment = NoteListFragment()
                            val fragmentManager = supportFragmentManager
                            val fragmentTransaction = fragmentManager.beginTransaction()
                            // A fresh fragment is added on every switch to this tab; the local
                            // branch removes whichever one noteListFragment last referenced.
                            fragmentTransaction.add(R.id.amsc_recent_list_container, noteListFragment!!, "NoteListFragment")
                            fragmentTransaction.commitAllowingStateLoss()

                            adapter?.selectedDocuments?.clear()
                            adapter?.notifyDataSetChanged()

                            saveToYxbjButton?.visibility = View.GONE
                        }
                        else -> {
                        }
                    }
                    // Runs after either branch; on the server tab it reads noteListFragment, which
                    // was just assigned above.
                    updateBottomBar()
                }

        backButton?.setOnClickListener(this)
        restoreButton?.setOnClickListener(this)
        upgradeButton?.setOnClickListener(this)
        deleteButton?.setOnClickListener(this)
        saveToYxbjButton?.setOnClickListener(this)
    }

    override fun onDestroy() {
        // The dialog is dismissed first, then the subscription and the sticky Message are dropped,
        // so a new instance does not receive this screen's save result.
        hideProgressDialog()
        RxBus.getInstance().unregister(this)
        RxBus.getInstance().removeStickyEvent(Message::class.java)
        disposables.dispose()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        updateUpsellVisibility()
        updateBottomBar()
    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onScannerUserInfoFetched(scannerUser: ScannerUser) {
        updateUpsellVisibility()
    }

    /**
     * 取得相机连接器，尚未创建时由 Application 创建
     */
    private fun scanLauncher(): IAppCameraConnector {
        // The connector is created lazily by the Application. The Application must implement
        // IAppCameraConnector.Factory, or the cast throws.
        if (IAppCameraConnector.Holder.connector == null) {
            IAppCameraConnector.Holder.connector = (AppContext.getApplication() as IAppCameraConnector.Factory).createConnector()
        }
        // After the first call, this and every later call reuse the connector stored in Holder.
        return IAppCameraConnector.Holder.connector!!
    }

    /**
     * The tip shows and a saw_upsell event is logged unless a signed-in user's level equals
     * ADVANCED's level; a signed-in user with null user info counts as not advanced.
     */
    private fun updateUpsellVisibility() {
        if (!scanLauncher().isLoggedIn()) {
            ScannableTracker.trackEvent("Paywall", "saw_upsell", "recent_scan")
            sevenDayTip?.visibility = View.VISIBLE
            return
        }
        val user = scanLauncher().user()
        if (user != null && user.level == ScannerUserLevel.ADVANCED.level) {
            sevenDayTip?.visibility = View.GONE
        } else {
            ScannableTracker.trackEvent("Paywall", "saw_upsell", "recent_scan")
            sevenDayTip?.visibility = View.VISIBLE
        }
    }

    /**
     * 更新底部栏
     */
    private fun updateBottomBar() {
        // Which bar is shown depends on the checked tab; on the local tab the bar stays visible
        // and only the button states change.
        val saveIndicatorRadioGroup = findViewById<RadioGroup>(R.id.save_indicator)
        if (saveIndicatorRadioGroup.checkedRadioButtonId == R.id.amsc_recent_local) {
            findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.VISIBLE
            // A size of zero means no selection, so delete turns into delete-all and restore is
            // disabled; e.g. two selected documents switch delete to delete-selected and enable
            // restore.
            if (adapter!!.selectedDocuments.size <= 0) {
                updateDeleteButtons(false)
            } else {
                updateDeleteButtons(true)
            }
        } else {
            // On the server tab the save button is hidden, and the bar appears only when at least
            // one note is selected.
            saveToYxbjButton?.visibility = View.GONE
            if (noteListFragment!!.selectedNotes.size <= 0) {
                findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.GONE
            } else {
                findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.VISIBLE
                deleteButton?.text = getString(R.string.amsc_delete_selected)
                deleteButton?.isEnabled = true
                deleteButton?.isClickable = true
            }
        }
    }

    /**
     * 更新底部按钮
     */
    fun updateDeleteButtons(visible: Boolean) {
        // visible tells whether anything is selected, not whether the bar shows; the save button
        // appears only for a signed-in user who has a selection.
        if (!visible) {
            deleteButton?.text = getString(R.string.amsc_delete_all)
            saveToYxbjButton?.visibility = View.GONE
            restoreButton?.isEnabled = false
            restoreButton?.isClickable = false
        } else {
            deleteButton?.text = getString(R.string.amsc_delete_selected)
            if (scanLauncher().isLoggedIn()) {
                saveToYxbjButton?.visibility = View.VISIBLE
            }
            restoreButton?.isEnabled = true
            restoreButton?.isClickable = true
        }
    }

    override fun onBackPressed() {
        exit()
    }

    /**
     * Clears the adapter's selection, returns RESULT_OK with an empty Intent and slides the screen
     * out toward the bottom; the restore paths call this after launching their target.
     */
    fun exit() {
        adapter!!.selectedDocuments.clear()
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, R.anim.amsc_slide_out_bottom)
    }

    /**
     * 删除选中的本地扫描件，未选择时删除全部
     */
    private fun deleteSelectedDocuments() {
        // Works on adapter.selectedDocuments; when it is empty it is filled with every loaded
        // document and deleteAll is set, e.g. none selected among 5 documents passes all 5 with
        // deleteAll true.
        val documents = adapter!!.selectedDocuments
        var deleteAll = false
        if (documents.size <= 0) {
            val currentAdapter = adapter ?: return
            documents.addAll(currentAdapter.documents)
            deleteAll = true
        }
        // Both outcomes clear the list and reload from the database, so the view shows what
        // actually remains after the delete.
        MagicPresenter.getInstance(application).deleteDocuments(documents, deleteAll, object : DeleteCallback {
            override fun onSuccess() {
                documents.clear()
                loadDocumentList(false)
            }

            override fun onFailure() {
                documents.clear()
                loadDocumentList(false)
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.amsc_recent_back -> {
                exit()
            }
            R.id.amsc_recent_delete -> {
                adapter?.let {
                    val saveIndicator = findViewById<RadioGroup>(R.id.save_indicator)
                    if (saveIndicator.checkedRadioButtonId == R.id.amsc_recent_local) {
                        // With nothing selected every document is added first, so both the dialog
                        // count and the delete cover the whole list; e.g. 0 selected of 3 shows
                        // the plural text for 3.
                        if (it.selectedDocuments.size <= 0) {
                            // 未选择时删除全部内容
                            it.selectedDocuments.addAll(it.documents)
                        }
                        // 删除任务扫描文档
                        val count = it.selectedDocuments.size
                        // count both picks the plural form and fills its format argument.
                        val delete_this_scan = resources.getQuantityString(R.plurals.amsc_delete_scan, count, count)
                        // Cancel and back-out both clear the selection, which also undoes the
                        // select-all fill-in; only the positive button deletes.
                        val builder = AlertDialog.Builder(this)
                        builder.setCancelable(true)
                                .setMessage(R.string.amsc_delete_cannot_be_undone)
                                .setPositiveButton(delete_this_scan) { _, _ -> deleteSelectedDocuments() }
                                .setNegativeButton(R.string.amsc_cancel) { _, _ ->
                                    it.selectedDocuments.clear()
                                    it.notifyDataSetChanged()
                                }
                                .setOnCancelListener { _ ->
                                    it.selectedDocuments.clear()
                                    it.notifyDataSetChanged()
                                }.create().show()
                    } else {
                        // 删除云笔记
                        ScannableTracker.trackEvent("ui_element", "click_delete_scan_notes", "")
                        // A cloud delete needs at least one selected note; unlike the local tab,
                        // there is no delete-all.
                        if (noteListFragment!!.selectedNotes.size <= 0) {
                            return
                        }
                        val count = noteListFragment!!.selectedNotes.size
                        val delete_this_scan = resources.getQuantityString(R.plurals.amsc_delete_scan, count, count)
                        val builder = AlertDialog.Builder(this)
                        builder.setCancelable(true)
                                .setMessage(R.string.amsc_delete_cannot_be_undone_yx_cloud)
                                .setPositiveButton(delete_this_scan) { _, _ -> noteListFragment?.deleteSelectedNotes() }
                                .setNegativeButton(R.string.amsc_cancel) { dialog, _ -> dialog.dismiss() }.create().show()
                        // Logged once show() returns, so the event records that the dialog was
                        // shown, not the choice made in it.
                        ScannableTracker.trackEvent("ui_element", "show_delete_scan_notes", "")
                    }
                }
            }
            // The first document's type chooses the branch: a PDF opens in the markup screen, a
            // lone certificate opens its result screen, and anything else restores the whole
            // selection into the preview.
            R.id.amsc_recent_restore -> adapter?.let { adapter ->
                var toDocuments = adapter.selectedDocuments
                if (toDocuments.size <= 0) {
                    // 未选择时还原全部内容
                    toDocuments.addAll(adapter.documents)
                }
                // If several are selected and the first is a PDF, only that PDF is opened before
                // the screen exits.
                val document = toDocuments[0]
                if (PreviewInfo.isPdfType(document.scanType)) {
                    // document.title serves as the file path; the launch runs inside runCatching
                    // so a failure is only logged, and exit runs either way.
                    if (!isFinishing && !isDestroyed && document.title.isNotBlank()) {
                        val result = kotlin.runCatching {
                            val uri = Uri.fromFile(File(document.title))
                            MarkupPDFActivity.launch(this, uri, MarkupTool.PAN, document.guid)
                        }
                        if (result.isFailure) {
                            result.exceptionOrNull()?.let {
                                if (LogForest.isLoggable(Log.ERROR, null)) {
                                    LogForest.log(Log.ERROR, null, null, "magic - launchMarkupPdf failed $it")
                                }
                            }
                        }
                    }
                    exit()
                    return
                }
                // The certificate screen opens only for exactly one document; several certificates
                // go on to restoreToPreview.
                if (toDocuments.size == 1 && PreviewInfo.isCertificateType(document.scanType)) {
                    PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
                    CertificateResultActivity.startActivity(this, document)
                    exit()
                    return
                }
                toDocuments = adapter.selectedDocuments
                // 还原到任务
                showProgressDialog()
                // Both outcomes hide the dialog, but only success leaves the screen, so after a
                // failure the selection stays for another try.
                MagicPresenter.getInstance(application).restoreToPreview(toDocuments, object : AddCallback {
                    override fun onSuccess() {
                        hideProgressDialog()
                        exit()
                    }

                    override fun onFailure() {
                        hideProgressDialog()
                    }
                })
            }
            // At least one selection is needed; the first selected document's type decides between
            // sending its single PDF file and sending every image in the selection.
            R.id.amsc_recent_save_to_yxbj -> adapter?.let {
                val selected = it.selectedDocuments
                if (selected.isEmpty()) {
                    ToastUtils.show(R.string.ocr_toast_please_select_one_item, android.widget.Toast.LENGTH_SHORT)
                    return
                }
                val scanType = selected[0]
                if (PreviewInfo.isPdfType(scanType.scanType)) {
                    // 导出 pdf 文件到云笔记
                    val title = selected[0].title
                    val separator = File.separator
                    // The default note title is the title after its last separator, e.g.
                    // "scans/report.pdf" gives "report.pdf". A title without a separator saves
                    // nothing. Only that one PDF file is sent.
                    val indexOf = title.lastIndexOf(separator)
                    if (indexOf >= 0) {
                        // indexOf comes from title and the substring from scanType.title; both
                        // refer to selected[0], so the index applies to the same string.
                        val substring = scanType.title.substring(indexOf + 1)
                        val listOf = arrayListOf(scanType.title)
                        saveToYxbj(listOf, substring)
                    }
                } else {
                    // 导出图片笔记到云笔记
                    val fileType = PreviewInfo.loadFileType(this)
                    val title = selected[0].title
                    // The images of all selected documents arrive in a callback; each one is
                    // mapped to the absolute path of its displayable file and sent under the first
                    // document's title.
                    MagicPresenter.getInstance(application).getAllImagesInDocuments(selected) { images ->
                        saveToYxbj(ArrayList(images.map { image -> MagicFileHelper.getImageToShow(image).absolutePath }), title)
                    }
                }
            }
            // Opens the payment screen with offer code recent_scan, the same label the upsell
            // tracking uses.
            R.id.amsc_recent_upgrade -> {
                val intent = Intent()
                intent.setClass(this, ScannerPaymentActivity::class.java)
                intent.putExtra("EXTRA_OFFER_CODE", "recent_scan")
                startActivity(intent)
            }
            else -> {
            }
        }
    }

    /**
     * 保存到云笔记
     */
    private fun saveToYxbj(selectedFiles: ArrayList<String>, defaultTitle: String) {
        // A signed-out user is sent to sign in and nothing is shared; otherwise the dialog stays
        // up until onReceivePostStickyEvent gets a finish or failure Message, or the activity is
        // destroyed.
        if (!scanLauncher().isLoggedIn()) {
            ScannableTracker.trackEvent("scannable", "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
            scanLauncher().signIn(this, "recent_page")
            return
        }
        showProgressDialog()
        ScannerActions.shareImages(selectedFiles, defaultTitle, "recent_page")
    }

    /**
     * 加载数据库中的扫描件数据，获取完成后再决定页面的展示
     */
    private fun loadDocumentList(firstLoad: Boolean = false) {
        val magicPresenter = MagicPresenter.getInstance(application)
        // Documents are fetched in the stored sort order; the callback skips all UI work once the
        // activity is finishing.
        magicPresenter.getDocumentList(OrderTypePreference.getStoredOrderType(), object : LoadCallback {
            override fun onResponse(documents: List<Document>) {
                // 加载完成后首先检查当前 activity 是否正在结束
                if (isFinishing) {
                    return
                }
                // An empty result still replaces the adapter's list, so deleted documents
                // disappear and the empty view takes the list's place.
                if (documents.isEmpty()) {
                    adapterSetDocument(documents)
                    updateEmptyState(true)
                } else {
                    updateEmptyState(false)
                    adapterSetDocument(documents)
                }
                // Refreshed here because deletes and reloads change whether anything is selected.
                updateBottomBar()
            }
        })
    }

    private fun adapterSetDocument(documents: List<Document>) {
        // Replaces the list and redraws every row; selectedDocuments is not touched.
        adapter?.documents = documents
        adapter?.notifyDataSetChanged()
    }

    /**
     * 显示或隐藏空状态页
     */
    fun updateEmptyState(isEmpty: Boolean) {
        // Delete follows whether the list is empty, while restore follows whether anything is
        // selected, whatever isEmpty is.
        emptyView?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        fileList?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        deleteButton?.isEnabled = !isEmpty
        deleteButton?.isClickable = !isEmpty
        restoreButton?.isEnabled = !adapter!!.selectedDocuments.isEmpty()
        restoreButton?.isClickable = !adapter!!.selectedDocuments.isEmpty()
    }
}
