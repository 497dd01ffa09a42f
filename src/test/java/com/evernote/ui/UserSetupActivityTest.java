package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.messages.EmailConfirmActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.EmailConfirmationUtil;
import com.obnevio.main.MainActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The password setup that the e-mail check's Verify opens. */
@RunWith(start.HostRunner.class)
public class UserSetupActivityTest {

    /** Two passwords that differ, confirmed, show the sentence saying that they don't match. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // laidOut's 1080x1920, the window's size
    public void twoDifferentPasswordsConfirmedShowThatTheyDontMatch() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        account.getAccountInfo().setEmailVerified(false, true);
        Activity notes = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
        EmailConfirmationUtil.launchEmailVerificationIfNecessary(notes, account);
        Activity check = Robolectric.buildActivity(EmailConfirmActivity.class, shadowOf(notes).getNextStartedActivity()).setup().get();
        MainActivityTest.touch(MainActivityTest.laidOut(check.getWindow().getDecorView()).findViewById(R.id.quick_note_save));
        Intent started = shadowOf(check).getNextStartedActivityForResult().intent;
        Activity setup = Robolectric.buildActivity(UserSetupActivity.class, started).setup().get();

        ((TextView) setup.findViewById(R.id.new_password_edit)).setText("secret1");
        ((TextView) setup.findViewById(R.id.new_password_verify)).setText("secret2");
        View screen = MainActivityTest.laidOut(setup.getWindow().getDecorView());
        MainActivityTest.touch(screen.findViewById(R.id.save_button));
        View status = setup.findViewById(R.id.status_view);
        waitUntil(() -> status.getAlpha() == 1f);
        MainActivityTest.laidOut(screen);
        assertTrue(MainActivityTest.onScreen(status) && status.getAlpha() == 1f);
        assertTrue(shows(status, setup.getString(R.string.confirm_password_error)));
    }
}
