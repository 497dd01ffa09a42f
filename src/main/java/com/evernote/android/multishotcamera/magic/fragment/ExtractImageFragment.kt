/*
 * Drives the image pager of the extract screen. It fills its adapter from
 * PreviewInfo.previewImageList, deletes pages, opens the crop screen and a zoomable full-image
 * view, and reloads from PreviewInfo when one of the listed child screens returns OK. The current
 * page is kept in mCurrentPosition, which is saved to the bundle under CURRENT_POSITION and read
 * back in onCreate. The host must be a MagicExtractActivity, because its exit, toolbar and
 * scale-view methods are called directly. RxBus registration lasts from onCreate to onDestroy,
 * while the adapter and layout manager are dropped in onDestroyView.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.Keep
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicExtractActivity
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import app.logging.LogForest
import intents.extras.IntentExtrasCopier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import uk.co.senab.photoview.PhotoViewAttacher
import com.obnevio.rxbus.RxBus

open class ExtractImageFragment : BaseImageFragment() {

    /**
     * Host activity, assigned in onAttach; calls go through ?. so they do nothing when it is null.
     */
    private var mActivity: MagicExtractActivity? = null

    companion object {

        /**
         * Bundle key shared by onSaveInstanceState and onCreate for mCurrentPosition.
         */
        private const val CURRENT_POSITION: String = "CURRENT_POSITION"
        const val TAG = "ExtractImageFragment"

        @JvmStatic
        fun create(initialPosition: Int): ExtractImageFragment {
            val extractImageFragment = ExtractImageFragment()
            extractImageFragment.mCurrentPosition = initialPosition
            return extractImageFragment
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(
                Log.INFO, null, null,
                "magic - onActivityResult - GalleryImage requestCode = $requestCode, resultCode = $resultCode, intent = $intent"
            )
        }
        // Results other than RESULT_OK are dropped here without reaching super, so a cancelled
        // child screen leaves the pager unchanged.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Each listed request code only reloads the pages from PreviewInfo; 854 is the
                // code launchDetailActivity uses for the crop screen.
                853 -> {
                    loadDataFromDb()
                }
                // 裁剪结束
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
                    // Unlisted codes fall through to BaseImageFragment's own handling.
                    super.onActivityResult(requestCode, resultCode, intent)
                }
            }
        }
    }

    override fun deleteImage(position: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - delete position = $position")
        }
        // Without an adapter there is nothing to delete; an index at or past the end is ignored,
        // e.g. position 3 in a three-item list returns here.
        val adapter = mAdapter ?: return
        val imageList = adapter.imageList
        if (position >= imageList.size) return
        val removeAt = imageList.removeAt(position)
        PreviewInfo.delete(removeAt)

        // The list is already shortened, so the adapter refresh and setPageNum both see the new
        // count.
        adapter.notifyDataSetChanged()
        setPageNum()
        // Renumbering keeps each image's position equal to its list index, e.g. removing index 1
        // from four images turns former indexes 0,2,3 into positions 0,1,2.
        imageList.run {
            // 更新position坐标
            forEachIndexed { index, image ->
                image.position = index
            }
        }
        // Read on the main thread before launching, so the IO block acts on the list state right
        // after this removal.
        val hasImages = imageList.isNotEmpty()
        lifecycleScope.launch {
            // File and database work runs off the main thread; any failure is only logged, and the
            // completion step below still runs.
            withContext(Dispatchers.IO) {
                try {
                    // While pages remain, only the removed image's files go; removing the last
                    // page also deletes the document's image rows and all of the document's files.
                    if (hasImages) {
                        // 删除该图片的文件
                        MagicFileHelper.deleteFilesForImage(removeAt)
                    } else {
                        // 数据库也要删除
                        MagicDatabase.instance().imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
                        // 删除文档的文件
                        MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                    }
                } catch (e: Throwable) {
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "magic - deleteImage launch error $e")
                    }
                }
            }
            // Posted back through mHandler after the IO work; the activity exits once the adapter
            // is empty, but nothing happens if mAdapter was cleared by onDestroyView in the
            // meantime.
            mHandler.post {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - delete complete")
                }
                mAdapter?.let {
                    if (it.imageList.isEmpty()) {
                        mActivity?.exit(false)
                    }
                }
            }
        }
    }

    override fun launchDetailActivity(position: Int) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchDetail position = $position")
            }
            // A position past the end falls back to the last image, e.g. position 5 with three
            // images opens index 2.
            if (position < 0) return
            val imageList = mAdapter?.imageList ?: return
            val image = imageList[if (position < imageList.size) position else imageList.size - 1]
            mActivity?.let {
                val intent = MagicCropActivity.createIntent(it, image)
                // Copies the extras of the activity's own intent onto the crop intent, then starts
                // it with 854 so onActivityResult reloads the pages on OK; the zero transitions
                // turn off the switch animation.
                IntentExtrasCopier.from(context).copyExtras(it.intent, intent)
                it.startActivityForResult(intent, 854)
                it.overridePendingTransition(0, 0)
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchDetail error = $e")
            }
        }
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    open fun onReceiveScannerUserInfo(scannerUser: ScannerUser) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceiveScannerUserInfo")
        }
        val act: Activity? = activity
        if (act != null && act.isFinishing) {
            // activity already finished
            return
        } else {
            if (ServiceLocator.accountManager().hasActiveAccount()) {
                if (mAdapter != null) {
                    mAdapter!!.notifyItemRangeChanged(0, mAdapter!!.itemCount)
                }
            }
        }
    }

    override fun loadDataFromDb() {
        // An empty preview list closes the host; otherwise the adapter is rebuilt, and nothing
        // happens when mAdapter is null.
        if (PreviewInfo.previewImageList.isEmpty()) {
            mActivity?.exit(false)
        } else {
            mAdapter?.run {
                // Clearing before addAll replaces the pages instead of appending, so the adapter
                // matches PreviewInfo after an edit.
                imageList.clear()
                imageList.addAll(PreviewInfo.previewImageList)
                notifyDataSetChanged()
                setPageNum()

                // Runs after the refresh so that changeEnhanceRestore, the scroll to
                // mCurrentPosition and the toolbar update all work on the reloaded list.
                changeEnhanceRestore()
                scrollToPosition(mCurrentPosition, false)
                mActivity?.updateToolbarUi()
            }
        }
    }

    /**
     * Always false, so the OCR icon stays off on this screen.
     */
    override fun showOcrIcon(): Boolean {
        return false
    }

    override fun launchImageScale(position: Int, scale: Float) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchImageScale position = $position")
            }
            if (position < 0) return
            val imageList = mAdapter?.imageList ?: return
            // Same clamping as launchDetailActivity: an index past the end maps to the last image.
            val realPosition = if (position < imageList.size) position else imageList.size - 1
            val image = imageList[realPosition]
            val scaleImageView = mActivity?.getScaleImageView()
            if (scaleImageView != null) {
                // Each call makes a new attacher that replaces the one in mViewAttacher. Zoom is
                // limited to 0.5x–5x, the given scale is applied without animation, and a tap
                // hides the view again.
                mViewAttacher = PhotoViewAttacher(scaleImageView)

                mViewAttacher?.setMinimumScale(0.5F)
                mViewAttacher?.setMaximumScale(5.0F)
                // Swipes at the image edge stay with the zoom view instead of passing to the
                // parent.
                mViewAttacher?.setAllowParentInterceptOnEdge(false)
                mViewAttacher?.setScale(scale, false)
                mViewAttacher?.setOnViewTapListener { _, _, _ ->
                    mActivity?.getScaleImageView()?.visibility = View.GONE
                }

                scaleImageView.setAttacher(mViewAttacher)
                // Both Glide caches are skipped, so the current file content is decoded each time,
                // even when an edited image keeps the same path.
                Glide.with(scaleImageView)
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(scaleImageView)
                scaleImageView.visibility = View.VISIBLE
            }
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchImageScale error $e")
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is any other activity type.
        mActivity = context as MagicExtractActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with the unregister call in onDestroy.
        RxBus.getDefault().register(this)

        // A fresh start takes the activity's initialPosition; a recreation restores the value
        // saved in onSaveInstanceState.
        if (null == savedInstanceState) {
            mCurrentPosition = mActivity?.initialPosition ?: 0
        } else {
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION, mCurrentPosition)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // On a fresh view the activity's initialPosition is used, and the !! requires the fragment
        // to be attached; after a restore, the recycler's own current page is kept.
        var initialPosition = if (null == savedInstanceState) {
            mActivity!!.initialPosition
        } else {
            (view?.findViewById<View>(R.id.amsc_gallery_recycler_view) as SnappingRecyclerView).currentPosition
        }
        // No scroll happens while the activity is in its empty state, and the position goes
        // through boundedPosition before scrolling.
        if (null != mActivity && !mActivity!!.isEmptyState) {
            scrollToPosition(boundedPosition(initialPosition), false)
        }
    }

    override fun launchMoreCamera() {
        // The event is tracked before super starts the camera flow.
        TrackingHelper.trackEvent("ocr_edit", "click_continue", "")
        super.launchMoreCamera()
    }

    override fun onDestroy() {
        // Unregistering comes before super so no bus event reaches the fragment during teardown;
        // mDisposables are disposed afterwards.
        RxBus.getDefault().unregister(this)
        super.onDestroy()
        mDisposables.dispose()
    }

    /**
     * Detaches the adapter and layout manager from the recycler and nulls the fields so they are
     * not kept with the dead view; later ?. calls on mAdapter then do nothing.
     */
    override fun onDestroyView() {
        (view?.findViewById<View>(R.id.amsc_gallery_recycler_view) as SnappingRecyclerView).adapter = null
        (view?.findViewById<View>(R.id.amsc_gallery_recycler_view) as SnappingRecyclerView).layoutManager = null

        mAdapter = null
        mLayoutManager = null
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate when the fragment is recreated.
        outState.putInt(CURRENT_POSITION, mCurrentPosition)
    }
}
