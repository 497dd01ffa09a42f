/*
 * Chooses one size from a list of supported sizes; all three constants are the same area-limited
 * selector whose limit is Integer.MAX_VALUE.
 */
package com.evernote.android.camera;

import com.evernote.android.camera.util.SizeSupport;

import java.util.Collections;
import java.util.List;

import sizefilter.DimensionFilter;
import sizefilter.RangeFilter;

/**
 * Select a picture or preview size.
 */
public interface SizeSelector {

    SizeSelector UNLIMITED = new AreaLimitedSizeSelector(Integer.MAX_VALUE);
    SizeSelector DEFAULT = UNLIMITED;
    SizeSelector FALLBACK = DEFAULT;

    SizeSupport select(List<SizeSupport> sizes, int width, int height);

    class AreaLimitedSizeSelector implements SizeSelector {

        private final int limit;

        public AreaLimitedSizeSelector(int limit) {
            this.limit = limit;
        }

        @Override
        public SizeSupport select(List<SizeSupport> sizes, int width, int height) {
            // Keeps the sizes DimensionFilter accepts for 0 to limit on both bounds and returns
            // the largest by area; when none pass, the smallest of all sizes is used. An empty
            // input list makes Collections.min throw NoSuchElementException.
            List<SizeSupport> bounded = new DimensionFilter(0, limit, 0, limit).filter(sizes);
            if (bounded.isEmpty()) {
                return Collections.min(sizes, SizeSupport.AREA_COMPARATOR);
            }
            return Collections.max(bounded, SizeSupport.AREA_COMPARATOR);
        }
    }

    class BoundedSizeSelector implements SizeSelector {

        private final int limit;

        public BoundedSizeSelector(int limit) {
            this.limit = limit;
        }

        @Override
        public SizeSupport select(List<SizeSupport> sizes, int width, int height) {
            // Same pick and fallback as AreaLimitedSizeSelector, but the candidates come from
            // RangeFilter over 0 to limit.
            List<SizeSupport> bounded = new RangeFilter(0, limit).filter(sizes);
            if (bounded.isEmpty()) {
                return Collections.min(sizes, SizeSupport.AREA_COMPARATOR);
            }
            return Collections.max(bounded, SizeSupport.AREA_COMPARATOR);
        }
    }
}
