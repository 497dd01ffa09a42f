package daltetro.export;

import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomNodeImpl;
import com.evernote.skitchkit.models.serialization.DaltetroDocumentSerializer;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Shared helpers for exporters: turning the document model into bytes and listing the resource
 * files of its background bitmaps.
 */
public abstract class BaseExporter implements Exporter {
    public byte[] serializeDocument(DaltetroDomDocument document) {
        DaltetroDocumentSerializer serializer = new DaltetroDocumentSerializer();
        return serializer.serialize(document).getBytes();
    }

    /* Collects the file names of all bitmap nodes of the background layer. */
    public List<String> getBitmapFileNames(DaltetroDomDocument document) {
        List<String> bitmapFileNames = new LinkedList<>();
        DaltetroDomNodeImpl backgroundLayer = document.getBackgroundLayer();
        if (backgroundLayer != null && backgroundLayer.hasChildren()) {
            for (DaltetroDomNode child : backgroundLayer.getChildren()) {
                // Every background-layer child is cast to DaltetroDomBitmap. Removing all separators
                // from the URI path turns "/abc" into "abc", the bare name under which the
                // resource file is looked up.
                String bitmapFileName = Uri.parse(((DaltetroDomBitmap)child).getUri()).getPath().replace(File.separator, "");
                bitmapFileNames.add(bitmapFileName);
            }
        }
        return bitmapFileNames;
    }
}
