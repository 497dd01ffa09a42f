package com.evernote.ui.landing;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.obnevio.main.MainActivityTest;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.HostRunner;

/** "Forgot password?": an unknown address is refused with its error, a known one is sent its link and says so; no progress stays up. */
@RunWith(HostRunner.class)
public class ResetPasswordTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aResetForAnUnknownThenAKnownAddressShowsItsAnswerAndNoProgressStays() throws Exception {
        LandingActivityV7 activity = new LandingSignInTest().openSignIn();
        LandingSignInTest.lookUp(activity, "tester@example.com").getView().findViewById(R.id.forgot_password_link).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View page = activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG").getView();

        ((TextView) page.findViewById(R.id.username_input)).setText("nobody@example.com");
        page.findViewById(R.id.email_next_button).performClick();
        waitUntil(() -> activity.msDialogMessage != null && !progressShows());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.input_email_or_username_prompt), activity.msDialogMessage);
        assertTrue(error.isShowing() && shows(error.getWindow().getDecorView(), activity.msDialogMessage));
        assertFalse(progressShows());
        error.getButton(Dialog.BUTTON_POSITIVE).performClick();

        ((TextView) page.findViewById(R.id.username_input)).setText("tester@example.com");
        page.findViewById(R.id.email_next_button).performClick();
        String sent = app.getString(R.string.snackbar_secure_password_updated);
        waitUntil(() -> MainActivityTest.find(activity.getWindow().getDecorView(), sent) != null && !progressShows());
        assertTrue(shows(activity.getWindow().getDecorView(), sent));
        assertFalse(progressShows());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("RESET_FRAGMENT_TAG"));
    }

    /** Whether a progress dialog shows. */
    private static boolean progressShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }
}
