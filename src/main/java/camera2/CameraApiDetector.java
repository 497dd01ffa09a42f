package camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

import androidx.annotation.Nullable;

import com.evernote.android.camera.CameraSettings;

/**
 * Tells how well the device supports the camera2 API: the hardware level of its back camera (of
 * the first camera when there is no back camera).
 */
public class CameraApiDetector {

    private final Context context;

    public CameraApiDetector(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * @return the hardware level, or {@code null} when the device has no camera
     */
    @Nullable
    public CameraSettings.HardwareLevel detect() throws CameraAccessException {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String[] cameraIds = manager.getCameraIdList();
        for (String cameraId : cameraIds) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) {
                return Camera2Settings.toHardwareLevel(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
            }
        }
        if (cameraIds.length > 0) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraIds[0]);
            return Camera2Settings.toHardwareLevel(characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
        }
        return null;
    }
}
