package com.evernote.ui.expungeuser;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.evernote.R;
import com.evernote.client.NotesServiceSteps;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.securitypreference.SettingsScreensTest;
import com.evernote.ui.expungeuser.activity.VerifyAccountActivity;
import com.evernote.ui.expungeuser.activity.VerifyPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.util.ServiceLocator;

import app.selroria.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user deletes the account from the account settings: its name, a wrong then the right password, then Delete; it is gone and signed out. */
@RunWith(start.HostRunner.class)
public class DeleteAccountTest {

    @Test
    public void theAccountIsDeletedOnceItsPasswordIsConfirmed() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true);
        // the service lets the account delete itself: the settings' entry asks to go on
        android.app.Activity settings = SettingsScreensTest.open(AccountInfoPreferenceFragment.class).get();
        SettingsScreensTest.click(settings, "expungeUser");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent first = shadowOf(settings).getNextStartedActivity();
        assertEquals(VerifyAccountActivity.class.getName(), first.getComponent().getClassName());
        VerifyAccountActivity account = Robolectric.buildActivity(VerifyAccountActivity.class, first).setup().get();
        ((TextView) account.findViewById(R.id.et_account)).setText("tester");
        account.findViewById(R.id.tv_confirm).performClick();
        Intent next = waitFor(account);
        assertEquals(VerifyPasswordActivity.class.getName(), next.getComponent().getClassName());

        VerifyPasswordActivity password = Robolectric.buildActivity(VerifyPasswordActivity.class, next).setup().get();
        ((TextView) password.findViewById(R.id.et_password)).setText("wrong1");
        password.findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // refused: the page stays, with the error dialog (Robolectric's showDialog(int, Bundle) drops the message's id)
        assertEquals(null, shadowOf(password).peekNextStartedActivity());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ((TextView) password.findViewById(R.id.et_password)).setText("secret");
        password.findViewById(R.id.tv_confirm).performClick();
        next = waitFor(password);
        assertEquals(VerifyUserInfoActivity.class.getName(), next.getComponent().getClassName());

        VerifyUserInfoActivity info = Robolectric.buildActivity(VerifyUserInfoActivity.class, next).setup().get();
        // the user's own details load first
        waitUntil(() -> "tester".contentEquals(((TextView) info.findViewById(R.id.descr_nick_name)).getText()));
        Dialog before = ShadowDialog.getLatestDialog();
        info.findViewById(R.id.change_verify_number).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != before);
        // the last dialog says what happened, and its Got it signs out
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Account deleted"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        waitUntil(info::isFinishing);
        assertFalse(ServiceLocator.accountManager().hasAccounts());
        assertEquals(null, standin.notes.NotesService.account("tester"));
    }

    private static Intent waitFor(android.app.Activity activity) throws Exception {
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
