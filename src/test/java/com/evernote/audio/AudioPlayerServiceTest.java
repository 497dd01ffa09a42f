package com.evernote.audio;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.evernote.note.composer.NewNoteActivityTest;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The audio player's service: a recording handed to it plays. */
@RunWith(start.HostRunner.class)
public class AudioPlayerServiceTest {

    /**
     * Play/pause pressed while the recording is still being read (a named pipe that we write once the player reads it)
     * leaves the recording to play once it is read.
     */
    @Test
    public void playPausePressedWhileTheRecordingIsReadStillPlaysIt() throws Exception {
        AudioPlayerService service = Robolectric.setupService(AudioPlayerService.class);
        File cache = RuntimeEnvironment.getApplication().getCacheDir();
        byte[] memo = Files.readAllBytes(NewNoteActivityTest.wav(new File(cache, "memo.wav"), 3).toPath());
        File slow = new File(cache, "slow.wav");
        assertTrue(new ProcessBuilder("mkfifo", slow.getPath()).inheritIO().start().waitFor() == 0);
        service.play(Uri.fromFile(slow), "Memo", false);
        try (FileOutputStream out = new FileOutputStream(slow)) { // opens once the player reads the pipe
            service.togglePlay();
            NewNoteActivityTest.idle(2);
            out.write(memo);
        }
        waitUntil(() -> service.player != null && service.player.isPlaying() && "Memo".equals(service.title));
    }
}
