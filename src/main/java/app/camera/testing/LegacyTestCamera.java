/*
 * Legacy-camera settings variant wired to a lazily created ContinuousFocusFilter. applyChanges
 * runs the filter's setup check and prepare runs its start check before calling the superclass, so
 * both throw once the crash switch is on. Queried focus modes have the continuous modes removed.
 */
package app.camera.testing;

import android.hardware.Camera;

import com.evernote.android.camera.CameraSettings;

import java.util.List;

import camera.legacy.LegacyCameraSettings;

public class LegacyTestCamera extends LegacyCameraSettings implements TestSettings {

    /**
     * Reused across calls, so a crash switch set through getFilter stays in effect.
     */
    private ContinuousFocusFilter filter;

    public LegacyTestCamera(Camera camera, Camera.CameraInfo cameraInfo) throws Exception {
        super(camera, cameraInfo);
    }

    @Override
    protected void applyChanges(boolean force) throws Exception {
        getFilter().checkBeforeSetup();
        super.applyChanges(force);
    }

    @Override
    public ContinuousFocusFilter getFilter() {
        if (filter == null) {
            filter = new ContinuousFocusFilter();
        }
        return filter;
    }

    @Override
    protected void prepare() throws Exception {
        getFilter().checkBeforeStart();
        super.prepare();
    }

    @Override
    public List<CameraSettings.FocusMode> queryFocusModes() {
        return getFilter().removeContinuousModes(super.queryFocusModes());
    }
}
