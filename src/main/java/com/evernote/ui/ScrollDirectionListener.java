package com.evernote.ui;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

import com.evernote.Evernote;
import com.evernote.R;
import logging2.TagLogger;

/**
 * note list view scroll listener, check direction by comparing the first visible list item
 */
public abstract class ScrollDirectionListener implements OnScrollListener {

  protected static final TagLogger LOG = TagLogger.forTag(ScrollDirectionListener.class.getSimpleName());

  /**
   * a threshold of child view top position to judge whether the view is scrolling
   */
  private static int scrollThreshold = Evernote.getAppContext().getResources().getDimensionPixelOffset(R.dimen.list_item_minimal_height);

  /**
   * -1 means no child top has been recorded yet.
   */
  private int firstChildTop = -1;

  private int lastFirstVisible = -1;

  private int getFirstChildTop(AbsListView absListView) {
    // -1 when the list shows no children.
    return absListView.getChildCount() > 0 && absListView.getChildAt(0) != null ? absListView.getChildAt(0).getTop() : -1;
  }

  /**
   * record the visible item position and the top position of the first visible view
   */
  private void recordScrollPosition(AbsListView view, int firstVisibleItem) {
    lastFirstVisible = firstVisibleItem;
    if (view.getChildCount() > 0 && view.getChildAt(0) != null) {
      firstChildTop = view.getChildAt(0).getTop();
    }
  }

  protected int getScrollThreshold() {
    return scrollThreshold;
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    if (lastFirstVisible == -1) {
      recordScrollPosition(absListView, firstVisibleItem);
      onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
      return;
    }
    if (firstVisibleItem > lastFirstVisible) {
      onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 1);
    } else if (firstVisibleItem < lastFirstVisible) {
      onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 0);
    } else {
      // view item not changed, judge scroll direction by first visible item top
      int firstChildTop = getFirstChildTop(absListView);

      if (firstChildTop == -1) {
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
        return;
      }

      if (firstChildTop == this.firstChildTop) {
        //the same position, do nothing
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
        // Idle cases return before recording, so small moves add up against the old reference
        // until they pass the threshold.
        return;
      } else if ((firstChildTop - this.firstChildTop) > getScrollThreshold()) {
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 0);
      } else if (this.firstChildTop - firstChildTop <= getScrollThreshold()) {
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 2);
        return;
      } else {
        onScrollDirection(absListView, firstVisibleItem, visibleItemCount, totalItemCount, 1);
      }
    }
    // Recorded only after a direction was reported.
    recordScrollPosition(absListView, firstVisibleItem);
  }

  /**
   * direction is 0 for up, 1 for down and 2 for idle
   */
  public abstract void onScrollDirection(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int direction);

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The reference is reset when a drag starts, so direction is measured from the touch-down
    // position.
    if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
      recordScrollPosition(view, view.getFirstVisiblePosition());
    }
  }
}
