package com.evernote.sync;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evernote.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A note that failed to upload: its dialog leads to the log dialog, which sends the log or closes. */
@RunWith(start.HostRunner.class)
public class UpsyncFailureDialogActivityTest {

    @Test
    public void sendLogLeadsToTheLogDialogWithBothItsButtons() {
        signIn();
        Intent failed = new UpsyncFailureDialogActivity.UpsyncFailureIntentBuilder().setNoteGuid("note-1")
                .createIntent(RuntimeEnvironment.getApplication());
        Activity dialog = Robolectric.buildActivity(UpsyncFailureDialogActivity.class, failed).setup().get();
        assertTrue(shows(dialog.findViewById(R.id.positive_button), dialog.getString(R.string.send_log)));
        dialog.findViewById(R.id.positive_button).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(SendDataLossLogActivity.class.getName(), next.getComponent().getClassName());
        Activity log = Robolectric.buildActivity(SendDataLossLogActivity.class, next).setup().get();
        assertTrue(shows(log.findViewById(R.id.negative_button), log.getString(R.string.close)));
        assertTrue(shows(log.findViewById(R.id.positive_button), log.getString(R.string.send_log)));
    }
}
