package sizefilter;

import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sizes whose width and height both lie within the given bounds (inclusive).
 */
public class DimensionFilter {

    private final int minWidth;
    private final int maxWidth;
    private final int minHeight;
    private final int maxHeight;

    public DimensionFilter(int minWidth, int maxWidth, int minHeight, int maxHeight) {
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    /**
     * @return A new list with the matching sizes, in the order of the input.
     */
    public List<SizeSupport> filter(List<SizeSupport> sizes) {
        List<SizeSupport> result = new ArrayList<>();
        for (SizeSupport size : sizes) {
            if (size.getWidth() >= minWidth && size.getWidth() <= maxWidth
                    && size.getHeight() >= minHeight && size.getHeight() <= maxHeight) {
                result.add(size);
            }
        }
        return result;
    }
}
