/*
 * Models sync progress and notifications as a closed set of immutable event objects, each tied to
 * an account. A caller gets the broadcast form through buildIntent. That method asks the subclass
 * for an Intent with its action and extras, then attaches the account; subclasses that return null
 * produce no broadcast. Events that implement ProgressProvider also compute a SyncStatus once, at
 * construction, from the shared application context, turning index/count or USN values into an
 * integer percentage and a localized message. Many optional extras are written only when non-null
 * or non-negative, so receivers must treat a missing key as unset. In this file only SyncDone and
 * SyncError pass true for isFinalEvent.
 */
package com.evernote.client

import com.evernote.R
import account2.ServiceLevel
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.text.format.DateUtils
import app.scan.attachAccount
import com.evernote.Evernote
import com.evernote.ui.helper.AppHelper
import com.evernote.ui.helper.SyncStatus

/**
 *  Base for all sync events. Each event belongs to an [Account] and may be turned
 *  into a broadcast [Intent] through [buildIntent].
 */
sealed class MessagesModule(
    open val account: Account2,
    open val isFinalEvent: Boolean = false
) {
    /**
     * @return The Intent to be broadcast, or null if this event has none.
     */
    protected abstract fun createIntent(): Intent?

    protected val context: Context =
        Evernote.getAppContext()

    /**
     * Returns null whenever the subclass's createIntent does, so attachAccount runs only on a real
     * Intent. The attached account is the subclass's overriding account property, the same value
     * that was passed to the base constructor.
     */
    fun buildIntent(): Intent? =
        createIntent()?.apply { attachAccount(account) }

    /**
     * Each implementation computes its status in a property initializer, so the value is fixed
     * when the event is built and does not change on later reads.
     */
    interface ProgressProvider {
        val progress: SyncStatus
    }
    /**
     * Its status has a message but no progress value, and its Intent carries no extras beyond the
     * account added by buildIntent.
     */
    data class SyncStarted(override val account: Account2) : MessagesModule(account), ProgressProvider {
        /**
         * Reading context here works because the base class constructor, which assigns context,
         * runs before subclass property initializers.
         */
        override val progress: SyncStatus = SyncStatus(account = account, statusMsg = context.getString(R.string.initializing))
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.SYNC_STARTED")
    }

    /**
     * A nullable syncType is allowed, and a negative emptyTrashCount means no count is reported.
     */
    data class SyncDone(override val account: Account2,
                        private val usn: Int,
                        private val success: Boolean,
                        val syncType: SyncService.SyncReason?,
                        private val timeFinished: Long,
                        private val hasOfflineSearchableChanges: Boolean,
                        private val lowMemory: Boolean,
                        val emptyTrashCount: Int) : MessagesModule(account, true), ProgressProvider {
        /**
         * success chooses between a completed message stamped with timeFinished and a cancelled
         * message. Both branches set progress to -1 and keep lowMemory; they differ only in status
         * code, 2 versus 3.
         */
        override val progress: SyncStatus =
            if (success) {
                // Shows the date without the year and with an abbreviated month; the time is
                // formatted separately so the resource can place each part.
                val dateString = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
                val timeString = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
                // The resource is used as a format string with two placeholders, filled with the
                // date first and then the time.
                val statusMessage = context.getString(R.string.last_sync_completed).format(dateString, timeString)
                SyncStatus(account, progress = -1, status = 2, statusMsg = statusMessage, lowMemory = lowMemory)
            } else {
                val statusMessage = context.getString(R.string.messageview_sync_canceled_msg)
                SyncStatus(account, progress = -1, status = 3, statusMsg = statusMessage, lowMemory = lowMemory)
            }

        /**
         * The fixed extras are always written; sync_type and the trash count are appended only
         * when present.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.SYNC_DONE")
            .putExtra("usn", usn)
            .putExtra("time_finished", timeFinished)
            .putExtra("success", success)
            .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            .apply {
                // Sent as the enum ordinal, so a receiver must decode it against the same
                // declaration order of SyncService.SyncReason; reordering that enum changes what
                // each number means.
                if (syncType != null) this.putExtra("sync_type", syncType.ordinal)
                // Negative values such as -1 leave the key out entirely, so receivers see absence
                // rather than a sentinel.
                if (emptyTrashCount >= 0) this.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
    }

    /**
     * JvmOverloads lets Java callers drop trailing defaulted arguments. By default timeFinished is
     * the construction time and emptyTrashCount is -1, which keeps the trash count extra out of
     * the Intent.
     */
    data class SyncError @JvmOverloads constructor(override val account: Account2,
                         val message: String? = null,
                         val type: String? = null,
                         private val timeFinished: Long = System.currentTimeMillis(),
                         private val hasOfflineSearchableChanges: Boolean = false,
                         private val lowMemory: Boolean = false,
                         val source: String? = null,
                         val emptyTrashCount: Int = -1,
                         val linkedNotebookGuid: String? = null) : MessagesModule(account, true), ProgressProvider {
        /**
         * The status text depends only on network reachability and timeFinished; message, type and
         * source go into the Intent but not into this text. Reachability is checked once, at
         * construction.
         */
        override val progress: SyncStatus =
            (if (AppHelper.isNetworkUnreachable(context)) {
                // When the network is reachable, the extra text is the empty string, which selects
                // the without-error format below.
                context.getString(R.string.sync_back_message)
            } else "")
                .let { extra ->
                    val dateString = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_NO_YEAR or DateUtils.FORMAT_ABBREV_MONTH)
                    val timeString = DateUtils.formatDateTime(context, timeFinished, DateUtils.FORMAT_SHOW_TIME or DateUtils.FORMAT_ABBREV_TIME)
                    // The with-error format is used only when extra has at least one
                    // non-whitespace character; an empty or blank resource falls back to the
                    // two-argument format.
                    val statusMessage =
                        if (!extra.isNullOrEmpty() && TextUtils.getTrimmedLength(extra) != 0) {
                            context.getString(R.string.last_sync_failed_with_error).format(dateString, timeString, extra)
                        } else context.getString(R.string.last_sync_failed_without_error).format(dateString, timeString)
                    // Status code 1, with no progress value given.
                    SyncStatus(account, status = 1, statusMsg = statusMessage, lowMemory = lowMemory)
                }

        /**
         * The fixed extras are always written; each optional field is added only when non-null, so
         * a missing key means unset.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.SYNC_ERROR")
            .putExtra("time_finished", timeFinished)
            .putExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", hasOfflineSearchableChanges)
            .putExtra("EXTRA_LOW_MEMORY", lowMemory)
            .apply {
                if (this@SyncError.message != null) this.putExtra("message", this@SyncError.message)
                // The qualifier matters because inside apply an unqualified type would resolve to
                // the Intent's own type property, not to this event's field.
                if (this@SyncError.type != null) this.putExtra("type", this@SyncError.type)
                if (this@SyncError.source != null) this.putExtra("source", this@SyncError.source)
                if (this@SyncError.linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@SyncError.linkedNotebookGuid)
                // Same rule as in SyncDone: the default -1 leaves the key out.
                if (emptyTrashCount >= 0) this.putExtra("EXTRA_EMPTY_TRASH_COUNT", emptyTrashCount)
            }
    }

    /**
     * firstSync both chooses the status message and is sent as the is_first_sync extra.
     */
    data class MetadataDone(override val account: Account2,
                            private val firstSync: Boolean) : MessagesModule(account), ProgressProvider {
        override val progress: SyncStatus = SyncStatus(
            account,
            statusMsg = context.getString(if (firstSync) R.string.sync_first_sync_message else R.string.downloading_notebooks)
        )

        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.METADATA_DONE")
            .putExtra("is_first_sync", firstSync)
    }

    /**
     * Carries both the new and the previous notebook guid, under separate keys.
     */
    data class NotebookUploaded(override val account: Account2,
                                private val notebookGuid: String,
                                private val oldNotebookGuid: String) : MessagesModule(account) {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.NOTEBOOK_UPLOADED")
            .putExtra("notebook_guid", notebookGuid)
            .putExtra("old_notebook_guid", oldNotebookGuid)
    }

    data class LinkedNotebookAdded(override val account: Account2) : MessagesModule(account) {
        /**
         * No extras beyond the account added by buildIntent.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.ACTION_LINKED_NOTEBOOK_ADDED")
    }

    /**
     * guid is held but not broadcast, because this event produces no Intent.
     */
    data class LinkedNotebookUpdated(override val account: Account2,
                                     private val guid: String) : MessagesModule(account) {
        /**
         * Returning null means buildIntent also yields null and attaches no account.
         */
        override fun createIntent(): Intent? = null
    }

    data class NotebookLocalDeleted(override val account: Account2,
                                    private val guid: String) : MessagesModule(account) {
        /**
         * The return type is inferred as Intent from the expression.
         */
        override fun createIntent() = Intent("com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED")
            .putExtra("notebook_guid", guid)
    }

    data class NotebookUpdated(override val account: Account2) : MessagesModule(account) {
        override fun createIntent() = Intent("com.obnevio.scannable.action.NOTEBOOK_UPDATED")
    }

    /**
     * Both fields are nullable, and each extra is added only when its value is non-null. An event
     * with both values null carries only the action and the account.
     */
    data class NotebookRenamed(override val account: Account2,
                               val guid: String?,
                               val newNotebookName: String?) : MessagesModule(account) {
        override fun createIntent(): Intent =
            Intent("com.obnevio.scannable.action.NOTEBOOK_RENAMED").apply {
                if (guid != null) putExtra("notebook_guid", guid)
                if (newNotebookName != null) putExtra("notebook_new_name", newNotebookName)
            }
    }

    /**
     * active chooses between the uploaded and deleted actions; both actions carry the same set of
     * extras.
     */
    data class NoteUploaded(override val account: Account2,
                            private val guid: String,
                            private val oldGuid: String,
                            private val title: String?,
                            private val usn: Int,
                            private val index: Int,
                            private val count: Int,
                            private val noteType: Int,
                            private val linkedNotebookGuid: String?,
                            private val contentClass: String?,
                            private val hash: String?,
                            private val editable: Boolean,
                            private val noteResourcesUpdated: Boolean,
                            private val active: Boolean,
                            private val notebookGuid: String?) : MessagesModule(account), ProgressProvider {
        /**
         * Every extra is written, including nullable strings, so keys such as title and hash are
         * present even when their value is null.
         */
        override fun createIntent(): Intent = Intent(
            if (active) "com.obnevio.scannable.action.NOTE_UPLOADED" else "com.obnevio.scannable.action.NOTE_DELETED"
        )
            .putExtra("guid", guid)
            .putExtra("old_guid", oldGuid)
            .putExtra("title", title)
            .putExtra("usn", usn)
            .putExtra("index", index)
            .putExtra("count", count)
            .putExtra("note_type", noteType)
            .putExtra("linked_notebook_guid", linkedNotebookGuid)
            .putExtra("CONTENT_CLASS", contentClass)
            .putExtra("hash", hash)
            .putExtra("is_editable", editable)
            .putExtra("EXTRA_NOTE_RESOURCES_UPDATED", noteResourcesUpdated)
            .putExtra("notebook_guid", notebookGuid)

        /**
         * Progress is set only when index is not -1 and count exceeds 2; otherwise the status has
         * code 0 and no progress.
         */
        override val progress: SyncStatus =
            if (index != -1 && count > 2) {
                // Uses integer division: index 3 of count 8 gives 300/8 = 37. Because index*100 is
                // Int arithmetic, a very large index overflows.
                val progress = index * 100 / count
                // An index equal to or above count gives 100 or more, which switches to the done
                // message with status code 2.
                if (progress >= 100) {
                    SyncStatus(
                        account,
                        progress = progress,
                        status = 2,
                        statusMsg = context.getString(R.string.transmi_save_note_sync_done)
                    )
                } else {
                    SyncStatus(
                        account,
                        progress = progress,
                        status = 0,
                        statusMsg = context.getString(R.string.transmi_save_note_sync, title)
                    )
                }
            } else {
                SyncStatus(
                    account,
                    status = 0,
                    statusMsg = context.getString(R.string.transmi_save_note_sync, title)
                )
            }
    }

    /**
     * Uses the same index/count threshold as NoteUploaded (count > 2), but sets no status code.
     */
    data class TagUploaded(override val account: Account2,
                           private val guid: String,
                           private val name: String,
                           private val usn: Int,
                           private val index: Int,
                           private val count: Int) : MessagesModule(account), ProgressProvider {
        override val progress: SyncStatus =
            if (index != -1 && count > 2) {
                // For example, index 5 of count 20 gives 25, while index 20 of 20 gives 100 and
                // the done message.
                val progress = index * 100 / count
                if (progress >= 100) {
                    SyncStatus(account, progress = progress, statusMsg = context.getString(R.string.syncing_tags_done))
                } else SyncStatus(
                    account,
                    progress = progress,
                    statusMsg = context.getString(R.string.syncing_tag, name)
                )
            } else SyncStatus(
                account,
                statusMsg = context.getString(R.string.syncing_tag, name)
            )

        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.TAG_UPLOADED")
            .putExtra("guid", guid)
            .putExtra("name", name)
            .putExtra("usn", usn)
            .putExtra("index", index)
            .putExtra("count", count)
    }

    /**
     * newGuid is sent under guid and oldGuid under old_guid.
     */
    data class WorkspaceUploaded(override val account: Account2,
                                 private val oldGuid: String,
                                 private val newGuid: String) : MessagesModule(account) {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.WORKSPACE_UPLOADED")
            .putExtra("guid", newGuid)
            .putExtra("old_guid", oldGuid)
    }

    data class ShortcutsUpdated(override val account: Account2) : MessagesModule(account) {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.SHORTCUTS_UPDATED")
    }

    /**
     * JvmOverloads lets Java callers omit the three trailing nullable fields, which default to
     * null.
     */
    data class ResourceDone @JvmOverloads constructor(override val account: Account2,
                            private val guid: String,
                            private val noteGuid: String,
                            private val usn: Int,
                            private val index: Int,
                            private val count: Int,
                            val notebookName: String? = null,
                            val notebookGuid: String? = null,
                            val linkedNotebookGuid: String? = null) : MessagesModule(account), ProgressProvider {
        /**
         * The fixed extras are always written; the notebook fields are added only when non-null.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.RESOURCE_DONE")
            .putExtra("guid", guid)
            .putExtra("note_guid", noteGuid)
            .putExtra("usn", usn)
            .putExtra("index", index)
            .putExtra("count", count)
            .apply {
                if (this@ResourceDone.notebookName != null) this.putExtra("notebook_name", this@ResourceDone.notebookName)
                if (this@ResourceDone.notebookGuid != null) this.putExtra("notebook_guid", this@ResourceDone.notebookGuid)
                if (this@ResourceDone.linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@ResourceDone.linkedNotebookGuid)
            }

        /**
         * The message is built first and the progress second. Both steps repeat the check index !=
         * -1 and count > 0, which also rules out division by zero.
         */
        override val progress: SyncStatus =
            context.getString(R.string.notebook_downloading_attachments).let { baseString ->
                if (index != -1 && count > 0) {
                    // A name that is blank, for example only whitespace, is treated like null, so
                    // the plain base message is used.
                    if (!notebookName.isNullOrBlank()) {
                        context.getString(R.string.sync_status, baseString, notebookName)
                    } else baseString
                } else baseString
            }.let { statusMsg ->
                if (index != -1 && count > 0) {
                    // For example, index 2 of count 4 gives 50.
                    SyncStatus(account, progress = index * 100 / count, statusMsg = statusMsg)
                } else SyncStatus(account, statusMsg = statusMsg)
            }
    }

    data class RecoDone @JvmOverloads constructor(override val account: Account2,
                        private val guid: String,
                        private val noteGuid: String,
                        private val index: Int,
                        private val count: Int,
                        private val notebookName: String? = null,
                        val linkedNotebookGuid: String? = null) : MessagesModule(account), ProgressProvider {
        /**
         * notebook_name is put unconditionally, so the key exists even when its value is null;
         * linked_notebook_guid is added only when non-null.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.RECO_DONE")
            .putExtra("guid", guid)
            .putExtra("note_guid", noteGuid)
            .putExtra("index", index)
            .putExtra("count", count)
            .putExtra("notebook_name", this@RecoDone.notebookName)
            .apply {
                if (this@RecoDone.linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@RecoDone.linkedNotebookGuid)
            }

        /**
         * Without a valid index and a positive count, the status carries only the account, with no
         * message and no progress.
         */
        override val progress: SyncStatus =
            if (index != -1 && count > 0) {
                val baseString = context.getString(R.string.notebook_downloading_reco)
                val statusMsg = if (!notebookName.isNullOrBlank()) {
                    context.getString(R.string.sync_status, baseString, notebookName)
                } else baseString
                // For example, index 1 of count 4 gives 25.
                SyncStatus(account, progress = index * 100 / count, statusMsg = statusMsg)
            } else SyncStatus(account)
    }

    /**
     * taskType chooses both the message and whether progress is computed; a negative taskType is
     * not sent.
     */
    data class ContentDone(override val account: Account2,
                           private val guid: String,
                           private val usn: Int,
                           private val index: Int,
                           private val count: Int,
                           private val title: String?,
                           val notebookGuid: String?,
                           val notebookName: String?,
                           val linkedNotebookGuid: String?,
                           val taskType: Int) : MessagesModule(account), ProgressProvider {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.CONTENT_DONE")
            .putExtra("guid", guid)
            .putExtra("title", title)
            .putExtra("usn", usn)
            .putExtra("index", index)
            .putExtra("count", count)
            .apply {
                if (notebookGuid != null) this.putExtra("notebook_guid", this@ContentDone.notebookGuid)
                if (notebookName != null) this.putExtra("notebook_name", this@ContentDone.notebookName)
                if (linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@ContentDone.linkedNotebookGuid)
                // A negative taskType leaves the key out of the Intent.
                if (taskType >= 0) this.putExtra("task_type", this@ContentDone.taskType)
            }

        override val progress: SyncStatus =
            if (index != -1 && count > 0) {
                val progress: Int
                // Used as an expression whose every branch assigns progress, which satisfies
                // definite assignment for the val declared above.
                val statusMessage = when (taskType) {
                    1 -> {
                        progress = index * 100 / count
                        context.getString(R.string.notebook_downloading_text)
                    }
                    2 -> {
                        progress = index * 100 / count
                        context.getString(R.string.notebook_downloading_snippets)
                    }
                    else -> {
                        // Any taskType other than 1 or 2 gives progress -1 and an empty base
                        // message.
                        progress = -1
                        ""
                    }
                }.let {
                    // With a non-blank notebookName, the base message is wrapped in the
                    // sync_status format even when it is empty, as it is for an unrecognized
                    // taskType.
                    if (!notebookName.isNullOrBlank()) {
                        context.getString(R.string.sync_status).format(it, notebookName)
                    } else it
                }
                SyncStatus(account, progress = progress, statusMsg = statusMessage)
            } else SyncStatus(account)
    }

    /**
     * Progress is derived from startUsn against maxUsn; usn is only sent in the Intent.
     */
    data class ChunkDone @JvmOverloads constructor(override val account: Account2,
                         private val usn: Int,
                         private val startUsn: Int,
                         private val maxUsn: Int,
                         val notebookName: String? = null,
                         val linkedNotebookGuid: String? = null,
                         private val business: Boolean = false) : MessagesModule(account), ProgressProvider {
        /**
         * The numeric values and the business flag are always written; notebookName and
         * linkedNotebookGuid are added only when non-null.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.CHUNK_DONE")
            .putExtra("usn", usn)
            .putExtra("start_usn", startUsn)
            .putExtra("max_usn", maxUsn)
            .putExtra("is_business", business)
            .apply {
                if (this@ChunkDone.notebookName != null) this.putExtra("notebook_name", this@ChunkDone.notebookName)
                if (this@ChunkDone.linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@ChunkDone.linkedNotebookGuid)
            }

        /**
         * The outer let only opens a block, and its receiver is unused. business takes precedence
         * over notebookName when the message is chosen.
         */
        override val progress: SyncStatus =
            let {
                if (business) {
                    context.getString(R.string.business_sync_status)
                } else if (notebookName.isNullOrBlank()) {
                    context.getString(R.string.downloading_headers)
                } else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
            }.let {
                val startVal = startUsn
                val maxVal = maxUsn
                // A startUsn of -1 or a maxUsn of 0 or less gives a message with no progress,
                // which avoids division by zero. Otherwise, for example, startUsn 250 with maxUsn
                // 1000 gives 25.
                if (startVal == -1 || maxVal <= 0) SyncStatus(account, statusMsg = it)
                else SyncStatus(account, progress = startVal * 100 / maxVal, statusMsg = it)
            }
    }

    /**
     * Uses the same message and progress rules as ChunkDone, but has no usn field and sends no usn
     * extra.
     */
    data class ChunkStarted @JvmOverloads constructor(override val account: Account2,
                            private val startUsn: Int,
                            private val maxUsn: Int,
                            val notebookName: String? = null,
                            val linkedNotebookGuid: String? = null,
                            private val business: Boolean = false) : MessagesModule(account), ProgressProvider {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.CHUNK_STARTED")
            .putExtra("start_usn", startUsn)
            .putExtra("max_usn", maxUsn)
            .putExtra("is_business", business)
            .apply {
                if (this@ChunkStarted.notebookName != null) this.putExtra("notebook_name", this@ChunkStarted.notebookName)
                if (this@ChunkStarted.linkedNotebookGuid != null) this.putExtra("linked_notebook_guid", this@ChunkStarted.linkedNotebookGuid)
            }

        /**
         * The business flag wins over notebookName. A blank notebookName falls back to the plain
         * headers message.
         */
        override val progress: SyncStatus =
            let {
                if (business) {
                    context.getString(R.string.business_sync_status)
                } else if (notebookName.isNullOrBlank()) {
                    context.getString(R.string.downloading_headers)
                } else context.getString(R.string.sync_status, context.getString(R.string.downloading_headers), notebookName)
            }.let {
                val startVal = startUsn
                val maxVal = maxUsn
                // For example, startUsn 300 with maxUsn 1200 gives 25; a startUsn of -1 or a
                // non-positive maxUsn leaves progress unset.
                if (startVal == -1 || maxVal <= 0) SyncStatus(account, statusMsg = it)
                else SyncStatus(account, progress = startVal * 100 / maxVal, statusMsg = it)
            }
    }

    data class PlaceDone(override val account: Account2,
                         private val index: Int,
                         private val count: Int) : MessagesModule(account), ProgressProvider {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.PLACE_DONE")
            .putExtra("index", index)
            .putExtra("count", count)

        /**
         * For example, index 1 of count 3 gives 33, because the integer division truncates.
         * Without a valid index and a positive count, only the account is set.
         */
        override val progress: SyncStatus =
            if (index != -1 && count > 0) {
                val progress = index * 100 / count
                val statusMsg = context.getString(R.string.sync_processing)
                SyncStatus(account, progress = progress, statusMsg = statusMsg)
            } else SyncStatus(account)
    }

    /**
     * Uses an action outside the namespace shared by the other events and carries the logged
     * session count.
     */
    data class SessionLogged(override val account: Account2,
                             private val count: Int) : MessagesModule(account) {
        override fun createIntent(): Intent = Intent("com.evernote.session.SESSION_LOGGED")
            .putExtra("EXTRA_SESSION_COUNT_LOGGED", count)
    }

    /**
     * uploadRatio is sent under the time_taken key, so receivers must read that key to get it.
     */
    data class QuotaStatus(override val account: Account2,
                           private val uploadRatio: Int) : MessagesModule(account) {
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.QUOTA_STATUS")
            .putExtra("time_taken", uploadRatio)
    }

    data class ServiceLevelChanged(override val account: Account2,
                                   private val newServiceLevel: ServiceLevel,
                                   private val oldServiceLevel: ServiceLevel) : MessagesModule(account) {
        /**
         * Sends the value property of each ServiceLevel, new and old, rather than the objects
         * themselves.
         */
        override fun createIntent(): Intent = Intent("com.obnevio.scannable.action.ACTION_SERVICE_LEVEL_CHANGED")
            .putExtra("EXTRA_SERVICE_LEVEL_NEW", newServiceLevel.value)
            .putExtra("EXTRA_SERVICE_LEVEL_OLD", oldServiceLevel.value)
    }

    /**
     * Produces no broadcast; buildIntent returns null for it.
     */
    data class AccountSyncCompleted(override val account: Account2) : MessagesModule(account) {
        override fun createIntent(): Intent? = null
    }
}
