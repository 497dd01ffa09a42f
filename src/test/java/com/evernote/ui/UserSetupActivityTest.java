package com.evernote.ui;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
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

/** The account's set-up (name, address, password) that the e-mail check's Verify opens. */
@RunWith(start.HostRunner.class)
public class UserSetupActivityTest {

    /** Two passwords that differ, confirmed, show the sentence saying that they don't match. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // laidOut's 1080x1920, the window's size
    public void twoDifferentPasswordsConfirmedShowThatTheyDontMatch() throws Exception {
        Activity check = sendOnTheEmailCheck();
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

    /**
     * A name, an address and two matching passwords (after two that differ), Next: the page closes with its result, the
     * e-mail check sends its verification to the new address, and the account signs in with the new password.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void aNameAnAddressAndMatchingPasswordsSetTheAccountUp() throws Exception {
        Activity check = sendOnTheEmailCheck();
        Intent started = shadowOf(check).getNextStartedActivityForResult().intent;
        Activity setup = Robolectric.buildActivity(UserSetupActivity.class, started).setup().visible().get();
        View screen = setup.getWindow().getDecorView();
        waitUntil(() -> MainActivityTest.onScreen(setup.findViewById(R.id.save_button)));
        for (int field : new int[] {R.id.name_field, R.id.email_address, R.id.new_password_edit, R.id.new_password_verify}) {
            assertTrue(MainActivityTest.onScreen(setup.findViewById(field)));
        }
        ((TextView) setup.findViewById(R.id.name_field)).setText("Tess Ter");
        ((TextView) setup.findViewById(R.id.email_address)).setText("tess@example.org");
        ((TextView) setup.findViewById(R.id.new_password_edit)).setText("newpass1");
        ((TextView) setup.findViewById(R.id.new_password_verify)).setText("newpass2");
        MainActivityTest.touch(setup.findViewById(R.id.save_button));
        waitUntil(() -> setup.findViewById(R.id.status_view).getAlpha() == 1f);
        ((TextView) setup.findViewById(R.id.new_password_verify)).setText("newpass1");
        MainActivityTest.touch(setup.findViewById(R.id.save_button));

        waitUntil(setup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
        shadowOf(check).receiveResult(started, Activity.RESULT_OK, null);
        TextView message = check.findViewById(R.id.message);
        String sent = check.getString(R.string.check_your_email_for_further_instructions, "tess@example.org");
        waitUntil(() -> sent.contentEquals(message.getText()));
        assertEquals(sent, message.getText().toString());
        Account2 again = NotesServiceSteps.signIn("tester", "newpass1");
        assertEquals("Tess Ter", again.getAccountInfo().getName());
        assertEquals("tess@example.org", again.getAccountInfo().getEmail());
    }

    /** The e-mail check of the signed-in account, its address not confirmed, with its Send touched. */
    private static Activity sendOnTheEmailCheck() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        account.getAccountInfo().setEmailVerified(false, true);
        Activity notes = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
        EmailConfirmationUtil.launchEmailVerificationIfNecessary(notes, account);
        Activity check = Robolectric.buildActivity(EmailConfirmActivity.class, shadowOf(notes).getNextStartedActivityForResult().intent).setup().get();
        MainActivityTest.touch(MainActivityTest.laidOut(check.getWindow().getDecorView()).findViewById(R.id.quick_note_save));
        waitUntil(() -> shadowOf(check).peekNextStartedActivityForResult() != null);
        assertEquals(UserSetupActivity.class.getName(), shadowOf(check).peekNextStartedActivityForResult().intent.getComponent().getClassName());
        return check;
    }
}
