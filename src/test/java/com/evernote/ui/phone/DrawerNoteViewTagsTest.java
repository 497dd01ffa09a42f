package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.evernote.ui.phone.DrawerNoteViewActivityTest.openNote;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.evernote.R;
import com.evernote.client.Account2;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** Tags picked for a note in its screen are saved on the note. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class DrawerNoteViewTagsTest {

    @Test
    public void twoTagsSavedOnANoteAreTheNotes() throws Exception {
        Account2 account = signIn();
        String guid = quickNote(account, "Groceries", "milk and bread");
        DrawerNoteViewActivity screen = openNote("Groceries");

        // Once the note is shown, its tag button opens the tag screen on it, which gives back the
        // two tags picked.
        waitUntil(() -> screen.findViewById(R.id.view_id_webview) != null
                && shadowOf((WebView) screen.findViewById(R.id.view_id_webview)).getLastLoadedUrl() != null);
        screen.findViewById(R.id.note_header_tag_button).performClick();
        IntentForResult tags = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(guid, tags.intent.getStringExtra("GUID"));
        shadowOf(screen).receiveResult(tags.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("TAGS", new ArrayList<>(Arrays.asList("food", "home"))));

        waitUntil(() -> account.getSearchHelper().getTagGuids(guid, false).size() == 2);
        assertEquals(2, account.getSearchHelper().getTagGuids(guid, false).size());
    }

}
