/*
 * Binds a list of FilterImageBean entries into RecyclerView cells, each showing its image file as
 * a FilterImageView thumbnail with its rotation, filter type and strength. Glide decodes the file
 * with both caches off, so onBindViewHolder keeps the container's tag as a record of the file
 * already loaded. When the tag matches, only the filter settings are reapplied. When a load
 * completes, ThumbnailLoadListener hands the bitmap to the view itself and then applies the
 * filter; on failure it clears the tag so the next bind tries again. Any exception during binding
 * is logged rather than thrown.
 */
package com.obnevio.filterimage

import android.app.Activity
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import app.logging.LogForest
import java.io.File

class FilterImageAdapter(private val mActivity: Activity) :
    RecyclerView.Adapter<FilterImageAdapter.FilterImageViewHolder>() {

    // 是否每次都强制重新加载图片
    var forceRebind: Boolean = false

    /**
     * A null list shows no items. The adapter sends no change notifications itself, so callers
     * must notify it after replacing or editing this list.
     */
    var beans: MutableList<FilterImageBean>? = mutableListOf()

    override fun getItemCount(): Int = beans?.size ?: 0

    override fun onBindViewHolder(holder: FilterImageViewHolder, position: Int) {
        val itemView = holder.itemView
        runCatching {
            // A null list or null entry ends the bind quietly; an out-of-range position throws
            // inside runCatching and is logged below.
            val item = beans?.get(position) ?: return@runCatching
            val container = itemView.findViewById<ConstraintLayout>(R.id.filter_ll_container)
            // 只有当缩略图文件确实变了（或需要强制刷新）时，才用 Glide 重新加载
            if (container.tag == null || container.tag != item.filePath || forceRebind) {
                // The tag records which file this recycled cell holds. It is set before loading,
                // so a rebind with the same path skips Glide unless that load failed.
                container.tag = item.filePath
                // Both caches are skipped, so every load decodes the file again; that cost is why
                // the tag check exists, and forceRebind accepts it on every bind.
                Glide.with(itemView.context)
                    .asBitmap()
                    .load(File(item.filePath))
                    .apply(
                        RequestOptions()
                            .transform(RotateTransformation2(item.rotation.toFloat()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .addListener(ThumbnailLoadListener(itemView, item))
                    .into(itemView.findViewById<FilterImageView>(R.id.image_filter))
            } else {
                // 缓存命中：仅更新滤镜参数，不触发 Glide 加载
                itemView.findViewById<FilterImageView?>(R.id.image_filter)
                    ?.setCurrentFilterType(item.filterType)
                // The type is set first because setting it resets progress to 0; a stored progress
                // of 50 becomes 0.5f here.
                itemView.findViewById<FilterImageView?>(R.id.image_filter)
                    ?.setProgress(item.filterProgress / 100f)
            }

        }.onFailure {
            // 6: error priority
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "FilterImageAdapter onBindViewHolder exception :$it")
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterImageViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.filter_image_item, parent, false)
        return FilterImageViewHolder(view)
    }

    inner class FilterImageViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Holds the cell's view and the bean it was bound with; a recycled cell may show another bean
     * by the time Glide calls back.
     */
    private class ThumbnailLoadListener(private val view: View, private val bean: FilterImageBean) :
        RequestListener<Bitmap> {
        override fun onResourceReady(
            resource: Bitmap?,
            model: Any?,
            target: Target<Bitmap>?,
            dataSource: DataSource?,
            isFirstResource: Boolean,
        ): Boolean {
            view.findViewById<FilterImageView?>(R.id.image_filter)?.apply {
                setShadowResourceBitmap(resource)
                setCurrentFilterType(bean.filterType)
                setProgress(bean.filterProgress / 100f)
            }
            // Returning true tells Glide the result is handled, so Glide does not set the bitmap
            // on the target. The view receives it through setShadowResourceBitmap, which keeps it
            // as the source before the type and progress are applied.
            return true
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Bitmap>?,
            isFirstResource: Boolean,
        ): Boolean {
            view.findViewById<ConstraintLayout?>(R.id.filter_ll_container)?.let {
                // The tag is cleared only if the cell still points at this file, so a failure from
                // an older load does not undo a newer bind. Returning false lets Glide's target
                // run its normal failure handling.
                if (it.tag == bean.filePath) it.tag = null
            }
            return false
        }
    }
}
