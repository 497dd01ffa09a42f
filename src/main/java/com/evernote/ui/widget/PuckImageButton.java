/*
 * A centered horizontal button row that inflates a layout with an icon text view and a label, then
 * styles both from the view's styled attributes when it is constructed. The label and icon colors
 * read there are kept in fields, so setEnabled can swap in a shared disabled color and later
 * restore them. The label text can be replaced afterwards by resource id or by string.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.media.R;

import com.evernote.util.SystemServices;

public class PuckImageButton extends LinearLayout
{
    private EvernoteTextView iconView;
    private TextView labelView;
    private int labelColor;
    private int iconColor;

    public PuckImageButton(Context context)
    {
        this(context, null);
    }

    public PuckImageButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        setClickable(true);

        // Inflate the layout containing the label and icon views
        LayoutInflater inflater = SystemServices.getLayoutInflater(context);
        // Attaching to this layout adds the inflated children directly, which is what lets the
        // findViewById calls below locate them.
        inflater.inflate(R.layout.puck_image_button, this, true);

        // Cache content views
        iconView = findViewById(R.id.icon);
        labelView = findViewById(R.id.text);

        // Read in style attributes
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, com.obnevio.scannable.R.styleable.PuckImageButton, 0, 0);

        try
        {
            // Setup properties
            iconView.setText(ta.getString(2));
            labelView.setText(ta.getString(5));
            labelColor = ta.getColor(7, Color.WHITE);
            labelView.setTextColor(labelColor);
            // The icon color falls back to the label color, which itself falls back to white, so
            // with neither attribute set both views are white.
            iconColor = ta.getColor(3, labelColor);
            iconView.setTextColor(iconColor);
            if(ta.getBoolean(6, false)) {
                labelView.setGravity(Gravity.CENTER_HORIZONTAL);
            } else {
                labelView.setGravity(Gravity.START);
            }
        }
        finally
        {
            // Recycling in finally releases the TypedArray even if a setter above throws.
            ta.recycle();
        }
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        // Clickability follows the enabled state, so a disabled button ignores taps; re-enabling
        // restores the colors cached in the constructor.
        setClickable(enabled);
        if (!enabled)
        {
            int disabledColor = getResources().getColor(R.color.disabled_menu_text);
            labelView.setTextColor(disabledColor);
            iconView.setTextColor(disabledColor);
        } else
        {
            labelView.setTextColor(labelColor);
            iconView.setTextColor(iconColor);
        }
    }

    public void setLabel(@StringRes int resId)
    {
        labelView.setText(resId);
    }

    public void setLabel(CharSequence label)
    {
        labelView.setText(label);
    }

}
