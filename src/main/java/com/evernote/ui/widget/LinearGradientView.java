/*
 * Gives a plain View a two-colour linear gradient background built once in the constructor from
 * styled attributes. The attributes supply the start colour, the end colour and an angle, and the
 * angle is mapped to a GradientDrawable orientation. Nothing rebuilds the gradient afterwards.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.evernote.util.ViewUtils;
import com.obnevio.scannable.R;

import logging2.TagLogger;

/**
 * Class for constructing views with a background gradient.
 */
public class LinearGradientView extends View
{
    protected static final TagLogger LOGGER = TagLogger.forTag(LinearGradientView.class.getSimpleName());

    private GradientDrawable gradientDrawable;

    /**
     * Field initializers run before the constructor body; readAttributes then overwrites these
     * defaults.
     */
    private int startColor = getResources().getColor(R.color.standard_white);

    private int endColor = getResources().getColor(R.color.standard_gray2);

    private int angle = 0;

    public LinearGradientView(Context context)
    {
        this(context,
             null);
    }

    public LinearGradientView(Context context,
                              AttributeSet attrs)
    {
        super(context,
              attrs);
        readAttributes(context,
                       attrs);
    }

    /**
     * arg1 is not used; this delegates to the two-argument constructor, so no default style is
     * applied.
     */
    public LinearGradientView(Context context,
                              AttributeSet attrs,
                              int arg1)
    {
        this(context,
             attrs);
    }

    private void readAttributes(Context context,
                                AttributeSet attrs)
    {
        // Styleable index 2 is the start colour, 1 the end colour and 0 the angle.
        TypedArray attrs2 = context.obtainStyledAttributes(attrs,
                R.styleable.LinearGradientView);

        try
        {
            startColor = attrs2.getColor(2,
                                         getResources().getColor(R.color.standard_white));
            endColor = attrs2.getColor(1,
                                       getResources().getColor(R.color.standard_gray2));
            angle = attrs2.getInt(0,
                                  0);
        }
        finally
        {
            attrs2.recycle();
        }

        // Java's remainder keeps the sign, so 450 becomes 90 while -90 stays -90 and falls to the
        // default case; angles that are not multiples of 45 are logged and also fall to the
        // default.
        angle %= 360;
        if (angle % 45 != 0)
        {
            LOGGER.error("LinearGradientView requires 'angle' attribute to be a multiple of 45");
        }

        GradientDrawable.Orientation orientation;
        // Angles step counter-clockwise from 0 as left-to-right: 90 runs bottom to top, 180 right
        // to left, 270 top to bottom.
        switch (angle)
        {
            case 45:
                orientation = GradientDrawable.Orientation.BL_TR;
                break;
            case 90:
                orientation = GradientDrawable.Orientation.BOTTOM_TOP;
                break;
            case 135:
                orientation = GradientDrawable.Orientation.BR_TL;
                break;
            case 180:
                orientation = GradientDrawable.Orientation.RIGHT_LEFT;
                break;
            case 225:
                orientation = GradientDrawable.Orientation.TR_BL;
                break;
            case 270:
                orientation = GradientDrawable.Orientation.TOP_BOTTOM;
                break;
            case 315:
                orientation = GradientDrawable.Orientation.TL_BR;
                break;
            default:
                orientation = GradientDrawable.Orientation.LEFT_RIGHT;
                break;
        }

        // startColor is painted at the orientation's starting edge and endColor at the opposite
        // edge.
        int[] colors = {startColor, endColor};
        gradientDrawable = new GradientDrawable(orientation, colors);
        ViewUtils.setBackgroundSafely(this, gradientDrawable);
    }
}
