/*
 * Receives sync, note-save and storage or database broadcasts, and handles each one on a single
 * shared background thread. The action picks a branch. Sync start, done or error stop or restart
 * search indexing through EvernoteService when offline search is enabled. A saved note updates
 * offline search data. Storage and database events open SDCardChangedActivity. The account from
 * the incoming intent is copied onto the outgoing service intent. Sync actions and any unmatched
 * action are also passed to AppHelper.parseSyncStatus.
 */
package com.evernote.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;

import logging2.TagLogger;

public class SyncNotification extends BroadcastReceiver {
    protected final static TagLogger LOG = TagLogger.forTag(SyncNotification.class.getSimpleName());

    /**
     * Static, so all instances share one thread for the life of the process, and broadcasts are
     * handled one at a time in the order they were posted.
     */
    private static final Handler handler;

    static {
        HandlerThread thread = new HandlerThread("SyncNotification", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // onReceive returns at once, and the work runs later on the handler thread using the
        // captured context and intent.
        handler.post(new Runnable() {
            @Override
            public void run() {

                LOG.debug("::::::::SyncNotification::" + intent.getAction() + "::::::::::::::::");
                String action = intent.getAction();
                // Built with the account extra for every broadcast, but only enqueued on the two
                // search-indexing branches.
                Intent intent2 = new Intent();
                intent2.setClass(context, EvernoteService.class);

                Account2 account = ServiceLocator.accountManager().getAccountFromIntent(intent);
                ServiceLocator.accountManager().putAccountIntentExtra(intent2, account);

                boolean notifyListeners = false;
                // Both sync branches need offline search enabled. When it is disabled,
                // SYNC_STARTED, SYNC_DONE and SYNC_ERROR fail these tests, reach the final else,
                // and still notify listeners.
                if ("com.obnevio.scannable.action.SYNC_STARTED".equals(action)
                        && SearchUtils.isOfflineSearchEnabled()) {
                    notifyListeners = true;
                    intent2.setAction("com.obnevio.scannable.action.STOP_SEARCH_INDEXING");
                    EvernoteService.enqueueIntent(intent2);

                } else if (("com.obnevio.scannable.action.SYNC_DONE".equals(action)
                        || "com.obnevio.scannable.action.SYNC_ERROR".equals(action))
                        && SearchUtils.isOfflineSearchEnabled()) {
                    notifyListeners = true;
                    // Indexing restarts with EXTRA_DELAY set. EXTRA_FORCED_RUN copies the incoming
                    // EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES flag and defaults to false.
                    intent2.setAction("com.obnevio.scannable.action.START_SEARCH_INDEXING")
                            .putExtra("EXTRA_DELAY", true)
                            .putExtra("EXTRA_FORCED_RUN", intent.getBooleanExtra("EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES", false));
                    EvernoteService.enqueueIntent(intent2);
                } else if ("com.obnevio.scannable.action.SAVE_NOTE_DONE".equals(action)) {
                    // Runs on every save, whether or not offline search is enabled.
                    OfflineSearchQueries.removeOutdatedSearches(account, OfflineSearchQueries.NotebookScope.ALL, null);

                    if (SearchUtils.isOfflineSearchEnabled()) {
                        final String noteGuid = intent.getStringExtra("note_guid");
                        // A missing note_type defaults to 1, so the note is reindexed. Type 2
                        // refreshes keywords, type 3 deletes the note from the search data, and
                        // any other value does nothing.
                        final int noteType = intent.getIntExtra("note_type", 1);
                        if (noteType == 2) {
                            OfflineSearchQueries.refreshNoteKeywords(account, noteGuid);
                        } else if (noteType == 1) {
                            OfflineSearchQueries.reindexNote(account, noteGuid);
                        } else if (noteType == 3) {
                            OfflineSearchQueries.deleteNote2(account, noteGuid);
                        }
                    }
                } else if ("com.obnevio.scannable.action.SDCARD_CHANGED".equals(action)) {
                    LOG.debug("++++++++++++++++++++++++++++++++++++++++++++++++++SDCARD_CHANGED");
                    SDCardChangedActivity.show2(context, account, "com.obnevio.scannable.action.SDCARD_CHANGED", null);
                } else if ("com.obnevio.scannable.action.DB_READ_ONLY".equals(action)) {
                    LOG.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_READ_ONLY");
                    SDCardChangedActivity.show2(context, account, "com.obnevio.scannable.action.DB_READ_ONLY", null);
                } else if ("com.obnevio.scannable.action.DB_OPEN_CREATION_FAILED".equals(action)) {
                    LOG.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_OPEN_CREATION_FAILED");
                    // This is the only branch that passes error text on to SDCardChangedActivity.
                    String error = intent.getStringExtra(Intent.EXTRA_TEXT);
                    SDCardChangedActivity.show2(context, account, "com.obnevio.scannable.action.DB_OPEN_CREATION_FAILED", error);
                } else if ("com.obnevio.scannable.action.DB_CORRUPTED".equals(action)) {
                    LOG.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_CORRUPTED");
                    SDCardChangedActivity.show2(context, account, "com.obnevio.scannable.action.DB_CORRUPTED", null);
                } else {
                    notifyListeners = true;
                }

                if (notifyListeners) {
                    // Parse errors are logged rather than thrown, which keeps them from escaping
                    // the shared handler thread.
                    try {
                        AppHelper.parseSyncStatus(intent);
                    } catch (Exception e) {
                        LOG.error("Exception parsing sync status", e);
                    }
                }
            }
        });
    }
}
