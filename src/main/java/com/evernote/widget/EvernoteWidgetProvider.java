package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.evernote.R;

import logging2.TagLogger;

/**
 * The app's widget provider. Besides the standard widget broadcasts it hears of renamed and deleted
 * notebooks from WidgetUpdateReceiver, which a widget may be showing, and redraws.
 */
public class EvernoteWidgetProvider extends AppWidgetProvider {

  protected static final TagLogger log = TagLogger.forTag(EvernoteWidgetProvider.class.getSimpleName());

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.obnevio.scannable.action.NOTEBOOK_RENAMED".equals(action)
      || "com.obnevio.scannable.action.NOTEBOOK_DELETED".equals(action)
      || "com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED".equals(action)) {
      log.info("onReceive - " + action);
      WidgetRefresher.refresh(context, true);
      return;
    }
    super.onReceive(context, intent);
  }

  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
    // The list content comes from EvernoteWidgetListService; here the lists are told to reload.
    for (int appWidgetId : appWidgetIds) {
      RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.evernote_widget);
      views.setRemoteAdapter(android.R.id.list, new Intent(context, EvernoteWidgetListService.class));
      appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetIds, android.R.id.list);
  }
}
