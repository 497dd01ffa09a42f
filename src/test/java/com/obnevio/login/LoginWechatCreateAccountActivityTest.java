package com.obnevio.login;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;

import com.evernote.android.multishotcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating an account from a WeChat session: a failed request tells the user so. */
@RunWith(start.HostRunner.class)
public class LoginWechatCreateAccountActivityTest {

    @Test
    public void aFailedCreateShowsTheError() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginWechatCreateAccountActivity.class)
                .putExtra("sessionId", "session");
        LoginWechatCreateAccountActivity screen = Robolectric.buildActivity(LoginWechatCreateAccountActivity.class, intent).setup().get();
        // the notes service has no /third/auth/v1/createUser, so the request fails
        screen.findViewById(R.id.create_account_button_directly).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitUntil(() -> !progress.isShowing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.wx_login_error),
                ShadowToast.getTextOfLatestToast());
    }
}
