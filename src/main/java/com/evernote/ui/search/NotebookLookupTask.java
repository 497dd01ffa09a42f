/*
 * Resolves a notebook name to a single notebook row on a worker thread, then posts a
 * NotebookOpenRunnable to the fragment's handler carrying the values found, or nulls when the
 * lookup fails. SearchListFragment.openNotebookByName starts it on a new Thread, and the Bundle
 * passed in travels unchanged to the open step, which falls back to restoring the search from it.
 */
package com.evernote.ui.search;

import android.os.Bundle;

import com.evernote.ui.notebook.NotebookListDao;

class NotebookLookupTask implements Runnable {
    final SearchListFragment fragment;
    final String name;
    final Bundle bundle;

    NotebookLookupTask(SearchListFragment fragment, String notebookName, Bundle bundle) {
        this.fragment = fragment;
        this.name = notebookName;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        // Both stay null unless exactly one row matches, and a null guid tells
        // NotebookOpenRunnable to restore the plain search instead.
        String guid = null;
        String linkedNbGuid = null;
        boolean isBusiness = this.fragment.searchActivity.isBusinessAccount();
        NotebookListDao.NotebookListResult notebookCursor = null;
        try {
            if (isBusiness) {
                notebookCursor = this.fragment.getAccount().getNotebookProvider().findNotebookByName(this.name, 1, true);
            } else {
                notebookCursor = this.fragment.getAccount().getNotebookProvider().findNotebookByNameWithFlags(this.name, 1, isBusiness, true);
            }

            // Several matches count as a miss just like zero, so an ambiguous name never opens an
            // arbitrary notebook; column 2 becomes the KEY extra and column 8 the LINKED_NB extra
            // downstream.
            if (notebookCursor != null && notebookCursor.cursor.getCount() == 1 && notebookCursor.cursor.moveToPosition(0)) {
                guid = notebookCursor.cursor.getString(2);
                linkedNbGuid = notebookCursor.cursor.getString(8);
            } else {
                SearchListFragment.LOG.debug("openNotebookAsync(): no single guid found for given notebook name: " + this.name);
            }
        } catch (Exception e) {
            SearchListFragment.LOG.error("openNotebookAsync(): Error:", e);
        } finally {
            if (notebookCursor != null && notebookCursor.cursor != null) {
                notebookCursor.cursor.close();
            }
        }
        // Posted even after an error, so the handler step always runs and either opens the list or
        // restores the search.
        this.fragment.mHandler.post(new NotebookOpenRunnable(this, guid, linkedNbGuid));
    }
}
