/*
 * Binds recent documents into RecyclerView rows and tracks which ones the user has selected. Each
 * bind fills in the thumbnail or PDF icon, title, share time, share targets, remaining days and
 * page count. It then masks and disables rows that cannot join the current selection.
 * toggleSelection edits selectedDocuments, tells the ScannerRecentActivity whether anything is
 * still selected, and rebinds every row so the masks follow the selection.
 */
package com.obnevio.scannable

import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class RecentAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private var context: Context
    private val dateTimeFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    private var dateFormat = SimpleDateFormat("yyyy/MM/dd ", Locale.getDefault())
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Assigning a new list does not refresh the rows by itself, because getItemCount and each bind
     * read this list directly.
     */
    var documents: List<Document> = ArrayList(0)
    /**
     * Membership uses contains and remove, so Document equality decides selection. The first entry
     * sets the scan type that other rows are compared against.
     */
    val selectedDocuments = ArrayList<Document>()

    constructor(ctx: Context) : super() {
        context = ctx
    }

    override fun getItemCount() = documents.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns RecentItemHolder.
        val itemHolder = holder as RecentItemHolder
        val document = documents[position]

        // Documents with a count of 0 or 1 get no background, and only multi-page documents get
        // the recent-icon background.
        if (document.count <= 1) {
            itemHolder.photoImage.background = null
        } else {
            itemHolder.photoImage.setBackgroundResource(R.drawable.amsc_recent_icon_bg)
        }

        itemHolder.titleText.text = document.title

        val shareTime = document.shareTime
        // A 24-hour device shows the combined date-time pattern. Otherwise the date is followed by
        // the AM or PM string, which is filled with the HH:mm time.
        itemHolder.timeText.text = if (DateFormat.is24HourFormat(context)) {
            dateTimeFormat.format(Date(shareTime))
        } else {
            val dateStr = dateFormat.format(shareTime)
            // Time of day in the device time zone decides between AM and PM
            val i = (shareTime % 86400000 + TimeZone.getDefault().getOffset(shareTime) + 86400000) % 86400000
            // Example: at UTC+8, 05:00 UTC gives 18000000 + 28800000 = 46800000 ms, at or past noon, so PM.
            // The device time zone's offset at that instant sets the shift.
            if (i < 43200000) {
                dateStr + context.getString(R.string.amsc_am, timeFormat.format(shareTime))
            } else {
                dateStr + context.getString(R.string.amsc_pm, timeFormat.format(shareTime))
            }
        }

        // For PDF scans the title is cut after its first path separator, so "folder/report" shows
        // "report" and "a/b/c" shows "b/c". A title without a separator is kept whole. The icon is
        // a fixed resource instead of an image loaded from disk.
        if (PreviewInfo.isPdfType(document.scanType)) {
            val title = document.title
            val t = title.indexOf(File.separator)
            if (t >= 0) {
                itemHolder.titleText.text = document.title.substring(t + 1)
            }
            itemHolder.photoImage.setImageResource(R.drawable.amsc_recent_icon_pdf)
        } else {
            // Other scans load the document's first image through Glide into the recycled view.
            Glide
                    .with(itemHolder.photoImage)
                    .load(MagicFileHelper.getFirstImageInDocument(document.guid))
                    .apply(GlideUtil.options)
                    .into(itemHolder.photoImage)
        }

        val shareToList = MagicShareTo.getShareToList(document.shareTo)
        // A single target is shown bare when it is NONE and inside the share-to string otherwise.
        // Several targets are joined with a separator between each pair. An empty list formats an
        // empty name list.
        if (shareToList.size == 1) {
            val shareTo = shareToList[0]
            val shareToStr = context.getString(shareTo.textResId)
            if (shareTo == MagicShareTo.NONE) {
                itemHolder.shareToText.text = shareToStr
            } else {
                itemHolder.shareToText.text = context.getString(R.string.amsc_share_to, shareToStr)
            }
        } else {
            val buffer = StringBuilder()
            for ((index, shareTo) in shareToList.withIndex()) {
                buffer.append(context.getString(shareTo.textResId))
                if (index < shareToList.size - 1) {
                    buffer.append("\uff0c")
                }
            }
            val shareToStr = context.getString(R.string.amsc_share_to, buffer.toString())
            // The line break goes at the midpoint of the whole string, so a 20-character result
            // breaks after character 10, wherever the words fall.
            itemHolder.shareToText.text = StringBuilder(shareToStr).insert(shareToStr.length / 2, "\n").toString()
        }

        // The label and the remaining-day count are joined by plain concatenation.
        itemHolder.expireDayText.text = context.getString(R.string.amsc_days_until_deletion) + MagicFileHelper.getRemainingDays(document)
        itemHolder.numbersText.text = document.count.toString()
        itemHolder.selectIcon.setImageResource(if(selectedDocuments.contains(document)) R.drawable.amsc_vd_recent_selected else R.drawable.amsc_vd_recent_unselect)

        // Listeners are rebuilt on every bind so that each one carries this row's holder and
        // document.
        itemHolder.selectIcon.setOnClickListener(DeletionCallback(0, this, itemHolder, document))

        itemHolder.itemView.setOnClickListener(DeletionCallback(1, this, itemHolder, document))

        // With no selection, every row is enabled. With two or more selected, only rows matching
        // the first selected document's scan type stay enabled. With one certificate selected,
        // only its own row stays enabled. Every branch sets all five properties, because a
        // recycled holder may still carry the previous row's state.
        if (selectedDocuments.isNotEmpty()) {
            if (selectedDocuments.size >= 2) {
                if (document.scanType == selectedDocuments[0].scanType) {
                    itemHolder.maskView.visibility = View.GONE
                    itemHolder.itemView.isEnabled = true
                    itemHolder.itemView.isClickable = true
                    itemHolder.selectIcon.isEnabled = true
                    itemHolder.selectIcon.isClickable = true
                } else {
                    itemHolder.maskView.visibility = View.VISIBLE
                    itemHolder.itemView.isEnabled = false
                    itemHolder.itemView.isClickable = false
                    itemHolder.selectIcon.isEnabled = false
                    itemHolder.selectIcon.isClickable = false
                }
            } else if (selectedDocuments.size == 1) {
                if (PreviewInfo.isCertificateType(selectedDocuments[0].scanType)) {
                    // indexOf returns -1 when the selected document is no longer in documents, and
                    // then every row is masked, the selected one included.
                    if (position == documents.indexOf(selectedDocuments[0])) {
                        itemHolder.maskView.visibility = View.GONE
                        itemHolder.itemView.isEnabled = true
                        itemHolder.itemView.isClickable = true
                        itemHolder.selectIcon.isEnabled = true
                        itemHolder.selectIcon.isClickable = true
                    } else {
                        itemHolder.maskView.visibility = View.VISIBLE
                        itemHolder.itemView.isEnabled = false
                        itemHolder.itemView.isClickable = false
                        itemHolder.selectIcon.isEnabled = false
                        itemHolder.selectIcon.isClickable = false
                    }
                } else if (document.scanType == selectedDocuments[0].scanType) {
                    itemHolder.maskView.visibility = View.GONE
                    itemHolder.itemView.isEnabled = true
                    itemHolder.itemView.isClickable = true
                    itemHolder.selectIcon.isEnabled = true
                    itemHolder.selectIcon.isClickable = true
                } else {
                    itemHolder.maskView.visibility = View.VISIBLE
                    itemHolder.itemView.isEnabled = false
                    itemHolder.itemView.isClickable = false
                    itemHolder.selectIcon.isEnabled = false
                    itemHolder.selectIcon.isClickable = false
                }
            }
        } else {
            itemHolder.maskView.visibility = View.GONE
            itemHolder.itemView.isEnabled = true
            itemHolder.itemView.isClickable = true
            itemHolder.selectIcon.isEnabled = true
            itemHolder.selectIcon.isClickable = true
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v =
                LayoutInflater.from(viewGroup.context).inflate(R.layout.amsc_list_item_recent, viewGroup, false)
        return RecentItemHolder(v)
    }

    // Toggles the document's selection state
    fun toggleSelection(itemHolder: RecentItemHolder, document: Document) {
        // Removing the last selected document reports false to the activity, and adding one
        // reports true, so the delete buttons follow whether anything is selected.
        if (selectedDocuments.contains(document)) {
            selectedDocuments.remove(document)
            itemHolder.selectIcon.setImageResource(R.drawable.amsc_vd_recent_unselect)
            if (selectedDocuments.size <= 0) {
                (context as ScannerRecentActivity).updateDeleteButtons(false)
            }
        } else {
            if (!selectedDocuments.contains(document)) {
                selectedDocuments.add(document)
                itemHolder.selectIcon.setImageResource(R.drawable.amsc_vd_recent_selected)
                if (selectedDocuments.size >= 1) {
                    (context as ScannerRecentActivity).updateDeleteButtons(true)
                }
            }
        }
        // A full refresh is needed because a selection change alters the mask and enabled state of
        // other rows, not only the toggled one.
        notifyDataSetChanged()
    }
}
