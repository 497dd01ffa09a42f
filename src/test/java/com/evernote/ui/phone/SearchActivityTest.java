package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.offlineSearch.OfflineSearchQueries;
import com.evernote.ui.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A word of a note's body, searched in the search screen, finds the note; a word of no note finds none. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SearchActivityTest {

    @Test
    public void aWordOfANotesBodyFindsItAndAWordOfNoNoteFindsNone() throws Exception {
        Account2 account = signIn();
        quickNote(account, "Groceries", "milk and bread");
        quickNote(account, "Trip", "train tickets");
        // A finished sync starts the index pass; the account here has no service to sync with.
        OfflineSearchQueries.startSearchIndexing(account);
        waitUntil(() -> account.getAccountInfo().isSearchIndexed());

        String found = search("bread");
        assertTrue(found, found.contains("1 result") && found.contains("Groceries") && !found.contains("Trip"));
        String none = search("zebra");
        assertTrue(none, none.contains("result") && !none.contains("Groceries") && !none.contains("Trip"));
    }

    /** Searches the word in the search screen; gives the texts of its result list once it shows a count. */
    static String search(String word) throws Exception {
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)).setup().get();
        EditText input = screen.findViewById(R.id.search_textview);
        input.setText(word);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StringBuilder texts = new StringBuilder();
        waitUntil(() -> {
            texts.setLength(0);
            if (screen.findViewById(R.id.list) instanceof ListView) {
                ListView list = screen.findViewById(R.id.list);
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    texts(list.getAdapter().getView(i, null, list), texts);
                }
            }
            return texts.indexOf("result") >= 0;
        });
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
