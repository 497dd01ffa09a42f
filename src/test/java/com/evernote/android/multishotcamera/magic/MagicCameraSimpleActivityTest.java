package com.evernote.android.multishotcamera.magic;

import static com.evernote.android.multishotcamera.CameraTileTest.next;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.shows;
import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.laidOut;
import static com.obnevio.main.MainActivityTest.onScreen;
import static com.obnevio.main.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.selroria.PreferenceHelper;

import com.evernote.android.camera.CameraController;
import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.PreviewInfo;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.share.ShareChannelDialogFragment;
import com.evernote.android.multishotcamera.magic.task.AddToPhoneTask;
import com.evernote.util.MultiShotCameraService;
import com.obnevio.scannable.ScannerFilesActivity;
import com.obnevio.scannable.share.ExportSuccessDialog;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import standin.camera.CameraPicture;

/**
 * The scanner's multi-shot camera: two shots of its shutter are saved as a document of two pages of the picture
 * that the camera sees; on a device without a camera the screen says that the camera could not be opened, and its
 * button closes the camera with nothing captured for the caller.
 */
@RunWith(HostRunner.class)
public class MagicCameraSimpleActivityTest {

    @Test
    public void withoutACameraTheScreenShowsTheCameraErrorAndItsButtonClosesIt() {
        Application application = RuntimeEnvironment.getApplication();
        // Android binds the camera's app service that the manifest declares, and hands its binder to the camera.
        Intent bind = new Intent(MagicCameraAppService.class.getName()).setPackage(application.getPackageName());
        IBinder binder = Robolectric.buildService(MultiShotCameraService.class, bind).create().get().onBind(bind);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(application, MultiShotCameraService.class), binder);
        // The user agreed to the privacy terms at an earlier start and lets the app use the camera.
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.clearCameraInfo(); // this device has no camera
        shadowOf((CameraManager) application.getSystemService(Context.CAMERA_SERVICE)).removeCamera("0");

        Intent intent = new MagicIntent.Builder().setForceSimpleCamera(true).build().createIntent(application);
        assertEquals(MagicCameraSimpleActivity.class.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(MagicCameraSimpleActivity.class, intent).setup().get();

        // The camera is opened on the camera's own thread; its failure comes back to the main thread.
        long deadline = System.currentTimeMillis() + 60_000;
        while (ShadowDialog.getLatestDialog() == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog after the camera failed to open", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(application.getString(R.string.amsc_camera_error_title), shadowOf(dialog).getTitle().toString());
        assertEquals(application.getString(R.string.amsc_error_camera_reboot), shadowOf(dialog).getMessage().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void twoShotsOfTheShutterAreSavedAsADocumentOfTwoPagesOfThePictureSeen() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        PreferenceHelper.INSTANCE.putBoolean("sp_privacy_policy_is_agree", true); // agreed at an earlier start
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File page = new File(application.getCacheDir(), "page.jpg"); // what the camera sees: a green page
        Bitmap green = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        green.eraseColor(0xff33cc66);
        try (FileOutputStream out = new FileOutputStream(page)) {
            green.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CameraPicture.set(page);

        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(application, MagicCameraActivity.class))
                .setup().visible().get();
        View shutter = camera.findViewById(R.id.amsc_camera_action_capture);
        waitUntil(() -> CameraController.getInstance().isPreviewStarted() && onScreen(shutter));
        // At the first start a hint, "Tap to scan", points at the shutter; a touch on it puts it away
        View hint = camera.getWindow().getDecorView().findViewById(R.id.remind_layout);
        assertTrue(onScreen(hint));
        touch(hint);
        waitUntil(() -> !hint.isShown());
        for (int shot = 1; shot <= 2; shot++) {
            waitUntil(() -> MagicCameraCardTabsTest.ready((BaseMagicCameraActivity) camera));
            com.obnevio.scannable.IdScanCameraActivityTest.pause();
            touch(shutter);
            if (shot == 1) {
                touch(shutter); // a double tap: the shutter drops the second, so it takes one picture
            }
            int pages = shot;
            waitUntil(() -> PreviewInfo.INSTANCE.getPreviewImageList().size() == pages);
            assertEquals(pages, PreviewInfo.INSTANCE.getPreviewImageList().size());
        }
        assertFalse("a dialog over the camera", ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // the tray's check opens the pages; their export saves them to the phone, and Done keeps the document
        touch(camera.findViewById(R.id.amsc_confirm_img));
        Activity gallery = next(camera, MagicGalleryActivity.class);
        touch(gallery.findViewById(R.id.amsc_gallery_export));
        MagicShareActivity share = (MagicShareActivity) next(gallery, MagicShareActivity.class);
        touch(share.findViewById(R.id.amsc_share_export));
        waitUntil(() -> share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG) != null);
        DialogFragment channels = (DialogFragment) share.getSupportFragmentManager().findFragmentByTag(ShareChannelDialogFragment.TAG);
        touch(channels.requireView().findViewById(R.id.amsc_export_via_album));
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ExportSuccessDialog);
        File[] saved = AddToPhoneTask.Companion.getFileStorageDir().listFiles();
        assertEquals(2, saved.length);
        for (File picture : saved) { // the page engine's stand-in takes the whole picture as the page
            Bitmap shown = BitmapFactory.decodeFile(picture.getPath());
            int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
            assertTrue(Integer.toHexString(pixel), Math.abs(Color.red(pixel) - 0x33) < 12
                    && Math.abs(Color.green(pixel) - 0xcc) < 12 && Math.abs(Color.blue(pixel) - 0x66) < 12);
        }
        Dialog done = ShadowDialog.getLatestDialog();
        touch(done.findViewById(R.id.amsc_dialog_export_success_btn_complete));
        waitUntil(() -> !done.isShowing()); // the document is kept, and the camera opens again
        Activity files = Robolectric.buildActivity(ScannerFilesActivity.class).setup().visible().get();
        RecyclerView list = files.findViewById(R.id.amsc_rv_recent_list);
        waitUntil(() -> list.getChildCount() == 1);
        assertTrue(shows(list.getChildAt(0), "Pages: 2"));
    }


    /** The full camera, saving nothing, keeps its save ring hidden: the ring covers none of the camera's controls. */
    @Test
    public void theFullCamerasSaveRingStaysHiddenWhileNothingIsSaved() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Activity camera = Robolectric.buildActivity(MagicCameraActivity.class, new Intent(application, MagicCameraActivity.class))
                .setup().visible().get();
        waitUntil(() -> camera.findViewById(R.id.amsc_progress_bar) != null);
        View ring = laidOut(camera.getWindow().getDecorView()).findViewById(R.id.amsc_progress_bar);
        assertFalse(ring.isShown() && ring.getHeight() > 0);
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
