/*
 * Shows banner images in a ViewPager that pages endlessly. Each page is inflated on demand and
 * mapped onto the banner list by modulo. Its image is loaded with Glide, and its background is
 * painted with the banner's colour string or a fallback colour.
 */
package com.obnevio.scanner.discount

import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.obnevio.scanner.BannerBean

class ScannerDiscountBannerAdapter : PagerAdapter() {

    /**
     * Starts empty, so getCount returns 0 until setBanners is called.
     */
    private var banners = ArrayList<BannerBean>()


    /**
     * Keeps the caller's list itself, not a copy; the pager is not notified here.
     */
    fun setBanners(banners: ArrayList<BannerBean>) {
        this.banners = banners
    }

    /**
     * Paging is effectively endless; instantiateItem wraps each position back onto the banner
     * list. With no banners there is no page.
     */
    override fun getCount(): Int {
        return if (banners.isEmpty()) 0 else Integer.MAX_VALUE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // instantiateItem returns the page view itself, so the view serves as its own key.
        return view == obj
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        val view = `object` as View
        // Removes exactly the view that instantiateItem added for this page.
        container.removeView(view)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view =
            LayoutInflater.from(container.context).inflate(R.layout.scanner_discount_banner_item, container, false)
        val img = view.findViewById<ImageView>(R.id.bannerImg)
        // getCount gives no page while banners is empty, so the size here is never 0. With 3
        // banners, position 7 shows banner 1.
        val p = position % banners.size
        val bean = banners[p]

        Glide.with(container.context).load(bean.imgUrl).into(img)

        // A null or empty colour falls back to a fixed hex value.
        val colorStr = if (TextUtils.isEmpty(bean.backgroundColor)) {
            "#00a8cc"
        } else {
            bean.backgroundColor
        }

        val color =
            try {
                when {
                    // "#" strings parse directly. A "0x" prefix is rewritten, so "0xff8800"
                    // becomes "#ff8800". Any other form, or a string that fails to parse, uses the
                    // default resource colour.
                    colorStr.startsWith("#") -> {
                        Color.parseColor(colorStr)
                    }
                    colorStr.startsWith("0x") -> {
                        val colorStr1 = colorStr.replace("0x", "#")
                        Color.parseColor(colorStr1)
                    }
                    else -> {
                        ContextCompat.getColor(container.context, R.color.banner_default_background)
                    }
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                ContextCompat.getColor(container.context, R.color.banner_default_background)
            }

        view.setBackgroundColor(color)

        // The page must be attached to the container before it is returned as the key.
        container.addView(view)

        return view
    }
}
