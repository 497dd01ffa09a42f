package com.obnevio.ocr.recognize

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.logging.LogForest
import com.evernote.android.multishotcamera.magic.util.OcrTrackUtil
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import status.OcrStatus

/**
 * Rows of the batch OCR result: a progress bar while an image is recognized, then its text with
 * copy and view buttons, a "no content" note, or a retry button when recognition failed.
 */
class OcrRecgListAdapter(
    val activity: Activity,
    val retryListener: RetryListener,
    val isMainOcrEnter: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val images: MutableList<OcrImage> = ArrayList()

    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Copies the given list into the adapter's own list and does not notify, so the caller must
     * refresh the view afterwards.
     */
    fun setData(pictures: List<OcrImage>) {
        images.clear()
        images.addAll(pictures)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ItemViewHolder(LayoutInflater.from(activity).inflate(R.layout.ocr_recg_list_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is ItemViewHolder) {
            return
        }
        val bean = images[position]
        if (bean.status == OcrStatus.IDENTIFYING.value) {
            holder.identifiedContainer.visibility = View.GONE
            holder.identifyingContainer.visibility = View.VISIBLE
        } else {
            holder.identifiedContainer.visibility = View.VISIBLE
            holder.identifyingContainer.visibility = View.GONE
            val success = bean.status == OcrStatus.IDENTIFY_SUCCESS.value
            val noContent = bean.status == OcrStatus.IDENTIFY_NULL_CONTENT.value
            val failed = bean.status == OcrStatus.IDENTIFY_FAILED.value
            holder.textView.visibility = if (success) View.VISIBLE else View.GONE
            holder.noContentContainer.visibility = if (noContent) View.VISIBLE else View.GONE
            holder.failedContainer.visibility = if (failed) View.VISIBLE else View.GONE
            holder.textView.isEnabled = !failed
            holder.copyButton.visibility = if (success) View.VISIBLE else View.GONE
            holder.viewButton.visibility = if (success) View.VISIBLE else View.GONE
        }
        // This list has no selection; every row takes part in the export.
        holder.checkBox.visibility = View.GONE
        bean.thumbnail?.let { holder.thumbnail.setImageBitmap(it) } ?: holder.thumbnail.setImageDrawable(null)
        holder.textView.text = bean.text
        holder.identifiedContainer.isClickable = bean.status == OcrStatus.IDENTIFY_SUCCESS.value

        holder.identifiedContainer.setOnClickListener {
            if (bean.status == OcrStatus.IDENTIFY_SUCCESS.value) {
                openDetail(bean)
            } else {
                retry(bean, position)
            }
        }
        holder.retryButton.setOnClickListener { retry(bean, position) }
        holder.copyButton.setOnClickListener { copyText(bean) }
        holder.viewButton.setOnClickListener { openDetail(bean) }
    }

    /**
     * Moves a failed image to IDENTIFYING and hands it to the listener; repeated taps while it is
     * recognized again do nothing.
     */
    private fun retry(image: OcrImage, position: Int) {
        if (image.status != OcrStatus.IDENTIFY_FAILED.value) {
            return
        }
        image.status = OcrStatus.IDENTIFYING.value
        notifyItemChanged(position)
        retryListener.retryOcr(image)
    }

    private fun copyText(image: OcrImage) {
        TrackingHelper.trackEvent(OcrTrackUtil.getOcrBatchResultCategory(isMainOcrEnter), "click_copy_to_clipboard", "")
        val copied = try {
            val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            clipboard.setPrimaryClip(ClipData.newPlainText("Label", image.text))
            true
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "copyTextToClipboard: $e")
            }
            false
        }
        ToastUtils.show(if (copied) R.string.ocr_toast_copy_success else R.string.ocr_toast_copy_fail, Toast.LENGTH_SHORT)
    }

    /**
     * Opens the single result; the list reads an edited text back under "EXTRA_OCR_ONE_IMG" with
     * result code 2.
     */
    private fun openDetail(image: OcrImage) {
        val bundle = Bundle()
        bundle.putBoolean("EXTRA_OCR_IS_BATCH", true)
        bundle.putParcelable("EXTRA_OCR_ONE_IMG", image)
        bundle.putBoolean("is_main_ocr_enter", isMainOcrEnter)
        val intent = Intent(activity, OcrRecgDetailActivity::class.java)
        intent.putExtras(bundle)
        activity.startActivityForResult(intent, REQUEST_CODE_DETAIL)
    }

    interface RetryListener {
        /**
         * Recognizes the given image again.
         */
        fun retryOcr(ocr: OcrImage)
    }

    private class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val identifiedContainer: LinearLayout = itemView.findViewById(R.id.ocr_item_identified_container)
        val failedContainer: RelativeLayout = itemView.findViewById(R.id.identify_failed_container)
        val noContentContainer: LinearLayout = itemView.findViewById(R.id.identify_no_content_container)
        val checkBox: ImageView = itemView.findViewById(R.id.ocr_checkbox_select)
        val thumbnail: ImageView = itemView.findViewById(R.id.ocr_img_thumbnail)
        val textView: TextView = itemView.findViewById(R.id.ocr_text)
        val viewButton: TextView = itemView.findViewById(R.id.ocr_btn_view)
        val copyButton: TextView = itemView.findViewById(R.id.ocr_btn_copy)
        val retryButton: TextView = itemView.findViewById(R.id.ocr_btn_retry)
        val identifyingContainer: ProgressBar = itemView.findViewById(R.id.ocr_item_identifying_container)
    }

    companion object {
        const val REQUEST_CODE_DETAIL = 1
    }
}
