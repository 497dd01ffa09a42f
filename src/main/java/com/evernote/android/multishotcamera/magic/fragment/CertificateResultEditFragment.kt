/*
 * Lays out a certificate result preview inside an A4-proportioned box. Once the parent is
 * measured, it sizes the box and one to three picture slots, chosen by the host activity's
 * certificate type. It then loads the activity's shared mCertificateImageList into those slots
 * with Glide, applying each image's rotation and filter. The same list feeds a horizontally paged
 * RecyclerView adapter used in split-page mode, where snapping to a page updates the page label
 * and current index. Public setters for filters, slogan, watermark, page mode and annotate result
 * store state here and push it to the adapter.
 */
package com.evernote.android.multishotcamera.magic.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

import app.logging.LogForest

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.CertPageMode
import com.evernote.android.multishotcamera.magic.CertificateResultBaseActivity
import com.obnevio.filterimage.RotateTransformation2
import com.evernote.android.multishotcamera.magic.adapter.CertificateResultImageAdapter
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.obnevio.filterimage.FilterImageBean
import com.obnevio.filterimage.FilterImageView
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R
import com.obnevio.scannable.ScanTracker
import com.obnevio.scannable.idscan.IdScanCropActivity

/**
 * The host activity must be a CertificateResultBaseActivity, because the layout block, onClick,
 * refreshList and setCurrentSelectedFilterList all cast to it and would throw otherwise.
 */
class CertificateResultEditFragment : BaseFragment(), View.OnClickListener {

    /**
     * Built at field initialisation and reused by both the RecyclerView and
     * pagerSnapHelper.findSnapView, so snap lookups query the same manager that lays out the
     * pages.
     */
    private val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
    /**
     * Gap in dp kept on each side of the A4 box inside containerParent; it is converted to pixels
     * only inside the posted layout block.
     */
    private var margin = 28f
    /**
     * 20dp in pixels, set in onViewCreated before initView. Only the single-slot branch of
     * initFirstPicParams reads it, to inset the full-page image.
     */
    private var padding = 0.0
    /**
     * Pixel size of the A4 box, which stays 0.0 until the posted layout block in initView has run.
     */
    var containerA4Width = 0.0
    var containerA4Height = 0.0
    /**
     * Last snapped page index, written only by setPageNum in split mode.
     */
    private var mCurrentPosition = 0
    private var showSlogan = true
    private var waterMark: Drawable? = null
    /**
     * Annotate result path held back while the fragment is not resumed; onResume replays it.
     */
    private var mAnnotateResultPath: String? = null
    var multiPageAdapter: CertificateResultImageAdapter? = null
    var mCertPageMode: CertPageMode = CertPageMode.MERGE_PAGE

    companion object {
        const val TAG = "CertificateResultEditFragment"

        fun newInstance(): CertificateResultEditFragment {
            return CertificateResultEditFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.amsc_fragment_certificate_result_edit, container, false)
    }

    override fun onResume() {
        super.onResume()
        // showAnnotateResult clears this field once it actually loads the image, so the replay
        // happens once.
        mAnnotateResultPath?.let { showAnnotateResult(it) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Set before initView so the value exists by the time the posted layout block calls
        // initFirstPicParams.
        padding = ViewUtil.dpToPixels(requireContext(), 20f).toDouble()
        initView()
        // 默认显示二维码
        changeSloganState(true)
    }

    private fun initView() {
        // All slots start hidden; the init*PicParams calls below reveal only the slots the
        // certificate type uses.
        view?.findViewById<RelativeLayout>(R.id.firstContainer)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.secondContainer)?.visibility = View.GONE
        view?.findViewById<RelativeLayout>(R.id.thirdContainer)?.visibility = View.GONE
        view?.findViewById<FilterImageView>(R.id.firstPic)?.setOnClickListener(this)
        view?.findViewById<FilterImageView>(R.id.secondPic)?.setOnClickListener(this)
        view?.findViewById<FilterImageView>(R.id.thirdPic)?.setOnClickListener(this)

        // Posting waits until containerParent has been laid out, so its width and height are real
        // values rather than zero.
        view?.findViewById<FrameLayout>(R.id.containerParent)?.post {
            // This local 28dp value shadows the 20dp field of the same name within this block.
            val padding = ViewUtil.dpToPixels(requireContext(), margin).toDouble()
            val containerParentRatio = 1.0 * requireView().findViewById<FrameLayout>(R.id.containerParent).width / requireView().findViewById<FrameLayout>(R.id.containerParent).height

            // 0.7070707070707071: A4 width / height
            if (containerParentRatio > 0.7070707070707071) {
                // A parent wider than the A4 proportion is limited by height. For example, with a
                // 1000x1200 px parent and 56 px padding, the ratio is 0.833, the height is
                // 1200-112=1088 and the width is 1088*0.70707≈769.3.
                containerA4Height = requireView().findViewById<FrameLayout>(R.id.containerParent).height - 2 * padding
                containerA4Width = containerA4Height * 0.7070707070707071
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "magic - " + "####### containerA4 >>>>>>width: " + containerA4Width + " height: " + containerA4Height)
                }
            } else {
                // A parent narrower than A4 is limited by width. For example, with a 700x1200 px
                // parent and 56 px padding, the width is 700-112=588 and the height is
                // 588/0.70707≈831.6.
                containerA4Width = requireView().findViewById<FrameLayout>(R.id.containerParent).width - 2 * padding
                containerA4Height = containerA4Width / 0.7070707070707071
                if (LogForest.isLoggable(Log.DEBUG, null)) {
                    LogForest.log(Log.DEBUG, null, null, "magic - " + "####### containerA4 <<<<<<<width: " + containerA4Width + " height: " + containerA4Height)
                }
            }
            initContainerA4(containerA4Width, containerA4Height)
            // ID, HOUSEHOLD, DRIVERS and BANKCARD get two small slots, VEHICLE gets three, and
            // every other type gets one full-page slot.
            when ((activity as CertificateResultBaseActivity).certificateType) {
                CertificateType.ID, CertificateType.HOUSEHOLD, CertificateType.DRIVERS, CertificateType.BANKCARD-> {
                    initFirstPicParams(containerA4Width)
                    initSecondPicParams(containerA4Width)
                }
                CertificateType.VEHICLE -> {
                    initFirstPicParams(containerA4Width)
                    initSecondPicParams(containerA4Width)
                    initThirdPicParams(containerA4Width)
                }
                else -> {
                    initFirstPicParams(containerA4Width)
                }
            }
            // Images load only after the slots have their final sizes.
            reloadImageViews()
            // The snap helper settles each fling on exactly one page, which the scroll listener
            // then reads as the current page.
            val pagerSnapHelper = PagerSnapHelper()
            pagerSnapHelper.attachToRecyclerView(view?.findViewById(R.id.rv_multi_page))
            view?.findViewById<RecyclerView>(R.id.rv_multi_page)?.layoutManager = linearLayoutManager
            // The adapter copies the current size, slogan flag and watermark at construction.
            // Later changes reach it only through the setters that assign its fields.
            multiPageAdapter = CertificateResultImageAdapter(requireContext(), containerA4Width, containerA4Height, showSlogan, waterMark)
            view?.findViewById<RecyclerView>(R.id.rv_multi_page)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                @SuppressLint("SetTextI18n")
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // The listener reacts only once scrolling has fully stopped, and only in split
                    // mode; in merge mode the page label is left alone.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mCertPageMode == CertPageMode.SPLIT_PAGE) {
                        try {
                            // This return leaves only the listener callback; with no snapped child
                            // there is nothing to update.
                            val snapView = pagerSnapHelper.findSnapView(linearLayoutManager) ?: return
                            val adapter = multiPageAdapter ?: return
                            // getChildAdapterPosition can return -1 while items are changing,
                            // which the range check below filters out.
                            val snapPosition = recyclerView.getChildAdapterPosition(snapView)
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - " + "snapPosition:$snapPosition")
                            }
                            if (snapPosition >= 0 && snapPosition < adapter.itemCount) {
                                if (LogForest.isLoggable(Log.INFO, null)) {
                                    LogForest.log(Log.INFO, null, null, "magic - " + "setPageNum snapPosition:$snapPosition")
                                }
                                setPageNum(snapPosition)
                            }
                        } catch (t: Throwable) {
                            // A failure here is logged and swallowed so scrolling keeps working;
                            // the page label simply stays as it was.
                            if (LogForest.isLoggable(Log.ERROR, null)) {
                                LogForest.log(Log.ERROR, null, null, "magic - " + "cert result split rv onScrollStateChanged exception:$t")
                            }
                        }
                    }
                }
            })
            // The adapter gets the activity's own list reference, so edits to image objects in
            // that list are seen by the adapter after a notify.
            view?.findViewById<RecyclerView>(R.id.rv_multi_page)?.adapter = multiPageAdapter?.apply {
                mCertificateImageList = (activity as CertificateResultBaseActivity).mCertificateImageList
            }
        }
    }

    private fun initSecondPicParams(containerA4Width: Double) {
        // The cast assumes the slot's parent in the layout is a LinearLayout; any other parent
        // type throws ClassCastException.
        val secondRelativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.secondContainer).layoutParams as LinearLayout.LayoutParams
        // Width is a fixed fraction of the A4 width, and height is derived from the width. For
        // example, a width of 769 gives 769*0.4381≈336.9, truncated to 336, and a height of
        // 336/1.5862≈211.8, truncated to 211.
        secondRelativeLayoutParams.width = (containerA4Width * 0.4380952380952381).toInt()
        secondRelativeLayoutParams.height = (secondRelativeLayoutParams.width / 1.5862068965517242).toInt()
        view?.findViewById<RelativeLayout>(R.id.secondContainer)?.layoutParams = secondRelativeLayoutParams
        view?.findViewById<RelativeLayout>(R.id.secondContainer)?.visibility = View.VISIBLE
    }

    private fun initFirstPicParams(containerA4Width: Double) {
        val firstRelativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.firstContainer).layoutParams as LinearLayout.LayoutParams
        // The multi-slot types share the small-slot size used by the second and third slots; every
        // other type gets one image at A4 proportion.
        when ((activity as CertificateResultBaseActivity).certificateType) {
            CertificateType.ID, CertificateType.HOUSEHOLD, CertificateType.DRIVERS,
            CertificateType.BANKCARD, CertificateType.VEHICLE -> {
                firstRelativeLayoutParams.width = (containerA4Width * 0.4380952380952381).toInt()
                firstRelativeLayoutParams.height = (firstRelativeLayoutParams.width / 1.5862068965517242).toInt()
            }
            else -> {
                // Example: with an A4 width of 769 and padding of 40 px, the width is 769-80=689
                // and the height is 689/0.70707≈974.4, truncated to 974.
                firstRelativeLayoutParams.width = (containerA4Width - 2 * padding).toInt()
                firstRelativeLayoutParams.height = (firstRelativeLayoutParams.width / 0.7070707070707071).toInt()
            }
        }
        view?.findViewById<RelativeLayout>(R.id.firstContainer)?.layoutParams = firstRelativeLayoutParams
        view?.findViewById<RelativeLayout>(R.id.firstContainer)?.visibility = View.VISIBLE
    }

    private fun initThirdPicParams(containerA4Width: Double) {
        // Same formula as the first and second small slots, so all three small slots are the same
        // size.
        val thirdRelativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.thirdContainer).layoutParams as LinearLayout.LayoutParams
        thirdRelativeLayoutParams.width = (containerA4Width * 0.4380952380952381).toInt()
        thirdRelativeLayoutParams.height = (thirdRelativeLayoutParams.width / 1.5862068965517242).toInt()
        view?.findViewById<RelativeLayout>(R.id.thirdContainer)?.layoutParams = thirdRelativeLayoutParams
        view?.findViewById<RelativeLayout>(R.id.thirdContainer)?.visibility = View.VISIBLE
    }

    private fun reloadImageViews() {
        val imageList = (activity as CertificateResultBaseActivity).mCertificateImageList

        // The slot count comes from the certificate type while the loads come from the list size,
        // and the two are not checked against each other. A visible slot with no matching image
        // stays empty, and a size of 0 or more than 3 loads nothing.
        when (imageList.size) {
            1 -> {
                glideLoadImage(imageList[0], requireView().findViewById(R.id.firstPic))
            }
            2 -> {
                glideLoadImage(imageList[0], requireView().findViewById(R.id.firstPic))
                glideLoadImage(imageList[1], requireView().findViewById(R.id.secondPic))
            }
            3 -> {
                glideLoadImage(imageList[0], requireView().findViewById(R.id.firstPic))
                glideLoadImage(imageList[1], requireView().findViewById(R.id.secondPic))
                glideLoadImage(imageList[2], requireView().findViewById(R.id.thirdPic))
            }
            else -> {
                if (LogForest.isLoggable(Log.ERROR, null)) {
                    LogForest.log(Log.ERROR, null, null, "magic - " + "##### error mCertificateImageList.size = ${imageList.size}")
                }
            }
        }
    }

    private fun glideLoadImage(image: Image, view: FilterImageView) {
        activity?.let {
            // The application context ties the request to the app rather than this activity. With
            // memory and disk caching off, every load rereads the file, so edits saved to the same
            // path show up.
            Glide.with(it.application)
                    .asBitmap()
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(RequestOptions()
                            .transform(RotateTransformation2(image.rotation.toFloat()))
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE))
                    .listener(object : RequestListener<Bitmap> {
                        // Returning false lets Glide run its normal failure handling on the
                        // target.
                        override fun onLoadFailed(e: GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, isFirstResource: Boolean): Boolean = false

                        // Returning true stops Glide from setting the bitmap on the view itself.
                        // Instead the view takes it as its shadow source and applies the stored
                        // filter. Progress is kept as 0 to 100 and passed as a fraction, so 75
                        // becomes 0.75.
                        override fun onResourceReady(resource: Bitmap?, model: Any?, target: com.bumptech.glide.request.target.Target<Bitmap>?, dataSource: com.bumptech.glide.load.DataSource?, isFirstResource: Boolean): Boolean {
                            if (LogForest.isLoggable(Log.INFO, null)) {
                                LogForest.log(Log.INFO, null, null, "magic - " + "glideLoadImage onResourceReady")
                            }
                            view.setShadowResourceBitmap(resource)
                            view.setCurrentFilterType(image.filterType)
                            view.setProgress(image.filterProgress.toFloat() / 100)
                            return true
                        }
                    }).into(view)

            // This runs right after the request is queued, not after the bitmap arrives.
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - " + "#######rotation = :${image.rotation} ,,,,," + Thread.currentThread().name)
            }
        }
    }

    private fun initContainerA4(containerA4Width: Double, containerA4Height: Double) {
        // The content box, watermark layer and annotate-result image all get the same size, so
        // they overlap exactly in their FrameLayout parent.
        val containerA4RelativeLayoutParams = requireView().findViewById<LinearLayout>(R.id.containerA4).layoutParams as FrameLayout.LayoutParams
        containerA4RelativeLayoutParams.width = containerA4Width.toInt()
        containerA4RelativeLayoutParams.height = containerA4Height.toInt()
        requireView().findViewById<LinearLayout>(R.id.containerA4).layoutParams = containerA4RelativeLayoutParams

        val containerWaterMarkRelativeLayoutParams = requireView().findViewById<RelativeLayout>(R.id.containerWaterMark).layoutParams as FrameLayout.LayoutParams
        containerWaterMarkRelativeLayoutParams.width = containerA4Width.toInt()
        containerWaterMarkRelativeLayoutParams.height = containerA4Height.toInt()
        requireView().findViewById<RelativeLayout>(R.id.containerWaterMark).layoutParams = containerWaterMarkRelativeLayoutParams

        val ivAnnotateResultRelativeLayoutParams = requireView().findViewById<ImageView>(R.id.ivAnnotateResult).layoutParams as FrameLayout.LayoutParams
        ivAnnotateResultRelativeLayoutParams.width = containerA4Width.toInt()
        ivAnnotateResultRelativeLayoutParams.height = containerA4Height.toInt()
        requireView().findViewById<ImageView>(R.id.ivAnnotateResult).layoutParams = ivAnnotateResultRelativeLayoutParams
    }

    /**
     * Each slot opens the crop activity with the whole image list and that slot's index; a click
     * from any other view builds no intent.
     */
    override fun onClick(v: View?) {
        // 点击图片进入图片编辑
        val activity = activity ?: return
        val imageList = (activity as CertificateResultBaseActivity).mCertificateImageList
        var intent: Intent? = null
        when (v?.id) {
            R.id.firstPic -> {
                ScanTracker.trackCertiEditAction("click_pic")
                intent = IdScanCropActivity.createIntent(activity, imageList, 0)
            }
            R.id.secondPic -> {
                ScanTracker.trackCertiEditAction("click_pic")
                intent = IdScanCropActivity.createIntent(activity, imageList, 1)
            }
            R.id.thirdPic -> {
                ScanTracker.trackCertiEditAction("click_pic")
                intent = IdScanCropActivity.createIntent(activity, imageList, 2)
            }
        }
        // Because the launch goes through the activity, the crop result goes to the activity's
        // onActivityResult, not to this fragment.
        intent?.putExtra("EXTRA_FROM_CERTIFICATE", true)
        activity.startActivityForResult(intent, 867)
    }

    private fun setPageNum(position: Int) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "setPageNum currentPosition:$position")
        }
        // In merge mode there is no page label to update, so the call only logs.
        if (mCertPageMode == CertPageMode.SPLIT_PAGE) {
            val itemCount = multiPageAdapter?.itemCount ?: 0
            // With an empty adapter, neither the index nor the label changes.
            if (itemCount <= 0) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - " + "setPageNum itemCount=$itemCount return")
                }
                return
            }
            // The label is 1-based; for example, position 2 with 5 items shows "3/5".
            mCurrentPosition = position
            if (position in 0..(itemCount - 1)) {
                requireView().findViewById<TextView>(R.id.tv_muti_page_num).text = "${position + 1}/$itemCount"
            }
        } else {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "setPageNum mCertPageMode:$mCertPageMode return")
            }
        }
    }

    // 分页模式下 mCurrentPosition 随滚动更新
    fun getCurrentIndex(): Int {
        // In merge mode, callers always get index 0, whatever page was last snapped in split mode.
        return if (mCertPageMode == CertPageMode.MERGE_PAGE) {
            0
        } else {
            mCurrentPosition
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshList() {
        // Reloads the slots and hands the adapter the activity's current list again, then redraws
        // every page.
        reloadImageViews()
        multiPageAdapter?.apply {
            mCertificateImageList = (activity as CertificateResultBaseActivity).mCertificateImageList
            notifyDataSetChanged()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setCurrentSelectedFilterList(filterList: List<FilterImageBean>) {
        try {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "setCurrentSelectedFilter filterList:${filterList.size}")
            }
            val activity = activity ?: return
            val imageList = (activity as CertificateResultBaseActivity).mCertificateImageList
            // Filters are matched by guid. An image with no matching bean keeps its filter, and if
            // several beans share a guid, the first one wins.
            imageList.forEach { image ->
                filterList.find { it.guid == image.guid }?.apply {
                    image.filterType = this.filterType
                    image.filterProgress = this.filterProgress
                }
            }
            // The adapter pages and the merge-mode slots are both refreshed, so both views show
            // the new filters.
            multiPageAdapter?.apply {
                mCertificateImageList = imageList
                notifyDataSetChanged()
            }
            reloadImageViews()
        } catch (t: Throwable) {
            // Any failure is logged and swallowed; images already updated before the failure keep
            // their new values.
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - " + "setCurrentSelectedFilterList exception = $t")
            }
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun changeSloganState(isOpen: Boolean) {
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "changeSloganState: $showSlogan")
        }
        // Before the view or adapter exists, the ?. calls skip them and only the flag is stored. A
        // later-built adapter then reads it at construction.
        showSlogan = isOpen
        view?.findViewById<View>(R.id.containerQRCode)?.visibility = if (showSlogan) View.VISIBLE else View.GONE
        multiPageAdapter?.showSlogan = showSlogan
        multiPageAdapter?.notifyDataSetChanged()
    }

    fun setWaterMarkText(text: String?) {
        // A null or empty text removes the watermark. Otherwise one new drawable is shared by the
        // one-page ImageView background and the adapter.
        waterMark = if (!text.isNullOrEmpty()) {
            WaterMarkDrawable(requireContext(), text)
        } else {
            null
        }
        view?.findViewById<ImageView>(R.id.ivWaterMark)?.background = waterMark
        multiPageAdapter?.waterMark = waterMark
        multiPageAdapter?.notifyDataSetChanged()
    }

    fun setPageMode(mode: CertPageMode) {
        // The mode is stored even without a view. When a view exists, only one of the two
        // containers is visible afterwards.
        mCertPageMode = mode
        if (mode == CertPageMode.MERGE_PAGE) {
            view?.findViewById<LinearLayout>(R.id.container_multi_page)?.visibility = View.GONE
            view?.findViewById<FrameLayout>(R.id.container_one_page)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.container_multi_page)?.visibility = View.VISIBLE
            view?.findViewById<FrameLayout>(R.id.container_one_page)?.visibility = View.GONE
            // Entering split mode resets to the first page and its label. requireView throws here
            // if the view has not been created.
            requireView().findViewById<RecyclerView>(R.id.rv_multi_page).scrollToPosition(0)
            setPageNum(0)
        }
    }

    fun showAnnotateResult(path: String) {
        // When called while paused, the path is only stored; onResume loads it later.
        if (!isResumed) {
            mAnnotateResultPath = path
            return
        }
        mAnnotateResultPath = null
        // INVISIBLE keeps the A4 box's layout space, so the annotate image sized in
        // initContainerA4 covers the same area.
        requireView().findViewById<View>(R.id.containerA4).visibility = View.INVISIBLE

        // Glide.with on the view ties the request to that view's lifecycle. With caching off, a
        // new file at the same path is always reread.
        val requestBuilder = Glide.with(requireView().findViewById<ImageView>(R.id.ivAnnotateResult))
                .load(path)
                .apply(RequestOptions()
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
        requestBuilder.into(requireView().findViewById<ImageView>(R.id.ivAnnotateResult))
    }
}
