package com.evernote.ui;

/**
 * Something that can be refreshed.
 */
public interface Refreshable {
    /**
     * Triggers a refresh.
     */
    void onRefresh();
}
