package com.evernote.ui.notebook;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.NotebookPickerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The code's numbered texts stand at the build's pins: the picker's title and button say what they do. */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "w411dp-h2400dp")
public class NotebookPickerTextsTest {

    @Test
    public void thePickerAsksForANotebook() throws Exception {
        Activity activity = NotebookActivityTest.open(NotebookPickerActivity.class, NotesServiceSteps.signIn("tester", "secret"));
        waitUntil(() -> shows(activity.getWindow().getDecorView(), "tester's notebook"));

        assertEquals("Choose a notebook", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Select", ((TextView) activity.findViewById(R.id.primary_btn)).getText().toString());
    }
}
