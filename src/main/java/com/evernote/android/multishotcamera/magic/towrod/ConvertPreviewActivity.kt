/*
 * Shows a read-only PDF preview of a converted file and lets the user export or rename it.
 * onCreate reads the ConvertedFile extra, and initView sets the title, icon and export label,
 * initializes the PDF library, shows the loading layout and starts a TempFileLoader on the
 * intent's data URI. onLoadFinished hands the loaded overlay and document to the PDF view and
 * swaps to the result layout. Export clicks pass a paywall check before the share dialog opens,
 * and the dialog asks this activity for tracking labels and file paths. A rename result updates
 * the title and leaves the file move to ConvertPreviewViewModel.
 */
package com.evernote.android.multishotcamera.magic.towrod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.evernote.android.multishotcamera.convert.ConvertFileType
import com.evernote.android.multishotcamera.magic.share.MagicShareListener
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment
import com.evernote.android.multishotcamera.magic.towrod.http.ConvertedFile
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.markup.loaders.TempFileLoader
import com.evernote.skitchkit.signs.VectorSignPackLoader
import com.evernote.skitchkit.views.DaltetroPDFDocumentView
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActionBarUtils
import com.evernote.util.SystemUtils
import com.radaee.pdf.Global
import com.obnevio.scannable.R
import com.obnevio.scannable.TrackingHelper

import app.data.DocumentState
import app.annotations.StampProvider
import app.logging.LogForest
import scannable.access.ScannerActions

class ConvertPreviewActivity : EvernoteFragmentActivity(), View.OnClickListener, LoaderManager.LoaderCallbacks<DocumentState>,
    MagicShareListener {

  override fun getShareTrackCategory(): String = "pdf_conv_export"

  override fun getSaveToYxbjTrackLabel(): String = "pdf_format_conv"

  /**
   * Returns an empty list when no ConvertedFile arrived. Otherwise it returns one path built from
   * the guid, the type and the current fileName, so after a successful rename it points at the new
   * name.
   */
  override fun getShareFilePathList(): ArrayList<String> {
    val convertedFile = mConvertedFile ?: return ArrayList()
    val targetFile = MagicFileHelper.getConvertFile(
      convertedFile.guid,
      convertedFile.convertedType,
      convertedFile.fileName
    )
    return arrayListOf(targetFile.path)
  }

  override fun trackClickOther() {
    //pdf_conv_export 点击导出至更多
    TrackingHelper.trackEvent("pdf_conv_export", "click_export_to_more", "")
  }

  override fun needAddToRecent(): Boolean {
    return false
  }

  companion object {
    const val EXTRA_CONVERT_INFO = "extra_convert_info"

    /**
     * A null context is silently ignored. The ConvertedFile travels as a Parcelable extra, and
     * resultUri becomes the intent data that onCreateLoader later reads.
     */
    fun start(context: Context?, convertedFile: ConvertedFile, resultUri: Uri) {
      if (context == null) return
      val intent = Intent(context, ConvertPreviewActivity::class.java).apply {
        putExtra(EXTRA_CONVERT_INFO, convertedFile as Parcelable)
        data = resultUri
      }
      context.startActivity(intent)
    }
  }

  private var mConvertedFile: ConvertedFile? = null
  /**
   * This is the loader id passed to initLoader. onLoadFinished destroys the loader by the id the
   * loader reports.
   */
  private var FILE_COPY_LOADER = 0
  private var mPdfView: DaltetroPDFDocumentView? = null
  /**
   * Stores whatever the loader delivered, including null when loading produced nothing.
   */
  private var mResources: DocumentState? = null
  private val mPreViewModel: ConvertPreviewViewModel by lazy { ConvertPreviewViewModel() }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.amsc_convert_preview_layout)
    val intent = intent
    // This is null when the extra is missing. initView then skips the title, icon and export
    // label, and showExportFragment returns early.
    mConvertedFile = intent?.getParcelableExtra<ConvertedFile>(EXTRA_CONVERT_INFO)
    initView()
    //pdf_conv_done 显示转换后文件预览页
    TrackingHelper.trackEvent("pdf_conv_done", "show_convfile", "")
  }

  override fun setStatusBarColor() {
    ActionBarUtils.setStatusBarColorAndIcons(
      this, ContextCompat.getColor(this, R.color.amsc_bg_primary_color),
      true
    )
  }

  override fun isPinLockable() = true

  override fun onDestroy() {
    mPdfView = null
    super.onDestroy()
  }

  override fun onCreateLoader(id: Int, args: Bundle?): Loader<DocumentState> {
    // The args are unused. The loader reads intent.data, which is the resultUri given to start.
    return TempFileLoader(this, intent.data)
  }

  override fun onLoadFinished(loader: Loader<DocumentState>, resources: DocumentState?) {
    mResources = resources
    // A null result leaves the loading layout showing and keeps the loader registered.
    if (resources != null) {
      showResulLayout()
      mPdfView?.setPDFProducer(mResources?.overlay)
      mPdfView?.setMultipageDocument(mResources?.document)
      // The loader is destroyed once the document is handed to the view, so the manager no longer
      // holds this result.
      LoaderManager.getInstance(this).destroyLoader(loader.id)
    }
  }

  override fun onLoaderReset(loader: Loader<DocumentState>) {

  }

  private fun initView() {
    findViewById<ImageView>(R.id.amsc_back_img).setOnClickListener(this)
    findViewById<RelativeLayout>(R.id.rl_export).setOnClickListener(this)
    mConvertedFile?.let {
      // The shown title is derived from fileName and the type looked up by convertedType.
      val type = com.evernote.android.multishotcamera.convert.getConvertTypeById(it.convertedType)
      val withoutExtension = MagicFileHelper.getFilenameWithoutExtension(it.fileName, type)
      findViewById<TextView>(R.id.amsc_doc_name_tv).text = withoutExtension
      // Only WORD and EXCEL get a leading icon. Other types keep whatever the layout defines.
      if (it.convertedType == ConvertFileType.WORD.id) {
        findViewById<TextView>(R.id.amsc_doc_name_tv).setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(this, R.drawable.amsc_convert_ic_word), null, null, null
        )
      } else if (it.convertedType == ConvertFileType.EXCEL.id)
        findViewById<TextView>(R.id.amsc_doc_name_tv).setCompoundDrawablesWithIntrinsicBounds(
          ContextCompat.getDrawable(this, R.drawable.amsc_convert_ic_excel), null, null, null
        )
    }

    mPdfView = findViewById(R.id.doc_view)
    mPdfView?.apply {
      setReadOnly(true)
      setStampPackLoader(StampProvider(this@ConvertPreviewActivity.resources))
      setSignPackLoader(VectorSignPackLoader(this@ConvertPreviewActivity.resources))
    }
    // Global.Init can throw UnsatisfiedLinkError when native code fails to link. In that case the
    // error is reported and the activity finishes before any loader starts, so the loading layout
    // is never shown.
    try {
      Global.Init(this)
    } catch (e: UnsatisfiedLinkError) {
      SystemUtils.reportException(e)
      finish()
      return
    }

    showLoadingLayout()

    // initLoader reuses an existing loader with this id if there is one, and forceLoad then makes
    // it load regardless.
    val loader = LoaderManager.getInstance(this)
      .initLoader(FILE_COPY_LOADER, null, this)
    loader.forceLoad()

    mConvertedFile?.let {
      // For types other than WORD and EXCEL, typeName is empty, so the export label is formatted
      // with an empty string.
      val typeName = when (it.convertedType) {
        ConvertFileType.WORD.id -> {
          resources.getString(com.evernote.android.multishotcamera.R.string.amsc_convert_to_word)
        }
        ConvertFileType.EXCEL.id -> {
          resources.getString(com.evernote.android.multishotcamera.R.string.amsc_convert_to_excel)
        }
        else -> {
          ""
        }
      }
      findViewById<TextView>(R.id.tv_export)?.text = resources.getString(
        R.string.h5_notes_group_share_export,
        typeName
      )
    }
  }

  /**
   * A tap on rl_export logs an export event labelled "doc", "xls" or empty, depending on the type.
   * Without a ConvertedFile the event is skipped, but handleExport still runs.
   */
  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.amsc_back_img -> finish()
      R.id.rl_export -> {
        mConvertedFile?.apply {
          val paraName = when (this.convertedType) {
            ConvertFileType.WORD.id -> {
              "doc"
            }
            ConvertFileType.EXCEL.id -> {
              "xls"
            }
            else -> {
              ""
            }
          }
          TrackingHelper.trackEvent("pdf_conv_done", "export", paraName)
        }
        handleExport()
      }
    }
  }

  @Suppress("NAME_SHADOWING")
  override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
    if (LogForest.isLoggable(4, null)) {
      LogForest.log(4, null, null, "onActivityResult - ConvertPreview requestCode = $requestCode, resultCode = $resultCode, intent = $intent")
    }
    // Only RESULT_OK with a non-null intent reaches super.onActivityResult. Any other result
    // returns early and is not forwarded.
    when (resultCode) {
      Activity.RESULT_OK -> {
        if (intent == null) {
          return
        }

        when (requestCode) {
          // rename request
          855 -> {
            handleRenameResult(intent)
          }
        }
      }
      else -> return
    }

    @Suppress("DEPRECATION")
    super.onActivityResult(requestCode, resultCode, intent)
  }

  private fun handleExport() {
    // Users who are not advanced are sent to the paywall and never see the share dialog.
    if (!ScannerActions.isAdvancedUser()) {
      intentToPaywall()
      return
    }
    showExportFragment()
  }

  private fun handleRenameResult(intent: Intent?) {
    if (intent == null) {
      return
    }
    // The title changes only when the extra holds a non-null string.
    if (intent.hasExtra("extra_document_title")) {
      val updateDocTitle = intent.getStringExtra("extra_document_title") ?: return
      mConvertedFile?.let {
        // The title shows the new name plus the type's extension right away. fileName changes only
        // in the callback, which runs on the io scheduler after the file move and the database
        // update succeed.
        findViewById<TextView?>(R.id.amsc_doc_name_tv)?.text = updateDocTitle + com.evernote.android.multishotcamera.convert.getConvertTypeById(it.convertedType).extension
        mPreViewModel.updateConvertName(it, updateDocTitle) {
          it.fileName = updateDocTitle
        }
      }
    }
  }

  private fun intentToPaywall() {
    // With no ConvertedFile the type defaults to WORD, giving "pdf_to_word_export". Any type other
    // than WORD gets the excel offer.
    val type = mConvertedFile?.convertedType ?: ConvertFileType.WORD.id
    val offerName = if (type == ConvertFileType.WORD.id) "pdf_to_word_export" else "pdf_to_excel_export"
    ScannerActions.openPaymentWithOffer(this, offerName)
  }

  private fun showExportFragment() {
    try {
      // With no ConvertedFile, no dialog is shown. Exceptions from building or showing the dialog
      // are logged at level 6 instead of propagating.
      if (mConvertedFile == null) return
      //pdf_conv_export 显示导出弹框
      TrackingHelper.trackEvent("pdf_conv_export", "show", "")
      // This activity is passed to the dialog, and its MagicShareListener methods above supply the
      // tracking category, the labels and the file path list.
      ShareChannelDialogFragment.newInstance(
        FileType.FILE, this
      ).show(supportFragmentManager, "ShareChannelDialogFragment")
    } catch (e: Exception) {
      if (LogForest.isLoggable(6, null)) {
        LogForest.log(6, null, null, "show convert export error $e")
      }
    }
  }

  /**
   * The loading layout and the preview content are shown one at a time. showResulLayout reverses
   * this.
   */
  private fun showLoadingLayout() {
    findViewById<ConstraintLayout?>(R.id.convert_preview_loading_layout)?.visibility = View.VISIBLE
    findViewById<RelativeLayout?>(R.id.rl_preview_content)?.visibility = View.GONE
  }

  private fun showResulLayout() {
    findViewById<ConstraintLayout?>(R.id.convert_preview_loading_layout)?.visibility = View.GONE
    findViewById<RelativeLayout?>(R.id.rl_preview_content)?.visibility = View.VISIBLE
  }
}
