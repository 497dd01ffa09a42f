/*
 * A document counts as expired when its local-save days are at most 1 and no remaining days are
 * left; an upsell is needed only for such documents when no account is active.
 */
package scannable.access

import com.evernote.android.multishotcamera.database.Document
import com.evernote.android.multishotcamera.util.MagicFileHelper
import com.evernote.util.ServiceLocator

object DocumentExpiry {
    fun isExpiredDocument(document: Document): Boolean {
        return (document.localSaveDays <= 1 && MagicFileHelper.getRemainingDays(document) <= 0)
    }

    fun isUpsellRequired(document: Document): Boolean {
        return !ServiceLocator.accountManager().hasActiveAccount() && isExpiredDocument(document)
    }
}
