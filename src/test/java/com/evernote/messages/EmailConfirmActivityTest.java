package com.evernote.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.Account2;
import com.evernote.client.NotesServiceSteps;
import com.evernote.note.composer.NewNoteActivityTest;
import com.evernote.ui.StandardDialogActivity;
import com.evernote.ui.UserSetupActivity;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.EmailConfirmationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The e-mail check that sharing asks for shows the signed-in account's address with its message; its Verify goes on. */
@RunWith(start.HostRunner.class)
public class EmailConfirmActivityTest {

    @Test
    public void verificationShowsTheAccountsAddress() throws Exception {
        Account2 account = NotesServiceSteps.signIn("tester", "secret");
        // an address not yet confirmed (the stand-in's accounts come with theirs confirmed)
        account.getAccountInfo().setEmailVerified(false, true);
        Activity notes = Robolectric.buildActivity(DrawerNoteListActivity.class).setup().get();
        assertTrue(EmailConfirmationUtil.launchEmailVerificationIfNecessary(notes, account));
        Intent intent = shadowOf(notes).getNextStartedActivity();
        Activity dialog = Robolectric.buildActivity(EmailConfirmActivity.class, intent).setup().get();

        String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
        assertEquals("tester@example.com\n" + dialog.getString(R.string.you_must_confirm_your_email_address_to_email_business), message);

        // Verify leads to the account's setup first; once it is done the dialog says how the sending went, with OK only
        Button verify = dialog.findViewById(R.id.quick_note_save);
        verify.performClick();
        ShadowActivity.IntentForResult setup = shadowOf(dialog).getNextStartedActivityForResult();
        assertEquals(UserSetupActivity.class.getName(), setup.intent.getComponent().getClassName());
        shadowOf(dialog).receiveResult(setup.intent, Activity.RESULT_OK, null);
        NewNoteActivityTest.idle(20);
        assertEquals(View.GONE, dialog.findViewById(R.id.quick_note_cancel).getVisibility());
        assertEquals(dialog.getString(R.string.verify_ok), verify.getText().toString());
        verify.performClick();
        assertTrue(dialog.isFinishing());

        // an account without an address (a phone sign-up) gets the message alone
        account.getAccountInfo().setEmail(null, true);
        Activity noAddress = Robolectric.buildActivity(EmailConfirmActivity.class, intent).setup().get();
        assertEquals("\n" + dialog.getString(R.string.you_must_confirm_your_email_address_to_email_business),
                ((TextView) noAddress.findViewById(R.id.message)).getText().toString());
    }

    /** The password prompt (an ActionDialog) that a failed account setup starts again shows its title and buttons; Cancel closes it. */
    @Test
    public void passwordPromptShowsItsTitleAndButtons() {
        Activity activity = passwordPrompt();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.password_setup), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        TextView setPassword = dialog.findViewById(R.id.positive_button);
        TextView cancel = dialog.findViewById(R.id.negative_button);
        assertEquals(activity.getString(R.string.set_new_password), setPassword.getText().toString());
        assertEquals(View.VISIBLE, cancel.getVisibility());
        assertEquals(activity.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        assertTrue(activity.isFinishing());
    }

    /** Set a password says that "abc" is too short; 70 characters, as they are typed, are too long. */
    @Test
    public void passwordPromptSaysHowLongAPasswordMustBe() {
        passwordPrompt();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView password = dialog.findViewById(R.id.password_field);
        TextView error = dialog.findViewById(R.id.error_message);
        password.setText("abc");
        dialog.findViewById(R.id.positive_button).performClick();
        assertEquals("The password must be at least 6 characters long.", error.getText().toString());
        password.setText("a".repeat(70));

        assertEquals("The password must be shorter than 64 characters.", error.getText().toString());
        assertTrue(dialog.findViewById(R.id.error_panel).isShown());
    }

    /** The password prompt, started as StandardDialogActivity's SetupStatusReceiver starts it. */
    private static Activity passwordPrompt() {
        NotesServiceSteps.signIn("tester", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StandardDialogActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("MESSAGE_TYPE", 5);
        return Robolectric.buildActivity(StandardDialogActivity.class, intent).setup().get();
    }
}
