package com.evernote.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;
import com.evernote.R;

import com.evernote.util.ServiceLocator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in against the notes service's stand-in, as the sign-in screen asks the client service: a wrong password is
 * refused with the service's message, the right one signs the account in.
 */
@RunWith(start.HostRunner.class)
public class SignInTest {

    @Test
    public void wrongPasswordIsRefusedAndTheRightOneSignsIn() {
        Application app = RuntimeEnvironment.getApplication();
        EvernoteService service = NotesServiceSteps.startService();

        service.onHandleWork(NotesServiceSteps.logIn("tester", "wrong"));
        Intent refused = NotesServiceSteps.lastBroadcast("com.obnevio.scannable.action.LOGIN_RESULT");
        assertEquals(0, refused.getIntExtra("status", -1));
        assertEquals(app.getString(R.string.incorrect_password_error), refused.getStringExtra("error"));
        assertFalse(ServiceLocator.accountManager().hasActiveAccount());

        service.onHandleWork(NotesServiceSteps.logIn("tester", "secret"));
        assertEquals(1, NotesServiceSteps.lastBroadcast("com.obnevio.scannable.action.LOGIN_RESULT")
                .getIntExtra("status", -1));
        assertEquals("tester", ServiceLocator.accountManager().getActiveAccount().getAccountInfo().getUsername());
    }
}
