package outline

import android.content.Context
import com.evernote.client.Account2

/**
 * Remembers, per account and note, whether the mind map editor shows the note as an outline or
 * as a mind map. Notes never switched read as [OutlineMode.OUTLINE].
 */
object OutlineHelper {

    private const val PREFS_NAME = "note_outline_mode"

    fun getOutlineMode(context: Context, account: Account2, noteGuid: String?): OutlineMode {
        val stored = prefs(context).getString(key(account, noteGuid), null)
        return OutlineMode.values().firstOrNull { it.name == stored } ?: OutlineMode.OUTLINE
    }

    fun setOutlineMode(context: Context, account: Account2, noteGuid: String?, mode: OutlineMode) {
        prefs(context).edit().putString(key(account, noteGuid), mode.name).apply()
    }

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun key(account: Account2, noteGuid: String?) = "${account.id}_$noteGuid"
}
