/*
 * Builds an ENML note from OCR or translation results and their image attachments, then saves it
 * to the active account through a NewNoteDraft. The constructor turns each existing export file
 * into an Attachment, filling draftResources, resourceInfos and resourceModels in step, and keeps
 * the main OCR image apart in mainResourceInfo. saveNote first checks quota against the raw
 * attachment sizes, then builds a draft whose anonymous EmptyNoteEditor supplies resources, tags,
 * title and content. When the draft reports completion, the SaveCallback measures the saved note
 * again, deducts the size from the user's quota, shows a success dialog and posts bus events.
 * getContent picks the translation layout when onlyText is set and the OCR layout otherwise.
 */
package app.ocr

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Message
import android.text.TextUtils
import android.util.Log
import com.obnevio.rxbus.RxBus
import com.bun.miitmdid.R
import com.evernote.Evernote
import com.evernote.android.multishotcamera.CreateNoteErrorManager
import com.evernote.android.multishotcamera.PreviewInfo
import com.evernote.android.multishotcamera.magic.data.MagicPref
import com.evernote.android.multishotcamera.magic.translateocr.http.TranslateResult
import com.evernote.client.Account2
import com.evernote.note.composer.Attachment
import com.evernote.note.composer.draft.DraftResource
import com.evernote.util.FileUtils2
import com.evernote.util.MimeResolver
import com.evernote.util.ServiceLocator
import com.evernote.util.TextHelper
import com.evernote.util.ToastUtils
import com.obnevio.library.ocr.bean.ExportModel
import com.obnevio.library.ocr.bean.OcrImage
import com.obnevio.library.ocr.ui.OcrSaveNoteSuccessDialog
import com.obnevio.ocr.SaveNoteSuccessBean
import com.obnevio.scannable.note.AutoSaveNoteManager
import app.velvitra.VelviTraNoteRepository
import app.obveto.VelviTraNote
import app.contact.EditabilityResult
import app.contact.HexUtils
import app.logging.LogForest
import app.note.persist.EditLockManager
import app.note.persist.EmptyNoteEditor
import app.note.persist.MetaInfo
import app.note.persist.NewNoteDraft
import app.note.persist.NoteDraft
import config.ImageQualityConfig
import account3.Note
import scanner.user.ScannerUserManager
import java.io.File

class OcrNoteSaver(
    private val onlyText: Boolean,
    private val notebookGuid: String?,
    private val resourceFiles: ArrayList<out ExportModel>,
    private val shareTitle: String,
    private val trackLabel: String,
    private val velviTraId: String?,
    private val velviTraNotebookId: String?,
    private val isAuto: Boolean,
    private val ocrExportModel: ExportModel?
) {

    /**
     * Attachments handed to the draft, holding both the per-page images and the main OCR image
     * when it exists.
     */
    private val draftResources = mutableListOf<DraftResource>()
    /**
     * Hash and MIME pairs for the per-page images only, index-aligned with resourceModels so
     * buildOcrContent can pair each image with its OCR text.
     */
    private val resourceInfos = mutableListOf<EditabilityResult.ResourceInfo>()
    /**
     * Export models whose files were found, appended in the same step as resourceInfos so both
     * lists always have the same length.
     */
    private val resourceModels = mutableListOf<ExportModel>()
    /**
     * Stays null when there is no ocrExportModel, when its file is missing, or when onlyText is
     * set, and buildOcrContent then skips the main-image section.
     */
    private var mainResourceInfo: EditabilityResult.ResourceInfo? = null

    init {
        draftResources.clear()
        resourceInfos.clear()

        val context = Evernote.getAppContext()

        try {
            // In text-only mode nothing is attached, so draftResources stays empty and checkQuota
            // sees a size of 0.
            if (!onlyText) {
                resourceFiles.forEach {
                    val mimeType = MimeResolver.resolveUriMimeType(Uri.parse(it.filePath), context)
                    val filePath = it.filePath
                    val file = File(filePath)
                    // Missing paths and directories are skipped silently, so the note may carry
                    // fewer images than resourceFiles lists.
                    if (file.exists() && file.isFile) {
                        val attachment = Attachment(context, Uri.fromFile(file), mimeType)
                        draftResources.add(attachment)
                        resourceInfos.add(EditabilityResult.ResourceInfo(attachment.hash, mimeType))
                        resourceModels.add(it)
                    }
                }

                if (ocrExportModel != null) {
                    val mimeType = MimeResolver.resolveUriMimeType(Uri.parse(ocrExportModel.filePath), context)
                    val filePath = ocrExportModel.filePath
                    val file = File(filePath)
                    if (file.exists() && file.isFile) {
                        val attachment = Attachment(context, Uri.fromFile(file), mimeType)
                        draftResources.add(attachment)
                        mainResourceInfo = EditabilityResult.ResourceInfo(attachment.hash, mimeType)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs checkQuota first, posts a failure message and returns if it fails, and otherwise starts
     * the draft save whose result comes back through the callback.
     */
    fun saveNote(showDialog: Boolean) {
        if (!checkQuota()) {
            if (LogForest.isLoggable(Log.DEBUG, null)) {
                LogForest.log(Log.DEBUG, null, null, "###### 剩余流量不足，不能创建笔记")
            }
            notifySaveFailed()
            return
        }

        try {
            val context = Evernote.getAppContext()
            val accountManager = ServiceLocator.accountManager()
            val account2 = accountManager.activeOrDefault

            // The callback checks size and quota a second time, using the saved content.enml plus
            // the attachments rather than the attachments alone.
            val draftTask = createSaveTask(context, account2, object : SaveCallback {
                override fun onSaveFinish(error: String?, noteGuid: String?, done: Boolean) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "onSaveFinish currentThread.name= ${Thread.currentThread().name}")
                    }
                    notifySaveFinishBroadcast()
                    // Treats the save as successful only with no error, a non-empty guid and done
                    // set, and any other combination shows the failure toast.
                    if (TextUtils.isEmpty(error)
                        && !TextUtils.isEmpty(noteGuid) && done
                    ) {

                        if (noteGuid.isNullOrEmpty()) {
                            return
                        }

                        // Example: a 2,000-char content.enml plus 800 bytes of attachments gives
                        // 2,800, which is then compared with noteSizeLimit and quotaLeft.
                        val currentNoteDraftSize = calculateNoteSize(noteGuid)
                        // With no scanner user, both limits fall back to 0, so any positive size
                        // triggers a limit dialog.
                        val noteMaxSize = ScannerUserManager.getInstance().getScannerUser()?.noteSizeLimit ?: 0L
                        val remainQuota = ScannerUserManager.getInstance().getScannerUser()?.quotaLeft ?: 0L

                        if (LogForest.isLoggable(Log.INFO, null)) {
                            LogForest.log(Log.INFO, null, null, "currentNoteDraftSize = $currentNoteDraftSize, noteMaxSize = $noteMaxSize, remainQuota = $remainQuota")
                        }
                        // The size limit is checked before the remaining quota, so a note over
                        // both limits shows only the exceed-size dialog.
                        if (currentNoteDraftSize > noteMaxSize) {
                            val activity = ServiceLocator.visibility().activity
                            activity?.let {
                                activity.runOnUiThread {
                                    showExceedSizeDialog(activity)
                                }
                            }
                            return
                        }

                        if (currentNoteDraftSize > remainQuota) {
                            val activity = ServiceLocator.visibility().activity
                            activity?.let {
                                activity.runOnUiThread {
                                    showCapacityDialog(activity)
                                }
                            }
                            return
                        }

                        // The deduction is made only in the in-memory user object, and it is
                        // skipped when calculateNoteSize returned 0 or -1.
                        ScannerUserManager.getInstance().getScannerUser()?.run {
                            //扣除剩余流量
                            if (currentNoteDraftSize > 0) quotaLeft -= currentNoteDraftSize
                        }

                        if (!TextHelper.isEmpty(noteGuid)) {
                            if (showDialog) {
                                // Auto-saves and manual OCR saves show different success dialogs,
                                // and both are skipped when showDialog is false.
                                if (isAuto) showAutoSaveSuccess(noteGuid)
                                else showOcrSaveSuccess(noteGuid)
                            }
                            RxBus.getDefault().post(SaveNoteSuccessBean())
                        } else {
                            ToastUtils.showLong(com.evernote.android.multishotcamera.R.string.ocr_toast_save_note_fail)
                        }
                    } else {
                        ToastUtils.showLong(com.evernote.android.multishotcamera.R.string.ocr_toast_save_note_fail)
                    }
                }
            })

            // When a velviTraId is given, a VelviTraNote row is inserted with the draft's guid
            // before saveNow runs, and the subscribe result is not observed.
            if (!TextUtils.isEmpty(velviTraId)) {
                VelviTraNote(
                    draftTask.metaInfo?.guid,
                    velviTraNotebookId,
                    velviTraId,
                    false,
                    0,
                    true
                ).run {
                    VelviTraNoteRepository().insert(this).subscribe()
                }
            }

            // Starting the save makes the draft call back into the editor methods defined in
            // createSaveTask, ending in updateContent.
            draftTask.saveNow()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Assembles the draft for the given account and routes its completion through callback, so it
     * must run before saveNow.
     */
    private fun createSaveTask(
        context: Context,
        account2: Account2,
        callback: SaveCallback
    ): NewNoteDraft {
        // Filled by bindNote and read by getUri, so getUri depends on bindNote having run first,
        // or the path is built with a null guid.
        var tempNoteGuid: String? = null
        return NewNoteDraft(
            context, null,
            if (TextHelper.isEmpty(notebookGuid)) {
                // An empty or null notebookGuid falls back to the account's default notebook.
                account2.accountInfo.getDefaultNotebookGuid()
            } else notebookGuid, false, true,
            object : EmptyNoteEditor() {
                // Logs the start of the save and always returns false.
                override fun isReady(): Boolean {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "onSaveStart")
                    }
                    return false
                }

                override fun getResources(): MutableList<DraftResource> {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getResources")
                    }
                    return draftResources
                }

                override fun getTags(): List<String?>? {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getTags")
                    }
                    // The app-name tag is added only when the ADD_SCANNABLE_TAG preference is on,
                    // and otherwise no tags are returned.
                    return if (MagicPref.getBoolean(context, "ADD_SCANNABLE_TAG", false)) {
                        val tag = context.getString(R.string.app_name)
                        listOf(tag)
                    } else null
                }

                override fun bindNote(
                    metaInfo: MetaInfo
                ) {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getMetaInfo metaInfo = $metaInfo")
                    }
                    // An empty shareTitle falls back to PreviewInfo's document name.
                    val title = if (shareTitle.isNotEmpty()) shareTitle else PreviewInfo.getDocName(context)
                    metaInfo.setTitle2(title)
                    metaInfo.setSourceApplication("scannable.android")
                    // Fills further metadata using the current image-quality setting, which may be
                    // null.
                    OAuthCredential.fillMetaInfo(context, metaInfo, ImageQualityConfig.getInstance()?.getCurrent())

                    tempNoteGuid = metaInfo.guid
                }

                // Server conflicts are answered with NO_RESPONSE, so this saver does not try to
                // merge them.
                override fun startLoad(serverNote: Note): NoteDraft.ConflictResponse {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "onConflictDetection $serverNote")
                    }
                    //有冲突时不处理
                    return NoteDraft.ConflictResponse.NO_RESPONSE
                }

                override fun readContent(): String {
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getSimpleRichTextContent")
                    }
                    return getContent()
                }

                // Writes the generated ENML into the note's own folder as content.enml, the same
                // file calculateNoteSize later counts.
                override fun getUri(): Uri {
                    val enml = getContent()
                    val path = account2.noteProvider.getNotePath2(tempNoteGuid, false, true) + "/content.enml"
                    val file = File(path)
                    FileUtils2.writeTextFile(file.absolutePath, enml)
                    val u = Uri.fromFile(file)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "getSourceENMLUri uri=$u")
                    }
                    return u
                }

                // Calls the base behaviour first and then hands the result to saveNote's callback,
                // which is the only path by which completion is reported.
                override fun updateContent(error: String?, guid: String?, done: Boolean) {
                    super.updateContent(error, guid, done)
                    if (LogForest.isLoggable(Log.INFO, null)) {
                        LogForest.log(Log.INFO, null, null, "onSaveFinish error=$error, noteGuid=$guid, done=$done")
                    }
                    callback.onSaveFinish(error, guid, done)
                }
            }, account2, velviTraId
        )
    }

    /**
     * Example: attachments of 300 and 500 bytes total 800; with noteSizeLimit 1000 and quotaLeft
     * 600 the capacity dialog is shown and false is returned. With no attachments the total is 0
     * and the check passes.
     */
    private fun checkQuota(): Boolean {
        var currentNoteDraftSize = 0L
        draftResources.forEach {
            currentNoteDraftSize += it.length
        }
        val noteMaxSize = ScannerUserManager.getInstance().getScannerUser()?.noteSizeLimit ?: 0L
        val remainQuota = ScannerUserManager.getInstance().getScannerUser()?.quotaLeft ?: 0L

        if (LogForest.isLoggable(Log.INFO, null)) {
            LogForest.log(Log.INFO, null, null, "currentNoteDraftSize = $currentNoteDraftSize, noteMaxSize = $noteMaxSize, remainQuota = $remainQuota")
        }
        // As in the callback, the size limit takes precedence over remaining quota, and a dialog
        // appears only if an activity is currently visible.
        if (currentNoteDraftSize > noteMaxSize) {
            val activity = ServiceLocator.visibility().activity
            activity?.let {
                activity.runOnUiThread {
                    showExceedSizeDialog(activity)
                }
            }
            return false
        }

        if (currentNoteDraftSize > remainQuota) {
            val activity = ServiceLocator.visibility().activity
            activity?.let {
                activity.runOnUiThread {
                    showCapacityDialog(activity)
                }
            }
            return false
        }
        return true
    }

    /**
     * Shows the note-size limit, using 0 when there is no scanner user.
     */
    private fun showExceedSizeDialog(activity: Activity) {
        CreateNoteErrorManager.showExceedNoteSizeMaxDialog(
            activity,
            ScannerUserManager.getInstance().getScannerUser()?.noteSizeLimit ?: 0
        )
    }

    /**
     * Passes quotaLimit, the total allowance, rather than quotaLeft.
     */
    private fun showCapacityDialog(activity: Activity) {
        CreateNoteErrorManager.showCapacityLimitDialog(
            activity,
            ScannerUserManager.getInstance().getScannerUser()?.quotaLimit ?: 0
        )
    }

    /**
     * Captures the saver as a val for the lambda and posts the dialog to the UI thread, because
     * Android views must be shown from the main thread.
     */
    private fun showAutoSaveSuccess(noteGuid: String) {
        val activity = ServiceLocator.visibility().activity
        activity?.let {
            val ocrNoteSaver = this
            activity.runOnUiThread {
                showAutoSaveSuccessOnActivity(activity, ocrNoteSaver, noteGuid)
            }
        }
    }

    private fun showAutoSaveSuccessOnActivity(activity: Activity, ocrNoteSaver: OcrNoteSaver, noteGuid: String) {
        AutoSaveNoteManager.showAutoSaveNoteSuccessDialog(activity, ocrNoteSaver.trackLabel, noteGuid)
    }

    /**
     * Does the same as showAutoSaveSuccess but opens the OCR success dialog, and does nothing when
     * no activity is visible.
     */
    private fun showOcrSaveSuccess(noteGuid: String) {
        val activity = ServiceLocator.visibility().activity
        activity?.let {
            val ocrNoteSaver = this
            activity.runOnUiThread {
                showOcrSaveSuccessOnActivity(activity, ocrNoteSaver, noteGuid)
            }
        }
    }

    private fun showOcrSaveSuccessOnActivity(activity: Activity, ocrNoteSaver: OcrNoteSaver, noteGuid: String) {
        OcrSaveNoteSuccessDialog(activity, ocrNoteSaver.trackLabel, noteGuid).show()
    }

    /**
     * Shared by readContent and getUri, so both hand the draft the same ENML for a given state.
     */
    fun getContent(): String {
        return if (onlyText) buildTranslateContent() else buildOcrContent()
    }

    /**
     * Layout: a heading, then the main image, then an OCR-text heading with its text, then a
     * manual-crop heading if crops exist, then each crop image followed by its own text. Every
     * text passes through escapeXml.
     */
    private fun buildOcrContent(): String {
        val builder = StringBuilder()
        builder.append(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                  "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                  "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">"
        )

        // The main section needs both the resolved main resource and the model it came from, and
        // the OCR text is shown only when that model is an OcrImage.
        if (mainResourceInfo != null) {
            val info = mainResourceInfo
            val model = ocrExportModel
            if (model != null && info != null) {
                val ocrText = if (model is OcrImage) model.text else null
                //先显示ocr文本主图
                builder.append("<b>")
                builder.append(EditabilityResult.escapeXml(Evernote.getAppContext().resources.getString(R.string.card_content), true))
                builder.append("</b>")
                builder
                    .append("<")
                    .append("en-media")
                    .append(" type=\"")
                    .append(info.mime)
                    .append("\" hash=\"")
                    .append(HexUtils.toHex(info.hash))
                    .append("\"/>")

                builder.append("<div><br/></div>")
                builder.append("<b>")
                builder.append(EditabilityResult.escapeXml(Evernote.getAppContext().resources.getString(R.string.ocr_text), true))
                builder.append("</b>")

                if (!TextHelper.isEmpty(ocrText)) {
                    builder.append("<div>").append(EditabilityResult.escapeXml(ocrText, true)).append("</div>")
                    builder.append("<div><br/></div>")
                }

                // The crop heading is written only when per-page images exist, so it never appears
                // above an empty list.
                if (resourceInfos.size > 0) {
                    builder.append("<b>")
                    builder.append(EditabilityResult.escapeXml(Evernote.getAppContext().resources.getString(R.string.manual_crop), true))
                    builder.append("</b>")
                }
            }
        }

        // Index i is valid for resourceModels too, because the constructor appends to both lists
        // together.
        if (resourceInfos.size > 0) {
            for (i in resourceInfos.indices) {
                val info = resourceInfos[i]
                val model = resourceModels[i]
                val ocrText = if (model is OcrImage) model.text else null

                builder.append("<div><br/></div>")
                builder
                    .append("<")
                    .append("en-media")
                    .append(" type=\"")
                    .append(info.mime)
                    .append("\" hash=\"")
                    .append(HexUtils.toHex(info.hash))
                    .append("\"/>")

                if (!TextHelper.isEmpty(ocrText)) {
                    builder.append("<div>").append(EditabilityResult.escapeXml(ocrText, true)).append("</div>")
                    // Only the last crop with text gets a trailing blank line. For three crops,
                    // the break goes after the third one's text, and a crop without text gets
                    // none.
                    if (i == resourceInfos.size - 1) {
                        builder.append("<div><br/></div>")
                    }
                }
            }
        }

        builder.append("</en-note>")
        return builder.toString()
    }

    /**
     * Attaches no media and lays out every OcrImage text in resourceFiles, then the original and
     * translated text when ocrExportModel is a TranslateResult.
     */
    private fun buildTranslateContent(): String {
        val builder = StringBuilder()
        builder.append(
            "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                  "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                  "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">"
        )

        //keep rawdata
        resourceFiles.forEach {
            // Models that are not OcrImage give an empty string, which the next check skips, so
            // only real OCR text is written.
            val ocrText = if (it is OcrImage) it.text else ""
            if (!TextHelper.isEmpty(ocrText)) {
                builder.append("<div>").append(EditabilityResult.escapeXml(ocrText, true)).append("</div>")
                builder.append("<div><br/></div>")
            }
        }

        //translate resource
        val model = ocrExportModel
        // For any other model type, or null, the translation section is left out and only the raw
        // OCR texts remain.
        if (model is TranslateResult) {
            //原文标题
            builder.append("<div><br/></div>")
            builder.append("<b>")
            builder.append(EditabilityResult.escapeXml(Evernote.getAppContext().resources.getString(com.evernote.android.multishotcamera.R.string.amsc_translate_ocr_origin_text), true))
            builder.append("</b>")

            //原文内容
            if (!TextHelper.isEmpty(model.originContent)) {
                builder.append("<div>").append(EditabilityResult.escapeXml(model.originContent, true)).append("</div>")
                builder.append("<div><br/></div>")
            }

            builder.append("<div><br/></div>")
            builder.append("<b>")
            builder.append(EditabilityResult.escapeXml(Evernote.getAppContext().resources.getString(com.evernote.android.multishotcamera.R.string.amsc_translate_ocr_translate_text), true))
            builder.append("</b>")

            //译文内容
            if (!TextHelper.isEmpty(model.resultContent)) {
                builder.append("<div>").append(EditabilityResult.escapeXml(model.resultContent, true)).append("</div>")
                builder.append("<div><br/></div>")
            }

        }

        builder.append("</en-note>")
        return builder.toString()
    }

    /**
     * Returns content.enml's character count plus every attachment length, or -1 when reading
     * fails before a size is set.
     */
    private fun calculateNoteSize(noteGuid: String): Long {
        var currentSize = -1L
        try {
            // The edit lock is held while the note's files are read and released in finally, even
            // when counting throws.
            EditLockManager.getInstance().lockEditing(noteGuid)
            if (!TextUtils.isEmpty(noteGuid)) {
                val account = ServiceLocator.accountManager().activeOrDefault
                val path = account.noteProvider.getNotePath2(noteGuid, false, true)
                currentSize = FileUtils2.countFileChars("$path/content.enml")
                draftResources.forEach {
                    currentSize += it.length
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            EditLockManager.getInstance().unlockEditing2(noteGuid)
        }
        return currentSize
    }

    /**
     * Posts a Message whose obj is the failed-save action string on RxBus, which is how listeners
     * learn that the quota check refused the save.
     */
    private fun notifySaveFailed() {
        val msg = Message.obtain()
        msg.obj = "com.obnevio.scannable.action.SAVE_NOTE_FAILED"
        RxBus.getDefault().post(msg)
    }

    /**
     * Posted at the start of every completion callback, before success or failure is decided, so
     * listeners receive it for each outcome.
     */
    private fun notifySaveFinishBroadcast() {
        val msg = Message.obtain()
        msg.obj = "com.obnevio.scannable.action.SAVE_NOTE_FINISH"
        RxBus.getDefault().post(msg)
    }
}
