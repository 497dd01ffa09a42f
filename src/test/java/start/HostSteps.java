package start;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowStatFs;

import standin.camera.CameraPicture;

/** The host's steps that run inside the program's sandbox, before and after the Application starts. */
public final class HostSteps {

    private HostSteps() {
    }

    /** As on a phone with storage: the external storage is mounted, and every directory has the room of this disk. */
    public static void beforeStart() {
        ContentResolver.setMasterSyncAutomatically(true); // the phone's auto-sync, on as a phone has it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File disk = new File(System.getProperty("java.io.tmpdir"));
        ShadowStatFs.registerStats("/", blocks(disk.getTotalSpace()), blocks(disk.getUsableSpace()),
                blocks(disk.getUsableSpace()));
    }

    /**
     * The Application has started: the device reports its free memory and a validated network; from here on the host hands broadcasts to the manifest's receivers (in place of
     * the instances that Robolectric registered for them), and the stand-in services start, before any screen does.
     */
    public static void started() throws PackageManager.NameNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // The device's free memory, as a phone reports it (Robolectric's ActivityManager reports none free).
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 512L << 20;
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The active network reaches the internet, checked (validated) as a device checks it.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        Shadows.shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        Shadows.shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        Shadows.shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        Set<String> receivers = new HashSet<>();
        for (ActivityInfo receiver : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
            receivers.add(receiver.name);
        }
        for (ShadowApplication.Wrapper registered : Shadows.shadowOf(app).getRegisteredReceivers()) {
            if (receivers.contains(registered.broadcastReceiver.getClass().getName())) {
                app.unregisterReceiver(registered.broadcastReceiver);
            }
        }
        HostContextImpl.manifestReceivers = true;
        Robolectric.setupContentProvider(HostMediaStore.class, MediaStore.AUTHORITY);
        backCamera(app);
        Services.start(app);
    }

    /**
     * The phone's one back camera (host.ShadowHostCamera), which camera2 reports at its legacy level, so that the
     * camera code takes it through android.hardware.Camera; its picture is the run's own file (-Dcamera.picture=FILE),
     * else the plain one (standin.camera.CameraPicture).
     */
    private static void backCamera(Application app) {
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        Shadows.shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        Shadows.shadowOf(characteristics).set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL,
                CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY);
        Shadows.shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        String picture = System.getProperty("camera.picture", "");
        CameraPicture.set(picture.isEmpty() ? null : new File(picture));
    }

    private static int blocks(long bytes) {
        return (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
    }
}
