/*
 * Shows the pages of one document as a swipeable gallery inside MagicGalleryActivity and runs page
 * actions (crop, e-signature, zoom, OCR, delete) on the page currently shown. The page list is
 * copied from the shared PreviewInfo.previewImageList into the adapter held by BaseImageFragment,
 * and loadDataFromDb refills it after launched screens return. If that list is empty, the host's
 * back handling closes the screen. The current index is chosen in onCreate, kept in the saved
 * bundle and applied by scrolling once data is loaded. Deleting a page updates the adapter and
 * PreviewInfo at once, then removes files or database rows on an IO coroutine.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import app.logging.LogForest
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.ImageDao
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicESignatureActivity
import com.evernote.android.multishotcamera.magic.MagicGalleryActivity
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.evernote.android.multishotcamera.util.DialogUtils
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import intents.extras.IntentExtrasCopier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.senab.photoview.PhotoViewAttacher
import com.obnevio.rxbus.RxBus

/*
 * 查看文档图片/页
 */
class GalleryImageFragment : BaseImageFragment() {

    companion object {
        const val TAG = "GalleryImageFragment"

        /**
         * Bundle key under which onSaveInstanceState stores mCurrentPosition and onCreate reads it
         * back.
         */
        private const val CURRENT_POSITION = "CURRENT_POSITION"

        /**
         * 初始化时的分页索引
         */
        @JvmStatic
        fun create(initialPosition: Int) = GalleryImageFragment().apply {
            // This value only lasts until onCreate, which replaces it with the host's initial
            // position or the saved value.
            mCurrentPosition = initialPosition
        }
    }

    /**
     * Set in onAttach by a hard cast, so attaching to any other activity throws
     * ClassCastException.
     */
    private var mActivity: MagicGalleryActivity? = null

    /**
     * 当前页对应的Image
     */
    val curImages: Image?
        get() {
            // A negative position means no page; larger indexes are clamped to the last page, e.g.
            // position 5 with 3 images returns images[2].
            val position = position
            if (position < 0) {
                return null
            }

            val images = mAdapter?.imageList ?: return null
            return images[position.coerceAtMost(images.size - 1)]
        }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as MagicGalleryActivity
    }

    /**
     * 更新增强和恢复文案
     */
    override fun changeEnhanceRestore() {
        super.changeEnhanceRestore()
        curImages?.let { curImage ->
            if (curImage.show == UiShowType.ENHANCE.name) {
                mActivity?.apply {
                    getEnhanceRecoverTv()?.setText(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)
                }
            } else {
                mActivity?.apply {
                    getEnhanceRecoverTv()?.setText(com.evernote.android.multishotcamera.R.string.amsc_detail_enhance)
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from the in-memory PreviewInfo list, then refreshes page number and
     * enhance label and jumps to mCurrentPosition.
     */
    override fun loadDataFromDb() {
        val previewImageList = PreviewInfo.previewImageList
        // With no pages left, the screen is left and the adapter is not touched.
        if (previewImageList.isEmpty()) {
            mActivity?.onBackPressed()
            return
        }

        // mAdapter is null after onDestroyView, so a late call does nothing.
        val adapter = mAdapter ?: return
        adapter.imageList.run {
            // The list is refilled in place, so the adapter keeps the same list object.
            clear()
            addAll(PreviewInfo.previewImageList)
        }
        adapter.notifyDataSetChanged()
        setPageNum()
        changeEnhanceRestore()
        log(4, "loadDataFromDb mCurrentPosition :$mCurrentPosition")
        // Scrolling comes after the refill so the index is applied to the new list, without
        // animation.
        scrollToPosition(mCurrentPosition, false)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // A fresh start takes the host's initial position; a restore keeps the recycler view's own
        // current position.
        val position = if (null == savedInstanceState) {
            mActivity!!.getInitialPosition()
        } else {
            view!!.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).currentPosition
        }

        // A null host makes this comparison false, so nothing scrolls without an activity or in
        // the empty state.
        if (mActivity?.isEmptyState() == false) {
            //保证Position不溢出
            scrollToPosition(boundedPosition(position), false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(CURRENT_POSITION, mCurrentPosition)
    }

    /**
     * 刷新页面
     */
    fun refresh() {
        mAdapter?.apply {
            // Rebinds every item without changing the list, e.g. after page images change on disk.
            notifyItemRangeChanged(0, itemCount)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            // onAttach has already run here, so the host is normally set; without it the gallery
            // starts at page 0.
            mCurrentPosition = mActivity?.getInitialPosition() ?: 0
        } else {
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, mCurrentPosition)
        }
        log(4, "mCurrentPosition :$mCurrentPosition")
    }

    //跳转到预览
    override fun launchMoreCamera() {
        // Asking for more camera shots just returns to the previous screen.
        mActivity?.onBackPressed()
    }

    //裁剪当前图片
    private fun launchCropActivity(curIndex: Int) {
        try {
            log(4, "launchDetail position = $curIndex")

            // Uses the same negative check and clamp to the last page as curImages.
            if (curIndex < 0) {
                return
            }
            val images = mAdapter?.imageList ?: return

            val curImage = images[curIndex.coerceAtMost(images.size - 1)]

            mActivity?.let { activity ->
                MagicCropActivity.createIntent(activity, curImage).let {
                    // The crop intent gets the host intent's extras, so the crop screen sees the
                    // same launch options.
                    IntentExtrasCopier.from(context).copyExtras(activity.intent, it)
                    // Request code 854 is matched in onActivityResult below, where a RESULT_OK
                    // reloads the list.
                    activity.startActivityForResult(it, 854)
                    activity.overridePendingTransition(0, 0)
                }
            }
        } catch (e: Throwable) {
            // Any failure while building or starting the intent is only logged.
            log(4, "launchDetail error = $e")
        }
    }

    //删除文档图片
    override fun deleteImage(curIndex: Int) {
        log(4, "delete position = $curIndex")
        val adapter = mAdapter ?: return
        val images = adapter.imageList

        // Indexes past the end are ignored.
        if (curIndex >= images.size) {
            return
        }

        val curImage = images.removeAt(curIndex)
        // Renumbers pages to match list order, e.g. deleting index 1 of three pages gives the old
        // third page position 1.
        images.forEachIndexed { index, element ->
            element.position = index
        }
        // Taken right after removal, so the IO block knows whether this was the last page.
        val hasImages = images.isNotEmpty()

        // The shared list and the UI change at once; disk and database cleanup follow later.
        PreviewInfo.delete(curImage)
        adapter.notifyDataSetChanged()
        setPageNum()
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // With pages left, only this image's files go; deleting the last page removes
                    // every image row and file of the whole document.
                    if (hasImages) {
                        MagicFileHelper.deleteFilesForImage(curImage)
                    } else {
                        val imageDao: ImageDao = MagicDatabase.instance().imageDao()
                        imageDao.deleteImageInDoc(PreviewInfo.documentGuid)
                        MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                    }
                } catch (e: Throwable) {
                    log(6, "deleteImage launch error $e")
                }
            }
            // Runs after the IO work; the list is read again because the view may have been
            // destroyed meanwhile.
            mHandler.post {
                log(4, "delete complete")
                if (mAdapter?.imageList?.isEmpty() == true) {
                    mActivity?.onBackPressed()
                }
            }
        }
    }

    //放大查看图片
    override fun launchImageScale(position: Int, scale: Float) {
        try {
            log(4, "launchImageScale position = $position")

            if (position < 0) {
                return
            }
            val images = mAdapter?.imageList ?: return

            val curImage = images[position.coerceAtMost(images.size - 1)]

            mActivity?.let {
                val scaleImageView = it.getScaleImageView()
                if (scaleImageView != null) {
                    // A new attacher is made each time, allowing zoom from 0.5x to 5x and starting
                    // at the given scale.
                    mViewAttacher = PhotoViewAttacher(scaleImageView)
                    mViewAttacher?.setMinimumScale(0.5f)
                    mViewAttacher?.setMaximumScale(5.0f)
                    mViewAttacher?.setAllowParentInterceptOnEdge(false)
                    mViewAttacher?.setScale(scale, false)
                    // Tapping the zoomed image hides it again.
                    mViewAttacher?.setOnViewTapListener { view, x, y ->
                        mActivity?.getScaleImageView()?.visibility = View.GONE
                    }

                    scaleImageView.setAttacher(mViewAttacher)
                    // Both caches are skipped, so the image is read freshly from its file rather
                    // than from an earlier cached result.
                    Glide.with(scaleImageView)
                        .load(MagicFileHelper.getImageToShow(curImage))
                        .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(scaleImageView)
                    scaleImageView.visibility = View.VISIBLE
                }
            }
        } catch (e: Throwable) {
            log(4, "launchImageScale error $e")
        }
    }


    //单页ocr
    override fun handleSingleOcr(position: Int) {
        // Signed-in users get OCR for this one page; others trigger a tracking event and the login
        // dialog.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            mAdapter?.apply {
                // Unlike the other launchers, the index is used without clamping.
                val curImage = imageList[position]
                mActivity?.handleOcrExtract(arrayListOf(curImage))
            }
        } else {
            TrackingHelper.trackEvent("Paywall", "show_ocr_quota", "visitor")
            DialogUtils.showLoginDialog(mActivity, "single_ocr")
        }
    }


    fun launchESignatureActivity() {
        try {
            val position = position
            // Same negative check and clamp as curImages; the result goes through the fragment's
            // activity.
            if (position < 0) return

            val images = mAdapter?.imageList ?: return
            val curIndex = position.coerceAtMost(images.size - 1)
            log(4, "launchESignature curIndex = $curIndex")
            MagicESignatureActivity.start4Result(activity, images[curIndex])
        } catch (e: Throwable) {
            log(4, "launchESignature error = $e")
        }
    }

    fun launchCropActivity() {
        launchCropActivity(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        log(4, "onActivityResult - GalleryImage requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        // Code 866 reloads whatever the result, before the result check.
        if (requestCode == 866) {
            loadDataFromDb()
        }
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // Listed codes reload only on RESULT_OK; others, including 866 with RESULT_OK, go to the
        // base class.
        when (requestCode) {
            853 -> {
                loadDataFromDb()
            }
            854 -> {
                loadDataFromDb()
            }
            858 -> {
                loadDataFromDb()
            }
            REQ_ANNOTATE -> {
                loadDataFromDb()
            }
            861 -> {
                loadDataFromDb()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration is paired with unregister in onDestroyView, so sticky ScannerUser events
        // arrive only while the view exists.
        RxBus.getDefault().register(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }


    override fun trackEvent(action: String) {
        mActivity?.trackEvent(action)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
        // Stops pending Rx work tied to this view.
        mDisposables.dispose()
        // Detaches adapter and layout manager and clears the fields, so later list operations
        // return early.
        view!!.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).adapter = null
        view!!.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).layoutManager = null
        mAdapter = null
        mLayoutManager = null
    }

    /**
     * 接收用户信息
     */
    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveScannerUserInfo(scannerUser: ScannerUser) {
        log(4, "onReceiveScannerUserInfo")

        // Events arriving while the host finishes are ignored.
        if (activity?.isFinishing == true) {
            return
        }

        // The user data itself is unused; with an active account every item is rebound.
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            //刷新界面
            mAdapter?.apply {
                notifyItemRangeChanged(0, itemCount)
            }
        }
    }

    // 按级别输出带 "magic - " 前缀的日志
    private fun log(priority: Int, message: String) {
        // The priority is checked before writing, and every message gets the "magic - " prefix.
        val logger = LogForest
        if (logger.isLoggable(priority, null)) {
            logger.log(priority, null, null, "magic - $message")
        }
    }
}
