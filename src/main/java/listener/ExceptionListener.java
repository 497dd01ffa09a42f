package listener;

import com.evernote.android.camera.CameraException;
import com.evernote.android.camera.CameraListener;

/**
 * A camera listener that wants the camera's exceptions. With a priority above 0 it gets them
 * alone: CameraController then does not hand the exception event to the other listeners.
 */
public interface ExceptionListener extends CameraListener {

    int getPriority();

    void onCameraException(CameraException exception);
}
