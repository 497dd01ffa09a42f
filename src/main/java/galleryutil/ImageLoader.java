package galleryutil;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Loads the picker's images into their views.
 */
public final class ImageLoader {

    private ImageLoader() {
    }

    public static void load(ImageView imageView, Uri uri) {
        // A Uri without a scheme is a plain path parsed (the album's): Glide loads it as the file it names.
        Glide.with(imageView).load(uri.getScheme() == null ? new File(uri.toString()) : uri).into(imageView);
    }
}
