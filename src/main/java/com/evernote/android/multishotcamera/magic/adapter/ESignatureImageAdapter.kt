/*
 * Lists saved signature images and lets the user pick one or delete them. A long press on any
 * image toggles a shared delete mode for the whole list, which shows a delete icon on every row.
 * Tapping an icon asks for confirmation, then removes the entry from data, updates the activity if
 * the list becomes empty and deletes the image file. deleteCallback is invoked after each toggle
 * and after each confirmed delete.
 */
package com.evernote.android.multishotcamera.magic.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.magic.MagicESignatureActivity
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.evernote.android.multishotcamera.util.MagicFileHelper

import java.io.File

class ESignatureImageAdapter(private val esignatureActivity: MagicESignatureActivity,
                             val data: ArrayList<ESignatureImageBean>,
                             val onItemClick: (ESignatureImageBean) -> Unit,
                             private val deleteCallback: (()->Unit)?) : RecyclerView.Adapter<ESignatureImageAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val esignatureImg: ImageView = itemView.findViewById(R.id.iv_esignature)
        val deleteImg: ImageView = itemView.findViewById(R.id.iv_delete)
    }

    /**
     * Shared by every row; when true, each row shows its delete icon.
     */
    var mInDelete = false
    /**
     * Toggles delete mode and rebinds all rows so every delete icon appears or disappears
     * together; returning true consumes the long press so no click follows it.
     */
    @SuppressLint("NotifyDataSetChanged")
    private val longClickListener = View.OnLongClickListener {

            mInDelete = !mInDelete
            notifyDataSetChanged()
        deleteCallback?.invoke()
        return@OnLongClickListener true
        }

    /**
     * Only the positive button changes anything: the entry is removed and the rows are rebound
     * first. Then, if nothing is left, delete mode is switched off and the activity is told
     * through refreshTipsAndList(false).
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun showDeleteDialog(oneData: ESignatureImageBean) {
        AlertDialog.Builder(esignatureActivity)
            .setMessage(com.evernote.android.multishotcamera.R.string.amsc_delete_esignature)
            .setPositiveButton(R.string.amsc_delete) { dialog, _ ->
                data.remove(oneData)
                notifyDataSetChanged()
                dialog.dismiss()
                if (data.isEmpty()) {
                    mInDelete = false
                    esignatureActivity.refreshTipsAndList(false)
                }
                deleteCallback?.invoke()
                // The file is removed only after the list and the callbacks are updated, inside
                // ESignatureHelper.ioOperate; subscribe() is what starts that work.
                ESignatureHelper.ioOperate {
                    MagicFileHelper.delete(File(oneData.path))
                }.subscribe()
            }
            .setNegativeButton(R.string.amsc_cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .create().show()
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.esignatureImg.setImageBitmap(data[position].transparentBitmap)
        holder.esignatureImg.setOnClickListener {
            // The handler captures the bound position. Every change in this adapter rebinds all
            // rows with notifyDataSetChanged, so captured positions stay in step with data.
            onItemClick(data[position])
        }
        holder.esignatureImg.setOnLongClickListener(longClickListener)

        holder.deleteImg.visibility = if (mInDelete) View.VISIBLE else View.GONE

        // Cleared outside delete mode so that a recycled row cannot keep a listener from an
        // earlier bind.
        holder.deleteImg.setOnClickListener(
            if (mInDelete) {
                View.OnClickListener {
                    showDeleteDialog(data[position])
                }
            } else {
                null
            }
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(esignatureActivity).inflate(R.layout.amsc_item_esignature_image, parent, false)
        return ViewHolder(view)
    }
}
