/*
 * Identifies a content URI's image format from its first bytes. It reads up to 20 bytes in one
 * call and closes the stream. It tests for the PNG signature first, then for a JFIF or Exif tag,
 * and returns an ImageFormat2 whose format is null when neither matches.
 */
package daltetro.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class FormatDetector {
    // 8-byte PNG file signature
    private static final byte[] PNG_SIGNATURE = new byte[] { (byte)0x89, 'P', 'N', 'G', '\r','\n', 0x1A, '\n' };

    private final Context context;

    public FormatDetector(final Context context) {
        this.context = context;
    }

    private boolean isJpeg(final byte[] signature, final int length) throws IOException {
        final String exifSignature = new String(signature).toLowerCase(Locale.US);
        // The tag is searched case-insensitively over all 20 bytes, and only when exactly 20 were
        // read, so a shorter read never counts as JPEG.
        if (length == 20 && (exifSignature.contains("jfif") || exifSignature.contains("exif"))) {
            return true;
        }
        return false;
    }

    private boolean isPng(final byte[] signature, final int length) {
        return (length >= 8 && Arrays.equals(signature, PNG_SIGNATURE));
    }

    public ImageFormat2 detect(final Uri uri) throws IOException {
        InputStream istream = null;
        final byte[] signature = new byte[20];
        int lengthRead = 0;
        try {
            istream = this.context.getContentResolver().openInputStream(uri);
            // A single read may return fewer than 20 bytes; lengthRead keeps the real count, which
            // both checks use.
            lengthRead = istream.read(signature);
            // just in case
            if (lengthRead == -1) {
                throw new IOException("Trying to read from 0 byte stream");
            }
        }
        finally {
            if (istream != null) {
                istream.close();
            }
        }

        // Only the first 8 bytes are copied, so the array length matches PNG_SIGNATURE as
        // Arrays.equals requires.
        final byte extendedSignature[] = new byte[8];
        System.arraycopy(signature, 0, extendedSignature, 0, extendedSignature.length);
        if (isPng(extendedSignature, lengthRead)) {
            return new ImageFormat2(Bitmap.CompressFormat.PNG);
        }
        if (isJpeg(signature, lengthRead)) {
            return new ImageFormat2(Bitmap.CompressFormat.JPEG);
        }
        return new ImageFormat2(null);
    }
}
