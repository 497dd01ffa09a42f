/*
 * Shows the current preview images in a three-column grid where the user can drag them into a new
 * order and delete them after confirming, then either save or leave without writing. At creation
 * the images are copied from PreviewInfo.previewImageList into the adapter's list, which is the
 * working copy that swaps and deletions change. ItemSortCallback records where a drag went and
 * applies one swap when the drag ends; deleted images are queued in toDeleteImages. Only the
 * complete button writes back: it deletes the queued images, renumbers positions in list order and
 * updates PreviewInfo before finishing.
 */
package com.evernote.android.multishotcamera.magic

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils
import com.obnevio.scannable.R.id
import app.logging.LogForest
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

import java.util.Collections

/**
 * Serves as the click listener for the cancel and complete buttons, which onClick tells apart by
 * view id.
 */
class MagicSortActivity : BetterFragmentActivity(), View.OnClickListener {
    /**
     * Binds each Image to a tile and starts drags itself through itemTouchHelper, because the
     * callback turns off long-press dragging.
     */
    private inner class SortImageAdapter(context: Context?, helper: ItemTouchHelper) : RecyclerView.Adapter<MyViewHolder>() {
        var imageList: ArrayList<Image> = ArrayList<Image>(0)
        private val mContext: Context?
        private val displayMetrics: DisplayMetrics
        private val inflater: LayoutInflater
        private val itemTouchHelper: ItemTouchHelper = helper
        /**
         * Time of the last ACTION_DOWN, or 0 after up or cancel. It is one adapter field shared by
         * every tile's touch listener.
         */
        private var startTime: Long = 0
        /**
         * In milliseconds, compared against the time since ACTION_DOWN.
         */
        private val CLICK_INTERVAL = 100L

        init {
            mContext = context
            displayMetrics = getResources().getDisplayMetrics()
            inflater = LayoutInflater.from(context)
        }

        /**
         * Each position is its own view type, so a pooled holder is only reused for the same
         * index.
         */
        override fun getItemViewType(position: Int): Int {
            return position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
            val view = inflater!!.inflate(R.layout.amsc_list_item_sort, parent, false)
            return MyViewHolder(view)
        }

        override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
            bind(holder, position)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

        @SuppressLint("ClickableViewAccessibility")
        fun bind(holder: MyViewHolder, i: Int) {
            val image = imageList.get(i)
            // Clearing the holder's previous target cancels a load from an earlier bind, so it
            // cannot put a stale bitmap into this tile.
            Glide.with(holder.image).clear(holder.imageTarget)
            holder.imageTarget = Glide.with(holder.image)
                .asBitmap()
                .load(MagicFileHelper.getImageToShow(image))
                .apply(GlideUtil.options.override(UiUtil.dip2px(mContext, displayMetrics!!.xdpi - 60f), UiUtil.dip2px(mContext, displayMetrics!!.ydpi - 60f)))
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        holder.image.setImageBitmap(resource)
                        val layoutParams = holder.delete.getLayoutParams()
                        val relativeLayout: RelativeLayout.LayoutParams = layoutParams as RelativeLayout.LayoutParams
                        // Place the delete button at the corner of the scaled bitmap inside the image view
                        if (resource.getWidth() >= resource.getHeight()) {
                            // Wide or square bitmap: it fills the view's width, so the gap sits
                            // above it. Example: 400x300 bitmap in a 300x300 view gives dr = 0.75
                            // and topMargin = 150 - 112.5, truncated to 37.
                            val dr = holder.image.getWidth() / (resource.getWidth().toFloat())
                            relativeLayout.topMargin =
                                (holder.image.getHeight() / 2f - dr * resource.getHeight() / 2f).toInt()
                            relativeLayout.leftMargin = MIN_MARGIN
                        } else {
                            // Tall bitmap: it fills the view's height, so the gap is at the side.
                            // Example: 300x400 in 300x300 gives margin 37; a result under
                            // MIN_MARGIN is raised to MIN_MARGIN.
                            val dr = holder.image.getHeight() / (resource.getHeight().toFloat())
                            val margin = (holder.image.getWidth() / 2f - dr * resource.getWidth() / 2f).toInt()
                            relativeLayout.leftMargin = if (margin > MIN_MARGIN) margin else MIN_MARGIN
                            relativeLayout.topMargin = MIN_MARGIN
                        }
                        holder.delete.setLayoutParams(relativeLayout)
                        // The delete button is shown only after a bitmap has arrived and its
                        // margins are set.
                        holder.delete.setVisibility(View.VISIBLE)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
            // The number comes from the stored Image.position, not the adapter index i, and
            // saveCurrentState is what renumbers it.
            val position = image.position
            holder.positionText.text = (position + 1).toString()
            // Captures the bind-time index; deleteImage and swaps call notifyDataSetChanged, which
            // rebinds every tile with fresh indices.
            holder.delete.setOnClickListener(View.OnClickListener { v: View? -> showConfirmDeleteScanDialog(i) })
            // Needed because isLongPressDragEnabled returns false, so ItemTouchHelper never starts
            // a drag by itself.
            holder.image.setOnLongClickListener(View.OnLongClickListener { v: View? ->
                itemTouchHelper.startDrag(holder)
                true
            })
            // Start dragging once the finger has been down longer than CLICK_INTERVAL
            holder.image.setOnTouchListener(View.OnTouchListener { v: View?, event: MotionEvent ->
                val action = event.getAction()
                when (action) {
                    MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> startTime = 0
                    MotionEvent.ACTION_DOWN -> startTime = System.currentTimeMillis()
                    // Example: down at t and move at t+150 ms gives 150 > 100, so a drag starts; a
                    // move at t+50 ms does not.
                    MotionEvent.ACTION_MOVE -> {
                        val interval: Long = System.currentTimeMillis() - startTime
                        if (interval > CLICK_INTERVAL) {
                            itemTouchHelper!!.startDrag(holder)
                        }
                    }

                    else -> {}
                }
                // Returning false leaves the event unconsumed, so the long-click listener still
                // gets its chance.
                false
            })
        }
    }

    private var mAdapter: SortImageAdapter? = null

    /**
     * Keeps the indices of the latest move during a drag and turns them into one swap when the
     * drag goes idle.
     */
    private inner class ItemSortCallback : ItemTouchHelper.Callback() {
        private var isMoved = false
        private var mFromPos = 0
        private var mToPos = 0

        override fun isLongPressDragEnabled(): Boolean {
            return false
        }

        override fun isItemViewSwipeEnabled(): Boolean {
            return false
        }

        /**
         * The activity uses a GridLayoutManager, so this takes the four-direction branch. The
         * swipe flags are 0 in both branches.
         */
        override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
            val layoutManager = recyclerView.layoutManager
            val dragFlags: Int
            if (layoutManager is GridLayoutManager || layoutManager is StaggeredGridLayoutManager) {
                dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT, 0)
            } else {
                dragFlags = ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            }
            return dragFlags
        }

        /**
         * Returns true without changing the list, so ItemTouchHelper reports the move through
         * onMoved while the data stays put until the drag ends.
         */
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        }

        /**
         * Each call overwrites both indices, so only the most recent pair survives to the swap.
         */
        override fun onMoved(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, fromPos: Int, target: RecyclerView.ViewHolder, toPos: Int, x: Int, y: Int) {
            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y)
            isMoved = true
            mFromPos = fromPos
            mToPos = toPos
        }

        override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
            // The swap is applied only once the drag has ended
            when (actionState) {
                ItemTouchHelper.ACTION_STATE_DRAG -> isMoved = false
                ItemTouchHelper.ACTION_STATE_SWIPE -> isMoved = false
                // The swap exchanges just two items. For example, with A,B,C,D and a recorded pair
                // 0 to 2, the result is C,B,A,D, not B,C,A,D.
                ItemTouchHelper.ACTION_STATE_IDLE -> if (isMoved) {
                    isMoved = false
                    swapImagePosition(mFromPos, mToPos)
                }

                else -> isMoved = false
            }
            // Called after the idle branch, so the swap and its notify happen before
            // ItemTouchHelper finishes clearing the selection.
            super.onSelectedChanged(viewHolder, actionState)
        }
    }

    private var mGridLayoutManager: GridLayoutManager? = null
    /**
     * Used directly as a layout margin, so its unit is pixels. It is the smallest inset for the
     * delete button.
     */
    private val MIN_MARGIN: Int = 4
    /**
     * Images removed in this session. PreviewInfo only deletes them when the user saves.
     */
    private val toDeleteImages = ArrayList<Image>()
    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, ContextCompat.getColor(this, R.color.white), true)
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Order matters here: the helper must exist before the adapter, which needs it for startDrag.
     * The adapter must also be set before loadDataFromDb, which does nothing while mAdapter is
     * null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_magic_sort)
        val callback = ItemSortCallback()
        val itemTouchHelper = ItemTouchHelper(callback)
        itemTouchHelper.attachToRecyclerView(findViewById<View?>(id.amsc_sort_rv) as RecyclerView?)

        mAdapter = SortImageAdapter(this@MagicSortActivity, itemTouchHelper)
        ((findViewById<View?>(id.amsc_sort_rv)) as RecyclerView).setAdapter(mAdapter)
        mGridLayoutManager = GridLayoutManager(this, 3)
        ((findViewById<View?>(id.amsc_sort_rv)) as RecyclerView).setLayoutManager(mGridLayoutManager)
        loadDataFromDb()
        ((findViewById<View?>(id.amsc_sort_cancel)) as ImageView).setOnClickListener(this)
        ((findViewById<View?>(id.amsc_sort_complete)) as TextView).setOnClickListener(this)
    }

    /**
     * Removes the item from the working list and queues it for deletion. removeAt throws if i is
     * out of range.
     */
    private fun deleteImage(i: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "magic - delete position = " + i)
        }
        val adapter = mAdapter ?: return
        val delete = adapter.imageList.removeAt(i)
        toDeleteImages.add(delete)
        adapter.notifyDataSetChanged()
    }

    /**
     * Save, cancel and back all return RESULT_OK with an empty intent, so the result code alone
     * does not tell them apart.
     */
    private fun exit() {
        val intent = Intent()
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadDataFromDb() {
        if (mAdapter != null) {
            mAdapter!!.imageList.clear()
            // The list holds the same Image objects as PreviewInfo's list, so reordering and
            // removing here leave that list as it was, while changes to the objects' fields are
            // seen by both.
            mAdapter!!.imageList.addAll(PreviewInfo.previewImageList)
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Queued deletions go first, then positions are renumbered from the final order, and then the
     * whole list is passed to PreviewInfo.update before exit.
     */
    private fun saveCurrentState() {
        val adapter = mAdapter ?: return
        val list = adapter.imageList
        PreviewInfo.deleteList(toDeleteImages)
        // Example: after a swap leaves images stored as 0,2,1, they get positions 0,1,2 in their
        // new order.
        for (i in list.indices) {
            val image = list.get(i)
            image.position = i
        }
        PreviewInfo.update(list)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "magic - save complete")
        }
        exit()
    }

    /**
     * position is the adapter index captured when the tile was bound, and it is passed on to
     * deleteImage unchanged.
     */
    private fun showConfirmDeleteScanDialog(position: Int) {
        AlertDialog.Builder(this)
            .setCancelable(true)
            .setTitle(R.string.amsc_sort_confirm_delete_title)
            .setMessage(R.string.amsc_sort_confirm_delete_tip)
            .setPositiveButton(R.string.amsc_delete,
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    deleteImage(position)
                })
            .setNegativeButton(R.string.cancel,
                DialogInterface.OnClickListener { dialog: DialogInterface, which: Int -> dialog.dismiss() }
            )
            .create()
            .show()
    }

    /**
     * Back acts like cancel: queued deletions and swaps are dropped.
     */
    override fun onBackPressed() {
        exit()
    }

    override fun onClick(view: View) {
        when (view.id) {
            id.amsc_sort_cancel -> exit()
            id.amsc_sort_complete -> saveCurrentState()
        }
    }

    private fun swapImagePosition(fromPos: Int, toPos: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.forceLog(Log.INFO, null, null, "magic - swap from = $fromPos, to = $toPos")
        }
        val adapter = mAdapter ?: return
        Collections.swap(adapter.imageList, fromPos, toPos)
        // RecyclerView throws if notifyDataSetChanged is called while it is computing layout, so
        // in that case the call is posted to run afterwards.
        if (findViewById<RecyclerView?>(id.amsc_sort_rv) != null && (findViewById<RecyclerView>(id.amsc_sort_rv)).isComputingLayout()) {
            (findViewById<RecyclerView>(id.amsc_sort_rv)).post(Runnable { adapter.notifyDataSetChanged() })
        } else {
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Caches the tile's views. imageTarget keeps the current Glide target so the next bind can
     * clear it.
     */
    internal class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val delete: ImageView
        val positionText: TextView
        var imageTarget: CustomTarget<Bitmap>? = null

        init {
            image = itemView.findViewById(R.id.amsc_drag_sort_img)
            delete = itemView.findViewById(R.id.amsc_drag_sort_delete)
            positionText = itemView.findViewById(R.id.amsc_drag_sort_number)
        }
    }
}
