/*
 * Loads note rows from the account's content provider and splits them into titled groups for a
 * sorted note list. A plain instance owns one cursor, filled by applyFilter or loadUri through
 * queryInSegments. That method pages the query, and in chunk mode (mode 1) it stops after a capped
 * first load, which requeryInBackground can later replace with the full result. A composite
 * instance instead holds helper NoteListCursors and routes row reads, counts, filters, closing and
 * reminder edits to them, mapping a list position to a helper and an offset with findHelper.
 * buildGroupList runs a separate group-by query per cursor, and fixGroupCounts reconciles those
 * counts with the rows actually loaded. cachedCount must be reset to -1 whenever a cursor or the
 * helper list changes, because getCount and findHelper read it.
 */
package com.evernote.ui.helper;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.PreferenceStore;
import com.evernote.android.edam.HashUtil;
import com.evernote.client.Account2;
import com.evernote.client.SharePermissionsMapper;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.note.Reminder;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.ui.NoteListFragment;
import com.evernote.util.ReminderUtil;

import app.account.DisplayUtils;
import app.contact.EditabilityResult;
import app.note.persist.EditLockManager;
import database.cursor.CursorMapper;
import logging2.TagLogger;
import account3.NoteRestrictions;
import alnemex.ContentClass;
import com.evernote.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NoteListCursor extends BaseCursorList {

    protected static final TagLogger LOG = TagLogger.forClass(NoteListCursor.class);

    /**
     * Base provider uris, filled in by initUris during construction; countBySource, loadTags,
     * getImageUris and hasResourceOfMimeType build their queries from them.
     */
    Uri notesUri;
    Uri resourcesUri;
    Uri tagsUri;
    Uri linkedNotesUri;
    /**
     * Set by closeAll; queryInSegments checks it after every page and abandons the whole query
     * once it is true.
     */
    protected boolean closed;

    /**
     * Result of the last regroup, read through getGroups; closeAll and releaseAll set it to null,
     * so callers of getGroups must accept null.
     */
    private List<NoteGroup> groups = new ArrayList<>();

    // cached reminder order per row
    ArrayList<ReminderCacheEntry> reminderCache;

    /**
     * Column set of the last query, chosen by applyFilter or loadUri; requeryInBackground reuses
     * it, so a chunked requery needs one of those to have run first.
     */
    protected Projection projection = null;

    // 1 is chunk mode
    protected int mode = 0;

    /**
     * Replaced by applyFilter; effectiveSortOrder may read BY_NOTE_SIZE as BY_DATE_UPDATED_91 when
     * isLinkedMode is true.
     */
    SortOrder sortOrder = SortOrder.BY_DATE_UPDATED_91;

    /**
     * Query options of this cursor. isAllFiltered reruns applyFilter with them, and helpers whose
     * source is a NoteQuery with a task filter are the ones that detachLinked, mergeFrom,
     * countLinkedNotes and rebuildReminderCache single out.
     */
    ListOptions source = null;

    // chunk mode only
    Uri queryUri = null;

    /**
     * queryUri, selection and selectionArgs are recorded by queryInSegments only in chunk mode, so
     * requeryInBackground can repeat exactly the same query later.
     */
    String selection = null;

    String[] selectionArgs = null;

    /**
     * Starts true. queryInSegments clears it when a capped load returns fewer rows than the cap,
     * and requeryInBackground clears it after a full reload; isChunkMode then reports false.
     */
    boolean hasMoreChunks = true;

    /**
     * When non-null, this cursor is composite: its own cursor is not used for row reads, and
     * positions run across the helpers in list order, as findHelper computes.
     */
    protected List<NoteListCursor> helpers;

    /**
     * Helpers taken out by detachLinked; reattachLinked puts them back at the front of helpers and
     * sets this back to null.
     */
    protected List<NoteListCursor> removedHelpers;

    /**
     * -1 means no active helper, in which case getVisibleCount counts every helper. detachLinked
     * and reattachLinked shift the index so that it keeps pointing at the same helper while that
     * helper stays in the list.
     */
    private int activeHelperIndex = -1;

    /**
     * When true, buildGroups skips the group-by query and returns one group named "SingleGroup"
     * that covers every row.
     */
    boolean singleGroup;

    /**
     * -1 means not yet computed, and getCount fills it. Each step that swaps a cursor or edits
     * helpers resets it; otherwise getCount, findHelper and every position mapping built on them
     * would use stale sizes.
     */
    int cachedCount = -1;

    /**
     * Sort choices. The ordinal is what save stores in preferences and restoreFromId reads back,
     * so reordering or inserting constants changes what existing saved values mean.
     */
    public enum SortOrder {

        BY_TITLE_AZ("sort_title"),
        BY_DATE_CREATED_19("sort_date_created"),
        BY_DATE_CREATED_91("sort_date_created"),
        BY_DATE_UPDATED_19("sort_date_updated"),
        BY_DATE_UPDATED_91("sort_date_updated"),
        BY_NOTEBOOK_AZ("sort_notebook"),
        BY_TASK_DUE_DATE_19("sort_task_due_date"),
        BY_TASK_DATE_19("sort_task_date"),
        BY_REMINDER_DATE_SECTIONS("sort_reminder_date_sections"),
        BY_REMINDER_NOTEBOOK("sort_reminder_notebook"),
        BY_NOTE_SIZE("sort_note_size");

        /**
         * Set from the constructor argument; each created pair and each updated pair share one
         * label.
         */
        private String analyaticsLabel;

        SortOrder(String label) {
            analyaticsLabel = label;
        }

        /**
         * Runs the grouping query for a sort order. A non-empty custom uri on the query replaces
         * the given uri, the query's selection filters the rows, and NoteSortHelper supplies the
         * group-by clause, columns and order. Returns null when NoteSortHelper has no grouping for
         * this sort; the caller owns the returned cursor and must close it.
         */
        public static Cursor getGroupByCursor(@NonNull final Account2 account, Uri uri,
                final NoteQuery query, boolean isLinkedNotebook, final SortOrder sortOrder) {

            String selectionArg = null;
            if (query != null) {
                String customUri = query.getUri();
                if (!TextUtils.isEmpty(customUri)) {
                    uri = Uri.parse(customUri);
                }
                selectionArg = query.getSelection();
            }

            // The groupby and sort_criteria values travel as uri query parameters; sort_criteria
            // is the enum constant's name, taken from toString.
            NoteSortHelper.SortQuery sortQuery = NoteSortHelper.queryFor(isLinkedNotebook, sortOrder);
            if (sortQuery != null) {
                Uri.Builder uriBuilder = uri.buildUpon()
                        .appendQueryParameter("groupby", sortQuery.groupBy);
                if (sortOrder != null) {
                    uriBuilder.appendQueryParameter("sort_criteria", sortOrder.toString());
                }
                uri = uriBuilder.build();
                return account.getTagProvider().query(uri, sortQuery.columns, selectionArg, null, sortQuery.orderBy);
            }
            return null;
        }

        /**
         * Returns a NotebookProjection for any sort order, so cursors whose columns come from
         * createProjection carry notebook_name at index 34 and notebook_str_grp at index 35.
         */
        public static Projection getProjection(SortOrder sortOrder) {
            return new NotebookProjection();
        }

        /**
         * Example: the tag "notebook" gives the key "notebookSORT_BY". load and save both go
         * through this method, so each note filter keeps its own sort.
         */
        public static String getPrefKeyForTag(@NonNull final String noteFilterTag) {
            return noteFilterTag + "SORT_BY";
        }

        /**
         * A missing key reads as -1, which matches no ordinal, so defaultValue comes back.
         */
        public static SortOrder load(@NonNull final String noteFilterTag, final @NonNull SortOrder defaultValue) {
            SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());
            int id = prefs.getInt(getPrefKeyForTag(noteFilterTag), -1);
            return restoreFromId(id, defaultValue);
        }

        /**
         * Linear search by ordinal over the 11 constants; any id outside 0 to 10 returns
         * defaultValue.
         */
        public static SortOrder restoreFromId(int id, @NonNull final SortOrder defaultValue) {
            for (SortOrder sortBy : SortOrder.values()) {
                if (sortBy.ordinal() == id) {
                    return sortBy;
                }
            }

            return defaultValue;
        }

        /**
         * A null sort removes the key, so the next load falls back to its default; apply writes
         * the change asynchronously.
         */
        public static void save(@NonNull String noteFilterTag, @Nullable SortOrder op) {
            SharedPreferences prefs = PreferenceStore.getPreferences(Evernote.getAppContext());
            if (op == null) {
                prefs.edit().remove(getPrefKeyForTag(noteFilterTag)).apply();
            } else {
                prefs.edit().putInt(getPrefKeyForTag(noteFilterTag), op.ordinal()).apply();
            }
        }

        public String getAnalyaticsLabel() {
            return analyaticsLabel;
        }
    }

    public enum AccountType {
        UNKNOWN,
        PERSONAL,
        LINKED,
        BUSINESS,
        SINGLE,
        COOPERATION_SPACE_SHARE_NOTE,
        PUBLIC_SHARE,
    }

    public enum ShareRole {
        NOTEBOOK_SHARE_RECIPIENT,
        NOTEBOOK_SHARE_OWNER,
        SINGLE_SHARE_RECIPIENT,
        SINGLE_SHARE_OWNER
    }

    /**
     * @param account       The account to be used when loading the notes
     * @param mode          The query mode (1 for chunk mode)
     * @param sortOrder     The sort order
     * @param source        The ListOptions used to query the notes
     * @param singleGroup   If true, the notes will only be grouped in one group
     */
    public NoteListCursor(@NonNull Account2 account, int mode, @NonNull SortOrder sortOrder, ListOptions source,
                          boolean singleGroup) {
        // No query runs here. Rows load later, through isAllFiltered (and so applyFilter) or
        // through loadAllUris.
        this(account);
        this.sortOrder = sortOrder;
        this.singleGroup = singleGroup;
        this.source = source;
        this.mode = mode;
    }

    /**
     * @param account       The account to be used when loading the notes
     * @param mode          The query mode (1 for chunk mode)
     * @param sortOrder     The sort order
     * @param source        The ListOptions used to query the notes
     */
    public NoteListCursor(@NonNull Account2 account, int mode, @NonNull SortOrder sortOrder, ListOptions source) {
        this(account, mode, sortOrder, source, false);

    }

    /**
     * initUris is called from here, so an override in a subclass runs before that subclass's own
     * field initializers.
     */
    public NoteListCursor(@NonNull Account2 account) {
        super(account);
        initUris();
    }

    /**
     * The list passed in is stored as is, so detachLinked, mergeFrom and reattachLinked also
     * change the caller's list.
     */
    public NoteListCursor(@NonNull Account2 account, List<NoteListCursor> cursorList,
                          int activeHelperIndex) {
        this(account);
        helpers = cursorList;
        this.activeHelperIndex = activeHelperIndex;
    }

    /*
     * @return A new NoteListCursor for the given notebook from the given account
     */
    public static NoteListCursor forNotebook(@NonNull final Account2 account, String guid,
                                             boolean linkedNotebook) {
        // Linked notebooks get a LinkedTagList over the linked notes uri. Both branches append the
        // guid as an encoded path segment and load every row with no sort or selection.
        NoteListCursor cursor;
        if (linkedNotebook) {
            cursor = new LinkedTagList(account);
            Uri uri = ScannableUris.LinkedNotes.linkedNotesUri.buildUpon().appendEncodedPath(guid).build();
            cursor.loadAllUris(uri);
        } else {
            cursor = new NoteListCursor(account);
            Uri uri = ScannableUris.Notes.notesUri.buildUpon().appendEncodedPath(guid).build();
            cursor.loadAllUris(uri);
        }
        return cursor;
    }

    /**
     * Column order is the contract for the accessors below: getNotebookGuid reads index 15 only
     * because notebook_guid is the sixteenth entry. Inserting a column anywhere but the end shifts
     * every index, including the two that NotebookProjection appends.
     */
    public static class DefaultProjection implements Projection {

        protected String[] columns = new String[]{
                /*0*/ "guid",
                /*1*/ "title",
                /*2*/ "created",
                /*3*/ "updated",
                /*4*/ "latitude",
                /*5*/ "longitude",
                /*6*/ "altitude",
                /*7*/ "usn",
                /*8*/ "author",
                /*9*/ "city",
                /*10*/ "country",
                /*11*/ "source",
                /*12*/ "source_url",
                /*13*/ "state",
                /*14*/ "dirty",
                /*15*/ "notebook_guid",
                /*16*/ "content_class",
                /*17*/ "content_length",
                /*18*/ "content_hash",
                /*19*/ "cached",
                /*20*/ "task_due_date",
                /*21*/ "task_complete_date",
                /*22*/ "task_date",
                /*23*/ "state_mask",
                /*24*/ "titleQuality",
                /*25*/ "note_restrictions",
                /*26*/ "thumbnail_mime",
                /*27*/ "resource_count",
                /*28*/ "has_multiple_mime_types",
                /*29*/ "thumbnail_usn",
                /*30*/ "snippet",
                /*31*/ "res_guid",
                /*32*/ "bit_mask",
                /*33*/ "source_app",
        };

        @Override
        public String[] getColumns() {
            return columns;
        }
    }

    public interface Projection {
        String[] getColumns();
    }

    /**
     * Copies the 34 default columns and appends notebook_name at index 34 and notebook_str_grp at
     * index 35; getNotebookName and getDefaultTitle read index 34.
     */
    public static class NotebookProjection extends DefaultProjection {

        public NotebookProjection() {
            super();
            String[] newColumns = new String[columns.length + 2];
            System.arraycopy(columns, 0, newColumns, 0, columns.length);
            newColumns[columns.length] = "notebook_name";
            newColumns[columns.length + 1] = "notebook_str_grp";
            columns = newColumns;
        }

    }

    /**
     * One section of the list: rows startOffset through startOffset + itemCount - 1 of the cursor
     * (of the composite cursor once buildGroupList has shifted the offsets), shown under title.
     */
    public class NoteGroup extends BaseGroupItem {

        public String title;
        public int startOffset = -1;
        public int itemCount = 0;

        public int rawPosition = 0;
        public int index; // position in the group list

        // 0: regular note group, 1: header note group.
        public int flags = 0;

        public boolean isReminderGroup;
        public boolean isTaskGroup; //true if the arrangement is by due date, not task date

        public NoteGroup(String title, int startOffset, int count, final int flags) {
            this(title, startOffset, count);
            this.flags = flags;
        }

        public NoteGroup(String title, int startOffset, int count) {
            this.title = title;
            this.startOffset = startOffset;
            this.itemCount = count;
        }

        // sort by start offset plus index
        @Override
        public int compareTo(BaseGroupItem another) {
            // A null argument or one that is not a NoteGroup compares as equal. Example:
            // startOffset 5 with index 1 against startOffset 3 with index 2 gives 6 - 5 = 1, so
            // the first one sorts after.
            if ((another == null) || !(another instanceof NoteGroup)) {
                return 0;
            } else {
                return this.startOffset + this.index - (((NoteGroup) another).startOffset + ((NoteGroup) another).index);
            }
        }

        public boolean isHeader() {
            return flags == 1;
        }

        @Override
        public String toString() {
            return "title=" +
                    title + " " +
                    "startOffset=" + startOffset + " " +
                    "itemCount=" + itemCount + " " +
                    "rawPosition=" + rawPosition + " " +
                    "index=" + index;
        }
    }

    /**
     * Overridable, and runs during construction; tagsUri is not set here.
     */
    protected void initUris() {
        notesUri = ScannableUris.Notes.notesUri;
        resourcesUri = ScannableUris.Resources2.uri;
        linkedNotesUri = ScannableUris.LinkedNotes.linkedNotesUri;
    }

    /**
     * True while in chunk mode and more chunks may be available.
     */
    private boolean isChunkMode() {
        return (mode == 1) && hasMoreChunks;
    }

    /**
     * In chunk mode, rounds the position up to the next multiple of 1000 (at least 1000).
     *
     * @param bottomPos ListView report only the bottom position to user
     * @return the page size to load.
     */
    protected int pageSizeFor(int bottomPos) {
        int pageSize = bottomPos;
        if (mode == 1) {
            // Example: 2350 leaves remainder 350, giving (2 + 1) * 1000 = 3000; 2000 leaves 0,
            // giving max(2000, 1000) = 2000; the -1 passed by isEmptyAll leaves -1, giving max(-1,
            // 1000) = 1000. Outside chunk mode the position is returned unchanged, and
            // queryInSegments then drops the cap.
            int remainder = bottomPos % 1000;
            if (remainder > 0) {
                pageSize = ((bottomPos / 1000) + 1) * 1000;
            } else {
                pageSize = Math.max(bottomPos, 1000);
            }
        }

        return pageSize;
    }

    /**
     * In chunk mode returns the actual limit passed to the client provider.
     * Otherwise always returns a very big limit.
     */
    protected int chunkLimit(int pageSize) {
        // Example: in chunk mode pageSize 3000 gives limit 3000, so a single page can fill the
        // whole cap. A pageSize of 0 (as requeryInBackground passes), a pageSize of 100000 or
        // more, or any call outside chunk mode gives 100000.
        int resultLimit = (mode == 1) && pageSize > 0 && pageSize < 100000 ? pageSize :
                100000;
        return resultLimit;
    }

    /**
     * @return the raw count, maybe less than {@link #getCount()} in chunk mode
     */
    private int superCount() {
        // Calls BaseCursorList.getCount directly, so this skips both cachedCount and the summing
        // over helpers.
        return super.getCount();
    }

    /**
     * An open cursor wins: its row count is returned whatever source is passed. Only when the
     * cursor is missing, closed or throws does it run a count query on notesUri/count with the
     * source's selection. Any failure of that query gives 0.
     */
    private int countBySource(ListOptions source) {
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception ex) {
                LOG.error("getCount() failed mCursor: ", ex);
            }
        }

        Uri uri = notesUri.buildUpon().appendPath("count").build();

        try {
            ProviderQueries.UriQueryBuilder builder = ProviderQueries.uriQuery(uri);
            if (source != null) {
                builder.setSelection(source.getSelection());
            }
            return builder
                    .buildFor(account)
                    .first(CursorMapper.INTEGER_MAPPER)
                    .orElse(0);

        } catch (Exception ex) {
            LOG.error("getCountBySql() : failed ", ex);
            return 0;
        }
    }

    /**
     * Passes a null source, so any fallback count query runs with no selection.
     */
    public int getTotalCount() {
        return getCountForSource(null);
    }

    /**
     * Composite cursors sum each helper's count; each helper uses its own open cursor when it has
     * one.
     */
    public int getCountForSource(ListOptions source) {
        if (helpers != null) {
            int count = 0;
            for (NoteListCursor helper : helpers) {
                count += helper.countBySource(source);
            }
            return count;
        } else {
            return countBySource(source);
        }
    }

    /**
     * True if any helper, or this cursor when it is not composite, is in chunk mode with chunks
     * left. fixGroupCounts uses this to trim groups instead of requerying.
     */
    public boolean hasChunkedHelper() {
        if (helpers != null) {
            for (NoteListCursor cursor : helpers) {
                if (cursor.isChunkMode()) {
                    return true;
                }
            }
            return false;
        } else {
            return isChunkMode();
        }
    }

    /**
     * Keeps each group's index equal to its position in the list; compareTo and the group list
     * positions rely on that.
     */
    private void addGroup(ArrayList<NoteGroup> groups, NoteGroup group) {
        groups.add(group);
        groups.get(groups.size() - 1).index = groups.size() - 1;
    }

    /**
     * Builds at most a due-today group and an upcoming group from the time column of the notes
     * cursor. Rows before the first row past 23:59:59 today form due today. From that row on,
     * endTime is -1, so the inner loop never splits again and every remaining row joins upcoming.
     */
    private ArrayList<NoteGroup> buildTimeGroups(int timeIndex) {
        ArrayList<NoteGroup> groups = new ArrayList<NoteGroup>();

        int count = cursor.getCount();
        cursor.moveToFirst();
        // Reuses the shared calendar, set to 23:59:59 today; the milliseconds keep the value taken
        // from the current time.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        long endTime = calendar.getTimeInMillis();
        String label;
        // Example with 5 rows timed today, today, later, today, later: i = 0 starts due today, the
        // inner loop stops at row 2, giving itemCount 2 and stepping i back to 1; the outer i++
        // moves to row 2, which starts upcoming, and that group takes rows 2 to 4 (3 rows).
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            if (cursor.getLong(timeIndex) <= endTime) {
                label = context.getString(R.string.reminder_group_due_today);
            } else {
                label = context.getString(R.string.reminder_group_upcoming);
                endTime = -1;
            }
            NoteGroup nextGroup = new NoteGroup(label, i, 0);
            // The inner loop advances i. On the first row past endTime it closes the group and
            // steps i back, so that the outer loop's i++ lands on that row again.
            while (++i < count) {
                cursor.moveToPosition(i);
                if (endTime > 0 && cursor.getLong(timeIndex) > endTime) {
                    nextGroup.itemCount = i - nextGroup.startOffset;
                    addGroup(groups, nextGroup);
                    i--;
                    break;
                }
            }
            // itemCount still 0 means the inner loop ran to the end without a split, so the group
            // takes every row from startOffset to count.
            if (nextGroup.itemCount == 0) {
                nextGroup.itemCount = i - nextGroup.startOffset;
                addGroup(groups, nextGroup);
            }
        }

        return groups;
    }

    /**
     * Each group-by row gives a key in column 0 and a count in column 1. Groups are laid end to
     * end, so group n starts at the sum of the counts before it. A null or empty cursor gives no
     * groups.
     */
    private ArrayList<NoteGroup> buildDateGroups(Cursor groupByCursor) {
        ArrayList<NoteGroup> groups = new ArrayList<NoteGroup>();

        if (groupByCursor != null) {
            if (groupByCursor.moveToFirst()) {
                StringBuilder format = new StringBuilder(50);
                Formatter formatter = new Formatter(format, Locale.getDefault());
                // A key of the form Y-M sets YEAR to Y and MONTH to M - 1, because Calendar counts
                // months from 0. After calendar.clear the other fields keep their cleared values,
                // and the title is formatted with the year and without the day.
                Pattern datePattern = Pattern.compile("([0-9]+)-([0-9]+)");
                Matcher m = datePattern.matcher("");
                int pos = 0;
                do {
                    String dateStr = groupByCursor.getString(0);
                    // In a do-while, continue still runs moveToNext. The empty key's count is not
                    // added to pos, so later groups start earlier than the rows they stand for
                    // until fixGroupCounts adjusts the totals.
                    if (TextUtils.isEmpty(dateStr)) {
                        continue;
                    }

                    calendar.clear();
                    try {
                        m.reset(dateStr);
                        m.find();
                        calendar.set(Calendar.YEAR, Integer.parseInt(m.group(1)));
                        calendar.set(Calendar.MONTH, Integer.parseInt(m.group(2)) - 1);
                        dateStr = DisplayUtils.formatDateRange(context, formatter, format, calendar.getTime().getTime(),
                                DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NO_MONTH_DAY);
                    } catch (Exception e) {
                        LOG.error("error while setting time or fetching formatted time", e);
                        dateStr = groupByCursor.getString(0);
                    }
                    int count = groupByCursor.getInt(1);
                    NoteGroup nextGroup = new NoteGroup(dateStr, pos, count);
                    addGroup(groups, nextGroup);
                    pos += count;
                } while (groupByCursor.moveToNext());
            }
        }

        return groups;
    }

    /**
     * Same layout as buildDateGroups, with the key used directly as the title and an empty key
     * replaced by noTitleStr. It needs a non-null cursor; a null one throws, and buildGroups'
     * catch then returns an empty list.
     */
    private ArrayList<NoteGroup> buildTitleGroups(Cursor groupByCursor, String noTitleStr) {
        ArrayList<NoteGroup> groups = new ArrayList<>();
        if (groupByCursor.moveToFirst()) {
            int pos = 0;
            do {
                String title = groupByCursor.getString(0);
                if (TextUtils.isEmpty(title)) {
                    title = noTitleStr;
                }
                int count = groupByCursor.getInt(1);
                NoteGroup nextGroup = new NoteGroup(title, pos, count);
                addGroup(groups, nextGroup);
                pos += count;
            } while (groupByCursor.moveToNext());
        }

        return groups;
    }

    /**
     * An empty cursor gives no groups here, while buildNamedGroup adds one group even when there
     * are no rows.
     */
    private ArrayList<NoteGroup> buildSingleGroup(String title) {
        ArrayList<NoteGroup> groups = new ArrayList<>();
        int count = cursor.getCount();
        if (count > 0) {
            NoteGroup nextGroup = new NoteGroup(title, 0, cursor.getCount());
            groups.add(nextGroup);
        }

        return groups;
    }

    private ArrayList<NoteGroup> buildNamedGroup(String title) {
        ArrayList<NoteGroup> groups = new ArrayList<NoteGroup>();
        NoteGroup nextGroup = new NoteGroup(title, 0, cursor.getCount());
        addGroup(groups, nextGroup);

        return groups;
    }

    /**
     * The size sort gets one group titled from a string resource; rows keep the order of the notes
     * query.
     */
    private ArrayList<NoteGroup> buildSizeGroups() {
        ArrayList<NoteGroup> groups = new ArrayList<NoteGroup>();
        NoteGroup nextGroup = new NoteGroup(context.getString(R.string.note_list_group_by_size), 0, cursor.getCount());
        addGroup(groups, nextGroup);

        return groups;
    }

    /**
     * Cuts the groups so that their counts add up to getCount(). It subtracts each group's count
     * in turn, and at the group where the remainder reaches zero or below, it shrinks that group
     * and drops the ones after it. Example: 25 rows and groups of 10, 10 and 10 leave 15, 5 and
     * -5, so the third group becomes 10 - 5 = 5. Totals that are too small are left unchanged.
     */
    private List<NoteGroup> trimGroups(List<NoteGroup> groups) {
        int groupListCount = 0;
        int noteCount = getCount();
        for (NoteGroup group : groups) {
            groupListCount++;
            int itemCount = group.itemCount;
            noteCount -= itemCount;
            if (noteCount <= 0) {
                group.itemCount = itemCount + noteCount;
                break;
            }
        }
        if (groupListCount < groups.size()) {
            // subList returns a view backed by the original list, not a separate copy.
            groups = groups.subList(0, groupListCount);
        }

        return groups;
    }

    /**
     * Group counts come from a separate query and can disagree with the notes cursor. A chunked
     * cursor is expected to hold fewer rows, so its groups are trimmed. Otherwise the cursor is
     * requeried once: any extra rows go to the last group, and any surplus group rows are trimmed.
     * Example: 52 rows against groups ending at 50 make the last group 2 larger.
     */
    private List<NoteGroup> fixGroupCounts(List<NoteGroup> groups) {
        if (groups != null && !groups.isEmpty()) {
            int groupCount = getCount();
            NoteGroup lastGroup = groups.get(groups.size() - 1);
            int lastGroupIndex = lastGroup.startOffset + lastGroup.itemCount;
            if (groupCount != lastGroupIndex) {
                if (hasChunkedHelper()) {
                    groups = trimGroups(groups);
                } else {
                    // With updateGroups true, requeryCursor resets cachedCount and requeries
                    // without regrouping, so this cannot recurse back into buildGroupList.
                    requeryCursor(true);
                    groupCount = getCount();
                    if (groupCount != lastGroupIndex) {
                        LOG.warn("Notes and groups cursors are inconsistent!");
                        if (groupCount > lastGroupIndex) {
                            lastGroup.itemCount += groupCount - lastGroupIndex;
                        } else {
                            groups = trimGroups(groups);
                        }
                    }
                }
            }
        }

        return groups;
    }

    /**
     * Runs under the lock that requeryCursor, requeryWithCallback and refreshSync also take. For a
     * composite cursor each helper groups its own rows, and the offsets are shifted by the rows of
     * the helpers before it, so startOffset indexes the composite cursor. Example: helpers of 30
     * and 20 rows move the second helper's group at offset 0 to 30.
     */
    public List<NoteGroup> buildGroupList() {
        synchronized (lock) {
            LOG.debug("groupBy - start");
            if (helpers != null) {
                List<NoteGroup> groups = new ArrayList<NoteGroup>();
                int cursorStart = 0;
                for (NoteListCursor h : helpers) {
                    List<NoteGroup> helperGroups = h.buildGroups();
                    // The first helper's offsets already start at 0, so only later helpers need
                    // the shift.
                    if (cursorStart > 0) {
                        for (NoteGroup g : helperGroups) {
                            g.startOffset += cursorStart;
                        }
                    }
                    groups.addAll(helperGroups);
                    cursorStart += h.getCount();
                }
                // Rebuilt only on this composite path, and only inside helpers with a task filter;
                // any drag edits made to the reminder cache are discarded.
                rebuildReminderCache();
                LOG.debug("groupBy - end");
                return groups;
            }
            return buildGroups();
        }
    }

    /**
     * Returns an empty list without a context or cursor. Otherwise it picks a builder by sort
     * order; the group-by cursor is closed in finally on every path, including the early default
     * return. An exception is logged, and whatever groups held at that point (often the empty
     * list) is returned.
     */
    private List<NoteGroup> buildGroups() {
        List<NoteGroup> groups = new ArrayList<>();

        if (context == null || cursor == null) {
            return groups;
        }
        if (singleGroup) {
            return buildNamedGroup("SingleGroup");
        }
        synchronized (lock) {
            Cursor groupByCursor = null;
            try {
                NoteQuery noteQuery = null;
                if (source instanceof NoteQuery) {
                    noteQuery = (NoteQuery) source;
                }
                // Passing whether this is a LinkedTagList lets NoteSortHelper choose the grouping
                // for the linked tables.
                groupByCursor = SortOrder.getGroupByCursor(account, notesUri, noteQuery, this instanceof LinkedTagList, sortOrder);
                Resources res = context.getResources();
                switch (sortOrder) {
                    case BY_TITLE_AZ:
                        groups = buildTitleGroups(groupByCursor, res.getString(R.string.note_list_group_untitled));
                        break;
                    case BY_DATE_CREATED_19:
                    case BY_DATE_CREATED_91:
                        groups = buildDateGroups(groupByCursor);
                        break;
                    case BY_DATE_UPDATED_19:
                    case BY_DATE_UPDATED_91:
                        groups = buildDateGroups(groupByCursor);
                        break;
                    case BY_NOTEBOOK_AZ:
                        groups = buildTitleGroups(groupByCursor, res.getString(R.string.unknown_notebook_name));

                        if (groups != null && groups.isEmpty() == false && context != null) {
                            // Notebook groups whose title equals the stored preference value are
                            // renamed with a string resource; an empty value renames nothing.
                            String localNoteMode = getAccount().getNotebookProvider().getPrefs().getValue("");
                            if (!TextUtils.isEmpty(localNoteMode)) {
                                for (NoteGroup g : groups) {
                                    if (TextUtils.equals(localNoteMode, g.title)) {
                                        g.title = context.getString(R.string.co_space_group_title);
                                    }
                                }
                            }
                        }

                        break;
                    case BY_REMINDER_NOTEBOOK:
                        groups = buildTitleGroups(groupByCursor, res.getString(R.string.unknown_notebook_name));
                        if (groups != null) {
                            for (NoteGroup g : groups) {
                                g.isReminderGroup = true;
                            }
                        }
                        break;
                    case BY_TASK_DUE_DATE_19:
                        // Index 20 is task_due_date in DefaultProjection, so rows split by their
                        // due time.
                        groups = buildTimeGroups(20);
                        if (groups != null) {
                            for (NoteGroup g : groups) {
                                g.isReminderGroup = true;
                                g.isTaskGroup = true;
                            }
                        }
                        break;
                    case BY_TASK_DATE_19:
                        groups = buildSingleGroup(res.getString(R.string.note_list_group_tasks));
                        if (groups != null) {
                            for (NoteGroup g : groups) {
                                g.isReminderGroup = true;
                            }
                        }
                        break;
                    case BY_NOTE_SIZE:
                        groups = buildSizeGroups();
                        break;
                    // Any other sort, such as BY_REMINDER_DATE_SECTIONS, gets one untitled group
                    // over every row, returned before fixGroupCounts runs.
                    default:
                        return buildNamedGroup("");
                }

                groups = fixGroupCounts(groups);
            } catch (Exception ex) {
                LOG.error("Failed to groupBy", ex);
            } finally {
                if (groupByCursor != null) {
                    groupByCursor.close();
                }
            }
        }

        return groups;
    }

    /**
     * Replaces the field with a new list, so a list taken from getGroups earlier no longer
     * reflects the cursor.
     */
    public void regroup() {
        System.currentTimeMillis();
        groups = buildGroupList();
    }

    /**
     * Resets each entry so that slot i points at row i with no overriding order (-1), which drops
     * earlier swaps and shifts. Composite cursors rebuild only helpers with a task filter.
     */
    private void rebuildReminderCache() {
        if (helpers != null) {
            for (NoteListCursor helper : helpers) {
                ListOptions source = helper.source;
                if (source != null && source instanceof NoteQuery &&
                        ((NoteQuery) source).hasTaskFilter()) {
                    helper.rebuildReminderCache();
                }
            }
        } else {
            int count = getCount();
            reminderCache = new ArrayList<ReminderCacheEntry>();
            for (int i = 0; i < count; i++) {
                reminderCache.add(new ReminderCacheEntry(i));
            }
        }
    }

    /**
     * Clears cachedCount and requeries the cursor under the lock. When the requery succeeds and
     * updateGroups is false, it regroups and notifies the listener. A missing or closed cursor, or
     * one that is now empty, returns false even if requery itself succeeded.
     */
    private boolean requeryCursor(boolean updateGroups) {
        cachedCount = -1;
        if (cursor != null && !cursor.isClosed()) {
            synchronized (lock) {
                boolean result = cursor.requery();
                if (result && !updateGroups) {
                    regroup();
                    if (listener != null) {
                        listener.onAdapterDataChanged(this);
                    }
                }

                if (cursor.getCount() == 0) {
                    return false;
                }
                return result;
            }
        } else {
            return false;
        }
    }

    /**
     * Once a helper fails, !result short-circuits, so later helpers are not requeried; the result
     * is true only if every helper was requeried successfully.
     */
    public boolean requeryAll() {
        if (helpers != null) {
            boolean result = true;
            for (NoteListCursor helper : helpers) {
                if (!result || !helper.requeryCursor(false)) {
                    result = false;
                }
            }
            return result;
        } else {
            return requeryCursor(false);
        }
    }

    /*
     * Requeries chunked cursors and posts the listener callback to the handler.
     */
    public boolean requeryWithCallback(final Handler handler) {
        synchronized (lock) {
            // In a composite cursor only helpers in chunk mode are requeried, and result is the
            // AND of their results. With none chunked it stays true, so the cursor still regroups
            // and posts onNextChunk2.
            boolean result = true;
            if (helpers != null) {
                for (NoteListCursor helper : helpers) {
                    if (helper.hasChunkedHelper()) {
                        result &= helper.requeryInBackground(handler);
                    }
                }
            } else {
                result = requeryInBackground(handler);
            }
            if (result) {
                cachedCount = -1;
                regroup();
                // Runs on the handler's thread. A cursor swap posted by requeryInBackground was
                // queued earlier on the same handler, so it runs before this callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onNextChunk2(NoteListCursor.this);
                        }
                    }
                });
            }
            return result;
        }
    }

    /**
     * Does anything only with a handler and a listener, in chunk mode, and with a current cursor.
     * It reloads the recorded chunk query in full, with limit 100000 and no cap. When the fresh
     * count is positive and differs from the old count, it ends chunk mode and posts a swap to the
     * handler thread; otherwise it closes the fresh cursor and returns false.
     */
    private boolean requeryInBackground(final Handler handler) {
        if (handler != null && listener != null) {
            if (!isChunkMode()) {
                return false;
            }

            final Cursor oldCursor = cursor;
            if (oldCursor != null) {
                final int rawCount = oldCursor.getCount();
                final Cursor fresh = queryInSegments(queryUri,
                        projection.getColumns(), NoteSortHelper.getSortString2(effectiveSortOrder(), this instanceof LinkedTagList),
                        selection, selectionArgs, 0, chunkLimit(0), 0);
                if (fresh != null) {
                    int freshCount = fresh.getCount();
                    if (freshCount > 0 && freshCount != rawCount) {
                        // queryInSegments has just set hasMoreChunks back to true, because no cap
                        // was given, so it is cleared here after the full load.
                        hasMoreChunks = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cursor = fresh;
                                cachedCount = cursor.getCount();
                                oldCursor.close();
                            }
                        });
                        return true;
                    }
                    fresh.close();
                }
            }
        }
        return false;
    }

    /**
     * Same short-circuit as requeryAll: after the first failure, later helpers are not filtered.
     */
    private boolean applyFilterAll(@NonNull final SortOrder sortOrder, final ListOptions source, int groupIndex) {
        if (helpers != null) {
            boolean result = true;
            for (NoteListCursor helper : helpers) {
                if (!result || !helper.applyFilter(sortOrder, source, groupIndex)) {
                    result = false;
                }
            }
            return result;
        } else {
            return applyFilter(sortOrder, source, groupIndex);
        }
    }

    /**
     * Apply the filter.
     *
     * @param newSortOrder sort order
     * @param source       used to build the query uri and the where clause.
     */
    private boolean applyFilter(@NonNull final SortOrder newSortOrder, final ListOptions source, int groupIndex) {
        // Stores the sort, picks the columns, takes the uri and selection from the source, and
        // replaces cursor with a query capped at pageSizeFor(groupIndex). Returns false when
        // queryInSegments gave null, for example after an interruption or a close.
        sortOrder = newSortOrder;

        String[] columns;
        // NoteQuery sources of the type tested here, or linked ones, read the linked projection;
        // everything else gets createProjection with the effective sort.
        if (source instanceof NoteQuery && (((NoteQuery) source).getType() == 9
                || ((NoteQuery) source).isLinked())) {
            projection = new LinkedTagList.LinkedTagProjection();
            columns = projection.getColumns();
        } else {
            projection = createProjection(effectiveSortOrder(), source);
            columns = projection.getColumns();
        }

        Uri uri = notesUri;
        String selection = null;
        String[] selectionArgs = null;
        if (source != null) {
            String customUri = source.getUri();
            uri = TextUtils.isEmpty(customUri) ? uri : Uri.parse(customUri);
            selection = source.getSelection();
        }

        // In chunk mode groupIndex is a list position rounded up to a page; outside chunk mode
        // queryInSegments drops this cap and pages through every row.
        final int pageSize = pageSizeFor(groupIndex);
        cursor = queryInSegments(uri, columns, NoteSortHelper.getSortString2(effectiveSortOrder(), this instanceof LinkedTagList),
                selection, selectionArgs, 0, chunkLimit(pageSize), pageSize);

        return cursor != null;
    }


    /**
     * Load the uri one segment at a time.
     *
     * @param uri           The uri to load
     * @param projection    The columns to include in the query
     * @param sortOrder     The sort order, {@link #effectiveSortOrder()}
     * @param selection
     * @param selectionArgs
     * @param offset        start index.
     * @param limit         the "limit" param of each data request.
     * @param maxLimit      the limit of rows in total. it only works in chunk mode.
     * @return A single cursor of the given uri
     */
    protected Cursor queryInSegments(Uri uri, String[] projection,
                                     String sortOrder, String selection, String[] selectionArgs, int offset, int limit, int maxLimit) {
        LOG.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit);

        // Without chunk mode there is no cap, so every row loads in pages of limit.
        if (mode != 1 && maxLimit > 0) {
            LOG.warn("You can't cap the query if you're not using MODE_CHUNK. Removing the cap.");
            maxLimit = 0;
        }

        // Queries outside chunk mode leave the previously recorded values untouched.
        if (mode == 1) {
            this.queryUri = uri;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
        }

        ArrayList<Cursor> cursors = new ArrayList<>();
        long start = System.currentTimeMillis();
        Cursor result = null;
        Cursor nextCursor = null;
        boolean shouldQueryMore = true;
        try {
            // Each pass asks for limit rows from offset through uri parameters, and offset grows
            // by the rows received; paging continues while pages come back full and no cap was
            // reached. Example: limit 100000 with 250000 rows gives pages of 100000, 100000 and
            // 50000. In chunk mode with limit and cap 3000, a full page stops at the cap, and a
            // 1200-row page ends chunk mode.
            do {
                Uri.Builder substituteUri = uri.buildUpon();
                substituteUri.appendQueryParameter("limit", Integer.toString(limit));
                if (offset != 0) {
                    substituteUri.appendQueryParameter("offset", Integer.toString(offset));
                }
                nextCursor = account.getTagProvider().query(substituteUri.build(), projection, selection, selectionArgs, sortOrder);
                if (nextCursor == null) {
                    shouldQueryMore = false;
                } else {
                    int nextCount = nextCursor.getCount();
                    offset += nextCount;
                    cursors.add(nextCursor);

                    // Example for a cap of 3000: an offset of 1200 is below it, so every row is
                    // loaded; an offset of 3000 reaches it, so more rows may exist and paging
                    // stops here.
                    if (maxLimit > 0) {
                        if (offset < maxLimit) {
                            // fewer rows than the cap: nothing more to load
                            hasMoreChunks = false;
                        } else {
                            hasMoreChunks = true;
                            shouldQueryMore = false;
                        }
                    } else {
                        hasMoreChunks = true;
                    }

                    // see if we need to query yet again
                    shouldQueryMore = shouldQueryMore && nextCount == limit;
                }

                // allow bailing of long running requests
                if (Thread.interrupted() || closed) {
                    // Checked after every page; an interruption or a close discards all pages and
                    // returns null. Thread.interrupted also clears the thread's interrupt flag.
                    throw new Exception("break");
                }
            } while (shouldQueryMore);

            // combine all the cursors into a single cursor
            if (cursors.size() > 1) {
                // MergeCursor shows the pages as one cursor. With one page it is returned
                // directly, and a first query that returns null leaves the result null.
                result = new MergeCursor(cursors.toArray(new Cursor[cursors.size()]));
            } else {
                result = nextCursor;
            }

        } catch (Exception e) {
            // The "break" message marks the deliberate bail-out, so only other failures are
            // logged. Every page cursor is closed either way, and null is returned.
            if (!"break".equals(e.getMessage())) {
                LOG.error("createList()::error=", e);
            }
            if (nextCursor != null) {
                nextCursor.close();
            }

            for (Cursor c : cursors) {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            }
        }
        LOG.debug("queryInSegments uri: " + uri + " maxLimit: " + maxLimit + " time: " + (System.currentTimeMillis() - start) + "ms cursors: " + cursors.size());
        return result;
    }

    /**
     * A composite close closes only its helpers; each helper's closeAll marks it closed, which
     * also stops any paging in progress in that helper.
     */
    @Override
    public void close() {
        if (helpers != null) {
            for (NoteListCursor helper : helpers) {
                helper.closeAll();
            }
        } else {
            closeAll();
        }
    }

    /**
     * closed is set first, so a queryInSegments running on this cursor bails out at its next
     * check.
     */
    private void closeAll() {
        closed = true;
        super.close();
        groups = null;
        cachedCount = -1;
    }

    /**
     * A composite release releases only its helpers. releaseAll does not set closed, so paging
     * that is already running is not stopped.
     */
    @Override
    public void release() {
        if (helpers != null) {
            for (NoteListCursor helper : helpers) {
                helper.releaseAll();
            }
        } else {
            releaseAll();
        }
    }

    private void releaseAll() {
        super.release();
        groups = null;
        cachedCount = -1;
    }

    /**
     * A composite cursor gives the same listener to each helper and keeps it itself, so requeries
     * in helpers and in the composite notify one listener.
     */
    @Override
    public void setListener(Listener listener) {
        if (helpers != null) {
            for (NoteListCursor helper : helpers) {
                helper.setListener(listener);
            }
            super.setListener(listener);
        } else {
            super.setListener(listener);
        }
    }

    /**
     * Overridable hook used by applyFilter and loadUri; the base version ignores source.
     */
    protected @NonNull
    Projection createProjection(SortOrder sortOrder, ListOptions source) {
        return SortOrder.getProjection(sortOrder);
    }

    /**
     * A composite cursor reports closed as soon as any helper is closed; an empty helper list
     * gives false.
     */
    @Override
    public boolean isClosed() {
        if (helpers != null) {
            boolean result = false;
            for (NoteListCursor helper : helpers) {
                result = helper.isClosed();
                if (result) {
                    break;
                }
            }
            return result;
        } else {
            return super.isClosed();
        }
    }

    /**
     * Stays cached until something resets cachedCount to -1; a composite count is the sum of the
     * helpers' own cached counts.
     */
    @Override
    public int getCount() {
        if (cachedCount != -1) {
            return cachedCount;
        }
        if (helpers != null) {
            int count = 0;
            for (BaseCursorList helper : helpers) {
                count += helper.getCount();
            }
            cachedCount = count;
        } else {
            cachedCount = super.getCount();
        }
        return cachedCount;
    }

    /**
     * Composite reads map the position to a helper and an offset. A position past every helper
     * gives -1 here, -1L from getLong, and null from getString, getBlob and getText.
     */
    @Override
    public int getInt(int position, int column) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                return helperPos.helper.getInt(helperPos.offset, column);
            }
            return -1;
        }
        return super.getInt(position, column);
    }

    @Override
    public long getLong(int position, int column) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                return helperPos.helper.getLong(helperPos.offset, column);
            }
            return -1L;
        }
        return super.getLong(position, column);
    }

    /**
     * Unlike the other readers, a position outside every helper throws IllegalArgumentException
     * instead of returning a sentinel.
     */
    @Override
    public Double getNullableDouble(int position, int column) {
        if (helpers == null) {
            return super.getNullableDouble(position, column);
        }
        HelperPosition helperPos = findHelper(position);
        if (helperPos == null) {
            throw new IllegalArgumentException("Could not find helper for position " + position);
        }
        return helperPos.helper.getNullableDouble(helperPos.offset, column);
    }

    @Override
    public String getString(int position, int column) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                return helperPos.helper.getString(helperPos.offset, column);
            }
            return null;
        }
        return super.getString(position, column);
    }

    @Override
    public byte[] getBlob(int position, int column) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                return helperPos.helper.getBlob(helperPos.offset, column);
            }
            return null;
        }
        return super.getBlob(position, column);
    }

    @Override
    public String getText(int position, int column) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                return helperPos.helper.getText(helperPos.offset, column);
            }
            return null;
        }
        return super.getText(position, column);
    }

    public String getDisplayGuid(int position) {
        return getGuid(position);
    }

    /**
     * position is the row this list slot currently shows; a reminderOrder of -1 means no override,
     * so readers fall back to column 22 of that row.
     */
    private static class ReminderCacheEntry {
        int position;
        long reminderOrder;

        public ReminderCacheEntry(int position) {
            this.position = position;
            reminderOrder = -1;
        }
    }

    /**
     * Maps a list position to the row stored in the reminder cache.
     */
    public int getReminderCachePosition(int position) {
        // The helper's mapped row is moved back into composite coordinates by adding the helper's
        // start (position - offset). Example: for a helper starting at 30, position 32 has offset
        // 2; if that helper's cache maps slot 2 to row 5, the result is 35.
        if (helpers != null) {
            int returnVal = position;
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                returnVal = helperPos.helper.getReminderCachePosition(helperPos.offset) + position - helperPos.offset;
            }
            return returnVal;
        } else {
            // Positions with no cache, or past its end, map to themselves.
            int returnVal = position;
            if (reminderCache != null && position < reminderCache.size()) {
                ReminderCacheEntry entry = reminderCache.get(position);
                if (entry != null) {
                    returnVal = entry.position;
                }
            }
            if (NoteListFragment.DEBUG && returnVal != position) {
                LOG.debug("getReminderCachePosition requested " + position + ", returning " + returnVal);
            }
            return returnVal;
        }
    }

    /**
     * Reminder order for the row, preferring the cached value.
     */
    public long getReminderOrderCached(int position) {
        // Composite positions outside every helper give -1.
        if (helpers != null) {
            long returnVal = -1;
            HelperPosition helperPos = findHelper(position);
            if (helperPos != null) {
                returnVal = helperPos.helper.getReminderOrderCached(helperPos.offset);
            }
            return returnVal;
        } else {
            // Uses the cached order when one is set. Otherwise it reads column 22 of the mapped
            // row, or of the position itself when there is no entry or no cache.
            long returnVal = -1;
            if (reminderCache != null && position < reminderCache.size()) {
                ReminderCacheEntry entry = reminderCache.get(position);
                if (entry == null || entry.reminderOrder == -1) {
                    if (entry != null) {
                        returnVal = getReminderOrder(entry.position);
                    } else {
                        returnVal = getReminderOrder(position);
                    }
                } else {
                    returnVal = entry.reminderOrder;
                    if (NoteListFragment.DEBUG) {
                        LOG.debug("getReminderOrderConsideringCache had cached value for " + position + " of " + returnVal);
                    }
                }
            } else {
                returnVal = getReminderOrder(position);
            }
            return returnVal;
        }
    }

    /**
     * Without helpers, this walks entries start to ending and raises each order to at least
     * minimumGap above the previous one, stopping at the first entry already far enough ahead. The
     * start entry is compared with itself, so it always rises, by twice the gap. Example: gap 10
     * and orders 100, 105, 130 become 120, 130, 140. Either bound outside the cache does nothing.
     */
    public void shiftRemindersDown(int start, int ending, int minimumGap) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(start);
            if (helperPos != null) {
                helperPos.helper.shiftRemindersDown(start, ending, minimumGap);
            }
        } else {
            long previousReminderOrder = -1;
            if (reminderCache != null && start < reminderCache.size()
                    && ending < reminderCache.size()) {
                if (NoteListFragment.DEBUG) {
                    LOG.debug("updateRemindersInCacheDown from " + start + " to " + ending + " with inc " + minimumGap);
                }
                ReminderCacheEntry entry = reminderCache.get(start);
                if (entry.reminderOrder == -1) {
                    previousReminderOrder = getReminderOrder(entry.position);
                } else {
                    previousReminderOrder = entry.reminderOrder;
                }
                // Entries after the first one that already has enough gap keep their order,
                // because the loop breaks there.
                for (int i = start; i <= ending; i++) {
                    // adjust the time but make sure there's gap remaining
                    entry = reminderCache.get(i);
                    long currentReminderOrder = -1;
                    if (entry.reminderOrder == -1) {
                        currentReminderOrder = getReminderOrder(entry.position);
                    } else {
                        currentReminderOrder = entry.reminderOrder;
                    }

                    if (currentReminderOrder - previousReminderOrder < minimumGap) {
                        entry.reminderOrder = previousReminderOrder + minimumGap;
                        if (i == start) {
                            entry.reminderOrder += minimumGap;
                        }
                        previousReminderOrder = entry.reminderOrder;
                    } else {
                        // no gap left to spread the entries out
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without helpers, mirrors shiftRemindersDown, walking from ending back to start. Each entry
     * is raised to at least minimumGap above the entry after it, and the ending entry rises by
     * twice the gap. Example: gap 10 and orders 120, 100, 100 (start to ending) become 130, 120,
     * 100 + 20 = 120 before the first comparison; the walk stops where the gap already holds.
     */
    public void shiftRemindersUp(int start, int ending, int minimumGap) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(start);
            if (helperPos != null) {
                helperPos.helper.shiftRemindersUp(start, ending, minimumGap);
            }
        } else {
            long previousReminderOrder = -1;
            if (reminderCache != null && start < reminderCache.size()
                    && ending < reminderCache.size()) {
                ReminderCacheEntry entry = null;
                if (NoteListFragment.DEBUG) {
                    LOG.debug("updateRemindersInCacheUp from " + start + " to " + ending + " with inc " + minimumGap);
                }
                entry = reminderCache.get(ending);
                if (entry.reminderOrder == -1) {
                    previousReminderOrder = getReminderOrder(entry.position);
                } else {
                    previousReminderOrder = entry.reminderOrder;
                }
                // Walking backwards, previousReminderOrder is the entry just after i, so orders
                // grow toward start.
                for (int i = ending; i >= start; i--) {
                    // adjust the time but make sure there's gap remaining
                    entry = reminderCache.get(i);
                    long currentReminderOrder = -1;
                    if (entry.reminderOrder == -1) {
                        currentReminderOrder = getReminderOrder(entry.position);
                    } else {
                        currentReminderOrder = entry.reminderOrder;
                    }

                    if (currentReminderOrder - previousReminderOrder < minimumGap) {
                        entry.reminderOrder = previousReminderOrder + minimumGap;
                        if (i == ending) {
                            entry.reminderOrder += minimumGap;
                        }
                        previousReminderOrder = entry.reminderOrder;
                    } else {
                        // no gap left to spread the entries out
                        break;
                    }
                }
            }
        }
    }

    /**
     * Without helpers, moves the entry at initialPosition to finalPosition and gives it newOrder,
     * shifting the entries between by one. Example: slots holding rows 0, 1, 2, 3 with 0 moved to
     * 2 become 1, 2, 0, 3. Both positions must lie inside the cache, or nothing changes.
     */
    public void swapReminderOrder(int initialPosition, int finalPosition, long newOrder) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(initialPosition);
            if (helperPos != null) {
                helperPos.helper.swapReminderOrder(initialPosition, finalPosition, newOrder);
            }
        } else {
            if (reminderCache != null &&
                    reminderCache.size() > initialPosition && reminderCache.size() > finalPosition) {
                // move cache entry
                ReminderCacheEntry srcEntry = reminderCache.get(initialPosition);
                if (NoteListFragment.DEBUG) {
                    LOG.debug("swapping from " + initialPosition + " (" + srcEntry.position +
                            ") to " + finalPosition + " with order " + newOrder);
                }
                srcEntry.reminderOrder = newOrder;
                reminderCache.remove(initialPosition);
                reminderCache.add(finalPosition, srcEntry);
            }
        }
    }

    public int getNoteState(int position) {
        return getInt(position, 7);
    }

    public boolean isDirty(int position) {
        return getInt(position, 14) != 0;
    }

    public boolean isLinked(int position) {
        return getInt(position, 19) != 0;
    }

    public boolean isStandalone(int position) {
        return getNoteState(position) == 0
                && isDirty(position);
    }

    /**
     * True when the note at the position is in the trash (its row is no longer active).
     */
    public boolean isDeleted(int position) {
        // The table is chosen from isLinked. A missing row or a failed query gives null, which is
        // not "0", so the result is false.
        return "0".equals(queryNoteValue(position,
                "SELECT is_active FROM " + (isLinked(position) ? "linked_notes" : "notes") + " WHERE guid=?"));
    }

    /**
     * True when the note at the position has a note link (a share key).
     */
    public boolean isNoteLink(int position) {
        return !TextUtils.isEmpty(account.getSearchHelper().getShareKey(getGuidAt(position)));
    }

    /**
     * Summed length of the note's resources, in bytes, as text; null when it has no resources.
     */
    public String getTotalResourceSize(int position) {
        return queryNoteValue(position,
                "SELECT sum(length) FROM " + (isLinked(position) ? "linked_resources" : "resources") + " WHERE note_guid=?");
    }

    /**
     * Targets that check notes against the current account can take only this account's own
     * notes, not notes of a notebook shared by another account.
     */
    public boolean isContentClassAvailable(int position) {
        return !isLinked(position);
    }

    /**
     * First column of the first row of the query, run with the guid of the note at the position;
     * null when there is no row or the query fails.
     */
    private String queryNoteValue(int position, String sql) {
        // Reads the account database directly rather than the provider. The sql must contain
        // exactly one ?, which is bound to getGuidAt(position); that value already goes through
        // the composite position mapping.
        Cursor cursor = null;
        try {
            cursor = account.getDatabaseHelper().getReadableDatabase().rawQuery(sql, new String[]{getGuidAt(position)});
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LOG.error("queryNoteValue failed: " + sql, e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * The base cursor reads the personal tables. effectiveSortOrder, delete, getImageUris and
     * getImageUrisForNote consult this, and a subclass can return true.
     */
    public boolean isLinkedMode() {
        return false;
    }

    /**
     * Raw row count of the active helper, or of this cursor when there are no helpers.
     */
    public int getVisibleCount() {
        // With -1 or a single helper, it counts every helper through getCount; otherwise it takes
        // only the active helper's raw rows, bypassing that helper's cachedCount.
        int count = 0;
        if (helpers != null) {
            if (activeHelperIndex == -1 || helpers.size() == 1) {
                count = getCount();
            } else {
                count = helpers.get(activeHelperIndex).superCount();
            }
        } else {
            count = superCount();
        }

        return count;
    }

    public boolean isTaskOverdue(int position) {
        return getInt(position, 7) > 0;
    }

    public int getNoteLevel(int position) {
        return 0;
    }

    public ContentClass getContentClass(int position) {
        return ContentClass.fromString(getString(position, 16));
    }

    public int getNoteAccess(int position) {
        return getInt(position, 25);
    }

    public int getStateMask(int position) {
        return getInt(position, 23);
    }

    /**
     * Scans helpers whose query has a task filter and returns the guid (column 0) of the first row
     * whose task_complete_date (column 21) is empty. Returns null when there are no helpers or no
     * such row.
     */
    public String findFirstLinkedGuid() {
        if (helpers != null) {
            for (NoteListCursor cursor : helpers) {
                ListOptions source = cursor.source;
                if (source != null && source instanceof NoteQuery &&
                        ((NoteQuery) source).hasTaskFilter()) {
                    for (int i = 0; i < cursor.getCount(); i++) {
                        if (TextUtils.isEmpty(cursor.getString(i, 21))) {
                            return cursor.getString(i, 0);
                        }
                    }
                }
            }
        }
        return null;
    }

    public String getNoteGuid(int position) {
        return getString(position, 0);
    }

    public Account2 getAccount() {
        return account;
    }

    public String getNoteTitle(int position) {
        return getText(position, 1);
    }

    /**
     * Falls back to the title when the formatted updated date is empty; a composite position
     * outside every helper gives null.
     */
    public String getUpdatedText(int position) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            return helperPos != null ? helperPos.helper.getUpdatedText(helperPos.offset) : null;
        }
        String text = getDateString(position, 3);
        return TextUtils.isEmpty(text) ? getNoteTitle(position) : text;
    }

    public String getNoteSubtitle(int position) {
        return getString(position, 11);
    }

    /**
     * Works for both kinds of cursor, because findHelper returns this cursor when it is not
     * composite; the count comes from the search helper for the row's guid under notesUri.
     */
    public int getNoteCount(int position) {
        HelperPosition helperPos = findHelper(position);
        int count = 0;
        if (helperPos != null) {
            count = account.getSearchHelper().countNotes(helperPos.helper.getGuidAt(helperPos.offset), notesUri);
        } else {
            LOG.error("notes helper doesn't exist at position.");
        }
        return count;
    }

    /**
     * Moves the note at the position to the trash: inactive, with its deletion time, and dirty so
     * the change is uploaded (NoteHelper.restoreNote undoes it). Returns the number of notes moved.
     */
    public int delete(int position) {
        HelperPosition helperPos = findHelper(position);
        if (helperPos == null) {
            LOG.error("notes helper doesn't exist at position.");
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("is_active", false);
        values.put("deleted", System.currentTimeMillis());
        values.put("dirty", true);
        // Because of the is_active=1 condition, deleting an already deleted note updates nothing,
        // so the notebook count is not lowered twice. The update targets the helper's row through
        // its offset, while getNotebookGuid below reads through the composite position.
        int deleted = account.getSyncClock().update(
                ScannableUris.getNotesUri(false, helperPos.helper.isLinkedMode()), values,
                "guid=? AND is_active=1", new String[]{helperPos.helper.getGuidAt(helperPos.offset)});
        // The notebook counts its active notes: one moved to the trash leaves its count.
        if (deleted > 0) {
            account.getNotebookProvider().updateNoteCount(getNotebookGuid(position), helperPos.helper.isLinkedMode(), false, deleted);
        }
        return deleted;
    }

    public String getNoteHash(int position) {
        return getString(position, 33);
    }

    public String getNoteWebUrl(int position) {
        return getString(position, 30);
    }

    public NoteRestrictions getNoteStatus(int position) {
        return SharePermissionsMapper.toPermissions(getNoteAccess(position));
    }

    public String getNoteUrl(int position) {
        return getString(position, 26);
    }

    public String getNoteSource(int position) {
        return getString(position, 31);
    }

    public String getNoteOwner(int position) {
        return getString(position, 12);
    }

    /**
     * Column 7 of DefaultProjection.
     */
    public int getUsn(int position) {
        return getInt(position, 7);
    }

    /**
     * Column 12 of DefaultProjection.
     */
    public String getSourceUrl(int position) {
        return getString(position, 12);
    }

    /**
     * Column 26 of DefaultProjection.
     */
    public String getMimeType(int position) {
        return getString(position, 26);
    }

    /**
     * Column 31 of DefaultProjection.
     */
    public String getResourceGuid(int position) {
        return getString(position, 31);
    }

    /**
     * Column 30 of DefaultProjection.
     */
    /**
     * Column 2 (created) of DefaultProjection, formatted with the list's date formatter.
     */
    public String getCreatedDateText(int position) {
        if (helpers != null) {
            HelperPosition helperPos = findHelper(position);
            return helperPos != null ? helperPos.helper.getCreatedDateText(helperPos.offset) : null;
        }
        return getDateString(position, 2);
    }

    public String getSnippet(int position) {
        return getString(position, 30);
    }

    /**
     * Column 34, the notebook_name NotebookProjection appends.
     */
    public String getNotebookName(int position) {
        return getString(position, 34);
    }

    /**
     * Column 17 of DefaultProjection.
     */
    public int getContentLength(int position) {
        return getInt(position, 17);
    }

    public int getNoteFlags(int position) {
        return getInt(position, 32);
    }

    /**
     * Passes city, state and country (columns 9, 13 and 10) in that order.
     */
    public Address getAddress(int position) {
        return new Address(getString(position, 9), getString(position, 13),
                getString(position, 10));
    }

    /**
     * A missing latitude or longitude gives Position.EMPTY; altitude may stay null inside a real
     * Position.
     */
    public Position getPosition(int position) {
        Double lat = getNullableDouble(position, 4);
        Double lng = getNullableDouble(position, 5);
        Double alt = getNullableDouble(position, 6);
        Position p;
        if (lat != null && lng != null) {
            p = new Position(lat, lng, alt);
        } else {
            p = Position.EMPTY;
        }

        return p;
    }

    public String getNotebookGuid(int position) {
        return getString(position, 15);
    }

    /**
     * A guid equal to the literal DEFAULT_GUID shows the localized default notebook name; any
     * other guid shows notebook_name from column 34.
     */
    public String getDefaultTitle(int position) {
        if ("DEFAULT_GUID".equals(getGuid(position))) {
            return context.getString(R.string.default_notebook_display_name);
        }
        return getString(position, 34);
    }

    public String getGuid(int position) {
        return getString(position, 0);
    }
    public long getCreated(int position) {
        return getLong(position, 2);
    }

    public long getUpdated(int position) {
        return getLong(position, 3);
    }

    public byte[] getThumbnail(int position) {
        return getBlob(position, 18);
    }

    public long getReminderTime(int position) {
        return getLong(position, 20);
    }

    public long getReminderDone(int position) {
        return getLong(position, 21);
    }

    public long getReminderOrder(int position) {
        return getLong(position, 22);
    }

    /**
     * Passes columns 22, 20 and 21, in that order, as the order, time and done values.
     */
    public Reminder getReminder(int position) {
        return new Reminder(getReminderOrder(position),
                getReminderTime(position), getReminderDone(position));
    }

    public int getTaskDueDate(int position) {
        return getInt(position, 17);
    }

    /**
     * Returns an empty string for a time of zero or less, and also when reading or formatting
     * throws.
     */
    public String getReminderDateString(int position) {
        String result = "";
        try {
            long reminderTime = getReminderTime(position);
            if (reminderTime > 0) {
                result = ReminderUtil.formatReminderDate(Evernote.getAppContext(), new Date(reminderTime));
            }
        } catch (Exception e) {
            LOG.error("getDateStringReminder::", e);
        }
        return result;
    }

    @Override
    public String getGuidAt(int position) {
        return getString(position, 0);
    }

    @Override
    public String getTitle(int position) {
        return getString(position, 1);
    }

    /**
     * LinkedTagList cursors are never selectable; other rows are selectable only when
     * note_restrictions (column 25) is 0.
     */
    public boolean isSelectable(int position) {
        return !(this instanceof LinkedTagList) && getNoteAccess(position) == 0;
    }

    /**
     * A null mapping from SharePermissionsMapper counts as no restriction, so updating is allowed.
     */
    public boolean canUpdateContent(int position) {
        NoteRestrictions restrictions = getNoteStatus(position);
        return restrictions == null || !restrictions.isNoUpdateContent();
    }

    public boolean canUpdateTitle(int position) {
        NoteRestrictions restrictions = getNoteStatus(position);
        return restrictions == null || !restrictions.isNoUpdateTitle();
    }

    /**
     * Returns the tag names of the note at the given position; an empty list on failure.
     */
    public ArrayList<String> getTags2(int position) {
        return loadTags(getGuidAt(position), null);
    }

    /**
     * Queries notesUri/<guid>/tags for tag names, sorted case-insensitively with localized
     * collation. The guid is appended as an encoded path, and any failure gives an empty list.
     */
    public ArrayList<String> loadTags(String guid, String linkedNotebookGuid) {
        Uri uri = notesUri.buildUpon()
                .appendEncodedPath(guid)
                .appendPath("tags")
                .build();

        try {
            return ProviderQueries.uriQuery(uri)
                    .setProjection("name")
                    .setSortOrder(" UPPER (name) COLLATE LOCALIZED ASC")
                    .buildFor(account)
                    .collectInto(CursorMapper.STRING_MAPPER, new ArrayList<>());
        } catch (Exception e) {
            LOG.error("getTags() failed to retrieve tags", e);
            return new ArrayList<>(0);
        }
    }

    /**
     * Returns null without a context. Otherwise the owning helper's guid, and whether that helper
     * is a LinkedTagList, decide the lookup.
     */
    public ArrayList<Uri> getImageUrisForNote(int position) {
        if (context == null) {
            return null;
        }
        HelperPosition helperPos = findHelper(position);
        NoteListCursor helper = helperPos.helper;
        return account.getSearchHelper().getResourceUris(helper.getGuidAt(helperPos.offset),
                helper instanceof LinkedTagList);
    }

    /**
     * Read the resource urls in the ENML of the specified note so they can be displayed in
     * proper order.
     *
     * @param position
     * @param filter   - SQLite where clause to filter resources
     */
    public ArrayList<Uri> getImageUris(int position, String filter) {
        // Reads the note's content stream under the edit lock to collect resource hashes in
        // document order. It then queries the helper's resource table for rows with those hashes
        // (and the optional filter) whose mime starts with image/ or video/. Results follow the
        // hash order of the content. Returns null for no stream, no hashes or a read error.
        HelperPosition helperPos = findHelper(position);
        NoteListCursor helper = helperPos.helper;
        Cursor c = null;
        Uri resourceUri = helper.resourcesUri;
        InputStream is = null;
        BufferedReader reader = null;

        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        try {
            EditabilityResult parser = new EditabilityResult();
            String guid = getGuidAt(position);
            List<String> hashes;
            try {
                // The lock covers only opening and parsing the stream; finally unlocks even when
                // parsing throws.
                EditLockManager.getInstance().lockEditing(guid);
                is = account.getNoteProvider().openContentStream(guid, helper.isLinkedMode());
                if (is == null) {
                    return null;
                }
                reader = new BufferedReader(new InputStreamReader(is), 2048);
                hashes = parser.parseResourceHashes(reader);
            } finally {
                EditLockManager.getInstance().unlockEditing2(guid);
            }

            if (hashes != null && hashes.size() != 0) {
                try {
                    is.close();
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            } else {
                return null;
            }

            String hashPlaceholders = AppHelper.buildPlaceholders(hashes);
            HashMap<String, String> imageHashGuidMap = new HashMap<String, String>();
            try {
                // Placeholders are bound to the guid first and then to each hash in order, so
                // queryArgs holds hashes.size() + 1 values.
                String query = "note_guid=? AND lower(hex(hash) ) IN " + hashPlaceholders;

                if (filter != null) {
                    query = query + " AND " + filter;
                }
                String[] queryArgs = new String[hashes.size() + 1];
                queryArgs[0] = guid;
                for (int i = 0; i < hashes.size(); i++) {
                    queryArgs[i + 1] = hashes.get(i);
                }
                c = account.getTagProvider().query(resourceUri,
                        null,
                        query,
                        queryArgs,
                        null
                );

                // Query failures are swallowed below, which leaves the map partly filled or empty;
                // the method then returns an empty or short list rather than null.
                String mime;
                if (c != null && c.moveToFirst()) {
                    while (!c.isAfterLast()) {
                        mime = c.getString(c.getColumnIndex("mime"));
                        if (mime != null && (mime.startsWith("image/") ||
                                mime.startsWith("video/"))) {
                            // HashUtil.toHex of the stored hash must equal the parsed hash string
                            // exactly, or the resource is left out of the result.
                            String hashStr = HashUtil.toHex(c.getBlob(c.getColumnIndex("hash")));
                            imageHashGuidMap.put(hashStr, c.getString(c.getColumnIndex("guid")));
                        }
                        c.moveToNext();
                    }
                }
            } catch (Exception ex) {
                // ignore
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // Walks the hashes from the content rather than the map, so the uris come out in the
            // order the note references them.
            for (String hash : hashes) {
                guid = imageHashGuidMap.get(hash);
                if (!TextUtils.isEmpty(guid)) {
                    imageUris.add(ScannableUris.ResourceUris.getResourceUri(account.getId(), helper.isLinkedMode(), guid));
                }
            }
        } catch (IOException e) {
            LOG.error("exception reading resources from ENML", e);
            return null;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ignored) { }
        }
        return imageUris;
    }

    /**
     * Given a list item position, first search the resources table for a resource from that note
     * with a mime type that matches what we are looking for.
     */
    public boolean hasResourceOfMimeType(int position, Set<String> mimeTypes) {
        // Checks the distinct mime types of the note's resources against the set and stops at the
        // first match. No helper for the position, or any failure, gives false.
        HelperPosition helperPos = findHelper(position);
        if (helperPos == null) {
            return false;
        }

        Cursor c = null;
        Uri resourceUri = helperPos.helper.resourcesUri;
        boolean status = false;

        try {
            String selection = "note_guid=?";
            // DISTINCT is placed inside the projection text, so the provider's SELECT returns each
            // mime type once.
            c = account.getTagProvider().query(resourceUri,
                    new String[] { " DISTINCT mime" },
                    selection,
                    new String[] { getGuidAt(position) },
                    null
            );
            if (c != null && c.moveToFirst()) {
                do {
                    String mime = c.getString(0);
                    if (mimeTypes.contains(mime)) {
                        status = true;
                        break;
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            LOG.error("Error in hasResourceOfMimeType", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return status;
    }

    /**
     * isEmptyAll reruns every filter, and the method returns that result: true when each cursor
     * came back non-null. Groups are then rebuilt under the lock.
     */
    public boolean refreshSync() {
        synchronized (lock) {
            boolean isEmpty = isEmptyAll();
            regroup();
            return isEmpty;
        }
    }

    public boolean isEmptyAll() {
        return isAllFiltered(-1);
    }

    /**
     * A composite cursor has each helper rerun its own filter, and later helpers are skipped after
     * the first failure. Without helpers it calls applyFilter with the stored source and
     * effectiveSortOrder(), which is stored back into sortOrder, so in linked mode BY_NOTE_SIZE
     * stays replaced.
     */
    public boolean isAllFiltered(int groupIndex) {
        if (helpers != null) {
            boolean result = true;
            for (NoteListCursor helper : helpers) {
                if (!result || !helper.isAllFiltered(groupIndex)) {
                    result = false;
                }
            }
            return result;
        }
        return applyFilterAll(effectiveSortOrder(), source, groupIndex);
    }

    /**
     * @return the sort order, with {@link SortOrder#BY_NOTE_SIZE} converted to
     * {@link SortOrder#BY_DATE_UPDATED_91} if {@link #isLinkedMode()} is true
     */
    @NonNull
    protected SortOrder effectiveSortOrder() {
        SortOrder effectiveSortOrder = sortOrder;
        if (isLinkedMode() && sortOrder == SortOrder.BY_NOTE_SIZE) {
            effectiveSortOrder = SortOrder.BY_DATE_UPDATED_91;
            LOG.warn("getSortCriteria - is linked and sorting by size; defaulting to recents");
        }
        return effectiveSortOrder;
    }

    /**
     * Walks the helpers in order, summing their counts, and returns the first helper whose range
     * covers the position with the offset inside it. Example: counts 30 and 20 put position 35 in
     * the second helper at offset 5. A position at or past the total gives null, and a cursor that
     * is not composite maps to itself unchanged.
     */
    public HelperPosition findHelper(int position) {
        if (helpers != null) {
            int offset = 0;
            for (NoteListCursor h : helpers) {
                if (h.getCount() + offset > position) {
                    return new HelperPosition(h, position - offset);
                }
                offset += h.getCount();
            }

            return null;
        }

        return new HelperPosition(this, position);
    }

    /**
     * Moves helpers whose query has a task filter into removedHelpers. This only happens when none
     * are already detached. activeHelperIndex drops by the number removed before it.
     */
    public boolean detachLinked() {
        // Returns false when there are no helpers, helpers are already detached, or no helper has
        // a task filter.
        boolean hasLinked = false;
        if (helpers != null && (removedHelpers == null || removedHelpers.size() == 0)) {
            removedHelpers = new ArrayList<>();
            for (NoteListCursor h : helpers) {
                ListOptions helperSource = (h != null) ? h.source : null;
                if (helperSource != null && helperSource instanceof NoteQuery &&
                        ((NoteQuery) helperSource).hasTaskFilter()) {
                    removedHelpers.add(h);
                    hasLinked = true;
                }
            }
            // Counts with helpers.indexOf before removeAll, because the indices change once
            // helpers are removed.
            int removedBeforeActive = 0;
            for (NoteListCursor h : removedHelpers) {
                if (helpers.indexOf(h) < activeHelperIndex) {
                    removedBeforeActive++;
                }
            }
            helpers.removeAll(removedHelpers);
            activeHelperIndex -= removedBeforeActive;
            cachedCount = -1;
        }
        return hasLinked;
    }

    /**
     * Replaces this cursor's task-filter helpers with all of other's helpers: the task-filter ones
     * are removed, the helpers of other are inserted at the front in their order, and the removed
     * ones are closed. other.helpers must be non-null, and both cursors then share those helper
     * objects.
     */
    public void mergeFrom(NoteListCursor other) {
        if (helpers != null && other != null) {
            List<NoteListCursor> linkedHelpers = new ArrayList<>();
            for (NoteListCursor h : helpers) {
                ListOptions helperSource = h.source;
                if (helperSource != null && helperSource instanceof NoteQuery &&
                        ((NoteQuery) helperSource).hasTaskFilter()) {
                    linkedHelpers.add(h);
                }
            }
            helpers.removeAll(linkedHelpers);
            int i = 0;
            // i keeps other's order while inserting each helper ahead of the helpers that remain.
            for (NoteListCursor otherHelper : other.helpers) {
                helpers.add(i, otherHelper);
                i += 1;
            }
            for (NoteListCursor h : linkedHelpers) {
                h.close();
            }
            cachedCount = -1;
            regroup();
        }
    }

    /**
     * Sums the rows of helpers whose query has a task filter; a cursor without helpers gives 0.
     */
    public int countLinkedNotes() {
        int count = 0;
        if (helpers != null) {
            for (NoteListCursor h : helpers) {
                ListOptions helperSource = h.source;
                if (helperSource != null && helperSource instanceof NoteQuery &&
                        ((NoteQuery) helperSource).hasTaskFilter()) {
                    count += h.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Sums rows, not helpers: the rows of NoteQuery helpers without a task filter. Helpers whose
     * source is not a NoteQuery are left out.
     */
    public int countLinkedHelpers() {
        int count = 0;
        if (helpers != null) {
            for (NoteListCursor h : helpers) {
                ListOptions helperSource = h.source;
                if (helperSource != null && helperSource instanceof NoteQuery &&
                        !((NoteQuery) helperSource).hasTaskFilter()) {
                    count += h.getCount();
                }
            }
        }
        return count;
    }

    /**
     * Puts the detached helpers back at the front, in their detached order rather than at their
     * former places, and shifts activeHelperIndex by their number.
     */
    public boolean reattachLinked() {
        boolean result = false;
        if (removedHelpers != null && helpers != null && removedHelpers.size() > 0) {
            int index = 0;
            for (NoteListCursor h : removedHelpers) {
                helpers.add(index, h);
                index++;
            }
            if (activeHelperIndex != -1) {
                activeHelperIndex += removedHelpers.size();
            }
            removedHelpers = null;
            cachedCount = -1;
            result = true;
        }
        return result;
    }

    /**
     * Inserts one zero-row header group (flags 1) at the front unless one is already there. When
     * groups is null after close or release, nothing happens. The header's index stays 0, and the
     * other groups' indexes are not renumbered.
     */
    public void ensureHeaderGroup() {
        if (groups != null) {
            if (groups.size() > 0 && groups.get(0).isHeader()) {
                return;
            }
            NoteGroup g = new NoteGroup("", 0, 0, 1);
            groups.add(0, g);
        }
    }

    /**
     * Returns the live list, which ensureHeaderGroup and the next regroup change; it can be null
     * after close or release.
     */
    public List<NoteGroup> getGroups() {
        return groups;
    }

    /**
     * Same short-circuit as requeryAll: after the first failed load, later helpers are not loaded.
     */
    public boolean loadAllUris(Uri uri) {
        if (helpers != null) {
            boolean result = true;
            for (NoteListCursor helper : helpers) {
                if (!result || !helper.loadUri(uri)) {
                    result = false;
                }
            }
            return result;
        } else {
            return loadUri(uri);
        }
    }

    /**
     * Loads every row of the uri with no sort or selection, in pages of 100000 and with no cap,
     * using createProjection with no source.
     */
    private boolean loadUri(Uri uri) {
        projection = createProjection(effectiveSortOrder(), null);
        String[] columns = projection.getColumns();

        cursor = queryInSegments(uri, columns, null, null, null, 0, 100000, 0);

        return cursor != null;
    }

    /**
     * Counts the groups whose rawPosition is at or before the position and returns the index of
     * the last of them. Example: rawPositions 0, 10 and 20 give 1 for position 15 and 2 for
     * position 25. A position before the first group, or an empty list, gives -1; a null list
     * gives 0.
     */
    public int findGroupIndex(int position, List<NoteGroup> groups) {
        int i = 0;
        if (groups == null) {
            return 0;
        }

        for (NoteGroup group : groups) {
            if (group.rawPosition > position) {
                i--;
                break;
            }
            i++;
        }
        if (i == groups.size()) {
            i--;
        }

        return i;
    }

    /**
     * Appends the guid under the all-notes uri of the chosen table; forUri then picks the cursor
     * class from that uri.
     */
    public static NoteListCursor forGuid(@NonNull final Account2 account, String guid,
                                         boolean linkedNotebook) {
        Uri uri = linkedNotebook ? ScannableUris.LinkedNotes.allLinkedNotesUri : ScannableUris.Notes.allNotesUri;
        return forUriPath(account, uri, guid);
    }

    /**
     * Linked uris get a LinkedTagList. Returns null when loading produced no cursor, so callers
     * must check for it.
     */
    @Nullable
    public static NoteListCursor forUri(@NonNull final Account2 account, Uri uri) {
        NoteListCursor cursor;

        if (account.getSearchHelper().isLinkedUri(uri)) {
            cursor = new LinkedTagList(account);
        } else {
            cursor = new NoteListCursor(account);
        }

        if (cursor.loadAllUris(uri)) {
            return cursor;
        } else {
            return null;
        }
    }

    /**
     * The path is appended already encoded, so any slashes in it add path segments.
     */
    public static NoteListCursor forUriPath(@NonNull final Account2 account, Uri baseUri, String path) {
        Uri uri = baseUri.buildUpon().appendEncodedPath(path).build();
        return NoteListCursor.forUri(account, uri);
    }

    /**
     * helper is the cursor that owns the row, and offset is the row index within it; for a cursor
     * that is not composite, helper is that cursor and offset is the position itself.
     */
    public class HelperPosition {
        public NoteListCursor helper;
        public int offset;

        public HelperPosition(NoteListCursor h, int offset) {
            this.helper = h;
            this.offset = offset;
        }
    }
}
