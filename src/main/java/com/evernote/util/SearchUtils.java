/*
 * Turns typed search text and search grammar into local SQLite suggestion queries and into server
 * searches, along with the text helpers those need. Grammar strings are split into terms by
 * tokenize, and attribute terms such as tag:, created: or latitude: are folded into a
 * SearchFilters object by applyFilterTerm. getOfflineSearchQuery3 turns those filters and the
 * typed text into up to four SELECT blocks joined with UNION, collecting bind arguments in one
 * list in placeholder order. networkSearch2 and getSearchSuggestions send a NoteFilter through the
 * personal, business or linked-notebook session and release the note store connection afterwards.
 * The remaining helpers clean and compare queries, insert spaces around CJK characters, and read
 * or write the offline search preference.
 */
package com.evernote.util;

import android.database.DatabaseUtils;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.PrefKeys;
import com.evernote.PreferenceStore;
import com.evernote.client.Account2;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.NoteStoreCache;
import com.evernote.client.NotebookShareInfo;
import com.evernote.client.SyncService;
import com.evernote.provider.NoteQueryHelper;
import com.evernote.provider.SearchHelper;
import logging2.TagLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import result.AccountLimitsException;
import result.AuthInfo;
import app.notestore.NoteFilter;
import app.notestore.NotesMetadataList;
import app.notestore.SearchSuggestionQuery;
import app.notestore.SearchSuggestionResult;
import app.notestore.SearchSuggestionResultSpec;

public class SearchUtils {
    protected static final TagLogger LOG = TagLogger.forTag(SearchUtils.class.getSimpleName());

    // Matches a single search term: a quoted phrase or a word with an optional attribute prefix and wildcard
    private static final Pattern TOKEN_PATTERN = Pattern.compile("(-?((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]+(:((\"((\\\\\")|[^\"])*\"?)|([^\\p{Z}\\p{C}\":]*)))?\\*?)))-*");

    // Matches a search term starting with an attribute such as "tag:"
    private static final Pattern ATTRIBUTE_PATTERN = Pattern.compile("^-?[A-Za-z][A-Za-z0-9]*:");

    /**
     * Words that tokenize never marks with a trailing wildcard. isWildcardCandidate lowercases the
     * term before checking this list, so "The" and "THE" are excluded as well. The list is
     * unmodifiable, so calling add or remove on it throws UnsupportedOperationException.
     */
    public static final List<String> STOP_WORDS = Collections.unmodifiableList(Arrays.asList(new String[]{"a", "an", "and",
            "are", "as", "at", "be", "but", "by", "for", "if", "in", "into", "is", "it", "no", "not", "of", "on", "or",
            "such", "that", "the", "their", "then", "there", "these", "they", "this", "to", "was", "will", "with"}));

    /**
     * Writes the same preference key that isOfflineSearchEnabled reads and
     * hasOfflineSearchPreference checks. After the first call, hasOfflineSearchPreference returns
     * true whichever value was stored.
     */
    public static void setOfflineSearchEnabled(boolean enabled) {
        PreferenceStore.getPreferences(Evernote.getAppContext())
                .edit()
                .putBoolean("ENABLE_OFFLINE_SEARCH", enabled)
                .apply();
    }

    /**
     * Splits on single spaces, trims one trailing '*' from each term when removeWildcard is set,
     * and strips every double quote when removeDoubleQuotes is set. For example, ("tag:\"work\"
     * foo*", true, true) gives "tag:work foo". Null or empty input is returned unchanged, so null
     * stays null.
     */
    public static String cleanSearchText(String queryString, boolean removeWildcard, boolean removeDoubleQuotes) {
        if (TextUtils.isEmpty(queryString)) {
            return queryString;
        }
        // split(" ") keeps empty pieces between consecutive spaces, so "a  b" is rejoined as "a
        // b". Trailing empty pieces are dropped, so "a " comes back as "a".
        String[] terms = queryString.split(" ");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < terms.length; i++) {
            String term = terms[i];
            // Only one star is removed per term, so "foo**" becomes "foo*".
            if (removeWildcard && term.endsWith("*")) {
                // Remove ending *
                term = term.substring(0, term.length() - 1);
            }
            if (removeDoubleQuotes) {
                // Quotes are removed anywhere in the term, not only at its ends, so "\"big\"dog"
                // becomes "bigdog".
                term = term.replaceAll("\"", "");
            }
            if (i > 0) {
                builder.append(" ");
            }
            builder.append(term);
        }
        return builder.toString();
    }

    /**
     * Grammar parsing used by getOfflineSearchQuery3 and containsDateFilter. Plain words gain a
     * trailing '*' here, while attribute terms such as "tag:x" contain a colon and pass through
     * unchanged for applyFilterTerm.
     */
    public static List<String> parseSearchTerms(String queryString) {
        return tokenize(queryString, true);
    }

    /**
     * Returns every term TOKEN_PATTERN finds, in input order, as a mutable LinkedList. Null or
     * empty input gives an empty list. When unsupported_wildcard is set, each term that
     * isWildcardCandidate accepts gets '*' appended. For example, "the cat -dog tag:x" gives
     * ["the", "cat*", "-dog", "tag:x"].
     */
    public static List<String> tokenize(String queryString, boolean unsupported_wildcard) {
        List<String> list = new LinkedList<>();
        if (queryString != null) {
            // Whitespace and control characters are never part of a match, so find() skips over
            // them between terms. A quoted phrase such as "\"big dog\"" comes back as one term,
            // quotes included.
            Matcher terms = TOKEN_PATTERN.matcher(queryString);
            while (terms.find()) {
                // Group 1 leaves out the run of '-' characters that the pattern allows after a
                // term, so "cat--" yields "cat" (then "cat*" when wildcards are added).
                String s = terms.group(1);
                // The candidate test runs on the term as captured. A term that already ends in '*'
                // is not given a second star.
                if (unsupported_wildcard && isWildcardCandidate(s)) {
                    s = s + "*";
                }
                list.add(s);
            }
        }
        return list;
    }

    /**
     * Splits on newlines and cleans each line with both the wildcard and quote options on, for
     * example "foo*\n\"bar\"" gives ["foo", "bar"]. It returns null, not an empty array, for null
     * or empty input, so callers must check for null.
     */
    public static String[] splitAndCleanLines(String queryString) {
        String[] lines = null;
        if (!TextUtils.isEmpty(queryString)) {
            // The array from split is reused and overwritten in place, so the result has exactly
            // as many entries as split produced.
            lines = queryString.split("\n");
            if(lines != null && lines.length > 0){
                for (int i = 0; i < lines.length; i++) {
                    String line = lines[i];
                    lines[i] = cleanSearchText(line, true, true);
                }
            }
        }
        return lines;
    }

    public static String normalizeSearchGrammar(String queryString) {
        return normalizeSearchGrammar(queryString, true);
    }

    /**
     * Rebuilds the grammar from tokenize's terms joined by single spaces. This collapses runs of
     * whitespace and applies the wildcard rule, so "  Cat   dog* " becomes "Cat* dog*".
     */
    public static String normalizeSearchGrammar(String queryString, boolean unsupported_wildcard) {
        List<String> terms = tokenize(queryString, unsupported_wildcard);
        StringBuilder builder = new StringBuilder();
        // Despite its name, this flag only marks the first term so that no separator is written
        // before it.
        boolean wildcard = true;
        for (String term : terms) {
            if (wildcard) {
                wildcard = false;
            } else {
                builder.append(" ");
            }
            builder.append(term);
        }
        return builder.toString();
    }

    /**
     * Accepts only a bare word. Terms already ending in '*', negated terms, attribute terms with
     * ':', and quoted or spaced phrases are rejected, and then stop words are rejected as well.
     * For example, "cat" is accepted while "-cat", "tag:x" and "and" are not.
     */
    private static boolean isWildcardCandidate(String search) {
        if (search.endsWith("*")) {
            return false;
        } else if (search.startsWith("-")) {
            return false;
        } else if (search.indexOf(":") != -1
                || search.indexOf(" ") != -1
                || search.indexOf("\"") != -1) {
            return false;
        } else {
            // Reassigning the parameter only affects this check, so the term added by tokenize
            // keeps its original case.
            search = search.toLowerCase();
            return (!STOP_WORDS.contains(search));
        }
    }

    /**
     * Wraps the String in a StringBuilder and delegates, so both overloads give the same spacing.
     */
    public static StringBuilder spaceCjkCharacters(String stringAllCjk) {
        return spaceCjkCharacters(new StringBuilder(stringAllCjk));
    }

    /**
     * Puts a single space on each side of every CJK character, skips leading whitespace and
     * collapses runs of whitespace, and adds no space after the final character. For example,
     * "ab中文c" becomes "ab 中 文 c".
     */
    public static StringBuilder spaceCjkCharacters(StringBuilder stringPossibleCjk) {
        final int length = stringPossibleCjk.length();
        StringBuilder result = new StringBuilder();
        // Starting as true means whitespace at the very beginning is dropped, and the first
        // character needs no space before it.
        boolean lastSpace = true;
        for (int i = 0; i < length; i++) {
            char currentCharacter = stringPossibleCjk.charAt(i);
            // Character.isWhitespace returns false for the no-break space (char 160), so it is
            // tested for separately and treated like any other space.
            boolean currentSpace = Character.isWhitespace(currentCharacter) ||
                    currentCharacter == (char)160;
            if (currentSpace && lastSpace) {
                // Skip consecutive spaces
                continue;
            } else if (isCjkCodePoint(currentCharacter)) {
                // A space is written before a CJK character only when the previous output
                // character is not already a space. This keeps adjacent CJK characters from being
                // separated by two spaces.
                if (!lastSpace) {
                    result.append(" ");
                }
                result.append(currentCharacter);
                // A trailing space is added only when more input follows. Whitespace after a CJK
                // character is then skipped as consecutive, because currentSpace is forced true
                // below.
                if (i + 1 < length) {
                    // Only append at end if this isn't the last
                    result.append(" ");
                }
                // Marking this character as a space makes the next loop iteration treat the space
                // just written as the last output character.
                currentSpace = true;
            } else {
                result.append(currentCharacter);
            }
            lastSpace = currentSpace;
        }
        return result;
    }

    /**
     * Builds one SQL statement plus its bind arguments for local suggestions. The statement unites
     * up to four blocks: tag names (type 2), own notebooks (type 3), linked notebooks (type 5) and
     * note titles (type 6), each selecting type, name, query and is_business so their columns line
     * up for UNION. Every block matches searchText with LIKE '%text%', applies the grammar
     * filters, keeps only notes with is_active = 1, and groups by name so joined rows collapse to
     * one per name. If searchText is empty, no block is built.
     */
    public static SearchHelper.SearchQuery getOfflineSearchQuery3(Account2 account,
                                                                 String searchText,
                                                                 String notebookGuid,
                                                                 String searchGrammar,
                                                                 boolean isBusiness,
                                                                 boolean isLinked,
                                                                 boolean ORDER_BY_LETTER) {
        // Evaluated once and reused at the end to decide whether the generated SQL is written to
        // the debug log.
        boolean isNotRestricted = !Evernote.isRestrictedBuild();
        Log2.logWithDetail(
                LOG,
                "getOfflineSearchQuery()", "searchBoxQuery:" + searchText
                        + " notebookGuid:" + notebookGuid
                        + " searchGrammar:" + searchGrammar
                        + " isLinked?:" + isLinked
                        + " isBusiness?:" + isBusiness);
        SearchHelper.SearchQuery search = new SearchHelper.SearchQuery();
        SearchFilters parsedFilters = new SearchFilters();
        // Only attribute terms feed the filters. Plain words in the grammar are ignored by this
        // query, which matches on searchText alone.
        List<String> filters = parseSearchTerms(searchGrammar);
        for (String term : filters) {
            if (hasSearchAttribute(term)) {
                applyFilterTerm(term, parsedFilters);
            }
        }

        // Holds the bind values for the whole UNION. Each block appends its values in the order
        // its placeholders appear, and the blocks are appended in the same order in which they are
        // joined below. For example, searchText "plan", grammar "tag:work", a personal account and
        // no notebook skip the tag block, so the notebook and title blocks each add "WORK" then
        // "%plan%".
        ArrayList<String> args = new ArrayList<>();
        // Computed once and shared by the tag, notebook and title blocks. Its three parts (column,
        // operator, epoch milliseconds) are written into the SQL as text, so the date clause adds
        // no bind argument.
        String[] dateParam = parsedFilters.getDateParams2(isBusiness);
        String[] resourceArray = parsedFilters.getResourceArray();
        String[] sourceArray = parsedFilters.getSourceArray();

        StringBuilder tagsFilter = null;
        StringBuilder linkedFilter = null;
        StringBuilder notebookFilter = null;
        StringBuilder noteTitleFilter = null;

        // determines if the personal or business or linked table is in use
        boolean isBusinessOrLinked = isBusiness || isLinked;
        // set noteTable to either notes or linked_notes
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";

        // determines the names of the tag and notebook tables
        String tagTable = (isBusinessOrLinked) ? "linked_tags_table" : "tags_table";
        // Linked and business notes are described by remote_notebooks, where the visible name is
        // share_name. Personal notebooks use notebooks.name.
        String notebookTable = (isBusinessOrLinked) ? "remote_notebooks" : "notebooks";
        String notebookNameColumn = (isBusinessOrLinked) ? "share_name" : "name";

        // Tag suggestions are built only when the grammar carries no tag: term, because a query
        // already limited to named tags would only return those tags again.
        if (!parsedFilters.hasTagFilter() && !TextUtils.isEmpty(searchText)) {
            tagsFilter = new StringBuilder(buildTagSelect(isBusinessOrLinked, isBusiness));

            // Joins must precede every WHERE fragment, which is why the resource join is added
            // here, before the notebook join and the conditions.
            if (parsedFilters.hasResourceFilter()) {
                tagsFilter.append(buildResourceJoin(isBusinessOrLinked));
            }

            // Tracks whether a WHERE has been written yet, so each later condition starts with "
            // AND " and only the first one uses " WHERE ". Every condition below must update it.
            boolean where = false;
            if (!TextUtils.isEmpty(notebookGuid)) {
                tagsFilter.append(buildNotebookJoin(isBusinessOrLinked));
                tagsFilter.append(buildNotebookWhere(isBusinessOrLinked));
                args.add(notebookGuid);
                where = true;
            }

            // Source values were given '%' wildcards by applyFilterTerm. They are bound as they
            // are, one argument per LIKE placeholder.
            if (parsedFilters.hasSourceFilter()) {
                tagsFilter.append(buildSourceCondition(where, isBusinessOrLinked, parsedFilters.sources.size()));
                Collections.addAll(args, sourceArray);
                where = true;
            }

            // Mime patterns are uppercased before binding. SQLite's LIKE ignores ASCII case, so
            // "IMAGE%" still matches "image/png".
            if (parsedFilters.hasResourceFilter()) {
                tagsFilter.append(buildMimeCondition(where, isBusinessOrLinked, parsedFilters.resourceMimes.size()));
                for (String item : resourceArray) {
                    args.add(item.toUpperCase());
                }
                where = true;
            }

            // Only reached when at least two latitudes and two longitudes exist, so the get(0) and
            // get(1) reads below cannot run past the end of the lists.
            if (parsedFilters.hasLocationFilter()) {
                if (where) {
                    tagsFilter.append(" AND ");
                } else {
                    tagsFilter.append(" WHERE ");
                    where = true;
                }
                tagsFilter.append(buildLocationCondition(isBusinessOrLinked));
                List<Double> latitudes = parsedFilters.getSortedLatitudes();
                List<Double> longitudes = parsedFilters.getSortedLongitudes();

                // The order of these four values must follow buildLocationCondition: minimum
                // latitude, maximum latitude, minimum longitude, maximum longitude. For example,
                // "latitude:40 -latitude:10" sorts to [10, 40], which gives latitude >= 10 AND
                // latitude <= 40.
                args.add(String.valueOf(latitudes.get(0)));
                args.add(String.valueOf(latitudes.get(1)));
                args.add(String.valueOf(longitudes.get(0)));
                args.add(String.valueOf(longitudes.get(1)));
            }

            // adds the date filter to the query
            if (parsedFilters.hasDateFilter() && dateParam != null) {
                // A date term whose value could not be parsed leaves dateParam null, and then the
                // clause is skipped instead of failing.
                if (where) {
                    tagsFilter.append(" AND ");

                } else {
                    tagsFilter.append(" WHERE ");
                    where = true;
                }

                // Produces text such as "notes.updated >= <millis>". The column and operator come
                // only from the fixed strings chosen in getDateParams2.
                tagsFilter.append(noteTable);
                tagsFilter.append(".");
                tagsFilter.append(dateParam[0]);
                tagsFilter.append(dateParam[1]);
                tagsFilter.append(dateParam[2]);
            }

            // The is_active test is always present, so this is the point where the block's WHERE
            // is guaranteed to be opened if no filter opened it.
            if (where) {
                tagsFilter.append(" AND ");
            } else {
                tagsFilter.append(" WHERE ");
            }

            tagsFilter.append(noteTable);
            tagsFilter.append(".");
            tagsFilter.append("is_active");
            tagsFilter.append(" = 1 AND ");

            // exclude other co-space notes for personal notes results
            if (!isBusinessOrLinked) {
                // The format placeholder receives the active account's id, and the resulting
                // fragment is inlined into the SQL without a bind argument.
                tagsFilter.append(String.format(NoteQueryHelper.NOT_IN_OTHER_VELVITRA_NOTES,
                        ServiceLocator.accountManager().getActiveOrDefault().getId()));
                tagsFilter.append(" AND ");
            }

            // The final LIKE placeholder is matched by the "%text%" argument added below. GROUP BY
            // collapses the one-row-per-note output of the join into a single row per tag name.
            tagsFilter.append(tagTable);
            tagsFilter.append(".");
            tagsFilter.append("name");
            tagsFilter.append(" LIKE ?");
            tagsFilter.append(" GROUP BY ");
            tagsFilter.append(tagTable);
            tagsFilter.append(".");
            tagsFilter.append("name");
            // The text is trimmed but not escaped, so '%' or '_' typed by the user act as LIKE
            // wildcards.
            args.add("%" + searchText.trim() + "%");
        }

        /**
         * Retrieves all notebooks matching the search parameters
         * if (not filtered by notebook) && (user has text) && (not querying business)
         */
        if (TextUtils.isEmpty(notebookGuid) && !TextUtils.isEmpty(searchText)) {
            // Business searches skip this block and rely on the linked-notebook block for notebook
            // names.
            if (!isBusiness) {
                notebookFilter = new StringBuilder(buildNotebookSelect(isBusinessOrLinked, isBusiness));
                if (parsedFilters.hasResourceFilter()) {
                    notebookFilter.append(buildResourceJoin(isBusinessOrLinked));
                }


                boolean where = false;
                // This block opens its WHERE with the tag condition, which is why
                // buildTagNameCondition is passed false here. Tags are uppercased to match
                // UPPER(name) in that condition.
                if (parsedFilters.hasTagFilter()) {
                    notebookFilter.append(buildTagJoin(isBusinessOrLinked));
                    notebookFilter.append(buildTagNameCondition(false, isBusinessOrLinked, parsedFilters.tags.size()));
                    String[] tags = parsedFilters.getTagArray();
                    for (String tag : tags) {
                        args.add(tag.toUpperCase());
                    }
                    where = true;
                }

                if (parsedFilters.hasSourceFilter()) {
                    notebookFilter.append(buildSourceCondition(where, isBusinessOrLinked, parsedFilters.sources.size()));
                    Collections.addAll(args, sourceArray);
                    where = true;
                }

                if (parsedFilters.hasResourceFilter()) {
                    notebookFilter.append(buildMimeCondition(where, isBusinessOrLinked, parsedFilters.resourceMimes.size()));
                    for (String item : resourceArray) {
                        args.add(item.toUpperCase());
                    }
                    where = true;
                }

                if (parsedFilters.hasLocationFilter()) {
                    if (where) {
                        notebookFilter.append(" AND ");
                    } else {
                        notebookFilter.append(" WHERE ");
                        where = true;
                    }

                    notebookFilter.append(buildLocationCondition(isBusinessOrLinked));
                    List<Double> latitudes = parsedFilters.getSortedLatitudes();
                    List<Double> longitudes = parsedFilters.getSortedLongitudes();

                    args.add(String.valueOf(latitudes.get(0)));
                    args.add(String.valueOf(latitudes.get(1)));
                    args.add(String.valueOf(longitudes.get(0)));
                    args.add(String.valueOf(longitudes.get(1)));
                }

                // adds the date filter to the query
                if (parsedFilters.hasDateFilter() && dateParam != null) {
                    if (where) {
                        notebookFilter.append(" AND ");

                    } else {
                        notebookFilter.append(" WHERE ");
                        where = true;
                    }

                    notebookFilter.append(noteTable);
                    notebookFilter.append(".");
                    notebookFilter.append(dateParam[0]);
                    notebookFilter.append(dateParam[1]);
                    notebookFilter.append(dateParam[2]);
                }

                if (where) {
                    notebookFilter.append(" AND ");
                } else {
                    notebookFilter.append(" WHERE ");
                }

                // The same is_active and co-space rules as the tag block apply, so notebooks are
                // suggested only through notes that would themselves be returned.
                notebookFilter.append(noteTable);
                notebookFilter.append(".");
                notebookFilter.append("is_active");
                notebookFilter.append(" = 1 AND ");

                // exclude other co-space notes for personal notes results
                if (!isBusinessOrLinked) {
                    notebookFilter.append(String.format(NoteQueryHelper.NOT_IN_OTHER_VELVITRA_NOTES,
                            ServiceLocator.accountManager().getActiveOrDefault().getId()));
                    notebookFilter.append(" AND ");
                }

                // Grouping by the notebook name collapses the one-row-per-note output of the join
                // into a single suggestion per name.
                notebookFilter.append(notebookTable);
                notebookFilter.append(".");
                notebookFilter.append(notebookNameColumn);
                notebookFilter.append(" LIKE ?");
                notebookFilter.append(" GROUP BY ");
                notebookFilter.append(notebookTable);
                notebookFilter.append(".");
                notebookFilter.append(notebookNameColumn);
                args.add("%" + searchText.trim() + "%");
            }
        }

        if (!TextUtils.isEmpty(searchText)) {
            /**
             * Retrieves all linked notebooks matching the search parameters
             */

            boolean isBusinessOnly = TextUtils.isEmpty(notebookGuid) && isLinked;
            // The linked-notebook block runs only for a linked search without a notebook
            // restriction. It always reads linked tables, which is why every helper below receives
            // true.
            if (isBusinessOnly) {
                // The is_business column for this block is written as a bare number, while the
                // other blocks get theirs through sqlEscapeString.
                String businessType = (isBusiness) ? String.valueOf(1) : String.valueOf(0);
                linkedFilter = new StringBuilder(
                        "SELECT 5 AS type, remote_notebooks.share_name AS name, " +
                                "remote_notebooks.notebook_guid AS query, " + businessType + " AS is_business " +
                                "FROM remote_notebooks " +
                                "JOIN linked_notes " +
                                "ON (linked_notes.notebook_guid=remote_notebooks.notebook_guid) ");

                // The resource join goes straight after the FROM/JOIN text above and before any
                // WHERE fragment, in the same join-then-conditions order the other blocks keep.
                if (parsedFilters.hasResourceFilter()) {
                    linkedFilter.append(buildResourceJoin(true));
                }

                boolean where = false;
                if (parsedFilters.hasTagFilter()) {
                    linkedFilter.append(buildTagJoin(true));
                    linkedFilter.append(buildTagNameCondition(false, true, parsedFilters.tags.size()));
                    String[] tags = parsedFilters.getTagArray();
                    for (String tag : tags) {
                        args.add(tag.toUpperCase());
                    }
                    where = true;
                }

                if (parsedFilters.hasSourceFilter()) {
                    linkedFilter.append(buildSourceCondition(where, true, parsedFilters.sources.size()));
                    Collections.addAll(args, sourceArray);
                    where = true;
                }

                if (parsedFilters.hasResourceFilter()) {
                    linkedFilter.append(buildMimeCondition(where, true, parsedFilters.resourceMimes.size()));
                    for (String item : resourceArray) {
                        args.add(item.toUpperCase());
                    }
                    where = true;
                }

                if (parsedFilters.hasLocationFilter()) {
                    if (where) {
                        linkedFilter.append(" AND ");
                    } else {
                        linkedFilter.append(" WHERE ");
                        where = true;
                    }

                    linkedFilter.append(buildLocationCondition(true));
                    List<Double> latitudes = parsedFilters.getSortedLatitudes();
                    List<Double> longitudes = parsedFilters.getSortedLongitudes();

                    args.add(String.valueOf(latitudes.get(0)));
                    args.add(String.valueOf(latitudes.get(1)));
                    args.add(String.valueOf(longitudes.get(0)));
                    args.add(String.valueOf(longitudes.get(1)));
                }

                // adds the date filter to the query
                if (parsedFilters.hasDateFilter()) {
                    // This block asks for its own date parameters instead of reusing dateParam. A
                    // null result again means the date clause is left out.
                    String[] linkedFilterDateParams = parsedFilters.getDateParams2(true);
                    if (linkedFilterDateParams != null) {
                        if (where) {
                            linkedFilter.append(" AND ");

                        } else {
                            linkedFilter.append(" WHERE ");
                            where = true;
                        }

                        linkedFilter.append("linked_notes");
                        linkedFilter.append(".");
                        linkedFilter.append(linkedFilterDateParams[0]);
                        linkedFilter.append(linkedFilterDateParams[1]);
                        linkedFilter.append(linkedFilterDateParams[2]);
                    }
                }

                if (where) {
                    linkedFilter.append(" AND ");
                } else {
                    linkedFilter.append(" WHERE ");
                }

                // only active linked notes
                linkedFilter.append("linked_notes");
                linkedFilter.append(".");
                linkedFilter.append("is_active");
                linkedFilter.append(" = 1 AND ");

                // only linked notebooks with sync_mode 1 or 2
                linkedFilter.append("sync_mode");
                // Restricts results to linked notebooks whose sync_mode is 1 or 2. Other sync_mode
                // values give no suggestions here.
                linkedFilter.append(" IN  (1,2) AND ");

                // match or exclude the account's business
                linkedFilter.append("business_id");
                // With isBusiness set, only notebooks of the account's business match; otherwise
                // those notebooks are excluded. The business id is written into the SQL as text,
                // not bound.
                linkedFilter.append((isBusiness) ? " = " : " != ");
                linkedFilter.append(String.valueOf(account.getAccountInfo().getBusinessId()));
                linkedFilter.append(" AND ");

                linkedFilter.append("remote_notebooks");
                linkedFilter.append(".");
                linkedFilter.append("share_name");
                linkedFilter.append(" LIKE ?");
                linkedFilter.append(" GROUP BY ");
                linkedFilter.append("remote_notebooks");
                linkedFilter.append(".");
                linkedFilter.append("share_name");

                // This is the block's only LIKE placeholder and so its last argument. It keeps the
                // argument order aligned with the SQL text.
                args.add("%" + searchText.trim() + "%");
            }

            /**
             * Retrieves all notes with titles that contain the search text
             */
            noteTitleFilter = new StringBuilder(buildNoteTitleSelect(isBusinessOrLinked, isBusiness));

            // All three optional joins are added before buildNotebookWhere writes this block's
            // WHERE, because a JOIN cannot follow a WHERE clause.
            if (parsedFilters.hasResourceFilter()) {
                noteTitleFilter.append(buildResourceJoin(isBusinessOrLinked));
            }

            if (!TextUtils.isEmpty(notebookGuid)) {
                noteTitleFilter.append(buildNotebookJoin(isBusinessOrLinked));
            }

            if (parsedFilters.hasTagFilter()) {
                noteTitleFilter.append(buildTagJoin(isBusinessOrLinked));
            }

            // Unlike the other blocks, the title block can start with the notebook restriction.
            // The tag condition therefore receives the current where flag instead of false.
            boolean where = false;
            if (!TextUtils.isEmpty(notebookGuid)) {
                noteTitleFilter.append(buildNotebookWhere(isBusinessOrLinked));
                args.add(notebookGuid);
                where = true;
            }

            // With a notebook restriction, this produces " AND UPPER(...) IN (?...)". Without one,
            // it opens the WHERE itself.
            if (parsedFilters.hasTagFilter()) {
                noteTitleFilter.append(buildTagNameCondition(where, isBusinessOrLinked, parsedFilters.tags.size()));
                String[] tags = parsedFilters.getTagArray();
                for (String tag : tags) {
                    args.add(tag.toUpperCase());
                }
                where = true;
            }

            if (parsedFilters.hasSourceFilter()) {
                noteTitleFilter.append(buildSourceCondition(where, isBusinessOrLinked, parsedFilters.sources.size()));
                Collections.addAll(args, sourceArray);
                where = true;
            }

            if (parsedFilters.hasResourceFilter()) {
                noteTitleFilter.append(buildMimeCondition(where, isBusinessOrLinked, parsedFilters.resourceMimes.size()));
                for (String item : resourceArray) {
                    args.add(item.toUpperCase());
                }
                where = true;
            }

            // In this block the where flag is set after the location values, but the effect
            // matches the other blocks: later clauses join with AND.
            if (parsedFilters.hasLocationFilter()) {
                if (where) {
                    noteTitleFilter.append(" AND ");
                } else {
                    noteTitleFilter.append(" WHERE ");
                }

                noteTitleFilter.append(buildLocationCondition(isBusinessOrLinked));
                List<Double> latitudes = parsedFilters.getSortedLatitudes();
                List<Double> longitudes = parsedFilters.getSortedLongitudes();

                args.add(String.valueOf(latitudes.get(0)));
                args.add(String.valueOf(latitudes.get(1)));
                args.add(String.valueOf(longitudes.get(0)));
                args.add(String.valueOf(longitudes.get(1)));
                where = true;
            }

            // adds the date filter to the query
            if (parsedFilters.hasDateFilter() && dateParam != null) {
                if (where) {
                    noteTitleFilter.append(" AND ");

                } else {
                    noteTitleFilter.append(" WHERE ");
                    where = true;
                }

                noteTitleFilter.append(noteTable);
                noteTitleFilter.append(".");
                noteTitleFilter.append(dateParam[0]);
                noteTitleFilter.append(dateParam[1]);
                noteTitleFilter.append(dateParam[2]);
            }

            if (where) {
                noteTitleFilter.append(" AND ");
            } else {
                noteTitleFilter.append(" WHERE ");
            }

            noteTitleFilter.append(noteTable);
            noteTitleFilter.append(".");
            noteTitleFilter.append("is_active");
            noteTitleFilter.append(" = 1 AND ");

            // exclude other co-space notes for personal notes results
            if (!isBusinessOrLinked) {
                noteTitleFilter.append(String.format(NoteQueryHelper.NOT_IN_OTHER_VELVITRA_NOTES,
                        ServiceLocator.accountManager().getActiveOrDefault().getId()));
                noteTitleFilter.append(" AND ");
            }

            noteTitleFilter.append(noteTable);
            noteTitleFilter.append(".");
            noteTitleFilter.append("title");
            noteTitleFilter.append(" LIKE ?");
            noteTitleFilter.append(" GROUP BY ");
            noteTitleFilter.append(noteTable);
            noteTitleFilter.append(".");
            noteTitleFilter.append("title");
            // Matching is on the note title, and GROUP BY title merges notes that share a title
            // into one suggestion.
            args.add("%" + searchText.trim() + "%");
        }

        // The blocks are passed in the same fixed order (tags, notebooks, linked, titles) in which
        // their arguments were appended. Reordering them here without reordering the argument code
        // would bind values to the wrong placeholders.
        search.query = StringUtils.joinNonEmpty(" UNION ",
                toStringOrNull(tagsFilter),
                toStringOrNull(notebookFilter),
                toStringOrNull(linkedFilter),
                toStringOrNull(noteTitleFilter)
        );

        // The ORDER BY applies to the whole UNION, grouping suggestions by their block's type
        // value.
        if (ORDER_BY_LETTER) {
            search.query += " ORDER BY type";
        }
        // The list is handed over as it is. Its length must equal the number of '?' placeholders
        // in search.query.
        search.args = args;

        // The generated SQL and the filters that include user text are logged only in builds that
        // are not restricted.
        if (isNotRestricted) {
            TagLogger logger = LOG;
            logger.debug("tagsFilter:" + toStringOrNull(tagsFilter));
            logger.debug("notebookFilter:" + toStringOrNull(notebookFilter));
            logger.debug("linkedFilter:" + toStringOrNull(linkedFilter));
            logger.debug("noteTitleFilter:" + toStringOrNull(noteTitleFilter));
            logger.debug("getOfflineSearchQuery() searchQuery: " + search.query + "\n");
        }
        return search;
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildResourceJoin(boolean isBusinessOrLinked) {
        // Gives " JOIN resources ON (resources.note_guid=notes.guid) " for personal tables. A note
        // with several resources yields several rows, which the caller's GROUP BY merges.
        String resourceTable = (isBusinessOrLinked) ? "linked_resources" : "resources";
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";

        return StringUtils.joinNonEmpty("",
                " JOIN ",
                resourceTable,
                " ON (",
                resourceTable,
                ".",
                "note_guid",
                "=",
                noteTable,
                ".",
                "guid",
                ") "
        );
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     * @param size number of mime types in the query
     */
    private static String buildMimeCondition(boolean where, boolean isBusinessOrLinked,  int size) {

        // Writes size "LIKE ?" tests joined with OR inside parentheses. Size 2 gives " AND (resources.mime
        // LIKE ? OR resources.mime LIKE ? ) ". The caller adds exactly size arguments.
        StringBuilder mimeCondition = new StringBuilder();
        if (where) {
            mimeCondition.append(" AND ");
        } else {
            mimeCondition.append(" WHERE ");
        }

        // The resource table must agree with the one joined by buildResourceJoin for the same
        // flag, otherwise the mime column would name a table that is not in the query.
        String resourceTable = (isBusinessOrLinked) ? "linked_resources" : "resources";
        mimeCondition.append("(");
        for (int i = 0; i < size; i++) {
            mimeCondition.append(resourceTable);
            mimeCondition.append(".");
            mimeCondition.append("mime");
            mimeCondition.append(" LIKE ? ");
            if (i < size - 1) {
                mimeCondition.append("OR ");
            }
        }
        mimeCondition.append(") ");

        return mimeCondition.toString();
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     * @param size number of sources in the query
     */
    private static String buildSourceCondition(boolean where, boolean isBusinessOrLinked, int size) {

        // Writes size "source LIKE ?" tests separated by OR, with no surrounding parentheses. For
        // example, size 2 on linked tables gives " WHERE linked_notes.source LIKE ? OR
        // linked_notes.source LIKE ? ". The caller binds exactly size source values.
        StringBuilder mimeCondition = new StringBuilder();
        if (where) {
            mimeCondition.append(" AND ");
        } else {
            mimeCondition.append(" WHERE ");
        }

        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        for (int i = 0; i < size; i++) {
            mimeCondition.append(noteTable);
            mimeCondition.append(".");
            mimeCondition.append("source");
            mimeCondition.append(" LIKE ? ");
            if (i < size - 1) {
                mimeCondition.append("OR ");
            }
        }

        return mimeCondition.toString();
    }

    /**
     * Lets blocks that were never built be passed as null to the join and to the debug log.
     */
    private static String toStringOrNull(StringBuilder sb) {
        return sb == null ? null : sb.toString();
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildTagJoin(boolean isBusinessOrLinked) {
        // Joins the note-to-tag link table and then the tag table, so that tag names can be tested
        // for a note. It assumes the note table is already in the FROM clause.
        String noteTagTable = (isBusinessOrLinked) ? "linked_note_tag" : "note_tag";
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        String tagTable = (isBusinessOrLinked) ? "linked_tags_table" : "tags_table";

        return StringUtils.joinNonEmpty("",
                " JOIN ",
                noteTagTable,
                " ON (",
                noteTagTable,
                ".",
                "note_guid",
                "=",
                noteTable,
                ".",
                "guid",
                ") JOIN ",
                tagTable,
                " ON (",
                tagTable,
                ".",
                "guid",
                "=",
                noteTagTable,
                ".",
                "tag_guid",
                ") ");

    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildTagNameCondition(boolean where, boolean isBusinessOrLinked, int size) {
        // Writes " UPPER(tags_table.name) IN (?,?,?) " for size 3. Callers bind the tags already
        // uppercased, which makes the comparison case-insensitive. Callers only call this with at
        // least one tag.
        String tagTable = (isBusinessOrLinked) ? "linked_tags_table" : "tags_table";

        StringBuilder tagsCondition = new StringBuilder();
        if (where) {
            tagsCondition.append(" AND ");
        } else {
            tagsCondition.append(" WHERE ");
        }

        tagsCondition.append(StringUtils.joinNonEmpty("",
                " UPPER(",
                tagTable,
                ".",
                "name",
                ") IN ("
        ));

        // Writes size-1 placeholders each followed by a comma, and then the last one closes the
        // list, so commas only ever appear between placeholders.
        for (int i = 0; i < size - 1; i++) {
            tagsCondition.append("?,");
        }
        tagsCondition.append("?) ");

        return tagsCondition.toString();
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildLocationCondition(boolean isBusinessOrLinked) {
        // Four placeholders form a bounding box with inclusive limits. The caller supplies the low
        // and high latitude and then the low and high longitude, in that order.
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";

        return StringUtils.joinNonEmpty("",
                noteTable,
                ".",
                "latitude",
                " >= ? AND ",
                noteTable,
                ".",
                "latitude",
                " <= ? AND ",
                noteTable,
                ".",
                "longitude",
                " >= ? AND ",
                noteTable,
                ".",
                "longitude",
                " <= ? "
        );
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildTagSelect(boolean isBusinessOrLinked, boolean isBusiness) {
        // Starts the tag block by reading tags through the link table into notes, so that the
        // note-level filters added later can refer to the note table.
        String tagTable = (isBusinessOrLinked) ? "linked_tags_table" : "tags_table";
        String noteTagTable = (isBusinessOrLinked) ? "linked_note_tag" : "note_tag";
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        // sqlEscapeString wraps the value in single quotes, so the column holds the text '1' or
        // '0'. The type value below is built the same way.
        String isBusinessString = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));

        return StringUtils.joinNonEmpty("",
                "SELECT ",
                DatabaseUtils.sqlEscapeString(String.valueOf(2)),
                " AS type, ",
                tagTable,
                ".",
                "name",
                " AS name, ",
                tagTable,
                ".",
                "guid",
                " AS query, ",
                isBusinessString,
                " AS is_business FROM ",
                tagTable,
                " JOIN ",
                noteTagTable,
                " ON (",
                noteTagTable,
                ".",
                "tag_guid",
                "=",
                tagTable,
                ".",
                "guid",
                ") JOIN ",
                noteTable,
                " ON (",
                noteTable,
                ".",
                "guid",
                "=",
                noteTagTable,
                ".",
                "note_guid",
                ") ");
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildNoteTitleSelect(boolean isBusinessOrLinked, boolean isBusiness) {
        // The title block selects directly from the note table. Its joins and conditions are
        // appended by the caller, and each appended fragment starts with a space because this text
        // ends without one.
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        String isBusinessString = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));

        return StringUtils.joinNonEmpty("",
                "SELECT ",
                DatabaseUtils.sqlEscapeString(String.valueOf(6)),
                " AS type, ",
                noteTable,
                ".",
                "title",
                " AS name, ",
                noteTable,
                ".",
                "guid",
                " AS query, ",
                isBusinessString,
                " AS is_business FROM ",
                noteTable);
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildNotebookSelect(boolean isBusinessOrLinked, boolean isBusiness) {
        // Linked notebooks are keyed by notebook_guid in remote_notebooks, while personal
        // notebooks use guid. The join below pairs notes.notebook_guid with whichever column
        // applies.
        String notebookTable = (isBusinessOrLinked) ? "remote_notebooks" : "notebooks";
        String notebookNameCol = (isBusinessOrLinked) ? "share_name" : "name";
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        String notebookGuidCol = (isBusinessOrLinked) ? "notebook_guid" : "guid";
        String isBusinessString = DatabaseUtils.sqlEscapeString(String.valueOf(isBusiness ? 1 : 0));

        return StringUtils.joinNonEmpty("",
                "SELECT ",
                DatabaseUtils.sqlEscapeString(String.valueOf(3)),
                " AS type, ",
                notebookTable,
                ".",
                notebookNameCol,
                " AS name, ",
                notebookTable,
                ".",
                notebookGuidCol,
                " AS query, ",
                isBusinessString,
                " AS is_business FROM ",
                notebookTable,
                " JOIN ",
                noteTable,
                " ON (",
                noteTable,
                ".",
                "notebook_guid",
                "=",
                notebookTable,
                ".",
                notebookGuidCol,
                ") ");
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildNotebookJoin(boolean isBusinessOrLinked) {
        // Used only by the tag and title blocks when the query is limited to a single notebook.
        // buildNotebookWhere supplies the matching guid test.
        String notebookTable = (isBusinessOrLinked) ? "remote_notebooks" : "notebooks";
        String noteTable = (isBusinessOrLinked) ? "linked_notes" : "notes";
        String notebookGuidCol = (isBusinessOrLinked) ? "notebook_guid" : "guid";

        return StringUtils.joinNonEmpty("",
                " JOIN ",
                notebookTable,
                " ON (",
                noteTable,
                ".",
                "notebook_guid",
                " = ",
                notebookTable,
                ".",
                notebookGuidCol,
                ") "
        );
    }

    /**
     *
     * @param isBusinessOrLinked true if query should pull from business or linked tables in query
     */
    private static String buildNotebookWhere(boolean isBusinessOrLinked) {
        // Opens the WHERE with one placeholder, and the caller adds the notebook guid as that
        // argument straight afterwards.
        String notebookTable = (isBusinessOrLinked) ? "remote_notebooks" : "notebooks";
        String notebookGuidCol = (isBusinessOrLinked) ? "notebook_guid" : "guid";

        return StringUtils.joinNonEmpty("",
                " WHERE ",
                notebookTable,
                ".",
                notebookGuidCol,
                " = ?"
        );
    }


    /*
     * Whether a string contains any CJK characters
     */
    public static boolean containsCjk(String query) {
        // Checks each UTF-16 unit with isCjkCodePoint and stops at the first match. Null or empty
        // input gives false.
        if (!TextUtils.isEmpty(query)) {
            for (int i = 0; i < query.length(); i++) {
                char c = query.charAt(i);
                if (isCjkCodePoint(c)) {
                    return true;
                }
            }
        }
        return false;
    }

    /*
     * Whether a code point falls in one of the CJK ranges
     */
    public static boolean isCjkCodePoint(int codePoint) {
        // Relies on CJK_RANGES being sorted by start. A value below the current range's start
        // cannot lie in any later range, so the loop stops early; for example, 0x3000 exits at the
        // second range.
        for (int[] range : CJK_RANGES) {
            if (codePoint < range[0]) {
                return false;
            }
            if (codePoint >= range[0] && codePoint <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inclusive start and end code points, listed in ascending order. The early exit in
     * isCjkCodePoint depends on keeping that order when entries are added.
     */
    static final int[][] CJK_RANGES = {
            {0x1100, 0x11FF},
            {0x2E80, 0x312F},
            {0x3130, 0x31BF},
            {0x31F0, 0x9FFF},
            {0xA960, 0xA97F},
            {0xAC00, 0xD7FF},
            {0xF900, 0xFAFF},
            {0xFE30, 0xFE4F},
            {0xFF61, 0xFFDC},
    };

    /**
     * Defaults to enabled when the key has never been written. Use hasOfflineSearchPreference to
     * tell the default apart from an explicit choice.
     */
    public static boolean isOfflineSearchEnabled() {
        return PreferenceStore.getPreferences(Evernote.getAppContext())
                .getBoolean("ENABLE_OFFLINE_SEARCH", true);
    }

    /**
     * Offline search needs nothing beyond the local index, which every account has, so it is
     * always available; only the user's preference (isOfflineSearchEnabled) switches it off.
     */
    public static boolean isOfflineSearchAvailable() {
        return true;
    }

    /**
     * True once setOfflineSearchEnabled has stored a value, whether true or false.
     */
    public static boolean hasOfflineSearchPreference() {
        return PreferenceStore.getPreferences(Evernote.getAppContext())
                .contains("ENABLE_OFFLINE_SEARCH");
    }

    /**
     * Compares the queries after removing one trailing '*' per term and all quotes, so "foo*" and
     * "\"foo\"" count as equal. Two nulls are equal, and a null is never equal to text.
     */
    public static boolean searchQueriesEqual(String query1, String query2) {
        query1 = cleanSearchText(query1, true, true);
        query2 = cleanSearchText(query2, true, true);
        return TextUtils.equals(query1, query2);
    }

    /**
     * Requires an optional '-' and then a letter-led name followed by ':' at the very start.
     * "-tag:x" passes, while "\"tag:x\"", "2tag:x" and "tag" do not.
     */
    public static boolean hasSearchAttribute(String token) {
        Matcher m = ATTRIBUTE_PATTERN.matcher(token);
        return m.find();
    }

    /**
     * Mutable holder filled by applyFilterTerm and read by the query builders. Its getters return
     * null for empty lists, and callers check the has* methods before using them.
     */
    public static class SearchFilters {

        /**
         * Tag names as typed after "tag:", one entry per term. The query code uppercases them when
         * binding.
         */
        public ArrayList<String> tags = new ArrayList<>();
        public ArrayList<Double> latitudes = new ArrayList<>(2);
        public ArrayList<Double> longitudes = new ArrayList<>(2);
        /**
         * Holds the whole term, such as "-created:week", including its attribute and sign. Each
         * new date term replaces the previous one, so only the last is used.
         */
        public String dateFilter;
        public ArrayList<String> resourceMimes = new ArrayList<>();
        public ArrayList<String> sources = new ArrayList<>();

        public boolean hasDateFilter() {
            return !TextUtils.isEmpty(dateFilter);
        }

        /**
         * Both latitude and longitude must each have two values; otherwise no location clause is added.
         */
        public boolean hasLocationFilter() {
            return latitudes.size() >= 2 && longitudes.size() >= 2;
        }

        public boolean hasResourceFilter() {
            return !resourceMimes.isEmpty();
        }

        public boolean hasSourceFilter() {
            return !sources.isEmpty();
        }

        public boolean hasTagFilter() {
            return !tags.isEmpty();
        }

        /**
         * Returns {column, operator, epoch millis} or null. For example, "-created:week-1" gives
         * "created", " <= " and the time for Monday of the previous week. Relative values move a
         * calendar that starts at the current instant, and any other value is parsed as yyyyMMdd.
         */
        public String[] getDateParams2(boolean isBusiness) {
            if (!hasDateFilter()) return null;
            // Any term whose text contains "created" selects the created column, and all other
            // date terms use updated.
            String column = dateFilter.contains("created") ? "created" : "updated";
            // A leading '-' flips the comparison to at-or-before, so "-updated:day" means updated
            // no later than now.
            String condition = dateFilter.startsWith("-") ? " <= " : " >= ";

            try {
                // Takes the text between the first and second colon, so "created:month-1" gives
                // "month-1".
                String value = dateFilter.split(":")[1];

                Calendar c = new GregorianCalendar();
                switch (value) {
                    // Keeps the current year and moves the date to the first of January.
                    case "year":
                        c.set(c.get(Calendar.YEAR), Calendar.JANUARY, 1);
                        break;
                    case "year-1":
                        c.add(Calendar.YEAR, -1);
                        c.set(Calendar.MONTH, Calendar.JANUARY);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case "month":
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case "month-1":
                        c.add(Calendar.MONTH, -1);
                        c.set(Calendar.DAY_OF_MONTH, 1);
                        break;
                    case "week":
                        // Moves to the Monday of the calendar's current week, following the
                        // default locale's week rules.
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "week-1":
                        c.add(Calendar.WEEK_OF_MONTH, -1);
                        c.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        break;
                    case "day":
                        // nothing to do
                        break;
                    case "day-1":
                        c.add(Calendar.DAY_OF_MONTH, -1);
                        break;
                    // A value that fits none of the keywords, for example "today", reaches the
                    // parser. It throws ParseException there, and the method then returns null.
                    default:
                        // there isn't an exact match so parse the value as a date
                        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                        c.setTime(simpleDateFormat.parse(value));
                        break;
                }

                // The timestamp is sent as a decimal string and inlined into the SQL by the
                // caller.
                return new String[]{column, condition, String.valueOf(c.getTimeInMillis())};
            } catch (ParseException e) {
                LOG.error("getDateParams()::error", e);
            }

            return null;
        }

        /**
         * Sorts the shared list in place and returns it. Repeated calls from several query blocks
         * therefore see the same ascending order, and index 0 is always the smallest value.
         */
        public ArrayList<Double> getSortedLatitudes() {
            Collections.sort(latitudes);
            return latitudes;
        }

        public ArrayList<Double> getSortedLongitudes() {
            Collections.sort(longitudes);
            return longitudes;
        }

        /**
         * Copies the list into a new array for Collections.addAll and loops. It returns null when
         * the list is empty, which callers avoid by checking hasResourceFilter first.
         */
        public String[] getResourceArray() {
            if (resourceMimes.isEmpty()) {
                return null;
            }
            String[] resourceArray = new String[resourceMimes.size()];
            resourceMimes.toArray(resourceArray);
            return resourceArray;
        }

        public String[] getSourceArray() {
            if (sources.isEmpty()) {
                return null;
            }
            String[] SourcesArray = new String[sources.size()];
            sources.toArray(SourcesArray);
            return SourcesArray;
        }

        public String[] getTagArray() {
            if (tags.isEmpty()) {
                return null;
            }
            String[] tagsArray = new String[tags.size()];
            tags.toArray(tagsArray);
            return tagsArray;
        }
    }

    /**
     * Whether the search grammar holds a created: or updated: term, negated ones included.
     */
    public static boolean containsDateFilter(String searchGrammar) {
        // Runs the same tokenizing and attribute parsing as getOfflineSearchQuery3, without
        // building any SQL.
        SearchFilters parsedFilters = new SearchFilters();
        for (String term : parseSearchTerms(searchGrammar)) {
            if (hasSearchAttribute(term)) {
                applyFilterTerm(term, parsedFilters);
            }
        }
        return parsedFilters.hasDateFilter();
    }

    /**
     * Sorts one attribute term into its filter list by prefix. Unrecognized attributes, and
     * negated tag, resource or source terms, match no branch and are dropped.
     */
    private static void applyFilterTerm(String s, SearchFilters filters) {
        // Removing quotes lets quoted values work. For example, "tag:\"my work\"" becomes the tag
        // "my work".
        s = s.replace("\"", "").trim();
        if (s.startsWith("tag:")) {
            String tag = s.substring(4).trim();
            filters.tags.add(tag);
        } else if (s.startsWith("latitude:")) {
            // Double.parseDouble throws NumberFormatException on text such as "latitude:north".
            // Nothing here catches it, so it reaches the caller.
            filters.latitudes.add(Double.parseDouble(s.substring(9).trim()));
        } else if (s.startsWith("-latitude:")) {
            // A negated bound is stored like a plain one. Which value becomes the minimum or the
            // maximum is decided later by sorting.
            filters.latitudes.add(Double.parseDouble(s.substring(10).trim()));
        } else if (s.startsWith("longitude:")) {
            filters.longitudes.add(Double.parseDouble(s.substring(10).trim()));
        } else if (s.startsWith("-longitude:")) {
            filters.longitudes.add(Double.parseDouble(s.substring(11).trim()));
        } else if (s.startsWith("updated:")
                || s.startsWith("-updated:")
                || s.startsWith("-created:")
                || s.startsWith("created:")) {
            // The term is kept whole, and getDateParams2 reads the column, sign and value from it
            // later.
            filters.dateFilter = s;
        } else if (s.startsWith("resource:")) {
            // Only image and audio are recognized, and they become mime LIKE patterns. For
            // example, "resource:image/png" adds "image%", while "resource:application/pdf" adds
            // nothing.
            if (s.contains("image")) {
                filters.resourceMimes.add("image%");
            } else if (s.contains("audio")) {
                filters.resourceMimes.add("audio%");
            }
        } else if (s.startsWith("source:")) {
            // Takes the part after the first colon and turns '*' into SQL '%', so "source:web*"
            // becomes "web%".
            String[] parts = s.split(":");
            if (parts.length > 1) {
                String source = parts[1].replace("*", "%");
                filters.sources.add(source);
            }
        }
    }

    /**
     * The server search runs in the Callable handed to io.reactivex.Maybe.m. The filter covers all readable
     * workspaces and co-space notes, leaves out inactive notes and uses the device time zone.
     */
    public static io.reactivex.Maybe<NotesMetadataList> networkSearch2(final Account2 account,
                                                           final boolean ascending,
                                                           final int order,
                                                           final int offset,
                                                           final int pageSize,
                                                           final String words,
                                                           final NotebookShareInfo linkedNotebookInfo,
                                                           final boolean isBusiness) {
        // Logs the linked notebook and the search words through Log2.logWithDetail before any work
        // is done.
        Log2.logWithDetail(LOG, "networkSearch()::linkedNotebookInfo=" + linkedNotebookInfo, "::words="
                + words);

        // In non-release, non-public builds the failAtNetworkSearches test preference returns
        // io.reactivex.Maybe.empty() without contacting the server.
        if (!ServiceLocator.features().isReleaseBuild() && !ServiceLocator.features().isPublicBuild() &&
                PrefKeys.TestPrefKeys.failAtNetworkSearches.getValue()) {
            LOG.debug("networkSearch(): filed because of FAIL_AT_NETWORK_SEARCHES preference");
            return io.reactivex.Maybe.empty();
        }

        // Nothing runs until the Maybe is subscribed. A null result makes fromCallable complete
        // empty, so a failed search shows up as an empty Maybe, not an error.
        return io.reactivex.Maybe.fromCallable(new Callable<NotesMetadataList>() {
            @Override
            public NotesMetadataList call() throws Exception {
                NotesMetadataList n = null;
                EvernoteSession s = null;
                NoteStoreCache noteStoreCache = null;
                long startNanoSec = 0;
                // Every exception in the search or in the logging is caught and logged. If logging
                // fails after the search succeeded, the found list is still returned.
                try {
                    NoteFilter f = new NoteFilter();
                    f.setAscending(ascending);
                    f.setOrder(order);
                    f.setWords(words);
                    // The device time zone goes along with the filter for the server.
                    f.setTimeZone(TimeZone.getDefault().getID());
                    f.setIncludeAllReadableWorkspaces(true);
                    f.setInactive(false);
                    f.setShowNotesInVelviTra(true);

                    s = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
                    // Records System.currentTimeMillis() after the session is obtained; the value
                    // is later passed to the search log as searchTime.
                    startNanoSec = System.currentTimeMillis();
                    // Linked notebook info takes priority over isBusiness. For a linked search,
                    // the filter is limited to that notebook's guid and runs on the linked
                    // session's connection.
                    if (linkedNotebookInfo != null) {
                        f.setNotebookGuid(linkedNotebookInfo.guid);
                        BaseSession linkedNotebookSession = s.getLinkedNotebookSession(Evernote.getAppContext(),
                                linkedNotebookInfo.linkedNotebook);
                        noteStoreCache = linkedNotebookSession.getSyncConnection();
                        n = linkedNotebookSession.findNotesMetaData(noteStoreCache, f, offset, pageSize);
                    } else if (isBusiness) {
                        BaseSession businessSession = s.getBusinessSession(Evernote.getAppContext());
                        noteStoreCache = businessSession.getSyncConnection();
                        n = businessSession.findNotesMetaData(noteStoreCache, f, offset, pageSize);
                    } else {
                        noteStoreCache = s.getSyncConnection();
                        n = s.findNotesMetaData(noteStoreCache, f, offset, pageSize);
                    }
                    // The total note count and search context are copied only when a result came
                    // back. Otherwise they stay null.
                    SearchLogHelper.SearchLogInfo info = new SearchLogHelper.SearchLogInfo();
                    info.userQuery = words;
                    info.noteFilter = f;
                    info.businessScope = isBusiness;
                    info.searchTime = startNanoSec;
                    info.noteCount = n != null ? Integer.valueOf(n.getTotalNotes()) : null;
                    info.searchContextBytes = n != null ? n.getSearchContextBytes() : null;
                    SearchLogHelper.sendSearchLog(s, info);
                    SearchLogHelper.saveSearchContext(n);

                } catch (Exception e) {
                    LOG.error("networkSearch()::error ", e);
                } finally {
                    // The connection is released on every path, including failures, but only if
                    // one was obtained before the error.
                    if (noteStoreCache != null) {
                        noteStoreCache.release();
                    }
                }
                return n;
            }
        });
    }

    /**
     * Asks the server, on the calling thread, for up to four type-ahead suggestions for prefix
     * within the given notebook and grammar. It returns null for a null account or any failure. A
     * local notebook guid is first mapped to a remote guid so that a linked notebook can be
     * searched through its own session.
     */
    public static SearchSuggestionResult getSearchSuggestions(final Account2 account,
                                                              @NonNull final String prefix,
                                                              String notebookGuid,
                                                              String searchGrammarString,
                                                              final boolean isBusiness) {
        if (account == null) {
            return null;
        }

        NotebookShareInfo nsi = null;
        String notebookGuidString = null;

        if (notebookGuid != null) {
            // The provider is asked for the remote guid of this notebook. If none comes back but a
            // remote notebook exists with exactly this guid, that guid is used as is.
            notebookGuidString = account.getNotebookProvider().getRemoteGuid(notebookGuid);

            if (notebookGuidString == null) {
                if (account.getNotebookProvider().existsRemoteNotebook(notebookGuid)) {
                    notebookGuidString = notebookGuid;
                }
            }
        }

        // looks up the linked notebook info
        if (notebookGuidString != null) {
            // Non-null info here routes the request to the linked notebook's session further down.
            nsi = account.getNotebookProvider().getLinkedNotebookInfo(notebookGuidString);
        }

        boolean isNotRestricted = !Evernote.isRestrictedBuild();
        if (isNotRestricted) {
            LOG.debug("networkSearch()::query="
                    + prefix
                    + ((nsi == null) ? "" : "::linkedNotebookInfo=" + nsi.toString()));
            LOG.debug("notebookGuid: " + notebookGuid);
            LOG.debug("searchGrammarString: " + searchGrammarString);
            LOG.debug("isBusiness: " + isBusiness);
        }
        SearchSuggestionResult result = null;
        NoteStoreCache noteStoreCache = null;

        // configures the search grammar filter
        // this search grammar string is built from the search grammar component
        NoteFilter filter = new NoteFilter();

        // configures the notebook guid filter
        if (notebookGuid != null && !TextUtils.equals(notebookGuid, "XYZ")) {
            LOG.debug("Setting the notebookGuid in the filter");
            // The literal "XYZ" is never placed in the filter. For linked notebooks, this guid is
            // replaced by nsi.guid just before the request is sent.
            filter.setNotebookGuid(notebookGuid);
        }

        if (searchGrammarString != null) {
            LOG.debug("Setting the search grammar as the filter words");
            filter.setWords(searchGrammarString);
        }
        // adds the time zone information for results
        filter.setTimeZone(TimeZone.getDefault().getID());
        // Asks the server to leave out inactive notes, and the time zone set just above goes with
        // the filter.
        filter.setInactive(false);

        SearchSuggestionQuery request = new SearchSuggestionQuery();
        request.setContextFilter(filter);
        request.setPrefix(prefix);

        SearchSuggestionResultSpec scope = new SearchSuggestionResultSpec();
        // Caps the number of type-ahead suggestions the server returns at four.
        scope.setMaxTypeAheadSuggestions(4);
        try {
            EvernoteSession s = EvernoteService.getSession2(Evernote.getAppContext(), account.getAccountInfo());
            // Session choice follows the same priority as networkSearch2: linked notebook first,
            // then business, then personal.
            if (nsi != null) {
                filter.setNotebookGuid(nsi.guid);
                BaseSession linkedNotebookSession = s.getLinkedNotebookSession(Evernote.getAppContext(),
                        nsi.linkedNotebook);
                noteStoreCache = linkedNotebookSession.getSyncConnection();
                result = linkedNotebookSession.findSearchSuggestions(noteStoreCache, request, scope);
            } else if (isBusiness) {
                BaseSession businessSession = s.getBusinessSession(Evernote.getAppContext());
                noteStoreCache = businessSession.getSyncConnection();
                result = businessSession.findSearchSuggestions(noteStoreCache, request, scope);
            } else {
                noteStoreCache = s.getSyncConnection();
                result = s.findSearchSuggestions(noteStoreCache, request, scope);
            }

        } catch (AccountLimitsException e) {
            // The two account-related exception types only log their details. As with every
            // failure, result stays null.
            LOG.warn("Error Code: " + e.getErrorCode());
            LOG.warn("Parameter: " + e.getParameter());
            LOG.error("networkSearch()::error: ", e);
        } catch (AuthInfo e) {
            LOG.warn("Identifier: " + e.getIdentifier());
            LOG.warn("Key: " + e.getKey());
            LOG.error("networkSearch()::error: ", e);
        } catch (Exception e) {
            LOG.error("networkSearch()::error, " + (nsi == null ? "" : nsi.linkedNotebook.getGuid()), e);
            // When the error shows that access to the notebook was revoked, a sync is requested,
            // and the caller still receives null.
            if (SyncService.isNotebookAccessRevoked(e)) {
                SyncService.requestSync(Evernote.getAppContext(), null, "linkednotebook revoked(6), " + SearchUtils.class.getName());
            }
        } finally {
            // Releasing in finally returns the connection whether the request succeeded or threw.
            if (noteStoreCache != null) {
                noteStoreCache.release();
            }
        }
        return result;
    }

}
