/*
 * Shows one captured Image, rotated by its stored rotation, and lets the user crop it in
 * ScanActivity or ask for a retake. A crop reply for request 852 replaces the held image and
 * redraws it. Back and toolbar navigation return the current image under RESULT_CODE_IMAGE, and
 * retake returns RESULT_CODE_REMAKE with no image. Callers must read the image from
 * EXTRA_RESULT_CODE_CROP_OR_REMAKE, not from EXTRA_IMAGE.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.Toolbar
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.BetterFragmentActivity
import com.scanlibrary.ScanActivity
import com.obnevio.selroria.EventTracker
import com.obnevio.scannable.R
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import app.logging.LogForest

class CropOrRemakeActivity : BetterFragmentActivity(), View.OnClickListener {

    companion object {
        /**
         * Request code that the companion launcher uses, so callers match replies against it.
         */
        const val REQUEST_CODE_CROP_OR_REMAKE = 1000

        /**
         * Custom result codes rather than RESULT_OK, so the caller tells "keep this image" apart
         * from "retake".
         */
        const val RESULT_CODE_IMAGE = 1001
        const val RESULT_CODE_REMAKE = 1002

        const val EXTRA_IMAGE = "EXTRA_IMAGE"
        const val EXTRA_RESULT_CODE_CROP_OR_REMAKE = "EXTRA_RESULT_CODE_CROP_OR_REMAKE"



        /**
         * The event is tracked after the launch call, each time this is used.
         */
        fun startActivityForResult(context: Activity, image: Image) {
            val intent = Intent(context, CropOrRemakeActivity::class.java)
            intent.putExtra(EXTRA_IMAGE, image)
            context.startActivityForResult(intent, REQUEST_CODE_CROP_OR_REMAKE)
            EventTracker.track("certi", "enter_mid_results", "")
        }
    }


    /**
     * Null when the launch intent lacks the extra, in which case loadImage draws nothing.
     */
    private var mImage: Image? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_crop_or_remake)
        initToolbarUI()
        mImage = intent.getParcelableExtra<Image?>(EXTRA_IMAGE)
        findViewById<LinearLayout>(R.id.amsc_crop_or_remake_crop).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_crop_or_remake_remake).setOnClickListener(this)
        loadImage()

    }

    private fun initToolbarUI() {
        findViewById<Toolbar>(R.id.yx_item_toolbar).setNavigationOnClickListener {
            exit()
        }
    }

    /**
     * The memory cache is skipped, so each load reads from Glide's disk cache or the file. The
     * image's rotation is applied to the view itself, not to the bitmap.
     */
    private fun loadImage() {
        mImage?.run {
            val requestBuilder: RequestBuilder<Drawable> = Glide.with(this@CropOrRemakeActivity).load(MagicFileHelper.getImageFile(this))
            requestBuilder.apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
            requestBuilder.into(findViewById<ImageView>(R.id.ivImage))
            findViewById<ImageView>(R.id.ivImage).rotation = this.rotation.toFloat()

        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 852
                && resultCode == Activity.RESULT_OK) {
            // If the reply lacks the extra, mImage becomes null, so loadImage leaves the old
            // picture on screen while exit would then return null.
            mImage = data?.getParcelableExtra<Image>(EXTRA_IMAGE)
            loadImage()
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "magic - ###### CertificateResultCropActivity onActivityResult")
            }
        }
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Back returns the current image as a result instead of cancelling.
     */
    override fun onBackPressed() {
        exit()
    }

    public fun exit() {
        val intent = Intent()
        intent.putExtra(EXTRA_RESULT_CODE_CROP_OR_REMAKE, mImage)
        // RESULT_CODE_IMAGE is sent even when the user never cropped, so the caller receives the
        // unchanged image.
        setResult(RESULT_CODE_IMAGE, intent)
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.amsc_crop_or_remake_crop -> {
                EventTracker.track("certi", "click_crop", "")
                // ScanActivity gets the image under EXTRA_IMAGE plus the certificate flag. The 852
                // request code must match the check in onActivityResult.
                val intent = Intent(this, ScanActivity::class.java)
                intent.putExtra(EXTRA_IMAGE, mImage)
                intent.putExtra("EXTRA_FROM_CERTIFICATE", true)
                startActivityForResult(intent, 852)
            }
            R.id.amsc_crop_or_remake_remake -> {
                EventTracker.track("certi", "click_retake", "")
                // Retake sends an empty intent, so no image comes back with this code.
                val intent = Intent()
                setResult(RESULT_CODE_REMAKE, intent)
                finish()
            }
        }

    }
}
