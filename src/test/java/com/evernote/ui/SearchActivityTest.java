package com.evernote.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.evernote.ui.phone.DrawerNoteListActivityTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;

/** The refine-search filters become the search grammar's terms; a results page shows its count and no stray views. */
@RunWith(HostRunner.class)
public class SearchActivityTest {

    @Test
    public void filtersBecomeSearchTerms() {
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, new Intent()).setup().get();

        String query = activity.buildQueryString(true, false, null, null,
                new ArrayList<>(Arrays.asList("Images")),
                new ArrayList<>(Arrays.asList("Checked to-dos")),
                new ArrayList<>(Arrays.asList(
                        new SearchActivity.DateParam("Created", "day-1"),
                        // A picked date (MM-dd-yyyy) is written as yyyyMMdd.
                        new SearchActivity.DateParam("Updated", "05-31-2024"))),
                null);

        assertEquals("resource:image/* todo:true created:day-1 updated:20240531", query);
    }

    @Test
    public void aResultsPageShowsItsCountAndNoStrayViews() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        DrawerNoteListActivityTest.quickNote(account, "Groceries", "milk and bread");
        NotebookActivityTest.sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) FROM notes WHERE usn > 0");
        OfflineSearchQueries.startSearchIndexing(account);
        DrawerNoteListActivityTest.waitUntil(() -> account.getAccountInfo().isSearchIndexed());
        com.evernote.ui.phone.SearchActivityTest.indexed(account, "bread");

        // the texts of the list's headers and rows: the sort bar's count (left empty), a free user's upsell, the count row, the note
        String page = com.evernote.ui.phone.SearchActivityTest.search("bread");
        assertTrue(page, page.startsWith("||Upgrade to search inside attachments.|Close|1 result|Groceries|"));
    }
}
