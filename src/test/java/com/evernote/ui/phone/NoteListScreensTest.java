package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.listWithStoredNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.texts;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evernote.R;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.ui.EvernoteNotePickerActivity;
import com.evernote.ui.helper.URIBrokerActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The screens around the notes list: the note picker that another app opens, the create-note menu. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NoteListScreensTest {

    @Test
    public void anotherAppsNotePickerListsTheNotes() throws Exception {
        listWithStoredNote();
        Intent pick = new Intent("com.obnevio.scannable.action.NOTE_PICKER");
        URIBrokerActivity broker = Robolectric.buildActivity(URIBrokerActivity.class, pick).setup().get();
        Intent picker = shadowOf(broker).getNextStartedActivity();
        ListView list = Robolectric.buildActivity(EvernoteNotePickerActivity.class, picker).setup().get().findViewById(R.id.list);
        waitFor(list);

        assertEquals(Arrays.asList("Banana bread", "Apple pie", "Shopping list"), texts(list, R.id.title));
    }

    @Test
    public void theCreateButtonOpensTheNoteTypesAndTextNoteStartsTheEditor() throws Exception {
        DrawerNoteListActivity activity = listWithStoredNote();
        View menu = activity.findViewById(R.id.bg_view_crate_note_parent);
        assertFalse(shows(menu, "Text note"));

        activity.findViewById(R.id.ic_view_crate_note_arrow_menu).performClick();
        assertTrue(shows(menu, "Text note"));
        ((ViewGroup) activity.findViewById(R.id.layer_view_crate_note_container)).getChildAt(0).performClick();

        assertEquals(NewNoteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shows(menu, "Text note"));
    }
}
