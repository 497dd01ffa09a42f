// Stands for DragSortListView's DragSortController (com.mobeta.android.dslv, not served): decides which
// row of a DragSortListView a touch starts dragging and makes the floating copy of that row.
package com.mobeta.android.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

public class DragSortController {
    private final DragSortListView listView;
    private final int dragHandleId;
    private final int dragInitMode;
    private final int removeMode;
    private boolean removeEnabled;
    private Bitmap floatBitmap;

    public DragSortController(DragSortListView dslv, int dragHandleId, int dragInitMode, int removeMode) {
        this.listView = dslv;
        this.dragHandleId = dragHandleId;
        this.dragInitMode = dragInitMode;
        this.removeMode = removeMode;
    }

    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /** An image of the row at the adapter position, or null when the row is not on screen. */
    public View onCreateFloatView(int position) {
        View row = listView.getChildAt(position + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition());
        if (row == null || row.getWidth() <= 0 || row.getHeight() <= 0) {
            return null;
        }
        floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        row.draw(new Canvas(floatBitmap));
        ImageView floatView = new ImageView(listView.getContext());
        floatView.setImageBitmap(floatBitmap);
        return floatView;
    }

    public void onDragFloatView(View floatView, Point position, Point touch) {
    }

    public void onDestroyFloatView(View floatView) {
        if (floatView instanceof ImageView) {
            ((ImageView) floatView).setImageDrawable(null);
        }
        if (floatBitmap != null) {
            floatBitmap.recycle();
            floatBitmap = null;
        }
    }

    /**
     * The list position of the row whose drag handle (the whole row when the handle id is 0) is
     * under the touch, or -1 when the touch is on no such row, a header or a footer.
     */
    public int startDragPosition(MotionEvent ev) {
        int touchPos = listView.pointToPosition((int) ev.getX(), (int) ev.getY());
        int numHeaders = listView.getHeaderViewsCount();
        int numFooters = listView.getFooterViewsCount();
        if (touchPos == AdapterView.INVALID_POSITION || touchPos < numHeaders
                || touchPos >= listView.getCount() - numFooters) {
            return AdapterView.INVALID_POSITION;
        }
        View row = listView.getChildAt(touchPos - listView.getFirstVisiblePosition());
        View handle = row == null ? null : (dragHandleId == 0 ? row : row.findViewById(dragHandleId));
        if (handle == null) {
            return AdapterView.INVALID_POSITION;
        }
        int[] loc = new int[2];
        handle.getLocationOnScreen(loc);
        int rawX = (int) ev.getRawX();
        int rawY = (int) ev.getRawY();
        if (rawX > loc[0] && rawY > loc[1] && rawX < loc[0] + handle.getWidth() && rawY < loc[1] + handle.getHeight()) {
            return touchPos;
        }
        return AdapterView.INVALID_POSITION;
    }
}
