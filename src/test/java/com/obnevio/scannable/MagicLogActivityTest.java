package com.obnevio.scannable;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.evernote.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The log page (MagicLogActivity). */
@RunWith(start.HostRunner.class)
public class MagicLogActivityTest {

    @Test
    public void theLogPageShowsTheLogAndMailsIt() throws Exception {
        signIn();
        MagicLogActivity page = Robolectric.buildActivity(MagicLogActivity.class).setup().get();
        File log = new File(page.getFilesDir(), "logs/log_main.txt");
        TextView content = page.findViewById(R.id.amsc_log_content);
        waitUntil(() -> content.length() > 0);

        assertTrue(log.exists());
        String firstLine = Files.readAllLines(log.toPath()).get(0);
        assertTrue(content.getText().toString().contains(firstLine));
        page.findViewById(R.id.amsc_log_mail).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }
}
