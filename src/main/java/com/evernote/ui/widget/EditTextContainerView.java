package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.evernote.R;

/**
 * A container holding the text field of a search or filter header, inflated from
 * edit_text_container_view.
 */
public class EditTextContainerView extends FrameLayout {

    public static EditTextContainerView inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToRoot) {
        return (EditTextContainerView) inflater.inflate(R.layout.edit_text_container_view, parent, attachToRoot);
    }

    public EditTextContainerView(Context context) {
        super(context);
    }

    public EditTextContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditText getEditText() {
        return (EditText) findViewById(R.id.edit_text);
    }

    public void setText(CharSequence text) {
        getEditText().setText(text);
    }

    /**
     * Readies the field for new input: it starts empty.
     */
    public void prepare() {
        getEditText().setText("");
    }
}
