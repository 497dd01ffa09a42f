/*
 * Shows captured images in a horizontal snapping gallery that ends in an extra "add more" page,
 * with prev/next arrows, a page counter, a swipe-to-delete gesture and an optional watermark over
 * every image. GalleryAdapter renders imageList plus that trailing page, and the position getters
 * read the SnappingRecyclerView's current position, fall back to mCurrentPosition, then clamp it
 * either to images only or to images plus the add page. Each gallery view holder feeds its touches
 * to a gesture detector that starts an ItemTouchHelper swipe. GalleryItemTouchCallback fades the
 * activity's delete view as the swipe grows and finally calls deleteImage. mAdapter stays null
 * until onViewCreated, so the adapter-based methods only act after that, and subclasses fill in
 * data and actions through the open hooks.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.SnappingRecyclerView
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.obnevio.filterimage.FilterImageView
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.annotate.MagicAnnotateActivity

import app.logging.LogForest

import intents.extras.IntentExtrasCopier

import io.reactivex.disposables.CompositeDisposable

import kotlin.math.abs

import uk.co.senab.photoview.PhotoViewAttacher

/**
 * Request code for the annotate screen; because the activity, not the fragment, starts it, the
 * result is delivered to the activity's onActivityResult.
 */
const val REQ_ANNOTATE = 859

open class BaseImageFragment : Fragment(), View.OnClickListener {
    protected var mAdapter: GalleryAdapter? = null
    private var mApplicationContext: Context? = null
    protected var mDisposables = CompositeDisposable()
    protected var mGalleryItemTouchCallback: GalleryItemTouchCallback? = null
    protected val mHandler = Handler(Looper.getMainLooper())
    /**
     * Computed on first read and then cached, so the first read needs an attached activity, since
     * requireActivity throws otherwise.
     */
    private val mScreenWidth by lazy {
        UiUtil.getScreenWidth(requireActivity())
    }
    private val mScreenHeight by lazy {
        UiUtil.getScreenHeight(requireActivity())
    }
    /**
     * Item width is 280/375 of the screen width, e.g. a 1080 px screen gives 806.4, which callers
     * truncate to 806 with toInt.
     */
    private val maxItemWidth by lazy {
        mScreenWidth * 280f / 375f
    }
    protected var mItemTouchHelper: ItemTouchHelper? = null
    protected var mLayoutManager: LinearLayoutManager? = null
    protected var mViewAttacher: PhotoViewAttacher? = null
    private var mNext: View? = null
    private var mPrev: View? = null
    private var mViewDelete: View? = null
    /**
     * Written by the position listener on every snap and used as the fallback when the recycler
     * view is gone or reports a negative position.
     */
    var mCurrentPosition = 0
    /**
     * Clamps into 0..itemCount-1, which includes the add page; with 3 images (itemCount 4), 7
     * becomes 3 and -2 becomes 0, but with no adapter any non-negative input gives -1.
     */
    private fun boundedPositionWithAdd(position: Int): Int {
        val size = (mAdapter?.itemCount ?: 0)
        return when {
            position >= size -> size - 1
            position < 0 -> 0
            else -> position
        }
    }

    /**
     * Delay used after rebinding every item: the recycler's change-animation duration plus 100 ms;
     * the !! makes this throw when called without a view or item animator.
     */
    private val changeDuration: Long
        get() {
            return view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)
                ?.itemAnimator?.changeDuration?.plus(100)!!
        }

    /**
     * Same lookup as position, but the clamp keeps the add page reachable, which setPageNum and
     * the arrow buttons rely on.
     */
    private val positionWithAdd: Int
        get() {
            var position = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.currentPosition
                ?: mCurrentPosition
            if (position < 0) {
                position = mCurrentPosition
            }
            return boundedPositionWithAdd(position)
        }
    /**
     * Runs after a delay, so it checks that the fragment's view still holds the recycler before
     * recentering it.
     */
    private val mRecenterRunnable: Runnable = Runnable {
        if (view?.findViewById<View>(R.id.amsc_gallery_recycler_view) != null) {
            view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.recenter()
        }
    }

    /**
     * Removing the pending runnable first means only the most recent request runs, so rapid calls
     * collapse into one recenter.
     */
    private fun recenterRecyclerView(delayMillis: Long) {
        mHandler.removeCallbacks(mRecenterRunnable)
        mHandler.postDelayed(mRecenterRunnable, delayMillis)
    }

    /**
     * Clamps to image indices only, so the add page maps to the last image: with 3 images, 3
     * becomes 2; with no images, any non-negative input gives -1.
     */
    fun boundedPosition(position: Int): Int {
        val size: Int = mAdapter?.imageList?.size ?: 0
        return when {
            position >= size -> size - 1
            position < 0 -> 0
            else -> position
        }
    }



    /**
     * Returns the adapter's own list object, or a fresh empty list when there is no adapter yet.
     */
    fun getAllImages(): ArrayList<Image> {
        return mAdapter?.imageList ?: ArrayList<Image>(0)
    }

    /**
     * Current image index, never the add page; it is -1 when there are no images, which
     * launchAnnotateActivity treats as nothing to annotate.
     */
    val position: Int
        get() {
            var position = view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)?.currentPosition
                ?: mCurrentPosition
            if (position < 0) {
                position = mCurrentPosition
            }
            return boundedPosition(position)
        }



    open fun launchDetailActivity(position: Int) {}

    /**
     * Opens the annotate screen for the current image, sized to its on-screen view; every failure,
     * including an unbound holder, ends in a log line and no launch.
     */
    fun launchAnnotateActivity() {
        try {
            var curPictureIndex: Int = position
            if (curPictureIndex < 0) {
                return
            }
            val adapter: GalleryAdapter = mAdapter ?: return
            val images = adapter.imageList
            val size = images.size
            // Clamps once more against the list size read here.
            if (curPictureIndex >= size) curPictureIndex = size - 1
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - launchAnnotate curIndex = $curPictureIndex")
            }
            val image = images[curPictureIndex]

            // The holder is only found if that item is laid out; the add page or an unbound item
            // gives a non-GalleryItemViewHolder and the method returns quietly.
            val holder = view?.findViewById<RecyclerView>(R.id.amsc_gallery_recycler_view)
                ?.findViewHolderForAdapterPosition(curPictureIndex)
            if (holder !is GalleryItemViewHolder) return
            val intent: Intent = MagicAnnotateActivity.createImageIntentWithSize(requireActivity(), image, holder.mImageView.width, holder.mImageView.height)
            // Extras from the hosting activity's intent are copied onto the annotate intent before
            // launch.
            IntentExtrasCopier.from(requireContext()).copyExtras(requireActivity().intent, intent)
            requireActivity().startActivityForResult(intent, REQ_ANNOTATE)
            // Passing 0, 0 turns off the activity transition animation.
            requireActivity().overridePendingTransition(0, 0)
        } catch (t : Throwable) {
            val logger = LogForest
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(Log.INFO, null, null, "magic - launchAnnotate error = $t")
            }
        }
    }

    /**
     * Read in each GalleryItemViewHolder's init, so an override only affects holders created after
     * it changes.
     */
    open fun showOcrIcon(): Boolean {
        return true
    }


    /**
     * Default action of the add-page tap: it just finishes the hosting activity.
     */
    open fun launchMoreCamera() {
        activity?.finish()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only the first context is kept; setWaterMarkText needs it and does nothing before
        // attach.
        if (mApplicationContext == null) mApplicationContext = context.applicationContext
    }

    /**
     * Arrows move one page from the current position and clamp the result, so next from the last
     * image (index 2 of 3) lands on the add page at 3.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_gallery_prev_img -> scrollToPosition(boundedPositionWithAdd(positionWithAdd - 1), false)
            R.id.amsc_gallery_next_img -> scrollToPosition(boundedPositionWithAdd(positionWithAdd + 1), false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_gallery, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The delete target and arrows live in the activity's layout, not the fragment's view; the
        // delete view starts invisible and swiping fades it in.
        mViewDelete = activity?.findViewById(R.id.iv_scan_edit_delete)
        mViewDelete?.alpha = 0f
        mPrev = activity?.findViewById(R.id.amsc_gallery_prev_img)
        mNext = activity?.findViewById(R.id.amsc_gallery_next_img)

        mPrev?.setOnClickListener(this)
        mNext?.setOnClickListener(this)

        mLayoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).layoutManager = mLayoutManager
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setSnapEnabled(true)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setHasFixedSize(true)
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).isNestedScrollingEnabled = false
        // Change animations are switched off so notifyItemRangeChanged rebinds items in place
        // without a crossfade; the cast requires the recycler's default animator to be a
        // SimpleItemAnimator.
        val animator = view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).itemAnimator as SimpleItemAnimator
        animator.supportsChangeAnimations = false
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).itemAnimator = animator

        // The touch helper must exist before holders are created, because their gesture detectors
        // call mItemTouchHelper.startSwipe.
        mGalleryItemTouchCallback = GalleryItemTouchCallback()
        mItemTouchHelper = ItemTouchHelper(mGalleryItemTouchCallback!!)
        mItemTouchHelper!!.attachToRecyclerView(view.findViewById(R.id.amsc_gallery_recycler_view))

        mAdapter = GalleryAdapter()
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).adapter = mAdapter
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).setPositionChangeListener(object : SnappingRecyclerView.PositionChangeAdapter() {
            override fun onPositionChanged(position: Int) {
                val logger = LogForest
                if (logger.isLoggable(Log.INFO, null)) {
                    logger.log(Log.INFO, null, null, "magic - onPositionChanged position = $position")
                }
                // mCurrentPosition is set before setPageNum, whose counter text reads it.
                mCurrentPosition = position
                setPageNum()
                changeEnhanceRestore()
            }

            override fun onScale(position: Int, scale: Float) {
                launchImageScale(position, scale)
            }
        })
        // On the first layout or an unchanged size it only clears leftover swipe state; when the
        // size changes (e.g. 1080x600 to 600x1080) it rebinds every item and recenters once the
        // change animation has had time to finish.
        view.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view).viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                private var mWidth = 0
                private var mHeight = 0
                override fun onGlobalLayout() {
                    if (this@BaseImageFragment.view?.findViewById<View>(R.id.amsc_gallery_recycler_view) == null) return
                    val w = this@BaseImageFragment.view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.width
                    val h = this@BaseImageFragment.view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.height
                    if (w <= 0 || h <= 0) return
                    if (mWidth <= 0 || mHeight <= 0 || w == mWidth && h == mHeight) {
                        mGalleryItemTouchCallback?.clear()
                    } else {
                        mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?:0)
                        recenterRecyclerView(changeDuration)
                    }
                    mWidth = w
                    mHeight = h
                }
            })
        // Called last so subclasses loading data find the adapter already attached.
        loadDataFromDb()
    }

    /**
     * A smooth scroll takes longer to settle than a jump, hence the 200 ms versus 100 ms delay
     * before recentering on the snapped item.
     */
    open fun scrollToPosition(position: Int, smooth: Boolean) {
        if (smooth) {
            view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view)!!.smoothScrollToPosition(position)
        } else {
            mLayoutManager?.scrollToPositionWithOffset(position, 0)
        }
        recenterRecyclerView(if (smooth) 200L else 100L)
    }

    open fun loadDataFromDb() {
    }

    open fun changeEnhanceRestore() {

    }

    open fun launchImageScale(position: Int, scale: Float) {}

    @SuppressLint("SetTextI18n")
    fun setPageNum() {
        // Uses the add-page-inclusive position, so selecting the trailing page is detected by
        // position == itemCount - 1.
        val position = positionWithAdd
        val size = mAdapter?.itemCount

        if (size != null && position == size - 1) {
            // The "add more" item is selected
            view?.findViewById<TextView>(R.id.amsc_gallery_page_num_tv)!!.visibility = View.INVISIBLE
            mPrev?.visibility = View.INVISIBLE
            mNext?.visibility = View.INVISIBLE

            mPrev?.isEnabled = true
            mPrev?.isClickable = true
            mNext?.isEnabled = false
            mNext?.isClickable = false
        } else {
            view?.findViewById<TextView>(R.id.amsc_gallery_page_num_tv)!!.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.amsc_gallery_page_num_tv)
                ?.text = "${mCurrentPosition + 1}/${mAdapter?.imageList?.size}"
            mPrev?.visibility = View.VISIBLE
            mNext?.visibility = View.VISIBLE
            // On the first image prev is disabled while next stays enabled.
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

    fun setWaterMarkText(waterMarkText: String?) {
        val context = mApplicationContext
        if (context != null) {
            // A null or empty text removes the watermark; any other text builds one drawable that
            // every bound item then shares as its background.
            val waterMark = if (waterMarkText == null || waterMarkText.isEmpty()) {
                null
            } else {
                WaterMarkDrawable(context, waterMarkText)
            }

            mAdapter?.setWaterMarkBackground(waterMark)
            // Rebinds all items so each holder's ivWaterMark picks up the new drawable.
            mAdapter?.notifyItemRangeChanged(0, mAdapter?.itemCount ?:0)
        }
    }


    open fun deleteImage(adapterPosition: Int) {}

    /**
     * Drag directions are left/right and the swipe direction is up, but both built-in triggers are
     * disabled below, so a swipe starts only when a view holder calls startSwipe.
     */
    inner class GalleryItemTouchCallback : ItemTouchHelper.SimpleCallback(ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, ItemTouchHelper.UP) {

        /**
         * Holder being swiped, set in onChildDraw and cleared in clearView; getAnimationDuration
         * and clear act on it.
         */
        private var mSwipeViewHolder: GalleryItemViewHolder? = null

        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        /**
         * Restores the item's opacity and hides the delete view whenever a swipe ends, whether it
         * succeeded or was cancelled.
         */
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            val galleryItemViewHolder = viewHolder as GalleryItemViewHolder
            galleryItemViewHolder.itemView.alpha = 1f
            mViewDelete?.alpha = 0f
            mSwipeViewHolder = null
            super.clearView(recyclerView, viewHolder)
        }

        /**
         * On a successful swipe the item and the delete view are hidden at once and the duration
         * is 0, so no fly-out animation plays before onSwiped.
         */
        override fun getAnimationDuration(recyclerView: RecyclerView, animationType: Int, animateDx: Float, animateDy: Float): Long {
            return if (animationType == ItemTouchHelper.ANIMATION_TYPE_SWIPE_SUCCESS) {
                if (mSwipeViewHolder == null) return 0
                mSwipeViewHolder!!.itemView.alpha = 0f
                mViewDelete?.alpha = 0f
                0
            } else {
                super.getAnimationDuration(recyclerView, animationType, animateDx, animateDy)
            }
        }

        /**
         * The item must move 70% of its extent to count as swiped; drawDeleteButton uses the same
         * fraction to scale its fade.
         */
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
            return 0.7f
        }

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                // Only swipe frames are tracked; the super call still draws the item's offset.
                mSwipeViewHolder = viewHolder as GalleryItemViewHolder
                drawDeleteButton(mSwipeViewHolder!!, dX, dY)
            }
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }

        /**
         * Delete-view opacity grows with vertical travel only: for a 1000 px item the full range
         * is 700 px, so dY = -350 gives 0.5 and dY = -900 is capped at 1.
         */
        private fun drawDeleteButton(viewHolder: GalleryItemViewHolder, dX: Float, dY: Float) {
            val height = viewHolder.itemView.height * getSwipeThreshold(viewHolder)
            val alpha = Math.min(1f, Math.abs(dY) / height)
            mViewDelete?.alpha = alpha
        }

        /**
         * Posted to the recycler so it runs after the current layout pass; it ends any
         * half-finished swipe only if a holder is tracked and the view still exists.
         */
        fun clear() {
            (view?.findViewById<SnappingRecyclerView>(R.id.amsc_gallery_recycler_view))?.post(Runnable {
                if (mSwipeViewHolder != null && view?.findViewById<View>(R.id.amsc_gallery_recycler_view) != null) {
                    clearView(view!!.findViewById(R.id.amsc_gallery_recycler_view), mSwipeViewHolder as GalleryItemViewHolder)
                }
            })
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // bindingAdapterPosition can be RecyclerView.NO_POSITION (-1) if the holder was
            // unbound in the meantime, and deleteImage receives it as is.
            deleteImage(viewHolder.bindingAdapterPosition)
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }
    }

    /**
     * Item count is one more than the image count; the extra last item is the add page, and view
     * types are layout resource ids.
     */
    inner class GalleryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The view type doubles as the layout to inflate, so onCreateViewHolder passes viewType
         * straight to inflate.
         */
        private val addPageLayoutType: Int = com.evernote.android.multishotcamera.R.layout.amsc_list_item_gallery_add
        private val galleryPageLayoutType: Int = com.evernote.android.multishotcamera.R.layout.amsc_list_item_gallery
        var imageList = ArrayList<Image>(0)
        private val normalLeftMargin: Int
        private var waterMark: WaterMarkDrawable? = null

        init {
            // 8 dp is converted once here; requireContext means the adapter must be built while
            // the fragment is attached.
            normalLeftMargin = ViewUtil.dpToPixels(requireContext(), 8f)
        }

        private fun isAddMoreItem(i: Int): Boolean {
            // The add page sits at index imageList.size, right after the last image.
            return i == imageList.size
        }

        private fun setImgFilter(holder: GalleryItemViewHolder, image: Image) {
            holder.mImageView.setCurrentFilterType(image.filterType)
            // Stored progress is divided by 100, so 75 becomes 0.75.
            holder.mImageView.setProgress(image.filterProgress / 100f)
        }

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(viewGroup.context).inflate(viewType, viewGroup, false)
            // Any type other than the add layout produces an image holder.
            return if (viewType == addPageLayoutType) GalleryAddMoreViewHolder(view) else GalleryItemViewHolder(view)
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (viewHolder is GalleryItemViewHolder) {
                bindGalleryViewHolder(viewHolder, position, null)
            } else if (viewHolder is GalleryAddMoreViewHolder) {
                bindGalleryMoreViewHolder(viewHolder)
            }
        }

        /**
         * Payload binds do the same full rebind as plain binds; bindGalleryViewHolder does not
         * read the payloads.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (holder is GalleryItemViewHolder) {
                bindGalleryViewHolder(holder, position, payloads)
            } else if (holder is GalleryAddMoreViewHolder) {
                bindGalleryMoreViewHolder(holder)
            }
        }

        override fun getItemCount(): Int {
            // Both branches give images + 1: no images gives 1 (just the add page), three images
            // give 4.
            return if (imageList.isEmpty()) 1 else imageList.size + 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getItemViewType(position: Int): Int {
            // Every index below imageList.size is an image page.
            if (isAddMoreItem(position)) {
                return addPageLayoutType
            }
            return galleryPageLayoutType
        }

        fun setWaterMarkBackground(waterMark: WaterMarkDrawable?) {
            this.waterMark = waterMark
        }

        private fun bindGalleryViewHolder(holder: GalleryItemViewHolder, position: Int, payloads: List<Any>?) {
            // Loads the image with both Glide caches skipped, so each bind decodes the file again,
            // scaled to fit the item width and screen height.
            val image = imageList[position]
            holder.mImageView.maxWidth = maxItemWidth.toInt()
            Glide.with(holder.mImageView)
                .asBitmap()
                .load(MagicFileHelper.getImageToShow(image))
                .apply(
                    GlideUtil.options.skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .override(maxItemWidth.toInt(), mScreenHeight)
                )
                .addListener(object : RequestListener<Bitmap> {
                    // Returning false lets Glide run its normal failure handling on the target.
                    override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                        return false
                    }

                    // Returning true tells Glide the result is handled, so the bitmap reaches the
                    // view through setShadowResourceBitmap, and the saved filter is applied after
                    // it.
                    override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                        holder.mImageView.setShadowResourceBitmap(resource)
                        setImgFilter(holder, image)
                        return true
                    }
                })
                .into(holder.mImageView)

            // A null watermark clears the background.
            holder.ivWaterMark.background = waterMark

            val layoutParams = holder.container.layoutParams
            val mp = if (layoutParams is RecyclerView.LayoutParams) layoutParams as RecyclerView.LayoutParams? else null
            // The first item gets a left margin of half the screen (540 px on a 1080 px screen) so
            // it can snap to the centre; the add page gets the same on its right, and all other
            // items get 8 dp.
            val leftMargin = if (position == 0) mScreenWidth / 2 else normalLeftMargin
            mp?.leftMargin = leftMargin
            mp?.width = maxItemWidth.toInt()
            holder.container.layoutParams = mp

            // Reads the position at click time, not bind time, so it stays right after earlier
            // items are removed.
            holder.mDeleteImg.setOnClickListener {
                deleteImage(holder.bindingAdapterPosition)
            }
        }

        private fun bindGalleryMoreViewHolder(holder: GalleryAddMoreViewHolder) {
            val layoutParams = holder.container.layoutParams
            val mp = if (layoutParams is RecyclerView.LayoutParams) layoutParams as RecyclerView.LayoutParams? else null
            mp?.rightMargin = mScreenWidth / 2
            holder.container.layoutParams = mp
            holder.mAddView.setOnClickListener { launchMoreCamera() }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private inner class GalleryItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mImageView: FilterImageView =
            itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_gallery_item_img)
        val mOcrImg: TextView =
            itemView.findViewById<TextView>(com.evernote.android.multishotcamera.R.id.amsc_gallery_item_ocr)
        val mDeleteImg: ImageView =
            itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_gallery_item_delete)
        val ivWaterMark: ImageView = itemView.findViewById<ImageView>(R.id.ivWaterMark)
        val container: RelativeLayout =
            itemView.findViewById(com.evernote.android.multishotcamera.R.id.amsc_gallery_item_container)

        init {
            val compat = GestureDetectorCompat(requireActivity(), object : GestureDetector.SimpleOnGestureListener() {
                // Once the first scroll of a gesture goes the wrong way, the rest of that gesture
                // is ignored until the next down event resets this.
                private var mScrollIgnored = false

                override fun onDown(e: MotionEvent): Boolean {
                    mScrollIgnored = false
                    return false
                }

                // A gesture that starts a swipe hands further tracking to ItemTouchHelper;
                // returning true reports the scroll as handled.
                override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                    if (mScrollIgnored) {
                        return false
                    }
                    val rotation = getRotation()
                    var direction = getSwipeDirection(distanceX, distanceY)
                    // Only a swipe towards the top of the rotated image starts the swipe-to-delete gesture
                    val validScroll: Boolean = if (rotation == 0 && direction == ItemTouchHelper.UP
                        || rotation == 180 && direction == ItemTouchHelper.DOWN) {
                        mItemTouchHelper?.startSwipe(this@GalleryItemViewHolder)
                        true
                    } else if (rotation == 90 && direction == ItemTouchHelper.RIGHT
                        || rotation == 270 && direction == ItemTouchHelper.LEFT) {
                        mItemTouchHelper?.startSwipe(this@GalleryItemViewHolder)
                        true
                    } else {
                        mScrollIgnored = true
                        false
                    }
                    return validScroll
                }

                // GestureDetector distances are previous minus current, so a positive distanceY
                // means the finger moved up; the larger axis wins, e.g. (3, 10) gives UP and (-12,
                // 4) gives RIGHT.
                private fun getSwipeDirection(distanceX: Float, distanceY: Float): Int {
                    val direction: Int = if (Math.abs(distanceX) < Math.abs(distanceY)) {
                        if (distanceY > 0) ItemTouchHelper.UP else ItemTouchHelper.DOWN
                    } else {
                        if (distanceX > 0) ItemTouchHelper.LEFT else ItemTouchHelper.RIGHT
                    }
                    return direction
                }

                // Rounds the view rotation down to 0, 90, 180 or 270: -90 becomes 270, -360
                // becomes 0, and 135 becomes 90.
                private fun getRotation(): Int {
                    var rotation = mImageView.rotation.toInt()
                    if (rotation < 0) {
                        rotation = 360 - abs(rotation) % 360
                    }
                    var rotationCount = rotation % 360
                    rotationCount /= 90
                    rotationCount *= 90
                    return rotationCount
                }

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    trackEvent("click_blank_edit")
                    // A tap opens the detail screen for the item's position at tap time.
                    launchDetailActivity(bindingAdapterPosition)
                    return true
                }

                override fun onLongPress(e: MotionEvent) {}
            })
            // Returning true consumes every touch, so the image view's own touch handling never
            // runs.
            mImageView.setOnTouchListener(View.OnTouchListener { v, event ->
                compat.onTouchEvent(event)
                true
            })

            mOcrImg.setOnClickListener(View.OnClickListener {
                trackEvent("click_ocr")
                handleSingleOcr(bindingAdapterPosition)
            })

            // OCR badge visibility is fixed once per holder when it is created.
            if (showOcrIcon()) {
                mOcrImg.visibility = View.VISIBLE
            } else {
                mOcrImg.visibility = View.GONE
            }
        }
    }

    /**
     * Holder for the trailing add page; its container gets the right margin and its button calls
     * launchMoreCamera.
     */
    private inner class GalleryAddMoreViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mAddView: LinearLayout = itemView.findViewById<LinearLayout>(com.evernote.android.multishotcamera.R.id.ll_gallery_camera_add)
        val container: LinearLayout = itemView.findViewById<LinearLayout>(com.evernote.android.multishotcamera.R.id.add_container)

    }

    /**
     * Hook for the OCR badge tap, given the tapped item's adapter position; the base does nothing.
     */
    open fun handleSingleOcr(bindingAdapterPosition: Int) {

    }

    /**
     * Sends each event under the "scan_result" category with an empty label.
     */
    open fun trackEvent(s: String) {
        TrackingHelper.trackEvent("scan_result", s, "")
    }
}
