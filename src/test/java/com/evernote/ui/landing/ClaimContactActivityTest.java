package com.evernote.ui.landing;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evernote.client.NotesServiceSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import start.HostRunner;

/** Linking an invited contact that the service refuses ends the screen with the failure's code, not with success. */
@RunWith(HostRunner.class)
public class ClaimContactActivityTest {

    @Test
    public void aLinkTheServiceRefusesEndsWithItsErrorCode() throws Exception {
        NotesServiceSteps.signIn("tester", "secret");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClaimContactActivity.class)
                .putExtra("FLOW_TYPE_EXTRA", 1).putExtra("INVITE_TOKEN_EXTRA", "invite-1");
        // no invite info: the contact is linked at once, on the screen's own thread
        ClaimContactActivity activity = Robolectric.buildActivity(ClaimContactActivity.class, intent).setup().get();
        waitUntil(() -> activity.isFinishing() && !linking());

        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
        assertEquals(4, shadow.getResultIntent().getIntExtra("ERROR_CODE_RESULT_EXTRA", 0));
        assertTrue(activity.isFinishing());
    }

    /** Whether the screen's link thread still runs. */
    private static boolean linking() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(ClaimContactActivity.class.getName() + "$") && thread.isAlive()) {
                return true;
            }
        }
        return false;
    }
}
