/*
 * Shows a paged, pull-to-refresh list of PDF conversion records and lets the user convert one to
 * Word or Excel, preview results, or open an AI chat on it. The fragment keeps no list data
 * itself: it observes LiveData from PdfListViewModel (list, preview requests, converted notice,
 * progress, quota errors) and sends clicks back to that view model. onCreate must run first to
 * register with RxBus and get the view model; onViewCreated then sets the feedback path, binds the
 * views and attaches observers before the first refresh. The format, progress and quota dialogs
 * are held in fields so a conversion result or onDestroy can dismiss them.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Keep
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.convert.ConvertInfo
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.database.Convert
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.ai.utils.EverAiUtils
import com.evernote.android.multishotcamera.magic.towrod.dialog.ConvertFormatDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.ConvertingDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedAdvancedDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedFreeTrialDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedMaxSizeDialog
import com.evernote.android.multishotcamera.magic.towrod.dialog.PdfExceedQuotaDialog
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ResponseStatus
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerStorageHelper
import com.evernote.PrefKeys
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.WebActivity
import com.evernote.ui.helper.AppHelper
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ServiceLocator
import com.obnevio.filterimage.CommonBottomDialog
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.obnevio.rxbus.RxBus

/**
 * Serves as the ConvertFormatDialog listener, so the onConvertToWordClick and
 * onConvertToExcelClick overrides are reached from the dialog opened in showConvertFormatDialog.
 */
class PdfListFragment : EvernoteFragment(), ConvertFormatDialog.OnClickListener {
    private var mPdfFileAdapter: PdfFileAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mEmptyLayout: LinearLayout? = null
    private var mRefreshLayout: CustomSwipeRefreshLayout? = null
    /**
     * At most one format dialog is tracked; showConvertFormatDialog hides the previous one before
     * replacing this reference.
     */
    private var convertFormatDialog: ConvertFormatDialog? = null
    /**
     * Created for each conversion request; progress values reach it only while it is showing, and
     * hideConvertingDialog clears it.
     */
    private var convertingDialog: ConvertingDialog? = null
    /**
     * Assigned in onCreate from a provider scoped to this fragment, so every later call uses the
     * same instance across view recreation.
     */
    private lateinit var viewModel: PdfListViewModel
    private var mConvertPromptContainer: View? = null
    /**
     * Set by initFeedbackPath in onViewCreated, which must have run before commitWordOrder reads
     * it.
     */
    private lateinit var workOrderPath: String

    /**
     * Opens the feedback page as a work-order web screen; reached from the feedback button of the
     * conversion-failure dialog.
     */
    fun commitWordOrder() {
        val builder = Uri.parse(workOrderPath).buildUpon()
        startActivity(WebActivity.createWorkOrderIntent(getHostActivity(), builder.build(), true));
    }

    /**
     * The fragment may be hidden and shown rather than recreated, so the list is reloaded each
     * time it becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshDataList()
        }
    }


    /**
     * Kept so shrinking does not drop or rename this annotation-discovered subscriber; as a sticky
     * subscriber it can also receive a value posted before registration in onCreate.
     */
    @Keep
    @RxBusSubscribe(sticky = true)
    fun onReceiveUserLoginSuccess(rxBusData: String) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "receiveUserLoginSuccess: rxBusData = $rxBusData")
        }
        // Only the login-success value triggers a reload; any other string on the bus is just
        // logged.
        if (rxBusData == ScannerStorageHelper.RXBUS_SCANNER_USER_LOGIN_SUCCESS) {
            refreshDataList()
        }
    }

    /**
     * Reloads the locally stored records first, then asks for a refresh; any exception is printed
     * and swallowed so a failed reload never propagates to callers such as the RxBus handler or
     * onHiddenChanged.
     */
    fun refreshDataList() {
        try {
            viewModel?.loadAllConverts()
            viewModel?.refresh()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called straight after refresh() in onRefresh, so the spinner stops at once rather than when
     * new data arrives.
     */
    private fun dismissRefreshingView() {
        if (mRefreshLayout == null) {
            return
        }
        if (mRefreshLayout!!.isRefreshing) {
            mRefreshLayout!!.isRefreshing = false
        }
    }

    /**
     * Every lookup goes through view, so this must run after onCreateView has inflated the layout.
     */
    private fun initView() {
        mRefreshLayout = view?.findViewById(R.id.amsc_refresh_layout)
        // Passing this routes pull-to-refresh gestures to onRefresh.
        mRefreshLayout?.setOnRefreshListener(this)
        mRefreshLayout?.setColorSchemeResources(R.color.color_primary)
        mRecyclerView = view?.findViewById(R.id.rv_file_list)
        mEmptyLayout = view?.findViewById(R.id.ll_empty_result)
        view?.findViewById<TextView>(R.id.tv_file_empty)?.setText(R.string.amsc_tip_no_convert)
        mConvertPromptContainer = view?.findViewById(R.id.fl_convert_prompt_container)

        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        mRecyclerView?.layoutManager = layoutManager
        mPdfFileAdapter = PdfFileAdapter(requireContext())
        mRecyclerView?.adapter = mPdfFileAdapter
        // A row tap opens the format choice; the AI button needs a signed-in account and otherwise
        // starts login instead.
        mPdfFileAdapter?.itemClickListener = (object : PdfFileAdapter.ItemClickListener {
            override fun onItemClick(data: Convert) {
                trackEvent("click_file_conv")
                showConvertFormatDialog(data)
            }

            override fun onPdfAiClick(data: Convert) {
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    AppHelper.launchLoginOrToast(getHostActivity(), "pdf_ai_list")
                    return
                }
                trackEvent("click_pdf_ai")
                tryStartAIChat(data)
            }
        })

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Paging is checked only once scrolling settles, so a fling triggers at most one
                // page request instead of one per frame.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return
                }

                val adapter = mPdfFileAdapter ?: return
                // With 20 items, position 19 being fully visible makes 19 == 20 - 1 and requests
                // the next page. With no items both sides are -1 (NO_POSITION), so the check also
                // passes.
                val lastPosition = layoutManager.findLastCompletelyVisibleItemPosition()
                val itemCount = adapter.itemCount

                // 滚动到底部
                if (lastPosition == itemCount - 1) {
                    loadNextPage()
                }
            }

        })

    }

    private fun tryStartAIChat(item: Convert) {
        EverAiUtils.tryStartAIChat(requireActivity(), item)
    }

    /**
     * The category is fixed to the list screen; the label defaults to empty when only an action is
     * given.
     */
    private fun trackEvent(action: String, label: String = "") {
        TrackingHelper.trackEvent("pdf_conv_list", action, label)
    }

    private fun loadNextPage() {
        viewModel?.loadNextPage()
    }

    /**
     * Observers are bound to viewLifecycleOwner so they detach when the view is destroyed. The
     * closing refreshDataList call lets the first results flow through the observers just
     * attached.
     */
    private fun initData() {
        viewModel?.localConvertList?.observe(viewLifecycleOwner, {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "initData: localConvertList = $it")
            }
            // A null list is treated as empty, which shows the empty layout and hides the list.
            val list = (it ?: arrayListOf())
            mPdfFileAdapter?.setData(list)
            changeViewState(list.isEmpty())
        })

        viewModel?.openConvert?.observe(viewLifecycleOwner, {
            openPreView(it)
        })

        // Any emission closes the progress dialog and offers a bottom sheet whose confirm action
        // opens ConvertHistoryActivity on tab index 1; nothing is shown if there is no host
        // activity.
        viewModel?.isConverted()?.observe(viewLifecycleOwner, object : Observer<ConvertedFile> {
            override fun onChanged(file: ConvertedFile?) {
                hideConvertingDialog()

                val activity = getHostActivity()
                if (activity != null) {
                    val title = resources.getString(R.string.amsc_converted_title)
                    val message = resources.getString(R.string.amsc_converted_des)
                    val cancelText = resources.getString(R.string.amsc_cancel)
                    val confirmText = resources.getString(R.string.amsc_converted_show_now)

                    val confirmListener = {

                        trackEvent("click_file_exist")

                        val intent = Intent(mActivity, ConvertHistoryActivity::class.java)
                        intent.putExtra("pdf_convert_index", 1)
                        startActivity(intent)
                    }

                    CommonBottomDialog(
                            activity,
                            title,
                            message,
                            cancelText = cancelText,
                            confirmText = confirmText,
                            confirmAction = confirmListener
                    ).show()

                    trackEvent("show_file_exist")
                }

            }
        })

        // Only a true value opens the history screen; false or null is only logged.
        viewModel.openConvertedTab.observe(viewLifecycleOwner, {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "observe openValue changed $it")
            }
            if (it == true) {
                val intent = Intent(mActivity, ConvertHistoryActivity::class.java)
                intent.putExtra("pdf_convert_index", 1)
                startActivity(intent)
            }
        })

        // Progress that arrives after the dialog is dismissed or cleared is dropped.
        viewModel.convertProgress.observe(viewLifecycleOwner, {
            convertingDialog?.let { d -> if (d.isShowing) d.setProgress(it) }
        })

        viewModel.exceedQuota.observe(viewLifecycleOwner, {
            showExceedDialog(it)
        })

        refreshDataList()
    }

    /**
     * Switches between the empty layout and the list; the convert-button tip is scheduled only
     * when there are items.
     */
    fun changeViewState(isEmpty: Boolean) {
        mEmptyLayout?.visibility = if (isEmpty) View.VISIBLE else View.GONE
        mRecyclerView?.visibility = if (isEmpty) View.GONE else View.VISIBLE

        // 处理转word按钮气泡提示，有文件才显示
        if (!isEmpty) {
            showConvertButtonPrompt()
        }
    }

    private fun initFeedbackPath() {
        workOrderPath = "https://jinshuju.net/f/vrUKPb"
    }

    /**
     * Signed-out users are sent to login and get no dialog. Otherwise any open format dialog is
     * closed first, so only one shows; if there is no host activity, the method returns after
     * that.
     */
    private fun showConvertFormatDialog(data: Convert) {
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            // 统计
            TrackingHelper.trackEvent("scannable", "click_signin_save_to_YXBJ", "yx-scannable-savesuccessful")
            // 去授权保存
            AppHelper.launchLoginOrToast(getHostActivity(), "save_to_yxbj")
            return
        }
        hideConvertFormatDialog()
        convertFormatDialog = ConvertFormatDialog(getHostActivity() ?: return, data, this)
        (convertFormatDialog as ConvertFormatDialog).show()
    }

    /**
     * The reference is cleared only when the dialog was still showing; a dialog already dismissed
     * stays referenced until the next replacement.
     */
    private fun hideConvertFormatDialog() {
        convertFormatDialog?.let {
            if (it.isShowing == true) {
                it.dismiss()
                convertFormatDialog = null
            }
        }
    }

    /**
     * The database lookup by guid runs on the IO dispatcher, then work returns to Main to build
     * the URI. The job lives in the host activity's lifecycleScope, so it is cancelled with the
     * activity, not with this fragment's view.
     */
    private fun openPreView(file: ConvertedFile) {
        val activity = getHostActivity() ?: return
        val scope = activity.lifecycleScope

        scope.launch(Dispatchers.Main) {
            val convert = withContext(Dispatchers.IO) {
                MagicDatabase.instance().convertDao().loadConvertsByGuidSync(file.guid)
            }

            val convertFile = MagicFileHelper.getConvertFile(convert!!)

            var uri = Uri.fromFile(convertFile)
            // If the stored record's file is missing, the path is rebuilt from the requested guid,
            // converted type and file name, and that URI is used instead.
            if (!convertFile.exists()) {
                // 本地文件不存在时，按 guid、类型和文件名定位文件
                val file = MagicFileHelper.getConvertFile(file.guid, file.convertedType, file.fileName)
                uri = Uri.fromFile(file)
            }
            com.evernote.android.multishotcamera.magic.towrod.ConvertPreviewActivity.start(getHostActivity(), file, uri)
        }
    }

    /**
     * An already downloaded Word result is previewed directly with no conversion. Otherwise the
     * progress dialog is shown before startConvert, so progress emissions have a dialog to reach.
     */
    override fun onConvertToWordClick(item: Convert) {
        if (item.docxState == ConvertSate.DOWNLOADED.state) {
            val file = ConvertedFile()
            file.guid = item.guid
            file.convertedType = ConvertFileType.WORD.id
            file.fileName = item.docxFileName
            openPreView(file)
            return
        }
        convertingDialog = ConvertingDialog(mActivity, item, ConvertFileType.WORD, convertingCancelListener)
        convertingDialog?.show()

        viewModel?.startConvert(item, ConvertFileType.WORD)
        trackEvent("click_conv_to", "doc")
    }

    /**
     * Mirrors the Word path using the xlsx state and file name.
     */
    override fun onConvertToExcelClick(item: Convert) {
        if (item.xlsxState == ConvertSate.DOWNLOADED.state) {
            val file = ConvertedFile()
            file.guid = item.guid
            file.convertedType = ConvertFileType.EXCEL.id
            file.fileName = item.xlsxFileName
            openPreView(file)
            return
        }
        convertingDialog = ConvertingDialog(mActivity, item, ConvertFileType.EXCEL, convertingCancelListener)
        convertingDialog?.show()

        viewModel.startConvert(item, ConvertFileType.EXCEL)
        trackEvent("click_conv_to", "xls")
    }

    /**
     * The background choice lets conversion continue without the dialog, cancel reverts the record
     * for that type, and a failure opens an explanation sheet.
     */
    private val convertingCancelListener = object : ConvertingDialog.OnCancelListener {
        override fun onBackgroundClick() {
            viewModel?.convertOnBackground()
        }

        override fun onCancelClick(item: Convert, convertType: ConvertFileType) {
            viewModel?.revertConvert(item, convertType)
        }

        override fun onConvertFail(errorCode: String?) {
            val activity = getHostActivity();
            if (activity != null) {
                val title = resources.getString(R.string.amsc_convert_exception)
                // The reason line is added only for a non-empty code; for example, code 500
                // appends the formatted reason text, while null or empty leaves the base message
                // alone.
                val message = resources.getString(R.string.amsc_convert_fail_tip_desc) +
                        if (!errorCode.isNullOrEmpty()) resources.getString(R.string.amsc_convert_failed_reason, errorCode) else ""
                // The sheet's cancel slot carries the feedback action and the confirm slot carries
                // re-choosing a file.
                val cancelText = resources.getString(R.string.amsc_convert_feedback_advice)
                val confirmText = resources.getString(R.string.amsc_convert_re_choose)

                val feedbackListener = {
                    TrackingHelper.trackEvent("state_page", "click_feedback", "file_conv_error")
                    commitWordOrder()
                }

                // Re-choosing restarts capture in MagicCameraActivity instead of returning to this
                // list.
                val rechooseListener = {
                    startActivity(Intent(getHostActivity(), MagicCameraActivity::class.java))
                }

                CommonBottomDialog(
                        activity,
                        title,
                        message,
                        cancelText = cancelText,
                        confirmText = confirmText,
                        cancelAction = feedbackListener,
                        confirmAction = rechooseListener
                ).show()

                TrackingHelper.trackEvent("state_page", "show_fileconv_error", errorCode)
            }

        }

    }

    /**
     * Conversion continues only for a positive number; 0 or less does nothing, so no conversion
     * starts.
     */
    private val freeTrailCancelListener = object : PdfExceedFreeTrialDialog.OnCancelListener {
        override fun continueFreeTrial(number: Int, convertInfo: ConvertInfo) {
            if (number <= 0) {
                return
            }
            viewModel.startRealConvert(convertInfo.convert, convertInfo.convertFileType)
        }
    }

    /**
     * Unlike hideConvertFormatDialog, this clears the reference even when the dialog was no longer
     * showing.
     */
    private fun hideConvertingDialog() {
        convertingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
            convertingDialog = null
        }
    }

    /**
     * Every handled status except the free-trial one closes the progress dialog before showing its
     * limit dialog. The free-trial branch leaves it open, so it is still there if the user
     * continues through startRealConvert. Unlisted statuses are ignored.
     */
    private fun showExceedDialog(exceedInfo: Pair<ResponseStatus, ConvertInfo>) {
        when (exceedInfo.first) {
            ResponseStatus.EXCEED_PDF_FILE_SIZE_MAX -> {
                hideConvertingDialog()
                val activity = getHostActivity() ?: return
                // The size-limit dialog is shown in its upload mode.
                PdfExceedMaxSizeDialog(activity, PdfExceedMaxSizeDialog.Type.UPLOAD)
                        .show()
            }
            ResponseStatus.EXCEED_UPLOAD_QUOTA -> {
                hideConvertingDialog()
                val activity = getHostActivity() ?: return
                // 超额
                PdfExceedQuotaDialog(activity, exceedInfo.second)
                        .show()
            }
            ResponseStatus.EXCEED_FREE_TRIAL_LIMIT -> {
                // 超过免费次数
                val activity = getHostActivity() ?: return
                val exceedDialog = PdfExceedFreeTrialDialog(activity, exceedInfo.second, freeTrailCancelListener)

                exceedDialog.show()
            }
            ResponseStatus.EXCEED_ADVANCED_LIMIT -> {
                hideConvertingDialog()
                val activity = getHostActivity() ?: return
                // Both advanced-limit statuses use the same dialog: TIMES for a count limit and
                // FLOW for an upload-quota limit.
                PdfExceedAdvancedDialog(activity, PdfExceedAdvancedDialog.Type.TIMES)
                        .show()
            }
            ResponseStatus.EXCEED_ADVANCED_UPLOAD_QUOTA -> {
                hideConvertingDialog()
                val activity = getHostActivity() ?: return
                PdfExceedAdvancedDialog(activity, PdfExceedAdvancedDialog.Type.FLOW)
                        .show()
            }
            else -> {
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pdf_list, container, false)
    }

    /**
     * Order matters: initView creates the adapter that initData's observers write into, and
     * initData triggers the first load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initFeedbackPath()
        initView()
        initData()
    }

    /**
     * Registration happens here and is undone in onDestroy, so the bus subscription covers the
     * whole fragment lifetime, not just the view's.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
        viewModel = ViewModelProvider(this).get(PdfListViewModel::class.java)
    }

    /**
     * Open dialogs are dismissed here so they do not outlive the fragment.
     */
    override fun onDestroy() {
        RxBus.getInstance().unregister(this)
        hideConvertFormatDialog()
        hideConvertingDialog()
        super.onDestroy()
    }

    /**
     * Only the remote refresh runs here; the local reload happens in refreshDataList.
     */
    override fun onRefresh() {
        viewModel?.refresh()
        dismissRefreshingView()
    }

    // 根据偏好设置中的值决定Tip显示或隐藏
    private val mConvertPromptDismissRunnable = java.lang.Runnable {
        try {
            // The stored preference alone decides visibility; if reading it throws, the exception
            // is printed and the tip keeps its current visibility.
            val isShow = PrefKeys.promptPdfListConvertButton.value
            if (isShow) {
                mConvertPromptContainer?.setVisibility(View.VISIBLE)

            } else {
                mConvertPromptContainer?.setVisibility(View.GONE)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * A fixed 0 is returned for the dialog id.
     */
    override fun getDialogId(): Int {
        return 0
    }

    override fun getFragmentName(): String {
        // The fragment name reported to the base class is the constant tag.
        return TAG
    }

    /**
     * The preference is set to false only when the tip was actually visible, which records the
     * dismissal; after that, the delayed runnable keeps it hidden on later list updates.
     */
    fun hideConvertButtonPrompt() {
        // Elvis binds tighter than ==, so a missing container counts as GONE and does not change
        // the preference.
        if (mConvertPromptContainer?.visibility ?: View.GONE == View.VISIBLE) {
            PrefKeys.promptPdfListConvertButton.setValue(false)
        }
        mConvertPromptContainer?.setVisibility(View.GONE)
    }

    companion object {
        const val TAG = "PdfListFragment"
    }

    private fun showConvertButtonPrompt() {
        // Posted on the list view with a 900 ms delay; every non-empty list update posts another
        // run, and each run only reapplies the preference. If the list view is null, nothing is
        // posted.
        mRecyclerView?.postDelayed(mConvertPromptDismissRunnable, 900)
    }

}
