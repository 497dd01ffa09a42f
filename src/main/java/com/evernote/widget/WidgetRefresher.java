package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the widget provider to redraw its widgets.
 */
public final class WidgetRefresher {

  private WidgetRefresher() {
  }

  /**
   * Sends the standard widget update broadcast to the provider. With refreshAll, the ids of every
   * widget the provider has are attached; otherwise the provider picks its own.
   */
  public static void refresh(Context context, boolean refreshAll) {
    Intent intent = new Intent(context, EvernoteWidgetProvider.class);
    intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
    if (refreshAll) {
      int[] ids = AppWidgetManager.getInstance(context)
        .getAppWidgetIds(new ComponentName(context, EvernoteWidgetProvider.class));
      intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
    }
    context.sendBroadcast(intent);
  }
}
