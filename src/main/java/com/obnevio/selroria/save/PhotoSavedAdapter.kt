/*
 * Adapts saved photos to grid cells. Each bind loads the image through Glide with an auth header,
 * picks a Chinese or English spec name by the device language, formats the timestamp, and forwards
 * taps to the constructor's callback. setItems swaps in a whole new list and triggers a full
 * refresh, with no per-item diffing.
 */
package com.obnevio.selroria.save

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.obnevio.selroria.R
import com.obnevio.selroria.bean.SavedIdPhoto
import com.obnevio.selroria.databinding.IdentityItemSavedPhotoBinding
import app.AppContext
import identity.photo.config.PhotoConfig
import app.logging.LogForest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhotoSavedAdapter(val onItemClick: (SavedIdPhoto?) -> Unit) :
    RecyclerView.Adapter<PhotoSavedAdapter.PhotoSavedViewHolder>() {
    /**
     * Holds the very list passed to setItems. Later in-place changes made by the caller show up on
     * the next refresh.
     */
    private var items = mutableListOf<SavedIdPhoto?>()

    private fun bindClick(
        savedIdPhoto: SavedIdPhoto?, view: View
    ) {
        onItemClick(savedIdPhoto)
    }

    /**
     * Inflated with the parent for layout parameters but not attached to it. The holder keeps only
     * the root view, so onBindViewHolder looks up children with findViewById.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoSavedViewHolder {
        val dataBindItem =
            IdentityItemSavedPhotoBinding.inflate(
                LayoutInflater.from(parent.getContext()), parent, false
            )
        return PhotoSavedViewHolder(dataBindItem.getRoot())
    }

    override fun onBindViewHolder(viewHolder: PhotoSavedViewHolder, pos: Int) {
        val item = items[pos]

        // A null item yields empty strings. Language "zh" picks specName and anything else picks
        // specNameEn; for example, locale zh_TW has language "zh" and gets specName, while en_US
        // gets specNameEn.
        val (photoUrl, specName, time) = if (item == null) Triple("", "", "")
        else if (AppContext.get().getResources()
                .getConfiguration().locale.language == "zh"
        ) Triple(item.idPhotoUrl, item.specName, formatDate(viewHolder.itemView.context, item.timestamp))
        else Triple(item.idPhotoUrl, item.specNameEn, formatDate(viewHolder.itemView.context, item.timestamp))
        viewHolder.itemView.apply {
            // Loads only while the context is an AppCompatActivity that is neither destroyed nor
            // finishing, since Glide rejects a destroyed activity. Any other context type makes
            // as? yield null, the comparison false, and the image is skipped.
            if ((context as? AppCompatActivity)?.isDestroyed == false && (context as? AppCompatActivity)?.isFinishing == false) {
                Glide.with(context)
                    .load(
                        GlideUrl(
                            photoUrl, LazyHeaders.Builder()
                                .addHeader(
                                    "auth",
                                    PhotoConfig.PhotoConfigHolder.obtain().getToken()
                                )
                                .build()
                        )
                    )
                    .into(findViewById<ImageView>(R.id.iv_photo))
            }
            // Nullable lookups mean a cell layout without these views is skipped instead of
            // failing.
            findViewById<TextView?>(R.id.tv_photo_spec)?.text = specName
            findViewById<TextView?>(R.id.tv_photo_time)?.text = time
            // Reset on every bind so a recycled cell reports its current item, not the one it
            // showed before.
            setOnClickListener {
                bindClick(item, it)
            }
        }
    }

    // Formats a millisecond timestamp; an empty or unparsable value yields ""
    private fun formatDate(context: Context, timestamp: String?): String {
        var time = ""
        if (!timestamp.isNullOrEmpty()) {
            runCatching {
                // The pattern comes from a string resource and is rebuilt on each call, using the
                // default locale.
                val format = SimpleDateFormat(
                    context.resources.getString(R.string.identity_saved_photo_date_format),
                    Locale.getDefault()
                )
                // The timestamp is parsed as epoch milliseconds; "0" gives the epoch start in the
                // resource's pattern. A non-numeric value throws, is logged at Log.ERROR, and leaves
                // "".
                time = format.format(Date(timestamp.toLong()))
            }.exceptionOrNull()?.let { e ->
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "onBindViewHolder formatDate exception $e")
                }
            }
        }
        return time
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(data: MutableList<SavedIdPhoto?>) {
        items = data
        // Rebinds every visible cell, because no changed range is reported.
        notifyDataSetChanged()
    }

    inner class PhotoSavedViewHolder(view: View) : RecyclerView.ViewHolder(view)


}
