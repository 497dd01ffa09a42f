/*
 * Shows the captured certificate photos on a preview page with A4 proportions, and renders that
 * page into one saved image. onViewCreated restores the crop flag and calls initView. initView
 * waits for containerParent to be laid out, sizes the A4 box and one to three photo slots by the
 * activity's certificateType, then loads the photos from the activity's mCertificateImageList. The
 * hosting CertificateResultBaseActivity owns that list, and the list is read again on every call.
 * getMergeBitmap picks a merge routine by the same certificateType and uses containerA4Width and
 * containerA4Height from that layout pass. The crop buttons send a photo to ScanActivity, and
 * refreshUI swaps in the cropped photo by guid.
 */
package com.evernote.android.multishotcamera.magic

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.evernote.android.multishotcamera.CertificateType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.util.ImageMerge
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.ViewUtil
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.scanlibrary.ScanActivity
import com.obnevio.ocr.base.BaseFragment
import com.obnevio.scannable.R

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import kotlinx.android.synthetic.main.amsc_fragment_certificate_result.*

import app.logging.LogForest

import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeoutException

/**
 * Almost every method casts activity to CertificateResultBaseActivity, so any other host throws a
 * ClassCastException.
 */
class CertificateResultFragment : BaseFragment(), View.OnClickListener {

    /**
     * Given in dp and turned into pixels inside initView's runnable; the A4 box keeps this gap on
     * both sides of the dimension it is fitted to.
     */
    private var margin = 40f
    /**
     * Pixel inset set from 20dp in onViewCreated; it stays 0.0 until then and is used by the
     * full-page slot and by mergeBitmapOne.
     */
    private var padding = 0.0

    /**
     * Pixel size of the A4 preview box, both 0.0 until initView's posted runnable runs; the merge
     * methods pass these, truncated to Int, to ImageMerge as the output page size.
     */
    var containerA4Width: Double = 0.0
    var containerA4Height: Double = 0.0

    /**
     * Null when no watermark text is set; createWaterAndSloganBitmap merges it only when it is
     * non-null.
     */
    private var waterMark: Drawable? = null

    /**
     * Controls the crop buttons; it comes from the arguments on first creation and from saved
     * state after recreation.
     */
    private var isFromCrop: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.amsc_fragment_certificate_result, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saved so a recreated fragment restores the same crop-button visibility from the bundle.
        outState.putBoolean(SAVE_INSTANCE_ISFROM_CROP, isFromCrop)
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before initView, whose posted runnable uses padding for the full-page slot
        // width.
        padding = ViewUtil.dpToPixels(requireContext(), 20f).toDouble()

        firstCrop.setOnClickListener(this)
        secondCrop.setOnClickListener(this)
        thirdCrop.setOnClickListener(this)

        if (savedInstanceState != null) {
            isFromCrop = savedInstanceState.getBoolean(SAVE_INSTANCE_ISFROM_CROP)
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ${"########## savedInstanceState != null ${requireActivity().javaClass.name}"}")
            }
        } else {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ${"########## savedInstanceState ===== null ${requireActivity().javaClass.name}"}")
            }

            // The non-null assertion throws when there are no arguments; newInstance always
            // supplies them.
            isFromCrop = arguments?.getBoolean(EXTRA_FROM_CROP)!!
        }

        initView()

        // The slogan follows the stored "WATER_MARK_SWITCH" preference and is shown when it was
        // never set.
        changeSloganState(MagicPref.getBoolean(requireContext(), "WATER_MARK_SWITCH", true))
    }

    private fun initView() {

        // All slots start hidden; the init*PicParams calls in the posted runnable reveal only the
        // slots the certificate type uses.
        firstContainer?.visibility = View.GONE
        secondContainer?.visibility = View.GONE
        thirdContainer?.visibility = View.GONE

        if (isFromCrop) {
            firstCrop?.visibility = View.VISIBLE
            secondCrop?.visibility = View.VISIBLE
            thirdCrop?.visibility = View.VISIBLE
        } else {
            firstCrop?.visibility = View.GONE
            secondCrop?.visibility = View.GONE
            thirdCrop?.visibility = View.GONE
        }


        // Posted so containerParent has been measured; before layout its width and height are zero
        // and the A4 box would get no usable size.
        containerParent?.post(object : Runnable {
            override fun run() {
                // Shadows the margin field with its pixel value; for example, 40dp at density 3
                // gives 120px.
                val margin = ViewUtil.dpToPixels(requireContext(), margin).toDouble()

                // A4 aspect ratio is 210 / 297
                if (containerParent?.width!! * 1.0 / containerParent?.height!! > 210.0 / 297.0) {
                    // Fit in height
                    containerA4Height = containerParent?.height!! - 2 * margin
                    // A parent wider than A4 is bounded by height; for example, a 1200x1000 parent
                    // with a 120px margin gives a height of 760 and a width of about 537.4.
                    containerA4Width = containerA4Height * (210.0 / 297.0)
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "magic - ${"####### containerA4 >>>>>>width: $containerA4Width height: $containerA4Height"}")
                    }
                } else {
                    // Fit in width
                    containerA4Width = containerParent?.width!! - 2 * margin
                    // For example, a 1080x1920 parent has ratio 0.5625, below 0.707; with a 120px
                    // margin the width is 840 and the height is 840 / 0.70707, about 1188.
                    containerA4Height = containerA4Width / (210.0 / 297.0)
                    if (LogForest.isLoggable(Log.DEBUG, null)) {
                        LogForest.log(Log.DEBUG, null, null, "magic - ${"####### containerA4 <<<<<<<width: $containerA4Width height: $containerA4Height"}")
                    }
                }
                // Each of the three overlay views gets the box size, so the watermark layer and
                // the annotate result cover the preview page exactly.
                initContainerA4(containerA4Width, containerA4Height)

                // Card types get two card slots, VEHICLE gets three and every other type one
                // full-page slot; getMergeBitmap uses the same mapping, so the preview and the
                // merged output have the same slot count.
                when ((activity as CertificateResultBaseActivity).certificateType) {
                    CertificateType.ID,
                    CertificateType.HOUSEHOLD,
                    CertificateType.DRIVERS,
                    CertificateType.BANKCARD -> {
                        initFirstPicParams(containerA4Width)
                        initSecondPicParams(containerA4Width)
                    }

                    CertificateType.VEHICLE -> {
                        initFirstPicParams(containerA4Width)
                        initSecondPicParams(containerA4Width)
                        initThirdPicParams(containerA4Width)
                    }

                    else -> initFirstPicParams(containerA4Width)
                }
                // Images load only after the slots are sized; reloadImageViews picks views by list
                // size, not by type.
                reloadImageViews()

            }
        })

    }

    /**
     * Replaces each list entry whose guid matches the cropped image and reloads every slot for
     * each match; null is ignored, and with no match nothing changes or reloads.
     */
    fun refreshUI(cropImage: Image?) {
        val contentActivity = (activity as CertificateResultBaseActivity)
        val imageList = contentActivity.mCertificateImageList

        if (cropImage == null) {
            return
        }

        imageList.forEachIndexed { index, image ->
            if (cropImage.guid == image.guid) {
                // refresh
                imageList[index] = cropImage


                reloadImageViews()
            }
        }


    }


    /**
     * Redraws the slots from the activity's mCertificateImageList, the same source every other
     * method reads.
     */
    fun refreshList(imageList: ArrayList<Image>) {
        reloadImageViews()
    }

    /**
     * Decodes the first image at full size, has ImageMerge place it on a page of the A4 box size
     * with padding, then saves it with or without the overlays; returns the saved path, or null
     * when the file path or the merge result is null; the list must not be empty.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    private fun mergeBitmapOne(isIncludeWaterAndSlogan: Boolean): String? {
        val contentActivity = (activity as CertificateResultBaseActivity)

        val imageList = contentActivity.mCertificateImageList

        val bitmapSrc: Bitmap

        val image1 = imageList[0]
        val imageFile1 = MagicFileHelper.getImageFile(image1)

        val imagePath1 = imageFile1.path

        if (imagePath1 != null) {
            bitmapSrc = decodeBitmap(imagePath1)
        } else {
            return null
        }

        val mergeBitmap = ImageMerge.mergeBitmapOne(
            bitmapSrc,
            containerA4Width.toInt(),
            containerA4Height.toInt(),
            padding
        )



        if (mergeBitmap != null) {
            val imagePath =
                if (isIncludeWaterAndSlogan) createWaterAndSloganBitmap(mergeBitmap) else ImageMerge.saveImage(
                    mergeBitmap
                ).path
            // The merged pixels are already written to a file, and only the path is returned, so
            // the bitmap is released here.
            mergeBitmap.recycle()
            return imagePath
        }
        return null
    }

    /**
     * Same flow as mergeBitmapOne with the first two list entries and no padding argument; the
     * list must hold at least two images, or the index throws.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    private fun mergeBitmapTwo(isIncludeWaterAndSlogan: Boolean): String? {
        val contentActivity = (activity as CertificateResultBaseActivity)


        val bitmapSrcFirst: Bitmap
        val bitmapSrcSecond: Bitmap

        val imageList = contentActivity.mCertificateImageList

        val image1 = imageList[0]
        val imageFile1 = MagicFileHelper.getImageFile(image1)
        val imagePath1 = imageFile1.path
        if (imagePath1 != null) {
            bitmapSrcFirst = decodeBitmap(imagePath1)
        } else {
            return null
        }
        val image2 = imageList[1]
        val imageFile2 = MagicFileHelper.getImageFile(image2)
        val imagePath2 = imageFile2.path
        if (imagePath2 != null) {
            bitmapSrcSecond = decodeBitmap(imagePath2)
        } else {
            return null
        }
        val mergeBitmap = ImageMerge.certMergeBitmapTwo(
            bitmapSrcFirst,
            bitmapSrcSecond,
            containerA4Width.toInt(),
            containerA4Height.toInt()
        )
        if (mergeBitmap != null) {
            val imagePath =
                if (isIncludeWaterAndSlogan) createWaterAndSloganBitmap(mergeBitmap) else ImageMerge.saveImage(
                    mergeBitmap
                ).path
            mergeBitmap.recycle()
            return imagePath
        }
        return null
    }


    /**
     * Same flow with the first three entries, for the three-slot VEHICLE layout; fewer than three
     * images makes the index throw.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    private fun mergeBitmapThree(isIncludeWaterAndSlogan: Boolean): String? {
        val contentActivity = (activity as CertificateResultBaseActivity)


        val bitmapSrcFirst: Bitmap
        val bitmapSrcSecond: Bitmap
        val bitmapSrcThird: Bitmap

        val imageList = contentActivity.mCertificateImageList

        val image1 = imageList[0]
        val imageFile1 = MagicFileHelper.getImageFile(image1)
        val imagePath1 = imageFile1.path

        if (imagePath1 != null) {
            bitmapSrcFirst = decodeBitmap(imagePath1)
        } else {
            return null
        }

        val image2 = imageList[1]
        val imageFile2 = MagicFileHelper.getImageFile(image2)
        val imagePath2 = imageFile2.path
        if (imagePath2 != null) {
            bitmapSrcSecond = decodeBitmap(imagePath2)
        } else {
            return null
        }
        val image3 = imageList[2]
        val imageFile3 = MagicFileHelper.getImageFile(image3)
        val imagePath3 = imageFile3.path
        if (imagePath3 != null) {
            bitmapSrcThird = decodeBitmap(imagePath3)
        } else {
            return null
        }
        val mergeBitmap = ImageMerge.certMergeBitmapThree(
            bitmapSrcFirst,
            bitmapSrcSecond,
            bitmapSrcThird,
            containerA4Width.toInt(),
            containerA4Height.toInt()
        )
        if (mergeBitmap != null) {
            val imagePath =
                if (isIncludeWaterAndSlogan) createWaterAndSloganBitmap(mergeBitmap) else ImageMerge.saveImage(
                    mergeBitmap
                ).path
            mergeBitmap.recycle()
            return imagePath
        }
        return null
    }

    private fun initContainerA4(w: Double, h: Double) {
        val containerA4Params = containerA4.layoutParams as FrameLayout.LayoutParams
        containerA4Params.width = w.toInt()
        containerA4Params.height = h.toInt()
        containerA4.layoutParams = containerA4Params

        val waterMarkParams = containerWaterMark.layoutParams as FrameLayout.LayoutParams
        waterMarkParams.width = w.toInt()
        waterMarkParams.height = h.toInt()
        containerWaterMark.layoutParams = waterMarkParams

        val annotateParams = ivAnnotateResult.layoutParams as FrameLayout.LayoutParams
        annotateParams.width = w.toInt()
        annotateParams.height = h.toInt()
        ivAnnotateResult.layoutParams = annotateParams
    }

    /**
     * Card types get a card-shaped slot; for example, w = 840 gives a width of 344 and a height of
     * 344 / 1.5926 = 216. Other types get the page width minus padding on both sides at A4
     * proportions; for example, 840 minus 2 × 60 = 720 wide and about 1018 high.
     */
    private fun initFirstPicParams(w: Double) {
        val certificateType = (activity as CertificateResultBaseActivity).certificateType
        val params = firstContainer?.layoutParams as LinearLayout.LayoutParams
        when (certificateType) {
            CertificateType.ID,
            CertificateType.HOUSEHOLD,
            CertificateType.DRIVERS,
            CertificateType.BANKCARD,
            CertificateType.VEHICLE -> {
                // card-sized slot
                params.width = (w * 0.4095238095238095).toInt()
                params.height = (params.width / 1.5925925925925926).toInt()
            }

            else -> {
                // full-width slot with the A4 aspect ratio
                params.width = (w - 2 * padding).toInt()
                params.height = (params.width / (210.0 / 297.0)).toInt()
            }
        }
        firstContainer?.layoutParams = params
        firstContainer?.visibility = View.VISIBLE

    }

    /**
     * Always card-shaped whatever the type; initView calls it only for the card types and VEHICLE.
     */
    private fun initSecondPicParams(w: Double) {
        val params = secondContainer.layoutParams as LinearLayout.LayoutParams
        params.width = (w * 0.4095238095238095).toInt()
        params.height = (params.width / 1.5925925925925926).toInt()
        secondContainer?.layoutParams = params
        secondContainer?.visibility = View.VISIBLE

    }

    private fun initThirdPicParams(w: Double) {
        val params = thirdContainer.layoutParams as LinearLayout.LayoutParams
        params.width = (w * 0.4095238095238095).toInt()
        params.height = (params.width / 1.5925925925925926).toInt()
        thirdContainer?.layoutParams = params
        thirdContainer?.visibility = View.VISIBLE

    }

    /**
     * Chooses views by list size; a size outside 1 to 3 only logs an error and leaves every slot
     * empty.
     */
    private fun reloadImageViews() {
        val contentActivity = (activity as CertificateResultBaseActivity)
        val imageList = contentActivity.mCertificateImageList


        when (imageList.size) {
            1 -> {
                glideLoadImage(imageList[0], firstPic)
            }
            2 -> {
                glideLoadImage(imageList[0], firstPic)
                glideLoadImage(imageList[1], secondPic)
            }
            3 -> {
                glideLoadImage(imageList[0], firstPic)
                glideLoadImage(imageList[1], secondPic)
                glideLoadImage(imageList[2], thirdPic)
            }
            else -> if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "magic - ${"##### error mCertificateImageList.size = ${imageList.size}"}")
            }
        }
    }

    /**
     * Skips Glide's memory cache on each load but caches on disk; the stored rotation is applied
     * to the ImageView itself, not to the loaded pixels.
     */
    private fun glideLoadImage(image: Image, imageView: ImageView) {
        Glide.with(this).load(
            MagicFileHelper.getImageFile(image)
        ).apply(
            RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL)
        )
            .into(imageView)

        if (LogForest.isLoggable(Log.DEBUG, null)) {
            LogForest.log(Log.DEBUG, null, null, "magic - ${"#######rotation = :${image.rotation} ,,,,,${Thread.currentThread().name}"}")
        }
        imageView.rotation = image.rotation.toFloat()
    }

    /**
     * The visibility set here is what createWaterAndSloganBitmap checks, so this switch also
     * decides whether the slogan goes into the merged image.
     */
    fun changeSloganState(isChecked: Boolean) {

        if (isChecked) {
            SloganHelper.getSlogan(resources, object : SloganHelper.CallBack {
                override fun onResourceReady(bitmap: Bitmap?) {
                    // The callback can arrive after the view is gone, when the synthetic sloganImg
                    // is null.
                    sloganImg?.setImageBitmap(bitmap)
                }
            })
            sloganImg?.visibility = View.VISIBLE
        } else {
            sloganImg?.visibility = View.GONE
        }
    }


    /**
     * Layers the watermark first and the slogan on top. Each layer is applied only when it is
     * present and its ImageMerge call returns non-null; otherwise the earlier bitmap is kept. The
     * result is saved and its path returned.
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun createWaterAndSloganBitmap(bitmapResult: Bitmap): String {
        var mergeBitmap = bitmapResult
        //check watermark
        if (waterMark != null) {
            // The watermark is drawn at the bitmap's full size, so it spans the whole merged image
            // and not just the preview.
            val watermarkBitmap = ImageMerge.drawableToBitmap(
                waterMark!!,
                mergeBitmap.width,
                mergeBitmap.height
            )
            val mergeWaterMarkBitmap =
                ImageMerge.mergeWaveMarkBitmap(watermarkBitmap, mergeBitmap)
            if (mergeWaterMarkBitmap != null) {
                mergeBitmap = mergeWaterMarkBitmap
            }
        }

        //check slogan
        if (sloganImg.visibility == View.VISIBLE) {
            // Fetched synchronously, unlike the callback in changeSloganState, because the slogan
            // must be merged before the image is saved.
            val sloganSync = SloganHelper.getSloganSync(resources)
            if (sloganSync != null) {
                val mergeSloganBitmap =
                    ImageMerge.mergeSloganBitmap(
                        requireContext(),
                        sloganSync,
                        mergeBitmap
                    )
                if (mergeSloganBitmap != null) {
                    mergeBitmap = mergeSloganBitmap
                }
            }
        }
        val imagePath = ImageMerge.saveImage(mergeBitmap).path
        return imagePath
    }

    fun setWaterMarkText(waterMarkStr: String?) {
        // Null or empty text clears the watermark; the same drawable becomes the ivWaterMark
        // background, so the preview matches what gets merged.
        waterMark = if (waterMarkStr == null || !waterMarkStr.isNotEmpty()) {
            null
        } else {
            WaterMarkDrawable(requireContext(), waterMarkStr)
        }
        ivWaterMark?.background = waterMark

    }

    /**
     * @param isIncludeWaterAndSlogan whether the watermark and the slogan are merged into the result image
     */
    @Throws(InterruptedException::class, ExecutionException::class, TimeoutException::class)
    fun getMergeBitmap(isIncludeWaterAndSlogan: Boolean = true): String? {
        // Reads containerA4Width and containerA4Height indirectly, so call it only after
        // initView's posted layout pass; before that the page size is zero.
        when ((activity as CertificateResultBaseActivity).certificateType) {
            CertificateType.ID,
            CertificateType.HOUSEHOLD,
            CertificateType.DRIVERS,
            CertificateType.BANKCARD -> return mergeBitmapTwo(isIncludeWaterAndSlogan)
            CertificateType.VEHICLE ->
                return mergeBitmapThree(isIncludeWaterAndSlogan)
            else -> return mergeBitmapOne(isIncludeWaterAndSlogan)
        }
    }

    /**
     * The image is picked by which crop button was tapped; an id matching none of the three adds
     * no EXTRA_IMAGE.
     */
    override fun onClick(v: View?) {
        val contentActivity = (activity as CertificateResultBaseActivity)
        val imageList = contentActivity.mCertificateImageList

        val intent = Intent(activity, ScanActivity::class.java)
        intent.putExtra("EXTRA_FROM_CERTIFICATE", true)

        when (v?.id) {
            R.id.firstCrop -> {
                intent.putExtra("EXTRA_IMAGE", imageList[0])
            }
            R.id.secondCrop -> {
                intent.putExtra("EXTRA_IMAGE", imageList[1])
            }
            R.id.thirdCrop -> {
                intent.putExtra("EXTRA_IMAGE", imageList[2])
            }
        }

        // Started through the activity, so request code 852 comes back to the activity's
        // onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(intent, 852)
    }

    /**
     * Holds a result path that arrived while the fragment was not resumed; onResume replays it.
     */
    private var mAnnotateResultPath: String? = null

    fun showAnnotateResult(path: String) {
        if (!isResumed) {
            mAnnotateResultPath = path
            return
        }
        mAnnotateResultPath = null
        // INVISIBLE keeps the page's space in the layout while the annotated image shows in its
        // place.
        containerA4.visibility = View.INVISIBLE
        Glide
            .with(ivAnnotateResult)
            .asDrawable()
            .load(path)
            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
            .into(ivAnnotateResult)
    }

    /**
     * Shows a result saved by showAnnotateResult while paused; that call clears the pending path,
     * so it runs only once.
     */
    override fun onResume() {
        super.onResume()

        if (mAnnotateResultPath != null) {
            showAnnotateResult(mAnnotateResultPath ?: "")
        }
    }

    companion object {

        const val TAG = "CertificateResultFragment"

        private const val SAVE_INSTANCE_CERTIFICATE_LIST = "SAVE_INSTANCE_CERTIFICATE_LIST"
        private const val SAVE_INSTANCE_CERTIFICATE_TYPE = "SAVE_INSTANCE_CERTIFICATE_TYPE"
        private const val SAVE_INSTANCE_ISFROM_CROP = "SAVE_INSTANCE_ISFROM_CROP"
        private const val EXTRA_FROM_CROP = "EXTRA_FROM_CROP"

        /**
         * Stores isFromCrop in the arguments, which onViewCreated reads when there is no saved
         * state.
         */
        fun newInstance(isFromCrop: Boolean) = CertificateResultFragment()
            .apply {
                arguments = Bundle().apply {
                    putBoolean(EXTRA_FROM_CROP,isFromCrop)
                }
            }


    }


    /**
     * The first decodeFile only fills opt with the image bounds; inSampleSize 1 then decodes at
     * full resolution with no downscaling.
     */
    fun decodeBitmap(filePath: String): Bitmap {
        val opt = BitmapFactory.Options()
        opt.inJustDecodeBounds = true
        BitmapFactory.decodeFile(filePath, opt)

        opt.inSampleSize = 1
        opt.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(filePath, opt)
    }

}
