/*
 * Picks the exporter for a compress format: JPEG gets JpegExporter, and any other value, null
 * included, gets PngExporter.
 */
package daltetro.export;

import android.graphics.Bitmap;

public class ExporterFactory {
    public static Exporter createExporter(Bitmap.CompressFormat format){
        if (format == Bitmap.CompressFormat.JPEG) {
            return new JpegExporter();
        }
         else {  // PNG by default
            return new PngExporter();
        }
    }
}
