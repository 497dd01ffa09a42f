/*
 * Shows the user's converted files in a paged list backed by ConvertedListViewModel, and puts
 * failed conversions in a one-at-a-time banner above that list. The view model's two LiveData
 * lists drive the screen: the converted list fills the MultiTypeAdapter and switches between the
 * list and an empty state, and the failed list fills the banner. RxBus events update rows for
 * download progress, or trigger a full refresh after a rename or login. The fragment registers on
 * RxBus in onCreateView and unregisters in onDestroyView; onViewCreated then runs init and
 * initDownload in that order.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.convert.ConvertSate
import com.evernote.android.multishotcamera.convert.ProgressDialogState
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertFailedFile
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ScannerStorageHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.ui.widget.CustomSwipeRefreshLayout
import com.evernote.util.ToastUtils
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

import app.logging.LogForest
import app.common.support.toJson3
import com.obnevio.rxbus.RxBus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.drakeet.multitype.MultiTypeAdapter

class ConvertedListFragment : BaseFragment(), View.OnClickListener {

    companion object {
        const val TAG = "ConvertedListFragment"
    }

    /**
     * Stays null until init runs, so every call made through ?. before onViewCreated, such as an
     * early RxBus event, does nothing.
     */
    private var convertedViewModel: ConvertedListViewModel? = null

    /**
     * Built on first use, which is initView, and shared by the observers and the RxBus handlers;
     * only ConvertedFile rows are registered.
     */
    private val convertedAdapter: MultiTypeAdapter by lazy {

        MultiTypeAdapter().apply {
            register(ConvertedFile::class.java, ConvertedBinder(object : ConvertedBinder.ConvertListener {
                override fun convertDownloadClick(convertedFile: ConvertedFile) {
                    trackEvent("click_file_download", "")
                    // The row's status is set and redrawn before the file is queued, so it shows
                    // as downloading at once, without waiting for the first progress event.
                    convertedFile.status = ConvertSate.DOWNLOADING.state
                    notifyDataSetChanged()
                    DownloadConvertedManager.instance.enqueue(convertedFile)
                    DownloadConvertService.start()
                }

                override fun convertOpenClick(convertedFile: ConvertedFile) {
                    // When UiUtil.checkTwice() returns true, the click is dropped before any
                    // tracking or file lookup.
                    if (UiUtil.checkTwice()) {
                        return
                    }
                    activity?.let {
                        trackEvent("click_file_open", "")
                        // Runs on the activity's lifecycleScope: the database read happens on IO,
                        // and the file check and preview launch happen back on Main.
                        it.lifecycleScope.launch(Dispatchers.Main) {
                            val convert = withContext(Dispatchers.IO) {
                                MagicDatabase.instance().convertDao().loadConvertsByGuidSync(convertedFile.guid)
                            }
                            // Expects the database to hold a record for this guid, because !!
                            // throws on a null result.
                            val convertFile = MagicFileHelper.getConvertFile(convert!!)
                            // If the file path stored in the record does not exist on disk, the
                            // uri is built from the guid, converted type and file name of the
                            // clicked row instead.
                            val uri = if (!convertFile.exists()) {
                                Uri.fromFile(MagicFileHelper.getConvertFile(
                                        convertedFile.guid, convertedFile.convertedType, convertedFile.fileName))
                            } else {
                                Uri.fromFile(convertFile)
                            }
                            ConvertPreviewActivity.start(activity, convertedFile, uri)
                        }
                    }
                }
            }))
        }
    }

    /**
     * @param failList if null will remove from view
     * [com.evernote.android.multishotcamera.R.layout.amsc_item_saved_file_failed]
     */

    private fun checkFailItemAndSetData(failList: MutableList<ConvertFailedFile>?, view: View) {
        // Takes the first failed file off the list, which changes the caller's list, and binds it
        // to the single banner view. Each close click repeats this on the same view until nothing
        // is left. Example: with [a, b], a is shown; closing it shows b; closing b finds the list
        // empty, clears the container and rechecks the prompt.
        val fail = failList?.removeFirstOrNull()
        if (fail != null) {
            initFailItemData(view, fail) {
                if (!failList.isNullOrEmpty()) {
                    checkFailItemAndSetData(failList, view)
                } else {
                    // Needs the fragment's view to exist when the close click arrives, or !!
                    // throws.
                    this.view?.findViewById<RelativeLayout>(R.id.rl_fail_content)!!.removeAllViews()
                    showPullRefreshPrompt()
                }
            }
        } else {
            this.view?.findViewById<RelativeLayout>(R.id.rl_fail_content)!!.removeAllViews()
            showPullRefreshPrompt()
        }
    }


    /**
     * The view model must exist before initView and initObserver read it, and the observers are
     * attached before initData so they see the refreshed lists.
     */
    private fun init() {
        convertedViewModel = ViewModelProvider(this).get(ConvertedListViewModel::class.java)
        initView()
        initObserver()
        initData()
    }

    private fun initData() {
        convertedViewModel?.refresh()
    }

    /**
     * Starts the download service only when DownloadConvertedManager reports that it should, for
     * example after the fragment is shown again.
     */
    private fun initDownload() {
        if (DownloadConvertedManager.instance.shouldStart()) {
            DownloadConvertService.start()
        }
    }

    /**
     * Fills the fail text with the file name and links the close icon to closeClick. The
     * "show_failconv" event is sent each time a file is bound, so closing one file and showing the
     * next is counted again.
     */
    private fun initFailItemData(view: View, file: ConvertFailedFile, closeClick: () -> Unit) {
        trackEvent("show_failconv", file.guid)
        val failReason = view.resources.getString(com.evernote.android.multishotcamera.R.string.amsc_file_convert_failed, file.fileName)
        view.findViewById<TextView>(com.evernote.android.multishotcamera.R.id.tvConvertFilePath).text = failReason
        view.findViewById<ImageView>(com.evernote.android.multishotcamera.R.id.imvFailClose).setOnClickListener {
            trackEvent("click_failconv", file.guid)
            closeClick()
        }
    }


    /**
     * Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. A
     * null list is treated as empty and shows the empty state.
     */
    private fun initObserver() {
        convertedViewModel?.listConverted?.observe(viewLifecycleOwner, { it ->
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "data observed changed")
            }
            val data = it ?: ArrayList()
            convertedAdapter.items = data
            convertedAdapter.notifyDataSetChanged()
            changeViewState(data.isEmpty())
        })
        convertedViewModel?.listConvertFail?.observe(viewLifecycleOwner, {
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "fail data observed changed$it")
            }
            // toMutableList gives a new list, so removing items for the banner never changes the
            // view model's LiveData value.
            showFailContent(it?.toMutableList())
        })
    }

    /**
     * Requires the fragment's view, because it is called from onViewCreated.
     */
    private fun initView() {
        val rcv = view?.findViewById<RecyclerView>(R.id.rv_converted)!!
        val layoutManager = LinearLayoutManager(rcv.context)
        rcv.layoutManager = layoutManager
        rcv.adapter = convertedAdapter

        rcv.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                //RecyclerView滑动状态改变时调用，newState:RecyclerView当前状态
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //当RecyclerView在非滚动状态时调用
                    //获取当前正在显示的最后一个数据的索引
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == convertedAdapter.getItemCount() - 1) {
                        //触发操作:加载更多数据等
                        loadNextPage()
                    }
                }
            }
        })


        // The pref is cleared first, so the showPullRefreshPrompt call that follows always hides
        // the prompt. The spinner is stopped at once rather than when new data arrives.
        val layout = view?.findViewById<CustomSwipeRefreshLayout>(R.id.refresh_layout)
        layout?.setOnRefreshListener {
            PrefKeys.promptPdfConvertedPullRefresh.setValueNow(false)
            showPullRefreshPrompt()
            initData()
            if (layout.isRefreshing) {
                layout.setRefreshing(false)
            }
        }
        view?.findViewById<TextView>(R.id.tv_empty)?.setText(com.evernote.android.multishotcamera.R.string.amsc_tip_no_convert)
        layout?.setColorSchemeResources(com.evernote.R.color.evernote_green)
    }

    private fun loadNextPage() {
        convertedViewModel?.loadNextPage()
    }

    /**
     * Clears any old banner before deciding. An empty or null list only updates the prompt.
     * Otherwise one item view is inflated with attachToRoot false, bound and then added, so the
     * container never holds more than one banner.
     */
    private fun showFailContent(list: MutableList<ConvertFailedFile>?) {
        view?.findViewById<RelativeLayout>(R.id.rl_fail_content)!!.removeAllViews()
        val failList = list?.toMutableList()
        when (failList.isNullOrEmpty()) {
            true -> {
                showPullRefreshPrompt()
            }

            else -> {
                val view = LayoutInflater.from(context).inflate(
                        com.evernote.android.multishotcamera.R.layout.amsc_item_saved_file_failed,
                        this.view?.findViewById<RelativeLayout>(R.id.rl_fail_content), false)
                checkFailItemAndSetData(failList, view)

                this.view?.findViewById<RelativeLayout>(R.id.rl_fail_content)!!.addView(view)
            }
        }
    }

    /**
     * The prompt works as a one-time flag: a pending value shows the prompt and clears the flag
     * right away. Example: pending true makes it visible and stores false; the next call hides it.
     */
    private fun showPullRefreshPrompt() {
        val isPending = PrefKeys.promptPdfConvertedPullRefresh.value
        if (isPending) {
            PrefKeys.promptPdfConvertedPullRefresh.setValueNow(false)
            view?.findViewById<TextView>(R.id.pull_refresh_prompt)?.visibility =
                    View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.pull_refresh_prompt)?.visibility = View.GONE
        }
    }

    /**
     * Every event from this screen goes under the "pdf_conv_list" category.
     */
    private fun trackEvent(action: String, label: String) {
        TrackingHelper.trackEvent("pdf_conv_list", action, label )
    }

    /**
     * show = true means the list is empty: the empty layout is shown and the RecyclerView hidden;
     * false does the reverse.
     */
    fun changeViewState(show: Boolean) {
        view?.findViewById<LinearLayout>(R.id.amsc_layout_empty)?.visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(R.id.rv_converted)?.visibility = if (show) View.GONE else View.VISIBLE

    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Registering here pairs with the unregister in onDestroyView, so the handlers are bound
        // once for each created view.
        RxBus.getDefault().register(this)
        return inflater.inflate(R.layout.fragment_converted_list, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
    }

    /**
     * Only a change to visible reloads the list and resumes downloads; hiding does nothing.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden.not()) {
            initData()
            initDownload()
        }
    }

    /**
     * Changes the matching row in place inside the current LiveData value. DOWNLOAD sets the row
     * to DOWNLOADING and SUCCESS to DOWNLOADED. FAIL shows any error code as a toast and sets the
     * row back to SUCCESS; other states keep the status. The progress is copied in all cases.
     */
    @RxBusSubscribe
    @Keep
    fun onReceiveConvertDownloadChange(convertProgressBean: ConvertProgressBean) {
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "onReceiveConvertDownloadChange: convertProgressBean${convertProgressBean.toJson3()}")
        }
        // Events that arrive before init, or before the list has a value, are ignored.
        val listConverted = convertedViewModel?.listConverted ?: return
        listConverted.value?.let {
            // A row matches only if both its guid and its converted type match the event; without
            // a match, nothing is changed or redrawn.
            val item = it.find { file ->
                file.guid == convertProgressBean.guid && file.convertedType == convertProgressBean.fileType.id
            } ?: return
            when (convertProgressBean.progressDialogState) {
                ProgressDialogState.DOWNLOAD -> {
                    item.status = ConvertSate.DOWNLOADING.state
                }
                ProgressDialogState.SUCCESS -> {
                    item.status = ConvertSate.DOWNLOADED.state
                }
                ProgressDialogState.FAIL -> {
                    if (convertProgressBean.errorCode.isNullOrEmpty().not()) {
                        ToastUtils.showLongText(convertProgressBean.errorCode)
                    }
                    item.status = ConvertSate.SUCCESS.state
                }
                else -> {
                }
            }
            item.downloadProgress = convertProgressBean.progress

            convertedAdapter.notifyDataSetChanged()
        }
    }

    /**
     * A rename reloads the whole list instead of editing the matching row.
     */
    @RxBusSubscribe
    @Keep
    fun onReceiveRenameConvert(rxBusData: RenameBean) {
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "onReceiveRenameConvert: rxBusData ")
        }
        initData()
    }

    /**
     * Sticky, so a login event posted earlier can still arrive after registration. If it comes
     * before init, initData finds no view model and does nothing. Only the scanner login-success
     * string triggers a refresh.
     */
    @RxBusSubscribe(sticky = true)
    @Keep
     fun onReceiveUserLoginSuccess(rxBusData: String) {
         val logger = LogForest
         if (logger.isLoggable(Log.INFO, null)) {
             logger.log(Log.INFO, null, null, "receiveUserLoginSuccess: rxBusData = $rxBusData")
         }
         if (rxBusData == ScannerStorageHelper.RXBUS_SCANNER_USER_LOGIN_SUCCESS) {
             initData()
         }
     }

    /**
     * init must come before initDownload, because init builds the views and observers that the
     * download events update.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
        initDownload()
    }

    override fun onClick(v: View) {
    }
}
