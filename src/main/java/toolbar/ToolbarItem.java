/*
 * Base for toolbar items: an id, a state word of bit flags, and bounds used for both drawing and
 * touch hit testing. The flag setters report whether any bit actually changed, which callers
 * combine to decide when to redraw.
 */
package toolbar;

import android.graphics.Canvas;
import android.graphics.Rect;

public abstract class ToolbarItem
{
    /**
     * Each constant is a single bit, so several combine in state.
     */
    public static final int FLAG_ACTIVE = 4;
    public static final int FLAG_PRESSED = 65536;
    public static final int FLAG_SELECTED = 262144;
    public static final int FLAG_HOVERED = 131072;
    public static final int FLAG_ENABLED = 524288;
    public static final int FLAG_VISIBLE = 2097152;
    public static final int FLAG_HIDDEN = 1048576;
    public int id;
    public int state;
    protected Rect bounds = new Rect();
    protected Rect touchPadding = null; // non-null if the touch area is bigger than the visible area

    public ToolbarItem(int id)
    {
        this.id = id;
        this.state = 0;
    }

    private boolean toggleFlag(int mask, boolean flag)
    {
        return flag ? setFlag(mask) : clearFlag(mask);
    }

    /**
     * Returns a copy, so callers may move it freely and must write it back through setBounds.
     */
    public Rect getBounds()
    {
        return new Rect(bounds);
    }

    public boolean isActive()
    {
        return (state & FLAG_ACTIVE) != 0;
    }

    public boolean isEnabled()
    {
        return (state & FLAG_ENABLED) != 0;
    }

    public boolean isHidden()
    {
        return (state & FLAG_HIDDEN) != 0;
    }

    /**
     * Inclusive on all edges, widened by dx on both sides and dy above and below.
     */
    public boolean isNear(int x, int y, int dx, int dy)
    {
        return x >= bounds.left - dx && x <= bounds.right + dx && y >= bounds.top - dy && y <= bounds.bottom + dy;
    }

    /**
     * Padding grows each side by its own amount with inclusive edges; without it Rect.contains
     * excludes the right and bottom edges.
     */
    public boolean hitTest(int x, int y)
    {
        if (touchPadding != null)
            return x >= bounds.left - touchPadding.left && x <= bounds.right + touchPadding.right && y >= bounds.top - touchPadding.top && y <= bounds.bottom + touchPadding.bottom;
        return bounds.contains(x, y);
    }

    public boolean isVisible()
    {
        return (state & FLAG_VISIBLE) != 0;
    }

    public boolean setActive(boolean value)
    {
        return toggleFlag(FLAG_ACTIVE, value);
    }

    /**
     * False only when every bit of the mask is already set: setFlag(A|B) with just A set adds B
     * and returns true.
     */
    public boolean setFlag(int flag)
    {
        if ((state & flag) == flag)
            return false;
        state |= flag;
        return true;
    }

    /**
     * False when no bit of the mask is set; otherwise all its bits are cleared.
     */
    public boolean clearFlag(int flag)
    {
        if ((state & flag) == 0)
            return false;
        state &= ~flag;
        return true;
    }

    public void setBounds(Rect r)
    {
        this.bounds.set(r);
    }

    /**
     * Keeps the given Rect object itself, so later changes to it alter the hit area.
     */
    public void setTouchPadding(Rect touchPadding)
    {
        this.touchPadding = touchPadding;
    }

    public boolean setSelected(boolean value)
    {
        return toggleFlag(FLAG_SELECTED, value);
    }

    abstract public void drawItem(Canvas c, boolean isHovered, float rotationAngle);
}
