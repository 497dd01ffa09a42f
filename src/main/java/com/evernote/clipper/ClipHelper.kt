package com.evernote.clipper

import android.content.Context
import android.content.SharedPreferences
import com.evernote.Evernote
import com.evernote.client.Account2
import com.evernote.publicinterface.clip.ClipStatus
import logging2.TagLogger
import org.json.JSONException
import org.json.JSONObject
import java.util.LinkedList
import java.util.Locale
import java.util.Queue

/**
 * The account's list of web clips, kept in a preferences file of its own: one JSON entry per
 * note guid with the clip's url, title, type, status and attempt count. Also builds the small
 * ENML bodies the clipper saves without loading a page.
 */
object ClipHelper {

    private val LOG = TagLogger.forTag(ClipHelper::class.java.simpleName)

    private const val PREFS_PREFIX = "web_clips_"
    private const val KEY_URL = "url"
    private const val KEY_TITLE = "title"
    private const val KEY_TYPE = "type"
    private const val KEY_STATUS = "status"
    private const val KEY_ATTEMPT = "attempt"

    /**
     * Pages with these endings are documents a web view does not show: they are saved as a link.
     */
    @JvmField
    val FILE_EXTENSIONS = arrayOf(".pdf", ".doc", ".docx", ".xls", ".xlsx", ".ppt", ".pptx", ".zip", ".rar")

    private fun prefs(account: Account2): SharedPreferences =
            Evernote.getAppContext().getSharedPreferences(PREFS_PREFIX + account.id, Context.MODE_PRIVATE)

    /**
     * The account's clips in the given status; empty without an account.
     */
    @JvmStatic
    fun loadClips(account: Account2?, status: ClipStatus): Queue<ScanLauncher> {
        val clips = LinkedList<ScanLauncher>()
        if (account == null) {
            return clips
        }
        for ((guid, value) in prefs(account).all) {
            try {
                val entry = JSONObject(value as? String ?: continue)
                if (entry.optString(KEY_STATUS) != status.name) {
                    continue
                }
                val type = ScanLauncher.ClipType.valueOf(entry.optString(KEY_TYPE, ScanLauncher.ClipType.ARTICLE.name))
                clips.add(UrlClip(account, guid, entry.optString(KEY_TITLE), entry.optInt(KEY_ATTEMPT), type, entry.getString(KEY_URL)))
            } catch (e: JSONException) {
                LOG.warn("Unreadable clip entry for $guid", e)
            } catch (e: IllegalArgumentException) {
                LOG.warn("Unknown clip type for $guid", e)
            }
        }
        return clips
    }

    @JvmStatic
    fun setClipStatus(account: Account2?, clip: ScanLauncher, status: ClipStatus) {
        update(account, clip, KEY_STATUS, status.name)
    }

    @JvmStatic
    fun setClipTitle(account: Account2?, clip: ScanLauncher, title: String?) {
        clip.setTitle(title)
        update(account, clip, KEY_TITLE, title)
    }

    @JvmStatic
    fun setClipAttempt(account: Account2?, clip: ScanLauncher, attempt: Int) {
        update(account, clip, KEY_ATTEMPT, attempt)
    }

    private fun update(account: Account2?, clip: ScanLauncher, key: String, value: Any?) {
        if (account == null) {
            return
        }
        val prefs = prefs(account)
        synchronized(this) {
            val stored = prefs.getString(clip.guid, null) ?: return
            try {
                val entry = JSONObject(stored)
                entry.put(key, value)
                prefs.edit().putString(clip.guid, entry.toString()).apply()
            } catch (e: JSONException) {
                LOG.warn("Can't update clip entry for " + clip.guid, e)
            }
        }
    }

    /**
     * Note body for a document url: a link to it.
     */
    @JvmStatic
    fun buildFileLinkContent(url: String): String {
        val escaped = escape(url)
        return "<div><a href=\"$escaped\">$escaped</a></div>"
    }

    /**
     * Puts the message into the error template's last element.
     */
    @JvmStatic
    fun buildErrorContent(template: String, message: String): String {
        val end = template.lastIndexOf("</")
        if (end < 0) {
            return template + escape(message)
        }
        return template.substring(0, end) + escape(message) + template.substring(end)
    }

    /**
     * The document type of a file url, e.g. "pdf".
     */
    @JvmStatic
    fun getTrackingLabel(url: String): String =
            url.substringAfterLast('.').lowercase(Locale.US)

    @JvmStatic
    fun isPremium(account: Account2?): Boolean =
            account != null && account.accountInfo.isPremium

    private fun escape(text: String): String =
            text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
}
