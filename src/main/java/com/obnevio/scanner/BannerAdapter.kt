/*
 * Supplies an endless, looping banner strip. The constructor reads a JSON array of image URLs from
 * config, with a one-URL default, and parses it through StringListTypeToken. getItemCount reports
 * Int.MAX_VALUE so scrolling never reaches an end, and onBindViewHolder folds each position back
 * into the list with modulo before Glide loads the image. startPosition gives the caller a middle
 * position that maps to the first banner, so the strip can scroll either way from the start.
 */
package com.obnevio.scanner

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import config.ConfigManager
import com.google.gson.Gson
import com.obnevio.scannable.R
import app.logging.LogForest

class BannerAdapter(private val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced once in init and never changed afterwards, so the size used by the modulo, count
     * and startPosition stays fixed.
     */
    private var banners: ArrayList<String> = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_banner, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = (holder as ViewHolder)
        // Maps the endless adapter position back into the list. With no banners getItemCount is 0,
        // so this never runs with a size of 0.
        val pos = position % banners.size
        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "###### BannerAdapter onBindViewHolder position: $pos")
        }
        Glide.with(context).load(banners[pos]).into(viewHolder.imageView)
        // Shows the folded index, not the raw adapter position.
        viewHolder.positionView.text = pos.toString()
    }

    override fun getItemCount(): Int {
        // An empty list gives zero items, which also keeps onBindViewHolder from dividing by zero.
        return if (banners.isEmpty()) 0 else Int.MAX_VALUE
    }

    /**
     * Example with 2 banners: Int.MAX_VALUE / 2 is 1073741823, its remainder by 2 is 1, so the
     * start is 1073741822, which maps to index 0.
     */
    val startPosition: Int
        get() = if (banners.isEmpty()) 0 else Int.MAX_VALUE / 2 - (Int.MAX_VALUE / 2) % banners.size // 设置初始位置在起点

    val bannerCount: Int
        get() = banners.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView
        val positionView: TextView

        init {
            imageView = itemView.findViewById(R.id.iv_banner)
            positionView = itemView.findViewById(R.id.position_banner)
        }
    }

    init {
        // The config value must be a JSON array of strings.
        val bannerUrl = ConfigManager.getInstance().getValue(
            "scanner_payment_banners",
            "[\"https://cdn.scanner.example/public/scannable/banner-20210521/banner-1.png\"]"
        )
        banners = Gson().fromJson(bannerUrl, StringListTypeToken().type)
    }
}
