/*
 * Lets the user mark a four-corner region on a bitmap passed in the launch intent, and returns the
 * cropped result to the caller with its longer side capped at 1000 px. start4Result puts the
 * bitmap in the intent and records whether the caller is a PDFActivity. onCreate reads the bitmap
 * back and wires the buttons, and once layout is done it scales the image into the frame and
 * places a starting rectangle on a PolygonView. On complete, CropTask maps the corners to
 * original-bitmap pixels on a background thread and finishes with RESULT_OK. Corner keys 0 to 3
 * are top left, top right, bottom left and bottom right.
 */
package com.evernote.android.multishotcamera.magic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.evernote.android.multishotcamera.util.ESignatureHelper
import com.scanlibrary.PolygonView
import com.scanlibrary.ProgressDialogFragment
import com.scanlibrary.ScanActivity
import com.scanlibrary.SingleButtonDialogFragment
import com.scanlibrary.putBitmapResult
import com.scanlibrary.getBitmapResult
import com.obnevio.scannable.ProfileBaseActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.pdf.PDFActivity
import com.evernote.android.multishotcamera.util.BitmapUtil
import app.logging.LogForest
import java.lang.ref.WeakReference
import kotlin.math.min

class MagicESignatureCropActivity : ProfileBaseActivity() {

    /**
     * Kept so dismissDialog can close the dialog that showProgressDialog opened; each crop
     * replaces it.
     */
    private var progressDialogFragment: ProgressDialogFragment? = null

    /**
     * Uncropped source bitmap from the intent. Rotation replaces it, so CropTask crops whichever
     * version is current.
     */
    private var mOriginalBitmap: Bitmap? = null

    /**
     * Size of the scaled bitmap shown in the image view. setBitmap sets it, and it is used to size
     * the polygon overlay.
     */
    var mHeight: Int = 0

    var mWidth: Int = 0

    /**
     * Runs the crop off the main thread. The activity is held weakly so a closed activity can be
     * collected while the task is still running.
     */
    private class CropTask internal constructor(
        val cropActivity: WeakReference<MagicESignatureCropActivity>,
        val points: Map<Int, PointF>
    ) : AsyncTask<Unit?, Unit?, Bitmap?>() {

        /**
         * Gives null when the activity is gone, finishing or destroyed, so each callback below
         * skips UI work in those cases.
         */
        private val activity: MagicESignatureCropActivity?
            get() = when {
                cropActivity.get() == null || cropActivity.get()!!.isFinishing ||
                    (cropActivity.get() != null && cropActivity.get()!!.isDestroyed) -> null

                else -> cropActivity.get()
            }

        override fun onPreExecute() {
            super.onPreExecute()
            activity?.showProgressDialog(
                activity
                    ?.getString(R.string.amsc_cropping_wait)
            )
        }

        /**
         * Returns null if there is no activity or the crop produced nothing; onPostExecute still
         * passes that null on to exit.
         */
        override fun doInBackground(vararg p0: Unit?): Bitmap? {
            var scannedBitmap: Bitmap? =
                activity?.getScannedBitmap(activity?.mOriginalBitmap, points)
                    ?: return null

            val pw = scannedBitmap!!.width
            val ph = scannedBitmap.height
            // Caps the longer side at 1000 px and keeps the aspect ratio. For 2000 by 1500 the
            // ratio is min(0.5, 0.667) = 0.5, which gives 1000 by 750. A side already under the
            // cap gives a ratio above 1, and min discards it.
            if (pw > RESIZE_SAMPLE_VALUE || ph > RESIZE_SAMPLE_VALUE) {
                val ratio = min(RESIZE_SAMPLE_VALUE / pw, RESIZE_SAMPLE_VALUE / ph)
                val finalWidth = pw * ratio
                val finalHeight = ph * ratio
                val resizedBitmap = with(ESignatureHelper) { scannedBitmap.scaledBitmap(
                    finalWidth.toInt(),
                    finalHeight.toInt()
                ) }
                // The unscaled crop is no longer needed once the resized copy exists.
                scannedBitmap.recycle()
                scannedBitmap = resizedBitmap
            }
            return scannedBitmap
        }

        /**
         * Runs on the main thread. A null result still closes the screen with RESULT_OK but with
         * no bitmap attached.
         */
        override fun onPostExecute(result: Bitmap?) {
            super.onPostExecute(result)
            activity?.dismissDialog()
            activity?.exit(result)
        }
    }

    private fun showProgressDialog(message: String?) {
        progressDialogFragment = ProgressDialogFragment(message)
        progressDialogFragment?.show(
            supportFragmentManager,
            ProgressDialogFragment::class.java.toString()
        )
    }

    /**
     * Allows the dialog to be dismissed even after the activity state has been saved, which can
     * happen when the task finishes while the activity is in the background.
     */
    private fun dismissDialog() {
        progressDialogFragment?.dismissAllowingStateLoss()
    }

    private val scanActivity: MagicESignatureCropActivity
        get() = this

    /**
     * RESULT_OK is also sent when no bitmap exists, so callers must check the intent for one.
     */
    private fun exit(bitmap: Bitmap?) {
        val intent = Intent()
        if (bitmap != null) {
            intent.putBitmapResult(bitmap)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun initView() {
        findViewById<TextView>(R.id.amsc_crop_cancel).setOnClickListener { finish() }
        findViewById<TextView>(R.id.amsc_crop_complete)!!.setOnClickListener {
            // Tracking is skipped when start4Result recorded a PDFActivity as the caller.
            if (!mFromPdf) {
                ESignatureHelper.trackAdd("click_finish")
            }
            val points = findViewById<PolygonView>(R.id.amsc_crop_polygon).points
            // With fewer than four points, the cannot-crop dialog is shown instead of starting the
            // task.
            if (isScanPointsValid(points)) {
                CropTask(WeakReference(scanActivity), points).execute()
            } else {
                showErrorDialog()
            }
        }
        findViewById<ImageView>(R.id.amsc_crop_rotate).setOnClickListener {
            // Rotation replaces the original itself, so cropping and any later rotation use the
            // rotated image. setBitmap then redraws it and resets the polygon.
            mOriginalBitmap = mOriginalBitmap?.let { BitmapUtil.getRotateBitmap(270, it) }
            mOriginalBitmap?.let { setBitmap(it) }
        }
    }

    /**
     * Polygon points are in image-view coordinates, so each one is multiplied by the ratio of
     * original size to view size. A 3000 px wide original in a 1000 px wide view gives scaleX 3,
     * which moves x 200 to 600. Keys 0 to 3 must all be present.
     */
    private fun getScannedBitmap(original: Bitmap?, points: Map<Int, PointF>?): Bitmap? {
        val result = runCatching {
            // These returns leave the whole method, not only the lambda, so the failure logging
            // below runs only when an exception is thrown.
            if (original == null || points == null || points.size < 4) {
                return null
            }
            val scaleX =
                (original.width / findViewById<ImageView>(R.id.amsc_crop_img).width.toFloat())
            val scaleY =
                (original.height / findViewById<ImageView>(R.id.amsc_crop_img).height.toFloat())
            return ScanActivity.getScannedBitmap(
                original,
                points[0]!!.x * scaleX, points[0]!!.y * scaleY,
                points[1]!!.x * scaleX, points[1]!!.y * scaleY,
                points[2]!!.x * scaleX, points[2]!!.y * scaleY,
                points[3]!!.x * scaleX, points[3]!!.y * scaleY
            )
        }
        result.onFailure { error ->
            val logger = LogForest
            if (logger.isLoggable(Log.WARN, null)) {
                logger.log(Log.WARN, null, error, "【ESignature】crop getScannedBitmap onFailure ")
            }
        }
        result.getOrNull()?.let { return it }
        return null
    }

    /**
     * Posted to the frame so its width and height are measured before the image is scaled to fit
     * them.
     */
    private fun setBitmap(original: Bitmap) {
        findViewById<FrameLayout>(R.id.amsc_crop_frame).post {
            findViewById<ImageView>(R.id.amsc_crop_img).setImageBitmap(
                with(ESignatureHelper) { original.scaledBitmap(
                    findViewById<FrameLayout>(R.id.amsc_crop_frame).width,
                    findViewById<FrameLayout>(R.id.amsc_crop_frame).height
                ) }
            )
            // Reads back the displayed bitmap so the overlay matches the scaled size rather than
            // the original's.
            val bitmap =
                (findViewById<ImageView>(R.id.amsc_crop_img)!!.drawable as BitmapDrawable).bitmap
            mWidth = bitmap.width
            mHeight = bitmap.height

            getInitPoints(bitmap) { points ->
                val polygonView = findViewById<PolygonView>(R.id.amsc_crop_polygon)
                polygonView.setPoints(points)
                polygonView.visibility = View.VISIBLE
                val padding = polygonView
                    .resources
                    .getDimension(R.dimen.amsc_crop_padding)
                    .toInt()
                // The overlay is the image size plus padding on every side, centered so its
                // corners line up with the image.
                val layoutParams = FrameLayout.LayoutParams(
                    mWidth + 2 * padding,
                    mHeight + 2 * padding
                )
                layoutParams.gravity = Gravity.CENTER
                findViewById<PolygonView>(R.id.amsc_crop_polygon).layoutParams = layoutParams
                polygonView.invalidate()
            }
        }
    }

    private fun isScanPointsValid(points: Map<Int, PointF>) = points.size == 4

    /*corner points covering the whole bitmap*/
    private fun getOutlinePoints(tempBitmap: Bitmap): Map<Int, PointF> {
        val outlinePoints = mutableMapOf<Int, PointF>()
        outlinePoints[0] = PointF(0f, 0f)
        outlinePoints[1] = PointF(tempBitmap.width.toFloat(), 0f)
        outlinePoints[2] = PointF(0f, tempBitmap.height.toFloat())
        outlinePoints[3] = PointF(tempBitmap.width.toFloat(), tempBitmap.height.toFloat())
        return outlinePoints
    }

    /*initial crop rectangle centered in the image view*/
    private fun getInitPoints(
        tempBitmap: Bitmap,
        onResult: (map: Map<Int, PointF>) -> Unit
    ) {
        findViewById<ImageView>(R.id.amsc_crop_img).post {
            val w =
                findViewById<ImageView>(R.id.amsc_crop_img).width.toFloat()
            val h =
                findViewById<ImageView>(R.id.amsc_crop_img).height.toFloat()
            // The rectangle is 0.5555 of the view width wide, and that width divided by 1.6667
            // tall, centered in the view. In a 900 by 1200 view this gives about 500 by 300, from
            // (200, 450) to (700, 750).
            val sw = w * 0.5555f
            val sh = sw / 1.6667f
            val sx = (w - sw) / 2
            val ex = sw + sx
            val sy = (h - sh) / 2
            val ey = sh + sy
            val points = ArrayList<PointF>()
            points.add(PointF(sx, sy)) //top left
            points.add(PointF(ex, sy)) //top right
            points.add(PointF(sx, ey)) //bottom left
            points.add(PointF(ex, ey)) //bottom right
            onResult.invoke(orderedValidEdgePoints(tempBitmap, points))
        }
    }

    /*check point validity*/
    private fun orderedValidEdgePoints(
        tempBitmap: Bitmap,
        pointFS: List<PointF>
    ): Map<Int, PointF> {
        // If the polygon view rejects the ordered shape, the corners of the whole bitmap are used
        // instead.
        var pointFMap = findViewById<PolygonView>(R.id.amsc_crop_polygon)
            .getOrderedPoints(pointFS)
        if (!findViewById<PolygonView>(R.id.amsc_crop_polygon).isValidShape(pointFMap)) {
            pointFMap = getOutlinePoints(tempBitmap)
        }
        return pointFMap
    }

    private fun showErrorDialog() {
        val singleButtonDialogFragment = SingleButtonDialogFragment(
            R.string.amsc_ok,
            getString(R.string.amsc_cantCrop),
            getString(R.string.amsc_cantCrop_title),
            true
        )
        singleButtonDialogFragment.show(
            supportFragmentManager,
            SingleButtonDialogFragment::class.java.toString()
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_crop)

        val extras = intent
        // If the intent holds no bitmap, the method returns before wiring the buttons or drawing,
        // so the screen stays empty.
        mOriginalBitmap = extras.getBitmapResult()
        if (mOriginalBitmap == null) {
            return
        }
        initView()
        // Posted so the image view is laid out before setBitmap measures it.
        findViewById<ImageView>(R.id.amsc_crop_img).post { setBitmap(mOriginalBitmap!!) }
    }

    companion object {

        /**
         * Request code that start4Result uses; the caller matches it when the result arrives.
         */
        const val REQUEST_CODE = 1
        private const val RESIZE_SAMPLE_VALUE = 1000f

        /**
         * Lives in the companion, so it applies to every instance until start4Result sets it
         * again.
         */
        private var mFromPdf = false

        @JvmStatic
        fun start4Result(activity: Activity?, bitmap: Bitmap?) {
            // Launch is skipped silently for a missing, finishing or destroyed caller, or for a
            // null bitmap.
            if (activity == null || activity.isDestroyed || activity.isFinishing) {
                return
            }
            if (bitmap == null) {
                return
            }
            val intent = Intent(activity, MagicESignatureCropActivity::class.java)
            intent.putBitmapResult(bitmap)
            mFromPdf = activity is PDFActivity
            activity.startActivityForResult(intent, REQUEST_CODE)
        }
    }
}
