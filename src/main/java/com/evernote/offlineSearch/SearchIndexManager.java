/*
 * Keeps one reference to a background search-indexing thread and decides when it should run.
 * Public methods are synchronized on the single enum instance. Starts and stops requested through
 * startSearchIndex and stopSearchIndex are posted as messages to a Handler on the main looper, and
 * the thread is created or interrupted when those messages are handled. The static flag
 * msRunningSearchIndexStopped records that indexing was stopped, paused, cleared or skipped.
 * startSearchIndex acts only when that flag is set or force is passed.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.SearchUtils;

import logging2.TagLogger;

public enum SearchIndexManager
{
    INSTANCE;
    
    protected static final TagLogger LOGGER = TagLogger.forClass(SearchIndexManager.class);

    /**
     * Set when indexing is stopped, paused, cleared or skipped because a sync was running. Cleared
     * when a start is scheduled or indexing resumes. It gates startSearchIndex, so a start request
     * without force is ignored while this is false.
     */
    protected static boolean msRunningSearchIndexStopped = false;

    private static final int MSG_STOP_SEARCH_INDEX = 2;
    private static final int MSG_START_SEARCH_INDEX = 1;
    /**
     * Runs on the main looper, so queued start and stop requests run one after another on that
     * thread. Delayed or duplicate requests are removed with removeMessages before new ones are
     * posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what) {
                case MSG_STOP_SEARCH_INDEX:
                    LOGGER.info("MSG_STOP_SEARCH_INDEX");
                    stopSearchIndexThread();
                    break;
                case MSG_START_SEARCH_INDEX:
                    // If a sync is in progress the start is dropped but the flag is set, so the
                    // next startSearchIndex call schedules it again.
                    if (!SyncService.isSyncInProgress()) {
                        startSearchIndexThread(Evernote.getAppContext());
                    } else {
                        msRunningSearchIndexStopped = true;
                    }
                    break;
            }
        }
    };
    /** background thread that updates the keywords */
    private SearchIndexThread mKeywordThread;

    public synchronized void cleanSearchDB(Account2 accountInfo) {
        
        LOGGER.info("cleanSearchDB()");
        
        // Interrupting only signals the thread. The reference is dropped at once, so isRunning
        // reports false even if the thread has not yet exited.
        if (mKeywordThread != null && mKeywordThread.isAlive()) {
            LOGGER.info("stopSearchIndexThread()::stoping a running thread");
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
        OfflineSearchQueries.cleanSearchDb(accountInfo);
    }
    
    public synchronized void clearSearchIndex(Account2 accountInfo)
    {
        LOGGER.info("clearSearchIndex()");
        // Pending messages are removed before the database is cleaned, so a queued start cannot
        // restart indexing over it.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        mHandler.removeMessages(MSG_START_SEARCH_INDEX);
        INSTANCE.cleanSearchDB(accountInfo);
        // Setting the flag lets a later startSearchIndex call rebuild the index without force.
        msRunningSearchIndexStopped = true;
    }
    
    public synchronized boolean isRunning() {
        boolean ret = mKeywordThread != null && mKeywordThread.isAlive();
        LOGGER.info("isRunning:" + ret);
        return ret;
    }


    public synchronized void pauseSearchIndexThread()
    {
        LOGGER.info("pauseSearchIndexThread()::pausing");
        if (isRunning()) {
            if (!mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::Thread was running");
                mKeywordThread.pauseIndexing();
            } else {
                LOGGER.info("pauseSearchIndexThread()::Thread was already paused");
            }
        } else {
            LOGGER.debug("pauseSearchIndexThread()::thread not running");
        }
        // The flag is set even when no thread was running, so the next startSearchIndex call is
        // not ignored.
        msRunningSearchIndexStopped = true;
    }
    
    public synchronized void resumeSearchIndexThread(Context context) {
        if (isRunning()) {
            if (mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::resuming a paused thread");
                mKeywordThread.resumeIndexing();
            }
        } else {
            // With no live thread, resuming means starting a fresh one, which is skipped if
            // offline search is disabled.
            startSearchIndexThread(context);
        }
        msRunningSearchIndexStopped = false;
    }

    public synchronized void startSearchIndex(boolean fromSyncService, boolean force) {
        // A pending stop is cancelled so it cannot undo this start.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        if (msRunningSearchIndexStopped || force) {
            if (fromSyncService) {
                // Sync-service requests do not push back a start that is already queued. For
                // example, calls at 0 s and 5 s still start indexing at 20 s rather than 25 s.
                if (!mHandler.hasMessages(MSG_START_SEARCH_INDEX))
                    mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH_INDEX, 20000);
            } else {
                // Other callers replace any delayed start with an immediate one.
                mHandler.removeMessages(MSG_START_SEARCH_INDEX);
                mHandler.sendEmptyMessage(MSG_START_SEARCH_INDEX);
            }
            msRunningSearchIndexStopped = false;
        }
    }
    
    public synchronized void startSearchIndexThread(Context context)
    {
        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }
        // A restart interrupts the old thread and drops its reference before the new one begins.
        stopSearchIndexThread();
        mKeywordThread = new SearchIndexThread(context);
        mKeywordThread.start();
    }

    public synchronized void stopSearchIndex() {
        if (isRunning()) {
            msRunningSearchIndexStopped = true;

            LOGGER.info("stopSearchIndex(): stopping a running search");
            
            // Queued starts are cleared and the stop is posted rather than run here, so the
            // interrupt happens on the main looper.
            mHandler.removeMessages(MSG_START_SEARCH_INDEX);
            mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
            mHandler.sendEmptyMessage(MSG_STOP_SEARCH_INDEX);
        }
    }

    public synchronized void stopSearchIndexThread()
    {
        if (isRunning()) {
            LOGGER.info("stopSearchIndexThread()::stopping a running thread");
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }
    }
}
