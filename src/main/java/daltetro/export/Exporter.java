package daltetro.export;

import android.graphics.Bitmap;

import com.evernote.skitchkit.models.DaltetroDomDocument;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an image with the Daltetro document and its bitmap resources embedded. JpegExporter and
 * PngExporter both close the stream when they finish.
 */
public interface Exporter {

    /**
     * Writes the provided bitmap, metadata, and resources to the provided stream.
     *
     * @param metaDirectory The directory holding the temporary file and the resource files
     * @param document The Daltetro document model
     * @param bitmap The bitmap of the document
     * @param stream The stream to write to
     * @return true if the operation was successful
     */
    boolean export(
            final File metaDirectory,
            final DaltetroDomDocument document,
            final Bitmap bitmap,
            final OutputStream stream) throws IOException;
}
