/*
 * Flattens a NoteListCursor's groups into one list, where each group contributes a header row
 * followed by its notes. View building and most state are forwarded to a NoteListAdapter.
 * computeOffsets stores each header's flat position, and the position methods translate among
 * three coordinates: flat position, child index within a group, and note index in the cursor
 * (startOffset plus child index). swapCursor replaces the cursor, groups and cached count together
 * under a lock, and release clears them.
 */
package com.evernote.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evernote.client.Account2;
import com.evernote.ui.helper.BaseCursorList;
import com.evernote.ui.helper.NoteListAdapter;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.helper.NoteListCursor.NoteGroup;
import com.evernote.ui.helper.ThumbnailLoader;

import java.util.Collection;
import java.util.List;

import logging2.TagLogger;

public class GroupedNoteAdapter extends BaseAdapter implements ThumbnailLoader.ThumbnailResultListener, NoteListFragment.ConfigChangeListener {
    protected static final TagLogger LOG = TagLogger.forClass(GroupedNoteAdapter.class);

    protected final Object lock = new Object();

    protected List<NoteGroup> groups;

    protected NoteListCursor data = null;

    /**
     * Total row count, or -1 when it must be recomputed; swapCursor and release reset it.
     */
    private int cachedCount = -1;
    private NoteListAdapter callbacks;


    public GroupedNoteAdapter(BaseCursorList cursor, NoteListAdapter callbacks) {
        this.callbacks = callbacks;
        data = (NoteListCursor) cursor;
        groups = data.getGroups();
        computeOffsets();
    }

    /**
     * Each header sits after all earlier headers and notes. With groups of 3 and 2 notes, group 0
     * gets rawPosition 0 (notes at 1 to 3) and group 1 gets 1 + 3 = 4 (notes at 5 and 6).
     */
    private void computeOffsets() {
        if (groups == null) {
            return;
        }

        int absolutePos = 0; //Includes headers
        int realPos = 0; //Only includes items.
        for (NoteGroup group : groups) {
            group.rawPosition = absolutePos + realPos;
            realPos += group.itemCount;
            absolutePos++;
        }
    }

    public void setSelectedIds(Collection<String> selectedIds) {
        if (callbacks != null) {
            callbacks.setHighlightedGuids(selectedIds);
        }

        notifyDataSetChanged();
    }

    public void clearSnippetCache() {
        if (callbacks != null) {
            callbacks.clearSnippetCache();
        }
    }

    public void flushSnippets() {
        if (callbacks != null) {
            callbacks.flushSnippets();
        }
    }

    @Override
    public void handleConfigChange(Configuration newConfig, int diff) {
        // Forwarded only when the callbacks also implement the listener.
        if (callbacks != null && callbacks instanceof NoteListFragment.ConfigChangeListener) {
            ((NoteListFragment.ConfigChangeListener) callbacks).handleConfigChange(newConfig, diff);
        }
    }

    @Override
    public void onResult2(final String guid, int key, Object data) {
        callbacks.onResult2(guid, key, data);
    }

    /**
     * After release, getCount returns 0 because data is null, even though groups is kept.
     */
    public void release() {
        synchronized (lock) {
            if (callbacks != null) {
                callbacks.release();
            }

            data = null;
            cachedCount = -1;
        }
    }

    public Account2 getAccount() {
        return callbacks.getAccount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * The child index is the offset past the header. In the example above, flat 6 lies in group 1
     * at rawPosition 4, giving child 1.
     */
    public int getChildIndex(int flatPosition) {
        int groupIndex = getGroupIndex(flatPosition);
        NoteGroup group = getGroup(groupIndex);
        return flatPosition - group.rawPosition - 1;
    }

    /**
     * Headers plus notes, so the example groups give 2 + 5 = 7. Returns 0 when there is no cursor
     * or no groups.
     */
    @Override
    public int getCount() {
        synchronized (lock) {
            if (groups == null || data == null
                    ) {
                return 0;
            }
            if (cachedCount >= 0) {
                return cachedCount;
            }
            int ret = groups.size();
            for (NoteGroup group : groups) {
                ret += group.itemCount;
            }
            cachedCount = ret;
            return ret;
        }
    }

    @Override
    public long getItemId(int index) {
        return index;
    }


    /**
     * A position equal to its group's rawPosition is the header row; the type numbers come from
     * the callbacks.
     */
    @Override
    public int getItemViewType(int flatPosition) {
        int groupIndex = getGroupIndex(flatPosition);
        NoteGroup group = getGroup(groupIndex);
        if (group.rawPosition == flatPosition) {
            return callbacks.getGroupType(groupIndex);
        } else {
            int childIndex = flatPosition - group.rawPosition - 1;

            return callbacks.getChildType(groupIndex, childIndex);
        }
    }


    @Override
    public View getView(int flatPosition, View convertView, ViewGroup parent) {
        int groupIndex = getGroupIndex(flatPosition);
        NoteGroup group = getGroup(groupIndex);
        if (group.rawPosition == flatPosition) {
            return callbacks.getGroupView(groupIndex, false, convertView, parent);
        } else {
            int childIndex = flatPosition - group.rawPosition - 1;
            // Tells the callbacks whether this is the group's last row, e.g. child 1 of a two-note
            // group.
            boolean lastChildInGroup = childIndex == group.itemCount - 1;


            return callbacks.getChildView(groupIndex, childIndex, lastChildInGroup, convertView, parent);
        }
    }

    @Override
    public int getViewTypeCount() {
        // Group types and child types share one range, so their counts are summed.
        return callbacks.getChildTypeCount() + callbacks.getGroupTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public int getViewOptions() {
        return callbacks.getViewOptions();
    }

    /**
     * Converts from child pos to flat pos
     */
    public int getChildFlatPosition(int childPosition) {
        if (data == null) {
            return 0;
        }
        // Subtracting the group's startOffset turns a note index into a child index within that
        // group.
        int group = findGroupForPosition(childPosition);
        int actualChild = childPosition - groups.get(group).startOffset;
        return callbacks.getFlatPosition(group, actualChild);
    }


    @Override
    public boolean isEmpty() {
        return groups == null || groups.size() == 0 || (groups.size() == 1 && groups.get(0).itemCount == 0);
    }

    @Override
    public boolean isEnabled(int position) {
        // Only view types above 1 are enabled; which rows get those types depends on the
        // callbacks' numbering.
        int type = getItemViewType(position);
        return type > 1;
    }

    public NoteGroup getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    /**
     * Notes can be dragged to a new order only in reminder groups whose order is the reminder
     * order; groups by due date are ordered by their dates.
     */
    public boolean isGroupReorderable(int groupIndex) {
        if (groups == null || groupIndex < 0 || groupIndex >= groups.size()) {
            return false;
        }
        NoteGroup group = groups.get(groupIndex);
        return group.isReminderGroup && !group.isTaskGroup;
    }

    public int getGroupIndex(int flatPosition) {
        if (data == null) {
            return 0;
        }
        // The cursor searches the current groups list to find the group holding a flat position.
        return data.findGroupIndex(flatPosition, groups);
    }

    /**
     * Finds the group that contains the given note index.
     *
     * @param childPosition The note index, not counting group headers.
     * @return The group index, or -1 if no group contains it.
     */
    public int findGroupForPosition(int childPosition) {
        if (groups == null || groups.size() == 0) {
            return -1;
        }

        int gi = 0;

        // A linear scan that relies on groups being ordered by startOffset. With offsets 0 and 3
        // and counts 3 and 2, note 4 fails group 0 (end 3) and matches group 1 (end 5).
        for (NoteGroup group : groups) {
            if ((group.startOffset + group.itemCount) > childPosition) {
                return gi;
            }
            gi++;
        }
        return -1;
    }

    /**
     * Returns position of item, object at the returned position
     *
     * @param position Flat position
     */
    @Override
    public Pair<Integer, Object> getItem(int position) {
        // Header rows pair their flat position with the group item; note rows pair the note index
        // with the note. The first value therefore means different things for the two row kinds.
        int groupIndex = getGroupIndex(position);
        NoteGroup group = getGroup(groupIndex);
        if (group.rawPosition == position) {
            return Pair.create(position, callbacks.getGroupItem(groupIndex));
        } else {
            int childIndex = getChildIndex(position);
            int absolutePosition = groups.get(groupIndex).startOffset + childIndex;
            return Pair.create(absolutePosition, callbacks.getNoteAt(absolutePosition));
        }
    }

    /**
     * Converts a flat list position to the note index in the cursor; a group header gives -1.
     */
    public int getAdapterPosition(int flatPosition) {
        if (data == null || groups == null || groups.isEmpty()) {
            return -1;
        }
        int groupIndex = getGroupIndex(flatPosition);
        NoteGroup group = getGroup(groupIndex);
        if (group.rawPosition == flatPosition) {
            return -1;
        }
        // In the example, flat 6 gives 3 + 1 = 4.
        return group.startOffset + getChildIndex(flatPosition);
    }

    /**
     * Inverse of getAdapterPosition: note 4 lies in group 1 (startOffset 3, rawPosition 4), giving
     * 4 + 1 + 1 = 6. Returns -1 when no group holds the note.
     */
    public int getPositionOfItem(int noteIndex) {
        int groupIndex = findGroupForPosition(noteIndex);
        if (groupIndex >= 0) {
            NoteGroup group = groups.get(groupIndex);
            return group.rawPosition + (noteIndex - group.startOffset) + 1;
        }
        return -1;
    }

    public boolean handleNoteUpdate(String guid, Intent action) {
        return callbacks.handleNoteUpdate(guid, action);
    }

    public void replaceTagName(String oldName, String newName) {
        // Equal names, including both null, need no replacement or refresh.
        if (TextUtils.equals(oldName, newName)) {
            return;
        }
        callbacks.replaceTagName(oldName, newName);
        notifyDataSetChanged();
    }


    public boolean isSpecialGroup(int groupPos) {
        return callbacks.isSpecialGroup(groupPos);
    }


    public boolean isEmptyGroup(int groupPos) {
        return callbacks.isEmptyGroup(groupPos);
    }

    /**
     * Assigning data, groups and the cached count under the lock keeps getCount from pairing a new
     * cursor with old groups. A null cursor clears the groups, and the refresh is requested after
     * the lock is released.
     */
    public void swapCursor(BaseCursorList newCursor) {
        synchronized (lock) {
            data = (NoteListCursor) newCursor;
            if (data != null) {
                groups = data.getGroups();
                computeOffsets();
            } else {
                groups = null;
            }
            callbacks.swapEntityHelper(newCursor);
            cachedCount = -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Shows another cursor, or none when it is null.
     */
    public void setCursor(BaseCursorList newCursor) {
        swapCursor(newCursor);
    }

    public void refreshSnippets() {
        if (callbacks != null) {
            callbacks.refreshSnippets();
        }
    }

    public void setDisabled(boolean disabled) {
        callbacks.setDisabled(disabled);
    }

    public void setSelectionMode(boolean selectionMode) {
        if (callbacks != null) {
            callbacks.setSelectionMode(selectionMode);

        }
    }

    public void setDisplayMode(int displayMode) {
        callbacks.setDisplayMode(displayMode);
    }


    public void setCheckedIds(Collection<String> selected) {
        if (callbacks != null) {
            callbacks.setSelectedGuids(selected);
        }
        notifyDataSetChanged();
    }

    public void setSelectedGuid(Object selectedGuid) {
        // Unlike setCheckedIds, this requests no refresh when there are no callbacks.
        if (callbacks != null) {
            callbacks.setSelectedGuid(selectedGuid);
            notifyDataSetChanged();
        }
    }
}
