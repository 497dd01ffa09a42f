/*
 * Shows the images as a grid of square thumbnails and lets the user tick up to nine, each labelled
 * with the order it was picked. The order lives in selectedImages, and the isSelected flag on each
 * OcrImage mirrors it. A tap on either the thumbnail or the check area goes through
 * toggleSelection. That method updates both the list and the flag, notifies the listener, then
 * rebinds every row so the labels renumber.
 */
package com.obnevio.ocr.pre

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.R
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage

class PreRecgBatchAdapter(private val context: Context, private val columnCount: Int, images: ArrayList<OcrImage>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only the list is new: the OcrImage objects are shared with the caller, so flipping
     * isSelected here is seen by anyone holding the same images.
     */
    private val images = ArrayList<OcrImage>()
    private var selectedImages = ArrayList<OcrImage>()
    private var listener: PreRecgBatchFragment.OnSelectionChangedListener? = null

    init {
        this.images.addAll(images)
        initSelection()
    }

    private fun updateItemSize(holder: RecyclerView.ViewHolder) {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        val padding = context.resources.getDimensionPixelSize(R.dimen.ui_4_dp)
        holder as PreRecgBatchViewHolder
        val lp = holder.container.layoutParams
        // Leaves columnCount + 1 gaps of padding across the screen width; e.g. 1080 px wide, 12 px
        // padding, 3 columns gives (1080 - 48) / 3 = 344 px per side. Width and height are equal,
        // so cells are square.
        val itemWidth = (width - padding * (columnCount + 1)) / columnCount
        lp.height = itemWidth
        lp.width = itemWidth
        holder.container.layoutParams = lp
    }

    private fun toggleSelection(image: OcrImage, position: Int) {
        // The flag is flipped first and reverted if the cap is hit; in that case the listener is
        // not called, so the fragment's list never sees the rejected pick.
        image.isSelected = !image.isSelected
        if (image.isSelected) {
            // at most nine images can be selected
            if (selectedImages.size >= 9) {
                image.isSelected = false
                ToastUtils.showLong(R.string.ocr_start_batch_ocr_desc)
                return
            }
            selectedImages.add(image)
        } else {
            selectedImages.remove(image)
        }
        listener?.onSelectionChanged(image.isSelected, position)

        // A full rebind is needed because removing one pick shifts the number shown on every later
        // pick, not just the tapped row.
        notifyDataSetChanged()
    }

    private fun bindImage(holder: PreRecgBatchViewHolder, position: Int) {
        val image = images[position]
        Glide.with(holder.thumbnail).load(image.filePath).into(holder.thumbnail)
        // The label is the 1-based pick order, so the third image ticked shows "3"; after the
        // first pick is removed it becomes "2".
        val indexOf = selectedImages.indexOf(image)
        if (indexOf > -1) {
            holder.checkIcon.visibility = View.VISIBLE
            val index = indexOf + 1
            holder.indexText.text = index.toString()
        } else {
            holder.checkIcon.visibility = View.GONE
            holder.indexText.text = ""
        }

        holder.thumbnail.setOnClickListener {
            toggleSelection(image, position)
        }

        holder.checkContainer.setOnClickListener {
            toggleSelection(image, position)
        }
    }

    /**
     * Pre-flagged images are added in list order, so their labels follow grid order rather than
     * the original pick order.
     */
    private fun initSelection() {
        for (image in images) {
            if (image.isSelected) {
                selectedImages.add(image)
            } else {
                selectedImages.remove(image)
            }
        }
    }

    override fun getItemCount(): Int {
        return this.images.size
    }

    fun setListener(listener: PreRecgBatchFragment.OnSelectionChangedListener) {
        this.listener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        updateItemSize(holder)
        bindImage(holder as PreRecgBatchViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.view_item_batch_selection, parent, false)
        return PreRecgBatchViewHolder(view)
    }

}
