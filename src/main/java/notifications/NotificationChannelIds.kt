/*
 * Builds notification group and channel ids from an account key, so calls with the same key give
 * the same ids whether channels are being created or deleted.
 */
package notifications

import com.evernote.client.Account2
import com.evernote.client.AccountUtils

/**
 * Helper class to manage notification group and channel ids.
 *
 */
object NotificationChannelIds {
    /**
     * Only the group id puts an underscore before the key.
     */
    fun getGroupId(account: Account2): String = "groupId_${AccountUtils.getAccountKey(account)}"

    fun getRemindersId(account: Account2): String =
        "remindersId${AccountUtils.getAccountKey(account)}"

    fun getMessagesId(account: Account2): String =
        "messagesId${AccountUtils.getAccountKey(account)}"

    fun getQuickNoteId(account: Account2): String =
        "quickNoteId${AccountUtils.getAccountKey(account)}"
}
