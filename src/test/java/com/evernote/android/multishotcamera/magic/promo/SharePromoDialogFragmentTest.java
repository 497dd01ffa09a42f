package com.evernote.android.multishotcamera.magic.promo;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.evernote.R;
import com.obnevio.scannable.ScannerServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** The share dialog of the new user promotion, which shares the invite's text. */
@RunWith(start.HostRunner.class)
public class SharePromoDialogFragmentTest {

    @Test
    public void theInviteTextIsStillSharedAfterTheScreenTurnsWithTheDialogOpen() throws Exception {
        new ScannerServiceTest().signIn();
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        wechat.applicationInfo = new ApplicationInfo();
        wechat.applicationInfo.packageName = wechat.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        ActivityController<NewUserPromoActivity> promo = Robolectric.buildActivity(NewUserPromoActivity.class).setup().visible();
        promo.get().findViewById(R.id.copy_invite_code).performClick();
        waitUntil(() -> shareDialog(promo.get()) != null);
        promo.recreate(); // the screen turned: the dialog is made again
        waitUntil(() -> shareDialog(promo.get()) != null && shareDialog(promo.get()).getView() != null);
        shareDialog(promo.get()).requireView().findViewById(R.id.amsc_export_via_wechat).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent share = shadowOf(promo.get()).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty()); // the invite's text goes to WeChat
    }

    private static DialogFragment shareDialog(NewUserPromoActivity promo) {
        return (DialogFragment) promo.getSupportFragmentManager().findFragmentByTag(SharePromoDialogFragment.TAG);
    }
}
