package image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A picture loaded through the region decoder. */
@RunWith(start.HostRunner.class)
public class RegionBitmapLoaderTest {

    /** Every stream the load opens is closed when the bitmap is back. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLoadClosesEveryStreamItOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://image.test/picture.png");
        AtomicInteger open = new AtomicInteger();
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            open.incrementAndGet();
            return new ByteArrayInputStream(png.toByteArray()) {
                @Override
                public void close() {
                    open.decrementAndGet();
                }
            };
        });

        Bitmap bitmap = new RegionBitmapLoader(context).loadBitmap(uri);

        assertNotNull(bitmap);
        assertEquals(40, bitmap.getWidth());
        assertEquals(0, open.get());
    }
}
