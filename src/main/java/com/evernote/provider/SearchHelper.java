/*
 * Builds the SQLite queries behind note search and search suggestions, and runs network searches
 * whose hits are cached in the search_definitions and search_results tables. create returns an
 * OnlineSearchHelper bound to one account or a shared no-op helper that logs and returns null or
 * an empty Maybe. Full searches combine a personal search, a business search and one search per
 * linked notebook into MergeCursors. A cached search is reused by comparing the usn stored on its
 * definition row with the current account or notebook usn. Suggestion queries are UNIONs of rows
 * with type, name, query and is_business columns, ordered by type.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.client.Account2;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.client.UsnStore;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.helper.AppHelper;
import com.evernote.ui.helper.LinkedTagList;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteSortHelper;
import com.evernote.util.Log2;
import com.evernote.util.PremiumFeatureGate.PremiumFeature;
import com.evernote.util.RecentOperationListener;
import com.evernote.util.SearchUtils;
import com.evernote.util.ServiceLocator;
import com.evernote.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import app.notestore.SearchSuggestion;
import app.notestore.SearchSuggestionResult;
import app.notestore.NotesMetadataList;
import app.notestore.NoteTypes;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import rxdb.DatabaseTransformers;
import com.evernote.util.rx.RxTransformers;
import app.notestore.NoteSortOrder;
import app.scan.ScannableIntentKt;
import app.searchsource.SearchSource;
import database.cursor.AbstractQueryBuilder;
import database.cursor.CursorMapper;
import logging2.TagLogger;
import model.codes.SharePrivilege;

/**
 * Query helpers for note search and search suggestions that the content provider delegates to.
 */
public abstract class SearchHelper {

    /**
     * Created for SearchHelper, so the no-op helper and OnlineSearchHelper both log under the same
     * class.
     */
    protected static final TagLogger LOG = TagLogger.forClass(SearchHelper.class);

    /**
     * Every method logs and returns null, except the linked search, which returns Maybe.empty(). Callers
     * must accept null cursors from this helper.
     */
    private static final SearchHelper NO_OP_HELPER = new SearchHelper() {

        @Override
        protected Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor queryContextSearchBusinessTag(String tagNames, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor queryContextSearchTag(String tagGuid, String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor queryPersonalSavedSearches(@NonNull final SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySearchHistory(@NonNull final SQLiteDatabase db, final boolean business) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySavedSearches(
                @NonNull final SQLiteDatabase db,
                @Nullable final String selection,
                @Nullable final String[] selectionArgs) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySearchSuggestions(
                String searchString,
                String notebookGuid,
                String searchGrammarString,
                boolean isAll, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor queryGlobalSearchSuggestions(String searchString, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor search(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String limit,
                final SQLiteDatabase db,
                final String groupBy,
                final String offset) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor searchAll(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final SQLiteDatabase db,
                final String offset) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Cursor searchInBusiness(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final String offset,
                final SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return null;
        }

        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final String linkedNotebookGuid,
                final SQLiteDatabase db) {
            LOG.warn("Called on no-op search helper");
            return Maybe.empty();
        }
    };

    /**
     * Create a search helper.
     *
     * @param account The account the helper will be bound to.
     * @return A search helper: dummy or not depending on invalidation status.
     */
    public static SearchHelper create(@NonNull final Account2 account) {
        // When account.isInvalidated() returns true, a new OnlineSearchHelper is built from
        // account.getAccountInfo(). In every other case the single shared NO_OP_HELPER is
        // returned, whose cursor methods give null. Each true call creates a fresh helper, so
        // in-progress markers and suggestion state live per helper instance and are not shared
        // with helpers created earlier.
        return account.isInvalidated() ? new OnlineSearchHelper(account.getAccountInfo()) : NO_OP_HELPER;
    }

    /**
     * Rows are type, name, query and is_business. The notebook guid comes before the search string
     * here, the reverse of queryContextSearchNotebook; both are Strings, so a swapped call still
     * compiles.
     */
    protected abstract Cursor queryContextSearchBusinessNotebook(String notebookGuid, String searchString, SQLiteDatabase db);

    /**
     * In the online implementation tagNames is compared with = against linked tag names, so it
     * must hold one exact tag name rather than a list.
     */
    protected abstract Cursor queryContextSearchBusinessTag(String tagNames, String searchString, SQLiteDatabase db);

    /**
     * The search string comes first and the notebook guid second, unlike the business notebook
     * variant above.
     */
    protected abstract Cursor queryContextSearchNotebook(String searchString, String notebookGuid, SQLiteDatabase db);

    /**
     * The online implementation compares this value against tags_table.name and also wraps it in a
     * tag:"..." grammar for online suggestions.
     */
    protected abstract Cursor queryContextSearchTag(String tagGuid, String searchString, SQLiteDatabase db);

    protected abstract Cursor queryPersonalSavedSearches(@NonNull final SQLiteDatabase db);

    /**
     * The online implementation returns at most three recent entries, split by the business flag;
     * the no-op helper returns null.
     */
    protected abstract Cursor querySearchHistory(@NonNull final SQLiteDatabase db, final boolean business);

    protected abstract Cursor querySavedSearches(
            @NonNull final SQLiteDatabase db,
            @Nullable final String selection,
            @Nullable final String[] selectionArgs);

    /**
     * The online implementation calls this flag includeLinked and only forwards it to
     * SearchUtils.getOfflineSearchQuery3, which happens when a grammar or notebook guid is given;
     * an empty search string short-circuits to default suggestions first.
     */
    protected abstract Cursor querySearchSuggestions(
            String searchString,
            String notebookGuid,
            String searchGrammarString,
            boolean isAll, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsAll(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsBusiness(String searchString, String notebookGuid, String searchGrammarString, SQLiteDatabase db);

    protected abstract Cursor queryGlobalSearchSuggestions(String searchString, SQLiteDatabase db);

    protected abstract Cursor querySearchSuggestionsLinked(String searchString, String notebookGuid, SQLiteDatabase db);

    /**
     * The positional String parameters differ between the search methods: here limit precedes db,
     * groupBy and offset; searchAll takes groupBy, limit, db, offset; searchInBusiness puts offset
     * before db. Swapped String arguments compile silently, so match each call to its own
     * signature.
     */
    protected abstract Cursor search(
            final Context context,
            final String searchString,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder,
            final String limit,
            final SQLiteDatabase db,
            final String groupBy,
            final String offset);

    protected abstract Cursor searchAll(
            final Context context,
            final String searchString,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder,
            final String groupBy,
            final String limit,
            final SQLiteDatabase db,
            final String offset);

    protected abstract Cursor searchInBusiness(
            final Context context,
            final String searchString,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder,
            final String groupBy,
            final String limit,
            final String offset,
            final SQLiteDatabase db);

    /**
     * A Maybe rather than a Cursor lets searchInLinkedNotebooks time each notebook out separately
     * and merge whatever cursors arrive; an empty Maybe stands for no results as well as for any
     * failure inside the pipeline.
     */
    protected abstract Maybe<Cursor> searchInLinkedNotebook(
            final Context context,
            final String searchString,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder,
            final String groupBy,
            final String limit,
            final String linkedNotebookGuid,
            final SQLiteDatabase db);

    /**
     * Carries the cache decision for one linked-notebook search between the Rx stages of
     * searchInLinkedNotebook: the definition row id, the usn stored with it, the notebook's
     * current usn and whether the network must be asked again. The zip and flatMap stages mutate
     * it in place, while fetchLinkedSearchResult works on a copy.
     */
    private static final class SearchCacheEntry {

        @SuppressWarnings("WeakerAccess")
        static final CursorMapper<SearchCacheEntry> CURSOR_CONVERTER = new CursorMapper<SearchCacheEntry>() {
            @Override
            @Nullable
            public SearchCacheEntry convert(@NonNull final Cursor cursor) {
                // Only _id and usn are read from the search_definitions row; refreshCache starts
                // false and currentUsn 0 until the zip function in searchInLinkedNotebook fills
                // them from the remote_notebooks usn.
                return new SearchCacheEntry(
                        cursor.getLong(cursor.getColumnIndex("_id")),
                        cursor.getInt(cursor.getColumnIndex("usn")),
                        false,
                        0);
            }
        };

        /**
         * A searchDefId of -1 means no cached definition exists; it is the default emitted when
         * the search_definitions lookup returns no row. The zip function writes currentUsn and
         * refreshCache onto whatever entry it receives, which can be this shared static instance.
         */
        static final SearchCacheEntry EMPTY_ENTRY = new SearchCacheEntry(-1L, -1, false, -1);

        /**
         * Row id in search_definitions, or -1 when no definition exists yet; -1 makes the refresh
         * decision true and makes the final query step return an empty Maybe.
         */
        long searchDefId;

        /**
         * Starts as the usn stored on the definition; after a network fetch it holds the highest
         * update sequence number among the fetched notes, which the sync check compares with
         * currentUsn.
         */
        int cachedUsn;

        /**
         * True when the network must be searched: no definition, a newer notebook usn, or the test
         * preference asking to skip cached results.
         */
        boolean refreshCache;

        /**
         * The linked notebook's usn read from remote_notebooks during the zip step.
         */
        int currentUsn;

        SearchCacheEntry(final long searchDefId, final int cachedUsn, final boolean refreshCache, int currentUsn) {
            this.searchDefId = searchDefId;
            this.cachedUsn = cachedUsn;
            this.refreshCache = refreshCache;
            this.currentUsn = currentUsn;
        }
    }

    /**
     * Database- and network-backed helper bound to one account. Its mutable fields
     * (inProgressQuery, linkedResultsFound, suggestionText and suggestionIsBusiness) are read and
     * written from the caller's thread, the background threads it starts for suggestions, and the
     * database scheduler the Rx pipelines subscribe on.
     */
    private static final class OnlineSearchHelper extends SearchHelper {

        /**
         * Qualifies the business_id columns in businessNotebookFilter, so the filter can be used
         * in queries that join remote_notebooks with other tables.
         */
        private static final String SHARED_NOTEBOOK_TABLE_NAME = "remote_notebooks";

        private final Account2 account;

        private final AppAccountInfo accountInfo;

        private final Context context;

        /**
         * Grammar of the personal online search that fetchOnlineSearchResult is running; a second
         * call with an equal grammar returns null at once instead of searching the network again.
         */
        private String inProgressQuery;

        /**
         * Volatile because fetchLinkedSearchResult sets it on the database scheduler while the
         * merge filter in searchInLinkedNotebooks reads it on another thread; each
         * searchInLinkedNotebooks call resets it to false first.
         */
        private volatile boolean linkedResultsFound = false;

        /**
         * Text of the online suggestion fetch in progress; together with suggestionIsBusiness it
         * stops a second fetch for the same text and business flag. Only touched through the
         * synchronized accessors.
         */
        private String suggestionText;

        private boolean suggestionIsBusiness = false;

        /**
         * The account comes from the account info, and the stored context is the application
         * context, which the background suggestion threads use for broadcasts.
         */
        private OnlineSearchHelper(final AppAccountInfo accountInfo) {

            this.account = accountInfo.getAccount();

            this.accountInfo = accountInfo;

            this.context = Evernote.getAppContext();
        }

        /**
         * Suggests linked tags (type 2) and linked note titles (type 6) inside one business
         * notebook, found by remote_notebooks.notebook_guid under the account's business id and
         * sync modes 1 and 2. The search string is not LIKE-escaped, so % or _ typed by the user
         * act as wildcards.
         */
        @Override
        protected Cursor queryContextSearchBusinessNotebook(final String notebookGuid, final String searchString, final SQLiteDatabase db) {

            // Restricted builds log only the method name, keeping the search text and guid out of
            // the log.
            if (!Evernote.isRestrictedBuild()) {
                LOG.debug("queryContextSearchBusinessNotebook()::searchString=" + searchString + " notebookGuid=" + notebookGuid);
            } else {
                LOG.debug("queryContextSearchBusinessNotebook()::");
            }

            final List<String> args = new ArrayList<>();

            // Tag names match by prefix, titles by substring: searchString "re" gives "re%" for
            // tags and "%re%" for titles.
            final String fullSearchString = searchString + "%";

            final String clauseSuffix = "%" + fullSearchString;

            // business tags
            args.add(String.valueOf(accountInfo.getBusinessId()));
            // Arguments are added in placeholder order: business id, notebook guid and pattern for
            // the tag half, then the same three for the notes half.
            args.add(notebookGuid);
            args.add(fullSearchString);

            // business notes (linked)
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(notebookGuid);
            args.add(clauseSuffix);

            final String[] array = new String[args.size()];
            args.toArray(array);

            // UNION removes duplicate rows, GROUP BY collapses tags with equal names across notes,
            // and the single trailing ORDER BY type puts every tag row before every note row.
            return db.rawQuery(
                    "SELECT 2 AS type, linked_tags_table.name AS name, linked_tags_table.guid AS query, 1 AS is_business  " +
                            "FROM linked_note_tag JOIN linked_notes ON (linked_note_tag.note_guid=linked_notes.guid) " +
                            "JOIN remote_notebooks ON (remote_notebooks.guid=linked_notes.linked_notebook_guid) " +
                            "JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) " +
                            "WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? " +
                            "AND remote_notebooks.notebook_guid = ? " +
                            "AND linked_tags_table.name LIKE ? " +
                            "GROUP BY linked_tags_table.name " +
                            "UNION " +
                            "SELECT 6 AS type, " +
                            "linked_notes.title AS name, " +
                            "linked_notes.guid AS query, " +
                            "1 AS is_business " +
                            "FROM remote_notebooks " +
                            "JOIN linked_notes ON (linked_notes.linked_notebook_guid=remote_notebooks.guid) " +
                            "WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id = ? " +
                            "AND remote_notebooks.notebook_guid = ? " +
                            "AND linked_notes.title LIKE ? " +
                            "AND linked_notes.is_active =1 " +
                            " ORDER BY type ASC",
                    array);
        }

        /**
         * Suggests business notebooks (type 3) and note titles (type 6) for notes carrying the
         * named tag; tag names are compared with equality, while share names and titles use the
         * substring pattern built from the unescaped search string.
         */
        @Override
        protected Cursor queryContextSearchBusinessTag(final String tagNames, final String searchString, final SQLiteDatabase db) {

            if (!Evernote.isRestrictedBuild()) {
                LOG.debug("queryContextSearchBusinessTag()::searchString=" + searchString + " tag=" + tagNames);
            } else {
                LOG.debug("queryContextSearchBusinessTag()::");
            }

            final List<String> args = new ArrayList<>();

            final String fullSearchString = searchString + "%";

            final String clauseSuffix = "%" + fullSearchString;

            // business notebooks
            args.add(String.valueOf(accountInfo.getBusinessId()));
            // Placeholder order for each half is business id, tag name, pattern; both halves use
            // the same "%text%" pattern.
            args.add(tagNames);
            args.add(clauseSuffix);

            // business notes
            args.add(String.valueOf(accountInfo.getBusinessId()));
            args.add(tagNames);
            args.add(clauseSuffix);

            final String[] array = new String[args.size()];
            args.toArray(array);

            return db.rawQuery(
                    "SELECT 3 AS type, " +
                            "remote_notebooks.share_name AS name, " +
                            "remote_notebooks.guid AS query, " +
                            "1 AS is_business " +
                            "FROM remote_notebooks " +
                            "JOIN linked_notes ON (remote_notebooks.guid=linked_notes.notebook_guid) " +
                            "JOIN linked_note_tag ON (linked_notes.guid=linked_note_tag.note_guid) " +
                            "JOIN linked_tags_table ON (linked_tags_table.guid=linked_note_tag.tag_guid) " +
                            "WHERE remote_notebooks.sync_mode IN(2,1) " +
                            "AND remote_notebooks.business_id = ? " +
                            "AND linked_tags_table.name = ? " +
                            "AND remote_notebooks.share_name LIKE ? " +
                            "GROUP BY name " +
                            "UNION " +
                            "SELECT 6 AS type, " +
                            "linked_notes.title AS name, " +
                            "linked_notes.guid AS query, " +
                            "1 AS is_business " +
                            "FROM linked_tags_table " +
                            "JOIN linked_note_tag ON (linked_note_tag.tag_guid=linked_tags_table.guid) " +
                            "JOIN linked_notes ON (linked_notes.guid=linked_note_tag.note_guid) " +
                            "WHERE remote_notebooks.sync_mode IN(2,1) " +
                            "AND remote_notebooks.business_id = ? " +
                            "AND linked_tags_table.name = ? " +
                            "AND linked_notes.is_active =1 " +
                            "AND linked_notes.title LIKE ? " +
                            "GROUP BY name " +
                            "ORDER BY type ASC",
                    array);
        }

        /**
         * Suggests tags (type 2) and active note titles (type 6) inside one personal notebook.
         * When the type-ahead upsell check passes it also starts a thread that fetches online
         * suggestions and prepends a type 0 select over suggestions already cached for this
         * notebook, so rows stored by that thread show up only on a later call.
         */
        @Override
        protected Cursor queryContextSearchNotebook(final String searchString, final String notebookGuid, final SQLiteDatabase db) {

            final List<String> args = new ArrayList<>();

            // The search string is LIKE-escaped before wrapping, so "50%" searches for that
            // literal text within names: "%" + escaped text + "%".
            final String fullSearchString = "%" + RecentOperationListener.escapeLike(searchString) + "%";

            final String onlineSuggestions;
            // The thread is fire-and-forget; the query below runs immediately and does not wait
            // for it.
            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(context, searchString, true, db, false, notebookGuid, null, SearchSource.CONTEXT_NOTEBOOK_SEARCH);
                    }
                }).start();
                // Cached rows are matched on grammar equal to the search string and words equal to
                // the notebook guid, the same values fetchOnlineSuggestions stores for
                // CONTEXT_NOTEBOOK_SEARCH. Its two arguments are added first because its
                // placeholders come first in the SQL.
                onlineSuggestions = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business  " +
                        "FROM search_results " +
                        "LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id " +
                        "WHERE type = " + SearchSource.CONTEXT_NOTEBOOK_SEARCH.getValue() + " AND grammar = ? AND words = ? AND is_business = 0";
                args.add(searchString);
                args.add(notebookGuid);
            } else {
                onlineSuggestions = null;
            }

            // Notebook guid and pattern for the tag select, then again for the notes select, after
            // any online arguments.
            args.add(notebookGuid);
            args.add(fullSearchString);

            args.add(notebookGuid);
            args.add(fullSearchString);

            // When no online part exists the query starts directly with the tag select, keeping
            // the argument count equal to the placeholder count.
            StringBuilder query = new StringBuilder()
                    .append(onlineSuggestions == null ? "" : onlineSuggestions + " UNION ")
                    .append("SELECT 2 AS type, tags_table.name AS name, tags_table.guid AS query, 0 AS is_business  ")
                    .append("FROM note_tag JOIN notes ON (note_tag.note_guid=notes.guid) JOIN notebooks ON (notebooks.guid=notes.notebook_guid) JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) ")
                    .append("WHERE notebooks.guid = ? ")
                    .append("AND tags_table.name LIKE ? ")
                    .append("GROUP BY tags_table.name ")
                    .append("UNION ")
                    .append("SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business ")
                    .append("FROM notebooks ")
                    .append("JOIN notes ON (notes.notebook_guid=notebooks.guid) ")
                    .append("WHERE notebooks.guid = ? ")
                    .append("AND notes.title LIKE ? ")
                    .append("AND is_active =1 ")
                    .append(" ORDER BY type ASC");

            final String[] array = new String[args.size()];
            args.toArray(array);

            return db.rawQuery(query.toString(), array);
        }

        /**
         * Suggests notebooks (type 3) and active note titles (type 6) for notes whose tag name
         * equals tagGuid, with an optional type 0 select over cached online suggestions when the
         * upsell check passes.
         */
        @Override
        protected Cursor queryContextSearchTag(final String tagGuid, final String searchString, final SQLiteDatabase db) {

            if (!Evernote.isRestrictedBuild()) {
                LOG.debug("queryContextSearchTag()::searchString=" + searchString + " tag=" + tagGuid);
            } else {
                LOG.debug("queryContextSearchTag()::");
            }

            final List<String> args = new ArrayList<>();

            final String fullSearchString = searchString + "%";

            final String clauseSuffix = "%" + fullSearchString;

            String onlineSuggestions = null;
            // Example: the value Work becomes tag:"Work"; it is sent as the search grammar of the
            // online fetch and bound to the words placeholder of the cached-row select.
            final String quoted_tagsearch = "tag:\"" + tagGuid + "\"";
            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        fetchOnlineSuggestions(Evernote.getAppContext(), searchString, true, db, false, null, quoted_tagsearch, SearchSource.CONTEXT_TAG_SEARCH);
                    }
                }).start();
                onlineSuggestions = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business " +
                        "FROM search_results " +
                        "LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id " +
                        "WHERE type = " + SearchSource.CONTEXT_TAG_SEARCH.getValue() + " AND grammar = ? AND words = ? AND is_business = 0";

                // Online placeholders come first, so their two arguments are added before the
                // notebook and note arguments.
                args.add(searchString);
                args.add(quoted_tagsearch);
            }

            // notebooks
            args.add(tagGuid);
            args.add(clauseSuffix);

            // notes
            args.add(tagGuid);
            args.add(clauseSuffix);

            final String[] array = new String[args.size()];
            args.toArray(array);

            // Both halves use "%text%" against notebooks.name and notes.title, grouped by name,
            // with type 3 rows sorted before type 6.
            return db.rawQuery(
                    (onlineSuggestions == null ? "" : onlineSuggestions + " UNION ") +
                    "SELECT 3 AS type, notebooks.name AS name, notebooks.guid AS query, 0 AS is_business " +
                            "FROM notebooks " +
                            "JOIN notes ON (notebooks.guid=notes.notebook_guid) " +
                            "JOIN note_tag ON (notes.guid=note_tag.note_guid) " +
                            "JOIN tags_table ON (tags_table.guid=note_tag.tag_guid) " +
                            "WHERE tags_table.name = ? " +
                            "AND notebooks.name LIKE ? " +
                            "GROUP BY name " +
                            "UNION " +
                            "SELECT 6 AS type, notes.title AS name, notes.guid AS query, 0 AS is_business " +
                            "FROM tags_table " +
                            "JOIN note_tag ON (note_tag.tag_guid=tags_table.guid) " +
                            "JOIN notes ON (notes.guid=note_tag.note_guid) " +
                            "WHERE tags_table.name = ? " +
                            "AND notes.is_active=1 " +
                            "AND notes.title LIKE ? " +
                            "GROUP BY name " +
                            "ORDER BY type ASC",
                    array);
        }

        /**
         * Saved searches are included when flagged for personal linked notebooks, or when they
         * include the account and are neither business nor personal-linked. Rows carry a guid
         * column where the suggestion queries carry is_business.
         */
        @Override
        protected Cursor queryPersonalSavedSearches(@NonNull final SQLiteDatabase db) {

            return db.rawQuery(
                    " SELECT "
                            + "4" + " AS type, "
                            + "name" + " AS name, "
                            + "query" + " AS query, "
                            + "guid" + " AS guid"
                            + " FROM " + "saved_searches"
                            + " WHERE " + "is_personal_linked_notebooks=1 "
                            + " OR (" + "is_include_account=1"
                            + " AND " + "is_business=0"
                            + " AND " + "is_personal_linked_notebooks=0)",
                    null);
        }

        /**
         * At most three recent distinct queries (type 1). Business true reads search_history rows
         * with is_business 1 and linked history of notebooks with business_id > 0; false reads
         * is_business 0 and notebooks whose business_id is 0 or NULL. The inner select keeps
         * updated only for the outer ORDER BY, and GROUP BY query merges equal text from both
         * tables.
         */
        @Override
        protected Cursor querySearchHistory(@NonNull final SQLiteDatabase db, final boolean business) {

            return db.rawQuery("SELECT "

                    + "type" + ", "
                    + "name" + ", "
                    + "query"

                    // start sub query:
                    + " FROM ("
                    + "SELECT "
                    + 1 + " AS type, "
                    + "query" + " AS name, "
                    + "query" + " AS query, "
                    + "updated" // for ordering!
                    + " FROM " + "search_history"
                    + " WHERE " + "is_business" + " = " + (business ? 1 : 0)

                    + " UNION SELECT "
                    + 1 + " AS type, "
                    + "query" + " AS name, "
                    + "query" + " AS query, "
                    + "updated" // for ordering!
                    + " FROM " + "linked_search_history"
                    + " WHERE " + "linked_notebook_guid" + " IN ("
                    + "SELECT "
                    + "guid"
                    + " FROM " + "remote_notebooks"
                    + " WHERE " + (business ? "business_id > 0" : "business_id = 0 OR business_id IS NULL")
                    + ")"

                    + ")"
                    // end of sub query

                    + " GROUP BY " + "query"
                    + " ORDER BY " + "updated" + " DESC "
                    + "limit 3", null);
        }

        /**
         * The selection is appended raw after WHERE and selectionArgs bind only its placeholders;
         * a null selection returns every saved search, each as type 4.
         */
        @Override
        protected Cursor querySavedSearches(@NonNull SQLiteDatabase db, @Nullable String selection, @Nullable String[] selectionArgs) {
            final StringBuilder query = new StringBuilder();
            query.append(" SELECT ");
            query.append(4);
            query.append(" AS type, ");
            query.append("name");
            query.append(" AS name, ");
            query.append("query");
            query.append(" AS query, ");
            query.append("guid");
            query.append(" AS guid");
            query.append(" FROM ");
            query.append("saved_searches");
            if (selection != null) {
                query.append(" WHERE ");
                query.append(selection);
            }
            return db.rawQuery(query.toString(), selectionArgs);
        }


        /**
         * An empty or null search string returns default suggestions. Otherwise, with no grammar
         * and no notebook, the multi-source UNION from appendNotebookSuggestions is used; with
         * either set, SearchUtils.getOfflineSearchQuery3 builds the query and receives
         * includeLinked. When the type-ahead upsell check passes, a background thread also fetches
         * online suggestions into the cache tables.
         */
        @Override
        protected Cursor querySearchSuggestions(
                final String searchString,
                final String notebookGuid,
                String would_be_searchGrammarString,
                final boolean includeLinked,
                final SQLiteDatabase db) {

            Log2.logWithDetail(LOG, "srch | querySearchSuggestions()", "searchString=" + searchString
                    + " notebookGuid=" + notebookGuid
                    + " searchGrammarString=" + would_be_searchGrammarString);

            // This return comes before the online fetch, so an empty string never starts a
            // background thread.
            if (TextUtils.isEmpty(searchString)) {
                return queryDefaultSuggestions(db);
            }

            if (!TextUtils.isEmpty(would_be_searchGrammarString)) {
                // Every occurrence of the literal marker "yx$xy" in the grammar is replaced with
                // "/" before the grammar is used anywhere below.
                would_be_searchGrammarString = would_be_searchGrammarString.replace("yx$xy", "/");
            }

            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                // The parameter is reassigned above, so it cannot be captured by the anonymous
                // Runnable; this final copy can.
                final String searchGrammarString = would_be_searchGrammarString;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The source is chosen on null, not emptiness: notebookGuid "" with a null
                        // grammar gives CONTEXT_SEARCH, while the branch below treats "" as
                        // absent.
                        SearchSource source = (null == notebookGuid && null == searchGrammarString) ? SearchSource.TYPE_AHEAD : SearchSource.CONTEXT_SEARCH;
                        fetchOnlineSuggestions(context, searchString, true, db, false, notebookGuid, searchGrammarString, source);
                    }
                }).start();
            }

            // SearchQuery starts with empty SQL and no arguments; appendNotebookSuggestions
            // appends to both and returns the same instance.
            SearchQuery sq = new SearchQuery();

            if (TextUtils.isEmpty(would_be_searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                sq = appendNotebookSuggestions(searchString, sq, true);
            } else {
                sq = SearchUtils.getOfflineSearchQuery3(account, searchString, notebookGuid, would_be_searchGrammarString, false, includeLinked, true);
            }

            return db.rawQuery(sq.query, sq.getArgs());
        }

        /**
         * No online fetch is started here. Without grammar or notebook, business, personal-linked
         * and notebook fragments are joined with UNION, each built without its own ORDER BY, and
         * the whole is sorted once. With either set, three getOfflineSearchQuery3 queries are
         * joined: personal, business (fifth argument true) and linked (sixth argument true).
         */
        @Override
        protected Cursor querySearchSuggestionsAll(final String searchString, final String notebookGuid, String would_be_searchGrammarString, final SQLiteDatabase db) {

            SearchQuery sq = new SearchQuery();

            if (!TextUtils.isEmpty(would_be_searchGrammarString)) {
                would_be_searchGrammarString = would_be_searchGrammarString.replace("yx$xy", "/");
            }

            if (TextUtils.isEmpty(would_be_searchGrammarString) && TextUtils.isEmpty(notebookGuid)) {
                sq = appendBusinessSuggestions(searchString, sq, false);
                // Each fragment has already appended its arguments in the order of its
                // placeholders, so concatenating fragments in this order keeps the argument list
                // aligned.
                sq.query += " UNION ";
                sq = appendPersonalSuggestions(searchString, sq, false);
                sq.query += " UNION ";
                sq = appendNotebookSuggestions(searchString, sq, false);
                // SQLite allows ORDER BY only after the last select of a compound query, which is
                // why the fragments were built with group false.
                sq.query = sq.query + " ORDER BY type ASC";
            } else {
                sq = SearchUtils.getOfflineSearchQuery3(account, searchString, notebookGuid, would_be_searchGrammarString, false, false, false);

                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debug("Personal Query:" + sq.query);
                }

                sq.query += " UNION ";

                // The business query's arguments are appended right after the personal ones,
                // matching the order in which their SQL was concatenated.
                SearchQuery sq_business = SearchUtils.getOfflineSearchQuery3(account, searchString, notebookGuid, would_be_searchGrammarString, true, false, false);

                sq.query += sq_business.query;
                sq.args.addAll(sq_business.args);

                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debug("Business Query:" + sq.query);
                }

                sq.query += " UNION ";

                // The linked query's arguments are added after ORDER BY is attached; the clause
                // has no placeholders, so the alignment still holds.
                SearchQuery sq_linked = SearchUtils.getOfflineSearchQuery3(account, searchString, notebookGuid, would_be_searchGrammarString, false, true, false);

                sq.query += sq_linked.query;
                sq.query = sq.query + " ORDER BY type ASC";
                sq.args.addAll(sq_linked.args);

                if (ServiceLocator.features().isDebugBuild()) {
                    LOG.debug("Linked Query:" + sq.query);
                }

            }

            return db.rawQuery(sq.query, sq.getArgs());
        }

        /**
         * Business version of querySearchSuggestions with no empty-string short-circuit. Without
         * grammar and notebook it uses the business suggestion UNION sorted by type; otherwise
         * getOfflineSearchQuery3 with the business flag set and linked off.
         */
        @Override
        protected Cursor querySearchSuggestionsBusiness(final String searchString, final String notebookGuid, String would_be_searchGrammar, final SQLiteDatabase db) {

            Log2.logWithDetail(LOG, "querySearchSuggestionsBusiness()", "searchString=" + searchString);

            if (!TextUtils.isEmpty(would_be_searchGrammar)) {
                would_be_searchGrammar = would_be_searchGrammar.replace("yx$xy", "/");
            }
            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                final String searchGrammar = would_be_searchGrammar;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The business fetch always uses the TYPE_AHEAD source and passes
                        // isBusiness true, so fetchOnlineSuggestions compares against the business
                        // usn.
                        fetchOnlineSuggestions(context, searchString, true, db, true, notebookGuid, searchGrammar, SearchSource.TYPE_AHEAD);
                    }
                }).start();
            }

            SearchQuery sq = new SearchQuery();
            if (TextUtils.isEmpty(would_be_searchGrammar) && TextUtils.isEmpty(notebookGuid)) {
                sq = appendBusinessSuggestions(searchString, sq, true);
            } else {
                sq = SearchUtils.getOfflineSearchQuery3(account, searchString, notebookGuid, would_be_searchGrammar, true, false, true);
            }

            return db.rawQuery(sq.query, sq.getArgs());
        }

        /**
         * Produces rows in Android SearchManager's suggestion columns (suggest_text_1,
         * suggest_intent_data, suggest_icon_1, suggest_shortcut_id and _id). Notebooks and tags
         * match name by substring and carry notebook:"name" or tag:"name" as intent data; notes
         * carry their guid. what_order puts notes ('1') before tags ('2') and notebooks ('3'),
         * then sorts by localized name.
         */
        @Override
        protected Cursor queryGlobalSearchSuggestions(final String searchString, final SQLiteDatabase db) {

            // The string with "*" appended is normalized and passed to
            // OfflineSearchQueries.buildQuery, which fills outClause; that clause, plus is_active
            // = 1, filters the note rows.
            String grammar = SearchUtils.normalizeSearchGrammar(searchString + "*");

            String prefix = "%" + RecentOperationListener.escapeLike(searchString) + "%";

            StringBuilder outClause = new StringBuilder("");
            StringBuilder inClause = new StringBuilder("");
            OfflineSearchQueries.buildQuery(grammar, outClause, inClause);

            String additionalWhere = "is_active = 1 AND " + outClause.toString();

            // The five arguments follow placeholder order: notebook icon URI, pattern, tag icon
            // URI, pattern, note icon URI; the note select has no name pattern of its own.
            return db.rawQuery("SELECT '3' AS what_order, '_-1' as suggest_shortcut_id,"
                    + "name AS suggest_text_1, 'notebook:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notebooks WHERE name LIKE ? "
                    + "UNION SELECT '2' AS what_order, '_-1' as suggest_shortcut_id,"
                    + "name AS suggest_text_1, 'tag:\"' || name || '\"' AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM tags_table WHERE name LIKE ? "
                    + "UNION SELECT '1' AS what_order, '_-1' as suggest_shortcut_id,"
                    + "title AS suggest_text_1, guid AS suggest_intent_data, guid AS _id, ? AS suggest_icon_1 FROM notes WHERE " + additionalWhere
                    + " ORDER BY what_order, suggest_text_1 COLLATE LOCALIZED ASC",
                    new String[]{"android.resource://com.evernote/2131231627", prefix, "android.resource://com.evernote/2131231628", prefix, "android.resource://com.evernote/2131231626"});
        }

        /**
         * Passes a null grammar with includeLinked true; when notebookGuid is also empty the
         * appendNotebookSuggestions path runs, and includeLinked only matters when a notebook guid
         * is given.
         */
        @Override
        protected Cursor querySearchSuggestionsLinked(final String searchString, final String notebookGuid, final SQLiteDatabase db) {
            LOG.debug("srch | querySearchSuggestionsLinked() called");
            return querySearchSuggestions(searchString, notebookGuid, null, true, db);
        }

        /**
         * Searches personal notes and all linked notebooks and merges the results.
         */
        @Override
        protected Cursor search(
                @NonNull final Context context,
                @NonNull final String searchString,
                @Nullable final String[] projection,
                @Nullable final String selection,
                @Nullable final String[] selectionArgs,
                @Nullable final String sortOrder,
                @Nullable final String limit,
                @NonNull final SQLiteDatabase db,
                @Nullable final String groupBy,
                @Nullable final String offset) {

            // Starts as the caller's order; it is replaced below only for the linked search, while
            // the personal search keeps the original sortOrder.
            String sortOrderToUse = sortOrder;

            LOG.debug("srch | search() called");

            // Maybe.fromCallable completes empty when searchPersonal2 returns null, and
            // onErrorComplete turns any exception into an empty result, so the personal side adds
            // at most one cursor and never fails the merge.
            Maybe<Cursor> personalCursorMaybe = Maybe.fromCallable(new Callable<Cursor>() {
                @Override
                public Cursor call() {
                    return searchPersonal2(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, limit, db);
                }
            }).subscribeOn(DatabaseTransformers.forDatabase(db)).onErrorComplete();

            final String[] projectionToUse;
            // With groupBy set, NoteSortHelper.queryForName(true, offset) supplies both the order
            // and the columns for the linked search, with offset as its second argument; a null
            // result leaves the projection null, which skips the linked search below.
            if (groupBy != null) {
                final NoteSortHelper.SortQuery sq = NoteSortHelper.queryForName(true, offset);
                if (sq != null) {
                    sortOrderToUse = sq.orderBy;
                    projectionToUse = sq.columns;
                } else {
                    LOG.warn(" Projection info for group by is null");
                    projectionToUse = null;
                }
            } else {
                // Linked searches use the linked tag projection, and sort strings are translated
                // to the linked-notes column names.
                projectionToUse = new LinkedTagList.LinkedTagProjection().getColumns();

                // linked notes use the underlying column names for sorting
                if (!NoteSortHelper.getSortString2(NoteListCursor.SortOrder.BY_NOTE_SIZE, true).equals(sortOrder)) {
                    for (NoteListCursor.SortOrder order : NoteListCursor.SortOrder.values()) {
                        final String candidateSort = NoteSortHelper.getSortString2(order, false);
                        if (candidateSort != null && candidateSort.equals(sortOrder)) {
                            sortOrderToUse = NoteSortHelper.getSortString2(order, true);
                            break;
                        }
                    }
                } else {
                    // sorting by note size is not supported for linked notes
                    LOG.warn("LinkedCursorThread/run - sorting by size on linked query; defaulting to sorting by recently updated");
                    sortOrderToUse = NoteSortHelper.getSortString2(NoteListCursor.SortOrder.BY_DATE_UPDATED_91, true);
                }
            }

            Maybe<Cursor> allLinkedCursorMaybe;
            // searches for "notebook:" only use the personal results
            if (!searchString.contains("notebook:") && projectionToUse != null) {
                // Any search containing "notebook:" or lacking a linked projection gets no linked
                // results at all.
                allLinkedCursorMaybe = searchInLinkedNotebooks(
                        context,
                        searchString,
                        projectionToUse,
                        selection,
                        selectionArgs,
                        sortOrderToUse,
                        groupBy,
                        limit,
                        db);
            } else {
                allLinkedCursorMaybe = Maybe.empty();
            }

            allLinkedCursorMaybe.onErrorComplete();

            // Maybe.merge subscribes to both sources and toList collects each emitted cursor;
            // blockingGet waits on the calling thread until the personal query and every
            // linked-notebook search (each cut by the shared two-second budget) have finished.
            List<Cursor> cursors = Maybe.merge(personalCursorMaybe, allLinkedCursorMaybe)
                    .toList()
                    .blockingGet();

            // merge the results from the different data sources into a single cursor
            final int size = cursors.size();
            // With two sources the list holds zero, one or two cursors: none returns null, one is
            // returned as is, two are wrapped in a MergeCursor that reads the personal rows first.
            switch (size) {
                case 0:
                    LOG.debug("srch | No cursors returned");
                    return null;
                case 1:
                    Cursor result = cursors.get(0);
                    LOG.debug("srch | Found and merged " + result.getCount() + " total personal + linked search timed out or cursor was null");
                    return result;
                default:
                    Cursor mergedCursor = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
                    LOG.debug("srch | Found and merged " + mergedCursor.getCount() + " total personal + linked search results");
                    return mergedCursor;
            }
        }

        /**
         * Runs the personal, business and linked searches one after another on the calling thread
         * and wraps all three in one MergeCursor. The personal search gets the caller's
         * projection, while business and linked get the linked tag projection; sortOrder is passed
         * unchanged to each.
         */
        @Override
        protected Cursor searchAll(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final SQLiteDatabase db,
                final String offset) {
            LOG.debug("srch | searchAll() called");
            Cursor personalCursor = null;
            Cursor businessCursor = null;
            Cursor linkedCursor = null;
            Cursor mergeCursor = null;

            // searchPersonal2 may return null, as may searchInBusiness, and blockingGet on an
            // empty Maybe gives null; Android's MergeCursor skips null entries, so a missing
            // source contributes no rows.
            personalCursor = searchPersonal2(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, limit, db);

            String[] linkedProjection = new LinkedTagList.LinkedTagProjection().getColumns();
            businessCursor = searchInBusiness(context, searchString, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, offset, db);
            // offset is forwarded to searchInBusiness only; the linked search has no offset
            // parameter.
            linkedCursor = searchInLinkedNotebooks(context, searchString, linkedProjection, selection, selectionArgs, sortOrder, groupBy, limit, db).onErrorComplete().blockingGet();

            mergeCursor = new MergeCursor(new Cursor[]{personalCursor, businessCursor, linkedCursor});

            LOG.debug("srch | Found and merged " + mergeCursor.getCount() + " total all search results");
            return mergeCursor;
        }

        /**
         * Business search cached under the linked_notebook_guid value
         * LINKED_NOTEBOOK_GUID_BUSINESS. A matching definition is reused; otherwise, when the
         * network is unreachable, linked_notes are queried locally and returned; when reachable,
         * network hits are paged into the cache tables. The final query selects active linked
         * notes whose guid is among the cached results. Everything runs under
         * OfflineSearchQueries.lock, serializing it with searchPersonal2.
         */
        @Override
        protected Cursor searchInBusiness(
                final Context context,
                final String searchString,
                final String[] sourceProjection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final String offset,
                final SQLiteDatabase db) {
            String[] projection = sourceProjection;
            synchronized (OfflineSearchQueries.lock) {
                Log2.logWithDetail(LOG, "srch | searchInBusiness()", "for: " + searchString);
                // check if we have cached data
                Cursor cursor = db.query("search_definitions",
                        new String[]{"_id", "usn"},
                        "grammar=? AND type=? AND linked_notebook_guid =? AND usn >?",
                        new String[]{searchString, String.valueOf(SearchSource.SEARCH.getValue()), "LINKED_NOTEBOOK_GUID_BUSINESS", String.valueOf(0)},
                        null, null, null);
                // Only definitions with usn > 0 qualify, and date-filtered searches are stored
                // with usn 0 below, so their cached rows are never reused and each such search
                // goes back to the network.
                int usn = 0;
                Long searchDefId = null;
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            searchDefId = cursor.getLong(cursor.getColumnIndex("_id"));
                            usn = cursor.getInt(cursor.getColumnIndex("usn"));
                        }
                    } finally {
                        cursor.close();
                    }
                }
                // The test preference is read only in builds that are neither public nor
                // pre-release, and only when a cached definition exists.
                boolean disable_cache = false;
                if (searchDefId != null && !ServiceLocator.features().isPublicBuild() && !ServiceLocator.features().isPreReleaseBuild()) {
                    disable_cache = PrefKeys.TestPrefKeys.skipCachedSearchResults.getValue();
                    LOG.debug("searchInBusiness(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference");
                }
                if (!disable_cache && searchDefId != null) {
                    LOG.info("Using cached search results.");
                } else {
                    // The offline path neither reads nor writes the cache and ignores offset;
                    // buildLinkedNotesFilter supplies the match condition, ANDed to any caller
                    // selection, and buildNoteQuery receives the query builder when a projection
                    // is given.
                    if (AppHelper.isNetworkUnreachable(context)) {
                        String linkedNotesFilter = OfflineSearchQueries.buildLinkedNotesFilter(searchString);
                        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                        qb.appendWhere("linked_notes.is_active=1");
                        qb.setTables("linked_notes");
                        Cursor localCursor = db.rawQuery(qb.buildQuery(
                                sourceProjection != null ? NoteQueryHelper.buildNoteQuery(qb, sourceProjection, true).projection : projection,
                                selection != null ? selection + " AND " + linkedNotesFilter : linkedNotesFilter,
                                groupBy, null, sortOrder, limit), selectionArgs);
                        if (localCursor != null) {
                            LOG.info("Found " + localCursor.getCount() + " local results.");
                        }
                        return localCursor;
                    }

                    int totalNotesCount;
                    int offsetCount = 0;
                    // Pages of up to 200 notes sorted by update time: offsetCount grows by each
                    // page's note count and the loop ends once it reaches getTotalNotes().
                    // Example: 450 total notes need requests at offsets 0, 200 and 400.
                    do {
                        NotesMetadataList nsr = SearchUtils.networkSearch2(account, false, NoteSortOrder.UPDATED.getValue(), offsetCount, 200, searchString, null, true).blockingGet();
                        // A null page returns null from the whole method, leaving any definition
                        // row and results already inserted by earlier pages in the tables.
                        if (nsr == null) {
                            return null;
                        }
                        ContentValues values = new ContentValues();
                        // The definition row is written once, on the first page; the searched
                        // words returned by the server are joined with newline characters into the
                        // words column.
                        if (offsetCount == 0) {
                            StringBuilder query = null;
                            List<String> words = nsr.getSearchedWords();

                            if (words != null && words.size() > 0) {
                                query = new StringBuilder();
                                query.append(words.get(0));
                                for (int i = 1; i < words.size(); i++) {
                                    String add = words.get(i);
                                    query.append("\n").append(add);
                                }
                            }

                            values.put("grammar", searchString);
                            values.put("type", SearchSource.SEARCH.getValue());

                            // Non-date searches store usn 1, which satisfies the usn > 0 lookup
                            // above; date-filtered searches store 0 and are never matched.
                            if (!SearchUtils.containsDateFilter(searchString)) {
                                values.put("usn", 1);
                            } else {
                                values.put("usn", 0);
                            }

                            values.put("linked_notebook_guid", "LINKED_NOTEBOOK_GUID_BUSINESS");
                            if (query != null) {
                                values.put("words", query.toString());
                            }
                            // SQLiteDatabase.insert returns the new row id, or -1 on failure; the
                            // id links every results row inserted below.
                            searchDefId = db.insert("search_definitions", null, values);
                            usn = 0;
                        }

                        // A page with no notes list counts as zero notes.
                        offsetCount += (nsr.getNotes() == null) ? 0 : nsr.getNotes().size();
                        totalNotesCount = nsr.getTotalNotes();
                        List<NoteTypes> notes = nsr.getNotes();
                        if (notes != null && notes.size() > 0) {
                            // Each page's inserts run in one transaction; an exception is logged,
                            // setTransactionSuccessful is skipped and endTransaction rolls back
                            // that page only, while earlier pages stay committed.
                            db.beginTransaction();
                            try {
                                for (NoteTypes noteResult : notes) {
                                    int noteUsn = noteResult.getUpdateSequenceNum();
                                    // Tracks the highest note usn seen in this fetch in the local
                                    // usn variable.
                                    if (noteUsn > usn) usn = noteUsn;
                                    values.clear();
                                    values.put("search_def_id", searchDefId);
                                    values.put("guid", noteResult.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                LOG.error(e.toString(), e);
                            }
                            db.endTransaction();
                        }
                    } while (offsetCount < totalNotesCount);

                    LOG.info("srch searchInBusiness()::Retrieved " + totalNotesCount + " results.");
                }
                // The definition id is embedded as a quoted literal, so the subselect needs no
                // bound argument: id 42 gives search_def_id='42'.
                String filter = "SELECT guid FROM search_results WHERE search_def_id='" + searchDefId + "'";

                String newSelection;
                // The caller's selection is kept in front, so selectionArgs still line up with its
                // placeholders.
                if (selection == null) {
                    newSelection = "linked_notes.guid IN (" + filter + ") AND linked_notes.is_active=1 ";
                } else {
                    newSelection = selection + " AND linked_notes.guid IN (" + filter + ") AND linked_notes.is_active=1 ";
                }

                String table = "linked_notes";
                // When a projection is given, buildNoteQuery rewrites it and may return a table
                // expression in qp.selection, which replaces the plain linked_notes table.
                if (sourceProjection != null) {
                    NoteQueryHelper.QueryParts qp = NoteQueryHelper.buildNoteQuery(null, sourceProjection, true);
                    projection = qp.projection;
                    if (qp.selection != null) {
                        table = qp.selection;
                    }
                }
                SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
                qb.setTables(table);
                String sql = qb.buildQuery(projection, newSelection, groupBy, null, sortOrder, limit);
                // The offset is quoted by DatabaseUtils.sqlEscapeString and appended after the
                // built query: offset 20 gives OFFSET '20'.
                return db.rawQuery(offset != null ? sql + " OFFSET " + DatabaseUtils.sqlEscapeString(offset) : sql, selectionArgs);
            }
        }

        /**
         * Searches one linked notebook, using cached results when the notebook's usn has not moved
         * past the cached usn and fetching from the network otherwise. If fetched notes are newer
         * than the notebook usn, a sync is requested. It then queries active linked notes of this
         * notebook whose guid is in the cached results. Every failure, including an unknown
         * notebook guid, ends as an empty Maybe.
         */
        @Override
        protected Maybe<Cursor> searchInLinkedNotebook(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final String linkedNotebookGuid,
                final SQLiteDatabase db) {

            // The zip pairs the first cached definition for this grammar and notebook (or
            // EMPTY_ENTRY) with the notebook's usn from remote_notebooks; a missing notebook makes
            // firstOrError fail, which is logged and completed empty by the final onErrorComplete.
            Log2.logWithDetail(LOG, "srch | searchInLinkedNotebook()::linked Searching", " for: " + searchString);

            // combine the local cache information with the latest remote usn
            // for the notebook that we are interested in searching
            return Single.zip(
                    (AbstractQueryBuilder.from("search_definitions")
                            .setProjection("_id", "usn")
                            .setSelection("grammar=? "
                                    + "AND type =? "
                                    + "AND linked_notebook_guid =? "
                                    + "AND usn >?")
                            .setSelectionArgs(searchString,
                                    String.valueOf(SearchSource.SEARCH.getValue()),
                                    linkedNotebookGuid,
                                    String.valueOf(0)))
                            .observe(db, SearchCacheEntry.CURSOR_CONVERTER)
                            .subscribeOn(DatabaseTransformers.forDatabase(db))
                            .first(SearchCacheEntry.EMPTY_ENTRY),
                    (AbstractQueryBuilder.from("remote_notebooks")
                            .setProjection("usn")
                            .whereEquals("guid", linkedNotebookGuid))
                            .observe(db, CursorMapper.INTEGER_MAPPER)
                            .subscribeOn(DatabaseTransformers.forDatabase(db))
                            .firstOrError()
                            .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable t) {
                                    LOG.error("Unable to search linkedNotebook (" + linkedNotebookGuid + "): Not found in db");
                                }
                            }),
                    new io.reactivex.functions.BiFunction<SearchCacheEntry, Integer, SearchCacheEntry>() {
                        @Override
                        public SearchCacheEntry apply(
                                final SearchCacheEntry entry,
                                final Integer currentUsn) {

                            // Example: cachedUsn 10 and currentUsn 12 refresh; 12 and 12 reuse the
                            // cache unless the test preference, read only in non-public,
                            // non-pre-release builds, asks to skip it; searchDefId -1 always
                            // refreshes.
                            entry.currentUsn = currentUsn;

                            boolean disableCacheRequest = false;
                            if (entry.searchDefId != -1L && entry.currentUsn <= entry.cachedUsn
                                    && !ServiceLocator.features().isPublicBuild() && !ServiceLocator.features().isPreReleaseBuild()) {
                                disableCacheRequest = PrefKeys.TestPrefKeys.skipCachedSearchResults.getValue();
                                if (disableCacheRequest) {
                                    LOG.debug("searchInLinkedNotebook(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference");
                                }
                            }
                            entry.refreshCache = disableCacheRequest || entry.searchDefId == -1L || entry.currentUsn > entry.cachedUsn;

                            return entry;
                        }
                    })
                    // hit the network if we are missing any local data
                    .flatMap(new Function<SearchCacheEntry, io.reactivex.SingleSource<SearchCacheEntry>>() {
                        @Override
                        public io.reactivex.SingleSource<SearchCacheEntry> apply(final SearchCacheEntry entry) {
                            // fetchLinkedSearchResult falls back to the entry as passed when the
                            // network fails or times out, so the stages below always receive an
                            // entry.
                            if (entry.refreshCache) {
                                return fetchLinkedSearchResult(db, linkedNotebookGuid, searchString, entry.currentUsn, entry);
                            }
                            LOG.info("Using cached search results.");
                            return Single.just(entry);
                        }
                    })
                    .map(new Function<SearchCacheEntry, SearchCacheEntry>() {
                        // After a fetch cachedUsn holds the highest note usn; a note at usn 15 in
                        // a notebook whose stored usn is 12 makes 15 > 12 and requests a sync
                        // before the query runs.
                        @Override
                        public SearchCacheEntry apply(final SearchCacheEntry entry) {
                            // the search definition usn and the current usn do not match - kick off a sync
                            if (entry.cachedUsn > entry.currentUsn) {
                                LOG.info("Search has notes that are not up to date.  Starting sync");
                                SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date," + EvernoteProvider.class.getName());
                            }

                            return entry;
                        }
                    })
                    .subscribeOn(DatabaseTransformers.forDatabase(db))
                    .flatMapMaybe(new Function<SearchCacheEntry, MaybeSource<Cursor>>() {
                        @Override
                        public MaybeSource<Cursor> apply(final SearchCacheEntry entry) {
                            // No definition even after a fetch attempt (for example a failed first
                            // page) means nothing can be selected, so the Maybe completes empty.
                            if (entry.searchDefId == -1L) {
                                return Maybe.empty();
                            }
                            // The definition id is embedded as a quoted literal, so no extra
                            // argument is needed for the subselect.
                            String filter = "SELECT guid FROM search_results WHERE search_def_id='" + entry.searchDefId + "'";

                            String newSelection = selection == null ? "" : selection + " AND ";
                            String table = "linked_notes";
                            // Restricts results to active notes of this linked notebook joined to
                            // remote_notebooks by notebook_guid; the guid is escaped with
                            // sqlEscapeString rather than bound, so selectionArgs still cover only
                            // the caller's selection.
                            newSelection += "linked_notes.guid IN (" + filter + ") "
                                    + "AND linked_notes.is_active= 1 "
                                    + "AND linked_notes.notebook_guid=remote_notebooks.notebook_guid "
                                    + "AND linked_notes.linked_notebook_guid=" + DatabaseUtils.sqlEscapeString(linkedNotebookGuid);

                            // When a projection is given, buildNoteQuery rewrites it and may
                            // return a table expression in qp.selection that replaces
                            // linked_notes.
                            String[] newProjection = projection;
                            if (newProjection != null) {
                                NoteQueryHelper.QueryParts qp = NoteQueryHelper.buildNoteQuery(null, newProjection, true);
                                newProjection = qp.projection;
                                if (qp.selection != null) {
                                    table = qp.selection;
                                }
                            }

                            return AbstractQueryBuilder.from(table)
                                    .setProjection(newProjection)
                                    .setSelection(newSelection)
                                    .setSelectionArgs(selectionArgs)
                                    .setSortOrder(sortOrder)
                                    .setGroupBy(groupBy)
                                    .setLimit(limit)
                                    .cursorSingle(db).toMaybe()
                                    .onErrorComplete(new Predicate<Throwable>() {
                                        @Override
                                        public boolean test(Throwable t) {
                                            // Query errors are logged and swallowed, so a bad
                                            // selection yields an empty Maybe rather than failing
                                            // the merge of all notebooks.
                                            LOG.error("searchInLinkedNotebook - exception thrown: ", t);
                                            return true;
                                        }
                                    })
                                    .subscribeOn(DatabaseTransformers.forDatabase(db));
                        }
                    })
                    .onErrorComplete();
        }

        /**
         * Pages the network search for one linked notebook, 200 notes per request with a
         * one-second timeout per page, storing a definition on the first page and one results row
         * per note. It returns an updated copy of cacheRef; a timeout, error or null page at any
         * point returns cacheRef unchanged, even when earlier pages were already stored.
         */
        private Single<SearchCacheEntry> fetchLinkedSearchResult(
                final SQLiteDatabase db,
                final String linkedNotebookGuid,
                final String searchString,
                final int notebookCurrentUsn,
                final SearchCacheEntry cacheRef) {

            // The callable runs on the database scheduler; onErrorComplete and toSingle(cacheRef)
            // turn any exception into cacheRef, so the outer pipeline keeps going.
            return Maybe.fromCallable(new Callable<SearchCacheEntry>() {
                @Override
                public SearchCacheEntry call() {
                    // The notebook's share info is loaded with a blocking call and passed to every
                    // network request of the loop.
                    NotebookShareInfo sharedInfo = account.getNotebookProvider()
                            .queryLinkedNotebookInfos(db, linkedNotebookGuid)
                            .blockingGet();

                    // Copying lets the method return the untouched cacheRef when a later page
                    // fails.
                    SearchCacheEntry entry = new SearchCacheEntry(cacheRef.searchDefId, cacheRef.cachedUsn, cacheRef.refreshCache, cacheRef.currentUsn);

                    int totalNotesCount;
                    int offsetCount = 0;
                    do {
                        // Maybe.blockingGet returns null once onErrorComplete has swallowed a
                        // timeout or error, which the null check below turns into an early return.
                        NotesMetadataList nsr = SearchUtils.networkSearch2(account, false, NoteSortOrder.UPDATED.getValue(), offsetCount, 200, searchString, sharedInfo, false)
                                .timeout(1000L, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new Predicate<Throwable>() {
                                    @Override
                                    public boolean test(Throwable t) {
                                        LOG.error("Online network search timed out", t);
                                        return true;
                                    }
                                })
                                .blockingGet();

                        if (nsr == null) {
                            return cacheRef;
                        }

                        if (offsetCount == 0) {
                            ContentValues values = new ContentValues();
                            StringBuilder query = null;
                            List<String> words = nsr.getSearchedWords();

                            if (words != null && words.size() > 0) {
                                query = new StringBuilder();
                                query.append(words.get(0));
                                for (int i = 1; i < words.size(); i++) {
                                    query.append("\n").append(words.get(i));
                                }
                            }

                            values.put("grammar", searchString);
                            values.put("type", SearchSource.SEARCH.getValue());

                            if (!SearchUtils.containsDateFilter(searchString)) {
                                // The definition stores the notebook's current usn, so the next
                                // lookup reuses it until the notebook usn rises above it;
                                // date-filtered searches store 0 and are never reused.
                                values.put("usn", notebookCurrentUsn);
                            } else {
                                values.put("usn", 0);
                            }

                            values.put("linked_notebook_guid", linkedNotebookGuid);
                            if (query != null) {
                                values.put("words", query.toString());
                            }

                            entry.searchDefId = db.insert("search_definitions", null, values);
                            // Reset so the loop below raises cachedUsn to the highest fetched note
                            // usn, which the sync check then compares with currentUsn.
                            entry.cachedUsn = 0;
                        }

                        offsetCount += (nsr.getNotes() == null) ? 0 : nsr.getNotes().size();
                        totalNotesCount = nsr.getTotalNotes();
                        List<NoteTypes> notes = nsr.getNotes();
                        // Each page's inserts run in one transaction; a failure is logged and
                        // endTransaction rolls that page back.
                        if (notes != null && notes.size() > 0) {
                            db.beginTransaction();
                            try {
                                for (NoteTypes noteResult : notes) {
                                    int usn = noteResult.getUpdateSequenceNum();
                                    if (usn > entry.cachedUsn) {
                                        entry.cachedUsn = usn;
                                    }
                                    ContentValues values = new ContentValues();
                                    values.put("search_def_id", entry.searchDefId);
                                    values.put("guid", noteResult.getGuid());
                                    db.insert("search_results", null, values);
                                }
                                db.setTransactionSuccessful();
                            } catch (Exception e) {
                                LOG.error(e.toString(), e);
                            }
                            db.endTransaction();
                        }
                    } while (offsetCount < totalNotesCount);

                    LOG.info("Retrieved " + totalNotesCount + " results.");
                    // Read by searchInLinkedNotebooks to decide whether to broadcast that search
                    // results arrived.
                    linkedResultsFound = true;

                    return entry;
                }
            })
                    .subscribeOn(DatabaseTransformers.forDatabase(db))
                    .onErrorComplete()
                    .toSingle(cacheRef);
        }

        /**
         * Personal note search under OfflineSearchQueries.lock. It reuses a cached definition for
         * the normalized grammar when the account usn has not passed the stored usn; otherwise
         * searchLocalOrOnline fills the filter from a local query or a synchronous network search.
         * Results are limited to 200 active, unrestricted notes, and a local-only result is
         * requeried with online results if they arrive within one second.
         */
        private Cursor searchPersonal2(
                final Context context,
                final String searchString,
                String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final SQLiteDatabase db) {
            String[] newProjection = projection;
            LOG.debug("srch | searchPersonal() called");
            synchronized (OfflineSearchQueries.lock) {
                int usn = -1;
                // The normalized grammar is both the cache key and the input to local and online
                // searches, so equivalent spellings share one cache entry when normalization maps
                // them to the same text.
                final String grammar = SearchUtils.normalizeSearchGrammar(searchString);
                Log2.logWithDetail(LOG, "srch | search()::Searching...", "for: " + searchString
                        + "::selection=" + selection
                        + "::tokenizedSearchStr" + grammar);
                Cursor cursor = null;
                long searchDefId;
                boolean isOfflineSearch = false;
                try {
                    LOG.debug("srch | searchPersonal() db cursor start");
                    // linked_notebook_guid IS NULL separates personal definitions from linked ones
                    // (which store a notebook guid) and business ones (which store
                    // LINKED_NOTEBOOK_GUID_BUSINESS); usn > 0 excludes date-filtered searches.
                    cursor = db.query(
                            "search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >?",
                            new String[]{grammar, String.valueOf(SearchSource.SEARCH.getValue()), String.valueOf(0)},
                            null, null, null);
                    LOG.debug("srch | searchPersonal() db cursor done");
                    if (cursor != null && cursor.moveToFirst()) {
                        searchDefId = cursor.getLong(cursor.getColumnIndex("_id"));
                        usn = cursor.getInt(cursor.getColumnIndex("usn"));
                    } else {
                        searchDefId = -1L;
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                int currentUsn;
                try {
                    // Failing to read the account usn ends the search with null, which search and
                    // searchAll treat as no personal results.
                    currentUsn = UsnStore.getUsn(account);
                } catch (Exception e) {
                    return null;
                }

                StringBuilder filter = new StringBuilder();

                boolean skipCache = false;
                // Example: stored usn 50 with account usn 50 reuses the cache; account usn 51
                // searches again. The test preference can force a new search only in non-public,
                // non-pre-release builds.
                if (searchDefId != -1L && currentUsn <= usn && !ServiceLocator.features().isPublicBuild() && !ServiceLocator.features().isPreReleaseBuild()) {
                    skipCache = PrefKeys.TestPrefKeys.skipCachedSearchResults.getValue();
                    LOG.debug("searchPersonal(): cached search results skipped because of SKIP_CACHED_SEARCH_RESULTS preference");
                }

                if (!skipCache && searchDefId != -1L && currentUsn <= usn) {
                    LOG.info("Using cached search results.");
                    filter.append("notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='");
                    filter.append(searchDefId);
                    filter.append("' )");
                } else {
                    isOfflineSearch = searchLocalOrOnline(context, grammar, searchString, filter, db);
                }

                // With no filter text there is nothing to restrict notes by, so null is returned
                // rather than every note.
                if (TextUtils.isEmpty(filter.toString())) {
                    LOG.info("No results found.");
                    return null;
                }

                // Example: selection "notes.notebook_guid=?" becomes "notes.notebook_guid=? AND
                // notes.note_restrictions =0 AND notes.is_active =1 AND " followed by the filter,
                // so the caller's placeholders stay first.
                String filterString = (selection != null ? selection + " AND " : "")
                        + "notes.note_restrictions =0 AND notes.is_active =1 AND " + filter;
                String table;
                // buildNoteQuery may rewrite the projection and return a table expression in
                // qp.selection; a null table falls back to notes.
                if (projection != null) {
                    NoteQueryHelper.QueryParts qp = NoteQueryHelper.buildNoteQuery(null, projection, false);
                    newProjection = qp.projection;
                    table = qp.selection;
                    if (table == null) {
                        table = "notes";
                    }
                } else {
                    table = "notes";
                }

                long now = System.currentTimeMillis();
                if (!Evernote.isRestrictedBuild()) {
                    LOG.debug(
                            "search()"
                                    + " table:" + table
                                    + " projection:" + Arrays.toString(newProjection)
                                    + " selection:" + filterString
                                    + " selectionArgs:" + Arrays.toString(selectionArgs));
                }

                // Results are capped at 200 rows whatever limit the caller passed.
                Cursor resultCursor = db.query(table, newProjection, filterString, selectionArgs, groupBy, null, sortOrder, String.valueOf(200));

                LOG.debug("Actual SearchQuery took " + (System.currentTimeMillis() - now) + "ms::isOfflineSearch=" + isOfflineSearch);
                if (resultCursor != null) {
                    LOG.info("Found " + resultCursor.getCount() + " local results.");
                }
                // Only a local-only result is requeried; a result already built from online data
                // or the cache is returned as is.
                if (isOfflineSearch) {
                    // re-apply the query with the online results if they arrive in time
                    try {
                        // The online fetch gets one second on the database scheduler; a timeout or
                        // error is logged and gives null, keeping the local cursor.
                        final String primarySelection = Maybe.fromCallable(new Callable<String>() {
                            @Override
                            public String call() {
                                return fetchOnlineSearchResult(context, grammar, searchString, true, db);
                            }
                        }).subscribeOn(DatabaseTransformers.forDatabase(db))
                                .timeout(1000L, TimeUnit.MILLISECONDS)
                                .onErrorComplete(new Predicate<Throwable>() {
                                    @Override
                                    public boolean test(Throwable t) {
                                        LOG.debug("Cannot get personal online search results before timeout");
                                        return true;
                                    }
                                })
                                .blockingGet();

                        // The requery uses only the online clause with the active and unrestricted
                        // conditions, so the caller's selection is not part of it while
                        // selectionArgs are still passed.
                        if (!TextUtils.isEmpty(primarySelection)) {
                            resultCursor = db.query(
                                    table,
                                    newProjection,
                                    "notes.note_restrictions =0 AND notes.is_active =1 AND " + primarySelection,
                                    selectionArgs,
                                    groupBy,
                                    null,
                                    sortOrder,
                                    String.valueOf(200));
                        }
                    } catch (Throwable t) {
                        if (resultCursor != null) {
                            resultCursor.close();
                        }
                    }
                }
                return resultCursor;
            }
        }

        /**
         * Fills out with a filter clause and returns true only when that clause came from the
         * local offline query. With offline search disabled, or when the local query finds
         * nothing, it searches the network synchronously and returns false.
         */
        private boolean searchLocalOrOnline(
                Context context,
                String grammar,
                String searchQuery,
                StringBuilder out,
                SQLiteDatabase db) {

            boolean isOfflineSearch;
            if (!SearchUtils.isOfflineSearchEnabled()) {
                isOfflineSearch = false;
                LOG.debug("getSearchResult(): synchronous online search based on user preference");
                String primarySearchSelection = fetchOnlineSearchResult(context, grammar, searchQuery, false, db);
                out.append(primarySearchSelection);
            } else {
                isOfflineSearch = true;
                // getOfflineSearchQuery2 may return null, in which case out stays empty and the
                // online fallback runs.
                String firstOfflinePart = OfflineSearchQueries.getOfflineSearchQuery2(context, grammar, accountInfo);

                if (firstOfflinePart != null) {
                    out.append(firstOfflinePart);
                }
                if (TextUtils.isEmpty(out.toString())) {
                    // no local notes were found for the search term
                    LOG.debug("getSearchResult(): synchronous online search");
                    isOfflineSearch = false;
                    String primarySearchSelection = fetchOnlineSearchResult(context, grammar, searchQuery, false, db);
                    out.append(primarySearchSelection);
                } else {
                    LOG.debug("getSearchResult(): synchronous local search only");
                }
            }
            return isOfflineSearch;
        }

        /**
         * Returns up to five most recent history entries, without a business filter, plus every
         * saved search; rows have type, name and query only, and UNION removes duplicates.
         */
        private Cursor queryDefaultSuggestions(final SQLiteDatabase db) {
            return db.rawQuery("SELECT * FROM (SELECT 1 AS type, query AS name, query AS query FROM "
                    + "search_history ORDER BY updated DESC limit 5) UNION SELECT 4 AS type, name AS name, query AS query FROM saved_searches", null);
        }

        /**
         * Lists linked notebooks outside the account's business in sync modes ALL or META and
         * searches each with searchInLinkedNotebook, at most four at a time (flatMap with
         * maxConcurrency 4). Empty cursors are closed and dropped, and each search is cut at the
         * remaining part of a two-second budget. Surviving cursors are merged into one
         * MergeCursor; with none the Maybe completes empty.
         */
        private Maybe<Cursor> searchInLinkedNotebooks(
                final Context context,
                final String searchString,
                final String[] projection,
                final String selection,
                final String[] selectionArgs,
                final String sortOrder,
                final String groupBy,
                final String limit,
                final SQLiteDatabase db) {
            LOG.debug("srch | searchInLinked() called");

            // Reset per call so the broadcast below reflects only network fetches made during this
            // search.
            linkedResultsFound = false;
            final long startMs = System.currentTimeMillis();
            return (AbstractQueryBuilder.from("remote_notebooks")
                    .setProjection("guid")
                    .setSelection("(" + businessNotebookFilter() + ") AND sync_mode IN (" + SharePrivilege.ALL.getValue() + ", " + SharePrivilege.META.getValue() + ")"))
                    .observe(db, CursorMapper.STRING_MAPPER)
                    .subscribeOn(DatabaseTransformers.forDatabase(db))
                    .flatMap(new Function<String, ObservableSource<?>>() {
                        @Override
                        public ObservableSource<?> apply(final String linkedGuid) {
                            // all linked notebook searches share a two second budget
                            final long delay = 2000L - (System.currentTimeMillis() - startMs);

                            // Example: a notebook whose search starts 1,500 ms after startMs gets
                            // 500 ms; one starting at or after 2,000 ms is skipped and adds
                            // nothing.
                            if (delay <= 0L) {
                                return io.reactivex.Observable.empty();
                            }

                            return searchInLinkedNotebook(context, searchString, projection, selection, selectionArgs, sortOrder, groupBy, limit, linkedGuid, db)
                                    .filter(new Predicate<Cursor>() {
                                        @Override
                                        public boolean test(Cursor cursor) {
                                            int count;
                                            // If getCount throws, the cursor is closed before the
                                            // error propagates to the onErrorComplete below; a
                                            // cursor with zero rows is closed and filtered out.
                                            try {
                                                count = cursor.getCount();
                                            } catch (Throwable t) {
                                                cursor.close();
                                                throw t;
                                            }
                                            boolean hasCount = count > 0;
                                            if (!hasCount) {
                                                cursor.close();
                                            }
                                            return hasCount;
                                        }
                                    })
                                    .compose(RxTransformers.timeoutOrRelease(delay, TimeUnit.MILLISECONDS, new io.reactivex.functions.Consumer<Cursor>() {
                                        // The consumer handed to RxTransformers.timeoutOrRelease
                                        // closes any cursor it receives, so cursors it discards
                                        // are not left open.
                                        @Override
                                        public void accept(final Cursor cursor) {
                                            cursor.close();
                                        }
                                    }))
                                    .onErrorComplete(new Predicate<Throwable>() {
                                        // Every error from one notebook, not only a timeout, is
                                        // logged and swallowed so the other notebooks still
                                        // contribute.
                                        @Override
                                        public boolean test(Throwable throwable) {
                                            LOG.warn("search all linked notebooks, timeout for " + linkedGuid);
                                            return true;
                                        }
                                    })
                                    .toObservable();
                        }
                    }, false, 4)
                    .toList()
                    .toMaybe()
                    .filter(new Predicate<List<Object>>() {
                        @Override
                        public boolean test(List<Object> objects) {
                            // The broadcast depends on whether any notebook hit the network during
                            // this call, and is sent even when the list of cursors is empty.
                            if (linkedResultsFound) {
                                ScannableIntentKt.sendScannableBroadcast(context, new Intent("com.obnevio.scannable.action.SEARCH_RESULT_RECEIVED")
                                        .putExtra("SEARCH_QUERY", searchString)
                                        .putExtra("SEARCH_QUERY_STRING", searchString));
                            }

                            if (objects.isEmpty()) {
                                LOG.debug("srch | Found no results for all linked results");
                                return false;
                            } else {
                                return true;
                            }
                        }
                    })
                    .map(new Function<List<Object>, Cursor>() {
                        @Override
                        public Cursor apply(List<Object> cursors) {
                            // The list elements are the cursors emitted above, typed as Object
                            // because the inner sources are ObservableSource<?>.
                            int size = cursors.size();
                            Cursor[] cursorArray = new Cursor[size];
                            LOG.debug("srch | Found and merged " + size + " total all linked results");
                            return new MergeCursor(cursors.toArray(cursorArray));
                        }
                    });
        }

        @NonNull
        private String businessNotebookFilter() {
            // Keeps remote notebooks outside the account's business: a NULL or 0 business id, or a
            // different one. Example with business id 7: NULL, 0 and 12 pass, 7 does not. The
            // explicit IS NULL is needed because NULL != 7 is not true in SQL.
            return SHARED_NOTEBOOK_TABLE_NAME + ".business_id IS NULL "
                    + " OR " + SHARED_NOTEBOOK_TABLE_NAME + ".business_id = 0 "
                    + " OR " + SHARED_NOTEBOOK_TABLE_NAME + ".business_id != " + String.valueOf(accountInfo.getBusinessId());
        }

        private SearchQuery appendBusinessSuggestions(final String searchString,
                                                      final SearchQuery query,
                                                      final boolean group) {
            // Delegates with isBusiness true; group controls whether ORDER BY type is appended.
            return buildSuggestionQuery(searchString, query, group, true);
        }

        private SearchQuery appendPersonalSuggestions(final String searchString,
                                                      final SearchQuery query,
                                                      final boolean group) {
            // Delegates with isBusiness false, which limits the fragment to linked notebooks
            // without a business id.
            return buildSuggestionQuery(searchString, query, group, false);
        }

        /**
         * Appends a UNION of suggestions for the personal account: cached online type-ahead (type
         * 0, only when the upsell check passes), the latest three matching history entries (1),
         * tags (2), notebooks that are not deleted or cooperation spaces (3), saved searches (4),
         * non-business shared notebooks (5), personal notes (6) and linked notes outside the
         * business (6).
         */
        private SearchQuery appendNotebookSuggestions(
                final String constraint,
                final SearchQuery query,
                final boolean group) {

            // The constraint is LIKE-escaped once; history matches by prefix ("abc%") and every
            // other select by substring ("%abc%").
            final String esc = RecentOperationListener.escapeLike(constraint);
            String onlineSuggestions;
            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                onlineSuggestions = "SELECT 0 AS type, guid AS name, guid AS query, 0 AS is_business FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = " + SearchSource.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = 0";
                // The online select's argument goes first because its select comes first in the
                // joined SQL.
                query.args.add(esc);
            } else {
                onlineSuggestions = null;
            }

            final String predicate2 = esc + "%";
            final String esc2 = "%" + esc + "%";
            // Arguments are added ahead of their SQL strings, but count and order match the join
            // list below: history prefix, tags, notebooks, shared notebooks, saved searches,
            // notes, linked notes.
            query.args.add(predicate2);
            query.args.add(esc2);
            query.args.add(esc2);

            // shared notebooks that match the search string
            final String onlineNotebooks = "SELECT 5 AS type, share_name AS name, guid AS query, 0 AS is_business FROM remote_notebooks WHERE share_name LIKE ? AND sync_mode IN (1,2) AND (" + businessNotebookFilter() + ")";
            query.args.add(esc2);
            query.args.add(esc2);

            // notes that match the search string
            final String noteSuggestions = "SELECT 6 AS type, title AS name, guid AS query, 0 AS is_business FROM notes WHERE title LIKE ? AND is_active = 1  AND "
                    + String.format(NoteQueryHelper.NOT_IN_OTHER_VELVITRA_NOTES, ServiceLocator.accountManager().getActiveAccount().getId());
            // The personal notes select also applies NoteQueryHelper.NOT_IN_OTHER_VELVITRA_NOTES,
            // formatted with the active account's id.
            query.args.add(esc2);

            // linked notes that match the search string
            final String linkedNotes = "SELECT 6 AS type, title AS name, linked_notes.guid AS query, 0 AS is_business FROM linked_notes, remote_notebooks WHERE linked_notes.title LIKE ?  AND linked_notes.is_active = 1  AND linked_notes.linked_notebook_guid = remote_notebooks.guid AND ("
                    + businessNotebookFilter() + ")";
            query.args.add(esc2);

            // The selects are joined with " UNION " in the order their arguments were added;
            // moving an entry means moving its argument too.
            String sql = StringUtils.join(Arrays.asList(
                    onlineSuggestions == null ? "" : onlineSuggestions,
                    "SELECT 1 AS type, query AS name, query AS query, 0 AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ",
                    "SELECT 2 AS type, name AS name, guid AS query, 0 AS is_business FROM tags_table WHERE name LIKE ? ",
                    "SELECT 3 AS type, name AS name, guid AS query, 0 AS is_business FROM notebooks WHERE name LIKE ?  AND deleted = 0  AND is_cooperation_space=0",
                    onlineNotebooks,
                    "SELECT 4 AS type, name AS name, query AS query, 0 AS is_business FROM saved_searches WHERE name LIKE ? ",
                    noteSuggestions,
                    linkedNotes), " UNION ");

            // Callers that combine this fragment with others pass false and sort once at the end,
            // since ORDER BY is allowed only after the final select.
            if (group) {
                sql += " ORDER BY type ASC ";
            }
            // The fragment is appended to whatever SQL the query already holds, and the arguments
            // were added to the same SearchQuery, so both stay aligned.
            query.query += sql + " ";
            return query;
        }

        /**
         * Looks up type-ahead suggestions online and stores them in the search tables, unless a result
         * for the current usn is already cached.
         */
        private void fetchOnlineSuggestions(Context context, final String initialSearchStr, boolean notify, SQLiteDatabase db, boolean isBusiness, String notebookGuid, String searchGrammar, @NonNull SearchSource searchSource) {

            // Strings of zero or one character are not looked up online; a null string passes this
            // check.
            if (initialSearchStr != null && initialSearchStr.length() <= 1) {
                return;
            }

            // Repeats the upsell check made by callers, so the method is a no-op whenever
            // type-ahead is not offered.
            if (!ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                return;
            }

            Cursor cursor = null;
            int usn;
            try {
                // Business suggestions compare against the business usn, personal ones against the
                // account usn.
                if (isBusiness) {
                    usn = UsnStore.getBusinessUsn(account);
                } else {
                    usn = UsnStore.getUsn(account);
                }

                String businessFlag = isBusiness ? "1" : "0";

                // Context-notebook suggestions are keyed by notebook guid in words plus the
                // grammar; every other source is keyed by grammar alone. Both require usn > 0 and
                // the matching business flag.
                if (searchSource != SearchSource.CONTEXT_NOTEBOOK_SEARCH) {
                    cursor = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "grammar=? AND type =? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{initialSearchStr, String.valueOf(searchSource.getValue()), String.valueOf(0), businessFlag},
                            null, null, null);
                } else { // for context notebooks, we want to use the notebook guid
                    cursor = db.query("search_definitions",
                            new String[]{"_id", "usn"},
                            "words=? AND type =? AND grammar = ? AND linked_notebook_guid IS NULL AND usn >? AND is_business =?",
                            new String[]{notebookGuid, String.valueOf(searchSource.getValue()), initialSearchStr, String.valueOf(0), businessFlag},
                            null, null, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    long searchDefId = cursor.getLong(cursor.getColumnIndex("_id"));
                    int cachedUsn = cursor.getInt(cursor.getColumnIndex("usn"));

                    // A cached result counts only when its stored usn equals the current usn
                    // exactly; any other usn leads to a new fetch and a new definition row.
                    if (searchDefId != -1L && cachedUsn == usn) {
                        LOG.debug("getOnlineSearchSuggestions()::use cached result");
                        return;
                    }
                }
            } catch (Exception e) {
                LOG.error("error fetching online search results", e);
                return;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Skips the fetch when one for the same text and business flag is already running; the
            // state is cleared in the finally block below.
            if (initialSearchStr != null && initialSearchStr.equals(getSuggestionText()) && isBusiness == isSuggestionBusiness()) {
                LOG.debug("getOnlineSearchSuggestions()::already in progress for isBusiness=" + isBusiness);
                return;
            }

            try {
                setSuggestionState(initialSearchStr, isBusiness);
                SearchSuggestionResult resp = SearchUtils.getSearchSuggestions(account, initialSearchStr, notebookGuid, searchGrammar, isBusiness);

                if (resp != null && resp.getTypeAheadSuggestions() != null
                        && resp.getTypeAheadSuggestions().size() != 0) {
                    // Context-notebook rows store the notebook guid in words, which is what
                    // queryContextSearchNotebook matches on; other sources store the search text.
                    String displayText = searchSource != SearchSource.CONTEXT_NOTEBOOK_SEARCH ? initialSearchStr : notebookGuid;

                    ContentValues values = new ContentValues();
                    values.put("grammar", initialSearchStr);
                    values.put("type", searchSource.getValue());
                    values.put("usn", usn);
                    values.put("words", displayText);
                    values.put("is_business", isBusiness ? "1" : "0");
                    // Each suggestion text is stored in the guid column of search_results, which
                    // the suggestion queries read back as name and query.
                    long searchDefId = db.insert("search_definitions", null, values);

                    List<SearchSuggestion> cands = resp.getTypeAheadSuggestions();
                    if (cands != null && cands.size() > 0) {
                        db.beginTransaction();
                        try {
                            for (SearchSuggestion suggestion : cands) {
                                values.clear();
                                values.put("search_def_id", searchDefId);
                                values.put("guid", suggestion.getSuggestionText());
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOG.error(e.toString(), e);
                        }
                        db.endTransaction();

                        // The broadcast carries the query and SearchType 3 for business or 2 for
                        // personal; it is sent only after the inserts have run.
                        if (notify) {
                            Intent intent = new Intent("com.obnevio.scannable.action.SEARCH_SUGGESTIONS_RECEIVED");
                            intent.putExtra("SEARCH_QUERY", initialSearchStr);
                            intent.putExtra("SearchType", isBusiness ? 3 : 2);
                            ScannableIntentKt.sendScannableBroadcast(context, intent);
                        }
                        return;
                    }
                    LOG.debug("No results found");
                    return;
                }
                LOG.info("getOnlineSearchResult()::No matches returned");
            } finally {
                // Runs on every exit after the state was set, including exceptions from
                // SearchUtils.getSearchSuggestions, so a failed fetch does not block later ones.
                setSuggestionState(null, false);
            }
        }

        /**
         * The three accessors synchronize on the helper, so text and flag are read and written
         * under the same lock.
         */
        private synchronized boolean isSuggestionBusiness() {
            return suggestionIsBusiness;
        }

        private synchronized void setSuggestionState(String text, boolean isBusiness) {
            suggestionText = text;
            suggestionIsBusiness = isBusiness;
        }

        private synchronized String getSuggestionText() {
            return suggestionText;
        }

        /**
         * Synchronous personal network search for a grammar. It pages results 200 at a time,
         * stores a definition with the account usn (0 for date-filtered searches) and one results
         * row per note, and returns a clause selecting notes.guid among those rows. It returns
         * null for a grammar already in progress, a null page, or any exception.
         */
        private String fetchOnlineSearchResult(Context context, String searchGrammar, String searchStr, boolean notify, SQLiteDatabase db) {
            if (!Evernote.isRestrictedBuild()) {
                LOG.debug("getOnlineSearchResult()::tokenisedSearchStr=" + searchGrammar);
            } else {
                LOG.debug("getOnlineSearchResult()::");
            }

            // This return sits before the try, so it does not clear the marker owned by the call
            // already running.
            if (searchGrammar.equals(inProgressQuery)) {
                LOG.debug("getOnlineSearchResult()::already in progress");
                return null;
            }

            try {
                inProgressQuery = searchGrammar;

                // Read before the first page so the stored usn reflects the account state when the
                // search started.
                int usn = UsnStore.getUsn(account);
                int maxAcx = -1;
                long searchDefId = -1L;
                int offsetCount = 0;
                int totalNotesCount;
                do {
                    NotesMetadataList nsr = SearchUtils.networkSearch2(account, false, NoteSortOrder.UPDATED.getValue(), offsetCount, 200, searchGrammar, null, false).blockingGet();
                    if (nsr == null) {
                        LOG.info("getOnlineSearchResult()::No matches returned");
                        return null;
                    }
                    ContentValues values = new ContentValues();
                    // The definition is inserted once, on the first page, and maxAcx restarts at 0
                    // for the highest-note-usn check below.
                    if (offsetCount == 0) {
                        StringBuilder query = null;
                        List<String> words = nsr.getSearchedWords();

                        if (words != null && words.size() > 0) {
                            query = new StringBuilder();
                            query.append(words.get(0));
                            for (int i = 1; i < words.size(); i++) {
                                String add = words.get(i);
                                query.append("\n").append(add);
                            }

                            if (!Evernote.isRestrictedBuild()) {
                                LOG.info("networkSearch()::This was searched=" + query.toString());
                            } else {
                                LOG.info("networkSearch()::This was searched:");
                            }

                        }
                        LOG.info("TotalNotes=" + nsr.getTotalNotes());

                        values.put("grammar", searchGrammar);
                        values.put("type", SearchSource.SEARCH.getValue());
                        if (query != null) {
                            values.put("words", query.toString());
                        }
                        // Date-filtered searches store usn 0, so searchPersonal2's usn > 0 lookup
                        // never reuses them.
                        if (!SearchUtils.containsDateFilter(searchGrammar)) {
                            values.put("usn", usn);
                        } else {
                            values.put("usn", 0);
                        }
                        searchDefId = db.insert("search_definitions", null, values);
                        // set up for determining USN
                        maxAcx = 0;
                    }

                    offsetCount += (nsr.getNotes() == null) ? 0 : nsr.getNotes().size();
                    totalNotesCount = nsr.getTotalNotes();
                    List<NoteTypes> notes = nsr.getNotes();
                    // Each page's inserts run in one transaction; an exception is logged and
                    // endTransaction rolls back that page only.
                    if (notes != null && notes.size() > 0) {
                        db.beginTransaction();
                        try {
                            for (NoteTypes noteResult : notes) {
                                int usnAcx = noteResult.getUpdateSequenceNum();
                                if (usnAcx > maxAcx) {
                                    maxAcx = usnAcx;
                                }
                                values.clear();
                                values.put("search_def_id", searchDefId);
                                values.put("guid", noteResult.getGuid());
                                db.insert("search_results", null, values);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            LOG.error(e.toString(), e);
                        }
                        db.endTransaction();
                    }
                } while (offsetCount < totalNotesCount);
                LOG.info("Retrieved " + totalNotesCount + " results.::searchId=" + searchDefId);
                // Example: account usn 100 with a fetched note at usn 104 means local data is
                // behind, so a sync is requested.
                if (maxAcx > usn) {
                    LOG.info("Search has notes that are not up to date.  Starting sync");
                    SyncService.requestSync(Evernote.getAppContext(), null, "search notes not upto date(2)," + OnlineSearchHelper.class.getName());
                }
                if (notify) {
                    ScannableIntentKt.sendScannableBroadcast(context, new Intent("com.obnevio.scannable.action.SEARCH_RESULT_RECEIVED")
                            .putExtra("SEARCH_QUERY", searchGrammar)
                            .putExtra("SEARCH_QUERY_STRING", searchStr));
                }

                // Example: definition id 42 gives notes.guid IN (SELECT guid FROM search_results
                // WHERE search_def_id='42'); a failed insert id of -1 would give an empty match.
                return "notes.guid IN (SELECT guid FROM search_results WHERE search_def_id='" + searchDefId + "')";
            } catch (Exception e) {
                LOG.error("Error searching online", e);
                return null;
            } finally {
                // Cleared on every exit from the try, including early returns and exceptions, so
                // the same grammar can be searched again.
                inProgressQuery = null;
            }
        }

        // Builds the suggestion query for personal or business linked notebooks
        private SearchQuery buildSuggestionQuery(final String searchString,
                                                 final SearchQuery qry,
                                                 final boolean isGroupQuery,
                                                 boolean isBusiness) {
            // Appends suggestions for linked notebooks, personal (business_id NULL) or business
            // (business_id equal to the account's): cached online type-ahead (type 0), recent
            // history (1), linked tags (2), shared notebooks (5) and linked notes (6). Arguments
            // are added in placeholder order: online text, history prefix, optional business id,
            // tag pattern, notebook pattern, optional business id, note pattern.
            final int businessFlag = isBusiness ? 1 : 0;

            // The search string is LIKE-escaped once and reused for the online equality match and
            // both LIKE patterns.
            final String quoted_searchstring = RecentOperationListener.escapeLike(searchString);

            String online_suggestions;
            // The cached online rows are filtered by TYPE_AHEAD source and the business flag, with
            // the flag written into the SQL as a literal.
            if (ServiceLocator.features().shouldShowUpsell(Evernote.getAppContext(), PremiumFeature.TYPE_AHEAD_SEARCH, account)) {
                online_suggestions = "SELECT 0 AS type, guid AS name, guid AS query, " + businessFlag
                        + " AS is_business  FROM search_results LEFT JOIN search_definitions ON search_definitions._id = search_results.search_def_id WHERE type = "
                        + SearchSource.TYPE_AHEAD.getValue() + " AND grammar = ? AND is_business = " + businessFlag;
                qry.args.add(quoted_searchstring);
            } else {
                online_suggestions = null;
            }

            // Example: "ab" gives "%ab%" for tags, shared notebooks and notes, and "ab%" for
            // history.
            final String containsPredicate = "%" + quoted_searchstring + "%";
            final String prefixPredicate = quoted_searchstring + "%";

            // recent searches
            final String recentSearches = "SELECT 1 AS type, query AS name, query AS query, " + businessFlag
                    + " AS is_business FROM (SELECT query FROM search_history WHERE query LIKE ?  ORDER BY updated DESC LIMIT 3) ";
            qry.args.add(prefixPredicate);

            // linked tags that match the search string
            final String on;
            final String tagWhere;
            // Business tags are limited by a bound business id in the WHERE clause; personal tags
            // put business_id IS NULL into the join. Both declare backslash as the LIKE escape
            // character for the name match.
            if (isBusiness) {
                on = " ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid";
                tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND remote_notebooks.business_id= ? AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            } else {
                on = " ON (remote_notebooks.guid=linked_note_tag.linked_notebook_guid AND remote_notebooks.business_id IS NULL)";
                tagWhere = " WHERE remote_notebooks.sync_mode IN(2,1) AND t.guid IS NOT NULL AND name LIKE ? ESCAPE '\\'";
            }
            // The subquery groups linked_tags_table by guid so each tag joins once, and GROUP BY
            // tag_guid yields one row per tag; the query column carries the remote notebook guid,
            // not the tag guid.
            final String tagSuggestions = "SELECT 2 AS type, name AS name, remote_notebooks.guid AS query, " + businessFlag
                    + " AS is_business  FROM linked_note_tag LEFT JOIN remote_notebooks" + on
                    + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
                    + tagWhere + " GROUP BY linked_note_tag.tag_guid";
            // Added only for business because only the business tag clause has the business_id
            // placeholder.
            if (isBusiness) {
                qry.args.add(String.valueOf(accountInfo.getBusinessId()));
            }
            qry.args.add(containsPredicate);

            // shared notebooks that match the search string
            final String sharedNotebooks = "SELECT 5 AS type, share_name AS name, guid AS query, " + businessFlag
                    + " AS is_business FROM remote_notebooks WHERE share_name" + (isBusiness
                    ? " LIKE ? AND sync_mode IN  (1,2) AND business_id='" + accountInfo.getBusinessId()
                    + "' AND notebook_guid NOT IN (SELECT backing_notebook_guid FROM workspaces)"
                    : " LIKE ? AND sync_mode IN (1,2) AND remote_notebooks.business_id IS NULL");
            // Business shared notebooks embed the business id as a quoted literal and exclude
            // workspace backing notebooks, so only the share-name pattern is bound.
            qry.args.add(containsPredicate);

            // linked notes that match the search string
            final String linkedNotes = "SELECT 6 AS type, linked_notes.title AS name, linked_notes.guid AS query, " + businessFlag
                    + " AS is_business FROM linked_notes JOIN remote_notebooks ON (linked_notes.notebook_guid = remote_notebooks.notebook_guid"
                    + (isBusiness ? " AND remote_notebooks.business_id = ?) WHERE title LIKE ? AND is_active = 1"
                    : " AND remote_notebooks.business_id IS NULL) WHERE title LIKE ? AND is_active = 1");
            // The business linked-notes join binds the business id before the title pattern,
            // matching the order of their placeholders.
            if (isBusiness) {
                qry.args.add(String.valueOf(accountInfo.getBusinessId()));
            }
            qry.args.add(containsPredicate);

            // With no online part the SQL starts at the history select, keeping placeholders and
            // arguments aligned.
            String sql = (online_suggestions == null ? "" : online_suggestions + " UNION ")
                    + recentSearches
                    + " UNION " + tagSuggestions
                    + " UNION " + sharedNotebooks
                    + " UNION " + linkedNotes;

            if (isGroupQuery) {
                sql += " ORDER BY type ASC ";
            }
            // Appends to existing SQL; the arguments were already added to the same instance in
            // matching order.
            qry.query = qry.query + sql + " ";
            return qry;
        }

    }

    /**
     * Mutable pair of SQL text and positional arguments that the append and build methods extend
     * in place and return; every "?" in query must have its argument at the same position in args.
     */
    public static final class SearchQuery {

        public String query = "";

        public ArrayList<String> args = new ArrayList<>();

        /**
         * Copies the arguments into the array rawQuery expects; an empty list gives a zero-length
         * array.
         */
        public String[] getArgs() {
            String[] array = new String[args.size()];
            args.toArray(array);
            return array;
        }
    }
}
