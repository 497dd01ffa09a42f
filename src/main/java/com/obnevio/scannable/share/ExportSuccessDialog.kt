/*
 * Shows a full-screen confirmation after a file is exported or shared. Its text is chosen by
 * channel, and the show event and every button click go to TrackingHelper under a label built from
 * channel and isCerti. Return and back only close the dialog. Done runs exportToRecent, which,
 * when the recent switch is on, picks a MagicPresenter call by scanFileType to add the exported
 * images to the recent list, and closes and opens the camera only once that call reports success.
 * Each path to the camera goes through launchMagicCamera.
 */
package com.obnevio.scannable.share

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar

import com.evernote.Evernote
import com.evernote.android.multishotcamera.AddDocumentCallback
import com.evernote.android.multishotcamera.MagicPresenter
import com.evernote.android.multishotcamera.MagicShareTo
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.R
import com.evernote.android.multishotcamera.ScanFileType
import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.database.Image
import com.evernote.android.multishotcamera.magic.MagicCameraActivity
import com.evernote.android.multishotcamera.magic.MagicPuzzleActivity
import com.evernote.android.multishotcamera.magic.MagicShareActivity
import com.evernote.android.multishotcamera.magic.ai.PdfAiChatActivity
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask
import com.evernote.android.multishotcamera.view.FileType
import com.obnevio.selroria.share.PhotoShareActivity
import com.obnevio.scannable.R.id
import com.obnevio.scannable.TrackingHelper
import com.obnevio.scannable.annotate.ExportPdfActivity

import app.logging.LogForest

/**
 * The scanFileType default is read from PreviewInfo when the dialog is constructed.
 * needCleanPreviewInfo only matters on the last branch of exportToRecent.
 */
class ExportSuccessDialog(
    private val activity: Activity,
    private val channel: ShareChannel,
    private val isCerti: Boolean = false,
    private val addToRecent: Boolean = true,
    private val mFileType: FileType? = null,
    private val scanFileType: ScanFileType? = PreviewInfo.scanFileType,
    private val needCleanPreviewInfo: Boolean = false,
) : AlertDialog(activity, R.style.FullScreenDialogTheme) {
    /**
     * Recomputed on each read from channel and isCerti. For example, QQ with isCerti false gives
     * scan_qq, and any channel not listed falls to the others label.
     */
    private val eventLabel: String
        get() = when (channel) {
            ShareChannel.EMAIL -> if (isCerti) "certi_mail," else "scan_mail"
            ShareChannel.WECHAT -> if (isCerti) "certi_wechat," else "scan_wechat"
            ShareChannel.QQ -> if (isCerti) "certi_qq," else "scan_qq"
            ShareChannel.ALBUM -> if (isCerti) "certi_album," else "scan_album"
            else -> if (isCerti) "certi_others," else "scan_others"
        }

    /**
     * Needs the content view to be set first, which is why onCreate calls it after setContentView.
     */
    private fun initView() {
        (findViewById<View>(id.amsc_dialog_export_success_toolbar) as Toolbar).setNavigationOnClickListener {
            onReturnClicked()
        }
        setDescriptionText()
        findViewById<TextView>(id.amsc_dialog_export_success_btn_complete)!!.setOnClickListener {
            onDoneClicked()
        }
        findViewById<TextView>(id.amsc_dialog_export_success_btn_back)!!.setOnClickListener {
            onBackClicked()
        }
    }

    /**
     * This sends the same click_return action as onBackClicked, so tracking cannot tell the
     * toolbar from the back button.
     */
    private fun onReturnClicked() {
        TrackingHelper.trackEvent("export_to_success", "click_return", eventLabel)
        dismiss()
    }

    private fun onDoneClicked() {
        TrackingHelper.trackEvent("export_to_success", "click_done", eventLabel)
        // A PhotoShareActivity host, like a false addToRecent, skips the recent list and goes
        // straight to the camera.
        if (addToRecent && activity !is PhotoShareActivity) {
            exportToRecent()
        } else {
            dismiss()
            launchMagicCamera(activity)
        }
    }

    private fun onBackClicked() {
        TrackingHelper.trackEvent("export_to_success", "click_return", eventLabel)
        dismiss()
    }

    private fun exportToRecent() {
        // The recent switch reads true when unset, so adding to recent is the default path.
        if (!MagicPref.getBoolean(
                context,
                "RECENT_SWITCH_STATE",
                true
            )
        ) {
            dismiss()
            // With the switch off, a MagicPuzzleActivity host only closes the dialog and stays on
            // screen, while other hosts go to the camera.
            if (activity is MagicPuzzleActivity) {
                return
            }
            launchMagicCamera(activity)
            return
        }
        // Must cover every ShareChannel because it is used as an expression; OTHERS is recorded as
        // NOTE.
        val shareTo = when (channel) {
            ShareChannel.EMAIL -> MagicShareTo.EMAIL
            ShareChannel.WECHAT -> MagicShareTo.WECHAT
            ShareChannel.QQ -> MagicShareTo.QQ
            ShareChannel.ALBUM -> MagicShareTo.ALBUM
            ShareChannel.OTHERS -> MagicShareTo.NOTE
        }
        // isWord sends a tool-page export from MagicShareActivity down the COMMON branch, whatever
        // its scanFileType is.
        val isWord = activity is MagicShareActivity && activity.isFromToolPageExport
        if (scanFileType == ScanFileType.COMMON || isWord) {
            // Images come from the share activity when it is the host, and otherwise from a copy
            // of the shared preview list. A null or empty list ends the method here with the
            // dialog still open.
            val imageList = if (activity is MagicShareActivity) {
                activity.imageList
            } else {
                arrayListOf<Image>().apply {
                    addAll(PreviewInfo.previewImageList)
                }
            } ?: return
            if (imageList.isEmpty()) return
            // Dismissing and launching the camera happen only inside onSuccess, so the dialog
            // stays up until the presenter reports that the document was added.
            MagicPresenter.getInstance(activity.application).apply {
                addPreviewToRecentForCommon(
                    PreviewInfo.getCommonDocName(activity.application),
                    imageList.toList(),
                    shareTo,
                    object : AddDocumentCallback {
                        override fun onSuccess(document: Document?) {
                            dismiss()
                            launchMagicCamera(activity)
                        }
                    },
                    scanFileType
                )
            }
        } else if (scanFileType == ScanFileType.OCR_EXTRACT) {
            // The OCR and puzzle branches both pass the shared preview list and differ only in the
            // document name.
            MagicPresenter.getInstance(activity.application).addPreviewToRecentForCommon(
                PreviewInfo.getOcrExtractDocName(activity.application),
                PreviewInfo.previewImageList,
                shareTo,
                object : AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        dismiss()
                        launchMagicCamera(activity)
                    }
                },
                scanFileType
            )
        } else if (scanFileType == ScanFileType.IMAGE_PUZZLE) {
            MagicPresenter.getInstance(activity.application).addPreviewToRecentForCommon(
                PreviewInfo.getPuzzleImageDocName(activity.application),
                PreviewInfo.previewImageList,
                shareTo,
                object : AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        dismiss()
                        launchMagicCamera(activity)
                    }
                },
                scanFileType
            )
        } else if (scanFileType == ScanFileType.ERASE_WRITE) {
            // Erase-write images are read from whichever of three host types is showing. Any other
            // host gives null, and the next line returns.
            val eraseImagList = when (activity) {
                is MagicShareActivity -> activity.imageList
                is MagicPuzzleActivity -> activity.getImageList()
                is ExportPdfActivity -> activity.getImageList()
                else -> null
            }
            if (eraseImagList.isNullOrEmpty()) return
            // The qualified this@ExportSuccessDialog makes dismiss refer to the dialog from inside
            // the callback object.
            MagicPresenter.getInstance(activity.application).addEraseWriteToRecent(
                PreviewInfo.getEraseWriteDocName(activity.application),
                eraseImagList.toList(),
                object: AddDocumentCallback{
                    override fun onSuccess(document: Document?) {
                        this@ExportSuccessDialog.dismiss()
                        launchMagicCamera(activity)
                    }

                }
            )
        } else if (activity is MagicShareActivity && scanFileType == ScanFileType.CERTIFICATE) {
            // This branch runs only for a MagicShareActivity host. A certificate export from any
            // other host falls to the final else.
            val logger = LogForest
            // Checking Log.INFO first means the message is built only when it will be written.
            if (logger.isLoggable(Log.INFO, null)) {
                logger.log(
                    Log.INFO,
                    null,
                    null,
                    "magic - " + "CERTIFICATE MagicShareActivity ExportSuccessDialog addPreviewToRecentForCertificate"
                )
            }
            // A null image list from the activity ends the method without adding anything.
            val certificateImageList = activity.imageList?.toList() ?: return
            // Unlike addPreviewToRecentForCommon, this call takes the image list before the
            // document name.
            MagicPresenter.getInstance(activity.application).addPreviewToRecentForCertificate(
                certificateImageList,
                PreviewInfo.getCertificateDocName(activity.application),
                shareTo,
                object : AddDocumentCallback {
                    override fun onSuccess(document: Document?) {
                        dismiss()
                        launchMagicCamera(activity)
                    }
                },
            )
        } else {
            // Covers every other case, including a null scanFileType: nothing is added to recent,
            // the preview state is cleared only when asked, and then the camera opens.
            dismiss()
            if (needCleanPreviewInfo)
                MagicPresenter.getInstance(Evernote.getInstance()).cleanPreviewInfo()
            launchMagicCamera(activity)
        }
    }

    private fun launchMagicCamera(activity: Activity) {
        val intent = Intent(activity, MagicCameraActivity::class.java)
        // CLEAR_TOP makes an existing MagicCameraActivity in the task come forward with the
        // activities above it closed, instead of stacking a new instance.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity.startActivity(intent)
        // Only MagicShareActivity and PdfAiChatActivity hosts are finished here. Other hosts stay
        // in the back stack unless clear-top has already removed them.
        when (activity) {
            is MagicShareActivity -> {
                activity.finish()
            }
            is PdfAiChatActivity -> {
                activity.finish()
            }
        }
    }

    private fun setDescriptionText() {
        val descriptionText = when (channel) {
            ShareChannel.EMAIL -> context.getString(R.string.amsc_email_sent)
            ShareChannel.WECHAT, ShareChannel.QQ -> context.getString(R.string.amsc_shared_file)
            ShareChannel.ALBUM -> {
                // Album exports of any file type other than IMAGE or LONG_IMAGE report the phone
                // storage path. A null mFileType is treated like an image and reports the album.
                if (mFileType != null && mFileType != FileType.IMAGE && mFileType != FileType.LONG_IMAGE) {
                    context.getString(
                        R.string.amsc_saved_file_to_phone,
                        AddToPhoneTask.getFileStorageDir().path
                    )
                } else {
                    context.getString(R.string.amsc_saved_file_to_album)
                }
            }
            else -> context.getString(R.string.amsc_shared_file)
        }
        findViewById<TextView>(id.amsc_dialog_export_success_desc)!!.text = descriptionText
    }

    /**
     * The layout must be set before initView looks up its views. The show event is tracked once
     * per onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.amsc_dialog_export_success)
        initView()
        TrackingHelper.trackEvent("export_to_success", "show", eventLabel)
    }
}
