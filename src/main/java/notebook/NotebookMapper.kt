/*
 * Builds RemoteNotebook models from three sources: a database row, an API LinkedNotebook, or a
 * business Notebook read together with a BusinessSession and an Account2. Each source fills a
 * different subset of fields. The linked and business paths set remoteSource to LINKED_NOTEBOOK or
 * BUSINESS, while a row keeps whatever code was stored. resolveReminderMode derives the reminder
 * level and is also used by applyNotebook.
 */
package notebook

import android.database.Cursor

import com.evernote.client.Account2
import com.evernote.client.BusinessSession
import com.evernote.client.NotebookFlags
import com.evernote.client.SyncService
import com.evernote.thrift.TException

import account3.LinkedNotebook
import account3.Notebook

import result.AuthInfo
import result.UserInfo
import result.AccountLimitsException

import model.codes.NotificationLevel
import model.codes.ShareOwnerType
import model.codes.SharePrivilege

object NotebookMapper {
    /**
     * Reads only nine columns; every other field stays at the RemoteNotebook constructor default,
     * so the result is not a full copy of the row.
     */
    fun fromCursor(cursor: Cursor): RemoteNotebook {
        val source = cursor.getInt(cursor.getColumnIndex("remote_source"))
        val guid = cursor.getString(cursor.getColumnIndex("guid"))
        // The notebook_guid column goes to notebookGuid and share_key goes to
        // sharedNotebookGlobalId. This is the same pairing toContentValues writes, so a save and
        // reload keeps each value in its own field despite the local variable names.
        val sharedNotebookGlobalId = cursor.getString(cursor.getColumnIndex("notebook_guid"))
        val shareName = cursor.getString(cursor.getColumnIndex("share_name"))
        val stack = cursor.getString(cursor.getColumnIndex("stack"))
        val usn = cursor.getInt(cursor.getColumnIndex("usn"))
        val remoteNotebookUsn = cursor.getInt(cursor.getColumnIndex("notebook_usn"))
        val sharedNotebookKey = cursor.getString(cursor.getColumnIndex("share_key"))
        val privilege = cursor.getInt(cursor.getColumnIndex("permissions"))

        return RemoteNotebook(
            guid = guid,
            usn = usn,
            shareName = shareName,
            sharedNotebookGlobalId = sharedNotebookKey,
            notebookGuid = sharedNotebookGlobalId,
            stack = stack,
            permissions = privilege,
            remoteSource = source,
            notebookUsn = remoteNotebookUsn
        )
    }

    /**
     * Copies the API object's identity, location and stack fields; contact, permissions, reminder
     * settings and the other metadata stay at the constructor defaults.
     */
    fun fromLinkedNotebook(linkedNotebook: LinkedNotebook): RemoteNotebook {
        return RemoteNotebook(
            guid = linkedNotebook.guid,
            usn = linkedNotebook.updateSequenceNum,
            shareName = linkedNotebook.shareName,
            userName = linkedNotebook.username,
            shardId = linkedNotebook.shardId,
            sharedNotebookGlobalId = linkedNotebook.sharedNotebookGlobalId,
            uri = linkedNotebook.uri,
            noteStoreUrl = linkedNotebook.noteStoreUrl,
            webPrefixUrl = linkedNotebook.webApiUrlPrefix,
            stack = linkedNotebook.stack,
            businessId = linkedNotebook.businessId,
            remoteSource = ShareOwnerType.LINKED_NOTEBOOK.value
        )
    }

    @Throws(TException::class, AuthInfo::class, UserInfo::class, AccountLimitsException::class)
    fun fromBusinessNotebook(
        notebook: Notebook,
        businessSession: BusinessSession,
        account: Account2
    ): RemoteNotebook {
        // guidOf returns its input unchanged, so both guid and notebookGuid end up holding the
        // notebook's guid.
        val snGuid = guidOf(notebook.guid)
        // usn is fixed at 1, uploaded at 0 and syncMode at META rather than read from the
        // notebook; the notebook's own update sequence number goes to notebookUsn instead.
        return RemoteNotebook(
            guid = snGuid,
            usn = 1,
            shareName = notebook.name,
            userName = account.accountInfo.username,
            shardId = businessSession.user.shardId,
            uploaded = 0L,
            notebookGuid = notebook.guid,
            noteStoreUrl = businessSession.noteStoreUrl,
            webPrefixUrl = businessSession.shardBase,
            stack = notebook.recipientSettings.stack,
            syncMode = SharePrivilege.META.value,
            businessId = account.accountInfo.businessId,
            contact = SyncService.getContactName(notebook, notebook.contact?.name),
            publishedToBusiness = notebook.isPublished && notebook.businessNotebook != null,
            subscriptionSettings = resolveReminderMode(notebook),
            remoteSource = ShareOwnerType.BUSINESS.value,
            notebookUsn = notebook.updateSequenceNum,
            serviceCreated = notebook.serviceCreated,
            serviceUpdated = notebook.serviceUpdated,
            userId = businessSession.user.id,
            permissions = NotebookFlags.toFlags(notebook.restrictions)
        )
    }

    fun guidOf(notebookGuid: String) = notebookGuid

    /**
     * Checks whether either flag is set before reading any value. If neither is set, the result is
     * NONE. Otherwise email true gives EMAIL_AND_NOTIFICATION whatever the in-app flag says, and
     * failing that, in-app true gives NOTIFICATION. For example, email set to false with in-app
     * set to true gives NOTIFICATION, and both set to false falls through to NONE.
     */
    fun resolveReminderMode(notebook: Notebook): NotificationLevel {
        val recipientSettings = notebook.recipientSettings
        // if NEITHER push OR email notifications are set, default to not receiving reminders
        return if (!recipientSettings.isSetReminderNotifyEmail && !recipientSettings.isSetReminderNotifyInApp) {
            NotificationLevel.NONE
        } else if (recipientSettings.isReminderNotifyEmail) {
            NotificationLevel.EMAIL_AND_NOTIFICATION
        } else if (recipientSettings.isReminderNotifyInApp) {
            NotificationLevel.NOTIFICATION
        } else {
            NotificationLevel.NONE
        }
    }
}
