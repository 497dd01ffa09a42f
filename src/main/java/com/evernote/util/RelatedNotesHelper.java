/*
 * Answers a related-notes query with a cursor over local notes, backed by rows in
 * search_definitions and search_results. getRelatedNotes2 looks up a stored definition for the
 * query text. If its recorded usn is at least the account's current USN, it reuses the stored note
 * guids. Otherwise getOnlineRelatedNotes2 calls fetchRelatedNotesFromNetwork, replaces the
 * definition's result rows and may request a sync. The resulting guid subquery is combined with
 * the caller's selection and queried with a 200-row limit. Both entry points return null when the
 * USN cannot be read or no subquery was produced.
 */
package com.evernote.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.SyncService;
import com.evernote.client.ThriftClientHolder;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteQueryHelper;

import account3.Note;
import app.notestore.NoteFilter;
import app.notestore.NoteStoreClient;
import app.notestore.RelatedQuery;
import app.notestore.RelatedResultSpec;
import app.searchsource.SearchSource;
import logging2.TagLogger;

import java.util.List;
import java.util.TimeZone;

public class RelatedNotesHelper {
    //Private Constants
    private static final TagLogger log = TagLogger.forTag(RelatedNotesHelper.class.getSimpleName());

    /**
     * Retrieves the related notes from the server for a given input text or note.
     * This method brokers a network call to the server, processes the results
     * and stores them in the local database.
     * @return a selection restricting notes to the stored results, or null on failure
     */
    static private String getOnlineRelatedNotes2(Context context, @NonNull Account2 account, String query, String noteGUID, final SQLiteDatabase db) {
        // Logs the query text only when Evernote.isRestrictedBuild() is false.
        if (Evernote.isRestrictedBuild()) {
            log.debug("getOnlineRelatedNotes()");
        } else {
            log.debug("getOnlineRelatedNotes()::searchStr=" + query);
        }

        // The account USN is read before any network call; if it cannot be read, the method
        // returns null without touching the database.
        int usn = 0;
        try {
            usn = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }

        // null covers every network error. An empty list continues and leaves a definition with no
        // result rows.
        List<Note> notes = fetchRelatedNotesFromNetwork(context, account, query, noteGUID);
        if (notes == null) {
            log.debug("getOnlineRelatedNotes()::No matches returned");
            return null;
        }

        // Highest update sequence number seen among the returned notes; compared with usn below to
        // decide on a sync.
        int maxUSN = 0;
        long searchId = -1;
        ContentValues values = new ContentValues();
        Cursor c = null;
        log.info("TotalNotes=" + notes.size());
        // The query text serves as both grammar and words, and usn records the account USN at
        // fetch time. getRelatedNotes2 later compares that usn with the current USN to decide
        // whether these rows are still fresh.
        values.put("grammar", query);
        values.put("type", SearchSource.RELATED_NOTES.getValue());
        values.put("words", query);
        values.put("usn", usn);

        // Insert or update the search-definition row:
        try {
            // Reuses an existing definition's _id and updates it in place, or inserts a new row.
            // Exceptions in this block are swallowed without logging, leaving searchId at -1 or at
            // the id already read.
            c = db.query("search_definitions", new String[]{"_id"},
                    "grammar =? AND type=?",
                    new String[]{query, String.valueOf(SearchSource.RELATED_NOTES.getValue())},
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                searchId = c.getLong(0);
                db.update("search_definitions", values,
                        "grammar =? AND type=?",
                        new String[]{query, String.valueOf(SearchSource.RELATED_NOTES.getValue())});
                // Old result rows are deleted so a refresh replaces the previous guids instead of
                // adding to them.
                db.delete("search_results", "search_def_id=?", new String[]{String.valueOf(searchId)});
            } else {
                // SQLiteDatabase.insert returns -1 on failure, which then becomes the
                // search_def_id of the rows below.
                searchId = db.insert("search_definitions", null, values);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Store the returned note guids as search-result rows for this definition:
        int count = notes.size();
        if (!notes.isEmpty()) {
            // All guid rows are committed together only if setTransactionSuccessful is reached;
            // after a logged exception, endTransaction rolls the inserts back.
            db.beginTransaction();
            try {
                for (Note n : notes) {
                    int currentUSN = n.getUpdateSequenceNum();
                    if (currentUSN > maxUSN) {
                        maxUSN = currentUSN;
                    }

                    values.clear();
                    values.put("search_def_id", searchId);
                    values.put("guid", n.getGuid());
                    db.insert("search_results", null, values);
                }
                db.setTransactionSuccessful();
            } catch (Exception e) {
             log.error(e.toString(), e);
            }
            db.endTransaction();
        }

        log.info("Retrieved " + count + " results.::searchId=" + searchId);
        // Example: the definition was stored with account USN 100 but a returned note has USN 105,
        // so maxUSN 105 > 100 and a sync is requested because local copies may be older.
        if (maxUSN > usn) {
            log.info("Search has notes that are not up to date.  Starting sync");
            SyncService.requestSync(Evernote.getAppContext(), null, "search notes are not upto date," +  RelatedNotesHelper.class.getName());
        }

        // The id is embedded in the SQL text, so the caller's selectionArgs only bind placeholders
        // in its own selection.
        return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchId + "')";
    }

    /**
     * Retrieves a cursor containing the result of the related notes query.
     * This will be either the previous cached results or via a network call.
     * @return a cursor containing the results.
     */
    public static Cursor getRelatedNotes2(Context context, String query, String noteGUID, String[] projection,
                                          String selection, String selectionArgs[], String sortOrder,
                                          SQLiteDatabase db, @NonNull Account2 account) {

        log.info("getRelatedNotes() for: " + query);
        // -1 in both fields means no stored definition was found for this query.
        long actualSearchId = -1;
        int definitionUSN = -1;
        Cursor c = db.query("search_definitions",
                new String[]{"_id", "usn"},
                "grammar=? AND type =?",
                new String[]{query, String.valueOf(SearchSource.RELATED_NOTES.getValue())},
                null, null, null);

        try {
            if (c != null && c.moveToFirst()) {
                actualSearchId = c.getLong(c.getColumnIndex("_id"));
                definitionUSN = c.getInt(c.getColumnIndex("usn"));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Current USN of the account
        int currentUSN = 0;
        try {
            currentUSN = UsnStore.getUsn(account);
        } catch (Exception e) {
            return null;
        }

        StringBuilder subQuery = new StringBuilder();
        // we have a cached copy of the results
        if (actualSearchId != -1 && currentUSN <= definitionUSN) {
            // Cache rule: a definition stored at usn 120 is reused while the current USN is 120 or
            // lower; at 121 the results are fetched again.
            log.debug("Using cached related results.");
            subQuery.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
            subQuery.append(actualSearchId);
            subQuery.append("' )");
        } else {
            // A null result here leaves subQuery empty, which ends the method with null below.
            String onlineSubQuery = getOnlineRelatedNotes2(context, account, query, noteGUID, db);
            if (onlineSubQuery != null) {
                subQuery.append(onlineSubQuery);
            }
        }

        //if we have no search source we should just bail now.
        if (TextUtils.isEmpty(subQuery.toString())) {
            log.info("No results found.");
            return null;
        }

        // Example: selection "a=1" becomes "a=1 AND notes.is_active =1 AND notes.guid IN (...)";
        // with no selection, only the active and guid conditions remain.
        if (selection != null) {
            selection = selection + " AND ";
        } else {
            selection = "";
        }

        selection = selection + "notes.is_active =1 AND ";
        selection = selection + subQuery;

        String tableName = "notes";
        if (projection != null) {
            // With a projection, NoteQueryHelper rewrites the columns and may supply a different
            // table expression. A null projection keeps the plain notes table and all its columns.
            NoteQueryHelper.QueryParts queryParts = NoteQueryHelper.buildNoteQuery(null, projection, false);
            projection = queryParts.projection;
            if (queryParts.selection != null) {
                tableName = queryParts.selection;
            }
        }

        final long start = System.currentTimeMillis();

        // Returns at most 200 rows. The cursor is returned open, so closing it is left to the
        // caller.
        c = db.query(tableName,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder,
                String.valueOf(200));

        log.debug("RelatedNotes query took " + (System.currentTimeMillis() - start) + "ms");
        if (c != null) {
            log.info("Found " + c.getCount() + " local results.");
        }

        return c;
    }

    /**
     * Builds a filter for active notes in the device's default time zone, emphasizing noteGuid
     * when given, and asks the note store for notes related to the input text. Returns the
     * server's note list, or null on any exception. The sync client is released in every case once
     * it was obtained.
     */
    private static List<Note> fetchRelatedNotesFromNetwork(@NonNull Context context, @NonNull Account2 account,
                                                           @Nullable String input, @Nullable String noteGuid) {

        ThriftClientHolder client = null;
        log.debug("networkCall");
        try {
            final EvernoteSession session = EvernoteService.getSession2(context, account.getAccountInfo());
            client = session.getSyncConnection();
            final NoteStoreClient noteStore = (NoteStoreClient) client.getClient();

            final NoteFilter f = new NoteFilter();
            f.setTimeZone(TimeZone.getDefault().getID());
            f.setInactive(false);
            if (!TextUtils.isEmpty(noteGuid)) {
                f.setEmphasized(noteGuid);
            }

            RelatedQuery r = new RelatedQuery();
            r.setPlainText(input);
            r.setFilter(f);

            RelatedResultSpec n = new RelatedResultSpec();
            // Caps the server response at 3 notes, so each definition stores at most 3 result
            // rows.
            n.setMaxNotes(3);
            return noteStore.findRelated(session.getAuthenticationToken(), r, n).getNotes();
        } catch (Exception e) {
            log.error("networkCall()::error=", e);
        } finally {
            if (client != null) {
                client.release();
            }
        }

        return null;
    }
}
