/*
 * A base activity that turns the images in mSelectedItems into a PDF and opens it in PDFActivity
 * for annotation. generatePdfFile shows a progress dialog and, on an io thread, decodes each
 * image, applies its filter and, when mWaterMarkDrawable is set, merges the watermark, saving one
 * file per page. Back on the main thread the path list goes to PdfCreationParams in the
 * A4_VERTICAL format, and the resulting file is handed to launchMarkupPdf. Every subscription is
 * collected in mDisposables, which onDestroy disposes together with the dialog and the watermark.
 * Subclasses supply title, compression and tracking category through open methods.
 */
package com.evernote.android.multishotcamera.magic

import android.graphics.Bitmap
import android.widget.Toast
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Log

import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.fragment.GalleryToolbarFragment
import com.evernote.android.multishotcamera.magic.fragment.MagicRenameFragment
import com.evernote.android.multishotcamera.magic.pdf.PdfSettings
import com.evernote.android.multishotcamera.util.ImageMerge
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.util.pdf.PdfCreationParams
import com.evernote.android.multishotcamera.util.pdf.PdfFormat
import com.evernote.android.multishotcamera.view.WaterMarkDrawable
import com.evernote.util.ToastUtils
import com.obnevio.filterimage.FilterProcessor
import com.obnevio.filterimage.FilterType
import com.obnevio.filterimage.FilterTypeBean
import com.obnevio.scannable.pdf.PDFActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.logging.LogForest
import daltetro.style.ToolType
import io.reactivex.Single

import java.util.ArrayList

/**
 * Rename requests from the toolbar fragment open MagicRenameFragment, and the confirmed name is
 * passed back to that fragment.
 */
open class PdfBaseActivity: BasePaymentActivity(), GalleryToolbarFragment.ToolbarInterface {
    /**
     * Page order of the PDF follows this list; getFilePathList reads it on an io thread.
     */
    val mSelectedItems = ArrayList<Image>()
    /**
     * Passed to PDFActivity as the tracking category of the export.
     */
    protected open fun getExportPdfTrackCategory(): String {
        return "pdf_export"
    }

    /**
     * Default empty title handed to PdfCreationParams.create; subclasses override it.
     */
    open fun getPdfTitle(): String = ""

    override fun isPinLockable(): Boolean {
        return true
    }

    var mToolbarFragment: GalleryToolbarFragment? = null

    /**
     * When non-null, every page takes the watermark path, including pages with the original
     * filter.
     */
    var mWaterMarkDrawable: WaterMarkDrawable? = null
    private var mPdfExportProgressDialog: PdfExportProgressDialog? = null
    /**
     * Holds every running subscription so onDestroy can cancel them and no result reaches a
     * destroyed activity.
     */
    var mDisposables = CompositeDisposable()
    private var magicRenameFragment: MagicRenameFragment? = null

    override fun showRenameFragment(docName: String) {
        magicRenameFragment = MagicRenameFragment.newInstance(docName, object : MagicRenameFragment.MagicRenameListener{
            override fun confirmNewName(newName: String) {
                mToolbarFragment?.handleRenameResult(newName)
            }

        })
        // Tagged with the fragment's class name in the support fragment manager.
        magicRenameFragment?.show(supportFragmentManager, MagicRenameFragment::class.java.name)
    }

    override fun onDestroy() {
        // Dialog and subscriptions are cleared before super.onDestroy, so pending callbacks cannot
        // touch a destroyed window; System.gc then requests collection after the drawable
        // reference is dropped.
        hideProgressDialog()
        mDisposables.dispose()
        mWaterMarkDrawable = null
        super.onDestroy()
        System.gc()
    }

    /**
     * 直接启动导出
     */
    fun generatePdfFile() {
        showProgressDialog()

        // getFilePathList decodes full-size bitmaps, so it runs on io; the path list arrives on
        // the main thread. On failure the dialog is hidden and the error logged, with no toast.
        val d = Single.fromCallable {
            return@fromCallable getFilePathList()
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ imagePaths ->
                    generatePdfAndAnnotate(imagePaths)
                }, fun(e: Throwable) {
                    hideProgressDialog()
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "generate file paths failed $e")
                    }
                })
        mDisposables.add(d)
    }

    /**
     * 生成PDF文件然后加上注释
     */
    private fun generatePdfAndAnnotate(imagePaths: ArrayList<String>) {
        // The list is empty when nothing is selected or any image failed. No PDF is attempted
        // and a failure toast is shown instead.
        if (imagePaths.isEmpty()) {
            hideProgressDialog()
            ToastUtils.show(R.string.amsc_pdf_export_failed, Toast.LENGTH_SHORT)
            return
        }
        val creationParams = PdfCreationParams(PdfFormat.A4_VERTICAL)
        // Compression comes from needCompress and the title from getPdfTitle.
        val d = creationParams.create(application, imagePaths, false, getPdfTitle(), null, null, needCompress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ file ->
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "magic - generate pdf file $file")
                    }
                    hideProgressDialog()
                    // A null file only hides the dialog; nothing is launched and no toast is
                    // shown.
                    if (file != null) {
                        // 启动markup pdf annotation
                        launchMarkupPdf(Uri.fromFile(file), imagePaths)
                    }
                }, {
                    hideProgressDialog()
                    ToastUtils.show(R.string.amsc_toast_generate_pdf_fail, Toast.LENGTH_SHORT)
                    if (LogForest.isLoggable(Log.ERROR, null)) {
                        LogForest.log(Log.ERROR, null, null, "generate pdf file failed $it")
                    }
                })
        mDisposables.add(d)
    }

    /**
     * Example: three selected images where the second fails to decode give two paths; 2 < 3, so
     * the list is cleared and generatePdfAndAnnotate shows the failure toast.
     */
    private fun getFilePathList(): ArrayList<String> {
        val paths = ArrayList<String>()
        if (mWaterMarkDrawable == null) {
            for (i in 0 until mSelectedItems.size) {
                createFilterFilePath(paths, i)
            }
        } else {
            for (i in 0 until mSelectedItems.size) {
                createWaterAndSloganFilePath(paths, i)
            }
        }
        // An incomplete list is not exported, so no page goes missing from the PDF.
        if (paths.size < mSelectedItems.size) {
            paths.clear()
        }
        return paths
    }

    /**
     * Skipped on a finishing or destroyed activity; PdfSettings is reset before each launch, and
     * the viewer opens with ToolType.PAN together with the page image paths.
     */
    open fun launchMarkupPdf(uri: Uri?, paths: ArrayList<String>) {
        if (isFinishing || isDestroyed) {
            return
        }
        if (uri != null) {
            PdfSettings.resetPdfSettings()

            PDFActivity.buildAndStartIntent(this,
                    uri,
                    paths,
                    ToolType.PAN,
                    null,
                    false,
                    getExportPdfTrackCategory()
            )
        }
    }

    private fun createFilterFilePath(paths : ArrayList<String>, index: Int) {
        try {
            // Original-filter pages use the source file directly, without decoding or writing a
            // copy.
            if (mSelectedItems[index].filterType == FilterType.FILTER_ORIGIN.filterTypeCode) {
                paths.add(MagicFileHelper.getImageToShow(mSelectedItems[index]).absolutePath)
                return
            }
            val oriImageUri = MagicFileHelper.getImageToShow(mSelectedItems[index]).path
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(oriImageUri, options)
            // Sample size 1 decodes at full resolution; inMutable gives the filter a bitmap it can
            // change.
            options.inSampleSize = 1
            options.inJustDecodeBounds = false
            options.inMutable = true
            val bitmap = BitmapFactory.decodeFile(oriImageUri, options)
            val processBitmap = FilterProcessor.applyFilter(bitmap,
                    FilterTypeBean(mSelectedItems[index].filterType
                            , mSelectedItems[index].filterProgress))!!
            val file = ImageMerge.saveImage(processBitmap)
            paths.add(file.path)
        } catch (e: Throwable) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "createFilterFilePath exception:$e")
            }
        }
    }

    private fun createWaterAndSloganFilePath(paths: ArrayList<String>, index: Int) {
        try {
            val oriImageUri = MagicFileHelper.getImageToShow(mSelectedItems[index]).path
            val options = BitmapFactory.Options()
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(oriImageUri, options)
            options.inSampleSize = 1
            options.inJustDecodeBounds = false
            options.inMutable = true
            val oriBitmap = BitmapFactory.decodeFile(oriImageUri, options)
            val processBitmap = FilterProcessor.applyFilter(oriBitmap,
                    FilterTypeBean(mSelectedItems[index].filterType,
                            mSelectedItems[index].filterProgress))!!
            val saveImagePath = createWaterAndSloganBitmap(processBitmap)
            processBitmap.recycle()
            saveImagePath?.let {
                paths.add(it)
            }
        } catch (e: Exception) {
            if (LogForest.isLoggable(Log.ERROR, null)) {
                LogForest.log(Log.ERROR, null, null, "createWaterAndSlogan exception: $e")
            }
        }
    }

    /**
     * The drawable is rendered at the image's own width and height and merged onto it; if the
     * merge returns null the filtered image is saved without a watermark. The saved bitmap is
     * recycled and the saved file's path returned.
     */
    private fun createWaterAndSloganBitmap(item: Bitmap): String? {
        var newBitmap : Bitmap = item
        if (mWaterMarkDrawable != null) {
            val waterBitmap = ImageMerge.drawableToBitmap(mWaterMarkDrawable!!, item.width, item.height)
            val resultBitmap = ImageMerge.mergeWaveMarkBitmap(waterBitmap, item)
            if (resultBitmap != null) {
                newBitmap = resultBitmap
            }
        }
        val file = ImageMerge.saveImage(newBitmap)
        newBitmap.recycle()

        return file.path
    }

    private fun hideProgressDialog() {
        // The reference is cleared only after a showing dialog is dismissed.
        mPdfExportProgressDialog?.let {
            if (it.isShowing) {
                it.dismiss()
                mPdfExportProgressDialog = null
            }
        }
    }

    private fun showProgressDialog() {
        // No dialog is created for a finishing or destroyed activity.
        if (isFinishing || isDestroyed) {
            return
        }
        mPdfExportProgressDialog = PdfExportProgressDialog(this)
        mPdfExportProgressDialog?.show()
    }

    /**
     * False by default; subclasses return true to have PdfCreationParams compress the pages.
     */
    open fun needCompress(): Boolean {
        return false
    }

    override fun getToolbarTrackCategory(): String {
        return ""
    }
}
