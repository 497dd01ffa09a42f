/*
 * Turns app broadcasts about notes, notebooks, reminders, search, login, announcements and locale
 * into widget update work. onReceive finds a usable context and maps the incoming action to
 * refresh flags and request types in one switch. It then queues either one whole-widget update or
 * one update per requested list through startUpdateService. Some actions skip the queue and
 * re-broadcast their extras straight to the widget provider through broadcastToProviders, and app
 * start also runs WidgetRefresher. Any failure inside the handler is logged and reported rather
 * than rethrown.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LruCache;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import logging2.TagLogger;
import com.evernote.util.SystemUtils;
import com.evernote.util.ServiceLocator;


import java.util.ArrayList;

public class WidgetUpdateReceiver extends BroadcastReceiver {

  /**
   * Tag-scoped logger, built once in the static block from the class's simple name and shared by
   * all instances.
   */
  protected static final TagLogger log;

  static {
    String simpleName = WidgetUpdateReceiver.class.getSimpleName();
    log = TagLogger.forTag(simpleName);
  }

  /**
   * Sends one explicit broadcast for each class in the providers array, each with the same action
   * and extras; the array holds only EvernoteWidgetProvider, so a class added here also receives
   * these broadcasts.
   */
  private void broadcastToProviders(Context context, String action, Bundle extras) {
    Class[] providers = new Class[]{EvernoteWidgetProvider.class};
    int count = providers.length;

    for(int index = 0; index < count; ++index) {
      Class provider = providers[index];
      Intent providerIntent = new Intent(context, provider);
      providerIntent.setAction(action);
      providerIntent.putExtras(extras);
      context.sendBroadcast(providerIntent);
    }
  }

  /**
   * Wraps the cause in a RUN intent and queues it on the list service; updateData is attached only
   * when non-null, which in this class happens only for the search query.
   */
  protected void startUpdateService(String cause, String updateData) {
    Intent updateIntent = (new Intent("android.intent.action.RUN")).putExtra("CAUSE_OF_UPDATE", cause);
    if(updateData != null) {
      updateIntent.putExtra("EXTRA_UPDATE_DATA", updateData);
    }

    EvernoteWidgetListService.enqueueUpdate(updateIntent);
  }

  /**
   * Handles app events and makes requests to update widgets.
   *
   * @param originalContext the context
   * @param intent the intent that represents the widget update action
   */
  @Override
  public void onReceive(final Context originalContext, Intent intent) {
    // The framework context may be null or lack resources, so the application context is tried as
    // a fallback.
    Context myContext;
    if (originalContext == null || originalContext.getResources() == null) {
      log.error("Received null context", (Throwable) null);
      myContext = Evernote.getAppContext();
    } else {
      myContext = originalContext;
    }

    // If even the fallback is unusable, the event is dropped and reported, since every branch
    // below needs a context.
    if (myContext == null || myContext.getResources() == null) {
      log.error("Context is still null.", (Throwable) null);
      SystemUtils.reportException(new Exception("Context still null after getting application context."));
      return;
    }
    // A null action makes the string switch throw; like any other error here, it ends in the catch
    // below, which logs and reports it.
    try {
      // Each flag pairs with a request-type string below; a list update is queued only when its
      // flag is set, and the paired string becomes that update's CAUSE_OF_UPDATE.
      boolean widgetRefreshRequested = false;
      boolean refreshAllWidgets = false;
      boolean notesRequested = false;
      boolean tagsRequested = false;
      boolean notebooksRequested = false;
      boolean listRequested = false;
      boolean reminderListRequested = false;
      boolean searchListRequested = false;
      boolean shortcutsRequested = false;

      String widgetAction = intent.getAction();
      String listRequestType = null;
      String noteListRequestType = null;
      String reminderListRequestType = null;
      String tagListRequestType = null;
      String notebookListRequestType = null;
      String searchQuery = null;
      String searchListRequestType = null;

      switch (widgetAction) {
        case "com.obnevio.scannable.action.SAVE_NOTE_DONE":
          // Refresh all lists; the reminder list only if a reminder or a note title shown in a widget changed.
          notesRequested = true;
          tagsRequested = true;
          notebooksRequested = true;
          listRequested = true;
          searchListRequested = true;
          shortcutsRequested = true;
          listRequestType = "EXTRA_REFRESH_LIST";
          noteListRequestType = "com.obnevio.scannable.action.ACTION_RECENT_NOTES_CHANGED";
          tagListRequestType = "EXTRA_TAGS_CHANGED";
          notebookListRequestType = "EXTRA_REFRESH_NB_LIST";
          searchListRequestType = "EXTRA_REFRESH_SEARCH_LIST";
          if (intent.getBooleanExtra("reminder_changed", false)) {
            reminderListRequestType = "EXTRA_REFRESH_REMINDER_LIST";
            reminderListRequested = true;
          } else if (intent.getBooleanExtra("EXTRA_TITLE_CHANGED", false)) {
            // A title change alone refreshes the reminder list only when the account from the
            // intent has a widget tied to this note guid; an empty guid leaves the reminder list
            // untouched.
            String guid = intent.getStringExtra("note_guid");
            if (!TextUtils.isEmpty(guid)) {
              boolean appWidgetIdsForGuid = NoteGuidMatcher.hasWidgetForNote(ServiceLocator.accountManager().getAccountFromIntent(intent), guid);
              if (appWidgetIdsForGuid) {
                reminderListRequestType = "EXTRA_REFRESH_REMINDER_LIST";
              }
              // The flag and the type move together: if no widget matches, both stay unset, so no
              // update with a null cause is queued.
              reminderListRequested = appWidgetIdsForGuid;
            }
          }
          break;
        case "com.obnevio.scannable.action.NOTEBOOK_RENAMED":
        {
          String guid = intent.getStringExtra("notebook_guid");
          String newName = intent.getStringExtra("notebook_new_name");

          // A rename needs both the guid and the new name; if either is empty the handler returns
          // and no widget work happens.
          if (TextUtils.isEmpty(guid) || TextUtils.isEmpty(newName)) {
            log.warn("onReceive - notebookGuid and/or newName params are empty; aborting", (Throwable) null);
            return;
          }

          // Renames skip the update queue and go straight to the providers with the original
          // extras.
          broadcastToProviders(myContext, widgetAction, intent.getExtras());
          break;
        }
        case "com.obnevio.scannable.action.SHORTCUTS_UPDATED":
          // fall through
        case "com.obnevio.scannable.action.NOTEBOOK_LOCAL_UPDATED":
          // fall through
        case "com.obnevio.scannable.action.NOTEBOOK_UPDATED":
          reminderListRequested = true;
          notebooksRequested = true;
          shortcutsRequested = true;
          reminderListRequestType = "EXTRA_REFRESH_REMINDER_LIST";
          notebookListRequestType = "EXTRA_REFRESH_NB_LIST";
          break;
        case "com.obnevio.scannable.action.REMINDER_UPDATED":
          // fall through
        case "com.obnevio.scannable.action.REMINDER_VIEW_ORDER_CHANGED":
          reminderListRequested = true;
          reminderListRequestType = "EXTRA_REFRESH_REMINDER_LIST";
          break;
        case "com.obnevio.scannable.action.ACTION_RECENT_NOTES_CHANGED":
          notesRequested = true;
          noteListRequestType = "com.obnevio.scannable.action.ACTION_RECENT_NOTES_CHANGED";
          break;
        case "com.obnevio.scannable.action.CHUNK_DONE":
          tagsRequested = true;
          notebooksRequested = true;
          listRequested = true;
          searchListRequested = true;
          shortcutsRequested = true;
          listRequestType = "EXTRA_REFRESH_LIST";
          tagListRequestType = "EXTRA_TAGS_CHANGED";
          notebookListRequestType = "EXTRA_REFRESH_NB_LIST";
          searchListRequestType = "EXTRA_REFRESH_SEARCH_LIST";
          break;
        case "com.obnevio.scannable.action.THUMBNAIL_DONE":
        {
          // The note's entry is removed from the shared thumbnail cache; the cache may not exist
          // yet, hence the null check.
          String guid = intent.getStringExtra("note_guid");
          if (guid != null) {
            LruCache cache = WidgetThumbnailCache.getCache();
            if (cache != null) {
              cache.remove(guid);
            }
          }
          notesRequested = true;
          tagsRequested = true;
          notebooksRequested = true;
          listRequested = true;
          searchListRequested = true;
          listRequestType = "EXTRA_REFRESH_LIST";
          noteListRequestType = "com.obnevio.scannable.action.ACTION_RECENT_NOTES_CHANGED";
          tagListRequestType = "EXTRA_TAGS_CHANGED";
          notebookListRequestType = "EXTRA_REFRESH_NB_LIST";
          searchListRequestType = "EXTRA_REFRESH_SEARCH_LIST";
          break;
        }
        // Only app start sets refreshAllWidgets, which adds the WidgetRefresher pass after the
        // queued update.
        case "com.obnevio.scannable.action.APP_STARTED":
          widgetRefreshRequested = true;
          refreshAllWidgets = true;
          break;
        case "com.obnevio.scannable.action.LOGOUT_DONE.V2":
          widgetRefreshRequested = true;
          break;
        case "com.obnevio.scannable.action.SEARCH_RESULT_RECEIVED":
          searchListRequested = true;
          // The query is attached as EXTRA_UPDATE_DATA when the search list update is queued; it
          // is null if the extra is absent.
          searchQuery = intent.getStringExtra("SEARCH_QUERY_STRING");
          searchListRequestType = "EXTRA_REFRESH_SEARCH_LIST";
          break;
        case "com.obnevio.scannable.action.ACTION_SSO_STATE_UPDATED":
          widgetRefreshRequested = true;
          break;
        case "com.obnevio.scannable.action.LOGIN_RESULT":
          // Only statuses 1 and 5 lead to a refresh; any other value, including -1 for a missing
          // extra, returns with nothing queued.
          int result = intent.getIntExtra("status", -1);
          if (result != 1 && result != 5) {
            return;
          }
          widgetRefreshRequested = true;
          break;
        case "com.obnevio.scannable.action.ACTION_PINLOCK_STATE_CHANGE":
          // fall through
        case "com.obnevio.scannable.action.ACTION_PIN_SHOW_WIDGET_CHANGED":
          widgetRefreshRequested = true;
          break;
        case "com.obnevio.scannable.action.NEW_ANNOUNCEMENTS":
          // fall through
        case "com.obnevio.scannable.action.ANNOUNCEMENTS_NEW_COUNT_CHANGE":
          if (intent.hasExtra("ExtraNewSinceLastLaunch")) {
            int newCount = intent.getIntExtra("ExtraNewSinceLastLaunch", 0);
            // The refresh fires only when the received count differs from the stored preference:
            // for example, stored 2 and received 3 stores 3 and refreshes, while received 2 does
            // nothing. A missing extra also does nothing.
            if (newCount != PrefKeys.NEW_ANNOUNCEMENTS_COUNT.getValue().intValue()) {
              PrefKeys.NEW_ANNOUNCEMENTS_COUNT.setValue(newCount);
              // Rewriting the action makes the announcements action, not the incoming one, the
              // cause passed to startUpdateService.
              widgetAction = "com.obnevio.scannable.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE";
              widgetRefreshRequested = true;
            }
          }
          break;
        case "com.obnevio.scannable.action.NOTEBOOK_DELETED":
          // fall through
        case "com.obnevio.scannable.action.NOTEBOOK_LOCAL_DELETED":
        {
          Bundle bundle = intent.getExtras();
          if (bundle != null) {
            ArrayList<String> guidList;
            // Both delete variants are normalised to a single notebook_guids list: the plural key
            // wins, a lone guid becomes a one-item list, and with neither key a null list is
            // stored.
            if (bundle.containsKey("notebook_guids")) {
              guidList = bundle.getStringArrayList("notebook_guids");
            } else if (bundle.containsKey("notebook_guid")) {
              guidList = new ArrayList<>();
              guidList.add(bundle.getString("notebook_guid"));
            } else {
              guidList = null;
            }

            // Removing the singular key leaves providers only the list form to read.
            bundle.remove("notebook_guid");
            bundle.putStringArrayList("notebook_guids", guidList);
            broadcastToProviders(myContext, widgetAction, bundle);
          }
          break;
        }
        case "android.intent.action.LOCALE_CHANGED":
          // The list service is told about the locale change first, then every widget is updated
          // with the update-all cause.
          EvernoteWidgetListService.onLocaleChanged();
          widgetAction = "ACTION_WIDGET_UPDATE_ALL";
          widgetRefreshRequested = true;
          break;
        default:
          break;
      }

      // A whole-widget refresh overrides the per-list flags: when it is set, one update is queued
      // with widgetAction as its cause and the list requests are ignored. Otherwise each requested
      // list gets its own queued update, in the order below.
      if (widgetRefreshRequested) {
        startUpdateService(widgetAction, null);
      } else {
        if (reminderListRequested) {
          startUpdateService(reminderListRequestType, null);
        }

        if (notesRequested) {
          startUpdateService(noteListRequestType, null);
        }

        if (tagsRequested) {
          startUpdateService(tagListRequestType, null);
        }

        if (notebooksRequested) {
          startUpdateService(notebookListRequestType, null);
        }

        if (listRequested) {
          startUpdateService(listRequestType, null);
        }

        if (searchListRequested) {
          startUpdateService(searchListRequestType, searchQuery);
        }
        // Shortcuts use a fixed cause, so no request-type variable is paired with this flag.
        if (shortcutsRequested) {
          startUpdateService("EXTRA_REFRESH_SHORTCUT_LIST", null);
        }
      }

      if (refreshAllWidgets) {
        // App start also triggers a full widget refresh.
        WidgetRefresher.refresh(myContext, true);
      }

    } catch (Throwable ex) {
      // Throwable is caught so that no failure escapes to the broadcast framework; it is logged
      // and reported instead.
      log.error(ex, null);
      SystemUtils.reportException(ex);
    }
  }
}
