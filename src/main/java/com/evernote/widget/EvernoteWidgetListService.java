package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.evernote.Evernote;
import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import logging2.TagLogger;

/**
 * Runs widget update requests one at a time, off the main thread. A request names its cause in
 * "CAUSE_OF_UPDATE"; a search request also carries the query in "EXTRA_UPDATE_DATA". As the
 * widgets' list service it gives their lists the titles of the account's notes, newest first.
 */
public final class EvernoteWidgetListService extends RemoteViewsService {

  protected static final TagLogger log = TagLogger.forTag(EvernoteWidgetListService.class.getSimpleName());

  private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

  @Override
  public RemoteViewsFactory onGetViewFactory(Intent intent) {
    return new RemoteViewsFactory() {
      private final List<String> titles = new ArrayList<>();

      @Override
      public void onCreate() {
      }

      @Override
      public void onDataSetChanged() {
        titles.clear();
        Account2 account = ServiceLocator.accountManager().getActiveOrDefault();
        if (account == null) {
          return;
        }
        try (Cursor cursor = account.getDatabaseHelper().getReadableDatabase().query("notes",
          new String[]{"title"}, "is_active=1", null, null, null, "updated DESC")) {
          while (cursor.moveToNext()) {
            titles.add(cursor.getString(0));
          }
        } catch (IOException e) {
          log.error("onDataSetChanged - notes not read", e);
        }
      }

      @Override
      public void onDestroy() {
        titles.clear();
      }

      @Override
      public int getCount() {
        return titles.size();
      }

      @Override
      public RemoteViews getViewAt(int position) {
        RemoteViews row = new RemoteViews(getPackageName(), R.layout.evernote_widget_row);
        row.setTextViewText(android.R.id.text1, titles.get(position));
        return row;
      }

      @Override
      public RemoteViews getLoadingView() {
        return null;
      }

      @Override
      public int getViewTypeCount() {
        return 1;
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public boolean hasStableIds() {
        return false;
      }
    };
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
