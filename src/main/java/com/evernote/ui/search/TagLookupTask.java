/*
 * Resolves a tag name to one tag guid on a worker thread and posts a TagOpenRunnable to the
 * fragment's handler with that guid, or null, plus the business flag read at the start.
 * SearchListFragment.openTagByName starts it on a new Thread, and the bundle passes through
 * untouched for the fallback.
 */
package com.evernote.ui.search;

import android.os.Bundle;

import taglist.TagListResult;

class TagLookupTask implements Runnable {
    final SearchListFragment fragment;
    final String tag;
    final Bundle bundle;

    TagLookupTask(SearchListFragment fragment, String tag, Bundle bundle) {
        this.fragment = fragment;
        this.tag = tag;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        boolean isBusiness = this.fragment.searchActivity.isBusinessAccount();
        String guid = null;
        TagListResult tags = null;
        try {
            tags = this.fragment.getAccount().getResourceProvider().searchTags(this.tag, 1, isBusiness, true);
            // Only exactly one match yields a guid; zero or several leave it null, and any
            // exception, a null result included, leaves it null too.
            if (tags.getCount() == 1 && tags.getCursor().moveToPosition(0)) {
                // Column 2 of the tag search is the guid.
                guid = tags.getCursor().getString(2);
            } else {
                SearchListFragment.LOG.debug("openTagAsync(): no singe guid found for given tag: " + this.tag);
            }
        } catch (Exception e) {
            SearchListFragment.LOG.error("openTagAsync(): Error:", e);
        } finally {
            // The cursor is closed whether or not a guid was read.
            if (tags != null && tags.getCursor() != null) {
                tags.getCursor().close();
            }
        }
        // Posted in every case, so the handler step always runs and either opens the tag or
        // restores the search.
        this.fragment.mHandler.post(new TagOpenRunnable(this, guid, isBusiness));
    }
}
