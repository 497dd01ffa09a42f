/*
 * Walks a drawing document and fills in pixel data for bitmap nodes, leaving all other node kinds
 * untouched. importDocument starts the traversal, and the traverser dispatches each node to the
 * matching execute overload. For a bitmap node, the URI's path is resolved under the external
 * storage directory. Loading goes ahead only if the canonical result stays inside that directory,
 * and the bitmap comes from the injected ImageLoader. A path that escapes the directory, or a
 * failed load, throws a RuntimeException instead of leaving the node without a bitmap.
 */
package image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.evernote.skitchkit.models.DaltetroDomArrow;
import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomDocument;
import com.evernote.skitchkit.models.DaltetroDomNode;
import com.evernote.skitchkit.models.DaltetroDomPageNumber;
import com.evernote.skitchkit.models.DaltetroDomStamp;
import com.evernote.skitchkit.models.DaltetroDomText;
import com.evernote.skitchkit.models.DaltetroDomVector;
import com.evernote.skitchkit.models.DaltetroDomWaterMark;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;
import com.evernote.skitchkit.signs.DaltetroDomSign;

import daltetro.export.StorageLocations;

import java.io.File;
import java.io.IOException;

public class BitmapImportTraverser extends DaltetroDomTraverser {

    private StorageLocations storage;
    ImageLoader imageLoader;

    public BitmapImportTraverser(StorageLocations storage, ImageLoader imageLoader) {
        super();
        this.storage = storage;
        this.imageLoader = imageLoader;
    }

    public void importDocument(DaltetroDomDocument document) {
        traverseNodes(document);
    }

    @Override
    public void execute(DaltetroDomBitmap node) {
        // Nodes without a URI have nothing to load, so they are skipped silently.
        if (node.getUri() == null) {
            return;
        }
        // Only the path component is kept, so any scheme, host or query in the stored URI is
        // ignored.
        String pathPiece = Uri.parse(node.getUri()).getPath();
        // Appending "." gives a base whose canonical form is the storage directory itself, for the
        // containment check.
        File base = new File(storage.getExternalStorageDirectory(), ".");
        File file = new File(storage.getExternalStorageDirectory(), pathPiece);
        if (!isInside(base, file)) {
            throw new RuntimeException("Could not import bitmap");
        }
        Uri fileUri = Uri.fromFile(file);
        Bitmap bitmap = null;
        try {
            bitmap = imageLoader.loadBitmap(fileUri);
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Could not import bitmap");
        }
        node.setBitmap(bitmap);
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. For
     * example, base /s with a file whose path is /s/../etc/x becomes /etc/x and returns false.
     */
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // A trailing separator keeps a sibling such as /s2/a from passing as inside /s.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            // If a path cannot be canonicalised, it counts as outside, which makes the import
            // throw.
            return false;
        }
    }

    @Override
    public void execute(DaltetroDomArrow node) {
    }

    @Override
    public void execute(DaltetroDomNode node) {
    }

    @Override
    public void execute(DaltetroDomPageNumber node) {
    }

    @Override
    public void execute(DaltetroDomStamp node) {
    }

    @Override
    public void execute(DaltetroDomText node) {
    }

    @Override
    public void execute(DaltetroDomVector node) {
    }

    @Override
    public void execute(DaltetroDomWaterMark node) {
    }

    @Override
    public void execute(DaltetroDomSign sign) {
    }

}
