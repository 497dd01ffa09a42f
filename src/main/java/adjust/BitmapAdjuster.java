package adjust;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.evernote.skitchkit.models.DaltetroDomBitmap;
import com.evernote.skitchkit.models.DaltetroDomRect;

/**
 * Applies a bitmap node's crop to its pixels before the document is archived: the bitmap is cut
 * down to the crop, the crop becomes the frame, and the node is marked for rewriting.
 */
public class BitmapAdjuster {
    private final DaltetroDomBitmap node;

    public BitmapAdjuster(DaltetroDomBitmap node) {
        this.node = node;
    }

    /**
     * True when the node has a crop that differs from its frame.
     */
    public boolean needsAdjustment() {
        DaltetroDomRect crop = node.getCropRect();
        DaltetroDomRect frame = node.getFrame();
        return crop != null && frame != null && !crop.getRectF().equals(frame.getRectF());
    }

    /**
     * True when the crop leaves nothing of the bitmap.
     */
    public boolean isEmpty() {
        Rect pixels = bitmapRect();
        return pixels == null || pixels.isEmpty();
    }

    public void adjust() {
        Bitmap bitmap = node.getBitmap();
        Rect pixels = bitmapRect();
        if (bitmap == null || pixels == null || pixels.isEmpty()) {
            return;
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, pixels.left, pixels.top, pixels.width(), pixels.height());
        node.setBitmap(cropped);
        node.setFrame(new DaltetroDomRect(node.getCropRect()));
        node.setCropRect(null);
        node.setNeedingRewriting(true);
    }

    /**
     * The crop in the bitmap's pixels, clipped to the bitmap.
     */
    private Rect bitmapRect() {
        Bitmap bitmap = node.getBitmap();
        DaltetroDomRect crop = node.getCropRect();
        if (bitmap == null || crop == null) {
            return null;
        }
        RectF mapped = new RectF();
        node.getFrameToBitmapMatrix().mapRect(mapped, crop.getRectF());
        Rect rect = new Rect();
        mapped.round(rect);
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            return new Rect();
        }
        return rect;
    }
}
