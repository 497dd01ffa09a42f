package com.evernote.android.multishotcamera.magic;

import static com.evernote.android.multishotcamera.CameraTileTest.next;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scannable.IdScanCameraActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.database.Image;
import com.obnevio.scannable.R;
import com.obnevio.scannable.idscan.IdScanCameraActivity;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import app.selroria.PreferenceHelper;
import start.HostRunner;

/**
 * The scanner camera's tabs whose pages are cards: on the ID card tab, picked in the tray by a touch, Start opens the
 * ID scan camera, whose shutter takes the card's front and back onto one page.
 */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's
public class MagicCameraCardTabsTest {

    @Test
    public void theIdCardTabsStartTakesTheFrontAndTheBackOntoOnePage() throws Exception {
        Activity camera = camera();
        pick(camera, "Certificate");
        View start = camera.findViewById(R.id.tvBegin); // the ID card's page, over the camera
        waitUntil(() -> onScreen(start));
        touch(start);
        IdScanCameraActivity scan = (IdScanCameraActivity) next(camera, IdScanCameraActivity.class);
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        TextView step = scan.findViewById(R.id.tv_scan_step_index);
        touch(scan.findViewById(R.id.scan_take_photo)); // the front
        waitUntil(() -> step.isShown() && "1".contentEquals(step.getText())); // on to the back
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // a user's pause between shots
        touch(scan.findViewById(R.id.scan_take_photo)); // the back
        Activity card = next(scan, CertificateResultEditActivity.class);
        List<Image> sides = ((CertificateResultEditActivity) card).getCertificateImageList();
        assertEquals(2, sides.size());
        View page = card.findViewById(R.id.containerA4);
        waitUntil(() -> ((ImageView) page.findViewById(R.id.secondPic)).getDrawable() != null);
        assertTrue(onScreen(page.findViewById(R.id.firstPic)) && onScreen(page.findViewById(R.id.secondPic)));
    }

    /** The scanner camera opened (the privacy terms agreed to at an earlier start, the camera allowed), its first start's hint touched away. */
    static Activity camera() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree_en", true); // and as a signed-in user
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(application, MagicCameraActivity.class))
                .setup().visible().get();
        View shutter = camera.findViewById(R.id.amsc_camera_action_capture);
        waitUntil(() -> CameraController.getInstance().isPreviewStarted() && onScreen(shutter));
        View hint = camera.getWindow().getDecorView().findViewById(R.id.remind_layout); // "Tap to scan", over the shutter
        if (hint != null && hint.isShown()) {
            touch(hint);
            waitUntil(() -> !hint.isShown());
        }
        return camera;
    }

    /** The tab of that name touched in the camera's tray, and the tray's list come to rest with it marked. */
    static void pick(Activity camera, String tab) throws Exception {
        RecyclerView tabs = camera.findViewById(R.id.scan_type_rv);
        View name = find(tabs, tab);
        assertTrue(tab, onScreen(name));
        touch(name);
        int picked = ContextCompat.getColor(camera, R.color.app_theme_green_color);
        waitUntil(() -> tabs.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && ((TextView) find(tabs, tab)).getCurrentTextColor() == picked);
    }

    /** The camera's shutter touched after a user's pause (it drops a tap within 300 ms of the last), until the picture lands. */
    static void shoot(Activity camera, BooleanSupplier landed) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        touch(camera.findViewById(R.id.amsc_camera_action_capture));
        waitUntil(landed);
        assertTrue("the shutter took no picture", landed.getAsBoolean());
    }
}
