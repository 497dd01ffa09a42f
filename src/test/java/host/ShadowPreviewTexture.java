// A TextureView's surface, as a phone gives it: on a device the view's first hardware draw makes its SurfaceTexture
// and tells its listener (onSurfaceTextureAvailable), which is where a camera's preview starts. Robolectric draws no
// hardware layer, so the view never had one; here it gets its texture once it is attached and laid out. Nothing is
// drawn into it.
package host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(TextureView.class)
public class ShadowPreviewTexture extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        reflector(TextureViewReflector.class, view).onSizeChanged(width, height, oldWidth, oldHeight);
        view.post(() -> {
            TextureViewReflector texture = reflector(TextureViewReflector.class, view);
            if (texture.getSurface() == null && view.isAttachedToWindow() && view.getWidth() > 0 && view.getHeight() > 0) {
                SurfaceTexture surface = new SurfaceTexture(false);
                texture.setSurface(surface);
                if (texture.getListener() != null) {
                    texture.getListener().onSurfaceTextureAvailable(surface, view.getWidth(), view.getHeight());
                }
            }
        });
    }

    @ForType(TextureView.class)
    interface TextureViewReflector {
        @Accessor("mSurface")
        SurfaceTexture getSurface();

        @Accessor("mSurface")
        void setSurface(SurfaceTexture surface);

        @Accessor("mListener")
        TextureView.SurfaceTextureListener getListener();

        @Direct
        void onSizeChanged(int width, int height, int oldWidth, int oldHeight);
    }
}
