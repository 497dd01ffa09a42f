package com.evernote.ui.phone;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.listWithStoredNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evernote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.annotation.Config;

/**
 * A note tapped in the notes list opens with its title. The list opens notes in this activity when
 * the common editor is off, which EditorManager does for right-to-left layouts, hence the Arabic
 * locale; otherwise it opens NoteActivity.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class DrawerNoteViewActivityTest {

    @Test
    public void noteTappedInTheListOpensWithItsTitle() throws Exception {
        DrawerNoteListActivity listActivity = listWithStoredNote();
        ListView list = listActivity.findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), "Shopping list")) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        Intent open = shadowOf(listActivity).getNextStartedActivity();
        assertEquals(DrawerNoteViewActivity.class.getName(), open.getComponent().getClassName());

        View screen = Robolectric.buildActivity(DrawerNoteViewActivity.class, open).setup().get()
                .getWindow().getDecorView();
        // The note is read on a worker thread and handed to the main thread.
        waitFor(screen);

        assertTrue(shows(screen, "Shopping list"));
    }
}
