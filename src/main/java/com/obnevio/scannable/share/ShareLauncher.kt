package com.obnevio.scannable.share

import android.app.Activity
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.webkit.MimeTypeMap
import com.evernote.Evernote
import com.evernote.android.multishotcamera.view.FileType
import com.evernote.ui.helper.AppHelper
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.scannable.R
import scanner.api.ScannerApi
import java.io.File

/**
 * Starts the shares of exported files: to a messaging app, by e-mail, or through the system share
 * sheet. Files are handed over as content uris from ShareFileHelper.
 */
object ShareLauncher {

    private const val WECHAT_PACKAGE = "com.tencent.mm"
    private const val QQ_PACKAGE = "com.tencent.mobileqq"

    /**
     * One file through the system share sheet. A missing file shares nothing.
     */
    @JvmStatic
    fun shareFileByPath(activity: Activity, path: String) {
        val uri = ShareFileHelper.getFileUri(path) ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeTypeOf(path, null)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startChooser(activity, intent)
    }

    /**
     * Shares the files to the channel. WeChat and QQ get the files directly (a toast tells when the
     * app is missing); e-mail, the album and any other channel go through the system share sheet.
     * Several files for WeChat go through shareMultipleToWechat. content, when not empty, goes
     * along as the text of the share, or is the whole share when there are no files. extTag only
     * tags the share for its caller.
     */
    @JvmStatic
    fun shareToChannel(
        activity: Activity,
        channel: ShareChannel,
        paths: ArrayList<String>,
        fileType: FileType?,
        extTag: Long,
        content: String?
    ) {
        if (paths.isEmpty() && TextUtils.isEmpty(content)) return
        if (channel == ShareChannel.WECHAT && paths.size > 1) {
            shareMultipleToWechat(activity, paths)
            return
        }
        val intent = buildSendIntent(paths, fileType, content) ?: return
        when (channel) {
            ShareChannel.WECHAT -> sendToPackage(activity, intent, WECHAT_PACKAGE, R.string.toast_uninstalled_share_wx)
            ShareChannel.QQ -> sendToPackage(activity, intent, QQ_PACKAGE, R.string.toast_uninstalled_share_qq)
            else -> startChooser(activity, intent)
        }
    }

    /**
     * Sends several files to WeChat in one share.
     */
    @JvmStatic
    fun shareMultipleToWechat(activity: Activity, paths: ArrayList<String>) {
        val uris = ShareFileHelper.getFileUris(paths)
        if (uris.isEmpty()) return
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE).apply {
            type = mimeTypeOf(paths[0], null)
            putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        sendToPackage(activity, intent, WECHAT_PACKAGE, R.string.toast_uninstalled_share_wx)
    }

    /**
     * Saves the files into one new note in the default notebook, titled shareTitle. ocrImage, when
     * given, adds the recognized image and its text to the note. The note saver posts the
     * save-finished or save-failed message that closes the caller's progress dialog;
     * showSuccessDialog says whether a success dialog follows.
     */
    @JvmStatic
    fun shareOcrExport(
        paths: ArrayList<String>,
        shareTitle: String,
        trackLabel: String,
        ocrImage: OcrImage?,
        showSuccessDialog: Boolean
    ) {
        val models: ArrayList<ExportModel> = arrayListOf()
        for (path in paths) {
            models.add(OcrImage().apply { filePath = path })
        }
        ScannerApi.ScannerApiHolder.get()
            .saveNote(models, shareTitle, trackLabel, false, false, ocrImage, showSuccessDialog)
    }

    private fun buildSendIntent(paths: ArrayList<String>, fileType: FileType?, content: String?): Intent? {
        if (paths.isEmpty()) {
            return Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, content)
        }
        val uris = ShareFileHelper.getFileUris(paths)
        if (uris.isEmpty()) return null
        val intent = if (uris.size == 1) {
            Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris[0])
        } else {
            Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        }
        intent.type = mimeTypeOf(paths[0], fileType)
        if (!TextUtils.isEmpty(content)) {
            intent.putExtra(Intent.EXTRA_TEXT, content)
        }
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return intent
    }

    private fun sendToPackage(activity: Activity, intent: Intent, packageName: String, notInstalledResId: Int) {
        if (!AppHelper.isAppInstalled(activity, packageName)) {
            ToastUtils.showLong(notInstalledResId)
            return
        }
        intent.setPackage(packageName)
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            ToastUtils.showLong(notInstalledResId)
        }
    }

    /**
     * The share sheet reports the app picked to ShareDoneReceiver (Android 5.1 and later).
     */
    private fun startChooser(activity: Activity, intent: Intent) {
        val chooser = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            var flags = PendingIntent.FLAG_UPDATE_CURRENT
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                flags = flags or PendingIntent.FLAG_MUTABLE
            }
            val done = PendingIntent.getBroadcast(
                Evernote.getAppContext(), 0,
                Intent(Evernote.getAppContext(), ShareDoneReceiver::class.java), flags
            )
            Intent.createChooser(intent, null, done.intentSender)
        } else {
            Intent.createChooser(intent, null)
        }
        try {
            activity.startActivity(chooser)
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun mimeTypeOf(path: String, fileType: FileType?): String {
        when (fileType) {
            FileType.PDF -> return "application/pdf"
            FileType.IMAGE, FileType.LONG_IMAGE -> return "image/*"
            FileType.TEXT -> return "text/plain"
            else -> {}
        }
        val extension = File(path).extension.lowercase()
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension) ?: "*/*"
    }
}
