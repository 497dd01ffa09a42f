/*
 * Fragment for the scan-to-PDF edit screen: it copies PreviewInfo.previewImageList into the
 * inherited adapter, opens a crop screen or a zoom overlay for one page, and deletes pages.
 * loadDataFromDb rebuilds the adapter list from PreviewInfo, and it runs again when a result with
 * request code 853 or 854 comes back OK. A delete updates the adapter and PreviewInfo at once,
 * then removes files on the IO dispatcher, and closes the host activity once no pages remain. The
 * current page is saved in the instance bundle, and the fragment is registered on RxBus from
 * onCreate to onDestroy so that the sticky ScannerUser event can refresh the rows.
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
import com.obnevio.rxbus.RxBus
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicPicToPdfActivity
import com.evernote.android.multishotcamera.magic.crop.MagicCropActivity
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.util.ServiceLocator
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.toolpage.ToolFeature
import com.obnevio.scannable.toolpage.ToolPageCameraActivity
import intents.extras.IntentExtrasCopier
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.logging.LogForest
import uk.co.senab.photoview.PhotoViewAttacher

class PicToPdfFragment : BaseImageFragment() {
    private var mActivity: MagicPicToPdfActivity? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException under any other host; the fragment needs
        // MagicPicToPdfActivity for exit, updateToolbarUi and getScaleImageView.
        mActivity = context as MagicPicToPdfActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        RxBus.getInstance().register(this)
        // Reads back the value written in onSaveInstanceState; a fresh create starts at page 0.
        mCurrentPosition = if (savedInstanceState == null) 0 else savedInstanceState.getInt(CURRENT_POSITION, mCurrentPosition)
    }

    override fun onDestroy() {
        // Paired with the register call in onCreate.
        RxBus.getInstance().unregister(this)
        super.onDestroy()
        mDisposables.dispose()
    }

    override fun onDestroyView() {
        // Detaches the adapter and layout manager from the recycler view before the fields are
        // cleared; the !! throws if the view or the recycler view is missing.
        view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.adapter = null
        view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.layoutManager = null
        mAdapter = null
        mLayoutManager = null
        super.onDestroyView()
    }

    override fun loadDataFromDb() {
        // An empty shared preview list means there is nothing to edit, so the host activity is
        // closed instead of showing an empty gallery.
        if (PreviewInfo.previewImageList.isEmpty()) {
            mActivity?.exit()
            return
        }
        // With no adapter, nothing is loaded; the empty-list exit above still runs first.
        val adapter = mAdapter ?: return

        //data
        adapter.imageList.clear()
        // Clearing and then copying makes the adapter list a snapshot of
        // PreviewInfo.previewImageList; later adds or removals on either side are not seen by the
        // other until this runs again.
        adapter.imageList.addAll(PreviewInfo.previewImageList)

        //ui
        adapter.notifyDataSetChanged()
        setPageNum()

        changeEnhanceRestore()
        // Returns to the remembered page after the data is replaced, without animation.
        scrollToPosition(mCurrentPosition, false)
        mActivity?.updateToolbarUi()
    }

    /**
     * Opens MagicCropActivity for one page, clamping the index: negative positions are ignored,
     * and position 7 with 5 pages opens index 4. The host intent's extras and the tool feature are
     * copied onto the new intent. On an empty list the index becomes -1, and the resulting
     * exception is caught and logged at INFO, like every other throwable here.
     */
    fun launchDetailActivity(position: Int,feature: ToolFeature) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchDetail position = $position")
            }
            if (position < 0) {
                return
            }
            val list = mAdapter?.imageList ?: return

            //定位角标
            var curPosition = position
            if (curPosition >= list.size) {
                curPosition = list.size - 1
            }
            val image = list[curPosition]
            mActivity?.let {
                val intent = MagicCropActivity.createIntent(it, image)
                IntentExtrasCopier.from(context).copyExtras(it.intent, intent)
                intent.putExtra("extra_tool_feature_type",feature)
                // Request code 854 is one of the two codes that onActivityResult answers with a
                // reload.
                it.startActivityForResult(intent, 854)
                // Passing 0 for both animations turns off the transition.
                it.overridePendingTransition(0, 0)
            }
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchDetail error = $throwable")
            }
        }

    }

    override fun launchMoreCamera() {
        TrackingHelper.trackEvent("scan_to_pdf_edit", "click_continue", "")
        launchContinueMoreActivity()
    }

    private fun launchContinueMoreActivity() {
        // Opens the tool camera for PDF conversion with no page cap, then finishes the host, so
        // Back does not return to this screen.
        ToolPageCameraActivity.startWithoutMaxCount(mActivity ,ToolFeature.FEATURE_CONVERT_TO_PDF,false)
        mActivity?.overridePendingTransition(0, 0)
        mActivity?.finish()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null,
                    "magic - onActivityResult - GalleryImage requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }

        // A cancelled or failed result leaves the list as it is.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // Both codes reload from PreviewInfo; only 854 is issued in this class.
            853, 854 -> {
                loadDataFromDb()
            }
            else -> {
                super.onActivityResult(requestCode, resultCode, data)
            }
        }
    }

    /**
     * Removes a page from the adapter and from PreviewInfo at once, then renumbers the remaining
     * items. Deleting index 1 of [a, b, c] leaves a=0 and c=1. Positions at or past the end are
     * ignored. File work happens afterwards on the IO dispatcher.
     */
    override fun deleteImage(position: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - delete position = $position")
        }

        val adapter = mAdapter ?: return
        val list = adapter.imageList
        if (position >= list.size) {
            return
        }

        val image = list.removeAt(position)

        PreviewInfo.delete(image)
        adapter.notifyDataSetChanged()
        setPageNum()

        list.forEachIndexed { index, item ->
            item.position = index
        }
        // Captured before the launch, so the background block acts on the list as it was at delete
        // time.
        val hasRemaining = list.isNotEmpty()

        lifecycleScope.launch(Dispatchers.IO) {
            try {
                // If pages remain, only this image's files go; after the last page, every row and
                // file under PreviewInfo.documentGuid is removed.
                if (hasRemaining) {
                    MagicFileHelper.deleteFilesForImage(image)
                } else {
                    val dao = MagicDatabase.instance().imageDao()
                    dao.deleteImageInDoc(PreviewInfo.documentGuid)
                    MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                }
            } catch (throwable: Throwable) {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - deleteImage launch error $throwable")
                }
            }

        }.invokeOnCompletion {
            // The completion callback also fires if lifecycleScope cancels the job, and it can run
            // on the thread that finished it, so the UI check is posted through mHandler.
            mHandler.post {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - delete complete")
                }

                //如果所有的都删除，则退出页面。
                mAdapter?.apply {
                    // Checks the live adapter again, which is null after the view is destroyed,
                    // and exits only if it is still empty.
                    if (imageList.isEmpty()) {
                        mActivity?.exit()
                    }
                }
            }
        }
    }

    /**
     * Shows one page in the host's full-size image view. It uses the same clamping as
     * launchDetailActivity, attaches a new PhotoViewAttacher allowing 0.5x to 5x and starting at
     * scale, and loads the displayed file with both Glide caches off, so each load reads the file
     * again.
     */
    override fun launchImageScale(position: Int, scale: Float) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchImageScale position = $position")
            }
            if (position < 0) {
                return
            }
            val list = mAdapter?.imageList ?: return

            var curPosition = position
            if (curPosition >= list.size) {
                curPosition = list.size - 1
            }

            val putImage = list[curPosition]

            val scaleImageView = mActivity?.getScaleImageView()
            scaleImageView?.let { image ->
               val viewAttacher =  PhotoViewAttacher(scaleImageView)
                mViewAttacher = viewAttacher
                mViewAttacher?.let {
                    it.setMinimumScale(0.5f)
                    it.setMaximumScale(5.0F)
                    // Stops parent views from taking over a drag when the image reaches its edge.
                    it.setAllowParentInterceptOnEdge(false)
                    it.setScale(scale, false)
                    // tapping the enlarged image hides it again
                    it.setOnViewTapListener { _, _, _ ->
                      mActivity?.getScaleImageView()?.visibility = View.GONE
                    }

                }
                image.setAttacher(viewAttacher)

                Glide.with(image)
                    .load(MagicFileHelper.getImageToShow(putImage))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(image)

                // The view is shown once the load has started; the tap listener above hides it
                // again.
                image.visibility = View.VISIBLE
            }
        } catch (throwable: Throwable) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - launchImageScale error $throwable")
            }
        }

    }

    @RxBusSubscribe(sticky = true)
    @Keep
    fun onReceiveScannerUserInfo(scannerUser: ScannerUser) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - onReceiveScannerUserInfo")
        }
        if (activity?.isFinishing == true) {
            return
        }
        if (ServiceLocator.accountManager().hasActiveAccount()) {
            mAdapter?.notifyItemRangeChanged(0, mAdapter!!.itemCount)
        }


    }

    override fun showOcrIcon(): Boolean = false

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in onCreate.
        outState.putInt(CURRENT_POSITION, mCurrentPosition)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // After a restore, the page comes from the recycler view's currentPosition rather than
        // mCurrentPosition; it is clamped by boundedPosition and skipped while the host reports
        // the empty state.
        val recoverPosition = if (savedInstanceState == null) {
            0
        } else {
            view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.currentPosition
        }

        mActivity?.apply {
            if (!isEmptyState) {
                scrollToPosition(boundedPosition(recoverPosition), false)
            }
        }
    }

    companion object {
        const val TAG = "PicToPdfFragment"
        private const val CURRENT_POSITION = "CURRENT_POSITION"

        @JvmStatic
        fun create(intent: Intent?): PicToPdfFragment {
            val fragment = PicToPdfFragment()
            if (intent != null) {
                fragment.arguments = intent.extras
            }
            return fragment
        }
    }
}
