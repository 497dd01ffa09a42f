package com.evernote.ui;

import static com.evernote.note.composer.NewNoteActivityTest.signedIn;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A note is e-mailed to two addresses typed with a comma and a space between them. */
@RunWith(start.HostRunner.class)
public class EmailActivityTest {

    @Test
    public void twoAddressesAreTaken() throws Exception {
        Account2 account = signedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EmailActivity.class)
                .putExtra("GUID", "n1").putExtra("NOTE_TITLE", "Weekend plans");
        EmailActivity screen = Robolectric.buildActivity(EmailActivity.class,
                ServiceLocator.accountManager().putAccountIntentExtra(intent, account)).setup().get();
        ((TextView) screen.findViewById(R.id.email_to)).setText("alice@example.com, carol@example.org");
        screen.findViewById(R.id.send_button).performClick();

        // Sending (the progress dialog), not "Invalid recipient".
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
    }
}
