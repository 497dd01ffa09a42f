/*
 * Shows a horizontal, snapping gallery of images that go through handwriting erasure, with one
 * extra "add more" page after the last image, and keeps the host's prev/next buttons and page
 * counter in step with the centered item. onViewCreated sets up the RecyclerView with
 * ErasedAdapter, a position listener and a layout-size listener, then calls initObserve and
 * initData so subclasses can fill the adapter's list. The snap listener writes mCurrentPosition,
 * which the position getters use when the recycler view has no usable position. Every re-snap goes
 * through one runnable on the main handler, so a newer request cancels an older pending one.
 * Delete, retry and tab changes are left to subclasses through open hooks with empty defaults.
 */
package com.evernote.android.multishotcamera.magic.erase

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.util.ToastUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.toolpage.ToolFeature
import com.obnevio.scannable.toolpage.ToolPageCameraActivity
import app.logging.LogForest
import scannable.access.ScannerActions

/**
 * Open base fragment; it also listens for clicks on the host activity's prev/next buttons.
 */
open class EraseWriteBaseFragment : Fragment(), View.OnClickListener {
    /**
     * Main-looper handler shared by the position callback and the delayed recenter;
     * recenterRecyclerView cancels by runnable on this same handler.
     */
    protected val mHandler = Handler(Looper.getMainLooper())
    /**
     * Lazy because requireActivity throws before attach; the first read happens while binding
     * items.
     */
    private val mScreenWidth by lazy { UiUtil.getScreenWidth(requireActivity()) }
    private val mScreenHeight by lazy { UiUtil.getScreenHeight(requireActivity()) }
    /**
     * Fixed share of screen width, e.g. 1080 px wide gives 1080 * 280 / 375 = 806.4, truncated to
     * 806 wherever it is used.
     */
    private val maxItemWidth by lazy { mScreenWidth.toFloat() * 280.toFloat() / MAX_WIDTH }
    /**
     * Last index reported by the snap listener; it counts the add page, since it comes straight
     * from the recycler view.
     */
    protected var mCurrentPosition = 0
    protected var mLayoutManager: LinearLayoutManager? = null
    protected var mAdapter: ErasedAdapter? = null
    /**
     * Re-snaps the gallery; it looks the view up on each run and does nothing once the fragment's
     * view is gone.
     */
    private val mRecenterRunnable = Runnable {
        view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.recenter()
    }
    /**
     * Both buttons live in the host activity's layout, not in this fragment's view.
     */
    private var mPrev: View? = null
    private var mNext: View? = null
    /**
     * Application context kept for watermark drawables, so they do not hold on to the activity.
     */
    private var mApplicationContext: Context? = null

    /**
     * 当前的位置，矫正后的
     * 从原来获取的矫正为包含了add的，如果超过最大的position则矫正为最大position
     */
    private val positionWithAdd: Int
        get() {
            // Uses the recycler view's position, falls back to mCurrentPosition when the view is
            // null or the value is negative, then clamps to 0..itemCount-1. With 3 images
            // itemCount is 4, so 7 becomes 3, the add page. With no adapter the clamp yields -1.
            var pos: Int? = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.currentPosition
            if (pos == null) {
                pos = mCurrentPosition
            }
            pos = if (pos < 0) {
                mCurrentPosition
            } else {
                pos
            }
            pos = boundedPositionWithAdd(pos)
            return pos
        }

    /**
     * Delay before re-snapping after a size change: 350 ms when there is no recycler view or
     * animator.
     */
    private val changeDuration: Long
        get() {
            var duration: Long = 350
            val rv = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)
            if (rv != null) {
                val itemAnimator = rv.itemAnimator
                if (itemAnimator != null) {
                    // 给 animation 的执行增加一点缓冲时间
                    duration = itemAnimator.changeDuration + 100
                }
            }
            return duration
        }

    /**
     * Hooks with empty defaults. deleteImage and retryEraseWrite get bindingAdapterPosition, which
     * RecyclerView reports as NO_POSITION (-1) when the holder is not bound.
     */
    open fun changeRadioGroupTab() {}
    open fun deleteImage(pos: Int) {}
    open fun retryEraseWrite(position: Int) {}

    /**
     * Every event goes under the "remove_writing" category with an empty label.
     */
    open fun trackEvent(action: String) {
        TrackingHelper.trackEvent("remove_writing", action, "")
    }

    /**
     * Returns without action when the fragment is not attached to an activity.
     */
    private fun launchScannerPayment() {
        val context = activity ?: return
        ScannerActions.openPaymentWithOffer(context, "remove_hand_writing_preview")
    }

    /**
     * Both run at the end of onViewCreated, initObserve first, after mAdapter exists, so
     * subclasses can fill and observe it.
     */
    open fun initObserve() {}
    open fun initData(savedInstanceState: Bundle?) {}
    /**
     * Keeps the first application context seen; later attaches do not replace it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mApplicationContext == null)
            mApplicationContext = context.applicationContext
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_erase_write, container, false)
    }

    /**
     * Order matters: layout manager, animator and adapter are set before the listeners, and the
     * subclass hooks come last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        //隐藏 camera界面的内容
        val btnContainer = activity?.findViewById<View>(R.id.thumbnail_list_container_bottom)
        // Hides the host's bottom thumbnail bar; nothing here shows it again.
        btnContainer?.alpha = 0f
        btnContainer?.visibility = View.GONE

        mPrev = activity?.findViewById<View>(R.id.btn_erase_prev)
        mNext = activity?.findViewById<View>(R.id.btn_erase_next)
        mPrev?.setOnClickListener(this)
        mNext?.setOnClickListener(this)

        // Kept in a field so scrollToPosition can jump without animation.
        mLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).layoutManager = mLayoutManager
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setSnapEnabled(true)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setHasFixedSize(true)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).isNestedScrollingEnabled = false

        //强制取消change动画
        val animator = view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)
                .itemAnimator as SimpleItemAnimator
        // The cast assumes the default animator is a SimpleItemAnimator. With change animations
        // off, notifyItemRangeChanged rebinds items in place without a crossfade.
        animator.supportsChangeAnimations = false
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).itemAnimator = animator
        // ErasedAdapter reads requireContext when built, so it must be created only once the
        // fragment is attached.
        mAdapter = ErasedAdapter()
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).adapter = mAdapter
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setPositionChangeListener(object : SnappingRecyclerView.PositionChangeAdapter() {
            override fun onScale(newPosition: Int, scale: Float) {
            }

            // Stores the index first, then posts the page number and tab update to run after this
            // callback returns, reading the new value.
            override fun onPositionChanged(newPosition: Int) {
                // Builds the log string only when priority 4 is enabled.
                if (LogForest.isLoggable(4, null)) {
                    LogForest.log(4, null, null, "magic - onPositionChanged position = $newPosition")
                }
                mCurrentPosition = newPosition
                mHandler.post {
                    setPageNum()
                    changeRadioGroupTab()
                }
            }
        })

        //listen for size changes
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            // Last nonzero size seen; while zero, the first real layout only records the size.
            private var mWidth = 0
            private var mHeight = 0
            override fun onGlobalLayout() {
                val rv = this@EraseWriteBaseFragment.view
                        ?.findViewById<SnappingRecyclerView?>(R.id.amsc_gallery_recycler_view) ?: return
                val w = rv.width
                val h = rv.height
                if (w > 0 && h > 0) {
                    // Only a change from an earlier real size counts. E.g. 1080x600 to 2000x500
                    // rebinds every item and re-snaps after changeDuration.
                    if (mWidth > 0 && mHeight > 0 && (w != mWidth || h != mHeight)) {
                        //发生了变化，相当于view被重绘过

                        //刷新所有数据
                        mAdapter?.let {
                            it.notifyItemRangeChanged(0, it.itemCount)
                        }
                        //重新矫正
                        recenterRecyclerView(changeDuration)
                    }
                    mWidth = w
                    mHeight = h
                }
            }
        })
        initObserve()
        initData(savedInstanceState)
    }

    /**
     * Null or empty text clears the watermark. Before attach mApplicationContext is null, so the
     * call does nothing. It rebinds every item, including the add page.
     */
    fun setWaterMarkText(text: String?) {
        mApplicationContext?.let {
            var wd: WaterMarkDrawable? = null
            if (!text.isNullOrEmpty()) {
                wd = WaterMarkDrawable(it, text)
            }
            mAdapter?.setWaterMarkBackground(wd)
            mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?: 0)
        }

    }

    /**
     * position是不包含add的
     */
    fun boundedPosition(position: Int): Int {
        // Clamps against the image count, without the add page. With 3 images, 3 becomes 2 and -2
        // becomes 0. With an empty list or no adapter, any non-negative input gives -1.
        val size = mAdapter?.eraseImageList?.size ?: 0
        val focusSize = size - 1
        return if (position >= size) {
            focusSize
        } else if (position < 0) {
            0
        } else {
            position
        }
    }

    /**
     * position是包含add的
     */
    private fun boundedPositionWithAdd(position: Int): Int {
        // Same clamp against itemCount, which includes the add page. With 3 images, 4 becomes 3.
        val size = mAdapter?.itemCount ?: 0
        val focusSize = size - 1
        return if (position >= size) {
            focusSize
        } else if (position < 0) {
            0
        } else {
            position
        }
    }

    /**
     * Returns the adapter's live list, or null before the adapter exists.
     */
    val allImages
        get() = mAdapter?.eraseImageList

    /**
     * Same fallback as positionWithAdd, but clamped to images only. Sitting on the add page with 3
     * images yields 2.
     */
    val position: Int
        get() {
            var pos: Int? = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.currentPosition
            if (pos == null) {
                pos = mCurrentPosition
            }
            pos = if (pos < 0) {
                mCurrentPosition
            } else {
                pos
            }
            return boundedPosition(pos)
        }

    /**
     * Removing before posting keeps at most one recenter pending, so only the latest delay takes
     * effect.
     */
    private fun recenterRecyclerView(delay: Long) {
        mHandler.removeCallbacks(mRecenterRunnable)
        mHandler.postDelayed(mRecenterRunnable, delay)
    }

    /**
     * A click scrolls smoothly and re-snaps after 200 ms. Otherwise it jumps to the item's start
     * and re-snaps after 100 ms. The click path throws if the view is already destroyed.
     */
    open fun scrollToPosition(pos: Int, isClick: Boolean) {
        if (isClick) {
            view!!.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).smoothScrollToPosition(pos)
        } else {
            mLayoutManager?.scrollToPositionWithOffset(pos, 0)
        }

        val delay: Long = if (isClick) {
            200
        } else {
            100
        }
        recenterRecyclerView(delay)
    }

    /**
     * Prev/next jump without animation. The target is clamped, so "next" on the add page stays
     * there: with 3 images, 4 becomes 3.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_erase_next -> scrollToPosition(boundedPositionWithAdd(positionWithAdd + 1), false)

            R.id.btn_erase_prev ->
                scrollToPosition(boundedPositionWithAdd(positionWithAdd - 1), false)
            else -> {
            }
        }
    }

    @SuppressLint("SetTextI18n")
    fun setPageNum() {
        val pos = positionWithAdd
        // With no adapter the right side is null, so the comparison is false and the visible
        // branch runs.
        if (pos == mAdapter?.itemCount?.minus(1)) {
            view!!.findViewById<TextView>(R.id.amsc_gallery_page_num_tv).visibility = View.INVISIBLE
            mPrev?.visibility = View.INVISIBLE
            mNext?.visibility = View.INVISIBLE
            mPrev?.isEnabled = true
            mPrev?.isClickable = true
            mNext?.isEnabled = false
            mNext?.isClickable = false

        } else {
            view!!.findViewById<TextView>(R.id.amsc_gallery_page_num_tv).visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.amsc_gallery_page_num_tv)?.text = "${mCurrentPosition + 1}/${mAdapter?.eraseImageList?.size}"
            mPrev?.visibility = View.VISIBLE
            mNext?.visibility = View.VISIBLE
            if (positionWithAdd == 0) {
                mPrev?.isEnabled = false
                mPrev?.isClickable = false
                mNext?.isEnabled = true
                mNext?.isClickable = true
            } else {
                mPrev?.isEnabled = true
                mPrev?.isClickable = true
                mNext?.isEnabled = true
                mNext?.isClickable = true
            }
        }
    }

    /**
     * Items 0..size-1 are images and index size is the add page. Each view type is the layout
     * resource id itself, so onCreateViewHolder can inflate the viewType directly.
     */
    inner class ErasedAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Public and mutable; whoever changes it must send the matching notify call.
         */
        var eraseImageList: ArrayList<EraseWriteImage> = arrayListOf()
        private val addPageLayoutType = com.evernote.android.multishotcamera.R.layout.amsc_list_item_gallery_add
        private val erasePageLayoutType = com.evernote.android.multishotcamera.R.layout.amsc_list_item_erase_write_loading
        private val failPageLayoutType = com.evernote.android.multishotcamera.R.layout.amsc_list_item_erase_write_fail
        private val freePageLayoutType = com.evernote.android.multishotcamera.R.layout.amsc_list_item_erase_write_free
        /**
         * Fixed 8 dp gap used as the left margin of every image except the first.
         */
        private val normalLeftMargin = ViewUtil.dpToPixels(requireContext(), 8f)
        private var waterMark: WaterMarkDrawable? = null
        fun setWaterMarkBackground(wd: WaterMarkDrawable?) {
            waterMark = wd
        }

        /**
         * True only for the index one past the last image.
         */
        private fun isAddMoreItem(pos: Int): Boolean {
            return pos == eraseImageList.size
        }

        /**
         * Lets the camera take only the remaining slots up to 20: with 15 images it is opened for
         * 5 more. At 20 or above it shows the limit toast instead.
         */
        private fun launchMoreCamera() {
            val imageCount = eraseImageList.size
            if (imageCount < 20) {
                activity?.let {
                    ToolPageCameraActivity.startWithMaxCount(it, ToolFeature.FEATURE_ERASE_FILE,
                            20 - imageCount, false)
                }
            } else {
                ToastUtils.showLongText(resources.getString(com.evernote.android.multishotcamera.R.string.album_toast_ocr_limit, "20"))
            }
        }

        override fun getItemCount(): Int {
            // The extra item is the add page, so an empty list still shows one item.
            return eraseImageList.size + 1//add more page
        }

        /**
         * LOADING and SUCCESS share the erase layout. ADVANCED_REACHED_LIMIT, FREE and
         * FREE_REACHED_LIMIT share the free layout.
         */
        override fun getItemViewType(position: Int): Int {
            return when {
                isAddMoreItem(position) -> {
                    addPageLayoutType
                }
                else -> {
                    when (eraseImageList[position].status) {
                        EraseStatus.LOADING -> {
                            erasePageLayoutType
                        }
                        EraseStatus.SUCCESS -> {
                            erasePageLayoutType
                        }
                        EraseStatus.FAIL -> {
                            failPageLayoutType
                        }
                        EraseStatus.ADVANCED_REACHED_LIMIT -> {
                            freePageLayoutType
                        }
                        EraseStatus.FREE -> {
                            freePageLayoutType
                        }
                        EraseStatus.FREE_REACHED_LIMIT -> {
                            freePageLayoutType
                        }
                    }
                }
            }
        }

        /**
         * The id equals the position, so an item's id shifts when an earlier item is removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Any type other than the add, erase and fail layouts gets the free holder.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(viewType, parent, false)
            return when (viewType) {
                addPageLayoutType -> {
                    EraseAddMoreViewHolder(view)
                }
                erasePageLayoutType -> {
                    EraseItemViewHolder(view)
                }
                failPageLayoutType -> {
                    EraseFailViewHolder(view)
                }
                else -> {
                    EraseFreeViewHolder(view)
                }
            }
        }

        /**
         * Dispatches on holder class; each holder class matches exactly one view type.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EraseAddMoreViewHolder) {
                bindMoreViewHolder(holder)
            } else if (holder is EraseItemViewHolder) {
                bindItemViewHolder(holder, position)
            } else if (holder is EraseFailViewHolder) {
                bindFailViewHolder(holder, position)
            } else if (holder is EraseFreeViewHolder) {
                bindFreeViewHolder(holder, position)
            }
        }

        /**
         * Leaves half a screen of space after the add page, mirroring the half-screen left margin
         * on the first image.
         */
        private fun bindMoreViewHolder(holder: EraseAddMoreViewHolder) {
            val params = holder.container.layoutParams as? RecyclerView.LayoutParams
            params?.rightMargin = mScreenWidth / 2
            holder.container.layoutParams = params
            // Listener is set on every bind; the new one replaces the old one.
            holder.mAddView.setOnClickListener {
                launchMoreCamera()
            }
        }

        /**
         * Both memory and disk caching are off, so each bind loads again from the file chosen by
         * getImageToShow, at most maxItemWidth by screen height.
         */
        private fun bindItemViewHolder(holder: EraseItemViewHolder, position: Int, payloads: List<Any>? = null) {
            val eraseWriteImg = eraseImageList[position]
            val img = eraseWriteImg.image
            holder.mImageView.maxWidth = maxItemWidth.toInt()
            Glide.with(holder.mImageView)
                    .load(MagicFileHelper.getImageToShow(img))
                    .apply(GlideUtil.options
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(maxItemWidth.toInt(), mScreenHeight))
                    .into(holder.mImageView)

            holder.ivWaterMark.background = waterMark

            val imgParams = holder.container.layoutParams as? RecyclerView.LayoutParams
            // Only the first image gets a half-screen left margin, e.g. 540 px on a 1080 px
            // screen; the others get normalLeftMargin.
            val leftMargin = if (position == 0) {
                mScreenWidth / 2
            } else {
                normalLeftMargin
            }
            imgParams?.leftMargin = leftMargin
            imgParams?.width = maxItemWidth.toInt()
            holder.container.layoutParams = imgParams

            // The delete button is hidden while the image is still loading, and shown for every
            // other status.
            when (eraseWriteImg.status) {
                EraseStatus.LOADING -> {
                    holder.mDeleteImg.visibility = View.GONE
                }
                else -> {
                    holder.mDeleteImg.visibility = View.VISIBLE
                }
            }
            // Reads bindingAdapterPosition at click time, so it reflects any shifts since the
            // bind.
            holder.mDeleteImg.setOnClickListener {
                deleteImage(holder.bindingAdapterPosition)
            }

            // The loading overlay shows only when the image's show value is RAW and it has no
            // colored file name.
            holder.containerLoading.visibility = if (img.show == UiShowType.RAW.name
                    && img.coloredFileName.isEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * Same loading and margins as the erase item, plus a retry action instead of delete.
         */
        private fun bindFailViewHolder(holder: EraseFailViewHolder, position: Int, payloads: List<Any>? = null) {
            val img = eraseImageList[position].image
            holder.mImageView.maxWidth = maxItemWidth.toInt()
            Glide.with(holder.mImageView)
                    .load(MagicFileHelper.getImageToShow(img))
                    .apply(GlideUtil.options
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(maxItemWidth.toInt(), mScreenHeight))
                    .into(holder.mImageView)

            holder.ivWaterMark.background = waterMark

            val imgParams = holder.container.layoutParams as? RecyclerView.LayoutParams
            val leftMargin = if (position == 0) {
                mScreenWidth / 2
            } else {
                normalLeftMargin
            }
            imgParams?.leftMargin = leftMargin
            imgParams?.width = maxItemWidth.toInt()
            holder.container.layoutParams = imgParams
            // Uses the position at click time, like the delete button.
            holder.failRetry.setOnClickListener {
                retryEraseWrite(holder.bindingAdapterPosition)
            }
        }

        /**
         * Same loading and margins as the other image holders. The overlay contents then depend on
         * status and showType.
         */
        private fun bindFreeViewHolder(holder: EraseFreeViewHolder, position: Int, payloads: List<Any>? = null) {
            val eraseWriteImg = eraseImageList[position]
            val img = eraseWriteImg.image
            holder.mImageView.maxWidth = maxItemWidth.toInt()
            Glide.with(holder.mImageView)
                    .load(MagicFileHelper.getImageToShow(img))
                    .apply(GlideUtil.options
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .override(maxItemWidth.toInt(), mScreenHeight))
                    .into(holder.mImageView)

            holder.ivWaterMark.background = waterMark

            val imgParams = holder.container.layoutParams as? RecyclerView.LayoutParams
            val leftMargin = if (position == 0) {
                mScreenWidth / 2
            } else {
                normalLeftMargin
            }
            imgParams?.leftMargin = leftMargin
            imgParams?.width = maxItemWidth.toInt()
            holder.container.layoutParams = imgParams

            // When showType is RAW the overlay is hidden for every status. Otherwise
            // ADVANCED_REACHED_LIMIT shows only its tip, while FREE and FREE_REACHED_LIMIT each
            // show their own tip plus the offer text and upgrade button.
            if (eraseImageList[position].status == EraseStatus.ADVANCED_REACHED_LIMIT) {
                if (eraseWriteImg.showType == EraseShowType.RAW) {
                    holder.containerEraseFail.visibility = View.GONE
                } else {
                    holder.containerEraseFail.visibility = View.VISIBLE
                    holder.upgradeTip.text = getString(com.evernote.android.multishotcamera.R.string.amsc_erase_write_preview_advanced_reached_limit)
                    holder.limitedOfferTv.visibility = View.GONE
                    holder.upgradeBtn.visibility = View.GONE
                }
            } else if (eraseImageList[position].status == EraseStatus.FREE) {
                if (eraseWriteImg.showType == EraseShowType.RAW) {
                    holder.containerEraseFail.visibility = View.GONE
                } else {
                    holder.containerEraseFail.visibility = View.VISIBLE
                    holder.upgradeTip.text = getString(com.evernote.android.multishotcamera.R.string.amsc_erase_write_preview_free)
                    holder.limitedOfferTv.visibility = View.VISIBLE
                    holder.upgradeBtn.visibility = View.VISIBLE
                }
            } else if (eraseImageList[position].status == EraseStatus.FREE_REACHED_LIMIT) {
                if (eraseWriteImg.showType == EraseShowType.RAW) {
                    holder.containerEraseFail.visibility = View.GONE
                } else {
                    holder.containerEraseFail.visibility = View.VISIBLE
                    holder.upgradeTip.text = getString(com.evernote.android.multishotcamera.R.string.amsc_erase_write_preview_free_reached_limit)
                    holder.limitedOfferTv.visibility = View.VISIBLE
                    holder.upgradeBtn.visibility = View.VISIBLE
                }
            }

            // Set on every bind even when the button is hidden; it opens the payment screen
            // through the host activity.
            holder.upgradeBtn.setOnClickListener {
                launchScannerPayment()
            }
        }
    }

    /**
     * Views are found once when the holder is created and reused across binds.
     */
    private inner class EraseAddMoreViewHolder : RecyclerView.ViewHolder {
        val container: LinearLayout = itemView.findViewById(com.evernote.android.multishotcamera.R.id.add_container)
        val mAddView: LinearLayout = itemView.findViewById(com.evernote.android.multishotcamera.R.id.ll_gallery_camera_add)

        constructor(itemView: View) : super(itemView)
    }

    /**
     * Holder for LOADING and SUCCESS images; containerLoading is the overlay toggled by
     * bindItemViewHolder.
     */
    private inner class EraseItemViewHolder : RecyclerView.ViewHolder {
        val container: ViewGroup = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_container)
        val mImageView: AppCompatImageView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_img)
        val ivWaterMark: AppCompatImageView = itemView.findViewById(R.id.ivWaterMark)
        val mDeleteImg: AppCompatImageView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_delete)
        val containerLoading: View = itemView.findViewById(com.evernote.android.multishotcamera.R.id.containerLoading)

        constructor(itemView: View) : super(itemView)
    }

    /**
     * Holder for failed images; failRetry triggers retryEraseWrite.
     */
    private inner class EraseFailViewHolder : RecyclerView.ViewHolder {
        val container: ViewGroup = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_container)
        val mImageView: AppCompatImageView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_img)
        val ivWaterMark: AppCompatImageView = itemView.findViewById(R.id.ivWaterMark)
        val failRetry: View = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_fail_retry)

        constructor(itemView: View) : super(itemView)
    }

    /**
     * Holder for the three limit and free statuses; containerEraseFail wraps the tip, offer text
     * and upgrade button.
     */
    private inner class EraseFreeViewHolder : RecyclerView.ViewHolder {
        val container: ViewGroup = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_container)
        val containerEraseFail: ViewGroup = itemView.findViewById(com.evernote.android.multishotcamera.R.id.containerEraseFail)
        val mImageView: AppCompatImageView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_item_img)
        val ivWaterMark: AppCompatImageView = itemView.findViewById(R.id.ivWaterMark)
        val upgradeTip: TextView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_fail_tip)
        val limitedOfferTv: TextView = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_limited_offer)
        val upgradeBtn: View = itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_erase_upgrade)

        constructor(itemView: View) : super(itemView)
    }

    /**
     * MAX_WIDTH is the divisor in maxItemWidth.
     */
    private companion object {
        const val MAX_WIDTH = 375
    }


}
