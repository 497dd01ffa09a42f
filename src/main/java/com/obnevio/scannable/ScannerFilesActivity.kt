/*
 * Shows the user's saved scan documents, lets them sort, delete, sync and reopen them, and sends a
 * reopened document to the editor that matches its scan type. MagicPresenter.getDocumentList fills
 * RecentFileAdapter, and the first image of each document is then loaded in the background into
 * imageMap, which the adapter shares. Opening goes through checkBeforeRestore: for a signed-in
 * user it waits until every chosen document is downloaded, and each sync-state event from RxBus
 * calls it again. Only then does restore pick a target screen from the scan type and
 * PreviewInfo.scanFileType. Sync is started on resume, on pull-to-refresh, after a capacity check
 * and when user info arrives, while login and sync-done events reload the list.
 */
package com.obnevio.scannable

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.appcompat.app.AlertDialog
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.logging.LogForest

import com.evernote.Evernote
import com.evernote.android.multishotcamera.AddCallback
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.DeleteCallback
import com.evernote.android.multishotcamera.LoadCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.OrderType
import com.evernote.android.multishotcamera.PreviewCallback
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.CertificateResultEditActivity
import com.evernote.android.multishotcamera.magic.MagicExtractActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity
import com.evernote.android.multishotcamera.magic.tableocr.TableOcrResultActivity
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity
import com.evernote.android.multishotcamera.magic.translateocr.TranslateOcrCropActivity
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerStorageHelper
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog
import com.evernote.android.multishotcamera.view.ScannerUpgradeDialog.UpgradeType
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ActionBarUtils
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.selroria.save.PhotoSavedActivity
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.library.ocr.bean.ScannerUserLevel
import com.obnevio.library.ocr.ui.OcrLoadingDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.pdf.PDFActivity
import com.obnevio.scannable.sync.CloudSyncService
import com.obnevio.scannable.sync.DownloadSyncManager
import com.obnevio.scanner.paymentNewV2.ScannerNewPaymentActivityV2

import io.reactivex.disposables.Disposable

import java.io.File
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import io.reactivex.Observable

import com.evernote.android.arch.rx.scheduler.Schedulers as BackgroundScheduler

import com.evernote.android.arch.rx.scheduler.Schedulers as MainThreadScheduler

import daltetro.style.ToolType

import scanner.dialog.LoadingDialog
import scanner.dialog.OrderDialog
import scanner.dialog.OrderTypePreference

import scanner.user.ScannerUserManager

import scannable.access.ScannerActions

import com.obnevio.rxbus.RxBus

/**
 * Acts as the click listener for every button bound in bindClickListeners and as the
 * pull-to-refresh listener for the swipe layout.
 */
class ScannerFilesActivity : EvernoteFragmentActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {
    /**
     * The pull-to-refresh container. onResume turns its spinner on when a sync starts, and
     * stopRefreshing turns it off when there is no network, no account, or a login or sync-done
     * event arrives.
     */
    private var refreshLayout: CustomSwipeRefreshLayout? = null
    private var recyclerView: RecyclerView? = null
    /**
     * Created in initRecyclerView. It holds the shown documents and the user's checked selection,
     * which the delete, restore and bottom-bar code all read.
     */
    private  var adapter: RecentFileAdapter? = null

    /** 是否从 deeplink 进入 */
    private var fromDeeplink = false

    /** 列表刷新定时器 */
    private var syncTimer: Disposable? = null

    /** loading dialog */
    private var loadingDialog: OcrLoadingDialog? = null

    /**
     * 排序方式选择框
     * */
    private var sortDialog: OrderDialog? = null

    /**
     * 同步对话框
     * */
    private var syncDialog: LoadingDialog? = null

    /**
     * 容量不足对话框
     * */
    private var cloudStorageDialog: AlertDialog? = null

    /**
     * Obtained in onCreate. Its capacityExceeded value answers checkCapacity calls made from a
     * row's sync button, and observeViewModel reacts to it.
     */
    private var viewModel: ScannerFilesViewModel? = null

    /** 是否在加载预览图 */
    private var previewLoading = false

    /** 定时器间隔，单位分钟 */
    private val timerIntervalMinutes = 1L

    /** 文件列表排序方式 */
    private var sortOrder: OrderType = OrderTypePreference.getStoredOrderType()

    /**
     * Maps a document guid to that document's first image. This same map instance is handed to the
     * adapter when it is built, so loadPreviewImage fills it in place; assigning a new map here
     * would leave the adapter reading the old one.
     */
    private val imageMapLazy = lazy { ArrayMap<String, Image>() }

    /**
     * Each read goes through the lazy holder, so the map is created on first use and is the same
     * object every time after that.
     */
    private val imageMap: ArrayMap<String, Image> get() = imageMapLazy.value

    /**
     * The documents waiting to be opened. onOpenClick or the restore button fills it, and it is
     * cleared once the restore actually starts. Every sync-state event re-checks it, so an open
     * that was waiting on a download finishes by itself when the download completes.
     */
    private val selectedDocuments = ArrayList<Document>()

    /**
     * Gate in front of restore. A null or empty list does nothing, and a signed-out user restores
     * at once. Otherwise any document in SYNC_SUCCESS is queued for download, and that or
     * SYNC_DOWNLOADING makes it wait. Example: one DOWNLOADED and one SYNC_SUCCESS document; the
     * second is queued, the sync dialog shows, and the download starts. A later sync-state event
     * sets its new state and calls this again.
     */
    private fun checkBeforeRestore(documentList: ArrayList<Document>?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - checkBeforeRestore documentList = $documentList")
        }
        if (documentList == null || documentList.isEmpty()) {
            return
        }
        //未登录不需要预览同步下来的文件
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            // Without an account there are no cloud copies to fetch, so the download check is
            // skipped.
            restore(documentList)
            return
        }

        // Stays true only if no document in the list is in SYNC_SUCCESS or SYNC_DOWNLOADING.
        var isAllDownloaded = true
        for (document in documentList) {
            // 同步成功但尚未下载到本地的文档加入下载队列
            if (document.syncState == CloudSyncState.SYNC_SUCCESS.id &&
                document.syncState != CloudSyncState.DOWNLOADED.id){
                // DownloadSyncManager only queues the document here. The actual download begins in
                // the startDownload call below, once the loop has finished.
                DownloadSyncManager.instance.enqueue(document)
                isAllDownloaded = false
            }
            if (document.syncState == CloudSyncState.SYNC_DOWNLOADING.id) {
                isAllDownloaded = false
            }
        }
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - checkBeforeRestore isAllDownloaded = $isAllDownloaded")
        }
        if (!isAllDownloaded) {
            // showSyncDialog ignores repeated calls while its dialog is up, so each sync event
            // that still finds pending downloads keeps a single dialog on screen.
            showSyncDialog()
            DownloadSyncManager.instance.startDownload()
        } else {
            dismissSyncDialog()
            // restore gets a copy because selectedDocuments is cleared right after this call. The
            // presenter and coroutine work that restore starts may still read its list after this
            // method has returned.
            val alertDocumentList = ArrayList<Document>()
            alertDocumentList.addAll(documentList)
            restore(alertDocumentList)
            // Clearing stops later sync-state events from opening the same documents a second
            // time.
            selectedDocuments.clear()
        }
    }

    /**
     * 删除选中的文档
     */
    private fun deleteSelectedDocuments() {
        // Gets out quietly if the adapter or its selection list is null.
        val adapterIsNull = adapter ?: return
        val documentsToDelete = adapterIsNull.selectedDocuments ?: return
        var deleteAllFlag = false
        // An empty selection means "delete everything": the adapter's whole document list is added
        // to the selection list, and the presenter is told this is a delete-all.
        if (documentsToDelete.size <= 0) {
            // 删除整个列表
            documentsToDelete.addAll(adapterIsNull.documents)
            deleteAllFlag = true
        }

        // Success and failure both clear the selection list and reload from the database, so the
        // list shows whatever the presenter actually removed.
        MagicPresenter.getInstance(application).deleteDocuments(documentsToDelete, deleteAllFlag, object :
            DeleteCallback {
            override fun onSuccess() {
                documentsToDelete.clear()
                loadDataFromDb()
            }

            override fun onFailure() {
                documentsToDelete.clear()
                loadDataFromDb()
            }
        })
    }

    /**
     * The reference is dropped only when the dialog was still showing. The matching show method
     * also checks isShowing, so a dialog that is kept but hidden is replaced the next time one is
     * needed. The same pattern is used for the other dialogs.
     */
    private fun dismissSyncDialog() {
        syncDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                syncDialog = null
            }
        }
    }

    private fun dismissCloudStorageDialog() {
        cloudStorageDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                cloudStorageDialog = null
            }
        }
    }

    /**
     * Called when there is no network, when a signed-out user refreshes, and on login or sync-done
     * events. Calling it when the spinner is already off does nothing.
     */
    private fun stopRefreshing() {
        refreshLayout?.let {
            if (it.isRefreshing) {
                // 停止加载动画
                it.isRefreshing = false
            }
        }
    }

    /**
     * 关闭排序方式选择框
     * */
    private fun dismissSortDialog() {
        sortDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                sortDialog = null
            }
        }
    }

    /**
     * 绑定点击监听
     * */
    private fun bindClickListeners() {
        // findViewById returns null for an id the layout lacks, so that button is simply left
        // unbound. Every click is handled in onClick.
        findViewById<ImageView>(R.id.amsc_recent_back)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_convert_list)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_idphoto_list)?.setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_recent_restore)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.amsc_recent_upgrade)?.setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_recent_delete)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.amsc_recent_privacy_lock)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_document_sort)?.setOnClickListener(this)
        findViewById<TextView>(R.id.tv_scan)?.setOnClickListener(this)
    }

    /**
     * Answers the result of viewModel.checkCapacity. Over capacity, an advanced user only gets the
     * storage-full dialog, while any other user gets the upsell banner and the cloud-storage
     * upgrade dialog. Under capacity, a cloud sync starts.
     */
    private fun observeViewModel() {
        viewModel?.capacityExceeded?.observe(this) { isExceeded ->
            if (isExceeded) {
                if (ScannerActions.isAdvancedUser()) {
                    showCloudStorageDialog()
                } else {
                    showVipTipForFreeUser()
                    showUpgradeDialog(
                        this,
                        "cloud_storage_filelist",UpgradeType.CLOUD_STORAGE)
                }
            } else {
                CloudSyncService.startSync()
            }
        }
    }

    /**
     * 初始化文件列表控制器
     * */
    private fun initRecyclerView() {
        // Must run before loadDataFromDb, because updateEmptyView dereferences the adapter with
        // !!.
        refreshLayout = findViewById(R.id.mult_recent_swipe)
        refreshLayout?.setOnRefreshListener(this)
        refreshLayout?.setColorSchemeResources(R.color.accent)
        recyclerView = findViewById(R.id.amsc_rv_recent_list)
        // The adapter is built with the shared imageMap. Its listener sends recover taps to an
        // upgrade dialog, sync taps to a capacity check, and open taps through the download gate.
        adapter = RecentFileAdapter(this, imageMap, object : RecentOperationListener {
            override fun onRecoverClick() {
                trackEvent("click_recover")
                showUpgradeDialog(
                    this@ScannerFilesActivity,
                    "recent_scan_recover",UpgradeType.RECENT_FILE_RECOVER)
            }

            override fun onSyncClick(document: Document) {
                // Checking the network first means an offline tap only shows a toast and never
                // reaches checkCapacity.
                if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
                    ToastUtils.showLong(R.string.network_error)
                } else {
                    viewModel?.checkCapacity(document)
                }
            }

            override fun onOpenClick(document: Document) {
                trackEvent("click_open")
                // Any earlier pending selection is replaced, so only this one document is opened.
                selectedDocuments.clear()
                selectedDocuments.add(document)
                checkBeforeRestore(selectedDocuments)
            }
        })
        val itemAnimator = recyclerView?.itemAnimator
        // Turning off change animations stops DefaultItemAnimator from cross-fading a row on every
        // notifyItemChanged that a sync-state update causes.
        if(itemAnimator is DefaultItemAnimator){
            // 关闭条目变更动画
            itemAnimator.supportsChangeAnimations = false
        }
        recyclerView?.adapter = adapter
        recyclerView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    /**
     * Opens a PDF-type document in the PDF screen, using the file named by the image in
     * MagicFileHelper.getPdfDir(). It does nothing while the activity is closing or if the title
     * is blank, and a launch error is only logged.
     */
    private fun launchMarkupPdf(document: Document, image: Image){
        if (isFinishing || isDestroyed || document.title.isBlank()) {
            return
        }
        try {
            PDFActivity.launch(
                this, Uri.fromFile(File(MagicFileHelper.getPdfDir(), image.fileName)),
                null, ToolType.PAN, document, true
            )
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - launchMarkupPdf failed $throwable")
            }
        }
    }

    private fun launchPassCode(){
        startActivity(Intent(this, MagicPassCodeActivity::class.java))
    }

    /**
     * 跳转到表格识别结果编辑页面
     * @param document
     */
    private fun launchTableOcr(document: Document) {
        // Uses the same guards as launchMarkupPdf: a closing activity or a blank title means no
        // launch, and a launch error is only logged.
        if (isFinishing || isDestroyed || document.title.isBlank()) {
            return
        }
        try {
            TableOcrResultActivity.startActivity(this,document, 1);
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - launchTableOcr failed $throwable")
            }
        }
    }

    /**
     * 跳转翻译识别
     * @param document
     */
    private fun launchTranslateOcr(document: Document){
        // Reads the document's images on the IO dispatcher, then opens the translate crop screen
        // with the first one. A document with no images opens nothing.
        if (isFinishing || isDestroyed || document.title.isBlank()) {
            return
        }
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                val list = withContext(Dispatchers.IO) {
                    MagicPresenter.getInstance(Evernote.getInstance()).getImagesFromDocument(document)
                }
                list.firstOrNull()?.let {image->
                    TranslateOcrCropActivity.startActivity(this@ScannerFilesActivity,image,false,false)
                }
            }

        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - launchTranslateOcr failed $throwable")
            }
        }
    }

    /**
     * 加载预览图
     * */
    private fun loadPreviewImage(documentList: List<Document>) {
        // A call that comes in while a load is already running is dropped, not queued.
        if (previewLoading) {
            return
        }
        // 避免重复加载
        previewLoading = true
        lifecycleScope.launch(Dispatchers.Main) {
            try {
                // All database reads run on the IO dispatcher. Only documents that have at least
                // one image get an entry.
                val loaded = withContext(Dispatchers.IO) {
                    val result = HashMap<String, Image>()
                    for (document in documentList) {
                        val imageList = MagicDatabase.instance().imageDao()
                                .loadFirstImagesByDocumentGuid(document.guid)
                        if (imageList.isNotEmpty()) {
                            // Collected here and copied into imageMap, the map handed to the
                            // adapter at construction. notifyDataSetChanged below redraws the rows.
                            result[document.guid] = imageList.first()
                        }
                    }
                    result
                }
                // Runs back on the main dispatcher. Entries for other guids already in the map are
                // kept, and only matching guids are overwritten.
                imageMap.putAll(loaded)
                mHandler.post {
                    adapter?.notifyDataSetChanged()
                }
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - loadPreviewImage error $e")
                }
            } finally {
                // Reset in finally so that an exception does not block every later preview load.
                previewLoading = false
            }
        }
    }

    /**
     * 底部按钮更新
     * */
    private fun updateButtonsState() {
        // A null adapter or null selection counts as zero selected. The result is the same as
        // setRestoreButtonsEnabled(selectedCount > 0).
        val selectedCount = adapter?.selectedDocuments?.size ?: 0
        if (selectedCount <= 0) {
            findViewById<TextView>(R.id.amsc_recent_restore)?.isEnabled = false
            findViewById<TextView>(R.id.amsc_recent_restore)?.isClickable = false
            findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.amsc_recent_restore)?.isEnabled = true
            findViewById<TextView>(R.id.amsc_recent_restore)?.isClickable = true
            findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.VISIBLE
        }
    }

    /**
     * Picks a destination in a fixed order. First come the single-document cases: PDF, table OCR,
     * translate OCR and certificate. Next comes puzzle, which depends on the global
     * PreviewInfo.scanFileType rather than the document, then erase-write, judged by the first
     * document's type, and finally the general gallery path. Example: two PDF documents skip every
     * single-document branch and fall through to the later ones.
     */
    private fun restore(documentList: ArrayList<Document>?) {
        if (documentList.isNullOrEmpty()) {
            return
        }
        val firstDocument = documentList[0]
        if (documentList.size == 1 && PreviewInfo.isPdfType(firstDocument.scanType)) {
            // The images are read off the main thread. If none are found, nothing opens and the
            // list stays on screen.
            lifecycleScope.launch(Dispatchers.Main) {
                val imageList = withContext(Dispatchers.IO){
                    MagicDatabase.instance().imageDao().loadImagesByDocumentGuidSync(firstDocument.guid)
                }
                if (imageList.isNotEmpty()) {
                    launchMarkupPdf(firstDocument, imageList.first())
                    exit()
                }
            }
            return
        }

        if (documentList.size == 1 && PreviewInfo.isTableOcrType(firstDocument.scanType)) {
            launchTableOcr(firstDocument)
            exit()
            return
        }

        // This branch does not call exit, so the crop screen opens on top of this list.
        if (documentList.size == 1 && PreviewInfo.isTranslateOcrType(firstDocument.scanType)) {
            launchTranslateOcr(firstDocument)
            return
        }

        // Both the global scan mode and the document's own type must be certificate. The callback
        // has only onResponse, which hides the loading dialog and opens the certificate editor
        // with the restored images.
        if (documentList.size == 1 && PreviewInfo.scanFileType == ScanFileType.CERTIFICATE
            && PreviewInfo.isCertificateType(firstDocument.scanType)) {
            showLoadingDialog()
            MagicPresenter.getInstance(application).restoreToPreviewForCertificate(
                listOf(firstDocument), object : PreviewCallback {
                    override fun onResponse(imageList: List<Image>) {
                        hideLoadingDialog()
                        PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
                        PreviewInfo.updateCertificateDocName(this@ScannerFilesActivity.application,
                            firstDocument.title)
                        PreviewInfo.setRestoreDocumentGuid(this@ScannerFilesActivity.application,
                            firstDocument.guid)

                        CertificateResultEditActivity.startActivity(
                            this@ScannerFilesActivity,
                            CertificateType.getCertificateType(firstDocument.scanType),
                            ArrayList(imageList)
                        )
                        exit()
                    }
                })
            return
        }

        // Restores raw images for the puzzle editor. A single document keeps its guid as the
        // restore target, while several documents get an empty guid and take the first document's
        // title.
        if (PreviewInfo.scanFileType == ScanFileType.IMAGE_PUZZLE) {
            showLoadingDialog()
            MagicPresenter.getInstance(application)
                .restoreToPreviewOnlyRaw(documentList, object : AddCallback {
                    override fun onSuccess() {
                        hideLoadingDialog()
                        PreviewInfo.scanFileType = ScanFileType.IMAGE_PUZZLE

                        if (documentList.size <= 1) {
                            PreviewInfo.updatePuzzleImageDocName(
                                this@ScannerFilesActivity.application,
                                firstDocument.title
                            )
                            PreviewInfo.setRestoreDocumentGuid(
                                this@ScannerFilesActivity.application,
                                firstDocument.guid
                            )
                        } else {
                            PreviewInfo.updatePuzzleImageDocName(this@ScannerFilesActivity.application, firstDocument.title)
                            PreviewInfo.setRestoreDocumentGuid(this@ScannerFilesActivity.application, "")
                        }

                        if (fromDeeplink) {
                            // When opened from a deeplink, this flag tells the preview screens to
                            // reload their images.
                            PreviewInfo.refreshPreviewImages.set(true)
                        }

                        val intent = Intent(this@ScannerFilesActivity, MagicPuzzleActivity::class.java)
                        val imageList = ArrayList<Image>()
                        // A snapshot of PreviewInfo.previewImageList is taken when the restore
                        // succeeds and passed as EXTRA_IMAGE_LIST.
                        imageList.addAll(PreviewInfo.previewImageList)
                        intent.putParcelableArrayListExtra("EXTRA_IMAGE_LIST", imageList)
                        startActivity(intent)
                        exit()
                    }

                    override fun onFailure() {
                        hideLoadingDialog()
                    }
                })
            return
        }

        // Chosen from the first document's scan type alone, even when several documents are
        // restored together.
        if(PreviewInfo.isEraseWriteType(firstDocument.scanType)){
            showLoadingDialog()
            MagicPresenter.getInstance(application)
                .restoreToPreviewForEraseWrite(documentList, object : AddCallback {
                    override fun onSuccess() {
                        hideLoadingDialog()
                        PreviewInfo.scanFileType = ScanFileType.COMMON

                        if (documentList.size <= 1) {
                            PreviewInfo.updateCommonDocName(
                                this@ScannerFilesActivity.application,
                                firstDocument.title
                            )
                            PreviewInfo.setRestoreDocumentGuid(
                                this@ScannerFilesActivity.application,
                                firstDocument.guid
                            )
                        } else {
                            // 多张图片的笔迹擦除需要设置空的预览图文档名
                            PreviewInfo.updateCommonDocName(this@ScannerFilesActivity.application, "")
                            PreviewInfo.setRestoreDocumentGuid(this@ScannerFilesActivity.application, "")
                        }

                        if (fromDeeplink) {
                            PreviewInfo.refreshPreviewImages.set(true)
                        }

                        val intent = Intent(this@ScannerFilesActivity, MagicGalleryActivity::class.java)
                        startActivity(intent)
                        exit()
                    }

                    override fun onFailure() {
                        hideLoadingDialog()
                    }
                })
            return
        }

        // The default path for everything not handled above.
        showLoadingDialog()
        MagicPresenter.getInstance(application)
            .restoreToPreview(documentList, object : AddCallback {
                override fun onSuccess() {
                    hideLoadingDialog()
                    // OCR-extract mode keeps its type and opens the extract screen. The return
                    // skips the COMMON setup below.
                    if (PreviewInfo.scanFileType == ScanFileType.OCR_EXTRACT) {
                        PreviewInfo.scanFileType = ScanFileType.OCR_EXTRACT
                        if (documentList.size <= 1) {
                            PreviewInfo.updateOcrExtractDocName(
                                this@ScannerFilesActivity.application, firstDocument.title)
                            PreviewInfo.setRestoreDocumentGuid(
                                this@ScannerFilesActivity.application, firstDocument.guid)
                        } else {
                            // 多张图片的文本提取需要设置空的预览图文档名
                            PreviewInfo.updateOcrExtractDocName(this@ScannerFilesActivity.application, "")
                            PreviewInfo.setRestoreDocumentGuid(this@ScannerFilesActivity.application, "")
                        }

                        if (fromDeeplink) {
                            PreviewInfo.refreshPreviewImages.set(true)
                        }

                        val intent = Intent(
                            this@ScannerFilesActivity,
                            MagicExtractActivity::class.java
                        )
                        startActivity(intent)
                        exit()
                        return
                    }
                    // Every other restore is reset to COMMON before the gallery opens.
                    PreviewInfo.scanFileType = ScanFileType.COMMON
                    if (documentList.size <= 1) {
                        PreviewInfo.updateCommonDocName(
                            this@ScannerFilesActivity.application,
                            firstDocument.title
                        )
                        PreviewInfo.setRestoreDocumentGuid(
                            this@ScannerFilesActivity.application,
                            firstDocument.guid
                        )
                    } else {
                        // 多张图片的还原需要设置空的预览图文档名
                        PreviewInfo.updateCommonDocName(this@ScannerFilesActivity.application, "")
                        PreviewInfo.setRestoreDocumentGuid(this@ScannerFilesActivity.application, "")
                    }

                    if (fromDeeplink) {
                        PreviewInfo.refreshPreviewImages.set(true)
                    }

                    val intent = Intent(this@ScannerFilesActivity, MagicGalleryActivity::class.java)
                    startActivity(intent)
                    exit()
                }

                override fun onFailure() {
                    hideLoadingDialog()
                }
            })
    }

    /**
     * 从数据库加载数据
     * */
    private fun loadDataFromDb() {
        // Loads the documents in sortOrder. The callback is ignored once the activity is closing.
        // It updates the list, empty view, thumbnails, banner, count text and bottom buttons.
        // Example: three documents with one in SYNC_FAILED show the banner (for free users) and a
        // count of 3.
        MagicPresenter.getInstance(application).getDocumentList(
            sortOrder,
            object : LoadCallback {
                override fun onResponse(documentList: List<Document>) {
                    if (isFinishing || isDestroyed) {
                        return
                    }

                    if (documentList.isEmpty()) {
                        // toMutableList gives the adapter its own list, separate from the one the
                        // presenter returned.
                        adapter?.documents = documentList.toMutableList()
                        adapter?.notifyDataSetChanged()
                        updateEmptyView(true)
                    } else {
                        updateEmptyView(false)
                        adapter?.documents = documentList.toMutableList()
                        adapter?.notifyDataSetChanged()
                        // Preview loading starts only for a non-empty list. An empty list keeps
                        // whatever thumbnails are already in imageMap.
                        loadPreviewImage(documentList)
                        val failedList = ArrayList<Document>()
                        for (document in documentList) {
                            if (document.syncState == CloudSyncState.SYNC_FAILED.id) {
                                failedList.add(document)
                            }
                        }
                        if (failedList.isNotEmpty()) {
                            showVipTipForFreeUser()
                        } else {
                            // Hides the banner when no document failed to sync. Advanced users
                            // never see it, whatever the argument.
                            showVipTipForFreeUser(false)
                        }
                    }
                    findViewById<TextView>(R.id.tv_document_count)?.text =
                        resources.getString(
                            com.evernote.android.multishotcamera.R.string.amsc_recent_file_all_file,
                            documentList.size
                        )
                    updateButtonsState()
                }
            }
        )
    }

    /**
     * Only one sync dialog is kept at a time. A call made while one is showing does nothing.
     */
    private fun showSyncDialog() {
        if (syncDialog?.isShowing == true) {
            return
        }
        syncDialog = LoadingDialog(this)
        syncDialog?.show()
    }

    /**
     * 删除确认弹窗
     * */
    private fun confirmDelete() {
        // Does nothing when no document is selected. The confirm button's label is the plural
        // delete string built from the selection count.
        val adapterIsNull = adapter ?: return
        if (adapterIsNull.selectedDocuments.size <= 0) {
            return
        }
        trackEvent("click_delete")
        val message = resources.getQuantityString(
            com.evernote.android.multishotcamera.R.plurals.amsc_delete_scan,
            adapterIsNull.selectedDocuments.size,
            adapterIsNull.selectedDocuments.size
        )
        val alertDialog =
            AlertDialog.Builder(this)
                .setCancelable(true)
                .setMessage(com.evernote.android.multishotcamera.R.string.amsc_delete_cannot_be_undone)
                .setPositiveButton(message) { it, which ->
                    it.dismiss()
                    trackEvent("click_delete_selected_success")
                    deleteSelectedDocuments()
                }
                .setNegativeButton(R.string.amsc_cancel) { dialog, _ ->
                    dialog.dismiss()
                    // Cancel and dismissing the dialog both clear the selection, redraw the rows
                    // and hide the bottom bar.
                    adapterIsNull.selectedDocuments.clear()
                    adapterIsNull.notifyDataSetChanged()
                    setRestoreButtonsEnabled(false)
                }
                .setOnCancelListener {
                    adapterIsNull.selectedDocuments.clear()
                    adapterIsNull.notifyDataSetChanged()
                    setRestoreButtonsEnabled(false)
                }
                .create()
        alertDialog.show()
    }

    /**
     * 展示云空间不足弹窗
     * */
    private fun showCloudStorageDialog() {
        // At most one storage-full dialog is shown, and it is reused while visible.
        if (cloudStorageDialog?.isShowing == true) {
            return
        }
        val title = resources.getString(R.string.scanner_exceed_cloud_storage_title)
        val message = resources.getString(R.string.scanner_exceed_cloud_storage_desc)
        val confirm = resources.getString(R.string.got_it)
        cloudStorageDialog = CommonDialog(this,title,message,confirmText = confirm)
        cloudStorageDialog?.show()
    }

    /**
     * 展示loading
     * */
    private fun showLoadingDialog() {
        // Skipped while the activity is closing. Each restore callback pairs this with
        // hideLoadingDialog.
        if (isFinishing || isDestroyed) {
            return
        }
        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog = OcrLoadingDialog(this)
        loadingDialog?.show()
    }

    private fun hideLoadingDialog() {
        loadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                loadingDialog = null
            }
        }
    }

    /**
     * 文件列表排序方式弹窗
     * */
    private fun showSortDialog() {
        if (sortDialog?.isShowing == true) {
            return
        }
        // Picking the current order does nothing. A new order is saved to preferences first, so it
        // survives restarts, and then the list reloads.
        sortDialog = OrderDialog(this, sortOrder, object : OrderDialog.OrderListener {
            override fun onOrderSelected(orderType: OrderType) {
                if (sortOrder != orderType) {
                    OrderTypePreference.setStoredOrderType(orderType)
                    sortOrder = orderType
                    loadDataFromDb()
                }
            }
        })
        sortDialog?.show()
    }

    /**
     * Every event from this screen goes under the "scan_file_list" category. The label defaults to
     * empty.
     */
    private fun trackEvent(action: String, label: String = "") {
        TrackingHelper.trackEvent("scan_file_list", action, label)
    }

    /**
     * The upgrade button opens the payment screen with offerCode, which tells upsell sources
     * apart, for example "privacy_lock_scan" and "recent_scan_recover".
     */
    private fun showUpgradeDialog(context: Activity, offerCode: String,type: UpgradeType) {
        ScannerUpgradeDialog(
            context, type,
            object :ScannerUpgradeDialog.UpgradeListener{
                override fun upgrade() {
                    ScannerActions.openPaymentWithOffer(context, offerCode)
                }

            }).show()

    }

    /**
     * Advanced users always have the banner hidden. For free users, each call that shows it also
     * logs a paywall impression, so repeated calls log repeated events.
     */
    private fun showVipTipForFreeUser(isShowTip: Boolean = true) {
        if (ScannerActions.isAdvancedUser()) {
            findViewById<RelativeLayout>(R.id.amsc_recent_vip_tip)?.visibility = View.GONE
            return
        }
        if (isShowTip) {
            TrackingHelper.trackEvent(
                "Paywall", "saw_upsell",
                "cloud_storage_banner"
            )
            findViewById<RelativeLayout>(R.id.amsc_recent_vip_tip)?.visibility = View.VISIBLE
        } else {
            findViewById<RelativeLayout>(R.id.amsc_recent_vip_tip)?.visibility = View.GONE
        }
    }

    /**
     * 未登录时启动列表刷新定时器
     * */
    private fun startSyncTimer() {
        // Starts only for signed-out users. Every minute it redraws the list on the main thread,
        // and onDestroy disposes it.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            return
        }
        // Observable.interval waits one full period before its first tick, so the first redraw
        // comes one minute after onCreate.
        syncTimer = Observable.interval(timerIntervalMinutes, TimeUnit.MINUTES)
            .subscribeOn(BackgroundScheduler.background())
            .observeOn(
                MainThreadScheduler.mainThread()
            )
            .subscribe( {

                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "ScannerFilesActivity Timer")
                }
                try {
                    adapter?.notifyDataSetChanged()
                } catch (throwable: Throwable) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null,
                            "magic - ScannerFilesActivity Timer notifyDataSetChanged exception :$throwable")
                    }
                }
            })
    }

    /**
     * Used by confirmDelete after cancel. It applies the same three view changes as
     * updateButtonsState, but takes the state as an argument.
     */
    fun setRestoreButtonsEnabled(enabled: Boolean) {
        if (!enabled) {
            findViewById<TextView>(R.id.amsc_recent_restore)?.isEnabled = false
            findViewById<TextView>(R.id.amsc_recent_restore)?.isClickable = false
            findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.amsc_recent_restore)?.isEnabled = true
            findViewById<TextView>(R.id.amsc_recent_restore)?.isClickable = true
            findViewById<LinearLayout>(R.id.amsc_recent_bottom_ll)?.visibility = View.VISIBLE
        }
    }

    /**
     * 控制空页面和列表显示
     * */
    fun updateEmptyView(isEmpty: Boolean) {
        // Also logs a "show" event on every call. The !! calls on adapter need initRecyclerView to
        // have run first.
        trackEvent("show")
        findViewById<View>(R.id.amsc_layout_empty)?.visibility =
            if (isEmpty) View.VISIBLE else View.GONE
        recyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.amsc_recent_delete)?.isEnabled = !isEmpty
        findViewById<TextView>(R.id.amsc_recent_delete)?.isClickable = !isEmpty
        findViewById<TextView>(R.id.amsc_recent_restore)?.isEnabled = !adapter!!.selectedDocuments.isEmpty()
        findViewById<TextView>(R.id.amsc_recent_restore)?.isClickable = !adapter!!.selectedDocuments.isEmpty()
    }

    /**
     * Clears the selection and returns RESULT_OK with an empty intent. The custom exit animation
     * replaces the default close animation.
     */
    fun exit() {
        adapter?.selectedDocuments?.clear()
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, com.evernote.android.multishotcamera.R.anim.amsc_slide_out_bottom)
    }

    /**
     * Back goes through exit, so it returns the same result and animation as the back button.
     */
    override fun onBackPressed() {
        exit()
    }

    override fun onClick(v: View) {
        when (v.id) {
            //返回
            R.id.amsc_recent_back -> {
                trackEvent("click_return")
                exit()
            }
            // The scan button only closes the list, with no tracking event.
            R.id.tv_scan -> exit()
            //转换记录
            R.id.rl_convert_list -> {
                trackEvent("click_to_conv")
                ConvertHistoryActivity.start(this)
            }
            //证件照
            R.id.rl_idphoto_list -> {
                trackEvent("click_to_idphoto_history")
                // ID-photo history needs an account; without one, the login flow or a toast is
                // shown instead.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    startActivity(Intent(this, PhotoSavedActivity::class.java))
                } else {
                    AppHelper.launchLoginOrToast(this, "")
                }
            }
            // 删除
            R.id.amsc_recent_delete -> {
                confirmDelete()
            }
            // 还原
            R.id.amsc_recent_restore -> {
                trackEvent("click_open_all")
                // The adapter's selection is copied into selectedDocuments, so later changes to
                // the adapter's selection do not change the pending open.
                val allSelectedDocument = adapter?.selectedDocuments ?: return
                selectedDocuments.clear()
                selectedDocuments.addAll(allSelectedDocument)
                checkBeforeRestore(selectedDocuments)
            }
            //排序
            R.id.iv_document_sort -> {
                showSortDialog()
            }
            R.id.amsc_recent_privacy_lock -> {
                if(ServiceLocator.accountManager().hasActiveAccount()){
                    val inNoteLevel = ScannerUserManager.getInstance().getScannerUser()?.level
                    // A missing user or level is treated as FREE, so it gets the upgrade dialog.
                    if((inNoteLevel?:ScannerUserLevel.FREE.level) == ScannerUserLevel.FREE.level){
                        trackEvent("click_passcode_lock", "free")
                        showUpgradeDialog(this,"privacy_lock_scan",
                            UpgradeType.RECENT_PASS_CODE)
                    }else{
                        trackEvent("click_passcode_lock", "paying")
                        launchPassCode()
                    }
                }else{
                    trackEvent("click_passcode_lock", "free")
                    showUpgradeDialog(this,"privacy_lock_scan",
                        UpgradeType.RECENT_PASS_CODE)
                }

            }
            // 升级
            R.id.amsc_recent_upgrade ->{
                // Logs that the banner upsell was accepted, then opens the payment screen with the
                // banner's offer code.
                TrackingHelper.trackEvent(
                    "Paywall","accepted_upsell",
                    "cloud_storage_banner")
                //点击跳转到升级页面
                val  intent = Intent()
                intent.setClass(this, ScannerNewPaymentActivityV2::class.java)
                intent.putExtra(
                    "EXTRA_OFFER_CODE",
                    "cloud_storage_banner"
                )
                startActivity(intent)

            }
        }
    }

    /**
     * Order: register on the bus, set the layout, read the deeplink flag, get the view model,
     * build the adapter, bind clicks, observe capacity, load the list, then start the timer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getDefault().register(this)
        setContentView(R.layout.amcs_activity_recent_files_v2)
        // A missing intent or extra counts as not from a deeplink.
        fromDeeplink = intent?.getBooleanExtra(EXTRA_FROM_DEEPLINK, false) ?: false
        viewModel = ViewModelProvider(this)[ScannerFilesViewModel::class.java]
        initRecyclerView()
        bindClickListeners()
        observeViewModel()
        loadDataFromDb()
        // 启动列表刷新定时器
        startSyncTimer()
    }

    /**
     * Dialogs are dismissed and the bus and timer are released before super.onDestroy, so no
     * dialog outlives this window and the timer cannot tick on a destroyed activity.
     */
    override fun onDestroy() {
        hideLoadingDialog()
        // 注销rxbus
        RxBus.getDefault().unregister(this)
        // Removes any sticky Message left on the default bus.
        RxBus.getDefault().removeSticky(Message::class.java)
        syncTimer?.dispose()
        dismissSortDialog()
        dismissSyncDialog()
        dismissCloudStorageDialog()
        super.onDestroy()
    }

    /**
     * 接收到文档同步状态
     * */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveDocumentSyncState(document: Document) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceiveDocumentSyncState document = $document")
        }
        // Runs on mHandler. It first copies the new sync state onto matching selectedDocuments and
        // retries a pending restore with them. Then it
        // copies the new sync state onto the first list item with the same guid and redraws only
        // that row. A guid not in the list changes no row.
        mHandler.post{
            selectedDocuments.forEach { if (it.guid == document.guid) it.syncState = document.syncState }
            checkBeforeRestore(selectedDocuments)

            // A failed sync shows the upsell banner for free users, matching what loadDataFromDb
            // does for failed documents.
            if (document.syncState == CloudSyncState.SYNC_FAILED.id) {
                showVipTipForFreeUser()
            }
            // 根据guid匹配列表中的文档并更新同步状态
            adapter?.documents?.forEachIndexed { index,item ->
                if(item.guid == document.guid){
                    item.syncState = document.syncState
                    adapter?.notifyItemChanged(index)
                    // Stops at the first row whose guid matches, so only that one row is redrawn.
                    return@post
                }
            }
        }

    }

    /**
     * 接收到刷新数据通知
     * */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveUserMigrateSuccess(rxBusData: String) {
        // Only the login-success string and "rx_event_cloud_sync_done" stop the spinner and reload
        // the list. Any other string is logged and ignored.
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceiveUserMigrateSuccess: rxBusData = $rxBusData")
        }
        if (rxBusData == ScannerStorageHelper.RXBUS_SCANNER_USER_LOGIN_SUCCESS || rxBusData == "rx_event_cloud_sync_done") {
            stopRefreshing()
            loadDataFromDb()
        }
    }

    /**
     * 刷新
     * */
    override fun onRefresh() {
        // Offline: toast, spinner off. Signed out: spinner off. Signed in: sync starts and the
        // spinner keeps running until a sync-done event calls stopRefreshing.
        if (AppHelper.isNetworkUnreachable(Evernote.getInstance())) {
            ToastUtils.showLong(R.string.network_error)
            stopRefreshing()
        } else {
            if(ServiceLocator.accountManager().hasActiveAccount()){
                CloudSyncService.startSync()
            }else{
                stopRefreshing()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        updateButtonsState()
        // startSync returns a boolean, and the spinner is shown only when it returns true.
        if(CloudSyncService.startSync()){
            refreshLayout?.isRefreshing = true
        }
    }

    /**
     * 接收到服务器返回的用户信息
     * */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onScannerUserInfoFetched(scannerUser: ScannerUser) {
        // Always reloads the list. Only for advanced users does it also start a sync and hide the
        // upsell banner.
        loadDataFromDb()
        if (ScannerActions.isAdvancedUser()) {
            CloudSyncService.startSync()
            showVipTipForFreeUser(false)
        }
    }

    /**
     * White status bar, with the true flag passed for the icons.
     */
    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, ContextCompat.getColor(this, R.color.white), true)
    }

    override fun getGAName(): String {
        return "ScannerFilesActivity"
    }

    override fun isNeedCheckLogin(): Boolean {
        return false
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    companion object {
        private const val EXTRA_FROM_DEEPLINK = "extra_from_deeplink"

        /**
         * Builds the launch intent. onCreate reads the deeplink flag back, and restore uses it to
         * set PreviewInfo.refreshPreviewImages.
         */
        @JvmStatic
        fun createIntent(context: Context, fromDeeplink: Boolean): Intent {
            val intent = Intent(context, ScannerFilesActivity::class.java)
            intent.putExtra(EXTRA_FROM_DEEPLINK, fromDeeplink)
            return intent
        }
    }
}
