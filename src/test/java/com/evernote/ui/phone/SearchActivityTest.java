package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.evernote.note.composer.NewNoteActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.LinkedNotebookTest;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NoteActivity;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.SearchActivity;
import com.evernote.ui.notebook.NotebookActivityTest;
import com.obnevio.main.MainActivityTest;

import host.ShadowCeEditorPage;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.notestore.NoteStoreClient;
import standin.notes.NotesService;

/**
 * A word of a note's body, searched in the search screen, finds the note; tapped, the note opens in the web editor
 * with the word found, and Back returns to the results. A word of no note finds none. A word of the body of a note
 * that came down by sync, its body not yet fetched, finds it through the service's search.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchActivityTest {

    @Test
    public void aWordOfANotesBodyFindsItOpensWithTheWordFoundAndAWordOfNoNoteFindsNone() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        quickNote(account, "Groceries", "milk and bread");
        quickNote(account, "Trip", "train tickets");
        // both uploaded first: an uploaded note takes the guid that the service gives it
        NotebookActivityTest.sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) = 2 FROM notes WHERE usn > 0");
        OfflineSearchQueries.startSearchIndexing(account);
        waitUntil(() -> account.getAccountInfo().isSearchIndexed());
        indexed(account, "bread");

        SearchActivity screen = searchScreen("bread");
        String found = results(screen);
        assertTrue(found, found.contains("1 result") && found.contains("Groceries") && !found.contains("Trip"));
        ListView rows = screen.findViewById(R.id.list);
        tap(rows, "Groceries");
        Activity note = Robolectric.buildActivity(NoteActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        idle(40);
        WebView page = (WebView) ((ViewGroup) note.findViewById(R.id.edit_text_content)).getChildAt(0);
        assertEquals("Groceries", ((TextView) note.findViewById(R.id.title)).getText().toString());
        assertEquals("milk and bread", ShadowCeEditorPage.text(page));
        assertEquals(Arrays.asList("bread"), ShadowCeEditorPage.highlighted(page));
        note.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle(20);
        assertTrue(note.isFinishing() && texts(rows).contains("|Groceries|"));

        String none = search("zebra");
        assertTrue(none, none.contains("result") && !none.contains("Groceries") && !none.contains("Trip"));
    }

    @Test
    public void aSearchSavedOnAnotherDeviceComesWithTheSyncIsListedAndRunsItsQuery() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NotesService.account("tester").saveSearch("Food", "bread");
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        NotebookActivityTest.sync(account, db, "SELECT count(*) FROM saved_searches");
        quickNote(account, "Groceries", "milk and bread");
        // uploaded first: the service's search, whose results stand for the local ones, finds it then
        NotebookActivityTest.sync(account, db, "SELECT count(*) FROM notes WHERE usn > 0");
        OfflineSearchQueries.startSearchIndexing(account);
        waitUntil(() -> account.getAccountInfo().isSearchIndexed());
        indexed(account, "bread");

        // The search screen's home (its field emptied) lists the saved search; tapped, it runs its query.
        SearchActivity screen = searchScreen("b");
        // the search typed has run (its query taken, half a second after the last key): a later run would read the emptied field
        waitUntil(() -> "b".equals(screen.getSearchContextText()));
        ((EditText) screen.findViewById(R.id.search_textview)).setText("");
        ListView home = screen.findViewById(R.id.search_results_list);
        waitUntil(() -> texts(home).contains("|Food|"));
        tap(home, "Food");
        String found = results(screen);
        assertTrue(found, found.contains("1 result") && found.contains("Groceries"));
    }

    /** Laid out at a phone's size, the screen shows its field, the results, and on its home the recent and saved searches. */
    @Test
    public void theSearchScreenShowsItsFieldResultsAndRecentAndSavedSearches() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        NotesService.account("tester").saveSearch("Food", "bread");
        quickNote(account, "Groceries", "milk and bread");
        NotebookActivityTest.sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) FROM notes WHERE usn > 0");
        OfflineSearchQueries.startSearchIndexing(account);
        waitUntil(() -> account.getAccountInfo().isSearchIndexed());
        indexed(account, "bread");

        SearchActivity screen = searchScreen("bread");
        results(screen);
        View window = MainActivityTest.laidOut(screen.getWindow().getDecorView());
        assertTrue(onScreen(screen.findViewById(R.id.search_textview)) && onScreen(MainActivityTest.find(window, "Groceries")));
        ((EditText) screen.findViewById(R.id.search_textview)).setText(""); // the home
        ListView home = screen.findViewById(R.id.search_results_list);
        waitUntil(() -> texts(home).contains("|bread|") && texts(home).contains("|Food|"));
        MainActivityTest.laidOut(window);
        assertTrue(onScreen(MainActivityTest.find(window, "bread")) && onScreen(MainActivityTest.find(window, "Food")));
    }

    private static boolean onScreen(View view) {
        return view.getGlobalVisibleRect(new Rect());
    }

    @Test
    public void aWordOfTheBodyOfANoteAddedAtTheServiceFindsItRightAfterTheSync() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        String token = LinkedNotebookTest.signInOnDevice(account, "tester");
        NoteStoreClient device = LinkedNotebookTest.device(account);
        LinkedNotebookTest.write(device, token, device.getDefaultNotebook(token), "Agenda");
        NotebookActivityTest.sync(account, account.getDatabaseHelper().getReadableDatabase(), "SELECT count(*) FROM notes WHERE title = 'Agenda'");

        String found = search("budget");
        assertTrue(found, found.contains("1 result") && found.contains("Agenda"));
    }

    /**
     * Waits for the word in the search index, as the search reads it: the account is marked indexed after its first
     * pass, so the flag alone does not tell that the pass asked for since has indexed the notes saved after it.
     */
    public static void indexed(Account2 account, String word) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
        waitUntil(() -> DatabaseUtils.queryNumEntries(db, "search_index", "dirty = 0 AND keywords MATCH ?", new String[]{word}) > 0);
    }

    /** Searches the word in the search screen; gives the texts of its result list once it shows a count. */
    public static String search(String word) throws Exception {
        return results(searchScreen(word));
    }

    static SearchActivity searchScreen(String word) throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText input = screen.findViewById(R.id.search_textview);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return screen;
    }

    static String results(SearchActivity screen) throws Exception {
        String[] texts = {""};
        waitUntil(() -> screen.findViewById(R.id.list) instanceof ListView
                && (texts[0] = texts(screen.findViewById(R.id.list))).contains("result"));
        return texts[0];
    }

    /** Taps the list's row that shows the text. */
    static void tap(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder("|");
            texts(list.getAdapter().getView(i, null, list), row);
            if (row.indexOf("|" + text + "|") >= 0) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
            }
        }
    }

    /** The texts of the list's rows, as its adapter makes them. */
    static String texts(ListView list) {
        StringBuilder texts = new StringBuilder("|");
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            texts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts.toString();
    }

    static void texts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            texts.append(((TextView) view).getText()).append('|');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
