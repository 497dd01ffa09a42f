/*
 * Grid adapter for the batch preview, where each cell is a square thumbnail with a numbered badge
 * showing the image's place in the pick order. The adapter keeps its own copies of the image list
 * and of the ordered selection. updateSelection rebuilds the selection from each image's
 * isSelected flag whenever the list is set. toggleSelection changes it on tap, capped at nine,
 * then reports to the listener and redraws.
 */
package com.obnevio.library.ocr.pre

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.R

class PreRecgBatchAdapter(private val context: Context, private val columnCount: Int, images: ArrayList<OcrImage>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val images = ArrayList<OcrImage>()
    private val selectedImages = ArrayList<OcrImage>()
    private lateinit var mOnItemCheckListener: PreRecgBatchFragment.OnItemCheckListener

    init {
        this.images.addAll(images)
        updateSelection()
    }

    /**
     * Images newly marked selected are numbered after earlier picks, in their list order.
     */
    private fun updateSelection() {
        // Example: selection [A, B] and a new list [C, A, B] with C flagged gives [A, B, C], so C
        // shows 3; an image dropped from the list leaves the selection here.
        selectedImages.retainAll(this.images)
        for (image in this.images) {
            if (image.isSelected) {
                if (!selectedImages.contains(image)) selectedImages.add(image)
            } else {
                selectedImages.remove(image)
            }
        }
    }

    fun setImages(images: ArrayList<OcrImage>) {
        this.images.clear()
        this.images.addAll(images)
        updateSelection()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * 设置监听器
     */
    fun setOnItemCheckListener(listener: PreRecgBatchFragment.OnItemCheckListener) {
        this.mOnItemCheckListener = listener
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Cell side = (screen width - padding x (columns + 1)) / columns, leaving a gap at both
        // edges and between cells; e.g. 1080 px wide, 12 px padding and 3 columns give (1080 - 48)
        // / 3 = 344 px.
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val width = wm.defaultDisplay.width
        val mPadding = context.resources.getDimensionPixelSize(R.dimen.ui_4_dp)

        val viewHolder = holder as PreRecgBatchViewHolder
        val layoutParams = viewHolder.itemContainer.layoutParams
        layoutParams.width = (width - mPadding * (columnCount + 1)) / columnCount
        layoutParams.height = layoutParams.width
        viewHolder.itemContainer.layoutParams = layoutParams

        val image = images[position]
        Glide.with(viewHolder.mImageView).load(image.filePath).into(viewHolder.mImageView)

        // indexOf gives the pick order, so the badge shows index + 1; e.g. the third pick shows 3.
        val index = selectedImages.indexOf(image)
        if (index > -1) {
            viewHolder.circleView.visibility = View.VISIBLE
            viewHolder.numberView.text = (index + 1).toString()
        } else {
            viewHolder.circleView.visibility = View.GONE
            viewHolder.numberView.text = ""
        }

        // position is the one bound here; since every toggle calls notifyDataSetChanged, cells are
        // rebound and the captured position is refreshed.
        viewHolder.mImageView.setOnClickListener { toggleSelection(image, position) }
        viewHolder.circleContainer.setOnClickListener { toggleSelection(image, position) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(context)
            .inflate(R.layout.ocr_fragment_pre_recg_batch_item, parent, false)
        return PreRecgBatchViewHolder(
            view
        )
    }

    /**
     * 切换选中状态，最多选中 9 张
     */
    private fun toggleSelection(image: OcrImage, position: Int) {
        // The flag flips first and is flipped back when the cap is hit: with nine already picked,
        // the tenth stays unselected, a toast is shown, and neither the listener nor the grid
        // hears of it.
        image.isSelected = !image.isSelected
        if (image.isSelected) {
            if (selectedImages.size >= 9) {
                image.isSelected = false
                ToastUtils.show(R.string.ocr_start_batch_ocr_desc, android.widget.Toast.LENGTH_SHORT)
                return
            } else {
                selectedImages.add(image)
            }
        } else {
            selectedImages.remove(image)
        }
        // mOnItemCheckListener is lateinit, so setOnItemCheckListener must be called before the
        // first tap or this throws.
        mOnItemCheckListener.onItemChecked(image.isSelected, position)
        notifyDataSetChanged()
    }
}
