package com.evernote.android.multishotcamera.magic;

import static com.evernote.ui.phone.DrawerNoteListActivityTest.waitUntil;
import static com.obnevio.main.MainActivityTest.laidOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.camera2.CameraManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import app.selroria.PreferenceHelper;

import com.evernote.android.multishotcamera.MagicCameraAppService;
import com.evernote.android.multishotcamera.R;
import com.evernote.util.MultiShotCameraService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import start.HostRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The multi-shot camera that a caller starts, on a device without a camera: the screen says that the camera could
 * not be opened, and its button closes the camera with nothing captured for the caller.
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
