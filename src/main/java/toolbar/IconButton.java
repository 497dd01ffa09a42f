/*
 * Draws a toolbar item as a drawable icon, using the active icon when drawn active and alpha 64
 * when the item is disabled. The icon is centered in the item's bounds, at intrinsic size when it
 * fits and stretched to the bounds otherwise, and can be rotated about the bounds' center.
 */
package toolbar;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import logging2.TagLogger;

public class IconButton extends ToolbarItem
{
    private Drawable icon;
    private Drawable activeIcon;
    private Matrix rotationMatrix = new Matrix();
    private int alpha = 255;

    public int iconId;

    public IconButton(int id, int state)
    {
        super(id);
        this.state = state;
        this.icon = null;
        this.activeIcon = null;
        this.iconId = 0;
    }

    /**
     * With 48x48 bounds a 32x32 icon draws at 32x32, while a 64x32 icon fails the fit test and
     * fills all 48x48, losing its aspect ratio.
     */
    private void drawIcon(Canvas c, Drawable icon, int alpha, float rotationAngle)
    {
        if (icon == null)
            return;

        int dx, dy;
        if (icon.getIntrinsicWidth() <= bounds.width() && icon.getIntrinsicHeight() <= bounds.height())
        {
            dx = icon.getIntrinsicWidth() / 2;
            dy = icon.getIntrinsicHeight() / 2;
        }
        else
        {
            dx = bounds.width() / 2;
            dy = bounds.height() / 2;
        }

        int cx = bounds.centerX();
        int cy = bounds.centerY();
        // The angle is truncated first, so values between -1 and 1 degree draw unrotated. The
        // matrix rotates about the origin then moves it to the center, hence bounds around 0,0;
        // save and restore keep the transform off later drawing.
        if ((int) rotationAngle != 0)
        {
            rotationMatrix.reset();
            rotationMatrix.postRotate(rotationAngle);
            rotationMatrix.postTranslate(cx, cy);

            c.save();
            c.concat(rotationMatrix);
            icon.setBounds(0 - dx, 0 - dy, 0 + dx, 0 + dy);
            icon.setAlpha(alpha);
            icon.draw(c);
            c.restore();
        }
        else
        {
            icon.setBounds(cx - dx, cy - dy, cx + dx, cy + dy);
            icon.setAlpha(alpha);
            icon.draw(c);
        }
    }

    @Override
    public void drawItem(Canvas c, boolean active, float rotationAngle)
    {
        if (activeIcon != null && active)
            drawIcon(c, activeIcon, isEnabled() ? alpha : 64, rotationAngle);
        else
            drawIcon(c, icon, isEnabled() ? alpha : 64, rotationAngle);
    }

    public void drawForState(Canvas c, float rotationAngle)
    {
        drawItem(c, isActive(), rotationAngle);
    }

    /**
     * Values outside 0..255 are ignored and the previous alpha stays.
     */
    public void setAlpha(int alpha)
    {
        if (alpha >= 0 && alpha <= 255)
            this.alpha = alpha;
    }

    /**
     * A null icon is logged and ignored, leaving iconId and both drawables as they were.
     */
    public void setIcon2(int iconId, Drawable icon, Drawable activeIcon)
    {
        if (icon == null)
        {
            TagLogger.verbose("  === setIcon() _id=" + this.id + " image=NULL");
            return;
        }
        // Only the first icon given to an item with empty bounds sizes it; later icons keep the
        // bounds that layout assigned.
        boolean setBounds = this.icon == null && bounds.isEmpty();
        this.iconId = iconId;
        this.icon = icon;
        this.activeIcon = activeIcon;

        if (setBounds)
            setBounds(new Rect(0, 0, this.icon.getIntrinsicWidth(), this.icon.getIntrinsicHeight()));
    }
}
