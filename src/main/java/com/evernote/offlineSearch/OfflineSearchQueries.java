/*
 * Turns a user's search string into an SQL condition over note guids for offline search, and
 * maintains the search_index rows that condition matches. buildQuery, buildLinkedNotesFilter and
 * getOfflineSearchQuery2 go through appendSearchQuery, which hands attribute filters like tag: or
 * created: to appendTermClause and its helpers and turns the other words into a full-text MATCH
 * plus subqueries for negated words. Indexing builds keyword text and writes per-note rows with
 * content_id "meta" or "enml", updating AppIndexUtil when rows are written or deleted. Saved
 * search cleanup is serialized on the shared lock.
 */
package com.evernote.offlineSearch;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.UsnStore;
import com.evernote.provider.NoteFileCache;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.FileUtils2;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;

import app.contact.EditabilityResult;
import app.mimetypes.FileTypes;
import app.note.persist.EditLockManager;
import app.search.ContentSearch;
import data.ResourceType;
import logging2.TagLogger;
import predicate.LazyValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

/**
 * All members are static and work on the Account2 passed in, reading and writing through its
 * providers; the class keeps no per-account state of its own.
 */
public class OfflineSearchQueries {

    private static final TagLogger logger = TagLogger.forClass(OfflineSearchQueries.class);

    /**
     * Picks which saved search definitions removeOutdatedSearches drops: ALL clears every result
     * and definition, PERSONALNB those with a usn below the stored one and no linked notebook,
     * BUSINESS those whose linked_notebook_guid is the business marker string, and LINKEDNB those
     * of the guid passed alongside.
     */
    public enum NotebookScope {PERSONALNB, BUSINESS, LINKEDNB, ALL}

    /**
     * Backed by the debug feature flag; it enables the bounds assertions in toLowerCaseRange and,
     * together with a second check of the same flag, the keyword log in getNoteKeywords.
     */
    private static final LazyValue<Boolean> appIndexEnabled = new LazyValue<Boolean>() {
        @Override
        protected Boolean compute() {
            return ServiceLocator.features().isDebugEnabled();
        }
    };

    /**
     * parseDateTime tests these with contains in this order and takes the first hit, so a value
     * such as "week-2" is read as a week offset; the list is unmodifiable because every call
     * shares it.
     */
    private static final List<String> DATE_RANGE_UNITS = Collections.unmodifiableList(Arrays.asList("day", "month",
            "week", "year"));

    // Serializes the cleanup of saved search definitions and results
    public static final Object lock = new Object();

    /**
     * Appends a "<table>.guid IN (...)" condition, without WHERE, to query, and the positive
     * keywords, newline separated, to searchedWords. It appends nothing when the string holds no
     * usable terms or when any filter clause cannot be built, so callers must treat an empty query
     * as no condition.
     */
    private static void appendSearchQuery(@NonNull String param, @NonNull StringBuilder query, @NonNull StringBuilder searchedWords,
            boolean isForLinkedNotes) {

        // Only the outer guid column depends on this; the filter subqueries from appendTermClause
        // select from the notes tables either way.
        final String noteTableName = isForLinkedNotes ? "linked_notes" : "notes";

        // Lowercasing here makes every keyword and filter comparison case-insensitive. Doubling
        // single quotes keeps the MATCH literal, which is spliced between single quotes, well
        // formed: "o'brien" becomes "o''brien". appendTermClause undoes the doubling before
        // applying its own escaping.
        param = param.replace("'", "''").toLowerCase(); // single quotes need escaping

        final List<String> terms = SearchUtils.parseSearchTerms(param);

        //extract filters and query terms from the search string
        boolean anyFlag = false;
        // Keyword terms only; filters go into the two builders below.
        final List<SearchTerm> mainTerms = new ArrayList<>(terms.size());
        // newParam ends up holding the combined filter query. When both groups exist it is the OR
        // group, then INTERSECT, then the AND group; SQLite groups compound SELECTs from left to
        // right, so for "tag:a any: tag:x tag:y" the result is notes tagged x or y that are also
        // tagged a.
        StringBuilder newParam = new StringBuilder("");
        StringBuilder modifierQueryAnd = new StringBuilder("");
        StringBuilder modifierQueryOr = new StringBuilder("");

        // Handle search keywords
        boolean hasModifierQuery = true;
        // Collect the search filters (tags, author, etc.) as a unified set
        for (String s : terms) {
            // Empty terms and terms with an attribute prefix are filters. An empty term reaches
            // appendTermClause, which returns false, so the method returns with query untouched.
            if (TextUtils.isEmpty(s) || SearchUtils.hasSearchAttribute(s)) {
                // any: adds no clause itself; it sends every later filter to the OR group and
                // makes every keyword join use OR. Filters written before it stay in the AND
                // group.
                if (s.contains("any:")) {
                    anyFlag = true;
                    continue;
                }

                // The OR group joins its clauses with UNION and the AND group with INTERSECT;
                // appendTermClause picks the operator from the same flag.
                if (anyFlag) {
                    hasModifierQuery = appendTermClause(s, modifierQueryOr, anyFlag);
                } else {
                    hasModifierQuery = appendTermClause(s, modifierQueryAnd, anyFlag);
                }
                // Nothing has been written to query yet, so returning here leaves it as the caller
                // passed it.
                if (!hasModifierQuery) { // Something wrong when building SQL query
                    return;
                }
            } else if (!SearchUtils.STOP_WORDS.contains(s)) { // Ignore stop words
                mainTerms.add(new SearchTerm(s));
            }
        }


        // Unify the filter queries
        if (modifierQueryOr.length() > 0 && modifierQueryAnd.length() > 0) {
            // For OR flag filter terms
            newParam.append(modifierQueryOr);
            // AND and OR filter queries are combined with INTERSECT
            newParam.append(" INTERSECT ");
            // For common AND filter terms
            newParam.append(modifierQueryAnd);
        } else {
            if (modifierQueryOr.length() > 0) {
                // For OR flag filter terms
                newParam.append(modifierQueryOr);
            } else {
                // For common AND filter terms
                newParam.append(modifierQueryAnd);
            }
        }

        // The filter SQL carries the user's search values, so it is logged only outside restricted
        // builds.
        if (!Evernote.isRestrictedBuild()) {
            logger.debug("Modifier query (advanced search filters):" + newParam.toString());
        }


        // Handle advanced search filters
        // If there are no keywords, only the filter goes into the query
        if (mainTerms.size() == 0) { // No keywords to search
            logger.info("buildOfflineSQLQuery()::no keyword to search offline");

            // With no keywords the filter alone forms the condition; with no filter either,
            // nothing is appended and query stays unchanged.
            if (newParam.length() > 0) {
                query.append(noteTableName);
                query.append(".");
                query.append("guid");
                query.append(" IN (");
                query.append(newParam);
                query.append(")");
            }

            return;
        }

        query.append(noteTableName);
        query.append(".");
        query.append("guid");
        // This "IN (" is closed by the parenthesis appended after the filter, the MATCH part or
        // the epilog in the first branch, or by the final "')" in the second. Next,
        // moveFlaggedTerms reorders mainTerms so positive terms come first, and its result,
        // onlyPositive, is true when at least one term is negated; onlyNegative is true when every
        // term is negated.
        query.append(" IN (");

        // We move the negative terms to the end of the sorted list
        final boolean onlyPositive = moveFlaggedTerms(mainTerms);

        // Check if all terms are flagged
        final boolean onlyNegative = allTermsFlagged(mainTerms);

        // Check if we have any term that is both quoted and flagged like -"abc"
        final boolean existDoubleNegative = !onlyNegative && anyTermBothFlags(mainTerms);

        // Positive terms go into a MATCH part, negative terms are queried separately with toSqlQuery(false)
        // and combined with the MATCH part.

        // dirty=0 means indexed
        if ((!anyFlag || onlyPositive) && (anyFlag || onlyNegative || existDoubleNegative)) {

            // This branch runs in two cases: without any:, when every keyword is negated or some
            // negated term is also quoted, like -"abc"; with any:, when at least one keyword is
            // negated. Positive terms then form one MATCH and each negated term gets its own
            // subquery. Every other case takes the single-MATCH branch below.
            int i = 0;
            boolean hasMatch = false;
            // mq is spliced into query only when at least one positive term exists, as tracked by
            // hasMatch.
            final StringBuilder mq = new StringBuilder();
            mq.append(" SELECT DISTINCT ");
            mq.append("note_guid");
            mq.append(" from ");
            mq.append("search_index");
            mq.append(" where (");
            mq.append("dirty");
            mq.append(" = 0 AND ");
            mq.append("keywords");
            mq.append(" match '");

            // First build the MATCH part of query with the leading positive terms
            final int max = mainTerms.size();
            // Walks the positive prefix that moveFlaggedTerms produced and stops at the first
            // negated term; i then carries on into the epilog loop, so each term is used exactly
            // once.
            while (i < max) {
                final SearchTerm mainTerm = mainTerms.get(i);

                // The remaining terms are negative and go into the epilog part
                if (mainTerm.isNegated()) {
                    break;
                }

                // toSqlQuery(true) gives the term in the form used inside the MATCH literal.
                mq.append(mainTerm.toSqlQuery(true));
                // The separator below is written only when another positive term follows;
                // otherwise the literal and the where-parenthesis are closed. For "a b -c" without
                // any:, mainTerms is [b, a, -c], mq ends in "match 'b a')" and searchedWords gets
                // "b\na".
                searchedWords.append(mainTerm.getKeyword());

                // Combine terms using OR or AND and add a space after the term to separate query terms
                if (++i < max && !(mainTerms.get(i).isNegated())) {
                    if (anyFlag) {
                        mq.append(" OR ");
                    } else {
                        mq.append(" ");
                    }

                    searchedWords.append("\n");
                } else { // Close the MATCH part of the query
                    mq.append("')");
                }

                hasMatch = true;
            }

            // We don't want to have anything line -> \n with no text in it
            if (searchedWords.length() > 1) {
                // A newline is added only when searchedWords holds more than one character, so a
                // single-character result gets none.
                searchedWords.append("\n");
            }

            // Build the second part of final query from the remaining terms
            boolean hasEpilog = false;
            // Negated terms, or all terms when every one is negated, are collected here as
            // standalone subqueries from toSqlQuery(false).
            final StringBuilder epilogQuery = new StringBuilder();

            while (i < mainTerms.size()) {
                final SearchTerm mainTerm = mainTerms.get(i);
                epilogQuery.append(mainTerm.toSqlQuery(false));

                // Combine terms using UNION or INTERSECT
                if (i + 1 < mainTerms.size()) {
                    // Under any: the negated subqueries combine with UNION, otherwise with
                    // INTERSECT, mirroring how the filter groups are joined.
                    if (anyFlag) {
                        epilogQuery.append(" UNION ");
                    } else {
                        epilogQuery.append(" INTERSECT ");
                    }
                }

                hasEpilog = true;
                i++;
            }

            // Build the final query by combining result of filter query, match part and epilog part of query
            boolean lastQueryExists = false;
            // Add the filter query (like notebook:...) first
            if (newParam.length() > 0) {
                // The closing parenthesis ends the "IN (" opened before the branch; the later
                // parts open their own "guid IN (".
                query.append(newParam);
                query.append(")");
                lastQueryExists = true;
            }

            if (hasMatch) { // Add with filter query if not empty

                // Each part after the first is a separate guid IN condition joined by AND, so the
                // MATCH result narrows the filter result.
                if (lastQueryExists) {
                    query.append(" AND ");
                    query.append(noteTableName);
                    query.append(".");
                    query.append("guid");
                    query.append(" IN (");
                }

                query.append(mq);
                query.append(")");
                lastQueryExists = true;
            }

            if (hasEpilog) {
                // Add OR/AND condition with the first query
                if (lastQueryExists) {
                    // Under any: the epilog widens the result with OR; otherwise AND requires it
                    // as well.
                    if (anyFlag) {
                        query.append(" OR ");
                    } else {
                        query.append(" AND ");
                    }

                    query.append(noteTableName);
                    query.append(".");
                    query.append("guid");
                    query.append(" IN (");
                }

                query.append(epilogQuery);
                query.append(")");
            }
        } else {
            // dirty=0 means indexed
            // select note_guid from search_index where dirty match ? INTERSECT select note_guid from search_index
            // where keywords match ?;
            // The first part of intersection is to state a note should be indexed

            query.append(" SELECT ");
            // Here every term, negated ones included, goes into one MATCH. The first SELECT keeps
            // notes whose search_index dirty column matches 0, written as a MATCH on that column
            // with sqlEscapeString producing '0'; INTERSECT then keeps those that also match the
            // keywords. "a -b" without any: lands here, since -b is neither quoted nor the only
            // kind of term.
            query.append("note_guid");
            query.append(" from ");
            query.append("search_index");
            query.append(" where ");
            query.append("dirty");
            query.append(" match ");
            query.append(DatabaseUtils.sqlEscapeString(String.valueOf(0)));
            query.append(" INTERSECT ");

            query.append(" select ");
            query.append("note_guid");
            query.append(" from ");
            query.append("search_index");
            query.append(" where ");

            // first query of search index table
            if (newParam.length() > 0) {
                // The filter restricts the same search_index select by note_guid, so one statement
                // applies both the filter and the keywords.
                query.append("note_guid");
                query.append(" IN (");
                query.append(newParam);
                query.append(") AND ");

            }

            // second query of search index table
            query.append("keywords");
            query.append(" match '");

            // Terms are joined with " OR " under any:, otherwise with a single space.
            boolean first = true;
            for (SearchTerm mainTerm : mainTerms) {

                if (first) {
                    first = false;
                } else {

                    if (anyFlag) {
                        query.append(" OR ");
                    } else {
                        // AND by default
                        query.append(" ");
                    }

                    // The newline goes in before every term after the first, negated ones
                    // included, while negated keywords themselves are left out, so searchedWords
                    // can end with a newline.
                    searchedWords.append("\n");
                }

                query.append(mainTerm.toSqlQuery(true));

                if (!mainTerm.isNegated()) {
                    searchedWords.append(mainTerm.getKeyword());
                }

            }

            // Close the MATCH statement
            query.append("')");
        }

        // The full query includes the search text, so it is logged only outside restricted builds.
        if (!Evernote.isRestrictedBuild()) {
            logger.info("buildOfflineSQLQuery()::=" + query.toString() + "::::searchedWords=" + searchedWords.toString());
        } else {
            logger.info("buildOfflineSQLQuery()");
        }
    }

    /**
     * @param terms input terms
     *
     * @return true if any term is flagged i.e. starts with -
     */
    private static boolean moveFlaggedTerms(List<SearchTerm> terms) {
        // Rebuilds the list in place: each positive term is inserted at the front, reversing their
        // order, and negated terms are appended in their original order. [a, -x, b, -y] becomes
        // [b, a, -x, -y].
        List<SearchTerm> tmpMainTerms = new ArrayList<>(terms.size());
        boolean firstTermFlagged = false;
        for (SearchTerm tmpMainTerm : terms) {
            if (tmpMainTerm.isNegated()) {
                firstTermFlagged = true;
                tmpMainTerms.add(tmpMainTerm);
            } else {
                tmpMainTerms.add(0, tmpMainTerm);
            }
        }

        terms.clear();
        terms.addAll(tmpMainTerms);
        return firstTermFlagged;
    }

    /**
     * @param terms input terms
     *
     * @return true if all terms are flagged i.e. start with -
     */
    private static boolean allTermsFlagged(List<SearchTerm> terms) {
        // Returns true for an empty list; appendSearchQuery only calls this after checking that
        // mainTerms is not empty.
        for (SearchTerm mainTerm : terms) {
            if (!mainTerm.isNegated()) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when some term is both negated and quoted, such as -"abc"; appendSearchQuery uses this
     * to move such terms into their own subqueries.
     */
    private static boolean anyTermBothFlags(List<SearchTerm> terms) {
        for (SearchTerm mainTerm : terms) {
            if (mainTerm.isNegated() && mainTerm.isQuoted()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lowercases the range in place and returns the same builder, or null for null input. Working
     * one char at a time keeps the length unchanged, so the indices stay valid for the whole loop.
     */
    @SuppressLint("Assert")
    private static StringBuilder toLowerCaseRange(StringBuilder stringBuilder, int start, int end) {
        if (stringBuilder == null) {
            return stringBuilder;
        }

        // The assert statements only run when assertions are enabled at runtime, and only when the
        // debug flag is on.
        if (appIndexEnabled.get()) {
            assert start >= 0;
            assert end <= stringBuilder.length();
        }

        // Character.toLowerCase maps each char without regard to the default locale.
        for (int i = start; i < end; i++) {
            stringBuilder.setCharAt(i, Character.toLowerCase(stringBuilder.charAt(i)));
        }
        return stringBuilder;
    }

    // Moves the indexed search entries of a note from oldGuid to newGuid.
    public static void markNoteIndexDirty(@NonNull Account2 account, String oldGuid, String newGuid) {
        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        try {
            ContentValues values = new ContentValues(1);
            values.put("note_guid", newGuid);

            // The old guid leaves the app index first; updateSearchIndex then rewrites note_guid
            // on every row of oldGuid and adds newGuid to the app index only if some row moved.
            // Any exception is swallowed, so no error reaches the caller.
            AppIndexUtil.getInstance().removeNoteByGuid(account, oldGuid);

            String selection = "note_guid=?";
            String[] args = new String[]{oldGuid};
            updateSearchIndex(account, newGuid, values, selection, args);
        } catch (Exception ignored) {
        }
    }

    // Marks the matching search index rows dirty.
    public static void markDirty(@NonNull Account2 account, @Nullable String noteGuid, String contentId, @Nullable String keywords) {
        final long t = System.currentTimeMillis();

        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        try {
            ContentValues values = new ContentValues(1);
            values.put("dirty", 1);
            // contentId is required; noteGuid and keywords narrow the match only when non-empty.
            // Values are quoted with sqlEscapeString because the selection is built as a string
            // and no args are passed; contentId "enml" with noteGuid "g" gives "content_id =
            // 'enml' AND note_guid = 'g'".
            String where = "content_id = " + DatabaseUtils.sqlEscapeString(contentId);
            if (!TextUtils.isEmpty(noteGuid)) {
                where = where + " AND note_guid = " + DatabaseUtils.sqlEscapeString(noteGuid);
            }
            if (!TextUtils.isEmpty(keywords)) {
                where = where + " AND keywords = " + DatabaseUtils.sqlEscapeString(keywords);
            }
            // The app index is refreshed for noteGuid only when at least one row was marked.
            updateSearchIndex(account, noteGuid, values, where, null);
            logger.debug("markDirty()::" + (System.currentTimeMillis() - t) + "ms");
        } catch (Exception ignored) {
        }
    }

    // Update index keywords in search_index table
    public static void refreshNoteKeywords(@NonNull Account2 account, String noteGuid) {

        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        Cursor cursor = null;

        try {
            // Only notes with cached = 1 are read; for others nothing is updated. Rows are
            // updated, not inserted, so a note without existing meta or enml rows gets none from
            // here.
            cursor = account.getTagProvider().query(ScannableUris.Notes.notesUri, new String[]{"title"}, "guid =? AND cached =?",
                    new String[]{noteGuid, "1"}, null);

            if (cursor != null && cursor.moveToFirst()) {
                final String title = cursor.getString(0);
                // getKeywordsForNote combines the meta keywords with the title; both rows get
                // dirty 0 because their keywords are rewritten at this point.
                final StringBuilder keywords = getKeywordsForNote(account, title, noteGuid, false);

                ContentValues metaValues = new ContentValues();
                metaValues.put("dirty", 0); // update to NOT dirty
                metaValues.put("keywords", keywords.toString());
                String where = "note_guid =? AND content_id =?";
                String[] selectionArgs = new String[]{noteGuid, "meta"};
                updateSearchIndex(account, noteGuid, metaValues, where, selectionArgs);

                ContentValues enmlValues = new ContentValues();
                enmlValues.put("dirty", 0);
                // getEnmlKeywords returns an empty builder when a note of 1MB or more runs out of
                // memory and rethrows OutOfMemoryError for smaller notes, which the catch of Error
                // below absorbs.
                enmlValues.put("keywords", getEnmlKeywords(account, noteGuid, false).toString());
                where = "note_guid =? AND content_id =?";
                selectionArgs = new String[]{noteGuid, "enml"};
                updateSearchIndex(account, noteGuid, enmlValues, where, selectionArgs);
            }
        } catch (Exception | Error e) {
            // Errors are ignored here
        } finally {
            // ...to ensure that we don't leak any resources
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Updates through the account's sync clock provider and notifies the app index only when at
     * least one row changed, so an update that matches nothing causes no app index work.
     */
    public static void updateSearchIndex(@NonNull Account2 account, @NonNull String noteGuid, @NonNull ContentValues values, @Nullable String where, @Nullable String[] whereArgs) {
        if (account.getSyncClock().update(ScannableUris.SearchIndex.uri, values, where, whereArgs) > 0) {
            AppIndexUtil.getInstance().updateNote(account, noteGuid);
        }
    }

    /**
     * Returns a guid IN condition over linked_notes that in every case limits results to active,
     * unrestricted notes in notebooks with a business_id above 0, and adds the search condition
     * with AND only when appendSearchQuery produced one. The searched words go into junk and are
     * discarded.
     */
    public static String buildLinkedNotesFilter(@NonNull String input) {
        final StringBuilder query = new StringBuilder();
        final StringBuilder junk = new StringBuilder();
        appendSearchQuery(input, query, junk, true);

        return "linked_notes.guid IN (select linked_notes.guid from linked_notes left join remote_notebooks on linked_notes.linked_notebook_guid = remote_notebooks.guid where remote_notebooks.business_id > 0 AND linked_notes.note_restrictions = 0 AND linked_notes.is_active = 1"
                + (query.length() > 0 ? " AND " + query.toString() : "") + ")";
    }

    /**
     * Targets the personal notes table and appends straight into the caller's builders, so any
     * earlier content stays in front.
     */
    public static void buildQuery(@NonNull String input, @NonNull StringBuilder query, @NonNull StringBuilder searchedText) {
        appendSearchQuery(input, query, searchedText, false);
    }

    /**
     * Passing null to deleteSearchIndex drops every index row and every app index entry. The
     * indexed flag is cleared afterwards; if the delete throws, the flag is left as it was. The
     * timing is logged either way.
     */
    protected static void cleanSearchDb(Account2 account) {
        final long t = System.currentTimeMillis();
        try {
            deleteSearchIndex(account, null);
            account.getAccountInfo().setSearchIndexed(false);
        } catch (Exception ignored) {
        }

        logger.debug("cleanSearchDB()::took" + (System.currentTimeMillis() - t) + "ms");
    }

    /**
     * Deletes the account's search history, personal and linked, as the settings screen's "clear
     * search history" does.
     */
    public static void clearRecentSearches(@NonNull Account2 account) {
        account.getAccountFacade().delete(ScannableUris.SearchHistory.uri, null, null);
        account.getAccountFacade().delete(ScannableUris.LinkedSearchHistory.uri, null, null);
    }

    /**
     * Deletes the account's locally stored saved searches; the next sync brings them back.
     */
    public static void clearSavedSearches(@NonNull Account2 account) {
        account.getAccountFacade().delete(ScannableUris.SavedSearchList.uri, null, null);
    }

    /**
     * Asks EvernoteService to clear the search cache for the given account.
     */
    public static void clearSearchCache(@NonNull Account2 account) {
        // The clearing is handed to EvernoteService by intent, with the account added as an extra.
        final Intent i = new Intent();
        i.setAction("com.obnevio.scannable.action.ACTION_CLEAR_SEARCH_CACHE");
        ServiceLocator.accountManager().putAccountIntentExtra(i, account);
        EvernoteService.enqueueIntent(i);
    }

    /**
     * Turns a date value into an SQL literal: epoch milliseconds as a decimal string, an empty
     * string for empty input, or NULL when nothing parses. Relative forms go through
     * computeDateRangeMillis; absolute forms are read with SimpleDateFormat.
     */
    private static String parseDateTime(String s) {

        // Relative units are checked before absolute formats, so a value containing day, month,
        // week or year is read as relative when it has that form.
        for (String item : DATE_RANGE_UNITS) {
            if (s.contains(item)) {
                try {
                    return computeDateRangeMillis(item, s);
                } catch (NumberFormatException e) {
                    // A bad offset such as "dayx" makes parseInt throw; the loop stops and the
                    // value falls through to the absolute formats, which fail too, giving NULL.
                    break;
                }
            }
        }

        // Uppercasing lets a lower-case t or z be found and matched by the quoted literals in the
        // pattern.
        final String fullString = s.toUpperCase();
        final StringBuilder format = new StringBuilder("yyyyMMdd");
        boolean gmt = false;

        if (fullString.contains("T")) {
            format.append("'T'");
            // The substring starts at the T itself, so it is never empty and a time of day is
            // always expected once a T appears.
            final String subString = fullString.substring(fullString.indexOf("T"));

            if (subString.length() > 0) {
                format.append("HHmmss");

                // A Z makes the value UTC, so the time zone is set to GMT below; without it the
                // default time zone applies.
                if (fullString.contains("Z")) {
                    gmt = true;
                    format.append("'Z'");
                }
            }
        }

        final SimpleDateFormat simpleDataFormat = new SimpleDateFormat(format.toString(), Locale.getDefault());

        if (gmt) {
            simpleDataFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        try {
            final Date date = simpleDataFormat.parse(fullString);
            s = String.valueOf(date.getTime());
        } catch (Exception e) {
            logger.debug("cant parse dateTime: " + fullString);
            // An empty value yields an empty string. Any other unparseable value yields NULL, so
            // the comparison matches no row.
            s = fullString.isEmpty() ? "" : "NULL";
        }
        return s;
    }

    /**
     * Returns local midnight at the start of the named period, shifted by the signed offset after
     * the unit, as epoch milliseconds. "day" is today, "day-1" yesterday, "month-1" the first day
     * of last month and "year+1" the first day of next year.
     */
    private static String computeDateRangeMillis(String key, String s) {
        final Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        final String value = s.substring(key.length());
        // The offset is read from the characters after the unit's length, so the unit is expected
        // at the start; "+" is removed before parsing, "-" keeps its sign, and an empty suffix
        // means 0.
        final int n = value.length() > 0 ? Integer.parseInt(value.replace("+", "")) : 0;

        // Hour, minute and second are zeroed so every unit starts at midnight in the default time
        // zone.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        switch (key) {
            case "day":
                if (n != 0) {
                    calendar.add(Calendar.DATE, n);
                }
                break;
            case "week":
                // The day of week is set to the calendar's first day of the week, then the date
                // moves by whole weeks. "week-1" lands on that day one week earlier.
                calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
                calendar.add(Calendar.DATE, n * 7);
                break;
            case "month":
                // The day is set before the months are added, so the result is the first of the
                // target month.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));

                if (n != 0) {
                    calendar.add(Calendar.MONTH, n);
                }
                break;
            case "year":
                // Day and month go to their minimums, giving the first day of the year before the
                // offset in years is added.
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
                calendar.set(Calendar.MONTH, calendar.getActualMinimum(Calendar.MONTH));

                if (n != 0) {
                    calendar.add(Calendar.YEAR, n);
                }
                break;
        }

        // key always comes from DATE_RANGE_UNITS, so one of the cases above always applies.
        return String.valueOf(calendar.getTimeInMillis());
    }

    /**
     * Rebuilds the meta and enml rows of a personal note; notes not cached locally are skipped,
     * and lookup or indexing errors are swallowed.
     */
    public static void reindexNote(@NonNull Account2 account, String guid) {

        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        Cursor cursor = null;

        try {
            cursor = account.getTagProvider().query(ScannableUris.Notes.notesUri, new String[]{"title"}, "guid =? AND cached = 1",
                    new String[]{guid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                markSearchIndexDirty(account, cursor.getString(0), guid, true, false);
            }
        } catch (Exception | Error e) {
            // Errors are ignored here
        } finally {
            // ...to ensure that we don't leak any resources
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts fresh meta and, when isContentIndex is true, enml rows with dirty 0. The two parts
     * fail independently, so an error building the meta row still lets the enml row be written.
     * OutOfMemoryError is dropped silently while other exceptions are logged.
     */
    public static void markSearchIndexDirty(@NonNull Account2 account, String title, String noteGuid, boolean isContentIndex, boolean isForLinkedNote) {

        try {
            final String metaKeywords = getKeywordsForNote(account, title, noteGuid, isForLinkedNote).toString();
            final ContentValues metaValues = new ContentValues();
            metaValues.put("note_guid", noteGuid);
            metaValues.put("content_id", "meta");
            metaValues.put("dirty", 0); //should NOT be dirty
            metaValues.put("keywords", metaKeywords);
            insertSearchRow(account, noteGuid, metaValues);
        } catch (OutOfMemoryError ignored) {
        } catch (Exception e) {
            logger.error("dirtySearchInd", e);
        }

        if (isContentIndex) {
            try {
                final String contentKeywords = getEnmlKeywords(account, noteGuid, isForLinkedNote).toString();

                final ContentValues contentValues = new ContentValues();
                contentValues.put("note_guid", noteGuid);
                contentValues.put("content_id", "enml");
                contentValues.put("dirty", 0);
                contentValues.put("keywords", contentKeywords);
                insertSearchRow(account, noteGuid, contentValues);
            } catch (OutOfMemoryError ignored) {
            } catch (Exception e) {
                logger.error("dirtySearchInd", e);
            }
        }
    }

    /**
     * Unlike updateSearchIndex, this notifies the app index on every call, whatever the insert
     * did.
     */
    public static void insertSearchRow(@NonNull Account2 account, @NonNull String noteGuid, @NonNull ContentValues values) {
        account.getSyncClock().insert(ScannableUris.SearchIndex.uri, values);
        AppIndexUtil.getInstance().updateNote(account, noteGuid);
    }

    // Removes the search index rows of a note.
    // noteGuid must not be null here, null clears the whole index
    public static void deleteNote2(@NonNull Account2 account, String noteGuid) {
        // The app index entry goes even when offline search is disabled, before the early return.
        final long t = System.currentTimeMillis();
        AppIndexUtil.getInstance().removeNoteByGuid(account, noteGuid);

        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        try {
            deleteSearchIndex(account, noteGuid);
            logger.debug("deleteNote()::" + (System.currentTimeMillis() - t) + "ms");
        } catch (Exception ignored) {
        }
    }

    /**
     * Office formats listed in FileTypes.officeTypes and PDF qualify.
     */
    public static boolean isIndexableMime(String mime) {
        return FileTypes.officeTypes.contains(mime) || "application/pdf".equals(mime);
    }

    public static void deleteNoteResource(@NonNull Account2 account, String entityGuid) {
        final long t = System.currentTimeMillis();

        if (!SearchUtils.isOfflineSearchEnabled()) {
            return;
        }

        try {
            // Only rows whose content_id is entityGuid are deleted; the same guid is passed as
            // noteGuid, which deleteSearchRowsAndNotes uses for its lookup.
            deleteSearchRowsAndNotes(account, entityGuid, "content_id=?", new String[]{entityGuid});
            logger.debug("deleteNoteRes()::" + (System.currentTimeMillis() - t) + "ms");
        } catch (Exception ignored) {
        }
    }

    /**
     * Collects the note guids of rows whose content_id equals the noteGuid argument before
     * deleting with where and args, since those rows cannot be read afterwards. The set drops
     * duplicate and empty guids, and each remaining note is refreshed in the app index only if the
     * delete removed something.
     */
    private static void deleteSearchRowsAndNotes(@NonNull Account2 account, String noteGuid, String where, String[] args) {
        Cursor cursor = account.getTagProvider().query(ScannableUris.SearchIndex.uri, new String[]{"note_guid"}, "content_id=?", new String[]{noteGuid}, null);
        Set<String> noteSet = new HashSet<>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String guid = cursor.getString(0);
                    if (!TextUtils.isEmpty(guid)) {
                        noteSet.add(guid);
                    }
                }
            } finally {
                cursor.close();
            }
        }
        int count = account.getAccountFacade().delete(ScannableUris.SearchIndex.uri, where, args);
        if (count > 0) {
            Iterator<String> iterator = noteSet.iterator();
            while (iterator.hasNext()) {
                String guid = iterator.next();
                AppIndexUtil.getInstance().updateNote(account, guid);
            }
        }
    }

    /**
     * Holding lock makes the result and definition deletes of one call finish before another
     * cleanup through this method starts. Results are removed before definitions because the
     * definitions supply the ids the result deletes need.
     */
    public static void removeOutdatedSearches(@NonNull Account2 account, NotebookScope scope, String guid) {
        int deletedCount = 0;

        synchronized (lock) {
            if (scope.equals(NotebookScope.ALL)) {
                try {
                    // ALL deletes every result row and then every definition, ignoring guid.
                    deletedCount = account.getAccountFacade().delete(ScannableUris.SearchResults.uri, null, null);
                    account.getAccountFacade().delete(ScannableUris.SearchDefinitions.uri, null, null);
                } catch (Exception e) {
                    logger.error("removeOutdatedSearches()::", e);
                }
                logger.debug("removeOutdatedSearches()::deletedCount=" + deletedCount);
                return;
            }

            // usn is read only for PERSONALNB; the other scopes do not use it.
            int usn = 0;
            Cursor cursor = null;
            if (scope.equals(NotebookScope.PERSONALNB)) {
                try {
                    usn = UsnStore.getUsn(account);
                } catch (Exception e) {
                    // Without a usn the personal cleanup is skipped entirely.
                    return;
                }
                cursor = account.getTagProvider().query(ScannableUris.SearchDefinitions.uri, new String[]{"_id"},
                        "usn<? AND linked_notebook_guid IS NULL ", new String[]{String.valueOf(usn)}, null);
            } else if (scope.equals(NotebookScope.BUSINESS)) {
                cursor = account.getTagProvider().query(ScannableUris.SearchDefinitions.uri, new String[]{"_id"}, "linked_notebook_guid=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"}, null);
            } else if (scope.equals(NotebookScope.LINKEDNB)) {
                cursor = account.getTagProvider().query(ScannableUris.SearchDefinitions.uri, new String[]{"_id"},
                        "linked_notebook_guid=?", new String[]{guid}, null);
            }

            // Each matching definition's results are deleted by search_def_id, one delete per
            // definition.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        while (!cursor.isAfterLast()) {
                            long searchDefId = cursor.getLong(0);
                            account.getAccountFacade().delete(ScannableUris.SearchResults.uri, "search_def_id=?",
                                    new String[]{String.valueOf(searchDefId)});
                            cursor.moveToNext();
                        }
                    }
                } finally {
                    cursor.close();
                }
            }

            // The same selection as the lookup above drops the definitions whose results were just
            // removed.
            if (scope.equals(NotebookScope.PERSONALNB)) {
                deletedCount = account.getAccountFacade().delete(ScannableUris.SearchDefinitions.uri,
                        "usn<? AND linked_notebook_guid IS NULL ", new String[]{String.valueOf(usn)});
            } else if (scope.equals(NotebookScope.BUSINESS)) {
                deletedCount = account.getAccountFacade().delete(ScannableUris.SearchDefinitions.uri, "linked_notebook_guid=?",
                        new String[]{"LINKED_NOTEBOOK_GUID_BUSINESS"});
            } else if (scope.equals(NotebookScope.LINKEDNB)) {
                deletedCount = account.getAccountFacade().delete(ScannableUris.SearchDefinitions.uri, "linked_notebook_guid=?", new String[]{guid});
            }

            logger.debug("removeOutdatedSearches()::deletedCount=" + deletedCount);
        }
    }

    /**
     * For one note, the app index entry is dropped only if rows were deleted; for null, the whole
     * table is cleared and every app index entry removed.
     */
    private static void deleteSearchIndex(@NonNull Account2 account, @Nullable String noteGuid) {
        if (noteGuid != null) {
            final int rowsDeleted = account.getAccountFacade().delete(ScannableUris.SearchIndex.uri, "note_guid=?", new String[]{noteGuid});
            if (rowsDeleted > 0) {
                AppIndexUtil.getInstance().removeNoteByGuid(account, noteGuid);
            }
        } else {
            account.getAccountFacade().delete(ScannableUris.SearchIndex.uri, null, null);
            AppIndexUtil.getInstance().removeAllNotes(account);
        }
    }

    // Force to start search indexing regardless usn changes in server
    public static void startSearchIndexing(@NonNull Account2 account) {
        final Intent i = new Intent();
        // The request goes to EvernoteService as an intent, with the account added as an extra.
        i.setAction("com.obnevio.scannable.action.START_SEARCH_INDEXING").putExtra("EXTRA_FORCED_RUN", true);
        ServiceLocator.accountManager().putAccountIntentExtra(i, account);
        EvernoteService.enqueueIntent(i);
    }

    /**
     * get all search index rows for specified guid, and return all search keywords
     */
    public static String getNoteKeywords(@NonNull Account2 account, @NonNull String noteGuid) {
        // Joins the keywords of every row of the note with single spaces, skipping empty ones, so
        // the meta and enml text come back as one string. Row order is whatever the provider
        // returns, since no sort order is passed.
        final StringBuilder keywords = new StringBuilder();

        boolean isFirst = true;
        final String column = "keywords";
        final Cursor cursor = account.getTagProvider().query(ScannableUris.SearchIndex.uri, new String[]{column}, "note_guid=?", new String[]{noteGuid}, null);

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    String key = cursor.getString(0);
                    if (!key.isEmpty()) {
                        if (!isFirst) { // separate the keywords of the rows
                            keywords.append(" ");
                        } else {
                            isFirst = false;
                        }
                        keywords.append(key);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        // Logged only when both checks of the debug flag pass.
        if (appIndexEnabled.get() && ServiceLocator.features().isDebugEnabled()) {
            logger.debug("^^^ APPINDEX: " + noteGuid + " { " + keywords + " }");
        }

        return keywords.toString();
    }

    /**
     * Returns the office MIME types as a comma-separated list of quoted SQL literals for an IN
     * (...) clause; for types x and y it yields "'x' , 'y'", and an empty set gives "".
     */
    public static String getStopWordsSql() {
        StringBuilder extensions = new StringBuilder("");
        boolean first = true;
        for (String ext : FileTypes.officeTypes) {
            if (first) {
                first = false;
            } else {
                extensions.append(" , ");
            }

            extensions.append(DatabaseUtils.sqlEscapeString(ext));
        }

        return extensions.toString();
    }

    /**
     * Reads the note's content stream while the note is locked for editing, extracts its text,
     * spaces CJK characters and lowercases it. The finally block closes the cursor and streams and
     * releases the edit lock on every path.
     */
    public static StringBuilder getEnmlKeywords(@NonNull Account2 account, String noteGuid, boolean isForLinkedNote) throws OutOfMemoryError, IOException {

        InputStream in = null;
        BufferedReader bufferedReader = null;
        Cursor cursor = null;
        StringBuilder keywords = new StringBuilder("");

        try {
            EditLockManager.getInstance().lockEditing(noteGuid);
            in = account.getNoteProvider().openContentStream(noteGuid, isForLinkedNote);
            bufferedReader = new BufferedReader(new InputStreamReader(in), 2048);
            keywords = (new EditabilityResult()).extractText(bufferedReader);

            // CJK spacing comes before lowercasing, in the same order as getKeywordsForNote.
            keywords = SearchUtils.spaceCjkCharacters(keywords);
            keywords = toLowerCaseRange(keywords, 0, keywords.length());

            return keywords;

        } catch (OutOfMemoryError e) { // we only catch OOM error here
            logger.error("getKeywordsFromENML()::noteGuid=" + noteGuid + "::error=" + e.toString(), e);
            // On OutOfMemoryError the note's content_length decides the outcome; the lookup uses
            // linked_notes or notes depending on isForLinkedNote.
            cursor = isForLinkedNote ? account.getTagProvider().query(ScannableUris.LinkedNotes.linkedNotesUri, new String[]{"content_length"},
                    "guid =? ", new String[]{noteGuid}, null)
                    : account.getTagProvider().query(ScannableUris.Notes.notesUri, new String[]{"content_length"},
                    "guid =? ", new String[]{noteGuid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Notes of 1MB or more are left without content keywords, smaller ones fail with OOM
                if (cursor.getInt(0) < 1048576) {
                    // A fresh OutOfMemoryError is thrown, so callers such as markSearchIndexDirty
                    // see the failure. If no length row exists, neither branch runs and keywords
                    // is returned as far as it had been built.
                    throw new OutOfMemoryError();
                } else {
                    return new StringBuilder("");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            try {
                if (in != null) {
                    in.close();
                }

                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (Exception ignored) {
            }

            // Runs even when an error propagates, so the lockEditing call above is always paired
            // with an unlock.
            EditLockManager.getInstance().unlockEditing2(noteGuid);
        }

        return keywords;
    }

    // Builds the lowercase meta keywords of a note, including its title
    public static StringBuilder getKeywordsForNote(@NonNull Account2 account, @Nullable String title, String noteGuid, boolean isForLinkedNote) {
        // getMetaKeywords supplies the note's meta text; the title is appended after a space when
        // both are present, and the whole builder is then CJK-spaced and lowercased.
        StringBuilder keywords = account.getSearchHelper().getMetaKeywords(noteGuid, isForLinkedNote);

        if (!TextUtils.isEmpty(title)) {
            if (keywords != null && keywords.length() > 0) {
                // Separate the title from existing keywords
                keywords.append(" ");
            }

            keywords.append(title);
        }

        keywords = SearchUtils.spaceCjkCharacters(keywords);
        keywords = toLowerCaseRange(keywords, 0, keywords.length());

        return keywords;
    }

    public static StringBuilder getTitleKeywords(@NonNull Account2 account, String noteGuid, boolean isForLinkedNote) {
        String title = null;
        Cursor cursor = null;

        try {
            cursor = account.getTagProvider().query(isForLinkedNote ? ScannableUris.LinkedNotes.linkedNotesUri : ScannableUris.Notes.notesUri,
                    new String[]{"title"}, "guid =?", new String[]{noteGuid}, null);

            if (cursor != null && cursor.moveToFirst()) {
                title = cursor.getString(0);
            }
        } catch (Exception ignored) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If the title lookup fails or finds no row, title stays null and only the meta keywords
        // are returned.
        return getKeywordsForNote(account, title, noteGuid, isForLinkedNote);
    }

    /**
     * Looks up the resource row whose guid equals the hash argument, personal resources before
     * linked ones, and returns the recognition keywords of the first match. Returns an empty
     * builder when neither table has the row; getRecognitionKeywords may return null when no
     * recognition file can be obtained. Query exceptions propagate after the cursor is closed.
     */
    public static StringBuilder getResourceKeywords(@NonNull Account2 account, String hash) throws Exception {

        Cursor cursor = null;
        StringBuilder keywords = new StringBuilder("");

        // First try to get recognition data from personal notebooks
        try {
            cursor = account.getTagProvider().query(ScannableUris.Resources2.uri, new String[]{"has_recognition",
                            "note_guid", "hash", "length"}, "guid =?", new String[]{hash}, null);

            if (cursor != null && cursor.moveToFirst()) {
                // Unknown has_recognition values become NONE, for which getRecognitionKeywords
                // reads no text.
                ResourceType recoType = ResourceType.Companion.fromValue(cursor.getInt(0));
                if (recoType == null) {
                    recoType = ResourceType.NONE;
                }
                // The stored hash blob is turned into hex, which names the recognition file on
                // disk.
                final String strHash = HashUtil.bytesToHex(cursor.getBlob(2));
                keywords = getRecognitionKeywords(account, cursor.getString(1), false, strHash, recoType);

                return keywords;
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // If no recognition keywords found in personal notebooks, finally check in linked notebooks
        try {
            cursor = account.getTagProvider().query(ScannableUris.LinkedResources.uri, new String[]{"has_recognition",
                            "note_guid", "hash", "length"}, "guid =?", new String[]{hash}, null);

            if (cursor != null && cursor.moveToFirst()) {
                ResourceType recoType = ResourceType.Companion.fromValue(cursor.getInt(0));
                if (recoType == null) {
                    recoType = ResourceType.NONE;
                }

                final String strHash = HashUtil.bytesToHex(cursor.getBlob(2));
                keywords = getRecognitionKeywords(account, cursor.getString(1), true, strHash, recoType);
                return keywords;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Reached only when the linked lookup finds no row either.
        return new StringBuilder("");
    }

    /**
     * Finds the recognition file in the note's directory, named from the hex hash, and downloads
     * it when missing or empty. IMAGE data yields unique extracted text; ALTERNATE_DATA and
     * DOCUMENT_SEARCH_STRING are read as plain text; other types leave the result empty. Unlike
     * the note keyword builders, this text is CJK-spaced but not lowercased.
     */
    public static StringBuilder getRecognitionKeywords(@NonNull Account2 account, String noteGuid, boolean isForLinkedNote, String hashStr, @NonNull ResourceType recoType) throws Exception {

        logger.debug("getKeywordsFromResource()::noteGuid=" + noteGuid + "::recoType=" + recoType);

        BufferedReader reader = null;
        StringBuilder keywords = new StringBuilder("");

        final String dirPath = account.getNoteProvider().getNotePath2(noteGuid, isForLinkedNote, false);
        final String fileName = NoteFileCache.getRecoFileName(hashStr);
        final File file = new File(dirPath, fileName);

        // Get recognition file, if not exist, download from server
        if (!file.exists() || file.length() <= 0) {
            if (!isForLinkedNote) {
                account.getNoteProvider().downloadRecoData2(Evernote.getAppContext(), noteGuid, hashStr, file);
            } else {
                account.getNoteProvider().downloadLinkedRecoData2(noteGuid, hashStr, file.getPath());
            }

            if (!file.exists() || file.length() <= 0) {
                logger.debug("getKeywordsFromResource()::Reco not found from server");
                // null rather than an empty builder signals that no recognition data exists even
                // after the download attempt.
                return null;
            }
        }

        try {
            // Get recognition content from file.
            if (recoType == ResourceType.IMAGE) {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 2048);
                keywords = ContentSearch.extractUniqueText(reader);
            } else if (recoType == ResourceType.ALTERNATE_DATA || recoType == ResourceType.DOCUMENT_SEARCH_STRING) {
                keywords = FileUtils2.readFileAsText(file);
            }
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) {
            }
        }

        // Applied for every type, the empty result included.
        keywords = SearchUtils.spaceCjkCharacters(keywords);
        return keywords;
    }

    /**
     * return the offline SQL query for the native app to use
     *
     * @return SQL string that can be used by the client to retrieve the notes that have an intersection with the given
     * SearchTerms, or null when the search index is not ready
     */
    public static String getOfflineSearchQuery2(Context context, String searchInput, AppAccountInfo info) {

        // The search text is logged only outside restricted builds.
        if (!Evernote.isRestrictedBuild()) {
            logger.info("getOfflineSearchQuery()::searchInput=" + searchInput);
        } else {
            logger.info("getOfflineSearchQuery()");
        }

        // null means the index is not ready, as opposed to an empty string, which means the input
        // produced no condition.
        if (null == info || !info.isSearchIndexed()) {
            logger.info("offlineSearch()::Search Index not ready+++++++++++++++++++++++++++++++++++++++++++++++++++");
            return null;
        }

        StringBuilder query = new StringBuilder("");
        StringBuilder searchedWords = new StringBuilder("");

        // Uses the personal notes table; the searched words are discarded.
        buildQuery(searchInput, query, searchedWords);

        return query.toString();
    }

    private static String getColumnForPrefix(String prefix) {
        String column = "";
        if (prefix.contains("intitle:")) {
            column = "lower(notes.title)";
        } else if (prefix.contains("author:")) {
            column = "lower(notes.author)";
        } else if (prefix.contains("placename:")) {
            column = "lower(notes.place_name)";
        } else if (prefix.contains("latitude:")) {
            column = "notes.latitude";
        } else if (prefix.contains("longitude:")) {
            column = "notes.longitude";
        } else if (prefix.contains("altitude:")) {
            column = "notes.altitude";
        } else if (prefix.contains("updated:")) {
            column = "notes.updated";
        } else if (prefix.contains("created:")) {
            column = "notes.created";
        } else if (prefix.contains("resource:")) {
            column = "resources.mime";
        } else if (prefix.contains("source:")) {
            column = "notes.source";
        } else if (prefix.contains("subjectdate:")) {
            column = "notes.subject_date";
        } else if (prefix.contains("sourceapplication:")) {
            column = "notes.source_app";
        } else if (prefix.contains("contentclass:")) {
            column = "notes.content_class";
        } else if (prefix.contains("applicationdata:")) {
            column = "note_attribs_map_data.key";
        } else if (prefix.contains("reminderorder:")) {
            column = "notes.task_date";
        } else if (prefix.contains("remindertime:")) {
            column = "notes.task_due_date";
        } else if (prefix.contains("reminderdonetime:")) {
            column = "notes.task_complete_date";
        } else if (prefix.contains("todo:")) {
            // not supported offline
            column = "";
        } else if (prefix.contains("encryption:")) {
            // not supported offline
        }

        return column;
    }

    /**
     * Builds the SQL that follows the column at the end of buildSelectFrom's output: an operator
     * and a literal, or a null test. A leading "-" on the prefix negates the test. author:bob*
     * gives " like 'bob%'", -author:bob gives " is null or lower(notes.author) not like 'bob'",
     * and latitude:45 gives " >= 45.0".
     */
    private static String buildCondition(String column, String prefix, String userString) {

        String sql = "";
        String caseString = userString;
        // A trailing * is removed here; only the like-based attributes add it back as %, while
        // intitle: always matches anywhere in the title.
        boolean hasAsterisk = userString.endsWith("*");

        if (hasAsterisk) {
            caseString = userString.substring(0, userString.length() - 1);
        }

        // intitle:foo gives " like '%foo%'"; an empty value tests the title for null instead.
        if (prefix.contains("intitle:")) {
            if (prefix.startsWith("-")) {
                if (caseString.length() < 1) {
                    sql = sql + " is null";
                } else {
                    sql = sql + " not like ";
                }
            } else {
                if (caseString.length() < 1) {
                    sql = sql + " is not null";
                } else {
                    sql = sql + " like ";
                }
            }
            if (caseString.length() > 0) {
                sql = sql + DatabaseUtils.sqlEscapeString("%" + caseString + "%");
            }
        } else if (prefix.contains("created:") || prefix.contains("updated:")
                || prefix.contains("latitude:") || prefix.contains("longitude:")
                || prefix.contains("altitude:")) {
            if (prefix.startsWith("-")) {
                sql = sql + " < ";
            } else {
                sql = sql + " >= ";
            }

            // An empty value is replaced by "1" before conversion.
            if (caseString.length() < 1) {
                caseString = "1";
            }

            // created and updated go through parseDateTime, so "day-1" becomes a midnight
            // timestamp; the location fields go through toNumericLiteral.
            if (prefix.contains("created:") || prefix.contains("updated:")) {
                caseString = parseDateTime(caseString);
            } else {
                caseString = toNumericLiteral(caseString);
            }

            sql = sql + caseString;
        } else if (prefix.contains("author:")
                || prefix.contains("placename:")
                || prefix.contains("resource:")
                || prefix.contains("source:")
                || prefix.contains("contentclass:")
                || prefix.contains("applicationdata:")
                || prefix.contains("sourceapplication:")
                || prefix.contains("reminderorder:")
                || prefix.contains("resource:")
                || prefix.contains("applicationdata:")) {
            if (prefix.startsWith("-")) {
                sql = sql + " is null";
                if (caseString.length() > 0) {
                    sql = sql + " or " + column + " not like ";
                }
            } else {
                if (caseString.length() < 1) {
                    sql = sql + " is not null";
                } else {
                    sql = sql + " like ";
                }
            }
            if (caseString.length() > 0) {
                if (hasAsterisk) {
                    caseString = caseString + "%";
                }
                sql = sql + DatabaseUtils.sqlEscapeString(caseString);
            }
        } else if (prefix.contains("subjectdate:") || prefix.contains("remindertime:") ||
                prefix.contains("reminderdonetime:")) {
            if (prefix.startsWith("-")) {
                if (caseString.length() < 1) {
                    sql = sql + " is null";
                } else {
                    sql = sql + " < ";
                }
            } else {
                if (caseString.length() < 1) {
                    sql = sql + " is not null";
                } else {
                    sql = sql + " >= ";
                }
            }
            // With an empty value parseDateTime returns "", so the fragment is just " is null" or
            // " is not null".
            sql = sql + parseDateTime(caseString);
        } else {
            // Prefixes not listed above compare for plain equality against a quoted literal.
            if (prefix.startsWith("-")) {
                sql = sql + " != ";
            } else {
                sql = sql + " = ";
            }

            sql = sql + DatabaseUtils.sqlEscapeString(caseString);
        }
        return sql;
    }

    /**
     * A finite number comes back in Java's double form, so "45" becomes "45.0"; NaN, infinities
     * and non-numbers come back as quoted strings, keeping the comparison valid SQL.
     */
    private static String toNumericLiteral(String s) {
        try {
            final double d = Double.parseDouble(s);
            if (!Double.isInfinite(d) && !Double.isNaN(d)) {
                return String.valueOf(d);
            }
        } catch (NumberFormatException ignored) {
        }
        return DatabaseUtils.sqlEscapeString(s);
    }

    /**
     * The column ends the returned text so that buildCondition's operator attaches to it, as in
     * "SELECT notes.guid FROM notes WHERE lower(notes.author) like 'bob%'".
     */
    private static String buildSelectFrom(String prefix, String column) {
        String sql = "";
        if (prefix.contains("resource:")) {
            sql = "SELECT resources.note_guid FROM resources WHERE " + column;
        } else if (prefix.contains("applicationdata:")) {
            sql = "SELECT note_attribs_map_data.guid FROM note_attribs_map_data WHERE " + column;
        } else {
            sql = "SELECT notes.guid FROM notes WHERE " + column;
        }
        return sql;
    }

    /**
     * Append query string for search attribute like tag, notebook to container in a SQL compatible way
     *
     * @param term      The search string
     * @param container Target container to be appended with hint operator and related strings
     * @param isAny     Whether the search uses any: hint
     *
     * @return False when any error occurs, otherwise True
     */
    private static boolean appendTermClause(String term, StringBuilder container, boolean isAny) {
        if (TextUtils.isEmpty(term)) {
            return false;
        }

        // The hint runs up to and including the first colon, so "-tag:work*" splits into "-tag:"
        // and "work*".
        String hint = term.substring(0, term.indexOf(":") + 1); // take inclusive
        // The caller doubled single quotes for MATCH; sqlEscapeString doubles them below.
        String value = term.substring(hint.length(), term.length()).replace("''", "'");

        hint = hint.toLowerCase();
        value = value.toLowerCase();
        // A quoted value loses its quotes, so "\"my book\"" becomes my book; a bare "" or an empty
        // value adds nothing and still counts as success.
        if (value.startsWith("\"") && value.endsWith("\"")) {
            if (value.length() <= 2) {
                return true;
            } else {
                value = value.substring(1, value.length() - 1);
            }
        }

        if (TextUtils.isEmpty(value)) {
            return true;
        }

        // notebook: is not allowed after any:; the false return makes appendSearchQuery drop the
        // whole search.
        if (isAny && "notebook:".equals(hint)) {
            return false;
        }

        // The operator is written only when the container already holds a clause, so the first
        // clause never starts with one.
        String operator = isAny ? " UNION " : " INTERSECT ";

        // Matches notebooks by exact name; the value is already lowercased and compared with
        // lower(name), so the match is case-insensitive.
        if ("notebook:".equals(hint)) {
            if (container.length() != 0) {
                container.append(operator);
            }
            container.append("select ");
            container.append("notes");
            container.append(".");
            container.append("guid");
            container.append(" from ");
            container.append("notes");
            container.append(", ");
            container.append("notebooks");
            container.append(" where ");
            container.append("notes");
            container.append(".");
            container.append("notebook_guid");
            container.append(" = ");
            container.append("notebooks");
            container.append(".");
            container.append("guid");
            container.append(" AND ");
            container.append("lower(");
            container.append("notebooks");
            container.append(".");
            container.append("name");
            container.append(")");
            container.append(" = ");
            container.append(DatabaseUtils.sqlEscapeString(value));

            return true;
        }

        // A trailing * turns the comparison into a LIKE prefix match, so tag:work* gives like
        // 'work%'; otherwise it is an exact = or !=. -tag: only swaps the comparison operator.
        if ("tag:".equals(hint) || "-tag:".equals(hint)) {
            if (container.length() != 0) {
                container.append(operator);
            }

            final String tagSelect = "SELECT note_tag.note_guid FROM tags_table, note_tag LEFT JOIN notes ON note_tag.note_guid = notes.guid WHERE lower(tags_table.name)";
            final boolean notTag = "-tag:".equals(hint);

            String s;
            if (value.endsWith("*")) { // prefix match
                s = tagSelect + (notTag ? " not like " : " like ")
                        + DatabaseUtils.sqlEscapeString(value.substring(0, value.length() - 1) + "%");
            } else { // exact match
                s = tagSelect + (notTag ? " != " : " = ") + DatabaseUtils.sqlEscapeString(value);
            }

            container.append(s + " AND tags_table.guid = note_tag.tag_guid");

            return true;
        }

        // Other attributes go through getColumnForPrefix, buildSelectFrom and buildCondition; an
        // unsupported one fails after the operator is written, and the false return then discards
        // the whole query.
        if (SearchUtils.hasSearchAttribute(hint)) {
            if (container.length() != 0) {
                container.append(operator);
            }

            final String column = getColumnForPrefix(hint);
            if (column.isEmpty()) {
                return false;
            }
            container.append(buildSelectFrom(hint, column) + buildCondition(column, hint, value));

            return true;
        }

        // A hint that is not a recognized attribute fails the term.
        return false;
    }
}
