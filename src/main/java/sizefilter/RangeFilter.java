package sizefilter;

import com.evernote.android.camera.util.SizeSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the sizes whose area (width x height, in pixels) lies within the given range (inclusive).
 */
public class RangeFilter {

    private final long minArea;
    private final long maxArea;

    public RangeFilter(long minArea, long maxArea) {
        this.minArea = minArea;
        this.maxArea = maxArea;
    }

    /**
     * @return A new list with the matching sizes, in the order of the input.
     */
    public List<SizeSupport> filter(List<SizeSupport> sizes) {
        List<SizeSupport> result = new ArrayList<>();
        for (SizeSupport size : sizes) {
            long area = (long) size.getWidth() * size.getHeight();
            if (area >= minArea && area <= maxArea) {
                result.add(size);
            }
        }
        return result;
    }
}
