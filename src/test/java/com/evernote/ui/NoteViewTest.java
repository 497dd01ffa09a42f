package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.quickNote;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.ui.phone.DrawerNoteViewActivity;
import com.evernote.ui.phone.DrawerNoteViewActivityTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * A saved note's view: its header names the notebook and carries its buttons' words, and an audio
 * attachment, played, shows the player with its length; one the host can't decode shows no player.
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

    static String text(DrawerNoteViewActivity screen, int id) {
        TextView view = screen.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }
}
