package com.obnevio.scannable;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.obnevio.main.MainActivityTest.find;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.scannable.ScannerFilesActivityTest.importPicture;
import static com.obnevio.scannable.ScannerFilesActivityTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.ScanFileType;
import com.evernote.android.multishotcamera.database.Image;
import com.evernote.android.multishotcamera.magic.CertificateResultEditActivity;
import com.evernote.android.multishotcamera.util.UiUtil;
import com.obnevio.scannable.idscan.IdScanCameraActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import start.HostRunner;

/** An ID card's front and then its back go together, as one card of two pages, to the certificate's result, which lays them out on one page. */
@RunWith(HostRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's
public class IdScanCameraActivityTest {

    @Test
    public void theFrontAndTheBackOfAnIdCardBecomeOneResult() throws Exception {
        PreviewInfo.INSTANCE.setScanFileType(ScanFileType.CERTIFICATING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdScanCameraActivity camera = Robolectric.buildActivity(IdScanCameraActivity.class).setup().get();
        camera.onImagesReceived(importPicture("front", 0xff3366cc));
        assertEquals(null, shadowOf(camera).peekNextStartedActivity());
        List<Image> back = importPicture("back", 0xffcc6633);
        camera.onImagesReceived(back);
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CertificateResultEditActivity.class.getName(), next.getComponent().getClassName());
        List<Image> pages = next.getParcelableArrayListExtra("extra_certificate_images");
        assertEquals(2, pages.size());
        assertEquals(back.get(0).getGuid(), pages.get(1).getGuid());
        // the result screen lays both sides out on its one A4 page
        View page = Robolectric.buildActivity(CertificateResultEditActivity.class, next).setup().visible().get()
                .findViewById(R.id.containerA4);
        waitUntil(() -> ((ImageView) page.findViewById(R.id.secondPic)).getDrawable() != null);
        assertNotNull(((ImageView) page.findViewById(R.id.firstPic)).getDrawable());
        assertNotNull(((ImageView) page.findViewById(R.id.secondPic)).getDrawable());
    }

    /** The shutter takes the card's front, then (a moment later) its back, and the two go on as one card. */
    @Test
    public void theShutterTakesTheFrontAndThenTheBack() throws Exception {
        IdScanCameraActivity camera = camera();
        takeTheFront(camera);
        pause();
        touch(camera.findViewById(R.id.scan_take_photo));
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertEquals(CertificateResultEditActivity.class.getName(), next.getComponent().getClassName());
        List<Image> pages = next.getParcelableArrayListExtra("extra_certificate_images");
        assertEquals(2, pages.size());
    }

    /** The screen made again (as on a turn) after the front is taken: it stays on the back, and the back's shot makes the two pages. */
    @Test
    public void theFrontStaysTakenWhenTheScreenIsMadeAgain() throws Exception {
        PreviewInfo.INSTANCE.setScanFileType(ScanFileType.CERTIFICATING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ActivityController<IdScanCameraActivity> controller = Robolectric.buildActivity(IdScanCameraActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        takeTheFront(controller.get());
        IdScanCameraActivity camera = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        View shutter = camera.findViewById(R.id.scan_take_photo);
        TextView step = camera.findViewById(R.id.tv_scan_step_index);
        waitUntil(() -> shutter.isEnabled() && step.isShown() && "1".contentEquals(step.getText())); // still on the back
        pause();
        touch(shutter);
        waitUntil(() -> shadowOf(camera).peekNextStartedActivity() != null);
        List<Image> pages = shadowOf(camera).getNextStartedActivity().getParcelableArrayListExtra("extra_certificate_images");
        assertEquals(2, pages.size());
    }

    /** The flash popup says Off, On and Auto; each set by a touch, it marks the one set and the flash button shows it. */
    @Test
    public void theFlashPopupSetsEachModeAndMarksTheOneSet() throws Exception {
        IdScanCameraActivity camera = camera();
        ImageView flash = camera.findViewById(R.id.scan_action_flash);
        int[] options = {R.id.tv_off, R.id.tv_auto, R.id.tv_on, R.id.tv_off}; // Off at first, then each set in turn
        int[] pictures = {R.drawable.idscan_flash_off, R.drawable.idscan_flash_auto, R.drawable.idscan_flash_on, R.drawable.idscan_flash_off};
        for (int set = 0; set < options.length; set++) {
            assertEquals(pictures[set], shadowOf(flash.getDrawable()).getCreatedFromResId());
            touch(flash);
            View popup = popup(camera);
            for (int option : new int[] {R.id.tv_on, R.id.tv_off, R.id.tv_auto}) {
                TextView word = popup.findViewById(option);
                assertTrue(word.getText() + " shows", onScreen(word) && word.getText().length() > 0);
                assertEquals("marked: " + word.getText(), option == options[set], word.getBackground() != null);
            }
            if (set + 1 < options.length) {
                touch(popup.findViewById(options[set + 1]));
                assertFalse(popup.isShown());
            }
        }
    }

    /** Close with the front taken asks whether to leave; Cancel stays, Confirm leaves. */
    @Test
    public void leavingWithTheFrontTakenAsksItsQuestion() throws Exception {
        IdScanCameraActivity camera = camera();
        takeTheFront(camera);
        touch(camera.findViewById(R.id.scan_action_close));
        Dialog question = ShadowDialog.getLatestDialog();
        View window = question.getWindow().getDecorView();
        assertTrue(shows(window, "Leave without saving?") && shows(window, "Your changes will be lost."));
        assertTrue(onScreen(find(window, "Leave without saving?")));
        touch(question.findViewById(R.id.btn_cancel));
        assertFalse(question.isShowing() || camera.isFinishing());
        touch(camera.findViewById(R.id.scan_action_close));
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm));
        waitUntil(camera::isFinishing);
    }

    /** The ID scan camera, opened for an ID card with the camera allowed. */
    private static IdScanCameraActivity camera() {
        PreviewInfo.INSTANCE.setScanFileType(ScanFileType.CERTIFICATING);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdScanCameraActivity camera = Robolectric.buildActivity(IdScanCameraActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle(); // the camera bound
        return camera;
    }

    /** The shutter touched once; then the screen is on to the back, its shutter enabled again. */
    public static void takeTheFront(IdScanCameraActivity camera) throws Exception {
        View shutter = camera.findViewById(R.id.scan_take_photo);
        touch(shutter);
        TextView step = camera.findViewById(R.id.tv_scan_step_index);
        waitUntil(() -> shutter.isEnabled() && step.isShown() && "1".contentEquals(step.getText())); // on to the back
    }

    /** A user's pause between shots: the shutter (UiUtil.checkTwice) drops a tap within 300 ms of the last, by the host's clock. */
    public static void pause() throws InterruptedException {
        waitUntil(() -> System.currentTimeMillis() - UiUtil.INSTANCE.getMLastOperationTime() >= 300);
    }

    /** The popup that the screen shows over itself last. */
    private static View popup(IdScanCameraActivity camera) {
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(camera.getWindowManager())).getViews();
        return windows.get(windows.size() - 1);
    }

    /** A touch at the view's centre, sent through its window. */
    public static void touch(View view) {
        com.obnevio.main.MainActivityTest.touch(view);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
