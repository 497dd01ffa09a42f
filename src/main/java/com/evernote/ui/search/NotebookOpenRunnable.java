/*
 * Runs on the fragment's handler after NotebookLookupTask finishes: with a guid it opens the
 * resolved note list activity for that notebook, otherwise it hands the original bundle back to
 * SearchActivity.restoreSearch.
 */
package com.evernote.ui.search;

import android.content.Intent;

import app.notes.nav.CeNavigation;

class NotebookOpenRunnable implements Runnable {
    final NotebookLookupTask task;
    final String guid;
    final String linkedGuid;

    NotebookOpenRunnable(NotebookLookupTask task, String guid, String linkedGuid) {
        this.task = task;
        this.guid = guid;
        this.linkedGuid = linkedGuid;
    }

    @Override
    public void run() {
        try {
            // A null guid, or an exception while building or dispatching the intent, falls through
            // to restoreSearch, so the user still gets a search.
            if (this.guid != null) {
                Intent i = new Intent();
                i.setClass(this.task.fragment.mActivity, CeNavigation.NoteListResolver.resolveActivityClass());
                i.putExtra("NAME", this.task.name);
                i.putExtra("KEY", this.guid);
                i.putExtra("LINKED_NB", this.linkedGuid);
                i.putExtra("FILTER_BY", 2);
                // The flag comes from the bundle built in the fragment's row click handler, read
                // as false when absent.
                i.putExtra("IS_BUSINESS_NB", this.task.bundle.getBoolean("IS_BUSINESS_NB", false));
                this.task.fragment.handleFragmentAction(i);
                return;
            }
        } catch (Exception e) {
            SearchListFragment.LOG.error("openTagAsync(): Exception when opening note list!", e);
        }
        this.task.fragment.searchActivity.restoreSearch(this.task.bundle);
    }
}
