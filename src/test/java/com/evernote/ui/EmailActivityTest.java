package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.util.ServiceLocator;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.notestore.NoteEmailParameters;
import standin.notes.NotesService;

/** A note is e-mailed to two addresses typed with a comma and a space between them; the service gets both. */
@RunWith(start.HostRunner.class)
public class EmailActivityTest {

    @Test
    public void twoAddressesReachTheService() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        String guid = quickNote(account, "Weekend plans", "hike and picnic");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putExtra("GUID", guid).putExtra("NOTE_TITLE", "Weekend plans");
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account)).setup().get();
        ((TextView) screen.findViewById(R.id.email_to)).setText("alice@example.com, carol@example.org");
        screen.findViewById(R.id.send_button).performClick();

        List<NoteEmailParameters> sent = NotesService.account("tester").emails;
        waitUntil(() -> !sent.isEmpty());
        assertEquals(guid, sent.get(0).getGuid());
        assertEquals(Arrays.asList("alice@example.com", "carol@example.org"), sent.get(0).getToAddresses());
    }
}
