/*
 * Holds a row or column of toolbar items and turns raw touch events into press highlighting and
 * click callbacks. onTouchEvent marks the touched item with FLAG_PRESSED through pickButton and
 * remembers it in pressedButton. On release it reports a click to the ButtonListener only if the
 * release lands on an item with the same id, and reset then clears every press. Flag changes that
 * include FLAG_PRESSED are forwarded to the listener's onChanged. layoutButtons reads each item's
 * current size, so items must be sized before it runs.
 */
package toolbar;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import java.util.ArrayList;

public class ButtonGroup
{
    /**
     * Insertion order decides which item wins a hit test and the sequence used by layout.
     */
    ArrayList<ToolbarItem> buttons;
    /**
     * Item newly pressed by the latest DOWN or MOVE; cleared at the start of every touch event, so
     * it is non-null only right after a press lands on a new item.
     */
    ToolbarItem hoveredButton;
    /**
     * Item picked by the last ACTION_DOWN; kept through MOVE and compared by id on ACTION_UP to
     * decide on a click.
     */
    ToolbarItem pressedButton;
    /**
     * When false, ACTION_UP never calls onButtonClick, so the group can run with a null listener.
     */
    boolean clickable;

    public Drawable background;
    ButtonListener listener;
    int groupId;

    float downX;
    float downY;
    float moveX;
    float moveY;
    float upX;
    float upY;

    public ButtonGroup(ButtonListener listener, int groupId, boolean clickable)
    {
        this.buttons = new ArrayList<>();
        this.listener = listener;
        this.groupId = groupId;
        this.clickable = clickable;
    }

    /**
     * ArrayList.add always returns true, so this returns the added item and callers can chain
     * setup calls on it.
     */
    ToolbarItem addButton(ToolbarItem button)
    {
        return buttons.add(button) ? button : null;
    }

    /**
     * Uses |= so every item is visited, then notifies once if any item had a bit of the mask set.
     */
    boolean clearFlagAll(int flagMask)
    {
        boolean change = false;
        for (ToolbarItem button : buttons)
            change |= button.clearFlag(flagMask);

        if (change)
            notifyFlag(flagMask);

        return change;
    }

    public void reset()
    {
        clearFlagAll(ToolbarItem.FLAG_PRESSED);

        hoveredButton = pressedButton = null;
    }

    /**
     * First item in list order that is not hidden, is enabled and visible, and whose hit area
     * contains the point; null if none.
     */
    ToolbarItem findButtonAt(int x, int y)
    {
        for (ToolbarItem button : buttons)
        {
            if (button.isHidden() || !button.isEnabled() || !button.isVisible())
                continue;

            if (button.hitTest(x, y))
                return button;
        }

        return null;
    }

    /**
     * Moves each non-hidden item into dst along one axis, centers it on the other, and returns a
     * size-only rect. Without bestFit the free space is split into equal gaps: dst 700 wide with
     * three 100-wide items gives (700-300)/4 = 100, so items start at dst.left+100, +300 and +500;
     * a dst narrower than the items gives a negative gap and overlap.
     */
    Rect layoutButtons(boolean horizontal, Rect dst, boolean bestFit)
    {
        Rect r = new Rect();
        int width = 0;
        int height = 0;
        if (horizontal)
        {
            int visibleCount = 0;
            for (ToolbarItem b : buttons)
            {
                if (!b.isHidden())
                {
                    visibleCount++;
                    width += b.getBounds().width();
                }
            }

            int gx;
            int gap;
            // Best fit packs items with no gap; if they total 500 in a 400 dst, the start is -50
            // and the reported width is clamped to 400.
            if (bestFit)
            {
                gap = 0;

                if (width > dst.width())
                {
                    gx = -(width - dst.width()) / 2;
                    width = dst.width();
                }
                else
                {
                    gx = 0;
                }
            }
            else
            {
                gap = (dst.width() - width) / (visibleCount + 1);
                gx = dst.left + gap;
            }

            int cy = (dst.top + dst.bottom) / 2;
            height = 0;
            for (ToolbarItem b : buttons)
            {
                if (b.isHidden())
                    continue;

                Rect bb = b.getBounds();
                if (bb.height() > height)
                    height = bb.height();
                bb.offsetTo(gx, cy - bb.height() / 2);
                b.setBounds(bb);
                r.union(bb);
                gx += (bb.width() + gap);
            }
        }
        else
        {
            int visibleCount = 0;
            for (ToolbarItem b : buttons)
            {
                if (!b.isHidden())
                {
                    visibleCount++;
                    height += b.getBounds().height();
                }
            }
            int gy;
            int gap;
            if (bestFit)
            {
                gap = 0;

                if (height > dst.height())
                {
                    gy = -(height - dst.height()) / 2;
                    height = dst.height();
                }
                else
                    gy = 0;
            }
            else
            {
                gap = (dst.height() - height) / (visibleCount + 1);
                gy = dst.top + gap;
            }

            int cx = (dst.left + dst.right) / 2;
            width = 0;
            // Walks the list backwards, so the last item in the list ends up topmost in the
            // column.
            for (int i = buttons.size() - 1; i >= 0; i--)
            {
                ToolbarItem b = buttons.get(i);
                if (b.isHidden())
                    continue;

                Rect bb = b.getBounds();
                if (bb.width() > width)
                    width = bb.width();
                bb.offsetTo(cx - bb.width() / 2, gy);
                b.setBounds(bb);
                r.union(bb);
                gy += (bb.height() + gap);
            }
        }

        return new Rect(0, 0, width, height);
    }

    /**
     * Only changes touching FLAG_PRESSED reach the listener, and a null listener is tolerated
     * here.
     */
    public void notifyFlag(int flag)
    {
        if (listener != null && (flag & ToolbarItem.FLAG_PRESSED) != 0)
            listener.onChanged();
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        // Masking with 0xFF drops the pointer index bits so multi-touch actions compare equal to
        // the plain action constants.
        int act = event.getAction() & 0xFF;
        int x, y;
        // Cleared first, so ACTION_UP and ACTION_CANCEL always return false and a dispatcher keeps
        // offering them to other groups.
        hoveredButton = null;
        if (act == MotionEvent.ACTION_DOWN)
        {
            downX = event.getX();
            downY = event.getY();
            moveX = downX;
            moveY = downY;
            x = (int) moveX;
            y = (int) moveY;

            hoveredButton = pressedButton = pickButton(x, y, ToolbarItem.FLAG_PRESSED, ToolbarItem.FLAG_HOVERED, true);

            return hoveredButton != null;
        }
        else if (act == MotionEvent.ACTION_MOVE)
        {
            moveX = event.getX();
            moveY = event.getY();
            x = (int) moveX;
            y = (int) moveY;

            // Sliding off an item unpresses it and onto a new one presses it; staying on an
            // already pressed item returns null, so the event is not claimed. pressedButton keeps
            // the DOWN item.
            hoveredButton = pickButton(x, y, ToolbarItem.FLAG_PRESSED, ToolbarItem.FLAG_HOVERED, true);
        }
        else if (act == MotionEvent.ACTION_UP)
        {
            upX = event.getX();
            upY = event.getY();
            x = (int) upX;
            y = (int) upY;

            // simple click test
            if (clickable && pressedButton != null)
            {
                // A release elsewhere, or over a hidden, disabled or invisible item, produces no
                // click.
                ToolbarItem b = findButtonAt(x, y);

                if (b != null && pressedButton != null && b.id == pressedButton.id)
                {
                    listener.onButtonClick(pressedButton);
                }
            }

            // Runs whether or not a click fired, so no item stays pressed after the gesture.
            reset();
        }
        else if (act == MotionEvent.ACTION_CANCEL)
        {
            reset();
        }

        return hoveredButton != null;
    }

    /**
     * Sets flag on hit items lacking both flag and exclude and returns the last such item in list
     * order. With updateAll, items not under the point lose flag; without it the scan stops at the
     * first hit. One notification goes out if any bit changed.
     */
    ToolbarItem pickButton(int x, int y, int flag, int exclude, boolean updateAll)
    {
        ToolbarItem b;
        boolean change = false;
        ToolbarItem retval = null;
        for (ToolbarItem button : buttons)
        {
            b = button;
            if (!b.hitTest(x, y))
            {
                if (updateAll)
                {
                    if ((b.state & flag) != 0)
                    {
                        b.state &= ~flag;
                        change = true;
                    }
                }
                continue;
            }

            if ((b.state & flag) == 0 && (b.state & exclude) == 0)
            {
                b.state |= flag;
                retval = b;
                change = true;
            }

            if (!updateAll)
                break;
        }
        if (change)
            notifyFlag(flag);

        return retval;
    }

    /**
     * Every item gets the same size; ToolbarItem.setBounds copies the values, so items do not
     * share the object.
     */
    public void setBounds(Rect bounds)
    {
        for (ToolbarItem b : buttons)
            b.setBounds(bounds);
    }
}
