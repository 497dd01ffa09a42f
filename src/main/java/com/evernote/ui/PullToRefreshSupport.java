package com.evernote.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A screen that refreshes its content when the user pulls it down.
 */
public interface PullToRefreshSupport extends SwipeRefreshLayout.OnRefreshListener {

    @Override
    void onRefresh();
}
