/*
 * Keeps drag-and-drop reordering in a DragSortListView note list inside one note group.
 * startDragPosition refuses drags in groups that are not reorderable. onCreateFloatView records
 * the dragged row and its group's bounds as list positions, headers included, and starts
 * multi-select. onDragFloatView then clamps the floating view's y between the group's first row
 * and its last row. onCreateFloatView must run before dragging, because the other methods rely on
 * the bounds it stores.
 */
package com.evernote.util;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.R;
import com.evernote.ui.GroupedNoteAdapter;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.helper.NoteListCursor;
import com.mobeta.android.dslv.DragSortListView;

public class NoteListDragController extends com.mobeta.android.dslv.DragSortController {
    private NoteListFragment noteListFragment;
    private DragSortListView listView;
    private GroupedNoteAdapter adapter;
    private int dragOriginPosition;
    private int sectionStartPosition;
    private int sectionEndPosition;

    public NoteListDragController(NoteListFragment noteListFragment, DragSortListView listView, GroupedNoteAdapter adapter) {
        super(listView, 0, 2, 0);
        // Dragging can only reorder rows; it never removes them.
        this.setRemoveEnabled(false);

        this.noteListFragment = noteListFragment;
        this.listView = listView;
        this.adapter = adapter;
    }

    @Override
    public View onCreateFloatView(int position) {
        dragOriginPosition = position + listView.getHeaderViewsCount();
        int group = adapter.getGroupIndex(position);
        NoteListCursor.NoteGroup noteGroup = adapter.getGroup(group);
        // Header views are added so these positions match the list's own numbering. For example,
        // rawPosition 5, itemCount 3 and 1 header give a start of 6 and an end of 9.
        sectionStartPosition = noteGroup.rawPosition + listView.getHeaderViewsCount();
        sectionEndPosition = noteGroup.rawPosition + noteGroup.itemCount + listView.getHeaderViewsCount();
        View view = (adapter != null) ? adapter.getView(position, null, listView) : null;
        if (view != null) {
            view.setBackgroundResource(R.color.beige_50);
        }
        noteListFragment.startMultiSelect();
        return view;
    }

    @Override
    public void onDestroyFloatView(View nothing) {
    }

    // overrides methods in DSLV to limit drag direction
    @Override
    public void onDragFloatView(View slideView, Point mDragPos, Point globalActionPoint) {
        super.onDragFloatView(slideView, mDragPos, globalActionPoint);

        int firstVisiblePosition = listView.getFirstVisiblePosition();
        // prevent dragging the item above the header of its own group
        if (firstVisiblePosition <= sectionStartPosition) {
            // getChildAt takes an index among the visible rows, so the first visible position is
            // subtracted. For example, start 6 with first visible 4 gives child 2, and y is pushed
            // down to that row's bottom.
            View startItem = listView.getChildAt(sectionStartPosition - firstVisiblePosition);
            if (startItem != null) {
                int sectionStartTop = startItem.getBottom();
                if (mDragPos.y < sectionStartTop) {
                    mDragPos.y = sectionStartTop;
                }
            }
        }

        // don't allow the item to be dropped past the first half of the last item of its group (unless on the top of the last item)
        if (sectionEndPosition >= firstVisiblePosition) {
            // The end row is clamped only while it is on screen; off screen, getChildAt returns
            // null and y is left as it is.
            View endItem = listView.getChildAt(sectionEndPosition - firstVisiblePosition);
            if (endItem != null) {
                int height = endItem.getBottom() - endItem.getTop();
                int middleY = endItem.getTop() + height / 2;

                // When the drag began on the end row itself, the limit moves from that row's
                // middle up to its top.
                if ((sectionEndPosition - dragOriginPosition) == 0) {
                    middleY = endItem.getTop();
                }
                if (mDragPos.y > middleY) {
                    mDragPos.y = middleY;
                }
            }
        }
    }

    // overrides method in DSLV to restrict section to drag within
    @Override
    public int startDragPosition(MotionEvent ev) {
        int position = super.startDragPosition(ev);
        // The header offset is removed to turn the list position into an adapter position. A group
        // that is not reorderable gets -1 instead of a position.
        if (adapter.isGroupReorderable(adapter.getGroupIndex(position - listView.getHeaderViewsCount()))) {
            return position;
        } else {
            return -1;
        }
    }
}
