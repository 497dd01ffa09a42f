/*
 * Shows one collage image full screen and lets the user crop it in ScanActivity (request 852) or
 * mark it up in MagicAnnotateActivity (REQ_ANNOTATE). The edited Image always goes back to the
 * caller with RESULT_OK through exit. All paths share mImage: a crop result replaces it, an
 * erase-file markup rewrites its file names in place on an IO coroutine, and any other markup
 * swaps in a fresh Image built by createNewImage. Each change reloads the view through Glide with
 * both caches off. mImage and mToolFeatureType survive activity recreation through the saved-state
 * bundle.
 */
package com.evernote.android.multishotcamera.magic.puzzle

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import app.logging.LogForest

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R as CameraR
import com.evernote.android.multishotcamera.Rotation
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.fragment.REQ_ANNOTATE
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.BetterFragmentActivity
import com.evernote.util.ActionBarUtils
import com.scanlibrary.ScanActivity
import com.scanlibrary.getColoredFileName
import com.scanlibrary.getEnhanceFileName
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.annotate.MagicAnnotateActivity
import com.obnevio.scannable.toolpage.ToolFeature

import com.evernote.android.bitmap.ImageFormat2

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class PuzzleDetailActivity : BetterFragmentActivity(), View.OnClickListener {


    /**
     * The image being edited. If the launch intent lacks EXTRA_IMAGE it stays null, and markup and
     * saving then return early.
     */
    private var mImage: Image? = null

    /**
     * Only saveNewBitmap adds to this. It is cleared in onDestroy so a late result never reaches a
     * destroyed activity.
     */
    private val mDisposables = CompositeDisposable()

    /**
     * Chooses how a markup result is saved: FEATURE_ERASE_FILE writes into the current Image, any
     * other value or null creates a new Image. create does not set this extra, so it stays null
     * unless the caller adds it.
     */
    private var mToolFeatureType: ToolFeature? = null

    companion object {

        const val EXTRA_IMAGE = "EXTRA_IMAGE"

        /**
         * The caller reads the result Intent's EXTRA_IMAGE after exit, under this same key.
         */
        fun create(context: Context?, image: Image): Intent {
            val intent = Intent(context, PuzzleDetailActivity::class.java)
            intent.putExtra(EXTRA_IMAGE, image)
            return intent
        }
    }

    /**
     * Runs on an RxJava io thread. Moves the annotated file into a new preview file under a new
     * guid, builds the variants the old image had, and deletes the source file.
     */
    private fun createNewImage(filePath: String, oldImage: Image): Image {
        val newImage = Image()
        newImage.guid = UUID.randomUUID().toString()
        newImage.documentGuid = PreviewInfo.documentGuid

        val file = File(filePath)
        val fileName: String = file.path
        // For "/tmp/a.jpg" the extension is "jpg", and the new preview file is created with it.
        val ext = fileName.substringAfterLast(".")
        val outputTime = System.currentTimeMillis()

        // Shadows the String parameter; from here on filePath is the destination preview File.
        val filePath: File = MagicFileHelper.createPreviewFile(this, outputTime, ext)

        // The bytes are read once and reused for the colored and enhanced variants below.
        val bytes = file.readBytes()
        filePath.writeBytes(bytes)

        newImage.show = UiShowType.RAW.name
        MagicPresenter.getInstance(application).buildForRawInfo(newImage, filePath)

        // Variants follow the old image: a colored name is made only if the old image had one. An
        // enhanced variant also switches show to ENHANCE, so it outranks RAW.
        if (oldImage.coloredFileName.isNotEmpty()) {
            val coloredPath = getColoredFileName(bytes)
            newImage.coloredFileName = coloredPath
            MagicPresenter.getInstance(application).buildForColoredInfo(newImage, null)
        }
        if (oldImage.enhanceFileName.isNotEmpty()) {
            val enhancePath = getEnhanceFileName(bytes)
            newImage.enhanceFileName = enhancePath
            newImage.show = UiShowType.ENHANCE.name
        }

        file.delete()

        newImage.createTime = outputTime
        newImage.updateTime = outputTime
        // Uses the current image count from PreviewInfo as the position.
        newImage.position = PreviewInfo.imagesCount
        newImage.rotation = Rotation.UP.angle
        // Filter settings carry over so the new image looks like the old one. Rotation is reset
        // because the annotated pixels are already rotated.
        newImage.filterType = oldImage.filterType
        newImage.filterProgress = oldImage.filterProgress
        newImage.active = Active.ACTIVE.ordinal
        newImage.scanType = PreviewInfo.getScanType()
        newImage.fromLocal = true

        return newImage
    }

    /**
     * Every exit route (back key, confirm, home icon) returns RESULT_OK with the current mImage.
     * The edited image is therefore never dropped, even on back.
     */
    private fun exit() {
        val data = Intent()
        data.putExtra(EXTRA_IMAGE, mImage)
        setResult(Activity.RESULT_OK, data)

        finish()
        // Turns off the close animation so the return looks instant.
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        exit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_IMAGE, mImage)
        outState.putSerializable("extra_tool_feature_type", mToolFeatureType)
    }

    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TrackingHelper.trackEvent("collage_pic_edit", "show", "")
        setContentView(R.layout.a_sca_mup_detail_activity)

        // A fresh launch reads state from the intent. A recreation reads it from the bundle, which
        // keeps edits made before recreation.
        if (savedInstanceState == null) {
            mImage = intent.getParcelableExtra(EXTRA_IMAGE)
            mToolFeatureType = intent?.getSerializableExtra("extra_tool_feature_type") as ToolFeature?
        } else {
            mImage = savedInstanceState.getParcelable(EXTRA_IMAGE)
            mToolFeatureType = savedInstanceState.getSerializable("extra_tool_feature_type") as ToolFeature?
        }

        // Skipping the memory and disk caches makes Glide read the file again, so edits to the
        // image show up.
        mImage?.let {
            Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                    .load(MagicFileHelper.getImageToShow(it))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(findViewById<ImageView>(R.id.amsc_detail_image))
        }

        showBottomTabAnimation()

        // All four views send clicks to onClick.
        findViewById<ImageView>(R.id.amsc_home_back_img).setOnClickListener(this)
        findViewById<TextView>(R.id.amsc_tv_confirm).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_image_detail_crop).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_image_detail_markup).setOnClickListener(this)
    }

    private fun launchAnnotateActivity() {
        val image = mImage ?: return
        // Falls back to 0 when the view is missing. The size goes to the annotate screen with the
        // file path of the variant now shown.
        val width = findViewById<ImageView>(R.id.amsc_detail_image)?.width ?: 0
        val height = findViewById<ImageView>(R.id.amsc_detail_image)?.height ?: 0
        // 859: annotate request code
        startActivityForResult(MagicAnnotateActivity.createFileIntent(this, MagicFileHelper.getImageToShow(image).path, width, height), REQ_ANNOTATE)
        overridePendingTransition(0, 0)
    }

    /**
     * Overwrites the variant now shown with the annotated file and points the same Image at the
     * copy. It runs on Dispatchers.IO, so mImage's fields change off the main thread.
     */
    private fun saveAnnotatedFile(annotatedFilePath: String) {
        val image = mImage ?: return
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val annotatedFile = File(annotatedFilePath)

                // Only RAW, COLORED and ENHANCE are handled. With any other show value nothing is
                // copied, but the annotated file is still deleted.
                if (image.show == UiShowType.RAW.name) {
                    val fileOutputMillis = System.currentTimeMillis()
                    val newFile = MagicFileHelper.createPreviewFile(application, fileOutputMillis,
                            ImageFormat2.JPEG.extension)

                    //覆盖图片到新的文件当中
                    MagicFileHelper.copyFile(annotatedFile, newFile)
                    val fileName = newFile.name
                    image.fileName = fileName
                    image.show = UiShowType.RAW.name
                    // Only the RAW branch updates fileLength.
                    image.fileLength = newFile.length()
                } else if (image.show == UiShowType.COLORED.name) {
                    val outputMillis = System.currentTimeMillis()
                    val newFile = MagicFileHelper.createColoredFile(PreviewInfo.documentGuid, outputMillis,
                            ImageFormat2.JPEG.extension)
                    MagicFileHelper.copyFile(annotatedFile, newFile)
                    val fileName = newFile.getName()
                    image.coloredFileName = fileName
                    image.show = UiShowType.COLORED.name
                } else if (image.show == UiShowType.ENHANCE.name) {
                    val output = System.currentTimeMillis()
                    val newFile = MagicFileHelper.createEnhanceFile(PreviewInfo.documentGuid, output,
                            ImageFormat2.JPEG.extension)
                    MagicFileHelper.copyFile(annotatedFile, newFile)
                    val fileName = newFile.getName()
                    image.enhanceFileName = fileName
                    image.show = UiShowType.ENHANCE.name
                }

                annotatedFile.delete()
            } catch (e: Throwable) {
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - saveAnnotatedFile error $e")
                }
            }
        }.invokeOnCompletion {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - saveAnnotatedFile complete $it")
            }
            runOnUiThread {
                val img = mImage
                // The destroyed check guards Glide, because this callback is outside mDisposables
                // and can outlive the activity.
                if (img != null && !isDestroyed) {
                    Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                        .load(MagicFileHelper.getImageToShow(img))
                        .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(findViewById<ImageView>(R.id.amsc_detail_image))
                }
            }
        }
    }

    /**
     * Replaces mImage with a copy built from the annotated file. The work runs on the io scheduler
     * and the view reloads on the main thread.
     */
    private fun saveNewBitmap(filePath: String) {
        val image = mImage ?: return
        mDisposables.add(Observable.create<Boolean> { emitter ->
            val newImage = createNewImage(filePath, image)
            lifecycleScope.launch(Dispatchers.IO) {
                // The old image's files are deleted only when PreviewInfo no longer holds it and
                // the database has no row with its guid. This keeps files still in use. The
                // coroutine is not awaited.
                val isUsing = PreviewInfo.contains(image)
                if (!isUsing  && MagicDatabase.instance().imageDao().loadImageByGuid(image.guid).isEmpty()) {
                    MagicFileHelper.deleteFilesForImage(image)
                }
            }

            // Set before onNext, so the subscriber loads the new image.
            mImage = newImage
            emitter.onNext(true)
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn {
                    LogForest.log(Log.ERROR, null, it, null)
                    false
                }
                .subscribe { it ->
                    if (it) {
                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "save success")
                        }
                        val img = mImage
                        if (img != null) {
                            Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                                .load(MagicFileHelper.getImageToShow(img))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                                .into(findViewById<ImageView>(R.id.amsc_detail_image))

                        }
                    } else {
                        if (LogForest.isLoggable(Log.ERROR, null)) {
                            LogForest.log(Log.ERROR, null, null, "save fail")
                        }
                    }
                })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.amsc_tv_confirm -> {
                TrackingHelper.trackEvent("collage_pic_edit", "click_done", "")
                exit()
            }
            // The back icon's id comes from the camera module's R, not this app's R.
            CameraR.id.amsc_home_back_img -> {
                TrackingHelper.trackEvent("collage_pic_edit", "click_return", "")
                exit()
            }
            R.id.amsc_image_detail_crop -> {
                TrackingHelper.trackEvent("collage_pic_edit", "click_crop", "")
                // Forwards this activity's own launch extras, such as the tool feature type, then
                // replaces EXTRA_IMAGE with the current, possibly edited, image.
                val extras = intent?.extras
                val intent = Intent(this, ScanActivity::class.java)
                if (extras != null && !extras.isEmpty) {
                    intent.putExtras(extras)
                }
                intent.putExtra(EXTRA_IMAGE, mImage)
                // 852: crop request code
                startActivityForResult(intent, 852)
            }
            R.id.amsc_image_detail_markup -> {
                TrackingHelper.trackEvent("collage_pic_edit", "click_marker", "")
                launchAnnotateActivity()
            }
        }
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(this, resources.getColor(
                CameraR.color.white),true)
    }

    /**
     * Marks this screen as one the app's pin lock applies to.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null,
                    "magic - onActivityResult - MagicDetail requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        }
        // A cancelled result or a missing intent leaves the image unchanged.
        if (resultCode != Activity.RESULT_OK) return
        intent ?: return
        when (requestCode) {
            852 -> {
                TrackingHelper.trackEvent("collage_pic_edit", "click_crop_success", "")
                // The crop screen returns the whole updated Image, which replaces the current one.
                mImage = intent.getParcelableExtra(EXTRA_IMAGE)
                mImage?.let {
                    Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                        .load(MagicFileHelper.getImageToShow(it))
                        .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(findViewById<ImageView>(R.id.amsc_detail_image))
                }
            }
            REQ_ANNOTATE -> {
                intent.getStringExtra("extra_annotate_file_path")
                        ?.let {
                            // Comparing with true treats a null feature type as "not erase".
                            if (mToolFeatureType
                                    ?.let { type ->  type == ToolFeature.FEATURE_ERASE_FILE } == true) {
                                saveAnnotatedFile(it)
                            } else {
                                saveNewBitmap(it)
                            }
                        }
            }
        }
    }

    /**
     * Slides the bottom tab up from a full screen height below its place over 250 ms. The end
     * offset is the tab's height when this runs.
     */
    private fun showBottomTabAnimation() {
        val scanButtons = findViewById<View>(R.id.v_list_bottom_tab)
        ObjectAnimator.ofFloat(scanButtons, "translationY", resources.displayMetrics.heightPixels.toFloat(), scanButtons.height.toFloat()).apply {
            interpolator = AccelerateDecelerateInterpolator()
            duration = 250
            start()
        }
    }
}
