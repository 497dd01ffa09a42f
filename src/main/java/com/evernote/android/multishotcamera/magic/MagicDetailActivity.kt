/*
 * Shows one scanned page in a detail screen and lets the user switch between its enhanced and
 * colored or raw versions, rotate, crop or delete it, and rename the document. The Image arrives
 * through the launching intent or the saved state and is held in mImage; each edit changes its
 * show or rotation fields and writes the row through the image DAO. Disk and database work runs in
 * RxJava observables on the io scheduler, collected in mDisposables, while Glide reloads the
 * picture on the main thread. The text on the recover button decides whether a tap restores or
 * enhances, so that label and the show field are changed together.
 */
package com.evernote.android.multishotcamera.magic

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.UiShowType
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.http.MagicDatabase
import com.evernote.android.multishotcamera.util.BitmapUtil
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.ui.BetterFragmentActivity
import com.scanlibrary.ScanActivity
import com.obnevio.scannable.R
import com.obnevio.scannable.ScannableTracker

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.functions.Functions
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.FileInputStream
import app.logging.LogForest

/**
 * 图片详情页面
 *
 */

class MagicDetailActivity : BetterFragmentActivity(), View.OnClickListener {
    /**
     * The page being shown, or null when no image extra was passed; every action checks it first,
     * and it is written to the bundle in onSaveInstanceState so it survives recreation.
     */
    private var mImage: Image? = null
    /**
     * Holds every subscription started here; onDestroy clears it, which disposes them so their
     * main-thread callbacks no longer reach this activity's views.
     */
    private var mDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScannableTracker.trackEvent("scannable", "click_edit_button", "file_scan_result")
        setContentView(com.obnevio.scannable.R.layout.amsc_activity_detail)

        findViewById<TextView>(com.evernote.android.multishotcamera.R.id.amsc_doc_name_tv).text = PreviewInfo.getCommonDocName(this)

        findViewById<ImageView>(com.evernote.android.multishotcamera.R.id.amsc_doc_rename_img)?.setOnClickListener(this)

        // On recreation the saved copy wins over the intent, so changes already made to mImage in
        // place, such as a new rotation, are kept.
        if (savedInstanceState == null) {
            mImage = intent.getParcelableExtra(EXTRA_IMAGE)
        } else {
            mImage = savedInstanceState.getParcelable(EXTRA_IMAGE)
        }
        // With no image nothing is loaded and the label keeps its layout text, but the click
        // handlers below are still attached.
        mImage?.let {
            // The memory cache is skipped so the decode comes from the file or the disk cache
            // instead.
            Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                    .load(MagicFileHelper.getImageToShow(it))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(findViewById(R.id.amsc_detail_image))

            // The label reads restore while the enhanced version is shown and enhance otherwise;
            // onClick compares this text to choose between restoreImage and enhanceImage, so this
            // sets the first toggle direction.
            if (it.show == UiShowType.ENHANCE.name) {
                findViewById<TextView>(R.id.amsc_detail_recover_tv).setText(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)
            } else {
                findViewById<TextView>(R.id.amsc_detail_recover_tv).setText(com.evernote.android.multishotcamera.R.string.amsc_detail_enhance)
            }
        }

        showBottomTabAnimation()

        // Tapping the picture closes the screen the same way the back icon does.
        findViewById<ImageView>(R.id.amsc_detail_image).setOnClickListener(this)
        findViewById<ImageView>(com.evernote.android.multishotcamera.R.id.amsc_home_back_img).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.amsc_image_detail_delete).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_image_detail_rotate).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_image_detail_crop).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.amsc_image_detail_recover).setOnClickListener(this)
    }

    /**
     * 读取原图并生成增强图片
     */
    @SuppressLint("CheckResult")
    private fun createEnhanceFile(image: Image) {
        // Reads the raw image fully into memory off the main thread, hands the bytes and the Image
        // to the presenter's transform, then writes the row, which runs whether or not the read
        // worked.
        mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            var buffer: ByteArray? = null
            try {
                val file = MagicFileHelper.getImageFile(image)
                val fis = FileInputStream(file)
                // For a FileInputStream on a local file, available() gives the bytes left to read,
                // which is used here as the whole file size.
                buffer = ByteArray(fis.available())
                fis.read(buffer)
                fis.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // When the file cannot be opened the buffer stays null, the transform is skipped, and
            // only the database update runs.
            if (buffer != null) {
                MagicPresenter.getInstance(application).transformColoredDocumentData(buffer, image)
            }
            MagicDatabase.instance().imageDao().update(image)
            emitter.onNext(true)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            it.printStackTrace()
            false
        }.subscribe({
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - create enhance file success")
            }
            // The enhanced file name is read after the transform has run; if it is still empty the
            // current picture stays, and this method never changes the show field.
            if (image.enhanceFileName.isNotEmpty()) {
                Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                        .load(MagicFileHelper.getEnhanceFile(image))
                        .into(findViewById(R.id.amsc_detail_image))
            }
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }

    @SuppressLint("CheckResult")
    private fun deleteImage() {
        // A local copy gives the lambda a fixed non-null Image even if mImage is replaced later.
        val image = mImage
        if (image != null) {
            // The database row is removed before the files on disk, all on the io thread.
            mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
                MagicDatabase.instance().imageDao().delete(image)
                MagicFileHelper.deleteFilesForImage(image)
                emitter.onNext(true)
                emitter.onComplete()
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
                it.printStackTrace()
                false
            }.subscribe({
                // False comes from onErrorReturn, so a failed delete leaves the count and the
                // screen as they are.
                if (!it) return@subscribe
                if (LogForest.isLoggable(Log.INFO, null)) {
                    LogForest.log(Log.INFO, null, null, "magic - delete success")
                }
                // The shared page count drops only after a successful delete, just before the
                // screen closes with RESULT_OK.
                PreviewInfo.imagesCount--
                exit()
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
        }
    }

    /**
     * 切换显示增强图片与彩色图片或原图
     *
     */
    private fun enhanceImage() {
        // Cycles the shown version: ENHANCE moves to COLORED when that file exists, else to RAW;
        // COLORED and RAW move to ENHANCE when an enhanced file exists, and RAW without one asks
        // createEnhanceFile to build it. For example, show ENHANCE with an empty colored name and
        // a raw name loads the raw file and sets show to RAW.
        mImage?.let {
            if (it.show == UiShowType.ENHANCE.name) {
                if (it.coloredFileName.isNotEmpty()) {
                    Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                            .load(MagicFileHelper.getColoredFile(it))
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(findViewById(R.id.amsc_detail_image))
                    it.show = UiShowType.COLORED.name
                } else if (it.fileName.isNotEmpty()) {
                    Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                            .load(MagicFileHelper.getImageFile(it))
                            .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                            .into(findViewById(R.id.amsc_detail_image))
                    it.show = UiShowType.RAW.name
                }
            } else {
                // A show value other than the three handled names loads nothing and keeps its
                // value.
                if (it.show == UiShowType.COLORED.name) {
                    if (it.enhanceFileName.isNotEmpty()) {
                        Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                                .load(MagicFileHelper.getEnhanceFile(it))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(findViewById(R.id.amsc_detail_image))
                        it.show = UiShowType.ENHANCE.name
                    }
                } else if (it.show == UiShowType.RAW.name) {
                    if (it.enhanceFileName.isNotEmpty()) {
                        Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                                .load(MagicFileHelper.getEnhanceFile(it))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(findViewById(R.id.amsc_detail_image))
                        it.show = UiShowType.ENHANCE.name
                    } else {
                        createEnhanceFile(it)
                    }
                }
            }
            // Writes whatever show now holds, even when no branch changed it, and this runs beside
            // the update that createEnhanceFile makes on its own.
            updateDataInDb(it)
            // The label is set to restore at the end of every pass through this block, whichever
            // branch ran.
            findViewById<TextView>(R.id.amsc_detail_recover_tv).setText(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)
        }
    }

    /**
     * 以RESULT_OK结束当前页面，不带切换动画
     */
    private fun exit() {
        // Callers get RESULT_OK with an empty intent on every exit, both after a delete and after
        // a plain back tap.
        setResult(Activity.RESULT_OK, Intent())
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onBackPressed() {
        // Back never uses the default behaviour; it always ends through exit, so the result is
        // RESULT_OK.
        exit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(EXTRA_IMAGE, mImage)
    }

    override fun onDestroy() {
        mDisposables.clear()
        super.onDestroy()
    }

    /**
     * 此页面支持PIN锁。
     *
     * @return true  if this activity supports pin lock. False otherwise.
     */
    override fun isPinLockable(): Boolean {
        return true
    }

    /**
     * Prefers the colored file and falls back to the raw one; when both names are empty nothing
     * changes, not even the label. After a switch the label reads enhance, so the next tap calls
     * enhanceImage.
     */
    private fun restoreImage() {
        mImage?.let {
            if (it.coloredFileName.isNotEmpty()) {
                Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                        .load(MagicFileHelper.getColoredFile(it))
                        .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(findViewById(R.id.amsc_detail_image))
                it.show = UiShowType.COLORED.name
                updateDataInDb(it)
                findViewById<TextView>(R.id.amsc_detail_recover_tv).setText(com.evernote.android.multishotcamera.R.string.amsc_detail_enhance)
            } else if (it.fileName.isNotEmpty()) {
                Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                        .load(MagicFileHelper.getImageFile(it))
                        .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(findViewById(R.id.amsc_detail_image))
                it.show = UiShowType.RAW.name
                updateDataInDb(it)
                findViewById<TextView>(R.id.amsc_detail_recover_tv).setText(com.evernote.android.multishotcamera.R.string.amsc_detail_enhance)
            }
        }
    }

    @SuppressLint("CheckResult")
    private fun rotateImage() {
        // Rotation only happens when an image is held; otherwise the tap does nothing.
        if (mImage != null) {
            saveAndShowNewBitmap(mImage!!)
        }
    }

    /**
     * 将彩色图片和增强图片旋转90°并保存，
     * 旋转角度对360取模后写入数据库，再显示新图片。
     */
    @SuppressLint("CheckResult")
    private fun saveAndShowNewBitmap(image: Image) {
        // Rotates the colored file and then the enhanced file by 90 degrees, each written back
        // over itself, and only after both stores the new rotation. The raw file is not rewritten;
        // its turn is kept in the rotation field.
        mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            val coloredFile = MagicFileHelper.getColoredFile(image)
            var newImage = BitmapFactory.decodeFile(coloredFile.path)
            var temp = BitmapUtil.getRotateBitmap(90, newImage)
            MagicFileHelper.saveNewFile(coloredFile, image.mime, temp)
            // Both the decoded and the rotated bitmaps are recycled once the file is written,
            // before the second file is decoded.
            newImage.recycle()
            temp.recycle()

            val enhanceFile = MagicFileHelper.getEnhanceFile(image)
            newImage = BitmapFactory.decodeFile(enhanceFile.path)
            temp = BitmapUtil.getRotateBitmap(90, newImage)
            MagicFileHelper.saveNewFile(enhanceFile, image.mime, temp)
            newImage.recycle()
            temp.recycle()

            val currentRotation = image.rotation
            // The angle wraps within 0 to 270, for example 270 plus 90 gives 360, which mod 360 is
            // 0.
            val newRotation = (currentRotation + 90) % 360
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - " + "newRotation = $newRotation")
            }

            image.rotation = newRotation
            // Keeps mImage in step when the image passed in is a different object from it.
            mImage?.rotation = newRotation
            MagicDatabase.instance().imageDao().update(image)
            emitter.onNext(true)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn {
            it.printStackTrace()
            false
        }.subscribe({
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - rotate success")
            }
            // The consumer ignores the boolean, so the picture reloads even after an error; with
            // no disk cache and no memory cache, Glide decodes the rewritten file afresh.
            Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                    .load(MagicFileHelper.getImageToShow(image))
                    .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE))
                    .into(findViewById(R.id.amsc_detail_image))
        }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer()))
    }

    /**
     * Show bottom tab up animation
     */
    private fun showBottomTabAnimation() {
        // Slides the bottom tab from a translationY equal to the screen height up to one equal to
        // the tab's height value, easing in and out over 250 ms; for example, 1920 px high and a
        // 144 px tab runs from 1920 to 144.
        val bottomTab = findViewById<View>(R.id.amsc_detail_bottom_tab)
        val displayMetrics = resources.displayMetrics
        val deviceHeightInPixels = displayMetrics.heightPixels
        val bottomTabHeight = bottomTab.height
        val animator = ObjectAnimator.ofFloat(bottomTab, "translationY", deviceHeightInPixels.toFloat(), bottomTabHeight.toFloat())
        animator.interpolator = AccelerateDecelerateInterpolator()
        animator.duration = 250
        animator.start()
    }

    @SuppressLint("CheckResult")
    private fun updateDataInDb(image: Image) {
        // A fire-and-forget row update; it observes on io too, since its callback touches no
        // views, and onErrorReturn turns failures into false so no error handler is needed.
        mDisposables.add(Observable.create(ObservableOnSubscribe<Boolean> { emitter ->
            MagicDatabase.instance().imageDao().update(image)
            emitter.onNext(true)
            emitter.onComplete()
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).onErrorReturn {
            it.printStackTrace()
            false
        }.subscribe({
            if (LogForest.isLoggable(Log.INFO, null)) {
                LogForest.log(Log.INFO, null, null, "magic - update success")
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "magic - " + "onActivityResult - MagicDetail requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
        }
        // A cancelled result or a missing intent leaves the screen unchanged.
        if (resultCode != Activity.RESULT_OK) return
        if (intent == null) return
        when (requestCode) {
            // 裁剪页面返回
            852 -> {
                // The image returned by the crop screen replaces the held one, so later edits act
                // on its fields.
                val newImage = intent.getParcelableExtra<Image>(EXTRA_IMAGE)
                mImage = newImage
                if (mImage != null) {
                    val type = findViewById<TextView>(R.id.amsc_detail_recover_tv)
                    // The label shows which version was on screen: restore means enhanced, so the
                    // enhanced file is reloaded; otherwise the colored file is shown, never the
                    // raw one, and show is saved to match.
                    if (type.text == getString(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)) {
                        Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                                .load(MagicFileHelper.getEnhanceFile(mImage!!))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(findViewById(R.id.amsc_detail_image))
                        mImage!!.show = UiShowType.ENHANCE.name
                        updateDataInDb(mImage!!)
                    } else {
                        Glide.with(findViewById<ImageView>(R.id.amsc_detail_image))
                                .load(MagicFileHelper.getColoredFile(mImage!!))
                                .apply(RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(findViewById(R.id.amsc_detail_image))
                        mImage!!.show = UiShowType.COLORED.name
                        updateDataInDb(mImage!!)
                    }
                }
            }
            // 重命名页面返回
            855 -> {
                handleRenameResult(intent)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.amsc_detail_image,
            com.evernote.android.multishotcamera.R.id.amsc_home_back_img -> exit()
            R.id.amsc_image_detail_recover -> {
                val type = findViewById<TextView>(R.id.amsc_detail_recover_tv)
                // The action is picked by comparing the label's text with the restore string, so
                // restoreImage runs only while that string is shown.
                if (type.text == getString(com.evernote.android.multishotcamera.R.string.amsc_detail_restore)) {
                    restoreImage()
                } else {
                    enhanceImage()
                }
            }
            R.id.amsc_image_detail_crop -> {
                ScannableTracker.trackEvent("scannable", "click_crop_button", "file_scan_edit_button")
                val intent = Intent(this, ScanActivity::class.java)
                intent.putExtra(EXTRA_IMAGE, mImage)
                // The current image goes to the crop screen under EXTRA_IMAGE, and request code
                // 852 sends its result to the branch above.
                startActivityForResult(intent, 852)
            }
            R.id.amsc_image_detail_rotate -> {
                ScannableTracker.trackEvent("scannable", "click_rotate_button", "file_scan_edit_button")
                rotateImage()
            }
            R.id.amsc_image_detail_delete -> {
                ScannableTracker.trackEvent("scannable", "click_delete_button", "file_scan_edit_button")
                deleteImage()
            }
            com.evernote.android.multishotcamera.R.id.amsc_doc_rename_img -> {
                ScannableTracker.trackEvent("scannable", "edit_file_name", "file_scan_result")
                val intent = Intent(this, MagicRenameActivity::class.java)
                val docNameTv = findViewById<TextView>(com.evernote.android.multishotcamera.R.id.amsc_doc_name_tv)
                // The name now on screen is passed under "EXTRA_TITLE", and request code 855
                // routes the reply to handleRenameResult.
                intent.putExtra("EXTRA_TITLE", docNameTv.text)
                startActivityForResult(intent, 855)
            }
        }
    }

    private fun handleRenameResult(intent: Intent?) {
        // Returns at once on null, though onActivityResult has already checked for it.
        intent ?: return
        // Only the "extra_document_title" extra is read; a reply without it, or with a null value,
        // leaves the name unchanged.
        if (intent.hasExtra("extra_document_title")) {
            val docName = intent.getStringExtra("extra_document_title")
            if (docName != null) {
                findViewById<TextView>(com.evernote.android.multishotcamera.R.id.amsc_doc_name_tv)?.text = docName
                // The new name is saved as the common document name when scanFileType is COMMON,
                // and as the certificate name for any other type.
                if (PreviewInfo.scanFileType == ScanFileType.COMMON) {
                    PreviewInfo.updateCommonDocName(this, docName)
                } else {
                    PreviewInfo.updateCertificateDocName(this, docName)
                }
            }
        }
    }

    companion object {
        /**
         * Key used both to send the Image to this screen and to the crop screen and to read it
         * back from the crop result.
         */
        const val EXTRA_IMAGE = "EXTRA_IMAGE"
        const val EXTRA_FROM_CERTIFICATE = "EXTRA_FROM_CERTIFICATE"
        private const val EXTRA_POSITION = "EXTRA_POSITION"

        fun create(context: Context?, position: Int): Intent {
            return Intent(context, MagicDetailActivity::class.java).apply {
                putExtra(EXTRA_POSITION, position)
            }
        }

        /**
         * Puts the Image under EXTRA_IMAGE, the key that onCreate reads on first launch.
         */
        fun create(context: Context?, image: Image): Intent {
            return Intent(context, MagicDetailActivity::class.java).apply {
                putExtra(EXTRA_IMAGE, image)
            }
        }
    }
}
