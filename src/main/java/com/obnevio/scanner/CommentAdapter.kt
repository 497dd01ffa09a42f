/*
 * Binds CommentBean items to RecyclerView rows that keep cycling through the list. getItemCount
 * reports Int.MAX_VALUE, and onBindViewHolder folds each position back into the list with a
 * modulo. It then fills the photo, name, job, comment text and up to two function tags, choosing
 * zh or en strings according to the isChinese flag.
 */
package com.obnevio.scanner

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.obnevio.scannable.R

/**
 * Shows comments as an endless loop, inflating its rows with context.
 */
class CommentAdapter(private val context: Context, private val comments: List<CommentBean>) :
    RecyclerView.Adapter<CommentAdapter.ViewHolder>() {

    /**
     * Selects the zh strings over the en ones for the comment and both function tags. It starts as
     * false.
     */
    private var isChinese: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflates with the constructor's context and attachToRoot false, because RecyclerView
        // attaches the row itself.
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_scanner_user_comment, parent, false)
        return ViewHolder(view)
    }

    // Effectively endless list; positions wrap around the comments
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An empty list leaves the row unbound. Without this return, the modulo below would divide
        // by zero.
        if (comments.isEmpty()) {
            return
        }
        // Maps the unbounded position onto the list. For example, with 3 comments, position 7
        // gives 7 % 3 = 1 and shows comments[1].
        val realPosition = position % comments.size

        val it = comments[realPosition]
        // Glide is given the application context, so the image load follows the application
        // lifecycle rather than that of the adapter's context.
        Glide.with(context.applicationContext)
            .load(it.photoUrl)
            .into(holder.photo)
        holder.username.text = it.name
        holder.jobTitle.text = it.job

        val commentContent = if (isChinese) it.commentContent.zh else it.commentContent.en


        holder.commentContent.text = commentContent

        // Rows are recycled, so each branch sets the visibility of both tags. A tag slot is hidden
        // when there is no entry for it or its chosen-language text is empty.
        when (it.function.size) {
            0 -> {
                holder.functionOne.visibility = View.GONE
                holder.functionTwo.visibility = View.GONE
            }

            1 -> {
                holder.functionOne.visibility = View.VISIBLE
                holder.functionTwo.visibility = View.GONE

                val functionOneContent = if (isChinese) it.function[0].zh else it.function[0].en
                if (functionOneContent.isEmpty()) {
                    holder.functionOne.visibility = View.GONE
                } else {
                    holder.functionOne.visibility = View.VISIBLE
                    holder.functionOne.text = functionOneContent
                }
            }

            else -> {
                val functionOneContent = if (isChinese) it.function[0].zh else it.function[0].en
                if (functionOneContent.isEmpty()) {
                    holder.functionOne.visibility = View.GONE
                } else {
                    holder.functionOne.visibility = View.VISIBLE
                    holder.functionOne.text = functionOneContent
                }

                val functionTwoContent = if (isChinese) it.function[1].zh else it.function[1].en
                if (functionTwoContent.isEmpty()) {
                    holder.functionTwo.visibility = View.GONE
                } else {
                    holder.functionTwo.visibility = View.VISIBLE
                    holder.functionTwo.text = functionTwoContent
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder. The !! throws at creation if
     * item_scanner_user_comment lacks any of these ids.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val photo = itemView.findViewById<ImageView>(R.id.iv_photo)!!
        val username = itemView.findViewById<TextView>(R.id.tv_username)!!
        val jobTitle = itemView.findViewById<TextView>(R.id.tv_job_title)!!
        val commentContent = itemView.findViewById<TextView>(R.id.tv_comment_content)!!
        val functionOne = itemView.findViewById<TextView>(R.id.tv_function_one)!!
        val functionTwo = itemView.findViewById<TextView>(R.id.tv_function_two)!!
    }


}
