/*
 * Shows a pager of document images and asks a view model to erase the handwriting from them.
 * Images come from the saved state or from PreviewInfo. Each one is wrapped in an EraseWriteImage
 * whose status depends on the user's remaining quota, on whether the user is advanced, and on
 * network reachability. The adapter list is the single working copy. Retry, delete, raw/erased
 * switching, crop and activity results all read or change it by position, while mPreviewImageList
 * mirrors it as plain images for saving. Two things re-run the same status logic: the view model's
 * result LiveData, which refreshes the adapter and tab, and a sticky bus event carrying user info.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.MagicEraseWriteActivity
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ScannerUser
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.scannable.R

import scannable.access.ScannerActions
import com.obnevio.rxbus.RxBus
import app.logging.LogForest
import scanner.user.ScannerUserManager
import intents.extras.IntentExtrasCopier

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class EraseWriteImageFragment : EraseWriteBaseFragment() {

    /**
     * Set in onAttach by a hard cast, so any other host activity throws a ClassCastException
     * there; every later use goes through ?. in case it is still null.
     */
    private var mActivity: MagicEraseWriteActivity? = null
    /**
     * Stays null until onCreateView, so calls made before the view exists do nothing instead of
     * failing.
     */
    private var eraseWriteViewModel: EraseWriteViewModel? = null
    /**
     * A plain-image mirror of the adapter list; onSaveInstanceState and onDestroyView rebuild it
     * from the adapter so that deletions and appended images are kept.
     */
    private var mPreviewImageList = arrayListOf<Image>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fresh start opens at the first image; a restore reads the saved index and keeps the
        // current value if the key is missing.
        mCurrentPosition = if (savedInstanceState == null) {
            0
        } else {
            savedInstanceState.getInt(SAVE_INSTANCE_CURRENT_POSITION, mCurrentPosition)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Registration must happen before onReceiveScannerUserInfo can be called; onDestroyView
        // undoes it.
        RxBus.getDefault().register(this)
        // Scoped to this fragment, and created before super.onCreateView runs, so anything the
        // base class triggers during view creation already sees it.
        eraseWriteViewModel = ViewModelProvider(this).get(EraseWriteViewModel::class.java)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as MagicEraseWriteActivity
    }

    override fun initData(savedInstanceState: Bundle?) {
        if (null != savedInstanceState) {
            // A saved list takes priority over PreviewInfo; a missing list becomes empty, which
            // then leaves the screen.
            mPreviewImageList = savedInstanceState.getParcelableArrayList(SAVE_INSTANCE_IMAGE_LIST) ?: arrayListOf()
        } else {
            mPreviewImageList.clear()
            // Copies the references into this fragment's own list, so later clear() calls leave
            // PreviewInfo's list untouched.
            mPreviewImageList.addAll(PreviewInfo.previewImageList)
        }
        if (mPreviewImageList.isEmpty()) {
            mActivity?.exit(false)
            return
        }
        // false means the adapter list is cleared and rebuilt from scratch rather than appended
        // to.
        handlePreviewImageList(mPreviewImageList, false)
    }

    // Advanced users get as many images erased as their remaining quota allows;
    // free users get only the first image erased, and none when appending.
    private fun handlePreviewImageList(previewImageList: ArrayList<Image>?, isEdit: Boolean) {
        if (previewImageList.isNullOrEmpty()) return
        val user = ScannerUserManager.getInstance().getScannerUser() ?: return
        val isVip = ScannerActions.isAdvancedUser()
        // If the adapter is not ready yet, nothing is built and no erase is requested.
        val adapterList = mAdapter?.eraseImageList ?: return

        // When appending (isEdit), existing entries and their statuses are kept and the new images
        // are added after them.
        if (!isEdit) {
            adapterList.clear()
        }

        if (isVip) {
            // With no quota left, no request is sent and every new image shows the advanced-limit
            // state.
            if (user.removeHandwritingLeft <= 0) {
                for (image in previewImageList) {
                    adapterList.add(EraseWriteImage(image, EraseStatus.ADVANCED_REACHED_LIMIT))
                }
                // Refreshes the whole range instead of sending insert notifications, so appended
                // items are redrawn along with the existing ones.
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                refreshUI()
                return
            }
            // Enough quota for all images: for example, 3 images with 5 left means all three go
            // into one batch request.
            if (previewImageList.size <= user.removeHandwritingLeft) {
                val eraseList = ArrayList<EraseWriteImage>(previewImageList.size)
                // Reachability is checked once per call; offline entries are marked FAIL so the
                // user can later trigger retryEraseWrite on them.
                val notNetwork = AppHelper.isNetworkUnreachable(context)
                for (image in previewImageList) {
                    EraseWriteImage(image, if (notNetwork) EraseStatus.FAIL else EraseStatus.LOADING).apply {
                        adapterList.add(this)
                        eraseList.add(this)
                    }
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                if (notNetwork) {
                    ToastUtils.showLong(R.string.erase_write_no_network_toast)
                    refreshUI()
                    return
                }
                eraseWriteViewModel?.eraseHandwritingBatch(eraseList)
                refreshUI()
                return
            }
            // Quota covers only some images: with 5 images and 2 left, indices 0 and 1 become
            // LOADING and indices 2 to 4 become ADVANCED_REACHED_LIMIT.
            val eraseList = ArrayList<EraseWriteImage>(previewImageList.size)
            val notNetwork = AppHelper.isNetworkUnreachable(context)

            for (index in 0 until previewImageList.size) {
                val image = previewImageList[index]
                if (index < user.removeHandwritingLeft) {
                    EraseWriteImage(image, if (notNetwork) EraseStatus.FAIL else EraseStatus.LOADING).apply {
                        adapterList.add(this)
                        eraseList.add(this)
                    }
                } else {
                    adapterList.add(EraseWriteImage(image, EraseStatus.ADVANCED_REACHED_LIMIT))
                }
            }

            mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
            if (notNetwork) {
                ToastUtils.showLong(R.string.erase_write_no_network_toast)
                refreshUI()
                return
            }
            // eraseList already holds exactly removeHandwritingLeft entries at this point, so the
            // sublist spans the whole list.
            eraseWriteViewModel?.eraseHandwritingBatch(eraseList.subList(0, user.removeHandwritingLeft))
            refreshUI()
        } else {
            if (user.removeHandwritingLeft <= 0) {
                for (image in previewImageList) {
                    adapterList.add(EraseWriteImage(image, EraseStatus.FREE_REACHED_LIMIT))
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                refreshUI()
                return
            }
            // A free user with quota left gets no erase for appended images; they are shown with
            // the free-limit state.
            if (isEdit) {
                for (image in previewImageList) {
                    adapterList.add(EraseWriteImage(image, EraseStatus.FREE_REACHED_LIMIT))
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                refreshUI()
            } else {
                // Only the image at index 0 is erased; the remaining images get FREE and are shown
                // unprocessed.
                var eraseWriteImage: EraseWriteImage? = null
                val notNetwork = AppHelper.isNetworkUnreachable(context)
                for (index in 0 until previewImageList.size) {
                    val image = previewImageList[index]
                    if (index == 0) {
                        EraseWriteImage(image, if (notNetwork) EraseStatus.FAIL else EraseStatus.LOADING).apply {
                            adapterList.add(this)
                            eraseWriteImage = this
                        }
                    } else {
                        adapterList.add(EraseWriteImage(image, EraseStatus.FREE))
                    }
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                if (notNetwork) {
                    ToastUtils.showLong(R.string.erase_write_no_network_toast)
                    refreshUI()
                    return
                }
                // The !! holds because the list is known to be non-empty, so index 0 was assigned;
                // the adapter was cleared beforehand, so that image sits at adapter index 0.
                eraseWriteViewModel?.eraseHandwritingSingle(eraseWriteImage!!, 0)
                refreshUI()
            }
        }
    }

    override fun initObserve() {
        // Bound to the view lifecycle, so results that arrive after onDestroyView are not
        // delivered to a cleared adapter.
        eraseWriteViewModel?.eraseHandwritingResult?.observe(viewLifecycleOwner) {
            // Posted so that the full refresh and tab update run as a later main-thread message
            // rather than inside the observer callback.
            mHandler.post {
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                changeRadioGroupTab()
            }
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Without saved state the pager opens on the first image; otherwise the position is read
        // back from the recycler view.
        val pos = if (null == savedInstanceState) {
            0
        } else {
            val gridView = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)
            gridView?.currentPosition ?: 0
        }
        // Scrolls only when the activity reports a non-empty state; a null activity also skips the
        // scroll.
        if (mActivity?.isEmptyState() == false) {
            scrollToPosition(boundedPosition(pos), false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // If the adapter is already gone, the mirror rebuilt in onDestroyView is saved instead.
        mAdapter?.eraseImageList?.let { list -> mPreviewImageList = list.mapTo(arrayListOf()) { it.image } }
        outState.putParcelableArrayList(SAVE_INSTANCE_IMAGE_LIST, mPreviewImageList)
        outState.putInt(SAVE_INSTANCE_CURRENT_POSITION, mCurrentPosition)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        RxBus.getDefault().unregister(this)
        // Drops pending posts (refreshes, scrolls, delete completion) so that none of them runs
        // against the adapter cleared below.
        mHandler.removeCallbacksAndMessages(null)
        view?.run {
            findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).apply {
                adapter = null
                layoutManager = null
            }
        }
        // Captured before mAdapter is nulled, so a state save after the view is destroyed still
        // has the images.
        mAdapter?.eraseImageList?.let { list -> mPreviewImageList = list.mapTo(arrayListOf()) { it.image } }
        mAdapter = null
        mLayoutManager = null
    }

    /**
     * Updates the page number and tab right away; the scroll is posted so it runs after the
     * adapter notifications queued just before.
     */
    private fun refreshUI() {
        setPageNum()
        changeRadioGroupTab()
        mHandler.post {
            scrollToPosition(mCurrentPosition, false)
        }
    }

    /**
     * Erases the handwriting of the image at [position] again.
     */
    override fun retryEraseWrite(position: Int) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - retryEraseWrite position = $position")
        }
        // The offline check comes first, so an entry keeps its current status when nothing can be
        // sent.
        if (AppHelper.isNetworkUnreachable(context)) {
            ToastUtils.showLong(R.string.erase_write_no_network_toast)
            return
        }
        try {
            if (position < 0) return
            val adapterList = mAdapter?.eraseImageList ?: return

            // Out-of-range positions are clamped to the last entry: position 7 with 5 entries
            // retries index 4.
            val pos = if (position >= adapterList.size) {
                adapterList.size - 1
            } else {
                position
            }
            val eraseImage = adapterList[pos]
            // Set and notified before the request so the item shows its loading state while the
            // view model works.
            eraseImage.status = EraseStatus.LOADING
            mAdapter?.notifyItemChanged(pos)
            eraseWriteViewModel?.eraseHandwritingSingle(eraseImage, pos)
        } catch (tr: Throwable) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - retryEraseWrite error = $tr")
            }
        }
    }

    /**
     * Opens the crop screen for the current image.
     */
    fun launchCropActivity() {
        // Uses the current pager position, which the private overload clamps into the list.
        launchCropActivity(position)
    }

    /**
     * Switches the current image between its raw and erased version.
     */
    fun changeItemShowRawErased(showType: EraseShowType) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - changeItemShowRawErased position = $position, showType = $showType")
        }
        try {
            var pos = position
            if (pos < 0) return
            val adapterList = mAdapter?.eraseImageList ?: return

            // Clamped like retryEraseWrite, so an index beyond the end switches the last image.
            if (pos >= adapterList.size) {
                pos = adapterList.size - 1
            }
            val eraseImage = adapterList[pos]
            // Stored on the entry so changeRadioGroupTab can reuse it for FREE and limit entries.
            eraseImage.showType = showType

            val image = eraseImage.image

            lifecycleScope.launch(Dispatchers.IO) {
                // Erased view prefers the enhanced file, then the colored file, and falls back to
                // raw when neither file name is set.
                if (EraseShowType.ERASED == showType) {
                    val enhance = image.enhanceFileName?.isNotEmpty() == true
                    val color = image.coloredFileName?.isNotEmpty() == true

                    if (enhance) {
                        image.show = UiShowType.ENHANCE.name
                    } else if (color) {
                        image.show = UiShowType.COLORED.name
                    } else {
                        image.show = UiShowType.RAW.name
                    }
                } else {
                    image.show = UiShowType.RAW.name
                }
            }.invokeOnCompletion {
                mHandler.post {
                    mAdapter?.notifyItemChanged(pos)
                }
            }

        } catch (tr: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - changeTabRawErased error $tr")
            }
        }
    }

    /**
     * Removes the image at [position]; leaves the screen once no image is left.
     */
    override fun deleteImage(position: Int) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - deleteImage position = $position")
        }
        try {
            if (position < 0) return
            val adapterList = mAdapter?.eraseImageList ?: return

            // Unlike the other position methods, an out-of-range delete is ignored instead of
            // clamped.
            if (position >= adapterList.size) {
                return
            }
            val eraseImage = adapterList.removeAt(position)
            val image = eraseImage.image

            // Also removes the image from the shared PreviewInfo, so a later reload does not bring
            // it back.
            PreviewInfo.delete(image)

            mAdapter?.notifyItemRemoved(position)
            setPageNum()

            // The remaining images are snapshotted on the main thread before the IO coroutine
            // starts.
            val listImage = arrayListOf<Image>()
            for (it in adapterList) {
                listImage.add(it.image)
            }

            lifecycleScope.launch(Dispatchers.IO) {
                try {
                    if (listImage.isNotEmpty()) {
                        // Renumbers the remaining images in list order: deleting b from [a, b, c]
                        // gives a position 0 and c position 1.
                        listImage.forEachIndexed { index, cloudImage ->
                            cloudImage.position = index
                        }
                        MagicFileHelper.deleteFilesForImage(image)
                    } else {
                        MagicDatabase.instance().imageDao().deleteImageInDoc(PreviewInfo.documentGuid)
                        MagicFileHelper.deleteFilesForDocument(PreviewInfo.documentGuid)
                    }
                } catch (tr: Throwable) {
                    if (LogForest.isLoggable(6, null)) {
                        LogForest.log(6, null, null, "magic - deleteImage launch error $tr")
                    }
                }
            }.invokeOnCompletion {
                mHandler.post {
                    if (LogForest.isLoggable(4, null)) {
                        LogForest.log(4, null, null, "magic - deleteImage complete")
                    }
                    // Checked again on the main thread after the IO work; the screen is left only
                    // if the adapter list is still empty.
                    val isEmptyState = mAdapter?.eraseImageList?.isEmpty() == true
                    if (isEmptyState) {
                        mActivity?.exit(false)
                    }
                }
            }
        } catch (tr: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - deleteImage error $tr")
            }
        }
    }

    /**
     * Updates the raw/erased tab of the activity for the current image.
     */
    override fun changeRadioGroupTab() {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - changeRadioGroupTab position = $position")
        }
        try {
            val pos = position
            if (pos < 0) return

            val adapterList = mAdapter?.eraseImageList ?: return

            // Clamped like the other position methods, so a stale position past the end refers to
            // the last entry.
            val newPos = if (pos >= adapterList.size) {
                adapterList.size - 1
            } else {
                pos
            }

            val eraseImage = adapterList[newPos]
            // LOADING always selects ERASED; limit and FREE entries restore the tab the user last
            // chose; all other statuses decide from the image's files and, unlike the rest, pass
            // true.
            when (eraseImage.status) {
                EraseStatus.LOADING -> {
                    mActivity?.changeRadioGroupTab(EraseShowType.ERASED, false)
                }
                EraseStatus.FREE_REACHED_LIMIT, EraseStatus.ADVANCED_REACHED_LIMIT -> {
                    mActivity?.changeRadioGroupTab(eraseImage.showType, false)
                }
                EraseStatus.FREE -> {
                    mActivity?.changeRadioGroupTab(eraseImage.showType, false)
                }
                else -> {
                    // Erased when the shown result file exists, raw otherwise
                    val image: Image
                    image = eraseImage.image
                    // For example, show set to COLORED with an empty coloredFileName counts as not
                    // erased and selects RAW.
                    val correctStatus =
                        image.show == UiShowType.COLORED.name && image.coloredFileName?.isNotEmpty() == true
                    val enhanceStatus =
                        image.show == UiShowType.ENHANCE.name && image.enhanceFileName?.isNotEmpty() == true
                    if (correctStatus || enhanceStatus) {
                        mActivity?.changeRadioGroupTab(EraseShowType.ERASED, true)
                    } else {
                        mActivity?.changeRadioGroupTab(EraseShowType.RAW, true)
                    }
                }
            }
        } catch (tr: Throwable) {
            if (LogForest.isLoggable(6, null)) {
                LogForest.log(6, null, null, "magic - changeTabRawErased error $tr")
            }
        }
    }

    /**
     * Passes the tracking event on to the activity.
     */
    override fun trackEvent(action: String) {
        mActivity?.trackEvent(action)
    }

    private fun launchCropActivity(position: Int) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - launchCrop position = $position")
        }
        try {
            if (position < 0) return
            val adapterList = mAdapter?.eraseImageList ?: return

            val pos = if (position >= adapterList.size) {
                adapterList.size - 1
            } else {
                position
            }
            val image = adapterList[pos].image

            activity?.let {
                val intent = EraseWriteCropActivity.createIntent(it, image)
                // Carries the extras of the host's intent over to the crop intent.
                IntentExtrasCopier.from(context).copyExtras(it.intent, intent)
                // Started from the activity with request code 854; the 854 branch in
                // onActivityResult below merges the returned image.
                it.startActivityForResult(intent, 854)
                // Passing 0 for both arguments disables the enter and exit transition animations.
                it.overridePendingTransition(0, 0)
            }
        } catch (tr: Throwable) {
            if (LogForest.isLoggable(4, null)) {
                LogForest.log(4, null, null, "magic - launchDetail error = $tr")
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onActivityResult-EraseWriteFg requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        super.onActivityResult(requestCode, resultCode, data)
        // This refresh runs whatever the result code is, before the RESULT_OK check.
        if (requestCode == 866) {
            mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
        }
        if (resultCode != Activity.RESULT_OK) return

        when (requestCode) {
            2 -> {
                // The returned images are appended to PreviewInfo and then handled as an edit, so
                // they are added after the existing entries.
                val listExtra = data?.getParcelableArrayListExtra<Image>("EXTRA_IMAGE_LIST") ?: return
                PreviewInfo.addAll(listExtra)

                handlePreviewImageList(listExtra, true)
            }
            854 -> {
                val imageExtra = data?.getParcelableExtra<Image>("EXTRA_IMAGE") ?: return
                val adapterList = mAdapter?.eraseImageList ?: return

                adapterList.forEach {
                    // Matches by guid and swaps in the returned image object; every entry with
                    // that guid is replaced.
                    if (it.image.guid == imageExtra.guid) {
                        it.image = imageExtra
                    }
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
            }
            858 -> {
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
            }
            else -> {}
        }
    }

    @Keep
    @RxBusSubscribe(sticky = true)
    fun onReceiveScannerUserInfo(scannerUser: ScannerUser?) {
        if (LogForest.isLoggable(4, null)) {
            LogForest.log(4, null, null, "magic - onReceiveScannerUserInfo")
        }
        val activity = this.activity
        if (activity != null && activity.isFinishing) {
            return
        }
        if (!isAdded || isRemoving) {
            return
        }

        // Only advanced users trigger a re-run; for other users this event changes nothing.
        val isAdvanced = ScannerActions.isAdvancedUser()
        if (!isAdvanced) {
            return
        }

        refreshLoadingState()
    }

    // Re-runs erasing for images not yet erased, within the remaining quota of an advanced user.
    private fun refreshLoadingState() {
        // Statuses are updated in place on existing entries, so positions and the adapter size
        // stay the same.
        val adapterList = mAdapter?.eraseImageList
        if (adapterList.isNullOrEmpty()) return
        val user = ScannerUserManager.getInstance().getScannerUser() ?: return
        val isVip = ScannerActions.isAdvancedUser()

        val previewImageList = arrayListOf<EraseWriteImage>()
        // Every entry that is neither SUCCESS nor still LOADING is picked up, including FAIL and
        // limit entries.
        for (image in adapterList) {
            if (EraseStatus.SUCCESS != image.status && EraseStatus.LOADING != image.status) {
                previewImageList.add(image)
            }
        }

        // Nothing happens for non-advanced users; the caller only reaches this point for advanced
        // users.
        if (isVip) {
            if (user.removeHandwritingLeft <= 0) {
                for (image in previewImageList) {
                    image.status = EraseStatus.ADVANCED_REACHED_LIMIT
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                refreshUI()
                return
            }
            // When the count equals the quota, the split branch below runs instead; every index is
            // then below the quota, so the result is the same.
            if (previewImageList.size < user.removeHandwritingLeft) {
                val notNetwork = AppHelper.isNetworkUnreachable(context)
                for (image in previewImageList) {
                    image.status = if (notNetwork) EraseStatus.FAIL else EraseStatus.LOADING
                }
                mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
                if (notNetwork) {
                    ToastUtils.showLong(R.string.erase_write_no_network_toast)
                    refreshUI()
                    return
                }
                eraseWriteViewModel?.eraseHandwritingBatch(previewImageList)
                refreshUI()
                return
            }
            val notNetwork = AppHelper.isNetworkUnreachable(context)
            // With 4 pending entries and 3 left, indices 0 to 2 become LOADING and index 3 becomes
            // ADVANCED_REACHED_LIMIT.
            for (index in 0 until previewImageList.size) {
                val image = previewImageList[index]
                if (index < user.removeHandwritingLeft) {
                    image.status = if (notNetwork) EraseStatus.FAIL else EraseStatus.LOADING
                } else {
                    image.status = EraseStatus.ADVANCED_REACHED_LIMIT
                }
            }

            mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
            if (notNetwork) {
                ToastUtils.showLong(R.string.erase_write_no_network_toast)
                refreshUI()
                return
            }
            // The list size is at least the quota here, so the sublist bounds always fit.
            eraseWriteViewModel?.eraseHandwritingBatch(previewImageList.subList(0, user.removeHandwritingLeft))
            refreshUI()
        }
    }

    companion object {
        const val TAG = "EraseWriteImageFragment"

        @JvmStatic
        fun create(): EraseWriteImageFragment {
            return EraseWriteImageFragment()
        }

        /**
         * Bundle keys that onCreate, initData and onSaveInstanceState share for the current
         * position and the image list.
         */
        private const val SAVE_INSTANCE_CURRENT_POSITION = "save_instance_current_position"
        private const val SAVE_INSTANCE_IMAGE_LIST = "save_instance_image_list"
    }
}
