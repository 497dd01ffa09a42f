// The page engine's native library is stood in for by ShadowBCTransform, so it counts as loaded.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.evernote.android.pagecam.NativeLoader")
public class ShadowNativeLoader {

    @Implementation
    protected boolean isAvailable() {
        return true;
    }
}
