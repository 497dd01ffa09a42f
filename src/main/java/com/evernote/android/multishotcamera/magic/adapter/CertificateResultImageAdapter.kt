/*
 * Lays out each certificate page in a RecyclerView: every row gets an A4-sized container scaled to
 * the width and height passed in, one photo loaded by Glide, a watermark background and an
 * optional QR/slogan block. onBindViewHolder drives the flow: it sizes the page first, then loads
 * the bitmap rotated by the image's rotation. Only when that bitmap arrives does it size the photo
 * frame to the bitmap's orientation and apply the saved filter. The caller supplies
 * mCertificateImageList and may change showSlogan or waterMark, which take effect on the next
 * bind.
 */
package com.evernote.android.multishotcamera.magic.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.evernote.android.multishotcamera.database.Image
import com.obnevio.filterimage.RotateTransformation2
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.obnevio.filterimage.FilterImageView
import com.obnevio.scannable.databinding.AmscLayoutCertificateResultMultiPageBinding

class CertificateResultImageAdapter(
    val mContext: Context,
    private val containerA4Width: Double,
    private val containerA4Height: Double,
    var showSlogan: Boolean,
    var waterMark: Drawable? = null
) :
    RecyclerView.Adapter<CertificateResultImageAdapter.CertificateResultImageHolder>() {
    /**
     * Pages to show; null counts as an empty list in getItemCount, and positions index straight
     * into it.
     */
    var mCertificateImageList: ArrayList<Image>? = null

    inner class CertificateResultImageHolder(val binding: AmscLayoutCertificateResultMultiPageBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Gives the page container, the watermark layer and the optional annotation image the same
     * pixel size, with fractional sizes truncated by toInt. If the container or the watermark
     * layer lacks FrameLayout params, the method stops there and the later views keep their old
     * size. The annotation image's params are cast without a check, so its parent must supply
     * FrameLayout params.
     */
    private fun initContainerA4(width: Double,
                                height: Double,
                                container: LinearLayout?,
                                preView: RelativeLayout?,
                                bottomImg: ImageView?
    ) {
        val layoutParams1 = container?.layoutParams as? FrameLayout.LayoutParams ?: return
        layoutParams1.width = width.toInt()
        layoutParams1.height = height.toInt()
        container.layoutParams = layoutParams1
        val layoutParams2 = preView?.layoutParams as? FrameLayout.LayoutParams?: return
        layoutParams2.width = width.toInt()
        layoutParams2.height = height.toInt()
        preView.layoutParams = layoutParams2
        if (bottomImg != null) {
            val layoutParams3 = bottomImg.layoutParams as FrameLayout.LayoutParams
            layoutParams3.width = width.toInt()
            layoutParams3.height = height.toInt()
            bottomImg.layoutParams = layoutParams3
        }
    }

    /**
     * Sizes the photo frame as a fixed fraction of the page width, with the height derived from
     * that width: a 1000 px page gives a 438 by 276 px frame, or 276 by 438 for a portrait bitmap.
     * If the frame's params are not LinearLayout params, it returns before the frame is made
     * visible.
     */
    private fun initPicParams(containerA4Width: Double, imageLayout: RelativeLayout?, bitmap: Bitmap?) {
        val picParams = imageLayout?.layoutParams as? LinearLayout.LayoutParams ?: return
        var picWidth = (containerA4Width * 0.4380952380952381).toInt()
        var picHeight = (picWidth / 1.5862068965517242).toInt()
        // portrait bitmaps get the picture's width and height swapped
        if (bitmap != null && bitmap.height > bitmap.width) {
            val tempWidth = picWidth
            picWidth = picHeight
            picHeight = tempWidth
        }
        picParams.width = picWidth
        picParams.height = picHeight
        imageLayout.layoutParams = picParams
        imageLayout.visibility = View.VISIBLE
    }

    /**
     * Reapplies the image's stored filter type and strength; the progress is divided by 100, so a
     * stored 75 is passed as 0.75. Does nothing if firstPic is not a FilterImageView.
     */
    private fun setImgFilter(holder: CertificateResultImageHolder, image: Image) {
        val filterImgView = holder.binding.firstPic as? FilterImageView ?: return
        filterImgView.setCurrentFilterType(image.filterType)
        filterImgView.setProgress(image.filterProgress / 100f)
    }

    override fun getItemCount(): Int {
        return if (mCertificateImageList?.size == null) {
            0
        } else {
            mCertificateImageList!!.size
        }
    }

    override fun onBindViewHolder(holder: CertificateResultImageHolder, position: Int) {
        initContainerA4(containerA4Width, containerA4Height, holder.binding.containerA4, holder.binding.containerWaterMark, holder.binding.ivAnnotateResult)
        // The tag on firstContainer remembers which Image this holder last loaded, so rebinding
        // the same Image (compared with equals) skips the Glide request and only refreshes the
        // filter.
        mCertificateImageList?.get(position)?.let {image ->
            if (holder.binding.firstContainer.tag == null || holder.binding.firstContainer.tag != image) {
                holder.binding.firstContainer.tag = image
                // Both the memory cache and the disk cache are bypassed, so every new load decodes
                // and rotates the file afresh.
                Glide.with(mContext).asBitmap().load(MagicFileHelper.getImageToShow(image))
                    .apply(
                        RequestOptions()
                            .transform(RotateTransformation2(image.rotation.toFloat()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                    )
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false lets Glide pass the failure on to the target as usual.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
                            return false
                        }

                        // Returning true tells Glide the resource was handled, so Glide does not
                        // set it on firstPic itself. The bitmap reaches the view only through
                        // setShadowResourceBitmap, after the frame has been sized for its
                        // orientation.
                        override fun onResourceReady(
                            resource: Bitmap?,
                            model: Any?,
                            target: Target<Bitmap>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            initPicParams(containerA4Width, holder.binding.firstContainer, resource)
                            holder.binding.firstPic.setShadowResourceBitmap(resource)
                            setImgFilter(holder, image)
                            return true
                        }

                    })
                    .into(holder.binding.firstPic)
            } else {
                // Same Image as before: the bitmap is already shown, so only a changed filter
                // needs to be reflected.
                setImgFilter(holder, image)
            }
        }
        // Assigned on every bind so that a null waterMark clears any drawable left over from a
        // recycled row.
        holder.binding.ivWaterMark.background = waterMark

        holder.binding.containerQRCode.visibility = if (showSlogan) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateResultImageHolder {
        val binding: AmscLayoutCertificateResultMultiPageBinding = AmscLayoutCertificateResultMultiPageBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return CertificateResultImageHolder(binding)
    }

}
