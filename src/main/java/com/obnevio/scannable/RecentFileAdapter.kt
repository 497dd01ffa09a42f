/*
 * Binds a RecyclerView list of recent scan documents to RecentFileItemHolder rows and tracks a
 * multi-selection across them. onBindViewHolder hands each position to bindItem. bindItem fills
 * the title, time, thumbnail, sync icon, type label and retention text. It then uses the whole
 * selection and PreviewInfo.scanFileType to decide whether the row and its checkbox can be used. A
 * thumbnail comes from a local image file when one exists, otherwise from a server URL sent with
 * cached auth headers. Ticking a checkbox edits selectedDocuments and rebinds every row, because
 * each row's enabled state depends on what else is selected.
 */
package com.obnevio.scannable

import scannable.access.DocumentExpiry
import scannable.access.ScannerActions
import android.content.Context
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArrayMap
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.evernote.android.multishotcamera.CloudSyncState
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import app.net.http.UserAgentInterceptor
import org.jetbrains.anko.textColor

/**
 * Row taps, sync retries and recover taps go to recentOperationListener; previewImageMap maps a
 * document guid to the Image used for its thumbnail.
 */
class RecentFileAdapter(
    private var context: Context,
    private val previewImageMap: ArrayMap<String, Image>,
    private val recentOperationListener: RecentOperationListener
) :
    RecyclerView.Adapter<RecentFileItemHolder>() {
    /**
     * All three formatters use the device's default locale; this one gives "2020/01/01 14:26",
     * while the other two are joined with an am/pm string resource when the device uses 12-hour
     * time.
     */
    private val simple24HourFormat = SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault())
    /**
     * The trailing space in the pattern separates the date from the am/pm part when
     * getFormattedTime joins the two.
     */
    private var simpleDateFormat = SimpleDateFormat("yyyy/MM/dd ", Locale.getDefault())
    private val simpleTimeFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Rows are read from this list by position in bindItem and counted in getItemCount; the
     * adapter itself never adds to or removes from it.
     */
    var documents: MutableList<Document> = ArrayList(0)
    /**
     * Resolved once, on first use, from the active or default account; if the account has no
     * service URL, a fixed fallback host is kept for the adapter's lifetime.
     */
    private val baseUrl by lazy {
        ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo().getServiceUrl() ?: "https://app.service.example"
    }
    /**
     * getRequest builds these headers on the first remote thumbnail load and reuses them
     * afterwards.
     */
    private var request: LazyHeaders? = null
    /**
     * Ticked documents in the order they were ticked; selectedDocuments[0] drives the
     * single-selection rules in bindItem.
     */
    val selectedDocuments = ArrayList<Document>()
    /**
     * Also returned as the view type, so onCreateViewHolder can inflate it directly.
     */
    private val layoutId = R.layout.amsc_list_item_recent_file

    /**
     * In 24-hour mode this returns the full date and time; in 12-hour mode it returns the date
     * followed by an am or pm string resource that wraps the HH:mm time.
     */
    private fun getFormattedTime(time: Long): String {
        // The value 86,400,000 fits in an Int; the sums below are done in Long because time is a
        // Long.
        val DAY = 1000 * 60 * 60 * 24 // 1 day in milliseconds
        val HALF_DAY = DAY / 2
        // format as 2020/01/01 14:26
        if (DateFormat.is24HourFormat(context)) {
            return simple24HourFormat.format(Date(time))
        } else {
            // The am/pm choice uses the device zone's day. The span works out to
            // (time % DAY + offset + DAY) % DAY. Example: at UTC+8, 03:00 UTC gives 11h, so am;
            // 05:00 UTC gives 13h, so pm.
            val rawCurrentDay = time - (time % DAY + TimeZone.getDefault().getOffset(time) + DAY) // device-zone day boundary in milliseconds

            // format as 2020/01/01 followed by am/pm and HH:mm
            val year = time.let { simpleDateFormat.format(it) }
            // Adding DAY before taking % DAY keeps the span non-negative west of UTC; at UTC-5,
            // 02:00 UTC gives 2h - 5h + 24h = 21h, so pm.
            val spanOfCurrentDayAndDst = (time - rawCurrentDay) % DAY
            // The new name shadows the parameter, but inside this initializer time still means the
            // timestamp, so both branches format the original instant as HH:mm.
            val time = if (spanOfCurrentDayAndDst < HALF_DAY) {
                context.getString(
                    R.string.amsc_am,
                    simpleTimeFormat.format(time)
                )
            } else {
                context.getString(
                    R.string.amsc_pm,
                    simpleTimeFormat.format(time)
                )
            }
            // Example result: "2020/01/01 " followed by the am string resource wrapping "09:30".
            return "$year$time"
        }
    }


    /**
     * Fills one row from documents[position]; most view properties are set on both sides of each
     * branch because RecyclerView reuses holders that still carry the previous row's state.
     */
    private fun bindItem(holder: RecentFileItemHolder, position: Int) {
        val doc = documents[position]
        // The background drawable is set only when count is above one, and it is cleared otherwise
        // so a recycled holder does not keep it.
        if (doc.count <= 1) {
            holder.photoView.background = null
        } else {
            holder.photoView.setBackgroundResource(R.drawable.amsc_recent_icon_bg)
        }
        // With cloud sync on, the icon follows doc.syncState: synced and downloaded hide it, and
        // the other listed states show their own drawable.
        if (ServiceLocator.accountManager().isCloudSyncEnabled()) {
            if (doc.syncState == CloudSyncState.UN_SYNC.id) {
                holder.syncStateIcon.setImageResource(R.drawable.amsc_ic_no_sync)
                holder.syncStateIcon.visibility = View.VISIBLE
            } else if (doc.syncState == CloudSyncState.SYNCING.id) {
                holder.syncStateIcon.setImageResource(R.drawable.amsc_ic_syncing)
                holder.syncStateIcon.visibility = View.VISIBLE
            } else if (doc.syncState == CloudSyncState.SYNC_SUCCESS.id) {
                holder.syncStateIcon.setImageBitmap(null)
                holder.syncStateIcon.visibility = View.GONE
            } else if (doc.syncState == CloudSyncState.SYNC_FAILED.id) {
                holder.syncStateIcon.setImageResource(R.drawable.amsc_ic_sync_fail)
                holder.syncStateIcon.visibility = View.VISIBLE
            } else if (doc.syncState == CloudSyncState.SYNC_DOWNLOADING.id) {
                holder.syncStateIcon.setImageResource(R.drawable.amsc_ic_downloading)
                holder.syncStateIcon.visibility = View.VISIBLE
            } else if (doc.syncState == CloudSyncState.DOWNLOADED.id) {
                holder.syncStateIcon.setImageBitmap(null)
                holder.syncStateIcon.visibility = View.GONE
            }
            // syncState is read when the icon is tapped, so only a document that is in the failed
            // state at that moment is retried through onSyncClick.
            holder.syncStateIcon.setOnClickListener {
                if (doc.syncState == CloudSyncState.SYNC_FAILED.id) {
                    recentOperationListener.onSyncClick(doc)
                }
            }
        } else {
            holder.syncStateIcon.setImageBitmap(null)
            holder.syncStateIcon.visibility = View.GONE
        }
        holder.titleText.text = doc.title
        holder.timeText.text = getFormattedTime(doc.updateTime)

        val isPdf = PreviewInfo.isPdfType(doc.scanType)
        val isTableOcr = PreviewInfo.isTableOcrType(doc.scanType)
        val isTranslateOcr = PreviewInfo.isTranslateOcrType(doc.scanType)
        if (isPdf) {
            // PDF and table titles may carry a folder prefix, and only the text after the first
            // separator is shown; "exports/report.pdf" shows "report.pdf", and a title with no
            // separator is kept whole.
            val index = doc.title.indexOf(File.separator, 0)
            if (index >= 0) {
                holder.titleText.text = doc.title.substring(index + 1)
            }
            // The tag records which guid this holder's image was set for, so rebinding the same
            // document after a selection change does not reset the icon.
            if (holder.itemView.tag == null || holder.itemView.tag != doc.guid) {
                holder.itemView.tag = doc.guid
                holder.photoView.setImageResource(R.drawable.amsc_recent_icon_pdf)
            }
        } else if (isTableOcr) {
            val index = doc.title.indexOf(File.separator, 0)
            if (index >= 0) {
                holder.titleText.text = doc.title.substring(index + 1)
            }
            if (holder.itemView.tag == null || holder.itemView.tag != doc.guid) {
                holder.itemView.tag = doc.guid
                holder.photoView.setImageResource(R.drawable.amsc_recent_icon_excel)
            }
        } else {
            // Other types use the preview Image for this document's guid. Without one, the row
            // shows the default album icon and the tag is cleared, so a later bind that has an
            // image will load it.
            val img: Image? = previewImageMap[doc.guid]
            if (img != null) {
                val thumbURL = MagicFileHelper.getImageFile(img)
                // A local image file is preferred; because the tag holds the image guid, a row
                // that already shows that image does not start another Glide request.
                if (thumbURL.exists()) {
                    if (holder.itemView.tag == null || holder.itemView.tag != img.guid) {
                        holder.itemView.tag = img.guid
                        Glide.with(holder.photoView).load(thumbURL).apply(GlideUtil.requestOptions)
                            .into(holder.photoView)
                    }
                } else {
                    val rawGuid = img.rawGuid
                    // The server file is addressed by rawGuid, or by coloredGuid when rawGuid is
                    // empty, and the request carries the cached auth and User-Agent headers.
                    val finalGuid = if (rawGuid.isEmpty()) img.coloredGuid else rawGuid
                    val thumbUrlStr =
                        "$baseUrl/third/scanner-file/scanner/downloadStore?guid=$finalGuid"
                    if (holder.itemView.tag == null || holder.itemView.tag != img.guid) {
                        holder.itemView.tag = img.guid
                        Glide.with(holder.photoView)
                            .load(GlideUrl(thumbUrlStr, getRequest()))
                            .apply(GlideUtil.requestOptions)
                            .into(holder.photoView)
                    }
                }
            } else {
                holder.itemView.tag = null
                holder.photoView.setImageResource(R.drawable.vd_album_default)
            }
        }
        // Whether the expiry label shows depends on cloud sync, the user's membership and the
        // document's local save days.
        updateRetainTime(holder, doc)
        // PDF and table rows show the bare count; other types wrap it in a formatted string
        // resource.
        if (isPdf || isTableOcr) {
            holder.countText.text = "${doc.count}"
        } else {
            holder.countText.text = context.getString(R.string.amsc_recent_file_count, "${doc.count}")
        }
        // The first matching type wins, and any type not listed hides the type group and clears
        // its text.
        if (isPdf) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_pdf)
        } else if (isTableOcr) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_excel)
        } else if (PreviewInfo.isPuzzleImageType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_collage)
        } else if (PreviewInfo.isOcrExtractType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_extract_text)
        } else if (PreviewInfo.isCertificateType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_id_scan)
        } else if (PreviewInfo.isCommonFileType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_scan_file)
        } else if (PreviewInfo.isTranslateOcrType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_text_translation)
        } else if (PreviewInfo.isEraseWriteType(doc.scanType)) {
            holder.typeGroup.visibility = View.VISIBLE
            holder.fileTypeText.text = context.getString(R.string.amsc_recent_file_type_erase)
        } else {
            holder.typeGroup.visibility = View.GONE
            holder.fileTypeText.text = ""
        }
        // The tick is taken from selectedDocuments rather than from the view, so a recycled holder
        // shows the correct state.
        holder.multiSelectCheck.isChecked = selectedDocuments.contains(doc)
        holder.multiSelectCheck.setOnClickListener {
            toggleSelection(holder, doc)
        }
        // This listener is set on every bind, but later steps can disable the row, so opening a
        // document works only when the selection is empty.
        holder.itemView.setOnClickListener{
            recentOperationListener.onOpenClick(doc)
        }
        // A document that needs an upsell is masked, cannot be opened or ticked, and shows a
        // recover button instead.
        if (DocumentExpiry.isUpsellRequired(doc)) {
            holder.maskView.visibility = View.VISIBLE
            holder.itemView.isEnabled = false
            holder.multiSelectCheck.visibility = View.INVISIBLE
            holder.multiSelectCheck.isChecked = false
            holder.multiSelectCheck.isEnabled = false
            holder.fileButton.visibility = View.VISIBLE
            holder.fileButton.setOnClickListener {
                recentOperationListener.onRecoverClick()
            }
            // A masked document is dropped from the selection. If that empties the selection, the
            // restore buttons are turned off, and the whole list is rebound so other rows
            // recompute their enabled state.
            if (selectedDocuments.contains(doc)) {
                selectedDocuments.remove(doc)
                if (selectedDocuments.size <= 0)
                    (context as? ScannerFilesActivity)?.setRestoreButtonsEnabled(false)
                notifyDataSetChanged()
            }
        } else {
            holder.fileButton.visibility = View.GONE
            holder.maskView.visibility = View.GONE
            holder.multiSelectCheck.visibility = View.VISIBLE
            // The arrow shows only while nothing is selected.
            holder.arrowIcon.visibility = View.VISIBLE.takeIf { isSelectionEmpty() } ?: View.GONE
            // With two or more documents selected, PDF, table and translation rows are locked out,
            // and other rows stay checkable but cannot be opened.
            if (selectedDocuments.size >= 2) {
                if (!isPdf && !isTableOcr && !isTranslateOcr) {
                    holder.itemView.isEnabled = isSelectionEmpty()
                    holder.itemView.isClickable = isSelectionEmpty()
                    holder.multiSelectCheck.isEnabled = true
                } else {
                    holder.itemView.isEnabled = false
                    holder.itemView.isClickable = false
                    holder.multiSelectCheck.isEnabled = false
                }
            } else if (selectedDocuments.size == 1) {
                // With one certificate selected in certificate mode, only its own row stays
                // active; if that document is no longer in documents, indexOf returns -1 and every
                // row is locked.
                if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE && PreviewInfo.isCertificateType(selectedDocuments[0].scanType)) { //证件扫描和选择的类型相同
                    if (position == documents.indexOf(selectedDocuments[0])) {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                    } else {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                    }
                } else if (PreviewInfo.isPdfType(selectedDocuments[0].scanType) || PreviewInfo.isTableOcrType(selectedDocuments[0].scanType)
                    || PreviewInfo.isTranslateOcrType(selectedDocuments[0].scanType)) { //只能选一个pdf/tableOcr/TranslateOcr
                    // A selected PDF, table or translation result must be picked alone, so only
                    // its own row keeps an enabled checkbox.
                    if (position == documents.indexOf(selectedDocuments[0])) {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                    } else {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                    }
                } else {
                    // A plain document is selected here, so PDF, table and translation rows are
                    // locked, and other rows can join the selection.
                    if (isPdf || isTableOcr || isTranslateOcr) {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                    } else {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                    }
                }
            } else {
                // With nothing selected, PreviewInfo.scanFileType limits which rows can be opened
                // or ticked: certificate, table and translation modes allow only their own type
                // and hide the arrow on all other rows.
                if (PreviewInfo.scanFileType == ScanFileType.CERTIFICATE) {//当打开证书扫描时，只能选证书
                    if (PreviewInfo.isCertificateType(doc.scanType)) {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                        holder.arrowIcon.visibility = View.VISIBLE.takeIf { isSelectionEmpty() } ?: View.GONE
                    } else {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                        holder.arrowIcon.visibility = View.GONE
                    }
                } else if (PreviewInfo.scanFileType == ScanFileType.TABLE_OCR) {//当打开表格扫描时，只能选表格
                    if (PreviewInfo.isTableOcrType(doc.scanType)) {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                        holder.arrowIcon.visibility = View.VISIBLE.takeIf { isSelectionEmpty() } ?: View.GONE
                    } else {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                        holder.arrowIcon.visibility = View.GONE
                    }
                } else if (PreviewInfo.scanFileType == ScanFileType.TRANSLATE_OCR) {//当打开文本翻译扫描时，只能选文本翻译
                    if (PreviewInfo.isTranslateOcrType(doc.scanType)) {
                        holder.itemView.isEnabled = isSelectionEmpty()
                        holder.itemView.isClickable = isSelectionEmpty()
                        holder.multiSelectCheck.isEnabled = true
                        holder.arrowIcon.visibility = View.VISIBLE.takeIf { isSelectionEmpty() } ?: View.GONE
                    } else {
                        holder.itemView.isEnabled = false
                        holder.itemView.isClickable = false
                        holder.multiSelectCheck.isEnabled = false
                        holder.arrowIcon.visibility = View.GONE
                    }
                } else {//其他情况
                    // In any other mode, every unmasked row can be opened and ticked.
                    holder.itemView.isEnabled = isSelectionEmpty()
                    holder.itemView.isClickable = isSelectionEmpty()
                    holder.multiSelectCheck.isEnabled = true
                }
            }
        }

    }

    /**
     * Flips doc's membership in selectedDocuments and updates the tick at once; when context is a
     * ScannerFilesActivity, the restore buttons are enabled whenever something is selected and
     * disabled when the selection becomes empty.
     */
    private fun toggleSelection(holder: RecentFileItemHolder, doc: Document) {
        val isSelected = selectedDocuments.contains(doc)
        if (isSelected) {
            selectedDocuments.remove(doc)
            holder.multiSelectCheck.isChecked = false
            if (selectedDocuments.size <= 0)
                (context as? ScannerFilesActivity)?.setRestoreButtonsEnabled(false)
        } else if (!selectedDocuments.contains(doc)) {
            selectedDocuments.add(doc)
            holder.multiSelectCheck.isChecked = true
            if (selectedDocuments.size >= 1)
                (context as? ScannerFilesActivity)?.setRestoreButtonsEnabled(true)
        }
        // All rows are rebound because the enabling rules in bindItem depend on the size and first
        // entry of the whole selection.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Builds the Glide headers from the active or default account on the first call, using an
     * empty token when none is present, and returns the cached instance on later calls.
     */
    private fun getRequest(): LazyHeaders {
        if (null == request) {
            val account = ServiceLocator.accountManager().getActiveOrDefault().getAccountInfo()
            val authToken = account.getAuthToken() ?: ""
            val userAgent = UserAgentInterceptor.getDefaultUserAgent()
            request = LazyHeaders.Builder()
                .addHeader("auth", authToken).addHeader("User-Agent", userAgent).build()
        }
        return request as LazyHeaders
    }

    /**
     * The retention label shows only when cloud sync is off and the user is not an advanced user.
     * Expired documents get a gray "expired" label, documents with at most one local save day get
     * an orange remaining-time label, and all others hide it.
     */
    private fun updateRetainTime(holder: RecentFileItemHolder, doc: Document) {
        if (ServiceLocator.accountManager().isCloudSyncEnabled()) {
            holder.expireDayText.visibility = View.GONE
        } else {
            //判断会员身份
            if (ScannerActions.isAdvancedUser()) {
                holder.expireDayText.visibility = View.GONE
            } else if (DocumentExpiry.isExpiredDocument(doc)) {
                holder.expireDayText.visibility = View.VISIBLE
                holder.expireDayText.text = context.getString(
                    R.string.amsc_recent_file_retain_time,
                    context.getString(R.string.amsc_recent_file_retain_time_expired)
                )
                holder.expireDayText.textColor =
                    ContextCompat.getColor(
                        context,
                        R.color.amsc_gray_a6
                    )
            } else {
                //大于1天就不展示
                if (doc.localSaveDays > 1) {
                    // Returning early leaves the old text and color in place; that does not matter
                    // because the label is hidden.
                    holder.expireDayText.visibility = View.GONE
                    return
                }
                //天数间隔为1天，且需要展示天数
                holder.expireDayText.visibility = View.VISIBLE
                holder.expireDayText.text = context.getString(
                    R.string.amsc_recent_file_retain_time,
                    MagicFileHelper.getRecentFilesRemainingTime(doc)
                )
                holder.expireDayText.textColor =
                    ContextCompat.getColor(
                        context,
                        R.color.amsc_color_E5A83F
                    )
            }
        }
    }
    /**
     * Decides both whether the arrow shows and whether a row can be opened; any selection turns
     * both off.
     */
    private fun isSelectionEmpty(): Boolean {
        return selectedDocuments.size == 0
    }
    override fun getItemCount(): Int {
        return documents.size
    }

    /**
     * Every row uses the same layout, and its resource id doubles as the view type.
     */
    override fun getItemViewType(position: Int): Int {
        return layoutId
    }

    override fun onBindViewHolder(holder: RecentFileItemHolder, position: Int) {
        bindItem(holder, position)
    }

    /**
     * viewType is the layout id from getItemViewType, so it is inflated directly and not attached
     * to the parent, leaving RecyclerView to manage the layout params.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecentFileItemHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(viewType, viewGroup, false)
        return RecentFileItemHolder(view)
    }
}
