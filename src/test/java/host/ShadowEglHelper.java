// The page engine's GL context: the stand-in engine (ShadowBCTransform) draws with Android's Bitmap, not with GL, so
// the context is there at once and is always current.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.evernote.android.pagecam.EglHelper")
public class ShadowEglHelper {

    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected boolean makeCurrent() {
        return true;
    }

    @Implementation
    protected boolean makeNoneCurrent() {
        return true;
    }

    @Implementation
    protected void destroy() {
    }
}
