/*
 * Shows a list of OCR images as RecyclerView rows, each with a thumbnail, a selection toggle and a
 * result area laid out by the image's status. The adapter changes the shared OcrImage objects in
 * place (isSelected, status), so the caller sees those changes. The checkbox reports through
 * Callback.onSelectionChanged. Tapping a recognized row or View opens the detail screen, and Copy
 * puts the text on the clipboard. Tapping a failed row or Retry moves the image to IDENTIFYING,
 * redraws the row and asks the Callback to run recognition again.
 */
package com.obnevio.library.ocr.recognize

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import status.OcrStatus
import app.scan.lib.ocr.connector.provider.OcrConnectorFactory
import app.scan.lib.ocr.connector.provider.OcrConnectorHolder
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.R
import lib.app.base.ApplicationHolder
import app.logging.LogForest

class OcrRecgListAdapter(
    val activity: Activity,
    val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps its own list of the same OcrImage objects. Adding or removing items in the
     * caller's list has no effect here until setImages is called again.
     */
    private val images: MutableList<OcrImage> = ArrayList<OcrImage>()
    override fun getItemCount(): Int {
        return images.size
    }

    /**
     * Replaces the contents but fires no notify call. The caller must notify the adapter
     * afterwards, or RecyclerView keeps showing the old rows.
     */
    fun setImages(pictures: List<OcrImage>) {
        images.clear()
        images.addAll(pictures)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever creates ItemViewHolder, so holders from this adapter always
        // get past this check.
        if (holder !is ItemViewHolder) {
            return
        }

        val bean = images[position]

        // An IDENTIFYING row shows only the progress spinner. Any other status shows the result
        // container, and the inner when picks which parts of it are visible.
        when {
            bean.status == OcrStatus.IDENTIFYING.value -> {
                holder.identifiedContainer.visibility = View.GONE
                holder.identifyingContainer.visibility = View.VISIBLE
            }
            else -> {
                // This runs on every bind of a row that is not identifying, including rebinds
                // while scrolling, so it can fire many times for one item.
                callback.onBindItem()

                holder.identifiedContainer.visibility = View.VISIBLE
                holder.identifyingContainer.visibility = View.GONE

                when {
                    bean.status == OcrStatus.IDENTIFY_SUCCESS.value -> {
                        holder.textView.visibility = View.VISIBLE
                        holder.failedContainer.visibility = View.GONE
                        holder.noContentContainer.visibility = View.GONE
                        holder.textView.isEnabled = true
                        holder.copyButton.visibility = View.VISIBLE
                        holder.viewButton.visibility = View.VISIBLE
                    }
                    // The recognition produced no text, so the copy and view actions are hidden.
                    bean.status == OcrStatus.IDENTIFY_NULL_CONTENT.value -> {
                        holder.textView.visibility = View.GONE
                        holder.failedContainer.visibility = View.GONE
                        holder.noContentContainer.visibility = View.VISIBLE
                        holder.textView.isEnabled = true
                        holder.copyButton.visibility = View.GONE
                        holder.viewButton.visibility = View.GONE
                    }
                    bean.status == OcrStatus.IDENTIFY_FAILED.value -> {
                        holder.textView.visibility = View.GONE
                        holder.failedContainer.visibility = View.VISIBLE
                        holder.noContentContainer.visibility = View.GONE
                        // In the failed state the text is disabled as well as hidden, and the
                        // failed container with its retry button is shown instead.
                        holder.textView.isEnabled = false
                        holder.viewButton.visibility = View.GONE
                        holder.copyButton.visibility = View.GONE
                    }
                }
            }
        }

        val selectRes =
            if (bean.isSelected) R.drawable.vd_ic_ocr_selected else R.drawable.vd_ic_ocr_unselect
        holder.checkBox.setImageResource(selectRes)
        holder.thumbnail.setImageBitmap(bean.thumbnail)
        holder.textView.text = bean.text
        holder.identifiedContainer.isClickable =
            bean.status == OcrStatus.IDENTIFY_SUCCESS.value

        // The listener keeps the bean and the position from this bind. A click flips the flag on
        // the shared object and swaps the icon directly, without notifying the adapter.
        holder.checkBox.setOnClickListener {
            bean.isSelected = !bean.isSelected
            val res =
                if (bean.isSelected) R.drawable.vd_ic_ocr_selected else R.drawable.vd_ic_ocr_unselect
            holder.checkBox.setImageResource(res)
            callback.onSelectionChanged(position, bean.isSelected)
        }

        // Mode 0 means a tap on the whole result area. ViewClickListener opens details on success
        // and otherwise tries a retry.
        holder.identifiedContainer.setOnClickListener(
            ViewClickListener(
                0, position, this, bean
            )
        )

        // Mode 1 goes straight to retryIdentify, which only acts when the status is
        // IDENTIFY_FAILED.
        holder.retryButton.setOnClickListener(ViewClickListener(1, position, this, bean))
        // ActionListener mode 0 copies the text and mode 1 opens the detail screen.
        holder.copyButton.setOnClickListener(ActionListener(0, this, bean))
        holder.viewButton.setOnClickListener(ActionListener(1, this, bean))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder = LayoutInflater.from(activity)
            .inflate(R.layout.ocr_recg_list_item, parent, false)
        return ItemViewHolder(viewHolder)
    }

    interface Callback {
        fun onBindItem()
        /**
         * Called from the checkbox with the position from bind time and the flag's new value.
         */
        fun onSelectionChanged(position: Int, isSelected: Boolean)

        /**
         * 重试OCR
         */
        fun onRetryRequested(image: OcrImage)
    }

    /**
     * Looks up each child view once per inflated row, so binding does not search the view tree
     * again.
     */
    private inner class ItemViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val identifiedContainer: LinearLayout
        val failedContainer: RelativeLayout
        val noContentContainer: LinearLayout
        val checkBox: ImageView
        val thumbnail: ImageView
        val textView: TextView
        val viewButton: TextView
        val copyButton: TextView
        val retryButton: TextView
        val identifyingContainer: ProgressBar

        init {
            identifiedContainer = itemView.findViewById(R.id.ocr_item_identified_container)
            failedContainer = itemView.findViewById(R.id.identify_failed_container)
            noContentContainer = itemView.findViewById(R.id.identify_no_content_container)
            checkBox = itemView.findViewById(R.id.ocr_checkbox_select)
            thumbnail = itemView.findViewById(R.id.ocr_img_thumbnail)
            textView = itemView.findViewById(R.id.ocr_text)
            viewButton = itemView.findViewById(R.id.ocr_btn_view)
            copyButton = itemView.findViewById(R.id.ocr_btn_copy)
            retryButton = itemView.findViewById(R.id.ocr_btn_retry)
            identifyingContainer = itemView.findViewById(R.id.ocr_item_identifying_container)
        }
    }

    /**
     * The mode chooses the action: 0 copies to the clipboard, 1 opens details, and any other value
     * throws.
     */
    private class ActionListener(
        private val mode: Int, private val adapter: OcrRecgListAdapter,
        private val image: OcrImage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (mode) {
                0 -> {
                    // The connector is created on first use from the application object. The cast
                    // throws ClassCastException if the application does not implement
                    // OcrConnectorFactory.
                    if (OcrConnectorHolder.getConnector() == null) {
                        OcrConnectorHolder.setConnector(
                            (ApplicationHolder.ApplicationProvider.getApplication() as OcrConnectorFactory)
                                .createConnector()
                        )
                    }
                    // the connector has to be available before the event is tracked
                    OcrConnectorHolder.getConnector()!!
                    // The event is recorded before the copy is attempted, so it is logged even
                    // when copying then fails.
                    Tracker.trackEventWithFields(
                        "scannable",
                        "copy_to_clipboard",
                        "file_scan_ocr_result",
                        null
                    )
                    // Any exception while getting or setting the clipboard turns into false. The
                    // error is logged only when LogForest reports the ERROR level as loggable.
                    val copied = try {
                        val clipboard = adapter.activity
                            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.setPrimaryClip(ClipData.newPlainText("Label", image.text))
                        true
                    } catch (e: Exception) {
                        if (LogForest.isLoggable(Log.ERROR, null)) {
                            LogForest.log(Log.ERROR, null, null, "copyTextToClipboard: $e")
                        }
                        false
                    }
                    if (copied) {
                        ToastUtils.show(R.string.ocr_toast_copy_success, android.widget.Toast.LENGTH_SHORT)
                    } else {
                        ToastUtils.show(R.string.ocr_toast_copy_fail, android.widget.Toast.LENGTH_SHORT)
                    }
                }
                1 -> {
                    val activity: Activity = adapter.activity
                    OcrRecgDetailActivity.start(
                        activity, image, true
                    )
                }
                else -> throw NullPointerException()
            }
        }

    }

    /**
     * Mode 0 is a tap on the result area and mode 1 is the retry button. Any other value throws.
     */
    private class ViewClickListener(
        private val mode: Int,
        private val position: Int,
        private val adapter: OcrRecgListAdapter,
        private val image: OcrImage
    ) : View.OnClickListener {
        override fun onClick(v: View) {
            when (mode) {
                0 -> {
                    if (image.status == OcrStatus.IDENTIFY_SUCCESS.value) {
                        val activity: Activity = adapter.activity
                        OcrRecgDetailActivity.start(
                            activity, image, true
                        )
                    } else {
                        // This branch also runs for IDENTIFY_NULL_CONTENT, but retryIdentify then
                        // returns without doing anything, so a no-content row ignores taps.
                        retryIdentify(adapter, image, position)
                    }
                }
                1 -> retryIdentify(adapter, image, position)
                else -> throw NullPointerException()
            }
        }

    }

    companion object {

        /**
         * Only a failed image is retried. An image that is already IDENTIFYING returns at the
         * guard, so a second tap while a retry is pending starts no new request.
         */
        private fun retryIdentify(
            adapter: OcrRecgListAdapter,
            image: OcrImage,
            position: Int
        ) {
            if (image.status != OcrStatus.IDENTIFY_FAILED.value) {
                return
            }
            // The status is set before notifyItemChanged, so the rebind draws the spinner. The
            // callback comes last and receives the image already marked IDENTIFYING.
            image.status = OcrStatus.IDENTIFYING.value
            adapter.notifyItemChanged(position)
            adapter.callback.onRetryRequested(image)
        }

    }

}
