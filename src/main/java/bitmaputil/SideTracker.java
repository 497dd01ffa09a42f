package bitmaputil;

import com.evernote.skitchkit.graphics.BoundedRectangle;

import java.util.EnumMap;
import java.util.Map;

/**
 * Remembers, for one drag, which side of each axis of a rectangle is being moved, so the other
 * side of that axis stays put until reset. An axis can also be marked as taken without a side.
 */
public class SideTracker {
    private final Map<BoundedRectangle.Axis, BoundedRectangle.Side> sides =
            new EnumMap<BoundedRectangle.Axis, BoundedRectangle.Side>(BoundedRectangle.Axis.class);
    private final Map<BoundedRectangle.Axis, Boolean> marked =
            new EnumMap<BoundedRectangle.Axis, Boolean>(BoundedRectangle.Axis.class);

    public void reset() {
        sides.clear();
        marked.clear();
    }

    /**
     * Takes the side's axis for this side, unless the axis already belongs to the other side.
     *
     * @return true if the side may be moved
     */
    public boolean tryRegister(BoundedRectangle.Side side) {
        BoundedRectangle.Axis axis = side.getSides();
        BoundedRectangle.Side current = sides.get(axis);
        if (current == null) {
            sides.put(axis, side);
            return true;
        }
        return current == side;
    }

    public boolean hasSide(BoundedRectangle.Axis axis) {
        return sides.containsKey(axis) || Boolean.TRUE.equals(marked.get(axis));
    }

    public void markSide(BoundedRectangle.Axis axis) {
        marked.put(axis, Boolean.TRUE);
    }
}
