/*
 * Background thread that builds the offline keyword search index for each account, one account
 * after another. run lowers its own priority and checks memory, stop conditions and whether an
 * account is active, then calls indexAccount for each account. indexAccount works in fixed phases:
 * it first fills in keywords for search_index rows flagged dirty, then passes every active note
 * and linked note that has no search_index row to markSearchIndexDirty, then inserts rows for
 * cached resources that carry recognition data. shouldStop runs before each entry and between
 * phases; it blocks in waitWhilePaused while pauseIndexing and resumeIndexing flip the shared
 * paused flag under one ReentrantLock and its Condition.
 */
package com.evernote.offlineSearch;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.helper.AppHelper;
import com.evernote.util.MemoryUtils;
import com.evernote.util.PremiumFeatureGate;
import com.evernote.util.ServiceLocator;
import data.ResourceType;
import errors.ShouldStopException;
import logging2.TagLogger;

import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

public class SearchIndexThread extends Thread {
    protected static final TagLogger log = TagLogger.forClass(SearchIndexThread.class);

    /**
     * Read through getColumnIndex with these names, so index 0 must stay note_guid and index 1
     * content_id.
     */
    private static final String[] dirtyProjection = { "note_guid", "content_id" };

    /**
     * The note loops read title and guid by column name, so the order here does not matter to
     * them.
     */
    private static final String[] noteProjection = { "guid", "title", "cached" };

    private static final String[] linkedNoteProjection = { "guid", "title", "cached" };

    /**
     * The resource loops read columns by position: 0 is the resource guid stored as content_id, 1
     * the note guid, 2 the hash blob and 4 has_recognition. Reordering this array breaks those
     * reads, including in the linked-resource phase, which also queries with this array.
     */
    private static final String[] resourceProjection = { "guid", "note_guid", "hash", "filename", "has_recognition", "length", "mime" };

    private static final String[] linkedResourceProjection = { "guid", "note_guid", "hash", "filename", "has_recognition", "length", "mime" };

    /**
     * Used for the network check in shouldStop and for each memory check.
     */
    private Context context = null;

    /**
     * Guarded by lock; it is written only in pauseIndexing and resumeIndexing and read by the
     * indexing thread in waitWhilePaused and by isPaused.
     */
    private boolean paused = false;

    private ReentrantLock lock = new ReentrantLock();

    /**
     * The indexing thread awaits it in waitWhilePaused, and resumeIndexing signals it.
     */
    private Condition resumeSignal = lock.newCondition();

    /**
     * Set to true after each search index write or each note passed to markSearchIndexDirty; this
     * class never sets it back to false.
     */
    boolean indexChanged = false;

    public SearchIndexThread(Context context) {
        this.context = context;
    }

    /**
     * Checked between entries and between phases, so it is also where a pause takes effect.
     * isInterrupted() leaves the flag set, so every later call sees the same interrupt and the
     * accounts after the current one stop too. The network check comes first, so an unreachable
     * network stops the pass even when the thread is not interrupted.
     */
    private boolean shouldStop() {
        if (AppHelper.isNetworkUnreachable(context)) {
            log.debug("checkInterruption() -- network unreachable, stopping keyword thread");
            return true;
        }
        if (isInterrupted()) {
            log.debug("checkInterruption() -- thread interrupted, stopping keyword thread");
            return true;
        }
        // When an interrupt arrives during the wait, waitWhilePaused sets the flag again and
        // returns, yet this call still returns false, so the next shouldStop call is the one that
        // reports the stop.
        waitWhilePaused();
        return false;
    }

    /**
     * Clears the in-progress flag on all accounts, not just the one being indexed, and skips null
     * entries. Each return in indexAccount calls it before leaving.
     */
    private void resetAccountFlags() {
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            if (account != null) {
                account.getAccountInfo().setSearchIndexingInProgress(false);
            }
        }
    }

    /**
     * Each phase runs one provider query, walks the cursor and closes it in finally. stepTime
     * holds the timestamp at which the current phase began: a phase subtracts it from the current
     * time, logs the result and resets it. For example, a phase that begins at 1000 and whose
     * query returns at 1250 logs 250ms. A phase with an empty cursor skips its reset, so the next
     * phase's query time also covers the previous phase.
     */
    private void indexAccount(Account2 account) {
        long startTime, stepTime;
        startTime = System.currentTimeMillis();
        stepTime = startTime;

        // Set for this account only; it is cleared through resetAccountFlags on every return
        // below.
        account.getAccountInfo().setSearchIndexingInProgress(true);
        // Handle dirty keywords first
        Cursor dirtySearchIndexCursor = null;
        try {
            // sqlEscapeString quotes the value, giving "dirty MATCH '1'"; sorting by note_guid
            // keeps a note's entries next to each other.
            String projection = "dirty MATCH " + DatabaseUtils.sqlEscapeString(String.valueOf(1));
            dirtySearchIndexCursor = account.getTagProvider().query(
                    ScannableUris.SearchIndex.uri, dirtyProjection,
                    projection, null, "note_guid");
            if (dirtySearchIndexCursor != null) {
                log.info("dirtySearchIndexCursor::count="
                        + dirtySearchIndexCursor.getCount());
            }

            stepTime = System.currentTimeMillis() - startTime;
            log.debug("dirtySearchIndexCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            String noteGuid;
            String contentId;
            String keywords;
            // A null cursor or one with no rows skips the loop; moveToFirst is false on an empty
            // result.
            if (dirtySearchIndexCursor != null && dirtySearchIndexCursor.moveToFirst()) {
                do {
                    // Checked before each entry, so a pause blocks here with the cursor still
                    // open.
                    if (shouldStop()) {
                        log.info("Interrupted at dirtySearchIndexCursor");
                        resetAccountFlags();
                        return;
                    }
                    try {
                        noteGuid = dirtySearchIndexCursor.getString(
                                dirtySearchIndexCursor.getColumnIndex(dirtyProjection[0]));
                        contentId = dirtySearchIndexCursor.getString(
                                dirtySearchIndexCursor.getColumnIndex(dirtyProjection[1]));
                        // content_id selects the source: "enml" gives keywords from the note body
                        // and "meta" gives keywords from the title, both passing whether the
                        // note's ENML is searchable. Any other value is treated as a resource id.
                        if ("enml".equals(contentId)) {
                            keywords = OfflineSearchQueries.getEnmlKeywords(account, noteGuid, account.getSearchHelper().isEnmlSearchable(noteGuid)).toString();
                        } else if ("meta".equals(contentId)) {
                            keywords = OfflineSearchQueries.getTitleKeywords(account, noteGuid, account.getSearchHelper().isEnmlSearchable(noteGuid)).toString();
                        } else {
                            // Only resource keywords are gated on memory; when it runs low, this
                            // account's pass ends instead of skipping the entry.
                            if (MemoryUtils.enoughMemoryToContinue2(context)) {
                                keywords = OfflineSearchQueries.getResourceKeywords(account, contentId).toString();
                            } else {
                                resetAccountFlags();
                                return;
                            }
                        }
                        // Clearing dirty together with storing keywords takes the row out of the
                        // MATCH query on later passes.
                        ContentValues cv = new ContentValues();
                        cv.put("dirty", 0);
                        cv.put("keywords", keywords);
                        // Both keys are escaped and quoted, so a note_guid "abc" with content_id
                        // "enml" gives note_guid = 'abc' AND content_id = 'enml', which updates
                        // just that one row.
                        String where = "note_guid = "
                                + DatabaseUtils.sqlEscapeString(noteGuid)
                                + " AND content_id = "
                                + DatabaseUtils.sqlEscapeString(contentId);
                        OfflineSearchQueries.updateSearchIndex(account, noteGuid, cv,
                                where, null);
                        indexChanged = true;
                    } catch (OutOfMemoryError e) {
                        // skip this entry and go on with the next one
                    } catch (Exception e) {
                        // A failure on one entry is logged and the loop moves on; the row stays
                        // dirty and is selected again on a later pass.
                        log.error("dirtySearchIndexCursor" + e.toString(), e);
                    }
                } while (dirtySearchIndexCursor.moveToNext());

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("dirtySearchIndexCursor update done in=" + stepTime + "ms");
                stepTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            // Catches failures of the query itself and of cursor movement; a failure here ends
            // only this phase, and the next stop check still runs.
            log.error("dirtySearchIndexCursor" + e.toString(), e);
        } finally {
            // finally also runs on the early returns inside the loop, so the cursor is closed on
            // those exits as well.
            if (dirtySearchIndexCursor != null) {
                dirtySearchIndexCursor.close();
                dirtySearchIndexCursor = null;
            }
        }
        // Checked between phases as well as between entries, so a stop or pause takes effect even
        // when a phase had no rows.
        if (shouldStop()) {
            log.info("Interrupted after dirtySearchIndexCursor");
            resetAccountFlags();
            return;
        }
        Cursor notesCursor = null;
        try {
            // Picks active, cached notes that have no search_index row at all; the NOT IN subquery
            // compares against every note_guid already in the index.
            notesCursor = account.getTagProvider().query(ScannableUris.Notes.notesUri,
                    noteProjection,
                    "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);
            if (notesCursor != null) {
                log.info("notesCursor::count=" + notesCursor.getCount());
            }

            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("notesCursor query done in=" + stepTime + "ms");
            stepTime = System.currentTimeMillis();
            String guid;
            String title;
            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("notesCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    title = notesCursor.getString(notesCursor.getColumnIndex("title"));
                    guid = notesCursor.getString(notesCursor.getColumnIndex("guid"));
                    // The third argument is true for the cached-note phases and false for the
                    // phases without the cached filter; the fourth is false for personal notes and
                    // true for linked notes.
                    OfflineSearchQueries.markSearchIndexDirty(account, title, guid, true, false);
                    indexChanged = true;
                } while (notesCursor.moveToNext());

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("notesCursor update done in=" + stepTime + "ms");
                stepTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            log.error("notesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
        }
        if (shouldStop()) {
            log.info("Interrupted before uncached notes");
            resetAccountFlags();
            return;
        }
        try {
            // Same selection without cached = 1, so it covers active notes whatever their cached
            // value; any note the previous phase already gave a search_index row is dropped by the
            // NOT IN test.
            notesCursor = account.getTagProvider().query(ScannableUris.Notes.notesUri,
                    noteProjection,
                    "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);
            if (notesCursor != null) {
                log.info("uncachedNotesCursor::count=" + notesCursor.getCount());
            }
            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("uncachedNotesCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            String guid;
            String title;
            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("uncachedNotesCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    title = notesCursor.getString(notesCursor.getColumnIndex("title"));
                    guid = notesCursor.getString(notesCursor.getColumnIndex("guid"));
                    OfflineSearchQueries.markSearchIndexDirty(account, title, guid, false, false);
                    indexChanged = true;
                } while (notesCursor.moveToNext());

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("uncachedNotesCursor update done in="
                        + stepTime + "ms");
                stepTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            log.error("uncachedNotesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
        }
        if (shouldStop()) {
            log.info("Interrupted before cached linked notes");
            resetAccountFlags();
            return;
        }
        try {
            // Repeats the cached-note phase against the linked-notes table.
            notesCursor = account.getTagProvider().query(ScannableUris.LinkedNotes.linkedNotesUri,
                    linkedNoteProjection,
                    "is_active = 1 AND cached = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);
            if (notesCursor != null) {
                log.info("linkedNotesCursor::count=" + notesCursor.getCount());
            }
            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("linkedNotesCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            String guid;
            String title;
            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("linkedNotesCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    title = notesCursor.getString(notesCursor.getColumnIndex("title"));
                    guid = notesCursor.getString(notesCursor.getColumnIndex("guid"));
                    OfflineSearchQueries.markSearchIndexDirty(account, title, guid, true, true);
                    indexChanged = true;
                } while (notesCursor.moveToNext());

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("linkedNotesCursor update done in="
                        + stepTime + "ms");
                stepTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            log.error("linkedNotesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
        }
        if (shouldStop()) {
            log.info("Interrupted before uncached linked notes");
            resetAccountFlags();
            return;
        }
        try {
            // Repeats the phase without the cached filter against the linked-notes table.
            notesCursor = account.getTagProvider().query(ScannableUris.LinkedNotes.linkedNotesUri,
                    linkedNoteProjection,
                    "is_active = 1 AND guid NOT IN (SELECT note_guid FROM search_index)", null, null);
            if (notesCursor != null) {
                log.info("uncachedLinkedNotesCursor::count=" + notesCursor.getCount());
            }
            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("uncachedLinkedNotesCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            String guid;
            String title;
            if (notesCursor != null && notesCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("uncachedLinkedNotesCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    title = notesCursor.getString(notesCursor.getColumnIndex("title"));
                    guid = notesCursor.getString(notesCursor.getColumnIndex("guid"));
                    OfflineSearchQueries.markSearchIndexDirty(account, title, guid, false, true);
                    indexChanged = true;
                } while (notesCursor.moveToNext());

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("uncachedLinkedNotesCursor update done in="
                        + stepTime + "ms");
                stepTime = System.currentTimeMillis();
            }
        } catch (Exception e) {
            log.error("uncachedLinkedNotesCursor" + e.toString(), e);
        } finally {
            if (notesCursor != null) {
                notesCursor.close();
                notesCursor = null;
            }
        }
        if (shouldStop()) {
            log.info("Interrupted before reading resources");
            resetAccountFlags();
            return;
        }

        Cursor cachedResCursor = null;
        try {
            // Builds the comma-separated list of recognition types for the IN clause; the document
            // type joins the list only when the account is allowed the premium document search
            // feature.
            String resources = ResourceType.IMAGE.getValue() + " , " + ResourceType.ALTERNATE_DATA.getValue();
            if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.DOCUMENT_PDF_SEARCH, account)){
                resources += " , " + ResourceType.DOCUMENT_SEARCH_STRING.getValue();
            }
            // A resource qualifies when it is cached, has one of the listed recognition types, has
            // dirty = 0 and its guid is not yet a content_id in search_index. Rows for "enml" and
            // "meta" are left out of that subquery because those content ids are not resource
            // guids.
            String where = "cached = 1 AND has_recognition IN (" + resources + " ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE content_id <> 'enml' AND content_id <> 'meta')";
            log.debug("Keyword Search indexing::res::where=" + where);
            cachedResCursor = account.getTagProvider().query(
                    ScannableUris.Resources2.uri, resourceProjection, where, null, null);
            if (cachedResCursor != null) {
                log.info("cachedResCursor::count="
                        + cachedResCursor.getCount());
            }

            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("cachedResCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            // Set by ShouldStopException from getRecognitionKeywords. It ends only this phase
            // after the current row, unlike shouldStop, which returns from the whole account; the
            // stop check before the linked-resource phase still runs.
            boolean stopRequested = false;
            String noteHash;
            String noteGuid;
            ResourceType resourceType;
            if (cachedResCursor != null && cachedResCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("cachedResCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    try {
                        // Low memory before reading the hash ends this account's pass.
                        if (MemoryUtils.enoughMemoryToContinue2(context)) {
                            // Column 2 is the hash blob, turned into a hex string to look up the
                            // recognition data.
                            noteHash = HashUtil.toHexString(cachedResCursor.getBlob(2));
                        } else {
                            resetAccountFlags();
                            return;
                        }
                        noteGuid = cachedResCursor.getString(1);
                        // Column 4 is has_recognition; a value that fromValue does not map falls
                        // back to NONE.
                        resourceType = ResourceType.Companion.fromValue(cachedResCursor.getInt(4));
                        if (resourceType == null) {
                            resourceType = ResourceType.NONE;
                        }
                        // false selects the personal resource tables; the linked-resource phase
                        // passes true.
                        StringBuilder keywords = OfflineSearchQueries.getRecognitionKeywords(account, noteGuid, false, noteHash, resourceType);
                        // When no keywords come back, no row is inserted, so the resource still
                        // matches the NOT IN test and is tried again on the next pass.
                        if (keywords != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("note_guid", noteGuid);
                            // The resource guid from column 0 is stored as content_id, which the
                            // NOT IN subquery checks to keep the resource from being inserted
                            // twice.
                            cv.put("content_id", cachedResCursor.getString(0));
                            cv.put("dirty", 0);
                            cv.put("keywords", keywords.toString());
                            OfflineSearchQueries.insertSearchRow(account, noteGuid, cv);
                            indexChanged = true;
                        }
                    }
                    catch (ShouldStopException e) {
                        stopRequested = true;
                    } catch (OutOfMemoryError | Exception e) {
                        log.error("cachedResCursor" + e.toString(), e);
                    }
                } while (cachedResCursor.moveToNext() && !stopRequested);

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("cachedResCursor=" + indexChanged + "::cachedResCursor update done in="
                        + stepTime + "ms");
            }
        } catch (Exception e) {
            log.error("cachedResCursor" + e.toString(), e);
        } finally {
            if (cachedResCursor != null) {
                cachedResCursor.close();
                cachedResCursor = null;
            }
        }
        if (shouldStop()) {
            log.info("Interrupted before reading linked resources");
            resetAccountFlags();
            return;
        }
        try {
            String resources = ResourceType.IMAGE.getValue() + " , " + ResourceType.ALTERNATE_DATA.getValue();
            if (ServiceLocator.features().isFeatureAllowedForAccount(PremiumFeatureGate.PremiumFeature.DOCUMENT_PDF_SEARCH, account)){
                resources += " , " + ResourceType.DOCUMENT_SEARCH_STRING.getValue();
            }
            String where = "cached = 1 AND has_recognition IN (" + resources + " ) AND dirty = 0 AND guid NOT IN(SELECT content_id FROM search_index WHERE content_id <> 'enml' AND content_id <> 'meta')";
            log.debug("Keyword Search indexing::res::where=" + where);
            // Queries the linked resources with the same where clause and resourceProjection, so
            // the positional reads below keep the same meaning.
            cachedResCursor = account.getTagProvider().query(
                    ScannableUris.LinkedResources.uri, resourceProjection, where, null, null);
            if (cachedResCursor != null) {
                log.info("cachedLinkedResCursor::count="
                        + cachedResCursor.getCount());
            }
            stepTime = System.currentTimeMillis() - stepTime;
            log.debug("cachedLinkedResCursor query done in="
                    + stepTime + "ms");
            stepTime = System.currentTimeMillis();

            boolean stopRequested = false;
            String noteHash;
            String noteGuid;
            ResourceType resourceType;
            if (cachedResCursor != null && cachedResCursor.moveToFirst()) {
                do {
                    if (shouldStop()) {
                        log.info("cachedLinkedResCursor is interrupted");
                        resetAccountFlags();
                        return;
                    }
                    try {
                        if (MemoryUtils.enoughMemoryToContinue2(context)) {
                            noteHash = HashUtil.toHexString(cachedResCursor.getBlob(2));
                        } else {
                            resetAccountFlags();
                            return;
                        }
                        noteGuid = cachedResCursor.getString(1);
                        resourceType = ResourceType.Companion.fromValue(cachedResCursor.getInt(4));
                        if (resourceType == null) {
                            resourceType = ResourceType.NONE;
                        }
                        // true marks the lookup as being for a linked note's resource.
                        StringBuilder keywords = OfflineSearchQueries.getRecognitionKeywords(account, noteGuid, true, noteHash, resourceType);
                        if (keywords != null) {
                            ContentValues cv = new ContentValues();
                            cv.put("note_guid", noteGuid);
                            cv.put("content_id", cachedResCursor.getString(0));
                            cv.put("dirty", 0);
                            cv.put("keywords", keywords.toString());
                            OfflineSearchQueries.insertSearchRow(account, noteGuid, cv);
                            indexChanged = true;
                        }
                    }
                    catch (ShouldStopException e) {
                        stopRequested = true;
                    } catch (OutOfMemoryError | Exception e) {
                        log.error("cachedLinkedResCursor" + e.toString(), e);
                    }
                } while (cachedResCursor.moveToNext() && !stopRequested);

                stepTime = System.currentTimeMillis() - stepTime;
                log.debug("SearchIndexChanged=" + indexChanged + "::cachedResCursor update done in="
                        + stepTime + "ms");
            }
        } catch (Exception e) {
            log.error("cachedLinkedResCursor" + e.toString(), e);
        } finally {
            if (cachedResCursor != null) {
                cachedResCursor.close();
                cachedResCursor = null;
            }
        }
        log.debug("Total time=" + (System.currentTimeMillis() - startTime) + "ms");
        log.info("run()End++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Reached only when no phase returned early; it clears the in-progress flag of every
        // account before recording this account as indexed.
        resetAccountFlags();
        // The indexed flag is set only once, on the first pass that gets through every phase
        // without an early return.
        if (!account.getAccountInfo().isSearchIndexed()) {
            account.getAccountInfo().setSearchIndexed(true);
        }
    }

    /****************************************
     * Handling for pausing and resuming the indexing. ****************************************
     */
    protected void waitWhilePaused() {
        // The same lock guards paused, so this check cannot interleave with pauseIndexing or
        // resumeIndexing.
        lock.lock();
        try {
            // A while loop rather than an if, so a wakeup with paused still true goes back to
            // waiting.
            while (paused) {
                resumeSignal.await();
                for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                    // After each wakeup, every account is marked as indexing again, matching what
                    // resumeIndexing sets.
                    account.getAccountInfo().setSearchIndexingInProgress(true);
                }
            }
        } catch (InterruptedException e) {
            log.info("Interrupted while paused");
            // await clears the interrupt status when it throws, so the flag is set again here for
            // the isInterrupted check in shouldStop.
            this.interrupt();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Reading under the lock makes a change written by another thread visible.
     */
    public boolean isPaused() {
        lock.lock();
        try {
            return paused;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Takes effect only at the thread's next shouldStop call, so the entry in progress is finished
     * first; every account is shown as not indexing while paused.
     */
    public void pauseIndexing() {
        lock.lock();
        try {
            paused = true;
            for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                account.getAccountInfo().setSearchIndexingInProgress(false);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * signalAll wakes the waiting indexing thread, which continues only after this method releases
     * the lock.
     */
    public void resumeIndexing() {
        lock.lock();
        try {
            paused = false;
            resumeSignal.signalAll();
            for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
                account.getAccountInfo().setSearchIndexingInProgress(true);
            }
        } finally {
            lock.unlock();
        }

    }

    @Override
    public void run() {
        // Runs at background priority so indexing yields to foreground work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        log.info("run()+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
        // Low memory at start skips the whole pass for all accounts.
        if (!MemoryUtils.enoughMemoryToContinue2(context)) {
            resetAccountFlags();
            return;
        }
        if (shouldStop()) {
            log.info("Interrupted at run()");
            resetAccountFlags();
            return;
        }
        // With no active account there is nothing to index, so the pass ends after clearing the
        // flags.
        if (!ServiceLocator.accountManager().hasActiveAccount()) {
            log.debug("Keyword Search indexing stopping::Not logged in");
            resetAccountFlags();
            return;
        }

        // Accounts are indexed one after another. An early return from indexAccount ends only that
        // account and the loop moves on to the next. An interrupt stays set, so the next account's
        // checks see it and stop that account as well.
        for (Account2 account : ServiceLocator.accountManager().getAllAccounts()) {
            indexAccount(account);
        }
    }
}
