package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * Drop-down spinner whose subclasses set themselves up in {@link #init(Context, AttributeSet)},
 * called once from every constructor.
 */
public class ENSpinner extends Spinner {

    public ENSpinner(Context context) {
        super(context, MODE_DROPDOWN);
        init(context, null);
    }

    public ENSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, MODE_DROPDOWN);
        init(context, attrs);
    }

    public ENSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, MODE_DROPDOWN);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
    }
}
