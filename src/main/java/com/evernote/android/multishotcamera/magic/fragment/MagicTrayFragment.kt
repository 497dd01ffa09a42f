/*
 * Runs the bottom tray of the multi-shot camera screen: a horizontal, centre-snapping list of scan
 * modes, plus the shutter, next, back, recent-files and tools controls. Picking a mode, by tapping
 * an item or by dragging and releasing the list, runs updateLocalPreference, scrollToCenter and
 * changeToScanType in that order. That writes the shared PreviewInfo.scanFileType and passes the
 * mode to the host activity. onResume reads that value back through refreshScanType, so a mode set
 * elsewhere shows up in the list. loadDataFromDb offers once to restore a saved preview batch, and
 * updateMainUi switches the tray between its empty layout and the layout used while preview images
 * exist.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RawRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.evernote.PrefKeys
import com.evernote.android.multishotcamera.AddDocumentCallback
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.DeleteCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.UiScanType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.ai.PdfAiApolloUtil
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.dialog.ScannerHomeTipDialog
import com.evernote.android.multishotcamera.magic.erase.EraseWriteHomeTipDialog
import com.evernote.android.multishotcamera.magic.towrod.ConvertHistoryActivity
import com.evernote.android.multishotcamera.magic.util.SelroRiaUtil
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.multishotcamera.util.CenterItemUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import com.evernote.ui.helper.AppHelper
import com.evernote.util.FeatureConfig
import com.evernote.util.ServiceLocator
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obnevio.selroria.save.PhotoSavedActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.ScannerFilesActivity
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.toolpage.MagicToolPageActivity
import app.selroria.AnalyticsHelper
import app.logging.LogForest
import dialog.DialogChain
import guide.GuideView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logger.ReleaseType
import scanner.user.ScannerUserManager

open class MagicTrayFragment : TrayBaseFragment(), View.OnClickListener {
    /**
     * Adapter over mScanTypeList; it also holds the selected index and the showOnlySelected mode.
     */
    private var mScanTypeAdapter: ScanTypeAdapter? = null
    private var mScanTypeRv: RecyclerView? = null
    private var mTypeLayoutManager: LinearLayoutManager? = null
    /**
     * Returned by getTraySize; nothing in this class assigns it, so it reads 0.
     */
    private var traySize = 0
    /**
     * Ordered mode list, padded with EMPTY entries at both ends; an index into this list is what
     * scrollToCenter takes and what UiScanType.position values are compared against.
     */
    private var mScanTypeList = ArrayList<UiScanType>()
    /**
     * Lowest index scrollToCenter allows, and the margin it keeps from the end: with 16 items the
     * selection is held within 3..12, so none of the three padding entries at either end can be
     * selected.
     */
    private var childViewHalfCount = 3
    /**
     * Half the screen width in pixels, the x coordinate each item centre is measured against when
     * the list settles; for example 540 on a 1080-pixel-wide screen.
     */
    private var centerToLeftDistance = 0
    /**
     * Reused buffer of candidate positions with their distance from the screen centre, cleared
     * before each snap.
     */
    private val centerViewItems = ArrayList<CenterItemUtils.CenterViewItem>()
    /**
     * True until the first loadDataFromDb call; the saved-batch recovery runs only on that call.
     */
    private var mInitialize = true
    /**
     * Set while the take-photo guide is up; refreshScanType does nothing until the guide is tapped
     * or fails to build.
     */
    private var isGuidePromptShow = false
    /**
     * Set by every touch on the mode list, so the idle-state handler snaps only after a user drag
     * and not after a smoothScrollToPosition.
     */
    private var isTouch = false
    /**
     * Return value of the list's touch listener: true consumes the touch, so the list can't be
     * dragged. updateMainUi sets it true while preview images exist and false when there are none.
     */
    private var scanTypeRvScrollEnable = true

    /**
     * Keeps a second camera permission request from going out while one is pending; only
     * setPermissionPending clears it. Volatile, so a write made on another thread is seen here.
     */
    @Volatile
    private var mPermissionPending = false

    /**
     * 更改选择的typeName
     *
     * @param uiScanType 选中的typeName
     */
    private fun changeToScanType(uiScanType: UiScanType) {
        // Every branch writes PreviewInfo.scanFileType before telling the activity and refreshing
        // the history buttons, because refreshCenterBtnUi and showHomeTipDialog read that shared
        // value.
        when (uiScanType) {
            UiScanType.FILE -> {
                PreviewInfo.scanFileType = ScanFileType.COMMON
                mActivity.changeCurrentScanType(ScanFileType.COMMON)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent(TrackingHelper.getCameraPageName(), "show", "")
                TrackingHelper.trackEvent("doc_camera", "click_document_scan", "")
            }
            UiScanType.OCR -> {
                PreviewInfo.scanFileType = ScanFileType.OCR_EXTRACT
                mActivity.changeCurrentScanType(ScanFileType.OCR_EXTRACT)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("ocr_camera", "show_ocrhome", "")
            }
            UiScanType.TRANSLATE_OCR -> {
                PreviewInfo.scanFileType = ScanFileType.TRANSLATE_OCR
                mActivity.changeCurrentScanType(ScanFileType.TRANSLATE_OCR)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("translate_camera", "click_translate_camera", "")
            }
            UiScanType.TABLE_OCR -> {
                PreviewInfo.scanFileType = ScanFileType.TABLE_OCR
                mActivity.changeCurrentScanType(ScanFileType.TABLE_OCR)
                refreshCenterBtnUi()
                // Must come after the scanFileType write above, since showHomeTipDialog acts only
                // when scanFileType is TABLE_OCR or IMAGE_PUZZLE.
                showHomeTipDialog()
                TrackingHelper.trackEvent("table_camera", "click_table_ocr", "")
            }
            UiScanType.PUZZLE -> {
                PreviewInfo.scanFileType = ScanFileType.IMAGE_PUZZLE
                mActivity.changeCurrentScanType(ScanFileType.IMAGE_PUZZLE)
                refreshCenterBtnUi()
                showHomeTipDialog()
                TrackingHelper.trackEvent("collage_camera", "show_collage_home", "")
            }
            UiScanType.PDF -> {
                PreviewInfo.scanFileType = ScanFileType.PDF_CONVERT
                mActivity.changeCurrentScanType(ScanFileType.PDF_CONVERT)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("pdf_format_conv", "click_pdf_conv", "")
            }
            UiScanType.PDF_AI -> {
                PreviewInfo.scanFileType = ScanFileType.PDF_AI
                mActivity.changeCurrentScanType(ScanFileType.PDF_AI)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("pdf_format_conv_ai", "click_pdf_conv", "")
            }
            UiScanType.ERASE_WRITE -> {
                PreviewInfo.scanFileType = ScanFileType.ERASE_WRITE
                mActivity.changeCurrentScanType(ScanFileType.ERASE_WRITE)
                refreshCenterBtnUi()
                showEraseWriteHomeTipDialog()

                // Fetches the scanner user, with false as the argument, each time this mode is
                // chosen.
                ScannerUserManager.getInstance().fetchScannerUser(false)

                TrackingHelper.trackEvent("remove_writing_camera", "show", "")
            }
            UiScanType.ID_PHOTO -> {
                PreviewInfo.scanFileType = ScanFileType.ID_PHOTO
                mActivity.changeCurrentScanType(ScanFileType.ID_PHOTO)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("id_photo_camera", "show_id_photo_home", "")
            }
            UiScanType.CERTIFICATE -> {
                TrackingHelper.trackEvent("certi_camera", "click_certificate", "")
                PreviewInfo.scanFileType = ScanFileType.CERTIFICATE
                mActivity.changeCurrentScanType(ScanFileType.CERTIFICATE)
                refreshCenterBtnUi()
            }
            else -> {
                PreviewInfo.scanFileType = ScanFileType.COMMON
                mActivity.changeCurrentScanType(ScanFileType.COMMON)
                refreshCenterBtnUi()
                TrackingHelper.trackEvent("doc_camera", "click_document_scan", "")
            }
        }
    }

    fun onCapturePressed() {
        // Returns without doing anything when UiUtil.checkTwice() reports true.
        if (UiUtil.checkTwice()) return
        trackEvent("button_shutter")
        startCameraIconAnimate()
        mActivity.onCapturePressed(true, true)
    }

    private fun trackEvent(action: String) {
        val pageName = TrackingHelper.getCameraPageName()
        TrackingHelper.trackEvent(pageName, action, "")
    }

    /**
     * 刷新中间的type type
     */
    private fun refreshCenterBtnUi() {
        // The PDF conversion history button is hidden for every mode here; only the ID photo
        // history button depends on the mode.
        view?.findViewById<TextView>(R.id.amsc_pdf_convert_history)?.visibility = View.GONE
        if (PreviewInfo.scanFileType == ScanFileType.ID_PHOTO) {
            view?.findViewById<TextView>(R.id.amsc_id_photo_history)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<TextView>(R.id.amsc_id_photo_history)?.visibility = View.GONE
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // initPreviewTypeList runs here, before onViewCreated, because it needs mScanTypeRv from
        // this layout.
        val view = inflater.inflate(R.layout.fragment_magic_file_tray, container, false)
        mScanTypeRv = view.findViewById(R.id.scan_type_rv)
        initPreviewTypeList()
        return view
    }

    private fun initPreviewTypeList() {
        /*
         * 为的是第一个和type在中间
         */
        mScanTypeList.add(UiScanType.EMPTY)
        mScanTypeList.add(UiScanType.EMPTY)
        mScanTypeList.add(UiScanType.EMPTY)
        // Indices with both optional modes present: ERASE_WRITE 3, TRANSLATE_OCR 4, TABLE_OCR 5,
        // OCR 6, FILE 7, CERTIFICATE 8, ID_PHOTO 9, PUZZLE 10, PDF 11, PDF_AI 12, then padding 13
        // to 15, for 16 items in all. Without either optional mode there are 14 items.
        mScanTypeList.add(UiScanType.ERASE_WRITE)
        mScanTypeList.add(UiScanType.TRANSLATE_OCR)
        mScanTypeList.add(UiScanType.TABLE_OCR)
        mScanTypeList.add(UiScanType.OCR)
        mScanTypeList.add(UiScanType.FILE)
        mScanTypeList.add(UiScanType.CERTIFICATE)
        // ID_PHOTO is listed only when SelroRiaUtil.showSelroRia() is true; including it moves
        // every later entry one index to the right.
        if (SelroRiaUtil.showSelroRia()) {
            mScanTypeList.add(UiScanType.ID_PHOTO)
        }
        mScanTypeList.add(UiScanType.PUZZLE)
        mScanTypeList.add(UiScanType.PDF)
        // PDF_AI is listed only when PdfAiApolloUtil.showPdfAi() is true; the snap code in the
        // scroll listener makes the same check to pick its right-hand limit.
        if (PdfAiApolloUtil.showPdfAi()) {
            mScanTypeList.add(UiScanType.PDF_AI)
        }
        mScanTypeList.add(UiScanType.EMPTY)
        mScanTypeList.add(UiScanType.EMPTY)
        mScanTypeList.add(UiScanType.EMPTY)
        mScanTypeRv?.setHasFixedSize(true)
        mScanTypeRv?.isNestedScrollingEnabled = false
        // The snap logic below reads this horizontal layout manager's first and last visible
        // positions.
        mTypeLayoutManager = CenterLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        mScanTypeRv?.layoutManager = mTypeLayoutManager
        mScanTypeAdapter = ScanTypeAdapter()
        mScanTypeRv?.adapter = mScanTypeAdapter
        centerToLeftDistance =
            UiUtil.getScreenWidth(mActivity) / 2
        mScanTypeRv?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Snapping waits until the list stops moving, which includes any fling
                // deceleration.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = mTypeLayoutManager ?: return
                    val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
                    // isTouch is cleared here so that the smoothScrollToPosition below, which also
                    // ends in IDLE, doesn't trigger a second snap.
                    if (isTouch) {
                        isTouch = false
                        // First guess is the middle visible index: first 2 and last 9 give 2 + 7 /
                        // 2 = 5.
                        var centerPosition =
                            firstVisibleItemPosition + (lastVisibleItemPosition - firstVisibleItemPosition) / 2
                        centerViewItems.clear()
                        if (centerPosition != 0) {
                            // Refines the guess by checking it and its two neighbours, recording
                            // how far each view's centre is from the screen midpoint. For example,
                            // a view with left 480 and width 140 has its centre at 550, 10 from a
                            // 540 midpoint. Positions with no laid-out view are skipped.
                            for (k in centerPosition - 1..centerPosition + 1) {
                                val centerView = layoutManager.findViewByPosition(k)
                                if (centerView != null) {
                                    val left = centerView.left
                                    val childHalfWidth = centerView.width / 2
                                    val distanceLeft = left + childHalfWidth
                                    val fabs = Math.abs(centerToLeftDistance - distanceLeft)
                                    centerViewItems.add(CenterItemUtils.CenterViewItem(k, fabs))
                                }
                            }
                            // Takes the position CenterItemUtils.getMinDifferItem picks from the
                            // measured candidates.
                            centerPosition = CenterItemUtils.getMinDifferItem(centerViewItems).position
                        }
                        // 最左值
                        val leftPosition = UiScanType.ERASE_WRITE.position
                        // Clamps to the first real mode, so a release over the left padding
                        // selects ERASE_WRITE.
                        if (centerPosition < leftPosition) {
                            centerPosition = leftPosition
                        }
                        // The right-hand limit follows the same showPdfAi check that decided
                        // whether PDF_AI is listed.
                        val rightPosition = if (PdfAiApolloUtil.showPdfAi()) {
                            UiScanType.PDF_AI.position
                        } else UiScanType.PDF.position
                        if (centerPosition > rightPosition) {
                            centerPosition = rightPosition
                        }
                        // Same three steps, in the same order, as a tap in the adapter: clear the
                        // first-click badge flag, centre and highlight, then switch mode.
                        updateLocalPreference(mScanTypeList[centerPosition])
                        scrollToCenter(centerPosition)
                        changeToScanType(mScanTypeList[centerPosition])
                    }
                }
            }
        })

        // 默认不让滑动
        scanTypeRvScrollEnable = false
        // Sets isTouch on every touch. Returning scanTypeRvScrollEnable decides whether the event
        // is consumed here (true, the list doesn't drag) or passed on to the list (false).
        mScanTypeRv?.setOnTouchListener { _: View?, _: MotionEvent? ->
            isTouch = true
            scanTypeRvScrollEnable
        }
    }

    /**
     * 选中的回到中间
     *
     * @param position 选中的位置
     * @return 更新后的位置
     */
    private fun scrollToCenter(position: Int): Int {
        // With no adapter yet, the position comes back unchanged and nothing scrolls.
        val adapter = mScanTypeAdapter ?: return position
        // Clamp example with 16 items: the range is 3 to 16 - 3 - 1 = 12, so 1 becomes 3 and 14
        // becomes 12.
        val finalPosition =
            position.coerceAtLeast(childViewHalfCount).coerceAtMost(adapter.itemCount - childViewHalfCount - 1)
        mScanTypeRv?.smoothScrollToPosition(finalPosition)
        adapter.setSelectPosition(finalPosition)
        // Rebinds every item, because the old and new selections both need their colour and size
        // redrawn, and showOnlySelected visibility depends on the selection too.
        adapter.notifyItemRangeChanged(0, adapter.itemCount)
        return finalPosition
    }

    /**
     * localPreference更新
     *
     * @param type type type
     */
    private fun updateLocalPreference(type: UiScanType) {
        // Each first-click flag is only ever cleared here, never set. onBindViewHolder reads the
        // same keys to show the badges, so a cleared flag hides its badge on the next rebind. The
        // PDF_AI flag is touched only while showPdfAi is true.
        if (PdfAiApolloUtil.showPdfAi()) {
            if (type == UiScanType.PDF_AI) {
                val promptPdfAiFirstClick = PrefKeys.promptPdfAiFirstClick
                if (promptPdfAiFirstClick.value) {
                    promptPdfAiFirstClick.setValue(false)
                }
            }
        }
        if (type == UiScanType.ERASE_WRITE) {
            val promptEraseWriteFirstClick = PrefKeys.promptEraseWriteFirstClick
            if (promptEraseWriteFirstClick.value) {
                promptEraseWriteFirstClick.setValue(false)
            }
        }
    }

    override fun onDestroyView() {
        // Hides the guide and closes any showing tip dialog before the view is torn down, so
        // neither stays on screen after it.
        if (mGuideHomeView != null) {
            mGuideHomeView!!.hide()
        }
        if (mHomeTipDialog != null && mHomeTipDialog!!.isShowing) {
            mHomeTipDialog!!.dismiss()
            mHomeTipDialog = null
        }
        super.onDestroyView()
    }

    /**
     * Reached from onActivityResult for request 851, the recent-files screen opened in onClick.
     */
    override fun onGalleryActivityResult() {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onGalleryActivityResult")
        }
        loadDataFromDb()
    }

    override fun onImageAdded(images: List<Image>) {
        // Moves DialogChain on, then redraws the tray for the new image count.
        DialogChain.handleNextDialog()
        updateMainUi()
    }

    override fun onImageDeleted() {
        loadDataFromDb()
    }

    /**
     * Chooses the layout from PreviewInfo.imagesCount. Zero or fewer images shows the normal
     * icons, the tools entry when FeatureConfig allows it, and the full mode list. Any images show
     * the take-photo group and only the selected mode, and lock the list. The method ends by
     * asking the actions fragment to re-check preview and ad visibility.
     */
    fun updateMainUi() {
        val count: Int = PreviewInfo.imagesCount
        if (count <= 0) {
            view?.findViewById<Group>(R.id.normal_icon_group)?.visibility = View.VISIBLE
            view?.findViewById<Group>(R.id.take_photo_group)?.visibility = View.GONE
            view?.findViewById<AppCompatTextView>(R.id.iv_all_tools)?.visibility =
                if (FeatureConfig.isScannerToolboxEntranceShown())
                    View.VISIBLE else View.GONE
            mScanTypeAdapter?.showOnlySelected = false
            mScanTypeAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
            scanTypeRvScrollEnable = false
        } else {
            view?.findViewById<Group>(R.id.normal_icon_group)?.visibility = View.GONE
            view?.findViewById<AppCompatTextView>(R.id.iv_all_tools)?.visibility = View.GONE
            view?.findViewById<Group>(R.id.take_photo_group)?.visibility = View.VISIBLE
            mScanTypeAdapter?.showOnlySelected = true
            mScanTypeAdapter?.let { it.notifyItemRangeChanged(0, it.itemCount) }
            scanTypeRvScrollEnable = true
        }
        val actionsFragment =
            mActivity.cameraActionsFragment
        actionsFragment?.checkPreviewAndAdVisibility()
    }

    /**
     * scan typeName adapter
     */
    private inner class ScanTypeAdapter(var showOnlySelected: Boolean = false) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Stays -1 until scrollToCenter first selects an item, so nothing is highlighted before
         * that.
         */
        private var currentSelectPosition = -1

        fun setSelectPosition(currentSelectPosition: Int) {
            this.currentSelectPosition = currentSelectPosition
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.amsc_item_preview_type, parent, false)
            return VH(view)
        }

        /**
         * Every visibility, text and colour property is set on each bind, because holders are
         * recycled and would otherwise keep an earlier item's state.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val vh = holder as VH
            val data = mScanTypeList
            vh.itemView.visibility = View.VISIBLE
            // Entries with description id 0 are made invisible but keep their width, which lets
            // the first and last real modes reach the centre of the screen.
            if (data[position].mDescriptionId == 0) {
                vh.itemView.visibility = View.INVISIBLE
            } else {
                vh.itemView.visibility = View.VISIBLE
                vh.scanTypeTv.text = resources.getString(data[position].mDescriptionId)
                // Both badges are reset to GONE first, and each is turned on only for its own
                // mode, and only while that mode's first-click flag is still true.
                vh.scanTypeNewAi.visibility = View.GONE
                if (data[position] == UiScanType.PDF_AI) {
                    val promptPdfAiFirstClick = PrefKeys.promptPdfAiFirstClick
                    val showFlag = promptPdfAiFirstClick.value
                    vh.scanTypeNewAi.visibility = if (showFlag) View.VISIBLE else View.GONE
                }
                vh.scanTypeNew.visibility = View.GONE
                if (data[position] == UiScanType.ERASE_WRITE) {
                    val promptEraseWriteFirstClick = PrefKeys.promptEraseWriteFirstClick
                    val showFlag = promptEraseWriteFirstClick.value
                    vh.scanTypeNew.visibility = if (showFlag) View.VISIBLE else View.GONE
                }
            }
            // The selection is shown by colour and size only: the selected label gets the theme
            // colour at text size 16, the rest get the grey colour at 14.
            if (currentSelectPosition == position) {
                vh.scanTypeTv.setTextColor(
                    ContextCompat.getColor(mActivity, R.color.app_theme_green_color))
                vh.scanTypeTv.textSize = 16f
            } else {
                vh.scanTypeTv.setTextColor(
                    ContextCompat.getColor(mActivity, R.color.text_font_color99))
                vh.scanTypeTv.textSize = 14f
            }
            // Applied last so it overrides the visibility set above: while images exist, only the
            // selected item stays visible.
            if (showOnlySelected) {
                vh.itemView.visibility = if (currentSelectPosition == position) View.VISIBLE else View.INVISIBLE
            }
            // Captures the bound position. scrollToCenter may clamp the highlight, but
            // changeToScanType uses the tapped entry itself.
            vh.itemView.setOnClickListener {
                updateLocalPreference(data[position])
                scrollToCenter(position)
                changeToScanType(data[position])
            }
        }

        override fun getItemCount(): Int {
            return mScanTypeList.size
        }

        /**
         * Holds the mode label and the two badge views, looked up once per inflated item.
         */
        private inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var scanTypeTv: TextView = itemView.findViewById(R.id.scanTypeTv)
            var scanTypeNewAi: ViewGroup = itemView.findViewById(R.id.scanTypeNewAi)
            var scanTypeNew: TextView = itemView.findViewById(R.id.scanTypeNew)
        }
    }

    /**
     * 显示引导提示, 引导用户使用拍照
     */
    fun initGuidePrompt() {
        // The take-photo guide preference is cleared before the guide is built, so it is cleared
        // whether or not showGuideView succeeds.
        PrefKeys.promptMainTakePhotoGuide.setValueNow(false)
        showGuideView()
        isGuidePromptShow = true
    }

    /**
     * Shared by both kinds of tip dialog; the isShowing checks in the show methods keep a second
     * dialog from opening over one already showing.
     */
    private var mHomeTipDialog: AlertDialog? = null
    override fun onResume() {
        super.onResume()
        // Restores the mode first, then the recent entry. The preview reload runs only when
        // PreviewInfo.refreshPreviewImages is set, and the flag is cleared before reloading, so
        // each request reloads once.
        refreshScanType()
        changeRecentViewVisibility()
        if (PreviewInfo.refreshPreviewImages.get()) {
            PreviewInfo.refreshPreviewImages.set(false)
            loadDataFromDb()
        }
    }

    fun changeRecentViewVisibility() {
        // RECENT_SWITCH_STATE defaults to true, so the recent-files entry shows unless the
        // preference was written as false.
        val recentEnabled = MagicPref.getBoolean(context, "RECENT_SWITCH_STATE", true)
        view?.findViewById<AppCompatTextView>(R.id.iv_recent_files)?.visibility =
            if (recentEnabled) View.VISIBLE else View.GONE
    }

    private fun refreshScanType() {
        // No re-centring while the guide is up, or while scanFileType is CERTIFICATING, which has
        // no entry in mScanTypeList.
        if (isGuidePromptShow) return
        if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATING) {
            return
        }
        // Inverse of changeToScanType: maps the stored scan type back to its list position and
        // tells the activity again. Only ERASE_WRITE sends a tracking event here.
        when (PreviewInfo.scanFileType) {
            ScanFileType.COMMON -> {
                scrollToCenter(UiScanType.FILE.position)
                mActivity.changeCurrentScanType(ScanFileType.COMMON)
                refreshCenterBtnUi()
            }

            ScanFileType.OCR_EXTRACT -> {
                scrollToCenter(UiScanType.OCR.position)
                mActivity.changeCurrentScanType(ScanFileType.OCR_EXTRACT)
                refreshCenterBtnUi()
            }

            ScanFileType.TRANSLATE_OCR -> {
                scrollToCenter(UiScanType.TRANSLATE_OCR.position)
                mActivity.changeCurrentScanType(ScanFileType.TRANSLATE_OCR)
                refreshCenterBtnUi()
            }

            ScanFileType.TABLE_OCR -> {
                scrollToCenter(UiScanType.TABLE_OCR.position)
                mActivity.changeCurrentScanType(ScanFileType.TABLE_OCR)
                refreshCenterBtnUi()
                // PreviewInfo.showHomeTipDialog is a one-shot request; it is cleared before the
                // dialog opens, so a later resume won't show the dialog again.
                if (PreviewInfo.showHomeTipDialog.get()) {
                    PreviewInfo.showHomeTipDialog.set(false)
                    showHomeTipDialog()
                }
            }

            ScanFileType.PDF_CONVERT -> {
                scrollToCenter(UiScanType.PDF.position)
                mActivity.changeCurrentScanType(ScanFileType.PDF_CONVERT)
                refreshCenterBtnUi()
            }
            ScanFileType.PDF_AI -> {
                scrollToCenter(UiScanType.PDF_AI.position)
                mActivity.changeCurrentScanType(ScanFileType.PDF_AI)
                refreshCenterBtnUi()
            }
            ScanFileType.IMAGE_PUZZLE -> {
                scrollToCenter(UiScanType.PUZZLE.position)
                mActivity.changeCurrentScanType(ScanFileType.IMAGE_PUZZLE)
                refreshCenterBtnUi()
                if (PreviewInfo.showHomeTipDialog.get()) {
                    PreviewInfo.showHomeTipDialog.set(false)
                    showHomeTipDialog()
                }
            }

            ScanFileType.ERASE_WRITE -> {
                scrollToCenter(UiScanType.ERASE_WRITE.position)
                mActivity.changeCurrentScanType(ScanFileType.ERASE_WRITE)
                refreshCenterBtnUi()
                if (PreviewInfo.showHomeTipDialog.get()) {
                    PreviewInfo.showHomeTipDialog.set(false)
                    showEraseWriteHomeTipDialog()
                }

                ScannerUserManager.getInstance().fetchScannerUser(false)

                TrackingHelper.trackEvent("remove_writing_camera", "show", "")
            }

            ScanFileType.ID_PHOTO -> {
                scrollToCenter(UiScanType.ID_PHOTO.position)
                mActivity.changeCurrentScanType(ScanFileType.ID_PHOTO)
                refreshCenterBtnUi()
            }

            ScanFileType.CERTIFICATE -> {
                scrollToCenter(UiScanType.CERTIFICATE.position)
                mActivity.changeCurrentScanType(ScanFileType.CERTIFICATE)
                refreshCenterBtnUi()
            }

            else -> {
                scrollToCenter(UiScanType.FILE.position)
                mActivity.changeCurrentScanType(ScanFileType.COMMON)
                refreshCenterBtnUi()
            }
        }
    }

    /**
     * Runs the saved-batch recovery on the first call only, then reloads the preview guid and
     * redraws the tray. Any throwable, such as bad JSON in the preference, is logged and
     * swallowed, leaving the tray as it was.
     */
    fun loadDataFromDb() {
        try {
            // 首次加载时恢复上次保存的预览图片
            if (mInitialize) {
                // Cleared before parsing, so a failed parse is not retried on a later call.
                mInitialize = false
                var initImages: ArrayList<Image>? = null
                val jsonImages =
                    MagicPref.getString(activity?.application, "PREVIEW_IMAGE_LIST", "")
                val length = jsonImages.length
                if (length > 0) {
                    // The stored list is emptied as soon as it is read, so the offer to restore
                    // appears only once.
                    MagicPref.setString(activity?.application, "PREVIEW_IMAGE_LIST", "")
                    val intType = object : TypeToken<ArrayList<Image>>() {}.type
                    initImages = Gson().fromJson(jsonImages, intType)
                }
                if (initImages != null && initImages.isNotEmpty()) {
                    trackEvent("show_recover_tip")
                    // The restored batch takes the first image's document guid before the dialog
                    // appears, so both answers act on that document.
                    PreviewInfo.setPreviewGuid(activity?.application, initImages[0].documentGuid)
                    PreviewInfo.resetAll(initImages)
                    // Not cancellable, so the user must choose; both buttons end by calling
                    // DialogChain.handleNextDialog().
                    AlertDialog.Builder(mActivity)
                        .setCancelable(false)
                        .setTitle(R.string.amsc_recent_file_reload_alert_title)
                        .setMessage(R.string.amsc_recent_file_reload_alert_message)
                        .setPositiveButton(R.string.amsc_recent_file_reload_confirm) { dialog: DialogInterface, _: Int ->
                            trackEvent("click_recover_tip_yes")
                            dialog.dismiss()
                            // The first image's scanType decides the mode: OCR and puzzle batches
                            // switch the list to their own mode, and anything else keeps the
                            // current mode.
                            if (PreviewInfo.isOcrExtractType(initImages!![0].scanType)) {
                                PreviewInfo.scanFileType = ScanFileType.OCR_EXTRACT
                                refreshScanType()
                            } else if (PreviewInfo.isPuzzleImageType(initImages!![0].scanType)) {
                                PreviewInfo.scanFileType = ScanFileType.IMAGE_PUZZLE
                                refreshScanType()
                            }
                            updateMainUi()
                            DialogChain.handleNextDialog()
                        }
                        .setNegativeButton(R.string.amsc_recent_file_reload_cancel) { dialog: DialogInterface, _: Int ->
                            trackEvent("click_recover_tip_no")
                            dialog.dismiss()
                            // The type starts as the current scanFileType and is replaced only
                            // when the first image is an OCR or puzzle image.
                            var type = PreviewInfo.scanFileType
                            if (PreviewInfo.isOcrExtractType(initImages!![0].scanType)) {
                                type = ScanFileType.OCR_EXTRACT
                            } else if (PreviewInfo.isPuzzleImageType(initImages!![0].scanType)) {
                                type = ScanFileType.IMAGE_PUZZLE
                            }
                            mActivity.cameraActionsFragment.handleTipsDeleteOperation(type)
                            DialogChain.handleNextDialog()
                        }
                        .create().show()
                    // Returning here skips loadPreviewGuid and updateMainUi below; the dialog
                    // buttons do their own follow-up.
                    return
                } else {
                    // With nothing saved, the presenter's preview state is cleaned before the guid
                    // is loaded below.
                    MagicPresenter.getInstance(mActivity.application).cleanPreviewInfo()
                }
            }
            // The camera takes up its document again: a new one once a save has cleared the guid.
            PreviewInfo.loadPreviewGuid(activity?.application)
            DialogChain.handleNextDialog()
            updateMainUi()
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - magicTray loadDataFromDb error $e")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null,
                "magic - onActivityResult requestCode = $requestCode, resultCode = , intent = $intent")
        }
        // Only RESULT_OK results reach the base class and the recent-files reload; 851 is the
        // request code onClick uses to open the recent-files screen.
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, intent)
            if (requestCode == 851) {
                onGalleryActivityResult()
            }
        }
    }

    /**
     * 撤销删除, 将图片移回文档
     */
    @SuppressLint("CheckResult")
    override fun undoDelete(image: Image?) {
        // The file move runs on the IO dispatcher. invokeOnCompletion fires after the job
        // finishes, on whichever thread completes it, so the UI work is posted with runOnUiThread
        // and is dropped when the fragment has no activity.
        if (image == null) return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                MagicFileHelper.moveTempToDocument(Evernote.getInstance(), image)
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - moveTempToDocument error $e")
                }
            }
        }.invokeOnCompletion {
            activity?.runOnUiThread {
                // The image is marked active and reinserted into PreviewInfo whether or not the
                // file move succeeded, since move errors are only logged.
                image.active = Active.ACTIVE.ordinal
                PreviewInfo.insert(image)
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - undo delete success")
                }
                // Erase-write images only redraw the tray. Other types first move the mode list to
                // the image's own mode, then call loadDataFromDb, which after its first call just
                // reloads the guid and redraws.
                if (PreviewInfo.isEraseWriteType(image.scanType)) {
                    updateMainUi()
                } else {
                    if (PreviewInfo.isOcrExtractType(image.scanType)) {
                        updateLocalPreference(UiScanType.OCR)
                        scrollToCenter(UiScanType.OCR.position)
                        changeToScanType(UiScanType.OCR)
                    } else if (PreviewInfo.isPuzzleImageType(image.scanType)) {
                        updateLocalPreference(UiScanType.PUZZLE)
                        scrollToCenter(UiScanType.PUZZLE.position)
                        changeToScanType(UiScanType.PUZZLE)
                    } else if (PreviewInfo.isCommonFileType(image.scanType)) {
                        updateLocalPreference(UiScanType.FILE)
                        changeToScanType(UiScanType.FILE)
                        scrollToCenter(UiScanType.FILE.position)
                    }
                    loadDataFromDb()
                }
            }
        }
    }

    /**
     * 显示相机控制拍摄的状态
     */
    fun showCaptureButton() {
        view?.findViewById<LinearLayout>(R.id.amsc_camera_action_capture)?.visibility = View.VISIBLE
    }

    fun hideCaptureButton() {
        view?.findViewById<LinearLayout>(R.id.amsc_camera_action_capture)?.visibility = View.GONE
    }

    fun showRecentView() {
        view?.findViewById<AppCompatTextView>(R.id.iv_recent_files)
            ?.visibility = View.VISIBLE
        // The recent entry is made visible and then hidden again in OCR extract mode, so in that
        // mode this call leaves it gone.
        if (PreviewInfo.scanFileType === ScanFileType.OCR_EXTRACT) {
            view?.findViewById<AppCompatTextView>(
                R.id.iv_recent_files )
                ?.visibility = View.GONE
        }
    }

    fun hideRecentView() {
        view?.findViewById<AppCompatTextView>(R.id.iv_recent_files)?.visibility = View.GONE
    }

    /**
     * 开始相机图标的动画
     */
    private fun startCameraIconAnimate() {
        // Posted so it runs after pending layout work; the icon is looked up again inside, because
        // the fragment view may be gone by then.
        view?.findViewById<AppCompatImageView>(R.id.amsc_camera_icon)?.post {
            val iconView =
                view?.findViewById<AppCompatImageView>(R.id.amsc_camera_icon)
                    ?: return@post
            // Cancels any running press animation, so rapid presses restart from the current
            // scale.
            iconView.animate().cancel()
            // Shrinks the icon to 80% over 100 ms. If the end action reports no success, the scale
            // is reset to 1 so the icon isn't left shrunk.
            val s = 0.8f
            AnimatorCompat.from(iconView)
                .setDuration(100)
                .withLayer()
                .scaleX(s)
                .scaleY(s)
                .withEndAction { success: Boolean ->
                    if (!success) {
                        iconView.scaleX = 1f
                        iconView.scaleY = 1f
                    }
                }
        }
    }

    override fun removeAll() {}

    override fun getTraySize(): Int {
        return traySize
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_recent_files -> {
                TrackingHelper.trackEvent("index", "click_recent_scan", TrackingHelper.getScanFileTypeName())
                // Request code 851 is matched in onActivityResult, which reloads preview data when
                // this screen returns RESULT_OK.
                this.startActivityForResult(
                    ScannerFilesActivity.createIntent(mActivity, false), 851
                )
                mActivity.overridePendingTransition(
                    R.anim.amsc_slide_in_bottom, R.anim.amsc_slide_out_bottom)
            }
            R.id.amsc_camera_action_capture -> {
                val permissionManager = PermissionManager.get()
                val permission = Permission.CAMERA
                // With the permission granted, the shutter fires at once. Otherwise a single async
                // request goes out and further taps do nothing until setPermissionPending clears
                // the flag; the tap that started the request doesn't capture.
                if (permissionManager.hasPermission(permission)) {
                    onCapturePressed()
                } else {
                    if (!mPermissionPending) {
                        mPermissionPending = true
                        permissionManager.requestPermissionAsync(permission)
                    }
                }
            }

            R.id.iv_all_tools -> {
                TrackingHelper.trackEvent("index", "click_tools", TrackingHelper.getScanFileTypeName())
                startActivity(Intent(requireActivity(), MagicToolPageActivity::class.java))
                mActivity.overridePendingTransition(R.anim.amsc_slide_in_bottom, 0)
            }
            R.id.amsc_id_photo_history -> {
                AnalyticsHelper.trackEvent("id_photo_home", "click_history")
                // History needs an active account; without one, AppHelper.launchLoginOrToast is
                // called instead.
                if (ServiceLocator.accountManager().hasActiveAccount()) {
                    startActivity(Intent(requireContext(), PhotoSavedActivity::class.java))
                } else {
                    AppHelper.launchLoginOrToast(requireActivity(), "")
                }
            }

            R.id.amsc_pdf_convert_history -> {
                intentToPdfConvertHistory()
            }
            R.id.amsc_camera_back -> {
                trackEvent("click_back")
                // Shows the confirm dialog unless its no-remind box was ticked and confirmed
                // earlier; both paths end in handleDeleteOperation.
                if (!PrefKeys.scannerDeletePreviewDialogNoRemind.value) {
                    deleteAllDialog()
                } else {
                    handleDeleteOperation()
                }
            }
            R.id.amsc_confirm_img -> {
                trackEvent("click_next")
                when (PreviewInfo.scanFileType) {
                    ScanFileType.COMMON -> mActivity.launchGallery()

                    // OCR extract and erase-write accept at most 20 images; with 21 or more, a
                    // toast with the limit is shown and nothing launches. COMMON and IMAGE_PUZZLE
                    // launch with no count check, and types not listed do nothing.
                    ScanFileType.OCR_EXTRACT -> if (PreviewInfo.imagesCount <= 20) {
                        mActivity.launchOcrExtract()
                    } else {
                        ToastUtils.showLongText(
                            resources.getString(R.string.album_toast_ocr_limit, "20"))
                    }

                    ScanFileType.IMAGE_PUZZLE -> {
                        mActivity.launchImagePuzzle()
                    }

                    ScanFileType.ERASE_WRITE -> if (PreviewInfo.imagesCount <= 20) {
                        mActivity.launchEraseWrite()
                    } else {
                        ToastUtils.showLongText(
                            resources.getString(R.string.album_toast_ocr_limit, "20"))
                    }

                    else -> {}
                }
            }
        }
    }

    private fun intentToPdfConvertHistory() {
        // The tracking category depends on the mode: one for PDF_AI and another for every other
        // mode.
        val eventName =
            if (PreviewInfo.scanFileType === ScanFileType.PDF_AI) "pdf_format_conv_ai" else "pdf_format_conv"
        TrackingHelper.trackEvent(eventName, "click_file_list", "")
        ConvertHistoryActivity.start(activity)
    }

    fun setCaptureButtonEnabled(enabled: Boolean) {
        view?.findViewById<LinearLayout>(R.id.amsc_camera_action_capture)?.isEnabled = enabled
    }

    /**
     * Lets callers outside this class set or clear the pending flag; once it is cleared, the next
     * capture tap can ask for the permission again.
     */
    open fun setPermissionPending(mPermissionPending: Boolean) {
        this.mPermissionPending = mPermissionPending
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Every tray button routes to onClick; the fragment view is already set here, so this.view
        // is the same view as the parameter.
        this.view?.findViewById<TextView>(R.id.amsc_pdf_convert_history)?.setOnClickListener(this)
        this.view?.findViewById<TextView>(R.id.amsc_id_photo_history)?.setOnClickListener(this)
        this.view?.findViewById<AppCompatTextView>(R.id.iv_all_tools)?.setOnClickListener(this)
        this.view?.findViewById<LinearLayout>(R.id.amsc_camera_action_capture)?.setOnClickListener(this)
        this.view?.findViewById<AppCompatTextView>(R.id.iv_recent_files)?.setOnClickListener(this)
        this.view?.findViewById<ImageView>(R.id.amsc_camera_back)?.setOnClickListener(this)
        this.view?.findViewById<ImageView>(R.id.amsc_confirm_img)?.setOnClickListener(this)

        val testImageIds = mActivity.magicIntent.testImageIds
        // Internal builds with test images get a long-press on the shutter that feeds the images
        // in turn: with three ids, presses use indexes 0, 1, 2, 0 and so on.
        if (testImageIds.isNotEmpty() && ReleaseType.CURRENT.isInternalBuild()) {
            this.view?.findViewById<LinearLayout>(R.id.amsc_camera_action_capture)
                ?.setOnLongClickListener(object : View.OnLongClickListener {
                    private var mIndex = 0
                    override fun onLongClick(v: View): Boolean {
                        val testImageId = testImageIds[mIndex]
                        mIndex = (mIndex + 1) % testImageIds.size
                        onCaptureLongPressed(testImageId)
                        return true
                    }
                })
        }
        // Makes the history buttons match the current scanFileType as soon as the view exists.
        refreshCenterBtnUi()
    }

    private fun deleteAllDialog() {
        val dialogView = LayoutInflater.from(requireContext()).inflate(R.layout.magic_show_dialog_item, null)
        // Nullable lookup: without the check box the dialog still works, but it can't set the
        // no-remind preference.
        val checkedView = dialogView.findViewById<CheckedTextView?>(R.id.amsc_show_dialog_check)

        // CheckedTextView 的点击事件
        if (checkedView != null) {
            checkedView.setOnClickListener {
                TrackingHelper.trackEvent("move_to_recent_scan", "not_tips", "")
                checkedView.toggle()
            }
        }
        val dialog = AlertDialog.Builder(mActivity)
            .setCancelable(true)
            .setTitle(R.string.amsc_delete_all_title)
            .setView(dialogView)
            .setPositiveButton(R.string.amsc_confirm) { dialog: DialogInterface, _: Int ->
                dialog.dismiss()
                TrackingHelper.trackEvent("move_to_recent_scan", "confirm", "")
                // The no-remind choice is saved only on confirm; ticking it and then cancelling
                // saves nothing.
                if (checkedView != null && checkedView.isChecked) {
                    // 记录"不再提醒"选项
                    PrefKeys.scannerDeletePreviewDialogNoRemind.setValue(true)
                }
                handleDeleteOperation()
            }
            .setNegativeButton(R.string.cancel) { dialog: DialogInterface, _: Int ->
                TrackingHelper.trackEvent("move_to_recent_scan", "cancel", "")
                dialog.dismiss() }

            .create()
        TrackingHelper.trackEvent("move_to_recent_scan", "show", "")

        dialog.show()
    }

    fun handleDeleteOperation() {
        // With RECENT_SWITCH_STATE true, which is its default, the batch is saved to recent files;
        // with it false, the batch is deleted.
        if (MagicPref.getBoolean(context, "RECENT_SWITCH_STATE", true)) {
            addPreviewToRecent()
        } else {
            deleteAllPreviewImage()
        }
    }

    private fun deleteAllPreviewImage() {
        // An empty erase-write batch returns with no refresh. Otherwise its memory, database rows
        // and files for PreviewInfo.documentGuid are removed on the IO dispatcher, and the UI
        // refresh is posted back on completion.
        if (PreviewInfo.scanFileType == ScanFileType.ERASE_WRITE) {
            if (PreviewInfo.previewImageList.isEmpty()) {
                return
            }
            lifecycleScope.launch(Dispatchers.IO) {
                PreviewInfo.clearAll()

                MagicDatabase.instance().imageDao()
                    .deleteImageInDoc(PreviewInfo.documentGuid)

                MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)

            }.invokeOnCompletion {
                activity?.runOnUiThread {
                    mActivity.changePreviewAndAdVisibility()
                    onImageDeleted()
                }
            }
        } else {

            // Other modes delete through the presenter; its success and failure callbacks both
            // refresh the tray in the same way.
            MagicPresenter.getInstance(mActivity.application)
                .deleteAllPreviewImage(object : DeleteCallback {
                    override fun onSuccess() {
                        mActivity.changePreviewAndAdVisibility()
                        onImageDeleted()
                    }

                    override fun onFailure() {
                        mActivity.changePreviewAndAdVisibility()
                        onImageDeleted()
                    }
                })
        }
    }

    private fun addPreviewToRecent() {
        if (PreviewInfo.scanFileType == ScanFileType.ERASE_WRITE) {
            // pages is a copy of previewImageList taken before the call; an empty batch returns
            // with no refresh.
            val name = PreviewInfo.getEraseWriteDocName(mActivity.application)
            val pages = ArrayList<Image>()
            pages.addAll(PreviewInfo.previewImageList)
            if (pages.isEmpty()) {
                return
            }
            MagicPresenter.getInstance(mActivity.application).addEraseWriteToRecent(name, pages,
                object : AddDocumentCallback {
                    override fun onSuccess(guid: Document?) {
                        mActivity.changePreviewAndAdVisibility()
                        onImageDeleted()
                    }
                })
        } else {
            // Name by mode: OCR extract and puzzle have their own names, and every other mode uses
            // the common one.
            var name = PreviewInfo.getCommonDocName(mActivity.application)
            if (PreviewInfo.scanFileType === ScanFileType.OCR_EXTRACT) {
                name = PreviewInfo.getOcrExtractDocName(mActivity.application)
            } else if (PreviewInfo.scanFileType === ScanFileType.IMAGE_PUZZLE) {
                name = PreviewInfo.getPuzzleImageDocName(mActivity.application)
            }
            val pages = ArrayList<Image>()
            pages.addAll(PreviewInfo.previewImageList)
            if (pages.isEmpty()) {
                return
            }
            MagicPresenter.getInstance(mActivity.application).addPreviewToRecentForCommon(name, pages,
                MagicShareTo.NONE, object : AddDocumentCallback {
                    // Only onSuccess is overridden, so the tray refreshes only after the save
                    // succeeds.
                    override fun onSuccess(guid: Document?) {
                        mActivity.changePreviewAndAdVisibility()
                        onImageDeleted()
                    }
                }, null)
        }
    }


    /**
     * 显示编辑擦写主页引导
     */
    private fun showEraseWriteHomeTipDialog() {
        // Won't open over a tip dialog that is already showing; it opens only while
        // eraseWriteHomeTipShow is false and the fragment has an activity.
        if (mHomeTipDialog != null && mHomeTipDialog!!.isShowing) return
        val showFlag = PrefKeys.eraseWriteHomeTipShow.value
        if (!showFlag) {
            val context = activity
            if (context != null) {
                mHomeTipDialog = EraseWriteHomeTipDialog(context)
                mHomeTipDialog!!.show()
            }
        }
    }

    private var mGuideHomeView: GuideView? = null

    /**
     * 显示引导提示view
     */
    private fun showGuideView() {
        // Failures while inflating, measuring or building are caught and handled like a dismissed
        // guide: the flag is cleared, the guide hidden and DialogChain moved on.
        try {
            val tipLayout = layoutInflater.inflate(R.layout.guide_home_view, null, false)
            val contentView = tipLayout.findViewById<View>(R.id.remind_layout)
            // Measured unconstrained because the tip isn't attached to a window yet; a zero width
            // or height falls back to 170 or 235 dp.
            tipLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            var contentViewWidth = contentView.measuredWidth
            var contentViewHeight = contentView.measuredHeight
            if (contentViewWidth == 0) {
                contentViewWidth = UiUtil.dip2px(mActivity, 170F)
            }
            if (contentViewHeight == 0) {
                contentViewHeight = UiUtil.dip2px(mActivity, 235F)
            }
            val handIconView = tipLayout.findViewById<ImageView>(R.id.iv_hand_icon)
            Glide.with(this)
                .load(R.drawable.home_tip_icon_camera)
                .into(handIconView)
            // Returns without building a guide when the camera icon can't be found.
            val cameraIconView = view?.findViewById<AppCompatImageView>(
                R.id.amsc_camera_icon ) ?: return
            // Positions the tip against the camera icon. With the 170 by 235 dp fallback, x is
            // about 85 - 35 = 50 dp and y is 235 - 90 = 145 dp, both in pixels.
            val xOffset = contentViewWidth / 2 - UiUtil.dip2px(mActivity, 70F) / 2
            val yOffset = contentViewHeight - UiUtil.dip2px(mActivity, 90F)
            // Tapping the tip is the normal way out: it re-enables refreshScanType, hides the
            // guide and moves DialogChain on.
            contentView.setOnClickListener {
                isGuidePromptShow = false
                mGuideHomeView?.hide()
                DialogChain.handleNextDialog()
            }
            mGuideHomeView = GuideView.Builder(
                this.activity)
                .setTargetView(cameraIconView)
                .setCustomGuideView(tipLayout)
                .setCustomViewId(R.id.guide_home_layout)
                .setOffsetY(yOffset)
                .setOffsetX(xOffset)
                .build()
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - showGuideView exception = $e")
            }
            isGuidePromptShow = false
            mGuideHomeView?.hide()
            DialogChain.handleNextDialog()
        }
    }

    private fun showHomeTipDialog() {
        // Only table OCR and image puzzle have this tip, each with its own shown flag.
        // scanFileType must already be set, as changeToScanType and refreshScanType do before
        // calling.
        if (PreviewInfo.scanFileType === ScanFileType.TABLE_OCR) {
            if (mHomeTipDialog != null && mHomeTipDialog!!.isShowing) return
            val showFlag = PrefKeys.tableOcrHomeTipShow.value
            if (!showFlag) {
                val context = activity
                if (context != null) {
                    mHomeTipDialog = ScannerHomeTipDialog(context)
                    mHomeTipDialog!!.show()
                }
            }
        } else if (PreviewInfo.scanFileType === ScanFileType.IMAGE_PUZZLE) {
            if (mHomeTipDialog != null && mHomeTipDialog!!.isShowing) return
            val showFlag = PrefKeys.imagePuzzleHomeTipShow.value
            if (!showFlag) {
                val context = activity
                if (context != null) {
                    mHomeTipDialog = ScannerHomeTipDialog(context)
                    mHomeTipDialog!!.show()
                }
            }
        }
    }

    /**
     * Passes the raw resource id through to the activity; the test long-press set up in
     * onViewCreated is the caller here.
     */
    fun onCaptureLongPressed(@RawRes file: Int) {
        mActivity.onCaptureLongPressed(file)
    }

    companion object {
        const val TAG = "MagicTrayFragment"
    }
}
