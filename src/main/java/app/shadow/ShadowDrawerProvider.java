/*
 * A lazily created singleton that holds one drawer of each kind and picks among them for a given
 * canvas. The instances are shared between callers, so each drawer keeps no state of its own and
 * works only on the paint it is handed.
 */
package app.shadow;

import android.annotation.SuppressLint;
import android.graphics.Canvas;

public class ShadowDrawerProvider {

    private static ShadowDrawerProvider instance;

    private ShadowLayerDrawer shadowLayerDrawer;
    private NoShadowDrawer noShadowDrawer;
    private StrokeShadowDrawer strokeDrawer;
    private FillShadowDrawer fillDrawer;

    private ShadowDrawerProvider() {
        shadowLayerDrawer = new ShadowLayerDrawer();
        noShadowDrawer = new NoShadowDrawer();
        strokeDrawer = new StrokeShadowDrawer();
        fillDrawer = new FillShadowDrawer();
    }

    /**
     * Synchronized so that concurrent first calls create only one provider.
     */
    public static synchronized ShadowDrawerProvider getInstance() {
        if(instance == null) {
            instance = new ShadowDrawerProvider();
        }
        return instance;
    }

    @SuppressLint("NewApi")
    public ShadowDrawer getShadowDrawer(Canvas canvas) {
        // Software canvases get the drawer that only sets a shadow layer for the caller's own
        // draw. Hardware-accelerated canvases get the drawer that fills the path itself.
        if (!canvas.isHardwareAccelerated()) {
            return shadowLayerDrawer;
        } else {
            return fillDrawer;
        }
    }

    @SuppressLint("NewApi")
    public ShadowDrawer getStrokeDrawer(Canvas canvas) {
        // The canvas is not consulted. The same stroke drawer comes back for any canvas.
        return strokeDrawer;
    }
}
