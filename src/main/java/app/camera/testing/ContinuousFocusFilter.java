/*
 * Holds a crash switch and the set of continuous focus modes. Callers run the check methods before
 * setup or start work, and these throw a RuntimeException once setCrashOnUse(true) has been
 * called. Focus-mode lists passed through removeContinuousModes lose the continuous picture and
 * video modes.
 */
package app.camera.testing;

import com.evernote.android.camera.CameraSettings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

class ContinuousFocusFilter {

    private final Collection<CameraSettings.FocusMode> continuousModes;

    private boolean crashOnUse;

    public ContinuousFocusFilter() {
        continuousModes = new HashSet<>();
        continuousModes.add(CameraSettings.FocusMode.CONTINUOUS_PICTURE);
        continuousModes.add(CameraSettings.FocusMode.CONTINUOUS_VIDEO);
    }

    private void checkCrash() {
        if (crashOnUse) {
            throw new RuntimeException("Test crash");
        }
    }

    public List<CameraSettings.FocusMode> removeContinuousModes(List<CameraSettings.FocusMode> modes) {
        // Works on a copy, so the caller's list is left unchanged.
        List<CameraSettings.FocusMode> result = new ArrayList<>(modes);
        for (CameraSettings.FocusMode mode : continuousModes) {
            if (result.contains(mode)) {
                // List.remove(Object) drops only the first match, so a mode listed twice keeps one
                // copy.
                result.remove(mode);
            }
        }
        return result;
    }

    public void checkBeforeSetup() {
        checkCrash();
    }

    public void setCrashOnUse(boolean crashOnUse) {
        this.crashOnUse = crashOnUse;
    }

    public void checkBeforeStart() {
        checkCrash();
    }

}
