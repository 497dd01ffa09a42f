package app.garnerel;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.signIn;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evernote.android.multishotcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Joining an open space: the signed join request's answer closes the loading dialog shown before it. */
@RunWith(start.HostRunner.class)
public class VelviTraJoinCallbackTest {

    @Test
    public void aSuccessfulJoinClosesTheLoadingDialog() throws Exception {
        signIn();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper.INSTANCE.show(screen);
        assertTrue(LoadingDialogHelper.INSTANCE.isShowing());
        // the request answers status 0 with the callback's onRetry (VelviTraRequest.requestWithSignature)
        new VelviTraJoinCallback(VelviTraMemberHelper.Companion.getInstance(), "space", "link").onRetry();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.velvitra_already_joined),
                ShadowToast.getTextOfLatestToast());
        assertFalse(LoadingDialogHelper.INSTANCE.isShowing());
    }
}
