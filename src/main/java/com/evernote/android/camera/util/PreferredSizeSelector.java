/*
 * Picks a size from a candidate list: the preferred size when the list contains an equal one,
 * otherwise the fallback selector's pick, otherwise the first entry.
 */
package com.evernote.android.camera.util;

import com.evernote.android.camera.SizeSelector;

import java.util.List;

public class PreferredSizeSelector implements SizeSelector {
    private final SizeSupport preferred;
    private final SizeSelector fallback;

    public PreferredSizeSelector(SizeSupport preferred) {
        this(preferred, null);
    }

    public PreferredSizeSelector(SizeSupport preferred, SizeSelector fallback) {
        Preconditions.checkNotNull(preferred);
        this.preferred = preferred;
        this.fallback = fallback;
    }

    @Override
    public SizeSupport select(List<SizeSupport> availableSizes, int desiredWidth, int desiredHeight) {
        // contains relies on SizeSupport.equals, so any entry with the same width and height
        // matches.
        if (availableSizes.contains(preferred)) {
            return preferred;
        } else if (fallback != null) {
            return fallback.select(availableSizes, desiredWidth, desiredHeight);
        } else {
            // An empty list makes get(0) throw IndexOutOfBoundsException.
            return availableSizes.get(0);
        }
    }
}
