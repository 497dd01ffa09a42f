package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.evernote.Evernote;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

/**
 * Runs widget update requests one at a time, off the main thread. A request names its cause in
 * "CAUSE_OF_UPDATE"; a search request also carries the query in "EXTRA_UPDATE_DATA".
 */
public final class EvernoteWidgetListService {

  protected static final TagLogger log = TagLogger.forTag(EvernoteWidgetListService.class.getSimpleName());

  private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

  private EvernoteWidgetListService() {
  }

  /**
   * Queues one update request.
   */
  public static void enqueueUpdate(final Intent updateIntent) {
    sExecutor.execute(new Runnable() {
      @Override
      public void run() {
        handleUpdate(updateIntent);
      }
    });
  }

  /**
   * Cached thumbnails and labels were made for the old locale, so they are dropped.
   */
  public static void onLocaleChanged() {
    WidgetThumbnailCache.clear();
  }

  private static void handleUpdate(Intent updateIntent) {
    String cause = updateIntent.getStringExtra("CAUSE_OF_UPDATE");
    if (cause == null) {
      log.warn("handleUpdate - no cause of update given", (Throwable) null);
      return;
    }
    Context context = Evernote.getAppContext();
    AppWidgetManager manager = AppWidgetManager.getInstance(context);
    int[] ids = manager.getAppWidgetIds(new ComponentName(context, EvernoteWidgetProvider.class));
    if (ids == null || ids.length == 0) {
      return;
    }
    if (cause.startsWith("EXTRA_") || cause.endsWith("_CHANGED")) {
      // A list changed: the widgets reload their list data.
      manager.notifyAppWidgetViewDataChanged(ids, android.R.id.list);
    } else {
      // Anything else redraws the whole widgets.
      WidgetRefresher.refresh(context, true);
    }
  }
}
