/*
 * Shows user comment cards in a RecyclerView that never runs out: getItemCount reports
 * Int.MAX_VALUE, and onBindViewHolder wraps each position back into commentList with a modulo. The
 * interface language is read once, at construction. It picks Chinese or English text for the
 * comment body and for up to two function labels. getCommentCount gives the real number of
 * comments, which callers need because getItemCount does not.
 */
package com.obnevio.scanner.paymentNewV2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.evernote.Evernote
import com.obnevio.scanner.CommentBean
import com.obnevio.scanner.Content

import java.util.Locale

class CommentAdapterV2(private val context: Context, private val commentList: List<CommentBean>) :
    RecyclerView.Adapter<CommentAdapterV2.ViewHolder>() {

    private var useChinese: Boolean = true

    /**
     * Any locale whose language is zh selects Chinese, whatever its region. Every other language
     * falls back to English. The choice is fixed for the adapter's lifetime.
     */
    init {
        val locale: Locale = Evernote.getAppContext().resources.configuration.locale
        val language = locale.language
        useChinese = "zh" == language
    }

    fun getCommentCount(): Int {
        return commentList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Without this guard, the modulo below would divide by zero when there are no comments.
        if (commentList.isEmpty()) {
            return
        }

        // Example: with 3 comments, position 7 gives 7 % 3 = 1, which is the second comment.
        val realPosition = position % commentList.size
        val commentBean = commentList[realPosition]
        // The application context ties the image request to the app rather than to an activity's
        // lifecycle.
        Glide.with(context.applicationContext)
            .load(commentBean.photoUrl)
            .into(holder.photo)
        holder.usernameView.text = commentBean.name
        holder.jobTitleView.text = commentBean.job

        val commentContent =
            if (useChinese) commentBean.commentContent.zh else commentBean.commentContent.en
        holder.commentContentView.text = commentContent

        // Every branch sets the visibility of both label views explicitly, because a recycled
        // holder keeps whatever the previous item set. Only the first two entries of function are
        // ever shown. An entry whose text is empty in the chosen language is hidden.
        if (commentBean.function.isEmpty()) {
            holder.functionOneView.visibility = View.GONE
            holder.functionTwoView.visibility = View.GONE
        } else if (commentBean.function.size == 1) {
            holder.functionOneView.visibility = View.VISIBLE
            holder.functionTwoView.visibility = View.GONE
            val contentOne = if (useChinese) commentBean.function[0].zh else
                commentBean.function[0].en
            if (contentOne.isEmpty()) {
                holder.functionOneView.visibility = View.GONE
            } else {
                holder.functionOneView.visibility = View.VISIBLE
                holder.functionOneView.text = contentOne
            }
        } else if (commentBean.function.size >= 2) {
            val contentOne = if (useChinese) commentBean.function[0].zh else
                commentBean.function[0].en
            if (contentOne.isEmpty()) {
                holder.functionOneView.visibility = View.GONE
            } else {
                holder.functionOneView.visibility = View.VISIBLE
                holder.functionOneView.text = contentOne
            }

            val contentTwo = if (useChinese) commentBean.function[1].zh else
                commentBean.function[1].en
            if (contentTwo.isEmpty()) {
                holder.functionTwoView.visibility = View.GONE
            } else {
                holder.functionTwoView.visibility = View.VISIBLE
                holder.functionTwoView.text = contentTwo
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_scanner_user_comment_v2, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        // This makes the list appear endless; onBindViewHolder maps each position back with the
        // modulo.
        return Int.MAX_VALUE
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo: ImageView = itemView.findViewById(R.id.iv_photo)
        val usernameView: TextView = itemView.findViewById(R.id.tv_username)
        val jobTitleView: TextView = itemView.findViewById(R.id.tv_job_title)
        val commentContentView: TextView = itemView.findViewById(R.id.tv_comment_content)
        val functionOneView: TextView = itemView.findViewById(R.id.tv_function_one)
        val functionTwoView: TextView = itemView.findViewById(R.id.tv_function_two)
    }
}
