/*
 * Runs on the fragment's handler after TagLookupTask: with a guid it opens the resolved note list
 * for that tag, otherwise, or if building the intent throws, it gives the original bundle to
 * SearchActivity.restoreSearch.
 */
package com.evernote.ui.search;

import android.content.Intent;
import android.text.TextUtils;

import app.notes.nav.CeNavigation;

class TagOpenRunnable implements Runnable {
    final TagLookupTask task;
    final String guid;
    final boolean business;

    TagOpenRunnable(TagLookupTask task, String guid, boolean business) {
        this.task = task;
        this.guid = guid;
        this.business = business;
    }

    @Override
    public void run() {
        try {
            if (this.guid != null) {
                Intent i = new Intent();
                i.setClass(this.task.fragment.mActivity, CeNavigation.NoteListResolver.resolveActivityClass());
                i.putExtra("NAME", this.task.tag);
                i.putExtra("KEY", this.guid);
                String linkedNbGuid = this.task.bundle.getString("LINKED_NB");
                // A linked notebook guid in the bundle or a business user selects filter code 10;
                // any other case uses 1.
                if (!TextUtils.isEmpty(linkedNbGuid) || this.task.fragment.getAccount().getAccountInfo().isBusinessUser()) {
                    i.putExtra("FILTER_BY", 10);
                } else {
                    i.putExtra("FILTER_BY", 1);
                }

                // The business flag is the one TagLookupTask read before its search.
                i.putExtra("IS_BUSINESS_TAG", this.business);
                this.task.fragment.handleFragmentAction(i);
                return;
            }
        } catch (Exception e) {
            SearchListFragment.LOG.error("openTagAsync(): Exception when opening note list!", e);
        }
        // Fallback for a missing guid or an exception; the bundle already holds KEY and FILTER_BY
        // from the fragment's row click.
        this.task.fragment.searchActivity.restoreSearch(this.task.bundle);
    }
}
