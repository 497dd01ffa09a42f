/*
 * Picks the name and avatar URL for the current user and puts them into a TextView or an
 * AvatarImageView. Both methods use the ProfileManager value when isLoggedInUser is true and the
 * active-or-default account's info otherwise. If that first choice is empty, they fall back to the
 * account value.
 */
package avatar

import android.text.TextUtils
import android.widget.TextView
import app.user.ProfileManager
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.ServiceLocator

object AvatarNameBinder {

    fun bindName(tv: TextView) {
        val name = if (ProfileManager.isLoggedInUser()) {
            ProfileManager.getInstance().nickname
        } else {
            ServiceLocator.accountManager().activeOrDefault.accountInfo.displayName
        }
        tv.text = if (TextUtils.isEmpty(name)) {
            ServiceLocator.accountManager().activeOrDefault.accountInfo.displayName
        } else {
            name
        }
    }

    /**
     * A null view returns early, so no account lookup happens.
     */
    fun bindAvatar(view: AvatarImageView?) {
        if (view == null) {
            return
        }
        val url = if (ProfileManager.isLoggedInUser()) {
            ProfileManager.getInstance().avatarUrl
        } else {
            ServiceLocator.accountManager().activeOrDefault.accountInfo.avatarUrl
        }
        view.loadUrl(
            if (TextUtils.isEmpty(url)) {
                ServiceLocator.accountManager().activeOrDefault.accountInfo.avatarUrl
            } else {
                url
            }
        )
    }
}
