// The web view's zoom: on a device a page laid out at the viewport's initial scale 1 is drawn at the display's
// density (CSS pixels to screen pixels); Robolectric's web view has no page engine and answers 0. This gives
// the density, as a device does for a page that the user has not zoomed.
package host;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewScale extends ShadowWebView {

    @Implementation
    protected float getScale() {
        return ((WebView) realView).getResources().getDisplayMetrics().density;
    }
}
