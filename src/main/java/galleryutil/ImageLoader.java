package galleryutil;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Loads the picker's images into their views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView imageView, Uri uri) {
        Glide.with(imageView).load(uri).into(imageView);
    }
}
