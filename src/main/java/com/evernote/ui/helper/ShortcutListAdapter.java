/*
 * Reads shortcut rows from the account's provider through a cursor and turns each row into an
 * Intent that opens the shortcut's target: a note, notebook, tag, stack, trash or saved search.
 * createList must run first, because every column accessor reads the inherited cursor by fixed
 * column index at a given position. createShortcutIntent reads the type column and dispatches to
 * one builder per type, and each builder consults linked and business state derived from other
 * columns. groupItems walks the same cursor to build display groups: it drops trash rows, filters
 * rows by business state and folds consecutive rows of one stack into a single head item.
 */
package com.evernote.ui.helper;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.Account2;
import com.evernote.publicinterface.ScannableUris;
import com.evernote.util.ServiceLocator;
import com.obnevio.notebookstack.NotebookStackActivity;
import logging2.TagLogger;
import model.codes.SharePrivilege;
import app.notes.nav.CeNavigation;

import java.util.ArrayList;
import java.util.List;

public class ShortcutListAdapter extends BaseCursorList {

    protected static final TagLogger LOG = TagLogger.forTag(ShortcutListAdapter.class.getSimpleName());
    /**
     * Holds the list most recently built by groupItems.
     */
    private List<GroupItem> groups;

    /**
     * Used only when the account has no business enabled: mode 0 keeps non-business rows in
     * groupItems, and any other mode keeps business rows.
     */
    private int groupingMode = 0;

    /**
     * The URI that createList queries to fill the cursor.
     */
    protected Uri mUri = ScannableUris.Shortcuts.detailedShortcutsUri;

    public ShortcutListAdapter(@NonNull Account2 account) {
        super(account);
    }

    public ShortcutListAdapter(@NonNull Account2 account, int groupingMode) {
        this(account);
        this.groupingMode = groupingMode;
    }

    /**
     * A row counts as business only when the account has a nonzero business id equal to the row's
     * linked notebook id in column 7; with business id 0 this is false for every row.
     */
    private boolean isBusinessNotebookAt(int position) {
        int bid = account.getAccountInfo().getBusinessId();
        boolean isLinked =
                (bid != 0) && (bid == getLinkedNotebookId(position));
        return isLinked;
    }

    private Intent createBusinessTrashIntent() {
        return account.intents()
                .getTrashIntent(true);
    }

    /**
     * Builds the note editor intent plus a nested noteListInfo intent describing the containing
     * notebook, whose key is the linked notebook GUID for linked rows or the notebook GUID
     * otherwise.
     */
    private Intent createNoteIntent(int position) {
        Intent intent = new Intent();
        Intent noteListInfo = new Intent();

        String guid = getGuidAt(position);
        String name = getName(position);
        boolean isLinked = isLinkedAt(position);
        String key = isLinked
                ? account.getSearchHelper().getLinkedNotebookGuid(guid)
                : account.getSearchHelper().getNotebookGuid(guid, false);

        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("GUID", guid);
        intent.putExtra("NAME", name);
        intent.putExtra("NOTE_RESTRICTIONS", getRestrictionsAt(position));
        intent.putExtra("ACTION_CAUSE", 6);
        intent.putExtra("FRAGMENT_ID", CeNavigation.NoteActivityResolver.getActivityRequestCode());
        // If the content class lookup fails, the error is logged and the intent is still returned
        // without that extra.
        try {
            intent.putExtra("CONTENT_CLASS", account.getSearchHelper().getContentClass(guid, isLinked));
        } catch (Exception exp) {
            LOG.error("getShowNoteIntent()", exp);
        }

        noteListInfo.putExtra("KEY", key);
        noteListInfo.putExtra("FILTER_BY", 2);
        // Only linked rows carry linked notebook data, and the business flag is added only when it
        // is true.
        if (isLinked) {
            intent.putExtra("LINKED_NB", key);
            intent.putExtra("LINKED_NB_RESTRICTIONS", getLinkedRestrictionsAt(position));
            noteListInfo.putExtra("LINKED_NB", key);
            if (isBusinessNotebookAt(position)) {
                intent.putExtra("IS_BUSINESS_NB", true);
            }
        }

        intent.putExtra("NOTE_LIST_INFO", noteListInfo);
        intent.setClass(context, CeNavigation.NoteActivityResolver.resolveNoteEditor());

        intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", guid);

        return intent;
    }

    @NonNull
    private Intent createNotebookIntent(int position) {
        // isBusiness can only be true when isLinked is, so the first branch below runs for every
        // linked row.
        boolean isLinked = isLinkedAt(position);
        boolean isBusiness = isLinked && isBusinessNotebookAt(position);

        Intent intent = new Intent();
        String key = getKeyAt(position);
        intent.putExtra("IS_SHORTCUT", true);
        if (isBusiness || isLinked) {
            // A revoked linked notebook yields an empty intent with no extras and no target class
            // instead of a note list intent.
            if (getShareStateAt(position) == SharePrivilege.REVOKED) {
                return new Intent();
            }
            intent.putExtra("NAME", getName(position));
            intent.putExtra("KEY", key);
            intent.putExtra("FILTER_BY", 2);
            if (isLinked) {
                intent.putExtra("LINKED_NB", key);
            }
            intent.putExtra("LINKED_NB_RESTRICTIONS", getLinkedRestrictionsAt(position));
            intent.putExtra("IS_BUSINESS_NB", isBusiness);
        } else {
            intent.putExtra("NAME", getName(position));
            intent.putExtra("KEY", key);
            intent.putExtra("FILTER_BY", 2);
        }

        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(context, CeNavigation.NoteListResolver.resolveActivityClass());

        return intent;
    }

    /**
     * The saved search is keyed by the target key in column 11, not the GUID column; the filter
     * mode depends on whether the account supports notebook search, and the account is attached as
     * an extra.
     */
    private Intent createSavedSearchIntent(int position) {
        String name = getName(position);
        String guid = getTargetKeyAt(position);

        Intent intent = new Intent();
        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("NAME", name);
        intent.putExtra("KEY", guid);
        if (account.hasNotebookSearch()) {
            intent.putExtra("FILTER_BY", 9);
        } else {
            intent.putExtra("FILTER_BY", 3);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(context, CeNavigation.NoteListResolver.resolveActivityClass());
        ServiceLocator.accountManager().putAccountIntentExtra(intent, account);

        return intent;
    }

    private Intent createStackIntent(int position) {
        Intent intent = new Intent();
        // The stack's GUID is passed both as the stack key and as the selected child key.
        String key = getGuidAt(position);

        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("ex1", key);

        intent.putExtra("SHORTCUT_CHILD_SELECTED_KEY", key);
        intent.putExtra("IS_BUSINESS_STACK", isBusinessNotebookAt(position));
        intent.putExtra("FRAGMENT_ID", 75);
        intent.setClass(context, NotebookStackActivity.class);

        return intent;
    }

    private Intent createTagIntent(int position) {
        String name = getName(position);
        String guid = getGuidAt(position);
        boolean isLinked = isLinkedAt(position);

        Intent intent = new Intent();

        intent.putExtra("IS_SHORTCUT", true);
        intent.putExtra("NAME", name);
        intent.putExtra("KEY", guid);
        // Linked tags use filter 10 and local tags use filter 1, and only linked tags carry a
        // business flag.
        intent.putExtra("FILTER_BY", isLinked ? 10 : 1);
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(context, CeNavigation.NoteListResolver.resolveActivityClass());

        if (isLinked) {
            intent.putExtra("IS_BUSINESS_TAG", isBusinessNotebookAt(position));
        }

        return intent;
    }

    private Intent createTrashIntent() {
        return account.intents()
                .getTrashIntent(false);
    }

    /**
     * Column 8 holds 1 for linked rows; any other value, including 0, counts as not linked.
     */
    public boolean isLinkedAt(int position) {
        return getInt(position, 8) == 1;
    }

    @Override
    public String getName(int position) {
        return getString(position, 4);
    }

    /**
     * Returns true whenever the provider returns a cursor, even an empty one, and leaves it on the
     * first row. On an exception the cursor is closed and cleared, so the accessors have nothing
     * to read and the method returns false.
     */
    public boolean createList() {
        boolean result = false;

        try {
            cursor = account.getTagProvider().query(mUri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst() && cursor.getCount() > 0) {
                    LOG.info("mCursor()::count=" + cursor.getCount() + " coulncount=" + cursor.getColumnCount());
                }
                result = true;
            }
        } catch (Exception e) {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
            LOG.error("createList()::error=" + e.toString());
        }

        return result;
    }

    public int getLinkedNotebookId(int position) {
        return getInt(position, 7);
    }

    /**
     * Prefers the open cursor's count. Otherwise it runs a separate count query and reads the
     * first column of the first row, returning 0 when that query gives no cursor, no rows or
     * throws. The local cursor shadows the field and is always closed in finally.
     */
    public int queryCount() {
        if (cursor != null && !cursor.isClosed()) {
            try {
                return cursor.getCount();
            } catch (Exception exp) {
                LOG.error("getCount() failed mCursor: ", exp);
            }
        }

        Uri countUri = ScannableUris.Shortcuts.shortcutsCountUri;

        Cursor cursor = null;
        int count = 0;
        try {
            cursor = account.getTagProvider().query(countUri, null, null, null, null);
            if (cursor == null || !cursor.moveToFirst()) {
                return 0;
            }

            count = cursor.getInt(0);
        } catch (Exception exp) {
            LOG.error("getCountBySql() : failed ", exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    /**
     * Each accessor here reads one fixed column of the detailed shortcuts row: 0 row id, 1 type, 2
     * GUID, 3 key, 5 share state, 6 linked restrictions, 7 linked notebook id, 9 secondary GUID,
     * 10 tag GUID, 11 target key, 12 sort order and 13 restrictions.
     */
    public String getGuidAt(int position) {
        return getString(position, 2);
    }

    public String getSecondaryGuidAt(int position) {
        return getString(position, 9);
    }

    public String getTagGuidAt(int position) {
        return getString(position, 10);
    }

    public int getRestrictionsAt(int position) {
        return getInt(position, 13);
    }

    public String getKeyAt(int position) {
        return getString(position, 3);
    }

    public int getLinkedRestrictionsAt(int position) {
        return getInt(position, 6);
    }

    public int getRowIdAt(int position) {
        return getInt(position, 0);
    }

    public String getTargetKeyAt(int position) {
        return getString(position, 11);
    }

    @NonNull
    public Intent createShortcutIntent(int position) {

        // A type value that ItemType does not recognise comes back as null, and it falls back to a
        // generic note intent just like an unhandled type does.
        ItemType type = getShortcutTypeAt(position);
        if (type == null) {
            LOG.error("Cursor position didn't have a shortcut type.");
            return CeNavigation.buildNoteIntent(context);
        }
        switch (type) {
            case NOTE:
                return createNoteIntent(position);
            case NOTEBOOK:
                return createNotebookIntent(position);
            case TAG:
                return createTagIntent(position);
            case STACK:
                return createStackIntent(position);
            case TRASH:
                return createTrashIntent();
            case BUSINESS_TRASH:
                return createBusinessTrashIntent();
            case SAVED_SEARCH:
                return createSavedSearchIntent(position);
            default:
                LOG.error("Unknown shortcut type");
                return CeNavigation.buildNoteIntent(context);
        }
    }

    @Nullable
    public SharePrivilege getShareStateAt(int position) {
        // Returns null when the stored value has no matching SharePrivilege, so comparisons
        // against REVOKED simply fail for such rows.
        return SharePrivilege.Companion.fromValue(getInt(position, 5));
    }

    @Nullable
    public ItemType getShortcutTypeAt(int position) {
        return ItemType.Companion.fromValue(getString(position, 1));
    }

    public int getSortOrderAt(int position) {
        return getInt(position, 12);
    }

    /**
     * Returns an empty list when there is no cursor or it has no rows; otherwise it visits every
     * row index up to the cursor count.
     */
    public List<GroupItem> groupItems(){
        if (cursor == null || !cursor.moveToFirst()) {
            LOG.info("groupBy()::cursor is empty");
            return new ArrayList<>();
        }

        int cursorCount = cursor.getCount();
        List<GroupItem> items = new ArrayList<>();
        GroupItem head = null;
        String currentSec = null;
        for (int i = 0; i < cursorCount; ++i) {
            String sec = null;
            ItemType type = getShortcutTypeAt(i);
            if (ItemType.STACK == type) {
                sec = getGuidAt(i);
            } else if (ItemType.TRASH == type || ItemType.BUSINESS_TRASH == type) {
                continue;
            }

            GroupItem temp = new GroupItem();
            temp.rowId = getRowIdAt(i);
            temp.position = i;
            temp.childCount = 0;

            // 没有开启business时: 分组模式为0只显示非business条目, 否则只显示business条目
            boolean isBusiness = (
                    account.getAccountInfo().isBusinessEnabled()
                            || (groupingMode == 0) != isBusinessNotebookAt(i)
            );
            // The flag decides inclusion, not business status: with business enabled every row is
            // kept. Otherwise mode 0 keeps non-business rows and other modes keep business rows,
            // and excluded rows also leave the stack tracking unchanged.
            if(isBusiness) {
                if (sec != null) {
                    // Consecutive rows of one stack fold into the first one. For example, rows
                    // NOTE, STACK g, STACK g, STACK g, NOTE produce three items: the note at 0, a
                    // head at 1 with childCount 3, and the note at 4.
                    if (sec.equals(currentSec)) {
                        head.childCount++;
                        continue;
                    } else {
                        temp.childCount = 1;
                        currentSec = sec;
                        head = temp;
                    }
                } else {
                    // Any kept non-stack row ends the current run, so a later row of the same
                    // stack starts a new head.
                    currentSec = null;
                    head = null;
                }

                items.add(temp);
            }
        }

        groups = items;
        return items;
    }

    /**
     * rowId and position are the cursor row id and index of the item; childCount is the number of
     * stack rows folded into a head and stays 0 for non-stack rows.
     */
    public class GroupItem extends BaseGroupItem {
        public int rowId;
        public int position;
        public int childCount;

        /**
         * 分组之后不再排序.
         */
        @Override
        public int compareTo(BaseGroupItem o) {
            // Every item compares equal to every other, so the comparator never puts one group
            // ahead of another.
            return 0;
        }
    }
}
