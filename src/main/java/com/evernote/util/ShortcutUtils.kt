/*
 * Creates home-screen shortcuts that open a note. Both note entry points build a VIEW_NOTE intent
 * from a row of a NoteListCursor and pass it to createShortcut. createShortcut pins the shortcut
 * through ShortcutManager on API 26 and later. On older releases it sends the launcher's
 * INSTALL_SHORTCUT broadcast.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.widget.Toast
import app.scan.sendScannableBroadcast
import com.evernote.Evernote
import com.evernote.R
import com.evernote.client.Account2
import com.evernote.ui.helper.NoteListCursor
import com.evernote.ui.helper.ThumbnailLoader
import java.util.UUID

object ShortcutUtils {
  @JvmStatic
  fun addNoteShortcut(notesHelper: NoteListCursor, i: Int, context: Context, account: Account2, linked: Boolean) {
    // Uses the default showToast of true.
    shareNoteAsShortcut(notesHelper, i, context, account, linked)
  }


  @JvmStatic
  fun addNoteShortcutByGuid(noteGuid: String, context: Context, account: Account2, linked: Boolean, showToast: Boolean) {
    // The cursor for the single note sits at row 0, and use closes it once the shortcut request is
    // made.
    NoteListCursor.forGuid(account, noteGuid, linked).use { note ->
      shareNoteAsShortcut(note, 0, context, account, linked, showToast)
    }
  }

  @JvmStatic
  fun shareNoteAsShortcut(notesHelper: NoteListCursor, i: Int, context: Context, account: Account2, linked: Boolean, showToast: Boolean = true) {
    val shortcutIntent = Intent()
    shortcutIntent.action = "com.obnevio.scannable.action.VIEW_NOTE"
    shortcutIntent.putExtra("GUID", notesHelper.getGuid(i))
    shortcutIntent.putExtra("NAME", notesHelper.getTitle(i))
    // Linked notes also carry their notebook GUID.
    if (linked) {
      shortcutIntent.putExtra("LINKED_NB", notesHelper.getNotebookGuid(i))
    }
    ServiceLocator.accountManager().putAccountIntentExtra(shortcutIntent, account)
    shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

    // A 48x48 thumbnail. When it is null, the icon falls back to the resource icon.
    val noteThumbnail: Bitmap? = ThumbnailLoader.getCursorThumbnail(context, notesHelper, i, linked, 48, 48, account)
    val label = notesHelper.getTitle(i)
    createShortcut(account, label, shortcutIntent, R.drawable.shortcut_default, noteThumbnail, showToast)
  }

  @JvmStatic
  fun createShortcut(account: Account2, label: String, shortcutIntent: Intent, iconResource: Int, noteThumbnail: Bitmap?, showToast: Boolean) {
    val context: Context = Evernote.getAppContext()
    // createShortcut adds the account extra itself, so intents passed to it directly also carry
    // the account.
    ServiceLocator.accountManager().putAccountIntentExtra(shortcutIntent, account)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      val shortcutManager = context.getSystemService(ShortcutManager::class.java)
      // The id is a random UUID, so each call asks to pin a new shortcut instead of updating an
      // existing one.
      val shortcut = ShortcutInfo.Builder(context, UUID.randomUUID().toString())
          .setIntent(shortcutIntent)
          .setShortLabel(label)
          .setLongLabel(label)
      if (noteThumbnail != null) {
        shortcut.setIcon(Icon.createWithBitmap(noteThumbnail))
      } else {
        shortcut.setIcon(Icon.createWithResource(context, iconResource))

      }
      // The toast only appears when the pin request is refused. On success this branch shows
      // nothing.
      if (!shortcutManager.requestPinShortcut(shortcut.build(), null)) {
        if (showToast) {
          ToastUtils.showLong(R.string.error_msg_generic)
        }
      }
    } else {
      // Before API 26 the launcher is asked through a broadcast that returns no result.
      val intent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
      intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent)
      intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, label)
      if (noteThumbnail != null) {
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, noteThumbnail)
      } else {
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
            Intent.ShortcutIconResource.fromContext(context, iconResource))
      }
      context.sendScannableBroadcast(intent)
      // On this path the toast always reports creation, because no outcome is known.
      if (showToast) {
        val format = context.resources.getString(R.string.creating_shortcut_as)
        val toast = String.format(format, label)
        ToastUtils.showText(toast, Toast.LENGTH_SHORT)
      }
    }
  }

}
