/*
 * Base bitmap loader that reads images through a content resolver. loadBitmap sets the preferred
 * pixel config from BitmapUtils and then hands the options to the subclass's decodeBitmap.
 * Subclasses can call readBounds first to fill in the image dimensions without decoding pixels.
 */
package image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;

import bitmaputil.BitmapUtils;

import java.io.IOException;
import java.io.InputStream;

public abstract class ContentImageLoader implements ImageLoader {

    protected ContentResolver contentResolver;

    public ContentImageLoader(Context context) {
        contentResolver = context.getContentResolver();
    }

    @Override
    public Bitmap loadBitmap(Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = BitmapUtils.getDefaultBitmapConfig();
        return decodeBitmap(options, uri);
    }

    protected abstract Bitmap decodeBitmap(BitmapFactory.Options options, Uri uri) throws IOException;

    /**
     * Leaves inJustDecodeBounds set to true with outWidth and outHeight filled, so the caller must
     * reset the flag before any real decode.
     */
    protected void readBounds(BitmapFactory.Options options, Uri uri) throws IOException {
        options.inJustDecodeBounds = true;
        InputStream temp = contentResolver.openInputStream(uri);
        // The zero rectangle is passed as the padding output argument, which is not used
        // afterwards.
        BitmapFactory.decodeStream(temp, new Rect(0, 0, 0, 0), options);
        temp.close();
    }

}
