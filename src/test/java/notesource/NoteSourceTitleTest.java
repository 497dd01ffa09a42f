package notesource;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evernote.client.Account2;
import com.evernote.ui.helper.NoteListCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import app.note.persist.NewNoteDraft;

/** A note source gives the note's title, whether a draft or a stored note backs it. */
@RunWith(start.HostRunner.class)
public class NoteSourceTitleTest {

    @Test
    public void aDraftSourceGivesTheDraftsTitle() throws Exception {
        Account2 account = signIn();
        Context context = RuntimeEnvironment.getApplication();
        NewNoteDraft draft = new NewNoteDraft(context, "nb", false, false, null, account);
        draft.getMetaInfo().setTitle2("Shopping list");
        assertEquals("Shopping list", new NoteDraftSource(context, draft).getTitle());
    }

    @Test
    public void aStoredNoteSourceGivesTheNotesTitle() throws Exception {
        Account2 account = signIn();
        String guid = quickNote(account, "Banana bread", "flour");
        NoteListCursor cursor = NoteListCursor.forGuid(account, guid, false);
        assertEquals("Banana bread", new ResourceNoteSource(RuntimeEnvironment.getApplication(), cursor, false).getTitle());
    }
}
