/*
 * A link span that keeps the standard URLSpan drawing but replaces its text color with a color
 * resource, read from the app context on every draw.
 */
package com.evernote.note.composer.richtext;

import android.text.TextPaint;
import android.text.style.URLSpan;

import com.evernote.Evernote;
import com.evernote.R;

public class GreenURLSpan extends URLSpan {

    public GreenURLSpan(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets the link color and underline first; setColor afterwards overrides
        // only the color.
        super.updateDrawState(ds);
        ds.setColor(Evernote.getAppContext().getResources().getColor(R.color.evernote_green));
    }
}
