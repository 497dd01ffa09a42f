package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, used in layouts for labels and text buttons (toolbar arrows, header
 * buttons, icon glyphs). It behaves as a plain AppCompat text view.
 */
public class EvernoteTextView extends AppCompatTextView {

    public EvernoteTextView(Context context) {
        super(context);
    }

    public EvernoteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
