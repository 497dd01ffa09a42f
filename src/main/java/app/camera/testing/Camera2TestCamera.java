/*
 * Camera2 settings variant wired to a lazily created ContinuousFocusFilter. applyChanges runs the
 * filter's setup check, while prepare and setRequestBuilder run its start check, so once the
 * filter's crash switch is on each of them throws before the superclass does any work. Focus modes
 * reported by the superclass come back with the continuous modes stripped.
 */
package app.camera.testing;

import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;

import com.evernote.android.camera.CameraSettings;

import java.util.List;

import camera2.Camera2Proxy;
import camera2.Camera2Settings;

public class Camera2TestCamera extends Camera2Settings implements TestSettings {

    /**
     * Created on the first getFilter call and then reused, so a crash switch set through it stays
     * in effect for this object.
     */
    private ContinuousFocusFilter filter;

    public Camera2TestCamera(Camera2Proxy cameraProxy, CameraCharacteristics characteristics) throws Exception {
        super(cameraProxy, characteristics);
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

    @Override
    protected void setRequestBuilder(CaptureRequest.Builder builder) {
        getFilter().checkBeforeStart();
        super.setRequestBuilder(builder);
    }
}
