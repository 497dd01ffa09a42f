package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.phone.DrawerNoteViewActivityTest;
import com.evernote.util.DateUtil2;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * A saved note's view: its header names the notebook and carries its buttons' words, and an audio
 * attachment, played, shows the player with its length; one the host can't decode shows no player. Its
 * info screen shows when it was created and updated.
 */
@RunWith(start.HostRunner.class)
@Config(qualifiers = "ar-ldrtl-w411dp-h891dp")
public class NoteViewTest {

    @Test
    public void headerShowsTheNotebookAndAudioPlays() throws Exception {
        Account2 account = signIn();
        account.getDatabaseHelper().getWritableDatabase().execSQL(
                "INSERT INTO notebooks (guid, name, usn, dirty, offline, published) VALUES (?, ?, 0, 0, 0, 0)", new Object[]{"nb", "Kitchen"});
        quickNote(account, "Voice memo", "listen to this");
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Voice memo");
        // the header is filled once the note's info is read
        waitUntil(() -> "Kitchen".equals(text(screen, R.id.note_header_notebook_label)));
        assertEquals("Kitchen", text(screen, R.id.note_header_notebook_label));
        assertEquals("Reminder", text(screen, R.id.note_header_reminder_button));
        assertEquals("Tags", text(screen, R.id.note_header_tag_button));

        NoteViewFragment note = (NoteViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        File memo = new File(screen.getCacheDir(), "memo.wav");
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000 * 2 * 3]),
                new AudioFormat(8000, 16, 1, true, false), 8000 * 3), AudioFileFormat.Type.WAVE, memo);
        File mumble = new File(screen.getCacheDir(), "mumble.wav");
        Files.write(mumble.toPath(), "not a sound".getBytes());
        note.playAudio(Uri.fromFile(mumble));
        com.evernote.note.composer.NewNoteActivityTest.idle(20);
        assertEquals(View.GONE, screen.findViewById(R.id.audio_view_player_container).getVisibility());

        note.playAudio(Uri.fromFile(memo));
        waitUntil(() -> screen.findViewById(R.id.audio_view_player_container).getVisibility() == View.VISIBLE);
        // three seconds, in the locale's digits
        assertEquals("\u0660:\u0660\u0663", text(screen, R.id.audio_duration));
    }

    @Test
    public void noteInfoShowsWhenTheNoteWasCreatedAndUpdated() throws Exception {
        Account2 account = signIn();
        String guid = quickNote(account, "Cake", "flour");
        // written on 2024-01-10, changed on 2024-03-05
        account.getDatabaseHelper().getWritableDatabase().execSQL("UPDATE notes SET created = 1704844800000,"
                + " updated = 1709596800000 WHERE guid = ?", new Object[]{guid});
        DrawerNoteViewActivity screen = DrawerNoteViewActivityTest.openNote("Cake");
        waitUntil(() -> text(screen, R.id.note_header_info_button) != null);
        screen.findViewById(R.id.note_header_info_button).performClick();
        IntentForResult[] open = new IntentForResult[1];
        waitUntil(() -> (open[0] = shadowOf(screen).getNextStartedActivityForResult()) != null
                && open[0].intent.getComponent().getClassName().equals(RightDrawerNoteInfoActivity.class.getName()));
        Activity info = Robolectric.buildActivity(RightDrawerNoteInfoActivity.class, open[0].intent).setup().get();
        TextView created = info.findViewById(R.id.note_created_date);
        waitUntil(() -> created != null && created.length() > 0);

        assertEquals(DateUtil2.formatDateTime(new Date(1704844800000L)), created.getText().toString());
        assertEquals(DateUtil2.formatDateTime(new Date(1709596800000L)),
                ((TextView) info.findViewById(R.id.note_updated_date)).getText().toString());
        // a note with no author shows no source, not its guid
        assertEquals(View.GONE, info.findViewById(R.id.noteSourceRow).getVisibility());
    }

    static String text(DrawerNoteViewActivity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
