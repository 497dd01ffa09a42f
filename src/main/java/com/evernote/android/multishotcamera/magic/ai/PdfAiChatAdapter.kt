/*
 * Shows an AI chat transcript in a RecyclerView: QUESTION and ANALYZING items share one layout,
 * and every other type uses a second layout. setData replaces the whole list. A full bind takes
 * each summary, turns the texts of its anchor elements into clickable colored lines, and sends
 * link taps, copy and export to a SpanClickListener. Every click first checks the newest item, so
 * clicks are ignored while that item is analyzing or still streaming. Binds that carry a payload
 * only refresh the plain text and the button visibility.
 */
package com.evernote.android.multishotcamera.magic.ai

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.evernote.R
import com.evernote.android.multishotcamera.magic.ai.bean.AiChatItem
import com.evernote.android.multishotcamera.magic.ai.bean.ChatContentType
import com.evernote.android.multishotcamera.magic.ai.utils.AIType
import com.evernote.android.multishotcamera.magic.ai.utils.EverAiUtils
import org.jsoup.Jsoup

class PdfAiChatAdapter(private val context: Context) :
    RecyclerView.Adapter<PdfAiChatAdapter.ViewHolder>() {

    companion object {
        const val DATA_TYPE_QUESTION = 1
        const val DATA_TYPE_ANSWER = 2
        const val TAG = "PdfAiChatAdapter"
    }

    /**
     * Only its color is read. Each bind creates a fresh ForegroundColorSpan from it, because one
     * span object set a second time in a Spannable is moved rather than duplicated.
     */
    private val fcs by lazy {
        ForegroundColorSpan(ContextCompat.getColor(Evernote.getAppContext(), R.color.bold_color))
    }

    private val chatDataList = arrayListOf<AiChatItem>()
    var spanClickListener: SpanClickListener? = null

    /**
     * Each link line gets its own span that captures its text, so a tap reports exactly that line.
     * The tap is dropped whenever isButtonClickable is false at tap time.
     */
    private fun getChatCS(text: String) = object : ClickableSpan() {
        override fun onClick(widget: View) {
            Log.i(TAG, "userClickSpan time = ${System.currentTimeMillis()}")
            if (isButtonClickable()) {
                spanClickListener?.userClickSpan(text)
            }
        }

        // Draws link text in spanTextColor with no underline.
        override fun updateDrawState(ds: TextPaint) {
            ds.color = spanTextColor
            ds.isUnderlineText = false
        }
    }

    /**
     * Decides on the newest item alone. An empty list blocks clicks, and so does an ANALYZING last
     * item or a QUESTION last item that succeeded but is not yet done. Every other case allows
     * clicks.
     */
    private fun isButtonClickable(): Boolean {
        val lastItem = chatDataList.lastOrNull() ?: return false
        return lastItem.run {
            when {
                type == ChatContentType.ANALYZING -> false
                type == ChatContentType.QUESTION && isSuccess && !isSuccessDone -> false
                else -> true
            }
        }
    }

    /**
     * Only ANALYZING and QUESTION items touch these views, so other types keep whatever visibility
     * the recycled holder already had. The label, copy and export views show only when isSuccess
     * and isSuccessDone are both true.
     */
    private fun updateCopyAndExportButtonVisible(holder: ViewHolder, item: AiChatItem) {
        if (item.type == ChatContentType.ANALYZING || item.type == ChatContentType.QUESTION) {
            val isDone = item.isSuccess && item.isSuccessDone
            if (isDone) {
                holder.contentByYX?.visibility = View.VISIBLE
                holder.ivCopy?.visibility = View.VISIBLE
                holder.ivExport?.visibility = View.VISIBLE
            } else {
                holder.contentByYX?.visibility = View.GONE
                holder.ivCopy?.visibility = View.GONE
                holder.ivExport?.visibility = View.GONE
            }
        }
    }

    override fun getItemCount() = chatDataList.size

    override fun getItemViewType(position: Int): Int {
        val item = chatDataList[position]
        return if (item.type == ChatContentType.QUESTION || item.type == ChatContentType.ANALYZING) {
            DATA_TYPE_QUESTION
        } else {
            DATA_TYPE_ANSWER
        }
    }

    /**
     * Copies the caller's entries into the adapter's own list, so later changes to the caller's
     * list are not seen until the next setData. notifyDataSetChanged then rebinds every row.
     */
    fun setData(dataList: List<AiChatItem>) {
        chatDataList.clear()
        chatDataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return if (viewType == DATA_TYPE_QUESTION) {
            val view =
                LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_chat_question, parent, false)
            ViewHolder(view, viewType)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_chat, parent, false)
            ViewHolder(view, viewType)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = chatDataList[position]
        updateCopyAndExportButtonVisible(holder, item)
        holder.reportTv?.visibility =
            if (item.type == ChatContentType.QUESTION && item.isSuccess && item.isSuccessDone) {
                View.VISIBLE
            } else {
                View.GONE
            }
        // ANALYZING items show the raw summary in grey and return early, skipping link parsing and
        // listener setup.
        if (item.type == ChatContentType.ANALYZING) {
            holder.contentTv?.setTextColor(analyzingTextColor)
            holder.contentTv?.text = item.summary
            return
        }
        if (item.type == ChatContentType.QUESTION) {
            holder.contentTv?.setTextColor(blackTextColor)
        } else {
            holder.contentTv?.setTextColor(whiteTextColor)
        }
        try {
            // Jsoup is used only to collect the anchor texts. The text that is displayed is built
            // from the raw summary string below.
            val doc = Jsoup.parseBodyFragment(item.summary)
            val elementList = doc.getElementsByTag("a")
            val linkList = arrayListOf<CharSequence>()
            if (elementList.size > 0) {
                for (ele in elementList) {
                    val txt = ele.text()
                    if (txt.isNotEmpty()) {
                        linkList.add(txt)
                    }
                }
            }
            var summary = item.summary
            // The extract_requirement string is inserted before the first "<a>" only. After that,
            // every "<a>" becomes a newline and every "</a>" is removed, so each anchor text
            // starts its own line. Example with the inserted string taken as "R":
            // "Hi<a>One</a><a>Two</a>" becomes "HiR\nOne\nTwo".
            val index = summary.indexOf("<a>")
            if (index >= 0) {
                val str = context.getString(R.string.extract_requirement)
                val sb = StringBuilder(summary)
                sb.insert(index, str)
                summary = sb.toString()
                summary = summary.replace("<a>", "\n").replace("</a>", "")
            }
            val spannable = SpannableStringBuilder()
            spannable.append(summary)
            val split = summary.split("\n")
            split.forEachIndexed { i, s ->
                if (i > 0 && s.isNotEmpty()) {
                    if (linkList.indexOf(s) >= 0) {
                        // Spans go at this line's own position in the summary.
                        val startIndex = split.take(i).sumOf { it.length + 1 }
                        if (startIndex >= 0) {
                            spannable.setSpan(
                                getChatCS(s),
                                startIndex,
                                startIndex + s.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                ForegroundColorSpan(fcs.foregroundColor),
                                startIndex,
                                startIndex + s.length,
                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                            )
                        }
                    }
                }
            }
            holder.contentTv?.text = spannable
            // LinkMovementMethod lets the ClickableSpans receive taps.
            holder.contentTv?.movementMethod = LinkMovementMethod.getInstance()
        } catch (e: Throwable) {
            holder.contentTv?.text = item.summary
            holder.contentTv?.movementMethod = LinkMovementMethod.getInstance()
        }
        // Listeners are set again on each full bind so that they capture this item's raw summary.
        holder.ivCopy?.setOnClickListener {
            if (isButtonClickable()) {
                spanClickListener?.onCopyClick(item.summary)
            }
        }
        holder.ivExport?.setOnClickListener {
            if (isButtonClickable()) {
                spanClickListener?.onExportClick(item.summary)
            }
        }
        // The report icon opens the AI report for this item's clientId and does not check
        // isButtonClickable.
        holder.reportTv?.setOnClickListener {
            EverAiUtils.launchAIReport(context, AIType.SCANNABLE_AI, item.clientId)
        }
    }

    /**
     * Any non-empty payload list is handled as a content update. The text is set plainly, without
     * link spans or colors, and the same visibility rules as a full bind are applied. An empty
     * payload list falls through to the full bind.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.size > 0) {
            val item = chatDataList[position]
            holder.contentTv?.text = item.summary
            updateCopyAndExportButtonVisible(holder, item)
            holder.reportTv?.visibility =
                if (item.type == ChatContentType.QUESTION && item.isSuccess && item.isSuccessDone) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Text colors by type: grey for ANALYZING, black for QUESTION, white for all other items, and
     * blue for link lines.
     */
    private val analyzingTextColor by lazy {
        Color.parseColor("#ffa6a6a6")
    }

    private val whiteTextColor by lazy {
        Color.parseColor("#ffffffff")
    }

    private val blackTextColor by lazy {
        Color.parseColor("#ff000000")
    }

    private val spanTextColor by lazy {
        Color.parseColor("#ff007aff")
    }

    /**
     * The same ids are looked up in both layouts. An id missing from the inflated layout leaves
     * its field null, which is why every use goes through a safe call.
     */
    class ViewHolder(itemView: View, viewType: Int) : RecyclerView.ViewHolder(itemView) {

        var contentTv: AppCompatTextView? = itemView.findViewById(R.id.tv_content)
        var contentByYX: TextView? = itemView.findViewById(R.id.tv_content_by_yx)
        var ivCopy: ImageView? = itemView.findViewById(R.id.iv_copy)
        var ivExport: ImageView? = itemView.findViewById(R.id.iv_export)
        var reportTv: AppCompatImageView? = itemView.findViewById(R.id.iv_flag)
    }

    /**
     * Link taps pass the tapped line's text. Copy and export pass the item's whole raw summary,
     * including any markup.
     */
    interface SpanClickListener {
        fun userClickSpan(text: String)
        fun onCopyClick(summary: String)
        fun onExportClick(summary: String)
    }
}
