/*
 * Keeps the sizes whose aspect ratio lies within a tolerance of a target ratio. If none qualify,
 * it keeps the single size closest to the target. Ratios come from SizeSupport.getAspectRatio, so
 * portrait and landscape sizes compare alike.
 */
package com.evernote.android.camera.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AspectRatioFilter {
    protected final double targetRatio;
    protected final double tolerance;

    public AspectRatioFilter(double ratio, double tolerance) {
        this.targetRatio = ratio;
        this.tolerance = tolerance;
    }

    public AspectRatioFilter(SizeSupport targetDimensions) {
        // Example: a 1920x1080 target gives about 1.778, so 1280x720 (1.778) is kept while 640x480
        // (1.333) is dropped.
        this(targetDimensions.getAspectRatio(), 0.05); // allow a ratio difference of 0.05
    }

    public List<SizeSupport> filterByRatio(List<SizeSupport> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            // Null or empty input yields null rather than an empty list.
            return null;
        }

        // Works on a copy, so the caller's list is never modified and the iterator can remove
        // entries.
        final List<SizeSupport> filtered = new ArrayList<>(sizes);
        for (Iterator<SizeSupport> iter = filtered.iterator(); iter.hasNext(); ) {
            SizeSupport size = iter.next();
            double ratio = size.getAspectRatio();
            if (Math.abs(targetRatio - ratio) > tolerance) {
                iter.remove();
            }
        }
        // If all were removed, keep the one closest to the target ratio
        if (filtered.isEmpty()) {
            filtered.add(Collections.min(sizes, new SizeSupport.TargetRatioComparator(targetRatio)));
        }
        return filtered;
    }
}
