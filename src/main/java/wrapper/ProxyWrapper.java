package wrapper;

import androidx.annotation.NonNull;

import com.evernote.android.camera.Camera2;
import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.CameraErrorHandler;
import com.evernote.android.camera.CameraSettings;
import com.evernote.android.camera.ui.AutoFitTextureView;
import com.evernote.android.camera.util.SizeSupport;

/**
 * A camera proxy that sits in front of the real one (CameraController keeps it installed and swaps
 * the delegate when the camera API changes). Every call goes to the delegate; subclasses override
 * what they want to change.
 */
public abstract class ProxyWrapper implements Camera2 {

    private Camera2 delegate;

    public Camera2 getDelegate() {
        return delegate;
    }

    public void setDelegate(Camera2 delegate) {
        this.delegate = delegate;
    }

    @Override
    public void close() throws Exception {
        delegate.close();
    }

    @Override
    public void setCallback(CameraErrorHandler callback) {
        delegate.setCallback(callback);
    }

    @Override
    public void setPreviewEnabled(boolean enabled) {
        delegate.setPreviewEnabled(enabled);
    }

    @Override
    public void stopPreview() throws Exception {
        delegate.stopPreview();
    }

    @Override
    public void addFrameCallback(CameraController.FrameCallback callback) throws Exception {
        delegate.addFrameCallback(callback);
    }

    @Override
    public void setFocusCallback(@NonNull CameraController.FocusCallback callback) throws Exception {
        delegate.setFocusCallback(callback);
    }

    @Override
    public CameraSettings getSettings() {
        return delegate.getSettings();
    }

    @Override
    public void setPreviewTexture(AutoFitTextureView textureView, SizeSupport sizeSupport) {
        delegate.setPreviewTexture(textureView, sizeSupport);
    }

    @Override
    public void startPreview(CameraController.ShutterCallback shutterCallback,
                             CameraController.PictureCallback pictureCallback, boolean preLoadingEnabled) throws Exception {
        delegate.startPreview(shutterCallback, pictureCallback, preLoadingEnabled);
    }

    @Override
    public void takePicture(CameraController.CameraFacing cameraFacing) throws Exception {
        delegate.takePicture(cameraFacing);
    }

    @Override
    public void release() throws Exception {
        delegate.release();
    }

    @Override
    public boolean isOpened() {
        return delegate.isOpened();
    }

    @Override
    public boolean autoFocus(CameraController.CameraFacing cameraFacing) throws Exception {
        return delegate.autoFocus(cameraFacing);
    }

    @Override
    public void configure(AutoFitTextureView textureView, SizeSupport preview, SizeSupport jpegSize) throws Exception {
        delegate.configure(textureView, preview, jpegSize);
    }
}
