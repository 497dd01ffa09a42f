/*
 * Shows the preview images in a three-column grid where the user picks up to 50 of them for a PDF,
 * and can draw a watermark over each thumbnail. onCreate restores the watermark text, builds the
 * grid and asks MagicPresenter for the image list. The callback selects at most the first 50
 * images and refreshes the adapter. Taps toggle images in mSelectedItems, whose order gives the
 * number shown on each cell, and each change rewrites the count label and the select button text;
 * the PDF button checks the selection size before calling generatePdfFile.
 */
package com.obnevio.scannable.annotate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewCallback
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.PdfBaseActivity
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.view.divider.GridSpacingItemDecoration
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper

/**
 * Serves as the click listener only for the PDF button; the back and select buttons use method
 * references instead.
 */
class AnnotateSelectActivity : PdfBaseActivity(), View.OnClickListener {

    private var adapter: ImageAdapter? = null
    /**
     * One value drives the column count, the spacing decoration and the cell width, so changing it
     * here keeps all three consistent.
     */
    private val spanCount = 3
    /**
     * Empty means no watermark: handleRefreshList then passes a null drawable to the adapter.
     */
    private var waterMark:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_annotate_select)
        // Saved state is read before the intent so the text survives recreation; the "" default
        // and the elvis fallback keep the field non-null.
        waterMark = if (savedInstanceState != null) {
            savedInstanceState.getString(SAVE_INSTANCE_WATER_MARK, "")
        } else {
            intent.getStringExtra(EXTRA_WATER_MARK) ?: ""
        }
        // initView must create the adapter before the load starts, or handleRefreshList would skip
        // the list update through adapter?.run.
        initView()
        loadDataFromDb()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SAVE_INSTANCE_WATER_MARK, waterMark)
        super.onSaveInstanceState(outState)
    }

    private fun generatePdf(){
        // Checks run in order: an empty selection shows the pick prompt, then a selection of 51 or
        // more shows the limit toast; only 1 to 50 reach generatePdfFile.
        if(mSelectedItems.isEmpty()){
            ToastUtils.showLong(R.string.amsc_pdf_select_image)
            return
        }
        if(mSelectedItems.size > 50){
            ToastUtils.showLongText(resources.getString(R.string.amsc_annotate_pdf_max_limit, 50))
            return
        }
        generatePdfFile()
    }

    private fun handleRefreshList(list: List<Image>) {
        // Drops a callback that arrives after the activity began finishing or was destroyed, so no
        // views of a dead screen are touched.
        if (isFinishing || isDestroyed) return

        // Runs before the list swap, so every freshly loaded image starts selected, capped at the
        // first 50.
        replaceSelectedItems(list)
        adapter?.run {
            imageList.clear()
            imageList.addAll(list)
            mWaterMarkDrawable = if (waterMark.isNotEmpty()) {
                WaterMarkDrawable(applicationContext, waterMark)
            } else {
                null
            }
            adapter?.setWaterMarkBackground(mWaterMarkDrawable)
            notifyDataSetChanged()
            updateSelectedCount()
        }
    }

    private fun initView() {
        // The same dimension feeds adjustItemSize, so gutters and cell widths match.
        val spacing = resources.getDimensionPixelSize(R.dimen.ui_4_dp)
        val divider = GridSpacingItemDecoration(spanCount, spacing, true)

        findViewById<RecyclerView>(id.amsc_annotate_recycler_view)
            .addItemDecoration(divider)

        val layoutManager = GridLayoutManager(this, spanCount)

        findViewById<RecyclerView>(id.amsc_annotate_recycler_view)?.layoutManager =
            layoutManager

        adapter = ImageAdapter(this)
        findViewById<RecyclerView>(id.amsc_annotate_recycler_view).adapter = adapter

        findViewById<TextView>(id.amsc_annotate_back)?.setOnClickListener(::onBackClick)

        findViewById<TextView>(id.amsc_annotate_select)?.setOnClickListener(::onSelectToggleClick)

        findViewById<LinearLayout>(id.amsc_annotate_pdf)?.setOnClickListener(this)
    }

    private fun onBackClick(v: View?) {
        exit()
    }

    private fun onSelectToggleClick(v: View?) {
        if (adapter == null) return
        // Any existing selection is cleared entirely; an empty one selects the first 50 images.
        // Example: 70 images and none selected gives 50 selected, and the button then reads
        // unselect.
        if (mSelectedItems.size > 0) {
            mSelectedItems.clear()
            adapter?.notifyDataSetChanged()
            updateSelectedCount()
        } else {
            mSelectedItems.clear()
            selectFirstItems(adapter!!.imageList)
            adapter?.notifyDataSetChanged()
            updateSelectedCount()
        }
    }

    private fun loadDataFromDb() {
        MagicPresenter.getInstance(application).getPreviewImageList(object :
            PreviewCallback {
            override fun onResponse(imageList: List<Image>) {
                handleRefreshList(imageList)
            }
        })
    }

    override fun onClick(v: View?) {
        // The elvis return exits when the view is null.
        when (v?.id ?: return) {
            id.amsc_annotate_pdf -> {
                TrackingHelper.trackEvent("multiple_choice", "click_create_pdf", "")
                generatePdf()
            }
        }
    }

    private fun replaceSelectedItems(list: List<Image>) {
        mSelectedItems.clear()

        if (list.size <= 50) {
            mSelectedItems.addAll(list)
        } else {
            selectFirstItems(list)
        }
    }

    // Selects at most the first 50 images of the list.
    private fun selectFirstItems(list: List<Image>) {
        // Adds to whatever mSelectedItems already holds, so callers clear it first; indices 0 to
        // 49 are added and the rest are skipped.
        list.forEachIndexed { index, image ->
            if (index < 50) {
                mSelectedItems.add(image)
            }
        }
    }

    private inner class ImageAdapter(private val context: Context) :
        RecyclerView.Adapter<AnnotateBatchViewHolder>() {

        private var waterMarkDrawable: WaterMarkDrawable? = null

        val imageList = ArrayList<Image>(0)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AnnotateBatchViewHolder {
            val view = LayoutInflater
                .from(parent.context)
                .inflate(R.layout.amsc_item_annotate, parent, false)

            return AnnotateBatchViewHolder(view)
        }

        override fun getItemCount(): Int {
            return imageList.size
        }

        override fun onBindViewHolder(holder: AnnotateBatchViewHolder, position: Int) {
            adjustItemSize(holder)
            bindThumbnail(holder, position)
        }

        // Makes each grid cell a square that fills its share of the screen width.
        private fun adjustItemSize(holder: RecyclerView.ViewHolder) {
            // Example: a screen 1080 px wide with 12 px spacing gives (1080 - 12 * 4) / 3 = 344 px
            // per side, leaving room for four gutters across three columns.
            val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val screenWidth = wm.defaultDisplay.width

            val spacing = context.resources.getDimensionPixelSize(R.dimen.ui_4_dp)

            val viewHolder = holder as AnnotateBatchViewHolder
            val params = viewHolder.container.layoutParams

            val newSize = (screenWidth - spacing * (spanCount + 1)) / spanCount

            params.width = newSize
            params.height = newSize

            viewHolder.container.layoutParams = params
        }

        private fun bindThumbnail(holder: AnnotateBatchViewHolder, position: Int) {

            val image = imageList[position]

            // A null drawable clears any watermark left from a recycled holder.
            holder.ivWaterMark.background = waterMarkDrawable

            Glide.with(holder.thumbnail)
                .load(MagicFileHelper.getImageToShow(image))
                .into(holder.thumbnail)

            // The position in the selection list is the badge number. For example, the third image
            // picked shows "3". The match relies on Image equality.
            val index = mSelectedItems.indexOf(image)

            if (index > -1) {
                holder.checkIcon.visibility = View.VISIBLE
                holder.numberText.text = (index + 1).toString()
            } else {
                holder.checkIcon.visibility = View.GONE
                holder.numberText.text = ""
            }

            // The listener is replaced on each bind, so it always captures the image now shown in
            // this holder.
            holder.itemView.setOnClickListener { view ->
                handleItemClick(image, position, view)
            }
        }

        private fun handleItemClick(image: Image, position: Int, view: View) {
            toggleSelection(image, position)
        }

        private fun toggleSelection(image: Image, position: Int) {

            if (mSelectedItems.contains(image)) {
                mSelectedItems.remove(image)
            } else {
                // At 50 selected, a new pick is refused with a toast and nothing is refreshed;
                // removing an image is always allowed.
                if (mSelectedItems.size >= 50) {
                    ToastUtils.showLongText(
                        context.resources.getString(
                            R.string.amsc_annotate_pdf_max_limit, 50
                        )
                    )
                    return
                }
                mSelectedItems.add(image)
            }

            updateSelectedCount()
            // A full refresh is needed because removing one image shifts the badge numbers of
            // every image selected after it.
            notifyDataSetChanged()
        }

        fun setWaterMarkBackground(drawable: WaterMarkDrawable?) {
            waterMarkDrawable = drawable
        }
    }

    private fun updateSelectedCount() {

        // Called after every change to the selection, so the label and the select button text stay
        // in step with mSelectedItems.
        findViewById<TextView>(id.amsc_annotate_selected_numbers)
            .text =
            getString(R.string.amsc_export_selected_num, mSelectedItems.size)

        if (mSelectedItems.size > 0) {
            findViewById<TextView>(id.amsc_annotate_select)
                .setText(R.string.ocr_toolbar_btn_unselect)
        } else {
            findViewById<TextView>(id.amsc_annotate_select)
                .setText(R.string.ocr_toolbar_btn_select_all)
        }
    }

    /**
     * RESULT_OK is returned even though nothing is exported. Calling overridePendingTransition(0,
     * 0) after finish turns off the exit animation.
     */
    private fun exit() {
        setResult(Activity.RESULT_OK)
        finish()
        overridePendingTransition(0, 0)
    }

    class AnnotateBatchViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        /**
         * The non-null assertions make the holder fail at creation if the item layout lacks any of
         * these ids.
         */
        val container = itemView.findViewById<RelativeLayout>(R.id.amsc_annotate_item_container)!!
        val thumbnail = itemView.findViewById<ImageView>(R.id.amsc_annotate_item_thumbnail)!!
        val checkIcon = itemView.findViewById<ImageView>(R.id.amsc_annotate_item_check)!!
        val numberText = itemView.findViewById<TextView>(R.id.amsc_annotate_item_number)!!
        val ivWaterMark = itemView.findViewById<ImageView>(R.id.ivWaterMark)!!
    }

    companion object Launcher {
        private const val EXTRA_WATER_MARK = "extra_water_mark"
        private const val SAVE_INSTANCE_WATER_MARK = "save_instance_water_mark"

        /**
         * A null context does nothing. An empty watermark string means the screen shows no
         * watermark.
         */
        fun start(context: Context?, waterMarkStr:String) {
            context?.run {
                val intent = Intent(this, AnnotateSelectActivity::class.java)
                intent.putExtra(EXTRA_WATER_MARK, waterMarkStr)
                startActivity(intent)
            }
        }
    }

}
