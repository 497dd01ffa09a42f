// Stands for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (its decoder is a native library that
// can't load here): the GIF's first frame, decoded by Android's BitmapFactory, shown as a still picture.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable implements Animatable {
    private boolean mRunning = true;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        super(firstFrame(assets, assetName));
    }

    private static Bitmap firstFrame(AssetManager assets, String assetName) throws IOException {
        try (InputStream in = assets.open(assetName)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IOException("Not a GIF: " + assetName);
            }
            return bitmap;
        }
    }

    @Override
    public void start() {
        mRunning = true;
    }

    @Override
    public void stop() {
        mRunning = false;
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    /** Back to the first frame, which is the only one shown. */
    public void reset() {
        mRunning = true;
    }

    /** Frees the frame; the drawable is not to be drawn after this. */
    public void recycle() {
        mRunning = false;
        getBitmap().recycle();
    }
}
