// The region decoder: Robolectric's hands back a blank bitmap of the region's size and throws when no options
// are given (a device's decoder takes none: its defaults). This keeps the encoded picture, as the device's decoder
// does, and cuts the region's pixels out of it; a region reaching past the picture is left blank there.
package host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBitmapRegionDecoder;

@Implements(BitmapRegionDecoder.class)
public class ShadowRegionDecoder extends ShadowBitmapRegionDecoder {
    private byte[] picture;

    @Implementation
    protected static BitmapRegionDecoder newInstance(byte[] data, int offset, int length, boolean isShareable)
            throws IOException {
        BitmapRegionDecoder decoder = ShadowBitmapRegionDecoder.newInstance(data, offset, length, isShareable);
        ((ShadowRegionDecoder) Shadow.extract(decoder)).picture = Arrays.copyOfRange(data, offset, offset + length);
        return decoder;
    }

    @Implementation
    protected static BitmapRegionDecoder newInstance(InputStream is, boolean isShareable) throws IOException {
        byte[] data = is.readAllBytes();
        return newInstance(data, 0, data.length, isShareable);
    }

    @Implementation
    @Override
    protected Bitmap decodeRegion(Rect rect, BitmapFactory.Options options) {
        Bitmap region = Bitmap.createBitmap(rect.width(), rect.height(),
                options != null && options.inPreferredConfig != null ? options.inPreferredConfig : Bitmap.Config.ARGB_8888);
        Bitmap whole = picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        Rect part = whole == null ? new Rect() : new Rect(0, 0, whole.getWidth(), whole.getHeight());
        if (part.intersect(rect)) {
            int[] pixels = new int[part.width() * part.height()];
            whole.getPixels(pixels, 0, part.width(), part.left, part.top, part.width(), part.height());
            region.setPixels(pixels, 0, part.width(), part.left - rect.left, part.top - rect.top, part.width(), part.height());
        }
        return region;
    }
}
