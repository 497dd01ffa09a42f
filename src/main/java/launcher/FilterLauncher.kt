/*
 * Starts the note list screen with a FILTER_BY extra.
 */
package launcher

import android.content.Context
import android.content.Intent
import app.notes.nav.CeNavigation
import com.evernote.Evernote
import com.evernote.util.ServiceLocator

/**
 *
 * @description 打开筛选页面
 */
object FilterLauncher {
    fun launchFilterActivity(context: Context) {
        Intent().apply {
            setClass(
                    Evernote.getAppContext(),
                    CeNavigation.NoteListResolver.resolveActivityClass()
            )
            // The extra is 15 when the active or default account is business and 14 otherwise; the
            // target class is resolved with the app context, but the start uses the caller's
            // context.
            putExtra(
                    "FILTER_BY",
                    if (ServiceLocator.accountManager().activeOrDefault.isBusiness) 15
                    else 14
            )
        }.let {
            context.startActivity(it)
        }
    }
}
