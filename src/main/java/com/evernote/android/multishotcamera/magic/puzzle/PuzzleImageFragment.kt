/*
 * Shows collage pages built from images passed in the host activity's intent, and lets the user
 * lift one image onto a drag overlay to move, edit or delete it. Data flows from the intent into
 * the activity-scoped PuzzleImageViewModel. Its imageListData emission triggers prepareData, whose
 * pageInfoList feeds the adapter, while addPageSuccess and deleteImgSuccess patch the adapter in
 * place. Focus state is set by showFocus or by an edit result, and cleared by
 * handleFocusImageDismiss, which can first move the dragged image to the page its center now lies
 * over. The host activity drives capture, reset and watermark calls, and capture progress returns
 * through the PuzzlingDialog callbacks.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity
import com.evernote.android.multishotcamera.magic.puzzle.adpter.PuzzlePageAdapter
import com.evernote.android.multishotcamera.magic.puzzle.bean.PuzzleImageInfo
import com.evernote.android.multishotcamera.magic.puzzle.dialog.PuzzlingDialog
import com.evernote.android.multishotcamera.magic.puzzle.util.PuzzleUtil
import com.evernote.android.multishotcamera.magic.puzzle.view.DragView
import com.evernote.android.multishotcamera.magic.puzzle.view.PuzzlePageView
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ActionBarUtils
import com.evernote.util.ToastUtils
import com.obnevio.selroria.dialog.CommonDialog
import com.obnevio.scannable.TrackingHelper

import app.logging.LogForest

import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.fragment_puzzle_image.*

/**
 * 魔法相册图片布局界面 Fragment
 */
class PuzzleImageFragment : Fragment(), PuzzlingDialog.OperationListener {

    // Scoped to the activity through ViewModelProvider(requireActivity()), so this fragment and
    // its host share page and image state; it is assigned in onCreate, before onViewCreated first
    // reads it.
    private lateinit var viewModel: PuzzleImageViewModel
    // Exists only between initRecyclerview and onDestroyView, which is why every later use goes
    // through a safe call.
    private var mAdapter: PuzzlePageAdapter? = null
    private var mLayoutManager: LinearLayoutManager? = null
    private var mDisposables = CompositeDisposable()

    /**
     * 焦点图片的 bitmap
     */
    private var focusImageBitmap: Bitmap? = null
    // The image currently lifted onto the drag view; non-null only from showFocus or an edit
    // result until handleFocusImageDismiss clears it.
    private var focusImageInfo: PuzzleImageInfo? = null
    // Built by PuzzleUtil.getFocusBitmap at screen size and handed to the drag view together with
    // the page-sized focusImageBitmap.
    private var focusDragViewBitmap: Bitmap? = null
    // Guards handleFocusImageDismiss so the many touch and scroll events that call it clear focus
    // only once.
    private var isDragViewFocus = false
    // Kept here so it can be copied into the view model each time a new image list arrives, before
    // prepareData runs.
    private var mWaterMarkStr: String? = ""

    /**
     * 屏幕里 recyclerview 的上半部分,用于判断PageCount
     */
    private var halfRvY: Int = 0

    /**
     * 拖动视图在屏幕上的位置矩阵
     */
    var screenMatrix: Matrix = Matrix()

    /**
     * 自定义RV，可截图
     */
    private var screenCaptureRv: ScreenCaptureRv? = null
    // Taken only on the first attach; setWaterMarkText uses it just to check that the fragment has
    // been attached.
    private var mApplicationContext: Context? = null
    // Cast in onAttach, so any host other than MagicPuzzleActivity throws ClassCastException.
    private var mActivity: MagicPuzzleActivity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_puzzle_image, container, false)

    // Order matters: initView creates the adapter that the observers from initObserve write to,
    // and initData starts the load last so the first emission finds the adapter in place.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        initView()
        initObserve()
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(requireActivity()).get(PuzzleImageViewModel::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposed with the fragment, not with its view.
        mDisposables.dispose()
    }

    override fun onDestroyView() {
        // Detaching adapter and layout manager lets the old view tree be released while the
        // fragment instance lives on; observers use viewLifecycleOwner and stop at the same point.
        amsc_puzzle_rv.adapter = null
        amsc_puzzle_rv.layoutManager = null
        mAdapter = null
        mLayoutManager = null
        super.onDestroyView()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as MagicPuzzleActivity
        if (mApplicationContext == null) {
            mApplicationContext = context.applicationContext
        }
    }

    companion object {
        const val TAG = "PuzzleImageFragment"

        @JvmStatic
        fun create(): PuzzleImageFragment = PuzzleImageFragment()
    }

    private fun initData() {
        // A missing "EXTRA_IMAGE_LIST" extra passes null on to loadDataFromDb.
        val imageList = activity?.intent?.getParcelableArrayListExtra<Image>("EXTRA_IMAGE_LIST")
        viewModel.loadDataFromDb(imageList)
    }

    private fun initObserve() {
        viewModel.run {
            // An empty image list leaves nothing to lay out, so the host is closed with
            // exit(false); otherwise the current watermark is copied in before prepareData builds
            // the pages.
            imageListData.observe(viewLifecycleOwner) { list ->
                if (list.isEmpty()) {
                    mActivity?.exit(false)
                    return@observe
                }
                viewModel.waterMarkStr = mWaterMarkStr
                viewModel.prepareData()
            }
            // A new page list replaces every page, so focus is cleared first and the whole adapter
            // is refreshed before the counter is recomputed.
            pageInfoList.observe(viewLifecycleOwner) { pageList ->
                handleFocusImageDismiss()
                mAdapter?.run {
                    pageInfoList = pageList
                    notifyDataSetChanged()
                }
                mActivity?.run {
                    showImageOperationPrompt(getTopMargin())
                }
                setPageCountView()
            }
            // Only the last position is inserted and scrolled to; with 3 pages after the add,
            // position 2. A null list leaves the observer without touching the adapter.
            addPageSuccess.observe(viewLifecycleOwner) { isSuccess ->
                if (isSuccess) {
                    ToastUtils.show(R.string.amsc_puzzle_empty_page_success, Toast.LENGTH_SHORT)
                    try {
                        mAdapter?.run {
                            pageInfoList = viewModel.pageInfoList.value ?: return@observe
                            notifyItemInserted(pageInfoList.size - 1)
                            amsc_puzzle_rv.smoothScrollToPosition(pageInfoList.size - 1)
                        }
                    } catch (e: Throwable) {
                        val logger = LogForest
                        if (logger.isLoggable(Log.ERROR, null)) {
                            logger.log(Log.ERROR, null, null, "addPageSuccess action exception")
                        }
                    }
                }
            }
            deleteImgSuccess.observe(viewLifecycleOwner) { data ->
                val pageIndex = data?.pageIndex ?: return@observe
                // Any exception in this update is logged and swallowed instead of crashing the
                // observer.
                try {
                    mAdapter?.run {
                        // The index check bounds only the adapter's list; the image is then
                        // removed from the page at pageIndex in both the view model's list and the
                        // adapter's list.
                        if (pageIndex < this.pageInfoList.size) {
                            viewModel.pageInfoList.value?.let { list ->
                                val puzzlePageInfo = list[pageIndex]
                                puzzlePageInfo?.puzzleImageInfoList?.remove(data)
                            }
                            this.pageInfoList[pageIndex].puzzleImageInfoList.remove(data)
                        }
                    }
                    //删除图片后，隐藏焦点view
                    handleFocusImageDismiss(false)
                } catch (e: Throwable) {
                    val logger = LogForest
                    if (logger.isLoggable(Log.ERROR, null)) {
                        logger.log(Log.ERROR, null, null, "deleteImgSuccess action exception")
                    }
                }
            }
        }
    }

    private fun initView() {
        initRecyclerview()
        initPageSize()
        // The drag view reports its delete and edit buttons here, each passing back the focused
        // image.
        amsc_drag_view.mDragViewListener = (object : DragView.PuzzleDragViewListener {
            override fun clickDelete(imageInfo: PuzzleImageInfo?) {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - click drag delete")
                }
                TrackingHelper.trackEvent("collage_edit", "click_delpic", "")
                val title = resources.getString(R.string.amsc_puzzle_delete_title)
                val content = resources.getString(R.string.amsc_puzzle_delete_content)
                val leftStr = resources.getString(R.string.amsc_puzzle_delete_cancel)
                val rightStr = resources.getString(R.string.amsc_puzzle_delete)
                // Deletion is confirmed first; only the dialog's action lambda calls deleteImage,
                // whose result arrives through deleteImgSuccess.
                val dialog = CommonDialog(requireActivity(), title, content, false,
                        leftStr, rightStr, 0F, 0F, 0.0f,
                        0, R.color.on_surface_primary_active, 0,
                        null) {
                    viewModel.deleteImage(imageInfo)
                }
                dialog.show()
            }

            override fun clickEdit(imageInfo: PuzzleImageInfo?) {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - click drag edit")
                }
                TrackingHelper.trackEvent("collage_edit", "click_editpic", "")
                // Opens the detail screen with request code 854, which onActivityResult handles.
                launchDetailActivity(imageInfo)
            }
        })
    }

    private fun initRecyclerview() {
        mLayoutManager = LinearLayoutManager(mActivity)
        amsc_puzzle_rv.layoutManager = mLayoutManager
        amsc_puzzle_rv.setHasFixedSize(true)
        val itemAnimator = amsc_puzzle_rv.itemAnimator as SimpleItemAnimator
        // With change animations off, the notifyItemChanged calls made on focus changes redraw a
        // page in place rather than cross-fading it.
        itemAnimator.supportsChangeAnimations = false // 禁用change动画
        amsc_puzzle_rv.itemAnimator = itemAnimator
        // Captured once and reused by showFocus to turn window coordinates into coordinates below
        // the status and action bars.
        val topMargin = getTopMargin()
        mAdapter = PuzzlePageAdapter(object : PuzzlePageView.PuzzlePageViewListener {

            override fun showFocus(imgInfo: PuzzleImageInfo, pageViewLocation: IntArray, bitmap: Bitmap) {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - showFocus bitmap:Width:${bitmap.width},height:${bitmap.height}")
                }
                imgInfo.focus = true
                isDragViewFocus = true
                focusImageInfo = imgInfo
                focusImageBitmap = bitmap
                amsc_drag_view.visibility = View.VISIBLE
                // A page at window y 400 with an 80 px top margin puts the drag view origin at y
                // 320.
                screenMatrix.setTranslate(pageViewLocation[0].toFloat(), pageViewLocation[1].toFloat() - topMargin)
                val screenWidth = viewModel.mScreenWidth
                focusDragViewBitmap = PuzzleUtil.getFocusBitmap(imgInfo, screenWidth, viewModel.mScreenHeight)
                // If getFocusBitmap returns null, the drag view is shown but never initialised
                // with the image.
                focusDragViewBitmap?.run {
                    amsc_drag_view.initData(imgInfo, screenMatrix, this, bitmap, viewModel.isDeleteImgEnable())
                }
            }

            override fun cancelFocus() {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - cancelFocus")
                }
                handleFocusImageDismiss()
            }
        })
        amsc_puzzle_rv.adapter = mAdapter
        // Any finger down on the list ends the current focus; returning false leaves the event to
        // the RecyclerView for scrolling.
        amsc_puzzle_rv.setOnTouchListener { _, event ->
            event?.run {
                val action = event.action
                if (action == MotionEvent.ACTION_DOWN) {
                    handleFocusImageDismiss()
                }
            }
            false
        }
        //屏幕高度的一半减去顶部高度
        halfRvY = AppHelper.getScreenHeightPixels().toInt() / 2 - getTopMargin()
        // Scrolling moves pages under the fixed drag view, so focus is dropped and the page
        // counter refreshed on every scroll step.
        amsc_puzzle_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                handleFocusImageDismiss()
                setPageCountView()
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    // For example, a 24 px status bar plus a 56 px action bar gives 80.
    private fun getTopMargin(): Int = ViewUtil.getStatusBarHeight(resources) + ActionBarUtils.getActionBarSize(mActivity)

    @SuppressLint("SetTextI18n")
    private fun setPageCountView() {
        // The page under x 0, y halfRvY counts as the current one; with a 2000 px screen and an 80
        // px top margin, halfRvY is 2000 / 2 - 80 = 920.
        val findChildViewUnder = amsc_puzzle_rv.findChildViewUnder(0f, halfRvY.toFloat())
        tv_page_count?.visibility = View.VISIBLE
        findChildViewUnder?.run {
            // Adapter positions start at 0, so the third of five pages reads "3/5".
            tv_page_count.text = "${(mLayoutManager?.getPosition(this) ?: 0) + 1}/${mAdapter?.pageInfoList?.size}"
            return
        }
        // With no child under that point, such as in the gap between pages, the counter falls back
        // to "1/total".
        tv_page_count.text = "1" + "/" + "${mAdapter?.pageInfoList?.size}"
    }


    private fun initPageSize() {
        val screenWidth = UiUtil.getScreenWidth(mActivity!!)
        // The counter's left margin is 5% of screen width, so a 1080 px screen gives 54 px.
        val margin = (0.05f * screenWidth)
        val layoutParams = tv_page_count?.layoutParams as? RelativeLayout.LayoutParams
        layoutParams?.run {
            leftMargin = margin.toInt()
        }
        tv_page_count.layoutParams = layoutParams
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val logger = LogForest
        if (logger.isLoggable(Log.INFO, null)) {
            logger.log(Log.INFO, null, null, "magic - onActivityResult - GalleryImage requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        // Cancelled or failed results are ignored for every request code, including codes this
        // fragment did not start.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // Result of the detail screen opened by launchDetailActivity; the returned Image
            // replaces the focused image in both the image list and the focus info.
            854 -> {
                val image = data?.getParcelableExtra<Image>("EXTRA_IMAGE")
                image?.run {
                    focusImageInfo?.run {
                        val focusInfo = this
                        // Without bitmapOptions nothing is changed, not even the image list.
                        val oriOptions = bitmapOptions ?: return@run
                        //数据
                        viewModel.updateImageInImageList(focusInfo.image, image)
                        val oldInfoImage = focusInfo.image
                        oldInfoImage.run {
                            focusInfo.image = image
                        }
                        val bitmap = PuzzleUtil.getBitmapByOptions(focusInfo, oriOptions) ?: return
                        //bitmap 重新缩放
                        val bitmapWidth = focusImageBitmap?.width?.toFloat() ?: 0F
                        val scale = bitmapWidth / bitmap.width
                        val scaleMatrix = Matrix()
                        scaleMatrix.setScale(scale, scale)
                        scaleMatrix.postConcat(focusInfo.matrix)
                        focusInfo.matrix.set(scaleMatrix)
                        PuzzleUtil.putBitmapCache(image, oriOptions, bitmap)
                        // The four corners run clockwise from top-left, followed by the center, as
                        // x,y pairs; dstPointArray is then remapped so the stored points follow
                        // the new matrix.
                        focusInfo.srcPointArray = floatArrayOf(0f, 0f, bitmap.width.toFloat(), 0f, bitmap.width.toFloat(),
                                bitmap.height.toFloat(), 0f, bitmap.height.toFloat(), bitmap.width / 2F, bitmap.height / 2F)
                        focusInfo.matrix.run {
                            mapPoints(focusInfo.dstPointArray, focusInfo.srcPointArray)
                        }
                        //frame
                        focusInfo.frame = RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
                        //视图
                        mLayoutManager?.run {
                            // Only pages laid out on screen have a view; for an off-screen page,
                            // neither updateImgBitmap nor notifyItemChanged runs here.
                            findViewByPosition(focusInfo.pageIndex)?.findViewById<PuzzlePageView>(R.id.puzzle_page_view)?.run {
                                focusImageInfo?.let {
                                    updateImgBitmap(it, bitmap)
                                    mAdapter?.notifyItemChanged(focusInfo.pageIndex)
                                }
                            }
                        }
                        // Focus is restored on the replaced image with the unchanged screenMatrix;
                        // getFocusBitmap gets an extra true argument on this path.
                        isDragViewFocus = true
                        focusImageBitmap = bitmap
                        amsc_drag_view.visibility = View.VISIBLE
                        val screenWidth = viewModel.mScreenWidth
                        focusDragViewBitmap = PuzzleUtil.getFocusBitmap(focusInfo, screenWidth, viewModel.mScreenHeight, true)
                        focusDragViewBitmap?.run {
                            amsc_drag_view.initData(focusInfo, screenMatrix, this, bitmap, viewModel.isDeleteImgEnable())
                        }
                    }
                }
            }
            858 -> {
                // This result only triggers a full redraw of all pages.
                mAdapter?.notifyDataSetChanged()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    private fun launchDetailActivity(imageInfo: PuzzleImageInfo?) {
        imageInfo ?: return
        val intent = PuzzleDetailActivity.create(mActivity, imageInfo.image)
        val oriIntent = activity?.intent
        val extras = oriIntent?.extras
        // The host's own non-empty intent extras are forwarded to the detail screen along with the
        // image.
        if (extras != null && !extras.isEmpty) {
            intent.putExtras(extras)
        }
        mActivity?.startActivityForResult(intent, 854)
        // Passing 0, 0 turns off the transition animation.
        mActivity?.overridePendingTransition(0, 0)
    }


    /**
     * 取消焦点
     */
    private fun handleFocusImageDismiss(isShowTips: Boolean = true) {
        // When isShowTips is true, the image's page is rechecked before focus is cleared. Callers
        // pass false when the pages are about to be rebuilt or the image was deleted.
        if (isDragViewFocus) {
            isDragViewFocus = false
            focusImageInfo?.run {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - handleFocusImageDismiss focusImageInfo")
                }
                // Captured before checkFocusImageBelong can change pageIndex, so the old page is
                // the one redrawn below; the new page is redrawn inside the check.
                val belongIndex = this.pageIndex
                if (isShowTips) {
                    checkFocusImageBelong()
                }
                this.focus = false
                amsc_drag_view.visibility = View.GONE
                focusImageInfo = null
                focusImageBitmap = null
                mAdapter?.notifyItemChanged(belongIndex)
            }
        }
    }

    /**
     * 判断焦点图片是不是在对应的page范围内
     */
    private fun checkFocusImageBelong() {
        // Runs only while a focus bitmap exists and the image's bitmap can be loaded; it moves the
        // image to the visible page its drag-view center falls on.
        if (focusImageBitmap == null) {
            return
        }
        focusImageInfo?.let { imgInfo ->
            val bitmap = PuzzleUtil.getBitmap(imgInfo) ?: return
            //focusImage的中间位置
            val centerFocusImageScreenY = amsc_drag_view.centerY + getTopMargin()
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - centerFocusImageScreenY:$centerFocusImageScreenY")
            }
            //屏幕里的第一个index，最后一个Index
            val screenFirstIndex = mLayoutManager?.findFirstVisibleItemPosition() ?: 0
            val screenLastIndex = mLayoutManager?.findLastVisibleItemPosition() ?: 0
            var checkResultIndex = screenFirstIndex
            for (index in screenFirstIndex..screenLastIndex) {
                val view = mLayoutManager?.findViewByPosition(index)
                val location = IntArray(2)
                view?.getLocationInWindow(location)
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null,
                            "magic - index:$index, child top:${location[1]},bottom:${location[1] + viewModel.pageRealHeight}")
                }

                //center离页面的第一个的顶部位置更靠上
                if (index == screenFirstIndex && centerFocusImageScreenY <= location[1]) {
                    // A center above the top of the first visible page sends the image to the page
                    // before it, clamped at 0; a first visible index of 3 gives 2.
                    checkResultIndex = if (index >= 1) index - 1 else 0
                    break
                }
                //center离页面的最后一个的底部更靠下
                if (index == screenLastIndex && centerFocusImageScreenY >= location[1] + viewModel.pageRealHeight) {
                    mAdapter?.run {
                        // A center below the bottom of the last visible page sends the image to
                        // the next page, clamped to the last; with 5 pages and last visible index
                        // 4, it stays 4.
                        checkResultIndex = if (index >= pageInfoList.size - 1) pageInfoList.size - 1 else index + 1
                    }
                    break
                }
                //option：以上两个条件左边或者右边并未发生变化，中间某一页属于范围内
                if (centerFocusImageScreenY >= location[1] && centerFocusImageScreenY <= location[1] + viewModel.pageRealHeight) {
                    // Otherwise the first page whose vertical span holds the center wins; a center
                    // in a gap matches none, and the result stays at the first visible index.
                    checkResultIndex = index
                    break
                }
            }
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - checkResultIndex:$checkResultIndex")
            }
            val originPageIndex = imgInfo.pageIndex
            if (checkResultIndex != originPageIndex) {
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - origin pageIndex:$originPageIndex,changePosition to:$checkResultIndex")
                }
                // Keeps the image at the same screen spot in the new page's coordinates: page 2 to
                // page 3 with height 1200 and spacing 40 gives dy = -1240.
                val dy = (originPageIndex - checkResultIndex) * (viewModel.pageRealHeight + viewModel.itemSpace)
                // Removal uses the old pageIndex, so it must come before pageIndex is reassigned
                // and the image is added to its new page.
                viewModel.removeImgFromPage(imgInfo)
                imgInfo.pageIndex = checkResultIndex
                imgInfo.matrix.postTranslate(0f, dy.toFloat())
                imgInfo.matrix.mapPoints(imgInfo.dstPointArray, imgInfo.srcPointArray)
                viewModel.addImgToPage(checkResultIndex, imgInfo)
                mAdapter?.run {
                    // If the view model's list is null, the method returns here without redrawing
                    // the target page.
                    pageInfoList = viewModel.pageInfoList.value ?: return
                }
                mLayoutManager?.run {
                    findViewByPosition(checkResultIndex)?.findViewById<PuzzlePageView>(R.id.puzzle_page_view)?.run {
                        updateImgBitmap(imgInfo, bitmap)
                        mAdapter?.notifyItemChanged(checkResultIndex)
                    }
                }
            }

        }
    }

    override fun onCancelClick() {
        // Cancelling the progress dialog only sets the capture's cancel flag.
        screenCaptureRv?.setCancel(true)
    }

    override fun onComplete() {
        mActivity?.run {
            // Hands the captured page image paths, possibly null, to the activity's export step.
            launchExport(screenCaptureRv?.getScreenCaptureImagePaths())
        }
    }

    /**
     * 主activity:截屏当前页面
     */
    fun captureRecyclerView() {
        mActivity ?: return
        // Focus is dismissed with the page check, so a dragged image is settled into its page
        // before a fresh ScreenCaptureRv captures the pages.
        handleFocusImageDismiss()
        screenCaptureRv = ScreenCaptureRv(false)
        PuzzlingDialog(mActivity!!, this).show()
        screenCaptureRv?.screenShotRv(mAdapter?.pageInfoList)

    }

    /**
     * 返回拼图中的image
     */
    fun getImageList(): ArrayList<Image>? {
        val imgList = ArrayList<Image>()
        // Returns null before any list has loaded; otherwise a new ArrayList, so callers cannot
        // change the LiveData's list through it.
        val value = viewModel.imageListData.value ?: return null
        imgList.addAll(value)
        return imgList
    }

    /**
     * 重置间距
     */
    fun resetPageSize() {
        // Clears focus without moving the image, then rebuilds the pages, which come back through
        // the pageInfoList observer.
        handleFocusImageDismiss(false)
        viewModel.prepareData()
    }

    fun resetPageTemplate() {
        // Same steps as resetPageSize.
        handleFocusImageDismiss(false)
        viewModel.prepareData()
    }

    fun setWaterMarkText(waterMarkStr: String?) {
        // The stored copy turns null into an empty string, but the view model and adapter get the
        // raw argument, and only once the fragment has been attached.
        mWaterMarkStr = waterMarkStr ?: ""
        mApplicationContext?.run {
            viewModel.waterMarkStr = waterMarkStr
            mAdapter?.setWaterMarkText(waterMarkStr)
        }
    }

}
