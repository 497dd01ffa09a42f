/*
 * Main-thread dispatcher for the note list fragment's messages, chosen by message.what. Slow work
 * (new cursors, sorting, view options, reminders, next chunks) runs on new threads whose runnables
 * post their results back to mainHandler. Refreshes, reminder refreshes and reminder syncs are
 * postponed and retried while a drag sort is running or columnCount is above zero. Message 8 falls
 * through into the refresh cursor handling of message 5. While the fragment is destroyed or
 * detached, a message 5 is only recorded in requestCode.
 */
package com.evernote.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.ServiceLocator;

import java.util.Map;

import logging2.TagLogger;

class NoteListHandler extends Handler
{
    final NoteListFragment fragment;
    
    NoteListHandler(final NoteListFragment fragment, final Looper looper) {
        super(looper);
        this.fragment = fragment;
    }
    
    @Override
    public void handleMessage(final Message message) {
        // A destroyed or detached fragment drops every message. The only effect is for message 5:
        // its refresh type is merged into requestCode and its arg2 is stored as isSearchActive.
        if (this.fragment.isDestroyed || !this.fragment.isAttachedToActivity()) {
            if (message.what == 5) {
                this.fragment.requestCode = NoteListFragment.mergeRefreshType(this.fragment.requestCode, message.arg1);
                this.fragment.isSearchActive = (message.arg2 == 1);
            }
            return;
        }
        switch (message.what) {
            case 9: {
                // Removes queued copies so several pending reminder requests collapse into this
                // one.
                this.fragment.mainHandler.removeMessages(9);
                final boolean b = message.arg1 == 2;
                // The same message, with the same args, is re-posted every 500 ms until neither a
                // drag nor pending writes remain.
                if (this.fragment.isDragSortInProgress() || this.fragment.columnCount > 0) {
                    if (NoteListFragment.debugLogging) {
                        final TagLogger debug = NoteListFragment.LOG;
                        final StringBuilder append = new StringBuilder().append("delaying reminders refresh because ");
                        String s;
                        // Only a drag is named. With writes pending alone the reason is empty and
                        // the count follows.
                        if (this.fragment.isDragSortInProgress()) {
                            s = "drag in progress";
                        }
                        else {
                            s = "";
                        }
                        debug.debug(append.append(s).append(" - writes pending: ").append(this.fragment.columnCount).toString());
                    }
                    this.fragment.mainHandler.sendMessageDelayed(this.fragment.mainHandler.obtainMessage(9, message.arg1, message.arg2), 500L);
                    return;
                }
                new Thread(new ReminderRefreshRunnable(this, b)).start();
                return;
            }
            case 10: {
                // Reminder sync requests are merged and retried every 1000 ms in the same way.
                this.removeMessages(10);
                if (this.fragment.isDragSortInProgress() || this.fragment.columnCount > 0) {
                    this.sendEmptyMessageDelayed(10, 1000L);
                    return;
                }
                SyncService.requestSync(Evernote.getAppContext(), null, "Sync reminders," + this.getClass().getName());
                return;
            }
            case 2: {
                NoteListFragment.LOG.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + this.fragment.sortMode);
                // The new sorted cursor is built off the main thread. adapterReady stays false
                // until then, and SortCriteriaUpdateRunnable hides the progress bar.
                this.fragment.setProgressBarVisibility(true);
                this.fragment.adapterReady = false;
                new Thread(new SortCriteriaRunnable(this)).start();
                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + this.fragment.sortMode, 0L);
                return;
            }
            case 3: {
                NoteListFragment.LOG.info("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + this.fragment.viewOptions);
                this.fragment.adapterReady = false;
                new Thread(new ViewOptionsRunnable(this)).start();
                Tracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + this.fragment.sortMode, 0L);
                return;
            }
            case 100: {
                NoteListFragment.LOG.info("MSG_REFRESH::mbExited=" + this.fragment.isDestroyed + " mbPaused=" + this.fragment.isShowHeader);
                if (this.fragment.noteAdapter != null) {
                    // When isShowHeader is true, only isDisplayed is set and nothing is redrawn.
                    if (this.fragment.isShowHeader) {
                        this.fragment.isDisplayed = true;
                    }
                    else {
                        this.fragment.isDisplayed = false;
                        this.fragment.mainHandler.removeMessages(100);
                        // arg1 1 rebuilds the adapter over the current cursor. Any other value
                        // only notifies it of changed data.
                        if (message.arg1 == 1) {
                            this.fragment.createAdapter2(this.fragment.noteListAdapter, false);
                        }
                        else {
                            this.fragment.noteAdapter.notifyDataSetChanged();
                            this.fragment.getAdapterCount();
                        }
                        this.fragment.updateNoteList();
                        // Selection is restored from selectedNoteGuids first, then from
                        // actionModeSelection. With both empty, the single selectedPosition and
                        // selectedGuid are used, and each entry passes its position key and guid
                        // value.
                        if (this.fragment.selectedNoteGuids.size() > 0) {
                            for (final Map.Entry<Integer, String> entry : this.fragment.selectedNoteGuids.entrySet()) {
                                this.fragment.onNoteListUpdated(this.fragment.noteListAdapter, entry.getKey(), entry.getValue());
                            }
                        }
                        else if (this.fragment.actionModeSelection.size() > 0) {
                            for (final Map.Entry<Integer, String> entry2 : this.fragment.actionModeSelection.entrySet()) {
                                this.fragment.onNoteListUpdated(this.fragment.noteListAdapter, entry2.getKey(), entry2.getValue());
                            }
                        }
                        else {
                            this.fragment.onNoteListUpdated(this.fragment.noteListAdapter, this.fragment.selectedPosition, this.fragment.selectedGuid);
                        }
                        if (this.fragment.isNotebookSelection()) {
                            this.fragment.updateNoteCount();
                        }
                    }
                }
                return;
            }
            case 101: {
                NoteListFragment.LOG.debug("FETCH_NEXT::mbExited=" + this.fragment.isDestroyed + " arg1" + message.arg1);
                // message.obj must be a NoteListCursor or null, or the cast throws.
                // FetchNextThread does nothing with a null cursor.
                new FetchNextThread(this, (NoteListCursor)message.obj).start();
                return;
            }
            case 6: {
                if (this.fragment.isDestroyed) {
                    return;
                }
                if (this.fragment.noteAdapter != null) {
                    // Detaches the cursor from the adapter and sets the empty view's visibility. A
                    // NullPointerException here is logged, not thrown.
                    try {
                        this.fragment.noteAdapter.setCursor(null);
                        this.fragment.getAdapterCount();
                        this.fragment.setEmptyViewVisibility(8);
                    }
                    catch (NullPointerException ex) {
                        NoteListFragment.LOG.error("MSG_CLEAR_CURSOR::", ex);
                    }
                }
                return;
            }
            case 7: {
                this.fragment.refreshToolbar();
                return;
            }
            case 8: {
                // Cancels queued refresh, fetch and reset messages. It then either rebuilds the
                // adapter, when isDeleting is set and toggleReminders() returns true, or clears
                // isDeleting and falls into case 5 with the same arguments.
                this.fragment.mainHandler.removeMessages(5);
                this.fragment.mainHandler.removeMessages(100);
                this.fragment.mainHandler.removeMessages(101);
                this.fragment.mainHandler.removeMessages(8);
                this.fragment.adapterReady = false;
                if (this.fragment.isDeleting && this.fragment.toggleReminders()) {
                    this.fragment.createAdapter2(this.fragment.noteListAdapter, false);
                    return;
                }
                else {
                    this.fragment.isDeleting = false;
                }
                // otherwise continue with a full cursor refresh
            }
            case 5: {
                NoteListFragment.LOG.info("MSG_REFRESH_CURSOR::mbExited=" + this.fragment.isDestroyed + " arg1" + message.arg1);
                // Without an active account no refresh happens, and nothing is rescheduled.
                if (!ServiceLocator.accountManager().hasActiveAccount()) {
                    NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: user not logged in");
                    return;
                }
                else if (this.fragment.isLoadingMore) {
                    // Retries once after 1000 ms through refreshCursorDelayed(0, ...). Clearing
                    // isLoadingMore lets that retry go ahead.
                    NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: isDelayInit delaying refresh");
                    this.fragment.refreshCursorDelayed(0, 1000L);
                    this.fragment.isLoadingMore = false;
                    return;
                }
                else {
                    this.fragment.mainHandler.removeMessages(100);
                    this.fragment.mainHandler.removeMessages(101);
                    // Clears the refresh type saved while the fragment was detached, since this
                    // refresh supersedes it.
                    this.fragment.requestCode = -1;
                    // arg1 chooses the refresh: 0 builds a new cursor on a thread, 1 rebuilds the
                    // adapter on the current cursor, 2 rebuilds it with true and calls
                    // onCursorRefreshed. Any other value does nothing. arg2 == 1 is the force
                    // flag.
                    final int arg1 = message.arg1;
                    if (!this.fragment.isDragSortInProgress() && this.fragment.columnCount <= 0) {
                        this.fragment.adapterReady = false;
                        final boolean b2 = message.arg2 == 1;
                        if (arg1 == 0) {
                            NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: NEW_CURSOR");
                            new Thread(new NewCursorRunnable(this, b2)).start();
                            return;
                        }
                        if (arg1 == 1) {
                            this.fragment.createAdapter2(this.fragment.noteListAdapter, false);
                            this.fragment.resetNoteListCache();
                            return;
                        }
                        if (arg1 == 2) {
                            this.fragment.createAdapter2(this.fragment.noteListAdapter, true);
                            this.fragment.onCursorRefreshed(b2);
                            this.fragment.resetNoteListCache();
                            return;
                        }
                        return;
                    }
                }
                // Reached only while a drag or pending writes block the refresh. The retry after
                // 500 ms passes 0 to refreshCursorDelayed, not the original arg1.
                NoteListFragment.LOG.debug("MSG_REFRESH_CURSOR: delaying refresh because " + (this.fragment.isDragSortInProgress() ? "drag in progress" : "") + " - writes pending: " + this.fragment.columnCount);
                this.fragment.refreshCursorDelayed(0, 500L);
            }
        }
    }
}
