/*
 * Shows one scanned image or one file as a preview, lets the user pick a markup tool, and sends
 * the picture to a markup screen for editing. The launching intent's source type decides whether
 * `image` or `filePath` is the working state, and both are restored from saved state after
 * recreation. When markup returns, a file source finishes with the edited path. An image source
 * instead builds a new `Image` on an RxJava IO thread, then adds it next to the old record in
 * `PreviewInfo` or puts it in the old record's place. `onResultsReady` then opens the gallery or
 * finishes, and a rename dialog updates the document name according to `PreviewInfo.scanFileType`.
 */
package com.obnevio.scannable.annotate

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.evernote.android.multishotcamera.Active
import com.evernote.android.multishotcamera.AnnotateSourceType
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.Rotation
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.magic.fragment.MagicRenameFragment
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.note.composer.draft.DraftResource
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.markup.ImageMarkupActivity
import com.evernote.util.ServiceLocator
import com.scanlibrary.ScanFileNameUtils
import com.obnevio.scannable.R
import com.obnevio.scannable.ScannableTracker
import com.obnevio.scannable.toolpage.ToolFeature
import com.evernote.android.bitmap.ImageFormat2
import java.io.File
import java.util.ArrayList
import java.util.UUID
import app.logging.LogForest
import scannable.access.ScannerActions
import org.json.JSONObject
import daltetro.style.ToolType
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlin.io.readBytes
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import com.evernote.util.ActionBarUtils
import com.evernote.android.multishotcamera.R.id as ViewId

/**
 * annotate image or file
 */
class MagicAnnotateActivity : BetterFragmentActivity(), View.OnClickListener {

    /**
     * Read only from the intent, never from saved state; every `when` on it throws
     * IllegalStateException while it is null, so `readIntentExtras` must run before anything
     * branches on it.
     */
    private var sourceType: AnnotateSourceType? = null

    /**
     * Set only for the IMAGE source; each completed save replaces it with the new record, so a
     * second markup round edits the latest version.
     */
    private var image: Image? = null
    /**
     * Set only for the FILE_PATH source; it is both the previewed file and the markup input.
     */
    private var filePath: String? = null

    private var renameFragment: MagicRenameFragment? = null
    /**
     * Null when the intent has no feature extra; only FEATURE_ANNOTATION changes behaviour: it
     * hides the name row, tracks the save click and sends a successful save to the gallery.
     */
    private var featureType: ToolFeature? = null

    /**
     * Holds both save subscriptions so `onDestroy` can dispose them and drop any main-thread
     * callback still pending after the activity is gone.
     */
    private var disposables: CompositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_activity_annotate)
        AnnotateTracker.trackAnnotatePicture("show")
        // Must follow `setContentView`, because it also resizes `amsc_detail_image`, and must
        // precede the `when` below, which needs `sourceType`.
        readIntentExtras(savedInstanceState)

        findViewById<TextView>(R.id.amsc_doc_name_tv).text= PreviewInfo.getDocName(this)
        when (sourceType ?: throw IllegalStateException("mSourceType")) {
            // For an image, `MagicFileHelper.getImageToShow` picks the file to preview; a null
            // image, already finishing from `readIntentExtras`, shows nothing.
            AnnotateSourceType.IMAGE -> image?.let { showPreview(MagicFileHelper.getImageToShow(it)) }
            AnnotateSourceType.FILE_PATH -> filePath?.let { showPreview(File(it)) }
        }
        showBottomTabAnimation()

        findViewById<ImageView>(R.id.amsc_doc_rename_img).setOnClickListener(this)
        findViewById<ImageView>(R.id.amsc_home_back_img).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_annotate_handwrite).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_annotate_add_text).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_annotate_add_graphics).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_annotate_mosaic).setOnClickListener(this)

        // In the annotation feature the document name and rename button are hidden, so no rename
        // can start from this screen.
        if (featureType == ToolFeature.FEATURE_ANNOTATION) {
            findViewById<TextView>(R.id.amsc_doc_name_tv).visibility = View.GONE
            findViewById<ImageView>(R.id.amsc_doc_rename_img).visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.amsc_doc_name_tv).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.amsc_doc_rename_img).visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun isPinLockable(): Boolean {
        return true
    }

    override fun setStatusBarColor() {
        ActionBarUtils.setStatusBarColorAndIcons(
            this, resources.getColor(R.color.color_F7F8F9), true
        )
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The back button, like system back, returns RESULT_OK with no annotated path.
            ViewId.amsc_home_back_img -> {
                finishWithResult(null)
            }
            //创建涂鸦文件
            R.id.amsc_annotate_handwrite -> {
                // The four tool buttons differ only in tracking label and preset `ToolType`; each
                // opens the same markup screen through `startMarkupActivity`.
                AnnotateTracker.trackAnnotatePicture("click_handwrite")
                startMarkupActivity(ToolType.PEN)
            }
            R.id.amsc_annotate_add_text -> {
                AnnotateTracker.trackAnnotatePicture("click_text")
                startMarkupActivity(ToolType.TEXT)
            }
            R.id.amsc_annotate_add_graphics -> {
                AnnotateTracker.trackAnnotatePicture("click_graphics")
                startMarkupActivity(ToolType.ARROW)
            }
            R.id.amsc_annotate_mosaic -> {
                AnnotateTracker.trackAnnotatePicture("click_mosaic")
                startMarkupActivity(ToolType.PIXELATOR)
            }
            //显示rename弹框
            ViewId.amsc_doc_rename_img -> {
                ScannableTracker.trackEvent("scannable", "edit_file_name", "file_scan_result")

                // A missing view or text yields an empty string as the rename dialog's starting
                // value.
                val text = findViewById<TextView>(R.id.amsc_doc_name_tv)?.text?.toString() ?: ""
                showRenameFragment(text)
            }
        }
    }

    override fun onBackPressed() {
        finishWithResult(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "onActivityResult - MagicAnnotate requestCode = $requestCode, resultCode = $resultCode, intent = $data")
        }
        // Result of the activity from which we're expecting results
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                when (requestCode) {
                    //dispatch markup's result
                    REQUEST_CODE_ANNOTATE -> {
                        handleMarkupResult(data)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only the field matching the source type is non-null; the other is stored as null and
        // read back as null.
        outState.putParcelable(EXTRA_IMAGE, image)
        outState.putString(EXTRA_FILE_PATH, filePath)
    }

    private fun showBottomTabAnimation() {
        val bottomTabLayout = findViewById<View>(R.id.amsc_annotate_bottom_tab)
        // Animates translationY from the full screen height in pixels to the bar's current
        // measured height over 250 ms, so the bar slides up from below the screen.
        val animator = ObjectAnimator.ofFloat(bottomTabLayout, "translationY",
                resources.displayMetrics.heightPixels.toFloat(), bottomTabLayout.height.toFloat())
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 250L
        animator.start()
    }

    private fun readIntentExtras(savedInstanceState: Bundle?) {
        // Source and feature type always come from the launching intent, even after recreation,
        // because `onSaveInstanceState` stores neither.
        sourceType = intent.getSerializableExtra(EXTRA_ANNOTATE_SOURCE_TYPE) as AnnotateSourceType
        featureType = intent?.getSerializableExtra(EXTRA_TOOL_FEATURE_TYPE) as ToolFeature?

        when (sourceType ?: throw IllegalStateException("mSourceType")) {
            AnnotateSourceType.IMAGE -> {
                // On first launch the intent's image is used; after recreation the saved one is
                // used, which may be a newer record written by a completed save.
                image = if (savedInstanceState == null) {
                    intent.getParcelableExtra(EXTRA_IMAGE)
                } else {
                    savedInstanceState.getParcelable(EXTRA_IMAGE)
                }
                // Missing input finishes with RESULT_OK and no path; `onCreate` still runs to the
                // end after this returns.
                if (image == null) {
                    finishWithResult(null)
                }
            }
            AnnotateSourceType.FILE_PATH -> {
                filePath = if (savedInstanceState == null) {
                    intent.getStringExtra(EXTRA_FILE_PATH)
                } else {
                    savedInstanceState.getString(EXTRA_FILE_PATH)
                }
                if (filePath == null) {
                    finishWithResult(null)
                }
            }
        }

        //设置预览控件大小
        val detailImageView = findViewById<ImageView>(R.id.amsc_detail_image)
        val layoutParams = detailImageView.layoutParams as FrameLayout.LayoutParams
        // Both sizes default to WRAP_CONTENT when the caller used `createImageIntent`, which puts
        // no size extras.
        layoutParams.width = intent.getIntExtra(EXTRA_PREVIEW_WIDTH, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.height = intent.getIntExtra(EXTRA_PREVIEW_HEIGHT, ViewGroup.LayoutParams.WRAP_CONTENT)
        detailImageView.layoutParams = layoutParams
    }

    private fun showPreview(previewFile: File?) {
        // Memory and disk caching are both off, so the view decodes the file's current bytes
        // rather than a cached copy for the same path.
        Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                .load(previewFile)
                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                .into(findViewById<ImageView>(R.id.amsc_detail_image))
    }

    /**
     * end Activity with result
     * @param annotatedFilePath annotated file path
     */
    private fun finishWithResult(annotatedFilePath: String?) {
        // The result code is always RESULT_OK; callers tell an edited file from a plain exit only
        // by whether EXTRA_ANNOTATE_FILE_PATH is present.
        val intent = Intent()
        annotatedFilePath?.let { intent.putExtra(EXTRA_ANNOTATE_FILE_PATH, annotatedFilePath) }
        setResult(Activity.RESULT_OK, intent)
        finish()
        // Zero enter and exit animations make the close instant.
        overridePendingTransition(0, 0)
    }

    private fun startMarkupActivity(toolType: ToolType) {
        val intent = Intent(this, ImageMarkupActivity::class.java)
        // Puts the active or default account into the intent for the markup screen.
        ServiceLocator.accountManager().putAccountIntentExtra(intent, ServiceLocator.accountManager().getActiveOrDefault())
        intent.action = "com.evernote.daltetro.ACTION_INNER_MARKUP_IMAGE"
        // The IMAGE source asks the markup screen to show its save dialog and the file source does
        // not; the `!!` calls rely on `readIntentExtras` having set the matching field.
        val inputUri = when (sourceType ?: throw IllegalStateException("mSourceType")) {
            AnnotateSourceType.IMAGE -> {
                intent.putExtra("com.evernote.daltetro.EXTRA_IS_SHOW_SAVE_DIALOG", true)
                Uri.fromFile(MagicFileHelper.getImageToShow(image!!))
            }
            AnnotateSourceType.FILE_PATH -> {
                intent.putExtra("com.evernote.daltetro.EXTRA_IS_SHOW_SAVE_DIALOG", false)
                Uri.fromFile(File(filePath!!))
            }
        }
        intent.setDataAndType(inputUri, "image/*")
        // Each launch gets a fresh JPEG output file named from the document guid and the current
        // time; the input URI is granted read permission.
        val outputFile = MagicFileHelper.createMergeFile(PreviewInfo.documentGuid, System.currentTimeMillis(), ImageFormat2.JPEG.getExtension())
        intent.putExtra("com.evernote.daltetro.EXTRA_OUTPUT", Uri.fromFile(outputFile))
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.putExtra("com.evernote.daltetro.EXTRA_DALTETRO_TOOL_TYPE", toolType)
        intent.putExtra(EXTRA_TOOL_FEATURE_TYPE, featureType)
        // The reply arrives in `onActivityResult` under REQUEST_CODE_ANNOTATE and goes to
        // `handleMarkupResult`.
        startActivityForResult(intent, REQUEST_CODE_ANNOTATE)
    }

    /**
     * dispatch markup's result
     * @param data result data
     */
    private fun handleMarkupResult(data: Intent) {
        if (featureType == ToolFeature.FEATURE_ANNOTATION) {
            ScannableTracker.trackEvent("annotate", "click_save", "")
        }

        // A missing RESOURCE extra, a resource without a URI or a URI without a path each return
        // quietly and leave this screen open.
        val resourceJsonStr = data.getStringExtra("RESOURCE") ?: return
        val resourceJo = JSONObject(resourceJsonStr)
        val draftResource = DraftResource(resourceJo)
        if (draftResource.getUri() == null) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "Invalid parameters: Passed resource JSON is missing the URI.")
            }
            return
        }
        val filePath: String = draftResource.getUri().path ?: return
        // A file source returns the edited path directly without creating an `Image`; an image
        // source keeps or replaces the original, as the markup screen's IS_KEEP_ORIGINAL_IMAGE
        // flag decides.
        when (sourceType ?: throw IllegalStateException("mSourceType")) {
            AnnotateSourceType.IMAGE -> {
                if (data.getBooleanExtra("IS_KEEP_ORIGINAL_IMAGE", false)) {
                    saveOriginalCopy(filePath)
                } else {
                    saveNewBitmap(filePath)
                }
            }
            AnnotateSourceType.FILE_PATH -> {
                finishWithResult(filePath)
            }
        }
    }

    private fun saveOriginalCopy(filePath: String) {
        val oldImage = image ?: return
        // The work runs on the IO scheduler and results come back on the main thread;
        // `onErrorReturn` turns any exception into an empty list, so `onAddResult` runs and the
        // screen closes even when the save fails.
        disposables.add(Observable.create<ArrayList<Image>> { emitter ->
            createAndInsertImage(filePath, oldImage, emitter)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { onAddError(it) }
                .subscribe { onAddResult(it) })
    }

    /**
     * Emits exactly two items, new image first and then the old one, after `PreviewInfo.insert`
     * has placed the new record relative to the old.
     */
    private fun createAndInsertImage(filePath: String, image: Image, emitter: ObservableEmitter<ArrayList<Image>>) {
        val newImage = createNewImage(filePath, image)
        PreviewInfo.insert(image, newImage)
        this.image = newImage

        val result = ArrayList<Image>()
        result.add(newImage)
        result.add(image)

        emitter.onNext(result)
        emitter.onComplete()
    }

    /**
     * An empty list means `onAddError` replaced a failure; any other list holds the saved images.
     */
    private fun onAddResult(results: ArrayList<Image>) {
        if (results.isEmpty()) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "add fail")
            }
        } else {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "add success")
            }
        }
        onResultsReady(results)
    }

    /**
     * Logs the throwable and supplies the empty list that marks failure downstream.
     */
    private fun onAddError(result: Throwable): ArrayList<Image> {
        LogForest.log(Log.ERROR, null, result, null)
        return ArrayList()
    }

    private fun saveNewBitmap(filePath: String) {
        val oldImage = image ?: return
        disposables.add(Observable.create<ArrayList<Image>> { emitter ->
            createAndReplaceImage(filePath, oldImage, emitter)
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { onSaveError(it) }
                .subscribe { onSaveResult(it) })
    }

    /**
     * Inserts the new record, then removes the old one from `PreviewInfo`. The old files are
     * deleted only if `PreviewInfo` no longer holds that image and the database has no row with
     * its guid. That check runs in a `lifecycleScope` coroutine on Dispatchers.IO.
     */
    private fun createAndReplaceImage(filePath: String, oldImage: Image, emitter: ObservableEmitter<ArrayList<Image>>) {
        val newImage = createNewImage(filePath, oldImage)
        PreviewInfo.insert(oldImage, newImage)
        PreviewInfo.delete(oldImage)
        lifecycleScope.launch(Dispatchers.IO) {
            if (!PreviewInfo.contains(oldImage) && MagicDatabase.instance().imageDao().loadImageByGuid(oldImage.guid).isEmpty()) {
                MagicFileHelper.deleteFilesForImage(oldImage)
            }
        }

        image = newImage

        // Emits only the new image, since the old one no longer belongs to the document.
        val result = ArrayList<Image>()
        result.add(newImage)

        emitter.onNext(result)
        emitter.onComplete()
    }

    private fun onSaveResult(results: ArrayList<Image>) {
        if (results.isEmpty()) {
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "save fail")
            }
        } else {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "save success")
            }
        }
        onResultsReady(results)
    }

    /**
     * Same failure mapping as `onAddError`: log the throwable, then return an empty list.
     */
    private fun onSaveError(result: Throwable): ArrayList<Image> {
        LogForest.log(Log.ERROR, null, result, null)
        return ArrayList()
    }

    private fun onResultsReady(images: ArrayList<Image>) {
        // Goes to the gallery only for the annotation feature after a non-empty result; everything
        // else, failed saves included, finishes with RESULT_OK and no path. `featureType!!` cannot
        // fail here because the equality check has already passed.
        if (featureType == ToolFeature.FEATURE_ANNOTATION && images.isNotEmpty()){
            PreviewInfo.scanFileType = ScanFileType.COMMON
            ScannerActions.openGallery(this, featureType!!)
            finish()
        }else{
            finishWithResult(null)
        }
    }

    private fun showRenameFragment(currentName: String) {
        // The dialog's confirm callback routes the entered name to `updateDocName`.
        renameFragment = MagicRenameFragment.newInstance(currentName, object : MagicRenameFragment.MagicRenameListener {
            override fun confirmNewName(newName: String) {
                updateDocName(newName)
            }
        })
        renameFragment?.show(supportFragmentManager, MagicRenameFragment::class.java.name)
    }

    private fun updateDocName(name: String?) {
        // A null or empty name changes nothing, neither the label nor the stored name.
        if (name.isNullOrEmpty()) return
        val documentTextView = findViewById<TextView>(R.id.amsc_doc_name_tv)
        documentTextView?.text = name
        PreviewInfo.run {
            // `scanFileType` picks the update call; any type other than the four listed goes to
            // `updateCertificateDocName`.
            when (scanFileType) {
                ScanFileType.COMMON -> updateCommonDocName(this@MagicAnnotateActivity, name)
                ScanFileType.OCR_EXTRACT -> updateOcrExtractDocName(this@MagicAnnotateActivity, name)
                ScanFileType.IMAGE_PUZZLE -> updatePuzzleImageDocName(this@MagicAnnotateActivity, name)
                ScanFileType.ERASE_WRITE -> updateEraseWriteDocName(this@MagicAnnotateActivity, name)
                else -> updateCertificateDocName(this@MagicAnnotateActivity, name)
            }
        }
    }

    /**
     * Copies the edited file's bytes into a new preview file with the same extension and builds a
     * fresh record around it. The record has a random guid and the current document guid. Its show
     * type, colored and enhanced names depend on which processed versions the old image had.
     */
    private fun createNewImage(filePath: String, image: Image): Image {
        val newImage = Image()
        newImage.guid = UUID.randomUUID().toString()
        newImage.documentGuid = PreviewInfo.documentGuid

        val originFile = File(filePath)
        // Takes the text after the last dot of the full path; for "/a/b/merge.jpg" that is "jpg",
        // and a path with no dot returns the whole path.
        val extension = originFile.path.substringAfterLast(".")

        val time = System.currentTimeMillis()
        val fileToSave = MagicFileHelper.createPreviewFile(this, time, extension)
        val fileBytes = originFile.readBytes()
        fileToSave.writeBytes(fileBytes)
        newImage.show = UiShowType.RAW.name
        MagicPresenter.getInstance(application).buildForRawInfo(newImage, fileToSave)

        // If the old image had a colored version, the new one gets a colored name derived from the
        // bytes and shows COLORED.
        if (image.coloredFileName.isNotEmpty()) {
            val coloredFileName = ScanFileNameUtils.getColoredFileName(fileBytes)
            newImage.coloredFileName = coloredFileName
            newImage.show = UiShowType.COLORED.name
            MagicPresenter.getInstance(application).buildForColoredInfo(newImage, null)
        }

        // This check runs after the colored one, so an image with both versions ends up showing
        // ENHANCE.
        if (image.enhanceFileName.isNotEmpty()) {
            val enhanceFileName = ScanFileNameUtils.getEnhanceFileName(fileBytes)
            newImage.enhanceFileName = enhanceFileName
            newImage.show = UiShowType.ENHANCE.name
        }

        // The markup output is deleted only after its bytes have been read and written to the new
        // preview file.
        originFile.delete()

        newImage.createTime = time
        newImage.updateTime = time
        // The position equals the preview list's current size; with three images listed, the new
        // record gets position 3.
        newImage.position = PreviewInfo.previewImageList.size
        newImage.rotation = Rotation.UP.angle
        newImage.active = Active.ACTIVE.ordinal
        newImage.scanType = PreviewInfo.getScanType()
        newImage.fromLocal = true
        return newImage
    }

    companion object Companion {
        //extra param:AnnotateSourceType
        private const val EXTRA_ANNOTATE_SOURCE_TYPE = "EXTRA_ANNOTATE_SOURCE_TYPE"

        //extra param:image
        private const val EXTRA_IMAGE = "EXTRA_IMAGE"

        //extra param:image preview file path
        private const val EXTRA_FILE_PATH = "EXTRA_FILE_PATH"

        //extra param: annotated file path
        private const val EXTRA_ANNOTATE_FILE_PATH = "extra_annotate_file_path"

        private const val EXTRA_PREVIEW_WIDTH = "EXTRA_PREVIEW_WIDTH"
        private const val EXTRA_PREVIEW_HEIGHT = "EXTRA_PREVIEW_HEIGHT"

        private const val EXTRA_TOOL_FEATURE_TYPE = "extra_tool_feature_type"

        /**
         * The only request code this activity handles; any other code is ignored.
         */
        private const val REQUEST_CODE_ANNOTATE = 1

        /**
         * Puts no size extras, so the preview keeps WRAP_CONTENT in both directions.
         */
        fun createImageIntent(context: Context, image: Image): Intent {
            val intent = Intent(context, MagicAnnotateActivity::class.java)
            intent.putExtra(EXTRA_IMAGE, image)
            intent.putExtra(EXTRA_ANNOTATE_SOURCE_TYPE, AnnotateSourceType.IMAGE)
            return intent
        }

        fun createImageIntentWithSize(context: Context, image: Image, previewWidth: Int, previewHeight: Int): Intent {
            val intent = Intent(context, MagicAnnotateActivity::class.java)
            intent.putExtra(EXTRA_IMAGE, image)
            intent.putExtra(EXTRA_ANNOTATE_SOURCE_TYPE, AnnotateSourceType.IMAGE)
            intent.putExtra(EXTRA_PREVIEW_WIDTH, previewWidth)
            intent.putExtra(EXTRA_PREVIEW_HEIGHT, previewHeight)
            return intent
        }

        /**
         * The given path is both previewed and handed to markup, and on success the edited file's
         * path is returned instead of a new `Image`.
         */
        fun createFileIntent(context: Context, filePath: String, previewWidth: Int, previewHeight: Int): Intent {
            val intent = Intent(context, MagicAnnotateActivity::class.java)
            intent.putExtra(EXTRA_FILE_PATH, filePath)
            intent.putExtra(EXTRA_ANNOTATE_SOURCE_TYPE, AnnotateSourceType.FILE_PATH)
            intent.putExtra(EXTRA_PREVIEW_WIDTH, previewWidth)
            intent.putExtra(EXTRA_PREVIEW_HEIGHT, previewHeight)
            return intent
        }
    }
}
