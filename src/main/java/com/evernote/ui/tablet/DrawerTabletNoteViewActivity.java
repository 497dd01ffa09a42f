/*
 * Shows a tablet screen with a note list in a left pane and a NoteViewFragment in the main pane,
 * both set up from the launching intent's extras. A "KEY" extra selects a search-result list over
 * a plain note list, and GUID, POSITION and NOTE_LIST_INFO preselect a note and configure that
 * list. SHOW_LEFT_FRAGMENT controls whether the left pane shows. Note-editor intents from
 * fragments go straight to the main fragment, and dialog creation goes to whichever pane owns the
 * dialog id. The nested search fragment turns off its filter and search-activity hooks and reads
 * its query from the copied intent extras.
 */
package com.evernote.ui.tablet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.evernote.ui.DrawerMultiTabAbstractActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.NoteListFragment;
import com.evernote.ui.NoteViewFragment;
import com.evernote.ui.helper.DialogIdHelper;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.ui.search.SearchResultsListFragment;
import com.evernote.util.IntentUriUtil;
import logging2.TagLogger;
import app.notes.nav.CeNavigation;

public class DrawerTabletNoteViewActivity extends DrawerMultiTabAbstractActivity {

    protected static final TagLogger LOG = TagLogger.forTag(DrawerTabletNoteViewActivity.class.getSimpleName());

    @Override
    public EvernoteFragment createLeftFragment() {
        Intent intent = getIntent();
        String guid = null;
        String key = null;
        int position = 0;
        Bundle searchArguments = null;
        Intent noteListIntent = null;

        if (intent != null) {
            guid = intent.getStringExtra("GUID");
            // Without an intent, position stays 0; with an intent that lacks POSITION, it becomes
            // -1.
            position = intent.getIntExtra("POSITION", -1);
            key = intent.getStringExtra("KEY");
            // The whole extras bundle becomes the search fragment's arguments, which is why it
            // later reads KEY and EXTRA_KEY from them.
            searchArguments = intent.getExtras();
            noteListIntent = intent.getParcelableExtra("NOTE_LIST_INFO");
        }
        // NOTE: set selected state enabled before handling intent
        NoteListFragment fragment;
        // Any non-null KEY, even an empty string, chooses the search list.
        if (key != null) {
            // search
            fragment = SearchResultsListLeftFragment.createInstance(
                    DrawerTabletNoteViewActivity.this, searchArguments);
        } else {
            fragment = NoteListFragment.newInstance();
        }
        fragment.setSelectedStateEnabled(true);
        // Both position and guid are passed, so the list can match the selection by either.
        fragment.selectPosition(position, guid);
        // noteListIntent is null when the extra is missing, and it is passed on as is.
        fragment.handleIntent(noteListIntent);
        return fragment;
    }

    @Override
    protected void applyOrientation(int orientation, Bundle savedInstanceState) {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to showing the left pane when the extra is absent, and it is set before
            // delegating to the superclass so the value is in place when that call runs.
            showLeftPane = intent.getBooleanExtra("SHOW_LEFT_FRAGMENT", true);
        }
        super.applyOrientation(orientation, savedInstanceState);
    }

    @Override
    public EvernoteFragment createFragment() {
        return new NoteViewFragment();
    }

    @Override
    public void handleFragmentAction(Fragment fromFragment, Intent intent, int numActions, Bundle extras) {
        // Only intents that resolve to the note editor class are kept in this activity's main
        // pane; all other actions get the superclass handling.
        if (IntentUriUtil.isIntentForClass(intent, CeNavigation.NoteActivityResolver.resolveNoteEditor())) {
            mMainFragment.handleIntent(intent);
        } else {
            super.handleFragmentAction(fromFragment, intent, numActions, extras);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        // The main fragment is checked first. If it owns the id but returns no dialog, the left
        // fragment is not tried and the superclass builds the dialog.
        if (mMainFragment != null && DialogIdHelper.isSameDialog(id, mMainFragment)) {
            dialog = mMainFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        } else if (leftFragment != null && DialogIdHelper.isSameDialog(id, leftFragment)) {
            dialog = leftFragment.onCreateDialog(id);
            if (dialog != null) {
                return dialog;
            }
        }

        return super.onCreateDialog(id);
    }

    @Override
    public String getGAName() {
        return "DrawerTabletNoteViewActivity";
    }

    public static class SearchResultsListLeftFragment extends SearchResultsListFragment {
        static SearchResultsListLeftFragment createInstance(final DrawerTabletNoteViewActivity activity, Bundle arguments) {
            SearchResultsListLeftFragment result = new SearchResultsListLeftFragment();
            // The resolver returns -1 in every case. When a non-null cursor has zero rows, it
            // first sends ACTION_FRAGMENT_FINISHED to the activity on behalf of this fragment.
            result.setSortResolver(new NoteListFragment.ItemPositionResolver() {
                @Override
                public int findPosition(NoteListCursor cursor, int position, String guid) {
                    // detect all items being deleted while in detailed mode
                    // if so, emulate back navigation emulating not only leaving the detailed mode but the entire search
                    if (null != cursor && cursor.getCount() == 0) {
                        Intent intent = new Intent("ACTION_FRAGMENT_FINISHED");
                        activity.handleFragmentAction(result, intent);
                    }

                    return -1;
                }
            });
            result.setArguments(arguments);
            return result;
        }

        /**
         * These three no-op overrides keep this embedded list from applying or refreshing search
         * filters and from binding to a search activity.
         */
        @Override
        protected void applySearchFilters() {
        }

        @Override
        protected void refreshFilters() {
        }

        @Override
        protected void setSearchActivity(Activity activity) {
        }

        @Override
        protected String getDefaultSearchQuery() {
            // Arguments always exist here, because createInstance sets them before the fragment is
            // returned.
            return getArguments().getString("KEY");
        }

        @Override
        protected String getSearchKeyword() {
            return getArguments().getString("EXTRA_KEY");
        }

        protected boolean isAutoSearchEnabled() {
            // With auto search off, the list runs only the query it was given at creation.
            return false;
        }

        @Override
        public void onSearchQueryUpdated(String query) {
        }

        @Override
        public int getDialogId() {
            return 2100;
        }
    }
}
