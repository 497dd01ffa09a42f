/*
 * Adapts a list of images for a share screen in three layouts: a normal card per image, a
 * certificate split-page card per image, or one certificate merge-page card that holds up to three
 * images. isCertMode and certPageMode decide both the item count and the view type, and each
 * layout's resource ID doubles as its view type. Binding loads each bitmap with Glide with both
 * caches off, hands it to a FilterImageView, then applies the image's stored filter. Clicks toggle
 * entries in mSelectedItems and report through ShareImageListener. updateA4Size and
 * changeSloganState change shared fields and then rebind every row.
 */
package com.evernote.android.multishotcamera.magic.share

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Bitmap
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.databinding.AmscListItemShareBinding
import com.evernote.android.multishotcamera.magic.CertPageMode
import com.obnevio.filterimage.RotateTransformation2
import com.evernote.android.multishotcamera.magic.ShareWaterMarkABGroup
import com.evernote.android.multishotcamera.magic.ShareWaterMarkABTest
import com.evernote.android.multishotcamera.util.GlideUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.UiUtil
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.obnevio.filterimage.FilterImageView
import com.obnevio.scannable.databinding.AmscLayoutCertificateResultMultiPageBinding
import com.obnevio.scannable.databinding.AmscLayoutCertificateResultOnePageBinding

import com.bumptech.glide.request.target.Target

import app.logging.LogForest

import com.bumptech.glide.load.DataSource
import com.evernote.R

/**
 * 分享列表Adapter
 */
class ShareImageAdapter(
    var mActivity: Activity, var isCertMode: Boolean, var certPageMode: CertPageMode?,
    var showSlogan: Boolean, var mWaterMarkDrawable: WaterMarkDrawable?,
    var containerA4Width: Double, var containerA4Height: Double, var certificateType: CertificateType?,
    var mListener: ShareImageListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with itemCount in bindNormalHolder: a lone normal card fills the width, while
     * several cards wrap their content.
     */
    private val singleCount = 1
    /**
     * Merge-page mode always shows exactly one row, whatever the size of imageList, because that
     * row draws the whole list.
     */
    private val certOnePageModeItemCount = 1

    /**
     * Public and replaceable by callers; getItemCount and every binder read it at bind time, so a
     * change shows only after a notify call.
     */
    var imageList = ArrayList<Image>(0)
    /**
     * Selection is tested with contains, so Image equality decides membership; each click handler
     * adds or removes entries here before calling updateSelectedState.
     */
    var mSelectedItems = ArrayList<Image>()

    // 各布局的资源ID，同时作为ViewType使用
    private val layoutCertOnePage = R.layout.amsc_layout_certificate_result_one_page
    private val layoutCertMultiPage = R.layout.amsc_layout_certificate_result_multi_page
    private val layoutNormalShare = R.layout.amsc_list_item_share

    /**
     * 20dp in pixels, used only for the full-width single picture in initFirstPicParams, where it
     * is taken off both sides.
     */
    private val padding = ViewUtil.dpToPixels(mActivity, 20f).toDouble()

    //普通模式最大宽高
    private val mScreenWidth: Int by lazy { UiUtil.getScreenWidth(mActivity) }
    /**
     * Lazy because it needs the screen width from the activity; for a 1080 px screen this gives
     * 1080 × 250 / 375 = 720.
     */
    private val maxItemWidth: Float by lazy { mScreenWidth * 250f / 375f }
    /**
     * Keeps a fixed 250:380 width-to-height ratio; with a maxItemWidth of 720 this gives 720 × 380
     * / 250 = 1094.4, which becomes 1094 when used.
     */
    private val maxItemHeight: Float by lazy { maxItemWidth * 380f / 250f }

    // 水印的AB实验数据
    private val waterMarkABGroup = ShareWaterMarkABTest.getTestGroup()

    /**
     * updateSelectedState is called after every selection toggle in all three layouts. showPaywall
     * is called only from a click on the normal card's QR container, and only for test group C.
     */
    interface ShareImageListener {
        fun updateSelectedState()
        fun showPaywall()
    }

    /**
     * 普通模式 ViewHolder
     */
    inner class ImageViewHolder(val binding: AmscListItemShareBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * 证件模式 单页 ViewHolder
     */
    inner class CertificateOnePageImageHolder(val binding: AmscLayoutCertificateResultOnePageBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * 证件模式 多页 ViewHolder
     */
    inner class CertificateMultiPageImageHolder(val binding: AmscLayoutCertificateResultMultiPageBinding) :
        RecyclerView.ViewHolder(binding.root)

    /**
     * Merge-page mode gives a single row; split-page and normal mode give one row per image. If
     * certPageMode is null in cert mode, neither cert check matches and the normal layout is used.
     */
    override fun getItemCount(): Int {
        if (isCertOnePageMode()) {
            return certOnePageModeItemCount
        }
        return imageList.size
    }

    /**
     * The position is ignored, so every row in an adapter shares one type. Split-page is checked
     * first, though the two cert checks cannot both be true because certPageMode holds one value.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            isCertMultiPageMode() -> layoutCertMultiPage
            isCertOnePageMode() -> layoutCertOnePage
            else -> layoutNormalShare
        }
    }

    /**
     * The row always gets imageList[position]. In merge-page mode position is always 0, so the
     * first image is passed, but that binder reads the whole imageList and the image argument goes
     * unused.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val image: Image = imageList[position]
        when (holder) {
            is ImageViewHolder -> /*普通模式*/ bindNormalHolder(holder, image)
            is CertificateMultiPageImageHolder ->/*证件模式 多页*/ bindCertMultiPageImageHolder(holder, image)
            is CertificateOnePageImageHolder -> /*证件模式 单页*/ bindCertOnePageImageHolder(holder, image)
        }
    }

    /**
     * viewType is one of the three layout IDs from getItemViewType; any other value falls through
     * to the normal card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            layoutCertMultiPage -> {
                val binding = AmscLayoutCertificateResultMultiPageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                viewHolder = CertificateMultiPageImageHolder(binding)
            }
            layoutCertOnePage -> {
                val binding = AmscLayoutCertificateResultOnePageBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                viewHolder = CertificateOnePageImageHolder(binding)
            }
            else -> {
                val binding = AmscListItemShareBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                viewHolder = ImageViewHolder(binding)
            }
       }
       return viewHolder
    }

    /**
     * 绑定证件模式多页ViewHolder
     * @param holder
     * @param image
     */
    private fun bindCertMultiPageImageHolder(holder: CertificateMultiPageImageHolder, image: Image) {
        val item = holder.itemView
        initContainerA4(
            containerA4Width, containerA4Height, holder.binding.contentLayout,
            holder.binding.leftPanel, holder.binding.firstPageImage
        )
        // The panel's tag holds the Image last loaded into it. If it equals this image, the bitmap
        // is already in the view, so only the filter is applied again. The panel is then not
        // resized, because initPicParams runs only when a new bitmap arrives.
        if (holder.binding.rightPanel.tag != null && holder.binding.rightPanel.tag == image) {
            setImgFilter(holder.binding.certificateImage, image)
        } else {
            // The tag is set before the load starts, so a rebind during the load does not start a
            // second request for the same image.
            holder.binding.rightPanel.tag = image
            // Both caches are off, so each load reads the file again. The rotation transform turns
            // the bitmap by the image's stored rotation before it arrives.
            Glide.with(item.context)
                .asBitmap()
                .load(MagicFileHelper.getImageToShow(image))
                .apply(RequestOptions().transform(RotateTransformation2(image.rotation.toFloat())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(object : RequestListener<Bitmap?> {
                    // Returning false lets Glide pass the failure on to the target as usual.
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    // Returning true tells Glide the resource is handled, so the target does not
                    // set it. The bitmap reaches the view only through setShadowResourceBitmap
                    // below, and the filter is applied after it.
                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The right panel is sized from the decoded bitmap, so a portrait bitmap
                        // gets a swapped width and height.
                        initPicParams(
                            containerA4Width,
                            holder.binding.rightPanel,
                            resource
                        )
                        holder.binding.certificateImage.setShadowResourceBitmap(resource)
                        setImgFilter(holder.binding.certificateImage, image)
                        return true
                    }
                })
                .into(holder.binding.certificateImage)
        }
        // The watermark drawable, which may be null, is set as the second page's background on
        // every bind.
        holder.binding.secondPageImage.background = mWaterMarkDrawable
        if (showSlogan) {
            holder.binding.divider.visibility = View.VISIBLE
        } else {
            holder.binding.divider.visibility = View.GONE
        }
        holder.binding.topImage.visibility = View.VISIBLE
        // The check mark reflects this single image's membership in mSelectedItems, so recycled
        // rows show the right state.
        holder.binding.topImage.isSelected = mSelectedItems.contains(image)
        // The listener captures this bind's image, and a rebind replaces it, so a recycled row
        // never toggles its old image.
        holder.binding.contentLayout.setOnClickListener {
            if (mSelectedItems.contains(image)) {
                mSelectedItems.remove(image)
                holder.binding.topImage.isSelected = false
            } else {
                if (!mSelectedItems.contains(image)) {
                    mSelectedItems.add(image)
                    holder.binding.topImage.isSelected = true
                }
            }
            // 刷新选中数量
            mListener.updateSelectedState()
        }
    }

    /**
     * 绑定证件模式单页ViewHolder
     * @param holder
     * @param image
     */
    private fun bindCertOnePageImageHolder(holder: CertificateOnePageImageHolder, image: Image) {
        // Logs the mode and certificate type at each merge-page bind, but only when that log level
        // is enabled.
        val logger = LogForest
        if (logger.isLoggable(4, null)) {
            logger.log(
                4, null, null,
                "magic - bindCertOnePageImageHolder certPageMode:$certPageMode,certificateType:$certificateType"
            )
        }
        // 初始化默认隐藏预览
        holder.binding.firstContainer.visibility = View.GONE
        // All three containers start hidden; only the init calls in the when below make the needed
        // ones visible again, so unused slots stay hidden on a recycled row.
        holder.binding.secondContainer.visibility = View.GONE
        holder.binding.thirdContainer.visibility = View.GONE

        // 初始化预览容器的宽高
        initContainerA4(
            containerA4Width, containerA4Height, holder.binding.contentLayout,
            holder.binding.leftPanel, holder.binding.firstPageImage
        )
        // The certificate type decides how many slots are sized and shown: two for ID, household,
        // driver's licence and bank card, three for vehicle, and one for any other type or null.
        when (certificateType) {
            CertificateType.ID, CertificateType.HOUSEHOLD, CertificateType.DRIVERS, CertificateType.BANKCARD -> {
                initFirstPicParams(holder.binding.firstContainer, containerA4Width)
                initSecondPicParams(holder.binding.secondContainer, containerA4Width)
            }
            CertificateType.VEHICLE -> {
                initFirstPicParams(holder.binding.firstContainer, containerA4Width)
                initSecondPicParams(holder.binding.secondContainer, containerA4Width)
                initThirdPicParams(holder.binding.thirdContainer, containerA4Width)
            }
            else -> {
                //其他类型目前都是单张
                initFirstPicParams(holder.binding.firstContainer, containerA4Width)
            }
        }
        // Images go into whichever slots imageList.size picks, even where that differs from the
        // number of slots shown above.
        reloadImageViews(holder)
        if (showSlogan) {
            holder.binding.divider.visibility = View.VISIBLE
        } else {
            holder.binding.divider.visibility = View.GONE
        }
        holder.binding.secondPageImage.background = mWaterMarkDrawable
        // 设置选中状态
        holder.binding.topImage.visibility = View.VISIBLE
        // The mark shows only when every image of the list is selected. With an empty imageList,
        // containsAll is true, so it shows as selected.
        holder.binding.topImage.isSelected = mSelectedItems.containsAll(imageList)
        // 点击时切换全部图片的选中状态
        holder.binding.contentLayout.setOnClickListener {
            // The toggle is all-or-nothing. It removes every image of the list, or adds them all.
            // Images that are already selected are not added again.
            if (mSelectedItems.containsAll(imageList)) {
                mSelectedItems.removeAll(imageList)
                holder.binding.topImage.isSelected = false
            } else {
                if (!mSelectedItems.containsAll(imageList)) {
                    mSelectedItems.addAll(imageList.filterNot { mSelectedItems.contains(it) })
                    holder.binding.topImage.isSelected = true
                }
            }
            // 刷新选中数量
            mListener.updateSelectedState()
        }
    }

    /**
     * 绑定普通模式的ViewHolder
     * @param holder
     * @param image
     */
    private fun bindNormalHolder(holder: ImageViewHolder, image: Image) {
        val layoutParams = holder.itemView.layoutParams
        if (layoutParams is RecyclerView.LayoutParams) {
            // itemCount here is imageList.size, because merge-page mode never uses this holder.
            // For example, one image gives MATCH_PARENT, and two images give WRAP_CONTENT.
            layoutParams.width = if (itemCount == singleCount) ViewGroup.LayoutParams.MATCH_PARENT else ViewGroup.LayoutParams.WRAP_CONTENT
        }
        //限制图片最大高度和最大宽度
        holder.binding.amscExportItemImage.maxWidth = maxItemWidth.toInt()
        // The override limits the decoded size to 720 × 1094 on a 1080 px screen. Memory and disk
        // caching are turned off on the shared GlideUtil.options.
        Glide.with(holder.binding.amscExportItemImage)
            .asBitmap()
            .load(MagicFileHelper.getImageToShow(image))
            .apply(GlideUtil.options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).override(maxItemWidth.toInt(), maxItemHeight.toInt()))
            .listener(object : RequestListener<Bitmap?> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>,
                    isFirstResource: Boolean
                ): Boolean {
                    return false
                }

                // As in the cert loaders, returning true keeps Glide from setting the bitmap
                // itself. setShadowResourceBitmap gives it to the view, and the filter is applied
                // after.
                override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean
                ): Boolean {
                    holder.binding.amscExportItemImage.setShadowResourceBitmap(
                        resource
                    )
                    setImgFilter(holder.binding.amscExportItemImage, image)
                    return true
                }
            })
            .into(holder.binding.amscExportItemImage)
        // This is set on every bind, so a recycled card never keeps another image's selection
        // mark.
        holder.binding.amscExportItemSelect.isSelected = mSelectedItems.contains(image)
        holder.binding.ivWaterMark.background = mWaterMarkDrawable
        if (showSlogan) {
            holder.binding.containerQRCode.visibility = View.VISIBLE
            // The QR container is scaled by the test group's scale value, which was read once when
            // the adapter was built.
            holder.binding.containerQRCode.scaleX = waterMarkABGroup.scale
            holder.binding.containerQRCode.scaleY = waterMarkABGroup.scale
            // 删除二维码 释放入口同樣添加AB
            if (ShareWaterMarkABTest.getTestGroup() == ShareWaterMarkABGroup.GROUP_C) {
                holder.binding.deleteWaterMarkImg.visibility = View.VISIBLE
            } else {
                holder.binding.deleteWaterMarkImg.visibility = View.GONE
            }
        } else {
            holder.binding.containerQRCode.visibility = View.GONE
        }
        // The listener is set even when the container is hidden. It opens the paywall only for
        // group C, and other groups do nothing.
        holder.binding.containerQRCode.setOnClickListener {
            // 点击添加 AB
            if (waterMarkABGroup == ShareWaterMarkABGroup.GROUP_C) {
                mListener.showPaywall()
            }
        }
        // This toggles a single image: it is removed if present and added if absent. The check
        // mark changes to match, and then the listener is told.
        holder.binding.amscExportItemContainer.setOnClickListener {
            if (mSelectedItems.contains(image)) {
                mSelectedItems.remove(image)
                holder.binding.amscExportItemSelect.isSelected = false
            } else {
                if (!mSelectedItems.contains(image)) {
                    mSelectedItems.add(image)
                    holder.binding.amscExportItemSelect.isSelected = true
                }
            }
            // 刷新选中数量
            mListener.updateSelectedState()
        }
    }

    /**
     * This sets the content layout, left panel and first page image to the same width and height,
     * with each Double value truncated by toInt. If contentLayout is null or its params are not
     * FrameLayout params, the method returns before the panel and image are touched.
     */
    private fun initContainerA4(
        width: Double, height: Double, contentLayout: LinearLayout?,
        leftPanel: RelativeLayout?, firstPageImage: ImageView?
    ) {
        contentLayout ?: return
        val layoutParams = contentLayout.layoutParams as? FrameLayout.LayoutParams ?: return
        layoutParams.width = width.toInt()
        layoutParams.height = height.toInt()
        contentLayout.layoutParams = layoutParams

        // A null or non-FrameLayout leftPanel stops here, so firstPageImage keeps its old size.
        leftPanel ?: return
        val leftParams = leftPanel.layoutParams as? FrameLayout.LayoutParams ?: return
        leftParams.width = width.toInt()
        leftParams.height = height.toInt()
        leftPanel.layoutParams = leftParams

        firstPageImage?.let {
            // This cast is unchecked, so the image's parent must give it FrameLayout params.
            val params = it.layoutParams as FrameLayout.LayoutParams
            params.width = width.toInt()
            params.height = height.toInt()
            it.layoutParams = params
        }
    }

    private fun initFirstPicParams(rightCard: RelativeLayout?, containerWidth: Double) {
        rightCard ?: return
        // The parent of each slot must be a LinearLayout, because this cast is unchecked.
        val params = rightCard.layoutParams as LinearLayout.LayoutParams
        when (certificateType) {
            CertificateType.ID, CertificateType.HOUSEHOLD, CertificateType.DRIVERS, CertificateType.BANKCARD, CertificateType.VEHICLE -> {
                // Worked example: with containerWidth 1000, width = 438, and height = 438 /
                // 1.5862068965517242 ≈ 276.1, which becomes 276.
                params.width = (0.4380952380952381 * containerWidth).toInt()
                params.height = (params.width / 1.5862068965517242).toInt()
            }
            else -> {
                // 其他类型默认全屏
                params.width = (containerWidth - 2 * padding).toInt()
                // Worked example: with containerWidth 1000 and padding 60, width = 1000 − 120 =
                // 880, and height = 880 / 0.7070707070707071 ≈ 1244.6, which becomes 1244.
                params.height = (params.width / 0.7070707070707071).toInt()
            }
        }
        rightCard.layoutParams = params
        rightCard.visibility = View.VISIBLE
    }

    /**
     * The width and height are the same as for a card slot in initFirstPicParams, but they are
     * swapped when the bitmap is taller than it is wide. A null bitmap keeps the landscape size.
     */
    private fun initPicParams(containerWidth: Double, rightCard: RelativeLayout?, bitmap: Bitmap?) {
        rightCard ?: return
        val params = rightCard.layoutParams as? LinearLayout.LayoutParams ?: return
        var width = (0.4380952380952381 * containerWidth).toInt()
        var height = (width / 1.5862068965517242).toInt()
        // 竖图时交换宽高
        if (bitmap != null && bitmap.height > bitmap.width) {
            // Example: with containerWidth 1000, the 438 × 276 size becomes 276 × 438 for a
            // portrait bitmap.
            val exchangeHeight = height
            height = width
            width = exchangeHeight
        }
        params.width = width
        params.height = height
        rightCard.layoutParams = params
        rightCard.visibility = View.VISIBLE
    }

    /**
     * This gives the second slot the same size as a card-type first slot, for example 438 × 276 at
     * a containerWidth of 1000, and makes it visible.
     */
    private fun initSecondPicParams(leftCard: RelativeLayout?, containerWidth: Double) {
        leftCard ?: return
        val params = leftCard.layoutParams as LinearLayout.LayoutParams
        params.width = (0.4380952380952381 * containerWidth).toInt()
        params.height = (params.width / 1.5862068965517242).toInt()
        leftCard.layoutParams = params
        leftCard.visibility = View.VISIBLE
    }

    /**
     * This gives the same size and visibility to the third slot, which only the vehicle type uses.
     */
    private fun initThirdPicParams(leftCard: RelativeLayout?, containerWidth: Double) {
        leftCard ?: return
        val params = leftCard.layoutParams as LinearLayout.LayoutParams
        params.width = (0.4380952380952381 * containerWidth).toInt()
        params.height = (params.width / 1.5862068965517242).toInt()
        leftCard.layoutParams = params
        leftCard.visibility = View.VISIBLE
    }

    /**
     * 是否是证件模式拆分页模式
     * @return
     */
    private fun isCertMultiPageMode(): Boolean {
        // This is true only in cert mode with split pages. A null certPageMode gives false.
        return isCertMode && certPageMode == CertPageMode.SPLIT_PAGE
    }

    /**
     * 是否是证件模式合并模式
     * @return
     */
    private fun isCertOnePageMode(): Boolean {
        // This is true only in cert mode with merged pages. A null certPageMode gives false.
        return isCertMode && certPageMode == CertPageMode.MERGE_PAGE
    }


    /**
     * 刷新所有的图片View
     */
    private fun reloadImageViews(holder: CertificateOnePageImageHolder) {
        // Images map in list order to the first, second and third containers. A list of any other
        // size, empty or larger than three, loads nothing and only logs an error.
        when (imageList.size) {
            3 -> {
                val firstImage = imageList[0]
                glideLoadImage(firstImage, holder.binding.firstContainer, holder.binding.certificateImage)
                val secondImage = imageList[1]
                glideLoadImage(secondImage, holder.binding.secondContainer, holder.binding.thirdPanelImage)
                val thirdImage = imageList[2]
                glideLoadImage(thirdImage, holder.binding.thirdContainer, holder.binding.fourthPanelImage)
            }
            2 -> {
                val firstImage = imageList[0]
                glideLoadImage(firstImage, holder.binding.firstContainer, holder.binding.certificateImage)
                val secondImage = imageList[1]
                glideLoadImage(secondImage, holder.binding.secondContainer, holder.binding.thirdPanelImage)

            }
            1 -> {
                val firstImage = imageList[0]
                glideLoadImage(firstImage, holder.binding.firstContainer, holder.binding.certificateImage)
            }
            else -> {
                // Nothing is loaded in this case, so the slots keep whatever bitmaps they already
                // showed.
                val logger = LogForest
                if (logger.isLoggable(6, null)) {
                    logger.log(6, null, null, "magic - ##### error mCertificateImageList.size = ${imageList.size}")
                }
            }
        }
    }


    /**
     * This works the same way as the split-page loader. The panel's tag remembers the Image last
     * loaded, so a rebind with the same image only applies the filter again. A null contentImage
     * skips both loading and logging.
     */
    private fun glideLoadImage(image: Image, panel: RelativeLayout, contentImage: FilterImageView?) {
        contentImage ?: return
        // The match uses ==, so Image equality decides whether the image is reloaded.
        if (panel.tag != null && panel.tag == image) {
            setImgFilter(contentImage, image)
        } else {
            panel.tag = image
            Glide.with(contentImage.context)
                .asBitmap()
                .load(MagicFileHelper.getImageToShow(image))
                .apply(RequestOptions().transform(RotateTransformation2(image.rotation.toFloat())).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .listener(object : RequestListener<Bitmap?> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap?>,
                        isFirstResource: Boolean
                    ): Boolean = false

                    override fun onResourceReady(
                        resource: Bitmap?,
                        model: Any?,
                        target: Target<Bitmap?>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning true below keeps Glide from setting the bitmap itself, so it
                        // reaches the view only through this call.
                        contentImage.setShadowResourceBitmap(resource)
                        setImgFilter(contentImage, image)
                        return true
                    }
                })
                .into(contentImage)
        }
        // This logs the rotation and the calling thread's name on every call, whether or not a
        // load started.
        val logger = LogForest
        if (logger.isLoggable(3, null)) {
            logger.log(3, null, null, "magic - #######rotation = :${image.rotation} ,,,,," + Thread.currentThread().name)
        }
    }

    /**
     * This applies the image's saved filter to the view and does nothing when the view is null.
     * Every loader calls it after a new bitmap arrives, and also when it skips reloading.
     */
    fun setImgFilter(
        filterImageView: FilterImageView?,
        image: Image
    ) {
        filterImageView?.run {
            setCurrentFilterType(image.filterType)
            // The stored progress is divided by 100 for the view, so 50 becomes 0.5.
            setProgress(image.filterProgress / 100f)
        }
    }

    /**
     * The new size is stored first so that the full rebind from notifyDataSetChanged reads it when
     * it resizes the containers.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateA4Size(containerA4Width: Double, containerA4Height: Double) {
        this.containerA4Width = containerA4Width
        this.containerA4Height = containerA4Height
        this.notifyDataSetChanged()
    }

    /**
     * The flag is stored before notifyDataSetChanged, so every rebound row shows or hides its
     * divider or QR container to match.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun changeSloganState(showSlogan: Boolean) {
        this.showSlogan = showSlogan
        this.notifyDataSetChanged()
    }
}
