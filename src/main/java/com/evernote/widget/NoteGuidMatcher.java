package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;

import com.evernote.Evernote;
import com.evernote.client.Account2;

/**
 * Tells whether a note may be on show in a widget.
 */
public final class NoteGuidMatcher {

  private NoteGuidMatcher() {
  }

  /**
   * The widgets list the account's notes, so any widget of the provider may show the note. Without
   * an account or a guid there is no match.
   */
  public static boolean hasWidgetForNote(Account2 account, String guid) {
    if (account == null || guid == null) {
      return false;
    }
    Context context = Evernote.getAppContext();
    int[] ids = AppWidgetManager.getInstance(context)
      .getAppWidgetIds(new ComponentName(context, EvernoteWidgetProvider.class));
    return ids != null && ids.length > 0;
  }
}
