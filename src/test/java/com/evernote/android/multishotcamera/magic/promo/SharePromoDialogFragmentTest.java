package com.evernote.android.multishotcamera.magic.promo;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.evernote.R;
import com.obnevio.scannable.ScannerServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The share dialog of the new user promotion, which shares the invite's text. */
@RunWith(start.HostRunner.class)
public class SharePromoDialogFragmentTest {

    @Test
    public void theInviteTextIsStillSharedAfterTheScreenTurnsWithTheDialogOpen() throws Exception {
        new ScannerServiceTest().signIn();
        ActivityController<NewUserPromoActivity> promo = Robolectric.buildActivity(NewUserPromoActivity.class).setup().visible();
        promo.get().findViewById(R.id.copy_invite_code).performClick();
        waitUntil(() -> shareDialog(promo.get()) != null);
        promo.recreate(); // the screen turned: the dialog is made again
        waitUntil(() -> shareDialog(promo.get()) != null && shareDialog(promo.get()).getView() != null);
        ShadowToast.reset();
        shareDialog(promo.get()).requireView().findViewById(R.id.amsc_export_via_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("分享内容不能为空", ShadowToast.getTextOfLatestToast()); // not answered as an empty share
    }

    private static DialogFragment shareDialog(NewUserPromoActivity promo) {
        return (DialogFragment) promo.getSupportFragmentManager().findFragmentByTag(SharePromoDialogFragment.TAG);
    }
}
