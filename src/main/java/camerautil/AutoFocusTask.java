package camerautil;

import com.evernote.android.camera.CameraController;
import com.evernote.android.camera.ui.AutoFitTextureView;

import logging2.TagLogger;

/**
 * One auto focus run for the preview shown in a texture view, started once the preview is up.
 * Nothing is done when the camera's preview belongs to another view by then.
 */
public class AutoFocusTask implements Runnable {

    private final AutoFitTextureView mTextureView;

    public AutoFocusTask(AutoFitTextureView textureView) {
        mTextureView = textureView;
    }

    /**
     * Posts the focus run to the texture view, so it runs on the main thread after the view's
     * pending layout.
     */
    public void start() {
        mTextureView.post(this);
    }

    @Override
    public void run() {
        CameraController camera = CameraController.getInstance();
        if (!camera.isPreviewStartedFor(mTextureView)) {
            TagLogger.debug("AutoFocusTask, preview not started for this view");
            return;
        }
        camera.autoFocus(null);
    }
}
