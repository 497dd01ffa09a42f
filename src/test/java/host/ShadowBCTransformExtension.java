// Stands for the native logging switch of the page engine's library (see ShadowBCTransform): there is no native log.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.evernote.BCTransformExtension")
public class ShadowBCTransformExtension extends ShadowBCTransform {

    @Implementation
    protected void setLogEnabledN(boolean enabled) {
    }
}
